/*
 * Shows a daily-rental merchant screen: it reads the merchant code and a list-only flag from the
 * launching intent, then requests merchant detail (CMD_MerchantInfo) and either the product list
 * (CMD_DailyRentProductList) or the first user comments (BL_MerchantComments), and draws each
 * reply into the inherited layout. In full mode the detail callback itself starts the product list
 * load. In list-only mode both requests start together, and the flags mDetailInfoLoaded and
 * mProductListLoaded, guarded by synchronizing on the activity, decide which finishing callback
 * hides the loading view. The rental window mBeginTime/mEndTime, as yyyyMMddHHmmss strings, goes
 * with every product list request, and results from the time selector or the order and detail
 * screens trigger a fresh product list.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.baidu.location.BDLocation;
import com.pellator.traverclient.adapter.PicPagerAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DailyProductInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.HotelData;
import com.pellator.traverclient.data.HotelProperty;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.InitialisInfo;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.AdvertPagePager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every clickable view registered here (toolbar buttons, header image, detail header, product rows
 * and order buttons) routes through the single onClick switch on the view id.
 */
public class DailyMerchantActivity extends BaseActivity implements OnClickListener {// 日租商家界面

	/**
	 * Log tag for the Log.e call in onCreate.
	 */
	private static final String tag = "DailyMerchantActivity";// 调试用
	private ImageView mImgMerchantHeaderImage;// 图片控件
	private LinearLayout mLayoutMerchantDetail;// 酒店详情信息显示层
	private LinearLayout mLayoutMerchantDetailHeader;// 可展开的标题栏
	private TextView mTxtMerchantScore;// 酒店评分
	private TextView mTxtScoreDesc;// 评价: 优秀 | 良好 | 一般
	private ImageView mImgMerchantDetailArrow;// 箭头图标
	private RatingBar mRatingBarTotalScore;// 商家综合评分条
	/**
	 * Comes from the "code" extra and is sent with the detail, product, comment, favorite and
	 * coupon requests; it stays null when the intent has no extras.
	 */
	private String mMerchantCode;
	private String mMemberCode;
	/**
	 * Created empty in onCreate and filled field by field in the detail callback; share, map,
	 * order and product-detail clicks read from it, so before that callback they see empty values.
	 */
	private HotelData mMerchantData;// 商家信息
	/**
	 * Stays null until a detail reply reports at least one image, so a tap on the header image
	 * does nothing before then.
	 */
	private ArrayList<PictureInfo> mPictures;// 图片集合
	private LinearLayout mLayoutProducts;// 商品布局
	private TextView mTxtProductListHint;// 商品列表数据加载提示
	private ArrayList<UserCommentInfo> mComments;// 用户评论集合
	/**
	 * Facility list rebuilt from the "Property" object; it feeds both the small icon hint row and
	 * the expandable detail grid.
	 */
	private ArrayList<HotelProperty> mPropertys;// 酒店设施集合
	private LayoutInflater mLayoutInflater;// 布局加载器
	private int mWindowWidth;// 窗口宽度
	/**
	 * Row of up to four facility icons that is shown while the detail panel is collapsed and
	 * hidden while it is open.
	 */
	private ViewGroup mLayoutPropertiesHint;// 酒店设施提示信息VIEW

	private Context mContext;
	/**
	 * PlayHandler advances this pager only while both it and picAdapter are non-null.
	 */
	private AdvertPagePager picture_room_viewpage;// viewpager控件
	private PicPagerAdapter picAdapter = null; // 适配器
	/**
	 * Delay in milliseconds between two PlayHandler steps.
	 */
	private static int ADVERT_PLAY_INTERVAL = 5000;// 广告播放周期
	private TextView mTxtBeginTime;// 开始时间
	private TextView mTxtBeginWeek;// 开始时间所对应的星期
	private TextView mTxtEndWeek;// 结束时间所对应的星期
	private TextView mTxEndTime;// 结束时间
	/**
	 * Begin and end are both held as yyyyMMddHHmmss strings, the format every TimeUtils call here
	 * passes.
	 */
	private String mBeginTime;// 起租时间
	private String mEndTime;// 归还时间
	private final int MAX_INTERVAL = 90;// 最大跨度
	/**
	 * Reference "now" in yyyyMMddHHmmss: the device clock in list-only setup, then the server's
	 * SystemTime once merchant detail arrives. getBeginTime and the day descriptions are computed
	 * from it.
	 */
	private String mSystemTime;// 系统时间
	/**
	 * Filled by parse() from the "discountcontent" object and passed on to the product detail
	 * screen.
	 */
	private MerchantDiscountRule mMerchantDiscountRule;

	/**
	 * Products that passed the price and inventory filters; cleared at the start of each list
	 * load.
	 */
	private ArrayList<DailyProductInfo> mProducts = null;// 商品列表集合
	/**
	 * Set from the "showDailyProductListOnly" extra; hides merchant information and changes how
	 * loads are guarded and how loading completes.
	 */
	private boolean mShowDailyProductListOnly = false;// 只显示商品列表.
	/**
	 * In list-only mode these two flags form a handshake: each callback sets its own flag under
	 * the activity lock and hides the loading view only if the other flag is already set, so
	 * whichever reply arrives second ends the loading state.
	 */
	private boolean mDetailInfoLoaded = false;// 详细信息已加载完
	private boolean mProductListLoaded = false;;// 商品数据已加载完
	/**
	 * Makes loadProertyImage act once per activity, even when detail is reloaded.
	 */
	private boolean mIsPropertyImageLoaded = false;// 设施图片已下载.

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class has to be set up before setContentLayout can attach the layout that all
		// later findViewById calls rely on.
		super.onCreate(savedInstanceState);
		// 设置主内容区VIEW，必须在onCreate调用，否则不能使用 findViewById(view id).
		setContentLayout(R.layout.activity_hotel, true);
		Log.e(tag, "DailyMerchantActivity>>>>>>");
		mContext = this;
		// Screen width in pixels is read once here and kept in mWindowWidth.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWindowWidth = dm.widthPixels;
		// The member code may be empty for a guest; favorite() fetches it again before sending.
		mMemberCode = InitData.getMemberCode(getApplicationContext());
		mLayoutInflater = LayoutInflater.from(this);
		// Both objects must exist before initialize runs, since its requests and the click
		// handlers read them without null checks.
		mMerchantDiscountRule = new MerchantDiscountRule();
		mMerchantData = new HotelData();// 初始化商家信息对象
		initialize();
	}

	@Override
	public void initialize() {
		// Without extras the merchant code stays null and the screen runs in full mode.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mMerchantCode = bundle.getString("code");
			mShowDailyProductListOnly = bundle.getBoolean("showDailyProductListOnly");
		}
		// Favorite and share are offered only on the full merchant page; the QR button is always
		// hidden.
		showQRCodeButton(false);
		showFavoriteButton(!mShowDailyProductListOnly);
		showShareButton(!mShowDailyProductListOnly);

		if (mShowDailyProductListOnly) {
			setTitle(getString(R.string.car_rent));
		} else {
			setTitle(getString(R.string.string_merchant_description));
			// 收藏标签
			base_lay_botton_favorite.setOnClickListener(this);
			// 分享标签
			base_lay_button_share.setOnClickListener(this);
		}
		// 商家头图
		mImgMerchantHeaderImage = (ImageView) findViewById(R.id.hotel_room_image);
		mImgMerchantHeaderImage.setOnClickListener(this);

		// The generic date row is replaced by the daily time row from the stub; the stub has to be
		// inflated before the time TextViews below can be found.
		findViewById(R.id.layout_date).setVisibility(View.GONE);
		ViewStub stub = (ViewStub) findViewById(R.id.stub_daily_time);
		stub.inflate();

		mTxtBeginTime = (TextView) findViewById(R.id.txt_begin_time);
		mTxEndTime = (TextView) findViewById(R.id.txt_end_time);
		mTxtBeginWeek = (TextView) findViewById(R.id.txt_begin_time_week);
		mTxtEndWeek = (TextView) findViewById(R.id.txt_end_time_week);
		mLayoutProducts = (LinearLayout) findViewById(R.id.room_item_lay);// 获取商品集合的布局对象
		// 商家详情头, 所有的内容信息
		mLayoutMerchantDetailHeader = (LinearLayout) findViewById(R.id.layout_hotel_detail_header);
		// 设置详情打开及隐藏监听
		mLayoutMerchantDetailHeader.setOnClickListener(this);
		// 评分TextView
		mTxtMerchantScore = (TextView) findViewById(R.id.txt_hotel_score);

		// 评分箭头图标
		mImgMerchantDetailArrow = (ImageView) findViewById(R.id.img_hotel_detail_arrow);
		mRatingBarTotalScore = (RatingBar) findViewById(R.id.hotel_rating_comment_evaluates);// 评分条

		mTxtProductListHint = (TextView) findViewById(R.id.txt_room_list_hint);// 没有商品数据时的提示TextView

		mTxtScoreDesc = (TextView) findViewById(R.id.txt_score_desc);// 显示"评价:  优秀  | 良好  | 一般 "等提示
		mLayoutPropertiesHint = (ViewGroup) findViewById(R.id.layout_properties_hint);// 显示商家设施提示

		TextView txtDetailKey = (TextView) findViewById(R.id.txt_detail_key);
		txtDetailKey.setText(getString(R.string.string_merchant_detail));

		// List-only mode hides every merchant section so only the product list remains visible.
		if (mShowDailyProductListOnly) {
			((View) mImgMerchantHeaderImage.getParent()).setVisibility(View.GONE);
			((View) findViewById(R.id.hotel_lay_address).getParent()).setVisibility(View.GONE);
			mLayoutMerchantDetailHeader.setVisibility(View.GONE);
			findViewById(R.id.layout_good_price).setVisibility(View.GONE);
			findViewById(R.id.divider_above_select_layout).setVisibility(View.GONE);
			findViewById(R.id.layout_daily_time).setVisibility(View.GONE);
			findViewById(R.id.divider_room_list).setVisibility(View.GONE);
			findViewById(R.id.comment_lay).setVisibility(View.GONE);

			// The local clock serves as a provisional "now"; the detail callback later replaces it
			// with server time.
			mSystemTime = TimeUtils.getCurrentTime("yyyyMMddHHmmss");
			// Caller-supplied times win; otherwise begin rounds up to the next half hour, e.g. now
			// 14:10 gives 14:30 the same day.
			mBeginTime = getIntent().getStringExtra("BeginTime");
			if (StringUtil.isEmpty(mBeginTime)) {
				mBeginTime = getBeginTime();//起租时间,默认从当前的下一个半点或整点开始算起.
			}
			mEndTime = getIntent().getStringExtra("EndTime");
			if (StringUtil.isEmpty(mEndTime)) {
				// The default end lies three days after begin at the same clock time, e.g. begin
				// 14:30 gives an end three days later at 14:30.
				mEndTime = TimeUtils.add(mBeginTime, "yyyyMMddHHmmss", Calendar.DAY_OF_YEAR, 3);
			}

		}

		// In list-only mode both requests are started here at once; in full mode the product list
		// is instead started from the detail callback once detail has arrived.
		loadDetailInfo();
		if (mShowDailyProductListOnly) {
			loadProductList();
		} else {
			// 加载用户评论
			loadCommnetInfo();
		}

		// 重新加载事件加到Activity中。点击顶层的重新加载按钮触发。
		this.setReloadCallback(new ReloadDataCallback() {
			@Override
			public void reLoadData() {// 此方法可以放到点击顶层的重新加载按钮触发
				loadDetailInfo();
				if (mShowDailyProductListOnly) {
					loadProductList();
				} else {
					// 加载用户评论
					loadCommnetInfo();
				}

			}
		});

		loadSendCoupon(mMerchantCode);
		// 标识当前商家的类型
		SharedPreferencesUtil.setPerferences(this, "KEY_MERCHANT_TYPE", "dailyrent");
	}

	/**
	 * 获取系统的下一个时间半点或整点
	 * 
	 * @return
	 */
	private String getBeginTime() {

		// Rounds mSystemTime up to the next half or full hour. For example, 14:10 gives minute 30
		// with no added hour, so 14:30:00; 14:45 gives minute 0 plus one hour, so 15:00:00;
		// exactly 14:30 also gives 15:00:00.
		Calendar currentCalendar = TimeUtils.getCalendar(mSystemTime, "yyyyMMddHHmmss");
		int minute = currentCalendar.get(Calendar.MINUTE);
		currentCalendar.set(Calendar.MINUTE, minute >= 30 ? 0 : 30);
		currentCalendar.set(Calendar.SECOND, 0);
		String newTime = TimeUtils.getFormatDate(currentCalendar, "yyyyMMddHHmmss");

		// The hour is added on the formatted string so that TimeUtils handles rollover to the next
		// day, e.g. 23:40 becomes 00:00 the following day.
		newTime = TimeUtils.add(newTime, "yyyyMMddHHmmss", Calendar.HOUR, minute >= 30 ? 1 : 0);

		return newTime;

	}

	/**
	 * 更新开始时间与结束时间，并并显示当天是星期几
	 * 
	 * @param beginTime
	 * @param endTime
	 */
	private void updateBookTime(String beginTime, String endTime) {
		// Each field is redrawn only when its value changed, so passing the current value leaves
		// its TextView as it is. Times show as "M月d日 HH:mm", and the weekday text is computed
		// relative to mSystemTime.
		if (mBeginTime == null || !mBeginTime.equals(beginTime)) {
			mBeginTime = beginTime;
			mTxtBeginTime.setText(TimeUtils.getNewFormatDate(mBeginTime, "yyyyMMddHHmmss", "M月d日 HH:mm"));
			;
			mTxtBeginWeek.setText(TimeUtils.getDayDesc(mSystemTime, beginTime, "yyyyMMddHHmmss"));
		}
		if (mEndTime == null || !mEndTime.equals(endTime)) {
			mEndTime = endTime;
			mTxEndTime.setText(TimeUtils.getNewFormatDate(mEndTime, "yyyyMMddHHmmss", "M月d日 HH:mm"));
			mTxtEndWeek.setText(TimeUtils.getDayDesc(mSystemTime, mEndTime, "yyyyMMddHHmmss"));
		}
	}

	@Override
	public void onClick(View v) {

		// Each case reads state filled by earlier loads; taps before the detail reply arrives act
		// on empty merchant data.
		switch (v.getId()) {
		case R.id.base_lay_botton_favorite:// 收藏
			// Passes the current favorite state so that the request removes the favorite when it
			// is already set and adds it otherwise.
			favorite(mMerchantCode, m_bFavorite, false);
			break;
		case R.id.base_lay_button_share:// 分享
			share(mMerchantData.getName(), mMerchantData.getImage(), false);
			break;
		case R.id.btn_order: {// 立即预定
			// Order buttons carry their DailyProductInfo as the tag, set in loadProductList; any
			// other tag is ignored.
			Object tag = v.getTag();
			if (tag == null || !(tag instanceof DailyProductInfo)) {
				return;
			}

			DailyProductInfo pi = (DailyProductInfo) tag;

			// The order is built from the product's total amount and snap-up data together with
			// the current rental window.
			OrderData orderData = new OrderData(mMerchantData.getMerchantCode(), mMerchantData.getName(), pi.mProductCode,
					pi.mProductName, pi.mTotalAmount, pi.mSnapUpInfo);
			// Pick-up and return addresses are passed through unchanged from the extras this
			// screen was started with.
			Intent intent = DailyOrderActivity.getStartIntent(this, orderData, mBeginTime, mEndTime,
					getIntent().getStringExtra("GetProductAddress"),
					getIntent().getStringExtra("BackProductAddress"), pi);

			// Request 1015 makes onActivityResult reload the product list when the order screen
			// returns RESULT_OK.
			startActivityForResult(intent, 1015);
		}
			break;
		case R.id.hotel_lay_address: {// 地址
			// The map screen receives the merchant's stored coordinate fields along with name,
			// address, phone and distance.
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("code", mMerchantData.getMerchantCode());
			intent.putExtra("name", mMerchantData.getName());
			intent.putExtra("address", mMerchantData.getAddr());
			intent.putExtra("phone", mMerchantData.getPhone());
			intent.putExtra("dis", mMerchantData.getDistance());
			intent.putExtra("lng", mMerchantData.getLng());
			intent.putExtra("lat", mMerchantData.getLat());
			intent.putExtra("baidulng", mMerchantData.getBaidulng());
			intent.putExtra("baidulat", mMerchantData.getBaidulat());
			startActivity(intent);
		}

			break;
		case R.id.hotel_lay_call: {// 致电
			// ACTION_DIAL only opens the dialer with the number filled in; the call itself is
			// placed by the user. The tap is also recorded on the server.
			Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mMerchantData.getPhone()));
			startActivity(phoneIntent);

			LoadServerDataAPI.recordCallMerchant(DailyMerchantActivity.this, mMerchantCode);
		}
			break;
		case R.id.hotel_room_image: {// 商家头图
			// Pictures are passed as flat extras with 1-based suffixes, e.g. url_1, width_1, plus
			// the total under "imagecount".
			if (mPictures != null) {
				Intent intent = new Intent(this, ShowImagesActivity.class);
				int size = mPictures.size();
				intent.putExtra("imagecount", size);
				PictureInfo pic = null;
				for (int i = 0; i < size; i++) {
					pic = (PictureInfo) mPictures.get(i);
					intent.putExtra("title_" + (i + 1), pic.title);
					intent.putExtra("url_" + (i + 1), pic.picUrl);
					intent.putExtra("width_" + (i + 1), pic.width);
					intent.putExtra("height_" + (i + 1), pic.height);
				}
				startActivity(intent);
			}
		}
			break;
		case R.id.layout_begin_time:
		case R.id.layout_end_time: {// 选择起租和归还时间
			// One case serves both pickers; isBeginTime tells the selector which of the two fields
			// it is editing.
			boolean isBeginTime = (v.getId() == R.id.layout_begin_time);
			// Limits are measured from the next half hour after mSystemTime: begin may be at most
			// 30 days later and the end at most 90 days later, and the end's lower limit is also
			// that next half hour.
			String minBeginTime = getBeginTime();
			String maxBeginTime = TimeUtils.add(minBeginTime, "yyyyMMddHHmmss", Calendar.DAY_OF_YEAR, 30);// 起租时间最晚为30天后
			String maxEndTime = TimeUtils.add(minBeginTime, "yyyyMMddHHmmss", Calendar.DAY_OF_YEAR, 90);// 归还时间最晚为90天后

			Intent intent = DailySelectorActivity.getStartIntent(this, minBeginTime, maxBeginTime, mBeginTime, minBeginTime,
					maxEndTime, mEndTime, isBeginTime, false);
			// Request 1008 returns BeginTime/EndTime extras, which onActivityResult applies before
			// it reloads the list.
			startActivityForResult(intent, 1008);

		}

			break;
		case R.id.txt_hotel_score:// 打开评论+查看评论+
		case R.id.layout_comment_header:// 评论数据
			// Opens a generic paged list running the BL_MerchantComments command for all comments
			// of this merchant, where loadCommnetInfo loads only the first batch.
			Intent intent = new Intent(this, CommonListActivity.class);
			intent.putExtra("title", getString(R.string.string_comment));
			intent.putExtra("membercode", mMemberCode);
			intent.putExtra("command", "BL_MerchantComments");
			intent.putExtra("paging", true);
			intent.putExtra("parameter", "filter=all&first=false&merchantcode=" + mMerchantCode);
			intent.putExtra("explainNoneData", getString(R.string.no_such_comments));
			startActivity(intent);

			break;

		case R.id.layout_hotel_detail_header:// 显示详情信息
			showMerchantDetail();
			break;
		case R.id.product_record_relayout: {// 商品明细
			Object tag = v.getTag();
			if (tag == null || !(tag instanceof DailyProductInfo)) {
				return;
			}

			DailyProductInfo pi = (DailyProductInfo) tag;

			// The product detail screen receives the whole merchant object and discount rule along
			// with the current window and addresses; it reuses request code 1015 so a RESULT_OK
			// return reloads the list.
			Intent itDaily = DailyProductActivity.getStartIntent(this, mMerchantData, mMerchantDiscountRule, pi.mProductCode, mBeginTime,
					mEndTime, getIntent().getStringExtra("GetProductAddress"),
					getIntent().getStringExtra("BackProductAddress"));
			
			startActivityForResult(itDaily, 1015);
		}
			break;

		}
	}

	/**
	 * 加载商家详细信息
	 */
	private void loadDetailInfo() {

		// Only list-only mode skips a repeat load that already succeeded; the full page fetches
		// detail again on every call.
		if (mShowDailyProductListOnly) {
			synchronized (this) {
				if (mDetailInfoLoaded) {
					return;
				}
			}
		}
		String lng = "";
		String lat = "";
		// A location counts only if longitude or latitude is above 0.001; otherwise both are sent
		// as empty strings, so a position of (0,0) is treated as unknown.
		BDLocation location = JJHUtil.getLocation();
		if (location != null) {
			double newLng = location.getLongitude();
			double newLat = location.getLatitude();
			if (newLng > 0.001 || newLat > 0.001) {
				lng = newLng + "";
				lat = newLat + "";
			}
		}
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("merchantcode", mMerchantCode);
			jsObj.put("merchanttype", "dailyrent");
			jsObj.put("membercode", mMemberCode);
			jsObj.put("lat", lat);
			jsObj.put("lng", lng);
			// The wholesale flag is sent as the string "1" or "0", in the same way as the product
			// list request.
			jsObj.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
		} catch (JSONException e) {
		}
		String strParameter = jsObj.toString();

		LoadServerDataAPI.loadDataFromServer(this, "CMD_MerchantInfo", strParameter, new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String m_strErrorCode, String m_strData) {

				// Replies that arrive after the activity has started finishing are dropped so that
				// no views are touched.
				if (isFinishing()) {
					return;
				}

				// A reply counts as usable only with an empty error code and at least 20
				// characters of data; anything else shows a toast and the failure view.
				if (StringUtil.isEmpty(m_strErrorCode) && !StringUtil.isEmpty(m_strData) && m_strData.length() >= 20) {

					try {
						JSONObject jsonObject = new JSONObject(m_strData);
						int error = jsonObject.optInt("error");
						if (error == 0) {
							// Server time arrives as "yyyy-MM-dd HH:mm:ss" and is converted to the
							// compact format; if it is missing or fails to convert, the device
							// clock is used.
							mSystemTime = jsonObject.optString("SystemTime");
							if (!StringUtil.isEmpty(mSystemTime)) {
								mSystemTime = TimeUtils.getNewFormatDate(mSystemTime, "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss");
							}
							if (StringUtil.isEmpty(mSystemTime)) {
								mSystemTime = TimeUtils.getCurrentTime("yyyyMMddHHmmss");
							}

							// In the full page the default booking window is worked out again here
							// from the server time. In list-only mode the window that the product
							// list was fetched with is kept. The caller's extras, when present,
							// still take priority.
							String beginTime = getIntent().getStringExtra("BeginTime");
							if (StringUtil.isEmpty(beginTime)) {
								beginTime = mShowDailyProductListOnly ? mBeginTime : getBeginTime();//起租时间,默认从当前的下一个半点或整点开始算起.
							}
							String endTime = getIntent().getStringExtra("EndTime");
							if (StringUtil.isEmpty(endTime)) {
								endTime = mShowDailyProductListOnly ? mEndTime : TimeUtils.add(beginTime, "yyyyMMddHHmmss", Calendar.DAY_OF_YEAR, 3);
							}
							// Shows the resulting window; fields whose value is unchanged keep
							// their current text.
							updateBookTime(beginTime, endTime);

							// ******************收藏***************************//
							mMerchantData.setFavorite(jsonObject.optInt("Favorite"));

							if (!jsonObject.isNull("Base")) {
								JSONObject baseJson = jsonObject.optJSONObject("Base");
								int nStatus = baseJson.optInt("status");
								// Status 2 (off the shelf) or 0 (closed) shows a dialog that
								// finishes the screen, but the rest of the reply is still parsed
								// and drawn.
								if (nStatus == 2) {// 已下架
									showDialogAndFinish(getString(R.string.off_the_shelf_title),
											getString(R.string.merchant_off_the_shelf));
								} else if (nStatus == 0) {// 未营业
									showDialogAndFinish(getString(R.string.no_open_title), getString(R.string.merchant_no_open));
								}
								// ******************营业时间***********************//
								mMerchantData.setShoptime(baseJson.optString("shoptime")); // 营业时间
								// *******************距离************************//
								String strDistance = baseJson.optString("distance");
								// An empty distance hides the label; otherwise it reads "距您"
								// followed by the server's text, which is also kept for the map
								// screen.
								TextView textView = (TextView) findViewById(R.id.discount_hotel);
								if (StringUtil.isEmpty(strDistance)) {
									textView.setVisibility(View.GONE);
								} else {
									// 设置商家距离信息
									mMerchantData.setDistance(strDistance);
									textView.setVisibility(View.VISIBLE);
									textView.setText("距您" + strDistance);
								}

								// ******************手机号码*************************//
								// 设置商家电话
								mMerchantData.setPhone(baseJson.optString("phone"));
								// ******************价格*****************************//
								// 设置商家价格(人均消费)
								mMerchantData.setPercapitaconsume(baseJson.optString("percapitaconsume"));
								// ******************分级编码和名称******************************//
								// 商家分级编码
								mMerchantData.setTypecode(baseJson.optString("typecode"));
								// 对商家的描述
								mMerchantData.setDescription(baseJson.optString("description"));
								// 设置标签名称
								mMerchantData.setTypename(baseJson.optString("typename"));

								// *****************商家名称********************//
								// 设置商家名称,同时在评论做显示中也要出现该商家名称
								mMerchantData.setName(baseJson.optString("name"));
								TextView txtHotelName = (TextView) findViewById(R.id.hotel_name);
								txtHotelName.setText(mMerchantData.getName());

								// **********************商家评分*********************//
								String strScore = baseJson.optString("score");
								// A missing score leaves the score TextViews untouched and stores
								// 0 for the rating bar.
								if (!StringUtil.isEmpty(strScore)) {
									// The score arrives as a string. A value that is not numeric
									// is treated as a score of zero.
									float score;
									try {
										score = Float.parseFloat(strScore);
									} catch (NumberFormatException nfe) {
										score = 0.0f;
									}
									mMerchantData.setScore(score);
									String strMerchantScore;// 用于显示在评分右边的数字
									// Thresholds map to descriptions: 4.7 shows "4.7分" and
									// score_recommend, 4.2 gives score_excellent, 3.0 gives
									// score_good, 1.5 gives score_soso, and 0.5 gives score_bad. A
									// score of 0 shows score_none and hides the description.
									if (score > 0) {

										strMerchantScore = String.format("%.1f", score) + "分";
										// 设置对应系数的评价显示:
										int nScoreTitleStrId;
										if (score >= 4.5) {
											nScoreTitleStrId = R.string.score_recommend;
										} else if (score >= 4.0f) {
											nScoreTitleStrId = R.string.score_excellent;
										} else if (score >= 3.0f) {
											nScoreTitleStrId = R.string.score_good;
										} else if (score >= 1.0f) {
											nScoreTitleStrId = R.string.score_soso;
										} else {
											nScoreTitleStrId = R.string.score_bad;
										}
										mTxtScoreDesc.setText(getString(nScoreTitleStrId));
									} else {
										strMerchantScore = getString(R.string.score_none);
										mTxtScoreDesc.setVisibility(View.GONE);
									}
									mTxtMerchantScore.setText(strMerchantScore);
									TextView txtHotelScore2 = (TextView) findViewById(R.id.txt_hotel_score_2);
									txtHotelScore2.setText(strMerchantScore);

								} else {
									mMerchantData.setScore(0.0f);
								}

								// 设置评分条
								mRatingBarTotalScore.setRating(mMerchantData.getScore());

								String menuIcon = baseJson.optString("image");
								mMerchantData.setImage(menuIcon);
								if (!StringUtil.isEmpty(menuIcon)) {

									// Only http or https URLs are loaded; the "imageSetted" tag
									// marks that the header has its own image, so the first
									// gallery picture must not replace it.
									String micon = menuIcon.toLowerCase(Locale.ENGLISH);
									if (micon.startsWith("http")) {
										FinalBitmap fb = JJHUtil.getFinalBitmap(getApplicationContext());

										Bitmap defaultTransPic = ImageUtil.getTransparentBitmap(getApplicationContext());
										fb.display(mImgMerchantHeaderImage, menuIcon, defaultTransPic, defaultTransPic);
										mImgMerchantHeaderImage.setTag("imageSetted");
									}
								}
							}
							// The raw server time string is stored on the merchant object before
							// it is converted.
							mMerchantData.setSystemTime(jsonObject.optString("SystemTime"));
							// **************位置*******************//
							if (!jsonObject.isNull("Location")) {
								JSONObject locationJson = jsonObject.optJSONObject("Location");
								mMerchantData.setTraffic(locationJson.optString("traffic"));
								mMerchantData.setAddr(locationJson.optString("addr"));
								TextView txtHotelAdd = (TextView) findViewById(R.id.hotel_address);
								txtHotelAdd.setText(mMerchantData.getAddr());
								mMerchantData.setLng(locationJson.optString("lng"));
								mMerchantData.setLat(locationJson.optString("lat"));
								mMerchantData.setBaidulng(locationJson.optString("baidulng"));
								mMerchantData.setBaidulat(locationJson.optString("baidulat"));
							}

							// ***************图片*********************//
							if (!jsonObject.isNull("Images")) {
								JSONObject imageJson = jsonObject.optJSONObject("Images");
								int imageCount = imageJson.optInt("count");
								final TextView hotelImageCount = (TextView) findViewById(R.id.hotel_image_count);
								if (imageCount > 0) {
									hotelImageCount.setVisibility(View.VISIBLE);
									hotelImageCount.setText(imageCount + "张");// 设置图片张数
								} else {
									hotelImageCount.setVisibility(View.GONE);
								}

								if (imageCount > 0) {
									if (mPictures == null) {
										mPictures = new ArrayList<PictureInfo>();
									} else {
										mPictures.clear();
									}
									for (int i = 0; i < imageCount; i++) {
										JSONObject imageIDJson = imageJson.optJSONObject("Image_" + (i + 1));
										PictureInfo picInfo = new PictureInfo();
										picInfo.title = imageIDJson.optString("Title");
										picInfo.height = imageIDJson.optInt("Height");
										picInfo.width = imageIDJson.optInt("Width");
										picInfo.picUrl = imageIDJson.optString("URL");
										mPictures.add(picInfo);
									}
									// 头图未设置时用第一张图片显示
									if (mImgMerchantHeaderImage.getTag() == null) {
										String menuIcon = mPictures.get(0).picUrl;
										String micon = menuIcon.toLowerCase(Locale.ENGLISH);
										if (micon.startsWith("http")) {
											// 先用透明图片占位显示
											FinalBitmap fb = JJHUtil.getFinalBitmap(getApplicationContext());
											Bitmap defaultTransPic = ImageUtil.getTransparentBitmap(getApplicationContext());
											fb.display(mImgMerchantHeaderImage, menuIcon, defaultTransPic, defaultTransPic);
										}
									}
								}
							}
							// ***********************设施**************************//

							if (!jsonObject.isNull("Property")) {
								JSONObject propertyJson = jsonObject.optJSONObject("Property");
								int propertyCount = propertyJson.optInt("count");
								if (propertyCount > 0) {
									if (mPropertys == null) {
										mPropertys = new ArrayList<HotelProperty>();
									} else {
										mPropertys.clear();
									}
									JSONObject propertyIDJson;
									for (int i = 0; i < propertyCount; i++) {
										propertyIDJson = propertyJson.optJSONObject("Prop_" + (i + 1));
										if (propertyIDJson != null) {
											HotelProperty property = new HotelProperty();
											property.setIconWidth(propertyIDJson.optInt("IconWidth"));
											property.setName(propertyIDJson.optString("Name"));
											property.setValue(propertyIDJson.optString("Value"));
											property.setIconHeight(propertyIDJson.optInt("IconHeight"));
											property.setType(propertyIDJson.optString("Type"));
											property.setIcon(propertyIDJson.optString("Icon"));
											property.setDesc(propertyIDJson.optString("Desc"));
											mPropertys.add(property);
										}

									}
								}
							}
							// Runs after the property parse so that the icon hint row can see
							// mPropertys; because of its once-only flag, a reload does not redraw
							// the row.
							loadProertyImage();
							// ***********促销*****************//
							mMerchantData.setMerchantCode(jsonObject.optString("MerchantCode"));
							mMerchantData.setMerchantType(jsonObject.optInt("MerchantType"));

							boolean showLayoutGoodPriceContainer = false;//标识促销价格是否有显示项目
							if (!jsonObject.isNull("Discount")) {
								JSONObject discountJson = jsonObject.optJSONObject("Discount");

								mMerchantData.setSupportFirstDiscount(discountJson.optInt("supportFirstDiscount"));
								mMerchantData.setSupportdiscount(discountJson.optInt("supportdiscount"));

								// Discount labels are built only when the merchant supports
								// discounts and sends the content object.
								if (mMerchantData.getSupportdiscount() > 0 && !discountJson.isNull("discountcontent")) {

									JSONObject discountContent = discountJson.optJSONObject("discountcontent");
									
									mMerchantDiscountRule.parse(discountContent);
									
									// Set after parse(), so the rule handed to the product screen
									// never auto-selects the first discount.
									mMerchantDiscountRule.mCanAutoSelectFirst = false;
									
									String discountType = mMerchantDiscountRule.getType();

									if (!StringUtil.isEmpty(discountType)) {

										TextView txtDiscount1 = (TextView) findViewById(R.id.good_price_1);
										if (mMerchantDiscountRule.getFirstTimeDiscount() > 0) {

											// The first-time discount label appears only for a
											// positive amount, e.g. 10 gives "新客减10元".
											txtDiscount1.setText("新客减" + getSimpleDoubleString(mMerchantDiscountRule.getFirstTimeDiscount(), 0.0d)
													+ "元");
											showLayoutGoodPriceContainer = true;
										} else {
											txtDiscount1.setVisibility(View.GONE);
										}

										TextView txtDiscount2 = (TextView) findViewById(R.id.good_price_2);
										TextView txtDiscount3 = (TextView) findViewById(R.id.good_price_3);
										TextView txtDiscount4 = (TextView) findViewById(R.id.good_price_4);
										// A "full" rule has up to three spend tiers, each shown as
										// "满<value>减<discount>" and hidden when its discount is 0,
										// e.g. value 100, discount 20 gives "满100减20".
										if (discountType.equals("full")) {
											if (mMerchantDiscountRule.getFullDiscount1() > 0) {
												txtDiscount2.setText("满" + getSimpleDoubleString(mMerchantDiscountRule.getFullValue1(), 0.0d) + "减"
														+ getSimpleDoubleString(mMerchantDiscountRule.getFullDiscount1(), 0.0d));
												showLayoutGoodPriceContainer = true;
											} else {
												txtDiscount2.setVisibility(View.GONE);
											}

											if (mMerchantDiscountRule.getFullDiscount2() > 0) {
												txtDiscount3.setText("满" + getSimpleDoubleString(mMerchantDiscountRule.getFullValue2(), 0.0d) + "减"
														+ getSimpleDoubleString(mMerchantDiscountRule.getFullDiscount2(), 0.0d));
												showLayoutGoodPriceContainer = true;
											} else {
												txtDiscount3.setVisibility(View.GONE);
											}

											if (mMerchantDiscountRule.getFullDiscount3() > 0) {
												txtDiscount4.setText("满" + getSimpleDoubleString(mMerchantDiscountRule.getFullValue3(), 0.0d) + "减"
														+ getSimpleDoubleString(mMerchantDiscountRule.getFullDiscount3(), 0.0d));
												showLayoutGoodPriceContainer = true;
											} else {
												txtDiscount4.setVisibility(View.GONE);
											}
										} else if (discountType.equals("rate")) {

											// Only a rate strictly between 0 and 1 is shown,
											// scaled to tenths: 0.85 becomes 8.5 and shows
											// "超值8.5折", and 0.8 becomes 8 and shows "超值8折".
											double rate = mMerchantDiscountRule.getDiscountRate();
											if (rate > 0 && rate < 1) {
												rate = rate * 10;
												String strRate;
												if (rate == (int) rate) {
													strRate = "" + (int) rate;
												} else {
													strRate = String.format("%.1f", rate);
												}

												txtDiscount2.setText("超值" + strRate + "折");
												showLayoutGoodPriceContainer = true;
											} else {
												txtDiscount2.setVisibility(View.GONE);
											}

											txtDiscount3.setVisibility(View.GONE);
											txtDiscount4.setVisibility(View.GONE);
										}
									}
								}
							}

							// The promotion strip appears only if at least one label was filled
							// and the full page is shown.
							findViewById(R.id.layout_good_price).setVisibility(showLayoutGoodPriceContainer && !mShowDailyProductListOnly ? View.VISIBLE : View.GONE);// 加载完数据后再显示加载完整数据。

						}

						// Runs even when the reply's error is non-zero, in which case the favorite
						// and comment counts come from whatever the reply and earlier state hold.
						m_bFavorite = mMerchantData.getFavorite() > 0;
						setFavoriteImage();
						// ------------商家评论数量------------//
						JSONObject commentJson = jsonObject.optJSONObject("Comment");
						int commentCount = 0;
						if (commentJson == null) {
							commentCount = 0;
						} else {
							commentCount = commentJson.optInt("allcount");
						}
						mMerchantData.setCommentCount(commentCount);
						TextView hotelCommentCount = (TextView) findViewById(R.id.txt_comment_count);
						TextView hotelCommentCount2 = (TextView) findViewById(R.id.txt_comment_count_2);

						hotelCommentCount.setVisibility(View.VISIBLE);
						hotelCommentCount2.setVisibility(View.VISIBLE);

						if (commentCount <= 0) {
							String noneComment = getString(R.string.none_comment);
							hotelCommentCount.setText(noneComment);
							hotelCommentCount2.setText(noneComment);
						} else {
							String strComment = commentCount + (getString(R.string.comment_count));
							hotelCommentCount.setText(strComment);
							hotelCommentCount2.setText(strComment);
						}

						// The full page ends loading as soon as detail arrives and then loads
						// products; list-only mode fails on a non-zero error, or records success
						// and hides loading only if the product list has also finished.
						if (!mShowDailyProductListOnly) {
							hideLoadingView();
							loadProductList();//载入商品列表
						} else {
							synchronized (DailyMerchantActivity.this) {
								if (error != 0) {
									showLoadFailedView();
								} else {
									mDetailInfoLoaded = true;
									if (mProductListLoaded) {
										hideLoadingView();
									}
								}
							}
						}
					} catch (JSONException e) {
						// Malformed JSON shows the failure view in both modes.
						debug("loadDetailInfo():" + e.getMessage());
						showLoadFailedView();
					}

				} else {
					NetWorkUtil.beginCheckNetwork();
					if (StringUtil.isEmpty(m_strData)) {
						JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
					} else {
						JJHUtil.showToast(getApplicationContext(), m_strData);
					}

					showLoadFailedView();
				}

			}
		});
	}

	/**
	 * 获取并显示商品列表
	 */
	private void loadProductList() {

		// In list-only mode a list that has already loaded is not fetched again; onActivityResult
		// clears the flag first when a reload is wanted.
		if (mShowDailyProductListOnly) {
			synchronized (this) {
				if (mProductListLoaded) {
					return;
				}
			}
		}

		// Earlier rows are removed only when a list existed before, so the first load starts with
		// the layout as inflated.
		if (mProducts == null) {
			mProducts = new ArrayList<DailyProductInfo>();
		} else {
			mProducts.clear();
			mLayoutProducts.removeAllViews();// 刷新商品集合,
		}

		// The hint shows the loading text and the list is hidden until the reply decides what is
		// visible.
		mTxtProductListHint.setText(getString(R.string.string_loading));
		mLayoutProducts.setVisibility(View.GONE);
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("merchantcode", mMerchantCode);
			jsobj.put("membercode", mMemberCode);
			// The request carries the current rental window, so a change of times has to be
			// followed by a new call.
			jsobj.put("beginTime", mBeginTime);
			jsobj.put("endTime", mEndTime);
			jsobj.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
		} catch (JSONException e) {
		}
		String strParameter = jsobj.toString();
		LoadServerDataAPI.loadDataFromServer(this, "CMD_DailyRentProductList", strParameter, new DataLoadedCallback() {

			@Override
			public void dataLoadedCallback(String errorCode, String result) {
				// In list-only mode a failure replaces the whole screen with the failure view; on
				// the full page only the hint text changes.
				if (!isResponseOk(errorCode, result, false)) {
					if (mShowDailyProductListOnly) {
						showLoadFailedView();
					} else {
						mTxtProductListHint.setText(getString(R.string.load_product_list_failed));
					}
				} else {

					// Day-only dates of the window are used to drop snap-up offers that are not
					// valid for these dates.
					String beginDate = TimeUtils.getNewFormatDate(mBeginTime, "yyyyMMddHHmmss", "yyyy-MM-dd");
					String endDate = TimeUtils.getNewFormatDate(mEndTime, "yyyyMMddHHmmss", "yyyy-MM-dd");

					try {
						JSONObject jResultJson = new JSONObject(result);
						int errorCode1 = jResultJson.optInt("error");
						if (errorCode1 == 0) {
							
							int count = jResultJson.optInt("count");
							if (count > 0) {
								JSONObject jObjectID;
								JSONObject productIdJson;
								boolean shouldBlockPrice = InitData.shouldBlockWholesalePrice();
								for (int i = 0; i < count; i++) {
									// Products arrive as product_1 to product_count; an entry
									// without a Base object is skipped.
									jObjectID = jResultJson.optJSONObject("product_" + (i + 1));
									if (jObjectID != null && (productIdJson = jObjectID.optJSONObject("Base")) != null) {
										JSONObject jPrice = jObjectID.optJSONObject("Price");

										// Products with no positive final price after discount are
										// left out entirely.
										if (Utility.convertDouble(jPrice.opt("FinalAfterDiscountPrice")) <= 0) {//没有最终的价格时,屏蔽.
											continue;
										}
										String balance = StringUtil.trim(productIdJson.optString("OriginalPrice"));

										final DailyProductInfo pi = new DailyProductInfo();
										pi.parse(jObjectID);
										// After parsing, a snap-up offer outside the rental dates
										// is cleared, so the price logic below falls back to the
										// normal price.
										pi.clearSnapUpInfoIfNotValid(beginDate, endDate);

										// Products without inventory are skipped before any view
										// is created for them.
										if (pi.mMaxInventoryNumber <= 0) {// 产品库存不足,不可订购的产品不显示.
											continue;
										}
										pi.mGeneralPrice = Utility.convertDouble(balance);
										mProducts.add(pi);

										View view = LayoutInflater.from(DailyMerchantActivity.this).inflate(R.layout.view_product_item,
												null);

										Button btnOrder = (Button) view.findViewById(R.id.btn_order);
										btnOrder.setVisibility(View.VISIBLE);
										// The order button and the row both carry the product as
										// their tag, which onClick uses to start ordering or the
										// detail screen.
										btnOrder.setTag(pi);

										View relayout = view.findViewById(R.id.product_record_relayout);
										ImageView imageview = (ImageView) view.findViewById(R.id.product_icon_record);

										FinalBitmap fb = JJHUtil.getFinalBitmap(DailyMerchantActivity.this);

										final String imgUrl = StringUtil.trim(productIdJson.optString("Image"));
										fb.display(imageview, imgUrl);

										TextView txtProductName = (TextView) view.findViewById(R.id.product_txt_record_name);
										txtProductName.setText(pi.mProductName);

										TextView txtProductContent = (TextView) view.findViewById(R.id.product_txt_record_content);
										txtProductContent.setText(pi.mProductDesc);
										txtProductContent.setMaxLines(1);

										TextView txtPriceView = (TextView) view.findViewById(R.id.product_txt_record_money);
										// With a valid snap-up offer, the sale price is shown and
										// the struck-through original is raised to at least the
										// normal discounted price. For example, general 100,
										// discounted 120 and sale 80 show 80 with 120 struck
										// through.
										double nPrice = pi.mFinalAfterDiscountPrice;
										double nOrigPrice = pi.mGeneralPrice;

										if (pi.mSnapUpInfo != null) {
											if (nOrigPrice < nPrice) {
												nOrigPrice = nPrice;
											}
											nPrice = pi.mSnapUpInfo.SalePrice;
										}

										// When wholesale prices are blocked, a fixed text replaces
										// the price.
										if (shouldBlockPrice) {
											txtPriceView.setText(getString(R.string.block_price));
										} else {
											txtPriceView.setText(BaseActivity.getSimpleDoubleString(nPrice, 0.01));
										}

										TextView txtUnit = (TextView) view.findViewById(R.id.product_txt_record_priceunit);
										txtUnit.setText(StringUtil.trim(productIdJson.optString("PriceUnit")));

										TextView txtOriginalFinallyPrice = (TextView) view.findViewById(R.id.txt_origin_final_price);
										// A second struck-through price appears when the
										// pre-discount final price exceeds the discounted one,
										// e.g. 150 against 120.
										if (pi.mFinalPrice > pi.mFinalAfterDiscountPrice) {
											txtOriginalFinallyPrice.setText(BaseActivity.getSimpleDoubleString(pi.mFinalPrice, 0.00));
											txtOriginalFinallyPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG + Paint.ANTI_ALIAS_FLAG);
											txtOriginalFinallyPrice.setVisibility(View.VISIBLE);
										} else {
											txtOriginalFinallyPrice.setVisibility(View.GONE);
										}

										TextView txtOriginalPrice = (TextView) view.findViewById(R.id.product_txt_record_original_price);
										try {
											// The original price is shown struck through only when
											// it exceeds the displayed price; an equal or lower
											// value hides it.
											if (nOrigPrice > nPrice) {
												txtOriginalPrice.setText(getSimpleDoubleString(nOrigPrice, 0.01));
												txtOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
												txtOriginalPrice.setVisibility(View.VISIBLE);
											} else {
												txtOriginalPrice.setVisibility(View.GONE);
											}
										} catch (NumberFormatException err) {
											txtOriginalPrice.setVisibility(View.GONE);
										}

										relayout.setOnClickListener(DailyMerchantActivity.this);
										relayout.setTag(pi);

										/**
										 * 增加商品的活动信息支持
										 */
										ViewGroup layoutActivity = (ViewGroup) view.findViewById(R.id.layout_activity);

										// Wholesale users see the introducer feedback score, all
										// others the normal one; a value of 0 adds no row.
										int scoreCount  = InitData.getIsWholesalePrice()? pi.mIntroducerFeedbackScore : pi.mNormalFeedbackScore; 
										// 积分活动
										if (scoreCount > 0) {
											View itemActivityView = View.inflate(DailyMerchantActivity.this, R.layout.item_activity,
													null);
											((TextView) itemActivityView.findViewById(R.id.txt_key)).setText(getString(R.string.score));
											String desc = getString(R.string.score_desc);
											// The score count fills the {0} placeholder of the
											// localized description.
											desc = MessageFormat.format(desc, scoreCount);
											((TextView) itemActivityView.findViewById(R.id.txt_desc)).setText(desc);
											layoutActivity.addView(itemActivityView);
											layoutActivity.setVisibility(View.VISIBLE);
										}

										// A snap-up row is added only while the offer survived
										// clearSnapUpInfoIfNotValid and still reports itself
										// valid.
										if (pi.mSnapUpInfo != null && pi.mSnapUpInfo.isValid()) {
											View itemActivityView = View.inflate(DailyMerchantActivity.this, R.layout.item_activity,
													null);
											((TextView) itemActivityView.findViewById(R.id.txt_key)).setText(getString(R.string.snap_up_2));
											((TextView) itemActivityView.findViewById(R.id.txt_desc)).setText(pi.mSnapUpInfo.SeckillInstruction);
											layoutActivity.addView(itemActivityView);
											layoutActivity.setVisibility(View.VISIBLE);
										}

										mLayoutProducts.addView(view);
									}
								}
							}

							// An empty result, for example when every product was filtered out,
							// shows the "none" hint instead of the list.
							if (mProducts.size() > 0) {
								mLayoutProducts.setVisibility(View.VISIBLE);
							} else {
								mTxtProductListHint.setText(getString(R.string.load_product_list_none));
							}
						} else {
							mTxtProductListHint.setText(getString(R.string.load_product_list_failed));
						}

						// The second half of the list-only handshake: a successful parse, even one
						// with a non-zero error, marks the list loaded and hides loading only when
						// detail has finished.
						if (mShowDailyProductListOnly) {
							synchronized (DailyMerchantActivity.this) {
								mProductListLoaded = true;
								if (mDetailInfoLoaded) {
									hideLoadingView();
								}
							}
						}
					} catch (JSONException e) {
						debug(e.getMessage());
						if (mShowDailyProductListOnly) {
							showLoadFailedView();
						} else {
							mTxtProductListHint.setText(getString(R.string.load_product_list_failed));
						}
					}
				}
			}
		});
	}

	/**
	 * 显示或隐藏酒店其它信息(图片,设施,距离);点击酒店讯息顶部标题栏时调用
	 */
	private void showMerchantDetail() {
		// The panel is built on the first tap only; later taps just toggle it, so it shows the
		// description and facilities as they were at that first tap.
		if (mLayoutMerchantDetail == null) {
			mLayoutMerchantDetail = (LinearLayout) findViewById(R.id.layout_hotel_detail);
			// 向酒店讯息中添加数据
			int nTmpJ;

			// 酒店设施详细信息，最多显示3行
			LinearLayout hotel_advice_lay_1 = (LinearLayout) mLayoutMerchantDetail.findViewById(R.id.hotel_advice_lay_1);
			LinearLayout hotel_advice_lay_2 = (LinearLayout) mLayoutMerchantDetail.findViewById(R.id.hotel_advice_lay_2);
			LinearLayout hotel_advice_lay_3 = (LinearLayout) mLayoutMerchantDetail.findViewById(R.id.hotel_advice_lay_3);
			TextView txtDescription = (TextView) mLayoutMerchantDetail.findViewById(R.id.txt_hotel_desc);
			String desc = mMerchantData.getDescription();
			if (!StringUtil.isEmpty(desc)) {
				txtDescription.setText(mMerchantData.getDescription());
			}
			int propertyCount = 0;
			if (mPropertys != null) {
				propertyCount = mPropertys.size();
			}
			if (propertyCount > 0) {
				// At most 15 facilities are drawn, five per row across three fixed rows.
				if (propertyCount > 15) {// 绘制最多15个设施
					propertyCount = 15;
				}
				// Row count rounds up: 12 facilities give 12/5 = 2 plus 1 for the remainder, so 3
				// rows.
				int pageCount = (propertyCount / 5) + (propertyCount % 5 > 0 ? 1 : 0);// 行数
				for (int i = 0; i < pageCount; i++) {
					LinearLayout hotel_advice_lay_i = null;
					switch (i) {
					case 0:
						hotel_advice_lay_i = hotel_advice_lay_1;
						break;
					case 1:
						hotel_advice_lay_i = hotel_advice_lay_2;
						break;
					case 2:
						hotel_advice_lay_i = hotel_advice_lay_3;
						break;
					default:
						break;
					}

					int maxCountPerPage = 5;
					// The last row holds the remainder, and a remainder of 0 means a full row: 12
					// gives rows of 5, 5, 2, and 10 gives 5, 5.
					if (i == pageCount - 1) {
						maxCountPerPage = propertyCount % 5;
						if (maxCountPerPage == 0) {
							maxCountPerPage = 5;
						}
					}
					for (int j = 0; j < maxCountPerPage; j++) {
						// 获取该项目的对象
						View v1 = mLayoutInflater.inflate(R.layout.hotel_device_item_vertical, hotel_advice_lay_i, false);
						ImageView hotel_adivice_image = (ImageView) v1.findViewById(R.id.hotel_adivice_image);
						TextView hotel_adivice_text = (TextView) v1.findViewById(R.id.hotel_adivice_text);
						// 设置均分每行5个元素，因此超过第一行的所有项目均加5来定位元素对象
						nTmpJ = i * 5 + j;
						HotelProperty hotelproperty = (HotelProperty) mPropertys.get(nTmpJ);
						// An empty icon URL leaves the image view blank while the name is still
						// shown.
						if (!hotelproperty.getIcon().equals("")) {
							FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(this);
							finalBitmap.display(hotel_adivice_image, hotelproperty.getIcon());
						}
						hotel_adivice_text.setText(hotelproperty.getName());

						// 向hotel_advice_lay_i添加v1
						hotel_advice_lay_i.addView(v1);
					}
				}
			} else {
				((ViewGroup) hotel_advice_lay_1.getParent()).setVisibility(View.GONE);
			}
		}
		// Collapsing brings back the icon hint row only when facilities exist on the full page;
		// expanding always hides it.
		if (mLayoutMerchantDetail.getVisibility() == View.VISIBLE) {
			mLayoutMerchantDetail.setVisibility(View.GONE);
			if ((mPropertys != null && mPropertys.size() > 0) && !mShowDailyProductListOnly) {
				mLayoutPropertiesHint.setVisibility(View.VISIBLE);
			}
			mImgMerchantDetailArrow.setImageResource(R.drawable.ic_global_arrow_down);
		} else {
			mLayoutMerchantDetail.setVisibility(View.VISIBLE);
			mLayoutPropertiesHint.setVisibility(View.GONE);
			mImgMerchantDetailArrow.setImageResource(R.drawable.ic_global_arrow_up);
		}
	}

	/**
	 * 分享
	 * 
	 * @param name
	 *            房间的name
	 * @param image
	 *            房间的icon url
	 * @param isRoom
	 *            确定当前处理的是商家还是商家的房间
	 */
	private void share(String name, String image, boolean isRoom) {
		// Only the merchant case (isRoom false) is used here, so the text is the configured
		// merchant share message.
		InitialisInfo initInfo = InitData.getInitialisInfo();
		String content;
		if (isRoom) {
			content = mMerchantData.getName() + "的" + name + getString(R.string.share);
		} else {
			content = initInfo.getShareMerchantMessage();// 消息内容.
		}

		// A guest is sent to login instead of sharing; the share link is built from the merchant
		// code.
		if (isLoggedIn()) {
			String strUrl = ConstantPool.getShareDailyRentMerchantUrl(mMerchantCode);
			// 打开分享

			JJHUtil.share(this, name, content, image, strUrl, ConstantPool.NORMAL_SHARE, "", mMerchantCode);

		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * 收藏
	 * 
	 * @param code
	 *            酒店商家code或房间code
	 * @param favorite
	 *            该商家是否被收藏，房间暂不支持收藏
	 * @param isRoom
	 *            收藏此酒店真个商家还是酒店的房间
	 */
	private void favorite(String code, final boolean favorite, boolean isRoom) {
		// The request proceeds only when startLoginActivityIfNotLoggedIn returns true.
		if (startLoginActivityIfNotLoggedIn(0)) {
			if (!isRoom) {
				// The favorite button stays disabled until the reply arrives, which blocks
				// repeated taps while a request is pending.
				base_lay_botton_favorite.setEnabled(false);
			}

			if (StringUtil.isEmpty(mMemberCode)) {
				mMemberCode = InitData.getMemberCode(this);
			}
			JSONObject json = new JSONObject();
			try {
				json.put("code", code);
				json.put("type", isRoom ? "hotelroom" : "merchant");
				json.put("membercode", mMemberCode);
				// "ope" is 0 to remove an existing favorite and 1 to add one, chosen from the
				// state before the tap.
				json.put("ope", favorite ? 0 : 1);
			} catch (JSONException e1) {
			}

			String strParameter = json.toString();

			LoadServerDataAPI.loadDataFromServer(this, "CMD_Favorite", strParameter, new DataLoadedCallback() {
				@Override
				public void dataLoadedCallback(String m_strErrorCode, String m_strData) {

					if (isFinishing()) {
						return;
					}

					// Re-enabled for every reply that reaches this point, whether it succeeded or
					// failed.
					if (!isRoom) {
						base_lay_botton_favorite.setEnabled(true);
					}

					if (StringUtil.isEmpty(m_strErrorCode) && !StringUtil.isEmpty(m_strData)) {
						JSONObject jsonObject = null;
						JSONTokener json_tokener = new JSONTokener(m_strData);
						try {
							Object obj = json_tokener.nextValue();
							if (obj != null) {
								jsonObject = (JSONObject) obj;
							}
							// Only a reply with ret "OK" flips the local state; the toast wording
							// follows the state before the tap.
							if (jsonObject.optString("ret").equals("OK")) {
								if (!isRoom) {
									m_bFavorite = !m_bFavorite;
									setFavoriteImage();
								}

								String strToast = "收藏成功";
								if (favorite) {
									strToast = "收藏已取消";
								}
								JJHUtil.showToast(getApplicationContext(), strToast);

								// Marks the result as OK so that the caller can tell a favorite
								// changed.
								setResult(RESULT_OK, getIntent());
							}

						} catch (JSONException e) {
							Log.d("maplink", "HotelActivity favorite:" + e.getMessage());
						}

					} else {
						NetWorkUtil.beginCheckNetwork();
						if (StringUtil.isEmpty(m_strData)) {
							JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
						} else {
							JJHUtil.showToast(getApplicationContext(), m_strData);
						}
					}
				}
			});
		}
	}

	/**
	 * 加载设施小图片
	 */
	private void loadProertyImage() {
		// Sets the flag before drawing, so any later call does nothing even if mPropertys changes.
		if (!mIsPropertyImageLoaded) {
			mIsPropertyImageLoaded = true;
			ImageView imgProperty1 = (ImageView) mLayoutPropertiesHint.findViewById(R.id.img_property_1);
			ImageView imgProperty2 = (ImageView) mLayoutPropertiesHint.findViewById(R.id.img_property_2);
			ImageView imgProperty3 = (ImageView) mLayoutPropertiesHint.findViewById(R.id.img_property_3);
			ImageView imgProperty4 = (ImageView) mLayoutPropertiesHint.findViewById(R.id.img_property_4);

			int propertyCount = 0;
			if (mPropertys != null) {
				propertyCount = mPropertys.size();
				// The count is capped at 4, but the first switch falls through so that 3 or 4 load
				// icons 3, 2 and 1; no fourth icon is loaded.
				if (propertyCount > 4) {
					propertyCount = 4;
				}

				FinalBitmap fb = JJHUtil.getFinalBitmap(this);
				// 最多显示前三个设施图标
				switch (propertyCount) {
				case 1:
					fb.display(imgProperty1, mPropertys.get(0).getIcon());
					break;
				case 3:
				case 4:
					fb.display(imgProperty3, mPropertys.get(2).getIcon());
				case 2:
					fb.display(imgProperty2, mPropertys.get(1).getIcon());
					fb.display(imgProperty1, mPropertys.get(0).getIcon());
					break;
				}
			}

			// Falls through to hide unused slots: 1 hides icons 2 to 4, 2 hides 3 and 4, 3 hides
			// 4, 4 hides none, and 0 hides the whole row, including when mPropertys is null.
			switch (propertyCount) {
			case 0:
				mLayoutPropertiesHint.setVisibility(View.GONE);
				break;
			case 1:
				imgProperty2.setVisibility(View.GONE);
			case 2:
				imgProperty3.setVisibility(View.GONE);
			case 3:
				imgProperty4.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * 查看评论信息
	 */
	private void loadCommnetInfo() {
		JSONObject json = new JSONObject();
		try {
			// first=true asks for the initial batch only; the full paged list is opened from the
			// comment header.
			json.put("parameter", "merchantcode=" + mMerchantCode + "&first=true");
		} catch (JSONException e1) {
		}
		String strParameter = json.toString();

		LoadServerDataAPI.loadDataFromServer(this, "BL_MerchantComments", strParameter, new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String m_strErrorCode, String m_strData) {
				if (isFinishing()) {
					return;
				}

				// Uses the same usability rule as the detail reply: an empty error code and at
				// least 20 characters.
				if (StringUtil.isEmpty(m_strErrorCode) && !StringUtil.isEmpty(m_strData) && m_strData.length() >= 20) {
					JSONObject jsonObject = null;
					JSONTokener json_tokener = new JSONTokener(m_strData);
					try {
						Object obj = json_tokener.nextValue();
						if (obj != null) {
							jsonObject = (JSONObject) obj;
						}

						int commentCount = jsonObject.optInt("commentcount");
						if (mComments == null) {
							mComments = new ArrayList<UserCommentInfo>();
						}
						mComments.clear();
						// One listener serves all long comments; it reads the icon, the text view
						// and the comment data from the tags set per row and swaps between brief
						// and full text.
						OnClickListener clickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								Object icon = v.getTag(R.id.comment_icon_down);
								Object txtComment = v.getTag(R.id.comment_txt_comment);

								UserCommentInfo info = (UserCommentInfo) v.getTag();
								if (txtComment != null && txtComment instanceof TextView) {
									if (!info.getIsBrief()) {// 收起
										((ImageView) icon).setImageResource(R.drawable.ic_list_arrow_down);
										((TextView) txtComment).setText(info.getBriefComment());
										info.setIsBrief(true);
									} else {// 展开
										((ImageView) icon).setImageResource(R.drawable.ic_list_arrow_up);
										((TextView) txtComment).setText(info.getComment());
										info.setIsBrief(false);
									}
								}

							}
						};
						// Comment rows from an earlier load are removed before new rows are
						// appended, just as mComments is cleared before the loop.
						ViewGroup layoutComments = (LinearLayout) findViewById(R.id.comment_lay);
						for (int k = layoutComments.getChildCount() - 1; k >= 0; k--) {
							if (layoutComments.getChildAt(k).getTag() instanceof UserCommentInfo) {
								layoutComments.removeViewAt(k);
							}
						}
						// Comments arrive as comment_1 to comment_commentcount; a missing key is
						// skipped.
						for (int i = 0; i < commentCount; i++) {
							Object objectGroup = jsonObject.opt("comment_" + (i + 1));
							JSONObject comment;
							UserCommentInfo commentData;
							if (objectGroup == null) {
								continue;
							}
							comment = (JSONObject) objectGroup;
							commentData = new UserCommentInfo();
							String memberName = comment.optString("membername");
							String memberCode = comment.optString("membercode");
							commentData.setMemberCode(memberCode);
							commentData.setMemberName(memberName);
							commentData.setMerchantCode(comment.optString("merchantcode"));
							commentData.setAppraiseTime(comment.optString("appraisetime"));
							commentData.setScore((float) comment.optDouble("score", 0));
							commentData.setSeqId(comment.optString("seqid"));
							String strComment = comment.optString("comment");// 获取评论

							// 获取回复数量
							int replycount = comment.getInt("replycount");
							String replyContent;
							if (replycount > 0) {
								ArrayList<String> replys = new ArrayList<String>();
								for (int j = 0; j < replycount; j++) {// 商家回复
									// Reply keys nest both indices, e.g. comment_2_reply_1 for the
									// first reply to the second comment.
									replyContent = comment.optString("comment_" + (i + 1) + "_reply_" + (j + 1));
									replys.add(replyContent);
								}
								commentData.setReplys(replys);
							}
							// Comments longer than 90 characters start out in their brief form and
							// get an expand icon.
							if (strComment.length() > 90) {// 长评，截取简评展示
								String strBrief = StringUtil.getBrefComment(strComment);
								commentData.setBriefComment(strBrief);
								commentData.setIsBrief(true);
							}
							commentData.setComment(strComment);
							mComments.add(commentData);

							View view = mLayoutInflater.inflate(R.layout.view_usercomment_item, null);
							// 添加用户评论信息
							TextView txtUser = (TextView) view.findViewById(R.id.comment_txt_member_name);
							String name;
							if (!StringUtil.isEmpty(memberName)) {
								name = memberName;
							} else if (!StringUtil.isEmpty(memberCode)) {
								name = memberCode;
							} else {
								name = "*";
							}
							// Names are masked to first char, "**", last char: "Alice" becomes
							// "A**e", a one-character name "A" becomes "A**A", and the "*"
							// fallback shows "***".
							txtUser.setText(name.charAt(0) + "**" + name.charAt(name.length() - 1));

							// 显示评论时间
							TextView txtcommenttime = (TextView) view.findViewById(R.id.comment_txt_time);
							txtcommenttime.setText(commentData.getAppraiseTime());
							// 长评先显示简评
							TextView txtComment = (TextView) view.findViewById(R.id.comment_txt_comment);
							ImageView comment_icon_down = (ImageView) view.findViewById(R.id.comment_icon_down);
							if (commentData.getBriefComment() != null) {
								txtComment.setText(commentData.getBriefComment());
								comment_icon_down.setVisibility(View.VISIBLE);
								comment_icon_down.setOnClickListener(clickListener);
								comment_icon_down.setTag(R.id.comment_icon_down, comment_icon_down);
								comment_icon_down.setTag(R.id.comment_txt_comment, txtComment);
								comment_icon_down.setTag(commentData);
							} else {
								txtComment.setText(commentData.getComment());
								comment_icon_down.setVisibility(View.GONE);
							}

							// 添加评论打分信息
							RatingBar score = (RatingBar) view.findViewById(R.id.comment_rating_score);
							score.setRating(commentData.getScore());
							// 商家回复内容
							commentData.setReplyCount(replycount);
							if (replycount > 0) {
								ArrayList<String> replys = commentData.getReplys();
								if (replys != null && replys.size() > 0) {
									View layout = view.findViewById(R.id.comment_layout_reply);
									layout.setVisibility(View.VISIBLE);
									TextView reply = (TextView) view.findViewById(R.id.comment_txt_reply);
									String strRep = "";
									for (int j = 0; j < replys.size(); j++) {
										if (!StringUtil.isEmpty(strRep)) {
											strRep += "\n";
										}
										strRep += replys.get(j);
									}
									strRep = "商家回复:" + strRep;
									SpannableString str = new SpannableString(strRep);
									// Characters 0 to 5 cover exactly the prefix "商家回复:", so only
									// that label is coloured.
									str.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.mediumaquamarine)), 0, 5,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									reply.setText(str);
								}
							}
							// Tagging the row with its UserCommentInfo is what lets the removal
							// loop above find and remove it on the next load.
							view.setTag(commentData);
							layoutComments.addView(view);
						}
					} catch (JSONException e) {
						Log.d("maplink", "loadDetailInfo:" + e.getMessage());
					}

				} else {
					NetWorkUtil.beginCheckNetwork();
					if (StringUtil.isEmpty(m_strData)) {
						JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
					} else {
						JJHUtil.showToast(getApplicationContext(), m_strData);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, including those for unknown request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Order and product detail screens returning OK clear the loaded flag so the list-only
			// guard allows a fresh product list.
			case 1015: {
				synchronized (this) {
					mProductListLoaded = false;
				}
				loadProductList();
			}
				break;
			case 1008: {
				// The selector returns its choice as BeginTime/EndTime extras; the list is then
				// fetched again for the new window.
				String beginTime = data.getStringExtra("BeginTime");
				String endTime = data.getStringExtra("EndTime");
				updateBookTime(beginTime, endTime);
				// 重新加载商品列表
				loadProductList();
			}
				break;
			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
				break;
			}
		}
	}

	/**
	 * 图片轮播
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private class PlayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Removing pending messages with the same code keeps a single scheduled step before
			// the next one is posted.
			removeMessages(msg.what);
			if (((Activity) mContext).isFinishing()) {
				return;
			} else {
				if (picture_room_viewpage != null && picAdapter != null) {
					picAdapter.currentPosition++;
					// The position counts up by one each tick and, on reaching 4, is set to -1
					// before being passed to the pager.
					if (picAdapter.currentPosition == 4) {
						picAdapter.currentPosition = -1;
					}

					picture_room_viewpage.setCurrentItem(picAdapter.currentPosition);
				}

				// Reposts itself every ADVERT_PLAY_INTERVAL milliseconds until the activity is
				// finishing.
				sendMessageDelayed(obtainMessage(msg.what), ADVERT_PLAY_INTERVAL);
			}
		}
	}

}
