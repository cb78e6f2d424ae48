package com.pellator.traverclient.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily rental settlement data for car handover and return; numbers default to 0 when missing.
 */
public class DailyOrderData implements Serializable  {

	public int State;                      //INT  -- 订单状态
	
	//交车信息  
	public String GetCarPhotoFront;      // STR  -- 交车前照片-前
	public String GetCarPhotoBehind;     // STR  -- 交车前照片-后
	public String GetCarPhotoLeft;       // STR  -- 交车前照片-左
	public String GetCarPhotoRight;      // STR  -- 交车前照片-右
	public String GetCarPhotoDashboard;  // STR  -- 交车前照片-仪表盘
	public String AgreementPhoto;        // STR  -- 租车协议
	public String LicensePhoto;          // STR  -- 驾驶证照片
	public String PreAuthorizationPhoto; // STR  -- 预授权照片
	public String GetCarRemark;          // STR  -- 交车备注
	public String GetCarTime;            // STR  -- 交车时间
	
	//还车信息  
	public String BackCarPhotoFront;     // STR  -- 还车前照片-前
	public String BackCarPhotoBehind;    // STR  -- 还车前照片-后
	public String BackCarPhotoLeft;      // STR  -- 还车前照片-左
	public String BackCarPhotoRight;     // STR  -- 还车前照片-右
	public String BackCarPhotoDashboard; // STR  -- 还车前照片-仪表盘
	public String BackCarRemark;         // STR  --  备注
	public String BackCarTime;           // STR  -- 还车时间
	
	//还车结算信息  
	public int Timeout;                     //INT 支付操作超时，超过该值必须要支付，小于该值为在规时间内，取值0-0分钟超时，1-30分钟超时，2-1天超时，3-2天超时
	public double DailyTimeoutPrice;        // float -- 超时费单价/小时
	public double DailyTimeoutAmount;       // float -- 超时费总额
	public double DailyGetCarAmount;        // float -- 交车费
	public double DailyBackCarAmount;       // float -- 还车费
	public double DailyMileAmount;          // float -- 超里程费
	public double DailyLossWorkingTimeAmount; // float -- 失效工作费
	public double DailyCarDamageAmount;       // float -- 车损费
	public double DailyPetrolAmount;          // float -- 油费
	public double DailyOtherAmount;           // float -- 其他费用
	public String DailyOtherDesc;            // STR  -- 其他费用描述
	public double DailyAdditionAmount;        // float -- 补交费用总计 ，即租车费用=超时费总额+超里程费+失效工作费+车损费+其他费用
	public double PayAmount;                  // float -- 支付金额
	public int PayState;                      //INT  -- 0 未支付 1 已支付
	public double CashVolumeAmount;           // float -- 可用现金券金额
	
	/**
	 * A null object throws; every field is otherwise optional.
	 */
	public DailyOrderData(JSONObject data) throws JSONException {
		
		if (data == null) {
			throw new JSONException(getClass().getName() + ": data is null!");
		}
		
		State = data.optInt("State");             		//INT  -- 订单状态
		
		//交车信息
		GetCarPhotoFront = data.optString("GetCarPhotoFront");      // STR  -- 交车前照片-前
		GetCarPhotoBehind = data.optString("GetCarPhotoBehind");     // STR  -- 交车前照片-后
		GetCarPhotoLeft = data.optString("GetCarPhotoLeft");       // STR  -- 交车前照片-左
		GetCarPhotoRight = data.optString("GetCarPhotoRight");      // STR  -- 交车前照片-右
		GetCarPhotoDashboard = data.optString("GetCarPhotoDashboard");  // STR  -- 交车前照片-仪表盘
		AgreementPhoto = data.optString("AgreementPhoto");        // STR  -- 租车协议
		LicensePhoto = data.optString("LicensePhoto");          // STR  -- 驾驶证照片
		PreAuthorizationPhoto = data.optString("PreAuthorizationPhoto"); // STR  -- 预授权照片
		GetCarRemark = data.optString("GetCarRemark");          // STR  -- 交车备注
		GetCarTime = data.optString("GetCarTime");            // STR  -- 交车时间
		
		//还车信息
		BackCarPhotoFront = data.optString("BackCarPhotoFront");     // STR  -- 还车前照片-前
		BackCarPhotoBehind = data.optString("BackCarPhotoBehind");    // STR  -- 还车前照片-后
		BackCarPhotoLeft = data.optString("BackCarPhotoLeft");      // STR  -- 还车前照片-左
		BackCarPhotoRight = data.optString("BackCarPhotoRight");     // STR  -- 还车前照片-右
		BackCarPhotoDashboard = data.optString("BackCarPhotoDashboard"); // STR  -- 还车前照片-仪表盘
		BackCarRemark = data.optString("BackCarRemark");         // STR  --  备注
		BackCarTime = data.optString("BackCarTime");           // STR  -- 还车时间
		
		//结算信息
		Timeout = data.optInt("Timeout");                     //INT 支付操作超时，超过该值必须要支付，小于该值为在规时间内，取值0-0分钟超时，1-30分钟超时，2-1天超时，3-2天超时
		DailyTimeoutPrice = data.optDouble("DailyTimeoutPrice", 0);        // float -- 超时费单价/小时
		DailyTimeoutAmount = data.optDouble("DailyTimeoutAmount", 0);       // float -- 超时费总额
		DailyGetCarAmount = data.optDouble("DailyGetCarAmount", 0);        // float -- 交车费
		DailyBackCarAmount = data.optDouble("DailyBackCarAmount", 0);       // float -- 还车费
		DailyMileAmount = data.optDouble("DailyMileAmount", 0);          // float -- 超里程费
		DailyLossWorkingTimeAmount = data.optDouble("DailyLossWorkingTimeAmount", 0); // float -- 失效工作费
		DailyCarDamageAmount = data.optDouble("DailyCarDamageAmount", 0);       // float -- 车损费
		DailyPetrolAmount = data.optDouble("DailyPetrolAmount", 0);          // float -- 油费
		DailyOtherAmount = data.optDouble("DailyOtherAmount", 0);           // float -- 其他费用
		DailyOtherDesc = data.optString("DailyOtherDesc");            // STR  -- 其他费用描述
		DailyAdditionAmount = data.optDouble("DailyAdditionAmount", 0);        // float -- 补交费用总计 ，即租车费用=超时费总额+超里程费+失效工作费+车损费+其他费用
		PayAmount = data.optDouble("PayAmount", 0);                  // float -- 支付金额
		PayState = data.optInt("PayState");                      //INT  -- 0 未支付 1 已支付
		CashVolumeAmount = data.optDouble("CashVolumeAmount", 0);           // float -- 可用现金券金额
	}
	
	/**
	 * Extra payment is needed only when State is 3, PayState is 0 (unpaid) and the additional
	 * amount is positive; any other state never asks for payment.
	 */
	public boolean shouldPayAddtionalAmount() {
		// unpaid with a positive additional amount must be paid
		return State == 3 && PayState == 0 && DailyAdditionAmount > 0;
	}
}
