/*
 * Provides a base screen that wraps each subclass's content in a shared frame: a title bar with
 * optional share, favorite, QR-scan, send, back and custom buttons, plus overlay layers for
 * loading, "loading" text and load failure. onCreate inflates R.layout.ui_base and then initfather
 * binds every shared view, so subclasses must call super.onCreate before setContentLayout or any
 * show/hide helper. Content is added to mLayout, and its top margin depends on the title-alpha
 * mode and the donotAddSecond flag. Other methods handle server response checks, the QR-scan
 * result upload, share-SDK result routing, money and number formatting, map navigation hand-off,
 * and a coupon check that shakes an icon.
 */
package com.pellator.traverclient.base;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.JJHApplication;
import com.pellator.traverclient.CaptureActivity;
import com.pellator.traverclient.LoginActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.SearchActivity;
import com.pellator.traverclient.adapter.ShareAdapter;
import com.pellator.traverclient.core.DelayExecute;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.CoordinateTransformUtil;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.GlobalUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.ShareDialog;
import com.pellator.traverclient.widget.TransparentProgressDialog;
import com.tencent.tauth.Tencent;

import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import kr.co.namee.permissiongen.PermissionGen;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Screens extend this class and call setContentLayout after super.onCreate. The visibility of the
 * right-side buttons is kept consistent with the spare back slot through checkButtons.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * A public, mutable shared log tag. The per-class debug logging uses mTag instead.
     */
    public static String TAG = "JJH";
    private static final String tag = "BaseActivity";
    /**
     * Root frame holding the title bar and mLayout. Its background is replaced by
     * setParentLayoutBackground.
     */
    public FrameLayout base_parent_layout;
    /**
     * Container that receives every content view. Its FrameLayout params set the gap below the
     * title bar, and several methods rebuild those params.
     */
    public LinearLayout mLayout;
    protected Resources mResources;
    protected ImageView base_image_favorite;
    protected ImageView base_image_share;
    protected ImageView base_image_share_grab_coupon;
    /**
     * Favorite state that picks the filled or empty favorite icon in setFavoriteImage and
     * setScrollAlpha. Subclasses must set it before calling either method.
     */
    protected boolean m_bFavorite = false;
    protected View layout_title;
    protected View base_loading_lay;
    protected View load_failed_lay;
    protected View base_loading_face_lay;
    protected TextView base_txt_title;
    protected View base_lay_title;
    protected View base_lay_back;
    protected View base_botton_qr_code;
    protected View base_lay_back_2;
    protected View base_button_send;
    protected View base_button_back;
    protected View base_lay_button_share;
    protected View base_lay_botton_favorite;
    public TransparentProgressDialog progressDialog;
    /**
     * Runtime class name of the concrete subclass, used as the tag for debug logging.
     */
    protected String mTag = getClass().getName();
    /* 用于搜索的按钮 */
    private RelativeLayout seach_img_layout;
    /**
     * Remembers the showLoadingView flag from the last int-based setContentLayout, so a reload tap
     * can bring back the spinner only when the screen originally used it.
     */
    private boolean m_bShowLoadingView = false;
    private TextView load_failed_text;
    private TextView load_failed_text_2;
    private TextView base_loading_text;
    private TextView base_loading_face_text;
    private TextView base_button_send_text;
    private DisplayMetrics mDisplayMetrics;
    private View contentView;
    private ReloadDataCallback reloadDataCallback;
    /**
     * Layout resource id compared against the resId passed to setContentLayout. A match forces
     * donotAddSecond and a title reset.
     */
    private static final int CommonListID = R.attr.layout_collapseMode;
    /**
     * Request code used to start CaptureActivity and matched again in onActivityResult.
     */
    private static final int QRCODE_ACTIVITY = 1;
    private SparseArray recordSp = new SparseArray(0);
    private int mCurrentfirstVisibleItem = 0;
    /**
     * When true, the non-alpha title mode gives mLayout no top margin and hides the title's bottom
     * line, so the content starts under the title bar instead of below it.
     */
    private boolean donotAddSecond = false;
    private Context context;
    /**
     * Measured title height. The posted runnable sets it after layout, but
     * setBaseTitleAlpha(false, ...) overwrites it with 48dp and then resets it to 0.
     */
    private int layout_titleHeight;
    private TextView base_txt_function;
    /**
     * Receiver for taps on base_txt_function. It stays null until setOnTitleFunctionListener is
     * called, and taps are ignored while it is null.
     */
    private TitleFunctionListener mListener;
    /**
     * Menu overlay inflated lazily from a ViewStub on the first showMenus call, then only toggled
     * between visible and gone.
     */
    private View m_viewMenu;
    protected ArrayList<HashMap<String, String>> mMenuData;
    protected SimpleAdapter mMenuAdapter;
    private View base_title_bottom_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set before initfather, because every findViewById there resolves
        // against it.
        setContentView(R.layout.ui_base);
        mResources = this.getResources();

        initfather();
    }

    /**
     * Binds all shared views and wires their listeners, then applies the default title mode and
     * button layout. Any later call that uses these fields depends on this running first, which
     * onCreate guarantees.
     */
    void initfather() {
        context = this;
        base_lay_title = this.findViewById(R.id.base_lay_title);
        base_button_send = this.findViewById(R.id.base_button_send);
        base_lay_back_2 = this.findViewById(R.id.base_lay_back_2);
        base_button_back = this.findViewById(R.id.base_button_back);
        layout_title = findViewById(R.id.layout_title);
        base_title_bottom_line = findViewById(R.id.base_title_bottom_line);
        seach_img_layout = (RelativeLayout) this.findViewById(R.id.seach_img_layout);
        base_parent_layout = (FrameLayout) this.findViewById(R.id.base_parent_layout);
        seach_img_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search screen gets the current city code under the "provincecode" key.
                String cityCode = InitData.getLocationInfo().getCurrentCityCode();
                Intent mIntent = new Intent(BaseActivity.this, SearchActivity.class);
                mIntent.putExtra("provincecode", cityCode);
                BaseActivity.this.startActivity(mIntent);

            }

        });
        // Height is only known after the first layout pass, so it is read in a posted runnable
        // rather than directly here.
        layout_title.post(new Runnable() {
            public void run() {
                Log.e(tag, "layout_title.getHeight()>>>" + layout_title.getHeight());
                layout_titleHeight = layout_title.getHeight();
            }
        });

        base_botton_qr_code = this.findViewById(R.id.base_lay_qr_code);
        base_lay_button_share = this.findViewById(R.id.base_lay_button_share);
        base_lay_botton_favorite = this.findViewById(R.id.base_lay_botton_favorite);
        load_failed_text = (TextView) this.findViewById(R.id.load_failed_text);
        load_failed_text_2 = (TextView) this.findViewById(R.id.load_failed_text_2);
        base_loading_text = (TextView) this.findViewById(R.id.base_loading_text);
        base_loading_face_text = (TextView) this.findViewById(R.id.base_loading_face_text);
        base_button_send_text = (TextView) this.findViewById(R.id.base_button_send_text);

        mLayout = (LinearLayout) this.findViewById(R.id.linearlayout_view);
        base_txt_title = (TextView) this.findViewById(R.id.base_txt_title);
        // Runs before any setContentLayout, while donotAddSecond is still false, so by default
        // mLayout gets a 48dp top margin below the title.
        setBaseTitleAlpha(false, 0);
        base_lay_back = this.findViewById(R.id.base_lay_back);
        base_image_favorite = (ImageView) this.findViewById(R.id.base_image_favorite);
        base_image_share = (ImageView) this.findViewById(R.id.base_image_share);
        base_image_share_grab_coupon = (ImageView) this.findViewById(R.id.base_image_share_grab_coupon);
        progressDialog = new TransparentProgressDialog(this);
        base_txt_function = (TextView) findViewById(R.id.base_txt_function);
        base_txt_function.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.function();
                }

            }
        });

        // One long-press handler shared by the share, favorite and QR buttons. It vibrates for 50
        // ms and shows a tooltip toast near the top-right corner.
        View.OnLongClickListener longListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(50);
                }

                int scWidth = SystemUtil.getScreenWidth(getApplicationContext());
                float sc = SystemUtil.getScreenDensity(getApplicationContext());
                // Vertical offset is 55dp in pixels. For example, density 3.0 gives 165px. The
                // horizontal offset is a fifth of the screen width for share (216px on a 1080px
                // screen) and a tenth for the others (108px).
                int top = Math.round(55 * sc);
                if (v == base_lay_button_share) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.string_share), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.RIGHT, scWidth / 5, top);
                    toast.show();

                }
                if (v == base_lay_botton_favorite) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.string_favorite), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.RIGHT, scWidth / 10, top);
                    toast.show();

                }
                if (v == base_botton_qr_code) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.string_scan_qr_code), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.RIGHT, scWidth / 10, top);
                    toast.show();

                }

                // Returning true consumes the long press, so a normal click does not also fire
                // afterward.
                return true;
            }
        };

        base_lay_button_share.setOnLongClickListener(longListener);
        base_lay_botton_favorite.setOnLongClickListener(longListener);
        base_botton_qr_code.setOnLongClickListener(longListener);

        base_lay_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTopLeftBackPressed();
            }
        });
        base_botton_qr_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing 0 starts the login screen without expecting a result. The scan only
                // opens once the user is already logged in.
                if (!startLoginActivityIfNotLoggedIn(0)) {
                    return;
                }
                InitData.isLogined();
                Intent intent = new Intent(BaseActivity.this, CaptureActivity.class);
                intent.setAction("com.bratetor.client.android.SCAN");

                // CaptureActivity receives the "SCAN" op both as the intent action and in the
                // extras bundle.
                Bundle bl = new Bundle();
                bl.putString("op", "SCAN");
                intent.putExtras(bl);

                // The result returns to onActivityResult under QRCODE_ACTIVITY, where the scanned
                // codes are uploaded.
                startActivityForResult(intent, QRCODE_ACTIVITY);

            }
        });

        base_loading_lay = this.findViewById(R.id.base_loading_lay);
        // An empty listener still makes the loading overlay clickable, so it consumes taps that
        // would otherwise reach the content underneath.
        base_loading_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        load_failed_lay = this.findViewById(R.id.load_failed_lay);
        base_loading_face_lay = this.findViewById(R.id.base_loading_face_lay);

        // Sets the spare back slot to match whichever right-side buttons the layout starts with
        // visible.
        checkButtons();
    }

    public void setParentLayoutBackground(Drawable background) {
        mLayout.setBackground(getResources().getDrawable(R.drawable.shape_coners_5_dialog));
        base_parent_layout.setBackground(getResources().getDrawable(R.drawable.shape_coners_5_dialog));
    }

    /**
     * INVISIBLE rather than GONE keeps the back area's space, so the title does not shift.
     */
    public void hideBack() {
        base_lay_back.setVisibility(View.INVISIBLE);

    }

    public void hideTitle() {
        base_lay_title.setVisibility(View.GONE);
    }

    protected void onTopLeftBackPressed() {
        finish();
    }

    public void setSerchVISIBLE() {
        seach_img_layout.setVisibility(View.VISIBLE);

    }

    /**
     * The failed-state layer becomes a retry button. It re-shows the spinner only if the current
     * content asked for it, then calls the callback. Hiding the failed layer is left to the later
     * response handling, for example isResponseOk.
     */
    public void setReloadCallback(ReloadDataCallback call) {
        reloadDataCallback = call;
        load_failed_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadDataCallback != null) {
                    if (m_bShowLoadingView)
                        showLoadingView();
                    reloadDataCallback.reLoadData();
                }

            }
        });
    }

    /**
     * 显示loading界面
     */
    public void showLoadingView() {
        // The spinner image is measured with UNSPECIFIED specs to get its natural size, then
        // enlarged to 2.2 times that. For example, 40x40 becomes 88x88 (truncated to int). The
        // rotation animation starts before the layer is shown.
        ImageView view = (ImageView) base_loading_lay.findViewById(R.id.base_loading_img_circle);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        ViewGroup.MarginLayoutParams laParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        laParams.width = (int) (w * 2.2);
        laParams.height = (int) (h * 2.2);
        view.setLayoutParams(laParams);
        Animation anin = AnimationUtils.loadAnimation(this, R.anim.acti_loanding);
        view.startAnimation(anin);
        base_loading_lay.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏loading界面
     */
    public void hideLoadingView() {
        // The hide is handed to DelayExecute with 150, rather than applied at once.
        new DelayExecute(new DelayExecute.ExecuteObject() {

            @Override
            public void execute() {
                base_loading_lay.setVisibility(View.GONE);
                base_loading_lay.setVisibility(View.INVISIBLE);
            }
        }, 150).execute();
    }

    /**
     * 显示loading界面，loading字样
     */
    public void showLoadingFaceView() {
        base_loading_face_text.setText(getString(R.string.string_loading));
        base_loading_face_lay.setVisibility(View.VISIBLE);
    }

    /**
     * 显示loading界面，自定义字样
     */
    public void showLoadingFaceView(String text) {
        // A null or empty text falls back to the standard loading string, so the layer never shows
        // a blank label.
        if (!StringUtil.isEmpty(text)) {
            base_loading_face_text.setText(text);
        } else {
            base_loading_face_text.setText(getString(R.string.string_loading));
        }
        base_loading_face_lay.setVisibility(View.VISIBLE);
    }

    /**
     * 显示loading界面，文字为处理中的提示
     */
    public void showLoadingFaceView(int id) {
        // R.string.processing is a MessageFormat pattern. Its placeholder is filled with the
        // string resource id, producing a "processing <action>" style message.
        String processingMessage = getString(R.string.processing);
        processingMessage = MessageFormat.format(processingMessage, getString(id));
        base_loading_face_text.setText(processingMessage);
        base_loading_face_lay.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏loading界面
     */
    public void hideLoadingFaceView() {
        // Deferred through DelayExecute with 100, a shorter value than the spinner's hide.
        new DelayExecute(new DelayExecute.ExecuteObject() {

            @Override
            public void execute() {
                base_loading_face_lay.setVisibility(View.GONE);
            }
        }, 100).execute();
    }

    /**
     * 显示数据加载失败
     */
    public void showLoadFailedView() {
        // Showing the failure also hides both loading layers, so only the failure state stays
        // visible.
        load_failed_lay.setVisibility(View.VISIBLE);
        hideLoadingView();
        hideLoadingFaceView();
    }

    /**
     * 显示数据加载失败
     */
    public void showLoadFailedView(String errorInfo) {
        // A non-empty message replaces the main failure text and hides the secondary line. An
        // empty one keeps the existing main text and shows the secondary line.
        if (!StringUtil.isEmpty(errorInfo)) {
            load_failed_text.setText(errorInfo);
            load_failed_text_2.setVisibility(View.INVISIBLE);
        } else {
            load_failed_text_2.setVisibility(View.VISIBLE);
        }

        load_failed_lay.setVisibility(View.VISIBLE);
        hideLoadingView();
        hideLoadingFaceView();
    }

    /**
     * 因为显示成功所以就隐藏提示设置不显示load_failed_lay.
     */
    public void hideLoadFailedView() {
        load_failed_lay.setVisibility(View.GONE);
        // Restores the secondary line that showLoadFailedView(errorInfo) may have hidden, so the
        // next generic failure shows it again.
        load_failed_text_2.setVisibility(View.VISIBLE);
    }

    /**
     * True while either loading overlay is visible, including the brief window before a deferred
     * hide runs.
     */
    protected boolean isShowLoading() {
        return base_loading_lay.getVisibility() == View.VISIBLE || base_loading_face_lay.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case QRCODE_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    // Reads the scanned codes, the pay mode (default "random" when empty) and a
                    // version string from the capture result. The upload only happens when codes
                    // are present.
                    ArrayList<String> strCodes = data.getStringArrayListExtra("codes");
                    String payMode = data.getStringExtra("paymode");
                    if (StringUtil.isEmpty(payMode)) {
                        payMode = "random";
                    }

                    String strVersion = data.getStringExtra("version");
                    if (strCodes != null) {
                        if (progressDialog == null)
                            progressDialog = new TransparentProgressDialog(this);
                        // The dialog is shown here and passed into uploadConsumption, which is
                        // left to dismiss it.
                        progressDialog.show();
                        LoadServerDataAPI.uploadConsumption(this, strVersion, strCodes, payMode, progressDialog);
                    }
                }

                break;
            // Both of these request codes pass the result to Tencent.onActivityResultData. The QQ
            // listener comes from GlobalUtil.shareAdapter when set, otherwise from
            // GlobalUtil.shareDialog. When both are null, the result is dropped.
            case 10103:

                ShareAdapter shareAdapter = GlobalUtil.shareAdapter;
                ShareDialog shareDialog = GlobalUtil.shareDialog;

                if (shareAdapter != null) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, shareAdapter.getQQListener());

                } else if (shareDialog != null) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQQListener());
                }

                break;

            case 10104:

                shareAdapter = GlobalUtil.shareAdapter;
                shareDialog = GlobalUtil.shareDialog;
                if (shareAdapter != null) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, shareAdapter.getQQListener());
                } else if (shareDialog != null) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, shareDialog.getQQListener());
                }
                break;

            default:
                break;
        }

    }

    /**
     * Inflates the layout and appends it to mLayout at full size. Calling it again adds another
     * child instead of replacing the first. The loading overlay is shown or hidden to match
     * showLoadingView, and that flag is remembered for retries.
     */
    public void setContentLayout(int resId, boolean showLoadingView) {
        // Only sets the flag to true, never back to false, and it does not reset the title mode.
        // The margin chosen by the earlier setBaseTitleAlpha call stays in place.
        if (resId == CommonListID) {
            donotAddSecond = true;
        }
        contentView = JJHUtil.inflateView(this, resId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        if (mLayout != null)
            mLayout.addView(contentView);

        m_bShowLoadingView = showLoadingView;
        if (showLoadingView) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    /**
     * Like the two-argument version, but the caller sets donotAddSecond directly, and the title
     * layout is re-applied before the content is added.
     */
    public void setContentLayout(int resId, boolean showLoadingView, final boolean donotAddSecond) {

        this.donotAddSecond = donotAddSecond;
        // The title is reset when the layout is CommonListID or the caller passes true. For
        // example, resId equal to CommonListID with false still resets the title, but the flag
        // stays false, so the 48dp top margin is kept.
        final boolean shouldResetTitleAlpha = resId == CommonListID ? true : donotAddSecond;
        contentView = JJHUtil.inflateView(this, resId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        contentView.setLayoutParams(layoutParams);

        if (shouldResetTitleAlpha) {
            setBaseTitleAlpha(false, 0);
        }

        if (mLayout != null)
            mLayout.addView(contentView);

        m_bShowLoadingView = showLoadingView;
        if (showLoadingView) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    /**
     * 设置loading的提示
     *
     * @param resId
     * @param showLoadingView
     * @param loadText        加载字样
     */
    public void setContentLayout(int resId, boolean showLoadingView, String loadText) {
        // The custom text goes to the spinner overlay's label. Empty text keeps whatever label the
        // layout already has.
        this.setContentLayout(resId, showLoadingView);
        if (!StringUtil.isEmpty(loadText)) {
            base_loading_text.setText(loadText);
        }
    }

    /**
     * Appends a ready-made view with its background cleared. It leaves the loading overlay and
     * m_bShowLoadingView unchanged.
     */
    public void setContentLayout(View view) {
        contentView = view;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(layoutParams);
        contentView.setBackgroundDrawable(null);
        if (mLayout != null)
            mLayout.addView(contentView);
    }

    /**
     * Removes every content view added by the setContentLayout variants. The title bar and
     * overlays are untouched.
     */
    public void deleteLayout() {
        if (mLayout != null)
            mLayout.removeAllViews();
    }

    /**
     * 设置标题
     *
     * @param strTitle
     */
    public void setTitle(String strTitle) {
        base_txt_title.setText(strTitle);
    }

    public void initialize() {

    }

    public void setData() {

    }

    public void findView() {

    }

    public void start() {

    }

    public void back() {

    }

    /**
     * Every visibility toggle for a right-side button ends with checkButtons, so the spare back
     * slot stays consistent.
     */
    public void showQRCodeButton(boolean show) {
        if (show) {
            base_botton_qr_code.setVisibility(View.VISIBLE);
        } else {
            base_botton_qr_code.setVisibility(View.GONE);
        }

        checkButtons();
    }

    public void showSendButton(boolean show) {
        showSendButton(show, null, -1);
    }

    public void showSendButton(boolean show, String txt) {
        showSendButton(show, txt, -1);
    }

    /**
     * A null or empty txt keeps the current label. A textSize of 0 or less (the -1 used by the
     * shorter overloads) keeps the current size, and positive values are in sp.
     */
    public void showSendButton(boolean show, String txt, int textSize) {
        if (show) {
            base_button_send.setVisibility(View.VISIBLE);
        } else {
            base_button_send.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(txt))
            base_button_send_text.setText(txt);
        if (textSize > 0)
            base_button_send_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        checkButtons();
    }

    public void showBackButton(boolean show) {
        if (show) {
            base_button_back.setVisibility(View.VISIBLE);
        } else {
            base_button_back.setVisibility(View.GONE);
        }
        checkButtons();
    }

    public void showShareButton(boolean show) {
        if (show) {
            base_lay_button_share.setVisibility(View.VISIBLE);
        } else {
            base_lay_button_share.setVisibility(View.GONE);
        }
        checkButtons();
    }

    /**
     * Nothing happens if menus or the listener is null, or every entry is empty. Only the first
     * successful call builds the list. Later calls just make the overlay visible again, reusing
     * the menus, wider flag and listener from that first call.
     */
    protected void showMenus(final String[] menus, final AdapterView.OnItemClickListener l, final boolean wider) {
        if (menus == null || l == null) {
            return;
        }

        int count = 0;
        for (String menu : menus) {
            if (!StringUtil.isEmpty(menu)) {
                count++;
            }
        }
        if (count == 0) {
            return;
        }

        // Once inflated, the ViewStub is gone from the hierarchy, so the cached view is the only
        // way to reach the menu again.
        if (m_viewMenu != null) {
            m_viewMenu.setVisibility(View.VISIBLE);
        } else {
            ViewStub stub = (ViewStub) findViewById(R.id.stub_menu);
            if (stub != null) {
                m_viewMenu = stub.inflate();
                // Tapping outside the list, on the overlay itself, dismisses the menu.
                m_viewMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_viewMenu.setVisibility(View.GONE);
                    }
                });
                ListView listMenu = (ListView) m_viewMenu.findViewById(R.id.list_menu);
                if (wider) {
                    ViewGroup.LayoutParams params = listMenu.getLayoutParams();
                    // The wider option fixes the list at 168dp, converted to pixels for this
                    // display.
                    params.width = Utility.dp2px(this, 168);
                    listMenu.setLayoutParams(params);
                }
                listMenu.setDividerHeight(0);
                // Only non-empty entries are kept. Positions in the click callback therefore index
                // this filtered list, not the original array: for {"A", "", "B"}, "B" arrives at
                // position 1.
                mMenuData = new ArrayList<HashMap<String, String>>();
                for (String menu : menus) {
                    if (!StringUtil.isEmpty(menu)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("menu", menu);
                        mMenuData.add(map);
                    }
                }
                mMenuAdapter = new SimpleAdapter(this, mMenuData, R.layout.item_text, new String[] {
                    "menu"
                }, new int[] {
                    R.id.text
                });
                listMenu.setAdapter(mMenuAdapter);
                listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        m_viewMenu.setVisibility(View.GONE);
                        // The chosen menu text is stored as the clicked row's tag before the
                        // caller's listener runs, so the caller can read it from view.getTag().
                        view.setTag(mMenuData.get(position).get("menu"));
                        l.onItemClick(parent, view, position, id);
                    }
                });
            }
        }
    }

    public void showFavoriteButton(boolean show) {
        if (show) {
            base_lay_botton_favorite.setVisibility(View.VISIBLE);
        } else {
            base_lay_botton_favorite.setVisibility(View.GONE);
        }
        checkButtons();
    }

    /**
     * Counts the visible right-side buttons. If any is visible, the spare left slot is removed
     * with GONE. Otherwise it is kept INVISIBLE so its space is still reserved.
     */
    private void checkButtons() {
        int count = 0;
        if (base_lay_botton_favorite.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (base_lay_button_share.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (base_button_send.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (base_botton_qr_code.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (base_button_back.getVisibility() == View.VISIBLE) {
            count++;
        }
        if (count > 0) {
            base_lay_back_2.setVisibility(View.GONE);
        } else {
            base_lay_back_2.setVisibility(View.INVISIBLE);
        }
    }

    protected void setFavoriteImage() {
        if (m_bFavorite)
            base_image_favorite.setImageResource(R.drawable.ic_action_favorite_on);
        else
            base_image_favorite.setImageResource(R.drawable.ic_action_favorite_off);
    }

    /**
     * Returns 0 until the title bar has been laid out, and also while it is GONE.
     */
    protected int getTitleHeight() {
        return base_lay_title.getHeight();
    }

    public void showTitleBar(boolean show) {
        if (show)
            base_lay_title.setVisibility(View.VISIBLE);
        else
            base_lay_title.setVisibility(View.GONE);
    }

    public void showCustomButton(int imageResId, View.OnClickListener listener) {
        showCustomButton(imageResId, listener, -1);
    }

    /**
     * A negative paddingDp (the -1 from the shorter overload) leaves the padding as it is.
     * Otherwise all four sides get the dp value in pixels.
     */
    public void showCustomButton(int imageResId, View.OnClickListener listener, float paddingDp) {
        ImageView customButton = (ImageView) findViewById(R.id.image_custom);
        customButton.setImageResource(imageResId);
        customButton.setOnClickListener(listener);
        customButton.setVisibility(View.VISIBLE);
        if (paddingDp >= 0) {
            int px = Utility.dp2px(this, paddingDp);
            customButton.setPadding(px, px, px, px);
        }
    }

    protected void hideCustomButton() {
        findViewById(R.id.image_custom).setVisibility(View.GONE);
    }

    /**
     * Always logs under the subclass name. The toast appears only in test mode.
     */
    public void debug(String message) {
        if (ConstantPool.isTestMode()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        Log.d(mTag, message);
    }

    public boolean isResponseOk(String errorMessage, String resultMessage) {
        return isResponseOk(errorMessage, resultMessage, true);
    }

    /**
     * Returns false at once if the activity is finishing, without touching the overlays. Success
     * means no error message and a non-empty result. On failure, a network check starts and a
     * default warning replaces an empty result. The toast is skipped when the result starts with
     * "{", so raw JSON bodies are not shown. When hideLoadingView is true, the loading and failed
     * layers are cleared first, on both success and failure.
     */
    public boolean isResponseOk(String errorMessage, String resultMessage, boolean hideLoadingView) {
        if (isFinishing()) {
            return false;
        }

        if (hideLoadingView) {
            hideLoadingView();
            hideLoadingFaceView();
            hideLoadFailedView();
        }

        if (StringUtil.isEmpty(errorMessage) && !StringUtil.isEmpty(resultMessage)) {
            return true;
        }

        NetWorkUtil.beginCheckNetwork();

        if (StringUtil.isEmpty(resultMessage)) {
            resultMessage = getString(R.string.warn_loaddata_failed_refresh);
        }

        if (!resultMessage.startsWith("{")) {
            showToast(resultMessage);
        }

        return false;
    }

    /**
     * True only when some installed activity can handle the intent, so starting it will not fail
     * for lack of a handler.
     */
    protected boolean isImplicitIntentSafe(Intent intent) {
        return intent.resolveActivity(getPackageManager()) != null;
    }

    protected String getDoubleString(double value) {
        return String.format("%.2f", value);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. If the resource is not
        // found the id is 0, and the method returns 0.
        int resourceId = mResources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mResources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getTitleBarHeight() {
        return (int) (mResources.getDimension(R.dimen.TitleBarHeight));
    }

    public int getScreenHeight() {
        // DisplayMetrics is filled once and cached, so later calls to either getScreenHeight or
        // getScreenWidth reuse that first snapshot.
        if (mDisplayMetrics == null) {
            mDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        }

        return mDisplayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        if (mDisplayMetrics == null) {
            mDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        }

        return mDisplayMetrics.widthPixels;
    }

    protected void showDialogAndFinish(String title, String message) {
        // A null message is shown as an empty string. Any dismissal, not only the OK button,
        // finishes the activity unless it is already finishing.
        MessageDialog dialog = MessageDialog.buildApple(this, title, (message == null) ? "" : message, getString(R.string.button_ok));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });

        dialog.show();
    }

    public void showToast(int stringId) {
        showToast(getString(stringId));
    }

    public void showToast(String msg) {
        if (!StringUtil.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rounds to two decimals after converting the value, with defaultValue used as the fallback. A
     * small negative value such as -0.001 formats as "-0.00" and is normalized to "0.00".
     */
    public static String getFormatDoubleString(Object value, double defaultValue) {
        String string = String.format("%.2f", Utility.convertDouble(value, defaultValue));
        if (string.equals("-0.00")) {
            string = "0.00";
        }
        return string;
    }

    public static String getFormatDoubleMoneyString(Object value) {

        return getSimpleDoubleMoneyString(value);
    }

    public static String getFormatDoubleChineseMoney(Object value) {
        return "\u00A5" + getFormatDoubleString(value, 0);
    }

    /**
     * Trims trailing zeros from the two-decimal form. 12.00 gives "12", 12.50 gives "12.5", and
     * 12.34 stays "12.34".
     */
    public static String getSimpleDoubleString(Object value, double defaultValue) {
        String string = getFormatDoubleString(value, defaultValue);
        if (string.contains(".00")) {
            string = string.substring(0, string.length() - 3);//去除.00
        } else if (string.charAt(string.length() - 1) == '0') {
            string = string.substring(0, string.length() - 1);
        }
        return string;
    }

    /**
     * Returns the number of characters before the first dot, or 0 when there is no dot. For
     * example, "123.45" gives 3 and "7" gives 0. defaultValue has no effect on the result.
     */
    public static int getSimpleDoublelength(String value, double defaultValue) {
        String string = value;
        int length = 0;
        if (string.contains(".")) {
            length = string.indexOf(".");
        }

        return length;
    }


    public static String getSimpleDoubleMoneyString(Object value) {
        String string = getSimpleDoubleString(value, 0) + "\u5143";
        return string;
    }

    public static String getBlockMoneyString() {
        return JJHUtil.getAppContext().getString(R.string.block_price) + "\u5143";
    }

    protected void hideSoftInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's window token, so the keyboard closes regardless of which view
            // has focus.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Opens turn-by-turn directions in the first map app found, checked in order:
     * com.baidu.BaiduMap, com.autonavi.minimap, com.tencent.map, then any app that handles a geo:
     * URI. walk selects the walking mode in each URL. The destination name is encoded for Baidu Map
     * and inserted unencoded in the other URLs.
     */
    public static void startMapNaviApp(BaseActivity activity, double lat, double lng, String dest, boolean walk) {
        if (Utility.isBaiduMapInstalled(activity)) {
            try {
                // This intent URI declares the coordinates as wgs84, so lat and lng are passed
                // through unchanged.
                Intent intent = Intent.parseUri(
                        "intent://map/direction?" + "destination=latlng:" + lat + "," + lng + "|name:" + Uri.encode(dest) + "&mode=" + (walk ? "walking" : "driving")
                                + "&coord_type=wgs84&src=hainanjiajiahui|TraverClient#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
                        0);
                activity.startActivity(intent);
            } catch (URISyntaxException e) {
                activity.debug(e.getMessage());
                activity.showToast("启动百度地图失败");
            }
        } else if (Utility.isExistPackage(activity, "com.autonavi.minimap")) {
            StringBuffer stringBuffer = new StringBuffer("androidamap://route?sourceApplication=TraverClient");
            stringBuffer.append("&dname=").append(dest).append("&dlat=").append(lat).append("&dlon=").append(lng).append("&dev=1").append("&t=")
                    .append(walk ? 4 : 2);
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(stringBuffer.toString()));
            intent.setPackage("com.autonavi.minimap");
            activity.startActivity(intent);
        } else if (Utility.isExistPackage(activity, "com.tencent.map")) {
            // Converts the coordinates from wgs84 to gcj02 before building the URL. tocoord is
            // written as element 1 then element 0 of the returned array.
            double[] lngLat = CoordinateTransformUtil.wgs84ToGcj02(lng, lat);
            StringBuffer stringBuffer = new StringBuffer("qqmap://map/routeplan?");
            stringBuffer.append("type=").append(walk ? "walk" : "drive").append("&to=").append(dest).append("&tocoord=").append(lngLat[1])
                    .append(",").append(lngLat[0]).append("&coord_type=1").append("&referer=TraverClient");
            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(stringBuffer.toString()));
            intent.setPackage("com.tencent.map");
            activity.startActivity(intent);
        } else {
            Uri uri = Uri.parse("geo:" + lat + "," + lng + "(" + dest + ")");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Intent chooserIntent = Intent.createChooser(intent, "请选择导航app");
            // The check uses the bare geo intent, because a chooser intent always resolves.
            // Without any map app, the user gets a toast and no chooser appears.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                activity.showToast("导航功能无法使用，请先安装地图app");
            } else {
                activity.startActivity(chooserIntent);
            }
        }
    }

    public void setResultOkAndFinish() {
        // Sends the intent this activity was started with back as the result data, then closes.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Returns true when already logged in. Otherwise it opens LoginActivity and returns false, so
     * the caller should stop. A requestCode above 0 starts login for a result; 0 or less starts it
     * without one.
     */
    protected boolean startLoginActivityIfNotLoggedIn(int requestCode) {
        boolean loggedIn = true;
        if (!isLoggedIn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            if (requestCode > 0) {
                startActivityForResult(intent, requestCode);
            } else {
                startActivity(intent);
            }
            loggedIn = false;
        }
        return loggedIn;
    }

    protected boolean isLoggedIn() {
        // Logged in only when member info exists and reports itself as logged in. Missing info
        // counts as logged out.
        MemberInfo memberInfo = InitData.getMemberInfo(getApplicationContext());
        return (memberInfo != null && memberInfo.isLogined());
    }

    public void doStatisticsTime() {
        ((JJHApplication) getApplication()).doStatisticsTime();

    }

    public void pauseStatisticsTime() {
        ((JJHApplication) getApplication()).pauseStatisticsTime();

    }

    /**
     * Reveals the title's function text, whose taps go to mListener.
     */
    public void setVisible() {
        base_txt_function.setVisibility(View.VISIBLE);
    }

    /**
     * Alpha mode makes both title backgrounds translucent at the given alpha (0 to 255) and hides
     * the title text and bottom line. It also lets content run under the bar with no top margin.
     * The other mode gives mLayout a 48dp top margin, or none when donotAddSecond is set. mutate()
     * keeps the alpha change from affecting other users of the same drawable.
     */
    public void setBaseTitleAlpha(boolean isAlpha, int alpha) {
        if (isAlpha) {
            base_lay_title.getBackground().mutate().setAlpha(alpha);
            Log.e(tag, "layout_title.getHeight()>>>" + layout_title.getHeight());
            layout_title.getBackground().mutate().setAlpha(alpha);
            base_txt_title.setVisibility(View.GONE);
            base_title_bottom_line.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, 0);
            mLayout.setLayoutParams(lp);

        } else {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The margin comes from a fixed 48dp, not the measured title height. The field is
            // zeroed again after use.
            layout_titleHeight = DensityUtil.dip2px(context, 48.0f);
            if (layout_titleHeight != 0) {
                lp.setMargins(0, layout_titleHeight, 0, 0);
                if (donotAddSecond) {
                    Log.i(tag, "donotAddSecond>>>" + layout_title.getHeight());
                    base_title_bottom_line.setVisibility(View.GONE);
                    lp.setMargins(0, 0, 0, 0);
                }
            }
            mLayout.setLayoutParams(lp);
            layout_titleHeight = 0;
        }

    }

    public void setContentViewMargin() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        mLayout.setLayoutParams(lp);
    }

    public void setTitleLayout() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        mLayout.setLayoutParams(lp);
    }

    /**
     * Maps scroll offsets 0 to 60 onto title opacity 0 to 240. For example, y=20 gives alpha 80
     * with the title hidden and dark icons, while y=45 gives alpha 180 with the title shown and
     * normal icons. Above 60 the bar becomes fully opaque (255). Negative values change nothing.
     */
    public void setScrollAlpha(int y) {
        if (y >= 0 && y <= 60) {
            layout_title.getBackground().mutate().setAlpha(y * 4);
            // The 30 threshold, where opacity reaches about half (120), switches between the dark
            // icon set and the normal one, keeping the favorite icon in line with m_bFavorite.
            if (y > 30) {
                base_txt_title.setVisibility(View.VISIBLE);
                base_title_bottom_line.setVisibility(View.VISIBLE);
                base_txt_title.setTextColor(Color.parseColor("#333333"));
                if (!m_bFavorite) {
                    base_image_favorite.setImageResource(R.drawable.ic_action_favorite_off);
                } else {
                    base_image_favorite.setImageResource(R.drawable.ic_action_favorite_on);
                }
                base_image_share.setImageResource(R.drawable.ic_action_share);

            } else {
                base_txt_title.setVisibility(View.INVISIBLE);
                base_title_bottom_line.setVisibility(View.INVISIBLE);
                base_image_share.setImageResource(R.drawable.ic_action_share_black);
                if (!m_bFavorite) {
                    base_image_favorite.setImageResource(R.drawable.ic_action_favorite_off_black);
                } else {
                    base_image_favorite.setImageResource(R.drawable.ic_action_favorite_on_black);
                }
            }
        } else if (y > 60) {
            layout_title.getBackground().mutate().setAlpha(255);
            base_txt_title.setVisibility(View.VISIBLE);
            base_title_bottom_line.setVisibility(View.VISIBLE);
            base_txt_title.setTextColor(Color.parseColor("#333333"));
            base_image_favorite.setImageResource(m_bFavorite ? R.drawable.ic_action_favorite_on : R.drawable.ic_action_favorite_off);
            base_image_share.setImageResource(R.drawable.ic_action_share);
        }
    }

    /**
     * 标题栏功能点击事件的监听
     *
     * @param listener
     */
    public void setOnTitleFunctionListener(TitleFunctionListener listener) {
        mListener = listener;
    }

    /**
     * 返回自定义的application
     *
     * @return
     */
    public JJHApplication getAPP() {
        // Casts the application context to the app's own Application subclass.
        return (JJHApplication) getApplicationContext();
    }

    public void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static ObjectAnimator shake(View view) {
        return shake(view, 1.0f);
    }

    /**
     * Builds a one-second animator without starting it. The view shrinks to 0.6 scale, jumps to
     * 1.4 from 30% through 90% of the run, then returns to 1. Meanwhile rotation alternates
     * between -5 and +5 degrees times shakeFactor. For example, shakeFactor 2.0 swings by ±10
     * degrees.
     */
    public static ObjectAnimator shake(View view, float shakeFactor) {
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(0.1f, 0.6f),
                Keyframe.ofFloat(0.2f, 0.6f), Keyframe.ofFloat(0.3f, 1.4f), Keyframe.ofFloat(0.4f, 1.4f), Keyframe.ofFloat(0.5f, 1.4f),
                Keyframe.ofFloat(0.6f, 1.4f), Keyframe.ofFloat(0.7f, 1.4f), Keyframe.ofFloat(0.8f, 1.4f), Keyframe.ofFloat(0.9f, 1.4f),
                Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(0.1f, 0.6f),
                Keyframe.ofFloat(0.2f, 0.6f), Keyframe.ofFloat(0.3f, 1.4f), Keyframe.ofFloat(0.4f, 1.4f), Keyframe.ofFloat(0.5f, 1.4f),
                Keyframe.ofFloat(0.6f, 1.4f), Keyframe.ofFloat(0.7f, 1.4f), Keyframe.ofFloat(0.8f, 1.4f), Keyframe.ofFloat(0.9f, 1.4f),
                Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -5f * shakeFactor), Keyframe.ofFloat(0.2f, -5f * shakeFactor), Keyframe.ofFloat(0.3f, 5f * shakeFactor),
                Keyframe.ofFloat(0.4f, -5f * shakeFactor), Keyframe.ofFloat(0.5f, 5f * shakeFactor), Keyframe.ofFloat(0.6f, -5f * shakeFactor),
                Keyframe.ofFloat(0.7f, 5f * shakeFactor), Keyframe.ofFloat(0.8f, -5f * shakeFactor), Keyframe.ofFloat(0.9f, 5f * shakeFactor),
                Keyframe.ofFloat(1f, 0f));
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate).setDuration(1000);
    }

    // 根据merchantCode，去请求服务器的接口，请求数据
    public void loadSendCoupon(String mMerchantCode) {
        // 请求中的参数
        JSONObject json = new JSONObject();
        // Request fields: mark, the merchant code, and an empty productCode.
        String mark = "30 ";
        try {

            json.put("mark", mark);
            json.put("merchantCode", mMerchantCode);
            // productCode字段传空字符串
            json.put("productCode", "");
        } catch (JSONException e1) {
        }

        String strParameter = json.toString();
        // The callback ignores errorCode and parses resultMessage directly as a JSON object. It
        // does nothing once the activity is finishing.
        LoadServerDataAPI.loadDataFromServer(this, "CMD_IsCoupon", strParameter, new DataLoadedCallback() {

            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {

                if (!isFinishing()) {
                    Log.e(tag, "loadSendCoupon>>resultMessage>>" + resultMessage);
                    JSONObject jsonObject = null;
                    JSONTokener tok = new JSONTokener(resultMessage);
                    try {
                        Object obj = tok.nextValue();
                        if (obj instanceof JSONObject) {
                            jsonObject = (JSONObject) obj;
                        } else {
                            jsonObject = new JSONObject();
                        }
                        // Exactly 1 shows the coupon icon and starts the shake. Any other value,
                        // including a missing key (0 from optInt), hides the icon.
                        int i = jsonObject.optInt("ishavecoupon");
                        if (i == 1) {
                            Log.e(tag, "ishavecoupon>>>>>>>>>>>>>>>>>>>>>>>");
                            // 有优惠券时显示抢券图标并抖动
                            base_image_share_grab_coupon.setVisibility(View.VISIBLE);
                            ObjectAnimator anim = shake(base_image_share_grab_coupon);
                            anim.start();
                        } else {
                            base_image_share_grab_coupon.setVisibility(View.GONE);
                        }

                    } catch (JSONException e1) {
                        Log.e(tag, "MerchantDetailActivity loadDetailInfo:" + e1.getMessage());
                    }

                }

            }
        });
    }

    /**
     * Callback for taps on the title's function text, registered through
     * setOnTitleFunctionListener.
     */
    public static interface TitleFunctionListener {
        public void function();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results also go to PermissionGen, which dispatches them to this activity's
        // handlers.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
