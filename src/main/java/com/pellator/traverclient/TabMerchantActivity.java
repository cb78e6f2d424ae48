/*
 * Shows a paged list of merchants fetched from the server, filtered by one category from m_types
 * and sorted by one command from sortCmdArray. Sort tabs, the sort and category drop-downs,
 * location callbacks and the list's pull gestures all lead to onRefresh, which resets paging to
 * page 1 and calls loadMerchantList. That method builds a JSON request from city, member,
 * location, category, sort command and page number. Its callback parses the reply into type-2 list
 * items and advances pageNumber when the server reports more pages. Paging state (pageNumber,
 * hasMore, isNewTypeShow) and the cached query coordinates are shared between refreshes and
 * load-more calls. The instance also registers itself in JJHUtil.g_merchantActivity until
 * onDestroy.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.adapter.ClassifyChildAdapter;
import com.pellator.traverclient.adapter.ClassifyFatherAdapter;
import com.pellator.traverclient.adapter.SearchSortAdapter;
import com.pellator.traverclient.adapter.TabMerchantViewAdapter;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.MerchantInfo;
import com.pellator.traverclient.data.MerchantTypeInfo;
import com.pellator.traverclient.location.UserLocationCallback;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.PullDownListView;
import com.pellator.traverclient.widget.PullListItem;
import com.pellator.traverclient.widget.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance serves as click listener, location callback, pull-list listener and item-click
 * listener for the sort and category lists, so every handler works on the same paging and filter
 * fields.
 */
public class TabMerchantActivity extends Activity implements View.OnClickListener,UserLocationCallback,PullDownListView.IPullDownListViewListener,AdapterView.OnItemClickListener {
	
	private static final String tag = "TabMerchantActivity";	
	private PullDownListView m_listView;
	
	
	
	private TabMerchantViewAdapter m_adapter;
	/**
	 * Backing list of the adapter; init seeds it with one type-16 item that is never removed, and
	 * merchants are appended as type-2 items, so size() <= 1 means no merchants are shown.
	 */
	private ArrayList<PullListItem> m_listItems = null;
	
	private Intent mIntent;
	private View base_loading_lay;
	//重新加载
	private View load_failed_lay;
	private ImageView merchant_index_lay_qr_code_img;
	// 默认加载第一页
	private int pageNumber = 1;
	private boolean hasMore = true;
	// Incremented by every onRefresh; replies to older requests are ignored.
	private int m_loadSeq = 0;
	/**
	 * Set true by every onRefresh so the first successful reply rebuilds and re-attaches the
	 * adapter; cleared after that reply.
	 */
	private boolean isNewTypeShow = true;
	private View m_viewlNetworkError;
	
	/**
	 * True when the last page-1 load found a location object; setLocationInfo only reloads while
	 * this is false.
	 */
	private boolean m_bLoadByLocation = true;
	private ArrayList<MerchantTypeInfo> m_types ;
	//排序
	private int sortType = 0;
	//搜索分类
	private int fatherType = 0;
	//选择中，the selected filter
	private int filterSelectIndex = -1;
	
	/**
	 * Coordinates captured on page 1 and reused for every later page, so all pages of one query
	 * use the same position; they become empty when page 1 has no usable fix.
	 */
	private String m_strQLat = "", m_strQLng = "";
	
	/**
	 * Both arrays are replaced in init by resource arrays; sortCmdArray is indexed by flag, which
	 * reaches 4, so it needs at least five entries.
	 */
	String[] sortTypeArray = new String[5];//sort type contents
	String[] sortCmdArray = new String[5];// comands
	private TextView merchant_from_me_recently;//离刚前距离
	private TextView merchant_highest_evaluation; //评分最高
	private TextView merchant_per_consumption;//人均消费
	private TextView merchant_intelligent_sorting;//智能排序
	private TextView merchant_textview_tab_top_search;//搜索框
	private ImageView merchant_imageview_tab_top_search;//搜索按钮
	/**
	 * Order must match the indexes passed to selcetSort: 0 intelligent sorting, 1 distance, 2
	 * highest rating, 3 per-capita spend.
	 */
	private ArrayList<TextView> sorts;
	private ImageView merchant_per_consumption_img;
	
	private LinearLayout merchant_sort_bar_layout;
	private TransparentProgressDialog progressDialog;
	/**
	 * Values 0 to 2 come from the first three tabs; the per-capita tab alternates between 3 and 4.
	 */
	private int flag = 0; // index into sortCmdArray
	private boolean up_sort = true; //true:发送3的命令，false:发送4的命令
	//分类界面
	private boolean click_classify = false;
	RelativeLayout merchant_classify_bar; 
	LinearLayout linearlayout_rearch_show_topview; 
	LinearLayout merchant_linearlayout_classify;
	LinearLayout merchant_linearlayout_filters;
	ListView merchant_listview_classify_child;
	ListView merchant_listview_classify_father;
	ImageView merchant_imageview_masking_classify;
	
	ClassifyChildAdapter m_childAdapter;
	ClassifyFatherAdapter m_fatherAdapter;
	//排序
	SearchSortAdapter m_sortAdapter ;
	RelativeLayout merchant_sort_bar ;
	TextView textview_merchant_classify;
	TextView textview_merchant_sort;
	ListView merchant_listview_sort;
	/**
	 * First visible list position saved by rememberCurrentPos; -1 means nothing saved, so
	 * resetCurrentPos does nothing.
	 */
	private int index = -1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_tab_merchant_page);
		init();
	}
	
	/**
	 * Finds all views, wires listeners and starts the first load. The sorts list, base_loading_lay
	 * and load_failed_lay must all be set before the closing selcetSort(0), because that call
	 * touches them and triggers onRefresh.
	 */
	private void init(){
		merchant_intelligent_sorting=(TextView) findViewById(R.id.merchant_intelligent_sorting);
		merchant_from_me_recently=(TextView) findViewById(R.id.merchant_from_me_recently);
		merchant_highest_evaluation=(TextView) findViewById(R.id.merchant_highest_evaluation);
		merchant_per_consumption=(TextView) findViewById(R.id.merchant_per_consumption);
		merchant_per_consumption_img=(ImageView) findViewById(R.id.merchant_per_consumption_img);
		merchant_sort_bar_layout=(LinearLayout) findViewById(R.id.merchant_sort_bar_layout);
		sorts = new ArrayList<TextView>();
		sorts.add(merchant_intelligent_sorting);
		sorts.add(merchant_from_me_recently);
		sorts.add(merchant_highest_evaluation);
		sorts.add(merchant_per_consumption);
		merchant_intelligent_sorting.setOnClickListener(this);
		merchant_from_me_recently.setOnClickListener(this);
		merchant_highest_evaluation.setOnClickListener(this);
		merchant_per_consumption.setOnClickListener(this);
		merchant_textview_tab_top_search=(TextView) findViewById(R.id.merchant_textview_tab_top_search);
		merchant_imageview_tab_top_search=(ImageView) findViewById(R.id.merchant_imageview_tab_top_search);
		merchant_index_lay_qr_code_img=(ImageView) findViewById(R.id.merchant_index_lay_qr_code_img);
		merchant_textview_tab_top_search.setOnClickListener(this);
		merchant_imageview_tab_top_search.setOnClickListener(this);
		merchant_index_lay_qr_code_img.setOnClickListener(this);
		// Registers this instance globally; onDestroy clears it again.
		JJHUtil.g_merchantActivity = this;
		sortTypeArray = this.getResources().getStringArray(R.array.sorttypes);
		sortCmdArray =  this.getResources().getStringArray(R.array.sortcmds);
		m_listView = (PullDownListView)findViewById(R.id.pulldown_merchant_listview);
		merchant_sort_bar = (RelativeLayout) findViewById(R.id.merchant_sort_bar);
		merchant_classify_bar = (RelativeLayout) findViewById(R.id.merchant_classify_bar);
		
		linearlayout_rearch_show_topview = (LinearLayout) findViewById(R.id.linearlayout_rearch_show_topview);
		merchant_linearlayout_classify = (LinearLayout) findViewById(R.id.merchant_linearlayout_classify);
		merchant_linearlayout_filters = (LinearLayout) findViewById(R.id.merchant_linearlayout_filters);
		
		merchant_imageview_masking_classify = (ImageView) findViewById(R.id.merchant_imageview_masking_classify);
		merchant_imageview_masking_classify.setOnClickListener(this);
		merchant_sort_bar.setOnClickListener(this);
		merchant_classify_bar.setOnClickListener(this);
		
		textview_merchant_sort = (TextView) findViewById(R.id.textview_merchant_sort);
		textview_merchant_classify = (TextView) findViewById(R.id.textview_merchant_classify);
		
		merchant_listview_sort = (ListView) findViewById(R.id.merchant_listview_sort);
		merchant_listview_sort.setOnItemClickListener(this);
		
		merchant_listview_classify_father = (ListView) findViewById(R.id.merchant_listview_classify_father);
		merchant_listview_classify_father.setOnItemClickListener(this);
		merchant_listview_classify_child = (ListView) findViewById(R.id.merchant_listview_classify_child);
		merchant_listview_classify_child.setOnItemClickListener(this);
		
		load_failed_lay = findViewById(R.id.load_failed_lay);
		load_failed_lay.setOnClickListener(this);
		
		// The network error banner is shown only if the network is unavailable at creation; the
		// view is kept for getNetworkErrorView either way.
		View v = this.findViewById(R.id.lay_network_error_merchant);
		if(v != null){
			//检测网络
			if(!NetWorkUtil.isNetWorkAvailable(getApplicationContext())){
				v.setVisibility(View.VISIBLE);
				NetWorkUtil.beginCheckNetwork();
			}
			m_viewlNetworkError = v;
			v.setOnClickListener(this);
		}
		this.m_listItems = new ArrayList<PullListItem>();
		// Seed item that keeps the list non-empty; the removal loops only drop type-2 items, so it
		// survives every refresh.
		PullListItem item = new PullListItem();
		item.type = 16;
		m_listItems.add(item);
		m_adapter = new TabMerchantViewAdapter(this, m_listItems);
		m_listView.setAdapter(m_adapter);
		// Pull-up loading is enabled with automatic load-more; stopMore turns these off once the
		// server reports no further pages.
		this.m_listView.setPullUpLoadEnable(true);
		this.m_listView.setPullUpLoadMore(false);
		this.m_listView.setAutomaticLoadMore(true);
		this.m_listView.setPullDownListViewListener(this);
		//设置顶部按钮
		setMenuButtons();
		setAdapters();
		this.base_loading_lay = findViewById(R.id.base_loading_lay);
		ImageView v11 = (ImageView) this.base_loading_lay.findViewById(R.id.base_loading_img_circle);
		// Measures the spinner with mode-0 (unspecified) specs to get its natural size, then
		// enlarges its layout by 2.2; e.g. a 40x40 image becomes 88x88.
		v11.measure(View.MeasureSpec.makeMeasureSpec(0, 0),
				View.MeasureSpec.makeMeasureSpec(0, 0));
		v11.layout(0, 0, v11.getMeasuredWidth(), v11.getMeasuredHeight());
		int w1 = v11.getMeasuredWidth();
		int h1 = v11.getMeasuredHeight();
		ViewGroup.MarginLayoutParams laParams = (ViewGroup.MarginLayoutParams) v11.getLayoutParams();
		laParams.width = (int) (w1 * 2.2d);
		laParams.height = (int) (h1 * 2.2d);
		v11.setLayoutParams(laParams);
		
		Animation anin=AnimationUtils.loadAnimation(this,R.anim.acti_loanding);  
		v11.startAnimation(anin);
		
		this.base_loading_lay.setVisibility(View.VISIBLE);
		
		// Highlights the first tab and starts the first page-1 load.
		selcetSort(0);
		
	}
	//设置顶部list
	private void setAdapters() {
		// 显示排序
		m_sortAdapter = new SearchSortAdapter(this, sortTypeArray );
		merchant_listview_sort.setAdapter(m_sortAdapter);
		
		ArrayList<MerchantTypeInfo> types = InitData.getCurrentAllTypes();
		if(types == null){
			types = InitData.getPrevAllTypes(this);
		}
		if(types != null){
			m_types = types;
			linearlayout_rearch_show_topview.setVisibility(View.VISIBLE);
			// 显示分类
			m_fatherAdapter = new ClassifyFatherAdapter(this, m_types );
			merchant_listview_classify_father.setAdapter(m_fatherAdapter);
			
			// Assumes a non-empty list; fatherType is still 0 at this point.
			MerchantTypeInfo type = m_types.get(fatherType);
			String menuIcon = type.getMenuIcon();
			if (menuIcon.toLowerCase(Locale.ENGLISH).startsWith("http")) {
				JJHUtil.getFinalBitmap(getApplicationContext());
				ImageUtil.getTransparentBitmap(getApplicationContext());
			} else {
				ConstantPool.getMenuIcon(menuIcon);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		int nId = v.getId();
		switch(nId){
			case R.id.home_imageview_tab_top_triangle:
				mIntent = new Intent(this,CitiesListActivity.class);
				this.startActivityForResult(mIntent,1004);
				break;
			case R.id.home_textview_tab_title_city:
				mIntent = new Intent(this,CitiesListActivity.class);
				this.startActivityForResult(mIntent,1004);
				break;
			case R.id.lay_network_error_merchant:
					if(Build.VERSION.SDK_INT > 10){
						Intent intentNetwork = new Intent("android.settings.WIRELESS_SETTINGS");
						startActivity(intentNetwork);
					} else {
						Intent intent = new Intent();
						ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						intent.setComponent(component);
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent);
					}
				break;
			// Hides the failure panel and reloads from page 1.
			case R.id.load_failed_lay:
				//点击刷新
				load_failed_lay.setVisibility(View.GONE);
				onRefresh();
				
				break;
				//分类
			case R.id.merchant_classify_bar:
				if(merchant_linearlayout_classify.getVisibility() == View.VISIBLE){
					merchant_sort_bar_layout.setVisibility(View.VISIBLE);
					merchant_linearlayout_classify.setVisibility(View.GONE);
					merchant_linearlayout_filters.setVisibility(View.GONE);
				}else{
					merchant_sort_bar_layout.setVisibility(View.GONE);
					merchant_listview_sort.setVisibility(View.GONE);
					merchant_linearlayout_classify.setVisibility(View.VISIBLE);
					if (m_types != null && m_types.size() > 0) {
						if (fatherType < 0 || fatherType >= m_types.size())
						{
							fatherType = 0;
						} 
						String strName = m_types.get(fatherType).getTypeName();
						Log.d(tag, "strName>>>>>>>>"+strName);
						m_fatherAdapter.setSelectItem(strName);
						m_fatherAdapter.notifyDataSetChanged();
					}
					if(filterSelectIndex == 0){
						if(merchant_linearlayout_filters.getVisibility() == View.GONE){
							filterSelectIndex = 0;
							merchant_linearlayout_filters.setVisibility(View.VISIBLE);
						} else {
							merchant_linearlayout_filters.setVisibility(View.GONE);
						}
					} else {
						filterSelectIndex = 0;
						merchant_linearlayout_filters.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Each plain sort tab resets up_sort, so the next per-capita tap starts again with
			// command index 3.
			case R.id.merchant_from_me_recently:
				up_sort = true;
				flag = 1;
				selcetSort(1);
				merchant_per_consumption_img.setVisibility(View.GONE);
				break;
			case R.id.merchant_highest_evaluation:
				up_sort = true;
				flag = 2;
				selcetSort(2);
				merchant_per_consumption_img.setVisibility(View.GONE);
				break;
			case R.id.merchant_intelligent_sorting:
				up_sort = true;
				flag = 0;
				selcetSort(0);
				merchant_per_consumption_img.setVisibility(View.GONE);
				break;
			// Alternates on each tap: first tap sets flag 3 with the up icon, second tap flag 4
			// with the down icon, and so on. Both use tab index 3 for highlighting and reload.
			case R.id.merchant_per_consumption:
				if(up_sort){
					merchant_per_consumption_img.setVisibility(View.VISIBLE);
					merchant_per_consumption_img.setImageResource(R.drawable.ic_merchant_up);
					flag = 3;
					up_sort = false;
				}else {
					merchant_per_consumption_img.setImageResource(R.drawable.ic_merchant_down);
					flag = 4;
					up_sort = true;
				}
				selcetSort(3);
				break;
				//排序
			case R.id.merchant_sort_bar:
				m_sortAdapter.setSelectItem(sortTypeArray[sortType]);
				m_sortAdapter.notifyDataSetChanged();
				merchant_linearlayout_classify.setVisibility(View.GONE);
				merchant_listview_sort.setVisibility(View.VISIBLE);
				if(filterSelectIndex == 1){
					if(merchant_linearlayout_filters.getVisibility() == View.GONE){
						filterSelectIndex = 1;
						merchant_linearlayout_filters.setVisibility(View.VISIBLE);
					} else {
						merchant_linearlayout_filters.setVisibility(View.GONE);
					}
				} else {
					filterSelectIndex = 1;
					merchant_linearlayout_filters.setVisibility(View.VISIBLE);
				}
				break;
			// Tapping the mask closes both the overlay and the category panel.
			case R.id.merchant_imageview_masking_classify:
				merchant_linearlayout_filters.setVisibility(View.GONE);
				merchant_linearlayout_classify.setVisibility(View.GONE);
				break;
			// Logged-in members open the scanner, whose result returns through onActivityResult
			// with QRCODE_ACTIVITY; others go to login, prefilled with the stored login id when
			// one exists.
			case R.id.merchant_index_lay_qr_code_img:
				MemberInfo member = InitData.getMemberInfo(getApplicationContext());
				if (member != null && member.isLogined()) {//判断用户是否已登录
					mIntent = new Intent(this,CaptureActivity.class);
					mIntent.setAction("com.bratetor.client.android.SCAN");
					Bundle bl1 = new Bundle();
					bl1.putString("op", "SCAN");
					mIntent.putExtras(bl1);
					this.startActivityForResult(mIntent,QRCODE_ACTIVITY);
				} else 
				{
					mIntent = new Intent(this,LoginActivity.class);
					if(member != null && !StringUtil.isEmpty(member.getLoginId())){
						mIntent.putExtra("account", member.getLoginId());
					}
				   
					this.startActivity(mIntent);
					  
				}
				break;
			// Both search views open SearchActivity with the current city code under the key
			// "provincecode".
			case R.id.merchant_textview_tab_top_search:
				Log.e(tag, "home_index_lay_search");
				String cityCode = InitData.getLocationInfo().getCurrentCityCode();
				mIntent = new Intent(this,SearchActivity.class);
				mIntent.putExtra("provincecode", cityCode);
				this.startActivity(mIntent);
				break;
			case R.id.merchant_imageview_tab_top_search:
				Log.e(tag, "home_index_lay_search");
				String cityCodr = InitData.getLocationInfo().getCurrentCityCode();
				mIntent = new Intent(this,SearchActivity.class);
				mIntent.putExtra("provincecode", cityCodr);
				this.startActivity(mIntent);
				break;
		}
	}
	private static final int QRCODE_ACTIVITY = 1;
	//二维码扫描结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case QRCODE_ACTIVITY:
			if(resultCode == Activity.RESULT_OK){
				ArrayList<String> strCodes = data.getStringArrayListExtra("codes");
				String payMode = data.getStringExtra("paymode");
				if(StringUtil.isEmpty(payMode)){
					payMode = "random";
				}
				String strVersion = data.getStringExtra("version");
				if(strCodes != null){
					if(progressDialog == null){
						progressDialog = new TransparentProgressDialog(this);
					}
					progressDialog.show();
					LoadServerDataAPI.uploadConsumption(this, strVersion, strCodes, payMode,progressDialog);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Colors tab i with the highlight color and all others black. The reload runs inside the loop
	 * exactly once, when j equals i; an index outside 0..3 recolors every tab black and loads
	 * nothing.
	 */
	private void selcetSort(int i) {
		for(int j=0;j<sorts.size();j++){
			if(i == j){
				sorts.get(j).setTextColor(Color.parseColor("#94cc3b"));
				this.load_failed_lay.setVisibility(View.GONE);
				this.base_loading_lay.setVisibility(View.VISIBLE);
				onRefresh();
			}else{
				sorts.get(j).setTextColor(Color.parseColor("#000000"));
			}
		}
	}
	
	/**
	 * 返回网络错误视图
	 * @return
	 */
	public View getNetworkErrorView(){
		return m_viewlNetworkError;
	}
	/**
	 * Clamps sortType and fatherType back to 0 when out of range before indexing, then writes the
	 * drop-down labels. The request's sort command comes from flag, which the sort tabs and the
	 * drop-down set.
	 */
	private void setMenuButtons() {
		if(sortType < 0 || sortType >= sortTypeArray.length){
			sortType = 0;
		}
		textview_merchant_sort.setText(sortTypeArray[sortType]);
		if (m_types != null) {
			int siz = m_types.size();
			if (fatherType < 0 || fatherType >= siz) {
				fatherType = 0;
				
			}
			MerchantTypeInfo type = m_types.get(fatherType);
			String menuIcon = type.getMenuIcon();
			if (menuIcon.toLowerCase(Locale.ENGLISH).startsWith("http")) {
				JJHUtil.getFinalBitmap(getApplicationContext());
				ImageUtil.getTransparentBitmap(getApplicationContext());
			} else {
				ConstantPool.getMenuIcon(menuIcon);
				
			}
			textview_merchant_classify.setText(type.getTypeName());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		JJHUtil.g_merchantActivity = null;
		JJHUtil.removeUserLocationCallback(this);
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
    /**
     * Updates the address shown by the adapter; the list is reloaded only when the last page-1
     * load had no location.
     */
    public void setLocationInfo(LocationInfo locInfo) {
    	if(!this.isFinishing()){
	    	m_adapter.setLocalAddr(locInfo.getCurrentAddress());
	    	if(!m_bLoadByLocation){
	    		onRefresh();
	    	}
    	}
    }

	@Override
	public void onLocalationed(LocationInfo location){
		if(!this.isFinishing()){
			JJHUtil.removeUserLocationCallback(this);
			m_adapter.onLocationBack(location);
			onRefresh();
		}
	}
	
	@Override
	public void onRefresh() {
		onRefresh(null);
	}
	
	/**
	 * Resets paging to page 1 and allows more pages again; reinitializes app data when no
	 * categories are known. The spinner is shown only while no merchants are listed, so a refresh
	 * keeps existing rows visible.
	 */
	public void onRefresh(String cityCode){
		if(m_types == null || m_types.size() <= 0) JJHUtil.reInit();
		if(this.m_listItems.size()<=1){//未实例化或未数据时显示菊花等待条
			this.base_loading_lay.setVisibility(View.VISIBLE);
		}
		this.isNewTypeShow = true;
		this.hasMore = true;
		this.pageNumber = 1;
		this.m_loadSeq++;
		this.m_listView.setStartLoading();
		loadMerchantList(cityCode);
	}
	
	/**
	 * Loads only when no request is running and no merchants are listed, so repeated calls do not
	 * duplicate requests.
	 */
	public void initData(){
		if(!m_listView.isLoading() && m_listItems.size() <= 1){
			onRefresh();
		}
	}
	
	/**
	 * Builds the request for the page in pageNumber and sends it; the callback decides whether to
	 * replace or append rows. When m_types is set, fatherType must index into it.
	 */
	private void loadMerchantList(String cityCode) {//正常加载数据
		String memberCode = InitData.getMemberCode(this.getApplicationContext());
		JSONObject json = new JSONObject();
		String typecode = "_all";
		if(m_types != null){
			MerchantTypeInfo type = m_types.get(fatherType);
			typecode = type.getClassType();
		}
		String sortCmd = sortCmdArray[flag];
		
		String strLng = "",strLat = "";
		// Only page 1 reads a fresh location; later pages reuse the cached strings so that every
		// page describes the same query.
		if(pageNumber == 1){
			BDLocation loc = JJHUtil.getLocation();
			if(loc != null){
				double lng = loc.getLongitude();
				double lat = loc.getLatitude();
				// A fix is used only if either coordinate exceeds 0.001; otherwise empty strings
				// are sent. m_bLoadByLocation becomes true whenever a location object exists, even
				// if its coordinates were rejected.
				if(lng > 0.001 || lat > 0.001){
					strLng = "" + lng;
					m_strQLng = strLng;
					strLat = "" + lat;
					m_strQLat = strLat;
				}
				m_bLoadByLocation = true;
			} else {
				m_bLoadByLocation = false;
			}
			m_strQLng = strLng;
			m_strQLat = strLat;
		} else {
			strLng = m_strQLng;
			strLat = m_strQLat;
		}
		// A null or empty city falls back to the current city from InitData.
		if(StringUtil.isEmpty(cityCode)){
			LocationInfo info = InitData.getLocationInfo();
			
			cityCode = info.getCurrentCityCode();
		}
		
		try {
			json.put("provincecode", cityCode);
			json.put("membercode", memberCode);
			json.put("lng", strLng);
			json.put("lat", strLat);
			json.put("typecode", typecode);
			json.put("sorttype", sortCmd);
			// Fifteen merchants per page; the failure toast below relies on the same size, showing
			// only after more than one page.
			json.put("pagecount", 15);
			json.put("pagenumber", pageNumber);
		} catch (JSONException e1) {
		}
		final String strParameter = json.toString();
		final int loadSeq = m_loadSeq;
		 
		DataLoadedCallback callback = new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(final String errorCode, final String resultMessage) {
				Log.e("TabMerchantActivity", "resultMessage>>"+resultMessage);
				if(loadSeq != m_loadSeq){
					return;
				}
				TabMerchantActivity.this.base_loading_lay.setVisibility(View.GONE);
				
				// A reply counts as success only with an empty error code and a message of at
				// least 20 characters; anything else goes to the failure branch.
				if( StringUtil.isEmpty(errorCode) && (StringUtil.isEmpty(resultMessage) == false) && (resultMessage.length() >= 20)){
					load_failed_lay.setVisibility(View.GONE);
					JSONTokener tok = new JSONTokener(resultMessage);
					hasMore = true;
					JSONObject jsonObject = null;
					int size = m_listItems.size();
					int count;
					try{
						Object obj = tok.nextValue();
						if(obj != null){
							jsonObject = (JSONObject)obj;
						}
						if(jsonObject == null){
							JJHUtil.showToast(getApplicationContext(), "未知的错误，数据解析失败");
							return;
						}
						// Copies all top-level keys into a map so hasmore can be converted
						// leniently; a missing or non-numeric value gives -1, and only exactly 1
						// keeps hasMore true.
						Iterator<String> keyIter = jsonObject.keys();
						Map<String,Object> values = new HashMap<String,Object>();
						
						while(keyIter.hasNext()){
							String key = keyIter.next();
							Object value;
							value = jsonObject.get(key);
							values.put(key, value);
						}
						int has = Utility.convertInt(values.get("hasmore"), -1);
						if (has == 1){
							hasMore = true;
						}
						else {
							hasMore = false;
						}
						
						// getInt throws when count is absent, which lands in the catch below.
						count = jsonObject.getInt("count");
						if(count > 0){
							// On page 1 the old merchants are removed only after the new reply
							// parses, so they stay visible while loading. The loop runs backwards
							// so removals do not shift unvisited indexes.
							if(pageNumber == 1){
								for (int n=size-1; n>=0; n--) {
									 
									PullListItem item = m_listItems.get(n);
									if(item.type == 2){
										m_listItems.remove(n);
									}
								}
							}
							
							// Merchants arrive as keys merchant_1 to merchant_count; e.g. count 3
							// reads merchant_1, merchant_2, merchant_3. A missing required field
							// throws and aborts the rest of the page, while merchants added before
							// it stay listed.
							for(int n=0; n<count; n++){
								Object jObj = jsonObject.get("merchant_" + (n+1));
								if(jObj != null){
									JSONObject jMerchant = (JSONObject)jObj;
									MerchantInfo info = new MerchantInfo();
									/*商户Code*/
									info.setMerchantCode(StringUtil.trim(jMerchant.getString("code")));
									/*商户名称*/
									info.setMerchantName(StringUtil.trim(jMerchant.getString("name")));
									/*商户Logo的URL*/
									info.setMerchantUrl(StringUtil.trim(jMerchant.getString("image")));
									/*商户地址*/
									info.setAreaAddress(StringUtil.trim(jMerchant.getString("addr")));
									/*商户距离*/
									info.setDistance(StringUtil.trim(jMerchant.getString("distance")));
									/*商户折扣*/
									info.setDiscount(StringUtil.trim(jMerchant.getString("discount")));
									/*商户电话*/
									info.setPhoneNumber(StringUtil.trim(jMerchant.getString("phone")));
									/*商户分类code*/
									info.setTypeCode(StringUtil.trim(jMerchant.getString("typecode")));
									/*商户分类名称*/
									info.setTypeName(StringUtil.trim(jMerchant.getString("typename")));
									/*商户GPS经度*/
									info.setGpsLng(StringUtil.trim(jMerchant.getString("lng")));
									/*商户GPS纬度*/
									info.setGpsLat(StringUtil.trim(jMerchant.getString("lat")));
									/*商户百度经度*/
									info.setLocationX(StringUtil.trim(jMerchant.getString("baidulng")));
									/*商户百度纬度*/
									info.setLocationY(StringUtil.trim(jMerchant.getString("baidulat")));
									/*商户优惠码*/
									info.setPromotionCode(StringUtil.trim(jMerchant.getString("merchantpromotion")));
									/*是否包含礼品券*/
									info.setGiftLabel(jMerchant.getInt("giftlabel"));
									/*是否包含新促销券*/
									info.setNewLabel(jMerchant.getInt("newlabel"));
									/*是否包含免费券*/
									info.setFreeLabel(jMerchant.getInt("freelabel"));
									/*是否包含折扣券*/
									info.setDiscountLabel(jMerchant.getInt("discountlabel"));
									//商户优惠劵状态：0无；1有
									info.setVoucherLabel(jMerchant.getInt("voucherlabel"));
									/*是否包含免单券*/
									info.setIsSupportReturn(jMerchant.getInt("supportreturn"));
									/*商户评分*/
									info.setScore((float)jMerchant.getDouble("score"));
									/*商户扩展信息图片URL*/
									info.setTitleUrl(StringUtil.trim(jMerchant.getString("titlepicurl")));
									/*商户扩展信息图片的宽度*/
									info.setTitlePicWidth(jMerchant.getInt("titlepicwidth"));
									/*商户扩展信息图片的高度*/
									info.setTitlePicHeight(jMerchant.getInt("titlepicheight"));
									/*商户人均消费*/
									info.setPerCapitaConsumeMoney(StringUtil.trim(jMerchant.getString("percapitaconsume")));
									/*商户扩展信息描述*/
									info.setDescription(StringUtil.trim(jMerchant.getString("description")));
									/*商户扩展信息图片数量*/
									info.setExtPictureCount(jMerchant.getInt("extpicturecount"));
									
									info.setShortType(StringUtil.trim(jMerchant.getString("shorttype")));
									info.setZone(StringUtil.trim(jMerchant.getString("zone")));
									// optInt yields 0 when these keys are absent, unlike the
									// getInt calls above.
									info.mType = jMerchant.optInt("type");
									info.mSupportDiscount = jMerchant.optInt("supportDiscount");
									PullListItem item = new PullListItem();
									item.type = 2;
									item.object = info;
									m_listItems.add(item);
								}
							}
								
							// Tells the list how many rows now exist, including the seed item.
							m_listView.setLastIndex(m_listItems.size());
						}
					}
					catch(JSONException e){
						// On a parse error loading more is disabled and pageNumber is not
						// advanced.
						stopMore();
						m_adapter.notifyDataSetChanged();
						m_listView.stopRefresh();
						JJHUtil.showToast(getApplicationContext(), "未知的错误，数据解析失败");
						
						// 日志输出
						Log.d("maplink", "loadMerchantList:" + e.getMessage());
						return;
					}
					
					// The page advances only when more exist; e.g. page 1 with hasmore 1 makes the
					// next onLoadMore request page 2.
					if (count > 0) {
						if (hasMore){
							pageNumber++;
						}
						if (hasMore) {
							m_listView.setPullUpLoadEnable(true);
							m_listView.setAutomaticLoadMore(true);
							m_listView.stopRefresh();
							m_listView.stopLoadMore();
						}
						else {
							stopMore();
							m_listView.stopRefresh();
						}
						// After a refresh a fresh adapter is attached once; later pages only
						// notify the existing one.
						if(isNewTypeShow == true){
							
							m_adapter = new TabMerchantViewAdapter(TabMerchantActivity.this, m_listItems);
							
							m_listView.setAdapter(m_adapter);
							
						}
						isNewTypeShow = false;
						
						m_adapter.notifyDataSetChanged();
					} else {
						// An empty reply on page 1 clears the old merchants so that the list is
						// not stale; on later pages existing rows are kept. Loading more is
						// disabled either way.
						if(pageNumber == 1){
							for (int n=size-1;n>=0;n--) {
								//删除数据
								PullListItem item = m_listItems.get(n);
								if(item.type == 2){
									m_listItems.remove(n);
								}
							}
							m_adapter.notifyDataSetChanged();
						}
						JJHUtil.showToast(TabMerchantActivity.this, TabMerchantActivity.this.getString(R.string.string_no_data));
						stopMore();
						m_listView.stopRefresh();
					}
					Log.e("TabMerchantActivity", "m_listItems.size()>>"+m_listItems.size());
				}else{
					// On failure a network check starts and the list shows its load-failed state.
					// The toast appears only during a refresh with more than one page loaded, and
					// the full failure panel only when no merchant is listed.
					NetWorkUtil.beginCheckNetwork();
					if(isNewTypeShow == true && m_listItems.size() > 15)
					{
						JJHUtil.showToast(TabMerchantActivity.this, TabMerchantActivity.this.getString(R.string.warn_loaddata_failed_refresh));
						isNewTypeShow = false;
					}
					m_listView.setLoadFailed();
					if(m_listItems.size() < 2) {
						load_failed_lay.setVisibility(View.VISIBLE);
						
					}
					
				}
				 
			}
		};
		
		// The request is handed to LoadServerDataAPI; the callback above runs when the reply
		// arrives.
		LoadServerDataAPI.loadMerchantList(TabMerchantActivity.this, strParameter,null,callback);
        
		
	}

	
	@Override
	public void onLoadMore() {//加载更多
		if(!this.isFinishing()){
			boolean isNet = NetWorkUtil.isNetWorkAvailable(getApplicationContext());
			if(!isNet){
				NetWorkUtil.beginCheckNetwork();
				this.m_listView.setLoadFailed();
			}
			else {
				loadMerchantList(null);
			}
		}
	}
	
	/**
	 * Turns off all pull-up loading; onRefresh does not re-enable it, only a later reply that
	 * reports more pages does.
	 */
	void stopMore(){
		
		m_listView.setPullUpLoadMore(false);
		this.m_listView.setPullUpLoadEnable(false);
		this.m_listView.setAutomaticLoadMore(false);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
			long arg3) {
		
		load_failed_lay.setVisibility(View.GONE);
		this.base_loading_lay.setVisibility(View.VISIBLE);
		if(adapterView == merchant_listview_sort){
			
			sortType = position;
			flag = position; // 下拉里选的排序也用于请求（sorttypes 与 sortcmds 下标一一对应）
			
			setMenuButtons();
			
			m_sortAdapter.setSelectItem(sortTypeArray[sortType]);
			m_sortAdapter.notifyDataSetChanged();
			merchant_linearlayout_filters.setVisibility(View.GONE);
			onRefresh();
		}
		if(adapterView == merchant_listview_classify_father){
			merchant_sort_bar_layout.setVisibility(View.VISIBLE);
			if(m_types == null){
				return;
			}
			fatherType = position;
			setMenuButtons();
			merchant_linearlayout_filters.setVisibility(View.GONE);
			merchant_linearlayout_classify.setVisibility(View.GONE);
			onRefresh();
		}
		
	}
	/**
	 * Replaces the category list only when a different list instance arrives; it rebuilds the
	 * father adapter but does not reload merchants or update the label.
	 */
	public void setTypesData(ArrayList<MerchantTypeInfo> types) {
		if(types != null && (m_types == null || m_types != types)){
		
			linearlayout_rearch_show_topview.setVisibility(View.VISIBLE);
			m_types = types;
			if (fatherType < 0 || fatherType >= m_types.size()) {
				fatherType = 0;
			}
			// 显示分类
			
			m_fatherAdapter = new ClassifyFatherAdapter(this, m_types );
			merchant_listview_classify_father.setAdapter(m_fatherAdapter);
			
			MerchantTypeInfo type = m_types.get(fatherType);
			String menuIcon = type.getMenuIcon();
			if (menuIcon.toLowerCase(Locale.ENGLISH).startsWith("http")) {
				JJHUtil.getFinalBitmap(getApplicationContext());
				ImageUtil.getTransparentBitmap(getApplicationContext());
			} else {
				ConstantPool.getMenuIcon(menuIcon);
				
			}
		}
	}

	@Override
	public void onBackPressed() {
		if(merchant_linearlayout_filters.getVisibility() == View.GONE && merchant_linearlayout_filters.getVisibility() == View.GONE){
			SystemUtil.twoBackexitApp(TabMerchantActivity.this);
		} else {
			merchant_linearlayout_filters.setVisibility(View.GONE);
			merchant_linearlayout_classify.setVisibility(View.GONE);
		}
	}
	/**
	 * Pixel offset of the first visible child, stored together with index.
	 */
	private int top;
	/**
	 * Saves the first visible position and its offset so that resetCurrentPos can restore the
	 * scroll; with no children the offset is 0.
	 */
	public void rememberCurrentPos() {
		 View v = m_listView.getChildAt(0); 
		 top = (v == null) ? 0 : v.getTop(); 
		 index = m_listView.getFirstVisiblePosition();

	}

	/**
	 * Restores the saved scroll only when a position was recorded by rememberCurrentPos.
	 */
	public void resetCurrentPos() {
		if (index >= 0) {
			m_listView.setSelectionFromTop(index, top);
		}
		
	}
	
	
}
