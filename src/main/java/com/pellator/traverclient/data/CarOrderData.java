/*
 * Parses one rental order from a server JSON object and answers display questions about it. The
 * constructor fills public fields in one of two forms: a short form for lists, or a full form with
 * payment breakdowns, charge parts and a car summary. After construction, every status helper
 * reads only mStatus, a numeric stage code, using equality or range checks. The text methods map
 * that same code, or a stored pay type, to display labels.
 */
package com.pellator.traverclient.data;

import android.app.Activity;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.CarListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarOrderData implements Serializable {
    public String mOrderCode;
    public String mOrderTime;
    public double mMile;
    public String mCarName;
    public String mCarInfo;
    public String mCarCode;
    public String mCarPhoto;
    public String mCarPlate;
    public String mCityCarTypeCode;
    public String mCityCode;
    public double mCouponAmount;
    public double mDeposit;
    /**
     * Deposit payments in Deposit_1 to Deposit_n order. Null when the order has no Pay object or
     * was parsed in short form.
     */
    public List<Pay> mDepositPay;
    public String mGetCarBranchCode;
    public String mOrderBeginTime;
    public String mOrderEndTime;
    /**
     * Rent payments that have a positive amount and a positive type. Null under the same
     * conditions as mDepositPay.
     */
    public List<Pay> mRentPay;
    public double mRentPayAmount;
    /**
     * Filled from the RentNeedPayAmount key.
     */
    public double mRentRealPayAmount;
    /**
     * Order stage code that every helper below keys on. Examples: 0 awaits a deposit, 2 is in use,
     * 5 is cancelled with a refund pending, 50 is completed.
     */
    public int mStatus;
    public String mStatusDesc;
    public String mMemberCode;
    public double mMileAmount;
    public double mTimeAmount;
    public boolean mBuyInsurance;
    public double mBaseInsuranceAmount;
    public double mPricePerDay;
    public double mPricePerHour;
    public double mPricePerKm;
    public double mCarLat;
    public double mCarLng;

    /**
     * Required keys throw JSONException when missing: OrderCode, Car.Config.CarTypeName and
     * CarNum, plus OrderTime, CarCode, CityCode, Status and MemberCode in the full form. All other
     * keys default through opt calls.
     */
    public CarOrderData(JSONObject order, boolean small) throws JSONException
    {
        this.mOrderCode = order.getString("OrderCode");
        this.mOrderBeginTime = order.optString("OrderBeginTime");
        this.mOrderEndTime = order.optString("OrderEndTime");
        this.mMile = order.optDouble("RentCarMile", 0.0);

        JSONObject car = order.getJSONObject("Car");
        JSONObject config = car.getJSONObject("Config");
        this.mCarName = config.getString("CarTypeName");
        this.mCarPlate = config.getString("CarNum");
        // The short form stops here, so only the code, begin/end times, mile, car name and plate
        // are set. mStatus stays 0, which the helpers read as awaiting a deposit.
        if (small) return;
        this.mOrderTime = order.getString("OrderTime");
        this.mCarCode = order.getString("CarCode");
        this.mCityCarTypeCode = order.optString("CityCarTypeCode");
        this.mCityCode = order.getString("CityCode");
        this.mCouponAmount = order.optDouble("CouponAmount", 0.0);
        this.mDeposit = order.optDouble("Deposit", 0.0);
        this.mGetCarBranchCode = order.optString("GetCarBranchCode");

        this.mRentPayAmount = order.optDouble("RentPayAmount", 0.0);
        this.mRentRealPayAmount = order.optDouble("RentNeedPayAmount", 0.0);
        
        JSONObject pay = order.optJSONObject("Pay");
        if (pay != null)
        {
            // Entries are keyed Deposit_1 to Deposit_<count>. A missing numbered entry throws, and
            // a count of 0 or less leaves the list empty.
            int count = pay.optInt("DepositCount");
            this.mDepositPay = new ArrayList<>();
            if (count > 0)
            {
                for (int i = 1; i <= count; i++)
                {
                    JSONObject jsonPay = pay.getJSONObject("Deposit_" + i);
                    Pay onePay = new Pay();
                    onePay.mPayType = jsonPay.optInt("PayType");
                    // Deposit entries are kept whatever their amount or type.
                    onePay.mPayAmount = Utility.convertDouble(jsonPay.opt("PayAmount"));
                    this.mDepositPay.add(onePay);
                }
            }

            this.mRentPay = new ArrayList<>();
            count = pay.optInt("RentCount");
            if (count > 0)
            {
                for (int i = 1; i <= count; i++)
                {
                    JSONObject jsonPay = pay.getJSONObject("Rent_" + i);
                    Pay onePay = new Pay();
                    // -1 is passed to convertDouble here, and amounts of zero or less are dropped.
                    // Example: RentCount 2, with Rent_1 at amount 30 and type 3 and Rent_2 at
                    // amount 0, keeps one entry.
                    onePay.mPayAmount = Utility.convertDouble(jsonPay.opt("PayAmount"), -1);
                    if (onePay.mPayAmount <= 0)
                    {
                        continue;
                    }
                    onePay.mPayType = jsonPay.optInt("PayType");
                    // Type 0, which getPayDesc shows as a coupon, is also dropped for rent entries
                    // but not for deposit entries.
                    if (onePay.mPayType <= 0)
                    {
                        continue;
                    }
                    this.mRentPay.add(onePay);
                }
            }
        }

        this.mStatus = order.getInt("Status");
        this.mStatusDesc = order.optString("StatusDesc");
        this.mMemberCode = order.getString("MemberCode");
        this.mMileAmount = order.optDouble("MileAmount", 0.0);
        this.mTimeAmount = order.optDouble("TimeAmount", 0.0);
        this.mBaseInsuranceAmount = order.optDouble("BaseInsuranceAmount", 0.0);
        // Only the value 1 counts as bought; a missing key reads as 0 and gives false.
        this.mBuyInsurance = order.optInt("BuyInsurance") == 1 ? true : false;
        int gearbox = config.optInt("Gearbox");
        String displacement = config.optString("Displacement");
        int energyType = config.optInt("EnergyType");
        int seatNumber = config.optInt("SeatNumber");
        // Builds the summary text from four config values; missing ones arrive as 0 or an empty
        // string.
        this.mCarInfo = CarListFragment.getCarInfo(gearbox, displacement, energyType, seatNumber);
        // mCarPhoto stays null when Car has no Photo object.
        JSONObject photoUrl = car.optJSONObject("Photo");
        if (photoUrl != null)
        {
            this.mCarPhoto = photoUrl.optString("Photo");
        }
    }

    /**
     * Returns the server's own status text, while getOrderDesc builds local text for known codes.
     */
    public String getOrderStatus()
    {
        return mStatusDesc;
    }

    /**
     * Button label for the current stage, matching isCarControllable, shouldPayRent and
     * shouldPayDeposit. Codes without a case, such as -1, 5 or 11, give null.
     */
    public String getOrderAction()
    {
        String action = null;
        switch (mStatus)
        {
            case 1:
            case 2:
                action = "车辆控制";
                break;
            case 3:
            case 10:
                action = "付租金";
                break;
            case 0:
                action = "付押金";
                break;
            case 20:
                action = "查看违章";
                break;
            case 50:
                action = "申请开票";
                break;
        }
        return action;
    }

    /**
     * Codes without a case fall back to mStatusDesc. Code 1 appends mOrderBeginTime as the end of
     * the free pickup wait, and code 0 warns that an unpaid order cancels after 15 minutes.
     */
    public String getOrderDesc()
    {
        String desc = null;
        switch (mStatus)
        {
            case -1:
                desc = "订单已取消";
                break;
            case 0:
                desc = "15分钟内未付款，订单将自动取消";
                break;
            case 1:
                desc = "免费待取车时间至：" + mOrderBeginTime;
                break;
            case 2:
                desc = "使用中";
                break;
            case 3:
            case 10:
                desc = "已还车，待支付租金";
                break;
            case 11:
            case 20:
                desc = "已付租金，待审核违章";
                break;
            case 50:
                desc = "已完成，可联系客服申请开票";
                break;
            case 21:
                desc = "已审核违章";
                break;
            case 60:
                desc = "已申请开票";
                break;
            case 61:
                desc = "已开发票";
                break;
            case 5:
                desc = "已取消，退款申请中";
                break;
            default:
                desc = mStatusDesc;
        }

        return desc;
    }

    /**
     * True from code 2 upward except 5, so a cancelled order awaiting its refund counts as not
     * picked up. For example, 3 gives true and 1 gives false.
     */
    public boolean isGetCar() {
        return mStatus >= 2 && mStatus != 5;
    }

    /**
     * Maps the entry's pay type to a string resource, using the unpaid label for unknown types.
     * The formatted amount is added in brackets only when the list holds more than one entry. The
     * list must be non-null and index within range, or the call throws.
     */
    private String getPayDesc(List<Pay> payList, int index, Activity activity)
    {
        String desc = "";
        int stringId = 0;
        switch (payList.get(index).mPayType)
        {
            case 0:
                stringId = R.string.coupon_pay;
                break;
            case 1:
                stringId = R.string.string_veh_account_pay;
                break;
            case 2:
                stringId = R.string.string_bank_card_pay;
                break;
            case 3:
                stringId = R.string.string_alipay_account_pay;
                break;
            case 4:
                stringId = R.string.string_weixin_account_pay;
                break;
            default:
                stringId = R.string.string_unpay;
                break;
        }
        desc += activity.getString(stringId);
        if (payList.size() > 1)
        {
            desc += "(" + BaseActivity.getFormatDoubleMoneyString(payList.get(index).mPayAmount) + ")";
        }
        return desc;
    }

    public String getDepositPayDesc(Activity activity, int index)
    {
        return getPayDesc(mDepositPay, index, activity);
    }

    public String getRentPayDesc(Activity activity, int index)
    {
        return getPayDesc(mRentPay, index, activity);
    }

    /**
     * Code 11 and above: 20, 21, 50, 60 and 61 count as paid, while 3 and 10 still owe rent.
     */
    public boolean isRentPaid()
    {
        return mStatus >= 11;
    }

    public boolean isDepositPaid()
    {
        // True for every code from 1 upward, including 5.
        return mStatus >= 1;
    }

    public boolean isDepositRefunded()
    {
        return mStatus >= 50;
    }

    public boolean isCarReturned()
    {
        // Same exclusion as isGetCar: code 5 is false even though it is at least 3.
        return mStatus >= 3 && mStatus != 5;
    }

    public boolean isOrderCancelledAndFree()
    {
        return mStatus == 5;
    }

    public boolean isDepositFreezing()
    {
        // Codes 1 through 49, which includes 5; 50 and above fall out, in step with
        // isDepositRefunded.
        return mStatus >= 1 && mStatus < 50;
    }

    public boolean isCarControllable()
    {
        // Only codes 1 and 2, the same codes that getOrderAction labels for car control.
        return mStatus >= 1 && mStatus <= 2;
    }

    public boolean shouldPayRent()
    {
        return mStatus == 3 || mStatus == 10;
    }

    public boolean shouldPayDeposit()
    {
        return mStatus == 0;
    }

    /**
     * One payment part; mPayType uses the codes that getPayDesc maps to labels.
     */
    public static class Pay implements Serializable {
        public int mPayType;
        public double mPayAmount;
    }
}
