/*
 * Adapter for a list of share targets: each row shows the icon and title of a ShareItemInfo, and a
 * tap on a row sends the stored share content to WeChat chat, WeChat timeline, QQ or Qzone, chosen
 * by the item's type. setShareInfo must run before any tap, because title, message, icon URL and
 * link are read only when the share is sent. An optional dialog from setShareDialog is dismissed
 * when a share result comes back. WeChat responses handed to this handler go through onResp, and
 * QQ and Qzone results go through a listener built in onClick. A successful share opens
 * GiveCouponActivity.
 */
package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.GiveCouponActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.core.LoadBitmapTask;
import com.pellator.traverclient.data.ShareItemInfo;
import com.pellator.traverclient.holder.ShareHolderView;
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

import java.util.ArrayList;

public class PayShareAdapter extends BaseAdapter
		implements
			View.OnClickListener,
			IWXAPIEventHandler {

	private LayoutInflater mInflater;
	/**
	 * Rows follow this list by position; getCount, getItem and getItemId all index into it.
	 */
	private ArrayList<ShareItemInfo> m_items;
	private Activity context;
	private String shareTitle;
	private String shareMessage;
	private String shareIconUrl;
	private String shareUrl;
	/**
	 * Created anew on every WeChat tap; both WeChat send helpers use it, so they are only called
	 * after that assignment.
	 */
	private IWXAPI api;
	/**
	 * 0 selects the WeChat chat session and any other value the timeline; onClick sets it before
	 * calling a send helper.
	 */
	private int wxScence = 0;
	/**
	 * May be null; every result path checks for null before dismissing it.
	 */
	private AlertDialog shareDialog;

	public PayShareAdapter(Activity context,
			ArrayList<ShareItemInfo> items) {
		// The list is kept as given, not copied.
		this.context = context;
		mInflater = LayoutInflater.from(context);
		m_items = items;
	}

	@Override
	public void onReq(BaseReq req) {
		}

	/**
	 * Maps errCode to a toast text: ERR_OK also starts GiveCouponActivity, user cancel and auth
	 * denied each get their own text, and any other code gets a generic one; the dialog is
	 * dismissed in every case.
	 */
	@Override
	public void onResp(BaseResp resp) {
		String result;
		switch (resp.errCode) {

			case BaseResp.ErrCode.ERR_OK :
				result = "分享成功";
				Intent intent = new Intent(context,GiveCouponActivity.class);
				context.startActivity(intent);
				break;

			case BaseResp.ErrCode.ERR_USER_CANCEL :
				result = "分享取消";
				break;

			case BaseResp.ErrCode.ERR_AUTH_DENIED :
				result = "分享失败";
				break;

			default :
				result = "分享返回";
				break;
		}
		Toast.makeText(context, result, Toast.LENGTH_LONG).show();
		if (shareDialog != null) {
			shareDialog.dismiss();
			}
		}

	/**
	 * Builds a row or reuses a recycled one through its ShareHolderView tag, then rebinds image,
	 * title, listener and item on every call, because a recycled row may have shown another item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShareItemInfo item = m_items.get(position);
		ShareHolderView holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.view_share_item, null);
			holder = new ShareHolderView();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.share_item_image);
			holder.title = (TextView) convertView
					.findViewById(R.id.share_item_title);

			// The whole row is the click target, not just the image or title.
			holder.click = convertView;
			convertView.setTag(holder);
			} else {
			holder = (ShareHolderView) convertView.getTag();
			}

		holder.imageView.setImageResource(item.imageId);
		holder.title.setText(item.title);
		holder.click.setOnClickListener(this);
		// onClick acts only when the clicked view's id is R.id.share_item_layout, so the root of
		// view_share_item must carry that id; the item is stored under the same key and read back
		// there.
		holder.click.setTag(R.id.share_item_layout, item);

		return convertView;
		}

	public void onClick(View v) {
		int nId = v.getId();
		// The QQ and Qzone cases share this listener; every outcome dismisses the dialog, but only
		// completion shows a toast and opens GiveCouponActivity.
		IUiListener QQListener = new IUiListener() {
			public void onError(UiError arg0) {
				if (shareDialog != null) {
					shareDialog.dismiss();
					}
				}
			public void onComplete(Object arg0) {
				if (shareDialog != null) {
					shareDialog.dismiss();
					}
				JJHUtil.showToast(context, "分享完成");
				Intent intent = new Intent(context,GiveCouponActivity.class);
				context.startActivity(intent);
			}
			public void onCancel() {
				if (shareDialog != null) {
					shareDialog.dismiss();
					}
				}
			};

		// Shown on every tap, before the tag or item type is checked.
		JJHUtil.showToast(context, "请稍候...");
		switch (nId) {
			case R.id.share_item_layout :
				Object o = v.getTag(R.id.share_item_layout);

				if (o != null && o instanceof ShareItemInfo) {
					final ShareItemInfo item = ((ShareItemInfo) o);
					switch (item.type) {
						case WECHAT :
							SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", "PAY_SHARE");
							wxScence = 0;
							api = WXAPIFactory.createWXAPI(
									context, "YOUR_WECHAT_APP_ID");
							api.handleIntent(context.getIntent(), this);
							// Puts the current dialog, or null, into WXEntryActivity's static
							// field, so that activity never keeps a dialog left over from an
							// earlier share.
							if (shareDialog != null) {
								WXEntryActivity.shareDialog = shareDialog;
								} else {
								WXEntryActivity.shareDialog = null;
								}
							// With no icon URL a link-only message is sent at once; otherwise the
							// icon is downloaded first and sent as a thumbnail.
							if (StringUtil.isEmpty(shareIconUrl)) {
								shareTextWeixin();
								} else {
								sharePictureWeinxin();
								}
							break;
						// Same steps as the WECHAT case, except that wxScence 1 makes the send
						// helpers pick the timeline scene.
						case WECHAT_FREINDS :
							SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", "PAY_SHARE");
							wxScence = 1;
							api = WXAPIFactory.createWXAPI(
									context, "YOUR_WECHAT_APP_ID");
							api.handleIntent(context.getIntent(), this);
							if (shareDialog != null) {
								WXEntryActivity.shareDialog = shareDialog;
								} else {
								WXEntryActivity.shareDialog = null;
							}
							if (StringUtil.isEmpty(shareIconUrl)) {
								shareTextWeixin();
								} else {
								sharePictureWeinxin();
								}
							break;
						case QQ :
							final Tencent mTencent = Tencent.createInstance
									("YOUR_QQ_APP_ID",context.getApplicationContext());
							if (mTencent != null) {
								// For QQ the icon URL goes in as a single string, while the Qzone
								// case below passes it as a list.
								final Bundle bundle = new Bundle();
								bundle.putString("title", shareTitle);
								bundle.putString("summary", shareMessage);
								bundle.putString("targetUrl", shareUrl);
								bundle.putString("imageUrl", shareIconUrl);
								bundle.putString("appName", "出门在外");
								// shareToQQ runs on a new thread, so onClick returns before the
								// share starts.
								new Thread(new Runnable() {
									@Override
									public void run() {
										mTencent.shareToQQ(context,bundle,QQListener);
										}
								}).start();
							}
							break;
						case QQZONE :
							final Tencent mZoneTencent = Tencent.createInstance
									(
											"YOUR_QQ_APP_ID",context
													.getApplicationContext());
							if (mZoneTencent != null) {
								final Bundle b = new Bundle();
								b.putInt("req_type", 1);
								b.putString("title", shareTitle);
								b.putString("summary", shareMessage);
								b.putString("targetUrl", shareUrl);
								{
									// Qzone reads its image URLs as a list; this one holds only
									// the share icon.
									final ArrayList<String> imageUrls = new ArrayList<String>();
									imageUrls.add(shareIconUrl);
									b.putStringArrayList("imageUrl", imageUrls);
								}
								b.putString("appName", "出门在外");
								new Thread(new Runnable() {
									@Override
									public void run() {
										mZoneTencent.shareToQzone(context,b,QQListener);
										}
								}).start();
							}
							break;
					default:
						break;
					}
				}
				break;
			default :
				break;
			}
		}

	public boolean onTouch(View v, MotionEvent event) {
		return true;
		}

	public int getCount() {
		return m_items.size();
		}
	@Override
	public Object getItem(int position) {
		// An out-of-range position gives null instead of an exception.
		if (position >= 0 && position < m_items.size())
			return m_items.get(position);
		return null;
		}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		// Only one row layout exists, so any recycled row can be reused for any position.
		return 0;
		}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	/**
	 * Call this before the first tap; the values are read only when a share is sent, so later
	 * calls change what the next share sends.
	 */
	public void setShareInfo(String title, String message,
			String iconUrl, String url) {
		this.shareTitle = title;
		this.shareMessage = message;
		this.shareIconUrl = iconUrl;
		this.shareUrl = url;
		}

	public void setShareDialog(AlertDialog dlg) {
		this.shareDialog = dlg;
		}

	/**
	 * Sends the link with title and description and no thumbnail; wxScence 0 picks the chat
	 * session and any other value the timeline, and the current time in milliseconds becomes the
	 * transaction tag.
	 */
	private void shareTextWeixin() {
		WXWebpageObject webObject = new WXWebpageObject();
		webObject.webpageUrl = shareUrl;
		WXMediaMessage message = new WXMediaMessage(webObject);
		message.title = shareTitle;
		message.description = shareMessage;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = message;
		req.scene = this.wxScence == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = "" + System.currentTimeMillis();
		api.sendReq(req);
		}

	/**
	 * Loads the icon in the background, and the callback builds and sends the WeChat link message
	 * with the icon as thumbnail.
	 */
	private void sharePictureWeinxin() {
		LoadBitmapTask.IOnBitmapLoaded loaded = new LoadBitmapTask.IOnBitmapLoaded() {
			@Override
			public void onBitmapLoaded(String fileName, Bitmap bitmap) {
				// Does nothing once the activity is finishing, so no share is sent and no toast is
				// shown for an activity that is closing.
				if (!PayShareAdapter.this.context.isFinishing()) {
					if (!StringUtil.isEmpty(fileName)) {
						// The thumbnail is decoded again from the file the task wrote, not taken
						// from the bitmap the task passed in.
						Bitmap bmp = BitmapFactory.decodeFile(fileName);
						if (bmp != null) {
							WXWebpageObject webObject = new WXWebpageObject();
							webObject.webpageUrl = shareUrl;
							WXMediaMessage msg = new WXMediaMessage();
							msg.mediaObject = webObject;
							msg.description = shareMessage;
							msg.title = shareTitle;
							// The PNG bytes become the message thumbnail.
							byte[] bmpData = ImageUtil.bitmap2BytesPNG(bmp, 100, true);
							msg.thumbData = bmpData;

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = "web_" + System.currentTimeMillis();
							req.message = msg;
							req.scene = PayShareAdapter.this.wxScence == 0 ? SendMessageToWX.Req.WXSceneSession
									: SendMessageToWX.Req.WXSceneTimeline;
							api.sendReq(req);
							} else {
							JJHUtil.showToast(
									PayShareAdapter.this.context
											.getApplicationContext(),
									"获取数据错误，可能是网络错误，请检查网络");
							}
						} else {
						// An empty file name gets the same network-error toast as a failed decode,
						// and nothing is sent.
						JJHUtil.showToast(
								PayShareAdapter.this.context
										.getApplicationContext(),
								"获取数据错误，可能是网络错误，请检查网络");
						}
					// The bitmap the task passed in is not used for the message, so it is recycled
					// here once sending is done.
					if (bitmap != null) {
						bitmap.recycle();
						}
					}
				}
			};
		LoadBitmapTask task = new LoadBitmapTask(
				context, shareIconUrl, 1, loaded);
		task.execute();
	}
}
