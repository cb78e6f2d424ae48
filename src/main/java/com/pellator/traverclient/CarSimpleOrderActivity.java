/*
 * Shows one car on a Baidu map with an order card. The caller passes a title and a serializable
 * car map. parseExtras places a marker at the car's coordinates, fills the navigation bar with
 * BranchName and centers the map at level 13. The CarOrderFragment is created in initialize but
 * attached and given mCarData only on the first onStarted. mCarData survives recreation through
 * the saved state. An OK result for request 1022 closes this screen with OK too.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.CarOrderFragment;

import java.util.HashMap;

public class CarSimpleOrderActivity extends MapFragmentActivity {

	protected HashMap<String, Object> mCarData;
	protected CarOrderFragment mCarOrderFragment;

	public static Intent getStartIntent(Activity activity, String title,
			HashMap<String, Object> carData) {
		Intent intent = new Intent(activity, CarSimpleOrderActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("CarData", carData);
		return intent;
	}

	@Override
	public void initialize() {
		super.initialize();

		// 初始化拓展卡片
		mCarOrderFragment = new CarOrderFragment();
		// The fragment uses the city code the base class already holds.
		mCarOrderFragment.setCity(mCityCode);

		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// The compass is moved to 30dp by 80dp only after the map has loaded.
				Point point = new Point(Utility.dp2px(CarSimpleOrderActivity.this, 30), Utility.dp2px(CarSimpleOrderActivity.this, 80));
				mBaiduMap.setCompassPosition(point);
			}
		});

		// 处理参数
		parseExtras();
	}

	protected void parseExtras() {
		// Missing extras, a missing car map or unparsable coordinates all end in the same error
		// dialog, after which the screen closes.
		try {
			Bundle extras = getIntent().getExtras();

			// 设置当前页面的标题
			String title = extras.getString("title");

			if (!StringUtil.isEmpty(title)) {
				setTitle(title);
			}

			// 拓展卡片需要的参数
			mCarData = (HashMap<String, Object>) extras.getSerializable("CarData");

			// LocationCoorX is used as latitude and LocationCoorY as longitude for both the marker
			// and the map center.
			Double lat = Utility.convertDouble(mCarData.get("LocationCoorX"));
			Double lng = Utility.convertDouble(mCarData.get("LocationCoorY"));

			// 定位点为当前车辆
			this.addCarMarker(lat, lng);

			String branchName = (String) mCarData.get("BranchName");

			// 设置导航栏文字信息
			this.setNaviBarData(branchName, lat, lng);

			// 设置百度地图的中心为定位的点
			this.newCenter(new LatLng(lat, lng), 13);
		} catch (Exception e) {
			showDialogAndFinish("数据异常", e.getMessage());
		}
	}

	@Override
	protected void onStarted() {
		// The flag ensures the card is attached only once, not on every restart.
		if (mIsFirstStart) {
			mIsFirstStart = false;
			showOrderSurface();
			hideLoadingView();
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status, int reason) {
	}

	protected void showOrderSurface() {
		// The fragment is put in place before setData so the data reaches the instance being
		// shown.
		replaceFragment(mCarOrderFragment);
		mCarOrderFragment.setData(mCarData);
		setFrameLayoutState(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "mCarData", a different key from the intent's "CarData";
		// onRestoreInstanceState reads it back under the same key.
		outState.putSerializable("mCarData", mCarData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCarData = (HashMap<String, Object>) savedInstanceState.getSerializable("mCarData");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1022:
			if (resultCode == Activity.RESULT_OK) {
				setResultOkAndFinish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

}
