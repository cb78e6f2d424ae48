/*
 * List of an introducer's client members, showing masked phone numbers and a bind button on each
 * row. Each row map holds phone, insertTime, MemberCode, status and Data, the row's JSON as a
 * string. The view binder reads the status from Data to set up the button. Tapping bind sends a
 * bind request. On success, markClientBound updates both the status and Data of the matching rows,
 * so the rebinding shows the row as bound.
 */
package com.pellator.traverclient.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroducerClientListFragment extends IntroducerBaseListFragment {

	public IntroducerClientListFragment(FragmentActivity activity, int pageId,
			String introducerCode, boolean includeSecondaryIntroducer) {
		super(activity, pageId, introducerCode);
		// List requests send this flag as "1" or "0".
		this.mIncludeSecondaryIntroducer = includeSecondaryIntroducer;
	}

	@Override
	protected void initAdapter() {
		// "Data" is bound to the button, so the button's state comes from that JSON string.
		String[] from = new String[] { "phone", "insertTime", "Data" };
		int[] to = new int[] { R.id.txt_phone, R.id.txt_info, R.id.btn_bind };
		mListAdapter = new SimpleAdapter(mActivity, mListData,
				R.layout.item_introducer_client, from, to);
		mListAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean handled = false;
				String result = null;
				switch (view.getId()) {
				case R.id.txt_phone:
					String phone = textRepresentation;
					if (Utility.isPhoneNumberOk(phone)) {
						// A number that passes the check keeps characters 0–2 and 9–10, so
						// "13800001234" shows as "138******34". Any other number is shown
						// unchanged.
						phone = phone.substring(0, 3) + "******"
								+ phone.substring(9, 11);
					}
					((TextView) view).setText(phone);
					handled = true;
					break;
				case R.id.btn_bind:
					JSONObject json = null;
					int itemStatus = -1;
					try {
						// The status is read from Data, not from the map's "status". If parsing
						// fails, the status stays -1, the button is hidden and the tag is null.
						json = new JSONObject((String) data);
						if (json != null) {
							itemStatus = Utility.convertInt(json.opt("status"));
						}
					} catch (JSONException e) {
						debug(e.getMessage());
					}
					// Status 0 gives an enabled bind button, status 1 gives a disabled bound
					// button, and any other value hides the button.
					if (itemStatus == 0) {
						result = getString(R.string.bind);
						((Button) view).setText(result);
						view.setEnabled(true);
						view.setVisibility(View.VISIBLE);
					} else if (itemStatus == 1) {
						result = getString(R.string.binded);
						((Button) view).setText(result);
						view.setEnabled(false);

						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
					view.setTag(json);
					view.setOnClickListener(IntroducerClientListFragment.this);
					handled = true;
					break;
				default:
					break;
				}
				return handled;
			}
		});
	}

	private boolean mIncludeSecondaryIntroducer;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind:
			JSONObject json = (JSONObject) v.getTag();
			// A null tag, left by a row whose Data failed to parse, is ignored.
			if (json != null) {
				String clientPhoneNumber = json.optString("phone");
				String clientCode = json.optString("memberCode");
				bindClient(v, clientPhoneNumber, clientCode);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected String getListRoute() {
		return "BL_IntroducerMemberList";
	}

	@Override
	protected JSONObject getListParam() {
		JSONObject json = super.getListParam();
		try {
			json.put("includeSecondaryIntro",
					mIncludeSecondaryIntroducer ? "1" : "0");
		} catch (JSONException e) {
			debug(e.getMessage());
		}
		return json;
	}
	
	@Override
	protected int onListLoaded(JSONObject json) throws JSONException {
		int count;
		// Rows come from member_1 up to member_count. Missing entries are skipped, but the
		// reported count is still the server's value.
		count = Utility.convertInt(json.get("count"));
		for (int i = 0; i < count; i++) {
			JSONObject resultJson = json.optJSONObject("member_" + (i + 1));
			if (resultJson != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("phone", resultJson.optString("phone"));
				String time = TimeUtils.getNewFormatDate(
						resultJson.optString("insertTime"),
						"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
				map.put("insertTime", time);
				map.put("MemberCode", resultJson.optString("memberCode"));
				map.put("status",
						Utility.convertInt(resultJson.opt("status")));
				map.put("Data", resultJson.toString());
				mListData.add(map);
			}
		}
		return count;
	}

	@Override
	protected String getSearchRoute() {
		return "BL_IntroducerMemberSearch";
	}

	private void bindClient(final View button, final String clientPhoneNumber,
			final String clientCode) {
		// The button is disabled while the request runs, and it is enabled again after a failed
		// response or a parse error.
		button.setEnabled(false);
		JSONObject json = new JSONObject();
		try {
			json.put("introducerCode", mIntroducerCode);
			json.put("phone", clientPhoneNumber);
			json.put("memberCode", clientCode);
		} catch (Exception e) {
			debug(e.getMessage());
		}
		LoadServerDataAPI.loadDataFromServer(mActivity, "BL_IntroducerMemberBind",
				json.toString(), new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String errorMsg, String result) {
						if (!((BaseActivity) mActivity).isResponseOk(errorMsg,
								result, true)) {
							button.setEnabled(true);
						} else {
							try {
								JSONObject json = new JSONObject(result);
								if ("OK".equals(json.optString("ret"))) {
									showToast("绑定成功");
									((Button) button).setText(getString(R.string.binded));
									// The button text alone would be overwritten when the list
									// rebinds, so the underlying row is updated as well.
									markClientBound(clientPhoneNumber, clientCode);
								} else {
									// The message is taken from "Info", then from "info", and
									// otherwise a fixed text is used.
									String info = json.optString("Info");
									if (StringUtil.isEmpty(info)) {
										info = json.optString("info");
									}
									if (StringUtil.isEmpty(info)) {
										info = "绑定失败，请联系客服";
									}
									showToast(info);
								}
							} catch (JSONException e) {
								showToast("数据异常[!j]");
								debug(e.getMessage());
								button.setEnabled(true);
							}
						}
					}
				});
	}

	private void markClientBound(String clientPhoneNumber, String clientCode) {
		for (Object item : mListData) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) item;
			// A row must match on both member code and phone. Every matching row is updated,
			// including a row added by a search.
			if (clientCode.equals(map.get("MemberCode"))
					&& clientPhoneNumber.equals(map.get("phone"))) {
				map.put("status", 1);
				try {
					JSONObject data = new JSONObject((String) map.get("Data"));
					// Data is rewritten too, because the view binder takes the button state from
					// Data rather than from "status".
					data.put("status", 1);
					map.put("Data", data.toString());
				} catch (JSONException e) {
					debug(e.getMessage());
				}
			}
		}
		mListAdapter.notifyDataSetChanged();
	}
}
