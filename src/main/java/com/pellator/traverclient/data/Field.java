/*
 * Declares only String constants, each set from a literal, in one class with no methods and no
 * instance state. Many entries come in families whose values differ only in letter case, such as
 * "OrderCode" and "ordercode", and a numeric suffix on the constant name tells them apart. Every
 * field is public static final and initialised from a literal, so each is a compile-time constant.
 * Java copies such values into every class that reads them, so changing a value here takes effect
 * only after those classes are recompiled as well.
 */
package com.pellator.traverclient.data;

/**
 * Because the fields are constant expressions, they can serve as case labels in a switch on a
 * String. They compare by content through equals. A String built at runtime is generally a
 * different object from the literal, so testing one against these constants with == is not
 * reliable even when the characters match.
 */
public class Field {
    public static final String ALL = "All";
    /**
     * "status" here and STATUS_2 "Status" are separate keys for String.equals and for hash-based
     * maps such as HashMap, because String hashing is case-sensitive. Only equalsIgnoreCase treats
     * the two as equal.
     */
    public static final String STATUS = "status";
    public static final String DATA = "Data";
    public static final String CURRENT_DATETIME = "CurrentDatetime";
    /**
     * The unsuffixed constant holds the lower-case spelling and RESULT_2 holds "Result". Which
     * form a constant holds cannot be read from its suffix, so check the value before choosing
     * one.
     */
    public static final String RESULT = "result";
    public static final String RESULT_2 = "Result";
    public static final String AUDIT_FAILED_DESC = "AuditFailedDesc";
    public static final String IS_AUDIT_FAILED = "IsAuditFailed";
    /**
     * These discount values are entirely lower case, for example "discountrate". DISCOUNT_2
     * "discount" and DISCOUNT_CODE_2 "discountCode" appear far below. "discountcode" and
     * "discountCode" differ by one capital letter, so they never match under equals.
     */
    public static final String DISCOUNT_CODE = "discountcode";
    public static final String DISCOUNT_TYPE = "discounttype";
    public static final String DISCOUNT_RATE = "discountrate";
    public static final String DISCOUNT_CONTENT = "discountcontent";
    public static final String COUPON_TYPE = "coupontype";
    public static final String HEADER_IMAGE = "headerImage";
    public static final String ICON_URL = "IconUrl";
    public static final String CAR_CODE = "CarCode";
    public static final String WIDTH = "Width";
    public static final String TITLE = "Title";
    public static final String URL = "URL";
    public static final String CAR_MODEL = "CarModel";
    public static final String DESC = "Desc";
    public static final String ID_CARD_PHOTO = "IDCardPhoto";
    public static final String DRIVE_LIC_PHOTO = "DriveLicPhoto";
    public static final String PHONE_NUMBER = "PhoneNumber";
    public static final String NAME = "name";
    public static final String SHORT_TITLE = "ShortTitle";
    public static final String PRICE = "Price";
    public static final String PRICE_UNIT = "PriceUnit";
    public static final String REMARK = "Remark";
    public static final String NEED_PRE_PAY_AMOUNT = "NeedPrePayAmount";
    /**
     * "BaseInsurance" is a prefix of "BaseInsuranceOnce", "BaseInsuranceDay" and
     * "BaseInsuranceAmount", so a startsWith test on this value would match all four, while equals
     * matches only this one.
     */
    public static final String BASE_INSURANCE = "BaseInsurance";
    public static final String THIRD_INSURANCE = "ThirdInsurance";
    public static final String AMOUNT = "Amount";
    public static final String SERVICE_AMOUNT = "ServiceAmount";
    public static final String DEPOSIT = "Deposit";
    public static final String IMAGE_SHOW_TYPE = "ImageShowType";
    public static final String IMAGES = "Images";
    public static final String HOURS_LIMIT_BY_DAY = "HoursLimitByDay";
    /**
     * Three spellings exist: "productcode" here, PRODUCT_CODE_2 "productCode" and PRODUCT_CODE_3
     * "ProductCode". Using the wrong one to read a map returns a miss rather than an error,
     * because each is its own key.
     */
    public static final String PRODUCT_CODE = "productcode";
    /**
     * ORDER_CODE_2 holds the lower-case "ordercode". Code that must accept either form has to test
     * both constants or compare while ignoring case.
     */
    public static final String ORDER_CODE = "OrderCode";
    public static final String SUPPORT_DIRECT_PAY = "SupportDirectPay";
    public static final String SOURCE_ORDER_CODE = "SourceOrderCode";
    /**
     * These are capitalised "Lat" and "Lng". LAT_2 and LNG_2 hold "lat" and "lng". The
     * LOCATION_X/Y, CENTER_COOR_* and LOCATION_COOR_* constants are further, separately spelled
     * coordinate names.
     */
    public static final String LAT = "Lat";
    public static final String LNG = "Lng";
    public static final String CITY_NAME = "CityName";
    public static final String AREA = "Area";
    /**
     * INFO_2 "info" is declared long before INFO "Info", so the suffix does not follow declaration
     * order. When unsure which spelling a constant holds, search by value.
     */
    public static final String INFO_2 = "info";
    public static final String ENERGY_TYPE = "EnergyType";
    public static final String SEAT_NUMBER = "SeatNumber";
    /**
     * Two parallel sets of counts exist: the camel-case "expiredCouponCount", "unusedCouponCount"
     * and "usedCouponCount" here, and the capitalised "ExpiredCount", "UnusedCount" and
     * "UsedCount" just below. No value from one set equals a value from the other.
     */
    public static final String EXPIRED_COUPON_COUNT = "expiredCouponCount";
    public static final String UNUSED_COUPON_COUNT = "unusedCouponCount";
    public static final String USED_COUPON_COUNT = "usedCouponCount";
    /**
     * "CouponCount" is also the tail of VEHICLE_COUPON_COUNT "VehicleCouponCount", so an endsWith
     * test on this value matches both.
     */
    public static final String COUPON_COUNT = "CouponCount";
    public static final String EXPIRED_COUNT = "ExpiredCount";
    public static final String UNUSED_COUNT = "UnusedCount";
    public static final String USED_COUNT = "UsedCount";
    /**
     * In each of the four coupon pairs that start here, the unsuffixed constant is all lower case
     * ("couponname", "coupondes", "effectivebegintime", "effectiveendtime") and the _2 constant is
     * capitalised ("CouponName", "CouponDes", "EffectiveBeginTime", "EffectiveEndTime").
     */
    public static final String COUPON_NAME = "couponname";
    public static final String COUPON_NAME_2 = "CouponName";
    public static final String COUPON_DESC = "coupondes";
    public static final String COUPON_DESC_2 = "CouponDes";
    /**
     * This value and COUPON_AMOUNT_ end in an underscore, unlike most others here. Appending text
     * to one yields a new string, for example "Coupon_Code_" + "1" gives "Coupon_Code_1", which
     * equals no constant in this class.
     */
    public static final String COUPON_CODE_ = "Coupon_Code_";
    public static final String COUPON_AMOUNT_ = "Coupon_Amount_";
    public static final String EFFECTIVE_BEGIN_TIME = "effectivebegintime";
    public static final String EFFECTIVE_BEGIN_TIME_2 = "EffectiveBeginTime";
    public static final String EFFECTIVE_END_TIME = "effectiveendtime";
    public static final String EFFECTIVE_END_TIME_2 = "EffectiveEndTime";
    /**
     * "merchantcode" and MERCHANT_CODE_2 "merchantCode" differ only in the capital C.
     * MERCHANT_CODES "merchantcodes" has the same letters plus a trailing s, so a startsWith test
     * on "merchantcode" would match it too.
     */
    public static final String MERCHANT_CODE = "merchantcode";
    public static final String MERCHANT_CODE_2 = "merchantCode";
    public static final String MERCHANT_NAME = "MerchantName";
    /**
     * The pair has the same shape as the merchant code: the lower-case "supportdiscount" is
     * unsuffixed and the camel-case "supportDiscount" is _2.
     */
    public static final String SUPPORT_DISCOUNT = "supportdiscount";
    public static final String SUPPORT_DISCOUNT_2 = "supportDiscount";
    public static final String PERCAPITA_CONSUME = "percapitaconsume";
    public static final String DISCOUNT = "Discount";
    public static final String CAN_USING_WITH_COUPON = "canUsingWithCoupon";
    public static final String SEND_COUPON = "SendCoupon";
    public static final String SEND_COUPONS_INFO = "SendCouponsInfo";
    public static final String SEND_COUPONS_RESULT = "SendCouponsResult";
    /**
     * "type" and TYPE_2 "Type" are distinct. TYPE_CODE "typecode" and the pair MERCHANT_TYPE
     * "merchanttype"/"merchantType" are separate keys that merely contain the same word.
     */
    public static final String TYPE = "type";
    public static final String CONSUME_PROMPT = "ConsumePrompt";
    public static final String REFUSAL_OR_REASONS = "RefusalOrReasons";
    public static final String TYPE_2 = "Type";
    public static final String MERCHANT_TYPE = "merchanttype";
    /**
     * The unsuffixed constant here is camel case, "productPrice". PRODUCT_PRICE_2 further down
     * holds the capitalised "ProductPrice".
     */
    public static final String PRODUCT_PRICE = "productPrice";
    public static final String MERCHANT_TYPE_2 = "merchantType";
    public static final String ACCEPTANCE_OR_REFUSAL = "AcceptanceOrRefusal";
    public static final String CITY_CODE = "CityCode";
    public static final String BRANCH_CODE = "BranchCode";
    public static final String BRANCH_NAME = "BranchName";
    public static final String ADDRESS = "Address";
    public static final String BAIDU_COORDINATES = "BaiduCoordinates";
    public static final String CAPABILITY = "Capability";
    public static final String MAX_INVENTORY_NUMBER = "MaxInventoryNumber";
    public static final String DISTANCE = "Distance";
    public static final String CAR_TYPE = "CarType";
    public static final String GEARBOX = "Gearbox";
    public static final String SHARED_COUPON_COUNT = "usedCouponCount";
    public static final String COPYS = "copys";
    public static final String FAVORITE = "Favorite";
    public static final String DISPLACEMENT = "Displacement";
    /**
     * "GetCarBranchCode" and "BackCarBranchCode" both contain "BranchCode", which is also
     * BRANCH_CODE's whole value, so a contains test on "BranchCode" matches all three.
     */
    public static final String GET_CAR_BRANCH_CODE = "GetCarBranchCode";
    public static final String BACK_CAR_BRANCH_CODE = "BackCarBranchCode";
    public static final String HOW_MANY_DAYS_FREE_SERVICE = "HowManyDaysFreeService";
    public static final String BASE_INSURANCE_ONCE = "BaseInsuranceOnce";
    public static final String BASE_INSURANCE_DAY = "BaseInsuranceDay";
    public static final String IS_BASE_INSURANCE_REQUIRED = "IsBaseInsuranceRequired";
    public static final String IS_THIRD_INSURANCE_REQUIRED = "IsThirdInsuranceRequired";
    public static final String THIRD_INSURANCE_QUOTA_DESC = "ThirdInsuranceQuotaDesc";
    public static final String PAY_TYPE = "PayType";
    public static final String REAL_NAME_RULE = "realnamerule";
    public static final String HEIGHT = "Height";
    /**
     * Width and height names come in several unrelated spellings: "Width"/"Height",
     * "ImageWidth"/"ImageHeight", "headerImageWidth"/"headerImageHeight" and
     * "PhotoWidth"/"PhotoHight". Each pairing is a separate pair of keys.
     */
    public static final String IMAGE_WIDTH = "ImageWidth";
    public static final String IMAGE_HEIGHT = "ImageHeight";
    public static final String IMAGE = "Image";
    public static final String CURRENT_TIME = "CurrentTime";
    public static final String FULL = "full";
    public static final String START_BILLING_DATETIME = "StartBillingDatetime";
    public static final String TYPE_CODE = "typecode";
    public static final String TAB_FIELD = "tabField";
    public static final String TAB_PARAM = "tabParam";
    public static final String TAB_COMMAND = "tabCommand";
    public static final String LIMIT_AMOUNT = "LimitAmount";
    public static final String ORDER = "Order";
    public static final String FREE_AMOUNT = "FreeAmount";
    /**
     * Here the capitalised form is unsuffixed and the lower-case form is _2, as in
     * "BackProductAddress"/"backproductaddress". PRODUCT_NAME just below reverses this:
     * "productname" is unsuffixed and "ProductName" is _2.
     */
    public static final String BACK_PRODUCT_ADDRESS = "BackProductAddress";
    public static final String BACK_PRODUCT_ADDRESS_2 = "backproductaddress";
    public static final String GET_PRODUCT_ADDRESS = "GetProductAddress";
    public static final String GET_PRODUCT_ADDRESS_2 = "getproductaddress";
    public static final String PRODUCT_NAME = "productname";
    public static final String PRODUCT_NAME_2 = "ProductName";
    public static final String FILTER_GEARBOX = "FilterGearbox";
    public static final String FILTER_CAR_TYPE = "FilterCarType";
    public static final String FILTER_STATE = "FilterState";
    public static final String ALLOW_RENEWAL = "AllowRenewal";
    public static final String COUPON_RULE = "CouponRule";
    public static final String USE_COUPON = "UseCoupon";
    public static final String CAR_TYPE_NAME = "CarTypeName";
    public static final String INSURANCE = "Insurance";
    public static final String DIRECT_PAY = "DirectPay";
    /**
     * There are three member code spellings: "MemberCode" here, MEMBER_CODE_2 "membercode" and
     * MEMBER_CODE_3 "memberCode". They are pairwise unequal under equals and all equal under
     * equalsIgnoreCase.
     */
    public static final String MEMBER_CODE = "MemberCode";
    public static final String MEMBER_AMOUNT = "MemberAmount";
    public static final String MEMBER_AVAILABLE_AMOUNT = "MemberAvailableAmount";
    public static final String MEMBER_AVAILABLE_AMOUNT_FOR_RENT = "MemberAvailableAmountForRent";
    public static final String MEMBER_AVAILABLE_AMOUNT_FOR_DEPOSIT = "MemberAvailableAmountForDeposit";
    public static final String QR_MESSAGE = "QRMessage";
    public static final String MEMBER_COUPON_CODE = "MemberCouponCode";
    public static final String PAY_AMOUNT = "PayAmount";
    /**
     * Casing varies even within this group. "canUsingWithDiscount" and "supportFirstDiscount" are
     * camel case, while "canfirstandkickback", "canfirstusingwithcoupon" and "firsttimediscount"
     * are all lower case, so the constant name is no guide to a value's casing.
     */
    public static final String CAN_USING_WITH_DISCOUNT = "canUsingWithDiscount";
    public static final String CAN_FIRST_AND_KICKBACK = "canfirstandkickback";
    public static final String CAN_FIRST_USING_WITH_COUPON = "canfirstusingwithcoupon";
    public static final String SUPPORT_FIRST_DISCOUNT = "supportFirstDiscount";
    public static final String FIRST_TIME_DISCOUNT = "firsttimediscount";
    public static final String TOTAL_PRICE = "TotalPrice";
    public static final String FINAL_AFTER_DISCOUNT_PRICE = "FinalAfterDiscountPrice";
    public static final String ALLOW_ADD_INSURANCE = "allowAddInsurance";
    public static final String ALLOW_REFUND = "allowRefund";
    public static final String MILE = "Mile";
    public static final String PRICE_PER_DAY = "PricePerDay";
    public static final String NIGHT_BEGIN_TIME = "NightBeginTime";
    public static final String NIGHT_END_TIME = "NightEndTime";
    /**
     * The capitalised "NightGetCarAmount" and "NightReturnCarAmount" here have lower-camel twins
     * further down, NIGHT_GET_CAR_AMOUNT_2 "nightGetCarAmount" and NIGHT_RETURN_CAR_AMOUNT_2
     * "nightReturnCarAmount".
     */
    public static final String NIGHT_GET_CAR_AMOUNT = "NightGetCarAmount";
    public static final String NIGHT_RETURN_CAR_AMOUNT = "NightReturnCarAmount";
    public static final String SUPPORT_USE_COUPON = "SupportUseCoupon";
    public static final String LOCK_AMOUNT = "LockAmount";
    public static final String CAR_NUM = "CarNum";
    public static final String FRAME_NUM = "FrameNum";
    public static final String QR_COUPON_CODE = "QRCouponCode";
    public static final String ORDER_COUNT = "OrderCount";
    public static final String MAX_USING_COUPON_AMOUNT = "MaxUsingCouponAmount";
    public static final String IS_RESERVE = "IsReserve";
    public static final String IS_USED_ONE_TIME = "IsUsedOneTime";
    public static final String SEND_CAR_ADDRESS = "SendCarAddress";
    public static final String SEND_CAR_PRICE_AMOUNT = "SendCarPriceAmount";
    public static final String DELIVER_CAR_ADDRESS = "DeliverCarAddress";
    public static final String DELIVER_CAR_PRICE_AMOUNT = "DeliverCarPriceAmount";
    public static final String ORDER_TIMEOUT_NUMBER = "OrderTimeoutNumber";
    public static final String BUY_TODAY_TICKET = "buyTodayTicket";
    private static final String FULL_DISCOUNT = "fulldiscount";
    public static final String PRICE_VIEW = "priceView";
    private static final String FULL_VALUE = "fullvalue";
    /**
     * The numbered constants pair by index, giving "fulldiscount1" with "fullvalue1" through
     * "fulldiscount3" with "fullvalue3". Each value is its base word followed by one digit.
     */
    public static final String FULL_DISCOUNT_1 = "fulldiscount1";
    public static final String FULL_VALUE_1 = "fullvalue1";
    public static final String FULL_DISCOUNT_2 = "fulldiscount2";
    public static final String FULL_VALUE_2 = "fullvalue2";
    public static final String FULL_DISCOUNT_3 = "fulldiscount3";
    public static final String FULL_VALUE_3 = "fullvalue3";
    public static final String MERCHANT_STATUS = "merchantstatus";
    public static final String IS_TICKETS = "isTickets";
    public static final String IS_WHOLESALE_PRICE = "isWholesalePrice";
    /**
     * The unsuffixed "isWholesalePrice" is camel case and IS_WHOLESALE_PRICE_2 "IsWholesalePrice"
     * differs only in its first letter.
     */
    public static final String IS_WHOLESALE_PRICE_2 = "IsWholesalePrice";
    public static final String INSERT_TIME = "insertTime";
    /**
     * "BaseInsuranceAmount" has the lower-camel twin "baseInsuranceAmount". The third-insurance
     * amount exists only as "thirdInsuranceAmount", with no capitalised constant.
     */
    public static final String BASE_INSURANCE_AMOUNT = "BaseInsuranceAmount";
    public static final String BASE_INSURANCE_AMOUNT_2 = "baseInsuranceAmount";
    public static final String THIRD_INSURANCE_AMOUNT = "thirdInsuranceAmount";
    /**
     * "CouponAmount" and "couponamount" differ in case. Both also differ from COUPON_AMOUNT_
     * "Coupon_Amount_", whose underscores make it unequal to either even under equalsIgnoreCase.
     */
    public static final String COUPON_AMOUNT = "CouponAmount";
    public static final String COUPON_AMOUNT_2 = "couponamount";
    public static final String IS_RENEWAL = "isrenewal";
    public static final String IS_BASE_INSURANCE_SELECTED = "isBaseInsuranceSelected";
    public static final String IS_THIRD_INSURANCE_SELECTED = "isThirdInsuranceSelected";
    /**
     * "hasUsingOrder" is unsuffixed and "HasUsingOrder" is _2. HAS_NO_PAID_ORDER has only the
     * camel-case form.
     */
    public static final String HAS_USING_ORDER = "hasUsingOrder";
    public static final String HAS_USING_ORDER_2 = "HasUsingOrder";
    public static final String HAS_NO_PAID_ORDER = "hasNoPaidOrder";
    public static final String INCLUDE_SECONDARY_INTRO = "includeSecondaryIntro";
    public static final String AGENCY_PHONE = "AgencyPhone";
    public static final String INTRODUCER = "introducer";
    public static final String SECONDARY_INTRODUCER_CODE = "secondaryIntroducerCode";
    public static final String INTRODUCER_CODE = "introducerCode";
    public static final String CONTENT_DESCRIPTION = "ContentDescription";
    public static final String CONTENT_DESCRIPTION_TITLE = "ContentDescriptionTitle";
    public static final String USING = "Using";
    public static final String BASE = "Base";
    public static final String ADDITION = "Addition";
    public static final String CONFIG = "Config";
    public static final String RENT = "Rent";
    public static final String FULL_TIME = "fullTime";
    public static final String HAS_MORE = "hasmore";
    /**
     * Both paging names are paired by case, "PageNumber"/"pagenumber" and "PageCount"/"pagecount",
     * with the lower-case spelling carrying the _2 suffix in each pair.
     */
    public static final String PAGE_NUMBER = "PageNumber";
    public static final String PAGE_NUMBER_2 = "pagenumber";
    public static final String PAGE_COUNT = "PageCount";
    public static final String PAGE_COUNT_2 = "pagecount";
    public static final String RATE = "rate";
    public static final String FAVORITED_MERCHANT_COUNT = "favoriteMerchantCount";
    public static final String FAVORITED_PRODUCT_COUNT = "favoriteProductCount";
    public static final String VEHICLE_COUPON_COUNT = "VehicleCouponCount";
    public static final String PECCANCY_METHOD = "ProcessMethod";
    public static final String PECCANCY_CODE = "PeccancyCode";
    public static final String PECCANCY_AMOUNT = "PeccancyAmount";
    /**
     * "MileOverTime", "MileIsOver" and "MileOver" recur below with an "Order" prefix, as in
     * "OrderMileIsOver", and the two sets never share a value.
     */
    public static final String MILE_OVER_TIME = "MileOverTime";
    public static final String MILE_IS_OVER = "MileIsOver";
    public static final String MILE_OVER = "MileOver";
    public static final String BASE_TOTAL_AMOUNT = "BaseTotalAmount";
    public static final String MEMBER_PECCANCY_SUM_AMOUNT = "MemberPeccancySumAmount";
    public static final String NEED_PAY = "NeedPay";
    public static final String ERROR = "error";
    public static final String USING_ORDER = "UsingOrder";
    public static final String HISTORY_ORDER_COUNT = "HistoryOrderCount";
    public static final String GET_CAR = "GetCar";
    /**
     * The "Order" prefix makes these distinct from the MILE_* values above. For example,
     * ORDER_MILE_OVER is "OrderMileOver", while MILE_OVER is "MileOver".
     */
    public static final String ORDER_MILE_IS_OVER = "OrderMileIsOver";
    public static final String ORDER_MILE_OVER = "OrderMileOver";
    public static final String ORDER_MILE_OVER_TIME = "OrderMileOverTime";
    public static final String MEMBER_ORDER_MILE_OVER_AMOUNT = "MemberOrderMileOverAmount";
    public static final String PARA_ORDER_MILE_OVER_NUMBER = "ParaOrderMileOverNumber";
    public static final String PARA_ORDER_MILE_OVER_SINGLE_PRICE = "ParaOrderMileOverSinglePrice";
    public static final String ORDER_BEGIN_TIME = "OrderBeginTime";
    public static final String ORDER_END_TIME = "OrderEndTime";
    public static final String ORDER_TIME = "OrderTime";
    public static final String MEMBER_ORDER_TIMEOUT_AMOUNT = "MemberOrderTimeoutAmount";
    /**
     * "ParaOrderTimeoutNumber" and ORDER_TIMEOUT_NUMBER "OrderTimeoutNumber" are separate keys.
     * The "Para" prefix likewise separates "ParaOrderMileOverNumber" from "ParaMileOverNumber".
     */
    public static final String PARA_ORDER_TIMEOUT_NUMBER = "ParaOrderTimeoutNumber";
    public static final String PARA_ORDER_TIMEOUT_SINGLE_PRICE = "ParaOrderTimeoutSinglePrice";
    public static final String MEMBER_PECCANCY_AMOUNT = "MemberPeccancyAmount";
    public static final String PECCANCY_COUNT = "PeccancyCount";
    public static final String PECCANCY = "Peccancy";
    public static final String GET_CAR_DATETIME = "GetCarDatetime";
    public static final String PECCANCY_POINT = "PeccancyPoint";
    public static final String MEMBER_PECCANCY_POINT_AMOUNT = "MemberPeccancyPointAmount";
    public static final String PECCANCY_SCORE = "PeccancyScore";
    public static final String PRE_PAY_LONG_DIS_BACK_AMOUNT = "PrePayLongDisBackAmount";
    public static final String PECCANCY_TIME = "PeccancyTime";
    public static final String PECCANCY_DESC = "PeccancyDesc";
    public static final String PECCANCY_DEPOSIT = "PeccancyDeposit";
    public static final String IN_BRANCH_AREA = "InBranchArea";
    public static final String MEMBER_LOCK_AMOUNT = "MemberLockAmount";
    public static final String PRE_PAY_THIRD_INSURANCE = "PrePayThirdInsurance";
    public static final String PRE_PAY_INSURANCE = "PrePayInsurance";
    /**
     * This is the lower-camel "serviceAmount", the twin of SERVICE_AMOUNT "ServiceAmount" declared
     * near the top.
     */
    public static final String SERVICE_AMOUNT_2 = "serviceAmount";
    public static final String COMMENT = "Comment";
    public static final String CONTACT_PHONE = "ContactPhone";
    public static final String SYSTEM_TIME = "SystemTime";
    public static final String CURRENT_CARS_NUMBER = "CurrentCarsNumber";
    public static final String CONTACT = "Contact";
    public static final String FINAL_PRICE = "FinalPrice";
    public static final String HAS_EXTEND_INFO = "HasExtendInfo";
    public static final String LOCATION_X = "LocationX";
    public static final String LOCATION_Y = "LocationY";
    public static final String CENTER_COOR_X = "CenterCoorX";
    public static final String CENTER_COOR_BAUDU_X = "CenterCoorBaiduX";
    public static final String CENTER_COOR_Y = "CenterCoorY";
    public static final String CENTER_COOR_BAUDU_Y = "CenterCoorBaiduY";
    public static final String CITY_CAR_TYPE_CODE = "CityCarTypeCode";
    /**
     * The suffixed pair holds the lower-case "lng" and "lat", matching the capitalised LNG and LAT
     * above.
     */
    public static final String LNG_2 = "lng";
    public static final String LAT_2 = "lat";
    public static final String CITY_CAR_CODE = "CityCarCode";
    public static final String MILE_COUNT = "MileCount";
    public static final String DAY_COUNT = "DayCount";
    public static final String HOUR_COUNT = "HourCount";
    public static final String DAILY_DISCOUNT_CODE = "dailyDiscountCode";
    public static final String DAILY_DISCOUNT_AMOUNT = "dailyDiscountAmount";
    public static final String RENT_CAR_MILE = "RentCarMile";
    public static final String IS_INCREMENT = "IsIncrement";
    public static final String TIME_AMOUNT = "TimeAmount";
    public static final String DAILY_AMOUNT = "DailyAmount";
    public static final String TICKET_QR_IMAGE_URL = "TicketQRImageURL";
    /**
     * "favorite" is the lower-case twin of FAVORITE "Favorite". The counts "favoriteMerchantCount"
     * and "favoriteProductCount" are separate keys.
     */
    public static final String FAVORITE_2 = "favorite";
    /**
     * There are three begin-time spellings, "BeginTime", "begintime" (_2) and "beginTime" (_3),
     * and END_TIME follows the same numbering with "EndTime", "endtime" and "endTime".
     */
    public static final String BEGIN_TIME = "BeginTime";
    public static final String END_TIME = "EndTime";
    public static final String DAYS_PRICE = "DaysPrice";
    public static final String THIRD_PAY_ACCOUNT = "ThirdPayAccount";
    public static final String ORDER_TIME_TOTAL = "OrderTimeTotal";
    public static final String NIGHT_RETURN_CAR_AMOUNT_2 = "nightReturnCarAmount";
    /**
     * "sourceordercode" is the all-lower-case twin of SOURCE_ORDER_CODE "SourceOrderCode".
     */
    public static final String SOURCE_ORDER_CODE_2 = "sourceordercode";
    public static final String HALF_DAY_PRICE = "HalfDayPrice";
    public static final String COUNT = "count";

    public static final String NIGHT_GET_CAR_AMOUNT_2 = "nightGetCarAmount";
    public static final String TICKET_COUPON_CODE = "TicketCouponCode";
    public static final String DEPOSIT_COUNT = "DepositCount";
    public static final String HEADER_IMAGE_WIDTH = "headerImageWidth";
    public static final String HEADER_IMAGE_HEIGHT = "headerImageHeight";
    public static final String VALIDTY_BEGIN_TIME = "ValidityBeginTime";
    public static final String VALIDTY_END_TIME = "ValidityEndTime";
    public static final String TICKET_VISIT_DATE = "TicketVisitDate";
    public static final String PARAM_JSON = "ParamJson";
    /**
     * "directpay" pairs with DIRECT_PAY "DirectPay". SUPPORT_DIRECT_PAY "SupportDirectPay"
     * contains the capitalised form, so a contains test on "DirectPay" matches both.
     */
    public static final String DIRECT_PAY_2 = "directpay";
    public static final String MILE_AMOUNT = "MileAmount";
    public static final String PRE_MILE_PAY = "PreMilePay";
    public static final String RENT_PAY_TYPE = "RentPayType";
    public static final String CAR_DEPOSIT = "CarDeposit";
    /**
     * The "AdditionService" values and the shorter "AdditionSendCar"/"AdditionDeliverCar" are
     * distinct keys. "AdditionServiceContactPhone" starts with "AdditionServiceContact", so only
     * an exact equals test keeps those two apart.
     */
    public static final String ADDITION_SERVICE_SEND_CAR = "AdditionServiceSendCar";
    public static final String ADDITION_SERVICE_DELIVER_CAR = "AdditionServiceDeliverCar";
    public static final String ADDITION_SEND_CAR = "AdditionSendCar";
    public static final String ADDITION_DELIVER_CAR = "AdditionDeliverCar";
    public static final String ADDITION_SERVICE_CONTACT = "AdditionServiceContact";
    public static final String ADDITION_SERVICE_CONTACT_PHONE = "AdditionServiceContactPhone";
    /**
     * Like COUPON_CODE_, this value ends in an underscore. "BranchNo_" + "2" gives "BranchNo_2", a
     * string that no constant here holds.
     */
    public static final String BRANCH_NO_ = "BranchNo_";
    public static final String BEGIN_TIME_2 = "begintime";
    public static final String END_TIME_2 = "endtime";
    public static final String PRODUCT_PRICE_2 = "ProductPrice";
    public static final String PHONE = "phone";
    public static final String PARA_MILE_OVER_NUMBER = "ParaMileOverNumber";
    public static final String PARA_MILE_OVER_SINGLE_PRICE = "ParaMileOverSinglePrice";
    public static final String MEMBER_MILE_OVER_AMOUNT = "MemberMileOverAmount";
    public static final String PARA_PECCANCY_POINT_SINGLE_PRICE = "ParaPeccancyPointSinglePrice";
    public static final String TIME = "Time";
    public static final String TICKETED = "Ticketed";
    public static final String RENT_COUNT = "RentCount";
    public static final String DAY_PRICE = "DayPrice";
    public static final String COORDINATES = "Coordinates";
    public static final String LOCATION = "Location";
    /**
     * "Info" is declared after its lower-case twin INFO_2 "info". LOCATION, COORDINATES and NOTICE
     * nearby are single-spelling keys.
     */
    public static final String INFO = "Info";
    public static final String NOTICE = "Notice";
    public static final String LOCATION_COOR_X = "LocationCoorX";
    public static final String LOCATION_COOR_Y = "LocationCoorY";
    public static final String MILE_PAY = "MilePay";
    public static final String UNIT_HOUR_PRICE = "UnitHourPrice";
    public static final String UNIT_DAY_PRICE = "UnitDayPrice";
    /**
     * "isrealname" is all lower case, as is REAL_NAME_RULE "realnamerule".
     */
    public static final String IS_REAL_NAME = "isrealname";
    public static final String BEGIN_TIME_3 = "beginTime";
    public static final String END_TIME_3 = "endTime";
    public static final String PAY_TIME = "payTime";
    public static final String PLACE_TIME = "placeTime";
    public static final String PRE_PAY = "PrePay";
    public static final String RECHARGE_TARGET = "RechargeTarget";
    public static final String RECHARGE_AMOUNT = "RechargeAmount";
    public static final String ORIGINAL_PRICE = "OriginalPrice";
    public static final String ORIGINAL_BEGIN_TIME = "OriginalBeginTime";
    /**
     * "ordercode" is the twin of ORDER_CODE "OrderCode". The two differ only in the capital O and
     * C.
     */
    public static final String ORDER_CODE_2 = "ordercode";
    public static final String STOP = "Stop";
    /**
     * "Status" and STATUS "status" differ only in the first letter. STATUS_DESC "StatusDesc" is a
     * separate key that starts with the capitalised form.
     */
    public static final String STATUS_2 = "Status";
    public static final String STATUS_DESC = "StatusDesc";
    /**
     * "freeamount" is the lower-case twin of FREE_AMOUNT "FreeAmount".
     */
    public static final String FREE_AMOUNT_2 = "freeamount";
    public static final String UPDATE = "Update";
    public static final String PUBLIC_PRODUCT_CODE = "PublicProductCode";
    public static final String IS_DELETE = "isdelete";

    public static final String BRANCH = "Branch";
    public static final String BREAKFAST = "Breakfast";
    public static final String BUY_INSURANCE = "BuyInsurance";
    public static final String CAR = "Car";
    public static final String DAILY_DISCOUNT = "DailyDiscount";
    /**
     * Here the unsuffixed DAILY_DISCOUNT_AMOUNT holds camel-case "dailyDiscountAmount" and the _2
     * constant holds capitalised "DailyDiscountAmount". DAILY_DISCOUNT "DailyDiscount" is its
     * prefix.
     */
    public static final String DAILY_DISCOUNT_AMOUNT_2 = "DailyDiscountAmount";
    public static final String DAILY_ISTHIRD_INSURANCE_SELECTED = "DailyIsThirdInsuranceSelected";
    public static final String DATE = "Date";
    /**
     * "discount" and "discountCode" are camel or lower case, distinct from DISCOUNT "Discount" and
     * from the all-lower-case "discountcode".
     */
    public static final String DISCOUNT_2 = "discount";
    public static final String DISCOUNT_CODE_2 = "discountCode";
    public static final String FINAL_PAY_AMOUNT_WITH_INSURANCE = "FinalPayAmountWithInsurance";
    /**
     * "fullDiscount" has a capital D and no digit, so it equals none of the numbered
     * "fulldiscount1" to "fulldiscount3" values.
     */
    public static final String FULL_DISCOUNT_N = "fullDiscount";
    public static final String IDENITY = "Idenity";
    /**
     * These are the second and third member code spellings, "membercode" and "memberCode". The
     * capitalised "MemberCode" is the unsuffixed MEMBER_CODE.
     */
    public static final String MEMBER_CODE_2 = "membercode";
    public static final String MEMBER_CODE_3 = "memberCode";
    public static final String MERCHANT_CODES = "merchantcodes";
    public static final String MERCHANT_CONFIRM = "MerchantConfirm";
    public static final String ORDER_INVALID = "orderInvalid";
    public static final String ORDER_TIMEOUT = "OrderTimeout";
    public static final String PAID = "Paid";
    public static final String PAY = "Pay";
    public static final String PHOTO = "Photo";
    public static final String PHOTO_ADDRESS = "PhotoAddress";
    public static final String PHOTO_HIGHT = "PhotoHight";
    public static final String PHOTO_WIDTH = "PhotoWidth";
    public static final String PRICE_PER_HOUR = "PricePerHour";
    /**
     * These complete the product code trio with "productCode" and "ProductCode". The lower-case
     * "productcode" is the unsuffixed PRODUCT_CODE.
     */
    public static final String PRODUCT_CODE_2 = "productCode";
    public static final String PRODUCT_CODE_3 = "ProductCode";
    public static final String RENT_NEED_PAY_AMOUNT = "RentNeedPayAmount";
    public static final String RENT_PAY_AMOUNT = "RentPayAmount";
    public static final String VEHICLE = "Vehicle";
    /**
     * These are constant expressions like every other field here, so new entries can be added
     * anywhere in the class. A constant's value never depends on declaration order, because each
     * is set from its own literal and reads no other field.
     */
    public static final String V_DRIVE = "VDrive";
    public static final String V_REAL = "VReal";
}
