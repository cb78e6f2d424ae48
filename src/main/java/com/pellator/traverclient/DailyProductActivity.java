/*
 * Shows one daily-rental product from a merchant and lets the user favorite it, share it, browse
 * its comments or start an order for it. getStartIntent packs the merchant, product code, rental
 * times and car addresses into extras. initialize checks those extras, binds the views, wires the
 * tab strips and the scroll and layout listeners, and then calls loadProductInfo. The server
 * callback in loadProductInfo fills mDailyProductInfo and m_productInfo and builds every section
 * of the screen. m_bLoaded keeps the scroll and layout listeners idle until a load succeeds, and a
 * successful order result clears it and loads the product again.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.afinal.bitmap.core.BitmapDisplayConfig;
import com.baidu.location.BDLocation;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DailyProductInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.HotelData;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.InitialisInfo;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.ProductExtendInfo;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SnapUpLayoutUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.LImageView;
import com.pellator.traverclient.widget.WrapContentHeightViewPager;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DailyProductActivity extends BaseActivity implements View.OnClickListener {
	public static final String tag = "DailyProductActivity";

	private View product_lay_base;
	private LinearLayout product_lay_features;
	private View product_lay_price;
	private TextView product_current_price;
	private TextView product_original_price;
	private TextView product_current_priceunit;
	private LImageView product_header_image;
	private Button product_original_call_merchant;
	private TextView product_txt_name;
	private TextView product_txt_short_title;
	private RatingBar product_rating_evaluate;
	private TextView product_txt_score;
	private View product_lay_merchant_content;
	private TextView product_txt_merchantname;
	private TextView product_txt_merchantaddr;
	private TextView product_txt_merchantdis;
	private TextView product_txt_eavluate_count;

	private View product_lay_merchant;
	private ScrollView product_lay_scroll;
	// 滑动按钮部分背景
	private View product_slip_lay;
	/**
	 * Floating copy of the tab strip. The scroll listener shows it while the inline strip
	 * product_slip_lay sits above the top edge of product_lay_scroll and hides it otherwise.
	 */
	private View product_slip_lay_float;
	// 默认状态下三个下标
	private View product_slip_button_content;
	private View product_slip_button_consum;
	private View product_slip_button_comments;
	// 浮动状态下三个下标
	private View product_slip_button_content_float;
	private View product_slip_button_consum_float;
	private View product_slip_button_comments_float;
    /**
     * Created only when the loaded product has snap-up info. Its getSnapUpInfo result goes into
     * the OrderData, and onActivityResult stops and clears it after a successful order.
     */
    private SnapUpLayoutUtil mSnapUpLayoutUtil;
	/**
	 * When not empty, this text replaces the whole share message built from the share template.
	 */
	private String mSeckillInstruction;

	private WrapContentHeightViewPager product_viewpage_infos;
	/**
	 * Holds the three page views in a fixed order, so positions 0, 1 and 2 are the content,
	 * consume prompt and comments pages. The same numbers are used as the views' tags and as
	 * indexes into flagViews.
	 */
	private ArrayList<View> viewpaper_main_paper_list;
	private InfoPagerAdapter m_adapter;
	/**
	 * True while the floating strip is visible. selectorIndex reads it to decide whether a page
	 * change should scroll the inline strip back into place.
	 */
	private boolean floating = false;
	// 浮动状态时的偏移量
	int heightOffset = 0;
	/**
	 * Filled by parse on every successful load. Its product code, name, total amount and the
	 * object itself are handed to the order screen.
	 */
	private DailyProductInfo mDailyProductInfo;

	private LinearLayout ui_layout_info;
	private TextView product_txt_consume_prompt;
	private TextView product_txt_contentdiscription;
	private LinearLayout product_content_lay;
	/**
	 * Stays null until the first successful load, and the share and buy handlers do nothing while
	 * it is null. A new instance replaces it on every load.
	 */
	private ProductExtendInfo m_productInfo;
	/**
	 * Set true at the end of a successful load and reset in onActivityResult. While it is false,
	 * the scroll listener ignores events and the layout listener never removes itself.
	 */
	private boolean m_bLoaded = false;
	private TextView product_txt_content_title;
	private TextView product_txt_content_title_float;
	/**
	 * Parallel lists of highlight bars for the inline strip and the floating strip. selectorIndex
	 * reads entry n from both lists for every index of flagViews, so the two lists must stay the
	 * same size.
	 */
	private ArrayList<View> flagViews = new ArrayList<View>();
	private ArrayList<View> floatflagViews = new ArrayList<View>();

	private LinearLayout product_lay_comment;
	private TextView product_slip_txt_consum_comments,
			product_slip_txt_consum_comments_float;

	/**
	 * The content, consume prompt and comments pages, tagged 0, 1 and 2 in initialize.
	 */
	View v1, v2, v3;

	private Button product_button_all_comments;
	private Button product_button_good_comments;
	private Button product_button_communis_comments;
	private Button product_button_notgood_comments;
	private String mMerchantCode;
	private HotelData mMerchantData;
	private String mProductCode;
	private View product_lay_no_comment;

	private String mBeginTime;
	private String mEndTime;
	/**
	 * The scroll view's position in the window, read on the first scroll event after loading and
	 * then reused for every later event.
	 */
	private int[] mScrollViewLocationInWindow;

	/**
	 * Taken from the intent only when the extra is present and is a MerchantDiscountRule;
	 * otherwise it stays null.
	 */
	private MerchantDiscountRule mMerchantDiscountRule;

	private boolean mLaunchByMerchant = true;

	/** 获取跳转到产品详情界面的意图 */
	public static Intent getStartIntent(Activity activity,
			HotelData merchantData, MerchantDiscountRule merchantDiscountRule,
			String productCode, String beginTime, String endTime,
			String getCarAddress, String returnCarAddress) {
		// These extra keys must match the ones initialize reads. The two car-address keys are read
		// back again in onClick when the order intent is built.
		Intent intent = new Intent(activity, DailyProductActivity.class);
		intent.putExtra("merchantData", merchantData);
		intent.putExtra("merchantDiscountRule", merchantDiscountRule);
		intent.putExtra("productCode", productCode);
		intent.putExtra("beginTime", beginTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra("getCarAddress", getCarAddress);
		intent.putExtra("returnCarAddress", returnCarAddress);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("DailyProductActivity", "DailyProductActivity");
		setContentLayout(R.layout.ui_product, true);
		// Created before initialize so the load callback that initialize starts always has an
		// object to parse into.
		mDailyProductInfo = new DailyProductInfo();
		initialize();
	}

	@Override
	public void initialize() {
		// The title-bar buttons are configured first. Then each required extra is checked, and any
		// failure shows a toast and finishes before a single view is bound.
		showQRCodeButton(false);
		showFavoriteButton(true);
		showShareButton(true);
		setTitle(getString(R.string.string_product_info));

		Bundle infoBundle = getIntent().getExtras();
		if (infoBundle != null) {
			Serializable merchantObject = infoBundle
					.getSerializable("merchantData");
			// The merchant extra must be a HotelData with a non-empty merchant code. A null or
			// mistyped object, or an empty code, ends the activity.
			if (merchantObject == null
					|| (!(merchantObject instanceof HotelData))) {
				showToast("数据异常[!i]");
				finish();
				return;
			}
			mMerchantData = (HotelData) merchantObject;
			mMerchantCode = mMerchantData.getMerchantCode();
			if (StringUtil.isEmpty(mMerchantData.getMerchantCode())) {
				showToast("数据异常[!mc]");
				finish();
				return;
			}
			// A null merchant name becomes an empty string, so the later setText call and the
			// OrderData never receive null.
			if(mMerchantData.getName() == null){
				mMerchantData.setName("");
			}
			mProductCode = infoBundle.getString("productCode");
			if (StringUtil.isEmpty(mProductCode)) {
				showToast("数据异常[!pc]");
				finish();
				return;
			}

			// The times are not checked here. loadProductInfo sends them as they are and also
			// reformats them from yyyyMMddHHmmss to yyyy-MM-dd to check the snap-up dates.
			mBeginTime = infoBundle.getString("beginTime");
			mEndTime = infoBundle.getString("endTime");

			Serializable merchantDiscountRuleObject = infoBundle
					.getSerializable("merchantDiscountRule");
			if (merchantDiscountRuleObject != null
					&& (merchantDiscountRuleObject instanceof MerchantDiscountRule)) {
				mMerchantDiscountRule = (MerchantDiscountRule) merchantDiscountRuleObject;
			}
		} else {
			showToast("数据异常[!e]");
			finish();
			return;
		}
		base_lay_botton_favorite.setOnClickListener(this);
		base_lay_button_share.setOnClickListener(this);

		product_lay_base = findViewById(R.id.product_lay_base);
		product_lay_price = findViewById(R.id.product_lay_price);
		product_current_price = (TextView) findViewById(R.id.product_current_price);
		product_original_price = (TextView) findViewById(R.id.product_original_price);
		product_current_priceunit = (TextView) findViewById(R.id.product_current_priceunit);
		// The original price is always drawn struck through. The flags are ORed so that
		// anti-aliasing is kept along with the strike.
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

		product_lay_scroll = (ScrollView) findViewById(R.id.product_lay_scroll);
		product_slip_lay = findViewById(R.id.product_slip_lay);

		ui_layout_info = (LinearLayout) findViewById(R.id.ui_layout_info);
		product_viewpage_infos = (WrapContentHeightViewPager) findViewById(R.id.product_viewpage_infos);

		viewpaper_main_paper_list = new ArrayList<View>();
		m_adapter = new InfoPagerAdapter();
		product_viewpage_infos.setAdapter(m_adapter);
		// Clears the container before the three inflated pages are added in page order.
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
		// Each tag equals the page's index in viewpaper_main_paper_list.
		v1.setTag(0);
		v2.setTag(1);
		v3.setTag(2);
		product_lay_comment = (LinearLayout) v3
				.findViewById(R.id.product_lay_comment);

		product_lay_no_comment = v3.findViewById(R.id.product_lay_no_comment);

		viewpaper_main_paper_list.add(v1);
		viewpaper_main_paper_list.add(v2);
		viewpaper_main_paper_list.add(v3);
		product_txt_contentdiscription = (TextView) v1
				.findViewById(R.id.product_txt_contentdiscription);
		product_txt_consume_prompt = (TextView) v2
				.findViewById(R.id.product_txt_consume_prompt);

		product_content_lay = (LinearLayout) v1
				.findViewById(R.id.product_content_lay);
		// Index n in each flag list is the bar highlighted for page n.
		flagViews.add(findViewById(R.id.item_product_slip_flag1));
		flagViews.add(findViewById(R.id.item_product_slip_flag2));
		flagViews.add(findViewById(R.id.item_product_slip_flag3));
		floatflagViews
				.add(findViewById(R.id.item_product_slip_flag1_float));
		floatflagViews
				.add(findViewById(R.id.item_product_slip_flag2_float));
		floatflagViews
				.add(findViewById(R.id.item_product_slip_flag3_float));
		product_txt_content_title = (TextView) findViewById(R.id.product_txt_content_title);
		product_txt_content_title_float = (TextView) findViewById(R.id.product_txt_content_title_float);
		m_adapter.notifyDataSetChanged();

		// Every page change, whether from a swipe or from a tab button's setCurrentItem, goes
		// through selectorIndex with chang true.
		product_viewpage_infos
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						selectorIndex(position, true);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
		// Records the inline strip's top in heightOffset on every layout pass. After loading, the
		// listener removes itself once a pass reports the same top as the pass before, meaning the
		// position has stopped moving. For example, tops of 0, 640 and 640 after loading remove it
		// on the third pass with heightOffset at 640.
		product_slip_lay.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int height = product_slip_lay.getTop();

						if (m_bLoaded) {
							if (height == heightOffset) {
								ViewTreeObserver obs = product_slip_lay
										.getViewTreeObserver();
								obs.removeGlobalOnLayoutListener(this);
							}
						}
						heightOffset = height;
					}
				});

		// Switches between the inline and floating strips by comparing the strip's window position
		// with the scroll view's top edge.
		product_lay_scroll.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						if (m_bLoaded) {
							if (mScrollViewLocationInWindow == null) {
								mScrollViewLocationInWindow = new int[2];
								product_lay_scroll
										.getLocationInWindow(mScrollViewLocationInWindow);
							}
							int[] locationInWindow = new int[2];
							product_slip_lay
									.getLocationInWindow(locationInWindow);
							// A negative offset means the inline strip has scrolled above the
							// viewport. For example, with the scroll view at y=200 and the strip
							// at y=150, offsetY is -50 and the floating strip shows; with the
							// strip at y=260, offsetY is 60 and it hides.
							int offsetY = locationInWindow[1]
									- mScrollViewLocationInWindow[1];
							if (offsetY < 0) {
								floating = true;
							} else {
								floating = false;
							}
							product_slip_lay_float
									.setVisibility(floating ? View.VISIBLE
											: View.GONE);
						}
					}
				});
		// The load-failed view's retry reruns the whole product request.
		setReloadCallback(new ReloadDataCallback() {
			@Override
			public void reLoadData() {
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

		// Page 0 is highlighted first with chang false, so no scroll happens before anything has
		// loaded.
		selectorIndex(0, false);
		// Starts the product request; the page sections stay empty until its callback fills them.
		loadProductInfo();
		loadSendCoupon(mMerchantCode);

	}
	
	/**
	 * Caps the pager height to the space left below the tab strip and price bar. The base layout's
	 * height is used when it lies strictly between 200 and the screen height. Otherwise the screen
	 * height minus the title height is used. For example, with a screen of 1920, a title of 150,
	 * an unmeasured base, a strip of 120 and a price bar of 140, the cap is 1920-150-120-140 =
	 * 1510. With the base measured at 1600, the cap is 1600-120-140 = 1340.
	 */
	private void setViewpageMaxHeight(){
		int hh = product_lay_base.getHeight();
		int h = SystemUtil.getScreenHeight(this);
		int h1 = getTitleHeight();
		if (hh > 200 && hh < h) {
			h = hh;
			h1 = 0;
		}

		int h2 = product_slip_lay.getHeight();
		int h3 = product_lay_price.getHeight();
		product_viewpage_infos.setMaxHeight(h - h1 - h2 - h3);
	}

	/**
	 * Removes the children of group whose tag equals viewTag.
	 */
	private void removeTaggedViews(ViewGroup group, Object viewTag) {
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			if (viewTag.equals(group.getChildAt(i).getTag())) {
				group.removeViewAt(i);
			}
		}
	}

	/**
	 * 切换状态
	 */
	private void selectorIndex(int position, boolean chang) {
		// Positions outside the range of flagViews are ignored. Otherwise the bar at the chosen
		// index turns tomato in both strips and all other bars take the divider color.
		int siz = flagViews.size();
		if (position >= 0 && position < siz) {
			for (int n = 0; n < siz; n++) {
				View v = flagViews.get(n);
				View vf = floatflagViews.get(n);
				if (position == n) {
					v.setBackgroundColor(mResources.getColor(R.color.tomato));
					vf.setBackgroundColor(mResources.getColor(R.color.tomato));
				} else {
					v.setBackgroundColor(mResources
							.getColor(R.color.cl_divide_line));
					vf.setBackgroundColor(mResources
							.getColor(R.color.cl_divide_line));
				}
			}
			// Only a page change made while the floating strip is showing scrolls to heightOffset.
			// This puts the inline strip back at the top, so the new page is seen from its start.
			if (chang && floating) {
				product_lay_scroll.scrollTo(0, heightOffset);
			}
			// The floating tab buttons are reset to white and redrawn on every valid selection.
			product_slip_button_content_float.setBackgroundColor(mResources
					.getColor(R.color.white));
			product_slip_button_consum_float.setBackgroundColor(mResources
					.getColor(R.color.white));
			product_slip_button_comments_float.setBackgroundColor(mResources
					.getColor(R.color.white));

			product_slip_button_content_float.invalidate();
			product_slip_button_consum_float.invalidate();
			product_slip_button_comments_float.invalidate();
		}
	}

	@Override
	public void onClick(View v){
		// One handler serves the title-bar buttons, the comment filter buttons, the buy button and
		// both tab strips, matched by view id.
		switch (v.getId()) {
		case R.id.base_lay_botton_favorite:
			favorite();
			break;
		case R.id.base_lay_button_share:
			// Sharing waits until a product has loaded, because the name, icon and message come
			// from m_productInfo.
			if(m_productInfo != null){
				InitialisInfo initInfo = InitData.getInitialisInfo();
				String messsage = initInfo.getSharePublicProductMessage();
				if(!StringUtil.isEmpty(messsage)){
					// The template's %n becomes the product name and %p becomes the current city.
					// With no city known, the text "%p的" is removed. For example, a template
					// "%p的%n" becomes the product name alone when there is no city.
					messsage = messsage.replace("%n", m_productInfo.getProductName());
					LocationInfo locInfo = InitData.getLocationInfo();
					if(locInfo != null
							&& !StringUtil.isEmpty(locInfo.getCurrentCityName())){
						messsage = messsage.replace("%p", locInfo.getCurrentCityName());
					}else{
						messsage = messsage.replace("%p的", "");
					}
				}
				// A non-empty seckill instruction overrides the template result.
				if(!StringUtil.isEmpty(mSeckillInstruction)){
					messsage = mSeckillInstruction;
				}
				// Only a logged-in user can share. Otherwise the login screen opens and nothing is
				// shared.
				if(isLoggedIn()){
					JJHUtil.share(this, m_productInfo.getProductName(), messsage,
							m_productInfo.getIconUrl(),
							ConstantPool.getShareDailyRentProductUrl(mMerchantData.getMerchantCode(), mProductCode),
							ConstantPool.NORMAL_SHARE, "", mMerchantData.getMerchantCode());
				}else {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
			break;
		case R.id.product_button_all_comments:
		case R.id.product_button_good_comments:
		case R.id.product_button_communis_comments:
		case R.id.product_button_notgood_comments:
			// Maps each filter button to its filter word, which is then passed to the generic list
			// screen along with the BL_MerchantComments command and paging.
			String filter = null;
			if (v.getId() == R.id.product_button_all_comments) {
				filter = "all";
			} else if (v.getId() == R.id.product_button_good_comments) {
				filter = "good";
			} else if (v.getId() == R.id.product_button_communis_comments) {
				filter = "communis";
			} else if (v.getId() == R.id.product_button_notgood_comments) {
				filter = "notgood";
			}
			if (mMerchantData == null) {
				break;
			}
			Intent intent = new Intent(this, CommonListActivity.class);
			intent.putExtra("title", getString(R.string.string_comment));
			String membercode = InitData.getMemberCode(getApplicationContext());
			intent.putExtra("membercode", membercode);
			intent.putExtra("command", "BL_MerchantComments");
			intent.putExtra("paging", true);
			// For example, the good-comments button sends "filter=good&first=false&merchantcode="
			// followed by the merchant code, then "&productcode=" followed by the product code.
			intent.putExtra("parameter", "filter=" + filter + "&first=false"
					+ "&merchantcode=" + mMerchantData.getMerchantCode()
					+ "&productcode=" + mProductCode);
			intent.putExtra("explainNoneData",
					getString(R.string.no_such_comments));
			startActivity(intent);
			break;
		case R.id.product_original_call_merchant:
			if (m_productInfo == null) {
				break;
			}
			if (m_productInfo == null) {
				break;
			}
			// A pay method of 0 dials the merchant's phone when one is set and records the call.
			// Any other pay method goes on to ordering.
			if (m_productInfo.getPayMethod() == 0) {
				if (!StringUtil.isEmpty(mMerchantData.getPhone())) {
					Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + mMerchantData.getPhone()));
					startActivity(intentPhone);
					LoadServerDataAPI.recordCallMerchant(this,
							mMerchantData.getMerchantCode());
				}
			} else {
				// Prices below 0.01 stop the order with a toast, so a zero price cannot be
				// ordered.
				if (Utility.convertDouble(m_productInfo.getPrice()) < 0.01) {
					showToast(getString(R.string.price_exception_can_not_order));
					break;
				}
				// Snap-up info is included only while a snap-up layout exists; otherwise null is
				// passed.
				OrderData orderData = new OrderData(mMerchantData.getMerchantCode(), mMerchantData.getName(),
						mDailyProductInfo.mProductCode, mDailyProductInfo.mProductName, mDailyProductInfo.mTotalAmount,
						mSnapUpLayoutUtil != null ? mSnapUpLayoutUtil.getSnapUpInfo() : null);
				Intent orderIntent = DailyOrderActivity.getStartIntent(this, orderData,
						mBeginTime,	mEndTime, getIntent().getStringExtra("getCarAddress"),
						getIntent().getStringExtra("returnCarAddress"), mDailyProductInfo);
				// Request code 1015 is matched in onActivityResult to reload after an order.
				startActivityForResult(orderIntent, 1015);
			}
			break;
		case R.id.product_slip_button_comments:
		case R.id.product_slip_button_comments_float:
			// Tab buttons only move the pager; the page change listener then updates the
			// highlights.
			product_viewpage_infos.setCurrentItem(2);
			break;
		case R.id.product_slip_button_consum:
		case R.id.product_slip_button_consum_float:
			product_viewpage_infos.setCurrentItem(1);
			break;
		case R.id.product_slip_button_content:
		case R.id.product_slip_button_content_float:
			product_viewpage_infos.setCurrentItem(0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 收藏商品
	 */
	private void favorite(){
		// Returns at once when the login check returns false, so no request is sent.
		if(!startLoginActivityIfNotLoggedIn(0)){
			return;
		}
		MemberInfo member = InitData.getMemberInfo(getApplicationContext());
		String membercode = "";
		// The favorite button stays disabled until the callback runs, so only one toggle request
		// is in flight at a time.
		base_lay_botton_favorite.setEnabled(false);
		if (member != null) {
			membercode = member.getMemberCode();
		}
		JSONObject json = new JSONObject();
		try {
			json.put("code", mProductCode);
			json.put("type", "product");
			json.put("membercode", membercode);
			// Sends ope 1 to add the favorite when it is not yet favorited, and 0 to remove it.
			json.put("ope", !m_bFavorite ? 1 : 0);
		} catch (JSONException e) {
		}
		String strParameter = json.toString();
		LoadServerDataAPI.loadDataFromServer(this, "CMD_Favorite",
				strParameter, new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorCode,
							String resultMessage) {
						// Results that arrive after the activity has begun finishing are dropped,
						// leaving its views untouched.
						if (DailyProductActivity.this.isFinishing()) {
							return;
						}
						base_lay_botton_favorite.setEnabled(true);
						if (StringUtil.isEmpty(errorCode)
								&& !StringUtil.isEmpty(resultMessage)) {
							JSONObject jsonObject = null;
							JSONTokener tok = new JSONTokener(resultMessage);
							try {
								Object obj = tok.nextValue();
								if (obj != null) {
									jsonObject = (JSONObject) obj;
								}
								// Only a ret of "OK" flips m_bFavorite, updates the icon and
								// toast, and sets RESULT_OK so the caller can tell the favorite
								// state changed.
								if (jsonObject.getString("ret").equals("OK")) {
									m_bFavorite = m_bFavorite ? false : true;
									setFavoriteImage();
									String strToast = "收藏成功";
									if (!m_bFavorite) {
										strToast = "收藏已取消";
									}
									JJHUtil.showToast(getApplicationContext(),
											strToast);
									setResult(RESULT_OK, getIntent());
								}
							} catch (JSONException e) {
								Log.d("maplink",
										"ProductInfoActivity favorite:"
												+ e.getMessage());
							}
						} else {
							// On an error code or an empty reply, a network check starts and the
							// server's message is shown, or a generic retry text when the message
							// is empty.
							NetWorkUtil.beginCheckNetwork();
							if (StringUtil.isEmpty(resultMessage)) {
								JJHUtil.showToast(getApplicationContext(),
										getString(R.string.warn_loaddata_failed_refresh));
							} else {
								JJHUtil.showToast(getApplicationContext(),
										resultMessage);
							}
						}
					}
				});
	}

	/**
	 * 从服务器获取商品信息
	 */
	private void loadProductInfo() {
		// Removes the three pages. They are added back only after a successful parse, so a failed
		// load leaves this section empty.
		ui_layout_info.removeAllViews();
		String membercode = InitData.getMemberCode(getApplicationContext());
		String strLng = "";
		String strLat = "";
		BDLocation loc = JJHUtil.getLocation();
		if (loc != null) {
			double lng = loc.getLongitude();
			double lat = loc.getLatitude();
			// Coordinates are sent only when longitude or latitude is above 0.001. A (0,0)
			// location, for example, sends empty strings.
			if (lng > 0.001 || lat > 0.001) {
				strLng = "" + lng;
				strLat = "" + lat;
			}
		}
		JJHUtil.getLocation();

		JSONObject json = new JSONObject();
		try {
			json.put("productcode", mProductCode);
			json.put("membercode", membercode);
			json.put("lng", strLng);
			json.put("lat", strLat);
			json.put("beginTime", mBeginTime);

			json.put("endTime", mEndTime);
			// mMerchantData cannot be null here, because initialize finishes the activity before
			// this call when the merchant is missing.
			json.put("merchantcode", mMerchantData.getMerchantCode());
			// 是否为分销商
            json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");

		} catch (JSONException e) {
		}
		String strParameter = json.toString();
		// The callback does all UI building. Each section below relies on the fields set before it
		// in this same callback.
		LoadServerDataAPI.loadDataFromServer(this,
				"CMD_DailyRentProductInfo", strParameter,
				new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String errorCode,
							String resultMessage) {
						if (DailyProductActivity.this.isFinishing()) {
							return;
						}
						// The loading view is hidden on both success and failure.
						hideLoadingView();
						// Success needs an empty error code and a reply of at least 20 characters.
						// Anything shorter goes to the failure branch.
						if (StringUtil.isEmpty(errorCode)
								&& !StringUtil.isEmpty(resultMessage)
								&& resultMessage.length() >= 20) {
							hideLoadFailedView();
							JSONObject jsonObject = null;
							JSONTokener tokener = new JSONTokener(
									resultMessage);
							try {
								Object obj = tokener.nextValue();
								if (obj != null) {
									jsonObject = (JSONObject) obj;
								}
								mDailyProductInfo.parse(jsonObject);
								// The instruction is captured before the date check, so share text
								// keeps it even if the check then removes the snap-up info.
								if(mDailyProductInfo.mSnapUpInfo !=null){
									mSeckillInstruction = mDailyProductInfo.mSnapUpInfo.SeckillInstruction;
								}

									// 按租用日期清除无效的秒杀信息
									String beginDate = TimeUtils.getNewFormatDate(mBeginTime, "yyyyMMddHHmmss", "yyyy-MM-dd");
									// Turns the yyyyMMddHHmmss rental times into yyyy-MM-dd days
									// for the date check.
									String endDate = TimeUtils.getNewFormatDate(mEndTime, "yyyyMMddHHmmss", "yyyy-MM-dd");
									mDailyProductInfo.clearSnapUpInfoIfNotValid(beginDate,endDate);


								// A Base status of 2 or 0 opens a dialog that finishes the screen.
								// Parsing still carries on under the dialog.
								JSONObject json = jsonObject.optJSONObject("Base");
								int limite = json.optInt("Status");
								if (limite == 2) {
									showDialogAndFinish(getString(R.string.off_the_shelf_title), getString(R.string.product_off_the_shelf));
								}else if (limite == 0) {
									showDialogAndFinish(getString(R.string.no_open_title), getString(R.string.product_no_open));
								}
								// getInt throws when Favorite is missing. The catch at the end
								// then stops the rest of the screen from being built.
								int favorite = jsonObject.getInt("Favorite");
								m_bFavorite = favorite > 0;
								setFavoriteImage();
								m_productInfo = new ProductExtendInfo();
								JSONObject priceJson = jsonObject.optJSONObject("Price");
								// The displayed price is Price.FinalAfterDiscountPrice converted
								// to a string.
								String price = Utility.convertString(priceJson.opt("FinalAfterDiscountPrice"));
								m_productInfo.setPrice(price);
								// ProductCode and ProductName use getString, so either one missing
								// aborts the rest of the load. The other fields fall back to empty
								// or zero through opt.
								m_productInfo.setProductCode(json
										.getString("ProductCode"));

								m_productInfo.setProductName(json
										.getString("ProductName"));
								m_productInfo.setIconUrl(json
										.optString("Image"));
								m_productInfo.setNotice(json
										.optString("Notice"));
								m_productInfo.setWebUrl(json
										.optString("weburl"));
								m_productInfo.setRemark(json
										.optString("Remark"));

								m_productInfo.setShortTitle(json
										.optString("ShortTitle"));
								m_productInfo.setFeature1(json
										.optString("feature1"));
								m_productInfo.setFeature2(json
										.optString("feature2"));
								m_productInfo.setFeature3(json
										.optString("feature3"));
								m_productInfo.setHeaderImage(json
										.optString("Image"));
								m_productInfo.setHeaderImageWidth(json
										.optInt("ImageWidth"));
								m_productInfo.setHeaderImageHeight(json
										.optInt("ImageHeight"));
								String originalPrice = json
										.optString("OriginalPrice");

								// 厂商价
								mDailyProductInfo.mGeneralPrice = Utility.convertDouble(originalPrice);
								// An original price is kept only when it is positive; otherwise it
								// is stored empty and hidden further down.
								if (Utility.convertDouble(originalPrice, 0) > 0) {
									m_productInfo.setOriginalPrice(originalPrice);
								} else {
									m_productInfo.setOriginalPrice("");
								}
								m_productInfo.setPriceUnit(json
										.optString("PriceUnit"));
								m_productInfo.setMerchantPhone(json
										.optString("merchantphone"));
								m_productInfo
										.setContentDescriptionTitle(json
												.optString("ContentDescriptionTitle"));
								m_productInfo.setContentDescription(json
										.optString("ContentDescription"));
								m_productInfo.setConsumePrompt(json
										.optString("ConsumePrompt"));
								m_productInfo.setImageShowType(json
										.optInt("ImageShowType"));
								// The pay method is fixed at 1, so the action button reads as
								// buy-now and leads to ordering.
								m_productInfo.setPayMethod(1);
								m_productInfo.setBuyStartDay(json
										.optString("buyStartDay"));
								m_productInfo.setBuyEndDay(json
										.optString("buyEndDay"));
								// The header image is loaded only when a URL exists, at the size
								// the server reports. The same placeholder bitmap is passed for
								// both bitmap arguments.
								if (!StringUtil.isEmpty(m_productInfo.getHeaderImage())) {
									FinalBitmap finalBitmap = JJHUtil
											.getFinalBitmap(DailyProductActivity.this);
									Bitmap bm = ImageUtil
											.getLoadingBitmapBig(DailyProductActivity.this);
									finalBitmap.display(product_header_image,
											m_productInfo.getHeaderImage(),
											m_productInfo.getHeaderImageWidth(),
											m_productInfo.getHeaderImageHeight(),
											bm, bm,
											BitmapDisplayConfig.DisplayScaleType.horizontal);
								}
								// Users blocked from wholesale prices see a placeholder string in
								// place of the price.
								if(InitData.shouldBlockWholesalePrice()){
									product_current_price.setText(getString(R.string.block_price));
								}else{
									product_current_price.setText(getSimpleDoubleString(
											m_productInfo.getPrice(), 0));
								}

								product_current_priceunit.setText(m_productInfo
										.getPriceUnit());

								// 加盟商折扣后价格
                                TextView txtOriginFinalPrice = (TextView)findViewById(R.id.txt_origin_final_price);
								// The pre-discount final price is shown struck through only when
								// it exceeds the discounted price. For example, 300 against 270
								// shows 300 struck, and equal prices hide it.
								if(mDailyProductInfo.mFinalPrice > mDailyProductInfo.mFinalAfterDiscountPrice){
                                    txtOriginFinalPrice.setText(getSimpleDoubleString(mDailyProductInfo.mFinalPrice, 0));
                                    txtOriginFinalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
                                            | Paint.ANTI_ALIAS_FLAG);
                                    txtOriginFinalPrice.setVisibility(View.VISIBLE);
								}else{
                                    txtOriginFinalPrice.setVisibility(View.GONE);
								}
								// The original price appears only when it is above the current
								// price. For example, a price of 199 with an original of 259 shows
								// 259, while an original of 150 is hidden.
								if (!StringUtil.isEmpty(m_productInfo
										.getOriginalPrice())) {
									//如果原价小于等于活动价则不显示
									if(Utility.convertDouble(price) < Utility.convertDouble(m_productInfo
											.getOriginalPrice()))
										product_original_price.setText(getSimpleDoubleString(
												m_productInfo
														.getOriginalPrice(),0) );
									else product_original_price.setVisibility(View.GONE);
								} else {
									product_original_price
											.setVisibility(View.GONE);
								}

								if (m_productInfo.getPayMethod() == 0) {
									product_original_call_merchant
											.setText(getString(R.string.string_query_merchant));
								} else {
									if (m_productInfo.getPayMethod() == 1) {
										product_original_call_merchant
												.setText(getString(R.string.string_buy_now));
									}
								}
								// The buy button gets its listener only here, so it does nothing
								// before a successful load.
								product_original_call_merchant
										.setOnClickListener(DailyProductActivity.this);
									
								product_txt_name.setText(m_productInfo
										.getProductName());
								if (StringUtil.isEmpty(m_productInfo
										.getShortTitle())) {
									product_txt_short_title
											.setVisibility(View.GONE);
								} else {
									product_txt_short_title
											.setText(m_productInfo
													.getShortTitle());
								}

								removeTaggedViews(product_lay_features, "feature");
								// The feature row shows only when at least one feature is set.
								// Each view is inserted at index 0 in the order 3, 2, 1, so they
								// end up as 1, 2, 3 from top to bottom. With only features 1 and 3
								// set, the order is 1 then 3.
								if (!StringUtil.isEmpty(m_productInfo
										.getFeature1())
										|| !StringUtil.isEmpty(m_productInfo
												.getFeature2())
										|| !StringUtil.isEmpty(m_productInfo
												.getFeature3())) {

									product_lay_features
											.setVisibility(View.VISIBLE);
									if (!StringUtil.isEmpty(m_productInfo
											.getFeature3())) {
										View view = JJHUtil
												.inflateView(
														getApplicationContext(),
														R.layout.view_product_feature_item);
										TextView txt_feature_item = (TextView) view
												.findViewById(R.id.feature_txt_content);
										txt_feature_item
												.setText(m_productInfo
														.getFeature3());
										view.setTag("feature");
										product_lay_features.addView(view, 0);
									}

									if (!StringUtil.isEmpty(m_productInfo
											.getFeature2())) {
										View view = JJHUtil
												.inflateView(
														getApplicationContext(),
														R.layout.view_product_feature_item);
										TextView txt_feature_item = (TextView) view
												.findViewById(R.id.feature_txt_content);
										txt_feature_item
												.setText(m_productInfo
														.getFeature2());
										view.setTag("feature");
										product_lay_features.addView(view, 0);
									}
									if (!StringUtil.isEmpty(m_productInfo
											.getFeature1())) {
										View view = JJHUtil
												.inflateView(
														getApplicationContext(),
														R.layout.view_product_feature_item);
										TextView txt_feature_item = (TextView) view
												.findViewById(R.id.feature_txt_content);
										txt_feature_item
												.setText(m_productInfo
														.getFeature1());
										view.setTag("feature");
										product_lay_features.addView(view, 0);
									}
								}
								// The rating, comment count, name, address and distance come from
								// the HotelData in the intent, not from this response.
								product_lay_merchant.setVisibility(View.VISIBLE);
								float score = mMerchantData.getScore();
								product_rating_evaluate.setRating(score);
								// The numeric score appears only above 0.5, with one decimal; for
								// example, 3.46 shows as "3.5".
								if (score > 0.5) {
									DecimalFormat frm = new DecimalFormat(
											"##0.0");
									product_txt_score.setText(frm
											.format(score));
								}
								if(mMerchantData.getCommentCount() > 0){
									product_txt_eavluate_count.setText(mMerchantData.getCommentCount()+"人评价");
								}

								product_txt_merchantname
										.setText(mMerchantData.getName());
								product_txt_merchantaddr
										.setText(mMerchantData.getAddr());
								product_txt_merchantdis
										.setText(mMerchantData.getDistance());
								// The content title is copied to both strips so the floating strip
								// matches the inline one.
								if (!StringUtil.isEmpty(m_productInfo
										.getContentDescriptionTitle())) {
									product_txt_content_title
											.setText(m_productInfo
													.getContentDescriptionTitle());
									product_txt_content_title_float
											.setText(m_productInfo
													.getContentDescriptionTitle());
								}
								// The consume prompt and content description are rendered from
								// HTML.
								product_txt_consume_prompt
										.setText(Html.fromHtml(m_productInfo
												.getConsumePrompt()));

								product_lay_base.setVisibility(View.VISIBLE);

								product_txt_contentdiscription
										.setText(Html.fromHtml(m_productInfo
												.getContentDescription()));
								// Content images are read from keys Image_1 up to Image_count and
								// appended to the content page. A missing key is skipped rather
								// than ending the loop.
								JSONObject imagesJson = jsonObject
										.optJSONObject("Images");
								int imagecount = imagesJson == null ? 0 : imagesJson
										.optInt("count");
								removeTaggedViews(product_content_lay, "contentImage");
								if (imagecount > 0) {
									Bitmap bm = ImageUtil
											.getLoadingBitmapBig(DailyProductActivity.this);
									FinalBitmap finalBitmap = JJHUtil
											.getFinalBitmap(DailyProductActivity.this);
									for (int n = 0; n < imagecount; n++) {
										JSONObject jObj = imagesJson
												.optJSONObject("Image_" + (n + 1));
										if (jObj != null) {
											PictureInfo info = new PictureInfo();
											info.title = jObj.optString("Title");
											info.picUrl = jObj.optString("URL");
											info.width = jObj.optInt("Width");
											info.height = jObj.optInt("Height");
											View view = JJHUtil.inflateView(
													DailyProductActivity.this,
													R.layout.view_product_content_image_item);
											LImageView imgView = (LImageView) view.findViewById(R.id.product_image_item);
											view.setTag("contentImage");
											product_content_lay
													.addView(view);
											finalBitmap.display(imgView,
													info.picUrl, info.width,
													info.height, bm, bm,
													BitmapDisplayConfig.DisplayScaleType.horizontal);
										}
									}
								}
								// The pages go back into the container only after their content
								// has been filled.
								ui_layout_info.addView(v1);
								ui_layout_info.addView(v2);
								ui_layout_info.addView(v3);

								JSONObject commentsJson = jsonObject.optJSONObject("Comment");
								int commentcount = commentsJson == null ? 0 : commentsJson
										.optInt("count");
								String title = getString(R.string.string_comment);
								// With no comments, the list is hidden and the empty notice stays
								// visible. Otherwise the empty notice is hidden.
								removeTaggedViews(product_lay_comment, "comment");
								if (commentcount == 0) {
									product_lay_comment.setVisibility(View.GONE);
								} else {
									product_lay_no_comment
											.setVisibility(View.GONE);
									int all = commentsJson.optInt("allcount");
									int good = commentsJson.optInt("good");
									int communis = commentsJson.optInt("communis");
									int notgood = commentsJson.optInt("notgood");
									// The tab title shows the total, for example the comment label
									// followed by "(12)" when allcount is 12.
									title = title +"(" + all + ")";
									product_slip_txt_consum_comments
										.setText(title);
									product_slip_txt_consum_comments_float
										.setText(title);
									product_button_all_comments.setText(getString(R.string.string_all)+"(" + all + ")");
									product_button_good_comments.setText(getString(R.string.string_good_comment)+"(" + good + ")");
									product_button_communis_comments.setText(getString(R.string.string_communis_comment)+"(" + communis + ")");
									product_button_notgood_comments.setText(getString(R.string.string_notgood_comment)+"(" + notgood + ")");
									
									// The filter buttons are wired again here, though initialize
									// already set the same listener.
									product_button_all_comments.setOnClickListener(DailyProductActivity.this);
									product_button_good_comments.setOnClickListener(DailyProductActivity.this);
									product_button_communis_comments.setOnClickListener(DailyProductActivity.this);
									product_button_notgood_comments.setOnClickListener(DailyProductActivity.this);
									
									// 点击箭头在简略评论和完整评论之间切换
									View.OnClickListener clickListener = new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											// The arrow view's tags hold the arrow itself, the
											// comment TextView and the UserCommentInfo. A click
											// swaps between the brief and full text, flips the
											// arrow icon and updates the info's brief flag.
											Object obj = v.getTag(R.id.comment_icon_down);
											Object textComment = v.getTag(R.id.comment_txt_comment);
											UserCommentInfo info = (UserCommentInfo)v.getTag();
											if (textComment != null && textComment instanceof TextView) {
												if (!info.getIsBrief()) {
													((ImageView)obj).setImageResource(R.drawable.ic_list_arrow_down);
													((TextView)textComment).setText(info.getBriefComment());
													info.setIsBrief(true);
												} else {
													((ImageView)obj).setImageResource(R.drawable.ic_list_arrow_up);
													((TextView)textComment).setText(info.getComment());
													info.setIsBrief(false);
												}
											}
											
										}
										
									};
									// Comments are read from keys comment_1 up to comment_count.
									// get throws when a key is missing, and that aborts the rest
									// of the load through the catch below.
									for (int n = 0; n < commentcount; n++) {
										Object jObj = commentsJson.get("comment_"
												+ (n + 1));
										if (jObj != null) {
											JSONObject jComment = (JSONObject) jObj;
											UserCommentInfo info = new UserCommentInfo();
											info.setMemberCode(jComment
													.optString("membercode"));
											info.setMemberName(jComment
													.optString("membername"));
											info.setMerchantCode(jComment
													.optString("merchantcode"));
											info.setAppraiseTime(jComment
													.optString("appraisetime"));
											info.setScore((float)jComment.optDouble("score", -1));
											// A missing score falls back to -1, so that comment is
											// skipped entirely and no view is made for it.
											if(info.getScore() < 0){
												continue;
											}
											info.setSeqId(jComment
													.optString("seqid"));
											String strComment = jComment
													.optString("comment");
											int replycount = jComment
													.optInt("replycount");
											if (replycount > 0) {
												ArrayList<String> replys = new ArrayList<String>();
												// Replies come from the comment's own object. For
												// example, the first reply to comment 2 sits under
												// "comment_2_reply_1".
												for (int k = 0; k < replycount; k++) {
													String strReply = jComment.optString("comment_"
															+ (n + 1)
															+ "_reply_"
															+ (k + 1));
													replys.add(strReply);
												}
												info.setReplys(replys);
											}
											// Comments over 90 characters get a brief version and
											// start out brief. Shorter ones have no brief text, so
											// their arrow stays hidden.
											if (strComment.length() > 90) {
												String strBrief = StringUtil.getBrefComment(strComment);
												info.setBriefComment(strBrief);
												info.setIsBrief(true);
											}
											info.setComment(strComment);
											View view = JJHUtil
													.inflateView(
															getApplicationContext(),
															R.layout.view_usercomment_item);
											TextView txt = (TextView) view
													.findViewById(R.id.comment_txt_member_name);
											txt.setText(info.getMemberName());
											TextView txt_time = (TextView) view
													.findViewById(R.id.comment_txt_time);
											txt_time.setText(info
													.getAppraiseTime());
											TextView txt_comment = (TextView) view
													.findViewById(R.id.comment_txt_comment);
											ImageView imageview = (ImageView) view
													.findViewById(R.id.comment_icon_down);
											if (info.getBriefComment() != null) {
												txt_comment
														.setText(info.getBriefComment());
												imageview.setVisibility(View.VISIBLE);
												imageview.setOnClickListener(clickListener);
												// These tags are what the shared click listener
												// reads back, so the key ids must match the ones it
												// uses.
												imageview.setTag(R.id.comment_icon_down, imageview);
												imageview.setTag(R.id.comment_txt_comment, txt_comment);
												imageview.setTag(info);
											} else {
												txt_comment.setText(info
														.getComment());
												imageview
														.setVisibility(View.GONE);
											}
											RatingBar bar = (RatingBar) view
													.findViewById(R.id.comment_rating_score);
											bar.setRating(info.getScore());
											info.setReplyCount(replycount);
											if (replycount > 0) {
												ArrayList<String> replys = info
														.getReplys();
												if (replys != null
														&& replys.size() > 0) {
													View layout = view
															.findViewById(R.id.comment_layout_reply);
													layout
															.setVisibility(View.VISIBLE);
													TextView reply = (TextView) view
															.findViewById(R.id.comment_txt_reply);
													// Replies are joined with newlines and given a
													// prefix. The span from 0 to 5 colors exactly the
													// five characters of that prefix.
													String strRep = "";
													for (int k = 0; k < replys
															.size(); k++) {
														if (!StringUtil
																.isEmpty(strRep)) {
															strRep += "\n";
														}
														strRep += replys.get(k);
													}
													strRep = "商家回复:" + strRep;
													SpannableString ss = new SpannableString(
															strRep);
													ss
															.setSpan(
																	new ForegroundColorSpan(
																			mResources
																					.getColor(R.color.mediumaquamarine)),
																	0, 5,
																	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
													reply.setText(ss);
												}
											}
											view.setTag("comment");
											product_lay_comment.addView(view);
										}
									}
								}

                                //展示厂商返利积分
                                int feedbackScore;
                                // Distributors see the introducer feedback score, and everyone
                                // else sees the normal one.
                                if(InitData.getIsWholesalePrice()){
                                    feedbackScore = mDailyProductInfo.mIntroducerFeedbackScore;
                                }else{
                                    feedbackScore = mDailyProductInfo.mNormalFeedbackScore;
                                }
                                // A positive score adds one activity row whose description is the
                                // score_desc template with the score filled into its first
                                // placeholder.
                                if(feedbackScore > 0) {
                                    ViewGroup layoutActivity = (ViewGroup) findViewById(R.id.layout_activity);
                                    View itemActivityView = View.inflate(DailyProductActivity.this, R.layout.item_activity, null);
                                    ((TextView) itemActivityView.findViewById(R.id.txt_key)).setText(getString(R.string.score));
                                    String desc = getString(R.string.score_desc);
                                    desc = MessageFormat.format(desc, feedbackScore);
                                    ((TextView) itemActivityView.findViewById(R.id.txt_desc)).setText(desc);

                                    removeTaggedViews(layoutActivity, "score");
                                    itemActivityView.setTag("score");
                                    layoutActivity.addView(itemActivityView);
                                    layoutActivity.setVisibility(View.VISIBLE);

                                }
								//如果有秒杀信息
								if(mDailyProductInfo.mSnapUpInfo != null) {
									// The snap-up layout gets the live price view and both prices
									// as numbers so it can show the sale price.
									mSnapUpLayoutUtil = new SnapUpLayoutUtil(DailyProductActivity.this, mDailyProductInfo.mSnapUpInfo, getWindow().getDecorView());
									mSnapUpLayoutUtil.setPriceInfo(product_current_price, Utility.convertDouble(m_productInfo.getPrice())
											, Utility.convertDouble(m_productInfo.getOriginalPrice()));
									mSnapUpLayoutUtil.initSnapUpLayoutByData();
								}
								// Marks the screen as loaded, which enables the scroll and layout
								// listeners, and then sizes the pager once content is in place.
								m_bLoaded = true;
								setViewpageMaxHeight();
								
							} catch (JSONException e) {
								// A JSONException only logs, leaving the screen as far as it got
								// with m_bLoaded unchanged.
								debug("loadProductInfo:" + e.getMessage());
							}
						} else {
							// On failure, the failed view offers a retry, which calls
							// loadProductInfo again through the reload callback.
							NetWorkUtil.beginCheckNetwork();
							if (StringUtil.isEmpty(resultMessage)) {
								JJHUtil.showToast(getApplicationContext(),
										getString(R.string.warn_loaddata_failed_refresh));
							} else {
								JJHUtil.showToast(getApplicationContext(),
										resultMessage);
							}
							showLoadFailedView();
						}
					}
				});
	}
	/**
	 * Pages come from the fixed viewpaper_main_paper_list. instantiateItem adds the view at a
	 * position and returns the view itself as the key, which is why isViewFromObject compares by
	 * identity.
	 */
	class InfoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewpaper_main_paper_list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Keeps PagerAdapter's default of POSITION_UNCHANGED, so notifyDataSetChanged never
			// recreates the pages.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(viewpaper_main_paper_list.get(position));
			return viewpaper_main_paper_list.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

    /**
     * Only a successful order made while a snap-up layout exists triggers a refresh. It shows the
     * loading view, passes RESULT_OK back, stops and drops the snap-up util, pauses the listeners
     * by clearing m_bLoaded and loads the product again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1015:
                if(resultCode == RESULT_OK && mSnapUpLayoutUtil != null){
                    showLoadingFaceView();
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

}
