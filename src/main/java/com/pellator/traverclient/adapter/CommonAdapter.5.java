package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.CommonTabViewActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberCoupon;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.MyOrderDetailData;
import com.pellator.traverclient.data.PeccancyData;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.MaterialDialog;
import com.pellator.traverclient.widget.PullDownListView;
import com.pellator.traverclient.widget.PullListItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener {

	private boolean canDiscountUsingWithCoupon;
	private double notDiscountAmount;
	private double selectedDiscountAmount;
	private double selectedCouponAmount;
	private double selectedVoucherAmount;
	private boolean mSelectVoucherOnly = false;
	private String mCouponAndVoucherTips = "";
	private boolean isDirectPay = false;
	private DirectPayCouponRule mDirectPayCouponRule;
	
	public interface OnCommandChangedListener {
		/**
		 * 命令变动，有命令变动可走统一接口。
		 */
		public void onCommandChanged(String cmd, String param);
		
		public void dataPlus(String jsonResult);
	};

	private volatile List<PullListItem> m_items;
	private Activity context;
	private double selectCouponAmount = 0;
	private double selectDiscountAmount = 0;
	private MemberCoupon mSplitedCoupon;
	private Map<Integer, MemberCoupon> mCouponMap = new HashMap<Integer, MemberCoupon>();
	
	private MerchantDiscountRule discountRule;
	
	private double mOrderBaseTotalPrice;

	private TextView mTxtSelectedCouponDescFloat;

	private TextView mTxtSelectedCouponTotalFloat;

	private HashMap<String, String> mapResultMap;

	private boolean mShouldBlockPrice;

	public void setDefaultSelected(String defaultSelectedJson) {
		try {
			JSONObject jsonObject = new JSONObject(defaultSelectedJson);
			// A missing base price defaults to 0.01 rather than 0, so the payable-amount checks
			// below still see a positive price.
			mOrderBaseTotalPrice = jsonObject.optDouble("baseTotalPrice", 0.01);
			isDirectPay = jsonObject.optBoolean("isDirectPay");
			notDiscountAmount = jsonObject.optDouble("notDiscountAmount", 0);
			selectedDiscountAmount = jsonObject.optDouble("selectedDiscountAmount", 0);
			selectedCouponAmount = jsonObject.optDouble("selectedCouponAmount", 0);
			selectedVoucherAmount = jsonObject.optDouble("selectedVoucherAmount", 0);
			canDiscountUsingWithCoupon = jsonObject.optBoolean("canDiscountUsingWithCoupon");
			boolean isFirstSelected = jsonObject.optBoolean("isFirstSelected");
			boolean	isKickbackSelected = jsonObject.optBoolean("isKickbackSelected");
			
			// Only the first type 30 item is used; the break stops the loop whether or not it
			// holds a MerchantDiscountRule.
			for (int i = 0; i < m_items.size(); i++) {
				PullListItem item = m_items.get(i);
				// 30: discount rule item
				if (item.type == 30) {
					if (item.object != null && item.object instanceof MerchantDiscountRule) {
						discountRule = (MerchantDiscountRule) item.object;
						
						discountRule.setSelectedFirst(isFirstSelected);
						discountRule.setSelectedRate(isKickbackSelected);
						
						discountRule.inited = true;
						selectDiscountAmount = discountRule.calDiscountBySelected(discountRule.getTotalAmount());

						Log.i("setDefaultSelected", "after set, isFirstDiscountSelected = " + isFirstSelected + ", isKickbackDiscountSelected = " + isKickbackSelected + ", inited = " + discountRule.inited);
						Log.i("setDefaultSelected", "discountRule = " + discountRule);
					} else {
						Log.e("CommonAdapter", "setDefaultSelected() Error: m_items isn't contains MerchantDiscountRule!");
					}
					break;
				}
			}
			
			JSONObject directPayJson = jsonObject.optJSONObject("DirectPay");
			if (directPayJson != null) {
				mDirectPayCouponRule = new DirectPayCouponRule();
				mDirectPayCouponRule.mSupportUseCoupon = directPayJson.optBoolean("SupportUseCoupon");

				if (mDirectPayCouponRule.mSupportUseCoupon) {
					// With no LimitAmount the limit defaults to Double.MAX_VALUE, so the
					// non-increment branch never reaches it and the increment branch gives 0
					// steps: no coupon can be used.
					mDirectPayCouponRule.mLimitAmount = directPayJson.optDouble("LimitAmount", Double.MAX_VALUE);
					mDirectPayCouponRule.mMaxUsingCouponAmount = directPayJson.optDouble("MaxUsingCouponAmount", 0d);
					mDirectPayCouponRule.mIsCouponIncrement = directPayJson.optBoolean("IsIncrement");
					mDirectPayCouponRule.mNotDiscountAmount = directPayJson.optDouble("NotDiscountAmount", 0d);
				}
			}
			
			JSONArray couponCodesArray = jsonObject.optJSONArray("selectedCoupons");
			// Without a selectedCoupons array the method returns here, so the split coupon, the
			// voucher-only flag, the tips text and the direct-pay check are all left at their old
			// values.
			if (couponCodesArray == null)
				return;

			List<String> selectedCoupons = new LinkedList<String>();
			for (int i = 0; i < couponCodesArray.length(); i++) {
				String couponCodes = couponCodesArray.getString(i);
				if (!StringUtil.isEmpty(couponCodes))
					selectedCoupons.add(couponCodes);
			}
			
			String splitedCouponCode = jsonObject.optString("splitedCouponCode");

			// 根据couponCodes选中代金券
			mapResultMap = new HashMap<String, String>();
			for (int i = 0; i < m_items.size(); i++) {
				PullListItem item = m_items.get(i);
				// 28: coupon item
				if (item.type == 28) {
					// Type 28 items are cast to MemberCoupon without a check; any other object
					// here throws ClassCastException, which the JSONException handler does not
					// catch.
					MemberCoupon coupon = (MemberCoupon) item.object;
					
					// The map is keyed by list position, so unselectAllCoupons can only find
					// coupons while m_items keeps the same order and size.
					mCouponMap.put(i, coupon);
					
					String couponCode = coupon.getMemberCouponCode();
					
					if (!StringUtil.isEmpty(couponCode)) {
						// 记录拆分券
						if (couponCode.equals(splitedCouponCode)) {
							mSplitedCoupon = coupon;
						}
						// 遍历代金券，若在默认选中列表中，添加到选中数据集中
						for (int j = 0; j < selectedCoupons.size(); j++) {
							if (couponCode.equals(selectedCoupons.get(j))) {
								coupon.setIsSelected(true);
								coupon.setUsingAmount(coupon.getFreeAmount());
								
								// Removing the matched code means each code selects at most one
								// coupon; the break right after keeps the shifted indexes of the
								// list from being skipped.
								selectedCoupons.remove(j);
								
								selectCouponAmount += coupon.getUsingAmount();
								
								mapResultMap.put(coupon.getMemberCouponCode(),
										coupon.getUsingAmount() + "");
								
								Log.i("setDefaultSelected", "after set, coupon(" + couponCode + ") is selected");
								Log.i("setDefaultSelected", "coupon = " + coupon);
								
								break;
							}
						}
					}
				}
			}
			
			if (mSplitedCoupon != null) {
				double remainingAmount = jsonObject.optDouble("splitedRemainingAmount", 0d);
				// The split coupon is only partly spent: the server reports how much of its face
				// value is left, so the using amount is face value minus remainder, e.g. 50 with
				// 20 remaining gives 30, and the selected total drops by the same 20.
				double usingAmount = mSplitedCoupon.getFreeAmount() - remainingAmount;
				mSplitedCoupon.setUsingAmount(usingAmount);
				// selectCouponAmount was already raised by the full face value in the loop above,
				// so only the remainder is taken back here; this relies on the split coupon also
				// being in selectedCoupons.
				selectCouponAmount -= remainingAmount;
				
				mapResultMap.put(mSplitedCoupon.getMemberCouponCode(), usingAmount + "");
			}
			
			mSelectVoucherOnly = jsonObject.optBoolean("selectVoucherOnly");
			mCouponAndVoucherTips = jsonObject.optString("couponAndVoucherTips");
			
			if (isDirectPay && !mSelectVoucherOnly) {
				calculationDirectPayCouponAndUnselectIfNeed();
			}
		} catch (JSONException e) {
			Log.e("CommonAdapter", "setDefaultSelected(): Parse JSON error, json = " + defaultSelectedJson);
		}
	}

	public CommonAdapter(Activity _context, List<PullListItem> list_items,
			PullDownListView listView, String defaultSelectedJson) {
		this(_context, list_items, listView);
		
		setDefaultSelected(defaultSelectedJson);
	}

	private void calculationDirectPayCouponAndUnselectIfNeed() {
		// Vouchers share the direct-pay coupon cap, so the amount already taken by vouchers is
		// subtracted from it before the selected coupons are checked.
		double maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(selectDiscountAmount) - selectedVoucherAmount;
		double canCouponAmount = mOrderBaseTotalPrice - selectDiscountAmount + notDiscountAmount - selectedVoucherAmount;
		
		// When the restored coupons exceed either the rule's cap or the amount still payable,
		// every coupon is cleared rather than trimmed one by one.
		if (maxUsingCouponAmount <= 0 || selectCouponAmount > maxUsingCouponAmount || selectCouponAmount > canCouponAmount)
			unselectAllCoupons();

	}

	private double calDirectPayMaxUsingCouponAmount(double discountTotal) {
		double canCouponAmount = mOrderBaseTotalPrice - discountTotal + notDiscountAmount;
		double maxUsingCouponAmount = 0;
		
		// Returns 0 when there is no direct-pay rule, coupons are not supported, nothing is left
		// to pay, or the limit is not positive; the last check also keeps the increment division
		// away from zero or a negative limit.
		if (mDirectPayCouponRule == null || !mDirectPayCouponRule.mSupportUseCoupon || canCouponAmount <= 0 || mDirectPayCouponRule.mLimitAmount <= 0)
			return maxUsingCouponAmount;
		
		if (mDirectPayCouponRule.mIsCouponIncrement) {
			// In increment mode every full step of mLimitAmount allows another
			// mMaxUsingCouponAmount, e.g. 250 payable with a limit of 100 and a max of 10 gives
			// (int)2.5 = 2 steps, so 20; the int cast drops the partial step.
			maxUsingCouponAmount = (int)(canCouponAmount / mDirectPayCouponRule.mLimitAmount) 
					* mDirectPayCouponRule.mMaxUsingCouponAmount;
		} else if (canCouponAmount >= mDirectPayCouponRule.mLimitAmount) {
			maxUsingCouponAmount = mDirectPayCouponRule.mMaxUsingCouponAmount;
		}
		
		return maxUsingCouponAmount;
	}

	private void unselectAllCoupons() {
		if (mapResultMap != null)
			mapResultMap.clear();
		if (mCouponMap != null) {
			int size = getCount();
			for (int i = 0; i < size; i++) {
				if (mCouponMap.containsKey(i)) {
					MemberCoupon coupon = mCouponMap.get(i);
					coupon.setIsSelected(false);
					coupon.setUsingAmount(0.0);
				}
			}
		}
		
		selectCouponAmount = 0;
		
		mSplitedCoupon = null;
		
		updateSelectedCouponInfoBarFloat(null);
	}

	private class DirectPayCouponRule {
		public double mLimitAmount;
		public double mMaxUsingCouponAmount;
		public boolean mIsCouponIncrement;
		public double mNotDiscountAmount;
		public boolean mSupportUseCoupon;
	}
	
	private void peccancyProcessMethod(final PeccancyData peccancyData, final boolean isSelf) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CityCode", InitData.getLocationInfo().getCurrentCityCode());
			jsonObject.put("MemberCode", peccancyData.mMemberCode);
			jsonObject.put("OrderCode", peccancyData.mOrderCode);
			jsonObject.put("PeccancyCode", peccancyData.mPeccancyCode);
			// "4" asks for the violation to be handled by the member, "2" for it to be handed
			// over.
			jsonObject.put("ProcessMethod", isSelf ? "4" /* 自行处理 */
					: "2" /* 托管 */);
		} catch (JSONException e) {
			Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
		}

		LoadServerDataAPI.loadDataFromServer(context, "ORD_MemberVehiclePeccancyProcess",
				jsonObject.toString(), new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMsg,
							String resultJsonString) {

						// The true flag is passed on to isResponseOk; a successful result
						// refreshes the list, which assumes the context is a CommonListActivity.
						if (((BaseActivity) context).isResponseOk(errorMsg,
								resultJsonString, true)) {
							try {
								JSONObject jsonObject = new JSONObject(resultJsonString);
								
								String result = jsonObject.optString("Result");
								if ("Success".equals(result)) {
									JJHUtil.showToast(context, "操作成功！");
									
									((CommonListActivity)context).onRefresh();
								} else {
									String info = jsonObject.optString("info");
									if (StringUtil.isEmpty(info))
										info = "操作失败，请联系客服";
									
									JJHUtil.showToast(context, info);
								}
							} catch (JSONException e) {
								Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
							}
						}
					}
				}, ConstantPool.getUrlVechile());
	}
	
	private void refreshTabInfo() {
		
		// Tab info lives in the parent activity, which must be a CommonTabViewActivity whenever it
		// exists.
		Activity activity = context.getParent();
		if (activity != null) {
			((CommonTabViewActivity) activity).loadTabInfo();
		}
	}

	private void onCouponSelected(MemberCoupon coupon, double usingAmount , CheckBox cb_checkbox) {
		// When the discount rule cannot be combined with coupons, choosing a coupon with a
		// positive amount drops both discount options and resets the discount total to 0.
		if (selectDiscountAmount > 0 && discountRule != null && discountRule.getCanUsingWithCoupon() == 0 && usingAmount > 0) {
			discountRule.setSelectedFirst(false);
			discountRule.setSelectedRate(false);
			selectDiscountAmount = 0;
		}
		coupon.setIsSelected(true);
		coupon.setUsingAmount(usingAmount);
		
		cb_checkbox.setChecked(true);
		
		if (coupon.isSplited())
			mSplitedCoupon = coupon;
		
		// mapResultMap is created only in setDefaultSelected, so this needs that method to have
		// run past its early return.
		mapResultMap.put(coupon.getMemberCouponCode(), usingAmount + "");
		
		selectCouponAmount += usingAmount;
		
		updateSelectedCouponInfoBarFloat(null);
		
		CommonAdapter.this.notifyDataSetChanged();
	}
	
	private void updateSelectedCouponInfoBarFloat(String availableCouponAmount) {
		
		if (isDirectPay) {
			double maxUsingCouponAmount = 0;
			
			// In voucher-only mode the cap comes from the values passed in: the rule's cap minus
			// coupons already chosen, or, with no coupons, the whole payable amount; that branch
			// assumes mDirectPayCouponRule was set.
			if (mSelectVoucherOnly) {
				if (selectedCouponAmount > 0) {
					maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(selectedDiscountAmount) - selectedCouponAmount;
				} else {
					maxUsingCouponAmount = mOrderBaseTotalPrice + mDirectPayCouponRule.mNotDiscountAmount - selectedDiscountAmount;
				}
			} else {
				maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(selectDiscountAmount) - selectedVoucherAmount;
			}
			
			// Amounts under one cent are shown as 0 so rounding leftovers do not show as a tiny
			// available amount.
			maxUsingCouponAmount = maxUsingCouponAmount < 0.01 ? 0 : maxUsingCouponAmount;
			availableCouponAmount = BaseActivity.getSimpleDoubleString(maxUsingCouponAmount, 0.0);
		}

		if (mTxtSelectedCouponDescFloat != null && availableCouponAmount != null) {
			String couponSelectedDescStringFormat = context
					.getString(mSelectVoucherOnly ? R.string.string_voucher_selected
							: R.string.string_coupon_selected);
			couponSelectedDescStringFormat = couponSelectedDescStringFormat
					.replace("%m", mShouldBlockPrice ? context
							.getString(R.string.block_price)
							: availableCouponAmount);
			mTxtSelectedCouponDescFloat.setText(couponSelectedDescStringFormat);
		}

		if (mTxtSelectedCouponTotalFloat != null) {
			String couponSelectedTotalString = "";
			if (mShouldBlockPrice)
				couponSelectedTotalString = BaseActivity.getBlockMoneyString();
			else
				couponSelectedTotalString = BaseActivity.getSimpleDoubleMoneyString(selectCouponAmount);

			mTxtSelectedCouponTotalFloat.setText(couponSelectedTotalString);
		}
	}
	
	private void showClientOrderInfo(String orderCode, String memberCode) {
		((BaseActivity) context).showLoadingFaceView();

		JSONObject params = new JSONObject();
		try {
			params.put("ordercode", orderCode);
			params.put("membercode", memberCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LoadServerDataAPI.loadDataFromServer(context, "ORD_MemberOrderInfo",
				params.toString(), new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMsg,
							String resultJsonString) {

						if (((BaseActivity) context).isResponseOk(errorMsg,
								resultJsonString)) {
							try {
								JSONObject orderObj = new JSONObject(
										resultJsonString);

								JSONObject jsonObject = null;
								jsonObject = orderObj.optJSONObject("Order");

								MyOrderDetailData data = MyOrderDetailData
										.parseBaseData(jsonObject);

								data.parseBase(jsonObject);
								
								ArrayList<String> infos = new ArrayList<String>();
								infos.add(context.getString(R.string.order_no_) + "："
										+ data.getOrderCode());
								
								String phoneNumber = jsonObject.optString("phoneNumber");
								infos.add(context.getString(R.string.phone_number) + "："
										+ Utility.getEncryptedPhone(phoneNumber));
								
								String formatDate = TimeUtils.getNewFormatDate(
										data.getPayTime(), "yyyy-MM-dd HH:mm:ss",
										"yyyy-MM-dd HH:mm");
								infos.add(context.getString(R.string.order_time_2) + "："
										+ formatDate);
								
								infos.add(context.getString(R.string.merchant_name) + "：" + data.mMerchantName);
								
								String productName = data.getProductName();
								// A product named "DirectPay" is shown with the localized
								// direct-pay label instead of the raw name.
								if ("DirectPay".equals(productName))
									productName = context.getString(R.string.direct_pay);
								infos.add(context.getString(R.string.product_name) + "："
										+ productName);
								
								infos.add(context.getString(R.string.order_amount) + "："
										+ BaseActivity.getFormatDoubleMoneyString(data.mTotalAmount));
								infos.add(context.getString(R.string.discount_amount) + "："
										+ BaseActivity.getFormatDoubleMoneyString(Double.valueOf(Utility.convertDouble(data.getDiscountAmout()) + Utility.convertDouble(data.mDailyRentDiscountAmount))));
								infos.add(context.getString(R.string.coupon_and_voucher) + "："
										+ BaseActivity.getFormatDoubleMoneyString(data.getCouponAmount()));
								infos.add(context.getString(R.string.pay_amount) + "："
										+ BaseActivity.getFormatDoubleMoneyString(data.mNeedPayAmount));
								// The refund line is shown only when the refund amount is
								// positive.
								if (Utility.convertDouble(data.getReturnAmount()) > 0)
									infos.add(context.getString(R.string.return_amount) + "："
											+ BaseActivity.getFormatDoubleMoneyString(data.getReturnAmount()));
								
								MaterialDialog m = new MaterialDialog(context);
								m.showInfoList(context.getString(R.string.order_info), infos);
							} catch (JSONException e) {
								e.printStackTrace();
								JJHUtil.showToast(context,
										context.getString(R.string.data_error));
							}
						}
					}
				});
	}
}
