/*
 * Wraps a platform DatePickerDialog in a DialogFragment and passes the chosen date to its own
 * listener. Months are 1-based on both sides of this class: the constructor converts the month to
 * 0-based for the dialog, and onDateSet converts it back.
 */
package com.pellator.traverclient.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

@SuppressLint("NewApi")
public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {
	// 回调函数接口
	public interface OnDateSetListener {
		/**
		 * @param year
		 *            年
		 * @param monthOfYear
		 *            月份
		 * @param dayOfMonth
		 *            天
		 */
		void onDateSet(int year, int monthOfYear, int dayOfMonth);
	}

	/**
	 * The no-argument constructor leaves the listener null and the date fields at 0.
	 */
	private OnDateSetListener mOnDateSetListener;
	private int mYear;
	private int mMonth;
	private int mDay;

	public DatePickerFragment() {
	}

	public DatePickerFragment(OnDateSetListener dateSetListener, int year,
			int month, int day) {
		this.mOnDateSetListener = dateSetListener;
		this.mYear = year;
		// The platform picker counts months from 0, so March, passed in as 3, is stored as 2.
		this.mMonth = month - 1;
		this.mDay = day;
	}

	
	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		return new DatePickerDialog(activity,
				DatePickerDialog.THEME_HOLO_LIGHT, this, mYear, mMonth,
				mDay);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// With no listener, for example after the no-argument constructor, the chosen date is
		// dropped.
		if (mOnDateSetListener != null) {
			mOnDateSetListener.onDateSet(year, monthOfYear + 1, dayOfMonth);
		}
	}
}
