/*
 * Keeps a merchant's shopping cart in step between the product list and a small cart popup. Each
 * add or remove goes to the server as a +1 or -1 mark through insertCart. Only after the server
 * answers does the code change the local counts, copy them between m_products and mCartList, drop
 * emptied entries, refresh both adapters and redraw the footer totals. deleteCart empties the
 * merchant's cart on the server and zeroes every local count, and initPopWindow builds the popup
 * list whose clear button calls it. Both server calls first send a logged-out user to
 * LoginActivity with request code 1 and do nothing else.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CartInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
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
 * Activity that listens for clicks and for scrolls of an ObservableScrollView; the cart state
 * lives in the fields below and is changed only inside server callbacks.
 */
public class MerchantDetailShoppingCartActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener {

    /**
     * Cart entries for this merchant shown in the small cart; entries whose count reaches zero
     * after a decrement are removed.
     */
    private ArrayList<CartInfo> mCartList;
    /**
     * Cart entries changed from the small cart whose product rows in m_products were still
     * placeholders, so their counts could not be copied there yet.
     */
    private ArrayList<CartInfo> mCartNeedUpdateList;
    /**
     * Products with a positive cart count, rebuilt each time initPopWindow runs.
     */
    private ArrayList<MerchantProductInfo> popList;
    /**
     * Product types with their product counts; used with getPositionForTypeCode to find the slice
     * of m_products that holds one type.
     */
    private List<ProductType> mProductTypes;

    private CartAdapter  cartAdapter;
    private ProductAdapter productAdapter;


    private TextView total_shoping_cart_money;
    private TextView total_shoping_cart_num;
    private TextView total_shoping_cart_settle_account;
    private String mMerchantCode;


    private PopupWindow popupWindow;
    private ListView popuListView;

    private FrameLayout cartFrame;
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
     * Product rows grouped by type; some rows may be placeholders, which are checked with
     * isPlaceHolder.
     */
    private ArrayList<MerchantProductInfo> m_products = null;
    /**
     * Accumulator like totalNum, zeroed after each use; totalMoney1 keeps the last computed total.
     */
    private double totalMoney = 0.0;
    private double  totalMoney1 = 0.0;


    /**
     * When true, adding skips the ball animation and recomputes the footer totals at once; when
     * false, only removals recompute them here.
     */
    private boolean iscart = false;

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
            startActivityForResult(loginIntent, 1);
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
            startActivityForResult(loginIntent, 1);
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

}
