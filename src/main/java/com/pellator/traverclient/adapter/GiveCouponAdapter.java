/*
 * Shows a fixed list of CouponInfo in item_coupon_1 rows. getView fills each row with the coupon's
 * name, validity period, amount and description. It reuses recycled row views through a ViewHolder
 * kept in the view's tag. The list is stored as passed in and read by position, so count and items
 * always reflect its current contents.
 */
package com.pellator.traverclient.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.util.TimeUtils;

import java.math.BigDecimal;
import java.util.List;

public class GiveCouponAdapter extends BaseAdapter {
	private Context context;
	private List<CouponInfo> couponInfos;
	
	public GiveCouponAdapter(Context context,List<CouponInfo> couponInfos) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call but is replaced by the tagged one when a recycled
		// view is passed in.
		ViewHolder holder = new ViewHolder();
		CouponInfo couponInfo = couponInfos.get(position);
		if (convertView == null) {
			// The row is inflated with no parent, so any layout parameters on the root of
			// item_coupon_1 are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_1, null);
			holder.couponNameTv = (TextView) convertView.findViewById(R.id.txt_coupon_name);
			holder.effectiveTimeTv = (TextView) convertView.findViewById(R.id.txt_coupon_usage_date);
			holder.couponPriceTv = (TextView) convertView.findViewById(R.id.txt_coupon_price);
			holder.couponNoteTv = (TextView) convertView.findViewById(R.id.txt_coupon_note);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.couponNameTv.setText(couponInfo.mName);
		String effectiveTime = context.getResources().getString(R.string.effective_time);
		// The same validity text rule as in the coupon list: both ends "不限时间" show as unlimited,
		// otherwise both dates are reformatted and joined with " 至 ".
		if ("不限时间".equals(couponInfo.mEffectiveBeginTime) && "不限时间".equals(couponInfo.mEffectiveEndTime)) {
			effectiveTime += "不限时间";
		} else {
			effectiveTime += TimeUtils.getNewFormatDate(couponInfo.mEffectiveBeginTime, "yyyy年MM月dd日", "yyyy-MM-dd") + " 至 "
					+ TimeUtils.getNewFormatDate(couponInfo.mEffectiveEndTime, "yyyy年MM月dd日", "yyyy-MM-dd");
		}
		// This adapter always shows mAmount, and the fraction from the decimal point on is drawn
		// at 61.8% size as in the coupon list binder.
		String price = BaseActivity.getSimpleDoubleString(couponInfo.mAmount, BigDecimal.ZERO.doubleValue());
        if (price.contains(".")) {
            SpannableString spanRMB = new SpannableString(price);
            spanRMB.setSpan(new RelativeSizeSpan(0.618f), price.indexOf("."), price.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.couponPriceTv.setText(spanRMB);
        } else {
        	holder.couponPriceTv.setText(price);
        }
		holder.effectiveTimeTv.setText(effectiveTime);
		holder.couponNoteTv.setText(couponInfo.mDesc);
		return convertView;
	}
	
	/**
	 * Holds the four text views found once at inflation so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		private TextView couponNameTv;
		private TextView effectiveTimeTv;
		private TextView couponNoteTv;
		private TextView couponPriceTv;
	}

}
