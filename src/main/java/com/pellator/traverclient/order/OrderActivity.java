/*
 * Runs a single-product order screen where the user sets a quantity, picks a delivery method with
 * its address or pickup shop, applies discounts, coupons and vouchers, and submits. onCreate sets
 * the layout id before the base class runs, initialize binds the views and listeners, and
 * onAllDataLoaded applies any snap-up price and the quantity cap. Quantity changes and newly
 * loaded discount info both pick the merchant discount or coupon first, then the platform voucher
 * against what remains, and then redraw the totals. Submitting builds an OrderParam and either
 * calls freePay when nothing is owed or opens OrderGenarateActivity with request code 200, whose
 * RESULT_OK closes this screen as well. The delivery choice is kept in flag (0, 1 or 2), set by
 * the dialog in initDialog and read on submit.
 */
package com.pellator.traverclient.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pellator.traverclient.AddAddressActivity;
import com.pellator.traverclient.DistributionPointActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.ShippingAddressActivity;
import com.pellator.traverclient.data.DiscoutCouponRule;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.IosChooseDialog;
import com.pellator.traverclient.widget.MessageDialog;

public class OrderActivity extends OrderBaseActivity implements View.OnClickListener {

    public static final String tag = "OrderActivity";

    private TextView order_one_product_name, order_one_product_price;
    private EditText order_one_copys;
    private View order_one_lay_reduce, order_one_lay_plus, order_lay_using_coupons;
    private Intent intent;
    private ScrollView order_scroll_view;
    private ImageView bt_reduce_img;

    private Button button_submit_order;
    private View order_one_lay_bind_phone;
    private TextView order_one_bind_phone_number;

    /**
     * Builds the launch intent, with the order passed under the "orderData" extra.
     */
    public static Intent getStartIntent(Activity a, OrderData orderData) {
        Intent intent = new Intent(a, OrderActivity.class);
        intent.putExtra("orderData", orderData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the layout id is already set while the base class
        // does its creation work.
        mContentLayoutId = R.layout.ui_order_one;//下单订单布局ui_order_one
        Log.e(tag, "onCreate>>>>>>>");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initialize() {
        // The base initialize runs first, and the code below then reads mOrderData, mProductPrice
        // and mQuantity.
        super.initialize();
        setTitle(OrderActivity.this.getString(R.string.string_order_one));//控制标题

        //scroll相关
        order_scroll_view = (ScrollView) findViewById(R.id.order_scroll_view);

        address_reciver_name = (TextView) findViewById(R.id.address_reciver_name);
        address_reciver_phone = (TextView) findViewById(R.id.address_reciver_phone);

        add_address_layout = (RelativeLayout) findViewById(R.id.add_address_layout);
        add_address_lay = (RelativeLayout) findViewById(R.id.add_address_lay);
        address_layout = (RelativeLayout) findViewById(R.id.address_layout);
        add_address_textview = (TextView) findViewById(R.id.add_address_textview);
        address_textview = (TextView) findViewById(R.id.address_textview);
        add_address_lay.setOnClickListener(this);
        address_layout.setOnClickListener(this);

        order_delivery_range_textview = (TextView) findViewById(R.id.order_delivery_range_textview);
        order_delivery_range_textview.setOnClickListener(this);
        order_one_lay_delivery_method = (RelativeLayout) findViewById(R.id.order_one_lay_delivery_method);
        order_one_lay_delivery_range = (RelativeLayout) findViewById(R.id.order_one_lay_delivery_range);
        order_delivery_method_textview = (TextView) findViewById(R.id.order_delivery_method_textview);
        order_one_lay_delivery_method.setOnClickListener(this);

        order_one_lay_distribution_point = (RelativeLayout) findViewById(R.id.order_one_lay_distribution_point);
        order_delivery_distribution_point_textview = (TextView) findViewById(R.id.order_delivery_distribution_point_textview);
        order_one_lay_distribution_point.setOnClickListener(this);

        /* 订单按钮的状态控制*/
        bt_reduce_img = (ImageView) findViewById(R.id.bt_reduce_img);

        //控制商品名称
        order_one_product_name = (TextView) findViewById(R.id.order_one_product_name);
        order_one_product_name.setText(mOrderData.mProductName);

        //控制商品原价和折扣价格
        order_one_product_price = (TextView) findViewById(R.id.order_one_product_price);
        // Shows either the blocked-money text or the formatted price. onAllDataLoaded repeats the
        // same choice once the price may have become the snap-up price.
        if (mShouldBlockPrice) {
            order_one_product_price.setText(mStrBlockedMoney);
        } else {
            order_one_product_price.setText(getFormatDoubleMoneyString(mProductPrice));
        }

        //小计和实付
        mTxtBaseTotal = (TextView) findViewById(R.id.order_one_text_xiaoji);
        mTxtNeedPay = (TextView) findViewById(R.id.order_one_text_total_amount);

        //控制数量
        order_one_lay_reduce = findViewById(R.id.order_one_lay_reduce);
        order_one_lay_plus = findViewById(R.id.order_one_lay_plus);
        order_lay_using_coupons = findViewById(R.id.order_lay_using_coupons);
        button_submit_order = (Button) findViewById(R.id.button_submit_order);
        order_one_copys = (EditText) findViewById(R.id.order_one_copys);
        order_one_copys.setText(mQuantity + "");

        order_one_lay_reduce.setOnClickListener(this);
        order_one_lay_plus.setOnClickListener(this);
        order_lay_using_coupons.setOnClickListener(this);
        button_submit_order.setOnClickListener(this);
        // The reduce button always starts disabled, and only the plus handler enables it again
        // once the quantity goes above 1.
        order_one_lay_reduce.setEnabled(false);

        //使用抵扣卷
        mTxtDiscountAndCouponTotal = (TextView) findViewById(R.id.order_one_text_using_coupon);

        order_one_lay_bind_phone = findViewById(R.id.order_one_lay_bind_phone);
        order_one_lay_bind_phone.setOnClickListener(this);
        order_one_bind_phone_number = (TextView) findViewById(R.id.order_one_bind_phone_number);

        // The voucher row is both the click target and the parent of its amount text, so the
        // amount view is looked up inside it.
        View layoutVoucher = findViewById(R.id.layout_voucher);
        layoutVoucher.setOnClickListener(this);
        mTxtVoucherTotal = (TextView) layoutVoucher.findViewById(R.id.txt_voucher_amount);
        mTxtCouponAndVoucherTips = (TextView) findViewById(R.id.txt_coupon_and_voucher_tips);
    }

    /**
     * 页面提交回调信息函数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes match those passed to startActivityForResult in onClick: 6 is address
        // choice, 7 is pickup point, 5 is add address and 200 is order generation.
        switch (requestCode) {

            case 6:
                Log.e(TAG, "SHIPPINGADDRESS_ACTIVIYT>>>管理收货地址");
                if (resultCode == 101) { //将所选收货地址信息显示
                    // On submit, the addressCode stored here is sent as the delivery id when flag
                    // is 1.
                    addressCode = data.getStringExtra("addressCode");
                    address = data.getStringExtra("address");
                    reciverName = data.getStringExtra("reciverName");
                    reciverPhone = data.getStringExtra("reciverPhone");

                    address_textview.setText(address);
                    address_reciver_name.setText(reciverName);
                    address_reciver_phone.setText(reciverPhone);
                } else { //刷新地址列表
                    showLoadingView();
                    mLoadDataUtil.loadDiscountRule();
                }
                break;
            case 7:
                if (data != null) {
                    // shopCode stored here is cleared on submit, which instead matches the shop
                    // name shown in the text view against shops.
                    shopName = data.getStringExtra("shopName");
                    shopCode = data.getStringExtra("shopCode");
                    Log.e(tag, "shopCode>>" + "DISTRIBUTIONPOINT_ACTIVIYT>>>" + shopCode);
                    order_delivery_distribution_point_textview.setText(shopName);
                }
                break;
            case 5:
                // After an address is added, the data is reloaded the same way as a non-101 result
                // from the address list.
                showLoadingView();
                mLoadDataUtil.loadDiscountRule();
                break;
            case 200:
                // An OK result from the order-generation screen also closes this screen with an OK
                // result.
                if (resultCode == RESULT_OK) {
                    setResultOkAndFinish();
                }
                break;

            default:
                // Other codes go to the base class first, and the totals are redrawn afterwards.
                super.onActivityResult(requestCode, resultCode, data);
                refreshAllPriceText(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //处理订单数量变更
            case R.id.order_one_lay_reduce: // 减少订单产品数量
                // Decrements only while above 1, so the quantity never drops below 1. For example,
                // 2 becomes 1, then the reduce button is disabled and shows the gray icon.
                if (mQuantity > 1) {
                    mQuantity--;
                }
                if (mQuantity <= 1) {
                    order_one_lay_reduce.setEnabled(false);
                    bt_reduce_img.setImageResource(R.drawable.bt_reduce);
                } else {
                    bt_reduce_img.setImageResource(R.drawable.bt_reduce_black);
                }
                // A decrease always leaves the quantity below the cap, so plus is re-enabled even
                // if it had been disabled at the maximum.
                order_one_lay_plus.setEnabled(true);
                order_one_copys.setText(mQuantity + "");
                quantityChanged();
                break;
            case R.id.order_one_lay_plus: // 添加订单产品数量
                // Increments only below mMaxOrderableQuantity. For example, with a cap of 3, going
                // from 2 to 3 disables the plus button.
                if (mQuantity < mMaxOrderableQuantity) {
                    mQuantity++;
                }
                if (mQuantity > 1) {
                    order_one_lay_reduce.setEnabled(true);
                }
                bt_reduce_img.setImageResource(R.drawable.bt_reduce_black);
                if (mQuantity == mMaxOrderableQuantity) {
                    order_one_lay_plus.setEnabled(false);
                }
                order_one_copys.setText(mQuantity + "");
                quantityChanged();
                break;
            case R.id.order_lay_using_coupons: // 进入使用抵扣卷页面
                // Both rows open the same selection screen: the coupon row passes false and the
                // voucher row passes true.
                startSelectDiscountAndCouponActivityForResult(false);
                break;
            case R.id.layout_voucher:
                startSelectDiscountAndCouponActivityForResult(true);
                break;
            case R.id.order_delivery_range_textview://弹框“配送范围”
                // Shows the sendrange text in a dialog with one confirm button.
                MessageDialog messageDialog = MessageDialog.buildApple(this, "配送范围", sendrange, "确定");
                messageDialog.show();
                break;
            case R.id.order_one_lay_delivery_method://弹框“配送方式”
                initDialog();
                break;
            case R.id.order_one_lay_distribution_point://进入“配送”界面
                // The shared intent field is reused for each screen opened from this handler.
                intent = new Intent(this, DistributionPointActivity.class);
                intent.putExtra("data", info);
                startActivityForResult(intent, 7);
                break;
            case R.id.add_address_lay://进入“添加地址”界面
                intent = new Intent(this, AddAddressActivity.class);
                startActivityForResult(intent, 5);
                break;
            case R.id.address_layout://进入“选择地址”界面
                intent = new Intent(this, ShippingAddressActivity.class);
                intent.putExtra("data", addressList);
                startActivityForResult(intent, 6);
                break;
            case R.id.button_submit_order://提交订单信息
                hideSoftInputKeyboard();
                //订单未超时才提交
                if (!isOrderTimeout()) {
                    // Disabled to block repeat taps while the order is built. It is re-enabled on
                    // every early return below and after the request is sent.
                    button_submit_order.setEnabled(false);


                    OrderParam param = new OrderParam();
                    // needPay is computed once and used both in the base parameters and to choose
                    // the branch below.
                    double needPay = getNeedPay();
                    //将下单包含的商品、数量等信息封装成字符串
                    param.setBase(mOrderData.mMerchantCode, mOrderData.mProductCode, mProductPrice, mQuantity, getBaseTotal(), needPay, "");
                    setDiscountAndCouponParam(param);

                    String actionId = "ORD_GenarateOrder";
                    String requestInfo = param.toString();

                    // 无需支付
                    if (needPay == 0) {
                        // The check is exact double equality, so only an amount of exactly zero
                        // takes the free path.
                        freePay(actionId, requestInfo, ConstantPool.getUrlCgi(), true);
                    } else {
                        // 获取当前商品名，店铺名
                        String orderMerchantName = mOrderData.mMerchantName;
                        String orderProductName = mOrderData.mProductName;

                        // 订单配送方式
                        String shipTypeId = "";
                        // tempsendid holds the address code or the shop code that goes with
                        // shipTypeId.
                        String tempsendid = "";

                        // 初始化订单配送方式中，地址信息
                        address = "";
                        // 初始化订单配送方式，配送点信息
                        shopCode = "";
                        // These fields are cleared so that an earlier delivery choice cannot carry
                        // over. Each case below fills in only what its method needs.
                        shopName = "";

                        // flag is set by the dialog in initDialog. Any other value leaves
                        // shipTypeId and tempsendid empty.
                        switch (flag) {
                            case 0://到店消费
                                shipTypeId = "601";
                                break;
                            case 1://商家配送
                                shipTypeId = "603";
                                address = (String) address_textview.getText();
                                // An empty address text stops the submission and restores the
                                // button.
                                if (address == null || address.isEmpty()) {
                                    showToast("请添加配送地址");
                                    button_submit_order.setEnabled(true);
                                    return;
                                } else {
                                    // Even with address text present, the order is refused while
                                    // the add-address prompt row is visible. initDialog shows that
                                    // row when haveAddress is false.
                                    if (add_address_lay.getVisibility() == View.VISIBLE) {
                                        button_submit_order.setEnabled(true);
                                        showToast("请添加配送地址");
                                        return;
                                    } else {
                                        Log.e(tag, "address>>" + address);
                                        // The address code comes from the last result of the
                                        // address-list screen.
                                        tempsendid = addressCode;
                                    }
                                }
                                break;
                            case 2://网点自提
                                shipTypeId = "602";
                                shopName = (String) order_delivery_distribution_point_textview.getText();
                                // "请选择" is the placeholder set when pickup is chosen, and it means
                                // no point has been picked yet.
                                if (shopName.equals("请选择")) {
                                    showToast("请选择经销点");
                                    button_submit_order.setEnabled(true);
                                    return;
                                }

                                // The shop code is found by matching names. If several shops share
                                // the name, the last match wins, and with no match tempsendid
                                // stays empty.
                                if (shops != null) {
                                    for (int i = 0; i < shops.size(); i++) {
                                        if (shops.get(i).getShopName().equals(shopName)) {
                                            tempsendid = shops.get(i).getShopCode();
                                            Log.e(tag, "shopCode>>" + tempsendid);
                                        }
                                    }
                                }
                                break;
                        }

                        // The result of this screen comes back as request code 200 and is handled
                        // in onActivityResult.
                        startActivityForResult(OrderGenarateActivity.getStartIntentSend(this, actionId, requestInfo, orderMerchantName, orderProductName, shipTypeId, tempsendid), 200);
                    }
                    button_submit_order.setEnabled(true);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the current quantity again whenever the screen returns to the foreground.
        order_one_copys.setText(mQuantity + "");
    }

    @Override
    protected void onLoggedIn() {
        super.onLoggedIn();
        MemberInfo member = InitData.getMemberInfo(getApplicationContext());
        String strPhone = member.getPhone();
        // Masks phone numbers longer than 8 characters. The first len-8 characters are kept, then
        // "****", then the last 4. For example, 12345678901 becomes 123****8901, with 4 middle
        // digits hidden. Shorter or empty numbers leave the text unchanged.
        int len = strPhone == null ? 0 : strPhone.length();
        if (!StringUtil.isEmpty(strPhone) && len > 8) {
            String str = strPhone.substring(0, len - 8);
            str += "****";
            str += strPhone.substring(len - 4, len);
            order_one_bind_phone_number.setText(str);
        }
    }

    @Override
    public void onAllDataLoaded() {
        if (mOrderData.mSnapUpInfo != null) {
            // The available count is cast to int, which truncates any fraction.
            int maxProductCount = (int) mOrderData.mSnapUpInfo.getAvailableQuantity();
            //如果抢购可以购买降价抢购，否则变后原单，抢购数据也同样无效
            if (maxProductCount >= 1) {
                mMaxOrderableQuantity = maxProductCount;
                // With a cap of 1 the quantity cannot change, so both buttons are disabled.
                if (mMaxOrderableQuantity == 1) {
                    order_one_lay_reduce.setEnabled(false);
                    order_one_lay_plus.setEnabled(false);
                }
                mProductPrice = mOrderData.mSnapUpInfo.SalePrice;////抢购商品的价格，降价处理
                mIsSnapUpPrice = true;////是否为抢购商品

            } else {
                mProductPrice = mOrderData.mUsualPrice;
                mOrderData.mSnapUpInfo = null;
                mIsSnapUpPrice = false;
            }
        }

        //订单最大数量为99
        if (mMaxOrderableQuantity > 99) {
            mMaxOrderableQuantity = 99;
        }

        //显示商品价格
        if (mShouldBlockPrice) {
            order_one_product_price.setText(mStrBlockedMoney);
        } else {
            order_one_product_price.setText(getFormatDoubleMoneyString(mProductPrice));
        }
        // The base class is called last, once the price and the cap are already set.
        super.onAllDataLoaded();
    }

    //初始化弹框
    private void initDialog() {

        final IosChooseDialog dialog = new IosChooseDialog(OrderActivity.this);
        // The pickup and delivery options are each shown only when the matching value equals "1".
        if (isdelivershop != null && isdelivershop.equals("1")) {//配送网点
            dialog.setDistributionPointVisible();
        }
        if (issend != null && issend.equals("1")) {//配送
            dialog.setDistributionVisible();
        }

        dialog.setOnResultChangeListener(new IosChooseDialog.OnResultChangeListener() {

            @Override
            public void resultChanged(int value) {

                // Stores the choice in flag, which submit reads, and shows only the rows that
                // delivery method needs.
                switch (value) {
                    case 0://到店消费
                        flag = 0;
                        add_address_layout.setVisibility(View.GONE);
                        order_one_lay_delivery_range.setVisibility(View.GONE);
                        order_one_lay_distribution_point.setVisibility(View.GONE);
                        order_delivery_method_textview.setText("到店消费");
                        break;
                    case 1://商家配送
                        flag = 1;
                        order_delivery_method_textview.setText("商家配送");
                        order_one_lay_delivery_range.setVisibility(View.VISIBLE);
                        order_one_lay_distribution_point.setVisibility(View.GONE);
                        add_address_layout.setVisibility(View.VISIBLE);
                        // haveAddress decides whether the add prompt or the existing address row
                        // is shown. Submit checks the prompt's visibility.
                        if (haveAddress) {
                            add_address_lay.setVisibility(View.GONE);
                            address_layout.setVisibility(View.VISIBLE);
                        } else {
                            add_address_lay.setVisibility(View.VISIBLE);
                            address_layout.setVisibility(View.GONE);
                        }
                        break;
                    case 2://网点自提
                        flag = 2;
                        order_delivery_method_textview.setText("分店自提");
                        // The point text is reset to the placeholder each time, so pickup needs a
                        // fresh choice before submit.
                        order_delivery_distribution_point_textview.setText("请选择");
                        add_address_layout.setVisibility(View.GONE);
                        order_one_lay_distribution_point.setVisibility(View.VISIBLE);
                        order_one_lay_delivery_range.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

            }

        });

        dialog.show();

    }

    @Override
    public void getDiscountRuleAndCouponInfo(DiscoutCouponRule info) {
        super.getDiscountRuleAndCouponInfo(info);
        // The merchant discount or coupon is picked against the base total, and the voucher is
        // then checked against the rest. For example, with a base of 100 and a coupon worth 20,
        // the voucher is checked against 80.
        discountAndCouponMoney = checkAndChooseCouponORDiscount(getBaseTotal(), -1);
        Log.e(tag, "getDiscountRuleAndCouponInfo 》》discountAndCouponMoney>>>" + discountAndCouponMoney + "<<mBaseTotalPrice>>" + getBaseTotal());
        platMoney = checkPlatCoupon(getBaseTotal() - discountAndCouponMoney, -1);
        setDiscountAndCouponTotal(discountAndCouponMoney);
        setVoucherTotal(platMoney);
        refreshAllPriceText(true);
    }

    @Override
    protected void refreshAllPriceText(boolean refreshBaseTotal) {
        // The subtotal is shown with the default double formatting, unlike the amount due, which
        // uses two decimals.
        mTxtBaseTotal.setText(getBaseTotal() + "元");
        // The amount due subtracts discountMoney, merchantCouponMonye and platMoney from the base
        // total. For example, 50 - 0 - 30 - 25 gives -5, which is shown as 0.01.
        double needPay = this.getBaseTotal() - discountMoney - merchantCouponMonye - platMoney;
        Log.e(tag, "discountMoney>>" + discountMoney + "merchantCouponMonye>>" + merchantCouponMonye + "<<platMoney>>" + platMoney + "discountAndCouponMoney" + discountAndCouponMoney);
        // Anything at or below 0.01 is shown as 0.01. This changes only the displayed text, while
        // submit uses getNeedPay.
        if (needPay <= 0.01) {
            needPay = 0.01;
        }

        mTxtNeedPay.setText(Utility.getDecimalFormatTwo(needPay) + "元");
    }

    /**
     * 订单数量发生变化
     */
    protected void quantityChanged() {
        //支持部分使用抵扣卷
        discountAndCouponMoney = checkAndChooseCouponORDiscount(getBaseTotal(), -1);
        Log.e(tag, "onQuantityChanged 》》 discountAndCouponMoney>>>" + discountAndCouponMoney + "<<mBaseTotalPrice>>" + getBaseTotal());
        // The same order as getDiscountRuleAndCouponInfo is used: the voucher is chosen after the
        // discount or coupon, against the base total minus discountAndCouponMoney. Both quantity
        // buttons call this after changing mQuantity.
        platMoney = checkPlatCoupon(getBaseTotal() - discountAndCouponMoney, -1);
        setDiscountAndCouponTotal(discountAndCouponMoney);
        setVoucherTotal(platMoney);
        refreshAllPriceText(true);
    }
}
