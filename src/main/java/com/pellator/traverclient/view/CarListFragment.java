/*
 * Loads and shows the cars of one branch. The city code is set when the fragment is built and the
 * branch code through setBranchCode. loadData checks the branch code, asks the server for the
 * branch's car list, and turns each "Car_1" to "Car_N" object into a flat map in mListData. It
 * then reports the count through onDataParsed, or -1 on any failure. initAdapter binds chosen map
 * keys to item views. The static parseCarList and getCarInfo use no fragment state.
 */
package com.pellator.traverclient.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 该fragment用来显示车辆列表
 */

public class CarListFragment extends ListFragment {

	/**
	 * Parallel to mToView: the i-th key of each row map fills the i-th view id, so "Distance" goes
	 * to text_car_distance. Both arrays must keep the same length and order.
	 */
	private final String[] mFromKey = new String[] { "Photo", "CarTypeName",
			"CarNum", "Info", "Address", "PricePerHour", "PricePerDay",
			"Distance" };

	private final int[] mToView = { R.id.image_car, R.id.text_car_brand,
			R.id.txt_car_plate, R.id.text_car_capability,
			R.id.text_car_parking_place, R.id.text_car_price_per_hour,
			R.id.text_car_price_per_day, R.id.text_car_distance };

	public CarListFragment(FragmentActivity activity, String cityCode) {
		super(activity, R.layout.fragment_list);
		try {
			// A JSONException here is only logged, so the parameters may then lack CityCode.
			mJsonParams.put("CityCode", cityCode);
		} catch (JSONException e) {
			debug(e.getMessage());
		}
	}

	/**
	 * 设置网点编码
	 */
	public void setBranchCode(String branchCode) {
		try {
			// Replaces any earlier branch code. It must be set before loadData, which otherwise
			// ends at once with -1.
			mJsonParams.put("BranchCode", branchCode);
		} catch (JSONException e) {
			debug(e.getMessage());
		}
	}

	@Override
	protected void obtainThisView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.obtainThisView(inflater, container, savedInstanceState);
		// The whole list comes from a single request, so onLoadMore is left empty.
		mListView.setPullUpLoadEnable(false); // 设置车辆列表fragment不能上拉
	}

	@Override
	protected String getNoneDataDesc() {
		return mActivity.getString(R.string.car_list_none);
	}

	/*
	 * 需要jsonString里面有BranchCode 字段，不然加载不到
	 */
	@Override
	public void loadData() {
		boolean isBranchCodeOk = false;
		try {
			// getString throws when BranchCode was never put. The catch leaves the flag false, so
			// the finally block reports -1. An empty branch code gives the same result.
			isBranchCodeOk = !StringUtil.isEmpty(mJsonParams
					.getString("BranchCode"));
		} catch (JSONException e) {
			debug(e.getMessage());
		} finally {
			if (!isBranchCodeOk) {
				onDataParsed(-1);
				return;
			}
		}
		LoadServerDataAPI.loadDataFromServer(mActivity,
				"CAR_BranchCarOperationBaseInfoList", mJsonParams.toString(),
				new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String error, String data) {
						// A failed response reports -1 and leaves mListData as it was.
						if (!((BaseActivity) mActivity).isResponseOk(error,
								data, false)) {
							onDataParsed(-1);
							return;
						}
						int carCount;
						try {
							// parseCarList appends to mListData rather than replacing it. If
							// parsing throws partway, the cars added before the failure stay in
							// the list.
							carCount = parseCarList(data, mListData);
						} catch (JSONException e) {
							debug(e.getMessage());
							onDataParsed(-1);
							return;
						}
						onDataParsed(carCount);
					}
				}, ConstantPool.getUrlVechile());
	}

	@Override
	protected void initAdapter() {
		mListAdapter = new SimpleAdapter(mActivity, mListData,
				R.layout.item_car, mFromKey, mToView);

		// Returning true means this binder has set the view. False sends the view to
		// SimpleAdapter's own binding, which is how brand, capability and address are filled.
		mListAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				int viewId = view.getId();
				boolean result = true;
				switch (viewId) {
				case R.id.image_car:
					FinalBitmap fmap = JJHUtil.getFinalBitmap(mActivity);
					fmap.display(view, textRepresentation);
					break;

				case R.id.text_car_distance:
					String text;
					if (StringUtil.isEmpty(textRepresentation)) {
						text = "";
					} else {
						// A distance of "1.2km" is shown as "距您1.2km，". An empty value shows
						// nothing, not a bare prefix.
						text = "距您" + textRepresentation + "，";
					}
					((TextView) view).setText(text);
					break;

				case R.id.text_car_price_per_day:
				case R.id.text_car_price_per_hour:

					((TextView) view).setText(String.format("%.0f", Utility
							.convertDouble(textRepresentation)));
					break;
				case R.id.txt_car_plate:
					if (StringUtil.isEmpty(textRepresentation)) {
						text = "";
					} else {
						text = textRepresentation;
					}
					((TextView) view).setText(text);
					break;

				default:
					result = false;
					break;
				}

				return result;
			}
		});
	}

	/**
	 * The map must hold all four keys, with Integer values for the three numeric ones, because
	 * each is unboxed to int.
	 */
	public static String getCarInfo(Map<String, Object> car) {
		return getCarInfo((Integer) car.get("Gearbox"),
				(String) car.get("Displacement"),
				(Integer) car.get("EnergyType"),
				(Integer) car.get("SeatNumber"));
	}

	/**
	 * Built from the codes in order: gearBox 1, shift "1.6", fuelType 1 and seatNumber 5 give
	 * "自动1.6L/燃油车/5座". An unknown gearbox or fuel code adds nothing, and a seat count of 0 or less
	 * is left off.
	 */
	public static String getCarInfo(int gearBox, String shift,
			int fuelType, int seatNumber) {
		String str = "";

		switch (gearBox) {
		case 1:
			str += "自动";
			break;

		case 2:
			str += "手动";
			break;

		default:
			break;
		}

		str += shift + "L";

		switch (fuelType) {
		case 1:
			str += "/燃油车";
			break;
		case 2:
			str += "/电动车";
			break;
		case 3:
			str += "/混合动力";
			break;
		default:
			break;
		}

		if (seatNumber > 0) {
			str += "/" + seatNumber + "座";
		}
		return str;
	}

	@Override
	public void onLoadMore() {
		// listView控件取消上拉刷新指令后，这个方法就不会被调用到

	}

	public static int parseCarList(String data, List<Map<String, Object>> list)
			throws JSONException {
		JSONObject carList = new JSONObject(data);
		// A missing "count" gives 0, so nothing is added and 0 is returned. Cars are numbered from
		// 1, not 0.
		int carCount = carList.optInt("count");
		for (int i = 1; i <= carCount; i++) {
			JSONObject carObject = carList.optJSONObject("Car_" + i);
			Map<String, Object> car = new HashMap<String, Object>();

			// Each getJSONObject and getString throws JSONException on a missing key, which stops
			// the whole parse. The opt and convert calls do not throw on a missing value.
			JSONObject carBase = carObject.getJSONObject("Base");
			car.put("CarCode", carBase.getString("CarCode"));
			car.put("CityCarCode", carBase.getString("CityCarCode"));

			JSONObject carBranch = carObject.getJSONObject("Branch");
			car.put("BranchCode", carBranch.getString("BranchCode"));
			car.put("BranchName", carBranch.getString("BranchName"));

			JSONObject carPhoto = carObject.getJSONObject("Photo");
			car.put("Photo", carPhoto.getString("Photo"));
			car.put("PhotoWidth", carPhoto.optInt("PhotoWidth"));
			car.put("PhotoHight", carPhoto.optInt("PhotoHight"));

			JSONObject carConfig = carObject.getJSONObject("Config");
			car.put("CarTypeName", carConfig.getString("CarTypeName"));
			car.put("CarNum", carConfig.getString("CarNum"));
			car.put("SeatNumber",
					Utility.convertInt(carConfig.get("SeatNumber")));
			car.put("Displacement", carConfig.getString("Displacement"));
			car.put("EnergyType",
					Utility.convertInt(carConfig.get("EnergyType")));
			car.put("Gearbox", Utility.convertInt(carConfig.get("Gearbox")));

			JSONObject carPrice = carObject.getJSONObject("Price");
			car.put("PricePerHour",
					Utility.convertDouble(carPrice.get("PricePerHour")));
			car.put("PricePerDay",
					Utility.convertDouble(carPrice.get("PricePerDay")));
			car.put("MilePay", Utility.convertDouble(carPrice.get("MilePay")));
			car.put("PeccancyDeposit",
					Utility.convertDouble(carPrice.get("PeccancyDeposit")));
			car.put("BaseInsuranceOnce",
					Utility.convertDouble(carPrice.get("BaseInsuranceOnce")));
			car.put("BaseInsuranceDay",
					Utility.convertDouble(carPrice.get("BaseInsuranceDay")));

			JSONObject carLocation = carObject.getJSONObject("Location");
			car.put("Address", carLocation.getString("Address"));
			car.put("Distance", carLocation.getString("Distance"));
			car.put("LocationCoorX",
					Utility.convertDouble(carLocation.get("LocationCoorX")));
			car.put("LocationCoorY",
					Utility.convertDouble(carLocation.get("LocationCoorY")));
			// This must come after Gearbox, Displacement, EnergyType and SeatNumber are stored,
			// because getCarInfo reads them back from this map.
			car.put("Info", getCarInfo(car));

			list.add(car);
		}
		// Returns the count the server declared, which equals the number of cars added when no
		// exception is thrown.
		return carCount;
	}
}
