/*
 * Fetches the current member's coupons from the server and lists them under a summary line.
 * initData sets up the title bar, then sends the member code on route
 * CMD_SocialShareGetMemberCoupon. The callback parses the reply into CouponInfo objects for a
 * GiveCouponAdapter. A failed request or a zero count shows the load-failed view, and so does a
 * parse error that comes before any coupon is read.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.pellator.traverclient.adapter.GiveCouponAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GiveCouponActivity extends BaseActivity{

    private TextView desTv;
    private ListView listView;
    private List<CouponInfo> couponInfos;
    /**
     * Kept as a field so the anonymous callback can pass it to the adapter.
     */
    private Activity context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_give_coupon, true);
        context = this;
        initData();
    }

    public void initData(){
        setTitle(getString(R.string.gca_title));
        showFavoriteButton(false);
        showQRCodeButton(false);
        showSendButton(false);
        showShareButton(false);

        desTv = (TextView) findViewById(R.id.txt_send_coupons_desc);
        listView = (ListView) findViewById(R.id.lv_coupon);

        // Created before the request so the callback has a list to fill.
        couponInfos = new ArrayList<>();
        String routeName = "CMD_SocialShareGetMemberCoupon";
        JSONObject jsonObject = new JSONObject();
        String memberCode = InitData.getMemberCode(this);
        try {
            // If put fails, the error is printed and the request goes out without the member code.
            jsonObject.put("memberCode",memberCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = jsonObject.toString();
        LoadServerDataAPI.loadDataFromServer(context, routeName, param, new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorMessage, String resultMessage) {
                // Runs first on every outcome, before the response is checked.
                hideLoadingView();
                if(!isResponseOk(errorMessage,resultMessage, true)){
                    showLoadFailedView("没有获取到红包");
                } else {
                    try {
                        JSONObject json = new JSONObject(resultMessage);
                        // The reply holds a count and keys coupon_1 through coupon_count; a
                        // missing count reads as 0.
                        int count = json.optInt("count",0);
                        double sumDou = 0;
                        int sumInt = 0;
                        if(count > 0){
                            for (int i = 0; i < count; i++) {
                                JSONObject data = json.getJSONObject("coupon_" + (i+1));
                                CouponInfo couponInfo =  new CouponInfo(data);
                                sumDou += couponInfo.mAmount;
                                // The running total is truncated for display, so 5.5 plus 3.8
                                // shows as 9.
                                sumInt = (int)sumDou;
                                couponInfos.add(couponInfo);
                                // The adapter and summary are rebuilt on each pass, so the last
                                // pass leaves every parsed coupon shown.
                                GiveCouponAdapter adapter = new GiveCouponAdapter(context, couponInfos);
                                listView.setAdapter(adapter);
                                desTv.setText("扫码欢乐送，送您{" + count + "}个红包，共{" + sumInt + "}元");
                            }
                        } else {
                            showLoadFailedView("没有获取到红包");
                        }
                    } catch (JSONException e) {
                        Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
                        // Coupons parsed before a bad entry stay visible; the failed view appears
                        // only when none were read.
                        if (couponInfos.isEmpty()) {
                            showLoadFailedView("没有获取到红包");
                        }
                    }
                }
            }
        });
    }


}
