/*
 * Holds one coupon's data, filled from two JSON objects. parseCouponInfo reads the descriptive and
 * availability fields, and parseExtraCouponInfo reads the amount and claim-limit fields. Each
 * parser then recomputes couponStatus from status, isNearStop and the ratio freeAmount /
 * fixedModeAmount. The parsers can run in either order, and whichever runs last decides
 * couponStatus from the fields set so far. The remaining members are plain accessors, plus the
 * public isExpend and isChecked flags that neither parser touches.
 */
package com.pellator.traverclient.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtractCoupon {
	private static final String TAG = "ExtractCoupon";
	
	private String couponDes;
	/**优惠券id*/
	private String couponCode;
	private String couponGetType;
	/**优惠券名称*/
	private String couponName;
	/**优惠券类型*/
	public int couponType;
	/**
	 * Neither parser reads this, so it stays 0 unless setShareMode is called.
	 */
	private int shareMode;

	private int status;
	/**优惠券即将停发标志 1表示即将停发*/
	private int isNearStop;
	
	/**优惠券支付方式*/
	private String couponPayType;
	private String merchantCodes;
	private String merchantType;
	private String provinceCode;
	private long sendEndTime;
	private String strSendEndTime;
	/**
	 * Like totalAmount and usedAmount, this is set only through its setter; neither parser reads
	 * it.
	 */
	private String iconUrl;
	/**优惠券总金额*/
	private String totalAmount;
	
	/**
	 * Filled by parseExtraCouponInfo. fixedModeAmount is also the divisor in setCouponStatus, so
	 * until that parse runs it is 0 and the ratio is Infinity or NaN rather than a count.
	 */
	private double minLimit, fixedModeAmount, minCouponAmount, maxCouponAmount;
	/**获取优惠券模式*/
	private int getCouponMode;
	/**获取优惠券几次*/
	private int getChance;
	/**自由金额*/
    private double freeAmount;
    /**已使用的金额*/
	private double usedAmount;
	
	private String productCode; //制程优惠券商品code
	private String productName; //制程优惠券商品name
	/**
	 * Public field with its own accessor pair as well; it starts false and nothing in this class
	 * changes it except setExpend.
	 */
	public boolean isExpend = false;
	
	/**优惠券的状态*/
	private int couponStatus;
	/**
	 * Public, with no accessor; no method here reads or writes it.
	 */
	public boolean isChecked = false;
	
	/**
	 * getString, getInt, getLong and getDouble throw JSONException on a missing or unconvertible
	 * key, and the catch only logs. Fields read before the failure keep their new values, later
	 * ones keep their old values, and setCouponStatus is skipped.
	 */
	public void parseCouponInfo(JSONObject couponInfo) {
		try {
			couponDes =  couponInfo.getString("couponDes");
			couponGetType =  couponInfo.getString("couponGetType");
			couponName =  couponInfo.getString("couponName");
			couponType = couponInfo.getInt("couponType");
			// Only type 41 reads these two keys. optString gives an empty string for a missing key
			// instead of aborting the parse, and for other types both fields keep their earlier
			// values.
			if(couponType == 41){//制程优惠券
				productCode = couponInfo.optString("productCode");
				productName = couponInfo.optString("productName");
			}
			couponPayType = couponInfo.getString("couponPayType");
			merchantCodes = couponInfo.getString("merchantCodes");
			provinceCode = couponInfo.getString("provinceCode");
			merchantType = couponInfo.getString("merchantType");
			sendEndTime = couponInfo.getLong("sendEndTime");
			strSendEndTime = couponInfo.getString("strSendEndTime");
			freeAmount = couponInfo.getDouble("freeAmount");
			status = couponInfo.getInt("status");
			isNearStop = couponInfo.getInt("isNearStop");
			// Runs after status, isNearStop and freeAmount are all read, so the result reflects
			// this parse.
			this.setCouponStatus();
		} catch (JSONException e) {
			 Log.e(TAG, "JSONException >>parseCouponInfo: " + e.getMessage());
		}
		
	}
	
	/**
	 * Fails the same way as parseCouponInfo: the first missing key stops the reads and skips the
	 * status update. couponCode is set only here or through its setter.
	 */
	public void parseExtraCouponInfo(JSONObject extraCouponInfo) {
		try {
			minLimit = extraCouponInfo.getDouble("minLimit");
			fixedModeAmount = extraCouponInfo.getDouble("fixedModeAmount");
			minCouponAmount = extraCouponInfo.getDouble("minCouponAmount");
			maxCouponAmount = extraCouponInfo.getDouble("maxCouponAmount");
			getCouponMode = extraCouponInfo.getInt("getCouponMode");
			getChance = extraCouponInfo.getInt("getChance");
			couponCode = extraCouponInfo.getString("couponCode");
			
			// Recomputed because fixedModeAmount, the ratio's divisor, has just changed.
			this.setCouponStatus();
		} catch (JSONException e) {
			Log.e(TAG, "JSONException >>parseExtraCouponInfo: " + e.getMessage());
		}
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

	public String getCouponCode() {
		return couponCode;
	}
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	
	public double getFixedModeAmount() {
		return fixedModeAmount;
	}
	public void setFixedModeAmount(double fixedModeAmount) {
		this.fixedModeAmount = fixedModeAmount;
	}

	public String getCouponDes() {
		return couponDes;
	}
	public void setCouponDes(String couponDes) {
		this.couponDes = couponDes;
	}
	public String getCouponGetType() {
		return couponGetType;
	}
	public void setCouponGetType(String couponGetType) {
		this.couponGetType = couponGetType;
	}
	public String getCouponName() {
		return couponName;
	}
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	public int getCouponType() {
		return couponType;
	}
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	public String getCouponPayType() {
		return couponPayType;
	}
	public void setCouponPayType(String couponPayType) {
		this.couponPayType = couponPayType;
	}
	public double getFreeAmount() {
		return freeAmount;
	}
	public void setFreeAmount(double freeAmount) {
		this.freeAmount = freeAmount;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getMerchantCodes() {
		return merchantCodes;
	}
	public void setMerchantCodes(String merchantCodes) {
		this.merchantCodes = merchantCodes;
	}
	public String getMerchantType() {
		return merchantType;
	}
	public void setMerchantType(String merchantType) {
		this.merchantType = merchantType;
	}
	public String getProvinceCode() {
		return provinceCode;
	}
	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}
	public long getSendEndTime() {
		return sendEndTime;
	}
	public void setSendEndTime(long sendEndTime) {
		this.sendEndTime = sendEndTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getStrSendEndTime() {
		Log.e(TAG, "getStrSendEndTime: strSendEndTime>" + strSendEndTime);
		return strSendEndTime;
	}
	public void setStrSendEndTime(String strSendEndTime) {
		this.strSendEndTime = strSendEndTime;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public double getUsedAmount() {
		return usedAmount;
	}
	public void setUsedAmount(double usedAmount) {
		this.usedAmount = usedAmount;
	}
	public int getGetChance() {
		return getChance;
	}
	public void setGetChance(int getChance) {
		this.getChance = getChance;
	}
	public int getGetCouponMode() {
		return getCouponMode;
	}
	public void setGetCouponMode(int getCouponMode) {
		this.getCouponMode = getCouponMode;
	}
	public double getMaxCouponAmount() {
		return maxCouponAmount;
	}
	public void setMaxCouponAmount(double maxCouponAmount) {
		this.maxCouponAmount = maxCouponAmount;
	}
	public double getMinCouponAmount() {
		return minCouponAmount;
	}
	public void setMinCouponAmount(double minCouponAmount) {
		this.minCouponAmount = minCouponAmount;
	}
	public double getMinLimit() {
		return minLimit;
	}
	public void setMinLimit(double minLimit) {
		this.minLimit = minLimit;
	}
	
	public int getShareMode() {
		return shareMode;
	}
	public void setShareMode(int shareMode) {
		this.shareMode = shareMode;
	}

	public boolean isExpend() {
		return isExpend;
	}

	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}
	
	/**
	 * Returns 0 until setCouponStatus first runs; after that it is always 1 to 4.
	 */
	public int getCouponStatus() {
		return couponStatus;
	}
	public int getIsNearStop() {
		return isNearStop;
	}

	public void setIsNearStop(int isNearStop) {
		this.isNearStop = isNearStop;
	}

	/**
	 * Picks couponStatus by precedence: any status other than 1 gives 1, then a zero ratio gives
	 * 2, then isNearStop 1 gives 3, otherwise 4. Example: freeAmount 120 over fixedModeAmount 50
	 * is 2.4, truncated to flag 2, so with status 1 and isNearStop 0 the result is 4. freeAmount
	 * 30 gives 0.6, flag 0, and the result is 2.
	 */
	public void setCouponStatus() {
		//freeAmount / fixedModeAmount 取整为0时找不到优惠券
		int flag = (int) (freeAmount / fixedModeAmount); 
		if(status != 1) { //禁用（非可用）
			couponStatus = 1; 
		} else if(flag == 0) { //不可用  
			couponStatus = 2;
		} else if(isNearStop == 1) {//即将停发
			couponStatus = 3;
		} else { // 可用
			couponStatus = 4;
			couponStatus = couponStatus;
		}
	}

}
