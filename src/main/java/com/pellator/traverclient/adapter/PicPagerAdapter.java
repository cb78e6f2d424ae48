package com.pellator.traverclient.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 把事先建好的一组视图交给 ViewPager（图片轮播、查看大图）。
 * currentPosition 记录调用方当前显示的页。
 */
public class PicPagerAdapter extends PagerAdapter {

    /**
     * 当前页，由调用方维护
     */
    public int currentPosition = -1;

    private List<View> mViews;

    public PicPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * Detaches the view from the pager but keeps it in the list, so revisiting the page reuses
     * the same view and its loaded image.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = mViews.get(position);
        // 同一个视图不能有两个父视图
        if (view.getParent() == null) {
            ((ViewPager) container).addView(view);
        }
        return view;
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returning null saves no adapter state, and restoreState ignores whatever it receives.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
