/*
 * Lists the child types of a merchant category as text rows and highlights the selected one.
 * getView reuses rows through a ViewHolder tag, hides the icon on every row, and chooses each
 * background from two strings set by setSelectChildItem and setSelectFatherItem. When the selected
 * word equals the parent's name, the first row is highlighted; otherwise the row whose child name
 * equals it is highlighted.
 */
package com.pellator.traverclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.data.MerchantChildTypesInfo;
import com.pellator.traverclient.util.JJHUtil;

import java.util.ArrayList;

public class ClassifyChildAdapter extends BaseAdapter {

	private ArrayList<MerchantChildTypesInfo> merchantTypeInfo;
	private Context context;
	private String keyWord;
	private String keyWordFather;

	public ClassifyChildAdapter(Context context,ArrayList<MerchantChildTypesInfo> merchantTypeInfo) {
		this.context = context;
		this.merchantTypeInfo = merchantTypeInfo;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		if(merchantTypeInfo!=null &&merchantTypeInfo.size()>0){
			return merchantTypeInfo.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(merchantTypeInfo!=null &&merchantTypeInfo.size()>0){
			return merchantTypeInfo.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must be set to a non-null value before rows are drawn, since getView calls equals on it.
	 */
	public void setSelectChildItem(String keyWord) {
		this.keyWord = keyWord;
	}
	/**
	 * Compared with the child keyword to decide whether the first row stands for the parent
	 * selection.
	 */
	public void setSelectFatherItem(String keyWordFather){
		this.keyWordFather=keyWordFather;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = JJHUtil.inflateView(context,
					R.layout.item_list_search_key);
			viewHolder.textview_search_item_key = (TextView) convertView
					.findViewById(R.id.textview_search_item_key);
			viewHolder.imageview_search_item_icon = (ImageView) convertView
					.findViewById(R.id.imageview_search_item_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MerchantChildTypesInfo info = merchantTypeInfo.get(position);
		viewHolder.imageview_search_item_icon.setVisibility(View.GONE);

		viewHolder.textview_search_item_key.setText(info.getTypeNameChild());
		// Every branch sets a background, so a reused row never keeps an old highlight.
		if(keyWord.equals(keyWordFather) && position==0){ //点击选中的是其父item 设置为选中样式
			convertView.setBackgroundResource(R.color.wheat);
		} else if (keyWord.equals(info.getTypeNameChild())) {
			convertView.setBackgroundResource(R.color.wheat);
		} else {
			convertView.setBackgroundResource(R.color.background);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView textview_search_item_key;
		public ImageView imageview_search_item_icon;
	}

}
