/*
 * A SimpleAdapter subclass that keeps its own data list and does all binding in its own getView,
 * so setNewData can swap the data without touching SimpleAdapter's copy. Each row is bound by
 * pairing from keys with to ids by index. The optional WheelViewBinder also receives the row
 * position and the wheel's mMiddlePosition, read at binding time. When the binder returns false or
 * is absent, TextViews get the value's text. setKey and getKey only store a string for the caller.
 */
package com.pellator.traverclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pellator.traverclient.view.WheelView;

import java.util.List;
import java.util.Map;

/**
 * WheelView 的适配器。
 * 与 SimpleAdapter 相同地按 from/to 绑定数据，但绑定回调还会收到行位置和滚轮当前中间行，
 * 便于把中间（选中）行画成不同样式；数据可以用 setNewData 整体替换。
 */
public class WheelAdapter extends SimpleAdapter {

    public interface WheelViewBinder {
        /**
         * @param position       行位置
         * @param middlePosition 滚轮当前的中间行
         * @return true 表示已绑定，不再做默认绑定
         */
        boolean setViewValue(View view, Object data, String textRepresentation, int position, int middlePosition);
    }

    /**
     * Kept separately because setNewData replaces it; getCount, getItem and getView all read this
     * list, not the list held by SimpleAdapter.
     */
    private List<? extends Map<String, ?>> mData;
    private final int mResource;
    private final String[] mFrom;
    private final int[] mTo;
    private final WheelView mWheelView;
    private final LayoutInflater mInflater;
    private WheelViewBinder mWheelViewBinder;
    private String mKey;

    public WheelAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
                        WheelView wheelView) {
        super(context, data, resource, from, to);
        mData = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
        mWheelView = wheelView;
        mInflater = LayoutInflater.from(context);
    }

    public void setWheelViewBinder(WheelViewBinder binder) {
        mWheelViewBinder = binder;
    }

    /**
     * 替换数据并刷新
     */
    public void setNewData(List<? extends Map<String, ?>> data) {
        // Only the reference is replaced; notifyDataSetChanged makes the wheel ask for its rows
        // again.
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * 当前数据对应的键（调用方用来判断是否需要换数据）
     */
    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it changes when the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused as is, and the loop below binds every mapped child again.
        if (view == null) {
            view = mInflater.inflate(mResource, parent, false);
        }
        Map<String, ?> dataSet = mData.get(position);
        // -1 when no wheel was given; since it is read here, a row's style only changes when
        // getView runs again for it.
        int middlePosition = mWheelView == null ? -1 : mWheelView.mMiddlePosition;
        // Pairs are matched by index up to the shorter array; for example, two from keys and one
        // to id bind only the first key.
        for (int i = 0; i < mTo.length && i < mFrom.length; i++) {
            View v = view.findViewById(mTo[i]);
            if (v == null) {
                // A to id that is missing from the row layout is skipped.
                continue;
            }
            Object data = dataSet == null ? null : dataSet.get(mFrom[i]);
            // A missing value becomes "", which clears any old text left in a recycled row.
            String text = data == null ? "" : data.toString();
            boolean bound = false;
            if (mWheelViewBinder != null) {
                bound = mWheelViewBinder.setViewValue(v, data, text, position, middlePosition);
            }
            // Views that are not TextViews are left unchanged unless the binder handled them.
            if (!bound && v instanceof TextView) {
                ((TextView) v).setText(text);
            }
        }
        return view;
    }
}
