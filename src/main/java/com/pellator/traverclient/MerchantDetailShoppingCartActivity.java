/*
 * Shows a merchant page with a product RecyclerView grouped into sections by product type, a
 * pinned section title above it, and a left-hand type list that follows the scroll. onCreate sets
 * the content view and then calls initialize. The scroll listener maps the first visible product
 * to its section with getSectionForPosition and getPositionForSection. On each change it updates
 * the pinned title and the left highlight, and it pushes the title up as the next section's first
 * row arrives. A move flag lets a scroll toward location end by aligning that item to the top of
 * the list.
 */
package com.pellator.traverclient;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.afinal.FinalBitmap;
import com.afinal.bitmap.core.BitmapDisplayConfig;
import com.baidu.location.BDLocation;
import com.pellator.traverclient.adapter.ShoppingCartRightProductAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.callback.AppBarStateChangeListener;
import com.pellator.traverclient.callback.OnItemClickListener;
import com.pellator.traverclient.core.DelayExecute;
import com.pellator.traverclient.data.CartInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.DirectPayRule;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.InitialisInfo;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.MerchantInfoNew;
import com.pellator.traverclient.data.MerchantNewDiscountRule;
import com.pellator.traverclient.data.MerchantNotice;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.ProductType;
import com.pellator.traverclient.data.PromotionInfo;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.data.SnapUpInfo;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.order.ShoppingCartOrderActivity;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.ObservableScrollView;
import com.pellator.traverclient.widget.LImageView;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Merchant detail screen with a sorted product list, comments and a shopping cart.
 */
public  class MerchantDetailShoppingCartActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener{
    /**
     * Log tag used by the scroll listener's section-change message.
     */
    private static final String tag = "MerchantDetailShoppingCartActivity";

    private static final int LOGIN_ACTIVITY = 1;
    private ImageView shoping_cart_img;
    private LinearLayout backRe;
    private LinearLayout toolsRe;
    private RelativeLayout overRe;
    private FrameLayout frame_layout_shopping_cart;

    private RecyclerView shopping_cart_comment_listview;
    private LinearLayoutManager commentlayoutManager;

    private AppBarLayout merchant_app_bar_layout;
    private CollapsingToolbarLayout collapsingToolbar_layout;
    private Toolbar toolbar;
    private TextView merchant_txt_title;
    private ImageView merchant_lay_back;
    private TextView merchant_txt_return_title;
    private TextView merchant_txt_return_exp;
    private FrameLayout cartFrame;
    private CartAdapter cartAdapter;
    /**
     * Cart entries for this merchant shown in the small cart; entries whose count reaches zero
     * after a decrement are removed.
     */
    private ArrayList<CartInfo> mCartList;

    // 购物车商品数据源
    private ArrayList<CartInfo> mCartNeedUpdateList;
    private int lastIndex;
    /**
     * The left-list row view from the most recent category tap.
     */
    private View lastView;
    /**
     * Accumulator for the item count; it must be zero before the totals loop in insertCart and is
     * reset to zero right after it.
     */
    private int totalNum;
    /**
     * Screen position handed to setAnim as the start of the ball animation when a product is
     * added.
     */
    int[] startLocation;
    /**
     * When true, adding skips the ball animation and recomputes the footer totals at once; when
     * false, only removals recompute them here.
     */
    private boolean iscart = false;

    /**
     * Text of the pinned section header, set to the type name of the current section's first
     * product.
     */
    private TextView shopping_cart_product_name_text;
    private FrameLayout shopping_cart_sort_layout;
    private TextView total_shoping_cart_money;
    private TextView total_shoping_cart_num;
    private TextView total_shoping_cart_settle_account;
    //购物车列表显示
    private ListView popuListView;
    /**
     * Created empty in initialize, so it is never null once initialize has run.
     */
    private ArrayList<MerchantProductInfo> popList;
    private PopupWindow popupWindow;

    //行动效果，在指定的布局上添加
    private ViewGroup anim_mask_layout;
    private RecyclerView shopping_cart_sort_listview;
    /**
     * Adapter of the left-hand type list; the scroll listener passes it the current section index
     * to highlight.
     */
    private ShoppingCartLeftAdapter shoppingCartLeftAdapter;
    // 左侧分类列表的布局管理器
    private LinearLayoutManager sortlayoutManager;

    private RecyclerView productlistView;
    //获取右侧服务列表
    private ProductAdapter productAdapter;

    private ShoppingCartRightProductAdapter shoppingCartRightAdapter;

    /**
     * Layout manager of productlistView; the move correction reads its first visible position to
     * find where the item at location sits.
     */
    private LinearLayoutManager prouductlayoutManager;

    public static final int MAX_UP_LOAD_COUNT = 100;
    public static final int MAX_DOWN_LOAD_COUNT = 100;
    public static final int MAX_LOAD_COUNT = 200;
    private static final int NEED_LOAD_COUNT = 200;
    /**
     * Section indices still to be requested; the value 0 marks a section whose data is already in
     * m_products and is stripped before the type codes are built.
     */
    ArrayList<Integer> needLoadlist;

    private LImageView merchant_image_promotion;
    private PromotionInfo m_promotionInfo;
    private ImageView merchant_image_share;
    private ImageView merchant_image_share_grab_coupon;
    private ImageView merchant_image_favorite;

    private ImageView merchant_icon;

    private ImageView merchant_icon_card;
    private ImageView merchant_icon_park;
    private ImageView merchant_icon_wifi;
    private ImageView merchant_notice_icon_down;

    private String m_iconUrl;

    private TextView merchant_txt_icon_count;

    private LinearLayout merchant_lay_comment;

    private TextView merchant_txt_name;
    private RatingBar merchant_rating_evaluate;
    private TextView merchant_txt_score;
    private TextView merchant_txt_percapita;

    private TextView support_to_store_consumption;
    private TextView support_the_store_to_mention;
    private TextView support_business_distribution;
    private TextView txt_first_order_discount;
    private TextView txt_free_desc;

    private RelativeLayout head_layout;
    private RelativeLayout base_lay_botton_favorite;
    private RelativeLayout base_lay_button_share;
    /**
     * Pinned section header; the scroll listener changes only its topMargin, pushing it up with
     * negative values and resetting it to 0.
     */
    private LinearLayout title_layout;
    //首次下单优惠
    private LinearLayout txt_first_order_discount_lay;
    //优惠描述
    private LinearLayout txt_free_desc_lay;
    private TextView product_button;
    private TextView comment_button;
    private TextView head_merchant_name;
    private TextView merchant_button;

    private Button merchant_button_all_comments;
    private Button merchant_button_good_comments;
    private Button merchant_button_notgood_comments;
    private Button merchant_button_communis_comments;
    /**
     * Holds the comment filter buttons; setBtnColor treats a button's index in this list as its
     * selection index.
     */
    private ArrayList<Button> mButtons;

    private TextView merchant_txt_address;

    private TextView merchant_txt_description;

    private LinearLayout merchant_Distribution_lay;

    /**
     * Both rule objects start as default-constructed instances created in initialize.
     */
    private DirectPayRule mDirectPayRule;

    /**
     * Pager pages in tab order: view1 at 0, view2 at 1, view3 at 2, matching the indexes setSelect
     * uses.
     */
    private List<View> viewList;
    /**
     * Pager whose page 2 is shown, together with setSelect(2), whenever there are no products or
     * the payload cannot be parsed.
     */
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private View view1, view2, view3;
    private View merchant_lay_address;
    private View merchant_lay_call;
    private View merchant_lay_description;
    private View merchant_lay_promotion;
    private View merchant_lay_text;
    private View merchant_lay_return_explain;
	// ---下面是产品订单需要的参数----
    private View product_show_all_products;
    private View product_show_all_description;
    private View view_line_1;
    private View view_line_2;
    private View view_line_3;
    /**
     * Parsed merchantInfo object, replaced on every successful load and read for name, address,
     * icon, score, status, description and facility flags.
     */
    private MerchantInfoNew mMerchantInfo;
    /**
     * Adapter position of the product to bring to the top when the move flag is handled in
     * onScrolled.
     */
    private int location;
    /**
     * Gallery pictures parsed from picList; created lazily and cleared on reload instead of
     * replaced, so any holder of this list sees the new contents.
     */
    private ArrayList<PictureInfo> pictures;

    private LayoutInflater m_inflater;
    /**
     * Coordinates copied from the parsed merchant info; the load fills them and does not read them
     * itself.
     */
    private String m_strLat;
    private String m_strLng;
    private String m_strBaiduLat;
    private String m_strBaiduLng;
    private String m_strDis;
    private int IsSupportReturn = 0;
    private String ReturnExplanation;
	/**
	 * The phone, distance, coordinate and address fields are forwarded as extras to MapActivity,
	 * and the phone is also used to prefill the dialer.
	 */
    private String m_strPhone;
    private String m_strAddress;
	/**
	 * Passed to ProductInfoActivity when a product with extended info is opened.
	 */
    private int mMerchantType;
    private String mMerchantName;
    /**
     * Taken from the intent extra "code". It stays null when the activity starts without extras or
     * without that key, and is passed as is to loadSendCoupon and the reload callback.
     */
    private String mMerchantCode;

    /**
     * Set to true at the end of the first successful parse, so the deferred promotion and
     * description-length steps run on the first load only.
     */
    private boolean m_bLoaded = false;
    /**
     * Product rows in adapter order; the scroll listener indexes it by section start positions,
     * and its size decides whether the next row's section is looked up.
     */
    private ArrayList<MerchantProductInfo> m_products = null;
	/**
	 * Rebuilt on every settle tap so it holds only the products whose cart count is above zero.
	 */
    private ArrayList<MerchantProductInfo> m_data = null;
	/**
	 * Product row views that the show-all button makes visible together.
	 */
    private ArrayList<View> m_viewProduct = new ArrayList<View>();
    /**
     * Created lazily by the comment callback and cleared on each load, so it holds only the
     * comments from the latest response.
     */
    private ArrayList<UserCommentInfo> m_comments = null;
    /**
     * Tab labels in the same order as viewLineArray and viewList.
     */
    private TextView[] textviewArray;
    /**
     * Underlines in tab order: index 0, 1 and 2 mean the product, comment and merchant tab here
     * and in textviewArray. setSelect loops over textviewArray's length and indexes this array
     * too, so both must hold three entries.
     */
    private View[] viewLineArray;
	/**
	 * The expand/collapse toggle builds the notice text from this object's publish time and notice
	 * body.
	 */
    private MerchantNotice merchantNotice = new MerchantNotice();
    //商家的优惠规则
    private MerchantNewDiscountRule merchantNewDiscountRule;

    /**
     * Running cart sum used only during the summing loop and reset to 0 after display; totalMoney1
     * keeps the shown value.
     */
    private double totalMoney = 0;
    /**
     * Holds the cart total that was last displayed, because totalMoney itself is zeroed once the
     * text is set.
     */
    private double totalMoney1 = 0;
    /**
     * Built over m_comments, so this field and the adapter refer to the same list object.
     */
    private MyCommentAdapter mCommentAdapter;
    /**
     * Product types with their product counts; used with getPositionForTypeCode to find the slice
     * of m_products that holds one type.
     */
    private List<ProductType> mProductTypes;
    /**
     * Starts at -1 so the first onScrolled with a visible row counts as a change and refreshes the
     * title and highlight; -1 is also RecyclerView.NO_POSITION, so an empty list triggers nothing.
     */
    private int lastFirstVisibleItem = -1;
    /**
     * Index of the last tapped category in the left list, recorded before its background is
     * highlighted.
     */
    private int clickPosition=0;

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
    private TextView merchant_txt_shoptime;

    /**
     * When true, the next onScrolled call clears it and aligns the item at location with the top
     * of productlistView.
     */
    private boolean move = false;
    private boolean isClick = false;
    /**
     * Keeps the pinned title, the left type list and the move-to-top correction in step with the
     * product list's scroll position.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Casting to LinearLayoutManager assumes that layout manager; any other type throws,
            // and the generic catch below only logs it.
            int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            try {
                // Section index of the first visible row, used for the title text, the highlight
                // and the helpers below.
                int position = getSectionForPosition(firstVisibleItem);
                int nextSecPosition = 0;
                // With more than one product, the section of the next row is looked up; otherwise
                // nextSecPosition stays 0, the first section.
                if (m_products.size() > 1) {
                    nextSecPosition = getSectionForPosition(firstVisibleItem + 1);
                }
                // Start position of the next row's section; it equals firstVisibleItem + 1 exactly
                // when the second visible row opens a new section.
                int nextSectionPosition = getPositionForSection(nextSecPosition);
                //进行判断，当开始滚动当前section的下一个section时，对其进行悬浮
                // 手指上滑时，当前section下一个section的position为滚动后的第一个可见的item的position时，
                // 当前悬浮section的item已经划出了item显示区域
                if (firstVisibleItem != lastFirstVisibleItem) {
                    //往悬浮title上方移除并重置上方距离
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) title_layout.getLayoutParams();
                    // Undoes any earlier push so the title sits flush at the top for the new
                    // section.
                    layoutParams.topMargin = 0;

                    title_layout.setLayoutParams(layoutParams);
                    // Title text comes from the product at the section's start position, so every
                    // section's label is its first product's type name.
                    shopping_cart_product_name_text.setText(m_products.get(getPositionForSection(position)).getTypeName());
                    Log.e(tag, "onScrolled: shoppingCartLeftAdapter.setBackground" );
                    shoppingCartLeftAdapter.setBackground(position);
                    // The section index is passed to scrollNeedLoad and moveToCenter after the
                    // highlight, so both see the same current section.
                    scrollNeedLoad(position);
                    moveToCenter(position);
                }
                // Push effect, e.g. title height 60 and first child bottom 40 give topMargin -20.
                // The title slides up 20 pixels as if shoved by the next header.
                if (nextSectionPosition == firstVisibleItem + 1) {
                    View childView = recyclerView.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = title_layout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) title_layout.getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            layoutParams.topMargin = (int) pushedDistance;
                            title_layout.setLayoutParams(layoutParams);
                        } else {
                            // When the child bottom is at least the title height, the margin is
                            // reset only if not already 0, to avoid needless layout passes.
                            if (layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                title_layout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }

                // Recorded only after a pass without an exception, so a failed pass is retried on
                // the next scroll.
                lastFirstVisibleItem = firstVisibleItem;
            } catch (NullPointerException e) {
                Log.e(TAG, "onScrolled:NullPointerException " + e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "onScrolled:Exception " + e.getMessage());
                e.printStackTrace();
            }
            // Runs outside the try block, so a null productlistView or layout manager here is not
            // caught by the handlers above.
            if (move) {
                move = false;
                //记录目标项位置
                int n = location - prouductlayoutManager.findFirstVisibleItemPosition();
                // If the target is not laid out yet, nothing moves, and the flag is still cleared.
                if (0 <= n && n < productlistView.getChildCount()) {
                    //获取要置顶的项顶部离RecyclerView顶部的距离
                    int top = productlistView.getChildAt(n).getTop();
                    //最后的移动
                    productlistView.scrollBy(0, top);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, which runs after it.
        setContentView(R.layout.ui_merchant_detai_testl);
        initialize();
    }

    /**
     * Reset to false in the load callback whether the request succeeded or failed.
     */
    private boolean isLoadingPagination = false;//是否正在分页加载

    private boolean isStopThread = false;

    /**
     * clickNeedLoad resets this to false once it has collected the sections around a tapped
     * category.
     */
    public boolean isCartSortClick = false;

    /*
     * Sets up a merchant detail screen in shopping-cart mode. It has a collapsing header and a
     * three-tab pager whose pages are a product page (a category list beside a product list), a
     * comment page with filter buttons, and a merchant information page. initialize reads the merchant
     * code from the launching intent, inflates the three pages into viewList, binds widgets and click
     * handlers to this activity, and creates the empty lists and rule objects. It then highlights the
     * first tab and requests comments and coupons. moveToPosition scrolls the product list to one item
     * with help from the move flag, and setSelect recolors tab labels and underlines by index.
     */
    //大卖场购物车模式

    @Override
    public void initialize() {
        m_inflater = LayoutInflater.from(this);
        Bundle extras = getIntent().getExtras();
        // Without extras mMerchantCode stays null, and Bundle.getString also returns null when the
        // "code" key is missing.
        if (extras != null){
            mMerchantCode = extras.getString("code");
        }

        merchant_Distribution_lay = (LinearLayout) findViewById(R.id.merchant_Distribution_lay);

        // 到店消费、商家配送与到店自提
        support_to_store_consumption = (TextView) findViewById(R.id.support_to_store_consumption);
        support_business_distribution = (TextView) findViewById(R.id.support_business_distribution);
        support_the_store_to_mention = (TextView) findViewById(R.id.support_the_store_to_mention);;
        txt_free_desc_lay = (LinearLayout) findViewById(R.id.txt_free_desc_lay);
        txt_free_desc= (TextView) findViewById(R.id.txt_free_desc);
        //首次下单优惠
        txt_first_order_discount_lay=(LinearLayout) findViewById(R.id.txt_first_order_discount_lay);
        txt_first_order_discount = (TextView) findViewById(R.id.txt_first_order_discount) ;


        // The loading overlay is shown at once. Taps on the failed-load view go to this activity's
        // onClick. Both views are held in inherited fields, not in fields declared in this class.
        base_loading_lay=findViewById(R.id.base_loading_lay);
        base_loading_lay.setVisibility(View.VISIBLE);
        load_failed_lay=findViewById(R.id.load_failed_lay);
        load_failed_lay.setOnClickListener(this);

        final LayoutInflater lf=getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);

         view_line_1=this.findViewById(R.id.view_line_1);
         view_line_2=this.findViewById(R.id.view_line_2);
         view_line_3=this.findViewById(R.id.view_line_3);

        // 商品页与评论页
         view1= inflater.inflate(R.layout.layout1,null);
         view2= inflater.inflate(R.layout.layout2,null);

        // Logs the screen height, the screen width and the dp value of 220 px at error level each
        // time initialize runs.
        Log.e("MerchantDetailShoppingCartActivity", "initialize:  DensityUtil.getScreenHeight()="+DensityUtil.getScreenHeight(this)+"DensityUtil.getScreenWidth(this)="+DensityUtil.getScreenWidth(this)+"DensityUtil.px2dip(this,220)="+DensityUtil.px2dip(this,220));
        cartFrame = (FrameLayout) this.findViewById(R.id.cartFrame);
        view3= inflater.inflate(R.layout.layout_merchant_info,null);
        viewList=new ArrayList<View>();
        popList=new ArrayList<MerchantProductInfo>();
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        // 顶部商家图片
        merchant_icon = (ImageView) findViewById(R.id.merchant_icon);
        merchant_app_bar_layout = (AppBarLayout)this.findViewById(R.id.merchant_app_bar_layout);
        head_layout = (RelativeLayout)this.findViewById(R.id.head_layout);
        toolbar=(Toolbar)findViewById(R.id.merchant_toolbar);


        // Inflating with the toolbar as root attaches the layout to the toolbar and returns the
        // toolbar itself. The following convertView.findViewById calls therefore search the newly
        // added children. This happens before setSupportActionBar hands the toolbar to the
        // activity.
        View convertView = getLayoutInflater().inflate(R.layout.merchant_cart_toolbar,toolbar);
        merchant_lay_back= (ImageView) convertView.findViewById(R.id.merchant_lay_back);
        merchant_lay_back.setOnClickListener(this);

        merchant_image_favorite= (ImageView) convertView.findViewById(R.id.merchant_image_favorite);
        merchant_image_share_grab_coupon = (ImageView)convertView.findViewById(R.id.merchant_image_share_grab_coupon);
        merchant_image_share= (ImageView) convertView.findViewById(R.id.merchant_image_share);
        merchant_lay_back.setOnClickListener(this);
        merchant_txt_title = (TextView) convertView.findViewById(R.id.merchant_txt_title);

        base_lay_botton_favorite=(RelativeLayout) convertView.findViewById(R.id.merchant_lay_botton_favorite);
        base_lay_button_share = (RelativeLayout) convertView.findViewById(R.id.merchant_lay_button_share);

        base_lay_botton_favorite.setOnClickListener(this);
        base_lay_button_share.setOnClickListener(this);

        setSupportActionBar(toolbar);


        head_merchant_name = (TextView)this.findViewById(R.id.head_merchant_name);
        collapsingToolbar_layout = (CollapsingToolbarLayout)this.findViewById(R.id.merchant_collapsing_toolbar);

        // 随机选择一张头部背景
        Random r = new Random();
        switch (r.nextInt(4)) {
            case 0:
                collapsingToolbar_layout.setBackgroundResource(R.drawable.shoppingcart_back_ground);
                break;
            case 1:
                collapsingToolbar_layout.setBackgroundResource(R.drawable.shoppingcart_back_ground2);
                break;
            case 2:
                collapsingToolbar_layout.setBackgroundResource(R.drawable.shoppingcart_back_ground3);
                break;
            case 3:
                collapsingToolbar_layout.setBackgroundResource(R.drawable.shoppingcart_back_ground4);
                break;
            default:
                break;
        }

        frame_layout_shopping_cart = (FrameLayout)view1.findViewById(R.id.frame_layout_shopping_cart);

        product_button=(TextView) this.findViewById(R.id.product_button);
        comment_button=(TextView) this.findViewById(R.id.comment_button);
        merchant_button=(TextView) this.findViewById(R.id.merchant_button);
        // All three tab labels report to the same onClick in this activity.
        product_button.setOnClickListener(this);
        comment_button.setOnClickListener(this);
        merchant_button.setOnClickListener(this);
        // The order here must match viewLineArray below and the page order in viewList, since
        // setSelect uses one index for all three.
        textviewArray=new TextView[]{product_button,comment_button,merchant_button};

        viewLineArray=new View[]{view_line_1,view_line_2,view_line_3};
        sortlayoutManager = new LinearLayoutManager(this);
        prouductlayoutManager = new LinearLayoutManager(this);
        commentlayoutManager = new LinearLayoutManager(this);


        // product page

        shopping_cart_sort_layout=(FrameLayout)view1.findViewById(R.id.shopping_cart_sort_layout);
        shopping_cart_sort_listview=(RecyclerView)view1.findViewById(R.id.shopping_cart_sort_listview);
        mProductTypes=new ArrayList<ProductType>();
        // The adapter is created over the still-empty mProductTypes list.
        shoppingCartLeftAdapter = new ShoppingCartLeftAdapter(mProductTypes);
        shopping_cart_sort_listview.setAdapter(shoppingCartLeftAdapter);
        shopping_cart_sort_listview.setLayoutManager(sortlayoutManager);
        shopping_cart_product_name_text=(TextView)view1.findViewById(R.id.shopping_cart_product_name_text);
        title_layout=(LinearLayout)view1.findViewById(R.id.title_layout);
        productlistView=(RecyclerView)view1.findViewById(R.id.list);
         // Every working list is created empty here, so later code finds empty lists rather than
         // null.
         mCartList =new ArrayList<CartInfo>();
        mCartNeedUpdateList =new ArrayList<CartInfo>();
        m_products = new ArrayList<MerchantProductInfo>();
        m_data = new ArrayList<MerchantProductInfo>();
        needLoadlist = new ArrayList<>();
        productlistView.setLayoutManager(prouductlayoutManager);
        // The product list reports its scrolling to mOnScrollListener. This is the list
        // moveToPosition scrolls, and for a target below the visible range it leaves move set to
        // true.
        productlistView.addOnScrollListener(mOnScrollListener);
        shoping_cart_img = (ImageView)this.findViewById(R.id.shoping_cart_img);
        shoping_cart_img.setOnClickListener(this);
        total_shoping_cart_num= (TextView)this.findViewById(R.id.total_shoping_cart_num);
        total_shoping_cart_settle_account = (Button)this.findViewById(R.id.total_shoping_cart_settle_account);
        total_shoping_cart_money = (TextView)this.findViewById(R.id.total_shoping_cart_money);
        total_shoping_cart_money.setOnClickListener(this);
        total_shoping_cart_settle_account.setOnClickListener(this);
        viewPager=(ViewPager)this.findViewById(R.id.merchant_viewpager);    
        mDirectPayRule = new DirectPayRule();
        merchantNewDiscountRule = new MerchantNewDiscountRule();

        // 商家评论
        shopping_cart_comment_listview = (RecyclerView)view2.findViewById(R.id.shopping_cart_comment_listview);
        m_comments = new ArrayList<UserCommentInfo>();
        // m_comments is the same list object the comment adapter was given.
        mCommentAdapter = new MyCommentAdapter(m_comments);
        shopping_cart_comment_listview.setAdapter(mCommentAdapter);
        shopping_cart_comment_listview.setLayoutManager(commentlayoutManager);

        // 评论按钮
        merchant_lay_comment = (LinearLayout) view2.findViewById(R.id.merchant_shopping_lay_comment);;
        merchant_button_all_comments = (Button)view2.findViewById(R.id.merchant_button_all_comments);
        merchant_button_good_comments = (Button)view2.findViewById(R.id.merchant_button_good_comments);
        merchant_button_communis_comments = (Button)view2.findViewById(R.id.merchant_button_communis_comments);
        merchant_button_notgood_comments = (Button)view2.findViewById(R.id.merchant_button_notgood_comments);
        // The comment header and each of the four filter buttons report to the same onClick.
        merchant_lay_comment.setOnClickListener(this);
        merchant_button_all_comments.setOnClickListener(this);
        merchant_button_good_comments.setOnClickListener(this);
        merchant_button_communis_comments.setOnClickListener(this);
        merchant_button_notgood_comments.setOnClickListener(this);


        // 商家主页 信息一览
        merchant_txt_icon_count = (TextView)view3.findViewById(R.id.merchant_txt_icon_count);
        merchant_txt_name = (TextView)view3.findViewById(R.id.merchant_txt_name);
        merchant_rating_evaluate = (RatingBar)view3.findViewById(R.id.merchant_rating_evaluate);
        merchant_txt_score = (TextView)view3.findViewById(R.id.merchant_txt_score);
        merchant_txt_percapita = (TextView)view3.findViewById(R.id.merchant_txt_percapita);
        merchant_lay_call = view3.findViewById(R.id.merchant_lay_call);
        merchant_lay_call.setOnClickListener(this);
        merchant_lay_address = view3.findViewById(R.id.merchant_lay_address);
        merchant_lay_address.setOnClickListener(this);
        merchant_txt_address = (TextView)view3.findViewById(R.id.merchant_txt_address);
        merchant_lay_promotion = view3.findViewById(R.id.merchant_lay_promotion);

        merchant_image_promotion = (LImageView)view3.findViewById(R.id.merchant_image_promotion);
        merchant_lay_description = view3.findViewById(R.id.merchant_lay_description);

        merchant_txt_description = (TextView)view3.findViewById(R.id.merchant_txt_description);
        product_show_all_description = view3.findViewById(R.id.product_show_all_description);
        product_show_all_description.setOnClickListener(this);
        merchant_icon_card = (ImageView)view3.findViewById(R.id.merchant_icon_card);
        merchant_icon_park = (ImageView)view3.findViewById(R.id.merchant_icon_park);
        merchant_icon_wifi = (ImageView)view3.findViewById(R.id.merchant_icon_wifi);
        merchant_notice_icon_down = (ImageView)view3.findViewById(R.id.merchant_notice_icon_down);
        merchant_lay_text = view3.findViewById(R.id.merchant_lay_text);
        merchant_txt_shoptime = (TextView)view3.findViewById(R.id.merchant_txt_shoptime);
        merchant_lay_return_explain = view3.findViewById(R.id.merchant_lay_return_explain);
        merchant_txt_return_exp = (TextView)view3.findViewById(R.id.merchant_txt_return_exp);
        merchant_txt_return_title = (TextView)view3.findViewById(R.id.merchant_txt_return_title);

        // setParameter runs only after every widget, list and rule object above has been assigned.
        setParameter();
        // The reload callback requests detail info, comments and coupons. The initial path below
        // calls only loadCommnetInfo and loadSendCoupon directly; initialize itself never calls
        // loadDetailInfo.
        setReloadCallback(new ReloadDataCallback() {
            @Override
            public void reLoadData() {
                loadDetailInfo();
                loadCommnetInfo();
                loadSendCoupon(mMerchantCode);
            }
        });
        // Highlights the product tab. This call must come after textviewArray and viewLineArray
        // are assigned, or setSelect would read a null array.
        setSelect(0);
        loadCommnetInfo();
        // mMerchantCode may still be null here if the intent carried no code.
        loadSendCoupon(mMerchantCode);

        // Stores the string normal under KEY_MERCHANT_TYPE through SharedPreferencesUtil every
        // time the screen initializes.
        SharedPreferencesUtil.setPerferences(this,"KEY_MERCHANT_TYPE","normal");
        // 标题栏
        setTitleToCollapsingToolbarLayout();
    }

    /**
     * Brings product item position to the top of productlistView, using the visible range from
     * prouductlayoutManager. Example: with items 3 to 8 visible, position 2 takes the first
     * branch. Position 5 uses child index 5 - 3 = 2 and scrolls by that child's top offset.
     * Position 12 takes the last branch.
     */
    private void moveToPosition(int position){
        int firstItem = prouductlayoutManager.findFirstVisibleItemPosition();
        int lastItem = prouductlayoutManager.findLastVisibleItemPosition();
        if(position <= firstItem){
            // For an item at or above the first visible one, scrollToPosition alone is used.
            productlistView.scrollToPosition(position);
        }else if(position <= lastItem){
            // getChildAt counts from the first visible item, so the child index is position minus
            // firstItem. Scrolling by that child's top distance moves it to the top edge of the
            // list.
            int top = productlistView.getChildAt(position - firstItem).getTop();
            productlistView.scrollBy(0,top);
        }else{
            // 目标在可见区之后，滚动结束后由滚动监听继续定位
            productlistView.scrollToPosition(position);
            // Nothing in this method sets move back to false.
            move = true;
        }
    }

    /**
     * Colors tab i's label and underline in the primary color, and resets every other tab to the
     * secondary text color and the background color. An i outside 0 to 2 never matches j, so every
     * tab ends up unselected.
     */
    private void setSelect(int i){
        for (int j=0;j<textviewArray.length;j++){
            if(j==i){
                // Indexing by i is the same as indexing by j here, because this branch runs only
                // when j equals i.
                textviewArray[i].setTextColor(getResources().getColor(R.color.colorPrimaryNew));
                viewLineArray[i].setBackgroundColor(getResources().getColor(R.color.colorPrimaryNew));
            }else {
                textviewArray[j].setTextColor(getResources().getColor(R.color.secondary_text));
                viewLineArray[j].setBackgroundColor(getResources().getColor(R.color.background));
            }
        }
    }

    /*
     * Shows a merchant's detail page with a shopping cart. onClick sorts each tapped view by id: some
     * taps navigate (map, dialer, comment and notice lists, image gallery, promotion web page, direct
     * pay), some switch tabs through the ViewPager and setSelect, and some expand text or product rows
     * in place. Cart state lives in m_products, where each product carries its own cart count;
     * settling copies the counted items into m_data and totals their prices. Loading follows the
     * lifecycle: onResume loads details until m_bLoaded is set, and onRestart always reloads and
     * resets the left list to its first item. Favoriting sends a toggle command to the server and
     * flips m_bFavorite only on an "OK" reply.
     */

	@Override
	public void onClick(View v) {
		// One switch on the view id handles every click in the page.
		switch (v.getId()) {
		case R.id.merchant_lay_back:
			finish();
			break;
		case R.id.merchant_lay_address:
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("code", mMerchantCode);
			intent.putExtra("name", mMerchantName);
			intent.putExtra("address", this.m_strAddress);
			intent.putExtra("phone", this.m_strPhone);
			intent.putExtra("dis", this.m_strDis);
			intent.putExtra("lng", this.m_strLng);
			intent.putExtra("lat", this.m_strLat);
			intent.putExtra("baidulng", this.m_strBaiduLng);
			intent.putExtra("baidulat", this.m_strBaiduLat);
			startActivity(intent);
			break;
		case R.id.merchant_lay_call:
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call;
			// recordCallMerchant then reports the call to the server.
			Intent i = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + this.m_strPhone));
			startActivity(i);
			LoadServerDataAPI
					.recordCallMerchant(MerchantDetailShoppingCartActivity.this,
							mMerchantCode);
			break;
		case R.id.merchant_image_promotion:
			if (m_promotionInfo != null) {
				String url = m_promotionInfo.getWebUrl();
				Intent promInt = new Intent(
						MerchantDetailShoppingCartActivity.this,
						WebActivity.class);
				promInt.putExtra("weburl", url);
				promInt.putExtra("title", m_promotionInfo.getPromotionName());
				startActivity(promInt);
			}
			break;
		case R.id.merchant_button_all_comments:
		case R.id.merchant_button_good_comments:
		case R.id.merchant_button_communis_comments:
		case R.id.merchant_button_notgood_comments:
			// Exactly one of the four ids matches, so filter ends as all, good, communis or
			// notgood.
			String filter = "";
			if (v.getId() == R.id.merchant_button_all_comments) {
				filter = "all";
			}
			if (v.getId() == R.id.merchant_button_good_comments) {
				filter = "good";
			}
			if (v.getId() == R.id.merchant_button_communis_comments) {
				filter = "communis";
			}
			if (v.getId() == R.id.merchant_button_notgood_comments) {
				filter = "notgood";
			}
			intent = new Intent(MerchantDetailShoppingCartActivity.this,
					CommonListActivity.class);
			intent.putExtra("title", getString(R.string.string_comment));
			String membercode = InitData
					.getMemberCode(getApplicationContext());
			intent.putExtra("membercode", membercode);
			intent.putExtra("command", "BL_MerchantComments");
			intent.putExtra("paging", true);
			// Example: for the good button this becomes "filter=good&first=false&merchantcode="
			// followed by the merchant code.
			intent.putExtra("parameter", "filter=" + filter
					+ "&first=false&merchantcode=" + mMerchantCode);
			intent.putExtra("explainNoneData",
					getString(R.string.no_such_comments));
			startActivity(intent);
			break;
		case R.id.comment_button:
			// Page index 1 is the comment tab; setSelect keeps the tab highlight matched to the
			// page.
			viewPager.setCurrentItem(1);
			setSelect(1);
			break;
		case R.id.merchant_button:
			viewPager.setCurrentItem(2);
			setSelect(2);
			break;
		case R.id.merchant_lay_botton_favorite:
			favorite();
			break;
		case R.id.merchant_lay_button_share:
			InitialisInfo initInfo = InitData.getInitialisInfo();
			// Sharing needs a login; otherwise LoginActivity opens and the share is not retried
			// afterwards.
			if (MerchantDetailShoppingCartActivity.this.isLoggedIn()) {
				Log.e("MerchantDetailShoppingCartActivity", "initInfo.getShareMerchantMessage()》》》》》" + initInfo.getShareMerchantMessage());
				JJHUtil.share(
						MerchantDetailShoppingCartActivity.this,
						mMerchantName,
						initInfo.getShareMerchantMessage(),
						m_iconUrl,
						ConstantPool.getShareMerchantUrl(mMerchantCode),
						ConstantPool.COUPON_SHARE, "", mMerchantCode);
			} else {
				Intent in = new Intent(MerchantDetailShoppingCartActivity.this,
						LoginActivity.class);
				MerchantDetailShoppingCartActivity.this.startActivity(in);
			}
			break;
		case R.id.merchant_btn_more_notice:
			// CMD_MerchantNotices
			Intent intent_notice = new Intent(MerchantDetailShoppingCartActivity.this,
					CommonListActivity.class);
			intent_notice.putExtra("title", mMerchantName);
			membercode = InitData.getMemberCode(getApplicationContext());
			intent_notice.putExtra("membercode", membercode);
			intent_notice.putExtra("command", "CMD_MerchantNotices");
			intent_notice.putExtra("paging", true);
			// Unlike the comments query string, this parameter is the bare merchant code.
			intent_notice.putExtra("parameter", mMerchantCode);
			startActivity(intent_notice);
			break;
		case R.id.merchant_txt_notice:
		case R.id.merchant_notice_icon_down:
			// Two tags are needed: the default tag holds the MerchantNotice whose brief flag
			// tracks the state, and the tag keyed by R.id.merchant_txt_notice holds the TextView
			// to refill; if either is missing the tap does nothing.
			Object tag = v.getTag();
			Object t = v.getTag(R.id.merchant_txt_notice);
			
			if (tag != null && t != null) {
				MerchantNotice notice = (MerchantNotice) tag;
				// If the notice is currently full, collapse it: point the arrow down, mark it
				// brief and show the shortened text.
				if (!notice.getIsBrief()) {
					merchant_notice_icon_down
							.setImageResource(R.drawable.ic_list_arrow_down);
					notice.setIsBrief(true);
					String str = merchantNotice.getPublisTime();
					// color1 is the length of the publish time, so the span [0, color1) colours
					// the time and [color1, color2) colours the separator and body; for a
					// 5-character time, characters 0 to 4 get the aquamarine colour and the rest
					// dark gray.
					int color1 = str.length();

					str = str + "：" + merchantNotice.getNotice();
					str = StringUtil.getBrefMerchantNotice(str);
					// color2 is measured after shortening so the gray span ends at the shortened
					// text's end; a length taken before shortening could pass the string's end,
					// and setSpan throws IndexOutOfBoundsException then.
					int color2 = str.length();
					SpannableString msp = new SpannableString(str);
					msp.setSpan(
							new ForegroundColorSpan(mResources.getColor(R.color.mediumaquamarine)), 0, color1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(
							new ForegroundColorSpan(mResources.getColor(R.color.dark_gray_text)),
							color1, color2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					TextView tv = (TextView) t;
					tv.setText(msp);

				} else {
					// If the notice is brief, expand it: point the arrow up, show the full
					// unshortened text and clear the brief flag.
					merchant_notice_icon_down
							.setImageResource(R.drawable.ic_list_arrow_up);
					String str = merchantNotice.getPublisTime();
					int color1 = str.length();

					str = str + "：" + merchantNotice.getNotice();
					int color2 = str.length();
					SpannableString msp = new SpannableString(str);
					msp.setSpan(
							new ForegroundColorSpan(mResources.getColor(R.color.mediumaquamarine)), 0, color1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msp.setSpan(
							new ForegroundColorSpan(mResources.getColor(R.color.dark_gray_text)),
							color1, color2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					TextView tv1 = (TextView) t;
					tv1.setText(msp);
					notice.setIsBrief(false);
				}

			}
			break;
		case R.id.load_failed_lay:
			// Retry after a failed load: show the loading overlay again and hide the failure
			// layout before reloading.
			base_loading_lay.setVisibility(View.VISIBLE);
			load_failed_lay.setVisibility(View.GONE);
			loadDetailInfo();
			break;
		case R.id.merchant_icon:
			Intent picInt = new Intent(
					MerchantDetailShoppingCartActivity.this,
					ShowImagesActivity.class);
			// Extras are 1-based (title_1 up to title_n plus imagecount); when pictures is null
			// the gallery opens with none of these extras.
			if (pictures != null) {
				int size = pictures.size();
				picInt.putExtra("imagecount", size);
				for (int i1 = 0; i1 < size; i1++) {
					PictureInfo info = pictures.get(i1);
					picInt.putExtra("title_" + (i1 + 1), info.title);
					picInt.putExtra("url_" + (i1 + 1), info.picUrl);
					picInt.putExtra("width_" + (i1 + 1), info.width);
					picInt.putExtra("height_" + (i1 + 1), info.height);
				}
			}
			startActivity(picInt);
			break;
		case R.id.product_button:
			viewPager.setCurrentItem(0);
			setSelect(0);
			break;
		case R.id.shoping_cart_img:
			initPopWindow();
			break;
		case R.id.txt_direct_pay:
			// Direct pay carries no product code or name, a fixed amount of 0.01 and
			// mDirectPayRule.
			OrderData orderData = new OrderData(mMerchantCode, mMerchantName, "", "", 0.01, null);
			Intent derect_intent = DirectPayActivity.getStartIntent(MerchantDetailShoppingCartActivity.this,
					orderData, mDirectPayRule);
			Log.e("MerchantDetailShoppingCartActivity", "mDirectPayRule>>>" + mDirectPayRule.toString());
			startActivity(derect_intent);
			break;
		
		// 右边展开产品描述
		case R.id.product_show_all_description:
			product_show_all_description.setVisibility(View.GONE);
			// Raising the line limit to 200 shows the full description, and the button is hidden
			// because the expansion is one-way.
			merchant_txt_description.setMaxLines(200);
			break;
		// 右边展开所有产品
		case R.id.product_show_all_products:
			product_show_all_products.setVisibility(View.GONE);
			// Reveals every stored product row at once; nothing here hides them again.
			for (View v1 : m_viewProduct) {
				v1.setVisibility(View.VISIBLE);
			}
			break;
		// ---产品订单的相关的点击事件--
		// 商品详情

		case R.id.product_record_relayout: {
			Object obj = v.getTag();
			// The row's tag carries its MerchantProductInfo; the instanceof test also rejects
			// null.
			if (obj != null && obj instanceof MerchantProductInfo) {
				MerchantProductInfo merchantProductInfo = (MerchantProductInfo) obj;
				boolean bInfo = false;

				// Details are chosen in order: extended info opens ProductInfoActivity with
				// request code 1015, otherwise a public product code triggers a server lookup,
				// otherwise a toast says the product has no details.
				if (merchantProductInfo.getHasExtendInfo() > 0) {
					bInfo = true;
					intent = ProductInfoActivity.getStartIntent(
							MerchantDetailShoppingCartActivity.this,
							getString(R.string.string_product_info),
							merchantProductInfo.getProductCode(),
							this.mMerchantType, true,
							merchantProductInfo.mMerchantCode);
					startActivityForResult(intent, 1015);
				}

				if (!bInfo) {
					if (!StringUtil.isEmpty(merchantProductInfo
							.getPublicProductCode())) {
						LoadServerDataAPI.loadPublicProductInfoAndShow(
								MerchantDetailShoppingCartActivity.this,
								merchantProductInfo.getPublicProductCode());
						bInfo = true;
					}
				}

				if (!bInfo) {
					JJHUtil.showToast(getApplicationContext(), "该产品没有详细信息");
				}

			}
		}
			break;
		// 结算
		case R.id.total_shoping_cart_settle_account: {
			OrderData orderData1;
			// Clearing first keeps products that have left the cart since the last settle out of
			// m_data.
			m_data.clear();
			for (int i1 = 0; i1 < m_products.size(); i1++) {
				if (m_products.get(i1).getShoppingCartNum() > 0) {
					m_data.add(m_products.get(i1));
				}
			}
			// The settle button's enabled state and the counted rows decide whether anything can
			// be ordered; when either is missing a toast asks the user to choose products first.
			if (!total_shoping_cart_settle_account.isEnabled() || m_data.isEmpty()) {
				showToast("请先选购商品");
				break;
			}
			totalMoney1 = 0D;
			for (int i1 = 0; i1 < m_products.size(); i1++) {
				if (m_products.get(i1).getShoppingCartNum() > 0) {
					// Each line adds count × price, and the sum is rounded to two decimals after
					// every addition; for example 2 × "12.50" plus 1 × "3.00" gives 28.00. A price
					// string that is not a number makes parseDouble throw NumberFormatException.
					double money = m_products.get(i1).getShoppingCartNum()
							* Double.parseDouble((m_products.get(i1).getPrice()));
					totalMoney1 += money;
					totalMoney1 = Utility.getDecimalFormatTwo(totalMoney1);
				}
			}

			// The order header takes its product fields from the first cart item; the full cart
			// list, the total and the "Product" marker "2" go as separate extras.
			orderData1 = new OrderData(mMerchantCode, mMerchantName,
					m_data.get(0).getProductCode(),
					m_data.get(0).getProductName(),
					Utility.convertDouble(m_data.get(0).getPrice()),
					new SnapUpInfo(null));
			Intent intent1 = new Intent(this,
					ShoppingCartOrderActivity.class);
			intent1.putExtra("data", m_data);
			intent1.putExtra("orderData", orderData1);
			intent1.putExtra("money", totalMoney1);
			intent1.putExtra("Product", "2");
			startActivity(intent1);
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
	protected void onRestart() {
		// Every return from the stopped state shows the loading overlay and reloads, then scrolls
		// the left list back to index 0 and highlights it; super is called last.
		Log.e("MerchantDetailShoppingCartActivity", "onRestart: _________________");
		base_loading_lay.setVisibility(View.VISIBLE);
		loadDetailInfo();
		if (shoppingCartLeftAdapter != null) {
			Log.e("MerchantDetailShoppingCartActivity", "onRestart>>clickPosition" + clickPosition);
            moveToPosition(0);
			shoppingCartLeftAdapter.setBackground(0);
		}
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("MerchantDetailShoppingCartActivity", "onResume: _________________");
		if (!m_bLoaded) {
			loadDetailInfo();
		}
        // Every resume scrolls the list back to its first position, whether or not a load ran.
        moveToPosition(0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void favorite() {
		// Proceeds only when this returns true.
		if (startLoginActivityIfNotLoggedIn(0)) {
			MemberInfo member = InitData
					.getMemberInfo(getApplicationContext());
			String membercode = "";
			// The button stays disabled until the server callback re-enables it, which blocks
			// repeat taps while a request is pending.
			base_lay_botton_favorite.setEnabled(false);
			// The member code stays empty when no member info is stored.
			if (member != null) {
				membercode = member.getMemberCode();
			}

			JSONObject json = new JSONObject();
			try {
				json.put("code", mMerchantCode);
				json.put("type", "merchant");
				json.put("membercode", membercode);
				// ope 0 removes an existing favorite and 1 adds one, chosen from the current
				// state.
				json.put("ope", m_bFavorite ? 0 : 1);

			} catch (JSONException e) {

			}
			String strParameter = json.toString();
			LoadServerDataAPI.loadDataFromServer(this, "CMD_Favorite",
					strParameter, new DataLoadedCallback() {

						@Override
						public void dataLoadedCallback(String errorCode,
								String resultMessage) {
							// Views are touched only while the activity is not finishing, since
							// the reply can arrive after it closes.
							if (!MerchantDetailShoppingCartActivity.this.isFinishing()) {
								base_lay_botton_favorite.setEnabled(true);
								// Success needs an empty errorCode and a non-empty message;
								// anything else goes to the failure branch.
								if (StringUtil.isEmpty(errorCode)
										&& !StringUtil.isEmpty(resultMessage)) {
									JSONTokener tok = new JSONTokener(
											resultMessage);
									try {
										JSONObject result = (JSONObject) tok
												.nextValue();
										// The state flips only on ret "OK"; any other ret leaves
										// the state unchanged and shows nothing.
										if (result.optString("ret").equals("OK")) {
											m_bFavorite = m_bFavorite ? false
													: true;
											setFavoriteImage();
											String strToast = "收藏成功";
											if(!m_bFavorite) {
												strToast = "收藏已取消";
											}
											JJHUtil.showToast(
													getApplicationContext(),
													strToast);
											// Returns RESULT_OK with the launching intent so the
											// caller can tell the favorite state changed.
											setResult(RESULT_OK, getIntent());
										}
									} catch (JSONException e) {
										Log.d("maplink",
												"MerchantDetailActivity favorite:"
														+ e.getMessage());
									}
								} else {
									// On failure, network checking starts and the server message
									// is shown, or a generic reload warning when the message is
									// empty.
									NetWorkUtil.beginCheckNetwork();
									if (StringUtil.isEmpty(resultMessage)) {
										JJHUtil.showToast(
												getApplicationContext(),
												getString(R.string.warn_loaddata_failed_refresh));
									} else {
										JJHUtil.showToast(
												getApplicationContext(),
												resultMessage);
									}
								}
							}
						}
					});
		}
	}

	@Override
	protected void setFavoriteImage() {
		if (m_bFavorite) {
			merchant_image_favorite.setImageResource(R.drawable.ic_action_favorite_on);
		} else {
			merchant_image_favorite.setImageResource(R.drawable.ic_action_favorite_off);
		}
	}

    /*
     * Loads and shows a merchant's user comments and maps between product positions, sequence numbers
     * and product type codes for a shopping-cart style merchant page. loadCommnetInfo posts a request
     * and, in its callback, rebuilds the comment list m_comments and the child views of
     * merchant_lay_comment together. onActivityResult reloads the page and the comments when request
     * code 1 returns. The position/section helpers all scan m_products or mProductTypes linearly and
     * return the first match, or -1 when nothing matches.
     */

    /**
     * Sends merchantcode and first=true to "BL_MerchantComments" and, on success, replaces every
     * comment view and every entry in m_comments with the server data.
     */
    private void loadCommnetInfo() {
        JSONObject json = new JSONObject();
        try {
            // The query string is wrapped in a JSON object, giving for code M01 the body
            // {"parameter":"merchantcode=M01&first=true"}.
            json.put("parameter", "merchantcode=" + mMerchantCode + "&first=true");
        } catch (JSONException e) {
        }
        String strParameter = json.toString();

        LoadServerDataAPI.loadDataFromServer(this, "BL_MerchantComments", strParameter, new DataLoadedCallback() {

            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                // The response can arrive after the user leaves, so it is dropped rather than
                // written into views of a closing activity.
                if (MerchantDetailShoppingCartActivity.this.isFinishing()) {
                    return;
                }
                // Success needs an empty error code and a result of at least 20 characters;
                // shorter results go to the else branch and are shown as a toast.
                if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
                        && resultMessage.length() >= 20) {
                    JSONObject jsonObject = null;
                    JSONTokener jsonParser = new JSONTokener(resultMessage);
                    try {
                        Object jobj = jsonParser.nextValue();
                        if (jobj != null) {
                            jsonObject = (JSONObject) jobj;
                        }

                        // optInt returns 0 when "commentcount" is missing, which hides the comment
                        // area and skips the loop.
                        int count = jsonObject.optInt("commentcount");

                        if (m_comments == null) {
                            m_comments = new ArrayList<UserCommentInfo>();
                        }
                        m_comments.clear();

                        if (count > 0) {
                            merchant_lay_comment.setVisibility(View.VISIBLE);
                            // The four category counts come from the response as given and are not
                            // checked against commentcount or against the number of parsed
                            // comments.
                            int all = jsonObject.optInt("all");
                            int good = jsonObject.optInt("good");
                            int communis = jsonObject.optInt("communis");
                            int notgood = jsonObject.optInt("notgood");
                            merchant_button_all_comments
                                    .setText(new StringBuilder(getString(R.string.string_all)).append("(").append(all)
                                            .append(")").toString());
                            merchant_button_good_comments.setText(new StringBuilder(
                                    getString(R.string.string_good_comment)).append("(").append(good).append(")")
                                    .toString());
                            merchant_button_communis_comments
                                    .setText(new StringBuilder(getString(R.string.string_communis_comment))
                                            .append("(").append(communis).append(")").toString());
                            merchant_button_notgood_comments.setText(new StringBuilder(
                                    getString(R.string.string_notgood_comment)).append("(").append(notgood).append(")")
                                    .toString());
                            // Listeners are attached only when there are comments, so the filter
                            // buttons stay inert for a merchant with none.
                            merchant_button_all_comments.setOnClickListener(MerchantDetailShoppingCartActivity.this);
                            merchant_button_good_comments.setOnClickListener(MerchantDetailShoppingCartActivity.this);
                            merchant_button_communis_comments
                                    .setOnClickListener(MerchantDetailShoppingCartActivity.this);
                            merchant_button_notgood_comments.setOnClickListener(MerchantDetailShoppingCartActivity.this);
                        } else {
                            merchant_lay_comment.setVisibility(View.GONE);
                        }
                        // One shared listener serves every expandable comment; it reads the icon,
                        // the text view and the UserCommentInfo from the tags that the loop sets
                        // on each icon.
                        final View.OnClickListener clickListener = new View.OnClickListener() {
                            public void onClick(View v) {
                                final Object objDown = v.getTag(R.id.comment_icon_down);
                                final Object objComment = v.getTag(R.id.comment_txt_comment);
                                final UserCommentInfo commentInfo = (UserCommentInfo) v.getTag();
                                if (objComment != null && objComment instanceof TextView) {
                                    // Toggles between the brief and the full text, flips the arrow
                                    // icon to match, and records the new state in the shared
                                    // UserCommentInfo, so the next tap reverses it.
                                    if (!commentInfo.getIsBrief()) {
                                        ((ImageView) objDown).setImageResource(R.drawable.ic_list_arrow_down);
                                        ((TextView) objComment).setText(commentInfo.getBriefComment());
                                        commentInfo.setIsBrief(true);
                                    } else {
                                        ((ImageView) objDown).setImageResource(R.drawable.ic_list_arrow_up);
                                        ((TextView) objComment).setText(commentInfo.getComment());
                                        commentInfo.setIsBrief(false);
                                    }
                                }
                            }
                        };
                        // Old comment views are removed before new ones are added; without this,
                        // reloads would stack duplicates under earlier ones.
                        merchant_lay_comment.removeAllViews();
                        for (int i = 0; i < count; i++) {
                            // Comments are numbered from 1, so with commentcount 3 the keys read
                            // are "comment_1" to "comment_3"; a missing key is skipped.
                            Object jObj = jsonObject.opt("comment_" + (i + 1));
                            if (jObj != null) {
                                JSONObject jComment = (JSONObject) jObj;
                                UserCommentInfo info = new UserCommentInfo();
                                String memberName = jComment.optString("membername");
                                String memberCode = jComment.optString("membercode");
                                info.setMemberCode(memberCode);
                                info.setMemberName(memberName);
                                // Unlike the optString calls above, getString, getDouble and
                                // getInt throw JSONException when a key is missing; the catch
                                // below then ends the whole loop, and views added so far stay in
                                // place.
                                info.setMerchantCode(jComment.getString("merchantcode"));
                                info.setAppraiseTime(jComment.getString("appraisetime"));
                                info.setScore((float) jComment.getDouble("score"));
                                info.setSeqId(jComment.getString("seqid"));
                                String strComment = jComment.getString("comment");

                                int replycount = jComment.getInt("replycount");
                                if (replycount > 0) {
                                    ArrayList<String> replys = new ArrayList<String>();
                                    for (int j = 0; j < replycount; j++) {
                                        // Reply keys nest the comment and reply numbers, e.g. the
                                        // second reply of the first comment is
                                        // "comment_1_reply_2".
                                        String strReply = jComment
                                                .getString("comment_" + (i + 1) + "_reply_" + (j + 1));
                                        replys.add(strReply);
                                    }
                                    info.setReplys(replys);
                                }

                                // Only comments longer than 90 characters get a brief form and
                                // start collapsed; shorter ones keep a null brief comment, which
                                // the view code uses to hide the expand icon.
                                if (strComment.length() > 90) {
                                    String strBrief = StringUtil.getBrefComment(strComment);
                                    info.setBriefComment(strBrief);
                                    info.setIsBrief(true);
                                }
                                info.setComment(strComment);
                                m_comments.add(info);
                                View view = m_inflater.inflate(R.layout.view_usercomment_item, null);
                                TextView v = (TextView) view.findViewById(R.id.comment_txt_member_name);
                                // Falls back from member name to member code to "*", so the
                                // masking below always has at least one character.
                                String name = !StringUtil.isEmpty(memberName)
                                        ? memberName
                                        : (!StringUtil.isEmpty(memberCode) ? memberCode : "*");
                                // Keeps the first and last characters around "**": "abcd" becomes
                                // "a**d", and a single-character name "x" becomes "x**x".
                                v.setText(name.charAt(0) + "**" + name.charAt(name.length() - 1));
                                TextView v1 = (TextView) view.findViewById(R.id.comment_txt_time);
                                v1.setText(info.getAppraiseTime());
                                TextView v2 = (TextView) view.findViewById(R.id.comment_txt_comment);
                                ImageView comment_icon_down = (ImageView) view.findViewById(R.id.comment_icon_down);
                                if (info.getBriefComment() != null) {
                                    v2.setText(info.getBriefComment());
                                    comment_icon_down.setVisibility(View.VISIBLE);
                                    comment_icon_down.setOnClickListener(clickListener);
                                    // The icon stores itself under its own id key so the shared
                                    // listener can swap its image without a lookup.
                                    comment_icon_down.setTag(R.id.comment_icon_down, comment_icon_down);
                                    comment_icon_down.setTag(R.id.comment_txt_comment, v2);
                                    comment_icon_down.setTag(info);
                                } else {
                                    v2.setText(info.getComment());
                                    comment_icon_down.setVisibility(View.GONE);
                                }
                                RatingBar bar = (RatingBar) view.findViewById(R.id.comment_rating_score);
                                bar.setRating(info.getScore());
                                // The reply count is recorded even when it is zero, while the
                                // reply list is set only when the count is positive.
                                info.setReplyCount(replycount);
                                if (replycount > 0) {
                                    ArrayList<String> replys = info.getReplys();
                                    if (replys != null && replys.size() > 0) {
                                        View layout = view.findViewById(R.id.comment_layout_reply);
                                        layout.setVisibility(View.VISIBLE);
                                        TextView reply = (TextView) view.findViewById(R.id.comment_txt_reply);
                                        String strRep = "";
                                        // Replies are joined with newlines, never with a leading
                                        // one, e.g. ["ok","thanks"] becomes "ok\nthanks".
                                        for (int j = 0; j < replys.size(); j++) {
                                            if (!StringUtil.isEmpty(strRep)) {
                                                strRep = strRep + "\n";
                                            }
                                            strRep = strRep + replys.get(j);
                                        }
                                        // The fixed prefix is five characters long, which matches
                                        // the 0..5 span below, so only the prefix gets the colour.
                                        strRep = "商家回复:" + strRep;
                                        SpannableString ss = new SpannableString(strRep);
                                        ss.setSpan(new ForegroundColorSpan(
                                                MerchantDetailShoppingCartActivity.this.mResources
                                                        .getColor(R.color.mediumaquamarine)),
                                                0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        reply.setText(ss);
                                    }
                                }
                                merchant_lay_comment.addView(view);
                            }
                        }
                        Log.e("MerchantDetailShoppingCartActivity", "m_comments.size()" + m_comments.size());
                        // The adapter is notified only if one has already been created; the views
                        // above are built whatever its state.
                        if (mCommentAdapter != null) {
                            mCommentAdapter.notifyDataSetChanged();
                            Log.e("MerchantDetailShoppingCartActivity",
                                    "mCommentAdapter m_comments.size()" + m_comments.size());
                        }
                    } catch (JSONException e) {
                    }

                } else {
                    // Any failure, including a too-short result, starts a network check before
                    // telling the user.
                    NetWorkUtil.beginCheckNetwork();
                    if (StringUtil.isEmpty(resultMessage)) {
                        JJHUtil.showToast(getApplicationContext(),
                                getString(R.string.warn_loaddata_failed_refresh));
                    } else {
                        JJHUtil.showToast(getApplicationContext(), resultMessage);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Case 1 has no break, so after reloading the detail and comments it falls through to the
        // super call; 1015 is ignored entirely, and every other code goes only to super.
        switch (requestCode) {
        case LOGIN_ACTIVITY:
            // The loading view is shown before both loads start; loadCommnetInfo itself never
            // shows or hides it.
            showLoadingView();
            loadDetailInfo();
            loadCommnetInfo();
        default:
            super.onActivityResult(requestCode, resultCode, intent);
            break;
        case 1015:
            break;
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Only the vertical offset is used; it is passed to setScrollAlpha on every scroll change.
        setScrollAlpha(y);
    }

    /**
     * Highlights the button at index with the green stroke and #94cc3b text and greys all others;
     * any index outside the list, such as -1, leaves every button grey.
     */
    private void setBtnColor(int index) {
        for (int i = 0; i < mButtons.size(); i++) {
            if (i == index) {
                mButtons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_green);
                mButtons.get(i).setTextColor(Color.parseColor("#94cc3b"));
            } else {
                mButtons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_grey);
                mButtons.get(i).setTextColor(Color.parseColor("#333333"));
            }
        }
        // Index 5 is also handled by resetting every button to grey after the first loop, so no
        // button stays highlighted.
        if (index == 5) {
            for (int i = 0; i < mButtons.size(); i++) {
                mButtons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_grey);
                mButtons.get(i).setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * 返回第一个序号等于 sectionIndex 的商品位置，找不到时返回 -1
     */
    public int getPositionForSection(int sectionIndex) {
        // Compares each product's sequence with sectionIndex, so for sequences [1,1,2] and
        // sectionIndex 2 it returns 2.
        for (int i = 0; i < m_products.size(); i++) {
            int sectionSort = m_products.get(i).getSequence();
            if (sectionSort==sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index in m_products of the first product whose type code equals typeCode, or -1;
     * typeCode must be non-null because equals is called on it.
     */
    public int getPositionForTypeCode(String typeCode) {
        for (int i = 0; i < m_products.size(); i++) {
            m_products.get(i).getSequence();
            // For type codes ["A","A","B"] and "B" the result is 2, which marks where that type's
            // block starts if products are grouped by type.
            if (typeCode.equals(m_products.get(i).getProductTypeCode())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike getPositionForTypeCode, this searches mProductTypes, so the result is an index into
     * the type list, not into the product list.
     */
    public int getSectionForTypeCode(String typeCode) {
        for (int i = 0; i < mProductTypes.size(); i++) {
            if (typeCode.equals(mProductTypes.get(i).getTypeCode())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 返回指定位置商品的序号
     */
    public int getSectionForPosition(int i) {
        // Throws IndexOutOfBoundsException when i is outside m_products; the returned value is the
        // product's sequence, the same value getPositionForSection searches for.
        return m_products.get(i).getSequence();
    }

    /*
     * Keeps a merchant's shopping cart in step between the product list and a small cart popup. Each
     * add or remove goes to the server as a +1 or -1 mark through insertCart. Only after the server
     * answers does the code change the local counts, copy them between m_products and mCartList, drop
     * emptied entries, refresh both adapters and redraw the footer totals. deleteCart empties the
     * merchant's cart on the server and zeroes every local count, and initPopWindow builds the popup
     * list whose clear button calls it. Both server calls first send a logged-out user to
     * LoginActivity with request code 1 and do nothing else.
     *
     * Activity that listens for clicks and for scrolls of an ObservableScrollView; the cart state
     * lives in the fields below and is changed only inside server callbacks.
     */

    /**
     * Sends one +1 or -1 change for a product to the server. position indexes m_products when
     * isSmallCart is false and mCartList when it is true. It is read again inside the callback, so
     * the list must keep its order until the answer arrives.
     */
    private void insertCart(final int position, final boolean isadd, final boolean isSmallCart) {
        if (!isLoggedIn()) { // 登录
            Intent loginIntent = new Intent(MerchantDetailShoppingCartActivity.this, LoginActivity.class);
            MemberInfo mInfo = InitData.getMemberInfo(getApplicationContext());
            // The saved login id is prefilled in the login screen only when one exists.
            if (mInfo != null && !StringUtil.isEmpty(mInfo.getLoginId())) {
                loginIntent.putExtra("account", mInfo.getLoginId());
            }
            // Request code 1; nothing is sent to the server on this path.
            startActivityForResult(loginIntent, LOGIN_ACTIVITY);
        } else {
            Log.e("MerchantDetailShoppingCartActivity","insertCart>>>>>>>2");
            final String membercode = InitData.getMemberCode(getApplicationContext());
            JSONObject json = new JSONObject();
            try {
                Log.e("MerchantDetailShoppingCartActivity","insertCart>>>>>>>3");
                if(!isSmallCart){
                    json.put("productCode", m_products.get(position).getProductCode());
                }else{
                    json.put("productCode", mCartList.get(position).getProductCode());
                }

                json.put("memberCode", membercode);
                // mark 1 adds one unit and -1 removes one.
                if(isadd){
                    json.put("mark", 1);
                }else{
                    json.put("mark", -1);
                }
            } catch (JSONException e2) {
                Log.e("MerchantDetailShoppingCartActivity","JSONException>>>>>>>" + e2.getMessage());
            }
            String strParameter = json.toString();
            LoadServerDataAPI.loadCartFromServer(MerchantDetailShoppingCartActivity.this, "CART_InsertCart", strParameter, new DataLoadedCallback() {
                @Override
                public void dataLoadedCallback(String errorCode, String resultMessage) {
                    Log.e("MerchantDetailShoppingCartActivity",resultMessage+"<<<<<<<<<<<errorMessage>>>>>>" + errorCode);
                    // Callbacks that arrive after the activity is finishing are dropped, so no
                    // views of a closing screen are touched.
                    if (!MerchantDetailShoppingCartActivity.this.isFinishing()) {
                        // Success means no error code and a reply of at least 20 characters; the
                        // reply body itself is not parsed here.
                        if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20){

                            if(isadd){ //添加商品
                                if(!isSmallCart){
                                    int shoppingCartNum = m_products.get(position).getShoppingCartNum();
                                    m_products.get(position).setShoppingCartNum(shoppingCartNum + 1);
                                }else{
                                    int shoppingCartNum = mCartList.get(position).getNum();
                                    mCartList.get(position).setNum(shoppingCartNum + 1);
                                }

                                // The ball is a new 30 by 30 view built for each add and is not
                                // placed in a layout here; setAnim receives it together with
                                // startLocation.
                                if (!iscart) {
                                    ImageView ball = new ImageView(MerchantDetailShoppingCartActivity.this);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
                                    params.height = 30;
                                    params.width = 30;
                                    ball.setLayoutParams(params);
                                    ball.setImageDrawable(getResources().getDrawable(R.drawable.ball));
                                    setAnim(ball, startLocation);// 开始执行动画
                                }
                            }else{  //减少商品
                                if(!isSmallCart){
                                    int shoppingCartNum = m_products.get(position).getShoppingCartNum();
                                    m_products.get(position).setShoppingCartNum(shoppingCartNum - 1);
                                }else{
                                    int shoppingCartNum = mCartList.get(position).getNum();
                                    mCartList.get(position).setNum(shoppingCartNum - 1);
                                }
                            }
                            int i1;
                            if(!isSmallCart){
                                // Looks for the product in the cart by product code. Each mismatch
                                // clears isAddSmallCart, and a match sets it, copies the product's
                                // count into the entry and stops. After the loop the flag is true
                                // only if the product is in the cart.
                                for (i1 = 0 ; i1 < mCartList.size();i1++){
                                    if(mCartList.get(i1).getProductCode().equals(m_products.get(position).getProductCode())){
                                        mCartList.get(i1).setNum(m_products.get(position).getShoppingCartNum());
                                        m_products.get(position).isAddSmallCart = true ;
                                        break;
                                    }else{
                                        m_products.get(position).isAddSmallCart =false ;
                                    }

                                }
                                // With an empty cart the loop above never runs, so the flag is
                                // cleared here instead of keeping a stale value.
                                if(mCartList.size() == 0){
                                    m_products.get(position).isAddSmallCart =false ;
                                }
                                // A product not yet in the cart gets a new entry, copied from the
                                // product row with its new count.
                                if(!m_products.get(position).isAddSmallCart){
                                    CartInfo info = new CartInfo();
                                    info.setNum(m_products.get(position).getShoppingCartNum());
                                    info.setProductTypeCode(m_products.get(position).getProductTypeCode());
                                    info.setPrice(m_products.get(position).getPrice());
                                    info.setPriceUnit(m_products.get(position).getPriceUnit());
                                    info.setProductName(m_products.get(position).getProductName());
                                    info.setProductCode(m_products.get(position).getProductCode());
                                    mCartList.add(info);
                                }
                                if(!isadd){
                                    // Removal walks backwards so that deleting index i1 does not
                                    // shift entries still to be checked; with counts [2, 0, 0] it
                                    // removes index 2, then index 1, and keeps index 0.
                                    for (i1 =mCartList.size()-1 ; i1 >= 0 ; i1--){
                                        if(mCartList.get(i1).getNum() == 0){
                                            mCartList.remove(i1);
                                        }
                                    }
                                }
                            }else{
                                // getPositionForTypeCode is used as the first index in m_products
                                // for this entry's type, and count is that type's product count.
                                // Indices firstLocal to firstLocal + count - 1 are searched; if
                                // several types match, the last one's count is used.
                                int count = 0,firstLocal = getPositionForTypeCode(mCartList.get(position).getProductTypeCode());
                                for (i1 = 0 ; i1 <mProductTypes.size();i1++){
                                    if(mCartList.get(position).getProductTypeCode().equals(mProductTypes.get(i1).getTypeCode())){
                                        count = mProductTypes.get(i1).getProductCount();
                                    }

                                }
                                for(i1 = firstLocal; i1 < (count + firstLocal); i1 ++){
                                    // Reaching a placeholder row stops the search and queues the
                                    // cart entry in mCartNeedUpdateList, leaving m_products
                                    // unchanged for that entry.
                                    if(m_products.get(i1).isPlaceHolder()){
                                        mCartNeedUpdateList.add(mCartList.get(position));
                                        break;
                                    }
                                    if(m_products.get(i1).getProductCode()
                                            .equals(mCartList.get(position).getProductCode())){
                                        m_products.get(i1).setShoppingCartNum(mCartList.get(position).getNum());
                                    }
                                }
                                // Entries are removed only after their count was copied to
                                // m_products, so a product brought to zero shows zero in the list.
                                if(!isadd){
                                    for (i1 =mCartList.size()-1 ; i1 >=0 ; i1--){
                                        if(mCartList.get(i1).getNum() == 0){
                                            mCartList.remove(i1);
                                        }
                                    }
                                }
                            }
                            productAdapter.notifyDataSetChanged();
                            // cartAdapter can still be null when the small cart list has not been
                            // set up.
                            if(cartAdapter != null){
                                cartAdapter.notifyDataSetChanged();
                            }

                            // Totals are rebuilt from mCartList alone. Example: entries of 2 at
                            // price "3.5" and 1 at "10" give totalNum 3 and totalMoney 2 × 3.5 + 1
                            // × 10 = 17.0.
                            if (iscart || !isadd) {
                                for (int i = 0; i < mCartList.size(); i++) {
                                    if (mCartList.get(i).getNum() > 0) {
                                        totalNum = totalNum + mCartList.get(i).getNum();
                                        double cachingMoney = (mCartList.get(i).getNum()
                                                * Utility.convertDouble(mCartList.get(i)
                                                .getPrice()));
                                        totalMoney = totalMoney + cachingMoney;
                                    }
                                }
                                // The settle button is enabled only while the cart has entries.
                                if(mCartList.size() == 0){
                                    total_shoping_cart_settle_account.setEnabled(false);
                                }else {
                                    total_shoping_cart_settle_account.setEnabled(true);
                                }
                                totalMoney1 = totalMoney;
                                total_shoping_cart_money.setText(Utility.getDecimalFormatInT("" + Utility.getDecimalFormatTwo(totalMoney) + ""));
                                setCartNumWidth(totalNum); //车圆圈的大小
                                total_shoping_cart_num.setText(totalNum + "");
                                // The accumulators are zeroed so the next recount starts from
                                // nothing.
                                totalNum = 0;
                                totalMoney = 0;
                            }
                        }else{
                            // On failure the local counts stay untouched. A network check starts,
                            // the server message or a generic refresh warning is shown, and the
                            // load-failed view is shown.
                            NetWorkUtil.beginCheckNetwork();
                            if (StringUtil.isEmpty(resultMessage)) {
                                JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                            }else{
                                JJHUtil.showToast(getApplicationContext(), resultMessage);
                            }
                            showLoadFailedView();
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the server to remove every cart entry of mMerchantCode for the member, then resets the
     * local counts and the footer. Unlike insertCart, the login intent carries no prefilled
     * account.
     */
    private void deleteCart() {
        if (!isLoggedIn()) { // 登录
            Intent loginIntent = new Intent(MerchantDetailShoppingCartActivity.this, LoginActivity.class);
            startActivityForResult(loginIntent, LOGIN_ACTIVITY);
        } else {
            final String membercode = InitData.getMemberCode(getApplicationContext());
            JSONObject json = new JSONObject();
            try {
                json.put("merchantCode", mMerchantCode);
                json.put("memberCode", membercode);
            } catch (JSONException e) {
                Log.e("MerchantDetailShoppingCartActivity","JSONException>>>>>>>" + e.getMessage());
            }
            String strParameter = json.toString();
            LoadServerDataAPI.loadCartFromServer(MerchantDetailShoppingCartActivity.this, "CART_DeleteMerchant", strParameter, new DataLoadedCallback() {
                @Override
                public void dataLoadedCallback(String errorCode, String resultMessage) {
                    if (!MerchantDetailShoppingCartActivity.this.isFinishing()) {
                        // Same success test as insertCart. The reply is then parsed as a JSON
                        // object, and its error field must be "0" before the local counts are
                        // cleared.
                        if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20){
                            JSONObject resultObj = null;
                            JSONTokener tok = new JSONTokener(resultMessage);
                            try {
                                Object obj = tok.nextValue();
                                if(obj != null){
                                    resultObj = (JSONObject) obj;
                                }
                                if(resultObj.getString("error").equals("0")){
                                    // Every product count goes to zero, and mCartList is cleared
                                    // only when cartAdapter exists.
                                    for (int i = 0 ; i < m_products.size();i++){
                                        m_products.get(i).setShoppingCartNum(0);
                                    }
                                    productAdapter.notifyDataSetChanged();
                                    if(cartAdapter != null){
                                        mCartList.clear();
                                        cartAdapter.notifyDataSetChanged();
                                    }
                                }

                            } catch (Exception e) {
                                Log.e("MerchantDetailShoppingCartActivity","<<<<<<<<<<<e.getMessage()>>" + e.getMessage());
                            }

                            // The footer is reset on every reply that passes the length test,
                            // including when error is not "0"; the settle text colour is set to
                            // #333333.
                            total_shoping_cart_money.setText("0.0");
                            total_shoping_cart_settle_account.setEnabled(false);
                            total_shoping_cart_settle_account.setTextColor(Color.parseColor("#333333"));
                            setCartNumWidth(0);
                            total_shoping_cart_num.setText("0");
                            totalNum = 0;
                            totalMoney= 0;
                            totalMoney1 =0;
                        } else{
                            // Failure shows a toast but, unlike insertCart, does not show the
                            // load-failed view.
                            NetWorkUtil.beginCheckNetwork();
                            if (StringUtil.isEmpty(resultMessage)) {
                                JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                            }else{
                                JJHUtil.showToast(getApplicationContext(), resultMessage);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds and shows the cart popup under cartFrame. It reads cartFrame's height, so cartFrame
     * must already be laid out.
     */
    private void initPopWindow() {
        popList.clear();
        // popList collects rows of m_products with a positive cart count, scanning indices below
        // mCartList.size().
        for (int i = 0; i < mCartList.size(); i++) {
            if (m_products.get(i).getShoppingCartNum() > 0) {
                popList.add(m_products.get(i));
            }
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.popu_cart, null);
        // Popup height is the screen height minus twice the cart bar's height, plus 10 pixels; for
        // a 1920 pixel screen and a 150 pixel bar that is 1920 - 300 + 10 = 1630.
        int height = DensityUtil.getScreenHeight(MerchantDetailShoppingCartActivity.this) - cartFrame.getHeight() * 2 + 10;
        Log.e("MerchantDetailShoppingCartActivity","initPopWindow: cartFrame.getHeight()"+cartFrame.getHeight());
        popupWindow = new PopupWindow(contentView, DensityUtil.getScreenWidth(MerchantDetailShoppingCartActivity.this), height);
        popupWindow.setContentView(contentView);

        View clearView = contentView.findViewById(R.id.cart_clear_view);
        clearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clear button disables cartFrame, sends the delete request and closes the
                // popup at once, before the server answers.
                cartFrame.setEnabled(false);
                deleteCart();
                popupWindow.dismiss();
            }
        });
        popuListView = (ListView) contentView.findViewById(R.id.cart_list);
        // getCart is handed the popup's list view.
        getCart(popuListView);
        // Focusable, so the popup receives key events such as back.
        popupWindow.setFocusable(true);
        // The interceptor returns false, so touches are never consumed here and reach the popup as
        // usual.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        View empView = contentView.findViewById(R.id.content_view);
        // Tapping content_view closes the popup.
        empView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Transparent background drawable set to alpha 100 of 255, together with a custom enter
        // and exit animation style.
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.transparent));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.getBackground().setAlpha(100);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.showAsDropDown(cartFrame);

    }

    /*
     * Runs a merchant page whose products are grouped by category. Tapping the left category list
     * scrolls the right product list. Quantity changes from product rows and from the cart popup rows
     * both go through insertCart, and the fly-to-cart animation ends by recomputing the item count and
     * price total from mCartList. The adapters read m_products, mProductTypes, mCartList and viewList
     * by position, so these must be filled before setParameter or getCart builds the adapters. A
     * collapsing app bar recolors the title and icons, and loadSendCoupon asks the server whether a
     * coupon exists and shakes the coupon icon if one does.
     *
     * 商户详情购物车页面
     */

    /**
     * Binds the cart popup list to mCartList. Its callbacks pass true as the third insertCart
     * argument, while product-row callbacks in setParameter pass false.
     */
    private void getCart(ListView listView) {

        cartAdapter = new CartAdapter(this, mCartList);
        cartAdapter.setProductShoppingCartListener(new ProductShoppingCartListener() {

            @Override
            public void reducecount(View v, int position) {
                insertCart(position, false, true);
            }

            @Override
            public void addcount(View v, int position) {
                insertCart(position, true, true);
            }

            @Override
            public void goToOrderActivity(View v, int position) {

                // The position from the cart row is used to index m_products.
                MerchantProductInfo info = m_products.get(position);

                if (info != null) {
                    boolean bInfo = false;
                    // Detail lookup order: products with extended info open ProductInfoActivity;
                    // otherwise products with a public product code load it from the server;
                    // otherwise a "no details" toast is shown.
                    if (info.getHasExtendInfo() > 0) {
                        bInfo = true;
                        Intent intent = com.pellator.traverclient.ProductInfoActivity.getStartIntent(
                                MerchantDetailShoppingCartActivity.this,
                                getString(R.string.string_product_info),
                                info.getProductCode(), mMerchantType, true, info.mMerchantCode);
                        intent.putExtra("shopping_cart", "shopping_cart");
                        startActivity(intent);

                    }
                    // Only reached when the first branch did not run, so at most one detail screen
                    // is started.
                    if (!bInfo && !StringUtil.isEmpty(info.getPublicProductCode())) {
                        LoadServerDataAPI.loadPublicProductInfoAndShow(MerchantDetailShoppingCartActivity.this,
                                info.getPublicProductCode());
                        bInfo = true;
                    }


                    if (!bInfo)
                        JJHUtil.showToast(getApplicationContext(), "该产品没有详细信息");

                }
            }

        });
        listView.setAdapter(cartAdapter);
    }

    /**
     * 点击时条目在中间
     *
     * @param n
     */
    public void moveToCenter(int n) {
        // position relative to the first visible item
        int m = n - sortlayoutManager.findFirstVisibleItemPosition();
        // get specific item
        if (m > 0 && m < sortlayoutManager.getChildCount()) {
            // Offset of item n from the first visible row, taken from the attached children. The
            // guard above lets only offsets strictly between 0 and the child count through, so an
            // item off screen or in the first visible row causes no scroll.
            View child = shopping_cart_sort_listview.getChildAt(n
                    - sortlayoutManager.findFirstVisibleItemPosition());
            Log.i("MerchantDetailShoppingCartActivity", (n - sortlayoutManager.findFirstVisibleItemPosition())
                    + "moveToCenter");
            // Scroll distance is the child's top minus half the list height. For example, a top of
            // 600px in an 800px list scrolls 200px down, which brings that top to the middle.
            int y = child.getTop() - sortlayoutManager.getHeight() / 2;
            shopping_cart_sort_listview.smoothScrollBy(0, y);
        }
    }

    /**
     * @return 一个ViewGroup
     */
    private ViewGroup createAnimLayout() {
        // Builds a full-window transparent overlay on the decor view so the flying view can move
        // above every other layout. Every call adds one more such layer.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE - 1);
        animLayout.setBackgroundResource(android.R.color.transparent);
        // The layer is attached here, so it exists before setAnim adds the moving view to it.
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places the view at the given window coordinates by using them as left and top margins. The
     * view keeps its current parent, which setAnim sets before this call.
     */
    private View addViewToAnimLayout(final ViewGroup parent, final View view,
                                     int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    /**
     * 动画效果
     *
     * @param v
     * @param start_location
     */
    public void setAnim(final View v, int[] start_location) {
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);// 把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v,
                start_location);
        int[] end_location = new int[2];// 存储动画结束位置的X、Y坐标
        shoping_cart_img.getLocationInWindow(end_location);

        // Horizontal travel ends 55dp from the window's left edge. For example, a start x of 600px
        // at density 2 (55dp = 110px) gives -490px, so the view stops at x = 110px.
        int x = 0 - start_location[0] + DensityUtil.dip2px(this, 55);
        // Vertical travel takes the view from its start row to the cart icon's row, which was just
        // measured in window coordinates.
        int y = end_location[1] - start_location[1];
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, x,
                0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
                0, y);
        // X moves linearly while Y accelerates, so the view follows a falling curve toward the
        // cart.
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // false means each child keeps its own interpolator instead of sharing one from the set.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        // The duration set on the set applies to both translations, so they start and end
        // together.
        set.setDuration(800);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Totals are rebuilt from the whole cart rather than adjusted by a delta. For
                // example, lines (2 × "3.5") and (1 × "10") give a count of 3 and a total of 17.0.
                v.setVisibility(View.GONE);

                for (int i = 0; i < mCartList.size(); i++) {
                    if (mCartList.get(i).getNum() > 0) {
                        totalNum = totalNum + mCartList.get(i).getNum();
                        double cachingMoney = mCartList.get(i).getNum()
                                * Utility.convertDouble(mCartList.get(i).getPrice());
                        totalMoney = totalMoney + cachingMoney;
                    }
                }
                // Settling is allowed only when the cart list has at least one entry, even if
                // every entry's count is zero.
                if (mCartList.size() == 0) {
                    total_shoping_cart_settle_account.setEnabled(false);
                } else {
                    total_shoping_cart_settle_account.setEnabled(true);
                }
                total_shoping_cart_money.setText(Utility.getDecimalFormatInT("" + Utility.getDecimalFormatTwo(totalMoney)));

                setCartNumWidth(totalNum);// 设置购物车数量的宽度
                total_shoping_cart_num.setText(totalNum + "");
                // The totals are used as scratch accumulators and reset after display, so the next
                // animation starts its sum from zero.
                totalNum = 0;
                totalMoney = 0.00;
                iscart = false;
            }
        });

    }

    // 自定义监听
    public interface ProductShoppingCartListener {
        /* 对应操作购物车的方法 */

        /* 查看商品详情的方法 */
        void goToOrderActivity(View v, int position);

        /* 减少数量 */
        void reducecount(View v, int position);

        /* 增加数量 */
        void addcount(View v, int position);

    }

    /**
     * Widens the count badge for longer numbers: below 100 it is 20dp, 100 to 999 it is 30dp, and
     * above 999 it is 40dp. Zero and negative counts fall into the 20dp case.
     */
    private void setCartNumWidth(int n) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) total_shoping_cart_num
                .getLayoutParams();
        if (n < 100)
            params.width = DensityUtil.dip2px(this, 20);
        if (n >= 100 && n <= 999)
            params.width = DensityUtil.dip2px(this, 30);
        if (n > 999)
            params.width = DensityUtil.dip2px(this, 40);
        total_shoping_cart_num.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // Any exception thrown while dispatching a touch is caught, and the event is then reported
        // as not handled (false).
        try {
            handled = super.dispatchTouchEvent(ev);
        } catch (Exception e) {

        }
        return handled;
    }

    private void setParameter() {

        // A pager over the prebuilt viewList. Each page object is the view itself, which is why
        // isViewFromObject compares by identity.
        pagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                // The same view instance is added again in instantiateItem, so it has to be
                // removed here before the pager can reuse it.
                container.removeView(viewList.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container,
                                          final int position) {
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

        };

        // Switching pages calls setSelect with the new page index.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                setSelect(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // m_products must already be loaded, because the adapter and both callbacks below read it
        // by position.
        productAdapter = new ProductAdapter(m_products);
        productAdapter.setProductShoppingCartListener(new ProductShoppingCartListener() {

            @Override
            public void reducecount(View v, int position) {
                // Product rows pass false as the third insertCart argument, unlike the cart popup
                // rows.
                insertCart(position, false, false);
            }

            @Override
            public void addcount(View v, int position) {
                insertCart(position, true, false);
            }

            @Override
            public void goToOrderActivity(View v, int position) {



                Log.e("MerchantDetailShoppingCartActivity","info.getHasExtendInfo()>>>");


                MerchantProductInfo info = m_products.get(position);

                if (info != null) {
                    boolean bInfo = false;
                    if (info.getHasExtendInfo() > 0) {
                        bInfo = true;
                        Intent intent = com.pellator.traverclient.ProductInfoActivity.getStartIntent(
                                MerchantDetailShoppingCartActivity.this,
                                getString(R.string.string_product_info),
                                info.getProductCode(), mMerchantType, true, info.mMerchantCode);
                        intent.putExtra("shopping_cart", "shopping_cart");
                        // Unlike the cart popup path, this path also passes the product status as
                        // a string extra.
                        intent.putExtra("status", info.getStatus() + "");
                        startActivity(intent);

                    }
                    if (!bInfo && !StringUtil.isEmpty(info.getPublicProductCode())) {
                        LoadServerDataAPI.loadPublicProductInfoAndShow(MerchantDetailShoppingCartActivity.this,
                                info.getPublicProductCode());
                        bInfo = true;
                    }


                    if (!bInfo)
                        JJHUtil.showToast(getApplicationContext(), "该产品没有详细信息");

                }




            }
        });

        // shoppingCartLeftAdapter must already exist, because this dereferences it without a
        // check.
        shoppingCartLeftAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int postion) {

                clickPosition = postion;
                shoppingCartLeftAdapter.setBackground(postion);

                // Maps the category's sequence number to the first product row of that section.
                location = productAdapter.getPositionForSection(mProductTypes.get(postion).getSequence());
                Log.e("MerchantDetailShoppingCartActivity", "  左侧点击》》getTypeName()<>" + mProductTypes.get(postion).getTypeName() + "<<postion>>" + postion + "<<<location>>>>" + location);
                // Set before getproductTypes, clickNeedLoad and moveToPosition run, so they see it
                // as true. Nothing in this file resets it.
                isCartSortClick = true;

                getproductTypes(postion);
                clickNeedLoad(postion);
                // A location of -1 means no product row belongs to the category, so the list stays
                // where it is.
                if (location != -1) {
                    moveToPosition(location); // 不带高度的值
                }
                lastView = view;

            }
        });

        // Both adapters are attached last, after their listeners are in place.
        productlistView.setAdapter(productAdapter);
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * 设置折叠的控件
     */
    private void setTitleToCollapsingToolbarLayout() {
        // Recolors the header only when it is fully expanded or fully collapsed. Intermediate
        // states leave the current colors unchanged.
        merchant_app_bar_layout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

                // When expanded, the header uses light icons: a white title and white share and
                // favorite icons that follow m_bFavorite.
                if (state == State.EXPANDED) {

                    merchant_txt_title.setTextColor(getResources().getColor(R.color.white));
                    if (!m_bFavorite) {

                        merchant_image_favorite.setImageResource(R.drawable.ic_action_favorite_off);
                    } else {
                        merchant_image_favorite.setImageResource(R.drawable.ic_action_favorite_on);
                    }

                    merchant_image_share.setImageResource(R.drawable.ic_action_share);


                } else if (state == State.COLLAPSED) {
                    // When collapsed, the header uses dark icons so they stay visible on the light
                    // toolbar.
                    merchant_txt_title.setTextColor(getResources().getColor(R.color.secondary_text));

                    merchant_image_share.setImageResource(R.drawable.ic_action_share_black);

                    if (!m_bFavorite) {
                        merchant_image_favorite.setImageResource(R.drawable.ic_action_favorite_off_black);
                    } else {
                        merchant_image_favorite.setImageResource(R.drawable.ic_action_favorite_on_black);
                    }
                }
            }
        });
    }

    @Override
    public void loadSendCoupon(String sMerchantCode) {
        // Request body fields for CMD_IsCoupon: mark, merchantCode, memberCode and an empty
        // productCode.
        JSONObject json = new JSONObject();
        String mark="30 ";
        try {
            json.put("mark", mark);
            json.put("merchantCode", mMerchantCode);
            json.put("memberCode", InitData.getMemberCode(this));
            json.put("productCode", "");
        } catch (JSONException e) {
        }
        String strParameter = json.toString();

        LoadServerDataAPI.loadDataFromServer(this, "CMD_IsCoupon", strParameter,
                new DataLoadedCallback() {

                    @Override
                    public void dataLoadedCallback(String errorCode,
                                                   String resultMessage) {
                        Log.e("MerchantDetailShoppingCartActivity","loadSendCoupon>>errorCode="+errorCode+"<<resultMessage>>"+resultMessage);
                        // The loading view is hidden before the finishing check, so it is cleared
                        // even when the activity is closing.
                        hideLoadingView();
                        if (isFinishing())
                            return;
                        // A reply counts as success only if errorCode is empty and the message is
                        // at least 20 characters long. Anything else takes the failure branch.
                        if (StringUtil.isEmpty(errorCode)
                                && !StringUtil.isEmpty(resultMessage)
                                && resultMessage.length() >= 20) {
                            try {
                                JSONObject jsonObject = null;

                                // JSONTokener parses the first value in the reply, which is then
                                // cast to a JSONObject.
                                JSONTokener tok = new JSONTokener(resultMessage);
                                Object obj = tok.nextValue();
                                if (obj != null)
                                    jsonObject = (JSONObject) obj;
                                // An ishavecoupon value of 1 shows the grab-coupon icon and starts
                                // the shake animation returned by shake.
                                if (jsonObject.optInt("ishavecoupon") == 1) {
                                    merchant_image_share_grab_coupon.setVisibility(View.VISIBLE);
                                    ObjectAnimator anim = shake(merchant_image_share_grab_coupon);
                                    anim.start();
                                }else{
                                   base_image_share_grab_coupon.setVisibility(View.GONE);
                                }


                            } catch (JSONException e) {
                                Log.e("MerchantDetailShoppingCartActivity","MerchantDetailActivity loadSendCoupon:" + e.getMessage());
                            }
                        } else {
                            // On failure, a network check starts, and the toast shows the server
                            // message or a generic failure text when the message is empty.
                            NetWorkUtil.beginCheckNetwork();
                            if (StringUtil.isEmpty(resultMessage))
                                JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                            else
                                JJHUtil.showToast(getApplicationContext(),
                                        resultMessage);
                            // The load-failed view is shown for every unsuccessful reply.
                            showLoadFailedView();
                        }
                    }
                });
    }

    /*
     * Fetches one merchant's detail payload from the server and fills a shopping-cart style detail
     * screen with it: the header, facilities, promotion banner, description, delivery options, product
     * categories and products, cart totals and discount texts. loadDetailInfo builds a JSON request
     * from the merchant code, member code, current location and wholesale flag. It hands the request
     * to LoadServerDataAPI, and all UI work happens in the returned callback. The callback refills
     * shared lists and fields in place (types, products, cart, pictures, discount rule) and then tells
     * the adapters to redraw. A parse failure or a failed load switches the screen to a fallback state
     * instead of leaving it half empty.
     *
     * Merchant detail screen with a shopping cart. Loads the merchant detail payload from the
     * server and fills the header, promotion, product list, cart totals and discount texts.
     */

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

    /*
     * Shows a merchant's products grouped by category in a list that starts out filled with
     * placeholder rows, fetches real products from the server a batch of categories at a time, and
     * lists user comments. scrollNeedLoad picks unloaded categories from a section onward and passes
     * their comma-joined type codes to loadPaginationProductInfo. That method's callback overwrites
     * the placeholders in m_products at each category's position, applies pending cart quantities from
     * mCartNeedUpdateList and refreshes productAdapter. mProductTypes, m_products and needLoadlist are
     * shared state: needLoadlist is cleared only after a successful load. MyCommentAdapter binds
     * comments with masked names and an expand/collapse toggle.
     */

    //分页加载PRODUCT
    private void loadPaginationProductInfo(String productTypes, final int section) {
        // Builds the request from merchant, member, type codes, location and wholesale flag, then
        // merges each returned category into m_products in place.
        String membercode = InitData.getMemberCode(getApplicationContext());
        String strLng = "";
        String strLat = "";

        BDLocation loc = JJHUtil.getLocation();
        if (loc != null) {
            double lng = loc.getLongitude();
            double lat = loc.getLatitude();
            // Coordinates are sent only when one of them exceeds 0.001; at (0, 0) or with no
            // location both stay empty strings.
            if ((lng > 0.001) || lat > 0.001) {
                strLng = lng + "";
                strLat = lat + "";
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("merchantcode", mMerchantCode);
            json.put("membercode", membercode);
            json.put("productTypes", productTypes);
            json.put("lat", strLat);
            json.put("lng", strLng);
            // The wholesale flag is sent as the string "1" or "0", not as a boolean.
            json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
        } catch (JSONException e) {

        }
        String strParameter = json.toString();
        Log.e("MerchantDetailShoppingCartActivity", "loadPaginationProductInfo: strParameter" + strParameter);

        LoadServerDataAPI.loadDataFromServer(this, "CMD_MerchantInfoByProductType", strParameter, new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                // The flag is cleared before the finishing check, so a request that returns after
                // the activity closes still releases it.
                isLoadingPagination = false;
                hideLoadingView();
                if (MerchantDetailShoppingCartActivity.this.isFinishing()) {
                    return;
                }
                // A reply counts as usable only with no error code and a message of at least 20
                // characters; anything else goes to the failure branch below.
                if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20) {
                    JSONObject object = null;
                    JSONTokener tokener = new JSONTokener(resultMessage);
                    try {
                        Object obj = tokener.nextValue();
                        if (obj != null) {
                            object = (JSONObject) obj;
                        }

                        JSONArray productTypeHasProductList = object.getJSONArray("productTypeHasProductList");
                        Log.e("MerchantDetailShoppingCartActivity", "\u8bf7\u6c42\u5b8c\u6210\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014section=" + section + "<<<<productTypeHasProductList=" + productTypeHasProductList.length());
                        // Each element carries one category's typeCode and its productList; a
                        // fresh cache is built per category so its rows can be written as one
                        // block.
                        for (int j = 0; j < productTypeHasProductList.length(); j++) {
                            ArrayList<MerchantProductInfo> cacheData = new ArrayList<>();
                            JSONObject productTypeHasProduct = productTypeHasProductList.getJSONObject(j);

                            JSONArray productList = productTypeHasProduct.getJSONArray("productList");
                            String productTypeCode = productTypeHasProduct.getString("typeCode");
                            for (int n = 0; n < productList.length(); n++) {
                                JSONObject jMerchant = productList.getJSONObject(n);
                                if (jMerchant != null) {
                                    MerchantProductInfo info = new MerchantProductInfo();
                                    // Only the first product of a category is marked, which lets
                                    // the list draw the category header above it.
                                    if (n == 0) {      //设置首要元素
                                        info.setIsFisrt(1);
                                    }
                                    info.setPlaceHolder(false);    //设置站位false
                                    info.parse(jMerchant);
                                    info.setmMerchantCode(mMerchantCode);
                                    info.setProductTypeCode(productTypeCode);
                                    info.clearSnapUpInfoIfNotValid();
                                    // Copies the display name and sequence from the category whose
                                    // type code matches; if none matches, these fields keep
                                    // whatever parse() set.
                                    for (int m = 0; m < mProductTypes.size(); m++) {
                                        if (info.getProductTypeCode().equals(mProductTypes.get(m).getTypeCode())) {
                                            info.setTypeName(mProductTypes.get(m).getTypeName());
                                            info.setSequence(mProductTypes.get(m).getSequence());
                                        }
                                    }
                                    cacheData.add(info);   //数据装入缓存   等待插入位置


                                    // Writing waits until the last product is parsed so that the
                                    // whole category goes in at once, even when the server returns
                                    // fewer products than the placeholder count; an empty
                                    // productList writes nothing.
                                    if (n == productList.length() - 1) {   //数据加载完毕，有些类目下的数据比数据的数量少 (productList.length() - 1)判断是最后一个数据就插入
                                        // Example: if this category's first row is at position 12
                                        // and it returned 3 products, rows 12, 13 and 14 are
                                        // replaced.
                                        int needSetPosition = getPositionForTypeCode(productTypeCode);
                                        for (int p = 0; p < cacheData.size(); p++) {
                                            m_products.set(p + needSetPosition, cacheData.get(p));    //数据插入位置
                                            // Walks the pending list backwards so that removing a
                                            // matched entry does not shift the indices still to be
                                            // visited.
                                            for (int i = mCartNeedUpdateList.size() - 1; i >= 0; i--) {
                                                if (mCartNeedUpdateList.get(i).getProductCode().equals(m_products.get(p + needSetPosition).getProductCode())) {
                                                    m_products.get(p + needSetPosition).setShoppingCartNum(mCartNeedUpdateList.get(i).getNum());
                                                    mCartNeedUpdateList.remove(i);
                                                }
                                            }
                                        }
                                    }
                                    Log.e("MerchantDetailShoppingCartActivity", "j=" + j + "\u5206\u7c7b\u6807\u793a\u7ebfsection=" + getSectionForPosition(getPositionForTypeCode(productTypeCode)) + "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u6570\u636e\u63d2\u5165\u4f4d\u7f6e=" + getPositionForTypeCode(productTypeCode) + "<<productTypeHasProductList.length()=" + productTypeHasProductList.length());
                                }
                            }

                        }

                        // Clearing here lets the next scrollNeedLoad call choose a fresh batch
                        // instead of reusing the one just served.
                        needLoadlist.clear();
                        m_bLoaded = true;
                        hideLoadingView();
                        hideLoadingFaceView();
                        hideLoadFailedView();
                        productAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.e("MerchantDetailShoppingCartActivity", "JSONException loadPaginationProductInfo:" + e.getMessage());
                        // A malformed reply hides both cart layouts and switches the pager and tab
                        // selection to page 2.
                        shopping_cart_sort_layout.setVisibility(View.GONE);
                        frame_layout_shopping_cart.setVisibility(View.GONE);
                        viewPager.setCurrentItem(2);
                        setSelect(2);
                    }
                } else {
                    // Any failed request starts a network check, shows the server message or a
                    // generic refresh warning, and then shows the load-failed view.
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

    //获取所需的分类标示符
    public String getproductTypes(int position) {
        // Returns one category's type code followed by a comma, such as "A01,"; callers
        // concatenate these into lists like "A01,B02,".
        String productTypes = "";

        return productTypes + mProductTypes.get(position).getTypeCode() + ",";
    }

    /**
     * Picks the categories to fetch from the given section onward, starts the request when any
     * remain, and returns the comma-joined type codes, or "" when nothing is needed.
     */
    public String scrollNeedLoad(int section) {
        String typeCodes = "";

        Log.w("MerchantDetailShoppingCartActivity", "scrollNeedLoad: section=" + section + "<<<<needLoadlist.size()=" + needLoadlist.size());
        // A non-empty list is reused as it stands; it is only refilled when the previous batch
        // finished or was cleared.
        if (needLoadlist.size() == 0) {
            int needloadcount = 0;
            // Section equal to the category count is past the last category, so there is nothing
            // to load.
            if (section == mProductTypes.size()) {
                return "";
            } else {
                for (int i = section; i < mProductTypes.size(); i++) {
                    // The budget check comes before adding, so the category that crosses 200 is
                    // still included. Example with counts 150, 80 and 30: section 0 gives 150,
                    // section 1 gives 230, and section 2 is skipped.
                    if (200 - needloadcount > 0) {
                        needloadcount = needloadcount + mProductTypes.get(i).getProductCount();
                        needLoadlist.add(i);
                    }

                }
                for (int j = 0; j < needLoadlist.size(); j++) {
                }

                for (int n = 0; n < needLoadlist.size(); n++) {
                    // A section counts as loaded when it has no row in m_products or its first row
                    // is no longer a placeholder; its entry is then set to the 0 marker.
                    int sectionPosition = getPositionForSection(needLoadlist.get(n));
                    if (sectionPosition == -1 || m_products.get(sectionPosition).isPlaceHolder() == false) {
                        needLoadlist.set(n, 0);
                    }
                }
            }
        }


        // Removes the markers from the end backwards. Because 0 is the marker, an entry for
        // section 0 is dropped here as well.
        for (int x = needLoadlist.size() - 1; x >= 0; x--) {
            if (needLoadlist.get(x) == 0) {
                needLoadlist.remove(x);
            }
        }

        for (int y = 0; y < needLoadlist.size(); y++) {
            if (needLoadlist.get(y) != 0) {
                typeCodes = typeCodes + getproductTypes(needLoadlist.get(y));
            }
        }

        if (!StringUtil.isEmpty(typeCodes)) {
            Log.e("MerchantDetailShoppingCartActivity", "section=" + section + "\u6b63\u5728\u8bf7\u6c42\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
            // The request is issued only when at least one type code was collected.
            loadPaginationProductInfo(typeCodes, section);
        }
        Log.w("MerchantDetailShoppingCartActivity", "scrollNeedLoad: typeCodes=" + typeCodes);
        return typeCodes;
    }

    /**
     * Refills needLoadlist around a tapped section, up to about 100 products above it and 100 from
     * it downward, marking loaded sections with 0.
     */
    public void clickNeedLoad(int section) {
        needLoadlist.clear();

        String typeCodes = "";
        int max = 100;
        int needUpLoadcount = 0;
        int needDownLoadcount = 0;
        // Returns with the list already cleared when the tap is on section 0 or past the last
        // category.
        if (section == mProductTypes.size()) {
            return;
        } else if (section == 0) {
            return;
        } else {
            Log.e("MerchantDetailShoppingCartActivity", "点击clickNeedLoad: section=" + section);
            // Upward scan from the section just above the tap, so nearer categories enter the list
            // first; the same add-before-check budget applies as in scrollNeedLoad.
            for (int i = section - 1; i >= 0; i--) {
                if (max - needUpLoadcount > 0) {
                    needUpLoadcount = needUpLoadcount + mProductTypes.get(i).getProductCount();
                    needLoadlist.add(i);
                }

            }
            for (int j = section; j < mProductTypes.size(); j++) {
                if (max - needDownLoadcount > 0) {
                    needDownLoadcount = needDownLoadcount + mProductTypes.get(j).getProductCount();
                    needLoadlist.add(j);
                }
            }
            for (int n = 0; n < needLoadlist.size(); n++) {
                /**
                 * 此方法用来辨识 数据中的站位项目    站位项目返回ture   数据项目返回false
                 */
                int sectionPosition = getPositionForSection(needLoadlist.get(n));
                if (sectionPosition == -1 || m_products.get(sectionPosition).isPlaceHolder() == false) {
                    needLoadlist.set(n, 0);
                }
            }
            // These codes only feed the log line; the markers stay in needLoadlist, and the next
            // scrollNeedLoad call, finding the list non-empty, strips them and requests the rest.
            for (int z = 0; z < needLoadlist.size(); z++) {
                if (needLoadlist.get(z) != 0) {
                    typeCodes = typeCodes + getproductTypes(needLoadlist.get(z));
                }
            }
            Log.w("MerchantDetailShoppingCartActivity", "clickNeedLoad: typeCodes=" + typeCodes + "<<<<needLoadlist.size()=" + needLoadlist.size());
        }
        isCartSortClick = false;
    }

    /**
     * Comment row holder; the expand arrow is its only click target, and the clicked view carries
     * the arrow, the comment TextView and the comment itself as tags.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View view;
        private TextView comment_txt_member_name;    // 评论者
        private TextView comment_txt_time;
        private TextView comment_txt_comment;
        private ImageView comment_icon_down;
        private RatingBar comment_rating_score;                    //星级评定

        private View comment_layout_reply;
        private TextView comment_txt_reply;

        public CommentViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            comment_txt_member_name = (TextView) itemView.findViewById(R.id.comment_txt_member_name);    // 评论者
            comment_txt_time = (TextView) itemView.findViewById(R.id.comment_txt_time);
            comment_txt_comment = (TextView) itemView.findViewById(R.id.comment_txt_comment);
            comment_icon_down = (ImageView) itemView.findViewById(R.id.comment_icon_down);
            comment_rating_score = (RatingBar) itemView.findViewById(R.id.comment_rating_score);
            comment_layout_reply = itemView.findViewById(R.id.comment_layout_reply);
            comment_txt_reply = (TextView) itemView.findViewById(R.id.comment_txt_reply);
            comment_icon_down.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // These tags are set in onBindViewHolder only for comments that have a brief form, so
            // the toggle runs only after such a bind.
            Object obj1 = v.getTag(R.id.comment_icon_down);
            Object obj2 = v.getTag(R.id.comment_txt_comment);
            UserCommentInfo info = (UserCommentInfo) v.getTag();
            if (null != obj2 && obj2 instanceof TextView) {
                // Switches between full and brief text, flips the arrow and records the new state
                // on the comment object.
                if (info.getIsBrief() == false) {
                    ((ImageView) obj1).setImageResource(R.drawable.ic_list_arrow_down);
                    ((TextView) obj2).setText(info.getBriefComment());
                    info.setIsBrief(true);
                } else {
                    ((ImageView) obj1).setImageResource(R.drawable.ic_list_arrow_up);
                    ((TextView) obj2).setText(info.getComment());
                    info.setIsBrief(false);
                }
            }
        }
    }

    /**
     * Adapter for the comment list, creating comment or empty-state rows by view type.
     */
    public class MyCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ProductShoppingCartListener mProductlistener;    //商品订单点击监听
        private LayoutInflater inflater;
        private List<UserCommentInfo> list;
        /**
         * View type constants: 0 selects the comment layout and 1 the empty-message layout.
         */
        private static final int TYPE_PRODUCT_INFO = 0;
        private static final int TYPE_NO_DATA = 1;

        MyCommentAdapter(List<UserCommentInfo> list) {
            this.list = list;
            inflater = LayoutInflater.from(MerchantDetailShoppingCartActivity.this);
        }


        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return getViewHolderByViewType(parent, viewType);
        }


        private RecyclerView.ViewHolder getViewHolderByViewType(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View viewComment;
            View viewNo_data;
            // An unrecognised view type leaves the holder null.
            switch (viewType) {
                case TYPE_PRODUCT_INFO:
                    viewComment = inflater.inflate(R.layout.view_usercomment_item, parent, false);
                    holder = new MerchantDetailShoppingCartActivity.CommentViewHolder(viewComment);
                    break;
                case TYPE_NO_DATA:
                    viewNo_data = inflater.inflate(R.layout.view_shopping_cart_no_data_item, parent, false);
                    holder = new MerchantDetailShoppingCartActivity.ProductNoDataViewHolder(viewNo_data);
                    break;
            }
            return holder;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            Log.e("MerchantDetailShoppingCartActivity", "onBindViewHolder+position>>" + position);
            // The empty-state row only gets its message text; its failure icon is not touched
            // here.
            if(viewHolder instanceof MerchantDetailShoppingCartActivity.ProductNoDataViewHolder){
                ((ProductNoDataViewHolder) viewHolder).shopping_cart_no_data.setText("该商家暂无评论");
            }

            if (viewHolder instanceof MerchantDetailShoppingCartActivity.CommentViewHolder) {
                UserCommentInfo mContent = list.get(position);

                // Display name falls back from member name to member code to "*", then shows first
                // character, "**" and last character: "Alice" becomes "A**e", and "*" becomes
                // "***".
                String memberName = mContent.getMemberName();
                String memberCode = mContent.getMemberCode();
                String name = "*";
                if (!StringUtil.isEmpty(memberName)) {
                    name = memberName;
                } else if (!StringUtil.isEmpty(memberCode)) {
                    name = memberCode;
                }
                ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_txt_member_name.setText(name.charAt(0) + "**" + name.charAt(name.length() - 1));    // 评论者
                // A comment with a brief form starts collapsed with the arrow shown and the tags
                // the toggle needs; otherwise the full text is shown and the arrow hidden.
                if (mContent.getBriefComment() != null) {
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_txt_comment.setText(mContent.getBriefComment());
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down.setVisibility(View.VISIBLE);
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down.setTag(R.id.comment_icon_down, ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down);
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down.setTag(R.id.comment_txt_comment, ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_txt_comment);
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down.setTag(mContent);
                } else {
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_txt_comment.setText(mContent.getComment());
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down.setVisibility(View.GONE);
                }
                ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_rating_score.setRating(mContent.getScore());
                // The reply block is shown only when the reply count is positive and the reply
                // list is non-empty.
                if (mContent.getReplyCount() > 0) {
                    ArrayList<String> replys = mContent.getReplys();
                    if (replys != null && replys.size() > 0) {
                        ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_layout_reply.setVisibility(View.VISIBLE);
                        String strRep = "";
                        for (int k = 0; k < replys.size(); k++) {
                            // Replies are joined with line breaks, without a leading break before
                            // the first reply.
                            if (!StringUtil.isEmpty(strRep)) {
                                strRep = strRep + "\n";
                            }
                            strRep = strRep + replys.get(k);
                        }
                        // The prefix label is five characters long, which matches the 0 to 5 range
                        // colored by the span below.
                        strRep = "商家回复:" + strRep;
                        SpannableString ss = new SpannableString(strRep);
                        ss.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.mediumaquamarine)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_txt_reply.setText(ss);
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            // Item count is the size of the comment list, with no extra row for the empty state.
            return list.size();
        }
    }

    /*
     * Provides the adapters and view holders behind a merchant's product screen with a shopping cart:
     * a left list of product categories, a right list of products and a small cart list.
     * ShoppingCartLeftAdapter paints ProductType rows, keeps one selected through setBackground and
     * reports taps to an OnItemClickListener through SortViewHolder. ProductAdapter shows
     * MerchantProductInfo rows in three view types (product, placeholder, and a single no-data row),
     * and its ProductViewHolder turns plus, minus and row taps into ProductShoppingCartListener calls.
     * CartAdapter does the same for CartInfo rows. The activity fields startLocation, iscart and
     * m_products are shared with these inner classes. Listeners must be set on the RecyclerView
     * adapters before their holders are created, because each holder copies the listener when it is
     * built.
     */

    /**
     * 小购物车
     */
    class CartAdapter extends BaseAdapter
    {
        /**
         * Used only to get a LayoutInflater when a new row view has to be built.
         */
        private Context mContext;
        /**
         * Read at click time rather than bind time, so setProductShoppingCartListener can be
         * called at any point; while it is null, the plus and minus taps do nothing.
         */
        private ProductShoppingCartListener mProductlistener;
        /**
         * Backing list held by reference; the minus handler can remove entries from it directly.
         */
        private List<CartInfo> list = null;
        public CartAdapter(Context mContext, List<CartInfo> list) {
            this.mContext = mContext;
            this.list = list;
        }


        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the list passes one back, taking its ViewHolder from the tag.
         * Otherwise it inflates cart_item, looks up the child views once and stores them in the
         * tag. It then rebinds every field and re-attaches both click handlers, so a recycled row
         * never keeps the handlers or position of its earlier item.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CartInfo mCart = list.get(position);
            final ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated with a null parent, so the root's layout params from the XML are not
                // applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cart_item, null);
                TextView tvname = (TextView) convertView.findViewById(R.id.product_name_view);
                TextView countView = (TextView) convertView.findViewById(R.id.add_count_view);
                TextView totalPrice = (TextView) convertView.findViewById(R.id.product_totle_price_view);
                final ImageView removeProductImage = (ImageView) convertView.findViewById(R.id.delete_product_view);
                final ImageView addProductImage = (ImageView) convertView.findViewById(R.id.add_product_view);
                final RelativeLayout shopping_cart_layout = (RelativeLayout) convertView.findViewById(R.id.shopping_cart_layout);
                viewHolder = new ViewHolder(tvname, countView, totalPrice, removeProductImage, addProductImage, shopping_cart_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //判断产品的名称长度显示位数
            if(mCart.getProductName().length() > 18)
            {
                viewHolder.tvname.setText(mCart.getProductName().substring(0, 15) +"...");
            }
            else
            {
                viewHolder.tvname.setText(mCart.getProductName());
            }
            viewHolder.totalPrice.setText("￥"+mCart.getPrice());
            viewHolder.countView.setText(String.valueOf(mCart.getNum()));
            // Parses the count just written to the view; a count of zero or less hides the whole
            // row layout (GONE) while the row itself stays in the adapter.
            if(Integer.parseInt(viewHolder.countView.getText().toString()) < 1)
            {
                viewHolder.shopping_cart_layout.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.shopping_cart_layout.setVisibility(View.VISIBLE);
            }
            final ViewHolder holder = viewHolder;
            //移除
            viewHolder.removeProductImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // With no listener set, the tap is ignored and the list is left untouched.
                    if (mProductlistener != null) {
                        // Checks the count shown on screen at tap time. When it is below 1, the
                        // entry at the position captured during binding is removed from the
                        // backing list before the listener hears about it.
                        if(Integer.parseInt(holder.countView.getText().toString()) < 1)
                        {
                            list.remove(position);
                        }
                        mProductlistener.reducecount(holder.removeProductImage, position);
                    }
                }
            });
            //添加
            viewHolder.addProductImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mProductlistener != null) {
                        // Sets the activity flag before the callback so that the listener can
                        // already see it when it runs.
                        iscart = true;
                        Log.e("MerchantDetailShoppingCartActivity","onClick:小购物车 position="+position);
                        mProductlistener.addcount(holder.addProductImage, position);
                    }
                }
            });
            return convertView;
        }

        public void setProductShoppingCartListener(ProductShoppingCartListener listener) {
            this.mProductlistener = listener;
        }
        /**
         * Holds the looked-up child views of one cart row so that getView can skip findViewById on
         * reuse.
         */
        private class ViewHolder {
            TextView tvname;
            private final TextView countView;
            private final TextView totalPrice;
            private final ImageView removeProductImage;
            private final ImageView addProductImage;
            private final RelativeLayout shopping_cart_layout;



            private ViewHolder(TextView tvname, TextView countView, TextView totalPrice, ImageView removeProductImage, ImageView addProductImage, RelativeLayout shopping_cart_layout){
                this.tvname=tvname;
                this.countView=countView;
                this.removeProductImage=removeProductImage;
                this.totalPrice=totalPrice;
                this.addProductImage=addProductImage;
                this.shopping_cart_layout = shopping_cart_layout;

            }
        }
    }

    /**
     * A RecyclerView row for one product. Its constructor looks up all child views, wires the
     * plus, minus and whole-row views to its own onClick, and keeps the listener it was given for
     * its whole life.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView shopping_cart_sort_name;
        TextView product_txt_record_name;
        TextView product_txt_record_content;
        TextView product_txt_record_money;
        TextView product_txt_record_priceunit;
        TextView txt_origin_final_price;
        TextView product_txt_record_original_price;
        ImageView product_icon_record;
        RelativeLayout delete_product_view;
        RelativeLayout add_product_view;
        TextView add_count_view;
        LinearLayout shopping_cart_add_or_delete_layout;
        LinearLayout shopping_cart_layout;
        /**
         * Copied from ProductAdapter when onCreateViewHolder runs; a later call to
         * setProductShoppingCartListener does not reach holders that already exist.
         */
        private ProductShoppingCartListener mProductlistener;
        public ProductViewHolder(View itemView, ProductShoppingCartListener productShoppingCartListener) {
            super(itemView);
            this.mProductlistener = productShoppingCartListener;
            shopping_cart_sort_name = (TextView) itemView.findViewById(R.id.shopping_cart_sort_name);
            product_txt_record_name = (TextView) itemView.findViewById(R.id.product_txt_record_name);
            product_txt_record_content = (TextView) itemView.findViewById(R.id.product_txt_record_content);
            product_txt_record_money = (TextView) itemView.findViewById(R.id.product_txt_record_money);
            product_txt_record_priceunit = (TextView) itemView.findViewById(R.id.product_txt_record_priceunit);
            txt_origin_final_price = (TextView) itemView.findViewById(R.id.txt_origin_final_price);
            product_txt_record_original_price = (TextView) itemView.findViewById(R.id.product_txt_record_original_price);
            product_icon_record = (ImageView) itemView.findViewById(R.id.product_icon_record);
            delete_product_view = (RelativeLayout) itemView.findViewById(R.id.delete_product_view);
            add_product_view = (RelativeLayout) itemView.findViewById(R.id.add_product_view);
            add_count_view = (TextView) itemView.findViewById(R.id.add_count_view);
            shopping_cart_add_or_delete_layout = (LinearLayout)itemView.findViewById(R.id.shopping_cart_add_or_delete_layout);
            shopping_cart_layout = (LinearLayout)itemView.findViewById(R.id.shopping_cart_layout);


            add_product_view.setOnClickListener(this);
            delete_product_view.setOnClickListener(this);
            shopping_cart_layout.setOnClickListener(this);
        }

        /**
         * Sends each tap to the listener method that matches the clicked view's id, using
         * getPosition() as the row index. Taps are dropped silently when the holder was created
         * without a listener.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_product_view:
                    if (mProductlistener != null) {
                        // Records where the plus button sits in the window before addcount runs,
                        // so the shared startLocation is current during that callback.
                        startLocation = new int[2];
                        v.getLocationInWindow(startLocation);
                        Log.e(BaseActivity.TAG,"onClick:大购物车\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 position="+getPosition());
                        mProductlistener.addcount(v,getPosition());
                    }
                    break;
                case R.id.shopping_cart_layout:
                    if (mProductlistener != null) {
                        mProductlistener.goToOrderActivity(v,getPosition());
                    }
                    break;

                case R.id.delete_product_view:
                    Log.e("MerchantDetailShoppingCartActivity","delete_product_view");
                    if(mProductlistener != null)
                    {
                        mProductlistener.reducecount(v,getPosition());
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * ProductNoDataViewHolder 没有数据是显示布局
     */
    class ProductNoDataViewHolder extends RecyclerView.ViewHolder{
        /**
         * Only looked up here; nothing in this adapter binds text or images into the no-data row.
         */
        private TextView shopping_cart_no_data;
        private ImageView shopping_cart_load_failed_icon;
        public ProductNoDataViewHolder(View itemView) {
            super(itemView);
            shopping_cart_no_data = (TextView) itemView.findViewById(R.id.shopping_cart_no_data);
            shopping_cart_load_failed_icon = (ImageView)itemView.findViewById(R.id.shopping_cart_load_failed_icon);
        }
    }

    /**
     * Holder for rows whose product reports isPlaceHolder(); onBindViewHolder binds nothing into
     * it, so it shows the placeholder layout as inflated.
     */
    class ProductPlaceHolder extends RecyclerView.ViewHolder {
        private TextView product_txt_record_money, txt_origin_final_price;
        private ImageView product_icon_record;
        public ProductPlaceHolder(View itemView) {
            super(itemView);
            this.product_txt_record_money = (TextView) itemView.findViewById(R.id.product_txt_record_money);
            this.txt_origin_final_price = (TextView) itemView.findViewById(R.id.txt_origin_final_price);
            this.product_icon_record = (ImageView) itemView.findViewById(R.id.product_icon_record);
        }
    }

    /**
     * Right-hand product list. getItemCount and getItemViewType together make an empty list show
     * exactly one no-data row, and rows flagged as placeholders use their own layout. Only real
     * product rows are bound with data.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Values returned by getItemViewType and switched on in getViewHolderByViewType; they must
         * stay distinct.
         */
        private static final int TYPE_PRODUCT_INFO = 0;//产品信息
        private static final int TYPE_NO_DATA = 1;//没有数据
        private static final int TYPE_PRODUCT_PLACEHOLDER = 2;
        private List<MerchantProductInfo> list;
        private LayoutInflater inflater;
        /**
         * Written with the current list size each time getItemCount runs.
         */
        private int size;
        /**
         * Passed into each ProductViewHolder at creation, so it must be set before the
         * RecyclerView lays out its first rows.
         */
        private ProductShoppingCartListener mProductlistener;
        ProductAdapter(List<MerchantProductInfo> list) {
            this.list = list;
            inflater = LayoutInflater.from(MerchantDetailShoppingCartActivity.this);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            holder = getViewHolderByViewType(parent, viewType);
            return holder;
        }

        /**
         * Inflates the layout matching the view type with attachToRoot false, as RecyclerView
         * requires. Any other type value leaves the holder null.
         */
        private RecyclerView.ViewHolder getViewHolderByViewType(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View viewProduct = null;
            View viewNodata = null;
            View view = null;
            switch (viewType) {
                case TYPE_PRODUCT_INFO:
                    viewProduct = inflater.inflate(R.layout.view_shopping_cart_product_item, parent, false);
                    holder = new ProductViewHolder(viewProduct,mProductlistener);
                    break;
                case TYPE_NO_DATA:
                    viewNodata = inflater.inflate(R.layout.view_shopping_cart_no_data_item, parent, false);
                    holder = new ProductNoDataViewHolder(viewNodata);
                    break;
                case TYPE_PRODUCT_PLACEHOLDER:
                    view = inflater.inflate(R.layout.layout_shopping_cart_placeholder, parent, false);
                    holder = new ProductPlaceHolder(view);
                    break;
                default:
                    break;
            }
            return holder;

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position){
            // Only product holders are bound. No-data and placeholder holders are left as
            // inflated.
            if (viewHolder instanceof MerchantDetailShoppingCartActivity.ProductViewHolder) {
                MerchantProductInfo mContent = list.get(position);
                // Products with status 9 get a half-transparent icon and a grey with alpha 0x60
                // for the category and price text. Every other status resets these, because the
                // views are recycled.
                if(mContent.getStatus()==9){
                    ((ProductViewHolder) viewHolder).product_icon_record.setAlpha(0.5f);
                    ((ProductViewHolder) viewHolder).shopping_cart_sort_name.setTextColor(Color.parseColor("#60333333"));
                    ((ProductViewHolder) viewHolder).product_txt_record_money.setTextColor(Color.parseColor("#60333333"));
                }else{
                    ((ProductViewHolder) viewHolder).product_icon_record.setAlpha(1f);
                    ((ProductViewHolder) viewHolder).shopping_cart_sort_name.setTextColor(Color.parseColor("#333333"));
                    ((ProductViewHolder) viewHolder).product_txt_record_money.setTextColor(Color.parseColor("#333333"));
                }
                ((ProductViewHolder) viewHolder).shopping_cart_sort_name.setText(mContent.getTypeName());
                ((ProductViewHolder) viewHolder).product_txt_record_name.setText(mContent.getProductName());
                ((ProductViewHolder) viewHolder).add_count_view.setText(""+mContent.getShoppingCartNum());
                ((ProductViewHolder) viewHolder).product_txt_record_priceunit.setText(""+mContent.getPriceUnit());
                ((ProductViewHolder) viewHolder).product_txt_record_money.setText(mContent.getPrice());
                // A non-negative original price is shown with strike-through and anti-aliasing.
                // Otherwise the view is hidden with GONE.
                if (Utility.convertDouble(mContent.getOriginalPrice()) >= 0) {
                    ((ProductViewHolder) viewHolder).product_txt_record_original_price.setText(mContent.getOriginalPrice());
                    ((ProductViewHolder) viewHolder).product_txt_record_original_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    ((ProductViewHolder) viewHolder).product_txt_record_original_price.setVisibility(View.GONE);
                }
                if(mContent.getShoppingCartNum()==0){
                    //当购物车产品数量为0时，加减产品的数量为隐藏状态（INVISIBLE）
                    ((ProductViewHolder) viewHolder).add_count_view.setVisibility(View.INVISIBLE);
                }
                // The category header is shown only on rows whose getIsFisrt() is 1, so a run of
                // products under one type shows its name once.
                if (mContent.getIsFisrt() == 1) {
                    //显示 类别名称
                    ((ProductViewHolder) viewHolder).shopping_cart_sort_name.setVisibility(View.VISIBLE);
                } else {
                    ((ProductViewHolder) viewHolder).shopping_cart_sort_name.setVisibility(View.GONE);
                }
                // The plus/minus area is visible only for status 1 with pay method 1. Status 1
                // with another pay method hides it as INVISIBLE, which keeps its space. Any other
                // status removes it with GONE.
                if(mContent.getStatus()== 1){
                    if(mContent.getPaymethod()==1){
                        ((ProductViewHolder) viewHolder).shopping_cart_add_or_delete_layout.setVisibility(View.VISIBLE);
                    }else{
                        ((ProductViewHolder) viewHolder).shopping_cart_add_or_delete_layout.setVisibility(View.INVISIBLE);
                    }
                }else{
                    ((ProductViewHolder) viewHolder).shopping_cart_add_or_delete_layout.setVisibility(View.GONE);
                }
                // This later check decides the final visibility of the count and minus button. For
                // example, a count of 2 shows both, while a count of 0 hides both as INVISIBLE so
                // that the plus button keeps its place.
                if(mContent.getShoppingCartNum()>0){
                    ((ProductViewHolder) viewHolder).add_count_view.setVisibility(View.VISIBLE);
                    ((ProductViewHolder) viewHolder).delete_product_view.setVisibility(View.VISIBLE);
                }else {
                    ((ProductViewHolder) viewHolder).add_count_view.setVisibility(View.INVISIBLE);
                    ((ProductViewHolder) viewHolder).delete_product_view.setVisibility(View.INVISIBLE);
                }
                // The icon is loaded through the FinalBitmap instance from JJHUtil only when the
                // URL is non-empty.
                if(!mContent.getIconUrl().isEmpty()){
                    FinalBitmap map = JJHUtil.getFinalBitmap(MerchantDetailShoppingCartActivity.this);
                    map.display(((ProductViewHolder) viewHolder).product_icon_record, mContent.getIconUrl());

                }
            }
        }

        /**
         * An empty list maps position 0 to the no-data type, before any list.get call could fail.
         * Otherwise the product's isPlaceHolder flag picks between the placeholder and product
         * types.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = TYPE_PRODUCT_INFO;
            if (list.size() <= 0) {
                viewType = TYPE_NO_DATA;
            }else if(list.get(position).isPlaceHolder()){
                viewType = TYPE_PRODUCT_PLACEHOLDER;
            }
            return viewType;
        }

        @Override
        public int getItemCount() {
            size = list.size();
            // Returns 1 for an empty list so the no-data row appears. For example, 0 products give
            // a count of 1, and 5 products give 5.
            return list.size()>0?list.size():1;
        }
        /**
         * Linear scan of m_products for the first product whose sequence equals sectionIndex.
         * Returns that index, or -1 when no product matches.
         */
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < m_products.size(); i++) {
                int sectionSort = m_products.get(i).getSequence();
                if (sectionSort == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the sequence of the product at that index in m_products; an index outside the
         * list throws IndexOutOfBoundsException.
         */
        public int getSectionForPosition(int position) {
            return m_products.get(position).getSequence();
        }
        public void setProductShoppingCartListener(ProductShoppingCartListener productShoppingCartListener) {
            this.mProductlistener = productShoppingCartListener;
        }
    }

    /**
     * A holder for one category row. A tap on the whole row is forwarded with its adapter position
     * to the listener given at construction.
     */
    class SortViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView section_sort;
        private OnItemClickListener mClickListener;
        public SortViewHolder(View itemView,OnItemClickListener listener) {
            super(itemView);
            this.mClickListener=listener;
            itemView.setOnClickListener(this);
            this.section_sort = (TextView) itemView.findViewById(R.id.section_sort);
        }

        @Override
        public void onClick(View v) {
            // The listener is used without a null check, so the adapter's listener must be set
            // before rows are created.
            mClickListener.onItemClick(v, getPosition());
        }
    }

    /**
     * Left-hand category list. Each ProductType's selection flag decides how its row is painted,
     * and setBackground moves the selection and repaints all rows.
     */
    public class ShoppingCartLeftAdapter extends RecyclerView.Adapter<SortViewHolder> {
        private List<ProductType> list;
        private LayoutInflater inflater;

        ShoppingCartLeftAdapter(List<ProductType> list) {
            this.list = list;
            inflater = LayoutInflater.from(MerchantDetailShoppingCartActivity.this);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.product_menu_item, parent, false);
            // Hands the adapter's current click listener to the new holder; holders built before
            // setOnItemClickListener keep whatever listener was set at that time.
            return new SortViewHolder(view,mClickListener);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final SortViewHolder viewHolder, final int position){
           Log.e("MerchantDetailShoppingCartActivity","ShoppingCartLeftAdapter onBindViewHolder>>>外层"+position);
            ProductType mContent = list.get(position);
            // A selected category gets the colorPrimaryNew background with white text. Any other
            // category gets a white background with prompt_text coloured text, and both branches
            // run so that recycled rows are reset.
            if (mContent.isSelcect()){
                Log.e("MerchantDetailShoppingCartActivity","ShoppingCartLeftAdapter onBindViewHolder>>>"+position);
                viewHolder.section_sort.setBackgroundColor(getResources().getColor(R.color.colorPrimaryNew));
                viewHolder.section_sort.setTextColor(getResources().getColor(R.color.white));
            }else {
                Log.e("MerchantDetailShoppingCartActivity","ShoppingCartLeftAdapter onBindViewHolder\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014不选中"+position);
                viewHolder.section_sort.setBackgroundColor(getResources().getColor(R.color.white));
                viewHolder.section_sort.setTextColor(getResources().getColor(R.color.prompt_text));
            }
            viewHolder.section_sort.setText(mContent.getTypeName());

        }

        /**
         * 返回第一个排序值等于sectionIndex的产品位置，没有则返回-1
         */
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < m_products.size(); i++) {
                // Matches on getSort, whereas ProductAdapter's version and getSectionForPosition
                // below use getSequence.
                int sectionSort = m_products.get(i).getSort();
                if (sectionSort == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Returns the sequence of the product at this index in m_products; an out-of-range index
         * throws IndexOutOfBoundsException.
         */
        public int getSectionForPosition(int position) {
            return m_products.get(position).getSequence();
        }


        private OnItemClickListener mClickListener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mClickListener = listener;
        }
        /**
         * Marks only the item at the given position as selected and clears all others, so at most
         * one category is highlighted; a position outside the list clears them all.
         * notifyDataSetChanged then rebinds every row so onBindViewHolder repaints the colours.
         */
        public void setBackground( int position){
            for (int i = 0; i < list.size(); i++) {
                if (position == i) {
                    Log.e("MerchantDetailShoppingCartActivity","setBackground:position= "+position);
                    list.get(i).setSelcect(true);
                } else {
                    list.get(i).setSelcect(false);
                }
            }
            notifyDataSetChanged();
        }
    }
}
