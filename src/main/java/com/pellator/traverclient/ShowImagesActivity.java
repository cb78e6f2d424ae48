/*
 * Pages through images whose URLs, titles and sizes arrive as numbered intent extras; tapping any
 * page closes the screen. init builds one PictureInfo and one inflated page view per image, in the
 * same index order, and PicPagerAdapter gives those prebuilt views to the ViewPager. selectorIndex
 * runs for the first page and on every page change. It updates the title and counter and starts a
 * BackgroundAsyncTask for that page and the next one. onDestroy recycles any decoded bitmaps.
 */
package com.pellator.traverclient;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pellator.traverclient.adapter.PicPagerAdapter;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.util.BackgroundAsyncTask;

import java.util.ArrayList;

public class ShowImagesActivity extends ActivityGroup {

    private LayoutInflater mInflater;
    private ViewPager viewpaper_picpages_paper;
    private PicPagerAdapter m_picPagerAdapter;
    private ArrayList<View> viewpaper_main_paper_list;
    private TextView picture_txt_title;
    private TextView picture_txt_page;

    /**
     * Runs parallel to viewpaper_main_paper_list, so index i in both lists refers to the same
     * image.
     */
    private ArrayList<PictureInfo> m_pictureInfos = new ArrayList<PictureInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_show_pictures);
        init();
    }

    private void init() {
        mInflater = getLayoutInflater();
        viewpaper_picpages_paper = (ViewPager) findViewById(R.id.picture_show_viewpage);
        viewpaper_main_paper_list = new ArrayList<View>();
        m_picPagerAdapter = new PicPagerAdapter(viewpaper_main_paper_list);
        picture_txt_title = (TextView) findViewById(R.id.picture_txt_title);
        picture_txt_page = (TextView) findViewById(R.id.picture_txt_page);
        Bundle b = this.getIntent().getExtras();
        if (null != b) {
            // Keys are 1-based: with imagecount 3 the loop reads url_1 to url_3. A missing
            // imagecount reads as 0, which gives no pages.
            int imagecount = b.getInt("imagecount");
            for (int i = 0; i < imagecount; i++) {
                PictureInfo pictureInfo = new PictureInfo();
                pictureInfo.picUrl = b.getString("url_" + (i + 1));
                pictureInfo.title = b.getString("title_" + (i + 1));
                pictureInfo.width = b.getInt("width_" + (i + 1));
                pictureInfo.height = b.getInt("height_" + (i + 1));
                m_pictureInfos.add(pictureInfo);
            }
        }
        for (int i = 0; i < m_pictureInfos.size(); i++) {
            View view = mInflater.inflate(R.layout.item_show_picture, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowImagesActivity.this.finish();
                }
            });
            viewpaper_main_paper_list.add(view);
        }
        viewpaper_picpages_paper
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int arg0) {
                        selectorIndex(arg0, true);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                });
        viewpaper_picpages_paper.setAdapter(m_picPagerAdapter);
        // Guards selectorIndex(0), which would throw on an empty list.
        if (m_pictureInfos.size() > 0) {
            selectorIndex(0, true);
        }
    }

    /**
     * When v is true the page is the visible one: it sets the title and a counter such as "3/5"
     * for index 2 of 5, then prefetches index 3 with v false. The nested call has v false, so the
     * recursion stops after one level.
     */
    private void selectorIndex(int arg0, boolean v) {
        PictureInfo pictureInfo = m_pictureInfos.get(arg0);
        int pagesize = m_pictureInfos.size();
        if (v) {
            picture_txt_title.setText(pictureInfo.title);
            String text = (arg0 + 1) + "/" + pagesize;
            picture_txt_page.setText(text);
        }
        // The isLoaded and isLoading flags stop a second task starting for the same picture, but
        // the next page is still prefetched.
        if (pictureInfo.isLoaded || pictureInfo.isLoading) {
            if (v && arg0 < pagesize - 1)
                selectorIndex(arg0 + 1, false);
            return;
        }
        View v1 = viewpaper_main_paper_list.get(arg0);
        View imgView = v1.findViewById(R.id.show_pics_imageview);
        final ProgressBar progarss = (ProgressBar) v1
                .findViewById(R.id.picture_loading_bar);
        // The task receives this page's ImageView and progress bar, plus the shared PictureInfo
        // whose flags are checked above.
        new BackgroundAsyncTask(ShowImagesActivity.this, pictureInfo,
                (ImageView) imgView, progarss,
                BackgroundAsyncTask.ImageScaleType.none).execute();
        if (v && arg0 < pagesize - 1)
            selectorIndex(arg0 + 1, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only bitmaps already decoded are recycled; pictures still loading or never loaded have
        // no image.
        for (int i = 0; i < m_pictureInfos.size(); i++) {
            PictureInfo pictureInfo = m_pictureInfos.get(i);
            if (pictureInfo.image != null)
                pictureInfo.image.recycle();
        }
    }

}
