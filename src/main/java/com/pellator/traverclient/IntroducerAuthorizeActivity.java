/*
 * Lets a logged-in member pick one of the stores passed in through the start intent, choose a
 * begin and end date, and send them to the server as an authorize query. The starting screen
 * supplies parallel lists of store codes and names, and CurrrentSel is the shared index into both.
 * It is set first from the "currentcode" extra and later by the store chooser dialog. Submitting
 * checks the date range, builds a JSON request, disables the submit button during the call, and
 * closes the screen when the reply's "ret" is "OK".
 */
package com.pellator.traverclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IntroducerAuthorizeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Row that opens the store chooser dialog when tapped.
	 */
	private View authorize_lay_org;
	
	/**
	 * 门店
	 */
	private TextView authorize_txt_orgazition;
	/**
	 * 开始时间
	 */
	private DatePicker authorize_date_begin;
	/**
	 * 结束时间
	 */
	private DatePicker authorize_date_end;
	
	/**
	 * 提交
	 */
	private View authorize_button_submit;

	// 门店代码
	private ArrayList<String> Codes;
	// 门店名称
	private ArrayList<String> Names;

	/**
	 * Index shared by Codes and Names, which are read in matching order. It starts at 0, so the
	 * first store is used when "currentcode" matches nothing.
	 */
	private int CurrrentSel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ui_introducer_authorize, false);
		initialize();
	}

	@Override
	public void initialize() {
		setTitle(getString(R.string.string_authorize_query));
		showQRCodeButton(false);
		showFavoriteButton(false);
		showShareButton(false);
		
		// Stays null when there are no extras; code.equals(null) is false, so the selection then
		// stays at 0.
		String currrentcode=null;
		Bundle data = getIntent().getExtras();
		if(data!=null){
		  Codes=data.getStringArrayList("codes");
		  Names=data.getStringArrayList("names");
		  currrentcode=data.getString("currentcode");
		}
		
		authorize_lay_org = findViewById(R.id.authorize_lay_org);
		authorize_lay_org.setOnClickListener(this);
		authorize_button_submit = findViewById(R.id.authorize_button_submit);
		authorize_button_submit.setOnClickListener(this);
		authorize_txt_orgazition = (TextView) findViewById(R.id.authorize_txt_orgazition);
		authorize_date_end = (DatePicker) findViewById(R.id.authorize_date_end);
		authorize_date_begin =  (DatePicker) findViewById(R.id.authorize_date_begin);
		
		// Linear search for the store whose code equals currentcode. For example, codes [A, B, C]
		// with currentcode B set CurrrentSel to 1 and show the name at index 1.
		if(Codes != null && Codes.size() > 0) {
			for(int n = 0 ; n< Codes.size() ;n++) {
				String code  = Codes.get(n);
				if(code.equals(currrentcode)) {
					CurrrentSel = n;
					break;
				}
			}
			String name = Names.get(CurrrentSel);
			authorize_txt_orgazition.setText(name);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.authorize_lay_org://门店选择
			// The chooser opens only when a member code is stored; otherwise the tap does nothing.
			String membercode = InitData.getMemberCode(getApplicationContext());
			if (!StringUtil.isEmpty(membercode) && Codes != null && Names != null) {
				int siz = Codes.size();
				// Items are copied from Names in list order, so the tapped position maps back to
				// the same index in Codes.
				String[] items = new String[siz];
				for (int k = 0; k < siz; k++) {
					items[k] = Names.get(k);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_layout, items);
				new AlertDialog.Builder(this)
						.setAdapter(adapter, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								 String orgcode  = Codes.get(item);
								 // An empty code at the tapped position leaves both the label and
								 // CurrrentSel unchanged.
								 if(!StringUtil.isEmpty(orgcode)) {
									 String orgname = Names.get(item);
									 authorize_txt_orgazition.setText(orgname);
									 CurrrentSel = item;
								 }
								
							}
						})
						.create().show();
			}
			break;
			
		case R.id.authorize_button_submit://提交
			// With no store list there is nothing to submit, so the tap is ignored without a
			// message.
			if (Codes==null || Names==null||Codes.size()==0 || Names.size()==0) {
				return;
			}
			
			int y1 =authorize_date_begin.getYear();
			int m1 =authorize_date_begin.getMonth();
			int d1 =authorize_date_begin.getDayOfMonth();
			// Both calendars keep the time of day from getInstance, and set only replaces year,
			// month and day. Because c2 is created after c1, choosing the same day for both passes
			// the check below.
			Calendar c1 = Calendar.getInstance();
			c1.set(y1, m1, d1);
			
			
			int y2 =authorize_date_end.getYear();
			int m2 =authorize_date_end.getMonth();
			int d2 =authorize_date_end.getDayOfMonth();
			Calendar c2 = Calendar.getInstance();
			c2.set(y2, m2, d2);
			
			//验证时间
			if(c2.before(c1))
			{
				JJHUtil.showToast(this, "开始时间不能大于结束时间.");
			    return ;
			}
			
			String code = Codes.get(CurrrentSel);
			// DatePicker months are zero-based, hence the +1: a month index of 0 with day 5
			// becomes "-1-5". Fields are not zero-padded.
			String strBegTime = y1+"-"+(m1+1)+"-"+d1;
			String strEndTime = y2+"-"+(m2+1)+"-"+d2;
			submitAuthorize(code, strBegTime, strEndTime, true);
			break;
		default:
			break;
		}

	}

	/**
	 * Sends nothing unless the member is logged in and has a non-empty member code.
	 */
	private void submitAuthorize(String code, String strBegTime, String strEndTime, boolean alert) {
		String membercode = "";
		MemberInfo member = InitData.getMemberInfo(getApplicationContext());
		if (member != null && member.isLogined())
			membercode = member.getMemberCode();
		if (!StringUtil.isEmpty(membercode)) {
			JSONObject json = new JSONObject();
			try {
				json.put("membercode", membercode);
				json.put("orgcode", code);
				json.put("begtime", strBegTime);
				json.put("endtime", strEndTime);
			} catch (JSONException e) {
			}
			// Disabled before the request is sent so repeated taps cannot send duplicate requests.
			authorize_button_submit.setEnabled(false);
			String strParameter = json.toString();
			LoadServerDataAPI.loadDataFromServer(this, "BL_IntroducerAuthorizeQuery",
					strParameter, new DataLoadedCallback() {

						@Override
						public void dataLoadedCallback(String errorCode,
								String resultMessage) {
							// Once the activity is finishing, the reply is dropped, so no toast or
							// view update happens on a closing screen.
							if (!isFinishing())
								if (StringUtil.isEmpty(errorCode)
										&& !StringUtil.isEmpty(resultMessage)) {
									JSONTokener tok = new JSONTokener(
											resultMessage);
									JSONObject jsonObject = null;
									try {
										Object obj =tok.nextValue();
										if (obj != null)
											jsonObject = (JSONObject) obj;
										// The reply is read as a JSON object. A "ret" of "OK"
										// shows the "info" text as a toast and closes the screen.
										if (jsonObject.getString("ret").equals("OK")) {
											String strToast = jsonObject.getString("info");											
											JJHUtil.showToast(getApplicationContext(), strToast);
											IntroducerAuthorizeActivity.this.finish();
											return;
										}
									} catch (JSONException e) {
										Log.d("maplink","IntroducerAuthorizeActivity submitAuthorize:"+e.getMessage());
									}
									// Reached when "ret" is not "OK" or parsing threw, so the
									// member can submit again.
									authorize_button_submit.setEnabled(true);
								} else {
									// An error code or an empty reply starts a network check and
									// shows either the server message or a generic refresh
									// warning.
									authorize_button_submit.setEnabled(true);
									NetWorkUtil.beginCheckNetwork();
									if (StringUtil.isEmpty(resultMessage))
										JJHUtil.showToast(getApplicationContext(),
												getString(R.string.warn_loaddata_failed_refresh));
									else
										JJHUtil.showToast(getApplicationContext(),
												resultMessage);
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
