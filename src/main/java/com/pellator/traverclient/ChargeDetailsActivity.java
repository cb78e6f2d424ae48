/*
 * Displays a price breakdown that arrives entirely through the Intent. getStartIntent packs the
 * title, total, line items, coupon, voucher and daily-rent discount under fixed keys, and init
 * reads them back into the views, inflating one row per ChargeItem. The amount due is computed
 * here as the total minus the deductions that apply. When wholesale prices are blocked, every
 * amount is replaced by the blocked-money placeholder. Tapping layout_charge closes the screen.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DailyRentDiscountRule;
import com.pellator.traverclient.data.InitData;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * @简述 ：价格明细，上一个Activity传入价格明细信息，然后显示。<br>
 * 
 */
public class ChargeDetailsActivity extends Activity {
    
    /**
     * Keys here must match those read in init. ChargeItem and DiscountInfo travel as Serializable
     * extras.
     */
    public static Intent getStartIntent(Activity activity, String chargeTitle, double chargeTotal,
            ArrayList<ChargeItem> chargeList, double couponTotal, double voucherTotal,//优惠券 电子代金券 
            DailyRentDiscountRule.DiscountInfo dailyDiscountInfo, double dailyDiscountAmount) {//日租折扣优惠

        Intent intent = new Intent(activity, ChargeDetailsActivity.class);
        intent.putExtra("chargeTitle", chargeTitle);
        intent.putExtra("chargeTotal", chargeTotal);
        intent.putExtra("chargeList", chargeList);
        
        // The coupon total is stored under the key "discountAndCouponTotal".
        intent.putExtra("discountAndCouponTotal", couponTotal);
        intent.putExtra("voucherTotal", voucherTotal);
        intent.putExtra("dailyDiscountInfo", dailyDiscountInfo);
        intent.putExtra("dailyDiscountAmount", dailyDiscountAmount);//日租折扣优惠金额
        
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_charge_details);
        init();
    }
    
    /**
     * 初始化各个布局等。
     */
    private void init() {
        // Extras must be present, and chargeList must be non-null because its size is read below.
        Bundle bundle = getIntent().getExtras();
        String chargeTitle = bundle.getString("chargeTitle");
        double chargeTotal = bundle.getDouble("chargeTotal");
        @SuppressWarnings("unchecked")
        ArrayList<ChargeItem> chargeList = (ArrayList<ChargeItem>) bundle.getSerializable("chargeList");
        double discountAndCouponTotal = bundle.getDouble("discountAndCouponTotal", 0);
        double voucherTotal = bundle.getDouble("voucherTotal", 0);
        DailyRentDiscountRule.DiscountInfo dailyDiscountInfo = (DailyRentDiscountRule.DiscountInfo) bundle.getSerializable("dailyDiscountInfo");//日租折扣优惠
        
        findViewById(R.id.layout_charge).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        LayoutInflater inflater = LayoutInflater.from(this);
        
        TextView txtChargeTitle = (TextView) findViewById(R.id.txt_charge_title);
        txtChargeTitle.setText(chargeTitle);
        
        boolean shouldBlockPrice = InitData.shouldBlockWholesalePrice();
        TextView txtChargeTotal = (TextView) findViewById(R.id.txt_charge_total);
        String strBlockedMoney = BaseActivity.getBlockMoneyString();
        if (shouldBlockPrice) {
            txtChargeTotal.setText(strBlockedMoney);
        } else {
            txtChargeTotal.setText(BaseActivity.getFormatDoubleMoneyString(chargeTotal));
        }
        
        ViewGroup layoutChargeList = (ViewGroup) findViewById(R.id.layout_charge_list);
        
        TextView txtFreeTotal = (TextView) findViewById(R.id.txt_free_total);//优惠券
        
        // A negative coupon total hides its row and counts as zero in the amount due; zero still
        // shows as a formatted "-0".
        boolean showDiscountNumber = discountAndCouponTotal >= 0;
        ((View) txtFreeTotal.getParent()).setVisibility(showDiscountNumber ? View.VISIBLE : View.GONE);
        if (showDiscountNumber) {
            if (shouldBlockPrice) {
                txtFreeTotal.setText("-" + strBlockedMoney);
            } else {
                txtFreeTotal.setText("-" + BaseActivity.getFormatDoubleMoneyString(discountAndCouponTotal));
            }
        } else {
            discountAndCouponTotal = 0d;
        }
        
        TextView txtVoucherTotal = (TextView) findViewById(R.id.txt_voucher_total);//电子代金券
        ((View) txtVoucherTotal.getParent()).setVisibility(View.VISIBLE);
        if (shouldBlockPrice) {
            txtVoucherTotal.setText("-" + strBlockedMoney);
        } else {
            txtVoucherTotal.setText("-" + BaseActivity.getFormatDoubleMoneyString(voucherTotal));
        }
        
        double dailyRentDiscountAmount = 0;
        // The discount row appears only for a positive mFullTime and a rate strictly between 0 and
        // 1. The rate is multiplied by 10 for display, e.g. 0.85 → 8.5.
        if (dailyDiscountInfo != null && dailyDiscountInfo.mFullTime > 0 && dailyDiscountInfo.mFullDiscount > 0 && dailyDiscountInfo.mFullDiscount < 1) {//日租折扣优惠
            String desc = MessageFormat.format(getString(R.string.daily_rent_discount_desc), dailyDiscountInfo.mFullTime, 
                    BaseActivity.getSimpleDoubleString(dailyDiscountInfo.mFullDiscount * 10, 10.0));
            ((TextView) findViewById(R.id.txt_daily_rent_discount_desc)).setText(desc);
            
            TextView txtDailyRentDiscountAmount = (TextView) findViewById(R.id.txt_daily_rent_discount_total);
            if (shouldBlockPrice) {
                txtDailyRentDiscountAmount.setText("-" + strBlockedMoney);
            } else {
                // The amount is read only when prices are not blocked, so only then is it
                // subtracted from the amount due.
                dailyRentDiscountAmount = bundle.getDouble("dailyDiscountAmount", 0);
                txtDailyRentDiscountAmount.setText("-" + BaseActivity.getFormatDoubleMoneyString(dailyRentDiscountAmount));
            }
            
            ((View) txtDailyRentDiscountAmount.getParent()).setVisibility(View.VISIBLE);
        }
        
        TextView txtNeedPayAmount = (TextView) findViewById(R.id.txt_need_pay_amount);//应支付金额
        if (shouldBlockPrice) {
            txtNeedPayAmount.setText(BaseActivity.getBlockMoneyString());
        } else {
            // For example, total 500, coupon 50, voucher 20 and daily discount 30 give 400.
            txtNeedPayAmount.setText(BaseActivity.getFormatDoubleMoneyString(chargeTotal - discountAndCouponTotal - voucherTotal - dailyRentDiscountAmount));
        }
        
        int size = chargeList.size();
        for (int i = 0; i < size; ++i) {
            // Inflated without a parent and then appended to layoutChargeList in list order.
            View item = inflater.inflate(R.layout.item_charge, null);
            TextView txtDesc = (TextView) item.findViewById(R.id.txt_desc);
            TextView txtCharge = (TextView) item.findViewById(R.id.txt_charge);

            ChargeItem data = chargeList.get(i);
            txtDesc.setText(data.mDesc);
            // mCharge is shown exactly as passed, with no formatting or blocking.
            txtCharge.setText(data.mCharge);
            layoutChargeList.addView(item);
        }
        
    }
    
    /**
     * One line of the breakdown; it is Serializable so the whole ArrayList can travel as an Intent
     * extra.
     */
    public static class ChargeItem implements Serializable {
        public String mDesc, mCharge;
        
        public ChargeItem(String desc, String charge) {
            mDesc = desc;
            mCharge = charge;
        }
    }
    
}
