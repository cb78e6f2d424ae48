/*
 * Lets the user pick a begin time and an end time, to the half hour, on three cascaded wheels each
 * (date, hour, minute). The times stay within min and max bounds passed as yyyyMMddHHmmss extras,
 * and confirm returns the picks as the activity result. parseExtras checks the strings and builds
 * padded wheel lists, keyed by where in the range the upper wheels sit (start, middle or end) and
 * by unit. initLayout wires the wheels and selects the initial times through selectNewTime.
 * Middle-change listeners swap the next wheel's list and write into the SelectedTime being edited,
 * moving the end a day past the begin whenever the end is not later. In renewal mode only the end
 * wheels are built and the begin time is fixed.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.adapter.WheelAdapter;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailySelectorActivity extends Activity implements View.OnClickListener {

    /**
     * Range-position prefixes S, M and E are joined with the unit letters H and m to form
     * range-data keys such as "SH" or "EM", while DAY alone keys the date list.
     */
    private final String START = "S";
    private final String MIDDLE = "M";
    private final String END = "E";
    private final String DAY = "d";
    private final String HOUR = "H";
    private final String MINUTE = "m";

    /**
     * True in renewal mode, where the begin bounds, begin range data and begin wheels are never
     * set, so every begin-side step is guarded by this flag.
     */
    private boolean mIsRenewal;
    /**
     * Decides which wheel group is visible and which SelectedTime the middle-change listeners
     * write; initLayout forces it to false in renewal mode.
     */
    private boolean mIsBeginTimeSelecting = true;
    private String mMinBeginTime;
    private String mMaxBeginTime;
    /**
     * Current begin pick, written by the selection listeners and read by the header, the validity
     * check and the returned result.
     */
    private SelectedTime mSelectedBeginTime;
    private String mMinEndTime;
    private String mMaxEndTime;
    private SelectedTime mSelectedEndTime;
    /**
     * Maps a key such as "d", "SH" or "MM" to a padded wheel list built by setRangeData; the begin
     * map stays null in renewal mode.
     */
    private Map<String, List<Map<String, String>>> mBeginRangeDatas;
    private Map<String, List<Map<String, String>>> mEndRangeDatas;

    /**
     * Each wheel item map holds its display text under this key and its value under "k"; mFrom and
     * mTo bind the text to the item layout's text1 view.
     */
    private final String TEXT_KEY = "t";
    private final String[] mFrom = {TEXT_KEY};
    private final int[] mTo = {android.R.id.text1};
    private final int mItemLayoutId = R.layout.simple_list_item_1;
    /**
     * Number of blank items padded before and after every wheel list, and the middle-row offset
     * given to each wheel, so the first and last real items can reach the middle row.
     */
    public static final int MIDDLE_SHIFT = 3;
    private int mHoursLimitByDay;

    private View mLayoutBeginTime;
    private View mLayoutBeginWheels;
    private TextView mTxtBeginTimeKey;
    private TextView mTxtBeginTime;
    /**
     * Date, hour and minute wheels in that order; initWheelViews and selectNewTime rely on this
     * index order.
     */
    private List<WheelView> mBeginWheelViews;

    private View mLayoutEndTime;
    private View mLayoutEndWheels;
    private TextView mTxtEndTimeKey;
    private TextView mTxtEndTime;
    private TextView mTxtTotalDays;
    private List<WheelView> mEndWheelViews;

    /**
     * Builds the launch intent. The keys differ only in letter case: "BeginTime", "begintime" and
     * "beginTime" hold the min, max and selected begin, and the End keys follow the same pattern.
     */
    public static Intent getStartIntent(Activity activity,
        String minBeginTime, String maxBeginTime, String selectedBeginTime,
        String minEndTime, String maxEndTime, String selectedEndTime,
        boolean isShowBegin, boolean isRenewal) {

        Intent intent = new Intent(activity, DailySelectorActivity.class);
        // The begin bounds are left out when renewing because parseExtras reads them only outside
        // renewal mode.
        if (!isRenewal) {
            intent.putExtra("BeginTime", minBeginTime);
            intent.putExtra("begintime", maxBeginTime);
        }
        intent.putExtra("beginTime", selectedBeginTime);
        intent.putExtra("EndTime", minEndTime);
        intent.putExtra("endtime", maxEndTime);
        intent.putExtra("endTime", selectedEndTime);
        intent.putExtra("isShowBegin", isShowBegin);
        intent.putExtra("isrenewal", isRenewal);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The wheels are built on every create, including after a restore, from the intent extras.
        setContentView(R.layout.activity_daily_selector);

        // parseExtras must run first, since initLayout reads the range data and SelectedTime
        // objects it builds.
        parseExtras();
        initLayout();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Realigns each wheel to a whole item on return; the begin list is null in renewal mode,
        // hence the guard.
        if (!mIsRenewal) {
            for (WheelView wheelView : mBeginWheelViews)
                wheelView.correctPosition();
        }
        for (WheelView wheelView : mEndWheelViews)
            wheelView.correctPosition();
    }

    private void parseExtras() {
        Bundle bundle = getIntent().getExtras();

        // Each bound and selection is checked for format and order, and a failed check shows a
        // toast and calls finish(). Outside renewal mode the checks cover both bound pairs, min
        // begin against max end, both selections against their bounds, and begin against end. In
        // renewal mode the begin selection is held only against max end.
        mIsRenewal = bundle.getBoolean("isrenewal");
        // Defaults to showing the begin wheels when the extra is absent.
        mIsBeginTimeSelecting = bundle.getBoolean("isShowBegin", true);

        if (!mIsRenewal) {
            mMinBeginTime = bundle.getString("BeginTime");
            finishIfTimeFormatError(mMinBeginTime);
            mMaxBeginTime = bundle.getString("begintime");
            finishIfTimeFormatError(mMaxBeginTime);
            finishIfTimeCompareError(mMinBeginTime, mMaxBeginTime);
        }
        mMinEndTime = bundle.getString("EndTime");
        finishIfTimeFormatError(mMinEndTime);
        mMaxEndTime = bundle.getString("endtime");
        finishIfTimeFormatError(mMaxEndTime);
        finishIfTimeCompareError(mMinEndTime, mMaxEndTime);

        // A begin range may start before or overlap the end range, but it may not start after the
        // end range ends.
        if (!mIsRenewal)
            finishIfTimeCompareError(mMinBeginTime, mMaxEndTime);

        String selectedBeginTimeStr = bundle.getString("beginTime");
        finishIfTimeFormatError(selectedBeginTimeStr);
        mSelectedBeginTime = new SelectedTime();
        mSelectedBeginTime.setTime(selectedBeginTimeStr);
        // A renewing begin time has no bounds of its own, so it is only held against the latest
        // allowed end.
        if (mIsRenewal)
            finishIfTimeCompareError(selectedBeginTimeStr, mMaxEndTime);
        else {
            finishIfTimeCompareError(mMinBeginTime, selectedBeginTimeStr);
            finishIfTimeCompareError(selectedBeginTimeStr, mMaxBeginTime);
        }

        String selectedEndTimeStr = bundle.getString("endTime");
        finishIfTimeFormatError(selectedEndTimeStr);
        mSelectedEndTime = new SelectedTime();
        mSelectedEndTime.setTime(selectedEndTimeStr);
        finishIfTimeCompareError(mMinEndTime, selectedEndTimeStr);
        finishIfTimeCompareError(selectedEndTimeStr, mMaxEndTime);

        // Equal begin and end pass here, while confirm later requires the end to be strictly
        // later.
        finishIfTimeCompareError(selectedBeginTimeStr, selectedEndTimeStr);

        if (!mIsRenewal) {
            mBeginRangeDatas = new HashMap<String, List<Map<String, String>>>();
            setRangeData(mMinBeginTime, mMaxBeginTime, mBeginRangeDatas);
        }

        mEndRangeDatas = new HashMap<String, List<Map<String, String>>>();
        setRangeData(mMinEndTime, mMaxEndTime, mEndRangeDatas);
    }

    /**
     * Fills map for one range: "d" gets each day from min to max, and the hour and minute lists
     * depend on where in the range the upper wheels sit. For a multi-day range with a min at 09:15
     * and a max at 18:00, SH is 09-23, MH is 00-23 and EH is 00-18. SM holds only 30 because the
     * min minute is not 0, MM holds 00 and 30, and EM holds only 00 because the max minute is 0.
     */
    private void setRangeData(String minTime, String maxTime,
        Map<String, List<Map<String, String>>> map) {
        Calendar minCalendar = TimeUtils.getCalendar(minTime,
            "yyyyMMddHHmmss");
        int minYear = minCalendar.get(Calendar.YEAR);
        int minMonth = minCalendar.get(Calendar.MONTH) + 1;
        int minDay = minCalendar.get(Calendar.DATE);
        int minHour = minCalendar.get(Calendar.HOUR_OF_DAY);
        int minMinute = minCalendar.get(Calendar.MINUTE);

        Calendar maxCalendar = TimeUtils.getCalendar(maxTime,
            "yyyyMMddHHmmss");
        int maxYear = maxCalendar.get(Calendar.YEAR);
        int maxMonth = maxCalendar.get(Calendar.MONTH) + 1;
        int maxDay = maxCalendar.get(Calendar.DATE);
        int maxHour = maxCalendar.get(Calendar.HOUR_OF_DAY);
        int maxMinute = maxCalendar.get(Calendar.MINUTE);

        boolean isSameYear = minYear == maxYear;
        boolean isSameMonth = isSameYear && minMonth == maxMonth;

        // 设置日期数据
        map.put(DAY, getDateData(minTime, maxTime));

        // 设置小时数据
        boolean isSameDay = isSameMonth && minDay == maxDay;
        // A one-day range gets only SH, running from the min hour to the max hour. selectNewTime
        // and the cascade listener test the min prefix before the max prefix, so for that day they
        // pick START and never ask for MH or EH.
        if (isSameDay) {
            map.put(START + HOUR, getHourData(minHour, maxHour));
        } else {
            map.put(START + HOUR, getHourData(minHour, 23));
            map.put(MIDDLE + HOUR, getHourData(0, 23));
            map.put(END + HOUR, getHourData(0, maxHour));
        }

        // 设置分钟数据
        boolean isSameHour = isSameDay && minHour == maxHour;
        // A one-hour range likewise gets only SM, offering both half hours whatever the bounds'
        // minutes are.
        if (isSameHour) {
            map.put(START + MINUTE, getMinuteData(2));
        } else {
            map.put(START + MINUTE, getMinuteData(minMinute == 0 ? 2 : 1));
            map.put(MIDDLE + MINUTE, getMinuteData(2));
            map.put(END + MINUTE, getMinuteData(maxMinute == 0 ? 0 : 2));
        }
    }

    /**
     * Callback that getData runs between the leading and trailing padding to add the real items.
     */
    private interface DataSeter {
        // 向轮子适配器数据容器中添加数据
        public void setData(List<Map<String, String>> datas);
    }

    /**
     * Returns MIDDLE_SHIFT blank items, then whatever dataSeter adds, then MIDDLE_SHIFT more
     * blanks, so a null dataSeter yields six blanks; blank items have "" as both text and key.
     */
    private List<Map<String, String>> getData(DataSeter dataSeter) {
        List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

        // 先添加三条空记录,使轮子可以滚动至第一条数据
        for (int i = 0; i < MIDDLE_SHIFT; i++)
            datas.add(getItem("", ""));

        if (dataSeter != null)
            dataSeter.setData(datas);

        int count = MIDDLE_SHIFT;

        // 在有效数据之后再添加三条空记录,使轮子可以滚动至最后一条数据
        for (int i = 0; i < count; i++)
            datas.add(getItem("", ""));

        return datas;
    }

    private List<Map<String, String>> getDateData(final String start, final String end) {
        return getData(new DataSeter() {

            @Override
            public void setData(List<Map<String, String>> datas) {
                // The loop runs days + 1 times, so an interval of 2 lists three days, including
                // both ends.
                int days = TimeUtils.getDayInterval(start, end,
                    "yyyyMMddHHmmss");
                for (int i = 0; i <= days; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    String timeStr = TimeUtils.add(start, "yyyyMMddHHmmss", Calendar.DAY_OF_MONTH, i);
                    // The yyyyMMdd key is what SelectedTime.mDay holds and what selectNewMiddle
                    // matches against.
                    String key = TimeUtils.getNewFormatDate(timeStr, "yyyyMMddHHmmss", "yyyyMMdd");
                    map.put("k", key);
                    // Display text is the month and day in M月d日 form, followed by two spaces and
                    // the weekday label.
                    String text = "  星期" + TimeUtils.getDayOfWeek(timeStr,
                        "yyyyMMddHHmmss");
                    text = TimeUtils.getNewFormatDate(timeStr, "yyyyMMddHHmmss",
                        "M月d日") + text;
                    map.put(TEXT_KEY, text);
                    datas.add(map);
                }
            }
        });
    }

    /**
     * Keys and texts are zero-padded two-digit hours, so start 9 and end 11 give "09", "10" and
     * "11", matching SelectedTime.mHour.
     */
    private List<Map<String, String>> getHourData(final int start, final int end) {
        return getData(new DataSeter() {

            @Override
            public void setData(List<Map<String, String>> datas) {
                for (int i = start; i <= end; i++) {
                    String key = i >= 10 ? ("" + i) : ("0" + i);
                    datas.add(getItem(key, key));
                }
            }
        });
    }

    /**
     * A type of 0 gives only "00", 1 gives only "30" and 2 gives both; setRangeData picks the type
     * from the bound minutes.
     */
    private List<Map<String, String>> getMinuteData(final int type) {
        return getData(new DataSeter() {

            @Override
            public void setData(List<Map<String, String>> datas) {
                if (type == 0 || type == 2)
                    datas.add(getItem("00", "00"));
                if (type == 1 || type == 2)
                    datas.add(getItem("30", "30"));
            }
        });
    }

    private Map<String, String> getItem(String text, String key) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(TEXT_KEY, text);
        map.put("k", key);
        return map;
    }

    /**
     * Order matters: the header needs the SelectedTime objects, the adapters must exist before
     * selectNewTime replaces their data, and setSelectingLayout runs last so that only the visible
     * group is realigned.
     */
    private void initLayout() {
        mTxtTotalDays = (TextView) findViewById(R.id.txt_total_days);

        findViewById(R.id.txt_cancel).setOnClickListener(this);
        findViewById(R.id.txt_confirm).setOnClickListener(this);

        mLayoutBeginTime = findViewById(R.id.layout_begin_time);
        mLayoutBeginTime.setOnClickListener(this);
        mLayoutEndTime = findViewById(R.id.layout_end_time);
        mLayoutEndTime.setOnClickListener(this);
        mTxtBeginTimeKey = (TextView) findViewById(R.id.txt_begin_time_key);
        mTxtEndTimeKey = (TextView) findViewById(R.id.txt_end_time_key);
        mTxtBeginTime = (TextView) findViewById(R.id.txt_begin_time);
        mTxtEndTime = (TextView) findViewById(R.id.txt_end_time);
        mTxtTotalDays = (TextView) findViewById(R.id.txt_total_days);

        refreshHeader();

        mLayoutBeginWheels = findViewById(R.id.layout_begin_wheel);
        mLayoutEndWheels = findViewById(R.id.layout_end_wheel);

        // Renewal relabels both headers; the begin time is still shown but cannot be edited.
        if (mIsRenewal) {
            mTxtBeginTimeKey
                .setText(getString(R.string.original_return_car_time));
            mTxtEndTimeKey.setText(getString(R.string.new_return_car_time));
        }

        // 不是续租,需以滚轮形式展示开始时间;
        if (!mIsRenewal) {
            mBeginWheelViews = new ArrayList<WheelView>();
            mBeginWheelViews.add((WheelView) findViewById(R.id.wheel_begin_date));
            mBeginWheelViews.add((WheelView) findViewById(R.id.wheel_begin_hour));
            mBeginWheelViews.add((WheelView) findViewById(R.id.wheel_begin_min));
        }

        mEndWheelViews = new ArrayList<WheelView>();
        mEndWheelViews.add((WheelView) findViewById(R.id.wheel_end_date));
        mEndWheelViews.add((WheelView) findViewById(R.id.wheel_end_hour));
        mEndWheelViews.add((WheelView) findViewById(R.id.wheel_end_min));

        if (!mIsRenewal)
            initWheelViews(mBeginWheelViews, mBeginRangeDatas, mMinBeginTime,
                mMaxBeginTime);
        initWheelViews(mEndWheelViews, mEndRangeDatas, mMinEndTime,
            mMaxEndTime);

        if (!mIsRenewal)
            selectNewTime(mBeginWheelViews, mBeginRangeDatas, mMinBeginTime,
                mMaxBeginTime, mSelectedBeginTime);
        selectNewTime(mEndWheelViews, mEndRangeDatas, mMinEndTime, mMaxEndTime,
            mSelectedEndTime);

        if (mIsRenewal)
            mIsBeginTimeSelecting = false;
        setSelectingLayout();
    }

    /**
     * Gives each wheel an adapter over its range's default list ("d", "SH", "SM") and a middle
     * offset, then attaches two sets of middle-change listeners. The list index decides the data
     * key, the prefix stored in mPreData and the substring offsets used by the listeners.
     */
    public void initWheelViews(List<WheelView> wheelViews, Map<String, List<Map<String, String>>> rangeData,
        final String minTime, final String maxTime) {

        // 初始化滚轮 - 设置适配器与中间层位置
        String key;
        final int size = wheelViews.size();
        for (int i = 0; i < size; i++) {
            WheelView wheelView = wheelViews.get(i);

            key = "";
            wheelView.setDividerHeight(0);
            // The shift is MIDDLE_SHIFT, the same as the padding count in getData.
            wheelView.setMiddleShift(MIDDLE_SHIFT);
            switch (i) {
            case 0:
                key = DAY;
                break;
            case 1:
                key = START + HOUR;
                // Starting with the min time's prefix matches the START lists installed below.
                wheelView.mPreData = minTime.substring(0, 8);// 设置日期为前一级滚动数据
                break;
            case 2:
                key = START + MINUTE;
                wheelView.mPreData = minTime.substring(0, 10);// 设置日期时为前一级滚动数据
                break;
            default:
                break;
            }
            WheelAdapter adapter = new WheelAdapter(this,
                rangeData.get(key), mItemLayoutId,
                mFrom, mTo, wheelView);
            adapter.setWheelViewBinder(new MyWheelViewBinder());
            // The middle row starts on the first real item, right after the padding.
            wheelView.mMiddlePosition = MIDDLE_SHIFT;
            wheelView.setAdapter(adapter);
        }

        // 为除最后一级外的滚轮设置中间层变换监听器,以改变后一级滚轮显示的数据
        int maxUpperIndex = size - 2;
        for (int i = 0; i <= maxUpperIndex; i++) {
            final int index = i;
            WheelView wheelView = wheelViews.get(i);
            wheelView
                .setOnMiddleChangeListener(new WheelView.OnMiddleChangeListener() {

                    @Override
                    public void onMiddleChange(final String middleData) {
                        WheelView nextWheelView = wheelViews.get(index + 1);
                        WheelAdapter adapter = (WheelAdapter) nextWheelView
                            .getAdapter();
                        // middleData carries the values of the upper wheels, as 8 characters
                        // (yyyyMMdd) from the date wheel or 10 (yyyyMMddHH) from the hour wheel.
                        // Its length therefore sets how much of each bound to compare; a match
                        // with the min prefix wins over the max prefix, and anything else gets
                        // MIDDLE.
                        int start = middleData.length();
                        String key = minTime.substring(0, start).equals(middleData) ? START
                            : maxTime.substring(0, start).equals(
                            middleData) ? END : MIDDLE;
                        switch (index + 1) {
                        case 1:
                            key += HOUR;
                            break;
                        case 2:
                            key += MINUTE;
                            break;
                        default:
                            break;
                        }

                        // The next wheel is reloaded only when its list changes. Its old middle
                        // key is carried over, so when moving to the min day with SH running
                        // 09-23, "14" stays selected, while "07" is missing and falls back to the
                        // first real item, "09".
                        if (!key.equals(adapter.getKey())) {
                            String oldItemData = (String) ((HashMap<?, ?>) adapter
                                .getItem(nextWheelView.mMiddlePosition)).get("k");
                            selectNewMiddle(nextWheelView, rangeData,
                                key, oldItemData, middleData);// 更新轮子数据,这里会更新该层prekey

                            nextWheelView.notifyMiddleChange();

                            Log.i("wheel", "onMiddleChange(): index = "
                                + index + ", key = " + key
                                + ", middleData = " + middleData);
                            nextWheelView.correctPosition();
                        }
                    }
                });
        }

        // 为各级设置中间层变换监听器,目的在于更新时间选择结果
        for (int i = 0; i < size; i++) {
            final int index = i;
            WheelView wheelView = wheelViews.get(i);
            wheelView
                .setOnMiddleChangeListener(new WheelView.OnMiddleChangeListener() {

                    @Override
                    public void onMiddleChange(String middleData) {
                        // Hour and minute middles carry the upper values as a prefix, so
                        // substring(8) and substring(10) keep only the two-digit hour or minute,
                        // while the date middle is the plain yyyyMMdd key.
                        switch (index) {
                        case 0:
                            if (mIsBeginTimeSelecting)
                                mSelectedBeginTime.mDay = middleData;
                            else
                                mSelectedEndTime.mDay = middleData;
                            break;
                        case 1:
                            if (mIsBeginTimeSelecting)
                                mSelectedBeginTime.mHour = middleData.substring(8);
                            else
                                mSelectedEndTime.mHour = middleData
                                    .substring(8);
                            break;
                        case 2:
                            if (mIsBeginTimeSelecting)
                                mSelectedBeginTime.mMinute = middleData
                                    .substring(10);
                            else
                                mSelectedEndTime.mMinute = middleData
                                    .substring(10);
                            break;
                        default:
                            break;
                        }

                        // When begin is not earlier than end (interval <= 0), the end moves to the
                        // same clock time one day after begin, whichever group is being edited. It
                        // is then clamped to the end bounds, and the end wheels are re-selected to
                        // show it.
                        if (TimeUtils.getSecInterval(
                            mSelectedBeginTime.getTime(),
                            mSelectedEndTime.getTime(),
                            "yyyyMMddHHmmss") <= 0) {
                            if (mIsBeginTimeSelecting) {
                                // 开始时间不早于结束时间时,将结束时间设为开始时间后延1天
                                mSelectedEndTime.mDay = TimeUtils.add(
                                    mSelectedBeginTime.mDay, "yyyyMMdd",
                                    Calendar.DAY_OF_MONTH, 1);
                                mSelectedEndTime.mHour = mSelectedBeginTime.mHour;
                                mSelectedEndTime.mMinute = mSelectedBeginTime.mMinute;
                                keepSelectedEndTimeInRange();
                            } else {
                                String endTime = TimeUtils.add(
                                    mSelectedBeginTime.getTime(),
                                    "yyyyMMddHHmmss", Calendar.DAY_OF_MONTH, 1);
                                mSelectedEndTime.setTime(endTime);
                                keepSelectedEndTimeInRange();
                            }
                            selectNewTime(mEndWheelViews,
                                mEndRangeDatas, mMinEndTime,
                                mMaxEndTime, mSelectedEndTime);
                        }
                        // Runs on every middle change, so the header texts and the total follow
                        // the wheels.
                        refreshHeader();
                    }
                });
        }
    }

    /**
     * Clamps the selected end into [mMinEndTime, mMaxEndTime], using the sign convention of
     * finishIfTimeCompareError where a negative interval means the first time is later. Clamping
     * can leave the end at or before the begin, which isSelectedTimeValid rejects on confirm.
     */
    private void keepSelectedEndTimeInRange() {
        // 结束时间必须在有效范围内
        if (TimeUtils.getSecInterval(
            mSelectedEndTime.getTime(), mMaxEndTime,
            "yyyyMMddHHmmss") < 0) {
            mSelectedEndTime.setTime(mMaxEndTime);
        } else if (TimeUtils.getSecInterval(
            mSelectedEndTime.getTime(), mMinEndTime,
            "yyyyMMddHHmmss") > 0) {
            mSelectedEndTime.setTime(mMinEndTime);
        }
    }

    /**
     * Selects a full time from the top down: the date first, then the hour list from whether the
     * day is the min day (START), the max day (END) or neither (MIDDLE). The minute list is chosen
     * the same way from day plus hour, and each lower wheel receives the upper values as its
     * prefix.
     */
    private void selectNewTime(List<WheelView> wheelViews, Map<String, List<Map<String, String>>> rangeData,
        String minTime, String maxTime, SelectedTime selectedTime) {
        String key = "";

        // 选择新日期
        selectNewMiddle(wheelViews.get(0), rangeData, DAY, selectedTime.mDay,
            "");

        // 选择新小时数据
        key = minTime.substring(0, 8).equals(selectedTime.mDay) ? START : maxTime
            .substring(0, 8).equals(selectedTime.mDay) ? END : MIDDLE;
        selectNewMiddle(wheelViews.get(1), rangeData, key + HOUR,
            selectedTime.mHour, selectedTime.mDay);// 更新轮子数据

        // 选择新分钟
        String dayhour = selectedTime.mDay + selectedTime.mHour;
        key = minTime.substring(0, 10).equals(dayhour) ? START : maxTime
            .substring(0, 10).equals(dayhour) ? END : MIDDLE;
        selectNewMiddle(wheelViews.get(2), rangeData, key + MINUTE,
            selectedTime.mMinute, dayhour);// 更新轮子数据
    }

    /**
     * Installs the list stored under dataKey and scrolls so that the item whose "k" equals
     * middleData sits in the middle row.
     */
    private void selectNewMiddle(WheelView wheelView,
        Map<String, List<Map<String, String>>> rangeData, String dataKey,
        String middleData, String prekey) {
        Log.i("wheel", "selectNewMiddle(): dataKey = " + dataKey
            + ", middleData = " + middleData + ", preData = " + prekey);
        wheelView.mPreData = prekey;// 更新轮子的前一级滚动数据

        WheelAdapter adapter = (WheelAdapter) wheelView.getAdapter();
        List<Map<String, String>> datas = rangeData.get(dataKey);

        // 查找要选中的数据位置
        int position = -1;
        final int size = datas.size();
        for (int i = 0; i < size; i++) {
            String key = (String) ((HashMap<?, ?>) datas.get(i))
                .get("k");
            if (key.equals(middleData)) {
                position = i;
                break;
            }
        }
        // mMiddlePosition indexes the padded list, and an unmatched value falls back to
        // MIDDLE_SHIFT, the first real item.
        wheelView.mMiddlePosition = position >= 0 ? position : MIDDLE_SHIFT;
        wheelView.invalidate();// 主动重绘
        adapter.setNewData(datas);
        adapter.setKey(dataKey);

        // The top visible item sits MIDDLE_SHIFT above the middle, so for "12" at index 6 in SH
        // 09-23 the selection is 3. An unmatched value scrolls to 0, which also centres the first
        // real item.
        wheelView.setSelection(position >= 0 ? position - MIDDLE_SHIFT : 0);
        wheelView.correctPosition();

        Log.i("wheel", "selectNewMiddle(): newSelection = " + position);
    }

    /**
     * Styles each row with 20sp text and a 36dp height, in the primary colour where position
     * equals correctedPosition and in the hint colour elsewhere.
     */
    class MyWheelViewBinder implements WheelAdapter.WheelViewBinder {
        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation, int position,
            int correctedPosition) {
            TextView txt = (TextView) view;
            txt.setText(textRepresentation);
            int color, size = 20;
            if (position == correctedPosition) {
                color = R.color.primary_text;
            } else {
                color = R.color.disabled_or_hint_text;
            }
            txt.setTextColor(getResources().getColor(color));
            txt.setTextSize(size);
            ViewGroup.LayoutParams p = txt.getLayoutParams();
            p.height = Utility.dp2px(DailySelectorActivity.this, 36);
            txt.setLayoutParams(p);
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        // Cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
        case R.id.txt_cancel:
            finish();
            break;
        case R.id.txt_confirm:
            if (isSelectedTimeValid()) {
                // Results go back on the launch intent, where "BeginTime" and "EndTime" are
                // overwritten with the selected times; the other extras remain as they were.
                Intent intent = getIntent();
                intent.putExtra("BeginTime", mSelectedBeginTime.getTime());
                intent.putExtra("EndTime", mSelectedEndTime.getTime());
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        case R.id.layout_begin_time:
        case R.id.layout_end_time:
            // The begin wheels are not built in renewal mode, so the headers stay fixed on the end
            // time.
            if (!mIsRenewal) {
                mIsBeginTimeSelecting = id == R.id.layout_begin_time;
                setSelectingLayout();
            }
            break;
        default:
            break;
        }
    }

    /**
     * The active header gets the primary background and white text, and the other gets the plain
     * background and secondary text. Only the active wheel group is visible, and it is realigned
     * after being shown.
     */
    private void setSelectingLayout() {
        mLayoutBeginTime.setBackgroundColor(getResources().getColor(
            mIsBeginTimeSelecting ? R.color.colorPrimaryNew : R.color.background));
        int beginTextColor = getResources().getColor(
            mIsBeginTimeSelecting ? R.color.white : R.color.secondary_text);
        mTxtBeginTimeKey.setTextColor(beginTextColor);
        mTxtBeginTime.setTextColor(beginTextColor);
        mLayoutEndTime.setBackgroundColor(getResources().getColor(
            mIsBeginTimeSelecting ? R.color.background : R.color.colorPrimaryNew));
        int endTextColor = getResources().getColor(
            mIsBeginTimeSelecting ? R.color.secondary_text : R.color.white);
        mTxtEndTimeKey.setTextColor(endTextColor);
        mTxtEndTime.setTextColor(endTextColor);
        mLayoutBeginWheels.setVisibility(mIsBeginTimeSelecting ? View.VISIBLE : View.GONE);
        mLayoutEndWheels.setVisibility(mIsBeginTimeSelecting ? View.GONE : View.VISIBLE);

        for (WheelView wheelView : mIsBeginTimeSelecting ? mBeginWheelViews : mEndWheelViews)
            wheelView.correctPosition();
    }

    /**
     * Confirm needs the end strictly later than the begin; equal times show a toast and keep the
     * screen open.
     */
    private boolean isSelectedTimeValid() {
        boolean result = false;
        String startTime = mSelectedBeginTime.getTime();
        String endTime = mSelectedEndTime.getTime();
        if (TimeUtils.getSecInterval(startTime,
            endTime, "yyyyMMddHHmmss") <= 0) {
            Toast.makeText(this, "结束时间应晚于开始时间", Toast.LENGTH_SHORT)
                .show();
        } else
            result = true;
        return result;
    }

    /**
     * Headers show month, day and 24-hour time, and the total uses the same begin and end strings,
     * whose seconds are always 00.
     */
    private void refreshHeader() {
        String startTime = mSelectedBeginTime
            .getTime();
        String endTime = mSelectedEndTime
            .getTime();

        mTxtBeginTime.setText(TimeUtils.getNewFormatDate(
            startTime, "yyyyMMddHHmmss",
            "M月d日 HH:mm"));
        mTxtEndTime.setText(TimeUtils.getNewFormatDate(endTime,
            "yyyyMMddHHmmss", "M月d日 HH:mm"));

        mTxtTotalDays.setText(getTimeCountDesc(startTime, endTime,
            "yyyyMMddHHmmss", mHoursLimitByDay));
    }

    /**
     * 以天和小时描述时间间隔，不足一小时的部分计为0.5小时
     * 
     * @param startTime
     * @param endTime
     * @param pattern
     * @param hoursLimitByDay
     * 未使用
     * @return
     */
    public static String getTimeCountDesc(String startTime, String endTime,
        String pattern, int hoursLimitByDay) {
        // Example: 26.5 hours is 95400 s, giving hour 26, then day 1 and hour 2 with a remainder
        // of 1800 s, so the text is "共1天2.5小时". A 10-minute span gives "共0.5小时", exactly 48 hours
        // gives "共2天" and zero gives "共0天".
        long sec = TimeUtils.getSecInterval(startTime, endTime, pattern);
        int hour = (int) (sec / 3600);
        int day = hour / 24;
        hour %= 24;
        int minuteSec = (int) (sec % 3600);
        String timeString = "";
        if (day > 0)
            timeString += day + "天";
        if (hour > 0 || minuteSec > 0) {
            timeString += hour;
            if (minuteSec > 0)
                timeString += ".5";
            timeString += "小时";
        }
        timeString = "共" + (timeString.length() > 0 ? timeString : "0天");
        return timeString;
    }

    /**
     * Holds one time split into yyyyMMdd, HH and mm strings so each wheel can update its own part,
     * and getTime rebuilds a 14-character string with seconds 00.
     */
    private class SelectedTime {
        public String mDay;
        public String mHour;
        public String mMinute;

        public void setTime(String time) {
            // Strings that are not exactly 14 characters long are ignored and leave the fields
            // unchanged.
            if (time != null && time.length() == 14) {
                mDay = time.substring(0, 8);
                mHour = time.substring(8, 10);
                mMinute = time.substring(10, 12);
            }
        }

        public String getTime() {
            return mDay + mHour + mMinute + "00";
        }
    }

    /**
     * A null calendar from TimeUtils.getCalendar is taken as a malformed string, so the user sees
     * a toast and the activity finishes.
     */
    private void finishIfTimeFormatError(String time) {
        if (TimeUtils.getCalendar(time, "yyyyMMddHHmmss") == null) {
            debug("时间格式错误：" + time);
            finish();
        }
    }

    /**
     * Fails when the interval from earlyTime to lateTime is negative; equal times pass.
     */
    private void finishIfTimeCompareError(String earlyTime, String lateTime) {
        Log.i(getClass().getSimpleName(), "earlyTime = " + earlyTime
            + ", lateTime = " + lateTime);
        if (TimeUtils.getSecInterval(earlyTime, lateTime, "yyyyMMddHHmmss") < 0) {
            debug("时间早晚错误：earlyTime = " + earlyTime + ", lateTime = " + lateTime);
            finish();
        }
    }

    /**
     * Shows the message to the user and writes it to the log under the class name.
     */
    private void debug(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        Log.i(getClass().getSimpleName(), msg);
    }
}
