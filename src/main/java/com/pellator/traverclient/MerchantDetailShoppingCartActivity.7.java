/*
 * Fetches one merchant's detail payload from the server and fills a shopping-cart style detail
 * screen with it: the header, facilities, promotion banner, description, delivery options, product
 * categories and products, cart totals and discount texts. loadDetailInfo builds a JSON request
 * from the merchant code, member code, current location and wholesale flag. It hands the request
 * to LoadServerDataAPI, and all UI work happens in the returned callback. The callback refills
 * shared lists and fields in place (types, products, cart, pictures, discount rule) and then tells
 * the adapters to redraw. A parse failure or a failed load switches the screen to a fallback state
 * instead of leaving it half empty.
 */
package com.pellator.traverclient;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.afinal.bitmap.core.BitmapDisplayConfig;
import com.baidu.location.BDLocation;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.core.DelayExecute;
import com.pellator.traverclient.data.CartInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MerchantInfoNew;
import com.pellator.traverclient.data.MerchantNewDiscountRule;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.ProductType;
import com.pellator.traverclient.data.PromotionInfo;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.ObservableScrollView;
import com.pellator.traverclient.widget.LImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Merchant detail screen with a shopping cart. Loads the merchant detail payload from the
 * server and fills the header, promotion, product list, cart totals and discount texts.
 */
public class MerchantDetailShoppingCartActivity extends BaseActivity
        implements View.OnClickListener, ObservableScrollView.ScrollViewListener {
    /**
     * Pager whose page 2 is shown, together with setSelect(2), whenever there are no products or
     * the payload cannot be parsed.
     */
    private ViewPager viewPager;
    private ImageView merchant_icon;
    private TextView merchant_txt_name;
    private TextView merchant_txt_icon_count;
    private TextView merchant_txt_address;
    private TextView merchant_txt_shoptime;
    private TextView merchant_txt_description;
    private ImageView merchant_icon_wifi;
    private ImageView merchant_icon_park;
    private ImageView merchant_icon_card;
    private TextView merchant_txt_score;
    private TextView merchant_txt_percapita;
    private RatingBar merchant_rating_evaluate;
    private LImageView merchant_image_promotion;

    private View view3;
    private View product_show_all_description;
    private FrameLayout frame_layout_shopping_cart;

    private TextView merchant_txt_return_title;
    private TextView merchant_txt_return_exp;
    private View merchant_lay_promotion;
    private View merchant_lay_return_explain;
    private View merchant_lay_description;
    private View merchant_lay_text;

    private TextView support_the_store_to_mention;
    private TextView support_business_distribution;
    private PromotionInfo m_promotionInfo;

    /**
     * Merchant code sent as "merchantcode" in the request and stamped onto every product and
     * placeholder built from the response; it must be set before loadDetailInfo runs.
     */
    private String mMerchantCode;
    private String m_strAddress;
    private String m_iconUrl;
    /**
     * Coordinates copied from the parsed merchant info; the load fills them and does not read them
     * itself.
     */
    private String m_strLat;
    private String m_strLng;
    private String m_strBaiduLng;
    private String m_strBaiduLat;
    private String m_strDis;
    private String m_strPhone;

    /**
     * Parsed merchantInfo object, replaced on every successful load and read for name, address,
     * icon, score, status, description and facility flags.
     */
    private MerchantInfoNew mMerchantInfo;


    private TextView head_merchant_name;
    private String mMerchantName;
    //获取左侧服务类型
    private List<ProductType> mProductTypes;
    /**
     * Left-side category adapter, notified after mProductTypes is rebuilt; it must exist before
     * the first load completes.
     */
    private ShoppingCartLeftAdapter shoppingCartLeftAdapter;


    //获取右侧服务列表
    private ProductAdapter productAdapter;

    //优惠描述
    private LinearLayout txt_free_desc_lay;
    private LinearLayout txt_first_order_discount_lay;
    private TextView txt_first_order_discount;
    private TextView txt_free_desc;

    //购物车
    private ArrayList<CartInfo> mCartList;
    private TextView total_shoping_cart_money;
    private TextView total_shoping_cart_settle_account;
    private TextView total_shoping_cart_num;
    /**
     * Running cart item count used only while summing cartList; it is reset to 0 right after being
     * shown.
     */
    private int totalNum;
    /**
     * Running cart sum used only during the summing loop and reset to 0 after display; totalMoney1
     * keeps the shown value.
     */
    private double totalMoney = 0.0;
    /**
     * Holds the cart total that was last displayed, because totalMoney itself is zeroed once the
     * text is set.
     */
    private double totalMoney1 = 0.0;

    private TextView shopping_cart_product_name_text;
    private FrameLayout shopping_cart_sort_layout;


    //商家的优惠规则
    private MerchantNewDiscountRule merchantNewDiscountRule;
    /**
     * New-customer discount text built from the rule's first-time discount, for example "新客减"
     * followed by the amount and "元".
     */
    private String fristDiscount = "";
    /**
     * Full-reduction or rate discount text shown in txt_free_desc; when it stays empty the whole
     * row is hidden.
     */
    private String Discountdes = "";


    /**
     * Set to true at the end of the first successful parse, so the deferred promotion and
     * description-length steps run on the first load only.
     */
    private boolean m_bLoaded = false;

    /**
     * Gallery pictures parsed from picList; created lazily and cleared on reload instead of
     * replaced, so any holder of this list sees the new contents.
     */
    private ArrayList<PictureInfo> pictures;

    /**
     * Flat product list for all categories, real products plus placeholders; it starts as null and
     * must be created before loadDetailInfo, since the callback calls clear() on it.
     */
    private ArrayList<MerchantProductInfo> m_products = null;
    /**
     * Cleared on each successful load before the products are rebuilt.
     */
    private ArrayList<View> m_viewProduct = new ArrayList<>();

    /**
     * Sends the CMD_MerchantInfoNew request and does all screen filling in the callback. Every key
     * read with a get method (productTypeHasProductList, merchantInfo, picList, promotion,
     * merchantDeliverWay, productTypeList, cartList) is required: if one is missing, a
     * JSONException jumps to the fallback branch, and the views filled before that point stay as
     * set. The keys "favorite" and "disRule" are read with opt methods and may be absent.
     */
    private void loadDetailInfo() {

        // Member code of the signed-in user, read from InitData and sent so the server can return
        // this member's favorite flag and cart.
        String memberCode = InitData.getMemberCode(getApplicationContext());
        // 获取当前最新位置
        String strLng = "";
        String strLat = "";
        BDLocation loc = JJHUtil.getLocation();
        if (loc != null) {
            double dLng = loc.getLongitude();
            double dLat = loc.getLatitude();
            // Coordinates are sent only when at least one of them is above 0.001; a location of
            // (0, 0) leaves both as empty strings, so the request goes out without a position.
            if (dLng > 0.001 || dLat > 0.001) {
                strLng = dLng + "";
                strLat = dLat + "";
            }
        }
        // Request body: merchant code, member code, latitude and longitude as strings (possibly
        // empty), and the wholesale flag as "1" or "0".
        JSONObject json = new JSONObject();
        try {
            json.put("merchantcode", mMerchantCode);
            json.put("membercode", memberCode);
            json.put("lat", strLat);
            json.put("lng", strLng);
            json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
        } catch (JSONException e) {

        }
        // A failed put leaves json with whatever keys were already added, and that partial object
        // is still sent.
        String strParameter = json.toString();

        // The callback below is the only place the response is handled; nothing after this call
        // runs once the data arrives.
        LoadServerDataAPI.loadDataFromServer(this, "CMD_MerchantInfoNew",
                strParameter, new DataLoadedCallback() {

                    @Override
                    public void dataLoadedCallback(String strError,
                                                   String strResult) {
                        // The loading view is hidden before the isFinishing check, so the spinner
                        // goes away even when the activity is closing and the result is dropped.
                        hideLoadingView();
                        // Leaves without touching any views if the activity is already finishing.
                        if (isFinishing()) {
                            return;
                        }

                        // Treated as success only when there is no error text and the result has
                        // at least 20 characters; anything shorter, such as an empty object, takes
                        // the failure branch.
                        if (StringUtil.isEmpty(strError) && StringUtil.isEmpty(strResult) == false &&
                                strResult.length() >= 20) {

                            JSONObject jObj = null;
                            JSONTokener jsonParser = new JSONTokener(strResult);
                            try {
                                // The top-level value is cast straight to a JSONObject, so the
                                // response must be a JSON object.
                                jObj = (JSONObject) jsonParser.nextValue();
                                JSONObject promotionJson = null;

                                // Grouped products per category; its length also marks where
                                // placeholder generation starts further down.
                                JSONArray productTypeHasProductList = jObj.getJSONArray("productTypeHasProductList");


                                JSONObject jMerchantInfo = jObj
                                        .getJSONObject("merchantInfo");
                                // MerchantInfoNew is built from the merchantInfo object and then
                                // feeds both the views and the cached string fields below.
                                mMerchantInfo = new MerchantInfoNew(jMerchantInfo);

                                merchant_txt_address.setText(mMerchantInfo
                                        .getAreaAddress());
                                merchant_txt_name.setText(mMerchantInfo
                                        .getMerchantName());

                                // The merchant name goes into both the header bar and the detail
                                // card.
                                head_merchant_name.setText(mMerchantInfo
                                        .getMerchantName());

                                mMerchantName = mMerchantInfo.getMerchantName();
                                m_strAddress = mMerchantInfo.getAreaAddress();
                                m_iconUrl = mMerchantInfo.getMerchantUrl();
                                int iswifi = mMerchantInfo.getIsWiFi();
                                int ispark = mMerchantInfo.getIsPark();
                                int iscard = mMerchantInfo.getIsCard();
                                // The direct-pay badge is only ever made visible here; this code
                                // never hides it again.
                                if(mMerchantInfo.getIsSupportDirectPay() == 1) {
                                    view3.findViewById(R.id.txt_direct_pay).setVisibility(View.VISIBLE);
                                }

                                // The rating bar takes the raw score, while the text score below
                                // is shown only above 0.5.
                                merchant_rating_evaluate.setRating(mMerchantInfo
                                        .getScore());
                                // The refund block is shown only when the explanation text is
                                // non-empty; the title is shown with it but is not checked on its
                                // own.
                                if (!StringUtil.isEmpty(mMerchantInfo
                                        .getReturnexplanation())) {
                                    merchant_lay_return_explain
                                            .setVisibility(View.VISIBLE);
                                    String strTitle = mMerchantInfo
                                            .getReturntitle();
                                    merchant_txt_return_title.setText(strTitle);
                                    merchant_txt_return_exp
                                            .setText(mMerchantInfo
                                                    .getReturnexplanation());
                                } else {
                                    merchant_lay_return_explain
                                            .setVisibility(View.GONE);
                                }

                                String strTypeCode = "11111111";
                                // Per-capita spend is turned into text by concatenation, then
                                // prefixed with "￥" and given a suffix.
                                String strPrice = ""
                                        + mMerchantInfo.getPerCapitaConsumeMoney();
                                if (!StringUtil.isEmpty(strPrice)) {
                                    strPrice = "￥" + strPrice;
                                    if (strTypeCode.equals("11111111")) {
                                        strPrice += "/人";
                                    } else {
                                        strPrice += "起";
                                    }
                                    merchant_txt_percapita.setText(strPrice);
                                } else {
                                    merchant_txt_percapita.setVisibility(View.GONE);
                                }
                                // Score text uses one decimal place, so 3.76 becomes "3.8" with
                                // "分" appended; scores of 0.5 or less leave the text as it is.
                                if (mMerchantInfo.getScore() > 0.5) {
                                    DecimalFormat frm1 = new DecimalFormat(
                                            "##0.0");
                                    merchant_txt_score.setText(frm1
                                            .format(mMerchantInfo.getScore())
                                            + "分");
                                }

                                // The same loading bitmap serves as both placeholder and failure
                                // image for the merchant icon.
                                Bitmap bmpLoading = ImageUtil
                                        .getLoadingBitmapBig(MerchantDetailShoppingCartActivity.this);
                                FinalBitmap finalBitmap = JJHUtil
                                        .getFinalBitmap(MerchantDetailShoppingCartActivity.this);
                                finalBitmap.display(merchant_icon, m_iconUrl,
                                        bmpLoading, bmpLoading);
                                // Distance, phone and both coordinate pairs are cached from the
                                // merchant info; this load only stores them.
                                m_strDis = mMerchantInfo.getdDistance();
                                m_strPhone = mMerchantInfo.getPhoneNumber();
                                m_strLng = mMerchantInfo.getGpsLng();
                                m_strLat = mMerchantInfo.getGpsLat();
                                m_strBaiduLng = mMerchantInfo.getBaiDuLng();
                                m_strBaiduLat = mMerchantInfo.getBaiDuLat();

                                // 商家状态
                                int status = mMerchantInfo.getStatus();

                                // The status checks run while the rest of the callback keeps
                                // filling the screen; showDialogAndFinish is called, but the code
                                // below still runs.
                                if (status != 1) {
                                    String strTitle = getString(R.string.off_the_shelf_title);
                                    String strMsg = getString(R.string.merchant_off_the_shelf);
                                    showDialogAndFinish(strTitle, strMsg);
                                }

                                if (status == 2) {
                                    String strTitle = getString(R.string.off_the_shelf_title);
                                    String strMsg = getString(R.string.merchant_off_the_shelf);
                                    showDialogAndFinish(strTitle, strMsg);
                                } else if (status == 0) {
                                    String strTitle = getString(R.string.no_open_title);
                                    String strMsg = getString(R.string.merchant_no_open);
                                    showDialogAndFinish(strTitle, strMsg);
                                }


                                // 是否收藏
                                int nFavorite = jObj.optInt("favorite");
                                // Image-count text comes from a string resource in which "%1" is
                                // replaced by the picture count, so 6 pictures replace "%1" with
                                // "6".
                                String strImageCount = getString(R.string.string_image_count);



                                JSONArray picListArray = jObj.getJSONArray("picList");
                                int count = picListArray.length();
                                strImageCount = strImageCount.replace("%1", "" + count);
                                merchant_txt_icon_count.setText(strImageCount);



                                // With pictures, the icon becomes clickable and routes to this
                                // activity's onClick; with none, the count text is made invisible
                                // and no click listener is set here.
                                if (picListArray.length() > 0) {
                                    if (pictures == null) {
                                        pictures = new ArrayList<>();
                                    } else {
                                        pictures.clear();
                                    }
                                    for (int i = 0; i < picListArray.length(); i++) {
                                        JSONObject obj = picListArray.getJSONObject(i);
                                        PictureInfo info = new PictureInfo(obj);
                                        pictures.add(info);
                                    }

                                    merchant_icon.setClickable(true);
                                    merchant_icon.setOnClickListener(MerchantDetailShoppingCartActivity.this);
                                } else {
                                    merchant_txt_icon_count.setVisibility(View.INVISIBLE);
                                }

                                // Any favorite value above 0 counts as favorited; a missing
                                // "favorite" key reads as 0.
                                m_bFavorite = nFavorite > 0 ? true : false;
                                setFavoriteImage();

                                // promotion
                                JSONObject promotionObj = jObj.getJSONObject("promotion");
                                if (promotionObj != null) {
                                    promotionJson = (JSONObject) promotionObj;
                                    m_promotionInfo = new PromotionInfo(
                                            promotionJson);
                                }
                                // The banner is loaded only when a promotion image URL exists. It
                                // uses the server's width and height, horizontal scaling and a
                                // transparent placeholder, and it is made clickable only when a
                                // web URL is also present.
                                if (m_promotionInfo != null
                                        && !StringUtil.isEmpty(m_promotionInfo
                                        .getMerchantImageUrl())) {
                                    FinalBitmap fb = JJHUtil
                                            .getFinalBitmap(getApplicationContext());
                                    Bitmap bmpTransparent = ImageUtil
                                            .getTransparentBitmap(getApplicationContext());
                                    fb.display(merchant_image_promotion,
                                            m_promotionInfo
                                                    .getMerchantImageUrl(),
                                            m_promotionInfo
                                                    .getMerchantImageWidth(),
                                            m_promotionInfo
                                                    .getMerchantImageHeight(),
                                            bmpTransparent, bmpTransparent,
                                            BitmapDisplayConfig.DisplayScaleType.horizontal);

                                    if (!StringUtil.isEmpty(m_promotionInfo
                                            .getWebUrl())) {
                                        merchant_image_promotion
                                                .setOnClickListener(MerchantDetailShoppingCartActivity.this);
                                    }
                                } else {
                                    // 没有推广信息时隐藏promotion视图
                                    merchant_lay_promotion.setVisibility(View.GONE);
                                }
                                //获取此商家的配送方式
                                JSONObject merchantDeliverWay = jObj.getJSONObject("merchantDeliverWay");

                                // Both delivery flags are required ints; the pickup and delivery
                                // labels are only made visible when a flag equals 1 and are never
                                // hidden here.
                                int isdelivershop = merchantDeliverWay.getInt("isdelivershop");
                                int issend = merchantDeliverWay.getInt("issend");
                                if (isdelivershop == 1) {
                                    MerchantDetailShoppingCartActivity.this.support_the_store_to_mention.setVisibility(View.VISIBLE);
                                }
                                if (issend == 1) {
                                    MerchantDetailShoppingCartActivity.this.support_business_distribution.setVisibility(View.VISIBLE);
                                }

                                final String strTime = mMerchantInfo.getShoptime();
                                final String strDesc = mMerchantInfo.getDescription();
                                // An empty description hides the whole text section. A non-empty
                                // one is set right away, and its length check is deferred on the
                                // first load only.
                                if (!StringUtil.isEmpty(strDesc)) {
                                    merchant_txt_description.setText(strDesc);
                                    if (!m_bLoaded) {
                                        // Line counting is deferred because TextView.getLineCount
                                        // reports 0 until the text has been laid out. More than 3
                                        // lines adds an end ellipsis and shows the show-all
                                        // control; 3 or fewer hides it.
                                        final DelayExecute linesExcute = new DelayExecute(
                                                new DelayExecute.ExecuteObject() {

                                                    @Override
                                                    public void execute() {
                                                        int lines = merchant_txt_description
                                                                .getLineCount();
                                                        if (lines <= 3) {
                                                            product_show_all_description
                                                                    .setVisibility(View.GONE);
                                                        } else {
                                                            merchant_txt_description
                                                                    .setEllipsize(TextUtils.TruncateAt.END);
                                                            product_show_all_description
                                                                    .setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }, 1);
                                        // Runs first: it decides whether the promotion container
                                        // is visible, shows the description section, and only then
                                        // starts the line-count step, so the count is taken once
                                        // the section is visible.
                                        final DelayExecute promotionExcute = new DelayExecute(
                                                new DelayExecute.ExecuteObject() {

                                                    @Override
                                                    public void execute() {
                                                        if (m_promotionInfo != null
                                                                && !StringUtil
                                                                .isEmpty(m_promotionInfo
                                                                        .getMerchantImageUrl())) {
                                                            merchant_lay_promotion
                                                                    .setVisibility(View.VISIBLE);
                                                        } else {
                                                            merchant_lay_promotion
                                                                    .setVisibility(View.GONE);
                                                        }
                                                        merchant_lay_description
                                                                .setVisibility(View.VISIBLE);
                                                        linesExcute
                                                                .execute(new Integer[]{});
                                                    }
                                                }, 1);

                                        // Only the promotion step is started here; the line-count
                                        // step is chained from inside it.
                                        promotionExcute
                                                .execute(new Integer[]{});
                                    }
                                } else {
                                    merchant_lay_text.setVisibility(View.GONE);
                                }
                                // Shop time is set whatever the description branch did, including
                                // null or empty text.
                                merchant_txt_shoptime.setText(strTime);

                                // Facility icons are only switched to their "have" images when the
                                // flag is above 0; otherwise the image set by the layout stays.
                                if (iswifi > 0) {
                                    merchant_icon_wifi
                                            .setImageResource(R.drawable.icon_have_wifi);
                                }
                                if (ispark > 0) {
                                    merchant_icon_park
                                            .setImageResource(R.drawable.icon_have_parking);
                                }
                                if (iscard > 0) {
                                    merchant_icon_card
                                            .setImageResource(R.drawable.icon_have_card);
                                }

                                // 获取此商家的所有的商品
                                m_viewProduct.clear();

                                // Reused holder for each real product parsed below.
                                MerchantProductInfo productInfo;

                                InitData.shouldBlockWholesalePrice();


                                // Category list that drives the left column; an empty list hides
                                // the sort column and the product-name header.
                                JSONArray productTypeArray = jObj.getJSONArray("productTypeList");
                                mProductTypes.clear();
                                if(productTypeArray.length() == 0){
                                    shopping_cart_sort_layout.setVisibility(View.GONE);
                                    shopping_cart_product_name_text.setVisibility(View.GONE);

                                }

                                // Each category gets its index as its sequence, and only index 0
                                // is pre-selected, so the first category is highlighted by
                                // default.
                                for (int i = 0; i < productTypeArray.length(); i++) {
                                    JSONObject sortObject = (JSONObject) productTypeArray.get(i);

                                    ProductType productType = new ProductType(sortObject);
                                    productType.setSequence(i);

                                    // 默认选中第一个类别
                                    if(i==0){
                                        productType.setSelcect(true);
                                    }



                                    mProductTypes.add(productType);


                                }
                                if(mProductTypes.size()==0){
                                    shopping_cart_sort_layout.setVisibility(View.GONE);
                                }

                                // Rebuilt in place on every load: real products first, in server
                                // order, then placeholders.
                                m_products.clear();
                                // Each group gives its typeCode to all of its products, and that
                                // code is later used to match them to a category.
                                for (int i = 0; i < productTypeHasProductList.length(); i++) {
                                    JSONObject productTypeJSON = productTypeHasProductList.getJSONObject(i);
                                    JSONArray JSONArray_productList = productTypeJSON.getJSONArray("productList");
                                    String typeCode = productTypeJSON.getString("typeCode");

                                    for (int n = 0; n < JSONArray_productList.length(); n++) {
                                        JSONObject jMerchant = JSONArray_productList.getJSONObject(n);
                                        // promotionObj comes from getJSONObject above, which
                                        // throws rather than returning null when the key is
                                        // missing.
                                        if (promotionObj != null) {
                                            productInfo = new MerchantProductInfo();
                                            productInfo.setPlaceHolder(false);
                                            productInfo.parse(jMerchant);
                                            productInfo.setmMerchantCode(mMerchantCode);
                                            productInfo.setProductTypeCode(typeCode);
                                            productInfo.clearSnapUpInfoIfNotValid();
                                            m_products.add(productInfo);
                                        }
                                    }
                                }
                                // Copies the type name and sequence onto every product whose type
                                // code matches a category; this is a types times products scan,
                                // and products with no matching code keep their defaults.
                                for (int i = 0; i < mProductTypes.size(); i++) {
                                    for (int j = 0; j < m_products.size(); j++) {
                                        if (m_products.get(j).getProductTypeCode().equals(mProductTypes.get(i).getTypeCode())) {
                                            m_products.get(j).setTypeName(mProductTypes.get(i).getTypeName());
                                            m_products.get(j).setSequence(mProductTypes.get(i).getSequence());
                                        }
                                    }
                                }

                                // 产品加占位符位
                                for (int j = productTypeHasProductList.length(); j < mProductTypes.size(); j++) {
                                    // Categories at or beyond the number of returned product
                                    // groups get getProductCount() placeholder entries. For
                                    // example, 5 categories with 2 groups returned gives
                                    // categories 2, 3 and 4 placeholders for their counts, so the
                                    // right-hand list reserves rows for products not sent in this
                                    // response.
                                    for (int k = 0; k < mProductTypes.get(j).getProductCount(); k++) {
                                        MerchantProductInfo pInfo = new MerchantProductInfo();
                                        pInfo.setProductTypeCode(mProductTypes.get(j).getTypeCode());
                                        pInfo.setTypeName(mProductTypes.get(j).getTypeName());
                                        pInfo.setSequence(mProductTypes.get(j).getSequence());
                                        pInfo.setPlaceHolder(true);
                                        pInfo.setmMerchantCode(mMerchantCode);
                                        pInfo.clearSnapUpInfoIfNotValid();
                                        m_products.add(pInfo);
                                    }
                                }
                                // For each sequence value, the first product in list order with
                                // that sequence is flagged with setIsFisrt(1), marking where each
                                // category starts in the flat list; a category with no product
                                // gets no flag.
                                for (int j = 0; j < mProductTypes.size(); j++) {
                                    for (int m = 0; m < m_products.size(); m++) {
                                        if (j == m_products.get(m).getSequence()) {
                                            m_products.get(m).setIsFisrt(1);
                                            break;
                                        }
                                    }
                                }

                                // With no products at all, the cart frame is given wrap-content
                                // height inside its LinearLayout parent.
                                if (m_products.size() == 0) {
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    frame_layout_shopping_cart.setLayoutParams(lp);
                                }
                                // Logs the final product count, placeholders included.
                                Log.e("MerchantDetailShoppingCartActivity", "dataLoadedCallback: 产品加占位符位 m_products=" + m_products.size());


                                //展示购物车数据
                                mCartList.clear();

                                // Each cartList entry becomes a CartInfo; mCartList is cleared
                                // first, so the cart reflects only this response.
                                JSONArray cartListArray = jObj.getJSONArray("cartList");
                                for (int i = 0; i < cartListArray.length(); i++) {
                                    JSONObject jsonObject = cartListArray.getJSONObject(i);
                                    CartInfo cartInfo = new CartInfo(jsonObject);
                                    mCartList.add(cartInfo);

                                }


                                // Both adapters are notified after their lists are rebuilt. With
                                // zero products, the screen also switches to page 2 and hides the
                                // category column and header.
                                if (mProductTypes != null) {
                                    shoppingCartLeftAdapter.notifyDataSetChanged();
                                }
                                if (m_products != null) {
                                    if (m_products.size() == 0) {
                                        shopping_cart_sort_layout.setVisibility(View.GONE);
                                        shopping_cart_product_name_text.setVisibility(View.GONE);
                                        viewPager.setCurrentItem(2);
                                        setSelect(2);
                                    }
                                    productAdapter.notifyDataSetChanged();
                                }
                                //在这就把购物车的数据加载到UI上面去
                                for (int i = 0; i < mCartList.size(); i++) {

                                    // Totals add num times price for each cart line; prices are
                                    // strings converted through Utility.convertDouble. Two items
                                    // at "12.5" plus one at "3" give totalNum 3 and totalMoney
                                    // 28.0.
                                    totalNum = totalNum + mCartList.get(i).getNum();

                                    double money = mCartList.get(i).getNum() * Utility.convertDouble(mCartList.get(i).getPrice());

                                    totalMoney = totalMoney + money;


                                }
                                // Checkout is enabled only when the cart has at least one line.
                                if (mCartList.size() == 0) {
                                    total_shoping_cart_settle_account.setEnabled(false);
                                } else {
                                    total_shoping_cart_settle_account.setEnabled(true);
                                }

                                totalMoney1 = totalMoney;
                                // The total is formatted to two decimals first, then passed
                                // through getDecimalFormatInT before display.
                                total_shoping_cart_money.setText(Utility.getDecimalFormatInT("" + Utility.getDecimalFormatTwo(totalMoney)));
                                // The badge width is adjusted for the count before the count text
                                // is set.
                                setCartNumWidth(totalNum);
                                total_shoping_cart_num.setText(totalNum + "");
                                // Zeroing the running sums lets a later reload start from 0
                                // instead of adding to this total.
                                totalNum = 0;
                                totalMoney = 0;

                                // A missing disRule hides both discount rows and the coupon area;
                                // a present one is parsed into the shared rule object, which must
                                // already exist.
                                JSONObject disRule = jObj.optJSONObject("disRule");

                                if (disRule != null) {
                                    merchantNewDiscountRule.parse(disRule);
                                    // Auto-selection of the first rule option is turned off for
                                    // this screen after parsing.
                                    merchantNewDiscountRule.mCanAutoSelectFirst = false;

                                    //满减多条规则取值
                                    String fullDesc = "";
                                    // "full" rules are up to three threshold and discount pairs. A
                                    // pair is listed only when the discount is above 0 and below
                                    // its threshold. Pairs (100, 10), (200, 30), (0, 0) give
                                    // "满100减10，满200减30，" before trimming.
                                    if (merchantNewDiscountRule.getTypeDes().equals("full")) {

                                        double fRule[] = new double[3];
                                        fRule[0] = merchantNewDiscountRule.getFullValue1();
                                        fRule[1] = merchantNewDiscountRule.getFullValue2();
                                        fRule[2] = merchantNewDiscountRule.getFullValue3();
                                        double fDiscount[] = new double[3];
                                        fDiscount[0] = merchantNewDiscountRule.getFullDiscount1();
                                        fDiscount[1] = merchantNewDiscountRule.getFullDiscount2();
                                        fDiscount[2] = merchantNewDiscountRule.getFullDiscount3();
                                        for (int i = 0; i < 3; ++i) {
                                            if (fDiscount[i] > 0 && fRule[i] > fDiscount[i]) {
                                                fullDesc = fullDesc + "满" + String.format("%.0f", fRule[i]) + "减" + String.format("%.0f", fDiscount[i]) + "，";
                                            }
                                        }
                                        if (!StringUtil.isEmpty(fullDesc)) {
                                            // Drops the final separator, so the example becomes
                                            // "满100减10，满200减30".
                                            fullDesc = fullDesc.substring(0, fullDesc.length() - 1);
                                        }

                                        Discountdes = fullDesc;

                                    }
                                    //打折规则取值
                                    else if (merchantNewDiscountRule.getTypeDes().equals("rate")) {

                                        // The rate is scaled by 10 for display, and only rates
                                        // under 1 produce text. 0.5 gives 5.0, shown as "超值5折";
                                        // 0.75 gives 7.5, shown as "超值7.5折"; 1.0 gives 10, so no
                                        // text is set.
                                        double discount = merchantNewDiscountRule.getDiscountRate() * 10;
                                        if (discount < 10) {
                                            String strDiscountDesc = "超值";
                                            // Whole values drop the decimal part; other values
                                            // keep one decimal.
                                            if ((int) discount == discount) {
                                                strDiscountDesc += ((int) discount); //超值4折
                                            } else {
                                                strDiscountDesc += String.format("%.1f", discount); //超值4.5折
                                            }
                                            strDiscountDesc += "折";

                                            Discountdes = strDiscountDesc;
                                        }


                                    }




                                    // A first-time discount above 0 is stored as text in
                                    // fristDiscount; the displayed row is built separately below
                                    // from the same value.
                                    if (merchantNewDiscountRule.getFirstTimeDiscount() > 0) {
                                        fullDesc = "新客减" + BaseActivity.getSimpleDoubleString(merchantNewDiscountRule.getFirstTimeDiscount(), 0.01) + "元";
                                        fristDiscount = fullDesc;

                                    }
                                    // The discount row shows Discountdes when it is non-empty and
                                    // is hidden otherwise.
                                    if(!StringUtil.isEmpty(Discountdes)){
                                        txt_free_desc.setText(Discountdes);
                                    }else {
                                        txt_free_desc_lay.setVisibility(View.GONE);
                                    }
                                    // The new-customer row is shown only for a positive first-time
                                    // discount; otherwise the value is logged and the row is
                                    // hidden.
                                    if (merchantNewDiscountRule.getFirstTimeDiscount() > 0){
                                        txt_first_order_discount.setText("新客减" + BaseActivity.getSimpleDoubleString(merchantNewDiscountRule.getFirstTimeDiscount(), 0.01) + "元");
                                    }else {
                                        Log.e("MerchantDetailShoppingCartActivity", "mDirectPayRule.getFirstTimeDiscount()>>>>>>" + merchantNewDiscountRule.getFirstTimeDiscount());
                                        txt_first_order_discount_lay.setVisibility(View.GONE);
                                    }
                                    // The coupon area is shown whenever a rule object was present,
                                    // even if both text rows ended up hidden.
                                    view3.findViewById(R.id.coupon_and_favourate).setVisibility(View.VISIBLE);


                                }else {

                                    // No rule: both discount rows and the coupon area are hidden.
                                    txt_free_desc_lay.setVisibility(View.GONE);
                                    txt_first_order_discount_lay.setVisibility(View.GONE);

                                   view3.findViewById(R.id.coupon_and_favourate).setVisibility(View.GONE);


                                }


                                // Marks the first successful load, which stops the deferred
                                // description steps from being scheduled again, then clears every
                                // loading and error overlay.
                                m_bLoaded = true;
                                hideLoadingView();
                                hideLoadingFaceView();
                                hideLoadFailedView();

                            } catch (JSONException e) {
                                // On a missing key or a wrong type, the error is logged, the
                                // category column and cart frame are hidden, and the pager moves
                                // to page 2. Views filled before the failure keep their values.
                                Log.e("MerchantDetailShoppingCartActivity", "MerchantDetailActivity loadDetailInfo:" + e.getMessage());
                                shopping_cart_sort_layout.setVisibility(View.GONE);
                                frame_layout_shopping_cart.setVisibility(View.GONE);
                                viewPager.setCurrentItem(2);
                                setSelect(2);


                            }
                        } else {
                            // Failure path: a network check is started and a toast is shown. The
                            // toast uses the result text when there is one and a default reload
                            // message when it is empty, and then the load-failed view is shown.
                            NetWorkUtil.beginCheckNetwork();
                            if (StringUtil.isEmpty(strResult)) {
                                strResult = getString(R.string.warn_loaddata_failed_refresh);
                                JJHUtil.showToast(getApplicationContext(), strResult);
                            } else {
                                JJHUtil.showToast(getApplicationContext(), strResult);
                            }
                            showLoadFailedView();
                        }
                    }

                });
    }

}
