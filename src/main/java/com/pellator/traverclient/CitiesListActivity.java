/*
 * Shows a city picker and returns the chosen city's name and code to the caller as the activity
 * result. onCreate reads the located city, then builds the lists and starts loading; the server
 * reply fills the shared city data list, the letter-to-position map and the located city's code
 * and status. Touch handlers on the letter strip read that map to scroll the city list. Each click
 * path checks the city's "Status" flag and either finishes through onCitySelected or shows a
 * not-yet-served toast.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择列表界面
 */
public class CitiesListActivity extends BaseActivity {
	
	private LayoutInflater mLayoutInflater;
	private ListView mCitiesList;
	private ListView mAlphabetsList;
	private GridView mHotCitiesGrid;
	private ViewGroup mLayoutHeaderCities;
	private SimpleAdapter mCitiesAdapter;
	private SimpleAdapter mAlphabetsAdapter;
	private SimpleAdapter mHotCitiesAdapter;
	/**
	 * Holds two kinds of rows: a letter row with only "CityName" set to one letter, and a city row
	 * with "CityName", "CityCode" and "Status" ("1" or "0").
	 */
	private List<Map<String, String>> mCitiesData;				//通过网络获取的城市数据
	private List<Map<String, String>> mAlphabetsData;			//字母索引的数据
	private List<Map<String, String>> mHotCitiesData;			//热门城市的数据

	private int mAlphabetHeight;							//字母索引的显示格的高度
	private TextView mTxtSeletedAlphabet;					//当前选定的英文字母
	/**
	 * Values are indexes into mCitiesData, not list positions; the header view count must be added
	 * before scrolling.
	 */
	private Map<String, Integer> mAlphabetsMap;				//26个英文字母在城市列表中的位置
	
	/**
	 * 27 characters: index 0 is "#", then A to Z. Both the strip rows and the touch-to-letter
	 * mapping index into this string.
	 */
	private String mAlphabets = new String("#" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	private String mLocatedCityName;						//定位的城市名称
	private String mLocatedCityCode;						//定位的城市代码
	/**
	 * Stays null until loadData finds the located city among the loaded rows, so a tap on the
	 * located city before then shows the toast.
	 */
	private String mLocatedCityStatus;						//定位城市是否已经开通
	private TextView mTxtSelectedCity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_cities_list, true);
		
		mLayoutInflater = getLayoutInflater();
		mCitiesData = new ArrayList<Map<String, String>>();
		mAlphabetsData = new ArrayList<Map<String, String>>();
		mHotCitiesData = new ArrayList<Map<String, String>>();
		mAlphabetsMap = new HashMap<String, Integer>();
		
		LocationInfo locationInfo = InitData.getLocationInfo();
		if(locationInfo != null) {
			String cityName = locationInfo.getCurrentBaiduCity();
			if(cityName != null) {
				// The "市" suffix is stripped here and again when matching loaded names, so both
				// sides are compared in the same form.
				mLocatedCityName = cityName.replace("市", "");
				mLocatedCityCode = InitData.getCityCode(cityName);
			}
		}
		
		// The reload callback and the first load both call loadData.
		setReloadCallback(new ReloadDataCallback() {
			@Override
			public void reLoadData() {
				loadData();
			}
		});

		initLayout();	/* 初始化UI */
		loadData();		/* 加载数据 */
	}

	private void initLayout() {
		/* 标题栏 */
		setTitle(getString(R.string.city_switch));
		showFavoriteButton(false);
		showShareButton(false);
		showSendButton(false);
		showQRCodeButton(false);
		
		mCitiesList = (ListView) findViewById(R.id.list_cities);
		mAlphabetsList = (ListView) findViewById(R.id.list_alphabets);
		mTxtSeletedAlphabet = (TextView) findViewById(R.id.txt_seleted_alphabet);
		
		/* 顶部区域 */
		mLayoutHeaderCities = (ViewGroup) mLayoutInflater.inflate(R.layout.header_of_cities_list, mCitiesList, false);
		mTxtSelectedCity = (TextView) mLayoutHeaderCities.findViewById(R.id.txt_city_selected);
		//已定位的城市，显示定位的城市
		if(mLocatedCityName != null) {
			mTxtSelectedCity.setText(mLocatedCityName);
			mTxtSelectedCity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the loaded status "1" counts as served; null (not loaded or not found)
					// and "0" both show the toast.
					if(mLocatedCityStatus != null && mLocatedCityStatus.equals("1")){
						onCitySelected(mLocatedCityName, mLocatedCityCode);
					}else{
						Toast.makeText(CitiesListActivity.this, getString(R.string.city_not_server_yet), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		//在标题下面的城市
		mCitiesAdapter = new SimpleAdapter(this, mCitiesData, R.layout.item_city, new String[] {"CityName"}, new int[] {R.id.txt_city});
		// Letter rows are told apart from city rows by their text alone: a single character from
		// 'A' to 'Z' gets the section colours, anything else the normal item style.
		mCitiesAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				TextView textView = (TextView) view;
				textView.setText(textRepresentation);
				
				boolean bIsAlphabet = textRepresentation.length() == 1 && textRepresentation.charAt(0) >= 'A' && textRepresentation.charAt(0) <= 'Z';
				
				textView.setTextColor(mResources.getColor(bIsAlphabet ? R.color.secondary_text : R.color.primary_text));
				textView.setBackgroundResource(bIsAlphabet ? R.color.background : R.drawable.button_white_noborder);
				return true;
			}
		});
		/* 城市列表 */
		mCitiesList.addHeaderView(mLayoutHeaderCities);
		mCitiesList.setAdapter(mCitiesAdapter);
		mCitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the header view, so position 0 is the header; subtracting the
				// header count maps back to mCitiesData.
				int headerCount = mCitiesList.getHeaderViewsCount();
				if(position >= headerCount){
					Map<String, String> cityInfo = mCitiesData.get(position - headerCount);
					String cityCode = cityInfo.get("CityCode");
					// Letter rows have no "CityCode" key, so get returns null and a tap on a
					// section letter does nothing.
					if(cityCode != null){
						if (cityInfo.get("Status").equals("1")) {	//城市已经开通
							onCitySelected(cityInfo.get("CityName"), cityCode);
						} else {
							Toast.makeText(CitiesListActivity.this, getString(R.string.city_not_server_yet), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		/* 英文字母显示列表 */
		mAlphabetsList.setDividerHeight(0);
		
		int alphabetsCount = mAlphabets.length();
		// Splits the height below the status and title bars evenly over the 27 rows. Example: 1920
		// − 60 − 140 = 1720, and 1720 / 27 = 63 pixels per row in integer division.
		mAlphabetHeight = (getScreenHeight() - getStatusBarHeight() - getTitleBarHeight()) / alphabetsCount;
		
		for(int i = 0; i < alphabetsCount; i++){
			Map<String, String> alphabet = new HashMap<String, String>();
			alphabet.put("A", mAlphabets.substring(i, i + 1));
			mAlphabetsData.add(alphabet);
		}
		
		mAlphabetsAdapter = new SimpleAdapter(this, mAlphabetsData, R.layout.item_alphabet, new String[] {"A"}, new int[] {R.id.txt_alphabet});
		mAlphabetsAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				ViewGroup.LayoutParams p = view.getLayoutParams();
				p.height = mAlphabetHeight;
				view.setLayoutParams(p);
				((TextView) view).setText(textRepresentation);
				return true;
			}
		});
		mAlphabetsList.setAdapter(mAlphabetsAdapter);
		mAlphabetsList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						v.setBackgroundColor(mResources.getColor(R.color.alphabets_background));
						// Maps the finger's y to a row. With 63-pixel rows, y = 200 gives 200 / 63
						// = 3, which is "C"; the clamps below keep drags above or below the strip
						// on "#" or "Z".
						int topIndex = (int) event.getY() / mAlphabetHeight;
						if(topIndex < 0){
							topIndex = 0;
						}
						if(topIndex >= mAlphabets.length()){
							topIndex = mAlphabets.length() - 1;
						}
						String seletedAlphabet = mAlphabets.substring(topIndex, topIndex + 1);
						mTxtSeletedAlphabet.setText(seletedAlphabet);
						mTxtSeletedAlphabet.setVisibility(View.VISIBLE);
						Object objIndex = mAlphabetsMap.get(seletedAlphabet);
						if(objIndex != null){
							// Example: if "A" has three cities, the "B" row sits at index 4 in
							// mCitiesData and, with one header, at list position 5.
							int index = (Integer) objIndex + mCitiesList.getHeaderViewsCount();
							mCitiesList.setSelection(index);
						} else {
							// "#" never has a map entry, so it scrolls to position 0, the header.
							// A letter with no cities leaves the list where it is.
							if(seletedAlphabet.equals("#"))
							{
								mCitiesList.setSelection(0);
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						v.setBackgroundColor(mResources.getColor(R.color.transparent));
						// The big letter stays visible for half a second after the finger lifts.
						mTxtSeletedAlphabet.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTxtSeletedAlphabet.setVisibility(View.GONE);
							}
						}, 500);
						
						break;
				}
				// Returning false leaves the event to the ListView's own handling.
				return false;
			}
		});
		
		/* 热门城市列表 */
		mHotCitiesGrid = (GridView) findViewById(R.id.grid_hot_cities);
		mHotCitiesAdapter = new SimpleAdapter(this, mHotCitiesData, R.layout.item_hot_city, new String[] {"CityName"}, new int[] {R.id.txt_hot_city});
		mHotCitiesGrid.setAdapter(mHotCitiesAdapter);
		mHotCitiesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The grid has no header views, so the position indexes mHotCitiesData directly.
				Map<String, String> cityInfo = mHotCitiesData.get(position);
				if (cityInfo.get("Status").equals("1")) {	//城市已经开通
					onCitySelected(cityInfo.get("CityName"), cityInfo.get("CityCode"));
				} else {
					Toast.makeText(CitiesListActivity.this, getString(R.string.city_not_server_yet), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	private void loadData() {
		// Calls the "REGION_CityInfoList" service with an empty JSON request; the callback shows
		// the failure view on an error or bad response.
		LoadServerDataAPI.loadDataFromServer(this, "REGION_CityInfoList", "{}",  new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String err, String result) {
				if(!isResponseOk(err, result)) {
					showLoadFailedView();
				} else {
					try {
						JSONObject jsonCitiesData = new JSONObject(result);
						int hotCitiesCount = jsonCitiesData.optInt("count");
						// Nothing is parsed unless the top-level "count" is above 0; otherwise
						// the failure view is shown.
						if(hotCitiesCount > 0) {
							// Looks for one object per letter under "City_A" through "City_Z";
							// missing letters or ones with a count of 0 or less add no rows.
							for(char alphabet = 'A'; alphabet <= 'Z'; alphabet++){
								String alphabetKey = "City_" + alphabet;
								JSONObject jsonAlphabet = jsonCitiesData.optJSONObject(alphabetKey);
								if(jsonAlphabet != null) {
									int cityCount = jsonAlphabet.optInt("count");
									if(cityCount > 0) {
										String alphabetStr = String.valueOf(alphabet);
										
										// Records the index the letter row is about to take,
										// before it is added, so the strip jumps to the section
										// heading.
										mAlphabetsMap.put(alphabetStr, mCitiesData.size());
										Map<String, String> data = new HashMap<String, String>();
										data.put("CityName", alphabetStr);
										mCitiesData.add(data);
										// Cities are numbered from "City_1" to "City_<count>"; a
										// missing number is skipped without adding a row.
										for(int i = 1; i <= cityCount; i++) {
											JSONObject jsonCitiesInfo = jsonAlphabet.optJSONObject("City_" + i);
											if(jsonCitiesInfo != null) {
												Map<String, String> cityInfo = new HashMap<String, String>();
												cityInfo.put("CityName", jsonCitiesInfo.optString("CityName"));
												cityInfo.put("CityCode", jsonCitiesInfo.optString("CityCode"));
												int status = jsonCitiesInfo.optInt("Status");//是否开通
												// Any status other than 1, including a missing one,
												// is stored as "0", which every click path treats as
												// not served.
												cityInfo.put("Status", (status == 1) ? "1" : "0");
												mCitiesData.add(cityInfo);
											}
										}
									}
								}
							}
							mCitiesAdapter.notifyDataSetChanged();
							
							// With no hot cities the grid's parent container is hidden as a whole.
							if(mHotCitiesData.size() == 0) {
								((ViewGroup) mHotCitiesGrid.getParent()).setVisibility(View.GONE);
							} else {
								mHotCitiesAdapter.notifyDataSetChanged();//热门城市
							}
							
							/* 查找定位的城市 */
							if(!StringUtil.isEmpty(mLocatedCityName)) {
								int citiesCount = mCitiesData.size();
								// The first row whose name, without "市", equals the located name
								// wins; letter rows hold one letter and so do not match normal
								// city names.
								for(int i = 0; i < citiesCount; i++) {
									Map<String, String> cityInfo = mCitiesData.get(i);
									String cityName = cityInfo.get("CityName").replace("市", "");
									if(cityName.equals(mLocatedCityName)) {
										// Replaces the code read from InitData with the loaded
										// code when a match is found.
										mLocatedCityCode = cityInfo.get("CityCode");
										mLocatedCityStatus=cityInfo.get("Status");
										break;
									}
								}
							}
							/* 隐藏不需要的View */
							hideLoadingView();
							hideLoadFailedView();
						} else {
							showLoadFailedView();
						}
					} catch (JSONException e) {
						// A parse error is only logged, so the loading view is left as it was.
						debug(e.toString());
					}
				}
			}
		}, ConstantPool.getUrlVechile()); //与车辆公共url
	}
	
	public void onClick(View v)
	{
		switch(v.getId()){
		}
	}
	
	private void onCitySelected(String cityName, String cityCode) {
		// Puts the result extras on the launching intent; null name or code is sent as an empty
		// string.
		Intent intent = getIntent();
		intent.putExtra("CityName", cityName == null ? "" : cityName);
		intent.putExtra("CityCode", cityCode == null ? "" : cityCode);

		setResult(RESULT_OK, intent);
		finish();
	}
}
