/*
 * Binds a list of ExtractCoupon items to coupon rows and handles taps on them: checking coupons up
 * to a limit, asking to remove one, and expanding or collapsing its description. getView fills a
 * recycled MyCouponListHolder from the item at its position and records that position in the
 * holder. The same holder is set as the tag of each clickable view, with this adapter as their
 * listener, so onClick can find the row's item. Check and expand state live on the ExtractCoupon
 * objects (isChecked, isExpend), so they survive row reuse. The checkbox flag switches rows
 * between selection mode and delete mode, and selections and removals are reported through
 * ChooseCouponAdapterListener.
 */
package com.pellator.traverclient.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haozhang.lib.SlantedTextView;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.ExtractCoupon;
import com.pellator.traverclient.holder.MyCouponListHolder;
import com.pellator.traverclient.holder.ViewHolder;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.widget.MessageDialog;

import java.util.List;

/**
 * 描述： 优惠券选择  adapter
 * 类名称：ChooseCouponAdapter
 */
public class ChooseCouponAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, not copied; isChecked and isExpend are changed in place on its items by
     * onClick.
     */
    private List<ExtractCoupon> mList;
    private Context context;
    private static final String TAG = "ChooseCouponAdapter";
    /**
     * 优惠券操作事件
     */
    private ChooseCouponAdapterListener mListener;
    /**
     * 标记是否显示删除按钮
     */
    private boolean extractDelete = false;
    /**
     * 是否选择
     */
    private boolean checkbox = false;
    /**
     * Most coupons that may be checked at once; at 0, every check made in selection mode is undone
     * at once.
     */
    private int allowCount = 0;
    /**
     * Used only in the limit toast, where it is added to allowCount.
     */
    private int couponCount=0;

    /**
     * The list must not be null, because getCount and getView read it without a check.
     */
    public ChooseCouponAdapter(Context context, List<ExtractCoupon> list) {
        super();
        this.context = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every branch below sets both states of each view it touches, because a reused row keeps
     * whatever the previous item set on it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ExtractCoupon couponInfo = mList.get(position);
        holder = null;
        // On first use the row layout is inflated and its children are looked up once, then kept
        // in the holder stored as the view's tag.
        if (convertView == null) {
            holder = new MyCouponListHolder();
            convertView = JJHUtil.inflateView(
                    context.getApplicationContext(),
                    R.layout.item_coupon);
            ((MyCouponListHolder) holder).mTxtCouponName = (TextView) convertView
                    .findViewById(R.id.txt_coupon_name);
            ((MyCouponListHolder) holder).mTxtEffectiveTime = (TextView) convertView
                    .findViewById(R.id.txt_coupon_usage_date);
            ((MyCouponListHolder) holder).mTxtCouponPrice = (TextView) convertView
                    .findViewById(R.id.txt_coupon_price);
            ((MyCouponListHolder) holder).mTxtCouponUnit = (TextView) convertView
                    .findViewById(R.id.txt_coupon_unit);
            ((MyCouponListHolder) holder).mTxtCouponNote = (TextView) convertView
                    .findViewById(R.id.txt_coupon_note);
            ((MyCouponListHolder) holder).coupon_arrow_down = (ImageView) convertView
                    .findViewById(R.id.coupon_arrow_down);
            ((MyCouponListHolder) holder).coupon_txt_des_layout = (LinearLayout) convertView
                    .findViewById(R.id.coupon_txt_des_layout);
            ((MyCouponListHolder) holder).txt_min_limit_use = (TextView) convertView
                    .findViewById(R.id.txt_min_limit_use);
            ((MyCouponListHolder) holder).txt_min_limit_use = (TextView) convertView
                    .findViewById(R.id.txt_min_limit_use);
            ((MyCouponListHolder) holder).coupon_selection_checkbox = (CheckBox) convertView
                    .findViewById(R.id.coupon_selection_checkbox);
            ((MyCouponListHolder) holder).coupon_arrow_right = (ImageView) convertView
                    .findViewById(R.id.coupon_arrow_right);
            ((MyCouponListHolder) holder).coupon_extract_coupon_delete = (ImageView) convertView
                    .findViewById(R.id.coupon_extract_coupon_delete);
            ((MyCouponListHolder) holder).coupon_label = (SlantedTextView) convertView
                    .findViewById(R.id.coupon_label);
            ((MyCouponListHolder) holder).txt_coupon_remainder_num = (TextView) convertView
                    .findViewById(R.id.txt_coupon_remainder_num);
            ((MyCouponListHolder) holder).txt_product_coupon_tag = (TextView) convertView
                    .findViewById(R.id.txt_product_coupon_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is recorded on every bind because the click handlers read it from the
        // holder, and a reused view may now show a different item.
        final MyCouponListHolder couponHolder = (MyCouponListHolder) holder;
        couponHolder.mPositon = position;
        ((View) couponHolder.mTxtCouponName.getParent()).setOnClickListener(this);
        ((View) couponHolder.mTxtCouponName.getParent()).setTag(couponHolder);
        String couponDes = couponInfo.getCouponDes();
        // Type 41 items show a product tag line, and the validity text moves lower (60dp instead
        // of 55dp) to make room for it.
        if (couponInfo.couponType==41) {
            couponHolder.txt_product_coupon_tag.setVisibility(View.VISIBLE);
            // Names over 10 chars are cut to their first 9; a 12-char name shows 9 chars plus "
            // 专用", while a 10-char name is shown whole.
            if (couponInfo.getProductName().length() > 10) {
                couponHolder.txt_product_coupon_tag.setText(couponInfo.getProductName().substring(0, 9) + " 专用");
            } else {
                couponHolder.txt_product_coupon_tag.setText(couponInfo.getProductName() + " 专用");
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) couponHolder.mTxtEffectiveTime.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dip2px(context, 60);
            couponHolder.mTxtEffectiveTime.setLayoutParams(layoutParams);
        } else {
            couponHolder.txt_product_coupon_tag.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) couponHolder.mTxtEffectiveTime.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dip2px(context, 55);
            couponHolder.mTxtEffectiveTime.setLayoutParams(layoutParams);
        }
        // Selection mode shows the checkbox and hides the delete icon; otherwise the delete icon
        // is shown and routed to onClick with the holder as its tag.
        if (checkbox) {
            couponHolder.coupon_selection_checkbox.setVisibility(View.VISIBLE);
            couponHolder.coupon_extract_coupon_delete.setVisibility(View.GONE);
        } else {
            couponHolder.coupon_selection_checkbox.setVisibility(View.GONE);
            couponHolder.coupon_extract_coupon_delete.setVisibility(View.VISIBLE);
            couponHolder.coupon_extract_coupon_delete.setOnClickListener(this);
            couponHolder.coupon_extract_coupon_delete.setTag(couponHolder);
        }

        Log.e(TAG, "getView: mList.get(position).getCouponStatus()" + mList.get(position).getCouponStatus());
        // Status 4 hides the label, while 1, 2 and 3 each set their own color and text; any other
        // value shows the label without changing its color or text.
        if (mList.get(position).getCouponStatus() == 4) {//1已失效  2已用尽  3即将到期  4不显示标签
            couponHolder.coupon_label.setVisibility(View.GONE);
        } else {
            couponHolder.coupon_label.setVisibility(View.VISIBLE);
            if (mList.get(position).getCouponStatus() == 1) {
                couponHolder.coupon_label.setSlantedBackgroundColor(Color.parseColor("#b8b8b8"));
                couponHolder.coupon_label.setText("已失效");
            } else if (mList.get(position).getCouponStatus() == 2) {
                couponHolder.coupon_label.setSlantedBackgroundColor(Color.parseColor("#7dc6ff"));
                couponHolder.coupon_label.setText("已用尽");
            } else if (mList.get(position).getCouponStatus() == 3) {
                couponHolder.coupon_label.setSlantedBackgroundColor(Color.parseColor("#ff5a3f"));
                couponHolder.coupon_label.setText("即将到期");
            }
            // In selection mode the label is hidden whatever the status.
            if (checkbox) {
                couponHolder.coupon_label.setVisibility(View.GONE);
            }
        }
        couponHolder.coupon_arrow_right.setVisibility(View.GONE);
        Log.e(TAG, "getView: getFreeAmount=" + mList.get(position).getFreeAmount() + "<FixedModeAmount()=" + mList.get(position).getFixedModeAmount());
        couponHolder.txt_coupon_remainder_num.setVisibility(View.VISIBLE);
        // The remaining count is the free amount divided by the fixed per-coupon amount, truncated
        // to an int; for example, 250 / 100 shows 2.
        couponHolder.txt_coupon_remainder_num.setText("剩余:" + (int) (mList.get(position).getFreeAmount() / mList.get(position).getFixedModeAmount()));


        if (mList.get(position).isChecked) {
            couponHolder.coupon_selection_checkbox.setChecked(true);
        } else {
            couponHolder.coupon_selection_checkbox.setChecked(false);
        }
        // Collapsed rows show one line with a down arrow, with text cut to 18 chars plus "..."
        // when longer, at a fixed height of 20dp, the same height the collapse animation ends at.
        if (!couponInfo.isExpend) {
            couponHolder.mTxtCouponNote.setMaxLines(1);
            couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
            if (couponDes.length() > 18) {
                couponHolder.mTxtCouponNote.setText(couponDes.substring(0, 18) + "...");
            } else {
                couponHolder.mTxtCouponNote.setText(couponDes);
            }
            ViewGroup.LayoutParams layoutParams = couponHolder.mTxtCouponNote
                    .getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(context, 20);
            couponHolder.mTxtCouponNote.setLayoutParams(layoutParams);
        } else {
            // Expanded rows get the up arrow and a height of three line heights, but descriptions
            // of 18 chars or fewer go back to one line at 20dp.
            couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
            ViewGroup.LayoutParams layoutParams = couponHolder.mTxtCouponNote.getLayoutParams();
            layoutParams.height = couponHolder.mTxtCouponNote.getLineHeight() * 3;
            couponHolder.mTxtCouponNote.setLayoutParams(layoutParams);
            if (couponDes.length() > 18) {
                couponHolder.mTxtCouponNote.setMaxLines(3);
            } else {
                couponHolder.mTxtCouponNote.setMaxLines(1);
                layoutParams = couponHolder.mTxtCouponNote.getLayoutParams();
                layoutParams.height = DensityUtil.dip2px(context, 20);
                couponHolder.mTxtCouponNote.setLayoutParams(layoutParams);
            }
            couponHolder.mTxtCouponNote.invalidate();
            couponHolder.mTxtCouponNote.setText(couponDes);
        }

        //设置说明
        if (couponInfo.isExpend) {
            couponHolder.mTxtCouponNote.setText(couponDes);
        }
        // The description area also carries the holder as its tag, so the expand toggle in onClick
        // knows its row.
        couponHolder.coupon_txt_des_layout.setOnClickListener(this);
        couponHolder.coupon_txt_des_layout.setTag(couponHolder);
        Resources resources = context.getResources();
        couponHolder.mTxtCouponName.setText(couponInfo.getCouponName());
        resources.getString(R.string.effective_time);
        couponHolder.mTxtEffectiveTime.setText("发放截止："+couponInfo.getStrSendEndTime());

        // The price text and its split point come from BaseActivity helpers, using the coupon's
        // fixed amount.
        double amount = couponInfo.getFixedModeAmount();
        String strAmount = BaseActivity.getSimpleDoubleString(amount, 0.0);
        int location = BaseActivity
                .getSimpleDoublelength(strAmount, 0.0);
        couponHolder.txt_min_limit_use.setText("满" + BaseActivity
                .getSimpleDoubleString(Double.valueOf(couponInfo.getMinLimit()), 0.0) + "元可用");
        // When location is nonzero, the characters from location to the end are drawn at 40% size;
        // for a 4-char string with location 2, the last 2 chars shrink. A location of 0 shows the
        // string at full size.
        if (location != 0) {
            SpannableString msp = new SpannableString(strAmount);
            msp.setSpan(new RelativeSizeSpan(0.4f), location, strAmount.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            couponHolder.mTxtCouponPrice.setText(msp);
        } else {
            couponHolder.mTxtCouponPrice.setText(strAmount);
        }

        return convertView;
    }

    public int getAllowCount() {
        return allowCount;
    }

    /**
     * The limit check in onClick compares against this value, so it must be set before the user
     * starts checking coupons.
     */
    public void setAllowCount(int allowCount) {
        this.allowCount = allowCount;
    }

    /**
     * Read only in getView, so rows already on screen change only after the adapter is redrawn,
     * for example with notifyDataSetChanged.
     */
    public void setCheckVisibility(boolean checkbox) {
        this.checkbox = checkbox;
    }

    public void setExtractCouponDeleteVisibility(boolean extractDelete) {
        this.extractDelete = extractDelete;
    }

    /**
     * Dispatches on the clicked view's id; each view routed here was given its row's holder as tag
     * in getView.
     */
    @Override
    public void onClick(View v) {
        final MyCouponListHolder couponHolder = (MyCouponListHolder) v.getTag();
        switch (v.getId()) {
            case R.id.layout_item_coupon:

                int position;
                Log.e(TAG, "couponHolder.mPositon>>>>" + couponHolder.mPositon);
                position = couponHolder.mPositon;
                // Only in selection mode: toggle the item, then count checked items across the
                // whole list. If the count is over allowCount, the toggle is undone and a toast is
                // shown; otherwise the count goes to the listener, which must be set by then.
                // Example: allowCount 2 with two checked, tapping a third gives count 3, 2 < 3, so
                // it is unchecked again.
                if (checkbox) {
                    mList.get(position).isChecked = !mList.get(position).isChecked;
                    couponHolder.coupon_selection_checkbox.setChecked(mList.get(position).isChecked);
                    int count = getCheckCount();
                    if (allowCount < count) {
                        mList.get(position).isChecked = false;
                        couponHolder.coupon_selection_checkbox.setChecked(mList.get(position).isChecked);
                        // The toast's number is allowCount plus couponCount; for example, 2 + 3
                        // shows 5.
                        int couponCount=allowCount + this.couponCount;
                        ((BaseActivity) context).showToast("最多可提取" + couponCount + "个红包");
                    } else {
                        mListener.getChooseCount(count);
                    }
                }
                break;
            // Only asks for confirmation; the removal itself is left to the listener, which gets
            // the row's position, and nothing happens if no listener is set.
            case R.id.coupon_extract_coupon_delete:
                Log.e(TAG, "couponHolder.mPositon>>>>" + couponHolder.mPositon);
                MessageDialog dialog = MessageDialog.buildApple(
                        context,
                        "",
                        "是否移除 “" + mList.get(couponHolder.mPositon).getCouponName() + "”",
                        "移除", context.getString(R.string.button_cancel));
                dialog.setOKClickButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mListener != null) {
                            mListener.deleteCouponInfo(couponHolder.mPositon);
                        }
                    }
                });
                // Taps outside the dialog do not close it, so only its buttons end it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            /*** 点击展开/收起优惠券说明 */
            case R.id.coupon_txt_des_layout:

                // isExpend is flipped first, so the branch below and the animation's end check
                // both see the new state.
                final ExtractCoupon couponInfo = mList.get(couponHolder.mPositon);
                /**该标记用于判断向下的动画还是向上的动画*/
                couponInfo.isExpend = !couponInfo.isExpend;
                // Any running animation is cleared before the view's current height is read as the
                // start value.
                v.clearAnimation();
                // 原高度
                final int startValue = v.getHeight();
                // 差值
                final int deltaValue;
                final int duration = 300;
                if (couponInfo.isExpend) {
                    couponHolder.mTxtCouponNote.setText(couponInfo.getCouponDes());
                    couponHolder.mTxtCouponNote.setMaxEms(18);
                    couponHolder.mTxtCouponNote.setMaxLines(3);
                    couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
                    // Expanding targets three line heights; with a line height of 40px and a start
                    // of 60px, the delta is 60.
                    deltaValue = couponHolder.mTxtCouponNote.getLineHeight() * 3 - startValue;
                } else {
                    couponHolder.mTxtCouponNote.setMaxEms(18);
                    couponHolder.mTxtCouponNote.setMaxLines(1);
                    couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
                    // When collapsing, the animation goes from the current height down to 20dp.
                    deltaValue = DensityUtil.dip2px(context, 20) - startValue;
                }

                // Only descriptions over 18 chars are animated; shorter ones just get new line
                // limits and arrow, since both states are one line for them.
                if (couponInfo.getCouponDes().length()>18) {
                    Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Height moves linearly with interpolated time; for a start of 60 and
                            // a delta of 60, time 0.5 gives 90. Both setHeight and the layout
                            // params are updated each frame.
                            couponHolder.mTxtCouponNote.setHeight((int) (startValue + deltaValue
                                    * interpolatedTime));

                            ViewGroup.LayoutParams layoutParams = couponHolder.mTxtCouponNote
                                    .getLayoutParams();
                            layoutParams.height = (int) (startValue + deltaValue
                                    * interpolatedTime);

                            couponHolder.mTxtCouponNote
                                    .setLayoutParams(layoutParams);
                            // 1.0说明动画已结束
                            if (!couponInfo.isExpend && interpolatedTime == 1) {
                                // At the end of a collapse the text is cut to 18 chars plus "...";
                                // the length check above ensures the description has more than 18
                                // chars here.
                                final String unExpandCouponDes = couponInfo.getCouponDes().substring(0, 18) + "...";
                                couponHolder.mTxtCouponNote.setText(unExpandCouponDes);
                            }
                        }
                    };
                    animation.setDuration(duration);
                    v.startAnimation(animation);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts checked items over the full list, not only visible rows, so the limit covers items
     * scrolled out of view.
     */
    private int getCheckCount(){
        int count=0;
        for(int i=0;i<mList.size();i++){
            if(mList.get(i).isChecked){
                count++;
            }
        }
        return count;
    }
    /**
     * 优惠券操作接口
     */
    public interface ChooseCouponAdapterListener {
        /**
         * 删除优惠券
         */
        void deleteCouponInfo(int position);
        /**
         * Receives the new total of checked items after a check stays within allowCount.
         */
        void getChooseCount(int count);


    }

    /**
     * 设置优惠券操作接口
     */
    public void setChooseCouponAdapterListener(
            ChooseCouponAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Only changes the number shown in the limit toast, not the limit itself.
     */
    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }
}
