/*
 * Collects the pickup and return addresses and the rental time window for one merchant's daily car
 * rental, then passes them to DailyMerchantActivity to choose a car. initialize requires the
 * merchant code extra, fixes the reference time mSystemTime and sets a default window running from
 * the next half-hour mark to three days later. The address arrows and time rows open selector
 * screens, whose results return through onActivityResult under request codes 1024 and 1008.
 * updateBookTime is the single place where chosen times are stored and shown.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;

import java.util.Calendar;

public class DailyOptionsActivity extends BaseActivity {

    private String mMerchantCode;

    /**
     * The current time is captured once in initialize. Every minimum begin time and day
     * description is computed from it, not from the clock at the moment of the call.
     */
    private String mSystemTime;
    private String mBeginTime;
    private String mEndTime;
    private EditText mEditGetCarAddress;
    private EditText mEditReturnCarAddress;
    private TextView mTxtBeginTime, mTxEndTime, mTxtBeginWeek, mTxtEndWeek;

    /**
     * The "code" extra carries the merchant code that initialize requires.
     */
    public static Intent getStartIntent(Activity activity, String code) {
        Intent intent = new Intent(activity, DailyOptionsActivity.class);
        intent.putExtra("code", code);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_daily_options, true);
        initialize();
    }

    @Override
    public void initialize() {
        mMerchantCode = getIntent().getStringExtra("code");
        // Without a merchant code the screen shows an error toast and closes; the return skips the
        // rest of the setup.
        if(StringUtil.isEmpty(mMerchantCode)) {
            showToast("数据异常[!mc]");
            finish();
            return;
        }


        setTitle(getString(R.string.car_rent));
        showFavoriteButton(false);
        showQRCodeButton(false);
        showSendButton(false);
        showShareButton(false);

        mEditGetCarAddress = (EditText) findViewById(R.id.edit_get_car_address);
        mEditReturnCarAddress = (EditText) findViewById(R.id.edit_return_car_address);
        mEditGetCarAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        mEditReturnCarAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);

        mTxtBeginTime = (TextView) findViewById(R.id.txt_begin_time);
        mTxEndTime = (TextView) findViewById(R.id.txt_end_time);
        mTxtBeginWeek = (TextView) findViewById(R.id.txt_begin_time_week);
        mTxtEndWeek = (TextView) findViewById(R.id.txt_end_time_week);
        mTxtBeginTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
        mTxEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F);
        mTxtBeginWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        mTxtEndWeek.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        ((TextView)findViewById(R.id.txt_begin_time_key)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
        ((TextView)findViewById(R.id.txt_end_time_key)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);

        mSystemTime = TimeUtils.getCurrentTime("yyyyMMddHHmmss");
        String beginTime = getBeginTime();
        // The default end is three days after the default begin time.
        String endTime = TimeUtils.add(beginTime, "yyyyMMddHHmmss", Calendar.DAY_OF_YEAR, 3);

        updateBookTime(beginTime, endTime);

        hideLoadingView();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_get_car_address_arrow:
            case R.id.img_return_car_address_arrow:
                Intent intent = SelectAddressActivity.getStartIntent(this);
                String title;
                if(v.getId() == R.id.img_get_car_address_arrow) {
                    title = getString(R.string.delivery_car_address);
                    intent.putExtra("GetCar", true);
                } else {
                    title = getString(R.string.return_car_address);
                    intent.putExtra("GetCar", false);
                }
                intent.putExtra("Title", title);
                startActivityForResult(intent, 1024);
                break;
            case R.id.layout_begin_time:
            case R.id.layout_end_time:
            {
                // Both time rows open the same selector, and beginSelected tells it which end is
                // being edited. The begin may fall up to 30 days, and the end up to 90 days, after
                // the minimum begin time; the current choices are passed in as the initial values.
                boolean beginSelected = v.getId() == R.id.layout_begin_time;
                String minBeginTime = getBeginTime();
                String maxBeginTime = TimeUtils.add(minBeginTime, "yyyyMMddHHmmss", Calendar.DAY_OF_YEAR, 30);
                String maxEndTime = TimeUtils.add(minBeginTime, "yyyyMMddHHmmss", Calendar.DAY_OF_YEAR, 90);
                Intent i = DailySelectorActivity.getStartIntent(this,
                        minBeginTime, maxBeginTime, mBeginTime,
                        minBeginTime, maxEndTime, mEndTime,
                        beginSelected, false);
                startActivityForResult(i, 1008);
                break;
            }
            case R.id.btn_choose_car:
                // The car list receives the merchant code, the current times and both typed
                // addresses. showDailyProductListOnly is forwarded from this screen's own launch
                // intent and defaults to false.
                intent = new Intent(this, DailyMerchantActivity.class);
                intent.putExtra("code", mMerchantCode);
                intent.putExtra("BeginTime", mBeginTime);
                intent.putExtra("EndTime", mEndTime);
                intent.putExtra("GetProductAddress", mEditGetCarAddress.getText().toString());
                intent.putExtra("BackProductAddress", mEditReturnCarAddress.getText().toString());
                intent.putExtra("showDailyProductListOnly", getIntent().getBooleanExtra("showDailyProductListOnly", false));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled selections change nothing.
        if(resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1008:
                // The returned times go through updateBookTime, which applies only the values that
                // differ from the current ones.
                String beginTime = data.getStringExtra("BeginTime");
                String endTime = data.getStringExtra("EndTime");
                updateBookTime(beginTime, endTime);
                break;
            case 1024:
                if(resultCode == RESULT_OK) {
                    String address = data.getStringExtra("Address");
                    if (address != null && address.length() != 0) {
                        // The GetCar flag in the result decides which field is filled; when it is
                        // absent it defaults to false, so the return address is filled. Empty
                        // addresses are ignored, and the cursor is moved to the end of the new
                        // text.
                        if (data.getBooleanExtra("GetCar", false)) {
                            mEditGetCarAddress.setText(address);
                            mEditGetCarAddress.setSelection(address.length());
                        } else {
                            mEditReturnCarAddress.setText(address);
                            mEditReturnCarAddress.setSelection(address.length());
                        }
                    }
                }
                break;
        }
    }


    /**
     * Rounds mSystemTime up to the next half-hour mark and zeroes the seconds. Minutes below 30
     * become :30 in the same hour; otherwise the time becomes :00 of the next hour. For example,
     * 10:29:59 gives 10:30:00 and 10:30:00 gives 11:00:00.
     */
    private String getBeginTime() {
        Calendar calendar = TimeUtils.getCalendar(mSystemTime, "yyyyMMddHHmmss");
        int minute = calendar.get(Calendar.MINUTE);
        // 取下一个整点或半点
        calendar.set(Calendar.MINUTE, (minute < 30) ? 30 : 0);
        calendar.set(Calendar.SECOND, 0);
        String time = TimeUtils.getFormatDate(calendar, "yyyyMMddHHmmss");
        return TimeUtils.add(time, "yyyyMMddHHmmss", Calendar.HOUR, minute < 30 ? 0 : 1);
    }

    /**
     * Each end is stored and redrawn only when it has changed. On the first call both fields are
     * null, so both are set. The week text describes the day relative to mSystemTime.
     */
    private void updateBookTime(String beginTime, String endTime) {
        if (mBeginTime == null || !mBeginTime.equals(beginTime)) {
            mBeginTime = beginTime;
            mTxtBeginTime.setText(TimeUtils.getNewFormatDate(mBeginTime, "yyyyMMddHHmmss", "M月d日 HH:mm"));
            mTxtBeginWeek.setText(TimeUtils.getDayDesc(mSystemTime, mBeginTime, "yyyyMMddHHmmss"));
        }

        if (mEndTime == null || !mEndTime.equals(endTime)) {
            mEndTime = endTime;
            mTxEndTime.setText(TimeUtils.getNewFormatDate(mEndTime, "yyyyMMddHHmmss", "M月d日 HH:mm"));
            mTxtEndWeek.setText(TimeUtils.getDayDesc(mSystemTime, mEndTime, "yyyyMMddHHmmss"));
        }

    }

}
