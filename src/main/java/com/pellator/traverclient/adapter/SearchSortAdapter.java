/*
 * Adapter that lists sort option strings, one row each, and highlights the row whose text equals
 * the keyword given to setSelectItem. getView reuses rows through ViewHolder, hides each row's
 * icon, and paints the matching row wheat and all others white.
 */
package com.pellator.traverclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.util.JJHUtil;

public class SearchSortAdapter extends BaseAdapter {

	private Context context;
	private String[] sortTypeArray;
	private String keyWord;

	public SearchSortAdapter(Context context, String[] sortTypeArray) {
		this.context = context;
		this.sortTypeArray = sortTypeArray;
		}

	@Override
	public int getCount() {
		// A null or empty array gives zero rows.
		if(sortTypeArray!=null&&sortTypeArray.length>0) {
			return sortTypeArray.length;
		} else {
			return  0;
		}
		}

	@Override
	public Object getItem(int position) {
		// Returns null when the array is null or empty.
		if (sortTypeArray != null && sortTypeArray.length > 0) {
			return sortTypeArray[position];
		}else{
			return null;
		}
		}

	@Override
	public long getItemId(int id) {
		return id;
	}

	/**
	 * Only stores the keyword; the highlight appears when rows are next bound, and null clears it.
	 */
	public void setSelectItem(String keyWord) {
		this.keyWord = keyWord;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = JJHUtil.inflateView(this.context,
					R.layout.item_list_search_key);
			viewHolder.textview_search_item_key = (TextView) convertView
					.findViewById(R.id.textview_search_item_key);
			viewHolder.imageview_search_item_icon = (ImageView) convertView
					.findViewById(R.id.imageview_search_item_icon);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The icon is hidden on every bind, so sort rows never show it.
		viewHolder.imageview_search_item_icon.setVisibility(View.GONE);
		viewHolder.textview_search_item_key.setText(sortTypeArray[position]);
		// The background is set in both branches, because a recycled row may still carry the wheat
		// highlight.
		if (keyWord != null && keyWord.equals(sortTypeArray[position])) {
			convertView.setBackgroundResource(R.color.wheat);
		} else {
			convertView.setBackgroundResource(R.color.white);
		}
		return convertView;
	}

	/**
	 * Holds the two child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView textview_search_item_key;
		ImageView imageview_search_item_icon;
	}
}
