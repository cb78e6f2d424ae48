/*
 * Abstract base for map screens with a resizable panel below the map that hosts a fragment, plus a
 * navigation bar. initialize computes the panel heights and inflates the bar. Arrow and marker
 * clicks then switch the panel between collapsed and a showing height that subclasses can change
 * through getShowingFrameHeight. setNaviBarData fills in the bar's name and coordinates, which are
 * used when the bar is tapped. Car markers are tagged in their extra info so removeCarMarker can
 * find them, and some sizing state survives recreation via the saved-instance bundle.
 */
package com.pellator.traverclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.pellator.traverclient.base.MapBaseActivity;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.Utility;

public abstract class MapFragmentActivity extends MapBaseActivity {
	private final int mFrameLayoutId = R.id.frame_below_map;
	protected final String MARKER_TYPE = "MarkerType";
	protected final String CAR_MARKER = "CarMarker";

	protected ViewGroup mLayoutBranchBar;

	protected ImageView mImgArrow;

	protected FrameLayout mFrameLayout;
	protected ViewGroup.LayoutParams mFrameLayoutParams;
	protected int mFrameHeightLowest, mFrameHeightHalfScreen; // mFrameHeightLowest
																// 收缩状态的高度
																// mFrameHeightHalfScreen
																// 展开状态的高度
	protected int mFrameHeightWrapContent = ViewGroup.LayoutParams.WRAP_CONTENT; // 某些界面需要定制高度，默认值
																					// 为
																					// WRAP_CONTENT
	protected String mCityCode;
	/**
	 * Kept across recreation through onSaveInstanceState and onRestoreInstanceState.
	 */
	protected boolean mIsFirstStart = true;

	private TextView mTxtNaviBarAddress;

	private NaviBarData mNaviBarData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout and initialize run on every creation, including recreation; saved fields are
		// then applied on top by onRestoreInstanceState.
		setContentLayout(R.layout.activity_map_fragment, true);

		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();

		// Read once here; after recreation the saved value replaces it in onRestoreInstanceState.
		mCityCode = InitData.getLocationInfo().getCurrentCityCode();

		mImgArrow = (ImageView) findViewById(R.id.img_arrow);

		mFrameLayout = (FrameLayout) findViewById(mFrameLayoutId);
		mFrameLayoutParams = mFrameLayout.getLayoutParams();
		mFrameHeightLowest = Utility.dp2px(this, 8);
		// Half of the height left after the status and title bars, e.g. (1920 - 75 - 144) >> 1 =
		// 850 px.
		mFrameHeightHalfScreen = (getScreenHeight() - getStatusBarHeight() - getTitleBarHeight()) >> 1;

		inflateNaviBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Subclass hook called after every onStart. On recreation onStart runs before
		// onRestoreInstanceState, so the fields still hold the values initialize just computed,
		// not the saved ones.
		onStarted();

	}

	protected void onStarted() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_arrow: // 点击地图最下方箭头( mImgArrow )
			// The panel counts as closed only when its height equals mFrameHeightLowest. Any other
			// height, including the layout's initial one, makes the tap collapse it.
			boolean isLayoutClose = mFrameLayoutParams.height == mFrameHeightLowest;
			setFrameLayoutState(isLayoutClose);
			break;
		case R.id.layout_branch_bar:
			// Navigates only when both bar coordinates pass the Utility checks. Otherwise the
			// toast depends on the network: location failure when online, no-network warning when
			// offline.
			if (Utility.isLatOk(mNaviBarData.mLat) && Utility.isLngOk(mNaviBarData.mLng)) {
				startMapNaviApp(this, mNaviBarData.mLat, mNaviBarData.mLng, mNaviBarData.mName, true);
			} else if (NetWorkUtil.isNetWorkAvailable(this))
				showToast(getString(R.string.get_location_failed));
			else
				showToast(getString(R.string.string_nonetwork_warn));
			break;
		default:
			super.onClick(v);
			break;
		}

	}

	@Override
	public boolean onMarkerClick(Marker newSelected) {
		// Any marker tap opens the panel; returning false does not report the click as consumed.
		setFrameLayoutState(true);

		return false;
	}

	protected void replaceFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_below_map, fragment).commit();
		// commit is asynchronous; executing pending transactions now means the new fragment is in
		// place when this returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	protected void setFrameLayoutState(boolean isLayoutClose) {
		mImgArrow.setImageResource(isLayoutClose ? R.drawable.map_list_header_down : R.drawable.map_list_header_up);

		// true means the panel is closed now. It opens to getShowingFrameHeight (WRAP_CONTENT
		// unless overridden) with the down arrow; false collapses it to mFrameHeightLowest with
		// the up arrow.
		mFrameLayoutParams.height = isLayoutClose ? getShowingFrameHeight() : mFrameHeightLowest;
		mFrameLayout.setLayoutParams(mFrameLayoutParams);
	}

	protected int getShowingFrameHeight() {
		return mFrameHeightWrapContent;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mFrameHeightLowest", mFrameHeightLowest);
		outState.putBoolean("mIsFirstStart", mIsFirstStart);
		outState.putString("mCityCode", mCityCode);
		outState.putInt("mFrameHeightHalfScreen", mFrameHeightHalfScreen);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onStart and replaces values computed in initialize; mFrameHeightWrapContent
		// is not saved.
		mFrameHeightLowest = savedInstanceState.getInt("mFrameHeightLowest");
		mIsFirstStart = savedInstanceState.getBoolean("mIsFirstStart");
		mCityCode = savedInstanceState.getString("mCityCode");
		mFrameHeightHalfScreen = savedInstanceState.getInt("mFrameHeightHalfScreen");
	}

	protected BitmapDescriptor obtainCarMarkerIcon() {
		View view = LayoutInflater.from(this).inflate(R.layout.view_car_marker, null);
		return obtainMarkerIcon(view);
	}

	protected void addCarMarker(double carLatitude, double carLongtitude) {
		Bundle extraInfo = new Bundle();
		// removeCarMarker matches on this MARKER_TYPE = CAR_MARKER extra.
		extraInfo.putString(MARKER_TYPE, CAR_MARKER);

		// Car positions arrive as GPS coordinates and are converted to the Baidu system before the
		// marker is added.
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(new LatLng(carLatitude, carLongtitude));

		addMarker(converter.convert(), obtainCarMarkerIcon(), extraInfo, 10);
	}

	protected void removeCarMarker() {
		removeMarker(MARKER_TYPE, CAR_MARKER);
	}

	protected void inflateNaviBar() {
		mNaviBarData = new NaviBarData();

		// A ViewStub is replaced by its layout once inflated, so this method can run only once per
		// activity.
		mLayoutBranchBar = (ViewGroup) ((ViewStub) findViewById(R.id.stub_branch_bar)).inflate();
		mTxtNaviBarAddress = (TextView) mLayoutBranchBar.findViewById(R.id.txt_branch_bar);

		// Moves the inherited follow-user button to 64 dp from the top and 16 dp from the right.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mImgMapFollowUser.getLayoutParams();
		layoutParams.setMargins(0, Utility.dp2px(this, 64), Utility.dp2px(this, 16), 0);
		mImgMapFollowUser.setLayoutParams(layoutParams);
	}

	protected void setNaviBarData(String name, double lat, double lng) {
		mNaviBarData.mName = name;
		mNaviBarData.mLat = lat;
		mNaviBarData.mLng = lng;
		mTxtNaviBarAddress.setText(name);
	}

	protected class NaviBarData {
		public String mName = getString(R.string.string_loading);
		/**
		 * Placeholder values until setNaviBarData runs: the loading text and NaN coordinates.
		 */
		public double mLat = Double.NaN, mLng = Double.NaN;
	}
}
