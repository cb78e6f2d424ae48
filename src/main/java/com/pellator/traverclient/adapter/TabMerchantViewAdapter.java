/*
 * Drives a list that mixes a location row (item type 16) with merchant rows (item type 2). On
 * first use, getView inflates a layout for the item's type and keeps a holder in the view's tag.
 * It then fills the row in only when the holder's type matches the item's type. The adapter is the
 * click listener for both kinds of row: the location row starts a location request, and a merchant
 * row stores its position so onClick can open that merchant. m_strAddr is shared state:
 * setLocalAddr and onLocationBack write it, and binding the location row reads it.
 */
package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.baidu.location.LocationClient;
import com.pellator.JJHApplication;
import com.pellator.traverclient.R;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.data.MerchantInfo;
import com.pellator.traverclient.holder.ViewHolder;
import com.pellator.traverclient.holder.ViewLocationHolder;
import com.pellator.traverclient.holder.ViewMerchentHolder;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.PullListItem;

import java.util.ArrayList;

public class TabMerchantViewAdapter extends BaseAdapter implements
		View.OnClickListener, View.OnTouchListener {
	
	LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	ArrayList<PullListItem> m_items;
	Activity context;
	private static final String tag = "TabMerchantViewAdapter";
	/**
	 * These hold the views of the most recently inflated location row; onClick writes the
	 * "locating" text into that merchant_local_text, not into a per-row holder.
	 */
	RelativeLayout merchant_local_relayout;
	RelativeLayout merchant_local_relayout_out;
	TextView merchant_local_text;
	/**
	 * An empty value means the next bind of a type 16 row reloads the address from InitData.
	 */
	String m_strAddr = "";
	boolean mNewNetLoad = false;
	/**
	 * Keeps a reference to the caller's list rather than a copy, so the caller's later changes
	 * show up after notifyDataSetChanged.
	 */
	public TabMerchantViewAdapter(Activity context, ArrayList<PullListItem> vectorItems) {
		mInflater = LayoutInflater.from(context);
		m_items = vectorItems;
		this.context = context;
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		PullListItem item = m_items.get(position);
		// A fresh view is inflated by item.type; any other type leaves both convertView and holder
		// null.
		if (convertView == null) {
			switch (item.type)
			{
				case 16:
					convertView = mInflater.inflate(R.layout.view_merchant_local_item, null);
					if (convertView != null)
					{
						merchant_local_relayout = (RelativeLayout) convertView.findViewById(R.id.merchant_local_relayout);
						merchant_local_relayout.setOnClickListener(this);
						merchant_local_text = (TextView) convertView.findViewById(R.id.merchant_local_text);
						merchant_local_relayout_out  = (RelativeLayout) convertView.findViewById(R.id.merchant_local_relayout_out);
						merchant_local_relayout_out.setOnClickListener(this);
						
						// The holder records the type so that a recycled view can later be checked
						// against the item it is given.
						ViewLocationHolder holder_1 = new ViewLocationHolder();
						holder_1.type = item.type;
						holder_1.textView = merchant_local_text;
						holder_1.clickView = merchant_local_relayout;
						
						convertView.setTag(holder_1);
						holder = holder_1;
					}
					break;
				case 2:
					{
						convertView = mInflater.inflate(R.layout.view_merchant_record_item, null);
						ViewMerchentHolder holder_1 = new ViewMerchentHolder();
						holder_1.type = item.type;
						holder_1.picture = (ImageView) convertView.findViewById(R.id.ic_merchant_record);
						holder_1.promotionImage = (ImageView)convertView.findViewById(R.id.ic_merchant_promotion);
						holder_1.name = (TextView)convertView.findViewById(R.id.txt_merchant_record_name);
						holder_1.zone = (TextView)convertView.findViewById(R.id.txt_merchant_record_zone);
						// clickView gets its position tag during binding, which onClick reads to
						// find the merchant.
						holder_1.clickView = convertView.findViewById(R.id.merchant_record_relayout);
						holder_1.clickView.setOnClickListener(this);
						holder_1.distance = (TextView)convertView.findViewById(R.id.txt_merchant_record_distance);
						holder_1.ratingbar = (RatingBar) convertView.findViewById(R.id.rating_merchant_record_evaluate);
						holder_1.mImgSupportDiscount = (ImageView) convertView.findViewById(R.id.ic_merchant_support_discount);
						holder_1.DiscountLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_discount);
						holder_1.FreeLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_free);
						holder_1.NewLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_new);
						holder_1.VoucherLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_voucher);
						holder_1.GiftLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_gift);
						holder_1.SupportReturn = (ImageView) convertView.findViewById(R.id.ic_merchant_supportreturn);
						holder_1.percapita = (TextView) convertView.findViewById(R.id.txt_merchant_record_percapita);
						holder_1.iconsLay  = convertView.findViewById(R.id.ic_merchant_icons);
						// The outer layout also routes clicks here, but onClick has no case for
						// its id, so those clicks do nothing.
						View view = convertView.findViewById(R.id.merchant_record_relayout_out);
						
						if (view != null)
							view.setOnClickListener(this);
						convertView.setTag(holder_1);
						holder = holder_1;
						
					}
					break;
				default:
					break;
			}
			
			

		} else {

			// View types come from position, not from item.type, so a recycled view's holder may
			// belong to another item type; the type checks below then skip binding.
			holder = (ViewHolder) convertView.getTag();

		}
		// The bitmap loader is used below to load the merchant picture into the recycled
		// ImageView.
		FinalBitmap fb = JJHUtil.getFinalBitmap(context);
		// only bind when the recycled holder matches the item's type
		switch (holder.type)
		{
			case 16:
				if (item.type == 16)
				{
					// m_strAddr is loaded from the shared location info only when it is empty, so a
					// value set by setLocalAddr or onLocationBack is kept.
					if (m_strAddr == null || m_strAddr.length() == 0)
						m_strAddr = InitData.getLocationInfo().getCurrentAddress();
					ViewLocationHolder holder_1 = (ViewLocationHolder)holder;
					// The listener is set again on every bind because the view may have been
					// recycled.
					holder_1.clickView.setOnClickListener(this);
					if (m_strAddr != null && m_strAddr.length() > 0)
					{
						holder_1.textView.setText(StringUtil.simpleAddress(m_strAddr));
					}
					else
					{
						// With no address and no location client, the row shows an error; if a
						// client exists, the current text (for example "locating") is left in
						// place.
						if (JJHUtil.getLocationClient() == null)
							holder_1.textView.setText(R.string.string_locacation_error);
					}
				}
				break;
			case 2:
				{
					if (item.type == 2)
					{
						
						MerchantInfo merchantinfo = (MerchantInfo)item.object;
						ViewMerchentHolder holder_1 = (ViewMerchentHolder)holder;
						holder_1.name.setText(merchantinfo.getMerchantName());
						// The area address is preferred, and the zone is the fallback when the
						// area address is empty.
						if (StringUtil.isEmpty(merchantinfo.getAreaAddress()))
							holder_1.zone.setText(merchantinfo.getZone());
						else
							holder_1.zone.setText(merchantinfo.getAreaAddress());
						holder_1.distance.setText( merchantinfo.getDistance());
						holder_1.ratingbar.setRating(merchantinfo.getScore());
						String PerCapitaConsumeMoney = merchantinfo.getPerCapitaConsumeMoney();
						try{
							// The price shows only when it parses to more than 1; for example,
							// "35.6" becomes "￥36/人", or "￥36/起" when mType is 1. Values of 1 or
							// less, and any NumberFormatException, hide the price with INVISIBLE,
							// which keeps its space in the layout.
							if (!StringUtil.isEmpty(PerCapitaConsumeMoney) && Utility.convertDouble(PerCapitaConsumeMoney) > 1)
							{
								PerCapitaConsumeMoney = "￥" +  String.format("%.0f",(Utility.convertDouble(PerCapitaConsumeMoney)));
								if (merchantinfo.mType == 1)
									PerCapitaConsumeMoney += "/起";
								else
									PerCapitaConsumeMoney += "/人";
								holder_1.percapita.setText(PerCapitaConsumeMoney);
								holder_1.percapita.setVisibility(View.VISIBLE);
							}
							else
							{
								holder_1.percapita.setVisibility(View.INVISIBLE);
							}
						}
						catch(NumberFormatException e)
						{
							holder_1.percapita.setVisibility(View.INVISIBLE);
						}
						if (StringUtil.isEmpty(merchantinfo.getPromotionCode()))
						{
							holder_1.promotionImage.setVisibility(View.GONE);
						}
						else
						{
							holder_1.promotionImage.setVisibility(View.VISIBLE);
						}
						
						// Counts the visible label icons (0 to 7), and that count narrows the
						// name's maximum width below.
						int labelcount = 0;
						if (merchantinfo.getFreeLabel() == 0) {
							holder_1.FreeLabel.setVisibility(View.GONE);
						} else {
							holder_1.FreeLabel.setVisibility(View.VISIBLE);
							labelcount ++;
						}
						if (merchantinfo.getDiscountLabel() == 0) {
							holder_1.DiscountLabel.setVisibility(View.GONE);
						} else {
							holder_1.DiscountLabel.setVisibility(View.VISIBLE);
							labelcount ++;
						}
						if (merchantinfo.mSupportDiscount == 0) {
							holder_1.mImgSupportDiscount.setVisibility(View.GONE);
						} else {
							holder_1.mImgSupportDiscount.setVisibility(View.VISIBLE);
							labelcount ++;
						}
						if (merchantinfo.getGiftLabel() == 0) {
							holder_1.GiftLabel.setVisibility(View.GONE);
						} else {
							holder_1.GiftLabel.setVisibility(View.VISIBLE);
							labelcount ++;
						}
						if (merchantinfo.getNewLabel() == 0) {
							holder_1.NewLabel.setVisibility(View.GONE);
						} else {
							holder_1.NewLabel.setVisibility(View.VISIBLE);
							labelcount ++;
						}
						if (merchantinfo.getVoucherLabel() == 0) {
							holder_1.VoucherLabel.setVisibility(View.GONE);
						} else {
							holder_1.VoucherLabel.setVisibility(View.VISIBLE);
							labelcount ++;
						}
						if (merchantinfo.getIsSupportReturn() == 0) {
							holder_1.SupportReturn.setVisibility(View.GONE);
						} else {
							holder_1.SupportReturn.setVisibility(View.VISIBLE);
							labelcount ++;
						}

						
						// Stores the row's position on the click view; onClick uses it only if it
						// reads back as an Integer.
						holder_1.clickView.setTag(Utility.convertInt(position));
						
						
						
						fb.display(holder_1.picture, merchantinfo.getMerchantUrl());
						
						// narrow the name to leave room for the visible label icons
						if (labelcount > 0)
						{
							// For example, 3 labels at density 2.0 give (166 - 3*17) * 2 = 230 px,
							// and 7 labels leave 47 dp.
							float nScale = SystemUtil.getScreenDensity(context);
							holder_1.name.setMaxWidth((int) ((166 - labelcount * 17) * nScale));
						}
						else
							holder_1.name.setMaxWidth(2000);
					}
					
				}
				break;
			default:
				break;
		}
		return convertView;
	}

	

	@Override
	public void onClick(View v) {
		// Only the inner location and merchant layouts have cases here, so every other id falls
		// through.
		int nId = v.getId();
		switch(nId)
		{
			case R.id.merchant_local_relayout:
				{
					
					Log.e(tag, "merchant_local_relayout>>>>>>>>>>>>>>");
					// With a location client, the row shows "locating" and a user location
					// callback is registered for the merchant activity.
					LocationClient client = JJHUtil.getLocationClient();
					if (client != null)
					{
						// The "locating" text stays until the location callback delivers a result.
						merchant_local_text.setText(R.string.string_merchant_localing);
						JJHUtil.addUserLocationCallback(context, true, JJHUtil.g_merchantActivity);
					}
					else
					{			
						
						// Without a client, setup is retried; if it fails, a network check starts
						// when the device is offline, and the no-network toast is shown either
						// way.
						if (!JJHUtil.initBaiduLocation(JJHApplication.getAppContext()))
						{
							if (!NetWorkUtil.isNetWorkAvailable(JJHApplication.getAppContext()))
								NetWorkUtil.beginCheckNetwork();
							JJHUtil.showToast(context, context.getString(R.string.string_locacation_nonetwork_error));
						}
					}
				}
				break;
			case R.id.merchant_record_relayout:
				{
					Object obj = v.getTag();
					Log.e(tag, "merchant_record_relayout>>>>>>>>>>>>>>");
					// The tag is the list position set in getView; a missing or non-Integer tag is
					// ignored.
					if (obj != null && obj instanceof Integer)
					{
						int nPos = (Integer)obj;
						PullListItem item = m_items.get(nPos);
						// Only merchant items open the merchant screen, so a position that now
						// holds another type is ignored.
						if (item.type == 2)
						{
							MerchantInfo merchantinfo = (MerchantInfo) item.object;
							JJHUtil.startMerchantActivity(context, merchantinfo);
						}
					}
				}
				break;
		}
		
	}



	/**
	 * Returning true consumes every touch event on any view this listener is attached to.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return true;
	}
	
	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public Object getItem(int position) {
		
		// An out-of-range position returns null instead of throwing.
		if (position >= 0 && position < m_items.size()) {
			return m_items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() // 这个是不可缺的，在我们有多类型的时候必须写
	{
		// This count must cover the two values that getItemViewType returns, 0 and 1.
		return 2;
	}
	

    // 这里注意要做一个判断
	@Override
	public int getItemViewType(int position) {
		// The type depends only on position, so row 0 is recycled apart from all the others,
		// whatever its item.type.
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}

	}

	/**
	 * Stores the address and redraws; a type 16 row reloads it from InitData only when it is empty.
	 */
	public void setLocalAddr(String addr)
	{
		m_strAddr = addr;
		notifyDataSetChanged();
	}
	public void onLocationBack(LocationInfo localInfo)
	{
		// The callback is removed first, so one registered request leads to a single address
		// update here.
		JJHUtil.removeUserLocationCallback(JJHUtil.g_merchantActivity);
		if (localInfo == null)
		{
			// A failed result stores the error text itself; because that text is non-empty,
			// getView shows it through simpleAddress and does not reload from InitData.
			m_strAddr = context.getString(R.string.string_locacation_error);
			notifyDataSetChanged();
		}
		else
		{
			if (StringUtil.isEmpty(localInfo.getCurrentAddress()))
			{
				m_strAddr = context.getString(R.string.string_locacation_error);
				notifyDataSetChanged();
			}
			else
			{
				// A real address replaces m_strAddr, and the redraw shows it on the location row.
				m_strAddr = localInfo.getCurrentAddress();
				notifyDataSetChanged();
			}
		}
	}
}
