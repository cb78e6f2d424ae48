/*
 * Parses one traffic-violation record from JSON into public fields. The isHistory flag picks the
 * record shape: current records also carry frame number, member code, violation code and status,
 * while history records skip those keys and leave the fields null or 0.
 */
package com.pellator.traverclient.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PeccancyData implements Serializable {
	// 车牌后5位
	public String mCarPlate;
	// 代办电话
	public String mAgentPhone;

	// 车架号后6位
	public String mFrameNum;
	// 会员code
	public String mMemberCode;
	// 违章code
	public String mPeccancyCode;
	// 处理状态
	public int mStatus;
	// (未处理、处理中、已处理)
	public String mStatusDesc;
	// 车型
	public String mCarTypeName;
	// 订单号
	public String mOrderCode;
	// 违章时间
	public String mPeccancyTime;
	// 违章地点
	public String mPeccancyPoint;
	// 罚款
	public double mPeccancyAmount;
	// 违章内容
	public String mPeccancyDesc;
	// 违章扣分
	public int mPeccancyScore;

	/**
	 * Keys read with get... are required, and PeccancyScore and AgencyPhone are optional, giving 0
	 * or an empty string. For example, a history record without FrameNum parses fine, but the same
	 * object with isHistory false throws JSONException.
	 */
	public PeccancyData(JSONObject data, boolean isHistory) throws JSONException {

		if (!isHistory) {
			mFrameNum = data.getString("FrameNum");
			mMemberCode = data.getString("MemberCode");
			mPeccancyCode = data.getString("PeccancyCode");
			mStatus = data.getInt("Status");
			mStatusDesc = data.getString("StatusDesc");
			mAgentPhone = data.optString("AgencyPhone");
		}

		mCarTypeName = data.getString("CarTypeName");

		// 车牌后5位
		mCarPlate = data.getString("CarNum");

		mOrderCode = data.getString("OrderCode");
		mPeccancyTime = data.getString("PeccancyTime");
		mPeccancyPoint = data.getString("PeccancyPoint");
		mPeccancyAmount = data.getDouble("PeccancyAmount");
		mPeccancyDesc = data.getString("PeccancyDesc");
		mPeccancyScore = data.optInt("PeccancyScore");
	}

}
