/*
 * Drives a daily-rental order screen: it binds four per-order charge rows (base insurance,
 * service, night pick-up/return, third-party insurance), a daily-rent discount row, coupon/voucher
 * rows, a need-pay row and a submit button, then keeps their amounts in step. A subclass supplies
 * the times, product info, discount rule and the per-unit service amount, and calculationDays must
 * run before any amount is computed because mDayCount and mHasHalfDay feed every charge.
 * setBaseTotal refreshes the discount row and caches each charge in mDailyAmounts, which
 * getNeedPay, the charge-details screen and getOrderParam all read. Clicks toggle insurance, open
 * coupon/voucher selection, show charge details or explanations, or submit the order.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.ChargeDetailsActivity.ChargeItem;
import com.pellator.traverclient.data.DailyProductInfo;
import com.pellator.traverclient.data.DailyRentDiscountRule;
import com.pellator.traverclient.data.DailyRentDiscountRule.DiscountInfo;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.order.OrderBaseActivity;
import com.pellator.traverclient.order.OrderGenarateActivity;
import com.pellator.traverclient.order.OrderParam;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MessageDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class DailyOrderBaseActivity extends OrderBaseActivity
	                                         implements View.OnClickListener
{
	/**
	 * Supplies prices, insurance rates, the night window and the daily hour limit; most methods
	 * dereference it without a null check, so it must be set before amounts are refreshed or rows
	 * clicked.
	 */
	protected DailyProductInfo mDailyProductInfo;
	/**
	 * Null means no daily-rent discount; isDailyRentDiscountAvailable also treats snap-up pricing
	 * as no discount.
	 */
	protected DailyRentDiscountRule mDailyRentDiscountRule;
	protected Button mBtnSubmitOrder;

	/**
	 * Whole rental days from calculationDays; mHasHalfDay marks leftover time below the product's
	 * hour limit.
	 */
	protected int mDayCount;
	protected boolean mHasHalfDay = false;
	/**
	 * Timestamps in yyyyMMddHHmmss form; the night-fee check reads characters 8 to 12 as HHmm.
	 */
	protected String mBeginTime = "", mEndTime = "";

	protected String mStrUnselected;
	/**
	 * Both insurances start selected and are flipped by the img_check click handler.
	 */
	protected boolean mIsBaseInsuranceSelected = true;
	protected boolean mIsThirdInsuranceSelected = true;

	// 日租界面需显示的4项金额的布局，及其在DAILY_AMOUNT_LAYOUT_IDS中的对应序号
	protected final int[] DAILY_AMOUNT_LAYOUT_IDS = new int[] { R.id.layout_base_insurance,
		    R.id.layout_service_amount, R.id.layout_night_amount, R.id.layout_third_insurance,};
	/**
	 * Shared indices into DAILY_AMOUNT_LAYOUT_IDS, DAILY_AMOUNT_KEY_IDS, mTxtDailyAmounts and
	 * mDailyAmounts; the question-mark view carries one as its tag.
	 */
	protected final int DAILY_BASE_INSURANCE = 0;
	protected final int DAILY_SERVICE_AMOUNT = 1;
	protected final int DAILY_NIGHT_AMOUNT = 2;
	protected final int DAILY_THIRD_INSURANCE = 3;

	private ViewGroup mLayoutDailyRentDiscount;
	private TextView mTxtDailyRentDiscountDesc;
	private TextView mTxtDailyRentDiscountAmount;

	private final int[] DAILY_AMOUNT_KEY_IDS = new int[] { R.string.basic_insurance,
			R.string.service_amount, R.string.night_amount, R.string.third_insurance,};

	/**
	 * Value text of each charge row, filled in initialize; a row missing from the layout leaves
	 * its slot null.
	 */
	private final TextView[] mTxtDailyAmounts = new TextView[4];
	/**
	 * Cached order-level amount of each charge row; insurance slots are written by setInsurance,
	 * service and night slots by setDailyAmount, and their sum is added to the need-pay amount.
	 */
	private final double[] mDailyAmounts = new double[] { 0, 0, 0, 0, };
	/**
	 * Night fees are kept apart so getOrderParam can send pick-up and return fees separately,
	 * while mDailyAmounts holds only their sum.
	 */
	private double mNightGetCarAmount = 0, mNightReturnCarAmount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initialize()
	{
		super.initialize();
		mStrUnselected = getString(R.string.unselected);
		// Binds each charge row's label and value, and tags its question-mark view with the row
		// index so onClick can tell which explanation to show.
		for (int i = 0; i < DAILY_AMOUNT_LAYOUT_IDS.length; ++i)
		{
			final View layoutQmRow = findViewById(DAILY_AMOUNT_LAYOUT_IDS[i]);
			if (layoutQmRow != null)
			{
				final TextView txtKey = (TextView)layoutQmRow.findViewById(R.id.txt_key);
				if ((txtKey != null) && (0 <= i) && (i < DAILY_AMOUNT_KEY_IDS.length)
					    && (DAILY_AMOUNT_KEY_IDS[i] > 0))
				{
					txtKey.setText(DAILY_AMOUNT_KEY_IDS[i]);
				}
				if (i < mTxtDailyAmounts.length)
				{
					mTxtDailyAmounts[i] = (TextView)layoutQmRow.findViewById(R.id.txt_value);
				}
				final View layoutQm = layoutQmRow.findViewById(R.id.layout_question_mark);
				if (layoutQm != null)
				{
					layoutQm.setTag(i);
				}
			}
		}
		// 日租优惠
		mLayoutDailyRentDiscount = (ViewGroup)findViewById(R.id.layout_daily_rent_discount);
		// The discount row reuses the key/value row layout but is display-only, so its arrow is
		// hidden and clicks are off; it stays hidden until setDailyRentDiscountTotal finds a best
		// discount.
		mTxtDailyRentDiscountDesc = (TextView)mLayoutDailyRentDiscount.findViewById(R.id.txt_key);
		mTxtDailyRentDiscountAmount = (TextView)mLayoutDailyRentDiscount
			    .findViewById(R.id.txt_value);
		mLayoutDailyRentDiscount.findViewById(R.id.img_arrow).setVisibility(View.GONE);
		mLayoutDailyRentDiscount.setClickable(false);
		mLayoutDailyRentDiscount.setVisibility(View.GONE);
		// 优惠券
		View layoutAmount = findViewById(R.id.layout_discount_and_coupon);
		TextView txtDiscountAndCouponKey = (TextView)layoutAmount.findViewById(R.id.txt_key);
		txtDiscountAndCouponKey.setText(R.string.string_select_discountandcoupon);
		txtDiscountAndCouponKey.setTextColor(getResources().getColor(R.color.primary_text));
		mTxtDiscountAndCouponTotal = (TextView)layoutAmount.findViewById(R.id.txt_value);
		mTxtDiscountAndCouponTotal.setTextColor(getResources().getColor(R.color.red));
		// 代金券
		layoutAmount = findViewById(R.id.layout_voucher);
		TextView txtVoucher = (TextView)layoutAmount.findViewById(R.id.txt_key);
		txtVoucher.setText(R.string.voucher);
		txtVoucher.setTextColor(getResources().getColor(R.color.primary_text));
		mTxtVoucherTotal = (TextView)layoutAmount.findViewById(R.id.txt_value);
		mTxtVoucherTotal.setTextColor(getResources().getColor(R.color.red));
		// 代金券与优惠券冲突提示
		mTxtCouponAndVoucherTips = (TextView)findViewById(R.id.txt_coupon_and_voucher_tips);
		// 需付款项
		layoutAmount = findViewById(R.id.layout_need_pay);
		((TextView)layoutAmount.findViewById(R.id.txt_key)).setText(R.string.need_pay_detail);
		mTxtNeedPay = (TextView)layoutAmount.findViewById(R.id.txt_value);
		mTxtNeedPay.setTextColor(getResources().getColor(R.color.btn_brown_normal));
		// 提交按钮
		mBtnSubmitOrder = (Button)findViewById(R.id.btn_submit_order);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
			// 1001 is the request code onClick uses to open the order-generation screen; an OK
			// result closes this screen with OK as well.
			case 1001: // 跳往订单生成界面：
			{
				if (resultCode == RESULT_OK)
				{
					setResultOkAndFinish();
				}
				break;
			}
			default:
			{
				super.onActivityResult(requestCode, resultCode, intent);
				break;
			}
		}
	}

	@Override
	public void onClick(final View v)
	{
		switch (v.getId())
		{
			case R.id.btn_submit_order: // 提交订单
			{
				if (isOrderTimeout()){
				    break;
				}
				// The button is disabled while the order parameters are built and the next step is
				// started, and is re-enabled on every path out of this case.
				mBtnSubmitOrder.setEnabled(false); // 防止重复提交
				final OrderParam orderParam = getOrderParam();
				if (orderParam == null)
				{
					mBtnSubmitOrder.setEnabled(true); // 防止重复提交
					break;
				}
				// A zero amount goes straight to freePay; any other amount opens the
				// order-generation screen for payment.
				if (getNeedPay() == 0)
				{
					freePay("ORD_GenarateDailyRentOrder", orderParam.toString(),
						    ConstantPool.getUrlCgi(), true);
				}
				else
				{
					final String mMerchantName = mOrderData.mMerchantName;
					final String mProductName = mDailyProductInfo.mProductName;
					final Intent intent = OrderGenarateActivity.getStartIntent(DailyOrderBaseActivity.this,
							"ORD_GenarateDailyRentOrder", orderParam.toString(), mMerchantName,
						    mProductName);
					startActivityForResult(intent, 1001);
				}
				mBtnSubmitOrder.setEnabled(true); // 防止重复提交
				break;
			}
			case R.id.img_check:
			{
				// A missing or non-numeric tag gives -1; only the base and third-party insurance
				// indices toggle anything, so isSelected stays null for others and nothing
				// changes.
				final int index = Utility.convertInt(v.getTag(), -1);
				Boolean isSelected = null;
				double insuranceAmount = -1; // 下面已经判断 isSelected
				if (index == DAILY_BASE_INSURANCE)
				{
					// Flips the stored selection and keeps the new value for the icon and amount
					// update below.
					isSelected = mIsBaseInsuranceSelected = !mIsBaseInsuranceSelected;
					insuranceAmount = mDailyProductInfo.mBaseInsurance;
				}
				else if (index == DAILY_THIRD_INSURANCE)
				{
					isSelected = mIsThirdInsuranceSelected = !mIsThirdInsuranceSelected;
					insuranceAmount = mDailyProductInfo.mThirdInsurance;
				}
				if (isSelected != null)
				{
					((ImageView)v).setImageResource(isSelected ? R.drawable.checkbox_selected
							: R.drawable.checkbox_unselected);
					// Recomputes this row's cached amount before the need-pay total, which sums
					// the cached amounts.
					setInsurance(isSelected, insuranceAmount, index);
					setNeedPay(getNeedPay());
				}
				break;
			}
			case R.id.layout_discount_and_coupon: // 优惠券
			{
				// Coupons are refused for special-price and wholesale orders, and when a
				// daily-rent discount applies whose rule permits neither a discount nor a coupon
				// for the current day count.
				if (mIsSpecialPrice)
				{
					Toast.makeText(
							DailyOrderBaseActivity.this,
						    MessageFormat.format(
						        getString(R.string.discount_coupon_unavailable_in_specials),
							        getString(R.string.product)), Toast.LENGTH_SHORT).show();
					break;
				}
				if (InitData.getIsWholesalePrice()){
				    showToast(getString(R.string.wholesale_order_can_not_reduce));
				    break;
				}
				// 有日租优惠就显示不能使用优惠券，没有就使用优惠券
				if (isDailyRentDiscountAvailable() && !mDailyRentDiscountRule.canUseDiscount(mDayCount)
					    && !mDailyRentDiscountRule.canUseCoupon(mDayCount)){
					showToast(getString(R.string.already_had_discount));
                       break;
				}
				// false opens coupon selection; the voucher row below passes true.
				startSelectDiscountAndCouponActivityForResult(false);
				break;
			}
			case R.id.layout_voucher: // 代金券
			{
				startSelectDiscountAndCouponActivityForResult(true);
				break;
			}
			case R.id.layout_need_pay: // 需付款项
			{
				showChargeDetails();
				break;
			}
			case R.id.layout_question_mark:
			{
				showDailyAmountDescDialog(Utility.convertInt(v.getTag(), -1));
				break;
			}
			default: // 该界面所有onClick绑定都应该在这儿有记录，防止添加新项时忽略
			{
				debug("onClick(): id = " + v.getId());
				break;
			}
		}
	}

	// 需付款项
	private void showChargeDetails()
	{
		// The per-day price map is needed for every segment; without it the details are not shown.
		if (mDailyProductInfo.mDailyPrices == null)
		{
			showToast("数据异常[dp]");
			return;
		}

		final ArrayList<ChargeItem> chargeList = new ArrayList<ChargeItem>();
		// beginEnd carries each segment's end, which becomes the next segment's start.
		String beginEnd = mBeginTime; // 日租起始时间
		int dayCount = mDayCount;
		// A half day is listed as one more segment, so the detail lines match the insurance day
		// count.
		if (mHasHalfDay)
			++dayCount;
		final String strDayCount = " x " + dayCount;
		final String strProductCount = " x " + mQuantity;
		InitData.getIsWholesalePrice();

		// With 2 days plus a half day there are three segments: begin to begin+1 day, begin+1 day
		// to begin+2 days, and begin+2 days to mEndTime.
		for (int i = 0; i < dayCount; ++i)
		{
			final String strBeginTime = beginEnd;// 每天开始时间
			if (i == dayCount - 1)
			{
				beginEnd = mEndTime;
			}
			else
			{
				// Each boundary is offset from mBeginTime by i+1 days rather than added to the
				// previous boundary.
				beginEnd = TimeUtils.add(mBeginTime, "yyyyMMddHHmmss", Calendar.DAY_OF_MONTH, i + 1);
			}
			// Prices are keyed by each segment's start timestamp string.
			Double price = mDailyProductInfo.mDailyPrices.get(strBeginTime);
			// Snap-up orders use the sale price for every segment and skip the map lookup and its
			// check.
			if (mIsSnapUpPrice)
			{
				price = mOrderData.mSnapUpInfo.SalePrice;
			}
			else if ((price == null) || price.isNaN())
			{
				showToast("数据异常[pp]");
				return;
			}
			String strCharge;
			if (mShouldBlockPrice)
			{
				strCharge = mStrBlockedMoney + strProductCount;
			}
			else
			{
				strCharge = getFormatDoubleMoneyString(price) + strProductCount;
			}
			// 时间段：开始时间  --  结束时间
			final String desc = TimeUtils.getNewFormatDate(strBeginTime, "yyyyMMddHHmmss", "MM-dd HH:mm")
				    + "  --  " + TimeUtils.getNewFormatDate(beginEnd, "yyyyMMddHHmmss", "MM-dd HH:mm");
			chargeList.add(new ChargeItem(desc, strCharge));
		}

		// 服务费
		String serviceCharge;
		// 夜间费
		String nightGetCarCharge;
		String nightReturnCarCharge;
		// 基本保险
		String baseInsuranceCharge;
		// 第三者
		String thirdInsuranceCharge;

		if (mShouldBlockPrice)
		{
			serviceCharge = mStrBlockedMoney;
			nightGetCarCharge = mStrBlockedMoney;
			nightReturnCarCharge = mStrBlockedMoney;
			baseInsuranceCharge = mStrBlockedMoney;
			thirdInsuranceCharge = mStrBlockedMoney;
		}
		else
		{
			// Detail amounts are per unit, with quantity appended as text; passing false means a
			// bad night window yields 0 instead of closing the screen.
			double dailyAmount = getBaseServiceAmount();
			serviceCharge = getFormatDoubleMoneyString(dailyAmount);
			nightGetCarCharge = getFormatDoubleMoneyString(getBaseNightAmount(true, false));
			nightReturnCarCharge = getFormatDoubleMoneyString(getBaseNightAmount(false, false));
			// Insurance is shown per day and is 0 when unselected or when the product rate is not
			// positive.
			if (mIsBaseInsuranceSelected && (mDailyProductInfo.mBaseInsurance > 0))
			{
				dailyAmount = mDailyProductInfo.mBaseInsurance;
			}
			else
			{
				dailyAmount = 0;
			}
			baseInsuranceCharge = getFormatDoubleMoneyString(dailyAmount);
			if (mIsThirdInsuranceSelected && (mDailyProductInfo.mThirdInsurance > 0))
				dailyAmount = mDailyProductInfo.mThirdInsurance;
			else
				dailyAmount = 0;
			thirdInsuranceCharge = getFormatDoubleMoneyString(dailyAmount);
		}
		// 日租夜间费与保险
		if (findViewById(R.id.layout_service_amount).getVisibility() == View.VISIBLE){
		    chargeList.add(new ChargeItem("服务费", serviceCharge + strProductCount));
		}
		chargeList.add(new ChargeItem("夜间取车费", nightGetCarCharge + strProductCount));
		chargeList.add(new ChargeItem("夜间还车费", nightReturnCarCharge + strProductCount));
		// Insurance lines multiply by the day count including the half day, while night fees apply
		// once per unit.
		chargeList.add(new ChargeItem("基本保险", baseInsuranceCharge + strDayCount + strProductCount));
		chargeList.add(new ChargeItem("不计免赔险", thirdInsuranceCharge + strDayCount
			    + strProductCount));

		startChargeDetailsActivity(getString(R.string.daily_charge), chargeList);
	}

	/**
	 * 基本优惠金额确认
	 */
	@Override
	protected void calculationDiscount()
	{
		// The superclass discount is applied only when no daily-rent discount applies or the rule
		// allows a discount for this day count.
		if(!isDailyRentDiscountAvailable()||mDailyRentDiscountRule.canUseDiscount(mDayCount)){
		    super.calculationDiscount();
		}
		
	}

	/**
	 * 返回 mDailyProductInfo.mTotalAfterDiscountAmount * mQuantity
	 */
	@Override
	protected double getBaseTotal()
	{
	return mDailyProductInfo.mTotalAfterDiscountAmount * this.mQuantity;
	}

	/**
	 * 可用优惠券时返回 mMaxUsingCouponAmount * getDays() * mQuantity，否则返回0
	 */
	@Override
	protected double getMaxUsingCouponBaseAmount()
	{
	// Returns 0 when coupons are unavailable or the daily discount rule forbids them; otherwise,
	// for example, a cap of 20 over 2.5 days with quantity 2 gives 100.
	if(!isDiscountAndCouponAvailable()||(isDailyRentDiscountAvailable()&&!mDailyRentDiscountRule.canUseCoupon(mDayCount))){
	    return 0;
	}
		final double amount = mMaxUsingCouponAmount * getDays() * mQuantity;
		return (amount > 0) ? amount : 0;
	}

	/**
	 * 传入原价，日租优惠另行计算
	 */
	@Override
	protected void setBaseTotal(final double baseTotal)
	{
		// The argument is ignored in favour of the pre-discount total, since the daily discount is
		// shown as its own line; the cached daily amounts are then refreshed so getNeedPay sums
		// current values.
		super.setBaseTotal(getOriginalTotal());
		setDailyRentDiscountTotal();
		setDailyAmount();
	}

	// 原价一次汇总，返回mQuantity * mDailyProductInfo.mTotalAmount
	protected double getOriginalTotal()
	{
		// Zero when no product info is set.
		return (mDailyProductInfo == null) ? 0 : (mDailyProductInfo.mTotalAmount * mQuantity);
	}

	@Override
	protected double getNeedPay()
	{
		// Example: original 300, discount 20, merchant coupon 0, platform 10, daily discount 30
		// and daily charges 50 give 290; any result at or below 0.01 becomes 0.01.
		double needPay = getOriginalTotal() - discountMoney - merchantCouponMonye - platMoney
			    - getDailyRentDiscountTotal() + getDailyAmountSum();
		if (needPay <= 0.01)
		{
			needPay = 0.01;
		}
		return needPay;
	}

	// 显示日租优惠
	private void setDailyRentDiscountTotal()
	{
		if (isDailyRentDiscountAvailable())
		{
			// Picks the best discount for the current whole-day count; null hides the row.
			final DiscountInfo discountInfo = mDailyRentDiscountRule.getBestDiscountInfo(mDayCount);
			if (discountInfo == null)
			{
				mLayoutDailyRentDiscount.setVisibility(View.GONE);
			}
			else
			{
				mLayoutDailyRentDiscount.setVisibility(View.VISIBLE);
				final String desc = MessageFormat.format(
						getString(R.string.daily_rent_discount_desc), discountInfo.mFullTime,
				        getSimpleDoubleString(discountInfo.mFullDiscount * 10, 10.0));
				mTxtDailyRentDiscountDesc.setText(desc);
				mTxtDailyRentDiscountAmount
					    .setText(mShouldBlockPrice ? mStrBlockedMoney : "-"
						        + getFormatDoubleMoneyString(getDailyRentDiscountTotal()));
			}
		}
		else
		{
			mLayoutDailyRentDiscount.setVisibility(View.GONE);
		}
	}

	/**
	 * 日租优惠金额：原价减去 mDailyProductInfo.mTotalAfterDiscountAmount * mQuantity
	 *
	 * <li>若不可用，输出固定值0
	 */
	private double getDailyRentDiscountTotal()
	{
		// Example: an original total of 300 with an after-discount total of 270 at quantity 1
		// gives a discount of 30.
		return !isDailyRentDiscountAvailable() ? 0 : getOriginalTotal()
			    - mDailyProductInfo.mTotalAfterDiscountAmount * mQuantity;
	}

	@Override
	protected void startChargeDetailsActivity(final String chargeTitle,
			final ArrayList<ChargeItem> chargeList)
	{
		final double originalTotal = getOriginalTotal();
		// Passes the gross total (daily charges plus original price) and each discount separately
		// so the details screen can list them.
		startActivity(ChargeDetailsActivity.getStartIntent(this, chargeTitle, getDailyAmountSum()
				+ originalTotal, chargeList, discountMoney + merchantCouponMonye, platMoney,
		        isDailyRentDiscountAvailable() ? mDailyRentDiscountRule.getBestDiscountInfo(mDayCount)
				        : null, getDailyRentDiscountTotal()));
	}

	/**
	 * Refreshes all four cached charges; night fees here pass true, so unreadable times or night
	 * windows close the screen.
	 */
	private void setDailyAmount()
	{
		// 基本保险
		setInsurance(mIsBaseInsuranceSelected, mDailyProductInfo.mBaseInsurance, DAILY_BASE_INSURANCE);
		// 不计免赔险
		setInsurance(mIsThirdInsuranceSelected, mDailyProductInfo.mThirdInsurance, DAILY_THIRD_INSURANCE);
		// 服务费
		final double totalServiceAmount = getBaseServiceAmount() * mQuantity;
		if (mShouldBlockPrice)
		{
			mTxtDailyAmounts[DAILY_SERVICE_AMOUNT].setText(mStrBlockedMoney);
		}
		else
		{
			mTxtDailyAmounts[DAILY_SERVICE_AMOUNT].setText(getFormatDoubleMoneyString(totalServiceAmount));
		}
		mDailyAmounts[DAILY_SERVICE_AMOUNT] = totalServiceAmount;

		// 夜间费
		mNightGetCarAmount = getBaseNightAmount(true, true) * mQuantity;
		mNightReturnCarAmount = getBaseNightAmount(false, true) * mQuantity;
		mDailyAmounts[DAILY_NIGHT_AMOUNT] = mNightGetCarAmount + mNightReturnCarAmount;
		if (mShouldBlockPrice)
		{
			mTxtDailyAmounts[DAILY_NIGHT_AMOUNT].setText(mStrBlockedMoney);
		}
		else
		{
			mTxtDailyAmounts[DAILY_NIGHT_AMOUNT]
				    .setText(getFormatDoubleMoneyString(mDailyAmounts[DAILY_NIGHT_AMOUNT]));
		}
	}

	private void setInsurance(boolean isSelected, double insuranceAmount, int index)
	{
		if ((index == DAILY_BASE_INSURANCE) || (index == DAILY_THIRD_INSURANCE))
		{
			double amount = 0;
			if (isSelected)
			{
				// A half day counts as a full insurance day: 2 days plus a half at 30 per day with
				// quantity 2 gives 3 × 30 × 2 = 180.
				final int dayCount = mDayCount + (mHasHalfDay ? 1 : 0);
				if (insuranceAmount > 0)
				{
					amount = dayCount * insuranceAmount * mQuantity;
				}
				else
				{
					amount = 0;
				}
			}
			if (mShouldBlockPrice)
			{
				mTxtDailyAmounts[index].setText(mStrBlockedMoney);
			}
			else
			{
				// A non-positive rate shows a fixed complimentary label and caches 0.
				mTxtDailyAmounts[index].setText((insuranceAmount > 0) ? getFormatDoubleMoneyString(amount)
					    : "赠送");
			}
			mDailyAmounts[index] = amount;
		}
	}
	// 费用===========================================================================

	/**
	 * @return <li>-1: 参数异常
	 *         <li>0 : 不符合标准
	 *         <li>可用值
	 */
	protected double getBaseNightAmount(final boolean isGetCar, final boolean finishWhenError)
	{
		// No fee configured means no night fee, checked before the time is examined.
		final double amount = isGetCar ? mDailyProductInfo.mNightGetCarAmount
			    : mDailyProductInfo.mNightReturnCarAmount;
		if (amount <= 0){
		    return 0;
		}
		String time = isGetCar ? mBeginTime : mEndTime;
		// Missing or short time with finishWhenError: toast, close the screen and return -1.
		if (((time == null) || (time.length() < 12)) && finishWhenError)
		{
			showToast("数据异常[na]");
			finish();
			return -1;
		}
		// Characters 8 to 12 of yyyyMMddHHmmss are the HHmm compared against the night window.
		final Boolean between = isTimeBetweenBeginAndEnd(time.substring(8, 12),
			    mDailyProductInfo.mNightBeginTime, mDailyProductInfo.mNightEndTime);
		// An unreadable time or window closes the screen only with finishWhenError; otherwise it
		// falls through to 0.
		if (between == null)
		{
			if (finishWhenError)
			{
				showToast("数据异常[nb]");
				finish();
				return -1;
			}
		}
		else if (between){
		    return amount;
		}
		return 0;
	}

	private int convertHHmm(final String HHmm)
	{
		// -1 flags an invalid value, since any valid HHmm converts to zero or more.
		return TimeUtils.isHHmmOk(HHmm) ? Utility.convertInt(HHmm) : -1;
	}

	// null表示参数异常
	private Boolean isTimeBetweenBeginAndEnd(String time, String begin, String end)
	{// time在begin和end之间（可跨零点）则返回true
		final int iTime = convertHHmm(time);
		if (iTime < 0){
		    return null;
		}
		final int iBegin = convertHHmm(begin);
		if (iBegin < 0){
		    return null;
		}
		final int iEnd = convertHHmm(end);
		if (iEnd < 0){
		    return null;
		}
		// Bounds are inclusive; if begin is not below end the window wraps midnight, so 2200 to
		// 0600 matches 2330 and 0500 but not 1200, and equal bounds match every time.
		return iBegin < iEnd ? (iTime >= iBegin && iTime <= iEnd) : (iTime <= iEnd || iTime >= iBegin);
	}

	/**
	 * Sums the cached charges, which are only as current as the last setDailyAmount or
	 * setInsurance call.
	 */
	protected double getDailyAmountSum()
	{
		double dailyAmountSum = 0;
		for (int i = 0; i < mDailyAmounts.length; ++i)
		{
			dailyAmountSum += mDailyAmounts[i];
		}
		return dailyAmountSum;
	}

	/**
	 * Per-unit service amount; setDailyAmount multiplies it by quantity, while charge details show
	 * it per unit.
	 */
	protected abstract double getBaseServiceAmount();

	/**
	 * Index comes from the question-mark tag; unknown indices, including -1, show no dialog.
	 */
	private void showDailyAmountDescDialog(final int index)
	{
		String message = "";
		switch (index)
		{
			case DAILY_BASE_INSURANCE:
			{
				message = getString(R.string.base_insurance_desc);
				message += "\n\n费用：" + getFormatDoubleMoneyString(mDailyProductInfo.mBaseInsurance)
					    + "/天";
				break;
			}
			case DAILY_SERVICE_AMOUNT:
			{
				message = getString(R.string.service_amount_desc);
				message = MessageFormat.format(message, mDailyProductInfo.mHowManyDaysFreeService);
				message += "\n\n服务费：" + getFormatDoubleMoneyString(mDailyProductInfo.mServiceAmount);
				break;
			}
			case DAILY_NIGHT_AMOUNT:
			{
				message = getString(R.string.night_amount_desc);
				message = MessageFormat.format(message,
						TimeUtils.getColonHHmm(mDailyProductInfo.mNightBeginTime),
			        TimeUtils.getColonHHmm(mDailyProductInfo.mNightEndTime));
				message += "\n\n取车费：" + getFormatDoubleMoneyString(mDailyProductInfo.mNightGetCarAmount);
				message += "\n还车费：" + getFormatDoubleMoneyString(mDailyProductInfo.mNightReturnCarAmount);
				break;
			}
			case DAILY_THIRD_INSURANCE:
				// The third-party row shows the product's own description text, with no fee line
				// appended.
				message = mDailyProductInfo.thirdInsuranceQuotaDesc;
				break;
			default:
				return;
		}
		final MessageDialog dialog = MessageDialog.buildApple(this,
				getString(DAILY_AMOUNT_KEY_IDS[index]), message, getString(R.string.button_ok));
		dialog.show();
	}

	/**
	 * 生成日租订单参数：起止时间、优惠、日租优惠及各项日租费用
	 */
	protected OrderParam getOrderParam()
	{
		final OrderParam orderParam = new OrderParam();
		// getDays counts a half day as 0.5.
		orderParam.setBeginAndEndTime(mBeginTime, mEndTime, getDays());
		setDiscountAndCouponParam(orderParam);
		if (isDailyRentDiscountAvailable())
			orderParam.setDailyDiscount(mDailyRentDiscountRule.mDiscountCode, getDailyRentDiscountTotal());

		// Sends the cached amounts, so they must reflect the current insurance selection.
		orderParam.setDailyAmount(mDailyAmounts[DAILY_SERVICE_AMOUNT], mNightGetCarAmount,
		        mNightReturnCarAmount, mIsBaseInsuranceSelected, mDailyAmounts[DAILY_BASE_INSURANCE],
		        mIsThirdInsuranceSelected, mDailyAmounts[DAILY_THIRD_INSURANCE]);

		return orderParam;
	}

	protected double getDays()
	{
		// Here a half day counts as 0.5, unlike insurance and charge details, which count it as a
		// full day.
		double days = mDayCount;
		if (mHasHalfDay)
			days += 0.5;
		return days;
	}

	protected void calculationDays()
	{
		// A missing or non-positive interval closes the screen.
		final Long interval = TimeUtils.getSecInterval(mBeginTime, mEndTime, "yyyyMMddHHmmss");
		if ((interval == null) || (interval <= 0))
		{
			showToast("数据异常[04]");
			finish();
			return;
		}
		// Example: 181800 seconds is 50 whole hours, so 2 days, 2 leftover hours and 1800 leftover
		// seconds; with a 4-hour limit this is 2 days plus a half day.
		int hour = (int)(interval / 3600); // 一共消耗了多少小时
		mDayCount = hour / 24; // 一共消耗了多少天
		hour = hour % 24; // 第mDayCount天消耗的小时数
		final int iSec = (int)(interval % 3600); // 1小时以下不足1小时的秒数
		// 剩余小时数达到每日时限则按整天计算，否则有剩余时间算半天
		if (hour >= mDailyProductInfo.mHoursLimitByDay)
		{
			// Leftover hours reaching the limit round up to a full day with no half day.
			++mDayCount;
			mHasHalfDay = false;
		}
		else
		{
			// Any leftover below the limit, even seconds only, counts as a half day.
			mHasHalfDay = (hour > 0) || (iSec > 0);
		}
	}

	protected boolean isDailyRentDiscountAvailable()
	{
		// Snap-up pricing disables the daily-rent discount even when a rule is present.
		return !mIsSnapUpPrice && (mDailyRentDiscountRule != null);
	}
}
