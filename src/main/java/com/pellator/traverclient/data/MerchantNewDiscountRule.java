/*
 * Holds one merchant discount rule and works out how much to take off a purchase total. parse
 * (which first calls reset) fills the rule from JSON: a fixed first-time discount plus a second
 * "kickback" discount that is either tiered (spend at least FullValueN, get FullDiscountN off) or
 * a rate. supposeKikback computes the kickback for a total. autoCalDiscount decides which of the
 * two discounts apply and stores their amounts and the selectedFirst/selectedRate flags.
 * calDiscountBySelected, the getSelected* getters and getJsonData then read that shared state. The
 * overloads taking dCouponTotal also allow for a coupon already applied.
 */
package com.pellator.traverclient.data;

import android.util.Log;

import com.pellator.traverclient.util.TimeUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantNewDiscountRule implements Serializable {
    private static final String tag = "MerchantNewDiscountRule";
    private int SeqId;

    private String DiscountCode;

    private String MerchantCode;

    private String DiscountName;

    private String Remark;

    private double TotalAmount;
    public double getTotalAmount(){
        return TotalAmount;
    }
    public void setTotalAmount(double dSetValue){
        TotalAmount = dSetValue;
    }

    /**
     * CanUsingWithCoupon and CanFirstAndKickback are checked only against 0: 0 forbids combining
     * with a coupon, or taking both the first-time and kickback discounts, and any other value
     * allows it.
     */
    private int CanUsingWithCoupon;

    private double FirstTimeDiscount;

    private int CanFirstAndKickback;

    /**
     * Chooses the kickback formula in supposeKikback: "full" uses the three tiers, "rate" uses
     * DiscountRate, and any other value gives no kickback.
     */
    private String Type;

    /**
     * Tiers default to 0/0, and a 0/0 tier never lifts the kickback above zero or above an earlier
     * tier.
     */
    private double FullValue1 = 0;

    private double FullDiscount1 = 0;

    private double FullValue2 = 0;

    private double FullDiscount2 = 0;

    private double FullValue3 = 0;

    private double FullDiscount3 = 0;

    /**
     * Fraction of the total the customer pays under a "rate" rule; for example 0.85 means 15% off.
     * reset sets 1.00, which yields no discount.
     */
    private double DiscountRate;

    private int FirstOneTimeEveryDay;

    private int KickbackEveryDay;

    private String BeginTime;

    private String EndTime;

    private long InsertTime;

    private String Operator;

    private int Status;

    private String typeDes;

    /**
     * Results of the last calculation. The flags say which discounts are in effect, and
     * firstdiscount and ratediscount hold their amounts. autoCalDiscount writes all four,
     * calDiscountBySelected reads the flags and rewrites the amounts, and the getters return 0 for
     * an amount whose flag is off.
     */
    private boolean selectedFirst;
    private boolean selectedRate;
    private double firstdiscount;
    private double ratediscount;

    public String getTypeDes() {
        return typeDes;
    }

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }

    public int getSeqId() {
        return SeqId;
    }

    public void setSeqId(int val) {
        this.SeqId = val;
    }

    public String getDiscountCode() {
        return DiscountCode;
    }

    public void setDiscountCode(String val) {
        this.DiscountCode = val;
    }

    public String getMerchantCode() {
        return MerchantCode;
    }

    public void setMerchantCode(String val) {
        this.MerchantCode = val;
    }

    public String getDiscountName() {
        return DiscountName;
    }

    public void setDiscountName(String val) {
        this.DiscountName = val;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String val) {
        this.Remark = val;
    }

    public int getCanUsingWithCoupon() {
        return CanUsingWithCoupon;
    }

    public void setCanUsingWithCoupon(int val) {
        this.CanUsingWithCoupon = val;
    }

    public double getFirstTimeDiscount() {
        return FirstTimeDiscount;
    }

    public void setFirstTimeDiscount(double val) {
        this.FirstTimeDiscount = val;
    }

    public int getCanFirstAndKickback() {
        return CanFirstAndKickback;
    }

    public void setCanFirstAndKickback(int val) {
        this.CanFirstAndKickback = val;
    }

    public String getType() {
        return Type;
    }

    public void setType(String val) {
        this.Type = val;
    }

    public double getFullValue1() {
        return FullValue1;
    }

    public void setFullValue1(double val) {
        this.FullValue1 = val;
    }

    public double getFullDiscount1() {
        return FullDiscount1;
    }

    public void setFullDiscount1(double val) {
        this.FullDiscount1 = val;
    }

    public double getFullValue2() {
        return FullValue2;
    }

    public void setFullValue2(double val) {
        this.FullValue2 = val;
    }

    public double getFullDiscount2() {
        return FullDiscount2;
    }

    public void setFullDiscount2(double val) {
        this.FullDiscount2 = val;
    }

    public double getFullValue3() {
        return FullValue3;
    }

    public void setFullValue3(double val) {
        this.FullValue3 = val;
    }

    public double getFullDiscount3() {
        return FullDiscount3;
    }

    public void setFullDiscount3(double val) {
        this.FullDiscount3 = val;
    }

    public double getDiscountRate() {
        return DiscountRate;
    }

    public void setDiscountRate(double val) {
        this.DiscountRate = val;
    }

    public int getFirstOneTimeEveryDay() {
        return FirstOneTimeEveryDay;
    }

    public void setFirstOneTimeEveryDay(int val) {
        this.FirstOneTimeEveryDay = val;
    }

    public int getKickbackEveryDay() {
        return KickbackEveryDay;
    }

    public void setKickbackEveryDay(int val) {
        this.KickbackEveryDay = val;
    }

    public String getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(String val) {
        this.BeginTime = val;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String val) {
        this.EndTime = val;
    }

    public long getInsertTime() {
        return InsertTime;
    }

    public void setInsertTime(long val) {
        this.InsertTime = val;
    }

    public String getOperator() {
        return Operator;
    }

    public void setOperator(String val) {
        this.Operator = val;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int val) {
        this.Status = val;
    }

    public boolean inited = false;
    /**
     * Read only by the coupon-aware autoCalDiscount; while false (the default), that overload
     * leaves the first-time discount out entirely.
     */
    public boolean mCanAutoSelectFirst = false;

    /**
     * Starts in the neutral state: no type, no tiers, rate 1.00, nothing selected.
     */
    public MerchantNewDiscountRule() {

        reset();
    }

    /**
     * No-coupon variant. The first-time discount counts only if it is at least 0.01 and not above
     * the total. Example: total 100, first-time 10, tiers 50→5 and 100→15 give a kickback of 15.
     * If combining is forbidden, 10 > 15 fails, so only the kickback is taken and 15 is returned.
     * If combining is allowed, 10 + 15 = 25 ≤ 100, so both are selected and 25 is returned.
     */
    public double autoCalDiscount(double dProductsTotal) {
        double dResult = 0;
        if (dProductsTotal <= 0) {
            firstdiscount = 0;
            ratediscount = 0;
            selectedFirst = false;
            selectedRate = false;
        } else {
            double dFirstDiscount = getFirstTimeDiscount();
            dFirstDiscount = (dFirstDiscount < 0.01 || dFirstDiscount > dProductsTotal ? 0.00 : dFirstDiscount);

            double dRateDiscount = supposeKikback(dProductsTotal);
            //1.首次/返现都未设置优惠的情况下
            if (dFirstDiscount == 0 && dRateDiscount == 0) {
                // In this case both amounts are 0 and the result is 0, but selectedRate is left
                // true, so a later calDiscountBySelected still tries the kickback.
                firstdiscount = 0;
                ratediscount = 0;
                selectedFirst = false;
                selectedRate = true;
            } else {
                //2.首次/返现至少有一种设置优惠的情况下
                if (getCanFirstAndKickback() == 0)//不能同时享受
                {
                    // A tie goes to the kickback here.
                    if (dFirstDiscount > dRateDiscount)//选择优惠金额高的一种优惠方式计算优惠减免金额
                    {
                        firstdiscount = dFirstDiscount;
                        ratediscount = 0;
                        selectedFirst = true;
                        selectedRate = false;
                    } else {
                        ratediscount = dRateDiscount;
                        firstdiscount = 0;
                        selectedFirst = false;
                        selectedRate = true;
                    }
                    dResult = firstdiscount + ratediscount;
                } else//可以同时享受
                {
                    dResult = dFirstDiscount + dRateDiscount;
                    // The two together may not exceed the total; if they do, only the larger one
                    // is kept, and the kickback wins a tie.
                    if (dResult > dProductsTotal) {
                        if (dRateDiscount >= dFirstDiscount)//返现优惠高时只享受返现优惠
                        {
                            dResult = dRateDiscount;
                            firstdiscount = 0;
                            ratediscount = dRateDiscount;
                            selectedFirst = false;
                            selectedRate = true;
                        } else {
                            dResult = dFirstDiscount;
                            firstdiscount = dFirstDiscount;
                            ratediscount = 0;

                            selectedFirst = true;
                            selectedRate = false;
                        }
                    } else {
                        firstdiscount = dFirstDiscount;
                        ratediscount = dRateDiscount;
                        selectedFirst = true;
                        selectedRate = true;
                    }
                }
            }
        }
        return dResult;
    }

    /**
     * Coupon-aware variant; a negative coupon counts as 0. Nothing is discounted when the coupon
     * already covers the total, or when a coupon is used and the rule forbids coupons. Each
     * candidate must also fit beside the coupon. Example: with total 30 and coupon 20, a
     * first-time 10 stays because 10 + 20 is not above 30, while a kickback of 15 is dropped
     * because 15 + 20 > 30.
     */
    public double autoCalDiscount(double dProductsTotal, double dCouponTotal) {
        double dResult = 0;

        if (dCouponTotal < 0) {
            dCouponTotal = 0;
        }

        if (dProductsTotal <= dCouponTotal || (dCouponTotal > 0 && getCanUsingWithCoupon() == 0)) {
            firstdiscount = 0;
            ratediscount = 0;
            selectedFirst = false;
            selectedRate = false;
        } else {
            double dFirstDiscount = 0.00;
            if (mCanAutoSelectFirst) {
                dFirstDiscount = getFirstTimeDiscount();
                dFirstDiscount = (dFirstDiscount < 0.01 || (dFirstDiscount + dCouponTotal) > dProductsTotal ? 0.00 : dFirstDiscount);
            }

            double dRateDiscount = supposeKikback(dProductsTotal, dCouponTotal);
            //1.首次/返现都未设置优惠的情况下
            if (dRateDiscount == 0 && dFirstDiscount == 0) {
                firstdiscount = 0;
                ratediscount = 0;
                selectedFirst = false;
                selectedRate = false;
            } else {
                //2.首次/返现至少有一种设置优惠的情况下
                if (getCanFirstAndKickback() == 0 || (dFirstDiscount + dRateDiscount + dCouponTotal) > dProductsTotal)//不能同时享受
                {
                    if (dRateDiscount >= dFirstDiscount)//返现优惠高时只享受返现优惠:选择优惠金额高的一种优惠方式计算优惠减免金额
                    {
                        dFirstDiscount = 0;
                    } else {
                        dRateDiscount = 0;
                    }
                }
                firstdiscount = dFirstDiscount;
                ratediscount = dRateDiscount;
                // Flags follow the final amounts, so a side that was zeroed is also deselected.
                selectedFirst = dFirstDiscount >= 0.01 ? true : false;
                selectedRate = dRateDiscount >= 0.01 ? true : false;

                dResult = firstdiscount + ratediscount;
            }
        }
        return dResult;
    }

    /**
     * Recomputes the amounts for a possibly new total from the current flags, for example after
     * setSelectedFirst or setSelectedRate. No coupon is considered. The flags are not changed, so
     * getIsSelectedFirst or getIsSelectedRate may stay true while that amount is 0.
     */
    public double calDiscountBySelected(double dProductsTotal) {
        double dResult = 0;
        if (dProductsTotal <= 0) {
            firstdiscount = 0;
            ratediscount = 0;
        } else {
            double dFirstDiscount = 0.00;
            double dRateDiscount = 0.00;
            if (selectedFirst && getFirstTimeDiscount() >= 0.01) {
                dFirstDiscount = getFirstTimeDiscount();
                dFirstDiscount = (dFirstDiscount > dProductsTotal ? 0.00 : dFirstDiscount);
            }

            if (selectedRate) {
                dRateDiscount = supposeKikback(dProductsTotal);
            }

            //1.首次/返现都未设置优惠的情况下
            if (dFirstDiscount == 0 && dRateDiscount == 0) {
                firstdiscount = 0;
                ratediscount = 0;
            } else {
                //2.首次/返现至少有一种设置优惠的情况下
                if (getCanFirstAndKickback() == 0 || (dFirstDiscount + dRateDiscount) > dProductsTotal)//不能同时享受
                {
                    // Only a strictly larger first-time discount wins; a tie keeps the kickback.
                    if (dFirstDiscount > dRateDiscount) {
                        dRateDiscount = 0;
                    } else {
                        dFirstDiscount = 0;
                    }
                }
                firstdiscount = dFirstDiscount;
                ratediscount = dRateDiscount;
                dResult = firstdiscount + ratediscount;
            }
        }
        return dResult;
    }

    /**
     * Kickback for a total with no coupon. For "full", tiers are checked in order, and a later
     * tier replaces the current amount only if its discount is larger and its threshold is met, so
     * the tiers need not be sorted. Example: tiers 50→5, 100→15 and 200→30 with a total of 120
     * give 15.
     */
    public double supposeKikback(double dProductsTotal) {
        double dRateDiscount = 0.00;
        if (dProductsTotal <= 0) {
            dRateDiscount = 0.00;
        } else {
            if ("full".equals(getType())) {
                if (dProductsTotal >= getFullValue1()) {
                    dRateDiscount = getFullDiscount1();
                }
                if (dRateDiscount < getFullDiscount2() &&
                        dProductsTotal >= getFullValue2()) {
                    dRateDiscount = getFullDiscount2();
                }
                if (dRateDiscount < getFullDiscount3() &&
                        dProductsTotal >= getFullValue3()) {
                    dRateDiscount = getFullDiscount3();
                }
            } else if ("rate".equals(getType())) {
                // The 0.0001 lifts values that floating point lands just below a cent. For example
                // (1 - 0.9) * 100 is 9.999999999999998, which would truncate to 9.99; with the
                // nudge it becomes 10.00. With 0.85 and 99.99 the steps are 14.9985 + 0.0001 =
                // 14.9986, which ROUND_DOWN truncates to 14.99.
                double dDiscount = (1 - getDiscountRate()) * dProductsTotal + 0.0001;

                BigDecimal b = new BigDecimal(dDiscount);
                dDiscount = b.setScale(2, BigDecimal.ROUND_DOWN).doubleValue();

                dRateDiscount = dDiscount;
            }
            // Amounts under one cent or above the total are dropped; for example a "rate" rule
            // with DiscountRate 1 ends at 0.
            dRateDiscount = (dRateDiscount < 0.01 || dRateDiscount > dProductsTotal ? 0.00 : dRateDiscount);
        }
        return dRateDiscount;
    }

    /**
     * Uses the same tiers and rate formula as the single-argument version, still on the full
     * total. The result must also fit beside the coupon and obey CanUsingWithCoupon.
     */
    public double supposeKikback(double dProductsTotal, double dCouponTotal) {
        double dRateDiscount = 0.00;

        if (dCouponTotal < 0) {
            dCouponTotal = 0;
        }

        if (dProductsTotal <= dCouponTotal || (dCouponTotal > 0 && getCanUsingWithCoupon() == 0)) {
            dRateDiscount = 0.00;
        } else {
            if ("full".equals(getType())) {
                if (dProductsTotal >= getFullValue1()) {
                    dRateDiscount = getFullDiscount1();
                }
                if (dRateDiscount < getFullDiscount2() &&
                        dProductsTotal >= getFullValue2()) {
                    dRateDiscount = getFullDiscount2();
                }
                if (dRateDiscount < getFullDiscount3() &&
                        dProductsTotal >= getFullValue3()) {
                    dRateDiscount = getFullDiscount3();
                }
            } else if ("rate".equals(getType())) {
                double dDiscount = (1 - getDiscountRate()) * dProductsTotal + 0.0001;

                BigDecimal b = new BigDecimal(dDiscount);
                dDiscount = b.setScale(2, BigDecimal.ROUND_DOWN).doubleValue();

                dRateDiscount = dDiscount;
            }
            dRateDiscount = (dRateDiscount < 0.01 || (dRateDiscount + dCouponTotal) > dProductsTotal ? 0.00 : dRateDiscount);
        }
        return dRateDiscount;
    }

    public void setSelectedFirst(boolean bSelected) {
        selectedFirst = bSelected;
    }

    public void setSelectedRate(boolean bSelected) {
        selectedRate = bSelected;
    }

    public boolean getIsSelectedFirst() {
        return selectedFirst;
    }

    public boolean getIsSelectedRate() {
        return selectedRate;
    }

    /**
     * Returns 0 when the side is not selected, whatever amount is stored.
     */
    public double getSelectedFirstDiscount() {
        return (selectedFirst ? firstdiscount : 0);
    }

    public double getSelectedRateDiscount() {
        return (selectedRate ? ratediscount : 0);
    }

    /**
     * calDiscountBySelected runs first because it rewrites firstdiscount and ratediscount, which
     * the later puts read unmasked. Callers must handle a null result, returned when JSONObject
     * rejects a value.
     */
    public JSONObject getJsonData(double dTotal) {
        JSONObject resultJsonObject = new JSONObject();
        try {
            resultJsonObject.put("discount", calDiscountBySelected(dTotal));
            resultJsonObject.put("type", getType());
            resultJsonObject.put("firstdiscount", firstdiscount);
            resultJsonObject.put("ratediscount", ratediscount);
        } catch (JSONException e) {

            resultJsonObject = null;
            Log.d("maplink", "MerchantDiscountRule getJsonString:" + e.getMessage());
        }
        return resultJsonObject;
    }

    /**
     * Always resets first, so values absent from this JSON never carry over from a previous rule.
     * discountCode, beginTime and endTime are required: if any is missing or unconvertible, the
     * catch resets the whole rule. A null ruleJson leaves the rule reset.
     */
    public void parse(JSONObject ruleJson) {
        Log.e("MerchantNewDiscountRule", "ruleJson>>>>" + ruleJson);
        reset();
        if (ruleJson != null) {
            try {
                setDiscountCode(ruleJson.getString("discountCode"));

                // A zero timestamp is stored as the fixed text "1970-1-1 00:00:00"; otherwise the
                // value is formatted by TimeUtils with the pattern and then passed through
                // getFormatDateNotHaveHour.
                if (ruleJson.getLong("beginTime") == 0) {
                    setBeginTime("1970-1-1 00:00:00");
                } else {
                    TimeUtils.getCalendar(ruleJson.getString("beginTime"), "yyyy-MM-dd HH:mm:ss");
                    setBeginTime(TimeUtils.getFormatDateNotHaveHour(TimeUtils.getFormatDate(ruleJson.getLong("beginTime"), "yyyy-MM-dd HH:mm:ss")));
                }

                if (ruleJson.getLong("endTime") == 0) {
                    setEndTime("1970-1-1 00:00:00");
                } else {
                    TimeUtils.getCalendar(ruleJson.getString("beginTime"), "yyyy-MM-dd HH:mm:ss");
                    setEndTime(TimeUtils.getFormatDateNotHaveHour(TimeUtils.getFormatDate(ruleJson.getLong("endTime"), "yyyy-MM-dd HH:mm:ss")));
                }

                // These keys are optional: a missing one gives an empty string or 0, so that
                // feature behaves as switched off.
                setType(ruleJson.optString("type"));
                setTypeDes(ruleJson.optString("typeDes"));
                setFirstTimeDiscount(ruleJson.optDouble("firstTimeDiscount", 0));

                setCanFirstAndKickback(ruleJson.optInt("canFirstAndKickback", 0));

                setCanUsingWithCoupon(ruleJson.optInt("canUsingWithCoupon", 0));

                // This branch is chosen by typeDes, while supposeKikback chooses its formula by
                // type, so tiers are both loaded and used only when both fields are "full".
                if ("full".equals(getTypeDes())) {
                    double value1 = ruleJson.optDouble("fullValue1");
                    double discount1 = ruleJson.optDouble("fullDiscount1");
                    // optDouble returns NaN for a missing or non-numeric key, so a tier is kept
                    // only when both halves are present and the threshold exceeds the discount.
                    // For example 100/15 is stored, while 10/15 is ignored and that tier stays
                    // 0/0.
                    if (!(Double.isNaN(value1) || Double.isNaN(discount1))) {
                        if (value1 > discount1) {
                            setFullValue1(value1);
                            setFullDiscount1(discount1);

                            Log.e("MerchantNewDiscountRule", "discount" + discount1 + "<,getFullDiscount1" + getFullDiscount1());
                        }
                    }

                    double value2 = ruleJson.optDouble("fullValue2");
                    double discount2 = ruleJson.optDouble("fullDiscount2");
                    if (!(Double.isNaN(value2) || Double.isNaN(discount2))) {
                        if (value2 > discount2) {
                            setFullValue2(value2);
                            setFullDiscount2(discount2);
                        }
                    }

                    double value3 = ruleJson.optDouble("fullValue3");
                    double discount3 = ruleJson.optDouble("fullDiscount3");


                    if (!(Double.isNaN(value3) || Double.isNaN(discount3))) {
                        if (value3 > discount3) {
                            setFullValue3(value3);
                            setFullDiscount3(discount3);
                        }
                    }
                } else {
                    // A missing, non-positive or above-1 rate falls back to 1, which means no rate
                    // discount.
                    double dDicountRate = ruleJson.optDouble("discountRate");
                    if (Double.isNaN(dDicountRate) || dDicountRate <= 0 || dDicountRate > 1) {
                        dDicountRate = 1;
                    }
                    // The rate is rounded to two decimals, and one decimal when the second digit
                    // is 0. For example, 0.876 gives 0.88, and 0.8 gives "0.80", then 0.8.
                    // String.format uses Locale.US, so parseDouble always sees a dot as the
                    // decimal separator.
                    String strRate = String.format(Locale.US, "%.2f", dDicountRate);

                    if (strRate.endsWith("0")) {
                        strRate = String.format(Locale.US, "%.1f", dDicountRate);
                    }

                    setDiscountRate(Double.parseDouble(strRate));

                    Log.e("MerchantNewDiscountRule", "rate>>" + getDiscountRate());
                }

            } catch (JSONException je) {
                Log.e("MerchantNewDiscountRule", je.getMessage());
                // Clears whatever was set before the failing key, so no half-parsed rule remains.
                reset();
            }
        }
    }

    /**
     * Clears only the rule terms and the calculation state; mCanAutoSelectFirst, inited, SeqId,
     * Status and the other descriptive fields keep their values.
     */
    public void reset() {

        setDiscountCode("");

        setBeginTime("");
        setEndTime("");

        setType("");
        setTypeDes("");
        setFirstTimeDiscount(0.00);
        setCanFirstAndKickback(0);
        setCanUsingWithCoupon(0);

        setFullValue1(0.00);
        setFullDiscount1(0.00);

        setFullValue2(0.00);
        setFullDiscount2(0.00);

        setFullValue3(0.00);
        setFullDiscount3(0.00);
        setDiscountRate(1.00);

        firstdiscount = 0;
        ratediscount = 0;
        selectedFirst = false;
        selectedRate = false;

    }
}
