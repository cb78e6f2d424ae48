/*
 * Shared base for introducer list screens: a phone-number search bar above a list fragment, with
 * subclasses supplying the hint text and creating the fragment. On every creation, initialize
 * first resolves mIntroducerCode, then builds the search bar and the fragment. onStart attaches
 * the fragment and loads the list only on the first start. A search tap validates the number and
 * passes it to the fragment, and clearing the field reloads the full list when search results are
 * showing.
 */
package com.pellator.traverclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.MemberInfo;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.view.IntroducerBaseListFragment;

public abstract class IntroducerBaseListActivity extends BaseActivity implements View.OnClickListener {

    protected String mIntroducerCode;
    protected IntroducerBaseListFragment mListFragment;
    private boolean mIsFirstStart = true;
    private EditText mEditSearch;
    private View mViewDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs on every creation; when saved state is restored, initialize is still
        // called here.
        setContentLayout(R.layout.activity_introducer_client, true);
        initialize();
    }

    @Override
    public void initialize() {
        // When no introducer code is found, the activity is already finishing and the remaining
        // setup is skipped.
        if(initIntroducerCode()){
            showQRCodeButton(false);
            showShareButton(false);
            showFavoriteButton(false);

            initSearchBar();
            initListFragment();
        }
    }

    /**
     * Default source of the code is the stored member info. It returns false after showing a toast
     * and finishing, and subclasses may override it with another source.
     */
    protected boolean initIntroducerCode(){
        boolean ret = true;

        MemberInfo memberInfo = InitData.getMemberInfo(this);
        if(memberInfo != null && !StringUtil.isEmpty(memberInfo.getMemberCode())){
            mIntroducerCode = memberInfo.getMemberCode();
        }else{
            ret = false;
            showToast("数据异常[!m]");
            finish();
        }

        return ret;
    }

    protected void initSearchBar(){
        showSendButton(true, getString(R.string.string_search));
        base_button_send.setOnClickListener(this);

        findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_search).setVisibility(View.VISIBLE);

        mViewDelete = findViewById(R.id.search_delete_lay);
        mViewDelete.setOnClickListener(this);

        mEditSearch = (EditText) findViewById(R.id.seach_txt_input);
        // The phone keypad matches the phone-number check applied when searching.
        mEditSearch.setInputType(InputType.TYPE_CLASS_PHONE);
        mEditSearch.setHint(getEditTextHint());
        mEditSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field contains text.
                if (s.toString().length() > 0) {
                    mViewDelete.setVisibility(View.VISIBLE);
                } else {
                    mViewDelete.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Guards against reattaching and reloading the list each time the screen returns to the
        // foreground.
        if(mIsFirstStart){
            mIsFirstStart = false;

            // replaceFragment runs pending transactions, so the fragment is attached before
            // loadList is called.
            replaceFragment(mListFragment);

            mListFragment.loadList();

            hideLoadingView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_button_send: {
                String phone = mEditSearch.getText().toString();
                // Only numbers accepted by Utility.isPhoneNumberOk are searched; the keyboard is
                // hidden before the search runs.
                if (Utility.isPhoneNumberOk(phone)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mListFragment.search(phone);
                } else {
                    showToast(getString(R.string.please_input_correct_11_phone_number));
                }
            }
            break;
            case R.id.search_delete_lay: {
                mEditSearch.setText("");
                mEditSearch.setSelection(0);
                v.setVisibility(View.GONE);

                // The full list is reloaded only when search results are shown, which avoids a
                // redundant load.
                if (mListFragment.isSearchResult()) {
                    mListFragment.loadList();
                }
            }
            break;

            default:
            break;
        }
    }

    protected void replaceFragment(Fragment fragment){
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_list, fragment).commit();
        // Executing pending transactions makes the replace take effect immediately instead of
        // later on the main loop.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Subclass hooks: the search hint text, and creation of mListFragment, called during
     * initialize.
     */
    protected abstract String getEditTextHint();
    protected abstract void initListFragment();
}
