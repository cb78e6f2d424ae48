/*
 * Parses the member account response into balance, locked-amount and fee fields, and offers a
 * static loader that fetches that response. The constructor reads the base balances first. It then
 * reads each fee group (timeout, current-order mileage, account mileage, traffic violations) only
 * when that group's summary amount is above zero; otherwise the group's detail fields keep their
 * defaults. loadVehicleAmount sends the member code, checks the reply through the activity, builds
 * an instance and hands it to the listener. hasLockAmount and getLockAmount combine the locked
 * parts and leave out the two current-order amounts when asked for rent.
 */
package com.pellator.traverclient.data;

import android.util.Log;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleAmount implements Serializable {
	// 会员帐户余额数
	public double mMemberAmount;
	// 会员帐户冻结数
	public double mMemberLockAmount;
	// 会员帐户可用数
	public double mMemberAvailableAmount;
	// 可用于押金的余额（扣除已经冻结的超时或免费公里数的金额,违章处理）
	public double mMemberAvailableAmountForDeposit;
	// 可用于租车的余额（扣除已经冻结的超时或免费公里数的金额，车辆押金，违章处理）
	public double mMemberAvailableAmountForRent;
	// 车辆押金单价
	public double mCarDeposit;
	// 会员超时费用冻结数
	public double mMemberOrderTimeoutAmount;
	// 会员免费超时小时数
	public int mParaOrderTimeoutNumber;
	// 每小时超时费
	public double mParaOrderTimeoutSinglePrice;
	// 累计超时时长
	public int mOrderTimeoutNumer = 0;
	// 累计超时费用
	public int mOrderTimeTotal = 0;

	// 当前订单超出免费的公里数
	public double mOrderMileOver;
	// 免费公里数当前费用冻结数(含操作费)
	public double mMemberOrderMileOverAmount;
	// 当前免费公里数
	public int mParaOrderMileOverNumber;
	// 当前订单超过免费公里每公时费用
	public double mParaOrderMileOverSinglePrice;
	// 当前订单时间已超过免费公里数
	public int mOrderMileOverTime = 0;

	// 会员超过公里数使用费用
	public double mMemberMileOverAmount;
	public double mMileOver;
	// 会员免费公里数超过时间
	public int mMileOverTime = 0;
	// 免费公里数
	public int mParaMileOverNumber;
	// 免费公里数超每公里费用
	public double mParaMileOverSinglePrice;
	/**
	 * Stays null unless mMemberMileOverAmount is positive; when it is positive, the list exists
	 * even if it is empty.
	 */
	public List<CarOrderData> mHistoryOrderDatas;
	/**
	 * Stays null unless a current-order fee is positive and UsingOrder is present.
	 */
	public CarOrderData mCurrentOrderDatas;

	// 会员交通违章总费用
	public double mMemberPeccancySumAmount;

	// 会员交通违章罚金费用
	public double mMemberPeccancyAmount;
	// 会员交通违章扣分单笔收费
	public double mParaPeccancyPointSinglePrice;
	// 会员交通违章累计扣分数 >0 表示有违章记录
	public int mPeccancyPoint;
	// 会员交通违章扣分累计费用
	public double mMemberPeccancyPointAmount;
	/**
	 * Stays null unless mMemberPeccancySumAmount is positive.
	 */
	public List<PeccancyData> mPeccancyDatas;

	/**
	 * Detail fields are filled only inside their groups. For example, a MemberOrderTimeoutAmount
	 * of 0 leaves mOrderTimeoutNumer at 0 even when the JSON carries an OrderTimeoutNumber.
	 */
	public VehicleAmount(JSONObject obj) throws JSONException {
		mMemberAmount = Utility.convertDouble(obj.opt("MemberAmount"));
		mMemberLockAmount = Utility
				.convertDouble(obj.opt("MemberLockAmount"));
		mMemberAvailableAmount = Utility.convertDouble(obj
				.opt("MemberAvailableAmount"));
		mMemberAvailableAmountForDeposit = Utility.convertDouble(obj
				.opt("MemberAvailableAmountForDeposit"));
		mMemberAvailableAmountForRent = Utility.convertDouble(obj
				.opt("MemberAvailableAmountForRent"));

		mCarDeposit = Utility.convertDouble(obj.opt("CarDeposit"));
		mMemberOrderTimeoutAmount = Utility.convertDouble(obj
				.opt("MemberOrderTimeoutAmount"));

		if (mMemberOrderTimeoutAmount > 0) {
			mOrderTimeoutNumer = Utility.convertInt(obj.opt("OrderTimeoutNumber"));
			mOrderTimeTotal = Utility.convertInt(obj.opt("OrderTimeTotal"));
			mParaOrderTimeoutNumber = Utility.convertInt(obj
					.opt("ParaOrderTimeoutNumber"));
			mParaOrderTimeoutSinglePrice = Utility.convertDouble(obj
					.opt("ParaOrderTimeoutSinglePrice"));
		}

		mOrderMileOver = Utility.convertDouble(obj.opt("OrderMileOver"));
		mMemberOrderMileOverAmount = Utility.convertDouble(obj
				.opt("MemberOrderMileOverAmount"));
		if (mMemberOrderMileOverAmount > 0) {
			mOrderMileOverTime = Utility.convertInt(obj.opt("OrderMileOverTime"));
			mParaOrderMileOverNumber = Utility.convertInt(obj
					.opt("ParaOrderMileOverNumber"));
			mParaOrderMileOverSinglePrice = Utility.convertDouble(obj
					.opt("ParaOrderMileOverSinglePrice"));
		}

		// The using order is parsed when either current-order amount is positive, so a
		// mileage-only case still gets mCurrentOrderDatas.
		if (mMemberOrderTimeoutAmount > 0 || mMemberOrderMileOverAmount > 0) {
			JSONObject objCurrentOrder = obj.optJSONObject("UsingOrder");
			if (objCurrentOrder != null)
				mCurrentOrderDatas = new CarOrderData(objCurrentOrder, true);
		}

		mMemberMileOverAmount = Utility
				.convertDouble(obj.opt("MemberMileOverAmount"));
		// History orders are loaded only in this branch, so the replacement below also runs only
		// when the account mileage amount is positive.
		if (mMemberMileOverAmount > 0) {
			mMileOver = Utility.convertDouble(obj.opt("MileOver"));
			mMileOverTime = Utility.convertInt(obj.opt("MileOverTime"));
			mParaMileOverNumber = Utility
					.convertInt(obj.opt("ParaMileOverNumber"));
			mParaMileOverSinglePrice = Utility.convertDouble(obj
					.opt("ParaMileOverSinglePrice"));

			int orderCount = Utility.convertInt(obj.opt("OrderCount"));
			mHistoryOrderDatas = new ArrayList<CarOrderData>();
			JSONObject orderobj = obj.optJSONObject("Order");
			if (orderobj != null) {
				// Orders arrive as keys Order_1 to Order_N under Order, with N taken from
				// OrderCount. With OrderCount 3 the list holds Order_1, Order_2 and Order_3 in
				// that order. A count of 0 or less gives an empty list.
				for (int i = 1; i <= orderCount; ++i) {
					JSONObject order = orderobj.optJSONObject("Order_" + i);
					CarOrderData data = new CarOrderData(order, true);
					mHistoryOrderDatas.add(data);
				}
			}
			// 若最后一笔历史订单就是正在使用的订单，用当前超出公里数替换其里程
			if (mMemberOrderMileOverAmount > 0 && mOrderMileOver > 0
					&& !mHistoryOrderDatas.isEmpty()) {
				// The last entry, Order_N, is the only one compared with the using order.
				CarOrderData data = mHistoryOrderDatas.get(mHistoryOrderDatas
						.size() - 1);
				JSONObject objCurrentOrder = obj.optJSONObject("UsingOrder");
				if (objCurrentOrder != null) {
					String currentOrderCode = objCurrentOrder
							.optString("OrderCode");
					// Matching is by OrderCode. On a match, mMile becomes the current overrun (for
					// example, an OrderMileOver of 12.5 gives 12.5) and the end time is blanked.
					if (data.mOrderCode.equals(currentOrderCode)) {
						data.mMile = mOrderMileOver;
						data.mOrderEndTime = "";
					}
				}
			}
		}

		mMemberPeccancySumAmount = Utility.convertDouble(obj
				.opt("MemberPeccancySumAmount"));
		if (mMemberPeccancySumAmount > 0) {
			mMemberPeccancyAmount = Utility.convertDouble(obj
					.opt("MemberPeccancyAmount"));
			mParaPeccancyPointSinglePrice = Utility.convertDouble(obj
					.opt("ParaPeccancyPointSinglePrice"));
			mPeccancyPoint = Utility.convertInt(obj.opt("PeccancyPoint"));
			// The point fee is read only when points are positive, so with 0 points
			// mMemberPeccancyPointAmount stays 0.
			if (mPeccancyPoint > 0) {
				mMemberPeccancyPointAmount = Utility.convertDouble(obj
						.opt("MemberPeccancyPointAmount"));
			}

			int peccancyCount = Utility.convertInt(obj.opt("PeccancyCount"));
			mPeccancyDatas = new ArrayList<PeccancyData>();
			JSONObject peccancyobj = obj.optJSONObject("Peccancy");
			if (peccancyobj != null) {
				// Uses the same numbered-key pattern, Peccancy_1 to Peccancy_N under Peccancy,
				// with N taken from PeccancyCount.
				for (int i = 1; i <= peccancyCount; ++i) {
					JSONObject peccancy = peccancyobj.optJSONObject("Peccancy_"
							+ i);
					PeccancyData data = new PeccancyData(peccancy, true);
					mPeccancyDatas.add(data);
					debug("i = " + i);
				}
			}
		}

	}

	public interface OnLoadListener {
		void onLoad(VehicleAmount amount);
	}

	/**
	 * listener is called without a null check, so it must be non-null; onFailed may be null.
	 */
	public static void loadVehicleAmount(final BaseActivity activity,
			final OnLoadListener listener, final Runnable onFailed) {
		JSONObject obj = new JSONObject();
		try {
			// If the put fails, the error is logged and the request still goes out with the object
			// built so far.
			obj.put("MemberCode", InitData.getMemberCode(activity));
		} catch (JSONException e1) {
			Log.e("loadVehicleAmount", e1.getMessage());
		}
		LoadServerDataAPI.loadDataFromServer(activity,
				"USR_MemberAvailableAmount", obj.toString(),
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						Log.e("loadVehicleAmount", "errorMessage>>"
								+ errorMessage + "<<<" + "resultMessage>>>"
								+ resultMessage);
						// On a failed check, onFailed runs and the callback returns without
						// parsing.
						if (!activity.isResponseOk(errorMessage, resultMessage,
								false)) {
							if (onFailed != null)
								onFailed.run();
							return;
						}
						// A JSONException while parsing shows a toast and runs onFailed, so both
						// failure paths end in onFailed.
						try {
							JSONObject obj = new JSONObject(resultMessage);
							VehicleAmount amount = new VehicleAmount(obj);
							listener.onLoad(amount);
						} catch (JSONException e) {
							Log.e("loadVehicleAmount", e.getMessage());
							activity.showToast("数据异常，请稍后再试");
							if (onFailed != null)
								onFailed.run();
						}
					}
				}, ConstantPool.getUrlVechile());

	}

	private void debug(String info) {
		Log.i("VehicleAmount", info);
	}

	/**
	 * True when any always-counted lock is positive. The current-order timeout and mileage amounts
	 * count only when isForRent is false.
	 */
	public boolean hasLockAmount(boolean isForRent) {
		return mMemberMileOverAmount > 0
				|| mMemberPeccancySumAmount > 0
				|| mCarDeposit > 0
				|| (!isForRent && (mMemberOrderTimeoutAmount > 0 || mMemberOrderMileOverAmount > 0));
	}

	/**
	 * Example: with account mileage 10, violations 5, deposit 100, timeout 20 and order mileage 8,
	 * this returns 115 for rent and 143 otherwise.
	 */
	public double getLockAmount(boolean isForRent) {
		double money = mMemberMileOverAmount + mMemberPeccancySumAmount
				+ mCarDeposit;
		return money
				+ (isForRent ? 0 : (mMemberOrderTimeoutAmount + mMemberOrderMileOverAmount));
	}

	/**
	 * Returns the total balance, not mMemberAvailableAmount.
	 */
	public double getAccountAmount()
	{
		return mMemberAmount;
	}
}
