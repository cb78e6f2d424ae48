package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.pellator.traverclient.ApplyReturnActivity;
import com.pellator.traverclient.AppraiseActivity;
import com.pellator.traverclient.CarHomeActivity;
import com.pellator.traverclient.CarOrderDetailActivity;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.CommonListCopyActivity;
import com.pellator.traverclient.DailyMerchantActivity;
import com.pellator.traverclient.DailyOptionsActivity;
import com.pellator.traverclient.HotelActivity;
import com.pellator.traverclient.IntroducerAuthorizeActivity;
import com.pellator.traverclient.MapActivity;
import com.pellator.traverclient.MerchantDetailActivity;
import com.pellator.traverclient.MerchantDetailShoppingCartActivity;
import com.pellator.traverclient.MerchantsActivity;
import com.pellator.traverclient.MyOrderDetailActivity;
import com.pellator.traverclient.ProductInfoActivity;
import com.pellator.traverclient.PublicProductActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.RecordDetailActivity;
import com.pellator.traverclient.RegisterActivity;
import com.pellator.traverclient.WebActivity;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.AuthorizeHeaderInfo;
import com.pellator.traverclient.data.CarOrderData;
import com.pellator.traverclient.data.CashLedger;
import com.pellator.traverclient.data.ConsumptionRecord;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.IntroducerAccountFundsInfo;
import com.pellator.traverclient.data.IntroducerInfo;
import com.pellator.traverclient.data.IntroducerOrganizationInfo;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberCoupon;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.MerchantInfo;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.MyOrderBaseData;
import com.pellator.traverclient.data.PeccancyData;
import com.pellator.traverclient.data.ProductExtendInfo;
import com.pellator.traverclient.data.PublicProductInfo;
import com.pellator.traverclient.data.TabInfo;
import com.pellator.traverclient.data.UserCommentHeaderInfo;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.data.UserGiftInfo;
import com.pellator.traverclient.data.WaitAppraiseInfo;
import com.pellator.traverclient.holder.FavoriteProductHolder;
import com.pellator.traverclient.holder.MyCouponListHolder;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MaterialDialog;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.PullListItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonAdapter extends BaseAdapter implements OnClickListener, OnTouchListener {

	private volatile List<PullListItem> m_items;
	private Activity context;
	private HashMap<String, String> mapResultMap;

	// 标签项当前选中索引
	private int selectTab = 0;
	private boolean mSelectVoucherOnly = false;
	private boolean isDirectPay = false; // 订单是否是直通车
	private double selectCouponAmount = 0;
	private double selectDiscountAmount = 0;
	private double notDiscountAmount;// 不参与优惠的金额;
	private MerchantDiscountRule discountRule;
	private Hashtable<String, TabInfo> m_tabList;

	private double selectedCouponAmount;
	private double selectedDiscountAmount;
	private double selectedVoucherAmount;
	private boolean canDiscountUsingWithCoupon;
	private MemberCoupon mSplitedCoupon;
	private DirectPayCouponRule mDirectPayCouponRule;
	private AuthorizeHeaderInfo mAuthorizeHeaderInfo;
	private OnCommandChangedListener onCommandChangedListener;
	private double mOrderBaseTotalPrice;

	public void onClick(final View arg0) {
		 View pv = arg0;
		// 由筛选按钮依次贯穿的 case 设置
		String strFilter = null;
		
		switch (arg0.getId()) {
		
		case R.id.product_record_relayout:
			Object tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantProductInfo) {
				MerchantProductInfo pinfo = (MerchantProductInfo) tag;
				boolean bInfo = false;
				if (pinfo.getHasExtendInfo() > 0) {
					bInfo = true;
					Intent intent;
					switch (pinfo.mMerchantType) {
					case 1:// 酒店
						if (!StringUtil.isEmpty(pinfo.mMerchantCode)) {
							intent = new Intent(context, HotelActivity.class);
							intent.putExtra("code", pinfo.mMerchantCode);
							context.startActivity(intent);
						}
						break;
					case 3:// 即时LBS
						if (!StringUtil.isEmpty(pinfo.mMerchantCode)) {
							intent = new Intent(context, DailyOptionsActivity.class);
							intent.putExtra("code", pinfo.mMerchantCode);
							context.startActivity(intent);
						}
						break;
					default:
						intent = ProductInfoActivity.getStartIntent(context, context.getString(R.string.string_product_info), pinfo.getProductCode(), pinfo.mMerchantType, false, pinfo.mMerchantCode);
						context.startActivity(intent);
					}
				}

				if (!bInfo && !StringUtil.isEmpty(pinfo.getPublicProductCode())) {
					LoadServerDataAPI.loadPublicProductInfoAndShow(context, pinfo.getPublicProductCode());
					bInfo = true;
				}

				if (!bInfo) {
					JJHUtil.showToast(context.getApplicationContext(), "该产品没有详细信息");
				}
			}

			break;
		case R.id.recommend_record_relayout:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				Intent intent;
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				PublicProductInfo info = (PublicProductInfo) item.object;
				String web = info.getWebUrl();
				if (!StringUtil.isEmpty(web) && web.length() > 5) {
					intent = new Intent(context, WebActivity.class);
					intent.putExtra("weburl", web);
					intent.putExtra("title", info.getProductName());
					context.startActivity(intent);
				} else {
					intent = new Intent(context, PublicProductActivity.class);
					intent.putExtra("name", info.getProductName());
					intent.putExtra("code", info.getProductCode());
					intent.putExtra("remark", info.getRemark());
					intent.putExtra("icon", info.getIconUrl());
					intent.putExtra("firstimage", info.getFirstImageUrl());
					intent.putExtra("firstimagewidth", info.getFirstImageWidth());
					intent.putExtra("firstimageheight", info.getFirstImageHeight());
					intent.putExtra("merchantcount", info.getMerchantCount());
					context.startActivity(intent);
				}
			}
			break;

		// 订单列表项，打开订单详情
		case R.id.my_order_list_lay:
			tag = arg0.getTag();
			if (tag != null && tag instanceof MyOrderBaseData) {
				MyOrderBaseData order = (MyOrderBaseData) tag;
				Intent inte = new Intent(context, MyOrderDetailActivity.class);
				inte.putExtra("ordercode", order.getOrderCode());
				inte.putExtra("imageUrl", order.getHeaderImage());
				String orderName;
				if (order.isDirectPay()) {
					orderName = order.mMerchantName;
				} else {
					orderName = order.getProductName();
				}
				inte.putExtra("orderName", orderName);
				inte.putExtra("statusDesc", order.getOrderState());
				inte.putExtra("payTime", order.getPayTime());
				inte.putExtra("payAmount", order.getPayAmount());
				inte.putExtra("count", order.getProductCount());
				inte.putExtra("merchantIsDelete", order.mIsMerchantDeleted);

				// Order details open through the parent activity with request code 1007, so the
				// parent must exist and receives the result.
				context.getParent().startActivityForResult(inte, 1007);
			} else if (tag != null && tag instanceof CarOrderData) {
				CarOrderData data = (CarOrderData) tag;
				Intent intent = CarOrderDetailActivity.getStartIntent(context, data, true);
				context.getParent().startActivityForResult(intent, 1007);
			}

			break;
		case R.id.type_item_button_1:
			Intent intent = new Intent(context, RegisterActivity.class);
			context.startActivity(intent);
			break;

		case R.id.tab_button:
			tag = arg0.getTag();
			if (tag != null && tag instanceof String) {
				String txt = (String) tag;

				TabInfo tab = m_tabList.get(txt);
				if (tab != null) {
					if (tab.getTabItemIndex() >= 0) {
						Log.d("CommonAdapter", "tab_button>>>tab.getIndex()>>" + tab.getIndex());
						selectTab(tab.getIndex(), true);
					} else {
						if (onCommandChangedListener != null) {
							onCommandChangedListener.dataPlus(tab.getTabName());
						}
					}
				}
			}
			break;
		case R.id.txt_merchant_privilege:
			MaterialDialog dialog = new MaterialDialog(context);
			dialog.showInfo(context.getString(R.string.merchant_privilege), context.getString(R.string.merchant_privilege_desc));
			break;
		case R.id.layout_favorites_product:
			tag = arg0.getTag();
			if (tag != null && tag instanceof FavoriteProductHolder) {
				FavoriteProductHolder holder = (FavoriteProductHolder) tag;
				Intent intents;
				if (m_items.get(holder.mPosition).object instanceof MerchantProductInfo) {
					MerchantProductInfo productInfo = (MerchantProductInfo) m_items.get(holder.mPosition).object;
					switch (productInfo.mMerchantType) {
					case 1:// 酒店
						intents = new Intent(context, HotelActivity.class);
						intents.putExtra("code", productInfo.mMerchantCode);
						break;
					case 3:// 即时LBS
						intents = new Intent(context, DailyOptionsActivity.class);
						intents.putExtra("code", productInfo.mMerchantCode);
						break;
					default:
						intents = ProductInfoActivity.getStartIntent(context, context.getString(R.string.string_product_info), productInfo.getProductCode(), productInfo.mMerchantType, false, productInfo.mMerchantCode);
					}
				} else {
					PublicProductInfo productInfo = (PublicProductInfo) m_items.get(holder.mPosition).object;
					intents = new Intent(context, PublicProductActivity.class);
					intents.putExtra("name", productInfo.getProductName());
					intents.putExtra("code", productInfo.getProductCode());
					intents.putExtra("icon", productInfo.getIconUrl());
					intents.putExtra("firstimage", productInfo.getFirstImageUrl());
					intents.putExtra("firstimagewidth", productInfo.getFirstImageWidth());
					intents.putExtra("firstimageheight", productInfo.getFirstImageHeight());
					intents.putExtra("remark", productInfo.getRemark());
					intents.putExtra("merchantcount", productInfo.getMerchantCount());
				}
				context.getParent().startActivityForResult(intents, 1003);
			}
			break;
		case R.id.layout_item_coupon:
			
			tag = arg0.getTag();
			if (tag != null && tag instanceof MyCouponListHolder) {
				String merchantCodes = null;
				String typeCode = null;
				boolean couponAvailable = true;
				intent = new Intent(context, MerchantsActivity.class);
				MyCouponListHolder holder = (MyCouponListHolder) tag;
				CouponInfo couponInfo = (CouponInfo) m_items.get(holder.mPositon).object;
				// Coupon type 0 opens the car home screen and returns early, without the
				// merchant-filter extras below.
				switch (couponInfo.mCouponType) {
				case 0:// 取到车管家首页
					intent = new Intent(context, CarHomeActivity.class);
					if (context.getParent() != null) {
						context.getParent().startActivityForResult(intent, 1006);
						return;
					}

					context.startActivityForResult(intent, 1006);
					return;
				case 2:
					typeCode = "_all";
					break;
				case 1:
					if (!StringUtil.isEmpty(couponInfo.mMerchantCodes)) {
						merchantCodes = couponInfo.mMerchantCodes;
					} else if (!StringUtil.isEmpty(couponInfo.mMerchantType)) {
						typeCode = couponInfo.mMerchantType;
					} else {
						typeCode = "_all";
					}
					break;
				case 3:
					if (StringUtil.isEmpty(couponInfo.mMerchantType)) {
						couponAvailable = false;
					} else {
						typeCode = couponInfo.mMerchantType;
					}
					break;
				case 4:
					// Type 4 with merchant codes falls through into case 5 on purpose. That adds
					// the CouponType 5 extras and sets typeCode to "_all", while the merchant
					// codes still take priority below. With no merchant codes, the coupon is
					// marked unavailable.
					if (StringUtil.isEmpty(couponInfo.mMerchantCodes)) {
						couponAvailable = false;
						break;
					} else {
						merchantCodes = couponInfo.mMerchantCodes;
					}
				case 5:
					typeCode = "_all";
					couponAvailable = true;
					intent.putExtra("CouponType", 5);
					intent.putExtra("newCityCode", couponInfo.cityCode);
					break;
				case 41:
					// belongMerchantType must not be null here, or equals throws. If it matches
					// none of the listed values, the merchant-list intent created above is kept.
					if (couponInfo.belongMerchantType.equals("0") || couponInfo.belongMerchantType.equals("2") || couponInfo.belongMerchantType.equals("4")) {
						intent = ProductInfoActivity.getStartIntent(context, context.getString(R.string.string_product_info), couponInfo.productCode, couponInfo.mMerchantType, true, couponInfo.mMerchantCodes);
					} else if (couponInfo.belongMerchantType.equals("1")) {
						intent = new Intent(context, HotelActivity.class);
						intent.putExtra("code", couponInfo.mMerchantCodes);
					} else if (couponInfo.belongMerchantType.equals("3")) {
						intent = new Intent(context, DailyMerchantActivity.class);
						intent.putExtra("code", couponInfo.mMerchantCodes);
						intent.putExtra("BeginTime", "");
						intent.putExtra("EndTime", "");
						intent.putExtra("GetProductAddress", "");
						intent.putExtra("BackProductAddress", "");
					}
					typeCode = couponInfo.mMerchantType;
					merchantCodes = couponInfo.mMerchantCodes;
					couponAvailable = true;
					intent.putExtra("CouponType", 41);
					intent.putExtra("newCityCode", couponInfo.cityCode);
					break;
				default:
					couponAvailable = false;
				}
				if (!couponAvailable) {
					Toast.makeText(context, context.getString(R.string.coupon_unavailable_message), Toast.LENGTH_SHORT).show();
					return;
				}
				// Merchant codes take priority over the type code, and the extra is read straight
				// from the coupon. When neither is set, the coupon is reported as unavailable.
				if (!StringUtil.isEmpty(merchantCodes)) {
					intent.putExtra("merchantcodes", couponInfo.mMerchantCodes);
				} else if (!StringUtil.isEmpty(typeCode)) {
					intent.putExtra("typecode", typeCode);
				} else {
					JJHUtil.showToast(context, context.getString(R.string.coupon_unavailable_message));
					return;
				}

				intent.putExtra("title", context.getString(couponInfo.mIsCashCoupon ? R.string.send_vouchers_merchants_title : R.string.send_coupons_merchants_title));
				intent.putExtra("isCouponAvailableMerchants", true);
				int requestCode;
				// Cash vouchers use request code 1026 and red-packet coupons use 1006, so the
				// receiver can tell them apart. The request goes through the parent activity when
				// there is one.
				if (couponInfo.mIsCashCoupon) {
					requestCode = 1026;
				} else {
					requestCode = 1006;
				}
				if (context.getParent() != null) {
					context.getParent().startActivityForResult(intent, requestCode);
					return;
				}

				context.startActivityForResult(intent, requestCode);
			}
			break;
		case R.id.gift_button_receive:
			tag = arg0.getTag();
			if (tag != null && tag instanceof UserGiftInfo) {
				UserGiftInfo gift = (UserGiftInfo) tag;
				Button button = (Button) arg0;
				MessageDialog dlg = MessageDialog.buildApple(context, null, "领取后该信息将失效，请将领取信息出示给礼物提供方确认。", "确定", "取消");
				dlg.setOKClickButton(new OnClickListener() {
					public void onClick(View arg0) {
						// The button is disabled before the upload to block a second claim. Cancel
						// enables it again.
						button.setEnabled(false);
						String membercode = InitData.getMemberCode(context);
						if (!StringUtil.isEmpty(membercode)) {
							 LoadServerDataAPI.uploadReceiveGift(context, gift, membercode, button);
						}
					}
				});
				dlg.setCancelClickButton(new OnClickListener() {
					public void onClick(View arg0) {
						button.setEnabled(true);
					}
				});
				dlg.show();
			}
			break;
		case R.id.introducer_btn_all_profits:
			strFilter = "all";
		// The profit-filter buttons fall through on purpose: each case sets strFilter only if an
		// earlier case has not, so the first matching button wins. For example, tapping the
		// all-profits button yields "all", which then passes unchanged through the later checks
		// down to the shared request below.
		case R.id.introducer_btn_prev_month_profits:
			if (strFilter == null) {
				strFilter = "previousmonth";
			}
		case R.id.introducer_btn_today_profits:
			if (strFilter == null) {
				strFilter = "today";
			}
		case R.id.introducer_btn_current_month_profits:
			if (strFilter == null) {
				strFilter = "currentmonth";
			}

			// The tag is cast without a type check, so these buttons must always carry an
			// IntroducerInfo tag. A request is sent only when the filter differs from the current
			// one, which keeps a repeat tap from reloading the same list.
			IntroducerInfo introInfo = (IntroducerInfo) arg0.getTag();
			if (!strFilter.equals(introInfo.getFilter()) && onCommandChangedListener != null) {
				String param = "filter=" + strFilter + "&membercode=" + introInfo.getIntroducerCode() + "&includeSecondaryIntro=" + context.getIntent().getStringExtra("includeSecondaryIntro");
				onCommandChangedListener.onCommandChanged("BL_IntroducerProfitList", param);
			}
			break;
		case R.id.introducer_btn_confirm:
			tag = arg0.getTag();
			if (tag != null && tag instanceof IntroducerInfo) {
				IntroducerInfo itroInfo = (IntroducerInfo) tag;
                JSONObject json = new JSONObject();
	            try {
					json.put("membercode", itroInfo.getIntroducerCode());
				} catch (JSONException e) {
					Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
				}
	            DataLoadedCallback callback = new DataLoadedCallback() {
					
					@Override
					public void dataLoadedCallback(String errorMessage, String resultMessage) {
						if (((BaseActivity)context).isResponseOk(errorMessage, resultMessage, true)) {
			                try {
								JSONObject json  = new JSONObject(resultMessage);
								// A missing or unreadable "error" field becomes -101, which is
								// treated as failure.
								int error = Utility.convertInt(json.get("error"), -101);
								if (error == 0) {
									JJHUtil.showToast(context, "您的申请已接受，请耐心等候！");
									arg0.setEnabled(false);
								} else {
									String info = StringUtil.safeGetString(json.get("ret"));
									// The fallback text is built only when "ret" is empty, so the
									// failure message is wrapped with a "contact support" note.
									if (StringUtil.isEmpty(info)) {
										info = "操作失败:" + info + "，请联系客服";
									}
									
									JJHUtil.showToast(context, info);
								}
							} catch (JSONException e) {
								Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
							}	
						}
					}
				};
              LoadServerDataAPI.loadDataFromServer(context, "BL_IntroducerProfitExtract", json.toString(), callback, ConstantPool.getUrlCgi());
			}
			break;
		case R.id.introducer_btn_authorize_query:
			tag = arg0.getTag();
			if (tag != null && tag instanceof IntroducerInfo) {
				String membercode = InitData.getMemberCode(context);
				if (!StringUtil.isEmpty(membercode)) {
					ArrayList<IntroducerOrganizationInfo> orgs = ((IntroducerInfo) tag).getOrgList();
					if (orgs != null && orgs.size() >= 1) {
						intent = new Intent(context, CommonListCopyActivity.class);
						intent.putExtra("title", context.getString(R.string.string_authorize_query));
						intent.putExtra("membercode", membercode);
						intent.putExtra("command", "BL_IntroducerAuthorizeList");
						intent.putExtra("parameter", "orgcode=_all");
						intent.putExtra("paging", true);
						intent.putExtra("refresh", "true");
						context.startActivity(intent);
					}
				}
			}
			break;
		case R.id.introducer_lay_org:
			tag = arg0.getTag();
			if (tag != null && tag instanceof IntroducerInfo) {
				String membercode = InitData.getMemberCode(context);
				if (!StringUtil.isEmpty(membercode)) {
					final Object otxt = arg0.getTag(R.id.introducer_txt_orgazition);
					final IntroducerInfo itroInfo = (IntroducerInfo) tag;
					final ArrayList<IntroducerOrganizationInfo> orgs = itroInfo.getOrgList();
					// The list of organizations is assumed to be non-null here; no size check is
					// made, unlike the query button.
					int siz = orgs.size();
					String[] items = new String[siz];
					for (int k = 0; k < siz; k++) {
						items[k] = orgs.get(k).getOrganizationName();
					}
	
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, items);
					new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int item) {
							if (otxt != null && otxt instanceof TextView) {
								String orgcode = orgs.get(item).getOrganizationCode();
								// Choosing the organization that is already current sends nothing.
								if (!StringUtil.isEmpty(orgcode) && !orgcode.equals(itroInfo.getCurrentOrgCode())) {
									String orgname = orgs.get(item).getOrganizationName();
									LoadServerDataAPI.uploadSetCurrentOrganization(context, itroInfo, membercode, orgcode, orgname, (TextView) otxt);
								}
							}
						}
	
					}).create().show();
				}
			}
			break;
		case R.id.introducer_lay_time_filter:
			Object o = arg0.getTag();
			if (o != null && o instanceof IntroducerInfo && !StringUtil.isEmpty(InitData.getMemberCode(context))) {
				final Object otxt = arg0.getTag(R.id.introducer_lay_time_filter);

				final IntroducerInfo itroInfo = (IntroducerInfo) o;

				int siz = IntroducerInfo.TimeFilter.values().length;
				String[] items = new String[siz];
				int k = 0;

				for (IntroducerInfo.TimeFilter filter : IntroducerInfo.TimeFilter.values()) {
					items[k] = filter.getChnName();
					k++;
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, items);
				new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (otxt != null && otxt instanceof TextView) {
							IntroducerInfo.TimeFilter f = IntroducerInfo.TimeFilter.getByIndex(item);
							if (!f.getEngName().equals(itroInfo.getFilter())) {
								String param = "filter=" + f.getEngName() + "&membercode=" + itroInfo.getIntroducerCode() + "&filterstate=" + itroInfo.getStateFilter() + "&includeSecondaryIntro="
										+ context.getIntent().getStringExtra("includeSecondaryIntro");
								onCommandChangedListener.onCommandChanged("BL_IntroducerProfitList", param);
								((TextView) otxt).setText(f.getChnName());
							}
						}
					}
				}).create().show();
			}
			break;
		case R.id.introducer_lay_type_filter:
			o = arg0.getTag();
			if (o != null && o instanceof IntroducerInfo) {
				String membercode = InitData.getMemberCode(context);
				if (!StringUtil.isEmpty(membercode)) {
					final Object otxt = arg0.getTag(R.id.introducer_lay_type_filter);
	
					final IntroducerInfo itroInfo = (IntroducerInfo) o;
	
					// The array is sized from the TimeFilter values but filled from the
					// RecordState values, so the two enums must have the same number of entries.
					int siz = IntroducerInfo.TimeFilter.values().length;
					String[] items = new String[siz];
					int k = 0;
	
					for (ConsumptionRecord.RecordState filter : ConsumptionRecord.RecordState.values()) {
						items[k] = filter.getChnName();
						k++;
					}
	
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, items);
					new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (otxt != null && otxt instanceof TextView) {
								ConsumptionRecord.RecordState f = ConsumptionRecord.RecordState.getByIndex(item);
								if (!f.getEngName().equals(itroInfo.getStateFilter())) {
									String param = "filter=" + itroInfo.getFilter() + "&membercode=" + itroInfo.getIntroducerCode() + "&filterstate=" + f.getEngName() + "&includeSecondaryIntro="
											+ context.getIntent().getStringExtra("includeSecondaryIntro");
									onCommandChangedListener.onCommandChanged("BL_IntroducerProfitList", param);
									((TextView) otxt).setText(f.getChnName());
								}
							}
						}
					}).create().show();
				}
			}
			break;
		case R.id.layout_item_funds:
			Object tagFunds = arg0.getTag(R.id.layout_item_funds);
			if (tagFunds != null && tagFunds instanceof IntroducerAccountFundsInfo) {
				IntroducerAccountFundsInfo fundsInfo = (IntroducerAccountFundsInfo)tagFunds;
				// Only funds entries with source type 101 open the client order.
				if (fundsInfo.SourceType == 101) {
					showClientOrderInfo(fundsInfo.SourceCode, fundsInfo.OrderMemberCode);
				}
			}
			break;
		case R.id.layout_cash_ledger:
			tag = arg0.getTag(R.id.layout_cash_ledger);
			if (tag != null && tag instanceof CashLedger) {
				CashLedger data = (CashLedger) tag;
				intent = RecordDetailActivity.getStartIntent(context, data);
				context.startActivity(intent);
			}
			break;
		case R.id.dicount_selection_relayout_first:
			tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantDiscountRule) {
				// Tapping the first-time discount again deselects it. Selecting it is refused when
				// the discount alone is larger than the order.
				if (discountRule.getIsSelectedFirst()) {
					discountRule.setSelectedFirst(false);
					Log.i("onClick", "setSelectedFirst(false)");
				} else if (discountRule.getFirstTimeDiscount() > mOrderBaseTotalPrice) {
					JJHUtil.showToast(context, "选择的优惠不能大于订单总额");
                    return;
				} else if (discountRule.getCanUsingWithCoupon() == 0 && selectCouponAmount >= 0.01) {
					unselectAllCoupons();
					discountRule.setSelectedFirst(true);
				} else if (discountRule.getIsSelectedRate() && discountRule.getCanFirstAndKickback() == 0) {
					discountRule.setSelectedRate(false);
					discountRule.setSelectedFirst(true);
				} else {
					// Both checks compare against the order total plus the amount that takes no
					// discount. The first check leaves out vouchers and the second includes them,
					// so each shows a different message.
					if (selectCouponAmount + selectDiscountAmount + discountRule.getFirstTimeDiscount() > mOrderBaseTotalPrice + notDiscountAmount) {
						JJHUtil.showToast(context, "选择的优惠不能大于订单总额");
						return;
					}
					if (selectCouponAmount + selectDiscountAmount + discountRule.getFirstTimeDiscount() + selectedVoucherAmount > mOrderBaseTotalPrice + notDiscountAmount) {
						JJHUtil.showToast(context, "选择的优惠、红包及现金券不能大于订单总额");
						return;
					}
					discountRule.setSelectedFirst(true);
					Log.i("onClick", "setSelectedFirst(true)");
				}
				// The discount total is recomputed from the rule after every change. For
				// direct-pay orders, coupons are recalculated too and dropped if they no longer
				// fit.
				selectDiscountAmount = discountRule.calDiscountBySelected(discountRule.getTotalAmount());
				if (isDirectPay) {
					calculationDirectPayCouponAndUnselectIfNeed();
					updateSelectedCouponInfoBarFloat(null);
				}

				notifyDataSetChanged();
			}
			break;
		case R.id.dicount_selection_relayout_kickback:
			tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantDiscountRule) {
				if (discountRule.getIsSelectedRate()) {
					discountRule.setSelectedRate(false);
					Log.i("onClick", "setSelectedRate(false)");
				} else if (discountRule.getCanUsingWithCoupon() == 0 && selectCouponAmount >= 0.01) {
					unselectAllCoupons();
					discountRule.setSelectedRate(true);
				} else if (discountRule.getIsSelectedFirst() && discountRule.getCanFirstAndKickback() == 0) {
					discountRule.setSelectedFirst(false);
					discountRule.setSelectedRate(true);
				} else {
					// The kickback is computed in advance on the base total, and three limits are
					// checked in order: against the base total alone, then with red-packet
					// coupons, then with vouchers.
					if (selectDiscountAmount + discountRule.supposeKikback(mOrderBaseTotalPrice) > mOrderBaseTotalPrice) {
						JJHUtil.showToast(context, "选择的优惠不能大于订单总额");
						return;
					}
					if (selectCouponAmount + selectDiscountAmount + discountRule.supposeKikback(mOrderBaseTotalPrice) > mOrderBaseTotalPrice + notDiscountAmount) {
						JJHUtil.showToast(context, "选择的优惠与红包不能大于订单总额");
						return;
					}
					if (selectCouponAmount + selectDiscountAmount + discountRule.supposeKikback(mOrderBaseTotalPrice) + selectedVoucherAmount > mOrderBaseTotalPrice + notDiscountAmount) {
						JJHUtil.showToast(context, "选择的优惠、红包及现金券不能大于订单总额");
						return;
					}
					discountRule.setSelectedRate(true);
					Log.i("onClick", "setSelectedRate(true)");
				}
				selectDiscountAmount = discountRule.calDiscountBySelected(discountRule.getTotalAmount());
				if (isDirectPay) {
					calculationDirectPayCouponAndUnselectIfNeed();
					updateSelectedCouponInfoBarFloat(null);
				}
				notifyDataSetChanged();
			}
			break;
		case R.id.coupon_selection_relayout:
			tag = arg0.getTag();
			if (tag != null && tag instanceof MemberCoupon) {
				final MemberCoupon coupon = (MemberCoupon) tag;
				final CheckBox box = (CheckBox) arg0.getTag(R.id.coupon_selection_checkbox);
				if (coupon.getIsSelected()) {
					// 取消勾选：若有被拆分使用的红包，先用退回的金额补足它
					if (mSplitedCoupon != null) {
						if (coupon.equals(mSplitedCoupon)) {
							selectCouponAmount -= coupon.getUsingAmount();
							mSplitedCoupon = null;
						} else {
							double availableAmount = mSplitedCoupon.getFreeAmount() - mSplitedCoupon.getUsingAmount();
							if (availableAmount > coupon.getUsingAmount()) {
								mSplitedCoupon.setUsingAmount(mSplitedCoupon.getUsingAmount() + coupon.getUsingAmount());
							} else {
								// If the freed amount is at least the split coupon's spare room,
								// the split coupon is filled to its full value and only the
								// remainder leaves the total. For example, with 4 spare and 5
								// being freed, the total drops by 1. Once full, the coupon is no
								// longer treated as split.
								selectCouponAmount -= coupon.getUsingAmount() - availableAmount;
								mSplitedCoupon.setUsingAmount(mSplitedCoupon.getFreeAmount());
								mSplitedCoupon = null;
							}
						}
					} else {
						selectCouponAmount -= coupon.getUsingAmount();
					}
					mapResultMap.remove(coupon.getMemberCouponCode());
					coupon.setIsSelected(false);
					coupon.setUsingAmount(0.0);
					box.setChecked(false);
					updateSelectedCouponInfoBarFloat(null);
					notifyDataSetChanged();
					break;
				}

				double otherSelectedAmount;
				// In voucher-only mode the "other" amount is the coupon total already chosen, and
				// otherwise it is the voucher total. Both caps below count this amount along with
				// the current selection.
				if (mSelectVoucherOnly) {
					otherSelectedAmount = selectedCouponAmount;
				} else {
					otherSelectedAmount = selectedVoucherAmount;
				}
				double add = coupon.getFreeAmount();
				boolean canUsingWithCoupon = canDiscountUsingWithCoupon;
				double maxUsingCouponAmount;
				// The cap works three ways. For an order that is not a direct-pay order, it is the
				// coupon's own limit plus the other amount. For a direct-pay order, it is computed
				// from the rule, and the discount is counted only when discounts can be combined
				// with coupons. A voucher with no coupons chosen may cover the whole order minus
				// the discount.
				if (!isDirectPay) {
					maxUsingCouponAmount = coupon.getMaxUsingAmount() + otherSelectedAmount;
				} else if (mSelectVoucherOnly) {
					if (selectedCouponAmount > 0) {
						maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(canUsingWithCoupon ? selectedDiscountAmount : 0.0);
					} else {
						maxUsingCouponAmount = mOrderBaseTotalPrice + notDiscountAmount - selectedDiscountAmount;
					}
				} else {
					maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(canUsingWithCoupon ? selectDiscountAmount : 0.0);
				}
				// Caps below one cent are set to zero, so fractions left over from double
				// arithmetic are treated as "no room left".
				if (maxUsingCouponAmount < 0.01) {
					maxUsingCouponAmount = 0;
				}
				String what;
				if (mSelectVoucherOnly) {
					what = "现金券";
				} else {
					what = "红包";
				}
				// The amount coupons may cover for a direct-pay order also includes the part of
				// the price that does not take discounts.
				double canCouponAmount = mOrderBaseTotalPrice;
				if (isDirectPay) {
					canCouponAmount += notDiscountAmount;
				}
				// 已选优惠且优惠不能与红包同用时，重新计算可用额度
				if (selectDiscountAmount > 0 && discountRule != null && discountRule.getCanUsingWithCoupon() == 0 && add > 0) {
					if (mDirectPayCouponRule == null) {
						maxUsingCouponAmount = coupon.getMaxUsingAmount();
					} else {
						maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(0.0);
					}
					if (maxUsingCouponAmount == 0) {
						JJHUtil.showToast(context, "选择的" + what + "将超出限额");
						break;
					}
					if (add > maxUsingCouponAmount) {
						add = maxUsingCouponAmount;
					}
					if (add > canCouponAmount) {
						add = canCouponAmount;
					}
				}
				if (maxUsingCouponAmount == 0) {
					JJHUtil.showToast(context, "选择的" + what + "将超出限额");
					break;
				}
				// These checks refuse the selection outright when the running totals already reach
				// a limit. The trimming below handles the case where only part of the coupon fits.
				if (selectCouponAmount + otherSelectedAmount >= maxUsingCouponAmount) {
					JJHUtil.showToast(context, "选择的" + what + "将超出限额");
					break;
				}
				if (selectCouponAmount + otherSelectedAmount >= canCouponAmount) {
					JJHUtil.showToast(context, "选择的" + what + "不能大于订单总额");
					break;
				}
				double tmpDiscountTotal;
				if (canUsingWithCoupon) {
					tmpDiscountTotal = selectDiscountAmount;
				} else {
					tmpDiscountTotal = 0;
				}
				// In voucher-only mode the discount total is always counted, whether or not
				// discounts combine with coupons.
				if (mSelectVoucherOnly) {
					tmpDiscountTotal = selectedDiscountAmount;
				}
				if (selectCouponAmount + otherSelectedAmount + tmpDiscountTotal >= canCouponAmount) {
					JJHUtil.showToast(context, "选择的优惠、红包及现金券不能大于订单总额");
					break;
				}
				// The amount added is trimmed so the totals do not go past either cap. For
				// example, with a cap of 50 and 45 already used, a coupon worth 20 adds only 5.
				if (selectCouponAmount + add + otherSelectedAmount > maxUsingCouponAmount) {
					add = maxUsingCouponAmount - selectCouponAmount - otherSelectedAmount;
				}
				if (selectCouponAmount + add + otherSelectedAmount + tmpDiscountTotal > canCouponAmount) {
					add = canCouponAmount - selectCouponAmount - otherSelectedAmount - tmpDiscountTotal;
				}
				// If trimming leaves nothing to add, the coupon is not selected.
				if (add <= 0) {
					JJHUtil.showToast(context, "选择的" + what + "将超出限额");
					break;
				}
				// 一次性使用的红包只能部分抵用时，先请用户确认
				boolean notFullyUse = add < coupon.getFreeAmount() && coupon.getIsUsedOneTime() == 1;
				if (notFullyUse) {
					final double usingAmount = add;
					String title = what + "将不完全使用";
					String message = "因" + what + "超额，该" + what + "(总额" + BaseActivity.getSimpleDoubleString(coupon.getFreeAmount(), 0.0) + "元)将当作"
							+ BaseActivity.getSimpleDoubleString(usingAmount, 0.0) + "元使用。您确定要勾选它吗？";
					MessageDialog confirmDialog = MessageDialog.buildApple(context, title, message, context.getString(R.string.button_ok), context.getString(R.string.button_cancel));
					confirmDialog.setOKClickButton(new OnClickListener() {
						public void onClick(View v) {
							onCouponSelected(coupon, usingAmount, box);
						}
					});
					confirmDialog.setCanceledOnTouchOutside(false);
					confirmDialog.show();
					break;
				}
				onCouponSelected(coupon, add, box);
			}
			break;

		case R.id.merchant_s_btn_info:

			tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantInfo) {
				MerchantInfo minfo = (MerchantInfo) tag;
				LoadServerDataAPI.loadMerchantInfoAndShow(context, minfo.getMerchantCode());
			}
			break;
		case R.id.merchant_s_btn_location:

			tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantInfo) {
				MerchantInfo minfo = (MerchantInfo) tag;
				intent = new Intent(context, MapActivity.class);
				intent.putExtra("code", minfo.getMerchantCode());
				intent.putExtra("name", minfo.getMerchantName());
				intent.putExtra("address", minfo.getAreaAddress());
				intent.putExtra("phone", minfo.getPhoneNumber());
				intent.putExtra("dis", minfo.getDistance());
				intent.putExtra("lng", minfo.getGpsLng());
				intent.putExtra("lat", minfo.getGpsLat());
				intent.putExtra("baidulng", minfo.getLocationX());
				intent.putExtra("baidulat", minfo.getLocationY());

				context.startActivity(intent);
			}
			break;
		case R.id.merchant_s_image:
			tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantInfo) {
				MerchantInfo minfo = (MerchantInfo) tag;
				LoadServerDataAPI.loadObjectExtPicturesAndShow(context, minfo.getMerchantCode());
			}
			break;
		case R.id.merchant_record_relayout:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				// Item type 2 opens a merchant through the shared helper. Type 34 picks the screen
				// by merchant type, and a tab value of "0" picks the shopping-cart detail screen.
				if (item.type == 2) {
					MerchantInfo info = (MerchantInfo) item.object;
					 JJHUtil.startMerchantActivity(context, info);
				} else if (item.type == 34) {
					MerchantInfo merchantInfo = (MerchantInfo) item.object;
					Intent intentView;
					switch (merchantInfo.mType) {
					case 1:// 酒店
						intentView = new Intent(context, HotelActivity.class);
						break;
					case 3:
						intentView = new Intent(context, DailyOptionsActivity.class);
						break;
					default:
						if (merchantInfo.getTab().equals("0")) {
							intentView = new Intent(context, MerchantDetailShoppingCartActivity.class);
						} else {
							intentView = new Intent(context, MerchantDetailActivity.class);
						}
					}
					intentView.putExtra("code", merchantInfo.getMerchantCode());
					context.getParent().startActivityForResult(intentView, 1003);
				}
			}
			break;
		case R.id.appraise_record_relayout:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				if (item.type == 8) {
					String membercode = InitData.getMemberCode(context);
					if (!StringUtil.isEmpty(membercode)) {
						WaitAppraiseInfo info = (WaitAppraiseInfo) item.object;
						intent = new Intent(context, AppraiseActivity.class);
						intent.putExtra("merchantcode", info.getMerchantCode());
						intent.putExtra("merchantname", info.getMerchantName());
						intent.putExtra("membercode", membercode);
						intent.putExtra("mustcomment", true);
						context.startActivityForResult(intent, 1);
					}
				}
			}
			break;
		case R.id.pub_product_merchants_list:
			Object pubProduct = arg0.getTag();
			if (pubProduct != null && pubProduct instanceof PublicProductInfo) {
				PublicProductInfo ppt = (PublicProductInfo) pubProduct;
				// A public product with exactly one merchant goes straight to that merchant.
				// Otherwise the merchant list is shown.
				if (ppt.getMerchantCount() == 1) {
					LoadServerDataAPI.loadMerchantInfoByPublicProductCodeAndShow(context, ppt.getProductCode());
				} else {
					intent = new Intent(context, MerchantsActivity.class);
					intent.putExtra("title", ppt.getProductName() + "的商家");
					intent.putExtra("publicproducttype", ppt.getProductCode());
					context.startActivity(intent);
				}
			}
			break;

		case R.id.consump_record_relayout:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				if (item.type == 7) {
					ConsumptionRecord info = (ConsumptionRecord) item.object;
					LoadServerDataAPI.loadMerchantInfoAndShow(context, info.getMerchantCode());
				}
			}
			break;
		case R.id.consump_button_appraise:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				if (item.type == 7) {
					String membercode = InitData.getMemberCode(context);
					if (!StringUtil.isEmpty(membercode)) {
						ConsumptionRecord info = (ConsumptionRecord) item.object;
						canAppraiseAndShow(context, info.getMerchantCode(), info.getMerchantName(), membercode, info.getSeqId());
					}
				}
			}
			break;
		case R.id.consump_button_applyfor_return:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				if (item.type == 7) {
					String membercode = InitData.getMemberCode(context);
					if (!StringUtil.isEmpty(membercode)) {
						ConsumptionRecord cinfo = (ConsumptionRecord) item.object;
						// A negative return status means no return has been requested yet, so the
						// apply screen opens. Any other status loads the current return state
						// instead.
						if (cinfo.getReturnStatus() < 0) {
							intent = new Intent(context, ApplyReturnActivity.class);
							intent.putExtra("merchantcode", cinfo.getMerchantCode());
							intent.putExtra("consumecode", cinfo.getSeqId());
							context.startActivityForResult(intent, 2);
						} else {
							loadReturnStatus(context, cinfo.getSeqId(), arg0);
						}
					}
				}
			}
			break;
		case R.id.merchant_button_all_comments:
			strFilter = "all";
		// The comment filter buttons use the same fall-through as the profit filters: the first
		// case reached sets strFilter, and the later checks leave it alone.
		case R.id.merchant_button_good_comments:
			if (strFilter == null) {
				strFilter = "good";
			}
		case R.id.merchant_button_communis_comments:
			if (strFilter == null) {
				strFilter = "communis";
			}
		case R.id.merchant_button_notgood_comments:
			if (strFilter == null) {
				strFilter = "notgood";
			}

			// The tag is cast to UserCommentHeaderInfo without a check, so every comment filter
			// button must be tagged with one. The product code is added to the request only when
			// the header has one.
			UserCommentHeaderInfo info = (UserCommentHeaderInfo) arg0.getTag();
			if (!strFilter.equals(info.getFilter()) && onCommandChangedListener != null) {
				String param = "filter=" + strFilter + "&first=false&merchantcode=" + info.getMerchantCode();
				String productCode = info.getProductCode();
				if (!StringUtil.isEmpty(productCode)) {
					param += "&productcode=" + productCode;
				}

				onCommandChangedListener.onCommandChanged("BL_MerchantComments", param);
			}
			break;
		case R.id.comment_button_delete:
			tag = arg0.getTag();
			if (tag != null) {
				final PullListItem item = (PullListItem) tag;
				MessageDialog dlg = MessageDialog.buildApple(context, null, "您确定要删除这条评价吗？", "确定", "取消");
				dlg.setOKClickButton(new OnClickListener() {

					public void onClick(View arg0) {
						deleteComment(context, item, pv);
					}
				});
				dlg.show();
			}
			break;
		case R.id.comment_icon_down:
			tag = arg0.getTag();
			Object otxt = arg0.getTag(R.id.comment_txt_comment);
			if (tag != null && otxt != null) {
				UserCommentInfo uinfo = (UserCommentInfo) tag;
				if (!uinfo.getIsBrief()) {
					((ImageView) arg0).setImageResource(R.drawable.ic_list_arrow_down);
					((TextView) otxt).setText(uinfo.getBriefComment());
					uinfo.setIsBrief(true);
				} else {
					((ImageView) arg0).setImageResource(R.drawable.ic_list_arrow_up);
					((TextView) otxt).setText(uinfo.getComment());
					uinfo.setIsBrief(false);
				}
			}
			break;
		case R.id.intro_auth_button_add:
			tag = arg0.getTag();
			if (tag != null && tag instanceof AuthorizeHeaderInfo) {
				if (!StringUtil.isEmpty(InitData.getMemberCode(context))) {
					ArrayList<IntroducerOrganizationInfo> orgs = ((AuthorizeHeaderInfo) tag).getOrgInfos();
					if (orgs != null && orgs.size() >= 1) {
						intent = new Intent(context, IntroducerAuthorizeActivity.class);
						ArrayList<String> codes = new ArrayList<String>();
						ArrayList<String> names = new ArrayList<String>();
						for (int n = 0; n < orgs.size(); n++) {
							IntroducerOrganizationInfo org1 = orgs.get(n);
							String code = org1.getOrganizationCode();
							// The "none" and "_all" entries are not real organizations and are
							// kept out of the lists passed on.
							if (!code.equals("none") && !code.equals("_all")) {
								codes.add(code);
								names.add(org1.getOrganizationName());
							}
						}
						// The current code is passed only when a single organization is selected,
						// not "_all".
						if (mAuthorizeHeaderInfo != null && !"_all".equals(mAuthorizeHeaderInfo.getCurrentOrgCode())) {
							intent.putExtra("currentcode", mAuthorizeHeaderInfo.getCurrentOrgCode());
						}

						intent.putStringArrayListExtra("codes", codes);
						intent.putStringArrayListExtra("names", names);

						context.startActivity(intent);
					}
				}
			}
			break;
		case R.id.intro_auth_button_delete:
			tag = arg0.getTag();
			if (tag != null) {
				final PullListItem item = (PullListItem) tag;
				MessageDialog dlg = MessageDialog.buildApple(context, null, "您确定要删除这条授权吗？", "确定", "取消");
				dlg.setOKClickButton(new OnClickListener() {
					public void onClick(View arg0) {
						String curr = "";
						if (mAuthorizeHeaderInfo != null) {
							curr = mAuthorizeHeaderInfo.getCurrentOrgCode();
						}
						deleteAuthorize(context, curr, item, pv);
					}
				});
				dlg.show();
			}
			break;
		case R.id.intro_auth_lay_org:
			tag = arg0.getTag();
			if (tag != null && tag instanceof AuthorizeHeaderInfo) {
				if (!StringUtil.isEmpty(InitData.getMemberCode(context))) {
					otxt = arg0.getTag(R.id.intro_auth_txt_org_name);
	
					final AuthorizeHeaderInfo aInfo = (AuthorizeHeaderInfo) tag;
					final ArrayList<IntroducerOrganizationInfo> orgs = aInfo.getOrgInfos();
					int siz = orgs.size();
					String[] items = new String[siz];
					for (int k = 0; k < siz; k++) {
						items[k] = orgs.get(k).getOrganizationName();
					}
	
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, items);
	
					final Object ot = otxt;
					new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int item) {
							if (ot != null && ot instanceof TextView) {
								String orgcode = orgs.get(item).getOrganizationCode();
								if (!StringUtil.isEmpty(orgcode) && !orgcode.equals(aInfo.getCurrentOrgCode())) {
									String param = "orgcode=" + orgcode;
									onCommandChangedListener.onCommandChanged("BL_IntroducerAuthorizeList", param);
								}
							}
						}
	
					}).create().show();
				}
			}
			break;
		case R.id.btn_action_1:
			tag = arg0.getTag();
			if (tag != null && tag instanceof PeccancyData) {
				PeccancyData data = (PeccancyData) tag;
				peccancyProcessMethod(data, false);
				refreshTabInfo();
			}
			break;
		case R.id.btn_action_2:
			tag = arg0.getTag();
			if (tag != null && tag instanceof PeccancyData) {
				PeccancyData data = (PeccancyData) tag;
				// Status 1 or 2 runs the peccancy process. Status 10 or 11 dials the agent, or the
				// service line when there is no agent phone. Status 20 confirms with the server.
				// Any other status does nothing.
				switch (data.mStatus) {
				case 1:
				case 2:
					peccancyProcessMethod(data, true);
					refreshTabInfo();
					break;
				case 10:
				case 11:
					String phone = data.mAgentPhone;
					if (StringUtil.isEmpty(phone)) {
						phone = ConstantPool.TEL_SERVICE;
					}
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					context.startActivity(intent);
					LoadServerDataAPI.recordCallMerchant(context, phone);
					break;
				case 20:
					JSONObject json = new JSONObject();
					try {
						json.put("CityCode", InitData.getLocationInfo().getCurrentCityCode());
						json.put("MemberCode", data.mMemberCode);
						json.put("OrderCode", data.mOrderCode);
						json.put("PeccancyCode", data.mPeccancyCode);
					} catch (JSONException e) {
						Log.e("PECCANCY_PROCESS_CONFIRM", e.getMessage());
					}
					LoadServerDataAPI.loadDataFromServer(context, "ORD_MemberVehiclePeccancyConfirm", json.toString(), new DataLoadedCallback() {
						@Override
						public void dataLoadedCallback(String errorMessage, String resultMessage) {
							if (((BaseActivity) context).isResponseOk(errorMessage, resultMessage, true)) {
								try {
									String info = new JSONObject(resultMessage).optString("info");
									if (StringUtil.isEmpty(info)) {
										JJHUtil.showToast(context, "操作成功！");
									} else {
										JJHUtil.showToast(context, info);
									}
									((CommonListActivity) context).onRefresh();
									refreshTabInfo();
								} catch (JSONException e) {
									Log.e("PECCANCY_PROCESS_CONFIRM", e.getMessage());
								}
							}
						}
					}, ConstantPool.getUrlVechile());
					break;
				default:
					break;
				}
			}
			break;
		case R.id.layout_order_title:
			tag = arg0.getTag();
			if (tag != null && tag instanceof PeccancyData) {
				PeccancyData data = (PeccancyData) tag;
				intent = CarOrderDetailActivity.getStartIntent(context, data.mOrderCode, InitData.getLocationInfo().getCurrentCityCode());
				context.startActivity(intent);
			}
			break;
		case R.id.product_btn_info:
			tag = arg0.getTag();
			if (tag != null && tag instanceof ProductExtendInfo) {
				ProductExtendInfo pinfo = (ProductExtendInfo) tag;
				// Hotel (1) and instant LBS (3) types open the merchant screen only when a
				// merchant code exists. Every other type opens product info.
				switch (pinfo.getMerchantType()) {
				case 1:// 酒店
					if (!StringUtil.isEmpty(pinfo.getMerchantCode())) {
						intent = new Intent(context, HotelActivity.class);
						intent.putExtra("code", pinfo.getMerchantCode());
						context.startActivity(intent);
					}
					break;
				case 3:// 即时LBS
					if (!StringUtil.isEmpty(pinfo.getMerchantCode())) {
						intent = new Intent(context, DailyOptionsActivity.class);
						intent.putExtra("code", pinfo.getMerchantCode());
						context.startActivity(intent);
					}
					break;
				default:
					intent = ProductInfoActivity.getStartIntent(context, context.getString(R.string.string_product_info), pinfo.getProductCode(), pinfo.getMerchantType(), false, pinfo.getMerchantCode());
					context.startActivity(intent);
					break;
				}
			}
			break;
		}
	}
}
