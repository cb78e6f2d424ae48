/*
 * Builds and submits the purchase order request for a plain product checkout. initialize hands the
 * launching intent's extras to parseExtras. parseExtras runs parseBaseInfo first; when a
 * "ParamJson" extra parses, that JSON is used as a prebuilt request, and otherwise many separate
 * extras fill the order fields. getParam, given the pay password, turns those fields into the JSON
 * request body, and getUrl and getRoute give the CGI address and the command. After payment,
 * onPayDone starts PayDoneActivity with the order details and then calls the superclass handler.
 */
package com.pellator.traverclient.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.PayDoneActivity;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通商品购买页面
 * 
 */
public class ShoppingOrderGenarateActivity extends ShoppingCartOrderGenarateBaseActivity {
	private static final String tag = "ShoppingOrderGenarateActivity";

	/**
	 * Prebuilt request parsed from the "ParamJson" extra; when non-null it selects the JSON branch
	 * in both parseExtras and getParam, and most fields below then keep their defaults.
	 */
	private JSONObject mParamJson;
	protected String mMemberCode;
	protected String mMerchantName;
	protected String productName;
	protected String totalAmount;
	protected String needPay;
	private String price;
	private String merchantcode;
	private String productCode;
	/**
	 * Order timestamp in yyyyMMddHHmmss form; getParam generates it when empty, and onPayDone
	 * reformats it for display.
	 */
	private String clientOrder = null;

	private String nodiscountamount = "";
	/**
	 * Number of copies ordered; for real-name tickets whose rule is not 1, it is also the number
	 * of ID entries sent.
	 */
	private int copys = 1;
	private String liveTime = "";
	private String outTime = "";
	private String remark = "";
	private String contact = "";
	private String contactphone = "";
	private String couponamount;
	private ArrayList<String> couponCodes;
	private ArrayList<String> couponAmounts;
	private String discountCode;
	private String firstDiscount;
	private String rateDiscount;
	private String discountAmout;
	// 是否实名制商品
	private boolean mIsRealName;
	private List<String> mIdCodes;
	private List<String> mIdNames;
	private String mPhoneNumber;

	private String m_strCommand;
	private double days;
	/**
	 * Stays -1 when the extra is absent; getParam sends productCount only when this is exactly 0.
	 */
	private int mProductCount = -1;
	private boolean mIsRenewal = false;
	private String mSourceOrderCode;
	private boolean mIsTickets;
	/**
	 * A value of 1 means one ID for the whole order; any other value means one ID per copy.
	 */
	private int mRealNameRule;

	/**
	 * Writes the extras under the keys that parseExtras and parseBaseInfo read, with param
	 * becoming the prebuilt request JSON.
	 */
	public static Intent getStartIntent(Activity activity, String command, String param, String merchantName, String productName,
			String type, String products, String productCopys, String address, String productCodes) {
		Intent intent = new Intent(activity, ShoppingOrderGenarateActivity.class);
		intent.putExtra("m_strCommand", command);
		intent.putExtra("ParamJson", param);
		intent.putExtra("MerchantName", merchantName);
		intent.putExtra("productName", productName);
		intent.putExtra("products", products);
		intent.putExtra("productCopys", productCopys);
		intent.putExtra("address", address);
		intent.putExtra("type", type);
		intent.putExtra("productCodes", productCodes);
		return intent;
	}

	@Override
	public void initialize() {
		super.initialize();
		Log.e(tag,"initialize");
		Bundle b = getIntent().getExtras();
		parseExtras(b);
		// 金额解析失败时默认为0.01
		mNeedPay = Utility.convertDouble(needPay, 0.01);
		Log.e(tag, "mNeedPay>>>>" + mNeedPay);
		Log.e(tag, "needPay>>>>" + needPay);
		showOrderInfo(products, totalAmount, needPay);
		loadVehicleAmount();
	}


	@Override
	protected void onPayDone(String PayPassword) {
		Intent targetIntent = new Intent (this, PayDoneActivity.class);
		// Only the part before the first "-" is shown as OrderCode, e.g. "A123-2" gives "A123";
		// the full code still goes out as orderCode.
		targetIntent.putExtra("OrderCode", mOrderCode.split("-")[0]);
		targetIntent.putExtra("PhoneNumber", mPhoneNumber);
		targetIntent.putExtra("merchantcode", merchantcode);
		targetIntent.putExtra("MerchantName", mMerchantName);
		targetIntent.putExtra("BaseTotalAmount",totalAmount);
		targetIntent.putExtra("PayAmount", needPay);
		targetIntent.putExtra("OrderTime", 
				TimeUtils.getNewFormatDate(clientOrder, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm"));
		targetIntent.putExtra("productname", products);
		// DirectPay is true when no product list was passed in.
		targetIntent.putExtra("DirectPay", StringUtil.isEmpty(products));
		targetIntent.putExtra("hideSeeOrdersButton", getIntent().getBooleanExtra("hideSeeOrdersButton", false));
		targetIntent.putExtra("merchantCode", merchantcode);
		targetIntent.putExtra("productCode", productCode);
		targetIntent.putExtra("orderCode", mOrderCode);
		
		Log.e(tag, "products>>>" + products + "mOrderCode=" + mOrderCode);
		Log.e(tag, "mMerchantName>>>" + mMerchantName);
		startActivity(targetIntent);
		super.onPayDone(PayPassword);		
	}

	@Override
	protected String getParam(String PayPassword) {
		// Member info is read on every call, so the member code and phone sent are current;
		// onPayDone also uses mPhoneNumber.
		MemberInfo mInfo = InitData.getMemberInfo(this);
		mMemberCode = mInfo.getMemberCode();
		mPhoneNumber = mInfo.getPhone();

		JSONObject infoDict = null;
		if (mParamJson != null) {
			// The same mParamJson object is edited in place, so repeated calls overwrite its keys
			// rather than adding new ones.
			mParamJson.remove("payPassword");
			Log.e(tag, "mParamJsongetParam>>>>>" + mParamJson.toString());
			infoDict = mParamJson;
			try {
				Log.e(tag, "productCodes>>" + productCodes);
				Log.e(tag, "products>>" + products);
				Log.e(tag, "productCopys>>" + productCopys);
				infoDict.put("membercode", mMemberCode);
				infoDict.put("phonenumber", mPhoneNumber);
				infoDict.put("payPassword", PayPassword);
				infoDict.put("productCopys", productCopys);
				infoDict.put("productCodes", productCodes);
				

				// Type 602 sends address as shopCode and 603 sends it as addressCode; any other
				// type sends neither, and a null type fails at equals.
				if (type.equals("602")) {
					infoDict.put("shopCode", address);
					infoDict.put("dtype", 602);
				} else if (type.equals("603")) {
					infoDict.put("dtype", 603);
					infoDict.put("addressCode", address);
				}

			} catch (JSONException e) {
				Log.e(tag, "JSONException " + e.getMessage());
			}
		} else {
			infoDict = new JSONObject();
			Log.e(tag, "else  getParam>>>>>");
			try {
				String lat = "";
				String lng = "";
				Log.e(tag, "productCodes>>" + productCodes);
				Log.e(tag, "products>>" + products);
				Log.e(tag, "productCopys>>" + productCopys);
				Log.e(tag, "shopCode>>" + address);
				BDLocation location = JJHUtil.getLocation();
				if (location != null) {
					double d_lng = location.getLongitude();
					double d_lat = location.getLatitude();
					// Coordinates are sent only if either exceeds 0.001; a fix at (0, 0) leaves
					// lat and lng as empty strings.
					if (d_lng > 0.001 || d_lat > 0.001) {
						lng = d_lng + "";
						lat = d_lat + "";
					}
				}

				infoDict.put("membercode", mMemberCode);
				infoDict.put("phonenumber", mPhoneNumber);
				infoDict.put("payPassword", PayPassword);
				infoDict.put("productCopys", productCopys);
				infoDict.put("productCodes", productCodes);
				if (type.equals("602")) {
					infoDict.put("shopCode", address);
					infoDict.put("dtype", 602);
				} else if (type.equals("603")) {
					infoDict.put("dtype", 603);
					infoDict.put("addressCode", address);
				}
				infoDict.put("lat", lat);
				infoDict.put("lng", lng);

				infoDict.put("productcode", productCode);
				// The field starts as "" but parseExtras may set it to null from the bundle, and
				// only then is the key left out.
				if (nodiscountamount != null) {
					infoDict.put("nodiscountamount", nodiscountamount);
				}

				infoDict.put("copys", copys);

				// The default -1 and positive counts are not sent; only 0 is.
				if (mProductCount == 0) {
					infoDict.put("productCount", mProductCount);
				}

				if (days > 0) {
					infoDict.put("days", days);
				}

				// endtime is sent only alongside begintime, and the check looks at liveTime alone.
				if (!StringUtil.isEmpty(liveTime)) {
					infoDict.put("begintime", liveTime);
					infoDict.put("endtime", outTime);
				}

				if(!StringUtil.isEmpty(contact)) {
					infoDict.put("contact", contact);
				}

				if (!StringUtil.isEmpty(contactphone)) {
					infoDict.put("contactphone", contactphone);
				}

				if (!StringUtil.isEmpty(remark)) {
					infoDict.put("remark", remark);
				}

				Log.e(tag, "json.put >>>needPay>>>>>" + needPay);
				infoDict.put("needpay", needPay);
				infoDict.put("totalamount", totalAmount);
				infoDict.put("price", price);
				infoDict.put("merchantcode", merchantcode);

				// An empty or null coupon total is sent as "0".
				infoDict.put("totalcouponamount", StringUtil.isEmpty(couponamount) ? "0" : couponamount);
				int couponCount = 0;
				if (couponCodes != null) {
					couponCount = couponCodes.size();
				}
				infoDict.put("couponcount", couponCount);
				// Coupons are numbered from 1, so two coupons give coupon_code_1 and
				// coupon_code_2. The amounts list is read at the same index and must be at least
				// as long as the codes list.
				for (int i = 1; i <= couponCount; i++) {
					infoDict.put("coupon_code_" + i, couponCodes.get(i - 1));
					infoDict.put("coupon_ammount_" + i, couponAmounts.get(i - 1));
				}

				// parseExtras reads these two discount fields only when discountCode is non-empty,
				// and they are sent under the same condition.
				if (!StringUtil.isEmpty(discountCode)) {
					infoDict.put("discountcode", discountCode);
					infoDict.put("firstdiscount", firstDiscount);
					infoDict.put("ratediscount", rateDiscount);
				}

				infoDict.put("discountamount", discountAmout);

				// 如果是门票类型商品才加入以下字段
				if (mIsTickets) {
					// 订单的使用日期
					String startDay = getIntent().getStringExtra("usageDate");
					// A ticket is used on a single day, so begin and end are the same; appending
					// "" turns a missing date into the text "null".
					String endDay = startDay;
					infoDict.put("usebeginday", startDay + "");
					infoDict.put("useendday", endDay + "");

					// 实名制商品则添加实名制身份相关信息到订单json串
					if (mIsRealName) {
						infoDict.put("isrealname", "1");
						// 保存身份证信息
						int idcount;
						// With rule 1 and 3 copies one ID pair is sent; with any other rule and 3
						// copies, id_num_1 to id_num_3 are sent. The ID lists must hold at least
						// idcount entries.
						if (mRealNameRule == 1) {
							idcount = 1;
						} else {
							// 每份一个身份证
							idcount = copys;
						}
						infoDict.put("idcount", idcount + "");
						for (int j = 0; j < idcount; j++) {
							infoDict.put("id_num_" + (j + 1), mIdCodes.get(j));
							infoDict.put("id_name_" + (j + 1), mIdNames.get(j));
						}
					} else {
						infoDict.put("isrealname", "0");
					}
				}

				if (mIsRenewal) {
					infoDict.put("isrenewal", "1");
					infoDict.put("sourceordercode", mSourceOrderCode);
				}

				Bundle b = getIntent().getExtras();
				if (b != null) {
					if (b.getString("getproductaddress") != null)
						infoDict.put("getproductaddress", b.getString("getproductaddress"));
					if (b.getString("backproductaddress") != null)
						infoDict.put("backproductaddress", b.getString("backproductaddress"));
					// Put without a null check; org.json's put with a null value removes the key
					// instead of storing it.
					infoDict.put("isWholesalePrice", b.getString("isWholesalePrice"));
					if (b.containsKey("dailyDiscountCode"))
						infoDict.put("dailyDiscountCode", b.getString("dailyDiscountCode"));
					if (b.containsKey("dailyDiscountAmount"))
						infoDict.put("dailyDiscountAmount", Utility.convertString(b.get("dailyDiscountAmount"), "0"));
				}
			} catch (JSONException e) {
				Log.e(tag, "e.getMessage())>>>" + e.getMessage());
				debug(e.getMessage());
			}
		}

		// Shared by both branches; these keys override any same-named values already in the
		// request.
		try {
			// Generated only once and kept in the field, so later calls resend the same
			// clientorder and onPayDone formats this value.
			if (StringUtil.isEmpty(clientOrder)) {
				clientOrder = TimeUtils.getCurrentTime("yyyyMMddHHmmss");
			}

			infoDict.put("clientorder", clientOrder);
			// Both paymode and payType carry the same mPayMode value.
			infoDict.put("paymode", mPayMode);
			infoDict.put("payType", mPayMode);
			infoDict.put("checkprev", mCheckPrev);
			infoDict.put("payPassword", PayPassword);
		} catch (JSONException e) {
			debug(e.getMessage());
		}

		return infoDict.toString();
	}

	@Override
	protected String getUrl() {
		return ConstantPool.getUrlCgi();

	}

	@Override
	protected String getRoute() {
		Log.e(tag, "getRoute>>>>" + m_strCommand);
		return m_strCommand;
	}

	/**
	 * Returns false only for a null bundle, which leaves every field at its default; initialize
	 * ignores the result. parseBaseInfo must run first because the mParamJson it sets chooses the
	 * branch below.
	 */
	protected boolean parseExtras(Bundle bundle_) {
		boolean bRet = false;

		Bundle b = bundle_;
		if (b != null) {

			parseBaseInfo(b);

			m_strCommand = b.getString("m_strCommand");
			mMerchantName = b.getString("MerchantName");

			type = b.getString("type");
			address = b.getString("address");
			products = b.getString("products");
			productCopys = b.getString("productCopys");
			productCodes = b.getString("productCodes");
			Log.e(tag, "type>>" + type + "address>>" + address);

			if (mParamJson != null) {
				merchantcode = mParamJson.optString("merchantcode");
				productCode = mParamJson.optString("productcode");
				// optString returns "" for a missing key, so clientOrder can end up empty;
				// getParam then generates one.
				clientOrder = mParamJson.optString("clientorder");
				if (mParamJson.has("checkprev")) {
					mCheckPrev = mParamJson.optInt("checkprev");
				}
			} else {
				merchantcode = b.getString("merchantcode");
				productCode = b.getString("productCode");
				clientOrder = b.getString("clientOrderCode");
				nodiscountamount = b.getString("nodiscountamount");
				liveTime = b.getString("begintime");
				outTime = b.getString("endtime");

				contact = b.getString("contact");
				contactphone = b.getString("contactphone");
				price = Utility.convertString(b.get("productPrice"));

				// getInt returns 0 when "copys" is absent.
				copys = b.getInt("copys");
				mProductCount = b.getInt("productCount", -1);

				days = Utility.convertDouble(b.get("days"));

				remark = b.getString("remark");

				couponamount = b.getString("couponamount");
				int couponCount = b.getInt("couponcount");
				// The coupon lists are read only for a positive count; otherwise they stay null
				// and getParam sends couponcount 0.
				if (couponCount > 0) {
					couponCodes = b.getStringArrayList("couponcodes");
					couponAmounts = b.getStringArrayList("couponamounts");
				}

				discountCode = b.getString("discountcode");
				if (!StringUtil.isEmpty(discountCode)) {
					firstDiscount = b.getString("firsttimediscount");
					rateDiscount = b.getString("ratediscount");
				}

				discountAmout = b.getString("discountamount");

				mIsTickets = b.getBoolean("istickets");
				if (mIsTickets) {
					mIsRealName = b.getBoolean("isrealname");
					if (mIsRealName) {
						mRealNameRule = b.getInt("realnamerule");

						mIdCodes = b.getStringArrayList("idCodes");
						mIdNames = b.getStringArrayList("idNames");
					}
				}

				// 检查订单
				String checkPrev = b.getString("checkPrev");
				// Only the exact value "no" turns the pre-check off; any other value keeps
				// mCheckPrev unchanged.
				if (checkPrev != null && checkPrev.equals("no")) {
					mCheckPrev = 0;
				}

				// 续费
				mIsRenewal = b.getBoolean("isrenewal");
				if (mIsRenewal) {
					mSourceOrderCode = b.getString("SourceOrderCode");
				}
			}

			bRet = true;

		}

		return bRet;

	}

	/**
	 * A malformed ParamJson is only passed to debug and leaves mParamJson null, so the
	 * separate-extras branch is used instead.
	 */
	protected void parseBaseInfo(Bundle b) {
		if (b.containsKey("ParamJson")) {
			try {
				mParamJson = new JSONObject(b.getString("ParamJson"));

			} catch (JSONException e) {
				debug(e.getMessage());
			}
		}

		productName = b.getString("productName");

		if (mParamJson != null) {
			totalAmount = mParamJson.optString("totalamount");
			needPay = mParamJson.optString("needpay");
		} else {
			totalAmount = b.getString("totalamount");
			needPay = b.getString("needpay");
		}

		// Amounts below 0.01 are raised, so "0" becomes "0.01" before it is shown or sent.
		if (Utility.convertDouble(needPay) < 0.01) {
			needPay = "0.01";
		}
	}

}
