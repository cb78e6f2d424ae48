/*
 * Shows the rent charge for an existing car order and lets the member pay what is still due. The
 * launching Intent carries the city, order and car details. initialize reads them and wires the
 * amount rows, and loadData asks the server route ORD_VehicleOrderAmountDetail for the breakdown.
 * The response sets mRentAmount, mPayAmount and the coupon ceiling, renders the rows and calls
 * calculationAndRefresh from the base class. The overrides setNeedPay and
 * setDiscountAndCouponTotal then show the totals after coupons. The confirm button packs these
 * fields into a CarOrderGenarateData for OrderAction.trySimplePay, and an OK result for request
 * 1023 closes this screen with OK.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CarOrderGenarateData;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.order.OrderAction;
import com.pellator.traverclient.order.OrderBaseActivity;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.Utility;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CarRentOrderActivity extends OrderBaseActivity implements
		View.OnClickListener {

	private String mCityCode;
	private String mOrderCode;
	private String mMemberCode;
	private double mRentAmount;

	private View mLayoutNeedPay;
	private View mLayoutRentAmountDetail;
	private ImageView mImgRentAmountArrow;
	private String mCityCarCode;

	private boolean mReturnToOrderDetailIfCancel;
	private String mCarName;
	private double mPayAmount;

	/**
	 * The extra keys written here must match the ones initialize reads; CarNum, Info and Photo are
	 * only displayed, while CityCode, OrderCode and CityCarCode feed requests and links.
	 */
	public static Intent getStartIntent(Activity activity, String cityCode,
			String orderCode, String carName, String carPlate, String carInfo,
			String carPhoto, String cityCarCode,
			boolean returnToOrderDetailIfCancel) {
		Intent intent = new Intent(activity, CarRentOrderActivity.class);
		intent.putExtra("CityCode", cityCode);
		intent.putExtra("OrderCode", orderCode);
		intent.putExtra("CarTypeName", carName);
		intent.putExtra("CarNum", carPlate);
		intent.putExtra("Info", carInfo);
		intent.putExtra("Photo", carPhoto);
		intent.putExtra("CityCarCode", cityCarCode);
		intent.putExtra("ReturnToOrderDetailIfCancel", returnToOrderDetailIfCancel);
		return intent;
	}

	/**
	 * Parallel to HEADER_KEYS and to the values array built in loadData: index i of each describes
	 * the same row, so all three must keep the same order and length.
	 */
	private int[] HEADER_IDS = new int[] { R.id.layout_account_amount,
			R.id.layout_lock_amount, R.id.layout_available_amount,
			R.id.layout_account_pay_amount };

	private int[] HEADER_KEYS = new int[] { R.string.account_amount,
			R.string.lock_amount, R.string.available_amount,
			R.string.account_pay_amount };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the base class has the layout when it builds the content.
		mContentLayoutId = R.layout.activity_car_rent_order;
		super.onCreate(savedInstanceState);
		// Data is read and loaded only on a fresh start; a recreated instance does not run this
		// block.
		if (null == savedInstanceState) {
			// Cancelled is the default result, with the original intent attached; only
			// setResultOkAndFinish turns it into OK.
			setResult(Activity.RESULT_CANCELED, getIntent());
			loadData();
			initialize();
		}
	}

	@Override
	protected void onLoggedIn() {
	}

	@Override
	public void initialize() {
		showQRCodeButton(false);

		setTitle(getString(R.string.pay_rent_charge));
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			mCityCode = extras.getString("CityCode");
			mOrderCode = extras.getString("OrderCode");
			// The member code comes from stored login data, not from the intent.
			mMemberCode = InitData.getMemberCode(this);
			mCarName = extras.getString("CarTypeName");
			((TextView) findViewById(R.id.txt_car_name)).setText(mCarName);
			((TextView) findViewById(R.id.txt_car_plate)).setText(extras.getString("CarNum"));
			((TextView) findViewById(R.id.txt_car_info)).setText(extras.getString("Info"));
			String photo = extras.getString("Photo");
			if (null != photo) {
				FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(this);
				ImageView img = (ImageView) findViewById(R.id.img_car_image);
				finalBitmap.display(img, photo);
			}
			mCityCarCode = extras.getString("CityCarCode");
			mReturnToOrderDetailIfCancel = extras.getBoolean("ReturnToOrderDetailIfCancel");
		}
		// If any of the three codes is missing, the screen shows a toast and closes without wiring
		// views or loading amounts.
		if (null == mCityCode || null == mOrderCode || null == mMemberCode) {
			showToast("数据异常");
			finish();
		} else {
			mTxtDiscountAndCouponTotal = (TextView) findViewById(R.id.txt_discount_and_coupon_total);
			

			mLayoutNeedPay = findViewById(R.id.layout_pay_amount);
			// Of the four balance rows, only the lock amount row shows an arrow and gets a click
			// listener, because it is the only one that opens a detail screen.
			mLayoutNeedPay.findViewById(R.id.img_arrow).setVisibility(View.INVISIBLE);
			TextView txtNeedPayKey = (TextView) mLayoutNeedPay.findViewById(R.id.txt_key);
			txtNeedPayKey.setText(getString(R.string.need_pay));
			mTxtNeedPay = (TextView) mLayoutNeedPay.findViewById(R.id.txt_value);

			ViewGroup layoutAccountAmount = (ViewGroup) findViewById(R.id.layout_account_amount);
			layoutAccountAmount.findViewById(R.id.img_arrow).setVisibility(View.INVISIBLE);
			ViewGroup layoutLockAmount = (ViewGroup) findViewById(R.id.layout_lock_amount);
			layoutLockAmount.setOnClickListener(this);
			layoutLockAmount.findViewById(R.id.img_arrow).setVisibility(View.VISIBLE);
			ViewGroup layoutAvailableAmount = (ViewGroup) findViewById(R.id.layout_available_amount);
			layoutAvailableAmount.findViewById(R.id.img_arrow).setVisibility(View.INVISIBLE);
			ViewGroup layoutAccountPayAmount = (ViewGroup) findViewById(R.id.layout_account_pay_amount);
			layoutAccountPayAmount.findViewById(R.id.img_arrow).setVisibility(View.INVISIBLE);
			
			mLayoutRentAmountDetail = findViewById(R.id.layout_rent_amount_detail);
			mImgRentAmountArrow = (ImageView) findViewById(R.id.img_rent_amount_arrow);
			
			loadData();
		}
	}

	@Override
	protected void parseExtras(Bundle extras) {
		Log.e("OrderBaseActivity", "parseExtras>>>>");
		// 红包列表的参数由本页给出（getSelectDiscountAndCouponParam），这里只需有订单数据
		mOrderData = new OrderData(null, null, null, null, 0, null);
	}

	@Override
	protected void onTopLeftBackPressed() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// With the flag set, the order detail screen is started before super.onBackPressed closes
		// this one, so the user lands on the order instead of the previous screen.
		if (mReturnToOrderDetailIfCancel) {
			startActivity(CarOrderDetailActivity.getStartIntent(this, mOrderCode, mCityCode));
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confim_pay:
			showLoadingFaceView();
			CarOrderGenarateData data = new CarOrderGenarateData();
			data.mIsRentOrder = true;
			data.mCityCode = mCityCode;
			data.mMemberCode = mMemberCode;
			data.mOrderCode = mOrderCode;
			data.mCouponAmount = mCouponTotal;
			data.mRentAmount = mRentAmount;
			// mProductPrice holds the rounded timing charge. For example, a timing charge of 35
			// with 10 in coupons gives 25.
			data.mNeedPay = mProductPrice - mCouponTotal;
			// A null coupon list counts as zero; codes and amounts are attached only when at least
			// one coupon is selected.
			data.mCouponCount = null == mCouponCodes ? 0 : mCouponCodes.size();
			if (data.mCouponCount > 0) {
				data.mCouponCodes = mCouponCodes;
				data.mCouponAmounts = mCouponAmounts;
			}
			data.mCarName = mCarName;
			OrderAction.trySimplePay(this, data);
			break;
		case R.id.layout_rent_amount:
			// Toggles the breakdown: if it was GONE it becomes visible and the arrow points up,
			// otherwise it hides and the arrow points down.
			boolean shouldShow = mLayoutRentAmountDetail.getVisibility() == View.GONE;
			mLayoutRentAmountDetail.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
			mImgRentAmountArrow.setImageResource(shouldShow ? R.drawable.ic_global_arrow_up : R.drawable.ic_global_arrow_down);
			break;
		case R.id.txt_charge_desc_link:
			// The price-instructions page receives the car and city codes as query parameters.
			String url = ConstantPool.getUrlPriceInstructions() + "?CityCarCode=" + mCityCarCode  + "&CityCode=" + mCityCode;
			startActivity(WebActivity.getStartIntent(this, getString(R.string.charge_desc), url));
			break;
		case R.id.layout_lock_amount:
			startActivity(LockInfoActivity.getStartIntent(this, null, true));
			break;
		case R.id.layout_discount_and_coupon:
			startSelectDiscountAndCouponActivityForResult(false, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// A RESULT_OK under request code 1023 closes this screen with OK; any other result code is
		// ignored, and other request codes go to the base class.
		case 1023:
			if (resultCode == Activity.RESULT_OK) {
				setResultOkAndFinish();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, intent);
			break;
		}

	}
	
	private void loadData() {
		// A failed put is only logged, and the request is still sent with whatever fields were
		// added.
		JSONObject json = new JSONObject();
		try {
			json.put("CityCode", mCityCode);
			json.put("OrderCode", mOrderCode);
			json.put("MemberCode", mMemberCode);
		} catch (JSONException e) {
			debug(e.getMessage());
		}
		LoadServerDataAPI.loadDataFromServer(this, "ORD_VehicleOrderAmountDetail", json.toString(), new DataLoadedCallback() {

			@Override
			public void dataLoadedCallback(String errorMessage, String resultMessage) {

				// A failed or rejected response shows the load-failed view and leaves the amounts
				// unset.
				if (!isResponseOk(errorMessage, resultMessage, false)) {
					debug(resultMessage);
					showLoadFailedView();
				} else {
					try {
						JSONObject json = new JSONObject(resultMessage);
						JSONObject rentJson = json.getJSONObject("Rent");
						String time = rentJson.getString("Time");
						double timingCharge = rentJson.getDouble("PayAmount");
						JSONObject mileJson = json.getJSONObject("Mile");
						// Mileage count and insurance default to 0 when absent. Time and the Rent
						// and Mile PayAmount values are required, and if one is missing the catch
						// below shows the failure view.
						double milage = mileJson.optDouble("MileCount", 0);
						double milageCharge = mileJson.getDouble("PayAmount");
						JSONObject insuranceJson = json.getJSONObject("Insurance");
						double insurance = insuranceJson.optDouble("PayAmount", 0);
						// The total is the sum of three charges. For example, timing 30, mileage
						// 12.5 and insurance 5 give 47.5. With a balance of 100 and 60 locked, 40
						// is available, so mPayAmount is 7.5; it goes negative when the balance
						// covers everything.
						mRentAmount = timingCharge + milageCharge + insurance;
						double accountAmount = json.optDouble("MemberAmount", 0);
						double lockAmount = json.optDouble("MemberLockAmount", 0);
						double availableAmountForRent = accountAmount
								- lockAmount;
						mPayAmount = mRentAmount - availableAmountForRent;
						// The timing charge goes through getSimpleDoubleString with 0 and back to
						// a double, and it becomes both the coupon ceiling and the product price.
						// Mileage and insurance are never coupon-discountable.
						mMaxUsingCouponAmount = Utility.convertDouble(getSimpleDoubleString(timingCharge, 0));
						mProductPrice = mMaxUsingCouponAmount;
						double accountPayAmount;
						// Clamps the balance used to the range from 0 to the rent: with rent 47.5,
						// an available 40 gives 40, 100 gives 47.5 and -5 gives 0.
						if (availableAmountForRent > mRentAmount) {
							accountPayAmount = mRentAmount;
						} else if (availableAmountForRent > 0) {
							accountPayAmount = availableAmountForRent;
						} else {
							accountPayAmount = 0;
						}
						String[] values = new String[] {
								getFormatDoubleMoneyString(accountAmount),
								getFormatDoubleMoneyString(lockAmount),
								getFormatDoubleMoneyString(availableAmountForRent),
								getFormatDoubleMoneyString(accountPayAmount) };
						// Fills the four balance rows, pairing each label resource with its value
						// by index.
						for (int i = 0; i < HEADER_IDS.length; i++) {
							View view = findViewById(HEADER_IDS[i]);
							TextView txtKey = (TextView) view.findViewById(R.id.txt_key);
							txtKey.setText(getString(HEADER_KEYS[i]));
							TextView txtValue = (TextView) view.findViewById(R.id.txt_value);
							txtValue.setText(values[i]);
						}
						((TextView) findViewById(R.id.txt_charge_total_amount)).setText(getSimpleDoubleMoneyString(mRentAmount));
						String string = getString(R.string.timing_charge);
						// Fills the charge-label pattern with the server's Time text.
						string = MessageFormat.format(string, time);
						((TextView) findViewById(R.id.txt_timing_charge)).setText(string);
						((TextView) findViewById(R.id.txt_timing_charge_amount)).setText(getFormatDoubleMoneyString(timingCharge));
						string = getString(R.string.milage_charge);
						string = MessageFormat.format(string, getSimpleDoubleString(milage, 0));
						((TextView) findViewById(R.id.txt_milage_charge)).setText(string);
						((TextView) findViewById(R.id.txt_milage_charge_amount)).setText(getFormatDoubleMoneyString(milageCharge));
						((TextView) findViewById(R.id.txt_basic_insurance_amount)).setText(getFormatDoubleMoneyString(insurance));
						// The balances and breakdown must be rendered before the recalculation,
						// which depends on mProductPrice and mPayAmount set above.
						calculationAndRefresh();
						hideLoadingView();
						hideLoadFailedView();
					} catch (Exception e) {
						showToast("数据异常");
						debug(e.getMessage());
						showLoadFailedView();
					}
				}

			}
		}, ConstantPool.getUrlVechile());
	}

	@Override
	protected void setNeedPay(double needPay) {
		// The amount comes from mPayAmount minus the coupon total, not from the argument. For
		// example, 7.5 due with a 5 coupon shows 2.5, and a result of 0 or less hides the row
		// entirely.
		double realNeedPay = mPayAmount - mCouponTotal;
		boolean isShow = realNeedPay > 0;
		if (isShow) {
			mTxtNeedPay.setText(BaseActivity.getFormatDoubleMoneyString(realNeedPay));
		}
		mLayoutNeedPay.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	@Override
	protected String getSelectDiscountAndCouponRoute() {
		return "USR_MemberVehicleCouponList";
	}

	@Override
	protected String getSelectDiscountAndCouponParam(String merchantCode,
			String productCode, boolean isDirectPay, String discountCode, boolean selectVoucherOnly) {
		// Only the member code is sent; the merchant, product and discount arguments play no part
		// for vehicle coupons.
		return "MemberCode=" + mMemberCode;
	}

	@Override
	protected String getSelectDiscountAndCouponUrl() {
		return ConstantPool.getUrlVechile();
	}
	
	@Override
	protected String getDefaultSelected(boolean selectVoucherOnly) {
		JSONObject json = null;
		try {
			// Extends the base default selection with the timing-charge ceiling, so the coupon
			// picker cannot exceed that portion.
			json = new JSONObject(super.getDefaultSelected(selectVoucherOnly));
			json.put("MaxUsingCouponAmount", mMaxUsingCouponAmount);
		} catch (JSONException e) {
			debug(e.getMessage());
		}
		return json.toString();
	}

	@Override
	protected void setDiscountAndCouponTotal(double accCouponTotal) {
		// Shows the accumulated coupon total as formatted money in the discount row.
		String couponAmount = getFormatDoubleMoneyString(accCouponTotal);
		mTxtDiscountAndCouponTotal.setText(couponAmount);
	}

}
