/*
 * Shows the member's wallet balance and points, and opens the recharge, points-conversion and
 * ledger-list screens. After the login check, two server requests (recharge-gift info and balance)
 * run side by side. Each sets its own loaded flag under the activity's lock, and whichever
 * finishes second hides the loading and failure views; the reload callback repeats only the
 * requests whose flag is still false. Recharge and conversion both pass through a pay-password
 * check first. After a successful recharge or conversion, the balance flag is cleared and the
 * balance is loaded again.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.AdvertInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.RechargeGiftRule;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.order.RechargeActivity;
import com.pellator.traverclient.order.RechargeGiftsActivity;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.MessageDialog;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletBalanceActivity extends BaseActivity implements OnClickListener{

	private final static String tag = "WalletBalanceActivity";
	/**
	 * Points-conversion entry; its visibility is set after each balance load, shown only when the
	 * points are above zero.
	 */
	private LinearLayout mBtnScoreToAmount;

	/**
	 * Builds an intent with no extras; the member code is always read from InitData instead.
	 */
	public static Intent getStartIntent(Activity activity) {
		Intent intent = new Intent(activity, WalletBalanceActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_wallet_balance, true);
		initialize();
	}

	/**
	 * Decides which recharge screen checkPassword opens. It is set true by a "recharge" picture
	 * advert or by a gift rule with at least one level, and nothing here ever sets it back to
	 * false.
	 */
	private boolean mHasRechargeGifts = false;
	/**
	 * Each flag is set only by its own request's success; the loading views are hidden only once
	 * both are true.
	 */
	private boolean mIsWalletBalanceLoaded = false;
	private boolean mIsRechargeGiftsLoaded = false;
	private TextView txt_wallet_my_integral;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
	private Context context;

	@Override
	public void initialize() {
		txt_wallet_my_integral = (TextView) findViewById(R.id.txt_wallet_my_integral);
		context = WalletBalanceActivity.this;
		setTitle(getString(R.string.wallet_balance));
		showQRCodeButton(false);
		showShareButton(false);

		findViewById(R.id.layout_expenses_record).setOnClickListener(this);
		findViewById(R.id.layout_recharge_record).setOnClickListener(this);

		mBtnScoreToAmount = (LinearLayout) findViewById(R.id.btn_score_to_amount);
		mBtnScoreToAmount.setOnClickListener(this);
		Button btnGoRecharge = (Button) findViewById(R.id.btn_go_recharge);
		btnGoRecharge.setOnClickListener(this);

		mTxtWalletBalance = (TextView) findViewById(R.id.txt_wallet_amount);
		ImageView imgRechargeGifts = (ImageView)findViewById(R.id.img_recharge_gifs_header);
		// Takes the icon of the first advert typed "recharge"; finding one also marks gifts as
		// available before the server's gift info arrives.
		String imgUrl = null;
		ArrayList<AdvertInfo> advertInfos = InitData.getPictureAdvertInfos();
		if(null != advertInfos && advertInfos.size() > 0) {
			for(AdvertInfo info : advertInfos) {
				if("recharge".equals(info.getType())) {
					imgUrl = info.getIconUrl();
					mHasRechargeGifts = true;
					break;
				}
			}
		}

		// With no such advert the header image is hidden; otherwise FinalBitmap loads the URL,
		// using the same placeholder bitmap while loading and on failure.
		if(StringUtil.isEmpty(imgUrl)) {
			imgRechargeGifts.setVisibility(View.GONE);
		}
		else {
			FinalBitmap fb = FinalBitmap.create(this);
			Bitmap bitmap = ImageUtil.getLoadingBitmapBig(this);
			fb.display(imgRechargeGifts, imgUrl, bitmap, bitmap);
			imgRechargeGifts.setVisibility(View.VISIBLE);
		}

		// A retry after a failure reissues only the requests that have not yet succeeded, so a
		// finished one is not sent twice.
		setReloadCallback(new ReloadDataCallback() {
			@Override
			public void reLoadData() {
				if (!mIsRechargeGiftsLoaded) {
					loadRechargeGifts();
				}

				if (!mIsWalletBalanceLoaded) {
					loadWalletBalance();
				}
			}
		});
		// Both requests start at once only when this call returns true; the result of the login
		// screen comes back as request code 1005, where both are loaded.
		if (startLoginActivityIfNotLoggedIn(1005)) {
			loadRechargeGifts();
			loadWalletBalance();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_recharge:
			// When not logged in, the tap does nothing.
			if (isLoggedIn()) {
				checkPassword(false);
			}
			break;
		case R.id.layout_expenses_record:
		case R.id.layout_recharge_record:
			if (isLoggedIn()) {
				// Both ledger rows open the same list command and differ only by type, expenses 2
				// and recharges 1, e.g. the expenses row sends "memberCode=<code>&type=2".
				int type = (v.getId() == R.id.layout_expenses_record) ? 2 : 1;
				Intent intent = new Intent(WalletBalanceActivity.this, CommonListActivity.class);
				intent.putExtra("title", getString((type == 2) ? R.string.expenses_record : R.string.recharge_record));
				intent.putExtra("command", "USR_CashLedgerList");
				intent.putExtra("parameter", "memberCode=" + InitData.getMemberCode(this) + "&type=" + type);
				intent.putExtra("url", ConstantPool.getUrlVechile());
				intent.putExtra("home_activity", "home_activity");
				intent.putExtra("explainNoneData", getString((type == 2) ? R.string.none_expenses_record : R.string.none_recharge_record));
				startActivity(intent);
			}
			break;
		case R.id.btn_score_to_amount:
			String message = getString(R.string.score_to_amount_msg);
			// Both placeholders of the message get the current point count; OK leads to the
			// password check with isScore true, so conversion also needs a pay password to be set.
			message = MessageFormat.format(message, mScores, mScores);
			MessageDialog dialog = MessageDialog.buildApple(this, getString(R.string.score_to_amount), message, getString(R.string.button_ok), getString(R.string.button_cancel));
			dialog.setOKClickButton(new OnClickListener() {
				@Override
				public void onClick(View v) {
					checkPassword(true);
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Login result: success loads gift info and the balance; cancelling closes the screen,
		// since every request here needs a member code.
		case 1005:
			if (resultCode == RESULT_OK) {
				loadRechargeGifts();
				loadWalletBalance();
			} else {
				finish();
			}
			break;
		case 1015: //充值
			// A completed recharge shows the loading face and clears the balance flag before
			// reloading, so a retry after a failed reload asks for the balance again.
			if (resultCode == RESULT_OK) {
				showLoadingFaceView();
				mIsWalletBalanceLoaded = false;
				loadWalletBalance();
			}
		default:
			break;
		}
	}

	/**
	 * Requests gift info with an empty JSON object. The gifts flag counts as loaded even when
	 * "Activity_1" is absent, in which case mHasRechargeGifts keeps its current value.
	 */
	private void loadRechargeGifts() {
		LoadServerDataAPI.loadDataFromServer(this, "USR_RechargeGiftInfo", "{}", new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String responseCode, String jsonString) {
				if (!isResponseOk(responseCode, jsonString)) {
					showLoadFailedView();
				} else {
					try {
						JSONObject json = new JSONObject(jsonString);
						// Both load callbacks lock the activity, so setting one flag and reading
						// the other happen as one step, and only the request that completes second
						// hides the views.
						synchronized (WalletBalanceActivity.this) {
							mIsRechargeGiftsLoaded = true;
							if (mIsWalletBalanceLoaded) {
								hideLoadingView();
								hideLoadingFaceView();
								hideLoadFailedView();
							}
						}
						JSONObject activityJson = json.optJSONObject("Activity_1");
						if (null != activityJson) {
							RechargeGiftRule rechargeGiftRule = new RechargeGiftRule(activityJson);
							int size = rechargeGiftRule.mLevels.size();
							if (size != 0) {
								mHasRechargeGifts = true;
							}
						}
					} catch (JSONException e) {
						WalletBalanceActivity.this.showToast(getString(R.string.data_error));
						showLoadFailedView();
						e.printStackTrace();
					}
				}
			}
		}, ConstantPool.getUrlVechile());
	}

	private int mScores;
	private TextView mTxtWalletBalance;

	/**
	 * When the member code is empty, nothing is sent and the balance flag stays false. The city
	 * code is sent under the "provincecode" key.
	 */
	private void loadWalletBalance() {
		JSONObject json = null;
		String memberCode = InitData.getMemberCode(getApplicationContext());
		if(!StringUtil.isEmpty(memberCode)){
			json = new JSONObject();
			String cityCode = InitData.getLocationInfo().getCurrentCityCode();
			try {
				json.put("membercode", memberCode);
				json.put("provincecode", cityCode);
				json.put("machineid", JJHUtil.getDeviceId(getApplicationContext()));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LoadServerDataAPI.loadDataFromServer(this, "CMD_MineInfo", json.toString(), new DataLoadedCallback() {
				public void dataLoadedCallback(String responseCode, String jsonString) {
					if (!isResponseOk(responseCode, jsonString)) {
						showLoadFailedView();
					} else {
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							// A missing "vehicleAmount" displays as 0.
							mTxtWalletBalance.setText(getSimpleDoubleString(jsonObject.optDouble("vehicleAmount",0), 0));
							mScores = jsonObject.optInt("jifen");
							// The points label is written on every load, so a zero replaces the
							// label's previous text.
							if (0 != mScores) {
								txt_wallet_my_integral.setText(mScores+"");
							} else {
								txt_wallet_my_integral.setText("0");
							}
							mBtnScoreToAmount.setVisibility( mScores > 0 ?View.VISIBLE:View.GONE);
							synchronized (WalletBalanceActivity.this) {
								mIsWalletBalanceLoaded = true;
								if(mIsRechargeGiftsLoaded){
									hideLoadingView();
									hideLoadingFaceView();
									hideLoadFailedView();
								}
							}
						} catch (JSONException e) {
							WalletBalanceActivity.this.showToast(getString(R.string.data_error));
							showLoadFailedView();
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	/**
	 * On success the button is hidden at once so it cannot be pressed again before the reload. The
	 * balance flag is then cleared and the balance reloaded to show the new amount and points.
	 */
	private void scoreToAmount() {
		JSONObject json = new JSONObject();
		try {
			json.put("memberCode", InitData.getMemberCode(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String route = "CMD_MemberScoreToAccountAmount";
		LoadServerDataAPI.loadDataFromServer(this, route, json.toString(), new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String responseCode, String jsonString) {
				if (isResponseOk(responseCode, jsonString)) {
					showToast(R.string.score_to_amount_success);
					mBtnScoreToAmount.setVisibility(View.GONE);
					mIsWalletBalanceLoaded = false;
					showLoadingFaceView();
					loadWalletBalance();
				}
			}
		});
	}

	// 检验是否设置密码
	private void checkPassword(final boolean isScore) {
		String routeName = "CMD_CheckVehicleAccountPayPassword";
		JSONObject jsonObject = new JSONObject();
		String memberCode = InitData.getMemberCode(context);
		try {
			jsonObject.put("memberCode", memberCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = jsonObject.toString();
		LoadServerDataAPI.loadDataFromServer(context, routeName, param, new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String errorMessage, String resultMessage) {
				// A missing "hasPayPassword" counts as 0, which opens password setup without a
				// result code, so the user must tap again afterwards. Otherwise conversion runs,
				// or one of the recharge screens opens under 1015 so that onActivityResult reloads
				// the balance.
				if (((BaseActivity)context).isResponseOk(errorMessage, resultMessage, true)) {
					try {
						JSONObject jsonObject = new JSONObject(resultMessage);
						int hasPayPassword = jsonObject.optInt("hasPayPassword", 0);
						if (0 == hasPayPassword) {
							//  设置密码
							startActivity(new Intent(context, SetPayPasswordActivity.class));
						}else{
							if (isScore) {
								scoreToAmount();
								return;
							}
							if (mHasRechargeGifts) {
								startActivityForResult(RechargeGiftsActivity.getStartIntent(WalletBalanceActivity.this), 1015);
							} else {
								startActivityForResult(RechargeActivity.getStartIntent(WalletBalanceActivity.this, 0), 1015);
							}
						}
					} catch (JSONException e) {
						Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
					}
				}
			}
		});
	}

	private boolean compareTime() {
		String lastTime = (String) SharedPreferencesUtil.getPerferences(context, "KEY_LAST_PAY_TIME", "");
		boolean flag = false;
		if (!StringUtil.isEmpty(lastTime)) {
			try {
				String currentDateStr = format.format(new Date(System.currentTimeMillis())).substring(0, 11);
				Date currentDate = format.parse(currentDateStr);
				Date lastDate = format.parse(lastTime);
				if (currentDate.getTime() > lastDate.getTime()) {
					flag = true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
}
