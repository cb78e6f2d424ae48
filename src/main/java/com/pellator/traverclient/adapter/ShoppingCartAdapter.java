/*
 * Feeds a list of PullListItem rows into a ListView, building one of two row layouts by item type:
 * type 2 shows a merchant record and type 16 shows a single row holding the current location
 * address. getView inflates a layout once, caches its views in a holder stored as the view's tag,
 * then rebinds data on every call. The address in the location row lives in m_strAddr, which
 * setLocalAddr and onLocationBack update before calling notifyDataSetChanged to redraw. Clicks on
 * merchant rows open that merchant through JJHUtil, and clicks on the location row request a new
 * location fix.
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

public class ShoppingCartAdapter extends BaseAdapter implements View.OnClickListener,
View.OnTouchListener{
	private static final String tag = "TabMerchantViewAdapter";
	Activity context;
	
	LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so the caller's later changes show up after
	 * notifyDataSetChanged; positions in getView and the Integer tags read in onClick index
	 * straight into it.
	 */
	ArrayList<PullListItem> m_items;
	/**
	 * These three fields point at the views of the last location row inflated, and stay null until
	 * one is; onClick writes its progress text into merchant_local_text rather than into the
	 * holder of the tapped row.
	 */
	RelativeLayout merchant_local_relayout = null;
	TextView merchant_local_text = null;
	RelativeLayout merchant_local_relayout_out = null;
	
	public ShoppingCartAdapter(Activity context, ArrayList<PullListItem> vectorItems){
		mInflater = LayoutInflater.from(context);
		m_items = vectorItems;
		this.context = context;
		
	}
	
	/**
	 * Address last set by setLocalAddr or onLocationBack. getView loads it from InitData while it
	 * is empty.
	 */
	String m_strAddr = "";
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Only types 2 and 16 get a layout and holder here, and the second switch reads
		// viewHolder.type, so every item must carry one of these two types.
		ViewHolder viewHolder = null;
		PullListItem item = m_items.get(position);
		if (convertView == null) {
			switch(item.type){
			case 2:
				
					convertView = mInflater.inflate(R.layout.view_merchant_record_item, null);
						// Each view of the merchant layout is looked up once and kept in the
						// holder, so rebinding a recycled row needs no further findViewById calls.
						ViewMerchentHolder viewHolder2 = new ViewMerchentHolder();
						viewHolder2.type = item.type;
						viewHolder2.picture = (ImageView) convertView.findViewById(R.id.ic_merchant_record);
						viewHolder2.promotionImage = (ImageView) convertView.findViewById(R.id.ic_merchant_promotion);
						viewHolder2.name = (TextView) convertView.findViewById(R.id.txt_merchant_record_name);
						viewHolder2.zone = (TextView) convertView.findViewById(R.id.txt_merchant_record_zone);
						viewHolder2.clickView = convertView.findViewById(R.id.merchant_record_relayout);
						viewHolder2.clickView.setOnClickListener(this);
						viewHolder2.distance =(TextView) convertView.findViewById(R.id.txt_merchant_record_distance);
						viewHolder2.ratingbar =(RatingBar) convertView.findViewById(R.id.rating_merchant_record_evaluate);
						viewHolder2.mImgSupportDiscount = (ImageView) convertView.findViewById(R.id.ic_merchant_support_discount); 
						viewHolder2.DiscountLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_discount); 
						viewHolder2.FreeLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_free);
						viewHolder2.NewLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_new); 
						viewHolder2.VoucherLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_voucher); 
						viewHolder2.GiftLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_gift); 
						viewHolder2.SupportReturn=(ImageView) convertView.findViewById(R.id.ic_merchant_supportreturn);
						viewHolder2.percapita = (TextView)convertView.findViewById(R.id.txt_merchant_record_percapita);
						viewHolder2.iconsLay = convertView.findViewById(R.id.ic_merchant_icons);
						// The outer container may be absent from the layout, hence the null check;
						// onClick has no case for its id, so a click on it only gets consumed.
						View v = convertView.findViewById(R.id.merchant_record_relayout_out);
						if(v!=null)
							v.setOnClickListener(this);
						viewHolder = viewHolder2;
						convertView.setTag(viewHolder);
				break;
			case 16:
				// Besides filling a holder, this branch overwrites the adapter's location fields,
				// so onClick then works on this new row's views.
				convertView = mInflater.inflate(R.layout.view_merchant_local_item, null);
					 if(convertView!=null){
					merchant_local_relayout = (RelativeLayout) convertView.findViewById(R.id.merchant_local_relayout);
					merchant_local_relayout.setOnClickListener(this);
					merchant_local_text = (TextView) convertView.findViewById(R.id.merchant_local_text);
					merchant_local_relayout_out = (RelativeLayout) convertView.findViewById(R.id.merchant_local_relayout_out);
					merchant_local_relayout_out.setOnClickListener(this);
				
					ViewLocationHolder viewHolder1 = new ViewLocationHolder();
					viewHolder1.type = item.type;
					viewHolder1.textView = merchant_local_text;
					viewHolder1.clickView = merchant_local_relayout;
					
					convertView.setTag(viewHolder1);
					viewHolder = viewHolder1;
			}
				break;
			} 
		}
		else
		{
			// A recycled view keeps the holder it was built with, so its type can differ from the
			// current item's type.
			viewHolder =  (ViewHolder)convertView.getTag();
		}
		
	   
		
		FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(context);
		// Both the holder type and the item type must match a case; when they differ, nothing is
		// bound and the view is returned unchanged.
		switch(viewHolder.type){
		
		case 16:
			if (item.type == 16)
			{
				// An empty address is reloaded from InitData on each bind until something
				// non-empty is stored; the error string stored by onLocationBack is non-empty, so
				// it is shown rather than replaced.
				if (StringUtil.isEmpty(m_strAddr))
					m_strAddr=InitData.getLocationInfo().getCurrentAddress();
				ViewLocationHolder viewHolder1 = (ViewLocationHolder) viewHolder;
				viewHolder1.clickView.setOnClickListener(this);
				if (m_strAddr != null && m_strAddr.length() > 0) {
					viewHolder1.textView.setText(StringUtil.simpleAddress(m_strAddr));
				} else {
					// With no address and no location client the row shows the error text; with a
					// client present the text stays as it was, such as the localing text set by
					// onClick.
					if (JJHUtil.getLocationClient() == null) {
					    viewHolder1.textView.setText(R.string.string_locacation_error);
					}
				}	
			}
			
			break;
		case 2:
			if (item.type == 2)
			{
				MerchantInfo info = (MerchantInfo)item.object;
				ViewMerchentHolder viewHolder2 = (ViewMerchentHolder)viewHolder;
								
				viewHolder2.name.setText(info.getMerchantName());
				if(StringUtil.isEmpty(info.getAreaAddress())){
					viewHolder2.zone.setText(info.getZone());
				}
				else
				{
					viewHolder2.zone.setText(info.getAreaAddress());
				}
				
				viewHolder2.distance.setText(info.getDistance());
				
				viewHolder2.ratingbar.setRating(info.getScore());
				String percapita = info.getPerCapitaConsumeMoney();
				try{
					// The per-capita price shows only when it parses to more than 1, so "0" and
					// "1" hide it, as does a NumberFormatException caught below.
					boolean showpercapita = !StringUtil.isEmpty(percapita) && Utility.convertDouble(percapita)>1;

					if(showpercapita){
					
						// %.0f rounds to a whole number, so "35.6" becomes the prefix plus "36",
						// followed by one suffix for mType 1 and the other for any other mType.
						String percapitaText = "\uffe5"+String.format("%.0f",Utility.convertDouble(percapita));
						if(info.mType==1)
							percapitaText+="/起";
						else
							percapitaText+="/人";
						viewHolder2.percapita.setText(percapitaText);
						viewHolder2.percapita.setVisibility(View.VISIBLE);
					}
					else{
						viewHolder2.percapita.setVisibility(View.INVISIBLE);
					}
				}
				catch(NumberFormatException e){
					viewHolder2.percapita.setVisibility(View.INVISIBLE);
				}

				if(StringUtil.isEmpty(info.getPromotionCode())){
					viewHolder2.promotionImage.setVisibility(View.GONE);
				}
				else {
					viewHolder2.promotionImage.setVisibility(View.VISIBLE);
				}
				// Counts the visible label icons, from 0 to 7, to size the name width below.
				int labelcount = 0;
				if(info.getFreeLabel()==0){
					viewHolder2.FreeLabel.setVisibility(View.GONE);
				} else {
					viewHolder2.FreeLabel.setVisibility(View.VISIBLE);
					labelcount++;
				}
				if(info.getDiscountLabel()==0){
					viewHolder2.DiscountLabel.setVisibility(View.GONE);
				} else {
					viewHolder2.DiscountLabel.setVisibility(View.VISIBLE);
					labelcount++;
				}
				if(info.mSupportDiscount==0){
					viewHolder2.mImgSupportDiscount.setVisibility(View.GONE);
				} else {
					viewHolder2.mImgSupportDiscount.setVisibility(View.VISIBLE);
					labelcount++;
				}
				
				if(info.getGiftLabel()==0){
					viewHolder2.GiftLabel.setVisibility(View.GONE);
				} else {
					viewHolder2.GiftLabel.setVisibility(View.VISIBLE);
					labelcount++;
				}
				if(info.getNewLabel()==0){
					viewHolder2.NewLabel.setVisibility(View.GONE);
				} else {
					viewHolder2.NewLabel.setVisibility(View.VISIBLE);
					labelcount++;
				}
				if(info.getVoucherLabel()==0){
					viewHolder2.VoucherLabel.setVisibility(View.GONE);
				} else {
					viewHolder2.VoucherLabel.setVisibility(View.VISIBLE);
					labelcount++;
				}
				if(info.getIsSupportReturn()==0){
					viewHolder2.SupportReturn.setVisibility(View.GONE);
				} else {
					viewHolder2.SupportReturn.setVisibility(View.VISIBLE);
					labelcount++;
				}
				// onClick reads this tag back and acts only if it is an Integer, using it as the
				// index into m_items.
				viewHolder2.clickView.setTag(Utility.convertInt(position));
				
				finalBitmap.display(viewHolder2.picture, info.getMerchantUrl());
				// shrink the name so the visible label icons fit beside it
				if(labelcount>0){
					float sd = SystemUtil.getScreenDensity(context);
					// Width is (166 - 17 per label) scaled by screen density: three labels at
					// density 2.0 give (166 - 51) * 2 = 230 pixels, and all seven give (166 - 119)
					// * 2 = 94.
					viewHolder2.name.setMaxWidth((int) ((166-labelcount*17)*sd));
				}
				else{
					// With no labels a 2000 pixel cap leaves the name practically unbounded.
					viewHolder2.name.setMaxWidth(2000);
				}
				
			}
			
			break;
		}
		
		return convertView;
	}

	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// Dispatch is by view id; the _out containers are registered with this listener too but
		// fall to the default case.
		int nId = v.getId();
		
		switch(nId){
		case R.id.merchant_record_relayout:
			// getView sets this tag to the row position, so idx indexes m_items as it stands at
			// click time.
			Object obj = v.getTag();
			Log.e(tag,"merchant_record_relayout>>>>>>>>>>>>>>");
			if(obj!=null && obj instanceof Integer){
				int idx = (Integer)obj;
				PullListItem item = m_items.get(idx);
				if(item.type==2){
					MerchantInfo info = (MerchantInfo)item.object;
					JJHUtil.startMerchantActivity(context,info);
				}
			}			
			break;
		case R.id.merchant_local_relayout:
			// With a location client, the shared location text switches to the localing string and
			// a user location callback is added for JJHUtil.g_merchantActivity, the same one
			// onLocationBack removes.
			LocationClient locationClient = JJHUtil.getLocationClient();
			if(locationClient!=null){
				merchant_local_text.setText(R.string.string_merchant_localing);
				JJHUtil.addUserLocationCallback(context,true, JJHUtil.g_merchantActivity);
			}
			else{
				// With no client, initialisation is tried again; only if that fails is the network
				// checked, a check started when it is down, and the no-network toast shown in both
				// cases.
				if(!JJHUtil.initBaiduLocation(JJHApplication.getAppContext()))
				{
					if(!NetWorkUtil.isNetWorkAvailable(JJHApplication.getAppContext()))
					{
						NetWorkUtil.beginCheckNetwork();
					}
					JJHUtil.showToast(context,context.getString(R.string.string_locacation_nonetwork_error));
				}
			}
			
			break;
		default:
			break;
		}
	}


	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true marks every touch as consumed on any view this adapter is set on as a
		// touch listener.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		
		return m_items.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Positions outside 0 to size - 1 give null instead of an exception.
		Object object = null;
		if(position>=0 && position<m_items.size())
			object = m_items.get(position);
		return object;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		
		return position;
	}
	boolean mNewNetLoad = false;

	public void setLocalAddr(String str) {
		// Replaces the shown address and redraws; an empty value makes the next bind of the
		// location row reload the address from InitData.
		m_strAddr = str;
		this.notifyDataSetChanged();
	}
	
	public void onLocationBack(LocationInfo localInfo){

		// The callback for JJHUtil.g_merchantActivity is removed before the result is handled; a
		// null result and one with an empty address both store the error string, which getView
		// then shows through simpleAddress.
		JJHUtil.removeUserLocationCallback(JJHUtil.g_merchantActivity);
		if(localInfo==null) {
			m_strAddr = context.getString(R.string.string_locacation_error);
			this.notifyDataSetChanged();
		} else {
			if(StringUtil.isEmpty(localInfo.getCurrentAddress())) {
				m_strAddr = context.getString(R.string.string_locacation_error);
				this.notifyDataSetChanged();
			} else {
				m_strAddr = localInfo.getCurrentAddress();
				this.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0 is reported as view type 0 and every other position as 1, matching the count
		// of 2 below, so the list recycles views by this grouping rather than by item type.
		return position==0 ? 0 : 1;
		
	}



	@Override
	public int getViewTypeCount() {
		return 2;
	}
}
