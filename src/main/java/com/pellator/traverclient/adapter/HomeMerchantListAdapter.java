/*
 * Shows home-page merchant rows from a list of HomeMerchantInfo. getView reuses recycled rows
 * through a Holder kept in the view's tag. For each row it loads the merchant image with
 * FinalBitmap, then sets the name, a shortened description, the per-capita amount and a price unit
 * that depends on the merchant type. Each row's "look for more" view carries its position as a
 * tag. The adapter itself handles that view's clicks and only logs the tag.
 */
package com.pellator.traverclient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.R;
import com.pellator.traverclient.data.HomeMerchantInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.widget.RImageView;

import java.util.ArrayList;

public class HomeMerchantListAdapter extends BaseAdapter implements View.OnClickListener{

	private static final String tag = "HomeMerchantListAdapter";
	private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
	private Context mContext;
	private ArrayList<HomeMerchantInfo> mData;

	
	public HomeMerchantListAdapter(Context context,ArrayList<HomeMerchantInfo> data) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mData = data;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder viewHolder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.home_merchant_list_item, null);
			viewHolder = new Holder();
			viewHolder.merchant_producter_name = (TextView) convertView.findViewById(R.id.merchant_producter_name);
			viewHolder.merchant_producter_description = (TextView) convertView.findViewById(R.id.merchant_producter_description);
			viewHolder.merchant_producter_money = (TextView) convertView.findViewById(R.id.merchant_producter_money);
			viewHolder.merchant_producter_old_money = (TextView) convertView.findViewById(R.id.merchant_producter_old_money);
			viewHolder.merchant_producter_image = (RImageView) convertView.findViewById(R.id.merchant_producter_image);
			viewHolder.look_for_more_textview = (TextView) convertView.findViewById(R.id.look_for_more_textview);
			// The listener is set once when the row is inflated; recycled rows keep it, and only
			// the position tag is refreshed on each bind.
			viewHolder.look_for_more_textview.setOnClickListener(this);
			convertView.setTag(viewHolder);
		}else{
			//当convertView存在的时候，就可以拿出Holder了
			viewHolder = (Holder) convertView.getTag();
		}
		//用FinalBitmap加载网络图片
		FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(mContext);
		// The image is requested from the merchant URL on every bind, including for recycled rows,
		// so the row does not keep showing the previous merchant's picture.
		finalBitmap.display(viewHolder.merchant_producter_image, mData.get(position).getMerchantUrl());
		viewHolder.merchant_producter_name.setText(mData.get(position).getMerchantName());
		// Descriptions longer than 20 characters are cut to the first 19 plus "..."; a
		// 25-character description shows as 22 characters, while one of exactly 20 is shown whole.
		if(mData.get(position).getDescription().length()>20){
			viewHolder.merchant_producter_description.setText(mData.get(position).getDescription().substring(0, 19)+"...");
		}else{
			viewHolder.merchant_producter_description.setText(mData.get(position).getDescription());
		}
		viewHolder.merchant_producter_money.setText(mData.get(position).getPerCapitaConsumeMoney());
		// The position tag is the only link from a clicked "look for more" view back to its row.
		viewHolder.look_for_more_textview.setTag(position);
		
		// Type "1" is shown with the per-room unit "元/间", and every other type with the per-person
		// unit "元/人".
		if(mData.get(position).getMerchantType().equals("1")){
			//酒店
			viewHolder.merchant_producter_old_money.setText("元/间");
		}else{
			viewHolder.merchant_producter_old_money.setText("元/人");
		}
		return convertView;
	}
	
public class Holder{   
    /** 商家的图片 */  
    RImageView merchant_producter_image;
    /** 商家的名称 */  
    TextView merchant_producter_name;
    /** 商家的介绍 */  
    TextView merchant_producter_description;
    /** 人均消费 */
    TextView merchant_producter_money;
    /** 价格单位 */
    TextView merchant_producter_old_money;
    /** 查看更多 */
    TextView look_for_more_textview;
}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing, unlike getView, which indexes the
		// list directly.
		return (position >= 0 && position < mData.size()) ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.look_for_more_textview:
			// The click is only logged along with the row position taken from the tag; no other
			// action is taken.
			Log.i(tag,"look_for_more_textview>>>position>>>>"+v.getTag());
			break;
		}
	}

}
