/*
 * Shows a category page. onCreate inflates the layout and wires up the views. The host calls
 * loadIfEmpty, which fetches category data from the server only while typeItems is empty. If the
 * network is unavailable at creation, an error panel is shown and a network check is started;
 * tapping the panel opens the system wireless settings. Clicking a category item opens its first
 * advert, and clicking the load-failed panel hides it and retries the request.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.TypeInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TabTypeActivity extends Activity implements View.OnClickListener {

	View loadFailedLay, loadingLay, noDataLay;
	LinearLayout typePageLay;

	ArrayList typeItems = new ArrayList();

	private View networkErrorLay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_tab_type_page);
		
		initViews();
	}

	private void initViews() {
		noDataLay = findViewById(R.id.nodata_lay);
		
		loadFailedLay = findViewById(R.id.load_failed_lay);
		loadFailedLay.setOnClickListener(this);
		
		// The network-error panel is optional in the layout; when it is absent, networkErrorLay
		// stays null and getNetworkErrorLay returns null.
		View view = findViewById(R.id.lay_network_error_type);
		if(view != null){
			boolean isConnected = NetWorkUtil.isNetWorkAvailable(getApplicationContext());
			if(!isConnected){
				view.setVisibility(View.VISIBLE);
				NetWorkUtil.beginCheckNetwork();
			}
			networkErrorLay = view;
			view.setOnClickListener(this);
		}
		
		loadingLay = findViewById(R.id.base_loading_lay);
		loadingLay = findViewById(R.id.base_loading_lay);
		ImageView loadingImg = (ImageView)loadingLay.findViewById(R.id.base_loading_img_circle);
		//将加载圈放大为测量尺寸的2.2倍
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		loadingImg.measure(widthSpec, heightSpec);
		loadingImg.layout(0, 0, loadingImg.getMeasuredWidth(), loadingImg.getMeasuredHeight()); 
		int loadingwidth = loadingImg.getMeasuredWidth();
		int loadingheight = loadingImg.getMeasuredHeight();
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) loadingImg.getLayoutParams();
		marginParams.width = (int)(loadingwidth*2.2);
		marginParams.height = (int)(loadingheight*2.2);
		loadingImg.setLayoutParams(marginParams);
		
		Animation operatingAnim = AnimationUtils.loadAnimation(TabTypeActivity.this, R.anim.acti_loanding);  
		loadingImg.startAnimation(operatingAnim); 
		
		typePageLay = (LinearLayout)findViewById(R.id.type_page_lay);
	}
	
	/**
	 * Sends CMD_TypePage with the member code, the current city code (under the key provincecode)
	 * and the device id. TypePageCallback, which is given this activity, handles the response.
	 */
	private void requestTypePage() {
		String memberCode = InitData.getMemberCode(getApplicationContext());
		final Context context = this.getApplicationContext();
		// The loading panel is made visible only when no items are held yet; with items present,
		// the request goes out without showing it.
		if(typeItems.size() < 1){
			loadingLay.setVisibility(View.VISIBLE);
		}
		JSONObject json = new JSONObject();
		String provinceCode = InitData.getLocationInfo().getCurrentCityCode();
		try {
			json.put("membercode", memberCode);
			json.put("provincecode", provinceCode);
			json.put("machineid", JJHUtil.getDeviceId(context));

		} catch (JSONException e) {
			
		}
		
		LoadServerDataAPI.loadDataFromServer(this,"CMD_TypePage",json.toString(),new TypePageCallback(this));

	}
	
	public View getNetworkErrorLay() {
		return networkErrorLay;
	}

	/**
	 * 列表为空时请求分类数据
	 */
	public void loadIfEmpty() {
		if(typeItems.size() < 1){
			requestTypePage();
		}
	}

	@Override
	public void onBackPressed() {
		// 捕获返回键按下的事件
		// 交给宿主Activity处理
		JJHUtil.g_indexTabActivity.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.type_item_lay:
			Object tag = v.getTag();
			// Only views tagged with a TypeInfo react; untagged items and categories with no
			// adverts do nothing.
			if(tag != null){
				if(tag instanceof TypeInfo){
					TypeInfo typeInfo = (TypeInfo)tag;
					// 打开该分类的第一个广告页面
					if(typeInfo.getAdvertCount() > 0){
						JJHUtil.clickAdvert(TabTypeActivity.this, typeInfo.getAdverts().get(0));
					}
				}
			}
			break;
		case R.id.load_failed_lay:
			loadFailedLay.setVisibility(View.GONE);
			requestTypePage();
			break;
		case R.id.lay_network_error_type:
			Intent intent = null;  
            // API levels above 10 open wireless settings through the public settings action; older
            // releases target the settings component by its class name.
            if (Build.VERSION.SDK_INT > 10) {  
                intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);  
            } else {  
                intent = new Intent();  
                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");  
                intent.setComponent(comp);  
                intent.setAction("android.intent.action.VIEW");  
            }  
            startActivity(intent);  
		break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
}
