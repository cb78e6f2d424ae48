/*
 * Shows one list screen per tab in a ViewPager, under a row of header tabs. Intent extras give the
 * tab count and each tab's name, command, parameter and url. initialize turns these into
 * HeaderTabInfo entries, labels the header views, and starts one CommonListActivity per tab
 * through a LocalActivityManager, using each child's window view as a page. A header click or a
 * page swipe goes through selectTab, which recolors the headers, moves the pager and refreshes or
 * re-commands the child registered by setChildActivity. Optionally a server call adds counts to
 * the tab names, and a send button can open a voucher dialog or a time filter that rewrites every
 * tab's parameter.
 */
package com.pellator.traverclient;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.view.AddVoucherDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用的带标签头，横向滚动切换View的Activity class。
 * 
 */

public class CommonTabViewActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String tag = CommonTabViewActivity.class.getSimpleName();
	
	private ViewPager common_tabs_viewpager;
	private ArrayList<View> viewpaper_paper_list;
	private String m_strTitle = "";
	
	/**
	 * Position of the tab selected once the pages are built; it is 0 when the "orderType" extra is
	 * absent.
	 */
	private int mOrderType;
	
	private LinearLayout m_tabBaseView;
	
	/**
	 * Entry n matches header child n and pager page n.
	 */
	private ArrayList<HeaderTabInfo> m_tabInfoArray = new ArrayList<HeaderTabInfo>();
	
	/**
	 * Starts at -1 so that the first selectTab call is never skipped as a reselection.
	 */
	private int currentSelectTab = -1;
	
	private Context context;
	
	/**
	 * 标签的结构体类。
	 * 
	 */
	
	public class HeaderTabInfo {
		public HeaderTabInfo() {
			
		}
		
		String command;
		String paramter;
		String jsonParam;
		String url;
		String name;
		View flag;
		TextView textview;
		/**
		 * Set to m_childListActivityIdxPlus * 100 + position. For example, the second tab of the
		 * third instance gets 301, and 301 % 100 gives position 1 back; this holds only while
		 * there are fewer than 100 tabs.
		 */
		int index;
	}
	
	/**
	 * Hosts the child list activities; onCreate, onResume and onPause forward their lifecycle
	 * calls to it.
	 */
	LocalActivityManager mActivityManager;
	
	private int mTabCount;
	/**
	 * Per-tab flags set by the filter menu and cleared when activeCommonListActivity sends the new
	 * command to that tab's child.
	 */
	private boolean[] mIsCommandChanged;
	private String mTabCommand;
	private String mTabParam;
	/**
	 * JSON field names, one per tab, whose integer values are added to the base names in
	 * loadTabInfo.
	 */
	private String[] mTabFields;
	private String[] mTabBaseName;
	private String mUrl;
	
	/**
	 * Static, so it is shared by every instance in the process; each initialize bumps it, giving
	 * each instance its own hundred-range of tab indexes.
	 */
	private static int m_childListActivityIdxPlus = 0;
	/**
	 * Maps tab position to tab index, while m_commonListActivitys maps tab index to the registered
	 * child.
	 */
	private SparseArray<Integer> m_childListActivityIdxs = new SparseArray<Integer>();
	private SparseArray<CommonListActivity> m_commonListActivitys = new SparseArray<CommonListActivity>();
	
	private boolean mAlwaysRefresh = false;
	private String mExplainNoneData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager must exist before initialize, because initData starts the children through
		// it.
		mActivityManager = new LocalActivityManager(this, true);
		mActivityManager.dispatchCreate(savedInstanceState);
		setContentLayout(R.layout.ui_common_tabs_viewpager, false);
		initialize();
	}
	
	/**
	 * The key is the tab index passed to the child as "commonTabIndex", not the tab position;
	 * getCommonListActivity depends on this.
	 */
	public void setChildActivity(int index, CommonListActivity a) {
		m_commonListActivitys.put(index, a);
	}
	
	@Override
	public void initialize() {
		context = this;
		
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_strTitle = extras.getString("title");
			mOrderType = extras.getInt("orderType");
			String val = extras.getString("showsendbutton");
			// The send button appears only when "showsendbutton" is exactly "1"; label text longer
			// than 3 characters is drawn at size 12.
			if ("1".equals(val)) {
				val = extras.getString("sendbuttontext");
				if (StringUtil.isEmpty(val)) {
					showSendButton(true);
				} else {
					if (val.length() > 3) {
						showSendButton(true, val, 12);
					} else {
						showSendButton(true, val);
					}
				}
				
				// Only "addVoucher" and "introducerFundsListFilter" trigger an action; null or any
				// other value makes the click do nothing.
				final String onSendClick = extras.getString("onSendClick");
				base_button_send.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) {
						if (onSendClick != null) {
							if (onSendClick.equals("addVoucher")) {
								new AddVoucherDialogFragment().show(getSupportFragmentManager(), "addVoucher");
							} else if (onSendClick.equals("introducerFundsListFilter")) {
								showIntroducerFundsListFilterMenu();
							}
						}
					}
				});
			}
			
			mTabCount = extras.getInt("tabcount");
			// Extras keys are numbered from 1 and tabs from 0; a missing "tabcount" yields zero
			// tabs.
			mIsCommandChanged = new boolean[mTabCount];
			
			m_childListActivityIdxPlus ++;
			for (int n = 0; n < mTabCount; n ++) {
				HeaderTabInfo tab = new HeaderTabInfo();
				tab.name = extras.getString("tabname_" + (n + 1));
				tab.command = extras.getString("command_" + (n + 1));
				// "parameter_n" takes priority; "jsonParam_n" is read only when that key is
				// absent, so exactly one of the two is set per tab.
				if (extras.containsKey("parameter_" + (n + 1))){
					tab.paramter = extras.getString("parameter_" + (n + 1));
				} else {
					tab.jsonParam = extras.getString("jsonParam_" + (n + 1));
				}
				
				tab.url = extras.getString("url_" + (n + 1));
				tab.index = m_childListActivityIdxPlus * 100 + n;
				m_tabInfoArray.add(tab);
				
				m_childListActivityIdxs.put(n, tab.index);
			}
			
			mAlwaysRefresh = extras.getBoolean("alwaysRefresh", false);
			mExplainNoneData = extras.getString("explainNoneData");
			
			// Tab counts are fetched only when "tabCommand" is given, and mTabFields and
			// mTabBaseName exist only in that case.
			mTabCommand = extras.getString("tabCommand");
			if (mTabCommand != null) {
				mTabParam = extras.getString("tabParam");
				mTabFields = new String[mTabCount];
				mTabBaseName = new String[mTabCount];
				for (int i=0; i<mTabCount; i++) {
					mTabFields[i] = extras.getString("tabField_" + (i+1));
					mTabBaseName[i] = extras.getString("tabname_" + (i + 1));
				}
			}
			
			// The count request uses the first tab's url, falling back to the common CGI url.
			mUrl = extras.getString("url_1");
			if (mUrl == null) {
				mUrl = ConstantPool.getUrlCgi();
			}
		}
		
		setTitle(m_strTitle);
		
		m_tabBaseView = (LinearLayout)findViewById(R.id.tabs_lay);
		m_tabBaseView.setVisibility(View.VISIBLE);
		
		updateTabName();
		
		common_tabs_viewpager = (ViewPager)findViewById(R.id.common_tabs_viewpager);
		common_tabs_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Must run after the pager lookup, since initData sets its adapter and selects a tab.
		initData();
		
		loadTabInfo();
	}
	
	/**
	 * Assumes tabs_lay already holds at least as many child views as there are tabs. Every tab
	 * view gets id 100 so onClick can route it by its tag. Rerunning after counts load rebinds the
	 * flag and text views.
	 */
	private void updateTabName() {
		for (int n = 0; n < m_tabInfoArray.size(); n ++) {
			HeaderTabInfo tab = m_tabInfoArray.get(n);
			View v = m_tabBaseView.getChildAt(n);
			TextView v1 = (TextView)v.findViewById(R.id.tab_txt_name);
			v1.setText(tab.name);
			v.setVisibility(View.VISIBLE);
			v.setId(100);
			v.setOnClickListener(this);
			v.setTag(tab);
			
			tab.flag = v.findViewById(R.id.tab_view_flag);
			tab.textview = v1;
		}
	}
	
	/**
	 * With no member code it returns before an adapter is set, so the pager stays empty and no tab
	 * is selected.
	 */
	private void initData() {	
		viewpaper_paper_list = new ArrayList<View>();
		
		String membercode = InitData.getMemberCode(getApplicationContext());
		if (StringUtil.isEmpty(membercode)) {
			return;
		}

		for (int i=0; i<m_tabInfoArray.size(); i++) {
			HeaderTabInfo tab = m_tabInfoArray.get(i);
			Intent intent = new Intent(this, CommonListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("title", m_strTitle);
			intent.putExtra("showtitlebar", "0");
			
			intent.putExtra("commonTabIndex", tab.index);
			// Only the first tab loads data at creation; the others load later, when selectTab
			// reaches them through activeCommonListActivity.
			if(i > 0) {
				intent.putExtra("loaddata", "0");
			}
			
			intent.putExtra("membercode", membercode);
			intent.putExtra("command", tab.command);
			intent.putExtra("paging", true);
			if (tab.paramter != null) {
				intent.putExtra("parameter", tab.paramter);
			} else {
				intent.putExtra("jsonParam", tab.jsonParam);
			}
			intent.putExtra("url", tab.url);
			
			if(!StringUtil.isEmpty(mExplainNoneData)){
				intent.putExtra("explainNoneData", mExplainNoneData);
			}
			
			// Each child is started under the id "tab_1", "tab_2", ..., and its window's decor
			// view becomes page i.
			Window window = mActivityManager.startActivity("tab_" + (i+1) , intent);   
			viewpaper_paper_list.add(window.getDecorView());   
		} 
		
		common_tabs_viewpager.setAdapter(new TabPagerAdapter());
		
		selectTab(mOrderType);
	}

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		switch (nId) {
		case 100:
			Object o = v.getTag();
			if (o != null && o instanceof HeaderTabInfo) {
				HeaderTabInfo tab = (HeaderTabInfo)o;
				// Turns the tab index back into a position, for example 301 into 1.
				selectTab(tab.index % 100);
			}
			break;
		}
	}
	
	/**
	 * currentSelectTab is set before setCurrentItem, so the onPageSelected callback it fires
	 * re-enters here and returns early instead of looping.
	 */
	private synchronized void selectTab(int pos) {
		if (pos != currentSelectTab) {
			currentSelectTab = pos;
		} else {
			return;
		}
		
		for (int i=0; i<m_tabInfoArray.size(); i++) {
			HeaderTabInfo tab = m_tabInfoArray.get(i);
			if (pos == i) {
				tab.flag.setBackgroundColor(mResources.getColor(R.color.colorPrimaryNew));
				tab.textview.setTextColor(mResources.getColor(R.color.colorPrimaryNew));
			} else {
				tab.flag.setBackgroundColor(mResources.getColor(R.color.cl_divide_line));
				tab.textview.setTextColor(mResources.getColor(R.color.dark_gray_text));
			}
		}
		
		common_tabs_viewpager.setCurrentItem(pos, false);
		
		activeCommonListActivity(pos);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mActivityManager.dispatchResume();
		
		// A pending shared-coupon flag left in preferences triggers the transfer request on each
		// resume until it succeeds and the flag is cleared.
		Boolean isShareCoupon = (Boolean) SharedPreferencesUtil.getPerferences(context,
				"KEY_IS_SHARE_COUPON", false);
		
		if (isShareCoupon) {
			modifyCouponStatus();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mActivityManager.dispatchPause(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1027 with OK refreshes the current tab and the counts. Any other result is
		// passed to the current tab's child, and counts reload only on OK.
		if (requestCode == 1027){
			if (resultCode == RESULT_OK) {
				onRefresh();	
			}
		} else {
			CommonListActivity act = getCommonListActivity(currentSelectTab);
			if (act != null) {
				act.onActivityResult(requestCode, resultCode, data);
			}
			
			if (resultCode == RESULT_OK) {
				loadTabInfo();
			}
		}
	}
	
	public void onRefresh() {
		CommonListActivity act = getCommonListActivity(currentSelectTab);
		if (act != null) {
			act.onRefresh();
		}
		
		loadTabInfo();
	}
	
	/**
	 * Pages are views built beforehand, so instantiateItem and destroyItem only add or remove them
	 * from the pager.
	 */
	class TabPagerAdapter extends PagerAdapter {
		private int mChildCount = 0;
		
		@Override  
		public int getCount() {  
			return viewpaper_paper_list.size();
		}
		
		@Override  
		public boolean isViewFromObject(View arg0, Object arg1) {   
			return arg0 == arg1;
		}
		
		@Override  
		public int getItemPosition(Object object) {   
			// After notifyDataSetChanged, the next getCount() calls return POSITION_NONE, which
			// makes the pager re-create those pages; the counter then counts down to zero.
			int i=super.getItemPosition(object);
			if(mChildCount > 0){   
				mChildCount--;   
				i = POSITION_NONE;   
			}  
			return i;   
		}
		
		@Override  
		public void destroyItem(View container, int position, Object object) {  
			((ViewPager)container).removeView(viewpaper_paper_list.get(position));
		}
		
		@Override
		public Object instantiateItem(View container, int position) {   
			((ViewPager) container).addView(viewpaper_paper_list.get(position));   
			return viewpaper_paper_list.get(position);   
		}
		
		@Override  
		public void finishUpdate(View arg0) {  
			
		}
		
		@Override  
		public void restoreState(Parcelable arg0, ClassLoader arg1) {  
			
		}
		
		@Override  
		public Parcelable saveState() {  
			return null;   
		}
		
		@Override  
		public void startUpdate(View arg0) { 
			
		}
		
		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount(); 
			super.notifyDataSetChanged();
		}
	}
	
	/**
	 * 请求远程服务器加载标签的数据信息。
	 */
	
	public void loadTabInfo() {
		if (mTabCommand != null) {
			LoadServerDataAPI.loadDataFromServer(this, mTabCommand, mTabParam, 
					new DataLoadedCallback() {
				@Override
				public void dataLoadedCallback(String errorMessage, String resultMessage) {
					if (isResponseOk(errorMessage, resultMessage)) {
						try {
							JSONObject json = new JSONObject(resultMessage);
							for (int i=0; i<mTabCount; i++) {
								HeaderTabInfo info = m_tabInfoArray.get(i);
								// For a base name "Pending" with field value 5 this gives
								// "Pending(5)"; a missing field gives "(0)" through optInt.
								info.name = mTabBaseName[i] + "(" + json.optInt(mTabFields[i]) + ")";
							}
							
							updateTabName();
						} catch (JSONException e) {
							debug(e.toString());
						}
					}
				}
			}, mUrl);
		}
	}
	
	/**
	 * Sends the member code and the stored coupon code. An "error" value of 0 means success; a
	 * missing value defaults to 1 and counts as failure. Only on success does it refresh and
	 * remove both preference keys, so a failed transfer is retried on the next resume.
	 */
	public void modifyCouponStatus() {
		final String routeName = "CMD_MemberCouponTransfer";
		JSONObject jsonObject = new JSONObject();
		String memberCode = InitData.getMemberCode(context);
		String mCouponCode = (String) SharedPreferencesUtil.getPerferences(context, "KEY_SHARE_COUPON_ID", "");
		try {
			jsonObject.put("memberCode", memberCode);
			jsonObject.put("memberCouponCode", mCouponCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = jsonObject.toString();
		
		showLoadingView();
		LoadServerDataAPI.loadDataFromServer(context,
				routeName, param, new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						hideLoadingView();
						if (((BaseActivity) context).isResponseOk(
								errorMessage, resultMessage, true)) {

							try {
								JSONObject jsonObject = new JSONObject(resultMessage);
								int result = jsonObject.optInt("error", 1);
								if (result == 0) {
									onRefresh();
									SharedPreferences sp = SharedPreferencesUtil
											.getSp(context);
									SharedPreferences.Editor edit = sp.edit();
									edit.remove("KEY_IS_SHARE_COUPON");
									edit.remove("KEY_SHARE_COUPON_ID");
									edit.commit();
								}
							} catch (JSONException e) {
								Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
							}
						}
					}
		});
	}
	
	/**
	 * Menu positions 0 to 3 map to the filter values "all", "currentmonth", "today" and
	 * "previousmonth".
	 */
	private void showIntroducerFundsListFilterMenu() {
		final String[] filter = {
				getString(R.string.string_all_records),
				getString(R.string.string_current_month_records),
				getString(R.string.string_today_records),
				getString(R.string.string_previous_month_records) };
		
		showMenus(filter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The send button label shows the chosen filter.
				showSendButton(true, filter[position], 12);
				
				String filterTime = "";
				switch (position) {
				case 0:
					filterTime = "all";
					break;
				case 1:
					filterTime = "currentmonth";
					break;
				case 2:
					filterTime = "today";
					break;
				case 3:
					filterTime = "previousmonth";
					break;
				}
				
				// Every tab gets the new "filtertime" value and is flagged as changed, but only
				// the current tab is applied now; the others apply it when they are selected.
				for (int i=0; i<mTabCount; i++) {
					HeaderTabInfo tabInfo = m_tabInfoArray.get(i);
					HashMap<String, String> map = StringUtil.convertParamToMap(tabInfo.paramter);
					map.put("filtertime", filterTime);
					tabInfo.paramter = StringUtil.convertMapToParam(map);
					
					mIsCommandChanged[i] = true;
				}
				
				
				activeCommonListActivity(currentSelectTab); 
			}
			
		}, false);
	}
	
	/**
	 * Resolves a position in two steps: position to tab index, then tab index to the child
	 * registered through setChildActivity.
	 */
	private CommonListActivity getCommonListActivity(int index) {
		// An index not registered in initialize, such as currentSelectTab still at -1, maps to
		// key -1, under which no child is stored, so null is returned.
		int key = m_childListActivityIdxs.get(index, -1);
		CommonListActivity act = m_commonListActivitys.get(key);
		return act;
	}
	
	/**
	 * Does nothing until the child has registered itself. A pending command change takes
	 * precedence; otherwise the child refreshes only if it has not loaded yet or mAlwaysRefresh is
	 * set.
	 */
	private void activeCommonListActivity(int index) {
		CommonListActivity act = getCommonListActivity(index);
		if (act != null) {
			if (mIsCommandChanged[index]) {
				mIsCommandChanged[index] = false;
				HeaderTabInfo tabInfo = m_tabInfoArray.get(index);
				act.mOnCommandChangedListener.onCommandChanged(tabInfo.command, tabInfo.paramter);
			} else if (!act.isLoaded() || mAlwaysRefresh){
				act.onRefresh();
			}
		}
	}
}
