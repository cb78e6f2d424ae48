/*
 * Lets a member rate a merchant or order from 1 upward and leave a comment. Extras supply the
 * merchant, order and product codes plus the order details shown on screen. The result is set to
 * CANCELED on a fresh start. The rating bar keeps mScore at 1 or more once it is touched. Submit
 * requires a score, and a comment when "mustcomment" is set, then goes through the login check and
 * posts BL_UserComment. Only an "OK" reply replaces the result with OK and finishes.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.afinal.bitmap.core.BitmapDisplayConfig;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.LImageView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppraiseActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Stays 0 until the rating bar changes. Submit rejects 0, so the user must rate at least once.
	 */
	private int mScore = 0;
	private String m_merchantCode;
	private String m_merchantName;
	/**
	 * When true, an empty trimmed comment blocks submission. When the extra is absent, getBoolean
	 * gives false.
	 */
	private boolean m_bMustComment = false;
	private String mOrderCode;
	private Button appraise_button_submit;
	private TextView mTxtTextCount;
	private RatingBar mRatingAppraise;
	private EditText appraise_edit_content;
	private String mProductCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The CANCELED result is set on a fresh start; the layout and initialize run every time.
		if (savedInstanceState == null) {
			// Backing out without a successful submit returns CANCELED together with the original
			// intent.
			setResult(Activity.RESULT_CANCELED, getIntent());
		}
		setContentLayout(R.layout.ui_appraise, false);
		initialize();
	}

	@Override
	public void initialize() {
		setTitle(getString(R.string.string_comment));
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		
		Bundle bundle = this.getIntent().getExtras();

		String orderTime = null;
		String totalPrice = null;
		String productName = null;
		int copys = 0;
		String imageUrl = null;
		if (bundle != null) {
			m_merchantCode = bundle.getString("merchantcode");
			m_merchantName = bundle.getString("merchantname");
			m_bMustComment = bundle.getBoolean("mustcomment");
			mOrderCode = bundle.getString("ordercode");
			
			
			// Only reached when extras exist. The title set earlier covers the case with no
			// extras.
			if (m_merchantName != null)
				setTitle(m_merchantName);
			else
				setTitle(getString(R.string.string_comment));
			
			orderTime = bundle.getString("OrderTime");
			// getInt returns 0 when the key is absent, and the check below treats 0 as absent, so
			// the copies label is left unchanged.
			copys = bundle.getInt("copys");
			totalPrice = bundle.getString("PayAmount");
			imageUrl = bundle.getString("headerImage");
			productName = bundle.getString("productname");
			mProductCode=bundle.getString("productcode");
			

		}

		appraise_edit_content = (EditText) findViewById(R.id.appraise_edit_content);

		appraise_button_submit = (Button) findViewById(R.id.appraise_button_submit);

		appraise_button_submit.setOnClickListener(this);
		
		if (orderTime != null) {
			((TextView) findViewById(R.id.txt_order_time)).setText(orderTime);
		}
		if (copys != 0) {
			((TextView) findViewById(R.id.txt_copys)).setText(copys + "");
		}
		if (totalPrice != null) {
			((TextView) findViewById(R.id.txt_total_price)).setText(totalPrice);
		}
		if (imageUrl != null) {
			LImageView orderImage = (LImageView) findViewById(R.id.order_image);
			FinalBitmap fb = JJHUtil.getFinalBitmap(this);
			Bitmap bm=ImageUtil.getLoadingBitmapBig(this);
			// The big loading bitmap is used both while loading and on failure. The 0, 0 sizes and
			// horizontal scale type go to FinalBitmap unchanged.
			fb.display(orderImage,
					imageUrl, 0, 0, bm,bm,BitmapDisplayConfig.DisplayScaleType.horizontal);
		}

		if (productName != null) {

			((TextView) findViewById(R.id.txt_product_name))
					.setText(productName);
		}

		mTxtTextCount = (TextView) findViewById(R.id.txt_text_count);
		appraise_edit_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For example, 42 characters show "42/500字". The 500 is only displayed, and no
				// limit is applied here.
				mTxtTextCount.setText(s.length() + "/500字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mRatingAppraise = (RatingBar) findViewById(R.id.rating_appraise);

		mRatingAppraise
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// 最低一分
						if (rating < 1.0f) {
							ratingBar.setRating(1.0f);
							mScore = 1;
						} else
							mScore = (int) rating;
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appraise_button_submit:
			// The keyboard is hidden before validation, so it closes even when a toast rejects the
			// submit.
			hideSoftInputKeyboard();

			if (mScore <= 0) {
				JJHUtil.showToast(this, "您还没有打分哦~");
				return;
			}

			String strComment = appraise_edit_content.getText().toString()
					.trim();
			if (m_bMustComment && StringUtil.isEmpty(strComment)) {
				JJHUtil.showToast(this, "您还没有留下宝贵意见哦~");
				return;
			}

			
				// The int score widens to the float parameter and is sent as text, so a score of 4
				// becomes "4.0".
				submitCommnet(strComment, mScore);
			
			break;

		}
	}

	private void submitCommnet(String strComment, float score) {
		// The body runs only when this call returns true. Otherwise nothing is sent and the button
		// stays enabled.
		if (startLoginActivityIfNotLoggedIn(0)) {
			MemberInfo info = InitData.getMemberInfo(getApplicationContext());
			final String memberCode = info.getMemberCode();
			final String otherName = info.getOtherName();

			// Disabled until the reply arrives. The non-"OK" and failed-request branches turn it
			// back on.
			appraise_button_submit.setEnabled(false);

			JSONObject json = new JSONObject();
			try {
				json.put("membercode", memberCode);
				json.put("othername", otherName);
				json.put("merchantcode", m_merchantCode);
				json.put("score", score + "");
				json.put("comment", strComment);
				// ordercode is sent only when it was passed in, and productcode only when it is
				// non-empty.
				if (mOrderCode != null) {
					json.put("ordercode", mOrderCode);
				}
				if(!StringUtil.isEmpty(mProductCode))
				{
					json.put("productcode", mProductCode);
					
				}
			} catch (JSONException e) {
			}
			
		

			String strParameter = json.toString();
			LoadServerDataAPI.loadDataFromServer(this, "BL_UserComment",
					strParameter, new DataLoadedCallback() {

						@Override
						public void dataLoadedCallback(String strErrorCode,
								String strResultJSONString) {

							// A reply that arrives after the screen started finishing is ignored,
							// so no toast is shown for it.
							if (isFinishing())
								return;

							if (StringUtil.isEmpty(strErrorCode)
									&& !StringUtil.isEmpty(strResultJSONString)) {
								JSONObject jsonResult = null;
								final JSONTokener tok = new JSONTokener(
										strResultJSONString);

								try {
									Object obj = tok.nextValue();
									if (obj != null) {
										jsonResult = (JSONObject) obj;
									}
									String strRet = jsonResult.getString("ret");
									// On a JSON error the button stays disabled, so the user has
									// to leave the screen.
									if (strRet.equals("OK")) {
									
										JJHUtil.hideKeyBoard(getApplicationContext(), appraise_edit_content);
										String strToast = "感谢您留下宝贵意见   (^o^)";
										JJHUtil.showToast(getApplicationContext(), strToast);

										// Replaces the CANCELED result set in onCreate and closes
										// the screen.
										setResultOkAndFinish();
									} else {
										// A reply other than "OK" shows the generic failure text
										// and lets the user retry.
										JJHUtil.showToast(getApplicationContext(),
												getString(R.string.warn_loaddata_failed_refresh));
										appraise_button_submit.setEnabled(true);
									}

								} catch (JSONException ex) {

									Log.d("maplink", "AppraiseActivity submitCommnet:" + ex.getMessage());

								}

							} else {
								// Covers an error code or an empty body. It starts a network check
								// and shows either the server's text or the generic message.
								NetWorkUtil.beginCheckNetwork();
								if (StringUtil.isEmpty(strResultJSONString)) {
									JJHUtil.showToast(getApplicationContext(),
											getString(R.string.warn_loaddata_failed_refresh));
								} else {
									JJHUtil.showToast(getApplicationContext(),
											strResultJSONString);
								}
								appraise_button_submit.setEnabled(true);
							}
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
