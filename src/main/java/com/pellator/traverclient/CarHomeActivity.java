/*
 * Shows the car-rental home screen. It fills seven menu rows with icons and labels, checks login,
 * then loads member and vehicle data through VehicleInfo.loadVehicleInfo to fill in balances and
 * row values and to decide whether the car-control row is shown. Taps open other screens with
 * startActivityForResult, mostly under request code 1015. onActivityResult reloads for codes 1005,
 * 1015 and 1022. The "KEY_CAR_CONTROLLABLE" preference, written after each load, is read on return
 * to hide the car-control row before the reload completes.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.data.VehicleInfo;
import com.pellator.traverclient.order.OrderAction;
import com.pellator.traverclient.order.RechargeActivity;
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CarHomeActivity extends BaseActivity
{
    /**
     * The three arrays are parallel: index i in each describes the same row. setItemKey and
     * setItemValue loop over mItemLayoutIds.length, so these arrays, and the value and colour
     * arrays built in loadData, must keep the same length and order.
     */
    private final int[] mItemLayoutIds =
    { R.id.layout_car_control, R.id.layout_my_wallet, R.id.layout_rent_car_coupon, R.id.layout_car_order, R.id.layout_peccancy_record,
            R.id.layout_certification, R.id.layout_contact_service };

    private final int[] mItemKeyIds =
    { R.string.car_control, R.string.car_my_wallet, R.string.car_red_envelope, R.string.string_order_manage, R.string.peccancy_record,
            R.string.id_certification, R.string.contact_service };

    private final int[] mItemIconIds =
    { R.drawable.ic_car_control, R.drawable.my_wallet, R.drawable.ic_coupon, R.drawable.rent_car_order, R.drawable.violation_records,
            R.drawable.certification, R.drawable.ic_service };

    /**
     * Visible only when the last load found an order that is controllable or needs a deposit.
     */
    private ViewGroup mLayoutCarControl;

    private VehicleInfo mVehicleInfo;

    private View mViewDivider;

    /**
     * Becomes true after the first successful parse, so the automatic navigation in loadData
     * happens at most once per activity instance and later reloads do not reopen those screens.
     */
    private boolean mIsCarControlOrPayDepositRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Setup runs on every creation, including a recreated instance, setting the layout and
        // calling initialize.
        setContentLayout(R.layout.activity_car_home, true);
        // Registers loadData as the reload action with the base class.
        setReloadCallback(new ReloadDataCallback()
        {
            @Override
            public void reLoadData()
            {
                loadData();
            }
        });
        // The OK result with the launching intent is set up front, so the caller receives it
        // however this screen is closed, unless it is changed later.
        setResult(RESULT_OK, getIntent());
        initialize();
    }

    @Override
    public void initialize()
    {
        setTitle("租车服务");
        showQRCodeButton(false);

        // The car-control row is emphasised with a 20sp key text and a 56dp icon height, converted
        // to pixels.
        mLayoutCarControl = (ViewGroup) findViewById(R.id.layout_car_control);
        ((TextView) mLayoutCarControl.findViewById(R.id.txt_key)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                20.0F);
        ImageView imgCarControlIcon = (ImageView) mLayoutCarControl.findViewById(R.id.img_icon);
        ViewGroup.LayoutParams layoutParams = imgCarControlIcon.getLayoutParams();
        layoutParams.height = Utility.dp2px(this, 56.0F);
        imgCarControlIcon.setLayoutParams(layoutParams);

        mViewDivider = findViewById(R.id.divider_1);

        // Labels and icons are set before any data arrives, so the rows show even if loading
        // fails.
        setItemKey();
        // Data loads here only when this call returns true. Otherwise the result for request 1005
        // in onActivityResult decides whether to load or to finish.
        if (startLoginActivityIfNotLoggedIn(1005))
        {
            loadData();
        }
    }

    public void onClick(View v)
    {
        // intent stays null for the toast-only cases and for branches that launch through
        // OrderAction, so the check at the end starts nothing for them.
        Intent intent = null;
        int requestCode = 0;
        switch (v.getId())
        {
        case R.id.txt_lock_amount:
            intent = LockInfoActivity.getStartIntent(this, null, false);
            requestCode = 1016;
            break;
        case R.id.img_car_use_now:
            intent = new Intent(this, CarUseNowActivity.class);
            requestCode = 1015;
            break;
        case R.id.img_car_reserve:
            showToast("即将开通，敬请期待");
            break;
        case R.id.img_car_fast_dispatch:
            showToast("即将开通，敬请期待");
            break;
        case R.id.img_car_map_order:
            intent = new Intent(this, CarMapOrderActivity.class);
            requestCode = 1015;
            break;
        case R.id.layout_car_control:
            // The row is made visible only when loadData found such an order. Controllability is
            // checked before the deposit. If neither holds, intent stays null and nothing opens.
            if (mVehicleInfo.mOrder.isCarControllable())
            {
                intent = CarControlActivity.getStartIntent(this, mVehicleInfo.mOrder);
            }
            else if (mVehicleInfo.mOrder.shouldPayDeposit())
            {
                intent = CarOrderDetailActivity.getStartIntent(this, mVehicleInfo.mOrder, false);
            }
            requestCode = 1015;
            break;
        case R.id.layout_my_wallet:
            // Recharge at least the amount the member is in debt
            double recharge = 0;
            // Example: an available amount of -35.5 gives a recharge of 35.5, while 120 leaves
            // recharge at 0.
            if (mVehicleInfo != null && !(mVehicleInfo.mMemberAvailableAmount > 0))
            {
                recharge = -mVehicleInfo.mMemberAvailableAmount;
            }
            intent = RechargeActivity.getStartIntent(this, recharge);
            requestCode = 1015;
            break;
        case R.id.layout_rent_car_coupon:
            // Coupons require login. When logged out, the login screen opens for 1005 and this tap
            // is dropped.
            if (!startLoginActivityIfNotLoggedIn(1005))
            {
                return;
            }

            JSONObject jsonParam = new JSONObject();
            try
            {
                // The count query carries only MemberCode. The list query uses
                // getCommonTabJsonParam, which adds the city and paging.
                jsonParam.put("MemberCode", InitData.getMemberCode(this));
            }
            catch (JSONException e)
            {
                debug(e.getMessage());
            }
            // Tab labels, count keys and status values line up by index, so the first tab pairs
            // with "UnusedCount" and Status "unused".
            OrderAction.startCommonTabActivity(this, getString(R.string.car_red_envelope), new String[]
            { getString(R.string.unused), getString(R.string.string_expired), getString(R.string.used) }, "USR_MemberVehicleCouponCount",
                    jsonParam.toString(), new String[]
                    { "UnusedCount", "ExpiredCount", "UsedCount" }, "USR_MemberVehicleCouponList", getCommonTabJsonParam(),
                    "Status", new String[]
                    { "unused", "expired", "used" }, ConstantPool.getUrlVechile(),
                    getString(R.string.no_such_coupon), 1015);
            break;
        case R.id.layout_car_order:
            if (!startLoginActivityIfNotLoggedIn(1005))
            {
                return;
            }

            // Unlike coupons and violations, orders pass null for the count method, count
            // parameters and count keys.
            OrderAction.startCommonTabActivity(this, getString(R.string.rent_car_order), new String[]
            { "进行中", "未结算", "历史订单" }, null, null, null, "ORD_MemberVehicleOrderList", getCommonTabJsonParam(),
                    "FilterState", new String[]
                    { "Active", "UnSettlement", "History" }, ConstantPool.getUrlVechile(), "暂无此类订单",
                    1015);
            break;
        case R.id.layout_peccancy_record:
            if (startLoginActivityIfNotLoggedIn(1005))
            {
                jsonParam = new JSONObject();
                try
                {
                    jsonParam.put("MemberCode", InitData.getMemberCode(this));
                }
                catch (JSONException e)
                {
                    debug(e.getMessage());
                }

                // This uses request code 1016, which onActivityResult does not handle, so
                // returning from it triggers no reload; the same holds for the lock-amount screen.
                OrderAction.startCommonTabActivity(this, getString(R.string.peccancy_record), new String[]
                { "未处理", "处理中", "已完成" }, "ORD_MemberVehiclePeccancyCount", jsonParam.toString(), new String[]
                { "UnProcessCount", "ProcessingCount", "DoneCount", }, "ORD_MemberVehiclePeccancyList", getCommonTabJsonParam(),
                        "FilterState", new String[]
                        { "UnProcess", "Processing", "Done" }, ConstantPool.getUrlVechile(), "暂无此类记录", 1016);
            }

            break;
        case R.id.layout_contact_service:
            OrderAction.contactService(this);
            break;
        case R.id.layout_certification:
            if (startLoginActivityIfNotLoggedIn(1005))
            {
                intent = new Intent(this, CertificationActivity.class);
                requestCode = 1015;
            }
            break;

        default:
            break;
        }

        // This is the single launch point for the intents chosen above.
        if (intent != null)
        {
            startActivityForResult(intent, requestCode);
        }
    }

    private void loadData()
    {
        VehicleInfo.loadVehicleInfo(this, new DataLoadedCallback()
        {
            @Override
            public void dataLoadedCallback(String message, String jsonData)
            {
                // A response rejected by isResponseOk shows the failed view and leaves the
                // previous mVehicleInfo in place.
                if (!isResponseOk(message, jsonData, false))
                {
                    showLoadFailedView();
                }
                else
                {
                    try
                    {
                        // Parsing can throw JSONException, which is handled below by showing the
                        // failed view.
                        mVehicleInfo = new VehicleInfo(jsonData, false);

                        boolean hasOrder = mVehicleInfo.mOrder != null;

                        boolean showCarControl = false;

                        if (hasOrder
                                && (mVehicleInfo.mOrder.isCarControllable() || mVehicleInfo.mOrder.shouldPayDeposit()))
                        {
                            showCarControl = true;
                        }

                        // The flag is stored so that onActivityResult can hide the row immediately
                        // on return.
                        SharedPreferencesUtil.setPerferences(CarHomeActivity.this, "KEY_CAR_CONTROLLABLE", showCarControl);

                        mLayoutCarControl.setVisibility(showCarControl ? View.VISIBLE : View.GONE);
                        mViewDivider.setVisibility(showCarControl ? View.VISIBLE : View.GONE);

                        String certificationStatus = "未认证";
                        int certificationColorId = R.color.secondary_text;
                        // A -1 in either field keeps the default status. Otherwise a 0 in either
                        // field means failed, shown in red; both 1 means certified; a 2 in either
                        // means in progress. The order matters: mVReal=0 with mVDrive=2 counts as
                        // failed, and any other combination keeps the default.
                        if (mVehicleInfo.mVReal != -1 && mVehicleInfo.mVDrive != -1)
                        {
                            if (mVehicleInfo.mVReal == 0 || mVehicleInfo.mVDrive == 0)
                            {
                                certificationStatus = "认证未通过";
                                certificationColorId = R.color.red;
                            }
                            else if (mVehicleInfo.mVReal == 1 && mVehicleInfo.mVDrive == 1)
                            {
                                certificationStatus = "已认证";
                            }
                            else if (mVehicleInfo.mVReal == 2 || mVehicleInfo.mVDrive == 2)
                            {
                                certificationStatus = "认证中";
                            }
                        }

                        // Each resource string is used as a MessageFormat pattern, with the
                        // formatted amount as argument 0.
                        String balance = getString(R.string.account_balance);
                        balance = MessageFormat.format(balance,
                                BaseActivity.getFormatDoubleMoneyString(mVehicleInfo.mMemberAmount));
                        ((TextView) findViewById(R.id.txt_account_balance)).setText(balance);
                        balance = getString(R.string.freeze_balance);
                        balance = MessageFormat.format(balance,
                                BaseActivity.getFormatDoubleMoneyString(mVehicleInfo.mMemberLockAmount));
                        ((TextView) findViewById(R.id.txt_lock_amount)).setText(balance);

                        // Values follow mItemLayoutIds order: the car-control row gets empty text,
                        // the wallet row gets the recharge label and the service row gets the
                        // phone number.
                        String[] itemValue =
                        { "", getString(R.string.recharge), mVehicleInfo.mVehicleCouponCount + "", mVehicleInfo.mHistoryOrderCount + "",
                                mVehicleInfo.mPeccancyCount + "", certificationStatus, ConstantPool.TEL_SERVICE };

                        int[] valueColor =
                        { R.color.secondary_text, R.color.secondary_text, R.color.secondary_text, R.color.secondary_text, R.color.secondary_text,
                                certificationColorId, R.color.secondary_text };

                        setItemValue(itemValue, valueColor);

                        hideLoadingView();
                        hideLoadingFaceView();
                        hideLoadFailedView();

                        // Priority runs as follows. A required deposit opens the order detail. A
                        // controllable order with a negative available amount shows the
                        // additional-payment dialog instead of car control. Otherwise a
                        // controllable order opens car control.
                        if (!mIsCarControlOrPayDepositRemind && hasOrder)
                        {
                            if (mVehicleInfo.mOrder.shouldPayDeposit())
                            {
                                Intent intent = CarOrderDetailActivity.getStartIntent(CarHomeActivity.this, mVehicleInfo.mOrder, false);
                                startActivityForResult(intent, 1015);
                            }
                            else if (mVehicleInfo.mOrder.isCarControllable() && mVehicleInfo.mMemberAvailableAmount < 0)
                            {
                                OrderAction.showAdditionalDialog(CarHomeActivity.this, mVehicleInfo.mMemberAvailableAmount);
                            }
                            else if (mVehicleInfo.mOrder.isCarControllable())
                            {
                                Intent intent = CarControlActivity.getStartIntent(CarHomeActivity.this, mVehicleInfo.mOrder);
                                startActivityForResult(intent, 1015);
                            }
                        }

                        // The flag is set even when there is no order, so an order that appears on
                        // a later reload is not opened automatically.
                        mIsCarControlOrPayDepositRemind = true;
                    }
                    catch (JSONException e)
                    {
                        debug(e.getMessage());
                        showLoadFailedView();
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        // On return from login, the screen loads when the user is now logged in and closes
        // otherwise.
        case 1005:
            if (isLoggedIn())
            {
                loadData();
            }
            else
            {
                finish();
            }
            break;
        case 1015:
        case 1022:
            // The stored flag can only hide the row here; loadData then sets the final visibility
            // of both the row and the divider.
            Object object = SharedPreferencesUtil.getPerferences(this, "KEY_CAR_CONTROLLABLE", false);
            if (!(Boolean) object)
            {
                mLayoutCarControl.setVisibility(View.GONE);
            }
            loadData();
            break;
        default:
            break;
        }
    }

    /**
     * Returns null when there is no member code; otherwise it requests page 1 with 15 items per
     * page for the current city.
     */
    private JSONObject getCommonTabJsonParam()
    {
        JSONObject jsonParam = null;
        String memberCode = InitData.getMemberCode(getApplicationContext());
        if (!StringUtil.isEmpty(memberCode))
        {
            jsonParam = new JSONObject();
            try
            {
                jsonParam.put("CityCode", InitData.getLocationInfo().getCurrentCityCode());
                jsonParam.put("MemberCode", memberCode);
                jsonParam.put("PageCount", 15);
                jsonParam.put("PageNumber", 1);
            }
            catch (JSONException e)
            {
                debug(e.getMessage());
            }
        }
        return jsonParam;
    }

    /**
     * Both arrays must hold at least mItemLayoutIds.length entries, matched by index to the rows.
     */
    private void setItemValue(String[] itemValues, int[] colorIds)
    {
        TextView txtValue;
        for (int i = 0; i < mItemLayoutIds.length; i++)
        {
            txtValue = (TextView) findViewById(mItemLayoutIds[i]).findViewById(R.id.txt_value);
            txtValue.setText(itemValues[i]);
            txtValue.setTextColor(getResources().getColor(colorIds[i]));
        }
    }

    private void setItemKey()
    {
        View view;
        for (int i = 0; i < mItemLayoutIds.length; i++)
        {
            view = findViewById(mItemLayoutIds[i]);
            ((ImageView) view.findViewById(R.id.img_icon)).setImageResource(mItemIconIds[i]);
            ((TextView) view.findViewById(R.id.txt_key)).setText(mItemKeyIds[i]);
        }
    }
}
