/*
 * Runs the ticket order screen. It reads the product, the allowed purchase window and the
 * real-name settings from the launching Intent, and clamps the window against the system date.
 * Once data has loaded it splits the window into priced date segments for flash-sale and usual
 * prices, then picks a default usage date. The user chooses a date through the calendar screen and
 * a quantity through the number grid or the plus/minus buttons. Quantity changes keep the
 * highlighted grid button, the ID-entry rows and the server pre-check warning in step. On submit
 * it validates input, builds an OrderParam and either settles a free order directly or hands off
 * to the order-generation screen.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.data.CalendarPrice;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.DiscoutCouponRule;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.order.OrderBaseActivity;
import com.pellator.traverclient.order.OrderGenarateActivity;
import com.pellator.traverclient.order.OrderParam;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.util.VerifyUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 门票下订单页面
public class TicketsOrderActivity extends OrderBaseActivity implements View.OnClickListener {
	/**
	 * Visibility state of the number grid: 0 means hidden, 1 means shown; the dropdown arrow click
	 * flips it and swaps the arrow image.
	 */
	private int tab = 0;

	private EditText order_people_writer;
	private EditText phone_number;
	private EditText tv_remark;
	private RelativeLayout room_count_down;
	private RelativeLayout room_count_add;
	private LinearLayout add_down_lay;

	// 积分与抵用券
	private LinearLayout mBtnSubmitOrder;// 提交按钮
	private RelativeLayout layout_discount_and_coupon;
	private RelativeLayout hotel_pay_detail;

	private TextView mTxtOrderName;
	private TextView mTxtOrderCount;
	private GridView mGridNumbers;
	private TextView mTxtLastNumber;

	private TextView mTxtUsageTime;
	private TextView mTxtWarnning;
	private ImageView mImageRoomDropdown;

	// 实名制
	private boolean mIsRealName = false;
	/**
	 * 1 means one ID row covers the whole order; any other value means one ID row per ticket (see
	 * updateIdList). Only read from the extras when real-name mode is on.
	 */
	private int mRealNameRule = 0;
	/**
	 * ID entry rows in screen order; entry i is the holder of the i-th view added to
	 * mLayoutTicketsNeedIdList.
	 */
	private List<IdViewHolder> mIdViewHolders;
	/**
	 * Labels for the ID type picker; picking position p sets the holder's mIdType to p + 1.
	 */
	private String[] mIdTypeArray;
	private ViewGroup mLayoutTicketsNeedIdList;
	private LayoutInflater mLayoutInflater;

	/** 门票数量单位 */
	private String mOrderCountUnit;

	/** yyyy-MM-dd，系统日期 */
	private String mSystemDate;
	/** 今天是否可以购票，0-不可以 */
	private int mBuyTodayTicket;
	/** yyyy-MM-dd */
	private String mBuyStartDate;
	/** yyyy-MM-dd */
	private String mBuyEndDate;

	/** 输出格式是yyyy年MM月dd日 */
	private String mUsageDate;
	private String mUsageWeek;
	/**
	 * Priced date segments, filled in onAllDataLoaded. They are passed to the calendar screen and
	 * searched by getCalendarPrice, where the first matching segment wins.
	 */
	private ArrayList<CalendarPrice> mCalendarPrices = new ArrayList<CalendarPrice>();

	/**
	 * Days added to a start date when no end date is given, e.g. a start date plus 30 days becomes
	 * the default end.
	 */
	private final int MAX_DEFAULT_RANGE = 30;
	/** 普通最大购买数量 */
	private int mNormalMaxOrderableQuantity = 99;
	/** 抢购最大购买数量 */
	private int mSnapUpMaxOrderableQuantity;

	/**
	 * 启动购票页面
	 */
	public static Intent getStartIntent(Activity a, OrderData orderData,
			String buyStartDate, String buyEndDate, String systemDate,
			boolean isRealName, int realNameRule, int buyTodayTicket) {
		// These keys must match the ones read back in parseExtras.
		Intent intent = new Intent(a, TicketsOrderActivity.class);
		intent.putExtra("orderData", orderData);
		intent.putExtra("buyStartDate", buyStartDate);
		intent.putExtra("buyEndDate", buyEndDate);
		intent.putExtra("systemDate", systemDate);
		intent.putExtra("isRealName", isRealName);
		intent.putExtra("realNameRule", realNameRule);
		intent.putExtra("buyTodayTicket", buyTodayTicket);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("OrderBaseActivity", "TicketsOrderActivity");

		// Both are set before super.onCreate. mOrderCountUnit is read later by initialize() and
		// onQuantityChanged() to render text such as "3" followed by the unit.
		mContentLayoutId = R.layout.activity_tickets_order;
		mOrderCountUnit = getString(R.string.tickets_unit);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void parseExtras(Bundle extras) {
		super.parseExtras(extras);

		// A missing or malformed system date falls back to the device's current date in the same
		// yyyy-MM-dd form.
		mSystemDate = extras.getString("systemDate");
		if (StringUtil.isEmpty(mSystemDate)
				|| !TimeUtils.isFormatMatch(mSystemDate, "yyyy-MM-dd")) {
			mSystemDate = TimeUtils.getCurrentTime("yyyy-MM-dd");
		}

		// getInt yields 0 when the extra is absent, so a missing value means today is not
		// bookable. In that case mSystemDate moves one day forward and becomes the earliest date
		// for every later comparison.
		mBuyTodayTicket = extras.getInt("buyTodayTicket");
		if (mBuyTodayTicket == 0) { // 不可以买当天的票
			mSystemDate = TimeUtils.add(mSystemDate, "yyyy-MM-dd", Calendar.DAY_OF_MONTH, 1);
		}

		mBuyStartDate = extras.getString("buyStartDate");
		mBuyEndDate = extras.getString("buyEndDate");

		// 防止参数错误导致后续出错
		if (StringUtil.isEmpty(mBuyStartDate)) {
			mBuyStartDate = mSystemDate;
		} else {
			// getDayInterval gives the second date minus the first, in days, or null if parsing
			// fails. If the system date is the 10th and the start is the 8th, the result is -2 and
			// the start is raised to the 10th.
			Integer interval = TimeUtils.getDayInterval(mSystemDate, mBuyStartDate, "yyyy-MM-dd");
			if (interval == null || interval < 0) { // 起始时间比今天还早
				mBuyStartDate = mSystemDate;
			}
		}
		// The end date is only defaulted here, not checked; onAllDataLoaded rejects an end before
		// the start or before the system date.
		if (StringUtil.isEmpty(mBuyEndDate)) {
			mBuyEndDate = TimeUtils.add(mBuyStartDate, "yyyy-MM-dd", Calendar.DAY_OF_YEAR, MAX_DEFAULT_RANGE);
		}

		mIsRealName = extras.getBoolean("isRealName");
		if (mIsRealName) {
			mRealNameRule = extras.getInt("realNameRule");
		}
	}

	@Override
	public void initialize() {
		super.initialize();

		mTxtOrderName = (TextView) findViewById(R.id.hotel_name);

		// Long names are cut to their first 19 characters plus "...", so a 25-character name shows
		// as 19 characters and the ellipsis.
		if (mOrderData.mProductName.length() > 20) {
			mTxtOrderName.setText(mOrderData.mProductName.substring(0, 19)
					+ "...");
		} else {
			mTxtOrderName.setText(mOrderData.mProductName);
		}

		// 添加联系人信息
		add_down_lay = (LinearLayout) findViewById(R.id.add_down_lay);// 联系人填写布局
		// The contact-name row is inflated from a separate layout and appended to add_down_lay;
		// order_people_writer points into that row.
		View writeLlForPeople = JJHUtil.inflateView(this,
				R.layout.order_people_item);
		order_people_writer = (EditText) writeLlForPeople
				.findViewById(R.id.order_people_writer);
		add_down_lay.addView(writeLlForPeople);

		mTxtOrderCount = (TextView) findViewById(R.id.txt_order_count);// 数量布局
		mTxtOrderCount.setText(mQuantity + mOrderCountUnit);

		room_count_down = (RelativeLayout) findViewById(R.id.room_count_down);
		room_count_down.setOnClickListener(this);// 门票数量减少

		room_count_add = (RelativeLayout) findViewById(R.id.room_count_add);
		room_count_add.setOnClickListener(this);// 门票数量增加

		phone_number = (EditText) findViewById(R.id.phone_number);
		tv_remark = (EditText) findViewById(R.id.tv_remark);

		layout_discount_and_coupon = (RelativeLayout) findViewById(R.id.layout_discount_and_coupon);
		layout_discount_and_coupon.setOnClickListener(this);
		mTxtDiscountAndCouponTotal = (TextView) findViewById(R.id.coupon_and_favourate);
		mTxtNeedPay = (TextView) findViewById(R.id.tv_pay);

		hotel_pay_detail = (RelativeLayout) findViewById(R.id.hotel_pay_detail);
		hotel_pay_detail.setOnClickListener(this);

		mBtnSubmitOrder = (LinearLayout) findViewById(R.id.btn_submit_order);// 提交订单按钮
		mBtnSubmitOrder.setOnClickListener(this);

		mTxtBaseTotal = (TextView) findViewById(R.id.txt_base_total);

		mImageRoomDropdown = (ImageView) findViewById(R.id.img_hotel_order_dropdown_arrow);

		// Hidden at start; onQuantityChanged shows it whenever the quantity is above 1.
		room_count_down.setVisibility(View.GONE);

		// 实名制
		mLayoutTicketsNeedIdList = (ViewGroup) findViewById(R.id.layout_tickets_need_id_list);
		mLayoutInflater = getLayoutInflater();
		mIdViewHolders = new LinkedList<IdViewHolder>();
		// ID rows exist only in real-name mode. mIdTypeArray is loaded before updateIdList because
		// addIdItem reads its first label.
		if (mIsRealName) {
			mIdTypeArray = mResources.getStringArray(R.array.id_card_type);
			mLayoutTicketsNeedIdList.setVisibility(View.VISIBLE);
			updateIdList();
		}

		// ！！！要在initLayoutByOrderableQuantityLimit()之前
		mTxtUsageTime = (TextView) findViewById(R.id.txt_usage_time);
		mTxtWarnning = (TextView) findViewById(R.id.txt_warnning);

		View layoutVoucher = findViewById(R.id.layout_voucher);
		layoutVoucher.setOnClickListener(this);
		mTxtVoucherTotal = (TextView) layoutVoucher
				.findViewById(R.id.txt_voucher_amount);

		// 积分，优惠券，代金券使用提示
		mTxtCouponAndVoucherTips = (TextView) findViewById(R.id.txt_coupon_and_voucher_tips);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 and 1008 are this screen's own request codes; any other result goes to the base
		// class and then the amount due is recomputed.
		switch (requestCode) {

		case 200: // 订单生成成功
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;

		case 1008: // 选择使用日期
			if (resultCode == RESULT_OK) {
				// The calendar returns the date as yyyy-MM-dd. It is compared in display form so
				// that picking the already-chosen date changes nothing.
				String selectedDate1 = data.getStringExtra("selectedDate1");
				String usageDateNew = TimeUtils.getNewFormatDate(
						selectedDate1, "yyyy-MM-dd", "yyyy年MM月dd日");
				if (!usageDateNew.equals(mUsageDate)) {
					// A date outside every priced segment is rejected with a toast, and the
					// previous usage date stays in place.
					CalendarPrice calendarPrice = getCalendarPrice(selectedDate1);
					if (calendarPrice == null) {
						showToast(R.string.selected_date_can_not_order);
						break;
					}

					mUsageDate = usageDateNew;

					mUsageWeek = "星期"
							+ TimeUtils.getDayOfWeek(selectedDate1,
									"yyyy-MM-dd");
					mTxtUsageTime.setText(mUsageDate + "  " + mUsageWeek);

					// 隐藏可能存在的提示
					mTxtWarnning.setVisibility(View.GONE);
					// 检查数量
					checkOrderable();

					// Price only depends on the date when a flash-sale offer exists. The matched
					// segment decides between sale price with the sale stock cap and usual price
					// with the normal cap. Quantity is only clamped for the sale case, e.g. 8
					// tickets with a sale cap of 5 becomes 5. The grid is rebuilt for the new cap
					// before onQuantityChanged refreshes the display.
					if (mOrderData.mSnapUpInfo != null) {
						mIsSnapUpPrice = calendarPrice.mIsSnapUpPrice;
						int maxOrderableQuantity;
						if (mIsSnapUpPrice) {
							mProductPrice = mOrderData.mSnapUpInfo.SalePrice;
							maxOrderableQuantity = mSnapUpMaxOrderableQuantity;
							if (mQuantity > maxOrderableQuantity) {
								mQuantity = maxOrderableQuantity;
							}
						} else {
							mProductPrice = mOrderData.mUsualPrice;
							maxOrderableQuantity = mNormalMaxOrderableQuantity;
						}
						initLayoutByOrderableQuantityLimit(maxOrderableQuantity);
						onQuantityChanged();
					}
				}
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			// The base class may have changed discounts or vouchers, so the amount due is
			// refreshed after its handling.
			setNeedPay(getNeedPay());
			break;
		}

	}

	@Override
	public void onClick(View v) {// 点击事件
		switch (v.getId()) {
		case R.id.btn_number: { // 选择门票数量
			// The grid button's label is the quantity it stands for. Picking the current number
			// counts as an increase, so it only re-checks when no warning is shown. A decrease
			// re-checks only when a warning was visible, so that warning is cleared or replaced
			// for the new count.
			int number = Utility.convertInt(((TextView) v).getText().toString());
			boolean isBiggerNumber = number >= mQuantity;
			mQuantity = number;
			onQuantityChanged();

			boolean isWarnningVisible = mTxtWarnning.getVisibility() == View.VISIBLE;
			if (isBiggerNumber) {
				// 数量增加，没有提示时才检查
				if (!isWarnningVisible) {
					checkOrderable();
				}
			} else if (isWarnningVisible) {
				// 数量减少，隐藏可能存在的提示后重新检查
				mTxtWarnning.setVisibility(View.GONE);
				checkOrderable();
			}
			break;
		}

		case R.id.room_count_down:// 减门票
			if (mQuantity > 1) {
				// Going from 2 to 1 hides the minus button right away; onQuantityChanged applies
				// the same rule.
				if (mQuantity == 2) {
					room_count_down.setVisibility(View.GONE);
				}

				mQuantity--;
				onQuantityChanged();

				if (mTxtWarnning.getVisibility() == View.VISIBLE) {
					// 隐藏可能存在的提示
					mTxtWarnning.setVisibility(View.GONE);
					// 检查数量
					checkOrderable();
				}
			}
			break;

		case R.id.room_count_add:// 加门票
			// The cap comes from the last initLayoutByOrderableQuantityLimit call, which may be
			// larger than the grid's ten buttons. The toast reports the current quantity.
			if (mQuantity >= mMaxOrderableQuantity) {
				if (mIsSnapUpPrice) {
					showToast(MessageFormat.format(
							getString(R.string.product_not_enough), mQuantity));
				} else {
					showToast(MessageFormat.format(
							getString(R.string.product_not_enough), mQuantity));
				}
				break;
			}

			mQuantity++;
			onQuantityChanged();

			// 检查数量
			if (mTxtWarnning.getVisibility() != View.VISIBLE) {
				checkOrderable();
			}
			break;

		case R.id.btn_submit_order: // 提交订单
			// Submission stops here if the base class reports the order session as timed out, or
			// if any real-name row fails validation (which shows its own toast).
			if (isOrderTimeout()) {
				break;
			}

			if (!isIdListOk()) {
				break;
			}

			String name = order_people_writer.getText().toString();
			if (StringUtil.isEmpty(name)) {
				// In real-name mode a blank contact name is taken from the first ID row and copied
				// into the contact field.
				if (mIsRealName && mIdViewHolders != null) {
					name = mIdViewHolders.get(0).mEditIdName.getText()
							.toString();
					order_people_writer.setText(name);
				} else {
					Toast.makeText(getApplicationContext(), "请填写联系人姓名", 0).show();
					break;
				}
			}
			String phone = phone_number.getText().toString();
			if (!Utility.isPhoneNumberOk(phone)) {
				Toast.makeText(getApplicationContext(),
						R.string.please_input_correct_11_phone_number, 0)
						.show();
				break;
			}

			// The button is disabled while the order is assembled and dispatched, then re-enabled
			// below.
			mBtnSubmitOrder.setEnabled(false);

			// !!!不用mProductPrice * mQuantity的原因是可能存在优惠券和代金券的使用
			double needPay = getNeedPay();

			OrderParam orderParam = new OrderParam();
			orderParam.setBase(mOrderData.mMerchantCode,
					mOrderData.mProductCode, mProductPrice, mQuantity,
					getBaseTotal(), needPay, tv_remark.getText().toString()
							.trim());
			orderParam.setContactInfo(name, phone);

			// 优惠信息
			setDiscountAndCouponParam(orderParam);

			// The request takes the usage date as yyyyMMdd, converted from the display form.
			String usageDateInForm = TimeUtils.getNewFormatDate(mUsageDate,
					"yyyy年MM月dd日", "yyyyMMdd");

			if (mIsRealName && mIdViewHolders != null) {
				int size = mIdViewHolders.size();
				ArrayList<Integer> listIdType = new ArrayList<Integer>();
				ArrayList<String> listIdNo = new ArrayList<String>();
				ArrayList<String> listUserName = new ArrayList<String>();

				// Numbers and names are collected in row order, so index i in each list belongs to
				// the same ticket holder.
				for (int i = 0; i < size; ++i) {
					IdViewHolder holder = mIdViewHolders.get(i);
					listIdType.add(Integer.valueOf(holder.mIdType));
					listIdNo.add(holder.mEditIdCode.getText().toString()
							.trim());
					listUserName.add(holder.mEditIdName.getText().toString()
							.trim());
				}
				orderParam.setTicket(usageDateInForm, mIsRealName, size,
						listIdNo, listUserName);
			} else {
				orderParam.setTicket(usageDateInForm, mIsRealName, 0, null,
						null);
			}

			String functionName = "ORD_GenarateTicketOrder";
			String content = orderParam.toString();
			// An amount due of exactly 0 is settled through freePay. Otherwise the generation
			// screen starts with request 200, and its RESULT_OK closes this screen in
			// onActivityResult.
			if (needPay == 0) {
				freePay(functionName, content, ConstantPool.getUrlCgi(), true);
			} else {
				String merchantName = mOrderData.mMerchantName;
				String productName = mOrderData.mProductName;

				startActivityForResult(OrderGenarateActivity.getStartIntent(this,
						functionName, content, merchantName, productName),
						200);
			}
			mBtnSubmitOrder.setEnabled(true);

			// The submitted name and phone are stored as defaults, which onLoggedIn reads back to
			// prefill the fields.
			saveDefaultContactInfo(name, phone);
			break;

		case R.id.img_hotel_order_dropdown_arrow: // 选择预订份数按钮
			if (tab == 0) {
				mGridNumbers.setVisibility(View.VISIBLE);
				tab = 1;
				mImageRoomDropdown.setImageResource(R.drawable.mm_submenu_up);
			} else {
				mGridNumbers.setVisibility(View.GONE);
				tab = 0;
				mImageRoomDropdown.setImageResource(R.drawable.mm_submenu_down);
			}
			break;

		case R.id.hotel_pay_detail:// 计费明细
			showChargeDetails();
			break;

		case R.id.layout_discount_and_coupon: // 优惠与抵用券
			startSelectDiscountAndCouponActivityForResult(false);
			break;

		case R.id.layout_usage_time:
			{
				// The calendar gets the purchase window, the current usage date as yyyy-MM-dd, a
				// note when today cannot be booked, and the priced segments; its result comes back
				// under request 1008.
				Intent intent = CalendarActivity.getStartIntent(
						this,
						mBuyStartDate,
						mBuyEndDate,
						TimeUtils.getNewFormatDate(mUsageDate, "yyyy年MM月dd日",
								"yyyy-MM-dd"),
						null,
						(mBuyTodayTicket == 0) ? getString(R.string.can_not_buy_today_ticket)
								: null, mCalendarPrices);
				startActivityForResult(intent, 1008);
			}
			break;

		case R.id.layout_voucher:
			startSelectDiscountAndCouponActivityForResult(true);
			break;

		// 实名制
		case R.id.txt_id_type:
			// The tag was set to the row's holder in addIdItem, so one listener serves every row.
			showIdTypeDropdownDialog((IdViewHolder) v.getTag());
			break;
		}
	}

	/**
	 * Builds one charge line: the usage date and "unit price x quantity". When mShouldBlockPrice
	 * is set, the blocked-money text replaces the amount.
	 */
	private void showChargeDetails() {
		String usageDateInForm = TimeUtils.getNewFormatDate(mUsageDate,
				"yyyy年MM月dd日", "yyyy-MM-dd");

		String price;
		if (mShouldBlockPrice) {
			price = mStrBlockedMoney + " x " + mQuantity;
		} else {
			price = getFormatDoubleMoneyString(mProductPrice) + " x "
					+ mQuantity;
		}

		ArrayList<ChargeDetailsActivity.ChargeItem> listAllChargeItems = new ArrayList<ChargeDetailsActivity.ChargeItem>();
		listAllChargeItems.add(new ChargeDetailsActivity.ChargeItem(
				usageDateInForm, price));
		startChargeDetailsActivity(getString(R.string.tickets_cost),
				listAllChargeItems);
	}

	/**
	 * Inflates one ID row with the first type label, which matches the holder's default mIdType of
	 * 1. The holder is tagged onto all three inputs so shared listeners can reach it. When a field
	 * loses focus it is validated, and the validator shows a toast on failure.
	 */
	private void addIdItem() {
		View view = mLayoutInflater.inflate(R.layout.item_id, null);
		TextView txtIdType = (TextView) view.findViewById(R.id.txt_id_type);
		EditText editIdCode = (EditText) view.findViewById(R.id.edit_id_code);
		EditText editIdName = (EditText) view.findViewById(R.id.edit_id_name);
		IdViewHolder holder = new IdViewHolder(view, editIdName, txtIdType,
				editIdCode);

		txtIdType.setText(mIdTypeArray[0]);
		txtIdType.setOnClickListener(this);
		txtIdType.setTag(holder);

		editIdCode.setTag(holder);
		editIdCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					IdViewHolder holder = (IdViewHolder) v.getTag();
					// 校验失败时由isIdCodeOk()给出提示
					if (!isIdCodeOk(holder)) {
					}
				}
			}
		});

		editIdName.setTag(holder);
		editIdName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					IdViewHolder holder = (IdViewHolder) v.getTag();
					// 校验失败时由isIdNameOk()给出提示
					if (!isIdNameOk(holder)) {
					}
				}
			}
		});

		mIdViewHolders.add(holder);
		mLayoutTicketsNeedIdList.addView(view);
	}

	/**
	 * Target row count is 1 under rule 1, otherwise the ticket count. Rows are appended to grow
	 * and removed from the end to shrink, so earlier rows keep their input; with 3 rows and a
	 * quantity of 1, rows at index 2 and then 1 are removed.
	 */
	private void updateIdList() {
		if (mIsRealName) {
			int size;
			if (mRealNameRule == 1) {
				size = 1;
			} else {
				size = mQuantity;
			}
			int currentSize = mIdViewHolders.size();
			if (currentSize < size) {
				for (int i = currentSize; i < size; ++i) {
					addIdItem();
				}
			} else if (currentSize > size) {
				for (int i = currentSize - 1; i >= size; --i) {
					mLayoutTicketsNeedIdList.removeView(mIdViewHolders.get(i).mViewIdItem);
					mIdViewHolders.remove(i);
				}
			}
		}
	}

	private boolean isIdListOk() {
		if (!mIsRealName) {
			return true;
		}

		// Stops at the first failing row, so only one error toast appears per submit.
		for (int i = 0; i < mIdViewHolders.size(); ++i) {
			IdViewHolder holder = mIdViewHolders.get(i);
			if (!isIdOk(holder)) {
				return false;
			}
		}
		return true;
	}

	private boolean isIdOk(IdViewHolder holder) {
		if (!isIdNameOk(holder)) {
			return false;
		}
		if (!isIdCodeOk(holder)) {
			return false;
		}
		return true;
	}

	private boolean isIdNameOk(IdViewHolder holder) {
		String name = holder.mEditIdName.getText().toString();
		// A name needs at least two characters.
		boolean isNameOk = name.length() > 1;

		if (!isNameOk) {
			showToast(getString(R.string.id_name_error));
		}
		return isNameOk;
	}

	private boolean isIdCodeOk(IdViewHolder holder) {
		boolean isCodeOk = false;
		// ID cards pass when VerifyUtil.verifyId returns 0; every other type only needs at least 8
		// characters.
		switch (holder.mIdType) {
		case IdViewHolder.ID_TYPE_ID_CARD:
			if (VerifyUtil.verifyId(holder.mEditIdCode.getText().toString()) == 0) {
				isCodeOk = true;
			}
			break;
		default:
			if (holder.mEditIdCode.getText().toString().length() > 7) {
				isCodeOk = true;
			}
			break;
		}

		if (!isCodeOk) {
			showToast(getString(R.string.id_code_error));
		}
		return isCodeOk;
	}

	private void showIdTypeDropdownDialog(final IdViewHolder holder) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,
				R.layout.spinner_layout, mIdTypeArray);
		new AlertDialog.Builder(this)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Dialog positions start at 0 and type constants at 1, so position 0 maps
						// to ID_TYPE_ID_CARD.
						holder.mIdType = item + 1;
						holder.mTxtIdType.setText(mIdTypeArray[item]);
					}
				}).create().show();
	}

	/**
	 * 使用手机号、使用日期、数量向服务器检查是否可以预订
	 */
	private void checkOrderable() {
		final String phone = phone_number.getText().toString();
		// Nothing is sent unless the phone passes validation. The phone, date and count are
		// captured so the reply can be matched against the state at send time.
		if (Utility.isPhoneNumberOk(phone)) {
			final String usageDate = TimeUtils.getNewFormatDate(mUsageDate,
					"yyyy年MM月dd日", "yyyyMMdd");
			final int copys = mQuantity;

			JSONObject json = new JSONObject();
			try {
				json.put("memberCode",
						InitData.getMemberCode(getApplicationContext()));
				json.put("merchantType", "2");
				json.put("merchantCode", mOrderData.mMerchantCode);
				json.put("productCode", mOrderData.mProductCode);
				json.put("ticketPhone", phone);
				json.put("ticketDate", usageDate);
				json.put("ticketCopys", "" + copys);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LoadServerDataAPI.loadDataFromServer(this,
					"ORD_MemberOrderBeforeCheck", json.toString(),
					new DataLoadedCallback() {
						@Override
						public void dataLoadedCallback(String errorCode,
								String resultMessage) {
							if (isFinishing()) {
								return;
							}

							// An empty error code or message means the order is allowed, so the
							// warning is hidden. Otherwise the message is shown only if quantity,
							// date and phone still equal the sent values, so a late reply for old
							// input is dropped.
							if (StringUtil.isEmpty(errorCode)
									|| StringUtil.isEmpty(resultMessage)) {
								mTxtWarnning.setVisibility(View.GONE);
							} else {
								// 参数未变时才显示提示
								String currentUsageDate = TimeUtils
										.getNewFormatDate(mUsageDate,
												"yyyy年MM月dd日", "yyyyMMdd");
								String currentPhone = phone_number.getText()
										.toString();
								if (mQuantity == copys
										&& currentUsageDate.equals(usageDate)
										&& currentPhone.equals(phone)) {
									mTxtWarnning.setText(resultMessage);
									mTxtWarnning.setVisibility(View.VISIBLE);
								}
							}
						}
					});
		}
	}

	private void initLayoutByOrderableQuantityLimit(
			int maxOrderableQuantity) {
		// Stores the cap that the plus button checks, then rebuilds the grid with at most 10
		// buttons. A cap of 25 gives buttons 1 to 10, while plus still allows up to 25. Rebuilding
		// drops the old children and the old highlighted button.
		mMaxOrderableQuantity = maxOrderableQuantity;

		if (mGridNumbers == null) {
			mGridNumbers = (GridView) findViewById(R.id.grid_1_to_10_buttons);
		} else {
			// mTxtLastNumber是上一次的
			mTxtLastNumber = null;
			mGridNumbers.removeViewsInLayout(0, mGridNumbers.getChildCount());
		}

		List<Map<String, String>> dataset = new LinkedList<Map<String, String>>();

		if (maxOrderableQuantity > 10) {
			maxOrderableQuantity = 10;
		}
		for (int i = 1; i <= maxOrderableQuantity; ++i) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("N", "" + i);
			dataset.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, dataset,
				R.layout.item_button, new String[] { "N" },
				new int[] { R.id.btn_number });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				((TextView) view).setText(textRepresentation);
				view.setOnClickListener(TicketsOrderActivity.this);

				// The button whose label equals the current quantity is highlighted blue and
				// disabled, and the previously highlighted one is restored to normal.
				if (mQuantity == Integer.valueOf(textRepresentation)
						&& !view.equals(mTxtLastNumber)) {
					if (mTxtLastNumber != null) {
						mTxtLastNumber.setTextColor(mResources
								.getColor(R.color.primary_text));
						mTxtLastNumber.setEnabled(true);
					}
					mTxtLastNumber = (TextView) view;
					mTxtLastNumber.setTextColor(mResources
							.getColor(R.color.blue));
					mTxtLastNumber.setEnabled(false);
				}

				return true;
			}
		});
		mGridNumbers.setAdapter(adapter);

		// A cap of 0 leaves the grid empty, shows a "none available" toast and closes the screen.
		if (maxOrderableQuantity == 0) {
			showToast(R.string.load_product_list_none);
			finish();
		}
	}

	@Override
	protected void onLoggedIn() {
		super.onLoggedIn();

		// 填充 联系人，电话号码
		String name = getDefaultContactName();
		String phone = getDefaultContactPhone();
		if (!StringUtil.isEmpty(name)) {
			order_people_writer.setText(name);
			order_people_writer.setSelection(name.length());
		}
		if (!StringUtil.isEmpty(phone)) {
			phone_number.setText(phone);
			phone_number.setSelection(phone.length());
		}

		phone_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = phone_number.getText().toString();

				mTxtWarnning.setVisibility(View.GONE);
				if (phone != null && phone.length() == 11) { // 表示“完成”
					checkOrderable();
				}
			}
		});

		// 显示正确的提示
		checkOrderable();
	}

	@Override
	public void onAllDataLoaded() {
		// Builds the flash-sale window: the start is the later of the offer's begin date and the
		// system date, and the end defaults to 30 days after the start. The offer is dropped, and
		// mSnapUpInfo nulled, if start is after end or fewer than 1 unit is available.
		String systemDate = mSystemDate;
		String snapUpBuyStartDate = null;
		String snapUpBuyEndDate = null;
		if (mOrderData.mSnapUpInfo != null) {
			boolean isDateOk = true;
			Integer interval = TimeUtils
					.getDayInterval(mOrderData.mSnapUpInfo.UseBeginTime,
							systemDate, "yyyy-MM-dd");
			if (interval != null && interval < 0) {
				snapUpBuyStartDate = mOrderData.mSnapUpInfo.UseBeginTime;
			} else {
				snapUpBuyStartDate = systemDate;
			}
			snapUpBuyEndDate = mOrderData.mSnapUpInfo.UseEndTime;
			if (StringUtil.isEmpty(snapUpBuyEndDate)) {
				snapUpBuyEndDate = TimeUtils.add(snapUpBuyStartDate,
						"yyyy-MM-dd", Calendar.DAY_OF_YEAR, MAX_DEFAULT_RANGE);
			}

			interval = TimeUtils.getDayInterval(snapUpBuyStartDate, snapUpBuyEndDate, "yyyy-MM-dd");
			if (interval == null || interval < 0) { // 起始时间比结束时间还晚
				isDateOk = false;
			}
			int maxProductCount = (int) mOrderData.mSnapUpInfo.getAvailableQuantity();

			if (isDateOk && maxProductCount >= 1) {
				mSnapUpMaxOrderableQuantity = maxProductCount;

				mProductPrice = mOrderData.mSnapUpInfo.SalePrice;
				mIsSnapUpPrice = true;
			} else {
				mProductPrice = mOrderData.mUsualPrice;
				mOrderData.mSnapUpInfo = null;
				mIsSnapUpPrice = false;
			}
		}

		// Without a flash sale the usual window must have start on or before end and end on or
		// after the system date; otherwise the screen closes with a tagged data-error toast. The
		// whole window becomes one usual-price segment.
		if (!mIsSnapUpPrice) {
			Integer interval = TimeUtils.getDayInterval(mBuyStartDate, mBuyEndDate, "yyyy-MM-dd");
			if (interval == null || interval < 0) { // 起始时间比结束时间还晚
				showToast(getString(R.string.data_error) + "[se]");
				finish();
				return;
			}

			interval = TimeUtils.getDayInterval(systemDate, mBuyEndDate, "yyyy-MM-dd");
			if (interval == null || interval < 0) { // 当前日期已超过结束时间
				showToast(getString(R.string.data_error) + "[s]");
				finish();
				return;
			}

			mCalendarPrices.add(new CalendarPrice(mBuyStartDate, mBuyEndDate,
					mProductPrice, false));
		} else {
			// The sale segment is added first so getCalendarPrice prefers it wherever segments
			// overlap. Usual-price segments then cover the parts of a valid usual window outside
			// the sale. A usual window of the 1st to 20th with a sale from the 5th to 10th yields
			// sale 5–10, usual 1–4 and usual 11–20.
			mCalendarPrices.add(new CalendarPrice(snapUpBuyStartDate,
					snapUpBuyEndDate, mOrderData.mSnapUpInfo.SalePrice,
					true));

			// 正常购买日期有效时，把抢购日期以外的部分作为普通价格
			Integer interval = TimeUtils.getDayInterval(mBuyStartDate, mBuyEndDate, "yyyy-MM-dd");
			Integer endInterval = TimeUtils.getDayInterval(systemDate, mBuyEndDate, "yyyy-MM-dd");
			if (interval != null && interval >= 0 && endInterval != null
					&& endInterval >= 0) {
				boolean isSnapUpStartEarly = false; // 抢购起始时间是否比正常购买的起始时间早或相同
				boolean isSnapUpEndLater = false; // 抢购结束时间是否比正常购买的结束时间晚或相同

				interval = TimeUtils.getDayInterval(mBuyStartDate, snapUpBuyStartDate, "yyyy-MM-dd");
				if (interval != null && interval <= 0) {
					isSnapUpStartEarly = true;
				}
				interval = TimeUtils.getDayInterval(mBuyEndDate, snapUpBuyEndDate, "yyyy-MM-dd");
				if (interval != null && interval >= 0) {
					isSnapUpEndLater = true;
				}

				// When the sale starts later, the usual segment ends the day before the sale
				// starts, but never past the usual end: with a usual window of the 1st to 20th and
				// a sale starting the 25th, the end of the 24th is capped to the 20th.
				if (!isSnapUpStartEarly) {
					String calendarPriceEnd = TimeUtils.add(snapUpBuyStartDate,
							"yyyy-MM-dd", Calendar.DATE, -1);
					interval = TimeUtils.getDayInterval(mBuyEndDate,
							calendarPriceEnd, "yyyy-MM-dd");
					if (interval != null && interval > 0) {
						calendarPriceEnd = mBuyEndDate;
					}
					mCalendarPrices.add(new CalendarPrice(mBuyStartDate,
							calendarPriceEnd, mOrderData.mUsualPrice, false));
				}

				// When the sale ends earlier, the usual segment starts the day after the sale
				// ends, but never before the usual start.
				if (!isSnapUpEndLater) {
					String calendarPriceStart = TimeUtils.add(snapUpBuyEndDate,
							"yyyy-MM-dd", Calendar.DATE, 1);
					interval = TimeUtils.getDayInterval(mBuyStartDate,
							calendarPriceStart, "yyyy-MM-dd");
					if (interval != null && interval < 0) {
						calendarPriceStart = mBuyStartDate;
					}
					mCalendarPrices.add(new CalendarPrice(calendarPriceStart,
							mBuyEndDate, mOrderData.mUsualPrice, false));
				}

				// The purchase window is widened to the union of both windows, so the calendar can
				// reach every priced day.
				if (isSnapUpStartEarly) {
					mBuyStartDate = snapUpBuyStartDate;
				}
				if (isSnapUpEndLater) {
					mBuyEndDate = snapUpBuyEndDate;
				}
			} else {
				// 正常购买日期无效时，使用抢购的时间
				mBuyStartDate = snapUpBuyStartDate;
				mBuyEndDate = snapUpBuyEndDate;
			}
		}

		// The default usage date is the first day of the active window, and the grid is sized by
		// that window's cap.
		if (mIsSnapUpPrice) {
			mUsageDate = TimeUtils
					.getNewFormatDate(snapUpBuyStartDate, "yyyy-MM-dd",
							"yyyy年MM月dd日");
			initLayoutByOrderableQuantityLimit(mSnapUpMaxOrderableQuantity);
		} else {
			mUsageDate = TimeUtils.getNewFormatDate(mBuyStartDate, "yyyy-MM-dd",
					"yyyy年MM月dd日");
			initLayoutByOrderableQuantityLimit(mNormalMaxOrderableQuantity);
		}

		// The day of week is derived from the display-format date just set.
		mUsageWeek = "星期"
				+ TimeUtils.getDayOfWeek(mUsageDate, "yyyy年MM月dd日");
		mTxtUsageTime.setText(mUsageDate + "  " + mUsageWeek);

		// The base class is called last, after price, window, usage date and grid are all ready.
		super.onAllDataLoaded();
	}

	@Override
	protected void onQuantityChanged() {
		super.onQuantityChanged();

		// Moves the highlight to the grid button at index quantity - 1 when it exists; a quantity
		// of 12 with ten buttons leaves none highlighted. mGridNumbers is only assigned in
		// initLayoutByOrderableQuantityLimit, so this relies on that having run.
		if (mTxtLastNumber != null) {
			mTxtLastNumber.setEnabled(true);
			mTxtLastNumber.setTextColor(mResources
					.getColor(R.color.primary_text));
		}

		if (mQuantity <= mGridNumbers.getChildCount()) {
			mTxtLastNumber = (TextView) mGridNumbers
					.getChildAt(mQuantity - 1);
			mTxtLastNumber.setEnabled(false);
			mTxtLastNumber.setTextColor(mResources.getColor(R.color.blue));
		} else {
			mTxtLastNumber = null;
		}

		if (mQuantity == 1) {
			room_count_down.setVisibility(View.GONE);
		} else {
			room_count_down.setVisibility(View.VISIBLE);
		}
		mTxtOrderCount.setText(mQuantity + mOrderCountUnit);

		// 更新身份证信息列表
		updateIdList();
	}

	/**
	 * Linear search for the first segment whose range contains the date, in the yyyy-MM-dd form
	 * the calendar returns; null means the date is not orderable.
	 */
	private CalendarPrice getCalendarPrice(String date) {
		if (mCalendarPrices != null) {
			int size = mCalendarPrices.size();
			CalendarPrice calendarPrice = null;
			for (int i = 0; i < size; ++i) {
				calendarPrice = mCalendarPrices.get(i);
				if (calendarPrice.isMatch(date)) {
					return calendarPrice;
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public void getDiscountRuleAndCouponInfo(DiscoutCouponRule info) {
		super.getDiscountRuleAndCouponInfo(info);
		// The discount or coupon is computed on the base total, and the platform voucher on what
		// remains after it; both totals are then shown and the amount due is refreshed.
		discountAndCouponMoney = checkAndChooseCouponORDiscount(getBaseTotal(), -1);
		platMoney = checkPlatCoupon(getBaseTotal() - discountAndCouponMoney, -1);
		setDiscountAndCouponTotal(discountAndCouponMoney);
		setVoucherTotal(platMoney);
		setNeedPay(getNeedPay());
	}

	/**
	 * Holds the views of one ID row and its chosen type, 1 to 3 per the constants. The default of
	 * 1 matches the first label set in addIdItem.
	 */
	private class IdViewHolder {
		public static final int ID_TYPE_ID_CARD = 1;
		public static final int ID_TYPE_PASSPORT = 2;
		public static final int ID_TYPE_OTHER = 3;
		public int mIdType = 1;
		public View mViewIdItem;
		public EditText mEditIdName;
		public TextView mTxtIdType;
		public EditText mEditIdCode;

		public IdViewHolder(View idItem, EditText idName, TextView idType,
				EditText idCode) {
			mViewIdItem = idItem;
			mEditIdName = idName;
			mTxtIdType = idType;
			mEditIdCode = idCode;
		}
	}
}
