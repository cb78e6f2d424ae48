/*
 * Backs the home tab's list with three kinds of rows, chosen by each PullListItem's type: type 1
 * is one large header block, type 3 is a product row and type 24 is a closing advert card. The
 * header block holds an icon grid, activity advert slots, a single image advert, a picture
 * carousel, two horizontal merchant rows and a ranking line. The setters store the data lists, and
 * most of them call notifyDataSetChanged so the list calls getView again. getView then builds or
 * reuses a holder and binds it by type. Every clickable view routes back to onClick, which
 * dispatches on the view id and reads the view's tag. The carousel shares pictureAdvertSize,
 * picPagerAdapter, picturePager and m_picPositionViews among getView, the nested PicPagerAdapter
 * and PlayHandler, which moves the pager forward one page every ADVERT_PLAY_INTERVAL milliseconds.
 */
package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.MerchantDetailActivity;
import com.pellator.traverclient.MerchantDetailShoppingCartActivity;
import com.pellator.traverclient.PublicProductActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.TabHomeActivity;
import com.pellator.traverclient.WebActivity;
import com.pellator.traverclient.data.AdvertInfo;
import com.pellator.traverclient.data.FreeRankingInfo;
import com.pellator.traverclient.data.HomeMerchantInfo;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.PublicProductInfo;
import com.pellator.traverclient.holder.LastAdverHolderView;
import com.pellator.traverclient.holder.ViewHolder;
import com.pellator.traverclient.holder.ViewProductHolder;
import com.pellator.traverclient.holder.ViewTypeHolder;
import com.pellator.traverclient.util.ConvertUtil;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.AdvertPagePager;
import com.pellator.traverclient.widget.PullListItem;
import com.pellator.traverclient.widget.RImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Acts as its own click listener for every row, so the ids given to views in getView decide which
 * onClick case runs.
 */
public class TabHomeViewAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener{

	final private static String tag = "TabHomeViewAdapter";
	private LayoutInflater mInflater;
	/**
	 * Assigned by reference in the constructor, so the caller's later edits to this list show up
	 * once notifyDataSetChanged runs; getView and onClick both index into it by position.
	 */
	private ArrayList<PullListItem> m_items;
	/**
	 * Must be an Activity: PlayHandler checks isFinishing on it, and the merchant click branch of
	 * onClick casts it to TabHomeActivity.
	 */
	private Activity context;
	private ArrayList<AdvertInfo> m_adverts;   //平台广告
	/**
	 * Entries 0 and 1 supply the titles of the two merchant rows and are the targets opened by
	 * their "look for all" links through advert_button_id1 and advert_button_id2.
	 */
	private ArrayList<AdvertInfo> m_adverts1; //首页ICON或logo信息列表
	private ArrayList<HomeMerchantInfo> homeMerchantInfoAdverts1; //第一条列表
	private ArrayList<HomeMerchantInfo> homeMerchantInfoAdverts2; //第二条列表
	/**
	 * Carousel pictures; their count becomes pictureAdvertSize, which sets the pager's page count
	 * and the number of indicator dots.
	 */
	private ArrayList<AdvertInfo> m_pictrueAdverts;
	private ArrayList<AdvertInfo> m_adverts_imgs;  //网图匣ARRAYLIST
	/**
	 * Fills the icon button grid of the header; at most the first eight entries are shown.
	 */
	private ArrayList<AdvertInfo> m_headerAdverts;
	/**
	 * Given with setId to clickable views in place of their layout ids, so onClick can route them.
	 * Views with this id carry an AdvertInfo tag that is opened directly.
	 */
	final private static int advert_button_id= 101;
	/**
	 * Marks the first merchant row's "look for all" link; onClick opens m_adverts1 entry 0 for it.
	 */
	final private static int advert_button_id1= 102;
	/**
	 * Marks the second merchant row's "look for all" link; onClick opens m_adverts1 entry 1 for
	 * it.
	 */
	final private static int advert_button_id2= 103;
	/**
	 * Read both when getView posts the first autoplay message and when PlayHandler posts each
	 * following one.
	 */
	private static int ADVERT_PLAY_INTERVAL = 5000;//图片轮播间隔(毫秒)
	private HomeMerchantListAdapter adapter1;
	private HomeMerchantListAdapter adapter2;

	/*图片轮播*/
	private int pictureAdvertSize;
	/**
	 * Created on first carousel setup and reused after that; it only handles messages whose what
	 * is 1.
	 */
	private PlayHandler playAdvertHandler = null;
	/**
	 * One ImageView per carousel picture. PicPagerAdapter picks from it with page position modulo
	 * its size, so many pages share the same few views.
	 */
	private ArrayList<View> viewpaper_paper_list;
	private PicPagerAdapter picPagerAdapter;
	/**
	 * Indicator dot views, one per picture. Its size is compared with pictureAdvertSize to detect
	 * that the picture count has changed.
	 */
	private ArrayList<View> m_picPositionViews;
	/**
	 * The pager most recently given the adapter; PlayHandler moves this pager, so autoplay does
	 * nothing until it is set.
	 */
	private AdvertPagePager picturePager;
	/**
	 * Cached scaled size shared by the image advert and the type 24 card; -1 means not computed
	 * yet. Both branches reset it to -1 after use, so each bind computes it again from its own
	 * advert.
	 */
	private int firstPictureWidth = -1;
	private int firstPictureHeight = -1;

	boolean mNewNetLoad = false;
	/**
	 * How many merchant rows the header should show (0, 1 or 2); set from outside through
	 * setMerchantListTypeNumber.
	 */
	private  int number=0;	

	public TabHomeViewAdapter(Activity context, ArrayList<PullListItem> vectorItems) {
		mInflater = LayoutInflater.from(context);
		m_items = vectorItems;
		this.context = context;
	}

	@Override
	public int getCount() {
		return m_items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position outside the list instead of throwing.
		PullListItem ret = null;
		if (position >= 0 && position < m_items.size()) {
			ret = m_items.get(position);
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when items move.
		return position;
	}
	
	/*  
	 * 设置商家的个数
	 * */
	public void setMerchantListTypeNumber(int number){
		// Does not call notifyDataSetChanged; the new count only takes effect the next time the
		// header row is bound.
		this.number = number;
	}

	/*
	 * 设置平台广告数据
	 */
	public void setAdvertsData(ArrayList<AdvertInfo> adverts){
		// Compares references, so passing the same list object again after changing its contents
		// does nothing here; the caller must call notifyDataSetChanged itself in that case.
		if (m_adverts != adverts) {
			this.m_adverts = adverts;
			this.notifyDataSetChanged();
		}
	}
	/*首页图片广告数据*/
	public void setAdvertsIamgeData(ArrayList<AdvertInfo> adverts){
		Log.i(tag, "setAdvertsIamgeData");
		// Unlike the other setters, this one refreshes for any non-null list, even the same object
		// again, while a null list is ignored and the previous images are kept.
		if (adverts != null) {
			Log.i(tag, "setAdvertsIamgeData"+adverts.size());
			this.m_adverts_imgs = adverts;
			this.notifyDataSetChanged();
		}
	}
	/*商家信息的第一条列表*/
	public void setHomeMerchantInfoAdvertsData1(ArrayList<HomeMerchantInfo> adverts){
		if (homeMerchantInfoAdverts1 != adverts) {
			this.homeMerchantInfoAdverts1 = adverts;
			this.notifyDataSetChanged();
		}
	}
	/*商家信息的第二条列表*/
	public void setHomeMerchantInfoAdvertsData2(ArrayList<HomeMerchantInfo> adverts){
		if (homeMerchantInfoAdverts2 != adverts) {
			this.homeMerchantInfoAdverts2 = adverts;
			this.notifyDataSetChanged();
		}
	}
	/*
	 * 设置平台轮播广告数据
	 */
	public void setPictureAdvertsData(ArrayList<AdvertInfo> adverts){
		if (m_pictrueAdverts != adverts) {
			this.m_pictrueAdverts = adverts;			
			this.notifyDataSetChanged();
		}
	}	

	/*
	 * 设置平台广告数据在首页专门列表里面显示
	 */
	public void setHeaderAdvertsData(ArrayList<AdvertInfo> adverts){
		if (m_headerAdverts != adverts) {
			this.m_headerAdverts = adverts;
			this.notifyDataSetChanged();
		}
	}

	public void setAdvertsData1(ArrayList<AdvertInfo> adverts){
		if (m_adverts1 != adverts) {
			this.m_adverts1 = adverts;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getViewTypeCount() {
		// Four types: the three row layouts built in getView, plus one slot for any other item
		// type.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		if (m_items == null)
			return 0;
		// Maps item types to view type slots: 1 goes to 0, 3 to 1, 24 to 2, and anything else to
		// 3. A recycled convertView therefore always comes from a row of the same layout.
		switch (m_items.get(position).type) {
		case 1:
			return 0;
		case 3:
			return 1;
		case 24:
			return 2;
		default:
			return 3;
		}
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder viewHolder = null;
		PullListItem item =	m_items.get(position);
		boolean bNewItem = false;
		// The header row (type 1) is inflated fresh on every call, even when a convertView is
		// given. Its merchant rows are appended with addView during inflation, so a reused layout
		// would gain duplicate merchant entries. bNewItem set here also forces the carousel pages
		// to be rebuilt further down.
		if (v == null || item.type == 1) {
			bNewItem = true;
			switch (item.type) {
			case 1:			
				// The first and fifth icon buttons get a height of a quarter of the screen width;
				// for example, a 1080 px wide screen gives 270 px.
				int wid = SystemUtil.getScreenWidth(context);
				int h = wid / 4;
				v = mInflater.inflate(R.layout.view_home_type_item, null);
				ViewTypeHolder typeHolder = new ViewTypeHolder();

				typeHolder.type = item.type;
				typeHolder.picturePager = (AdvertPagePager) v.findViewById(R.id.picture_advert_viewpage);
				typeHolder.pictureLay = v.findViewById(R.id.picture_advert_lay);
				typeHolder.picturePosition = (LinearLayout) v.findViewById(R.id.picture_advert_position);
				typeHolder.advert_lay = v.findViewById(R.id.home_advert_lay);
				typeHolder.advert_lay_1 = v.findViewById(R.id.home_advert_lay_1);
				typeHolder.advert_lay_2 = v.findViewById(R.id.home_advert_lay_2);

                typeHolder.buttonViews[0] = v.findViewById(R.id.type_item_button_1);
                ViewGroup.MarginLayoutParams laParams = (ViewGroup.MarginLayoutParams) typeHolder.buttonViews[0].getLayoutParams();
                laParams.height = h;
                typeHolder.buttonViews[0].setLayoutParams(laParams);

                typeHolder.buttonViews[1] = v.findViewById(R.id.type_item_button_2);

                typeHolder.buttonViews[2] = v.findViewById(R.id.type_item_button_3);
                typeHolder.buttonViews[3] = v.findViewById(R.id.type_item_button_4);

                typeHolder.buttonViews[4] = v.findViewById(R.id.type_item_button_5);
                ViewGroup.MarginLayoutParams laParams1 = (ViewGroup.MarginLayoutParams) typeHolder.buttonViews[4].getLayoutParams();
                laParams1.height = h;
                typeHolder.buttonViews[4].setLayoutParams(laParams1);
                typeHolder.buttonViews[5] = v.findViewById(R.id.type_item_button_6);
                typeHolder.buttonViews[6] = v.findViewById(R.id.type_item_button_7);
                typeHolder.buttonViews[7] = v.findViewById(R.id.type_item_button_8);

                typeHolder.textViews[0] = (TextView)v.findViewById(R.id.type_item_text_1);
                typeHolder.textViews[1] = (TextView)v.findViewById(R.id.type_item_text_2);
                typeHolder.textViews[2] = (TextView)v.findViewById(R.id.type_item_text_3);
                typeHolder.textViews[3] = (TextView)v.findViewById(R.id.type_item_text_4);
                typeHolder.textViews[4] = (TextView)v.findViewById(R.id.type_item_text_5);
                typeHolder.textViews[5] = (TextView)v.findViewById(R.id.type_item_text_6);
                typeHolder.textViews[6] = (TextView)v.findViewById(R.id.type_item_text_7);
                typeHolder.textViews[7] = (TextView)v.findViewById(R.id.type_item_text_8);

                typeHolder.imageViews[0] = (ImageView) v.findViewById(R.id.type_item_image_1);
                typeHolder.imageViews[1] = (ImageView) v.findViewById(R.id.type_item_image_2);
                typeHolder.imageViews[2] = (ImageView) v.findViewById(R.id.type_item_image_3);
                typeHolder.imageViews[3] = (ImageView) v.findViewById(R.id.type_item_image_4);
                typeHolder.imageViews[4] = (ImageView) v.findViewById(R.id.type_item_image_5);
                typeHolder.imageViews[5] = (ImageView) v.findViewById(R.id.type_item_image_6);
                typeHolder.imageViews[6] = (ImageView) v.findViewById(R.id.type_item_image_7);
                typeHolder.imageViews[7] = (ImageView) v.findViewById(R.id.type_item_image_8);
                
                /*activity_linearlayout图标区域*/
                typeHolder.activity_linearlayout = v.findViewById(R.id.activity_linearlayout);
                //横线
                typeHolder.activity_linearlayout_lines[0] = v.findViewById(R.id.activity_linearlayout_line_1);
                typeHolder.activity_linearlayout_lines[1] = v.findViewById(R.id.activity_linearlayout_line_2);
                typeHolder.activity_linearlayout_lines[2] = v.findViewById(R.id.activity_linearlayout_line_3);
                typeHolder.activity_linearlayout_lines[3] = v.findViewById(R.id.activity_linearlayout_line_4);



				// Eight activity advert slots; each slot layout holds its own title, subtitle and
				// image, which are found inside it by the shared child ids.
				int[] advert_item_id = new int[8];
                advert_item_id[0] = R.id.layout_ad_1;
		        advert_item_id[1] = R.id.layout_ad_2;
		        advert_item_id[2] = R.id.layout_ad_3;
		        advert_item_id[3] = R.id.layout_ad_4;
		        advert_item_id[4] = R.id.layout_ad_5;
		        advert_item_id[5] = R.id.layout_ad_6;
		        advert_item_id[6] = R.id.layout_ad_7;
		        advert_item_id[7] = R.id.layout_ad_8;
		        
		        typeHolder.home_advert_img = (ImageView) v.findViewById(R.id.home_advert_img);
		        for(int i=0;i<advert_item_id.length;i++){
		        	typeHolder.advert_item_button[i] = v.findViewById(advert_item_id[i]);
		        	typeHolder.advert_item_title_text[i] = (TextView) typeHolder.advert_item_button[i].findViewById(R.id.txt_title);
		        	typeHolder.advert_item_content_text[i] = (TextView) typeHolder.advert_item_button[i].findViewById(R.id.txt_subtitle);
		        	typeHolder.advert_item_image[i] = (ImageView) typeHolder.advert_item_button[i].findViewById(R.id.img_ad);

		        } 
		        //商家id
		        int[] merchant_id = new int[2];
		        merchant_id[0] = R.id.layout_merchant_list1;
		        merchant_id[1] = R.id.layout_merchant_list2;
		        for(int i=0;i<merchant_id.length;i++){
		        	typeHolder.layout_merchant_list[i] = v.findViewById(merchant_id[i]);
		        	typeHolder.layout_merchant_name[i] = (TextView) typeHolder.layout_merchant_list[i].findViewById(R.id.merchant_type_name);
		        	typeHolder.horizontalScrollViews[i] = (HorizontalScrollView) typeHolder.layout_merchant_list[i].findViewById(R.id.merchant_horizontal_scrollview);
		        	//点击查看全部
		        	typeHolder.merchant_look_for_all_layout[i] = (View) typeHolder.layout_merchant_list[i].findViewById(R.id.merchant_look_for_all_layout);
		        	typeHolder.merchannt_listhorizontal_layout[i] = (LinearLayout)typeHolder.layout_merchant_list[i].findViewById(R.id.merchannt_listhorizontal_layout);
		        	
		        }
		        /*设置商家列表的第一个布局*/
		        if (homeMerchantInfoAdverts1 != null && homeMerchantInfoAdverts1.size()!=0) {
					for(int i = 0;i<homeMerchantInfoAdverts1.size();i++){
						HomeMerchantInfo info = homeMerchantInfoAdverts1.get(i);
						View home_merchant_list_view = mInflater.inflate(R.layout.home_merchant_list_item, null);
						typeHolder.merchannt_listhorizontal_layout[0].addView(home_merchant_list_view);
			        	View merchant_list_item_layout = home_merchant_list_view.findViewById(R.id.merchant_list_item_layout);
			        	TextView merchant_producter_name = (TextView) home_merchant_list_view.findViewById(R.id.merchant_producter_name);
			        	TextView merchant_producter_description = (TextView) home_merchant_list_view.findViewById(R.id.merchant_producter_description);
			        	TextView merchant_producter_money = (TextView) home_merchant_list_view.findViewById(R.id.merchant_producter_money);
			        	TextView merchant_producter_old_money = (TextView) home_merchant_list_view.findViewById(R.id.merchant_producter_old_money);
			        	RImageView merchant_producter_image = (RImageView) home_merchant_list_view.findViewById(R.id.merchant_producter_image);
			        	
			        	merchant_producter_name.setText(homeMerchantInfoAdverts1.get(i).getMerchantName());
			        	merchant_producter_description.setText(homeMerchantInfoAdverts1.get(i).getDescription());
			        	merchant_producter_money.setText(homeMerchantInfoAdverts1.get(i).getPerCapitaConsumeMoney());
			        	FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(context);
			    		finalBitmap.display(merchant_producter_image, homeMerchantInfoAdverts1.get(i).getMerchantUrl());
			    		
			        	// A description longer than 20 characters is cut to its first 19
			        	// characters plus "..."; for example, 25 characters become 22. A
			        	// description of exactly 20 characters is kept whole.
			        	if(homeMerchantInfoAdverts1.get(i).getDescription().length()>20){
			        		merchant_producter_description.setText(homeMerchantInfoAdverts1.get(i).getDescription().subSequence(0, 19)+"...");
			        	}
			        	
			        	// Merchant type "1" shows the per-room unit and "0" the per-person unit;
			        	// any other type keeps whatever text the layout gives that view.
			        	if(homeMerchantInfoAdverts1.get(i).getMerchantType().equals("1")){
			        		merchant_producter_old_money.setText("元/间");
			        	}else if(homeMerchantInfoAdverts1.get(i).getMerchantType().equals("0")){
			        		merchant_producter_old_money.setText("元/人");
			        	}
			        	// Keeps its layout id merchant_list_item_layout, so onClick reaches the
			        	// merchant branch and reads the HomeMerchantInfo stored as tag.
			        	merchant_list_item_layout.setOnClickListener(this);
						merchant_list_item_layout.setTag(info);
					}	
		        }
		        /*设置商家列表的第二个布局*/
				if(homeMerchantInfoAdverts2 != null && homeMerchantInfoAdverts2.size()!=0){
					for(int i = 0;i<homeMerchantInfoAdverts2.size();i++){
						HomeMerchantInfo info = homeMerchantInfoAdverts2.get(i);
						View home_merchant_list_view = mInflater.inflate(R.layout.home_merchant_list_item, null);
						typeHolder.merchannt_listhorizontal_layout[1].addView(home_merchant_list_view);
			        	View merchant_list_item_layout = home_merchant_list_view.findViewById(R.id.merchant_list_item_layout);
			        	TextView merchant_producter_name = (TextView) home_merchant_list_view.findViewById(R.id.merchant_producter_name);
			        	TextView merchant_producter_description = (TextView) home_merchant_list_view.findViewById(R.id.merchant_producter_description);
			        	TextView merchant_producter_money = (TextView) home_merchant_list_view.findViewById(R.id.merchant_producter_money);
			        	TextView merchant_producter_old_money = (TextView) home_merchant_list_view.findViewById(R.id.merchant_producter_old_money);
			        	RImageView merchant_producter_image = (RImageView) home_merchant_list_view.findViewById(R.id.merchant_producter_image);
			        	merchant_producter_name.setText(homeMerchantInfoAdverts2.get(i).getMerchantName());
			        	merchant_producter_description.setText(homeMerchantInfoAdverts2.get(i).getDescription());
			        	merchant_producter_money.setText(homeMerchantInfoAdverts2.get(i).getPerCapitaConsumeMoney());
			        	FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(context);
			    		finalBitmap.display(merchant_producter_image, homeMerchantInfoAdverts2.get(i).getMerchantUrl());
			    		
			        	if(homeMerchantInfoAdverts2.get(i).getDescription().length()>20){
			        		merchant_producter_description.setText(homeMerchantInfoAdverts2.get(i).getDescription().subSequence(0, 19)+"...");
			        	}
			        	
			        	if(homeMerchantInfoAdverts2.get(i).getMerchantType().equals("1")){
			        		merchant_producter_old_money.setText("元/间");
			        	}else if(homeMerchantInfoAdverts2.get(i).getMerchantType().equals("0")){
			        		merchant_producter_old_money.setText("元/人");
			        	}
			        	merchant_list_item_layout.setOnClickListener(this);
						merchant_list_item_layout.setTag(info);
						
					}						
				}

                typeHolder.rankingText = (TextView)v.findViewById(R.id.ranking_text);
                typeHolder.rankingLay = v.findViewById(R.id.ranking_lay);

				viewHolder = typeHolder;
				// The holder is stored as the view's tag, where the reuse branch below reads it
				// back.
				v.setTag(typeHolder);
				break;
				
			case 3:
				Log.e("TabHomeViewAdapter", "HOME_PRODUCT_RECORD");
				// Product row. Only clickView is tagged in the bind step, with the item position
				// that onClick needs to find the product.
				v = mInflater.inflate(R.layout.view_home_product_record_item, null);
				ViewProductHolder productHolder = new ViewProductHolder();
				productHolder.type = item.type;
				productHolder.picture = (ImageView) v.findViewById(R.id.ic_recommend_record);
				productHolder.name = (TextView)v.findViewById(R.id.txt_recommend_record_name);
				productHolder.content = (TextView)v.findViewById(R.id.txt_recommend_record_content);
				productHolder.price = (TextView)v.findViewById(R.id.txt_merchant_record_money);
				productHolder.priceUnit = (TextView)v.findViewById(R.id.txt_merchant_price_unit);
				productHolder.clickView = v.findViewById(R.id.recommend_record_relayout);
				productHolder.clickView.setOnClickListener(this);
				// An outer click area that the layout may not have, hence the null check before a
				// listener is attached.
				View view=v.findViewById(R.id.recommend_record_relayout_out);
				if(view!=null){
					view.setOnClickListener(this);
				}
				viewHolder = productHolder;
				v.setTag(productHolder);
				break;
			case 24:
				Log.e("TabHomeViewAdapter", "HOME_PRODUCT_RECORD");
				// The closing advert card; lay_face is made clickable at bind time and lay_back is
				// sized to match the image.
				v = mInflater.inflate(R.layout.view_home_last_item, null);
				LastAdverHolderView lastHolder = new LastAdverHolderView();
				lastHolder.type = item.type;
				lastHolder.imageView = (RImageView)v.findViewById(R.id.last_item_image);				
				lastHolder.comment = (TextView)v.findViewById(R.id.last_item_txt_comment);
				lastHolder.lay_back = v.findViewById(R.id.last_item_lay_back);
				lastHolder.lay_face = v.findViewById(R.id.last_item_lay_face);
				viewHolder = lastHolder;
				v.setTag(lastHolder);
				break;
			}
		} else {
			// A recycled type 3 or type 24 row keeps its holder in the tag, so no views are looked
			// up again.
			viewHolder = (ViewHolder) v.getTag();
		}

		FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(context);
		// Switches on the type stored in the holder when it was built, which is the item type of
		// the row that built it.
		switch (viewHolder.type) {
		case 1:
			Log.e(tag, "HOME_MERCHANT_TYPE");
			ViewTypeHolder typeHolder = (ViewTypeHolder)viewHolder;
			
			// Header icon grid: at most eight adverts are shown, and the second row advert_lay_2
			// is hidden when four or fewer remain. For example, six adverts show both rows and
			// bind buttons 0 to 5.
			if (m_headerAdverts != null && m_headerAdverts.size() > 0) {
				typeHolder.advert_lay.setVisibility(View.VISIBLE);
				int siz = m_headerAdverts.size();
				if (siz > 8)
					siz = 8;
				if(siz<=4){
					typeHolder.advert_lay_2.setVisibility(View.GONE);
				}else{
					typeHolder.advert_lay_2.setVisibility(View.VISIBLE);
				}
				for (int n = 0; n < siz && n < 8; n++) {
					AdvertInfo info = m_headerAdverts.get(n);
					typeHolder.buttonViews[n].setOnClickListener(this);
					typeHolder.buttonViews[n].setTag(info);
					// Replaces the layout id so onClick takes the generic advert branch and opens
					// the AdvertInfo tag.
					typeHolder.buttonViews[n].setId(advert_button_id);
					typeHolder.textViews[n].setText(info.getAdvertName());
					// A non-empty font colour string from the advert is turned into a colour by
					// ConvertUtil; otherwise the theme's button text colour is used.
					if (!StringUtil.isEmpty(info.getFontColor())) {
						String strcol = info.getFontColor();
						int color = ConvertUtil.hexStringToColor(strcol);
						typeHolder.textViews[n].setTextColor(color);
					} else {
						typeHolder.textViews[n].setTextColor(context.getResources().getColor(R.color.cl_home_type_button_text));
					}					
					if(finalBitmap!=null){
						finalBitmap.display(typeHolder.imageViews[n], info.getIconUrl());
					}
				}
			} else {
				typeHolder.advert_lay.setVisibility(View.GONE);
			}
			
			
			// The activity advert block needs at least two adverts. Divider lines follow the
			// count: 2 or 3 show one line, 4 or 5 show two, 6 or 7 show three and 8 shows four.
			if (m_adverts != null && m_adverts.size() > 1) {
				typeHolder.activity_linearlayout.setVisibility(View.VISIBLE);
				int siz = m_adverts.size();
				if(siz==2||siz==3){
					typeHolder.activity_linearlayout_lines[0].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[1].setVisibility(View.GONE);
					typeHolder.activity_linearlayout_lines[2].setVisibility(View.GONE);
					typeHolder.activity_linearlayout_lines[3].setVisibility(View.GONE);
				}else if(siz == 4){
					typeHolder.activity_linearlayout_lines[0].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[1].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[2].setVisibility(View.GONE);
					typeHolder.activity_linearlayout_lines[3].setVisibility(View.GONE);
				}else if(siz == 6){
					typeHolder.activity_linearlayout_lines[0].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[1].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[2].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[3].setVisibility(View.GONE);
				}else if(siz == 8){
					typeHolder.activity_linearlayout_lines[0].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[1].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[2].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[3].setVisibility(View.VISIBLE);
				}
				if(siz==5){
					typeHolder.activity_linearlayout_lines[0].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[1].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[2].setVisibility(View.GONE);
					typeHolder.activity_linearlayout_lines[3].setVisibility(View.GONE);
				}
				if(siz==7){
					typeHolder.activity_linearlayout_lines[0].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[1].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[2].setVisibility(View.VISIBLE);
					typeHolder.activity_linearlayout_lines[3].setVisibility(View.GONE);
				}
				// At most eight slots exist, so a larger list is cut to its first eight adverts.
				if(siz>8)
					siz = 8;
				// Subtitle colours are picked by advert index n, so the first eight of these nine
				// entries are the ones in reach.
				int []color=new int[]{R.color.amber_500,R.color.orange_500,R.color.red_500,
						R.color.pink_500,R.color.green_500,R.color.blue_500,
						R.color.purple_500,R.color.teal_500,R.color.indigo_500};
				// For every count from 1 to 8 the table maps n to n, so slot index and advert
				// index are the same.
				int []indexs = null;
				switch (siz) {
				case 1:
					indexs = new int[]{0};
					break;
				case 2:
					indexs = new int[]{0,1};
					break;
				case 3:
					indexs = new int[]{0,1,2};
					break;
				case 4:
					indexs = new int[]{0,1,2,3};
					break;
				case 5:
					indexs = new int[]{0,1,2,3,4};
					break;
				case 6:
					indexs = new int[]{0,1,2,3,4,5};
					break;
				case 7:
					indexs = new int[]{0,1,2,3,4,5,6};
					break;
				case 8:
					indexs = new int[]{0,1,2,3,4,5,6,7};
					break;
				}
				for (int n = 0; n < siz && n < 8; n++) {
					int index=indexs[n];
					AdvertInfo info = m_adverts.get(n);
					finalBitmap.display(typeHolder.advert_item_image[index], info.getIconUrl());
					typeHolder.advert_item_title_text[index].setText(info.getAdvertName());
					typeHolder.advert_item_content_text[index].setText(info.getNotice());
					typeHolder.advert_item_content_text[index].setTextColor(context.getResources().getColor(color[n]));
					typeHolder.advert_item_button[index].setOnClickListener(this);
					typeHolder.advert_item_button[index].setVisibility(View.VISIBLE);
					// The slot's layout id is replaced with the generic advert id, and the
					// AdvertInfo tag carries what onClick opens.
					typeHolder.advert_item_button[index].setId(advert_button_id);
					typeHolder.advert_item_button[index].setTag(info);	
					
				}
				// Gives the two "look for all" links their ids only while the activity advert
				// block is shown. Entry 0 enables the first link and entry 1 the second; any
				// further entries change nothing.
				if(m_adverts1!=null){
					for(int j=0;j<m_adverts1.size();j++){	
						Log.e("TabHomeViewAdapter", "m_adverts1.size()>>>>>>>"+m_adverts1.size());
						if(j==0){
							typeHolder.merchant_look_for_all_layout[j].setId(advert_button_id1);
							typeHolder.merchant_look_for_all_layout[j].setOnClickListener(this);
						}else if(j==1){
							typeHolder.merchant_look_for_all_layout[j].setId(advert_button_id2);
							typeHolder.merchant_look_for_all_layout[j].setOnClickListener(this);
						}
					}
				}
				
				
			} else {
				typeHolder.activity_linearlayout.setVisibility(View.GONE);
			}
			/*首页网图匣*/
			if(m_adverts_imgs==null||m_adverts_imgs.size()==0){
				typeHolder.home_advert_img.setVisibility(View.GONE);
			}else {
				int wid = SystemUtil.getScreenWidth(context);
				AdvertInfo info = m_adverts_imgs.get(0);
				
				// Height follows the icon's aspect ratio at full screen width; for example, a 1080
				// px screen and a 750 by 300 icon give floor(1080 × 0.4) = 432 px. When the icon
				// height is 0, the size stays -1 and the layout params are left as they are.
				if (firstPictureWidth < 0 && info.getIconHeight() > 0) {
					wid = SystemUtil.getScreenWidth(context);

					firstPictureWidth = wid;
					firstPictureHeight = (int) Math.floor(wid * ((double)info.getIconHeight() / info.getIconWidth()));}
				
				if (firstPictureWidth > 0 && firstPictureHeight > 0) {
					ViewGroup.MarginLayoutParams laParams = (ViewGroup.MarginLayoutParams) typeHolder.home_advert_img.getLayoutParams();
					laParams.width = firstPictureWidth;
					laParams.height = firstPictureHeight;
					typeHolder.home_advert_img.setLayoutParams(laParams);
					ViewGroup.MarginLayoutParams laParams1 = (ViewGroup.MarginLayoutParams) typeHolder.home_advert_img.getLayoutParams();
					laParams1.width = firstPictureWidth;
					laParams1.height = firstPictureHeight;
					typeHolder.home_advert_img.setLayoutParams(laParams1);
				}			
		        // Resetting the shared cache here means the type 24 card computes its own,
		        // narrower width instead of reusing this one.
		        firstPictureWidth = -1;

		        // A transparent bitmap is given to FinalBitmap for both of its placeholder
		        // bitmaps, so nothing visible appears until the real image arrives.
		        Bitmap bm = ImageUtil.getTransparentBitmap(context);
		        finalBitmap.display(typeHolder.home_advert_img, info.getIconUrl(), bm, bm);
				// This view keeps its layout id home_advert_img, so onClick uses the branch that
				// reads entry 0 of m_adverts_imgs instead of this tag.
				typeHolder.home_advert_img.setOnClickListener(this);
				typeHolder.home_advert_img.setTag(info);
			}
			
			
			//是否有轮播
			if (m_pictrueAdverts == null || m_pictrueAdverts.size() == 0) {
				typeHolder.pictureLay.setVisibility(View.GONE);
			} else {
				int wid = SystemUtil.getScreenWidth(context);
				pictureAdvertSize = m_pictrueAdverts.size();
				AdvertInfo info = m_pictrueAdverts.get(0);
				int iconWidth = info.getIconWidth();
				int iconHeight = info.getIconHeight();

				typeHolder.pictureLay.setVisibility(View.VISIBLE);
				ViewGroup.MarginLayoutParams laParams = (ViewGroup.MarginLayoutParams) typeHolder.pictureLay.getLayoutParams();
				// The height keeps the first picture's aspect ratio at screen width; for example,
				// 1080 / 750 × 300 = 432 px. Without usable icon sizes it falls back to a third of
				// the width, 360 px on a 1080 px screen.
				if(iconWidth > 0&&iconHeight>0){
					laParams.height = (int) Math.round((double)wid / iconWidth * iconHeight);
				}else{
					laParams.height = wid / 3;
				}

				typeHolder.pictureLay.setLayoutParams(laParams);
				//初始化adapter
				if (m_picPositionViews == null)
					m_picPositionViews = new ArrayList<View>();

				if (viewpaper_paper_list == null)
					viewpaper_paper_list = new ArrayList<View>();

				FinalBitmap fBitmap = JJHUtil.getFinalBitmap(context);
				Bitmap tranBitmap = ImageUtil.getTransparentBitmap(context);

				// 图片个数变了（换城市）：轮播adapter重新建立，页数、自动播放和滑动随之改变
				if (picPagerAdapter != null && m_picPositionViews.size() != pictureAdvertSize)
					picPagerAdapter = null;
				//初始化每一个轮播图片
				int picPos = 500000 / pictureAdvertSize * pictureAdvertSize;
				// The starting page is the largest multiple of the picture count not above 500000,
				// half of the 1000000 page count, so the user can swipe backwards as well as
				// forwards and the first picture is shown. For example, 3 pictures give 166666 × 3
				// = 499998, and 499998 % 3 = 0. A single picture has only one page, so it starts
				// at 0.
				if (pictureAdvertSize == 1) picPos = 0;
				// An adapter that survived keeps the page it was on, so rebinding the header does
				// not jump back to the first picture.
				if (picPagerAdapter != null) {
					picPos = picPagerAdapter.currentPosition;
				}
				// Since bNewItem is always true for the header row, the page views and dots are
				// rebuilt on each bind; the page views are shared with PicPagerAdapter through
				// viewpaper_paper_list.
				if (bNewItem || m_picPositionViews.size() != pictureAdvertSize) {
					viewpaper_paper_list.clear();
					typeHolder.picturePosition.removeAllViews();
					m_picPositionViews.clear();
					for (int n = 0; n < pictureAdvertSize; n++) {
						AdvertInfo info1 = m_pictrueAdverts.get(n);							
						ImageView iview = new ImageView(context);							
						iview.setScaleType(ImageView.ScaleType.CENTER_CROP);
						viewpaper_paper_list.add(iview);
						fBitmap.display(iview, info1.getIconUrl(), tranBitmap, tranBitmap);
						iview.setId(advert_button_id);
						iview.setTag(info1);
						iview.setOnClickListener(this);

						View v1 = JJHUtil.inflateView(context, R.layout.view_home_advert_position_item);
						View vd = v1.findViewById(R.id.position_view);
						// The dot whose index equals the starting page modulo the count is drawn
						// as selected; for example, page 499998 with 3 pictures selects dot 0.
						if (n == picPos % pictureAdvertSize) {
							vd.setBackgroundResource(R.drawable.circle_advert_selected);
						}else {
							vd.setBackgroundResource(R.drawable.circle_advert_normal);
						}
						typeHolder.picturePosition.addView(v1);
						m_picPositionViews.add(v1);															
					}
				}
				// The pager adapter and the autoplay message are set up once per picture count.
				// Later calls with the same count reuse them; a new count sets them up again and
				// hands the new adapter to the pager below.
				if (picPagerAdapter == null) {
					picPagerAdapter = new PicPagerAdapter();
					picPagerAdapter.currentPosition = picPos;						

					// Removing pending messages with what 1 before posting again keeps only one
					// autoplay chain running when a new adapter is made.
					if (playAdvertHandler == null) {
						playAdvertHandler = new PlayHandler();
					} else {
						playAdvertHandler.removeMessages(1);
					}
					// Swiping, the dots and autoplay are enabled only with two or more pictures;
					// the first automatic step comes after ADVERT_PLAY_INTERVAL, 5000 ms.
					if (pictureAdvertSize > 1) {
						typeHolder.picturePager.setCanSlipping(true);
						typeHolder.picturePosition.setVisibility(View.VISIBLE);
						Message message = Message.obtain(playAdvertHandler, 1);
						playAdvertHandler.sendMessageDelayed(message, ADVERT_PLAY_INTERVAL);
					} else {
						typeHolder.picturePosition.setVisibility(View.GONE);
						typeHolder.picturePager.setCanSlipping(false);
					}

				}
				// The pager gets the adapter and a fresh page listener when the row is new or the
				// pager still holds a different adapter.
				if (bNewItem || typeHolder.picturePager.getAdapter() != picPagerAdapter) {
					typeHolder.picturePager.setAdapter(picPagerAdapter);
					typeHolder.picturePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int state) {}

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

						}
						@Override
						public void onPageSelected(int position) {
							// Highlights the dot for position modulo the picture count and stores
							// the position, so autoplay continues from the page the user swiped
							// to.
							for (int n = 0; n < m_picPositionViews.size(); n++) {
								View vd = m_picPositionViews.get(n);								
								vd = vd.findViewById(R.id.position_view);
								if (n == position % pictureAdvertSize) {
									vd.setBackgroundResource(R.drawable.circle_advert_selected);
								} else {
									vd.setBackgroundResource(R.drawable.circle_advert_normal);
								}
							}
							picPagerAdapter.currentPosition = position;
						}
					});
					// Stored so PlayHandler knows which pager to move.
					picturePager = typeHolder.picturePager;
					typeHolder.picturePager.setCurrentItem(picPagerAdapter.currentPosition);
					typeHolder.picturePager.invalidate();
				}
			}

			
			/*商家列表*/
			/*无数据*/
			if(number==0){
				// The number of merchant rows requested decides which rows are shown; a row is
				// shown only when its merchant list has entries.
				typeHolder.layout_merchant_list[0].setVisibility(View.GONE);
				typeHolder.layout_merchant_list[1].setVisibility(View.GONE);
				/*一个数据*/
			}else if(number==1){			
				if(homeMerchantInfoAdverts1 != null && homeMerchantInfoAdverts1.size() != 0){
					// With one row requested, its title comes from entry 0 of m_adverts1.
					typeHolder.layout_merchant_name[0].setText(m_adverts1.get(0).getAdvertName());
					typeHolder.layout_merchant_list[0].setVisibility(View.VISIBLE);
				}else{
					typeHolder.layout_merchant_list[0].setVisibility(View.GONE);
				}
				typeHolder.layout_merchant_list[1].setVisibility(View.GONE);
				/*二个数据*/
			}else if(number==2){
				if(homeMerchantInfoAdverts1 != null && homeMerchantInfoAdverts1.size() != 0){
					/*第一个标题*/
					typeHolder.layout_merchant_list[0].setVisibility(View.VISIBLE);
					// The first title is set only when m_adverts1 has entries, and the second only
					// when it has exactly two.
					if(m_adverts1.size() != 0){
						typeHolder.layout_merchant_name[0].setText(m_adverts1.get(0).getAdvertName());
					}										
				}else{
					typeHolder.layout_merchant_list[0].setVisibility(View.GONE);
				}	
				
				if(homeMerchantInfoAdverts2 != null && homeMerchantInfoAdverts2.size() != 0){
					if(m_adverts1.size() == 2){
						typeHolder.layout_merchant_name[1].setText(m_adverts1.get(1).getAdvertName());
					}
					typeHolder.layout_merchant_list[1].setVisibility(View.VISIBLE);
				}else{
					typeHolder.layout_merchant_list[1].setVisibility(View.GONE);
				}
				
			}			

			/*自由排行信息*/				
			ArrayList<FreeRankingInfo> ranks = InitData.getHomeFreeRankInfos();				
			// The ranking line is hidden when InitData holds no ranking entries.
			if (ranks == null || ranks.size() == 0) {
				typeHolder.rankingLay.setVisibility((View.GONE));
			} else {
				// Builds "title+value" pairs joined by two spaces and records where each value
				// starts and ends. For example, titles "A" and "B" with values "1" and "2" give
				// "A1  B2", with begs [1, 5] and ends [2, 6].
				String strRank = "";
				int siz = ranks.size();
				int [] begs = new int[siz];
				int [] ends = new int[siz];
				for (int n = 0; n < siz; n++) {
					FreeRankingInfo info = ranks.get(n);
					if (n > 0) strRank += "  ";
					strRank += info.getTitle();
					begs[n] = strRank.length();
					strRank += info.getValue();
					ends[n] = strRank.length();
				}
				SpannableString ss = new SpannableString(strRank);
				for (int n = 0; n < siz; n++) {
					// Only the value part of each pair is coloured tomato; the titles keep the
					// default text colour.
					ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tomato)), begs[n], ends[n], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
				}
				typeHolder.rankingLay.setVisibility(View.VISIBLE);
				typeHolder.rankingText.setText(ss);
				// The click keeps the layout id ranking_lay, which onClick uses to open the full
				// ranking list.
				typeHolder.rankingLay.setOnClickListener(this);
			}

			break; 
		case 3:
			if (item.type == 3) {
				PublicProductInfo info = (PublicProductInfo) item.object;
				ViewProductHolder productHolder = (ViewProductHolder)viewHolder;
				productHolder.name.setText(info.getProductName());
				productHolder.content.setText(info.getNotice());
				productHolder.price.setText(info.getPrice());
				productHolder.priceUnit.setText(info.getPriceUnit());
				// onClick reads this tag back as an Integer index into m_items to find the
				// product.
				productHolder.clickView.setTag(Utility.convertInt(position));
				finalBitmap.display(productHolder.picture, info.getIconUrl());
			}
			break;
		case 24:
			if (item.type == 24) {
				AdvertInfo info = (AdvertInfo) item.object;
				LastAdverHolderView lastHolder = (LastAdverHolderView)viewHolder;

				// The card is the screen width minus 20 × density pixels; for example, 1080 px at
				// density 3 gives 1020 px, and a 600 by 300 icon then gives a height of floor(1020
				// × 0.5) = 510 px.
				if (firstPictureWidth < 0 && info.getIconHeight() > 0) {
					int wid = SystemUtil.getScreenWidth(context);
					int sp20 = 20;
			        float density = SystemUtil.getScreenDensity(context);
			        wid = wid - (int)Math.floor(sp20 * density);
			        
					firstPictureWidth = wid;
					firstPictureHeight = (int) Math.floor(wid * ((double)info.getIconHeight() / info.getIconWidth()));
				}
				if (firstPictureWidth > 0 && firstPictureHeight > 0) {
					ViewGroup.MarginLayoutParams laParams = (ViewGroup.MarginLayoutParams) lastHolder.lay_back.getLayoutParams();
					laParams.width = firstPictureWidth;
					laParams.height = firstPictureHeight;
					lastHolder.lay_back.setLayoutParams(laParams);
					laParams = (ViewGroup.MarginLayoutParams) lastHolder.imageView.getLayoutParams();
					laParams.width = firstPictureWidth;
					laParams.height = firstPictureHeight;
					lastHolder.imageView.setLayoutParams(laParams);
				}

				// Shows the advert name inside corner brackets, followed by its notice text.
				String txt = "「" + info.getAdvertName() + "」" + info.getNotice(); 
				lastHolder.comment.setText(txt);

		        Bitmap bm = ImageUtil.getTransparentBitmap(context);
		        finalBitmap.display(lastHolder.imageView, info.getIconUrl(), bm, bm);
				lastHolder.lay_face.setOnClickListener(this);
				// The generic advert id lets onClick open the AdvertInfo stored as this view's
				// tag.
				lastHolder.lay_face.setId(advert_button_id);
				lastHolder.lay_face.setTag(info);

				// Reset so the next card, or the header image, computes its size again from its
				// own advert.
				firstPictureWidth = -1;
			}
			break;
		}
		return v;
	}


	@Override
	public void onClick(View v) {
		// Dispatches on the view id: either one of the three ids set in getView or a layout id
		// that was left in place.
		int nId = v.getId();
		switch (nId) {
		case advert_button_id: {
			Log.i(tag, "advert_button_id>>>>>>>");
			Object obj = v.getTag();
			// Views with the generic id are acted on only when their tag is an AdvertInfo; any
			// other tag makes the click do nothing.
			if (obj != null && obj instanceof AdvertInfo) {
				AdvertInfo advertInfo = (AdvertInfo)obj;
				JJHUtil.clickAdvert(context, advertInfo);
			}
		}break;
		case advert_button_id1:{
			Log.i(tag, "advert_button_id1>>>>>>>");
			// Opens the advert behind the first merchant row's link.
			AdvertInfo advertInfo = m_adverts1.get(0);
			JJHUtil.clickAdvert(context, advertInfo);
			break;
		}
		case advert_button_id2:{
			Log.e(tag, "advert_button_id2");
			AdvertInfo advertInfo = m_adverts1.get(1);
			JJHUtil.clickAdvert(context, advertInfo);
			break;
			
		}
		case R.id.home_advert_img:{
			Log.i(tag, "home_advert_img>>>>>>>");
			// Always opens the first image advert, the same one getView displays.
			AdvertInfo img_adverts = m_adverts_imgs.get(0);
			JJHUtil.clickAdvert(context, img_adverts);
			break;
		}
		case R.id.merchant_list_item_layout:{//商家列表的布局点击
	        Log.i(tag, "merchant_list_item_layout>>>>>>>");
	        Object obj = v.getTag();
			if (obj != null && obj instanceof HomeMerchantInfo) {
				final HomeMerchantInfo advertInfo = (HomeMerchantInfo)obj;
							
				Intent intent = null;
				// Merchant type "0" opens the shopping cart detail screen and any other type opens
				// the plain detail screen; both get the merchant code under "code".
				if(advertInfo.getMerchantType().equals("0")){
					intent = new Intent(context,
							MerchantDetailShoppingCartActivity.class);
				}else{
					intent = new Intent(context,
							MerchantDetailActivity.class);
				}
				intent.putExtra("code", advertInfo.getMerchantCode());
				((TabHomeActivity) context).startActivity(intent);
			}
			break;

		}
		case R.id.ranking_lay:{
			Log.i(tag, "ranking_lay>>>>>>>");
			// Opens the shared list screen for the free ranking command, without paging, with an
			// empty parameter and the current member code.
			Intent intent = new Intent(context, CommonListActivity.class);
			intent.putExtra("title", context.getString(R.string.string_free_ranking));
			String membercode = InitData.getMemberCode(context.getApplicationContext());
			intent.putExtra("membercode", membercode);

			intent.putExtra("command", "BL_FreeRanking");

			intent.putExtra("paging", false);
			intent.putExtra("parameter", "");
			context.startActivity(intent);
			break;
		}
		case R.id.recommend_record_relayout: {
			Log.i(tag, "recommend_record_relayout>>>>>>>");
			Object obj = v.getTag();
			// The tag is the row position set in getView, used to find the product item in
			// m_items.
			if (obj != null && obj instanceof Integer) {
				int idx = (Integer) obj;
				PullListItem item = m_items.get(idx);
				PublicProductInfo info = (PublicProductInfo) item.object;
				String web = info.getWebUrl();
				// A web address that is not empty and longer than five characters opens it in
				// WebActivity; otherwise the product screen is opened with the product's fields as
				// extras.
				if (!StringUtil.isEmpty(web) && web.length() > 5) {
					//链接地址
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("weburl", web);
					intent.putExtra("title", info.getProductName());
					context.startActivity(intent);
				} else {
					//内部
					Intent intent = new Intent(context, PublicProductActivity.class);
					intent.putExtra("name", info.getProductName());
					intent.putExtra("code", info.getProductCode());
					intent.putExtra("remark", info.getRemark());
					intent.putExtra("icon", info.getIconUrl());
					intent.putExtra("firstimage", info.getFirstImageUrl());
					intent.putExtra("firstimagewidth", info.getFirstImageWidth());
					intent.putExtra("firstimageheight", info.getFirstImageHeight());
					intent.putExtra("merchantcount", info.getMerchantCount());
					context.startActivity(intent);
				}

			} 
		}break;
		// Other ids, such as views whose layout id was not handled above, are ignored.
		default:
		}
	}


	/**
	 * Pager adapter for the carousel; it maps many page positions onto the few views in
	 * viewpaper_paper_list using modulo.
	 */
	class PicPagerAdapter extends PagerAdapter {
		/**
		 * The page shown; read and advanced by PlayHandler and updated by the page listener in
		 * getView. Stays -1 until getView sets the starting page.
		 */
		public int currentPosition=-1;
		private WeakReference<View> currentView;
		public View getCurrentView() {
			View v = null;
			if (currentView != null) 
				v = currentView.get();
			return v;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// Two or more pictures report 1000000 pages, so paging appears endless in both
			// directions from the middle; one picture reports a single page.
			return pictureAdvertSize > 1 ? 1000000 : 1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A ViewPager can hold neighbouring pages that map to the same picture, for example
			// when only two pictures exist. One View cannot have two parents, so when the shared
			// view is already a child here, a fresh ImageView is built with the same advert
			// tag, image and click handling.
			int pos = position % viewpaper_paper_list.size();
			// Page position modulo the number of page views picks the shared view; for example,
			// page 499999 with 3 views gives view 1.
			View v = viewpaper_paper_list.get(pos);
			// Looks for the shared view among the pager's current children, since one View can
			// have only one parent.
			int count = ((ViewPager) container).getChildCount();
			boolean flag = false;						
			for (int n = 0; n < count; n++) {
				View v1 = ((ViewPager) container).getChildAt(n);
				if (v == v1) {
					flag = true;
					break;
				}
			}			
			// If adding the view throws, the error and the child count are logged and the view is
			// still returned to the pager.
			try {
				// 页面已在ViewPager中时，为该广告新建一个ImageView
				if (flag) {
					Object o = v.getTag();
					if (o != null && o instanceof AdvertInfo) {
						FinalBitmap fBitmap = JJHUtil.getFinalBitmap(context);
						Bitmap tranBitmap = ImageUtil.getTransparentBitmap(context);
						AdvertInfo info = (AdvertInfo) o;
						ImageView iview = new ImageView(context);							
						iview.setScaleType(ImageView.ScaleType.CENTER_CROP);
						fBitmap.display(iview, info.getIconUrl(), tranBitmap, tranBitmap);
						iview.setId(advert_button_id);
						iview.setTag(info);
						iview.setOnClickListener(TabHomeViewAdapter.this);
						v = iview;
					}
				}

				((ViewPager) container).addView(v, 0);			
			} catch (Exception e) {
				// Logs the pager's child count and the exception message.
				Log.e("maplink", ((ViewPager) container).getChildCount() + "," + e.getMessage());
			}
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {	
			// instantiateItem returns the page view itself, so view and key are compared by
			// identity.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No page state is saved; restoreState above ignores whatever it gets.
			return null;
		}

		@Override
		public void startUpdate(View container) {}
	}	

	/**
	 * Autoplay loop: each message moves the carousel one page forward and posts the next message
	 * after ADVERT_PLAY_INTERVAL, with a single pending message kept per what value.
	 */
	private class PlayHandler extends Handler {

		public void handleMessage(Message msg) {
			// Drops any other pending message with the same what, so a duplicate post cannot make
			// the carousel jump two pages at once.
			this.removeMessages(msg.what);
			// Returns without posting again, which ends the loop once the activity is finishing.
			if (context.isFinishing()) return;

			// Moves forward only after getView has bound a pager and made an adapter; the next
			// tick is still posted either way.
			if (picturePager != null && picPagerAdapter != null) {
				picPagerAdapter.currentPosition++;
				picturePager.setCurrentItem(picPagerAdapter.currentPosition);
			}	

			Message message = this.obtainMessage(msg.what);
			this.sendMessageDelayed(message, ADVERT_PLAY_INTERVAL);
		}
	}


	/**
	 * Returns 0 when no header adverts have been set.
	 */
	public int getHeaderAdvertCount() {
		return m_headerAdverts == null ? 0 : m_headerAdverts.size();
	}

	/** 按数据个数设置横向GridView的宽度和列数 */
	private void changeGridView(GridView grid, ArrayList<HomeMerchantInfo> datas)
	{
		// 计算每个item 的宽度;
		int itemWidth  = DensityUtil.dip2px(this.context, 220);
		// 设置格子的间距
		int itemPaddingH = DensityUtil.dip2px(this.context, 5);
		// itme 的总数
		int size = datas.size();
		// 计算gridview的总大小
		int gridviewWidth = size * (itemWidth + itemPaddingH);

		// 设置gridview 的大小
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		// The grid is as wide as all its columns together: size × (220 dp + 5 dp) in pixels. For
		// example, 3 items at density 3 give 3 × (660 + 15) = 2025 px, with one column per item
		// and no stretching.
		grid.setLayoutParams(params);
		// 宽度
		grid.setColumnWidth(itemWidth);
		//格子间距
		grid.setHorizontalSpacing(itemPaddingH);
		// 显示
		grid.setStretchMode(GridView.NO_STRETCH);
		// 列数
		grid.setNumColumns(size);
	}
	
	
	/**
	 * Returning true consumes every touch event on a view that has this adapter as its touch
	 * listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

}
