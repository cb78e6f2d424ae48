/*
 * Turns the category-page response into TypeInfo objects and rebuilds one clickable text row per
 * category in the activity's typePageLay. It reads and writes TabTypeActivity's public fields
 * directly and touches views, so it runs on the main thread. Parsing fills a local list first, and
 * the activity's typeItems are replaced only after the whole response parses. On an error code, an
 * empty body or a JSON error, existing items stay as they are, and the failure layout appears only
 * when nothing was loaded before. Row clicks go to the activity, which tells rows apart by their
 * TypeInfo tag.
 */
package com.pellator.traverclient;

import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellator.traverclient.data.AdvertInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.TypeInfo;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * CMD_TypePage 的回调：把返回的分类（typecount、type_N{typename、advertcount、advert_M}）
 * 解析成 TypeInfo，放进 TabTypeActivity 的 typeItems，并在 typePageLay 中每个分类显示一行，
 * 点击一行由 TabTypeActivity.onClick 处理（R.id.type_item_lay，tag 为 TypeInfo）。
 */
public class TypePageCallback implements DataLoadedCallback {

    private static final String tag = "TypePageCallback";

    private final TabTypeActivity mActivity;

    public TypePageCallback(TabTypeActivity activity) {
        mActivity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void dataLoadedCallback(String errorCode, String result) {
        // Does nothing if the activity is already closing.
        if (mActivity.isFinishing()) {
            return;
        }
        // The loading view is hidden on every path below, success or failure.
        mActivity.loadingLay.setVisibility(View.GONE);
        if (!StringUtil.isEmpty(errorCode) || StringUtil.isEmpty(result)) {
            // 已有数据时保留原来的内容
            if (mActivity.typeItems.size() < 1) {
                mActivity.loadFailedLay.setVisibility(View.VISIBLE);
            }
            return;
        }

        // A local list, so a JSON error partway through leaves the activity's current items
        // untouched.
        ArrayList<TypeInfo> types = new ArrayList<TypeInfo>();
        try {
            JSONObject json = new JSONObject(result);
            // A missing typecount gives 0, so the loop never runs and the empty list makes
            // noDataLay visible.
            int typeCount = json.optInt("typecount");
            // Keys start at 1; for example, typecount 3 reads type_1 to type_3, and a missing key
            // is skipped, so the list can hold fewer entries than typecount.
            for (int i = 1; i <= typeCount; i++) {
                JSONObject typeJson = json.optJSONObject("type_" + i);
                if (typeJson == null) {
                    continue;
                }
                TypeInfo typeInfo = new TypeInfo();
                typeInfo.setTypeName(StringUtil.trim(typeJson.optString("typename")));
                ArrayList<AdvertInfo> adverts = new ArrayList<AdvertInfo>();
                int advertCount = typeJson.optInt("advertcount");
                // Adverts follow the same scheme: advertcount N reads advert_1 to advert_N, and
                // missing entries are skipped.
                for (int n = 1; n <= advertCount; n++) {
                    JSONObject advertJson = typeJson.optJSONObject("advert_" + n);
                    if (advertJson != null) {
                        AdvertInfo advertInfo = new AdvertInfo();
                        advertInfo.parse(advertJson);
                        adverts.add(advertInfo);
                    }
                }
                typeInfo.setAdverts(adverts);
                types.add(typeInfo);
            }
        } catch (JSONException e) {
            Log.e(tag, "dataLoadedCallback: " + e.getMessage());
            if (mActivity.typeItems.size() < 1) {
                mActivity.loadFailedLay.setVisibility(View.VISIBLE);
            }
            return;
        }

        mActivity.loadFailedLay.setVisibility(View.GONE);
        // Cleared and refilled in place, so the list object the activity holds stays the same.
        mActivity.typeItems.clear();
        mActivity.typeItems.addAll(types);
        // An empty but valid result shows noDataLay instead of the failure layout.
        mActivity.noDataLay.setVisibility(types.size() > 0 ? View.GONE : View.VISIBLE);

        LinearLayout typePageLay = mActivity.typePageLay;
        // Old rows are removed first, so repeated loads do not duplicate them.
        typePageLay.removeAllViews();
        int padding = Utility.dp2px(mActivity, 15);
        for (TypeInfo typeInfo : types) {
            TextView item = new TextView(mActivity);
            // Every row gets the same id; the TypeInfo tag is what tells one category from another
            // in onClick.
            item.setId(R.id.type_item_lay);
            item.setTag(typeInfo);
            item.setText(typeInfo.getTypeName());
            item.setTextColor(0xFF333333);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setPadding(padding, padding, padding, padding);
            item.setBackgroundColor(0xFFFFFFFF);
            item.setOnClickListener(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 1 pixel bottom margin leaves a thin gap between consecutive rows.
            params.bottomMargin = 1;
            typePageLay.addView(item, params);
        }
    }
}
