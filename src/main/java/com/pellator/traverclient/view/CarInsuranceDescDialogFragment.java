/*
 * Shows a dialog describing two car insurance prices: a one-time charge and a per-day charge. The
 * prices travel in the fragment arguments, and onCreateView reads them back before it fills the
 * view. It inflates the insurance stub, formats each price into its string resource and colours
 * part of the result.
 */
package com.pellator.traverclient.view;

import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.util.StringUtil;

import java.text.MessageFormat;

public class CarInsuranceDescDialogFragment extends SimpleDialogFragment
		implements View.OnClickListener {

	/**
	 * Copied from the arguments in onCreateView.
	 */
	private double mInsuranceOnce;
	private double mInsurancePerDay;

	/**
	 * The framework needs a no-argument constructor to recreate the fragment.
	 */
	public CarInsuranceDescDialogFragment() {
	}

	/**
	 * The prices go into the arguments, so a fragment that the framework recreates has them too.
	 */
	public CarInsuranceDescDialogFragment(double insuranceOnce,
			double insurancePerDay) {
		Bundle args = new Bundle();
		args.putDouble("InsuranceOnce", insuranceOnce);
		args.putDouble("InsurancePerDay", insurancePerDay);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container,
				savedInstanceState);
		// getDouble returns 0.0 for a missing key, so a fragment made with the empty constructor
		// shows zero prices.
		mInsuranceOnce = getArguments().getDouble("InsuranceOnce");
		mInsurancePerDay = getArguments().getDouble("InsurancePerDay");
		((ViewStub) view.findViewById(R.id.stub_car_insurance_desc)).inflate();
		// One span array is shared by both text views.
		int color = getResources().getColor(R.color.btn_brown_normal);
		Object span[][] = { { new ForegroundColorSpan(color) } };
		TextView txtInsuranceOnce = (TextView) view
				.findViewById(R.id.txt_insurance_once);
		// MessageFormat formats the double with the locale number format, for example 1500.0 as
		// "1,500". The result is split on ";" and passed to getSpannableString with index 1 and
		// the colour span.
		txtInsuranceOnce.setText(StringUtil.getSpannableString(
				MessageFormat.format(getString(R.string.insurance_once),
						mInsuranceOnce).split(";"),
				new int[] { 1 }, span));
		TextView txtInsurancePerDay = (TextView) view
				.findViewById(R.id.txt_insurance_per_day);
		txtInsurancePerDay.setText(StringUtil.getSpannableString(
				MessageFormat.format(getString(R.string.insurance_per_day),
						mInsurancePerDay).split(";"),
				new int[] { 1 }, span));
		return view;
	}
}
