/*
 * Shows one product's detail page. It reads the product code and launch options from the intent
 * and builds a tab bar over three pages: content, consume prompt and comments. It then fetches the
 * product record from the server and fills every section from that single JSON reply. A copy of
 * the tab bar appears at the top once the real one scrolls out of view; scroll and layout
 * observers share heightOffset, m_bLoaded and floating to decide that. From here the user can
 * favorite, share, add to cart, call the merchant or open one of three order screens, and
 * onActivityResult reloads the page or inserts the cart item when those screens return.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.afinal.bitmap.core.BitmapDisplayConfig;
import com.baidu.location.BDLocation;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.MerchantInfo;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.ProductExtendInfo;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.data.SnapUpInfo;
import com.pellator.traverclient.data.TourPrice;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.order.OrderActivity;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SnapUpLayoutUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.ObservableScrollView;
import com.pellator.traverclient.widget.LImageView;
import com.pellator.traverclient.widget.WrapContentHeightViewPager;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity handles every button's click itself through the single switch in onClick, and
 * receives scroll offsets from product_lay_scroll to drive the title's transparency.
 */
public class ProductInfoActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener
{
	private static final String tag = "ProductInfoActivity";
	/**
	 * Comes from the "productcode" extra and is sent as productcode to CMD_ProductExtendInfo and
	 * as code to CMD_Favorite.
	 */
	private String m_productCode;
	/**
	 * Stays null until the first reply is parsed, so the click handlers test it before reading
	 * prices, names or phone numbers.
	 */
	private ProductExtendInfo m_productInfo;
	/**
	 * Set only when the reply's merchantinfo is at least 1; while it is null, calling, ordering,
	 * opening the merchant page and listing comments all do nothing.
	 */
	private MerchantInfo m_merchantInfo;
	/**
	 * Its height is capped by setViewpageMaxHeight after loading.
	 */
	private WrapContentHeightViewPager product_viewpage_infos;
	private InfoPagerAdapter m_adapter;
	private TextView product_current_price, product_original_price,
			product_txt_contentdiscription,product_txt_consume_prompt;
	private LinearLayout product_content_lay;
	private TextView product_current_priceunit;
	private TextView product_txt_name, product_txt_short_title,
			product_txt_merchantname, product_txt_merchantaddr,
			product_txt_merchantdis, product_txt_score;
	private TextView product_txt_eavluate_count, product_txt_content_title,product_txt_content_title_float;
	private TextView product_slip_txt_consum_comments, product_slip_txt_consum_comments_float;
	private LinearLayout product_lay_features, ui_layout_info,product_lay_comment;
	private ImageView shopping_cart_floatimg;
	/**
	 * When true, tapping the merchant block does not open the merchant page.
	 */
	private boolean mLaunchByMerchant;
	/**
	 * Defaults to -1 when the extra is missing; the value 4 makes loadProductInfo parse a
	 * TourPrice and makes ordering go to TourOrderActivity.
	 */
	private int mMerchantType;
	private LImageView product_header_image;
	/**
	 * True while the in-scroll tab bar sits above the scroll view's top edge; written by the
	 * scroll-change observer and read by selectorIndex.
	 */
	private boolean floating = false;

	private View product_slip_lay, product_lay_base,product_lay_no_comment;// 控制浮动分栏

	private View product_slip_lay_float;// 浮动分栏

	/**
	 * Each tab button has a twin in the floating bar, and onClick routes both twins to the same
	 * case.
	 */
	private View product_slip_button_content, product_slip_button_content_float;
	private View product_slip_button_consum, product_slip_button_consum_float;
	private View product_slip_button_comments,
			product_slip_button_comments_float;

	private View product_lay_merchant_content, product_lay_merchant,
			product_lay_price;
	private RatingBar product_rating_evaluate;
	private ObservableScrollView product_lay_scroll;
	private Button product_original_call_merchant,shoppingCartBtn;
	private Button product_button_all_comments, product_button_good_comments,
			product_button_communis_comments, product_button_notgood_comments;

	/**
	 * Backs InfoPagerAdapter; index 0, 1 and 2 must match the flag views and the setCurrentItem
	 * calls in onClick.
	 */
	private ArrayList<View> viewpaper_main_paper_list;
	/**
	 * flagViews and floatflagViews are parallel lists: entry n underlines tab n in the in-scroll
	 * bar and in the floating bar respectively.
	 */
	private ArrayList<View> flagViews = new ArrayList<View>();
	private ArrayList<View> floatflagViews = new ArrayList<View>();
	/**
	 * Views added by loadProductInfo, removed again before the next reply is applied.
	 */
	private ArrayList<View> mLoadedViews = new ArrayList<View>();
	/**
	 * Captured on the first scroll event after loading and reused, so the scroll view's window
	 * position is read only once.
	 */
	private int[] mScrollViewLocationInWindow;
	/**
	 * The three page views, inflated once in initialize and reused for every reload.
	 */
	View v1;
	View v2;
	View v3;
	private String mMerchantCode;
	/**
	 * Filled from the reply's Event object; when non-empty it replaces the whole share message.
	 */
	private String mSeckillInstruction;
	/**
	 * Non-null only while a valid snap-up event is shown; it decides whether orders carry snap-up
	 * info and whether a finished order triggers a reload.
	 */
	private SnapUpLayoutUtil mSnapUpLayoutUtil;
	private String shopping_cart;//是否显示加入购物车
 	/**
 	 * True only when the "shopping_cart" extra equals "shopping_cart", which reveals both cart
 	 * entry points.
 	 */
 	private boolean isShoppingCart = false;
 	private String status;//购物车跳转过来的商品状态
 	

	/**
	 * Packs the extras that initialize reads back; this overload stores merchantType as an int,
	 * matching the getInt call there.
	 */
	public static Intent getStartIntent(Activity a, String productName,
			String productCode, int merchantType, boolean launchByMerchant,
			String merchantCode)
	{
		Intent intent = new Intent(a, ProductInfoActivity.class);
		intent.putExtra("title", productName);
		intent.putExtra("productcode", productCode);
		intent.putExtra("merchantType", merchantType);
		intent.putExtra("launchByMerchant", launchByMerchant);
		intent.putExtra("merchantCode", merchantCode);
		return intent;
	}

	/**
	 * Same extras as the int overload; merchantType given as a String is stored as the int that
	 * initialize reads.
	 */
	public static Intent getStartIntent(Activity a, String productName,
			String productCode, String merchantType, boolean launchByMerchant,
			String merchantCode)
	{
		Intent intent = new Intent(a, ProductInfoActivity.class);
		intent.putExtra("title", productName);
		intent.putExtra("productcode", productCode);
		intent.putExtra("merchantType", Utility.convertInt(merchantType, -1));
		intent.putExtra("launchByMerchant", launchByMerchant);
		intent.putExtra("merchantCode", merchantCode);
		return intent;
	}

	/**
	 * The content layout must be set before initialize, because initialize looks up every view by
	 * id.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ui_product, true);
		// The title starts fully transparent; onScrollChanged later passes the scroll offset to
		// setScrollAlpha.
		setBaseTitleAlpha(true, 0);
		initialize();
	}

	/**
	 * Binds views, reads the extras, builds the pages and registers observers, then starts the
	 * first load. selectorIndex(0, false) runs only after both flag lists are filled, and
	 * loadProductInfo runs last so its callback finds every field bound.
	 */
	public void initialize()
	{
		showQRCodeButton(false);
		showFavoriteButton(true);
		showShareButton(true);
		Bundle bundle = getIntent().getExtras();
		if (null != bundle)
		{
			String title = bundle.getString("title");
			// A missing or empty title extra falls back to the generic product-info string.
			if (!StringUtil.isEmpty(title))
			{
				setTitle(title);
			}
			else
			{
				setTitle(getString(R.string.string_product_info));
			}
			mMerchantCode = bundle.getString("merchantCode");
			m_productCode = bundle.getString("productcode");
			mLaunchByMerchant = bundle.getBoolean("launchByMerchant", false);
			mMerchantType = bundle.getInt("merchantType", -1);
			
			shopping_cart = getIntent().getStringExtra("shopping_cart");
			// Cart mode is entered only from the exact "shopping_cart" marker; status is read only
			// in that mode.
			if(shopping_cart != null && shopping_cart.equals("shopping_cart")){
				isShoppingCart = true;
				//购物车跳转过来的商品状态
				status = getIntent().getStringExtra("status");
				Log.e(tag, "shopping_cart status>>>"+status);
			}
		}
		// The favorite and share buttons are inherited fields of the base activity; both are
		// handled in onClick.
		base_lay_botton_favorite.setOnClickListener(this);
		base_lay_button_share.setOnClickListener(this);
		shopping_cart_floatimg = (ImageView) findViewById(R.id.shopping_cart_floatimg);
		shopping_cart_floatimg.setOnClickListener(this);
		ui_layout_info = (LinearLayout) findViewById(R.id.ui_layout_info);
		product_lay_base = findViewById(R.id.product_lay_base);
		product_lay_price = findViewById(R.id.product_lay_price);
		product_current_price = (TextView) findViewById(R.id.product_current_price);
		product_original_price = (TextView) findViewById(R.id.product_original_price);
		product_current_priceunit = (TextView) findViewById(R.id.product_current_priceunit);
		// Strikes through the original price so it reads as the pre-discount amount.
		product_original_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		product_header_image = (LImageView) findViewById(R.id.product_header_image);
		product_original_call_merchant = (Button) findViewById(R.id.product_original_call_merchant);
		product_txt_name = (TextView) findViewById(R.id.product_txt_name);
		product_txt_short_title = (TextView) findViewById(R.id.product_txt_short_title);
		product_lay_features = (LinearLayout) findViewById(R.id.product_lay_features);
		product_rating_evaluate = (RatingBar) findViewById(R.id.product_rating_evaluate);
		product_txt_score = (TextView) findViewById(R.id.product_txt_score);
		product_txt_merchantname = (TextView) findViewById(R.id.product_txt_merchantname);
		product_txt_merchantaddr = (TextView) findViewById(R.id.product_txt_merchantaddr);
		product_txt_merchantdis = (TextView) findViewById(R.id.product_txt_merchantdis);
		product_txt_eavluate_count = (TextView) findViewById(R.id.product_txt_eavluate_count);
		product_lay_merchant_content = findViewById(R.id.product_lay_merchant_content);
		product_lay_merchant = findViewById(R.id.product_lay_merchant);
		product_lay_scroll = (ObservableScrollView) findViewById(R.id.product_lay_scroll);
		product_lay_scroll.setScrollViewListener(this);
		product_slip_lay = findViewById(R.id.product_slip_lay);
		product_viewpage_infos = (WrapContentHeightViewPager) findViewById(R.id.product_viewpage_infos);
		shoppingCartBtn = (Button)findViewById(R.id.product_shopping_cart_merchant);
		shoppingCartBtn.setOnClickListener(this);
		// In cart mode both cart entry points are shown; a status of "9" leaves the cart button
		// visible but unclickable and grayed.
		if(isShoppingCart){
			shopping_cart_floatimg.setVisibility(View.VISIBLE);
			shoppingCartBtn.setVisibility(View.VISIBLE);
			if((status != null) && status.equals("9")){
				//过期
				shoppingCartBtn.setClickable(false);
				shoppingCartBtn.setBackgroundColor(getResources().getColor(R.color.gary_tran_40));
			}
		}
		viewpaper_main_paper_list = new ArrayList<View>();
		m_adapter = new InfoPagerAdapter();
		product_viewpage_infos.setAdapter(m_adapter);
		// The container is cleared, then given the three pages; loadProductInfo removes and
		// re-adds the same views, because a view can have only one parent at a time.
		ui_layout_info.removeAllViewsInLayout();
		v1 = JJHUtil.inflateView(getApplicationContext(),
				R.layout.view_product_content_item);
		v2 = JJHUtil.inflateView(getApplicationContext(),
				R.layout.view_product_consume_prompt_item);
		v3 = JJHUtil.inflateView(getApplicationContext(),
				R.layout.view_product_commnets_item);
		ui_layout_info.addView(v1);
		ui_layout_info.addView(v2);
		ui_layout_info.addView(v3);
		// Each tag equals the page's index in the pager list.
		v1.setTag(0);
		v2.setTag(1);
		v3.setTag(2);
		product_lay_comment = (LinearLayout) v3
				.findViewById(R.id.product_lay_comment);
		product_lay_no_comment=  v3
				.findViewById(R.id.product_lay_no_comment);
		viewpaper_main_paper_list.add(v1);
		viewpaper_main_paper_list.add(v2);
		viewpaper_main_paper_list.add(v3);
		product_txt_contentdiscription = (TextView) v1
				.findViewById(R.id.product_txt_contentdiscription);
		product_txt_consume_prompt = (TextView) v2
				.findViewById(R.id.product_txt_consume_prompt);
		product_content_lay = (LinearLayout) v1
				.findViewById(R.id.product_content_lay);
		// The flag views are added in page order, so flag n lines up with page n.
		flagViews.add(findViewById(R.id.item_product_slip_flag1));
		flagViews.add(findViewById(R.id.item_product_slip_flag2));
		flagViews.add(findViewById(R.id.item_product_slip_flag3));
		floatflagViews.add(findViewById(R.id.item_product_slip_flag1_float));
		floatflagViews.add(findViewById(R.id.item_product_slip_flag2_float));
		floatflagViews.add(findViewById(R.id.item_product_slip_flag3_float));
		product_txt_content_title = (TextView) findViewById(R.id.product_txt_content_title);
		product_txt_content_title_float = (TextView) findViewById(R.id.product_txt_content_title_float);
		// Notifies the adapter after the list is filled, so the pager reports three pages.
		m_adapter.notifyDataSetChanged();
		// Both swipes and tab taps, which go through setCurrentItem, end up in selectorIndex with
		// chang set to true.
		product_viewpage_infos.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int arg0)
			{
				selectorIndex(arg0, true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		// After every layout this records the tab bar's top in heightOffset. Once data is loaded
		// and a layout gives the same top as the previous one, the position counts as settled and
		// the listener removes itself. For example, tops 0, 840 and 840 seen after loading remove
		// it on the second 840; before loading it never removes itself.
		product_slip_lay.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						int top = product_slip_lay.getTop();
						if (m_bLoaded)
						{
							if (top == heightOffset)
							{
								ViewTreeObserver server = product_slip_lay.getViewTreeObserver();
								server.removeGlobalOnLayoutListener(this);
							}
						}
						heightOffset = top;
					}
				});

		// Decides whether the floating tab bar is shown; it does nothing until the first load has
		// finished.
		product_lay_scroll.getViewTreeObserver()
				.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
				{
					@Override
					public void onScrollChanged()
					{
						if (m_bLoaded)
						{
							if (null == mScrollViewLocationInWindow)
							{
								mScrollViewLocationInWindow = new int[2];
								product_lay_scroll.getLocationInWindow(mScrollViewLocationInWindow);
							}
							int[] slipBarLocation = new int[2];
							product_slip_lay.getLocationInWindow(slipBarLocation);

							// This compares window y positions. For example, with the scroll view
							// at y=220 and the tab bar at y=180 the difference is -40, so the
							// floating bar shows; with the tab bar at y=300 it is 80, so the bar
							// is hidden.
							floating = slipBarLocation[1] - mScrollViewLocationInWindow[1] < 0 ? true
									: false;
							product_slip_lay_float.setVisibility(floating ? View.VISIBLE
									: View.GONE);
						}
					}
				});
		// The base activity's reload hook re-runs the whole product request.
		setReloadCallback(new ReloadDataCallback()
		{
			@Override
			public void reLoadData()
			{
				loadProductInfo();
			}
		});
		product_slip_button_content = findViewById(R.id.product_slip_button_content);
		product_slip_button_consum = findViewById(R.id.product_slip_button_consum);
		product_slip_button_comments = findViewById(R.id.product_slip_button_comments);
		product_slip_button_content.setOnClickListener(this);
		product_slip_button_consum.setOnClickListener(this);
		product_slip_button_comments.setOnClickListener(this);
		product_slip_lay_float = findViewById(R.id.product_slip_lay_float);
		product_slip_button_content_float = findViewById(R.id.product_slip_button_content_float);
		product_slip_button_consum_float = findViewById(R.id.product_slip_button_consum_float);
		product_slip_button_comments_float = findViewById(R.id.product_slip_button_comments_float);
		product_slip_button_content_float.setOnClickListener(this);
		product_slip_button_consum_float.setOnClickListener(this);
		product_slip_button_comments_float.setOnClickListener(this);
		product_button_all_comments = (Button) v3
				.findViewById(R.id.product_button_all_comments);
		product_button_good_comments = (Button) v3
				.findViewById(R.id.product_button_good_comments);
		product_button_communis_comments = (Button) v3
				.findViewById(R.id.product_button_communis_comments);
		product_button_notgood_comments = (Button) v3
				.findViewById(R.id.product_button_notgood_comments);
		product_button_all_comments.setOnClickListener(this);
		product_button_good_comments.setOnClickListener(this);
		product_button_communis_comments.setOnClickListener(this);
		product_button_notgood_comments.setOnClickListener(this);
		product_slip_txt_consum_comments = (TextView) findViewById(R.id.product_slip_txt_consum_comments);
		product_slip_txt_consum_comments_float = (TextView) findViewById(R.id.product_slip_txt_consum_comments_float);
		// Highlights the first tab without scrolling, since nothing is loaded yet.
		selectorIndex(0, false);
		loadProductInfo();
		// Coupons are requested only when a merchant code came with the intent.
		if(!StringUtil.isEmpty(mMerchantCode)){
			Log.e(tag, "loadSendCoupon>>>>>>>>>>>>>>>>>>>>>>>");
			loadSendCoupon(mMerchantCode);
		}
		
	}

	/**
	 * Caps the pager's height so a page fits below the title, tab bar and price bar. It uses the
	 * measured base layout when that is plausible and otherwise the screen height.
	 */
	private void setViewpageMaxHeight()
	{
		int hh = product_lay_base.getHeight();
		int h = SystemUtil.getScreenHeight(this);
		int h1 = getTitleHeight();
		// For example, with a screen of 1920, a title of 150, a tab bar of 100 and a price bar of
		// 120, an unmeasured base gives 1920-150-100-120=1550; a measured base of 1600 gives
		// 1600-0-100-120=1380.
		if(hh > 200 && hh < h){ //在Activity的onCreate调用时得到的高度值为0
			h1=0;
			h=hh;
		}
		int h2 = product_slip_lay.getHeight();
		int h3 = product_lay_price.getHeight();
		product_viewpage_infos.setMaxHeight(h - h1 - h2 - h3);
	}

	/**
	 * Underlines tab index in both bars and, when chang is true, realigns the scroll position.
	 */
	private void selectorIndex(int index, boolean chang)
	{
		int siz = flagViews.size();
		// An index outside 0..2 is ignored, so nothing changes for 3 or -1.
		if (index < 0 || index >= siz)
		{
			return;
		}

		for (int n = 0; n < siz; n++)
		{
			View v = flagViews.get(n);
			View vf = floatflagViews.get(n);
			if (index == n)
			{
				v.setBackgroundColor(mResources.getColor(R.color.tomato));
				vf.setBackgroundColor(mResources.getColor(R.color.tomato));
			}
			else
			{
				v.setBackgroundColor(mResources.getColor(R.color.cl_divide_line));
				vf.setBackgroundColor(mResources.getColor(R.color.cl_divide_line));
			}
		}

		// Only page changes pass chang=true. If the bar is floating, this scrolls back to
		// heightOffset so the real tab bar sits at the top and the newly selected page is seen
		// from its start.
		if (chang && floating)
		{
			product_lay_scroll.scrollTo(0, heightOffset);
		}

		// The floating buttons are reset to white on every call, whichever tab is chosen.
		product_slip_button_content_float.setBackgroundColor(mResources.getColor(R.color.white));
		product_slip_button_consum_float.setBackgroundColor(mResources.getColor(R.color.white));
		product_slip_button_comments_float.setBackgroundColor(mResources.getColor(R.color.white));

		product_slip_button_content_float.invalidate();
		product_slip_button_consum_float.invalidate();
		product_slip_button_comments_float.invalidate();

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.base_lay_botton_favorite:
		{
			favorite();
			break;
		}
		case R.id.base_lay_button_share:
		{
			if(m_productInfo!=null){
				
				// Fills the share template: "%n" becomes the product name and "%p" the current
				// city; without a city, "%p的" is removed as a whole.
				String messsage = InitData.getInitialisInfo().getSharePublicProductMessage();
				if(!StringUtil.isEmpty(messsage)){
					messsage = messsage.replace("%n", m_productInfo.getProductName());
					LocationInfo locInfo=InitData.getLocationInfo();
					if(locInfo!=null && !StringUtil.isEmpty(locInfo.getCurrentCityName()))
						messsage = messsage.replace("%p", locInfo.getCurrentCityName());
					else 
						messsage = messsage.replace("%p的", "");
				}
				// A snap-up instruction replaces the template result entirely.
				if(!StringUtil.isEmpty(mSeckillInstruction)){
					messsage = mSeckillInstruction;
				}
				
				// Sharing needs a login; otherwise only the login screen opens.
				if(isLoggedIn()){
					JJHUtil.share(this, m_productInfo.getProductName(), messsage, m_productInfo.getIconUrl(),ConstantPool.getShareProductUrl(mMerchantType, m_productCode),ConstantPool.COUPON_SHARE,"",m_productInfo.getMerchantCode());
				}else{	
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
			break;
		}
		case R.id.product_original_call_merchant:
		{
			// Both the product and the merchant record must be loaded before calling or ordering.
			if(m_productInfo!=null && m_merchantInfo!=null)
			{
				// A pay method of 0 means the button only dials the merchant; any other value
				// starts an order.
				if(m_productInfo.getPayMethod() == 0)
				{
					if(!StringUtil.isEmpty(m_productInfo.getMerchantPhone()))
					{
						Intent intentCall = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + m_productInfo.getMerchantPhone()));
						startActivity(intentCall);
						// The call is reported to the server after the dialer intent is started,
						// and only when a phone number exists.
						LoadServerDataAPI.recordCallMerchant(this, m_merchantInfo.getMerchantCode());
					}
				}
				else
				{
						// A price under 0.01 blocks ordering with a toast instead of opening an
						// order screen.
						if(Utility.convertDouble(m_productInfo.getPrice()) < 0.01d)
						{
							//价格异常，无法下单
							showToast(getString(R.string.price_exception_can_not_order));
						}
						else
						{
							// Snap-up info is attached only while the snap-up helper exists and
							// reports the snap-up price; otherwise null is passed and the normal
							// price applies.
							boolean isSnapUpPrice = mSnapUpLayoutUtil != null && mSnapUpLayoutUtil.isSnapUpPrice();
							OrderData orderData = new OrderData(m_merchantInfo.getMerchantCode(),
									m_merchantInfo.getMerchantName(),
									m_productInfo.getProductCode(),
									m_productInfo.getProductName(),
									Utility.convertDouble(m_productInfo.getPrice()),
									isSnapUpPrice ? mSnapUpLayoutUtil.getSnapUpInfo() : null);
							Intent intent;
							// Ticket products, merchant type 4 and everything else each get their
							// own order screen.
							if(m_productInfo.mIsTickets)
							{
								// Keeps only the date part of the server time, turning "yyyy-MM-dd
								// HH:mm:ss" into "yyyy-MM-dd" for the ticket date picker.
								String systemDate = TimeUtils.getNewFormatDate(m_productInfo.getSystemTime(),
										"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd");
								intent = TicketsOrderActivity.getStartIntent(this, orderData,
										m_productInfo.getBuyStartDay(),
										m_productInfo.getBuyEndDay(),
										systemDate,
										m_productInfo.mIsRealName,
										m_productInfo.mRealNameRule,
										m_productInfo.mBuyTodayTicket
										);
							}
							else
							{
								//商品为时间段商品
								if(mMerchantType == 4)
								{
									// Relies on mTourPrice, which loadProductInfo parses only when
									// mMerchantType is 4.
									intent = TourOrderActivity.getStartIntent(this, orderData,
											m_productInfo.getBuyStartDay(),
											m_productInfo.getBuyEndDay(),m_productInfo.getSystemTime(),
											m_productInfo.mTourPrice);
								}else{
									Log.e(tag, "最后一种情况>>>>>>>>================4");
									intent = OrderActivity.getStartIntent(this, orderData);
								}
							}
							// Request code 1015 lets onActivityResult reload the page after a
							// completed order.
							startActivityForResult(intent, 1015);
						}
				}
			}
			break;
		}
		case R.id.product_shopping_cart_merchant:
			//加购物车
			Log.e(tag, "product_shopping_cart_merchant");
			// Adding to the cart needs the product record; without it only a toast is shown.
			if (m_productInfo == null){
				showToast("无法添加购物车");
			}
			else {
				if (!isLoggedIn()) {
					Intent loginIntent = new Intent(this, LoginActivity.class);
					MemberInfo mInfo = InitData.getMemberInfo(getApplicationContext());
					if(mInfo != null){
						String strAccount = mInfo.getLoginId();
						if(!StringUtil.isEmpty(strAccount)){
							loginIntent.putExtra("account", strAccount);
						}
					}
					// Request code 1 makes onActivityResult insert the item once the login
					// succeeds, with the last login id prefilled.
					startActivityForResult(loginIntent, 1);
				}
				else {
					if(m_productInfo != null){
						insertCart();
					}
				}
			}
			break;
		case R.id.product_slip_button_content:
		case R.id.product_slip_button_content_float:
		{
			// setCurrentItem fires onPageSelected, which updates the tab underline.
			product_viewpage_infos.setCurrentItem(0);
			break;
		}
		case R.id.product_slip_button_consum:
		case R.id.product_slip_button_consum_float:
		{
			product_viewpage_infos.setCurrentItem(1);
			break;
		}
		case R.id.product_slip_button_comments:
		case R.id.product_slip_button_comments_float:
		{
			product_viewpage_infos.setCurrentItem(2);
			break;
		}
		case R.id.product_button_all_comments:
		{
			// The filter word is passed on to the comment list's server request.
			doViewComment("all");
			break;
		}
		case R.id.product_button_good_comments:
		{
			doViewComment("good");
			break;
		}
		case R.id.product_button_communis_comments:
		{
			doViewComment("communis");
			break;
		}
		case R.id.product_button_notgood_comments:
		{
			doViewComment("notgood");
			break;
		}
		case R.id.product_lay_merchant_content:
		{
			if(m_merchantInfo != null){
				// Opening the merchant page is skipped when this page was itself opened from the
				// merchant.
				if(!mLaunchByMerchant){
					JJHUtil.startMerchantActivity(this, m_merchantInfo);
				}
			}
			break;
		}
		// The floating cart icon opens the cart when logged in, otherwise the login screen, and
		// opens the cart once that login succeeds.
		case R.id.shopping_cart_floatimg:
			//购物车
			if (!isLoggedIn()){
				Intent loginIntent = new Intent(this, LoginActivity.class);
				MemberInfo mInfo = InitData.getMemberInfo(getApplicationContext());
				if(mInfo != null){
					String strAccount = mInfo.getLoginId();
					if(!StringUtil.isEmpty(strAccount)){
						loginIntent.putExtra("account", strAccount);
					}
				}
				startActivityForResult(loginIntent, 2);
			}
			else {
				Intent intent = new Intent(this,ShoppingCartActivity.class);
				startActivity(intent);
			}
			break;
		}
	}
	/**
	 * The tab bar's latest top within the scroll content; written by the layout observer and used
	 * as the scroll target in selectorIndex.
	 */
	int heightOffset = 0;
	/**
	 * Becomes true only at the end of a fully parsed reply; it gates both observers and is cleared
	 * before the reload after an order.
	 */
	private boolean m_bLoaded = false;

	private void removeLoadedViews()
	{
		for (View v : mLoadedViews)
		{
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null)
			{
				parent.removeView(v);
			}
		}
		mLoadedViews.clear();
	}
	/**
	 * Toggles the product favorite on the server and flips m_bFavorite only after the server
	 * answers "OK".
	 */
	private void favorite()
	{
		if(startLoginActivityIfNotLoggedIn(0))
		{
			MemberInfo member = InitData.getMemberInfo(getApplicationContext());
			String membercode = "";
			
			// The button stays disabled until the callback, so repeated taps cannot send
			// overlapping requests.
			base_lay_botton_favorite.setEnabled(false);
			
			if (member != null)
			{
				membercode = member.getMemberCode();
			}
			JSONObject json = new JSONObject();
			
			try {
				json.put("code", m_productCode);
				json.put("type", "product");
				json.put("membercode", membercode);
				// ope is 0 to remove an existing favorite and 1 to add one, based on the current
				// state.
				json.put("ope", m_bFavorite ? 0 : 1);
			} catch (JSONException e) { }

			String strParameter = json.toString();
			
			LoadServerDataAPI.loadDataFromServer(this, "CMD_Favorite", strParameter,
					new DataLoadedCallback() {
						
						@Override
						public void dataLoadedCallback(String errorCode, String resultMessage)
						{
							// A callback that arrives after the activity is finishing touches no
							// views.
							if (isFinishing())
								return;
							
							base_lay_botton_favorite.setEnabled(true);
	
							if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {
								
								JSONObject jsonObject = null;
								JSONTokener tok = new JSONTokener(resultMessage);
								try {
									
									Object obj = tok.nextValue();
									if(obj != null) jsonObject = (JSONObject)obj;
									
									// Only an "OK" ret flips the local flag, so the icon never
									// changes on a failed request.
									if(jsonObject.getString("ret").equals("OK")) {
										m_bFavorite = m_bFavorite ? false : true;
										setFavoriteImage();
										
										String strToast = "收藏成功";
										if(!m_bFavorite )strToast = "收藏已取消";
										JJHUtil.showToast(getApplicationContext(),strToast);
										
										// Tells the calling screen that the favorite state
										// changed.
										setResult(RESULT_OK, getIntent());
									}
									
								} catch (JSONException e) {
									Log.d("maplink", "ProductInfoActivity favorite:" + e.getMessage());
								}
							} else {
								// On error a network check starts, and the toast shows the server
								// message or, when empty, a generic retry text.
								NetWorkUtil.beginCheckNetwork();
								if(StringUtil.isEmpty(resultMessage)){
									JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));	
								} else 
								{
									JJHUtil.showToast(getApplicationContext(), resultMessage);
								}
							}
						}
					});
		}
	}
	/**
	 * Requests the product, merchant, images, comments and event data in one call and fills the
	 * whole page from the reply. It also serves as the reload path after a failure or an order.
	 */
	private void loadProductInfo()
	{
		// Detaches the three pages so the success path can add them again without a second parent.
		ui_layout_info.removeAllViews();

		String membercode = InitData.getMemberCode(getApplicationContext());
		String strLng = "";
		String strLat = "";

		BDLocation loc = JJHUtil.getLocation();
		if (null != loc)
		{
			double lng = loc.getLongitude();
			double lat = loc.getLatitude();
			// Coordinates are sent only if either exceeds 0.001; a 0,0 fix leaves both as empty
			// strings.
			if (lng > 0.001 || lat > 0.001)
			{
				strLng = lng + "";
				strLat = lat + "";
			}
		}
		JJHUtil.getLocation();

		JSONObject json = new JSONObject();
		try {
			json.put("productcode", this.m_productCode);
			json.put("membercode", membercode);
			json.put("lng", strLng);
			json.put("lat", strLat);
			// Tells the server whether to quote wholesale prices, as "1" or "0".
			json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
		} catch (JSONException e) {
		}

		String strParameter = json.toString();
		LoadServerDataAPI.loadDataFromServer(this, "CMD_ProductExtendInfo", strParameter,
		new DataLoadedCallback() {

			@Override
			public void dataLoadedCallback(String errorCode, String resultMessage)
			{
				// Replies that arrive after the activity started finishing are dropped.
				if (!isFinishing())
				{
					hideLoadingView();

					Log.e(tag, "loadProductInfo >>resultMessage>>>"+resultMessage);
					
					// Success needs an empty error code and a reply of at least 20 characters;
					// anything shorter goes to the failure branch.
					if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20)
					{
						hideLoadFailedView();
						removeLoadedViews();
						JSONObject jsonObject = null;
						JSONTokener tokener = new JSONTokener(resultMessage);
						try
						{

							Object obj = tokener.nextValue();
							if (null != obj)
								jsonObject = (JSONObject) obj;
							
							// merchantstatus decides first, and only a value of 1 defers to the
							// product's own status. For example, merchantstatus 1 with status 2
							// shows the off-shelf dialog, and merchantstatus 0 shows the not-open
							// dialog. Parsing continues after either dialog call.
							int status = jsonObject.optInt("merchantstatus");
							if(status == 1){
								status = jsonObject.optInt("status");
							}
							if(status == 2){
								//商家已下架
								showDialogAndFinish(getString(R.string.off_the_shelf_title), getString(R.string.product_off_the_shelf));
							}
							if(status == 0){
								//商家未开通
								showDialogAndFinish(getString(R.string.no_open_title), getString(R.string.product_no_open));
							}
							
							// From here getString and getInt require their keys. A missing key
							// throws JSONException, which skips the rest of the parse, including
							// setting m_bLoaded.
							int favorite = jsonObject.getInt("favorite");
							m_bFavorite = favorite> 0 ? true : false;
							setFavoriteImage();

							m_productInfo = new ProductExtendInfo();
							String price = jsonObject.optString("price");
							m_productInfo.setPrice(price);
							m_productInfo.setMerchantCode(jsonObject.getString("merchantcode"));
							m_productInfo.setProductCode(jsonObject.getString("code"));
							m_productInfo.setProductName(jsonObject.getString("name"));
							m_productInfo.setIconUrl(jsonObject.getString("icon"));
							m_productInfo.setNotice(jsonObject.getString("notice"));
							m_productInfo.setWebUrl(jsonObject.getString("weburl"));
							m_productInfo.setRemark(jsonObject.getString("remark"));
							m_productInfo.setShortTitle(jsonObject.getString("shorttitle"));
							m_productInfo.setFeature1(jsonObject.getString("feature1"));
							m_productInfo.setFeature2(jsonObject.getString("feature2"));
							m_productInfo.setFeature3(jsonObject.getString("feature3"));
							m_productInfo.setHeaderImage(jsonObject.getString("headerimage"));
							m_productInfo.setHeaderImageWidth(jsonObject.getInt("headerimagewidth"));
							m_productInfo.setHeaderImageHeight(jsonObject.getInt("headerimageheight"));
							m_productInfo.setStatus(jsonObject.optInt("status"));
							String originalPrice = jsonObject.optString("originalprice");
							// The original price is kept only when it parses above 0; otherwise it
							// is stored as "" and hidden below.
							if (Utility.convertDouble(originalPrice, 0) > 0) {
								m_productInfo.setOriginalPrice(originalPrice);
							}else {
								m_productInfo.setOriginalPrice("");
							}
							m_productInfo.setPriceUnit(jsonObject.getString("priceunit"));
							m_productInfo.setMerchantPhone(jsonObject.getString("merchantphone"));
							m_productInfo.setContentDescriptionTitle(jsonObject.getString("contentdescriptiontitle"));
							m_productInfo.setContentDescription(jsonObject.getString("contentdescription"));
							m_productInfo.setConsumePrompt(jsonObject.getString("consumeprompt"));
							m_productInfo.setImageShowType(jsonObject.getInt("imageshowtype"));
							m_productInfo.setPayMethod(jsonObject.getInt("paymethod"));
							m_productInfo.setBuyStartDay(jsonObject.getString("buyStartDay"));
							m_productInfo.setBuyEndDay(jsonObject.getString("buyEndDay"));
							m_productInfo.setSystemTime(jsonObject.optString("SystemTime"));
							// The real-name and today-ticket fields are read only for ticket
							// products.
							m_productInfo.mIsTickets = jsonObject.optInt("istickets") == 1;
							if (m_productInfo.mIsTickets) {
								m_productInfo.mIsRealName = jsonObject.optInt("isrealname") == 1;
								if (m_productInfo.mIsRealName) {
									m_productInfo.mRealNameRule = jsonObject.optInt("realnamerule");
								}
								m_productInfo.mBuyTodayTicket = jsonObject.optInt("buyTodayTicket");
							}
							
							// The header image loads asynchronously, with the same placeholder
							// bitmap used while loading and on failure.
							if (!StringUtil.isEmpty(m_productInfo.getHeaderImage())) {

								FinalBitmap map = JJHUtil.getFinalBitmap(ProductInfoActivity.this);

								Bitmap bm = ImageUtil.getLoadingBitmapBig(ProductInfoActivity.this);
								map.display(product_header_image, m_productInfo.getHeaderImage(), 
										m_productInfo.getHeaderImageWidth(), m_productInfo.getHeaderImageHeight(),
										bm,bm,BitmapDisplayConfig.DisplayScaleType.horizontal);
							}
							// When wholesale prices must be hidden, the price shows a fixed block
							// text instead of the amount.
							if(InitData.shouldBlockWholesalePrice()){
								product_current_price.setText(getString(R.string.block_price));
							} else{
								product_current_price.setText(BaseActivity.getSimpleDoubleString(m_productInfo.getPrice(), 0));
							}
							//是否参与招募活动
							if(jsonObject.optInt("hasTicketRecommender") == 1){
								// A hasTicketRecommender value of 1 recolors the price brown.
								product_current_price.setTextColor(mResources.getColor(R.color.price_brown));
							}
							product_current_priceunit.setText(m_productInfo.getPriceUnit());
							// The struck-through price shows only when it is above the current
							// price. For example, a price of 80 and an original of 100 shows 100;
							// an equal or empty original hides the view.
							if (!StringUtil.isEmpty(m_productInfo.getOriginalPrice())
									&& Utility.convertDouble(price) < Utility.convertDouble(m_productInfo.getOriginalPrice())) {
								product_original_price
										.setText(BaseActivity.getSimpleDoubleString(m_productInfo.getOriginalPrice(), 0));
							} else {
								product_original_price.setVisibility(View.GONE);
							}

							// A pay method of 0 labels the button for contacting the merchant and
							// hides the cart. A pay method of 1 labels it for buying, or marks it
							// expired when status is 9.
							if(m_productInfo.getPayMethod() == 0){
								product_original_call_merchant.setText(getString(R.string.string_query_merchant));
								Log.e(tag, "联系商家 》》》》》》》 》》》》》");
								// INVISIBLE hides the cart button but keeps its space in the
								// layout.
								shoppingCartBtn.setVisibility(View.INVISIBLE);
								
								if(m_productInfo.getStatus() == 9){
									//已过期
									Log.e(tag, "联系商家 》》》》》》》立即抢购 》》》》》商品已过期");
									product_original_call_merchant.setText("商品已过期");
									product_original_call_merchant.setBackgroundColor(getResources().getColor(R.color.gary_tran_60));
								}
							}else if(m_productInfo.getPayMethod() == 1){
								//立即抢购 1.过期不能点击
								Log.e(tag, "m_productInfo.getStatus()>>>"+m_productInfo.getStatus());
								if(m_productInfo.getStatus() == 9){
									Log.e(tag, "立即抢购 》》》》》商品已过期");
									product_original_call_merchant.setText("商品已过期");
									product_original_call_merchant.setBackgroundColor(getResources().getColor(R.color.gary_tran_60));
									shoppingCartBtn.setClickable(false);
									shoppingCartBtn.setBackgroundColor(getResources().getColor(R.color.gary_tran_40));
								}else if(m_productInfo.getStatus() == 1){
									product_original_call_merchant.setText(getString(R.string.string_buy_now));
									Log.e(tag, "立即抢购 》》》》》商品未过期");
								}
								
							}
							// The button listener is attached only here, so taps before the first
							// reply do nothing.
							product_original_call_merchant.setOnClickListener(ProductInfoActivity.this);

							product_txt_name.setText(m_productInfo.getProductName());
							if (StringUtil.isEmpty(m_productInfo.getShortTitle())) {
								product_txt_short_title.setVisibility(View.GONE);
							} else {
								product_txt_short_title.setText(m_productInfo.getShortTitle());
							}

							// Features are inserted as 3, 2, 1, each at index 0, so they end up in
							// the order 1, 2, 3 ahead of any existing children.
							if (!StringUtil.isEmpty(m_productInfo.getFeature1())
									|| !StringUtil.isEmpty(m_productInfo.getFeature2())
									|| !StringUtil.isEmpty(m_productInfo.getFeature3())) {
								product_lay_features.setVisibility(View.VISIBLE);
								if (!StringUtil.isEmpty(m_productInfo.getFeature3())) {
									View view = JJHUtil.inflateView(getApplicationContext(),
											R.layout.view_product_feature_item);
									TextView tx = (TextView) view.findViewById(R.id.feature_txt_content);
									tx.setText(m_productInfo.getFeature3());
									product_lay_features.addView(view, 0);
									mLoadedViews.add(view);
								}
								if (!StringUtil.isEmpty(m_productInfo.getFeature2())) {
									View view = JJHUtil.inflateView(getApplicationContext(),
											R.layout.view_product_feature_item);
									TextView tx = (TextView) view.findViewById(R.id.feature_txt_content);
									tx.setText(m_productInfo.getFeature2());
									product_lay_features.addView(view, 0);
									mLoadedViews.add(view);
								}
								if (!StringUtil.isEmpty(m_productInfo.getFeature1())) {
									View view = JJHUtil.inflateView(getApplicationContext(),
											R.layout.view_product_feature_item);
									TextView tx = (TextView) view.findViewById(R.id.feature_txt_content);
									
									tx.setText(m_productInfo.getFeature1());
									product_lay_features.addView(view, 0);
									mLoadedViews.add(view);
								}
							}
							
							// A merchantinfo value of at least 1 means the merchant fields are
							// present, and all of them are then required.
							int hasminfo = jsonObject.getInt("merchantinfo");
							if (hasminfo >= 1) {
								product_lay_merchant.setVisibility(View.VISIBLE);
								m_merchantInfo = new MerchantInfo();
								m_merchantInfo.setMerchantCode(jsonObject.getString("merchantcode"));
								m_merchantInfo.setMerchantName(jsonObject.getString("merchantname"));
								m_merchantInfo.setAreaAddress(jsonObject.getString("merchantaddr"));
								m_merchantInfo.setScore((float) jsonObject.getDouble("merchantscore"));
								m_merchantInfo.setPhoneNumber(jsonObject.getString("phone"));
								m_merchantInfo.setAppraiseCount(jsonObject.getInt("appraisecount"));
								m_merchantInfo.setDistance(jsonObject.getString("merchantdistance"));
								m_merchantInfo.setDiscount(jsonObject.getString("discount"));
								m_merchantInfo.setTypeCode(jsonObject.getString("typecode"));
								m_merchantInfo.setTypeName(jsonObject.getString("typename"));
								m_merchantInfo.setLocationY(jsonObject.getString("baidulat"));
								m_merchantInfo.setLocationX(jsonObject.getString("baidulng"));
								m_merchantInfo.setGpsLat(jsonObject.getString("lat"));
								m_merchantInfo.setGpsLng(jsonObject.getString("lng"));
								m_merchantInfo.setMerchantUrl(jsonObject.getString("merchanticon"));
								m_merchantInfo.setPromotionCode(jsonObject.getString("merchantpromotion"));
								m_merchantInfo.setPerCapitaConsumeMoney(jsonObject.getString("percapitaconsume"));
								m_merchantInfo.mType = jsonObject.optInt("type");
								float score = m_merchantInfo.getScore();
								product_rating_evaluate.setRating(score);
								// The numeric score shows only above 0.5, with one decimal; for
								// example 4.5 shows "4.5", while 0.3 leaves the text as laid out.
								if (score > 0.5) {
									DecimalFormat frm1 = new DecimalFormat("##0.0");
									product_txt_score.setText(frm1.format(score));
								}
								if (m_merchantInfo.getAppraiseCount() > 0)
									product_txt_eavluate_count.setText(m_merchantInfo.getAppraiseCount() + "人评价");

								product_txt_merchantname.setText(m_merchantInfo.getMerchantName());
								product_txt_merchantaddr.setText(m_merchantInfo.getAreaAddress());
								product_txt_merchantdis.setText(m_merchantInfo.getDistance());
								// The merchant block becomes clickable only once merchant data
								// exists.
								product_lay_merchant_content.setOnClickListener(ProductInfoActivity.this);
							} else {
								product_lay_merchant.setVisibility(View.GONE);
							}

							if (!StringUtil.isEmpty(m_productInfo.getContentDescriptionTitle())) {
								product_txt_content_title.setText(m_productInfo.getContentDescriptionTitle());
								product_txt_content_title_float.setText(m_productInfo.getContentDescriptionTitle());
							}
							// Both the prompt and the description are sent as HTML and rendered
							// through Html.fromHtml.
							product_txt_consume_prompt.setText(Html.fromHtml(m_productInfo.getConsumePrompt()));
							product_lay_base.setVisibility(View.VISIBLE);
							product_txt_contentdiscription.setText(Html.fromHtml(m_productInfo.getContentDescription()));
							Log.i(tag, "商品描述>>>>>>>"+Html.fromHtml(m_productInfo.getContentDescription()));
							Log.i(tag, "消费提示>>>>>>>"+Html.fromHtml(m_productInfo.getConsumePrompt()));
							// Image keys are 1-based: imagecount 2 reads imageurl_1 and
							// imageurl_2, each appended to the content page and loaded
							// asynchronously.
							int imagecount = jsonObject.getInt("imagecount");
							if (imagecount > 0) {
								Bitmap bm = ImageUtil.getLoadingBitmapBig(ProductInfoActivity.this);
								FinalBitmap map = JJHUtil.getFinalBitmap(ProductInfoActivity.this);

								for (int n = 0; n < imagecount; n++) {
									PictureInfo info = new PictureInfo();
									info.title = jsonObject.getString("imagetitle_" + (n + 1));
									info.picUrl = jsonObject.getString("imageurl_" + (n + 1));
									info.width = jsonObject.getInt("imagewidth_" + (n + 1));
									info.height = jsonObject.getInt("imageheight_" + (n + 1));
									View view = JJHUtil.inflateView(ProductInfoActivity.this,
											R.layout.view_product_content_image_item);
									LImageView imgView = (LImageView) view.findViewById(R.id.product_image_item);

									product_content_lay.addView(view);
									mLoadedViews.add(view);
									map.display(imgView, info.picUrl, info.width, info.height,
											bm,bm,BitmapDisplayConfig.DisplayScaleType.horizontal);
								}
							}
							// Re-adds the pages removed at the start of this method.
							ui_layout_info.addView(v1);
							ui_layout_info.addView(v2);
							ui_layout_info.addView(v3);
							//评论
							int commentcount = jsonObject.getInt("commentcount");
							String title = getString(R.string.string_comment);
							// With no comments the list is hidden and the no-comment view stays,
							// and the tab title keeps its default text.
							if(commentcount == 0){
								product_lay_comment.setVisibility(View.GONE);
							}else{
								product_lay_no_comment.setVisibility(View.GONE);
								int all = jsonObject.getInt("all");
								int good = jsonObject.getInt("good");
								int communis = jsonObject.getInt("communis");
								int notgood = jsonObject.getInt("notgood");
								
								// Adds the total to the tab title; for example, all=12 gives the
								// comment string followed by "(12)" in both tab bars.
								title = title + "(" + all + ")";
								product_slip_txt_consum_comments.setText(title);
								product_slip_txt_consum_comments_float.setText(title);
								
								product_button_all_comments.setText(getString(R.string.string_all) + "(" + all + ")");
								product_button_good_comments.setText(getString(R.string.string_good_comment) + "(" + good + ")");
								product_button_communis_comments.setText(getString(R.string.string_communis_comment) + "(" + communis + ")");
								product_button_notgood_comments.setText(getString(R.string.string_notgood_comment) + "(" + notgood + ")");
								product_button_all_comments.setOnClickListener(ProductInfoActivity.this);
								product_button_good_comments.setOnClickListener(ProductInfoActivity.this);
								product_button_communis_comments.setOnClickListener(ProductInfoActivity.this);
								product_button_notgood_comments.setOnClickListener(ProductInfoActivity.this);
								
								// 展开或收起长评论
								View.OnClickListener clickListener  = new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Object obj1=v.getTag(R.id.comment_icon_down);
										Object obj2=v.getTag(R.id.comment_txt_comment);
										UserCommentInfo info=(UserCommentInfo) v.getTag();
										if(obj2 !=null && obj2 instanceof TextView)
										{
											if(!info.getIsBrief()){
												((ImageView)obj1).setImageResource(R.drawable.ic_list_arrow_down);
												((TextView)obj2).setText(info.getBriefComment());
												info.setIsBrief(true);
											}else{
												
												((ImageView)obj1).setImageResource(R.drawable.ic_list_arrow_up);
												((TextView)obj2).setText(info.getComment());
												info.setIsBrief(false);
											}
										}
									}
								};
								// Comment keys are 1-based (comment_1, comment_2, …); get throws
								// when a key is missing, which ends the parse.
								for (int n = 0; n < commentcount; n++) {
									Object jObj = jsonObject.get("comment_" + (n + 1));
									if(null != jObj){
										JSONObject jComment = (JSONObject)jObj;
										UserCommentInfo info = new UserCommentInfo();
										info.setMemberCode(jComment.getString("membercode"));
										info.setMemberName(jComment.getString("membername"));
										info.setMerchantCode(jComment.getString("merchantcode"));
										info.setAppraiseTime(jComment.getString("appraisetime"));
										info.setScore((float) jComment.getDouble("score"));
										info.setSeqId(jComment.getString("seqid"));
										String strComment = jComment.getString("comment");
										
										// Reply keys nest under the comment number; for example,
										// the first reply to the second comment is
										// comment_2_reply_1.
										int replycount = jComment.getInt("replycount"); 
										
										if(replycount > 0){
											ArrayList<String> replys = new ArrayList<String>();
			 								for(int k = 0 ; k < replycount; k++){
			 									String strReply = jComment.getString("comment_" + (n + 1) + "_reply_" + (k + 1));
			 									replys.add(strReply);
			 								}
			 								info.setReplys(replys);
										}
										
										// A comment over 90 characters gets a brief form and
										// starts collapsed; shorter ones show in full with the
										// arrow hidden.
										if(strComment.length() > 90){
											String strBrief= StringUtil.getBrefComment(strComment);
											info.setBriefComment(strBrief);
											info.setIsBrief(true);
										}
										info.setComment(strComment);
										
										View view = JJHUtil.inflateView(getApplicationContext(),
												R.layout.view_usercomment_item);
										TextView v=(TextView) view.findViewById(R.id.comment_txt_member_name);
										v.setText(info.getMemberName());
										v=(TextView) view.findViewById(R.id.comment_txt_time);
										v.setText(info.getAppraiseTime());
										v=(TextView) view.findViewById(R.id.comment_txt_comment);
										final ImageView comment_icon_down=(ImageView) view.findViewById(R.id.comment_icon_down);
										if(info.getBriefComment()!=null)
										{
											v.setText(info.getBriefComment());
											comment_icon_down.setVisibility(View.VISIBLE);
											comment_icon_down.setOnClickListener(clickListener);
											// These three tags are what the shared click listener
											// reads back.
											comment_icon_down.setTag(R.id.comment_icon_down, comment_icon_down);
											comment_icon_down.setTag(R.id.comment_txt_comment, v);
											comment_icon_down.setTag(info);
										}else{
											v.setText(info.getComment());
											comment_icon_down.setVisibility(View.GONE);
										}
										RatingBar bar = (RatingBar) view
												.findViewById(R.id.comment_rating_score);
										bar.setRating(info.getScore());
										info.setReplyCount(replycount);
										if(replycount > 0){
											ArrayList<String> replys = info.getReplys();
											if(replys != null && replys.size() > 0){
												View layout = view.findViewById(R.id.comment_layout_reply);
												layout.setVisibility(View.VISIBLE);
												TextView reply = (TextView) view.findViewById(R.id.comment_txt_reply);
												String strRep = "";
												// Replies are joined with newlines, with no
												// separator before the first.
												for (int k = 0; k < replys.size(); k++) {
													if(!StringUtil.isEmpty(strRep)){
														strRep += "\n";
													}
													strRep += replys.get(k);
												}
												
												strRep = "商家回复:" + strRep;
												SpannableString ss = new SpannableString(strRep);
												// The color span covers characters 0 to 5, exactly
												// the five-character "商家回复:" prefix.
												ss.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.mediumaquamarine)),0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
												reply.setText(ss);
											}
										}
										product_lay_comment.addView(view);
										mLoadedViews.add(view);
									}
								}
							}
							// Tour prices are parsed only for merchant type 4, which is the only
							// case that opens TourOrderActivity.
							if (mMerchantType == 4 /* 时间段产品类型 */) {
								m_productInfo.mTourPrice = new TourPrice();
								m_productInfo.mTourPrice.parse(jsonObject);
							}
							int feedbackScore;
							// The feedback score comes from the introducer key in wholesale mode
							// and from the normal key otherwise.
							if (InitData.getIsWholesalePrice()) {
								feedbackScore = jsonObject.optInt("IntroducerFeedbackScore");
							} else {
								feedbackScore = jsonObject.optInt("NormalFeedbackScore");
							}
							if (feedbackScore > 0 ) {
								ViewGroup layoutActivity = (ViewGroup) findViewById(R.id.layout_activity);
								View itemActivityView = View.inflate(ProductInfoActivity.this, R.layout.item_activity, null);
								((TextView)itemActivityView.findViewById(R.id.txt_key)).setText(getString(R.string.score));
								String desc = getString(R.string.score_desc);
								// Fills the description's placeholder with the score;
								// MessageFormat may group digits, so 1200 can appear as "1,200".
								desc = MessageFormat.format(desc, feedbackScore);
								((TextView)itemActivityView.findViewById(R.id.txt_desc)).setText(desc);
								layoutActivity.addView(itemActivityView);
								mLoadedViews.add(itemActivityView);
								layoutActivity.setVisibility(View.VISIBLE);
							}
							// The seckill instruction is kept even when the event is not valid;
							// only a valid event creates the snap-up countdown and price display.
							JSONObject eventJson = jsonObject.optJSONObject("Event");
							if(eventJson != null){
								SnapUpInfo snapUpInfo = new SnapUpInfo(eventJson);
								mSeckillInstruction = snapUpInfo.SeckillInstruction;
								if(snapUpInfo.isValid()) {
									mSnapUpLayoutUtil = new SnapUpLayoutUtil(ProductInfoActivity.this, snapUpInfo, getWindow().getDecorView());
									mSnapUpLayoutUtil.setPriceInfo(product_current_price, Utility.convertDouble(m_productInfo.getPrice()), Utility.convertDouble(m_productInfo.getOriginalPrice()));
									mSnapUpLayoutUtil.initSnapUpLayoutByData();
								}
							}
							// Set last, after every required key has been read, so the observers
							// only act on a complete page.
							m_bLoaded = true;
							// Runs in the same callback, before a new layout pass, so
							// setViewpageMaxHeight may see unmeasured heights; its 200-pixel check
							// covers that.
							setViewpageMaxHeight();
						} catch (JSONException e) {
							// A parse error is only logged; views filled before the failing key
							// keep their contents, and m_bLoaded stays false.
							Log.d("maplink", "ProductInfoActivity loadProductInfo:" + e.getMessage());
						}
					} else
					{
						// On a failed request a network check starts and the reload view is shown;
						// its callback calls this method again.
						NetWorkUtil.beginCheckNetwork();
						if (StringUtil.isEmpty(resultMessage))
						{
							JJHUtil.showToast(getApplicationContext(),getString(R.string.warn_loaddata_failed_refresh));
						} else
						{
							JJHUtil.showToast(getApplicationContext(), resultMessage);
						}
						showLoadFailedView();
					}
				}
			}
		});
	}

	/**
	 * Serves the three fixed page views in list order; pages are never recreated, only attached to
	 * and detached from the pager.
	 */
	class InfoPagerAdapter extends PagerAdapter
	{

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount()
		{
			return viewpaper_main_paper_list.size();
		}

		@Override
		public void finishUpdate(View arg0)
		{
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(viewpaper_main_paper_list
					.get(position));
			return viewpaper_main_paper_list.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		/**
		 * No pager state is saved, so the selected page is not restored on recreation.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{
		}
		
		@Override
		public int getItemPosition(Object object) 
		{
			// The default keeps every page's position unchanged, so notifyDataSetChanged does not
			// rebuild attached pages.
			return super.getItemPosition(object);
		}

	}

	/**
	 * Opens the paged comment list for this merchant and product; nothing happens before merchant
	 * data is loaded.
	 */
	private void doViewComment(String filter)
	{
		if (m_merchantInfo != null)
		{
			Intent intent = new Intent(this,CommonListActivity.class);
			intent.putExtra("title",getString(R.string.string_comment));
			String membercode = InitData.getMemberCode(getApplicationContext());
			intent.putExtra("membercode", membercode);
			intent.putExtra("command","BL_MerchantComments");
			intent.putExtra("paging", true);
			// For example, filter "good", merchant M1 and product P1 give
			// "filter=good&first=false&merchantcode=M1&productcode=P1".
			String strExtendParam = "filter="
					+ filter
					+ "&first=false"
					+ "&merchantcode="
					+ m_merchantInfo.getMerchantCode()
					+ "&productcode=" + m_productCode;
			intent.putExtra("parameter",strExtendParam);
			intent.putExtra("explainNoneData", getString(R.string.no_such_comments));
			startActivity(intent);
		}
	}
	
	/**
	 * Request 1 resumes the cart insert after a login. Request 1015 reloads the page after a
	 * completed snap-up order.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The insert happens only if the user actually logged in; a cancelled login does nothing.
		case 1:
		//加入购物车登录
            if(isLoggedIn()) {
                showLoadingFaceView();
                insertCart();
            }
			break;
		case 2:
            if(isLoggedIn()) {
                startActivity(new Intent(this, ShoppingCartActivity.class));
            }
			break;
		case 1015:
            // The reload happens only with a successful result while a snap-up is active. The
            // countdown is stopped and cleared, and m_bLoaded is reset before the fresh request.
            if (resultCode == RESULT_OK && mSnapUpLayoutUtil != null) {
                showLoadingFaceView();
                // Passes the successful order on to this screen's own caller.
                setResult(RESULT_OK);
                mSnapUpLayoutUtil.stop();
                mSnapUpLayoutUtil = null;
                m_bLoaded = false;
                loadProductInfo();
            }
			break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
		}
	}

    @Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// The vertical offset drives the title bar's transparency.
		setScrollAlpha(y);
	}
	
	//加入购物车
	private void insertCart(){
		// Sends one unit of the product to the server cart; callers must ensure m_productInfo is
		// set.
		showLoadingFaceView();
		String membercode = InitData.getMemberCode(getApplicationContext());
        JSONObject json = new JSONObject();
        try {
            json.put("productCode", m_productInfo.getProductCode());
            json.put("memberCode", membercode);
            // mark is always 1 here.
            json.put("mark", 1);
        } catch (JSONException e) {
            Log.e(tag, "JSONException>>>>>>>"+e.getMessage());
        }
        String strParameter = json.toString();
        LoadServerDataAPI.loadCartFromServer(this, "CART_InsertCart",strParameter, new DataLoadedCallback() {
		    	@Override
				public void dataLoadedCallback(String errorCode, String resultMessage) {

						Log.e(tag, resultMessage+"<<<<<<<<<<<errorMessage>>>>>>"+errorCode);
						// A reply that arrives after the activity started finishing is ignored
						// before any view is touched.
						if (isFinishing())
							return;
						// Uses the same success test as the product load: an empty error code and
						// at least 20 characters.
						if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20) {
						hideLoadingFaceView();
			        	try {
			        		JSONObject json = new JSONObject(resultMessage);
				        	String error = json.getString("error");
				        	// Only an error value of "0" confirms the insert; other values close
				        	// the loading view without a toast.
				        	if(error.equals("0")){
				        		showToast("添加成功");
				        	}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else
					{
						// Failure clears the loading view after the network check and the error
						// toast.
						NetWorkUtil.beginCheckNetwork();
						if (StringUtil.isEmpty(resultMessage)) {
							JJHUtil.showToast(getApplicationContext(),getString(R.string.warn_loaddata_failed_refresh));
						} else {
							JJHUtil.showToast(getApplicationContext(), resultMessage);
						}
						hideLoadingFaceView();
					}
					
				}
		 });
	}

}
