/*
 * Holds one order's data: codes, state, images, amounts, a list of sub-order Product entries, and
 * many public fields for daily-rent, hotel and tour orders. The value in mMerchantType selects
 * which parse helper applies. parseDailyAmount fills rental charges only when it equals 3, and
 * parseTourAmount fills tour prices and head counts only when it equals 4, so mMerchantType must
 * be set before either is called. parseBase applies to every type. The is-methods derive flags
 * from the merchant type, the product code, the source order code and mOrderStatus.
 */
package com.pellator.traverclient.data;

import com.pellator.traverclient.order.OrderStatus;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/***
 * 我的订单
 * 
 */
public class MyOrderBaseData implements Serializable {
	private String orderState = ""; // 订单状态
	private String orderCode = "";
	private String clientOrderCode = "";
	private String iconurl = "";
	private String merchantCode = "";
	private String productName = "";
	private String memberCode = "";
	private String orderStateDesc = "";
	private String Ordertype = ""; // 订单类型
	private int seqId;
	private String payTime;
	private String headerImage;//商家图片地址
	private String payAmount;
	private int productCount;
    private int headerImageHeight;
    private int headerImageWidth;
	private String productcode;
	public int mAcceptanceOrRefusal;//对点评的回复
	public String mRefusalReason;//拒绝原因

	public int getHeaderImageHeight() {
		return headerImageHeight;
	}

	public void setHeaderImageHeight(int headerImageHeight) {
		this.headerImageHeight = headerImageHeight;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getOrdertype() {
		return Ordertype;
	}

	public void setOrdertype(String ordertype) {
		Ordertype = ordertype;
	}

	public String getVerificationCode() {
		return VerificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		VerificationCode = verificationCode;
	}

	private String VerificationCode; // 核销码

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getClientOrderCode() {
		return clientOrderCode;
	}

	public void setClientOrderCode(String clientOrderCode) {
		this.clientOrderCode = clientOrderCode;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public int getSeqId() {
		return seqId;
	}

	public void setSeqId(int seqId) {
		this.seqId = seqId;
	}

	public int getHeaderImageWidth() {
		return headerImageWidth;
	}

	public void setHeaderImageWidth(int headerImageWidth) {
		this.headerImageWidth = headerImageWidth;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public String getMerchantCode() {
		return merchantCode;
	}

	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productname) {
		this.productName = productname;
	}

	public String getMemberCode() {
		return memberCode;
	}

	public void setMemberCode(String memberCode) {
		this.memberCode = memberCode;
	}

	public String getOrderStateDesc() {
		return orderStateDesc;
	}

	public void setOrderStateDesc(String orderStateDesc) {
		this.orderStateDesc = orderStateDesc;
	}

	public String getProductCode() {
		return productcode;
	}

	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}
	
	/**
	 * Only the normal and hotel types have named constants; the daily type 3 and the tour type 4
	 * are compared as bare numbers in the methods below.
	 */
	public static final int MERCHANT_NORMAL = 0;//普通商家
	public static final int MERCHANT_HOTEL = 1;//酒店商家
	/**
	 * Defaults to the normal type, so isDailyMerchant and isTourMerchant return false, and both
	 * type-specific parse helpers do nothing until this is set.
	 */
	public int mMerchantType = MERCHANT_NORMAL;
	public int mCopys = 0;//份数
	public double mDays = 0;//天数
	public boolean mIsWholesalePrice = false;//是否按团队分算钱
	public DailyOrderData mDailyRent;//日租订单详情
	/**
	 * Stays null until setProducts is called, and getProducts then returns null rather than an
	 * empty list.
	 */
	private ArrayList<Product> products;/**子订单详情列表**/
	public ArrayList<Product> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}
	public int mOrderInvalid;//是否是无效订单
	public int mMerchantConfirm;//该商家订单是否确认
	public String mMerchantName;//商家名称
	public OrderStatus mOrderStatus;//订单状态
	public String mNeedPayAmount;
	public String mTotalAmount;
	
	/**
	 * A sub-order entry. Every field, the price, quantity and total included, is kept as a string
	 * exactly as it was set, so any arithmetic needs conversion first.
	 */
	public static class Product implements Serializable{
		private String orderCode; // 子订单Code
		private String headerImage;
		private String shortTitle; // 商家标题
		private String productName;
		private String productCode;
		private String seqId;
		private String price;
		private String copys; // 购买数量
		private String totalAmout;
		public String getCopys() {
			return copys;
		}
		public void setCopys(String copys) {
			this.copys = copys;
		}
		public String getHeaderImage() {
			return headerImage;
		}
		public void setHeaderImage(String headerImage) {
			this.headerImage = headerImage;
		}
		public String getOrderCode() {
			return orderCode;
		}
		public void setOrderCode(String orderCode) {
			this.orderCode = orderCode;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getProductCode() {
			return productCode;
		}
		public void setProductCode(String productCode) {
			this.productCode = productCode;
		}
		public String getProductName() {
			return productName;
		}
		public void setProductName(String productName) {
			this.productName = productName;
		}
		public String getSeqId() {
			return seqId;
		}
		public void setSeqId(String seqId) {
			this.seqId = seqId;
		}
		public String getShortTitle() {
			return shortTitle;
		}
		public void setShortTitle(String shortTitle) {
			this.shortTitle = shortTitle;
		}
		public String getTotalAmout() {
			return totalAmout;
		}
		public void setTotalAmout(String totalAmout) {
			this.totalAmout = totalAmout;
		}
		
	} 
	
	// 商家类型 3 为日租商家
	public boolean isRenewable() {
		// Both conditions must hold. A daily merchant whose mAllowRenewal is false returns false,
		// and so does any other merchant type whatever the flag says.
		return (mMerchantType == 3) && (mAllowRenewal);
	}
	
	public boolean isHotelMerchant() {
		return mMerchantType == MERCHANT_HOTEL;
	}
	
	public boolean isDailyMerchant() {
		return mMerchantType == 3;
	}
	
	// 商家类型 4 为旅游商家
	public boolean isTourMerchant() {
	    return mMerchantType == 4;
	}
	
	public boolean isDirectPay() {
		// True when StringUtil.isEmpty reports the product code as empty. The field starts out
		// null and is set only through setProductcode.
		return StringUtil.isEmpty(productcode);
	}
	
	public boolean isRenewalOrder() {
		// A renewal needs both a daily merchant and a non-empty source order code; the mIsRenewal
		// flag is not consulted here.
		return isDailyMerchant() && !StringUtil.isEmpty(mSourceOrderCode);
	}
	
	public boolean isPaid() {
		// A null mOrderStatus gives false, as does any status other than PAID.
		return mOrderStatus == OrderStatus.PAID;
	}
	
	public double mNightGetCarAmount;
	public double mNightReturnCarAmount;
	public double mServiceAmount;
	public double mBaseInsuranceAmount;
	public double mThirdInsuranceAmount;
	public boolean mIsBaseInsuranceSelected;
	public boolean mIsThirdInsuranceSelected;
	/**
	 * Reads the same key as mIsThirdInsuranceSelected, but keeps the raw integer, which is 0 when
	 * the key is missing.
	 */
	public int dailyIsThirdInsuranceSelected;
	public String mBackProductAddress;
	public String mGetProductAddress;
	/**
	 * A boxed Double, so it stays null until assigned; no method in this class assigns it.
	 */
	public Double mDailyRentDiscountAmount;
	public String mDriverName;//司机姓名
	public String mDriverPhone;//司机联系电话
	public String mSourceOrderCode;//续租商品原始订单
	public String mUsageDate;//使用日期
	public boolean mIsRenewal;//是否是续租订单
	public int mAllowRefund;//是否允许退款
	public int mAllowAddInsurance;//是否允许添加保险
	public boolean mIsTeam;//商品是否按团队算钱
	public boolean mIsTickets;//是否是门票
	public boolean mIsTeamFood;//是否团队用餐
	public boolean mTicketed;//是否已经出过票
	public String mTicketCode;//门票码
	public boolean mIsMerchantDeleted;//商家是否删除了
    public boolean mAllowRenewal;//是否允许续租
    public String mRemark = "";
    public String mBeginTime;
    public String mEndTime;
    //活动
    public String mEventCode;
    public double mNormalPrice;//成人单价
    public double mElderPrice;//师生单价
    public double mChildPrice;//儿童单价
    public double mTeamPrice;//团队单价
    public double mFoodPrice;//用餐单价
    public double mChildFoodPrice;//儿童用餐单价
    public double mTeamFoodPrice;//团队用餐单价
    public int mNormalCopys;//成人人数
    public int mElderCopys;//师生人数
    public int mChildCopys;//儿童人数
    public int mFoodCopys;//用餐人数
    public int mChildFoodCopys;//儿童用餐人数
    public String mTourDate;//出团日期
    public String mTourTime;//时间安排
    public double mUnitPrice;//单价
    public String mContact;//联系人
    public String mContactPhone;//联系人电话
	
	public int getmAllowAddInsurance() {
		return mAllowAddInsurance;
	}

	public void setmAllowAddInsurance(int mAllowAddInsurance) {
		this.mAllowAddInsurance = mAllowAddInsurance;
	}
	
	public void parseDailyAmount(JSONObject jObj) {
		// Does nothing unless the merchant type is already 3, so mMerchantType must be set first.
		// Each raw opt result, which is null for a missing key, is handed to Utility.convertDouble
		// or convertBoolean for conversion.
		if(jObj != null && isDailyMerchant()) {
			mNightGetCarAmount=Utility.convertDouble(jObj.opt("DailyNightGetCarAmount"));
			mNightReturnCarAmount=Utility.convertDouble(jObj.opt("DailyNightReturnCarAmount"));
			mServiceAmount=Utility.convertDouble(jObj.opt("DailyServiceAmount"));
			mBaseInsuranceAmount=Utility.convertDouble(jObj.opt("DailyBaseInsuranceAmount"));
			mThirdInsuranceAmount=Utility.convertDouble(jObj.opt("DailyThirdInsuranceAmount"));
			mIsBaseInsuranceSelected=Utility.convertBoolean(jObj.opt("DailyIsBaseInsuranceSelected"));
			mIsThirdInsuranceSelected=Utility.convertBoolean(jObj.opt("DailyIsThirdInsuranceSelected"));
			// Reads the same key a second time with optInt, so a missing key gives 0 here.
			dailyIsThirdInsuranceSelected = jObj.optInt("DailyIsThirdInsuranceSelected");
			// optString returns an empty string for a missing key, so the driver name and phone
			// are never Java null after this runs.
			mDriverName = jObj.optString("DriverName");
			mDriverPhone = jObj.optString("DriverPhone");
		}
	}
	
	public void parseTourAmount(JSONObject jObj) {
		// Runs only for merchant type 4. Every price defaults to 0 through the explicit optDouble
		// fallback, and every head count to 0 through optInt, when its key is missing.
		if(jObj != null && isTourMerchant()) {
            mNormalPrice = jObj.optDouble("NormalPrice", 0);//成人单价
            mElderPrice = jObj.optDouble("ElderPrice", 0);//师生单价
            mChildPrice = jObj.optDouble("ChildPrice", 0);//儿童单价
            mTeamPrice = jObj.optDouble("TeamPrice", 0);//团队单价
		    mFoodPrice = jObj.optDouble("FoodPrice", 0);//用餐单价
            mChildFoodPrice = jObj.optDouble("ChildFoodPrice", 0);//儿童用餐单价
            mTeamFoodPrice = jObj.optDouble("TeamFoodPrice", 0);//团队用餐单价
            mNormalCopys = jObj.optInt("NormalCopys");//成人人数
            mElderCopys = jObj.optInt("ElderCopys");//师生人数
            mChildCopys = jObj.optInt("ChildCopys");//儿童人数
            // Only an exact 1 counts as true; a missing key or any other number, such as 2, gives
            // false.
            mIsTeam = jObj.optInt("IsTeam") == 1;//是否团队
            mFoodCopys = jObj.optInt("FoodCopys");//用餐人数
            mChildFoodCopys = jObj.optInt("ChildFoodCopys");//儿童用餐人数
            mIsTeamFood = jObj.optInt("IsTeamFood") == 1;//是否团队用餐
            mTourDate = jObj.optString("TourDate");//出团日期
            mTourTime = jObj.optString("TourTime");//时间安排
        }
	}
	
	public void parseBase(JSONObject jObj) {
	    // Unlike the daily and tour helpers, this ignores the merchant type and runs for any
	    // non-null object.
	    if(jObj != null) {
            mEventCode = jObj.optString("eventCode");
            // A JSON null comes back from optString as the text "null", so it is mapped to an
            // empty string. For example, {"eventCode": null} gives an empty string, and so does
            // the text "NULL", because the comparison ignores case.
            if("null".equalsIgnoreCase(mEventCode)) {
                mEventCode = "";
            }
	    }
	}

}
