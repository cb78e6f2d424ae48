/*
 * Reuses the immediate car-use list for reservations. It installs a row binder that hides parking
 * place and distance, retitles the page and marks the outgoing order intent as a reservation that
 * carries the chosen car type name.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class CarReserveActivity extends CarUseNowActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The binder is assigned before super.onCreate so it is in place when the base class sets
		// up the list, on every creation including a recreated instance.
		mViewBinder = new ReserveViewBinder();
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.car_reserve));
	}

	@Override
	protected Intent getOrderIntent() {
		Intent intent = super.getOrderIntent();
		intent.putExtra("IsReserve", true);
		// The car type name is read from the list row at mClickedItemPosition, so that position
		// must point at the item the user tapped.
		intent.putExtra("CarTypeName", (String) mListData.get(mClickedItemPosition).get("CarTypeName"));
		return intent;
	}

	protected class ReserveViewBinder extends ItemViewBinder {

		protected ReserveViewBinder() {
			super();
		}

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean result;
			int id = view.getId();
			// Parking place and distance views are hidden and reported as handled; every other
			// view uses the base binding.
			switch (id) {
			case R.id.text_car_parking_place:
			case R.id.text_car_distance:
				view.setVisibility(View.GONE);
				result = true;
				break;
			default:
				result = super.setViewValue(view, data, textRepresentation);
			}
			return result;
		}

	}

}
