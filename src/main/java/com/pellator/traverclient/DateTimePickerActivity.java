/*
 * Lets the user pick a date and minute between a start and an end timestamp passed as intent
 * extras, using five chained wheels for year, month, day, hour and minute. parseExtras builds
 * every value list the wheels may need into mDatas ahead of time. initLayout gives each wheel its
 * starting list and makes each of the first four wheels swap the next wheel's list whenever its
 * centred value changes. The choice of list depends on whether the selected prefix matches the
 * start, matches the end, or lies between them. On the next-step click the centred values are
 * joined, "00" seconds are appended, and the formatted result is returned with RESULT_OK.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellator.traverclient.adapter.WheelAdapter;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DateTimePickerActivity extends Activity{
	public static final String START_DATE_TIME = "StartDateTime";
	public static final String END_DATE_TIME = "EndDateTime";
	public static final String SELECTED_DATE_TIME = "SelectedDateTime";
	public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	
	public static final int REQUEST_SELECT_DATE_TIME = 2000;
	/**
	 * Number of blank rows that getData puts before the real values, so position 2 is the centre
	 * row that holds the first real value.
	 */
	public static final int MIDDLE_SHIFT = 2;
	/**
	 * These prefixes are joined with the field letters to form mDatas keys, e.g. START + MONTH
	 * gives "SM". Middle-day keys also carry the month length, such as "Md30".
	 */
	private final String START = "S", MIDDLE = "M", END = "E";
	private final String YEAR = "y", MONTH = "M", DAY = "d", HOUR = "H", MINUTE = "m";
	
	private String mTitle;
	private String mStartDateTime, mEndDateTime;
	private List<WheelView> mWheelViews;
	/**
	 * Maps each key to a padded list of single-entry maps whose only key is "k".
	 */
	private Map<String, List<Map<String, String>>> mDatas;
	
	/**
	 * The adapter copies each row's "k" value into text1 of the item layout.
	 */
	private String[] mFrom = new String[]{"k"};
	private int[] mTo = new int[]{android.R.id.text1};
	private int mItemLayoutId = R.layout.simple_list_item_1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// Setup runs on every create, so a recreated activity also gets the layout and lists from
		// the intent extras.
		setContentView(R.layout.activity_date_time_picker);
		mWheelViews = new LinkedList<WheelView>();
		mDatas = new HashMap<String, List<Map<String, String>>>();
		
		parseExtras();
		initLayout();
	}
	
	private void parseExtras(){
		Bundle bundle = getIntent().getExtras();//从先前界面传过来的获取数据
		mTitle = bundle.getString("title");
		String startDateTime = bundle.getString(START_DATE_TIME);
		String endDateTime = bundle.getString(END_DATE_TIME);
	
		// Both extras must be in FORMAT_DATE_TIME, because they are parsed with it here and below.
		Calendar calendar = TimeUtils.getCalendar(startDateTime, FORMAT_DATE_TIME);
		int startYear = calendar.get(Calendar.YEAR);
		// Calendar months run from 0 to 11, so 1 is added to keep the lists at 1 to 12.
		int startMonth = calendar.get(java.util.Calendar.MONTH) + 1;
		int startDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
		int startHour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
		int startMinute = calendar.get(java.util.Calendar.MINUTE);
		
		calendar = TimeUtils.getCalendar(endDateTime, FORMAT_DATE_TIME);
		int endYear = calendar.get(Calendar.YEAR);
		int endMonth = calendar.get(java.util.Calendar.MONTH) + 1;
		int endDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
		int endHour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
		int endMinute = calendar.get(java.util.Calendar.MINUTE);
		
		// The compact forms let listeners compare prefixes: the first 4 characters are yyyy, 6 are
		// yyyyMM, 8 add the day, and 10 add the hour.
		mStartDateTime = TimeUtils.getNewFormatDate(startDateTime, FORMAT_DATE_TIME, "yyyyMMddHHmmss");
		mEndDateTime = TimeUtils.getNewFormatDate(endDateTime, FORMAT_DATE_TIME, "yyyyMMddHHmmss");
		
		//将可选年份添加到年集合
		mDatas.put(YEAR, getData(startYear, endYear));
		
		// Example: a start in month 11 and an end in month 2 two years later give SM = 11..12, MM
		// = 1..12 (the years differ by 2) and EM = 1..2.
		boolean sameYear = startYear == endYear;
		if(sameYear){
			mDatas.put(START + MONTH, getData(startMonth, endMonth));
		}
		else{
			mDatas.put(START + MONTH, getData(startMonth, 12));
			if(endYear - startYear > 1)
				mDatas.put(MIDDLE + MONTH, getData(1, 12));
			mDatas.put(END + MONTH, getData(1, endMonth));
		}
		
		boolean sameMonth = sameYear && startMonth == endMonth;
		if(sameMonth){
			mDatas.put(START + DAY, getData(startDay, endDay));
		}
		else{
			// The start day list runs to the start month's real last day.
			int lastDay = getLastDayOfMonth(startYear, startMonth);
			mDatas.put(START + DAY, getData(startDay, lastDay));
			// For middle months, one day list is built for each possible month length, so the
			// listener can pick "Md" plus the last day.
			if(!sameYear || endMonth - startMonth != 1){
				mDatas.put(MIDDLE + DAY + 28, getData(1, 28));
				mDatas.put(MIDDLE + DAY + 29, getData(1, 29));
				mDatas.put(MIDDLE + DAY + 30, getData(1, 30));
				mDatas.put(MIDDLE + DAY + 31, getData(1, 31));
			}
			mDatas.put(END + DAY, getData(1, endDay));
		}
		
		boolean sameDay = sameMonth && startDay == endDay;
		if(sameDay){
			mDatas.put(START + HOUR, getData(startHour, endHour));
		}
		else{
			mDatas.put(START + HOUR, getData(startHour, 23));
			if(!sameMonth || endDay - startDay != 1){
				mDatas.put(MIDDLE + HOUR, getData(0, 23));
			}
			mDatas.put(END + HOUR, getData(0, endHour));
		}
		
		boolean sameHour = sameDay && startHour == endHour;
		if(sameHour){
			mDatas.put(START + MINUTE, getData(startMinute, endMinute));
		}
		else{
			mDatas.put(START + MINUTE, getData(startMinute, 59));
			if(!sameHour || endMinute - startMinute != 1){
				mDatas.put(MIDDLE + MINUTE, getData(0, 59));
			}
			mDatas.put(END + MINUTE, getData(0, endMinute));
		}
	}
	
	/**
	 * 获取展示的数据
	 * @param start - 起始值
	 * @param end - 结束值
	 * @return：产生指定数据到集合
	 */
	private List<Map<String, String>> getData(int start, int end){
		// The capacity is the count of values plus four blank pads. For example, getData(3, 5)
		// yields "", "", "3", "4", "5", "", "", which is 7 rows.
		List<Map<String, String>> list = new ArrayList<Map<String,String>>(end - start + 1 + 4);
		//在集合初始化两个空字符串
		for(int i = 0; i < 2; i ++){
			Map<String, String> m = new HashMap<String, String>();
			m.put("k", "");
			list.add(m);
		}
		//集合设置指定值
		for(int i = start; i <= end; i ++){
			Map<String, String> m = new HashMap<String, String>();
			m.put("k", i + "");
			list.add(m);
		}
		//集合末尾补两个空字符串
		for(int i = 0; i < 2; i ++){
			Map<String, String> m = new HashMap<String, String>();
			m.put("k", "");
			list.add(m);
		}
		return list;
	}
	
	/**
	 * February gives 29 or 28 depending on TimeUtils.isLeapYear; months 4, 6, 9 and 11 give 30;
	 * every other month gives 31.
	 */
	private int getLastDayOfMonth(int year, int month) {
		int ret = 31;
		switch (month) {
		case 2:
			ret = TimeUtils.isLeapYear(year) ? 29 : 28;
			break;

		case 4:
		case 6:
		case 9:
		case 11:
			ret = 30;
			break;
		default:
			break;
		}
		return ret;
	}
	
	private void initLayout() {
		if(!StringUtil.isEmpty(mTitle))
			((TextView) findViewById(R.id.txt_picker_title)).setText(mTitle);
		
		// The order of these adds matters: list index i is the field level, and the listener on
		// wheel i updates wheel i + 1.
		mWheelViews.add((WheelView) findViewById(R.id.wheel_year));
		mWheelViews.add((WheelView) findViewById(R.id.wheel_month));
		mWheelViews.add((WheelView) findViewById(R.id.wheel_day));
		mWheelViews.add((WheelView) findViewById(R.id.wheel_hour));
		mWheelViews.add((WheelView) findViewById(R.id.wheel_minute));
		
		final int size = mWheelViews.size();
		WheelView wheelView;
		for(int i = 0 ; i < size; i ++){
			wheelView = mWheelViews.get(i);
			wheelView.setDividerHeight(0);
			wheelView.setMiddleShift(MIDDLE_SHIFT);
			
			String key = "";
			// Every wheel starts on a start-range list. mPreData holds the start prefix of the
			// fields above it, e.g. yyyyMM for the day wheel.
			switch(i){
			case 0:
				key = YEAR;
				break;
			case 1:
				key = START + MONTH;
				wheelView.mPreData = mStartDateTime.substring(0, 4);
				break;
			case 2:
				key = START + DAY;
				wheelView.mPreData = mStartDateTime.substring(0, 6);
				break;
			case 3:
				key = START + HOUR;
				wheelView.mPreData = mStartDateTime.substring(0, 8);
				break;
			case 4:
				key = START + MINUTE;
				wheelView.mPreData = mStartDateTime.substring(0, 10);
				break;
			}
			
			WheelAdapter adapter = new WheelAdapter(this, mDatas.get(key), mItemLayoutId, mFrom, mTo, wheelView);
			adapter.setWheelViewBinder(new MyWheelViewBinder());
			wheelView.setAdapter(adapter);
		}
		
		//滑动监听动态部署
		int end = size - 2;
		for(int i = 0; i <= end; i ++){
			final int index = i;
			wheelView = mWheelViews.get(i);
			@SuppressWarnings("unused")//消除adapter变量无引用警告
			final WheelAdapter adapter = (WheelAdapter) wheelView.getAdapter();		
			wheelView.setOnMiddleChangeListener(new WheelView.OnMiddleChangeListener() {
				@Override
				public void onMiddleChange(String mMiddleValue) {
					final WheelView subWheelView = mWheelViews.get(index + 1);
					subWheelView.mPreData = mMiddleValue;
					final WheelAdapter subAdapter = (WheelAdapter) subWheelView.getAdapter();
					
					int length = mMiddleValue.length();
					
					String key; // 开始
					// The start is checked first, so when the prefix equals both the start and the
					// end prefix, the S list is used. In that case parseExtras built the S list as
					// the shared narrow range.
					if (mStartDateTime.substring(0, length).equals(mMiddleValue))
						key = START;//若与开始日期前缀相同，key为“S”
					// 结束
					else if (mEndDateTime.substring(0, length).equals(mMiddleValue))
						key = END;
					else // 中间
						key = MIDDLE;
					
					switch(index + 1){
					case 1://年滑动更换，月滚动改变
						key += MONTH;
						break;
					case 2://月滑动更换，日滚动改变
						// A middle month needs the day list that matches its length, e.g. month 2
						// of a non-leap year selects "Md28". The year is read from the first four
						// characters and the month from the rest.
						if (key.equals(MIDDLE)) {
							int year = Utility.convertInt(mMiddleValue.substring(0, 4));
							int month = Utility.convertInt(mMiddleValue.substring(4, mMiddleValue.length()));
							
							int lastDay = getLastDayOfMonth(year, month);
		
							key += DAY + lastDay;
						}
						else {
							key += DAY; // 只有开始结束需要更换
						}
						break;
					case 3://日滑动更换，时滚动改变
						key += HOUR;
						break;
					case 4://时滑动更换，分钟滚动改变
						key += MINUTE;
						break;
					}
					
					// The centre is reset to the first real value before the data is swapped.
					// notifyMiddleChange runs after setNewData, so it reports against the new
					// list.
					subWheelView.mMiddlePosition = MIDDLE_SHIFT;
					subWheelView.invalidate();
					
					subAdapter.setNewData(mDatas.get(key));
					
					subWheelView.notifyMiddleChange();
					
					subWheelView.setSelection(0);
					
					// This is posted so it runs after the new rows are laid out. It measures how
					// far the first child sits from the wheel's top and scrolls by that amount. It
					// skips the scroll when the child is already aligned (0) or exactly one row
					// above (-height). Example: a 40 px row sitting 12 px down gives scrollBy(0,
					// 12).
					subWheelView.post(new Runnable() {
						public void run() {
							View view = subWheelView.getChildAt(0);
							if (view != null) {
								int[] parentLocation = new int[2];
								subWheelView.getLocationInWindow(parentLocation);
								int[] childLocation = new int[2];
								view.getLocationInWindow(childLocation);
								/*
								 *  1) 第一子项显示一半以上
								 *  2) 第一子项和中位的偏移值
								 *  3) 和item的高度一致
								 */
								int shift = childLocation[1] - parentLocation[1];
								int height = view.getHeight();
								if (shift != 0 && shift != -height) {
									subWheelView.scrollBy(0, shift);
								}
							}
						}
					});
				};
			});
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txt_cancel:
			// Cancelling hands back the launching intent unchanged.
			setResult(Activity.RESULT_CANCELED, getIntent());
			finish();
			break;
	
		case R.id.txt_next_step:
			String selectedDateTime = "";
			final int size = mWheelViews.size();
			for(int i = 0 ; i < size; i ++){
				WheelView wheelView = mWheelViews.get(i);
				@SuppressWarnings("unchecked")
				String k = ((Map<String, String>)wheelView.getItemAtPosition(wheelView.mMiddlePosition)).get("k");
				// Single-digit values are zero-padded, e.g. "7" becomes "07", so the joined string
				// is yyyyMMddHHmm before the seconds are added.
				if(k.length() == 1)
					k = "0" + k;
				selectedDateTime += k;
			}
			
			selectedDateTime += "00";
			
			Intent intent = getIntent();
			intent.putExtra(SELECTED_DATE_TIME, TimeUtils.getNewFormatDate(selectedDateTime, "yyyyMMddHHmmss", FORMAT_DATE_TIME));
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	/**
	 * Styles each row by its distance from the centre: the centre gets colorPrimary at size 24,
	 * rows ±1 get secondary_text at 16, rows ±2 get hint colour at 12, and all others get hint
	 * colour at 10.
	 */
	class MyWheelViewBinder implements WheelAdapter.WheelViewBinder{

		public boolean setViewValue(View view, Object data,
				String textRepresentation, int position, int mMiddlePosition) {
			
			TextView textView = (TextView) view;
			
			textView.setText(textRepresentation);

			int color;
	        int size;
	        if (position == mMiddlePosition) {
	            color = R.color.colorPrimary;
	            size = 24;
	        }else {
	        	switch (position - mMiddlePosition) {
				case -2:
				case 2:
					color = R.color.disabled_or_hint_text;
					size = 12;
					break;
				case -1:
				case 1:
					color = R.color.secondary_text;
					size = 16;
					break;
				default:
					color = R.color.disabled_or_hint_text;
					size = 10;
				}
			}
			textView.setTextColor(getResources().getColor(color));
			textView.setTextSize(size);
			
			return true;
		}
	}
}
