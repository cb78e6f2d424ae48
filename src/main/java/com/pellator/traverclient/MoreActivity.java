/*
 * Builds the "more" page with rows for account, password settings, delivery addresses, cache
 * clearing, service phone, help, feedback, about, user agreement, update check and logout.
 * initialize registers this activity as each row's click listener and fills in the version, the
 * service phone and the optional wholesale-price switch; initData then shows the image cache size.
 * onClick routes each tap to its screen or action. Clearing the cache first clears FinalBitmap's
 * disk cache. About 100 ms later, initDiskCacheHandler clears the other cached data, reinitialises
 * the disk cache and refreshes the size label through initData.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;
import com.pellator.traverclient.util.Utility;

import java.text.DecimalFormat;

public class MoreActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Counts taps on the title; from the sixth tap on, every tap opens UrlSettingsActivity, since
	 * the counter is never reset.
	 */
	private int mHideClickTimes = 0;	// 用户点击次数
	
	private Button account_button_log_out;
	
	private View more_lay_userinfo;
    private View more_lay_setting_password;
	private View more_lay_clear_cache;
	private View more_lay_service_tel;
	private View more_lay_help;
	private View more_lay_feedback;
	private View more_lay_about;
	private View more_lay_agreement;
	private View more_lay_check_update;
    private View more_lay_delivery_address;
	
	private TextView more_txt_version;			// 当前版本
	private TextView more_txt_cache_size;
	private TextView more_txt_service_tel;
	
	/**
	 * Read once from InitData in initialize and used for both the label and the dial intent.
	 */
	private String mServiceTelphone;
	
	/**
	 * Request code used when opening MyAccountActivity; onActivityResult only calls super.
	 */
	private int ACCOUNT_ACTIVITY = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.ui_more_page, false);
		this.initialize();
	}
	
	@Override
	public void initialize() {
		setTitle(getString(R.string.menu_bottom_more));
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);

		// The title doubles as a hidden tap target; sound effects are off so these taps give no
		// click sound.
		this.base_txt_title.setOnClickListener(this);
        this.base_txt_title.setSoundEffectsEnabled(false);
		account_button_log_out = (Button)findViewById(R.id.account_button_log_out);
		account_button_log_out.setOnClickListener(this);
		
		more_lay_userinfo = findViewById(R.id.more_lay_userinfo);
		more_lay_userinfo.setOnClickListener(this);

        more_lay_setting_password = findViewById(R.id.more_lay_setting_password);
        more_lay_setting_password.setOnClickListener(this);
		
		more_lay_clear_cache = findViewById(R.id.more_lay_clear_cache);
		more_lay_clear_cache.setOnClickListener(this);
		
		more_lay_service_tel = findViewById(R.id.more_lay_service_tel);
		more_lay_service_tel.setOnClickListener(this);
		
		more_lay_help = findViewById(R.id.more_lay_help);
		more_lay_help.setOnClickListener(this);
		
		more_lay_feedback = findViewById(R.id.more_lay_feedback);
		more_lay_feedback.setOnClickListener(this);
		
		more_lay_about = findViewById(R.id.more_lay_about);
		more_lay_about.setOnClickListener(this);
		
		more_lay_agreement = findViewById(R.id.more_lay_agreement);
		more_lay_agreement.setOnClickListener(this);

		more_lay_check_update = findViewById(R.id.more_lay_check_update);
		more_lay_check_update.setOnClickListener(this);

        more_lay_delivery_address = findViewById(R.id.more_lay_delivery_address);
        more_lay_delivery_address.setOnClickListener(this);
		
		more_txt_version = (TextView)findViewById(R.id.more_txt_version);
		String version = SystemUtil.getAppVersion(getApplicationContext());
		// The "%1" placeholder in the resource string is replaced with the app version.
		String strVer = getString(R.string.string_current_version).replace("%1", version);
		more_txt_version.setText(strVer);
		
		more_txt_cache_size = (TextView)findViewById(R.id.more_txt_cache_size);
		
		mServiceTelphone = InitData.getServiceTel();
		more_txt_service_tel = (TextView)findViewById(R.id.more_txt_service_tel);
		more_txt_service_tel.setText(mServiceTelphone);
		// The wholesale-price switch appears only when a wholesale price exists and the member is
		// not a secondary introducer. Its parent row is made visible and the icon reflects the
		// stored setting.
		if (InitData.hasWholesalePrice() && !InitData.getIsSecondaryIntroducer()){
			ImageView imgWholesalePrice = (ImageView)findViewById(R.id.img_wholesale_price);
			((ViewGroup)imgWholesalePrice.getParent()).setVisibility(View.VISIBLE);
			boolean isWholesalePrice = InitData.getIsWholesalePrice();
			imgWholesalePrice.setImageResource(isWholesalePrice ? R.drawable.ic_btn_check_on : R.drawable.ic_btn_check_off);
		}
		
		// Fills in the cache size label.
		initData();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.more_lay_feedback:	// 意见反馈
				Intent intentFeedback = new Intent(this, AdviseActivity.class);
				startActivity(intentFeedback);
				break;
			case R.id.more_lay_clear_cache:		// 清除缓存
				// Nothing happens when no FinalBitmap is available; otherwise the follow-up
				// clean-up and size refresh run through the handler 100 ms later.
				FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(this);
				if (finalBitmap != null){
					finalBitmap.clearDiskCache();
					initDiskCacheHandler.sendEmptyMessageDelayed(1, 100);
				}
				break;
			case R.id.more_lay_about:		// 关于
				// 去webview中打开
				Intent intentAbout = new Intent(this, WebActivity.class);
				intentAbout.putExtra("title", getString(R.string.string_more_about));
				intentAbout.putExtra("weburl", ConstantPool.getUrlAboutUs());
				startActivity(intentAbout);
				break;
			case R.id.more_lay_check_update:	// 检测新版本
				LoadServerDataAPI.checkUpdate(this,null, true);
				break;
			case R.id.account_button_log_out:
				hideSoftInputKeyboard();
				// Logs the member out, then closes this page.
				InitData.onLogout();	
				finish();
				break;
			case R.id.base_txt_title:
                mHideClickTimes++;
                if (mHideClickTimes >= 6){
                	startActivity(new Intent(this, UrlSettingsActivity.class));
                }
				break;
			case R.id.more_lay_userinfo:        // 我的账户
		        Intent inetAccount = new Intent(this, MyAccountActivity.class);
		        // Opens the account page only when member info exists with a non-empty member
		        // code; otherwise the tap does nothing.
		        MemberInfo  info2 = InitData.getMemberInfo(getApplicationContext());
		        if ((info2 != null) && !StringUtil.isEmpty(info2.getMemberCode())){
		        	inetAccount.putExtra("membercode", info2.getMemberCode());					// 会员ID
		        	inetAccount.putExtra("account", info2.getLoginId());						// 登录账户
		        	inetAccount.putExtra("phone", info2.getPhone());							// 手机号码
		        	inetAccount.putExtra("email", info2.getEmail());							// EMAIL
		        	inetAccount.putExtra("othername",info2.getOtherName());
		        	inetAccount.putExtra("address", info2.getPostalAddress());				// 收货地址
					inetAccount.putExtra("isdefaultpswd", info2.getIsDefaultPswd());				// 是否默认密码：0不是、1是
		        	startActivityForResult(inetAccount,ACCOUNT_ACTIVITY);
		        }
				break;
			case R.id.img_wholesale_price:
				// Stores the inverted setting and shows the icon for the new value, so a previous
				// true becomes the off icon.
				boolean isWholesalePrice = InitData.getIsWholesalePrice();
				InitData.setIsWholesalePrice(!isWholesalePrice);
				((ImageView)v).setImageResource(isWholesalePrice ? R.drawable.ic_btn_check_off : R.drawable.ic_btn_check_on);
				break;
            case R.id.more_lay_invitation:        // 邀请好友
                Intent inetInvite = new Intent(this, InvitationActivity.class);
                startActivity(inetInvite);
                break;
            case R.id.more_lay_setting_password:        // 密码设置
                Intent inetSettingPSD = new Intent(this, PasswordListActivity.class);
                startActivity(inetSettingPSD);
                break;
			case R.id.more_lay_agreement:			// 用户协议
				Intent intentAgreement = new Intent(this, WebActivity.class);
				intentAgreement.putExtra("title", getString(R.string.string_jjh_user_greement));
				intentAgreement.putExtra("weburl", ConstantPool.getUrlUserAgreement());
				startActivity(intentAgreement);
				 break;
			case R.id.more_lay_service_tel:
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call.
				Intent intentServiceTel = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mServiceTelphone));
				startActivity(intentServiceTel);
				break;
			case R.id.more_lay_help:
				Intent intentHelp = new Intent(this, WebActivity.class);
				intentHelp.putExtra("title", getString(R.string.string_help));
				intentHelp.putExtra("weburl", ConstantPool.getUrlHelp());
				startActivity(intentHelp);
				break;
            case R.id.more_lay_delivery_address:        // 我的地址管理
                Intent inetDeliveryAddress = new Intent(this, ShippingAddressActivity.class);
                startActivity(inetDeliveryAddress);
                break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	/**
	 * 忽略该情况
	 *
	 * @param address
	 */
	public void setLocalAddr(String address){
		if (this.isFinishing()){
			return;
		}

	}
	
	/**
	 * Bound to the Looper of the thread that constructs the activity. It is only sent from the
	 * clear-cache branch, after a non-null FinalBitmap was found. removeMessages drops any other
	 * queued message with the same what, so several taps queued before it runs lead to a single
	 * clean-up pass.
	 */
	final Handler initDiskCacheHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utility.clearCacheData(MoreActivity.this);
			this.removeMessages(msg.what);
			FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(MoreActivity.this);
			finalBitmap.reInitDiskCache();
			MoreActivity.this.initData();
		}
	};

	/**
	 * Turns FinalBitmap's cache size into a label, using integer division by 1000. Under 10 K
	 * shows "0K", up to 999 K shows the K count, and anything larger shows one decimal in M. For
	 * example, 5,400,000 bytes gives 5400 and then "5.4M", 250,000 gives "250K", and 9,999 gives
	 * "0K". The label is left unchanged when no FinalBitmap exists.
	 */
	public void initData(){
		FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(this);
		if (finalBitmap != null) {
			long size = finalBitmap.getCacheSize() / 1000;
			String strSize = "0K";
			if (size < 10)
				strSize = "0K";
			else if (size >= 10 && size < 1000)
				strSize = size + "K";
			else {
				double dSize = size / 1000.;
				DecimalFormat frm1 = new DecimalFormat("##0.0");
				strSize = frm1.format(dSize) + "M";
			}
			more_txt_cache_size.setText(strSize);
		}
	}
}
