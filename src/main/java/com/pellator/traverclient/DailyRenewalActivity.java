/*
 * Renewal screen for an existing daily rental order. parseExtras copies the original order's
 * copies and insurance choices, and initialize then starts the new period at the original end time
 * with a default end two hours later. It queues a CMD_DailyRentProductInfo request for that
 * period. onCustomizeDataLoaded validates the reply, shows the day count and checks stock,
 * onAllDataLoaded trims discount and coupon use, and getOrderParam builds a renewal order from the
 * original order's details. Picking a new end time re-queues the request and reloads.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.data.DailyProductInfo;
import com.pellator.traverclient.data.DiscoutCouponRule;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.MyOrderBaseData;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.order.OrderParam;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.widget.MessageDialog;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRenewalActivity extends DailyOrderBaseActivity {

	/**
	 * Days added to mBeginTime in onClick to get the bound passed to DailySelectorActivity.
	 */
	private final int MAX_INTERVAL = 90; // 90天
	private MyOrderBaseData mData;
	
	private TextView mTxtBeginTime;
	private TextView mTxtEndTime;
	private TextView mTxtDayCount;
	/**
	 * Makes initTimingDesc set the description only on the first successful load, not on reloads
	 * after the end time changes.
	 */
	private boolean mIsTimingDescInit = false;
	
	public DailyRenewalActivity()
	{
		super();
	}
	
	/**
	 * "Data" must carry the MyOrderBaseData that parseExtras reads back under the same key.
	 */
	public static Intent getStartIntent(Activity activity, OrderData data, MyOrderBaseData mobd)
	{
		Intent intent = new Intent(activity, DailyRenewalActivity.class);
		intent.putExtra("orderData", data);
		intent.putExtra("Data", mobd);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate so the value is already set while the base class creates
		// the screen.
		mContentLayoutId = R.layout.activity_daily_renewal;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void parseExtras(Bundle extras)
	{
		super.parseExtras(extras);
		
		// A missing or wrong-typed extra finishes the screen and leaves mData null, which makes
		// initialize skip onDataReady.
		Serializable obj = extras.getSerializable("Data");
		if (obj != null && obj instanceof MyOrderBaseData)
		{
			mData = (MyOrderBaseData) obj;
			mQuantity = mData.mCopys;
			mIsBaseInsuranceSelected = mData.mIsBaseInsuranceSelected;
			mIsThirdInsuranceSelected = mData.mIsThirdInsuranceSelected;
		}
		else
		{
			showToast("数据异常[obd]");
			finish();
		}
	}
	
	@Override
	public void initialize()
	{
		super.initialize();
		setTitle(getString(R.string.renewal));
		
		// Renewal charges no service fee (getBaseServiceAmount returns 0), so that row is hidden.
		findViewById(R.id.layout_service_amount).setVisibility(View.GONE);
		mTxtBeginTime = (TextView) findViewById(R.id.txt_begin_time);
		mTxtEndTime = (TextView) findViewById(R.id.txt_end_time);
		mTxtDayCount = (TextView) findViewById(R.id.txt_time_count);
		
		View layout = findViewById(R.id.layout_base_total);
		layout.setClickable(false);
		((TextView) layout.findViewById(R.id.txt_key)).setText(getString(R.string.rent_charge));
		mTxtBaseTotal = (TextView) layout.findViewById(R.id.txt_value);
		layout.findViewById(R.id.img_arrow).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.txt_begin_time_key)).setText(getString(R.string.original_return_car_time));
		((TextView) findViewById(R.id.txt_end_time_key)).setText(getString(R.string.new_return_car_time));
		
		findViewById(R.id.layout_daily_time).setOnClickListener(this);
		
		if (mData != null)
		{
			onDataReady();
		}
	}
	
	private void onDataReady()
	{
		((TextView) findViewById(R.id.txt_order_title)).setText(mData.getProductName());
		
		// The original end time becomes the renewal's begin time, converted to the compact pattern
		// that every later TimeUtils call expects.
		mBeginTime = TimeUtils.getNewFormatDate(mData.mEndTime, "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss");
		mTxtBeginTime.setText(TimeUtils.getNewFormatDate(mBeginTime, "yyyyMMddHHmmss", "M月d日 HH:mm"));
		
		// mEndTime starts null, so updateEndTime always stores this default.
		String endTime = TimeUtils.add(mBeginTime, "yyyyMMddHHmmss", Calendar.HOUR_OF_DAY, 2);
		updateEndTime(endTime);
		
		// getDailyProductInfoParam reads mEndTime, so updateEndTime has to run before this request
		// is built.
		mLoadDataUtil.needCustomizeData(
				"CMD_DailyRentProductInfo",
				getDailyProductInfoParam());
	}
	
	private String getDailyProductInfoParam()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("productcode", mData.getProductCode());
			json.put("membercode", InitData.getMemberCode(this));
			
			String strLng = "";
			String strLat = "";
			BDLocation location = JJHUtil.getLocation();
			if (location != null)
			{
				double lng = location.getLongitude();
				double lat = location.getLatitude();
				
				// Both coordinates are kept if either exceeds 0.001. A location of (0, 0) or none
				// at all sends empty strings for lng and lat.
				if (lng > 0.001 || lat > 0.001) // 舍弃错误的0值
				{
					strLng = lng + "";
					strLat = lat + "";
				}
			}
			json.put("lng", strLng);
			json.put("lat", strLat);
			
			json.put("beginTime", mBeginTime);
			json.put("endTime", mEndTime);
			json.put("merchantcode", mData.getMerchantCode());
			json.put("isWholesalePrice", (mData.mIsWholesalePrice ? "1" : "0"));
		}
		catch (Exception e)
		{
			// Any failure is only logged, and the possibly partial JSON is still returned.
			debug(e.getMessage());
		}
		return json.toString();
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.layout_daily_time:
			// The bound is 90 days after the begin time, and the current end is passed as the
			// preselected value.
			String minEndTime = TimeUtils.add(mBeginTime, "yyyyMMddHHmmss", Calendar.DAY_OF_YEAR, MAX_INTERVAL);
			Intent intent = DailySelectorActivity.getStartIntent(this, null, null, mBeginTime, mBeginTime, minEndTime, mEndTime, false, true);
			startActivityForResult(intent, 1008);
			break;

		default:
			super.onClick(view);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
		case 1008:
			if (resultCode == RESULT_OK)
			{
				String tmpEnd = intent.getStringExtra("EndTime");
				// Only a changed end time shows the loading view, re-queues the request with the
				// new period and starts loadData.
				if (mEndTime == null || !mEndTime.equals(tmpEnd))
				{
					showLoadingFaceView();
					updateEndTime(tmpEnd);
					
					mLoadDataUtil.needCustomizeData(
							"CMD_DailyRentProductInfo",
							getDailyProductInfoParam());
					mLoadDataUtil.loadData();
				}
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	private void updateEndTime(String newTime)
	{
		// The null check covers the first call from onDataReady. An equal time skips the text
		// update.
		if (mEndTime == null || !mEndTime.equals(newTime))
		{
			mEndTime = newTime;
			mTxtEndTime.setText(TimeUtils.getNewFormatDate(mEndTime, "yyyyMMddHHmmss", "M月d日 HH:mm"));
		}
	}
	
	@Override
	protected OrderParam getOrderParam()
	{
		OrderParam param = super.getOrderParam();
		if (param != null)
		{
			// The base total is the original total plus the sum of the daily amounts. The order
			// code and wholesale flag from mData mark this order as a renewal.
			double baseTotal = getOriginalTotal() + getDailyAmountSum();
			param.setBase(mOrderData.mMerchantCode, mDailyProductInfo.mProductCode,
					mDailyProductInfo.mTotalAmount, mData.mCopys, baseTotal, getNeedPay(), mData.mRemark);
			
			param.setRenewal(mData.getOrderCode(), mData.mIsWholesalePrice);
			
			// Addresses, contact and driver are copied unchanged from the original order.
			param.setDailyAddress(mData.mGetProductAddress, mData.mBackProductAddress);
			param.setContactInfo(mData.mContact, mData.mContactPhone);
			param.setDailyDriver(mData.mDriverName, mData.mDriverPhone);
		}
		return param;
	}
	
	@Override
	protected double getBaseServiceAmount()
	{
		// 续租不收服务费
		return 0;
	}
	
	@Override
	protected double getBaseNightAmount(boolean isGetCar, boolean finishWhenError)
	{
		// The pick-up night surcharge is always 0 here. Only the return surcharge uses the base
		// calculation.
		if (isGetCar) // 不计入取车夜加价
			return 0;
		else
			return super.getBaseNightAmount(isGetCar, finishWhenError);
	}
	
	private void initTimingDesc()
	{
		if (!mIsTimingDescInit)
		{
			mIsTimingDescInit = true;
			TextView txtDayDesc = (TextView) findViewById(R.id.txt_timing_desc);
			// A positive hour limit is formatted into daily_day_desc. Zero or less hides the
			// description.
			if (mDailyProductInfo.mHoursLimitByDay > 0)
			{
				String str = getString(R.string.daily_day_desc);
				str = MessageFormat.format(str, mDailyProductInfo.mHoursLimitByDay);
				txtDayDesc.setText(str);
			}
			else
				txtDayDesc.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCustomizeDataLoaded(JSONObject json)
	{
		// Replaced on every load. If parsing fails, the request is re-queued so a retry sends it
		// again, and the load-failed view is shown.
		mDailyProductInfo = new DailyProductInfo();
		try
		{
			mDailyProductInfo.parse(json);
		}
		catch (JSONException e)
		{
			mLoadDataUtil.needCustomizeData(
					"CMD_DailyRentProductInfo",
					getDailyProductInfoParam());
			showLoadFailedView();
			showToast(getString(R.string.data_error) + "[op]");
			debug(e.getMessage());
			return;
		}
		
		// invalid data
		if (mDailyProductInfo.mBaseInsurance < 0
				|| mDailyProductInfo.mThirdInsurance < 0
				|| mDailyProductInfo.mNightGetCarAmount < 0
				|| mDailyProductInfo.mNightReturnCarAmount < 0
				|| mDailyProductInfo.mServiceAmount < 0
				|| mDailyProductInfo.mTotalAfterDiscountAmount <= 0)
		{
			// Any negative insurance, night or service amount, or a discounted total of zero or
			// less, closes the screen.
			showToast("数据异常[pi]");
			finish();
			return;
		}
		
		initTimingDesc();
		
		calculationDays();
		// For example, mDayCount 3 with mHasHalfDay set shows "3.5天".
		mTxtDayCount.setText(mDayCount + (mHasHalfDay ? ".5" : "") + "天");
		
		// Stored here so that onAllDataLoaded can check it.
		mDailyRentDiscountRule = mDailyProductInfo.mDailyRentDiscountRule;
		
		// 检查库存
		if (mDailyProductInfo.mMaxInventoryNumber < mData.mCopys)
		{
			// Stock below the ordered copies disables submit. A later reload with enough stock
			// enables it again in the else branch.
			mBtnSubmitOrder.setEnabled(false);
			MessageDialog md = MessageDialog.buildApple(this, "库存不足", "抱歉，该时间段的产品已被预订", getString(R.string.button_ok));
			md.show();
		}
		else
		{
			mBtnSubmitOrder.setEnabled(true);
		}
	}

	@Override
	public void onAllDataLoaded()
	{
		// The renewal's day count decides these before the base class processes them. A rule that
		// refuses the count clears the discount rule or caps coupon use at 0.
		if (isDailyRentDiscountAvailable())
		{
			if (!mDailyRentDiscountRule.canUseDiscount(mDayCount))
				mDiscountRule = null;
			if (!mDailyRentDiscountRule.canUseCoupon(mDayCount))
				mMaxUsingCouponAmount = 0;
		}
		
		super.onAllDataLoaded();
	}

	/**
	 * Empty, so the discount and coupon rule passed in is ignored.
	 */
	@Override
	public void getDiscountRuleAndCouponInfo(DiscoutCouponRule discoutCouponRule) {
		// 不使用优惠和折扣
	}
}
