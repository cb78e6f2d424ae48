/*
 * Shows the charges of a running car order in a dialog built on SimpleDialogFragment, with an
 * extra layout inflated from a stub. onCreateView reads the car and city codes from the arguments
 * and finds the text views. init then fills those views from the JSON passed to setData, so it
 * needs both setData and onCreateView to have run first. A tap on the charge description link
 * opens a web page with both codes in its query, and every other click goes to the superclass.
 */
package com.pellator.traverclient.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.WebActivity;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;

import org.json.JSONObject;

public class CarOrderStatusDialogFragment extends SimpleDialogFragment
		implements View.OnClickListener {
	private String mCityCarCode;
	private String mCityCode;

	public CarOrderStatusDialogFragment() {
	}

	/**
	 * The codes go into the arguments, so a fragment that the framework recreates has them too.
	 */
	public CarOrderStatusDialogFragment(String cityCarCode, String cityCode) {
		super();
		Bundle args = new Bundle();
		args.putString("CityCarCode", cityCarCode);
		args.putString("CityCode", cityCode);
		setArguments(args);
	}

	private JSONObject mStatusJson;

	public void setData(JSONObject statusJson) {
		mStatusJson = statusJson;
	}

	private TextView mTxtDrivingTime;
	private TextView mTxtTimingCharge;
	private TextView mTxtDrivingMilage;
	private TextView mTxtMilageCharge;
	private TextView mTxtInsuranceFee;
	private TextView mTxtEstimatedCost;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// This needs arguments set by the two-argument constructor, because the no-argument
		// constructor sets none.
		mCityCarCode = getArguments().getString("CityCarCode");
		mCityCode = getArguments().getString("CityCode");
		// The stub is inflated before the lookups below, so that views from its layout can be
		// found.
		ViewStub stub = (ViewStub) v.findViewById(R.id.stub_car_order_status);
		stub.inflate();
		mTxtDrivingTime = (TextView) v.findViewById(R.id.txt_driving_time);
		mTxtTimingCharge = (TextView) v.findViewById(R.id.txt_timing_charge);
		mTxtDrivingMilage = (TextView) v.findViewById(R.id.txt_driving_milage);
		mTxtMilageCharge = (TextView) v.findViewById(R.id.txt_milage_charge);
		mTxtInsuranceFee = (TextView) v.findViewById(R.id.txt_insurance_fee);
		mTxtEstimatedCost = (TextView) v.findViewById(R.id.txt_estimated_cost);
		v.findViewById(R.id.txt_charge_desc_link).setOnClickListener(this);
		return v;
	}

	public void init() {
		double drivingMilage = mStatusJson.optDouble("Mile", 0d);
		double timingCharge = mStatusJson.optDouble("RentAmount", 0d);
		double milageCharge = mStatusJson.optDouble("MileAmount", 0d);
		double insuranceFee = mStatusJson.optDouble("InsuranceAmount", 0d);
		// Each amount that is missing from the JSON counts as 0. For example, 12.5 rent plus 3.2
		// mileage plus 5 insurance shows 20.7.
		double estimatedCost = timingCharge + milageCharge + insuranceFee;
		mTxtEstimatedCost.setText(BaseActivity
				.getFormatDoubleMoneyString(estimatedCost));
		int brown = getResources().getColor(R.color.btn_brown_normal);
		Object[][] colorArray = { { new ForegroundColorSpan(brown) },
				{ new ForegroundColorSpan(brown) },
				{ new ForegroundColorSpan(brown) } };
		String startBillingTime = mStatusJson
				.optString("StartBillingDatetime");
		String getCarTime = mStatusJson.optString("GetCarDatetime");
		String beginTime;
		// Billing time is used unless the car was picked up and a pickup time is present. In that
		// case billing time is kept if getSecInterval(billing, pickup) is positive, and pickup
		// time is used otherwise.
		if (mStatusJson.optBoolean("GetCar") && !StringUtil.isEmpty(getCarTime)) {
			if (TimeUtils.getSecInterval(startBillingTime, getCarTime,
					"yyyy-MM-dd HH:mm:ss") > 0) {
				beginTime = startBillingTime;
			} else {
				beginTime = getCarTime;
			}
		} else {
			beginTime = startBillingTime;
		}
		String currentTime = mStatusJson.optString("CurrentDatetime");
		// The duration runs to the CurrentDatetime given in the JSON, not to the device clock.
		String desc = getTimeIntervalDesc(getActivity(), beginTime, currentTime);
		mTxtDrivingTime.setText(desc);
		mTxtTimingCharge.setText(BaseActivity
				.getFormatDoubleMoneyString(timingCharge));
		colorArray = new Object[][] { { new ForegroundColorSpan(brown) } };
		// The mileage is concatenated as a raw double, so 12 km shows as "12.0".
		desc = "里程:  " + drivingMilage + "公里";
		mTxtDrivingMilage.setText(desc);
		mTxtMilageCharge.setText(BaseActivity
				.getFormatDoubleMoneyString(milageCharge));
		mTxtInsuranceFee.setText(BaseActivity
				.getFormatDoubleMoneyString(insuranceFee));
	}

	/**
	 * This splits the seconds from beginTime to endTime into days, hours and minutes. For example,
	 * 3725 s becomes 62 + 1 = 63 minutes, which is 1 hour and 3 minutes.
	 */
	private String getTimeIntervalDesc(Activity activity, String beginTime,
			String endTime) {
		String desc;
		long interval = TimeUtils.getSecInterval(beginTime, endTime,
				"yyyy-MM-dd HH:mm:ss");
		// An end time before the begin time shows a duration of zero minutes.
		if (interval < 0) {
			desc = "时长:  0分钟";
		} else {
			desc = "时长:  ";
			// One is always added to the whole minutes, so 0 s shows 1 minute and exactly 120 s
			// shows 3.
			interval = interval / 60 + 1L;
			long minute = interval % 60;
			interval = interval / 60;
			long hour = interval % 24;
			interval = interval / 24;
			long day = interval;
			if (day > 0) {
				desc += day + "天";
			}
			// Zero hours are still printed between days and minutes. For example, 86400 s gives
			// 1441 minutes, which shows as "1天0小时1分钟".
			if (hour > 0 || (day > 0 && minute > 0)) {
				desc += hour + "小时";
			}
			if (minute > 0) {
				desc += minute + "分钟";
			}
		}
		return desc;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_charge_desc_link:
			// The query carries the two codes that onCreateView read from the arguments.
			String url = ConstantPool.getUrlPriceDesc() + "?CityCarCode="
					+ mCityCarCode + "&CityCode=" + mCityCode;
			startActivity(WebActivity.getStartIntent(getActivity(),
					getString(R.string.charge_desc), url));

			break;
		default:
			super.onClick(v);
			break;
		}
	}

}
