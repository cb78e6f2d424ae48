/*
 * Lets the user pick dates on a vertical stack of month calendars that can show daily prices, and
 * returns the choice through the intent that started it. getStartIntent packs the allowed range,
 * preselected dates, a warning for today and prices. initialize reads these and builds one
 * MyCalendar per month taken from getDateList. onDaySelectListener checks each tap against the
 * range rules. With no second date the screen runs in single-select mode and returns selectedDate1
 * from the send button. Otherwise it tracks a check-in and a check-out date and finishes as soon
 * as a check-out is chosen. The selected views are shared through static MyCalendar fields, which
 * onDestroy clears.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CalendarPrice;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.view.MyCalendar;
import com.pellator.traverclient.widget.MessageDialog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历的显示。
 * 自定义日历，添加日历价格
 */
@SuppressLint("SimpleDateFormat")
public class CalendarActivity extends BaseActivity implements MyCalendar.OnDaySelectListener {
	/**
	 * The incoming intent is reused as the result, so the returned extras overwrite the input
	 * extras under the same keys.
	 */
	private Intent mIntent; // 与调用者通信
	private Date BeginDate, StopDate;
	private LinearLayout ll;
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Dates are "yyyy-MM-dd" strings; in two-date mode "" means not chosen. mToday is fixed when
	 * initialize runs.
	 */
	private String mSelectedDate1, mSelectedDate2, mToday;
	/**
	 * When null, today may be picked; when set, picking today shows this text instead.
	 */
	private String mCanNotSelectTodayDesc; // 取车日期为今天时的不可点击提示
	private boolean mIsSelectSingleDate; // 只选择一个日期时为true
	private View mViewLastSelected; // 最后选中的视图
	private ArrayList<MyCalendar> mCalendars = new ArrayList<MyCalendar>(); // 当前所有日历视图
	private ArrayList<CalendarPrice> mCalendarPrices; // 每日价格数据
	
	/**
	 * Passing null for selectedDate2 puts the screen in single-select mode; passing "" keeps
	 * two-date mode with no check-out yet.
	 */
	public static Intent getStartIntent(Activity activity, String startDate,
			String endDate, String selectedDate1, String selectedDate2,
			String canNotSelectTodayDesc, ArrayList<CalendarPrice> calendarPrices) {
		Intent intent = new Intent(activity, CalendarActivity.class);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.putExtra("selectedDate1", selectedDate1); // 只选择一个日期时，使用这个
		intent.putExtra("selectedDate2", selectedDate2); // 选择两个日期时，使用这两个
		intent.putExtra("canNotSelectTodayDesc", canNotSelectTodayDesc);
		intent.putExtra("calendarPrices", calendarPrices);
		return intent;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.calendar_activity, false);
		initialize();
	}

	@Override
	protected void onDestroy() {
		// The views are held in static fields, so only views created by this activity are
		// released, and one held by another instance is left alone.
		if (MyCalendar.viewIn != null && MyCalendar.viewIn.getContext() == this)
			MyCalendar.viewIn = null;
		if (MyCalendar.viewOut != null && MyCalendar.viewOut.getContext() == this)
			MyCalendar.viewOut = null;
		if (MyCalendar.mViewDefaultSeletedDate != null
				&& MyCalendar.mViewDefaultSeletedDate.getContext() == this)
			MyCalendar.mViewDefaultSeletedDate = null;
		super.onDestroy();
	}

	public void initialize() {
		setTitle("修改日期");
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		mIntent = getIntent();
		mSelectedDate1 = mIntent.getStringExtra("selectedDate1");
		mSelectedDate2 = mIntent.getStringExtra("selectedDate2");
		String startDate = mIntent.getStringExtra("startDate"); //yyyy-MM-dd
		// If the start date fails to parse, BeginDate stays null and no lower limit is applied,
		// but it still becomes the default selection.
		if (startDate != null) {
			Calendar cal = TimeUtils.getCalendar(startDate, "yyyy-MM-dd");
			if (cal != null) {
				BeginDate = new Date();
				BeginDate.setTime(cal.getTimeInMillis());
			}
			if (StringUtil.isEmpty(mSelectedDate1))
				mSelectedDate1 = startDate; // 默认选中取车日
		}
		String endDate = mIntent.getStringExtra("endDate"); //yyyy-MM-dd
		if (endDate != null) {
			Calendar cal = TimeUtils.getCalendar(endDate, "yyyy-MM-dd");
			if (cal != null) {
				StopDate = new Date();
				StopDate.setTime(cal.getTimeInMillis());
			}
		}
		if (mSelectedDate2 == null) {
			mIsSelectSingleDate = true; // 不能双选，只能单选
			showSendButton(true, getString(R.string.button_ok));
			base_button_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mIntent.putExtra("selectedDate1", mSelectedDate1);
					CalendarActivity.this.setResult(RESULT_OK, mIntent);
					finish();
				}
			});
		}
		mCanNotSelectTodayDesc = mIntent.getStringExtra("canNotSelectTodayDesc");
		// The instanceof check turns away a missing extra or one of another type, leaving
		// mCalendarPrices null.
		Serializable extra = mIntent.getSerializableExtra("calendarPrices");
		if (extra != null && extra instanceof ArrayList) {
			mCalendarPrices = (ArrayList<CalendarPrice>)extra;
		}
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		mToday = simpleDateFormat.format(new Date());
		ll = (LinearLayout) findViewById(R.id.ll);
		// Each entry is a day inside one month, and setTheDay uses it to choose which month that
		// calendar draws.
		List<String> listDate = getDateList();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < listDate.size(); i++) {
			MyCalendar calendar = new MyCalendar(this);
			calendar.setLayoutParams(params);
			Date date = null;

			try {
				// On a parse failure date stays null and the calendar still gets added.
				date = simpleDateFormat.parse(listDate.get(i));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (!mIsSelectSingleDate) { // 双选
				if (!StringUtil.isEmpty(mSelectedDate1))
					calendar.setInDay(mSelectedDate1);
				if (!StringUtil.isEmpty(mSelectedDate2))
					calendar.setOutDay(mSelectedDate2);
			} else { // 单选
				calendar.setDefaultSelectedDate(mSelectedDate1); // 默认选中取车日
			}
			// The same range is given to each calendar as well as being checked again on every
			// tap.
			calendar.setValidDates(BeginDate, StopDate); // 限制日期范围
			
			calendar.setTheDay(date);
			calendar.setOnDaySelectListener(this);
			calendar.setCalendarPrices(mCalendarPrices);
			calendar.init();
			ll.addView(calendar);
			mCalendars.add(calendar);
		}
	}

	@Override
	public void onDaySelectListener(View calendar, View view, String date) {
		MyCalendar mMyCalendar = null;
		// Finds the tapped calendar among the ones built here; events from any other calendar are
		// ignored.
		for(int n = 0; n < mCalendars.size(); n++) {
			MyCalendar c = mCalendars.get(n);
			if (c == calendar) {
				mMyCalendar = c;
				break;
			}
		}
		if (mMyCalendar == null)
			return;
		
		// 按日期限制
		try {
			long today = simpleDateFormat.parse(mToday).getTime();
			long time = simpleDateFormat.parse(date).getTime();
			if (time < today) // 不能小于今天
				return;
			if (BeginDate != null && time < BeginDate.getTime()) // 限制最小日期
				return;
			// Whole days after today: 91 is rejected and 90 is accepted. The divisor 86,400,000
			// fits in an int, and the difference is a long.
			if ((simpleDateFormat.parse(date).getTime() - 
					simpleDateFormat.parse(mToday).getTime()) / (86400 * 1000) > 90) // 不能大于90天
				return;
			if (StopDate != null && time > StopDate.getTime()) // 限制最大日期
				return;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// 取车日期永远不能选择今天
		if (mCanNotSelectTodayDesc != null && mToday.equals(date)) {
			MessageDialog.buildApple(this, getString(R.string.tips), mCanNotSelectTodayDesc, getString(R.string.button_ok)).show();
			return;
		}

		// 设置选中的背景色
		view.setBackgroundColor(Color.parseColor("#33B5E5"));
		
		TextView textDayView = (TextView) view.findViewById(R.id.tv_calendar_day);
		textDayView.setTextColor(0xFFFFFFFF);
		
		if (mIsSelectSingleDate) { // 单选
			// The first tap compares against the view MyCalendar highlighted by default.
			if (mViewLastSelected == null)
				mViewLastSelected = MyCalendar.mViewDefaultSeletedDate;
			// Tapping the day already selected keeps it and changes nothing else.
			if (!mViewLastSelected.equals(view)) {
				// 不能选中同一个
				mViewLastSelected.setBackgroundColor(0xFFFFFFFF);
				TextView lastDayView = (TextView) mViewLastSelected
						.findViewById(R.id.tv_calendar_day);
				lastDayView.setTextColor(0xFF000000);
				mViewLastSelected = view;
				mSelectedDate1 = date;
			}
		} else {
			TextView textView = (TextView) view.findViewById(R.id.tv_calendar);
			String dateDay = date.split("-")[2]; // 日
			if (Integer.parseInt(dateDay) < 10) {
				dateDay.replace("0", "");
			}
			
			// Tags mean 1 = set this day, 0 = clear the current one, 2 = leave it as it is. String
			// compareTo orders dates correctly because "yyyy-MM-dd" is zero-padded.
			int inTag;
			int outTag;
			// If no check-in is set, the tapped day becomes check-in. If only check-in is set,
			// tapping the same day clears it, an earlier day replaces it, and a later day becomes
			// check-out. If both are set, tapping either one clears both, and any other day
			// becomes the new check-in while check-out is cleared.
			if(mSelectedDate1.equals("")) {
				inTag = 1; outTag = 2;
			} else if(mSelectedDate2.equals("")) {
				int compare = date.compareTo(mSelectedDate1);
				if(compare == 0) {
					inTag = 0; outTag = 2;
				} else if(compare < 0) {
					inTag = 1; outTag = 2;
				} else {
					inTag = 2; outTag = 1;
				}
			} else {
				if (date.compareTo(mSelectedDate1) == 0 || date.compareTo(mSelectedDate2) == 0) {
					inTag = 0; outTag = 0;
				} else {
					inTag = 1; outTag = 0;
				}
			}
			// Case 1 falls through to case 0 so that the previously marked check-in view is reset,
			// unless there was none.
			switch(inTag) {
			case 1:
				textView.setText("入住");
				mSelectedDate1 = date;
				if(MyCalendar.viewIn == null)
					break;
				// 继续清除上次选中的入住日
			case 0:
				MyCalendar.viewIn.setBackgroundColor(0xFFFFFFFF);
				// A stored color of 0 means no custom day color, so the text goes back to black.
				int color = ((MyCalendar.GrideViewHolder)MyCalendar.viewIn.getTag()).mColor;
				if (color == 0)
					color = 0xFF000000;
				((TextView)MyCalendar.viewIn.findViewById(R.id.tv_calendar_day)).setTextColor(color);
				((TextView)MyCalendar.viewIn.findViewById(R.id.tv_calendar)).setText("");
				break;
			}
			if(inTag == 0) {
				mSelectedDate1 = "";
				MyCalendar.viewIn = null;
			} else if(inTag == 1) {
				MyCalendar.viewIn = view;
			}
			
			// Works the same way as the check-in switch, but uses viewOut and the check-out label.
			switch(outTag) {
			case 1:
				textView.setText("离店");
				mSelectedDate2 = date;
				if(MyCalendar.viewOut == null)
					break;
				// 继续清除上次选中的离店日
			case 0:
				MyCalendar.viewOut.setBackgroundColor(0xFFFFFFFF);
				int color = ((MyCalendar.GrideViewHolder)MyCalendar.viewOut.getTag()).mColor;
				if (color == 0)
					color = 0xFF000000;
				((TextView)MyCalendar.viewOut.findViewById(R.id.tv_calendar_day)).setTextColor(color);
				((TextView)MyCalendar.viewOut.findViewById(R.id.tv_calendar)).setText("");
				break;
			}
			if(outTag == 0) {
				mSelectedDate2 = "";
				MyCalendar.viewOut = null;
			} else if(outTag == 1) {
				// Picking a check-out ends the screen at once and returns both dates.
				MyCalendar.viewOut = view;
				mIntent.putExtra("selectedDate1", mSelectedDate1);
				mIntent.putExtra("selectedDate2", mSelectedDate2);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}
	}

	/**
	 * 从当前日期（或更晚的开始日期）起，最多4个月的日期列表
	 */
	@SuppressLint("SimpleDateFormat")
	public List<String> getDateList() {
		List<String> list = new ArrayList<String>();
		String dateStr = null;
		Calendar calendar = Calendar.getInstance();
		// Starts from now, or from BeginDate when that is later, so no month before the allowed
		// range is listed.
		if (BeginDate != null && BeginDate.getTime() > calendar.getTimeInMillis())
			calendar.setTimeInMillis(BeginDate.getTime());
		dateStr = TimeUtils.getFormatDate(calendar.getTimeInMillis(),
				"yyyy-MM-dd");
		list.add(dateStr);
		for (int n = 0; n < 3; n++) {
			// Calendar.add clamps to the month's end: a start on the 31st gives the 28th or 29th
			// of February. The day then carries forward from that value.
			calendar.add(Calendar.MONTH, 1);
			Calendar calendar_old = TimeUtils.getCalendar(
					TimeUtils.getFormatDate(calendar.getTimeInMillis(),
							"yyyy-MM-01"), "yyyy-MM-dd");
			//如果日历结束日期不为空，当日历的日期已经比结束日期大时，返回
			if (StopDate != null
					&& calendar_old.getTimeInMillis() > StopDate
							.getTime())
				break;

			dateStr = TimeUtils.getFormatDate(calendar.getTimeInMillis(),
					"yyyy-MM-dd");
			list.add(dateStr);
		}

		return list;
	}

	/**
	 * Zero-pads a month number to two digits: 3 gives "03" and 12 gives "12".
	 */
	public String getMon(int mon) {
		String month = "";
		if (mon < 10)
			month = "0" + mon;
		else
			month += mon;
		return month;
	}
}
