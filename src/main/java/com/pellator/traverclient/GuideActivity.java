/*
 * Shows a four-page swipeable introduction and then hands off to IndexTabActivity. onCreate sets
 * the layout and calls init, which builds the page views, wires each page's button to this
 * activity's onClick, installs a PagerAdapter over the list of views, and moves the dot indicator
 * as pages change. A close button, the enter button on the last page, or the back key all go
 * through start, which opens the index screen and finishes this one.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SystemUtil;

import java.util.ArrayList;

public class GuideActivity extends Activity implements View.OnClickListener{
	private static final String tag="GuideActivity";
	private ViewPager guide_viewpage;// 页卡内容
	private ArrayList<View> m_paper_list;// 存放View的集合
	private	PagerAdapter m_pageAdapter;
	private View linearLayout_guide;
	private ImageView[] dots ;
	private int[] ids = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_view_page);
		init();
	}
	private void init()
	{
		guide_viewpage = (ViewPager) findViewById(R.id.guide_viewpage);
		linearLayout_guide=findViewById(R.id.linearLayout_guide);
		m_paper_list = new ArrayList<View>();
		View view ;
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.guide_1);
		float rate=bmp.getWidth()/(float)bmp.getHeight();
		float nH=rate*SystemUtil.getScreenWidth(this);
		view=JJHUtil.inflateView(this, R.layout.guide_view_page1);
		View Btn=view.findViewById(R.id.guide_button_close);
		Btn.setOnClickListener(this);
		m_paper_list.add(view);
		bmp= BitmapFactory.decodeResource(this.getResources(), R.drawable.guide_2);
		rate=bmp.getWidth()/(float)bmp.getHeight();
		view=JJHUtil.inflateView(this, R.layout.guide_view_page2);
		view.findViewById(R.id.guide_button_close).setOnClickListener(this);
		m_paper_list.add(view);
		bmp= BitmapFactory.decodeResource(this.getResources(),R.drawable.guide_3);
		rate=bmp.getWidth()/(float)bmp.getHeight();
		view=JJHUtil.inflateView(this, R.layout.guide_view_page3);
		view.findViewById(R.id.guide_button_close).setOnClickListener(this);
		m_paper_list.add(view);
		view=JJHUtil.inflateView(this, R.layout.guide_view_page4);
		view.findViewById(R.id.guide_btn_enter).setOnClickListener(this);
		m_paper_list.add(view);
		// One dot per page, four here. The dots are looked up in the activity's own layout, not
		// inside the page views.
		dots=new ImageView[m_paper_list.size()];
		for (int i = 0; i <  m_paper_list.size(); i++) {
			dots[i] = (ImageView) findViewById(ids[i]);
		}
		View view2=new View(this);
		view2.setBackgroundColor(0xFFFFFFFF);
        m_pageAdapter = new  PagerAdapter(){
			@Override
			public int getCount() {
				return  m_paper_list.size();
			}
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as the key, so identity comparison
				// is enough.
				return arg0 == arg1;
			}@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}
			@Override
			public void destroyItem(View container, int position,
					Object object) {
				((ViewPager)container).removeView( m_paper_list.get(position));
			}
			@Override
			public Object instantiateItem(View container, int position) {				
				((ViewPager)container).addView( m_paper_list.get(position));
				return m_paper_list.get(position);
			}
			@Override
			public void finishUpdate(View container) {
			}
			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
			}
			@Override
			public Parcelable saveState() {
				// The pager saves no state of its own.
				return null;
			}
			@Override
			public void startUpdate(View container) {
			}
		 };
		 guide_viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		 {
			@Override
			public void onPageSelected(int position) {
				Log.e(tag,"position>>>>"+position);
				 // For example, position 2 gives dots[2] the selected image, gives dots 0, 1 and 3
				 // the unselected one, and keeps the indicator visible.
				 for (int i = 0; i < ids.length; i++) {
					 if(position==i)
					 {
						 dots[i].setImageResource(R.drawable.point_selected);
					 }
					 else
					 {
						 dots[i].setImageResource(R.drawable.point_unselected);
					 }
					 // the dot indicator is hidden on the last page
					 if(position==3)
					 {
						 linearLayout_guide.setVisibility(View.INVISIBLE);
					 }
					 else
					 {
						 linearLayout_guide.setVisibility(View.VISIBLE); 
					 }
	            }
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        guide_viewpage.setAdapter(m_pageAdapter);
	}
	@Override
	public void onClick(View v) {
		// Close gives a fade transition through start(true), while enter uses the default
		// transition through start(false).
		int nId=v.getId();
		switch(nId)
		{
		  case R.id.guide_button_close:
			  start(true);
			  break;
		  case  R.id.guide_btn_enter:
			  start(false);
			  break;
		}		
	}
	private void start(boolean alpha)
	{
		Intent intIdx = new Intent(this, IndexTabActivity.class);
		startActivity(intIdx);
		// overridePendingTransition has to come right after startActivity so that it applies to
		// that launch.
		if(alpha)
			overridePendingTransition(R.anim.acti_alpha_in, R.anim.acti_alpha_out);
		// Finishing removes the guide from the back stack, so pressing back on the index screen
		// does not return here.
		finish();
	}
    public void onBackPressed()
    {
    	// Back behaves like a close button and fades into the index screen instead of leaving the
    	// app.
    	start(true);
    }
}
