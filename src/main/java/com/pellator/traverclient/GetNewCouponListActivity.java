/*
 * Shows a fixed list of coupons that arrives in the launching Intent under the key "couponInfos".
 * initialize reads that list, gives it to the inner GetCouponAdapter on the pull-down list view,
 * and then turns off every refresh and load-more mode. The adapter binds each row and toggles a
 * row's description between a short one-line summary and up to three lines, animating the height.
 * On a row tap it picks a target screen from the coupon type and starts it with merchant or type
 * filters. The expanded state lives in each CouponInfo's isExpend flag, so it survives view
 * recycling.
 */
package com.pellator.traverclient;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.holder.MyCouponListHolder;
import com.pellator.traverclient.holder.ViewHolder;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.PullDownListView;

import java.util.ArrayList;
import java.util.List;

public class GetNewCouponListActivity extends BaseActivity {

    /**
     * The same list object is handed to the adapter, so flipping isExpend on a click changes what
     * the next getView draws.
     */
    private List<CouponInfo> couponInfos;
    private PullDownListView pulldown_get_coupon_listview;
    private GetCouponAdapter adapter;
    /**
     * Log tag used by the Log.e calls here and in the inner adapter.
     */
    private String tag = "GetNewCouponListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be installed before initialize, which looks up the list view by id.
        setContentLayout(R.layout.activity_get_coupon_list_, false);
        initialize();
    }

    @Override
    public void initialize() {
        setTitle("红包");
        showQRCodeButton(false);
        showFavoriteButton(false);
         showShareButton(false);
         showSendButton(false);
        // A missing extra gives null here, which leaves the list without an adapter.
        couponInfos = (ArrayList<CouponInfo>) getIntent().getSerializableExtra("couponInfos");
        pulldown_get_coupon_listview= (PullDownListView) findViewById(R.id.pulldown_get_coupon_listview);
        pulldown_get_coupon_listview.hideHintView();
        // With no coupons the list stays empty, but stopMore still runs on the list view found
        // above.
        if (couponInfos != null){
            adapter = new GetCouponAdapter(this,couponInfos);
            if(adapter != null && pulldown_get_coupon_listview != null) {
                Log.e(tag,"pulldown_get_coupon_listview>>>>>");
                pulldown_get_coupon_listview.setAdapter(adapter);
            }
            
        }
        
        // Runs whether or not an adapter was set, so every list load mode ends up switched off.
        stopMore();
    }

    /**
     * Turns off pull-up load more, pull-down refresh and automatic loading, because the whole list
     * comes from the Intent and nothing more is fetched.
     */
    void stopMore() {
        pulldown_get_coupon_listview.setPullUpLoadMore(false);
        pulldown_get_coupon_listview.setPullUpLoadEnable(false);
        pulldown_get_coupon_listview.setPullDownRefreshEnable(false);
        pulldown_get_coupon_listview.setAutomaticLoadMore(false);
    }

    /**
     * A non-static inner class, so onClick can start activities and show toasts through the
     * enclosing activity. It is the click listener for two kinds of view, told apart by id: the
     * description layout, tagged with the row's holder, and the coupon row, tagged with its
     * CouponInfo.
     */
    public class GetCouponAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;

        private List<CouponInfo> couponInfos;

        public GetCouponAdapter(Context context, List<CouponInfo> couponInfos) {
            this.context = context;
            this.couponInfos = couponInfos;
        }

        @Override
        public int getCount() {
            return couponInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return couponInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids are not stable across changes to the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every piece of row state below is set again from this coupon, because a recycled
            // convertView still shows the values of an earlier row.
            final CouponInfo couponInfo = couponInfos.get(position);
            ViewHolder viewHolder = null;

            // Child views are looked up only for a newly inflated row; recycled rows reuse the
            // holder kept in the view's tag.
            if (convertView == null) {
                MyCouponListHolder couponHolder = new MyCouponListHolder();

                convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.item_coupon);

                couponHolder.mTxtCouponName = (TextView) convertView.findViewById(R.id.txt_coupon_name);
                couponHolder.mTxtEffectiveTime = (TextView) convertView.findViewById(R.id.txt_coupon_usage_date);
                couponHolder.mTxtCouponPrice = (TextView) convertView.findViewById(R.id.txt_coupon_price);
                couponHolder.mTxtCouponUnit = (TextView) convertView.findViewById(R.id.txt_coupon_unit);
                couponHolder.mTxtCouponNote = (TextView) convertView.findViewById(R.id.txt_coupon_note);
                couponHolder.coupon_arrow_down = (ImageView) convertView.findViewById(R.id.coupon_arrow_down);
                couponHolder.coupon_txt_des_layout = (LinearLayout) convertView.findViewById(R.id.coupon_txt_des_layout);

                couponHolder.txt_min_limit_use = (TextView) convertView.findViewById(R.id.txt_min_limit_use);
                couponHolder.txt_product_coupon_tag = (TextView) convertView.findViewById(R.id.txt_product_coupon_tag);
                // The mark text and bottom layout are looked up only when the coupon bound at
                // inflation is a cash coupon; a recycled row keeps whatever was found then.
                if (couponInfo.mIsCashCoupon) {
                    couponHolder.mTxtMark = (TextView) convertView.findViewById(R.id.txt_mark);
                    couponHolder.mLayoutCouponBottom = convertView.findViewById(R.id.layout_coupon_bottom);
                }


                viewHolder = couponHolder;

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MyCouponListHolder couponHolder = (MyCouponListHolder) viewHolder;

            // Records the position this holder shows now, so a click on the description layout can
            // find its coupon in couponInfos.
            couponHolder.mPositon = position;

            ((View) couponHolder.mTxtCouponName.getParent()).setOnClickListener(this);
            ((View) couponHolder.mTxtCouponName.getParent()).setTag(couponInfos.get(position));

            String couponDes = couponInfo.mDesc;
            // Type 41 rows show a product tag. A name longer than 10 characters is cut to its
            // first 9 plus the suffix, so a 12-character name shows characters 0 to 8, while a
            // 10-character name shows in full.
            if (couponInfo.mCouponType == 41) {
                couponHolder.txt_product_coupon_tag.setVisibility(View.VISIBLE);
                if (couponInfo.productName.length() > 10) {
                    couponHolder.txt_product_coupon_tag.setText(couponInfo.productName.substring(0, 9) + " 专用");
                } else {
                    couponHolder.txt_product_coupon_tag.setText(couponInfo.productName + " 专用");
                }

                // The date line sits 60 dp from the top when the product tag is shown, and 55 dp
                // otherwise.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) couponHolder.mTxtEffectiveTime.getLayoutParams();
                lp.topMargin = DensityUtil.dip2px(context, 60);
                couponHolder.mTxtEffectiveTime.setLayoutParams(lp);
            } else {
                couponHolder.txt_product_coupon_tag.setVisibility(View.GONE);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) couponHolder.mTxtEffectiveTime.getLayoutParams();
                lp.topMargin = DensityUtil.dip2px(context, 55);
                couponHolder.mTxtEffectiveTime.setLayoutParams(lp);
            }

            // Collapsed: one line, a down arrow and a fixed 20 dp height. A description longer
            // than 18 characters shows its first 18 plus "...", so a 25-character text loses its
            // last 7.
            if (!couponInfo.isExpend) {
                couponHolder.mTxtCouponNote.setMaxLines(1);
                couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
                if (couponInfo.mDesc.length() > 18) {
                    couponHolder.mTxtCouponNote.setText(couponDes.substring(0, 18) + "...");
                } else {
                    couponHolder.mTxtCouponNote.setText(couponDes);
                }
                android.view.ViewGroup.LayoutParams params = couponHolder.mTxtCouponNote.getLayoutParams();
                params.height = DensityUtil.dip2px(context, 20);
                couponHolder.mTxtCouponNote.setLayoutParams(params);
            } else {
                // Expanded: up arrow and room for three line heights. A description of 18
                // characters or fewer drops back to one line at 20 dp.
                couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
                android.view.ViewGroup.LayoutParams params = couponHolder.mTxtCouponNote.getLayoutParams();
                params.height = couponHolder.mTxtCouponNote.getLineHeight() * 3;
                couponHolder.mTxtCouponNote.setLayoutParams(params);

                if (couponDes.length() > 18) {
                    couponHolder.mTxtCouponNote.setMaxLines(3);
                } else {
                    couponHolder.mTxtCouponNote.setMaxLines(1);
                    params = couponHolder.mTxtCouponNote.getLayoutParams();
                    params.height = DensityUtil.dip2px(context, 20);
                    couponHolder.mTxtCouponNote.setLayoutParams(params);
                }

                couponHolder.mTxtCouponNote.invalidate();
                couponHolder.mTxtCouponNote.setText(couponDes);
            }

            // This layout is tagged with the holder rather than the coupon, so the click handler
            // can reach both the note views and mPositon.
            couponHolder.coupon_txt_des_layout.setOnClickListener(this);
            couponHolder.coupon_txt_des_layout.setTag(couponHolder);
            Resources resources = context.getResources();
            //display name
            couponHolder.mTxtCouponName.setText(couponInfo.mName);
            String effectiveTime = resources.getString(R.string.effective_time);
            String unlimit = "不限时间";
            if (unlimit.equals(couponInfo.mEffectiveBeginTime) && unlimit.equals(couponInfo.mEffectiveEndTime)) {
                effectiveTime += unlimit;
            }
            // Only the end time is shown, after a fixed label.
            couponHolder.mTxtEffectiveTime.setText("有效期至：" + couponInfo.mEffectiveEndTime);

            double amount = couponInfo.mAmount;
            // The amount is formatted with BaseActivity helpers; the index from the second helper
            // decides which characters are drawn smaller below.
            String strAmount = BaseActivity.getSimpleDoubleString(amount,0.0);
            int amountLength = BaseActivity.getSimpleDoublelength(strAmount,0.0);

            // The minimum spend is formatted with the same helper and wrapped in a fixed "spend
            // this much to use" label.
            String dis = BaseActivity.getSimpleDoubleString(Double.valueOf(couponInfo.minLimit), 0.0);
            couponHolder.txt_min_limit_use.setText("满" + dis + "元可用");

            // When the helper returns a nonzero index, the characters from that index to the end
            // are drawn at 40% size. For example, an index of 2 on a 4-character string shrinks
            // its last 2 characters.
            int len = BaseActivity.getSimpleDoublelength(strAmount,0.0);
            //不等于零是小数
            if (len!= 0) {

                SpannableString msp = new SpannableString(strAmount);
                msp.setSpan(new RelativeSizeSpan((float) 0.4), len, strAmount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                couponHolder.mTxtCouponPrice.setText(msp);
            } else {
                couponHolder.mTxtCouponPrice.setText(strAmount);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Views are told apart by id; each one carries a different kind of tag.
            switch (v.getId()) {
                case R.id.coupon_txt_des_layout: {
                    // The holder comes from the tag set in getView. Its mPositon picks the coupon,
                    // whose isExpend is flipped first so later getView calls draw the new state.
                    final MyCouponListHolder couponHolder = (MyCouponListHolder) v.getTag();
                    Log.e(tag,"couponHolder.mPositon>>>>"+couponHolder.mPositon);
                    final CouponInfo couponInfo = couponInfos.get(couponHolder.mPositon);
                    couponInfo.isExpend = !couponInfo.isExpend;

                    v.clearAnimation();
                    // The start height is read from the clicked layout. The offset is the target
                    // minus this value, so a positive offset grows the note and a negative one
                    // shrinks it.
                    final int startValue = v.getHeight();
                    int animationYOffset = 0;
                    int duration = 300;
                    if (couponInfo.isExpend) {

                        couponHolder.mTxtCouponNote.setText(couponInfo.mDesc);
                        couponHolder.mTxtCouponNote.setMaxEms(18);
                        couponHolder.mTxtCouponNote.setMaxLines(3);
                        couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
                        // The expanded target is three note line heights. For example, a 40 px
                        // line and a 60 px start give an offset of 60.
                        animationYOffset = couponHolder.mTxtCouponNote.getLineHeight() * 3 - startValue;
                    } else {
                        couponHolder.mTxtCouponNote.setMaxEms(18);
                        couponHolder.mTxtCouponNote.setMaxLines(1);
                        couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));

                        // The collapsed target is the same 20 dp height that getView uses for
                        // collapsed rows.
                        animationYOffset = DensityUtil.dip2px(context, 20) - startValue;
                    }

                    // Only descriptions longer than 18 characters animate. Shorter ones fit on one
                    // line, so only the text, line limit and arrow change.
                    if (couponInfo.mDesc.length() > 18) {
                        // Copied into a final local so the anonymous Animation can read it.
                        final int i = animationYOffset;
                        Animation animation = new Animation() {

                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation t) {

                                // Each frame sets the note to start plus offset times
                                // interpolatedTime, through both setHeight and the layout params.
                                // For example, start 60, offset 60 and time 0.5 give 90.
                                couponHolder.mTxtCouponNote.setHeight((int) (startValue + i * interpolatedTime));
                                android.view.ViewGroup.LayoutParams params = couponHolder.mTxtCouponNote.getLayoutParams();
                                params.height = (int) (startValue + i * interpolatedTime);
                                couponHolder.mTxtCouponNote.setLayoutParams(params);

                                // When collapsing, the text is cut with "..." only on the last
                                // frame, so the full text stays visible while the height shrinks.
                                if (!couponInfo.isExpend) {
                                    if (interpolatedTime == 1.0) {
                                        String unExpandCouponDes = couponInfo.mDesc.substring(0, 18) + "...";

                                        couponHolder.mTxtCouponNote.setText(unExpandCouponDes);
                                    }
                                }

                            }
                        };

                        animation.setDuration(duration);
                        // The animation runs on the clicked layout, but its applyTransformation
                        // resizes the note view.
                        v.startAnimation(animation);
                    }
                }
                break;

                // A row tap reads the CouponInfo tag that getView sets on the name's parent view.
                case R.id.layout_item_coupon: {
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof CouponInfo) {
                        // MerchantsActivity is the default target. Branches below either replace
                        // it, add extras, or clear isJump so the tap ends in a toast.
                        Intent intent = new Intent(GetNewCouponListActivity.this, MerchantsActivity.class);
                        CouponInfo couponInfo = (CouponInfo) tag;
                        String merchantcodes = null;
                        String typecode = null;
                        boolean isJump = true;
                        switch (couponInfo.mCouponType) {
                            // Type 0 opens CarHomeActivity with no extras and returns at once,
                            // skipping the filter and title extras below.
                            case 0: {
                                intent = new Intent(GetNewCouponListActivity.this, CarHomeActivity.class);
                                GetNewCouponListActivity.this.startActivity(intent);
                                return;
                            }

                            case 2:
                                typecode = "_all";
                                break;

                            // Type 1 prefers merchant codes, then merchant type, and otherwise
                            // falls back to all types.
                            case 1:
                                if (!StringUtil.isEmpty(couponInfo.mMerchantCodes)) {
                                    merchantcodes = couponInfo.mMerchantCodes;
                                    break;
                                }

                                if (!StringUtil.isEmpty(couponInfo.mMerchantType)) {
                                    typecode = couponInfo.mMerchantType;
                                    break;
                                }

                                typecode = "_all";
                                break;

                            // Types 3 and 4 each need their own field; when it is empty the coupon
                            // is reported as unavailable.
                            case 3:
                                if (!StringUtil.isEmpty(couponInfo.mMerchantType)) {
                                    typecode = couponInfo.mMerchantType;
                                } else {
                                    isJump = false;
                                }
                                break;

                            case 4:
                                if (!StringUtil.isEmpty(couponInfo.mMerchantCodes)) {
                                    merchantcodes = couponInfo.mMerchantCodes;
                                } else {
                                    isJump = false;
                                }
                                break;

                            // Type 5 searches all types and passes the coupon's city code along.
                            case 5:
                                typecode = "_all";
                                intent.putExtra("CouponType", 5);
                                intent.putExtra("newCityCode", couponInfo.cityCode);
                                break;

                            case 41:




                                // For type 41, belongMerchantType "1" opens HotelActivity and "3"
                                // opens DailyMerchantActivity with empty time and address extras.
                                // "0", "2" and "4" open the product page, and any other value
                                // keeps MerchantsActivity.
                                if(!couponInfo.belongMerchantType.equals("0") && !couponInfo.belongMerchantType.equals("2") && !couponInfo.belongMerchantType.equals("4")){
                                    if(couponInfo.belongMerchantType.equals("1")){
                                        intent = new Intent(context, HotelActivity.class);
                                        intent.putExtra("code",couponInfo.mMerchantCodes);
                                    }
                                    else if(couponInfo.belongMerchantType.equals("3")){
                                        intent = new Intent(context,DailyMerchantActivity.class);
                                        intent.putExtra("code",couponInfo.mMerchantCodes);
                                        intent.putExtra("BeginTime","");
                                        intent.putExtra("EndTime","");
                                        intent.putExtra("GetProductAddress","");
                                        intent.putExtra("BackProductAddress","");
                                    }
                                }
                                else{
                                    intent = ProductInfoActivity.getStartIntent(GetNewCouponListActivity.this, GetNewCouponListActivity.this.getString(R.string.string_product_info),
                                            couponInfo.productCode, couponInfo.mMerchantType, true,couponInfo.mMerchantCodes);
                                }

                                // Both filters are set here, so the check below sends merchant
                                // codes whenever they are non-empty.
                                typecode = couponInfo.mMerchantType;
                                merchantcodes = couponInfo.mMerchantCodes;
                                intent.putExtra("CouponType", 41);
                                intent.putExtra("newCityCode", couponInfo.cityCode);

                                break;

                            // An unlisted type counts as unavailable.
                            default:
                                isJump = false;
                                break;
                        }

                        if (!isJump) {
                            GetNewCouponListActivity.this.showToast(GetNewCouponListActivity.this.getString(R.string.coupon_unavailable_message));
                            return;
                        } else {

                            // Merchant codes take precedence over the type code, and only one of
                            // them is sent; with neither, the tap ends in the same toast. In every
                            // branch that sets merchantcodes it equals couponInfo.mMerchantCodes.
                            if (!StringUtil.isEmpty(merchantcodes)) {
                                intent.putExtra("merchantcodes", couponInfo.mMerchantCodes);
                            } else if (!StringUtil.isEmpty(typecode)) {
                                intent.putExtra("typecode", typecode);
                            } else {
                                GetNewCouponListActivity.this.showToast(GetNewCouponListActivity.this.getString(R.string.coupon_unavailable_message));
                                return;
                            }

                            // The title resource depends on whether the coupon is a cash coupon.
                            intent.putExtra("title", GetNewCouponListActivity.this.getString(couponInfo.mIsCashCoupon ? R.string.send_vouchers_merchants_title : R.string.send_coupons_merchants_title));
                            intent.putExtra("isCouponAvailableMerchants", true);

                            GetNewCouponListActivity.this.startActivity(intent);
                        }
                    }
                }
                break;
            }
        }
    }
}
