/*
 * Shows the signed-in member's shopping cart as a paged pull-down list and lets the user change
 * quantities, delete items, select items and check out. Every onStart goes through initData, which
 * either shows the login prompt or calls onRefresh. onRefresh and onLoadMore both go through
 * getShoppingCartList, whose callback flattens each merchant's cart lines into mList and tags the
 * first and last row of each shop. The selection callbacks from TabShoppingCartAdapter keep
 * selections within one shop at a time and recompute totalMoney through getMoney. The checkout
 * click passes the selected rows and that total on to ShoppingCartOrderActivity.
 */
package com.pellator.traverclient;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellator.traverclient.adapter.TabShoppingCartAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.bean.ShoppingCartInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.SnapUpInfo;
import com.pellator.traverclient.location.UserLocationCallback;
import com.pellator.traverclient.order.ShoppingCartOrderActivity;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.PullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 购物车---shopping cart
 */

public class TabShoppingCartActivity extends BaseActivity implements
		View.OnClickListener, UserLocationCallback, PullDownListView.IPullDownListViewListener,
		TabShoppingCartAdapter.TabShoppingCartListener {
	private final static String tag = "TabShoppingCartActivity";
	private PullDownListView m_listView;
	private ArrayList<ShoppingCartInfo> mList;
	private TabShoppingCartAdapter mAdapter;
	private static final int LOGIN_ACTIVITY = 1;
	private TextView tab_shopping_cart_no_data;
	private Intent intent;
	private RelativeLayout shopping_login_layout;
	/**
	 * Reset by getMoney but never summed or read anywhere in this class.
	 */
	private int totalNum;// 选择的数量
	/**
	 * Sum of num times price over the selected rows, rebuilt by getMoney and handed to the order
	 * screen on checkout.
	 */
	private double totalMoney;// 缓存计算的金额
	private Button shopping_cart_button_login;
	/**
	 * Page requested next; onRefresh resets it to 1 and the load callback adds 1 after each page
	 * while hasmore is true.
	 */
	private int PAGE_NO = 1;
	private int pageSize = 15;
	/**
	 * Goes false only when a page comes back with zero merchants, after which stopMore turns off
	 * pull-up and automatic loading.
	 */
	private boolean hasmore = true;
	/**
	 * Set by onRefresh so the next successful response clears mList before appending, then set
	 * false so later pages append.
	 */
	private boolean isRefresh = true;   //是否刷新
	private View network_error;
	private View m_viewlNetworkError;
	private RelativeLayout tab_shopping_cart_goto_layout;
	private TextView tab_shopping_cart_goto_cleaning_sum;  //结算总价
	private TextView tab_shopping_cart_goto_clearing;//去结算按钮
	/**
	 * True for the first page after a refresh, which makes shop ids start from the merchant index;
	 * false for later pages, which are offset by preSize.
	 */
	private boolean isFrist=false;
	private boolean ischeckLogin = false;
	/**
	 * List size after the last parsed page. Later pages add it to the merchant index so their shop
	 * ids are greater than every id already in the list.
	 */
	private int preSize = 0;
	/**
	 * Reused on each checkout: cleared, then filled with the rows whose select flag is set.
	 */
	private ArrayList<ShoppingCartInfo> intentList;//结算集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_shopping_cart, true);
		init();
	}

	public void init() {
		setTitle("购物车");
		showShareButton(false);

		hideBack();
		
		// Publishes this instance through a static field so other code can reach the cart screen.
		JJHUtil.g_shoppingActivity = this;

        m_listView = new PullDownListView(this);
		intentList=new ArrayList<ShoppingCartInfo>();
		
		// The instance built a few lines above is replaced here by the view inflated from the
		// layout, and that view is the one the rest of the class uses.
		m_listView = (PullDownListView) findViewById(R.id.pulldown_shopping_cart_listview);
		tab_shopping_cart_goto_layout = (RelativeLayout) findViewById(R.id.tab_shopping_cart_goto_layout);
		tab_shopping_cart_goto_cleaning_sum = (TextView) findViewById(R.id.tab_shopping_cart_goto_cleaning_sum);
		tab_shopping_cart_goto_clearing = (TextView) findViewById(R.id.tab_shopping_cart_goto_clearing);

		load_failed_lay = findViewById(R.id.load_failed_lay);
		load_failed_lay.setOnClickListener(this);

		base_loading_lay = findViewById(R.id.base_loading_lay);
		tab_shopping_cart_no_data = (TextView) findViewById(R.id.tab_shopping_cart_no_data);
		hideLoadingView();
		// hideLoadingView runs first, then the base loading layer is shown until the first cart
		// response arrives.
		base_loading_lay.setVisibility(View.VISIBLE);

		shopping_login_layout = (RelativeLayout) findViewById(R.id.shopping_login_layout);

		shopping_cart_button_login = (Button) findViewById(R.id.shopping_cart_button_login);
		shopping_cart_button_login.setOnClickListener(this);

		tab_shopping_cart_goto_clearing.setOnClickListener(this);

		mList = new ArrayList<ShoppingCartInfo>();

		mAdapter = new TabShoppingCartAdapter(this, mList);

		mAdapter.setTabShoppingCartListener(this);

        m_listView.setAdapter(mAdapter);
        // 启用上拉加载更多数据
        m_listView.setPullUpLoadEnable(true);
        // Loading more on pull-up is disabled, but automatic loading at the list end stays on, so
        // onLoadMore is called when the user scrolls to the bottom.
        m_listView.setPullUpLoadMore(false);
        m_listView.setAutomaticLoadMore(true);

        m_listView.setPullDownListViewListener(this);
	}

	@Override
	protected void onStart() {
		// initData runs on every onStart, so the cart reloads each time the screen becomes visible
		// again.
		initData();
		super.onStart();
	}

	public void initData() {
		// 检测网络是否可用
		network_error = findViewById(R.id.lay_network_error_shopping_cart);
		// The error view is looked up on every start. It becomes visible only when the network is
		// down, and tapping it triggers a refresh through onClick.
		if (network_error != null) {
			if (!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
				network_error.setVisibility(View.VISIBLE);
				shopping_login_layout.setVisibility(View.GONE);

				NetWorkUtil.beginCheckNetwork();
			}
			m_viewlNetworkError = network_error;
			network_error.setOnClickListener(this);
		}
		if (isLoggedIn()) {
			shopping_login_layout.setVisibility(View.GONE);
			Log.e(tag,"登录了》》》》》》 listveiw 刷新 ");
			base_loading_lay.setVisibility(View.VISIBLE);
			onRefresh();
		} else {
			// When signed out, any rows loaded earlier are dropped and the login prompt is shown
			// instead of the list.
			mList.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			shopping_login_layout.setVisibility(View.VISIBLE);
		}

	}

	public View getNetworkErrorView() {
		return m_viewlNetworkError;
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		Log.e(tag,"onRefresh");
		// Resets all paging state before the request so the response replaces the list instead of
		// appending to it.
		PAGE_NO = 1;
		isRefresh = true;
		isFrist = true;
		hasmore = true;
		if (!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
			NetWorkUtil.beginCheckNetwork();
			// Even with no network the request is still sent below; the list is only marked failed
			// first.
			m_listView.setLoadFailed();
			Log.e(tag,"onRefresh>>>>> 检查可用网络");
		}
		m_listView.setStartLoading();
		getShoppingCartList();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {

		if (this.isFinishing()) {
			return;
		}
		if (!NetWorkUtil.isNetWorkAvailable(getApplicationContext())) {
			NetWorkUtil.beginCheckNetwork();
			m_listView.setLoadFailed();
		} else {
			// With fewer than 8 rows the load-more footer is stopped and its hint hidden, but the
			// next page is still requested.
			if(!(mList.size()>=8)){
				m_listView.stopLoadMore();
				m_listView.hideHintView();
			}
			Log.e(tag,"onLoadMore");
			getShoppingCartList();
		}

	}

	void stopMore() {
		m_listView.setPullUpLoadMore(false);
		m_listView.setPullUpLoadEnable(false);
		m_listView.setAutomaticLoadMore(false);
	}

	@Override
	public void onLocalationed(LocationInfo locationinfo) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 网络设置
		case R.id.lay_network_error_merchant: {
			Intent mIntent;
			// 判断手机系统的版本 即API大于10 就是3.0或以上版本
			if (Build.VERSION.SDK_INT > 10) {
				mIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				mIntent = new Intent();
				ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
				mIntent.setComponent(comp);
				mIntent.setAction("android.intent.action.VIEW");
			}
			startActivity(mIntent);
		}
			break;
		case R.id.lay_network_error_shopping_cart: {
			Log.e(tag,"lay_network_error_shopping_cart");
			onRefresh();
		}
			break;
		case R.id.load_failed_lay: {
			Log.e(tag,"load_failed_lay");
			base_loading_lay.setVisibility(View.VISIBLE);
			load_failed_lay.setVisibility(View.GONE);
			onRefresh();
		}
			break;
		// 重新登录shopping_cart_button_login
		case R.id.shopping_cart_button_login: {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			MemberInfo mInfo = InitData.getMemberInfo(getApplicationContext());
			if (mInfo != null && !StringUtil.isEmpty(mInfo.getLoginId())) {
				loginIntent.putExtra("account", mInfo.getLoginId());
			}
			startActivityForResult(loginIntent, LOGIN_ACTIVITY);
		}
			break;
		case R.id.tab_shopping_cart_goto_clearing:{
			
			// Collects the selected rows in list order. The selection callbacks keep them within
			// one shop, so the first row's merchant stands for the order.
			intentList.clear();
			for(int i=0;i<mList.size();i++){
				if(mList.get(i).isSelect()){
					intentList.add(mList.get(i));
				}
			}
			if (intentList==null||intentList.size()==0) {
				showToast("请选择需购买的商品");
			}else{
				// The order header is built from the first selected row only; the full list and
				// totalMoney go along in the intent.
				OrderData orderData = new OrderData(intentList.get(0).getMerchantCode(),intentList.get(0).getMerchantName(), intentList.get(0).getProductCode(), intentList.get(0).getProductName(),
						Utility.convertDouble(Double.valueOf(intentList.get(0).getPrice())), new SnapUpInfo(null));
				Intent intent = ShoppingCartOrderActivity.getStartIntent(this, intentList, orderData, totalMoney);
				startActivity(intent);
			}
		}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onRestart() {
		Log.e(tag,"onRestart");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		if (JJHUtil.g_shoppingActivity == this) {
			JJHUtil.g_shoppingActivity = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LOGIN_ACTIVITY: {
			// After the login screen returns, the cart is reloaded only if a login actually
			// happened; a cancelled login leaves the prompt visible.
			if (isLoggedIn() && shopping_login_layout.getVisibility() == View.VISIBLE) {
				Log.e(tag, "onActivityResult>>>shopping_login_layout>>>");
		        shopping_login_layout.setVisibility(View.GONE);
		        onRefresh();
			}
		}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 初始化获取购物车数据
	public void getShoppingCartList() {
		// Requests one page of the member's cart; PAGE_NO and pageSize decide which slice the
		// server returns.
		String membercode = InitData.getMemberCode(getApplicationContext());
		JSONObject json = new JSONObject();
		try {
			json.put("memberCode", membercode);
			json.put("pageNo", PAGE_NO);
			json.put("pageSize", pageSize);

		} catch (JSONException e) {
			Log.e(tag, "JSONException>>>>>>>" + e.getMessage());
		}

		String strParameter = json.toString();
		final int requestPage = PAGE_NO;
		Log.e(tag, "PAGE_NO>>"+PAGE_NO+"CART_SelectOwnerCart>>>");
		LoadServerDataAPI.loadCartFromServer(this, "CART_SelectOwnerCart", strParameter, new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String errorMessage, String resultMessage) {
				Log.e(tag, "PAGE_NO>>"+PAGE_NO+"CART_SelectOwnerCart>>>");
				hideLoadingFaceView();
				m_listView.stopLoadMore();
				base_loading_lay.setVisibility(View.GONE);
				// Treated as a failed load: an error message, an empty result, or any result
				// shorter than 20 characters. The list is marked failed and the retry layer is
				// shown.
				if (!StringUtil.isEmpty(errorMessage) || StringUtil.isEmpty(resultMessage) || resultMessage.length() < 20) {
					NetWorkUtil.beginCheckNetwork();
					m_listView.setLoadFailed();
					base_loading_lay.setVisibility(View.GONE);
					load_failed_lay.setVisibility(View.VISIBLE);
					return;
				}
				load_failed_lay.setVisibility(View.GONE);

				JSONObject jsonObject = null;
				JSONTokener tokener = new JSONTokener(resultMessage);
				try {
					Object obj = tokener.nextValue();
					if (obj != null) {
						jsonObject = (JSONObject) obj;
					}
					JSONObject dataJsonObject = jsonObject.getJSONObject("data");
					// 购物车数据要添加
					JSONArray cartsaArray = dataJsonObject.getJSONArray("carts");

					// The clear happens inside the success path, so a failed refresh leaves the
					// old rows on screen. Every first-page reply starts the list again.
					if (isRefresh || requestPage == 1) {
						mList.clear();
						isRefresh = false;

					}

					if (cartsaArray.length() == 0) {
						hasmore = false;
					}

					// Each merchant object expands into one row per cart line. Every row copies
					// the merchant code, name and discount rule, so shop grouping exists only
					// through shopId and adjacency.
					for (int i = 0; i < cartsaArray.length(); i++) {
						JSONObject cartObject = cartsaArray.getJSONObject(i);
						
						String merchantName = cartObject.getString("merchantName");
						String merchantCode=cartObject.getString("merchantCode");

						//cartList数组
						JSONArray cartList = cartObject.getJSONArray("cartlist");

						JSONObject merchantDiscountRuleObject = cartObject.optJSONObject("merchantDiscountRule");

						String discountName = "";
						String discountCode = "";
						String remark = "";
						if (merchantDiscountRuleObject != null) {

							discountName = merchantDiscountRuleObject.getString("discountName");
							discountCode = merchantDiscountRuleObject.getString("discountCode");
							remark = merchantDiscountRuleObject.getString("remark");

						}
						for(int j=0;j<cartList.length();j++){
							ShoppingCartInfo cartInfo=new ShoppingCartInfo();
							JSONObject cartBeanObject = cartList.getJSONObject(j);
							cartInfo.setMerchantCode(merchantCode);
							cartInfo.setMerchantName(merchantName);
							// Example: the first page has merchants A (2 lines) and B (1 line),
							// giving shop ids 0,0,1 and preSize 3. If the next page has merchant
							// C, C gets shop id 3+0=3.
							if(isFrist){
								cartInfo.setShopId(i);
							}else{
								cartInfo.setShopId(preSize+i);
							}
							
							cartInfo.setProductCode(cartBeanObject.getString("productCode"));
							cartInfo.setCartid(cartBeanObject.getInt("cartid"));
							cartInfo.setNum(cartBeanObject.getInt("num"));
							cartInfo.setProductName(cartBeanObject.getString("productName"));
							cartInfo.setIconUrl(cartBeanObject.getString("iconUrl"));
							cartInfo.setPrice(cartBeanObject.getDouble("price"));
							// isFirst and isend start at 2 (not first, not last); isSelectFirst
							// and isSelectEnd below mark the boundary rows with 1.
							cartInfo.setIsFirst(2);
							cartInfo.setSelect(false);
							cartInfo.setMerchantSelect(false);
							cartInfo.setDiscountCode(discountCode);
							cartInfo.setDiscountName(discountName);
							cartInfo.setRemark(remark);
							// Every newly parsed row starts unselected, so a reload clears any
							// selection left from before.
							cartInfo.setIsend(2);
							mList.add(cartInfo);
							
						}
						
					}

					/** 是否有数据 显示 */
					if (mList.size() == 0) {
						tab_shopping_cart_no_data.setVisibility(View.VISIBLE);
						tab_shopping_cart_goto_layout.setVisibility(View.GONE);
						m_listView.setVisibility(View.GONE);
					} else {
						tab_shopping_cart_no_data.setVisibility(View.GONE);
						tab_shopping_cart_goto_layout.setVisibility(View.VISIBLE);
						m_listView.setVisibility(View.VISIBLE);
					}
					
					isFrist=false;
					// Must be taken after this page is appended so the next page's shop ids start
					// past every existing id.
					preSize=mList.size();	//将上次页面长度复制
					//判断同一家的是否是第一个及是否是最后一个
					isSelectFirst(mList);
					isSelectEnd(mList);
					
					// 加载更多
					if (hasmore) {
						Log.e(tag, "<<hasmore>>");
						// PAGE_NO advances only after a non-empty page, so a failed load retries
						// the same page.
						PAGE_NO = requestPage + 1;
						m_listView.setPullUpLoadEnable(true);
						m_listView.setAutomaticLoadMore(true);

						m_listView.stopRefresh();
						m_listView.stopLoadMore();

					} else {

						stopMore();
						m_listView.stopRefresh();
					}
					if(mList.size()<8)
                    {
                        m_listView.hideHintView();
                    }
					mAdapter.notifyDataSetChanged();

					m_listView.stopRefresh();
				} catch (Exception exception) {
					Log.e(tag, "exception>>>>>>" + exception.getMessage());
					stopMore();
					m_listView.stopRefresh();
					JJHUtil.showToast(getApplicationContext(), "未知的错误，数据解析失败");
					return;
				}

			}
		});
	}

	private ImageView animView;
	private View load_failed_lay;
	private View base_loading_lay;

	/**
	 * Asks the server to set the line's quantity to its current num plus or minus one. The local
	 * num changes only when the server replies with error "0", and the total is recalculated
	 * afterwards.
	 */
	private void insertCart(final int position,final boolean isadd ) {
		// Without a login the request is never sent; the login screen opens, and a successful
		// login triggers a refresh.
		if (!isLoggedIn()) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(loginIntent, LOGIN_ACTIVITY);
			return;
		}
		showLoadingFaceView();

		String membercode = InitData.getMemberCode(getApplicationContext());
		JSONObject json = new JSONObject();
		try {
			json.put("cartid", mList.get(position).getCartid());
			json.put("memberCode", membercode);
			if (isadd) {
				json.put("num", mList.get(position).getNum()+1);
			}else{
				// No lower bound is checked here, so a line at num 1 sends a quantity of 0.
				json.put("num", mList.get(position).getNum()-1);
			}
		} catch (JSONException e) {
			Log.e(tag, "JSONException>>>>>>>" + e.getMessage());
		}
		String strParameter = json.toString();

		LoadServerDataAPI.loadCartFromServer(this, "CART_UpdateCartNum", strParameter, new DataLoadedCallback() {

			@Override
			public void dataLoadedCallback(String errorCode, String resultMessage) {
				Log.e(tag, resultMessage + "<<<<<insertCart>><<<<<<errorMessage>>>>>>" + errorCode);
				if (isFinishing()) {
					return;
				}
				hideLoadingFaceView();
				if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
						&& resultMessage.length() >= 20) {
					try {
						JSONObject jsonMessage = new JSONObject(resultMessage);
						String error = jsonMessage.getString("error");
						// Any other error code leaves the local num as it was, but the list is
						// still redrawn and the total recalculated.
						if (error.equals("0")) {

							if (isadd) {
								int shoppingCartNum = mList.get(position).getNum();
								mList.get(position).setNum(shoppingCartNum + 1);
							}else{
								int shoppingCartNum = mList.get(position).getNum();
								mList.get(position).setNum(shoppingCartNum - 1);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					mAdapter.notifyDataSetChanged();
					getMoney(); //计算总金额
				} else {
					
					// 联网失败重新加载数据
					NetWorkUtil.beginCheckNetwork();
					if (StringUtil.isEmpty(resultMessage)) {
						JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
					} else {
						JJHUtil.showToast(getApplicationContext(), resultMessage);
					}
				}

			}
		});
	}

	
	
	
	// 删除购物车
	private void deleteCart(final int position) {
		if (!isLoggedIn()) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivityForResult(loginIntent, LOGIN_ACTIVITY);
			return;
		}
		showLoadingFaceView();

		String membercode = InitData.getMemberCode(getApplicationContext());
		JSONObject json = new JSONObject();
		try {
			json.put("cartid", mList.get(position).getCartid());
			json.put("memberCode", membercode);
		} catch (JSONException e) {
			Log.e(tag, "JSONException>>>>>>>" + e.getMessage());
		}
		String strParameter = json.toString();

		LoadServerDataAPI.loadCartFromServer(this, "CART_DeleteProduct", strParameter, new DataLoadedCallback() {

			@Override
			public void dataLoadedCallback(String errorCode, String resultMessage) {
				Log.e(tag, "<<<deleteCart>>>>" + resultMessage + "<<<<<<<<<<<errorMessage>>>>>>" + errorCode);
				if (isFinishing()) {
					return;
				}
				if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
						&& resultMessage.length() >= 20) {
					try {
						hideLoadingFaceView();
						JSONObject jsonMessage = new JSONObject(resultMessage);
						String error = jsonMessage.getString("error");
						if (error.equals("0")) {
							// After a removal the rows below shift up, so the first/last shop
							// flags are recomputed over the whole list.
							mList.remove(position); // 删除
							mAdapter.notifyDataSetChanged();
							isSelectFirst(mList);
							isSelectEnd(mList);
						}
						       //更新页面
								if (mList.size() == 0) {
									tab_shopping_cart_no_data.setVisibility(View.VISIBLE);
									tab_shopping_cart_goto_layout.setVisibility(View.GONE);
									m_listView.setVisibility(View.GONE);
								} else {
									tab_shopping_cart_no_data.setVisibility(View.GONE);
									tab_shopping_cart_goto_layout.setVisibility(View.VISIBLE);
									m_listView.setVisibility(View.VISIBLE);
								}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					getMoney(); //计算出总金额

				} else {
					NetWorkUtil.beginCheckNetwork();
					if (StringUtil.isEmpty(resultMessage)) {
						JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
					} else {
						JJHUtil.showToast(getApplicationContext(), resultMessage);
					}
					// On a failed request the loading face is not hidden; only the failed-load
					// view is shown.
					showLoadFailedView();
				}
			}
		});

	}

	@Override
	public void modifyTabShopping(int position,boolean isAdd) {
		insertCart(position, isAdd);
	}

	@Override
	public void gotoOrther(int position) {
		Log.e(tag, "gotoOrther<<position>>" + position);

		ShoppingCartInfo info = mList.get(position);
		if (info != null) {

			Intent intent = ProductInfoActivity.getStartIntent(this, getString(R.string.string_product_info),
					info.getProductCode(), 0, true, info.getMerchantName());
			intent.putExtra("shopping_cart", "shopping_cart");
			startActivity(intent);
		}
		
		mAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void setProductSelect(int position) {
		Log.e(tag, "setProductSelect>>"+position);
		int merchantId=mList.get(position).getShopId();
		mList.get(position).setSelect(!mList.get(position).isSelect());

		
		for(int i=0;i<mList.size();i++){
			if(mList.get(i).getIsFirst()==1){   //第一个 选择商店
				for(int j=0;j<mList.size();j++){
					
					//如果商品存在没有选择就不选中商店
					if(mList.get(j).getShopId()==mList.get(i).getShopId()){
						if(mList.get(j).isSelect()==false){
							mList.get(i).setMerchantSelect(false);
							break;
						}
					}
					mList.get(i).setMerchantSelect(true);
				}
			}
		}
		
		
		for(int i=0;i<mList.size();i++){
			// Selecting an item in another shop drops the earlier shop's selections, so checkout
			// never mixes merchants.
			if(merchantId!=mList.get(i).getShopId()){
				mList.get(i).setMerchantSelect(false);
				mList.get(i).setSelect(false);
			}
		}
		
		
		mAdapter.notifyDataSetChanged();
		getMoney();//获得当前选择的钱
	}

	@Override
	public void setMerchantSelect(int position) {
		Log.e(tag, "setMerchantSelect>>"+position);
		mList.get(position).setMerchantSelect(!mList.get(position).isMerchantSelect());
		int merchantId=mList.get(position).getShopId();
		for(int i=0;i<mList.size();i++){
			if(merchantId==mList.get(i).getShopId()){   //相同店铺事件
				mList.get(i).setSelect(mList.get(position).isMerchantSelect());
			}else{
				mList.get(i).setSelect(false);
			}
			if(position!=i){
				mList.get(i).setMerchantSelect(false);
			}
			
		}
		
		mAdapter.notifyDataSetChanged();
		getMoney();//获得当前选择的钱
	}
	
	@Override
	public void gotoOrtherMerchant(int position) {
		intent=new Intent(this,MerchantDetailShoppingCartActivity.class);
		intent.putExtra("code", mList.get(position).getMerchantCode());
		startActivity(intent);
	}
	
	//如果是接口返回3条，则第1条和第2条是一家的，最后1条单独一家，则lis中是第1条为1，第2条为2，第3条为1				
	public void isSelectFirst(ArrayList<ShoppingCartInfo> list){		
		if(list.size()>0){
			list.get(0).setIsFirst(1);
			for(int i=1;i<list.size();i++){
				if(list.get(i).getShopId()==list.get(i-1).getShopId()){
						list.get(i).setIsFirst(2);
				}else{
					list.get(i).setIsFirst(1);
				}
			}
		}
	}
	//如果是接口返回3条，则第1条和第2条是一家的，最后1条单独一家，则第1条为2，第2条为1，第3条为1
	public void isSelectEnd(ArrayList<ShoppingCartInfo> list){
		
		for(int i=0;i<list.size();i++){
			
			if(list.size()==0){
				break;
			}
			// A single row is both the last of its shop and the last of the list.
			if(list.size()==1){
				list.get(0).setIsend(1);
				break;
			}
			
			if(i!=0){			
				if(list.get(i).getIsFirst()==1){		
				      list.get(i-1).setIsend(1);
				}
			}
			   
			if(i==list.size()-1){
				list.get(i).setIsend(1);
			}
		}
	}

	@Override
	public void setLongListener(final int position) {
		Log.e(tag, "onItemLongClick>>>position" + position);
		final MessageDialog dialog = MessageDialog.buildApple(this, "商品删除", "确认删除该商品么", "确定", "取消");
		dialog.setOKClickButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteCart(position);
			}
		});
		
		dialog.setCancelClickButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Tapping outside also cancels, so the dialog can close without deleting.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Adds up price (through Utility.convertDouble) times num over the selected rows and shows the
	 * result formatted by Utility.getDecimalFormatTwo. For example, 2 of 12.5 plus 1 of 3.0 gives
	 * 28.0. With nothing selected the total shown is zero.
	 */
	public void getMoney(){
		totalNum=0;
		totalMoney=0.0d;
		for(int i=0;i<mList.size();i++){
			
			if(mList.get(i).isSelect()){
				double cachingMoney =mList.get(i).getNum()*Utility.convertDouble(Double.valueOf(mList.get(i).getPrice()));   //缓存的价格（一份的价格*份数）
				totalMoney += cachingMoney;		//总价格
			}
		}
		tab_shopping_cart_goto_cleaning_sum.setText(""+Utility.getDecimalFormatTwo(totalMoney));
	}
	
}
