/*
 * Keeps the views of a composite row tagged type 1, the same value ViewCarHolder uses. Most views
 * sit in fixed-size arrays grouped by the block they belong to, next to single fields for an
 * advert pager and a ranking area.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellator.traverclient.widget.AdvertPagePager;

public class ViewTypeHolder extends ViewHolder {
	public ViewTypeHolder() {
		type = 1;
	}

	/**
	 * Each array is created with eight null slots that are filled later; index 8 or above throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public TextView[] textViews = new TextView[8];
	public ImageView[] imageViews = new ImageView[8];
	public View[] buttonViews = new View[8];
	public AdvertPagePager picturePager;
	public LinearLayout picturePosition;
	public View pictureLay;

	public TextView rankingText;
	public View rankingLay;
	
	/**
	 * 主页列表
	 */
	public View[] advert_item_button = new View[8];
	/**
	 * These have the same eight-slot size as advert_item_button, so a single index can address all
	 * four arrays.
	 */
	public ImageView[] advert_item_image = new ImageView[8];
	public TextView[] advert_item_title_text = new TextView[8];
	public TextView[] advert_item_content_text = new TextView[8];
	public ImageView home_advert_img;
	
	/**
	 * 活动
	 */
	public View[] activity_linearlayout_lines = new View[4];
	public View activity_linearlayout;
	
	/**
	 * 按类商家列表
	 */
	public View[] layout_merchant_list = new View[2];
	/**
	 * Each of these arrays has two slots, matching layout_merchant_list.
	 */
	public TextView[] layout_merchant_name = new TextView[2];
	public HorizontalScrollView[] horizontalScrollViews = new HorizontalScrollView[2];
	public GridView[] gridViews = new GridView[2];
	public View[] merchant_look_for_all_layout = new View[2];
	public LinearLayout[] merchannt_listhorizontal_layout = new LinearLayout[2];
	
	
	/**
	 * Four advert layout views declared on one line.
	 */
	public View advert_lay, advert_lay_1,advert_lay_2,advert_lay_3;
}
