/*
 * Shows a paged, pull-to-refresh list of merchants as an Android activity whose intent extras pick
 * the title, category code, search input, city and, optionally, a fixed set of merchant codes. The
 * sort tabs, the sort dropdown and the category dropdown change the sort index, the category index
 * or both, then call onRefresh. onRefresh resets paging, bumps a query sequence number and calls
 * loadMerchantList, which builds a JSON request and sends it as either a merchant-list query or a
 * merchant-collection query. MerchantsLoadedCallback parses the reply into list items and updates
 * the paging flags. Pull-up loading calls loadMerchantList again with the next page number and
 * reuses the location stored for page 1, while replies carrying an outdated sequence number are
 * dropped.
 */
package com.pellator.traverclient;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.baidu.location.BDLocation;
import com.pellator.traverclient.adapter.ClassifyChildAdapter;
import com.pellator.traverclient.adapter.ClassifyFatherAdapter;
import com.pellator.traverclient.adapter.CommonAdapter;
import com.pellator.traverclient.adapter.SearchSortAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.MerchantInfo;
import com.pellator.traverclient.data.MerchantTypeInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.LongLog;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.PullDownListView;
import com.pellator.traverclient.widget.PullListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own click listener, pull-list listener and item-click listener for the dropdown
 * lists, so each handler branches on the view id or on which adapter view fired.
 */
public class MerchantsActivity extends BaseActivity implements
		View.OnClickListener, PullDownListView.IPullDownListViewListener, AdapterView.OnItemClickListener {
	private static final String tag = "MerchantsActivity";
	private PullDownListView m_listView;
	private CommonAdapter m_adapter;
	/**
	 * Next page to request, starting at 1. onRefresh resets it to 1, and the callback advances it
	 * only when a page brought items and the server reported more.
	 */
	private int pageNumber = 1;
	/**
	 * Bumped by onRefresh; a response is only applied when it belongs to the current query.
	 */
	private int mQuerySeq = 0;
	/**
	 * Set from the reply's hasmore field, where only a value converting to 1 keeps paging on.
	 */
	private boolean hasMore = true;
	/**
	 * True from onRefresh until the first page with items arrives. While it is true, a successful
	 * page installs a new CommonAdapter, and a failed load with more than two items shows a toast,
	 * then clears it.
	 */
	private boolean isNewTypeShow = true;
	/**
	 * Index into sortTypeArray for the label on the sort bar. setMenuButtons resets it to 0 when
	 * it is out of range.
	 */
	private int sortType = 0;
	/**
	 * Index into m_types of the selected category. setAdapters may set it from the initial type
	 * code, and a tap in the parent category list sets it to the tapped position.
	 */
	private int fatherType = 0;
	/**
	 * 0 means the category bar last opened the shared filter area and 1 means the sort bar did; it
	 * is -1 before either opens. A second tap on the same bar hides the area.
	 */
	private int filterSelectIndex = -1;// merchant filter select index.
	/**
	 * Location sent with page 1, kept so later pages of the same query go out with the same
	 * coordinates.
	 */
	private String m_strQLat = "", m_strQLng = "";
	/**
	 * Category code from the intent. It becomes _all when no input, no code and no coupon mode
	 * were given.
	 */
	private String m_strInitTypeCode = "";
	private String m_title = "";
	private String m_input = "";
	private String m_publicproducttype = "";
	private ImageView merchants_per_consumption_img;
	/**
	 * Direction toggle for the per-consumption tab. True means the next tap selects ascending
	 * (flag 3), false means it selects descending (flag 4), and the other tabs reset it to true.
	 */
	private boolean up_sort = true;
	/**
	 * Index into sortCmdArray for the "sorttype" request field. The tabs set 0..4: 0-2 for the
	 * first three tabs, 3 or 4 for per-consumption up or down; the sort dropdown sets its position.
	 * R.array.sortcmds therefore needs at least five entries.
	 */
	private int flag=0;
	/**
	 * Counts replies that passed the failure check; it is only logged.
	 */
	private int flag1=0;
	private View load_failed_lay;
	private View nodata_lay;
	/**
	 * Request code for the QR scanner started with startActivityForResult.
	 */
	private final static int QRCODE_ACTIVITY = 1;
	private Intent mIntent;
	private int couponType = 0;
	//Indicate whether the list is coupon available merchant only list
	//如果是TRUE，则不读取全部数据，仅使用传递过来的商家数据表
	private boolean mIsCouponAvailableMerchants = false;
	// Request limit merchant list by the merchant codes. it is separated by ','
	private String mMerchantCodes = null;
	private RelativeLayout merchants_seach_img_layout;
	private TextView merchants_intelligent_sorting;
	private TextView merchants_from_me_recently;
	private TextView merchants_highest_evaluation;
	private TextView merchants_per_consumption;
	private ImageView merchants_imageview_tab_top_search;
	private TextView merchants_textview_tab_top_search;
	private ImageView merchants_index_lay_qr_code_img;
	/**
	 * The four sort tabs in tab order. selcetSort highlights the one at the given index and turns
	 * the others black.
	 */
	private ArrayList<TextView> sorts;
	/**
	 * City code from the intent, set to the empty string when the extra is missing. When
	 * non-empty, it replaces the current location's city as provincecode in requests and is passed
	 * on to the text search entry.
	 */
	private String newCityCode = "";

	//Save the last current position of list view
	private int top;
	/**
	 * Stays -1 until rememberCurrentPos runs, and resetCurrentPos does nothing while it is
	 * negative.
	 */
	private int index = -1 ;
	
	
	/**
	 * Labels for the sort dropdown and the sort bar, loaded from R.array.sorttypes.
	 */
	String[] sortTypeArray;
	/**
	 * Read in parallel with neither array checked against the other: sortTypeArray is the labels
	 * in the sort dropdown (picked by sortType), while sortCmdArray is indexed by flag.
	 */
	String[] sortCmdArray; // merchant sort commands.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initialization, because initialization finds every view by
		// id.
		setContentLayout(R.layout.ui_merchants, true);
		initialization();

	}

	/**
	 * 初始化函数
	 * 
	 */
	private void initialization() {
		// 隐藏 收藏 二维 分享 搜索图标按钮
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		showTitleBar(false);
		// Without extras, every field keeps its default, so m_strInitTypeCode stays empty instead
		// of becoming _all.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			m_title = data.getString("title");
			Log.e(tag, "m_title>>>" + m_title);
			
			// show the title if one was passed in
				if (!StringUtil.isEmpty(m_title)) {
					setTitle(m_title);
				}
				
			// Missing string extras leave these fields null, and they are sent to the server as
			// they stand.
			m_strInitTypeCode = data.getString("typecode");
			m_input = data.getString("input");
			m_publicproducttype = data.getString("publicproducttype");
			couponType = data.getInt("CouponType");
			newCityCode = data.getString("newCityCode");
			if(newCityCode == null){
				newCityCode = "";
			}
			mMerchantCodes = data.getString("merchantcodes");
			// A merchantcodes extra always switches on coupon mode. Otherwise the
			// isCouponAvailableMerchants extra decides, and it is false when absent.
			mIsCouponAvailableMerchants = (mMerchantCodes != null) ? true : data.getBoolean("isCouponAvailableMerchants");
			// For example, opening with no input, no typecode and no coupon flag selects the _all
			// category code.
			if(StringUtil.isEmpty(m_input)&&StringUtil.isEmpty(m_strInitTypeCode)&&!mIsCouponAvailableMerchants)
			{
				m_strInitTypeCode = "_all";
			}
		}
		merchants_seach_img_layout = (RelativeLayout) findViewById(R.id.merchants_seach_img_layout);
		merchants_intelligent_sorting = (TextView) findViewById(R.id.merchants_intelligent_sorting);
		merchants_from_me_recently = (TextView) findViewById(R.id.merchants_from_me_recently);
		merchants_highest_evaluation = (TextView) findViewById(R.id.merchants_highest_evaluation);
		merchants_per_consumption = (TextView) findViewById(R.id.merchants_per_consumption);
		merchants_per_consumption_img = (ImageView) findViewById(R.id.merchants_per_consumption_img);

		merchants_imageview_tab_top_search = (ImageView) findViewById(R.id.merchants_imageview_tab_top_search);
		merchants_textview_tab_top_search = (TextView) findViewById(R.id.merchants_textview_tab_top_search);
		merchants_index_lay_qr_code_img = (ImageView) findViewById(R.id.merchants_index_lay_qr_code_img);

		merchants_seach_img_layout.setOnClickListener(this);
		merchants_intelligent_sorting.setOnClickListener(this);
		merchants_from_me_recently.setOnClickListener(this);
		merchants_highest_evaluation.setOnClickListener(this);
		merchants_per_consumption.setOnClickListener(this);
		// search entry
		merchants_textview_tab_top_search.setOnClickListener(this);
		merchants_imageview_tab_top_search.setOnClickListener(this);

		merchants_index_lay_qr_code_img.setOnClickListener(this);

		sorts = new ArrayList<TextView>();
		sorts.add(merchants_intelligent_sorting);
		sorts.add(merchants_from_me_recently);
		sorts.add(merchants_highest_evaluation);
		sorts.add(merchants_per_consumption);

		setTitleLayout();

		// Both arrays must be loaded before setMenuButtons and selcetSort run, because both index
		// into them.
		sortTypeArray = mResources.getStringArray(R.array.sorttypes);
		sortCmdArray = mResources.getStringArray(R.array.sortcmds);
		
		m_listView = (PullDownListView) findViewById(R.id.pulldown_merchant_listview);

		merchant_sort_bar = (RelativeLayout) findViewById(R.id.merchant_sort_bar);
		merchant_classify_bar = (RelativeLayout) findViewById(R.id.merchant_classify_bar);
		linearlayout_rearch_show_topview = (LinearLayout) findViewById(R.id.linearlayout_rearch_show_topview);
		merchant_linearlayout_classify = (LinearLayout) findViewById(R.id.merchant_linearlayout_classify);
		merchant_linearlayout_filters = (LinearLayout) findViewById(R.id.merchant_linearlayout_filters);
		imageview_classify = (ImageView)findViewById(R.id.imageview_classify);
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
		// loading-failed and no-data views.
		load_failed_lay = findViewById(R.id.load_failed_lay);
		load_failed_lay.setOnClickListener(this);
		nodata_lay = findViewById(R.id.nodata_lay);
		// The network error banner is optional in the layout. When it is present, it is shown at
		// start if the network is down, registered with NetWorkUtil in onResume and removed in
		// onDestroy, and tapping it opens the wireless settings.
		View v = findViewById(R.id.lay_network_error_merchant);
		if (v != null) {
			if (!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
				v.setVisibility(View.VISIBLE);
				NetWorkUtil.beginCheckNetwork();
			}
			m_viewlNetworkError = v;
			v.setOnClickListener(this);
		}
		// The list starts empty, and every CommonAdapter created later wraps this same ArrayList,
		// so the callback's edits to m_listItems appear after notifyDataSetChanged.
		m_listItems = new ArrayList<PullListItem>();
		m_adapter = new CommonAdapter(this, m_listItems);
		m_listView.setAdapter(m_adapter);
		// Pull-up loading starts enabled with automatic load-more. stopMore turns both off when
		// the server reports no more pages.
		m_listView.setPullUpLoadEnable(true);
		m_listView.setPullUpLoadMore(false);
		m_listView.setAutomaticLoadMore(true);
		m_listView.setPullDownListViewListener(this);
		
		// Runs before the categories are known so the sort label shows at once; setAdapters calls
		// it again after choosing a category.
		setMenuButtons();
		// The first load runs only when setAdapters returns true. In coupon mode with no matching
		// category, a dialog is shown instead, and dismissing it finishes the activity.
		if(setAdapters())
		{
			// Highlights the first tab and, through selcetSort, runs onRefresh for page 1.
			selcetSort(0);
		}
	}
	
	/**
	 * 返回按钮处理
	 * 
	 */
	@Override
	protected void onTopLeftBackPressed()
	{
		// The title bar's back button finishes with an OK result even while a panel is open,
		// unlike onBackPressed.
		setResultOkAndFinish();
	}

	TextView textview_merchant_sort;
	TextView textview_merchant_classify;

	RelativeLayout merchant_sort_bar;
	RelativeLayout merchant_classify_bar;

	SearchSortAdapter m_sortAdapter;
	ClassifyFatherAdapter m_fatherAdapter;
	ClassifyChildAdapter m_childAdapter;

	// search sort and classify panels
	LinearLayout linearlayout_rearch_show_topview;
	LinearLayout merchant_linearlayout_classify;
	LinearLayout merchant_linearlayout_filters;

	ImageView imageview_classify;
	ImageView merchant_imageview_masking_classify;
	
	ListView merchant_listview_sort;
	ListView merchant_listview_classify_father;
	ListView merchant_listview_classify_child;

	private ArrayList<PullListItem> m_listItems;
	private ArrayList<MerchantTypeInfo> m_types;
	
	/**
	 * 设置适配器
	 * 
	 * @return false if no matching coupon merchant type was found
	 */
	private boolean setAdapters() {
		m_sortAdapter = new SearchSortAdapter(this, sortTypeArray);
		merchant_listview_sort.setAdapter(m_sortAdapter);

		// Uses the current categories first, falling back to the stored previous ones when the
		// current list is null or empty.
		ArrayList<MerchantTypeInfo> types = InitData.getCurrentAllTypes();
		if(types == null || types.size() == 0)
			types = InitData.getPrevAllTypes(this);
		
		// With no categories at all, m_types stays null and the method still returns true, so
		// later requests use the _all type code.
		if (types != null && types.size() > 0) {
		    // Coupon mode narrows the category list to a single entry.
		    if(mIsCouponAvailableMerchants) {
                m_types = new ArrayList<>();
                // Without merchant codes, only the first category whose class type equals the
                // initial type code is kept.
                if(mMerchantCodes == null) {
                    //如果是通过商家列表获取，则表示查询的就是某个类别商家下的商家，因此只取指定的商家类别即可
                    int size = types.size();
                    for(int i = 0 ; i < size ; i++) {
                        MerchantTypeInfo info = types.get(i);
                        if (info.getClassType().equals(m_strInitTypeCode)) {
                            m_types.add(info);
                            break;
                        }
                    }
                    if(m_types.size() == 0) {
                        MessageDialog dialog = MessageDialog.buildApple(this, getString(R.string.coupon_unavailable_title), getString(R.string.coupon_unavailable_message), getString(R.string.button_ok));
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                            
                        });
                        dialog.show();
                        return false;
                    }
                } else {
                    // With merchant codes, the first category fills the menu only, because the
                    // request then sends merchantcodes instead of a type code.
                    m_types.add(types.get(0));
                }
		    } else {
		        m_types = types;
		    }

			linearlayout_rearch_show_topview.setVisibility(View.VISIBLE);

			m_fatherAdapter = new ClassifyFatherAdapter(this, m_types);
			merchant_listview_classify_father.setAdapter(m_fatherAdapter);
			// fatherType is still 0 here, so this draws the first category's icon. When an initial
			// type code is present, setMenuButtons below redraws the icon for the matched
			// category.
			String menuIcon = m_types.get(fatherType).getMenuIcon();
            String micon = menuIcon.toLowerCase(Locale.ENGLISH);
            // An icon value starting with http in any letter case is loaded from the network, with
            // a transparent bitmap shown while it loads and if it fails. Any other value is looked
            // up as a bundled resource, where a negative id means there is none.
            if (micon.startsWith("http")) {
                FinalBitmap fmap = JJHUtil.getFinalBitmap(getApplicationContext());
                Bitmap bm = ImageUtil.getTransparentBitmap(getApplicationContext());
                fmap.display(imageview_classify, menuIcon, bm, bm);
            } else {
                int nId = ConstantPool.getMenuIcon(menuIcon);
                if (nId >= 0) {
                    imageview_classify.setImageResource(nId);
                } else {
                    imageview_classify.setImageResource(R.drawable.ic_transparent);
                }
            }

			// Selects the first category whose class type equals the initial code, while an
			// unmatched code falls back to entry 0 for the title. For example, with code food and
			// categories _all, food and hotel, fatherType becomes 1.
			if (!StringUtil.isEmpty(m_strInitTypeCode)
					&& m_types.size() > 0) {
				int siz = m_types.size();
				MerchantTypeInfo selInfo = null;
				for (int n = 0; n < siz; n++) {
					MerchantTypeInfo info = m_types.get(n);
					if (info.getClassType().equals(m_strInitTypeCode)) {
						selInfo = info;
						fatherType = n;
						break;
					}
				}
				if (selInfo == null) {
					selInfo = m_types.get(0);
				}
				if (selInfo != null) {
					// show the type name as title when no title was passed in
					if (StringUtil.isEmpty(m_title)) {
						Log.e(tag,"title>>selInfo.getTypeName()"+selInfo.getTypeName());
						setTitle(selInfo.getTypeName());
					}
				}
				setMenuButtons();
			}
		}
		
		return true;
	}

	@Override
	public void onClick(View v) {
		int nId = v.getId();

		Intent intent;
		switch (nId) {
		case R.id.lay_network_error_merchant:
			// SDK 10 and below open the wireless settings component directly; newer versions use
			// the settings action.
			if (Build.VERSION.SDK_INT > 10) {
				intent = new Intent("android.settings.WIRELESS_SETTINGS");
			} else {
				intent = new Intent();
				ComponentName component = new ComponentName("com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setComponent(component);
				intent.setAction("android.intent.action.VIEW");
			}
			startActivity(intent);
			break;
		// Tapping the search-image area closes this screen rather than opening search.
		case R.id.merchants_seach_img_layout:
			
			finish();
			
			break;
		// Tabs 0 to 2 set flag to their own index, hide the direction arrow and reset up_sort.
		case R.id.merchants_intelligent_sorting:
			up_sort = true;
			flag=0;
			selcetSort(0);
			merchants_per_consumption_img.setVisibility(View.GONE);
			break;
		case R.id.merchants_from_me_recently:
			up_sort = true;
			flag=1;
			selcetSort(1);
			merchants_per_consumption_img.setVisibility(View.GONE);
			break;
		case R.id.merchants_highest_evaluation:
			up_sort = true;
			flag=2;
			selcetSort(2);
			merchants_per_consumption_img.setVisibility(View.GONE);
			break;
		// The first tap shows the up arrow and sends flag 3, the second shows the down arrow and
		// sends flag 4, and the third returns to 3. The highlighted tab is index 3 in every case.
		case R.id.merchants_per_consumption:
			if (up_sort) {
				merchants_per_consumption_img.setVisibility(View.VISIBLE);
				merchants_per_consumption_img
						.setImageResource(R.drawable.ic_merchant_up);
				flag=3;
				up_sort = false;
			} else {
				merchants_per_consumption_img
						.setImageResource(R.drawable.ic_merchant_down);
				flag=4;
				up_sort = true;
			}
			selcetSort(3);
			 break;
		// The image search entry passes only the current location's city. The text entry below
		// also passes newCityCode when it is set.
		case R.id.merchants_imageview_tab_top_search:// 搜索
			Log.e(tag, "home_index_lay_search");
			String cityCode1=InitData.getLocationInfo().getCurrentCityCode();
			mIntent = new Intent(this, SearchActivity.class);
			mIntent.putExtra("provincecode", cityCode1);
			startActivity(mIntent);
			break;
		case R.id.merchants_textview_tab_top_search:// 搜索
			Log.e(tag, "home_index_lay_search");
			mIntent = new Intent(this, SearchActivity.class);
			String cityCode=InitData.getLocationInfo().getCurrentCityCode();
			if(newCityCode != null &&!newCityCode.isEmpty()){
				mIntent.putExtra("newCityCode", newCityCode);
			}
			mIntent.putExtra("provincecode", cityCode);
			startActivity(mIntent);
			break;
		// Scanning needs a logged-in member. Otherwise the login screen opens, prefilled with the
		// stored login id when there is one.
		case R.id.merchants_index_lay_qr_code_img:
			MemberInfo member = InitData
					.getMemberInfo(getApplicationContext());
			if (member != null && member.isLogined()) {
				mIntent = new Intent(this, CaptureActivity.class);
				mIntent.setAction("com.bratetor.client.android.SCAN");
				Bundle bl = new Bundle();
				bl.putString("op", "SCAN");
				mIntent.putExtras(bl);
				startActivityForResult(mIntent, QRCODE_ACTIVITY);
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				if (member != null && !StringUtil.isEmpty(member.getLoginId())) {
					mIntent.putExtra("account", member.getLoginId());
				}
				startActivity(mIntent);
			}
			break;
		case R.id.load_failed_lay:// 点击后的刷新
			load_failed_lay.setVisibility(View.GONE);
			onRefresh();
			break;
		// Marks the current sort label in the dropdown and switches the shared filter area to the
		// sort list. A second tap on the sort bar while that list is showing hides the area.
		case R.id.merchant_sort_bar:
			Log.e(tag, "merchant_sort_bar>>>>>>>>");
			m_sortAdapter.setSelectItem(sortTypeArray[sortType]);
			m_sortAdapter.notifyDataSetChanged();
			merchant_linearlayout_classify.setVisibility(View.GONE);

			merchant_listview_sort.setVisibility(View.VISIBLE);
			// toggle the filter panel
			if (filterSelectIndex != 1 || merchant_linearlayout_filters.getVisibility() == View.GONE) {  // show new filter panel.
				 filterSelectIndex = 1;
				 merchant_linearlayout_filters.setVisibility(View.VISIBLE); // else.  hide old filter panel.
			} else {
				merchant_linearlayout_filters.setVisibility(View.GONE);
			}
			break;
		case R.id.merchant_imageview_masking_classify:
			merchant_linearlayout_filters.setVisibility(View.GONE);
			merchant_linearlayout_classify.setVisibility(View.GONE);
			break;
		case R.id.merchant_classify_bar:
			// A tap while the category panel is visible closes both panels and does nothing more.
			if (merchant_linearlayout_classify.getVisibility() == View.VISIBLE){
				merchant_linearlayout_classify.setVisibility(View.GONE);
				merchant_linearlayout_filters.setVisibility(View.GONE);
				return;
			}
			
			merchant_listview_sort.setVisibility(View.GONE);
			merchant_linearlayout_classify.setVisibility(View.VISIBLE);
			if (m_types != null && m_types.size() > 0) {
				// Clamps fatherType before marking the selected category name in the parent list.
				if(fatherType < 0 || fatherType >= m_types.size())
					fatherType = 0;
				String strName = m_types.get(fatherType).getTypeName();
				m_fatherAdapter.setSelectItem(strName);
				m_fatherAdapter.notifyDataSetChanged();
			}
			// toggle the filter panel
			if (filterSelectIndex != 0 || merchant_linearlayout_filters.getVisibility() == View.GONE) {  // show new filter panel.
				 filterSelectIndex = 0;
				 merchant_linearlayout_filters.setVisibility(View.VISIBLE); // else.  hide old filter panel.
			} else {
				merchant_linearlayout_filters.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Gives tab i the highlight colour and turns the others black. For the matching index, it
	 * hides the failure view, shows the loading face and calls onRefresh, so an index outside 0 to
	 * 3 only blackens every tab.
	 */
	private void selcetSort(int i) {
		for (int j = 0; j < sorts.size(); j++) {
			if (i == j) {
				
				sorts.get(j).setTextColor(Color.parseColor("#94cc3b"));				
				// show the loading panel first.
				load_failed_lay.setVisibility(View.GONE);
				showLoadingFaceView();
				
				onRefresh();
			} else {
				
				sorts.get(j).setTextColor(Color.parseColor("#000000"));
			}

		}

	}

	private View m_viewlNetworkError;

	/**
	 * Returns the network error banner, or null when the layout has none.
	 */
	public View getNetworkErrorView() {
		return m_viewlNetworkError;
	}
	
	/**
	 * Clamps sortType and fatherType into range, then shows the sort label, the selected
	 * category's icon and name, and that name as the title when none was passed in. When m_types
	 * is null, only the sort label changes.
	 */
	private void setMenuButtons() {
		if (sortType < 0 || sortType >= sortTypeArray.length)
			sortType = 0;
		textview_merchant_sort.setText(sortTypeArray[sortType]);
		if (m_types != null) {
			int siz = m_types.size();
			if (fatherType < 0 || fatherType >= siz)
				fatherType = 0;
			MerchantTypeInfo type = m_types.get(fatherType);
			String menuIcon = type.getMenuIcon();
			// Follows the same http-or-resource icon rule as setAdapters.
			if (menuIcon.toLowerCase(Locale.ENGLISH).startsWith("http")) {
				FinalBitmap fmap = JJHUtil.getFinalBitmap(getApplicationContext());
				Bitmap bm = ImageUtil.getTransparentBitmap(getApplicationContext());
				fmap.display(imageview_classify, menuIcon, bm, bm);
			} else {
				int nId = ConstantPool.getMenuIcon(menuIcon);
				if (nId >= 0) {
					imageview_classify.setImageResource(nId);
				} else {
					imageview_classify.setImageResource(R.drawable.ic_transparent);
				}
				textview_merchant_classify.setText(type.getTypeName());
			}
			// show the type name as title when no title was passed in
			if (StringUtil.isEmpty(m_title)) {
				setTitle(type.getTypeName());
			}
			textview_merchant_classify.setText(type.getTypeName());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with addNetErrorView in onResume.
		NetWorkUtil.removeNetErrorView(m_viewlNetworkError);
	}

	@Override
	public void onResume() {
		super.onResume();
		NetWorkUtil.addNetErrorView(m_viewlNetworkError);		
	}

	@Override
	public void onRefresh() {
		Log.e(tag,"onRefresh>>>>>");
		
		if (m_types == null || m_types.size() <= 0)
		{
			// With no categories loaded, JJHUtil.reInit is called before the request goes out.
			JJHUtil.reInit();
		}
		
		isNewTypeShow = true;
		hasMore = true;
		pageNumber = 1;
		mQuerySeq++;
		m_listView.setStartLoading();
		loadMerchantList();
	}

	/**
	 * Refreshes only when no load is running and the list holds at most one item, so calling it on
	 * a filled list does nothing.
	 */
	public void initData() {
		if (m_listView.isLoading() || m_listItems.size() > 1)
			return;
		onRefresh();
	}

	/**
	 * Requests the next page of merchants. The location is only sent when
	 * latitude or longitude is bigger than 0.001.
	 */
	private void loadMerchantList() {
		JSONObject json = new JSONObject();
		String strLng = "";
		String strLat = "";
		// The device location is read only for page 1; later pages reuse the stored values. A
		// missing location, or one with both coordinates at or below 0.001, is sent as empty
		// strings and also clears the stored values.
		if (pageNumber == 1) {
			BDLocation loc = JJHUtil.getLocation();
			if (loc != null) {
				double lng = loc.getLongitude();
				double lat = loc.getLatitude();
				// For example, a longitude of 116.4 and a latitude of 39.9 are sent as text, while
				// 0.0 for both sends empty strings.
				if (lng > 0.001 || lat > 0.001) {
					strLng = lng + "";
					m_strQLng = strLng;
					strLat = lat + "";
					m_strQLat = strLat;
				}
			}
			m_strQLng = strLng;
			m_strQLat = strLat;
		}
		else {
			strLng = m_strQLng;
			strLat = m_strQLat;
		}

		try {
		    
		    // There are two request shapes. Without merchant codes, the request carries city,
		    // member, input, product type, category and sort; with codes, it carries only
		    // merchantcodes, and both then add location and paging.
		    if(mMerchantCodes == null) {
		        String memberCode = null;
		        if (InitData.getMemberInfo(getApplicationContext()) != null) {
		            memberCode = InitData.getMemberInfo(getApplicationContext()).getMemberCode();
		        }
		        
		        // _all is used when no categories are loaded; otherwise the selected category's
		        // class type is sent.
		        String typecode = "_all";
		        if (m_types != null) {
		            MerchantTypeInfo type = m_types.get(fatherType);
		            typecode = type.getClassType();
		        }
		        // merchant sort command.
		        String sortCmd = sortCmdArray[flag];
		        if(newCityCode != null && !newCityCode.isEmpty()){
					json.put("provincecode", newCityCode );

				}else{
					json.put("provincecode", InitData.getLocationInfo()
							.getCurrentCityCode());
				}
		        // memberCode is null when no member is stored, and the platform JSONObject.put
		        // drops the key for a null value, so membercode is then left out. The same applies
		        // to a null input or product type.
		        json.put("membercode", memberCode);
		        json.put("input", m_input);
		        json.put("publicproducttype", m_publicproducttype);
		        json.put("typecode", typecode);
		        json.put("sorttype", sortCmd);

		    }else{
		        json.put("merchantcodes", this.mMerchantCodes );
		    }
			
			json.put("lng", strLng);
			json.put("lat", strLat);
			// Pages hold 15 items each.
			json.put("pagecount", 15);
			json.put("pagenumber", pageNumber);

			
		} catch (JSONException e) {
		}
		String strParameter = json.toString();
		Log.e(tag, "mMerchantCodes>>>" + this.mMerchantCodes);
		// Both paths report to a new MerchantsLoadedCallback, which captures the sequence number
		// current at this call.
		if(this.mMerchantCodes == null)
			LoadServerDataAPI.loadMerchantList(this, strParameter, null,
				new MerchantsLoadedCallback());
		else
		    LoadServerDataAPI.loadDataFromServer(this, "CMD_MerchantCollection", strParameter, new MerchantsLoadedCallback());

	}

	/**
	 * Handles one reply. Each request gets its own instance, tied to the query that was current
	 * when it was built.
	 */
	private class MerchantsLoadedCallback implements DataLoadedCallback {
		/**
		 * Captured at construction inside loadMerchantList, after onRefresh has already bumped the
		 * counter.
		 */
		private final int mSeq = mQuerySeq;

		@Override
		public void dataLoadedCallback(String errorCode, String resultMessage) {
			// A stale reply is dropped before it touches any view, so it cannot hide the loading
			// indicators of the newer query.
			if (mSeq != mQuerySeq)
				return;
			hideLoadingView();
			hideLoadingFaceView();
			// An error code, an empty body or a body shorter than 20 characters counts as a
			// failure.
			if (!StringUtil.isEmpty(errorCode)
					|| StringUtil.isEmpty(resultMessage)
					|| resultMessage.length() < 20) {
				NetWorkUtil.beginCheckNetwork();
				// With 0 or 1 items, the failure layout appears. With 3 or more, a toast shows
				// once per query, and with exactly 2, neither appears.
				if (isNewTypeShow && m_listItems.size() > 2) {
					JJHUtil.showToast(
							MerchantsActivity.this,
							getString(R.string.warn_loaddata_failed_refresh));
					isNewTypeShow = false;
				}
				m_listView.setLoadFailed();
				if (m_listItems.size() < 2)
					load_failed_lay.setVisibility(View.VISIBLE);
				return;
			} else {
				nodata_lay.setVisibility(View.GONE);
				load_failed_lay.setVisibility(View.GONE);
			}
			
			Log.w(tag, "flag1>>" + flag1);
			flag1++;
			
			LongLog.loge(tag, resultMessage);

			JSONObject jsonObject = null;
			JSONTokener tok = new JSONTokener(resultMessage);
			// size is read before any removal. The page-1 loops below walk down from it, so each
			// removal cannot shift an index still to be visited.
			hasMore = true;
			int size = m_listItems.size();
			int count;
			try {
				Object obj = tok.nextValue();
				if (null != obj) {
					jsonObject = (JSONObject) obj;
				}
				// Without an object, the reply ends with a parse-error toast and the list is left
				// as it was.
				if ( null == jsonObject) {
					JJHUtil.showToast(MerchantsActivity.this.getApplicationContext(),
							"未知的错误，数据解析失败");
				    return;
				}
				Iterator<String> keyIter = (Iterator<String>) jsonObject
						.keys();
				Map<String, Object> values = new HashMap<String, Object>();
				while (keyIter.hasNext()) {
					String key = (String) keyIter.next();
					Object value = jsonObject.get(key);
					values.put(key, value);
				}

				// hasmore is read through Utility.convertInt with -1 as the default, so an absent
				// field ends paging.
				int has = Utility.convertInt(values.get("hasmore"), -1);
				if (has == 1) {
					hasMore = true;
				} else
					hasMore = false;

				// count is required, and a missing count goes to the JSONException handler.
				count = jsonObject.getInt("count");
				if (count > 0) {
					// the first page replaces the merchant items
					if (pageNumber == 1) {
					    for(int n = size -1; n >= 0 ; n--) {
                            PullListItem item = m_listItems.get(n);
                            if (item.type == 2)
                                m_listItems.remove(n);
                        }
					}
					// Merchants are keyed merchant_1 to merchant_count, and every field read with
					// getString, getInt or getDouble is required. A missing field stops the page
					// in the JSONException handler, keeping the items already added, while
					// supportDiscount and type default to 0 through optInt.
					for (int n = 0; n < count; n++) {
						Object jObj = jsonObject.get("merchant_" + (n + 1));
						if (jObj != null) {
							JSONObject jMerchant = (JSONObject) jObj;
							MerchantInfo info = new MerchantInfo();
							info.setMerchantCode(StringUtil.trim(jMerchant
									.getString("code"))); // Merchant code
							info.setMerchantName(StringUtil.trim(jMerchant
									.getString("name")));// Merchant names
							info.setMerchantUrl(StringUtil.trim(jMerchant
									.getString("image")));// Merchant Icon
							info.setAreaAddress(StringUtil
									.trim(jMerchant.getString("addr")));// Address
							info.setDistance(StringUtil.trim(jMerchant
									.getString("distance")));// Distance
							info.setDiscount(StringUtil.trim(jMerchant
									.getString("discount")));// Discount
																// information
							info.setPhoneNumber(StringUtil.trim(jMerchant
									.getString("phone")));// Telephone
							info.setTypeCode(StringUtil.trim(jMerchant
									.getString("typecode")));
							info.setTypeName(StringUtil.trim(jMerchant
									.getString("typename")));
							info.setGpsLng(StringUtil.trim(jMerchant
									.getString("lng")));// Longitude
							info.setGpsLat(StringUtil.trim(jMerchant
									.getString("lat")));// Latitude
							info.setLocationX(StringUtil.trim(jMerchant
									.getString("baidulng"))); // Baidu longitude
							info.setLocationY(StringUtil.trim(jMerchant
									.getString("baidulat"))); // Baidu latitude
							info.setPromotionCode(StringUtil
									.trim(jMerchant
											.getString("merchantpromotion")));// promotion
																				// code
							info.setGiftLabel(jMerchant.getInt("giftlabel")); // Giveaway
																				// label
							info.setNewLabel(jMerchant.getInt("newlabel")); // new
																			// hightlight
							info.setFreeLabel(jMerchant.getInt("freelabel")); // exemption
																				// label
							info.setDiscountLabel(jMerchant
									.getInt("discountlabel")); // discount
																// label
							info.setVoucherLabel(jMerchant
									.getInt("voucherlabel")); // voucher label
							info.setIsSupportReturn(jMerchant
									.getInt("supportreturn"));
							info.mSupportDiscount = jMerchant.optInt("supportDiscount");
							info.setScore((float) jMerchant.getDouble("score"));
							info.setTitleUrl(StringUtil.trim(jMerchant
									.getString("titlepicurl")));
							info.setTitlePicWidth(jMerchant
									.getInt("titlepicwidth"));
							info.setTitlePicHeight(jMerchant
									.getInt("titlepicheight"));
							info.setPerCapitaConsumeMoney(StringUtil
									.trim(jMerchant
											.getString("percapitaconsume")));
							info.setDescription(StringUtil.trim(jMerchant
									.getString("description")));
							info.setExtPictureCount(jMerchant
									.getInt("extpicturecount"));
							info.setShortType(StringUtil.trim(jMerchant
									.getString("shorttype")));
							info.setZone(
									StringUtil.trim(jMerchant
											.getString("zone")));

							info.mType = jMerchant.optInt("type");

							PullListItem item = new PullListItem();
							item.type = 2;
							item.object = info;
							m_listItems.add(item);
						}
					}
					// Passes the item count after appending to the list view.
					m_listView.setLastIndex(m_listItems.size());
				}else{

					// A zero count shows the no-data view; clearing the list and the toast follow
					// after the try block.
					nodata_lay.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {

				// After a parse error, the list is redrawn with whatever was appended, refreshing
				// stops and pull-up paging is turned off.
				m_adapter.notifyDataSetChanged();
				stopMore();
				m_listView.stopRefresh();
				JJHUtil.showToast(MerchantsActivity.this.getApplicationContext(), "未知的错误，数据解析失败");
				Log.d("maplink", "loadMerchantList:" + e.getMessage());
				return;
			}
			// Paging advances only when this page had items and the server said there are more.
			// For example, page 1 with 15 items and hasmore 1 sets pageNumber to 2 for the next
			// pull-up.
			if (count > 0 ) {
				if (hasMore)
					pageNumber++;

				if (hasMore){
					m_listView.setPullUpLoadEnable(true);
					m_listView.setAutomaticLoadMore(true);
					m_listView.stopRefresh();
					m_listView.stopLoadMore();
				}
				else {
					stopMore();
					m_listView.stopRefresh();
				}
				// The first page with items in a query installs a new adapter over the same list.
				// isNewTypeShow is then cleared, so later pages only notify.
				if (isNewTypeShow) {
					m_adapter = new CommonAdapter(MerchantsActivity.this,
							m_listItems);
					m_listView.setAdapter(m_adapter);
				}
				isNewTypeShow = false;
				
				m_adapter.notifyDataSetChanged();
			} else {
				// An empty first page clears the old merchants so a new sort or category does not
				// keep the earlier results. An empty later page keeps what is already shown.
				if (pageNumber == 1) {
					for(int n = size -1; n >= 0 ; n--) {
					    PullListItem item = m_listItems.get(n);
					    if (item.type == 2)
					        m_listItems.remove(n);
					}
					m_adapter.notifyDataSetChanged();
				}
				JJHUtil.showToast(MerchantsActivity.this,
						getString(R.string.string_no_data));

				stopMore();
				m_listView.stopRefresh();
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (isFinishing())
			return;
		if (!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
			NetWorkUtil.beginCheckNetwork();
			m_listView.setLoadFailed();
			return;
		}
		loadMerchantList();
	}

	/**
	 * The callback turns pull-up and automatic loading back on when a later reply reports more
	 * pages.
	 */
	void stopMore() {
		m_listView.setPullUpLoadMore(false);
		m_listView.setPullUpLoadEnable(false);
		m_listView.setAutomaticLoadMore(false);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position,
			long arg3) {
		// show the loading panel first.
		load_failed_lay.setVisibility(View.GONE);
		showLoadingFaceView();
		
		if (adapterView == merchant_listview_sort) {
			sortType = position;
			flag = position; // 下拉里选的排序也用于请求（sorttypes 与 sortcmds 下标一一对应）
				setMenuButtons();
				m_sortAdapter.setSelectItem(sortTypeArray[sortType]);
				m_sortAdapter.notifyDataSetChanged();
				
				merchant_linearlayout_filters.setVisibility(View.GONE);
				onRefresh();
		}
		// Ignored when no categories are loaded, since fatherType indexes m_types.
		if (adapterView == merchant_listview_classify_father
				&& m_types != null) {
			fatherType = position;
			setMenuButtons();

			merchant_linearlayout_filters.setVisibility(View.GONE);
			merchant_linearlayout_classify.setVisibility(View.GONE);
			onRefresh();
		}
	}
	//Save current top position and index.
	public void rememberCurrentPos() {
	    View v = m_listView.getChildAt(0);
	    top = (v == null) ? 0 : v.getTop();
	    index = m_listView.getFirstVisiblePosition();
	}
	
    /**
     * Restores the saved scroll position. It does nothing before rememberCurrentPos has run.
     */
    public void resetCurrentPos() {
        if (index >= 0) {
            m_listView.setSelectionFromTop(index, top);
        }
    }

	@Override
	public void onBackPressed() {
		if (!StringUtil.isEmpty(m_input)) {
			// Puts the search input back into this activity's own intent before finishing.
			getIntent().putExtra("input", m_input);
		}
		if (merchant_linearlayout_filters.getVisibility() == View.GONE
				&& merchant_linearlayout_filters.getVisibility() == View.GONE) {
		    setResultOkAndFinish();
		} else {
			merchant_linearlayout_filters.setVisibility(View.GONE);
			merchant_linearlayout_classify.setVisibility(View.GONE);
		}
	}
	
}
