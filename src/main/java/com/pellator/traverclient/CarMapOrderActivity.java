/*
 * Shows rental branches as markers on a Baidu map, keeps one branch selected, and lists that
 * branch's cars in a panel below the map for ordering. The branch list fragment loads pages of
 * branches, and each page adds one marker per branch. Each marker stores its branch's index in the
 * fragment's data list. That selected number is used as an index both into the branch data list
 * and into mMarkers. Choosing a branch swaps marker icons, points the navigation bar at the branch
 * and reloads the car list for its branch code. Choosing a car switches to the order surface.
 */
package com.pellator.traverclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.pellator.traverclient.util.CoordinateTransformUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.BranchListFragment;
import com.pellator.traverclient.view.CarListFragment;
import com.pellator.traverclient.view.ListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarMapOrderActivity extends CarSimpleOrderActivity {
	/**
	 * Number of branches already turned into markers, used as the offset for the next page,
	 * because onDataLoaded receives only the size of the new page: a first page of 10 yields
	 * markers 0..9, and a following page of 5 reads list items 10..14.
	 */
	private int mBranchCount = 0;
	/**
	 * -1 means no branch is selected yet.
	 */
	private int mSelectedMarkerNo_ = -1;
	
	private final String MARKER_NO_ = "MarkerNo_";

	private BranchListFragment mBranchListFragment;
	private CarListFragment mCarListFragment;
	protected Fragment mShowingFragment;
	private HashMap<String, Object> mBranchData;
	public CarMapOrderActivity() {
		super();
	}

	@Override
	public void initialize() {
		super.initialize();
		setTitle(getString(R.string.car_map));
		mBranchListFragment = new BranchListFragment(this, mCityCode, R.layout.fragment_list, false);
		mCarListFragment = new CarListFragment(this, mCityCode);

		
		mBranchListFragment.setOnDataLoadedListener(new ListFragment.OnDataLoadedListener() {

			@Override
			public void onDataLoaded(int count) {
				// An empty page only hides the loading view and leaves mBranchCount unchanged.
				if(count <= 0){
					hideLoadingView();
					return;
				}
				List<Map<String, Object>> list = mBranchListFragment.getData();
				for(int i=0; i<count; i++){
					Map<String, Object> item = list.get(mBranchCount + i);
					Double lat;
					Double lng;
					LatLng latLng;
					lat = Utility.convertDouble(item.get("CenterCoorBaiduX"));
					lng = Utility.convertDouble(item.get("CenterCoorBaiduY"));
					// The map uses the Baidu coordinate fields when both parse. Otherwise it
					// converts the GPS fields into Baidu's system with CoordinateConverter.
					if(lat.isNaN() || lng.isNaN()){
						// no Baidu coordinates: convert the GPS ones
						lat = Utility.convertDouble(item.get("CenterCoorX"));
						lng = Utility.convertDouble(item.get("CenterCoorY"));
						CoordinateConverter converter  = new CoordinateConverter();
						converter.from(CoordinateConverter.CoordType.GPS);
						converter.coord(new LatLng(lat, lng));
						latLng = converter.convert();
					}else{
						latLng = new LatLng(lat, lng);
					}

					int carsNumber = Utility.convertInt(item.get("CurrentCarsNumber"));
					String branchCode = Utility.convertString(item.get("BranchCode")); 
					Bundle extraInfo = new Bundle();
					extraInfo.putInt(MARKER_NO_, mBranchCount+i);
					boolean isSelected = false;
					// The first branch that has cars is selected automatically and its car list is
					// loaded. This happens once, since mSelectedMarkerNo_ then becomes
					// non-negative.
					if(mSelectedMarkerNo_ < 0 && carsNumber > 0){
						isSelected = true;
						mSelectedMarkerNo_ = mBranchCount + i;
						mBranchData = (HashMap<String, Object>) item;
						setNaviBarDataToBranch();
						loadBranchCarList(branchCode);
					}
					addMarker(latLng, obtainBranchMarkerIcon(isSelected, carsNumber), extraInfo);
				}
				// If nothing was selected yet, for example because no loaded branch has cars, the
				// first marker is selected through the normal click path.
				if(mSelectedMarkerNo_ < 0 && mMarkers.size() > 0){
					onMarkerClick(mMarkers.get(0));
				}
				// The offset is advanced only after the loop, because the loop indices rely on the
				// old value.
				mBranchCount += count;
			}
		});
		
		mCarListFragment.setOnDataLoadedListener(new ListFragment.OnDataLoadedListener() {
			
			@Override
			public void onDataLoaded(int count) {
				// A loaded car list ends both loading overlays shown while branches or cars were
				// fetched.
				hideLoadingView();
				hideLoadingFaceView();
			}
		});
		
		mCarListFragment.setOnItemClickListener(new ListFragment.OnItemClickListener() {

			@Override
			public void onItemClick(Map<String,Object> itemData) {
				// Picking a car opens the order surface, places a car marker at the car's location
				// and points the navigation bar at it.
				mCarData = (HashMap<String, Object>) itemData;
				showOrderSurface();
				double lat = Utility.convertDouble(mCarData.get("LocationCoorX"));
				double lng = Utility.convertDouble(mCarData.get("LocationCoorY"));
				addCarMarker(lat,lng);
				setNaviBarData((String) itemData.get("BranchName"), lat,lng);
			}
			
		});
	}

	@Override
	protected void parseExtras() {

	}


	@Override
	protected void onStarted() {
		// Branches load only on the first start, so later restarts keep the existing markers and
		// selection.
		if (mIsFirstStart) {
			mIsFirstStart = false;
			replaceFragment(mBranchListFragment);
			mBranchListFragment.loadData();
			setFrameLayoutState(true);
		}
	}
	
	private void showListSurface(Fragment fragment){
		replaceFragment(fragment);
		setFrameLayoutState(true);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		super.onMarkerClick(marker);
		Bundle extraInfo = marker.getExtraInfo();

		String markerType = extraInfo.getString("MarkerType");
		// Branch markers carry no "MarkerType" here, so every marker except the car marker is
		// treated as a branch.
		if(!"CarMarker".equals(markerType)){
			removeCarMarker();
			int markerNo = extraInfo.getInt(MARKER_NO_);
			// Clicking the already selected branch reloads nothing and only brings the car list
			// back if another fragment is showing.
			if(markerNo == mSelectedMarkerNo_){
				if(mShowingFragment != mCarListFragment)
					showListSurface(mCarListFragment);
				
			}else{

				showLoadingFaceView();
				List<Map<String, Object>> list = mBranchListFragment.getData();
				// The previous marker is reset to the unselected style. Its car count is read from
				// mBranchData, which must still hold the old branch, so this step has to run
				// before mBranchData is reassigned below.
				if(mSelectedMarkerNo_ >=0){
					Marker oldMarker = mMarkers.get(mSelectedMarkerNo_);
					if(oldMarker != null){
						BitmapDescriptor bitmapDesc = oldMarker.getIcon();
						bitmapDesc.recycle();
						int carsNumber = (Integer)mBranchData.get("CurrentCarsNumber");
						oldMarker.setIcon(obtainBranchMarkerIcon(false,carsNumber));
					}
				}

				mBranchData = (HashMap<String, Object>) list.get(markerNo);
				int carsNumber = (Integer)mBranchData.get("CurrentCarsNumber");
				setNaviBarDataToBranch();
				
				marker.setIcon(obtainBranchMarkerIcon(true,carsNumber));
				mSelectedMarkerNo_ = markerNo;

				if(mShowingFragment != mCarListFragment)
					showListSurface(mCarListFragment);

				loadBranchCarList((String)mBranchData.get("BranchCode"));
			}
		}
		return false;
	}
	
	private void loadBranchCarList(String branchCode){
		replaceFragment(mCarListFragment);
    	mCarListFragment.setBranchCode(branchCode);
    	mCarListFragment.onRefresh();
	}
	
	@Override
	protected void replaceFragment(Fragment fragment) {
		super.replaceFragment(fragment);
		// Records the current fragment so that marker clicks and the frame height can compare
		// against it.
		mShowingFragment = fragment;
	}

	
	
	@Override
	protected int getShowingFrameHeight(){
		// The order fragment wraps its content, while either list takes half the screen.
		return mShowingFragment == mCarOrderFragment? mFrameHeightWrapContent : mFrameHeightHalfScreen;
	}


	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The branch count and the selection are saved; on restore they are applied only if the
		// branches on the map match the saved count.
		savedInstanceState.putInt("mBranchCount", mBranchCount);
		savedInstanceState.putInt("mSelectedMarkerNo_", mSelectedMarkerNo_);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Bundle.getInt returns 0 when the key is absent.
		int savedBranchCount = savedInstanceState.getInt("mBranchCount");
		if(mBranchCount == savedBranchCount){
			mSelectedMarkerNo_ = savedInstanceState.getInt("mSelectedMarkerNo_");
		}

	}

    protected BitmapDescriptor obtainBranchMarkerIcon(boolean isSelected, int carsNumber){
    	// Negative counts are shown as 0 and get the empty background.
    	if(carsNumber<0)carsNumber = 0;
    	ViewGroup markerLayout = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.view_branch_marker, null);
		TextView markerText = (TextView)markerLayout.findViewById(R.id.text_map_marker);
		markerText.setText(String.valueOf(carsNumber));
		// The selected style wins over the empty one. A branch with cars that is not selected
		// keeps the layout's default background.
		if(isSelected) {
			markerText.setBackgroundResource(R.drawable.car_branch_selected);
		}else if(carsNumber == 0){
			markerText.setBackgroundResource(R.drawable.car_branch_empty);
		}
		return obtainMarkerIcon(markerLayout);
    }
    
    /**
     * The navigation bar gets WGS-84 coordinates, so GPS fields are preferred here, the reverse of
     * the marker placement. Baidu BD-09 fields are the fallback: bd09ToWgs84 takes (lng, lat) and
     * returns [lng, lat]. If all four fields are missing, NaN values are passed on.
     */
    private void setNaviBarDataToBranch(){
    	Double lat = Utility.convertDouble(mBranchData.get("CenterCoorX"),Double.NaN);
		Double lng = Utility.convertDouble(mBranchData.get("CenterCoorY"),Double.NaN);
		if(lat.isNaN() || lng.isNaN()){
			lat = Utility.convertDouble(mBranchData.get("CenterCoorBaiduX"),Double.NaN);
			lng = Utility.convertDouble(mBranchData.get("CenterCoorBaiduY"),Double.NaN);
			if(!lat.isNaN() && !lng.isNaN()){
				double[] lonLat = CoordinateTransformUtil.bd09ToWgs84(lng, lat);
				lat = lonLat[1];
				lng = lonLat[0];
			}
		}
		setNaviBarData(Utility.convertString(mBranchData.get("BranchName")),lat,lng);
    }

}
