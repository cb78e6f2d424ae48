/*
 * Shows a member's coupons as a pull-down list on top of SimpleListHelper. parseData reads a JSON
 * reply holding a "count" and entries "coupon_1" to "coupon_N". Each entry becomes a CouponInfo
 * and then a row map in getDataMap, and the key and view-ID arrays bind that map into item_coupon
 * rows. The ViewBinder adds price styling and, for unused coupons, colours and a row click
 * listener. onClick resolves a click to a list position and hands it to onItemClick, which picks
 * the next screen from the coupon type. The colour fields are filled only in setContext, so it
 * must run before rows are bound.
 */
package com.pellator.traverclient.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pellator.traverclient.CarHomeActivity;
import com.pellator.traverclient.MerchantsActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.SimpleListActivity;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.widget.PullDownListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponListHelper extends SimpleListHelper {

    private int mBlackColor;
    private int mBrownColor;

    /**
     * Set when the list param contains "unused"; only then are rows coloured and made clickable in
     * the binder, and only then can onClick fire.
     */
    private boolean mIsUnused = false;

    public CouponListHelper(String title, String param) {
        super(title, "CMD_MemberCoupons", param);
        // A plain substring test, so any param containing "unused" matches; a null param leaves
        // the flag false.
        if (param != null && param.contains("unused")) {
            mIsUnused = true;
        }
    }

    @Override
    public void setContext(SimpleListActivity context) {
        super.setContext(context);
        Resources res = context.getResources();
        // Cached once so the binder does not look up resources for every row.
        mBlackColor = res.getColor(R.color.primary_text);
        mBrownColor = res.getColor(R.color.btn_brown_normal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            ViewParent parent = v.getParent();
            // The listener sits on the row container, not on the list, so walk up the ancestors
            // until the PullDownListView is found; if none is found the click is dropped.
            while (parent != null && !(parent instanceof PullDownListView)) {
                parent = parent.getParent();
            }
            if (parent != null) {
                PullDownListView list = (PullDownListView) parent;
                int position = list.getPositionForView(v);
                // getPositionForView gives INVALID_POSITION for a view that is no longer attached
                // to a list row, and such a click is ignored.
                if (position != AdapterView.INVALID_POSITION) {
                    onItemClick(list, v, position, list.getItemIdAtPosition(position));
                }
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header rows, so subtract them; with one header, a click at position
        // 0 gives index -1 and is logged and ignored.
        int index = position - ((PullDownListView) parent).getHeaderViewsCount();
        if (index < 0) {
            Log.e(TAG, "onItemClick(): index = " + index);
            return;
        }

        // 行的数据是 getDataMap 生成的 map，券本身放在 "coupon" 下
        Object data = ((HashMap<?, ?>) parent.getItemAtPosition(position)).get("coupon");
        if (data != null && data instanceof CouponInfo) {
            CouponInfo ci = (CouponInfo) data;
            boolean isCouponAvailable = true;
            Intent intent = null;
            String typecode = null;
            String merchantcodes = null;
            // Type 0 opens the car home screen. Type 1 uses merchant codes, else the merchant
            // type, else "_all". Type 2 always uses "_all". Type 3 needs a merchant type and type
            // 4 needs merchant codes, otherwise the coupon is unavailable. Any other type is
            // unavailable.
            switch (ci.mCouponType) {
            case 0:
                intent = new Intent(mContext, CarHomeActivity.class);
                break;
            case 1:
                if (!StringUtil.isEmpty(ci.mMerchantCodes)) {
                    merchantcodes = ci.mMerchantCodes;
                } else if (!StringUtil.isEmpty(ci.mMerchantType)) {
                    typecode = ci.mMerchantType;
                } else {
                    typecode = "_all";
                }
                break;
            case 2:
                typecode = "_all";
                break;
            case 3:
                if (!StringUtil.isEmpty(ci.mMerchantType)) {
                    typecode = ci.mMerchantType;
                } else {
                    isCouponAvailable = false;
                }
                break;
            case 4:
                if (!StringUtil.isEmpty(ci.mMerchantCodes)) {
                    merchantcodes = ci.mMerchantCodes;
                } else {
                    isCouponAvailable = false;
                }
                break;
            default:
                isCouponAvailable = false;
                break;
            }
            if (!isCouponAvailable) {
                Toast.makeText(mContext, mContext.getString(R.string.coupon_unavailable_message), Toast.LENGTH_SHORT)
                        .show();
            } else if (ci.mCouponType == 0) {
                // Inside a hosting parent activity the launch goes through the parent so that the
                // result is delivered to it.
                if (mContext.getParent() != null) {
                    mContext.getParent().startActivityForResult(intent, 1006);
                } else {
                    mContext.startActivityForResult(intent, 1006);
                }
            } else {
                intent = new Intent(mContext, MerchantsActivity.class);
                // Merchant codes take precedence over the type code; the extra carries
                // ci.mMerchantCodes, which is the same value stored in merchantcodes.
                if (!StringUtil.isEmpty(merchantcodes)) {
                    intent.putExtra("merchantcodes", ci.mMerchantCodes);
                } else if (!StringUtil.isEmpty(typecode)) {
                    intent.putExtra("typecode", typecode);
                } else {
                    JJHUtil.showToast(mContext, mContext.getString(R.string.coupon_unavailable_message));
                    return;
                }
                intent.putExtra("title",
                        mContext.getString(
                                ci.mIsCashCoupon ? R.string.send_vouchers_merchants_title
                                        : R.string.send_coupons_merchants_title));
                intent.putExtra("isCouponAvailableMerchants", true);
                // Cash coupons use request code 1026 and all other coupons use 1006, so the caller
                // can tell the two returns apart.
                int requestCode = ci.mIsCashCoupon ? 1026 : 1006;
                if (mContext.getParent() != null) {
                    mContext.getParent().startActivityForResult(intent, requestCode);
                } else {
                    mContext.startActivityForResult(intent, requestCode);
                }
            }
        } else {
            Log.e(TAG, "onItemClick(): data = " + data);
        }
    }

    /**
     * Get the layout ID of the list item.
     */
    @Override
    public int getItemLayout() {
        return R.layout.item_coupon;
    }

    /**
     * Get the array of data keys.
     */
    @Override
    public String[] getFromDataKeys() {
        return new String[]{"name", "price", "unit", "note", "date"};
    }

    /**
     * Get the array of IDs of the layout resources to which the data should be
     * bound.
     */
    @Override
    public int[] getToViewIds() {
        return new int[]{R.id.txt_coupon_name, R.id.txt_coupon_price, R.id.txt_coupon_unit, R.id.txt_coupon_note,
                R.id.txt_coupon_usage_date};
    }

    /**
     * Get the view binder stands for the corresponding data key.
     */
    @Override
    public SimpleAdapter.ViewBinder getViewBinder() {
        return new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // Returning false lets SimpleAdapter apply its default text binding; returning
                // true means this binder has set the view itself.
                switch (view.getId()) {
                case R.id.txt_coupon_name:
                    if (mIsUnused) {
                        ((TextView) view).setTextColor(mBlackColor);
                        ((View) view.getParent()).setOnClickListener(CouponListHelper.this);
                    }
                    // fall through
                case R.id.txt_coupon_note:
                case R.id.txt_coupon_usage_date:
                    // Use default binder.
                    break;
                case R.id.txt_coupon_price:
                    // For example, a price string "12.5" gets the span from index 2, so ".5" is
                    // drawn at 61.8% of the normal size and the whole part stays full size.
                    String price = BaseActivity.getSimpleDoubleString(data,
                            BigDecimal.ZERO.doubleValue());
                    if (price.contains(".")) {
                        SpannableString spanRMB = new SpannableString(price);
                        spanRMB.setSpan(new RelativeSizeSpan(0.618f), price.indexOf("."), price.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((TextView) view).setText(spanRMB);
                    } else {
                        ((TextView) view).setText(price);
                    }
                    if (mIsUnused) {
                        ((TextView) view).setTextColor(mBrownColor);
                    }
                    // Price text is fully set here, so the default binding must be skipped.
                    return true;
                case R.id.txt_coupon_unit:
                    if (mIsUnused) {
                        ((TextView) view).setTextColor(mBrownColor);
                    }
                    break;
                }
                return false;
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /*
     * Parse the JSON data and return a list of data maps.
     */
    @Override
    public ArrayList<HashMap<String, Object>> parseData(String data) {
        ArrayList<HashMap<String, Object>> retMaps = null;
        try {
            retMaps = new ArrayList<HashMap<String, Object>>();
            JSONObject dataJson = new JSONObject(data);
            // optInt gives 0 when "count" is missing, so the result is an empty list rather than
            // an error.
            int count = dataJson.optInt("count");
            for (int i = 0; i < count; ++i) {
                JSONObject couponJson = dataJson.optJSONObject("coupon_" + (i + 1));
                // Missing "coupon_i" entries are skipped, so the list can be shorter than count.
                if (couponJson != null) {
                    CouponInfo ci = new CouponInfo(couponJson);
                    retMaps.add(getDataMap(ci));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparseable JSON yields null, which is distinct from an empty but valid list.
            retMaps = null;
        }
        return retMaps;
    }

    /**
     * Generate a data map from the object.
     */
    @Override
    public HashMap<String, Object> getDataMap(Object data) {
        if (data != null && data instanceof CouponInfo) {
            CouponInfo ci = (CouponInfo) data;
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The CouponInfo object is kept under "coupon" so onItemClick can recover it from the
            // row.
            map.put("coupon", ci);
            map.put("name", ci.mName);
            // "unused" itself contains "used", so both tests are needed; only used-coupon lists
            // show mAmount and every other list shows mFreeAmount.
            if (mParam.contains("used") && !mParam.contains("unused")) {
                map.put("price", ci.mAmount);
            } else {
                map.put("price", ci.mFreeAmount);
            }
            map.put("unit", "￥");
            map.put("note", ci.mDesc);

            String effectiveTime = mContext.getString(R.string.effective_time);
            // Only when both ends are the literal "不限时间" is the period shown as unlimited.
            // Otherwise each end is converted by TimeUtils between the two date patterns and
            // joined with " 至 ".
            if ("不限时间".equals(ci.mEffectiveBeginTime) && "不限时间".equals(ci.mEffectiveEndTime)) {
                effectiveTime += "不限时间";
            } else {
                effectiveTime += TimeUtils.getNewFormatDate(ci.mEffectiveBeginTime, "yyyy年MM月dd日", "yyyy-MM-dd") + " 至 "
                        + TimeUtils.getNewFormatDate(ci.mEffectiveEndTime, "yyyy年MM月dd日", "yyyy-MM-dd");
            }
            map.put("date", effectiveTime);
            return map;
        }
        Log.e(TAG, "getDataMap(): data = " + data);
        return null;
    }

}
