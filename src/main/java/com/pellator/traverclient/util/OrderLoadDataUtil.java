/*
 * Loads the server data an order confirmation screen needs, using up to three independent requests
 * that the needDiscountRule, needPurchasedQuantity and needCustomizeData methods switch on before
 * loadData runs. Each request callback hands its parsed result to the OnDataLoadedListener, clears
 * its own need flag, and calls onDone once the other flags are already false, so onAllDataLoaded
 * follows the last configured request to finish. A failed response or parse error shows the
 * activity's load-failed view instead and leaves that flag set. loadNewDiscountInfoAndCoupon is a
 * separate request that never goes through onDone. The discount-rule response also carries
 * delivery data, which setSendMeth pushes to an OrderActivity host.
 */
package com.pellator.traverclient.util;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.bean.DistributionInfo;
import com.pellator.traverclient.bean.DistributionInfo.DeliverShop;
import com.pellator.traverclient.bean.MemberDeliverAddress;
import com.pellator.traverclient.bean.MerchantDeliverWay;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.DiscoutCouponRule;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MerchantCouponInfo;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.MerchantNewDiscountRule;
import com.pellator.traverclient.data.PlatCouponInfo;
import com.pellator.traverclient.order.OrderActivity;
import com.pellator.traverclient.order.OrderBaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data loader for order confirmation page.
 */
public class OrderLoadDataUtil {
	private String TAG = OrderLoadDataUtil.class.getSimpleName();
	/**
	 * Each need flag is true while its request is configured and unfinished; the needX methods set
	 * it and the matching callback clears it.
	 */
	private boolean mNeedDiscountRule = false;
	/**
	 * Only assigned for a non-empty code, so an empty call keeps the previous value here.
	 */
	private String mProductCode = "";
	private boolean mNeedPurchasedQuantity = false;
	private boolean mNeedCustomizeData = false;
	private String mEventCode;
	private String mRoute;
	private String mParam;
	/**
	 * Filled by loadNewDiscountInfoAndCoupon and rebuilt on each call, so coupons from an earlier
	 * response are not mixed in.
	 */
	private ArrayList<PlatCouponInfo> mPlatCouponInfos;
	private ArrayList<MerchantCouponInfo> merchantCouponInfos;

	private BaseActivity mActivity;
	private OnDataLoadedListener mOnDataLoadedListener;

	// distribution start
	private ArrayList<DeliverShop> shops;
	/**
	 * These delivery fields are rebuilt by setSendMeth on each discount-rule response and then
	 * passed to the host activity.
	 */
	private ArrayList<MemberDeliverAddress> addressList;
	private MerchantDeliverWay merchantDeliverWay;
	private DistributionInfo info;
	/**
	 * Sent as merchantcode by loadNewDiscountInfoAndCoupon, so it has to be set before that call.
	 */
	private String mMerchantCode;

	/**
	 * The activity is used for requests, member code lookup and the loading and failed overlays;
	 * with a null listener, loadData starts nothing.
	 */
	public OrderLoadDataUtil(BaseActivity activity,
			OnDataLoadedListener dataLoadedListener) {
		mActivity = activity;
		mOnDataLoadedListener = dataLoadedListener;
	}

	/**
	 * product must belong to the merchant
	 * 
	 * @param productCode
	 *            can be empty string
	 */
	public void needDiscountRule(String productCode) {
		// An empty code switches the request off but keeps whatever product code was stored
		// earlier.
		if (StringUtil.isEmpty(productCode)) {
			mNeedDiscountRule = false;
		} else {
			mNeedDiscountRule = true;
			mProductCode = productCode;
		}
	}

	public String getmMerchantCode() {
		return mMerchantCode;
	}

	public void setmMerchantCode(String mMerchantCode) {
		this.mMerchantCode = mMerchantCode;
	}

	public void needPurchasedQuantity(String eventCode) {
		// Same pattern as needDiscountRule: an empty event code disables the request and keeps the
		// old code.
		if (StringUtil.isEmpty(eventCode)) {
			mNeedPurchasedQuantity = false;
		} else {
			mNeedPurchasedQuantity = true;
			mEventCode = eventCode;
		}
	}

	public void needCustomizeData(String route, String param) {
		if (StringUtil.isEmpty(route)) {
			mNeedCustomizeData = false;
		} else {
			mNeedCustomizeData = true;
			mRoute = route;
			mParam = param;
			// mParam is sent as the request body, so a null param falls back to an empty JSON
			// object string.
			if (mParam == null) {
				mParam = "{}";
			}
		}
	}

	/**
	 * Call this method after config's done.
	 */
	public void loadData() {
		// Requests start in this order, but their callbacks can return in any order; each callback
		// checks the other flags, so completion doesn't depend on order. If no flag is set,
		// nothing is requested and onDone is never called.
		synchronized (this) {
			if (mOnDataLoadedListener != null) {
				synchronized (this) {
					if (mNeedDiscountRule) {
						loadDiscountRule();
					}

					if (mNeedPurchasedQuantity) {
						loadPurchasedQuantity();
					}

					if (mNeedCustomizeData) {
						loadCustomizeData();
					}
				}
			}
		}
	}

	/**
	 * The listener is notified first, and then all three overlay views are hidden.
	 */
	public void onDone() {
		if (mOnDataLoadedListener != null) {
			mOnDataLoadedListener.onAllDataLoaded();

		}
		mActivity.hideLoadingView();
		mActivity.hideLoadingFaceView();
		mActivity.hideLoadFailedView();
	}

	public void loadDiscountRule() {

		String strLng = "";
		String strLat = "";
		// Coordinates are sent only when either value exceeds 0.001, and empty strings are sent
		// otherwise. For example, no fix at (0, 0) sends "" and "", and so does a point where both
		// values are negative, such as lng -58.4 and lat -34.6.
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
			json.put("membercode", InitData.getMemberCode(mActivity));
			json.put("productcode", mProductCode);
			json.put("lat", strLat);
			json.put("lng", strLng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadServerDataAPI.loadDataFromServer(mActivity,
				"ORD_ProductOrder", json.toString(),
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						// On failure the server's result message is shown, the flag stays set, and
						// onDone is not reached from this request.
						if (!mActivity.isResponseOk(errorMessage,
								resultMessage, false)) {

							mActivity.showLoadFailedView(resultMessage);
						} else {
							Log.e(TAG,
									"PRODUCT_ORDER>>>>resultMessage"
											+ resultMessage);
							try {
								// Delivery data is parsed before the discount fields, so a missing
								// delivery key throws here and the listener never receives the
								// rule.
								JSONObject jsonObject = new JSONObject(
										resultMessage);
								// 配送
								setSendMeth(jsonObject);

								// can use max coupon amount, don't consider
								// whether is zero.
								double maxUsingCouponAmount = jsonObject
										.optDouble("maxusingcouponamount", 0);
								// getInt throws if discountinfo is absent, while a missing
								// maxusingcouponamount just becomes 0.
								int discountinfo = jsonObject.getInt("discountinfo");// 是否有阶梯式或满减式优惠
								MerchantDiscountRule rule = null;
								// The rule stays null when discountinfo is below 1 or wholesale
								// pricing is on, and the listener receives null. For example,
								// discountinfo 0 gives null plus the parsed coupon cap.
								if (discountinfo < 1) {

								} else {
									if (!InitData.getIsWholesalePrice()) {// 非大宗价
										rule = new MerchantDiscountRule();
										rule.parse(jsonObject
												.optJSONObject("discountobj"));
										rule.mCanAutoSelectFirst = true;
									}
								}

								if (mOnDataLoadedListener != null) {
									mOnDataLoadedListener
											.onDiscountRuleLoaded(rule,
													maxUsingCouponAmount);
								}

								// Locking the util instance keeps clearing this flag and checking
								// the other two together, so only the last finisher calls onDone.
								synchronized (OrderLoadDataUtil.this) {
									mNeedDiscountRule = false;
									if (!mNeedPurchasedQuantity
											&& !mNeedCustomizeData) {
										onDone();
									}
								}
							} catch (JSONException e) {
								Log.e(TAG, "loadDiscountRule: "
										+ e.getMessage());
								mActivity
										.showLoadFailedView(mActivity
												.getString(R.string.string_date_parse_error)
												+ "[dr]");
							}
						}
					}
				});
	}

	/**
	 * 优惠与优惠券合并
	 */
	public void loadNewDiscountInfoAndCoupon() {

		// Returns platform coupons, merchant coupons and the merchant discount rule in one
		// response, wrapped as a DiscoutCouponRule; nothing here changes the need flags.
		mPlatCouponInfos = new ArrayList<PlatCouponInfo>();
		merchantCouponInfos = new ArrayList<MerchantCouponInfo>();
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
			json.put("membercode", InitData.getMemberCode(mActivity));
			// The discount-rule request identifies its merchant by product, but this one uses
			// mMerchantCode.
			json.put("merchantcode", mMerchantCode);
			json.put("lat", strLat);
			json.put("lng", strLng);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e(TAG, "membercode>>" + InitData.getMemberCode(mActivity)
				+ "<<merchantcode>>" + mMerchantCode);

		LoadServerDataAPI.loadDataFromServer(mActivity,
				"ORD_MerchantDiscountAndCoupon", json.toString(),
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						if (!mActivity.isResponseOk(errorMessage,
								resultMessage, false)) {
							mActivity.showLoadFailedView(resultMessage);
						} else {
							// The loading view is hidden before parsing, because this request
							// bypasses onDone.
							mActivity.hideLoadingView();
							try {
								JSONObject jsonObject = new JSONObject(
										resultMessage);

								// Both coupon arrays are required, so a missing key throws and
								// shows the parse-error view.
								JSONArray couponsPlat = jsonObject
										.getJSONArray("couponsPlat");

								for (int i = 0; i < couponsPlat.length(); i++) {
									PlatCouponInfo info = new PlatCouponInfo(
											couponsPlat.getJSONObject(i));
									mPlatCouponInfos.add(info);
								}

								JSONArray merchantCouponJsonArray = jsonObject
										.getJSONArray("couponsMerchant");

								for (int i = 0; i < merchantCouponJsonArray
										.length(); i++) {
									MerchantCouponInfo info = new MerchantCouponInfo(
											merchantCouponJsonArray
													.getJSONObject(i));
									merchantCouponInfos.add(info);
								}

								// Unlike loadDiscountRule, the listener always gets a rule object
								// here; it is left unparsed when discountinfo is below 1 or
								// wholesale pricing is on.
								MerchantNewDiscountRule discountRule = new MerchantNewDiscountRule();
								int discountinfo = jsonObject
										.getInt("discountinfo");// 是否有阶梯式或满减式优惠
								if (discountinfo < 1) {
								} else {
									if (!InitData.getIsWholesalePrice()) {// 非大宗价
										JSONObject ruleJson = jsonObject
												.getJSONObject("disRule");
										discountRule.parse(ruleJson);
									}
								}
								DiscoutCouponRule discountCouponRule = new DiscoutCouponRule();
								discountCouponRule
										.setDiscountRule(discountRule);
								discountCouponRule
										.setMerchantCouponInfos(merchantCouponInfos);
								discountCouponRule
										.setPlatCouponInfos(mPlatCouponInfos);

								Log.e(TAG, "mPlatCouponInfos"
										+ mPlatCouponInfos.size());
								Log.e(TAG, "merchantCouponInfos"
										+ merchantCouponInfos.size());

								// Called without a null check, unlike the other listener calls. A
								// JSONException here is logged and the failed view is shown.
								mOnDataLoadedListener
										.getDiscountRuleAndCouponInfo(discountCouponRule);

							} catch (JSONException e) {
								Log.e(TAG,
										"JSONException>>" + e.getMessage());
								mActivity
										.showLoadFailedView(mActivity
												.getString(R.string.string_date_parse_error));
							}
						}
					}
				});
	}

	/**
	 * Runs only for a logged-in member with an OrderActivity host. It requires the
	 * memberDeliverAddressList, merchantDeliverWay and deliverShopList keys and every string field
	 * read below; any absence throws back to loadDiscountRule's catch.
	 */
	private void setSendMeth(JSONObject jsonObject) throws JSONException {
		// distribution start
		if (InitData.isLogined()) {
			if (mActivity instanceof OrderActivity) {
				shops = new ArrayList<DeliverShop>();
				addressList = new ArrayList<MemberDeliverAddress>();

				JSONArray memberDeliverAddressList = jsonObject
						.getJSONArray("memberDeliverAddressList");
				addressList.clear();
				for (int j = 0; j < memberDeliverAddressList.length(); j++) {
					MemberDeliverAddress addressInfo = new MemberDeliverAddress();
					JSONObject addrssObject = memberDeliverAddressList
							.getJSONObject(j);
					addressInfo.setAddress(addrssObject.getString("address"));
					addressInfo.setAddressCode(addrssObject
							.getString("addressCode"));
					addressInfo.setReceivename(addrssObject
							.getString("receivename"));
					addressInfo.setPhone(addrssObject.getString("phone"));
					addressList.add(addressInfo);
				}
				Log.e(TAG, "addressList" + addressList.size());

				JSONObject merchantDeliverWayJsonObject = jsonObject
						.getJSONObject("merchantDeliverWay");
				merchantDeliverWay = new MerchantDeliverWay();
				// The integer flags are stored as strings, so isdelivershop 1 becomes "1".
				merchantDeliverWay.setIsdelivershop(""
						+ merchantDeliverWayJsonObject.getInt("isdelivershop"));
				merchantDeliverWay.setIssend(""
						+ merchantDeliverWayJsonObject.getInt("issend"));
				merchantDeliverWay.setSendrange(merchantDeliverWayJsonObject
						.getString("sendrange"));
				merchantDeliverWay
						.setMerchantCode(merchantDeliverWayJsonObject
								.getString("merchantCode"));
				Log.e(TAG,
						"MerchantDeliverWay>merchantDeliverWay.getSendrange()"
								+ merchantDeliverWay.getSendrange());

				info = new DistributionInfo();
				JSONArray deliverShopList = jsonObject
						.getJSONArray("deliverShopList");
				shops.clear();
				for (int i = 0; i < deliverShopList.length(); i++) {
					DeliverShop shopInfo = new DeliverShop();
					JSONObject shopJsonObject = deliverShopList.getJSONObject(i);
					shopInfo.setAlias(shopJsonObject.getString("alias"));
					shopInfo.setRelatePhone(shopJsonObject
							.getString("relatePhone"));
					shopInfo.setRelateUser(shopJsonObject
							.getString("relateUser"));
					shopInfo.setShopAddress(shopJsonObject
							.getString("shopAddress"));
					shopInfo.setShopName(shopJsonObject.getString("shopName"));
					shopInfo.setShopCode(shopJsonObject.getString("shopCode"));
					shops.add(shopInfo);
				}
				Log.e(TAG, "DistributionInfo.DeliverShop>>shopInfo"
						+ ">>>shops.size()>>>" + shops.size());
				// The DistributionInfo holds the same shops list that is passed alongside it to
				// getDistribution.
				info.setDeliverShopList(shops);
				Log.e(TAG, "OrderBaseActivity>>>>>");
				((OrderBaseActivity) mActivity).getDistribution(shops,
						addressList, merchantDeliverWay, info);
			}
		}
		// distribution end
	}

	private void loadPurchasedQuantity() {
		JSONObject json = new JSONObject();
		try {
			// The member code comes from the application context here, not from the activity.
			json.put("memberCode",
					InitData.getMemberCode(JJHUtil.getAppContext()));
			json.put("eventCode", mEventCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String route = "CMD_MerchantProductEventLimit";
		LoadServerDataAPI.loadDataFromServer(mActivity, route, json.toString(),
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						if (!mActivity.isResponseOk(errorMessage,
								resultMessage, false)) {
							// A failure shows the failed view without a message and leaves this
							// flag set.
							mActivity.showLoadFailedView();
						} else {
							try {
								JSONObject json = new JSONObject(resultMessage);
								// A response without MemberBuyCount reports 0 purchased.
								double purchasedQuantity = json.optDouble(
										"MemberBuyCount", 0);
								if (mOnDataLoadedListener != null) {
									mOnDataLoadedListener
											.onPurchasedQuantityLoaded(purchasedQuantity);
								}

								// This clears its flag and calls onDone only when the discount and
								// custom requests are already finished.
								synchronized (this) {
									mNeedPurchasedQuantity = false;
									if (!mNeedDiscountRule
											&& !mNeedCustomizeData) {
										onDone();
									}
								}
							} catch (JSONException e) {
								Log.e(TAG, "loadPurchasedQuantity: "
										+ e.getMessage());
								mActivity
										.showLoadFailedView(mActivity
												.getString(R.string.string_date_parse_error)
												+ "[pq]");
							}
						}
					}
				});
	}

	private void loadCustomizeData() {
		// The route and body are entirely caller-chosen; the listener receives the whole parsed
		// response.
		LoadServerDataAPI.loadDataFromServer(mActivity, mRoute, mParam,
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						if (!mActivity.isResponseOk(errorMessage,
								resultMessage, false)) {
							mActivity.showLoadFailedView();
						} else {
							try {
								JSONObject json = new JSONObject(resultMessage);
								if (mOnDataLoadedListener != null) {
									mOnDataLoadedListener
											.onCustomizeDataLoaded(json);
								}

								synchronized (this) {
									mNeedCustomizeData = false;
									if (!mNeedDiscountRule
											&& !mNeedPurchasedQuantity) {
										onDone();
									}
								}
							} catch (Exception e) {
								// This catches any Exception, so one thrown inside
								// onCustomizeDataLoaded also ends up here and is shown as a parse
								// error.
								Log.e(TAG, "loadCustomizeData: "
										+ e.getMessage());
								mActivity
										.showLoadFailedView(mActivity
												.getString(R.string.string_date_parse_error)
												+ "[cd]");
							}
						}
					}
				});
	}

	/**
	 * Each per-request method is called before its flag clears, so onAllDataLoaded always follows
	 * them.
	 */
	public interface OnDataLoadedListener {

		/**
		 * Called when discount rule loaded.
		 * 
		 * @param rule
		 * @param maxUsingCouponAmount
		 */
		void onDiscountRuleLoaded(MerchantDiscountRule rule,
				double maxUsingCouponAmount);

		/**
		 * Called when purchased quantity loaded.
		 * 
		 * @param purchasedQuantity
		 */
		void onPurchasedQuantityLoaded(double purchasedQuantity);

		/**
		 * Receives the complete response object from the caller-chosen route.
		 */
		void onCustomizeDataLoaded(JSONObject json);

		/**
		 * 返回优惠与优惠券
		 * 
		 * @param discountCouponRule
		 */
		void getDiscountRuleAndCouponInfo(DiscoutCouponRule discountCouponRule);

		/**
		 * Called from onDone before the overlays are hidden.
		 */
		void onAllDataLoaded();
	}

}
