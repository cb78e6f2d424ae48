/*
 * A hotel room order form screen. It receives the hotel, room, stay dates and night count by
 * intent, shows them, and lets the user choose a room count with plus/minus buttons or a grid of
 * number buttons. The room count is capped either by snap-up stock or by the room's own maximum.
 * Each count change recomputes mQuantity as rooms × nights, reapplies the discount or coupon and
 * then the platform voucher through inherited helpers, and refreshes the price texts. Submitting
 * builds an OrderParam and either places a free order or opens the order generation screen with
 * request code 200. A lazily built bottom dialog shows room details with an auto-advancing picture
 * pager, sharing and favoriting.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.adapter.PicPagerAdapter;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.DiscoutCouponRule;
import com.pellator.traverclient.data.HotelData;
import com.pellator.traverclient.data.HotelRoomData;
import com.pellator.traverclient.data.HotelRoomProperty;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.InitialisInfo;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.order.OrderBaseActivity;
import com.pellator.traverclient.order.OrderGenarateActivity;
import com.pellator.traverclient.order.OrderParam;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.AdvertPagePager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *  订单填写页面-酒店
 */
public class HotelOrderActivity extends OrderBaseActivity implements View.OnClickListener {
	private Context mContext;

	private RelativeLayout picture_room_lay;
	private LinearLayout red_pk_lay;
	private LinearLayout red_pk_lay1;
	private LinearLayout specail_price_lay;
	private LinearLayout gift_info_lay;
	private TextView gift;
	private LinearLayout picture_room_position;
	private AdvertPagePager picture_room_viewpage;
	private TextView room_type_name;
	private ImageView mImgRoomShare;
	private ImageView mImgRoomFavorite;
	private TextView mTxtRoomArea;
	private TextView mTxtRoomBreakfast;
	private ViewGroup mDetailFooterLayout;

	private TextView hotel_name;
	private TextView begintime;

	private TextView endtime;

	private RelativeLayout room_detail;
	private ImageView room_layout_off;

	private LinearLayout add_down_lay;
	private EditText order_people_writer;
	private EditText phone_number;
	private TextView room_count;
	private TextView favourable_info_1;
	private View room_count_down;
	private View room_count_add;
	private TextView bedtype;
	private TextView roomtype;
	private TextView mTextDayCount;
	/**
	 * Grid toggle state: 0 means the number grid is hidden and the arrow points down; 1 means the
	 * grid is shown and the arrow points up.
	 */
	private int tab = 0;
	private ImageView mImageRoomDropdown;
	private GridView mGridNumbers;
	private LinearLayout property_lay;
	private RelativeLayout hotel_pay_detail;
	private RelativeLayout layout_six;
	private LinearLayout submit_order;
	private EditText tv_remark;

	private HotelRoomData mRoomData = null;// 菜单选择的房间
	private HotelData mHotelData;// 酒店数据
	private int mRoomCount = 1;// 预订的房间的数量
	/**
	 * Read from the intent and never changed here, so each room-count change only rescales
	 * mQuantity = mRoomCount × mDayCount.
	 */
	private int mDayCount;// 预住的天数

	private String contactphone = "";
	private String liveTime = "";
	private String outTime = "";
	private String remark = "";
	private String contact = "";

	/**
	 * Pager pages, one ImageView per room image; they are kept index-aligned with the indicator
	 * views in Position_list.
	 */
	private ArrayList<View> picView = null;
	private ArrayList<View> Position_list = null;
	private PicPagerAdapter picAdapter = null;
	private PlayHandler playAdvertHandler = null;
	/**
	 * Delay in milliseconds between automatic picture advances in the room detail pager.
	 */
	private static int ADVERT_PLAY_INTERVAL = 5000;

	/**
	 * Start page for the picture pager and its highlighted indicator; it is set to 0 when the room
	 * has exactly one image.
	 */
	private int picPos;

	/**
	 * Created on the first showRoomDialog call and reused afterwards, so the inflated detail views
	 * are built only once.
	 */
	private AlertDialog showRoomDetailMenu;
	private View showRoomDetailView;
	private TextView mTxtLastNumber;// 记录上次点击的按钮,以便修改之前点击原按钮的显示效果

	/**
	 * Height cap for the detail scroll area, computed once in the pre-draw listener; a value of 0
	 * or less means it has not been computed yet.
	 */
	private int mDetailScrollMaxHeight;
	private ScrollView mDetailScrollView;
	/**
	 * Full display height captured in onCreate, used as the starting point for the detail dialog
	 * height budget.
	 */
	private int mWindowHeight;

	private TextView mTxtTypeAndDays;

	private static final String tag = "HotelOrderActivity";

	private LayoutInflater m_inflater;

	/**
	 * Extras are stored under fixed keys that parseExtras reads back; liveTime and outTime must be
	 * "yyyyMMdd" strings, because getDateWithWeek and showChargeDetails parse them in that form.
	 */
	public static Intent getStartIntent(Activity activity, HotelData hotelData, OrderData merchantBasicData, HotelRoomData roomData,
														  String liveTime , String outTime , int dayCount) {
		Intent intent = new Intent(activity, HotelOrderActivity.class);
		intent.putExtra("hotelData", hotelData);
		intent.putExtra("orderData", merchantBasicData);
		intent.putExtra("roomData", roomData);
		intent.putExtra("liveTime", liveTime);
		intent.putExtra("outTime", outTime);
		intent.putExtra("dayCount", dayCount);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the layout id and window height are already set when
		// the superclass method runs.
		mContentLayoutId = R.layout.activity_hotel_order;
		mContext = this;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mWindowHeight = metrics.heightPixels;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void parseExtras(Bundle extras) {
		super.parseExtras(extras);
		mHotelData = (HotelData) extras.getSerializable("hotelData");
		mDayCount = extras.getInt("dayCount");
		// mRoomCount is still 1 here, so the initial quantity equals the night count; for example,
		// 3 nights gives mQuantity 3.
		mQuantity = mDayCount * mRoomCount;
		liveTime = extras.getString("liveTime");
		outTime = extras.getString("outTime");
		mRoomData = (HotelRoomData) extras.getSerializable("roomData");
		// A sale (special price) room disables discounts and coupons: see calculationDiscount,
		// initialize and the layout_six click.
		mIsSpecialPrice = mRoomData.isIsSale();
	}

	@Override
	public void initialize(){
		super.initialize();
		hotel_name = (TextView) findViewById(R.id.hotel_name);
		hotel_name.setText(mOrderData.mMerchantName);

		begintime = (TextView) findViewById(R.id.begintime);
		// liveTime and outTime come from the intent as yyyyMMdd and are shown as a localized date
		// followed by the weekday.
		begintime.setText(getDateWithWeek(liveTime));

		endtime = (TextView) findViewById(R.id.endtime);
		endtime.setText(getDateWithWeek(outTime));

		mTextDayCount = (TextView) findViewById(R.id.daycount);
		mTextDayCount.setText("共" + mDayCount + "晚");

		roomtype = (TextView) findViewById(R.id.roomtype);
		roomtype.setText(mRoomData.getName());
		bedtype = (TextView) findViewById(R.id.bedtype);
		bedtype.setText(mRoomData.getBedType());
		room_detail = (RelativeLayout) findViewById(R.id.room_detail);
		room_detail.setOnClickListener(this);
		add_down_lay = (LinearLayout) findViewById(R.id.add_down_lay);
		View view = JJHUtil.inflateView(mContext, R.layout.order_people_item);
		order_people_writer = (EditText) view
				.findViewById(R.id.order_people_writer);
		add_down_lay.addView(view);
		room_count = (TextView) findViewById(R.id.room_count);
		room_count.setText(mRoomCount + "间");
		room_count_down = findViewById(R.id.room_count_down);
		room_count_down.setOnClickListener(this);
		room_count_add = findViewById(R.id.room_count_add);
		room_count_add.setOnClickListener(this);
		phone_number = (EditText) findViewById(R.id.phone_number);
		tv_remark = (EditText) findViewById(R.id.tv_remark);
		layout_six = (RelativeLayout) findViewById(R.id.layout_six);
		layout_six.setOnClickListener(this);
		mTxtDiscountAndCouponTotal = (TextView) findViewById(R.id.coupon_and_favourate);
		mTxtNeedPay = (TextView) findViewById(R.id.tv_pay);
		hotel_pay_detail = (RelativeLayout) findViewById(R.id.hotel_pay_detail);
		hotel_pay_detail.setOnClickListener(this);
		submit_order = (LinearLayout) findViewById(R.id.submit_order);
		submit_order.setOnClickListener(this);
		mTxtTypeAndDays = (TextView) findViewById(R.id.txt_type_and_days);
		mTxtBaseTotal = (TextView) findViewById(R.id.txt_base_total);
		// Summary line combining bed type and night count, shown next to the base total.
		mTxtTypeAndDays.setText(mRoomData.getBedType() + "  " + mDayCount + "晚");

		View layoutVoucher = findViewById(R.id.layout_voucher);
		layoutVoucher.setOnClickListener(this);
		mTxtVoucherTotal = (TextView)layoutVoucher.findViewById(R.id.txt_voucher_amount);
		mTxtCouponAndVoucherTips = (TextView) findViewById(R.id.txt_coupon_and_voucher_tips);
		mImageRoomDropdown = (ImageView) findViewById(R.id.img_hotel_order_dropdown_arrow);

		// For sale rooms the discount/coupon total shows "unavailable" from the start, because
		// calculationDiscount is skipped for them.
		if (mRoomData.isIsSale()) {
			mTxtDiscountAndCouponTotal.setText(R.string.unavailable);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Result from OrderGenarateActivity, started on submit when payment is required; a
		// successful payment closes this form with RESULT_OK as well.
		case 200:// 酒店，从订单支付而来
			if (resultCode == RESULT_OK) {
				setResultOkAndFinish();
			}
			break;
		// Any other request, such as the discount, coupon or voucher pickers, is handled by the
		// base class, and then prices are redrawn with the new selection.
		default:// 从订单填写页面发起的请求
			Log.e(tag, "onActivityResult: 酒店订单");
			super.onActivityResult(requestCode, resultCode, data);
			refreshAllPriceText(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_order:
			// Validation order: order timeout first, then a non-empty contact name, then an
			// 11-digit phone check; the first failure shows a toast and stops the submit.
			if(!isOrderTimeout()){
				if (!StringUtil.isEmpty(order_people_writer.getText().toString())) {
					contact = order_people_writer.getText().toString();
					contactphone = phone_number.getText().toString();
					if (!Utility.isPhoneNumberOk(contactphone)) {
						Toast.makeText(getApplicationContext(),
								R.string.please_input_correct_11_phone_number, Toast.LENGTH_SHORT).show();
						return;
					}
					// remark is overwritten only when the box has text; otherwise the field keeps
					// its previous value.
					if (!StringUtil.isEmpty(tv_remark.getText().toString())) {
						remark = tv_remark.getText().toString();
					}
					// The button is disabled only while the order is handed off; it is re-enabled
					// right after, because both branches below return without waiting for the
					// result.
					submit_order.setEnabled(false);
					// Raw amount due; the 0.01 floor in refreshAllPriceText affects only the
					// displayed text, so a zero total here still takes the free-order path.
					double needPay = getNeedPay();

					OrderParam param = new OrderParam();
					param.setBase(mOrderData.mMerchantCode, mRoomData.getProductcode(), mProductPrice,
							mRoomCount, getBaseTotal(), needPay, remark);
					param.setBeginAndEndTime(liveTime, outTime, mDayCount);
					param.setContactInfo(contact, contactphone);
					setDiscountAndCouponParam(param);
					String route = "ORD_GenarateHotelRoomOrder";
					String strParam = param.toString();
					// An exactly zero amount skips payment and posts the order directly; any other
					// amount goes through the payment screen, whose result arrives as request code
					// 200.
					if (needPay == 0) {
						freePay(route, strParam, ConstantPool.getUrlCgi(), true);
					} else {
						String tail = mOrderData.mMerchantName;
						String head = mRoomData.getName();
						startActivityForResult(
								OrderGenarateActivity.getStartIntent(this, route, strParam, tail, head),
								200);
					}
					submit_order.setEnabled(true);

					// The contact is saved only after a submit attempt gets past validation, so
					// onLoggedIn can prefill it next time.
					saveDefaultContactInfo(contact, contactphone);
				}  else {
					Toast.makeText(getApplicationContext(), "请填写联系人姓名",
							Toast.LENGTH_SHORT).show();
					}
			}
			break;
		case R.id.hotel_pay_detail:
			showChargeDetails();
			break;
		case R.id.layout_six: {
			// Discounts and coupons are refused for sale rooms with a toast; vouchers
			// (layout_voucher) are still selectable.
			if(mRoomData.isIsSale()) {
				Toast.makeText(this, MessageFormat.format(getString(R.string.discount_coupon_unavailable_in_specials),
											getString(R.string.room)), Toast.LENGTH_SHORT).show();
			} else {
				startSelectDiscountAndCouponActivityForResult(false);
			}
		}
			break;
		case R.id.layout_voucher: {
			startSelectDiscountAndCouponActivityForResult(true);
		}
			break;
		case R.id.room_count_add: {
			// Stops at the orderable limit set in initLayoutByOrderableQuantityLimit; the toast
			// wording depends on whether the snap-up stock or the room stock is the limit.
			if (mRoomCount >= mMaxOrderableQuantity){
				if (mIsSnapUpPrice) {
					showToast(MessageFormat.format(getString(R.string.product_not_enough), mRoomCount));
				} else {
					showToast(MessageFormat.format(getString(R.string.room_not_enough), mRoomCount));
				}
				break;
			}

			mRoomCount += 1;
			mQuantity = mRoomCount * mDayCount;
			// The previously highlighted grid button is restored to normal before the new count's
			// button (index count − 1) is highlighted.
			if (mTxtLastNumber != null) {
				mTxtLastNumber.setEnabled(true);
				mTxtLastNumber.setTextColor(mResources.getColor(R.color.primary_text));
			}
			// The grid holds at most 10 buttons; for example, with a limit of 15, going from 10 to
			// 11 leaves no matching button, so no button stays highlighted.
			if (mRoomCount <= mGridNumbers.getChildCount()) {
				mTxtLastNumber = (TextView)mGridNumbers.getChildAt(mRoomCount -1);
				mTxtLastNumber.setEnabled(false);
				mTxtLastNumber.setTextColor(mResources.getColor(R.color.blue));
			} else {
				mTxtLastNumber = null;
			}

			room_count.setText(mRoomCount + "间");

			// After any increment the count is at least 2, so the minus button is made visible.
			room_count_down.setVisibility(View.VISIBLE);

			quantityChanged();
		}
			break;
		case R.id.room_count_down: {
			// The count never drops below 1; presses at 1 are ignored.
			if (mRoomCount > 1){
				if (mRoomCount == 2){
				}
				mRoomCount -= 1;
				mQuantity = mRoomCount * mDayCount;
				if (mTxtLastNumber != null) {
					mTxtLastNumber.setEnabled(true);
					mTxtLastNumber.setTextColor(mResources.getColor(R.color.primary_text));
				}
				if (mRoomCount <= mGridNumbers.getChildCount()) {
					mTxtLastNumber = (TextView)mGridNumbers.getChildAt(mRoomCount -1);
					mTxtLastNumber.setEnabled(false);
					mTxtLastNumber.setTextColor(mResources.getColor(R.color.blue));
				}    else {
					mTxtLastNumber = null;
				}

				room_count.setText(mRoomCount + "间");
				quantityChanged();
			}

		}
		break;
		case R.id.room_detail: {
			showRoomDialog();
		}
			break;
		// A grid number button: its text is the room count to use, for example "4" sets 4 rooms
		// and a quantity of 4 × nights.
		case R.id.btn_number: {
			if (mTxtLastNumber != null) {
				mTxtLastNumber.setEnabled(true);
				mTxtLastNumber.setTextColor(mResources.getColor(R.color.primary_text));
			}

			mTxtLastNumber = (TextView) v;
			mTxtLastNumber.setEnabled(false);
			mTxtLastNumber.setTextColor(mResources.getColor(R.color.blue));
			int number = Utility.convertInt(((TextView) v).getText().toString());//从按钮获取文本数量
			mRoomCount = number;
			mQuantity = mRoomCount * mDayCount;

			room_count.setText(mRoomCount + "间");

			// This branch calls the inherited onQuantityChanged, whereas the plus and minus
			// buttons call quantityChanged defined below.
			onQuantityChanged();

			if (mRoomCount != 1) {
				room_count_down.setVisibility(View.VISIBLE);
			}
		}
			break;
		// Toggles the number grid and flips the arrow icon, with tab recording which state is
		// current.
		case R.id.img_hotel_order_dropdown_arrow: {
			if (tab == 0) {
				mGridNumbers.setVisibility(View.VISIBLE);

				tab = 1;
				mImageRoomDropdown.setImageResource(R.drawable.mm_submenu_up);

			} else {
				mGridNumbers.setVisibility(View.GONE);

				tab = 0;
				mImageRoomDropdown.setImageResource(R.drawable.mm_submenu_down);
			}
		}
		break;
		}
	}

	/**
	 * 点开房间详情
	 *
	 */
	private void showRoomDialog() {
		// First call builds and shows the dialog; later calls only toggle it between cancelled and
		// shown, so the room content is filled in only once.
		if (showRoomDetailMenu == null) {
			m_inflater = LayoutInflater.from(mContext);
			showRoomDetailView = m_inflater.inflate(
					R.layout.hotel_room_detail, null);

			mDetailScrollView = (ScrollView)showRoomDetailView.findViewById(R.id.scroll_room_detail);
			property_lay = (LinearLayout) showRoomDetailView.findViewById(R.id.property_lay);
			final ViewTreeObserver observer = showRoomDetailView.getViewTreeObserver();
			if (observer.isAlive()) {
				// Runs once before the first draw, when the header height is known, and then
				// removes itself.
				observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						if (observer.isAlive()) {
							observer.removeOnPreDrawListener(this);
						}
						if (mDetailScrollMaxHeight <= 0) {
							Rect rectgle= new Rect();
							Window window= HotelOrderActivity.this.getWindow();
							window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
							int dialogTop = rectgle.top;
							// Height budget: visible frame top (status bar) plus two title heights
							// are reserved; for example, 1920 − (72 + 2 × 144) − 150 header = 1410
							// px for the scroll area.
							int noneDialogHeight = rectgle.top + getTitleHeight() * 2;

							int dialogHeaderHeight = showRoomDetailView.findViewById(R.id.layout_room_detail_title).getHeight();
							int dialogFooterHeight = 0;
							int dialogMaxHeight = mWindowHeight - noneDialogHeight - dialogHeaderHeight - dialogFooterHeight;
							mDetailScrollMaxHeight = dialogMaxHeight;

							ViewGroup.LayoutParams layoutParams = mDetailScrollView.getLayoutParams();
							layoutParams.height = dialogMaxHeight;
							mDetailScrollView.setLayoutParams(layoutParams);
						}
						return true;
					}
				});
			}
			room_layout_off = (ImageView) showRoomDetailView.findViewById(R.id.room_layout_off);
			picture_room_lay = (RelativeLayout) showRoomDetailView.findViewById(R.id.picture_room_lay);
			red_pk_lay = (LinearLayout) showRoomDetailView.findViewById(R.id.red_pk_lay);
			specail_price_lay = (LinearLayout) showRoomDetailView.findViewById(R.id.specail_price_lay);
			gift_info_lay = (LinearLayout) showRoomDetailView.findViewById(R.id.gift_info_lay);
			gift = (TextView) showRoomDetailView.findViewById(R.id.gift);
			red_pk_lay1 = (LinearLayout) showRoomDetailView.findViewById(R.id.red_pk_lay1);
			picture_room_position = (LinearLayout) showRoomDetailView.findViewById(R.id.picture_room_position);
			picture_room_viewpage = (AdvertPagePager) showRoomDetailView.findViewById(R.id.picture_room_viewpage);
			room_type_name = (TextView) showRoomDetailView.findViewById(R.id.room_type_name);

			room_layout_off.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showRoomDetailMenu.cancel();
					// Closing the dialog also resets the grid toggle state to 0.
					tab = 0;
				}
			});

			mImgRoomShare = (ImageView)showRoomDetailView.findViewById(R.id.img_room_share);
			mImgRoomFavorite = (ImageView)showRoomDetailView.findViewById(R.id.img_room_favorite);

			mImgRoomShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					share(mRoomData.getName(), mRoomData.getImage(), true);
				}
			});

			mImgRoomFavorite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					favorite(mRoomData.getProductcode(), mRoomData.mFavorite, true);
				}
			});

			mTxtRoomArea = (TextView)showRoomDetailView.findViewById(R.id.txt_room_area_value);
			mTxtRoomBreakfast = (TextView)showRoomDetailView.findViewById(R.id.txt_room_breakfast_value);

			mDetailFooterLayout = (ViewGroup)showRoomDetailView.findViewById(R.id.hide_order_lay);
			mDetailFooterLayout.setVisibility(View.GONE);

			// The favorite icon reflects the room's current flag; favorite() flips it before the
			// server responds.
			mImgRoomFavorite.setImageResource(mRoomData.mFavorite ? R.drawable.favorite_on : R.drawable.favorite_off);

			if (!StringUtil.isEmpty(mRoomData.mArea)) {
				mTxtRoomArea.setText(mRoomData.mArea);
				((ViewGroup)mTxtRoomArea.getParent()).setVisibility(View.VISIBLE);
			} else {
				((ViewGroup)mTxtRoomArea.getParent()).setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(mRoomData.mBreakfast)) {
				mTxtRoomBreakfast.setText(mRoomData.mBreakfast);
				((ViewGroup)mTxtRoomBreakfast.getParent()).setVisibility(View.VISIBLE);
			} else {
				((ViewGroup)mTxtRoomBreakfast.getParent()).setVisibility(View.GONE);
			}

			room_type_name.setText(mRoomData.getName());
			property_lay.removeAllViews();

			if (mRoomData.getListProperty() != null) {
				for (int p = 0; p < mRoomData.getListProperty().size(); p++) {
					View vp = JJHUtil.inflateView(mContext, R.layout.item_room_property);
					TextView property_name = (TextView) vp
							.findViewById(R.id.property_name);
					HotelRoomProperty property = mRoomData.getListProperty().get(
							p);
					property_name.setText(property.getName() + ":");
					TextView property_desc = (TextView) vp
							.findViewById(R.id.property_desc);
					String desc;
					// A property of type "s" shows its value; any other type shows its
					// description.
					if (property.getType().equals("s")) {
						desc = property.getValue();
					} else {
						desc = property.getDesc();
					}
					property_desc.setText(desc);
					property_lay.addView(vp);
				}
			}
			// A non-null coupon list shows the coupon section, even if the list is empty; each row
			// reads name, amount in yuan, then description.
			if (mRoomData.getListCoupons() != null) {
				red_pk_lay.setVisibility(View.VISIBLE);
				red_pk_lay1.removeAllViews();
				for (int c = 0; c < mRoomData.getListCoupons().size(); c++) {
					View vc = JJHUtil.inflateView(mContext, R.layout.coupon_item);
					favourable_info_1 = (TextView) vc
							.findViewById(R.id.favourable_info_1);
					favourable_info_1.setText(mRoomData.getListCoupons().get(c)
							.getName()
							+ ""
							+ mRoomData.getListCoupons().get(c).getAmount()
							+ "元，"
							+ mRoomData.getListCoupons().get(c).getDesc());
					red_pk_lay1.addView(vc);
				}

			} else {
				red_pk_lay.setVisibility(View.GONE);
			}
			if (mRoomData.isIsSale()) {
				specail_price_lay.setVisibility(View.VISIBLE);
			} else {
				specail_price_lay.setVisibility(View.GONE);
			}
			// A positive support-gift value shows the gift text together with its validity time.
			if (mRoomData.getSupportgift() > 0) {
				gift_info_lay.setVisibility(View.VISIBLE);
				gift.setText(mRoomData.getContent() + "，有效期至"
						+ mRoomData.getTime());
			} else {
				gift_info_lay.setVisibility(View.GONE);
			}
			// No image list hides the picture area but keeps its space (INVISIBLE), and clears any
			// pages and indicators left over.
			if (mRoomData.getListImage() == null) {
				picture_room_lay.setVisibility(View.INVISIBLE);
				if (picView != null) {
					picView.clear();
				}
				if (picAdapter != null) {
					picAdapter.notifyDataSetChanged();
				}
				picture_room_position.removeAllViews();
				if (Position_list != null) {
					Position_list.clear();
				}
			} else {
				picture_room_lay.setVisibility(View.VISIBLE);
				if (Position_list == null) {
					Position_list = new ArrayList<>();
				}
				if (picView == null) {
					picView = new ArrayList<>();
				}
				if (mRoomData.getListImage().size() == 1) {
					picPos = 0;
				}
				// Pages and indicators are rebuilt from scratch so that their counts always match
				// the image list.
				picView.clear();
				if (picAdapter != null) {
					picAdapter.notifyDataSetChanged();
				}
				picture_room_position.removeAllViews();
				Position_list.clear();
				for (int n = 0; n < mRoomData.getListImage().size(); n++) {
					ImageView iview = new ImageView(mContext);
					iview.setScaleType(ImageView.ScaleType.CENTER_CROP);
					picView.add(iview);
					String Icons = mRoomData.getListImage().get(n).getUrl();
					FinalBitmap fmap = JJHUtil
							.getFinalBitmap(getApplicationContext());
					Bitmap bm = ImageUtil.getLoadingBitmapBig(this);
					// The same loading bitmap is used both while loading and on failure.
					fmap.display(iview, Icons, bm, bm);
					View v = JJHUtil.inflateView(mContext,
							R.layout.view_home_advert_position_item);
					View vd = v.findViewById(R.id.position_view);
					// The indicator for picPos modulo the image count starts highlighted.
					if (n == picPos % mRoomData.getListImage().size()) {
						vd.setBackgroundResource(R.drawable.circle_advert_selected);
					} else {
						vd.setBackgroundResource(R.drawable.circle_advert_normal);
					}
					picture_room_position.addView(v);
					Position_list.add(v);
				}
				if (picAdapter != null) {
					picAdapter.notifyDataSetChanged();
				} else {
					picAdapter = new PicPagerAdapter(picView);
				}
				picAdapter.currentPosition = picPos;
				// Any pending advance message (what = 1) is dropped before a new one may be
				// scheduled, so only one auto-advance loop runs.
				if (playAdvertHandler == null) {
					playAdvertHandler = new PlayHandler();
				} else {
					playAdvertHandler.removeMessages(1);
				}
				// Swiping, the indicator row and auto-advance are enabled only when there is more
				// than one image.
				if (Position_list.size() > 1) {
					picture_room_viewpage.setCanSlipping(true);
					picture_room_position.setVisibility(View.VISIBLE);
					Message message = Message.obtain(playAdvertHandler, 1);
					playAdvertHandler.sendMessageDelayed(message,
							ADVERT_PLAY_INTERVAL);
				} else {
					picture_room_position.setVisibility(View.GONE);
					picture_room_viewpage.setCanSlipping(false);
				}
				picture_room_viewpage.setAdapter(picAdapter);
				picture_room_viewpage
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							// Highlights the indicator for the new page and stores the position,
							// so PlayHandler continues from the page the user swiped to.
							public void onPageSelected(int position) {
								for (int n = 0; n < Position_list.size(); n++) {
									View vd = Position_list.get(n).findViewById(
											R.id.position_view);
									if (n == position
											% mRoomData.getListImage().size()) {
										vd.setBackgroundResource(R.drawable.circle_advert_selected);
									} else {
										vd.setBackgroundResource(R.drawable.circle_advert_normal);
									}
								}
								picAdapter.currentPosition = position;
							}

							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
							}

							public void onPageScrollStateChanged(int arg0) {
							}
						});
				picture_room_viewpage.setCurrentItem(picAdapter.currentPosition);
				picture_room_viewpage.invalidate();
			}

			AlertDialog.Builder showRoomDetailBuilder = new AlertDialog.Builder(
					mContext);
			showRoomDetailMenu = showRoomDetailBuilder.create();
			// A placeholder EditText view is set on the AlertDialog before it is shown.
			showRoomDetailMenu.setView(new EditText(mContext));
			showRoomDetailMenu.show();
			// Set after show because the AlertDialog installs its own layout when first shown,
			// which would otherwise replace this view.
			showRoomDetailMenu.setContentView(showRoomDetailView);
			Window dialogWindow = showRoomDetailMenu.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			lp.windowAnimations = 1;
			lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			// This style replaces the numeric windowAnimations value set a few lines above.
			dialogWindow.setWindowAnimations(R.style.MyDialogStyleBottom);

			// 获取屏幕宽高的类
			WindowManager m = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = m.getDefaultDisplay();
			d.getHeight();
			d.getWidth();
			dialogWindow.setGravity(Gravity.BOTTOM);

		} else if (showRoomDetailMenu.isShowing()) {
			showRoomDetailMenu.cancel();
		} else {
			showRoomDetailMenu.show();
		}
	}

	/**
	 * 显示价格详情
	 *
	 */
	private void showChargeDetails() {
		ArrayList<ChargeDetailsActivity.ChargeItem> chargeList = new ArrayList<ChargeDetailsActivity.ChargeItem>();

		// Map of nightly prices keyed by "yyyyMMdd" date strings; it may be null.
		Map<String, Double> dayPrices = mRoomData.mDayPrices;
		// Converts the yyyyMMdd check-in into yyyy-MM-dd; liveTime must have at least 8
		// characters, or substring throws.
		String beginDate = new String(liveTime.substring(0, 4)
				+ "-" + liveTime.substring(4, 6) + "-" + liveTime.substring(6, 8));

		// One charge row per night, dated check-in + i days, with breakfast text or "no
		// breakfast".
		for (int i = 0; i < mDayCount; i++) {
			String date = TimeUtils.add(beginDate, "yyyy-MM-dd", Calendar.DAY_OF_MONTH, i);
			String desc = date;
			if (StringUtil.isEmpty(mRoomData.mBreakfast)) {
				desc += "    " + "不含早餐" ;
			} else {
				desc += "    "  + mRoomData.mBreakfast;
			}

			String charge;
			final Double price;
			// Nightly price precedence: snap-up sale price, then that night's entry in dayPrices,
			// then mProductPrice when no entry exists.
			if (mIsSnapUpPrice) {
				price = mOrderData.mSnapUpInfo.SalePrice;
			} else if (dayPrices != null) {
				price = dayPrices.get(TimeUtils.getNewFormatDate(date, "yyyy-MM-dd", "yyyyMMdd"));
			}else{
				price = null;
			}

			// When prices are blocked, the masked money string replaces the amount; the row still
			// shows " x " followed by the room count.
			if (mShouldBlockPrice) {
				charge = mStrBlockedMoney + " x " + mRoomCount;
			} else {
				charge = getFormatDoubleMoneyString((price != null ? price : mProductPrice)) + " x " + mRoomCount;
			}
			chargeList.add(new ChargeDetailsActivity.ChargeItem(desc, charge));

		}

		startChargeDetailsActivity(getString(R.string.hotel_charge), chargeList);
	}

	@Override
	protected void calculationDiscount() {
		// Sale rooms never get the inherited discount calculation.
		if (!mRoomData.isIsSale()) {
			super.calculationDiscount();
		}
	}

	/**
	 * 将数据格式"20141010"，转为"2014年10月10日(星期五)"
	 *
	 * @param date
	 * @return
	 */
	private String getDateWithWeek(String date) {
		// Expects a yyyyMMdd input; the weekday comes from the same string.
		String dateWithWeek = TimeUtils.getNewFormatDate(date, "yyyyMMdd", "yyyy年MM月dd日");
		return dateWithWeek + "(星期" + TimeUtils.getDayOfWeek(date, "yyyyMMdd") + ")";
	}

	/**
	 * 酒店分享
	 */
	private void share(String name, String image, boolean isRoom) {
		InitialisInfo initInfo = InitData.getInitialisInfo();
		String message;
		if (isRoom)
		{
			// A room share builds the message from the merchant and room names; a merchant share
			// uses the configured merchant message.
			message = mOrderData.mMerchantName + "的" + name + getString(R.string.share);
		}
		else
		{
			message = initInfo.getShareMerchantMessage();
		}

		// A non-empty seckill instruction on the room replaces either message.
		if (!StringUtil.isEmpty(mRoomData.mSeckillInstruction)) {
			message = mRoomData.mSeckillInstruction;
		}

		// Sharing requires login; otherwise the login screen opens and nothing is shared.
		if (isLoggedIn()){
			JJHUtil.share(this, name, message, image,
						ConstantPool.getShareHotelUrl(mOrderData.mMerchantCode), ConstantPool.NORMAL_SHARE, "", mOrderData.mMerchantCode);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 *  商家收藏，收藏酒店房间
	 * @param   code	产品代码（酒店代码或房间代码）
	 * @param 	favorite	是否已收藏
	 * @param isRoom 为true房间收藏否则酒店收藏
	 */
	private void favorite(String code, final boolean favorite, final boolean isRoom) {
		// Returns without action when the user is not logged in, after the helper has started the
		// login flow.
		if (!startLoginActivityIfNotLoggedIn(0))
			return;

		// The icon or button is locked and, for rooms, its image flipped before the request, so
		// repeated taps can't send overlapping requests.
		if (isRoom) {
			mImgRoomFavorite.setClickable(false);
			mImgRoomFavorite.setImageResource(favorite ? R.drawable.favorite_off : R.drawable.favorite_on);
		} else {
			base_lay_botton_favorite.setEnabled(false);
		}

		String strParameter = "";
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("type", isRoom ? "hotelroom" : "merchant");
			json.put("membercode", InitData.getMemberCode(this));
			// ope 0 removes an existing favorite and ope 1 adds one, based on the state before the
			// tap.
			json.put("ope", favorite ? 0 : 1);
		} catch (JSONException e1) {
		}
		strParameter = json.toString();

		LoadServerDataAPI.loadDataFromServer(this, "CMD_Favorite",
				strParameter, new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorCode, String resultMessage) {
						// Nothing is touched once the activity is finishing; otherwise the control
						// is re-enabled whatever the result.
						if (!isFinishing()) {
							if (isRoom) {
								mImgRoomFavorite.setClickable(true);
							} else {
								base_lay_botton_favorite.setEnabled(true);
							}

							if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {
								JSONObject jsonObject = null;
								JSONTokener tok = new JSONTokener(resultMessage);
								try {
									Object obj = tok.nextValue();
									if (obj != null)
										jsonObject = (JSONObject) obj;

									// Only a "ret" of "OK" updates the stored flag and shows the
									// success or cancelled toast.
									if (jsonObject.optString("ret").equals("OK") ) {
										if (isRoom){
											mRoomData.mFavorite = !favorite;
										}else {
											m_bFavorite = !m_bFavorite;
											setFavoriteImage();
										}


										String strToast = "收藏成功";
										if(favorite){
											strToast = "收藏已取消";
										}
										JJHUtil.showToast(getApplicationContext(),strToast);
									}
								} catch (JSONException e) {
									Log.d("maplink", "HotelActivity favorite:" + e.getMessage());
								}
							} else {
								// On an error code or an empty reply, a network check starts and
								// the server message is shown, or a generic reload warning if it
								// is empty.
								NetWorkUtil.beginCheckNetwork();
								if (StringUtil.isEmpty(resultMessage)) {
									JJHUtil.showToast(getApplicationContext(), mResources.getString(R.string.warn_loaddata_failed_refresh));
								} else {
									JJHUtil.showToast(getApplicationContext(), resultMessage);
								}
							}
						}
					}
			  });
	}

	/**
	 * 根据预定数初始化布局
	 * @param orderableQuantityLimit 实际的可预定数
	 */
	private void initLayoutByOrderableQuantityLimit(int orderableQuantityLimit) {
		// This limit is what the plus button checks against.
		mMaxOrderableQuantity = orderableQuantityLimit;
		mGridNumbers = (GridView)findViewById(R.id.grid_1_to_10_buttons);

		List<Map<String, String>> listGridContent = new LinkedList<Map<String, String>>();

		// The grid shows buttons 1..min(limit, 10); for example, a limit of 4 gives 4 buttons and
		// a limit of 25 gives 10.
		int maxNumber = (orderableQuantityLimit <= 10 ? orderableQuantityLimit : 10);
		for (int i = 1; i <= maxNumber; i++) {
			Map<String, String> itemKeyValue = new HashMap<String, String>();
			itemKeyValue.put("N", i + "");
			listGridContent.add(itemKeyValue);
		}

		SimpleAdapter adap = new SimpleAdapter(this,
				listGridContent,
				R.layout.item_button, new String[] { "N" },
				new int[] { R.id.btn_number });

		adap.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				((TextView) view).setText(textRepresentation);
				view.setOnClickListener(HotelOrderActivity.this);

				// With nothing highlighted and a count of 1, the first button bound is highlighted
				// and disabled as the current choice.
				if (mTxtLastNumber == null && mRoomCount == 1) {
					mTxtLastNumber = (TextView) view;
					mTxtLastNumber.setTextColor(mResources.getColor(R.color.blue));
					mTxtLastNumber.setEnabled(false);
				}

				return true;
			}
		});

		mGridNumbers.setAdapter(adap);

		// With 3 or fewer rooms left, the label gets a "remaining" suffix filled with the count
		// and colored red from the end of the original label text.
		if (maxNumber <= 3){
			TextView txtRoomNumberKey = (TextView)findViewById(R.id.txt_room_number_key);
			String roomNumberDesc = getString(R.string.room_number);
			int indexHighLightStart = roomNumberDesc.length();
			roomNumberDesc += getString(R.string.remaining_rooms);
			roomNumberDesc = MessageFormat.format(roomNumberDesc, maxNumber);
			SpannableString spannableString = new SpannableString(roomNumberDesc);
			spannableString.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.red)),
					indexHighLightStart, roomNumberDesc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			txtRoomNumberKey.setText(spannableString);
		}

		// Only a limit of exactly 0 closes the screen with a "no rooms" toast.
		if (maxNumber == 0){
			showToast(R.string.load_room_list_none);
			finish();
		}
	}

	@Override
	protected void onLoggedIn() {
		super.onLoggedIn();
		// Prefills contact name and phone from saved defaults, with the cursor placed at the end
		// of each.
		String contactName = getDefaultContactName();
		String contactPhone = getDefaultContactPhone();
		if (!StringUtil.isEmpty(contactName)) {
			order_people_writer.setText(contactName);
			order_people_writer.setSelection(contactName.length());
		}
		if (!StringUtil.isEmpty(contactPhone)) {
			phone_number.setText(contactPhone);
			phone_number.setSelection(contactPhone.length());
		}
	}

	@Override
	public void onAllDataLoaded() {
		// Snap-up pricing applies only with stock of at least 1 for the stay and when both the
		// check-in and check-out dates are orderable.
		if (mOrderData.mSnapUpInfo != null) {
			String beginTime = TimeUtils.getNewFormatDate(liveTime,
					"yyyyMMdd", "yyyy-MM-dd");
			String endTime = TimeUtils.getNewFormatDate(outTime,
					"yyyyMMdd", "yyyy-MM-dd");
			int maxProductCount = mOrderData.mSnapUpInfo.getAvailableQuantity(mDayCount);

			if (maxProductCount >= 1	// 不可预订为0
					&& mOrderData.mSnapUpInfo.isOrderable(beginTime, true)	// 可预定时间判断
					&& mOrderData.mSnapUpInfo.isOrderable(endTime, true)) {
				initLayoutByOrderableQuantityLimit(maxProductCount);
				mProductPrice = mOrderData.mSnapUpInfo.SalePrice;
				mIsSnapUpPrice = true;
			} else {
				mProductPrice = mOrderData.mUsualPrice;
				// A failed snap-up check drops the snap-up info, so later code falls back to usual
				// pricing.
				mOrderData.mSnapUpInfo = null;
				mIsSnapUpPrice = false;
			}
		}

		// When snap-up is not in use, the room's own maximum sets the grid and limit.
		if (!mIsSnapUpPrice) {
			initLayoutByOrderableQuantityLimit(mRoomData.mMaxRoomNumber);
		}

		// The grid, limit and price are set before the inherited handler runs.
		super.onAllDataLoaded();
	}

	/**
	 * 获取产品折扣信息和优惠券信息回调方法
	 * @param info
	 */
	@Override
	public void getDiscountRuleAndCouponInfo(DiscoutCouponRule info) {
		super.getDiscountRuleAndCouponInfo(info);

		// Merchant discount or coupon is chosen on the base total first; the platform voucher is
		// then checked against what remains, for example 300 − 30 = 270.
		discountAndCouponMoney = checkAndChooseCouponORDiscount(getBaseTotal(), -1);
		Log.e("HotelOrderActivity", "getDiscountRuleAndCouponInfo 》》discountAndCouponMoney>>>"
				+ discountAndCouponMoney + "<<mBaseTotalPrice>>" + getBaseTotal());

		platMoney = checkPlatCoupon(getBaseTotal() - discountAndCouponMoney, -1);
		setDiscountAndCouponTotal(discountAndCouponMoney);
		setVoucherTotal(platMoney);

		refreshAllPriceText(true);
	}

	@Override
	protected void refreshAllPriceText(boolean needToChange){
		// The base total is shown as-is; only the amount due is floored.
		mTxtBaseTotal.setText(getBaseTotal() + "元");

		double needPayMoney = getNeedPay();
		Log.e("HotelOrderActivity", "HotelOrderActivity refreshAllPriceText>>discountMoney>>" + discountMoney
				+ "merchantCouponMonye>>" + merchantCouponMonye + "<<platMoney>>" + platMoney
				+ "<<discountAndCouponMoney=" + discountAndCouponMoney);

		// Amounts of 0.01 or less, including zero, are displayed as 0.01.
		if(needPayMoney <=0.01){
			needPayMoney = 0.01;
		}

		mTxtNeedPay.setText(Utility.getDecimalFormatTwo(needPayMoney) + "元");
	}

	/**
	 * 数量改变回调方法
	 */
	protected void quantityChanged() {
		// Same sequence as getDiscountRuleAndCouponInfo, rerun after the plus or minus buttons
		// change mQuantity.
		discountAndCouponMoney = checkAndChooseCouponORDiscount(getBaseTotal(), -1);
		Log.e("HotelOrderActivity", "onQuantityChanged 》》 discountAndCouponMoney>>>"
				+ discountAndCouponMoney + "<<mBaseTotalPrice>>" + getBaseTotal());

		platMoney = checkPlatCoupon(getBaseTotal() - discountAndCouponMoney, -1);
		setDiscountAndCouponTotal(discountAndCouponMoney);
		setVoucherTotal(platMoney);

		refreshAllPriceText(true);
	}

	/**
	 * Drives picture auto-advance: each message moves one page forward and schedules the next
	 * after ADVERT_PLAY_INTERVAL.
	 */
	@SuppressLint("HandlerLeak")
	private class PlayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Drops duplicates of this message so that only one pending advance exists.
			removeMessages(msg.what);
			// While finishing, no next message is sent, which ends the loop.
			if (((Activity) mContext).isFinishing()) {
				// 如果activity已经关闭，就停止
			} else {
				// Advances only when the pager and adapter exist, but reschedules either way.
				if (picture_room_viewpage != null && picAdapter != null) {
					// 设置下一条
					picAdapter.currentPosition += 1;
					// The position wraps back to the first image after the last one.
					if (picAdapter.currentPosition >= picView.size()) {
						// Wraps past the last page; for example, with 3 images the pages go 0, 1,
						// 2, 0.
						picAdapter.currentPosition = 0;
					}
					// Moving the pager fires onPageSelected, which updates the indicators.
					picture_room_viewpage
							.setCurrentItem(picAdapter.currentPosition);
				}
				// 继续放送下一条消息，设置下一次执行的时间间隔为5秒
				sendMessageDelayed(Message.obtain(this, msg.what),
						ADVERT_PLAY_INTERVAL);
			}
		}
	}
}
