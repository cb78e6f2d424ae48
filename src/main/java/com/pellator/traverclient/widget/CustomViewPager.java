/*
 * Adds nothing to ViewPager beyond its two constructors, so paging and swiping behave exactly as
 * in the support library class.
 */
package com.pellator.traverclient.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面四个标签页的 ViewPager。
 * 左右滑动和底部标签栏都可以切换页面（IndexTabActivity 的 OnPageChangeListener 让标签栏跟随滑动）。
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
