/*
 * Builds one month as rows of child views: a title, a weekday header starting on Sunday, then one
 * inflated cell per day showing its number and, below it, a price or a check-in or check-out
 * label. Callers set the month, valid range, selected dates, prices and listener, then call init,
 * which clears and rebuilds everything, so setters take effect only on the next init. Dates are
 * handled as yyyy-MM-dd strings throughout. The static cell fields are shared by all calendars
 * built for the same screen and hold the matching cell drawn most recently.
 */
package com.pellator.traverclient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.data.CalendarPrice;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 一个月的日历，日期格子下面显示价格。
 * 选中的入住日、离店日和默认选中日的格子记在静态变量里，CalendarActivity 用它们清除上次的选中。
 */
@SuppressLint("SimpleDateFormat")
public class MyCalendar extends LinearLayout {

    /**
     * 当前选中的入住日、离店日格子
     */
    public static View viewIn, viewOut;
    /**
     * 单选时默认选中的日期格子
     */
    public static View mViewDefaultSeletedDate;

    /**
     * 上一个建立日历的界面，换了界面时清空上面的静态变量
     */
    private static WeakReference<Context> sLastContext;

    /**
     * Background color of a selected cell, number color for days outside the allowed range, and
     * number color for snap-up prices.
     */
    private static final int COLOR_SELECTED = 0xFF33B5E5;
    private static final int COLOR_DISABLED = 0xFFCCCCCC;
    private static final int COLOR_SNAP_UP = 0xFFFF3300;

    public interface OnDaySelectListener {
        /**
         * @param calendar 日历（本视图）
         * @param dayView  点击的日期格子
         * @param date     日期，yyyy-MM-dd
         */
        void onDaySelectListener(View calendar, View dayView, String date);
    }

    /**
     * 日期格子的 tag
     */
    public static class GrideViewHolder {
        /**
         * 日期数字的颜色，0 表示默认（黑色）
         */
        public int mColor;
    }

    /**
     * yyyy-MM-dd strings sort in the same order as the dates they stand for, which bindDay relies
     * on when it compares them with compareTo.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String mInDay;
    private String mOutDay;
    private String mDefaultSelectedDate;
    private Date mValidBegin;
    private Date mValidEnd;
    private Date mTheDay;
    private OnDaySelectListener mListener;
    private ArrayList<CalendarPrice> mCalendarPrices;

    public MyCalendar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The context is held weakly, so a finished screen can still be collected. A new screen
        // finds a different or cleared reference and drops the cells that belong to the old views.
        Context last = sLastContext == null ? null : sLastContext.get();
        if (last != context) {
            viewIn = null;
            viewOut = null;
            mViewDefaultSeletedDate = null;
            sLastContext = new WeakReference<Context>(context);
        }
    }

    public void setInDay(String inDay) {
        mInDay = inDay;
    }

    public void setOutDay(String outDay) {
        mOutDay = outDay;
    }

    public void setDefaultSelectedDate(String date) {
        mDefaultSelectedDate = date;
    }

    /**
     * 可选日期范围，null 表示不限
     */
    public void setValidDates(Date begin, Date end) {
        mValidBegin = begin;
        mValidEnd = end;
    }

    /**
     * 要显示的月份（该月任意一天）
     */
    public void setTheDay(Date day) {
        mTheDay = day;
    }

    public void setOnDaySelectListener(OnDaySelectListener listener) {
        mListener = listener;
    }

    public void setCalendarPrices(ArrayList<CalendarPrice> prices) {
        mCalendarPrices = prices;
    }

    /**
     * 按前面设置的参数画出这个月
     */
    public void init() {
        removeAllViews();
        Calendar cal = Calendar.getInstance();
        if (mTheDay != null) {
            cal.setTime(mTheDay);
        }
        // Moving to the 1st gives the weekday the month starts on, while keeping the year and
        // month of mTheDay, or of today when no day was set.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the number of
        // blank cells before the 1st in a Sunday-first grid.
        int firstWeekday = cal.get(Calendar.DAY_OF_WEEK) - 1; // 0 = 星期日
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // 月份标题
        TextView title = new TextView(getContext());
        title.setText(year + "年" + (month + 1) + "月");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(0xFF333333);
        int padding = dp(10);
        title.setPadding(0, padding, 0, padding);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 星期
        String[] weeks = {"日", "一", "二", "三", "四", "五", "六"};
        LinearLayout weekRow = newRow();
        for (String w : weeks) {
            TextView tv = new TextView(getContext());
            tv.setText(w);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(0xFF999999);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            weekRow.addView(tv, new LayoutParams(0, dp(28), 1));
        }
        addView(weekRow);

        String today = mFormat.format(new Date());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout row = null;
        int cells = firstWeekday + daysInMonth;
        // Rounds up to whole weeks. Example: a month starting on Wednesday has 3 blanks; with 31
        // days that is 34 cells, so (34 + 6) / 7 = 5 rows, or 35 cells.
        int rows = (cells + 6) / 7;
        for (int i = 0; i < rows * 7; i++) {
            if (i % 7 == 0) {
                row = newRow();
                addView(row);
            }
            View cell = inflater.inflate(R.layout.item_my_calendar_day, row, false);
            row.addView(cell);
            // Continuing the example, i = 0 to 2 give days -2 to 0 and i = 34 gives day 32, all
            // outside the month.
            int day = i - firstWeekday + 1;
            if (day < 1 || day > daysInMonth) {
                // INVISIBLE keeps the cell's space, so the days that follow stay under the right
                // weekday.
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            // The same Calendar is reused for each day, with year and month taken from the values
            // read above.
            cal.set(year, month, day, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            final String date = mFormat.format(cal.getTime());
            bindDay(cell, date, day, today);
        }
    }

    private void bindDay(final View cell, final String date, int day, String today) {
        TextView txtDay = (TextView) cell.findViewById(R.id.tv_calendar_day);
        TextView txtDesc = (TextView) cell.findViewById(R.id.tv_calendar);
        GrideViewHolder holder = new GrideViewHolder();
        cell.setTag(holder);
        txtDay.setText(String.valueOf(day));

        // Days before today are disabled. So are days before mValidBegin or after mValidEnd when
        // those are set; all three checks compare yyyy-MM-dd strings.
        boolean enabled = date.compareTo(today) >= 0;
        if (mValidBegin != null && date.compareTo(mFormat.format(mValidBegin)) < 0) {
            enabled = false;
        }
        if (mValidEnd != null && date.compareTo(mFormat.format(mValidEnd)) > 0) {
            enabled = false;
        }

        // 价格
        if (enabled && mCalendarPrices != null) {
            // Only enabled days look for a price, and the first matching entry wins; a disabled
            // day gets no price text.
            for (CalendarPrice price : mCalendarPrices) {
                if (price != null && price.isMatch(date)) {
                    txtDesc.setText("\u00A5" + formatPrice(price.mPrice));
                    if (price.mIsSnapUpPrice) {
                        holder.mColor = COLOR_SNAP_UP;
                    }
                    break;
                }
            }
        }
        // Disabled grey is applied after the price check, so it replaces any snap-up color.
        if (!enabled) {
            holder.mColor = COLOR_DISABLED;
        }
        // A color of 0 means none was chosen, and the number is drawn black.
        txtDay.setTextColor(holder.mColor == 0 ? 0xFF000000 : holder.mColor);

        // 选中的日期
        if (date.equals(mInDay)) {
            markSelected(cell, txtDay);
            txtDesc.setText("入住");
            viewIn = cell;
        } else if (date.equals(mOutDay)) {
            markSelected(cell, txtDay);
            txtDesc.setText("离店");
            viewOut = cell;
        } else if (date.equals(mDefaultSelectedDate)) {
            markSelected(cell, txtDay);
            mViewDefaultSeletedDate = cell;
        }

        // Clicks are reported for every day in the month, disabled days included, so any range
        // check belongs to the listener.
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDaySelectListener(MyCalendar.this, cell, date);
                }
            }
        });
    }

    private void markSelected(View cell, TextView txtDay) {
        cell.setBackgroundColor(COLOR_SELECTED);
        txtDay.setTextColor(0xFFFFFFFF);
    }

    private String formatPrice(double price) {
        // Whole prices drop the decimals: 120.0 gives 120, while 99.5 gives 99.50.
        if (price == (long) price) {
            return String.valueOf((long) price);
        }
        return String.format("%.2f", price);
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Converts dp to pixels for this screen and truncates; for example, 10 dp at density 1.5 gives
     * 15.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
