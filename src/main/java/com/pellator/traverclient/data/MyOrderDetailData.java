/*
 * Models the detail view of a single order on top of MyOrderBaseData, adding refund, coupon,
 * commission, delivery and insurance values. The static parseBaseData builds a new instance from
 * one order JSON object. It fills inherited fields directly or through inherited setters, nests a
 * MemberOrderDeliver for the delivery block and, for cart orders, builds a Product list. Keys read
 * with get... are required, and a missing one aborts the whole parse with JSONException, while
 * keys read with opt... fall back to empty strings or zero. Many fields declared here are never
 * touched by the parser and keep their defaults until their setters are called.
 */
package com.pellator.traverclient.data;

import com.pellator.traverclient.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Money values such as couponAmount, discountAmout, totalProfit and returnAmount are kept as the
 * strings the server sends, with no numeric conversion here, whereas the parser turns the unit
 * price into a number through Utility.convertDouble.
 */
public class MyOrderDetailData extends MyOrderBaseData {
	private String AttachmentInfo;// 常规商品订单活动信息
	private String groupProductCode;
	private String returnTime;// 退款成功时间
	private String couponAmount;// 优惠券金额
	private String totalProfit;// 累计返佣
	private String buyTicketCodes;// 实时景区订单，存放景区门票码
	private int isIntroducerCheckout;// 是否已经结算，1:是
	private int introducerProfit;
	private int isCouponSended;// 优惠券是否已送出
	private String phoneNumber;
	private String placeTime;// 下单时间
	private String introducerCode;
	private String totalExpend;
	private int achieveMode;// 享受模式，1是优惠消费、0是分享赚取
	private int isReturned;// 是否退款完成(1/0)
	private String introducerOrgCode;// 领队代码
	private String lastProfit;// (记录app导游最后一个掌上销售收到的佣金)
	private String buyerId;
	private int payMode;
	private String discountAmout;
	private String returnAmount;
	private String returnOpeName;
	private String outTradeNumber; // 外部订单编号
	private int allowAddInsurance;
	/**
	 * parseBaseData always sets this from the required memberOrderDeliver object, so a parsed
	 * instance has a non-null deliver; an instance created with new has none until setOrderDeliver
	 * is called.
	 */
	private MemberOrderDeliver orderDeliver;

	/**
	 * parseBaseData fills this with optString, so it is an empty string rather than null when the
	 * key is absent.
	 */
	public String VerificationCode;
	/**
	 * parseBaseData never assigns this, so it stays false unless a caller sets it.
	 */
	public boolean mIsMerchantDeleted;
	/**
	 * The parser takes the value as sent, using optInt, which gives 0 when the key is missing; the
	 * 0 to 5 range is not checked anywhere here.
	 */
	public int feedbackScore;//用户评分（0-5）

	public String getAttachmentInfo() {
		return AttachmentInfo;
	}

	public void setAttachmentInfo(String val) {
		this.AttachmentInfo = val;
	}

	public String getGroupProductCode() {
		return groupProductCode;
	}

	public void setGroupProductCode(String groupProductCode) {
		this.groupProductCode = groupProductCode;
	}

	public String getReturnTime() {
		return returnTime;
	}

	public void setReturnTime(String returnTime) {
		this.returnTime = returnTime;
	}

	public String getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(String couponAmount) {
		this.couponAmount = couponAmount;
	}

	public String getTotalProfit() {
		return totalProfit;
	}

	public void setTotalProfit(String totalProfit) {
		this.totalProfit = totalProfit;
	}

	public String getBuyTicketCodes() {
		return buyTicketCodes;
	}

	public void setBuyTicketCodes(String buyTicketCodes) {
		this.buyTicketCodes = buyTicketCodes;
	}

	public int getIsIntroducerCheckout() {
		return isIntroducerCheckout;
	}

	public void setIsIntroducerCheckout(int isIntroducerCheckout) {
		this.isIntroducerCheckout = isIntroducerCheckout;
	}

	public int getIntroducerProfit() {
		return introducerProfit;
	}

	public void setIntroducerProfit(int introducerProfit) {
		this.introducerProfit = introducerProfit;
	}

	public int getIsCouponSended() {
		return isCouponSended;
	}

	public void setIsCouponSended(int isCouponSended) {
		this.isCouponSended = isCouponSended;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPlaceTime() {
		return placeTime;
	}

	public void setPlaceTime(String placeTime) {
		this.placeTime = placeTime;
	}

	public String getIntroducerCode() {
		return introducerCode;
	}

	public void setIntroducerCode(String introducerCode) {
		this.introducerCode = introducerCode;
	}

	public String getTotalExpend() {
		return totalExpend;
	}

	public void setTotalExpend(String totalExpend) {
		this.totalExpend = totalExpend;
	}

	public int getAchieveMode() {
		return achieveMode;
	}

	public void setAchieveMode(int achieveMode) {
		this.achieveMode = achieveMode;
	}

	public int getIsReturned() {
		return isReturned;
	}

	public void setIsReturned(int isReturned) {
		this.isReturned = isReturned;
	}

	public String getIntroducerOrgCode() {
		return introducerOrgCode;
	}

	public void setIntroducerOrgCode(String introducerOrgCode) {
		this.introducerOrgCode = introducerOrgCode;
	}

	public String getLastProfit() {
		return lastProfit;
	}

	public void setLastProfit(String lastProfit) {
		this.lastProfit = lastProfit;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public int getPayMode() {
		return payMode;
	}

	public void setPayMode(int payMode) {
		this.payMode = payMode;
	}

	public String getDiscountAmout() {
		return discountAmout;
	}

	public void setDiscountAmout(String discountAmout) {
		this.discountAmout = discountAmout;
	}

	public String getReturnAmount() {
		return returnAmount;
	}

	public void setReturnAmount(String returnAmount) {
		this.returnAmount = returnAmount;
	}

	public String getReturnOpeName() {
		return returnOpeName;
	}

	public void setReturnOpeName(String returnOpeName) {
		this.returnOpeName = returnOpeName;
	}

	public String getOutTradeNumber() {
		return outTradeNumber;
	}

	public void setOutTradeNumber(String outTradeNumber) {
		this.outTradeNumber = outTradeNumber;
	}

	public int getAllowAddInsurance() {
		return allowAddInsurance;
	}

	public void setAllowAddInsurance(int allowAddInsurance) {
		this.allowAddInsurance = allowAddInsurance;
	}

	public MemberOrderDeliver getOrderDeliver() {
		return orderDeliver;
	}

	public void setOrderDeliver(MemberOrderDeliver orderDeliver) {
		this.orderDeliver = orderDeliver;
	}

	/**
	 * Returns a fully built object or nothing at all: each get... call throws JSONException on a
	 * missing or mistyped key, so the first bad required key stops the parse and no partial object
	 * escapes. The opt... calls never throw, and absent keys give "" for strings and 0 for
	 * numbers.
	 */
	public static MyOrderDetailData parseBaseData(JSONObject orderObj)
			throws JSONException {
		final MyOrderDetailData mDetailData = new MyOrderDetailData();
		// merchantCode and every key up to productname are required, but the merchant name in
		// between uses optString, so a missing name gives an empty string instead of failing the
		// parse.
		mDetailData.setMerchantCode(orderObj.getString("merchantCode"));

		// 商户名称
		mDetailData.mMerchantName = orderObj.optString("merchantName");

		mDetailData.setProductcode(orderObj.getString("productcode"));
		mDetailData.setHeaderImage(orderObj.getString("headerImage"));
		mDetailData.setHeaderImageWidth(orderObj.getInt("headerImageWidth"));
		mDetailData.setHeaderImageHeight(orderObj.getInt("headerImageHeight"));
		mDetailData.setMemberCode(orderObj.getString("memberCode"));
		mDetailData.setOrderCode(orderObj.getString("orderCode"));
		mDetailData.setClientOrderCode(orderObj.getString("clientOrderCode"));
		mDetailData.setProductName(orderObj.getString("productname"));

		// The memberOrderDeliver object and all eight of its string keys are required, so a
		// missing key inside the block fails the whole order.
		MemberOrderDeliver deliver = new MemberOrderDeliver();
		JSONObject deliverObject = orderObj
				.getJSONObject("memberOrderDeliver");
		deliver.setDtype(deliverObject.getString("dtype"));
		deliver.setShopAddress(deliverObject.getString("shopAddress"));
		deliver.setUseraddress(deliverObject.getString("useraddress"));
		deliver.setShopName(deliverObject.getString("shopName"));
		deliver.setRelatePhone(deliverObject.getString("relatePhone"));
		deliver.setRelateUser(deliverObject.getString("relateUser"));
		deliver.setUserreceivename(deliverObject.getString("userreceivename"));
		deliver.setUserphone(deliverObject.getString("userphone"));

		mDetailData.setOrderDeliver(deliver);

		// The has() guard means a response without this key leaves the field at its default 0;
		// when the key is present, its value must be an int or getInt throws.
		if (orderObj.has("allowAddInsurance")) {
			mDetailData.setAllowAddInsurance(orderObj
					.getInt("allowAddInsurance"));
		}

		mDetailData.setPlaceTime(orderObj.getString("placeTime"));

		// get accepts the raw value of any JSON type and hands it to Utility.convertDouble
		// unchanged, but ProductPrice is still required because get throws when the key is
		// missing.
		mDetailData.mUnitPrice = Utility.convertDouble(orderObj
				.get("ProductPrice")); // 产品单价

		// 商户类型
		mDetailData.mMerchantType = orderObj.optInt("merchantType");
		// isDailyMerchant() is called only after mMerchantType is assigned on the line above. When
		// it returns false, the two address fields are not touched.
		if (mDetailData.isDailyMerchant()) {
			mDetailData.mGetProductAddress = orderObj
					.optString("GetProductAddress");
			mDetailData.mBackProductAddress = orderObj
					.optString("BackProductAddress");
		}

		mDetailData.setOrdertype(orderObj.getString("Ordertype"));
		// Only the exact value "Cart" makes the products array required and parsed; for any other
		// order type setProducts is not called. Each element must carry all nine string keys, and
		// the list keeps array order, so a two-item cart yields a two-element list.
		if (mDetailData.getOrdertype().equals("Cart")) {
			ArrayList<MyOrderBaseData.Product> products = new ArrayList<MyOrderBaseData.Product>();
			JSONArray productArray = orderObj.getJSONArray("products");
			for (int i = 0; i < productArray.length(); i++) {
				JSONObject jsonObject = productArray.getJSONObject(i);
				MyOrderBaseData.Product product = new MyOrderBaseData.Product();
				product.setCopys(jsonObject.getString("copys"));
				product.setHeaderImage(jsonObject.getString("headerImage"));
				product.setOrderCode(jsonObject.getString("orderCode"));
				product.setPrice(jsonObject.getString("price"));
				product.setProductCode(jsonObject.getString("productCode"));
				product.setProductName(jsonObject.getString("productName"));
				product.setSeqId(jsonObject.getString("seqId"));
				product.setShortTitle(jsonObject.getString("shortTitle"));
				product.setTotalAmout(jsonObject.getString("totalAmout"));
				products.add(product);
			}
			mDetailData.setProducts(products);
		}
		// State, count and amount keys from here through needPayAmount are all required, and
		// productCount and payMode must be ints.
		mDetailData.setOrderState(orderObj.getString("orderState"));
		mDetailData.setOrderStateDesc(orderObj.getString("orderStateDesc"));
		mDetailData.setProductCount(orderObj.getInt("productCount"));
		// Both amounts are required and stored as strings without any parsing.
		String discountAmount = orderObj.getString("discountAmout");
		mDetailData.setDiscountAmout(discountAmount);
		String couponAmount = orderObj.getString("couponAmount");
		mDetailData.setCouponAmount(couponAmount);
		mDetailData.mTotalAmount = orderObj.getString("totalAmount");
		mDetailData.setPayAmount(orderObj.getString("payAmount"));
		mDetailData.setPayMode(orderObj.getInt("payMode"));
		mDetailData.mNeedPayAmount = orderObj.getString("needPayAmount");

		// 份数
		mDetailData.mCopys = orderObj.optInt("copys");

		// 买失败，消费时间已过
		mDetailData.mOrderInvalid = orderObj.optInt("orderInvalid");

		// 能退款
		// {"投诉中", 1}
		// {"不可退款", 2}
		// {"等待处理", 3}
		// {"拒绝退款", 4}
		// {"同意，退款中", 5}
		mDetailData.mAllowRefund = orderObj.optInt("allowRefund");

		// 商家可接单
		mDetailData.mMerchantConfirm = orderObj.optInt("MerchantConfirm");

		// 我的游客、当地领队
		mDetailData.mContact = orderObj.optString("Contact");
		mDetailData.mContactPhone = orderObj.optString("ContactPhone");

		// 续租
		mDetailData.mAllowRenewal = Utility.convertInt(orderObj
				.opt("AllowRenewal")) == 1;

		// 付款时间
		mDetailData.setPayTime(orderObj.optString("payTime"));

		// IsWholesalePrice
		// 是否是成本价（转发、转发+下单）
		mDetailData.mIsWholesalePrice = Utility.convertBoolean(orderObj
				.opt("IsWholesalePrice"));

		// 门票
		// mIsTickets
		// TicketVisitDate
		mDetailData.mIsTickets = orderObj.optInt("isTickets") == 1;
		// TicketVisitDate is read only when isTickets equals 1. Any other value, or a missing key
		// (which optInt turns into 0), leaves mUsageDate untouched.
		if (mDetailData.mIsTickets) {
			mDetailData.mUsageDate = orderObj.optString("TicketVisitDate");
		}

		// remark, begintime and endtime are read with optString, so each is an empty string when
		// absent.
		mDetailData.mRemark = orderObj.optString("remark");

		mDetailData.mBeginTime = orderObj.optString("begintime");
		mDetailData.mEndTime = orderObj.optString("endtime");
		// The explicit default of 0 covers both a missing key and a value that cannot be read as a
		// number.
		mDetailData.mDays = orderObj.optDouble("days", 0);

		// 日租折扣金额(元)
		if (orderObj.has("DailyDiscountAmount")) {
			// This is assigned only when the key exists, so a missing key leaves the field at
			// whatever value it already held.
			mDetailData.mDailyRentDiscountAmount = Utility
					.convertDouble(orderObj.opt("DailyDiscountAmount"));
		}

		// 日租价格说明
		mDetailData.parseDailyAmount(orderObj);

		// DesignerPrice : 设计师名称
		// DurationAmount : 时长费用
		mDetailData.parseTourAmount(orderObj);

		// 源订单code
		mDetailData.mSourceOrderCode = orderObj.optString("sourceOrderCode");
		
		//VerificationCode : 预约号
		mDetailData.VerificationCode = orderObj.optString("VerificationCode");
		
		//feedbackScore 用户评分
		mDetailData.feedbackScore = orderObj.optInt("feedbackScore");

		return mDetailData;
	}

	/**
	 * Holds the delivery block of an order. parseBaseData fills all eight fields with getString,
	 * so in a parsed order none of them is null.
	 */
	public static class MemberOrderDeliver {
		private String dtype;
		private String shopAddress;
		private String useraddress;
		private String shopName;
		private String relatePhone;
		private String relateUser;
		private String userphone;
		private String userreceivename;

		public String getRelatePhone() {
			return relatePhone;
		}

		public void setRelatePhone(String relatePhone) {
			this.relatePhone = relatePhone;
		}

		public String getRelateUser() {
			return relateUser;
		}

		public void setRelateUser(String relateUser) {
			this.relateUser = relateUser;
		}

		public String getUserphone() {
			return userphone;
		}

		public void setUserphone(String userphone) {
			this.userphone = userphone;
		}

		public String getUserreceivename() {
			return userreceivename;
		}

		public void setUserreceivename(String userreceivename) {
			this.userreceivename = userreceivename;
		}

		public String getDtype() {
			return dtype;
		}

		public void setDtype(String dtype) {
			this.dtype = dtype;
		}

		public String getShopAddress() {
			return shopAddress;
		}

		public void setShopAddress(String shopAddress) {
			this.shopAddress = shopAddress;
		}

		public String getShopName() {
			return shopName;
		}

		public void setShopName(String shopName) {
			this.shopName = shopName;
		}

		public String getUseraddress() {
			return useraddress;
		}

		public void setUseraddress(String useraddress) {
			this.useraddress = useraddress;
		}
	}

}
