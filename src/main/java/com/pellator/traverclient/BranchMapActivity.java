/*
 * Shows nearby branches as shaded shapes on a Baidu map, next to a list fragment of the same
 * branches. Each time the list loads a page of rows, every new row's stop shapes become circle or
 * polygon overlays in mOverlays, with one inner list per row and in row order. Tapping a row
 * highlights that branch's shapes and moves the map to its center. Pull-to-refresh takes all
 * shapes off the map and clears the selection, and the send button finishes with an OK result.
 */
package com.pellator.traverclient;

import android.view.View;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.model.LatLng;
import com.pellator.traverclient.data.MyLatLng;
import com.pellator.traverclient.data.StopInfo;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.BranchListFragment;
import com.pellator.traverclient.view.ListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BranchMapActivity extends MapFragmentActivity {

	/**
	 * Outer index equals the row index in the fragment's data, so a row index picks out that
	 * branch's shapes.
	 */
	private List<List<Overlay>> mOverlays;
			// 地图上所有的图形，每个网点可能有多个图形
	private BranchListFragment mBranchListFragment; // 网点列表页面fragment
	/**
	 * Holds -1 while nothing is highlighted; otherwise it is an index into mOverlays.
	 */
	private int mSelectedBranchId = -1; // 当前选中的网点对应图形所在列表的索引
	/**
	 * Both colors share alpha 0x4C, so shapes stay see-through; only the blue and red channels
	 * tell selected from normal.
	 */
	private final int SELECTED_OVERLAY_COLOR = 0x4C0000FF; // 选中状态的图形颜色
	private final int NORMAL_OVERLAY_COLOR = 0x4CFF0000; // 正常状态的图形颜色

	@Override
	public void initialize() {
		super.initialize();
		setTitle(getString(R.string.nearby_branches));
		showSendButton(true, getString(R.string.return_car));
		base_button_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResultOkAndFinish();
			}
		});
		
		// Must exist before any fragment callback below runs, because each of them reads or
		// changes it.
		mOverlays = new ArrayList<List<Overlay>>();

		// 网点列表页面
		mBranchListFragment = new BranchListFragment(this, mCityCode, R.layout.fragment_list, true);

		// 成功获取网点数据回调
		mBranchListFragment.setOnDataLoadedListener(new ListFragment.OnDataLoadedListener() {
			@Override
			public void onDataLoaded(int newCount) {
				List<Map<String, Object>> data = mBranchListFragment.getData();
				int size = data.size();
				// New rows are appended at the end: with size 30 and newCount 10, rows 20 to 29
				// are handled.
				for(int i = size - newCount; i < size; i++) {
					List<Overlay> overlays = new ArrayList<Overlay>();
					// Added even when the row has no usable shapes, so mOverlays keeps the same
					// indices as the data rows.
					mOverlays.add(overlays);
					
					Object obj = data.get(i).get("Stop");
					if (obj != null) {
						// 添加站点覆盖物
						List<StopInfo> stopList = (List<StopInfo>)obj;
						int stopCount = stopList.size();
						for(int j = 0; j < stopCount; j++) {
							StopInfo stopInfo = stopList.get(j);
							// A stop without points is skipped, but the rest of the branch's stops
							// are still drawn.
							if (stopInfo.mPoints == null) {
								debug("onDataLoaded: stopInfo.mPoints == null");
								continue;
							}
							switch (stopInfo.mType) {
							case 1: // 圆形
								// A circle needs exactly one center point; a malformed stop is
								// logged and left off the map.
								if (stopInfo.mPoints.size() != 1) {
									debug("onDataLoaded: stopInfo.mPoints.size() != 1");
									break;
								}
								overlays.add(addCircleOverlay(stopInfo.mPoints.get(0), stopInfo.mRadius));
								break;
							case 2: // 矩形
								// A rectangle must have four corners and is drawn as a polygon.
								if (stopInfo.mPoints.size() != 4) {
									debug("onDataLoaded: stopInfo.mPoints.size() != 4");
									break;
								}
								overlays.add(addPolygonOverlay(stopInfo.mPoints));
								break;
							case 3: // 多边形
								if (stopInfo.mPoints.size() < 3) { // 至少是三角形
									debug("onDataLoaded: stopInfo.mPoints.size() < 3");
									break;
								}
								overlays.add(addPolygonOverlay(stopInfo.mPoints));
								break;
							// Unknown shape types are ignored.
							default:
								break;
							}
						}
					}
				}
				// Auto-selects the first branch only while nothing is selected, which is the first
				// load or the first load after a refresh.
				if (mSelectedBranchId == -1 && size > 0)
					setSelectedOverlays(0); // 第一次进入本页面时，默认显示第一个网点
				hideLoadingView();
			}
		});

		// 下拉刷新时移除地图上所有的覆盖物
		mBranchListFragment.setOnRefreshListener(new Runnable() {
			@Override
			public void run() {
				int size = mOverlays.size();
				// Going from the end means removing index i never shifts an entry not yet visited.
				for(int i = size - 1; i >= 0; i--) { // 倒序删除
					List<Overlay> overlays = mOverlays.get(i);
					int stopCount = overlays.size();
					for(int j = 0; j < stopCount; j++) { // 先移除地图上的覆盖物
						Overlay overlay = overlays.get(j);
						overlay.remove();
					}
					mOverlays.remove(i); // 再移除列表中的覆盖物列表
				}
				// Reset so the next onDataLoaded selects the first branch again.
				mSelectedBranchId = -1;
			}
		});

		// 网点列表点击监听器
		mBranchListFragment.setOnItemClickListener(new ListFragment.OnItemClickListener() {
			@Override
			public void onItemClick(Map<String, Object> itemData) {
				// Treats BranchNo_ as the 1-based row position: BranchNo_ 3 highlights mOverlays
				// index 2.
				setSelectedOverlays(((Integer) itemData.get("BranchNo_")).intValue() - 1);

				// 让地图移动到点击网点对应的位置
				double lat = Utility.convertDouble(itemData.get("CenterCoorBaiduX"), Double.NaN);
				double lng = Utility.convertDouble(itemData.get("CenterCoorBaiduY"), Double.NaN);
				if (!Utility.isLatOk(lat) || !Utility.isLngOk(lng)) {
					// 百度坐标未返回时使用普通坐标
					lat = Utility.convertDouble(itemData.get("CenterCoorX"), Double.NaN);
					lng = Utility.convertDouble(itemData.get("CenterCoorY"), Double.NaN);
					if (!Utility.isLatOk(lat) || !Utility.isLngOk(lng)) {
						showToast("网点坐标异常"); // 普通坐标也异常才报错
						return;
					}
				}
				// Zoom 18 gives a close view of one branch, nearer than the zoom-15 start view.
				newCenter(new LatLng(lat, lng), 18); // 缩放18级
			}
		});

		// mUserLatLng comes from the base activity; when it is null, the map keeps its default
		// position.
		if (mUserLatLng != null) // 首次进入时以用户位置为中心
			newCenter(mUserLatLng, 15); // 缩放15级
	}
	
	@Override
	protected void inflateNaviBar() { // 没有导航栏
	}

	@Override
	public void onMapStatusChangeStart(MapStatus status, int reason) {
	}

	@Override
	protected void onStarted() {
		// Guarded so that later restarts do not add the fragment again or reload the list.
		if (mIsFirstStart) { // 首次启动
			mIsFirstStart = false;
			replaceFragment(mBranchListFragment);
			mBranchListFragment.loadData();
			setFrameLayoutState(true);
		}
	}

	@Override
	protected int getShowingFrameHeight() {
		return mFrameHeightHalfScreen;
	}

	/**
	 * Returns the map's overlay handle, which is kept so the shape can be recolored or removed
	 * later.
	 */
	private Overlay addCircleOverlay(MyLatLng centerPoint, int radius) {
		OverlayOptions circleOption = new CircleOptions()
			.center(new LatLng(centerPoint.mLat, centerPoint.mLng))
			.radius(radius)
			.fillColor(NORMAL_OVERLAY_COLOR);
		return mBaiduMap.addOverlay(circleOption);
	}
	
	/**
	 * Copies each MyLatLng into a Baidu LatLng in the same order, so the vertex order is kept.
	 */
	private Overlay addPolygonOverlay(List<MyLatLng> points) {
		int size = points.size();
		List<LatLng> bdPoints = new ArrayList<LatLng>();
		for(int i = 0; i < size; i++) {
			MyLatLng myLatLng = points.get(i);
			bdPoints.add(new LatLng(myLatLng.mLat, myLatLng.mLng));
		}
		OverlayOptions polygonOption = new PolygonOptions()
			.points(bdPoints)
			.fillColor(NORMAL_OVERLAY_COLOR);
		return mBaiduMap.addOverlay(polygonOption);
	}
	
	/**
	 * Does nothing when the index is past the loaded rows or already selected. Otherwise it
	 * restores the old branch to the normal color first, then highlights the new one.
	 */
	private void setSelectedOverlays(int index) {
		if (mOverlays.size() <= index || mSelectedBranchId == index)
			return;
		if (mSelectedBranchId >= 0)
			setOverlaysColor(false, mSelectedBranchId);
		mSelectedBranchId = index;
		setOverlaysColor(true, index);
	}
	
	/**
	 * Only Circle and Polygon are recolored, and these are the only overlay kinds this activity
	 * adds.
	 */
	private void setOverlaysColor(boolean selected, int index) {
		List<Overlay> overlays = mOverlays.get(index);
		int size = overlays.size();
		for(int i = 0; i < size; i++) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Circle) {
				((Circle)overlay).setFillColor(selected ? SELECTED_OVERLAY_COLOR : NORMAL_OVERLAY_COLOR);
			} else if (overlay instanceof Polygon) {
				((Polygon)overlay).setFillColor(selected ? SELECTED_OVERLAY_COLOR : NORMAL_OVERLAY_COLOR);
			}
		}
	}
}
