/*
 * Lets the user pick discounts and coupons from a list passed in the starting intent, then sends
 * the choice and its money back to the caller with result code 100. The "couponInfos" list is
 * shared by the activity and its inner adapter. In merchant mode, item 0 holds a
 * MerchantNewDiscountRule and later items hold MerchantCouponInfo; in voucher mode, every item is
 * a PlatCouponInfo. Clicks in the adapter only flip the checked and isChoose flags on these shared
 * items and rebind rows through notifyDataSetChanged. On back, the activity reads those flags,
 * sums the selected amounts and picks the returned position, choosing the mode by comparing the
 * page title with two string resources.
 */
package com.pellator.traverclient;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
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

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.MerchantCouponInfo;
import com.pellator.traverclient.data.MerchantNewDiscountRule;
import com.pellator.traverclient.data.PlatCouponInfo;
import com.pellator.traverclient.holder.DiscountSelectedInfoHolderView;
import com.pellator.traverclient.holder.MyCouponListHolder;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.PullDownListView;
import com.pellator.traverclient.widget.PullListItem;

import java.util.ArrayList;
import java.util.List;

public class DiscountCouponActivity extends BaseActivity {
	private String tag = "DiscountCouponActivity";
	/**
	 * Same list object the adapter holds, so flags changed by clicks are visible here when the
	 * result is built; null when the intent carries no list.
	 */
	private List<PullListItem> m_listItems;
	private PullDownListView  pulldown_get_coupon_listview;
	private GetDiscountCouponAdapter  adapter;
	/** 没有数据时显示的布局 */
	private LinearLayout coupon_no_data_layout;
	private TextView not_data_text_content;
	/**此页面的传进来的真正商品总价*/
	private double mOrderBaseTotalPrice;// 此页面的传进来的真正商品总价
	private  String title;// 页面的标题
	/**
	 * Set only when item 0's getCanUsingWithCoupon() is 1. While false, choosing the rule clears
	 * merchant coupons and choosing a coupon clears the rule.
	 */
	private boolean isCanUseWithCoupon = false; // 商家优惠是不是可以和红包同时使用  -----0 不可以 1可以
	/** 红包和优惠的一共金额 */
	private double discountAndCouponMoney = 0.0;
	/**
	 * Reduction amount supplied by the caller under "fullMoney"; getDiscountMoney returns it
	 * unchanged for a selected full-reduction rule, with no tier check of its own.
	 */
	private double fullMoney;
	/**
	 * Index returned under "position", -1 until a choice is found. The adapter's coupon click also
	 * writes this field, because the adapter's onClick has no local of that name.
	 */
	private int position = -1;// 要使用的红包和优惠卷的位置 最终传回去的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initialize runs after the layout is set because it looks its views up in that layout.
		setContentLayout(R.layout.activity_get_coupon_list_, false);
		initialize();
	}
	
	@Override
	public void initialize() {
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		showSendButton(false);
		// The extra must be a serialized ArrayList of PullListItem, or this cast throws; an absent
		// extra gives null.
		m_listItems  = (ArrayList<PullListItem>) getIntent().getSerializableExtra("couponInfos");
		mOrderBaseTotalPrice = getIntent().getDoubleExtra("mOrderBaseTotalPrice",0.00);
		title = getIntent().getStringExtra("title");
		// A null or empty title falls back to the default title; the title later decides which
		// result branch onTopLeftBackPressed takes, by equality with two string resources.
		if(title != null && !title.isEmpty()){
			setTitle (title);
		}else{
			setTitle("红包");

		}
		fullMoney = getIntent().getDoubleExtra("fullMoney",0.00);
		Log.e(tag, "mOrderBaseTotalPrice>>>>>"+mOrderBaseTotalPrice);
		pulldown_get_coupon_listview = (PullDownListView)findViewById(R.id.pulldown_get_coupon_listview);
		pulldown_get_coupon_listview.hideHintView();
		coupon_no_data_layout  =  (LinearLayout) findViewById(R.id.coupon_no_data_layout);
		not_data_text_content = (TextView) findViewById(R.id.not_data_text_content);
		// With no list, no adapter is created and the list view stays empty, but pull actions are
		// still turned off below.
		if(m_listItems != null){
			adapter = new GetDiscountCouponAdapter(DiscountCouponActivity.this, m_listItems);
			if( m_listItems.size() != 0){
				// Only a rule in slot 0 can set the combine flag; a list whose first item is a
				// coupon leaves it false.
				if(m_listItems.get(0).object instanceof MerchantNewDiscountRule){
					if(((MerchantNewDiscountRule) m_listItems.get(0).object).getCanUsingWithCoupon() == 1){
						isCanUseWithCoupon = true;
					}
					// A lone rule with an empty discount code counts as no data, so the empty
					// layout is shown; getDiscountCode must not return null here.
					if(((MerchantNewDiscountRule) m_listItems.get(0).object).getDiscountCode().isEmpty()&&m_listItems.size() == 1){
						coupon_no_data_layout.setVisibility(View.VISIBLE);
						Log.e(tag, "显示");
					}
				}
			}else{
				coupon_no_data_layout.setVisibility(View.VISIBLE);
				// The custom empty text is used only on the voucher page; other titles keep the
				// layout's default text.
				if(getString(R.string.voucher).equals(title)){
					not_data_text_content.setText("亲! 暂时没有平台红包～");
				}
			}
			pulldown_get_coupon_listview.setAdapter(adapter);
		}
		stopMore();
	}


	@Override
	protected void onTopLeftBackPressed() {
		// 返回 当前要返回的值(position,优惠和红包的总钱数,标题)
		// 如果没有使用就代表0
		Intent intent = new Intent();
		// Merchant mode: money is the first-time discount (when its box is selected) plus the
		// rule's discount plus the first chosen coupon's amount. Position is the index of the last
		// chosen coupon. Example: first-time 5, discount 18 and coupon 10 give 33.
		if(getString(R.string.string_select_discountandcoupon).equals(title)){
			double firstTimeDiscountMoney = 0.0;
			if(((MerchantNewDiscountRule) m_listItems.get(0).object).getIsSelectedFirst()){
				firstTimeDiscountMoney = ((MerchantNewDiscountRule) m_listItems.get(0).object).getFirstTimeDiscount();
				Log.e(tag, "firstTimeDiscountMoney>>>"+firstTimeDiscountMoney);
			}
			double discountMoney = getDiscountMoney();
			double couponMoney = getCouponMoney();
			discountAndCouponMoney = firstTimeDiscountMoney + discountMoney + couponMoney;
			intent.putExtra("title", getString(R.string.string_select_discountandcoupon));
			for(int i = 1; i<m_listItems.size(); i++){
				if(((MerchantCouponInfo)m_listItems.get(i).object).isChoose){
					position = i;
				}
			}
			// When the rule cannot be combined with coupons, only one side counts. A checked rule
			// row gives position 0 and, with the example numbers, 18 + 5 = 23; otherwise coupon
			// plus first-time gives 10 + 5 = 15. With nothing chosen, coupon money is 0 and
			// position keeps its earlier value.
			if(((MerchantNewDiscountRule) m_listItems.get(0).object).getCanUsingWithCoupon() == 0){
//				在不用红包时候优惠的位置为0
				if(m_listItems.get(0).checked){
					position = 0;
				}
				if(position == 0){// 0优惠位置
					discountAndCouponMoney = discountMoney + firstTimeDiscountMoney;
					Log.e(tag, "onTopLeftBackPressed红包和 优惠不可以同时使用  选择  优惠>>>>>discountAndCouponMoney"+discountAndCouponMoney);
				}else{
					discountAndCouponMoney = couponMoney + firstTimeDiscountMoney;
					Log.e(tag, "onTopLeftBackPressed红包和 优惠不可以同时使用  选择  红包>>>>>discountAndCouponMoney"+discountAndCouponMoney+"<firstTimeDiscountMoney="+firstTimeDiscountMoney);
				}
			}else if(((MerchantNewDiscountRule) m_listItems.get(0).object).getCanUsingWithCoupon() == 1){
				for(int i = 1; i<m_listItems.size(); i++){
					if(((MerchantCouponInfo)m_listItems.get(i).object).isChoose){
						position = i;
					}
				}
			}
			intent.putExtra("discountAndCouponMoney", discountAndCouponMoney);
			intent.putExtra("position", position);
			Log.e(tag,"discountAndCouponMoney>>>"+discountAndCouponMoney+"<<<discountMoney>>"+discountMoney+"<<CouponMoney>>"+couponMoney+"<<position>>"+position);
		}else if(getString(R.string.voucher).equals(title)){
			double platMoney = getPlatMoney();
			intent.putExtra("platMoney", platMoney);
			for(int i = 0; i<m_listItems.size(); i++){
				if(((PlatCouponInfo)m_listItems.get(i).object).isChoose){
					position = i;
				}
			}
			intent.putExtra("position", position);
			intent.putExtra("title", getString(R.string.voucher));
		}
		// Result code 100 is sent for every title; when the title matches neither resource the
		// intent carries no extras.
		setResult(100, intent);
		finish();
	}

	/**
	 * Computes the rule's own reduction, apart from the first-time amount. For a selected rate
	 * rule, the rate applies to the total after the first-time discount: total 100, first-time 10
	 * and rate 0.8 give (100 - 10) * 0.2, about 18. If the first-time amount reaches the total,
	 * the whole total is used instead: total 5, first-time 10 and rate 0.8 give about 1. An
	 * unselected rule or any other type gives 0.
	 */
	private double getDiscountMoney() {
		double discountMoney = 0.0; 
		MerchantNewDiscountRule merchantNewDiscountRule = (MerchantNewDiscountRule) m_listItems.get(0).object;
		if(merchantNewDiscountRule.getTypeDes().equals("rate")){
			//折扣减免
			if(merchantNewDiscountRule.getIsSelectedRate()){
				if(mOrderBaseTotalPrice - merchantNewDiscountRule.getFirstTimeDiscount() > 0){
					discountMoney = (mOrderBaseTotalPrice - merchantNewDiscountRule.getFirstTimeDiscount())*(1-merchantNewDiscountRule.getDiscountRate());
				}else{
					discountMoney = mOrderBaseTotalPrice * (1-merchantNewDiscountRule.getDiscountRate());
				}
			}
		}else if(merchantNewDiscountRule.getTypeDes().equals("full")){
			//满减免
			if(merchantNewDiscountRule.getIsSelectedRate()){
				discountMoney = fullMoney;
			}
		}
		return discountMoney;
	}

	/**
	 * Returns the amount of the first chosen coupon from index 1 onward, or 0 if none. Slot 0 is
	 * skipped because it holds the rule, and every later item must be a MerchantCouponInfo for the
	 * cast.
	 */
	private double getCouponMoney() {
		double couponMoney = 0;
		for(int i = 1; i<m_listItems.size(); i++){
			MerchantCouponInfo merchantCouponInfo = (MerchantCouponInfo) m_listItems.get(i).object;
			if(merchantCouponInfo.isChoose){
					couponMoney = merchantCouponInfo.mAmount;
					return couponMoney;
			}
		}
		return couponMoney;
	}
	/**
	 * Same scan as getCouponMoney but from index 0, since in voucher mode every item is a
	 * PlatCouponInfo.
	 */
	private double getPlatMoney() {
		double platMoney = 0;
		for(int i = 0; i<m_listItems.size(); i++){
			PlatCouponInfo platCouponInfo = (PlatCouponInfo) m_listItems.get(i).object;
			if(platCouponInfo.isChoose){
					platMoney = platCouponInfo.mAmount;
					return platMoney;
			}
		}
		return platMoney;
	}
	/**
	 * Turns off pull-down refresh, pull-up loading and automatic loading, since the list comes
	 * whole from the intent and is never reloaded here.
	 */
	void stopMore(){
		pulldown_get_coupon_listview.setPullUpLoadMore(false);
		pulldown_get_coupon_listview.setPullUpLoadEnable(false);
		pulldown_get_coupon_listview.setPullDownRefreshEnable(false);
		pulldown_get_coupon_listview.setAutomaticLoadMore(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			// Hardware back goes through the same result path as the top-left button, so the
			// caller gets a result either way; returning true skips the default handling.
			case KeyEvent.KEYCODE_BACK:
				onTopLeftBackPressed();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Binds rows of the shared list and handles their clicks itself, reading and writing the outer
	 * activity's isCanUseWithCoupon, mOrderBaseTotalPrice and position.
	 */
	public class GetDiscountCouponAdapter  extends BaseAdapter implements View.OnClickListener {
		private Context context;
		private List<PullListItem> discount_CouponInfos;// 红包优惠的信息
		public GetDiscountCouponAdapter(Context context,
				List<PullListItem> discount_CouponInfos) {
			this.context = context;
			this.discount_CouponInfos = discount_CouponInfos;
		}
		@Override
		public int getCount() {
			return  discount_CouponInfos.size();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing.
			if(position  < discount_CouponInfos.size() && position>=0)
				return  discount_CouponInfos.get(position);
			else
				return null;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PullListItem pullListItem  = discount_CouponInfos.get(position);
			// Item type picks the row kind: 0 is the merchant rule row and 1 a coupon row; any
			// other type binds nothing.
			switch (pullListItem.type) {
				case 0:
					DiscountSelectedInfoHolderView discountInfoViewHolder;
					// Views are looked up once per inflation and kept in a holder stored as the
					// view's tag, so recycled rows skip findViewById.
					if(convertView ==null){
						discountInfoViewHolder = new DiscountSelectedInfoHolderView();
						convertView = JJHUtil.inflateView(context.getApplicationContext(),
								R.layout.view_discount_selection_item);
						discountInfoViewHolder.dicount_selection_txt_money_first = (TextView) convertView.findViewById(R.id.dicount_selection_txt_money_first);
						discountInfoViewHolder.dicount_selection_relayout_first = convertView.findViewById(R.id.dicount_selection_relayout_first);
						discountInfoViewHolder.dicount_selection_txt_name_first = (TextView) convertView.findViewById(R.id.dicount_selection_txt_name_first);
						discountInfoViewHolder.dicount_selection_txt_des_first = (TextView) convertView.findViewById(R.id.dicount_selection_txt_des_first);
						discountInfoViewHolder.dicount_selection_txt_notify_first = (TextView) convertView.findViewById(R.id.dicount_selection_txt_notify_first);
						discountInfoViewHolder.dicount_selection_checkbox_first  = (CheckBox) convertView.findViewById(R.id.dicount_selection_checkbox_first);
						discountInfoViewHolder.dicount_selection_effective_first = (TextView) convertView.findViewById(R.id.dicount_selection_effective_first);
						discountInfoViewHolder.dicount_selection_relayout_kickback = convertView.findViewById(R.id.dicount_selection_relayout_kickback);
						discountInfoViewHolder.dicount_selection_txt_name_kickback = (TextView) convertView.findViewById(R.id.dicount_selection_txt_name_kickback);
						discountInfoViewHolder.dicount_selection_txt_des_kickback = (TextView) convertView.findViewById(R.id.dicount_selection_txt_des_kickback);;
						discountInfoViewHolder.dicount_selection_txt_notify_kickback = (TextView) convertView.findViewById(R.id.dicount_selection_txt_notify_kickback);
						discountInfoViewHolder.dicount_selection_checkbox_kickback  = (CheckBox) convertView.findViewById(R.id.dicount_selection_checkbox_kickback);
						discountInfoViewHolder.dicount_info_kickback =  (TextView) convertView.findViewById(R.id.dicount_info_kickback);
						discountInfoViewHolder.dicount_selection_effective_kickback = (TextView) convertView.findViewById(R.id.dicount_selection_effective_kickback);
						discountInfoViewHolder.dicount_selection_kickback_type = (TextView) convertView.findViewById(R.id.dicount_selection_kickback_type);
						discountInfoViewHolder.dicount_selection_txt_full_des_kickback =  (TextView) convertView.findViewById(R.id.dicount_selection_txt_full_des_kickback);
						convertView.setTag(discountInfoViewHolder);

					}else{
						discountInfoViewHolder = (DiscountSelectedInfoHolderView) convertView.getTag();
					}
					MerchantNewDiscountRule merDiscountRule = (MerchantNewDiscountRule) discount_CouponInfos.get(position).object;
					// The kickback row is clickable only when the rule cannot be combined with
					// coupons; otherwise its listener is cleared so a recycled row does not keep
					// an old one. While the rule's value matches what initialize read, onClick's
					// kickback case therefore sees isCanUseWithCoupon false.
					if (merDiscountRule.getCanUsingWithCoupon() != 1){
						discountInfoViewHolder.dicount_selection_relayout_kickback.setTag(discountInfoViewHolder);
						discountInfoViewHolder.dicount_selection_relayout_kickback.setOnClickListener(this);
					}else{
						discountInfoViewHolder.dicount_selection_relayout_kickback.setOnClickListener(null);
					}
					double firstTimeDiscount = merDiscountRule.getFirstTimeDiscount();
					// The first-time box is checked only for an amount from 0.01 up to the order
					// total, so 15 on a total of 10 shows unchecked. The row is then shown in
					// every case and hidden only when the amount is exactly 0.
					if((firstTimeDiscount >= 0.01) && (firstTimeDiscount <= mOrderBaseTotalPrice)) {
						discountInfoViewHolder.dicount_selection_relayout_first.setVisibility(View.VISIBLE);
						discountInfoViewHolder.dicount_selection_checkbox_first.setChecked(true);
					}else{
						discountInfoViewHolder.dicount_selection_checkbox_first.setChecked(false);
					}
					String dicount_selection_txt_money_first = StringUtil.doubleToStringNoComma(firstTimeDiscount);
					discountInfoViewHolder.dicount_selection_txt_money_first.setText(dicount_selection_txt_money_first);
					discountInfoViewHolder.dicount_selection_relayout_first.setVisibility(View.VISIBLE);
					discountInfoViewHolder.dicount_selection_txt_name_first.setText("首次消费立减"+dicount_selection_txt_money_first+"元");
					if (firstTimeDiscount == 0) {
						discountInfoViewHolder.dicount_selection_relayout_first.setVisibility(View.GONE);
						discountInfoViewHolder.dicount_selection_checkbox_first.setChecked(false);
					}
					// Only full and rate rules show the kickback row; any other type hides it.
					if("full".equals(merDiscountRule.getTypeDes()) || "rate".equals(merDiscountRule.getTypeDes())){
						discountInfoViewHolder.dicount_selection_relayout_kickback.setVisibility(View.VISIBLE);
						discountInfoViewHolder.dicount_selection_checkbox_kickback.setChecked(merDiscountRule.getIsSelectedRate());
						String strDes = "";
						if("full".equals(merDiscountRule.getTypeDes())){
							//满减模式
							discountInfoViewHolder.dicount_info_kickback.setVisibility(View.GONE);
							discountInfoViewHolder.dicount_selection_txt_name_kickback.setText("超值满立减");
							// Each of the three tiers is appended only when both its threshold and
							// its reduction exceed 0.001, in tier order, with later tiers preceded
							// by a full-width comma.
							if(merDiscountRule.getFullDiscount1()>0.001 && merDiscountRule.getFullValue1()>0.001){
								strDes += "满" + StringUtil.floatToString((float) merDiscountRule.getFullValue1());
								strDes += "减" + StringUtil.floatToString((float) merDiscountRule.getFullDiscount1());
							}
							if(merDiscountRule.getFullDiscount2()>0.001 && merDiscountRule.getFullValue2()>0.001){
								strDes += "，满" + StringUtil.floatToString((float) merDiscountRule.getFullValue2());
								strDes += "减" + StringUtil.floatToString((float) merDiscountRule.getFullDiscount2());
							}
							if(merDiscountRule.getFullDiscount3()>0.001 && merDiscountRule.getFullValue3()>0.001) {
								strDes += "，满" + StringUtil.floatToString((float) merDiscountRule.getFullValue3());
								strDes += "减" + StringUtil.floatToString((float) merDiscountRule.getFullDiscount3());
							}
							discountInfoViewHolder.dicount_selection_txt_full_des_kickback.setText(strDes);
							discountInfoViewHolder.dicount_selection_kickback_type.setText("满\n立\n减");
							discountInfoViewHolder.dicount_selection_kickback_type.setBackground(getResources().getDrawable(R.drawable.shape_left_coners_5_solid_background_stroke_discount_yellow));
							Log.e(BaseActivity.TAG, "适配器 折扣模式");
							Log.e(BaseActivity.TAG,"适配器 满减模式  strDes" + strDes);
						}
						if("rate".equals(merDiscountRule.getTypeDes())){
							// 折扣模式
							discountInfoViewHolder.dicount_selection_kickback_type.setText("折\n扣\n立\n享");
							discountInfoViewHolder.dicount_selection_kickback_type.setBackground(getResources().getDrawable(R.drawable.shape_left_coners_5_solid_background_stroke_discount_blue));
							Log.e(BaseActivity.TAG, "适配器 折扣模式");
							discountInfoViewHolder.dicount_selection_txt_des_kickback.setText("享有打折优惠");
							// A rate is shown only when strictly between 0.001 and 1, scaled by
							// ten, so 0.85 is passed as 8.5 to floatToString; a rate of 1 or more
							// hides the label.
							if(merDiscountRule.getDiscountRate() > 0.001 && merDiscountRule.getDiscountRate()<1) {
								discountInfoViewHolder.dicount_info_kickback.setVisibility(View.VISIBLE);
								strDes = StringUtil.floatToString((float) merDiscountRule.getDiscountRate() * 10) + " 折";
								discountInfoViewHolder.dicount_info_kickback.setText(strDes);
							}else{
								discountInfoViewHolder.dicount_info_kickback.setVisibility(View.GONE);
							}
						}
					}else{
						discountInfoViewHolder.dicount_selection_relayout_kickback.setVisibility(View.GONE);
					}
					// A row whose checked flag is false always shows the kickback box off,
					// overriding the rule's selected flag applied above.
					if(discount_CouponInfos.get(position).checked){
						discountInfoViewHolder.dicount_selection_checkbox_kickback.setChecked(merDiscountRule.getIsSelectedRate());
					}else{
						discountInfoViewHolder.dicount_selection_checkbox_kickback.setChecked(false);
					}
					break;
				case 1:
					MyCouponListHolder couponHolder;
					if (convertView == null) {
						couponHolder = new MyCouponListHolder();
						convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.item_coupon);
						couponHolder.mTxtCouponName = (TextView) convertView.findViewById(R.id.txt_coupon_name);
						couponHolder.mTxtEffectiveTime = (TextView) convertView.findViewById(R.id.txt_coupon_usage_date);
						couponHolder.mTxtCouponPrice = (TextView) convertView.findViewById(R.id.txt_coupon_price);
						couponHolder.mTxtCouponUnit = (TextView) convertView.findViewById(R.id.txt_coupon_unit);
						couponHolder.mTxtCouponNote = (TextView) convertView.findViewById(R.id.txt_coupon_note);
						couponHolder.coupon_arrow_down = (ImageView) convertView.findViewById(R.id.coupon_arrow_down);
						couponHolder.coupon_txt_des_layout = (LinearLayout) convertView.findViewById(R.id.coupon_txt_des_layout);
						couponHolder.txt_min_limit_use = (TextView) convertView.findViewById(R.id.txt_min_limit_use);
						couponHolder.coupon_selection_checkbox =  (CheckBox) convertView.findViewById(R.id.coupon_selection_checkbox);
						couponHolder.coupon_arrow_right =  (ImageView) convertView.findViewById(R.id.coupon_arrow_right);
						couponHolder.coupon_background_tran = convertView.findViewById(R.id.coupon_background_tran);
						couponHolder.coupon_lay_3 = (RelativeLayout) convertView.findViewById(R.id.coupon_lay_3);
						couponHolder.txt_product_coupon_tag = (TextView) convertView.findViewById(R.id.txt_product_coupon_tag);
						// The top margin from inflation is saved in the tag so that ordinary
						// coupons can restore it after a recycled row was moved down for a product
						// coupon.
						couponHolder.mTxtEffectiveTime.setTag(((RelativeLayout.LayoutParams) couponHolder.mTxtEffectiveTime.getLayoutParams()).topMargin);
						convertView.setTag(couponHolder);
					} else {
						couponHolder = (MyCouponListHolder) convertView.getTag();
					}
					// Coupon rows here show a selection box in place of the right arrow.
					couponHolder.coupon_arrow_right.setVisibility(View.GONE);
					couponHolder.coupon_selection_checkbox.setVisibility(View.VISIBLE);
					MerchantCouponInfo mMerchantCouponInfo = null;
					PlatCouponInfo mPlatCouponInfo = null;
					if(discount_CouponInfos.get(position).object instanceof  MerchantCouponInfo){
						 mMerchantCouponInfo = (MerchantCouponInfo) discount_CouponInfos.get(position).object;
					}else if(discount_CouponInfos.get(position).object instanceof  PlatCouponInfo){
						mPlatCouponInfo = (PlatCouponInfo) discount_CouponInfos.get(position).object;
					}
					// The adapter position is stored in the holder so onClick can find the item
					// from the clicked view's tag.
					couponHolder.mPositon = position;
					if(mMerchantCouponInfo != null){
						// An unusable coupon gets the overlay, a 40dp bottom section and no
						// description click handler. A usable one routes taps on the description
						// layout and on the name's parent to onClick, with the holder as tag.
						if (!mMerchantCouponInfo.isCanUse) {
							couponHolder.coupon_background_tran.setVisibility(View.VISIBLE);
							ViewGroup.LayoutParams lp4 = couponHolder.coupon_lay_3.getLayoutParams();
							lp4.height = DensityUtil.dip2px(context, 40);
							couponHolder.coupon_lay_3.setLayoutParams(lp4);
							couponHolder.coupon_txt_des_layout.setOnClickListener(null);
							couponHolder.coupon_txt_des_layout.setClickable(false);
						} else {
							couponHolder.coupon_txt_des_layout.setOnClickListener(this);
							couponHolder.coupon_txt_des_layout.setTag(couponHolder);
							couponHolder.coupon_background_tran.setVisibility(View.GONE);
							((View) couponHolder.mTxtCouponName.getParent()).setOnClickListener(this);
							((View) couponHolder.mTxtCouponName.getParent()).setTag(couponHolder);
						}
						//商品专用券
						if (mMerchantCouponInfo.mCouponType == 41) {
							// Product names longer than 10 characters are cut to their first 9
							// before the suffix, so a 12-character name shows 9.
							couponHolder.txt_product_coupon_tag.setVisibility(View.VISIBLE);
							if (mMerchantCouponInfo.productName.length() > 10) {
								couponHolder.txt_product_coupon_tag.setText(mMerchantCouponInfo.productName.substring(0, 9) + " 专用");
							} else {
								couponHolder.txt_product_coupon_tag.setText(mMerchantCouponInfo.productName + " 专用");
							}
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) couponHolder.mTxtEffectiveTime.getLayoutParams();
							// The product tag and this margin are set for type 41 and put back
							// for other coupons in the branch below.
							params.topMargin = DensityUtil.dip2px(context, 60);
							couponHolder.mTxtEffectiveTime.setLayoutParams(params);
						} else {
							couponHolder.txt_product_coupon_tag.setVisibility(View.GONE);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) couponHolder.mTxtEffectiveTime.getLayoutParams();
							params.topMargin = (Integer) couponHolder.mTxtEffectiveTime.getTag();
							couponHolder.mTxtEffectiveTime.setLayoutParams(params);
						}
						couponHolder.coupon_arrow_right.setVisibility(View.GONE);
						couponHolder.txt_min_limit_use.setText("满" + BaseActivity.getSimpleDoubleString(Double.valueOf(mMerchantCouponInfo.minLimit), 0) + "元可用");
						couponHolder.coupon_selection_checkbox.setChecked(mMerchantCouponInfo.isChoose);
						String couponDes = mMerchantCouponInfo.mDesc;
						// Collapsed notes get one line and 20dp height. Expanded notes get three
						// line heights, dropping back to one line at 20dp when the description has
						// 18 characters or fewer.
						if (!mMerchantCouponInfo.isExpend) {
							couponHolder.mTxtCouponNote.setMaxLines(1);
							couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
							if (mMerchantCouponInfo.mDesc.length() > 18) {
								couponHolder.mTxtCouponNote.setText(couponDes.substring(0, 18) + "...");
							} else {
								couponHolder.mTxtCouponNote.setText(couponDes);
							}
							ViewGroup.LayoutParams lp = couponHolder.mTxtCouponNote.getLayoutParams();
							lp.height = DensityUtil.dip2px(context, 20);
							couponHolder.mTxtCouponNote.setLayoutParams(lp);
						} else {
							couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
							ViewGroup.LayoutParams lp = couponHolder.mTxtCouponNote.getLayoutParams();
							lp.height = couponHolder.mTxtCouponNote.getLineHeight() * 3;
							couponHolder.mTxtCouponNote.setLayoutParams(lp);

							// 最大展开三行
							if (couponDes.length() > 18) {
								couponHolder.mTxtCouponNote.setMaxLines(3);
							} else {
								couponHolder.mTxtCouponNote.setMaxLines(1);
								lp = couponHolder.mTxtCouponNote.getLayoutParams();
								lp.height = DensityUtil.dip2px(context, 20);
								couponHolder.mTxtCouponNote.setLayoutParams(lp);
							}
							couponHolder.mTxtCouponNote.invalidate();
							couponHolder.mTxtCouponNote.setText(couponDes);
						}
						couponHolder.mTxtCouponNote.setText(mMerchantCouponInfo.mDesc);
						Resources resources = context.getResources();
						couponHolder.mTxtCouponName.setText(mMerchantCouponInfo.mName);
						String effectiveTime = resources.getString(R.string.effective_time);
						String Unlimitedtime = "不限时间";
						// The unlimited marker is shown only when both begin and end equal it.
						// Otherwise, the end time's text before its first space is appended, so an
						// end value "A B" shows A.
						if (Unlimitedtime.equals(mMerchantCouponInfo.mEffectiveBeginTime)&& Unlimitedtime.equals(mMerchantCouponInfo.mEffectiveEndTime)) {
							effectiveTime += Unlimitedtime;
						} else {
							String [] str = mMerchantCouponInfo.mEffectiveEndTime.split(" ");
							effectiveTime += str[0];
						}
						couponHolder.mTxtEffectiveTime.setText(effectiveTime);
						double amount = mMerchantCouponInfo.mAmount;
						String strAmount = BaseActivity.getSimpleDoubleString(amount, 0);
						BaseActivity.getSimpleDoublelength(strAmount,0);
						int len = BaseActivity.getSimpleDoublelength(strAmount,0);
						// When getSimpleDoublelength returns a non-zero split point, characters
						// from that index to the end are drawn at 40% size; 0 leaves the amount
						// unstyled.
						if (len != 0) {
							SpannableString msp = new SpannableString(strAmount);
							msp.setSpan(new RelativeSizeSpan(0.4f), len,strAmount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							couponHolder.mTxtCouponPrice.setText(msp);
						} else {
							couponHolder.mTxtCouponPrice.setText(strAmount);
						}
						// The box ends up on only when both the row's checked flag and the
						// coupon's isChoose are true, overriding the earlier setChecked.
						if(discount_CouponInfos.get(position).checked){
							if(mMerchantCouponInfo.isChoose){
								couponHolder.coupon_selection_checkbox.setChecked(true);
								}else{
								couponHolder.coupon_selection_checkbox.setChecked(false);
								}
						}else{
							couponHolder.coupon_selection_checkbox.setChecked(false);
						}
					}else if(mPlatCouponInfo != null){
						// Platform coupons follow the same click, tag, margin, note and price
						// rules as merchant coupons above.
						if(!mPlatCouponInfo.isCanUse){
							couponHolder.coupon_background_tran.setVisibility(View.VISIBLE);
							ViewGroup.LayoutParams lp4 = couponHolder.coupon_lay_3.getLayoutParams();
							lp4.height = DensityUtil.dip2px(context, 40);
							couponHolder.coupon_lay_3.setLayoutParams(lp4);
							couponHolder.coupon_txt_des_layout.setOnClickListener(null);
							couponHolder.coupon_txt_des_layout.setClickable(false);
						} else {
							couponHolder.coupon_txt_des_layout.setOnClickListener(this);
							couponHolder.coupon_txt_des_layout.setTag(couponHolder);
							couponHolder.coupon_background_tran.setVisibility(View.GONE);
							((View) couponHolder.mTxtCouponName.getParent()).setOnClickListener(this);
							((View) couponHolder.mTxtCouponName.getParent()).setTag(couponHolder);
						}
						//商品专用券
						if (mPlatCouponInfo.mCouponType == 41) {
							couponHolder.txt_product_coupon_tag.setVisibility(View.VISIBLE);
							if (mPlatCouponInfo.productName.length() > 10) {
								couponHolder.txt_product_coupon_tag.setText(mPlatCouponInfo.productName.substring(0, 9) + " 专用");
							} else {
								couponHolder.txt_product_coupon_tag.setText(mPlatCouponInfo.productName + " 专用");
							}
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) couponHolder.mTxtEffectiveTime.getLayoutParams();
							params.topMargin = DensityUtil.dip2px(context, 60);
							couponHolder.mTxtEffectiveTime.setLayoutParams(params);
						} else {
							couponHolder.txt_product_coupon_tag.setVisibility(View.GONE);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) couponHolder.mTxtEffectiveTime.getLayoutParams();
							params.topMargin = (Integer) couponHolder.mTxtEffectiveTime.getTag();
							couponHolder.mTxtEffectiveTime.setLayoutParams(params);
						}
						couponHolder.txt_min_limit_use.setText("满" + BaseActivity.getSimpleDoubleString(Double.valueOf(mPlatCouponInfo.minLimit), 0) + "元可用");
						couponHolder.coupon_selection_checkbox.setChecked(mPlatCouponInfo.isChoose);
						String couponDes = mPlatCouponInfo.mDesc;
						if (!mPlatCouponInfo.isExpend) {
							couponHolder.mTxtCouponNote.setMaxLines(1);
							couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
							if (mPlatCouponInfo.mDesc.length() > 18) {
								couponHolder.mTxtCouponNote.setText(couponDes.substring(0, 18) + "...");
							} else {
								couponHolder.mTxtCouponNote.setText(couponDes);
							}
							ViewGroup.LayoutParams lp = couponHolder.mTxtCouponNote.getLayoutParams();
							lp.height = DensityUtil.dip2px(context, 20);
							couponHolder.mTxtCouponNote.setLayoutParams(lp);
						} else {
							couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
							ViewGroup.LayoutParams lp = couponHolder.mTxtCouponNote.getLayoutParams();
							lp.height = couponHolder.mTxtCouponNote.getLineHeight() * 3;
							couponHolder.mTxtCouponNote.setLayoutParams(lp);
							if (couponDes.length() > 18) {
								couponHolder.mTxtCouponNote.setMaxLines(3);
							} else {
								couponHolder.mTxtCouponNote.setMaxLines(1);
								lp = couponHolder.mTxtCouponNote.getLayoutParams();
								lp.height = DensityUtil.dip2px(context, 20);
								couponHolder.mTxtCouponNote.setLayoutParams(lp);
							}
							couponHolder.mTxtCouponNote.invalidate();
							couponHolder.mTxtCouponNote.setText(couponDes);
						}
						couponHolder.mTxtCouponNote.setText(mPlatCouponInfo.mDesc);
						Resources resources = context.getResources();
						couponHolder.mTxtCouponName.setText(mPlatCouponInfo.mName);
						String effectiveTime = resources.getString(R.string.effective_time);
						String Unlimitedtime = "不限时间";
						if (Unlimitedtime.equals(mPlatCouponInfo.mEffectiveBeginTime)&& Unlimitedtime.equals(mPlatCouponInfo.mEffectiveEndTime)) {
							effectiveTime += Unlimitedtime;
						} else {
							String [] str = mPlatCouponInfo.mEffectiveEndTime.split(" ");
							effectiveTime += str[0];
						}
						couponHolder.mTxtEffectiveTime.setText(effectiveTime);
						String strAmount = BaseActivity.getSimpleDoubleString(mPlatCouponInfo.mAmount, 0);
						BaseActivity.getSimpleDoublelength(strAmount,0);
						int len = BaseActivity.getSimpleDoublelength(strAmount,0);
						if (len != 0) {
							SpannableString msp = new SpannableString(strAmount);
							msp.setSpan(new RelativeSizeSpan(0.4f), len,strAmount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
							couponHolder.mTxtCouponPrice.setText(msp);
						} else {
							couponHolder.mTxtCouponPrice.setText(strAmount);
						}
						// As for merchant coupons, both the row flag and isChoose must be true for
						// the box to show checked.
						if(discount_CouponInfos.get(position).checked){
							if(mPlatCouponInfo.isChoose){
								couponHolder.coupon_selection_checkbox.setChecked(true);
							}else{
								couponHolder.coupon_selection_checkbox.setChecked(false);
							}
						}else{
							couponHolder.coupon_selection_checkbox.setChecked(false);
						}
					}
					break;
		}
			return convertView;
		}


		@Override
		public int getViewTypeCount() {
			// Matches the two row kinds getView binds, types 0 and 1; ListView needs every
			// getItemViewType result below this count.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Returning the item's type lets ListView hand back a recycled row only of the same
			// kind, so the holder cast from the tag in getView matches.
			return discount_CouponInfos == null ? 0 : discount_CouponInfos.get(position).type;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Choosing a coupon: the holder from the tag gives the item index, which is also
			// written to the activity's position field.
			case R.id.layout_item_coupon:
				// 商户优惠选择优惠卷
				Log.e(tag, "layout_item_coupon>>");
				final MyCouponListHolder couponHolder1 = (MyCouponListHolder) v.getTag();
				position = couponHolder1.mPositon;
				if (couponHolder1 != null) {
					MerchantCouponInfo merchantCouponInfo = null;
					PlatCouponInfo  platCouponInfo= null;
					if(discount_CouponInfos.get(position).object instanceof MerchantCouponInfo){
						merchantCouponInfo = (MerchantCouponInfo) discount_CouponInfos.get(position).object;
					}else if(discount_CouponInfos.get(position).object instanceof  PlatCouponInfo){
						platCouponInfo = ((PlatCouponInfo) discount_CouponInfos.get(position).object);
					}
					if(merchantCouponInfo != null){
//						如果是商家优惠卷
						merchantCouponInfo.isChoose = true;
						// A merchant coupon becomes the only chosen coupon; cancelDiscountInfo
						// also clears the rule when the two cannot be combined, and refreshes the
						// list.
						discount_CouponInfos.get(position).checked =true;
						couponHolder1.coupon_selection_checkbox.setChecked(true);
						cancelDiscountInfo(position);
					}
					if(platCouponInfo != null){
//						如果是平台优惠卷
						platCouponInfo.isChoose = true;
						// A platform coupon clears every other item, all of which must be
						// PlatCouponInfo, giving single selection across the list.
						discount_CouponInfos.get(position).checked =true;
						couponHolder1.coupon_selection_checkbox.setChecked(true);
						for(int i = 0; i< discount_CouponInfos.size(); i++){
							if(position != i){
								PlatCouponInfo platinfo = (PlatCouponInfo) discount_CouponInfos.get(i).object;
								discount_CouponInfos.get(i).checked = false;
								platinfo.isChoose  = false;
							}
						}
						notifyDataSetChanged();
					}
				}
				break;
			// Toggles a coupon note between one line and three. The animation starts from the
			// clicked description layout's height and moves toward three line heights or 20dp. For
			// example, a 60px start and a 40px line height give a change of 60, so at the halfway
			// point the note is 90px. Notes of 18 characters or fewer switch state and arrow
			// without animating.
			case R.id.coupon_txt_des_layout:
				// 点击可用的要产生动画 ，然后不可用的就不做处理就ok
				final MyCouponListHolder couponHolder = (MyCouponListHolder) v.getTag();
				Log.e(tag, "couponHolder.mPositon>>>>" + couponHolder.mPositon);
				if(discount_CouponInfos.get(couponHolder.mPositon).object instanceof MerchantCouponInfo){
					final MerchantCouponInfo couponInfo = (MerchantCouponInfo) discount_CouponInfos.get(couponHolder.mPositon).object;
					couponInfo.isExpend = !couponInfo.isExpend;
					// A running animation is cleared before the start height is read, so the new
					// one begins from the current size.
					v.clearAnimation();
					final int startValue = v.getHeight();
					final int delatValue;
					int duration = 300;
					if (couponInfo.isExpend) {
						couponHolder.mTxtCouponNote.setText(couponInfo.mDesc);
						couponHolder.mTxtCouponNote.setMaxEms(18);
						couponHolder.mTxtCouponNote.setMaxLines(3);
						couponHolder.coupon_arrow_down.setImageDrawable(context
								.getResources().getDrawable(
										R.drawable.arrow_up));
						delatValue = couponHolder.mTxtCouponNote.getLineHeight() * 3 - startValue;
					} else {
						couponHolder.mTxtCouponNote.setMaxEms(18);
						couponHolder.mTxtCouponNote.setMaxLines(1);
						couponHolder.coupon_arrow_down.setImageDrawable(context
								.getResources().getDrawable(
										R.drawable.arrow_down));
						delatValue = DensityUtil.dip2px(context, 20) - startValue;
					}
					if (couponInfo.mDesc.length() > 18) {
						Animation mAnimation = new Animation() {
							@Override
							protected void applyTransformation(
									float interpolatedTime, Transformation t) {
								couponHolder.mTxtCouponNote
										.setHeight((int) (startValue+ delatValue* (interpolatedTime)));
								ViewGroup.LayoutParams lp = couponHolder.mTxtCouponNote.getLayoutParams();
								lp.height = (int) (startValue + delatValue* (interpolatedTime));
								couponHolder.mTxtCouponNote.setLayoutParams(lp);
								if (!couponInfo.isExpend&& interpolatedTime == 1.0f) {
									String unExpandCouponDes = couponInfo.mDesc.substring(0,18)+ "...";
									couponHolder.mTxtCouponNote.setText(couponInfo.mDesc);
								}
							}
						};
						mAnimation.setDuration(duration);
						v.startAnimation(mAnimation);
					}
				}else if(discount_CouponInfos.get(couponHolder.mPositon).object instanceof PlatCouponInfo){
					final PlatCouponInfo platInfo = (PlatCouponInfo) discount_CouponInfos.get(couponHolder.mPositon).object;
					platInfo.isExpend = !platInfo.isExpend;
					v.clearAnimation();
					final int startValue = v.getHeight();
					final int delatValue;
					int duration = 300;
					if (platInfo.isExpend) {
						couponHolder.mTxtCouponNote.setText(platInfo.mDesc);
						couponHolder.mTxtCouponNote.setMaxEms(18);
						couponHolder.mTxtCouponNote.setMaxLines(3);
						couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
						delatValue = couponHolder.mTxtCouponNote.getLineHeight() * 3 - startValue;
					} else {
						couponHolder.mTxtCouponNote.setMaxEms(18);
						couponHolder.mTxtCouponNote.setMaxLines(1);
						couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
						delatValue = DensityUtil.dip2px(context, 20) - startValue;
					}
					if (platInfo.mDesc.length() > 18) {
						Animation mAnimation = new Animation() {
							@Override
							protected void applyTransformation(float interpolatedTime, Transformation t) {
								couponHolder.mTxtCouponNote.setHeight((int) (startValue + delatValue* (interpolatedTime)));
								ViewGroup.LayoutParams lp = couponHolder.mTxtCouponNote.getLayoutParams();
								lp.height = (int) (startValue + delatValue* (interpolatedTime));
								couponHolder.mTxtCouponNote.setLayoutParams(lp);
								if (!platInfo.isExpend&& interpolatedTime == 1.0f) {
									String unExpandCouponDes = platInfo.mDesc.substring(0,18)+ "...";
									couponHolder.mTxtCouponNote.setText(unExpandCouponDes);
								}
							}
						};
						mAnimation.setDuration(duration);
						v.startAnimation(mAnimation);
					}
				}
				break;
			// A kickback tap selects the merchant rule once the order is shown to reach it.
			case R.id.dicount_selection_relayout_kickback:
//			点击折扣 立享的优惠
				Log.e(tag, "dicount_selection_relayout_kickback>>");
				MerchantNewDiscountRule merchantNewDiscountRule = (MerchantNewDiscountRule) discount_CouponInfos.get(0).object;
				Object obj = v.getTag();
				if(obj != null && obj instanceof DiscountSelectedInfoHolderView){
					DiscountSelectedInfoHolderView discountInfoViewHolder = (DiscountSelectedInfoHolderView) obj;
					if(merchantNewDiscountRule!= null){
						if("full".equals(merchantNewDiscountRule.getTypeDes())){
//							判断是否满足满减的金额
							double d= mOrderBaseTotalPrice - merchantNewDiscountRule.getFirstTimeDiscount();
							if(d>0){
								if(d - merchantNewDiscountRule.getFullValue1()>=0){
									if(merchantNewDiscountRule.getFullValue1() >0){
										Log.e(tag,"getFullValue1>>");
										discountInfoViewHolder.dicount_selection_checkbox_kickback.setChecked(!merchantNewDiscountRule.getIsSelectedRate());
										merchantNewDiscountRule.setSelectedRate(true);
										discount_CouponInfos.get(0).checked = true;
										cancelCoupon();
									}
								}else if(d - merchantNewDiscountRule.getFullValue2()>=0){
									if(merchantNewDiscountRule.getFullValue2() >0){
										Log.e(tag, "getFullValue2>>");
										discountInfoViewHolder.dicount_selection_checkbox_kickback.setChecked(!merchantNewDiscountRule.getIsSelectedRate());
										merchantNewDiscountRule.setSelectedRate(true);
										discount_CouponInfos.get(0).checked = true;
										cancelCoupon();
									}
								}else if(d - merchantNewDiscountRule.getFullValue3()>=0){
									if(merchantNewDiscountRule.getFullValue3() >0){
										Log.e(tag, "getFullValue3>>"+merchantNewDiscountRule.getFullValue3()+"<<<checkMoney>>"+d);
										discountInfoViewHolder.dicount_selection_checkbox_kickback.setChecked(!merchantNewDiscountRule.getIsSelectedRate());
										merchantNewDiscountRule.setSelectedRate(true);
										discount_CouponInfos.get(0).checked = true;
										cancelCoupon();
									}
								}else{
									showToast("不滿足优惠减免无法使用");
								}
							}else if(d<0){
								if(mOrderBaseTotalPrice- merchantNewDiscountRule.getFullValue1() >=0){
									if(merchantNewDiscountRule.getFullValue1() >0){
										Log.e(tag,"getFullValue1>>");
										discountInfoViewHolder.dicount_selection_checkbox_kickback.setChecked(!merchantNewDiscountRule.getIsSelectedRate());
										merchantNewDiscountRule.setSelectedRate(true);
										discount_CouponInfos.get(0).checked = true;
										cancelCoupon();
									}
								}else if(mOrderBaseTotalPrice- merchantNewDiscountRule.getFullValue2() >=0){
									if(merchantNewDiscountRule.getFullValue2() >0){
										Log.e(tag, "getFullValue2>>");
										discountInfoViewHolder.dicount_selection_checkbox_kickback.setChecked(!merchantNewDiscountRule.getIsSelectedRate());
										merchantNewDiscountRule.setSelectedRate(true);
										discount_CouponInfos.get(0).checked = true;
										cancelCoupon();
									}
								}else if(mOrderBaseTotalPrice- merchantNewDiscountRule.getFullValue3() >=0){
									if(merchantNewDiscountRule.getFullValue3() >0){
										discountInfoViewHolder.dicount_selection_checkbox_kickback.setChecked(!merchantNewDiscountRule.getIsSelectedRate());
										merchantNewDiscountRule.setSelectedRate(true);
										discount_CouponInfos.get(0).checked = true;
										cancelCoupon();
									}
								}else{
									showToast("不滿足优惠减免无法使用");
								}
							}else if(d == 0){
								merchantNewDiscountRule.setSelectedRate(false);
								showToast("不滿足优惠减免无法使用");
							}
						}
						if("rate".equals(merchantNewDiscountRule.getTypeDes())){
//						判断是否满足减免的金额
							if(mOrderBaseTotalPrice == merchantNewDiscountRule.getFirstTimeDiscount()){
								merchantNewDiscountRule.setSelectedRate(false);
								showToast("不滿足优惠减免无法使用");
							}else{
//							折扣
								if(!isCanUseWithCoupon){
//								需要判断是否可以和商户优惠同时使用   1：可以  0 ：不可以
//								选择商家优惠
									merchantNewDiscountRule.setSelectedRate(true);
									discount_CouponInfos.get(0).checked = true;
//								不能同时使用时取消已选的商家优惠卷
									cancelCoupon();
								}
							}
						}
					}
				}
			default:
				break;
			}
		}
		/**
		 * When coupons cannot be combined with the rule, clears every coupon from index 1 and
		 * refreshes; otherwise it changes nothing. Items after slot 0 must be MerchantCouponInfo.
		 */
		public  void cancelCoupon() {
			// 如果不能同时使用需要 判断红包和商家的优惠卷不能同时被选中  让红包的空间为false
			if(!isCanUseWithCoupon){
				for(int i = 1; i<discount_CouponInfos.size();i ++){
					MerchantCouponInfo merchantCouponInfo = (MerchantCouponInfo) discount_CouponInfos.get(i).object;
					if(merchantCouponInfo.isChoose){
						merchantCouponInfo.isChoose = false;
					}
					discount_CouponInfos.get(i).checked = false;

				}
				notifyDataSetChanged();
			}
		}
		/**
		 * Keeps coupon p as the only chosen coupon and, if coupons cannot be combined, also clears
		 * the rule in slot 0. It refreshes every time, so rebinding shows the new flags.
		 */
		public void cancelDiscountInfo(int p) {
			if(!isCanUseWithCoupon){
				MerchantNewDiscountRule merchantNewDiscountRule = (MerchantNewDiscountRule) discount_CouponInfos.get(0).object;
				discount_CouponInfos.get(0).checked = false;
				merchantNewDiscountRule.setSelectedRate(false);
			}
				for(int i = 1;i<discount_CouponInfos.size();i++){
					if(p!=i){
						MerchantCouponInfo merchantCouponInfo = (MerchantCouponInfo) discount_CouponInfos.get(i).object;
						discount_CouponInfos.get(i).checked =false ;
						merchantCouponInfo.isChoose = false;
					}
				}
				notifyDataSetChanged();
		}
	}
}
