/*
 * Lets the user add insurance to an existing daily rental order, then pays for it through an order
 * screen. initData reads the order details from the launching intent and rounds the rental length
 * up to whole days. It then calls loadData, which asks the server for the product's daily
 * insurance rate and fills the labels. pay multiplies that rate by the day count and starts the
 * order screen with request code 200. onActivityResult closes this screen with RESULT_OK once that
 * payment succeeds.
 */
package com.pellator.traverclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.order.InsuranceOrderGenarateActivity;
import com.pellator.traverclient.order.OrderParam;
import com.pellator.traverclient.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加保险
 */
public class PayInsuranceActivity extends BaseActivity implements View.OnClickListener {

    private TextView priceAndDayTv; //保险价格 天
    private TextView sumTv;     //保险总计
    private TextView takeCarTv; //取车时间
    private TextView returnCarTv;   //还车时间
    private TextView payTv; //支付
    private TextView describleDetailTv; //保险详细产品信息

    private Context context;
    private String productCode;
    private String merchantCode;
    private String orderCode;   //订单编号
    private String merchantName;
    private String productName;
    private String picUrl;
    /**
     * Raw rental length from the "day" extra, possibly fractional; only its rounded-up form in
     * dayInt is used for pricing.
     */
    private double dayDouble;
    private String memberCode;

    private String thirdInsuranceQuotaDesc; //第三险保额描述
    /**
     * Stays 0 until the server response is parsed, so pay() computes a zero total if it runs
     * before loading finishes.
     */
    private double thirdInsurance;  //每天保费
    private int dayInt; //取整（租期）
    private String beginTime;
    private String endTime;

    /**
     * Sent to the server as the string "1" or "0" in the isWholesalePrice field.
     */
    private boolean isWholeSalePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pay_insurance, false);
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_tv:{
                pay();
            }
            break;
        }
    }

    @SuppressLint("NewApi")
    public void initData(){
        context = this;
        setTitle(getString(R.string.pia_pay_insurance));

        showFavoriteButton(false);
        showQRCodeButton(false);
        showSendButton(false);
        showShareButton(false);

        // Every extra is read with a default, so missing keys become "" or 0 rather than null.
        Bundle bundle = getIntent().getExtras();

        memberCode = InitData.getMemberCode(context);
        productCode = bundle.getString("productCode", "");
        orderCode = bundle.getString("orderCode", "");
        merchantName = bundle.getString("merchantName", "");
        productName = bundle.getString("productName", "");
        picUrl = bundle.getString("picUrl", "");
        beginTime = bundle.getString("beginTime", "");
        endTime = bundle.getString("endTime", "");
        merchantCode = bundle.getString("merchantCode", "");
        dayDouble = bundle.getDouble("day", 0D);

        isWholeSalePrice = bundle.getBoolean("isWholeSalePrice", false);

        priceAndDayTv = (TextView)findViewById(R.id.price_and_day_tv);
        sumTv = (TextView)findViewById(R.id.sum_tv);
        takeCarTv = (TextView)findViewById(R.id.take_car_tv);
        returnCarTv = (TextView)findViewById(R.id.return_car_tv);
        payTv = (TextView)findViewById(R.id.pay_tv);
        describleDetailTv = (TextView)findViewById(R.id.describle_detail_tv);

        payTv.setOnClickListener(this);
        // dayInt must be set before loadData runs, because the response callback multiplies the
        // rate by it.
        dayInt = calculateDay(dayDouble);

        /**
         * 加载数据
         */
        loadData();
    }


    /**
     * 租期向上取整
     */
    public int calculateDay(double day){
        String string = String.valueOf(day);
        int result;
        result = (int)day;
        if(string.contains(".")){
            int index = string.indexOf(".");
            if(string.substring(index+1).equals("0")){
                result = result + 0;
            }else{
                result = result + 1;
            }
        }

        return result;
    }

    public void loadData(){

        JSONObject jsonObject = new JSONObject();

        try{
            // The intent carries times as "yyyy-MM-dd HH:mm:ss"; the request needs the compact
            // form "yyyyMMddHHmmss".
            String tmpBeginTime = TimeUtils.getNewFormatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss");
            String tmpEndTime = TimeUtils.getNewFormatDate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss");
            jsonObject.put("productcode", productCode);
            jsonObject.put("membercode", memberCode);
            // Location is sent as empty strings; this request uses no coordinates.
            jsonObject.put("lng", "");
            jsonObject.put("lat", "");
            jsonObject.put("beginTime", tmpBeginTime);
            jsonObject.put("endTime", tmpEndTime);
            jsonObject.put("merchantcode", merchantCode);
            jsonObject.put("isWholesalePrice", (isWholeSalePrice ? "1" : "0"));

        }catch(JSONException e){
            e.printStackTrace();
        }

        String param = jsonObject.toString();
        LoadServerDataAPI.loadDataFromServer(context, "CMD_DailyRentProductInfo", param, new DataLoadedCallback(){

            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage) {

                hideLoadingView();
                // When the response is rejected, the failure view is shown and no field or label
                // changes.
                if(!isResponseOk(errorMessage, resultMessage, true)){
                    showLoadFailedView("加载失败");
                }else{

                    try {
                        JSONObject root = new JSONObject(resultMessage);
                        JSONObject dailyAmountJo = root.getJSONObject("DailyAmount");

                        // optDouble yields NaN if "ThirdInsurance" is absent, and that NaN would
                        // then reach both labels and pay().
                        thirdInsurance = dailyAmountJo.optDouble("ThirdInsurance");
                        thirdInsuranceQuotaDesc = dailyAmountJo.optString("ThirdInsuranceQuotaDesc", "");

                        // Rate and total are formatted with the same helper and argument. For
                        // example, 30 per day over dayInt 3 shows 30 元/天 * 3天 and a sum of 90元.
                        priceAndDayTv.setText("不计免赔险(" + getSimpleDoubleString(thirdInsurance, 0) + "元/天 * " + dayInt + "天)");
                        sumTv.setText(getSimpleDoubleString(thirdInsurance * dayInt, 0) + "元");

                        // The same source format is shortened to minutes for display.
                        takeCarTv.setText("取车时间：" + TimeUtils.getNewFormatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
                        returnCarTv.setText("还车时间：" + TimeUtils.getNewFormatDate(endTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));

                        describleDetailTv.setText(thirdInsuranceQuotaDesc);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    public void pay(){
        // Uses the values loaded by loadData and the rounded day count, so the paid total matches
        // the sum shown on screen.
        double sumPrice = thirdInsurance * dayInt;
        String route = "CMD_DailyRentAddInsurancePay";

        OrderParam orderParam = new OrderParam();
        orderParam.setBase(merchantCode, productCode, thirdInsurance, dayInt, sumPrice, sumPrice, "");
        orderParam.setBeginAndEndTime(beginTime, endTime, dayInt);
        // InitData.getMemberInfo is called twice and dereferenced without a null check.
        orderParam.setContactInfo(InitData.getMemberInfo(context).getOtherName(), InitData.getMemberInfo(context).getPhone());

        String strJson = orderParam.toString();

        String title = merchantName + "的" + productName + getString(R.string.share);

        // Request code 200 is the one onActivityResult waits for.
        startActivityForResult(InsuranceOrderGenarateActivity.getStartIntent(this, route, strJson,
                        merchantName,productName, orderCode, dayInt, sumPrice, merchantName , title, picUrl, InitData.getDownLoadAppUrl(getApplicationContext())),
                200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case 200:{
                // Any other result code, such as a cancel, leaves this screen open so the user can
                // try again.
                if(resultCode == RESULT_OK){
                    setResult(RESULT_OK);
                    finish();
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
