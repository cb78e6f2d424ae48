/*
 * Shows a popup that filters rental cars by price range, energy type, gearbox, rent type and car
 * model. Each tap writes the choice into the working copy mCacheParam and restyles the tapped
 * group through setRadioButton. initLayout rebuilds the whole screen from mCacheParam after the
 * view is built, on cancel and on reset. Cancel and a tap outside the panel copy mConfirmParam
 * back over mCacheParam, which drops unsaved choices. Confirm first reads the two price text
 * fields, because typed prices never reach mCacheParam until then.
 */
package com.pellator.traverclient.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CityCarParam;
import com.pellator.traverclient.util.Utility;

public class CarFilterFragment extends PopupFragment {

	private final int BUTTON_TEXT_COLOR_NORMAL = 0xFF999999;
	private final int BUTTON_TEXT_COLOR_SELECTED = 0xFFFFFFFF;

	/**
	 * Each group of button ids lines up by position with the value array that follows it, so index
	 * i of a button gives index i of its value.
	 */
	private final int PRICE_BUTTONS[] = { R.id.button_car_price_1,
			R.id.button_car_price_2, R.id.button_car_price_3,
			R.id.button_car_price_4 };
	/**
	 * A preset button at index i means the range PRICE_VALUES_MIN[i] to PRICE_VALUES_MAX[i];
	 * button 3 gives 300 to 500, and Integer.MAX_VALUE means no upper limit.
	 */
	private final int PRICE_VALUES_MIN[] = { 0, 0, 300, 500 };
	private final int PRICE_VALUES_MAX[] = { Integer.MAX_VALUE, 300, 500,
			Integer.MAX_VALUE };
	private final int ENERGY_BUTTONS[] = { R.id.button_car_energy_all,
			R.id.button_car_energy_fuel, R.id.button_car_energy_electric,
			R.id.button_car_energy_mix };
	private final int ENERGY_VALUES[] = { 0, 1, 4, 3 };
	private final int GEARBOX_BUTTONS[] = { R.id.button_car_gearbox_all,
			R.id.button_car_gearbox_automatic, R.id.button_car_gearbox_manually };
	private final int GEARBOX_VALUES[] = { 0, 1, 2 };
	private final int RENT_BUTTONS[] = { R.id.button_car_rent_type_all,
			R.id.button_car_rent_type_day, R.id.button_car_rent_type_hour };
	/**
	 * The values are not in button order: "all" stores 1, "day" stores 3 and "hour" stores 2, and
	 * reset restores 1.
	 */
	private final int RENT_VALUES[] = { 1, 3, 2 };
	private final int MODEL_BUTTONS[] = { R.id.img_economic, R.id.img_comfortable,
			R.id.img_business, R.id.img_suv, R.id.img_luxury, R.id.img_mpv };
	/**
	 * mmFilterCarType concatenates these codes; checking SUV and then economic turns "" into "51".
	 */
	private final String MODEL_VALUES[] = { "1", "3", "2", "5", "4", "6" };
	private final int MODEL_IMAGE_UNCHECKED[] = { R.drawable.economic_unchecked,
			R.drawable.comfortable_unchecked, R.drawable.business_unchecked,
			R.drawable.suv_unchecked, R.drawable.luxury_unchecked,
			R.drawable.mpv_unchecked };
	private final int MODEL_IMAGE_CHECKED[] = { R.drawable.economic_checked,
			R.drawable.comfortable_checked, R.drawable.business_checked,
			R.drawable.suv_checked, R.drawable.luxury_checked,
			R.drawable.mpv_checked };

	/**
	 * Tracks which model images are shown checked; initLayout recomputes it from mmFilterCarType.
	 */
	private final boolean MODEL_CHECKED[] = { false, false, false, false,
			false, false };
	
	private final int OTHER_BUTTONS[] = { R.id.button_car_filter_cancel,
			R.id.button_car_filter_reset, R.id.button_car_filter_confirm };

	/**
	 * Index into PRICE_BUTTONS of the highlighted preset, or -1 when no preset is highlighted.
	 */
	private int mSelectedPriceButtonIndex = -1;
	/**
	 * Set while the code itself fills the price fields, so the text watcher can tell program
	 * writes from user typing.
	 */
	private boolean mThisEditing = false;

	private EditText mEditPriceMin;
	private EditText mEditPriceMax;

	public CarFilterFragment(BaseActivity activity, CityCarParam confirmParam,
			OnConfirmListener confirmListener, OnHideListener hideListener) {
		super(activity, confirmParam, confirmListener, hideListener);
	}

	@Override
	protected void copyParam(CityCarParam to, CityCarParam from) {
		to.mmFilterEnergyType = from.mmFilterEnergyType;
		to.mmFilterPriceMin = from.mmFilterPriceMin;
		to.mmFilterPriceMax = from.mmFilterPriceMax;
		to.mmFilterRentType = from.mmFilterRentType;
		to.mmFilterGearbox = from.mmFilterGearbox;
		to.mmFilterCarType = from.mmFilterCarType;
	}

	@Override
	protected void obtainThisView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mThisView = inflater.inflate(R.layout.fragment_car_filter, container,
				false);
		setOnClickListener(PRICE_BUTTONS);
		setOnClickListener(ENERGY_BUTTONS);
		setOnClickListener(GEARBOX_BUTTONS);
		setOnClickListener(RENT_BUTTONS);
		setOnClickListener(MODEL_BUTTONS);
		setOnClickListener(OTHER_BUTTONS);
		mEditPriceMin = (EditText) mThisView
				.findViewById(R.id.edit_car_price_min);
		mEditPriceMax = (EditText) mThisView
				.findViewById(R.id.edit_car_price_max);
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing a price means the range may no longer match a preset, so the highlighted
				// preset is cleared; program writes skip this, or setPrice would clear the button
				// it just selected.
				if (!mThisEditing) {
					diselectPriceButton();
				}
			}
		};
		mEditPriceMin.addTextChangedListener(textWatcher);
		mEditPriceMax.addTextChangedListener(textWatcher);
		// Taps on the filler area outside the panel take the cancel path in onClick.
		mThisView.findViewById(R.id.view_pop_up_filler).setOnClickListener(this);
		initLayout();
	}

	/**
	 * Restores only the preset button that was highlighted; mCacheParam keeps its prices.
	 */
	private void diselectPriceButton() {
		if (mSelectedPriceButtonIndex >= 0) {
			Button button = (Button) mThisView
					.findViewById(PRICE_BUTTONS[mSelectedPriceButtonIndex]);
			button.setBackgroundResource(R.drawable.button_radio_normal_car_filter);
			button.setTextColor(BUTTON_TEXT_COLOR_NORMAL);
			mSelectedPriceButtonIndex = -1;
		}
	}

	private void setOnClickListener(int buttons[]) {
		for (int i = 0; i < buttons.length; ++i) {
			View view = mThisView.findViewById(buttons[i]);
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_car_price_1:
		case R.id.button_car_price_2:
		case R.id.button_car_price_3:
		case R.id.button_car_price_4:
			setPrice(id);
			break;
		case R.id.button_car_energy_all:
		case R.id.button_car_energy_fuel:
		case R.id.button_car_energy_electric:
		case R.id.button_car_energy_mix:
			int index = setRadioButton(ENERGY_BUTTONS, id);
			mCacheParam.mmFilterEnergyType = ENERGY_VALUES[index];
			break;
		case R.id.button_car_gearbox_all:
		case R.id.button_car_gearbox_automatic:
		case R.id.button_car_gearbox_manually:
			index = setRadioButton(GEARBOX_BUTTONS, id);
			mCacheParam.mmFilterGearbox = GEARBOX_VALUES[index];
			break;
		case R.id.button_car_rent_type_all:
		case R.id.button_car_rent_type_day:
		case R.id.button_car_rent_type_hour:
			index = setRadioButton(RENT_BUTTONS, id);
			mCacheParam.mmFilterRentType = RENT_VALUES[index];
			break;
		case R.id.img_economic:
		case R.id.img_comfortable:
		case R.id.img_business:
		case R.id.img_suv:
		case R.id.img_luxury:
		case R.id.img_mpv:
			for (int i = 0; i < MODEL_BUTTONS.length; ++i) {
				if (id == MODEL_BUTTONS[i]) {
					// Tapping a model toggles it: checking appends its code, unchecking removes
					// every occurrence of the code; with "51", unchecking SUV leaves "1".
					MODEL_CHECKED[i] = !MODEL_CHECKED[i];
					if (MODEL_CHECKED[i]) {
						mCacheParam.mmFilterCarType += MODEL_VALUES[i];
					} else {
						mCacheParam.mmFilterCarType = mCacheParam.mmFilterCarType.replaceAll(
								MODEL_VALUES[i], "");
					}
					((ImageView) v).setImageResource(MODEL_CHECKED[i] ? MODEL_IMAGE_CHECKED[i] : MODEL_IMAGE_UNCHECKED[i]);     
					break;
				}
			}
			break;
		case R.id.button_car_filter_cancel:
		case R.id.view_pop_up_filler:
			if (id != R.id.button_car_filter_reset && mOnHideListener != null) {
				mOnHideListener.onHide(this);
			}
			// Restores the working copy from the confirmed parameters and redraws, so reopening
			// shows the last confirmed filter.
			copyParam(mCacheParam, mConfirmParam);
			initLayout();
			break;
		case R.id.button_car_filter_confirm:
			confirm();
			break;
		case R.id.button_car_filter_reset:
			// These are the values that select the first button of each group, so initLayout
			// highlights every "all" button and clears every model.
			mCacheParam.mmFilterRentType = 1;
			mCacheParam.mmFilterEnergyType = 0;
			mCacheParam.mmFilterPriceMin = 0;
			mCacheParam.mmFilterPriceMax = Integer.MAX_VALUE;
			mCacheParam.mmFilterGearbox = 0;
			mCacheParam.mmFilterCarType = "";
			initLayout();
			break;
		}
	}

	private void initLayout() {
		// The price range selects a preset only on an exact match of both ends; the default 0 to
		// Integer.MAX_VALUE matches button 1.
		int index = -1;
		for (int i = 0; i < PRICE_BUTTONS.length; ++i) {
			if (mCacheParam.mmFilterPriceMin == PRICE_VALUES_MIN[i] &&
					mCacheParam.mmFilterPriceMax == PRICE_VALUES_MAX[i]) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			setPrice(PRICE_BUTTONS[index]);
		} else {
			diselectPriceButton();
			// With no matching preset, the range is written into the two fields, for example 100
			// to Integer.MAX_VALUE gives min "100" and an empty max.
			mThisEditing = true;
			String priceMin = null;
			// A min of 0 shows as empty only when the max is unlimited; 0 to 200 shows min "0" and
			// max "200".
			if (mCacheParam.mmFilterPriceMax == Integer.MAX_VALUE) {
				mEditPriceMax.setText("");
				if (mCacheParam.mmFilterPriceMin == 0) {
					priceMin = "";
				}
			} else {
				mEditPriceMax.setText(mCacheParam.mmFilterPriceMax + "");
			}
			mEditPriceMin.setText(priceMin != null ? priceMin : mCacheParam.mmFilterPriceMin + "");
			mThisEditing = false;
		}
		// A value missing from the table is skipped, so that group keeps whatever styling it
		// already has.
		index = getIndexByValue(mCacheParam.mmFilterEnergyType, ENERGY_VALUES);
		if (index != -1) {
			setRadioButton(ENERGY_BUTTONS, ENERGY_BUTTONS[index]);
		}
		index = getIndexByValue(mCacheParam.mmFilterGearbox, GEARBOX_VALUES);
		if (index != -1) {
			setRadioButton(GEARBOX_BUTTONS, GEARBOX_BUTTONS[index]);
		}
		index = getIndexByValue(mCacheParam.mmFilterRentType, RENT_VALUES);
		if (index != -1) {
			setRadioButton(RENT_BUTTONS, RENT_BUTTONS[index]);
		}
		for (int i = 0; i < MODEL_BUTTONS.length; ++i) {
			MODEL_CHECKED[i] = mCacheParam.mmFilterCarType.contains(MODEL_VALUES[i]);
			int imageRes = MODEL_CHECKED[i] ? MODEL_IMAGE_CHECKED[i] : MODEL_IMAGE_UNCHECKED[i];
			((ImageView) mThisView.findViewById(MODEL_BUTTONS[i]))
					.setImageResource(imageRes);
		}
	}

	/**
	 * Highlights the button whose id matches and styles the rest as normal; returns its index, or
	 * -1 when the id is not in the group.
	 */
	private int setRadioButton(int buttons[], int buttonId) {
		int j = -1;
		for (int i = 0; i < buttons.length; ++i) {
			Button button = (Button) mThisView.findViewById(buttons[i]);
			if (buttonId == buttons[i]) {
				button.setBackgroundResource(R.drawable.button_radio_selected_car_filter);
				button.setTextColor(BUTTON_TEXT_COLOR_SELECTED);
				j = i;
			} else {
				button.setBackgroundResource(R.drawable.button_radio_normal_car_filter);
				button.setTextColor(BUTTON_TEXT_COLOR_NORMAL);
			}
		}
		return j;
	}

	private void setPrice(int priceButtonId) {
		int i = setRadioButton(PRICE_BUTTONS, priceButtonId);
		mSelectedPriceButtonIndex = i;
		if (i >= 0) {
			mCacheParam.mmFilterPriceMin = PRICE_VALUES_MIN[i];
			mCacheParam.mmFilterPriceMax = PRICE_VALUES_MAX[i];
			mThisEditing = true;
			// The unlimited preset clears both fields instead of showing 0 and the
			// Integer.MAX_VALUE number.
			if (PRICE_VALUES_MIN[i] == 0 && PRICE_VALUES_MAX[i] == Integer.MAX_VALUE) {
				mEditPriceMin.setText("");
			} else {
				mEditPriceMin.setText(PRICE_VALUES_MIN[i] + "");
			}
			// Puts the cursor at the end of the new text.
			mEditPriceMin.setSelection(mEditPriceMin.length());
			if (PRICE_VALUES_MAX[i] == Integer.MAX_VALUE) {
				mEditPriceMax.setText("");
			} else {
				mEditPriceMax.setText(PRICE_VALUES_MAX[i] + "");
			}
			mEditPriceMax.setSelection(mEditPriceMax.length());
			mThisEditing = false;
		}
	}

	@Override
	protected void confirm() {
		// Parses each field with a default of 0 for the min and Integer.MAX_VALUE for the max; the
		// int cast drops any fraction.
		mCacheParam.mmFilterPriceMin = (int) Utility.convertDouble(mEditPriceMin.getText().toString(), 0.0);
		mCacheParam.mmFilterPriceMax = (int) Utility.convertDouble(mEditPriceMax.getText().toString(), Integer.MAX_VALUE);
		// A max below the min shows a toast and leaves the popup open without confirming.
		if (mCacheParam.mmFilterPriceMax < mCacheParam.mmFilterPriceMin) {
			Toast.makeText(getActivity(), "最高价格不能小于最低价格", Toast.LENGTH_SHORT).show();
		} else {
			super.confirm();
		}
	}
	
	/**
	 * Linear search that returns the first index whose value matches, or -1 when none does.
	 */
	private int getIndexByValue(int value, int[] valueSet) {
		for (int i = 0; i < valueSet.length; ++i) {
			if (value == valueSet[i]) {
				return i;
			}
		}
		return -1;
	}
	
}
