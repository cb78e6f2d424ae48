/*
 * Client list for an introducer, in one of three modes taken from the start intent. Mode 1 keeps
 * the base search bar. Mode 2 only sets an employee's-clients title, and mode 3 sets an
 * all-clients title and asks the fragment for all clients through its constructor flag. Tapping a
 * client with status 1 opens a paged order list for that member.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.IntroducerClientListFragment;
import com.pellator.traverclient.view.ListFragment;

import java.util.Map;

public class IntroducerClientListActivity extends IntroducerBaseListActivity {

    private int mMode;

    /**
     * Builds the intent whose "introducerCode" and "mode" extras initIntroducerCode reads back.
     */
    public static Intent getStartIntent(Activity a, String introducerCode, int mode){
        Intent intent = new Intent(a, IntroducerClientListActivity.class);
        intent.putExtra("introducerCode", introducerCode);
        intent.putExtra("mode", mode);
        return intent;
    }

    @Override
    protected boolean initIntroducerCode() {
        // Takes the code from the intent instead of the logged-in member. Any missing or invalid
        // value shows a toast, finishes the activity and returns false.
        boolean ret = false;

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            mMode = extras.getInt("mode");
            // Only modes 1 to 3 are accepted; a missing "mode" extra reads as 0 and is rejected.
            if(mMode < 1 || mMode > 3){
                showToast("数据异常[!m]");
                finish();
            } else{
                mIntroducerCode = extras.getString("introducerCode");
                if(StringUtil.isEmpty(mIntroducerCode)){
                    showToast("数据异常[!i]");
                    finish();
                }else{
                    ret = true;
                }
            }
        } else{
            showToast("数据异常[!e]");
            finish();
        }

        return ret;
    }

    @Override
    protected void initSearchBar(){
        // Only mode 1 builds the search bar; the other modes skip the search views entirely.
        if(mMode == 1) {
            super.initSearchBar();
        }else if(mMode == 2){
            setTitle(getString(R.string.employee_s_clients));
        }else if(mMode == 3){
            setTitle(getString(R.string.all_clients));
        }
    }

    @Override
    protected String getEditTextHint() {
        return getString(R.string.hint_search_phone_bind_client);
    }

    @Override
    protected void initListFragment(){
        mListFragment = new IntroducerClientListFragment(this, R.layout.fragment_list, mIntroducerCode, mMode == 3);
        mListFragment.setOnItemClickListener(new ListFragment.OnItemClickListener() {

            @Override
            public void onItemClick(Map<String, Object> itemData) {
                // Items with any other status do nothing. The query joins both codes, e.g.
                // "introducerCode=X&memberCode=Y".
                if(Utility.convertInt(itemData.get("status")) == 1) {
                    Intent intent = new Intent(IntroducerClientListActivity.this, CommonListActivity.class);
                    intent.putExtra("title", getString(R.string.client_order));
                    intent.putExtra("command", "BL_IntroducerMemberOrderList");
                    intent.putExtra("paging", true);
                    intent.putExtra("parameter", "introducerCode=" + mIntroducerCode + "&memberCode=" + itemData.get("MemberCode"));
                    intent.putExtra("explainNoneData", getString(R.string.none_client_order));
                    intent.putExtra("home_activity", "home_activity");
                    startActivity(intent);
                }
            }

        });
    }
}
