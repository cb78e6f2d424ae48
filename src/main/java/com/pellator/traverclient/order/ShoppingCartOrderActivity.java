/*
 * Runs a multi-product checkout screen. It reads the ordered items, order data and base total from
 * the launching intent, then makes two independent server requests. One returns delivery
 * addresses, delivery options and pickup shops. The other returns the merchant discount rule plus
 * merchant and platform coupons, from which the largest reduction is picked automatically. The
 * user can change the delivery method, address, pickup shop and coupons through dialogs and child
 * activities whose results come back through onActivityResult. On submit the chosen amounts,
 * coupon codes, dispatch type and comma-joined product strings go to
 * ShoppingOrderGenarateActivity, and a successful result closes this screen too. Two sets of
 * discount state live side by side: mDiscountRule with mCouponTotal, mVoucherTotal and
 * mDiscountTotal, and discountNewRule with discountMoney, merchantCouponMonye and platMoney; the
 * amount to pay is computed from the second set.
 */
package com.pellator.traverclient.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.AddAddressActivity;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.DiscountCouponActivity;
import com.pellator.traverclient.DistributionPointActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.ShippingAddressActivity;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.bean.DistributionInfo;
import com.pellator.traverclient.bean.MemberDeliverAddress;
import com.pellator.traverclient.bean.ShoppingCartInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.MerchantCouponInfo;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.MerchantNewDiscountRule;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.OrderData;
import com.pellator.traverclient.data.PlatCouponInfo;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.OrderLoadDataUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.IosChooseDialog;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.PullListItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One onClick switch handles every tappable row (address, delivery method, range, pickup point,
 * coupons, voucher, submit), and one onActivityResult switch routes each child screen's answer by
 * its request code.
 */
public class ShoppingCartOrderActivity extends BaseActivity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String tag = "ShoppingCartOrderActivity";
	/**
	 * Filled only when the "Product" extra is "1"; mdata is filled only for "2". Every product
	 * loop checks each list for null separately.
	 */
	private ArrayList<ShoppingCartInfo> mlist;
	private ArrayList<MerchantProductInfo> mdata;
	/**
	 * Base order total from the "money" extra (default 0). getBaseTotal returns it, and every
	 * coupon and discount limit is measured against it.
	 */
	private double totalamount;
	private RelativeLayout add_address_layout;
	private RelativeLayout add_address_lay;
	private RelativeLayout address_layout;
	private TextView add_address_textview;
	private TextView address_reciver_name;
	private TextView address_reciver_phone;
	private TextView address_textview;
	private String address;
	private String addressCode;
	private ArrayList<MemberDeliverAddress> addressList;
	/**
	 * Request codes matched in onActivityResult; the order-generation screen and the coupon
	 * pickers use the literal codes 200 and 1011 instead.
	 */
	public static final int ADDADDRESS_ACTIVIYT = 5;
	public static final int SHIPPINGADDRESS_ACTIVIYT = 6;
	public static final int DISTRIBUTIONPOINT_ACTIVIYT = 7;
	private ImageView bt_reduce_img;
	/**
	 * Set by getShoppingCartOrder's callback when at least one address comes back; it decides
	 * whether the add-address prompt or the address row is shown.
	 */
	private boolean haveAddress = false;
	/**
	 * Delivery method picked in the dialog: -1 until a choice is made, then 0, 1 or 2, each mapped
	 * to its own dispatch type on submit.
	 */
	private int flag = -1;
	private String reciverName;
	private String reciverPhone;
	/**
	 * Delivery range text from the server's merchantDeliverWay object, shown as-is in a dialog
	 * when the range row is tapped.
	 */
	private String sendrange;
	private OrderData mOrderData;
	private RelativeLayout order_one_lay_delivery_method;
	private RelativeLayout order_one_lay_delivery_range;
	private TextView order_delivery_method_textview;
	private TextView order_delivery_range_textview;
	private RelativeLayout order_one_lay_distribution_point;
	private TextView order_delivery_distribution_point_textview;
	private TextView order_one_product_name;
	private TextView order_one_product_price;
	private EditText order_one_copys;
	protected TextView mTxtBaseTotal;		// 购物车合计
	protected TextView mTxtNeedPay;			// 订单总额
	private View order_lay_using_coupons;
	private View order_one_lay_bind_phone;	// 绑定手机号
	private TextView order_one_bind_phone_number;
	
	private Intent intent;
	/**
	 * "1" or "2"; selects which intent reader fills the product list.
	 */
	private String product;
	private LinearLayout shopping_cart_layout;

	private ScrollView shopping_cart_scroll_view;
	
	/**
	 * Builds the launch intent for the cart path. "Product" is always "1", so onCreate reads
	 * "data" back as a ShoppingCartInfo list into mlist.
	 */
	public static Intent getStartIntent(Activity context, ArrayList<ShoppingCartInfo> list, OrderData orderData, double money) {
		Intent intent = new Intent(context, ShoppingCartOrderActivity.class);
		intent.putExtra("data", list);
		intent.putExtra("orderData", orderData);
		intent.putExtra("money", money);
		intent.putExtra("Product", "1");
		return intent;
	}
	
	/**
	 * Reads "data" as MerchantProductInfo items into mdata and re-fetches the intent itself.
	 * mOrderData must be present, because its merchant code is copied into mMerchantCode for the
	 * discount request.
	 */
	public void getMerchantProduct(){
		intent = getIntent();
		mdata = (ArrayList<MerchantProductInfo>) intent.getSerializableExtra("data");
		totalamount =intent.getDoubleExtra("money", 0); 
		Log.e("ShoppingCartOrderActivity","getMerchantProduct>>>totalamount"+ totalamount);
		mOrderData = (OrderData) intent.getSerializableExtra("orderData");
		mMerchantCode = mOrderData.mMerchantCode;
	
	}
	
	/**
	 * Uses the intent field cached by onCreate, so it must be called after that assignment;
	 * mMerchantCode is taken from the order data for the discount request.
	 */
	public void getShoppingCartProduct(){
		mlist = (ArrayList<ShoppingCartInfo>) intent.getSerializableExtra("data");
		totalamount =intent.getDoubleExtra("money", 0); 
		mOrderData = (OrderData) intent.getSerializableExtra("orderData");
		mMerchantCode = mOrderData.mMerchantCode;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ui_shopping_cart_order_one, true);

		intent = getIntent();
		product = intent.getStringExtra("Product");
		// Only the values "1" and "2" load the items, total and order data; any other value leaves
		// them unset.
		if (product.equals("1")) {
			getShoppingCartProduct();
		}else if(product.equals("2")){
			getMerchantProduct();
		}
	
		// These row lists feed DiscountCouponActivity and are cleared and refilled on each coupon
		// calculation, so they must exist before the discount response arrives.
		m_listItems=new ArrayList<PullListItem>();
		m_listItemsPlat=new ArrayList<PullListItem>();
		loadNewDiscountInfoAndCoupon();
		initialize();
	}

	@Override
	public void initialize() {
		super.initialize();
		shopping_cart_scroll_view = (ScrollView) findViewById(R.id.shopping_cart_scroll_view);
		shopping_cart_layout = (LinearLayout) findViewById(R.id.shopping_cart_layout);
		address_reciver_name = (TextView) findViewById(R.id.address_reciver_name);
		address_reciver_phone = (TextView) findViewById(R.id.address_reciver_phone);
		setTitle(getString(R.string.string_order_one));
		showBackButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		showQRCodeButton(false);
		showSendButton(false);

		add_address_layout = (RelativeLayout) findViewById(R.id.add_address_layout);
		add_address_lay = (RelativeLayout) findViewById(R.id.add_address_lay);
		address_layout = (RelativeLayout) findViewById(R.id.address_layout);
		add_address_textview = (TextView) findViewById(R.id.add_address_textview);
		address_textview = (TextView) findViewById(R.id.address_textview);
		add_address_lay.setOnClickListener(this);
		address_layout.setOnClickListener(this);

		bt_reduce_img = (ImageView) findViewById(R.id.bt_reduce_img);

		order_one_lay_delivery_method = (RelativeLayout) findViewById(R.id.order_one_lay_delivery_method);
		order_one_lay_delivery_range = (RelativeLayout) findViewById(R.id.order_one_lay_delivery_range);
		order_delivery_method_textview = (TextView) findViewById(R.id.order_delivery_method_textview);
		order_delivery_range_textview = (TextView) findViewById(R.id.order_delivery_range_textview);
		order_delivery_range_textview.setOnClickListener(this);
		order_one_lay_delivery_method.setOnClickListener(this);
		order_one_lay_distribution_point = (RelativeLayout) findViewById(R.id.order_one_lay_distribution_point);
		order_delivery_distribution_point_textview = (TextView) findViewById(R.id.order_delivery_distribution_point_textview);
		order_one_lay_distribution_point.setOnClickListener(this);

		order_one_product_name = (TextView) findViewById(R.id.order_one_product_name);
		order_one_product_price = (TextView) findViewById(R.id.order_one_product_price);

		mTxtBaseTotal = (TextView) this.findViewById(R.id.order_one_text_xiaoji);
		mTxtNeedPay = (TextView) findViewById(R.id.order_one_text_total_amount);
		order_lay_using_coupons = findViewById(R.id.order_lay_using_coupons);

		button_submit_order = (Button) findViewById(R.id.button_submit_order);

		order_lay_using_coupons.setOnClickListener(this);
		button_submit_order.setOnClickListener(this);
		
		mTxtDiscountAndCouponTotal = (TextView)findViewById(R.id.order_one_text_using_coupon);
		
		order_one_lay_bind_phone = findViewById(R.id.order_one_lay_bind_phone);
		order_one_lay_bind_phone.setOnClickListener(this);
		order_one_bind_phone_number = (TextView)findViewById(R.id.order_one_bind_phone_number);
		
		final View layoutVoucher = findViewById(R.id.layout_voucher);
		layoutVoucher.setOnClickListener(this);
		
		mTxtVoucherTotal = (TextView)layoutVoucher.findViewById(R.id.txt_voucher_amount);
		mTxtCouponAndVoucherTips = (TextView)findViewById(R.id.txt_coupon_and_voucher_tips);

		m_Inflater = LayoutInflater.from(this);
		// Clears the container first, so running initialize again redraws the rows instead of
		// appending duplicates.
		shopping_cart_layout.removeAllViews();
		// Each row shows the name, the price with the 元 suffix and "×" plus the count. Cart items
		// use getNum, merchant products use getShoppingCartNum.
		if(mlist!=null){
			for (int i = 0; i < mlist.size(); i++) {
				View view = m_Inflater.inflate(R.layout.item_shopping_cart_product, null);
				TextView productTextView = (TextView) view.findViewById(R.id.shopping_cart_product_name);
				TextView priceTextView = (TextView) view.findViewById(R.id.shopping_cart_product_price);
				TextView numTextView = (TextView) view.findViewById(R.id.shopping_cart_product_number);

				String productName = mlist.get(i).getProductName();
				productTextView.setText(productName);
				priceTextView.setText(mlist.get(i).getPrice() + "元");
				numTextView.setText("×" + mlist.get(i).getNum());
				shopping_cart_layout.addView(view);
			}
			
		}if(mdata!=null){
			for (int i = 0; i < mdata.size(); i++) {
				View view = m_Inflater.inflate(R.layout.item_shopping_cart_product, null);
				TextView productTextView = (TextView) view.findViewById(R.id.shopping_cart_product_name);
				TextView priceTextView = (TextView) view.findViewById(R.id.shopping_cart_product_price);
				TextView numTextView = (TextView) view.findViewById(R.id.shopping_cart_product_number);

				String productName = mdata.get(i).getProductName();
				productTextView.setText(productName);
				priceTextView.setText(mdata.get(i).getPrice() + "元");
				numTextView.setText("×" + mdata.get(i).getShoppingCartNum());
				shopping_cart_layout.addView(view);
			}
		}

		// Created empty here because clearCoupon, clearVoucher and getDefaultSelected call methods
		// on them directly.
		mCouponCodes = new ArrayList<String>();
		mCouponAmounts = new ArrayList<String>();
		mVoucherCodes = new ArrayList<String>();
		mVoucherAmounts = new ArrayList<String>();
		
		// Both lists are cleared and refilled by getShoppingCartOrder's callback, so they must
		// exist before that request returns.
		shops = new ArrayList<DistributionInfo.DeliverShop>();
		addressList=new ArrayList<MemberDeliverAddress>();
		getShoppingCartOrder();
		onLoggedIn();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		// After an address is added, the cart is reloaded, and the first address in the new list
		// becomes the delivery address.
		case ADDADDRESS_ACTIVIYT:
			showLoadingView();
			getShoppingCartOrder();
			break;
		case SHIPPINGADDRESS_ACTIVIYT:
			// Result code 101 carries the chosen address fields; any other result reloads the
			// address list from the server instead.
			if (resultCode == 101) {
				addressCode = data.getStringExtra("addressCode");
				address = data.getStringExtra("address");
				reciverName = data.getStringExtra("reciverName");
				reciverPhone = data.getStringExtra("reciverPhone");
				address_textview.setText(address);
				address_reciver_name.setText(reciverName);
				address_reciver_phone.setText(reciverPhone);
			} else {
				showLoadingView();
				getShoppingCartOrder();
			}
			break;
		case DISTRIBUTIONPOINT_ACTIVIYT:
			// Only the name is shown. On submit, sendinfo is found by matching this displayed name
			// against shops, not by reading shopCode.
			if (data != null) {
				shopName = data.getStringExtra("shopName");
				shopCode = data.getStringExtra("shopCode");
				Log.e("ShoppingCartOrderActivity","shopCode>>DISTRIBUTIONPOINT_ACTIVIYT>>>"+shopCode);
				order_delivery_distribution_point_textview.setText(shopName);
			}
			break;
		// The order-generation screen was started with code 200; RESULT_OK from it closes this
		// screen with OK as well.
		case 200:
			if (resultCode==RESULT_OK){
				setResultOkAndFinish();
			}
			break;

		// Both pickers use code 1011. The returned title tells them apart: the merchant
		// discount/coupon title, or anything else for the platform voucher picker.
		case 1011:
			if (data != null) {
				int position=data.getIntExtra("position", -1);
				String title = data.getStringExtra("title");
				// The merchant choice is replayed through checkAndChooseCouponORDiscount with the
				// picked row, which sets discountMoney, merchantCouponMonye and
				// merchantCouponCode. The label shows the picker's own amount. The platform coupon
				// is then re-picked automatically against what remains. For example, base 100 with
				// 20 picked means platform coupons are tested against 80.
				if(title.equals(getString(R.string.string_select_discountandcoupon))){
					discountAndCouponMoney = data.getDoubleExtra("discountAndCouponMoney", 0);
					Log.e("ShoppingCartOrderActivity","position>>"+position);
					checkAndChooseCouponORDiscount(getBaseTotal(), position);
					setDiscountAndCouponTotal(discountAndCouponMoney);
	                platMoney=checkPlatCoupon(getBaseTotal()-discountAndCouponMoney,-1);
	                setVoucherTotal(platMoney);
				}else{
					platMoney=data.getDoubleExtra("platMoney", 0);
					Log.e("ShoppingCartOrderActivity","position>>"+position+"platMoney>>"+platMoney);
					setVoucherTotal(platMoney);
					checkPlatCoupon(getBaseTotal()-discountAndCouponMoney,position);
					platMoney=data.getDoubleExtra("platMoney", 0);
					if(position==-1){
						platCouponCode="";
					}
					
				}
				
			}
			// Runs for every 1011 result, including a null intent, so the amount to pay always
			// reflects the current amounts.
			refreshAllPriceNewText(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_address_lay:
			Intent intent = new Intent(this, AddAddressActivity.class);
			startActivityForResult(intent, ADDADDRESS_ACTIVIYT);
			break;
		case R.id.address_layout:
			Intent address_intent = new Intent(this, ShippingAddressActivity.class);
			// Passes the addresses from the last cart load so ShippingAddressActivity can list
			// them.
			address_intent.putExtra("data", addressList);
			startActivityForResult(address_intent, SHIPPINGADDRESS_ACTIVIYT);
			break;

		case R.id.order_one_lay_delivery_method:
			initDialog();
			break;
		case R.id.order_delivery_range_textview:
			MessageDialog dialog = MessageDialog.buildApple(this, "配送范围", sendrange, "确定");
			dialog.show();
			break;
		case R.id.order_one_lay_distribution_point:
			Intent distribution_point_intent = new Intent(this, DistributionPointActivity.class);
			// info is built only in getShoppingCartOrder's callback from the server's shop list.
			distribution_point_intent.putExtra("data", info);
			startActivityForResult(distribution_point_intent,DISTRIBUTIONPOINT_ACTIVIYT);
			break;
			
		case R.id.order_lay_using_coupons:
            // false opens the merchant discount/coupon picker and true opens the platform voucher
            // picker. Both go through the one-argument overload.
            startSelectDiscountAndCouponActivityForResult(false);
			break;
			
		case R.id.layout_voucher:
			startSelectDiscountAndCouponActivityForResult(true);
			break;

		case R.id.button_submit_order:

			hideSoftInputKeyboard();
			// The button stays disabled while the order is assembled. Every early return below
			// re-enables it, and so does the path after the launch.
			button_submit_order.setEnabled(false);

			OrderParam param = new OrderParam();
			
			double unpaidAmount = totalamount - mCouponTotal - mVoucherTotal - mDiscountTotal;
			
			Log.e("ShoppingCartOrderActivity","needPay>>>"+getNeedPay());
			if(mlist!=null){
				// The merchant code comes from the first cart item here and from the order data
				// for merchant products. The amount to pay comes from getNeedPay, which never goes
				// below 0.01.
				param.setBase(mlist.get(0).getMerchantCode(), "", 0, 0, totalamount, getNeedPay(), "");
			}
			if(mdata!=null){
				param.setBase(mOrderData.mMerchantCode, "", 0, 0, totalamount, getNeedPay(), "");
			}
			
			// 优惠
			setDiscountAndCouponParam(param);
			
			String route = "ORD_GenarateOrder";
			String p = param.toString();
			String merchantnamestring = mOrderData.mMerchantName;
			String productnamestring = "";
			String dispatchtype = "";
			String sendinfo = "";

			// The selection fields other than the picked addressCode are cleared before the
			// dispatch switch. Each case must rebuild sendinfo.
			address = "";
			shopCode = "";
			shopName = "";
			
			
			// Maps the delivery choice to a dispatch type and sendinfo. Choice 0 sends no
			// sendinfo, 1 sends the address code, and 2 sends the matched shop code. With no
			// choice (-1), both stay empty.
			switch (flag) {
			case 0:
				dispatchtype = "601";
				break;
			case 1:
				dispatchtype = "603";
				// The visible add-address prompt means no stored address, so the order is blocked
				// even if the text view still holds text.
				address = (String) address_textview.getText();
				if (address!=null&&!address.isEmpty()) {
					if(add_address_lay.getVisibility() ==View.VISIBLE ){
						button_submit_order.setEnabled(true);
						showToast("请添加配送地址");
						return;
					}else{
						Log.e("ShoppingCartOrderActivity","address>>"+address);
						sendinfo = addressCode;
					}
					
				}else {
					showToast("请添加配送地址");
					button_submit_order.setEnabled(true);
					return;
				}
				
				break;

			case 2:
				dispatchtype = "602";
				// The placeholder text is written whenever choice 2 is made in the dialog. While
				// it is still shown, no shop has been picked. If several shops share a name, the
				// last match supplies the code; if none matches, sendinfo stays empty.
				shopName = (String) order_delivery_distribution_point_textview.getText();
				if (shopName.equals("请选择")) {
					showToast("请选择经销点");
					button_submit_order.setEnabled(true);
					return;
				} else {
					for (int i = 0; i < shops.size(); i++) {
						if (shops.get(i).getShopName().equals(shopName)) {
							sendinfo = shops.get(i).getShopCode();
							Log.e("ShoppingCartOrderActivity","shopCode>>"+sendinfo);
						}
					}
				}
				break;

			default:
				break;
			}
			
			// Each value is appended with a trailing comma. Items A×2 and B×1 give "A,B," and
			// "2,1,", and the codes follow the same pattern. Early returns come before this loop,
			// so the fields stay empty after a blocked submit.
			if(mlist!=null){
				for (int i = 0; i < mlist.size(); i++) {
					
					products = products + mlist.get(i).getProductName() + ",";
					productCopys = productCopys + mlist.get(i).getNum() + ",";
					productCodes = productCodes + mlist.get(i).getProductCode() + ",";
				}
			}
			if(mdata!=null){
				for (int i = 0; i < mdata.size(); i++) {
					
					products = products + mdata.get(i).getProductName() + ",";
					productCopys = productCopys + mdata.get(i).getShoppingCartNum() + ",";
					productCodes = productCodes + mdata.get(i).getProductCode() + ",";
				}
			}
			
			Log.e("ShoppingCartOrderActivity","products>>"+products);
			Log.e("ShoppingCartOrderActivity","productCopys>>"+productCopys);
			Log.e("ShoppingCartOrderActivity","code>>"+sendinfo);
			// Started with request code 200 so a successful order also finishes this screen
			// through onActivityResult.
			startActivityForResult(
					ShoppingOrderGenarateActivity.getStartIntent(this, route, p, merchantnamestring,
					productnamestring, dispatchtype, products, productCopys, sendinfo, productCodes),
					200);
			// Reset after each launch; the fields are appended to, so leaving them would carry
			// items into the next submit.
			productCodes = "";
			productCopys = "";
			products = "";
			button_submit_order.setEnabled(true);
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Masks the member's phone by keeping the first len-8 characters, adding four asterisks and
	 * keeping the last four. For example, "12345678901" (length 11) becomes "123****8901". Numbers
	 * of 8 characters or fewer leave the label unchanged.
	 */
	protected void onLoggedIn() {
		MemberInfo member = InitData.getMemberInfo(getApplicationContext());
		String strPhone = member.getPhone();
		int len = strPhone == null ? 0 : strPhone.length();
		if (!StringUtil.isEmpty(strPhone) && len > 8) {
			String maskedPhone = strPhone.substring(0, len - 8);
			maskedPhone += "****" + strPhone.substring(len - 4, len);
			order_one_bind_phone_number.setText(maskedPhone);
		}
	}

	/**
	 * Fills the coupon and discount part of the order. count is how many of the merchant and
	 * platform codes are non-empty (0 to 2). Codes and amounts are index-aligned, merchant first.
	 * The coupon total sent is platMoney plus merchantCouponMonye.
	 */
	protected void setDiscountAndCouponParam(OrderParam param) {
		if (param != null) {
			int count = 0;
			if(!merchantCouponCode.equals(""))
					count++;
			if(!platCouponCode.equals(""))
				count++;
			Log.e("ShoppingCartOrderActivity","merchantCouponCode>>>"+merchantCouponCode+"platCouponCode>>>"+platCouponCode+"count>>"+count);
			Log.e("ShoppingCartOrderActivity","merchantCouponMonye>>>"+merchantCouponMonye+"platMoney>>>"+platMoney);
			ArrayList<String> codes = new ArrayList<String>();
			ArrayList<String> amounts = new ArrayList<String>();
			if(!merchantCouponCode.equals("")){
				codes.add(merchantCouponCode);
				amounts.add(merchantCouponMonye+"");
			}
			if(!platCouponCode.equals("")){
				codes.add(platCouponCode);
				amounts.add(platMoney+"");
			}
			param.setCoupon(platMoney+merchantCouponMonye, count, codes, amounts);
			
			// discountNewRule is null until the discount response arrives. Once set, its code,
			// discountMoney and the first-order and rate flags are sent.
			if (discountNewRule != null) {
				param.setDiscount(discountNewRule.getDiscountCode(), discountMoney,discountNewRule.getSelectedFirstDiscount(), discountNewRule.getSelectedRateDiscount());
			}
			
			// The snap-up event code is added only for snap-up price orders.
			if (mIsSnapUpPrice) {
				param.setEventCode(mOrderData.mSnapUpInfo.EventCode);
			}
		}
	}
	

	/**
	 * Sends memberCode, the list of {code, num} for every item and the wholesale flag as "1" or
	 * "0". A JSONException is only logged, and the request still goes out with whatever was built.
	 */
	public void getShoppingCartOrder() {
		String membercode = InitData.getMemberCode(getApplicationContext());
		JSONObject json = new JSONObject();
		try {
			json.put("memberCode", membercode);

			JSONArray prodcuts = new JSONArray();
			if(mlist!=null){
				for (int i = 0; i < mlist.size(); i++) {
					JSONObject infoObject = new JSONObject();
					infoObject.put("code", mlist.get(i).getProductCode());
					infoObject.put("num", mlist.get(i).getNum());
					prodcuts.put(infoObject);
				}
			}
			
			if(mdata!=null){
				for (int i = 0; i < mdata.size(); i++) {
					JSONObject infoObject = new JSONObject();
					infoObject.put("code", mdata.get(i).getProductCode());
					infoObject.put("num", mdata.get(i).getShoppingCartNum());
					prodcuts.put(infoObject);
				}
			}
			json.put("products", prodcuts);
			json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");

		} catch (JSONException e) {
			Log.e("ShoppingCartOrderActivity", "JSONException>>>>>>>" + e.getMessage());
		}

		String strParameter = json.toString();
		Log.e("ShoppingCartOrderActivity", "strParameter>>>>>>>" + strParameter);
		LoadServerDataAPI.loadCartFromServer(this, "CART_ProductOrderCart", strParameter,
				new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String errorMessage, String resultMessage) {
						// The response is accepted only with no error and a result of at least 20
						// characters. Otherwise a network check runs and the failure layout is
						// shown.
						base_loading_lay.setVisibility(View.GONE);
						if (StringUtil.isEmpty(errorMessage) && !StringUtil.isEmpty(resultMessage)
								&& resultMessage.length() >= 20) 
						{
							load_failed_lay.setVisibility(View.GONE);

							try {
								JSONTokener tokener = new JSONTokener(resultMessage);
								JSONObject jsonObject = (JSONObject) tokener.nextValue();
								JSONArray memberDeliverAddressList = jsonObject
										.getJSONArray("memberDeliverAddressList");
								// The address list is rebuilt on every load, and its first entry
								// is always made the delivery address. This replaces any address
								// picked earlier.
								addressList.clear();
								for (int j = 0; j < memberDeliverAddressList.length(); j++) {
									MemberDeliverAddress addressInfo = new MemberDeliverAddress();
									JSONObject addrssObject = memberDeliverAddressList.getJSONObject(j);
									addressInfo.setAddress(addrssObject.getString("address"));
									addressInfo.setAddressCode(addrssObject.getString("addressCode"));
									addressInfo.setReceivename(addrssObject.getString("receivename"));
									addressInfo.setPhone(addrssObject.getString("phone"));
									addressList.add(addressInfo);
								}

								Log.e("ShoppingCartOrderActivity", "addressList" + addressList.size());
								if (memberDeliverAddressList.length() == 0) {
									haveAddress = false;
								} else {
									address_textview.setVisibility(View.VISIBLE);
									address_textview.setText(addressList.get(0).getAddress());
									addressCode = addressList.get(0).getAddressCode();
									address_reciver_name.setText(addressList.get(0).getReceivename());
									address_reciver_phone.setText(addressList.get(0).getPhone());
									haveAddress = true;
								}
								// Layouts are switched here only when home delivery is already
								// selected; otherwise the delivery dialog sets them when a choice
								// is made.
								if (flag == 1 && haveAddress) {
									add_address_layout.setVisibility(View.VISIBLE);
									add_address_lay.setVisibility(View.GONE);
									address_layout.setVisibility(View.VISIBLE);
								}
								if (flag == 1 && !haveAddress) {
									add_address_layout.setVisibility(View.VISIBLE);
									add_address_lay.setVisibility(View.VISIBLE);
									address_layout.setVisibility(View.GONE);
								}
								// 返回商品的优惠相关内容
								int discountinfo = jsonObject.getInt("discountinfo");
								// Reset on every load and rebuilt only when discountinfo is at
								// least 1 and wholesale pricing is off, so a stale rule never
								// survives a reload.
								mDiscountRule = null;
								if (discountinfo >= 1 && !InitData.getIsWholesalePrice()) {
									mDiscountRule = new MerchantDiscountRule();
									mDiscountRule.parse(jsonObject.optJSONObject("discountobj"));
									mDiscountRule.mCanAutoSelectFirst = true;
								}
								// 配送方式
								JSONObject merchantDeliverWayJsonObject = jsonObject.getJSONObject("merchantDeliverWay");
								// A value of 1 for isdelivershop or issend makes the matching
								// option visible in the delivery dialog.
								isdelivershop = merchantDeliverWayJsonObject.getInt("isdelivershop");
								issend = merchantDeliverWayJsonObject.getInt("issend");
								sendrange = merchantDeliverWayJsonObject.getString("sendrange");
								Log.e("ShoppingCartOrderActivity","isdelivershop>>>>>"+isdelivershop+"<<<<<<<<<issend>>>>>>>>>>"+issend);
								info = new DistributionInfo();
								info.setDiscountinfo(jsonObject.getInt("discountinfo"));
								info.setMaxusingcouponamount(jsonObject.getString("maxusingcouponamount"));
								// The cap arrives as a string. A non-numeric value throws here,
								// the catch below shows the parse-failure toast, and the shop list
								// is not rebuilt.
								maxusingcouponamount = Double.parseDouble(info.getMaxusingcouponamount());
								info.setMembervehamount(jsonObject.getString("membervehamount"));
								JSONArray deliverShopList = jsonObject.getJSONArray("deliverShopList");
								// Cleared and refilled in place; info keeps a reference to this
								// same list for the pickup-point screen.
								shops.clear();
								for (int i = 0; i < deliverShopList.length(); i++) {
									DistributionInfo.DeliverShop shopInfo = new DistributionInfo.DeliverShop();
									JSONObject shopJsonObject = deliverShopList.getJSONObject(i);
									shopInfo.setAlias(shopJsonObject.getString("alias"));
									shopInfo.setRelatePhone(shopJsonObject.getString("relatePhone"));
									shopInfo.setRelateUser(shopJsonObject.getString("relateUser"));
									shopInfo.setShopAddress(shopJsonObject.getString("shopAddress"));
									shopInfo.setShopName(shopJsonObject.getString("shopName"));
									shopInfo.setShopCode(shopJsonObject.getString("shopCode"));
									shops.add(shopInfo);
								}
								info.setDeliverShopList(shops);

							} catch (Exception e) {
								Log.e("ShoppingCartOrderActivity", "exception>>>>>>" + e.getMessage());
								// Fields set before the failing step, such as the addresses, keep
								// their new values.
								JJHUtil.showToast(getApplicationContext(), "未知的错误，数据解析失败");
							}

						}
						else {
							NetWorkUtil.beginCheckNetwork();
							base_loading_lay.setVisibility(View.GONE);
							load_failed_lay.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@SuppressWarnings("deprecation")
	private void initDialog() {
		final IosChooseDialog dialog = new IosChooseDialog(this);
		if(isdelivershop==1){
			dialog.setDistributionPointVisible();
		}
		if(issend==1){
			dialog.setDistributionVisible();
		}
		dialog.setOnResultChangeListener(new IosChooseDialog.OnResultChangeListener() {

			@Override
			public void resultChanged(int result) {
				
				switch (result) {
				
				// In-store use hides every delivery row, so submit sends no sendinfo.
				case 0:
					flag = 0;
					add_address_layout.setVisibility(View.GONE);
					order_one_lay_delivery_range.setVisibility(View.GONE);
					order_one_lay_distribution_point.setVisibility(View.GONE);
					order_delivery_method_textview.setText("到店消费");
					break;
					
				// Home delivery shows the range row and the address area. The add prompt or the
				// address row is chosen by haveAddress. The scroll is posted so it runs after the
				// visibility changes are laid out, bringing the address area at the top into view.
				case 1:
					flag = 1;
					order_delivery_method_textview.setText("商家配送");
					order_one_lay_delivery_range.setVisibility(View.VISIBLE);
					order_one_lay_distribution_point.setVisibility(View.GONE);
					add_address_layout.setVisibility(View.VISIBLE);
					if (haveAddress) {
						add_address_lay.setVisibility(View.GONE);
						address_layout.setVisibility(View.VISIBLE);
					} else {
						add_address_lay.setVisibility(View.VISIBLE);
						address_layout.setVisibility(View.GONE);
					}
					shopping_cart_scroll_view.post(new Runnable() {
						public void run() {
							shopping_cart_scroll_view.fullScroll(ScrollView.FOCUS_UP);
						}
					});
					break;
					
				// The pickup row is reset to the placeholder on every selection, so a shop picked
				// earlier must be picked again; submit rejects the placeholder.
				case 2:
					flag = 2;
					order_delivery_method_textview.setText("分店自提");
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
	
	protected String getSelectDiscountAndCouponUrl() {
		return ConstantPool.getUrlCgi();
	}

	/**
	 * Builds the query string for the list picker, for example
	 * "merchantcode=M1&maxusingcoupon=<cap>&totalamount=100.0&discountcode=D&iscashvolume=0". The
	 * cap is the voucher limit in voucher mode and the coupon limit otherwise. "&isdirectpay=1" is
	 * appended only for direct pay.
	 */
	protected String getSelectDiscountAndCouponParam(String merchantCode, String productCode, boolean isDirectPay, String discountCode, boolean selectVoucherOnly) {
		String parameter = "merchantcode=" + merchantCode 
				+ "&maxusingcoupon=" + StringUtil.doubleToStringNoComma(selectVoucherOnly ? getMaxUsingVoucherAmount() : getMaxUsingCouponAmount())
				+ "&totalamount=" + totalamount
				+ "&discountcode=" + discountCode;
		
		parameter += "&iscashvolume=" + (selectVoucherOnly ? "1" : "0");
		
		if (isDirectPay) {
			parameter += "&isdirectpay=1";
		}
		
		return parameter;
	}
	
	private void needPay() {
		mTxtNeedPay.setText(Utility.getDecimalFormatTwo(totalamount - mCouponTotal -mDiscountTotal - mVoucherTotal)+"元");
	}

	
	
	/**
	 * Recomputes the mCouponTotal, mVoucherTotal and mDiscountTotal amounts, then redraws all
	 * price labels including the base total.
	 */
	protected void calculationAndRefresh() {
		calculationDiscount();
		refreshAllPriceText(true);
	}
	
	/**
	 * Keeps the coupon, voucher and discount amounts within limits. A voucher larger than the base
	 * is cleared. Coupons are capped at the smaller of the server cap and the base. Vouchers count
	 * against that cap only when a coupon is present.
	 */
	protected void calculationDiscount() {
		double baseTotal = totalamount;
		
		if (mVoucherTotal > baseTotal) {
			clearVoucher();
		}
		
		double maxUsingCoponBaseAmount = getMaxUsingCouponBaseAmount();
		if (maxUsingCoponBaseAmount > baseTotal) {
			maxUsingCoponBaseAmount = baseTotal;
		}
		if (mCouponTotal > maxUsingCoponBaseAmount) {
			clearCoupon();
		}
		
		double couponTotal = 0;
		if (mCouponTotal > 0) {
			couponTotal = mCouponTotal + mVoucherTotal;
		}
		
		// Example: base 100, cap 30, coupon 20, voucher 15. The combined 35 exceeds 30, so the
		// voucher is cleared and only the 20 coupon is counted.
		if (couponTotal > maxUsingCoponBaseAmount) {
			clearVoucher();
			couponTotal = mCouponTotal;
		}
		
		// The discount is auto-calculated only without wholesale pricing, with a rule present, and
		// when there is no coupon or the rule allows combining with one. If discount plus coupon
		// would exceed the base, the discount is dropped.
		if (isDiscountAndCouponAvailable() && mDiscountRule != null && (!(couponTotal > 0) || mDiscountRule.getCanUsingWithCoupon() != 0)) {
			mDiscountTotal = mDiscountRule.autoCalDiscount(baseTotal, couponTotal);
			if (mDiscountTotal + couponTotal > baseTotal) {
				mDiscountRule.setSelectedFirst(false);
				mDiscountRule.setSelectedRate(false);
				mDiscountTotal = 0;
			}
		} else {
			if (mDiscountRule != null) {
				mDiscountRule.setSelectedFirst(false);
				mDiscountRule.setSelectedRate(false);
			}
			mDiscountTotal = 0;
		}
		
		// Final guard: if all three still exceed the base, the voucher is the one removed.
		if (mDiscountTotal + mCouponTotal + mVoucherTotal > baseTotal) {
			clearVoucher();
		}
	}
	
	/**
	 * Writes the base total (optional), the discount-plus-coupon label, the voucher label and the
	 * amount to pay. The combination tip is shown only when both a coupon and a voucher are
	 * applied.
	 */
	protected void refreshAllPriceText(boolean refreshBaseTotal) {
		double baseTotal = getBaseTotal();

		if (refreshBaseTotal) {
			setBaseTotal(baseTotal);
		}
		
		double discountAndCouponTotal = mDiscountTotal + mCouponTotal;
		setDiscountAndCouponTotal(discountAndCouponTotal);
		
		setVoucherTotal(mVoucherTotal);
		
		setNeedPay(getNeedPay());
		
		if (mTxtCouponAndVoucherTips != null) {
			mTxtCouponAndVoucherTips.setVisibility((mCouponTotal > 0 && mVoucherTotal > 0) ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Like refreshAllPriceText, but leaves the discount and voucher labels alone, because its
	 * callers have already set them from discountAndCouponMoney and platMoney.
	 */
	protected void refreshAllPriceNewText(boolean refreshBaseTotal) {
		double baseTotal = getBaseTotal();

		if (refreshBaseTotal) {
			setBaseTotal(baseTotal);
		}
		
		double discountAndCouponTotal = mDiscountTotal + mCouponTotal;
		setNeedPay(getNeedPay());
		
		if (mTxtCouponAndVoucherTips != null) {
			mTxtCouponAndVoucherTips.setVisibility((mCouponTotal > 0 && mVoucherTotal > 0) ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Applies a selection returned by the list picker. It reads couponcount, coupontotal,
	 * coupon_1..coupon_n and the split-coupon fields, then validates against the limits for
	 * vouchers or for coupons and discount. Each failed check shows a toast and returns before any
	 * field changes.
	 */
	protected void onDiscountAndCouponSelected(String data) {
		if (!StringUtil.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				
				int couponCount = jsonObject.optInt("couponcount");

				ArrayList<String> couponCodes = new ArrayList<String>();
				ArrayList<String> couponAmounts = new ArrayList<String>();
				
				double couponSum = 0;
				String splitedCode = "";
				double splitedRemainingAmount = 0;
				boolean isSplitedOneTimeUse = false;
				
				if (couponCount > 0) {
					couponSum = jsonObject.optDouble("coupontotal", 0);
					
					// The keys are 1-based. A missing coupon_n object is skipped, so the code and
					// amount lists can be shorter than couponCount.
					for (int n = 0; n < couponCount; n++) {
						JSONObject coupon = jsonObject.optJSONObject("coupon_" + (n + 1));
						if (coupon != null) {
							couponCodes.add(coupon.getString("code"));
							String value = coupon.getString("value");
							couponAmounts.add(value);
						}
					}
					
					splitedCode = jsonObject.optString("splitedCode");
					splitedRemainingAmount = jsonObject.optDouble("splitedRemainingAmount", 0);
					isSplitedOneTimeUse = jsonObject.optBoolean("isSplitedOneTimeUse");
				}
				
				boolean selectVoucherOnly = jsonObject.optBoolean("selectVoucherOnly");

				double baseTotal = getBaseTotal();
				
				// Example: voucher cap 50, base 100 and a selection of 80 fail the first check. A
				// selection of 40 with discount 10 and coupon 60 fails the combined check, since
				// 110 exceeds 100.
				if (selectVoucherOnly) {
					// 选择现金券限制
					if (couponSum > getMaxUsingVoucherAmount()) {
						showToast("选择的现金券不符合规则");
						return;
					}
					
					if (couponSum > baseTotal) {
						showToast("选择的现金券不能大于订单总额");
						return;
					}
					
					if (mDiscountTotal + mCouponTotal + couponSum > baseTotal) {
						showToast("选择的优惠和红包、现金券不能大于订单总额");
						return;
					}

					mVoucherCodes = couponCodes;
					mVoucherAmounts = couponAmounts;
					mVoucherTotal = couponSum;
					
					mSplitedVoucherCode = splitedCode;
					mSplitedVoucherRemainingAmount = splitedRemainingAmount;
					mIsSplitedVoucherOneTimeUse = isSplitedOneTimeUse;
					
					if (mVoucherTotal == 0 && mTxtVoucherTotal != null) {
						mTxtVoucherTotal.setTag(Integer.valueOf(0));
					}
				} else {
					// 选择红包限制
					if (couponSum > getMaxUsingCouponAmount()) {
						showToast("选择的红包不符合规则");
						return;
					}
					
					if (couponSum > baseTotal) {
						showToast("选择的红包不能大于订单总额");
						return;
					}
					
					double couponTotal = 0;
					if (couponSum > 0) {
						couponTotal = couponSum + mVoucherTotal;
					}
					
					if (couponTotal > getMaxUsingCouponBaseAmount()) {
						showToast("选择的红包和现金券不符合规则");
						return;
					}
					
					if (couponTotal > baseTotal) {
						showToast("选择的红包和现金券不能大于订单总额");
						return;
					}

					// The discount from the picker is checked by recomputing it with the rule
					// under the picked first-order and rate flags. A difference of 0.01 or more
					// restores the old flags and rejects the choice. For example, 12.5 returned
					// against 12.0 recomputed is rejected.
					int discountcount = jsonObject.optInt("discountcount");
					if (mDiscountRule != null && discountcount > 0 ) {
						JSONObject jDis = jsonObject.optJSONObject("discountinfo");
						if (jDis != null) {
							double discount = jDis.getDouble("discount");
							// 当前优惠不能和红包同时使用
							if (mDiscountRule.getCanUsingWithCoupon() == 0 && couponSum > 0 && discount > 0) {
								showToast("选择的优惠不能与红包同时使用");
								return;
							}
							
							if (discount > baseTotal) {
								showToast("选择的优惠不能大于订单总额");
								return;
							}

							if (couponTotal + discount > baseTotal) {
								showToast("选择的优惠和红包不能大于订单总额");
								return;
							}
							
							if (discount + couponSum + mVoucherTotal > baseTotal) {
								showToast("选择的优惠和红包、现金券不能大于订单总额");
								return;
							}

							boolean wasSelectedFirst = mDiscountRule.getIsSelectedFirst();
							boolean wasSelectedRate = mDiscountRule.getIsSelectedRate();
							
							// A part counts as selected when its amount is at least 0.01. Choosing
							// the first-order part also re-enables its automatic selection.
							boolean sFirst = jDis.optDouble("firstdiscount", 0) >= (double)0.01;
							if (sFirst) {
								mDiscountRule.mCanAutoSelectFirst = true;
							}
							mDiscountRule.setSelectedFirst(sFirst);
							mDiscountRule.setSelectedRate(jDis.optDouble("ratediscount", 0) >= (double)0.01);
							double d = mDiscountRule.calDiscountBySelected(baseTotal);
							if (Math.abs(discount - d) >= (double)0.01) {
								mDiscountRule.setSelectedFirst(wasSelectedFirst);
								mDiscountRule.setSelectedRate(wasSelectedRate);
								showToast("选择的优惠不符合规则");
								return;
							}

							mDiscountTotal = discount;
						}
						
					} else {
						// No discount in the selection clears both rule flags and the discount
						// amount.
						mDiscountTotal = 0;
						if (mDiscountRule != null) {
							mDiscountRule.setSelectedFirst(false);
							mDiscountRule.setSelectedRate(false);
						}
					}

					mCouponCodes = couponCodes;
					mCouponAmounts = couponAmounts;
					mCouponTotal = couponSum;
					mSplitedCouponCode = splitedCode;
					mSplitedCouponRemainingAmount = splitedRemainingAmount;
					mIsSplitedCouponOneTimeUse = isSplitedOneTimeUse;
					
					if (mCouponTotal == 0 && mTxtDiscountAndCouponTotal != null) {
						mTxtDiscountAndCouponTotal.setTag(Integer.valueOf(0));
					}
				}

			} catch (JSONException e) {
				Log.e(mTag, e.getMessage());
				return;
			}
			
			// false keeps the base-total label unchanged, since a selection cannot change the
			// base.
			refreshAllPriceText(false);
		}
	}
	
	/**
	 * With wholesale pricing, coupons are refused unless the order is direct pay or voucher-only.
	 * The list picker receives the route, the query from getSelectDiscountAndCouponParam, the
	 * current selection from getDefaultSelected and the empty-list text. It uses request code
	 * 1011, the same code as the other overload.
	 */
	protected void startSelectDiscountAndCouponActivityForResult(boolean isDirectPay, boolean selectVoucherOnly) {
		if (!isDirectPay && InitData.getIsWholesalePrice() && !selectVoucherOnly) {
			showToast(getString(R.string.wholesale_order_can_not_reduce));
		} else {
			Intent intent = new Intent(this, CommonListActivity.class);
			intent.putExtra("title", getString(selectVoucherOnly ? R.string.voucher : R.string.string_select_discountandcoupon));
			intent.putExtra("membercode", InitData.getMemberCode(getApplicationContext()));
			intent.putExtra("command",getSelectDiscountAndCouponRoute());
			intent.putExtra("paging", false);
			intent.putExtra("showsendbutton", "1");
			intent.putExtra("sendbuttontext", getString(R.string.button_done));
			intent.putExtra("onSendClick", "sendDataBack");
			intent.putExtra("home_activity", "home_activity");
			
			String discountCode = "";
			// The discount code is sent only in coupon mode, so the server can combine the
			// discount with coupons.
			if (mDiscountRule != null && !selectVoucherOnly) {
				discountCode = mDiscountRule.getDiscountCode();
			}
			
			intent.putExtra("parameter", getSelectDiscountAndCouponParam(mOrderData.mMerchantCode, mOrderData.mProductCode, isDirectPay, discountCode, selectVoucherOnly));
			intent.putExtra("defaultSelected", getDefaultSelected(selectVoucherOnly));
			intent.putExtra("url", getSelectDiscountAndCouponUrl());
			intent.putExtra("explainNoneData", getString(selectVoucherOnly ? R.string.none_voucher : R.string.none_discount_and_coupon));
			
			Log.e("ShoppingCartOrderActivity","membercode>>>>>>"+ InitData.getMemberCode(getApplicationContext()));
			Log.e("ShoppingCartOrderActivity","command>>>>>>"+ getSelectDiscountAndCouponRoute());
			Log.e("ShoppingCartOrderActivity","url>>>>>>"+ getDefaultSelected(selectVoucherOnly));
			Log.e("ShoppingCartOrderActivity","defaultSelected>>>>>>"+ getSelectDiscountAndCouponUrl());
			Log.e("ShoppingCartOrderActivity","explainNoneData>>>>>>"+ getString(selectVoucherOnly ? R.string.none_voucher : R.string.none_discount_and_coupon));
			Log.e("ShoppingCartOrderActivity","parameter>>>>>>"+ getSelectDiscountAndCouponParam(mOrderData.mMerchantCode, mOrderData.mProductCode, isDirectPay, discountCode, selectVoucherOnly));

			startActivityForResult(intent, 1011);
		}
	}
	
	/**
	 * Builds the picker's preselection as JSON: the base total, the rule's first and rate flags,
	 * the selected codes for the mode, and the split code with its remaining amount when present.
	 * When the other kind of coupon already has an amount, a tip is added.
	 */
	protected String getDefaultSelected(boolean selectVoucherOnly) {

		JSONObject defaultSelectedJson = new JSONObject();
		try {
			defaultSelectedJson.put("baseTotalPrice", getBaseTotal());
			
			boolean isFirstSelected = false;
			boolean isKickbackSelected = false;
			
			if (mDiscountRule != null) {
				isFirstSelected = mDiscountRule.getIsSelectedFirst();
				isKickbackSelected = mDiscountRule.getIsSelectedRate();
			}
			defaultSelectedJson.put("isFirstSelected", isFirstSelected);
			defaultSelectedJson.put("isKickbackSelected", isKickbackSelected);
		
			
			JSONArray couponCodesArray = new JSONArray();
			ArrayList<String> codes;
			
			if (selectVoucherOnly) {
				codes = mVoucherCodes;
			} else {
				codes = mCouponCodes;
			}
			
			if (codes != null) {
				for (int i = 0; i < codes.size(); i++) {
					couponCodesArray.put(codes.get(i));
				}
			}
			defaultSelectedJson.put("selectedCoupons", couponCodesArray);
			String splitedCode;
			if (selectVoucherOnly) {
				splitedCode = mSplitedVoucherCode;
			} else {
				splitedCode = mSplitedCouponCode;
			}
			if (!StringUtil.isEmpty(splitedCode)) {
				defaultSelectedJson.put("splitedCouponCode", splitedCode);
				defaultSelectedJson.put("splitedRemainingAmount", selectVoucherOnly ? mSplitedVoucherRemainingAmount : mSplitedCouponRemainingAmount);
			}
			
			defaultSelectedJson.put("selectVoucherOnly", selectVoucherOnly);
			
			boolean showTips;
			if (selectVoucherOnly) {
				showTips = mCouponTotal > 0;
			} else {
				showTips = mVoucherTotal > 0;
			}
			if (showTips) {
				String tips = getString(R.string.tips_about_coupon_and_voucher);
				String selectedAmount = getString(selectVoucherOnly ? R.string.selected_coupon_amount : R.string.selected_voucher_amount);
				// Fills the resource's placeholder with the other kind's total. Opening vouchers
				// with coupons at 20, for example, appends the coupon-amount text formatted with
				// 20.
				selectedAmount = MessageFormat.format(selectedAmount, selectVoucherOnly ? mCouponTotal : mVoucherTotal);
				defaultSelectedJson.put("couponAndVoucherTips", tips + selectedAmount);
			}
		} catch (JSONException e) {
			Log.e(mTag, e.getMessage());
		}
		return defaultSelectedJson.toString();
	}
	
	/**
	 * Empties every coupon selection field. The lists are cleared in place, so they must be
	 * non-null, which initialize guarantees.
	 */
	protected void clearCoupon() {
		mCouponCodes.clear();
		mCouponAmounts.clear();
		mCouponTotal = 0;
		mSplitedCouponCode = "";
		mSplitedCouponRemainingAmount = 0;
		mIsSplitedCouponOneTimeUse = false;
	}
	
	/**
	 * Voucher counterpart of clearCoupon, resetting codes, amounts, total and split data.
	 */
	protected void clearVoucher() {
		mVoucherCodes.clear();
		mVoucherAmounts.clear();
		mVoucherTotal = 0;
		mSplitedVoucherCode = "";
		mSplitedVoucherRemainingAmount = 0;
		mIsSplitedVoucherOneTimeUse = false;
	}

	

	/**
	 * The only source of the base total; every limit and amount-to-pay calculation goes through
	 * it.
	 */
	protected double getBaseTotal() {
		   return totalamount;
	}
	
	protected void setBaseTotal(double baseTotal) {
		if (mTxtBaseTotal != null) {
			mTxtBaseTotal.setText(getFormatDoubleMoneyString(Double.valueOf(baseTotal)));
		}
	}
	
	protected void setNeedPay(double needPay) {
		if (mTxtNeedPay != null) {
			mTxtNeedPay.setText(getFormatDoubleMoneyString(Double.valueOf(needPay)));
		}
	}
	
	

	/**
	 * A positive amount is shown as "-" plus the formatted money in red, and the tag keeps the
	 * amount. Zero or less shows the no-usable text in the secondary color with tag 0.
	 */
	protected void setDiscountAndCouponTotal(double discountAndCouponTotal) {
		Log.e("ShoppingCartOrderActivity","setDiscountAndCouponTotal>>>"+discountAndCouponTotal);
		if (mTxtDiscountAndCouponTotal!= null) {
			int colorId;
			String text;
			double lastCouponAmount = 0;
			
			if (discountAndCouponTotal > 0) {
				text = "-" + getFormatDoubleMoneyString(discountAndCouponTotal);
				colorId = R.color.red;
				lastCouponAmount = discountAndCouponTotal;
			} else {
				text = getString(R.string.not_have_can_use);
				colorId = R.color.secondary_text;
			}
			
			mTxtDiscountAndCouponTotal.setText(text);
			mTxtDiscountAndCouponTotal.setTextColor(getResources().getColor(colorId));
			mTxtDiscountAndCouponTotal.setTag(lastCouponAmount);
		}
	}

	/**
	 * Same display rule as setDiscountAndCouponTotal, applied to the voucher label.
	 */
	protected void setVoucherTotal(double voucherTotal) {
		if (mTxtVoucherTotal != null) {
			int colorId;
			String text;
			double lastAmount = 0;
			
			if (voucherTotal > 0) {
				text = "-" + getFormatDoubleMoneyString(voucherTotal);
				colorId = R.color.red;
				lastAmount = voucherTotal;
			} else {
				text = getString(R.string.not_have_can_use);
				colorId = R.color.secondary_text;
			}
			
			mTxtVoucherTotal.setText(text);
			mTxtVoucherTotal.setTextColor(getResources().getColor(colorId));
			mTxtVoucherTotal.setTag(lastAmount);
		}
	}
	
	protected String getSelectDiscountAndCouponRoute() {
		return "ORD_DiscountAndCouponsForProductOrder";
	}
	
	/**
	 * Clamps the server cap at 0. A NaN cap also becomes 0, because the test is written as
	 * !(amount > 0).
	 */
	protected double getMaxUsingCouponBaseAmount() {
		double amount = maxusingcouponamount;
		if (!(amount > 0)) {
			amount = 0;
		}
		return amount;
	}
	
	/**
	 * The coupon allowance is the cap minus vouchers already applied, floored at 0. Cap 30 with
	 * voucher 10 gives 20.
	 */
	protected double getMaxUsingCouponAmount() {
		double amount = getMaxUsingCouponBaseAmount() - mVoucherTotal;
		if (!(amount > 0)) {
			amount = 0;
		}
		return amount;
	}
	
	/**
	 * With coupons applied, vouchers get the cap minus the coupons. Without coupons, they get the
	 * base minus the discount; base 100 with discount 10 gives 90. The result is floored at 0.
	 */
	protected double getMaxUsingVoucherAmount() {
		double amount;
		if (mCouponTotal > 0) {
			amount = getMaxUsingCouponBaseAmount() - mCouponTotal;
		} else {
			amount = getBaseTotal() - mDiscountTotal;
		}
		if (!(amount > 0)) {
			amount = 0;
		}
		return amount;
	}

	/**
	 * Subtracts the discountNewRule-side amounts from the base and never returns less than 0.01.
	 * Base 50 with discount 20, merchant coupon 25 and platform 10 gives -5, which is returned as
	 * 0.01.
	 */
	protected double getNeedPay() {
		double needPay = getBaseTotal() - discountMoney- merchantCouponMonye-platMoney;
		Log.e("ShoppingCartOrderActivity","discountMoney>>"+discountMoney+"merchantCouponMonye>>"+merchantCouponMonye+"<<platMoney>>"+platMoney);
		if (needPay <= (double)0.01) {
			needPay = 0.01;
		}
		return needPay;
	}
	
	protected boolean isDiscountAndCouponAvailable() {
		return !InitData.getIsWholesalePrice();
	}
	
	/**
	 * A quantity change invalidates both coupon selections, so both are dropped before the totals
	 * are recomputed.
	 */
	protected void onQuantityChanged() {
		clearCoupon();
		clearVoucher();
		calculationAndRefresh();
	}
	

	/**
	 * The merchant discount from discountNewRule: the first-order part plus the rate or
	 * full-reduction part, set by checkAndChooseCouponORDiscount.
	 */
	public double discountMoney;
	/**
	 * Created in the discount response even when no rule is returned, so later code can call it
	 * once that response has arrived; null before then.
	 */
	public MerchantNewDiscountRule discountNewRule;
	private Button button_submit_order;
	/**
	 * Server cap on coupons plus vouchers; read through getMaxUsingCouponBaseAmount, which floors
	 * it at 0.
	 */
	private double maxusingcouponamount = 0;// 最大可用红包金额
	private int isdelivershop;
	private int issend;
	private DistributionInfo info;
	private ArrayList<DistributionInfo.DeliverShop> shops;
	private String shopName;
	private String shopCode;
	/**
	 * Total merchant-side reduction (discount plus merchant coupon) shown on the discount label.
	 */
	public double discountAndCouponMoney=0;
	/**
	 * Amount of the merchant coupon currently applied; 0 when the discount is chosen instead.
	 */
	public double merchantCouponMonye=0; 
	/**
	 * Amount of the platform coupon currently applied.
	 */
	public double platMoney=0;
	protected TextView mTxtDiscountAndCouponTotal;  
	/**
	 * Unmodified merchant coupons from the server. Filters work on deep copies, so isCanUse and
	 * isChoose flags here never change.
	 */
	ArrayList<MerchantCouponInfo> merchantCouponoldInfos;
	ArrayList<PlatCouponInfo> platCouponOldInfos;
	private String productCodes = "";
	private String products = "";
	private String productCopys = "";
	/**
	 * Empty means no merchant coupon; setDiscountAndCouponParam sends only non-empty codes.
	 */
	public String merchantCouponCode = "";
	public String platCouponCode = "";
	/**
	 * Picker rows: the discount rule first (type 0), then merchant coupons (type 1) in the sorted
	 * order from merchantCouponFilter. Row positions returned by the picker index into this list.
	 */
	public List<PullListItem> m_listItems;
	/**
	 * Platform coupon rows in choosePlatCoupon's sorted order, with no leading discount row.
	 */
	public List<PullListItem> m_listItemsPlat;
	/* 是否为抢购价 */
	protected boolean mIsSnapUpPrice = false;

	/* 拆分的红包剩余金额 */
	protected double mSplitedCouponRemainingAmount = 0;

	/* 拆分的现金券剩余金额 */
	private double mSplitedVoucherRemainingAmount = 0;

	/* 红包和现金券是否是拆分的一次性券 */
	protected boolean mIsSplitedCouponOneTimeUse;
	/**
	 * Whether the selected voucher is a split one-time coupon; reset by clearVoucher.
	 */
	protected boolean mIsSplitedVoucherOneTimeUse;

	/* 选择的红包和现金券 */
	protected ArrayList<String> mCouponCodes;
	/**
	 * Index-aligned with mCouponCodes; replaced as a whole by onDiscountAndCouponSelected.
	 */
	protected ArrayList<String> mCouponAmounts;
	protected ArrayList<String> mVoucherCodes;
	protected ArrayList<String> mVoucherAmounts;
	double couponSum = 0;
	double couponCaching = 0;
	protected TextView mTxtVoucherTotal;
	protected TextView mTxtCouponAndVoucherTips;
	double voucherSum = 0;
	private String mSplitedVoucherCode;
	private String mSplitedCouponCode;
	/* 优惠金额 */
	protected double mDiscountTotal = 0;

	/* 红包合计金额 */
	protected double mCouponTotal = 0;

	/* 现金券合计金额 */
	protected double mVoucherTotal = 0;

	/* 优惠规则 */
	private MerchantDiscountRule mDiscountRule;

	private OrderLoadDataUtil mLoadDataUtil;

	private String mMerchantCode;

	private LayoutInflater m_Inflater;

	double discountOrCouponTotal;

	ArrayList<MerchantCouponInfo> merchantCouponFilterInfos;
	ArrayList<PlatCouponInfo> platCouponFilterInfos;

	double fullMoney;

	private ArrayList<MerchantCouponInfo> merchantCouponInfos;
	ArrayList<PlatCouponInfo> platCouponInfos;
	/**
	 * Loads the discount rule and both coupon lists, then auto-selects the best merchant reduction
	 * and the best platform coupon. Location is sent only when longitude or latitude is above
	 * 0.001; otherwise both go as empty strings.
	 */
	public void loadNewDiscountInfoAndCoupon() {
		platCouponOldInfos = new ArrayList<PlatCouponInfo>();
		merchantCouponoldInfos = new ArrayList<MerchantCouponInfo>();
		String strLng = "";
		String strLat = "";

		BDLocation loc = JJHUtil.getLocation();
		if (loc != null) {
			final double lng = loc.getLongitude();
			final double lat = loc.getLatitude();
			if (lng > 0.001 || lat > 0.001) {
				strLng = "" + lng;
				strLat = "" + lat;
			}
		}
		
		 JSONObject json = new JSONObject();
			try {
				json.put("membercode", InitData.getMemberCode(this));
				json.put("merchantcode", mMerchantCode);
				json.put("lat", strLat);
				json.put("lng", strLng);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			LoadServerDataAPI.loadDataFromServer(this, "ORD_MerchantDiscountAndCoupon", json.toString(), new DataLoadedCallback() {

						@Override
						public void dataLoadedCallback(String errorMessage, String resultMessage) { 
							// A failed response shows the failure view and leaves every discount
							// amount at 0.
							if (!isResponseOk(errorMessage, resultMessage, false)) {
						         showLoadFailedView(resultMessage);
								
							} else {
								hideLoadingView();
								try {
									JSONObject jsonObject = new JSONObject(resultMessage);
									
									JSONArray  couponsPlat= jsonObject.getJSONArray("couponsPlat");
									couponsPlat = jsonObject.getJSONArray("couponsPlat");
									// The unmodified lists are recreated at the start of each
									// call, so appending here never duplicates entries within one
									// load.
									for (int i = 0; i < couponsPlat.length(); i++) {
										PlatCouponInfo info = new PlatCouponInfo(couponsPlat.getJSONObject(i));
										platCouponOldInfos.add(info);
									}
									
									JSONArray  merchantCouponJsonArray = jsonObject.getJSONArray("couponsMerchant");
									
									for (int i = 0; i < merchantCouponJsonArray.length(); i++) {
										MerchantCouponInfo info = new MerchantCouponInfo(merchantCouponJsonArray.getJSONObject(i));
										merchantCouponoldInfos.add(info);
									}

									// Working copies; each filter call makes fresh copies again
									// from the unmodified lists.
									merchantCouponInfos=(ArrayList<MerchantCouponInfo>)deepClone(merchantCouponoldInfos);
									platCouponInfos=(ArrayList<PlatCouponInfo>)deepClone(platCouponOldInfos);
									
									discountNewRule= new MerchantNewDiscountRule();
									
									//优惠规则
									int discountinfo = jsonObject.getInt("discountinfo");
									// The rule is parsed only when discountinfo is at least 1 and
									// wholesale pricing is off; otherwise it stays empty but
									// non-null.
									if (discountinfo >= 1 && !InitData.getIsWholesalePrice()) {
										JSONObject ruleJson = jsonObject.getJSONObject("disRule");
										discountNewRule.parse(ruleJson);	
									}
									
									// The merchant reduction is taken from the full base, and the
									// platform coupon is chosen against what is left. For example,
									// base 100 and a merchant reduction of 30 mean platform
									// coupons are tested against 70.
									discountAndCouponMoney = checkAndChooseCouponORDiscount(getBaseTotal(),-1);
									
									platMoney=checkPlatCoupon(getBaseTotal()-discountAndCouponMoney,-1);	
									Log.e("ShoppingCartOrderActivity","discountAndCouponMoney>>>"+discountAndCouponMoney+"<<mBaseTotalPrice>>"+getBaseTotal());
									Log.e("ShoppingCartOrderActivity","merchantCouponInfos>>>"+merchantCouponInfos.size()+"<<platCouponInfos>>"+platCouponInfos.size());
							        setDiscountAndCouponTotal(discountAndCouponMoney);
							        setVoucherTotal(platMoney);
							        refreshAllPriceNewText(true);
								} catch (JSONException e) {
									Log.e(TAG, "JSONException>>"+e.getMessage());
								}
							}
						}
					});
			
	}
	
	/**
	 * Wholesale orders cannot open either picker. The merchant picker gets m_listItems, the base
	 * total and fullMoney; the platform picker gets only m_listItemsPlat.
	 */
	protected void startSelectDiscountAndCouponActivityForResult(boolean platCoupon) {
		Log.e("ShoppingCartOrderActivity","startSelectDiscountAndCouponActivityForResult");
		if (InitData.getIsWholesalePrice()) {
			showToast("批发价不能使用优惠和红包");
		} else {
			if(!platCoupon){
				Intent intent = new Intent(this, DiscountCouponActivity.class);
				intent.putExtra("title", getString(platCoupon ? R.string.voucher : R.string.string_select_discountandcoupon));
				intent.putExtra("couponInfos", (Serializable) m_listItems);
				intent.putExtra("mOrderBaseTotalPrice", getBaseTotal());
				intent.putExtra("fullMoney", fullMoney);
				startActivityForResult(intent, 1011);
			}else{
				Intent intent = new Intent(this, DiscountCouponActivity.class);
				intent.putExtra("title", getString(platCoupon ? R.string.voucher : R.string.string_select_discountandcoupon));
				intent.putExtra("couponInfos", (Serializable) m_listItemsPlat);
				Log.e("ShoppingCartOrderActivity","m_listItemsPlat"+m_listItemsPlat.size());
				startActivityForResult(intent, 1011);
			}
		}
	}
	
	/**
	 * Works out the merchant discount and coupon choice for baseTotal. position -1 means
	 * automatic, 0 forces the discount row, and n≥1 picks m_listItems row n. The first-order
	 * discount applies only when the base is at least its amount. Then either the rate part or the
	 * first full-reduction tier that is met is added. It rebuilds m_listItems and returns the
	 * total merchant reduction.
	 */
	public double checkAndChooseCouponORDiscount(double baseTotal, int position ) {
	
		double firstDiscount=0.0;
		discountMoney=0.0;
		double rateDiscount=0.0;
		fullMoney=0;
		
		if(InitData.getIsWholesalePrice()){
			return 0;
		}
		
		if(discountNewRule.getFirstTimeDiscount()>0){
			firstDiscount=discountNewRule.getFirstTimeDiscount();
			if(baseTotal>=firstDiscount){
				discountNewRule.setSelectedFirst(true);
				Log.e("ShoppingCartOrderActivity","订单大于首单优惠");
			}else{
				discountNewRule.setSelectedFirst(false);
				firstDiscount=0.0;
				Log.e("ShoppingCartOrderActivity","订单小于首单优惠");
			}
			
		}
		
		if(discountNewRule.getTypeDes().equals("rate")){
			discountNewRule.setSelectedRate(true);
			
			// The rate applies after the first-order amount. Base 100, first-order 10 and rate 0.9
			// give (100 - 10) × 0.1 = 9, so discountMoney becomes 19.
			rateDiscount=Utility.getDecimalFormatTwo((baseTotal-firstDiscount)*(1-discountNewRule.getDiscountRate()));
			
			}else{
				discountNewRule.setSelectedRate(true);
				
				// Tiers are checked in order 1, 2, 3, and the first met tier wins. Thresholds
				// 200/100/50 with reductions 30/15/5 and 120 remaining pick tier 2 for 15. A
				// tier-1 threshold of 0 always matches, which switches off the full reduction.
				if (baseTotal-firstDiscount-discountNewRule.getFullValue1()>=0) {
					if(discountNewRule.getFullValue1()>0){
						fullMoney = discountNewRule.getFullDiscount1();
					}else{
						discountNewRule.setSelectedRate(false);
					}
					
					
				} else if (baseTotal-firstDiscount-discountNewRule.getFullValue2()>=0) {
					if(discountNewRule.getFullValue2()>0){
						fullMoney = discountNewRule.getFullDiscount2();
					}else{
						discountNewRule.setSelectedRate(false);
					}
					
					
				} else if (baseTotal-firstDiscount-discountNewRule.getFullValue3()>=0) {
					if(discountNewRule.getFullValue3()>0){
						
						fullMoney = discountNewRule.getFullDiscount3();
					}else{
						discountNewRule.setSelectedRate(false);
						
					}
					
				} else{
					discountNewRule.setSelectedRate(false);
					fullMoney=0.0;
				}
			
				
			}	
			
			
			discountMoney=fullMoney+rateDiscount+firstDiscount;
			Log.e("ShoppingCartOrderActivity","优惠金额 :firstDiscount>>>"+firstDiscount+"<<rateMoney>>"+rateDiscount+"<<<discountMoney>>"+discountMoney+"《《fullMoney》》"+fullMoney);
			merchantCouponMonye=0.0;
			m_listItems.clear();
			// When combining is allowed, coupons are filtered against the base after the whole
			// discount, and the sum of both is returned with the discount row checked.
			if(discountNewRule.getCanUsingWithCoupon()==1){
				merchantCouponMonye=merchantCouponFilter((baseTotal-discountMoney),position);
				if(discountNewRule!=null){
					PullListItem item = new PullListItem();
					item.type=0;
					item.object = discountNewRule;
					item.checked=true;
					m_listItems.add(item);
				Log.e("ShoppingCartOrderActivity","红包大于折扣rule.getFirstTimeDiscount()>>"+discountNewRule.getFirstTimeDiscount());
				}
				for(int i=0;i<merchantCouponFilterInfos.size();i++){
					PullListItem item = new PullListItem();
					item.type=1;
					item.object = merchantCouponFilterInfos.get(i);
					if(merchantCouponFilterInfos.get(i).isChoose){
						item.checked=true;
					}else{
						item.checked=false;
					}
						
					m_listItems.add(item);
					
				}
				Log.e("ShoppingCartOrderActivity","优惠和红包同时使用>>merchantCouponMonye>>"+merchantCouponMonye+"<<<discountMoney>>"+discountMoney);
				return merchantCouponMonye+discountMoney;
				
			}else{
				// When combining is not allowed, coupons are tested against the base less only the
				// first-order amount. The larger of the best coupon and discountMoney wins.
				merchantCouponMonye=merchantCouponFilter(baseTotal - firstDiscount ,position);
				// The coupon wins here. The discount row is unchecked and, in automatic mode,
				// discountMoney drops to the first-order part. For example, rate discount 10 and
				// coupon 15 with no first-order amount return 15.
				if(merchantCouponMonye>discountMoney){
					
					if(discountNewRule!=null){
						PullListItem item = new PullListItem();
						item.type=0;
						item.object = discountNewRule;
						item.checked=false;
						discountNewRule.setSelectedRate(false);
						if(position==-1){
							discountMoney=firstDiscount;
						}
						m_listItems.add(item);
						Log.e("ShoppingCartOrderActivity","红包大于折扣rule.getFirstTimeDiscount()>>"+discountNewRule.getFirstTimeDiscount());
						}
						
						for(int i=0;i<merchantCouponFilterInfos.size();i++){
							PullListItem item = new PullListItem();
							item.type=1;
							item.object = merchantCouponFilterInfos.get(i);
							if(merchantCouponFilterInfos.get(i).isChoose){
								item.checked=true;
							}else{
								item.checked=false;
							}
								
							m_listItems.add(item); 
							
						}
				}else{
					// For a full-reduction rule, the discount row is checked only if a tier was
					// met; a rate rule is always checked. Every coupon row is unchecked.
					if(discountNewRule!=null){
						PullListItem item = new PullListItem();
						item.type=0;
						item.object = discountNewRule;
						if(discountNewRule.getTypeDes().equals("full")){
							if(discountNewRule.getIsSelectedRate()){
								item.checked=true; 
							}else{
								item.checked=false; 
							}
						}else{
							item.checked=true; 
						}
						m_listItems.add(item);
						Log.e("ShoppingCartOrderActivity","红包小于折扣rule.getFirstTimeDiscount()>>"+discountNewRule.getFirstTimeDiscount());
						// The discount won, so the coupon amount and the code set by
						// merchantCouponFilter are dropped.
						merchantCouponMonye=0.0;
						if(position<1){
							merchantCouponCode="";
						}
					}
					
					for(int i=0;i<merchantCouponFilterInfos.size();i++){
						PullListItem item = new PullListItem();
						item.type=1;
						item.object = merchantCouponFilterInfos.get(i);
						item.checked=false;
						m_listItems.add(item); 
						
					}
				}
				
				//优惠点击进去
				if(position==0){
					// Forces the discount: row 0 is checked, its rate part re-enabled, and any
					// merchant coupon dropped.
					m_listItems.get(0).checked=true;
					((MerchantNewDiscountRule)m_listItems.get(0).object).setSelectedRate(true);
					merchantCouponMonye=0.0;
					merchantCouponCode="";
				}
				//红包点击进去
				if(position!=-1){
					// Row 0 is the discount, so coupon rows start at 1. The picked row supplies
					// merchantCouponMonye, and all other coupon rows are unchecked.
					for(int i=1;i<m_listItems.size();i++){
						if(position==i){
							m_listItems.get(i).checked=true;
							merchantCouponMonye=((MerchantCouponInfo)m_listItems.get(i).object).mAmount;
						}else{
							m_listItems.get(i).checked=false;
						}
						
					}
					// Picking a coupon row turns the discount off, because both cannot be used
					// together on this path; the first-order discount still applies.
					if(position!=0){
						m_listItems.get(0).checked=false;
						((MerchantNewDiscountRule)m_listItems.get(0).object).setSelectedRate(false);
						discountMoney=firstDiscount;
					}
					
				}
				Log.e("ShoppingCartOrderActivity","优惠和红包不可同时使用merchantCouponMonye>>>>"+merchantCouponMonye+"<<discountMoney>>"+discountMoney+"<<baseTotal>>"+baseTotal);
				// After a coupon pick, discountMoney equals the first-order amount. The coupon is
				// then added to it whenever the coupon is larger.
				return merchantCouponMonye > discountMoney? merchantCouponMonye+firstDiscount:discountMoney;
			}
				
		
	}
	
	/**
	 * Marks merchant coupons usable when their minimum is at most baseTotal and they have no
	 * product code or one matching an ordered item. The largest usable one is auto-chosen and its
	 * code stored. The list is reordered as chosen, other usable, then unusable, keeping the
	 * original order within each group.
	 */
	public double merchantCouponFilter(double baseTotal,int position){
		merchantCouponFilterInfos = new ArrayList<MerchantCouponInfo>();
		merchantCouponFilterInfos.clear();
		// Fresh copies each call, so flags from a previous run do not carry over.
		merchantCouponInfos=(ArrayList<MerchantCouponInfo>)deepClone(merchantCouponoldInfos);
		for (int i = 0; i < merchantCouponInfos.size(); i++) {
			MerchantCouponInfo info = merchantCouponInfos.get(i);
			if(info.minLimit<=baseTotal){  //满足消费金额需求
				info.isCanUse=true;
				if(mlist!=null){
					for(int j=0;j<mlist.size();j++){ //满足商品需求			
						if(!StringUtil.isEmpty(info.productCode)){
							if(mlist.get(j).getProductCode().equals(info.productCode)){
								info.isCanUse=true;
								break;
							}else{
								info.isCanUse=false;
							}
						}
					}
				}
				if(mdata!=null){
					for(int j=0;j<mdata.size();j++){ //满足商品需求			
						if(!StringUtil.isEmpty(info.productCode)){
							if(mdata.get(j).getProductCode().equals(info.productCode)){
								info.isCanUse=true;
								break;
							}else{
								info.isCanUse=false;
							}
						}
					}
				}
			}else{
				info.isCanUse=false;
			}
			
			merchantCouponFilterInfos.add(info);
		}
		
		//选取金额最大的红包
		double money=0.0;
		for(int i=0;i<merchantCouponFilterInfos.size();i++){
			if(merchantCouponFilterInfos.get(i).isCanUse){
				if(money<merchantCouponFilterInfos.get(i).mAmount){
					money = merchantCouponFilterInfos.get(i).mAmount;
				}
			}
		}
		Log.e("ShoppingCartOrderActivity","money>>>"+money);
		for(int i=0;i<merchantCouponFilterInfos.size();i++){
			if(merchantCouponFilterInfos.get(i).isCanUse){
				// If amounts tie, the first usable coupon with the largest amount is chosen.
				if(money==merchantCouponFilterInfos.get(i).mAmount){
					merchantCouponCode=merchantCouponFilterInfos.get(i).mMemberCouponCode;
					Log.e("ShoppingCartOrderActivity","merchantCouponCode_>>>>"+merchantCouponCode);
					merchantCouponFilterInfos.get(i).isChoose=true;
					break;
				}
				
			}
			
		}
		
		//返回排序后的红包
		ArrayList<MerchantCouponInfo> merchantCoupons = new ArrayList<MerchantCouponInfo>();
		merchantCoupons.clear();
		for(int i=0;i<merchantCouponFilterInfos.size();i++){
			if(merchantCouponFilterInfos.get(i).isChoose){
				merchantCoupons.add(merchantCouponFilterInfos.get(i));
				break;
			}
		}
		
		for(int i=0;i<merchantCouponFilterInfos.size();i++){
			if(!merchantCouponFilterInfos.get(i).isChoose&&merchantCouponFilterInfos.get(i).isCanUse){
				merchantCoupons.add(merchantCouponFilterInfos.get(i));
			}
		}
		
		for(int i=0;i<merchantCouponFilterInfos.size();i++){
			if(!merchantCouponFilterInfos.get(i).isCanUse){
				merchantCoupons.add(merchantCouponFilterInfos.get(i));
			}
		}
		
		
		// position counts picker rows, and row 0 is the discount, so position-1 indexes this
		// sorted list. Position 2 selects merchantCoupons[1] and overrides the automatic code and
		// amount.
		if(position!=-1){
			for(int i=0;i<merchantCoupons.size();i++){
				 if((position-1)==i){
					 merchantCoupons.get(i).isChoose=true;
					 merchantCouponCode=merchantCoupons.get(i).mMemberCouponCode;
					 money=merchantCoupons.get(i).mAmount;
				 }else{
					 merchantCoupons.get(i).isChoose=false;
				 }
			}
			for(int i=0;i<merchantCoupons.size();i++){
				if(merchantCoupons.get(i).isChoose){
					 Log.e("ShoppingCartOrderActivity", "merchantCoupons>>>"+merchantCoupons.get(i).mAmount);
				}
			}
			
		}
	
		
	   // The field now holds the sorted order, which the callers turn into m_listItems rows 1
	   // onward.
	   merchantCouponFilterInfos=merchantCoupons;
	    
	   return money;
	}
	
	/**
	 * Clears the platform code, re-runs the automatic pick, and rebuilds m_listItemsPlat in sorted
	 * order. A position other than -1 then indexes rows directly, since there is no discount row,
	 * and overrides the code and amount. Position 0 selects the first sorted row. Wholesale orders
	 * return 0 before touching anything.
	 */
	public double checkPlatCoupon(double baseTotal,int position) {
		if(InitData.getIsWholesalePrice()){
			return 0;
		}
		m_listItemsPlat.clear();
		platCouponCode="";
		platMoney = choosePlatCoupon(baseTotal);   
		for(int i=0;i<platCouponFilterInfos.size();i++){
			PullListItem item = new PullListItem();
			item.type=1;
			item.object = platCouponFilterInfos.get(i);
			if(platCouponFilterInfos.get(i).isChoose){
				item.checked=true; 
			}else{
				item.checked=false;
			}
				
			m_listItemsPlat.add(item);  
			
		}
		if(position!=-1){
			for(int i=0;i<m_listItemsPlat.size();i++){
				 if(position==i){
					 platCouponFilterInfos.get(i).isChoose=true;
					 m_listItemsPlat.get(i).checked=true;
					 platCouponCode=platCouponFilterInfos.get(i).mMemberCouponCode;
					 platMoney=platCouponFilterInfos.get(i).mAmount;
					 Log.e("ShoppingCartOrderActivity","点击选取的的平台红包position>>>"+position+"<<platMoney>>"+platMoney+"platCouponCode"+platCouponCode);
				 }else{
					 platCouponFilterInfos.get(i).isChoose=false;
					 m_listItemsPlat.get(i).checked=false;
				 }
			}
		}
		return platMoney;
	}
	
	
	
	/**
	 * Same selection as merchantCouponFilter but usable depends only on minLimit ≤ baseTotal.
	 * Returns the largest usable amount (0 if none) and leaves platCouponFilterInfos sorted as
	 * chosen, other usable, unusable.
	 */
	public double choosePlatCoupon(double baseTotal){
		Log.e("ShoppingCartOrderActivity","choosePlatCoupon>>>>>>>>>>>>>>>>>>>>>");
		 platCouponFilterInfos = new ArrayList<PlatCouponInfo>();
	
			platCouponInfos=(ArrayList<PlatCouponInfo>)deepClone(platCouponOldInfos);

		

		for (int i = 0; i < platCouponInfos.size(); i++) {
			PlatCouponInfo info = platCouponInfos.get(i);
			if(info.minLimit<=baseTotal){
				info.isCanUse=true;
			}else{
				info.isCanUse=false;
			}
			
			platCouponFilterInfos.add(info);
			
		}
		//选取金额最大的红包
		double money=0.0;
		for(int i=0;i<platCouponFilterInfos.size();i++){
			if(platCouponFilterInfos.get(i).isCanUse){
				if(money<platCouponFilterInfos.get(i).mAmount){
					money = platCouponFilterInfos.get(i).mAmount;
				}
			}
		}
		Log.e("ShoppingCartOrderActivity","platmoney>>>"+money);
		for(int i=0;i<platCouponFilterInfos.size();i++){
			if(platCouponFilterInfos.get(i).isCanUse){
				if(money==platCouponFilterInfos.get(i).mAmount){
					platCouponCode=platCouponFilterInfos.get(i).mMemberCouponCode;
					Log.e("ShoppingCartOrderActivity","platCouponCode>>>>"+platCouponCode);
					platCouponFilterInfos.get(i).isChoose=true;
					break;
				}
				
			}
			
		}
		
		//返回排序后的红包
				ArrayList<PlatCouponInfo> platCoupons = new ArrayList<PlatCouponInfo>();
				platCoupons.clear();
				for(int i=0;i<platCouponFilterInfos.size();i++){
					if(platCouponFilterInfos.get(i).isChoose){
						platCoupons.add(platCouponFilterInfos.get(i));
						break;
					}
				}
				
				for(int i=0;i<platCouponFilterInfos.size();i++){
					if(!platCouponFilterInfos.get(i).isChoose&&platCouponFilterInfos.get(i).isCanUse){
						platCoupons.add(platCouponFilterInfos.get(i));
					}
				}
				
				for(int i=0;i<platCouponFilterInfos.size();i++){
					if(!platCouponFilterInfos.get(i).isCanUse){
						platCoupons.add(platCouponFilterInfos.get(i));
					}
				}
		 platCouponFilterInfos=platCoupons; 		 
		   return money;
	}
	
	/**
	 * Copies an object graph by serializing it to bytes and reading it back, so every object
	 * inside must be Serializable. A null source returns null, and so does an IOException or
	 * ClassNotFoundException, after printing the stack trace.
	 */
	public Object deepClone(Object src) {
		Object copy = null;
		if (src != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(src);
				oos.close();
				ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
				ObjectInputStream ois = new ObjectInputStream(bais);
				copy = ois.readObject();
				ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return copy;
		
	}
}
