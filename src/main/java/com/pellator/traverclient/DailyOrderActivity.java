/*
 * Runs the order form for a daily car rental. The launch extras supply the rental window, the
 * product and the pickup and return addresses, and initialize fills the price, date and input rows
 * from them. The user picks a quantity from a number grid or with increase and decrease buttons,
 * and getOrderParam validates the form into an OrderParam. onAllDataLoaded decides whether the
 * snap-up sale price applies; from then on getBaseTotal, getOriginalTotal and getDays follow
 * mIsSnapUpPrice. parseExtras must set mDailyProductInfo before initialize reads it, and the
 * quantity buttons need mGridNumbers, which is set only once onAllDataLoaded has run.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import com.pellator.traverclient.data.DailyProductInfo;
import com.pellator.traverclient.data.DiscoutCouponRule;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.order.OrderParam;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on its own view ids and passes any other id to the base class's onClick.
 */
public class DailyOrderActivity extends DailyOrderBaseActivity implements
		OnClickListener {


	private final static String TAG = "DailyOrderActivity";

	private TextView mTxtAllDayPrice;
	private TextView mTxtHalfDayPrice;
	private TextView mTxtLastNumber;

	private ImageView mImgQuantityDesc;
	private ImageView mImgQuantityArrow;
	private TextView mTxtQuantity;
	private GridView mGridNumbers;
	/**
	 * Appended to the quantity in the quantity label, so a quantity of 3 shows as "3" followed by
	 * this unit.
	 */
	private final String PRODUCT_UNIT="辆";

	/**
	 * The extra keys written here must match the keys read back in parseExtras: "BeginTime",
	 * "EndTime", "Info", "GetProductAddress" and "BackProductAddress".
	 */
	public static Intent getStartIntent(Activity launcherActivity,
			OrderData orderData, String beginTime, String endTime,
			String getCarAddress, String returnCarAddress,
			DailyProductInfo info) {
		Intent intent = new Intent(launcherActivity, DailyOrderActivity.class);
		intent.putExtra("orderData", orderData);
		intent.putExtra("BeginTime", beginTime);
		intent.putExtra("EndTime", endTime);
		intent.putExtra("GetProductAddress", getCarAddress);
		intent.putExtra("BackProductAddress", returnCarAddress);
		intent.putExtra("Info", info);
		return intent;
	}

	/**
	 * Position i in this array, INPUT_KEY_IDS, INPUT_HINT_IDS, INPUT_TYPES, mEditInputs and
	 * INPUT_LAYOUT_SHOW_IMG all describe the same form row. Reordering one of them requires
	 * reordering all of them and the INPUT_* indexes below.
	 */
	private final int[] INPUT_LAYOUT_IDS = new int[] {
			R.id.layout_get_car_address, R.id.layout_return_car_address,
			R.id.layout_buyer_name, R.id.layout_buyer_phone,
			R.id.layout_driver_name, R.id.layout_driver_phone,
			R.id.layout_invoice, R.id.layout_remark };

	/**
	 * Indexes into the parallel row arrays above, used to reach a row's EditText in mEditInputs.
	 */
	private final int INPUT_GET_CAR_ADDRESS = 0;
	private final int INPUT_RETURN_CAR_ADDRESS = 1;
	private final int INPUT_BUYER_NAME = 2;
	private final int INPUT_BUYER_PHONE = 3;
	private final int INPUT_DRIVER_NAME = 4;
	private final int INPUT_DRIVER_PHONE = 5;
	private final int INPUT_INVOICE = 6;
	private final int INPUT_REMARK = 7;

	private final int[] INPUT_KEY_IDS = new int[] {
			R.string.delivery_car_address, R.string.return_car_address,
			R.string.buyer_name, R.string.buyer_phone, R.string.driver_name,
			R.string.driver_phone, R.string.invoice, R.string.remark };

	private final int[] INPUT_HINT_IDS = new int[] {
			R.string.input_get_car_address, R.string.input_return_car_address,
			R.string.input_name, R.string.input_phone_2, R.string.input_name,
			R.string.input_phone_2, R.string.get_invoice_from_merchant,
			R.string.eg_flight_time };

	/**
	 * The invoice row uses TYPE_NULL, and initialize also makes it unfocusable, so the user cannot
	 * type into it.
	 */
	private final int[] INPUT_TYPES = new int[] { InputType.TYPE_CLASS_TEXT,
			InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT,
			InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_TEXT,
			InputType.TYPE_CLASS_PHONE, InputType.TYPE_NULL,
			InputType.TYPE_CLASS_TEXT };

	/**
	 * Sized to match the eight rows. A slot stays null until initialize finds that row's
	 * edit_value view.
	 */
	private final EditText[] mEditInputs = new EditText[8];

	/**
	 * Only the two address rows show the trailing image, which opens the address picker in
	 * onClick.
	 */
	private final boolean[] INPUT_LAYOUT_SHOW_IMG = new boolean[] { true, true,
			false, false, false, false, false, false };

	/**
	 * Prefilled from the launch extras; each stays null when its extra is absent.
	 */
	private String mGetCarAddress;
	private String mReturnCarAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the layout id is already in place when the base class runs.
		mContentLayoutId = R.layout.activity_daily_order;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void parseExtras(Bundle extras) {
		super.parseExtras(extras);

		// Both times are in yyyyMMddHHmmss form, the pattern getDateWithWeek and onAllDataLoaded
		// parse them with.
		mBeginTime = extras.getString("BeginTime");
		mEndTime = extras.getString("EndTime");

		// A missing or wrongly typed product finishes the activity. The return skips the rest of
		// parsing, so mDailyProductInfo stays unset.
		Object infoObj = extras.get("Info");
		if (infoObj == null || !(infoObj instanceof DailyProductInfo)) {
			showToast("数据异常[01]");
			this.finish();
			return;
		}

		mDailyProductInfo = (DailyProductInfo) infoObj;
		// A negative fee or a non-positive discounted total is rejected; fees of exactly zero are
		// allowed.
		if (mDailyProductInfo.mBaseInsurance < 0d
				|| mDailyProductInfo.mThirdInsurance < 0d
				|| mDailyProductInfo.mNightGetCarAmount < 0d
				|| mDailyProductInfo.mNightReturnCarAmount < 0d
				|| mDailyProductInfo.mServiceAmount < 0d
				|| mDailyProductInfo.mTotalAfterDiscountAmount <= 0d) {
			showToast("数据异常[02]");
			this.finish();
			return;
		}

		calculationDays();

		mDailyRentDiscountRule = mDailyProductInfo.mDailyRentDiscountRule;

		mGetCarAddress = extras.getString("GetProductAddress");
		mReturnCarAddress = extras.getString("BackProductAddress");
	}

	@Override
	public void initialize() {

		super.initialize();

		TextView txtTitle = (TextView) findViewById(R.id.txt_product_name);
		txtTitle.setText("租车");

		TextView txtProductDesc = (TextView) findViewById(R.id.txt_product_desc);
		txtProductDesc.setText(mDailyProductInfo.mProductDesc);

		// When mShouldBlockPrice is set, mStrBlockedMoney replaces every displayed price.
		String price = mShouldBlockPrice ? mStrBlockedMoney
				: getFormatDoubleChineseMoney(mDailyProductInfo.mFinalAfterDiscountPrice);

		mTxtAllDayPrice = (TextView) findViewById(R.id.txt_price);
		mTxtAllDayPrice.setText(price);

		mTxtHalfDayPrice = (TextView) findViewById(R.id.txt_half_day_price);
		// A zero half-day price leaves the layout's default text here; onAllDataLoaded later
		// overwrites this view unconditionally.
		if (mDailyProductInfo.mHalfDayPrice > 0) {
			if (mShouldBlockPrice) {
				mTxtHalfDayPrice.setText(mStrBlockedMoney);
			} else {
				mTxtHalfDayPrice
						.setText(getFormatDoubleMoneyString(mDailyProductInfo.mHalfDayPrice));
			}
		}

		TextView txtOriginFinalPrice = (TextView) findViewById(R.id.txt_origin_final_price);
		// An original price is shown struck through only when it is above the discounted price.
		// For example, 300 against 260 shows "300" struck out, while equal prices hide the view.
		if (mDailyProductInfo.mFinalPrice > mDailyProductInfo.mFinalAfterDiscountPrice) {
			txtOriginFinalPrice.setText(getSimpleDoubleString(
					mDailyProductInfo.mFinalPrice, 0d));
			txtOriginFinalPrice
					.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			txtOriginFinalPrice.setVisibility(View.VISIBLE);
		} else {
			txtOriginFinalPrice.setVisibility(View.GONE);
		}

		TextView txtOriginGeneralPrice = (TextView) findViewById(R.id.txt_origin_general_price);
		if (mDailyProductInfo.mGeneralPrice > mDailyProductInfo.mFinalAfterDiscountPrice) {
			txtOriginGeneralPrice.setText(getSimpleDoubleString(
					mDailyProductInfo.mGeneralPrice, 0d));
			txtOriginGeneralPrice
					.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			txtOriginGeneralPrice.setVisibility(View.VISIBLE);
		} else {
			txtOriginGeneralPrice.setVisibility(View.GONE);
		}

		TextView txtBeginTime = (TextView) findViewById(R.id.txt_begin_time);
		txtBeginTime.setText(getDateWithWeek(mBeginTime));

		TextView txtEndTime = (TextView) findViewById(R.id.txt_end_time);
		txtEndTime.setText(getDateWithWeek(mEndTime));

		TextView txtTimeCount = (TextView) findViewById(R.id.txt_time_count);
		// For example, mDayCount 2 with a half day shows "2.5天".
		txtTimeCount.setText(mDayCount + (mHasHalfDay ? ".5" : "") + "天");

		TextView txtDayDesc = (TextView) findViewById(R.id.txt_timing_desc);
		// The hour limit fills the placeholder in daily_day_desc; when the limit is not positive,
		// the description is hidden.
		if (mDailyProductInfo.mHoursLimitByDay > 0) {
			String desc = getString(R.string.daily_day_desc);
			desc = MessageFormat.format(desc,
					mDailyProductInfo.mHoursLimitByDay);
			txtDayDesc.setText(desc);
		} else {
			txtDayDesc.setVisibility(View.GONE);
		}

		// Every lookup in this loop is guarded, so a missing row or child view only leaves its
		// mEditInputs slot null. The code after the loop dereferences the address, invoice and
		// remark slots directly, so those rows must exist in the layout.
		for (int i = 0; i < INPUT_LAYOUT_IDS.length; ++i) {
			View layoutInput = findViewById(INPUT_LAYOUT_IDS[i]);
			if (layoutInput != null) {

				TextView txtKey = (TextView) layoutInput
						.findViewById(R.id.txt_key);
				if (txtKey != null && i < INPUT_KEY_IDS.length
						&& INPUT_KEY_IDS[i] > 0) {
					txtKey.setText(INPUT_KEY_IDS[i]);
				}

				if (i < mEditInputs.length) {
					mEditInputs[i] = (EditText) layoutInput
							.findViewById(R.id.edit_value);
					if (mEditInputs[i] != null && i < INPUT_HINT_IDS.length
							&& INPUT_HINT_IDS[i] > 0) {
						mEditInputs[i].setHint(INPUT_HINT_IDS[i]);
					}

					if (mEditInputs[i] != null && i < INPUT_TYPES.length) {
						mEditInputs[i].setInputType(INPUT_TYPES[i]);
					}
				}

				if (i < INPUT_LAYOUT_SHOW_IMG.length
						&& INPUT_LAYOUT_SHOW_IMG[i]) {
					View layoutImgAfterInput = layoutInput
							.findViewById(R.id.layout_img_after_input);
					if (layoutImgAfterInput != null) {
						layoutImgAfterInput.setVisibility(View.VISIBLE);
						// The row index stored as the tag is read back in onClick to tell the
						// pickup address from the return address.
						layoutImgAfterInput.setTag(Integer.valueOf(i));
					}
				}
			}
		}

		// Prefills the address and moves the cursor to the end of the text.
		if (mGetCarAddress != null) {
			mEditInputs[INPUT_GET_CAR_ADDRESS].setText(mGetCarAddress);
			mEditInputs[INPUT_GET_CAR_ADDRESS].setSelection(mGetCarAddress
					.length());
		}

		if (mReturnCarAddress != null) {
			mEditInputs[INPUT_RETURN_CAR_ADDRESS].setText(mReturnCarAddress);
			mEditInputs[INPUT_RETURN_CAR_ADDRESS]
					.setSelection(mReturnCarAddress.length());
		}

		mEditInputs[INPUT_INVOICE].setFocusable(false);
		mEditInputs[INPUT_REMARK].setBackgroundColor(getResources().getColor(R.color.background));
		mEditInputs[INPUT_REMARK].setPadding(Utility.dp2px(this, 8), 0, Utility.dp2px(this, 8), 0);

		// Indexes 0 and 3 are positions in DAILY_AMOUNT_LAYOUT_IDS. Each checkbox is visible only
		// when its insurance costs something and is not required.
		setImageCheck(0, mIsBaseInsuranceSelected,
				 (mDailyProductInfo.mBaseInsurance > 0 && !mDailyProductInfo.mIsBaseInsuranceRequired));
		setImageCheck(3, mIsThirdInsuranceSelected,
				 (mDailyProductInfo.mThirdInsurance > 0 && !mDailyProductInfo.mIsThirdInsuranceRequired));

		mTxtQuantity = (TextView) findViewById(R.id.txt_quantity);
		mTxtQuantity.setText(mQuantity +PRODUCT_UNIT);

		mImgQuantityDesc = (ImageView) findViewById(R.id.img_quantity_desc);
		// The decrease button starts hidden; onClick shows it once the quantity goes above 1.
		mImgQuantityDesc.setVisibility(View.GONE);

		mImgQuantityArrow = (ImageView) findViewById(R.id.img_quantity_arrow);

		View layoutAmount = findViewById(R.id.layout_base_total);
		// The base total row is display-only, so its arrow is hidden as well.
		layoutAmount.setClickable(false);

		String baseTotalKey = mDailyProductInfo.mProductName + "  " + mDayCount
				+ (mHasHalfDay ? ".5" : "") + "天";
		TextView txtKey = (TextView) findViewById(R.id.txt_key);
		txtKey.setText(baseTotalKey);

		// The value view inside the base total row, which refreshAllPriceText rewrites.
		mTxtBaseTotal = (TextView) layoutAmount.findViewById(R.id.txt_value);

		View imgArrow = layoutAmount.findViewById(R.id.img_arrow);
		imgArrow.setVisibility(View.GONE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 1024 is the request code used when onClick opens the address picker. The "GetCar" flag
		// chooses which address field receives the result, and an empty or missing address is
		// ignored.
		case 1024:
			if (resultCode == RESULT_OK) {
				String address = data.getStringExtra("Address");
				if (address != null && address.length() != 0) {
					if (data.getBooleanExtra("GetCar", false)) {
						mEditInputs[INPUT_GET_CAR_ADDRESS].setText(address);
						mEditInputs[INPUT_GET_CAR_ADDRESS].setSelection(address
								.length());
					} else {
						mEditInputs[INPUT_RETURN_CAR_ADDRESS].setText(address);
						mEditInputs[INPUT_RETURN_CAR_ADDRESS]
								.setSelection(address.length());
					}
				}
			}
			break;
		// Any other request code goes to the base class, and then every price is redrawn with the
		// base total recomputed.
		default:
			super.onActivityResult(requestCode, resultCode, data);
			refreshAllPriceText(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The previously highlighted number button is re-enabled, and the tapped one is disabled
		// and turned blue so it cannot be tapped again. The quantity is parsed from the tapped
		// button's label.
		case R.id.btn_number:
			if (mTxtLastNumber != null) {
				mTxtLastNumber.setEnabled(true);
				mTxtLastNumber
						.setTextColor(mResources.getColor(R.color.primary_text));
			}

			mTxtLastNumber = (TextView) v;

			mTxtLastNumber.setEnabled(false);
			mTxtLastNumber.setTextColor(mResources.getColor(R.color.blue));

			mQuantity = Utility.convertInt(((TextView) v).getText().toString());
			mTxtQuantity.setText(this.mQuantity +PRODUCT_UNIT);

			onQuantityChanged();
			// Decreasing is offered only while the quantity is above 1.
			if (mQuantity == 1) {
				mImgQuantityDesc.setVisibility(View.GONE);
			} else {
				mImgQuantityDesc.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.img_quantity_arrow:
			// Toggles the number grid and swaps the arrow icon to match.
			if (mGridNumbers.getVisibility() == View.GONE) {
				mGridNumbers.setVisibility(View.VISIBLE);
				mImgQuantityArrow
						.setImageResource(R.drawable.ic_global_arrow_up);
			} else {
				mGridNumbers.setVisibility(View.GONE);
				mImgQuantityArrow
						.setImageResource(R.drawable.ic_global_arrow_down);
			}
			break;

		case R.id.img_quantity_asc:
			// Increases are capped at mMaxOrderableQuantity. The toast wording depends on whether
			// the snap-up stock or the regular car stock is the limit.
			if (this.mQuantity >= this.mMaxOrderableQuantity) {
				if (mIsSnapUpPrice) {
					showToast(MessageFormat.format(
							getString(R.string.product_not_enough), mQuantity));
				} else {
					showToast(MessageFormat.format(
							getString(R.string.car_not_enough), mQuantity));
				}
				return;
			}

			this.mQuantity++;

			if (mTxtLastNumber != null) {
				mTxtLastNumber.setEnabled(true);
				mTxtLastNumber
						.setTextColor(mResources.getColor(R.color.primary_text));
			}

			// The grid holds at most 10 buttons, so a higher quantity leaves no button
			// highlighted. For example, with a limit of 15, a quantity of 11 exceeds the 10
			// children and mTxtLastNumber becomes null.
			if (mQuantity <= mGridNumbers.getChildCount()) {
				mTxtLastNumber = (TextView) mGridNumbers
						.getChildAt(mQuantity - 1);
				mTxtLastNumber.setEnabled(false);
				mTxtLastNumber
						.setTextColor(mResources.getColor(R.color.blue));
			} else {
				mTxtLastNumber = null;
			}

			mTxtQuantity.setText(this.mQuantity +PRODUCT_UNIT);
			mImgQuantityDesc.setVisibility(View.VISIBLE);
			onQuantityChanged();
			break;

		case R.id.img_quantity_desc:
			// The quantity never drops below 1. Going from 2 to 1 also hides the decrease button.
			if (this.mQuantity > 1) {
				if (this.mQuantity == 2) {
					mImgQuantityDesc.setVisibility(View.GONE);
				}

				this.mQuantity--;

				if (mTxtLastNumber != null) {
					mTxtLastNumber.setEnabled(true);
					mTxtLastNumber.setTextColor(mResources
							.getColor(R.color.primary_text));
				}

				// Same highlight rule as the increase path: the button for the new quantity is
				// highlighted only when the grid has that many children.
				if (mQuantity <= mGridNumbers.getChildCount()) {
					mTxtLastNumber = (TextView) mGridNumbers
							.getChildAt(mQuantity - 1);
					mTxtLastNumber.setEnabled(false);
					mTxtLastNumber.setTextColor(mResources
							.getColor(R.color.blue));
				} else {
					mTxtLastNumber = null;
				}

				mTxtQuantity.setText(this.mQuantity +PRODUCT_UNIT);

				onQuantityChanged();
			}

			break;

		// Only the address rows carry an Integer tag. Any other index leaves title null, so no
		// picker is started.
		case R.id.layout_img_after_input:
			if (!(v.getTag() instanceof Integer)) {
				return;
			}

			int index = ((Integer) v.getTag()).intValue();

			String title = null;

			Intent intent = SelectAddressActivity.getStartIntent(this);

			if (index == INPUT_GET_CAR_ADDRESS) {
				title = getString(R.string.delivery_car_address);
				intent.putExtra("GetCar", true);
			} else if (index == INPUT_RETURN_CAR_ADDRESS) {
				title = getString(R.string.return_car_address);
				intent.putExtra("GetCar", false);
			}

			if (title != null) {

				intent.putExtra("Title", title);
				startActivityForResult(intent, 1024);
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Reformats a yyyyMMddHHmmss timestamp into the short month, day and time form shown on the
	 * date rows.
	 */
	private String getDateWithWeek(String time) {
		String dateWithWeek = TimeUtils.getNewFormatDate(time,
				"yyyyMMddHHmmss", "M月d日 HH:mm");
		return dateWithWeek;
	}

	/**
	 * Quietly does nothing for an out-of-range index, a missing row, or a check view that is
	 * missing or not an ImageView. The index is stored as the tag so a click can identify which
	 * row it came from.
	 */
	private void setImageCheck(int index, boolean isSelected, boolean visible) {
		if (index < 0 || index >= DAILY_AMOUNT_LAYOUT_IDS.length) {
			return;
		}

		View parentView = findViewById(DAILY_AMOUNT_LAYOUT_IDS[index]);
		if (parentView == null) {
			return;
		}

		View imgCheck = parentView.findViewById(R.id.img_check);
		if (imgCheck == null || !(imgCheck instanceof ImageView)) {
			return;
		}

		((ImageView) imgCheck)
				.setImageResource(isSelected ? R.drawable.checkbox_selected
						: R.drawable.checkbox_unselected);
		imgCheck.setVisibility(visible ? View.VISIBLE : View.GONE);
		imgCheck.setTag(Integer.valueOf(index));
	}

	/**
	 * In snap-up mode the base total is sale price × snap-up days × quantity; for example, 200 × 3
	 * × 2 = 1200.
	 */
	@Override
	protected double getBaseTotal() {
		return mIsSnapUpPrice ? mOrderData.mSnapUpInfo.SalePrice
				* getSnapUpDays() * mQuantity : super.getBaseTotal();
	}

	/**
	 * The service fee is charged once, not per day, and only when the whole-day count is below the
	 * free-service threshold. For example, with a threshold of 3, a 2-day rental pays the fee and
	 * a 3-day rental pays nothing; a half day does not count toward the threshold.
	 */
	@Override
	protected double getBaseServiceAmount() {
		return (mDayCount < mDailyProductInfo.mHowManyDaysFreeService && mDailyProductInfo.mServiceAmount > 0) ? mDailyProductInfo.mServiceAmount : 0d;
	}

	/**
	 * Fields are checked in form order. The first failure shows a toast and returns null, so
	 * callers must handle a null result. The return address is optional and defaults to an empty
	 * string.
	 */
	@Override
	protected OrderParam getOrderParam() {
		String getCarAddress = null;
		if (mEditInputs[INPUT_GET_CAR_ADDRESS].getText() != null) {
			getCarAddress = mEditInputs[INPUT_GET_CAR_ADDRESS].getText()
					.toString();
		}

		if (StringUtil.isEmpty(getCarAddress)) {
			showToast("请填写取车地址");
			return null;
		}

		String contact = mEditInputs[INPUT_BUYER_NAME].getText().toString();
		if (StringUtil.isEmpty(contact)) {
			showToast("请填写预订人姓名");
			return null;
		}

		String contactPhone = mEditInputs[INPUT_BUYER_PHONE].getText()
				.toString();
		if (!Utility.isPhoneNumberOk(contactPhone)) {
			showToast(getString(R.string.please_input_correct_11_phone_number));
			return null;
		}

		String driverName = mEditInputs[INPUT_DRIVER_NAME].getText().toString();
		if (StringUtil.isEmpty(driverName)) {
			showToast("请填写驾驶人姓名");
			return null;
		}

		String driverPhone = mEditInputs[INPUT_DRIVER_PHONE].getText()
				.toString();
		if (!Utility.isPhoneNumberOk(driverPhone)) {
			showToast(getString(R.string.please_input_correct_11_phone_number));
			return null;
		}

		String remark = null;
		if (mEditInputs[INPUT_REMARK].getText() != null) {
			remark = mEditInputs[INPUT_REMARK].getText().toString();
		}

		// The base amount sent with the order is the original total plus the inherited daily extra
		// amounts.
		double baseTotal = getOriginalTotal() + getDailyAmountSum();
		double needPay = getNeedPay();

		// The base class builds the shared part of the parameters, and the rental-specific values
		// are filled in here.
		OrderParam orderParam = super.getOrderParam();
		orderParam.setBase(mOrderData.mMerchantCode,
				mDailyProductInfo.mProductCode,
				mDailyProductInfo.mTotalAmount, mQuantity, baseTotal, needPay, remark);
		orderParam.setContactInfo(contact, contactPhone);
		orderParam.setDailyDriver(driverName, driverPhone);

		String returnCarAddress = "";
		if (mEditInputs[INPUT_RETURN_CAR_ADDRESS].getText() != null) {
			returnCarAddress = mEditInputs[INPUT_RETURN_CAR_ADDRESS].getText()
					.toString();
		}
		orderParam.setDailyAddress(getCarAddress, returnCarAddress);

		// The contact and driver details are saved only after every check has passed; onLoggedIn
		// reads them back to prefill the form.
		saveDefaultContactInfo(contact, contactPhone);
		setDefaultDriverInfo(driverName, driverPhone);
		return orderParam;
	}

	/**
	 * Writes under the same keys that onLoggedIn reads the driver defaults from.
	 */
	private void setDefaultDriverInfo(String name, String phone) {
		SharedPreferencesUtil.setPerferences(this, "KEY_DRIVER_NAME", name);
		SharedPreferencesUtil.setPerferences(this, "KEY_DRIVER_PHONE", phone);
	}

	/**
	 * The full limit becomes the increase cap, but the grid shows at most 10 buttons. For example,
	 * a limit of 15 allows quantities up to 15 while the buttons run from 1 to 10.
	 */
	private void initLayoutByOrderableQuantityLimit(int limit) {
		this.mMaxOrderableQuantity = limit;

		mGridNumbers = (GridView) findViewById(R.id.grid_1_to_10_buttons);

		List<Map<String, String>> numbers = new LinkedList<Map<String, String>>();

		if (limit > 10) {
			limit = 10;
		}

		for (int i = 1; i <= limit; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("N", "" + i);
			numbers.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, numbers,
				R.layout.item_button, new String[] { "N" },
				new int[] { R.id.btn_number });
		// Every bound button gets this activity as its click listener. The first button bound
		// while nothing is highlighted and the quantity is 1 becomes the highlighted one.
		adapter.setViewBinder(new ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				((TextView) view).setText(textRepresentation);
				view.setOnClickListener(DailyOrderActivity.this);
				if (mTxtLastNumber == null && mQuantity == 1) {
					mTxtLastNumber = (TextView) view;
					mTxtLastNumber.setTextColor(mResources
							.getColor(R.color.blue));
					mTxtLastNumber.setEnabled(false);
				}
				return true;
			}
		});

		mGridNumbers.setAdapter(adapter);

		// When 3 or fewer cars remain, the label gets the remaining-count text appended. The red
		// span starts at the original label length, which assumes formatting does not change the
		// length of that first part.
		if (limit <= 3) {
			TextView txtQuantityKey = (TextView) findViewById(R.id.txt_quantity_key);
			String carNumberDesc = getString(R.string.car_number);
			int length = carNumberDesc.length();
			carNumberDesc += getString(R.string.remaining_cars);
			carNumberDesc = MessageFormat.format(carNumberDesc, limit);
			SpannableString spannableString = new SpannableString(
					carNumberDesc);
			spannableString.setSpan(new ForegroundColorSpan(
					mResources.getColor(R.color.red)), length,
					carNumberDesc.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txtQuantityKey.setText(spannableString);
		}
	}

	@Override
	public void onAllDataLoaded() {
		// 判断是否可抢购
		if (mOrderData.mSnapUpInfo != null) {
			// The rental dates are reduced to yyyy-MM-dd because that is the form passed to
			// isOrderable.
			String beginTime = TimeUtils.getNewFormatDate(mBeginTime,
					"yyyyMMddHHmmss",
					"yyyy-MM-dd");
			String endTime = TimeUtils.getNewFormatDate(mEndTime,
					"yyyyMMddHHmmss",
					"yyyy-MM-dd");

			int maxProductCount = mOrderData.mSnapUpInfo
					.getAvailableQuantity(getSnapUpDays());
			// Snap-up pricing is dropped when no stock covers the snap-up days or when either end
			// date cannot be ordered. Clearing mSnapUpInfo makes every later price calculation use
			// regular pricing.
			if (maxProductCount < 1
					|| !mOrderData.mSnapUpInfo.isOrderable(beginTime, true)
					|| !mOrderData.mSnapUpInfo.isOrderable(endTime, true)) {
				mOrderData.mSnapUpInfo = null;
				mIsSnapUpPrice = false;
			} else {
				initLayoutByOrderableQuantityLimit(maxProductCount);
				mIsSnapUpPrice = true;
			}
		}

		// Both paths run initLayoutByOrderableQuantityLimit, so mGridNumbers is always set before
		// any quantity click.
		if (!mIsSnapUpPrice) {
			initLayoutByOrderableQuantityLimit(mDailyProductInfo.mMaxInventoryNumber);
		}

		String price = mShouldBlockPrice ? mStrBlockedMoney : mIsSnapUpPrice ? getFormatDoubleMoneyString(mOrderData.mSnapUpInfo.SalePrice)
			: getFormatDoubleMoneyString(mDailyProductInfo.mFinalAfterDiscountPrice);
		mTxtAllDayPrice.setText(price);

		// In snap-up mode the half-day row shows the same sale price as the full day.
		price = mShouldBlockPrice ? mStrBlockedMoney : mIsSnapUpPrice ? getFormatDoubleMoneyString(mOrderData.mSnapUpInfo.SalePrice)
				: getFormatDoubleMoneyString(mDailyProductInfo.mHalfDayPrice);
		mTxtHalfDayPrice.setText(price);

		// 每日租车优惠券使用检查
		if (isDailyRentDiscountAvailable()) {
			// The daily rental rule can turn off the discount, the coupon, or both, depending on
			// the whole-day count. These values are adjusted before super.onAllDataLoaded so the
			// base class sees them.
			if (!mDailyRentDiscountRule.canUseDiscount(mDayCount)) {
				mDiscountRule = null;
			}

			if (!mDailyRentDiscountRule.canUseCoupon(mDayCount)) {
				mMaxUsingCouponAmount = 0d;
			}
		}

		super.onAllDataLoaded();
	}

	@Override
	protected void onLoggedIn() {
		// The default contact fills both the buyer rows and the driver rows. Any saved driver
		// details then overwrite the driver rows.
		super.onLoggedIn();

		String name = getDefaultContactName();
		String phone = getDefaultContactPhone();

		if (!StringUtil.isEmpty(name)) {
			mEditInputs[INPUT_BUYER_NAME].setText(name);
			mEditInputs[INPUT_BUYER_NAME].setSelection(name.length());

			mEditInputs[INPUT_DRIVER_NAME].setText(name);
			mEditInputs[INPUT_DRIVER_NAME].setSelection(name.length());
		}

		if (!StringUtil.isEmpty(phone)) {
			mEditInputs[INPUT_BUYER_PHONE].setText(phone);
			mEditInputs[INPUT_BUYER_PHONE].setSelection(phone.length());

			mEditInputs[INPUT_DRIVER_PHONE].setText(phone);
			mEditInputs[INPUT_DRIVER_PHONE].setSelection(phone.length());
		}

		name = (String) SharedPreferencesUtil.getPerferences(this,
				"KEY_DRIVER_NAME", "");
		if (!StringUtil.isEmpty(name)) {
			mEditInputs[INPUT_DRIVER_NAME].setText(name);
			mEditInputs[INPUT_DRIVER_NAME].setSelection(name.length());
		}

		phone = (String) SharedPreferencesUtil.getPerferences(this,
				"KEY_DRIVER_PHONE", "");
		if (!StringUtil.isEmpty(phone)) {
			mEditInputs[INPUT_DRIVER_PHONE].setText(phone);
			mEditInputs[INPUT_DRIVER_PHONE].setSelection(phone.length());
		}
	}

	/**
	 * A half day counts as a full day for snap-up pricing; for example, 2 days plus a half day
	 * gives 3.
	 */
	private int getSnapUpDays() {
		return mDayCount + (mHasHalfDay ? 1 : 0);
	}

	@Override
	protected double getDays() {
		return mIsSnapUpPrice ? getSnapUpDays() : super.getDays();
	}

	@Override
	protected double getOriginalTotal() {
		return (mIsSnapUpPrice ? (mOrderData.mSnapUpInfo.SalePrice * mQuantity * getSnapUpDays())
				: super.getOriginalTotal());
	}

	/**
	 * After the base class stores the rule info, the best coupon or discount is chosen against the
	 * base total. The platform coupon is then checked against what remains; for example, a base of
	 * 1200 with 100 off checks the platform coupon against 1100.
	 */
	@Override
	public void getDiscountRuleAndCouponInfo(DiscoutCouponRule info) {
		super.getDiscountRuleAndCouponInfo(info);

		discountAndCouponMoney = checkAndChooseCouponORDiscount(getBaseTotal(),
				-1);
		Log.e("OrderBaseActivity", "getDiscountRuleAndCouponInfo 》》discountAndCouponMoney>>>"
				+ discountAndCouponMoney +"<<mBaseTotalPrice>>"+getBaseTotal());
		platMoney = checkPlatCoupon(getBaseTotal() - discountAndCouponMoney, -1);

		setDiscountAndCouponTotal(discountAndCouponMoney);
		setVoucherTotal(platMoney);
		refreshAllPriceText(true);
	}
	@Override
	protected void refreshAllPriceText(boolean refreshBaseTotal) {
		if (refreshBaseTotal) {
			setBaseTotal(getBaseTotal());
		}
		mTxtBaseTotal.setText(getBaseTotal() + "元");

		double needPay = getNeedPay();

		Log.e("OrderBaseActivity", "refreshAllPriceText1111111111111111111111>>>platMoney"
				+ platMoney + "<<mBaseTotalPrice>>>" + getBaseTotal()
				+ "<<discountAndCouponMoney>>" + discountAndCouponMoney);
		mTxtNeedPay.setText(Utility.getDecimalFormatTwo(needPay) + "元");
	}

	/**
	 * Repeats the coupon and discount selection from getDiscountRuleAndCouponInfo against the
	 * current base total, without the base class call, then redraws every price.
	 */
	protected void quantityChanged()
	{
		
		discountAndCouponMoney = checkAndChooseCouponORDiscount(getBaseTotal(),
				-1);
		Log.e("OrderBaseActivity", "onQuantityChanged 》》 discountAndCouponMoney>>>"
				+ discountAndCouponMoney +"<<mBaseTotalPrice>>"+getBaseTotal());
		platMoney = checkPlatCoupon(getBaseTotal() - discountAndCouponMoney, -1);

		setDiscountAndCouponTotal(discountAndCouponMoney);
		setVoucherTotal(platMoney);
		refreshAllPriceText(true);
	}
	
}
