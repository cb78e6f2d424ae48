/*
 * Loads a city's branches page by page from the REGION_BranchInfoList service and shows them as
 * numbered rows. The constructor fixes the request parameters: city, current location and a page
 * size of 10. Each loadData call adds the page number, and its callback turns Branch_1 to
 * Branch_count into row maps, appends them to mListData and reports through onDataParsed. In
 * navigation mode each row also gets its fence shapes from parseStopInfo, and the binder shows the
 * address and a navigation button; otherwise it shows the number of available cars. Every row
 * binds a running number that the click handlers use to find the row again.
 */
package com.pellator.traverclient.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MyLatLng;
import com.pellator.traverclient.data.StopInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类根据具体Item布局，适配具体的ListFragment，主要处理
 * 加载数据方法loadData和初始化适配器方法initAdapter。
 */
public class BranchListFragment extends ListFragment {
    /**
     * Fixed at construction; decides whether fences are parsed, what the remark shows and whether
     * the navigation button is wired.
     */
    private boolean             mIsNaviMode = false;
    /**
     * "BranchNo_" appears four times, so the number label, remark, navigation button and row
     * layout all receive the same running row number; each binder case uses it differently.
     */
    private String[]            mFromKey = {"BranchNo_", "BranchName", "Distance", "BranchNo_", "BranchNo_", "BranchNo_"}; 
    private int[]               mToView = {R.id.txt_branch_no_, R.id.txt_branch_name, R.id.txt_branch_distance, R.id.txt_branch_remark, R.id.btn_branch_navi, R.id.layout_item_branch};
    
    /**
     * @param isNaviMode 是否是查看导航模式
     */
    public BranchListFragment(FragmentActivity fragmentActivity, String cityCode, int loadCount, boolean isNaviMode) {
        super(fragmentActivity, loadCount);
        mIsNaviMode = isNaviMode;
        
        try {
            // mJsonParams keeps these values across pages; only PageNumber is rewritten in
            // loadData.
            mJsonParams.put("CityCode", cityCode);                      
            
            // Without a location fix, Lat and Lng are still sent, as empty strings.
            BDLocation location = JJHUtil.getLocation();                        
            if (location != null) {
                mJsonParams.put("Lat", "" + location.getLatitude());
                mJsonParams.put("Lng", "" + location.getLongitude());
            }
            else {                
                mJsonParams.put("Lat", "");
                mJsonParams.put("Lng", "");
            }
            // The page size sent is always "10", independent of the loadCount passed to the base
            // class.
            mJsonParams.put("PageCount", "10");            
        } catch (JSONException e2) {
            debug(e2.getMessage());
        }        
    }
    
    @Override
    protected String getNoneDataDesc() {
        return mActivity.getString(R.string.branch_list_none);
    }
    
    @Override
    public void loadData() {
        try {
            // Overwrites the previous page number, so each request asks for the base class's
            // current page.
            mJsonParams.put("PageNumber", "" + mPageNum);
        } catch (JSONException e2) {
            debug(e2.getMessage());
        }
        
        DataLoadedCallback dataLoadedCallback = new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String data) {
                // Requires the host activity to be a BaseActivity; a rejected response is reported
                // as -1.
                if (((BaseActivity) mActivity).isResponseOk(errorCode, data, false) == false) {
                    onDataParsed(-1);
                    return;
                }
                
                int count;
                try {                    
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt yields 0 when "count" is missing, so nothing is added and
                    // onDataParsed gets 0.
                    count = jsonObject.optInt("count");
                    
                    // Rows already loaded. The running number continues from here, so with 10 rows
                    // shown the third branch of the next page is numbered 13.
                    int size = mListData.size();
                    
                    for (int i = 1; i <= count; ++i) {
                        JSONObject jsobj = jsonObject.optJSONObject("Branch_" + i);
                        Map<String, Object> item = new HashMap<String, Object>();
                        
                        // These getters throw JSONException on a missing field. Rows appended
                        // earlier in this page stay in the list while the page is reported as -1.
                        JSONObject baseObj = jsobj.getJSONObject("Base");
                        JSONObject carObj = jsobj.getJSONObject("Car");
                        JSONObject locationObj = jsobj.getJSONObject("Location");
                        
                        item.put("BranchCode", baseObj.getString("BranchCode"));  // 网点编号
                        item.put("BranchName", baseObj.getString("BranchName"));
                        item.put("CenterCoorBaiduX", locationObj.getDouble("CenterCoorBaiduX"));  // 百度中心坐标
                        item.put("CenterCoorBaiduY", locationObj.getDouble("CenterCoorBaiduY"));  // 百度中心坐标
                        item.put("CenterCoorX", locationObj.getDouble("CenterCoorX"));  // 中心坐标纬度
                        item.put("CenterCoorY", locationObj.getDouble("CenterCoorY"));  // 中心坐标经度
                        item.put("CurrentCarsNumber", carObj.getInt("CurrentCarsNumber"));  // 剩余车辆
                        item.put("Distance", locationObj.getString("Distance"));  //距离
                        
                        item.put("Address", locationObj.getString("Address"));
                        
                        // 1-based number across all pages, stored under "BranchNo_" and bound to
                        // four views.
                        item.put(mFromKey[3], size + i);
                        
                        // Fences are parsed only in navigation mode, and a branch without a "Stop"
                        // object gets no "Stop" entry.
                        if (mIsNaviMode) {
                            JSONObject stopObj = jsobj.optJSONObject("Stop");
                            if (stopObj != null) {
                                item.put("Stop", parseStopInfo(stopObj));
                            }
                        }

                        mListData.add(item);
                    }
                    
                } catch (JSONException e) {
                    debug(e.getMessage());
                    onDataParsed(-1);
                    return;
                }
                
                // Reports the server's count, which equals the rows added when parsing finishes
                // without an exception.
                onDataParsed(count);
            }
        };
        
        LoadServerDataAPI.loadDataFromServer(mActivity, "REGION_BranchInfoList", mJsonParams.toString(), dataLoadedCallback, ConstantPool.getUrlVechile());
    }

    @Override
    protected void initAdapter() {
        mListAdapter = new SimpleAdapter(mActivity, mListData, R.layout.item_branch, mFromKey, mToView);
        mListAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {            
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Starts true so every listed case suppresses SimpleAdapter's default binding;
                // only unknown views fall through to it.
                boolean isProcessed = true;
                String value = null;
                
                switch (view.getId()) {                
                    // A number such as 3 is shown as "3、"; an empty value is shown empty.
                    case R.id.txt_branch_no_:
                        value = textRepresentation;
                        if (!StringUtil.isEmpty(value)) {
                            value += "、";
                        }
                        break;
                        
                    case R.id.txt_branch_distance:
                        value = textRepresentation;                        
                        if (StringUtil.isEmpty(value)) {
                            value = "";
                        }
                        break;
                     
                    // “网点名称”链接不在此处设置
                    case R.id.layout_item_branch:
                        // The tag holds the running number. The click passes it as the position to
                        // onItemClick with null parent and view and an id of -1, so that handler
                        // must not rely on those arguments.
                        view.setTag((Integer) data);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClick(null, null, (Integer) v.getTag(), -1);
                            }
                        });
                        break;
                      
                    case R.id.txt_branch_remark:
                        // The row map is looked up with the running number, not the adapter
                        // position.
                        Map<String, Object> mapData = getItemData((Integer) data);                        
                        if (mIsNaviMode) {
                            // 显示网点地址
                            value = Utility.convertString(mapData.get("Address"));
                            if (StringUtil.isEmpty(value)) {
                                value = "";
                            }
                        }
                        else {
                            // 显示可用车辆数目
                            value = Utility.convertString(mapData.get("CurrentCarsNumber"));                        
                            if (!StringUtil.isEmpty(value)) {
                                // For example "5" becomes "共5辆车".
                                value = "共" + value + "辆车";
                            }
                        }
                        break;
                        
                    case R.id.btn_branch_navi:
                        // Outside navigation mode the button is left as the layout defines it and
                        // gets no listener.
                        if (mIsNaviMode) {
                            view.setVisibility(View.VISIBLE);
                            view.setTag(data);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {                                    
                                    Object obj = v.getTag();
                                    // Ignores clicks whose tag is not an Integer, and rows that
                                    // getItemData cannot return.
                                    if (!(obj instanceof Integer)) return;
                                    
                                    Map<String, Object> item = getItemData((Integer) obj);
                                    if (item == null) return;
                                    
                                    BaseActivity activity = (BaseActivity) getActivity();                                    
                                    // Reads CenterCoorX as latitude and CenterCoorY as longitude,
                                    // the raw coordinates rather than the Baidu ones.
                                    double lat = Utility.convertDouble(item.get("CenterCoorX"));
                                    double lng = Utility.convertDouble(item.get("CenterCoorY"));
                                    String name = Utility.convertString(item.get("BranchName"), activity.getString(R.string.branch_location));
                                    BaseActivity.startMapNaviApp(activity, lat, lng, name, false);
                                }
                            });
                        }
                        break;
                        
                    default:
                        isProcessed = false;
                        break;
                }                
                
                // Only the text cases set value. The row layout and navigation button leave it
                // null, so they are never cast to TextView.
                if (value != null) {
                    TextView tv = (TextView) view;
                    tv.setText(value);
                }
                
                return isProcessed;
            }
        });
    }
    
    /**
     *解析网点的圈地围栏信息
     *@param stopObj 圈地信息的JSON数据
     *@return 返回与查看导航模式相关的圈地围栏信息
     */
    private ArrayList<StopInfo> parseStopInfo(JSONObject stopObj) {
        // 解析圈地信息
        int stopCount = stopObj.optInt("count");
        debug("stopCount = " + stopCount);
        // Each accepted fence becomes one StopInfo. A fence is skipped if its entry is missing, it
        // has no coordinates, its point count does not fit its type, or its type is unknown.
        ArrayList<StopInfo> retList = new ArrayList<StopInfo>();
        
        for (int j = 1; j <= stopCount; ++j) {
            // Fences are keyed Stop_1 to Stop_count; a missing key is skipped.
            JSONObject stopJson = stopObj.optJSONObject("Stop_" + j);
            
            if (stopJson == null) {
                debug("stopJson == null");
                continue;
            }
            
            /*
             * 百度坐标优先，取百度坐标和WGS84原始坐标之一
             */
            boolean bNeedConvert = false; // 是否需要进行坐标转换
            // Baidu coordinates are preferred. Only when they are empty are the GPS coordinates
            // used, and those are converted point by point below.
            String coordinates = stopJson.optString("BaiduCoordinates");
            if (StringUtil.isEmpty(coordinates)) {
                coordinates = stopJson.optString("Coordinates");
                if (StringUtil.isEmpty(coordinates)) {
                    debug("StringUtil.isEmpty(coordinates)");
                    continue;
                }
                bNeedConvert = true;
            }
            
            // Points are separated by commas and each point's values by spaces; for example "39.9
            // 116.4,39.8 116.5" gives two points.
            String[] coorArray = coordinates.split(",");
            StopInfo stopInfo = new StopInfo();
            stopInfo.mType = stopJson.optInt("Type");
            
            // 根据类型进行解析
            switch (stopInfo.mType) {
                // The continue statements in this switch move on to the next fence, not just out
                // of the switch. A circle needs exactly one point, a rectangle exactly four and a
                // polygon at least three.
                case 1: // 圆形圈地
                    if (coorArray.length != 1) {
                        debug("coordinatesArray.length != 1");
                        continue;
                    }
                    break;
                    
                case 2: // 矩形
                    if (coorArray.length != 4) {
                        debug("coordinatesArray.length != 4");
                        continue;
                    }
                    break;
                    
                case 3: // 多边形
                    if (coorArray.length < 3) {
                        debug("coordinatesArray.length < 3");
                        continue;
                    }
                    break;
                    
                // Any other type, including 0 from a missing "Type", drops the fence.
                default:
                    continue;
            }
            
            stopInfo.mPoints = new ArrayList<MyLatLng>();
            for (int m = 0; m < coorArray.length; ++m) {
                String str = coorArray[m];
                // 用空格分隔经纬度
                String[] latlng = str.split(" ");
                
                if (stopInfo.mType == 1) {
                    // A circle point has the form "lat lng radius". If it is malformed, break ends
                    // the point loop, and the fence is still added with no points.
                    if (latlng.length != 3) { // 圆在最后多一个半径
                        debug("stopInfo.mType == 1 && latLngArray.length != 3");
                        break;
                    }
                }
                else {
                    // For rectangles and polygons a malformed point is skipped, so the stored list
                    // can hold fewer points than the type requires.
                    if (latlng.length != 2) {
                        debug("latLngArray.length != 2");
                        continue;
                    }
                }
                
                // 取出纬度和经度，保存到表中
                double lat = Utility.convertDouble(latlng[0], Double.NaN);
                // An unparsable value becomes NaN before the range check below, and a point out of
                // range is dropped.
                double lng = Utility.convertDouble(latlng[1], Double.NaN);
                
                if (!Utility.isLatOk(lat) || !Utility.isLngOk(lng)) {
                    continue;
                }
                
                MyLatLng myLatLng = new MyLatLng();
                
                if (bNeedConvert) {
                    // 进行坐标转换
                    CoordinateConverter converter =  new CoordinateConverter();
                    // Converts raw GPS coordinates into Baidu's coordinate system so stored points
                    // match those read from BaiduCoordinates.
                    converter.from(CoordinateConverter.CoordType.GPS);
                    converter.coord(new LatLng(lat, lng));
                    LatLng desLatLng = converter.convert();
                    myLatLng.mLat = desLatLng.latitude;
                    myLatLng.mLng = desLatLng.longitude;                    
                }
                else {
                    myLatLng.mLat = lat;
                    myLatLng.mLng = lng;
                }
                stopInfo.mPoints.add(myLatLng);
                
                if (stopInfo.mType == 1) {
                    // The radius is truncated to an int, so "500.8" gives 500.
                    stopInfo.mRadius = (int) Utility.convertDouble(latlng[2]);
                }                  
                debug("stopInfo.mPoints.size() = " + stopInfo.mPoints.size());
            }
            
            // Added even when the point loop kept fewer points than the type needs.
            retList.add(stopInfo);
        }
        
        debug("stopList.size() = " + retList.size());
        
        return retList;
    }
}
