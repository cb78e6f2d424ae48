/*
 * Builds and animates the flash-sale bar on a product page from one SnapUpInfo.
 * initSnapUpLayoutByData takes server time plus mTimeOffset, works out the seconds until the sale
 * ends and the seconds since it began, and fills in the price, struck-through original price and
 * optional stock progress. It then picks one of three states: coming soon with a green per-second
 * countdown, in progress with a red countdown through showInProcess, or sold out. Countdowns are
 * Runnables that repost themselves on their view every 1000 ms, and each tick exits once stop()
 * has set mStop or the Activity is finishing. setPriceInfo and setTimeOffset feed fields that
 * initialisation reads, so they must be called before it. mIsSnapUpPrice and mTxtPrice track which
 * price the page currently shows.
 */
package com.pellator.traverclient.util;

import android.app.Activity;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.Countdown;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.SnapUpInfo;

import java.text.MessageFormat;
import java.util.Calendar;

/** 显示秒杀介绍栏工具类 */
public class SnapUpLayoutUtil {

	/** 价格控件 */
	private TextView mTxtPrice;

	/** 普通商品价格 */
	private double mNormalPrice;

	/** 商品原价 */
	private double mOriginalPrice;

	/** 秒杀商品信息 */
	private SnapUpInfo mSnapUpInfo;

	/** 根窗口 */
	private Activity mActivity;

	/** 秒杀栏区域根控件 */
	private View mLayoutSnapUpBar;

	/** 当前价格是否是促销价格 */
	private boolean mIsSnapUpPrice;

	/**
	 * Set only by stop() and never cleared; each posted tick checks it first and stops reposting.
	 */
	private boolean mStop = false;

	/** 时间偏移量（秒） */
	private int mTimeOffset = 0;

	/** 显示秒杀标题栏的控件 */
	private ViewGroup mLayoutActivity;
	
	/** 内容块 */
	private View mItemActivityView;
	
	/**
	 * Searched for the stub, the bar, and layout_activity, so it must be non-null once
	 * initialisation gets past its time checks.
	 */
	private View mContentView;

	/**
	 * 构造方法
	 * 
	 * @param activity
	 *            根activity
	 * @param snapUpInfo
	 *            秒杀商品信息
	 * @param contentView
	 *            内容根控件
	 */
	public SnapUpLayoutUtil(Activity activity, SnapUpInfo snapUpInfo,
			View contentView) {
		mActivity = activity;
		mSnapUpInfo = snapUpInfo;
		mContentView = contentView;
	}

	/**
	 * 设置商品价格信息
	 * 
	 * @param txtPrice
	 *            价格控件
	 * @param normalPrice
	 *            普通商品价格
	 * @param originalPrice
	 *            商品原价
	 */
	public void setPriceInfo(TextView txtPrice, double normalPrice,
			double originalPrice) {
		this.mTxtPrice = txtPrice;
		this.mNormalPrice = normalPrice;
		// With originalPrice 0, the struck-through original price shows the normal price.
		this.mOriginalPrice = (originalPrice > 0) ? originalPrice : normalPrice;
	}

	/** 当前价格是否是促销价格 */
	public boolean isSnapUpPrice() {
		return mIsSnapUpPrice;
	}

	/** 获取秒杀商品价格 */
	public double getSnapUpPrice() {
		// Returns 0 both when there is no sale info and when the normal price is the one being
		// shown.
		if (null != mSnapUpInfo && mIsSnapUpPrice) {
			return mSnapUpInfo.SalePrice;
		}

		return 0;
	}

	public SnapUpInfo getSnapUpInfo() {
		return mSnapUpInfo;
	}

	/**
	 * 设置时间偏移量
	 * 
	 * @param seconds
	 *            时间偏移量（秒）
	 */
	public void setTimeOffset(int seconds) {
		// Added to ServerDateTime to get "now"; for example, an offset of 30 makes a server time
		// of 10:00:00 count as 10:00:30.
		mTimeOffset = seconds;
	}

	/**
	 * Running countdowns see mStop on their next tick and exit. mIsSnapUpPrice and the shown price
	 * are left as they are.
	 */
	public void stop() {
		mStop = true;
		if (mLayoutSnapUpBar != null) {
			mLayoutSnapUpBar.setVisibility(View.GONE);
		}
		showActivityDesc(false);
	}

	public void initSnapUpLayoutByData() {
		if (mActivity == null || mSnapUpInfo == null || !mSnapUpInfo.isValid()) {
			return;
		}

		String serverTimeStr = TimeUtils.add(mSnapUpInfo.ServerDateTime,
				SnapUpInfo.TIME_FORMAT, Calendar.SECOND, mTimeOffset);
		// overSeconds is the end time minus now. A null result means the times could not be
		// compared, and a value of 0 or less returns without showing the bar or the description.
		Long overSeconds = TimeUtils.getSecInterval(serverTimeStr,
				mSnapUpInfo.EndTime, SnapUpInfo.TIME_FORMAT);
		if (null == overSeconds) {
			JJHUtil.showToast(mActivity, mActivity.getString(R.string.data_error)
					+ "[snet]");

			return;
		} else if (overSeconds <= 0) {
			// 秒杀已结束
			return;
		}

		// beginSeconds is now minus the begin time, so it is negative before the start; for
		// example, a begin time 300 s ahead gives -300 and a 300 s countdown below.
		Long beginSeconds = TimeUtils.getSecInterval(mSnapUpInfo.BeginTime,
				serverTimeStr, SnapUpInfo.TIME_FORMAT);
		if (null == beginSeconds) {
			JJHUtil.showToast(mActivity, mActivity.getString(R.string.data_error)
					+ "[snbt]");

			return;
		}

		final View layoutComingSoon, layoutInProcess, layoutDone;

		View snapUpLayout = mContentView.findViewById(R.id.stub_snap_up);
		ViewStub stubSnapUp = null;
		// When the stub is no longer in the tree, the bar is looked up directly by layout_snap_up.
		if (null != snapUpLayout && snapUpLayout instanceof ViewStub) {
			stubSnapUp = (ViewStub) snapUpLayout;
		}

		if (null != stubSnapUp) {// stubSnapUp
			mLayoutSnapUpBar = stubSnapUp.inflate();
		} else {// no stubSnapUp
			mLayoutSnapUpBar = mContentView.findViewById(R.id.layout_snap_up);
		}
		mLayoutSnapUpBar.setVisibility(View.VISIBLE);

		// 价格
		TextView priceView = (TextView) mLayoutSnapUpBar
				.findViewById(R.id.txt_snap_up_price);
		String priceStr = BaseActivity
				.getSimpleDoubleMoneyString(mSnapUpInfo.SalePrice);
		// length counts the characters before the dot. The span covers indices 1 up to length, so
		// for a 3-character integer part, characters 1 and 2 are drawn 1.5 times larger and
		// character 0 keeps its size.
		int length = priceStr.split("\\.")[0].length();
		SpannableString textSpan = new SpannableString(priceStr);
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
		textSpan.setSpan(sizeSpan, 1, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		priceView.setText(textSpan);

		// 商品原价
		TextView originalPriceView = (TextView) mLayoutSnapUpBar
				.findViewById(R.id.txt_original_price);
		originalPriceView.setText(BaseActivity
				.getSimpleDoubleMoneyString(mOriginalPrice));
		// 中划线
		originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		if (mSnapUpInfo.IsInventoryLimit == 1) {
			// 已售
			String info = mActivity.getString(R.string.sold);
			// The cast to double comes before the division, so 30 sold of 120 gives 25.0 rather
			// than the 0 that integer division would produce.
			Double soldPercentage = (double) mSnapUpInfo.SoldInventory
					/ mSnapUpInfo.Inventory * 100;
			info = MessageFormat.format(info, soldPercentage);
			TextView soldInfoTxt = (TextView) mLayoutSnapUpBar
					.findViewById(R.id.txt_sold_info);
			soldInfoTxt.setText(info);

			// 剩余
			info = mActivity.getString(R.string.remaining);
			info = MessageFormat.format(info, mSnapUpInfo.Inventory
					- mSnapUpInfo.SoldInventory);
			TextView remainingInfoTxt = (TextView) mLayoutSnapUpBar
					.findViewById(R.id.txt_remaining_info);
			remainingInfoTxt.setText(info);

			// 进度
			ProgressBar progressBar = (ProgressBar) mLayoutSnapUpBar
					.findViewById(R.id.progress_sold);
			// Max and progress are raw item counts, so no percentage conversion is needed.
			progressBar.setMax(mSnapUpInfo.Inventory);
			progressBar.setProgress(mSnapUpInfo.SoldInventory);
		} else {
			mLayoutSnapUpBar.findViewById(R.id.layout_progress).setVisibility(
					View.GONE);
		}

		// 即将开始
		layoutComingSoon = mLayoutSnapUpBar
				.findViewById(R.id.layout_coming_soon);
		// 进行中
		layoutInProcess = mLayoutSnapUpBar.findViewById(R.id.layout_in_process);
		// 结束
		layoutDone = mLayoutSnapUpBar.findViewById(R.id.layout_done);

		if (beginSeconds >= 0) {
			// 进行中
			layoutComingSoon.setVisibility(View.GONE);
			mLayoutSnapUpBar.setBackgroundColor(mActivity.getResources()
					.getColor(R.color.snap_up_red));

			// Sold out while the sale is running shows the done panel and the normal price. After
			// overSeconds × 1000 ms, when the sale's end time passes, the done panel's parent is
			// hidden and the description row is removed.
			if ((mSnapUpInfo.IsInventoryLimit == 1)
					&& (mSnapUpInfo.SoldInventory >= mSnapUpInfo.Inventory)) {
				// 已卖完
				layoutInProcess.setVisibility(View.GONE);
				layoutDone.setVisibility(View.VISIBLE);

				layoutDone.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mStop || mActivity.isFinishing() || layoutDone == null) {
							return;
						}
						// 结束
						((ViewGroup) layoutDone.getParent())
								.setVisibility(View.GONE);
						showActivityDesc(false);
					}

				}, overSeconds * 1000);

				mIsSnapUpPrice = false;
				setProductCurrentPrice(mNormalPrice);
			} else {
				layoutDone.setVisibility(View.GONE);

				// The countdown runs from the seconds remaining until the end, measured from the
				// offset-adjusted now.
				Countdown endCountdown = new Countdown(overSeconds.intValue());
				showInProcess(layoutInProcess, endCountdown);

				mIsSnapUpPrice = true;
				setProductCurrentPrice(mSnapUpInfo.SalePrice);
			}
		} else {
			// 即将开始
			layoutComingSoon.setVisibility(View.VISIBLE);
			layoutInProcess.setVisibility(View.GONE);
			layoutDone.setVisibility(View.GONE);
			mLayoutSnapUpBar.setBackgroundColor(mActivity.getResources()
					.getColor(R.color.snap_up_green));

			final TextView begincountDownView = (TextView) layoutComingSoon
					.findViewById(R.id.txt_countdown);
			// 将要开始的倒计时时间
			final Countdown begincountdown = new Countdown(
					-beginSeconds.intValue());

			// Each tick shows the current value, checks hasEnded, then decrements, so the first
			// display is the full count. On reaching zero, the tick switches to the in-progress
			// state, counting the full begin-to-end interval, and turns on the sale price.
			begincountDownView.post(new Runnable() {

				@Override
				public void run() {
					if (mStop || mActivity.isFinishing()
							|| begincountDownView == null
							|| begincountdown == null) {
						return;
					}

					begincountDownView.setText(begincountdown.toString());

					if (begincountdown.hasEnded()) {
						layoutComingSoon.setVisibility(View.GONE);

						Long interval = TimeUtils.getSecInterval(
								mSnapUpInfo.BeginTime, mSnapUpInfo.EndTime,
								"yyyy-MM-dd HH:mm:ss");
						Countdown endCountdown = new Countdown(
								interval.longValue());
						showInProcess(layoutInProcess, endCountdown);

						mIsSnapUpPrice = true;
						setProductCurrentPrice(mSnapUpInfo.SalePrice);
					} else {
						// The tick reposts only while the countdown has not ended, so the chain
						// stops by itself.
						begincountDownView.postDelayed(this, 1000);
					}
					begincountdown.reduceSecond();
				}
			});

			// 将要开始的时间
			TextView txtBeginTime = (TextView) layoutComingSoon
					.findViewById(R.id.txt_begin_time);
			// Shows the day of the month and hour:minute of the start, followed by a space and the
			// snap_up label.
			String beginTimeStr = TimeUtils.getNewFormatDate(
					mSnapUpInfo.BeginTime, SnapUpInfo.TIME_FORMAT, "d日HH:mm");
			beginTimeStr += " " + mActivity.getString(R.string.snap_up);
			txtBeginTime.setText(beginTimeStr);

		}

		// Reached by all three states, including sold out, so the description row appears whenever
		// the bar is shown.
		showActivityDesc(true);
	}

	/**
	 * Reached both from initialisation and from the end of the begin countdown. It turns the bar
	 * red and ticks days, hours, minutes and seconds each second. At the end, it hides the bar,
	 * removes the description row and falls back to the normal price.
	 */
	private void showInProcess(final View layoutInProcess, final Countdown endCountdown) {
		layoutInProcess.setVisibility(View.VISIBLE);
		((ViewGroup) layoutInProcess.getParent()).setBackgroundColor(mActivity
				.getResources().getColor(R.color.snap_up_red));

		layoutInProcess.post(new Runnable() {

			@Override
			public void run() {
				if (mStop || mActivity.isFinishing() || layoutInProcess == null
						|| endCountdown == null) {
					return;
				}

				TextView daysValue = (TextView) layoutInProcess
						.findViewById(R.id.txt_days);
				daysValue.setText(endCountdown.getDays());
				TextView hoursValue = (TextView) layoutInProcess
						.findViewById(R.id.txt_hours);
				hoursValue.setText(endCountdown.getHours());
				TextView minutesValue = (TextView) layoutInProcess
						.findViewById(R.id.txt_minutes);
				minutesValue.setText(endCountdown.getMinutes());
				TextView secondsValue = (TextView) layoutInProcess
						.findViewById(R.id.txt_seconds);
				secondsValue.setText(endCountdown.getSeconds());

				if (endCountdown.hasEnded()) {
					((ViewGroup) layoutInProcess.getParent())
							.setVisibility(View.GONE);
					showActivityDesc(false);
					mIsSnapUpPrice = false;
					setProductCurrentPrice(mNormalPrice);
				} else {
					layoutInProcess.postDelayed(this, 1000);
				}
				// The decrement comes after display, matching the begin countdown, so the last
				// tick still shows zero.
				endCountdown.reduceSecond();
			}
		});
	}

	private void setProductCurrentPrice(Object price) {
		if (mTxtPrice != null) {
			// When wholesale prices are blocked, the block_price text replaces whichever price was
			// passed in.
			if(InitData.shouldBlockWholesalePrice()){
				mTxtPrice.setText(mActivity.getString(R.string.block_price));
			}
			else {
				mTxtPrice.setText(BaseActivity.getSimpleDoubleString(price, 0.0));
			}
		}
	}
	
	/**
	 * Showing inflates a new item_activity row and keeps only the latest one in mItemActivityView.
	 * Hiding removes that row and hides the container only when no other children remain.
	 */
	private void showActivityDesc(boolean isShow) {
		if (isShow) {
			mLayoutActivity = (ViewGroup) mContentView.findViewById(R.id.layout_activity);
			if (mLayoutActivity != null) {
				mItemActivityView = View.inflate(mActivity, R.layout.item_activity, null);
				((TextView)mItemActivityView.findViewById(R.id.txt_key)).setText(mActivity.getString(R.string.snap_up_2));
				((TextView)mItemActivityView.findViewById(R.id.txt_desc)).setText(mSnapUpInfo.SeckillInstruction);
				mLayoutActivity.addView(mItemActivityView);
				mLayoutActivity.setVisibility(View.VISIBLE);
			}
		} else {
			// Does nothing if no row was ever shown or layout_activity was missing.
			if (mLayoutActivity != null) {
				mLayoutActivity.removeView(mItemActivityView);
				if (mLayoutActivity.getChildCount() == 0) {
					mLayoutActivity.setVisibility(View.GONE);
				}
			}
		}
	}
	
}
