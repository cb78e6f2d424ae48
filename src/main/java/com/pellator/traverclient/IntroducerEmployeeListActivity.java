/*
 * Employee list for the logged-in introducer, reusing the base search bar and member-code lookup
 * with an employee fragment and hint.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;

import com.pellator.traverclient.view.IntroducerEmployeeListFragment;

public class IntroducerEmployeeListActivity extends IntroducerBaseListActivity {

    /**
     * No extras are needed, because the base class reads the introducer code from the stored
     * member info.
     */
    public static Intent getStartIntent(Activity a){
        Intent intent = new Intent(a, IntroducerEmployeeListActivity.class);
        return intent;
    }

    @Override
    protected void initListFragment(){
        mListFragment = new IntroducerEmployeeListFragment(this, R.layout.fragment_list, mIntroducerCode);
    }

    @Override
    protected String getEditTextHint() {
        return getString(R.string.hint_search_phone_bind_employee);
    }

}
