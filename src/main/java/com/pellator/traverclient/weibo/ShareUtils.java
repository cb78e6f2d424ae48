/*
 * Shares text and an optional image to Sina Weibo, and can then update a coupon on the server.
 * When the Weibo client is installed, shareMessage picks a single or multi message by the client's
 * API level, loads the image off the UI thread and hands the request to the client. When it is
 * missing, the text and image path are kept, and getAccessTokenByCode later swaps an OAuth code
 * for a token and posts them through SinaWeiboAPI. All state is static and shared between calls,
 * so the latest shareMessage call decides the activity, dialog and coupon used by every later
 * callback.
 */
package com.pellator.traverclient.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.GiveCouponActivity;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.core.LoadBitmapTask;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.JJHUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtils
{
	/**
	 * Created lazily by isValidate or shareMessage with the first context passed in, then reused
	 * for every later share.
	 */
	private static IWeiboShareAPI shareAPI = null;
    public final static String REDIRECT_URL = "https://api.weibo.com/oauth2/access_token";

    private static final String URL_AUTHORIZE = "https://api.weibo.com/oauth2/authorize";

    private static final String URL_ACCESS_TOKEN = "https://api.weibo.com/oauth2/access_token";
    /**
     * Set only by getAccessTokenByCode, and only while still null, so the first context given
     * there is kept; the toasts and modifyCouponStatus all use it.
     */
    private static Context mContext;
    private static Activity mActivity;
    private static AlertDialog shareDialog;
    private static Oauth2AccessToken mAccessToken;
	/**
	 * shareContent and shareImageFile are written only when the Weibo client is missing, and
	 * uploadWeibo reads them later.
	 */
	private static String shareContent,shareImageFile,mCouponCode;
	/**
	 * Three states: TRUE changes the coupon status after an upload, FALSE opens
	 * GiveCouponActivity, and null does neither.
	 */
	private static Boolean mIsModifyCouponStatus;
	public static void getAccessTokenByCode(Context context, String code) {
		if(mContext == null)
			mContext = context;
		final SinaWeiboAPI weiboAPI = new SinaWeiboAPI(mAccessToken);
		weiboAPI.getAccessTokenByCode(context, code, new RequestListener()
		{
			public void onWeiboException(WeiboException e)
			{
				JJHUtil.showToast(mContext, "分享出错，根据code获取AccessToken失败，请检查网络连接。出错信息：" + e.getMessage());
			}

			public void onComplete(String response)
			{
				try
				{
					JSONObject json = new JSONObject(response);
					String token = json.optString("access_token");
					String uid = json.optString("uid");
					String expires_in = json.optString("expires_in");
					json.optString("remind_in");
					
					// The token is always rebuilt from this response, but it is saved to
					// AccessTokenKeeper only when isSessionValid passes; the upload below still
					// runs either way.
					mAccessToken = new Oauth2AccessToken(token, expires_in);
					if (mAccessToken.isSessionValid())
					{
						mAccessToken.setUid(uid);
						AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
					}
					
					uploadWeibo(mContext, mAccessToken);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	private static void uploadWeibo(final Context context, Oauth2AccessToken accessToken)
	{
		if (context == null)
			return;
		// A null shareContent means no shareMessage call has stored fallback text, so there is
		// nothing to upload.
		if (accessToken == null || shareContent == null)
		{
			JJHUtil.showToast(mContext, "分享失败");
			return;
		}
		final SinaWeiboAPI weiboAPI = new SinaWeiboAPI(accessToken);
		weiboAPI.upload(context, shareContent, shareImageFile, "", "", new RequestListener()
		{
			public void onWeiboException(WeiboException e)
			{
				JJHUtil.showToast(mContext, "分享失败，请检查网络连接。" + "出错信息：" + e.getMessage());
			}

			public void onComplete(String response)
			{
				try
				{
					// The body is parsed only to check that it is JSON; a body that is not JSON
					// lands in the catch with no toast and no coupon step.
					new JSONObject(response);
					JJHUtil.showToast(mContext, "分享成功");
					if(Boolean.TRUE.equals(mIsModifyCouponStatus)) //immediate use coupon
					{
						modifyCouponStatus();
					}
					else if(mIsModifyCouponStatus != null)
						context.startActivity(new Intent(context, GiveCouponActivity.class)); //give coupon
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	public static boolean isValidate(final Context context)
	{
		if (shareAPI == null)
		{
			shareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		}
		// True only when the SDK object exists and the installed client both exists and supports
		// the share API.
		return shareAPI != null && shareAPI.isWeiboAppInstalled() && shareAPI.isWeiboAppSupportAPI();
	}

	public static void shareMessage(final Activity activity, AlertDialog dialog, String shareTxt, String shareImgFile)
	{
		mActivity = activity;
		shareDialog = dialog;
		if (shareAPI == null)
		{
			shareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
		}
		// With the client installed, registerApp runs before any request is sent; otherwise the
		// inputs are kept for the OAuth upload path and the method stops.
		if (shareAPI != null && shareAPI.isWeiboAppInstalled())
		{
			shareAPI.registerApp();
		}
		else
		{
			shareImageFile = shareImgFile;
			shareContent = shareTxt;
			if(dialog != null)
				dialog.dismiss();
			JJHUtil.showToast(activity, "请安装最新的新浪微博客户端。");
			return;
		}
		// If the client is installed but does not support the API, nothing is sent and the dialog
		// stays open.
		if (shareAPI.isWeiboAppSupportAPI())
		{
			final int supportApi = shareAPI.getWeiboAppSupportAPI();
			/**
			 * 根据微博客户端支持的API版本选择分享方式：版本 >= 10351 时调用
			 * shareMultiMessage，否则调用sendSingleMessage。
			 */
			if (supportApi >= 10351 )
			{
				shareMultiMessage(shareTxt, shareImgFile);
			}
			else
				sendSingleMessage(shareTxt, shareImgFile);
		}
	}
	/**
	 * Same flow as the four-argument overload, but it also records the coupon code and status
	 * mode; the shorter overload leaves both of these unchanged from any earlier call.
	 */
	public static void shareMessage(final Activity activity, AlertDialog dialog, String shareTxt, String shareImgFile, String couponCode, Boolean isModifyCouponStatus)
	{
		mActivity = activity;
		shareDialog = dialog;
		mCouponCode = couponCode;
		mIsModifyCouponStatus = isModifyCouponStatus;
		if (shareAPI == null)
		{
			shareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
		}
		if (shareAPI != null && shareAPI.isWeiboAppInstalled())
		{
			shareAPI.registerApp();
		}
		else
		{
			shareImageFile = shareImgFile;
			shareContent = shareTxt;
			if(dialog != null)
				dialog.dismiss();
			JJHUtil.showToast(activity, "请安装最新的新浪微博客户端。");
			return;
		}
		if (shareAPI.isWeiboAppSupportAPI())
		{
			final int supportApi = shareAPI.getWeiboAppSupportAPI();
			/**
			 * 根据微博客户端支持的API版本选择分享方式：版本 >= 10351 时调用
			 * shareMultiMessage，否则调用sendSingleMessage。
			 */
			if (supportApi >= 10351 )
			{
				shareMultiMessage(shareTxt, shareImgFile);
			}
			else
				sendSingleMessage(shareTxt, shareImgFile);
		}
	}
	/**
	 * 第三方应用发送单条消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #shareMultiMessage} 当
	 *      {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时使用多消息分享。
	 */
	private static void sendSingleMessage(String shareTxt, String shareImage)
	{
		final WeiboMessage weiboMessage = new WeiboMessage();
		// shareTxt must not be null, because equals is called on it; an empty string sends no text
		// object.
		if (!shareTxt.equals(""))
		{
			weiboMessage.mediaObject = getTextObj(shareTxt);
		}
		final SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// The request's transaction id is the current time in milliseconds, written as a decimal
		// string.
		request.transaction = String.valueOf(System.currentTimeMillis());
		if (shareImage != null)
		{
			LoadBitmapTask.IOnBitmapLoaded handler = new LoadBitmapTask.IOnBitmapLoaded(){
				@Override
				public void onBitmapLoaded(String thumbName, Bitmap bitmap)
				{
					// The bitmap arrives later, so the activity is checked first; if it is
					// finishing, the share is dropped quietly.
					if(!mActivity.isFinishing())
					{
						if (bitmap != null)
						{
							// A WeiboMessage has one mediaObject, so a loaded image replaces the
							// text object set above; if loading fails, the text alone is sent.
							weiboMessage.mediaObject = getImageObj(bitmap);
							// The bitmap is recycled as soon as it has been handed to the image
							// object, so this callback frees it.
							bitmap.recycle();
						}
						request.message = weiboMessage;
						sendSinaShare(request);
					}
				}
			};
			LoadBitmapTask loadBitmapTask = new LoadBitmapTask(mActivity, shareImage, 0, handler);
			loadBitmapTask.execute();
		}
		else{
			request.message = weiboMessage;
			sendSinaShare(request);
		}
			
	}

	/**
	 * 第三方应用发送多消息（文本和图片）到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendSingleMessage} 当
	 *      {@link IWeiboShareAPI#getWeiboAppSupportAPI()} < 10351 时使用单条消息分享。
	 */
	private static void shareMultiMessage(String shareTxt, String shareImage)
	{
		// Unlike the single message, text and image have separate slots here, so both can be sent
		// together.
		final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		if (!shareTxt.equals(""))
		{
			weiboMessage.textObject = getTextObj(shareTxt);
		}
		final SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.multiMessage = weiboMessage;
		request.transaction = String.valueOf(System.currentTimeMillis());
		if (shareImage != null)
		{
			LoadBitmapTask.IOnBitmapLoaded handler = new LoadBitmapTask.IOnBitmapLoaded() {
				@Override
				public void onBitmapLoaded(String thumbName, Bitmap bitmap)
				{
					if(!mActivity.isFinishing())
					{
						if (bitmap != null)
						{
							weiboMessage.imageObject = getImageObj(bitmap);
							bitmap.recycle();
						}
						// This is the same object set earlier; setting it again makes sure the
						// image added above is included.
						request.multiMessage = weiboMessage;
						sendSinaShare(request);
					}
				}
			};
			LoadBitmapTask loadBitmapTask = new LoadBitmapTask(mActivity, shareImage, 0, handler);
			loadBitmapTask.execute();
		}
		else{
			request.multiMessage = weiboMessage;
			sendSinaShare(request);
		}
	}

	private static void sendSinaShare(BaseRequest request)
	{
		// 微博处理请求时关闭分享对话框
		IWeiboHandler.Request req = new IWeiboHandler.Request()
		{
			@Override
			public void onRequest(BaseRequest request)
			{
				if(shareDialog != null)
					shareDialog.dismiss();
			}
		};
		// The handler is registered against the activity's current intent before the request goes
		// out; its onRequest dismisses the stored share dialog.
		shareAPI.handleWeiboRequest(mActivity.getIntent(), req);

		// 发送请求消息到微博，唤起微博分享界面
		shareAPI.sendRequest(mActivity, request);
	}

	/**
	 * Creates a text object for weibo.
	 * @return Text object for weibo.
	 */
	private static TextObject getTextObj(String shareTxt)
	{
		final TextObject textObject = new TextObject();
		textObject.text = shareTxt;
		return textObject;
	}

	/**
	 * Creates an image object for weibo.
	 * @return Image object for weibo.
	 */
	private static ImageObject getImageObj(Bitmap bitmap)
	{
		final ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}
	public static void modifyCouponStatus()
	{
		final String cmdPath = "CMD_MemberCouponTransfer";
		JSONObject jo = new JSONObject();
		// This reads mContext, so getAccessTokenByCode must have run first.
		String memberCode = InitData.getMemberCode(mContext);
		try {
			jo.put("memberCode", memberCode);
			jo.put("memberCouponCode", mCouponCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String param = jo.toString();
		
		LoadServerDataAPI.loadDataFromServer(mContext, cmdPath, param, new DataLoadedCallback()
		{
			@Override
			public void dataLoadedCallback(String error, String response)
			{
				// mContext must be a BaseActivity, and a CommonListActivity for the refresh below;
				// any other type throws ClassCastException.
				BaseActivity act = (BaseActivity) mContext;
				if(act.isResponseOk(error, response, true))
				{
					try
					{
						JSONObject json = new JSONObject(response);
						// A missing "error" key counts as 1, so only an explicit 0 refreshes the
						// list: {"error":0} refreshes, while {} or {"error":2} does nothing.
						int res = json.optInt("error", 1);
						if(res == 0)  //成功
							((CommonListActivity) mContext).onRefresh();
					} catch (JSONException e)
					{
						Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
					}
				}
			}	
		});
	}
}
