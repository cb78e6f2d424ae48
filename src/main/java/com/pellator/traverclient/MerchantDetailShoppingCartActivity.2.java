/*
 * Sets up a merchant detail screen in shopping-cart mode. It has a collapsing header and a
 * three-tab pager whose pages are a product page (a category list beside a product list), a
 * comment page with filter buttons, and a merchant information page. initialize reads the merchant
 * code from the launching intent, inflates the three pages into viewList, binds widgets and click
 * handlers to this activity, and creates the empty lists and rule objects. It then highlights the
 * first tab and requests comments and coupons. moveToPosition scrolls the product list to one item
 * with help from the move flag, and setSelect recolors tab labels and underlines by index.
 */
package com.pellator.traverclient;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CartInfo;
import com.pellator.traverclient.data.DirectPayRule;
import com.pellator.traverclient.data.MerchantNewDiscountRule;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.ProductType;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.view.ObservableScrollView;
import com.pellator.traverclient.widget.LImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

//大卖场购物车模式
public class MerchantDetailShoppingCartActivity extends BaseActivity implements View.OnClickListener,ObservableScrollView.ScrollViewListener {
    /**
     * Taken from the intent extra "code". It stays null when the activity starts without extras or
     * without that key, and is passed as is to loadSendCoupon and the reload callback.
     */
    private String mMerchantCode;
    // 商品
    private View view1;
    // 评论
    private View view2;
    // 商家
    private View view3;
    // 评论筛选按钮
    private Button merchant_button_all_comments, merchant_button_good_comments, merchant_button_communis_comments, merchant_button_notgood_comments;
    private TextView comment_button,merchant_button,product_button;
    private View view_line_1,view_line_2,view_line_3;
    /**
     * Underlines in tab order: index 0, 1 and 2 mean the product, comment and merchant tab here
     * and in textviewArray. setSelect loops over textviewArray's length and indexes this array
     * too, so both must hold three entries.
     */
    private View[] viewLineArray;
    /**
     * Tab labels in the same order as viewLineArray and viewList.
     */
    private TextView[] textviewArray;
    private FrameLayout frame_layout_shopping_cart,shopping_cart_sort_layout,cartFrame;
    private RecyclerView shopping_cart_sort_listview;
    private RelativeLayout head_layout;
    private RecyclerView shopping_cart_comment_listview;
    private LinearLayout merchant_lay_comment;
    private CollapsingToolbarLayout collapsingToolbar_layout;
    private ViewPager viewPager;
    private RecyclerView productlistView;
    /**
     * Pager pages in tab order: view1 at 0, view2 at 1, view3 at 2, matching the indexes setSelect
     * uses.
     */
    private List<View> viewList;
    /**
     * This list instance is the one passed to ShoppingCartLeftAdapter in initialize.
     */
    private List<ProductType> mProductTypes;
    /**
     * Created empty in initialize, so it is never null once initialize has run.
     */
    private ArrayList<MerchantProductInfo> popList;

    private TextView head_merchant_name;
    private RelativeLayout base_lay_botton_favorite,base_lay_button_share;
    private ImageView merchant_lay_back,merchant_icon,merchant_image_favorite,merchant_image_share,merchant_image_share_grab_coupon;
    private TextView shopping_cart_product_name_text;
    private ShoppingCartLeftAdapter shoppingCartLeftAdapter;
    private LinearLayout title_layout;
    /**
     * Each RecyclerView gets its own manager, because a LinearLayoutManager can be attached to
     * only one RecyclerView at a time. moveToPosition reads the visible range from
     * prouductlayoutManager.
     */
    private LinearLayoutManager sortlayoutManager,prouductlayoutManager,commentlayoutManager;

    private LinearLayout merchant_Distribution_lay;
    private TextView support_to_store_consumption,support_business_distribution,support_the_store_to_mention;
    private LinearLayout txt_free_desc_lay;
    private TextView txt_free_desc;
    //首次下单优惠
    private LinearLayout txt_first_order_discount_lay;
    private TextView txt_first_order_discount;
    // 商家信息分支布局
    private TextView merchant_txt_name, merchant_txt_score, merchant_txt_percapita, merchant_txt_shoptime, merchant_txt_return_exp, merchant_txt_address, merchant_txt_icon_count, merchant_txt_description, merchant_txt_return_title, merchant_txt_title;;
    private ImageView merchant_icon_card, merchant_icon_park, merchant_icon_wifi, merchant_notice_icon_down;
    private RatingBar merchant_rating_evaluate;

    /**
     * Rows of the merchant page; the call and address rows send their clicks to this activity's
     * onClick.
     */
    private View merchant_lay_call, merchant_lay_address, merchant_lay_text, merchant_lay_promotion, merchant_lay_description, merchant_lay_return_explain;
    private LImageView merchant_image_promotion;
    private View product_show_all_description;

    /**
     * Built over m_comments, so this field and the adapter refer to the same list object.
     */
    private MyCommentAdapter mCommentAdapter;
    private AppBarLayout merchant_app_bar_layout;
    private Toolbar toolbar;
    /**
     * Both rule objects start as default-constructed instances created in initialize.
     */
    private DirectPayRule mDirectPayRule;
   private MerchantNewDiscountRule merchantNewDiscountRule;
    /**
     * Set to true by moveToPosition when the target item lies below the visible range. A plain
     * scrollToPosition then only brings that item into view at the bottom, so the positioning is
     * not finished yet.
     */
    private boolean move = false;
    /**
     * m_products and m_data start null and are replaced with empty lists in initialize, so code
     * that runs after initialize sees empty lists, not null.
     */
    private ArrayList<MerchantProductInfo> m_products = null;
    private ArrayList<MerchantProductInfo> m_data = null;
    private ArrayList<CartInfo> mCartNeedUpdateList;
    private ArrayList<UserCommentInfo> m_comments = null;
    private LayoutInflater m_inflater;

    /**
     * total_shoping_cart_settle_account is declared as a TextView but holds the Button found in
     * initialize; this works because Button extends TextView.
     */
    private  TextView total_shoping_cart_num,total_shoping_cart_money,total_shoping_cart_settle_account;
    private  ImageView shoping_cart_img;
    ArrayList<Integer> needLoadlist;

    private ArrayList<CartInfo> mCartList;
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

         view_line_1=(View) this.findViewById(R.id.view_line_1);
         view_line_2=(View) this.findViewById(R.id.view_line_2);
         view_line_3=(View) this.findViewById(R.id.view_line_3);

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
}
