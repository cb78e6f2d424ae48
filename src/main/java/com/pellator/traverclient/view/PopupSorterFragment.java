/*
 * A popup that lists four sort options, highlights the chosen one and stores its value in
 * mConfirmParam.mmSortType. The three arrays are parallel, so index i in each describes the same
 * option: row view id, label text and sort value. obtainThisView inflates the layout, wires every
 * row to onClick and sets its label, then sets the highlight. A tap on a row runs setSorter and
 * then confirm(), so picking an option closes the choice at once.
 */
package com.pellator.traverclient.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CityCarParam;

/**
 * 排序方式选择界面
 */
public class PopupSorterFragment extends PopupFragment {

    /**
     * Label resources, in the same order as SORTER_ITEMS and SORTER_VALUES; getSortTextId returns
     * one of these.
     */
    public static final int[] SORTER_TEXTS = { R.string.car_sort_smart, R.string.car_sort_price_ascending,
            R.string.car_sort_price_descending, R.string.car_sort_distance_ascending, };
    private final int[] SORTER_ITEMS = { R.id.sort_smart, R.id.sort_price_ascending, R.id.sort_price_descending,
            R.id.sort_distance_ascending };
    /**
     * The values written into mmSortType, matched to the rows by index.
     */
    private final int[] SORTER_VALUES = { 1, 2, 3, 4 };

	public PopupSorterFragment(BaseActivity activity, CityCarParam param, OnConfirmListener confirmListener,
			OnHideListener hideListener) {
		super(activity, param, confirmListener, hideListener);
	}

	@Override
	protected void copyParam(CityCarParam to, CityCarParam from) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
        case R.id.sort_smart:
        case R.id.sort_price_ascending:
        case R.id.sort_price_descending:
        // All four rows share one path; clicks from any other view id fall through and do nothing.
        case R.id.sort_distance_ascending: {
            setSorter(id);
            confirm();
            break;
        }
		}
	}

	/**
	 * Walks every row, so exactly one row ends up green with its check image shown and the rest
	 * grey and hidden. Only the matching row writes mmSortType; an id not in SORTER_ITEMS
	 * un-highlights all rows and leaves mmSortType as it was.
	 */
	private void setSorter(int sorterItemId) {
		for (int i = 0; i < SORTER_ITEMS.length; i++) {
			View v = mThisView.findViewById(SORTER_ITEMS[i]);
			TextView text = (TextView) v.findViewById(R.id.text_sorter_item);
			View image = v.findViewById(R.id.image_sorter_item);
			if (sorterItemId == SORTER_ITEMS[i]) {
				text.setTextColor(getResources().getColor(R.color.green));
				image.setVisibility(View.VISIBLE);
				mConfirmParam.mmSortType = SORTER_VALUES[i];
			} else {
				text.setTextColor(getResources().getColor(R.color.text_color_descirption));
				image.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Maps the current mmSortType back to its row; a value outside 1..4 matches nothing and leaves
	 * the rows unchanged.
	 */
	private void initSorterLayout() {
		for (int i = 0; i < SORTER_VALUES.length; i++) {
			if (mConfirmParam.mmSortType == SORTER_VALUES[i]) {
				setSorter(SORTER_ITEMS[i]);
			}
		}
	}

    /**
     * Looks up the label for the current sort type, e.g. mmSortType 3 gives
     * car_sort_price_descending; -1 means the value matched none of the options.
     */
    public int getSortTextId() {
        for (int i = 0; i < SORTER_VALUES.length; i++) {
            if (mConfirmParam.mmSortType == SORTER_VALUES[i]) {
                return SORTER_TEXTS[i];
            }
        }
        return -1;
    }

	@Override
	protected void obtainThisView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mThisView = inflater.inflate(R.layout.fragment_car_sorter, container, false);
		for (int i = 0; i < SORTER_ITEMS.length; i++) {
			View v = mThisView.findViewById(SORTER_ITEMS[i]);
			v.setOnClickListener(this);
			TextView textView = (TextView) v.findViewById(R.id.text_sorter_item);
			textView.setText(SORTER_TEXTS[i]);
		}
		setSorter(SORTER_ITEMS[0]);
		initSorterLayout();
	}

}
