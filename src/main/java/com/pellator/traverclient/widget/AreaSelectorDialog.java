/*
 * Shows a dialog with two linked wheels, provinces on one side and the cities of the chosen
 * province on the other, and hands the picked pair to an OnConfirmListener. show builds both wheel
 * lists from the ProvinceCities list and pads each with MIDDLE_SHIFT blank rows at both ends, so
 * the first and last real rows can reach the middle slot. Turning the province wheel rebuilds the
 * city list and rewinds the city wheel. Both wheel listeners keep mPovince and mCity in step with
 * the middle rows, and the positive button reports those two fields. onResume acts only after show
 * has created the wheels.
 */
package com.pellator.traverclient.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.adapter.WheelAdapter;
import com.pellator.traverclient.data.ProvinceCities;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.WheelView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 省市选择器
 */
public class AreaSelectorDialog {
    private Context mContext;

    /**
     * Count of blank rows added before and after each list, and the middle position each wheel
     * starts at, so padded index 3 is the first real entry; with two cities the list is 3 blanks,
     * 2 cities and 3 blanks, 8 rows in all.
     */
    public static final int MIDDLE_SHIFT = 3;

    private WheelView mProvincesWeel;
    private WheelView mCitiesWeel;

    private ArrayList<ProvinceCities> mAreaList;
    private ArrayList<HashMap<String, String>> mProvincesList;
    private ArrayList<HashMap<String, String>> mCitiesList;

    /**
     * These hold the selection reported on confirm; the first constructor never leaves them null,
     * while the second stores whatever it is given.
     */
    private String mPovince;// 省
    private String mCity;// 市

    /**
     * These pair TEXT_KEY with android.R.id.text1, so the adapter writes each row map's single
     * value into that text view.
     */
    private final int[] mTo = new int[]{android.R.id.text1};
    private final String TEXT_KEY = "a";
    private final String[] mFrom = new String[]{TEXT_KEY};

    private final int mItemLayoutId = R.layout.simple_list_item_1;

    private MaterialDialog dialog;

    /**
     * @param areaList 省市列表，第一个item应该是选中项（如果选择的不是默认项）
     */
    public AreaSelectorDialog(Context context, ArrayList<ProvinceCities> areaList) {
        mContext = context;
        mAreaList = areaList;

        // A null or empty list, or a first entry without a province or cities, leaves the matching
        // field as the empty string set below.
        if (areaList != null && areaList.size() > 0) {
            ProvinceCities pc = areaList.get(0);
            if (pc != null) {
                mPovince = pc.province;
                if (pc.cities != null && pc.cities.size() > 0) {
                    mCity = pc.cities.get(0);
                }
            }
        }
        if (mPovince == null) {
            mPovince = "";
        }

        if (mCity == null) {
            mCity = "";
        }
    }

    /**
     * @param areaList 省市列表，第一个item应该是选中项（如果选择的不是默认项）
     */
    public AreaSelectorDialog(Context context, ArrayList<ProvinceCities> areaList, String mPovince, String mCity) {
        mContext = context;
        mAreaList = areaList;
        this.mPovince = mPovince;
        this.mCity = mCity;
    }

    /**
     * 弹出对话框
     */
    public void show(final OnConfirmListener listener) {
        // With a null list nothing is shown and the listener is never called.
        if (mAreaList != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View dialog_view = View.inflate(mContext, R.layout.dialog_base, null);
            TextView txt_title = (TextView) dialog_view.findViewById(R.id.txt_title);
            txt_title.setText(R.string.hint_bank_area);

            dialog_view.findViewById(R.id.list_divider_above).setVisibility(View.VISIBLE);
            dialog_view.findViewById(R.id.list_divider_below).setVisibility(View.VISIBLE);

            LinearLayout content_layout = (LinearLayout) dialog_view.findViewById(R.id.layout_content);
            View view = View.inflate(mContext, R.layout.dialog_area_selector, null);
            content_layout.addView(view);

            mProvincesWeel = (WheelView) view.findViewById(R.id.wheel_provinces);

            mCitiesWeel = (WheelView) view.findViewById(R.id.wheel_cities);

            mProvincesList = new ArrayList<>();
            int size = mAreaList.size();
            for (int i = 0; i < size; i++) {
                HashMap<String, String> section = new HashMap<>();
                section.put(TEXT_KEY, mAreaList.get(i).province);
                mProvincesList.add(section);
            }
            addEmptyHint(mProvincesList);

            mCitiesList = new ArrayList<>();
            // The city wheel starts from the first area's cities, so the list must hold at least
            // one entry; this is the same preselected entry the first constructor read.
            updateCities(mAreaList.get(0).cities);

            initWheel(mProvincesWeel, mProvincesList);
            initWheel(mCitiesWeel, mCitiesList);

            // 地区滚动监听
            mProvincesWeel.setOnMiddleChangeListener(new WheelView.OnMiddleChangeListener() {

                @Override
                public void onMiddleChange(String centerData) {

                    /**
                     * 获取左右联动的资料
                     */
                    int selected_position = mProvincesWeel.mMiddlePosition - MIDDLE_SHIFT;
                    ProvinceCities pc = mAreaList.get(selected_position);
                    mPovince = pc.province;
                    // Each province change resets the city to that province's first city, or ""
                    // when it has none, matching the city wheel rewound below.
                    mCity = pc.cities != null && pc.cities.size() > 0 ? pc.cities.get(0) : "";

                    // Refilling mCitiesList and restoring the middle position to MIDDLE_SHIFT
                    // makes the city wheel show the new province's cities with the first real one
                    // in the middle row.
                    updateCities(pc.cities);
                    mCitiesWeel.setMiddleShift(MIDDLE_SHIFT);
                    mCitiesWeel.mMiddlePosition = MIDDLE_SHIFT;
                    mCitiesWeel.invalidate();
                    ((WheelAdapter) mCitiesWeel.getAdapter()).setNewData(mCitiesList);
                    mCitiesWeel.setSelection(0);
                    mCitiesWeel.correctPosition();
                    mCitiesWeel.correctPosition();
                }
            });


            mCitiesWeel.setOnMiddleChangeListener(new WheelView.OnMiddleChangeListener() {

                @Override
                public void onMiddleChange(String centerData) {
                    // Unlike the province wheel, the middle position indexes the padded list
                    // directly, so a blank padding row yields ""; the null check covers a row map
                    // without TEXT_KEY.
                    mCity = mCitiesList.get(mCitiesWeel.mMiddlePosition).get(TEXT_KEY);
                    if (mCity == null) {
                        mCity = "";
                    }
                }
            });

            builder.setView(dialog_view);
            final AlertDialog dialog = builder.create();
            dialog_view.findViewById(R.id.txt_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the values last set by the wheel listeners, or the constructor's
                        // values if neither wheel moved.
                        listener.onConfirm(mPovince, mCity);
                    }
                    dialog.dismiss();
                }
            });

            dialog_view.findViewById(R.id.txt_negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.show();
            // The size is applied after show; 252 dp equals seven of the 36 dp rows the binder
            // sets, the middle row plus MIDDLE_SHIFT rows on each side.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = Utility.dp2px(mContext, 252);

            view.setLayoutParams(params);
        }

    }

    /**
     * 根据地区列表更新城市列表
     *
     * @param data 地区列表
     */
    private void updateCities(ArrayList<String> data) {
        // Clears and refills the one mCitiesList, then pads it; null data gives a list of only 2 ×
        // MIDDLE_SHIFT blank rows.
        mCitiesList.clear();
        int size = data != null ? data.size() : 0;
        for (int i = 0; i < size; i++) {
            HashMap<String, String> section = new HashMap<>();
            section.put(TEXT_KEY, data.get(i));
            mCitiesList.add(section);
        }
        addEmptyHint(mCitiesList);
    }

    private void updateSelection() {

    }

    /**
     * 设置数据
     */
    private void initWheel(WheelView wheel, ArrayList<HashMap<String, String>> list) {
        WheelAdapter listItemAdapter = new WheelAdapter(mContext,
                list,
                mItemLayoutId,
                mFrom,
                mTo,
                wheel);

        listItemAdapter.setWheelViewBinder(new MyWheelViewBinder());

        //中间显示
        wheel.mMiddlePosition = MIDDLE_SHIFT;
        wheel.setAdapter(listItemAdapter);

        wheel.setDividerHeight(0);
    }


    /**
     * 向列表前后填充空字符串
     */
    private void addEmptyHint(ArrayList<HashMap<String, String>> list) {
        for (int i = 0; i < MIDDLE_SHIFT; i++) {
            HashMap<String, String> section = new HashMap<>();
            section.put(TEXT_KEY, "");
            // Each leading blank is inserted at index 0, and the second loop appends the trailing
            // blanks.
            list.add(0, section);
        }
        for (int i = 0; i < MIDDLE_SHIFT; i++) {
            HashMap<String, String> section = new HashMap<>();
            section.put(TEXT_KEY, "");
            list.add(section);
        }
    }

    /**
     * The wheels exist only after show, hence the null checks; calling this before show does
     * nothing.
     */
    public void onResume() {
        if (mProvincesWeel != null) {
            mProvincesWeel.correctPosition();
        }
        if (mCitiesWeel != null) {
            mCitiesWeel.correctPosition();
        }
    }

    /**
     * Styles each row: the row at the wheel's current position gets the accent color and all
     * others the hint color, with 20 sp text in a 36 dp high row.
     */
    class MyWheelViewBinder implements WheelAdapter.WheelViewBinder {

        @Override
        public boolean setViewValue(View view, Object data,
                                    String textRepresentation, int position, int currentPosition) {
            TextView tv = (TextView) view;

            tv.setText(textRepresentation);

            int color = position == currentPosition ?
                    R.color.colorAccent :
                    R.color.disabled_or_hint_text;
            int size = 20;

            tv.setTextColor(mContext.getResources().getColor(
                    color));
            tv.setTextSize(size);
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.height = Utility.dp2px(mContext, 36);
            tv.setLayoutParams(params);
            return true;
        }
    }

    /**
     * 选择确定监听
     */
    public interface OnConfirmListener {
        void onConfirm(String province, String city);
    }
}
