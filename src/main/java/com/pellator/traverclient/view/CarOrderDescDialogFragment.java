/*
 * A dialog that explains the car deposit. The amount travels in the fragment arguments and is read
 * back in onCreateView, which inflates the description stub into the base dialog's layout. It then
 * formats the deposit text and colors one of its ";"-separated segments.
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

public class CarOrderDescDialogFragment extends SimpleDialogFragment implements
		View.OnClickListener {

	private double mCarDeposit;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public CarOrderDescDialogFragment() {
	}

	/**
	 * The deposit goes into the arguments, so a fragment that the framework recreates has it too.
	 */
	public CarOrderDescDialogFragment(double carDeposit) {
		Bundle args = new Bundle();
		args.putDouble("CarDeposit", carDeposit);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mCarDeposit = getArguments().getDouble("CarDeposit");
		ViewStub stub = (ViewStub) view.findViewById(R.id.stub_car_order_desc);
		// The deposit text view is looked up only after the stub has been inflated.
		stub.inflate();

		TextView text_car_deposit = (TextView) view
				.findViewById(R.id.txt_car_deposit);

		int color = getResources().getColor(R.color.btn_brown_normal);
		// There is one span array for each highlighted index. If the formatted text were "x;y;z",
		// only "y" would be colored.
		ForegroundColorSpan[][] colors = { { new ForegroundColorSpan(color) }
		};
		text_car_deposit.setText(StringUtil.getSpannableString(
				MessageFormat.format(getString(R.string.car_deposit),
						mCarDeposit).split(";"), new int[] { 1 }, colors));

		return view;
	}

}
