/*
 * Shows a bottom sheet that shares a web page to a WeChat chat, the WeChat timeline, a QQ friend
 * or Qzone, and can also be closed with a slide-down button. The caller must call setShareInfo
 * before any share button is tapped, and setCouponCode for coupon shares, because onClick reads
 * those fields. The context must be a BaseActivity, since several paths cast it. The view is built
 * in onCreate and installed by show(). WeChat taps store the share type and coupon code in
 * preferences and then send either a text-only or a thumbnail web-page request. QQ results come
 * back through the listener made in the constructor, and a completed coupon share leads to
 * shareGetCouponData and NoticeNewCouponActivity.
 */
package com.pellator.traverclient.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellator.traverclient.NoticeNewCouponActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.core.LoadBitmapTask;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends AlertDialog implements View.OnClickListener,IWXAPIEventHandler {
    	/** 主布局文件 */
    	private View view;
    	/**
    	 * Log tag used by every Log call in this class.
    	 */
    	public final static String tag = "ShareDialog";
    	/** 微信好友*/
    	private RelativeLayout weChat_layout;
    	/** 微信朋友圈*/
    	private RelativeLayout weChat_Friend_layout;
    	/** QQ好友*/
    	private RelativeLayout qq_layout;
    	/** QQ空间*/
    	private RelativeLayout qq_zone_layout;
    	/**
    	 * Close button; its click slides the sheet down before dismissing.
    	 */
    	private TextView shape_dismiss_textview;
    	/** 微信分享类*/
     	private IWXAPI api; 
     	/**QQ分享回调*/
     	private IUiListener QQListener;
    	/** 微信好友或者微信朋友圈使用的标识*/
    	private int wxScence = 0;
    	/** 分享标题*/
    	private String shareTitle;
    	/** 分享内容*/
    	private String shareMessage;
    	/** 分享图标*/
    	private String shareIconUrl;
    	/** 分享URL*/
    	private String shareUrl;
    	/** 分享类型*/
    	private String mShareType;
    	/**商家编码*/
    	private String merchantCode;
    	/**
    	 * Stored under KEY_SHARE_COUPON_ID before each WeChat share; it stays null unless
    	 * setCouponCode was called.
    	 */
    	private String mCouponCode;
    	/**
    	 * Created in onCreate and cleared and refilled from each coupon reply in
    	 * shareGetCouponData.
    	 */
    	private ArrayList<CouponInfo> mInfos;
    	private Context context;
    	/** 屏幕属性*/
    	private DisplayMetrics displayMetrics;
    	/**
    	 * The QQ listener is built here, before onCreate, so getQQListener is non-null as soon as
    	 * the dialog exists. Display metrics are read once and used by show() for the window
    	 * width.
    	 */
    	public ShareDialog(Context context,String merchantCode){
    		super(context ,R.style.ios_Bottom_Dialog);
    		initQQListener();
    		this.merchantCode = merchantCode;
    		this.context = context;
    		displayMetrics = context.getResources().getDisplayMetrics();
    	}
    	@Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		// Starts the view one full height of itself below its place and slides it up, waiting
    		// 150 ms and then running for 350 ms with deceleration.
    		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
    		translateAnimation.setInterpolator(new DecelerateInterpolator());
    		translateAnimation.setDuration(350L);
    		translateAnimation.setStartOffset(150L);
    		// Inflated without a parent; show() later makes it the window's content view.
    		view = View.inflate(context, R.layout.dialog_share_new_, null);
    		view.setAnimation(translateAnimation);
    		weChat_layout = (RelativeLayout) view.findViewById(R.id.weChat_layout);
    		weChat_Friend_layout = (RelativeLayout) view.findViewById(R.id.weChat_Friend_layout);
    		qq_layout = (RelativeLayout) view.findViewById(R.id.qq_layout);
    		qq_zone_layout = (RelativeLayout) view.findViewById(R.id.qq_zone_layout);
    		shape_dismiss_textview = (TextView) view.findViewById(R.id.shape_dismiss_textview);
    		shape_dismiss_textview.setOnClickListener(this);
    		weChat_layout.setOnClickListener(this);
    		weChat_Friend_layout.setOnClickListener(this);
    		qq_layout.setOnClickListener(this);
    		qq_zone_layout.setOnClickListener(this);
    		// The coupon callback fills this list, so onCreate must have run before a QQ coupon
    		// share completes.
    		mInfos = new ArrayList<>();
    	}
    	@Override
		public void onClick(View v) {
    		// Shown for every click, including the close button.
    		JJHUtil.showToast(context, "请稍候...");
			switch (v.getId()) {
			case R.id.qq_layout: {
				Log.e(tag,"qq_layout");
				boolean isQQ = Utility.isQQInstalled(context);
				if(!isQQ){
					JJHUtil.showToast(context.getApplicationContext(), "请先安装QQ");
				}else{
					// A new QQ SDK instance is made on each tap and reads the app context.
					final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
					if(mTencent !=null ){
						final Bundle bundle = new Bundle();
						bundle.putString("title", shareTitle);
							bundle.putString("summary",shareMessage);
							bundle.putString("targetUrl", shareUrl); 
							bundle.putString("imageUrl", shareIconUrl);// 网络图片地址
							bundle.putString("appName", "出门在外"); // 应用名称
							// The share call runs on a new thread; its outcome arrives at the
							// listener from getQQListener.
							new Thread(new Runnable() {
								@Override
								public void run() {
									mTencent.shareToQQ((BaseActivity) context, bundle, getQQListener());
								}
							}).start();
					}
				}
				break;
			}
				
			case R.id.qq_zone_layout:{
				Log.e(tag,"qq_zone_layout");
				boolean isQQ = Utility.isQQInstalled(context);
				if(!isQQ){
					JJHUtil.showToast(context.getApplicationContext(), "请先安装QQ");
				}else{
					final Tencent mZoneTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
					if(mZoneTencent !=null ){
						final Bundle b = new Bundle();
						b.putInt("req_type", 1);
						b.putString("title", shareTitle);
							b.putString("summary", shareMessage);
							b.putString("targetUrl",shareUrl);
							// Qzone takes a list of image URLs; here it is a one-element list
							// holding shareIconUrl.
							ArrayList<String> imageUrls = new ArrayList<String>(); 
							imageUrls.add(shareIconUrl); 
							b.putStringArrayList("imageUrl", imageUrls);
							b.putString("appName", "出门在外"); // 应用名称
							new Thread(new Runnable() {
								@Override
								public void run() {
									mZoneTencent.shareToQzone((BaseActivity) context, b, getQQListener());
								}
							}).start();
					}
				}
				break;
			}
			case R.id.shape_dismiss_textview :{
				// Moves the view down by 180 dp, converted to pixels by DensityUtil, over 500 ms.
				// The dialog is dismissed only in onAnimationEnd, so it stays on screen until the
				// slide finishes.
				ObjectAnimator mAnimator_dismiss = ObjectAnimator.ofFloat(view, "translationY",DensityUtil.dip2px(context,180));
				mAnimator_dismiss.setDuration(500);
				mAnimator_dismiss.setInterpolator(new DecelerateInterpolator());
				mAnimator_dismiss.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
					}
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						ShareDialog.this.dismiss();
					}
				});
				mAnimator_dismiss.start();
				break;
			}
			case R.id.weChat_Friend_layout :{//分享至微信朋友圈
				Log.e(tag,"weChat_Friend_layout");
				boolean isWXInstalled = Utility.isWeixinInstalled(context);
				if(!isWXInstalled){
					JJHUtil.showToast(context.getApplicationContext(), "请先安装微信");
				}else{
					// The type is written to KEY_SHARE_TYPE only when it equals one of the three
					// constants; any other value leaves the earlier stored value in place.
					if(mShareType.equals(ConstantPool.NORMAL_SHARE)){
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.NORMAL_SHARE);
					}else if(mShareType.equals(ConstantPool.PAY_SHARE)){
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.PAY_SHARE);
					}else if(mShareType.equals(ConstantPool.COUPON_SHARE)){
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.COUPON_SHARE);
					}
					SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_COUPON_ID", mCouponCode);
					// The timeline scene; the chat button below uses the session scene instead.
					wxScence = SendMessageToWX.Req.WXSceneTimeline;
					api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
					// Passes the host activity's intent with this dialog as the handler; onReq and
					// onResp do nothing.
					api.handleIntent(((BaseActivity)context).getIntent(), this);
					if(this!= null){
						// Publishes this dialog through a static field of WXEntryActivity.
						WXEntryActivity.shareDialog = ShareDialog.this;
					}else{
						WXEntryActivity.shareDialog = null;
					}
					// With no icon URL a text web-page request is sent at once; otherwise the icon
					// is downloaded first and the send happens in a callback.
					if(StringUtil.isEmpty(shareIconUrl)){
						shareTextWeixin();
					}else{
						sharePictureWeinxin();
					}
				}
				break;
			}
			case R.id.weChat_layout:{//分享至微信好友
				boolean isWXInstalled = Utility.isWeixinInstalled(context);
				if(!isWXInstalled){
					JJHUtil.showToast(context.getApplicationContext(), "请先安装微信");
				}else{
					Log.e(tag,"weChat_layout");
					if(mShareType.equals(ConstantPool.NORMAL_SHARE)){
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.NORMAL_SHARE);
					}else if(mShareType.equals(ConstantPool.PAY_SHARE) ){
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.PAY_SHARE);
					}else if(mShareType.equals(ConstantPool.COUPON_SHARE)){
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.COUPON_SHARE);
					}
					SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_COUPON_ID", mCouponCode);
					// The chat scene; from here the flow is the same as the timeline case above.
					wxScence = SendMessageToWX.Req.WXSceneSession;
					api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
					api.handleIntent(((BaseActivity)context).getIntent(), this);
					if(this!= null){
						WXEntryActivity.shareDialog = ShareDialog.this;
					}else{
						WXEntryActivity.shareDialog = null;
					}
					if(StringUtil.isEmpty(shareIconUrl)){
						shareTextWeixin();
					}else{
						sharePictureWeinxin();
					}
				}
				break ;
			}
			 
			default:
				break;
			}
		}
    	 
			
			/**
			 * Both WeChat event callbacks are left empty.
			 */
			@Override
			public void onReq(BaseReq arg0) {
				
			}
			@Override
			public void onResp(BaseResp arg0) {
				
			}
    	
		
    	
    	/**
    	 * Must be called before any share tap; mShareType is compared with ConstantPool's normal,
    	 * pay and coupon share values.
    	 */
    	public void setShareInfo(String shareTitle, String shareMessage,String shareIconUrl,String shareUrl ,String mShareType){
    		this.shareTitle = shareTitle;
    		this.shareMessage = shareMessage;
    		this.shareIconUrl = shareIconUrl;
    		this.shareUrl = shareUrl;
    		this.mShareType = mShareType;
    	}
    	public IUiListener getQQListener(){
    		return QQListener;
    	}
    	
    	/**
    	 * Used only when a WeChat share begins, where it is copied to preferences.
    	 */
    	public void setCouponCode(String CouponCode){
    		this.mCouponCode = CouponCode;
    	}
    	
    	/**
    	 * Sends through the api assigned in onClick, so it must run after that assignment. The
    	 * transaction id is the current time in milliseconds.
    	 */
    	private void shareTextWeixin(){
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle;
			msg.description = shareMessage;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			// The session scene stays as it is; any other value of wxScence becomes the timeline.
			req.scene =  wxScence == SendMessageToWX.Req.WXSceneSession?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
			req.transaction = String.valueOf(System.currentTimeMillis());
			api.sendReq(req);
    	}
    	
    	/**
    	 * Works asynchronously: LoadBitmapTask fetches shareIconUrl and calls back with a file
    	 * path and a bitmap, and the WeChat request is built inside that callback.
    	 */
    	private void sharePictureWeinxin(){
			LoadBitmapTask.IOnBitmapLoaded onBitmapLoaded = new LoadBitmapTask.IOnBitmapLoaded() {
				@Override
				public void onBitmapLoaded(String filePath, Bitmap bToPass) {
					// If the host activity is finishing, nothing is sent, no toast is shown and
					// bToPass is not recycled.
					if(!((BaseActivity)context).isFinishing()){
						if(!StringUtil.isEmpty(filePath)){
							// The thumbnail is decoded from the saved file, not taken from
							// bToPass.
							Bitmap bmp = BitmapFactory.decodeFile(filePath);
							if(bmp != null){
								WXWebpageObject localWXMiniProgramObject = new WXWebpageObject();
								localWXMiniProgramObject.webpageUrl = shareUrl;
								WXMediaMessage msg = new WXMediaMessage();
								msg.mediaObject = localWXMiniProgramObject;
								msg.description = shareMessage;
								msg.title = shareTitle;
								// The decoded image is encoded as PNG bytes by ImageUtil and used
								// as the message thumbnail.
								byte msgthumData[] = ImageUtil.bitmap2BytesPNG(bmp, 100, true);
								msg.thumbData=msgthumData;
								SendMessageToWX.Req req = new SendMessageToWX.Req();
								// Unlike the text share, this transaction id has a "web_" prefix
								// before the millisecond time.
								req.transaction = "web_"+System.currentTimeMillis();
								req.message = msg;
								req.scene = wxScence == SendMessageToWX.Req.WXSceneSession?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
								api.sendReq(req);
							}else{
								// A file path that decodes to nothing and an empty path both give
								// the same network-error toast.
								JJHUtil.showToast(context.getApplicationContext(), "获取数据错误，可能是网络错误，请检查网络");
							}
						}else{
							JJHUtil.showToast(context.getApplicationContext(), "获取数据错误，可能是网络错误，请检查网络");
						}
						// The passed bitmap is recycled after either outcome, whether or not a
						// request was sent.
						if(bToPass!=null){
							bToPass.recycle();
						}
					}
				}
			};
			LoadBitmapTask qrTask = new LoadBitmapTask(context, shareIconUrl, 1, onBitmapLoaded);
			qrTask.execute();
    	}
    	
    	/**
    	 * Each of the three callbacks dismisses the dialog if it is showing. Completion also shows
    	 * a toast and, only for a coupon share, asks the server for coupons; the normal and pay
    	 * branches do nothing. Cancellation shows its own toast.
    	 */
    	public void initQQListener(){
    		QQListener = new IUiListener() {
				@Override
				public void onError(UiError arg0) {
					if(ShareDialog.this!=null && ShareDialog.this.isShowing()){
						ShareDialog.this.dismiss();
					}
				}
				
				@Override
				public void onComplete(Object response) {
					if(ShareDialog.this!=null && ShareDialog.this.isShowing()){
						ShareDialog.this.dismiss();
					}
					JJHUtil.showToast(context,  "分享完成");
					if(mShareType.equals(ConstantPool.NORMAL_SHARE)){
					}else if(mShareType.equals(ConstantPool.PAY_SHARE) ){
					}else if(mShareType.equals(ConstantPool.COUPON_SHARE)){
						shareGetCouponData();
					}
					
				}
				
				@Override
				public void onCancel() {
					JJHUtil.showToast(context,  "分享取消");
					if(ShareDialog.this!=null && ShareDialog.this.isShowing()){
						ShareDialog.this.dismiss();
					}
				}
			};
    	}
    	
    	/**
		 * 分享成功后领取会员红包
		 */
		public void shareGetCouponData() {
			// Sends the member code and merchantCode to this route. A good reply with count above
			// zero opens NoticeNewCouponActivity with the coupons; a count of zero shows a failure
			// view.
			String routeName = "CMD_SocialShareGetMemberCoupon";
			JSONObject jsonObject = new JSONObject();
			String memberCode = InitData.getMemberCode(context);
			try {
				jsonObject.put("memberCode", memberCode);
				jsonObject.put("merchantCode", merchantCode);
				Log.e(tag, "merchantCode>>>"+merchantCode);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String param = jsonObject.toString();
			// The request is sent through LoadServerDataAPI, and the reply is handled in the
			// callback below.
			LoadServerDataAPI.loadDataFromServer(context, routeName, param, new DataLoadedCallback() {

				@Override
				public void dataLoadedCallback(String optString, String result) {
					((BaseActivity) context).hideLoadingView();
					// With the last argument set to true, a failed response ends the callback
					// here, after the loading view has already been hidden.
					if (!((BaseActivity) context).isResponseOk(optString, result, true)) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Coupons are read from numbered keys: a count of 2 reads coupon_1 and
						// coupon_2. If a key is missing, getJSONObject throws and the exception is
						// only logged, so no activity starts.
						int count = jsonObject.optInt("count", 0);
						if(count>0){
							mInfos.clear();
							for(int i = 0; i<count; i++){
								JSONObject couponObject = jsonObject.getJSONObject("coupon" + "_" + (i + 1));
								CouponInfo couponInfo = new CouponInfo(couponObject);
								mInfos.add(couponInfo);
							}
							Intent intent = new Intent(context, NoticeNewCouponActivity.class);
							// Only the coupons from this reply are passed, because mInfos is
							// cleared before each reply is read.
							intent.putExtra("couponInfos", mInfos);
							// A marker extra for NoticeNewCouponActivity.
							intent.putExtra("buy_Get_Coupon", "buy_Get_Coupon");
							context.startActivity(intent);
						}else{
							((BaseActivity) context).showLoadFailedView("没有获取到红包");
						}
					} catch (JSONException e) {
						// Every JSON error in the reply ends here and is only logged.
						Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
					}
				}
			});
		}
    	

    	@Override
    	public void show() {
    		// Calling super.show() first runs onCreate on the first show, so view exists before
    		// setContentView below.
    		super.show();
    		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    		layoutParams.width = displayMetrics.widthPixels;
    		// The value -1 is MATCH_PARENT, so the window spans the full height and the full
    		// screen width measured in the constructor.
    		layoutParams.height = -1;
    		layoutParams.gravity = Gravity.BOTTOM;
    		getWindow().setAttributes(layoutParams);
    		// The inflated view is set as the content again on every show.
    		getWindow().setContentView(view);
    		getWindow().setWindowAnimations(R.style.ios_Bottom_Dialog);
    	}
    	
		public String getMerchantCode() {
			return merchantCode;
		}
		/**
		 * Only requests made after this call use the new code, since merchantCode is read when
		 * each coupon request is built.
		 */
		public void setMerchantCode(String merchantCode) {
			this.merchantCode = merchantCode;
		}
}
