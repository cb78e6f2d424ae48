/*
 * Shows a coupon-reward popup that slides in, flips a card image and then offers to open a coupon
 * list or the registration screen. onCreate picks one of three sources for the coupon count and
 * amount it shows: a serialized coupon list from the purchase flow, a registration mode with no
 * amount, or Intent extras handled by initData (share, QR, or totals compared with counts saved in
 * SharedPreferences). The first click on the start button runs a slide and a Rotate3dAnimation,
 * and its getDegress and stop callbacks swap images and slide the info block. When that ends, the
 * button label becomes "立即查看", and since onClick branches on the label text, the next click
 * navigates. Closing or pressing back saves the totals, so startIfNeed and initData report only
 * coupons beyond them later.
 */
package com.pellator.traverclient;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.view.Rotate3dAnimation;
import com.pellator.traverclient.view.SingleLineZoomTextView;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 有新优惠券抽奖Activity
 *
 */

public class NoticeNewCouponActivity extends BaseActivity implements View.OnClickListener,Rotate3dAnimation.AnimTionListener {
    private static final String tag = NoticeNewCouponActivity.class.getSimpleName(); //定义自己的TAG

    private RelativeLayout parent_layout;

    private TextView txtNoticeCount;

    private SingleLineZoomTextView txtNoticeAmount;

    /**
     * Total coupon count from the Intent, set only in initData's default branch; on the purchase,
     * registration, share and QR paths it stays 0, and saveNoticedInfo then stores 0.
     */
    private int mAllCouponCount;

    /**
     * Total coupon amount, set and saved under the same rules as mAllCouponCount.
     */
    private double mAllCouponAmount;

    private ImageView topview;

    private RelativeLayout anim_btn_start;

    private TextView look_coupon_textview;

    private TextView coupon_text_des;

    private FrameLayout top_relativelayout;

    private LinearLayout coupon_info_layout;

    private RelativeLayout bottom_coupon_layout;

    private View background_view;

    private ImageView topOkview;

    private ImageView coupon_logo;

    /**
     * Filled only on the purchase path and passed on unchanged to GetNewCouponListActivity.
     */
    private ArrayList<CouponInfo> infos; //全局变量的couponInfos

    /**
     * Any non-empty value selects the purchase path in onCreate, but onClick opens
     * GetNewCouponListActivity only for the exact value "buy_Get_Coupon".
     */
    private String buy_Get_Coupon;

    private String registered;

    private FrameLayout anim_btn_start_framelayout;

    private static final String TAG = "AnimActivity"; //定义自己的TAG
    private static final String KEY_REGISRTED = "registered";
    /**
     * Preference keys holding the totals already acknowledged; the count is stored as an int and
     * the amount as a Float.
     */
    private static final String KEY_NEW_COUPON_COUNT = "KEY_NOTICE_COUPON_COUNT";
    private static final String KEY_NEW_COUPON_AMOUNT = "KEY_NOTICED_COUPON_AMOUNT";

    /**
     * Starts at 0, so on the purchase path the += loop yields the plain sum of the coupon amounts.
     */
    double newCouponAmount;

    int newCouponCount;

    private String isShareCoupon = "";
    private String qrSendCoupon = "";

    /**
     * Packs the four totals under the keys initData reads; the intent carries no purchase,
     * register, share or QR marker, so onCreate takes initData's default branch.
     */
    public static Intent getStartIntent(Activity activity, int allCouponCount, double allCouponAmount,int unuseCouponCount,double unuseCouponAmount) {
        Intent intent = new Intent(activity, NoticeNewCouponActivity.class);
        intent.putExtra("allCouponCount", allCouponCount);
        intent.putExtra("allCouponAmount", allCouponAmount);
        intent.putExtra("unuseCouponCount", unuseCouponCount);
        intent.putExtra("unuseCouponAmount", unuseCouponAmount);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_new_coupon);
        buy_Get_Coupon = getIntent().getStringExtra("buy_Get_Coupon");//可能为空
        registered = getIntent().getStringExtra("registered");//可能为空
        // The purchase path is checked first, so it wins over "registered" when both extras are
        // present.
        if (buy_Get_Coupon != null && !buy_Get_Coupon.isEmpty()) {
            //点击立即支付之后生成的红包个数
            infos = (ArrayList)getIntent().getSerializableExtra("couponInfos");
            // Assumes the "couponInfos" extra is present; e.g. coupons of 5.0 and 3.5 give amount
            // 8.5 and count 2.
            for (int i = 0; i < infos.size(); i++) {
                newCouponAmount += infos.get(i).mAmount;
            }
            newCouponCount = infos.size();
            initLayout(newCouponCount, newCouponAmount);
        } else if (registered != null && !registered.isEmpty() && registered.equals(KEY_REGISRTED)) {
            //注册的时候存在直接跳回当前页面的情况,在这里需要做判断
            initLayout();
        } else {
            //从Intent参数中读取红包数据
            initData();
        }
    }

    /**
     * Checks the share marker first, then the QR marker, and otherwise derives new coupons from
     * the totals minus the saved, acknowledged totals.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();

        isShareCoupon = bundle.getString("isShareCoupon");
        qrSendCoupon = bundle.getString("qrSendCoupon");

        if (isShareCoupon != null && !isShareCoupon.isEmpty() && isShareCoupon.equals("isShareCoupon")) {
            newCouponAmount = bundle.getDouble("shareCouponAmount");
            newCouponCount = bundle.getInt("shareCouponCount");
        } else if (qrSendCoupon != null && !qrSendCoupon.isEmpty() && qrSendCoupon.equals("qrSendCoupon")) {
            newCouponAmount = bundle.getDouble("qrSendCouponAmount");
            newCouponCount = bundle.getInt("qrSendCouponCount");
            Log.e(tag,"newCouponCount>>>" + newCouponCount+"<<<newCouponAmount>>" + newCouponAmount);
        } else {

            int unuseCouponCount = bundle.getInt("unuseCouponCount");
            double unuseCouponAmount = bundle.getDouble("unuseCouponAmount");
            mAllCouponCount = bundle.getInt("allCouponCount");
            mAllCouponAmount = bundle.getDouble("allCouponAmount");

            // Without any unused coupon there is nothing to announce, so the popup closes before
            // showing.
            if (unuseCouponCount <= 0 || unuseCouponAmount <= 0) {
                finish();
                return;
            }


            if (mAllCouponCount <= 0 || mAllCouponAmount <= 0) {
                finish();
                return;
            }

            //NewCouponCount ---> NoticeNewCouponCount(当前时间新的红包数)
            //NewCouponMount ---> NoticeNewCouponMount(当前时间新的红包金额)
            newCouponCount = mAllCouponCount - (int) SharedPreferencesUtil.getPerferences(this, KEY_NEW_COUPON_COUNT, 0);
            newCouponAmount = mAllCouponAmount - (float) SharedPreferencesUtil.getPerferences(this, KEY_NEW_COUPON_AMOUNT, 0.0f);

            // Nothing beyond the saved totals means no new coupons, so the screen closes.
            if (newCouponCount <= 0 || (newCouponAmount <= 0)) {
                finish();
                return;
            }

            // New coupons cannot exceed unused ones: 4 new with only 2 unused shows 2.
            if (newCouponCount > unuseCouponCount) {
                newCouponCount = unuseCouponCount;
            }

            if (newCouponAmount > unuseCouponAmount) {
                newCouponAmount = unuseCouponAmount;
            }
        }

        // Share and QR values arrive here without the positivity checks of the default branch.
        initLayout(newCouponCount, newCouponAmount);
    }

    /**
     * Binds views, slides the popup in and fills the count and amount; the no-argument overload
     * binds the same views but sets the registration label instead of amounts.
     */
    private void initLayout(int newCouponCount, double newCouponAmount) {
        parent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        txtNoticeCount = (TextView) findViewById(R.id.txt_notice_count);
        txtNoticeAmount = new SingleLineZoomTextView(this);
        txtNoticeAmount = (SingleLineZoomTextView) findViewById(R.id.txt_notice_amount);

        // Moves parent_layout to 500dp below its layout position over 800 ms; the interpolator
        // first pulls back slightly and overshoots before settling.
        ObjectAnimator oa = ObjectAnimator.ofFloat(parent_layout, "translationY", DensityUtil.dip2px(this, 500));
        oa.setInterpolator(new AnticipateOvershootInterpolator());
        oa.setDuration(800);
        oa.start();

        //设置要显示的最新获取到红包的个数
        setCouponView(newCouponCount, newCouponAmount);

        findViewById(R.id.img_close_layout).setOnClickListener(this);

        top_relativelayout = (FrameLayout) findViewById(R.id.top_relativelayout);
        coupon_info_layout = (LinearLayout) findViewById(R.id.coupon_info_layout);
        bottom_coupon_layout = (RelativeLayout) findViewById(R.id.bottom_coupon_layout);
        // Brings the bottom block above its siblings so the sliding info layout passes behind it.
        bottom_coupon_layout.bringToFront();

        topview = (ImageView) findViewById(R.id.view1);
        background_view = findViewById(R.id.background_view);
        topOkview = (ImageView) findViewById(R.id.view8);
        coupon_logo = (ImageView) findViewById(R.id.coupon_logo);
        anim_btn_start = (RelativeLayout) findViewById(R.id.anim_btn_start);
        anim_btn_start.setOnClickListener(this);
        look_coupon_textview = (TextView) findViewById(R.id.look_coupon_textview);
        coupon_text_des = (TextView) findViewById(R.id.coupon_text_des);
    }

    /**
     * Registration variant: setCouponView is not called, so the count and amount views keep their
     * layout text.
     */
    private void initLayout() {

        parent_layout = (RelativeLayout) findViewById(R.id.parent_layout);
        txtNoticeCount = (TextView) findViewById(R.id.txt_notice_count);
        txtNoticeAmount = new SingleLineZoomTextView(this);
        txtNoticeAmount = (SingleLineZoomTextView) findViewById(R.id.txt_notice_amount);

        ObjectAnimator oa = ObjectAnimator.ofFloat(parent_layout, "translationY", DensityUtil.dip2px(this, 500));
        oa.setInterpolator(new AnticipateOvershootInterpolator());
        oa.setDuration(800);
        oa.start();

        findViewById(R.id.img_close_layout).setOnClickListener(this);

        top_relativelayout = (FrameLayout) findViewById(R.id.top_relativelayout);
        coupon_info_layout = (LinearLayout) findViewById(R.id.coupon_info_layout);
        bottom_coupon_layout = (RelativeLayout) findViewById(R.id.bottom_coupon_layout);
        bottom_coupon_layout.bringToFront();

        topview = (ImageView) findViewById(R.id.view1);
        background_view = findViewById(R.id.background_view);
        topOkview = (ImageView) findViewById(R.id.view8);
        coupon_logo = (ImageView) findViewById(R.id.coupon_logo);
        anim_btn_start = (RelativeLayout) findViewById(R.id.anim_btn_start);
        anim_btn_start.setOnClickListener(this);
        look_coupon_textview = (TextView) findViewById(R.id.look_coupon_textview);

        // This label routes the next start-button click to RegisterActivity.
        look_coupon_textview.setText("去注册");

        coupon_text_des = (TextView) findViewById(R.id.coupon_text_des);
        coupon_text_des.setVisibility(View.VISIBLE);
    }

    /**
     * The start button branches on its current label: "立即查看" navigates, "去注册" registers, and any
     * other label plays the flip sequence.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.anim_btn_start:
                if (look_coupon_textview.getText().equals("立即查看")) {
                    //购买送券进入时跳转到GetNewCouponListActivity
                    if (buy_Get_Coupon != null && !buy_Get_Coupon.isEmpty() && buy_Get_Coupon.equals("buy_Get_Coupon")) {
                        Intent intent = new Intent(this, GetNewCouponListActivity.class);
                        intent.putExtra("couponInfos", infos);
                        intent.putExtra("buy_Get_Coupon", "buy_Get_Coupon");
                        Log.e(tag,"couponInfos>>>"+infos.size());
                        startActivity(intent);
                        finish();
                    } else {
                        // The generic list is driven by its extras: the server command, the
                        // status=unused filter, the empty-list text and paging.
                        Intent couponIntent = new Intent(this, CommonListActivity.class);

                        couponIntent.putExtra("title", getString(R.string.string_my_coupon));
                        couponIntent.putExtra("membercode", InitData.getMemberCode(this));
                        couponIntent.putExtra("command", "CMD_MemberCoupons");
                        couponIntent.putExtra("parameter", "status=unused");
                        couponIntent.putExtra("explainNoneData", getString(R.string.no_such_coupon));
                        couponIntent.putExtra("home_activity", "home_activity");
                        couponIntent.putExtra("paging", true);

                        startActivity(couponIntent);
                        finish();
                    }
                } else if (look_coupon_textview.getText().equals("去注册")) {
                    Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                    startActivity(intent);
                    finish();
                } else {

                    //translation
                    ObjectAnimator translation = ObjectAnimator.ofFloat(top_relativelayout, "translationY", DensityUtil.dip2px(this, 20));
                    translation.setDuration(500);
                    translation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            //rotate
                            rotateOnXCoordinate();
                        }
                    });
                    translation.start();

                }

                break;
            case R.id.img_close_layout:
                // Saving before finish marks the current totals as seen, so the same coupons are
                // not announced again.
                saveNoticedInfo();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is treated like close: totals are saved before the default handling finishes the
        // activity.
        saveNoticedInfo();
        super.onBackPressed();
    }

    private void saveNoticedInfo() {
        SharedPreferencesUtil.setPerferences(this, KEY_NEW_COUPON_COUNT, mAllCouponCount);
        // Stored as a Float so it matches the float that initData reads back.
        SharedPreferencesUtil.setPerferences(this, KEY_NEW_COUPON_AMOUNT, new Float(mAllCouponAmount));
    }

    /**
     * Launches only when the saved count is below the server's count and all three other values
     * are positive; e.g. 3 saved, coupon 5, couponamount 50, unused 2 and 20 starts it. Missing
     * keys read as 0 and block the launch. Only the count is compared here; the amount difference
     * is checked later in initData.
     */
    public static void startIfNeed(Activity activity, JSONObject data) {
        int noticedCouponCount = (int) SharedPreferencesUtil.getPerferences(activity, KEY_NEW_COUPON_COUNT, 0);
        int allCouponCount = data.optInt("coupon");
        double allCouponAmount = data.optDouble("couponamount", 0);

        int unuseCouponCount = data.optInt("unusedCouponCount");
        double unusedCouponAmount = data.optDouble("unusedCouponAmount", 0);

        if (noticedCouponCount < allCouponCount && allCouponAmount > 0 && unuseCouponCount>0 && unusedCouponAmount>0) {
            activity.startActivity(getStartIntent(activity, allCouponCount, allCouponAmount,unuseCouponCount,unusedCouponAmount));
        }
    }

    //X轴旋转
    private void rotateOnXCoordinate() {
        // Pivot at the view's origin with no depth offset.
        float mCenterX = 0.0f;
        float mCenterY = 0.0f;
        float mDepthZ = 0.0f;

        Rotate3dAnimation rotateX_Animation = new Rotate3dAnimation(this, 0, 180, mCenterX,
                mCenterY, mDepthZ, Rotate3dAnimation.ROTATE_X_AXIS, false);
        // Registers this activity for the getDegress and stop callbacks.
        rotateX_Animation.setAnimTionListener(this);
        // Fades the logo and button out in 200 ms while the image flips 180 degrees over 500 ms.
        ObjectAnimator logoAnimator = ObjectAnimator.ofFloat(coupon_logo, "alpha", 1.0f, 0.0f);
        ObjectAnimator imgAnimator = ObjectAnimator.ofFloat(anim_btn_start, "alpha", 1.0f, 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.play(logoAnimator).with(imgAnimator);
        set.start();

        rotateX_Animation.setDuration(500);

        topview.startAnimation(rotateX_Animation);
    }

    private void translate() {
        // Slides the info block up 146dp; its end listener sets the label and fades the logo and
        // button back in.
        ObjectAnimator oa = ObjectAnimator.ofFloat(coupon_info_layout, "translationY", DensityUtil.dip2px(this, -146));
        oa.setDuration(500);
        oa.setInterpolator(new AnticipateOvershootInterpolator());
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After this label change, the next click on the start button navigates instead of
                // replaying the flip.
                look_coupon_textview.setText("立即查看");
                //fade logo and button back in

                ObjectAnimator logoAnimator = ObjectAnimator.ofFloat(coupon_logo, "alpha", 0.0f, 1.0f);
                ObjectAnimator imgAnimator = ObjectAnimator.ofFloat(anim_btn_start, "alpha", 0.0f, 1.0f);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(500);
                set.play(logoAnimator).with(imgAnimator);
                set.start();

            }
        });
        oa.start();
    }

    /**
     * Rotation-listener callback: hides the flipped image, shows topOkview in its place, then
     * slides the info block.
     */
    @Override
    public void stop() {

        Log.e(TAG, "stop: ");
        topview.setVisibility(View.INVISIBLE);
        topOkview.setVisibility(View.VISIBLE);
        translate();

    }

    @Override
    public void getDegress(float degrees) {
        // Swaps in the second drawable between 80 and 90 degrees, near the edge-on point of the
        // 0–180 flip.
        if (degrees <= 90.0f && degrees >= 80.0f) {
            topview.setImageDrawable(getResources().getDrawable(R.drawable.down_red));
        }

    }

    public void setCouponView(int newCouponCount, double newCouponAmount) {

        String strNewCouponCount = getString(R.string.you_have_new_coupon);
        MessageFormat.format(strNewCouponCount, newCouponCount);
        // The displayed text is built here by concatenation, not from the string resource above.
        txtNoticeCount.setText("恭喜你获得" + newCouponCount + "个红包");

        String newCouponAmountString = BaseActivity.getSimpleDoubleString(newCouponAmount, 0.0);
        Log.e(tag,"newCouponAmountString>>>"+newCouponAmountString+"<<<newCouponAmount>>"+newCouponAmount);
        // Per the inline note, a nonzero location marks a decimal part; if it were 2 for "12.5",
        // then ".5" would be drawn at 40% size.
        int location = BaseActivity.getSimpleDoublelength(newCouponAmountString, 0.0);
        if (location != 0) {//说明是个小数点，判断小数点前面的长度
            SpannableString msp = new SpannableString(newCouponAmountString);
            msp.setSpan(new RelativeSizeSpan(0.4f), location, newCouponAmountString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            txtNoticeAmount.setText(msp);
            Log.e(tag,"if msp>>>newCouponAmountString>>>"+msp);
        } else {
            txtNoticeAmount.setText(newCouponAmountString);
            Log.e(tag,"else >>>newCouponAmountString>>>"+newCouponAmountString);
        }
    }
}
