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

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pellator.traverclient.adapter.ShoppingCartRightProductAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CartInfo;
import com.pellator.traverclient.data.DirectPayRule;
import com.pellator.traverclient.data.MerchantInfoNew;
import com.pellator.traverclient.data.MerchantNewDiscountRule;
import com.pellator.traverclient.data.MerchantNotice;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.ProductType;
import com.pellator.traverclient.data.PromotionInfo;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.view.ObservableScrollView;
import com.pellator.traverclient.widget.LImageView;
import java.util.ArrayList;
import java.util.List;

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
    private ArrayList<CartInfo> mCartList;

    // 购物车商品数据源
    private ArrayList<CartInfo> mCartNeedUpdateList;
    private int lastIndex;
    private View lastView;
    private int totalNum;
    int[] startLocation;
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
    private LinearLayoutManager sortlayoutManager;

    private RecyclerView productlistView;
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
    private LinearLayout txt_first_order_discount_lay;
    private LinearLayout txt_free_desc_lay;
    private TextView product_button;
    private TextView comment_button;
    private TextView head_merchant_name;
    private TextView merchant_button;

    private Button merchant_button_all_comments;
    private Button merchant_button_good_comments;
    private Button merchant_button_notgood_comments;
    private Button merchant_button_communis_comments;
    private ArrayList<Button> mButtons;

    private TextView merchant_txt_address;

    private TextView merchant_txt_description;

    private LinearLayout merchant_Distribution_lay;

    private DirectPayRule mDirectPayRule;

    private List<View> viewList;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private View view1, view2, view3;
    private View merchant_lay_address;
    private View merchant_lay_call;
    private View merchant_lay_description;
    private View merchant_lay_promotion;
    private View merchant_lay_text;
    private View merchant_lay_return_explain;
    private View product_show_all_products;
    private View product_show_all_description;
    private View view_line_1;
    private View view_line_2;
    private View view_line_3;
    private MerchantInfoNew mMerchantInfo;
    /**
     * Adapter position of the product to bring to the top when the move flag is handled in
     * onScrolled.
     */
    private int location;
    private ArrayList<PictureInfo> pictures;

    private LayoutInflater m_inflater;
    private String m_strLat;
    private String m_strLng;
    private String m_strBaiduLat;
    private String m_strBaiduLng;
    private String m_strDis;
    private int IsSupportReturn = 0;
    private String ReturnExplanation;
    private String m_strPhone;
    private String m_strAddress;
    private int mMerchantType;
    private String mMerchantName;
    private String mMerchantCode;

    private boolean m_bLoaded = false;
    /**
     * Product rows in adapter order; the scroll listener indexes it by section start positions,
     * and its size decides whether the next row's section is looked up.
     */
    private ArrayList<MerchantProductInfo> m_products = null;
    private ArrayList<MerchantProductInfo> m_data = null;
    private ArrayList<View> m_viewProduct = new ArrayList<View>();
    private ArrayList<UserCommentInfo> m_comments = null;
    private TextView[] textviewArray;
    private View[] viewLineArray;
    private MerchantNotice merchantNotice = new MerchantNotice();
    private MerchantNewDiscountRule merchantNewDiscountRule;

    private double totalMoney = 0;
    private double totalMoney1 = 0;
    private MyCommentAdapter mCommentAdapter;
    private List<ProductType> mProductTypes;
    /**
     * Starts at -1 so the first onScrolled with a visible row counts as a change and refreshes the
     * title and highlight; -1 is also RecyclerView.NO_POSITION, so an empty list triggers nothing.
     */
    private int lastFirstVisibleItem = -1;
    private int clickPosition=0;

    private String fristDiscount = "";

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

    private boolean isLoadingPagination = false;//是否正在分页加载

    private boolean isStopThread = false;

    public boolean isCartSortClick = false;


}
