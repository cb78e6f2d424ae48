/*
 * Builds an order request JSON body step by step through setters that callers combine as each
 * order type needs, and toString returns the result. Every value is stored through a JSONObject
 * subclass that turns numbers and booleans into strings and null into "". Setters that share a key
 * overwrite each other, so call order matters. For example, isWholesalePrice is set by setBase
 * only when missing, but setRenewal, setDirectPay and setGoToPay always replace it. discountamount
 * is written by both setDiscount and setGoToPay. Each setter catches its own JSONException and
 * passes it to onError, which only logs it.
 */
package com.pellator.traverclient.order;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderParam {

    private OrderParamJson mJson = new OrderParamJson();

    /**
     * Overload resolution picks these methods by the static argument type. Primitive and boxed
     * numbers and booleans all end up stored as strings, never as JSON numbers or booleans.
     */
    private class OrderParamJson extends JSONObject {

        @Override
        public JSONObject put(String name, double value) throws JSONException {
            // The double is stored as text produced by doubleToStringNoComma.
            return super.put(name, StringUtil.doubleToStringNoComma(value));
        }

        public JSONObject put(String name, Double value) throws JSONException {
            // A null or NaN Double is stored as the text for 0.
            return super.put(name, StringUtil.doubleToStringNoComma(value == null || value.isNaN() ? 0 : value));
        }

        @Override
        public JSONObject put(String name, int value) throws JSONException {
            // An int is stored as its decimal text, so 3 becomes "3".
            return super.put(name, value + "");
        }

        public JSONObject put(String name, Integer value) throws JSONException {
            // A null Integer becomes "0".
            return super.put(name, (value == null ? 0 : value) + "");
        }

        @Override
        public JSONObject put(String name, boolean value) throws JSONException {
            // Booleans are stored as "1" or "0".
            return super.put(name, value ? "1" : "0");
        }

        public JSONObject put(String name, Boolean value) throws JSONException {
            // A null Boolean is treated as false and stored as "0".
            return super.put(name, value == null || !value ? "0" : "1");
        }

        @Override
        public JSONObject put(String name, Object value) throws JSONException {
            // null is stored as "", so the key is still written instead of being left out.
            return super.put(name, value == null ? "" : value);
        }
    }

    /**
     * Writes the member, product and amount fields. The member code and phone come from the member
     * info for the app context.
     */
    public void setBase(String merchantCode, String productCode, double price
        , int copys, double totalAmount, double needPay, String remark) {
        try {
            MemberInfo memberInfo = InitData.getMemberInfo(JJHUtil.getAppContext());
            mJson.put("membercode", memberInfo.getMemberCode());
            mJson.put("phonenumber", memberInfo.getPhone());
            mJson.put("merchantcode", merchantCode);
            mJson.put("productcode", productCode);
            mJson.put("price", price);
            mJson.put("copys", copys);
            mJson.put("remark", remark);
            mJson.put("totalamount", totalAmount);
            mJson.put("needpay", needPay);

            // A default is written only when no earlier setter set isWholesalePrice, so a value
            // from setRenewal survives if that call comes first.
            if (!mJson.has("isWholesalePrice")) {
                mJson.put("isWholesalePrice", InitData.getIsWholesalePrice());
            }

            String strLat = "", strLng = "";
            BDLocation baiduLocation = JJHUtil.getLocation();
            if (baiduLocation != null) {
                double dLng = baiduLocation.getLongitude();
                double dLat = baiduLocation.getLatitude();
                // Coordinates are sent only when either one is above 0.001. Otherwise lat and lng
                // are sent as empty strings.
                if (dLng > 0.001 || dLat > 0.001) {
                    strLng = dLng + "";
                    strLat = dLat + "";
                }
            }
            mJson.put("lat", strLat);
            mJson.put("lng", strLng);
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setDiscount(String discountCode, double discountTotal,
        double firstTimeDiscount, double rateDiscount) {
        try {
            mJson.put("discountcode", discountCode);
            mJson.put("discountamount", discountTotal);
            mJson.put("firstdiscount", firstTimeDiscount);
            mJson.put("ratediscount", rateDiscount);
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setCoupon(double couponTotal, int couponCount,
        List<String> couponCodes, List<String> couponAmounts) {
        try {
            mJson.put("totalcouponamount", couponTotal);
            mJson.put("couponcount", couponCount);
            // couponcount is always written, but entries are added only when both lists exist and
            // each holds at least couponCount items. With count 2 and one code, the count is sent
            // with no entries.
            if (couponCount > 0 && couponCodes != null && couponAmounts != null
                && couponCount <= couponCodes.size()
                && couponCount <= couponAmounts.size()) {
                for (int i = 0; i < couponCount; i++) {
                    mJson.put("coupon_code_" + (i + 1), couponCodes.get(i));
                    mJson.put("coupon_ammount_" + (i + 1), couponAmounts.get(i));
                }
            }
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setBeginAndEndTime(String beginTime, String endTime, double days) {
        try {
            mJson.put("begintime", beginTime);
            mJson.put("endtime", endTime);
            mJson.put("days", days);
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setTicket(String date, Boolean isRealName, int idCount,
        List<String> idCodes, List<String> idNames) {
        try {
            mJson.put("usebeginday", date);
            mJson.put("useendday", date);
            // With a null isRealName, only the usage days are written. idcount and the IDs are
            // added only when the count is positive and both lists are long enough.
            if (isRealName != null) {
                mJson.put("isrealname", isRealName);
                if (isRealName && idCount > 0 && idCodes != null && idNames != null
                    && idCount <= idCodes.size() && idCount <= idNames.size()) {
                    mJson.put("idcount", idCount);
                    for (int i = 0; i < idCount; i++) {
                        mJson.put("id_num_" + (i + 1), idCodes.get(i));
                        mJson.put("id_name_" + (i + 1), idNames.get(i));
                    }
                }
            }
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setContactInfo(String contactName, String contactPhone) {
        try {
            mJson.put("contact", contactName);
            mJson.put("contactphone", contactPhone);
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setDailyDriver(String driverName, String driverPhone) {
        try {
            mJson.put("driverName", driverName);
            mJson.put("driverPhone", driverPhone);
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setDailyAddress(String getCarAddress, String returnCarAddress) {
        try {
            mJson.put("getproductaddress", getCarAddress);
            mJson.put("backproductaddress", returnCarAddress);
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setDailyDiscount(String dailyDiscountCode, double dailyDiscountAmount) {
        try {
            // The code is left out when null, but the amount is always written.
            if (dailyDiscountCode != null) {
                mJson.put("dailyDiscountCode", dailyDiscountCode);
            }
            mJson.put("dailyDiscountAmount", dailyDiscountAmount);
        } catch (JSONException e) {
            onError(e);
        }
    }

    /**
     * The two insurance selection flags are stored as "1" or "0", next to their amounts.
     */
    public void setDailyAmount(double totalServiceAmount, double nightGetCarAmount, double nightReturnCarAmount,
        boolean isBase, double baseAmount, boolean isTrd, double trdAmount) {
        try {
            mJson.put("serviceAmount", totalServiceAmount);
            mJson.put("nightGetCarAmount", nightGetCarAmount);
            mJson.put("nightReturnCarAmount", nightReturnCarAmount);
            mJson.put("isBaseInsuranceSelected", isBase);
            mJson.put("baseInsuranceAmount", baseAmount);
            mJson.put("isThirdInsuranceSelected", isTrd);
            mJson.put("thirdInsuranceAmount", trdAmount);
        } catch (JSONException e) {
            onError(e);
        }
    }

    /**
     * The renewal flag is always the string "1". This call replaces any isWholesalePrice written
     * earlier.
     */
    public void setRenewal(String sourceOrderCode, boolean isWholesalePrice) {
        try {
            mJson.put("isrenewal", "1");
            mJson.put("sourceordercode", sourceOrderCode);
            mJson.put("isWholesalePrice", isWholesalePrice);
        } catch (JSONException e) {
            onError(e);
        }
    }

    /**
     * Uses camel-case keys (orderCode, memberCode, payAmount), separate from the lower-case keys
     * setBase writes.
     */
    public void setDailyAdditionalBase(String orderCode, double needPay) {
        try {
            mJson.put("orderCode", orderCode);
            mJson.put("memberCode", InitData.getMemberCode(JJHUtil.getAppContext()));
            mJson.put("payAmount", needPay);
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setDailyAdditionalVoucher(double cashVolumeAmount,
        int cashVolumeCount, List<String> cashVolumeCodes,
        List<String> cashVolumeAmounts) {
        try {
            mJson.put("cashVolumeCount", cashVolumeCount);
            mJson.put("cashVolumeAmount", cashVolumeAmount);
            // The same length checks as in setCoupon apply. The count and total are written even
            // when no entries are.
            if (cashVolumeCount > 0 && cashVolumeCodes != null
                && cashVolumeAmounts != null
                && cashVolumeCount <= cashVolumeCodes.size()
                && cashVolumeCount <= cashVolumeAmounts.size()) {
                for (int i = 0; i < cashVolumeCount; i++) {
                    mJson.put("cashVolume_code_" + (i + 1), cashVolumeCodes.get(i));
                    mJson.put("cashVolume_amount_" + (i + 1), cashVolumeAmounts.get(i));
                }
            }
        } catch (JSONException e) {
            onError(e);
        }
    }

    /**
     * The discount-free amount is added only when given. productCount is set to "0" and
     * isWholesalePrice to "0" in every case.
     */
    public void setDirectPay(Double noDiscountAmount) {
        try {
            if (noDiscountAmount != null) {
                mJson.put("nodiscountamount", noDiscountAmount);
            }
            mJson.put("productCount", 0);
            mJson.put("isWholesalePrice", false);
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setGoToPay(String clientOrderCode,
        String discountAmountTotal, String totalCouponAmount, boolean isWholesalePrice, String eventCode) {
        try {
            mJson.put("checkprev", "0"); // 0 表示不验证价格
            mJson.put("clientorder", clientOrderCode);
            mJson.put("discountamount", discountAmountTotal);
            mJson.put("totalcouponamount", totalCouponAmount);
            mJson.put("isWholesalePrice", isWholesalePrice);
            mJson.put("eventCode", eventCode);
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setTourDateTime(String date, String time) {
        try {
            mJson.put("tourDate", date);
            mJson.put("tourTime", time);
        } catch (JSONException e) {
            onError(e);
        }
    }

    /**
     * The five counts are stored one by one.
     */
    public void setTourCopys(int normalCopys, int childCopys, int elderCopys,int foodcopys,int childfoodcopys) {
        try {
            mJson.put("normalCopys", normalCopys);
            mJson.put("childCopys", childCopys);
            mJson.put("elderCopys", elderCopys);
            mJson.put("foodCopys", foodcopys);
            mJson.put("childFoodCopys", childfoodcopys);
            // copys counts only the normal, child and elder copies. Counts of 2, 1 and 1 with 3
            // food copies give "4".
            mJson.put("copys", normalCopys + childCopys + elderCopys);
        } catch (JSONException e) {
            onError(e);
        }
    }

    /**
     * The food amounts are stored alongside the ticket amounts; none of them are summed here.
     */
    public void setTourAmount(double normalAmount, double childAmount, double elderAmount,double foodAmount,double childFoodAmount) {
        try {
            mJson.put("normalAmount", normalAmount);
            mJson.put("childAmount", childAmount);
            mJson.put("elderAmount", elderAmount);
            mJson.put("foodAmount",foodAmount);
            mJson.put("childFoodAmount", childFoodAmount);
        } catch (JSONException e) {
            onError(e);
        }
    }

    public void setTourTeam(boolean isTeamOrder, boolean isTeamFood) {
        try {
            mJson.put("isTeam", isTeamOrder);
            mJson.put("isTeamFood", isTeamFood);
        } catch (JSONException e) {
            onError(e);
        }
    }

    /**
     * Overwrites any eventCode set earlier by setGoToPay.
     */
    public void setEventCode(String eventCode) {
        try {
            mJson.put("eventCode", eventCode);
        } catch (JSONException e) {
            onError(e);
        }
    }

    @Override
    public String toString() {
        // Returns everything set so far, so all setters must be called before this.
        return mJson.toString();
    }

    /**
     * Tags the log entry with the name of the method at position 2 of the current thread's stack
     * trace, then logs the exception message.
     */
    private void onError(JSONException e) {
        Thread thread = Thread.currentThread();
        StackTraceElement[] steArray = thread.getStackTrace();
        Log.e(steArray[2].getMethodName(), e.getMessage());
    }
}
