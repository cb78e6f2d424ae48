/*
 * Shows the member's coupons set up for extraction and lets the user remove one, open a picker to
 * add more, share a link or show a QR code. initialize wires the pull-down list, adapter and
 * buttons, then calls loadData, which posts the member code to the server, refills mList for the
 * adapter and stores allowCount for the picker. A delete from the adapter calls the remove route
 * and then reloads. compositeQrData fetches share data; for a QR code it opens a dialog whose OK
 * button hands a bitmap to btnOk, which saves it to external storage once the write permission is
 * held or granted under request code 101.
 */
package com.pellator.traverclient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pellator.traverclient.adapter.ChooseCouponAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.ExtractCoupon;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.LongLog;
import com.pellator.traverclient.widget.IosChooseDialog;
import com.pellator.traverclient.widget.PullDownListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提取优惠列表
 * 点击删除的时候，使用接口把优惠从这个列表里删除。
 */
public class ExtractCouponListActivity extends BaseActivity implements View.OnClickListener, ChooseCouponAdapter.ChooseCouponAdapterListener, IosChooseDialog.OnBtnOKListener, PullDownListView.IPullDownListViewListener {

    private PullDownListView extract_coupon_listview;
    /**
     * One list instance is shared with the adapter, so reloads clear and refill it in place rather
     * than replacing it, and every change must be followed by notifyDataSetChanged for the rows to
     * update.
     */
    private List<ExtractCoupon> mList;
    private ChooseCouponAdapter adapter;
    private RelativeLayout extract_coupon_no_data_layout;

    /**
     * Request code that onActivityResult matches to reload the list when the picker returns.
     */
    private static final int CHOOSE_COUPON_CODE = 100;
    private Button btn_share_link;
    private Button btn_generate_qr;
    private static final String TAG = "ExtractCouponListActivity";
    /**
     * Keeps the dialog's bitmap so doSomething can still save it after the asynchronous permission
     * request is granted.
     */
    private Bitmap mBitmap;
    /**
     * Set by saveImageToGallery and read by btnOk for its toast, so it only holds a value after a
     * save has been attempted.
     */
    private String storePath;
    /**
     * Taken from the last successful load and zero before one, then passed to the picker together
     * with the current list size.
     */
    private int allowCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_extract_coupon_list, false);
        initialize();
    }

    @Override
    public void initialize() {
        setTitle(getString(R.string.extract_coupon_list));
        showShareButton(false);
        showQRCodeButton(false);
        showSendButton(true, getString(R.string.menu_bottom_choose_coupon), 12);
        mList = new ArrayList<>();
        base_button_send.setOnClickListener(this);
        extract_coupon_listview = findViewById(R.id.extract_coupon_listview);
        extract_coupon_no_data_layout = findViewById(R.id.extract_coupon_no_data_layout);
        adapter = new ChooseCouponAdapter(this, mList);
        // Check boxes are hidden because this list only displays and deletes coupons; selection
        // happens in the picker.
        adapter.setCheckVisibility(false);
        adapter.setChooseCouponAdapterListener(this);
        extract_coupon_listview.setAdapter(adapter);
        btn_share_link = findViewById(R.id.btn_share_link);
        btn_generate_qr = findViewById(R.id.btn_generate_qr);
        extract_coupon_listview.setDividerHeight(0);
        // Only pull-down refresh is enabled, which is why onLoadMore can stay empty.
        extract_coupon_listview.setPullUpLoadEnable(false);
        extract_coupon_listview.setPullUpLoadMore(false);
        extract_coupon_listview.setPullDownRefreshEnable(true);
        extract_coupon_listview.setAutomaticLoadMore(false);
        extract_coupon_listview.setPullDownListViewListener(this);
        btn_share_link.setOnClickListener(this);
        btn_generate_qr.setOnClickListener(this);
        base_button_send.setOnClickListener(this);
        showLoadingView();
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share_link:
                //分享链接
                Log.e(TAG, "onClick: >>>>>>");
                compositeQrData(false);
                break;
            case R.id.btn_generate_qr:
                //生成二维码
                compositeQrData(true);
                break;
            case R.id.base_button_send:
                //选择优惠
                Intent intent = new Intent(this, ChooseExtractCouponActivity.class);
                // For example, with allowCount 5 and three coupons already listed, the picker
                // receives 5 and 3.
                intent.putExtra("allowCount", allowCount);
                intent.putExtra("count", mList.size());
                startActivityForResult(intent, CHOOSE_COUPON_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so the list is reloaded even when the picker is
        // cancelled.
        switch (requestCode) {
            case CHOOSE_COUPON_CODE:
                //刷新列表
                showLoadingView();
                loadData();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("membercode", InitData.getMemberCode(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String routeName = "QR_ViewIntroducerMySetup";
        Log.e(TAG, "loadData: paramJson.toString()" + paramJson.toString());
        LoadServerDataAPI.loadDataFromServer(this, routeName, paramJson.toString(), new DataLoadedCallback() {

            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage) {
                LongLog.loge(TAG, resultMessage);
                // Every indicator and the list's refresh header are cleared before the response is
                // checked, so the initial load, the reload after the picker and a pull-down
                // refresh all end their spinners whether the call succeeds or fails.
                hideLoadingView();
                hideLoadingFaceView();
                extract_coupon_listview.stopRefresh();
                if (!isResponseOk(errorMessage, resultMessage)) {
                    showLoadFailedView();
                } else {
                    try {
                        int receiveLastSize = mList.size();
                        JSONObject json = new JSONObject(resultMessage);
                        int error = json.optInt("error");
                        if (error != 0) {
                            showToast(R.string.unknown_error);
                            showLoadFailedView();
                        } else {
                            // The old rows are cleared only after the server reports error 0, so a
                            // server-side error leaves the previous list on screen.
                            mList.clear();
                            JSONArray ruleList = json.getJSONArray("ruleList");
                            // getInt throws if allowCount is missing, which sends the whole
                            // response to the data-error branch below.
                            allowCount = json.getInt("allowCount");
                            for (int i = 0; i < ruleList.length(); i++) {
                                ExtractCoupon info = new ExtractCoupon();
                                // Each rule entry nests its coupon fields under "coupon" and keeps
                                // its extra fields at the top level, so both parsers read from the
                                // same entry; a missing "coupon" object throws and stops the loop.
                                info.parseCouponInfo( ruleList.getJSONObject(i).getJSONObject("coupon"));
                                info.parseExtraCouponInfo(ruleList.getJSONObject(i));
                                mList.add(info);
                            }
                            // With no coupons there is nothing to share, so both share buttons are
                            // disabled and the empty-state layout replaces the list.
                            if (mList.size() == 0) {
                                btn_generate_qr.setEnabled(false);
                                btn_share_link.setEnabled(false);
                                extract_coupon_no_data_layout.setVisibility(View.VISIBLE);
                            } else {
                                btn_generate_qr.setEnabled(true);
                                btn_share_link.setEnabled(true);
                                extract_coupon_no_data_layout.setVisibility(View.GONE);
                            }
                            Log.e(TAG, " mList: ==" + mList.size());
                            extract_coupon_listview.stopRefresh();
                            adapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException dataLoadedCallback: " + e.getMessage());
                        extract_coupon_listview.stopRefresh();
                        showToast(R.string.data_error);
                        showLoadFailedView();
                    }
                }
            }
        });
    }

    /**
     * position indexes mList as the adapter showed it; the coupon code is read from that row
     * before the request is sent.
     */
    private void deleteCoupon(final int position) {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("membercode", InitData.getMemberCode(this));
            paramJson.put("couponCode", mList.get(position).getCouponCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String routeName = "QR_RemoveShareCoupons";
        Log.e(TAG, "loadData: paramJson.toString()" + paramJson.toString());
        LoadServerDataAPI.loadDataFromServer(this, routeName, paramJson.toString(), new DataLoadedCallback() {

            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage) {
                if (!isResponseOk(errorMessage, resultMessage)) {
                    showLoadFailedView();
                } else {
                    try {
                        int receiveLastSize = mList.size();
                        JSONObject json = new JSONObject(resultMessage);
                        int error = json.optInt("error");
                        if (error != 0) {
                            showToast(R.string.unknown_error);
                            showLoadFailedView();
                        } else {
                            // On success a full reload is started, and the row is also removed
                            // locally with the buttons and empty view updated to match; loadData's
                            // callback later rebuilds mList from the server's answer.
                            showLoadingFaceView();
                            loadData();
                            showToast("删除成功");
                            mList.remove(position);
                            if (mList.size() == 0) {
                                extract_coupon_no_data_layout.setVisibility(View.VISIBLE);
                                btn_generate_qr.setEnabled(false);
                                btn_share_link.setEnabled(false);
                            } else {
                                btn_generate_qr.setEnabled(true);
                                btn_share_link.setEnabled(true);
                                extract_coupon_no_data_layout.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException dataLoadedCallback: " + e.getMessage());
                        showToast(R.string.data_error);
                        showLoadFailedView();
                    }
                }
            }
        });
    }

    /**
     * isGenerateQR chooses between showing the QR dialog and opening the share flow; both use the
     * same route and response.
     */
    public void compositeQrData(final boolean isGenerateQR) {
        // The face loading view is hidden as soon as the response arrives, by isResponseOk.
        showLoadingFaceView();
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("membercode", InitData.getMemberCode(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String routeName = "QR_DownloadQRCoupons";
        Log.e(TAG, "loadData: paramJson.toString()" + paramJson.toString());
        LoadServerDataAPI.loadDataFromServer(this, routeName, paramJson.toString(), new DataLoadedCallback() {

            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage) {
                LongLog.loge(TAG, resultMessage);
                hideLoadingView();
                // On a failed response only the face loading view is hidden; no failure view is
                // shown and the list stays as it was.
                if (!isResponseOk(errorMessage, resultMessage)) {
                    hideLoadingFaceView();
                } else {
                    try {
                        int receiveLastSize = mList.size();
                        JSONObject json = new JSONObject(resultMessage);
                        int error = json.optInt("error");
                        if (error != 0) {
                            showToast(R.string.unknown_error);
                        } else {
                            // All four fields are read with getString, so if any one is missing
                            // the response falls into the data-error branch, even when the chosen
                            // action uses only some of them.
                            String content = json.getString("content");
                            String title = json.getString("title");
                            String shareUrl = json.getString("shareUrl");
                            String path = json.getString("path");
                            if (isGenerateQR) {
                                IosChooseDialog dialog = new IosChooseDialog(ExtractCouponListActivity.this,
                                        path, "提取红包二维码", "保存到相册", "取消");
                                dialog.setOnBtnOKListener(ExtractCouponListActivity.this);
                                dialog.show();
                            } else {
                                JJHUtil.share(ExtractCouponListActivity.this, title, content,
                                        shareUrl, path, ConstantPool.NORMAL_SHARE, "", "");
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "JSONException dataLoadedCallback: " + e.getMessage());
                        showToast(R.string.data_error);
                        showLoadFailedView();
                    }
                }
            }

        });
    }

    @Override
    public void deleteCouponInfo(final int position) {
        deleteCoupon(position);
    }

    @Override
    public void getChooseCount(int count) {

    }

    @Override
    public void btnOk(Bitmap bitmap) {
        mBitmap = bitmap;
        // If the write permission is already held the image is saved at once; otherwise
        // PermissionGen requests it under code 101 and the outcome arrives at doSomething or
        // doFailSomething.
        boolean permission = JJHUtil.checkRunPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission) {
            boolean flag = saveImageToGallery(this, bitmap);
            if (flag) {
                showToast("图片已保存至：" + storePath);
            } else {
                showToast("保存失败");
            }
        } else {
            PermissionGen.with(this)
                    .addRequestCode(101)
                    .permissions("android.permission.WRITE_EXTERNAL_STORAGE")
                    .request();
        }
    }

    /**
     * Writes to a fixed file name in a "coupon" folder under the external storage root, deleting
     * any earlier copy first, so each save overwrites the last. Returns the compress result, or
     * false on an IOException; if the folder cannot be created, opening the stream throws
     * FileNotFoundException, which is an IOException, so the method also returns false.
     */
    public boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        storePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "coupon";
        Log.e(TAG, "saveImageToGallery: storePath=" + storePath);
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = "chumenzaiyaicoupon.jpg";

        deleteImageFile(storePath);
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG quality 60 on the 0 to 100 scale, trading image detail for a smaller file.
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            // 其次把文件插入到系统图库
            try {
                // Copies the saved file into the system media store; its FileNotFoundException is
                // caught on its own so the scan broadcast below is still sent.
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // 最后通知图库更新
            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the file so gallery apps can see it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return isSuccess;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes only the fixed coupon image name in the given folder and does nothing if that file
     * is absent.
     */
    public void deleteImageFile(String imageVisitFileDir) {
        File imageFile = new File(imageVisitFileDir, "chumenzaiyaicoupon.jpg");
        if (imageFile.exists()) {
            imageFile.delete();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionGen, which calls the method annotated with the matching
        // request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Runs when request 101 is granted and saves the bitmap that btnOk stored in mBitmap.
     */
    @PermissionSuccess(requestCode = 101)
    public void doSomething() {
        boolean flag = saveImageToGallery(this, mBitmap);
        if (flag) {
            showToast("保存成功");
        } else {
            showToast("保存失败");
        }
    }

    /**
     * Runs when request 101 is denied; the bitmap is not saved.
     */
    @PermissionFail(requestCode = 101)
    public void doFailSomething() {
        showToast("没有权限请打开读写权限");
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh reloads without a loading view. The list's own indicator is stopped
        // once the response arrives.
        loadData();
    }

    @Override
    public void onLoadMore() {

    }
}
