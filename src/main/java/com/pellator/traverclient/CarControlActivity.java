/*
 * Screen for remotely operating a rented car for one order: it gets the order either from an
 * intent extra or by fetching its details from the server, then sends door, horn, locate, pickup,
 * return and cancel requests through LoadServerDataAPI. Control runs initialize, then loadData
 * when needed, then onDataReady, which fills the views and starts the countdown handler and the
 * repeating balance check. mGotCar is shared state that switches most actions between
 * before-pickup and after-pickup behaviour. The JSON parameter strings are built once in
 * onDataReady, and every later server call depends on them. Returning or cancelling clears the
 * KEY_CAR_CONTROLLABLE preference and finishes with RESULT_OK.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afinal.FinalBitmap;
import com.baidu.location.BDLocation;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CarOrderData;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.data.VehicleInfo;
import com.pellator.traverclient.order.OrderAction;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.CoordinateTransformUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.CarOrderStatusDialogFragment;
import com.pellator.traverclient.widget.MessageDialog;

import java.io.Serializable;
import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CarControlActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Order being controlled; null until initialize takes it from the intent or loadData parses
	 * the server reply.
	 */
	private CarOrderData mData;
	private View mLayoutMenu;
	/**
	 * Becomes true only in setGetCarStatus and never goes back; it gates the door buttons, the
	 * cancel action, the return confirmation and the countdown text.
	 */
	private volatile boolean mGotCar;
	/**
	 * The times are strings in the "yyyy-MM-dd HH:mm:ss" format; mCountdownString is a
	 * MessageFormat pattern whose {0} receives the remaining time.
	 */
	private String mFreeGetCarTime, mGetCarTime, mCurrentTime, mCountdownString;
	/**
	 * mCarControlParams holds CarCode, MemberCode and OrderCode; mCarStatusParams holds the same
	 * fields plus CityCode; mOrderDetailParams is set only when the order must be fetched by its
	 * codes.
	 */
	private String mOrderDetailParams, mCarStatusParams, mCarControlParams;
	private CarOrderStatusDialogFragment mStatusDialogFragment;
	private TextView mTxtGetCarTimeDesc;
	/**
	 * Makes sure only one countdown message chain is started before pickup, even if the order
	 * status is loaded again.
	 */
	private boolean mIsTimerStarted = false;

	/**
	 * Puts the order under "Data"; initialize accepts it only if it is a CarOrderData and then
	 * skips the detail request.
	 */
	public static Intent getStartIntent(Activity activity, CarOrderData data) {
		Intent intent = new Intent(activity, CarControlActivity.class);
		intent.putExtra("Data", data);
		return intent;
	}

	/**
	 * With only codes supplied, initialize builds the detail request from these extras and fetches
	 * the order.
	 */
	public static Intent getStartIntent(Activity activity, String cityCode, String orderCode) {
		Intent intent = new Intent(activity, CarControlActivity.class);
		intent.putExtra("CityCode", cityCode);
		intent.putExtra("OrderCode", orderCode);
		return intent;
	}

	/**
	 * msg.what carries the remaining seconds until the free pickup time. For example, 150 shows 2
	 * minutes and requeues 90 after 60 s; 90 shows 1 minute and requeues 30; from 30 the count
	 * drops by one each second. Minutes are rounded down.
	 */
	private Handler mFreeGetCarTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String desc;
			if (msg.what > 0 && !mGotCar) {
				desc = mCountdownString;
				String time;
				int delaySec;
				if (msg.what >= 60) {
					time = (msg.what / 60) + "分钟";
					delaySec = 60;
				} else {
					time = (msg.what % 60) + "秒";
					delaySec = 1;
				}
				// Each tick queues exactly one follow-up message, so a chain ends on its own once
				// it reaches 0 or pickup has happened.
				desc = MessageFormat.format(desc, time);
				sendEmptyMessageDelayed(msg.what - delaySec, delaySec * 1000);
			} else {
				// Reached when the count is 0 or negative, or when the car has been picked up; the
				// handler then shows a start time instead of a countdown.
				String time = null;
				if (mGotCar) {
					if (!StringUtil.isEmpty(mFreeGetCarTime) && !StringUtil.isEmpty(mGetCarTime)) {
						// loadOrderStatus uses the interval from the current time to the free time
						// as the seconds remaining, so a non-negative value here means pickup was
						// at or after the free time. The earlier of the two times is therefore
						// shown.
						if (TimeUtils.getSecInterval(mFreeGetCarTime, mGetCarTime, "yyyy-MM-dd HH:mm:ss") >= 0) {
							time = mFreeGetCarTime;
						} else {
							time = mGetCarTime;
						}
					}
				} else {
					time = mFreeGetCarTime;
				}
				// A missing time, for example an empty pickup time after pickup, shows the
				// status-failed text instead.
				if (StringUtil.isEmpty(time)) {
					desc = getString(R.string.get_car_status_failed);
				} else {
					desc = MessageFormat.format(getString(R.string.get_car_time_desc_start), 
							TimeUtils.getNewFormatDate(time, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
				}
			}

			mTxtGetCarTimeDesc.setText(desc);
		}
	};

	/**
	 * Polls the vehicle info for as long as this handler is fed. It retries after 5 minutes on a
	 * failed request or parse, and repeats after 20 minutes on success. Every successful poll with
	 * a negative available amount shows the top-up dialog again. msg.what is ignored. The chain
	 * ends when the screen is destroyed.
	 */
	private Handler mCheckAdditionalTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			VehicleInfo.loadVehicleInfo(CarControlActivity.this, new DataLoadedCallback() {
				@Override
				public void dataLoadedCallback(String errorCode, String result) {
					if (isDestroyed()) {
						return;
					}
					if (!isResponseOk(errorCode, result, false)) {
						// 请求失败，5分钟后重试
						mCheckAdditionalTimer.sendEmptyMessageDelayed(0, 300000);
					} else {
						try {
							VehicleInfo info = new VehicleInfo(result, false);
							if (info.mMemberAvailableAmount < 0.0) {
								// 显示补足差额对话框
								OrderAction.showAdditionalDialog(CarControlActivity.this, info.mMemberAvailableAmount);
							}
							// 解析成功，20分钟后继续请求
							mCheckAdditionalTimer.sendEmptyMessageDelayed(0, 1200000);
						} catch (Exception e) {
							// 解析失败，5分钟后重试
							mCheckAdditionalTimer.sendEmptyMessageDelayed(0, 300000);
						}
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller sees a cancelled result unless a pickup, return or cancel later sets
		// RESULT_OK.
		setResult(RESULT_CANCELED, getIntent());
		setContentLayout(R.layout.activity_car_control, true);
		mCountdownString = getString(R.string.get_car_time_desc_countdown);
		initialize();
		// The reload retries only the order-detail request, so it relies on mOrderDetailParams
		// having been built in initialize.
		setReloadCallback(new ReloadDataCallback() {
			@Override
			public void reLoadData() {
				loadData();
			}
		});
	}

	@Override
	public void initialize() {
		setTitle(getString(R.string.car_control));
		showQRCodeButton(false);
		showShareButton(false);
		showFavoriteButton(false);
		showSendButton(true, getString(R.string.menu_bottom_more));
		base_button_send.setOnClickListener(this);

		mLayoutMenu = findViewById(R.id.layout_menu_car_control);
		mTxtGetCarTimeDesc = (TextView) findViewById(R.id.txt_get_car_time_desc);

		final Serializable object = getIntent().getSerializableExtra("Data");
		// Any extra that is not a CarOrderData is treated like a missing one, and the order is
		// fetched by code.
		if (object == null || !(object instanceof CarOrderData)) {
			final Bundle extras = getIntent().getExtras();
			final JSONObject json = new JSONObject();
			try {
				json.put("CityCode", extras.getString("CityCode"));
				json.put("MemberCode", InitData.getMemberCode(this));
				json.put("OrderCode", extras.getString("OrderCode"));
			} catch (JSONException e) {
				debug(e.getMessage());
			}
			mOrderDetailParams = json.toString();
			loadData();
		} else {
			mData = (CarOrderData) object;
			onDataReady();
		}
	}

	private void onDataReady() {
		mStatusDialogFragment = new CarOrderStatusDialogFragment(mData.mCityCarTypeCode, mData.mCityCode);

		// 封装api参数
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CarCode", mData.mCarCode);
			jsonObject.put("MemberCode", mData.mMemberCode);
			jsonObject.put("OrderCode", mData.mOrderCode);
			// The control parameters are serialized before CityCode is added, so the status
			// parameters are the control parameters plus the city.
			mCarControlParams = jsonObject.toString();
			jsonObject.put("CityCode", mData.mCityCode);
			mCarStatusParams = jsonObject.toString();
		} catch (JSONException e) {
			debug(e.getMessage());
		}

		// 显示控件值
		((TextView) findViewById(R.id.txt_car_name)).setText(mData.mCarName);
		((TextView) findViewById(R.id.txt_car_plate)).setText(mData.mCarPlate);
		((TextView) findViewById(R.id.txt_car_info)).setText(mData.mCarInfo);

		if (mData.mCarPhoto != null) {
			final FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(this);
			finalBitmap.display((ImageView) findViewById(R.id.img_car_image), mData.mCarPhoto);
		}
		// If the order is already picked up, its begin time fills both times and message 0 shows
		// the start time at once. Otherwise the order status is fetched, which fills the times and
		// starts the countdown.
		if (mData.isGetCar()) {
			mGetCarTime = mData.mOrderBeginTime;
			mFreeGetCarTime = mData.mOrderBeginTime;
			setGetCarStatus();
			mFreeGetCarTimer.sendEmptyMessage(0);
			hideLoadingView();
		} else {
			hideLoadingView();
			showLoadingFaceView();
			loadOrderStatus(false);
		}
		
		// Starts the balance polling chain described at mCheckAdditionalTimer.
		mCheckAdditionalTimer.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {
		// Visibility is read before the menu is hidden, so pressing the more button while the menu
		// is open only closes it.
		int menuVisility = mLayoutMenu.getVisibility();
		if (menuVisility == View.VISIBLE) {
			mLayoutMenu.setVisibility(View.GONE);
		}
		switch (v.getId()) {
		case R.id.base_button_send:
			// 不是Loading状态时显示
			if (menuVisility == View.GONE && !isShowLoading()) {
				mLayoutMenu.setVisibility(View.VISIBLE);
			}
			break;

		// Opening and locking the doors need a picked-up car; the horn and map lookups work at any
		// time.
		case R.id.img_open_door:
			if (!mGotCar) {
				showToast(getString(R.string.please_get_car_first));
				return;
			}
			carControl("CTR_CarDoorOpen");
			break;
		case R.id.img_whistle_find_car:
			carControl("CTR_CarFind");
			break;
		case R.id.img_map_find_car:
			showLoadingFaceView();
			findCarByMap(this, mCarControlParams);
			break;
		case R.id.img_close_door:
			if (!mGotCar) {
				showToast(getString(R.string.please_get_car_first));
				return;
			}
			carControl("CTR_CarDoorLock");
			break;
		// Returning asks for confirmation first; picking up sends the request at once.
		case R.id.img_get_or_return_car_button:
			if (mGotCar) {
				final MessageDialog dialog = MessageDialog.buildApple(this, "还车", "您确定要还车吗？",
						getString(R.string.button_ok), getString(R.string.button_cancel));
				dialog.setOKClickButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getOrReturnCar();
					}
				});
				dialog.show();
			} else {
				getOrReturnCar();
			}
			break;
		case R.id.txt_order_info:
			showLoadingFaceView();
			loadOrderStatus(true);
			break;
		case R.id.txt_cancel_order:
			// A picked-up order cannot be cancelled here; the user is pointed to returning the
			// car.
			if (mGotCar) {
				showToast("已取车不可取消订单哦！您可以直接还车");
			} else {
				final MessageDialog dialog = MessageDialog.buildApple(this, "取消订单", "您确定要取消订单吗？",
						getString(R.string.yes), getString(R.string.no));
				dialog.setOKClickButton(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrder();
					}
				});
				dialog.show();
			}
			break;

		case R.id.txt_contact_service:
			OrderAction.contactService(this);
			break;
		case R.id.txt_emergency_help:
			OrderAction.contactService(this);
			break;
		default:
			break;
		}
	}

	/**
	 * With showResultDialog true the reply fills the status dialog. Otherwise it restarts the time
	 * display: the start time after pickup, or a one-time countdown before pickup.
	 */
	private void loadOrderStatus(final boolean showResultDialog) {
		getLngLatJsonParam();
		LoadServerDataAPI.loadDataFromServer(this, "ORD_VehicleOrderStatus", mCarStatusParams, new DataLoadedCallback() {

			@Override
			public void dataLoadedCallback(String errorCode, String result) {
				if (!isResponseOk(errorCode, result, true)) {
					mTxtGetCarTimeDesc.setText(getString(R.string.get_car_status_failed));
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// Times already known, from the order data or an earlier reply, are kept; only
					// the current server time is refreshed on every call.
					if (StringUtil.isEmpty(mGetCarTime)) {
						mGetCarTime = json.getString("GetCarDatetime");
					}
					if (StringUtil.isEmpty(mFreeGetCarTime)) {
						mFreeGetCarTime = json.getString("StartBillingDatetime");
					}
					mCurrentTime = json.getString("CurrentDatetime");

					if (showResultDialog) {
						mStatusDialogFragment.show(getSupportFragmentManager(), null);
						// Running the pending transaction makes the fragment attach right away, so
						// setData and init run on a shown fragment.
						getSupportFragmentManager().executePendingTransactions();
						mStatusDialogFragment.setData(json);
						mStatusDialogFragment.init();
					} else if (mGotCar) {
						mFreeGetCarTimer.sendEmptyMessage(0);
					} else {
						if (!mIsTimerStarted) {
							mIsTimerStarted = true;
							// Example: current 10:00:00 and free time 10:15:00 give 900, shown as
							// 15 minutes. A free time already passed gives a value of 0 or less,
							// so the handler shows the start time directly.
							long interval = TimeUtils.getSecInterval(mCurrentTime, mFreeGetCarTime, "yyyy-MM-dd HH:mm:ss");
							mFreeGetCarTimer.sendEmptyMessage((int) interval);
						}
					}
				} catch (JSONException e) {
					debug(e.getMessage());
					showToast(getString(R.string.get_car_status_failed));
				}
			}
		}, ConstantPool.getUrlVechile());
	}

	/**
	 * route is the server command name sent with the control parameters. Only a result of "Failed"
	 * counts as failure; any other value, including a missing one, reports success.
	 */
	private void carControl(final String route) {
		showLoadingFaceView(R.string.send_command);
		LoadServerDataAPI.loadDataFromServer(this, route, mCarControlParams,
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(final String errorCode, final String result) {
						if (!isResponseOk(errorCode, result, true)) {
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							String jsonResult = json.optString("result");
							if (jsonResult.equals("Failed")) {
								String info = json.optString("info");
								if (StringUtil.isEmpty(info)) {
									info = "可能是网络原因";
								}
								showToast("操作失败！" + info);
							} else {
								showToast("操作成功！");
							}
						} catch (JSONException e) {
							debug(result);
							debug(e.getMessage());
						}
					}
				}, ConstantPool.getUrlVechile());
	}

	/**
	 * Used when a normal cancellation is refused. Confirming sends the forced return with time and
	 * location, then clears control rights and moves on to payment.
	 */
	private void forceCancelOrder() {
		final MessageDialog dialog = MessageDialog.buildApple(this, "取消订单", "您的订单已过了免费取车时间，将收取相应的计时费用，是否继续取消？",
				getString(R.string.yes), getString(R.string.no));
		dialog.setOKClickButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingFaceView(R.string.send_command);
				LoadServerDataAPI.loadDataFromServer(CarControlActivity.this,
						"ORD_VehicleOrderForceBackCar", getLngLatJsonParam(), new DataLoadedCallback() {
							@Override
							public void dataLoadedCallback(String errorCode, String result) {
								if (!isResponseOk(errorCode, result, true)) {
									return;
								}

								SharedPreferencesUtil.setPerferences(CarControlActivity.this, 
										"KEY_CAR_CONTROLLABLE", false);

								startPayRentActivityAndFinish();
							}
						}, ConstantPool.getUrlVechile());
			}
		});

		// Dismissing without pressing OK clears the loading face that cancelOrder left showing.
		// When OK was pressed, the request flow owns it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!((MessageDialog) dialog).isOkButtonClicked()) {
					hideLoadingFaceView();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Copies the status parameters and adds the current time and the device position, converted
	 * from Baidu BD-09 to WGS-84. With no location, Lng and Lat are empty strings; a JSON failure
	 * returns an empty string.
	 */
	private String getLngLatJsonParam() {
		JSONObject json = null;
		try {
			json = new JSONObject(mCarStatusParams);
			json.put("CurrentTime", TimeUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

			double[] lngLat = null;
			BDLocation loc = JJHUtil.getLocation();
			String strLng = "", strLat = "";
			if (loc != null) {
				double lng = loc.getLongitude();
				double lat = loc.getLatitude();
				lngLat = CoordinateTransformUtil.bd09ToWgs84(lng, lat);
				// Index 0 of the converted pair is longitude and index 1 is latitude, matching the
				// order of the arguments.
				strLng = lngLat[0] + "";
				strLat = lngLat[1] + "";

				debug("bd09ll(" + lng + ", " + lat 
						+ ") => gps(" + strLng + ", " + strLat + ")");
			}
			json.put("Lng", strLng);
			json.put("Lat", strLat);
		} catch (JSONException e) {
			debug(e.getMessage());
			return "";
		}
		return json.toString();
	}

	/**
	 * Fetches the order details by code; any failure shows the load-failed view, which offers the
	 * reload callback set in onCreate.
	 */
	private void loadData() {
		showLoadingView();
		LoadServerDataAPI.loadDataFromServer(this, "ORD_MemberVehicleOrderDetail", mOrderDetailParams,
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(final String errorCode, final String result) {
						if (!isResponseOk(errorCode, result, false)) {
							showLoadFailedView();
							hideLoadingView();
							return;
						}
						try {
							JSONObject jObj = new JSONObject(result);
							// Parsing succeeds only if CarOrderData accepts the reply; onDataReady
							// then hides the loading view on both of its paths.
							mData = new CarOrderData(jObj, false);
							onDataReady();
						} catch (JSONException e) {
							debug(e.getMessage());
							showLoadFailedView();
							hideLoadingView();
						}
					}
				}, ConstantPool.getUrlVechile());
	}

	/**
	 * 设置为取车之后的界面状态
	 */
	private void setGetCarStatus() {
		// Setting the flag first means a countdown chain still running stops on its next tick and
		// switches to the start-time text.
		mGotCar = true;

		// 显示还车按钮
		((ImageView) findViewById(R.id.img_get_or_return_car)).setImageResource(R.drawable.return_car);
		// 显示关车门提示
		((TextView) findViewById(R.id.txt_tips)).setText(getString(R.string.tips_close_the_door));
	}

	/**
	 * 取车/还车
	 */
	private void getOrReturnCar() {
		showLoadingFaceView(R.string.send_command);
		// The route follows mGotCar, so the same button picks up before pickup and returns after
		// it.
		LoadServerDataAPI.loadDataFromServer(this, mGotCar ? 
				"ORD_VehicleOrderBackCar" : "ORD_VehicleOrderGetCar", getLngLatJsonParam(),
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(final String errorCode, final String result) {
						if (!isResponseOk(errorCode, result, true)) {
							return;
						}
						boolean success;
						try {
							JSONObject json = new JSONObject(result);
							String jsonResult = json.optString("result");
							if (!StringUtil.isEmpty(jsonResult) && jsonResult.equals("Success")) {
								if (mGotCar) {
									SharedPreferencesUtil.setPerferences(CarControlActivity.this, 
											"KEY_CAR_CONTROLLABLE", false);
									// 跳转到支付尾款
									startPayRentActivityAndFinish();
								} else {
									showToast("取车成功！");
									// 切换为取车后的界面状态
									setGetCarStatus();
									mTxtGetCarTimeDesc.setText(getString(R.string.string_loading));
									// The result is set to OK right after pickup, so the caller
									// learns the order changed even if the user then just backs
									// out.
									setResult(RESULT_OK, getIntent());
									// Because mGotCar is now true, this status reload sends
									// message 0 and replaces the loading text with the pickup
									// start time.
									loadOrderStatus(false);
								}
							} else {
								String info = json.optString("info");
								if (mGotCar) {
									// On a failed return, InBranchArea equal to 1 means the car is
									// inside a branch, so the server's info is shown. Any other
									// value opens the branch map, and onActivityResult retries the
									// return when it comes back with RESULT_OK.
									success = Utility.convertInt(json.opt("InBranchArea")) == 1;
									if (!success) {
										showToast("您的车辆不在还车网点内，请驾驶到网点");
										startActivityForResult(new Intent(CarControlActivity.this, 
												BranchMapActivity.class), 1021);
									} else {
										showToast(info);
									}
								} else {
									if (StringUtil.isEmpty(info)) {
										info = "可能是网络原因";
									}
									showToast("取车失败！" + info);
								}
							}
						} catch (JSONException e) {
							debug(e.getMessage());
						}
					}
				}, 
				ConstantPool.getUrlVechile());

	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		showLoadingFaceView(R.string.send_command);

		JSONObject json = null;
		try {
			// The cancellation request is the status parameters without CarCode: MemberCode,
			// OrderCode and CityCode.
			json = new JSONObject(mCarStatusParams);
			json.remove("CarCode");
		} catch (JSONException e1) {
			debug(e1.getMessage());
		}

		LoadServerDataAPI.loadDataFromServer(this, "ORD_VehicleOrderCancel", json.toString(),
				new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(final String errorCode, final String result) {
						// A network error only informs the user. Any other non-empty error code
						// other than "0" is taken as a refusal to cancel for free, which leads to
						// the forced cancellation dialog.
						if ("NETWORK_ERROR".equals(errorCode)) {
							if (StringUtil.isEmpty(result)) {
								showToast("您的网络出错啦");
							} else {
								showToast(result);
							}
							hideLoadingFaceView();
						} else if (!StringUtil.isEmpty(errorCode) && !errorCode.equals("0")) {
							forceCancelOrder();
						} else {
							showToast("取消订单成功！");

							// 设置无控车权限
							SharedPreferencesUtil.setPerferences(CarControlActivity.this,
									"KEY_CAR_CONTROLLABLE", false);

							// 设置结果并结束当前Activity
							setResultOkAndFinish();
						}
					}
				}, ConstantPool.getUrlVechile());
	}

	private void startPayRentActivityAndFinish() {
		// Starts the payment of the final rent for this order, then finishes this screen with
		// RESULT_OK.
		OrderAction.payCarFinalOrder(this, mData, true);
		setResultOkAndFinish();
	}

	/**
	 * 通过地图找车
	 * 
	 * @param activity
	 * @param carControlParams
	 */
	public static void findCarByMap(final BaseActivity activity, String carControlParams) {
		// Static, so other screens can locate the car with their own parameters; the activity
		// supplies the response check, the map navigation and the strings.
		LoadServerDataAPI.loadDataFromServer(activity, "CTR_CarPosition", carControlParams,
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(final String errorCode, final String result) {
						if (!activity.isResponseOk(errorCode, result, true)) {
							return;
						}
						try {
							JSONObject json = new JSONObject(result);
							// LocationX is read as latitude and LocationY as longitude. A missing
							// field stays NaN, fails the range checks and shows the
							// location-failed toast.
							double lat = json.optDouble("LocationX", Double.NaN);
							double lng = json.optDouble("LocationY", Double.NaN);
							if (Utility.isLatOk(lat) && Utility.isLngOk(lng)) {
								activity.startMapNaviApp(activity, lat, lng, "车辆位置", true);
							} else {
								String msg = activity.getString(R.string.get_location_failed);
								Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Log.e("findCarByMap", e.getMessage());
						}
					}
				}, ConstantPool.getUrlVechile());
	}

	/**
	 * Builds the same three-field object as mCarControlParams from separate codes, for callers
	 * that have no CarOrderData.
	 */
	public static void findCarByMap(final BaseActivity activity, 
			String memberCode, String orderCode, String carCode) {
		final JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CarCode", carCode);
			jsonObject.put("MemberCode", memberCode);
			jsonObject.put("OrderCode", orderCode);
		} catch (JSONException e) {
			Log.e("findCarByMap", e.getMessage());
		}

		findCarByMap(activity, jsonObject.toString());
	}

	@Override
	protected void onDestroy() {
		mCheckAdditionalTimer.removeMessages(0);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 1021 is the request code used when the branch map is opened after a return outside any
		// branch.
		case 1021:
			if (resultCode == RESULT_OK) {
				getOrReturnCar();
			}
			break;
		default:
			break;
		}
	}
}
