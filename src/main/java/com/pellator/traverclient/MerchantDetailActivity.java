/*
 * Shows one merchant's detail page for the merchant code passed in the "code" extra. It loads the
 * profile, products, notice, promotion and direct-pay rule through the "CMD_MerchantInfo" request,
 * and the first page of reviews through "BL_MerchantComments". Each server callback parses the
 * JSON reply and fills or hides the matching layout sections. Values parsed from the reply are
 * kept in fields such as the phone, coordinates, pictures, promotion and direct-pay rule, and
 * onClick later reads them to start the map, dialer, image viewer, web page, review list or
 * payment screens. m_bLoaded makes onResume fetch the details only until one load succeeds, and a
 * product screen returning RESULT_OK forces a reload.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.afinal.bitmap.core.BitmapDisplayConfig;
import com.baidu.location.BDLocation;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.core.DelayExecute;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.DirectPayRule;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.InitialisInfo;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.MerchantNotice;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.ProductType;
import com.pellator.traverclient.data.PromotionInfo;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.LongLog;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.ObservableScrollView;
import com.pellator.traverclient.widget.LImageView;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as its own click listener for every tappable section and as the scroll listener that fades
 * the title bar; all dispatch goes through onClick's switch on view id.
 */
public class MerchantDetailActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener {
    /**
     * Return-policy text from the last detail load, written only when the merchant reports
     * supportreturn greater than zero.
     */
    private String ReturnExplanation;
    private static final String tag = "MerchantDetailActivity";

    private TextView merchant_txt_name;
    private TextView merchant_txt_icon_count;
    private TextView merchant_txt_score;
    private TextView merchant_txt_percapita;
    private ImageView merchant_icon;
    private ImageView merchant_icon_card;
    private ImageView merchant_icon_park;
    private ImageView merchant_icon_wifi;
    private RatingBar merchant_rating_evaluate;
    private LinearLayout merchant_linelay_products;
    private View product_show_all_products;// 展开所有菜
    private List<ProductType> mProductTypes;
    private View product_show_all_description; // 展开图文描述
    private Button merchant_button_all_comments;
    private Button merchant_button_good_comments;
    private Button merchant_button_communis_comments;
    private Button merchant_button_notgood_comments;
    private LinearLayout merchant_lay_comment;// 用户评论

    private TextView merchant_txt_address;
    private TextView merchant_txt_description;// 商户描述
    private TextView merchant_txt_shoptime;
    private TextView merchant_txt_gift_title;
    private TextView merchant_txt_gift_content;
    private TextView merchant_txt_gifttime;
    private TextView merchant_txt_notice;
    private TextView merchant_txt_return_exp;
    private TextView merchant_txt_return_title;
    private LImageView merchant_image_promotion;
    private ImageView merchant_notice_icon_down;

    private View lastView;

    private LayoutInflater m_inflater;

    private RecyclerView mRecyclerView;

    /**
     * Becomes true only after a detail response parses fully; onResume reloads while it is false,
     * and the one-time description layout steps run only while it is false.
     */
    private boolean m_bLoaded = false;// 是否已经加载过
    private View merchant_lay_description;
    private View merchant_lay_products; // 商户全部产品
    private View merchant_lay_text; // 图文描述外部容器
    private View merchant_lay_notice;
    private View merchant_btn_more_notice;
    private TextView shopping_cart_product_name_text;
    private View merchant_lay_gift;// 拥有礼品奖励
    private View merchant_lay_call;// 打电话
    private View merchant_lay_return_explain;// 退货说明
    private View merchant_lay_promotion;// 商家优惠促销
    private View merchant_lay_address;// 获取地图
    /**
     * mMerchantCode comes from the launching intent and keys every request; mMerchantName is
     * filled from the detail response and is null until that arrives.
     */
    private String mMerchantCode, mMerchantName;
    /**
     * Defaults to -1 when the reply has no "type"; it is forwarded unchanged to
     * ProductInfoActivity.
     */
    private int mMerchantType;
    private String m_strAddress; // 商户地址
    private String m_strPhone; // 商户电话
    /**
     * Distance, plain and Baidu coordinates are stored as the server's strings and passed as-is to
     * MapActivity, so an address tap before loading sends nulls.
     */
    private String m_strDis; // 商户距离
    private String m_strLng;
    private String m_strLat;
    private String m_strBaiduLng;
    private String m_strBaiduLat;
    /**
     * Set only when the reply has a non-empty "merchantpromotion" and a "promotion" object; the
     * banner click and the deferred visibility step both read it.
     */
    private PromotionInfo m_promotionInfo;
    /**
     * Holds only products that passed the price check, in response order; each entry is also the
     * tag of its row's click view.
     */
    private ArrayList<MerchantProductInfo> m_products = null;
    /**
     * Inflated product rows, kept so the show-all action can make every row visible; cleared
     * before each rebuild.
     */
    private ArrayList<View> m_viewProduct = new ArrayList<View>();
    /**
     * Parsed reviews from the first-page comment request; recreated when null and cleared on each
     * response.
     */
    private ArrayList<UserCommentInfo> m_comments = null;
    /**
     * Gallery entries built from the numbered image keys of the detail reply; stays null when the
     * merchant reports no images.
     */
    private ArrayList<PictureInfo> pictures;
    /**
     * Merchant picture URL, used both for the header image and as the share thumbnail.
     */
    private String m_iconUrl;
    private String m_strDiscount;
    //定义是否支持商家退换货
    private int IsSupportReturn = 0;
    /**
     * Single notice instance shared between the loader, which fills it and stores it as a view
     * tag, and the expand/collapse handler, which reads its time and text back.
     */
    private MerchantNotice merchantNotice = new MerchantNotice();
    /**
     * Review filter buttons in the order all, good, communis, notgood; setBtnColor relies on these
     * indices.
     */
    private ArrayList<Button> mButtons;
    private int lastFirstVisibleItem = -1;

    private static final int FIRT_MERCHANT_COUNT = 3;

    private LinearLayout title_layout;

    ObservableScrollView ui_merchant_detail_layout;

    /**
     * Created empty in initialize and filled by parse only when the merchant supports direct pay;
     * the direct-pay click passes it on as is.
     */
    private DirectPayRule mDirectPayRule;

    /**
     * The content layout must be set before initialize, because initialize looks up every view by
     * id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(tag, "MerchantDetailActivity>>");
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.ui_merchant_detail, true);
        initialize();
    }

    @Override
    public void initialize() {
        // Title bar starts fully transparent; onScrollChanged later changes its alpha as the page
        // scrolls.
        setBaseTitleAlpha(true,0);
        m_inflater = LayoutInflater.from(this);
        mButtons = new ArrayList<Button>();
        setTitle(getString(R.string.string_merchant_detail));
        showQRCodeButton(false);
        showFavoriteButton(true);
        showShareButton(true);
        title_layout = (LinearLayout) findViewById(R.id.title_layout);

        shopping_cart_product_name_text = (TextView) findViewById(R.id.shopping_cart_product_name_text);

        // These lists exist before any response arrives, so the product loop can append without
        // null checks.
        mProductTypes = new ArrayList<ProductType>();
        m_products = new ArrayList<MerchantProductInfo>();
        // Every vertical scroll of the page goes to onScrollChanged.
        ui_merchant_detail_layout=(ObservableScrollView)findViewById(R.id.ui_merchant_detail_layout);
        ui_merchant_detail_layout.setScrollViewListener(this);

        merchant_lay_address = findViewById(R.id.merchant_lay_address);
        merchant_lay_address.setOnClickListener(this);
        merchant_lay_call = findViewById(R.id.merchant_lay_call);
        merchant_lay_call.setOnClickListener(this);
        merchant_txt_name = (TextView) findViewById(R.id.merchant_txt_name);
        merchant_txt_icon_count = (TextView) findViewById(R.id.merchant_txt_icon_count);
        merchant_txt_score = (TextView) findViewById(R.id.merchant_txt_score);
        merchant_txt_percapita = (TextView) findViewById(R.id.merchant_txt_percapita);
        merchant_icon = (ImageView) findViewById(R.id.merchant_icon);
        merchant_icon_card = (ImageView) findViewById(R.id.merchant_icon_card);
        merchant_icon_park = (ImageView) findViewById(R.id.merchant_icon_park);
        merchant_icon_wifi = (ImageView) findViewById(R.id.merchant_icon_wifi);
        merchant_rating_evaluate = (RatingBar) findViewById(R.id.merchant_rating_evaluate);
        merchant_txt_address = (TextView) findViewById(R.id.merchant_txt_address);
        merchant_txt_description = (TextView) findViewById(R.id.merchant_txt_description);
        merchant_lay_description = findViewById(R.id.merchant_lay_description);

        merchant_lay_text = findViewById(R.id.merchant_lay_text);
        merchant_txt_shoptime = (TextView) findViewById(R.id.merchant_txt_shoptime);

        merchant_lay_products = findViewById(R.id.merchant_lay_products);
        merchant_linelay_products = (LinearLayout) findViewById(R.id.merchant_linelay_products);
        product_show_all_products = findViewById(R.id.product_show_all_products);
        product_show_all_products.setOnClickListener(this);
        product_show_all_description = findViewById(R.id.product_show_all_description);
        product_show_all_description.setOnClickListener(this);

        merchant_lay_promotion = findViewById(R.id.merchant_lay_promotion);
        merchant_image_promotion = (LImageView) findViewById(R.id.merchant_image_promotion);

        merchant_lay_comment = (LinearLayout) findViewById(R.id.merchant_lay_comment);

        merchant_button_all_comments = (Button) findViewById(R.id.merchant_button_all_comments);
        merchant_button_good_comments = (Button) findViewById(R.id.merchant_button_good_comments);
        merchant_button_communis_comments = (Button) findViewById(R.id.merchant_button_communis_comments);
        merchant_button_notgood_comments = (Button) findViewById(R.id.merchant_button_notgood_comments);
        // Insertion order defines the state indices 0 to 3 used by setBtnColor.
        mButtons.add(merchant_button_all_comments);
        mButtons.add(merchant_button_good_comments);
        mButtons.add(merchant_button_communis_comments);
        mButtons.add(merchant_button_notgood_comments);

        merchant_button_all_comments.setOnClickListener(this);
        merchant_button_good_comments.setOnClickListener(this);
        merchant_button_communis_comments.setOnClickListener(this);
        merchant_button_notgood_comments.setOnClickListener(this);

        merchant_lay_gift = findViewById(R.id.merchant_lay_gift);
        merchant_txt_gift_title = (TextView) findViewById(R.id.merchant_txt_gift_title);
        merchant_txt_gift_content = (TextView) findViewById(R.id.merchant_txt_gift_content);
        merchant_txt_gifttime = (TextView) findViewById(R.id.merchant_txt_gifttime);

        // 退货说明
        merchant_lay_return_explain = findViewById(R.id.merchant_lay_return_explain);
        merchant_txt_return_exp = (TextView) findViewById(R.id.merchant_txt_return_exp);
        merchant_txt_return_title = (TextView) findViewById(R.id.merchant_txt_return_title);

        // The merchant code is read here, before the comment and coupon requests below that use
        // it; without extras it stays null and those requests carry a null code.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mMerchantCode = bundle.getString("code");
            // Favorite and share taps are routed to onClick only when the activity was started
            // with extras.
            base_lay_botton_favorite.setOnClickListener(this);
            base_lay_button_share.setOnClickListener(this);
        }

        // 公告
        merchant_lay_notice = findViewById(R.id.merchant_lay_notice);
        merchant_btn_more_notice = findViewById(R.id.merchant_btn_more_notice);
        merchant_txt_notice = (TextView) findViewById(R.id.merchant_txt_notice);
        merchant_notice_icon_down = (ImageView) findViewById(R.id.merchant_notice_icon_down);

        // Starts as an empty rule so a direct-pay tap never passes null, even before the detail
        // reply arrives.
        mDirectPayRule = new DirectPayRule();

        // The base class's retry action re-runs only the detail request, not the comment request.
        setReloadCallback(new ReloadDataCallback() {
            @Override
            public void reLoadData() {
                loadDetailInfo();
            }
        });

        // Reviews and coupons are requested once per creation; the detail request itself starts
        // from onResume.
        loadCommnetInfo();

        loadSendCoupon(mMerchantCode);
        // Records this screen's merchant type in shared preferences under "KEY_MERCHANT_TYPE".
        SharedPreferencesUtil.setPerferences(this, "KEY_MERCHANT_TYPE", "normal");

    }

    @Override
    public void onClick(View v) {
        // Stays null except in the review filter cases, where each case sets it only if an earlier
        // case in the fall-through chain has not.
        String filter = null;
        switch (v.getId()) {
            // Opens the paged notice list for this merchant, using the merchant name as the title.
            case R.id.merchant_btn_more_notice: {
                // 商家公告
                Intent intent = new Intent(this, CommonListActivity.class);
                intent.putExtra("title", mMerchantName);
                String membercode = InitData.getMemberCode(getApplicationContext());
                intent.putExtra("membercode", membercode);
                intent.putExtra("command", "CMD_MerchantNotices");
                intent.putExtra("paging", true);
                intent.putExtra("parameter", mMerchantCode);
                startActivity(intent);
                break;
            }

            // Hands every stored address and coordinate field to the map screen; all of them come
            // from the last detail reply.
            case R.id.merchant_lay_address: {
                Intent addr_intent = new Intent(this, MapActivity.class);
                addr_intent.putExtra("code", mMerchantCode);
                addr_intent.putExtra("name", mMerchantName);
                addr_intent.putExtra("address", m_strAddress);
                addr_intent.putExtra("phone", m_strPhone);
                addr_intent.putExtra("dis", m_strDis);
                addr_intent.putExtra("lng", m_strLng);
                addr_intent.putExtra("lat", m_strLat);
                addr_intent.putExtra("baidulng", m_strBaiduLng);
                addr_intent.putExtra("baidulat", m_strBaiduLat);
                startActivity(addr_intent);
                break;
            }
            case R.id.merchant_lay_call: {// 打电话
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent phone_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_strPhone));
                startActivity(phone_intent);
                // The call is reported to the server after the dialer has been launched.
                LoadServerDataAPI.recordCallMerchant(this, mMerchantCode);
                break;
            }
            // the comment filter buttons fall through to the shared list launch
            case R.id.merchant_button_all_comments: {
                // 全部评论
                filter = "all";
            }
            // Example trace: tapping the good button enters here with filter null, sets "good",
            // then falls through the next two cases, whose null checks keep "good", and reaches
            // the launch below.
            case R.id.merchant_button_good_comments: {
                if (filter == null)
                    filter = "good";
            }
            case R.id.merchant_button_communis_comments: {
                if (filter == null)
                    filter = "communis";
            }
            // Every filter button ends here; an all-button tap arrives with "all" already set and
            // skips every null check.
            case R.id.merchant_button_notgood_comments: {
                if (filter == null)
                    filter = "notgood";
                Intent intent = new Intent(this, CommonListActivity.class);
                intent.putExtra("title", getString(R.string.string_comment));
                String membercode = InitData.getMemberCode(getApplicationContext());
                intent.putExtra("membercode", membercode);
                intent.putExtra("command", "BL_MerchantComments");
                intent.putExtra("paging", true);
                // For a good-review tap this builds "filter=good&first=false&merchantcode="
                // followed by the merchant code, asking for the full paged list rather than the
                // first-page summary.
                intent.putExtra("parameter", "filter=" + filter + "&first=false" + "&merchantcode=" + mMerchantCode);
                intent.putExtra("explainNoneData", getString(R.string.no_such_comments));
                startActivity(intent);
                break;
            }
            // Adds or removes the favorite depending on the current m_bFavorite.
            case R.id.base_lay_botton_favorite:
                favorite();
                break;
            case R.id.base_lay_button_share: {
                InitialisInfo initInfo = InitData.getInitialisInfo();
                // Sharing needs a logged-in member; otherwise the login screen opens and nothing
                // is shared.
                if (isLoggedIn()) {
                    JJHUtil.share(this, mMerchantName, initInfo.getShareMerchantMessage(), m_iconUrl, ConstantPool.getShareMerchantUrl(mMerchantCode), ConstantPool.NORMAL_SHARE, "", mMerchantCode);
                } else {
                    Intent l_Intent = new Intent(this, LoginActivity.class);
                    startActivity(l_Intent);
                }
                break;
            }
            // Hides the expand control and lifts the three-line cap to 200 lines so the full
            // description shows.
            case R.id.product_show_all_description: {
                product_show_all_description.setVisibility(View.GONE);
                merchant_txt_description.setMaxLines(200);
                break;
            }
            // Makes every inflated product row visible and removes the expand control.
            case R.id.product_show_all_products: {// 展示全部产品
                product_show_all_products.setVisibility(View.GONE);
                for (View view : m_viewProduct) {
                    view.setVisibility(View.VISIBLE);
                }
                break;
            }
            // Does nothing when no promotion has been parsed; its listener is attached only when
            // the promotion has a web URL.
            case R.id.merchant_image_promotion:// 促销图片
                if (m_promotionInfo != null) {
                    String weburl = m_promotionInfo.getWebUrl();
                    Intent intent = new Intent(this, WebActivity.class);
                    intent.putExtra("weburl", weburl);
                    intent.putExtra("title", m_promotionInfo.getPromotionName());
                    startActivity(intent);
                }
                break;
            case R.id.merchant_notice_icon_down:
            case R.id.merchant_txt_notice: {
                // 展开公告的收缩闭
                Object obj = v.getTag();
                Object objView = v.getTag(R.id.merchant_txt_notice);
                if (obj == null || objView == null)
                    break;
                MerchantNotice mn = (MerchantNotice) obj;
                // If the notice is expanded now, collapse it: down arrow, brief text, brief flag
                // set.
                if (!mn.getIsBrief()) {
                    merchant_notice_icon_down.setImageResource(R.drawable.ic_list_arrow_down);
                    mn.setIsBrief(true);

                    String snotice = merchantNotice.getPublisTime();
                    // pos1 is the length of the publish time, so the first span colors only the
                    // time; with a 10-character time the time covers 0 to 10 and the full-width
                    // colon plus notice follow.
                    int pos1 = snotice.length();
                    snotice = StringUtil.getBrefMerchantNotice(snotice + "：" + merchantNotice.getNotice());
                    int pos2 = snotice.length();
                    SpannableString ss = new SpannableString(snotice);
                    // pos2 is the length after shortening, so the second span ends at the brief
                    // text's end rather than the full notice's.
                    ss.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.mediumaquamarine)), 0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.dark_gray_text)), pos1, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView tv = (TextView) objView;
                    tv.setText(ss);
                } else {
                    merchant_notice_icon_down.setImageResource(R.drawable.ic_list_arrow_up);
                    // Expand branch: rebuilds the uncut "time：notice" text with the same two color
                    // spans and clears the brief flag.
                    String snotice = merchantNotice.getPublisTime();
                    int pos1 = snotice.length();
                    snotice = snotice + "：" + merchantNotice.getNotice();
                    int pos2 = snotice.length();
                    SpannableString ss = new SpannableString(snotice);
                    ss.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.mediumaquamarine)), 0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.dark_gray_text)), pos1, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView tv = (TextView) objView;
                    tv.setText(ss);

                    mn.setIsBrief(false);
                }
                break;
            }
            // The image viewer always opens; it gets the count and numbered picture extras only
            // when pictures were parsed.
            case R.id.merchant_icon:
                Intent picInt = new Intent(this, ShowImagesActivity.class);
                if (pictures != null) {
                    int size = pictures.size();
                    picInt.putExtra("imagecount", size);
                    // Keys are 1-based to match the server's numbering, so the first picture is
                    // sent as title_1, url_1, width_1 and height_1.
                    for (int n = 0; n < size; n++) {
                        PictureInfo info = pictures.get(n);
                        picInt.putExtra("title_" + (n + 1), info.title);
                        picInt.putExtra("url_" + (n + 1), info.picUrl);
                        picInt.putExtra("width_" + (n + 1), info.width);
                        picInt.putExtra("height_" + (n + 1), info.height);
                    }

                }
                startActivity(picInt);
                break;
            // Product rows carry their MerchantProductInfo as the tag; any other tag leaves the
            // click unhandled.
            case R.id.product_record_relayout: {
                Object obj = v.getTag();
                if (obj == null || !(obj instanceof MerchantProductInfo))
                    break;

                MerchantProductInfo info = (MerchantProductInfo) obj;
                boolean bInfo = false;
                // Extended info wins: such products open ProductInfoActivity and skip the
                // public-product lookup; only when neither source exists is the toast shown.
                if (info.getHasExtendInfo() > 0) {
                    bInfo = true;
                    Intent intent = ProductInfoActivity.getStartIntent(this, getString(R.string.string_product_info), info.getProductCode(), mMerchantType, true,info.mMerchantCode);
                    // Request code 1015 is matched in onActivityResult, where RESULT_OK reloads
                    // the whole merchant detail.
                    startActivityForResult(intent, 1015);
                }
                if (!bInfo && !StringUtil.isEmpty(info.getPublicProductCode())) {
                    LoadServerDataAPI.loadPublicProductInfoAndShow(this, info.getPublicProductCode());
                    bInfo = true;
                }

                if (!bInfo) {
                    JJHUtil.showToast(getApplicationContext(), "该产品没有详细信息");
                }
                break;
            }
            // Builds an order for this merchant and hands the direct-pay rule parsed from the
            // detail reply to the payment screen.
            case R.id.txt_direct_pay: {
                OrderData orderData = new OrderData(mMerchantCode, mMerchantName, "", "", 0.01, null);
                Intent derect_intent = DirectPayActivity.getStartIntent(this, orderData, mDirectPayRule);
                startActivity(derect_intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen refetches only while no detail response has parsed fully, so a
        // failed or interrupted load is retried on each resume.
        if (!m_bLoaded) {
            loadDetailInfo();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the merchant code, member code, current location and wholesale flag as one JSON
     * parameter; the callback fills every detail section and sets m_bLoaded when it finishes
     * without a JSON error.
     */
    private void loadDetailInfo() {
        String membercode = InitData.getMemberCode(getApplicationContext());
        String strLng = "";
        String strLat = "";
        BDLocation loc = JJHUtil.getLocation();
        if (loc != null) {
            double lng = loc.getLongitude();
            double lat = loc.getLatitude();
            // Location is sent only when a coordinate exceeds 0.001; a missing fix or one near (0,
            // 0) sends empty strings, so the server gets no position.
            if (lng > 0.001 || lat > 0.001) {
                strLng = "" + lng;
                strLat = "" + lat;
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("merchantcode", mMerchantCode);
            json.put("membercode", membercode);
            json.put("lat", strLat);
            json.put("lng", strLng);
            // The wholesale flag is sent as the string "1" or "0", not as a boolean.
            json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
        } catch (JSONException e1) {

        }
        String strParameter = json.toString();
        // The callback runs after the request completes and may arrive after the user has left the
        // screen.
        LoadServerDataAPI.loadDataFromServer(this, "CMD_MerchantInfo", strParameter, new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                LongLog.loge(tag, resultMessage);
                // Replies that arrive after the activity has started finishing are dropped, so
                // finished views are not touched.
                if (isFinishing())
                    return;
                // Success needs no error code and a reply of at least 20 characters; anything
                // shorter is treated as a failure and shows the failed view.
                if ((StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20)) {
                    JSONObject jsonObject = null;
                    JSONTokener tokener = new JSONTokener(resultMessage);
                    try {
                        // The parsed value is cast to JSONObject, so a reply whose top level is an
                        // array fails here with a ClassCastException.
                        Object obj = tokener.nextValue();
                        if (obj != null)
                            jsonObject = (JSONObject) obj;

                        mMerchantName = jsonObject.optString("name");
                        m_strAddress = jsonObject.optString("addr");
                        merchant_txt_address.setText(m_strAddress);
                        merchant_txt_name.setText(mMerchantName);


                        // Missing numbers fall back to defaults: type -1 and score 0.
                        mMerchantType = jsonObject.optInt("type", -1);
                        m_iconUrl = jsonObject.optString("image");
                        // The rating bar always takes the score; the numeric label below is
                        // written only for scores above 0.5.
                        float score = (float) jsonObject.optDouble("score", 0);
                        merchant_rating_evaluate.setRating(score);
                        String typeCode = jsonObject.optString("typecode");
                        String percapita = jsonObject.optString("percapitaconsume");
                        // For example percapitaconsume "50" shows "￥50/人" when typecode equals the
                        // fixed code and "￥50起" otherwise; an empty value hides the label.
                        if (!StringUtil.isEmpty(percapita)) {
                            String str = "￥" + percapita;
                            if (typeCode.equals("11111111")) {
                                str += "/人";
                            } else {
                                str += "起";
                            }
                            merchant_txt_percapita.setText(str);
                        } else {
                            merchant_txt_percapita.setVisibility(View.GONE);
                        }
                        // "##0.0" gives one decimal, so a score of 3.6 shows "3.6分" and 4.0 shows
                        // "4.0分"; scores up to 0.5 leave the label as it was.
                        if (score > 0.5) {
                            DecimalFormat frm = new DecimalFormat("##0.0");
                            merchant_txt_score.setText(frm.format(score) + "分");
                        }

                        // The same loading bitmap serves as both the placeholder and the failure
                        // image for the header picture.
                        Bitmap bm2 = ImageUtil.getLoadingBitmapBig(MerchantDetailActivity.this);
                        JJHUtil.getFinalBitmap(MerchantDetailActivity.this).display(merchant_icon, m_iconUrl, bm2, bm2);

                        m_strDis = jsonObject.optString("distance");
                        m_strPhone = jsonObject.optString("phone");
                        m_strLng = jsonObject.optString("lng");
                        m_strLat = jsonObject.optString("lat");
                        m_strBaiduLng = jsonObject.optString("baidulng");
                        m_strBaiduLat = jsonObject.optString("baidulat");
                        // A status other than 1 shows the off-shelf dialog, and the status switch
                        // below can open a second one; parsing still goes on after either.
                        if (jsonObject.optInt("status") != 1) {
                            showDialogAndFinish(getString(R.string.off_the_shelf_title), getString(R.string.merchant_off_the_shelf));
                        }
                        int state = jsonObject.optInt("status");
                        if (state == 2) {
                            showDialogAndFinish(getString(R.string.off_the_shelf_title), getString(R.string.merchant_off_the_shelf));
                        } else if (state == 0) {
                            showDialogAndFinish(getString(R.string.no_open_title), getString(R.string.merchant_no_open));
                        }

                        int favorite = jsonObject.optInt("favorite");
                        // The image count drives both the label and the gallery; with zero images
                        // the label is hidden and no click listener is attached to the header
                        // picture.
                        int imagecount = jsonObject.optInt("imagecount");
                        String strImageCount = getString(R.string.string_image_count);
                        // The string resource holds a literal "%1" token that is replaced by the
                        // image count, not a format specifier.
                        strImageCount = strImageCount.replace("%1", "" + imagecount);
                        merchant_txt_icon_count.setText(strImageCount);
                        if (imagecount > 0) {
                            if (pictures == null)
                                pictures = new ArrayList<PictureInfo>();
                            else
                                pictures.clear();
                            // Missing numbered keys become empty strings and zero sizes instead of
                            // being skipped, so pictures always has exactly imagecount entries.
                            for (int n = 0; n < imagecount; n++) {
                                PictureInfo info = new PictureInfo();
                                info.title = jsonObject.optString("imagetitle_" + (n + 1));
                                info.picUrl = jsonObject.optString("imageurl_" + (n + 1));
                                info.width = jsonObject.optInt("imagewidth_" + (n + 1));
                                info.height = jsonObject.optInt("imageheight_" + (n + 1));
                                pictures.add(info);
                            }
                            merchant_icon.setClickable(true);
                            merchant_icon.setOnClickListener(MerchantDetailActivity.this);
                        } else {
                            merchant_txt_icon_count.setVisibility(View.INVISIBLE);
                        }

                        // m_bFavorite is shared with favorite(), which sends the opposite
                        // operation and flips it on success.
                        m_bFavorite = favorite > 0;
                        setFavoriteImage();

                        String description = jsonObject.optString("description");

                        // The promotion fields are read with getString and getInt, so a missing
                        // key throws JSONException and stops parsing of every section after this
                        // point.
                        if (!StringUtil.isEmpty(jsonObject.optString("merchantpromotion"))) {// 如果有促销
                            Object jObj = jsonObject.opt("promotion");
                            if (jObj != null) {
                                JSONObject jPromotion = (JSONObject) jObj;
                                m_promotionInfo = new PromotionInfo(jPromotion);
                                m_promotionInfo.setPromotionCode(StringUtil.trim(jPromotion.getString("code")));
                                m_promotionInfo.setPromotionName(StringUtil.trim(jPromotion.getString("name")));
                                m_promotionInfo.setWebUrl(StringUtil.trim(jPromotion.getString("weburl")));
                                m_promotionInfo.setIconUrl(StringUtil.trim(jPromotion.getString("icon")));
                                m_promotionInfo.setImageUrl(StringUtil.trim(jPromotion.getString("imageurl")));
                                m_promotionInfo.setImageWidth(jPromotion.getInt("imagewidth"));
                                m_promotionInfo.setImageHeight(jPromotion.getInt("imageheight"));
                                m_promotionInfo.setBeginTime(StringUtil.trim(jPromotion.getString("begintime")));
                                m_promotionInfo.setEndTime(StringUtil.trim(jPromotion.getString("endtime")));
                                m_promotionInfo.setNotice(StringUtil.trim(jPromotion.getString("notice")));
                                m_promotionInfo.setRemark(StringUtil.trim(jPromotion.getString("remark")));

                                m_promotionInfo.setMerchantImageUrl(StringUtil.trim(jPromotion.getString("merchantimageurl")));
                                m_promotionInfo.setMerchantImageWidth(jPromotion.getInt("merchantimagewidth"));
                                m_promotionInfo.setMerchantImageHeight(jPromotion.getInt("merchantimageheight"));

                            }
                        }

                        // The banner needs a promotion with a merchant image URL; it is drawn to
                        // the given width and height and scaled horizontally, with transparent
                        // placeholders.
                        if (m_promotionInfo != null && !StringUtil.isEmpty(m_promotionInfo.getMerchantImageUrl())) {
                            FinalBitmap finalMap = JJHUtil.getFinalBitmap(getApplicationContext());
                            Bitmap bm = ImageUtil.getTransparentBitmap(getApplicationContext());
                            finalMap.display(merchant_image_promotion, m_promotionInfo.getMerchantImageUrl(), m_promotionInfo.getMerchantImageWidth(), m_promotionInfo.getMerchantImageHeight(), bm, bm, BitmapDisplayConfig.DisplayScaleType.horizontal);

                            if (!StringUtil.isEmpty(m_promotionInfo.getWebUrl()))
                                merchant_image_promotion.setOnClickListener(MerchantDetailActivity.this);
                        } else {
                            merchant_lay_promotion.setVisibility(View.GONE);
                        }
                        // The return section only becomes visible here and is never hidden, so its
                        // layout default decides what shows when returns are unsupported.
                        int gift = jsonObject.optInt("gift");
                        IsSupportReturn = jsonObject.optInt("supportreturn");
                        if (IsSupportReturn > 0) {
                            merchant_lay_return_explain.setVisibility(View.VISIBLE);
                            // 显示退货说明
                            String returnTitle = jsonObject.optString("returntitle");
                            if (!StringUtil.isEmpty(returnTitle))
                                merchant_txt_return_title.setText(returnTitle);
                            ReturnExplanation = jsonObject.optString("returnexplanation");
                            merchant_txt_return_exp.setText(ReturnExplanation);
                        }
                        if (gift > 0) {
                            merchant_lay_gift.setVisibility(View.VISIBLE);
                            String gifttitle = jsonObject.optString("gifttitle");
                            merchant_txt_gift_title.setText(gifttitle);
                            String giftcontent = jsonObject.optString("giftcontent");
                            merchant_txt_gift_content.setText(giftcontent);
                            String gifttime = jsonObject.optString("gifttime");
                            merchant_txt_gifttime.setText(gifttime);
                        } else {
                            merchant_lay_gift.setVisibility(View.GONE);
                        }
                        String shoptime = jsonObject.optString("shoptime");

                        // An empty description hides the whole text container; a non-empty one is
                        // laid out only on the first successful load.
                        if (!StringUtil.isEmpty(description)) {
                            merchant_txt_description.setText(description);
                            if (!m_bLoaded) {
                                // Line counting is deferred because getLineCount gives the real
                                // number only after the TextView has been laid out; three lines or
                                // fewer hide the expand control.
                                final DelayExecute linesExcute = new DelayExecute(new DelayExecute.ExecuteObject() {
                                    @Override
                                    public void execute() {
                                        if (merchant_txt_description.getLineCount() <= 3) {
                                            product_show_all_description.setVisibility(View.GONE);
                                        } else {
                                            merchant_txt_description.setEllipsize(TextUtils.TruncateAt.END);
                                            product_show_all_description.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, 1);
                                // Runs first: sets promotion and description visibility, then
                                // starts linesExcute, so lines are counted after the description
                                // block is shown.
                                final DelayExecute descExcute = new DelayExecute(new DelayExecute.ExecuteObject() {
                                    @Override
                                    public void execute() {
                                        if (m_promotionInfo != null && !StringUtil.isEmpty(m_promotionInfo.getMerchantImageUrl())) {
                                            merchant_lay_promotion.setVisibility(View.VISIBLE);
                                        } else {
                                            merchant_lay_promotion.setVisibility(View.GONE);
                                        }

                                        merchant_lay_description.setVisibility(View.VISIBLE);
                                        linesExcute.execute(new Integer[0]);
                                    }
                                }, 1);
                                descExcute.execute(new Integer[0]);
                            }
                        } else {
                            merchant_lay_text.setVisibility(View.GONE);
                        }
                        merchant_txt_shoptime.setText(shoptime);
                        // Each amenity icon is switched to its "have" drawable only for values
                        // above zero; otherwise the layout's own image stays.
                        int iswifi = jsonObject.optInt("iswifi");
                        int ispark = jsonObject.optInt("ispark");
                        int iscard = jsonObject.optInt("iscard");
                        if (iswifi > 0) {
                            merchant_icon_wifi.setImageResource(R.drawable.icon_have_wifi);
                        }

                        if (ispark > 0) {
                            merchant_icon_park.setImageResource(R.drawable.icon_have_parking);
                        }
                        if (iscard > 0) {
                            merchant_icon_card.setImageResource(R.drawable.icon_have_card);
                        }

                        // The product list is rebuilt from "product_1" up to
                        // "product_<productcount>"; missing entries are skipped.
                        int productcount = jsonObject.optInt("productcount");
                        if (productcount > 0) {
                            m_viewProduct.clear();
                            merchant_linelay_products.removeAllViews();
                            // Read once per rebuild; when true every row shows the block-price
                            // text instead of a number.
                            boolean shouldBlockPrice = InitData.shouldBlockWholesalePrice();
                            for (int n = 0; n < productcount; n++) {
                                Object jObj = jsonObject.opt("product_" + (n + 1));
                                if (jObj != null) {
                                    MerchantProductInfo info = new MerchantProductInfo();
                                    JSONObject jMerchant = (JSONObject) jObj;
                                    info.parse(jMerchant);
                                    info.clearSnapUpInfoIfNotValid();

                                    // Products with an empty, zero, negative or unparseable price
                                    // are skipped entirely: no entry in m_products and no row.
                                    String price = StringUtil.trim(jMerchant.optString("price"));
                                    try {
                                        if (!StringUtil.isEmpty(price) && Utility.convertDouble(price) > 0.00) {
                                            info.setPrice(price);
                                        } else {
                                            continue;
                                        }
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                    // An unusable original price is stored as an empty string so
                                    // no struck-through price appears for it.
                                    String originalPrice = StringUtil.trim(jMerchant.optString("originalprice"));
                                    try {
                                        if (!StringUtil.isEmpty(originalPrice) && Utility.convertDouble(originalPrice) > 0.00) {
                                            info.setOriginalPrice(originalPrice);
                                        } else {
                                            info.setOriginalPrice("");
                                        }
                                    } catch (NumberFormatException e) {
                                        info.setOriginalPrice("");
                                    }

                                    // These fields use getString and getInt, so one product
                                    // missing any key throws and ends parsing of products, notices
                                    // and direct pay.
                                    info.setProductCode(StringUtil.trim(jMerchant.getString("code")));
                                    info.setProductName(StringUtil.trim(jMerchant.getString("name")));
                                    info.setIconUrl(StringUtil.trim(jMerchant.getString("icon")));
                                    info.setNotice(StringUtil.trim(jMerchant.getString("notice")));
                                    info.setWebUrl(StringUtil.trim(jMerchant.getString("weburl")));
                                    info.setPriceUnit(StringUtil.trim(jMerchant.getString("priceunit")));
                                    info.setRemark(StringUtil.trim(jMerchant.getString("remark")));
                                    info.setPublicProductCode(StringUtil.trim(jMerchant.getString("publicproductcode")));
                                    info.setHasExtendInfo(jMerchant.getInt("hasextendinfo"));
                                    info.setProductTypeCode(StringUtil.trim(jMerchant.getString("productTypeCode")));
                                    // Every product gets sort -1 and the catch-all type name, and
                                    // carries this merchant's code for ProductInfoActivity.
                                    info.setSort(-1);
                                    info.setTypeName("全部分类");
                                    info.mMerchantCode =  mMerchantCode;
                                    m_products.add(info);
                                    // Rows are inflated without a parent and added to the list
                                    // later, once their price and activity rows are filled.
                                    View view = m_inflater.inflate(R.layout.view_product_item, null);
                                    m_viewProduct.add(view);
                                    View clickView = view.findViewById(R.id.product_record_relayout);
                                    ImageView icon = (ImageView) view.findViewById(R.id.product_icon_record);
                                    FinalBitmap map = JJHUtil.getFinalBitmap(MerchantDetailActivity.this);
                                    map.display(icon, info.getIconUrl());
                                    TextView title = (TextView) view.findViewById(R.id.product_txt_record_name);
                                    title.setText(info.getProductName());
                                    TextView content = (TextView) view.findViewById(R.id.product_txt_record_content);
                                    content.setText(info.getNotice());

                                    TextView txtPrice = (TextView) view.findViewById(R.id.product_txt_record_money);
                                    double dPrice = Utility.convertDouble(info.getPrice());
                                    double dOriginalPrice = Utility.convertDouble(info.getOriginalPrice());

                                    // With a snap-up, the original price is raised to at least the
                                    // normal price and the shown price becomes the sale price;
                                    // price 80, original 100, sale 60 shows 60 with 100 struck
                                    // through.
                                    if (info.mSnapUpInfo != null) {
                                        if (dOriginalPrice < dPrice)
                                            dOriginalPrice = dPrice;
                                        dPrice = info.mSnapUpInfo.SalePrice;
                                    }

                                    // Blocking replaces only the displayed price; the
                                    // struck-through original price below is still decided from
                                    // the numbers.
                                    if (shouldBlockPrice)
                                        txtPrice.setText(getString(R.string.block_price));
                                    else
                                        txtPrice.setText(getSimpleDoubleString(dPrice, 0.01));

                                    TextView priceUnit = (TextView) view.findViewById(R.id.product_txt_record_priceunit);
                                    priceUnit.setText(info.getPriceUnit());
                                    TextView txtOriginalPrice = (TextView) view.findViewById(R.id.product_txt_record_original_price);

                                    // The original price is struck through only when it is
                                    // positive and above the shown price, for example 100 over 80;
                                    // equal prices hide it.
                                    try {
                                        if (dOriginalPrice > 0 && dPrice < dOriginalPrice) {
                                            txtOriginalPrice.setText(getSimpleDoubleString(dOriginalPrice, 0.01));
                                            txtOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                            txtOriginalPrice.setVisibility(View.VISIBLE);
                                        } else {
                                            txtOriginalPrice.setVisibility(View.GONE);
                                        }
                                    } catch (NumberFormatException e) {
                                        txtOriginalPrice.setVisibility(View.GONE);
                                    }

                                    merchant_linelay_products.addView(view);
                                    // The click view carries the product as its tag so onClick can
                                    // recover it.
                                    clickView.setOnClickListener(MerchantDetailActivity.this);
                                    clickView.setTag(info);

                                    ViewGroup layoutActivity = (ViewGroup) view.findViewById(R.id.layout_activity);

                                    // Wholesale members see the introducer feedback score, others
                                    // the normal one; a score above zero adds a row whose text
                                    // comes from MessageFormat replacing {0} in the score
                                    // description.
                                    int feedbackScore = InitData.getIsWholesalePrice() ? info.IntroducerFeedbackScore : info.NormalFeedbackScore;

                                    if (feedbackScore > 0) {
                                        View itemActivityView = View.inflate(MerchantDetailActivity.this, R.layout.item_activity, null);
                                        ((TextView) itemActivityView.findViewById(R.id.txt_key)).setText(getString(R.string.score));
                                        String desc = getString(R.string.score_desc);
                                        desc = MessageFormat.format(desc, feedbackScore);
                                        ((TextView) itemActivityView.findViewById(R.id.txt_desc)).setText(desc);

                                        layoutActivity.addView(itemActivityView);
                                        layoutActivity.setVisibility(View.VISIBLE);
                                    }

                                    // A valid snap-up adds a second activity row showing its
                                    // instruction; either row also makes the activity container
                                    // visible.
                                    if (info.mSnapUpInfo != null && info.mSnapUpInfo.isValid()) {
                                        View itemActivityView = View.inflate(MerchantDetailActivity.this, R.layout.item_activity, null);
                                        ((TextView) itemActivityView.findViewById(R.id.txt_key)).setText(getString(R.string.snap_up_2));

                                        ((TextView) itemActivityView.findViewById(R.id.txt_desc)).setText(info.mSnapUpInfo.SeckillInstruction);

                                        layoutActivity.addView(itemActivityView);
                                        layoutActivity.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // 展开按钮始终隐藏
                            if (productcount <= FIRT_MERCHANT_COUNT) {
                                product_show_all_products.setVisibility(View.GONE);
                            } else {
                                product_show_all_products.setVisibility(View.GONE);
                            }
                            // 如果发布的商品为空，则去掉商品列表
                            if (m_products.size() == 0) {
                                merchant_lay_products.setVisibility(View.GONE);
                            }
                        } else {

                            merchant_lay_products.setVisibility(View.GONE);
                        }

                        // 展示商家的公告
                        int noticecount = jsonObject.optInt("noticecount");
                        // A positive notice count shows the notice block; otherwise the whole
                        // block is hidden.
                        if (noticecount > 0) {

                            merchant_lay_notice.setVisibility(View.VISIBLE);

                            int n = 0;
                            // n is fixed at 0, so only "notice_1" is ever read; further notices
                            // are reached through the more button.
                            if (n < noticecount) {
                                Object jObj = jsonObject.opt("notice_" + (1));
                                if (jObj != null) {
                                    JSONObject jNotice = (JSONObject) jObj;
                                    merchantNotice.setNotice(jNotice.getString("notice"));
                                    merchantNotice.setPublisTime(jNotice.getString("publishtime"));

                                    String snotice = merchantNotice.getPublisTime();
                                    int pos1 = snotice.length();
                                    snotice = snotice + "：" + merchantNotice.getNotice();

                                    // 是否要显示展开
                                    if (snotice.length() > 90) {
                                        // Combined text over 90 characters is shortened, stored as
                                        // the brief notice, and both the arrow and the text get
                                        // the tags and listener that onClick needs for toggling.
                                        snotice = StringUtil.getBrefMerchantNotice(snotice);
                                        merchantNotice.setBriefNotice(snotice);
                                        merchantNotice.setIsBrief(true);

                                        merchant_notice_icon_down.setVisibility(View.VISIBLE);

                                        merchant_notice_icon_down.setOnClickListener(MerchantDetailActivity.this);
                                        merchant_notice_icon_down.setTag(merchantNotice);
                                        merchant_notice_icon_down.setTag(R.id.merchant_txt_notice, merchant_txt_notice);
                                        merchant_txt_notice.setOnClickListener(MerchantDetailActivity.this);
                                        merchant_txt_notice.setTag(merchantNotice);
                                        merchant_txt_notice.setTag(R.id.merchant_txt_notice, merchant_txt_notice);
                                    } else {
                                        merchant_notice_icon_down.setVisibility(View.GONE);
                                    }

                                    // pos1 still marks the end of the publish time, so the time is
                                    // colored and the rest, shortened or not, gets the gray span.
                                    int pos2 = snotice.length();
                                    SpannableString ss = new SpannableString(snotice);
                                    ss.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.mediumaquamarine)), 0, pos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ss.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.dark_gray_text)), pos1, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    merchant_txt_notice.setText(ss);
                                }
                            }

                            // The more button and its listener appear only when the server flags
                            // further notices.
                            if (jsonObject.optInt("noticemore") > 0) {
                                merchant_btn_more_notice.setVisibility(View.VISIBLE);
                                merchant_btn_more_notice.setOnClickListener(MerchantDetailActivity.this);
                            } else {
                                merchant_btn_more_notice.setVisibility(View.GONE);
                            }

                        } else {
                            merchant_lay_notice.setVisibility(View.GONE);
                        }

                        // Direct pay is offered only when a "directpay" object has
                        // SupportDirectPay equal to 1; otherwise the coupon-and-favourite block is
                        // hidden.
                        JSONObject directPayJson = jsonObject.optJSONObject("directpay");

                        if (directPayJson != null && directPayJson.optInt("SupportDirectPay") == 1) {
                            findViewById(R.id.txt_direct_pay).setVisibility(View.VISIBLE);

                            mDirectPayRule.parse(directPayJson);
                            // Whatever parse set for auto-selection is overridden to false here.
                            mDirectPayRule.mCanAutoSelectFirst = false;

                            String freeDesc = "";
                            // "full" tiers are checked in order and joined with full-width commas.
                            if (mDirectPayRule.getType().equals("full")) {
                                double[] values = new double[3];
                                values[0] = mDirectPayRule.getFullValue1();
                                values[1] = mDirectPayRule.getFullValue2();
                                values[2] = mDirectPayRule.getFullValue3();

                                double[] discounts = new double[3];
                                discounts[0] = mDirectPayRule.getFullDiscount1();
                                discounts[1] = mDirectPayRule.getFullDiscount2();
                                discounts[2] = mDirectPayRule.getFullDiscount3();
                                for (int i = 0; i < 3; i++) {
                                    // A tier counts only if its discount is positive and smaller
                                    // than its threshold; values 100, 200, 0 with discounts 10,
                                    // 30, 0 give "满100减10，满200减30，".
                                    if (discounts[i] > 0 && values[i] > discounts[i]) {
                                        freeDesc += "满" + String.format("%.0f", values[i]) + "减" + String.format("%.0f", discounts[i]) + "，";
                                    }
                                }
                                if (!StringUtil.isEmpty(freeDesc)) {
                                    // Removes the trailing full-width comma left by the tier loop.
                                    freeDesc = freeDesc.substring(0, freeDesc.length() - 1);
                                }
                            } else if (mDirectPayRule.getType().equals("rate")) {
                                // A rate of 0.8 becomes 8 and shows "超值8折", 0.75 becomes 7.5 and
                                // shows "超值7.5折"; a rate of 1 or more leaves the text empty.
                                double rate = mDirectPayRule.getDiscountRate() * 10;
                                if (rate < 10) {
                                    freeDesc = "超值";
                                    if (rate == (int) rate) {
                                        freeDesc += (int) rate;
                                    } else {
                                        freeDesc += String.format("%.1f", rate);
                                    }
                                    freeDesc += "折";
                                }

                            } else if (mDirectPayRule.getFirstTimeDiscount() > 0) {
                                // The first-time discount is used only when the type is neither
                                // "full" nor "rate".
                                freeDesc = "新客减" + getSimpleDoubleString(mDirectPayRule.getFirstTimeDiscount(), 0.01) + "元";
                            } else if (mDirectPayRule.mSupportUseCoupon && mDirectPayRule.mLimitAmount > 0 && mDirectPayRule.mMaxUsingCouponAmount > 0) {
                                // Needs coupon support with a positive limit and a positive
                                // maximum coupon amount; the increment flag adds the "每" prefix.
                                freeDesc = mDirectPayRule.mIsCouponIncrement ? "每" : "";
                                freeDesc += "满" + getSimpleDoubleString(mDirectPayRule.mLimitAmount, 0.0) + "可用" + getSimpleDoubleString(mDirectPayRule.mMaxUsingCouponAmount, 0.01) + "元红包";
                            } else {
                                // Used when no discount rule applies.
                                freeDesc = "消费后买单";
                            }
                            // An empty description leaves the label's previous text in place
                            // instead of blanking it.
                            if (!StringUtil.isEmpty(freeDesc)) {
                                ((TextView) findViewById(R.id.txt_free_desc)).setText(freeDesc);
                            }
                            findViewById(R.id.coupon_and_favourate).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.coupon_and_favourate).setVisibility(View.GONE);
                        }

                        // Reached only when every section parsed without a JSON error; then the
                        // loading, face and failed overlays are removed.
                        m_bLoaded = true;
                        hideLoadingView();
                        hideLoadingFaceView();
                        hideLoadFailedView();

                    } catch (JSONException e) {
                        // On a JSON error m_bLoaded stays false and the loading views stay as they
                        // were, so the next onResume tries again.
                        Log.d("maplink", "MerchantDetailActivity loadDetailInfo:" + e.getMessage());
                    }
                } else {
                    // Failure starts a network check and shows the server message, or a generic
                    // refresh warning when the message is empty, then the failed view.
                    NetWorkUtil.beginCheckNetwork();
                    if (StringUtil.isEmpty(resultMessage)) {
                        JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                    } else {
                        JJHUtil.showToast(getApplicationContext(), resultMessage);
                    }
                    showLoadFailedView();
                }

            }
        });
    }

    /**
     * Toggles this merchant's favorite state on the server; the local flag and icon change only
     * after an "OK" reply.
     */
    private void favorite() {
        // Continues only when startLoginActivityIfNotLoggedIn returns true; otherwise nothing is
        // sent.
        if (startLoginActivityIfNotLoggedIn(0)) {
            MemberInfo member = InitData.getMemberInfo(getApplicationContext());
            String membercode = "";

            // The button stays disabled until the reply arrives, which blocks duplicate toggles
            // while a request is pending.
            base_lay_botton_favorite.setEnabled(false);

            if (member != null) {
                membercode = member.getMemberCode();
            }

            JSONObject json = new JSONObject();
            try {
                json.put("code", mMerchantCode);
                json.put("type", "merchant");
                json.put("membercode", membercode);
                // ope is 1 to add when not yet a favorite and 0 to remove when already one.
                json.put("ope", !m_bFavorite ? 1 : 0);

            } catch (JSONException e1) {

            }
            String strParameter = json.toString();
            LoadServerDataAPI.loadDataFromServer(this, "CMD_Favorite", strParameter, new DataLoadedCallback() {
                @Override
                public void dataLoadedCallback(String errorCode, String resultMessage) {
                    if (isFinishing())
                        return;
                    // Re-enabled for both success and failure replies; only a reply arriving while
                    // finishing leaves it disabled.
                    base_lay_botton_favorite.setEnabled(true);
                    if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {

                        JSONObject jsonObject = null;
                        JSONTokener tok = new JSONTokener(resultMessage);
                        try {
                            Object obj = tok.nextValue();
                            if (obj != null)
                                jsonObject = (JSONObject) obj;
                            // Any reply whose "ret" is not "OK" changes nothing and shows no
                            // toast.
                            if (jsonObject.optString("ret").equals("OK")) {
                                m_bFavorite = !m_bFavorite;
                                setFavoriteImage();
                                String strToast = "收藏成功";
                                if (!m_bFavorite)
                                    strToast = "收藏已取消";
                                JJHUtil.showToast(getApplicationContext(), strToast);
                                // Marks the result OK so the screen that opened this one can see
                                // that the favorite state changed.
                                setResult(RESULT_OK, getIntent());
                            }
                        } catch (JSONException e) {
                            Log.d("maplink", "MerchantDetailActivity favorite:" + e.getMessage());
                        }

                    } else {
                        NetWorkUtil.beginCheckNetwork();
                        if (StringUtil.isEmpty(resultMessage)) {
                            JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                        } else {
                            JJHUtil.showToast(getApplicationContext(), resultMessage);
                        }
                    }
                }
            });
        }
    }

    // 获得用户评论
    private void loadCommnetInfo() {

        // Requests the first page of reviews, shows the per-category counts on the filter buttons,
        // and appends one inflated row per review to the comment layout.
        JSONObject json = new JSONObject();
        try {
            // With first=true the parameter reads "merchantcode=<code>&first=true", unlike the
            // paged list, which sends first=false and a filter.
            json.put("parameter", "merchantcode=" + mMerchantCode + "&first=true");

        } catch (JSONException e1) {

        }
        String strParameter = json.toString();
        LoadServerDataAPI.loadDataFromServer(this, "BL_MerchantComments", strParameter, new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                if (isFinishing())
                    return;
                if ((StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20)) {
                    JSONObject jsonObject = null;
                    JSONTokener tokener = new JSONTokener(resultMessage);
                    try {
                        Object obj = tokener.nextValue();
                        if (obj != null)
                            jsonObject = (JSONObject) obj;
                        // A missing count reads as 0, which hides the review section and skips the
                        // row loop.
                        int count = jsonObject.optInt("commentcount");

                        if (m_comments == null)
                            m_comments = new ArrayList<UserCommentInfo>();
                        // Parsed reviews replace the previous set, so m_comments always matches
                        // the latest response.
                        m_comments.clear();

                        if (count > 0) {
                            merchant_lay_comment.setVisibility(View.VISIBLE);

                            // Category totals come from their own keys, so the button numbers can
                            // differ from the number of rows shown.
                            int all = jsonObject.optInt("all");
                            int good = jsonObject.optInt("good");
                            int communis = jsonObject.optInt("communis");
                            int notgood = jsonObject.optInt("notgood");
                            merchant_button_all_comments.setText(getString(R.string.string_all) + "(" + all + ")");
                            merchant_button_good_comments.setText(getString(R.string.string_good_comment) + "(" + good + ")");
                            merchant_button_communis_comments.setText(getString(R.string.string_communis_comment) + "(" + communis + ")");
                            merchant_button_notgood_comments.setText(getString(R.string.string_notgood_comment) + "(" + notgood + ")");

                            merchant_button_all_comments.setOnClickListener(MerchantDetailActivity.this);
                            merchant_button_good_comments.setOnClickListener(MerchantDetailActivity.this);
                            merchant_button_communis_comments.setOnClickListener(MerchantDetailActivity.this);
                            merchant_button_notgood_comments.setOnClickListener(MerchantDetailActivity.this);
                        } else {
                            merchant_lay_comment.setVisibility(View.GONE);
                        }

                        // One listener shared by all rows; each arrow carries its own ImageView,
                        // comment TextView and UserCommentInfo as tags, so the rows toggle
                        // independently.
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Object obj = v.getTag(R.id.comment_icon_down);
                                Object objView = v.getTag(R.id.comment_txt_comment);
                                UserCommentInfo info = (UserCommentInfo) v.getTag();
                                if (objView != null && objView instanceof TextView) {
                                    if (!info.getIsBrief()) {
                                        ((ImageView) obj).setImageResource(R.drawable.ic_list_arrow_down);
                                        ((TextView) objView).setText(info.getBriefComment());
                                        info.setIsBrief(true);
                                    } else {
                                        ((ImageView) obj).setImageResource(R.drawable.ic_list_arrow_up);
                                        ((TextView) objView).setText(info.getComment());
                                        info.setIsBrief(false);
                                    }
                                }

                            }
                        };

                        // Rows follow "comment_1" up to "comment_<count>"; a missing entry is
                        // skipped without a row.
                        for (int n = 0; n < count; n++) {
                            Object jObj = jsonObject.opt("comment_" + (n + 1));
                            if (jObj != null) {
                                JSONObject jComment = (JSONObject) jObj;
                                UserCommentInfo info = new UserCommentInfo();
                                String memberName = jComment.optString("membername");
                                String memberCode = jComment.optString("membercode");
                                info.setMemberCode(memberCode);
                                info.setMemberName(memberName);
                                info.setMerchantCode(jComment.getString("merchantcode"));
                                info.setAppraiseTime(jComment.getString("appraisetime"));
                                info.setScore((float) jComment.getDouble("score"));
                                info.setSeqId(jComment.getString("seqid"));
                                String strComment = jComment.getString("comment");
                                // These keys use getString, getDouble and getInt, so a review
                                // missing one throws and stops the loop, leaving the earlier rows
                                // in place.
                                int replycount = jComment.getInt("replycount");

                                if (replycount > 0) {
                                    ArrayList<String> replys = new ArrayList<String>();
                                    for (int k = 0; k < replycount; k++) {
                                        // Replies use nested keys, so the second reply to the
                                        // first review is read from "comment_1_reply_2".
                                        String strReply = jComment.getString("comment_" + (n + 1) + "_reply_" + (k + 1));
                                        replys.add(strReply);
                                    }
                                    info.setReplys(replys);
                                }

                                // 大于90个字就要加展开
                                if (strComment.length() > 90) {
                                    // Reviews over 90 characters get a shortened brief text and
                                    // start collapsed.
                                    String strBrief = StringUtil.getBrefComment(strComment);
                                    info.setBriefComment(strBrief);
                                    info.setIsBrief(true);
                                }

                                info.setComment(strComment);
                                m_comments.add(info);

                                View view = m_inflater.inflate(R.layout.view_usercomment_item, null);
                                TextView v = (TextView) view.findViewById(R.id.comment_txt_member_name);
                                // The display name falls back from member name to member code to
                                // "*".
                                String name = "*";
                                if (!StringUtil.isEmpty(memberName))
                                    name = memberName;
                                else if (!StringUtil.isEmpty(memberCode))
                                    name = memberCode;
                                // Only the first and last characters are shown, so a name "Alice"
                                // shows "A**e", and "*" shows "***".
                                v.setText(name.charAt(0) + "**" + name.charAt(name.length() - 1));
                                TextView v1 = (TextView) view.findViewById(R.id.comment_txt_time);
                                v1.setText(info.getAppraiseTime());
                                TextView v2 = (TextView) view.findViewById(R.id.comment_txt_comment);
                                ImageView comment_icon_down = (ImageView) view.findViewById(R.id.comment_icon_down);

                                // Only shortened reviews show the arrow and get the tags the
                                // shared listener reads.
                                if (info.getBriefComment() != null) {

                                    v2.setText(info.getBriefComment());
                                    comment_icon_down.setVisibility(View.VISIBLE);
                                    comment_icon_down.setOnClickListener(clickListener);
                                    comment_icon_down.setTag(R.id.comment_icon_down, comment_icon_down);
                                    comment_icon_down.setTag(R.id.comment_txt_comment, v2);
                                    comment_icon_down.setTag(info);

                                } else {
                                    v2.setText(info.getComment());
                                    comment_icon_down.setVisibility(View.GONE);
                                }

                                RatingBar bar = (RatingBar) view.findViewById(R.id.comment_rating_score);
                                bar.setRating(info.getScore());
                                // The reply count is stored after the row is built; the reply
                                // block below relies on the list set earlier.
                                info.setReplyCount(replycount);

                                if (replycount > 0) {
                                    ArrayList<String> replys = info.getReplys();
                                    if (replys != null && replys.size() > 0) {

                                        View layout = view.findViewById(R.id.comment_layout_reply);
                                        layout.setVisibility(View.VISIBLE);
                                        TextView reply = (TextView) view.findViewById(R.id.comment_txt_reply);
                                        String strRep = "";
                                        // Replies are joined with newlines, and the merchant-reply
                                        // prefix goes before them.
                                        for (int k = 0; k < replys.size(); k++) {
                                            if (!StringUtil.isEmpty(strRep))
                                                strRep += "\n";
                                            strRep += replys.get(k);
                                        }
                                        strRep = "商家回复:" + strRep;
                                        SpannableString ss = new SpannableString(strRep);
                                        // The span covers indices 0 to 5, which is exactly the
                                        // five-character "商家回复:" prefix.
                                        ss.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.mediumaquamarine)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        reply.setText(ss);
                                    }
                                }
                                // Rows are appended without clearing earlier ones.
                                merchant_lay_comment.addView(view);
                            }
                        }
                    } catch (JSONException e) {
                        Log.d("maplink", "MerchantDetailActivity loadDetailInfo:" + e.getMessage());
                    }
                } else {
                    NetWorkUtil.beginCheckNetwork();
                    if (StringUtil.isEmpty(resultMessage)) {
                        JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                    } else {
                        JJHUtil.showToast(getApplicationContext(), resultMessage);
                    }
                }
            }

        });
    }

    /**
     * Only request 1015, the product detail screen, is handled here; other codes go to the base
     * class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1015:
                if (resultCode == RESULT_OK) {
                    // Clearing m_bLoaded before reloading makes the load run the one-time
                    // description steps again and lets onResume retry if this load fails.
                    showLoadingFaceView();
                    m_bLoaded = false;
                    loadDetailInfo();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Only the vertical offset is used; the base class turns it into the title bar alpha.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        setScrollAlpha(y);
    }

    /**
     * @param state 0,全部评论;1，好评评论;2，中评评论;3，差评评论
     */
    private void setBtnColor(int state) {
        // State picks the highlighted button by its index in mButtons: green style for that one,
        // grey for the rest.
        for (int i = 0; i < mButtons.size(); i++) {
            if (i == state) {
                mButtons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_green);
                mButtons.get(i).setTextColor(Color.parseColor("#94cc3b"));
            } else {
                mButtons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_grey);
                mButtons.get(i).setTextColor(Color.parseColor("#333333"));
            }
        }
        // State 5 forces every button to the grey style, leaving none highlighted.
        if (state == 5) {
            for (int i = 0; i < mButtons.size(); i++) {
                mButtons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_grey);
                mButtons.get(i).setTextColor(Color.parseColor("#333333"));
            }
        }

    }

}
