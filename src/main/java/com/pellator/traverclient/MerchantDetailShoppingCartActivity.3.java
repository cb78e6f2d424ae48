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
package com.pellator.traverclient;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pellator.traverclient.base.BaseActivity;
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
import com.pellator.traverclient.data.PromotionInfo;
import com.pellator.traverclient.data.SnapUpInfo;
import com.pellator.traverclient.order.ShoppingCartOrderActivity;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.ObservableScrollView;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MerchantDetailShoppingCartActivity extends BaseActivity
		implements View.OnClickListener, ObservableScrollView.ScrollViewListener {
	
	/**
	 * Passed to ProductInfoActivity when a product with extended info is opened.
	 */
	private int mMerchantType;
	private String mMerchantCode;
	private String mMerchantName;
	/**
	 * The phone, distance, coordinate and address fields are forwarded as extras to MapActivity,
	 * and the phone is also used to prefill the dialer.
	 */
	private String m_strPhone;
	private String m_strDis;
	private String m_strLng;
	private String m_strLat;
	private String m_strBaiduLng;
	private String m_strBaiduLat;

	private String m_strAddress;
	private ImageView merchant_image_favorite;
	private TextView merchant_txt_description;
	private View product_show_all_description;

	private RelativeLayout base_lay_botton_favorite;
	/**
	 * onResume calls loadDetailInfo only while this is false.
	 */
	private boolean m_bLoaded = false;
	private String m_iconUrl;
	private PromotionInfo m_promotionInfo;
	/**
	 * Full product list whose per-product cart counts drive settlement and the total.
	 */
	private ArrayList<MerchantProductInfo> m_products = null;
	/**
	 * Rebuilt on every settle tap so it holds only the products whose cart count is above zero.
	 */
	private ArrayList<MerchantProductInfo> m_data = null;
	private DirectPayRule mDirectPayRule;

	/**
	 * Product row views that the show-all button makes visible together.
	 */
	private ArrayList<View> m_viewProduct = new ArrayList<View>();

	private ImageView merchant_notice_icon_down;
	/**
	 * The expand/collapse toggle builds the notice text from this object's publish time and notice
	 * body.
	 */
	private MerchantNotice merchantNotice = new MerchantNotice();
	/**
	 * Forwarded to ShowImagesActivity as numbered extras when the merchant icon is tapped.
	 */
	private ArrayList<PictureInfo> pictures;
	// ---下面是产品订单需要的参数----

	private View product_show_all_products;

	/**
	 * Reset to zero and recomputed on each settle tap, so old totals never carry over.
	 */
	private double totalMoney1 = 0d;
	private TextView total_shoping_cart_settle_account;
	private ShoppingCartLeftAdapter shoppingCartLeftAdapter;
	private ViewPager viewPager;
	/**
	 * Only logged on restart here.
	 */
	private int clickPosition = 0;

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
			// The settle button's enabled state decides whether anything can be ordered; when it
			// is disabled a toast asks the user to choose products first.
			if (!total_shoping_cart_settle_account.isEnabled()) {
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

}
