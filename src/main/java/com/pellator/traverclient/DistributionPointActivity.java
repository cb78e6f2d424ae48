/*
 * Lists the deliver shops carried by the DistributionInfo in the "data" extra and returns the
 * tapped shop to the caller. initialize reads the extra and calls setView, which inflates one row
 * per shop and stores its list index as the clickable layout's tag. onClick reads that index back
 * and returns the shop's name and code as extras with result code 101.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.bean.DistributionInfo;

import java.util.ArrayList;

/**
 * 经销点页面
 */
public class DistributionPointActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = DistributionPointActivity.class
			.getSimpleName();
	private LayoutInflater m_Inflater;
	private Button add_button_submit;
	private LinearLayout distribution_point_layout;
	private Intent intent;
	private ArrayList<DistributionInfo.DeliverShop> shops;
	private DistributionInfo info;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ui_distribution_point_address, false);
		initialize();
	}

	public void initialize() {
		setTitle("经销点地址");
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		
		intent = getIntent();
		info = (DistributionInfo) getIntent().getSerializableExtra("data");
		shops = info.getDeliverShopList();
		distribution_point_layout = (LinearLayout) findViewById(R.id.distribution_point_layout);

		m_Inflater = LayoutInflater.from(this);
		setView();

	}
	
	public void setView() {
		// Clearing first means a repeat call rebuilds the rows instead of appending duplicates.
		distribution_point_layout.removeAllViews();
		TextView distribution_point_address;
		TextView distribution_point_name;
		TextView distribution_point_phone;
		LinearLayout distribution_point_lay;
		for(int i = 0 ; i < shops.size(); i++) {
			View conver =  m_Inflater.inflate(R.layout.item_distribution_point_address, null);
			 distribution_point_address = (TextView)conver.findViewById(R.id.distribution_point_address);
			 distribution_point_name = (TextView)conver.findViewById(R.id.distribution_point_name);
			 distribution_point_phone = (TextView)conver.findViewById(R.id.distribution_point_phone);
			 distribution_point_lay = (LinearLayout)conver.findViewById(R.id.distribution_point_lay);
			 DistributionInfo.DeliverShop shop = shops.get(i);
			 String shopName = shop.getShopName();
			 // The tag holds the index into shops, and onClick unboxes it as an Integer.
			 distribution_point_lay.setTag(i);
			 distribution_point_lay.setOnClickListener(this);
			 distribution_point_address.setText(shops.get(i).getShopAddress());
			 distribution_point_name.setText(shopName);
			 distribution_point_phone.setText(shops.get(i).getRelatePhone());
			 distribution_point_layout.addView(conver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.distribution_point_lay:
			int position = (Integer) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("shopName", shops.get(position).getShopName());
			intent.putExtra("shopCode", shops.get(position).getShopCode());
			// The result code is 101 rather than RESULT_OK, so the caller has to match on 101.
			setResult(101, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
