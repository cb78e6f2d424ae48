/*
 * Shows a paged list of cars near the current location, fetched from the server with a JSON
 * request built from one shared CityCarParam. The filter and sorter popups receive that same param
 * object and edit it. On confirm they call reloadData, which resets to page 1, while pull-up
 * load-more advances the page and calls loadData, whose callback appends rows to mListData.
 * onCreate must build the location, param, popups and layout before the first loadData. Tapping a
 * row requires login (request 1005) and then opens the order screen with request 1015. An OK
 * result from the order or map screen finishes this activity as well.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.pellator.JJHApplication;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CityCarParam;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.location.UserLocationCallback;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.CarFilterFragment;
import com.pellator.traverclient.view.CarListFragment;
import com.pellator.traverclient.view.PopupFragment;
import com.pellator.traverclient.view.PopupSorterFragment;
import com.pellator.traverclient.widget.PullDownListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功   能：   当天用车
 *
 */
public class CarUseNowActivity extends BaseActivity implements View.OnClickListener {
    
    protected PullDownListView mPullDownList;
    /**
     * Container view where the filter and sorter popups are placed by fragment transactions in
     * showFragment.
     */
    private final int mFrameLayoutId = com.pellator.traverclient.R.id.fragment_pop_up_container;
    
    /**
     * Row maps shared by reference with mPullDownAdapter. loadData's parser only appends to this
     * list, so it must be cleared before page 1 is requested again.
     */
    protected List<Map<String, Object>> mListData;
    
    /**
     * Index into mListData, already adjusted for header rows. It is set on item click and read by
     * startOrderActivity, including when that runs after the 1005 login result.
     */
    protected int mClickedItemPosition;
    
    protected SimpleAdapter mPullDownAdapter;
    /**
     * mFromKey and mToView are parallel arrays: the value under key i in each row map is bound to
     * view id i, so their order must match.
     */
    protected String[] mFromKey = { "Photo", "CarTypeName", "CarNum", "Info", "Address",
            "PricePerHour", "PricePerDay", "Distance"};
    protected int[] mToView = {R.id.image_car, R.id.text_car_brand, R.id.txt_car_plate, R.id.text_car_capability, R.id.text_car_parking_place, R.id.text_car_price_per_hour, R.id.text_car_price_per_day, R.id.text_car_distance};
    
    /**
     * Cleared when a response ends paging; onLoadMore then stops the footer instead of requesting
     * another page. reloadData sets it back to true.
     */
    protected boolean mHasMoreItem = true;
    
    /**
     * Read by initRequestParam and showLocation, and replaced when relocation returns a result.
     */
    protected LocationInfo mLocationInfo;//当前定位数据
    
    protected OnPopupConfirmListener mPopupConfirmListener;
    protected OnPopupHideListener mPopupHideListener;
    /**
     * The popup last placed in the container. showFragment only re-shows it rather than replacing
     * it, and a tap on the filler area hides it.
     */
    protected PopupFragment mLastFragment;
    
    protected CarFilterFragment mPopupFilterFragment;
    protected PopupSorterFragment mPopupSorterFragment;
    protected TextView mLocationText;
    protected TextView mSortText;
    
    /**
     * The same instance is handed to both popup fragments, so any filter or sort they change is
     * sent by the next loadData.
     */
    protected CityCarParam mRequestParam;
    
    protected SimpleAdapter.ViewBinder mViewBinder = new ItemViewBinder();
    
    /**
     * True while a request is in flight. onLoadMore ignores triggers during that time, so the same
     * page is never requested twice.
     */
    private boolean mIsLoading = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // All fields, the layout and the first load are set up here, whether or not saved state
        // is present.
        setContentLayout(R.layout.activity_car_use_now, true);
        mListData = new ArrayList<Map<String, Object>>();
        mLocationInfo = InitData.getLocationInfo();
        // The base class reload hook calls reloadData, so a retry starts again from page 1
        // with an empty list.
        setReloadCallback(new ReloadDataCallback() {
            
            @Override
            public void reLoadData() {
                reloadData();
            }
        });
        
        // mLocationInfo must already be set because initRequestParam reads it. The param must
        // exist before the popups are constructed, since they keep the instance.
        initRequestParam();
        mPopupConfirmListener = new OnPopupConfirmListener();
        mPopupHideListener = new OnPopupHideListener();
        mPopupFilterFragment = new CarFilterFragment(this, mRequestParam, mPopupConfirmListener, mPopupHideListener);
        mPopupSorterFragment = new PopupSorterFragment(this, mRequestParam, mPopupConfirmListener, mPopupHideListener);
        
        // initLayout creates the adapter over mListData; it must run before loadData, whose
        // callback notifies that adapter.
        initLayout();
        
        //先请求Data进行显示，根据Data来传值
        loadData();
    }
    
    protected void initLayout() {
        setTitle(getString(R.string.car_use_now));
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);
        // The map button; its clicks reach onClick under R.id.image_custom.
        showCustomButton(R.drawable.car_map_transparent, this, 14.0f);
        
        mPullDownList = (PullDownListView) findViewById(R.id.pulldown_car_use_now);
        mPullDownAdapter = new SimpleAdapter(this, mListData, R.layout.item_car, mFromKey, mToView);
        mPullDownAdapter.setViewBinder(mViewBinder);
        mPullDownList.setAdapter(mPullDownAdapter);
        // Pull-up loading starts enabled and triggers automatically; the loadData callback turns
        // it off once no more pages are expected.
        mPullDownList.setPullUpLoadEnable(true);
        mPullDownList.setPullUpLoadMore(false);
        mPullDownList.setAutomaticLoadMore(true);
        mPullDownList.setPullDownListViewListener(new PullDownListViewListener());
        mPullDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows. With one header, for example, a tap at
                // position 3 maps to mListData index 2.
                mClickedItemPosition = position - mPullDownList.getHeaderViewsCount();
                // The order opens directly only when this returns true. Request code 1005 is
                // handled in onActivityResult to open the order once login has finished.
                if (startLoginActivityIfNotLoggedIn(1005)) {
                    startOrderActivity();
                }
            }
        });
        
        mLocationText = (TextView) findViewById(R.id.text_location);
        showLocation();
        mSortText = (TextView) findViewById(R.id.text_car_sort);
    }
    
    /**
     * Starts at page 1 with 15 rows per page, using the current city and coordinates. Every other
     * filter field keeps its CityCarParam default until a popup changes it.
     */
    protected void initRequestParam() {
        mRequestParam = new CityCarParam();
        mRequestParam.mmCityCode = mLocationInfo.getCurrentCityCode();
        mRequestParam.mmLat = mLocationInfo.getCurrentLat();
        mRequestParam.mmLng = mLocationInfo.getCurrentLng();
        mRequestParam.mmPageCount = 15;
        mRequestParam.mmPageNumber = 1;
    }
    
    /**
     * Sends the current page and filters from mRequestParam. The response rows are appended to
     * mListData, so callers asking for page 1 must clear the list first.
     */
    protected void loadData() {
        mIsLoading = true;
        JSONObject json = new JSONObject();
        try {
            // Every value is sent as a string by concatenating it with "".
            json.put("CityCode", "" + mRequestParam.mmCityCode);
            json.put("Lat", "" + mRequestParam.mmLat);
            json.put("Lng", "" + mRequestParam.mmLng);
            json.put("PageCount", "" + mRequestParam.mmPageCount);
            json.put("PageNumber", "" + mRequestParam.mmPageNumber);
            json.put("SortType", "" + mRequestParam.mmSortType);
            json.put("FilterRentType", "" + mRequestParam.mmFilterRentType);
            json.put("FilterPriceMin", "" + mRequestParam.mmFilterPriceMin);
            // Integer.MAX_VALUE stands for no upper price bound and is sent as an empty string.
            if (mRequestParam.mmFilterPriceMax == Integer.MAX_VALUE) {
                json.put("FilterPriceMax", "");//不设置最大值
            } else {
                json.put("FilterPriceMax", "" + mRequestParam.mmFilterPriceMax);
            }
            json.put("FilterEnergyType", "" + mRequestParam.mmFilterEnergyType);
            // A seat number of 0 means all seats, so the key is left out of the request entirely.
            if (mRequestParam.mmFilterSeatNumber > 0) {//0-所有
                json.put("FilterSeatNumber", "" + mRequestParam.mmFilterSeatNumber);
            }
            json.put("FilterGearbox", "" + mRequestParam.mmFilterGearbox);
            
            // Car types are single-character codes. An empty value becomes "0", meaning all types,
            // and a multi-character value is comma-joined, e.g. "123" → "1,2,3". The result is
            // sent without changing mRequestParam; only the "0" default is written back.
            String filterCarType = mRequestParam.mmFilterCarType;
            if (StringUtil.isEmpty(mRequestParam.mmFilterCarType)) {
                mRequestParam.mmFilterCarType = "0";//0表示所有种类
                filterCarType = "0";
            } else if (mRequestParam.mmFilterCarType.length() > 1) {
                String newType = "";
                int length = mRequestParam.mmFilterCarType.length();
                for (int i = 0; i < length; i++) {
                    newType += mRequestParam.mmFilterCarType.charAt(i) + ",";
                }
                // Drops the trailing comma left by the loop.
                filterCarType = newType.substring(0, newType.length() - 1);
            }
            json.put("FilterCarType", "" + filterCarType);
        } catch (JSONException e) {
            debug(e.getMessage());
        }
        
        // The callback runs later, and mIsLoading stays true until it arrives.
        LoadServerDataAPI.loadDataFromServer(this, "CAR_CarOperationBaseInfoList", json.toString(),
                new DataLoadedCallback() {
                    
                    @Override
                    public void dataLoadedCallback(String errorMessage, String resultMessage) {
                        // Cleared on success and on failure alike, so onLoadMore can retry either
                        // way.
                        mIsLoading = false;
                        
                        if (!isResponseOk(errorMessage, resultMessage)) {
                            if (mRequestParam.mmPageNumber > 1) {
                                mRequestParam.mmPageNumber--;
                            }
                            mPullDownList.setLoadFailed();
                        } else {
                            try {
                                // parseCarList appends into mListData and returns only the number
                                // of rows in this response.
                                int count = CarListFragment.parseCarList(resultMessage, mListData);
                                JSONObject json = new JSONObject(resultMessage);
                                hideLoadingView();
                                mPullDownList.stopRefresh();
                                mPullDownList.stopLoadMore();
                                
                                // A full page (15, matching mmPageCount) with hasmore 1 keeps
                                // pull-up enabled. For example, 15 rows with hasmore 0, or only 9
                                // rows, ends paging.
                                if (count >= 15 && json.optInt("hasmore") == 1) {
                                    mPullDownList.setPullUpLoadEnable(true);
                                } else {
                                    mHasMoreItem = false;
                                    mPullDownList.setPullUpLoadEnable(false);
                                }
                                
                                // An empty page on a list that already has rows returns without
                                // notifying. The no-data toast appears only when the whole list is
                                // empty.
                                if (count == 0) {
                                    if (mListData.size() > 0) {
                                        return;
                                    }
                                    showToast(getString(R.string.string_no_data));
                                }
                                mPullDownAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                debug(e.getMessage());
                                mPullDownList.setLoadFailed();
                            }
                        }
                    }
                }, ConstantPool.getUrlVechile());
    }
    
    /**
     * On the first call mLastFragment is null, so equals is false and the fragment is placed with
     * replace.
     */
    private void showFragment(PopupFragment fragment) {
        // A popup already in the container was only hidden by OnPopupHideListener, so showing it
        // again keeps its state.
        if (fragment.equals(mLastFragment)) {//与上一个相同，show出来即可
            getSupportFragmentManager().beginTransaction()
                    .show(mLastFragment)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(mFrameLayoutId, fragment)
                    .commit();
            mLastFragment = fragment;
            
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.car_filter_bar://筛选
            showFragment(mPopupFilterFragment);
            break;
        case R.id.car_sorter_bar://排序
            showFragment(mPopupSorterFragment);
            break;
        case R.id.view_pop_up_filler://点击其他区域消失
            mPopupHideListener.onHide(mLastFragment);
            break;
        case R.id.car_location_bar://重新定位
            LocationClient locationClient = JJHUtil.getLocationClient();
            // Relocating needs a location client. If none exists and initialization fails, a
            // network check starts and an error toast is shown instead.
            if (locationClient == null && !JJHUtil.initBaiduLocation(JJHApplication.getAppContext())) {
                NetWorkUtil.beginCheckNetwork();
                showToast(getString(R.string.string_locacation_nonetwork_error));
            } else {
                reloadLocation();
            }
            break;
        case R.id.image_custom://地图显示
            // Uses request code 1015, the same as the order screen, so an OK result from the map
            // also finishes this activity.
            Intent intent = new Intent(this, CarMapOrderActivity.class);
            startActivityForResult(intent, 1015);
            break;
        }
    }
    
    protected void showLocation() {
        // The address is shown in simplified form only when a location client exists and the
        // address is non-empty; otherwise the error string is shown.
        if (JJHUtil.getLocationClient() != null && mLocationInfo != null && !StringUtil.isEmpty(mLocationInfo.getCurrentAddress())) {
            String text = mLocationInfo.getCurrentAddress();
            text = StringUtil.simpleAddress(text);
            mLocationText.setText(text);
        } else {
            mLocationText.setText(R.string.string_locacation_error);
        }
    }
    
    /**
     * Clears the list and notifies the adapter before requesting, so old rows disappear. It also
     * resets paging to page 1 and restores mHasMoreItem.
     */
    protected void reloadData() {
        mHasMoreItem = true;
        mRequestParam.mmPageNumber = 1;
        mListData.clear();
        mPullDownAdapter.notifyDataSetChanged();
        mPullDownList.setStartLoading();
        loadData();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1005 is the login return; 1015 covers both the order screen and the map screen.
        switch (requestCode) {
        case 1005://登录完成,可以订车
            if (isLoggedIn()) {
                startOrderActivity();
            }
            break;
        case 1015://下单成功，finish主Activity
            // Any other result code leaves this activity open.
            if (resultCode == RESULT_OK) {
                setResultOkAndFinish();
            }
        }
    }
    
    /**
     * 启动订单Activity。
     */
    private void startOrderActivity() { 
        // The cast relies on the parser putting HashMap instances into mListData.
        Intent intent = CarSimpleOrderActivity.getStartIntent(this, getString(R.string.car_use_now), (HashMap<String, Object>) mListData.get(mClickedItemPosition));
        startActivityForResult(intent, 1015);
    }
    
    /**
     * Puts the car row and its branch code, name and coordinates into the intent. LocationCoorX
     * and LocationCoorY are treated as GPS latitude and longitude and converted to Baidu
     * coordinates with CoordinateConverter. The unboxing throws NullPointerException if either
     * coordinate is missing.
     */
    @Deprecated
    protected Intent getOrderIntent() {
        Intent intent = new Intent(this, CarSimpleOrderActivity.class);
        intent.putExtra("title", getString(R.string.car_use_now));
        intent.putExtra("CityCode", mLocationInfo.getCurrentCityCode());
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) mListData.get(mClickedItemPosition);
        intent.putExtra("CarData", map);
        
        HashMap<String, Object> branchData = new HashMap<String, Object>();
        branchData.put("BranchCode", (String) map.get("BranchCode"));
        branchData.put("BranchName", (String) map.get("BranchName"));
        double x = (Double) map.get("LocationCoorX");
        double y = (Double) map.get("LocationCoorY");
        branchData.put("CenterCoorX", x);
        branchData.put("CenterCoorY", y);
        
        CoordinateConverter convert = new CoordinateConverter();
        convert.from(CoordinateConverter.CoordType.GPS);
        convert.coord(new LatLng(x, y));
        LatLng baiduLatLng = convert.convert();
        branchData.put("CenterCoorBaiduX", baiduLatLng.latitude);
        branchData.put("CenterCoorBaiduY", baiduLatLng.longitude);
        intent.putExtra("BranchData", branchData);
        
        return intent;
    }
    
    private void reloadLocation() {
        // The label shows a locating message until the callback updates it.
        mLocationText.setText(R.string.string_merchant_localing);
        
        JJHUtil.addUserLocationCallback(this, true, new UserLocationCallback() {
            
            @Override
            public void onLocalationed(LocationInfo locationInfo) {
                // The callback removes itself on first delivery, so each relocation is handled
                // once.
                JJHUtil.removeUserLocationCallback(this);
                if (!CarUseNowActivity.this.isFinishing()) {
                    // A null result means no location was obtained, and the permission toast is
                    // shown. Otherwise the label is updated and the list reloads from page 1.
                    if (locationInfo == null) {
                        showToast(getString(R.string.require_location_permission));
                    } else {
                        mLocationInfo = locationInfo;
                        showLocation();
                        reloadData();
                    }
                }
            }
        });
    }
    
    protected class PullDownListViewListener implements PullDownListView.IPullDownListViewListener {
        
        @Override
        public void onRefresh() {
            reloadData();
        }
        
        @Override
        public void onLoadMore() {
            // Ignored while a request is pending or the activity is closing.
            if (isFinishing() || mIsLoading) {
                return;
            }
            
            if (!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
                NetWorkUtil.beginCheckNetwork();
                mPullDownList.setLoadFailed();
                showToast(getString(R.string.string_nonetwork_warn));
            } else if (mHasMoreItem) {
                // Asks for the next page; the callback appends its rows after the existing ones.
                mRequestParam.mmPageNumber++;//自增
                loadData();
            } else {
                // No more pages, so only the footer is dismissed.
                mPullDownList.stopLoadMore();
            }
            
        }
        
    }
    
    /**
     * Shared by both popups. The sort label is refreshed from the sorter even when the filter
     * confirmed, and then the list reloads.
     */
    protected class OnPopupConfirmListener implements PopupFragment.OnConfirmListener {
        
        @Override
        public void onConfirm() {
            mSortText.setText(mPopupSorterFragment.getSortTextId());
            reloadData();
        }
    }
    
    /**
     * Hides the fragment without removing it, so showFragment can show it again with its state
     * intact.
     */
    protected class OnPopupHideListener implements PopupFragment.OnHideListener {
        
        @Override
        public void onHide(PopupFragment fragment) {
            getSupportFragmentManager().beginTransaction()
                    .hide(fragment)
                    .commit();
        }
    }
    
    /**
     * Returning false for unlisted views lets SimpleAdapter apply its default binding.
     */
    protected class ItemViewBinder implements SimpleAdapter.ViewBinder {
        
        @SuppressWarnings("deprecation")
        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            boolean isSetOk = true;
            switch (view.getId()) {
            case R.id.image_car:
                // The image is loaded from the URL text through FinalBitmap.
                FinalBitmap fb = JJHUtil.getFinalBitmap(getApplicationContext());
                fb.display(view, textRepresentation);
                break;
            case R.id.text_car_price_per_hour:
            case R.id.text_car_price_per_day:
                ((TextView) view).setText(String.format("%.0f", Utility.convertDouble(textRepresentation)));
                break;
            case R.id.text_car_distance:
                // SimpleAdapter passes an empty string for a missing value, so no distance leaves
                // the view blank.
                if (StringUtil.isEmpty(textRepresentation)) {
                    textRepresentation = "";
                } else {
                    // A distance gets the "距您" prefix and a Chinese comma suffix.
                    textRepresentation = "距您" + textRepresentation + "，";
                }
                ((TextView) view).setText(textRepresentation);
                break;
            case R.id.txt_car_plate:
                if (StringUtil.isEmpty(textRepresentation)) {
                    textRepresentation = "";
                }
                ((TextView) view).setText(textRepresentation);
                break;
            default:
                isSetOk = false;
                break;
            }
            
            return isSetOk;
        }
    }
    
}
