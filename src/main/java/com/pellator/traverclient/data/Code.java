/*
 * Holds integer request codes, all distinct from 1001 to 1028 with 1009 unused, except the last
 * name, which reuses the value of REQUEST_LOGIN_2.
 */
package com.pellator.traverclient.data;

public class Code {
  // request Code
  public static final int REQUEST_PAY_ORDER = 1001;
  public static final int REQUEST_CONTINUE_TO_RENT = 1002;
  public static final int REQUEST_SHOW_FAVORITE = 1003;
  public static final int REQUEST_SELECT_CITY = 1004;
  public static final int REQUEST_LOGIN = 1005;
  public static final int REQUEST_USE_COUPON = 1006;
  public static final int REQUEST_ORDER_DETAIL = 1007;
  public static final int REQUEST_SELECT_DATE = 1008;
  public static final int REQUEST_FIND_PASSWORD = 1010;
  public static final int REQUEST_SELECT_DISCOUNT_AND_COUPON = 1011;
  /**
   * REQUEST_GET_REGISTERED_COUPON shares this value, so code that switches on the number cannot
   * tell the two apart. A new code must avoid every value already listed here.
   */
  public static final int REQUEST_LOGIN_2 = 1012;
  public static final int REQUEST_ORDER_ACTION = 1013;		// call http to refresh order list
  public static final int REQUEST_COMMON_TAB = 1014;
  public static final int REQUEST_NEED_REFRESH = 1015;
  public static final int REQUEST_NOT_REFRESH = 1016;
  public static final int REQUEST_GET_DRIVER_LICENSE_FILE = 1017;
  public static final int REQUEST_TAKE_DRIVER_LICENSE_PICTURE = 1018;
  public static final int REQUEST_GET_ID_FILE = 1019;
  public static final int REQUEST_TAKE_ID_PICTURE = 1020;
  public static final int REQUEST_NEARBY_BRANCH = 1021;
  public static final int REQUEST_PAY_DEPOSIT = 1022;
  public static final int REQUEST_PAY_RENT = 1023;
  public static final int REQUEST_SELECT_ADDRESS = 1024;
  public static final int REQUEST_SELECT_VOUCHER = 1025;
  public static final int REQUEST_USE_VOUCHER = 1026;
  public static final int REQUEST_EXCHANGE_VOUCHER = 1027;
  
  /**
   * Continues the numbering, so the next free value above it is 1029; 1009 is also still free.
   */
  public static final int PAY_INSURANCE = 1028;
  // register coupon is same as login
  public static final int REQUEST_GET_REGISTERED_COUPON = REQUEST_LOGIN_2;
  
  
}
