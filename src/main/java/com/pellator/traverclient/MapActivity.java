/*
 * Shows one merchant on a Baidu map next to the user's last known position, and lets the user call
 * the merchant or navigate there. initialize reads the merchant details and two coordinate pairs
 * from the intent extras. The Baidu pair places the marker and feeds the Baidu Map app; the plain
 * pair is used only for the generic geo: fallback when that app is missing. Map lifecycle calls
 * are forwarded from onPause, onResume and onDestroy. An SDK broadcast receiver lives from
 * onCreate to onDestroy.
 */
package com.pellator.traverclient;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.location.UserLocationCallback;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import java.net.URISyntaxException;

/**
 * 商家坐标和我的坐标以及导航界面ui
 */

public class MapActivity extends BaseActivity implements View.OnClickListener {

	private MapView mMapView;
	private BaiduMap m_baiduMap;
	private View map_lay_phone, map_lay_navigation;
	private TextView map_txt_address, map_txt_name, map_txt_dis;
	private String strAddress, merchantName = "", merchantCode;

	/**
	 * Each icon is created only when its marker is added, and onDestroy recycles it only if it is
	 * non-null.
	 */
	private BitmapDescriptor m_bitmap1, m_bitmap2;
	private Marker m_marker1, m_marker2;

	private View viewCache = null;
	private TextView popupText = null; // 泡泡view

	private SDKReceiver mReceiver; // 构造广播监听类，监听 SDK key 验证以及网络异常广播

	/**
	 * These stay empty strings when the activity starts without extras; with extras they take
	 * whatever getString returns.
	 */
	private String strLng = "", strLat = "", strBaiduLng = "", strBaiduLat = "", strPhone = "", strDis = "";

	private boolean isPopShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ui_map, false);
		initialize();

		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);
	}

	@Override
	public void initialize() {
		setTitle("商家地图");
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		mMapView = (MapView) findViewById(R.id.baidu_map_view);
		m_baiduMap = mMapView.getMap();
		map_lay_phone = findViewById(R.id.map_lay_phone);
		map_lay_phone.setOnClickListener(this);
		map_lay_navigation = findViewById(R.id.map_lay_navigation);
		map_lay_navigation.setOnClickListener(this);
		map_txt_address = ((TextView) findViewById(R.id.map_txt_address));
		map_txt_name = ((TextView) findViewById(R.id.map_txt_name));
		map_txt_dis = ((TextView) findViewById(R.id.map_txt_dis));
		Bundle data = getIntent().getExtras();
		// lat and lng start at 0 and become the camera target. They hold the merchant's Baidu
		// coordinates when extras exist, otherwise the user's fix. count records how many markers
		// were placed.
		double lat = 0, lng = 0;
		int count = 0;
		if (data != null) {
			merchantCode = data.getString("code");
			merchantName = data.getString("name");
			strAddress = data.getString("address");
			strLng = data.getString("lng");
			strLat = data.getString("lat");
			strBaiduLng = data.getString("baidulng");
			strBaiduLat = data.getString("baidulat");
			strPhone = data.getString("phone");
			strDis = data.getString("dis");
			map_txt_name.setText(merchantName);
			map_txt_address.setText(strAddress);
			map_txt_dis.setText(strDis);
			// The marker uses the Baidu-system pair, not the plain lng/lat extras.
			lat = Utility.convertDouble(strBaiduLat);
			lng = Utility.convertDouble(strBaiduLng);
			LatLng position = new LatLng(lat, lng);
			m_bitmap1 = BitmapDescriptorFactory.fromResource(R.drawable.ic_position);
			OverlayOptions overlayOptions = new MarkerOptions().position(position).icon(m_bitmap1).zIndex(9)
					.draggable(true);
			m_marker1 = (Marker) m_baiduMap.addOverlay(overlayOptions);
			count++;
		}

		BDLocation location = JJHUtil.getLocation();
		// A latitude of exactly 0 counts as no fix. The user's fix becomes the camera target only
		// while the merchant latitude is still 0. For example, no extras and a fix at (39.9,
		// 116.4) centres there, but a merchant at (31.2, 121.5) keeps the camera on the merchant.
		if (location != null && location.getLatitude() != 0) {
			if (lat == 0) {
				lat = location.getLatitude();
				lng = location.getLongitude();
			}
			LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
			m_bitmap2 = BitmapDescriptorFactory.fromResource(R.drawable.ic_mine_position);
			OverlayOptions overlayOptions = new MarkerOptions().position(position).icon(m_bitmap2).zIndex(9)
					.draggable(true);
			m_marker2 = (Marker) m_baiduMap.addOverlay(overlayOptions);
			count++;
		}

		// With at least one marker the camera pans to the target, then a second animation zooms to
		// level 14. With none, the map keeps its default view.
		if (count >= 1) {
			LatLng ll = new LatLng(lat, lng);
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(ll);
			m_baiduMap.animateMapStatus(statusUpdate);
			statusUpdate = MapStatusUpdateFactory.zoomTo(14.0f);
			m_baiduMap.animateMapStatus(statusUpdate);
		}
	}

	@Override
	public void onClick(View v) {
		final int nId = v.getId();

		switch (nId) {

			case R.id.map_lay_navigation :
				// If the Baidu Map app is installed, directions start from the cached fix. Without
				// a fix, a location request is made and navigation waits for its callback.
				if (Utility.isBaiduMapInstalled(this)) {
					BDLocation l = JJHUtil.getLocation();
					if (l == null) {
						// The callback unregisters itself on its first call, so it starts
						// navigation at most once; a null result only repeats the waiting toast.
						// The returned flag says whether a request was started and chooses the
						// toast shown right away.
						boolean requested = JJHUtil.addUserLocationCallback(getApplicationContext(), true,
								new UserLocationCallback() {
									@Override
									public void onLocalationed(LocationInfo locationInfo) {
										JJHUtil.removeUserLocationCallback(this);
										if (locationInfo == null) {
											JJHUtil.showToast(getApplicationContext(), "正在定位您当前位置，请稍候...");
										} else {
											startBaiduMap("" + locationInfo.getCurrentLat(),
													"" + locationInfo.getCurrentLng(), strBaiduLat, strBaiduLng);
										}
									}
								});

						if (requested)
							JJHUtil.showToast(this, "正在定位您当前位置，请稍候...");
						else
							JJHUtil.showToast(this, "无法定位，可能是网络原因");

					} else {
						startBaiduMap("" + l.getLatitude(), "" + l.getLongitude(), strBaiduLat, strBaiduLng);
					}
				} else {
					// 百度地图未安装则打开系统地图
					if (!StringUtil.isEmpty(strLng) & !StringUtil.isEmpty(strLat)) {

						try {
							String uri = "geo:" + strLat + "," + strLng + "(" + merchantName + ")";
							Uri mUri = Uri.parse(uri);
							Intent viewIntent = new Intent(Intent.ACTION_VIEW, mUri);
							startActivity(viewIntent);
						} catch (ActivityNotFoundException e) {
							JJHUtil.showToast(getApplicationContext(), "该功能无法使用，请安装合适的地图APP");

						}

					}
				}

				break;
			case R.id.map_lay_phone :
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call. The call is recorded against merchantCode right after the
				// dialer opens.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strPhone));
				startActivity(intent);
				LoadServerDataAPI.recordCallMerchant(this, merchantCode);

				break;

			default :
				break;
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
		if (m_bitmap1 != null)
			m_bitmap1.recycle();
		if (m_bitmap2 != null)
			m_bitmap2.recycle();
	}

	/**
	 * Takes origin lat and lng first, then destination lat and lng. Builds an intent: URI that
	 * names the bdapp scheme and the Baidu Map package, and Intent.getIntent parses it. If parsing
	 * fails, nothing starts and no message is shown.
	 */
	private void startBaiduMap(String strLat, String strLng, String lat, String lng) {
		String strBaidu = "intent://map/direction?origin=latlng:" + strLat + "," + strLng
				+ "|name:我的位置&destination=latlng:" + lat + "," + lng + "|name:" + merchantName
				+ "&src=examplevendor|TraverClient#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
		try {
			Intent intent = Intent.getIntent(strBaidu);
			startActivity(intent); // 启动调用
		} catch (URISyntaxException e) {
		}
	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * Only logs the action under the tag maplink; no state changes.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();

			Log.d("maplink", "action: " + s);
		}
	}
}
