/*
 * Abstract paged list fragment that loads entries tied to an introducer code and can switch to a
 * search by phone. loadData either repeats a search or loads a page of the list. Subclasses supply
 * the server routes and turn each page response into rows in mListData. Each result is reported
 * through onDataParsed, with -1 for a failed list load.
 */
package com.pellator.traverclient.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IntroducerBaseListFragment extends ListFragment
		implements View.OnClickListener {
	protected String mIntroducerCode;

	public IntroducerBaseListFragment(FragmentActivity activity, int pageId,
			String introducerCode) {
		super(activity, pageId);
		this.mIntroducerCode = introducerCode;
	}

	@Override
	protected void obtainThisView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.obtainThisView(inflater, container, savedInstanceState);
		// The bar is hidden, and the list fills the height without dividers.
		View v = mThisView.findViewById(R.id.hide_or_show_bar);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
		if (mListView != null) {
			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mListView.setLayoutParams(params);
			mListView.setDividerHeight(0);
		}
	}

	@Override
	protected String getNoneDataDesc() {
		return mActivity.getString(R.string.none_info);
	}

	@Override
	protected void loadData() {
		// mIsSearching stays true only from the start of a search until its response, so a
		// loadData call in that time sends the search again.
		if (mIsSearching) {
			search(mSearchingPhone);
		} else {
			loadList();
		}
	}

	public void loadList() {
		this.mIsSearchResult = false;
		JSONObject json = getListParam();
		// Page 1 clears the existing rows so that new data replaces them, while later pages
		// append.
		if (mPageNum == 1) {
			mListData.clear();
			mListAdapter.notifyDataSetChanged();
		}
		LoadServerDataAPI.loadDataFromServer(mActivity, getListRoute(),
				json.toString(), new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String errorMsg,
							String result) {
						int count = 0;
						if (!((BaseActivity) mActivity).isResponseOk(errorMsg,
								result, true)) {
							// A failed response and a JSON parse error both report -1. The early
							// return prevents a second onDataParsed call.
							count = -1;
							onDataParsed(count);
						} else {
							try {
								JSONObject json = new JSONObject(result);
								count = onListLoaded(json);
							} catch (JSONException e) {
								debug(e.getMessage());
								count = -1;
								onDataParsed(count);
								return;
							}
							onDataParsed(count);
						}
					}
				});
	}

	protected JSONObject getListParam() {
		JSONObject json = new JSONObject();
		try {
			json.put("introducerCode", mIntroducerCode);
			// The page number is sent as a string, and the page size is fixed at 10.
			json.put("pagenumber", "" + mPageNum);
			json.put("pagecount", "10");
		} catch (Exception e) {
			debug(e.getMessage());
		}
		return json;
	}

	protected abstract String getListRoute();

	protected abstract int onListLoaded(JSONObject json) throws JSONException;

	// 搜索有关的变量的方法
	private boolean mIsSearching = false; // 是否在搜索
	/**
	 * This is set by search and cleared by the next loadList, and isSearchResult exposes it.
	 */
	private boolean mIsSearchResult = false; // 是否是搜索显示的是搜索结果
	private String mSearchingPhone;

	public void search(String phone) {
		this.mIsSearchResult = true;
		mSearchingPhone = phone;
		JSONObject json = new JSONObject();
		try {
			json.put("introducerCode", mIntroducerCode);
			json.put("phone", mSearchingPhone);
		} catch (Exception e) {
			debug(e.getMessage());
		}
		// A search always starts from page 1 on an empty list.
		mPageNum = 1;
		mListData.clear();
		mListAdapter.notifyDataSetChanged();
		mIsSearching = true;
		LoadServerDataAPI.loadDataFromServer(mActivity, getSearchRoute(),
				json.toString(), new DataLoadedCallback() {

					@Override
					public void dataLoadedCallback(String errorMsg,
							String result) {
						int count = 0;
						if (!((BaseActivity) mActivity).isResponseOk(errorMsg,
								result, true)) {
							// Unlike a list load, a failed search reports 0. A parse error still
							// reports -1.
							mIsSearching = false;
							count = 0;
							onDataParsed(count);
						} else {
							try {
								JSONObject json = new JSONObject(result);
								count = Utility.convertInt(json.get("count"));
								// A row is added only when exactly one match comes back. It is
								// built from top-level response fields, uses the list row keys
								// plus "name", and keeps the whole response in "Data".
								if (count == 1) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("phone",
											json.optString("phone"));
									String time = TimeUtils
											.getNewFormatDate(
													json.optString("insertTime"),
													"yyyy-MM-dd HH:mm:ss",
													"yyyy-MM-dd HH:mm");
									map.put("insertTime", time);
									map.put("name", json.optString("otherName"));

									map.put("MemberCode",
											json.optString("memberCode"));
									map.put("status",
											Utility.convertInt(json
													.opt("status")));
									map.put("Data", result);
									mListData.add(map);
								}
								mIsSearching = false;
							} catch (JSONException e) {
								mIsSearching = false;
								debug(e.getMessage());
								count = -1;
								onDataParsed(count);
								return;
							}
							onDataParsed(count);
						}
					}
				});
	}

	protected abstract String getSearchRoute();

	public boolean isSearchResult() {
		return mIsSearchResult;
	}
}
