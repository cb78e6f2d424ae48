/*
 * Shows the breakdown of money held back from a member's balance for a VehicleAmount. The amount
 * arrives either as an intent extra built by getStartIntent or, when that extra is absent, through
 * VehicleAmount.loadVehicleAmount. Once the amount is known, onVehicleAmountReady fills a header
 * with the balance, locked and available sums, and showLockList inflates one ViewStub section for
 * each non-zero deposit kind. Each section can carry a collapsible list of orders or peccancy
 * records built by inflateViewStub, and a title tap toggles that list through onClick. The rent
 * flag from the intent changes which locked amount counts and drops the current-order timing and
 * mileage sections.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CarOrderData;
import com.pellator.traverclient.data.PeccancyData;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.data.VehicleAmount;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockInfoActivity extends BaseActivity {
    /**
     * Set by initialize or by a successful load, and read by every rendering method, which assumes
     * it is non-null by the time it runs.
     */
    private VehicleAmount mVehicleAmount;

    /**
     * When true, hasLockAmount and getLockAmount are asked for the rent figures, and showLockList
     * skips the current-order timing and mileage sections.
     */
    private boolean mForRent;

    /**
     * The keys "Amount" and "Rent" must match the ones read in initialize; passing a non-null
     * amount lets the screen render without a network load.
     */
    public static Intent getStartIntent(Activity activity, VehicleAmount amount, boolean forRent) {
        Intent intent = new Intent(activity, LockInfoActivity.class);
        intent.putExtra("Amount", amount);
        intent.putExtra("Rent", forRent);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_lock_info, true);

        initialize();
    }

    @Override
    public void initialize() {
        showQRCodeButton(false);
        setTitle(getString(R.string.lock_amount));

        Intent intent = getIntent();
        // Read before either path into onVehicleAmountReady, because both depend on it.
        mForRent = intent.getBooleanExtra("Rent", false);

        // Registered before the first load so the base activity's reload action repeats
        // loadVehicleAmount after a failure.
        setReloadCallback(new ReloadDataCallback() {

            @Override
            public void reLoadData() {
                loadVehicleAmount();
            }
        });

        // A missing or wrong-typed extra falls through to a network load instead of rendering.
        Object obj = intent.getSerializableExtra("Amount");
        if (obj != null && obj instanceof VehicleAmount) {
            mVehicleAmount = (VehicleAmount) obj;

            onVehicleAmountReady();
        } else
            loadVehicleAmount();
    }

    /**
     * Renders the header and deposit sections or, when nothing is locked for the current mode, the
     * empty-state stub with the none_data text formatted around the lock_amount label. Either way
     * the loading view is hidden at the end.
     */
    private void onVehicleAmountReady() {
        if (mVehicleAmount.hasLockAmount(mForRent)) {
            View layoutHeader = findViewById(R.id.layout_header);
            layoutHeader.setVisibility(View.VISIBLE);

            ((TextView) layoutHeader.findViewById(R.id.txt_account_amount)).setText(getFormatDoubleMoneyString(mVehicleAmount.mMemberAmount));

            // Available is balance minus locked, e.g. a member amount of 500 with 120 locked shows
            // 380; the difference is displayed as computed, without clamping.
            double lockAmount = mVehicleAmount.getLockAmount(mForRent);
            ((TextView) layoutHeader.findViewById(R.id.txt_lock_amount)).setText(getFormatDoubleMoneyString(lockAmount));

            ((TextView) layoutHeader.findViewById(R.id.txt_available_amount)).setText(getFormatDoubleMoneyString(mVehicleAmount.mMemberAmount - lockAmount));

            findViewById(R.id.layout_divider).setVisibility(View.VISIBLE);

            showLockList();
        } else {
            // A ViewStub can be inflated only once and then leaves the hierarchy, so findViewById
            // would return null on a second pass; this method must run at most once per activity
            // instance.
            View noneDataView = ((ViewStub) findViewById(R.id.layout_none_data)).inflate();

            String noData = getString(R.string.none_data);
            noData = MessageFormat.format(noData, getString(R.string.lock_amount));
            ((TextView) noneDataView.findViewById(R.id.txt_none_data)).setText(noData);
        }

        hideLoadingView();
    }

    /**
     * On success it stores the result, renders it and clears any earlier failure view. On failure
     * it shows the failure view, which pairs with the reload callback set in initialize.
     */
    private void loadVehicleAmount() {
        VehicleAmount.loadVehicleAmount(this, new VehicleAmount.OnLoadListener() {

            @Override
            public void onLoad(VehicleAmount vehicleAmount) {
                mVehicleAmount = vehicleAmount;
                onVehicleAmountReady();
                hideLoadFailedView();
            }
        }, new Runnable() {

            @Override
            public void run() {
                showLoadFailedView();
            }
        });
    }
    /**
     * Adds one section for each positive amount in a fixed order: car deposit, current-order
     * timing, current-order mileage, history mileage, peccancy. Each section has its own ViewStub,
     * so like the empty state it can be filled only once.
     */
    private void showLockList() {
        if (mVehicleAmount.mCarDeposit > 0) {
            String type = getString(R.string.car_deposit_2);
            String desc = "";

            inflateViewStub(R.id.layout_car_deposit, type, desc, mVehicleAmount.mCarDeposit, null, 0);
        }

        if (!mForRent && mVehicleAmount.mMemberOrderTimeoutAmount > 0) {
            String type = getString(R.string.timing_deposit);
            String desc = getString(R.string.advance_timing_desc);
            // The first placeholder gets the order time total divided by 1440. getTiming reads the
            // same total as minutes, so with an integer total this gives whole days, e.g. 3000
            // becomes 2.
            desc = MessageFormat.format(desc, mVehicleAmount.mOrderTimeTotal / 1440, mVehicleAmount.mParaOrderTimeoutNumber, getSimpleDoubleString(mVehicleAmount.mParaOrderTimeoutSinglePrice, 0.01));

            inflateViewStub(R.id.layout_current_timing, type, desc, mVehicleAmount.mMemberOrderTimeoutAmount, null, mVehicleAmount.mOrderTimeTotal);
        }

        if (!mForRent && mVehicleAmount.mMemberOrderMileOverAmount > 0) {
            String type = getString(R.string.milage_deposit);
            String desc = getString(R.string.advance_milage_desc);
            desc = MessageFormat.format(desc, mVehicleAmount.mOrderMileOver, mVehicleAmount.mParaOrderMileOverNumber, getSimpleDoubleString(mVehicleAmount.mParaOrderMileOverSinglePrice, 0.01));

            inflateViewStub(R.id.layout_current_milage, type, desc, mVehicleAmount.mMemberOrderMileOverAmount, null, mVehicleAmount.mOrderMileOver);
        }

        if (mVehicleAmount.mMemberMileOverAmount > 0) {
            String type = getString(R.string.peccancy_deposit);
            String desc = getString(R.string.advance_milage_desc_2);
            desc = MessageFormat.format(desc, mVehicleAmount.mMileOver, mVehicleAmount.mParaMileOverNumber, getSimpleDoubleString(mVehicleAmount.mParaMileOverSinglePrice, 0.01));

            // Only the history mileage and peccancy sections receive record lists, so only they
            // get expandable rows.
            inflateViewStub(R.id.layout_history_milage, type, desc, mVehicleAmount.mMemberMileOverAmount, mVehicleAmount.mHistoryOrderDatas, 0);
        }

        if (mVehicleAmount.mMemberPeccancySumAmount > 0) {
            String type = getString(R.string.occurred_peccancy);
            String desc = getString(R.string.advance_deducted_score_desc);
            desc = MessageFormat.format(desc, getSimpleDoubleString(mVehicleAmount.mParaPeccancyPointSinglePrice, 0.01));

            inflateViewStub(R.id.layout_peccancy, type, desc, mVehicleAmount.mMemberPeccancySumAmount, mVehicleAmount.mPeccancyDatas, 0);
        }

        ((ScrollView) findViewById(R.id.scroll_lock_info)).smoothScrollTo(0, 20);
    }

    /**
     * Toggles the record list of the section whose title was tapped. The list is looked up in the
     * title's parent, hidden if visible and shown otherwise, and the arrow is swapped to match.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_title:
            ListView listView = (ListView) ((ViewGroup) v.getParent()).findViewById(R.id.list_info);
            boolean shouldHide = listView.getVisibility() == View.VISIBLE;
            ((ImageView) v.findViewById(R.id.img_arrow)).setImageResource(shouldHide ? R.drawable.ic_global_arrow_down : R.drawable.ic_global_arrow_up);
            listView.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK under request code 1001 is passed on by finishing this screen with RESULT_OK
        // as well; other request codes go to the base class.
        switch (requestCode) {
        case 1001:
            if (resultCode == Activity.RESULT_OK) {
                setResultOkAndFinish();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Inflates one section stub and fills its title, description (hidden when empty) and amount.
     * Rows are built only when listData has items; otherwise the arrow is hidden and the list
     * stays empty.
     */
    private void inflateViewStub(int viewStubId, String type, String desc, double amount, List listData, Object extraData) {
        View view = ((ViewStub) findViewById(viewStubId)).inflate();

        ((TextView) view.findViewById(R.id.txt_type)).setText(type);

        TextView txtDesc = (TextView) view.findViewById(R.id.txt_desc);
        if (StringUtil.isEmpty(desc))
            txtDesc.setVisibility(View.GONE);
        else
            txtDesc.setText(desc);
        ((TextView) view.findViewById(R.id.txt_amount)).setText(getFormatDoubleMoneyString(amount));

        ListView listView = (ListView) view.findViewById(R.id.list_info);

        List<Map<String, String>> adapterData = new ArrayList<Map<String, String>>();
        // A null list counts as empty, so callers pass null for sections that have no records.
        int size = listData == null ? 0 : listData.size();

        if (size == 0)
            view.findViewById(R.id.img_arrow).setVisibility(View.GONE);
        else {
            for (int i = 0; i < size; i++) {
                Object object = listData.get(i);

                Map<String, String> map = new HashMap<String, String>();
                // Each record becomes a map keyed for the text slots of item_lock. Orders fill in
                // the order code, the car name with its plate, and a time range.
                if (object instanceof CarOrderData) {
                    CarOrderData carOrderData = (CarOrderData) object;

                    map.put("OrderCode", getString(R.string.order_code_2) + carOrderData.mOrderCode);

                    map.put("Car", carOrderData.mCarName + "(" + carOrderData.mCarPlate + ")");

                    // An order with no end time shows the now string as its end, so the row reads
                    // as the shortened begin time, a spaced dash, then that string.
                    String orderEndTime = carOrderData.mOrderEndTime;
                    if (StringUtil.isEmpty(orderEndTime))
                        orderEndTime = getString(R.string.now);
                    else
                        orderEndTime = getShortTime(orderEndTime);
                    map.put("Time", getShortTime(carOrderData.mOrderBeginTime) + "  -  " + orderEndTime);
                } else if (object instanceof PeccancyData) {
                    PeccancyData peccancyData = (PeccancyData) object;

                    // Peccancy rows reuse the same keys with different content: car type and plate
                    // under OrderCode, the time under Car, and points with description under Time.
                    map.put("OrderCode", peccancyData.mCarTypeName + "(" + peccancyData.mCarPlate + ")");

                    map.put("Car", getShortTime(peccancyData.mPeccancyTime));

                    map.put("Time", peccancyData.mPeccancyPoint + "    " + peccancyData.mPeccancyDesc);

                    // Holds the fine and the deducted score, joined by four spaces when both are
                    // positive. With neither it stays empty, and the view binder below then hides
                    // that text.
                    String peccancyDesc = "";
                    if (peccancyData.mPeccancyAmount > 0)
                        peccancyDesc += "罚款" + getSimpleDoubleString(peccancyData.mPeccancyAmount, 0) + "元";
                    if (peccancyData.mPeccancyScore > 0) {
                        if (peccancyData.mPeccancyAmount > 0)
                            peccancyDesc += "    ";
                        peccancyDesc += "扣分" + peccancyData.mPeccancyScore + "分";
                    }
                    map.put("Desc", peccancyDesc);
                }

                // Data, the right-hand value of a row, depends on the section being built; the car
                // deposit section leaves it unset.
                switch (viewStubId) {
                case R.id.layout_car_deposit:
                    break;
                case R.id.layout_current_timing:
                    map.put("Data", getTiming((Integer) extraData));
                    break;
                case R.id.layout_current_milage:
                    map.put("Data", getSimpleDoubleString(extraData, 0.01) + "公里");
                    break;
                case R.id.layout_history_milage:
                    // Orders without positive mileage are skipped by continue and never reach
                    // adapterData. The casts here require this section's list to hold only
                    // CarOrderData.
                    if (((CarOrderData) object).mMile <= 0)
                        continue;

                    map.put("Data", getSimpleDoubleString(((CarOrderData) object).mMile, 0.01) + "公里");
                    break;
                case R.id.layout_peccancy:
                    // Points times the per-point price plus the fine, e.g. 3 points at 50 with a
                    // 200 fine gives 350.
                    map.put("Data", getFormatDoubleMoneyString(((PeccancyData) object).mPeccancyScore * mVehicleAmount.mParaPeccancyPointSinglePrice + ((PeccancyData) object).mPeccancyAmount));
                    break;
                default:
                    break;
                }

                adapterData.add(map);
            }

            SimpleAdapter adapter = new SimpleAdapter(this, adapterData, R.layout.item_lock, new String[] { "OrderCode", "Car", "Time", "Desc", "Data" }, new int[] { R.id.txt_key_1, R.id.txt_key_2, R.id.txt_key_3, R.id.txt_key_4, R.id.txt_value });
            // Only txt_key_4 gets custom handling: it is hidden for empty text and made visible
            // again otherwise, since a recycled row view may still be hidden from an earlier row.
            // Returning false still lets SimpleAdapter bind the text itself.
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    switch (view.getId()) {
                    case R.id.txt_key_4:
                        if (StringUtil.isEmpty(textRepresentation)) {
                            view.setVisibility(View.GONE);
                        } else {
                            ((TextView) view).setText(textRepresentation);
                            view.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                    }
                    return false;
                }
            });
            listView.setAdapter(adapter);

            listView.setDividerHeight(0);

            // Lists start collapsed; onClick expands them.
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a minute count into days and hours, dropping leftover minutes and zero parts. For
     * example, 1500 gives 1 day and 1 hour, 1440 gives 1 day with no hour part, and anything under
     * 60 gives an empty string.
     */
    private String getTiming(int timing) {
        String strTiming = "";
        int i = timing / 60;

        if (i >= 24) {
            strTiming = i / 24 + "天";
            i = i % 24;
        }
        if (i > 0)
            strTiming += i + "小时";

        return strTiming;
    }

    /**
     * Joins a positive score and a positive amount with " + ", each with its unit suffix; a part
     * that is not positive is left out, so 0 and 0 give an empty string.
     */
    private String getPeccancy(int peccancyScore, double peccancyAmount) {
        String peccancy = "";
        if (peccancyScore > 0)
            peccancy = peccancyScore + "分";

        if (peccancyAmount > 0) {
            if (peccancyScore > 0)
                peccancy += " + ";

            peccancy += getSimpleDoubleString(peccancyAmount, 0.01) + "元";
        }

        return peccancy;
    }

    /**
     * Reformats a yyyy-MM-dd HH:mm:ss timestamp into a shorter month, day, hour and minute form
     * through TimeUtils.
     */
    private String getShortTime(String time) {
        return TimeUtils.getNewFormatDate(time, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm");
    }
}
