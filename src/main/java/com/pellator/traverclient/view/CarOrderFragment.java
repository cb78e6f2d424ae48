/*
 * Shows one car's details and drives the ordering of it. The car's data comes in as a key/value
 * map through setData, which fills the views at once. Clicks toggle insurance, open the insurance
 * and deposit dialogs, open web pages, or start an order. An order first shows the deposit
 * explanation once, as recorded in a preference. It then loads the user's vehicle info, checks
 * identity audit, unpaid rent and the one-car rule, and finally calls OrderAction.trySimplePay
 * with data built from the map.
 */
package com.pellator.traverclient.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.CertificationActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.WebActivity;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.base.BaseFragment;
import com.pellator.traverclient.data.CarOrderGenarateData;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.VehicleInfo;
import com.pellator.traverclient.order.OrderAction;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.widget.MessageDialog;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;

public class CarOrderFragment extends BaseFragment implements View.OnClickListener {

	private TextView mTxtTimingFee;
	private TextView mTxtMileageFee;
	private TextView mTxtCarDeposit;
	private TextView mTxtCarName;
	private TextView mTxtCarPlate;
	private TextView mTxtCarInfo;
	private ImageView mImgCar;
	private Map<String, Object> mData;
	private String mCityCode;

	/**
	 * Insurance starts selected. The flag is flipped by img_check_insurance and copied into the
	 * order as mBuyInsurance.
	 */
	private boolean mCheckInsurance = true;

	/**
	 * When this is never called, the order button falls back to the current location's city code.
	 */
	public void setCity(String cityCode) {
		mCityCode = cityCode;
	}

	public void setData(Map<String, Object> data) {
		mData = data;
		// init writes to the views found in obtainThisView, so setData must be called only after
		// the view exists.
		init();
	}

	@Override
	protected void obtainThisView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mThisView = inflater.inflate(R.layout.fragment_car_order, container, false);

		mImgCar = (ImageView) mThisView.findViewById(R.id.img_car_image);

		mTxtCarName = (TextView) mThisView.findViewById(R.id.txt_car_name);
		mTxtCarPlate = (TextView) mThisView.findViewById(R.id.txt_car_plate);
		mTxtCarInfo = (TextView) mThisView.findViewById(R.id.txt_car_info);

		mTxtTimingFee = (TextView) mThisView.findViewById(R.id.txt_timing_fee);
		mTxtMileageFee = (TextView) mThisView
				.findViewById(R.id.txt_mileage_fee);
		mTxtCarDeposit = (TextView) mThisView.findViewById(R.id.txt_car_deposit);

		mThisView.findViewById(R.id.img_check_insurance)
				.setOnClickListener(this);
		mThisView.findViewById(R.id.img_question_mark_insurance)
				.setOnClickListener(this);
		mThisView.findViewById(R.id.btn_order).setOnClickListener(this);
		mThisView.findViewById(R.id.btn_rent_car_desc).setOnClickListener(this);
		mThisView.findViewById(R.id.txt_agreement).setOnClickListener(this);

	}

	private void init() {

		String value = (String) mData.get("Photo");
		// The image is loaded only for a non-empty photo value; otherwise the layout's image
		// stays.
		if (!StringUtil.isEmpty(value)) {
			FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(getActivity());
			finalBitmap.display(mImgCar, value);
		}

		mTxtCarName.setText((String) mData.get("CarTypeName"));
		mTxtCarPlate.setText((String) mData.get("CarNum"));
		mTxtCarInfo.setText((String) mData.get("Info"));
		value = getText(R.string.timing_fee).toString();
		// MessageFormat formats the Double prices with the default locale's number pattern, so
		// 1234.5 becomes "1,234.5".
		value = MessageFormat.format(value,
				(Double) mData.get("PricePerHour"),
				(Double) mData.get("PricePerDay"));
		int color = getResources().getColor(R.color.btn_brown_normal);
		ForegroundColorSpan[][] colors = {
				{ new ForegroundColorSpan(color) },
				{ new ForegroundColorSpan(color) }
		};
		// Segments 1 and 3 of the ";"-split text are colored. The colors array needs one row for
		// each index.
		mTxtTimingFee.setText(StringUtil.getSpannableString(
				value.split(";"), new int[] { 1, 3}, colors));
		ForegroundColorSpan[][] colors1 = { { new ForegroundColorSpan(color) }
		};
		value = getText(R.string.mileage_fee).toString();
		value = MessageFormat.format(value,
				BaseActivity.getSimpleDoubleString(mData.get("MilePay"), 0.01));
		// The mileage text highlights segment 0, unlike the timing fee and deposit texts.
		mTxtMileageFee.setText(StringUtil.getSpannableString(
				value.split(";"), new int[] {0},
				colors1));
		value = getText(R.string.car_deposit).toString();
		value = MessageFormat
				.format(value,
						BaseActivity.getSimpleDoubleString(
								mData.get("PeccancyDeposit"), 0.01));
		mTxtCarDeposit.setText(StringUtil.getSpannableString(
				value.split(";"), new int[] { 1 },
				colors1));
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.img_check_insurance:
			mCheckInsurance = !mCheckInsurance;
			((ImageView) view).setImageResource(mCheckInsurance ? R.drawable.check_on : R.drawable.check_off);
			break;

		case R.id.img_question_mark_insurance:
			// Both insurance amounts must be present as Double values in the map.
			CarInsuranceDescDialogFragment insuranceDialog = new CarInsuranceDescDialogFragment((Double) mData.get("BaseInsuranceOnce"), (Double) mData.get("BaseInsuranceDay"));
			insuranceDialog.show(getActivity().getSupportFragmentManager(), null);
			break;

		case R.id.btn_order:
		{
			if (mCityCode == null) {
				mCityCode = InitData.getLocationInfo().getCurrentCityCode();
			}
			
			// The flag defaults to false, so the first order shows the deposit dialog. Only its OK
			// listener stores true; leaving the dialog any other way keeps the dialog coming back
			// on later orders.
			boolean explained = (Boolean) SharedPreferencesUtil
					.getPerferences(getActivity(), "KEY_DEPOSIT_EXPLAINED", false);
			if (explained) {
				startCarOrderGenarateActivity();
				// This break leaves the switch, so the dialog is skipped.
				break;
			}
				
			CarOrderDescDialogFragment dialog = new CarOrderDescDialogFragment((Double) mData.get("PeccancyDeposit"));
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferencesUtil.setPerferences(getActivity(), "KEY_DEPOSIT_EXPLAINED", true);
					startCarOrderGenarateActivity(); 
				}
			});
			dialog.show(getActivity().getSupportFragmentManager(), null);
		}
			break;

		case R.id.btn_rent_car_desc:
			startActivity(WebActivity.getStartIntent(getActivity(), getString(R.string.rent_car_desc), ConstantPool.getUrlUseCarGuide()));
			break;
		case R.id.txt_agreement:
			startActivity(WebActivity.getStartIntent(getActivity(), getString(R.string.rent_car_agreement), ConstantPool.getUrlVehicleAgreement()));
			break;
			
		default:
			break;
		}
	}

	private void startCarOrderGenarateActivity() {
		final BaseActivity activity = (BaseActivity) getActivity();
		// Every exit of the callback below hides this loading view, except the trySimplePay path,
		// which does not hide it here.
		activity.showLoadingFaceView();
		VehicleInfo.loadVehicleInfo(activity, new DataLoadedCallback() {
			
			@Override
			public void dataLoadedCallback(String error, String data) {
				if (!activity.isResponseOk(error, data, false)) {
					activity.hideLoadingFaceView();
					return;
				}
				
				try {
					// A malformed response throws JSONException and ends in the catch, which shows
					// a toast and hides the loading view.
					final VehicleInfo vehicleInfo = new VehicleInfo(data, true);
					if (!vehicleInfo.isAuditOk()) {
						showDialogAndHideLoading(activity, "需要认证", "您还未通过身份认证，不能租用车辆。\n是否现在去认证？", new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Intent intent = new Intent(activity,
										CertificationActivity.class);
								startActivity(intent);
							}
						});
						
						return;
					}
					
					// Checked only after the identity audit passes. A pending order that still
					// needs rent paid blocks a new order and offers payment instead.
					if (vehicleInfo.mOrder != null && vehicleInfo.mOrder.shouldPayRent()) {
						showDialogAndHideLoading(activity, "支付租金", "您还有未支付租金的订单，是否现在去支付？", new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								OrderAction.payCarFinalOrder(activity, vehicleInfo.mOrder, false);
							}
						});
						return;
					}
					
					Object carControllable = SharedPreferencesUtil.getPerferences(activity, "KEY_CAR_CONTROLLABLE", false);
					// A stored true refuses the order with the one-car-per-user message. The
					// default is false.
					if ((Boolean) carControllable) {
						activity.showToast("一个用户同时只能租用一台车辆");
						activity.hideLoadingFaceView();
					} else {
						OrderAction.trySimplePay(activity, getCarOrderGenarateData());
					}
				
				} catch (JSONException e) {
					activity.debug(e.getMessage());
					activity.showToast("数据异常，请稍后再试");
					activity.hideLoadingFaceView();
				}
			}
		});
	}
	
	private CarOrderGenarateData getCarOrderGenarateData() {
		CarOrderGenarateData orderInfo = new CarOrderGenarateData();
		orderInfo.mCityCode = mCityCode;
		orderInfo.mMemberCode = InitData.getMemberCode(getActivity());

		// car part
		orderInfo.mCarCode = (String) mData.get("CarCode");
		orderInfo.mCityCarTypeCode = (String) mData.get("CityCarCode");
		// The deposit is used as the rent amount, and the amount to pay equals it: a deposit of
		// 500.0 gives 500.0 for both.
		orderInfo.mRentAmount = (Double) mData.get("PeccancyDeposit");
		orderInfo.mNeedPay = orderInfo.mRentAmount;
		orderInfo.mGetCarBranchCode = (String) mData.get("BranchCode");
		orderInfo.mOrderTime = TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
		orderInfo.mBuyInsurance = mCheckInsurance;
		orderInfo.mCarName = (String) mData.get("CarTypeName");
		
		return orderInfo;
	}

	/**
	 * The listener runs only on the OK ("yes") button. The loading view is hidden after the dialog
	 * is shown.
	 */
	private void showDialogAndHideLoading(BaseActivity activity, String title, String msg, View.OnClickListener l) {
		MessageDialog dialog = MessageDialog.buildApple(activity,
				title, msg, activity.getString(R.string.yes),
				activity.getString(R.string.no));
		dialog.setOKClickButton(l);
		dialog.show();
		activity.hideLoadingFaceView();		
	}
}
