/*
 * Lists places near a chosen map point using Baidu reverse geocoding and lets the user tick one.
 * setNewLocation stores the point in a reused option, resets the selection and refreshes; loadData
 * then sends the request. The listener built in the constructor turns the returned POIs into row
 * maps and reports the count through onDataParsed. Each row's "Using" flag drives the checkmark
 * image, onItemClick moves that flag, and getSelectedAddress reads the name of the flagged row.
 * Pull-up loading is switched off after every load and refresh.
 */
package com.pellator.traverclient.view;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.pellator.traverclient.R;
import com.pellator.traverclient.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressListFragment extends ListFragment {    
    /**
     * Index into mListData, not into the ListView; header rows are subtracted before it is stored.
     */
    private int                 mSelectedPosition = 0;  // 当前选中的地址项的位置
    /**
     * Parallel to mToView: key i is bound to view i, and the "Using" value is a Boolean read by
     * the img_selected binder.
     */
    private String[]            mFromKey = { "name", "Address", "Using" };
    private int[]               mToView = { R.id.txt_name, R.id.txt_address, R.id.img_selected };    
    /**
     * Changed by setNewLocation and reused by every loadData call, so a refresh repeats the last
     * location given.
     */
    private ReverseGeoCodeOption mReverseGeoCodeOption = new ReverseGeoCodeOption();
    private GeoCoder            mSearch = GeoCoder.newInstance();
    
    public AddressListFragment(FragmentActivity fragmentActivity, int initalPageSize) {
        super(fragmentActivity, initalPageSize);

        // 创建百度地理搜索回调，实现反地理查询
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Forward geocoding results are ignored; only the reverse lookup fills the list.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // 有错误
                }
                else {
                    // 获取地理编码结果，暂时不用实现
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // 有错误
                    debug("没有找到反地理编码结果");
                    // Failure is reported as -1, the same value loadData uses when the request
                    // cannot be sent.
                    onDataParsed(-1);
                }
                else if (result.getLocation() == null) {
                    // 没有位置信息
                    debug("没有找到反地理编码结果");
                    onDataParsed(-1);
                }
                else {
                    // 获取反向地理编码结果
                	List<PoiInfo> poiList = result.getPoiList();
                	// A missing POI list counts as zero rows, so onDataParsed receives 0 rather
                	// than -1.
                	final int size = poiList == null ? 0 : poiList.size();
                	int nItemAdded = 0;                	
                	// Size before this batch. Rows get a "Using" flag only when the list was
                	// empty: true for POI index 0 and false otherwise. Rows appended to a
                	// non-empty list carry no flag and bind as unticked. Because the test uses the
                	// POI index, a null first POI leaves no row ticked.
                	int oldSize = mListData.size();
                	for (int i = 0; i < size; ++i) {
                		PoiInfo poiInfo = poiList.get(i);
                		if (poiInfo == null) {
                		    continue;
                		}
                		
                		Map<String, Object> item = new HashMap<String, Object>();
                		item.put(mFromKey[0], poiInfo.name);
                		item.put(mFromKey[1], poiInfo.address);
                		if (oldSize == 0) {
                		    item.put(mFromKey[2], i == 0);       // 只有初次加载时才做此处理
                		}
                		mListData.add(item);
                		++nItemAdded;
                	}
                	
                	onDataParsed(nItemAdded);                	
                	debug("已获取反地理编码结果，count = " + nItemAdded);
                }
            }
        };
        
        mSearch.setOnGetGeoCodeResultListener(listener);
    }
    
    protected String getNoneDataDesc() {
        return mActivity.getString(R.string.address_list_none);
    }
    
    @Override
    protected void initAdapter() {
        mListAdapter = new SimpleAdapter(mActivity, mListData, R.layout.item_address, mFromKey, mToView);
        mListAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Returning true stops SimpleAdapter's own binding for these three views; any
                // other view id falls back to it.
                boolean isProcessed = false;
                switch(view.getId()) {
                    case R.id.txt_name:
                    case R.id.txt_address:
                        ((TextView) view).setText(textRepresentation);
                        isProcessed = true;
                        break;
                    case R.id.img_selected:
                        // A row without a "Using" key passes null here, which hides the checkmark.
                        if (data instanceof Boolean && ((Boolean) data).booleanValue()) {
                            view.setVisibility(View.VISIBLE);
                        }
                        else {
                            view.setVisibility(View.INVISIBLE);
                        }
                        isProcessed = true;
                        break;
                }
                return isProcessed;
            }
        });
    }

    // 当点击某一行时，更改ImageView的显示状态
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);        
        
        debug("onItemClick: mSelectedPosition = " + mSelectedPosition + ", position = " + position);
        
        // Clears the flag on the previously ticked row so it loses its checkmark on the next bind.
        if (mSelectedPosition >= 0 && mSelectedPosition < mListData.size()) {
            Map<String, Object> data = mListData.get(mSelectedPosition);
            data.put(mFromKey[2], false); // Using
        }
        else {
            Log.e(getClass().getSimpleName(), "Error: mSelectedPosition = " + mSelectedPosition + ", mListData.size() = " + mListData.size());
        }
        
        // 设置新选中地址：显示
        view.findViewById(R.id.img_selected).setVisibility(View.VISIBLE);    
        // The ListView position includes header rows; with one header, tapping the third data row
        // gives position 3 and data index 2.
        position -= mListView.getHeaderViewsCount();
        if(position >= 0 && position < mListData.size()) {
            mSelectedPosition = position;
            Map<String, Object> data = mListData.get(mSelectedPosition);
            data.put(mFromKey[2], true); // Using
        }
        else {
            Log.e(getClass().getSimpleName(), "Error: position = " + position + ", mListData.size() = " + mListData.size());
        }

        // Rebinds the rows so the old row's checkmark is hidden and the new one stays shown.
        mListAdapter.notifyDataSetChanged();
    }
    
    /**
     * 设置新的位置，然后重新加载数据
     * @param latLng
     */
    public void setNewLocation(LatLng latLng) {
        // A null point is ignored, leaving the old location and list in place.
        if (latLng != null) {
            mReverseGeoCodeOption.location(latLng);
            mSelectedPosition = 0;  // 重置选定的地址位置
            onRefresh();
        }
    }
    
    /**
     * 返回地址列表中选中的地址
     */
    public String getSelectedAddress() {
        // Empty string when the stored index is outside the list, for example before any data has
        // loaded.
        String data = "";
        if (mSelectedPosition >= 0 && mSelectedPosition < mListData.size()) {
            Map<String, Object> item = mListData.get(mSelectedPosition);
            if (item != null) {
                data = Utility.convertString(item.get(mFromKey[0]));
            }
        }
        return data;
    }
    
    @Override
    protected void loadData() {
        // A false return means the request was not sent. On success the rows arrive later through
        // the listener set in the constructor.
        boolean bResult = mSearch.reverseGeoCode(mReverseGeoCodeOption);        
        if (!bResult) {
            Toast.makeText(mActivity, "获取地址列表失败", Toast.LENGTH_SHORT).show();
            onDataParsed(-1);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mSearch.destroy();
    }
    
    @Override
    protected void onDataParsed(int loadedItems) {
        // Runs after the base handling, so pull-up loading stays off whatever the base class set.
        super.onDataParsed(loadedItems);
        // 因为数据全部是一次性加载的，所以不需要加载更多
        mListView.setPullUpLoadEnable(false);
    }
    
    @Override
    public void onRefresh() {
        super.onRefresh();
        // 因为数据全部是一次性加载的，所以不需要加载更多
        mListView.setPullUpLoadEnable(false);
    }
}
