/*
 * Models one merchant discount rule and works out how much it takes off a bill. parse fills the
 * rule from a JSON object. supposeKikback prices either the threshold ("full") or percentage
 * ("rate") reduction. autoCalDiscount or calDiscountBySelected then combine that with the fixed
 * first-time reduction. Both calculators write the shared firstdiscount, ratediscount,
 * selectedFirst and selectedRate fields, which the selection setters, the getSelected getters and
 * getJsonData read afterwards. CanFirstAndKickback decides whether the two reductions may stack;
 * when they may not, or when together they exceed the bill, only the larger one is kept.
 */
package com.pellator.traverclient.data;

import android.util.Log;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantDiscountRule implements Serializable {

    private static final String tag = "MerchantDiscountRule";
    
    /**
     * Amounts chosen by the most recent autoCalDiscount or calDiscountBySelected call; reset sets
     * both to 0, and the getSelected getters return them only while the matching flag is set.
     */
    private double firstdiscount, ratediscount;

    private String MerchantCode; // 商家编码

    private String DiscountCode; // 优惠编码

    private String DiscountName; // 优惠名称

    /**
     * supposeKikback recognises only "full" and "rate"; any other value, including the empty
     * string left by reset, yields no kickback.
     */
    private String Type; // 优惠类型

    /**
     * Tier pairs default to 0, and parse keeps a pair only when its threshold exceeds its
     * discount, so an unused tier stays at 0 and cannot raise the discount.
     */
    private double FullValue1 = 0d; // 满贯1

    private double FullDiscount1 = 0d; // 满贯1折扣值

    private double FullValue2 = 0d; // 满贯2

    private double FullDiscount2 = 0d; // 满贯2折扣值

    private double FullValue3 = 0d; // 满贯3

    private double FullDiscount3 = 0d; // 满贯3折扣值

    private double FirstTimeDiscount; // 首次消费金额减免

    private int CanFirstAndKickback; // 首次优惠与满减优惠 1 可以都有，0不可以都有

    /**
     * Fraction of the price the customer pays, so the kickback is (1 - rate) of the amount; parse
     * forces it into (0, 1], and 1 means no reduction.
     */
    private double DiscountRate; // 折扣率

    private int FirstOneTimeEveryDay;

    /**
     * When this is 0, the two-argument methods return 0 for any positive coupon.
     */
    private int CanUsingWithCoupon; // 是否可以和优惠券叠加使用

    private int SeqId; // 顺序

    private String Remark; // 备注

    private int KickbackEveryDay;

    private String BeginTime; // 开始时间

    private String EndTime; // 结束时间

    private long InsertTime; // 插入时间

    private String Operator; // 操作人员

    private int Status;

    /**
     * Selection flags read by calDiscountBySelected; when CanFirstAndKickback is 0 the setters
     * keep at most one of them true.
     */
    private boolean selectedFirst;

    private boolean selectedRate;
    
    /**
     * Only stored and returned here; every calculation takes the amount as a parameter instead.
     */
    private double TotalAmount;

    public boolean inited = false;
    
    /**
     * Gates the first-time reduction in autoCalDiscount(double, double) only; while this is false,
     * that overload treats the first-time amount as 0.
     */
    public boolean mCanAutoSelectFirst = false;

    public MerchantDiscountRule() {
        // Puts the defaults in place, so the rule strings start as "" and DiscountRate as 1 rather
        // than null and 0.
        reset();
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
    
    public void setTotalAmount(double val) {
        this.TotalAmount = val;
    }
    
    public double getTotalAmount() {
        return this.TotalAmount;
    }
    
    /**
     * Picks the best combination automatically and records it in the shared amounts and flags. The
     * first-time amount counts only from 0.01 up to the bill. Example with stacking allowed: bill
     * 50, first 20 and rate 40 sum to 60, which is more than 50, so only the rate 40 is kept; with
     * a bill of 100 both apply and 60 is returned.
     */
    public double autoCalDiscount(double totalAmount) {
        if (totalAmount <= 0) {
            firstdiscount = 0;
            ratediscount = 0;
            selectedFirst = false;
            selectedRate = false;            
            return 0;            
        }        
        double first = this.getFirstTimeDiscount();
        if (first < 0.01 || first > totalAmount) {
            first = 0;
        }
        double rate = this.supposeKikback(totalAmount);
        if (first == 0 && rate == 0) {
            firstdiscount = 0;
            ratediscount = 0;
            selectedFirst = false;
            selectedRate = true; 
            return 0;
        }
        else if (0 == this.getCanFirstAndKickback()) {
            if (first > rate) {
                firstdiscount = first;
                ratediscount = 0;
                selectedFirst = true;
                selectedRate = false;
                return first;
            }
            else {
                ratediscount = rate;
                firstdiscount = 0;
                selectedFirst = false;
                selectedRate = true;
                return rate;                            
            }
        }
        else {
            // Stacking is allowed but the sum would exceed the bill, so only the larger is kept; a
            // tie keeps the rate.
            if (first + rate > totalAmount) {
                if (rate >= first) {
                    ratediscount = rate;
                    firstdiscount = 0;
                    selectedFirst = false;
                    selectedRate = true;
                    return rate;
                }
                else {
                    firstdiscount = first;
                    ratediscount = 0;
                    selectedFirst = true;
                    selectedRate = false;
                    return first;
                }
            }
            else {
                firstdiscount = first;
                ratediscount = rate;
                selectedFirst = true;
                selectedRate = true;  
                return firstdiscount + ratediscount;
            }
        }
    }

    /**
     * Coupon-aware version in which the coupon is counted first. Returns 0 if the coupon already
     * covers the bill, or if a coupon is present but CanUsingWithCoupon is 0. A negative coupon
     * counts as 0.
     */
    public double autoCalDiscount(double totalAmount, double couponDiscount) {
        if (couponDiscount < 0.0)
            couponDiscount = 0;
        if (totalAmount <= couponDiscount || (couponDiscount > 0.00 && 0 == CanUsingWithCoupon)) {
            firstdiscount = 0d;
            ratediscount = 0d;
            selectedFirst = false;
            selectedRate = false;
            return 0d;
        } 
        double first = 0;
        if (this.mCanAutoSelectFirst)
            first = this.getFirstTimeDiscount();
    
        // Example: bill 100, coupon 90, first 20 gives 110, which is more than 100, so the
        // first-time reduction is dropped.
        if (first < 0.01 || first + couponDiscount > totalAmount) {
            first = 0;
        }
        double rate = this.supposeKikback(totalAmount, couponDiscount);

        if (rate == 0 && first == 0) {
            firstdiscount = 0;
            ratediscount = 0;
            selectedFirst = false;
            selectedRate = false;            
            return 0;            
        }
        
        // Keeps only the larger amount when stacking is forbidden or when first + rate + coupon
        // exceeds the bill; a tie keeps the rate. The flags are then derived from which amount
        // survived, so a zeroed amount ends up deselected.
        if ((0 == this.getCanFirstAndKickback()) || ((first + rate + couponDiscount) > totalAmount)) {
            if (rate >= first) {
                first = 0;
            }                        
            else {
                rate = 0;
            }
        }
        
        firstdiscount = first;
        ratediscount = rate;
        this.selectedFirst = firstdiscount >= 0.01? true: false;
        this.selectedRate =  ratediscount >= 0.01? true: false;
             
        return firstdiscount + ratediscount;
    }

    /**
     * Recomputes the amounts for the flags the user chose, without changing the flags. A selected
     * first-time amount above the bill counts as 0. When the two cannot both apply, the larger
     * survives and a tie keeps the rate. On a bill of 0 or less the amounts are zeroed but the
     * flags remain.
     */
    public double calDiscountBySelected(double totalAmount) {
        if (totalAmount <= 0) {
            firstdiscount = 0;
            ratediscount = 0;
            return 0;            
        }
        double first = 0;
        double rate = 0;

        if (selectedFirst && (getFirstTimeDiscount() >= 0.01)) {
            first = this.getFirstTimeDiscount();
            if (first > totalAmount)
                first = 0;
        }

        if (selectedRate) {
            rate = this.supposeKikback(totalAmount);
        }

        if (first == 0 && rate == 0) {
            firstdiscount = 0;
            ratediscount = 0;
            return 0;
        }
        else if (0 == this.getCanFirstAndKickback() || (first + rate > totalAmount)) {
            if (first > rate) {
                rate = 0;
            }
            else {
                first = 0;
            }
        }

        firstdiscount = first;
        ratediscount = rate;
        return firstdiscount + ratediscount;
    }

    /**
     * Example for "full" with tiers 100→10 and 200→30: a bill of 250 passes tier 1 (10), then tier
     * 2 raises it to 30; a bill of 150 stays at 10. A tier replaces the discount only if it is
     * larger, so the result is the largest qualifying discount whatever the tier order. Results
     * under 0.01 or above the bill become 0.
     */
    public double supposeKikback(double totalAmount) {
        if (totalAmount <= 0)
            return 0;
        double discount = 0;
        if ("full".equals(this.getType())) {
            if (totalAmount >= this.getFullValue1()) {
                discount = this.getFullDiscount1();
            }

            if (discount < this.getFullDiscount2() && totalAmount >= this.getFullValue2()) {
                discount = this.getFullDiscount2();
            }

            if (discount < this.getFullDiscount3() && totalAmount >= this.getFullValue3()) {
                discount = this.getFullDiscount3();
            }
        }
        else if ("rate".equals(this.getType())) {
            // The 0.0001 nudge stops binary rounding error from cutting off a cent. With rate 0.9
            // and bill 33, (1 - 0.9) * 33 is about 3.2999999999999994, which ROUND_DOWN would
            // truncate to 3.29; with the nudge it becomes 3.30.
            double d = (1 - this.getDiscountRate()) * totalAmount + 0.0001;
            BigDecimal b = new BigDecimal(d).setScale(2, BigDecimal.ROUND_DOWN);
            discount = b.doubleValue();
        }
        if (discount < 0.01 || discount > totalAmount)
            discount = 0;
        return discount;
    }

    /**
     * Same tier and rate pricing as the one-argument overload, but with the coupon guards of
     * autoCalDiscount(double, double); a result that would exceed the bill once the coupon is
     * added becomes 0.
     */
    public double supposeKikback(double totalAmount, double couponDiscount) {
        if (couponDiscount < 0.0)
            couponDiscount = 0;
        if (totalAmount <= couponDiscount || (couponDiscount > 0.00 && 0 == CanUsingWithCoupon)) {
            return 0d;
        }
        
        double discount = 0;
        if ("full".equals(this.getType())) {
            if (totalAmount >= this.getFullValue1()) {
                discount = this.getFullDiscount1();
            }

            if (discount < this.getFullDiscount2() && totalAmount >= this.getFullValue2()) {
                discount = this.getFullDiscount2();
            }

            if (discount < this.getFullDiscount3() && totalAmount >= this.getFullValue3()) {
                discount = this.getFullDiscount3();
            }
        }
        else if ("rate".equals(this.getType())) {
            double d = (1 - this.getDiscountRate()) * totalAmount + 0.0001;
            BigDecimal b = new BigDecimal(d).setScale(2, BigDecimal.ROUND_DOWN);
            discount = b.doubleValue();
        }
        if (discount < 0.01 || discount + couponDiscount > totalAmount)
            discount = 0;
        return discount;
    }

    /**
     * Selecting one reduction when the two cannot stack clears the other; deselecting leaves the
     * other flag alone.
     */
    public void setSelectedFirst(boolean val) {
        this.selectedFirst = val;
        if (selectedFirst && 0 == this.getCanFirstAndKickback()) {
            selectedRate = false;
        }
    }

    public void setSelectedRate(boolean val) {
        this.selectedRate = val;
        if (selectedRate && 0 == this.getCanFirstAndKickback()) {
            selectedFirst = false;
        }
    }

    public boolean getIsSelectedFirst() {
        return this.selectedFirst;
    }

    public boolean getIsSelectedRate() {
        return this.selectedRate;
    }

    /**
     * Returns the amount cached by the last calculation rather than a fresh one, so a calculator
     * must run first.
     */
    public double getSelectedFirstDiscount() {
        return selectedFirst? this.firstdiscount: 0; 
    }

    public double getSelectedRateDiscount() {
        return selectedRate? this.ratediscount: 0;
    }
    
    /**
     * calDiscountBySelected must run before the two amounts are put, because it refreshes them.
     * Returns null if any put fails; for example, org.json rejects NaN or infinite doubles.
     */
    public JSONObject getJsonData(double totalAmont) {
         JSONObject json = new JSONObject();
         try {
             json.put("discount", calDiscountBySelected(totalAmont));
             json.put("type", getType());
             json.put("firstdiscount", firstdiscount);
             json.put("ratediscount", ratediscount);
         } catch (JSONException e) {
             Log.d("maplink", "MerchantDiscountRule getJsonString:" + e.getMessage());
             json = null;
         }
         return json;
    }

    /**
     * reset runs first, so nothing from an earlier parse survives, and a null object leaves the
     * rule at its defaults. discountcode, begintime and endtime are required: getString throws if
     * any is missing, and the catch resets again, clearing fields already set. All other keys are
     * optional.
     */
    public void parse(JSONObject ruleJson) {
        Log.e(tag, "ruleJson>>>>" + ruleJson);
        reset();
        if (null == ruleJson)
            return;

        try {
            this.setDiscountCode(ruleJson.getString("discountcode"));
            this.setBeginTime(ruleJson.getString("begintime"));
            this.setEndTime(ruleJson.getString("endtime"));
            this.setType(ruleJson.optString("discounttype"));
            this.setFirstTimeDiscount(ruleJson.optDouble("firsttimediscount", 0));
            this.setCanFirstAndKickback(ruleJson.optInt("canfirstandkickback", 0));
            this.setCanUsingWithCoupon(ruleJson.optInt("canfirstusingwithcoupon", 0));
            // optDouble without a default gives NaN for a missing key, hence the NaN checks. A
            // pair is kept only when threshold > discount: for example, 100/10 is taken, but
            // 10/100 leaves that tier at 0.
            if ("full".equals(this.getType())) {
                double tempv = ruleJson.optDouble("fullvalue1");
                double tempd = ruleJson.optDouble("fulldiscount1");
                if (!Double.isNaN(tempv) && !Double.isNaN(tempd) && tempv > tempd) {
                    this.setFullValue1(tempv);
                    this.setFullDiscount1(tempd);
                }
                 tempv = ruleJson.optDouble("fullvalue2");
                tempd = ruleJson.optDouble("fulldiscount2");
                 if (!Double.isNaN(tempv) && !Double.isNaN(tempd) && tempv > tempd) {
                    this.setFullValue2(tempv);
                    this.setFullDiscount2(tempd);
                 }
                 tempv = ruleJson.optDouble("fullvalue3");
                tempd = ruleJson.optDouble("fulldiscount3");
                 if (!Double.isNaN(tempv) && !Double.isNaN(tempd) && tempv > tempd) {
                    this.setFullValue3(tempv);
                    this.setFullDiscount3(tempd);
                 }
            }
            else {
                // Every type other than "full" reads a rate; a missing rate, or one outside (0,
                // 1], becomes 1.0, which prices to no discount.
                double rate = ruleJson.optDouble("discountrate");
                if (Double.isNaN(rate) || rate <= 0 || rate > 1) {
                    rate = 1.0;
                }
                this.setDiscountRate(rate);
            }            
        }
        catch (JSONException e) {
            Log.e(tag, e.getMessage());
            reset();
        }
     }
     
     /**
      * Clears the rule fields and the calculation state; fields not listed here, such as
      * MerchantCode, DiscountName, SeqId and mCanAutoSelectFirst, keep their values.
      */
     private void reset() {
        this.setDiscountCode("");
        this.setBeginTime("");
        this.setEndTime("");
        this.setType("");
        this.setFirstTimeDiscount(0);
        this.setCanFirstAndKickback(0);
        this.setCanUsingWithCoupon(0);
        this.setFullValue1(0);
        this.setFullDiscount1(0);
        this.setFullValue2(0);
        this.setFullDiscount2(0);
        this.setFullValue3(0);
        this.setFullDiscount3(0);
        this.setDiscountRate(1);
        firstdiscount = 0;
        ratediscount = 0;
        selectedFirst = false;
        selectedRate = false;
     }
}
