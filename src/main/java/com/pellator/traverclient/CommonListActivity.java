/*
 * A scrollable list screen that sends one server command, named by intent extras or a launching
 * URI, and turns the JSON reply into typed PullListItem rows shown through a CommonAdapter inside
 * a PullDownListView. Control runs from onCreate into initialize, which reads the extras, sets up
 * the title-bar button, menu and list, then calls onRefresh. onRefresh resets paging and calls
 * loadDatas, while pull-up and adapter callbacks call loadDatas again for further pages. loadDatas
 * builds the request body, uses mIsLoading to keep requests from overlapping, and parses the reply
 * in its callbacks, appending rows to m_listItems, which the adapter shares. The adapter reports
 * command switches and tagged loads back through mOnCommandChangedListener, and onClick and
 * onActivityResult act on order rows, the introducer menu and results from screens launched here.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.adapter.CommonAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.base.JJHMobileUtil;
import com.pellator.traverclient.data.AgentIntroducerInfo;
import com.pellator.traverclient.data.AuthorizeHeaderInfo;
import com.pellator.traverclient.data.AuthorizeInfo;
import com.pellator.traverclient.data.CarOrderData;
import com.pellator.traverclient.data.CashLedger;
import com.pellator.traverclient.data.ConsumptionRecord;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.data.CouponSelectedInfo;
import com.pellator.traverclient.data.DailyOrderData;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.FreeRankingInfo;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.IntroducerAccountExtractInfo;
import com.pellator.traverclient.data.IntroducerAccountFundsInfo;
import com.pellator.traverclient.data.IntroducerInfo;
import com.pellator.traverclient.data.IntroducerOrganizationInfo;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberCoupon;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.MerchantInfo;
import com.pellator.traverclient.data.MerchantNotice;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.MyOrderBaseData;
import com.pellator.traverclient.data.MyOrderDetailData;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.PeccancyData;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.ProductExtendInfo;
import com.pellator.traverclient.data.PublicProductInfo;
import com.pellator.traverclient.data.TabInfo;
import com.pellator.traverclient.data.UserCommentHeaderInfo;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.data.UserGiftInfo;
import com.pellator.traverclient.data.WaitAppraiseInfo;
import com.pellator.traverclient.order.OrderAction;
import com.pellator.traverclient.order.OrderStatus;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.LongLog;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.IosChooseDialog;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.PullDownListView;
import com.pellator.traverclient.widget.PullListItem;

import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serves both as the list's refresh and load-more listener and as a click listener; onClick
 * dispatches on the view ids of order-row buttons, the introducer menu and a check-all toggle, so
 * any such view given this activity as its listener is handled there.
 */
public class CommonListActivity extends BaseActivity implements PullDownListView.IPullDownListViewListener,
		View.OnClickListener {
    private static final String tag = "CommonListActivity";

	private String m_strTitle = "";
	/**
	 * Server command name passed to ServiceInvoke; besides the request, many parsing branches, the
	 * coupon header and the error dialog are chosen by comparing against it. initialize and the
	 * adapter's onCommandChanged replace it.
	 */
	private String m_strCommand = "";
	/**
	 * Query-style name=value&name=value text; in generated-body mode it is sent whole as
	 * "parameter" and also split into m_params. It stays empty when a jsonParam extra is given.
	 * The coupon branch and the check-all toggle read or rewrite it as plain text.
	 */
	private String m_strParameter = "";
	/**
	 * Tag handed over by the adapter's dataPlus; it goes out as "tag" on the next request only and
	 * is cleared once that reply has been parsed.
	 */
	private String m_strParamTag = "";

	/**
	 * True after each onRefresh until the next non-empty reply, which builds a fresh adapter and
	 * float tab view; later pages reuse that adapter.
	 */
	private boolean isNewTypeShow = true;
	private PullDownListView m_listView;
	/**
	 * Mirror of the reply's hasmore or hasMore flag; when false, load-more is switched off and
	 * pageNumber stays where it is.
	 */
	private boolean hasMore = true;
	/**
	 * 1-based page requested by loadDatas. It goes up by one after each non-empty page while
	 * hasMore holds, returns to 1 on refresh, and is recomputed from m_nDataItemCount when a reply
	 * carries a returntag.
	 */
	private int pageNumber = 1;
	private List<PullListItem> m_listItems;
	private CommonAdapter m_adapter;
	/**
	 * Set at the end of every reply that is parsed to the end; early returns on errors, JSON
	 * failures or the coupon hand-off leave it unchanged. onResume and isLoaded read it.
	 */
	private boolean m_bLoaded = false;
	/**
	 * Set when the refresh extra is non-empty, whatever its text, so every onResume reloads the
	 * list instead of only the first one.
	 */
	private boolean Refresh = false;

	/**
	 * Tab name to TabInfo, filled from the tab_N keys of a reply and cleared by onRefresh;
	 * sections whose items name a known tab record there the list index of a type 23 anchor row.
	 */
	private Hashtable<String, TabInfo> m_tabList = new Hashtable<String, TabInfo>();
	/**
	 * Running count of data rows from the public product, product set and tab-matched merchant
	 * sections. It is sent as itemcount in plus mode and used to recompute pageNumber at 15 items
	 * per page when a returntag arrives. It resets only when a page-1 reply clears the list.
	 */
	private int m_nDataItemCount = 0;
	/**
	 * Set by dataPlus so the next request carries tag and itemcount; cleared after that reply is
	 * parsed or when a page-1 reply clears the list.
	 */
	private boolean m_bPlusMode = false;
	/**
	 * False when the loaddata extra is "0"; then neither initialize nor onResume starts a load,
	 * and the first load waits for a pull, a tap on the failure layer or an adapter callback.
	 */
	private boolean m_bLoadDataResume = true;
	private ImageView common_list_ic_no_data;
	private TextView common_list_txt_no_data, total_amount_text, order_number_textview, time_type_text;
	private LinearLayout comment_list_layout;
	private Context context;
	private String mUrl;
	private String home_activity;
	private View tabs_lay_float;
	/**
	 * Pairs split from m_strParameter, rebuilt on each generated-body request; every pair is
	 * copied into the request JSON, and the comment header reads productcode from here.
	 */
	private Hashtable<String, String> m_params = new Hashtable<String, String>();
	/**
	 * Any non-null value stops onResume from reloading; the value "qr_send_coupon" also makes
	 * coupon replies hand off to NoticeNewCouponActivity instead of showing the list.
	 */
	private String qr_send_coupon;
	/**
	 * JSON from the defaultSelected extra; for the vehicle coupon command it supplies
	 * MaxUsingCouponAmount, and when non-null the rebuilt adapter receives it as well.
	 */
	private String mDefaultSelectedJson;
	/**
	 * When non-empty this JSON is the request body with only the paging keys added; the generated
	 * body with location and member data is then skipped.
	 */
	private String mJsonParam;
	private View load_failed_lay;
	/**
	 * Header shown above coupon results; it is inflated only for the four coupon commands and
	 * revealed once their reply holds a positive amount.
	 */
	private View mHeaderView;
	private RelativeLayout fund_layout;

	/**
	 * Request code for NoticeNewCouponActivity; its result leaves the list visible with all
	 * loading turned off.
	 */
	private static final int GET_COUPON_REQUST_CODE = 108;

	/** 是否正在加载 **/
	private boolean mIsLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// extras is dereferenced at once, so this screen must be started with at least one extra.
		Bundle extras = getIntent().getExtras();
		m_strTitle = extras.getString("title");
		home_activity = extras.getString("home_activity");
		qr_send_coupon = extras.getString("qr_send_coupon");

		// Layout choice: the evaluation title, or a home_activity extra equal to "home_activity",
		// selects the two-argument setContentLayout; a null title or a missing home_activity
		// selects the three-argument form.
		if (m_strTitle != null) {
			if (m_strTitle.equals("评价")) {
				setContentLayout(R.layout.ui_common_list, true);
			} else {
				if (home_activity != null) {
					if (home_activity.equals("home_activity")) {
						setContentLayout(R.layout.ui_common_list, true);
					}
				} else {
					setContentLayout(R.layout.ui_common_list, true, true);
				}

			}
		} else {
			setContentLayout(R.layout.ui_common_list, true, true);
		}

		// A non-empty serch extra, whatever its text, turns on the search control in the title
		// bar.
		String serch = getIntent().getStringExtra("serch");
		if (null != serch&&!serch.isEmpty()) {
			// 设置"搜索"可见
			setSerchVISIBLE();
		}
		// initialize runs after the layout is set because it looks up views of ui_common_list.
		initialize();
	}

	/**
	 * Reads the launch data and builds the screen. URI query values are read first, then extras
	 * overwrite title and command whenever any extras exist, so URI values only survive an intent
	 * that has no extras. It ends by wiring the adapter and listeners and, unless loaddata is "0",
	 * starting the first load.
	 */
	@Override
	public void initialize() {
		context=this;
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		comment_list_layout = (LinearLayout) findViewById(R.id.comment_list_layout);
		m_listView = (PullDownListView) findViewById(R.id.pulldown_favorite_listview);
		tabs_lay_float = findViewById(R.id.tabs_lay_float);
		common_list_ic_no_data = (ImageView) findViewById(R.id.common_list_ic_no_data);
		common_list_txt_no_data = (TextView) findViewById(R.id.common_list_txt_no_data);
		fund_layout = (RelativeLayout) findViewById(R.id.fund_layout);
		time_type_text = (TextView) findViewById(R.id.time_type_text);
		total_amount_text = (TextView) findViewById(R.id.total_amount_text);
		order_number_textview = (TextView) findViewById(R.id.order_number_textview);
		
		Log.e(TAG, "initialize: m_strTitle"+m_strTitle);
		// For the funds-list title the summary bar is shown and the list container gets a 50dp top
		// margin, so the list starts below that bar.
		if(getString(R.string.funds_list).equals(m_strTitle)){
			fund_layout.setVisibility(View.VISIBLE);
			// -1 is MATCH_PARENT for both width and height.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
			int marginHeight = DensityUtil.dip2px(this, 50.0F);
			lp.setMargins(0, marginHeight, 0, 0);
			comment_list_layout.setLayoutParams(lp);
		}
		// 解析参数
		Uri uri = getIntent().getData();

		if (uri != null) {
			String strPath = uri.toString();
			// Only the query part after a single "?" is read. Of its name=value pairs, only title
			// and command are taken, and values holding a plain "=" are skipped. Values are decoded
			// one by one after splitting, so an encoded "&", "=" or "?" stays part of its value.
			String[] strs = strPath.split("\\?");
			if (strs.length == 2) {
				String[] params = strs[1].split("&");
				for (int n = 0; n < params.length; ++n) {
					String param = params[n];
					String[] p = param.split("=");
					if (p.length == 2) {
						if (p[0].equals("title")) {
							m_strTitle = URLDecoder.decode(p[1]);
						}
						if (p[0].equals("command")) {
							m_strCommand = URLDecoder.decode(p[1]);
						}
					}
				}
			}
		}

		// Read a second time as a final local so the send-button listener below can reach
		// membercode.
		final Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			m_strTitle = extras.getString("title");

			// Any non-empty refresh value, even "0", turns reload-on-resume on.
			String strRefresh = extras.getString("refresh");
			if (!StringUtil.isEmpty(strRefresh))
				Refresh = true;

			// Only the exact text "0" hides the title bar; a missing extra keeps it.
			String val = extras.getString("showtitlebar");
			if ("0".equals(val)) // 隐藏标题栏
			{
				showTitleBar(false);
			}

			val = extras.getString("loaddata");
			if ("0".equals(val)) {
				m_bLoadDataResume = false;
			}

			// 设置是否显示发送按钮
			val = extras.getString("showsendbutton");
			if ("1".equals(val)) {
				val = extras.getString("sendbuttontext");
				if (StringUtil.isEmpty(val)) {
					showSendButton(true); // 不设置发送按钮上的文字
				} else {
					// 字数过多时修改标题栏按钮的文字字体
					if(val.length() > 3){
						showSendButton(true, val, 12); // 设置发送按钮上的文字
					}else{
						showSendButton(true, val);
					}
				}
				// Kept final for the click listener, where it selects one of three actions; for
				// introducerMenu it also builds the menu now.
				final String onSendClick = extras.getString("onSendClick");
				if (onSendClick != null && onSendClick.equals("introducerMenu")) {
					// The ViewStub is inflated once here and left hidden; the send button toggles
					// it and onClick hides it again.
					View layoutMenu = ((ViewStub) findViewById(R.id.stub_menu)).inflate();
					layoutMenu.setVisibility(View.GONE);
					ViewGroup layout_menu = (ViewGroup) layoutMenu;
					View menuContent = layout_menu.getChildAt(0);
					
					// Four fixed slots are filled in order from a role-based list: partner for
					// agents, employee for main introducers, client for every member, all clients
					// for main introducers. A plain member gets one entry, and an agent who is
					// also a main introducer gets all four.
					int[] viewIds = new int[] {R.id.txt_menu_action_1, R.id.txt_menu_action_2
							, R.id.txt_menu_action_3, R.id.txt_menu_action_4};
					ArrayList<Integer> textIds = new ArrayList<Integer>();
					MemberInfo info = InitData.getMemberInfo(this);
					if (info.getIsAgents()) textIds.add(R.string.my_partner);
					// 仅主推广员可查看员工信息
					if (info.getIsMainIntroducer()) textIds.add(R.string.my_employee);
					textIds.add(R.string.my_client);
					// 仅主推广员可查看全部客户
					if (info.getIsMainIntroducer()) textIds.add(R.string.all_clients);
					
					int size = textIds.size();
					// Slot i shows the i-th string and keeps that resource id as its tag, which
					// onClick switches on; slots beyond the list are hidden.
					for (int i = 0; i < viewIds.length; i++) {
						TextView txtAction = (TextView) menuContent.findViewById(viewIds[i]);
						if (size > i) {
							txtAction.setText(textIds.get(i));
							txtAction.setTag(textIds.get(i));
						} else {
							txtAction.setVisibility(View.GONE);
						}
					}
					
					// The menu is shortened by 40dp for each hidden slot, so with two entries it
					// loses 80dp. This subtracts from the current layout height, so it relies on
					// that height being a fixed pixel value.
					if (size < viewIds.length) {
						ViewGroup.LayoutParams layoutParams = menuContent.getLayoutParams();
						layoutParams.height -= Utility.dp2px(this, (viewIds.length - size) * 40);
						menuContent.setLayoutParams(layoutParams);
					}
				} else if ("introducerFundsListFilter".equals("onSendClick")) {
					final String[] ss = new String[]{getString(R.string.string_all_records)
						, getString(R.string.string_current_month_records), getString(R.string.string_today_records)
						, getString(R.string.string_previous_month_records)};
				}
				
				// Acts by onSendClick: open the introducer client list for the passed membercode,
				// return the adapter's result data, or show and hide the menu. Any other value
				// does nothing.
				base_button_send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onSendClick != null) {
							if (onSendClick.equals("IntroducerClientActivity")) {
								startActivity(IntroducerClientListActivity.getStartIntent(
										CommonListActivity.this, extras.getString("membercode"), 1));
							}
							else if (onSendClick.equals("sendDataBack"))
							{
								Intent inte = getIntent();
								inte.putExtra("Data", m_adapter.getResultData());
								// -1 is Activity.RESULT_OK; the caller gets the adapter's result
								// in the Data extra.
								setResult(-1, inte);
								finish();
							}
							else if (onSendClick.equals("introducerMenu")) {
								View menu = findViewById(R.id.layout_menu);
								menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
							}
						}
					}
				});
			}

			// getInt gives 0 when the extra is absent, so only a positive index registers this
			// list with a CommonTabViewActivity parent.
			int commonTabIndex = extras.getInt("commonTabIndex");
			if (commonTabIndex > 0) {
				Activity activity = getParent();
				if (activity != null && activity instanceof CommonTabViewActivity) {
					activity = (CommonTabViewActivity) activity;
					((CommonTabViewActivity) activity).setChildActivity(commonTabIndex, this);
				}
			}

			// A jsonParam extra takes precedence: m_strParameter is then left empty and loadDatas
			// sends the JSON instead.
			mJsonParam = extras.getString("jsonParam");
			if (StringUtil.isEmpty(mJsonParam))
				m_strParameter = extras.getString("parameter");
			m_strCommand = extras.getString("command");
			mDefaultSelectedJson = extras.getString("defaultSelected");

			String explainNoneData = extras.getString("explainNoneData");
			if (!StringUtil.isEmpty(explainNoneData)) {
				common_list_txt_no_data.setText(explainNoneData);
			}

			// Requests go to the url extra when given, else to the default CGI address.
			mUrl = extras.getString("url");
			if (mUrl == null) {
				mUrl = ConstantPool.getUrlCgi();
			} else if (mUrl.equals(ConstantPool.getUrlVechile())) {
			}
		}

		setTitle(m_strTitle);

		// The four coupon commands get a header added above the rows; it stays hidden until a
		// reply reports coupons.
		if (m_strCommand.equals("QR_SendCoupons") || m_strCommand.equals("QR_MixedProcessing")
				|| m_strCommand.equals("QR_SendCVCoupons") || m_strCommand.equals("EX_CashVolumeCoupon")) {
			mHeaderView = getLayoutInflater().inflate(R.layout.header_of_send_coupons, null);
			m_listView.addHeaderView(mHeaderView);
			mHeaderView.setVisibility(View.GONE);
		}

		// The adapter holds m_listItems by reference, so parsing appends to this list and only
		// needs notifyDataSetChanged afterwards; the first non-empty reply swaps in a new adapter
		// over the same list.
		m_listItems = new ArrayList<PullListItem>();
		m_adapter = new CommonAdapter(this, m_listItems, m_listView);

		m_listView.setAdapter(m_adapter);
		// Pull-up loading starts enabled with automatic load-more; stopMore turns these off once a
		// reply has no more pages.
		m_listView.setPullUpLoadEnable(true);
		m_listView.setPullUpLoadMore(false);
		m_listView.setAutomaticLoadMore(true);
		m_listView.setPullDownListViewListener(this);

		// Tapping the failure layer retries from page 1.
		load_failed_lay = findViewById(R.id.load_failed_lay);
		load_failed_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});

		m_adapter.setOnCommandChangedListener(mOnCommandChangedListener);

		// onResume runs after this and may call onRefresh again while m_bLoaded is false; the
		// mIsLoading guard in loadDatas keeps that from sending a second request while the first
		// is pending, though paging state is reset again.
		if (m_bLoadDataResume)
			onRefresh();
	}

	/**
	 * Replaces the empty-state image and text; they appear only once showNoneDataLayout runs.
	 */
	public void setNodataInfo(int resouseID, String txt) {
		common_list_ic_no_data.setImageResource(resouseID);
		common_list_txt_no_data.setText(txt);
	}

	/**
	 * Starts over from page 1. Rows are not cleared here: a page-1 reply with data clears them
	 * before adding new ones, so the old list stays on screen while the request runs. Tabs are
	 * cleared so their anchors are rebuilt.
	 */
	@Override
	public void onRefresh() {
		// The full-screen loading view is used only when nothing is listed yet.
		if (m_listItems.size() == 0) {
			hideLoadFailedView();
			showLoadingView();
		}
		this.isNewTypeShow = true;
		this.hasMore = true;
		this.pageNumber = 1; // start from 1
		this.m_tabList.clear();

		m_listView.setStartLoading();
		Log.e("CommonListActivity", "onRefresh>>>>>>");
		loadDatas();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on resume only when nothing has loaded yet or the refresh extra asked for it,
		// and not at all when a qr_send_coupon extra is present.
		if (m_bLoadDataResume)
			if ((!m_bLoaded || Refresh) && qr_send_coupon == null)
				onRefresh();
	}

	@Override
	public void onLoadMore() {
		if (!isFinishing()) {
			String debugString = "onLoadMore";
			Log.e("CommonListActivity", "onLoadMore>>>>" + debugString);
			loadDatas();
		}
	}

	/**
	 * Hooks the adapter uses to drive loading. A non-null command replaces command and parameter
	 * before a refresh from page 1; a null command just refreshes with the current ones.
	 */
	public CommonAdapter.OnCommandChangedListener mOnCommandChangedListener = new CommonAdapter.OnCommandChangedListener() {
		@Override
		public void onCommandChanged(String command, String parameter) {
			if (command != null) {
				m_strCommand = command;
				m_strParameter = parameter;
			}
			onRefresh();
		}

		// Loads the next page without resetting paging, adding the given tag and m_nDataItemCount
		// to that one request.
		@Override
		public void dataPlus(String tag) {
			m_bPlusMode = true;
			m_strParamTag = tag;
			loadDatas();
		}
	};

	/**
	 * Sends one request for the current page and parses its reply in the callbacks. Returns 0
	 * without sending while a request is pending and 1 once sent; the callers here ignore the
	 * value. The flag set here is cleared at the start of both callbacks.
	 */
	private synchronized int loadDatas() {
		if (mIsLoading)
			return 0;
		else
			mIsLoading = true;
		String parameter = "";
		// JSON mode: pagecount 15 is added only when PageCount is absent, and the page goes into
		// PageNumber if that key exists, else into pagenumber. For {"PageNumber":1,"Status":"x"}
		// on page 3 the body becomes PageNumber 3 plus pagecount 15.
		if (!StringUtil.isEmpty(mJsonParam)) {
			try {
				JSONObject json = new JSONObject(mJsonParam);
				if (!json.has("PageCount")) {
					json.put("pagecount", 15);
				}
				if (json.has("PageNumber")) {
					json.put("PageNumber", pageNumber);
				} else {
					json.put("pagenumber", pageNumber);
				}
				parameter = json.toString();
			} catch (JSONException e) {
				debug(e.toString());
			}
		} else {
			// 获取会员码
			String memberCode = InitData.getMemberCode(this);

			// Empty coordinates are sent unless a location exists with longitude or latitude above
			// 0.001; a fix at 0,0 is sent as two empty strings.
			String strLng = "";
			String strLat = "";
			BDLocation loc = JJHUtil.getLocation();
			if (loc != null) {
				double lng = loc.getLongitude();
				double lat = loc.getLatitude();

				if (lng > 0.001 || lat > 0.001) {
					strLng = "" + lng;
					strLat = "" + lat;
				}
			}
			JSONObject json = new JSONObject();
			try {
				// The raw parameter text goes as one field, and its pairs are also added as
				// top-level keys below.
				json.put("parameter", m_strParameter);
				json.put("machineid", JJHUtil.getDeviceId(this.getApplicationContext()));
				json.put("provincecode", InitData.getLocationInfo().getCurrentCityCode());
				json.put("membercode", memberCode);
				json.put("lng", strLng);
				json.put("lat", strLat);
				json.put("pagecount", 15);
				json.put("pagenumber", pageNumber);
				json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");

				// Only pairs with exactly one "=" and a non-empty name are kept: "a=1&b=&c=x=y"
				// keeps only a=1. They are put last, so a pair such as pagenumber=2 replaces the
				// generated value.
				m_params.clear();
				if (!StringUtil.isEmpty(m_strParameter)) {
					String[] s = m_strParameter.split("&");
					for (int n = 0; n < s.length; ++n) {
						String[] ss = s[n].split("=");
						if (ss.length == 2 && !StringUtil.isEmpty(ss[0])) {
							m_params.put(ss[0], ss[1]);
						}
					}
				}
				Iterator<String> iter = m_params.keySet().iterator();
				while (iter.hasNext()) {
					String key = iter.next();
					json.put(key, m_params.get(key));
				}

				// dataPlus mode adds the adapter's tag and the number of data rows already shown.
				if (m_bPlusMode) {
					json.put("tag", m_strParamTag); // 加载更多时带上服务器返回的tag
					json.put("itemcount", m_nDataItemCount);
				}
			} catch (JSONException e) {
				debug(e.toString());
			}
			parameter = json.toString();
		}

		// Command, body and URL go to JJHMobileUtil; an error code arrives in resultCodeCallback
		// and a body in resultCallback.
		JJHMobileUtil.ServiceInvoke(this, m_strCommand, parameter, "", new JJHMobileUtil.OnResultCallback() {
			// Error path. With an empty list and a socket or connect error the failure layer is
			// shown; otherwise the message is shown and the list footer is marked failed. For the
			// coupon commands the message appears in a dialog whose dismissal ends the screen with
			// an OK result.
			@Override
			public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
				Log.w(tag, "resultCodeCallback>>>" + resultMessage);
				mIsLoading = false;
				hideLoadingView();
				hideLoadingFaceView();
				if (m_listItems.size() < 1 && ("ERROR_SOCKET".equals(resultCode) || "ERROR_CONNECT".equals(resultCode))) {
					showLoadFailedView();
				} else {
					if (StringUtil.isEmpty(resultMessage))
						JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
					else {

						boolean isVoucher = m_strCommand.equals("QR_SendCVCoupons")
								|| m_strCommand.equals("EX_CashVolumeCoupon");

						if (isVoucher || m_strCommand.equals("QR_SendCoupons")
								|| m_strCommand.equals("QR_MixedProcessing")) {
							// QR_SendCoupons hides the list behind the dialog.
							if (m_strCommand.equals("QR_SendCoupons"))
								m_listView.setVisibility(View.GONE);

							MessageDialog dialog = MessageDialog.buildApple(CommonListActivity.this,
									getString(isVoucher ? R.string.exchange_result : R.string.scan_result_title),
									resultMessage, getString(R.string.button_ok));
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									setResultOkAndFinish();
								}
							});
							dialog.show();
						} else {
							JJHUtil.showToast(getApplicationContext(), resultMessage);
						}
					}
					m_listView.setLoadFailed();
				}
			}

			/** http请求返回数据 **/
			@Override
			public void resultCallback(String result) {
				// Body path. mIsLoading is cleared first so a later load can start even when
				// parsing returns early.
				mIsLoading = false;
				LongLog.loge(result);
				hideLoadingView();
				hideLoadingFaceView();

				// A fixed network-error text and an empty body both count as failure: a toast,
				// then the failure layer when nothing is listed, else a failed footer. The body is
				// compared against that text before the empty check.
				if (result.equals("您的网络出错啦")) {
					JJHUtil.showToast(CommonListActivity.this, "您的网络出错啦");
					if (m_listItems == null || m_listItems.size() == 0)
						showLoadFailedView();
					else
						m_listView.setLoadFailed();

					return;
				} else if (StringUtil.isEmpty(result)) {
					JJHUtil.showToast(CommonListActivity.this, "未知的错误，获取数据失败");
					if (m_listItems == null || m_listItems.size() == 0)
						showLoadFailedView();
					else
						m_listView.setLoadFailed();
					return;
				}

				hideLoadFailedView();

				m_listView.invalidate();

				JSONObject jsonObject = null;
				JSONTokener tok = new JSONTokener(result);

				// count tallies rows from the counted sections and newcount is the reply's item
				// count; after parsing, both at or below zero mean the page was empty.
				int count = 0;
				int newcount = -1;
				// Rows present before this reply; used to decide whether page 1 must clear old
				// rows and how far the empty-state cleanup looks.
				int size = m_listItems.size();
				// List index of the tab strip row, or -1 when the reply has no tabs.
				int floatViewPos = -1;
				String returntag = null;

				try {
					Object obj = tok.nextValue();
					// A top-level value that is not a JSON object leaves jsonObject null, so it is
					// reported as unknown data below.
					if (obj instanceof JSONObject)
						jsonObject =(JSONObject) obj;

					if (jsonObject == null) {
						JJHUtil.showToast(CommonListActivity.this, "未知的错误，数据获取失败");
						return;
					}

					// Keys are copied into a map so counts and flags can be read with
					// Utility.convertInt whatever JSON type they arrive as.
					@SuppressWarnings("rawtypes")
					Iterator keyIter = jsonObject.keys();
					Map<String, Object> valueMap = new HashMap<String, Object>();
					while (keyIter.hasNext()) {
						String key = (String) keyIter.next();
						Object value = jsonObject.get(key);
						valueMap.put(key, value);
					}

					// Either spelling equal to 1 means more pages; a missing key reads as -1 and
					// so ends paging.
					int val = Utility.convertInt(valueMap.get("hasmore"), -1);
					if (val == 1 || Utility.convertInt(valueMap.get("hasMore"), -1) == 1)
						hasMore = true;
					else
						hasMore = false;

					// newcount falls back to count: {"count":5} gives 5, and a reply with neither
					// key gives -1.
					newcount = Utility.convertInt(valueMap.get("newcount"), -1);
					if (newcount < 0)
						newcount = Utility.convertInt(valueMap.get("count"), -1);
					// Without a positive newcount (BL_MerchantComments excepted) the reply must
					// still carry a count of zero or more; only QR_MixedProcessing may lack both,
					// and otherwise a toast and an early return follow, leaving pull state as it
					// is. With a positive newcount, or for BL_MerchantComments, pareseJsonData
					// reads the itemtype_N and obj_N entries.
					if (!(newcount > 0) && !m_strCommand.equals("BL_MerchantComments")) {

						// count is read again here; page 1 with a positive count and existing rows
						// clears the list, so the sections below replace the old rows rather than
						// follow them.
						count = Utility.convertInt(valueMap.get("count"), -1);
						if (!(count >= 0) && !(newcount >= 0) && !m_strCommand.equals("QR_MixedProcessing")) {

							JJHUtil.showToast(CommonListActivity.this, "未知的错误，获取数据失败");
							if (m_listItems == null || m_listItems.size() == 0)
								showLoadFailedView();
							return;
						} else {
							// count条数据，只刷新count数据
							if (size > 0 && count > 0 && pageNumber == 1) {
								m_bPlusMode = false;
								m_nDataItemCount = 0;
								m_listItems.clear();
								if (m_adapter != null)
									m_adapter.notifyDataSetChanged();
							}
						}
					} else {
						// newcount有数据就全部刷新
						if (size > 0 && pageNumber == 1) {
							// Page 1 with existing rows starts a new list and resets plus mode and
							// the data-row counter.
							m_bPlusMode = false;
							m_nDataItemCount = 0;
							m_listItems.clear();
							if (m_adapter != null)
								m_adapter.notifyDataSetChanged();
						}

						pareseJsonData(jsonObject, valueMap, newcount);
					}

					// An optional picture becomes a type 0 row; a missing width or height reads as
					// 0.
					String pictureurl = null;
					if (valueMap.get("pictureurl") != null)
						pictureurl = StringUtil.trim((String) valueMap.get("pictureurl"));
					if (!StringUtil.isEmpty(pictureurl)) {
						PictureInfo info = new PictureInfo();

						info.width = Utility.convertInt(valueMap.get("picturewidth"), 0);
						info.height = Utility.convertInt(valueMap.get("pictureheight"), 0);
						info.picUrl = pictureurl;
						PullListItem item = new PullListItem();
						item.type = 0;
						item.object = info;
						m_listItems.add(item);
					}

					// An optional stringitem becomes a type 19 text row.
					String stringitem = null;
					if (valueMap.get("stringitem") != null)
						stringitem = StringUtil.trim((String) valueMap.get("stringitem"));
					if (!StringUtil.isEmpty(stringitem)) {
						PullListItem item = new PullListItem();
						item.type = 19;
						item.object = stringitem;
						m_listItems.add(item);
					}

					// tab=================
					int tabcount = Utility.convertInt(valueMap.get("tabcount"), -1);
					// tab_1..tab_N each become a TabInfo keyed by name with its 0-based index; a
					// repeated name keeps the last entry. One type 22 row holds all names, and its
					// position becomes floatViewPos for the floating strip.
					if (tabcount > 0) {
						ArrayList<String> list = new ArrayList<String>();
						for (int index = 0; index < tabcount; index++) {
							String tab = StringUtil.trim((String) valueMap.get("tab_" + (index + 1)));
							list.add(tab);

							TabInfo tabInfo = new TabInfo();
							tabInfo.setTabName(tab);
							tabInfo.setIndex(index);
							m_tabList.put(tab, tabInfo);
						}

						floatViewPos = m_listItems.size();
						PullListItem item = new PullListItem();
						item.type = 22;
						item.object = list;
						m_listItems.add(item);
					}
					// 空白区域=====================
					int gap = Utility.convertInt(valueMap.get("gap"), -1);
					// A positive gap adds a type 26 spacer row carrying the gap value.
					if (gap > 0) {
						PullListItem item = new PullListItem();
						item.type = 26;
						item.object = gap;
						m_listItems.add(item);
					}
					// 人员授权======================
					int authorizeHeaderCount = Utility.convertInt(valueMap.get("authorizeheadercount"), -1);
					// Authorization header, type 18: the total count plus, when organizationcount
					// is positive, orgcode_k and orgname_k pairs for k from 1 and the current
					// organization code.
					if (authorizeHeaderCount > 0) {
						int totalauthorize = Utility.convertInt(valueMap.get("totalauthorize"), 0);

						PullListItem item = new PullListItem();

						int organizationcount = Utility.convertInt(valueMap.get("organizationcount"), 0);
						AuthorizeHeaderInfo info = new AuthorizeHeaderInfo();
						info.setAuthorizeCount(totalauthorize + "");

						if (organizationcount > 0) {
							ArrayList<IntroducerOrganizationInfo> orgs = new ArrayList<IntroducerOrganizationInfo>();
							for (int k = 1; k <= organizationcount; k++) {
								IntroducerOrganizationInfo org = new IntroducerOrganizationInfo();
								org.setOrganizationCode(StringUtil.trim((String) valueMap.get("orgcode_" + k)));
								org.setOrganizationName(StringUtil.trim((String) valueMap.get("orgname_" + k)));
								orgs.add(org);
							}
							info.setOrgInfos(orgs);

							info.setCurrentOrgCode(StringUtil.trim((String) valueMap.get("currentorgcode")));
						}
						info.setAuthorizeCount(totalauthorize + "");

						item.type = 18;
						item.object = info;
						m_listItems.add(item);
					}

					// authorize_1..authorize_N become type 17 rows, each added to count.
					int authorizecount = Utility.convertInt(valueMap.get("authorizecount"), -1);
					if (authorizecount > 0) {
						for (int k = 0; k < authorizecount; k++) {
							// get throws when a key is missing, and the outer catch then ends
							// parsing for the whole reply; the same holds for every getString and
							// getInt on a record.
							Object jObj = jsonObject.get("authorize_" + (k + 1));
							if (jObj != null) {
								JSONObject jRecord = (JSONObject) jObj;
								AuthorizeInfo info = new AuthorizeInfo();

								info.setSeqId(jRecord.getString("seqid"));
								info.setBeginTime(jRecord.getString("begtime"));
								info.setEndTime(jRecord.getString("endtime"));
								info.setIntroducerCode(jRecord.getString("intruducercode"));
								info.setOrganizationCode(jRecord.getString("orgcode"));
								info.setOrganizationName(jRecord.getString("orgname"));

								PullListItem item = new PullListItem();
								item.type = 17;
								item.object = info;
								m_listItems.add(item);

								count++;
							}
						}
					}
					// 免费时间段=================
					int freerankingcount = Utility.convertInt(valueMap.get("freerankingcount"), -1);
					// Free time slots use flat keys title_k, value_k and merchant_k for k from 1,
					// giving type 15 rows that add to count.
					if (freerankingcount > 0) {
						for (int k = 1; k <= freerankingcount; k++) {
							FreeRankingInfo info = new FreeRankingInfo();

							info.setTitle(StringUtil.trim((String) valueMap.get("title_" + k)));
							info.setValue(StringUtil.trim((String) valueMap.get("value_" + k)));
							info.setMerchantName(StringUtil.trim((String) valueMap.get("merchant_" + k)));
							PullListItem item = new PullListItem();
							item.type = 15;
							item.object = info;
							m_listItems.add(item);

							count++;
						}
					}
					// 推广员客户员工
					int introducercount = Utility.convertInt(valueMap.get("introducercount"), -1);
					// One type 12 summary row for the introducer, added to count: codes, filters,
					// trade count, profits and organization list.
					if (introducercount > 0) {
						String introducercode = StringUtil.trim((String) valueMap.get("introducercode"));
						String introducername = "";
						if (valueMap.get("introducername") != null)
							introducername = (String) valueMap.get("introducername");

						int totaltradecount = Utility.convertInt(valueMap.get("totaltradecount"), 0);
						String sumunconfirmprofits = StringUtil.safeGetString(valueMap.get("sumunconfirmprofits"));
						String filter = StringUtil.trim((String) valueMap.get("filter"));
						String statefilter = StringUtil.trim((String) valueMap.get("filterstate"));
						IntroducerInfo info = new IntroducerInfo();
						info.setFilter(filter);
						info.setIntroducerCode(introducercode);
						info.setIntroducerName(introducername);
						info.setTotalTradeCount(totaltradecount);
						// The confirmed figure comes from sumconfirmprofits and the total from
						// sumunconfirmprofits, each read as a double and turned back into text.
						info.setSumConfirmProfits(StringUtil.doubleToString(Utility.convertDouble(valueMap.get("sumconfirmprofits"))));
						info.isExtract=Utility.convertInt(valueMap.get("isextract"), 0);
						info.extractTime=StringUtil.safeGetString(valueMap.get("extracttime"));
						// An extract time in yyyy-MM-dd HH:mm:ss form is cut to yyyy-MM-dd; if it
						// does not parse, the text is kept as it came.
						if(info.extractTime!=null)
						{
							Calendar calendar=TimeUtils.getCalendar(info.extractTime, "yyyy-MM-dd HH:mm:ss");
							if(calendar!=null)
								info.extractTime=TimeUtils.getFormatDate(calendar.getTimeInMillis(), "yyyy-MM-dd");
						}
						info.setTotalProfits(StringUtil.doubleToString(Utility.convertDouble(sumunconfirmprofits)));
						info.setStateFilter(statefilter);

						// Organizations reuse the orgcode_k and orgname_k keys of the
						// authorization header, but the current one comes from
						// currentorganizationcode.
						int organizationcount = Utility.convertInt(valueMap.get("organizationcount"), 0);
						if (organizationcount > 0) {
							String currentorganizationcode = StringUtil.trim((String) valueMap.get("currentorganizationcode"));
							info.setCurrentOrgCode(currentorganizationcode);

							ArrayList<IntroducerOrganizationInfo> orgs = new ArrayList<IntroducerOrganizationInfo>();
							for (int k = 1; k <= organizationcount; k++) {
								IntroducerOrganizationInfo org = new IntroducerOrganizationInfo();
								org.setOrganizationCode(StringUtil.trim((String) valueMap.get("orgcode_" + k)));
								org.setOrganizationName(StringUtil.trim((String) valueMap.get("orgname_" + k)));
								orgs.add(org);
							}
							info.setOrgList(orgs);
						}

						PullListItem item = new PullListItem();
						item.type = 12;
						item.object = info;
						m_listItems.add(item);

						count++;
					}
					// 我的礼包
					int giftcount = Utility.convertInt(valueMap.get("giftcount"), -1);
					// gift_1..gift_N become type 14 rows; these rows do not add to count.
					if (giftcount > 0) {
						for (int index = 0; index < giftcount; index++) {
							Object jObj = jsonObject.get("gift_" + (index + 1));
							if (jObj != null) {
								JSONObject jRecord = (JSONObject) jObj;
								UserGiftInfo info = new UserGiftInfo();

								info.setSeqId(jRecord.getInt("seqid"));
								info.setRuleCode(jRecord.getInt("rulecode"));
								info.setMerchantCode(jRecord.getString("merchantcode"));
								info.setMerchantName(jRecord.getString("merchantname"));
								info.setIsReceived(jRecord.getInt("isreceived"));
								info.setIsExpire(jRecord.getInt("isexpire"));
								info.setIconUrl(jRecord.getString("iconurl"));
								info.setTitle(jRecord.getString("title"));
								info.setReceiveAddress(jRecord.getString("receiveaddress"));
								info.setValidityTime(jRecord.getString("validitytime"));
								info.setGiftContent(jRecord.getString("content"));

								PullListItem item = new PullListItem();
								item.type = 14;
								item.object = info;
								m_listItems.add(item);
							}
						}

						// After the gifts, a live mine screen hides its new-gift marker; without
						// one, giftcountlook, when present, is stored and the hot flag is set to 0
						// in preferences.
						if (JJHUtil.g_mineActivity != null && !JJHUtil.g_mineActivity.isFinishing()) {
							JJHUtil.g_mineActivity.hideNewGiftPoint();
						} else {
							// 更新界面信息
							int giftcountlook = Utility.convertInt(valueMap.get("giftcountlook"), -1);
							if (giftcountlook >= 0) {
								SharedPreferencesUtil.setPerferences(getApplicationContext(), "KEY_LOOKED_GIFT_COUNT",
										giftcountlook);
								SharedPreferencesUtil.setPerferences(getApplicationContext(), "KEY_SHOW_GIFT_HOT", 0);
							}
						}
					}
					// 我的消费
					int underlineconsumcount = Utility.convertInt(valueMap.get("underlineconsumcount"), -1);
					// BL_IntroducerMemberOrderList carries its record count in newcount instead of
					// underlineconsumcount.
					if (m_strCommand.equals("BL_IntroducerMemberOrderList")) {
						underlineconsumcount = newcount;
					}
					// consum_N records become type 13 rows; merchant, product and introducer names
					// are optional, the other fields required.
					if (underlineconsumcount > 0) {
						for (int index = 0; index < underlineconsumcount; index++) {
							Object jObj = jsonObject.get("consum_" + (index + 1));

							if (jObj != null) {
								JSONObject jRecord = (JSONObject) jObj;
								ConsumptionRecord record = new ConsumptionRecord();

								record.setMerchantName(jRecord.optString("merchantname"));
								record.setMemberName(StringUtil.trim(jRecord.getString("membername")));
								record.setIntroducerProfit(jRecord.getString("profit"));
								record.setConsumTime(StringUtil.trim(jRecord.getString("time")));
								record.setOrderState(StringUtil.safeGetString(jRecord.getString("consumestate")));
								record.mProductName = jRecord.optString("productname");
								record.mIntroducerName = jRecord.optString("introducerName");

								PullListItem item = new PullListItem();
								item.type = 13;
								item.object = record;
								m_listItems.add(item);
							}
						}
					}
					// 我的评论
					int minecommentcount = Utility.convertInt(valueMap.get("minecommentcount"), -1);
					// mincomment_N become type 11 rows, with replies read from
					// mincomment_N_reply_K for K from 1 to replycount.
					if (minecommentcount > 0) {
						for (int index = 0; index < minecommentcount; index++) {
							Object jObj = jsonObject.get("mincomment_" + (index + 1));

							if (jObj != null) {
								JSONObject jComment = (JSONObject) jObj;
								UserCommentInfo info = new UserCommentInfo();

								info.setMemberCode(jComment.getString("membercode"));
								info.setMemberName(jComment.getString("membername"));
								info.setAppraiseTime(jComment.getString("appraisetime"));
								info.setScore((float) jComment.getDouble("score"));
								info.setSeqId(jComment.getString("seqid"));
								info.setMerchantName(jComment.getString("merchantname"));

								String strComment = jComment.getString("comment");
								// Comments over 90 characters also get a brief form and a flag so
								// the row can show it.
								if (strComment.length() > 90) {
									String strBrief = StringUtil.getBrefComment(strComment);
									info.setBriefComment(strBrief);
									info.setIsBrief(true);
								}

								int replycount = jComment.getInt("replycount");
								if (replycount > 0) {
									ArrayList<String> replys = new ArrayList<String>();
									for (int k = 0; k < replycount; k++) {
										String strReply = jComment.getString("mincomment_" + (index + 1) + "_reply_"
												+ (k + 1));
										replys.add(strReply);
									}
									info.setReplys(replys);
								}
								info.setReplyCount(replycount);
								info.setComment(strComment);

								PullListItem item = new PullListItem();
								item.type = 11;
								item.object = info;
								m_listItems.add(item);
							}
						}
					}
					// 评论头部
					if (valueMap.containsKey("commentcount") && pageNumber == 1) {
						// The comment header, type 10, is added on page 1 whenever commentcount is
						// present, even at 0, and its count++ keeps such a page from being treated
						// as empty. The product code comes from m_params, which only
						// generated-body requests fill.
						String merchantcode = StringUtil.trim((String) valueMap.get("merchantcode"));
						String merchantname = StringUtil.trim((String) valueMap.get("merchantname"));
						// 筛选条件
						String filter = StringUtil.trim((String) valueMap.get("filter"));
						int all = Utility.convertInt(valueMap.get("all"), 0);
						int notgood = Utility.convertInt(valueMap.get("notgood"), 0);
						int communis = Utility.convertInt(valueMap.get("communis"), 0);
						int good = Utility.convertInt(valueMap.get("good"), 0);

						float merchantscore = (float) Utility.convertDouble(valueMap.get("merchantscore"));
						UserCommentHeaderInfo info = new UserCommentHeaderInfo();
						info.setFilter(filter);
						info.setCommunisCount(communis);
						info.setGoodCount(good);
						info.setNotgoodCount(notgood);
						info.setMerchantCode(merchantcode);
						info.setMerchantName(merchantname);
						info.setScore(merchantscore);
						info.setTotalCount(all);
						info.setProductCode(m_params.get("productcode"));

						PullListItem item = new PullListItem();
						item.type = 10;
						item.object = info;
						m_listItems.add(item);

						count++;
					}
					// 评论
					int commentcount = Utility.convertInt(valueMap.get("commentcount"), -1);
					// comment_N become type 9 rows with replies from comment_N_reply_K; neither
					// comment list adds to count.
					if (commentcount > 0) {
						for (int index = 0; index < commentcount; index++) {
							Object jObj = jsonObject.get("comment_" + (index + 1));

							if (jObj != null) {
								JSONObject jComment = (JSONObject) jObj;
								UserCommentInfo info = new UserCommentInfo();

								info.setMemberCode(jComment.getString("membercode"));
								info.setMemberName(jComment.getString("membername"));
								info.setMerchantCode(jComment.getString("merchantcode"));
								info.setAppraiseTime(jComment.getString("appraisetime"));
								info.setScore((float) jComment.getDouble("score"));
								info.setSeqId(jComment.getString("seqid"));

								String strComment = jComment.getString("comment");
								if (strComment.length() > 90) {
									String strBrief = StringUtil.getBrefComment(strComment);
									info.setBriefComment(strBrief);
									info.setIsBrief(true);
								}

								int replycount = jComment.getInt("replycount");
								if (replycount > 0) {
									ArrayList<String> replys = new ArrayList<String>();
									for (int k = 0; k < replycount; k++) {
										String strReply = jComment.getString("comment_" + (index + 1) + "_reply_"
												+ (k + 1));
										replys.add(strReply);
									}
									info.setReplys(replys);
								}
								info.setReplyCount(replycount);
								info.setComment(strComment);

								PullListItem item = new PullListItem();
								item.type = 9;
								item.object = info;
								m_listItems.add(item);
							}
						}
					}
					// 待评价列表
					int waitappraisecount = Utility.convertInt(valueMap.get("waitappraisecount"), -1);
					// appraise_N become type 8 rows.
					if (waitappraisecount > 0) {
						for (int index = 0; index < waitappraisecount; index++) {
							Object jObj = jsonObject.get("appraise_" + (index + 1));
							if (jObj != null) {
								JSONObject jRecord = (JSONObject) jObj;
								WaitAppraiseInfo info = new WaitAppraiseInfo();
								info.setMerchantCode(StringUtil.trim(jRecord.getString("merchantcode")));
								info.setMerchantName(StringUtil.trim(jRecord.getString("merchantname")));
								info.setRealTotalMoney(StringUtil.trim(jRecord.getString("totalmoney")));
								info.setLastTime(StringUtil.trim(jRecord.getString("lasttime")));
								PullListItem item = new PullListItem();
								item.type = 8;
								item.object = info;
								m_listItems.add(item);
							}
						}
					}
					// 消费优惠劵
					int consumptioncount = Utility.convertInt(valueMap.get("consumptioncount"), -1);
					// These also read consum_N keys, as type 7 rows; onActivityResult later finds
					// them by seqId to update the refund status. Return status and expiry are read
					// only when canreturn is positive.
					if (consumptioncount > 0) {
						for (int index = 0; index < consumptioncount; index++) {
							Object jObj = jsonObject.get("consum_" + (index + 1));
							if (jObj != null) {
								JSONObject jRecord = (JSONObject) jObj;
								ConsumptionRecord record = new ConsumptionRecord();
								record.setMerchantCode(StringUtil.trim(jRecord.getString("merchantcode")));
								record.setMerchantName(StringUtil.trim(jRecord.getString("merchantname")));
								record.setTradeMoney(jRecord.getString("money"));
								record.setSeqId(StringUtil.trim(jRecord.getString("consumecode")));
								record.setRebate(StringUtil.trim(jRecord.getString("rebate")));
								record.setConsumTime(StringUtil.trim(jRecord.getString("time")));
								record.setCanReturn(jRecord.getInt("canreturn"));
								if (record.getCanReturn() > 0) {
									record.setReturnStatus(jRecord.getInt("returnstatus"));
									record.setIsReturnExpired(jRecord.getInt("returnexpired"));
								}
								PullListItem item = new PullListItem();
								item.type = 7;
								item.object = record;
								m_listItems.add(item);
							}
						}
					}
					// 商户产品
					int productcount = Utility.convertInt(valueMap.get("productcount"), -1);
					// product_N become type 5 rows, or type 33 for CMD_MemberFavorites.
					if (productcount > 0) {
						for (int index = 0; index < productcount; index++) {
							Object jObj = jsonObject.get("product_" + (index + 1));
							if (jObj != null) {
								JSONObject jMerchant = (JSONObject) jObj;
								MerchantProductInfo info = new MerchantProductInfo();

								info.setProductCode(StringUtil.trim(jMerchant.getString("code")));
								info.setProductName(StringUtil.trim(jMerchant.getString("name")));
								info.setIconUrl(StringUtil.trim(jMerchant.getString("icon")));
								info.setNotice(StringUtil.trim(jMerchant.getString("notice")));
								info.setWebUrl(StringUtil.trim(jMerchant.getString("weburl")));
								info.setPrice(StringUtil.trim(jMerchant.getString("price")));
								info.setOriginalPrice(StringUtil.trim(jMerchant.getString("originalprice")));
								info.setPriceUnit(StringUtil.trim(jMerchant.getString("priceunit")));
								info.setRemark(StringUtil.trim(jMerchant.getString("remark")));
								info.setPublicProductCode(StringUtil.trim(jMerchant.getString("publicproductcode")));
								info.setHasExtendInfo(jMerchant.getInt("hasextendinfo"));
								info.mMerchantType = Utility.convertInt(jMerchant.opt("merchanttype"));
								info.mMerchantCode = jMerchant.optString("merchantcode");
								PullListItem item = new PullListItem();
								if (m_strCommand.equals("CMD_MemberFavorites")) {
									item.type = 33;
								} else {
									item.type = 5;
								}
								item.object = info;
								m_listItems.add(item);
							}
						}
					}
					// 公版商户产品
					int publicproductcount = Utility.convertInt(valueMap.get("publicproductcount"), -1);
					// publicproduct_N become type 33 rows tagged publicproduct, each raising
					// m_nDataItemCount.
					if (publicproductcount > 0) {
						for (int index = 0; index < publicproductcount; index++) {
							Object jObj = jsonObject.get("publicproduct_" + (index + 1));
							if (jObj != null) {
								JSONObject jMerchant = (JSONObject) jObj;
								PublicProductInfo info = new PublicProductInfo();

								info.setProductCode(StringUtil.trim(jMerchant.getString("code")));
								info.setProductName(StringUtil.trim(jMerchant.getString("name")));
								info.setIconUrl(StringUtil.trim(jMerchant.getString("icon")));
								info.setNotice(StringUtil.trim(jMerchant.getString("notice")));
								info.setWebUrl(StringUtil.trim(jMerchant.getString("weburl")));
								info.setPrice(StringUtil.trim(jMerchant.getString("price")));
								info.setPriceUnit(StringUtil.trim(jMerchant.getString("priceunit")));
								info.setMerchantCount(jMerchant.getInt("merchantcount"));
								info.setFirstImageUrl(jMerchant.getString("firstimage"));
								info.setFirstImageWidth(jMerchant.getInt("firstimagewidth"));
								info.setFirstImageHeight(jMerchant.getInt("firstimageheight"));
								info.setRemark(jMerchant.getString("remark"));

								PullListItem item = new PullListItem();
								item.type = 33;
								item.object = info;
								item.tab = "publicproduct";
								m_listItems.add(item);

								m_nDataItemCount++;
							}
						}
					}
					// 酒店房型
					int hotelRoomCount = Utility.convertInt(valueMap.get("hotelroomcount"), -1);
					// Hotel rooms use opt reads, so a missing hotelroom_N is skipped and a missing
					// field keeps its default instead of aborting; merchant type is fixed at 1.
					if (hotelRoomCount > 0) {
						for (int i = 0; i < hotelRoomCount; i++) {
							JSONObject hotelRoomJson = jsonObject.optJSONObject("hotelroom_" + (i + 1));
							if (hotelRoomJson != null) {
								MerchantProductInfo info = new MerchantProductInfo();
								info.setProductCode(hotelRoomJson.optString("code"));
								info.setProductName(hotelRoomJson.optString("name"));
								info.setIconUrl(hotelRoomJson.optString("icon"));
								info.setNotice(hotelRoomJson.optString("notice"));
								info.setPrice(hotelRoomJson.optString("price"));
								info.setOriginalPrice(hotelRoomJson.optString("originalprice"));
								info.setPriceUnit(hotelRoomJson.optString("priceunit"));
								info.setRemark(hotelRoomJson.optString("remark"));
								info.setPublicProductCode(hotelRoomJson.optString("publicproductcode"));
								info.setHasExtendInfo(hotelRoomJson.optInt("hasextendinfo"));
								info.mMerchantType = 1;
								info.mMerchantCode = hotelRoomJson.optString("merchantcode");

								PullListItem item = new PullListItem();
								item.type = 33;
								item.object = info;

								m_listItems.add(item);
							}
						}
					}
					// 公版商户产品类别
					int publicproducttypecount = Utility.convertInt(valueMap.get("publicproducttypecount"), -1);
					// Product categories read the same product_N keys as productcount, but build
					// type 20 rows that can sit under tab anchors.
					if (publicproducttypecount > 0) {
						for (int index = 0; index < publicproducttypecount; index++) {
							Object jObj = jsonObject.get("product_" + (index + 1));
							if (jObj != null) {
								JSONObject jMerchant = (JSONObject) jObj;
								PublicProductInfo info = new PublicProductInfo();

								info.setProductCode(StringUtil.trim(jMerchant.getString("code")));
								info.setProductName(StringUtil.trim(jMerchant.getString("name")));
								info.setIconUrl(StringUtil.trim(jMerchant.getString("icon")));
								info.setNotice(StringUtil.trim(jMerchant.getString("notice")));
								info.setWebUrl(StringUtil.trim(jMerchant.getString("weburl")));
								info.setPrice(StringUtil.trim(jMerchant.getString("price")));
								info.setPriceUnit(StringUtil.trim(jMerchant.getString("priceunit")));
								info.setMerchantCount(jMerchant.getInt("merchantcount"));
								info.setFirstImageUrl(jMerchant.getString("firstimage"));
								info.setFirstImageWidth(jMerchant.getInt("firstimagewidth"));
								info.setFirstImageHeight(jMerchant.getInt("firstimageheight"));
								info.setRemark(jMerchant.getString("remark"));
								info.setTab(jMerchant.getString("tab"));

								// The first item naming a known tab gets a type 23 anchor inserted
								// before it, and the tab records that index while it still reports
								// a negative one. With tabs A and B and the first B item arriving
								// when the list holds 7 rows, B's anchor goes to index 7 and the
								// item to 8.
								if (!StringUtil.isEmpty(info.getTab()) && m_tabList.containsKey(info.getTab())) {
									TabInfo tab = m_tabList.get(info.getTab());
									if (tab != null && tab.getTabItemIndex() < 0) {
										tab.setTabItemIndex(m_listItems.size());
										PullListItem item = new PullListItem();
										item.type = 23;
										item.object = tab;
										m_listItems.add(item);
									}
								}

								PullListItem item = new PullListItem();
								item.type = 20;
								item.object = info;
								m_listItems.add(item);

								m_nDataItemCount++;
							}
						}
					}
					// 商户产品套餐
					int productsetcount = Utility.convertInt(valueMap.get("productsetcount"), -1);
					// productsetitem_N become type 21 rows with a header image, under tab anchors
					// as above.
					if (productsetcount > 0) {
						for (int index = 0; index < productsetcount; index++) {
							Object jObj = jsonObject.get("productsetitem_" + (index + 1));
							if (jObj != null) {
								JSONObject jMerchant = (JSONObject) jObj;
								ProductExtendInfo info = new ProductExtendInfo();

								info.setProductCode(StringUtil.trim(jMerchant.getString("code")));
								info.setProductName(StringUtil.trim(jMerchant.getString("name")));
								info.setIconUrl(StringUtil.trim(jMerchant.getString("icon")));
								info.setNotice(StringUtil.trim(jMerchant.getString("notice")));
								info.setWebUrl(StringUtil.trim(jMerchant.getString("weburl")));
								info.setPrice(StringUtil.trim(jMerchant.getString("price")));
								info.setPriceUnit(StringUtil.trim(jMerchant.getString("priceunit")));
								info.setHeaderImage(jMerchant.getString("headerimage"));
								info.setHeaderImageWidth(jMerchant.getInt("headerimagewidth"));
								info.setHeaderImageHeight(jMerchant.getInt("headerimageheight"));
								info.setOriginalPrice(StringUtil.trim(jMerchant.getString("originalprice")));
								info.setRemark(jMerchant.getString("remark"));
								info.setTab(jMerchant.getString("tab"));
								info.setMerchantType(jMerchant.optInt("merchanttype"));
								info.setMerchantCode(jMerchant.optString("merchantcode"));

								if (!StringUtil.isEmpty(info.getTab()) && m_tabList.containsKey(info.getTab())) {
									TabInfo tab = m_tabList.get(info.getTab());
									if (tab != null && tab.getTabItemIndex() < 0) {
										tab.setTabItemIndex(m_listItems.size());
										PullListItem item = new PullListItem();
										item.type = 23;
										item.object = tab;
										m_listItems.add(item);
									}
								}

								PullListItem item = new PullListItem();
								item.type = 21;
								item.object = info;
								m_listItems.add(item);

								m_nDataItemCount++;
							}
						}
					}
					// 商户产品套餐小图展示
					int productsetsmallcount = Utility.convertInt(valueMap.get("productsetsmallcount"), -1);
					// The small-image variant reads the same productsetitem_N keys but builds type
					// 5 rows and also marks matching tabs to show their name.
					if (productsetsmallcount > 0) {
						for (int index = 0; index < productsetsmallcount; index++) {
							Object jObj = jsonObject.get("productsetitem_" + (index + 1));
							if (jObj != null) {
								JSONObject jMerchant = (JSONObject) jObj;
								MerchantProductInfo info = new MerchantProductInfo();

								info.setProductCode(StringUtil.trim(jMerchant.getString("code")));
								info.setProductName(StringUtil.trim(jMerchant.getString("name")));
								info.setIconUrl(StringUtil.trim(jMerchant.getString("icon")));
								info.setNotice(StringUtil.trim(jMerchant.getString("notice")));
								info.setWebUrl(StringUtil.trim(jMerchant.getString("weburl")));
								info.setPrice(StringUtil.trim(jMerchant.getString("price")));
								info.setOriginalPrice(jMerchant.getString("originalprice"));
								info.setPriceUnit(StringUtil.trim(jMerchant.getString("priceunit")));
								info.setRemark(StringUtil.trim(jMerchant.getString("remark")));
								info.setPublicProductCode(StringUtil.trim(jMerchant.getString("publicproductcode")));
								info.setHasExtendInfo(jMerchant.getInt("hasextendinfo"));
								info.mMerchantType = jMerchant.optInt("merchanttype");
								info.mMerchantCode = jMerchant.optString("merchantcode");
								// The tag field is optional here: a missing key is caught locally
								// and the item is still added. A value such as "a;b" adds a and b
								// to the tags list.
								try {
									String stag = jMerchant.getString("tag");
									info.setTag(stag);
									if (stag.length() > 0) {
										String[] subs = stag.split(";");
										for (int i = 0; i < subs.length; i++) {
											info.getTags().add(subs[i]);
											Log.w(tag, "info.getTags()" + info.getTags().get(i)+">>>>>>name>>"+StringUtil.trim(jMerchant.getString("name")));
										}
									}
								} catch (JSONException e) {
									Log.e(tag, "JSONException>>" + e.getMessage());
								}	
								info.setTab(jMerchant.getString("tab"));
								if (!StringUtil.isEmpty(info.getTab()) && m_tabList.containsKey(info.getTab())) {
									TabInfo tab = m_tabList.get(info.getTab());
									tab.setShowName(true);
									if (tab != null && tab.getTabItemIndex() < 0) {
										tab.setTabItemIndex(m_listItems.size());
										PullListItem item = new PullListItem();
										item.type = 23;
										item.object = tab;
										m_listItems.add(item);
									}
								}

								PullListItem item = new PullListItem();
								item.type = 5;
								item.object = info;
								m_listItems.add(item);

								m_nDataItemCount++;
							}
						}
					}
					// 商户列表
					int merchantcount = Utility.convertInt(valueMap.get("merchantcount"), -1);
					// merchant_N become type 2 rows, or type 34 for favorites; a missing
					// merchantcount reads as -1 and the loop does not run. Only merchants whose
					// tab is known add to m_nDataItemCount.
					for (int n = 0; n < merchantcount; n++) {
						Object jObj = jsonObject.get("merchant_" + (n + 1));
						if (jObj != null) {
							JSONObject jMerchant = (JSONObject) jObj;
							MerchantInfo info = new MerchantInfo();

							info.setMerchantCode(StringUtil.trim(jMerchant.getString("code")));
							info.setMerchantName(StringUtil.trim(jMerchant.getString("name")));
							info.setMerchantUrl(StringUtil.trim(jMerchant.getString("image")));
							info.setAreaAddress(StringUtil.trim(jMerchant.getString("addr")));
							info.setDistance(StringUtil.trim(jMerchant.getString("distance")));
							info.setDiscount(StringUtil.trim(jMerchant.getString("discount")));
							info.setPhoneNumber(StringUtil.trim(jMerchant.getString("phone")));
							info.setTypeCode(StringUtil.trim(jMerchant.getString("typecode")));
							info.setTypeName(StringUtil.trim(jMerchant.getString("typename")));
							info.setGpsLng(StringUtil.trim(jMerchant.getString("lng")));
							info.setGpsLat(StringUtil.trim(jMerchant.getString("lat")));
							info.setLocationX(StringUtil.trim(jMerchant.getString("baidulng")));
							info.setLocationY(StringUtil.trim(jMerchant.getString("baidulat")));
							info.setPromotionCode(StringUtil.trim(jMerchant.getString("merchantpromotion")));
							info.setGiftLabel(jMerchant.getInt("giftlabel"));
							info.setNewLabel(jMerchant.getInt("newlabel"));
							info.setFreeLabel(jMerchant.getInt("freelabel"));
							info.setDiscountLabel(jMerchant.getInt("discountlabel"));
							info.setVoucherLabel(jMerchant.getInt("voucherlabel"));
							info.setIsSupportReturn(jMerchant.getInt("supportreturn"));
							info.setScore((float) jMerchant.getDouble("score"));
							info.setTitleUrl(StringUtil.trim(jMerchant.getString("titlepicurl")));
							info.setTitlePicWidth(jMerchant.getInt("titlepicwidth"));
							info.setTitlePicHeight(jMerchant.getInt("titlepicheight"));
							info.setPerCapitaConsumeMoney(StringUtil.trim(jMerchant.getString("percapitaconsume")));
							info.setDescription(StringUtil.trim(jMerchant.getString("description")));
							info.setExtPictureCount(jMerchant.getInt("extpicturecount"));
							info.setShortType(StringUtil.trim(jMerchant.getString("shorttype")));
							info.setZone(StringUtil.trim(jMerchant.getString("zone")));
							info.setTab(jMerchant.getString("tab"));
							info.mType = jMerchant.optInt("type");

							info.mSupportDiscount = jMerchant.optInt("supportDiscount");

							if (!StringUtil.isEmpty(info.getTab()) && m_tabList.containsKey(info.getTab())) {
								TabInfo tab = m_tabList.get(info.getTab());
								tab.setShowName(true);
								if (tab != null && tab.getTabItemIndex() < 0) {
									tab.setTabItemIndex(m_listItems.size());
									PullListItem item = new PullListItem();
									item.type = 23;
									item.object = tab;
									m_listItems.add(item);
								}
								m_nDataItemCount++;
							}

							PullListItem item = new PullListItem();
							if (m_strCommand.equals("CMD_MemberFavorites")) {
								item.type = 34;
							} else {
								item.type = 2;
							}
							item.object = info;
							m_listItems.add(item);
						}
					}
					
					// USR_CashLedgerList reads Cash_1..Cash_newcount as type 37 rows, skipping
					// missing ones, and sets a 1px divider.
					if(m_strCommand.equals("USR_CashLedgerList")){
						for (int i = 1; i <= newcount; i++) {
							JSONObject cashJson = jsonObject.optJSONObject("Cash_" + i);
							if (cashJson != null) {
								CashLedger cashLedger = new CashLedger(cashJson);
								PullListItem item = new PullListItem();
								item.type = 37;
								item.object = cashLedger;
								m_listItems.add(item);
							}

						}
						m_listView.setDividerHeight(1);
					}

					// Picture merchants reuse the merchant_N keys and fields, shown as type 25
					// rows.
					int merchantpicturecount = Utility.convertInt(valueMap.get("merchantpicturecount"), -1);
					for (int n = 0; n < merchantpicturecount; n++) {
						Object jObj = jsonObject.get("merchant_" + (n + 1));
						if (jObj != null) {
							JSONObject jMerchant = (JSONObject) jObj;
							MerchantInfo info = new MerchantInfo();

							info.setMerchantCode(StringUtil.trim(jMerchant.getString("code")));
							info.setMerchantName(StringUtil.trim(jMerchant.getString("name")));
							info.setMerchantUrl(StringUtil.trim(jMerchant.getString("image")));
							info.setAreaAddress(StringUtil.trim(jMerchant.getString("addr")));
							info.setDistance(StringUtil.trim(jMerchant.getString("distance")));
							info.setDiscount(StringUtil.trim(jMerchant.getString("discount")));
							info.setPhoneNumber(StringUtil.trim(jMerchant.getString("phone")));
							info.setTypeCode(StringUtil.trim(jMerchant.getString("typecode")));
							info.setTypeName(StringUtil.trim(jMerchant.getString("typename")));
							info.setGpsLng(StringUtil.trim(jMerchant.getString("lng")));
							info.setGpsLat(StringUtil.trim(jMerchant.getString("lat")));
							info.setLocationX(StringUtil.trim(jMerchant.getString("baidulng")));
							info.setLocationY(StringUtil.trim(jMerchant.getString("baidulat")));
							info.setPromotionCode(StringUtil.trim(jMerchant.getString("merchantpromotion")));
							info.setGiftLabel(jMerchant.getInt("giftlabel"));
							info.setNewLabel(jMerchant.getInt("newlabel"));
							info.setFreeLabel(jMerchant.getInt("freelabel"));
							info.setDiscountLabel(jMerchant.getInt("discountlabel"));
							info.setVoucherLabel(jMerchant.getInt("voucherlabel"));
							info.setIsSupportReturn(jMerchant.getInt("supportreturn"));
							info.setScore((float) jMerchant.getDouble("score"));
							info.setTitleUrl(StringUtil.trim(jMerchant.getString("titlepicurl")));
							info.setTitlePicWidth(jMerchant.getInt("titlepicwidth"));
							info.setTitlePicHeight(jMerchant.getInt("titlepicheight"));
							info.setPerCapitaConsumeMoney(StringUtil.trim(jMerchant.getString("percapitaconsume")));
							info.setDescription(StringUtil.trim(jMerchant.getString("description")));
							info.setExtPictureCount(jMerchant.getInt("extpicturecount"));
							info.setShortType(StringUtil.trim(jMerchant.getString("shorttype")));
							info.setZone(StringUtil.trim(jMerchant.getString("zone")));
							info.setTab(jMerchant.getString("tab"));
							info.mType = jMerchant.optInt("type");

							if (!StringUtil.isEmpty(info.getTab()) && m_tabList.containsKey(info.getTab())) {
								TabInfo tab = m_tabList.get(info.getTab());
								tab.setShowName(true);
								if (tab != null && tab.getTabItemIndex() < 0) {
									tab.setTabItemIndex(m_listItems.size());
									PullListItem item = new PullListItem();
									item.type = 23;
									item.object = tab;
									m_listItems.add(item);
								}
								m_nDataItemCount++;
							}

							PullListItem item = new PullListItem();
							item.type = 25;
							item.object = info;
							m_listItems.add(item);
						}
					}
					// returntag selects a tab once rows are displayed; the tab map goes to the
					// current adapter now and to a rebuilt one later.
					returntag = StringUtil.trim((String) valueMap.get("returntag"));
					if (m_tabList.size() > 0) {
						m_adapter.setTabList(m_tabList);
					}
					// The last index is taken here, so notices and the command-specific rows added
					// below fall after it.
					m_listView.setLastIndex(m_listItems.size());

					if (m_bPlusMode) {
						m_bPlusMode = false;
						m_strParamTag = ""; // 清空标记
					}

					// 公告
					int noticecount = Utility.convertInt(valueMap.get("noticecount"), -1);
					// notice_N become type 27 rows.
					if (noticecount > 0) {
						for (int n = 0; n < noticecount; n++) {
							Object jObj = jsonObject.get("notice_" + (n + 1));
							if (jObj != null) {
								JSONObject jNotice = (JSONObject) jObj;
								MerchantNotice notice = new MerchantNotice();
								notice.setNotice(StringUtil.trim(jNotice.getString("notice")));
								notice.setPublisTime(StringUtil.trim(jNotice.getString("publishtime")));
								PullListItem item = new PullListItem();
								item.type = 27;
								item.object = notice;
								m_listItems.add(item);
							}
						}
					}

					// Coupon commands parse the body again and replace every row with type 32
					// coupon rows.
					boolean isMixedProcessing = m_strCommand.equals("QR_MixedProcessing"); // 多条码
					boolean isSendCoupon = m_strCommand.equals("QR_SendCoupons");
					boolean isSendVoucher = m_strCommand.equals("QR_SendCVCoupons"); // 扫码兑换券
					boolean isExchangeVoucher = m_strCommand.equals("EX_CashVolumeCoupon"); // 兑换券
					if (m_strCommand.equals("CMD_MemberCoupons") || isSendCoupon || isMixedProcessing
							|| isSendVoucher || isExchangeVoucher) {
						JSONObject json = new JSONObject(result);
						Log.e(tag, "扫码送红包>>>>>");
						// For mixed processing a false SendCouponsResult shows SendCouponsInfo, or
						// a default text, in a dialog, stops loading and ends the screen; on
						// success the coupons come from the SendCoupon object.
						if (isMixedProcessing) {
							if (!json.optBoolean("SendCouponsResult")) // 错误信息
							{
								/**
								 * 结果失败返回信息 { "Result": 1, "Update": 1,
								 * "Info": "您没有核销权限", "SendCouponsResult": false,
								 * "SendCouponsInfo": "您没有核销权限", "Scores": { "Result":
								 * "-001", "Info": "您没有核销权限" }, "Coupons": {
								 * "m_count": 0 } }
								 */
								String info = json.optString("SendCouponsInfo");
								if (StringUtil.isEmpty(info))
									info = getString(R.string.scan_mixed_result_failed);

								stopMore();
								m_listView.stopRefresh();

								showDialogAndFinish(getString(isExchangeVoucher || isSendVoucher ? R.string.exchange_result
										: R.string.scan_result_title), info);
								return;
							}
							json = json.optJSONObject("SendCoupon");
						}
						// couponAmount sums Utility.convertInt of each amount for the header text,
						// while doublecouponAmount keeps the double sum for
						// NoticeNewCouponActivity.
						int couponAmount = 0;
						double doublecouponAmount = 0.0;
						if (json != null) {
							// count now holds the number of coupons, so the emptiness check below
							// follows it.
							count = json.optInt("count");
							if (m_listItems == null)
								m_listItems = new ArrayList<PullListItem>();
							m_listItems.clear();
							if (m_adapter != null)
								m_adapter.notifyDataSetChanged();

							for (int i = 0; i < count; i++) {
								JSONObject couponJson = json.optJSONObject("coupon_" + (i + 1));
								if (couponJson != null) {
									CouponInfo couponInfo = new CouponInfo(couponJson);
									PullListItem item = new PullListItem();
									item.type = 32;
									item.object = couponInfo;

									// Scan and exchange results are all marked unused; otherwise
									// the tab is the text after the first "=" of m_strParameter,
									// so "status=used" gives used.
									if (isSendCoupon || isMixedProcessing || isSendVoucher || isExchangeVoucher) {
										item.tab = "unused";
									} else if (!StringUtil.isEmpty(m_strParameter)) {
										item.tab = m_strParameter.split("=")[1];
									}
									m_listItems.add(item);
									couponAmount += Utility.convertInt(couponInfo.mAmount, 0);
									doublecouponAmount += couponInfo.mAmount;
								}
							}
							// 显示扫码送红包提示
							if ((isSendCoupon || isMixedProcessing || isSendVoucher || isExchangeVoucher)
									&& couponAmount > 0) {
								// With coupons to show, the header text is formatted with count
								// and the integer amount, and pull-down refresh is turned off; an
								// exchanged voucher also sets RESULT_OK.
								String sendCouponDesc = getString(R.string.scan_send_coupons_desc);
								if (isSendVoucher) {
									sendCouponDesc = getString(R.string.exchange_vouchers_desc);
								} else if (isExchangeVoucher) {
									sendCouponDesc = getString(R.string.exchange_vouchers_desc);
									setResult(Activity.RESULT_OK, getIntent());
								}
								sendCouponDesc = MessageFormat.format(sendCouponDesc, count, couponAmount);
								((TextView) mHeaderView.findViewById(R.id.txt_send_coupons_desc))
										.setText(sendCouponDesc);
								mHeaderView.setVisibility(View.VISIBLE);

								m_listView.setPullDownRefreshEnable(false);
							}

							// 领取电子红包
							if (qr_send_coupon != null && !qr_send_coupon.isEmpty()
									&& qr_send_coupon.equals("qr_send_coupon")) {
								// For the QR hand-off the list is hidden and
								// NoticeNewCouponActivity gets the count and the double amount;
								// the early return skips paging and m_bLoaded.
								m_listView.setVisibility(View.GONE);

								Intent intent = new Intent(CommonListActivity.this, NoticeNewCouponActivity.class);
								intent.putExtra("qrSendCoupon", "qrSendCoupon");
								intent.putExtra("qrSendCouponCount", count);
								intent.putExtra("qrSendCouponAmount", doublecouponAmount);
								Log.e(tag, "扫码红包数量。。。。count=" + count + "《《《《couponAmount>>>>" + couponAmount);
								startActivityForResult(intent, GET_COUPON_REQUST_CODE);
								return;
							}
						}
					}
					// Vehicle orders and violations read Order_i or Peccancy_i for i from 1 to
					// newcount with getJSONObject, so one missing entry aborts the parse.
					if (m_strCommand.equals("ORD_MemberVehicleOrderList")) {
						for (int i = 1; i <= newcount; i++) {
							JSONObject json = jsonObject.getJSONObject("Order_" + i);
							CarOrderData data = new CarOrderData(json, false);
							PullListItem item = new PullListItem();
							item.type = 35;
							item.object = data;
							m_listItems.add(item);
						}
					} else if (m_strCommand.equals("ORD_MemberVehiclePeccancyList")) {
						for (int i = 1; i <= newcount; i++) {
							JSONObject json = jsonObject.getJSONObject("Peccancy_" + i);
							PeccancyData data = new PeccancyData(json, false);
							PullListItem item = new PullListItem();
							item.type = 36;
							item.object = data;
							m_listItems.add(item);
						}
					} else if (m_strCommand.equals("USR_MemberVehicleCouponList")) {
						// With a defaultSelected JSON a type 29 header holding
						// MaxUsingCouponAmount comes first, then Coupon_i rows of type 28, each
						// capped at that amount when it is not negative.
						if (!StringUtil.isEmpty(mDefaultSelectedJson)) {
							CouponSelectedInfo info = new CouponSelectedInfo();
							JSONObject defaultSelectedJson = new JSONObject(mDefaultSelectedJson);
							double maxUsingCouponAmount = defaultSelectedJson.getDouble("MaxUsingCouponAmount");
							info.setMaxCoupon(maxUsingCouponAmount + "");
							PullListItem couponHeaderItem = new PullListItem();
							couponHeaderItem.type = 29;
							couponHeaderItem.object = info;
							m_listItems.add(couponHeaderItem);

							for (int i = 1; i <= newcount; i++) {
								JSONObject json = jsonObject.getJSONObject("Coupon_" + i);
								MemberCoupon coupon = new MemberCoupon();
								coupon.setMemberCouponCode(json.getString("MemberCouponCode"));
								coupon.setCouponAmount(json.getDouble("CouponAmount"));
								coupon.setFreeAmount(json.getDouble("FreeAmount"));
								coupon.setCouponName(json.getString("CouponName"));
								coupon.setCouponDes(json.getString("CouponDes"));
								coupon.setEffectiveBeginTime(json.optString("EffectiveBeginTime"));
								coupon.setEffectiveEndTime(json.optString("EffectiveEndTime"));
								coupon.setExpand(false);
								if (maxUsingCouponAmount >= 0)
									coupon.setMaxUsingAmount(maxUsingCouponAmount);

								coupon.setIsUsedOneTime(json.optInt("IsUsedOneTime", 1));
								PullListItem item = new PullListItem();
								item.type = 28;
								item.object = coupon;

								m_listItems.add(item);
							}
						} else {
							// Without it, the Status of the jsonParam body becomes the tab of each
							// type 32 coupon row.
							JSONObject param = new JSONObject(mJsonParam);
							String status = param.getString("Status");

							for (int i = 0; i < newcount; i++) {
								JSONObject couponJson = jsonObject.optJSONObject("Coupon_" + (i + 1));
								if (couponJson != null) {
									CouponInfo couponInfo = new CouponInfo(null);
									couponInfo.mName = couponJson.optString("CouponName");
									couponInfo.mEffectiveBeginTime = couponJson.optString("EffectiveBeginTime");
									couponInfo.mEffectiveEndTime = couponJson.optString("EffectiveEndTime");
									couponInfo.mAmount = couponJson.optDouble("CouponAmount", 0);
									couponInfo.mFreeAmount = couponJson.optDouble("FreeAmount", 0);
									couponInfo.mDesc = couponJson.optString("CouponDes");
									couponInfo.mCouponType = 0;

									PullListItem item = new PullListItem();
									item.type = 32;
									item.object = couponInfo;
									item.tab = status;
									m_listItems.add(item);
								}
							}
						}
					} else if (m_strCommand.equals("BL_AgentIntroducerList")) {
						// intro_N become type 38 rows.
						for (int i = 0; i < newcount; i++) {
							JSONObject introJson = jsonObject.optJSONObject("intro_" + (i + 1));
							if (introJson != null) {
								AgentIntroducerInfo info = new AgentIntroducerInfo(introJson);
								PullListItem item = new PullListItem();
								item.type = 38;
								item.object = info;
								m_listItems.add(item);
							}
						}
					} else if (m_strCommand.equals("BL_IntroducerAccountExtractList")) {
						// Extract and funds lists take count from optInt, so a missing key gives
						// 0; the funds list also fills the summary bar with its display text,
						// total amount and order count.
						count = jsonObject.optInt("count");
						parseIntroducerAccountExtractList(jsonObject, count);
					} else if (m_strCommand.equals("BL_IntroducerAccountFundsList")) {
						count = jsonObject.optInt("count");
						parseIntroducerAccountFundsList(jsonObject, count);
						String display = jsonObject.optString("display");
						String sumFlowAmount = BaseActivity.getFormatDoubleMoneyString(jsonObject.optDouble("sumFlowAmount"));
						int num = jsonObject.optInt("num");
						time_type_text.setText(display);
						total_amount_text.setText("总金额："+sumFlowAmount);
						order_number_textview.setText("订单："+num);
					}
					
		} catch (JSONException e) {

					// Any JSONException from the sections ends this reply: loading stops, rows
					// appended so far stay in the list without a notify, and m_bLoaded is not set.
					Log.e("maplink", "loadDatas:" + e.getMessage());
					stopMore();
					m_listView.stopRefresh();
					return;
				}

				// Empty page: on page 1, old merchant rows of type 2 are removed and the
				// empty-state layout is shown; a later empty page only stops loading.
				if (count <= 0 && newcount <= 0) {
					if (pageNumber == 1) {
						// This walks backwards so that removing an entry does not shift the
						// indexes still to be visited. It only looks at the first size entries,
						// the ones that existed before this response was parsed and that a coupon
						// reply has not cleared already.
						for (int n = Math.min(size, m_listItems.size()) - 1; n >= 0; --n) {
							PullListItem item = m_listItems.get(n);
							if (item.type == 2) {
								m_listItems.remove(n);
							}
						}
						m_adapter.notifyDataSetChanged();
						showNoneDataLayout();
					}
					stopMore();
					m_listView.stopRefresh();
				} else {
					hideNoneDataLayout();

					// With more pages the next load asks for the following page and pull-up
					// loading is re-armed; otherwise it is switched off.
					if (hasMore) {
						pageNumber++;

						m_listView.setPullUpLoadEnable(true);
						m_listView.setAutomaticLoadMore(true);
						m_listView.stopRefresh();
						m_listView.stopLoadMore();
					} else {
						stopMore();
						m_listView.stopRefresh();
					}

					// The first non-empty reply after a refresh gets a new adapter over the same
					// rows, with the float tab view when tabs came in at a known strip position.
					// The new adapter needs the command listener set again.
					if (isNewTypeShow) {
						if(mDefaultSelectedJson == null){
							m_adapter = new CommonAdapter(CommonListActivity.this, m_listItems, m_listView);
						}else{
							m_adapter = new CommonAdapter(CommonListActivity.this, m_listItems, m_listView, mDefaultSelectedJson);
							// With defaultSelected, an empty row list still shows the empty-state
							// layout.
							if(m_listItems.size() == 0){
								showNoneDataLayout();
							}
						}
						
						m_listView.setAdapter(m_adapter);

						// Float TabView
						if (m_tabList.size() > 0 && floatViewPos >= 0) {
							m_listView.setFloatView(floatViewPos, tabs_lay_float, m_tabList);

							m_adapter.setTabList(m_tabList);
							m_adapter.setFloatTabView(tabs_lay_float);
						}

						m_adapter.setOnCommandChangedListener(mOnCommandChangedListener);
					}
					isNewTypeShow = false;

					m_adapter.notifyDataSetChanged();

					// With a returntag the tab is selected, and while more pages remain pageNumber
					// is recomputed from the data rows at 15 per page: 31 rows give 3 pages, so
					// page 4 comes next.
					if (!StringUtil.isEmpty(returntag)) {
						m_adapter.selectTab(returntag, true);
						if (hasMore) {
							int pagecount = 15;
							int pages = m_nDataItemCount / pagecount;
							if (m_nDataItemCount % pagecount > 0)
								pages++;
							pageNumber = pages + 1;
						}
					}
				}
				// Reached only when parsing ran to the end.
				m_bLoaded = true;
			}
		}, mUrl);

		return 1;
	}

	/**
	 * Turns off every pull-up loading mode; pull-down refresh stays as it is.
	 */
	void stopMore() {
		m_listView.setPullUpLoadMore(false);
		m_listView.setPullUpLoadEnable(false);
		m_listView.setAutomaticLoadMore(false);
	}

	/**
	 * Handles results of screens launched from this list, mostly by reloading it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// After NoticeNewCouponActivity, whatever its result, the list is shown but all pull
		// loading stays off.
		case GET_COUPON_REQUST_CODE:
			Log.e(tag, "GET_COUPON_REQUST_CODE>>>>>>>");
			m_listView.setVisibility(View.VISIBLE);
			m_listView.setPullDownRefreshEnable(false);
			m_listView.setPullUpLoadMore(false);
			m_listView.setPullUpLoadEnable(false);
			m_listView.setAutomaticLoadMore(false);
			break;
		case 2: // 消费退款申请结果
			// A refund application result updates the return status of the type 7 row whose seqId
			// equals consumecode; -10 marks a missing status, and only the first match changes.
			if (resultCode == Activity.RESULT_OK && intent != null) {
				String op = intent.getStringExtra("op");
				if (!StringUtil.isEmpty(op) && op.equals("returnapply") && m_listItems != null) {
					String code = intent.getStringExtra("consumecode");
					int status = intent.getIntExtra("status", -10);
					if (status != -10 && !StringUtil.isEmpty(code)) {
						int size = m_listItems.size();
						for (int n = 0; n < size; n++) {
							PullListItem item = m_listItems.get(n);
							if (item.type == 7) {
								ConsumptionRecord info = (ConsumptionRecord) item.object;
								if (code.equals(info.getSeqId())) {
									info.setReturnStatus(status);
									m_adapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
			}
			break;
		// These request codes reload on RESULT_OK and otherwise only hide the face view; 1015
		// always reloads and 1016 only hides it.
		case 1003:
		case 1006:
		case 1007:
		case 1013:
		case 1022:
		case 1023:
			if (resultCode == RESULT_OK) {
				onRefresh();
			} else {
				hideLoadingFaceView();
			}
			break;
		case 1015:
			onRefresh();
			break;
		case 1016:
			hideLoadingFaceView();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads itemtype_n and obj_n for n from 1 to newcount; membercoupon, couponselecteditem and
	 * discountinfo each become one row. For ORD_MemberOrderList each n also reads Order_n,
	 * whatever its item type. A JSONException stops loading and ends the loop, keeping rows
	 * already added.
	 */
	@SuppressWarnings("unchecked")
	private void pareseJsonData(JSONObject jObj, Map<String, Object> valueMap, int newcount) {
		for (int n = 1; n <= newcount; n++) {
			String typte = StringUtil.trim((String) valueMap.get("itemtype_" + n));
			try {
				if (typte.equals("membercoupon")) {
					Object obj = jObj.get("obj_" + n);
					if (obj != null) {
						JSONObject j = (JSONObject) obj;
						double maxUsingCoupon = j.getDouble("maxusingcoupon");
						double freeAmount = j.getDouble("freeamount");
						int isUsedOneTime = j.getInt("isusedonetime");
						MemberCoupon coupon = new MemberCoupon();
						coupon.setMemberCouponCode(j.getString("membercouponcode"));
						coupon.setCouponAmount(j.getDouble("couponamount"));
						coupon.setFreeAmount(freeAmount);
						coupon.setIconUrl(j.getString("iconurl"));
						coupon.setCouponName(j.getString("couponname"));
						coupon.setCouponDes(j.getString("coupondes"));
						coupon.setEffectiveBeginTime(j.optString("effectivebegintime"));
						coupon.setEffectiveEndTime(j.optString("effectiveendtime"));
						coupon.setMaxUsingAmount(maxUsingCoupon);
						coupon.setIsUsedOneTime(isUsedOneTime);
						coupon.setIsCashCoupon(j.optInt("iscashcoupon") == 1);

						PullListItem item = new PullListItem();
						item.type = 28;
						item.object = coupon;
						m_listItems.add(item);
					}
				} else if (typte.equals("couponselecteditem")) {
					Object obj = jObj.get("obj_" + n);
					if (obj != null) {
						JSONObject j = (JSONObject) obj;
						CouponSelectedInfo info = new CouponSelectedInfo();
						String maxCoupon = j.optString("maxcoupon");
						if (StringUtil.isEmpty(maxCoupon))
							maxCoupon = "0.0";
						info.setMaxCoupon(maxCoupon);
						info.setTopGap(j.getInt("topgap"));
						info.setBottomGap(j.getInt("bottomgap"));

						PullListItem item = new PullListItem();
						item.type = 29;
						item.object = info;
						m_listItems.add(item);
					}
				} else if (typte.equals("discountinfo")) {
					Object obj = jObj.get("obj_" + n);
					if (obj != null) {
						JSONObject j = (JSONObject) obj;
						MerchantDiscountRule info = new MerchantDiscountRule();

						info.setDiscountCode(j.getString("discountcode"));
						info.setType(j.getString("discounttype"));
						info.setFirstTimeDiscount(j.optDouble("firsttimediscount", 0));
						info.setCanFirstAndKickback(j.getInt("canfirstandkickback"));
						info.setCanUsingWithCoupon(j.getInt("canfirstusingwithcoupon"));
						info.setFullValue1(j.getDouble("fullvalue1"));
						info.setFullDiscount1(j.getDouble("fulldiscount1"));
						info.setFullValue2(j.getDouble("fullvalue2"));
						info.setFullDiscount2(j.getDouble("fulldiscount2"));
						info.setFullValue3(j.getDouble("fullvalue3"));
						info.setFullDiscount3(j.getDouble("fulldiscount3"));
						info.setDiscountRate(j.getDouble("discountrate"));
						info.setBeginTime(j.getString("begintime"));
						info.setEndTime(j.getString("endtime"));
						info.setTotalAmount(j.optDouble("totalamount", 0));

						// 没有优惠规则
						// {"endtime":"","begintime":"","totalamount":0.0,"discounttype":"no",
						// "fullvalue3":0.0,"fulldiscount1":0.0,"fulldiscount3":0.0,
						// "canfirstandkickback":0,"canfirstusingwithcoupon":0,"discountcode":"","fullvalue2":0.0,
						// "discountrate":0.0,"fulldiscount2":0.0,"fullvalue1":0.0}
						if (!"no".equals(info.getType()) || info.getFirstTimeDiscount() > 0.001) {
							// Added unless the type is "no" with a first-time discount of 0.001 or
							// less; type "no" with 0.5 is still shown.
							PullListItem item = new PullListItem();
							item.type = 30;
							item.object = info;
							m_listItems.add(item);
						}
					}
				}

				if (m_strCommand.equals("ORD_MemberOrderList")) {
					// isNull covers both a missing key and a JSON null, so such entries are
					// skipped.
					if (!jObj.isNull("Order_" + n)) {
						Object orderObj = jObj.get("Order_" + n);
						if (orderObj != null) {
							JSONObject orderIdObj = (JSONObject) orderObj;
							MyOrderBaseData order = new MyOrderBaseData();

							order.setPayAmount(orderIdObj.getString("payAmount"));
							order.setHeaderImageHeight(orderIdObj.getInt("headerImageHeight"));
							order.setOrderState(orderIdObj.getString("orderState"));
							order.setOrderCode(orderIdObj.getString("orderCode"));
							order.setClientOrderCode(orderIdObj.getString("clientOrderCode"));
							order.setIconurl(orderIdObj.getString("iconurl"));
							order.setSeqId(orderIdObj.getInt("seqId"));
							order.setHeaderImageWidth(orderIdObj.getInt("headerImageWidth"));
							order.setPayTime(orderIdObj.getString("payTime"));
							order.setHeaderImage(orderIdObj.getString("headerImage"));
							order.setProductCount(orderIdObj.getInt("productCount"));
							order.setMerchantCode(orderIdObj.getString("merchantCode"));
							order.setProductName(orderIdObj.getString("productname"));
							order.setMemberCode(orderIdObj.getString("memberCode"));
							order.setOrdertype(orderIdObj.getString("Ordertype"));
							order.setVerificationCode(orderIdObj.getString("VerificationCode"));

							// Cart orders carry their products in an array, each becoming a
							// Product.
							if (order.getOrdertype().equals("Cart")) {
								ArrayList<MyOrderBaseData.Product> products = new ArrayList<MyOrderBaseData.Product>();
								JSONArray productArray = orderIdObj.getJSONArray("products");
								for (int i = 0; i < productArray.length(); i++) {
									JSONObject jsonObject = productArray.getJSONObject(i);
									MyOrderBaseData.Product product = new MyOrderBaseData.Product();
									product.setCopys(jsonObject.getString("copys"));
									product.setHeaderImage(jsonObject.optString("headerImage"));
									product.setOrderCode(jsonObject.getString("orderCode"));
									product.setPrice(jsonObject.getString("price"));
									product.setProductCode(jsonObject.getString("productCode"));
									product.setProductName(jsonObject.getString("productName"));
									product.setSeqId(jsonObject.getString("seqId"));
									product.setShortTitle(jsonObject.getString("shortTitle"));
									product.setTotalAmout(jsonObject.getString("totalAmout"));
									products.add(product);
								}
								order.setProducts(products);
							}
							String orderStateDesc = orderIdObj.getString("orderStateDesc");
							order.setOrderStateDesc(orderStateDesc);
							
							order.mTotalAmount = orderIdObj.optString("PayAmount");
							order.mRemark = orderIdObj.optString("remark");
							order.mCopys = orderIdObj.optInt("copys");
							order.mDays = orderIdObj.optDouble("days", 0);
							order.mMerchantType = orderIdObj.optInt("merchantType");
							order.mMerchantName = orderIdObj.optString("merchantName");
							order.mBeginTime = orderIdObj.optString("begintime");
							order.mEndTime = orderIdObj.optString("endtime");
							order.mNeedPayAmount = orderIdObj.optString("needPayAmount");
							// The row's status comes from orderStateDesc; an unknown value is
							// logged and the row is still added with a null status, which onClick
							// then ignores.
							order.mOrderStatus = OrderStatus.parseByCode(orderStateDesc);
							if (order.mOrderStatus == null) {
								debug("Error: Unexpected order state: " + orderStateDesc
										+ "(" + order.getOrderState() + ")");
							}
							order.mIsMerchantDeleted = orderIdObj.optInt("merchantIsDelete") == 1;
							order.mAllowRefund = orderIdObj.optInt("allowRefund");
							order.setProductcode(orderIdObj.optString("productCode"));
							order.mOrderInvalid = orderIdObj.optInt("orderInvalid");
							
							// A value of 2 also reads the refusal reason; ticket fields are read
							// only for ticket orders.
							order.mAcceptanceOrRefusal = orderIdObj.optInt("AcceptanceOrRefusal");
							if (order.mAcceptanceOrRefusal == 2) {
								order.mRefusalReason = orderIdObj.optString("RefusalOrReasons");
							}
							
							order.mIsTickets = orderIdObj.optInt("isTickets") == 1;
							if (order.mIsTickets) {
								order.mTicketed = orderIdObj.optInt("Ticketed") == 1;
								order.mTicketCode = orderIdObj.optString("TicketCouponCode");
								order.mUsageDate = orderIdObj.optString("TicketVisitDate");
							}
							order.mMerchantConfirm = orderIdObj.optInt("MerchantConfirm");
							order.mContact = orderIdObj.optString("Contact");
							order.mContactPhone = orderIdObj.optString("ContactPhone");
							
							// ProductPrice is read with get, so an order without it throws and
							// ends the loop.
							order.mAllowRenewal = Utility.convertInt(orderIdObj.opt("AllowRenewal")) == 1;
							order.mUnitPrice = Utility.convertDouble(orderIdObj.get("ProductPrice"));
							// Daily merchants also get pickup and return addresses and rent data.
							if (order.isDailyMerchant()) {
								order.mGetProductAddress = orderIdObj.optString("GetProductAddress");
								order.mBackProductAddress = orderIdObj.optString("BackProductAddress");
								order.mDailyRent = new DailyOrderData(orderIdObj.optJSONObject("DailyRent"));
							}
							order.mIsWholesalePrice  = Utility.convertBoolean(orderIdObj.opt("IsWholesalePrice"));
							// The has() checks keep the model's defaults when these keys are
							// absent.
							if (orderIdObj.has("DailyDiscountAmount"))
								order.mDailyRentDiscountAmount = Utility.convertDouble(orderIdObj.opt("DailyDiscountAmount"));
							if (orderIdObj.has("DailyIsThirdInsuranceSelected"))
								order.dailyIsThirdInsuranceSelected = Utility.convertInt(orderIdObj.opt("DailyIsThirdInsuranceSelected"));
							if (orderIdObj.has("allowAddInsurance")) 
								order.mAllowAddInsurance = Utility.convertInt(orderIdObj.opt("allowAddInsurance"));
							
							// The model's own parsers read daily, tour and base fields after the
							// fields above are set.
							order.parseDailyAmount(orderIdObj);
							order.parseTourAmount(orderIdObj);
							order.parseBase(orderIdObj);

							order.mSourceOrderCode = orderIdObj.optString("sourceOrderCode");
							
							PullListItem item = new PullListItem();
							item.type = 31;
							item.object = order;
							m_listItems.add(item);
						}
					}
				}

			} catch (JSONException e) {
				Log.d("maplink", "pareseJsonData:" + e.getMessage());
				Log.e("CommonListActivity", "JSONException  Cart>>>e>>>>>>>>>>>" + e.getMessage());
				stopMore();
				m_listView.stopRefresh();
				break;
			}
		}
	}

	/**
	 * True once any reply has been parsed to the end.
	 */
	public boolean isLoaded() {
		return m_bLoaded;
	}

	/**
	 * Swaps the list for the empty-state image and text.
	 */
	public void showNoneDataLayout() {
		m_listView.setVisibility(View.GONE);
		common_list_ic_no_data.setVisibility(View.VISIBLE);
		common_list_txt_no_data.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverses showNoneDataLayout.
	 */
	public void hideNoneDataLayout() {
		common_list_ic_no_data.setVisibility(View.GONE);
		common_list_txt_no_data.setVisibility(View.GONE);
		m_listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Dispatches on view id; order buttons carry their order in the view tag and act only on a
	 * known order type with a non-null status.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// First order button: a MyOrderBaseData goes by status through myOrderAction, a
		// CarOrderData through OrderAction.
		case R.id.btn_order_list_action_1: {
			Object obj = v.getTag();
			if (obj == null) {
				debug("Error: btn_order_list_action_1's tag is null!");
				break;
			}
			if (obj instanceof MyOrderBaseData) {
				MyOrderBaseData order = (MyOrderBaseData) obj;
				if (order.mOrderStatus == null) {
					debug("Error: btn_order_list_action_1's mOrderStatus is null!");
					break;
				}
				myOrderAction(order, v);
			} else if (obj instanceof CarOrderData) {
				CarOrderData order = (CarOrderData) obj;
				carOrderAction(order);
			} else
				debug("Error: btn_order_list_action_1's tag is corrupted!");

			break;
		}
		case R.id.btn_order_list_action_2: {
			Object obj = v.getTag();
			if (obj == null) {
				debug("Error: btn_order_list_action_2's tag is null!");
				break;
			}
			if (obj instanceof MyOrderBaseData)
			{
				MyOrderBaseData order = (MyOrderBaseData) obj;
				if (order.mOrderStatus == null) {
					debug("Error: btn_order_list_action_2's mOrderStatus is null!");
					break;
				}
				
				// Second order button: renewal of a paid renewable order comes first, then an
				// extra payment for a paid daily rent that needs one, then insurance for merchant
				// type 3 when allowed. The first two start through the parent activity with
				// request 1015.
				OrderData orderData = new OrderData(order.getMerchantCode(), order.mMerchantName
						,order.getProductCode(), order.getProductName(), 0.01, null);

				if (order.isPaid() && order.isRenewable()) {
					Intent intent2 = DailyRenewalActivity.getStartIntent(getParent(), orderData, order);
					getParent().startActivityForResult(intent2, 1015);
				} else if (order.isPaid() && order.mDailyRent != null && order.mDailyRent.shouldPayAddtionalAmount()) {
					Intent intent2 = DailyAdditionalActivity.getStartIntent(getParent(), orderData, order);
					getParent().startActivityForResult(intent2, 1015);
				} else if (order.mMerchantType == 3 && order.mAllowAddInsurance==1) {
					// 允许追加保险时跳转到购买保险界面（按钮上没有续租、补交附加费时才显示“补交保险”）
					String productCode = order.getProductCode();
					String orderCode = order.getOrderCode();
					String productName = order.mMerchantName;
					order.getProductName();
					String picUrl = order.getHeaderImage();
					String beginTime = order.mBeginTime;
					String endTime = order.mEndTime;
					String merchantCode = order.getMerchantCode();
					double day = order.mDays;
					boolean isWholeSalePrice = order.mIsWholesalePrice;
					
					// The insurance screen gets order, product and period data in a bundle, with
					// productName set to the pay-insurance string and the merchant name passed as
					// merchantName.
					Intent intent1 = new Intent(context, PayInsuranceActivity.class);
					Bundle bundle1 = new Bundle();
					bundle1.putString("productCode", productCode);
					bundle1.putString("orderCode", orderCode);
					bundle1.putString("merchantName", productName);
					bundle1.putString("productName", getString(R.string.pia_pay_insurance));
					bundle1.putString("picUrl", picUrl);
					bundle1.putString("beginTime", beginTime);
					bundle1.putString("endTime", endTime);
					bundle1.putString("merchantCode", merchantCode);
					bundle1.putDouble("day", day);
					bundle1.putBoolean("isWholeSalePrice", isWholeSalePrice);
					intent1.putExtras(bundle1);
					startActivity(intent1);
				}
			} else
				debug("Error: btn_order_list_action_2's tag is corrupted!");

			break;
		}
		case R.id.btn_order_qr_code: {
			Log.e(tag, "btn_order_qr_code>>>>1");
			Object obj = v.getTag();
            String membercode = InitData.getMemberCode(this);
			if (obj == null) {
				Log.e(tag, "btn_order_qr_code>>>>2");
				break;
			}

			if (obj instanceof MyOrderBaseData) {
				MyOrderBaseData order = (MyOrderBaseData) obj;
				
				if (order.mOrderStatus == null) {
					Log.e(tag, "btn_order_qr_code>>>>3");
					break;
				}
				Log.e(tag, "btn_order_qr_code>>>>4");
				String encodeString = "co://oc=" + order.getOrderCode() + "&vc=" + order.getVerificationCode() + "&mc=" + membercode;
				
				new IosChooseDialog(this, encodeString).show();

			}

			break;
		}
		// Flips includeSecondaryIntro in both the parameter text and the intent extra, then
		// reloads. The text changes only if it holds the exact pair, so
		// "a=1&includeSecondaryIntro=0" becomes "a=1&includeSecondaryIntro=1".
		case R.id.img_check_all_orders: {
			intent = getIntent();
			if ("1".equals(intent.getStringExtra("includeSecondaryIntro"))) {
				m_strParameter = m_strParameter.replace("includeSecondaryIntro=1", "includeSecondaryIntro=0");
				intent.putExtra("includeSecondaryIntro", "0");
			} else {
				m_strParameter = m_strParameter.replace("includeSecondaryIntro=0", "includeSecondaryIntro=1");
				intent.putExtra("includeSecondaryIntro", "1");
			}
			this.onRefresh();
			break;
		}
		// Tapping the menu backdrop closes it.
		case R.id.layout_menu:
			v.setVisibility(View.GONE);
			break;
		case R.id.txt_menu_action_1:
		case R.id.txt_menu_action_2:
		case R.id.txt_menu_action_3:
		case R.id.txt_menu_action_4:
			// The menu root is two levels up from an entry; it is hidden before the entry's
			// resource-id tag picks a screen.
			View layoutMenu2 = (View) v.getParent().getParent();
			layoutMenu2.setVisibility(View.GONE);
			switch (Utility.convertInt(v.getTag())) {
			case R.string.my_partner:
				// Partners open another instance of this list with BL_AgentIntroducerList, whose
				// rows are parsed as type 38.
				intent = new Intent(this, CommonListActivity.class);
				intent.putExtra("title", getString(R.string.my_partner));
				intent.putExtra("command", "BL_AgentIntroducerList");
				intent.putExtra("parameter", "agentCode=" + InitData.getMemberCode(this));
				startActivity(intent);
				break;
			case R.string.my_employee:
				startActivity(IntroducerEmployeeListActivity.getStartIntent(this));
				break;
			case R.string.my_client:
				// Own clients and all clients open the same screen with modes 1 and 3.
				startActivity(IntroducerClientListActivity.getStartIntent(this, InitData.getMemberCode(getApplicationContext()), 1));
				break;
			case R.string.all_clients:
				startActivity(IntroducerClientListActivity.getStartIntent(this, InitData.getMemberCode(getApplicationContext()), 3));
				break;
			default:
				break;
			}
			break;
		// Any other id only hides the face view.
		default:
			hideLoadingFaceView();
			break;
		}
	}

	/**
	 * Shows the face view, then acts by status: unpaid orders are fetched and sent to payment,
	 * paid orders ask for a refund, and uncommented orders open the appraisal flow.
	 */
	private void myOrderAction(final MyOrderBaseData order, final View v) {
		showLoadingFaceView();
		switch (order.mOrderStatus) {
		case UNPAID:
			String membercode = InitData.getMemberCode(getApplicationContext());
			JSONObject json = new JSONObject();
			try {
				json.put("membercode", membercode);
				json.put("ordercode", order.getOrderCode());
			} catch (JSONException e1) {
			}
			LoadServerDataAPI.loadDataFromServer(this, "ORD_MemberOrderInfo", json.toString(), new DataLoadedCallback() {
				@Override
				public void dataLoadedCallback(String errorCode, String resultMessage) {
					// Only a reply without an error code and with at least 20 characters is
					// parsed; its Order object becomes detail data, reusing the list row's icon
					// when set, and goes to payment through the parent activity.
					if (!isFinishing()) {
						if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
								&& resultMessage.length() >= 20) {
							JSONObject jsonObject = null;
							JSONTokener tok = new JSONTokener(resultMessage);
							try {
								Object obj = tok.nextValue();
								if (obj != null)
									jsonObject = (JSONObject) obj;

								if (!jsonObject.isNull("Order")) {
									JSONObject orderObj = jsonObject.optJSONObject("Order");
									MyOrderDetailData detailData = MyOrderDetailData.parseBaseData(orderObj);
									detailData.parseBase(orderObj);

									if (!StringUtil.isEmpty(order.getIconurl()))
										detailData.setIconurl(order.getIconurl());
									OrderAction.goToPay(getParent(), detailData, false);
								} else {
									hideLoadingFaceView();
								}
							} catch (Exception e) {
								debug(e.getMessage());
								showToast("数据异常");
								hideLoadingFaceView();
							}
						} else {
							// Failure starts a network check and shows the reply message or a
							// generic text.
							NetWorkUtil.beginCheckNetwork();

							if (StringUtil.isEmpty(resultMessage))
								JJHUtil.showToast(getApplicationContext(),
										getString(R.string.warn_loaddata_failed_refresh));
							else
								JJHUtil.showToast(getApplicationContext(), resultMessage);
							hideLoadingFaceView();
						}
					}
				}
			});
			break;
		// Refund request: Update 1 means the application was submitted and disables the button;
		// otherwise the reason from Info is shown. The list reloads in both cases, and the
		// Runnable hides the face view as well.
		case PAID:
			OrderAction.requestRefund(order.getMemberCode(), order.getOrderCode(), this, new DataLoadedCallback() {

				@Override
				public void dataLoadedCallback(String errorMessage, String resultMessage) {
					hideLoadingFaceView();
					if (!isResponseOk(errorMessage, resultMessage)) {
						debug("Error: result == null!");
					} else {
						String msg;
						try {
							JSONObject json = new JSONObject(resultMessage);
							boolean update = (json.optInt("Update") == 1);
							if (update)
								msg = "取消订单的申请已提交，请耐心等待审核结果，谢谢。";
							else
								msg = getString(R.string.cancel_order_failed_reason) + json.optString("Info");

							v.setEnabled(!update);
						} catch (JSONException e) {
							msg = getString(R.string.order_action_odd);
							debug(e.toString());
							v.setEnabled(true);
						}
						showToast(msg);
						onRefresh();
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					hideLoadingFaceView();
				}
			});
			break;
		case UN_COMMENT:
			OrderAction.AppraiseParam param = new OrderAction.AppraiseParam();
			// Appraisal data: direct-pay orders use the merchant name as product name, and the
			// order time is clientOrderCode read as yyyyMMddHHmmss and rewritten as yyyy-MM-dd.
			// The product code is set only for orders that are neither direct-pay nor hotel.
			param.mMemberCode = order.getMemberCode();
			param.mMerchantCode = order.getMerchantCode();

			if (order.isDirectPay())
				param.mProductName = order.mMerchantName;
			else
				param.mProductName = order.getProductName();

			param.mOrderCode = order.getOrderCode();
			param.mOrderTime = TimeUtils.getNewFormatDate(order.getClientOrderCode(), "yyyyMMddHHmmss",
					"yyyy-MM-dd");
			param.mCopys = order.mCopys;
			param.mPayAmount = order.mNeedPayAmount;
			param.mHeaderImage = order.getHeaderImage();
			if (!order.isDirectPay() && !order.isHotelMerchant())
				param.mProductCode = order.getProductCode();

			OrderAction.canAppraiseAndShow(getParent(), param, new Runnable() {
				@Override
				public void run() {
					hideLoadingFaceView();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the face view and passes the vehicle order to OrderAction.
	 */
	private void carOrderAction(CarOrderData data) {
		showLoadingFaceView();
		OrderAction.action(getParent(), data);
	}

	/**
	 * extract_1..extract_count become type 39 rows; missing entries are skipped.
	 */
	private void parseIntroducerAccountExtractList(JSONObject data, int count) {
		for (int n = 1; n <= count; n++) {
			JSONObject extractJson = data.optJSONObject("extract_" + n);
			if (extractJson != null) {
				IntroducerAccountExtractInfo info = new IntroducerAccountExtractInfo(this, extractJson);
				PullListItem item = new PullListItem();
				item.type = 39;
				item.object = info;
				m_listItems.add(item);
			}
		}
	}

	/**
	 * fund_1..fund_count become type 40 rows, keeping only entries the model reports as valid.
	 */
	private void parseIntroducerAccountFundsList(JSONObject data, int count) {
		for (int n = 1; n <= count; n++) {
			JSONObject fundJson = data.optJSONObject("fund_" + n);
			if (fundJson != null) {
				IntroducerAccountFundsInfo info = new IntroducerAccountFundsInfo(fundJson);
				if (info.isValid()) {
					PullListItem item = new PullListItem();
					item.type = 40;
					item.object = info;
					m_listItems.add(item);
				}
			}
		}
	}
}
