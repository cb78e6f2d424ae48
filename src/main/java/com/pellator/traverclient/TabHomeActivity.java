/*
 * Runs the home tab screen: a pull-down list whose first row is a fixed placeholder, with the
 * other rows filled from cached data in InitData and then from the server. A refresh first
 * requests CMD_AdvertList, which carries the advert sections and two merchant lists, and only on
 * success requests CMD_LastAdvertList pages, whose adverts are appended as type-24 rows. Paging
 * state (pageNumber, hasMore, isNewData) is shared between these two calls, and isNodata decides
 * whether the full-screen loading or failure views appear. Scroll callbacks record row heights to
 * compute a scroll offset that fades the top bar. Clicks open search, the city list or the
 * scanner, and onActivityResult sends scan codes, city changes and coupon returns back into the
 * loading methods.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.JJHApplication;
import com.pellator.traverclient.adapter.TabHomeViewAdapter;
import com.pellator.traverclient.data.AdvertInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.HomeMerchantInfo;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.LongLog;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.PullDownListView;
import com.pellator.traverclient.widget.PullListItem;
import com.pellator.traverclient.widget.TransparentProgressDialog;

import java.util.ArrayList;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements two listener interfaces: View.OnClickListener for the failure and network banners,
 * and the pull-down list callbacks onRefresh and onLoadMore. The top-bar views use the separate
 * listener field instead.
 */
public class TabHomeActivity extends Activity implements View.OnClickListener, PullDownListView.IPullDownListViewListener {
	private static final int QRCODE_ACTIVITY = 1;
	public static final String tag = "TabHomeActivity";
	private View base_loading_lay;
	private View load_failed_lay;
	private View m_viewlNetworkError;
	private TextView cityNameText;
	private ImageView search_image;
	private ImageView cityName_Img;
	private RelativeLayout home_search_layout;
	private ImageView qr_image;
	private TextView search_text;
	private RelativeLayout top_city_layout;
	private RelativeLayout top_view;  //头部布局
	private RelativeLayout lay_qr_code_layout;
	private Intent mIntent;
	TabHomeViewAdapter m_adapter;
	private PullDownListView m_listView;
	ArrayList<PullListItem> m_listItems;
	/**
	 * Next page to request from CMD_LastAdvertList. onRefresh resets it to 1, and it advances only
	 * after a page that returned items while hasmore was 1.
	 */
	int pageNumber = 1;
	/**
	 * Set from the server's hasmore flag on each page. When false, stopMore disables pull-up
	 * loading.
	 */
	boolean hasMore = true;
	/**
	 * True from onRefresh until the first page of CMD_LastAdvertList is handled. While true, that
	 * page rebuilds the adapter instead of only notifying it.
	 */
	boolean isNewData = true;
	/**
	 * Becomes true after any successful CMD_LastAdvertList response and is read through
	 * isInited().
	 */
	boolean isInited = false;//false 第一次启动  true不是第一次启动
    private int headerHeight=0;
    /**
     * Maps a list position to the height and top of its row as last seen at the top of the list.
     * Entries are only added or overwritten, and getScrollY sums them.
     */
    private SparseArray recordSp = new SparseArray(0);
    private int mCurrentfirstVisibleItem = 0;
	private TransparentProgressDialog progressDialog;
	/**
	 * These four lists are replaced on every successful CMD_AdvertList response.
	 * loadLastAdvertList reuses them when it rebuilds the adapter, so they are null until the
	 * first such response.
	 */
	private ArrayList<AdvertInfo> advertInfoImgs;
	private ArrayList<AdvertInfo> adverts1;
	private ArrayList<HomeMerchantInfo> list1;
	private ArrayList<HomeMerchantInfo> list2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_tab_home_page);
		// init looks views up by id, so it must run after setContentView.
		init();
	}
	
	/*
	 * 初始化方法
	 */
	private void init() {
		// Static reference that onCityChange uses to refresh this screen. onDestroy clears it
		// again.
		JJHUtil.g_homeActivity = this;
		m_listView = (PullDownListView) findViewById(R.id.pulldown_home_listview);
		top_view = (RelativeLayout) findViewById(R.id.home_relativelayout_tab_root);
		search_text = (TextView) findViewById(R.id.home_textview_tab_top_search);
		search_text.setOnClickListener(listener);
		search_image = (ImageView) findViewById(R.id.home_imageview_tab_top_search);
		search_image.setOnClickListener(listener);
		lay_qr_code_layout = (RelativeLayout) findViewById(R.id.home_index_lay_qr_code);
		lay_qr_code_layout.setOnClickListener(listener);
		cityNameText = (TextView) findViewById(R.id.home_textview_tab_title_city);
		cityNameText.setOnClickListener(listener);
		cityName_Img = (ImageView) findViewById(R.id.home_imageview_tab_top_triangle);
		cityName_Img.setOnClickListener(listener);
		qr_image = (ImageView) findViewById(R.id.home_index_lay_qr_code_img);
		qr_image.setOnClickListener(listener);
		String cityName = InitData.getLocationInfo().getCurrentCityName();
		home_search_layout = (RelativeLayout) findViewById(R.id.home_relativelayout_tab_top_search);
		// With no known city, the label keeps the text from the layout.
		if(cityName != null){
			cityNameText.setText(cityName);
		}
	
		View v = this.findViewById(R.id.lay_network_error);
		// The network error view is optional in the layout. When it exists it is shown while
		// offline and uses this activity's onClick, which opens the wireless settings.
		if(v != null) {
			if(!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
				v.setVisibility(View.VISIBLE);
				//打开网络检测
				NetWorkUtil.beginCheckNetwork();
			}
			m_viewlNetworkError = v;
			v.setOnClickListener(this);
		}
		// The list always starts with one type-1 item. isNodata and initData treat a size of one
		// or less as nothing loaded, and the removal loops only drop type-24 rows, so this item
		// stays first.
		m_listItems = new ArrayList< PullListItem>();
		PullListItem item = new PullListItem();
		item.type = 1;
		m_listItems.add(item);
		m_adapter = new TabHomeViewAdapter(this, m_listItems);
		m_listView.setAdapter(m_adapter);
		// Seeds the adapter with the advert lists cached in InitData, so content can show before
		// the network answers.
		m_adapter.setAdvertsData(InitData.getAdvertInfos());
		m_adapter.setPictureAdvertsData(InitData.getPictureAdvertInfos());
		m_adapter.setHeaderAdvertsData(InitData.getHeaderAdvertInfos());
		// Pull-up loading starts enabled and triggers automatically. The list calls back into
		// onRefresh and onLoadMore through this listener.
		m_listView.setPullUpLoadEnable(true);
		m_listView.setPullUpLoadMore(false);
		m_listView.setAutomaticLoadMore(true);
		m_listView.setPullDownListViewListener(this);
		load_failed_lay = findViewById(R.id.load_failed_lay);
		load_failed_lay.setOnClickListener(this);
		base_loading_lay = findViewById(R.id.base_loading_lay);
		m_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState){
					    case SCROLL_STATE_IDLE:
						break;
					    case SCROLL_STATE_TOUCH_SCROLL:
						break;
					    case SCROLL_STATE_FLING:
						break;
					}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

			// Fades the top bar on every scroll. Once the first visible position is 2 or more, the
			// bar is forced fully opaque with the darker icons, whatever offset getScrollY
			// computes.
			m_listView.setOnScrollCusListener(new PullDownListView.OnScrollCusListener() {
				@Override
				public void onScrolling(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					setScrollAlpha(view, firstVisibleItem, visibleItemCount, totalItemCount);
					if (firstVisibleItem >= 2) {
						top_view.getBackground().setAlpha(255);
						home_search_layout.setBackgroundResource(R.drawable.search_button);
						cityNameText.setTextColor(Color.parseColor("#666666"));
						qr_image.setImageResource(R.drawable.button_qr_code_black_48);
						cityName_Img.setImageResource(R.drawable.ic_arrow_black_down);
						home_search_layout.setBackgroundResource(R.drawable.search_button);
					}
				}
			});
		// Measures the loading image with unspecified specs to get its natural size, then sets its
		// layout size to 2.2 times that. For example, a 40×40 image becomes 88×88 before the
		// animation starts.
		ImageView view = (ImageView) base_loading_lay.findViewById(R.id.base_loading_img_circle);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();
		ViewGroup.MarginLayoutParams laParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		laParams.width = (int) (w * 2.2);
		laParams.height = (int) (h * 2.2);
		view.setLayoutParams(laParams);
		Animation anin = AnimationUtils.loadAnimation(this, R.anim.acti_loanding);
		view.startAnimation(anin);
		// Checks once at startup whether a coupon notice should be shown to a logged-in member.
		noticeNewCouponIfNeed();
	}
	/**
	 * Stores the first visible child's height and top under its position, then turns the computed
	 * offset into a bar alpha. Alpha is offset × 2 for offsets 0 to 100 (0→0, 50→100, 100→200) and
	 * 255 above 100. A negative offset leaves the bar unchanged.
	 */
	public  void setScrollAlpha(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		View firstView = view.getChildAt(0);
		mCurrentfirstVisibleItem = firstVisibleItem;
		if (firstView != null) {

			ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
			if (itemRecord == null) {
				itemRecord = new ItemRecod();
			}
			itemRecord.height = firstView.getHeight();
			itemRecord.top = firstView.getTop();
			recordSp.append(firstVisibleItem, itemRecord);


		}
		int ScrollY = getScrollY();

		if (ScrollY >= 0 && ScrollY <= 100) {
			// mutate gives this drawable its own state, so the alpha change does not spread to
			// other views that share the same background resource.
			top_view.getBackground().mutate().setAlpha(ScrollY * 2);
			// Above 50 pixels the bar is dark enough to switch to the black icons and the plain
			// search background. At 50 or below, the white variants are used.
			if (ScrollY > 50) {
				cityNameText.setTextColor(Color.parseColor("#666666"));
				qr_image.setImageResource(R.drawable.button_qr_code_black_48);
				cityName_Img.setImageResource(R.drawable.ic_arrow_black_down);
				home_search_layout.setBackgroundResource(R.drawable.search_button);
			} else {
				home_search_layout.setBackgroundResource(R.drawable.search_button_white);
				cityNameText.setTextColor(Color.parseColor("#ffffff"));
				qr_image.setImageResource(R.drawable.button_qr_code);
				cityName_Img.setImageResource(R.drawable.ic_arrow_white_down);
			}


		} else if (ScrollY > 100) {
			top_view.getBackground().setAlpha(255);
			home_search_layout.setBackgroundResource(R.drawable.search_button);
		}
	}

	/**
	 * Adds the recorded heights of every position above the first visible one, then subtracts that
	 * row's top, which is zero or negative once it is partly scrolled off. For example, heights
	 * 300 and 120 for rows 0 and 1, with row 2 first at top −40, give 420 + 40 = 460. Rows never
	 * recorded, as after a fast fling, count as zero height.
	 */
	private int getScrollY() {
		int height = 0;
		for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
			ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
			if (itemRecod != null) {
				height += itemRecod.height;
			}
		}
		ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
		// A position with no record counts as top 0.
		if (itemRecod == null) {
			itemRecod = new ItemRecod();
		}
		return height - itemRecod.top;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionGen routes the result to the method annotated with the matching request code,
		// here 104.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		Log.e("TabHomeActivity", "onRequestPermissionsResult: requestCode" + requestCode);
	}

	/**
	 * Runs once the camera permission requested by the QR click is granted. It opens the same scan
	 * screen as the direct path, with request code 1, so the result reaches case 1 of
	 * onActivityResult.
	 */
	@PermissionSuccess(requestCode = 104)
	public void doSomething() {
		Log.e("TabHomeActivity", "doSomething: requestCode = 104");
		mIntent = new Intent(TabHomeActivity.this, CaptureActivity.class);
		mIntent.setAction("com.bratetor.client.android.SCAN");
		Bundle bl = new Bundle();
		bl.putString("op", "SCAN");
		mIntent.putExtras(bl);
		startActivityForResult(mIntent, QRCODE_ACTIVITY);

	}

	@PermissionFail(requestCode = 104)
	public void doFailSomething() {
		Log.e("TabHomeActivity", "doFailSomething: ");
		Toast.makeText(this, "没有权限无法打开相机", Toast.LENGTH_LONG).show();
	}


	/*
	 * View.OnClickListener监听事件，处理点击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.home_textview_tab_top_search:    //搜索框的点击事件
					Log.e("TabHomeActivity", "home_index_lay_search");
					String cityCode1 = InitData.getLocationInfo().getCurrentCityCode();
					mIntent = new Intent(TabHomeActivity.this, SearchActivity.class); //启动搜索界面
					mIntent.putExtra("provincecode", cityCode1);
					startActivity(mIntent);
					break;
				case R.id.home_imageview_tab_top_search:    //搜索框的点击事件
					Log.e("TabHomeActivity", "home_index_lay_search");
					String cityCode = InitData.getLocationInfo().getCurrentCityCode();
					mIntent = new Intent(TabHomeActivity.this, SearchActivity.class); //启动搜索界面
					mIntent.putExtra("provincecode", cityCode);
					startActivity(mIntent);
					break;
				case R.id.home_index_lay_qr_code:
				case R.id.home_index_lay_qr_code_img:    //二维码点击事件
					Log.e("TabHomeActivity", "home_index_lay_qr_code");

					MemberInfo member = InitData.getMemberInfo(getApplicationContext());

					// The scanner needs a logged-in member. Otherwise the login screen opens, with
					// the known login id prefilled as account.
					if (member != null && member.isLogined()) {    //判断是否登录
						Log.e(tag, "home_index_lay_qr_code111");
						//启动二维码界面
						if (JJHUtil.checkRunPermission(TabHomeActivity.this, "android.permission.CAMERA")) {
							Log.e("TabHomeActivity", "home_index_lay_qr_code222");
							mIntent = new Intent(TabHomeActivity.this, CaptureActivity.class);
							mIntent.setAction("com.bratetor.client.android.SCAN");
							Bundle bl = new Bundle();
							bl.putString("op", "SCAN");
							mIntent.putExtras(bl);
							startActivityForResult(mIntent, QRCODE_ACTIVITY);

						} else {
							Log.e("TabHomeActivity", "home_index_lay_qr_code333");
							PermissionGen.with(TabHomeActivity.this)
									.addRequestCode(104)
									.permissions("android.permission.CAMERA")
									.request();

						}
					} else {        //未登录，跳转登录界面
						mIntent = new Intent(TabHomeActivity.this, LoginActivity.class);
						if (member != null && !StringUtil.isEmpty(member.getLoginId())) {
							mIntent.putExtra("account", member.getLoginId());
						}
						startActivity(mIntent);
					}
					break;
				case R.id.home_textview_tab_title_city:                //城市名的点击事件

					mIntent = new Intent(TabHomeActivity.this, CitiesListActivity.class);
					startActivityForResult(mIntent, 1004);   //跳转城市列表界面
					break;
				case R.id.home_imageview_tab_top_triangle:                //城市名的点击事件

					mIntent = new Intent(TabHomeActivity.this, CitiesListActivity.class);
					startActivityForResult(mIntent, 1004);   //跳转城市列表界面
					break;
				default:
					break;
			}
		}
	};




	/**
	 * First visible position saved by rememberCurrentPos. −1 means nothing has been saved, so
	 * resetCurrentPos does nothing.
	 */
	private int index = -1;


	/**
	 * Pixel offset of that saved row from the top of the list.
	 */
	private int top;

	/*
	 * View.OnClickListener
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.load_failed_lay:
				load_failed_lay.setVisibility(View.GONE);
				onRefresh();
				break;
			case R.id.lay_network_error:            //无网点的点击事件

				Intent intent;    //跳转无网或移动网设置界面
				// Above SDK level 10 the settings action string is used. Older levels open the
				// settings component directly.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent("android.settings.WIRELESS_SETTINGS");
				} else {
					intent = new Intent();
					final ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
				break;
			default:
				break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case QRCODE_ACTIVITY:
				if (resultCode == RESULT_OK) {
					ArrayList<String> strCodes = data.getStringArrayListExtra("codes");
					String payMode = data.getStringExtra("paymode");
					// An empty or missing paymode is sent as random.
					if (StringUtil.isEmpty(payMode)) {
						payMode = "random";
					}
					String strVersion = data.getStringExtra("version");
					if (strCodes != null) {
						// One progress dialog is created on first use and reused for later
						// uploads, and it is handed to the upload call.
						if (progressDialog == null) {
							progressDialog = new TransparentProgressDialog(this);
						}
						progressDialog.show();
						LoadServerDataAPI.uploadConsumption(this, strVersion, strCodes, payMode, progressDialog);
					}
				}
				break;
			case 1012:
				// On return from the coupon notice, the member's coupon info is requested again.
				loadGetCouponInfo();
				break;
			case 1004:
				if (resultCode == RESULT_OK) {
					String cityCode = data.getStringExtra("CityCode");
					String cityName = data.getStringExtra("CityName");
					cityNameText.setText(cityName);
					onCityChange(cityCode, cityName);
				}
				break;
			default:
				break;
		}
	}

	public View getNetworkErrorView() {
		// Null when the layout has no network error view.
		return m_viewlNetworkError;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the static reference so callers no longer reach a destroyed activity.
		JJHUtil.g_homeActivity = null;
	}

	/*
	 * 是否为空
	 */
	private boolean isNodata(){
		// True only when all three cached advert lists are null and the list holds at most the
		// placeholder. Empty but non-null lists count as data, so once a successful response has
		// stored lists, later failures do not show the failure layout.
		boolean nodata =  InitData.getPictureAdvertInfos() == null
				  && InitData.getAdvertInfos() == null
				  && InitData.getHeaderAdvertInfos() == null
				  && (m_listItems == null || m_listItems.size() <= 1);
		return nodata;
	}

	/*
	 * 刷新方法
	 */
	public void onRefresh() {
		// Resets paging so the chain starts again from page 1 and the next page rebuilds the
		// adapter.
		hasMore = true;
		pageNumber = 1;
		m_listView.setStartLoading();
		isNewData = true;
		// A header advert count of one or less triggers JJHUtil.reInit before loading.
		if(m_adapter.getHeaderAdvertCount() <= 1) {
			JJHUtil.reInit();
		}
		// The full-screen loading view appears only when there is nothing to show.
		if(isNodata()){
			base_loading_lay.setVisibility(View.VISIBLE);		
		}
		loadAdvertList();

	}

	/*
	 * 加载CMD_AdvertList中的数据
	 */

	private void loadAdvertList() {
		// A JSONException while building the request is ignored, so the request can go out without
		// provincecode.
		JSONObject json = new JSONObject();
		try {
			json.put("provincecode", InitData.getLocationInfo().getCurrentCityCode());
		} catch (JSONException e1) {
		}
		String strParameter = json.toString();
		LoadServerDataAPI.loadDataFromServer(this, "CMD_AdvertList", strParameter, new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String errorCode, String resultMessage) {  //请求完成后的回调方法
				LongLog.loge(tag,resultMessage);
				// Results that arrive after the activity starts finishing are dropped, so no views
				// are touched.
				if (isFinishing()) {
					return;
				}
				base_loading_lay.setVisibility(View.GONE);
				// Success needs an empty error code and a response of at least 20 characters.
				// Anything shorter takes the failure branch.
				if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20) {
					load_failed_lay.setVisibility(View.GONE);
					// Keeps the raw response in preferences under KEY_ADVERT_DATA.
					SharedPreferencesUtil.setPerferences(getApplicationContext(), "KEY_ADVERT_DATA", resultMessage);  //存储信息
					ArrayList<AdvertInfo> adverts = new ArrayList<>();

					advertInfoImgs = new ArrayList<>();
					adverts1 = new ArrayList<>();
					ArrayList<AdvertInfo> pictureAdverts = new ArrayList<>();
					ArrayList<AdvertInfo> headerAdverts = new ArrayList<>();
					list1 = new ArrayList<>();
					list2 = new ArrayList<>();
					// getJSONArray and getString throw on a missing key, which ends parsing at
					// that point with the lists only partly filled. The code after the catch still
					// runs.
					try {
						JSONObject object = new JSONObject(resultMessage);
						JSONArray merchantList1 = object.getJSONArray("merchantList1");
						JSONArray merchantList2 = object.getJSONArray("merchantList2");
						JSONArray merchantList3 = object.getJSONArray("merchantList3");

						// Each merchantList1 entry becomes a HomeMerchantInfo from seven string
						// fields. merchantList2 below is read the same way.
						for (int i = 0; i < merchantList1.length(); i++) {
							JSONObject dataObject = (JSONObject) merchantList1.get(i);
							HomeMerchantInfo info = new HomeMerchantInfo();
							String areaAddress = dataObject.getString("areaAddress");
							String description = dataObject.getString("description");
							String merchantUrl = dataObject.getString("merchantUrl");
							String merchantType = dataObject.getString("merchantType");
							String perCapitaConsumeMoney = dataObject.getString("perCapitaConsumeMoney");
							String merchantName = dataObject.getString("merchantName");
							String merchantCode = dataObject.getString("merchantCode");

							info.setMerchantName(merchantName);
							info.setAreaAddress(areaAddress);
							info.setDescription(description);
							info.setMerchantType(merchantType);
							info.setPerCapitaConsumeMoney(perCapitaConsumeMoney);
							info.setMerchantUrl(merchantUrl);
							info.setMerchantCode(merchantCode);

							list1.add(info);
						}
						for (int i = 0; i < merchantList2.length(); i++) {
							JSONObject dataObject = (JSONObject) merchantList2.get(i);
							HomeMerchantInfo info = new HomeMerchantInfo();
							String areaAddress = dataObject.getString("areaAddress");
							String description = dataObject.getString("description");
							String merchantUrl = dataObject.getString("merchantUrl");
							String merchantType = dataObject.getString("merchantType");
							String perCapitaConsumeMoney = dataObject.getString("perCapitaConsumeMoney");
							String merchantName = dataObject.getString("merchantName");
							String merchantCode = dataObject.getString("merchantCode");

							info.setMerchantName(merchantName);
							info.setAreaAddress(areaAddress);
							info.setDescription(description);
							info.setMerchantType(merchantType);
							info.setPerCapitaConsumeMoney(perCapitaConsumeMoney);
							info.setMerchantUrl(merchantUrl);
							info.setMerchantCode(merchantCode);

							list2.add(info);
						}
						// merchantList3 entries are parsed as image adverts.
						for (int i = 0; i < merchantList3.length(); i++) {
							Log.e("TabHomeActivity", "merchantList3.length()>>"+merchantList3.length());
							JSONObject dataObject = (JSONObject) merchantList3.get(i);
							AdvertInfo info = new AdvertInfo();
							info.parse(dataObject);
							advertInfoImgs.add(info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Passes the response and four empty lists to InitData.parseAdvertData, then
					// hands the lists to the adapter.
					InitData.parseAdvertData(resultMessage, pictureAdverts, headerAdverts, adverts,adverts1);
					m_adapter.setAdvertsData(adverts);

					m_adapter.setPictureAdvertsData(pictureAdverts);
					m_adapter.setHeaderAdvertsData(headerAdverts);
					m_adapter.setAdvertsData1(adverts1);
					m_adapter.setAdvertsIamgeData(advertInfoImgs);
					setMerchantLists();

					m_adapter.notifyDataSetChanged();
					// Writes the new lists back to InitData, where isNodata, the adapter rebuild
					// and the next startup seed read them.
					if (adverts.size() >= 0) { 	//保存更新信息表
						InitData.setAdvertInfos(adverts);
					}
					if (pictureAdverts.size() >= 0) {
						InitData.setPictureAdvertInfos(pictureAdverts);
					}
					if (headerAdverts.size() >= 0) {
						InitData.setHeaderAdvertInfos(headerAdverts);
					}
					// The paged advert list is requested only after this call succeeds.
					loadLastAdvertList();
				} else {
					// On failure a network check starts, the failure layout appears only when
					// nothing is shown, and the list shows its load-failed state.
					NetWorkUtil.beginCheckNetwork();   //检测网络
					if (isNodata()){   //判断是否有数据
						load_failed_lay.setVisibility(View.VISIBLE);
					}
					m_listView.setLoadFailed();
				}
			}
		});
	}

	/*
	 * 加载CMD_LastAdvertList中的数据
	 */
	private void loadLastAdvertList() {
		// Requests pages of 15 using the current pageNumber.
		JSONObject json = new JSONObject();
		try {
			json.put("provincecode", InitData.getLocationInfo().getCurrentCityCode());
			json.put("pagecount", 15);
			json.put("pagenumber", pageNumber);
		} catch (JSONException e1) {
		}
		String strParameter = json.toString();
		String routeName = "CMD_LastAdvertList";
		LoadServerDataAPI.loadDataFromServer(this, routeName, strParameter, new DataLoadedCallback(){
			@Override
			public void dataLoadedCallback(String errorCode, String resultMessage) {
				Log.d("maplink", "loadProductList: " + m_listItems.size() + "," + isFinishing() + "," + (resultMessage == null ? 0 : resultMessage.length()));
				if (isFinishing()){
					return;
				}
				base_loading_lay.setVisibility(View.GONE);
				if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20) {
					load_failed_lay.setVisibility(View.GONE);
					Log.e("resultMessage",resultMessage);
					JSONTokener tok = new JSONTokener(resultMessage);    //将json格式字符串解析成JSONObject 对象
					JSONObject jsonObject = null;
					// hasMore is true only when hasmore converts to 1. A missing hasmore or count
					// makes get or getInt throw, which goes to the catch.
					hasMore = true;
					int count = 0;
					// The size is taken before any removal, and the loops walk backward, so
					// removing a row never shifts an index still to be visited.
					int size = m_listItems.size();
					try {
						Object obj = tok.nextValue();
						if (obj != null)
							jsonObject = (JSONObject) obj;
						if (jsonObject == null) {
							JJHUtil.showToast(getApplicationContext(),"未知的错误，数据解析失败");
							return ;
						}
						// hasmore
						int parseint = Utility.convertInt(jsonObject.get("hasmore"), -1);
						if (parseint == 1) {
							hasMore = true;
						}else {
							hasMore = false;
						}
						// 数据总数
						count = jsonObject.getInt("count");    //获取总记录数
						// 响应的数据集
						if (count > 0){
							// On page 1 the old type-24 advert rows are dropped before the new
							// ones are added. The placeholder and other row types stay.
							if(pageNumber == 1){
								for(int n = size - 1 ; n >= 0 ; n--){
									PullListItem item = m_listItems.get(n);
									if (item.type == 24){
										m_listItems.remove(n);		
									}			
								}	
							}
							// Entries are read under numbered keys. For example, count 3 reads
							// advert_1, advert_2 and advert_3, each appended as a type-24 row.
							for (int n = 0; n < count; n++) {
								Object jObj = jsonObject.get("advert_" + (n + 1));  //获取advert_1....各条记录
								if (jObj != null) {
									AdvertInfo info = new AdvertInfo();
									info.parse((JSONObject) jObj);
									PullListItem item = new PullListItem();
									item.type = 24;
									item.object = info;
									m_listItems.add(item);   //往链表里面加item
								}
							}
							m_listView.setLastIndex(m_listItems.size());
						}
					} catch (JSONException e) {
						// A parse error disables further loading and ends the refresh indicator.
						stopMore();
						m_listView.stopRefresh();
						JJHUtil.showToast(getApplicationContext(),"未知的错误，数据解析失败");
						return ;
					}
					if (count > 0) {
						// The page advances only when more exist, so with hasmore 0 the same page
						// is not requested again.
						if (hasMore){
							pageNumber++;
						}
						// The first page after a refresh builds a new adapter over the same
						// m_listItems and fills it from InitData and the lists kept by
						// loadAdvertList. Later pages only notify the existing adapter.
						if (isNewData) { 
							newAdapter();
						}
						// While more pages exist, automatic pull-up stays on. Otherwise stopMore
						// turns it off until the next refresh.
						if(hasMore) {
							m_listView.setPullUpLoadEnable(true);  //是否可以上拉加载
							m_listView.setAutomaticLoadMore(true);
							m_listView.stopRefresh();   //停止刷新
							m_listView.stopLoadMore();   //停止加载
						} else {
							stopMore();
							m_listView.stopRefresh();
						}
						// Later pages now append to the list without rebuilding the adapter.
						isNewData = false;
						m_adapter.notifyDataSetChanged();       //更新表
					} else {
						// An empty first page removes the adverts from the previous city or
						// refresh before showing the no-data toast.
						if(pageNumber == 1){       //没有数据就清空链表
							for(int n = size - 1; n >= 0 ; n--){
								PullListItem item = m_listItems.get(n);
								if (item.type == 24){  //若item是广告类型就从链表中删除
									m_listItems.remove(n);
								}
							}
							// A city without paged adverts still gets the new adapter, so its
							// header row shows the new city's merchant lists.
							if (isNewData) {
								newAdapter();
								isNewData = false;
							}
							m_adapter.notifyDataSetChanged();
						}
						JJHUtil.showToast(getApplicationContext(),getString(R.string.string_no_data));
						stopMore();
						m_listView.stopRefresh();
					}
					isInited = true;
				} else {   //出错处理
					// On failure a toast appears only for a first page while the list already
					// holds rows beyond the placeholder, using the server message when one exists.
					// isNewData is then cleared, so a later successful page will not rebuild the
					// adapter.
					NetWorkUtil.beginCheckNetwork();
					if (isNewData && m_listItems.size() > 1) {
						if (StringUtil.isEmpty(resultMessage)) {
							JJHUtil.showToast(getApplicationContext(),getString(R.string.warn_loaddata_failed_refresh));
						} else {
							JJHUtil.showToast(getApplicationContext(),resultMessage);    //提示消息
						}
						isNewData = false;
					}
					m_listView.setLoadFailed();
					if (isNodata()){     //没有数据
						load_failed_lay.setVisibility(View.VISIBLE);    //加载失败
					}
				}
			}
		});
	}

	/**
	 * Builds a new adapter over the same m_listItems and fills it from InitData and the lists kept
	 * by loadAdvertList.
	 */
	private void newAdapter() {
		m_adapter = new TabHomeViewAdapter(TabHomeActivity.this, m_listItems);
		m_listView.setAdapter(m_adapter);
		m_adapter.setAdvertsData(InitData.getAdvertInfos());
		m_adapter.setPictureAdvertsData(InitData.getPictureAdvertInfos());
		m_adapter.setHeaderAdvertsData(InitData.getHeaderAdvertInfos());
		m_adapter.setAdvertsData1(adverts1);
		if (list1 != null && list2 != null) {
			setMerchantLists();
			Log.e("aaaaa", "advertInfoImgs" + "" +advertInfoImgs.size());
			if (advertInfoImgs != null && advertInfoImgs.size() != 0) {
				m_adapter.setAdvertsIamgeData(advertInfoImgs);
			}
		}
	}

	/**
	 * Chooses the merchant layout: 0 when both lists are empty, 2 when both have items (each list
	 * is passed), otherwise 1 with only list1 passed.
	 */
	private void setMerchantLists() {
		if (list1.size() == 0 && list2.size() == 0) {
			m_adapter.setMerchantListTypeNumber(0);
		} else {
			if (list1.size() != 0 && list2.size() != 0) {
				m_adapter.setMerchantListTypeNumber(2);
				m_adapter.setHomeMerchantInfoAdvertsData1(list1);
				m_adapter.setHomeMerchantInfoAdvertsData2(list2);
			} else {
				m_adapter.setHomeMerchantInfoAdvertsData1(list1);
				m_adapter.setMerchantListTypeNumber(1);
			}
		}
	}

	private void loadAdverd() {
		JSONObject json = new JSONObject();
		try {
			json.put("provincecode", InitData.getLocationInfo().getCurrentCityCode());
			json.put("pagecount", 15);
			json.put("pagenumber", pageNumber);
		} catch (JSONException e) {
		}
		json.toString();
	}

	/**
	 * Pull-up callback. Offline, it marks the load as failed and starts a network check. With one
	 * header advert or fewer it runs a full refresh, otherwise it fetches page pageNumber.
	 */
	public void onLoadMore() {
		Log.e(tag,"onLoadMore>>>>");
		if (this.isFinishing()){
			return;
		}
		if(!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
			NetWorkUtil.beginCheckNetwork();
			m_listView.setLoadFailed();		
		} else {
			if (m_adapter.getHeaderAdvertCount() <= 1){
				onRefresh();				
			}else {
				loadLastAdvertList();
			}
		}	
	}
	
	/**
	 * Turns off every form of loading more. Only the hasMore path of loadLastAdvertList turns it
	 * back on.
	 */
	void stopMore() {
		m_listView.setPullUpLoadMore(false);
		m_listView.setPullUpLoadEnable(false);
		m_listView.setAutomaticLoadMore(false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Does nothing while the list is loading, and refreshes only when the list holds just the
	 * placeholder.
	 */
	public void initData() {
		if (m_listView.isLoading()) {
			return;
		}
		if (m_listItems.size() <= 1){
			onRefresh();	
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hands the back press to the activity stored in JJHUtil.g_indexTabActivity.
		JJHUtil.g_indexTabActivity.onBackPressed();
	}

	public boolean isInited() {
		return isInited;
	}

	/**
	 * Saves the first visible position and its row's top. resetCurrentPos restores them, for
	 * example index 5 with top −30 puts row 5 thirty pixels above the list top.
	 */
	public void rememberCurrentPos() {
			View v = m_listView.getChildAt(0);
			top = (v == null) ? 0 : v.getTop();
			index = m_listView.getFirstVisiblePosition();
	}
	
	public void resetCurrentPos() {
			if (index >= 0) {
				m_listView.setSelectionFromTop(index, top);
			}
	}
	
	/*
	 * 显示店铺抵用券
	 */
	private void noticeNewCouponIfNeed() {
		// Only runs for a stored member code. It sends member code, city and device id to
		// CMD_MineInfo and passes the parsed reply to NoticeNewCouponActivity.startIfNeed.
		String memberCode = InitData.getMemberCode(this);
		if (!StringUtil.isEmpty(memberCode)) {
			JSONObject json = new JSONObject();
			String cityCode = InitData.getLocationInfo().getCurrentCityCode();
			try {
				json.put("membercode", memberCode);
				json.put("provincecode", cityCode);
				json.put("machineid", JJHUtil.getDeviceId(getApplicationContext()));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			LoadServerDataAPI.loadDataFromServer(this, "CMD_MineInfo", json.toString(), new DataLoadedCallback() {
				@Override
				public void dataLoadedCallback(String errorCode, String resultMessage) {
					if (isFinishing()) {
						return;
					}
					if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20) {
						try {
							JSONObject jsonObject = new JSONObject(resultMessage);
							NoticeNewCouponActivity.startIfNeed(TabHomeActivity.this, jsonObject);
						} catch (JSONException e) {
							Log.d("maplink", "noticeNewCouponIfNeed:" + e.getMessage());
						}
					} else {
						// A failed request starts a network check, and no notice is shown.
						NetWorkUtil.beginCheckNetwork();

					}
				}
			});
		}
	}

	public void onCityChange(String cityCode, String cityName) {
		// Both values must be non-empty. The current city is copied into the previous fields
		// before being overwritten, so the prior city stays available.
		if (!StringUtil.isEmpty(cityCode) && !StringUtil.isEmpty(cityName)) {
			LocationInfo locationInfo = InitData.getLocationInfo();
			locationInfo.setPrevCityCode(locationInfo.getCurrentCityCode());
			locationInfo.setPrevCityName(locationInfo.getCurrentCityName());
			locationInfo.setCurrentCityCode(cityCode);
			locationInfo.setCurrentCityName(cityName);
			if (!StringUtil.isEmpty(cityName)) {
				cityNameText.setText(cityName);
			}
			// Stores the chosen city so it persists beyond this process.
			SharedPreferencesUtil.setPerferences(JJHApplication.getAppContext(),"KEY_CITY", cityName);
			SharedPreferencesUtil.setPerferences(JJHApplication.getAppContext(),"KEY_CITY_CODE", cityCode);
			// Refreshes this screen through the static reference, refreshes the merchant tab and
			// calls clearParam on the mine tab.
			JJHUtil.g_homeActivity.onRefresh();
			JJHUtil.g_merchantActivity.onRefresh();
			JJHUtil.g_mineActivity.clearParam();
			// Only users who are not logged in are checked for a registration coupon in the new
			// city.
			if(!InitData.isLogined()) {
				checkRegCoupon(locationInfo);
			}	
		}
	}

	/**
	 * Sends the city under the key provinceCode. When the reply's ishavecoupon is 1, it opens the
	 * coupon notice in registered mode with the server message, using request code 1012 so the
	 * return reloads coupon info.
	 */
	public void checkRegCoupon(LocationInfo locationInfo) {
		JSONObject json = new JSONObject();
		try {
			json.put("provinceCode", locationInfo.getCurrentCityCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String strParameter = json.toString();
		String routeName = "CMD_IsRegCoupon";
		LoadServerDataAPI.loadDataFromServer(this, routeName, strParameter, new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String errorMessage, String resultMessage) {
				try {
					JSONObject json = new JSONObject(resultMessage);
					String message = json.getString("message");
					int isHaveCoupon = json.getInt("ishavecoupon");
					if (isHaveCoupon == 1) {
						Intent intent = new Intent(TabHomeActivity.this, NoticeNewCouponActivity.class);
						intent.putExtra("registered", "registered");
						intent.putExtra("message", message);
						TabHomeActivity.this.startActivityForResult(intent, 1012);
					}
				} catch (JSONException e) {
					// A parse failure is only logged, and no notice opens.
					Log.e("TabHomeActivity", "CMD_IsRegCoupon>>>+JSONException" + e.getMessage());
				}
			}
		});
	}

	/**
	 * Repeats the CMD_MineInfo request of noticeNewCouponIfNeed, parsing with a JSONTokener and
	 * showing a toast when the parsed value is null.
	 */
	public void loadGetCouponInfo() {
		String memberCode = InitData.getMemberCode(getApplicationContext());
		if (!StringUtil.isEmpty(memberCode)) {
			JSONObject json = new JSONObject();
			String cityCode = InitData.getLocationInfo().getCurrentCityCode();
			try {
				json.put("membercode", memberCode);
				json.put("provincecode", cityCode);
				json.put("machineid", JJHUtil.getDeviceId(getApplicationContext()));

			} catch (JSONException e1) {
			}
			json.toString();
			LoadServerDataAPI.loadDataFromServer(this, "CMD_MineInfo", json.toString(), new DataLoadedCallback() {
				@Override
				public void dataLoadedCallback(String errorCode, String resultMessage) {
					if (TabHomeActivity.this.isFinishing()) {
						return;
					}
					if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20) {
						JSONTokener tok = new JSONTokener(resultMessage);
						JSONObject jsonObject = null;
						try {
							Object obj = tok.nextValue();
							if (obj != null) {
								jsonObject = (JSONObject) obj;
							}
							if (jsonObject == null) {
								JJHUtil.showToast(getApplicationContext(), "未知的错误，数据解析失败");
							} else {
								NoticeNewCouponActivity.startIfNeed(TabHomeActivity.this, jsonObject);
							}
						} catch (JSONException e) {
							Log.e("maplink", "loadMineInfo:" + e.getMessage());
						}
					} else {
						NetWorkUtil.beginCheckNetwork();
					}
				}

			});
		}

	}

	/**
	 * Measured height and top of one row as recorded by setScrollAlpha. Both default to 0, so a
	 * new record adds nothing to getScrollY.
	 */
	class ItemRecod {
		int height = 0;
		int top = 0;

	}

}
