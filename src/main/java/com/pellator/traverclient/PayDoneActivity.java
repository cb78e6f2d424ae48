/*
 * Shows the screen a user sees after paying for an order, then fires several independent server
 * requests whose callbacks fill in or change that screen. onCreate reads the launching Intent into
 * fields, renders order code, masked phone, amounts and merchant or product name, then loads
 * merchant favourite state (direct pay only), newly granted coupons, the share-coupon badge and
 * the order detail. The order detail response supplies the ticket code shown on demand, and the
 * merchant-info request made on share supplies the image and text handed to the share helper.
 * Coupon screens opened with request code 1006 trigger a coupon reload when they return RESULT_OK.
 */
package com.pellator.traverclient;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MyOrderDetailData;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.data.Requester;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.IosChooseDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PayDoneActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = "PayDoneActivity";
	private Activity activity;
	/**
	 * merchantCode and mMerchantCode come from different extras ("merchantCode" and
	 * "merchantcode"); merchantCode is passed to the share helper, while mMerchantCode is used in
	 * the merchant-info and share-coupon requests.
	 */
	private String merchantCode, productCode, orderCode,merchantType;
	private String mMerchantCode, mMerchantName, mProductName;
	private String mMemberCode;
	private String mOrderCode, mPhoneNumber, mPayTime;
	private String mBaseTotalAmount, mPaymentAmount;
	private String mPicUrl;//分享的图片地址
	private String mMessage;//分享的文字留言
	/**
	 * Replaced by the parsed order once ORD_MemberOrderInfo succeeds; until then it is an empty
	 * instance created in loadOrderDetail.
	 */
	MyOrderDetailData mDetailData;

	private boolean mIsDirectPay;
	private boolean mFavorited;

	private ImageView mImgSendCouponsArrow;
	private TextView txt_see_ticket_code;
	private String encodeString;
	private ArrayList<CouponInfo> mCouponInfos;
	private String mLink;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup runs on every creation, including when the activity is recreated with saved
		// state, so the views, fields and requests below are always set up.
        setContentLayout(R.layout.activity_pay_done, true);
        setReloadCallback(new ReloadDataCallback() {
            @Override
            public void reLoadData() {
                // A reload from the base activity's failure view re-requests the coupon
                // list and the order detail, not the merchant data.
                loadSendCoupons();
                loadOrderDetail();
            }
        });
		
		activity = this;
		// parseExtras must follow setContentLayout because it may hide a view by id, and must
		// precede initLayout, which renders the fields it fills.
		parseExtras();
		
		initLayout();
		
		// Favourite state is fetched only for direct payments, where a merchant rather than a
		// product was paid.
		if (mIsDirectPay) {
			loadDatas();
		}
		loadSendCoupons();
		loadShareSendCoupon(mMerchantCode);
		loadOrderDetail();
		mCouponInfos = new ArrayList<CouponInfo>();
		// The merchant type read here gates sharing: getMerchantInfo returns immediately while
		// it is empty.
		merchantType = (String) SharedPreferencesUtil.getPerferences(PayDoneActivity.this, "KEY_MERCHANT_TYPE","");
	}
	
	private void parseExtras() {
		Bundle bundle = getIntent().getExtras();
		
		merchantCode = bundle.getString("merchantCode");
		productCode = bundle.getString("productCode");
		
		mOrderCode = bundle.getString("OrderCode");
		mPhoneNumber = bundle.getString("PhoneNumber");
		mBaseTotalAmount = bundle.getString("BaseTotalAmount");
		mPaymentAmount = bundle.getString("PayAmount");
		mPayTime = bundle.getString("OrderTime");
		
		mMerchantCode = bundle.getString("merchantcode");
		mMemberCode = InitData.getMemberCode(this);
		mMerchantName = bundle.getString("MerchantName");
		
		// When the launcher passes hideSeeOrdersButton=true the order-detail link is removed, so
		// its click case in onClick cannot fire.
		boolean hideSeeOrderButton = bundle.getBoolean("hideSeeOrdersButton");
		if (hideSeeOrderButton) {
			findViewById(R.id.txt_see_order_detail).setVisibility(View.GONE);
		}
		
		mProductName = bundle.getString("productname");
		
		mIsDirectPay = bundle.getBoolean("DirectPay");
	}
	
	private void initLayout() {
		setTitle(getString(R.string.pay_done));
		
		showFavoriteButton(false);
		showQRCodeButton(false);
		showSendButton(false);
		
		showShareButton(false);
		
		((TextView) findViewById(R.id.txt_order_code)).setText(mOrderCode);
		
		txt_see_ticket_code = (TextView) findViewById(R.id.txt_see_ticket_code);
		txt_see_ticket_code.setOnClickListener(this);

		String phoneNumber = "未知号码";
		// Only an 11-character number is masked; for example 13812345678 becomes 138****5678
		// (first three chars, four stars, chars from index 7). Any other length or an empty value
		// shows the placeholder text instead.
		if (!StringUtil.isEmpty(mPhoneNumber) && (mPhoneNumber.length() == 11)) {
			phoneNumber = mPhoneNumber.substring(0, 3) + "****" + mPhoneNumber.substring(7);
		}
		((TextView) findViewById(R.id.txt_phone_number)).setText(phoneNumber);
		
		String baseTotal, payment;
		
		// When wholesale prices must be blocked, both the base total and the paid amount show the
		// same block-price text instead of numbers.
		if (InitData.shouldBlockWholesalePrice()) {
			baseTotal = getString(R.string.block_price) + "元";
			payment = baseTotal;
		} else {
			baseTotal = getSimpleDoubleString(
					   Utility.convertDouble(mBaseTotalAmount), 0.01)
					   + "元";
			payment = getSimpleDoubleString(
					  Utility.convertDouble(mPaymentAmount), 0.01)
					  + "元";
		}
		
		((TextView) findViewById(R.id.txt_base_total_amount)).setText(baseTotal);
		((TextView) findViewById(R.id.txt_payment_amount)).setText(payment);
		((TextView) findViewById(R.id.txt_pay_time)).setText(mPayTime);
		
		TextView merchantNameTxt = (TextView) findViewById(R.id.txt_merchant_name);
		TextView productNameTxt = (TextView) findViewById(R.id.txt_product_name);
		// Direct payment shows the merchant name and hides the whole product row (its parent
		// layout); otherwise the merchant row is hidden and the product name shown.
		if (mIsDirectPay) {
			merchantNameTxt.setText(mMerchantName);
			((ViewGroup) productNameTxt.getParent()).setVisibility(View.GONE);
		} else {
			((ViewGroup) merchantNameTxt.getParent()).setVisibility(View.GONE);
			productNameTxt.setText(mProductName);
		}

		// The share button belongs to the base activity; tapping it runs getMerchantInfo through
		// onClick.
		base_lay_button_share.setOnClickListener(this);
	}
	
	private void loadDatas() {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("merchantcode", mMerchantCode);
			parameters.put("membercode", mMemberCode);
			String strLng = "";//经度
			String strLat = "";//纬度
			BDLocation oldLocation = JJHUtil.getLocation();
			if(oldLocation != null){
				double lng = oldLocation.getLongitude();
				double lat = oldLocation.getLatitude();
				// Coordinates are sent only when either value exceeds 0.001; a fix at 0,0 (or with
				// both values at or below 0.001) sends empty strings, as does a missing location.
				if(lng > 0.001 || lat > 0.001){
					strLng = lng + "";
					strLat = lat + "";
				}
			}
			parameters.put("lng", strLng);
			parameters.put("lat", strLat);
			parameters.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
		} catch (JSONException e) {
			debug(e.toString());
			return;
		}
		
		new Requester(this, "CMD_MerchantInfo", parameters.toString(),
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorCode, String message) {
						if (PayDoneActivity.this.isResponseOk(errorCode, message)) {
							try {
								JSONObject root = new JSONObject(message);
								// A favourite value of 1 reveals the favourited layout; any other
								// value, including a missing key, leaves it as the layout set it.
								mFavorited = root.optInt("favorite") == 1;

								if (mFavorited) {
									((ViewGroup) PayDoneActivity.this.findViewById(R.id.layout_favorited)).setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								PayDoneActivity.this.debug(e.toString());
							}
						}
					}
				}, ConstantPool.getUrlCgi());
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_item_coupon:
			Object couponInfoTag = view.getTag();
			
			if (couponInfoTag != null && couponInfoTag instanceof CouponInfo) {
				CouponInfo couponInfo = (CouponInfo) couponInfoTag;
				
				String merchantCode = null;
				String merchantType = null;
				boolean isCouponAvailable = true;
				
				// Coupon types map to a destination: 0 opens the car home screen; 1 prefers
				// specific merchant codes, then a merchant type, else all merchants; 2 means all
				// merchants; 3 needs a merchant type and 4 needs merchant codes, otherwise the
				// coupon is reported unavailable, as is any other type.
				switch (couponInfo.mCouponType) {
				case 0:
					Intent intent = new Intent(PayDoneActivity.this, CarHomeActivity.class);
					// Request code 1006 is checked in onActivityResult, which reloads the coupon
					// list when the opened screen returns RESULT_OK.
					startActivityForResult(intent,1006);
					showLoadingView();
					return;
				case 1:
					if (!StringUtil.isEmpty(couponInfo.mMerchantCodes)) {
						merchantCode = couponInfo.mMerchantCodes;
					} else if (!StringUtil.isEmpty(couponInfo.mMerchantType)) {
						merchantType = couponInfo.mMerchantType;
					} else {
						merchantType = "_all";
					}
					break;
				case 2:
					merchantType = "_all";
					break;
				case 3:
					if (!StringUtil.isEmpty(couponInfo.mMerchantType)) {
						merchantType = couponInfo.mMerchantType;
					} else {
						isCouponAvailable = false;
					}
					break;
				case 4:
					if (!StringUtil.isEmpty(couponInfo.mMerchantCodes)) {
						merchantCode = couponInfo.mMerchantCodes;
					} else {
						isCouponAvailable = false;
					}
					break;
				default:
					isCouponAvailable = false;
				}
					
				if (!isCouponAvailable) {
					showToast(getString(R.string.coupon_unavailable_message));
				} else {
					Intent intent = new Intent(PayDoneActivity.this, MerchantsActivity.class);
					// Merchant codes take precedence over a type; if neither was set the break
					// leaves the switch without starting the merchant list.
					if (!StringUtil.isEmpty(merchantCode)) {
						intent.putExtra("merchantcodes", couponInfo.mMerchantCodes);
					} else {
						if (!StringUtil.isEmpty(merchantType)) {
							intent.putExtra("typecode", merchantType);
						} else {
							showToast(getString(R.string.coupon_unavailable_message));
							break;
						}
					}
					// The list title depends on whether the coupon is a cash voucher or an
					// ordinary coupon.
					intent.putExtra("title", getString(couponInfo.mIsCashCoupon ? R.string.send_vouchers_merchants_title : R.string.send_coupons_merchants_title));
					intent.putExtra("isCouponAvailableMerchants", true);
				
					startActivityForResult(intent,1006);
					showLoadingView();
				}
			}
			break;
		case R.id.layout_send_coupons_desc:
			// The arrow's tag holds a Boolean telling whether coupons are showing; the icon and
			// the tag are flipped together so the next tap reverses them.
			boolean showingCoupons = (Boolean) mImgSendCouponsArrow.getTag();
			mImgSendCouponsArrow.setImageResource(
					showingCoupons ? R.drawable.ic_global_arrow_down :
									 R.drawable.ic_global_arrow_up);
			mImgSendCouponsArrow.setTag(!showingCoupons);
			break;
		case R.id.base_lay_button_share:
			getMerchantInfo();
			break;
		case R.id.txt_see_order_detail:
			String membercode = InitData.getMemberCode(getApplicationContext());
			if (!StringUtil.isEmpty(membercode)) {
				Intent intent = new Intent(this, MyOrderDetailActivity.class);
				intent.putExtra("ordercode", mOrderCode);
				intent.putExtra("orderName", mProductName);
				
				startActivity(intent);
				// This screen closes after opening the order detail, so back does not return here;
				// nothing happens when no member is logged in.
				finish();
			}
		    break;
		case R.id.txt_see_ticket_code:
			// The toast appears only when both order code and verification code are empty; if
			// either is present the dialog is shown with whatever the payload holds.
			encodeString = "co://oc=" + mDetailData.getOrderCode()
			              + "&vc=" + mDetailData.VerificationCode
			              + "&mc="+mMemberCode;
			
			if (StringUtil.isEmpty(mDetailData.getOrderCode())
					&& StringUtil.isEmpty(mDetailData.VerificationCode)) {
				showToast("网络错误 无法查看券码");
			} else {
				IosChooseDialog dialog = new IosChooseDialog(PayDoneActivity.this,
						encodeString);
				dialog.show();
			}

			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests the first page of up to 10 unused coupons tied to this order. The response carries
	 * a count and objects under coupon_1 to coupon_N; each present one becomes a CouponInfo and
	 * the whole list is sent to NoticeNewCouponActivity. A count of 0 only hides the loading view.
	 */
	private void loadSendCoupons() {
		JSONObject root = new JSONObject();
		try {
			root.put("status", "unused");
			root.put("ordercode", mOrderCode);
			root.put("membercode", mMemberCode);
			root.put("pagecount", 10);
			root.put("pagenumber", 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		LoadServerDataAPI.loadDataFromServer(PayDoneActivity.this, "CMD_MemberCoupons", root.toString(),
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorCode, String resultMessage) {
						Log.e(tag,"loadSendCoupons>>>>resultMessage>>>>>"+resultMessage);
						if (isResponseOk(errorCode, resultMessage)) {
							JSONObject root = null;

							try {
								root = new JSONObject(resultMessage);
							} catch (JSONException e1) {
								e1.printStackTrace();
								hideLoadingView();
								return;
							}
							int couponCount = root.optInt("count");
							if (couponCount==0) {
								hideLoadingView();
							}else{
								LayoutInflater.from(PayDoneActivity.this);
								
								// The list is cleared before refilling because this method runs
								// again after returning from a coupon screen, and reused entries
								// would otherwise pile up.
								mCouponInfos.clear();

								for (int i = 0; i < couponCount; ++i) {
									// Keys are one-based, so loop index 0 reads coupon_1; a
									// missing key is skipped rather than failing the loop.
									JSONObject couponJSON = root.optJSONObject("coupon_" + (i + 1));
									if (couponJSON != null) {
										CouponInfo couponInfo = new CouponInfo(couponJSON);
										
										mCouponInfos.add(couponInfo);
									}
								}
								{
									Intent intent = new Intent(PayDoneActivity.this,NoticeNewCouponActivity.class);
									Log.e(tag, "mCouponInfos.size>>>" + mCouponInfos.size());
									intent.putExtra("couponInfos", mCouponInfos);
									intent.putExtra("buy_Get_Coupon", "buy_Get_Coupon");
									startActivity(intent);
									hideLoadingView();
								}
							}
						}
					}
				});
	}
	
	
	/**
	 * Fetches merchant info to build share content: image URL, a message from merchant and product
	 * names, and the app download link. The share sheet opens only for a logged-in user; otherwise
	 * the login screen is started instead.
	 */
	public void getMerchantInfo() {
		if (StringUtil.isEmpty(merchantType)) {
			return;
		}
		JSONObject root = new JSONObject();
		try {
			root.put("merchantcode", mMerchantCode);
			root.put("membercode", mMemberCode);
			root.put("lat", "");
			root.put("lng", "");
			root.put("isWholesalePrice",InitData.getIsWholesalePrice() ? "1" : "0");
			// For the "normal" type the merchanttype parameter is omitted; every other type is
			// sent explicitly.
			if (!merchantType.equals("normal")) {
				root.put("merchanttype", merchantType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showLoadingFaceView();
		LoadServerDataAPI.loadDataFromServer(PayDoneActivity.this,
				"CMD_MerchantInfo", root.toString(),
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorCode,
							String resultMessage) {
						hideLoadingFaceView();

						if (isResponseOk(errorCode, resultMessage)) {
							try {
								JSONObject root = new JSONObject(resultMessage);
								
								// "normal" responses carry the image at the root, while
								// "dailyrent" and "hotel" nest it under Base; for any other type
								// mPicUrl keeps its previous value.
								if(merchantType.equals("normal")){
									mPicUrl = root.optString("image","");
								}else if(merchantType.equals("dailyrent")){
									
									JSONObject baseJO = root.getJSONObject("Base");
									
									mPicUrl = baseJO.optString("image","");
									
								}else if(merchantType.equals("hotel")){
									
									JSONObject baseJO = root.getJSONObject("Base");
									
									mPicUrl = baseJO.optString("image","");
								}
								if (mIsDirectPay) {
									// Direct payments share the merchant name only; product orders
									// use merchant name, the literal "的" and product name, each
									// followed by the share string resource.
									mMessage=mMerchantName + getResources().getString(R.string.share);
								} else {
									mMessage=mMerchantName +"的"+mProductName+ getResources().getString(R.string.share);
								}
									
								mLink = InitData.getDownLoadAppUrl(activity);
								
								
								if (isLoggedIn()) {
									Log.e(tag,"merchantCode>>>"+merchantCode);
									JJHUtil.share(PayDoneActivity.this, mMerchantName, mMessage, mPicUrl, mLink,ConstantPool.PAY_SHARE,"", merchantCode);
							   	} else {
							   		startActivity(new Intent(activity, LoginActivity.class));
							   	}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * Asks whether sharing this merchant earns a coupon and shows a shaking grab-coupon badge on
	 * the share button when ishavecoupon is 1, hiding it otherwise.
	 */
	public void  loadShareSendCoupon(String mMerchantCode){
		JSONObject root = new JSONObject();
		try {
			root.put("mark", "30 ");
			root.put("merchantCode", mMerchantCode);
			root.put("productCode","");
			Log.e(tag, "loadShareSendCoupon>>mMerchantCode>>"+mMerchantCode);
		} catch (JSONException e) {
		}
		
		final String strParameter = root.toString();
		
		LoadServerDataAPI.loadDataFromServer(this, "CMD_IsCoupon", strParameter, new DataLoadedCallback() {
			
			@Override
			public void dataLoadedCallback(String errorCode, String resultMessage) {
				// Responses arriving after the activity starts finishing are dropped so no view is
				// touched on a closing screen.
				if (isFinishing()) {
					return;
				}
		    	Log.e(tag,"loadSendCoupon>>resultMessage>>"+resultMessage);
				JSONObject rv = null;

				JSONTokener jsonTokener = new JSONTokener(resultMessage);
				try {
					Object jsonObject = jsonTokener.nextValue();
					if (!StringUtil.isEmpty(errorCode) || !(jsonObject instanceof JSONObject))
						return;
					rv = (JSONObject) jsonObject;
					int ishavecoupon = rv.optInt("ishavecoupon");
					if (ishavecoupon == 1) {
						Log.e(tag, "ishavecoupon>>>>>>>>>>>>>>>>>>>>>>>");
						base_image_share_grab_coupon.setVisibility(View.VISIBLE);
						ObjectAnimator anim = shake(base_image_share_grab_coupon);//抖动的动画
						anim.start();
					}else{
						base_image_share_grab_coupon.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					Log.e(tag, "MerchantDetailActivity loadDetailInfo:" + e.getMessage());
				}
			}
		});
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1006 (coupon-linked screens) is handled here; all other codes fall through
		// to the base activity.
		switch (requestCode) {
		case 1006:
			
			if(resultCode == RESULT_OK){
				loadSendCoupons();
			} else {
				hideLoadingView();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadOrderDetail() {
		mDetailData = new MyOrderDetailData();
		
		
		final String membercode = InitData.getMemberCode(getApplicationContext());

		JSONObject params = new JSONObject();

		try {
			params.put("membercode", membercode);
			params.put("ordercode", mOrderCode);
		} catch (JSONException e1) {
		}

		final String strParameter = params.toString();

		Log.e(tag, "loadOrderDetail: strParameter=" + strParameter);

		LoadServerDataAPI.loadDataFromServer(this,"ORD_MemberOrderInfo", strParameter, new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String errorCode, String resultMessage) {

				if (isFinishing())
					return;
				
				// A response counts as usable only with an empty error code and a message of at
				// least 20 characters; anything shorter triggers a network check, a toast with the
				// message (or a generic failure text when empty) and the failure view, whose
				// reload reruns loadSendCoupons and loadOrderDetail.
				if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
						&& resultMessage.length() >= 20) {
					JSONObject root = null;

					JSONTokener jsonTokener = new JSONTokener(resultMessage);
					try {
						Object jsonObject = jsonTokener.nextValue();
						if (jsonObject != null)
							root = (JSONObject) jsonObject;

						// Only a non-null Order object replaces mDetailData; without it the empty
						// instance remains and the ticket-code button will show the network-error
						// toast.
						if (!root.isNull("Order")) {
							JSONObject orderObj = root.optJSONObject("Order");
							mDetailData = MyOrderDetailData.parseBaseData(orderObj);

							encodeString = "co://oc="+ mDetailData.getOrderCode()
							              + "&vc=" + mDetailData.VerificationCode
							              + "&mc=" + membercode;
						}
					} catch (JSONException e) {
						debug(e.getMessage());
					}
				} else {
					NetWorkUtil.beginCheckNetwork();
					if (StringUtil.isEmpty(resultMessage)) {
						JJHUtil.showToast(getApplicationContext(),getString(R.string.warn_loaddata_failed_refresh));
					} else {
						JJHUtil.showToast(getApplicationContext(),resultMessage);
					}
					showLoadFailedView();
				}
			}
		});
	}

}
