/*
 * Base for panels that edit a private copy of the caller's query parameters and apply it only on
 * confirmation. Subclasses supply copyParam, which decides which fields a panel owns, and
 * obtainThisView, which builds the view once. Because the constructor calls copyParam, it runs
 * before the subclass's own field initializers and constructor body, so it may rely only on its
 * two arguments.
 */
package com.pellator.traverclient.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CityCarParam;

/**
 * 弹出的筛选/排序面板（放在 R.id.fragment_pop_up_container 中）。
 * mConfirmParam 是调用方的查询参数，mCacheParam 是面板上正在编辑的副本；
 * confirm 把副本写回 mConfirmParam，通知 OnConfirmListener，再通过 OnHideListener 隐藏面板。
 */
public abstract class PopupFragment extends Fragment implements View.OnClickListener {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnHideListener {
        void onHide(PopupFragment fragment);
    }

    protected View mThisView;
    protected BaseActivity mActivity;
    protected CityCarParam mConfirmParam;
    protected CityCarParam mCacheParam;
    protected OnConfirmListener mOnConfirmListener;
    protected OnHideListener mOnHideListener;

    public PopupFragment(BaseActivity activity, CityCarParam confirmParam, OnConfirmListener confirmListener,
                         OnHideListener hideListener) {
        mActivity = activity;
        mConfirmParam = confirmParam;
        mOnConfirmListener = confirmListener;
        mOnHideListener = hideListener;
        // Edits made without confirm stay in this copy and never reach mConfirmParam.
        mCacheParam = new CityCarParam();
        copyParam(mCacheParam, mConfirmParam);
    }

    /**
     * 复制本面板负责的参数
     */
    protected abstract void copyParam(CityCarParam to, CityCarParam from);

    /**
     * 建立面板的视图，结果放在 mThisView
     */
    protected abstract void obtainThisView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 视图只建立一次；面板被替换后再次显示时沿用原来的视图和编辑状态
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mThisView == null) {
            obtainThisView(inflater, container, savedInstanceState);
        } else if (mThisView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mThisView.getParent()).removeView(mThisView);
        }
        return mThisView;
    }

    /**
     * 确认：保存参数，通知调用方并隐藏面板
     */
    protected void confirm() {
        // The caller's parameters are updated before onConfirm runs, so the listener sees the new
        // values when it queries.
        copyParam(mConfirmParam, mCacheParam);
        if (mOnConfirmListener != null) {
            mOnConfirmListener.onConfirm();
        }
        if (mOnHideListener != null) {
            mOnHideListener.onHide(this);
        }
    }

    /**
     * Does nothing here; a subclass that registers itself as a click listener has to override it.
     */
    @Override
    public void onClick(View v) {
    }
}
