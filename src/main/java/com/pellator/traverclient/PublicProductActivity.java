/*
 * Shows a public product screen. The name, code, icon, header image, remark and merchant count
 * arrive as intent extras and are drawn at once in initialize. The gallery images and favorite
 * state come from the server through loadProductInfo, which onResume calls, and each image is
 * appended to pub_product_lay. m_bLoaded ties the two together: it turns true only after a
 * response parses without a JSONException, so every resume retries until one load succeeds. The
 * favorite, share and merchant-row clicks all go through onClick; the favorite request flips
 * m_bFavorite only when the server answers "OK".
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.afinal.bitmap.core.BitmapDisplayConfig;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.InitialisInfo;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.LocationInfo;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.LImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PublicProductActivity extends BaseActivity implements View.OnClickListener
{
    private LImageView pub_product_first_image;
    private TextView pub_product_first_remark;
    private TextView pub_product_txt_show_merchants;
    private View pub_product_lay_show_merchants;

    /**
     * Product code from the "code" extra; sent as "productcode" in the info request, as "code" in
     * the favorite request and as "publicproducttype" to MerchantsActivity.
     */
    private String m_strCode = "";
    private String m_strName = "";
    /**
     * Icon URL handed to the share call as the shared image.
     */
    private String m_iconUrl;
    /**
     * Rebuilt as a new list on each successful load whose imagecount is positive, with one entry
     * per server image in key order.
     */
    private ArrayList<PictureInfo> m_pictureInfos;
    /**
     * Becomes true only after loadProductInfo parses a response without a JSONException; onResume
     * stops requesting once it is set.
     */
    private boolean m_bLoaded = false;

    /**
     * Receives one inflated image item per server image, appended after any children it already
     * holds.
     */
    private LinearLayout pub_product_lay;

    /**
     * Merchant count from the extras: zero or less hides the merchants row, one opens that
     * merchant directly, more opens the merchant list.
     */
    private int merchantcount = 0;
    private String firstimage;
    private int firstimagewidth, firstimageheight;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.ui_public_product, true);
        initialize();
    }

    @Override
    public void initialize()
    {
        showQRCodeButton(false);
        showFavoriteButton(true);
        showShareButton(true);

        base_lay_botton_favorite.setOnClickListener(this);
        base_lay_button_share.setOnClickListener(this);

        pub_product_first_image = (LImageView) findViewById(R.id.pub_product_first_image);
        pub_product_first_remark = (TextView) findViewById(R.id.pub_product_first_remark);
        pub_product_txt_show_merchants = (TextView) findViewById(R.id.pub_product_txt_show_merchants);
        pub_product_lay_show_merchants = findViewById(R.id.pub_product_lay_show_merchants);
        pub_product_lay_show_merchants.setOnClickListener(this);

        pub_product_lay = (LinearLayout) findViewById(R.id.pub_product_lay);

        // Everything below, including the reload callback, runs only when the intent carries
        // extras; without them the views keep their layout defaults.
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null)
        {
            m_strName = bundle.getString("name");
            setTitle(m_strName);
            m_strCode = bundle.getString("code");
            m_iconUrl = bundle.getString("icon");
            firstimage = bundle.getString("firstimage");
            firstimagewidth = bundle.getInt("firstimagewidth");
            firstimageheight = bundle.getInt("firstimageheight");
            String remark = bundle.getString("remark");
            merchantcount = bundle.getInt("merchantcount");

            // A count of zero or less hides the row, so its click handler can only run with at
            // least one merchant.
            if (merchantcount <= 0)
            {
                pub_product_lay_show_merchants.setVisibility(View.GONE);
            }
            else
            {
                String strTxt = getString(R.string.string_pub_public_show_all_merchants);
                // The resource text holds a "%1" placeholder replaced by the count, so a count of
                // 5 puts "5" in its place.
                strTxt = strTxt.replace("%1", "" + merchantcount);
                pub_product_txt_show_merchants.setText(strTxt);
            }

            PictureInfo info = new PictureInfo();
            info.picUrl = firstimage;

            FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(this);
            Bitmap bm = ImageUtil.getLoadingBitmapBig(this);

            // The header image is requested at the width and height taken from the extras, and the
            // same loading bitmap bm is passed for both bitmap arguments.
            finalBitmap.display(pub_product_first_image, info.picUrl,
                    firstimagewidth,
                    firstimageheight, bm, bm
                    , BitmapDisplayConfig.DisplayScaleType.horizontal);

            pub_product_first_remark.setText(remark);

            // Gives the base activity loadProductInfo as its reload action, so a reload repeats
            // the same server request.
            setReloadCallback(new ReloadDataCallback()
            {
                @Override
                public void reLoadData()
                {
                    loadProductInfo();
                }
            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Requests only until one load succeeds, so coming back to the screen afterwards does not
        // fetch again; m_strCode is null when the "code" extra is missing.
        if (m_strCode != null && !m_bLoaded)
            loadProductInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.base_lay_botton_favorite:
                favorite();
                break;

            case R.id.base_lay_button_share:
                // The share text is a template from the init data: "%n" becomes the product name
                // and "%p" the current city; without a city name the "%p的" fragment is removed so
                // no empty place is left. An empty template is passed on unchanged.
                InitialisInfo initInfo = InitData.getInitialisInfo();
                String messsage = initInfo.getSharePublicProductMessage();

                if (!StringUtil.isEmpty(messsage))
                {
                    messsage = messsage.replace("%n", m_strName);
                    LocationInfo locInfo = InitData.getLocationInfo();
                    if ((locInfo != null) && !StringUtil.isEmpty(locInfo.getCurrentCityName()))
                        messsage = messsage.replace("%p", locInfo.getCurrentCityName());
                    else
                        messsage = messsage.replace("%p的", "");
                }

                // Sharing needs a login; a guest is sent to the login screen and nothing is
                // shared.
                if (isLoggedIn())
                {
                    JJHUtil.share(this,
                            m_strName,
                            messsage,
                            m_iconUrl,
                            InitData.getDownLoadAppUrl(getApplicationContext()),
                            ConstantPool.NORMAL_SHARE,
                            "",
                            "");
                }
                else
                    startActivity(new Intent(this, LoginActivity.class));
                break;

            case R.id.pub_product_lay_show_merchants:
                // More than one merchant opens a list screen titled with the product name and
                // filtered by the product code; exactly one is loaded by product code and shown
                // directly by the API.
                if (merchantcount > 1)
                {
                    intent = new Intent(this, MerchantsActivity.class);
                    intent.putExtra("title", m_strName + "的商家");
                    intent.putExtra("publicproducttype", m_strCode);
                    startActivity(intent);
                }
                else //只有一家
                {
                    LoadServerDataAPI.loadMerchantInfoByPublicProductCodeAndShow(this,
                            m_strCode);
                }
                break;

            default:
                break;
        }
    }

    private void favorite()
    {
        // Continues only when startLoginActivityIfNotLoggedIn(0) returns true, and the whole
        // request sits inside that check.
        if (startLoginActivityIfNotLoggedIn(0))
        {
            MemberInfo member = InitData.getMemberInfo(getApplicationContext());
            // The member code stays empty when no member info is stored.
            String membercode = "";

            // The button stays disabled until the server callback runs, so a second toggle cannot
            // start while one is pending.
            base_lay_botton_favorite.setEnabled(false);
            if (member != null)
            {
                membercode = member.getMemberCode();
            }
            JSONObject json = new JSONObject();

            try
            {
                json.put("code", m_strCode);
                json.put("type", "publicproduct");
                json.put("membercode", membercode);
                // "ope" is 0 to remove the favorite when it is currently set and 1 to add it
                // otherwise.
                json.put("ope", m_bFavorite ? 0 : 1);

            } catch (JSONException e)
            {
            }

            String strParameter = json.toString();

            LoadServerDataAPI.loadDataFromServer(this,
                    "CMD_Favorite",
                    strParameter,
                    new DataLoadedCallback()
                    {
                        @Override
                        public void dataLoadedCallback(String errorCode, String resultMessage)
                        {
                            // The answer can arrive after the screen has begun closing; no views
                            // are touched then.
                            if (isFinishing())
                                return;
                            // Re-enabled on every outcome that reaches here, success or failure.
                            base_lay_botton_favorite.setEnabled(true);

                            if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage))
                            {
                                JSONTokener tok = new JSONTokener(resultMessage);
                                JSONObject jsonObject = null;

                                try
                                {
                                    Object obj = tok.nextValue();

                                    if (obj != null)
                                        jsonObject = (JSONObject) obj;

                                    String ret = jsonObject.getString("ret");

                                    // Only an "OK" result flips the flag, swaps the icon and
                                    // toasts; any other value leaves the state unchanged without a
                                    // message.
                                    if (ret.equals("OK"))
                                    {
                                        m_bFavorite = !m_bFavorite;
                                        setFavoriteImage();
                                        String strToast = "收藏成功";
                                        if (!m_bFavorite)
                                            strToast = "收藏已取消";
                                        JJHUtil.showToast(getApplicationContext(), strToast);
                                        // Marks the result as RESULT_OK with the original intent
                                        // so the calling screen can tell the favorite changed.
                                        setResult(RESULT_OK, getIntent());
                                    }

                                } catch (JSONException e)
                                {
                                    Log.d("maplink", "PublicProductActivity favorite:" + e.getMessage());
                                }
                            }
                            else
                            {
                                // On an error code or an empty body, starts a network check and
                                // shows the server message, or a generic refresh warning when that
                                // message is empty.
                                NetWorkUtil.beginCheckNetwork();

                                if (StringUtil.isEmpty(resultMessage))
                                    JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                                else
                                    JJHUtil.showToast(getApplicationContext(), resultMessage);
                            }
                        }
                    });

        }
    }

    private void loadProductInfo()
    {
        // The member code defaults to InitData.getMemberCode and is replaced by the member's own
        // code only when the stored member is logged in.
        MemberInfo member = InitData.getMemberInfo(getApplicationContext());
        String membercode = InitData.getMemberCode(getApplicationContext());
        if (member != null && member.isLogined())
        {
            membercode = member.getMemberCode();
        }
        JSONObject json = new JSONObject();

        try
        {
            json.put("productcode", m_strCode);
            json.put("membercode", membercode);

        } catch (JSONException e)
        {
        }

        String strParameter = json.toString();

        LoadServerDataAPI.loadDataFromServer(this,
                "CMD_PublicProductInfo",
                strParameter,
                new DataLoadedCallback()
                {
                    @Override
                    public void dataLoadedCallback(String errorCode, String resultMessage)
                    {
                        if (isFinishing())
                            return;
                        hideLoadingView();

                        // A body shorter than 20 characters is handled like an error code and
                        // leads to the failure view.
                        if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
                                && resultMessage.length() >= 20)
                        {
                            hideLoadFailedView();

                            JSONTokener tokener = new JSONTokener(resultMessage);
                            // The child count before appending lets a parse failure remove exactly
                            // the views this attempt added; with 3 children already there and 2
                            // added before an exception, removeViews(3, 2) runs.
                            int addedFrom = pub_product_lay.getChildCount();

                            try
                            {
                                Object obj = tokener.nextValue();
                                JSONObject jsonObject = null;
                                if (obj != null)
                                    jsonObject = (JSONObject) obj;
                                int favorite = jsonObject.getInt("favorite");
                                int imagecount = jsonObject.getInt("imagecount");

                                if (imagecount > 0)
                                {
                                    m_pictureInfos = new ArrayList<PictureInfo>();
                                    Bitmap bm = ImageUtil.getLoadingBitmapBig(PublicProductActivity.this);
                                    FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(PublicProductActivity.this);

                                    for (int n = 0; n < imagecount; n++)
                                    {
                                        PictureInfo info = new PictureInfo();
                                        // Image keys are numbered from 1: for imagecount 2 the
                                        // fields read are imagetitle_1 to imageheight_1, then
                                        // imagetitle_2 to imageheight_2.
                                        info.title = jsonObject.getString("imagetitle" + "_" + (n + 1));
                                        info.picUrl = jsonObject.getString("imageurl" + "_" + (n + 1));
                                        info.width = jsonObject.getInt("imagewidth" + "_" + (n + 1));
                                        info.height = jsonObject.getInt("imageheight" + "_" + (n + 1));

                                        m_pictureInfos.add(info);
                                        View view = JJHUtil.inflateView(PublicProductActivity.this,
                                                R.layout.view_pub_product_image_item);
                                        LImageView imgView = (LImageView) view.findViewById(R.id.product_icon_record);

                                        pub_product_lay.addView(view);

                                        // Each image is requested at the width and height the
                                        // server sent for it, with the shared loading bitmap for
                                        // both bitmap arguments.
                                        finalBitmap.display(imgView, info.picUrl, info.width,
                                                info.height, bm, bm
                                                , BitmapDisplayConfig.DisplayScaleType.horizontal);
                                    }
                                }

                                // Any positive "favorite" value counts as favorited; zero or below
                                // does not.
                                m_bFavorite = favorite > 0;

                                setFavoriteImage();
                                m_bLoaded = true;

                            } catch (JSONException e)
                            {
                                Log.d("maplink", "PublicProductActivity loadProductInfo:" + e.getMessage());
                                // Rolls back the partial image views; m_bLoaded stays false, so
                                // the next onResume tries again.
                                pub_product_lay.removeViews(addedFrom, pub_product_lay.getChildCount() - addedFrom);

                                return;
                            }

                            m_bLoaded = true;
                        }
                        else
                        {
                            NetWorkUtil.beginCheckNetwork();

                            if (StringUtil.isEmpty(resultMessage))
                                JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                            else
                                JJHUtil.showToast(getApplicationContext(), resultMessage);

                            // After the toast the base failure view is shown so the user can
                            // trigger a reload.
                            showLoadFailedView();
                        }
                    }
                });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
