/*
 * Shows one hotel's detail screen. On creation it reads the merchant code from the launching
 * intent and requests the hotel details and comments from the server. A successful detail reply
 * fills the header, discount labels and facility icons, then requests the room list for the
 * committed check-in and check-out dates. Tapping a room row sends message 0 to mHandler, which
 * fills a bottom dialog built by showRoomDetailDialog from mRoomsData at mSeletedRoomPosition; the
 * book buttons open HotelOrderActivity directly. A second bottom dialog edits working copies of
 * the dates (the mTmp fields), and these are copied into the committed fields only on confirm,
 * which reloads the rooms.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.baidu.location.BDLocation;
import com.pellator.traverclient.adapter.PicPagerAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.HotelData;
import com.pellator.traverclient.data.HotelProperty;
import com.pellator.traverclient.data.HotelRoomCoupon;
import com.pellator.traverclient.data.HotelRoomData;
import com.pellator.traverclient.data.HotelRoomImage;
import com.pellator.traverclient.data.HotelRoomProperty;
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
import com.pellator.traverclient.util.SnapUpLayoutUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.widget.AdvertPagePager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 酒店
 * @ClassName: HotelActivity
 */
@SuppressLint("SimpleDateFormat")
public class HotelActivity extends BaseActivity implements OnClickListener {

	private static final String tag = "HotelActivity";
	
	/**
	 * Delay in milliseconds between automatic page turns of the room picture carousel. It is used
	 * both for the first message that mHandler schedules and for every repeat that PlayHandler
	 * schedules for itself.
	 */
	private static int ADVERT_PLAY_INTERVAL = 5000;//轮播间隔
	private TextView book_time_in, book_time_out;//入住，离开时间
	private LinearLayout gift_info_lay;
	private LinearLayout red_pk_lay1;//优惠券布局
	// 房间默认图片
	private ImageView hotel_room_image;
	private AlertDialog showTimeMenu;//选择时间
	private View showTimeView;
	private AlertDialog showRoomDetailMenu;//房间详情
	private View showRoomDetailView;
	private RelativeLayout picture_room_lay;//房间轮播图片背景
	private LinearLayout picture_room_position;//房间轮播图片位置选择
	private AdvertPagePager picture_room_viewpage;//房间轮播图片
	private ArrayList<View> picView =null;//房间轮播图片集合
	private ArrayList<View> Position_list =null;//位置布局集合
	private PicPagerAdapter picAdapter = null;//房间轮播图片适配器
	private PlayHandler playAdvertHandler = null;//房间图片轮播图
	private LinearLayout property_lay;//房型属性布局
	private LinearLayout red_pk_lay;//红包优惠劵
	private LinearLayout specail_price_lay;//特惠房布局
	private Context mContext;
	private int flag=0;
	private ImageView time_increase_lay, time_decrease_lay;// 时间加减
	private TextView time_after_lay, time_before_lay;// 前增，后增
	private TextView week_day_in;//入住星期
	private TextView week_day_out;//离开星期
	/**
	 * Days from today to the committed check-in date. On confirm, the date dialog compares this
	 * and mCount with the working copies to decide whether the room list must be requested again.
	 */
	private int mCheckInInterval = 0;
	/**
	 * Committed number of nights. It starts at 1, so the default stay runs from today to tomorrow,
	 * and it is passed to the order screen with the dates.
	 */
	private int mCount = 1;
	private LinearLayout room_item_lay;//房间布局
	/**
	 * Working copy of mCheckInInterval edited by the date dialog. Integer.MIN_VALUE differs from
	 * any real interval, so the first updateBookTime call copies both committed dates into the
	 * dialog's labels.
	 */
	private int mTmpCheckInInterval = Integer.MIN_VALUE;
	/**
	 * Working night count of the date dialog. Each time the dialog opens, updateBookTime
	 * overwrites it with the committed count, so an edit that was never confirmed is dropped.
	 */
	private int mTmpCount;
	private String mMemberCode;
	private String mMerchantCode;
	/**
	 * Local time in yyyy-MM-dd HH:mm:ss form, taken when a room list reply arrives. The detail
	 * dialog measures the seconds since then to offset any snap-up countdown.
	 */
	private String mSnapUpInfoLoadedTime;
	private TextView mTxtHotelScore;
	private TextView mTxtScoreDesc;
	private ImageView mImgHotelDetailArrow;
	private LinearLayout mLayoutHotelDetail;//酒详细布局
	private LinearLayout mLayoutHotelDetailHeader;//酒店头部
	private TextView mTxtRoomListHint;//加载提示
	private ImageView mImgRoomShare;//房间详情 分享
	private ImageView mImgRoomFavorite;//房间详情 收藏
	private TextView mTxtRoomArea;//面积
	private TextView mTxtRoomBreakfast;//早饭
	private HotelData mHotelData;//酒店数据
	private ArrayList<PictureInfo> mPictures;
	private LayoutInflater mLayoutInflater;
	/**
	 * Committed dates in yyyyMMdd form. They are sent as beginTime and endTime in the room list
	 * request and handed to the order screen.
	 */
	private String mCheckInDate;
	private String mCheckOutDate;
	private String mTmpCheckInDate;
	private String mTmpCheckOutDate;
	private ImageView mImgCalendar;
	private RatingBar mRatingBarTotalScore;//评分
	private SnapUpLayoutUtil mSnapUpLayoutUtil;
	private ArrayList<HotelProperty> mPropertys;
	private ArrayList<UserCommentInfo> mComments;
	/**
	 * Booking window in days. The check-in may lie at most 89 days after today, and the check-in
	 * interval plus the nights may not exceed 90.
	 */
	private final int MAX_INTERVAL = 90;
	
	/**
	 * Index into mRoomsData of the room last tapped. The detail dialog, its book, share and
	 * favourite buttons and the favourite reply all read the room at this index.
	 */
	private int mSeletedRoomPosition;//房间位置
	private ArrayList<HotelRoomData> mRoomsData;
	private TextView mTxtRoomDetailPrice;
	private Button want_pay_now;//预定
	
	private TextView mTxtCheckInDate, mTxtCheckOutDate;//入住时间
	private TextView mTxtDayCount;
	private int mWindowHeight;
	private int mWindowWidth;
	/**
	 * Scroll height for the detail dialog, computed on the first pre-draw pass and then kept.
	 * Dialogs rebuilt later reuse the same height instead of measuring again.
	 */
	private int mDetailScrollMaxHeight;
	private ViewGroup mDetailFooterLayout;
	private ScrollView mDetailScrollView;
	private ViewGroup mLayoutPropertiesHint;
	private MerchantDiscountRule mHotelDiscountRule;
	
	/**
	 * Main-thread handler that fills the room detail dialog. Message 0 carries a room index; the
	 * click listeners set mSeletedRoomPosition to the same index before sending, and the room is
	 * read back through that field.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0://显示酒店详情 dialog
					int position = (Integer)msg.obj;
					// The dialog is built or toggled first, so the detail views referenced below
					// exist before they are filled. On the first call this creates all of them.
					showRoomDetailDialog(position);
					HotelRoomData roomInfo = mRoomsData.get(mSeletedRoomPosition);
					ViewGroup layoutActivity = (ViewGroup)showRoomDetailView.findViewById(R.id.layout_activity);
					// Rows left from the room shown before are removed, so the activity area holds
					// only this room's rows.
					layoutActivity.removeAllViews();
					int feedbackScore;
					// Wholesale mode shows the introducer feedback score and other modes show the
					// normal one. A score of zero or less adds no row.
					if (InitData.getIsWholesalePrice()) {
						feedbackScore = roomInfo.IntroducerFeedbackScore;
					} else {
						feedbackScore = roomInfo.NormalFeedbackScore;
					}
					if(feedbackScore > 0){//评分
						View itemActivityView = View.inflate(HotelActivity.this, R.layout.item_activity, null);
						((TextView) itemActivityView.findViewById(R.id.txt_key)).setText(getString(R.string.score));
						String desc = getString(R.string.score_desc);
						desc = MessageFormat.format(desc, feedbackScore);
						((TextView) itemActivityView.findViewById(R.id.txt_desc)).setText(desc);
						layoutActivity.addView(itemActivityView);
						layoutActivity.setVisibility(View.VISIBLE);
					}

					// Any countdown still running for the room shown before is stopped and dropped
					// before a new one may start.
					if (mSnapUpLayoutUtil != null) {
						mSnapUpLayoutUtil.stop();
						mSnapUpLayoutUtil = null;
					}
					if (roomInfo.mSnapUpInfo != null) {//秒杀活动
						mSnapUpLayoutUtil = new SnapUpLayoutUtil(HotelActivity.this, roomInfo.mSnapUpInfo, showRoomDetailView);
						mSnapUpLayoutUtil.setPriceInfo(mTxtRoomDetailPrice, roomInfo.getFinalPrice(), roomInfo.getNormalPrice());
						String currentTime = TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
						// Seconds between the room list load and now. For example, a load at
						// 10:00:00 and an opening at 10:02:30 give 150. Only a positive result is
						// passed to setTimeOffset before the snap-up layout is built from its
						// data.
						Long interval = TimeUtils.getSecInterval(mSnapUpInfoLoadedTime, currentTime, "yyyy-MM-dd HH:mm:ss");
						if (interval != null && interval > 0) {
							mSnapUpLayoutUtil.setTimeOffset(interval.intValue());
						}
						mSnapUpLayoutUtil.initSnapUpLayoutByData();
					} else {
						View snapUpBar = showRoomDetailView.findViewById(R.id.layout_snap_up);
						if (snapUpBar != null) {
							snapUpBar.setVisibility(View.GONE);
						}
						// Without a snap-up, the activity area stays visible only if the score row
						// above was added.
						layoutActivity.setVisibility(layoutActivity.getChildCount() > 0 ? View.VISIBLE : View.GONE);
						if (InitData.shouldBlockWholesalePrice()) {
							mTxtRoomDetailPrice.setText(getString(R.string.block_price));
						} else {
							mTxtRoomDetailPrice.setText(getSimpleDoubleString(roomInfo.getFinalPrice(),0.01));
						}
					}
					
					// Status 9 greys the book button, changes its text and makes it unclickable.
					// Any other status restores the green colour, the normal text and clicking,
					// which is needed because the same button is reused for every room.
					if(roomInfo.getStatus()==9){
						Log.i(tag, "if   "+"mSeletedRoomPosition>>"+mSeletedRoomPosition+"<<roomInfo.getStatus()>>>"+roomInfo.getStatus());
						want_pay_now.setBackgroundColor(Color.parseColor("#EFEFEF"));
						want_pay_now.setText("无法预订");
						want_pay_now.setClickable(false);
					}else{
						Log.i(tag, "else   "+"mSeletedRoomPosition>>"+mSeletedRoomPosition+"<<roomInfo.getStatus()>>>"+roomInfo.getStatus());
						want_pay_now.setBackgroundColor(Color.parseColor("#96cc3b"));
						want_pay_now.setText("预订");
						want_pay_now.setClickable(true);
					}
					
					// 设置收藏状态
					mImgRoomFavorite.setImageResource(roomInfo.mFavorite ? R.drawable.favorite_on : R.drawable.favorite_off);
					
					// The parent row of the area value, and below of the breakfast value, is
					// hidden when the value is empty, so no bare label is shown.
					if (!StringUtil.isEmpty(roomInfo.mArea)) {
						mTxtRoomArea.setText(roomInfo.mArea);
						((ViewGroup)mTxtRoomArea.getParent()).setVisibility(View.VISIBLE);
					} else {
						((ViewGroup)mTxtRoomArea.getParent()).setVisibility(View.GONE);
					}
					
					if (!StringUtil.isEmpty(roomInfo.mBreakfast)) {
						mTxtRoomBreakfast.setText(roomInfo.mBreakfast);
						((ViewGroup)mTxtRoomBreakfast.getParent()).setVisibility(View.VISIBLE);
					} else {
						((ViewGroup)mTxtRoomBreakfast.getParent()).setVisibility(View.GONE);
					}
					
					TextView room_type_name = (TextView) showRoomDetailView
							.findViewById(R.id.room_type_name);
					room_type_name.setText(roomInfo.getName());

					 //设备
					property_lay.removeAllViews();
					// Each room property becomes one row of the form name: value. A property of
					// type "s" shows its Value and any other type shows its Desc.
					if (roomInfo.getListProperty() != null) {
						int size = roomInfo.getListProperty().size();
						for(int p = 0 ; p < size ; p++) {//显示设备属性
							View vp = JJHUtil.inflateView(mContext,
									R.layout.item_room_property);
							TextView property_name = (TextView) vp
									.findViewById(R.id.property_name);
							HotelRoomProperty property = roomInfo.getListProperty().get(p);
							property_name.setText(property.getName() + ":");
							TextView property_desc = (TextView) vp
									.findViewById(R.id.property_desc);
							String desc;
							if (property.getType().equals("s")) {
								desc = property.getValue();
							} else {
								desc = property.getDesc();
							}
							property_desc.setText(desc);
							property_lay.addView(vp);
						}
					}

					 //优惠信息 优惠券
					List<HotelRoomCoupon> roomCoupon = roomInfo.getListCoupons();
					// The coupon section shows only when the room has a coupon list. The room list
					// parser sets that list only when SupportSendCoupon and count are both
					// positive.
					if (roomCoupon != null) {
						red_pk_lay.setVisibility(View.VISIBLE);
						red_pk_lay1.removeAllViews();
						int size = roomCoupon.size();
						for(int c = 0 ; c < size ; c++) {//显示优惠券
							HotelRoomCoupon coupon = roomCoupon.get(c);
							View vc = JJHUtil.inflateView(mContext,R.layout.coupon_item);
							TextView favourable_info_1 = (TextView) vc.findViewById(R.id.favourable_info_1);
							// Each coupon line joins the fixed words with the coupon's name,
							// amount, and description into one sentence.
							favourable_info_1.setText("送" + coupon.getName() + coupon.getAmount() + "元，" + coupon.getDesc());
							red_pk_lay1.addView(vc);
						}
						
					} else{
						red_pk_lay.setVisibility(View.GONE);
					}

					 //特惠房间
					if (roomInfo.isIsSale()) {
						specail_price_lay.setVisibility(View.VISIBLE);
					}else{
						specail_price_lay.setVisibility(View.GONE);
					}
					
					// The gift line, showing content and expiry time, is visible only when
					// SupportGift is positive.
					if (roomInfo.getSupportgift() > 0) {
						 //设置礼面信息
						TextView gift = (TextView) showRoomDetailView.findViewById(R.id.gift);
						gift.setText(roomInfo.getContent()+"，有效期至"+roomInfo.getTime());
						gift_info_lay.setVisibility(View.VISIBLE);
					}else{
						gift_info_lay.setVisibility(View.GONE);
					}
					
					    //房间图片
					if (roomInfo.getListImage() == null) {
						// Without room images the carousel area becomes INVISIBLE, which keeps its
						// space in the layout, and both the page list and the dot list are
						// emptied.
						picture_room_lay.setVisibility(View.INVISIBLE);
						picView.clear();
						if (picAdapter != null) {
							picAdapter.notifyDataSetChanged();
						}
						picture_room_position.removeAllViews();
						Position_list.clear();
					} else {

						picture_room_lay.setVisibility(View.VISIBLE);
						// 为了防止空指针现象 Postion_list
						if (Position_list == null) {
							Position_list = new ArrayList<View>();
						}
						if (picView == null) {
							picView = new ArrayList<View>();
						}
						// With a single image the stored page index goes back to 0, so the adapter
						// below starts on the only page.
						if (roomInfo.getListImage().size() == 1) {
							picPos = 0;
						}
						picView.clear();
						if (picAdapter != null) {
							picAdapter.notifyDataSetChanged();
						}

						picture_room_position.removeAllViews();
						Position_list.clear();

						List<HotelRoomImage> listImage = roomInfo.getListImage();
						int size = listImage.size();
						for (int n = 0; n < size; n++) {
							ImageView iview = new ImageView(mContext);
							iview.setScaleType(ScaleType.CENTER_CROP);
							picView.add(iview);
							
							String Icons = listImage.get(n).getUrl() ;
							Bitmap bm = ImageUtil.getLoadingBitmapBig(HotelActivity.this);
							FinalBitmap fmap=JJHUtil.getFinalBitmap(getApplicationContext());
							fmap.display(iview, Icons,bm,bm);
							
							View v = JJHUtil.inflateView(mContext,
									R.layout.view_home_advert_position_item);
							View vd = v.findViewById(R.id.position_view);
							// The dot at picPos modulo the image count is drawn as selected. For
							// example, picPos 4 with 3 images selects dot 1 and draws dots 0 and 2
							// as normal.
							if (n == (picPos % size)) {
								vd.setBackgroundResource(R.drawable.circle_advert_selected);
							} else {
								vd.setBackgroundResource(R.drawable.circle_advert_normal);
							}
							picture_room_position.addView(v);
							Position_list.add(v);
						}
						// The adapter wraps the same picView list, so once it exists it is only
						// told that the list changed, instead of being created again.
						if (picAdapter != null) {
							picAdapter.notifyDataSetChanged();
						} else {
							picAdapter = new PicPagerAdapter(picView);
						}
						picAdapter.currentPosition = picPos;
						// Auto-advance messages left from the room shown before are removed before
						// a new one is scheduled, so the old timer does not run alongside the new
						// one.
						if (playAdvertHandler == null) {
							playAdvertHandler = new PlayHandler();
						} else {
							playAdvertHandler.removeMessages(1);
						}
						// Swiping, the dot row and automatic paging are enabled only when there is
						// more than one picture. With one picture the pager stays still and the
						// dots are hidden.
						if (Position_list.size() > 1) {
							picture_room_viewpage.setCanSlipping(true);
							picture_room_position.setVisibility(View.VISIBLE);
							Message message = Message.obtain(playAdvertHandler,1);
							playAdvertHandler.sendMessageDelayed(message, ADVERT_PLAY_INTERVAL);
						} else {
							picture_room_position.setVisibility(View.GONE);
							picture_room_viewpage.setCanSlipping(false);
						}

						picture_room_viewpage.setAdapter(picAdapter);
						// A new listener replaces the old one each time a room is shown. It
						// captures this room's roomInfo, so the dot highlighting follows the
						// current room's image count.
						picture_room_viewpage
								.setOnPageChangeListener(new OnPageChangeListener() {
									@Override
									public void onPageScrollStateChanged(int arg0) {
									}
									@Override
									public void onPageScrolled(int arg0,
											float arg1, int arg2) {
									}
									@Override
									public void onPageSelected(int position) {
										for (int n = 0; n < Position_list.size(); n++) {
											View vd = Position_list
													.get(n)
													.findViewById(
															R.id.position_view);
											// The selected dot is the page index modulo the image
											// count. For example, page 5 with 3 images highlights
											// dot 2.
											if (n == (position% roomInfo.getListImage().size())) {
												vd.setBackgroundResource(R.drawable.circle_advert_selected);
											} else {
												vd.setBackgroundResource(R.drawable.circle_advert_normal);
											}
										}
										picAdapter.currentPosition = position;
									}

								});
						// The pager is moved to the adapter's stored position, which is 0 for a
						// fresh room unless picPos says otherwise.
						picture_room_viewpage.setCurrentItem(picAdapter.currentPosition);
						picture_room_viewpage.invalidate();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	};

	/**
	 * 房间图片轮播
	 */
	private class PlayHandler extends Handler {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			// Drops any other queued message of the same kind, so only one page turn is pending.
			// Unless the activity is finishing, it moves one page forward and wraps to 0 at the
			// end of picView (with 3 pages: 0, 1, 2, 0), then schedules itself again. Once the
			// activity is finishing, no new message is sent and the cycle stops.
			removeMessages(msg.what);
			if (!((Activity) mContext).isFinishing()) {
				if (picture_room_viewpage != null && picAdapter != null) {
					picAdapter.currentPosition++;
					if(picAdapter.currentPosition >= picView.size()){
						picAdapter.currentPosition=0;
					}
					picture_room_viewpage.setCurrentItem(picAdapter.currentPosition);
				}
				sendMessageDelayed(obtainMessage(msg.what),
						ADVERT_PLAY_INTERVAL);
			}
		}
	}

	/**
	 * Page index used to pick the selected dot and the starting page when the detail dialog fills
	 * its carousel.
	 */
	private int picPos;// 当前轮播图片位置

	/**
	 * Set the first time the facility hint icons are filled, so a later detail reload leaves them
	 * as first shown.
	 */
	private boolean mIsPropertyImageLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_hotel, true);
		mContext = HotelActivity.this;
		// Screen width and height are read once. The height is later used to size the scroll area
		// of the room detail dialog.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		mWindowWidth = displayMetrics.widthPixels;
		mWindowHeight = displayMetrics.heightPixels;

		mMemberCode = InitData.getMemberCode(getApplicationContext());
		mLayoutInflater = LayoutInflater.from(this);
		
		mHotelDiscountRule = new MerchantDiscountRule();
		mHotelData = new HotelData();
		// A retry after a failed load requests the details and the comments again. The room list
		// is not requested here, because a successful detail reply requests it.
		setReloadCallback(new ReloadDataCallback() {
			@Override
			public void reLoadData() {
				loadDetailInfo();
				loadCommnetInfo();
			}
		});
		// initialize must run before the loads, because it reads mMerchantCode from the intent
		// extras, and every request below sends that code.
		initialize();
		loadDetailInfo();
		loadSendCoupon(mMerchantCode);
		loadCommnetInfo();
	}

	@Override
	public void initialize() {
		setTitle(getString(R.string.hotel_info));
		showQRCodeButton(false);
		showFavoriteButton(true);
		showShareButton(true);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The merchant code comes from the "code" extra. Without extras, mMerchantCode stays
			// null.
			mMerchantCode = bundle.getString("code");
		}
		
		base_lay_botton_favorite.setOnClickListener(this);// 收藏
		base_lay_button_share.setOnClickListener(this);// 分享

		hotel_room_image = (ImageView) findViewById(R.id.hotel_room_image);
		hotel_room_image.setOnClickListener(this);
		// The default stay is check-in today and check-out mCount days later, that is one day,
		// both in yyyyMMdd form and shown as month and day.
		mCheckInDate= TimeUtils.getCurrentTime("yyyyMMdd");
		mCheckOutDate = TimeUtils.add(mCheckInDate, "yyyyMMdd", Calendar.DATE, mCount);
		mTxtCheckInDate = (TextView)findViewById(R.id.txt_check_in_date);
		mTxtCheckOutDate = (TextView)findViewById(R.id.txt_check_out_date);
		mTxtCheckInDate.setText(TimeUtils.getNewFormatDate(mCheckInDate, "yyyyMMdd", "MM月dd日"));
		mTxtCheckOutDate.setText(TimeUtils.getNewFormatDate(mCheckOutDate, "yyyyMMdd", "MM月dd日"));
		mTxtDayCount = (TextView)findViewById(R.id.time_acount);
		room_item_lay = (LinearLayout) findViewById(R.id.room_item_lay);
		mLayoutHotelDetailHeader = (LinearLayout)findViewById(R.id.layout_hotel_detail_header);
		mLayoutHotelDetailHeader.setOnClickListener(this);
		mTxtHotelScore = (TextView)findViewById(R.id.txt_hotel_score);
		mImgHotelDetailArrow = (ImageView)findViewById(R.id.img_hotel_detail_arrow);
		mRatingBarTotalScore = (RatingBar)findViewById(R.id.hotel_rating_comment_evaluates);
		mTxtRoomListHint = (TextView)findViewById(R.id.txt_room_list_hint);
		mTxtScoreDesc = (TextView)findViewById(R.id.txt_score_desc);
		mLayoutPropertiesHint = (ViewGroup)findViewById(R.id.layout_properties_hint);
		
		// Records "hotel" as the merchant type in shared preferences under KEY_MERCHANT_TYPE.
		SharedPreferencesUtil.setPerferences(HotelActivity.this, "KEY_MERCHANT_TYPE", "hotel");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// One listener serves the title-bar favourite and share buttons, the header image and the
		// other hotel views whose ids appear in the cases below.
		switch (v.getId()) {
		case R.id.base_lay_botton_favorite:
			favorite(mMerchantCode, m_bFavorite, false);
			break;
		case R.id.base_lay_button_share:
			share(mHotelData.getName(), mHotelData.getImage(), false, null);
			break;
		case R.id.hotel_lay_address:
			intent = new Intent(this, MapActivity.class);
			intent.putExtra("code", mHotelData.getMerchantCode());//商家编号
			intent.putExtra("name", mHotelData.getName());//酒店名
			intent.putExtra("address", mHotelData.getAddr());
			intent.putExtra("phone", mHotelData.getPhone());
			intent.putExtra("dis", mHotelData.getDistance());
			intent.putExtra("lng", mHotelData.getLng());
			intent.putExtra("lat", mHotelData.getLat());
			intent.putExtra("baidulng", mHotelData.getBaidulng());
			intent.putExtra("baidulat", mHotelData.getBaidulat());
			startActivity(intent);
			break;
		case R.id.hotel_lay_call:
			// Opens the dialer with a tel: URI built from the hotel phone, then reports the call
			// to the server for this merchant.
			Intent inten = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + mHotelData.getPhone()));
			startActivity(inten);
			LoadServerDataAPI.recordCallMerchant(this, mMerchantCode);
			break;
		case R.id.hotel_room_image:
			// The gallery receives the pictures as numbered extras starting at 1. For example, two
			// pictures give imagecount 2 plus title_1, url_1, width_1 and height_1, and the same
			// four keys ending in 2. Nothing opens until the detail reply has filled mPictures.
			if(mPictures!=null){//酒店轮播图片
				intent = new Intent(this, ShowImagesActivity.class);
				int size = mPictures.size();
				intent.putExtra("imagecount", size);
				for (int n = 0; n < size; n++) {
					PictureInfo info = mPictures.get(n);
					intent.putExtra("title_" + (n + 1), info.title);
					intent.putExtra("url_" + (n + 1), info.picUrl);
					intent.putExtra("width_" + (n + 1), info.width);
					intent.putExtra("height_" + (n + 1), info.height);
				}
				startActivity(intent);
			}
		
			break;
		// Both the comment header and the score text open the paged list of all comments for this
		// merchant, using the member code and the no-comments message.
		case R.id.layout_comment_header:
		case R.id.txt_hotel_score:
			intent = new Intent(this, CommonListActivity.class);
			intent.putExtra("title", getString(R.string.string_comment));
			intent.putExtra("membercode", mMemberCode);
			intent.putExtra("command", "BL_MerchantComments");
			intent.putExtra("paging", true);
			intent.putExtra("parameter", "filter=all&first=false&merchantcode=" + mMerchantCode);
			intent.putExtra("explainNoneData", getString(R.string.no_such_comments));
			startActivity(intent);
			break;
		case R.id.layout_date:
			showHotelBookTime() ;
			break;
		case R.id.layout_hotel_detail_header:
			showHotelDetail();
			break;
		}
	}

	/**
	 * 加载酒店详情
	 */
	private void loadDetailInfo() {
		// Coordinates are sent as empty strings unless a location exists and its longitude or
		// latitude exceeds 0.001. For example, a fix of 0.0, 0.0 is not sent.
		String strLng = "";
		String strLat = "";
		
		BDLocation loc = JJHUtil.getLocation();
		if(loc != null) {
			double lng = loc.getLongitude();
			double lat = loc.getLatitude();
			if(lng > 0.001 || lat > 0.001) {
				strLng = lng + "";
				strLat = lat + "";
			}
		}
		
		JSONObject json = new JSONObject();
		try {
		    json.put("merchantcode", mMerchantCode);
		    json.put("merchanttype", "hotel");
		    json.put("membercode", mMemberCode);
		    json.put("lat", strLat);
		    json.put("lng", strLng);
		    // The wholesale flag travels as the string "1" or "0". The room list request sends it
		    // the same way.
		    json.put("isWholesalePrice",InitData.getIsWholesalePrice()?"1":"0");
		} catch (JSONException e) {
		}
		LoadServerDataAPI.loadDataFromServer(this,"CMD_MerchantInfo",json.toString(),new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorCode,String resultMessage) {
						// A reply that arrives after the activity began finishing is dropped
						// without touching any view.
						if (isFinishing()) {
							return;
						}
						// A reply counts as usable only with an empty error code and a body of at
						// least 20 characters. Anything else starts a network check, shows the
						// server text or a retry toast, and shows the load-failed view.
						if (StringUtil.isEmpty(errorCode)&& (!StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20)) {
							try {
								JSONObject jsonObject = new JSONObject(resultMessage);
								
								// When error is not 0 the parsing below is skipped. The favourite
								// flag, the comment count and the room list request that follow
								// this block still run.
								if (jsonObject.optInt("error") == 0) {
									mHotelData.setFavorite(jsonObject.optInt("Favorite"));
									if (!jsonObject.isNull("Base")) {
										JSONObject baseObj = jsonObject.optJSONObject("Base");
										// Status 2 and status 0 each call showDialogAndFinish with
										// their own title and message. The parsing below still
										// runs while that dialog is up.
										int state = baseObj.optInt("status");
										if (state == 2) {
											showDialogAndFinish(getString(R.string.off_the_shelf_title),getString(R.string.merchant_off_the_shelf));
										} else if (state == 0) {
											showDialogAndFinish(getString(R.string.no_open_title),getString(R.string.merchant_no_open));
										}

										mHotelData.setShoptime(baseObj.optString("shoptime"));// 营业时间
										String distance = baseObj.optString("distance");
										TextView discount_hotel = (TextView) findViewById(R.id.discount_hotel);//距离
										if (StringUtil.isEmpty(distance)) {
											discount_hotel.setVisibility(View.GONE);
										} else {
											mHotelData.setDistance(distance);
											discount_hotel.setVisibility(View.VISIBLE);
											discount_hotel.setText("距您" + distance);
										}

										mHotelData.setPhone(baseObj.optString("phone"));
										mHotelData.setPercapitaconsume(baseObj.optString("percapitaconsume"));//人均消费
										mHotelData.setTypecode(baseObj.optString("typecode"));// 类型代号
										mHotelData.setDescription(baseObj.optString("description"));//描述
										mHotelData.setTypename(baseObj.optString("typename"));
										mHotelData.setName(baseObj.optString("name"));// 店名
										((TextView) findViewById(R.id.hotel_name)).setText(mHotelData.getName());
										
										
										String score = baseObj.optString("score");//酒店分数
										if(!StringUtil.isEmpty(score))  {
											// A score that is not numeric is treated as zero.
											float fScore;
											try {
												fScore = Float.parseFloat(score);
											} catch (NumberFormatException nfe) {
												fScore = 0.0f;
											}
											mHotelData.setScore(fScore);
											String scoreStr;
											// Score texts by value: 4.5 and up picks
											// score_recommend, 4.0 up to 4.5 picks
											// score_excellent, 3.0 up to 4.0 picks score_good, 1.0
											// up to 3.0 picks score_soso, and above 0 up to 1.0
											// picks score_bad. For example, "4.3" shows 4.3分 with
											// score_excellent. A score of 0 shows score_none and
											// hides the description.
											if(fScore > 0) {
												scoreStr = String.format("%.1f", fScore) + "分";//1位小数
												int scoreDescId;
												
												if(fScore >= 4.5){
													scoreDescId = R.string.score_recommend;//非常推荐
												}else if(fScore >= 4.0f) {
													scoreDescId = R.string.score_excellent;//非常好
												} else if(fScore >= 3.0f) {
													scoreDescId = R.string.score_good;//好
												} else if(fScore >= 1.0f) {
													scoreDescId = R.string.score_soso;//一般
												} else {
													scoreDescId = R.string.score_bad;//差
												}
												
												mTxtScoreDesc.setText(getString(scoreDescId));//分数描述
											} else {
												scoreStr = getString(R.string.score_none);//无
												mTxtScoreDesc.setVisibility(View.GONE);
											}
											
											mTxtHotelScore.setText(scoreStr);
											((TextView) findViewById(R.id.txt_hotel_score_2)).setText(scoreStr);
										} else {
											mHotelData.setScore(0.0f);
										}
										// The rating bar shows the stored score, which is 0 when
										// the reply had no score or a non-numeric one.
										mRatingBarTotalScore.setRating(mHotelData.getScore());//设置酒店分数 评分
										
										String headerImageUrl = baseObj.optString("image");//酒店顶部头图
										mHotelData.setImage(headerImageUrl);
										// A header image with an http or https URL is displayed
										// and tagged with "imageSetted". The tag stops the Images
										// block below from replacing it with the first gallery
										// picture. Its height then switches to WRAP_CONTENT.
										if (!StringUtil.isEmpty(headerImageUrl)) {
											String micon = headerImageUrl.toLowerCase(Locale.ENGLISH);
											if (micon.startsWith("http")) {
												FinalBitmap fmap = JJHUtil
														.getFinalBitmap(getApplicationContext());
												Bitmap bm = ImageUtil.getTransparentBitmap(getApplicationContext());
												fmap.display(hotel_room_image, headerImageUrl, bm, bm);
												hotel_room_image.setTag("imageSetted");
												ViewGroup.LayoutParams layoutParams = hotel_room_image.getLayoutParams();
												layoutParams.height = LayoutParams.WRAP_CONTENT;
												hotel_room_image.setLayoutParams(layoutParams);
											}
										}
									}
									
									// 取服务器时间SystemTime
									mHotelData.setSystemTime(jsonObject.optString("SystemTime"));

									// Address, traffic and both coordinate pairs are stored so the
									// map screen can receive them when the address is tapped.
									if (!jsonObject.isNull("Location")) {
										JSONObject locationObj = jsonObject.optJSONObject("Location");
										mHotelData.setTraffic(locationObj.optString("traffic"));//交通
										mHotelData.setAddr(locationObj.optString("addr"));//地址
										((TextView) findViewById(R.id.hotel_address)).setText(mHotelData.getAddr());
										
										mHotelData.setLng(locationObj.optString("lng"));
										mHotelData.setLat(locationObj.optString("lat"));
										mHotelData.setBaidulng(locationObj.optString("baidulng"));
										mHotelData.setBaidulat(locationObj.optString("baidulat"));
									}
									
									if (!jsonObject.isNull("Images")) {
										JSONObject imagesObj = jsonObject.optJSONObject("Images");
										// The picture count drives both the count label and the
										// loop that reads Image_1 up to Image_count into
										// mPictures, which is cleared first so a reload does not
										// repeat entries.
										int imageCount = imagesObj.optInt("count");
										TextView hotel_image_count = (TextView) findViewById(R.id.hotel_image_count);
										if (imageCount > 0) {
											hotel_image_count.setVisibility(View.VISIBLE);
											hotel_image_count.setText(imageCount + "张");
										} else {
											hotel_image_count.setVisibility(View.GONE);
										}
										
										if (imageCount > 0) {
											if (mPictures == null) {
												mPictures = new ArrayList<PictureInfo>();
											} else {
												mPictures.clear();
											}
											
											for (int i = 0; i < imageCount; i++) {
												JSONObject imgIdObj = imagesObj.optJSONObject("Image_" + (i + 1));
												PictureInfo info = new PictureInfo();
												info.title = imgIdObj.optString("Title");
												info.height = imgIdObj.optInt("Height");
												info.width = imgIdObj.optInt("Width");
												info.picUrl = imgIdObj.optString("URL");
												mPictures.add(info);
											}
									
											// With no header image tagged above, the first gallery
											// picture fills the header, again only when its URL
											// starts with http.
											if(hotel_room_image.getTag() == null){
												String menuIcon = mPictures.get(0).picUrl ;
												String micon = menuIcon.toLowerCase(Locale.ENGLISH);
												if (micon.startsWith("http")) {
													FinalBitmap fmap = JJHUtil.getFinalBitmap(getApplicationContext());
													Bitmap bm = ImageUtil.getTransparentBitmap(getApplicationContext());
													fmap.display(hotel_room_image,menuIcon,bm,bm);
												}
											}
										}
									}

									if (!jsonObject.isNull("Property")) {
										JSONObject proObj = jsonObject.optJSONObject("Property");
										int proCount = proObj.optInt("count");
										// Facilities are read from Prop_1 up to Prop_count. An
										// entry missing from the reply is skipped, so mPropertys
										// may hold fewer items than count.
										if (proCount > 0) {
											if (mPropertys == null) {
												mPropertys = new ArrayList<HotelProperty>();
											} else {
												mPropertys.clear();
											}
											
											for (int n = 0; n < proCount; n++) {
												JSONObject proIdObj = proObj.optJSONObject("Prop_" + (n + 1));
												if (proIdObj != null) {
													HotelProperty property = new HotelProperty();
													property.setIconWidth(proIdObj.optInt("IconWidth"));
													property.setName(proIdObj.optString("Name"));
													property.setValue(proIdObj.optString("Value"));// 值
													property.setIconHeight(proIdObj.optInt("IconHeight"));
													property.setType(proIdObj.optString("Type"));
													property.setIcon(proIdObj.optString("Icon"));
													property.setDesc(proIdObj.optString("Desc"));
													mPropertys.add(property);
												}
											}
										}
									}
									
									// Called after mPropertys is parsed, because the hint icons
									// are taken from its first entries.
									loadProertyImage();
									
									mHotelData.setMerchantCode(jsonObject.optString("MerchantCode"));
									mHotelData.setMerchantType(jsonObject.optInt("MerchantType"));
									// 折扣 begin
									boolean showLayoutGoodPrice = false;
									if (!jsonObject.isNull("Discount")) {//酒店折扣信息
										JSONObject discountObj = jsonObject.optJSONObject("Discount");
										mHotelData.setSupportFirstDiscount(discountObj.optInt("supportFirstDiscount"));//优惠
										mHotelData.setSupportdiscount(discountObj.optInt("supportdiscount"));
										// The discount rule is parsed only when supportdiscount is
										// positive and discountcontent is present. Automatic
										// selection of the first rule is turned off for this
										// screen.
										if (mHotelData.getSupportdiscount() > 0 && !discountObj.isNull("discountcontent")) {
											JSONObject disRuleObj = discountObj.optJSONObject("discountcontent");
											 //具体规则
											mHotelDiscountRule.parse(disRuleObj);
											mHotelDiscountRule.mCanAutoSelectFirst = false;
												
											String discountType = mHotelDiscountRule.getType();
											if(!StringUtil.isEmpty(discountType)) {
												TextView good_price_1 = (TextView) findViewById(R.id.good_price_1);//新客减
												if(mHotelDiscountRule.getFirstTimeDiscount() > 0) {
													good_price_1.setText("新客减" + getSimpleDoubleString(mHotelDiscountRule.getFirstTimeDiscount(), 0)  + "元");//设置新客减
													showLayoutGoodPrice = true;
												} else {
													good_price_1.setVisibility(View.GONE);//隐藏
												}
												
												TextView good_price_2 = (TextView) findViewById(R.id.good_price_2);//满减
												TextView good_price_3 = (TextView) findViewById(R.id.good_price_3);
												TextView good_price_4 = (TextView) findViewById(R.id.good_price_4);
												// The "full" type shows up to three spend
												// thresholds. Each threshold is shown only when its
												// discount is positive; for example, value 200 with
												// discount 20 reads 满 200 减 20 in the format of
												// getSimpleDoubleString. A threshold whose discount
												// is zero or less has its label hidden.
												if(discountType.equals("full")) {
												
													if(mHotelDiscountRule.getFullDiscount1() > 0) {
														good_price_2.setText("满" + getSimpleDoubleString(mHotelDiscountRule.getFullValue1(), 0)
																+ "减" + getSimpleDoubleString(mHotelDiscountRule.getFullDiscount1(), 0));//满 减
														showLayoutGoodPrice = true;
													} else {
														good_price_2.setVisibility(View.GONE);
													}
													
													if(mHotelDiscountRule.getFullDiscount2() > 0) {
														good_price_3.setText("满" + getSimpleDoubleString(mHotelDiscountRule.getFullValue2(), 0)
																+ "减" + getSimpleDoubleString(mHotelDiscountRule.getFullDiscount2(), 0));
														showLayoutGoodPrice = true;
													} else {
														good_price_3.setVisibility(View.GONE);
													}
													
													if(mHotelDiscountRule.getFullDiscount3() > 0) {
														good_price_4.setText("满" + getSimpleDoubleString(mHotelDiscountRule.getFullValue3(), 0)
																+ "减" + getSimpleDoubleString(mHotelDiscountRule.getFullDiscount3(), 0));
														showLayoutGoodPrice = true;
													} else {
														good_price_4.setVisibility(View.GONE);
													}
												} else if(discountType.equals("rate")) {
													
													double rate = mHotelDiscountRule.getDiscountRate();
													// A rate strictly between 0 and 1 is shown on a
													// ten-point scale. For example, 0.85 becomes 8.5 and
													// is printed with one decimal, while 0.8 becomes
													// exactly 8.0 and is printed as 8. Other rates hide
													// the label.
													if(rate > 0 && rate < 1) {
														rate = rate*10;
														String rateStr;
														if(rate == (int)rate) {//超值
															rateStr = "" + (int)rate;
														} else {
															rateStr = String.format("%.1f", rate);
														}
														good_price_2.setText("超值" + rateStr + "折");
														showLayoutGoodPrice = true;
													} else {
														good_price_2.setVisibility(View.GONE);
													}
													good_price_3.setVisibility(View.GONE);
													good_price_4.setVisibility(View.GONE);
												}
											}
										}
									}
									// The discount row is visible only if at least one label above
									// received text.
									findViewById(R.id.layout_good_price).setVisibility(showLayoutGoodPrice ? View.VISIBLE : View.GONE);
									 //折扣 end
								}
								
								// The title-bar favourite icon follows the Favorite value of the
								// reply, where any positive value counts as a favourite.
								m_bFavorite = (mHotelData.getFavorite() > 0);
								setFavoriteImage();
								
								JSONObject commentJson = jsonObject.optJSONObject("Comment");
								int commentCount;
								// A missing Comment object counts as zero comments, and both count
								// labels then show the none_comment text.
								if(commentJson == null) {
									commentCount = 0;
								} else {
									commentCount = commentJson.optInt("allcount");
								}
								TextView txtCommentCount1 = (TextView)findViewById(R.id.txt_comment_count);
								TextView txtCommentCount2 = (TextView)findViewById(R.id.txt_comment_count_2);
								txtCommentCount1.setVisibility(View.VISIBLE);
								txtCommentCount2.setVisibility(View.VISIBLE);
								if(commentCount <= 0) {
									String noneComment = HotelActivity.this.getString(R.string.none_comment);
									txtCommentCount1.setText(noneComment);
									txtCommentCount2.setText(noneComment);
								} else {
									String commentCountStr = getString(R.string.comment_count) + commentCount;
									txtCommentCount1.setText(commentCountStr);
									txtCommentCount2.setText(commentCountStr);
								}
								// The room list is requested only after a detail reply has been
								// handled, for the committed dates. A failed detail load or a
								// parse error therefore leaves the rooms unrequested until a
								// retry.
								hideLoadingView();
								loadRoomList(mCheckInDate, mCheckOutDate);
							} catch (JSONException e) {
								debug("loadDetailInfo():" + e.getMessage());
								showLoadFailedView();//加载失败显示 刷新按钮
							}
						} else {
							NetWorkUtil.beginCheckNetwork();
							if (StringUtil.isEmpty(resultMessage)) {
								JJHUtil.showToast(getApplicationContext(),getString(R.string.warn_loaddata_failed_refresh));
							} else {
								JJHUtil.showToast(getApplicationContext(),resultMessage);
							}
							showLoadFailedView();//加载失败显示 刷新按钮
						}
					}
				});
	}
	
	/**
	 * 加载入住时间内的房间列表
	 * @param beginTime
	 * @param endTime
	 */
	private void loadRoomList(String beginTime,String endTime) {
		// The old rooms are emptied and the list is hidden before the request, so mRoomsData and
		// the rows on screen are rebuilt together from the new reply.
		if(mRoomsData == null) {
			mRoomsData = new ArrayList<HotelRoomData>();
		} else  {
			mRoomsData.clear();
		}
		mTxtRoomListHint.setText(getString(R.string.string_loading));
		room_item_lay.setVisibility(View.GONE);
		
		JSONObject json = new JSONObject();
		try {
			json.put("merchantcode", mMerchantCode);
			json.put("membercode", mMemberCode);
			json.put("beginTime", beginTime);
			json.put("endTime", endTime);
			json.put("isWholesalePrice",InitData.getIsWholesalePrice()?"1":"0");
		} catch (JSONException e) {
			
		}
		String strParameter = json.toString();
		LoadServerDataAPI.loadDataFromServer(this,"CMD_HotelRoomsList", strParameter, new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorCode,String resultMessage) {
						if (isFinishing()) {
							return;
						}
						hideLoadingView();
						if (StringUtil.isEmpty(errorCode) && (!StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20)) {
							// The load time is recorded so that snap-up countdowns shown later can
							// be offset by the seconds since this reply arrived.
							mSnapUpInfoLoadedTime = TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss");
							// The snap-up check needs the stay dates in yyyy-MM-dd form, so the
							// committed yyyyMMdd dates are converted first.
							String checkInDate = TimeUtils.getNewFormatDate(mCheckInDate, "yyyyMMdd", "yyyy-MM-dd");
							String checkOutDate = TimeUtils.getNewFormatDate(mCheckOutDate, "yyyyMMdd", "yyyy-MM-dd");
							
							try {
								Log.e(tag, "resultMessage>>>"+resultMessage+"");
								JSONObject jsonObject = new JSONObject(resultMessage);
								if (jsonObject.optInt("error") == 0) {
									// Rooms are read from room_1 up to room_count. A missing entry
									// is skipped.
									int roomCount = jsonObject.optInt("count");
									if (roomCount > 0) {
										for (int m = 0; m < roomCount; m++) {
											JSONObject roomIdObj = jsonObject.optJSONObject("room_" + (m + 1));
											if (roomIdObj != null) {
												HotelRoomData roomInfo = new HotelRoomData();
												roomInfo.parse(roomIdObj);
												
												// Any snap-up offer that clearSnapUpInfoIfNotValid
												// rejects for the stay dates is cleared before the
												// room is used.
												roomInfo.clearSnapUpInfoIfNotValid(checkInDate, checkOutDate);
												// A room whose Price object has a missing, NaN or
												// negative FinalPrice is skipped, as is one whose
												// Base gives a MaxRoomNumber of 0 or less. A room
												// without a Price object is kept with whatever
												// parse() set.
												if (!roomIdObj.isNull("Price")) {
													JSONObject priceObj = roomIdObj.optJSONObject("Price");
													double finalPrice = priceObj.optDouble("FinalPrice");
													if(Double.isNaN(finalPrice) || finalPrice < 0) {
														continue;
													}
													roomInfo.setFinalPrice(finalPrice);
													
													if (!roomIdObj.isNull("Base")) {
														JSONObject basObj = roomIdObj.optJSONObject("Base");
														//可订房间数
														roomInfo.mMaxRoomNumber = basObj.optInt("MaxRoomNumber");
														if(roomInfo.mMaxRoomNumber <=0){
															continue;
														}
														roomInfo.setRoomtype(basObj.optString("RoomType"));
														roomInfo.setName(basObj.optString("Name"));
														roomInfo.setIspayback(basObj.optInt("IsPayBack"));//是否可退
														roomInfo.setBedType(basObj.optString("BedType"));// 床型
														roomInfo.setProductdesc(basObj.optString("ProductDesc"));// 描述
														roomInfo.setImage(basObj.optString("Image"));
														roomInfo.setWidth(basObj.optInt("ImageWidth"));
														roomInfo.setHeith(basObj.optInt("ImageHeight"));
														roomInfo.setStatus(basObj.optInt("Status"));
														roomInfo.setMaxUsingCouponAmount(basObj.optDouble("MaxUsingCouponAmount", 0));//最大用券量
														String area = basObj.optString("Area");
														// An area without a unit gets one. For example, "25"
														// becomes 25㎡, while a value already containing ㎡ or
														// 平 stays as it is.
														if(!StringUtil.isEmpty(area) && !area.contains("㎡") && !area.contains("平")) {
															area += "㎡";
														}
														roomInfo.mArea = area;
														roomInfo.mBreakfast = basObj.optString("Breakfast");
													}
													// 原价
													double normalPrice = priceObj.optDouble("NormalPrice", 0);
													// A NaN, zero or negative normal price fails the
													// positive test and is stored as 0.
													if(!(normalPrice > 0)) {
														normalPrice = 0;
													}
													roomInfo.setNormalPrice(normalPrice);
													roomInfo.setIsSale(priceObj.optBoolean("IsSale"));// 是否是特价
													roomInfo.setIsAverage(priceObj.optBoolean("IsAverage"));// 是均价 or 最低价
													// 周末价
													roomInfo.setWeekendPrice(priceObj.optDouble("WeekendPrice", 0));
													
													// Per-night prices are read only when DayCount is
													// positive and DaysPrice exists, from DayPrice_1 up
													// to DayPrice_DayCount.
													int dayCount = priceObj.optInt("DayCount");
													if (dayCount > 0) {
														JSONObject daysPriceJson = priceObj.optJSONObject("DaysPrice");
														if (daysPriceJson != null) {
															roomInfo.mDayPrices = new HashMap<String, Double>();
															for (int i = 0; i < dayCount; i++) {
																JSONObject dayPriceJson = daysPriceJson.optJSONObject("DayPrice_" + (i + 1));
																if (dayPriceJson != null) {
																	String date = dayPriceJson.optString("Date");
																	// Each day price is keyed by its night's date
																	// (yyyyMMdd), as HotelOrderActivity looks it up.
																	// A missing per-day FinalPrice defaults to 0.01,
																	// which passes the price > 0 test below. Only an
																	// explicit zero or negative price is dropped.
																	Double price = dayPriceJson.optDouble("FinalPrice", 0.01);
																	if (!StringUtil.isEmpty(date) && price > 0) {
																		roomInfo.mDayPrices.put(date,price);
																	}
																}
															}
														}
													}
												}
												
												//收藏
												roomInfo.mFavorite = (roomIdObj.optInt("Favorite") > 0);
												
												// A Gift object sets the gift support flag, and its
												// Info part, when present, gives the gift content
												// and expiry shown in the detail dialog.
												if (!roomIdObj.isNull("Gift")) {//礼物
													JSONObject giftObj = roomIdObj.optJSONObject("Gift");
													roomInfo.setSupportgift(giftObj.optInt("SupportGift"));
													if (!giftObj.isNull("Info")) {
														JSONObject infoObj = giftObj.optJSONObject("Info");
														roomInfo.setContent(infoObj.optString("Content"));
														roomInfo.setTime(infoObj.optString("EffectiveTime"));
													}
												}
												roomInfo.setProductcode(roomIdObj.optString("ProductCode"));
												// 读取房间图片
												if (!roomIdObj.isNull("Images")) {
													JSONObject imgsObj = roomIdObj.optJSONObject("Images");
													if (imgsObj != null) {
														// Room images are read from Image_1 up to
														// Image_count. The list is set only when count is
														// positive, so otherwise the detail dialog finds
														// null and hides its carousel.
														int imgCount = imgsObj.optInt("count");
														if (imgCount > 0) {
															List<HotelRoomImage> listImage = new ArrayList<HotelRoomImage>();
															//循环图片
															for (int j = 0; j < imgCount; j++) {
																JSONObject imgsIdObj = imgsObj.optJSONObject("Image_" + (j + 1));
																if (imgsIdObj != null) {
																	HotelRoomImage roomImg = new HotelRoomImage();
																	roomImg.setTitle(imgsIdObj.optString("Title"));
																	roomImg.setHeight(imgsIdObj.optInt("Height"));
																	roomImg.setWidth(imgsIdObj.optInt("Width"));
																	roomImg.setUrl(imgsIdObj.optString("URL"));
																	listImage.add(roomImg);
																}
															}
															roomInfo.setListImage(listImage);
														}
													}
												}

												// 读取房间属性
												if (!roomIdObj.isNull("Property")) {
													JSONObject propertyObj = roomIdObj.optJSONObject("Property");
													if (propertyObj != null) {
														// Room properties are read from Prop_1 up to
														// Prop_count and become the name and value rows of
														// the detail dialog.
														int proCount = propertyObj.optInt("count");//房间属性
														if (proCount > 0) {
															List<HotelRoomProperty> listProperty = new ArrayList<HotelRoomProperty>();
															for (int p = 0; p < proCount; p++) {
																JSONObject prosIdObj = propertyObj.optJSONObject("Prop_" + (p + 1));
																if (prosIdObj != null) {
																	HotelRoomProperty pros = new HotelRoomProperty();
																	pros.setIconHeight(prosIdObj.optInt("IconHeight"));
																	pros.setIconWidth(prosIdObj.optInt("IconWidth"));
																	pros.setName(prosIdObj.optString("Name"));
																	pros.setType(prosIdObj.optString("Type"));
																	pros.setValue(prosIdObj.optString("Value"));
																	pros.setIcon(prosIdObj.optString("Icon"));
																	pros.setDesc(prosIdObj.optString("Desc"));// 描述
																	listProperty.add(pros);
																}
															}
															roomInfo.setListP(listProperty);
														}
													}
												}
												
												// Coupons are read only when SupportSendCoupon is
												// positive. Then Coupon_1 up to Coupon_count are
												// read into a list that marks the row and fills the
												// dialog's coupon section.
												if (!roomIdObj.isNull("SendCoupon")) {
													JSONObject couponObj = roomIdObj.optJSONObject("SendCoupon");
													//是否支持赠送优惠券
													roomInfo.setSupportSendCoupon(couponObj.optInt("SupportSendCoupon"));
													if (roomInfo.getSupportSendCoupon() > 0) {
														int cCount = couponObj.optInt("count");//优惠券
														if (cCount > 0) {
															List<HotelRoomCoupon> listCoupon = new ArrayList<HotelRoomCoupon>();
															for (int i = 0; i < cCount; i++) {//可能多张优惠券
																JSONObject couponIdObj = couponObj.optJSONObject("Coupon_" + (i + 1));
																if (couponIdObj != null) {
																	HotelRoomCoupon coupon = new HotelRoomCoupon();
																	coupon.setAmount(couponIdObj.optInt("Amount"));//面额
																	coupon.setDesc(couponIdObj.optString("Desc"));//描述
																	coupon.setName(couponIdObj.optString("Name"));//名称
																	coupon.setType(couponIdObj.optInt("Type"));//类型
																	coupon.setValidityBeginTime(couponIdObj.optString("ValidityBeginTime"));//开始时间
																	coupon.setValidityEndTime(couponIdObj.optString("ValidityEndTime"));//结束时间
																	listCoupon.add(coupon);
																}
															}
															roomInfo.setListCoupons(listCoupon);
														}
													}
												}
												
												// Only rooms that passed the checks above are added.
												// The row index i used as a view tag below therefore
												// matches the position in mRoomsData.
												mRoomsData.add(roomInfo);
											}
										}
										
										if (mRoomsData.size() > 0) {
											room_item_lay.setVisibility(View.VISIBLE);
											room_item_lay.removeAllViews();
											int size = mRoomsData.size();
											// Read once for the whole list. When set, each price
											// shows as a fixed mask instead of its digits.
											boolean shouldBlockPrice = InitData.shouldBlockWholesalePrice();//是否屏蔽价格
											for (int i = 0; i < size; i++) {
												HotelRoomData data = mRoomsData.get(i);
												View viewRoomItem = JJHUtil.inflateView(mContext,R.layout.item_hotel_room);
												// 设置房间名字
												TextView txtRoomName = (TextView) viewRoomItem.findViewById(R.id.txt_room_name);
												txtRoomName.setText(data.getName());
												
												// 设置icon
												ImageView imgRoom = (ImageView) viewRoomItem.findViewById(R.id.room_image);
												String Icons = data.getImage();
												FinalBitmap fmap=JJHUtil.getFinalBitmap(getApplicationContext());
												fmap.display(imgRoom, Icons);
												

												if (data.getListCoupons() != null) {
													TextView red_packe = (TextView) viewRoomItem.findViewById(R.id.red_packe);
													red_packe.setVisibility(View.VISIBLE);
												}

												if (data.getSupportgift() > 0) {
													TextView spe_gift = (TextView) viewRoomItem.findViewById(R.id.spe_gift);
													spe_gift.setVisibility(View.VISIBLE);
												}

												// 描述 早餐 + 床型
												TextView txtRoomDesc = (TextView) viewRoomItem.findViewById(R.id.txt_room_desc);
												// The description is the breakfast text, four
												// spaces, then the bed type. With no breakfast, only
												// the bed type is shown.
												String desc = data.mBreakfast;
												if (!StringUtil.isEmpty(desc)) {
													desc += "    ";
												}
												desc += data.getBedType();
												txtRoomDesc.setText(desc);

												if (data.isIsAverage()) {//是否是均价
													View isAvergeView = viewRoomItem.findViewById(R.id.txt_is_average);
													isAvergeView.setVisibility(View.VISIBLE);
												}

												// 设置Price
												TextView room_price = (TextView) viewRoomItem.findViewById(R.id.room_price);
												double finalPrice = data.getFinalPrice();
												double normalPrice = data.getNormalPrice();
												// With a snap-up offer, the crossed-out price is
												// raised to at least the final price, and the sale
												// price is shown instead. For example, final 200,
												// normal 180 and sale 150 show 150 with 200 struck
												// through.
												if (data.mSnapUpInfo != null) {
													if (normalPrice < finalPrice) {
														normalPrice = finalPrice;
													}
													finalPrice = data.mSnapUpInfo.SalePrice;
												}

												String finalPriceStr;
												if(shouldBlockPrice) {
													finalPriceStr = "***.**";
												} else {
													finalPriceStr = BaseActivity.getFormatDoubleString(finalPrice,0.01);
												}
												// The last two characters are drawn at 80% size. For
												// a six-character price such as 128.00, start 4 and
												// end 6 shrink the trailing 00; the mask ***.**
												// shrinks its last two stars.
												int start = finalPriceStr.length()-2;
												int end = finalPriceStr.length();
												SpannableString spannableString = new SpannableString(finalPriceStr);
												// 价格末两位缩小显示
												spannableString.setSpan(new RelativeSizeSpan(0.8f),start, end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
												room_price.setText(spannableString);
												// 抗锯齿
												room_price.setPaintFlags(room_price.getPaintFlags()| Paint.ANTI_ALIAS_FLAG);

												TextView txtPriceNormal = (TextView) viewRoomItem.findViewById(R.id.txt_price_normal);
												// The normal price is struck through only when it is
												// above the shown price. Otherwise it is made
												// INVISIBLE, which keeps the row layout unchanged.
												if (finalPrice < normalPrice) {
													txtPriceNormal.setText(getFormatDoubleMoneyString(normalPrice));
													txtPriceNormal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
												} else {
													txtPriceNormal.setVisibility(View.INVISIBLE);
												}

												// 是否为特惠房
												if (data.isIsSale()) {
													viewRoomItem.findViewById(R.id.is_spe).setVisibility(View.VISIBLE);
												}

												View layoutRoomDetail = viewRoomItem.findViewById(R.id.room_detail_lay);//房间详情
												// The tag holds the index into mRoomsData. Tapping
												// the row sends it as message 0 to mHandler, which
												// opens and fills the detail dialog.
												layoutRoomDetail.setTag(i);
												layoutRoomDetail.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(View view) {
																mSeletedRoomPosition = (Integer) view
																		.getTag();
																Message msg = new Message();
																msg.what = 0;
																Log.e(tag, "onclick>>>mSeletedRoomPosition>>>>"+mSeletedRoomPosition);
																msg.obj = mSeletedRoomPosition;
																mHandler.sendMessage(msg);
															}
														});

												// 设置预定
												TextView buttonBookRoom = (TextView) viewRoomItem.findViewById(R.id.book_room);
												// A room with status 9 gets a book label that cannot
												// be clicked. Other rooms get a listener that reads
												// the room back through the tag index.
												if(mRoomsData.get(i).getStatus()==9){
													buttonBookRoom.setText("已过期");
													buttonBookRoom.setClickable(false);
													
												}else{
													buttonBookRoom.setTag(i);
													buttonBookRoom.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View view) {
															mSeletedRoomPosition = (Integer) view.getTag();
															HotelRoomData data = mRoomsData.get(mSeletedRoomPosition);
															// A final price below 0.01 is refused with a toast.
															// Otherwise the order screen opens with this room,
															// the committed dates and the night count.
															if (data.getFinalPrice() < 0.01) {
																showToast(getString(R.string.price_exception_can_not_order));
															} else {
																OrderData orderData = new OrderData(mHotelData.getMerchantCode(), mHotelData.getName(), data.getProductcode(), data.getName(), data.getFinalPrice(), data.mSnapUpInfo);
																Intent intentOrder = HotelOrderActivity.getStartIntent(HotelActivity.this,
																		mHotelData,
																		orderData,
																		data,
																		mCheckInDate,
																		mCheckOutDate,
																		mCount);
																// Request code 1001 makes onActivityResult reload
																// the room list when the order screen returns
																// RESULT_OK.
																startActivityForResult(intentOrder, 1001);
															}
														}
													});
												}
												

												ViewGroup layoutActivity = (ViewGroup)viewRoomItem.findViewById(R.id.layout_activity);
												// The same score row as in the detail dialog is
												// added to the list item, using the introducer or
												// normal score as the wholesale flag decides.
												int feedbackScore;
												if (InitData.getIsWholesalePrice()) {
													feedbackScore = data.IntroducerFeedbackScore;
												} else {
													feedbackScore = data.NormalFeedbackScore;
												}
												if(feedbackScore > 0){
													View itemActivityView = View.inflate(HotelActivity.this,
															R.layout.item_activity, null);
													((TextView) itemActivityView.findViewById(R.id.txt_key))
															.setText(getString(R.string.score));
													String desc2 = getString(R.string.score_desc);
													desc2 = MessageFormat.format(desc2, feedbackScore);
													((TextView) itemActivityView.findViewById(R.id.txt_desc))
															.setText(desc2);
													layoutActivity.addView(itemActivityView);
													layoutActivity.setVisibility(View.VISIBLE);
												}
												// A snap-up row with the offer's instruction text is
												// added only when the offer passes isValid.
												if(data.mSnapUpInfo != null && data.mSnapUpInfo.isValid()) {
													View itemActivityView = View.inflate(HotelActivity.this,
															R.layout.item_activity, null);
													((TextView) itemActivityView.findViewById(R.id.txt_key))
															.setText(getString(R.string.snap_up_2));
													String desc2 = getString(R.string.snap_up_desc);
													((TextView) itemActivityView.findViewById(R.id.txt_desc)).setText(data.mSnapUpInfo.SeckillInstruction);
													layoutActivity.addView(itemActivityView);
													layoutActivity.setVisibility(View.VISIBLE);
												}
												room_item_lay.addView(viewRoomItem);
											}
											room_item_lay.setVisibility(View.VISIBLE);
										} else {
											// A reply with no usable room, or a count of zero,
											// shows the none hint. An error field or a parse
											// failure shows the failed hint.
											mTxtRoomListHint.setText(getString(R.string.load_room_list_none));
										}
									} else {
										mTxtRoomListHint.setText(getString(R.string.load_room_list_none));
									}
								} else {
									mTxtRoomListHint.setText(getString(R.string.load_room_list_failed));
								}
							} catch (JSONException e) {
								debug("loadRoomInfo():" + e.getMessage());
								mTxtRoomListHint.setText(getString(R.string.load_room_list_failed));
							}
						} else {
							// On a transport failure the list hint shows the failed text, a
							// network check starts, and the server text or a retry toast is shown.
							mTxtRoomListHint.setText(getString(R.string.load_room_list_failed));
							NetWorkUtil.beginCheckNetwork();
							if (StringUtil.isEmpty(resultMessage)) {
								JJHUtil.showToast(getApplicationContext(),getString(R.string.warn_loaddata_failed_refresh));
							} else {
								JJHUtil.showToast(getApplicationContext(),resultMessage);
							}
						}
					}
				});
	}
	
	@SuppressLint("InflateParams")
	private void showRoomDetailDialog(int position) {
		// The first call inflates the layout, binds every detail view and listener, and shows the
		// dialog. Later calls either close a showing dialog, dropping it so the next call builds
		// everything again, or show the hidden dialog again.
		if (showRoomDetailMenu == null) {
			showRoomDetailView = mLayoutInflater.inflate(R.layout.hotel_room_detail, null);
			mDetailScrollView = (ScrollView)showRoomDetailView.findViewById(R.id.scroll_room_detail);
			ViewTreeObserver observer = showRoomDetailView.getViewTreeObserver();
			if (observer.isAlive()) {
				// Runs before the first draw, when the header and footer have heights, then
				// removes itself so the measuring happens once per dialog build.
				observer.addOnPreDrawListener(new OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (observer.isAlive()) {
							observer.removeOnPreDrawListener(this);
						}
						if(mDetailScrollMaxHeight <= 0) {//如果ScrollView没有设置最大高度，则设置其最大高度为 屏幕高度-标题条高度-订单小小按钮条高度-2*titleHeight
							Rect frame = new Rect();
							getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
							// Space taken outside the dialog is the status area top plus twice the
							// title height. For example, height 1920, top 60 and title 120 give
							// 300; with a header of 100 and a footer of 140, the scroll area gets
							// 1920 - 300 - 100 - 140 = 1380.
							int noneDialogHeight = frame.top + getTitleHeight() * 2;

							int dialogHeaderHeight = showRoomDetailView.findViewById(R.id.layout_room_detail_title).getHeight();
							int dialogFooterHeight = mDetailFooterLayout.getHeight();
							mDetailScrollMaxHeight = (mWindowHeight - noneDialogHeight - dialogHeaderHeight - dialogFooterHeight);
							
							ViewGroup.LayoutParams layoutParams = mDetailScrollView.getLayoutParams();
							layoutParams.height = mDetailScrollMaxHeight;
							mDetailScrollView.setLayoutParams(layoutParams);
						}
						return true;
					}
				});
			}
			
			// 初始化 房间详情界面
			property_lay = (LinearLayout) showRoomDetailView.findViewById(R.id.property_lay);
			ImageView room_layout_off = (ImageView) showRoomDetailView.findViewById(R.id.room_layout_off);
			picture_room_lay = (RelativeLayout) showRoomDetailView.findViewById(R.id.picture_room_lay);
			red_pk_lay = (LinearLayout) showRoomDetailView.findViewById(R.id.red_pk_lay);
			specail_price_lay = (LinearLayout) showRoomDetailView.findViewById(R.id.specail_price_lay);
			gift_info_lay = (LinearLayout) showRoomDetailView.findViewById(R.id.gift_info_lay);
			red_pk_lay1 = (LinearLayout) showRoomDetailView.findViewById(R.id.red_pk_lay1);
			picture_room_position = (LinearLayout) showRoomDetailView.findViewById(R.id.picture_room_position);
			picture_room_viewpage = (AdvertPagePager) showRoomDetailView.findViewById(R.id.picture_room_viewpage);
			
			// Closing the dialog also stops the room's snap-up countdown, so it does not keep
			// running while hidden.
			room_layout_off.setOnClickListener(new OnClickListener() {//关闭按钮 -  dialog
				@Override
				public void onClick(View v) {
					if (mSnapUpLayoutUtil != null) {
						mSnapUpLayoutUtil.stop();
						mSnapUpLayoutUtil = null;
					}
					
					showRoomDetailMenu.cancel();
				}
			});
			mTxtRoomDetailPrice = (TextView)showRoomDetailView.findViewById(R.id.room_want_pay);
			want_pay_now = (Button) showRoomDetailView.findViewById(R.id.want_pay_now);
			// Books the room at mSeletedRoomPosition with the same price rule as the list's book
			// label. After opening the order screen it stops the countdown and closes the dialog.
			want_pay_now.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HotelRoomData roomInfo = mRoomsData.get(mSeletedRoomPosition);
					
					if (roomInfo.getFinalPrice() < 0.01) {
						showToast(getString(R.string.price_exception_can_not_order));
					} else {
						OrderData orderData = new OrderData(mHotelData.getMerchantCode(), mHotelData.getName(), roomInfo.getProductcode(), roomInfo.getName(), roomInfo.getFinalPrice(), roomInfo.mSnapUpInfo);
						Intent intent = HotelOrderActivity.getStartIntent(HotelActivity.this, 
								mHotelData,
								orderData,
								roomInfo,
								mCheckInDate,
								mCheckOutDate,
								mCount);
						startActivityForResult(intent, 1001);//跳转订单界面
						
						if (mSnapUpLayoutUtil != null) {
							mSnapUpLayoutUtil.stop();
							mSnapUpLayoutUtil = null;
						}
						showRoomDetailMenu.cancel();
					}
				}
			});
			
			mImgRoomShare = (ImageView)showRoomDetailView.findViewById(R.id.img_room_share);
			mImgRoomFavorite = (ImageView)showRoomDetailView.findViewById(R.id.img_room_favorite);
			mImgRoomShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HotelRoomData roomInfo = mRoomsData.get(mSeletedRoomPosition);
					// A room share uses the room name and image, and passes the room's seckill
					// instruction, which replaces the default message when present.
					share(roomInfo.getName(), roomInfo.getImage(), true, roomInfo.mSeckillInstruction);
				}
			});
			mImgRoomFavorite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HotelRoomData roomInfo = mRoomsData.get(mSeletedRoomPosition);
					// The room favourite sends the room's product code, and the room's current
					// flag decides whether it is added or removed.
					favorite(roomInfo.getProductcode(), roomInfo.mFavorite, true);
				}
			});
			
			mTxtRoomArea = (TextView)showRoomDetailView.findViewById(R.id.txt_room_area_value);
			mTxtRoomBreakfast = (TextView)showRoomDetailView.findViewById(R.id.txt_room_breakfast_value);
			mDetailFooterLayout = (ViewGroup)showRoomDetailView.findViewById(R.id.hide_order_lay);
			
			Builder builder = new Builder(mContext);
			showRoomDetailMenu = builder.create();
			// The dialog is shown with a placeholder EditText view, then setContentView replaces
			// its content with the inflated detail layout.
			showRoomDetailMenu.setView(new EditText(mContext));
			showRoomDetailMenu.show();
			// 将自定义的布局文件设置给dialog
			showRoomDetailMenu.setContentView(showRoomDetailView);

			// 设置dialog在屏幕中显示的位置
			Window dialogWindow = showRoomDetailMenu.getWindow();
			// The dialog sits at the bottom, fills the screen width and slides in with the
			// MyDialogStyleBottom animation.
			LayoutParams l = dialogWindow.getAttributes();
			l.gravity = Gravity.BOTTOM; // 改变dialog出现的位置为底部
			l.windowAnimations = 1;// 设置窗口动画
			l.width = LayoutParams.MATCH_PARENT;//width
			dialogWindow.setWindowAnimations(R.style.MyDialogStyleBottom);// 使用动画的样式
			dialogWindow.setGravity(Gravity.BOTTOM);
		} else {
			if (showRoomDetailMenu.isShowing()) {
				if (mSnapUpLayoutUtil != null) {
					mSnapUpLayoutUtil.stop();
					mSnapUpLayoutUtil = null;
				}
				showRoomDetailMenu.cancel();
				Log.e(tag, " showRoomDetailMenu.cancel();");
				showRoomDetailMenu = null;//对话框可以让它等于空，当使用的时候在创建~
			} else {
				showRoomDetailMenu.show();
			}
		}
	}
	
	@SuppressLint("InflateParams")
	private void showHotelBookTime() {
		// The date dialog and its listeners are built once and reused. Every opening goes through
		// updateBookTime below.
		if (showTimeMenu == null) {
			
			showTimeView = mLayoutInflater.inflate(R.layout.hotel_book_room_time_dialog, null);
			((TextView) showTimeView.findViewById(R.id.txt_hotel_name)).setText(mHotelData.getName());
			showTimeView.findViewById(R.id.img_close).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showTimeMenu.cancel();
						}
					});

			book_time_in = (TextView) showTimeView.findViewById(R.id.book_time_in);
			book_time_out = (TextView) showTimeView.findViewById(R.id.book_time_out);
			
			week_day_in= (TextView) showTimeView.findViewById(R.id.week_day_in);
			week_day_out= (TextView) showTimeView.findViewById(R.id.week_day_out);
			
			mImgCalendar = (ImageView) showTimeView.findViewById(R.id.img_calendar);
			mImgCalendar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The calendar receives the working dates in yyyy-MM-dd form. Its result comes
					// back under request code 1008.
					Intent intent = CalendarActivity.getStartIntent(HotelActivity.this, 
							null,
							null,
							TimeUtils.getNewFormatDate(mTmpCheckInDate, "yyyyMMdd", "yyyy-MM-dd"),
							TimeUtils.getNewFormatDate(mTmpCheckOutDate, "yyyyMMdd", "yyyy-MM-dd"),
							null,
							null);
					startActivityForResult(intent, 1008);
				}
			});
			
			// 时间变化
			time_increase_lay = (ImageView) showTimeView.findViewById(R.id.time_increase_lay);
			time_decrease_lay = (ImageView) showTimeView.findViewById(R.id.time_decrease_lay);
			time_after_lay = (TextView) showTimeView.findViewById(R.id.time_after_lay);
			time_before_lay = (TextView) showTimeView.findViewById(R.id.time_before_lay);
			time_before_lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moving the check-in earlier adds a night, so the check-out stays fixed. For
					// example, interval 3 with 2 nights becomes interval 2 with 3 nights; at
					// interval 0 the button disables itself.
					if (mTmpCheckInInterval == 0) {
						time_before_lay.setEnabled(false);
					} else {
						mTmpCheckInInterval--;
						
						mTmpCount++;
						mTmpCheckInDate = TimeUtils.add(mTmpCheckInDate, "yyyyMMdd", Calendar.DATE, -1);
						
						book_time_in.setText(TimeUtils.getNewFormatDate(mTmpCheckInDate, "yyyyMMdd", "MM月dd日"));
						week_day_in.setText("(周" +TimeUtils.getDayOfWeek(mTmpCheckInDate, "yyyyMMdd") + ")");
						if (mTmpCheckInInterval == 0) {
							time_before_lay.setEnabled(false);
						}
						time_after_lay.setEnabled(true);
						time_decrease_lay.setEnabled(true);
						
					}
				}
			});
			// 入住时间后移
			time_after_lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moving the check-in later shifts both dates when the stay is one night.
					// Otherwise it removes a night and keeps the check-out. For example, interval
					// 88 with one night becomes 89 with the check-out 90 days out, which disables
					// this button and the add-night button.
					if(mTmpCheckInInterval == MAX_INTERVAL-1) {
						time_after_lay.setEnabled(false);
					} else {
						mTmpCheckInInterval++;//入住时间增加
						
						if (mTmpCount == 1) {//离开时间增加
							mTmpCheckOutDate = TimeUtils.add(mTmpCheckOutDate, "yyyyMMdd", Calendar.DATE, 1);
							book_time_out.setText(TimeUtils.getNewFormatDate(mTmpCheckOutDate, "yyyyMMdd", "MM月dd日"));
							week_day_out.setText("(周" +TimeUtils.getDayOfWeek(mTmpCheckOutDate, "yyyyMMdd") + ")");
						} else {//停留天数
							mTmpCount--;
							if(mTmpCount == 1) {
								time_decrease_lay.setEnabled(false);
							}
						}
						
						mTmpCheckInDate = TimeUtils.add(mTmpCheckInDate, "yyyyMMdd", Calendar.DATE, 1);
						
						book_time_in.setText(TimeUtils.getNewFormatDate(mTmpCheckInDate, "yyyyMMdd", "MM月dd日"));
						week_day_in.setText("(周" +TimeUtils.getDayOfWeek(mTmpCheckInDate, "yyyyMMdd") + ")");
						if(mTmpCheckInInterval == MAX_INTERVAL - 1) {
							time_after_lay.setEnabled(false);
							time_increase_lay.setEnabled(false);
						}
						time_before_lay.setEnabled(true);
					}
				}
			});

			time_decrease_lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes a night by moving the check-out one day earlier, down to a minimum
					// of one night.
					if (mTmpCount == 1) {
						time_decrease_lay.setEnabled(false);
					} else {
						//离开时间
						mTmpCount--;
						mTmpCheckOutDate = TimeUtils.add(mTmpCheckOutDate, "yyyyMMdd", Calendar.DATE, -1);
						book_time_out.setText(TimeUtils.getNewFormatDate(mTmpCheckOutDate, "yyyyMMdd", "MM月dd日"));
						week_day_out.setText("(周" +TimeUtils.getDayOfWeek(mTmpCheckOutDate, "yyyyMMdd") + ")");
						
						if (mTmpCount == 1) {
							time_decrease_lay.setEnabled(false);
						}
						time_increase_lay.setEnabled(true);
					}
				}
			});

			time_increase_lay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Adds a night by moving the check-out one day later, until check-in interval
					// plus nights reaches 90. For example, interval 85 with 5 nights is already at
					// the limit.
					if ((mTmpCheckInInterval + mTmpCount) == MAX_INTERVAL) {
						time_increase_lay.setEnabled(false);
					} else {
						mTmpCount++;
						
						mTmpCheckOutDate = TimeUtils.add(mTmpCheckOutDate, "yyyyMMdd", Calendar.DATE, 1);
						book_time_out.setText(TimeUtils.getNewFormatDate(mTmpCheckOutDate, "yyyyMMdd", "MM月dd日"));
						week_day_out.setText("(周" +TimeUtils.getDayOfWeek(mTmpCheckOutDate, "yyyyMMdd") + ")");
						
						if (mTmpCheckInInterval + mTmpCount == MAX_INTERVAL) {
							time_increase_lay.setEnabled(false);
						}
						time_decrease_lay.setEnabled(true);
					}
				}
			});

			Button btn_sure = (Button) showTimeView.findViewById(R.id.btn_sure);//确定
			btn_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean reload = false;
					
					// Equal sums of interval and nights mean the same check-out day, so only a
					// changed sum copies the check-out. Any date change sets reload.
					if (mCheckInInterval + mCount != mTmpCheckInInterval + mTmpCount) {
						mCheckOutDate = mTmpCheckOutDate;
						mTxtCheckOutDate.setText(TimeUtils.getNewFormatDate(mCheckOutDate, "yyyyMMdd", "MM月dd日"));
						reload = true;
					}
					if (mCheckInInterval != mTmpCheckInInterval) {
						mCheckInInterval = mTmpCheckInInterval;
						mCheckInDate = mTmpCheckInDate;
						mTxtCheckInDate.setText(TimeUtils.getNewFormatDate(mCheckInDate, "yyyyMMdd", "MM月dd日"));
						reload = true;
					}
					if(mCount != mTmpCount) {
						mCount = mTmpCount;
						mTxtDayCount.setText("共" + mCount + "晚");
					}
					
					showTimeMenu.cancel();
					// The room list is requested again only when a date changed. A change in the
					// night count alone also changes a date, because the check-in or check-out
					// moved.
					if(reload) {
						loadRoomList(mCheckInDate, mCheckOutDate);
					}
				}
			});
			//创建提示框
			Builder builder = new Builder(mContext);
			showTimeMenu = builder.create();
			// Built the same way as the room dialog, then sized to the full display width and
			// anchored at the bottom centre.
			showTimeMenu.setView(new EditText(mContext));
			showTimeMenu.show();
			// 将自定义的布局文件设置给dialog
			showTimeMenu.setContentView(showTimeView);

			// 设置dialog在屏幕中显示的位置
			Window dialogWindow = showTimeMenu.getWindow();
			LayoutParams l = dialogWindow.getAttributes();
			l.gravity = Gravity.BOTTOM; // 改变dialog出现的位置为底部
			l.windowAnimations = 1;// 设置窗口动画
			dialogWindow.setWindowAnimations(R.style.AnimBottom);// 使用动画的样式
			WindowManager wm = this.getWindowManager();
			Display d = wm.getDefaultDisplay();
			int width = d.getWidth();
			l.width = width;//dialog宽度
			dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			dialogWindow.setAttributes(l);
		}
		// Every opening resets the working fields to the committed dates, discarding edits from a
		// session that was closed without confirming.
		updateBookTime(mCheckInDate, mCheckOutDate, mCheckInInterval, mCount);
		showTimeMenu.show();
	}
	
	/**
	 * 显示酒店详情
	 */
	private void showHotelDetail() {
		// The facility grid is built on the first tap only. Later taps just toggle its visibility.
		if(mLayoutHotelDetail == null) {
			mLayoutHotelDetail = (LinearLayout)findViewById(R.id.layout_hotel_detail);//酒店详情
			
			LinearLayout hotel_advice_lay_1 = (LinearLayout) mLayoutHotelDetail
					.findViewById(R.id.hotel_advice_lay_1);
			LinearLayout hotel_advice_lay_2 = (LinearLayout) mLayoutHotelDetail
					.findViewById(R.id.hotel_advice_lay_2);
			LinearLayout hotel_advice_lay_3 = (LinearLayout) mLayoutHotelDetail
					.findViewById(R.id.hotel_advice_lay_3);
			TextView textView = (TextView) mLayoutHotelDetail.findViewById(R.id.txt_hotel_desc);
			String desc = mHotelData.getDescription();
			if (!StringUtil.isEmpty(desc)) {
				textView.setText(mHotelData.getDescription());//设置酒店描述 相当于说明
			}
			int size = 0;
			if (mPropertys != null) {
				size = mPropertys.size();//设置酒店属性 最多15个
			}
			
			if (size > 0) {//有酒店属性
				// At most 15 facilities are shown, five per row across the three row layouts.
				if (size > 15) {
					size = 15;
				}
				// 每行显示5个
				int line = (size / 5 + (size % 5 > 0 ? 1 : 0));// 几行
				for (int j = 0; j < line; j++) {//行数
					LinearLayout layout = null;
					switch (j) {
					case 0:
						layout = hotel_advice_lay_1;
						break;
					case 1:
						layout = hotel_advice_lay_2;
						break;
					case 2:
						layout = hotel_advice_lay_3;
						break;
					}
					int max = 5;// 最大值
					if (j == line - 1) {//最后一行
						max = (size % 5);//剩下的数量
						if (max == 0)
							max = 5;
					}
					
					for (int i = 0; i < max; i++) {//列
						View v1 = mLayoutInflater.inflate(R.layout.hotel_device_item_vertical, layout,
								false);
						ImageView hotel_adivice_image = (ImageView) v1.findViewById(R.id.hotel_adivice_image);
						TextView hotel_adivice_text = (TextView) v1.findViewById(R.id.hotel_adivice_text);
						HotelProperty property = (HotelProperty) mPropertys.get(j * 5 + i);
						// A facility icon is loaded only when its icon string is not empty. The
						// name is always set.
						if (!property.getIcon().equals("")) {
							JJHUtil.getFinalBitmap(this).display(hotel_adivice_image, property.getIcon());
						}
						hotel_adivice_text.setText(property.getName());
						layout.addView(v1);
					}
				}
			} else {//无酒店属性
				((ViewGroup)hotel_advice_lay_1.getParent()).setVisibility(View.GONE);
			}
		}
		
		// Hiding the grid brings back the icon hint row, provided any facilities exist, and turns
		// the arrow down. Showing the grid hides the hint and turns the arrow up.
		if (mLayoutHotelDetail.getVisibility() == View.VISIBLE) {//显示
			mLayoutHotelDetail.setVisibility(View.GONE);
			if(mPropertys != null && mPropertys.size() > 0) {
				mLayoutPropertiesHint.setVisibility(View.VISIBLE);
			}
			mImgHotelDetailArrow.setImageResource(R.drawable.ic_global_arrow_down);
		} else {
			mLayoutHotelDetail.setVisibility(View.VISIBLE);
			mLayoutPropertiesHint.setVisibility(View.GONE);
			mImgHotelDetailArrow.setImageResource(R.drawable.ic_global_arrow_up);
		}
	}
	
	/**
	 * 分享
	 * @param isRoom false:分享酒店 true:分享酒店房间
	 */
	private void share(String name, String image, boolean isRoom, String seckillInstruction) {
		// The hotel share uses the merchant message from the init data. The URL is always the
		// hotel's share URL, even for a room share. Without a login the login screen opens
		// instead.
		InitialisInfo initInfo = InitData.getInitialisInfo();
		String message;
		if(isRoom) {
			if(StringUtil.isEmpty(seckillInstruction)) {
				message = mHotelData.getName() + "的" + name + getString(R.string.share);
			} else {
				message = seckillInstruction;
			}
		} else {
			message = initInfo.getShareMerchantMessage();
		}
		if (isLoggedIn()) {
			JJHUtil.share(this,name,message,image,ConstantPool.getShareHotelUrl(mMerchantCode),ConstantPool.NORMAL_SHARE, "", mHotelData.getMerchantCode());
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}
	
	/**
	 * 收藏 宾馆 或房间
	 * @param code
	 * @param favorite
	 */
	private void favorite(final String code, final boolean favorite, final boolean isRoom) {
		// 未登录时跳转登录
		if (startLoginActivityIfNotLoggedIn(0)) {
			// Before the reply, the room icon is flipped and made unclickable, or the title-bar
			// button is disabled. The reply callback restores both before judging the result.
			if (isRoom) {
				mImgRoomFavorite.setImageResource(favorite ? R.drawable.favorite_off : R.drawable.favorite_on);
				mImgRoomFavorite.setClickable(false);
			} else {
				base_lay_botton_favorite.setEnabled(false);
			}
			
			if(StringUtil.isEmpty(mMemberCode)) {
				mMemberCode = InitData.getMemberCode(this);
			}
			JSONObject json = new JSONObject();
			try{
			    json.put("code", code);
			    json.put("type", isRoom ? "hotelroom" : "merchant");
			    json.put("membercode", mMemberCode);
			    // ope 0 removes a current favourite and ope 1 adds one. The type tells the server
			    // whether the code names a room or the merchant.
			    json.put("ope", favorite ? 0 : 1);
			}catch (JSONException e){
			}
			String strParameter=json.toString();
			LoadServerDataAPI.loadDataFromServer(this, "CMD_Favorite", strParameter,
					new DataLoadedCallback() {
						@Override
						public void dataLoadedCallback(String errorCode,
								String resultMessage) {
							if (isFinishing()) {
								return;
							}
							if(isRoom) {
								mImgRoomFavorite.setClickable(true);
								mImgRoomFavorite.setImageResource(favorite ? R.drawable.favorite_on : R.drawable.favorite_off);
							} else {
								base_lay_botton_favorite.setEnabled(true);
							}
							
							if (StringUtil.isEmpty(errorCode)
									&& !StringUtil.isEmpty(resultMessage)) {
								JSONObject jsonObject = null;
								JSONTokener tok = new JSONTokener(resultMessage);
								try {
									Object obj = tok.nextValue();
									if (obj != null) {
										jsonObject = (JSONObject) obj;
									}
									// Only a ret of "OK" flips the stored flag and the icon. For a
									// room, the flag changes only if the selected index still lies
									// inside mRoomsData. The toast then reports adding or
									// removing.
									if (jsonObject.optString("ret").equals("OK")) {
										if(isRoom) {
											if(mRoomsData.size() > mSeletedRoomPosition) {
												mRoomsData.get(mSeletedRoomPosition).mFavorite = !favorite;
											}
											mImgRoomFavorite.setImageResource(favorite ? R.drawable.favorite_off : R.drawable.favorite_on);
										} else {
											m_bFavorite = !m_bFavorite;
											setFavoriteImage();
										}
										//收藏 成功/已取消
										String strToast ="收藏成功";
										if (favorite) {
											strToast = "收藏已取消";
										} 
										JJHUtil.showToast(getApplicationContext(), strToast);
										// Sets this activity's result to RESULT_OK with its
										// launching intent after any successful favourite change.
										setResult(RESULT_OK, getIntent());
									}
								} catch (JSONException e) {
									Log.d("maplink","HotelActivity favorite:"+ e.getMessage());
								}
							} else {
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
	}
	
	/**
	 * 加载设施图标
	 */
	private void loadProertyImage() {
		// Fills up to four facility hint icons once. Without any facilities the whole hint row is
		// hidden.
		if(!mIsPropertyImageLoaded) {
			mIsPropertyImageLoaded = true;
			
			ImageView imgProperty1 = (ImageView)mLayoutPropertiesHint.findViewById(R.id.img_property_1);
			ImageView imgProperty2 = (ImageView)mLayoutPropertiesHint.findViewById(R.id.img_property_2);
			ImageView imgProperty3 = (ImageView)mLayoutPropertiesHint.findViewById(R.id.img_property_3);
			ImageView imgProperty4 = (ImageView)mLayoutPropertiesHint.findViewById(R.id.img_property_4);
			
			int size = 0;
			if(mPropertys != null) {
				size = mPropertys.size();
				if(size > 4) {
					size = 4;
				}
				FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(this);
				// The cases fall through to fill icons from the highest slot down. For example,
				// size 2 fills slots 2 and 1, and size 3 or 4 fills slots 3, 2 and 1.
				switch(size) {
				case 3:
				case 4:
					finalBitmap.display(imgProperty3, mPropertys.get(2).getIcon());
				case 2:
					finalBitmap.display(imgProperty2, mPropertys.get(1).getIcon());
				case 1:
					finalBitmap.display(imgProperty1, mPropertys.get(0).getIcon());
					break;
				}
			}
			
			// The hiding also falls through. For example, size 1 hides slots 2, 3 and 4, size 2
			// hides 3 and 4, size 3 hides 4, and size 0 hides the whole hint row.
			switch(size) {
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
	 * 加载评论
	 */
	private void loadCommnetInfo() {
		// Requests the first comments for the merchant. The reply holds commentcount and the
		// entries comment_1 up to comment_count.
		JSONObject json = new JSONObject();
		try {
			json.put("parameter", "merchantcode=" + mMerchantCode + "&first=true");
		} catch (JSONException e) {
		}
		
		LoadServerDataAPI.loadDataFromServer(HotelActivity.this,"BL_MerchantComments",json.toString(),new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorCode,String resultMessage) {
						if (isFinishing()) {
							return;
						}
						if (StringUtil.isEmpty(errorCode)&& (!StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20)) {
						
							JSONObject jsonObject = null;
							JSONTokener tokener = new JSONTokener(resultMessage);
							try {
								Object obj = tokener.nextValue();
								if (obj != null) {
									jsonObject = (JSONObject) obj;
								}

								// 评论总数
								int count = jsonObject.optInt("commentcount");
								if(mComments == null) {//获取的 前几个评论
									mComments = new ArrayList<UserCommentInfo>();
								}
								// The list and the comment views are both cleared, so a reload
								// does not repeat the comments.
								mComments.clear();
								
								// One listener shared by every folding arrow. Each arrow carries
								// itself, its comment text view and its UserCommentInfo as tags,
								// and a tap switches between the brief and the full text, with the
								// arrow direction following.
								View.OnClickListener clickListener = new View.OnClickListener() {//更多评论-点击展开文本
									@Override
									public void onClick(View v) {
										Object obj1 = v.getTag(R.id.comment_icon_down);
										Object obj2 = v.getTag(R.id.comment_txt_comment);
										UserCommentInfo info = (UserCommentInfo)v.getTag();
										if(obj2 != null && (obj2 instanceof TextView)) {
											if(!info.getIsBrief()) {
												((ImageView)obj1).setImageResource(R.drawable.ic_list_arrow_down);
												((TextView)obj2).setText(info.getBriefComment());
												info.setIsBrief(true);
											} else {
												((ImageView)obj1).setImageResource(R.drawable.ic_list_arrow_up);
												((TextView)obj2).setText(info.getComment());
												info.setIsBrief(false);
											}
										}
									}
								};
								ViewGroup layoutComments = (LinearLayout) findViewById(R.id.comment_lay);
								// The header and its divider from the layout stay; only the
								// comment rows after them are removed.
								int keep = layoutComments.indexOfChild(layoutComments.findViewById(R.id.layout_comment_header)) + 2;
								// For example, with the header at index 0, children 0 and 1 stay
								// and every child from index 2 on is removed.
								if (layoutComments.getChildCount() > keep) {
									layoutComments.removeViews(keep, layoutComments.getChildCount() - keep);
								}
								
								String strBrief;
								String strComment;
								for (int n = 0; n < count; n++) {//循环评论
									Object jObj = jsonObject.opt("comment_" + (n + 1));
									
									if (jObj != null) {
										JSONObject jComment = (JSONObject) jObj;
										UserCommentInfo info = new UserCommentInfo();
										String memberName = jComment.optString("membername");
										String memberCode = jComment.optString("membercode");
										info.setMemberCode(memberCode);
										info.setMemberName(memberName);
										info.setMerchantCode(jComment.optString("merchantcode"));
										info.setAppraiseTime(jComment.optString("appraisetime"));
										info.setScore((float)jComment.optDouble("score", 0));
										info.setSeqId(jComment.optString("seqid"));
										
										strComment = jComment.optString("comment");

										// getInt, unlike the opt calls, throws when replycount is
										// absent. The catch below then ends the loop, leaving the
										// comments added before it on screen.
										int replycount = jComment.getInt("replycount");
										if (replycount > 0) {//商家回复
											ArrayList<String> replys = new ArrayList<String>();
											for (int k = 0; k < replycount; k++) {
												String strReply = jComment.optString("comment_" + (n + 1) + "_reply_" + (k + 1));
												replys.add(strReply);
											}
											info.setReplys(replys);
										}
										// Comments longer than 90 characters get a brief form and
										// start folded, with a tappable arrow. Shorter ones show
										// in full without the arrow.
										if(strComment.length() > 90) {
											strBrief = StringUtil.getBrefComment(strComment);
											info.setBriefComment(strBrief);
											
											info.setIsBrief(true);
										}
										info.setComment(strComment);
										mComments.add(info);
										//显示评论
										View view = mLayoutInflater.inflate(R.layout.view_usercomment_item, null);
										TextView v = (TextView) view.findViewById(R.id.comment_txt_member_name);
										String name;
										if(!StringUtil.isEmpty(memberName)) {
											name = memberName;
										} else if(!StringUtil.isEmpty(memberCode)) {
											name = memberCode;
										} else {
											name = "*";
										}
										// Names are masked to their first and last character. For
										// example, "ab" shows a**b, and with no name or code the
										// "*" fallback shows ***.
										v.setText(name.charAt(0) + "**" + name.charAt(name.length()-1));
										
										TextView v1 = (TextView) view.findViewById(R.id.comment_txt_time);
										v1.setText(info.getAppraiseTime());
										
										//评论内容
										TextView v2 = (TextView) view.findViewById(R.id.comment_txt_comment);
										
										ImageView comment_icon_down = (ImageView)view.findViewById(R.id.comment_icon_down);
										if(info.getBriefComment() != null) {
											v2.setText(info.getBriefComment());
											comment_icon_down.setVisibility(View.VISIBLE);
											comment_icon_down.setOnClickListener(clickListener);
											comment_icon_down.setTag(R.id.comment_icon_down, comment_icon_down);
											comment_icon_down.setTag(R.id.comment_txt_comment, v2);
											comment_icon_down.setTag(info);
										} else {
											v2.setText(info.getComment());
											comment_icon_down.setVisibility(View.GONE);
										}
									
										//星评rating
										RatingBar bar = (RatingBar) view
												.findViewById(R.id.comment_rating_score);
										bar.setRating(info.getScore());
										
										info.setReplyCount(replycount);
										if(replycount > 0) {
											ArrayList<String> replys = info.getReplys();
											if(replys != null && replys.size() > 0) {
												View layout = view.findViewById(R.id.comment_layout_reply);
												layout.setVisibility(View.VISIBLE);
												TextView reply = (TextView) view
														.findViewById(R.id.comment_txt_reply);
												
												// Replies are joined with newlines, and the
												// five-character prefix is coloured by a span
												// covering indices 0 to 5.
												String strRep = "";
												for(int k = 0; k < replys.size(); k++) {
													if(!StringUtil.isEmpty(strRep)) {
														strRep += "\n";
													}
													strRep += replys.get(k);
												}
												strRep = "商家回复:" + strRep;
												SpannableString ss = new SpannableString(strRep);
												ss.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.mediumaquamarine)), 0, 5,
														Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
												reply.setText(ss);
											}
										}
										
										layoutComments.addView(view);
									}
								}
							} catch (JSONException e) {
								Log.d("maplink", "loadDetailInfo:" + e.getMessage());
							}
						} else {
							NetWorkUtil.beginCheckNetwork();
							if (StringUtil.isEmpty(resultMessage)) {
								JJHUtil.showToast(getApplicationContext(),getString(R.string.warn_loaddata_failed_refresh));
							} else {
								JJHUtil.showToast(getApplicationContext(),resultMessage);
							}
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored entirely, including those for request codes not
		// handled here.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001://订单返回，重新加载
				loadRoomList(mCheckInDate, mCheckOutDate);
				break;
			case 1008:
				// The calendar returns yyyy-MM-dd dates, which are converted to yyyyMMdd. Only the
				// dialog's working fields change, and the choice is committed when the dialog is
				// confirmed.
				String checkInDate = data.getStringExtra("selectedDate1");
				String checkOutDate = data.getStringExtra("selectedDate2");
				// 默认入住时间
				checkInDate = TimeUtils.getNewFormatDate(checkInDate, "yyyy-MM-dd", "yyyyMMdd");
				checkOutDate = TimeUtils.getNewFormatDate(checkOutDate, "yyyy-MM-dd", "yyyyMMdd");
				// For example, today as the 10th, check-in on the 12th and check-out on the 15th
				// give interval 2 and count 3.
				int checkInInterval = TimeUtils.getDayInterval(TimeUtils.getCurrentTime("yyyyMMdd"), checkInDate, "yyyyMMdd");
				int count = TimeUtils.getDayInterval(checkInDate, checkOutDate, "yyyyMMdd");
				updateBookTime(checkInDate, checkOutDate, checkInInterval, count);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Loads a date choice into the date dialog's working fields and labels, then re-enables the
	 * four stepping buttons to match. Equal sums of interval and count mean the same check-out
	 * day, so the check-out label is rewritten only when the sum changes.
	 */
	private void updateBookTime(String checkInDate, String checkOutDate, int checkInInterval, int count) {
		if ((mTmpCheckInInterval + mTmpCount) != (checkInInterval + count)) {
			mTmpCheckOutDate = checkOutDate;
			String timeOut = TimeUtils.getNewFormatDate(mTmpCheckOutDate, "yyyyMMdd", "MM月dd日");
			book_time_out.setText(timeOut);
			week_day_out.setText("(周" +TimeUtils.getDayOfWeek(mTmpCheckOutDate, "yyyyMMdd") + ")");
		}
		if (mTmpCheckInInterval != checkInInterval) {
			mTmpCheckInDate = checkInDate;
			mTmpCheckInInterval = checkInInterval;
			book_time_in.setText(TimeUtils.getNewFormatDate(mTmpCheckInDate, "yyyyMMdd","MM月dd日"));
			week_day_in.setText("(周" +TimeUtils.getDayOfWeek(mTmpCheckInDate, "yyyyMMdd") + ")");
		}
		mTmpCount = count;
		// Earlier is enabled after today, later before day 89, fewer nights above one night, and
		// more nights while interval plus nights stays below 90.
		time_before_lay.setEnabled(mTmpCheckInInterval > 0);
		time_after_lay.setEnabled(mTmpCheckInInterval < MAX_INTERVAL-1);
		time_decrease_lay.setEnabled(mTmpCount > 1);
		time_increase_lay.setEnabled((mTmpCheckInInterval + mTmpCount) >= MAX_INTERVAL ? false : true);
	}

}
