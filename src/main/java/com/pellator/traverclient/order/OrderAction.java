/*
 * Builds and launches the order screens and server calls used by order lists and details: payment
 * for ordinary, hotel, ticket, daily-rent and tour orders, refund request or cancellation behind
 * confirmation dialogs, the appraisal check, and the chartered-car order actions. All methods are
 * static and share no state. Each takes the calling Activity, uses it for resources and starts the
 * next screen with startActivityForResult, so results return to that Activity. Server calls go
 * through LoadServerDataAPI with a JSON string and answer later through a DataLoadedCallback, so
 * work after a dialog or request happens inside listeners rather than before the method returns.
 */
package com.pellator.traverclient.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.pellator.traverclient.AppraiseActivity;
import com.pellator.traverclient.CarControlActivity;
import com.pellator.traverclient.CarHomeActivity;
import com.pellator.traverclient.CarRentOrderActivity;
import com.pellator.traverclient.CommonTabViewActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CarOrderData;
import com.pellator.traverclient.data.CarOrderGenarateData;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MyOrderDetailData;
import com.pellator.traverclient.data.VehicleAmount;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MessageDialog;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OrderAction {
	/**
	 * Returns false without starting anything when initPayIntent rejects the order data; otherwise
	 * starts the order-generation screen with request code 1013 and returns true.
	 */
	public static boolean goToPay(Activity activity, MyOrderDetailData data, boolean hideSeeOrdersButton) {
		Intent intent = initPayIntent(activity, data, hideSeeOrdersButton);
		if (intent == null)
			return false;
		activity.startActivityForResult(intent, 1013);
		return true;
	}
	
	/**
	 * Picks one server command from the order type and fills an OrderParam with the fields that
	 * command needs. The checks run in sequence: direct pay before hotel, hotel before tickets,
	 * tickets before daily rent, daily rent before tour. ORD_GenarateOrder is the fallback.
	 * Returns null when there is nothing to pay.
	 */
	private static Intent initPayIntent(Activity activity, MyOrderDetailData data, boolean hideSeeOrdersButton) {
		double needPayAmount = Utility.convertDouble(data.mNeedPayAmount);
		// Anything below 0.01, such as zero or a negative amount, stops here, so goToPay reports
		// false.
		if (needPayAmount < 0.01) {
			Log.e("initPayIntent", "Data Error: needPayAmount = " + data.mNeedPayAmount);
			return null;
		}
		
		double totalAmount = Utility.convertDouble(data.mTotalAmount);
		// A total smaller than the amount due is logged and raised to that amount, so the unit
		// price below is never derived from a too-small total.
		if (totalAmount < needPayAmount) {
			Log.e("initPayIntent", "Data Error: totalAmount(" + data.mTotalAmount + ") is smaller than needPayAmount(" + needPayAmount + ")!");
			totalAmount = needPayAmount;
		}
		
		// Unit price is the total spread over copies, and for hotels also over days. For example,
		// a total of 600 for 2 rooms over 3 days gives 600 / 2 / 3 = 100. The mDays > 0 test keeps
		// a zero day count from dividing the price.
		double productPrice = totalAmount / data.mCopys;
		if (data.isHotelMerchant() && (data.mDays > 0))
			productPrice /= data.mDays;

		OrderParam orderParam = new OrderParam();
		orderParam.setBase(data.getMerchantCode(), data.getProductCode(), productPrice, data.mCopys, totalAmount, needPayAmount,
				data.mRemark);
		String command;
		// Direct-pay orders add nothing beyond the base and common fields; setDirectPay receives
		// null.
		if (data.isDirectPay()) {
			command = "ORD_GenarateDirectPayOrder";
			orderParam.setDirectPay(null);
		} else if (data.isHotelMerchant()) {
			command = "ORD_GenarateHotelRoomOrder";
			// Hotel dates arrive as yyyy-MM-dd and are sent as yyyyMMdd together with the day
			// count.
			String beginTime = TimeUtils.getNewFormatDate(data.mBeginTime, "yyyy-MM-dd", "yyyyMMdd");
			String endTime = TimeUtils.getNewFormatDate(data.mEndTime, "yyyy-MM-dd", "yyyyMMdd");
			orderParam.setBeginAndEndTime(beginTime, endTime, data.mDays);
		} else if (data.mIsTickets) {
			command = "ORD_GenarateTicketOrder";
			// The usage date is reparsed from a year-month-day pattern with literal characters
			// into yyyyMMdd; the other ticket fields are passed as null or 0.
			String usageDate = TimeUtils.getNewFormatDate(data.mUsageDate, "yyyy年MM月dd日", "yyyyMMdd");
			orderParam.setTicket(usageDate, null, 0, null, null);
		} else if (data.isDailyMerchant()) {
			command = "ORD_GenarateDailyRentOrder";
			orderParam.setDailyAddress(data.mGetProductAddress, data.mBackProductAddress);
			// Daily-rent times keep hours, minutes and seconds, going from yyyy-MM-dd HH:mm:ss to
			// yyyyMMddHHmmss.
			String beginTime = TimeUtils.getNewFormatDate(data.mBeginTime, "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss");
			String endTime = TimeUtils.getNewFormatDate(data.mEndTime, "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss");
			orderParam.setBeginAndEndTime(beginTime, endTime, data.mDays);
			orderParam.setDailyDriver(data.mDriverName, data.mDriverPhone);
			orderParam.setDailyAmount(data.mServiceAmount, data.mNightGetCarAmount, data.mNightReturnCarAmount, data.mIsBaseInsuranceSelected,
					data.mBaseInsuranceAmount, data.mIsThirdInsuranceSelected, data.mThirdInsuranceAmount);
			orderParam.setDailyDiscount(null, data.mDailyRentDiscountAmount);
			// Renewal orders also carry the source order code and the wholesale flag.
			if (data.isRenewalOrder())
				orderParam.setRenewal(data.mSourceOrderCode, data.mIsWholesalePrice);
		} else if (data.isTourMerchant()) {
			command = "ORD_GenarateGroupTourOrder";
			orderParam.setTourCopys(data.mNormalCopys, data.mChildCopys, data.mElderCopys, data.mFoodCopys, data.mChildFoodCopys);
			orderParam.setTourDateTime(data.mTourDate, data.mTourTime);
			orderParam.setTourTeam(data.mIsTeam, data.mIsTeamFood);
			// Each tour line is copies times unit price, with team or team-food pricing replacing
			// the normal price when selected. For example, 3 adults at a team price of 80 give
			// 240.
			double normalAmount = data.mNormalCopys * (data.mIsTeam ? data.mTeamPrice : data.mNormalPrice);
			double childAmount = data.mChildCopys * data.mChildPrice;
			double elderAmount = data.mElderCopys * data.mElderPrice;
			double foodAmount = data.mFoodCopys * (data.mIsTeamFood ? data.mTeamFoodPrice : data.mFoodPrice);
			double childFoodAmount = data.mChildFoodCopys * data.mChildFoodPrice;
			orderParam.setTourAmount(normalAmount, childAmount, elderAmount, foodAmount, childFoodAmount);
		} else
			command = "ORD_GenarateOrder";
		// Contact and payment fields apply to every command, so they are set after the branch.
		orderParam.setContactInfo(data.mContact, data.mContactPhone);
		orderParam.setGoToPay(data.getClientOrderCode(), data.getDiscountAmout(), data.getCouponAmount(), data.mIsWholesalePrice, data.mEventCode);
		// When the product has no name, the merchant name is used as the product title.
		String productName = data.getProductName();
		if (StringUtil.isEmpty(productName))
			productName = data.mMerchantName;
		String mMerchantName = data.mMerchantName;
		Intent intent = OrderGenarateActivity.getStartIntent(activity, command, orderParam.toString(), mMerchantName, productName);
		// Passed through so the payment screen can hide its see-orders button.
		intent.putExtra("hideSeeOrdersButton", hideSeeOrdersButton);
		return intent;
	}

	// 申请退单、取消订单
	public static boolean requestRefund(final String memberCode, final String orderCode,
			final Activity activity, final DataLoadedCallback callback, final Runnable hideLoadingCallback) {
		// The route name alone decides, inside actionRefund, whether the coupon check and second
		// confirmation apply; here they do.
		final String routeName = "ORD_MemberOrderRequestRefund";
		String actionName = activity.getString(R.string.cancel_order);
		return actionRefund(routeName, memberCode, orderCode, activity, callback, actionName, hideLoadingCallback);
	}

	// 取消退单
	public static boolean cancelRefund(final String memberCode, final String orderCode,
			final Activity activity, final DataLoadedCallback callback, final Runnable hideLoadingCallback) {
		// Uses the same confirmation path as requestRefund but without the coupon check, because
		// only the request-refund route enables it.
		final String routeName = "ORD_MemberOrderCancelRefund";
		String actionName = activity.getString(R.string.cancel_refund);
		return actionRefund(routeName, memberCode, orderCode, activity, callback, actionName, hideLoadingCallback);
	}

	/**
	 * Nothing is sent until the user presses OK in a dialog; the listener then posts param to
	 * routeName. Always returns true, because the outcome arrives later through callback.
	 */
	private static boolean actionRefund(final String routeName, final String memberCode, final String orderCode,
			final Activity activity, final DataLoadedCallback callback, String actionName, final Runnable hideLoadingCallback) {
		Resources res = activity.getResources();
		// warning_order_action is a MessageFormat pattern, and the action label fills its
		// placeholder.
		String warningMessage = MessageFormat.format(res.getString(R.string.warning_order_action), actionName);
		// The request-refund route is recognised by exact name. Only that route sends
		// checkcoupon=1 and can get a second confirmation.
		final boolean isRequestRefund = routeName.equals("ORD_MemberOrderRequestRefund");
		// The listeners below capture param, and the retry mutates it. It must stay the same
		// object so the second request keeps membercode and ordercode.
		final JSONObject param = new JSONObject();
		try {
			param.put("membercode", memberCode);
			param.put("ordercode", orderCode);
			if (isRequestRefund)
				param.put("checkcoupon", 1);
		} catch (JSONException e) {
			Log.e("requestRefund", actionName + "出现异常：" + e.toString());
		}
		// 返回结果可能带有warnning及info，需再次确认
		if (isRequestRefund) {
			// Wraps callback. A result with warnning == 1 is held back and turned into a second
			// dialog. Every other result, including an empty or unparsable one, is forwarded
			// unchanged.
			final DataLoadedCallback callbackFilter = new DataLoadedCallback() {
				@Override
				public void dataLoadedCallback(String errorMessage, String resultMessage) {
					if (!StringUtil.isEmpty(resultMessage)) {
						try {
							JSONObject jo = new JSONObject(resultMessage);
							int warnning = jo.optInt("warnning");
							// The server flags a side effect; its info text becomes the dialog
							// message, with a continue-cancelling question appended.
							if (warnning == 1) {
								String warnningMsg = jo.optString("info");
								warnningMsg += "。要继续取消订单吗？";
								showDialog(activity, null, warnningMsg, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// The resend uses checkcoupon 0, and its response goes
											// straight to the caller's callback rather than the
											// filter, so the user is never asked a third time.
											param.put("checkcoupon", 0);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										LoadServerDataAPI.loadDataFromServer(activity, routeName, param.toString(), callback);
									}
								}, hideLoadingCallback);
								// Returning here means callback never sees the first response. It
								// hears only the resent request, or hideLoadingCallback runs if
								// the user dismisses the dialog.
								return;
							}
						} catch (JSONException e) {
							// A result that is not a JSON object falls through and is forwarded
							// as-is.
							Log.e("actionRefund.callbackFilter", e.getMessage());
						}
						callback.dataLoadedCallback(errorMessage, resultMessage);
					} else
						callback.dataLoadedCallback(errorMessage, resultMessage);
				}
			};
			// This five-argument call resolves to the header overload with a null header.
			// Dismissing the dialog without OK runs hideLoadingCallback.
			showDialog(activity, null, warningMessage, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadServerDataAPI.loadDataFromServer(activity, routeName, param.toString(), callbackFilter);
				}
			}, hideLoadingCallback);
		} else
			showDialog(activity, null, warningMessage, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel-refund hands its result directly to callback with no warning filter.
					LoadServerDataAPI.loadDataFromServer(activity, routeName, param.toString(), callback);
				}
			}, hideLoadingCallback);
		return true;
	}

	// 可点评及显示
	public static class AppraiseParam {
		/**
		 * Plain holder filled by the caller. Each field becomes an AppraiseActivity extra, and
		 * mProductCode is added only when non-empty.
		 */
		public String mMerchantCode;
		public String mProductCode;
		public String mMemberCode;
		public String mOrderCode;
		public String mOrderTime;
		public String mProductName;
		public int mCopys;
		public String mPayAmount;
		public String mHeaderImage;
	}
	
	/**
	 * Asks the server whether the member may appraise this merchant, then opens AppraiseActivity
	 * with request code 1013 when the reply is a JSON object containing can. Only the presence of
	 * can is checked here, not its value.
	 */
	public static void canAppraiseAndShow(final Activity activity,
			final AppraiseParam param, final Runnable hideLoadingCallback) {
		// 点评判断
		JSONObject json = new JSONObject();
		try {
			json.put("membercode", param.mMemberCode);
			json.put("merchantcode", param.mMerchantCode);
		} catch (JSONException e) {
		}
		String strParameter = json.toString();
		LoadServerDataAPI.loadDataFromServer(activity, "BL_CanAppraiseWithinMonth", strParameter, new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String errorCode, String resultMessage) {
				// Runs on every reply, before the finishing check, so the loading view is cleared
				// even when the screen has closed.
				hideLoadingCallback.run();
				// 界面可能已关闭
				if (!activity.isFinishing()) {
					// A non-empty error code or an empty result counts as a load failure: a
					// network check starts and a refresh hint is toasted through the application
					// context.
					if (!StringUtil.isEmpty(errorCode) || StringUtil.isEmpty(resultMessage)) {
						NetWorkUtil.beginCheckNetwork();
						JJHUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.warn_loaddata_failed_refresh));
					} else {
						JSONObject jo = null;
						JSONTokener tok = new JSONTokener(resultMessage);
						try {
							Object obj = tok.nextValue();
							if (obj != null)
								jo = (JSONObject) obj;
							// 缺少"can"时抛出异常
							jo.getString("can");
							Intent intent = new Intent(activity, AppraiseActivity.class);
							intent.putExtra("merchantcode", param.mMerchantCode);
							intent.putExtra("membercode", param.mMemberCode);
							// Always marked as a required comment when opened from here.
							intent.putExtra("mustcomment", true);
							intent.putExtra("ordercode", param.mOrderCode);
							intent.putExtra("OrderTime", param.mOrderTime);
							intent.putExtra("copys", param.mCopys);
							intent.putExtra("PayAmount", param.mPayAmount);
							intent.putExtra("headerImage", param.mHeaderImage);
							intent.putExtra("productname", param.mProductName);
							if (!StringUtil.isEmpty(param.mProductCode))
								intent.putExtra("productcode", param.mProductCode);
							activity.startActivityForResult(intent, 1013);
						} catch (JSONException e) {
							// 出现异常
							Log.e("canAppraiseAndShow", "canAppraise:" + e.getMessage());
						}
					}
				}
			}
		});
	}
	
	// 显示Dialog，头部为"提示"
	private static void showDialog(Activity activity, String msg, 
			View.OnClickListener okListener, final Runnable cancelCallback) {
		// Same as the overload below except that the header is always R.string.tips.
		Resources res = activity.getResources();
		final MessageDialog dialog = MessageDialog.buildApple(
				activity, res.getString(R.string.tips), msg,
				res.getString(R.string.button_ok), res.getString(R.string.button_cancel));
		dialog.setOKClickButton(okListener);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// isOkButtonClicked tells OK apart from any other dismissal, so cancelCallback
				// runs only when the user backs out, never after OK.
				if (!dialog.isOkButtonClicked())
					cancelCallback.run();
			}
		});
		dialog.show();
	}

	// 显示Dialog，头部为传入参数"header"
	private static void showDialog(Activity activity, String header,
			String msg, View.OnClickListener okListener, final Runnable cancelCallback) {
		// The caller supplies the header; actionRefund passes null.
		Resources res = activity.getResources();
		final MessageDialog dialog = MessageDialog.buildApple(
				activity, header, msg,
				res.getString(R.string.button_ok), res.getString(R.string.button_cancel));
		dialog.setOKClickButton(okListener);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (!dialog.isOkButtonClicked())
					cancelCallback.run();
			}
		});
		dialog.show();
	}

	
	/***************************** 以下是有关包车 *****************************/
	public static boolean payCarDepositOrder(final Activity activity, CarOrderData data, int commonTabIndex) {
		// Converts the car order to generate data and opens CarOrderGenarateActivity without a
		// VehicleAmount, using request code 1013.
		CarOrderGenarateData genarateData = getCarOrderGenarateData(data);
		Intent intent = CarOrderGenarateActivity.getStartIntent(activity, genarateData, null);
		activity.startActivityForResult(intent, 1013);
		return true;
	}
	
	public static void payCarFinalOrder(final Activity activity, CarOrderData data, boolean returnToOrderDetailIfCancel) {
		// returnToOrderDetailIfCancel is forwarded untouched; action passes false.
		Intent intent = CarRentOrderActivity.getStartIntent(activity, data.mCityCode, data.mOrderCode, 
				data.mCarName, data.mCarPlate, data.mCarInfo, data.mCarPhoto, data.mCityCarTypeCode, returnToOrderDetailIfCancel);
		activity.startActivityForResult(intent, 1013);
	}
	
	public static void startCarControlActivity(final Activity activity, CarOrderData data) {
		Intent intent = CarControlActivity.getStartIntent(activity, data);
		activity.startActivityForResult(intent, 1013);
	}

	public static void contactService(final Activity activity) {
		// Opens the dialer with the service number rather than placing the call, then records the
		// call with the server.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ConstantPool.TEL_SERVICE));
		activity.startActivityForResult(intent, 1016);
		LoadServerDataAPI.recordCallMerchant(activity, ConstantPool.TEL_SERVICE);
	}
	
	public static void action(final Activity activity, CarOrderData data) {
		// Dispatches on the status code: 0 tries a quick payment, 1 and 2 open car control, 3 and
		// 10 open the final-payment screen, 20 opens the peccancy list, and 60 dials service. Any
		// other status does nothing. Status 0 needs a BaseActivity because of the cast.
		switch (data.mStatus) {
		case 0:
			trySimplePay((BaseActivity)activity, getCarOrderGenarateData(data));
			break;
		case 1:
		case 2:
			startCarControlActivity(activity, data);
			break;
		case 3:
		case 10:
			payCarFinalOrder(activity, data, false);
			break;
		case 20:
			// The list is requested 15 rows per page from page 1; startCommonTabActivity adds the
			// FilterState value per tab.
			JSONObject jsonParam = new JSONObject();
			try {
				jsonParam.put("CityCode", data.mCityCode);
				jsonParam.put("MemberCode", data.mMemberCode);
				jsonParam.put("PageCount", 15);
				jsonParam.put("PageNumber", 1);
			} catch (JSONException e) {
				Log.e("action", e.getMessage());
			}
			// The three tab labels map by position onto UnProcess, Processing and Done. No tab
			// command is given, so the tabs are fixed.
			startCommonTabActivity(activity, activity.getString(R.string.peccancy_record), 
					new String[] { "未处理", "处理中", "已完成" }, null, null, null, 
					"ORD_MemberVehiclePeccancyList", jsonParam, "FilterState", 
					new String[] { "UnProcess", "Processing", "Done" },
					ConstantPool.getUrlVechile(), "暂无此类记录", 1013);
			break;
		case 60:
			contactService(activity);
			break;
		}
	}
	
	/**
	 * Encodes tabs as extras numbered from 1 (tabname_1, command_1, jsonParam_1, url_1), with
	 * tabcount telling the screen how many to read. listFilters, and tabFields when tabCmd is set,
	 * must be at least as long as tabNames.
	 */
	public static void startCommonTabActivity(final Activity activity, String title,
			String[] tabNames, String tabCmd, String tabJsonParam, String[] tabFields,
			String listCmd, JSONObject listBaseJsonParam, String listFilterField, 
			String[] listFilters, String url, String explainNoneData, int requestCode) {
		Intent intent = new Intent(activity, CommonTabViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("tabcount", tabNames.length);
		if (!StringUtil.isEmpty(tabCmd)) {
			intent.putExtra("tabCommand", tabCmd);
			// An empty tab parameter is sent as {}.
			intent.putExtra("tabParam", StringUtil.isEmpty(tabJsonParam) ? "{}" : tabJsonParam);
		}
		for (int i = 1; i <= tabNames.length; i++) {
			intent.putExtra("tabname_" + i, tabNames[i - 1]);
			intent.putExtra("command_" + i, listCmd);
			try {
				// listBaseJsonParam is one shared object overwritten on each pass, so it is
				// serialised in the same iteration. For example, tab 2 stores the base JSON with
				// FilterState=Processing. The caller's object keeps the last filter afterwards.
				listBaseJsonParam.put(listFilterField, listFilters[i - 1]);
			} catch (JSONException e) {
				Log.e("startCommonTabActivity", e.getMessage());
			}
			intent.putExtra("jsonParam_" + i, listBaseJsonParam.toString());
			intent.putExtra("url_" + i, url);
			if (!StringUtil.isEmpty(tabCmd))
				intent.putExtra("tabField_" + i, tabFields[i - 1]);
		}
		// alwaysRefresh is true, so the screen reloads every time it is entered.
		intent.putExtra("alwaysRefresh", true);	// 每次进入都要刷新
		intent.putExtra("explainNoneData", explainNoneData);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Loads the member's balances, then pays without a screen when they cover the order. Otherwise
	 * it opens CarOrderGenarateActivity with 1023 for rent or 1022 for deposit. The loading face
	 * is hidden on that fallback and in the second runnable, but not on the quick-pay paths.
	 */
	public static void trySimplePay(final BaseActivity activity, final CarOrderGenarateData data) {
		VehicleAmount.loadVehicleAmount(activity, new VehicleAmount.OnLoadListener() {
			@Override
			public void onLoad(VehicleAmount vehicleAmount) {
				if (data.mIsRentOrder) {
					// Rent may use balance plus coupon. For example, a balance of 150 and a coupon
					// of 50 cover a rent of 200.
					if (vehicleAmount.mMemberAvailableAmountForRent + data.mCouponAmount >= data.mRentAmount) {
						CarOrderGenarateActivity.simplePayOrder(activity, data, vehicleAmount.mMemberAvailableAmountForRent);
						return;
					}
				} else {
					// Deposit is compared with the deposit balance alone; no coupon counts.
					if (vehicleAmount.mMemberAvailableAmountForDeposit >= data.mNeedPay) {
						// From CarHomeActivity the deposit goes through simplePayOrder with the
						// deposit balance; elsewhere simplePayDepositOrder receives the whole
						// VehicleAmount.
						if (activity instanceof CarHomeActivity) {
							CarOrderGenarateActivity.simplePayOrder(activity, data, vehicleAmount.mMemberAvailableAmountForDeposit);
							return;
						}
						CarOrderGenarateActivity.simplePayDepositOrder(activity, data, vehicleAmount);
						return;
					}
				}
				Intent intent = CarOrderGenarateActivity.getStartIntent(activity, data, vehicleAmount);
				activity.startActivityForResult(intent, data.mIsRentOrder ? 1023 : 1022);
				activity.hideLoadingFaceView();
			}
		}, new Runnable() {
			@Override
			public void run() {
				activity.hideLoadingFaceView();
			}
		});
	}
	
	/**
	 * Both mRentAmount and mNeedPay are set to the deposit, so the deposit comparison in
	 * trySimplePay uses the order's deposit.
	 */
	public static CarOrderGenarateData getCarOrderGenarateData(CarOrderData data) {
		CarOrderGenarateData genarateData = new CarOrderGenarateData();
		genarateData.mCityCode = data.mCityCode;
		genarateData.mMemberCode = data.mMemberCode;
		genarateData.mCarCode = data.mCarCode;
		genarateData.mCityCarTypeCode = data.mCityCarTypeCode;
		genarateData.mRentAmount = data.mDeposit;
		genarateData.mNeedPay = data.mDeposit;
		genarateData.mGetCarBranchCode = data.mGetCarBranchCode;
		genarateData.mOrderTime = data.mOrderTime;
		genarateData.mBuyInsurance = data.mBuyInsurance;
		genarateData.mCarName = data.mCarName;
		genarateData.mOrderCode = data.mOrderCode;
		return genarateData;
	}
	
	/**
	 * arrears is negated for display, so -300 appears as 300 owed. OK opens RechargeActivity with
	 * request code 1015.
	 */
	public static void showAdditionalDialog(final Activity activity, double arrears) {
		MessageDialog dialog = MessageDialog.buildApple(activity, "需要充值", 
				"您需要补交押金" + BaseActivity.getSimpleDoubleString(-arrears, 0) + "元，为了不影响您的行程，请现在去充值！", 
				activity.getString(R.string.button_ok), activity.getString(R.string.button_cancel));
		dialog.setOKClickButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = RechargeActivity.getStartIntent(activity);
				activity.startActivityForResult(intent, 1015);
			}
		});
		// Touching outside does not close the dialog; it needs a button press.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
