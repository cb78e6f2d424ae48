/*
 * Lists top-level merchant types as text rows and marks the one whose name equals the keyword from
 * setSelectItem. getView reuses rows through a ViewHolder tag and sets the name on every row. The
 * matching row shows a check icon and its own text color, while other rows hide the icon and use
 * another color. Rows are only restyled while both the keyword and the type name are non-null.
 */
package com.pellator.traverclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.data.MerchantTypeInfo;
import com.pellator.traverclient.util.JJHUtil;

import java.util.ArrayList;
import java.util.Locale;

public class ClassifyFatherAdapter extends BaseAdapter {

	private ArrayList<MerchantTypeInfo> merchantTypeInfo;
	private Context context;
	private String keyWord;

	public ClassifyFatherAdapter(Context context,ArrayList<MerchantTypeInfo> merchantTypeInfo) {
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
	 * Takes effect the next time rows are drawn; while it is null, rows keep the icon and color
	 * they already had.
	 */
	public void setSelectItem(String keyWord) {
		this.keyWord = keyWord;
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
		MerchantTypeInfo info = merchantTypeInfo.get(position);
		String menuIcon = info.getMenuIcon();
		menuIcon.toLowerCase(Locale.ENGLISH);

		viewHolder.textview_search_item_key.setText(info.getTypeName());

		// If either string is null, neither branch runs, so a reused row keeps its previous icon
		// and color.
		if (keyWord != null && info.getTypeName() != null) {
			if (keyWord.equals(info.getTypeName())) {
                viewHolder.imageview_search_item_icon.setVisibility(View.VISIBLE);
                viewHolder.imageview_search_item_icon.setImageResource(R.drawable.ic_merchant_check_mark);
                viewHolder.textview_search_item_key.setTextColor(Color.parseColor("#94cc3b"));
			} else {
                // INVISIBLE hides the icon but keeps its space in the layout, unlike GONE.
                viewHolder.imageview_search_item_icon.setVisibility(View.INVISIBLE);
                viewHolder.textview_search_item_key.setTextColor(Color.parseColor("#666666"));
            }

		}
		return convertView;
	}

	class ViewHolder {
		public TextView textview_search_item_key;
		public ImageView imageview_search_item_icon;
	}

}
