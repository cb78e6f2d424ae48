/*
 * Shows one product as a column of pictures. A header image and remark come straight from the
 * intent extras. The remaining images come from a "CMD_ProductPitures" server request. The first
 * onResume starts the request, and the reload callback repeats it after a failure. m_bLoaded
 * records a successful parse so that later resumes don't fetch again and append duplicate image
 * views to product_detail_lay.
 */
package com.pellator.traverclient;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.afinal.bitmap.core.BitmapDisplayConfig;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.ReloadDataCallback;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

	private String m_strCode = "";
	private String m_strName = "";
	private String m_iconUrl;
	private String headerimage;
	private int headerimagewidth;
	private int headerimageheight;
	/**
	 * Set only after a response parses without error; until then every onResume repeats the
	 * request.
	 */
	private boolean m_bLoaded = false;
	private boolean m_bLoading = false;
	
	private ArrayList<PictureInfo> m_pictureInfos;
	private ImageView product_detail_first_image;
	private TextView product_detail_remark;
	private LinearLayout product_detail_lay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ui_product_detail_pictures, true);
		
		initialize();
	}
	
	@Override
	public void initialize() {
		
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		
		// These listeners send favorite and share clicks to onClick, which handles no ids.
		base_lay_botton_favorite.setOnClickListener(this);
		
		base_lay_button_share.setOnClickListener(this);
		product_detail_first_image = (ImageView) findViewById(R.id.product_detail_first_image);
		product_detail_remark = (TextView) findViewById(R.id.product_detail_remark);
		product_detail_lay = (LinearLayout) findViewById(R.id.product_detail_lay);
		Bundle extras = getIntent().getExtras();
		// Without extras, no title, code, header image or remark is set, and m_strCode keeps its
		// "" default.
		if (extras != null){
			m_strName = extras.getString("title");
			setTitle(m_strName);
			m_strCode = extras.getString("code");
			m_iconUrl = extras.getString("icon");
			headerimage = extras.getString("headerimage");
			headerimagewidth = extras.getInt("headerimagewidth");
			headerimageheight = extras.getInt("headerimageheight");
			String remark = extras.getString("remark");
			PictureInfo info = new PictureInfo();
			info.picUrl = headerimage;
			FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(ProductDetailActivity.this);
			Bitmap bm = ImageUtil.getTransparentBitmap(this);
			// The header image is drawn at the width and height given in the extras, before and
			// apart from the network request. The same transparent bitmap is passed for both
			// placeholder arguments.
			finalBitmap.display(product_detail_first_image, info.picUrl, headerimagewidth,headerimageheight, bm, bm, BitmapDisplayConfig.DisplayScaleType.horizontal);
			product_detail_remark.setText(remark);
		}
		
		// The base activity calls this after a failed load, which restarts the same request.
		setReloadCallback(new ReloadDataCallback() {
			@Override
			public void reLoadData() {
				loadProductInfo();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(m_strCode != null){
			// This check keeps a resume after a successful load from appending a second set of
			// image views.
			if(!m_bLoaded && !m_bLoading){
				loadProductInfo();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		default:
			break;
		}
	}
	
	private void loadProductInfo(){
		MemberInfo member = InitData.getMemberInfo(getApplicationContext());
		// The stored member code is the default, and a logged-in member's own code replaces it.
		String membercode = InitData.getMemberCode(getApplicationContext());
		if(member != null){
			if(member.isLogined()){
				membercode = member.getMemberCode();
			}
		}
		
		JSONObject json = new JSONObject();
		try {
			json.put("productcode", m_strCode);
			json.put("membercode", membercode);
		} catch (JSONException e1) {
		}
		String strParameter = json.toString();
		m_bLoading = true;
		LoadServerDataAPI.loadDataFromServer(this, "CMD_ProductPitures", strParameter, new DataLoadedCallback() {
			@Override
			public void dataLoadedCallback(String errorCode, String resultMessage) {
				m_bLoading = false;
				// A response arriving after the activity has started finishing is ignored, so no
				// views are touched.
				if(!isFinishing()){
					hideLoadingView();
					// A response counts as valid only with no error code and at least 20
					// characters of text; anything shorter takes the failure branch.
					if(StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20){
						hideLoadFailedView();
						JSONObject jsonObject = null;
						JSONTokener jsonParser = new JSONTokener(resultMessage);
						int firstChild = product_detail_lay.getChildCount();
						try {
							Object obj = jsonParser.nextValue();
							if (obj != null) {
								jsonObject = (JSONObject)obj;
							}
							int imagecount = jsonObject.getInt("imagecount");
							if(imagecount > 0){
								m_pictureInfos = new ArrayList<PictureInfo>();
								Bitmap bm = ImageUtil.getTransparentBitmap(ProductDetailActivity.this);
								FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(ProductDetailActivity.this);
								// Server keys are numbered from 1 while the loop counts from 0.
								// With imagecount 2, the loop reads imagetitle_1, imageurl_1,
								// imagewidth_1, imageheight_1 and then the _2 keys.
								for (int n = 0; n < imagecount; n++){
									PictureInfo info = new PictureInfo();
									info.title = jsonObject.getString("imagetitle_" + (n + 1));
									info.picUrl = jsonObject.getString("imageurl_" + (n + 1));
									info.width = jsonObject.getInt("imagewidth_" + (n + 1));
									info.height = jsonObject.getInt("imageheight_" + (n + 1));
									m_pictureInfos.add(info);
									
									View view = JJHUtil.inflateView(ProductDetailActivity.this, R.layout.view_product_image_item);
									TextView title = (TextView) view.findViewById(R.id.product_image_title);
									// An empty title hides its label with GONE, so no blank space
									// is left above the image.
									if(!StringUtil.isEmpty(info.title)){
										title.setVisibility(View.VISIBLE);
										title.setText(info.title);
									}else{
										title.setVisibility(View.GONE);
									}
									ImageView imgView = (ImageView) view.findViewById(R.id.product_image_item);
									// The view is added before its image is requested; the picture
									// loads into a view already on screen.
									product_detail_lay.addView(view);
									
									finalBitmap.display(imgView, info.picUrl, info.width,info.height, bm, bm, BitmapDisplayConfig.DisplayScaleType.horizontal);
								}
							}
							m_bLoaded = true;
						} catch (JSONException e) {
							Log.d("maplink", "PublicProductActivity loadProductInfo:" + e.getMessage());
							// Returning here skips m_bLoaded, so the next resume or reload
							// refetches. Image views already added for earlier indices are removed
							// from the layout.
							product_detail_lay.removeViews(firstChild, product_detail_lay.getChildCount() - firstChild);
							return;
						}
						m_bLoaded = true;
					}else{
						// The toast shows the server's own text when there is any, and a generic
						// reload hint otherwise.
						NetWorkUtil.beginCheckNetwork();
						if(StringUtil.isEmpty(resultMessage)){
							JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
						}else{
							JJHUtil.showToast(getApplicationContext(), resultMessage);
						}
						showLoadFailedView();
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
