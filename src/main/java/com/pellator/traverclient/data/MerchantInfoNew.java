/*
 * Holds one merchant's listing data as plain strings, ints, doubles and a float, built from a
 * JSONObject and read back through getters. The constructor copies a fixed sequence of keys with
 * the required get* calls, so the first missing or unconvertible key ends the copy. Fields after
 * that key keep their Java defaults (null or 0). So do the fields the constructor does not read at
 * all, such as discount, dDistance, accountAmount, appraiseCount, freeLabel, discountLabel,
 * discountContent, currentRebate and directPayDesc, until a setter fills them.
 */
package com.pellator.traverclient.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantInfoNew {

    /**
     * Log tag used only for the constructor's parse-failure message.
     */
    private static final String TAG = "MerchantInfoNew";
    /**
     * Not filled by the JSON constructor; only setdDistance writes it, while the parsed "distance"
     * key goes to distance.
     */
    private String dDistance;
    private String distance;
    private String description;
    private String discount;
    private String discountContent;
    private int discountLabel;
    private String gpsLng;
    private String gpsLat;
    private String merchantName;
    private String merchantUrl;
    private int merchantType;
    /**
     * Stored as float, so the constructor narrows the JSON double and scores keep only about seven
     * significant digits.
     */
    private float score;
    private String areaAddress;
    private String currentRebate;
    private double perCapitaConsumeMoney;
    private double appraiseCount;
    private String shoptime;
    private double accountAmount;
    private String phoneNumber;
    private int freeLabel;
    private int giftLabel;
    private String returnexplanation;
    private String returntitle;
    /**
     * The status and the isXxx and label flags hold the raw JSON integers; no mapping to booleans
     * is done here, so callers compare them against the values the JSON uses.
     */
    private int status;
    private int isSupportReturn;
    private int isSupportDirectPay;
    private String directPayDesc;
    private int isWiFi;
    private int isPark;
    private int isCard;

    /**
     * Filled from the JSON keys locationX (baiDuLat) and locationY (baiDuLng), separately from
     * gpsLat and gpsLng, which come from keys of those names.
     */
    private String baiDuLat;
    private String baiDuLng;

    public String getShoptime() {
        return shoptime;
    }

    public void setShoptime(String shoptime) {
        this.shoptime = shoptime;
    }

    public void setGpsLat(String gpsLat) {
        this.gpsLat = gpsLat;
    }

    public String getBaiDuLat() {
        return baiDuLat;
    }

    public void setBaiDuLat(String baiDuLat) {
        this.baiDuLat = baiDuLat;
    }

    public String getBaiDuLng() {
        return baiDuLng;
    }

    public void setBaiDuLng(String baiDuLng) {
        this.baiDuLng = baiDuLng;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public double getAccountAmount() {
        return accountAmount;
    }

    public void setAccountAmount(double accountAmount) {
        this.accountAmount = accountAmount;
    }

    public double getAppraiseCount() {
        return appraiseCount;
    }

    public void setAppraiseCount(double appraiseCount) {
        this.appraiseCount = appraiseCount;
    }

    public String getAreaAddress() {
        return areaAddress;
    }

    public void setAreaAddress(String areaAddress) {
        this.areaAddress = areaAddress;
    }

    public String getCurrentRebate() {
        return currentRebate;
    }

    public void setCurrentRebate(String currentRebate) {
        this.currentRebate = currentRebate;
    }

    public String getdDistance() {
        return dDistance;
    }

    public void setdDistance(String dDistance) {
        this.dDistance = dDistance;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirectPayDesc() {
        return directPayDesc;
    }

    public void setDirectPayDesc(String directPayDesc) {
        this.directPayDesc = directPayDesc;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountContent() {
        return discountContent;
    }

    public void setDiscountContent(String discountContent) {
        this.discountContent = discountContent;
    }

    public int getDiscountLabel() {
        return discountLabel;
    }

    public void setDiscountLabel(int discountLabel) {
        this.discountLabel = discountLabel;
    }

    public int getFreeLabel() {
        return freeLabel;
    }

    public void setFreeLabel(int freeLabel) {
        this.freeLabel = freeLabel;
    }

    public int getGiftLabel() {
        return giftLabel;
    }

    public void setGiftLabel(int giftLabel) {
        this.giftLabel = giftLabel;
    }

    public String getGpsLat() {
        return gpsLat;
    }

    public String getGpsLng() {
        return gpsLng;
    }

    public void setGpsLng(String gpsLng) {
        this.gpsLng = gpsLng;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public int getMerchantType() {
        return merchantType;
    }

    public void setMerchantType(int merchantType) {
        this.merchantType = merchantType;
    }

    public String getMerchantUrl() {
        return merchantUrl;
    }

    public void setMerchantUrl(String merchantUrl) {
        this.merchantUrl = merchantUrl;
    }

    public double getPerCapitaConsumeMoney() {
        return perCapitaConsumeMoney;
    }

    public void setPerCapitaConsumeMoney(double perCapitaConsumeMoney) {
        this.perCapitaConsumeMoney = perCapitaConsumeMoney;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsSupportReturn() {
        return isSupportReturn;
    }

    public void setIsSupportReturn(int isSupportReturn) {
        this.isSupportReturn = isSupportReturn;
    }

    public int getIsWiFi() {
        return isWiFi;
    }

    public void setIsWiFi(int isWiFi) {
        this.isWiFi = isWiFi;
    }

    public int getIsPark() {
        return isPark;
    }

    public void setIsPark(int isPark) {
        this.isPark = isPark;
    }

    public int getIsCard() {
        return isCard;
    }

    public void setIsCard(int isCard) {
        this.isCard = isCard;
    }

    public String getReturnexplanation() {
        return returnexplanation;
    }

    public void setReturnexplanation(String returnexplanation) {
        this.returnexplanation = returnexplanation;
    }

    public String getReturntitle() {
        return returntitle;
    }

    public void setReturntitle(String returntitle) {
        this.returntitle = returntitle;
    }

    public int getIsSupportDirectPay() {
        return isSupportDirectPay;
    }

    public void setIsSupportDirectPay(int isSupportDirectPay) {
        this.isSupportDirectPay = isSupportDirectPay;
    }

    /**
     * Required keys are read with get* calls, which throw JSONException when a key is missing or
     * cannot be converted. The single catch means reading stops at that key and the object is
     * still constructed, only partly filled. A null jo throws NullPointerException, which the
     * catch does not handle.
     */
    public  MerchantInfoNew(JSONObject jo){

        try {
            setMerchantName(jo.getString("merchantName"));
            setAreaAddress(jo.getString("areaAddress"));

            setIsSupportReturn(jo.getInt("isSupportReturn"));
            setIsSupportDirectPay(jo.getInt("isSupportDirectPay"));
            setDescription(jo.getString("description"));
            setIsWiFi(jo.getInt("isWiFi"));
            setIsCard(jo.getInt("isCard"));
            setIsPark(jo.getInt("isPark"));
            setMerchantType(jo.getInt("merchantType"));
            // getDouble and then a cast to float; for example 4.35 becomes the nearest float,
            // which reads back as 4.349999904632568 when widened.
            setScore((float)jo.getDouble("score"));

            // returnExplanation is required. When it is an empty string, returnTitle is not read
            // at all, so returntitle stays null and a missing returnTitle key causes no error.
            setReturnexplanation(jo.getString("returnExplanation"));
            if(!getReturnexplanation().isEmpty()){
                setReturntitle(jo.getString("returnTitle"));
            }
            setDistance(jo.getString("distance"));
            setPhoneNumber(jo.getString("phoneNumber"));

            setGpsLng(jo.getString("gpsLng"));
            setGpsLat(jo.getString("gpsLat"));
            // Key and field are paired crosswise by name: locationX feeds baiDuLat and locationY
            // feeds baiDuLng.
            setBaiDuLat(jo.getString("locationX"));
            setBaiDuLng(jo.getString("locationY"));
            setStatus(jo.getInt("status"));
            setDescription(jo.getString("description"));
            setShoptime(jo.getString("shopTime"));
            setMerchantUrl(jo.getString("merchantUrl"));
            setPerCapitaConsumeMoney(jo.getDouble("perCapitaConsumeMoney"));
            setGiftLabel(jo.getInt("giftLabel"));

        } catch (JSONException e) {
            // Only the message is logged and the exception is swallowed, so callers get no signal
            // that fields are missing and must cope with null strings and zero numbers.
            Log.e(TAG, "ProductType JSONException: " + e.getMessage());
        }

    }
}
