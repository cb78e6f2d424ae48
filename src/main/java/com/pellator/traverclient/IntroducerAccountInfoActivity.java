/*
 * Shows the signed-in member's introducer account and lets them move money out of it. initialize
 * reads the member code, and loadData fetches the account from the server into mInfo, which
 * showAccountInfo draws. The exchange and withdraw dialogs check the typed amount against limits
 * held in mInfo, then call exchange or withdraw. Each of those posts a request, shows a result
 * dialog and always reloads the data, so the balances on screen follow the server. The "more" menu
 * opens related list and edit screens. An edit result can replace mInfo directly without a server
 * round trip.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.IntroducerAccountInfo;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.DoubleWatcher;
import com.pellator.traverclient.widget.MaterialDialog;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 介绍人账户信息活动界面
 */
public class IntroducerAccountInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private final static String tag = "IntroducerAccountInfoActivity";

	/**
	 * Latest account snapshot. It is replaced by every successful loadData and by an edit result.
	 * The dialogs read their limits and default amounts from it.
	 */
	private IntroducerAccountInfo mInfo;
	/**
	 * Member code sent as introducerCode in every request and embedded in the list parameters.
	 * initialize finishes the activity when it is empty.
	 */
	private String mIntroducerCode;

	private TextView mWithdrawDescText;
	private Button mWithdrawButton;

	/**
	 * Set true after the first successful parse and never reset. Only editAccountInfo reads it, to
	 * avoid passing an unloaded mInfo to the edit screen.
	 */
	private boolean mIsDataLoaded = false;

	/**
	 * Carries no extras; the account identity is read from InitData in initialize instead.
	 */
	public static Intent getStartIntent(Activity currentActivity) {
		Intent intent = new Intent(currentActivity,
				IntroducerAccountInfoActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_introducer_account_info, true);
		initialize();
	}

	@Override
	public void initialize() {
		// With no member code the activity shows a toast and closes before any view is wired or
		// any request is sent.
		mIntroducerCode = InitData.getMemberCode(this);
		if (StringUtil.isEmpty(mIntroducerCode)) {
			showToast(R.string.data_error);
			finish();
		} else {
			setTitle(this.getString(R.string.account_info));
			showShareButton(false);
			showQRCodeButton(false);
			showSendButton(true, getString(R.string.menu_bottom_more));
			base_button_send.setOnClickListener(this);
			mWithdrawDescText = (TextView) findViewById(R.id.txt_withdraw_desc);
			findViewById(R.id.btn_exchange).setOnClickListener(this);
			mWithdrawButton = (Button) findViewById(R.id.btn_withdraw);
			mWithdrawButton.setOnClickListener(this);
			// Registers loadData as the base class's reload action, so a retry after
			// showLoadFailedView fetches the account again.
			setReloadCallback(new ReloadDataCallback() {
				public void reLoadData() {
					loadData();
				}
			});
			loadData();
		}
	}

	/**
	 * Posts {"introducerCode": code} to BL_IntroducerAccountInfo. A failed transport check, a
	 * nonzero "error" or unparsable JSON each show the failed view. Success parses the whole
	 * response object into a new IntroducerAccountInfo and redraws.
	 */
	private void loadData() {
		JSONObject paramJson = new JSONObject();
		String routeName = "BL_IntroducerAccountInfo";
		try {
			paramJson.put("introducerCode", mIntroducerCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadServerDataAPI.loadDataFromServer(this, routeName,
				paramJson.toString(), new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						if (!isResponseOk(errorMessage, resultMessage)) {
							showLoadFailedView();
						} else {
							try {
								JSONObject json = new JSONObject(resultMessage);
								// optInt yields 0 when "error" is absent, so a response without
								// that field counts as success.
								int error = json.optInt("error");
								if (error != 0) {
									showToast(R.string.unknown_error);
									showLoadFailedView();
								} else {
									mInfo = new IntroducerAccountInfo(json);
									mIsDataLoaded = true;
									showAccountInfo();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(R.string.data_error);
								showLoadFailedView();
							}
						}
					}
				});
	}

	/**
	 * Fills every account view from mInfo. Null strings become empty text, so it can be called
	 * again after mInfo is replaced.
	 */
	private void showAccountInfo() {
		TextView accountTypeView = (TextView) findViewById(R.id.txt_account_type);
		accountTypeView.setText(mInfo.getAccountType(this));

		TextView bankAccountPropView = (TextView) findViewById(R.id.txt_bank_account_attr);
		bankAccountPropView.setText(mInfo.getBankAccountProp(this));

		TextView bankAccountTypeView = (TextView) findViewById(R.id.txt_bank_account_type);
		bankAccountTypeView.setText(mInfo.getBankAccountType(this));
		// The bank account type row is shown only when BankAccountProp equals 0 and is hidden for
		// any other value.
		bankAccountTypeView
				 .setVisibility(mInfo.BankAccountProp == 0 ? View.VISIBLE : View.GONE);

		TextView bankNameView = (TextView) findViewById(R.id.txt_bank_name);
		bankNameView.setText(mInfo.BankName != null ? mInfo.BankName : "");

		TextView bankAreaView = (TextView) findViewById(R.id.txt_bank_area);
		// Joins province and city with one space, skipping empty parts. Province "P" with city "C"
		// gives "P C", city alone gives "C", and neither gives "".
		String bankArea = "";
		if (!StringUtil.isEmpty(mInfo.BankProvince)) {
			bankArea += mInfo.BankProvince;
		}
		if (!StringUtil.isEmpty(mInfo.BankCity)) {
			if (!StringUtil.isEmpty(bankArea)) {
				bankArea += " ";
			}
			bankArea += mInfo.BankCity;
		}
		bankAreaView.setText(bankArea);

		TextView bankAccountNameView = (TextView) findViewById(R.id.txt_bank_account_name);
		bankAccountNameView
				.setText(mInfo.BankAccountName != null ? mInfo.BankAccountName
						: "");

		TextView bankAccountNumberView = (TextView) findViewById(R.id.txt_bank_account_number);
		bankAccountNumberView.setText(mInfo.BankCardId != null ? mInfo.BankCardId
				: "");

		TextView accountAmountView = (TextView) findViewById(R.id.txt_account_amount);
		// The three amounts are cast to double and formatted by getSimpleDoubleMoneyString.
		accountAmountView.setText(getSimpleDoubleMoneyString((double) (mInfo.IntroducerAccountAmount)));

		TextView accountLockAmountView = (TextView) findViewById(R.id.txt_account_lock_amount);
		accountLockAmountView.setText(getSimpleDoubleMoneyString((double)(mInfo.IntroducerAccountLockAmount)));

		TextView accountUseableAmountView = (TextView) findViewById(R.id.txt_account_useable_amount);
		accountUseableAmountView.setText(getSimpleDoubleMoneyString((double) mInfo.IntroducerAccountAvailableAmount));

		TextView contactView = (TextView) findViewById(R.id.txt_contact);
		contactView.setText(mInfo.Contact != null ? mInfo.Contact : "");

		TextView contactPhoneView = (TextView) findViewById(R.id.txt_contact_phone);
		contactPhoneView
				.setText(mInfo.ContactPhone != null ? mInfo.ContactPhone : "");

		// isAllowExtrat decides only the withdraw button. When it is false the button is disabled
		// and the reason from getCanNotExtratDesc is shown; the exchange button stays enabled
		// either way.
		if (mInfo.isAllowExtrat()) {
			mWithdrawButton.setEnabled(true);
			mWithdrawDescText.setVisibility(View.GONE);
		} else {
			mWithdrawButton.setEnabled(false);
			mWithdrawDescText.setText(mInfo.getCanNotExtratDesc(this));
			mWithdrawDescText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// base_button_send is the "more" button set up in initialize; it opens the action menu.
		switch (v.getId()) {
		case R.id.base_button_send:
			showMenus();
			break;
		case R.id.btn_exchange:
			showExchangeDialog();
			break;
		case R.id.btn_withdraw:
			showWithdrawDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses the withdraw-amount dialog layout, replacing its title, tips and confirm text for
	 * exchange. The confirm view keeps the id btn_withdraw.
	 */
	private void showExchangeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_input_withdraw_amount,
				null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();

		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setText(R.string.input_exchange_amount);

		String tips = getString(R.string.exchange_tips);
		((TextView) view.findViewById(R.id.txt_withdraw_tips)).setText(tips);

		final EditText editText = (EditText) view
				.findViewById(R.id.edit_withdraw_amount);
		editText.addTextChangedListener(new DoubleWatcher(editText, 8));

		// Prefills the full available amount with the cursor at the end, so confirming unchanged
		// moves the whole balance.
		String defaultAmount = BaseActivity.getSimpleDoubleString(
				mInfo.IntroducerAccountAvailableAmount, 0d);
		editText.setText(defaultAmount);
		editText.setSelection(defaultAmount.length());

		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});

		TextView exchangeTextView = (TextView) view
				.findViewById(R.id.btn_withdraw);
		exchangeTextView.setText(R.string.exchange_2);
		exchangeTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String inputAmount = editText.getText().toString();
				if (StringUtil.isEmpty(inputAmount)) {
					showToast(R.string.input_exchange_amount);
				} else {
					// Unparsable input converts to 0 and fails the minimum check. The accepted
					// range is 0.01 up to IntroducerAccountAvailableAmount inclusive; with 50
					// available, "50" passes and "50.01" shows the not-enough toast.
					double amount = Utility.convertDouble(inputAmount, 0d);
					if (amount < 0.01) {
						showToast(R.string.exchange_amount_min_limit);
					} else if (amount > mInfo.IntroducerAccountAvailableAmount) {
						showToast(R.string.exchange_amount_not_enough);
					} else {
						// The dialog is closed before the request so the result dialog is not
						// stacked on top of it.
						dialog.dismiss();
						exchange(amount);
					}
				}
			}
		});

		dialog.show();
	}

	/**
	 * Recharges from the introducer balance through
	 * Cash_RechargeVehicleAmountFromIntroducerAccountAmount. Unlike withdraw, the amount is sent
	 * as a formatted string and no loading view is shown first.
	 */
	private void exchange(double amount) {
		JSONObject paramJson = new JSONObject();
		String routeName = "Cash_RechargeVehicleAmountFromIntroducerAccountAmount";
		try {
			paramJson.put("introducerCode", mIntroducerCode);
			paramJson.put("rechargeAmount",
					BaseActivity.getSimpleDoubleString(amount, 0d));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadServerDataAPI.loadDataFromServer(this, routeName,
				paramJson.toString(), new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						// Text for the result dialog; it stays null, meaning no dialog, when the
						// failure body looks like JSON.
						String showInfo = null;
						try {
							hideLoadingFaceView();
							if (StringUtil.isEmpty(errorMessage)
									&& !StringUtil.isEmpty(resultMessage)) {
								JSONObject json = new JSONObject(resultMessage);
								int error = json.optInt("error");
								if (error != 0) {
									showInfo = getString(R.string.unknown_error);
								} else {
									// 操作成功
									showInfo = getString(R.string.exchange_success);
								}
							} else {
								// On a transport error or empty body a network check starts. An
								// empty body is replaced by the generic refresh warning, and
								// non-JSON text is shown as the message itself.
								NetWorkUtil.beginCheckNetwork();
								if (StringUtil.isEmpty(resultMessage)) {
									resultMessage = getString(R.string.warn_loaddata_failed_refresh);
								}
								if (!resultMessage.startsWith("{")) {
									showInfo = resultMessage;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showInfo = getString(R.string.data_error);
						} finally {
							if (!StringUtil.isEmpty(showInfo)) {
								MaterialDialog dialog = new MaterialDialog(
										IntroducerAccountInfoActivity.this);
								dialog.showInfo(
										getString(R.string.exchange_info),
										showInfo, null);
							}
							showLoadingFaceView();
							loadData();
						}
					}
				});
	}

	private void showWithdrawDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_input_withdraw_amount,
				null);
		builder.setView(view);
		final AlertDialog dialog = builder.create();

		String tips = getString(R.string.withdraw_tips);
		// Fills {0} with the minimum withdrawal and {1} with NeedAuditForIntroducerExtract, both
		// formatted by getSimpleDoubleString.
		tips = MessageFormat.format(tips,
				BaseActivity.getSimpleDoubleString(
						mInfo.MinAmountForIntroducerExtract, 0d),
				BaseActivity.getSimpleDoubleString(
						mInfo.NeedAuditForIntroducerExtract, 0d));
		((TextView) view.findViewById(R.id.txt_withdraw_tips)).setText(tips);

		final EditText editText = (EditText) view
				.findViewById(R.id.edit_withdraw_amount);
		editText.addTextChangedListener(new DoubleWatcher(editText, 8));

		String defaultAmount = BaseActivity.getSimpleDoubleString(
				mInfo.IntroducerAccountAvailableAmount, 0d);
		editText.setText(defaultAmount);
		editText.setSelection(defaultAmount.length());

		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});

		view.findViewById(R.id.btn_withdraw).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String inputAmount = editText.getText().toString();
						if (StringUtil.isEmpty(inputAmount)) {
							showToast(R.string.input_withdraw_amount);
						} else {
							double amount = Utility.convertDouble(inputAmount,
									0d);
							// The accepted range is MinAmountForIntroducerExtract up to the
							// available amount. With a minimum of 100, input "50" shows the
							// min-limit toast with "100" substituted into its pattern.
							if (amount < mInfo.MinAmountForIntroducerExtract) {
								String minLimit = IntroducerAccountInfoActivity.this
										.getString(R.string.withdraw_amount_min_limit);

								minLimit = MessageFormat
										.format(minLimit,
												BaseActivity.getSimpleDoubleString(
														mInfo.MinAmountForIntroducerExtract,
														0d));

								showToast(minLimit);
							} else if (amount > mInfo.IntroducerAccountAvailableAmount) {
								showToast(R.string.withdraw_amount_not_enough);
							} else {
								// Closes the dialog before the request, as in the exchange path.
								dialog.dismiss();
								withdraw(amount);
							}
						}
					}
				});
		dialog.show();
	}

	private void withdraw(double amount) {
		// Shows the loading view before the request; the callback hides it, then shows it again
		// for the reload in finally.
		showLoadingFaceView();
		JSONObject paramJson = new JSONObject();
		String routeName = "Cash_ExtractIntroducerAccountAmount";
		try {
			paramJson.put("introducerCode", mIntroducerCode);
			// Sent as a JSON number, unlike rechargeAmount in exchange.
			paramJson.put("extractAmount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LoadServerDataAPI.loadDataFromServer(this, routeName,
				paramJson.toString(), new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						String showInfo = null;
						try {
							hideLoadingFaceView();
							if (StringUtil.isEmpty(errorMessage)
									&& !StringUtil.isEmpty(resultMessage)) {
								JSONObject json = new JSONObject(resultMessage);
								int error = json.optInt("error");
								if (error != 0) {
									showInfo = getString(R.string.unknown_error);
								} else {
									showInfo = getString(R.string.withdraw_success);
								}
							} else {
								NetWorkUtil.beginCheckNetwork();
								if (StringUtil.isEmpty(resultMessage)) {
									resultMessage = getString(R.string.warn_loaddata_failed_refresh);
								}
								if (!resultMessage.startsWith("{")) {
									showInfo = resultMessage;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showInfo = getString(R.string.data_error);
						} finally {
							if (!StringUtil.isEmpty(showInfo)) {
								MaterialDialog dialog = new MaterialDialog(
										IntroducerAccountInfoActivity.this);
								dialog.showInfo(
										getString(R.string.withdraw_info),
										showInfo, null);
							}
							showLoadingFaceView();
							loadData();
						}
					}
				});
	}

	/**
	 * Opens CommonListActivity with the extract-list command, a query-style parameter and paging.
	 * The list covers every withdrawal of this introducer.
	 */
	private void showHistoryWithdraw() {
		Intent intent = new Intent(this, CommonListActivity.class);
		intent.putExtra("command", "BL_IntroducerAccountExtractList");
		intent.putExtra("parameter", "introducercode=" + mIntroducerCode
				+ "&filter=all");
		intent.putExtra("title", getString(R.string.history_withdraw));
		intent.putExtra("home_activity", "home_activity");
		intent.putExtra("explainNoneData",
				getString(R.string.none_history_withdraw));
		intent.putExtra("paging", true);
		startActivity(intent);
	}

	/**
	 * Opens a four-tab funds view. Every tab uses the same command and differs only in the filter
	 * suffix (all, income, income2, expend) after a currentmonth time filter.
	 */
	private void showFundsList() {
		Intent intent = new Intent(this, CommonTabViewActivity.class);
		intent.putExtra("command", "BL_IntroducerAccountFundsList");
		intent.putExtra("title", this.getString(R.string.funds_list));
		intent.putExtra("showsendbutton", "1"); // 显示一个按钮
		intent.putExtra("sendbuttontext",
				this.getString(R.string.string_current_month_records));
		intent.putExtra("onSendClick", "introducerFundsListFilter");
		intent.putExtra("tabcount", 4);
		// Ends with "filter=" so each tab can append its own value.
		String param = "introducercode=" + mIntroducerCode
				+ "&filtertime=currentmonth&filter=";
		intent.putExtra("tabname_1", this.getString(R.string.string_all));
		intent.putExtra("command_1", "BL_IntroducerAccountFundsList");
		intent.putExtra("parameter_1", param + "all");
		intent.putExtra("tabname_2", this.getString(R.string.income));
		intent.putExtra("command_2", "BL_IntroducerAccountFundsList");
		intent.putExtra("parameter_2", param + "income");
		intent.putExtra("tabname_3", this.getString(R.string.income2));
		intent.putExtra("command_3", "BL_IntroducerAccountFundsList");
		intent.putExtra("parameter_3", param + "income2");
		intent.putExtra("tabname_4", this.getString(R.string.expenditure));
		intent.putExtra("command_4", "BL_IntroducerAccountFundsList");
		intent.putExtra("parameter_4", param + "expend");
		intent.putExtra("tabname_4", this.getString(R.string.expenditure));
		startActivity(intent);
	}

	/**
	 * Opens the editor only once data has loaded. Request code 1015 is matched in
	 * onActivityResult.
	 */
	private void editAccountInfo() {

		if (!mIsDataLoaded) {
			showToast(R.string.data_error);
		} else {
			Intent intent = EditAccountInfoActivity.getStartIntent(this, mInfo);
			startActivityForResult(intent, 1015);
		}
	}

	private void extractCoupon() {
		Intent intent = new Intent(this, ExtractCouponListActivity.class);
		startActivity(intent);
	}

	/**
	 * Menu order must match the switch on position below. all_clients is appended last, only for a
	 * main introducer, so position 5 exists only in that case.
	 */
	private void showMenus() {
		List<String> menuList = new ArrayList<String>();
		menuList.add(getString(R.string.modify_info));
		menuList.add(getString(R.string.funds_list));
		menuList.add(getString(R.string.history_withdraw));
		menuList.add(getString(R.string.extract_coupon));
		menuList.add(getString(R.string.my_client));
		MemberInfo info = InitData.getMemberInfo(this);
		if (info.getIsMainIntroducer()) {
			menuList.add(getString(R.string.all_clients));
		}
		// Copies the titles into the array form that showMenus takes.
		String[] menus = new String[menuList.size()];
		for (int i = 0; i < menus.length; i++) {
			menus[i] = menuList.get(i);
		}
		showMenus(menus, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					editAccountInfo();
					break;
				case 1:
					showFundsList();
					break;
				case 2:
					showHistoryWithdraw();
					break;
				case 3:
					extractCoupon();
					break;
				case 4:
					// 显示我的客户
					startActivity(IntroducerClientListActivity
							.getStartIntent(
									IntroducerAccountInfoActivity.this,
									InitData.getMemberCode(getApplicationContext()),
									1));
					break;
				case 5:
					// 显示所有客户
					startActivity(IntroducerClientListActivity
							.getStartIntent(
									IntroducerAccountInfoActivity.this,
									InitData.getMemberCode(getApplicationContext()),
									3));
					break;
				default:
					break;
				}
			}
		}, false);
	}

	/**
	 * For 1015 with RESULT_OK, an IntroducerAccountInfo under "info" replaces mInfo and is redrawn
	 * with no server reload. Any other request code goes to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1015:
			if (resultCode == RESULT_OK) {
				Serializable object = data.getSerializableExtra("info");
				if (object != null && object instanceof IntroducerAccountInfo) {
					mInfo = (IntroducerAccountInfo) object;
					showAccountInfo();
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

}
