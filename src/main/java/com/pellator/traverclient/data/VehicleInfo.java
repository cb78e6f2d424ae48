/*
 * Parses the member's vehicle-service info from response text. In full mode it reads counts, the
 * violation total and balances. In both modes it reads the last order and the two identity audit
 * states. loadVehicleInfo only sends the request and leaves all parsing to the callback it is
 * given. isAuditOk checks both audit states against the AUDIT constants.
 */
package com.pellator.traverclient.data;

import android.app.Activity;
import android.util.Log;

import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleInfo {
	/**
	 * 未提交
	 */
	public static final int AUDIT_UNCOMMITTED = -1;
	/**
	 * 审核不通过
	 */
	public static final int AUDIT_FAILED = 0;
	/**
	 * 审核通过
	 */
	public static final int AUDIT_SUCCESS = 1;
	/**
	 * 审核中
	 */
	public static final int AUDITING = 2;

	/**
	 * Set true only as the constructor's last step; any JSONException thrown earlier ends
	 * construction before this point.
	 */
	public boolean mIsDataOk = false;

	// 车务User——Vehicle表信息
	public int mVReal;
	public int mVDrive;

	// 车务其它信息
	public int mVehicleCouponCount;
	public int mHistoryOrderCount;
	public int mPeccancyCount;
	public double mPeccancyAmount;
	public double mMemberAmount = 0;
	public double mMemberLockAmount = 0;
	public double mMemberAvailableAmount;

	// 最后一笔订单
	public CarOrderData mOrder;

	/**
	 * 构造VehicleInfo
	 * 
	 * @param text
	 *            json数据
	 * @param isSimpleMode
	 *            是否启用简洁模式，在简洁模式下，只获取订单、mVReal和mVDrive数据
	 * @throws JSONException
	 */
	public VehicleInfo(String text, boolean isSimpleMode) throws JSONException {
		JSONObject obj = new JSONObject(text);
		// In simple mode these fields keep their defaults, 0 for every count and amount.
		if (!isSimpleMode) {
			mVehicleCouponCount = obj.optInt("VehicleCouponCount");
			mHistoryOrderCount = obj.optInt("HistoryOrderCount");
			mPeccancyCount = obj.optInt("PeccancyCount");
			mPeccancyAmount = obj.optDouble("PeccancyAmount", 0);

			mMemberAmount = obj.optDouble("MemberAmount", 0);
			mMemberLockAmount = obj.optDouble("MemberLockAmount", 0);
			mMemberAvailableAmount = Utility.convertDouble(obj
					.opt("MemberAvailableAmount"));

		}
		
		JSONObject objOrder = obj.optJSONObject("Order");
		if (objOrder != null) {
			mOrder = new CarOrderData(objOrder, false);
		}

		JSONObject objVehicle = obj.optJSONObject("Vehicle");
		if (objVehicle != null) {
			JSONObject objIdenity = objVehicle.optJSONObject("Idenity");
			if (objIdenity != null) {
				// Unlike the opt reads above, getInt throws JSONException if either key is missing
				// or not a number. If Vehicle or Idenity is absent, both states stay 0, which
				// equals AUDIT_FAILED.
				mVReal = objIdenity.getInt("VReal");
				mVDrive = objIdenity.getInt("VDrive");
			}
		}

		mIsDataOk = true;
	}

	/**
	 * 加载车务用户的状态数据，结果交给callback
	 */
	public static void loadVehicleInfo(final Activity a,
			final DataLoadedCallback callback) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("MemberCode", InitData.getMemberCode(a));
		} catch (JSONException e) {
			Log.e("getVehicleInfo", e.getMessage());
		}
		LoadServerDataAPI.loadDataFromServer(a, "USR_VehicleMineInfo",
				obj.toString(), callback, ConstantPool.getUrlVechile());
	}

	/**
	 * Both states must equal AUDIT_SUCCESS (1); for example, mVReal 1 with mVDrive 2 (AUDITING)
	 * gives false.
	 */
	public boolean isAuditOk() {
		// 认证了
		return mVReal == AUDIT_SUCCESS && mVDrive == AUDIT_SUCCESS;
	}
}
