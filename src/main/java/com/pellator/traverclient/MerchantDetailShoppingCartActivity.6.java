/*
 * Runs a merchant page whose products are grouped by category. Tapping the left category list
 * scrolls the right product list. Quantity changes from product rows and from the cart popup rows
 * both go through insertCart, and the fly-to-cart animation ends by recomputing the item count and
 * price total from mCartList. The adapters read m_products, mProductTypes, mCartList and viewList
 * by position, so these must be filled before setParameter or getCart builds the adapters. A
 * collapsing app bar recolors the title and icons, and loadSendCoupon asks the server whether a
 * coupon exists and shakes the coupon icon if one does.
 */
package com.pellator.traverclient;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.callback.AppBarStateChangeListener;
import com.pellator.traverclient.callback.OnItemClickListener;
import com.pellator.traverclient.data.CartInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.ProductType;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.ObservableScrollView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 商户详情购物车页面
 */
public class MerchantDetailShoppingCartActivity extends BaseActivity implements View.OnClickListener,
        ObservableScrollView.ScrollViewListener {

    private ImageView merchant_image_favorite;
    private ImageView merchant_image_share;
    private ImageView merchant_image_share_grab_coupon;

    private TextView merchant_txt_title;

    private AppBarLayout merchant_app_bar_layout;

    private TextView total_shoping_cart_settle_account;
    private RecyclerView shopping_cart_sort_listview;
    private RecyclerView productlistView;

    private ShoppingCartLeftAdapter shoppingCartLeftAdapter;

    /**
     * The product list shared by productAdapter and both detail callbacks, which index it with the
     * clicked row position.
     */
    private ArrayList<MerchantProductInfo> m_products = null;

    /**
     * Categories shown in the left list, indexed by the same position the left adapter reports on
     * click.
     */
    private List<ProductType> mProductTypes;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private List<View> viewList;

    // 总共选购多少商品
    private int totalNum;
    // 总共多少元
    private double totalMoney = 0.00;

    /**
     * Index of the last tapped category in the left list, recorded before its background is
     * highlighted.
     */
    private int clickPosition=0;
    private TextView total_shoping_cart_num;
    private TextView total_shoping_cart_money;
    private ImageView shoping_cart_img;

    private ProductAdapter productAdapter;
    // 左侧分类列表的布局管理器
    private LinearLayoutManager sortlayoutManager;
    /**
     * Position in the product list where the tapped category starts; -1 when getPositionForSection
     * finds no match, in which case no scroll happens.
     */
    private  int location;

    int[] startLocation;

    public boolean isCartSortClick = false;

    /**
     * The left-list row view from the most recent category tap.
     */
    private View lastView;

    /**
     * Each setAnim call replaces this with a freshly created layer.
     */
    private ViewGroup anim_mask_layout;// 动画层

    /**
     * Cart lines read by the cart popup adapter and summed at the end of every fly-to-cart
     * animation.
     */
    private ArrayList<CartInfo> mCartList;

    private CartAdapter cartAdapter;// 购物车数据适配器

    private String mMerchantCode;

    private int mMerchantType;


    /**
     * Reset to false when a fly-to-cart animation finishes.
     */
    private boolean iscart = false;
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

}
