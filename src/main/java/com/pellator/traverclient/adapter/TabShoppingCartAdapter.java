/*
 * Turns a list of ShoppingCartInfo entries into shopping-cart rows for a list view, and reuses row
 * views through a ViewHolder kept in each view's tag. getView fills each row from its item and
 * sets which parts are visible. It also attaches new click and long-click listeners that carry the
 * row position. Those listeners pass the user's action to a single TabShoppingCartListener
 * registered with setTabShoppingCartListener, which changes the cart data. Since the adapter holds
 * the caller's list reference, changes the listener makes to that list appear once
 * notifyDataSetChanged runs.
 */
package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.R;
import com.pellator.traverclient.bean.ShoppingCartInfo;
import com.pellator.traverclient.util.JJHUtil;

import java.util.ArrayList;

public class TabShoppingCartAdapter extends BaseAdapter implements View.OnTouchListener
{
	private static final String tag = "TabShoppingCartAdapter";

	LayoutInflater mInflater;
	/**
	 * Same list object the caller passed in; callback positions index into it, and InnerListener
	 * reads the selection flags straight from it.
	 */
	ArrayList<ShoppingCartInfo> m_items;
	Activity context;

	public TabShoppingCartAdapter(Activity context, ArrayList<ShoppingCartInfo> vectorItems)
	{
		mInflater = LayoutInflater.from(context);
		m_items = vectorItems;
		this.context = context;
	}

	RelativeLayout merchant_local_relayout;
	RelativeLayout merchant_local_relayout_out;
	TextView merchant_local_text;
	String m_strAddr = "";
	boolean mNewNetLoad = false;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Log.e(tag, "getView>>position" + position);
		final ShoppingCartInfo item = (ShoppingCartInfo) m_items.get(position);
		ViewHolder viewHolder;

		// Only a newly inflated row looks up its child views; a recycled row gets its holder back
		// from the tag, so each lookup runs once per row view.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_tab_shopping_cart, null);

			viewHolder.item_tab_shopping_cart_lay = (RelativeLayout) convertView
					.findViewById(R.id.product_record_relayout);
			viewHolder.tab_shopping_cart_merchant_name = (TextView) convertView
					.findViewById(R.id.tab_shopping_cart_merchant_name);
			viewHolder.tab_shopping_cart_product_name = (TextView) convertView
					.findViewById(R.id.tab_shopping_cart_product_name);
			viewHolder.tab_shopping_cart_product_sum = (TextView) convertView
					.findViewById(R.id.tab_shopping_cart_product_sum);
			viewHolder.tab_shopping_cart_product_icon_record = (ImageView) convertView
					.findViewById(R.id.tab_shopping_cart_product_icon_record);
			viewHolder.tab_shopping_cart_lay_reduce = (RelativeLayout) convertView
					.findViewById(R.id.tab_shopping_cart_lay_reduce);
			viewHolder.tab_shopping_cart_lay_plus = (RelativeLayout) convertView
					.findViewById(R.id.tab_shopping_cart_lay_plus);
			viewHolder.tab_shopping_cart_num_textview = (TextView) convertView
					.findViewById(R.id.tab_shopping_cart_num_textview);
			viewHolder.tab_shopping_cart_merchant_check_button_lay = (LinearLayout) convertView
					.findViewById(R.id.tab_shopping_cart_merchant_check_button_lay);
			viewHolder.tab_shopping_cart_product_check_button_lay = (LinearLayout) convertView
					.findViewById(R.id.tab_shopping_cart_product_check_button_lay);
			viewHolder.tab_shopping_cart_merchant_check_button = (RadioButton) convertView
					.findViewById(R.id.tab_shopping_cart_merchant_check_button);
			viewHolder.tab_shopping_cart_product_check_button = (RadioButton) convertView
					.findViewById(R.id.tab_shopping_cart_product_check_button);
			viewHolder.item_tab_shooping_cart_merchant_lay = (LinearLayout) convertView
					.findViewById(R.id.item_tab_shooping_cart_merchant_lay);
			viewHolder.shopping_cart_merchant_bottom_view = convertView
					.findViewById(R.id.shopping_cart_merchant_bottom_view);
			viewHolder.tab_shopping_cart_dis_tag = (TextView) convertView.findViewById(R.id.tab_shopping_cart_dis_tag);
			viewHolder.tab_shopping_cart_dis_remark = (TextView) convertView
					.findViewById(R.id.tab_shopping_cart_dis_remark);
			viewHolder.discont_info_lay = (RelativeLayout) convertView.findViewById(R.id.discont_info_lay);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Listeners are replaced on every bind, not only at inflation, because a recycled row may
		// now show another position, and a listener made once would report the old one.
		viewHolder.item_tab_shooping_cart_merchant_lay.setOnClickListener(new InnerListener(position));
		viewHolder.item_tab_shopping_cart_lay.setOnClickListener(new InnerListener(position));
		viewHolder.tab_shopping_cart_lay_reduce.setOnClickListener(new InnerListener(position));
		viewHolder.tab_shopping_cart_lay_plus.setOnClickListener(new InnerListener(position));
		// These two also receive the radio button so that onClick can set its checked state from
		// the item.
		viewHolder.tab_shopping_cart_merchant_check_button_lay.setOnClickListener(new InnerListener(position,
				viewHolder.tab_shopping_cart_merchant_check_button));
		viewHolder.tab_shopping_cart_product_check_button_lay.setOnClickListener(new InnerListener(position,
				viewHolder.tab_shopping_cart_product_check_button));
		viewHolder.item_tab_shopping_cart_lay.setOnLongClickListener(new InnerLongListener(position));
		// When the helper returns no loader, the icon is not updated and a recycled row keeps
		// whatever image it last showed.
		FinalBitmap fb_record = JJHUtil.getFinalBitmap(context);
		if (fb_record != null)
		{
			fb_record.display(viewHolder.tab_shopping_cart_product_icon_record, item.getIconUrl());
		}
		viewHolder.tab_shopping_cart_merchant_name.setText(item.getMerchantName());
		// long product names are shortened with an ellipsis
		if (item.getProductName().length() > 15)
		{
			// Example: a 16-character name shows its first 13 characters plus three dots, while a
			// 15-character name is shown whole.
			viewHolder.tab_shopping_cart_product_name.setText(item.getProductName().substring(0, 13) + "...");
		}
		else
		{
			viewHolder.tab_shopping_cart_product_name.setText(item.getProductName());
		}
		
		// The discount row is shown only when getIsend() is 1 and neither the remark nor the
		// discount name is empty; the next check can hide it again after this one shows it.
		if (item.getIsend()==1) {
			viewHolder.discont_info_lay.setVisibility(View.VISIBLE);
		}else {
			viewHolder.discont_info_lay.setVisibility(View.GONE);
		}
		
		// getRemark() and getDiscountName() must be non-null here, because isEmpty is called on
		// them directly.
		if (item.getRemark().isEmpty()||item.getDiscountName().isEmpty()) {
			viewHolder.discont_info_lay.setVisibility(View.GONE);
		}
		
		viewHolder.tab_shopping_cart_dis_remark.setText(item.getRemark());
		viewHolder.tab_shopping_cart_dis_tag.setText(item.getDiscountName());
		
		// The numbers are turned into strings by concatenation, because setText with a bare int
		// would be read as a resource id.
		viewHolder.tab_shopping_cart_product_sum.setText(item.getPrice() + "");		
		viewHolder.tab_shopping_cart_num_textview.setText(item.getNum() + "");
		viewHolder.tab_shopping_cart_num_textview.setText(item.getNum() + "");
		// Both radio buttons are set from the item's flags on every bind, so a recycled row never
		// keeps another item's selection.
		viewHolder.tab_shopping_cart_merchant_check_button.setChecked(item.isMerchantSelect());
		viewHolder.tab_shopping_cart_product_check_button.setChecked(item.isSelect());
		// Only rows whose getIsFirst() is 1 show the merchant header and the separator view; rows
		// with any other value hide both.
		if (item.getIsFirst() == 1)
		{
			viewHolder.item_tab_shooping_cart_merchant_lay.setVisibility(View.VISIBLE);
			viewHolder.shopping_cart_merchant_bottom_view.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.item_tab_shooping_cart_merchant_lay.setVisibility(View.GONE);
			viewHolder.shopping_cart_merchant_bottom_view.setVisibility(View.GONE);
		}
		// Position 0 overrides the step above and always hides the separator, even when that row
		// shows the merchant header.
		if (position == 0)
		{
			viewHolder.shopping_cart_merchant_bottom_view.setVisibility(View.GONE);
		}
		// The minus control is hidden when the count is 1 or less, so this row offers no way to
		// lower it further; INVISIBLE keeps its space, so the row layout does not shift.
		if (item.getNum() > 1)
		{
			viewHolder.tab_shopping_cart_lay_reduce.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.tab_shopping_cart_lay_reduce.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}

	/**
	 * Holds one row's child views, looked up once when the row is inflated and stored in its tag;
	 * getView fills every field.
	 */
	public class ViewHolder
	{
		TextView tab_shopping_cart_merchant_name;
		TextView tab_shopping_cart_product_name;
		TextView tab_shopping_cart_product_sum;
		TextView tab_shopping_cart_num_textview;
		RelativeLayout tab_shopping_cart_lay_reduce;
		RelativeLayout tab_shopping_cart_lay_plus;
		ImageView tab_shopping_cart_product_icon_record;
		LinearLayout tab_shopping_cart_merchant_check_button_lay;
		LinearLayout tab_shopping_cart_product_check_button_lay;
		RadioButton tab_shopping_cart_merchant_check_button;
		RadioButton tab_shopping_cart_product_check_button;
		LinearLayout item_tab_shooping_cart_merchant_lay;
		RelativeLayout item_tab_shopping_cart_lay;
		TextView tab_shopping_cart_dis_tag;
		TextView tab_shopping_cart_dis_remark;
		View shopping_cart_merchant_bottom_view;
		RelativeLayout discont_info_lay;
	}

	@Override
	public int getCount()
	{
		return m_items.size();
	}

	/**
	 * An out-of-range position returns null instead of throwing, whereas getView indexes the list
	 * directly.
	 */
	@Override
	public Object getItem(int position)
	{
		if (position >= 0 && position < m_items.size())
		{
			return m_items.get(position);
		}
		else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are simply positions, so they change whenever items are inserted or removed.
		return position;
	}

	/**
	 * Stores the address and calls notifyDataSetChanged, so every visible row is bound again.
	 */
	public void setLocalAddr(String strAddr)
	{
		this.m_strAddr = strAddr;
		notifyDataSetChanged();
	}

	/**
	 * Routes a click on any part of a row to the matching callback, using the clicked view's id;
	 * one class serves every clickable part, and the position is the one set at the last bind.
	 */
	public class InnerListener implements View.OnClickListener
	{

		private int position;
		// check button whose state is reset from the item before notifying the listener
		private View mView;

		public InnerListener(int position)
		{
			this.position = position;
		}

		/**
		 * Used for the two check-button layouts; the view passed here must be a CompoundButton,
		 * because onClick casts it.
		 */
		public InnerListener(int position, View view)
		{
			this.position = position;
			this.mView = view;
		}

		@Override
		public void onClick(View v)
		{

			int nId = v.getId();
			switch (nId)
			{
			// The button is first set to the item's stored flag, so what it shows comes from the
			// data; the callback is then left to change that flag.
			case R.id.tab_shopping_cart_product_check_button_lay:
				Log.e(tag, "tab_shopping_cart_product_check_button" + " 》》" + "position" + this.position);
				if (m_itemListener != null)
				{
					((CompoundButton) mView).setChecked(m_items.get(this.position).isSelect());
					m_itemListener.setProductSelect(this.position);
				}
				break;
			// Same order as the product case, but using the merchant-level flag.
			case R.id.tab_shopping_cart_merchant_check_button_lay:
				if (m_itemListener != null)
				{
					Log.e(tag, "tab_shopping_cart_merchant_check_button" + "》》" + "position" + this.position);
					((CompoundButton) mView).setChecked(m_items.get(this.position).isMerchantSelect());
					m_itemListener.setMerchantSelect(this.position);
				}
				break;
			// The boolean gives the direction: true for the plus control and false for the minus
			// control.
			case R.id.tab_shopping_cart_lay_plus:
				if (m_itemListener != null)
				{
					m_itemListener.modifyTabShopping(this.position, true);
				}
				break;
			case R.id.tab_shopping_cart_lay_reduce:
				if (m_itemListener != null)
				{
					m_itemListener.modifyTabShopping(this.position, false);
				}
				break;
			// Clicks on the row body open its detail through gotoOrther; any id without a case
			// here is ignored.
			case R.id.product_record_relayout:
				if (m_itemListener != null)
				{
					m_itemListener.gotoOrther(this.position);
				}
				break;
			case R.id.item_tab_shooping_cart_merchant_lay:
				if (m_itemListener != null)
				{
					m_itemListener.gotoOrtherMerchant(this.position);
				}
				break;
			}
		}

	}

	/**
	 * Sends long presses on the row body to setLongListener. It returns true for every id, so the
	 * long press is always consumed and no click follows it.
	 */
	public class InnerLongListener implements View.OnLongClickListener
	{
		private int position;

		public InnerLongListener(int position)
		{
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v)
		{
			int nId = v.getId();
			switch (nId)
			{
			case R.id.product_record_relayout:
				Log.e(tag, "InnerLongListener>>" + position);
				if (m_itemListener != null)
				{
					m_itemListener.setLongListener(this.position);
				}
				break;
			}
			return true;

		}

	}

	/**
	 * Uses the same restore-then-notify order as InnerListener, but is triggered by a button's
	 * checked-state change rather than a layout click.
	 */
	public class CheckBoxListener implements CompoundButton.OnCheckedChangeListener
	{

		private int position;

		public CheckBoxListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			Log.e(tag, "onCheckedChanged");
			switch (buttonView.getId())
			{
			case R.id.tab_shopping_cart_merchant_check_button:
				if (m_itemListener != null)
				{
					Log.e(tag, "tab_shopping_cart_merchant_check_button");
					buttonView.setChecked(m_items.get(position).isMerchantSelect());
					m_itemListener.setMerchantSelect(this.position);
				}
				break;
			case R.id.tab_shopping_cart_product_check_button:
				Log.e(tag, "tab_shopping_cart_product_check_button");
				if (m_itemListener != null)
				{
					Log.e(tag, "tab_shopping_cart_product_check_button");
					buttonView.setChecked(m_items.get(position).isSelect());
					m_itemListener.setProductSelect(this.position);
				}

				break;
			}
		}

	}

	/**
	 * Only one listener is kept, and a later call replaces it; passing null turns every click and
	 * long press into a no-op, since each case checks for null.
	 */
	public void setTabShoppingCartListener(TabShoppingCartListener tabShoppingCartListener)
	{
		m_itemListener = tabShoppingCartListener;
	}

	private TabShoppingCartListener m_itemListener;

	/**
	 * Every callback receives a position into the adapter's list; modifyTabShopping's flag is true
	 * for the plus control and false for the minus control.
	 */
	public interface TabShoppingCartListener
	{
		public void setLongListener(int position);

		public void setMerchantSelect(int position);

		public void setProductSelect(int position);

		public void gotoOrther(int position);

		public void gotoOrtherMerchant(int position);

		public void modifyTabShopping(int position, boolean isAdd);
	}
}
