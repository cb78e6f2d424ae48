/*
 * Shows a list of share targets and, when one is tapped, sends the title, message, icon URL and
 * page URL from setShareInfo to a WeChat chat, the WeChat timeline, QQ or Qzone. Results come back
 * through onResp for WeChat and through the IUiListener built in initQQListener for QQ. Each
 * result closes the optional share dialog and may start a server call. shareGetCouponData asks for
 * coupons and opens NoticeNewCouponActivity when any arrive, while modifyCouponStatus reports a
 * coupon transfer. The host Activity is cast to BaseActivity, and to CommonTabViewActivity for
 * coupon shares, so it must be that type.
 */
package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.CommonTabViewActivity;
import com.pellator.traverclient.NoticeNewCouponActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.core.LoadBitmapTask;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.ShareItemInfo;
import com.pellator.traverclient.holder.ShareHolderView;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list adapter, the click listener of every row, and the WeChat event handler passed
 * to handleIntent.
 */
public class ShareAdapter extends BaseAdapter implements View.OnClickListener,IWXAPIEventHandler {

	public static final String tag = "ShareAdapter";
	private Activity context;
	private ArrayList<ShareItemInfo> m_items;
	private LayoutInflater mInflater;
	private String shareTitle;
	private String shareMessage;
	private String shareIconUrl;
	private String shareUrl;
	private IWXAPI api;
	/**
	 * 0 sends to the WeChat chat session and any other value sends to the timeline; each WeChat
	 * tap sets it to 0 or 1 before sending.
	 */
	private int wxScence = 0;
	/**
	 * Compared with ConstantPool.NORMAL_SHARE, PAY_SHARE and COUPON_SHARE on every WeChat tap and
	 * QQ completion, so it must be non-null by then; only the second constructor sets it.
	 */
	private String mShareType;
	private AlertDialog shareDialog;
	private String mCouponCode;
	private String merchantCode;
	/**
	 * Replaced by a new list on each shareGetCouponData call and passed whole to
	 * NoticeNewCouponActivity.
	 */
	private List<CouponInfo> couponInfos;
	private IUiListener QQListener; 
	/**
	 * Leaves m_items and mShareType unset, while getCount and getView read m_items.
	 */
	public ShareAdapter(Activity context){
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		initQQListener();
	}
	/**
	 * Keeps the caller's list as given, so later changes to that list show up after
	 * notifyDataSetChanged.
	 */
	public ShareAdapter(Activity context, ArrayList<ShareItemInfo> items,String shareType) {
		super();
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.m_items = items;
		this.mShareType = shareType;
		initQQListener();
	}

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null here, while getView indexes the list directly.
		if (position >= 0 && position < m_items.size()) {
			return m_items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One row layout only, so every recycled convertView is a view_share_item row.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareItemInfo item = m_items.get(position);
		ShareHolderView holder;
				
		// A new row is inflated once and its child views are cached in a ShareHolderView tag;
		// recycled rows reuse that holder instead of calling findViewById again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_share_item, null);
			holder = new ShareHolderView();		
			holder.imageView = (ImageView) convertView.findViewById(R.id.share_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.share_item_title);			
			holder.click = convertView;			
			convertView.setTag(holder);
		} else {
			holder = (ShareHolderView)convertView.getTag();
		}		
		holder.imageView.setImageResource(item.imageId);
		holder.title.setText(item.title);							
		// Listener and item tag are reset on each bind because a recycled row may have shown
		// another item; onClick reads the item back through the share_item_layout tag key.
		holder.click.setOnClickListener(this);
		holder.click.setTag(R.id.share_item_layout, item);
			
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The click view is the row root, so a tap is handled only if that root's id is
		// share_item_layout.
		int nId = v.getId();
		
		JJHUtil.showToast(context,"请稍候...");
		switch (nId) {
		case R.id.share_item_layout: {
			Object o = v.getTag(R.id.share_item_layout);
			if (null != o && o instanceof ShareItemInfo) {
				ShareItemInfo item = (ShareItemInfo) o;
				// Both WeChat branches differ only in wxScence; QQ and Qzone each build their own
				// parameter bundle.
				switch (item.type) {
				case WECHAT:
					// Saves the share type under KEY_SHARE_TYPE; when mShareType matches none of
					// the three constants, the value stored earlier stays.
					if (mShareType.equals(ConstantPool.NORMAL_SHARE)) {
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.NORMAL_SHARE);
					}else if(mShareType.equals(ConstantPool.PAY_SHARE)){
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.PAY_SHARE);
					}else if(mShareType.equals(ConstantPool.COUPON_SHARE)){
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.COUPON_SHARE);
					}
					// 保存优惠券的id
					SharedPreferencesUtil.setPerferences(context,"KEY_SHARE_COUPON_ID", mCouponCode);
					wxScence = 0;
					// A new API object is made on each tap and kept in api, which shareTextWeixin
					// and the bitmap callback in sharePictureWeinxin use later.
					api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID");
					api.handleIntent(context.getIntent(), this);
					// Stores the dialog in a static field of WXEntryActivity, or null when none
					// was given, so a dialog from an earlier share does not stay there.
					if(shareDialog!=null){
						WXEntryActivity.shareDialog = shareDialog;
					}else{
						WXEntryActivity.shareDialog = null;
					}
					// With no icon URL a text-only webpage message is sent right away; otherwise
					// the icon is downloaded first and the message is sent from the load callback.
					if (StringUtil.isEmpty(shareIconUrl)) {
						shareTextWeixin();
					} else {
						sharePictureWeinxin();
					}
					break;
				case WECHAT_FREINDS:
					if (mShareType.equals(ConstantPool.NORMAL_SHARE)) {
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.NORMAL_SHARE);
					}else if(mShareType.equals(ConstantPool.PAY_SHARE)){
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.PAY_SHARE);
					}else if(mShareType.equals(ConstantPool.COUPON_SHARE)){
						SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", ConstantPool.COUPON_SHARE);
					}
					
					SharedPreferencesUtil.setPerferences(context,"KEY_SHARE_COUPON_ID", mCouponCode);
					wxScence = 1;
					api = WXAPIFactory.createWXAPI(context,"YOUR_WEIXIN_APP_ID");
					api.handleIntent(context.getIntent(), this);
					if(shareDialog!=null){
						WXEntryActivity.shareDialog = shareDialog;
					}else{
						WXEntryActivity.shareDialog = null;
					}
					if (StringUtil.isEmpty(shareIconUrl)) {
						shareTextWeixin();
					} else {
						sharePictureWeinxin();
					}
					break;
				case QQ:
					// Creates a Tencent instance on each tap with the application context; the
					// result of shareToQQ arrives in QQListener.
					final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
					if(mTencent != null){
						final Bundle bundle = new Bundle();
						bundle.putString("title", shareTitle);
						bundle.putString("summary", shareMessage);
						bundle.putString("targetUrl", shareUrl);
						bundle.putString("imageUrl", shareIconUrl);
						bundle.putString("appName", "出门在外");
						new Thread(new Runnable() {
							@Override
							public void run() {
								mTencent.shareToQQ(context, bundle,  QQListener);
							}
						}).start();
					}
					
					break;
				case QQZONE:
					final Tencent mZoneTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
					if(mZoneTencent != null){
						final Bundle b = new Bundle();
						// Qzone gets its image URLs as a list, here holding just shareIconUrl.
						b.putInt("req_type", 1);
						b.putString("title", shareTitle);
						b.putString("summary", shareMessage);
						b.putString("targetUrl", shareUrl);
						ArrayList<String>imageUrls=new ArrayList<String>();
						imageUrls.add(shareIconUrl);
						b.putStringArrayList("imageUrl", imageUrls);
						b.putString("appName", "出门在外");						
						new Thread(new Runnable() {
							@Override
							public void run() {
								mZoneTencent.shareToQzone(context, b, QQListener);
							}
						}).start();
					}	
					
					break;
				}
			}
			break;
		}
		}
	}

	/**
	 * Returns true for any event.
	 */
	public boolean onTouch(View v, MotionEvent event) {		
		return true;
	}
	/**
	 * Call before a tap, since every share path reads these four fields and shareIconUrl decides
	 * the WeChat path.
	 */
	public void setShareInfo(String shareTitle,String shareMessage,String shareIconUrl,String shareUrl){
		this.shareTitle = shareTitle;
		this.shareMessage = shareMessage;
		this.shareIconUrl = shareIconUrl;
		this.shareUrl = shareUrl;
	}
	
	public void setShareDialog(AlertDialog shareDialog){
		this.shareDialog = shareDialog;
	}
	@Override
	public void onReq(BaseReq arg0) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(tag,"onResp>>>>>>");
		String result = null;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功";
			shareGetCouponData();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "分享取消";
			Log.e(tag,"分享取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "分享失败";
			Log.e(tag,"分享失败");
			break;
		default:
			result = "分享返回111";
			shareGetCouponData();
			Log.e(tag,"分享返回");
			break;
		}
		Toast.makeText(context, result, Toast.LENGTH_LONG).show();
		if (shareDialog != null &&shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
	}
	
	/**
	 * Builds a webpage message without a thumbnail; api must already be set by onClick, and the
	 * chat-or-timeline scene comes from wxScence.
	 */
	private void shareTextWeixin() {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webObject = new WXWebpageObject();
		// 网页地址
		webObject.webpageUrl = shareUrl;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webObject);
		msg.title = shareTitle;
		msg.description = shareMessage;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = wxScence == 0 ? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
		// transaction字段用于唯一标识一个请求
		req.transaction = String.valueOf(System.currentTimeMillis());
		// 调用api接口发送数据到微信
		api.sendReq(req);

	}
	
	/**
	 * Downloads shareIconUrl with LoadBitmapTask and sends the message from the callback, so the
	 * send happens later and not on this call.
	 */
	private void sharePictureWeinxin() {
		LoadBitmapTask.IOnBitmapLoaded loaded = new LoadBitmapTask.IOnBitmapLoaded() {

			@Override
			public void onBitmapLoaded(String filePath, Bitmap bitmap) {
				// Results that arrive after the activity has started finishing are dropped.
				if (context.isFinishing()) {
					return;
				}
				if (!StringUtil.isEmpty(filePath)) {
					// The thumbnail is decoded from the saved file, not taken from the bitmap
					// passed in; an empty path or a failed decode gives the network-error toast.
					Bitmap bmp = BitmapFactory.decodeFile(filePath);					
					if (bmp != null) {
						WXWebpageObject webObject = new WXWebpageObject();
						webObject.webpageUrl = shareUrl;
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = webObject;
						msg.description = shareMessage;
						msg.title = shareTitle;
						byte[] bmpData = ImageUtil.bitmap2BytesPNG(bmp, 100,true);
						msg.thumbData = bmpData;
						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// transaction字段用于唯一标识一个请求
						req.transaction = "web_" + System.currentTimeMillis();
						req.message = msg;
						req.scene = wxScence == 0 ? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
						// 调用api接口发送数据到微信					
						api.sendReq(req);						
					} else {
						JJHUtil.showToast(context.getApplicationContext(),"获取数据错误，可能是网络错误，请检查网络");
					}
				} else {
					JJHUtil.showToast(context.getApplicationContext(),"获取数据错误，可能是网络错误，请检查网络");
				}		
				// The bitmap passed to the callback is recycled after use; only the decoded file
				// copy went into thumbData.
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		};
		LoadBitmapTask task = new LoadBitmapTask(context, shareIconUrl, 1,loaded);
		task.execute();
	}

	/**
	 * Used as KEY_SHARE_COUPON_ID on WeChat taps and as memberCouponCode in modifyCouponStatus.
	 */
	public void setCouponCode(String couponCode) {
		mCouponCode = couponCode;
	}

	public String getMerchantCode() {
		return merchantCode;
	}

	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}
	/**
	 * Posts the member code and coupon code to CMD_MemberCouponTransfer; the loading view is shown
	 * before the call and hidden in its callback.
	 */
	public void modifyCouponStatus(){
		final String routeName = "CMD_MemberCouponTransfer";
		JSONObject jsonObject = new JSONObject();
		String memberCode = InitData.getMemberCode(context);
		try {
			jsonObject.put("memberCode", memberCode);
			jsonObject.put("memberCouponCode", mCouponCode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final String param = jsonObject.toString();
		((CommonTabViewActivity)context).showLoadingView();
		LoadServerDataAPI.loadDataFromServer(context, routeName, param,new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMessage, String resultMessage) {
				        ((CommonTabViewActivity)context).hideLoadingView();
						if (((BaseActivity) context).isResponseOk(errorMessage,resultMessage, true)) {
							try {
								// A missing error field counts as 1, so {"error":0} refreshes the
								// tab and {} does nothing.
								int error = new JSONObject(resultMessage).optInt("error", 1);
								if(error == 0){								
									((CommonTabViewActivity)context).onRefresh();
								}
							} catch (JSONException e) {							
								Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
							}
						}
					}
				});
	}
	/**
	 * Every QQ outcome toasts and closes a showing dialog; on completion, normal and pay shares
	 * request coupons and coupon shares report the transfer.
	 */
	public void initQQListener(){
		QQListener = new IUiListener() {
			
			@Override
			public void onError(UiError arg0) {
				JJHUtil.showToast(context,"分享失败");
				if (shareDialog != null &&shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
			}
			
			@Override
			public void onComplete(Object arg0) {
				if (shareDialog != null &&shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
				JJHUtil.showToast(context,"分享完成");
				if (mShareType.equals(ConstantPool.NORMAL_SHARE)) {
					// 普通分享时调用分享接口
					shareGetCouponData();
				}else if(mShareType.equals(ConstantPool.PAY_SHARE)){
					// 支付分享时调用分享接口
					shareGetCouponData();
				}else if(mShareType.equals(ConstantPool.COUPON_SHARE)){
					// 优惠券分享时修改优惠券状态
					modifyCouponStatus();
				}
			}
			
			@Override
			public void onCancel() {
				JJHUtil.showToast(context,"分享取消");
				if (shareDialog != null &&shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
			}
		};
	}
	public IUiListener getQQListener() {
		return QQListener;
	}
	
	/**
	 * Posts the member code and merchantCode to CMD_SocialShareGetMemberCoupon; the reply holds
	 * count and the objects coupon_1 to coupon_count.
	 */
	public void shareGetCouponData() {
		couponInfos = new ArrayList<CouponInfo>();
		final String routeName = "CMD_SocialShareGetMemberCoupon";
		JSONObject jsonObject = new JSONObject();
		String memberCode = InitData.getMemberCode(context);
		try {
			jsonObject.put("memberCode", memberCode);
			jsonObject.put("merchantCode", merchantCode);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		final String param = jsonObject.toString();
		
		LoadServerDataAPI.loadDataFromServer(context, routeName, param,
				new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMessage,
							String resultMessage) {
						((BaseActivity) context).hideLoadingView();
						if (!((BaseActivity) context).isResponseOk(
								errorMessage, resultMessage, true)) {
							return;
						}
						// Parsing runs only when isResponseOk returns true. A null or
						// non-JSON result ends in the catch without any further UI change.
						try {
							JSONObject json = new JSONObject(resultMessage);
							// For count 2 the loop reads coupon_1 and coupon_2; a missing coupon_k
							// makes getJSONObject throw, so the catch runs and no activity opens.
							int count = json.optInt("count", 0);
							if (count > 0) {					

								// 解析红包并打开红包通知页
								for (int i = 0; i < count; i++) {									
									JSONObject couponList = json
											.getJSONObject("coupon_"+(i + 1));
									CouponInfo couponInfo = new CouponInfo(
											couponList);
									couponInfos.add(couponInfo);
								}
								// ArrayList is Serializable, so the whole list travels in the
								// extra, together with fixed buy_Get_Coupon and title values.
								Intent intent = new Intent(context,
										NoticeNewCouponActivity.class);
								intent.putExtra("couponInfos",
										(Serializable) couponInfos);
								intent.putExtra("buy_Get_Coupon",
										"buy_Get_Coupon");
								intent.putExtra("title",
										"扫码红包");
								context.startActivity(intent);
							} else {
								((BaseActivity)context).showLoadFailedView("没有获取到红包");
							}
						} catch (JSONException e) {
							Log.e("PECCANCY_PROCESS_METHOD",e.getMessage());
						}
					}
				});
	}
}
