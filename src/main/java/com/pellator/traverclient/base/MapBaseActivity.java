/*
 * Base screen for Baidu map activities that shows the user's position and heading on the map and
 * manages markers. Android location and orientation readings are polled in a loop. Each listener
 * stops its source after one reading, applies it to the map, and posts a delayed message to
 * mTimer, whose handler restarts the source. onResume starts the loops and onPause ends them
 * through mIsResuming. Markers and their icons are kept in two lists so both can be removed and
 * recycled together, and moving the map away from the user switches FOLLOWING mode to NORMAL.
 */
package com.pellator.traverclient.base;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.pellator.traverclient.R;
import com.pellator.traverclient.location.UserLocationCallback;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.LocationUtil;
import com.pellator.traverclient.util.OrientationUtil;
import com.pellator.traverclient.util.TimeUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class MapBaseActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener,
		View.OnClickListener, BaiduMap.OnMapStatusChangeListener {

	private static final String tag = "MapBaseActivity";
	/**
	 * 地图视图
	 */
	protected MapView mMapView;

	/**
	 * 百度地图对象
	 */
	protected BaiduMap mBaiduMap;

	/**
	 * 地图实时定位按钮
	 */
	protected ImageView mImgMapFollowUser;

	/**
	 * 地图位置标识资源列表，用于回收图片位置
	 */
	private List<BitmapDescriptor> mBitmapDescs;

	/**
	 * 生命周期标识
	 */
	private boolean mIsResuming = true;

	/**
	 * 用户最新的位置坐标，初始为null，当用户第一次返回了位置信息后，不会为null
	 */
	protected LatLng mUserLatLng;

	/**
	 * 用户当前最新的方向，初始为NaN，当用户第一次返回有效信息后，不会为NaN
	 */
	private float mUserOrientation = Float.NaN;

	/**
	 * 地图标记列表
	 */
	protected List<Marker> mMarkers;

	/**
	 * 更新定位标记
	 */
	private UserLocationCallback mUserLocationCallback;

	/**
	 * 百度定位客户端
	 */
	private LocationClient mLocationClient;

	/**
	 * Android定位工具
	 */
	private LocationUtil mLocationUtil;
	/**
	 * Android方向传感器工具
	 */
	private OrientationUtil mOrientationUtil;
	/**
	 * 请求定位的Message 标识
	 */
	private final int MSG_REQUEST_LOCATION = 0;
	/**
	 * 请求获取方向传感信息的Message标识
	 */
	private final int MSG_REQUEST_ORIENTATION = 1;
	/**
	 * 标识是否使用Android API获取位置信息
	 */
	private final boolean mLocationByAndroid = true;
	/**
	 * 获取Android系统的位置的时间间隔（毫秒）
	 */
	private final int LOCATION_UPDATE_INTERVAL = 5000;
	/**
	 * 获取Android方向传感信息间隔（毫秒）
	 */
	private final int ORIENTATION_UPDATE_INTERVAL = 2000;

	/**
	 * 定时触发定位和方向请求
	 */
	private Handler mTimer;

	public MapBaseActivity() {
		super();
		// This handler drives both polling loops. A message that arrives after finish or while
		// paused is not removed but simply ignored, so the loop ends there.
		mTimer = new Handler() {

			public void handleMessage(Message msg) {
				if (isFinishing() || !mIsResuming) {
					return;
				}
				// Both branches depend on mLocationByAndroid, which is fixed at true, so every
				// message restarts either the location source or the orientation sensor.
				if (mLocationByAndroid
						&& msg.what == MSG_REQUEST_LOCATION) {
					mLocationUtil.startLocation();
				} else if (mLocationByAndroid 
						&& msg.what == MSG_REQUEST_ORIENTATION) {
					mOrientationUtil.start();
				}
			}

		};
	}

	@Override
	public void initialize() {
		showQRCodeButton(false);

		showFavoriteButton(false);

		showShareButton(false);

		mImgMapFollowUser = (ImageView) findViewById(R.id.img_map_follow_user);
		// 默认开启定位地图
		mMapView = (MapView) findViewById(R.id.baidu_map_view);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.setMyLocationEnabled(true);
		// FOLLOWING mode keeps the map tracking the location dot until onMapStatusChangeStart or
		// newCenter switches it to NORMAL.
		setLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING);

		// 取消缩放按钮
		mMapView.showZoomControls(false);
		// 调用JJHutil的getLocation方法先执行获取最近一条位置
		BDLocation userLocation = JJHUtil.getLocation();
		// The cached Baidu location places the user at once. Without it, the map only zooms to
		// level 13 and waits for the first fix.
		if (userLocation != null) {
			Log.i("MapBaseActivity",
					"userLocation.getAddrStr()>>>>>>>>>" + userLocation.getAddrStr()
							+ "<<<<<<<<userLocation.getLatitude()>>"
							+ userLocation.getLatitude()
							+ "<<<<<<userLocation.getLongitude()>>>>>"
							+ userLocation.getLongitude()
							+ "<<<<<<< userLocation.getCity() >>>>>>>>>"
							+ userLocation.getCity());
			Log.i("MapBaseActivity", "userLocation != null");
			updateMyLocation(userLocation.getLatitude(),
					userLocation.getLongitude());
		} else {
			MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(13.0f);
			mBaiduMap.animateMapStatus(update);
		}

			// onPause and onResume use mLocationUtil, so initialize must run before them.
			mLocationUtil = new LocationUtil(this);
			mLocationUtil.setOnLocationUpdateListener(new LocationUtil.OnLocationUpdateListener() {

				@Override
				public void onUpdate(Location location) {
					if (isFinishing() || !mIsResuming) {
						return;
					}
					// Each fix stops the source. The delayed MSG_REQUEST_LOCATION below restarts
					// it 5000 ms later, so fixes are applied at most about every five seconds.
					mLocationUtil.stopLocation();
					Log.d(tag, "mLocationUtil.onUpdate(" + location.getLatitude() + ", "
							+ location.getLongitude() + "), by " + location.getProvider()
							+ " in " + TimeUtils.getFormatDate(location.getTime(), "yyyy-MM-dd HH:mm:ss"));
					// 将GPS坐标转换为百度坐标
					CoordinateConverter converter = new CoordinateConverter();
					// Android reports raw GPS coordinates, but the Baidu map expects its own
					// coordinate type, so each fix is converted before use.
					LatLng latLng = converter.from(CoordinateConverter.CoordType.GPS)
							.coord(new LatLng(location.getLatitude(), location.getLongitude()))
							.convert();
					updateMyLocation(latLng.latitude, latLng.longitude);
					Log.d(tag,
							"updateMyLocation 222222222latLng.latitude>>>"
									+ latLng.latitude + " <<<<latLng.longitude>>>>"
									+ latLng.longitude + ">>> in "
									+ TimeUtils.getFormatDate(location.getTime(), "yyyy-MM-dd HH:mm:ss"));

					mTimer.sendEmptyMessageDelayed(MSG_REQUEST_LOCATION, LOCATION_UPDATE_INTERVAL);
				}
			});
		// Map-status callbacks decide when to leave FOLLOWING mode.
		mBaiduMap.setOnMapStatusChangeListener(this);
	}

	/**
	 * 添加一个标记按钮
	 */
	protected Marker addMarker(LatLng latLng, BitmapDescriptor icon,
			Bundle bundle) {

		// The default z-index of 9 draws this marker above overlays with a lower level.
		return addMarker(latLng, icon, bundle, 9);
	}

	/**
	 * 添加一个标记按钮
	 */
	protected Marker addMarker(LatLng latLng, BitmapDescriptor icon,
			Bundle bundle, int level) {

		MarkerOptions markerOptions = new MarkerOptions().position(latLng)
				.zIndex(level);
		markerOptions.icon(icon);
		if (null != bundle) {
			markerOptions.extraInfo(bundle);
		}

		Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
		// Kept in mMarkers so removeMarker can find it later by its extra-info bundle.
		mMarkers.add(marker);

		return marker;
	}

	/**
	 * 通过View获得一个地图标志图标
	 */
	protected BitmapDescriptor obtainMarkerIcon(View marker) {
		BitmapDescriptor bitmapDesc = BitmapDescriptorFactory.fromView(marker);
		// Recorded so onDestroy can recycle the bitmap. removeMarkerAndBitmapDesc expects this
		// list to line up index for index with mMarkers.
		mBitmapDescs.add(bitmapDesc);

		return bitmapDesc;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists are created on every creation, including after a restore.
		mBitmapDescs = new LinkedList<BitmapDescriptor>();
		mMarkers = new ArrayList<Marker>();
		// The orientation listener uses the same one-shot pattern as location: stop, apply, then
		// re-request after 2000 ms.
		mOrientationUtil = new OrientationUtil(this);
		mOrientationUtil.setOnOrientationListener(new OrientationUtil.OnOrientationListener() {

			@Override
			public void onOrientation(float orientation) {
				if (isFinishing() || !mIsResuming) {
					return;
				}
				mOrientationUtil.stop();
				updateMyOrientation(orientation);
				mTimer.sendEmptyMessageDelayed(MSG_REQUEST_ORIENTATION, ORIENTATION_UPDATE_INTERVAL);
			}
		});
	}

	@Override
	protected void onDestroy() {

		// The location layer is turned off and overlays are cleared before the icons are recycled,
		// so no marker is still drawing a recycled bitmap.
		mBaiduMap.setMyLocationEnabled(false);
		mBaiduMap.clear();

		for (int index = 0; index < mBitmapDescs.size(); index++) {

			BitmapDescriptor bitmapDesc = mBitmapDescs.get(index);
			if (null != bitmapDesc) {
				bitmapDesc.recycle();
			}
		}

		// The MapView needs its own onDestroy call to release the map's resources.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// The MapView lifecycle is forwarded so the map pauses rendering along with the activity.
		mMapView.onPause();

		super.onPause();

		// 停止获取报位信息
			mIsResuming = false;
			// With mIsResuming now false, the handler and both listeners drop any late message or
			// reading, so stopping the sources here ends both loops.
			mBaiduMap.setMyLocationEnabled(false);
			mLocationUtil.stopLocation();
			mOrientationUtil.stop();
	}

	@Override
	protected void onResume() {

		mMapView.onResume();

		super.onResume();

		// 重新启动位置定位
			mIsResuming = true;
			mBaiduMap.setMyLocationEnabled(true);
			// Location restarts through the handler, which checks mIsResuming, while orientation
			// starts directly. Each then re-arms itself from its listener.
			mTimer.sendEmptyMessage(MSG_REQUEST_LOCATION);
			mOrientationUtil.start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_map_follow_user:
			// Recentering needs a known position. If none has arrived yet, only the mode is
			// switched back to FOLLOWING.
			if (null != mUserLatLng) {
				newCenter(mUserLatLng, getMapFollowUserZoom());
			}
			setLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING);
			break;

		default:
			break;
		}
	}

	/**
	 * 删除包含有指定参数的标记
	 */
	protected synchronized void removeMarker(String key, String value) {

		// A null key or value matches nothing, so the call returns without change.
		if ((null == key) || (null == value)) {
			return;
		}

		// 倒序检索
		for (int i = mMarkers.size() - 1; i >= 0; i--) {
			// Scanning from the end keeps lower indexes valid after a removal. Null entries met on
			// the way are also dropped, and the scan stops at the first marker whose bundle maps
			// key to value.
			Marker marker = mMarkers.get(i);
			if (marker == null) {
				removeMarkerAndBitmapDesc(marker, i);
				continue;
			}
			Bundle bundle = marker.getExtraInfo();
			if (bundle != null) {
				String id = bundle.getString(key);
				if (value.equals(id)) {
					removeMarkerAndBitmapDesc(marker, i);
					return;
				}
			}
		}
	}

	/**
	 * Removes index i from both lists and recycles the icon at that index, assuming the two lists
	 * stay aligned. The marker is taken off the map only if it is not null.
	 */
	private void removeMarkerAndBitmapDesc(Marker marker, int i) {
		if (marker != null)
			marker.remove();
		mMarkers.remove(i);
		BitmapDescriptor bitmapDesc = mBitmapDescs.get(i);
		if (bitmapDesc != null)
			bitmapDesc.recycle();
		mBitmapDescs.remove(i);
	}

	/**
	 * 跳转到地图中心
	 */
	protected void newCenter(LatLng location, int level) {

		// After moving to the location, showMapFollowUserIconIfNeed switches to NORMAL mode when
		// the new center is not the user's position.
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(
				location, level);
		mBaiduMap.animateMapStatus(update);
		showMapFollowUserIconIfNeed(location);
	}

	/**
	 * 更新地图当前位置
	 */
	protected void updateMyLocation(double latitude, double longitude) {

		// Holds the same lock as updateMyOrientation and removeMarker. A fix that moves less than
		// 0.00005 degrees on both axes (about 5.5 m of latitude) is skipped: for example, latitude
		// 39.90000 to 39.90003 with the same longitude leaves the map unchanged.
		synchronized (this) {
			// 当检测到用户位置未发生改变时，不更新
			if ((null != mUserLatLng) &&
					(Math.abs(mUserLatLng.latitude - latitude) < 0.00005) &&
					(Math.abs(mUserLatLng.longitude - longitude) < 0.00005)) {
				return ;
				
			}

			// The last known heading is reused, and it is NaN until the first orientation reading.
			MyLocationData locData = new MyLocationData.Builder()
			.direction(mUserOrientation)
			.latitude(latitude)
			.longitude(longitude)
			.build();
			mBaiduMap.setMyLocationData(locData);
			boolean isLatLngNull = false;
			if (null == mUserLatLng) {
				isLatLngNull = true;
			}
			mUserLatLng = new LatLng(latitude, longitude);
			// Only the first fix recenters the map. newCenter receives the same mUserLatLng
			// object, so the mode is not switched to NORMAL.
			if (isLatLngNull) {
				newCenter(mUserLatLng, getMapFollowUserZoom());
			}
		}
	}
	
	protected void updateMyOrientation(float orientation) {
		synchronized (this) {
			// A heading can only be shown once a position exists, because the location data needs
			// coordinates.
			if (null == mUserLatLng) {
				return ;
			}
			// 方向变化角度大于30才更新
			if (!Float.isNaN(mUserOrientation) && Math.abs(mUserOrientation - orientation) < 30) {
				// The first reading always passes because mUserOrientation starts as NaN. After
				// that, a change under 30 degrees is ignored: 100 to 125 is skipped, while 100 to
				// 135 is applied.
				return ;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.direction(orientation)
					.latitude(mUserLatLng.latitude)
					.longitude(mUserLatLng.longitude)
					.build();
			mBaiduMap.setMyLocationData(locData);
			mUserOrientation = orientation;
		}
	}

	/**
	 * 设置定位模式
	 */
	private void setLocationMode(MyLocationConfiguration.LocationMode mode) {
		// true turns on the direction arrow, and null keeps the default location icon.
		MyLocationConfiguration locConfig = new MyLocationConfiguration(mode,
				true, null);
		mBaiduMap.setMyLocationConfigeration(locConfig);
	}

	/**
	 * 根据情况显示地图定位按钮
	 */
	private void showMapFollowUserIconIfNeed(LatLng location) {
		// Switches to NORMAL unless location is the mUserLatLng object itself or shares its
		// latitude or its longitude. With no user position yet, it always switches.
		if ((null == mUserLatLng)
				|| ((mUserLatLng != location)
						&& (location.latitude != mUserLatLng.latitude) && (location.longitude != mUserLatLng.longitude))) {
			setLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
		}
	}

	/**
	 * 获取在点击地图定位按钮之后显示地图的缩放值
	 */
	protected int getMapFollowUserZoom() {
		// Subclasses may override this to change the zoom used when centering on the user.
		return 14;
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {

		// mapStatus.target is the current map center. If it is not the user's position, the map
		// leaves FOLLOWING mode.
		showMapFollowUserIconIfNeed(mapStatus.target);
	}

}
