/*
 * Keeps the views of a discount-selection row that has two option blocks, a first one and a
 * kickback one, each with its own checkbox, layout and text views; its type tag is 30.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class DiscountSelectedInfoHolderView extends ViewHolder {

	public DiscountSelectedInfoHolderView() {
		type = 30;
	}

	/**
	 * Views for the first option block: a checkbox and a layout, paired with the five text views
	 * declared next.
	 */
	public CheckBox dicount_selection_checkbox_first;
	public View dicount_selection_relayout_first;
	public TextView dicount_selection_txt_money_first, dicount_selection_effective_first,
			dicount_selection_txt_name_first, dicount_selection_txt_des_first,
			dicount_selection_txt_notify_first;

	public View dicount_selection_relayout_kickback;
	/**
	 * The kickback block has eight text views, three more than the first block.
	 */
	public TextView dicount_selection_txt_name_kickback, dicount_selection_txt_des_kickback,
			dicount_selection_txt_notify_kickback, dicount_info_kickback , dicount_selection_effective_kickback, discount_selected_txt_amount,
			dicount_selection_txt_full_des_kickback, dicount_selection_kickback_type;
	public CheckBox dicount_selection_checkbox_kickback;

}
