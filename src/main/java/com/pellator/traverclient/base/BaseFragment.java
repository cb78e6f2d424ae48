/*
 * Base fragment that builds its root view once through a subclass hook and hands the same view
 * back on later onCreateView calls, with logging and toast helpers; debug messages also appear as
 * toasts when test mode is on.
 */
package com.pellator.traverclient.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.StringUtil;

public abstract class BaseFragment extends Fragment {

    protected View mThisView;
    private final String mTag = getClass().getName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call; on later calls the kept view is detached from
        // its old parent first, because a view can have only one parent.
        if (mThisView == null) {
            obtainThisView(inflater, container, savedInstanceState);
        } else if (mThisView.getParent() != null) {
            ((ViewGroup) mThisView.getParent()).removeView(mThisView);
        }
        return mThisView;
    }

    /**
     * Subclasses must assign mThisView here, or onCreateView returns null.
     */
    protected abstract void obtainThisView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


    protected void debug(String msg) {
        if (!StringUtil.isEmpty(msg)) {
            Log.d(mTag, msg);
            if (ConstantPool.isTestMode()) {
                showToast(msg);
            }
        }
    }

    protected void showToast(String msg) {
        // A detached fragment has no activity to use as the toast context, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        if (!StringUtil.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
