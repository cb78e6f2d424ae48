/*
 * Collects a complaint (a category, title, complainant, phone, target, region, content and up to
 * four photos) and posts it as a gb2312 binary form to the URL taken from the "posturl" intent
 * extra. Photo paths and their thumbnails sit in two parallel lists, where index n in both is the
 * same photo, and dispImages shows them in four fixed image slots. Photos arrive through a gallery
 * pick or a camera capture, both started with startActivityForResult and handled in
 * onActivityResult. Submitting checks the fields in order and stops at the first empty one. It
 * then starts an asynchronous upload behind a wait dialog, which one of the two callbacks
 * dismisses, and records the complaint through LoadServerDataAPI.
 */
package com.pellator.traverclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.base.JJHMobileUtil;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.https.PostBinaryBody;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MessageDialog;

import java.io.File;
import java.util.ArrayList;

public class ComplaintActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int CAPTURE_ACTIVITY = 1;
    private static final int CAP_ACTIVITY = 2;
    private static final int SELECTPIC_ACTIVITY = 3;
    private String PostUrl;
    private TextView advise_txt_count;
    private Button button_submit;
    private int text_count = 0;
    private String ComplaintSystem;
    private TextView complaint_txt_platform_name;
    private View complaint_button_types;
    private TextView complaint_txt_types;
    /**
     * Index 0 is only a prompt shown before a choice is made, and the selectable categories are
     * indices 1 to 4.
     */
    private String[] complaintTypes = {"请选择分类", "景区景点", "旅行社", "住宿餐饮", "交通出行"};
    /**
     * Stays -1 until a category is picked, which makes submitComplaint refuse to send. After a
     * pick it holds an index from 1 to 4 into complaintTypes.
     */
    private int nSelectedType = -1;
    private EditText complaint_edit_title;
    private EditText complaint_edit_name;
    private EditText complaint_edit_phone;
    private EditText complaint_edit_object;
    private EditText complaint_edit_region;
    private EditText complaint_edit_content;
    private View complaint_button_upload;
    /**
     * The four image slots and their labels are added in order, so slot n in these lists pairs
     * with photo n in m_imageList and m_imageFileName.
     */
    private ArrayList<ImageView> m_imageViewList = new ArrayList<ImageView>();
    private ArrayList<String> m_imageFileName = new ArrayList<String>();
    private ArrayList<Bitmap> m_imageList = new ArrayList<Bitmap>();
    private ArrayList<TextView> m_imageTextList = new ArrayList<TextView>();
    private boolean isdelete = false;
    /**
     * Non-null while an upload is in progress. Both upload callbacks dismiss it and set it back to
     * null.
     */
    private MessageDialog waitDialog = null;
    private String capCacheFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.ui_complaint_hainan, false);
        initialize();
    }

    @Override
    public void initialize() {
        // The extra is split on commas. "Name,url" sets both the platform name and the URL, and
        // shows the name. A single value is used as the URL, and the name falls back to a fixed
        // label. With "A,B,C" only "A" and "B" are used.
        String[] strVals = getIntent().getStringExtra("posturl").split(",");
        String strtitle = getString(R.string.string_complaint);
        complaint_txt_platform_name = (TextView)findViewById(R.id.complaint_txt_platform_name);
        if (strVals.length >= 2) {
            ComplaintSystem = strVals[0];
            PostUrl = strVals[1];
            complaint_txt_platform_name.setVisibility(View.VISIBLE);
            complaint_txt_platform_name.setText(ComplaintSystem);
        } else {
            PostUrl = strVals[0];
            ComplaintSystem = "政府投诉网站";
        }
        setTitle(strtitle);
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);
        showSendButton(false);
        // The toolbar send button is hidden here but still wired, and like button_submit it leads
        // to submitComplaint.
        base_button_send.setOnClickListener(this);

        complaint_button_types = findViewById(R.id.complaint_button_types);
        complaint_button_types.setOnClickListener(this);
        complaint_txt_types = (TextView)findViewById(R.id.complaint_txt_types);
        complaint_txt_types.setText(complaintTypes[0]);
        complaint_edit_title = (EditText)findViewById(R.id.complaint_edit_title);
        complaint_edit_name = (EditText)findViewById(R.id.complaint_edit_name);
        complaint_edit_phone = (EditText)findViewById(R.id.complaint_edit_phone);
        complaint_edit_object = (EditText)findViewById(R.id.complaint_edit_object);
        complaint_edit_region = (EditText)findViewById(R.id.complaint_edit_region);
        complaint_edit_content = (EditText)findViewById(R.id.complaint_edit_content);
        button_submit = (Button)findViewById(R.id.button_submit);
        button_submit.setOnClickListener(this);
        ImageView imageView1 = (ImageView) findViewById(R.id.complaint_img_upload_1);
        m_imageViewList.add(imageView1);
        ImageView imageView2 = (ImageView) findViewById(R.id.complaint_img_upload_2);
        m_imageViewList.add(imageView2);
        ImageView imageView3 = (ImageView) findViewById(R.id.complaint_img_upload_3);
        m_imageViewList.add(imageView3);
        ImageView imageView4 = (ImageView) findViewById(R.id.complaint_img_upload_4);
        m_imageViewList.add(imageView4);
        TextView textView1 = (TextView)findViewById(R.id.complaint_txt_upload_1);
        m_imageTextList.add(textView1);
        TextView textView2 = (TextView)findViewById(R.id.complaint_txt_upload_2);
        m_imageTextList.add(textView2);
        TextView textView3 = (TextView)findViewById(R.id.complaint_txt_upload_3);
        m_imageTextList.add(textView3);
        TextView textView4 = (TextView)findViewById(R.id.complaint_txt_upload_4);
        m_imageTextList.add(textView4);
        complaint_button_upload = findViewById(R.id.complaint_button_upload);
        complaint_button_upload.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_button_send:
                submitComplaint(true);
                break;
            case R.id.complaint_button_types:
                // The dialog lists the categories without the prompt at index 0, so dialog
                // position item maps to index item+1. Tapping the second entry (position 1) sets
                // nSelectedType to 2.
                int siz = complaintTypes.length - 1;
                String items[] = new String[siz];
                for (int k=0; k<siz; k++) {
                    items[k] = complaintTypes[k+1];
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, items);
                AlertDialog dlg = new AlertDialog.Builder(this)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                nSelectedType = item + 1;
                                complaint_txt_types.setText(complaintTypes[nSelectedType]);
                            }
                        })
                        .create();
                dlg.show();
                break;
            case R.id.complaint_button_upload:
                choosPhoto();
                break;
            // Tapping a filled slot deletes that photo. dispImages sets click listeners only on
            // filled slots, so these cases fire only for a slot that shows a photo.
            case R.id.complaint_img_upload_1:
            case R.id.complaint_img_upload_2:
            case R.id.complaint_img_upload_3:
            case R.id.complaint_img_upload_4:
                int nDeleteImage = -1;
                switch (v.getId()) {
                    case R.id.complaint_img_upload_1: nDeleteImage = 0; break;
                    case R.id.complaint_img_upload_2: nDeleteImage = 1; break;
                    case R.id.complaint_img_upload_3: nDeleteImage = 2; break;
                    case R.id.complaint_img_upload_4: nDeleteImage = 3; break;
                    default: break;
                }
                Bitmap bmRemove = null;
                if (nDeleteImage >= 0 && nDeleteImage <= m_imageList.size()) {
                    bmRemove = m_imageList.get(nDeleteImage);
                    // Removing the same index from both lists keeps each path matched to its
                    // thumbnail. dispImages then moves the remaining photos one slot to the left.
                    m_imageList.remove(nDeleteImage);
                    m_imageFileName.remove(nDeleteImage);
                    dispImages();
                }
                // The bitmap is recycled only after dispImages has bound the views to other
                // images, so no ImageView still draws the recycled bitmap.
                if (bmRemove != null) {
                    bmRemove.recycle();
                }
                break;
            case R.id.button_submit:
                submitComplaint(true);
                break;
        }
    }

    private void submitComplaint(boolean alert) {
        // Checks run in form order and return at the first missing value, so only one toast
        // appears at a time. Each text is trimmed first, so input made only of spaces counts as
        // empty.
        if (nSelectedType < 0) {
            JJHUtil.showToast(this, "请请选择投诉分类~");
            return;
        }

        String strTitle = complaint_edit_title.getText().toString().trim();
        if (StringUtil.isEmpty(strTitle)) {
            JJHUtil.showToast(this, "请填写投诉主题~");
            return;
        }

        String strName = complaint_edit_name.getText().toString().trim();
        if (StringUtil.isEmpty(strName)) {
            JJHUtil.showToast(this, "请填写投诉人~");
            return;
        }

        String strPhone = complaint_edit_phone.getText().toString().trim();
        if (StringUtil.isEmpty(strPhone)) {
            JJHUtil.showToast(this, "请填写联系电话~");
            return;
        }

        String strObject = complaint_edit_object.getText().toString().trim();
        if (StringUtil.isEmpty(strObject)) {
            JJHUtil.showToast(this, "请填写投诉对象~");
            return;
        }

        String strRegion = complaint_edit_region.getText().toString().trim();
        if (StringUtil.isEmpty(strRegion)) {
            JJHUtil.showToast(this, "请填写投诉地区~");
            return;
        }


        String strComment = complaint_edit_content.getText().toString().trim();
        if (StringUtil.isEmpty(strComment)) {
            JJHUtil.showToast(this, "请填写投诉内容~");
            return;
        }
        // The parameter names are the remote form's field names and must stay exactly as written.
        PostBinaryBody body = new PostBinaryBody("gb2312");
        // The category is sent as its index in complaintTypes. Picking the last entry sends "4".
        body.putParameter("ctsfl", ""+nSelectedType, PostBinaryBody.ParaType.STRING);
        body.putParameter("cbiaot", strTitle, PostBinaryBody.ParaType.STRING);
        body.putParameter("czuozh", strName, PostBinaryBody.ParaType.STRING);
        body.putParameter("tel", strPhone, PostBinaryBody.ParaType.STRING);
        body.putParameter("cduix", strObject, PostBinaryBody.ParaType.STRING);
        body.putParameter("claiy", strRegion, PostBinaryBody.ParaType.STRING);
        // The request presents itself with a desktop browser user-agent string.
        body.setUserAgent("Mozilla/5.0 (Windows NT 5.2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.76 Safari/537.36");
        int n = 0;
        int imageCount = m_imageFileName.size();
        // Each chosen photo is added by file path as an image part under the shared name img[].
        for (n =0; n<imageCount; n++) {
            String strfile = m_imageFileName.get(n);
            body.putParameter("img[]", strfile, PostBinaryBody.ParaType.IMAGE);
        }
        // the form always expects four image slots
        for (n =imageCount; n<4; n++) {
            // Empty slots are padded with the string "null" as an IMAGE part. With two photos the
            // body holds two real img[] parts followed by two placeholders.
            body.putParameter("img[]", "null", PostBinaryBody.ParaType.IMAGE);
        }
        body.putParameter("cneir", strComment, PostBinaryBody.ParaType.STRING);

        // A new wait dialog is created only when none is stored. Because the callbacks reset the
        // field, the next submission builds a fresh one.
        if (waitDialog == null) {
            waitDialog = MessageDialog.buildApple(this, null, "数据正在上传，这可能需要几十秒钟，请稍候······", "确定", false);
            waitDialog.show();
        }
        JJHMobileUtil.uploadBinaryData(this, PostUrl, body, new JJHMobileUtil.OnResultCallback() {
            @Override
            public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
                // The callback can arrive after the activity has started finishing. The UI work is
                // skipped then, so no dialog is shown on a closing screen.
                if (!ComplaintActivity.this.isFinishing()) {
                    base_button_send.setEnabled(true);
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    waitDialog = null;
                    MessageDialog dlg = MessageDialog.buildApple(ComplaintActivity.this, null,
                            "数据上传失败， 请重试，可能的原因：" + resultMessage, "确定", false);
                    dlg.show();
                }
            }

            @Override
            public void resultCallback(String result) {
                if (!ComplaintActivity.this.isFinishing()) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                    waitDialog = null;
                    base_button_send.setEnabled(true);
                    // Success is judged only by whether the response body contains the thank-you
                    // phrase. Any other body, even from a completed request, shows the generic
                    // failure dialog.
                    boolean succ = result.contains("感谢您的参与");
                    if (succ) {
                        MessageDialog dlg = MessageDialog.buildApple(ComplaintActivity.this, null,
                                "感谢您的参与，您的投诉资料已经提交成功!", "确定", false);
                        // Both the OK button and any dismissal close the activity, so leaving the
                        // success dialog in any way ends the screen.
                        dlg.setOKClickButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                ComplaintActivity.this.finish();
                            }
                        });
                        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                ComplaintActivity.this.finish();
                            }
                        });
                        dlg.show();
                    } else {
                        MessageDialog dlg = MessageDialog.buildApple(ComplaintActivity.this, null,
                                "数据上传失败， 请重试。", "确定", false);
                        dlg.show();
                    }
                }
            }
        });

        // The complaint is recorded with the same checked values right after the upload starts,
        // without waiting for its result.
        LoadServerDataAPI.recordComplaint(this, ""+nSelectedType, strTitle, strName, strPhone, strObject, strRegion, strComment);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled or failed camera or gallery activity adds nothing.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
        case CAPTURE_ACTIVITY:
            // The path was stored in choosPhoto before the camera launched, because the camera
            // writes to that path and returns no file name. The existence check skips adding a
            // photo when no file was written.
            if (captureCacheFile == null) {
                return;
            }

            try {
                File fin = new File(captureCacheFile);
                if (fin.exists()) {
                    Bitmap bm = ImageUtil.getScaleImageSquare(captureCacheFile, 72);
                    // One entry is appended to each list, so the paths and thumbnails stay paired.
                    // If scaling throws, the error is only printed and no photo is added.
                    m_imageList.add(bm);
                    m_imageFileName.add(captureCacheFile);
                    dispImages();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            break;
        case CAP_ACTIVITY:
            break;
        case SELECTPIC_ACTIVITY:
            // A gallery pick returns a content Uri, and ImageUtil turns it into a file path. When
            // no path comes back, the pick is ignored.
            if (intent == null)
                return;
            Uri uri = intent.getData();
            try {
                String filePathName = ImageUtil.getRealFilePath(getApplicationContext(), uri);
                if (!StringUtil.isEmpty(filePathName)) {
                    Bitmap bm = ImageUtil.getScaleImageSquare(filePathName, 80);
                    m_imageFileName.add(filePathName);
                    m_imageList.add(bm);
                    dispImages();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Fills the first min(size, 4) slots with thumbnails, shows their labels and enables
     * tap-to-delete. Every other slot gets the upload placeholder, a hidden label and no listener.
     * With three photos, slots 0 to 2 are filled and slot 3 shows the placeholder.
     */
    private void dispImages() {
        int size = m_imageList.size();
        if (size > 4) {
            size = 4;
        }

        int n = 0;

        for (n=0; n<size; n++) {
            Bitmap bm = m_imageList.get(n);
            ImageView imageView = m_imageViewList.get(n);
            imageView.setImageBitmap(bm);
            m_imageTextList.get(n).setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this);
        }

        for (n=size; n<4; n++) {
            ImageView imageView = m_imageViewList.get(n);
            imageView.setImageResource(R.drawable.upload_picture);
            m_imageTextList.get(n).setVisibility(View.GONE);
            imageView.setOnClickListener(null);
        }
    }

    /**
     * Set just before the camera activity starts and read back in onActivityResult for
     * CAPTURE_ACTIVITY.
     */
    private String captureCacheFile;

    private void choosPhoto() {
        // The limit of four matches the four display slots and the four img[] entries sent on
        // submit.
        if (m_imageList.size() >= 4) {
            MessageDialog dlg = MessageDialog.buildApple(this, null, "最多只能上传4张图片。", "确定", false);
            dlg.show();
            return;
        }
        CharSequence[] items = {"从相册选择", "拍照"};
        AlertDialog dlg = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Position 1 is the camera entry; position 0 opens the gallery.
                if (item==1) {
                    Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    //指定存放拍摄照片的位置
                    String strFile = Utility.getCapturePicFile(getApplicationContext());
                    // A null result from Utility means no capture file was available, so the
                    // camera is not started and a toast asks the user to retry.
                    captureCacheFile = strFile;
                    if (captureCacheFile != null) {
                        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(strFile)));
                        startActivityForResult(intentCapture, CAPTURE_ACTIVITY);
                    } else {
                        Toast.makeText(ComplaintActivity.this, "可能存储卡未准备好，请重试.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The gallery is opened with GET_CONTENT restricted to openable JPEG images,
                    // and the chosen Uri comes back through SELECTPIC_ACTIVITY.
                    Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                    getImage.addCategory(Intent.CATEGORY_OPENABLE);
                    getImage.setType("image/jpeg");
                    startActivityForResult(getImage, SELECTPIC_ACTIVITY);
                }
            }

        }).create();
        dlg.show();
    }
}
