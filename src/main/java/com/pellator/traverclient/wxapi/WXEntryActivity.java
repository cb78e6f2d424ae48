/*
 * Activity that shares text to a WeChat chat and also receives WeChat's reply to that share.
 * onCreate reads the title, message, icon URL and share URL extras and creates the API object. It
 * then either passes an incoming WeChat callback intent to onResp or sends a text message. onResp
 * shows a toast, runs shared() on success, dismisses the static shareDialog if one is set, and
 * finishes. For a coupon share, shared() requests coupons from the server and opens
 * NoticeNewCouponActivity with any that come back.
 */
package com.pellator.traverclient.wxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pellator.traverclient.NoticeNewCouponActivity;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.core.LoadBitmapTask;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.ShareDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	private static final String tag = "WXEntryActivity";
	/**
	 * Static so the dialog that started the share can be reached from this separate activity; the
	 * coupon path casts it to ShareDialog for the merchant code, so it has to be a non-null
	 * ShareDialog there.
	 */
	public static AlertDialog shareDialog = null;
	private String shareTitle;
	private String shareMessage;
	private String shareIconUrl;
	private String shareUrl;
	private IWXAPI api;
	private Context context;
	private String merchantCode;
	/**
	 * Collects the coupons parsed from the server reply and is passed whole as the "couponInfos"
	 * extra.
	 */
	private ArrayList<CouponInfo> mInfos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInfos = new ArrayList<CouponInfo>();
		context = this;
		shareTitle = getIntent().getStringExtra("title");
		shareMessage = getIntent().getStringExtra("message");
		shareIconUrl = getIntent().getStringExtra("iconurl");
		shareUrl = getIntent().getStringExtra("shareurl");

		api = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID_PLACEHOLDER");
		// handleIntent delivers a WeChat response to onResp when this activity is opened by
		// WeChat's callback; shareTextWeixin runs only when the intent was not handled.
		if (!api.handleIntent(this.getIntent(), this)) {
			shareTextWeixin();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		
		// Only ERR_OK triggers shared(); cancel, auth denied and every other code just choose a
		// different toast text.
		switch(resp.errCode) {
			case BaseResp.ErrCode.ERR_OK: {
				result = "分享成功";
				shared();
				break;
			}
			case BaseResp.ErrCode.ERR_USER_CANCEL: {
				result = "分享取消";
				break;
			}
			case BaseResp.ErrCode.ERR_AUTH_DENIED: {
				result = "分享失败";
				break;
			}
			default: {
				result = "分享返回";
				break;
			}
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		if (shareDialog != null) {
			shareDialog.dismiss();
		}
		// The activity finishes after every response, so it does not stay open once WeChat
		// returns.
		finish();
	}

	private void shareTextWeixin() {
        //初始化一个WXTextObject对象
    	WXTextObject textObj = new WXTextObject();
    	textObj.text = shareMessage;
    	 
    	//用WXTextObject对象初始化一个WXMediaMessage对象
    	WXMediaMessage msg = new WXMediaMessage(textObj);
    	msg.title = shareTitle;
    	// Message and URL are joined with no separator, and a missing extra turns into the text
    	// "null" through string concatenation.
    	msg.description = shareMessage + shareUrl;
    	 
    	//构造一个Req
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.message = msg;
    	req.scene = SendMessageToWX.Req.WXSceneSession;
    	// The current time in milliseconds serves as this request's transaction id.
    	req.transaction = String.valueOf(System.currentTimeMillis());
    	 
    	//调用api接口发送数据到微信
    	api.sendReq(req);
	}
	
	/**
	 * For example, "imgshareappdata" at time 1000 gives "imgshareappdata1000", and null gives just
	 * "1000".
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private void sharePictureWeinxin() {
		LoadBitmapTask.IOnBitmapLoaded onloaded = new LoadBitmapTask.IOnBitmapLoaded() {
			@Override
			public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
				// Skips everything if the activity is already finishing when the load completes.
				if(isFinishing()) {
					return;
				}
				if(bitmap != null) {
					// The bitmap handed to the callback is recycled, and the image is decoded
					// again from the file path passed as imageUrl.
					bitmap.recycle();
				}
				if(StringUtil.isEmpty(imageUrl)) {
					JJHUtil.showToast(getApplicationContext(), "获取数据错误，请检查网络");
					return;
				}
				// 这里获取的是图片文件路径
				Bitmap bmp = BitmapFactory.decodeFile(imageUrl);
				if(bmp == null) {
					JJHUtil.showToast(getApplicationContext(), "获取数据错误，请检查网络");
					return;
				}
				// 初始化一个WXImageObject对象，设置存放的位图
				WXImageObject imgObj = new WXImageObject(bmp);
				// 创建一个WXMediaMessage对象并设置图片对象
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;
				// 设置消息扩展
				msg.messageExt = shareMessage;
				// 设置提示消息
				msg.messageAction = shareMessage;
				// 设置消息标题
				msg.title = shareTitle;
				// The thumbnail is the same decoded bitmap, encoded as PNG bytes.
				byte[] thumbData = ImageUtil.bitmap2BytesPNG(bmp);
				msg.thumbData = thumbData;
				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("imgshareappdata");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}
		};
		LoadBitmapTask loader = new LoadBitmapTask(this, shareIconUrl, 1, onloaded);
		loader.execute();
	}

	/**
	 * 分享成功
	 */
	private void shared() {
		// The stored share type defaults to "", and an empty type means no follow-up; only the
		// coupon share type leads to any action here.
		String shareType = (String) SharedPreferencesUtil.getPerferences(context, "KEY_SHARE_TYPE", "");
		if(StringUtil.isEmpty(shareType)) {
			return;
		}
		// 普通分享
		if(shareType.equals(ConstantPool.NORMAL_SHARE)) {
			
		}
		// 付款分享
		else if(shareType.equals(ConstantPool.PAY_SHARE)) {
			
		}
		// 优惠券分享
		else if( shareType.equals(ConstantPool.COUPON_SHARE)) {
			shareGetCouponData();
			// The flag is stored as soon as the request is issued, whether or not any coupons come
			// back.
			SharedPreferencesUtil.setPerferences(context, "KEY_IS_SHARE_COUPON", true);
		}
	}
	
	/**
	 * 分享成功获取优惠券
	 */
	public void shareGetCouponData() {
		// The route name selects the server command, and the body is a JSON object carrying
		// memberCode and merchantCode.
		String routeName = "CMD_SocialShareGetMemberCoupon";
		// 创建JSONObject 对象
		JSONObject jsonObject = new JSONObject();
		// 创建要传递的参数，格式为JSONObject
		String memberCode = InitData.getMemberCode(context);
		try {
			jsonObject.put("memberCode", memberCode);
			jsonObject.put("merchantCode", ((ShareDialog) WXEntryActivity.shareDialog).getMerchantCode());
			Log.e("WXEntryActivity", "((ShareDialog)shareDialog).getMerchantCode()>>>" + ((ShareDialog) WXEntryActivity.shareDialog).getMerchantCode());
		} catch (JSONException e1) {
			// A JSONException is only printed, so the request still goes out with whichever fields
			// were set.
			e1.printStackTrace();
		}
		String param = jsonObject.toString();
		DataLoadedCallback callback = new DataLoadedCallback() {

			@Override
			public void dataLoadedCallback(String errorMessage, String resultMessage) {
				
				((BaseActivity) context).hideLoadingView();
				
				if (!((BaseActivity)context).isResponseOk(errorMessage, resultMessage, true)) {
				}
							
					try {
						JSONObject json = new JSONObject(resultMessage);
						// Coupons are keyed coupon_1 through coupon_<count>, so a count of 2 reads
						// coupon_1 and coupon_2. A missing key throws a JSONException, which is
						// caught below and leaves the notice screen unopened.
						int count = json.optInt("count", 0);
						//有红包信息时展示新红包
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								JSONObject jsonObj = json
										.getJSONObject("coupon_"+(i+1));
								CouponInfo info = new CouponInfo(jsonObj);
								mInfos.add(info);
							}
							Intent noticeNewCouponIntent = new Intent(
									context, NoticeNewCouponActivity.class);
							noticeNewCouponIntent.putExtra("couponInfos",
									mInfos);
						
							noticeNewCouponIntent.putExtra("buy_Get_Coupon",
									"buy_Get_Coupon");
							context.startActivity(noticeNewCouponIntent);
						} else {
							((BaseActivity) context)
									.showLoadFailedView("没有获取到红包");
						}
					} catch (JSONException e) {
						// Any parse failure of the reply is only logged and shows nothing to the
						// user.
						Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
					}
				
			}
		};
		LoadServerDataAPI.loadDataFromServer(context, routeName, param,
				callback);
	
	}
}
