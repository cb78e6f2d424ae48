/*
 * Builds the member tab screen: it shows the signed-in member's name, credit, avatar and counts of
 * gifts, favorites, comments, coupons, vouchers and wallet balance, or a login layout when no
 * password is stored. onStart calls initData, which resets every count to zero and then calls
 * loadMineInfo; that method posts CMD_MineInfo with a cached JSON parameter and fills the views
 * from the reply. onClick sends each row tap to an order, coupon, favorite or other list screen,
 * and most of those routes need a stored member code. Changing the avatar runs through
 * onActivityResult as a chain: camera or gallery, then a square crop, then an upload. Two
 * temp-file path fields carry the image between those steps.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.encryanddecry.Base64;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stores itself in JJHUtil.g_mineActivity from init until onDestroy, so its public methods can be
 * reached through that reference while the activity lives.
 */
public class TabMineActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult dispatches on. A camera result (1) or a gallery pick (3)
	 * each start a crop (2), and the crop result uploads the avatar. Account (4), register (5) and
	 * login (6) results clear the cached CMD_MineInfo parameter.
	 */
	private static final int CAPTURE_ACTIVITY = 1;
	private static final int CAP_ACTIVITY = 2;
	private static final int SELECTPIC_ACTIVITY = 3;
	private static final int ACCOUNT_ACTIVITY = 4;
	private static final int REGISTER_ACTIVITY = 5;
	private static final int LOGIN_ACTIVITY = 6;
	private TextView mine_txt_jifen;
	private View mine_lay_user_info,mine_lay_orders,
			mine_lay_manage_evaluation,
			mine_lay_gift,mine_lay_introducer,
			mine_lay_favorite,mine_lay_introducer_out;
	private View more_lay_invitation;
	private TextView mine_txt_user;
	private View mine_button_register;
	private View mine_button_login;
	private TextView mine_setting;


	private ImageView mine_icon_user;
	// 拍照生成的文件全名
	private String captureCacheFile;

	// 剪切图生成的文件全名
	private String capCacheFile;
	/**
	 * Counts taken from the last CMD_MineInfo reply; initData sets all four back to 0 before each
	 * request. giftcount drives the new-gift badge and hideNewGiftPoint, and mCouponCount is saved
	 * when the coupon list is opened.
	 */
	private int favoritecount=0,giftcount=0,commentcount=0,mCouponCount=0;
	private TextView mine_txt_favorite_count,mine_txt_gift_count,mine_txt_manage_evaluation_count;
	private ImageView mine_icon_new_gift;
	private LinearLayout has_not_payment_layout,has_payment_layout,has_complete_layout,
						mine_refund_layout;
	private View mine_lay_user_login;
	private View m_viewlNetworkError;
	/**
	 * JSON body for CMD_MineInfo (membercode, provincecode, machineid). loadMineInfo builds it
	 * lazily and reuses it for later loads, and it is also sent as tabParam to the coupon,
	 * favorite and voucher screens. Setting it to null forces a rebuild from the current member
	 * and city.
	 */
	private String mJsonParam;
	private TextView mine_txt_subscribe_count;
	private TextView mTxtCouponCount, mTxtVoucherCount, mTxtWalletAmount;
	/**
	 * Set after a register or login result. The next successful CMD_MineInfo reply clears it and
	 * passes the reply to NoticeNewCouponActivity.startIfNeed, so that check runs at most once per
	 * set.
	 */
	private boolean mShouldNoticeNewCoupon = false;

	private final static String tag="TabMineActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init finds every view by id in it.
		setContentView(R.layout.ui_tab_mine_page);
		init();
	}

	/**
	 * Looks up the views and registers this activity as click listener for the tappable rows. The
	 * count texts, the gift badge and the introducer container get no listener. The network-error
	 * view is found and wired later, in initData.
	 */
	private void init() {
		has_not_payment_layout = (LinearLayout) findViewById(R.id.has_not_payment_layout);
		has_not_payment_layout.setOnClickListener(this);
		has_payment_layout = (LinearLayout) findViewById(R.id.has_payment_layout);
		has_payment_layout.setOnClickListener(this);
		has_complete_layout = (LinearLayout) findViewById(R.id.has_complete_layout);
		has_complete_layout.setOnClickListener(this);
		mine_refund_layout= (LinearLayout) findViewById(R.id.mine_refund_layout);
		mine_refund_layout.setOnClickListener(this);
		mine_lay_manage_evaluation=findViewById(R.id.mine_lay_manage_evaluation);
		mine_lay_manage_evaluation.setOnClickListener(this);
		mine_setting=(TextView) findViewById(R.id.mine_setting);
		mine_setting.setOnClickListener(this);

		mine_lay_orders = findViewById(R.id.mine_lay_orders);
		mine_lay_orders.setOnClickListener(this);

		mine_lay_gift= findViewById(R.id.mine_lay_gift);
		mine_lay_gift.setOnClickListener(this);

		 mine_lay_introducer=findViewById(R.id.mine_lay_introducer);
		 mine_lay_introducer.setOnClickListener(this);

		mine_icon_user= (ImageView) findViewById(R.id.mine_icon_user);
		mine_icon_user.setOnClickListener(this);

		mine_lay_favorite= findViewById(R.id.mine_lay_favorite);
		mine_lay_favorite.setOnClickListener(this);

		mine_txt_user=(TextView) findViewById(R.id.mine_txt_user);
		mine_txt_jifen=(TextView) findViewById(R.id.mine_txt_jifen);

		mine_lay_user_login = findViewById(R.id.mine_lay_user_login);

		mine_lay_user_info = findViewById(R.id.mine_lay_user_info);
		mine_lay_user_info.setOnClickListener(this);

		mine_button_register = findViewById(R.id.mine_button_register);
		mine_button_register.setOnClickListener(this);

		mine_button_login = findViewById(R.id.mine_button_login);
		mine_button_login.setOnClickListener(this);

		mine_txt_favorite_count=(TextView) findViewById(R.id.mine_txt_favorite_count);

		mine_txt_gift_count=(TextView) findViewById(R.id.mine_txt_gift_count);

		mine_txt_manage_evaluation_count = (TextView) findViewById(R.id.mine_txt_manage_evaluation_count);

		mine_lay_introducer_out=findViewById(R.id.mine_lay_introducer_out);

		mine_icon_new_gift=(ImageView) findViewById(R.id.mine_icon_new_gift);

		more_lay_invitation = findViewById(R.id.more_lay_invitation);
		this.more_lay_invitation.setOnClickListener(this);

		// Publishes this instance globally; onDestroy sets the reference back to null.
		JJHUtil.g_mineActivity = TabMineActivity.this;

		// 我的预约
		this.mine_txt_subscribe_count = (TextView) findViewById(R.id.mine_txt_subscribe_count);

		// 优惠券
		this.mTxtCouponCount = (TextView) findViewById(R.id.txt_coupon_count);
		// The wallet and voucher rows are only given listeners; their labels are the separate
		// texts found below.
		this.findViewById(R.id.layout_wallet).setOnClickListener(this);

		// 现金券
		this.findViewById(R.id.layout_voucher).setOnClickListener(this);

		// 查看优惠券的地方, 也会自动消掉新优惠券通知气泡
		this.findViewById(R.id.mine_lay_coupons).setOnClickListener(this);
		this.mTxtVoucherCount = (TextView) findViewById(R.id.txt_voucher_count);
		this.mTxtWalletAmount = (TextView) findViewById(R.id.txt_wallet_amount);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.has_not_payment_layout:
			Log.e(tag,"has_not_payment_layout");
			// startAc takes 0 for the orders row and 1 to 4 for the unpaid, paid, completed and
			// refund rows. This is the same order as its tabs 1 to 5 (All, UnPaid, Paid,
			// DoneOrder, RefundOrder).
			startAc(1);
			break;
		case R.id.has_payment_layout:
			Log.e(tag,"has_payment_layout");
			startAc(2);
			break;
		case R.id.has_complete_layout:
			Log.e(tag,"has_complete_layout");
			startAc(3);
			break;
			case R.id.mine_refund_layout:
				startAc(4);
				Log.e(tag,"mine_refund_layout");
				break;
			case R.id.mine_setting:
				intent = new Intent(this, MoreActivity.class);
				startActivity(intent);
				Log.e(tag,"mine_setting");

				break;
		case R.id.lay_network_error_mine:
			// On API levels above 10 the public wireless-settings action is used. Older devices
			// get an explicit component in the system settings app instead.
			if (Build.VERSION.SDK_INT > 10) {
				intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				intent = new Intent();
				ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
				intent.setComponent(component);
				intent.setAction("android.intent.action.VIEW");
			}
			startActivity(intent);
			break;
		case R.id.mine_lay_manage_evaluation:
			String membercode = InitData.getMemberCode(this.getApplicationContext());
			if (!StringUtil.isEmpty(membercode)) {
				intent = new Intent(this,CommonListActivity.class);
				intent.putExtra("title", getString(R.string.string_evaluation_manage));
				intent.putExtra("membercode", membercode);
				intent.putExtra("command", "BL_UserCommentList");
				intent.putExtra("paging", true);
				// The comment list is filtered by member on the server side of BL_UserCommentList;
				// member code 1001 gives the parameter "membercode=1001".
				String param = "membercode="+membercode;
				intent.putExtra("parameter", param);
				intent.putExtra("home_activity", "home_activity");
				intent.putExtra("explainNoneData", getString(R.string.none_comment));
				startActivity(intent);
			}
			break;
		case R.id.mine_lay_orders:
			startAc(0);
			break;
		case R.id.more_lay_invitation:
			intent = new Intent(this, InvitationActivity.class);
			startActivity(intent);

			break;
		case R.id.mine_lay_coupons:
			// 查看优惠券
			membercode = InitData.getMemberCode(this.getApplicationContext());
			if (!StringUtil.isEmpty(membercode)) {
				// Saves the unused coupon count from the last CMD_MineInfo reply under
				// KEY_NOTICE_COUPON_COUNT before the list opens.
				SharedPreferencesUtil.setPerferences(this, "KEY_NOTICE_COUPON_COUNT", mCouponCount);
				Resources res = getResources();
				intent = new Intent(this, CommonTabViewActivity.class);
				intent.putExtra("title", getString(R.string.string_my_coupon));
				intent.putExtra("membercode", membercode);

				// Tab extras are numbered 1 to tabcount, and each tab has a name, command,
				// parameter and tabField. tabField names a count key in the CMD_MineInfo reply
				// that tabCommand and tabParam request; unusedCouponCount is the same key
				// loadMineInfo reads for the coupon label.
				intent.putExtra("tabcount", 3);
				intent.putExtra("tabCommand", "CMD_MineInfo");
				intent.putExtra("tabParam", mJsonParam);

				intent.putExtra("tabname_" + 1, res.getString(R.string.unused));
				intent.putExtra("command_" + 1, "CMD_MemberCoupons");
				intent.putExtra("parameter_" + 1, "status=unused");
				intent.putExtra("tabField_" +  1, "unusedCouponCount");

				intent.putExtra("tabname_" + 2, res.getString(R.string.string_expired));
				intent.putExtra("command_" + 2, "CMD_MemberCoupons");
				intent.putExtra("parameter_" + 2, "status=expired");
				intent.putExtra("tabField_" +  2, "expiredCouponCount");

				intent.putExtra("tabname_" + 3, res.getString(R.string.used));
				intent.putExtra("command_" + 3, "CMD_MemberCoupons");
				intent.putExtra("parameter_" + 3, "status=used");
				intent.putExtra("tabField_" +  3, "usedCouponCount");

				intent.putExtra("alwaysRefresh", true);
				intent.putExtra("explainNoneData", res.getString(R.string.no_such_coupon));
				startActivity(intent);
			}

			break;
		case R.id.mine_lay_favorite: //我的收藏
			membercode = InitData.getMemberCode(this.getApplicationContext());
			if (!StringUtil.isEmpty(membercode)) {
				Resources res = getResources();
				intent = new Intent(this, CommonTabViewActivity.class);
				intent.putExtra("title", getString(R.string.string_mine_favorite));
				intent.putExtra("membercode", membercode);

				intent.putExtra("tabcount", 2);
				intent.putExtra("tabCommand", "CMD_MineInfo");
				intent.putExtra("tabParam", mJsonParam);

				intent.putExtra("tabname_" + 1, res.getString(R.string.product));
				intent.putExtra("command_" + 1, "CMD_MemberFavorites");
				intent.putExtra("parameter_" + 1, "filter=product");
				intent.putExtra("tabField_" +  1, "favoriteProductCount");

				intent.putExtra("tabname_" + 2, res.getString(R.string.menu_bottom_merchant));
				intent.putExtra("command_" + 2, "CMD_MemberFavorites");
				intent.putExtra("parameter_" + 2, "filter=merchant");
				intent.putExtra("tabField_" +  2, "favoriteMerchantCount");

				intent.putExtra("alwaysRefresh", true);
				intent.putExtra("explainNoneData", res.getString(R.string.no_such_favorite));
				startActivity(intent);
			}
			break;

		case R.id.layout_wallet:
			membercode = InitData.getMemberCode(this.getApplicationContext());
			if (!StringUtil.isEmpty(membercode)) {
				this.startActivity( WalletBalanceActivity.getStartIntent(this) );
			}
			break;

		case R.id.layout_voucher:
			membercode = InitData.getMemberCode(this.getApplicationContext());
			if (!StringUtil.isEmpty(membercode)) {
				Resources res = getResources();
				intent = new Intent(this, CommonTabViewActivity.class);
				intent.putExtra("title", getString(R.string.string_my_voucher));
				intent.putExtra("membercode", membercode);

				intent.putExtra("tabcount", 3);
				intent.putExtra("tabCommand", "CMD_MineInfo");
				intent.putExtra("tabParam", mJsonParam);

				// Appended to each tab's status filter, so tab 1 sends
				// "status=unused&iscashvolume=1". The voucher counts use the CashCoupon keys of
				// the same reply.
				String cashCouponPara = "&iscashvolume=1";
				intent.putExtra("tabname_" + 1, res.getString(R.string.unused));
				intent.putExtra("command_" + 1, "CMD_MemberCoupons");
				intent.putExtra("parameter_" + 1, "status=unused" + cashCouponPara);
				intent.putExtra("tabField_" +  1, "unusedCashCouponCount");

				intent.putExtra("tabname_" + 2, res.getString(R.string.string_expired));
				intent.putExtra("command_" + 2, "CMD_MemberCoupons");
				intent.putExtra("parameter_" + 2, "status=expired" + cashCouponPara);
				intent.putExtra("tabField_" +  2, "expiredCashCouponCount");

				intent.putExtra("tabname_" + 3, res.getString(R.string.used));
				intent.putExtra("command_" + 3, "CMD_MemberCoupons");
				intent.putExtra("parameter_" + 3, "status=used" + cashCouponPara);
				intent.putExtra("tabField_" +  3, "usedCashCouponCount");

				intent.putExtra("alwaysRefresh", true);
				intent.putExtra("explainNoneData", res.getString(R.string.no_such_voucher));
				// Only this screen passes the send-button extras, naming an "addVoucher" action
				// for its button.
				intent.putExtra("showsendbutton", "1");
				intent.putExtra("sendbuttontext", getString(R.string.add));
				intent.putExtra("onSendClick", "addVoucher");
				startActivity(intent);
			}
			break;

		case R.id.mine_lay_user_info:
			Intent inetAccount = new Intent(this, MyAccountActivity.class);
			MemberInfo memberInfo = InitData.getMemberInfo(this.getApplicationContext());
			// Opens the account screen only when stored member info has a member code. Its result
			// (ACCOUNT_ACTIVITY) clears mJsonParam, so the next load picks up any account change.
			if (memberInfo!=null && !StringUtil.isEmpty(memberInfo.getMemberCode())) {
				inetAccount.putExtra("membercode", memberInfo.getMemberCode());
				inetAccount.putExtra("account", memberInfo.getLoginId());
				inetAccount.putExtra("phone", memberInfo.getPhone());
				inetAccount.putExtra("email", memberInfo.getEmail());
				inetAccount.putExtra("othername", memberInfo.getOtherName());
				inetAccount.putExtra("address", memberInfo.getPostalAddress());
				inetAccount.putExtra("isdefaultpswd", memberInfo.getIsDefaultPswd());
				this.startActivityForResult(inetAccount, ACCOUNT_ACTIVITY);
			}
			break;
		case R.id.mine_button_register:
			Intent regIntent = new Intent(this, RegisterActivity.class);
			this.startActivityForResult(regIntent, REGISTER_ACTIVITY);
			break;
		case R.id.mine_button_login:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			MemberInfo mInfo = InitData.getMemberInfo(this.getApplicationContext());
			// Prefills the login screen with the last login id, when one is stored.
			if (mInfo != null && ! StringUtil.isEmpty(mInfo.getLoginId()) ) {
				loginIntent.putExtra("account", mInfo.getLoginId());
			}

			this.startActivityForResult(loginIntent, LOGIN_ACTIVITY);
			break;
		case R.id.mine_icon_user:
		// Asks whether to pick an existing image or take a photo; both paths end in the crop step
		// in onActivityResult.
		AlertDialog dlg=new AlertDialog.Builder(this)
				.setItems(new CharSequence[] {"从相册选择", "拍照" }, new DialogInterface.OnClickListener() {
					// 选择照相或是选图
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Item index 1 is the camera; any other index opens the gallery picker.
						if(item == 1){
							Intent captureIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The photo path is kept in captureCacheFile, so the CAPTURE_ACTIVITY
							// result can find the file. If Utility returns null, a toast is shown
							// and no camera is started.
							String strFile = Utility.getCapturePicFile(TabMineActivity.this
									.getApplicationContext());
							TabMineActivity.this.captureCacheFile = strFile;
							if (TabMineActivity.this.captureCacheFile != null) {
								captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(strFile)));
								TabMineActivity.this.startActivityForResult(captureIntent, CAPTURE_ACTIVITY);
							} else {
								Toast toast = Toast
										.makeText(TabMineActivity.this,
												"可能存储卡未准备好，请重试.",
												Toast.LENGTH_SHORT);
								toast.show();
							}
						}else{
							Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
							innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
							// Limits the picker to JPEG images; the chosen Uri arrives in the
							// SELECTPIC_ACTIVITY result.
							innerIntent.setType("image/jpeg");
							TabMineActivity.this.startActivityForResult(innerIntent, SELECTPIC_ACTIVITY);
						}
					}
				}).create();
		dlg.show();
		break;
		case R.id.mine_lay_gift:
			membercode = InitData.getMemberCode(this.getApplicationContext());
			if (!StringUtil.isEmpty(membercode)) {
				intent = new Intent(this, CommonListActivity.class);
				intent.putExtra("title", getString(R.string.string_mine_gift));
				intent.putExtra("membercode", membercode);

				intent.putExtra("command", "BL_UserGiftList");
				intent.putExtra("paging", true);
					String param = "";
					intent.putExtra("parameter", param);
				intent.putExtra("explainNoneData", getString(R.string.none_gift));
				startActivity(intent);
			}
			break;
		case R.id.mine_lay_introducer:
			// Unlike the other rows, an empty member code here shows an error toast instead of
			// doing nothing.
			membercode = InitData.getMemberCode(this);
			if (StringUtil.isEmpty(membercode) ) {
				JJHUtil.showToast(this, "数据异常[!mc]");
			}
			else {
				intent = IntroducerAccountInfoActivity.getStartIntent(this);
				startActivity(intent);

			}
			break;
		}
	}

	/**
	 * Opens the five-tab order list for the signed-in member, with position passed as orderType.
	 * All tabs use ORD_MemberOrderList and differ only in their filterstate parameter. It does
	 * nothing when no member code is stored.
	 */
	private void startAc(int position){
		String membercode = InitData.getMemberCode(this.getApplicationContext());
		if (!StringUtil.isEmpty(membercode)) {
			Intent intent = new Intent(this, CommonTabViewActivity.class);
			intent.putExtra("title", getString(R.string.string_mine_orders));
			intent.putExtra("membercode", membercode);

			intent.putExtra("tabcount", 5);
			intent.putExtra("tabname_" + 1, "全部");
			intent.putExtra("command_" + 1, "ORD_MemberOrderList");
			intent.putExtra("parameter_" + 1, "filterstate=All");
			intent.putExtra("tabname_" + 2, "未付款");
			intent.putExtra("command_" + 2, "ORD_MemberOrderList");
			intent.putExtra("parameter_" + 2, "filterstate=UnPaid");
			intent.putExtra("tabname_" + 3, "已付款");
			intent.putExtra("command_" + 3, "ORD_MemberOrderList");
			intent.putExtra("parameter_" + 3, "filterstate=Paid");
			intent.putExtra("tabname_" + 4, "已完成");
			intent.putExtra("command_" + 4, "ORD_MemberOrderList");
			intent.putExtra("parameter_" + 4, "filterstate=DoneOrder");
			intent.putExtra("tabname_" + 5, "退款单");
			intent.putExtra("command_" + 5, "ORD_MemberOrderList");
			intent.putExtra("parameter_" + 5, "filterstate=RefundOrder");
			intent.putExtra("orderType",position);
			intent.putExtra("alwaysRefresh", true);
			intent.putExtra("explainNoneData", "暂无此类订单");
			startActivity(intent);
		}
	}

	/**
	 * Returns null until initData has found the network-error view in the layout.
	 */
	public View getNetworkErrorView() {
		return m_viewlNetworkError;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the global reference, so it does not outlive the activity.
		JJHUtil.g_mineActivity = null;
	}
@Override
	public void onStart() {
		super.onStart();
		// Refreshes on every start, so coming back from login, account or list screens shows
		// current data.
		initData();
	}
	public void setLocalAddr(String addr) {
		if (this.isFinishing()) {
			return;
		}
	}
	/**
	 * Chooses the signed-in or login layout from stored member info, shows the network-error view
	 * when offline, and restores the gift badge. It then sets all counts to their zero
	 * placeholders and calls loadMineInfo to fill them.
	 */
	public void initData() {
		MemberInfo mInfo = InitData
				.getMemberInfo(this.getApplicationContext());
		// A member counts as signed in here only when member info exists and a password is stored.
		if (mInfo != null
				&& !StringUtil.isEmpty(mInfo.getPassword())) {

			mine_lay_user_info.setVisibility(View.VISIBLE);
			mine_lay_user_login.setVisibility(View.GONE);

			// Falls back to the phone number when the other name is empty.
			if(mInfo.getOtherName().equals("")){
				mine_txt_user.setText(mInfo.getPhone());
			}else{
				mine_txt_user.setText(mInfo.getOtherName());
			}
			mine_txt_jifen.setText(mInfo.getPellaTorVipCredit());
			String iconUrl = mInfo.getIconUrl();
			// The default avatar is decoded first. It is passed to both placeholder arguments of
			// display when an icon URL exists, and set directly when there is none.
			Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.ic_account_avatar_default);
			if (!StringUtil.isEmpty(iconUrl) ) {
				JJHUtil.getFinalBitmap(this).display(mine_icon_user, iconUrl, bm, bm);
			} else {
				mine_icon_user.setImageBitmap(bm);
			}
			// The introducer row is shown only for a logged-in member whose introducer flag is
			// above 0; otherwise it and the signed-out case hide it.
			if ( mInfo.isLogined() && mInfo.getIsIntroducer() >0 ) {
				this.mine_lay_introducer_out.setVisibility(View.VISIBLE);
			}
			else {
				this.mine_lay_introducer_out.setVisibility(
						View.GONE
				);
			}

		} else {
			mine_lay_user_info.setVisibility(View.GONE);
			mine_lay_user_login.setVisibility(View.VISIBLE);
			this.mine_lay_introducer_out.setVisibility(
					View.GONE
			);
		}
		// 网络已经不可用
		View v=findViewById(R.id.lay_network_error_mine);
		// The view may be absent from the layout, so every step is guarded. When it is present, it
		// is also stored for getNetworkErrorView, and its tap opens wireless settings through
		// onClick.
		if(v!=null){
			if(!NetWorkUtil.isNetWorkAvailable(this.getApplicationContext())){
				v.setVisibility(View.VISIBLE);
				// Starts the shared network check, the same call the failure paths of both server
				// requests make.
				NetWorkUtil.beginCheckNetwork();
			}
			m_viewlNetworkError=v;
			v.setOnClickListener(this);

		}

		// Restores the badge from the stored KEY_SHOW_GIFT_HOT flag before the reply arrives;
		// loadMineInfo may turn it on again.
		showNewGiftHot();

		// Clears the previous values first, so a failed or rejected request leaves zeros instead
		// of another session's numbers.
		this.giftcount=0;
		this.favoritecount=0;
		this.commentcount=0;
		this.mCouponCount=0;
		this.mine_txt_favorite_count.setText("0");
		this.mine_txt_manage_evaluation_count.setText("0");
		this.mine_txt_gift_count.setText(""+this.giftcount);
		this.mTxtCouponCount.setText("0");
		// This placeholder text is replaced by a different one only after a successful reply.
		this.mine_txt_subscribe_count.setText("查看订单");
		this.mTxtVoucherCount.setText("0");
		this.mTxtWalletAmount.setText("0元");

		loadMineInfo();

	}
	/**
	 * Posts CMD_MineInfo for the stored member and fills the count, credit, coupon, voucher and
	 * wallet views from the JSON reply. It then may turn on the new-gift badge. Nothing is sent
	 * when the member code is empty.
	 */
	private void loadMineInfo() {
		final String memberCode = InitData.getMemberCode(this
				.getApplicationContext());
		if ( !StringUtil.isEmpty(memberCode) ) {
			// Builds the parameter only once per cache; it is null again after account, login or
			// register results and after clearParam.
			if (mJsonParam==null) {
				JSONObject json = new JSONObject();
				String cityCode = InitData.getLocationInfo()
						.getCurrentCityCode();
				try {
					json.put("membercode", memberCode);
					json.put("provincecode", cityCode);
					json.put("machineid", JJHUtil.getDeviceId(getApplicationContext()));
				} catch (JSONException ex) {
				}
				mJsonParam = json.toString();
			}

			LoadServerDataAPI.loadDataFromServer(this, "CMD_MineInfo",
					mJsonParam, new DataLoadedCallback() {
						@Override
						public void dataLoadedCallback(String errorCode,
								String resultMessage) {
							// The callback may run after the activity is finishing; it then
							// touches no views.
							if (TabMineActivity.this.isFinishing()) {
								return;
							}

							// A reply counts as failed when there is an error code, an empty
							// message, or a message under 20 characters. For example, "{}" (2
							// characters) is rejected and only starts the network check.
							if (!StringUtil.isEmpty(errorCode)
									|| StringUtil.isEmpty(resultMessage)
									|| resultMessage.length() < 20) {
								NetWorkUtil.beginCheckNetwork();
								return;
							}

							JSONObject jsonObject = null;
							JSONTokener tok = new JSONTokener(resultMessage);
							Object obj;
							try {
								obj = tok.nextValue();
								if (obj != null) {
									jsonObject = (JSONObject) obj;
								}

								if (jsonObject == null) {
									JJHUtil.showToast(getApplicationContext(),
											"未知的错误，数据解析失败");
									return;
								}
								// giftcount, favoritecount, jifen and commentcount are required:
								// getInt and getString throw JSONException when a key is missing.
								// That jumps to the catch and skips the remaining views and the
								// badge check. The opt* reads further on default to 0 instead.
								giftcount = jsonObject.getInt("giftcount");
								favoritecount = jsonObject.getInt("favoritecount");

								String jifen=jsonObject.getString("jifen");

								commentcount = jsonObject.getInt("commentcount");

								jsonObject.optInt("order");

								mine_txt_favorite_count.setText(""+favoritecount);
								mine_txt_manage_evaluation_count.setText(""+commentcount);
								mine_txt_gift_count.setText(""+giftcount);
								mine_txt_subscribe_count.setText("查看全部订单");

								MemberInfo mInfo = InitData.getMemberInfo(getApplicationContext());

								// Credit is shown, cached in member info and saved under
								// KEY_COUNT_JIFEN only while a password is stored, matching the
								// signed-in test in initData.
								if (mInfo != null && !StringUtil.isEmpty(mInfo.getPassword())) {
									mine_txt_jifen.setText(jifen);
									mInfo.setPellaTorVipCredit(jifen);
									SharedPreferencesUtil.setPerferences(getApplicationContext(),
											"KEY_COUNT_JIFEN",
											jifen);
								}

								// 我的优惠券数量
								mCouponCount = jsonObject.optInt("unusedCouponCount");
								mTxtCouponCount.setText("" + mCouponCount);

								// 代金券数量
								int cashCount = jsonObject.optInt("unusedCashCouponCount");
								mTxtVoucherCount.setText("" + cashCount);

								// 我的余额
								double d = jsonObject.optDouble("vehicleAmount", 0);
								mTxtWalletAmount.setText(BaseActivity.getSimpleDoubleString(d, 0) + "元");

								// Checked only after the counts are applied, so the notice gets
								// the same reply that filled the views.
								if (mShouldNoticeNewCoupon) {
									mShouldNoticeNewCoupon = false;
									NoticeNewCouponActivity.startIfNeed(TabMineActivity.this, jsonObject);
								}

							} catch (JSONException e) {
								// Logs and returns, so a parse failure leaves the gift badge as
								// showNewGiftHot set it.
								Log.d("maplink", "loadMineInfo:"
										+ e.getMessage());
								return;
							}

								//取得此用户对应的已读的礼品个数
								int lookedcount =(Integer) SharedPreferencesUtil.getPerferences(getApplicationContext(), "KEY_LOOKED_GIFT_COUNT",0);
								// Turns on the badge and persists the flag when the server count
								// exceeds the count last marked as seen; for example, 5 gifts with
								// 3 seen shows the badge. hideNewGiftPoint later records 5 as
								// seen.
								if (giftcount>lookedcount&&InitData.isLogined()) {
										InitData.setShowGiftHot(true);
										mine_icon_new_gift.setVisibility(View.VISIBLE);
										SharedPreferencesUtil.setPerferences(getApplicationContext(), "KEY_SHOW_GIFT_HOT", 1);
								}
							}

					});
		}
	}
	@Override
	public void onBackPressed() {
		// Back presses are forwarded to the activity held in JJHUtil.g_indexTabActivity instead of
		// finishing this one.
		JJHUtil.g_indexTabActivity.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK) {
			// 调用系统照相
			if (requestCode == CAPTURE_ACTIVITY) {
				// The photo path can be missing (for example if the camera was never started
				// through this activity's dialog); the crop is then skipped.
				if(captureCacheFile==null){
					return;
				}
				
				Uri uri=null;
				try{
					File fin=new File(captureCacheFile);
					
					if(fin.exists()){
						uri=Uri.fromFile(fin);
					}else{
						return;
					}
					// Requests a 1:1 crop scaled to 120 by 120 pixels, written to a new temp file,
					// which the CAP_ACTIVITY branch then reads.
					Intent cIntent = new Intent("com.android.camera.action.CROP");
					cIntent.setDataAndType(uri, "image/*");
					cIntent.putExtra("crop", "true");
					cIntent.putExtra("aspectX", 1);
					cIntent.putExtra("aspectY", 1);
					cIntent.putExtra("outputX", 120);
					cIntent.putExtra("outputY", 120);
					cIntent.putExtra("return-data", true);
					
					capCacheFile = Utility.getCapturePicFile(getApplicationContext());
					cIntent.putExtra("output", Uri.fromFile(new File(capCacheFile)));
					
					startActivityForResult(cIntent, CAP_ACTIVITY );
				}catch(Exception ex){
					ex.printStackTrace();
				}
			} else if (requestCode == CAP_ACTIVITY ){
					
				// The returned intent is only checked for null; the image itself is decoded from
				// capCacheFile, not from the intent's extras.
				if (data != null) {
					Bitmap photo = BitmapFactory.decodeFile(capCacheFile);
					if (photo != null) {
						// Pipeline: round the corners, compress to PNG bytes, then Base64-encode
						// the bytes for the JSON body of CMD_UploadUserIcon.
						Bitmap bm = ImageUtil.makeRoundCorner(photo);
						byte[] data1 = ImageUtil.bitmap2BytesPNG(bm);
						String strData = Base64.encode(data1);
						String memberCode = InitData.getMemberCode(
								this.getApplicationContext());
						// Both bitmaps are recycled only after the PNG bytes have been made,
						// because a recycled bitmap can no longer be compressed.
						bm.recycle();
						photo.recycle();
						if ( ! StringUtil.isEmpty(memberCode) ) {
							this.uploadUserIcon(memberCode, strData);
						}
					}
				}
				// Deletes both temp files and clears their paths whether or not the upload was
				// started. In the gallery path captureCacheFile may still hold an earlier photo
				// path.
				if (this.captureCacheFile != null) {
					File f = new File(this.captureCacheFile);
					if (f.exists()) {
						f.delete();
					}
					
					this.captureCacheFile = null;
				}
				if (this.capCacheFile != null) {
					File f = new File(this.capCacheFile);
					if (f.exists()) {
						f.delete();
					}

					this.capCacheFile = null;
				}
				
			} else if (requestCode == ACCOUNT_ACTIVITY) {
				// The account screen may have changed member data, so the next load rebuilds the
				// parameter.
				mJsonParam = null;
			} else if (requestCode == SELECTPIC_ACTIVITY) {
				// Crops the picked image the same way as a camera photo; a null result intent ends
				// the flow here.
				if (data != null) {
					Uri uri = data.getData();
					try {
						Intent cIntent = new Intent("com.android.camera.action.CROP");
						cIntent.setDataAndType(uri, "image/*");
						cIntent.putExtra("crop", "true");
						cIntent.putExtra("aspectX", 1);
						cIntent.putExtra("aspectY", 1);
						cIntent.putExtra("outputX", 120);
						cIntent.putExtra("outputY", 120);
						cIntent.putExtra("return-data", true);

						this.capCacheFile = Utility.getCapturePicFile(this.getApplicationContext());
						cIntent.putExtra("output", Uri.fromFile(new File(this.capCacheFile)));

						startActivityForResult(cIntent, CAP_ACTIVITY);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (REGISTER_ACTIVITY == requestCode
					|| requestCode == LOGIN_ACTIVITY
					) {
				// 新注册用户可能有赠送的优惠券
				this.mShouldNoticeNewCoupon = true;
				// Cleared because the member code may have changed with the new sign-in.
				this.mJsonParam = null;
			}

		
		}


	}

	
	/**
	 * Posts the Base64 avatar with the member code to CMD_UploadUserIcon. From the reply's iconurl
	 * it updates member info, shows the new avatar and saves the URL under KEY_USER_ICON.
	 */
	private void uploadUserIcon(String strMember, String strData) {
		JSONObject json = new JSONObject();
		try {
			json.put("membercode", strMember);
			json.put("icondata", strData);
		} catch (JSONException e1) {
		}

		final String strParameter = json.toString();

		LoadServerDataAPI.loadDataFromServer(this, "CMD_UploadUserIcon",
				strParameter, new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorCode,
							String resultMessage) {
						if (TabMineActivity.this.isFinishing()) {
							return;
						}

						// Uses the same failure test as loadMineInfo: an error code, or a message
						// that is empty or under 20 characters.
						if (!StringUtil.isEmpty(errorCode)
								|| StringUtil.isEmpty(resultMessage)
								|| resultMessage.length() < 20) {
							NetWorkUtil.beginCheckNetwork();
							return;
						} else {

							JSONObject jsonObject = null;
							JSONTokener tokener = new JSONTokener(resultMessage);
							Object obj;
							try {
								obj = tokener.nextValue();
								if (obj != null) {
									jsonObject = (JSONObject) obj;
								}

								if (jsonObject == null) {
									JJHUtil.showToast(getApplicationContext(),
											"未知的错误，注册失败");
									return;
								}

								// iconurl is required; when it is missing, getString throws and
								// nothing is updated.
								String iconUrl = jsonObject
										.getString("iconurl");

								MemberInfo mInfo = InitData
										.getMemberInfo(getApplicationContext());
								// The old URL is read before setIconUrl replaces it, so its cached
								// bitmap can still be found below.
								String strOld = mInfo != null ? mInfo.getIconUrl() : null;

								if (mInfo != null

										&& !StringUtil.isEmpty(mInfo
												.getMemberCode())) {

									mInfo.setIconUrl(iconUrl);
								}


								// With no previous icon the default avatar is the placeholder.
								// Otherwise the cached old image is used, falling back to the
								// default when the cache no longer holds it.
								if (StringUtil.isEmpty(strOld)) {
									Bitmap bm = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.ic_account_avatar_default);

									JJHUtil.getFinalBitmap(TabMineActivity.this).display(mine_icon_user, iconUrl, bm, bm);

								} else {
									Bitmap bm = JJHUtil.getFinalBitmap(TabMineActivity.this).getBitmapFromCache(strOld);
									if (bm == null) {
										bm = BitmapFactory.decodeResource(
												getResources(),
												R.drawable.ic_account_avatar_default);
									}

									JJHUtil.getFinalBitmap(TabMineActivity.this).display(mine_icon_user, iconUrl, bm, bm);
								}

								SharedPreferencesUtil.setPerferences(getApplicationContext(),
										"KEY_USER_ICON",
										iconUrl);

							} catch (JSONException e) {
								Log.d("maplink",
										"uploadUserIcon:" + e.getMessage());
							}
						}
					}
				});
	}

	/**
	 * Shows the gift badge only for a logged-in member whose stored KEY_SHOW_GIFT_HOT is 1; the
	 * default -1 or 0 hides it. It also copies the result into InitData's show-gift flag.
	 */
	public void showNewGiftHot(){
		boolean showhot=false;
		if (InitData.isLogined()) {

		Integer giftHotValue = (Integer)SharedPreferencesUtil.getPerferences(this.getApplicationContext(), "KEY_SHOW_GIFT_HOT",-1);
		if(giftHotValue.intValue()==1){
			mine_icon_new_gift.setVisibility(View.VISIBLE);
			showhot=true;
		}
		else  mine_icon_new_gift.setVisibility(View.GONE);
		}
		else  mine_icon_new_gift.setVisibility(View.GONE);
		InitData.setShowGiftHot(showhot);
	}
	/**
	 * Marks the current gift count as seen and turns the badge off. It does nothing while
	 * giftcount is 0, which includes the time before a reply arrives after initData.
	 */
	public void hideNewGiftPoint(){
		if(this.giftcount>0){
			InitData.setShowGiftHot(false);
			mine_icon_new_gift.setVisibility(View.GONE);
			SharedPreferencesUtil.setPerferences(this.getApplicationContext(), "KEY_LOOKED_GIFT_COUNT", this.giftcount);
			SharedPreferencesUtil.setPerferences(this.getApplicationContext(), "KEY_SHOW_GIFT_HOT", 0);
		}
	}
	/**
	 * Forces loadMineInfo to rebuild its parameter on the next load, for example after the member
	 * or city changes.
	 */
	public void clearParam() {
		mJsonParam = null;

	}
}
