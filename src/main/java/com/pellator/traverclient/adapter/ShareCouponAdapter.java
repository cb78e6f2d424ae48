/*
 * Shows a list of share targets (ShareItemInfo) as rows with an icon and a title, and shares a
 * link to WeChat chat, WeChat timeline, QQ or QQ Zone when a row is tapped. Each row routes its
 * click to this adapter, with the item stored as a view tag, and onClick branches on item.type.
 * The shared text, link and icon come from setShareInfo, and the coupon from setCouponCode, so
 * both must be called before rows are clicked. WeChat results arrive in onResp and QQ results in
 * the listener built by initQQListener. A completed QQ share calls modifyCouponStatus, which
 * reports the coupon transfer to the server and refreshes the host activity.
 */
package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.core.LoadBitmapTask;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享的适配器
 */
public class ShareCouponAdapter extends BaseAdapter implements View.OnClickListener, IWXAPIEventHandler {

    /**
     * 通过Inflater造。因为对于Adapter来说，需要不停的把xml转为View。
     */
    private LayoutInflater mInflater;
    /**
     * Item的内容
     */
    private ArrayList<ShareItemInfo> m_items;

    /**
     * The hosting activity, used for inflating rows, toasts, preferences and SDK calls.
     * modifyCouponStatus casts it to both BaseActivity and CommonListActivity, so the host must be
     * both.
     */
    private Activity context;

    private String shareTitle;

    private String shareUrl;

    private String shareMessage;

    /**
     * An empty value selects the text-only WeChat share, and a non-empty one first downloads a
     * thumbnail. It is also passed unchanged to the QQ and QQ Zone bundles.
     */
    private String shareIconUrl;

    /**
     * Optional. It is dismissed on every WeChat response handled here and on every QQ outcome, and
     * is copied to WXEntryActivity before each WeChat share.
     */
    private AlertDialog shareDialog;

    /**
     * A new instance is created on every WeChat click. shareTextWeixin and sharePictureWeinxin
     * call sendReq on it, so they must only run after onClick has set it.
     */
    private IWXAPI api;

    /**
     * 0 maps to WXSceneSession (a chat) and any other value to WXSceneTimeline. onClick sets 0 for
     * WECHAT and 1 for WECHAT_FREINDS.
     */
    private int wxScence = 0; //在微信分享的时候判断是分享给谁

    /**
     * Written to preferences before a WeChat share and sent as memberCouponCode in the transfer
     * request.
     */
    private String mCouponCode; //优惠券码

    /**
     * The item list is kept by reference, not copied. The QQ listener is built here so it exists
     * before any QQ click can use it.
     */
    public ShareCouponAdapter(Activity context, ArrayList<ShareItemInfo> items) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.m_items = items;
        initQQListener();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Maps the WeChat result code to a toast: ERR_OK shows success, a cancel shows cancelled,
     * ERR_AUTH_DENIED shows failure, and any other code shows a neutral message. The dialog is
     * dismissed whatever the result, and no coupon transfer is started on this path.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        String result;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "分享成功";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "分享取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "分享失败";
                break;
            default:
                result = "分享返回";
                break;
        }
        Toast.makeText(this.context, result, Toast.LENGTH_LONG).show();
        if (this.shareDialog != null) {
            this.shareDialog.dismiss();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        // Assumes position is within the list. Unlike getItem, there is no bounds check here.
        ShareItemInfo item = m_items.get(position);

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ShareHolderView holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_share_item, null);

            // Creates a ViewHolder and store references to the two children views
            // we want to bind data to.
            holder = new ShareHolderView();
            holder.imageView = (ImageView) convertView.findViewById(R.id.share_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.share_item_title);

            // The whole row is the click target. onClick only acts when this view's id is
            // R.id.share_item_layout, so the layout's root view must carry that id.
            holder.click = convertView;

            convertView.setTag(holder);
        } else {
            holder = (ShareHolderView) convertView.getTag();
        }

        holder.imageView.setImageResource(item.imageId);
        holder.title.setText(item.title);
        // The listener and item tag are set on every bind, not only on inflation, because a
        // recycled row may now show a different item. The tag is keyed by an id so it does not
        // overwrite the holder stored with setTag.
        holder.click.setOnClickListener(this);
        holder.click.setTag(R.id.share_item_layout, item);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();
        // The "please wait" toast appears for any click, before the id is checked.
        JJHUtil.showToast(context,"请稍候...");
        switch (nId) {
            case R.id.share_item_layout: { //点击分享Item
                Object o = v.getTag(R.id.share_item_layout);
                if (o != null) {
                    if (o instanceof ShareItemInfo) {
                        //分别处理各种情况
                        ShareItemInfo item = (ShareItemInfo) o;
                        switch (item.type) {
                            case WECHAT:
                                // Records the share kind and coupon code in preferences under
                                // fixed keys before handing off to WeChat. The timeline branch
                                // repeats the same two writes.
                                SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", "COUPON_SHARE");
                                SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_COUPON_ID", mCouponCode);
                                wxScence = 0;
                                this.api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
                                // Passes the activity's current intent to the new API with this
                                // adapter as handler, so any WeChat request or response carried in
                                // that intent reaches onReq or onResp.
                                api.handleIntent(this.context.getIntent(), this);
                                // Copies the dialog to WXEntryActivity's static field, or writes
                                // null, so a dialog from an earlier share is not left in place.
                                if (this.shareDialog != null) {
                                    WXEntryActivity.shareDialog = this.shareDialog;
                                } else {
                                    WXEntryActivity.shareDialog = null;
                                }
                                // With no icon URL the link is sent at once. Otherwise sending is
                                // deferred until the thumbnail download finishes.
                                if(StringUtil.isEmpty(this.shareIconUrl)){
                                    shareTextWeixin();
                                }else{
                                    sharePictureWeinxin();
                                }
                                break;
                            case WECHAT_FREINDS:
                                SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_TYPE", "COUPON_SHARE");
                                SharedPreferencesUtil.setPerferences(context, "KEY_SHARE_COUPON_ID", mCouponCode);
                                wxScence = 1;
                                this.api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
                                api.handleIntent(this.context.getIntent(), this);
                                if (this.shareDialog != null) {
                                    WXEntryActivity.shareDialog = this.shareDialog;
                                } else {
                                    WXEntryActivity.shareDialog = null;
                                }
                                if(StringUtil.isEmpty(this.shareIconUrl)){
                                    shareTextWeixin();
                                }else{
                                    sharePictureWeinxin();
                                }
                                break;
                            case QQ:
                                // Builds the QQ share bundle from the setShareInfo values.
                                // shareToQQ then runs on a new background thread, and its outcome
                                // is delivered to QQListener.
                                Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
                                if (mTencent != null) {
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("title", shareTitle);// 标题
                                    bundle.putString("summary", shareMessage);// 摘要
                                    bundle.putString("targetUrl", shareUrl);// 内容地址
                                    bundle.putString("imageUrl", this.shareIconUrl);// 网络图片地址
                                    bundle.putString("appName", "出门在外");// 分享来源

                                    Runnable runnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            mTencent.shareToQQ(context, bundle, QQListener);
                                        }
                                    };
                                    new Thread(runnable).start();
                                }
                                break;
                            case QQZONE:
                                // QQ Zone uses req_type 1 and expects imageUrl as a list. The list
                                // always has one entry, which holds whatever shareIconUrl
                                // contains, including null if no icon was set.
                                final Tencent mZoneTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
                                if (mZoneTencent != null) {

                                    final Bundle b = new Bundle();
                                    //分享类型
                                    b.putInt("req_type", 1);
                                    b.putString("title", shareTitle);// 标题
                                    b.putString("summary", shareMessage);// 摘要
                                    b.putString("targetUrl", shareUrl);// 内容地址
                                    ArrayList<String> imageUrls = new ArrayList<String>();
                                    imageUrls.add(this.shareIconUrl);
                                    b.putStringArrayList("imageUrl", imageUrls);// 网络图片地址
                                    b.putString("appName", "出门在外");// 分享来源

                                    Runnable runnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            mZoneTencent.shareToQzone(context, b, QQListener);
                                        }
                                    };

                                    new Thread(runnable).start();
                                }
                                break;
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns true for every event, reporting the touch as consumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * The number of items in the list.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        return m_items.size();
    }

    /**
     * Returns the item at the given position, or null if the position is out of range.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        // Returns null for positions outside the list instead of throwing. Example: with 4 items,
        // positions 4 and -1 both give null, and 0 to 3 give the item.
        return (position < m_items.size() && position >= 0) ? m_items.get(position) : null;
    }

    /**
     * Use the array index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    /**
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so any recycled convertView given to getView has the
        // share-item layout.
        return 0;
    }

    /**
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Note the parameter order: the link URL comes last, after the icon URL. These values feed
     * every share branch.
     */
    public void setShareInfo(String title, String message, String iconUrl, String url) {
        this.shareTitle = title;
        this.shareMessage = message;
        this.shareIconUrl = iconUrl;
        this.shareUrl = url;
    }

    public void setShareDialog(AlertDialog dlg) {
        this.shareDialog = dlg;
    }

    public void setCouponCode(String couponCode) {
        mCouponCode = couponCode;
    }

    //分享网页链接到微信，不带缩略图
    private void shareTextWeixin() {
        // Builds a webpage message with no thumbnail, using the shared link, title and message.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = this.shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = this.shareTitle;
        msg.description = this.shareMessage;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;

        // The same scene rule as the thumbnail path: wxScence 0 sends to a chat and anything else
        // to the timeline.
        req.scene = wxScence == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // The transaction string is the current time in milliseconds, which keeps it distinct per
        // request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        api.sendReq(req);
    }

    //分享网页链接到微信，带网络图片缩略图
    private void sharePictureWeinxin() {
        // The loader callback builds the message from the downloaded file path and decodes that
        // file itself. The bitmap passed in is only recycled, never used.
        LoadBitmapTask.IOnBitmapLoaded onBitmapLoaded = new LoadBitmapTask.IOnBitmapLoaded() {
            @Override
            public void onBitmapLoaded(String imageFileName, Bitmap bitmap) {
                // If the activity is finishing, nothing happens, including the recycle below.
                if (!context.isFinishing()) {
                    if (!StringUtil.isEmpty(imageFileName)) {
                        // A null path, an empty path or an undecodable file all end in the same
                        // network-error toast, and no request is sent.
                        Bitmap bmp = BitmapFactory.decodeFile(imageFileName);
                        if (bmp != null) {
                            WXWebpageObject localWXMediaMessage = new WXWebpageObject();
                            localWXMediaMessage.webpageUrl = shareUrl;

                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = localWXMediaMessage;
                            msg.description = shareMessage;
                            msg.title = shareTitle;

                            //给消息对象设置缩略图数据
                            byte[] thumbData = ImageUtil.bitmap2BytesPNG(bmp, 100, true);
                            msg.thumbData = thumbData;


                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The "web_" prefix plus the current milliseconds forms this request's
                            // transaction id.
                            req.transaction = "web_" + System.currentTimeMillis();
                            req.message = msg;
                            req.scene = wxScence == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            api.sendReq(req);
                        } else {
                            JJHUtil.showToast(context.getApplicationContext(), "获取数据错误，可能是网络错误，请检查网络");
                        }
                    } else {
                        JJHUtil.showToast(context.getApplicationContext(), "获取数据错误，可能是网络错误，请检查网络");
                    }

                    // Recycled on every non-finishing callback, whether or not the share was sent.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        };

        // Starts the asynchronous download. Sharing continues only inside onBitmapLoaded.
        LoadBitmapTask task = new LoadBitmapTask(context, this.shareIconUrl, 1, onBitmapLoaded);
        task.execute();
    }

    //分享完成后通知服务器转让优惠券
    public void modifyCouponStatus() {
        // Sends a transfer request with a JSON body such as {"memberCode":...,
        // "memberCouponCode":...}. If put fails, the stack trace is printed and whatever was
        // already added is still sent.
        String routeName = "CMD_MemberCouponTransfer";
        JSONObject jsonObject = new JSONObject();
        String memberCode = InitData.getMemberCode(this.context);

        try {
            jsonObject.put("memberCode", memberCode);
            jsonObject.put("memberCouponCode", mCouponCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        LoadServerDataAPI.loadDataFromServer(this.context, routeName, param, new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorMessage, String response) {

                // The response is validated through the host activity, so context must be a
                // BaseActivity.
                boolean isOK = ((BaseActivity) context).isResponseOk(errorMessage, response, true);
                if (isOK) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing "error" field defaults to 1, which counts as failure. Only an
                        // explicit 0 refreshes the list.
                        int nRet = jsonObject.optInt("error", 1);

                        if (nRet == 0) {
                            ((CommonListActivity) context).onRefresh();
                        }
                    } catch (JSONException jsEx) {
                        // A response that is not valid JSON is logged, and the list is not
                        // refreshed.
                        Log.e("PECCANCY_PROCESS_METHOD", jsEx.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 初始化 QQ分享回调
     */
    public void initQQListener() {
        // All three outcomes dismiss the dialog. Only onComplete shows the completion toast and
        // starts the coupon transfer, so an error or cancel leaves the coupon untouched.
        QQListener = new IUiListener() {

            @Override
            public void onError(UiError arg0) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }

            @Override
            public void onComplete(Object arg0) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                JJHUtil.showToast(context, "分享完成");
                modifyCouponStatus();
            }

            @Override
            public void onCancel() {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }
        };
    }

    /**
     * Assigned in the constructor through initQQListener. The share threads read it when they run,
     * so it is set before any QQ click.
     */
    private IUiListener QQListener;

}
