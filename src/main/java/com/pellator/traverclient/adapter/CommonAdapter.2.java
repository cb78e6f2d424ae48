package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afinal.FinalBitmap;
import com.afinal.bitmap.core.BitmapDisplayConfig;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.AgentIntroducerInfo;
import com.pellator.traverclient.data.AuthorizeHeaderInfo;
import com.pellator.traverclient.data.AuthorizeInfo;
import com.pellator.traverclient.data.CarOrderData;
import com.pellator.traverclient.data.CashLedger;
import com.pellator.traverclient.data.ConsumptionRecord;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.data.CouponSelectedInfo;
import com.pellator.traverclient.data.FreeRankingInfo;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.IntroducerAccountExtractInfo;
import com.pellator.traverclient.data.IntroducerAccountFundsInfo;
import com.pellator.traverclient.data.IntroducerInfo;
import com.pellator.traverclient.data.IntroducerOrganizationInfo;
import com.pellator.traverclient.data.MemberCoupon;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.MerchantInfo;
import com.pellator.traverclient.data.MerchantNotice;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.MyOrderBaseData;
import com.pellator.traverclient.data.PeccancyData;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.ProductExtendInfo;
import com.pellator.traverclient.data.PublicProductInfo;
import com.pellator.traverclient.data.TabInfo;
import com.pellator.traverclient.data.UserCommentHeaderInfo;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.data.UserGiftInfo;
import com.pellator.traverclient.data.WaitAppraiseInfo;
import com.pellator.traverclient.holder.AgentIntroducerHolder;
import com.pellator.traverclient.holder.CashLedgerHolder;
import com.pellator.traverclient.holder.CouponSelectedInfoHolderView;
import com.pellator.traverclient.holder.DiscountSelectedInfoHolderView;
import com.pellator.traverclient.holder.FavoriteProductHolder;
import com.pellator.traverclient.holder.FreeRankingHolderView;
import com.pellator.traverclient.holder.GapHolder;
import com.pellator.traverclient.holder.IntroAuthoHeaderHolder;
import com.pellator.traverclient.holder.IntroAuthoHolder;
import com.pellator.traverclient.holder.IntroducerAccountFundsListHolder;
import com.pellator.traverclient.holder.IntroducerHeaderHolder;
import com.pellator.traverclient.holder.IntroducertAccountExtractListHolder;
import com.pellator.traverclient.holder.MemberCouponHolderView;
import com.pellator.traverclient.holder.MerchantNoticeHolder;
import com.pellator.traverclient.holder.MerchantPictureHolder;
import com.pellator.traverclient.holder.MerchantProductHolderView;
import com.pellator.traverclient.holder.MyCouponListHolder;
import com.pellator.traverclient.holder.MyOrderListHolderView;
import com.pellator.traverclient.holder.PeccancyHolder;
import com.pellator.traverclient.holder.PictureHolderView;
import com.pellator.traverclient.holder.ProdcutSimpleHolder;
import com.pellator.traverclient.holder.PublicProdcutHolder;
import com.pellator.traverclient.holder.StringItemHolder;
import com.pellator.traverclient.holder.TabHolder;
import com.pellator.traverclient.holder.TabsHolder;
import com.pellator.traverclient.holder.ViewCommentHeaderHolder;
import com.pellator.traverclient.holder.ViewCommentRecordHolder;
import com.pellator.traverclient.holder.ViewConsumHolder;
import com.pellator.traverclient.holder.ViewGiftHolder;
import com.pellator.traverclient.holder.ViewHolder;
import com.pellator.traverclient.holder.ViewMerchentHolder;
import com.pellator.traverclient.holder.ViewMineCommentRecordHolder;
import com.pellator.traverclient.holder.ViewProductHolder;
import com.pellator.traverclient.holder.ViewUnderlineConsumHolder;
import com.pellator.traverclient.holder.ViewWaitAppraiseHolder;
import com.pellator.traverclient.order.OrderStatus;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.LImageView;
import com.pellator.traverclient.widget.PullListItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * List adapter that draws every PullListItem kind in one class: item.type picks the layout, and
 * the same instance handles clicks for the rows it binds.
 */
public class CommonAdapter extends BaseAdapter implements
		View.OnClickListener, View.OnTouchListener {
	private final static String tag = "CommonAdapter";
	private LinearLayout floatTabLay;
	private Hashtable<String,TabInfo> m_tabList;
	private HashMap<String,String> mapResultMap;
	private Activity context;
	/**
	 * Rows are read by position in getView, so this list must not change size while the ListView
	 * is laying out rows.
	 */
	private volatile List<PullListItem> m_items;
    private LayoutInflater mInflater; 
    /**
     * Index of the highlighted tab. It is compared against child positions in both the inline and
     * the floating tab strip.
     */
    private int selectTab=0;
    /**
     * Set after the first bind of a type-22 row. Later binds skip the tab setup so listeners and
     * TabInfo views are wired only once.
     */
    private boolean bTabsSeted=false;
    private AuthorizeHeaderInfo mAuthorizeHeaderInfo;
    private View tabView;
	private boolean mShouldBlockPrice;
	/** 是否只选代金券(默认选择优惠券) */
	private boolean mSelectVoucherOnly = false;
	/** 提示文案 */
	private String mCouponAndVoucherTips = "";
	/** 是否直付 */
	private boolean isDirectPay = false;
	/** StatusBar + TitleBar Height */
	private Integer mStatusBarAndTitleBarHeight;
	/** 浮动的已选优惠券信息栏 */
	private View mViewSelectedCouponInfoBarFloat;
	private TextView mTxtSelectedCouponDescFloat;
	private TextView mTxtSelectedCouponTotalFloat;
	/** 原价不参与优惠（单位:元） */
	private double notDiscountAmount;
	/** 订单价格(单位:元) */
	private double mOrderBaseTotalPrice;
	/** 当前选择的优惠劵金额(单位:元) */
	private double selectedCouponAmount;
	/** 已选择的代金券金额(单位:元) */
	private double selectedVoucherAmount;
	/** 已选择的优惠金额(单位:元) */
	private double selectedDiscountAmount;
	
	/**
	 * Taken from the first type-30 row that is bound. Later rows reuse this instance and do not
	 * recalculate the discount.
	 */
	private MerchantDiscountRule discountRule;
	
	/** 选择的优惠券总和  */
	private double selectCouponAmount = 0.0;
	/** 选择的优惠金额总和  */
	private double selectDiscountAmount = 0.0;
	/**
	 * Keyed by list position, not by coupon id. Every type-28 position must have an entry before
	 * that row is bound.
	 */
	private Map<Integer, MemberCoupon> mCouponMap = new HashMap<Integer, MemberCoupon>();
	
    /**
     * Runs in two passes. The first pass runs only for a fresh row: it inflates the layout for
     * item.type and caches the child views in a holder. The second pass binds data and switches on
     * the holder's type, not the item's. Each bind case also checks item.type, so a recycled row
     * of another kind is left unbound instead of failing a cast.
     */
    @Override      
    public View getView(int position, View convertView, ViewGroup parent) {
    	
      ViewHolder viewHolder = null;
      PullListItem item = m_items.get(position);

      //各种ITEM类型的initialize
      if (null == convertView) {
    	  // Any item.type without a case here leaves both the view and the holder null, and the
    	  // bind switch below then fails. Every type placed in m_items needs a case.
    	  switch(item.type)
    	  {
    	  // The holder type is set explicitly only in some branches. A new item kind must set
    	  // viewHolder.type here, or its bind case below will never match.
    	  case 0://图片
    	  {
    		  PictureHolderView viewHolder4 = new PictureHolderView();
    		  viewHolder = viewHolder4;
      		  convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_common_image_item);
      		  LImageView imgView = (LImageView) convertView.findViewById(R.id.common_icon_record);
      		  viewHolder4.imageView = imgView;
      		  viewHolder.type = item.type;
      		  convertView.setTag(viewHolder);
    	  }
    	  break;
    	  case 2://商家类型
    	  // Types 2 and 34 share one layout and one binding path.
    	  case 34:
    	  {
    		  convertView = mInflater.inflate(R.layout.view_merchant_record_item, null);
    		  ViewMerchentHolder viewHolder2 = new ViewMerchentHolder();
    		  viewHolder = viewHolder2;
    		  viewHolder.type = item.type;
    		  viewHolder2.picture = (ImageView) convertView.findViewById(R.id.ic_merchant_record);
    		  viewHolder2.promotionImage = (ImageView) convertView.findViewById(R.id.ic_merchant_promotion);
    		  viewHolder2.name = (TextView) convertView.findViewById(R.id.txt_merchant_record_name);
    		  viewHolder2.zone = (TextView) convertView.findViewById(R.id.txt_merchant_record_zone);
    		  viewHolder2.clickView = convertView.findViewById(R.id.merchant_record_relayout);
    		  // The click listener is attached once, at inflate time. Binding only refreshes the
    		  // position stored in the tag.
    		  viewHolder2.clickView.setOnClickListener(this);
    		  viewHolder2.distance = (TextView) convertView.findViewById(R.id.txt_merchant_record_distance);
    		  viewHolder2.ratingbar = (RatingBar) convertView.findViewById(R.id.rating_merchant_record_evaluate);
    		  viewHolder2.mImgSupportDiscount = (ImageView) convertView.findViewById(R.id.ic_merchant_support_discount);
    		  viewHolder2.DiscountLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_discount);
    		  viewHolder2.FreeLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_free);
    		  viewHolder2.NewLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_new);
    		  viewHolder2.VoucherLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_voucher);
    		  viewHolder2.GiftLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_gift);
    		  viewHolder2.SupportReturn = (ImageView) convertView.findViewById(R.id.ic_merchant_supportreturn);
    		  viewHolder2.percapita = ((TextView) convertView.findViewById(R.id.txt_merchant_record_percapita));
    		  convertView.setTag(viewHolder);
    	  }
    	  break;
    	  case 3://商品信息
    	  {
    	  		convertView = mInflater.inflate(R.layout.view_home_product_record_item, null);
    	  		ViewProductHolder viewHolder1 = new ViewProductHolder();
    	  		viewHolder = viewHolder1;
    	  		viewHolder.type = item.type;
    		  	viewHolder1.picture = (ImageView) convertView.findViewById(R.id.ic_recommend_record);
    		  	viewHolder1.name = (TextView) convertView.findViewById(R.id.txt_recommend_record_name);
    		  	viewHolder1.content = (TextView) convertView.findViewById(R.id.txt_recommend_record_content);
    		  	viewHolder1.price = (TextView) convertView.findViewById(R.id.txt_merchant_record_money);
    		  	viewHolder1.priceUnit = (TextView) convertView.findViewById(R.id.txt_merchant_price_unit);
    		  	viewHolder1.clickView = convertView.findViewById(R.id.recommend_record_relayout);
    		    viewHolder1.clickView.setOnClickListener(this);
    		    View v1 = convertView.findViewById(R.id.recommend_record_relayout_out);
    		    if ( null != v1 )
    		    	v1.setOnClickListener(this);
    		    convertView.setTag(viewHolder);
    	  }
    	  break;
    	  case 5://商家商品
    	  {
      		MerchantProductHolderView viewHolder18 = new MerchantProductHolderView();
      		viewHolder = viewHolder18;
      		convertView = JJHUtil.inflateView(context.getApplicationContext(),R.layout.view_product_item);
      		viewHolder18.title = (TextView) convertView.findViewById(R.id.product_txt_record_name);
      		viewHolder18.content = (TextView) convertView.findViewById(R.id.product_txt_record_content);
      		viewHolder18.price = (TextView) convertView.findViewById(R.id.product_txt_record_money);
      		viewHolder18.priceUnit = (TextView) convertView.findViewById(R.id.product_txt_record_priceunit);
      		viewHolder18.originalPrice = (TextView) convertView.findViewById(R.id.product_txt_record_original_price);

            viewHolder18.taglayout = (LinearLayout) convertView.findViewById(R.id.layout_tag);
            viewHolder18.tag1 = (TextView) convertView.findViewById(R.id.textview_tag1);
            viewHolder18.tag2 = (TextView) convertView.findViewById(R.id.textview_tag2);
            viewHolder18.tag3 = (TextView) convertView.findViewById(R.id.textview_tag3);
      		// The strike-through is set when the view is created, so recycled rows keep it without
      		// resetting it on each bind.
      		viewHolder18.originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
      		viewHolder18.icon = (ImageView) convertView.findViewById(R.id.product_icon_record);
  			viewHolder18.productLay = convertView.findViewById(R.id.product_record_relayout);
      		convertView.setTag(viewHolder);
    	  }
    	  break;
    	  case 7://消费记录
    	  {
      		ViewConsumHolder viewHolder5 = new ViewConsumHolder();
      		viewHolder = viewHolder5;
      		convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_consumption_item);
      		viewHolder5.name = (TextView) convertView.findViewById(R.id.consump_txt_merchant_name);
      		viewHolder5.time = (TextView) convertView.findViewById(R.id.consump_txt_time);
      		viewHolder5.money = (TextView) convertView.findViewById(R.id.consump_txt_money);
      		viewHolder5.rebate = (TextView) convertView.findViewById(R.id.consump_txt_discount);
      		viewHolder5.clickView = convertView.findViewById(R.id.consump_record_relayout);
      		viewHolder5.appraise = (Button) convertView.findViewById(R.id.consump_button_appraise);
      		viewHolder5.applyreturn = (Button) convertView.findViewById(R.id.consump_button_applyfor_return);
      		viewHolder5.type=item.type;
      		convertView.setTag(viewHolder);
    	  }
    	  break;
    	  case 8://待评价记录
    	  {
   			    ViewWaitAppraiseHolder viewHolder6 = new ViewWaitAppraiseHolder();
   			    viewHolder = viewHolder6;
      			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_wait_appraise_item);
      			viewHolder6.name = (TextView) convertView.findViewById(R.id.appraise_txt_merchant_name);
      			viewHolder6.time = (TextView) convertView.findViewById(R.id.appraise_txt_time);
      			viewHolder6.money = (TextView) convertView.findViewById(R.id.appraise_txt_money);
      			viewHolder6.clickView = convertView.findViewById(R.id.appraise_record_relayout);
      			viewHolder6.clickView.setOnClickListener(this);
      			viewHolder6.type=item.type;
      			convertView.setTag(viewHolder);
    	  }
    	  break;
    	  case 9://商家评论记录
    	  {
			    ViewCommentRecordHolder viewHolder7 = new ViewCommentRecordHolder();
			    viewHolder = viewHolder7;
    			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_usercomment_item);
    			viewHolder7.name = (TextView) convertView.findViewById(R.id.comment_txt_member_name);
    			viewHolder7.time = (TextView) convertView.findViewById(R.id.comment_txt_time);
    			viewHolder7.comment = (TextView) convertView.findViewById(R.id.comment_txt_comment);
     			viewHolder7.ratingbar = (RatingBar) convertView.findViewById(R.id.comment_rating_score);
    			viewHolder7.icon_down = (ImageView) convertView.findViewById(R.id.comment_icon_down);
    			viewHolder7.replylayout = convertView.findViewById(R.id.comment_layout_reply);
     			viewHolder7.reply = (TextView) convertView.findViewById(R.id.comment_txt_reply);
      			viewHolder7.type=item.type;
     			convertView.setTag(viewHolder);
     	  }
    	  break;
      	  case 10://商家评论过滤
    	  {
      		ViewCommentHeaderHolder viewHolder8 = new ViewCommentHeaderHolder();
      		viewHolder = viewHolder8;
      		convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_usercomment_header);
      		viewHolder8.name = (TextView) convertView.findViewById(R.id.comment_merchant_txt_name);
      		viewHolder8.score = (TextView) convertView.findViewById(R.id.comment_txt_score);
   		    viewHolder8.ratingbar = (RatingBar) convertView.findViewById(R.id.comment_rating_score);
   		    viewHolder8.total = (Button) convertView.findViewById(R.id.merchant_button_all_comments);
   		    viewHolder8.good = (Button) convertView.findViewById(R.id.merchant_button_good_comments);
   		    viewHolder8.communis = (Button) convertView.findViewById(R.id.merchant_button_communis_comments);
   		    viewHolder8.notgood = (Button) convertView.findViewById(R.id.merchant_button_notgood_comments);
      		convertView.setTag(viewHolder);
    	  }
    	  break;
      	  case 11://个人评论记录
    	  {
      		ViewMineCommentRecordHolder viewHolder9 = new ViewMineCommentRecordHolder();
      		viewHolder = viewHolder9;
      		viewHolder9.type=item.type;
   			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_minecomment_item);
      		viewHolder9.merchantname = (TextView) convertView.findViewById(R.id.comment_txt_merchant_name);
      		viewHolder9.time = (TextView) convertView.findViewById(R.id.comment_txt_time);
      		viewHolder9.comment = (TextView) convertView.findViewById(R.id.comment_txt_comment);
   		    viewHolder9.ratingbar = (RatingBar) convertView.findViewById(R.id.comment_rating_score);
   		    viewHolder9.icon_down = (ImageView) convertView.findViewById(R.id.comment_icon_down);
  			viewHolder9.replylayout = convertView.findViewById(R.id.comment_layout_reply);
   		    viewHolder9.reply = (TextView) convertView.findViewById(R.id.comment_txt_reply);
      		viewHolder9.delete = (Button) convertView.findViewById(R.id.comment_button_delete);
      		convertView.setTag(viewHolder);
    	  }
    	  break;
      	  case 12://推荐人抬头      		 
		  {
      		IntroducerHeaderHolder viewHolder10 = new IntroducerHeaderHolder();
      		viewHolder = viewHolder10;
   			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_introducer_header);
      		viewHolder10.name = (TextView) convertView.findViewById(R.id.introducer_txt_name);
      		viewHolder10.tradecount = (TextView) convertView.findViewById(R.id.introducer_txt_totaltrade);
      		viewHolder10.sumprofits = (TextView) convertView.findViewById(R.id.introducer_txt_waitconfirmprofits);
      		viewHolder10.confirmedprofits = (TextView) convertView.findViewById(R.id.introducer_txt_confirmedprofits);
      		viewHolder10.previewsmonth = (Button) convertView.findViewById(R.id.introducer_btn_prev_month_profits);
      		viewHolder10.currentmonth = (Button) convertView.findViewById(R.id.introducer_btn_current_month_profits);
      		viewHolder10.today = (Button) convertView.findViewById(R.id.introducer_btn_today_profits);
      		viewHolder10.all = (Button) convertView.findViewById(R.id.introducer_btn_all_profits);
      		viewHolder10.lay_organizations = convertView.findViewById(R.id.introducer_lay_org_out);
   			viewHolder10.organizations = convertView.findViewById(R.id.introducer_lay_org);
  			viewHolder10.orgName = (TextView) convertView.findViewById(R.id.introducer_txt_orgazition);
  			viewHolder10.authorize = (Button) convertView.findViewById(R.id.introducer_btn_authorize_query);
  			viewHolder10.introducer_lay_time_filter = convertView.findViewById(R.id.introducer_lay_time_filter);
   			viewHolder10.introducer_lay_type_filter = convertView.findViewById(R.id.introducer_lay_type_filter);
   			viewHolder10.introducer_txt_time_filter = (TextView) convertView.findViewById(R.id.introducer_txt_time_filter);
  			viewHolder10.introducer_txt_type_filter = (TextView) convertView.findViewById(R.id.introducer_txt_type_filter);
  			viewHolder10.extractButton = (Button)convertView.findViewById(R.id.introducer_btn_confirm);
  			viewHolder10.extractDesc = (TextView)convertView.findViewById(R.id.introducer_txt_confirm_desc);
  			viewHolder10.imgCheckAllOrders = (ImageView) convertView.findViewById(R.id.img_check_all_orders);
      		convertView.setTag(viewHolder);
    	   }
    	  break;
      	  case 13: //线下交易记录
    	  {
      		ViewUnderlineConsumHolder viewHolder11 = new ViewUnderlineConsumHolder();
      		viewHolder = viewHolder11;
   			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_underline_consum_item);
      		viewHolder11.productName = (TextView) convertView.findViewById(R.id.underline_consum_txt_merchant_name);
      		viewHolder11.time = (TextView) convertView.findViewById(R.id.underline_consum_txt_time);
      		viewHolder11.memberName = (TextView) convertView.findViewById(R.id.underline_consum_txt_membername);
      		viewHolder11.profit = (TextView) convertView.findViewById(R.id.underline_consum_txt_profit);
      		viewHolder11.orderState = (TextView) convertView.findViewById(R.id.underline_consum_txt_state);
      		viewHolder11.type = item.type;
      		viewHolder11.introducerName = (TextView) convertView.findViewById(R.id.txt_introducer_name);
      		convertView.setTag(viewHolder);
    	  }
    	  break;
      	  case 14: //礼品记录
    	  {
      		ViewGiftHolder viewHolder12 = new ViewGiftHolder();
      		viewHolder = viewHolder12;
   			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_gift_item);
      		viewHolder12.gifticon = (ImageView) convertView.findViewById(R.id.gift_icon);
      		viewHolder12.content = (TextView) convertView.findViewById(R.id.gift_txt_content);
      		viewHolder12.merchantname = (TextView) convertView.findViewById(R.id.gift_txt_merchant_name);
      		viewHolder12.validitytime = (TextView) convertView.findViewById(R.id.gift_txt_validity_time);
      		viewHolder12.receiveaddress = (TextView) convertView.findViewById(R.id.gift_txt_receive_address);
      		viewHolder12.receivebutton = (Button) convertView.findViewById(R.id.gift_button_receive);
      		viewHolder12.type = item.type;
      		convertView.setTag(viewHolder);
    	  }
    	  break;
      	  case 15: //排行榜记录
    	  {
      		FreeRankingHolderView viewHolder13 = new FreeRankingHolderView();
      		viewHolder = viewHolder13;
   			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_freeranking_item);
      		viewHolder13.title = (TextView) convertView.findViewById(R.id.rank_item_title);    
      		viewHolder13.value = (TextView) convertView.findViewById(R.id.rank_item_value);    
      		viewHolder13.merchantLay = convertView.findViewById(R.id.rank_lay_merchantname);    		    		
      		viewHolder13.merchantText = (TextView) convertView.findViewById(R.id.rank_txt_merchantname);   
      		viewHolder13.type=item.type;
      		convertView.setTag(viewHolder);  
    	  }
    	  break;
      	  case 17://推荐人自动派单
    	  {
      		IntroAuthoHolder viewHolder14 = new IntroAuthoHolder();
      		viewHolder = viewHolder14;
      		convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_intro_autho_item);
      		viewHolder14.orgname = (TextView) convertView.findViewById(R.id.intro_auth_txt_org_name);
      		viewHolder14.begtime = (TextView) convertView.findViewById(R.id.intro_auth_txt_begtime);
      		viewHolder14.endtime = (TextView) convertView.findViewById(R.id.intro_auth_txt_endtime);
      		viewHolder14.delete = (Button) convertView.findViewById(R.id.intro_auth_button_delete);
      		viewHolder14.type = item.type;
      		convertView.setTag(viewHolder);  
      	  }
    	  break;
      	  case 18://推荐人自动派单新增
    	  {
      		IntroAuthoHeaderHolder viewHolder15 = new IntroAuthoHeaderHolder();
      		viewHolder = viewHolder15;
      		convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_intro_autho_header);
   	    	viewHolder15.authocount = (TextView) convertView.findViewById(R.id.intro_auth_txt_totalcount); 
   	    	viewHolder15.add = (Button) convertView.findViewById(R.id.intro_auth_button_add);
      		viewHolder15.organizationname = (TextView) convertView.findViewById(R.id.intro_auth_txt_orgazition);
  			viewHolder15.organizations = convertView.findViewById(R.id.intro_auth_lay_org);
      		viewHolder15.type = item.type;
      		convertView.setTag(viewHolder);  
      	  }
    	  break;
      	  case 19:
      	  {
      		StringItemHolder viewHolder16 = new StringItemHolder();
      		viewHolder = viewHolder16;
      		convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_string_item);
   	    	viewHolder16.textView = (TextView) convertView.findViewById(R.id.string_view); 
      		convertView.setTag(viewHolder);  
      	  }
      	  break;
          case 20:
           {	  
          	LImageView xj;
            PublicProdcutHolder viewHolder17 = new PublicProdcutHolder();
           	viewHolder = viewHolder17;
           	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_public_product_item);
           	viewHolder17.name = (TextView) convertView.findViewById(R.id.pub_product_name);   
           	viewHolder17.remark = (TextView) convertView.findViewById(R.id.pub_product_remark); 
           	viewHolder17.price = (TextView) convertView.findViewById(R.id.pub_product_price);  
           	viewHolder17.priceUnit = (TextView) convertView.findViewById(R.id.pub_product_price_unit);  
       		xj = (LImageView) convertView.findViewById(R.id.pub_product_image); 
         	viewHolder17.imageView = xj;
         	viewHolder17.merchanList = (TextView) convertView.findViewById(R.id.pub_product_merchants_list);
         	convertView.setTag(viewHolder);  
          }
          break;
          case 21:
           {	  
          	LImageView xj;
          	ProdcutSimpleHolder viewHolder19 = new ProdcutSimpleHolder();
           	viewHolder = viewHolder19;
           	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_product_simple_item);
           	viewHolder19.name = (TextView) convertView.findViewById(R.id.product_txt_name);   
           	viewHolder19.remark = (TextView) convertView.findViewById(R.id.product_txt_remark); 
           	viewHolder19.price = (TextView) convertView.findViewById(R.id.product_txt_price);  
           	viewHolder19.priceUnit = (TextView) convertView.findViewById(R.id.product_txt_price_unit);  
           	viewHolder19.originalPrice = (TextView) convertView.findViewById(R.id.product_txt_original_price);  
       		viewHolder19.originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
       		xj = (LImageView) convertView.findViewById(R.id.product_image); 
         	viewHolder19.imageView = xj;
         	viewHolder19.productInfo = (TextView) convertView.findViewById(R.id.product_btn_info);
         	convertView.setTag(viewHolder);  
          }
          break;
          case 22:
           {	  
          	TabsHolder viewHolder20 = new TabsHolder();
           	viewHolder = viewHolder20;
           	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_tabs_item);
           	viewHolder20.tablay = (LinearLayout) convertView.findViewById(R.id.tabs_lay);
           	viewHolder20.tabView = convertView;
           	convertView.setTag(viewHolder);
           	// Keeps the last inflated tab row so other code in this class can reach it. Binding
           	// updates it again when tabs are shown.
           	tabView = convertView;
          }
          break;
          case 23:
          {	  
      			TabHolder viewHolder21 = new TabHolder();
      			viewHolder = viewHolder21;
            	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_tab_item);
            	viewHolder21.lay = convertView;
            	viewHolder21.lay_name = convertView.findViewById(R.id.tab_lay_name);
            	viewHolder21.tag = (TextView) convertView.findViewById(R.id.tab_txt_name); 
            	convertView.setTag(viewHolder);
          }
          break;
          case 25:
          {	  
         	LImageView xj;
         	MerchantPictureHolder viewHolder22 = new MerchantPictureHolder();
          	viewHolder = viewHolder22;
          	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_merchant_simple_item);
          	viewHolder22.name = (TextView) convertView.findViewById(R.id.merchant_s_txt_name);   
      		xj = (LImageView) convertView.findViewById(R.id.merchant_s_image); 
        	viewHolder22.imageView = xj;
        	viewHolder22.percapita = (TextView) convertView.findViewById(R.id.merchant_s_txt_percapita); 
        	viewHolder22.distance = (TextView) convertView.findViewById(R.id.merchant_s_txt_distance); 
        	viewHolder22.merchantInfo = (TextView) convertView.findViewById(R.id.merchant_s_btn_info);
        	viewHolder22.description = (TextView) convertView.findViewById(R.id.merchant_s_txt_description); 
        	
        	//评分
        	viewHolder22.scoreLay = convertView.findViewById(R.id.merchant_s_rating_lay);
            viewHolder22.scoreBar = ((RatingBar) convertView.findViewById(R.id.merchant_s_rating_evaluate));
            viewHolder22.scoreText = ((TextView) convertView.findViewById(R.id.merchant_s_txt_score));
            
            //特惠
            viewHolder22.discount = (TextView) convertView.findViewById(R.id.merchant_s_txt_discount);
            
            //地址
            viewHolder22.location = convertView.findViewById(R.id.merchant_s_btn_location);
            
            viewHolder22.FavourableLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_s_favourable);
  		    viewHolder22.GiftLabel = (ImageView) convertView.findViewById(R.id.ic_merchant_s_gift);
  		    viewHolder22.SupportReturn = (ImageView) convertView.findViewById(R.id.ic_merchant_s_supportreturn);
            
  		    viewHolder22.picturecount = (TextView) convertView.findViewById(R.id.merchant_s_txt_picture_count);
  		    viewHolder22.iconsLay = convertView.findViewById(R.id.ic_merchant_icons);
  		    
         	convertView.setTag(viewHolder);  
          }
          break;
          case 26:// GAP
         {	  
        	GapHolder viewHolder23 = new GapHolder();
        	viewHolder = viewHolder23;
           	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_gap);
           	viewHolder23.gapview = convertView.findViewById(R.id.gap_view);
         	convertView.setTag(viewHolder);  
         }
       break;
          case 27:
          {	  
          	MerchantNoticeHolder viewHolder24 = new MerchantNoticeHolder();
          	viewHolder = viewHolder24;
        	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_merchant_notice_item);
        	viewHolder24.notice = (TextView) convertView.findViewById(R.id.merchant_txt_notice);
	     	 convertView.setTag(viewHolder);  
           }
        break;
        
          case 28:
          {	  
          	MemberCouponHolderView viewHolder25 = new MemberCouponHolderView();
          	viewHolder = viewHolder25;
        	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_coupon_selection_item);
        	viewHolder25.title = (TextView) convertView.findViewById(R.id.coupon_selection_txt_name);   
        	viewHolder25.amount = (TextView) convertView.findViewById(R.id.coupon_selection_txt_totalamout);   
        	viewHolder25.useamount = (TextView) convertView.findViewById(R.id.coupon_selection_txt_useamout);
        	viewHolder25.freeamount = (TextView) convertView.findViewById(R.id.coupon_selection_txt_freeamout); 
        	viewHolder25.onetime = (TextView) convertView.findViewById(R.id.coupon_selection_txt_onetime); 
        	viewHolder25.couponLay = convertView.findViewById(R.id.coupon_selection_relayout);
        	viewHolder25.check = (CheckBox) convertView.findViewById(R.id.coupon_selection_checkbox);
        	viewHolder25.des = (TextView) convertView.findViewById(R.id.coupon_txt_des);
        	viewHolder25.effectiveTime = (TextView) convertView.findViewById(R.id.coupon_selection_txt_expire_time); 
        	viewHolder25.img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);
        	viewHolder25.coupon_txt_layout = (LinearLayout) convertView.findViewById(R.id.coupon_txt_layout);
        	convertView.setTag(viewHolder);  
          }
        break;
        case 29:
        {
          	CouponSelectedInfoHolderView viewHolder26 = new CouponSelectedInfoHolderView();
          	viewHolder = viewHolder26;
        	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_coupon_selected_info_item);
        	viewHolder26.coupon_selected_txt_maxdes = (TextView) convertView.findViewById(R.id.coupon_selected_txt_maxdes);   
        	viewHolder26.coupon_selected_txt_coupon_amount = (TextView) convertView.findViewById(R.id.coupon_selected_txt_coupon_amount);
        	viewHolder26.mLayoutCouponSelectedInfo = (View)viewHolder26.coupon_selected_txt_coupon_amount.getParent();
        	TextView txtTips = (TextView)convertView.findViewById(R.id.txt_coupon_and_voucher_tips);
        	// The tips text is applied only when the row is first inflated. A recycled type-29 row
        	// keeps the tips it was created with.
        	txtTips.setText(mCouponAndVoucherTips);
        	txtTips.setVisibility(StringUtil.isEmpty(mCouponAndVoucherTips) ? View.GONE : View.VISIBLE);
	     	convertView.setTag(viewHolder);
	     	
        }
        break;
        
        case 30:
        {
          	DiscountSelectedInfoHolderView viewHolder27 = new DiscountSelectedInfoHolderView();
          	viewHolder = viewHolder27;
        	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_discount_selection_item);

        	viewHolder27.discount_selected_txt_amount = (TextView) convertView.findViewById(R.id.discount_selected_txt_amount);

        	
        	viewHolder27.dicount_selection_relayout_first = convertView.findViewById(R.id.dicount_selection_relayout_first);
        	viewHolder27.dicount_selection_txt_name_first = (TextView) convertView.findViewById(R.id.dicount_selection_txt_name_first);   
        	viewHolder27.dicount_selection_txt_des_first = (TextView) convertView.findViewById(R.id.dicount_selection_txt_des_first);   
        	viewHolder27.dicount_selection_txt_notify_first = (TextView) convertView.findViewById(R.id.dicount_selection_txt_notify_first);   
        	viewHolder27.dicount_selection_checkbox_first = (CheckBox) convertView.findViewById(R.id.dicount_selection_checkbox_first);
        	
        	viewHolder27.dicount_selection_relayout_kickback = convertView.findViewById(R.id.dicount_selection_relayout_kickback);
        	viewHolder27.dicount_selection_txt_name_kickback = (TextView) convertView.findViewById(R.id.dicount_selection_txt_name_kickback);   
        	viewHolder27.dicount_selection_txt_des_kickback = (TextView) convertView.findViewById(R.id.dicount_selection_txt_des_kickback);   
        	viewHolder27.dicount_selection_txt_notify_kickback = (TextView) convertView.findViewById(R.id.dicount_selection_txt_notify_kickback);   
        	viewHolder27.dicount_selection_checkbox_kickback = (CheckBox) convertView.findViewById(R.id.dicount_selection_checkbox_kickback);
	     	convertView.setTag(viewHolder);
	     	
	     	viewHolder27.dicount_selection_relayout_first.setOnClickListener(this);
	     	viewHolder27.dicount_selection_relayout_kickback.setOnClickListener(this);
	     	// The tag is set only when the view is created, so a recycled row keeps the rule
	     	// object of the row that inflated it.
	     	viewHolder27.dicount_selection_relayout_first.setTag(item.object);
	     	viewHolder27.dicount_selection_relayout_kickback.setTag(item.object);
        }
        break;
        
        case 31:
        case 35:
        {
        	convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.item_my_order_list);
    		MyOrderListHolderView viewHolder2 = new MyOrderListHolderView();
    		viewHolder = viewHolder2;
    		viewHolder.type = item.type;
    		viewHolder2.clickView = convertView.findViewById(R.id.my_order_list_lay);
    		viewHolder2.clickView.setOnClickListener(this);
            viewHolder2.my_order_name = ((TextView) convertView.findViewById(R.id.my_order_name));
            viewHolder2.txt_my_order_price = ((TextView) convertView.findViewById(R.id.txt_my_order_price));
            viewHolder2.shopping_cart_order_layout = ((LinearLayout) convertView.findViewById(R.id.shopping_cart_order_layout));
            viewHolder2.my_order_status = ((TextView) convertView.findViewById(R.id.my_order_status));
            viewHolder2.my_order_price = ((TextView) convertView.findViewById(R.id.my_order_price));
            viewHolder2.my_order_time = ((TextView) convertView.findViewById(R.id.my_order_time));
            viewHolder2.mBtnOrderListAction1 = ((TextView) convertView.findViewById(R.id.btn_order_list_action_1));
            // Action and QR-code buttons send clicks to the hosting activity, so type-31/35 rows
            // require context to be a CommonListActivity.
            viewHolder2.mBtnOrderListAction1.setOnClickListener((CommonListActivity)context);
            viewHolder2.mBtnOrderListAction2 = ((TextView) convertView.findViewById(R.id.btn_order_list_action_2));
            viewHolder2.mBtnOrderListAction2.setOnClickListener((CommonListActivity)context);
            viewHolder2.mTxtOrderDesc1 = ((TextView) convertView.findViewById(R.id.txt_order_desc_1));
            viewHolder2.mTxtOrderDesc2 = ((TextView) convertView.findViewById(R.id.txt_order_desc_2));
            viewHolder2.mTxtOrderDesc3 = ((TextView) convertView.findViewById(R.id.txt_order_desc_3));
            viewHolder2.mTxtOrderCode = ((TextView) convertView.findViewById(R.id.txt_order_code));
            viewHolder2.btn_order_qr_code=((TextView) convertView.findViewById(R.id.btn_order_qr_code));
            viewHolder2.btn_order_qr_code.setOnClickListener((CommonListActivity)context);
        	convertView.setTag(viewHolder);
        }
        	break;
        case 32:
        {
        	CouponInfo coupon = (CouponInfo) item.object;
     	   // The layout is chosen by coupon kind when the view is created. A recycled type-32 row
     	   // keeps its original layout even if the new coupon is of the other kind.
     	   convertView = JJHUtil.inflateView(context.getApplicationContext(), coupon.mIsCashCoupon ? R.layout.item_voucher : R.layout.item_coupon);
     	   MyCouponListHolder couponHolder = new MyCouponListHolder();
     	   viewHolder = couponHolder;

    	   couponHolder.mTxtCouponName = (TextView) convertView.findViewById(R.id.txt_coupon_name);
    	   couponHolder.mTxtEffectiveTime = ((TextView) convertView.findViewById(R.id.txt_coupon_usage_date));
    	   couponHolder.txt_product_coupon_tag = ((TextView) convertView.findViewById(R.id.txt_product_coupon_tag));
    	   couponHolder.mTxtCouponPrice = ((TextView) convertView.findViewById(R.id.txt_coupon_price));
    	   couponHolder.mTxtCouponUnit = ((TextView) convertView.findViewById(R.id.txt_coupon_unit));
    	   couponHolder.mTxtCouponNote = ((TextView) convertView.findViewById(R.id.txt_coupon_note));
    	   couponHolder.txt_min_limit_use = (TextView) convertView.findViewById(R.id.txt_min_limit_use);
    	   couponHolder.coupon_arrow_down = ((ImageView) convertView.findViewById(R.id.coupon_arrow_down));
    	   couponHolder.coupon_txt_des_layout = (LinearLayout) convertView.findViewById(R.id.coupon_txt_des_layout);
    	   if(!coupon.mIsCashCoupon){
    		  //优惠券的最低消费使用
    		  couponHolder.txt_min_limit_use = (TextView) convertView.findViewById(R.id.txt_min_limit_use);
    	   }
    		  
    	   // Only the voucher layout has the mark and bottom views. For plain coupons these holder
    	   // fields stay unset.
    	   couponHolder.coupon_lay_3 = ((RelativeLayout) convertView.findViewById(R.id.coupon_lay_3));
    	   if(coupon.mIsCashCoupon){
    	   		couponHolder.mTxtMark = ((TextView) convertView.findViewById(R.id.txt_mark));
    	   		couponHolder.mLayoutCouponBottom = convertView.findViewById(R.id.layout_coupon_bottom);
    	   	}
     	   convertView.setTag(viewHolder);
     	  ((View) couponHolder.mTxtCouponName.getParent()).setTag(viewHolder);
        }
        	break;
		case 33:
		{
			convertView = mInflater.inflate(R.layout.item_favorites_product, null);
			FavoriteProductHolder favoriteProductHolder = new FavoriteProductHolder();
			viewHolder = favoriteProductHolder;
			favoriteProductHolder.mImgFavoriteProduct = (ImageView) convertView.findViewById(R.id.img_favorites_product);
			favoriteProductHolder.mTxtProductName = (TextView) convertView.findViewById(R.id.txt_product_name);
			favoriteProductHolder.mTxtProductDesc = (TextView) convertView.findViewById(R.id.txt_product_desc);
			favoriteProductHolder.mTxtFinalPrice = (TextView) convertView.findViewById(R.id.txt_final_price);
			favoriteProductHolder.mTxtPriceUnit = (TextView) convertView.findViewById(R.id.txt_price_unit);
			favoriteProductHolder.mTxtNormalPrice = (TextView) convertView.findViewById(R.id.txt_price_normal);
			favoriteProductHolder.mTxtNormalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
			convertView.setOnClickListener(this);
			convertView.setTag(viewHolder);
		}
		break;
		case 36:
		{
			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.item_peccancy);
			PeccancyHolder peccanyHolder = new PeccancyHolder();
			viewHolder = peccanyHolder;
			peccanyHolder.mTxtCarName = (TextView) convertView.findViewById(R.id.txt_car_name);
			peccanyHolder.mTxtFrameNum = (TextView) convertView.findViewById(R.id.txt_car_info);
			peccanyHolder.mTxtOrderCode = (TextView) convertView.findViewById(R.id.txt_order_code);
			peccanyHolder.mTxtPeccancyAmount = (TextView) convertView.findViewById(R.id.txt_fine);
			peccanyHolder.mTxtPeccancyDesc = (TextView) convertView.findViewById(R.id.txt_desc);
			peccanyHolder.mTxtPeccancyPoint = (TextView) convertView.findViewById(R.id.txt_address);
			peccanyHolder.mTxtPeccancyScore = (TextView) convertView.findViewById(R.id.txt_deducted_score);
			peccanyHolder.mTxtPeccancyTime = (TextView) convertView.findViewById(R.id.txt_time);
			peccanyHolder.mTxtStatus = (TextView) convertView.findViewById(R.id.txt_status);
			peccanyHolder.mBtnAction1 = (Button) convertView.findViewById(R.id.btn_action_1);
			peccanyHolder.mBtnAction2 = (Button) convertView.findViewById(R.id.btn_action_2);
			peccanyHolder.mLayoutOrderCodeTitle = (ViewGroup) convertView.findViewById(R.id.layout_order_title);
			peccanyHolder.mLayoutOrderCodeTitle.setOnClickListener(this);
			peccanyHolder.mBtnAction1.setOnClickListener(this);
			peccanyHolder.mBtnAction2.setOnClickListener(this);
			convertView.setTag(viewHolder);
		}
			break;
		case 37:
		{
			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.item_cash_ledger);
			CashLedgerHolder cashLedgerHolder = new CashLedgerHolder();
			viewHolder = cashLedgerHolder;
			cashLedgerHolder.mTxtRemark = (TextView) convertView.findViewById(R.id.txt_remark);
			cashLedgerHolder.mTxtTime = (TextView) convertView.findViewById(R.id.txt_time);
			cashLedgerHolder.mTxtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
			convertView.setOnClickListener(this);
			convertView.setTag(viewHolder);
		}
			break;
		case 38:
		{
			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.item_agent_introducer);
			AgentIntroducerHolder agentIntroducerHolder = new AgentIntroducerHolder();
			viewHolder = agentIntroducerHolder;
			agentIntroducerHolder.mTxtPhone = (TextView) convertView.findViewById(R.id.txt_phone);
			agentIntroducerHolder.mTxtName = (TextView) convertView.findViewById(R.id.txt_name);
			agentIntroducerHolder.mTxtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
			convertView.setTag(viewHolder);
		}
			break;
		case 39:
		{
			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.item_withdraw);
			IntroducertAccountExtractListHolder holder = new IntroducertAccountExtractListHolder();
			viewHolder = holder;
			holder.mTimeText = (TextView) convertView.findViewById(R.id.txt_application_time);
			holder.mAmountText = (TextView) convertView.findViewById(R.id.txt_withdraw_amount);
			holder.mAuditStatusText = (TextView) convertView.findViewById(R.id.txt_audit_status);
			holder.mTransferStatusText = (TextView) convertView.findViewById(R.id.txt_transfer_status);
			holder.mDescText = (TextView)convertView.findViewById(R.id.txt_desc);
			convertView.setTag(viewHolder);
		}
			break;
		case 40:
		{
			convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.item_funds);
			IntroducerAccountFundsListHolder holder = new IntroducerAccountFundsListHolder();
			viewHolder = holder;
			holder.mDescText = (TextView)convertView.findViewById(R.id.txt_desc);
			holder.mMerchantPrivilegeText = (TextView) convertView.findViewById(R.id.txt_merchant_privilege);
			holder.mAmountText = (TextView)convertView.findViewById(R.id.txt_amount);
			holder.mCodeText = (TextView)convertView.findViewById(R.id.txt_code);
			holder.mTimeText = (TextView)convertView.findViewById(R.id.txt_time);
			holder.mTotalText = (TextView)convertView.findViewById(R.id.txt_total);
			holder.mArrowImage = (ImageView)convertView.findViewById(R.id.img_arrow);
			holder.mItemView = convertView;
			holder.mItemView.setOnClickListener(this);
			convertView.setTag(viewHolder);
		}
		break;
		default:
			break;
    	  }
      } else {
        // The recycled view's tag must be the holder set in the first pass. Tags on child views
        // are separate and do not replace it.
        viewHolder = (ViewHolder) convertView.getTag();  
      }
      // Some binds hide child views. This line makes sure the row itself is always shown again
      // after reuse.
      convertView.setVisibility(View.VISIBLE);
      //绑定数据
      FinalBitmap finalBitmap = JJHUtil.getFinalBitmap(context);
      switch (viewHolder.type) {
	  case 0://图片
		 
		  if ( item.type == 0 )
		  {
			  PictureInfo info = (PictureInfo)item.object;
              PictureHolderView viewHolder4 = (PictureHolderView) viewHolder;
              Bitmap bm =ImageUtil.getLoadingBitmapBig(context);
              FinalBitmap map = JJHUtil.getFinalBitmap(context);
              map.display(viewHolder4.imageView,info.picUrl,info.width,info.height,bm, bm,BitmapDisplayConfig.DisplayScaleType.horizontal);
		  }
		  break;
	  // Types 2 and 34 carry a MerchantInfo. Type 34 differs from 2 only in layout callers, not in
	  // binding.
	  case 34:
	  case 2:
		  if ( item.type == 2 || item.type == 34)
		  {
			  MerchantInfo info = (MerchantInfo) item.object;
			  ViewMerchentHolder viewHolder2 = (ViewMerchentHolder) viewHolder;
			  viewHolder2.name.setText(info.getMerchantName());
			  if (StringUtil.isEmpty(info.getAreaAddress()))
			  {
				  viewHolder2.zone.setText(info.getZone());
			  }
			  else
			  {
				  viewHolder2.zone.setText(info.getAreaAddress());
			  }
			  viewHolder2.distance.setText(info.getDistance());
			  viewHolder2.ratingbar.setRating(info.getScore());
			  String perCapitaConsumeMoney = info.getPerCapitaConsumeMoney();
			  try {
				  if (StringUtil.isEmpty(perCapitaConsumeMoney)) {
					  viewHolder2.percapita.setVisibility(View.INVISIBLE);
				  } else {
					  // Per-head spending is shown only when it is above 1, rounded to whole yuan.
					  // For example, "45.6" becomes "￥46/人", or "￥46/起" when mType is 1. A value
					  // that fails to parse hides the field.
					  if (Utility.convertDouble(perCapitaConsumeMoney) > 1) {
						  String str = "￥"+String.format("%.0f", Utility.convertDouble(perCapitaConsumeMoney));//保留0位小数  

						  if(info.mType == 1){
							  str += "/起";
						  }else{
							  str += "/人";
						  }
						  viewHolder2.percapita.setText(str);
						  viewHolder2.percapita.setVisibility(View.VISIBLE);
					  } else {
						  viewHolder2.percapita.setVisibility(View.INVISIBLE);
					  }
				  }
			  } catch (NumberFormatException e) {
				  viewHolder2.percapita.setVisibility(View.INVISIBLE);
			  }
			  if (StringUtil.isEmpty(info.getPromotionCode()))
			  {
				  viewHolder2.promotionImage.setVisibility(View.GONE);
			  }
			  else
			  {
				  viewHolder2.promotionImage.setVisibility(View.VISIBLE);
			  }
			  // Counts the visible badges so the name width can shrink and leave room for them.
			  int labelcount=0;
			  if (info.getFreeLabel()==0)
			  {
				  viewHolder2.FreeLabel.setVisibility(View.GONE);
			  } else {
				  viewHolder2.FreeLabel.setVisibility(View.VISIBLE);
				  labelcount++;
			  }
			  if (info.getDiscountLabel()==0)
			  {
				  viewHolder2.DiscountLabel.setVisibility(View.GONE);
			  } else {
				  viewHolder2.DiscountLabel.setVisibility(View.VISIBLE);
				  labelcount++;
			  }
			  if (info.mSupportDiscount==0)
			  {
				  viewHolder2.mImgSupportDiscount.setVisibility(View.GONE);
			  } else {
				  viewHolder2.mImgSupportDiscount.setVisibility(View.VISIBLE);
				  labelcount++;
			  }

			  if (info.getGiftLabel()==0)
			  {
				  viewHolder2.GiftLabel.setVisibility(View.GONE);
			  }
			  else
			  {
				  viewHolder2.GiftLabel.setVisibility(View.VISIBLE);
				  labelcount++;
			  }
			  if(info.getNewLabel()==0){
				  viewHolder2.NewLabel.setVisibility(View.GONE);
			  }
			  else {
				  viewHolder2.NewLabel.setVisibility(View.VISIBLE);
				  labelcount++;
			  }
			  if(info.getVoucherLabel()==0){
				  viewHolder2.VoucherLabel.setVisibility(View.GONE);
			  }
			  else {
				  viewHolder2.VoucherLabel.setVisibility(View.VISIBLE);
				  labelcount++;
			  }
			  if (info.getIsSupportReturn()==0)
			  {
				  viewHolder2.SupportReturn.setVisibility(View.GONE);
			  }
			  else
			  {
				  viewHolder2.SupportReturn.setVisibility(View.VISIBLE);
				  labelcount++;
			  }
			  if ( labelcount> 0 )
			  {
				  float sd = SystemUtil.getScreenDensity(context);
				  // Each badge takes 17dp from a 175dp name width. For example, 3 badges give (175
				  // − 51) = 124dp, and at density 2.0 that is 248px.
				  viewHolder2.name.setMaxWidth((int) ((175-labelcount*17)*sd));
			  }
			  else
			  {
				  // With no badges the name is effectively unbounded; 2000px acts as "no limit".
				  viewHolder2.name.setMaxWidth(2000);
			  }
			  viewHolder2.clickView.setTag(Utility.convertInt(position));
			  finalBitmap.display(viewHolder2.picture, info.getMerchantUrl());
		  }
		  break;
	  case 3://商品
		  // The type-3 bind also accepts type 4, but no creation branch here builds a holder with
		  // type 4.
		  if (item.type == 3 || item.type == 4) {
			  	PublicProductInfo info = (PublicProductInfo) item.object;
			  	ViewProductHolder viewHolder2 = (ViewProductHolder) viewHolder;
			  	viewHolder2.name.setText(info.getProductName());
			  	viewHolder2.content.setText(info.getNotice());//简介
			  	// When prices are blocked, every price field in this adapter shows the block_price
			  	// string instead of a number.
			  	if (mShouldBlockPrice) {
					viewHolder2.price.setText(context.getString(R.string.block_price));
				} else {
					viewHolder2.price.setText(info.getPrice());
				}
			  	viewHolder2.priceUnit.setText(info.getPriceUnit());
			  	viewHolder2.clickView.setTag(Utility.convertInt(position));
			  
			  	finalBitmap.display(viewHolder2.picture, info.getIconUrl());
		  }
		  break;

	  case 5://商家商品
		  if ( item.type == 5 )
		  {
			  MerchantProductInfo info = (MerchantProductInfo) item.object;
			  final MerchantProductHolderView viewHolder2 = (MerchantProductHolderView)viewHolder;
			  viewHolder2.title.setText(info.getProductName());
			  viewHolder2.content.setText(info.getNotice());	
			  if ( mShouldBlockPrice )
			  {
				  viewHolder2.price.setText(context.getString(R.string.block_price));
			  }
			  else
			  {
				  viewHolder2.price.setText(info.getPrice());
			  }
			  ArrayList<String> tags = info.getTags();
			  // With tags present, the tag row replaces the notice text. At most three tags are
			  // shown and the rest are ignored.
			  if(tags != null && tags.size() != 0 )
			  {
				  viewHolder2.content.setVisibility(View.GONE);
				  viewHolder2.taglayout.setVisibility(View.VISIBLE);
				  for(int i = 0 ;i<tags.size(); i++)
				  {
					  //只取前3个tag
					  if(i == 0)
					  {
						  viewHolder2.tag1.setVisibility(View.VISIBLE);
						  viewHolder2.tag1.setText(tags.get(0));
						  // A blank first tag hides the first slot, but the loop still goes on to
						  // the later tags.
						  if(tags.get(i).equals(""))
						  {
							  viewHolder2.tag1.setVisibility(View.GONE);
						  }
						  viewHolder2.tag2.setVisibility(View.GONE);
						  viewHolder2.tag3.setVisibility(View.GONE);
					  }
					  if(i == 1)
					  {
						  viewHolder2.tag2.setText(tags.get(1));
						  viewHolder2.tag2.setVisibility(View.VISIBLE);
						  viewHolder2.tag3.setVisibility(View.GONE);
					  }
					  if(i == 2)
					  {
						  viewHolder2.tag3.setText(tags.get(2));
						  viewHolder2.tag3.setVisibility(View.VISIBLE);
					  }
					  if(i == 3)
					  {
						  break;
					  }
				  }
			  }
			  else{
				  viewHolder2.taglayout.setVisibility(View.GONE);
			  }
			  viewHolder2.priceUnit.setText(info.getPriceUnit());
			  
			  try {
				  if (StringUtil.isEmpty(info.getOriginalPrice())) {
					  viewHolder2.originalPrice.setVisibility(View.GONE);
				  } else {
					  double actualPrice = Utility.convertDouble(info.getPrice());
					  double originalPrice = Utility.convertDouble(info.getOriginalPrice());
					  // The struck-through original price appears only when it is above the actual
					  // price. Equal or lower values, and parse errors, hide it.
					  if (actualPrice < originalPrice) {
						  viewHolder2.originalPrice.setText("￥" + info.getOriginalPrice());
						  viewHolder2.originalPrice.setVisibility(View.VISIBLE);
					  } else {
						  viewHolder2.originalPrice.setVisibility(View.GONE);
					  }
				  }
			  } catch (Exception e) {
				  viewHolder2.originalPrice.setVisibility(View.GONE);
			  }
			  
			  viewHolder2.productLay.setOnClickListener(this);
			  viewHolder2.productLay.setTag(info);
			  
			  FinalBitmap map = JJHUtil.getFinalBitmap(context);
			  map.display(viewHolder2.icon, info.getIconUrl());
		  }
		  break;
	  case 7://消费
		  if ( item.type == 7)
		  {
		    	ConsumptionRecord info = (ConsumptionRecord) item.object;
		    	ViewConsumHolder viewHolder5 = (ViewConsumHolder) viewHolder;
		    	viewHolder5.name.setText(info.getMerchantName());
		    	if(mShouldBlockPrice)
		    	{
		    		viewHolder5.money.setText(context.getString(R.string.block_price));
		    	}
		    	else
		    	{
		    		viewHolder5.money.setText(info.getTradeMoney());
		    	}
		    	viewHolder5.rebate.setText(info.getRebate());
		    	viewHolder5.time.setText(info.getConsumTime());
		    	viewHolder5.clickView.setOnClickListener(this);
		    	viewHolder5.appraise.setOnClickListener(this);
		    	viewHolder5.clickView.setTag(Utility.convertInt(position));
		    	viewHolder5.appraise.setTag(Utility.convertInt(position));
		    	// The refund button appears only when canReturn > 0. A returnStatus of 0 or above
		    	// means a refund is in progress or finished. A negative returnStatus means no
		    	// refund yet; in that case the button offers to apply, or shows "expired" and
		    	// stays disabled.
		    	if ( info.getCanReturn() > 0 )
		    	{
		    		viewHolder5.applyreturn.setVisibility(View.VISIBLE);
		    		if ( info.getReturnStatus() >= 0 )
		    		{
		    			viewHolder5.applyreturn.setEnabled(true);
		    			// Statuses 0 and 1 both show "returning", 2 shows success and 3 shows
		    			// failure. Any other value keeps the previous background and text.
		    			switch( info.getReturnStatus() )
		    			{
		    			case 0://已申请，审核中
		    			case 1:
		    			{
		    				viewHolder5.applyreturn.setBackgroundResource(R.drawable.button_purple);
		    				viewHolder5.applyreturn.setText(context.getString(R.string.string_returning));
		    			}
		    				break;
		    			case 2://退款成功
		    			{
		    				viewHolder5.applyreturn.setBackgroundResource(R.drawable.button_blue);
		    				viewHolder5.applyreturn.setText(context.getString(R.string.string_return_seccuss));
		    			}
		    				break;
		    			case 3://退款失败
		    			{
		    				viewHolder5.applyreturn.setBackgroundResource(R.drawable.button_tomato);
		    				viewHolder5.applyreturn.setText(context.getString(R.string.string_return_failed));
		    			}
		    				break;
		    			}
		    			viewHolder5.applyreturn.setOnClickListener(this);
		    			viewHolder5.applyreturn.setTag(Utility.convertInt(position));
		    		}
		    		else
		    		{
		    			viewHolder5.applyreturn.setBackgroundResource(R.drawable.button_orange);
		    			if ( info.getIsReturnExpired() > 0 )
		    			{
			    			viewHolder5.applyreturn.setEnabled(false);
		    				viewHolder5.applyreturn.setText(context.getString(R.string.string_return_expired));
		    			}
		    			else
		    			{
			    			viewHolder5.applyreturn.setEnabled(true);
		    				viewHolder5.applyreturn.setText(context.getString(R.string.string_apply_for_return));
			    			viewHolder5.applyreturn.setOnClickListener(this);
			    			viewHolder5.applyreturn.setTag(Utility.convertInt(position));
		    			}
		    		}
		    	}
		    	else
		    	{
		    		viewHolder5.applyreturn.setVisibility(View.GONE);
		    	}
		  }
		  break;
	  case 8:
		  if ( item.type == 8 )
		  {
		    	WaitAppraiseInfo info = (WaitAppraiseInfo) item.object;
		    	ViewWaitAppraiseHolder viewHolder6 = (ViewWaitAppraiseHolder) viewHolder;
		    	viewHolder6.name.setText(info.getMerchantName());
		    	if(mShouldBlockPrice)
		    	{
		    		viewHolder6.money.setText(context.getString(R.string.block_price));
		    	}
		    	else
		    	{
		    		viewHolder6.money.setText(info.getRealTotalMoney());
		    	}
		    	viewHolder6.time.setText(info.getLastTime());
		    	viewHolder6.clickView.setTag(Utility.convertInt(position));
		  }
		  break;
	  case 9:
		  if ( item.type == 9 )
		  {
		    	UserCommentInfo info = (UserCommentInfo) item.object;
			   	ViewCommentRecordHolder viewHolder7 = (ViewCommentRecordHolder) viewHolder;
			   	String name="";
			   	String membername=info.getMemberName();
			   	if (!StringUtil.isEmpty(membername))
			   	{
			   		name = membername;
			   	} else if (!StringUtil.isEmpty(info.getMemberCode())) {
			   		name =info.getMemberCode();
			   	} else {
			   		name = "*";
			   	}
			   	// Masks the reviewer name as first char + "**" + last char. For example, "Alice"
			   	// becomes "A**e" and a one-letter name "A" becomes "A**A". When both the name and
			   	// the code are empty, "*" is used and gives "***".
			   	String str = name.charAt(0) + "**" + name.charAt(name.length()-1);
			   	viewHolder7.name.setText(str);
				viewHolder7.time.setText(info.getAppraiseTime());
				viewHolder7.ratingbar.setRating(info.getScore());
				// A non-null brief comment means the text can be folded. The arrow toggles between
				// the brief text and the full text, and the TextView is passed along under a
				// second tag key.
				if ( info.getBriefComment() != null )
				{
					if ( info.getIsBrief() )
					{
						viewHolder7.comment.setText(info.getBriefComment());
						viewHolder7.icon_down.setImageResource(R.drawable.ic_list_arrow_down);
					}
					else
					{
						viewHolder7.comment.setText(info.getComment());
						viewHolder7.icon_down.setImageResource(R.drawable.ic_list_arrow_up);
					}
				    viewHolder7.icon_down.setVisibility(View.VISIBLE);
				    viewHolder7.icon_down.setTag(info);
				    viewHolder7.icon_down.setTag(R.id.comment_txt_comment, viewHolder7.comment);
				    viewHolder7.icon_down.setOnClickListener(this);
				}
				else
				{
					viewHolder7.comment.setText(info.getComment());
					viewHolder7.icon_down.setVisibility(View.GONE);
				}
				// When replyCount > 0 but the list is null or empty, the reply area keeps whatever
				// visibility the recycled row had.
				if ( info.getReplyCount() > 0 )
				{
					ArrayList<String> replys = info.getReplys();
					if ( replys != null && replys.size() > 0 )
					{
						viewHolder7.replylayout.setVisibility(View.VISIBLE);
						String strRep = "";
						for ( int k = 0;  k < replys.size(); k++ )
						{
							if ( !StringUtil.isEmpty(strRep) )
							{
								strRep += '\n';
							}
							strRep += replys.get(k);
						}
						strRep = "商家回复:"+strRep;
    	                SpannableString ss = new SpannableString(strRep);
    	                // The colour span covers indices 0–5, which is exactly the five-character
    	                // "商家回复:" prefix and not the reply text.
    	                ss.setSpan(new ForegroundColorSpan(context.getResources().
      		                  getColor(R.color.mediumaquamarine)), 0, 5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						viewHolder7.reply.setText(ss);
					}
				}
				else
				{
					viewHolder7.replylayout.setVisibility(View.GONE);
				}
		   }
		   break;
	  case 10:
		  if ( item.type == 10)
		  {
		    	UserCommentHeaderInfo info = (UserCommentHeaderInfo) item.object;
			   	ViewCommentHeaderHolder viewHolder8 = (ViewCommentHeaderHolder) viewHolder;
				viewHolder8.name.setText(info.getMerchantName());
				viewHolder8.score.setText(String.format("%.1f",info.getScore())+"分");
				viewHolder8.ratingbar.setRating(info.getScore());
				viewHolder8.total.setText(context.getString(R.string.string_all)+"("+info.getTotalCount()+")");
				viewHolder8.good.setText(context.getString(R.string.string_good_comment)+"("+info.getGoodCount()+")");
				viewHolder8.communis.setText(context.getString(R.string.string_communis_comment)+"("+info.getCommunisCount()+")");
				viewHolder8.notgood.setText(context.getString(R.string.string_notgood_comment)+"("+info.getNotgoodCount()+")");
				//过滤器 all,good,communis,notgood
			    String filter = info.getFilter();
			    Button selButton=null;
			    // Non-selected buttons get their text colour reset. The selected one is recoloured
			    // below. Backgrounds of buttons that were selected earlier are not reset here.
			    if ( filter.equals("all") )
			    	selButton = viewHolder8.total;
			    else
			    	viewHolder8.total.setTextColor(context.getResources().getColor(R.color.colorPrimaryNew));
			    if ( filter.equals("good") )
			    	selButton = viewHolder8.good;
			    else
			    	viewHolder8.good.setTextColor(context.getResources().getColor(R.color.colorPrimaryNew));
			    if ( filter.equals("notgood") )
			    	selButton = viewHolder8.notgood;
			    else
			        viewHolder8.notgood.setTextColor(context.getResources().getColor(R.color.colorPrimaryNew));
			    if ( filter.equals("communis") )
			    	selButton = viewHolder8.communis;
			    else
			    	 viewHolder8.communis.setTextColor(context.getResources().getColor(R.color.colorPrimaryNew));
				if ( selButton != null )
				{
			        selButton.setBackgroundResource(R.drawable.button_green_not_round);
			        selButton.setTextColor(context.getResources().getColor(R.color.white));
				}
			    viewHolder8.total.setOnClickListener(this);
			    viewHolder8.good.setOnClickListener(this);
			    viewHolder8.communis.setOnClickListener(this);
			    viewHolder8.notgood.setOnClickListener(this);
			    viewHolder8.total.setTag(info);
			    viewHolder8.good.setTag(info);
			    viewHolder8.communis.setTag(info);
			    viewHolder8.notgood.setTag(info);
		  }
		  break;
	  case 11:
		  if ( item.type == 11 )
		  {
		    	UserCommentInfo info = (UserCommentInfo) item.object;
			   	ViewMineCommentRecordHolder viewHolder9 = (ViewMineCommentRecordHolder) viewHolder;
				viewHolder9.merchantname.setText(info.getMerchantName());
				viewHolder9.time.setText(info.getAppraiseTime());
				viewHolder9.ratingbar.setRating(info.getScore());
				viewHolder9.delete.setTag(item);
				viewHolder9.delete.setOnClickListener(this);
				if ( info.getBriefComment() != null )
				{
					if ( info.getIsBrief() )
					{
						viewHolder9.comment.setText(info.getBriefComment());
						viewHolder9.icon_down.setImageResource(R.drawable.ic_list_arrow_down);
					}
					else
					{
						viewHolder9.comment.setText(info.getComment());
						viewHolder9.icon_down.setImageResource(R.drawable.ic_list_arrow_up);
					}
				    viewHolder9.icon_down.setVisibility(View.VISIBLE);
				    viewHolder9.icon_down.setTag(info);
				    viewHolder9.icon_down.setTag(R.id.comment_txt_comment, viewHolder9.comment);
				    viewHolder9.icon_down.setOnClickListener(this);
				}
				else
				{
					viewHolder9.comment.setText(info.getComment());
					viewHolder9.icon_down.setVisibility(View.GONE);
				}
				if ( info.getReplyCount() > 0 )
				{
					ArrayList<String> replys = info.getReplys();
					if ( replys != null && replys.size() > 0 )
					{
						viewHolder9.replylayout.setVisibility(View.VISIBLE);
						String strRep = "";
						for ( int k = 0;  k < replys.size(); k++ )
						{
							if ( !StringUtil.isEmpty(strRep) )
							{
								strRep += '\n';
							}
							strRep += replys.get(k);
						}
						strRep = "商家回复:"+strRep;
    	                SpannableString ss = new SpannableString(strRep);
    	                ss.setSpan(new ForegroundColorSpan(context.getResources().
      		                  getColor(R.color.mediumaquamarine)), 0, 5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						viewHolder9.reply.setText(ss);
					}
				}
				else
				{
					viewHolder9.replylayout.setVisibility(View.GONE);
				}
		   }
		   break;
	  case 12:
		  { 
			  if ( item.type == 12 )
			   {
				    IntroducerInfo info = (IntroducerInfo) item.object;
				  	IntroducerHeaderHolder viewHolder10 = (IntroducerHeaderHolder) viewHolder;
				  	viewHolder10.name.setText(info.getIntroducerName());
				  	viewHolder10.tradecount.setText(""+info.getTotalTradeCount());
				  	// Secondary introducers never see the profit fields; both parent rows are
				  	// hidden.
				  	if(InitData.getIsSecondaryIntroducer()){
				  		((View)viewHolder10.sumprofits.getParent()).setVisibility(View.GONE);
				  		((View)viewHolder10.confirmedprofits.getParent()).setVisibility(View.GONE);
				  	}else{
				  		String totalProfits = info.getTotalProfits();
					  	if (StringUtil.isEmpty(totalProfits)){
					  		totalProfits = "0.00";
					  	}
					  	viewHolder10.sumprofits.setText(totalProfits);
					  	viewHolder10.confirmedprofits.setText(info.getSumConfirmProfits());
				  	}
				  	viewHolder10.previewsmonth.setOnClickListener(this);
					viewHolder10.currentmonth.setOnClickListener(this);
					viewHolder10.all.setOnClickListener(this);
					viewHolder10.today.setOnClickListener(this);
				  	viewHolder10.previewsmonth.setTag(info);
					viewHolder10.currentmonth.setTag(info);
					viewHolder10.all.setTag(info);
					viewHolder10.today.setTag(info);
					String filterDescString = IntroducerInfo.TimeFilter.getByEnName(info.getFilter()).getChnName();
					viewHolder10.introducer_txt_time_filter.setText(filterDescString);
					String statefilterDesc = ConsumptionRecord.RecordState.getByEnName(info.getStateFilter()).getChnName();
					viewHolder10.introducer_txt_type_filter.setText(statefilterDesc);
					viewHolder10.introducer_lay_time_filter.setOnClickListener(this);
					viewHolder10.introducer_lay_time_filter.setTag(info);
					viewHolder10.introducer_lay_time_filter.setTag(R.id.introducer_lay_time_filter, viewHolder10.introducer_txt_time_filter);
					viewHolder10.introducer_lay_type_filter.setOnClickListener(this);
					viewHolder10.introducer_lay_type_filter.setTag(info);
					viewHolder10.introducer_lay_type_filter.setTag(R.id.introducer_lay_type_filter, viewHolder10.introducer_txt_type_filter);
					viewHolder10.extractButton.setOnClickListener(this);
					viewHolder10.extractButton.setTag(info);
					boolean withdrawable = false;
					boolean showImageCheckAllOrders = false;
					// The "mode" extra on the host activity's intent controls withdrawing. Mode 1
					// allows it only for a non-secondary, non-main introducer. Mode 3 always
					// allows it and also shows the "check all orders" toggle. Any other mode hides
					// both.
					switch (context.getIntent().getIntExtra("mode", -1)) {
					case 1:
						if(!InitData.getIsSecondaryIntroducer()
								&&!(Boolean)SharedPreferencesUtil.getPerferences(context, "KEY_IS_MAIN_INTRODUCER", false)){
							withdrawable = true;
						}
						break;
					case 3:
						withdrawable = true;
						showImageCheckAllOrders = true;
						break;
				
					default:
						withdrawable = false;
						break;
					}
					if(withdrawable){					
						// isExtract 0 means a withdrawal can still be requested. Otherwise the
						// description shows the time of the earlier request, put in place of "%1".
						if (info.isExtract == 0) {
							viewHolder10.extractButton.setVisibility(View.VISIBLE);
							viewHolder10.extractDesc.setVisibility(View.GONE);
						} else {
							viewHolder10.extractDesc.setVisibility(View.VISIBLE);
							String strDesc = context.getResources().getString(R.string.apply_cash_desc);
							strDesc = strDesc.replace("%1", info.extractTime);
							viewHolder10.extractDesc.setText(strDesc);
							viewHolder10.extractButton.setVisibility(View.GONE);
						}
					}else{						
						viewHolder10.extractButton.setVisibility(View.GONE);
						viewHolder10.extractDesc.setVisibility(View.GONE);
					}
					if(showImageCheckAllOrders){
						if("1".equals(context.getIntent().getStringExtra("includeSecondaryIntro"))){
							viewHolder10.imgCheckAllOrders.setImageResource(R.drawable.check_on);
						}else{
							viewHolder10.imgCheckAllOrders.setImageResource(R.drawable.check_off);
						}
						viewHolder10.imgCheckAllOrders.setOnClickListener((CommonListActivity)context);
						((View)viewHolder10.imgCheckAllOrders.getParent()).setVisibility(View.VISIBLE);					
					}else{
						((View)viewHolder10.imgCheckAllOrders.getParent()).setVisibility(View.GONE);		
					}
					ArrayList<IntroducerOrganizationInfo> orgs = info.getOrgList();
					// No organisations hides the organisation row. The row is also hidden when
					// organisations exist, so the name and listeners set below are bound to a
					// hidden view.
					if (null==orgs||orgs.size() <= 0) {
						viewHolder10.lay_organizations.setVisibility(View.GONE);
					} else {
						String currentOrgCode = info.getCurrentOrgCode();
						if (StringUtil.isEmpty(currentOrgCode)) {
							currentOrgCode = "";
						}
						viewHolder10.lay_organizations.setVisibility(View.GONE);
						int siz = orgs.size();
						// Falls back to the first organisation's name. When several codes match,
						// the last match wins.
						String name = orgs.get(0).getOrganizationName();
						for (int k = 0; k < siz; k++) {
						
							if (currentOrgCode.equals(orgs.get(k).getOrganizationCode())) {
								name = orgs.get(k).getOrganizationName();
							}
						}
						viewHolder10.orgName.setText(name);
						viewHolder10.organizations.setTag(info);
						viewHolder10.organizations.setTag(
								R.id.introducer_txt_orgazition,
								viewHolder10.orgName);
						viewHolder10.organizations.setOnClickListener(this);
						viewHolder10.authorize.setOnClickListener(this);
						viewHolder10.authorize.setTag(info);
					}
			   }
		   }
		   break;
	  case 13:
		  {
			  	if ( item.type == 13)
		  		{
			    	ConsumptionRecord info = (ConsumptionRecord) item.object;
			    	ViewUnderlineConsumHolder viewHolder11 = (ViewUnderlineConsumHolder) viewHolder;
			    	// Direct-pay records show the merchant name instead of the placeholder product
			    	// name "DirectPay".
			    	if("DirectPay".equals(info.mProductName) && !StringUtil.isEmpty(info.getMerchantName())) {
			    		viewHolder11.productName.setText(info.getMerchantName());
			    	} else {
			    		viewHolder11.productName.setText(info.mProductName);
			    	}
			    	viewHolder11.memberName.setText(info.getMemberName());
			    	viewHolder11.time.setText(info.getConsumTime());
			    	if(InitData.getIsSecondaryIntroducer()){
			    		((View)viewHolder11.profit.getParent()).setVisibility(View.GONE);
			    	}else{
			    		String profit = info.getIntroducerProfit();
				    	if (StringUtil.isEmpty(profit)){
				    		profit = "0";
				    	}else{
				    		// Thousands separators are removed before the profit string is
				    		// reformatted. An empty profit shows "0".
				    		profit= BaseActivity.getSimpleDoubleString(profit.replace(",", ""), 0.0);
				    	}
				    	viewHolder11.profit.setText(profit);
			    	}
			    	if("1".equals(context.getIntent().getStringExtra("includeSecondaryIntro"))){
			    		viewHolder11.introducerName.setText(info.mIntroducerName);
			    		((View)viewHolder11.introducerName.getParent()).setVisibility(View.VISIBLE);
			    	}else{
			    		((View)viewHolder11.introducerName.getParent()).setVisibility(View.GONE);
			    	}
			    	ConsumptionRecord.RecordState state= ConsumptionRecord.RecordState.getByEnName(info.getOrderState());
			    	// The "All" state leaves the status text and colour as the recycled row had
			    	// them.
			    	if(state != ConsumptionRecord.RecordState.All){
			    		viewHolder11.orderState.setText(state.getChnName());
			    		switch (state) {
				    	case Confirm:
				    		viewHolder11.orderState.setTextColor(context.getResources().getColor(R.color.green));
							break;
				    	case UnConfirm:
				    		viewHolder11.orderState.setTextColor(context.getResources().getColor(R.color.orange_text));
							break;
				    	case Cancel:
				    		viewHolder11.orderState.setTextColor(context.getResources().getColor(R.color.red));
							break;
						default:
							break;
						}
			    	}
		  		}
		  }
		  break;

		case 14:
			if (item.type == 14) {
				UserGiftInfo info = (UserGiftInfo) item.object;
				ViewGiftHolder viewHolder12 = (ViewGiftHolder) viewHolder;
				viewHolder12.merchantname.setText(info.getMerchantName());
				viewHolder12.content.setText(info.getGiftContent());
				viewHolder12.receiveaddress.setText(info.getReceiveAddress());
				FinalBitmap map = JJHUtil.getFinalBitmap(context);
				map.display(viewHolder12.gifticon, info.getIconUrl());
				viewHolder12.validitytime.setText(info.getValidityTime());
				// 是否已领取
				if (info.getIsReceived() == 0) {
					// 判断是否过期
					if (info.getIsExpire() == 0) {
						// A gift can be received only when it is neither received nor expired.
						// Only then does the button get its tag and listener.
						viewHolder12.receivebutton.setTag(info);
						viewHolder12.receivebutton.setOnClickListener(this);
						viewHolder12.receivebutton
								.setText(context.getString(R.string.string_receive_gift));
						viewHolder12.receivebutton.setEnabled(true);
					} else {
						viewHolder12.receivebutton
								.setText(context.getString(R.string.string_expired));
						viewHolder12.receivebutton.setEnabled(false);
					}
				} else {
					viewHolder12.receivebutton
							.setText(context.getString(R.string.string_alread_received));
					viewHolder12.receivebutton.setEnabled(false);
				}
			}
			break;
			case 15:
			  if ( item.type == 15 )
			  {
		        FreeRankingHolderView viewHolder13 = (FreeRankingHolderView) viewHolder;
		        FreeRankingInfo info = (FreeRankingInfo) item.object;
		        viewHolder13.title.setText(info.getTitle());
		        // The value is rendered as HTML, so markup in the data is interpreted rather than
		        // shown.
		        viewHolder13.value.setText(Html.fromHtml(info.getValue()));
		        viewHolder13.value.setTextColor(context.getResources().getColor(R.color.tomato));
		        if ( StringUtil.isEmpty(info.getMerchantName()) )
		        	viewHolder13.merchantLay.setVisibility(View.GONE);
		        else
		        {
		        	viewHolder13.merchantLay.setVisibility(View.VISIBLE);
		        	viewHolder13.merchantText.setText(info.getMerchantName());
		        }
			  }
			  break;
			  case 17:
			  {
				  if ( item.type == 17 )
				  {
					  IntroAuthoHolder viewHolder14 = (IntroAuthoHolder)viewHolder;
					  AuthorizeInfo info = (AuthorizeInfo)item.object;
					  viewHolder14.orgname.setText(info.getOrganizationName());
					  viewHolder14.begtime.setText(info.getBeginTime());
					  viewHolder14.endtime.setText(info.getEndTime());
					  viewHolder14.delete.setOnClickListener(this);
					  viewHolder14.delete.setTag(item);
				  }
			  }
				  break;
			  case 18:
			  {
				  if ( item.type == 18 )
				  {
					  IntroAuthoHeaderHolder viewHolder15 = (IntroAuthoHeaderHolder)viewHolder;
					  AuthorizeHeaderInfo info = (AuthorizeHeaderInfo)item.object;
					  viewHolder15.authocount.setText(info.getAuthorizeCount());
					  viewHolder15.add.setOnClickListener(this);
					  viewHolder15.add.setTag(info);
					  ArrayList<IntroducerOrganizationInfo> orgs = info.getOrgInfos();
					  if ( orgs != null && orgs.size() > 0 )
					  {
						  // Unlike the type-12 branch, there is no empty-code fallback here, so
						  // currentOrgCode must not be null when organisations exist.
						  String currentOrgCode = info.getCurrentOrgCode();
						  int siz = orgs.size();
						  String name = orgs.get(0).getOrganizationName();
						  for ( int k = 0; k < siz; k++ )
						  {
							  if ( currentOrgCode.equals(orgs.get(k).getOrganizationCode()) )
								  name = orgs.get(k).getOrganizationName();
						  }
						  viewHolder15.organizationname.setText(name);
						  viewHolder15.organizations.setTag(info);
						  viewHolder15.organizations.setTag(R.id.intro_auth_txt_org_name, viewHolder15.organizationname);
						  viewHolder15.organizations.setOnClickListener(this);
					  }
					  // Keeps the most recently bound header so clicks elsewhere can read it.
					  mAuthorizeHeaderInfo = info;
				  }
			  }
				  break;
			  case 19:
			  {
				  if ( item.type == 19 )
				  {
					  StringItemHolder viewHolder16 = (StringItemHolder)viewHolder;
					  String text = (String)item.object;
					  if ( StringUtil.isEmpty(text) )
					  {
						  viewHolder16.textView.setVisibility(View.GONE);
					  }
					  else
					  {
						 viewHolder16.textView.setVisibility(View.VISIBLE);
						 viewHolder16.textView.setText(Html.fromHtml(text));
					  }
				  }
			  }
			  break;
          case 20:
        	  if ( item.type == 20 )
        	  {
        		PublicProductInfo info = (PublicProductInfo)item.object;
        		PublicProdcutHolder viewHolder17 = (PublicProdcutHolder)viewHolder;
        		viewHolder17.name.setText(info.getProductName());
        		viewHolder17.remark.setText(info.getRemark());
        		if (mShouldBlockPrice) {
					viewHolder17.price.setText(context.getString(R.string.block_price));
				} else {
					viewHolder17.price.setText(info.getPrice());
				}
        		viewHolder17.priceUnit.setText(info.getPriceUnit());
        		viewHolder17.merchanList.setOnClickListener(this);
        		viewHolder17.merchanList.setTag(info);
        		// With no merchants the link is made INVISIBLE, not GONE, so the row layout keeps
        		// its space. Otherwise "%1" in the label is replaced by the count.
        		if ( info.getMerchantCount() <= 0 )
        			viewHolder17.merchanList.setVisibility(View.INVISIBLE);
        		else
        		{
        			String strTxt = context.getString(R.string.string_pub_public_all_merchants);
        			strTxt = strTxt.replace("%1", ""+info.getMerchantCount());
        			viewHolder17.merchanList.setText(strTxt);
        		}
        		Bitmap bm =ImageUtil.getLoadingBitmapBig(context);
				FinalBitmap map = JJHUtil.getFinalBitmap(context);
				map.display(viewHolder17.imageView,info.getFirstImageUrl(),info.getFirstImageWidth(),info.getFirstImageHeight(),bm, bm,BitmapDisplayConfig.DisplayScaleType.horizontal);
        	  }
        	  break;
          case 21:
        	  if ( item.type == 21 )
        	  {
        		ProductExtendInfo info = (ProductExtendInfo)item.object;
        		ProdcutSimpleHolder viewHolder19 = (ProdcutSimpleHolder)viewHolder;
        		viewHolder19.name.setText(info.getProductName());
        		viewHolder19.remark.setText(info.getRemark());
        		if (mShouldBlockPrice) {
					viewHolder19.price.setText(context.getString(R.string.block_price));
				} else {
					viewHolder19.price.setText(info.getPrice());
				}
        		viewHolder19.priceUnit.setText(info.getPriceUnit());
        		try {
      				if (StringUtil.isEmpty(info.getOriginalPrice())) {
      					viewHolder19.originalPrice.setVisibility(View.GONE);
      				} else {
      					double actualPrice = Utility.convertDouble(info.getPrice());
      					double originalPrice = Utility.convertDouble(info.getOriginalPrice());
      					if (actualPrice < originalPrice) {
      						viewHolder19.originalPrice.setText("￥" + info.getOriginalPrice());
      						viewHolder19.originalPrice.setVisibility(View.VISIBLE);
      					} else {
      						viewHolder19.originalPrice.setVisibility(View.GONE);
      					}
      				}
          		} catch (Exception e) {
          			viewHolder19.originalPrice.setVisibility(View.GONE);
          		}
        		
        		viewHolder19.productInfo.setOnClickListener(this);
        		viewHolder19.productInfo.setTag(info);
				Bitmap bm =ImageUtil.getLoadingBitmapBig(context);
				FinalBitmap map = JJHUtil.getFinalBitmap(context);
				map.display(viewHolder19.imageView,info.getHeaderImage(),info.getHeaderImageWidth(),info.getHeaderImageHeight(),bm, bm,BitmapDisplayConfig.DisplayScaleType.horizontal);
        	  }
        	  break;
          case 22:
        	  if ( item.type == 22 )
        	  {
        		  // The tab strip is filled only on the first bind, and only once m_tabList is
        		  // set. Later binds and recycled rows are left as they are.
        		  if ( !bTabsSeted && m_tabList != null )
        		  {
        			  @SuppressWarnings("unchecked")
        			  ArrayList<String> tabs = (ArrayList<String>)item.object;
        			  TabsHolder viewHolder20 = (TabsHolder)viewHolder;
        			  if(tabs.size() <= 0 )
        			  {
        				  viewHolder20.tabView.setVisibility(View.GONE);
        			  }
        			  else
        			  {
        				  viewHolder20.tabView.setVisibility(View.VISIBLE);
        				  tabView = viewHolder20.tabView;
        				  int childcount = viewHolder20.tablay.getChildCount();
        				  int siz = tabs.size();
        				  // Only as many tabs as the strip has pre-built children are shown. For
        				  // example, 6 tab names on a 4-child strip show 4 tabs and drop 2.
        				  if ( siz > childcount )
        					  siz = childcount;
	        			  for ( int n = 0; n < siz; n++)
	        			  {
	        				  View v = viewHolder20.tablay.getChildAt(n);
	        				  TextView v1 = (TextView) v.findViewById(R.id.tab_txt_name);
	        				  String txt = tabs.get(n);
	        				  v1.setText(txt);
	        				  v.setVisibility(View.VISIBLE);
	        				  View flag = v.findViewById(R.id.tab_view_flag);
	        				  if ( n == selectTab )
	        				  {
		        				  Log.d(tag,"第一个=="+"n == selectTab="+n);
	          					  flag.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryNew));
	          					  v1.setTextColor(context.getResources().getColor(R.color.colorPrimaryNew));
	        				  }
	        				  else
	        				  {
	        					  Log.d(tag,"第一个!="+"n != selectTab！="+n);
	          					  flag.setBackgroundColor(context.getResources().getColor(R.color.light_gray_line));
	          					  v1.setTextColor(context.getResources().getColor(R.color.secondary_text));
	        				  }
	        				  // The tab label is the key into m_tabList, so two tabs with the same
	        				  // label share one TabInfo.
	        				  TabInfo info = m_tabList.get(txt);
	        				  if ( info != null )
	        				  {
	        					  info.setFlagView(flag);
	        					  info.setTextView(v1);
	        				  }
	        				  View button = v.findViewById(R.id.tab_button);
	        				  if ( button != null )
	        				  {
	        					  // The tab label travels in the button tag, so the click handler
	        					  // identifies tabs by text.
	        					  button.setTag(txt);
	        					  button.setOnClickListener(this);
	        				  }
	        			  }
	        			  for ( int n = siz; n < childcount; n++)
	        			  {
	        				  View v = viewHolder20.tablay.getChildAt(n);
	        				  v.setVisibility(View.GONE);
	        			  }
	        			  //浮动的
	        			  if ( floatTabLay != null )
	        			  {
	            			  childcount = floatTabLay.getChildCount();
	            			  siz = tabs.size();
	            			  if ( siz > childcount )
	            				  siz = childcount;
	            			  for ( int n = 0; n < siz; n++)
	            			  {
	            				  View v = floatTabLay.getChildAt(n);
	            				  TextView v1 = (TextView)v.findViewById(R.id.tab_txt_name);
	            				  String txt = tabs.get(n);
	            				  v1.setText(txt);
	            				  v.setVisibility(View.VISIBLE);
	            				  View flag = v.findViewById(R.id.tab_view_flag);
	            				  TabInfo info = m_tabList.get(txt);
	            				  if ( info != null )
	            				  {
	            					  info.setFlagViewFloat(flag);
	            					  info.setFloatTextView(v1);
	            				  }
	            				  if ( n==selectTab )
	            				  {
	            					  Log.d(tag,"第2个=="+"n == selectTab="+n);
	              					  flag.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryNew));
	              					  v1.setTextColor(context.getResources().getColor(R.color.colorPrimaryNew));
	            				  }
	          					  else
	          					  {
	        					  Log.d(tag,"第一个!="+"n != selectTab！="+n);
	              					  flag.setBackgroundColor(context.getResources().getColor(R.color.light_gray_line));
	              					  v1.setTextColor(context.getResources().getColor(R.color.secondary_text));
	          					  }
	            				  View button = v.findViewById(R.id.tab_button);
	            				  if ( button != null )
	            				  {
	            					  button.setTag(txt);
	            					  button.setOnClickListener(this);
	            				  }
	            			  }
	            			  for ( int n = siz; n < childcount; n++)
	            			  {
	            				  View v = floatTabLay.getChildAt(n);
	            				  v.setVisibility(View.GONE);
	            			  }
	        			  }
        			  }
        			  bTabsSeted = true;
        		  }
        	  }
        	  break;
          case 23:
          {
        	  if ( item.type == 23 )
        	  {
        		  TabInfo info = (TabInfo) item.object;
        		  String txt = info.getTabName();
        		  TabHolder viewHolder21 = (TabHolder)viewHolder;
        		  if ( info.getShowName() )
        		  {
        			  viewHolder21.lay_name.setVisibility(View.VISIBLE);
        			  viewHolder21.tag.setText(txt);
        		  }
        		  else
        		  {
        			  viewHolder21.lay_name.setVisibility(View.GONE);
        		  }
        	  }
          }
          break;
          case 26:
          { 
          	  if ( item.type == 26 )
        	  {
          		 // The item object is a height in dp. For example, 10 at density 2.0 becomes a
          		 // 20px gap.
          		 int h = (Integer)item.object;
            	 GapHolder viewHolder23 = (GapHolder)viewHolder;
      			 // The measured height is read and not used; only the layout height set below
      			 // takes effect.
      			 viewHolder23.gapview.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      			 viewHolder23.gapview.getMeasuredHeight();
      			 float s = SystemUtil.getScreenDensity(context);
      			 h = (int)(h*s);
      			 ViewGroup.LayoutParams lapa = viewHolder23.gapview.getLayoutParams();
      			 lapa.height = h;
      			 viewHolder23.gapview.setLayoutParams(lapa);
        	  }
          }
          break;
          case 25:
        	  if ( item.type == 25 )
        	  {
        		  MerchantInfo info = (MerchantInfo)item.object;
        		  MerchantPictureHolder viewHolder22 = (MerchantPictureHolder) viewHolder;
        		  viewHolder22.name.setText(info.getMerchantName());
        		  String perCapita = info.getPerCapitaConsumeMoney();
        		  if(StringUtil.isEmpty(perCapita)){
        			  viewHolder22.percapita.setVisibility(View.GONE);
        		  }else{
        			  // Unlike types 2/34, this shows any non-empty per-head value as given, with
        			  // no threshold and no rounding.
        			  perCapita = "\u00A5"+perCapita;
        			  if(info.mType == 1){
        				  perCapita += "/起";
        			  }else{
        				  perCapita += "/人";
        			  }
        			  viewHolder22.percapita.setText(perCapita);
       			 		viewHolder22.percapita.setVisibility(View.VISIBLE);
        		  }

        		  viewHolder22.description.setText(info.getDescription());
        		  viewHolder22.distance.setText(info.getDistance());
        		  viewHolder22.merchantInfo.setOnClickListener(this);
        		  viewHolder22.merchantInfo.setTag(info);
        		  
        		  viewHolder22.distance.setText(info.getDistance());
        		  
        		  float score = info.getScore();
        		  // Scores of 0.5 or less hide the rating but keep its space. Shown scores have
        		  // one decimal, so 4 becomes "4.0分".
        		  if(score>0.5){
        			  viewHolder22.scoreBar.setVisibility(View.VISIBLE);
        			  viewHolder22.scoreText.setVisibility(View.VISIBLE);
        			  //保留一位小数
        			  DecimalFormat frm1 = new DecimalFormat("##0.0"); 
        			  viewHolder22.scoreText.setText(frm1.format(score)+"分");
        		  }else{
        			  viewHolder22.scoreText.setVisibility(View.INVISIBLE);
        			  viewHolder22.scoreBar.setVisibility(View.INVISIBLE);
        		  }
        		  viewHolder22.scoreBar.setRating(score);
        		  
        		  viewHolder22.discount.setText(info.getDiscount());
        		  viewHolder22.location.setOnClickListener(this);
        		  viewHolder22.location.setTag(info);
        		  Bitmap bm =ImageUtil.getLoadingBitmapBig(context);
        		  FinalBitmap map = JJHUtil.getFinalBitmap(context);
        		  map.display(viewHolder22.imageView,info.getTitleUrl(),info.getTitlePicWidth(),info.getTitlePicHeight(),bm, bm,BitmapDisplayConfig.DisplayScaleType.horizontal);    		 
        		  int labelcount=0;
        		  if (StringUtil.isEmpty(info.getPromotionCode()))
        		  {
        			viewHolder22.FavourableLabel.setVisibility(View.GONE);
        		  }
        		  else
        		  {
        			viewHolder22.FavourableLabel.setVisibility(View.VISIBLE);
        			labelcount++;
        		  }
        		  if (info.getGiftLabel()==0)
        		  {
        			viewHolder22.GiftLabel.setVisibility(View.GONE);
        		  }
        		  else
        		  {
        			viewHolder22.GiftLabel.setVisibility(View.VISIBLE);
        			labelcount++;
        		  }
        		  if (info.getIsSupportReturn()==0)
 				  {
        			viewHolder22.SupportReturn.setVisibility(View.GONE);
 				  }
 				  else
 				  {
 					viewHolder22.SupportReturn.setVisibility(View.VISIBLE);
 					labelcount++;
 				  }
        		  if ( labelcount> 0 )
      			  {
      				  float sd = SystemUtil.getScreenDensity(context);
      				  // Each badge takes 20dp from a 318dp name width. For example, 2 badges give
      				  // 278dp.
      				  viewHolder22.name.setMaxWidth((int) ((318-labelcount*20)*sd));
      			  }
      			  else
      			  {
      				  viewHolder22.name.setMaxWidth(2000);
      			  }
        		  // Tapping the image is enabled only when extra pictures exist. Otherwise the
        		  // listener is cleared so a recycled row does not keep the old one.
        		  if(info.getExtPictureCount()>0){
        			  viewHolder22.picturecount.setVisibility(View.VISIBLE);
        			  viewHolder22.imageView.setOnClickListener(this);
        			  viewHolder22.imageView.setTag(info);
        			  viewHolder22.picturecount.setText(info.getExtPictureCount() + "张");
        		  }else{
        			  viewHolder22.imageView.setOnClickListener(null);
        			  viewHolder22.picturecount.setVisibility(View.GONE);
        		  }
        		 
        	  }
        	  break;
          case 27:
        	  if ( item.type == 27 )
        	  {
        		  MerchantNotice notice = (MerchantNotice)item.object;
        		  MerchantNoticeHolder viewHolder24 = (MerchantNoticeHolder)viewHolder;
        		  String  snotice = notice.getPublisTime();
        		  // pos1 ends the time part and pos2 ends the whole string, so the time and the
        		  // notice are coloured separately. The publish time must not be null.
        		  int pos1 = snotice.length();
        		  snotice += "："+notice.getNotice();
        		  int pos2 = snotice.length();
                  SpannableString ss = new SpannableString(snotice); 
                  ss.setSpan(new ForegroundColorSpan(context.getResources().
                  getColor(R.color.mediumaquamarine)), 0, pos1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
                  ss.setSpan(new ForegroundColorSpan(context.getResources().
                          getColor(R.color.dark_gray_text)), pos1, pos2,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
        		  viewHolder24.notice.setText(ss);
        	  }
        	  break;
                   
          case 28:
        	  if ( item.type == 28 )
        	  {
        		  if ( mapResultMap == null )
        		  {
        			  mapResultMap = new HashMap<String,String>();
        		  }
        		  // The coupon comes from mCouponMap by position, not from item.object. Expanded
        		  // state lives on that map entry, so it survives recycling.
        		  MemberCoupon coupon = mCouponMap.get(position);
        		  final MemberCouponHolderView viewHolder25 = (MemberCouponHolderView)viewHolder;
        		  viewHolder25.title.setText(coupon.getCouponName());
        		  String couponDes = coupon.getCouponDes();
        		  if(!coupon.isExpand()){
    					viewHolder25.des.setMaxLines(1);
    					viewHolder25.img_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
    					
    					// Folded descriptions are cut to 18 chars plus "..."; the height is fixed
    					// at 20dp.
    					if(coupon.getCouponDes().length()>18){
    						viewHolder25.des.setText(couponDes.substring(0, 18) + "...");
    					}else{
    						viewHolder25.des.setText(couponDes);
    					}
    					ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)viewHolder25.des.getLayoutParams();
    					lp.height = DensityUtil.dip2px(context, 20);
    					viewHolder25.des.setLayoutParams(lp);
    				}else{                        
    					viewHolder25.img_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
    					ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)viewHolder25.des.getLayoutParams();
        				// Expanded height is three lines, but descriptions of 18 chars or fewer go
        				// back to one 20dp line.
        				lp.height = viewHolder25.des.getLineHeight() * 3;
    					viewHolder25.des.setLayoutParams(lp);

    					if(couponDes.length() <= 18){
    						viewHolder25.des.setMaxLines(1);
    						lp = (ViewGroup.LayoutParams)viewHolder25.des.getLayoutParams();
    						lp.height = DensityUtil.dip2px(context, 20);
    						viewHolder25.des.setLayoutParams(lp);
    					}else{
    						viewHolder25.des.setMaxLines(3);
    					}

    					viewHolder25.des.invalidate();
    					viewHolder25.des.setText(couponDes);
    				} 
    				
        		  String effectiveTime = context.getString(R.string.effective_time);
        		  String unlimit = "不限时间";
        		  if( unlimit.equals(coupon.getEffectiveBeginTime()) && unlimit.equals(coupon.getEffectiveEndTime())){
        			  effectiveTime += unlimit;
        		  }else{
        			  effectiveTime += coupon.getEffectiveBeginTime() + " - " + coupon.getEffectiveEndTime();
        		  }
            	  viewHolder25.effectiveTime.setText(effectiveTime);
        		  if(mShouldBlockPrice){
        			  viewHolder25.amount.setText(context.getString(R.string.block_price));
        		  }else{
        			  String money=BaseActivity.getSimpleDoubleString(coupon.getFreeAmount(), 0.0);
        			  BaseActivity.getSimpleDoublelength(money, 0.0);
        			  // Amounts of 6 or more characters (for example "100.00") get an 80dp box;
        			  // shorter ones get 60dp.
        			  if(money.length()>=6){
        				  ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)viewHolder25.amount.getLayoutParams();
              			lp.width = DensityUtil.dip2px(context, 80);
              			viewHolder25.amount.setLayoutParams(lp);
        			  }else{
        				  ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)viewHolder25.amount.getLayoutParams();
                			lp.width = DensityUtil.dip2px(context, 60);
                		viewHolder25.amount.setLayoutParams(lp);
        			  }
        			  // From this index to the end, the amount is drawn at 40% size. An index of 0
        			  // means nothing is shrunk.
        			  int location= BaseActivity.getSimpleDoublelength(money, 0.0);
    				  if(location!=0){
    	        		  SpannableString msp = new SpannableString(money);
    	        		msp.setSpan(new RelativeSizeSpan(0.4f),
    	        				location,money.length(),
    	        		Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        		  viewHolder25.amount.setText(msp);
    				  }else{
    					  viewHolder25.amount.setText(money);
    				  }
        		  }
        		  if ( coupon.getIsUsedOneTime() == 0 )
        		  {
        			  viewHolder25.onetime.setText(context.getString(R.string.string_using_one_time_false));
        		  }
        		  else
        		  {
        			  viewHolder25.onetime.setText(context.getString(R.string.string_using_one_time_true));
        		  }
        		  // Usage split is shown only for reusable coupons that were split. The remaining
        		  // balance is clamped at 0, so free 50 and using 80 show 0.
        		  if ( coupon.getIsUsedOneTime() == 0 && coupon.isSplited() )
        		  {
        			  if(mShouldBlockPrice){
            			  viewHolder25.useamount.setText(context.getString(R.string.block_price));
            			  viewHolder25.freeamount.setText(context.getString(R.string.block_price));
            		  }else{
            			  viewHolder25.useamount.setText(BaseActivity.getSimpleDoubleString(Double.valueOf(coupon.getUsingAmount()), 0.0));
            			  double balance = coupon.getFreeAmount() - coupon.getUsingAmount();
            			  viewHolder25.freeamount.setText(BaseActivity.getSimpleDoubleString(Double.valueOf(balance >0?balance:0), 0.0));
            		  }
        			  ((View)viewHolder25.useamount.getParent()).setVisibility(View.VISIBLE);
        			  ((View)viewHolder25.freeamount.getParent()).setVisibility(View.VISIBLE);
        		  }
        		  else
        		  {
        			  ((View)viewHolder25.useamount.getParent()).setVisibility(View.GONE);
        			  ((View)viewHolder25.freeamount.getParent()).setVisibility(View.GONE);
        		  }
        		  viewHolder25.couponLay.setTag(coupon);
        		  viewHolder25.couponLay.setOnClickListener(this);
        		  viewHolder25.coupon_txt_layout.setTag(position);

        		  // A new listener replaces the old one on every bind. It reads the position from
        		  // the layout's tag, so it always acts on the row currently shown.
        		  viewHolder25.coupon_txt_layout.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					switch(v.getId()){
        					case R.id.coupon_txt_layout:
        						int position = (Integer) v.getTag();
        						final MemberCoupon coupon = mCouponMap.get(position);
        						coupon.setExpand(!coupon.isExpand());
        						mCouponMap.put(position, coupon);
        						v.clearAnimation();
        						final int startValue = v.getHeight();
        						int durationMillis = 300;
        						int deltaValue;
        						if(coupon.isExpand()){
        							viewHolder25.des.setText(coupon.getCouponDes());
        							viewHolder25.des.setMaxEms(18);
        							Log.e("CommonAdapter", "isExpand>>>>"+"展开"+coupon.getCouponDes());
        							viewHolder25.img_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
        							// The animation starts from the row's current height and ends
        							// at three lines when expanding or 20dp when collapsing. It
        							// runs only when the text is longer than 18 chars.
        							deltaValue = viewHolder25.des.getLineHeight()*3 - startValue;
        						}else{
        							Log.e("CommonAdapter", "isExpand>>>>"+"收取");
        							viewHolder25.des.setMaxEms(18);
        							viewHolder25.des.setMaxLines(1);
        							viewHolder25.img_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
        							deltaValue = DensityUtil.dip2px(context, 20) - viewHolder25.des.getLineHeight()*3;
        						}
        						if(coupon.getCouponDes().length()>18){
        							final int i = deltaValue;
        							Animation animation = new Animation() {
        								@Override
        								protected void applyTransformation(float interpolatedTime, Transformation t) {
        									viewHolder25.des.setHeight((int) (startValue + i * interpolatedTime));
        									ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)viewHolder25.des.getLayoutParams();
        									lp.height = (int) (startValue + i * interpolatedTime);
        									viewHolder25.des.setLayoutParams(lp);
        									// The truncated text is restored only when the
        									// collapse animation reaches its last frame, so the
        									// text stays full while the row shrinks.
        									if(!coupon.isExpand() && interpolatedTime==1){
        										String unExpandCouponDes = coupon.getCouponDes().substring(0, 18) + "...";
        										viewHolder25.des.setText(unExpandCouponDes);
        										Log.e("CommonAdapter", "hehe》unExpandCouponDes>>"+unExpandCouponDes);
        									}
        								}
        							};
        							animation.setDuration(durationMillis);
        							v.startAnimation(animation);
        						}
        						break;
        					default:
        						break;
                			}
        				}
        			});

        		  viewHolder25.couponLay.setTag(R.id.coupon_selection_checkbox, viewHolder25.check);
        		  viewHolder25.check.setChecked(coupon.getIsSelected());
        	  }
        	  break;
          
          case 29:
        	  if ( item.type == 29 )
        	  {
        		  if ( mapResultMap == null )
        		  {
        			  mapResultMap = new HashMap<String,String>();
        		  }
        		  CouponSelectedInfo info = (CouponSelectedInfo)item.object;
        		  final CouponSelectedInfoHolderView viewHolder26 = (CouponSelectedInfoHolderView)viewHolder;
        		  String s = context.getString(mSelectVoucherOnly ? R.string.string_voucher_selected : R.string.string_coupon_selected);
        		  String maxUsingCouponAmount;
        		  // Without direct pay the server limit is shown. With direct pay the limit is
        		  // computed locally so that coupons and vouchers do not overlap. For example, in
        		  // voucher-only mode with no coupon yet: order 100 + non-discount 10 − discount 5
        		  // = 105.
        		  if(!isDirectPay) {
					  maxUsingCouponAmount = info.getMaxCoupon();
				  }else{
					  double amount;
					  if (mSelectVoucherOnly) {
						  if (selectedCouponAmount > 0) {
							  amount = calDirectPayMaxUsingCouponAmount(selectedDiscountAmount) - selectedCouponAmount;
						  } else {
							  amount = mOrderBaseTotalPrice + notDiscountAmount - selectedDiscountAmount;
						  }
					  } else {
						  amount = calDirectPayMaxUsingCouponAmount(selectDiscountAmount) - selectedVoucherAmount;
					  }
					  /** < 1分 */
					  if (amount < 0.01) {
						  amount = 0.0;
					  }
					  maxUsingCouponAmount = BaseActivity.getSimpleDoubleString(amount, 0.0);
				  }
        		  if(mShouldBlockPrice){
        			  viewHolder26.coupon_selected_txt_maxdes.setText(context.getString(R.string.block_price));
        		  }else{
        			  viewHolder26.coupon_selected_txt_maxdes.setText(s.replace("%m", maxUsingCouponAmount));
        		  }
        		  String selectedCouponTotal;
        		  if(mShouldBlockPrice){
        			  selectedCouponTotal = BaseActivity.getBlockMoneyString();
        		  }else{
        			  selectedCouponTotal = BaseActivity.getFormatDoubleMoneyString(selectCouponAmount);
        		  }
        		  viewHolder26.coupon_selected_txt_coupon_amount.setText(selectedCouponTotal); 
        		  final String finalMaxUsingCouponAmount = maxUsingCouponAmount;
				  // The floating bar is refreshed on bind as well as on scroll, so it shows
				  // current amounts even before any scroll.
				  updateSelectedCouponInfoBarFloat(maxUsingCouponAmount);
        		  viewHolder26.mLayoutCouponSelectedInfo.getViewTreeObserver().addOnScrollChangedListener(
  			    		  new ViewTreeObserver.OnScrollChangedListener(){
  							@Override
  							public void onScrollChanged() {
  								// 已选栏滚出标题栏下方时显示浮动栏
  								boolean floating = true;
  								if (null != viewHolder26 && viewHolder26.mLayoutCouponSelectedInfo != null) {
  									int[] selectedCouponTotalBarLocation = new int[2];
  									viewHolder26.mLayoutCouponSelectedInfo.getLocationInWindow(selectedCouponTotalBarLocation);
  									if(mStatusBarAndTitleBarHeight == null){
  										mStatusBarAndTitleBarHeight = ((BaseActivity)context).getTitleBarHeight() + ((BaseActivity)context).getStatusBarHeight();
  									}
  									// The floating bar shows when the inline bar's top has
  									// scrolled above the bottom of the status bar plus title bar.
  									if (selectedCouponTotalBarLocation[1] - mStatusBarAndTitleBarHeight >= 0) {
  										floating = false;
  									}
  									if (mViewSelectedCouponInfoBarFloat == null) {
  										ViewStub totalBarStub = (ViewStub) context.findViewById(R.id.stub_coupon_total_bar);
										// The stub can be inflated only once. After that it is
										// gone, and the inflated layout is found by its own id.
										if(totalBarStub != null){
											mViewSelectedCouponInfoBarFloat = ((ViewStub) context.findViewById(R.id.stub_coupon_total_bar)).inflate();
										}else {
  											mViewSelectedCouponInfoBarFloat = context.findViewById(R.id.layout_coupon_total_bar);
										}
  										mTxtSelectedCouponDescFloat = (TextView)mViewSelectedCouponInfoBarFloat.findViewById(R.id.coupon_selected_txt_maxdes);
										mTxtSelectedCouponTotalFloat = (TextView)mViewSelectedCouponInfoBarFloat.findViewById(R.id.coupon_selected_txt_coupon_amount);
										TextView txtTips = (TextView)mViewSelectedCouponInfoBarFloat.findViewById(R.id.txt_coupon_and_voucher_tips);
										txtTips.setText(mCouponAndVoucherTips);
										txtTips.setVisibility(StringUtil.isEmpty(mCouponAndVoucherTips) ? View.GONE : View.VISIBLE);
  									}
									/** 更新浮动容器 */
  									updateSelectedCouponInfoBarFloat(finalMaxUsingCouponAmount);
  									mViewSelectedCouponInfoBarFloat.setVisibility(floating ? View.VISIBLE : View.GONE);
  								}
  							}
  			    	  });
        	  }
        	  break;
        	  
          case 30:
        	  if ( item.type == 30 )
        	  {
        		  MerchantDiscountRule info = (MerchantDiscountRule)item.object;
        		  // The automatic discount is calculated from the first bound rule only. The flag
        		  // marks the rule so it is not calculated again.
        		  if ( discountRule == null )
        		  {
        			  Log.e("getView","autoCalDiscount");
        			  selectDiscountAmount = info.autoCalDiscount(info.getTotalAmount());
        			  info.inited = true;
        			  discountRule = info;
        		  }
        		  final DiscountSelectedInfoHolderView viewHolder27 = (DiscountSelectedInfoHolderView)viewHolder;
        		  double firstTimeDiscount = discountRule.getFirstTimeDiscount();
        		  // First-time discounts are offered only from 0.01 up to the order price, so a
        		  // discount above the order total is hidden.
        		  if (firstTimeDiscount>=0.01&&firstTimeDiscount<=mOrderBaseTotalPrice) {
        			  viewHolder27.dicount_selection_relayout_first.setVisibility(View.VISIBLE);
              	     	String count = StringUtil.doubleToStringNoComma(firstTimeDiscount);
    	        		viewHolder27.dicount_selection_relayout_first.setVisibility(View.VISIBLE);
    	        		viewHolder27.dicount_selection_txt_name_first.setText("首次消费立减"+count+"元");
    	        		String strDes = "首次消费立减"+count+"元";
    					if(!StringUtil.isEmpty(discountRule.getBeginTime()) && !StringUtil.isEmpty(discountRule.getEndTime()))
    					{
    						strDes += "\n有效期（" +discountRule.getBeginTime()+" - "+discountRule.getEndTime()+"）";
    					}
    					viewHolder27.dicount_selection_txt_des_first.setText(strDes);
    					if(discountRule.getCanUsingWithCoupon() == 0)
    					{
    						viewHolder27.dicount_selection_txt_notify_first.setText("不能与红包同时使用");
    	        		}else{
    	        			viewHolder27.dicount_selection_txt_notify_first.setVisibility(View.GONE);
    	        		}
    	        		
        	        }else{
	        			  viewHolder27.dicount_selection_relayout_first.setVisibility(View.GONE);
	        		}
    	        		//返现
        	        if ( !("full".equals(discountRule.getType())||"rate".equals(discountRule.getType())))
 	        		{
        	        	viewHolder27.dicount_selection_relayout_kickback.setVisibility(View.GONE);
 	        		}
 	        		else
 	        		{
 	        			viewHolder27.dicount_selection_relayout_kickback.setVisibility(View.VISIBLE);
 	        			String strDes = "";
 	        			// "full" lists up to three thresholds and skips any tier with a zero
 	        			// threshold or amount. For example, a 100/10 tier gives "满100减10".
 	        			if ( "full".equals(discountRule.getType()) )
 	        			{
 	        				Log.e("CommonAdapter", "适配器 满减模式");
 	        				viewHolder27.dicount_selection_txt_name_kickback.setText("超值满立减");
 	        				if ( discountRule.getFullDiscount1() > 0.001 && discountRule.getFullValue1() > 0.001 )
 	        				{
 	        					strDes+="满"+StringUtil.floatToString((float)discountRule.getFullValue1());
 	        					strDes+="减"+StringUtil.floatToString((float)discountRule.getFullDiscount1());
 	        				}
 	        				if ( discountRule.getFullDiscount2() > 0.001 && discountRule.getFullValue2() > 0.001 )
 	        				{
 	        					strDes+="，满"+StringUtil.floatToString((float)discountRule.getFullValue2());
 	        					strDes+="减"+StringUtil.floatToString((float)discountRule.getFullDiscount2());
 	        				}
 	        				if ( discountRule.getFullDiscount3() > 0.001 && discountRule.getFullValue3() > 0.001 )
 	        				{
 	        					strDes+="，满"+StringUtil.floatToString((float)discountRule.getFullValue3());
 	        					strDes+="减"+StringUtil.floatToString((float)discountRule.getFullDiscount3());
 	        				}
 	        			}
 	        			if ( "rate".equals(discountRule.getType()) )
 	        			{
 	        				Log.e("CommonAdapter", "适配器 折扣模式");
 	        				viewHolder27.dicount_selection_txt_name_kickback.setText("超值优惠");
 	        				if ( discountRule.getDiscountRate() > 0.001&&discountRule.getDiscountRate()<1.0 )
 	        				{
 	        					// The rate is turned into the local "折" form. For example, 0.85 ×
 	        					// 10 shows "8.5 折". Rates of 1 or more, or near 0, are not
 	        					// described.
 	        					strDes+="消费即享 "+StringUtil.floatToString((float)discountRule.getDiscountRate()*10)+" 折";
 	        				}
 	        			}
 	        			if(!StringUtil.isEmpty(discountRule.getBeginTime()) && !StringUtil.isEmpty(discountRule.getEndTime()))
    					{
 	        				strDes += "\n有效期（" +discountRule.getBeginTime()+" - "+discountRule.getEndTime()+"）";
    					}
 	        			viewHolder27.dicount_selection_txt_des_kickback.setText(strDes);
 	        			if(discountRule.getCanUsingWithCoupon() == 0)
    					{
 	        				viewHolder27.dicount_selection_txt_notify_kickback.setText("不能与红包同时使用");
    	        		}else{
    	        			viewHolder27.dicount_selection_txt_notify_kickback.setVisibility(View.GONE);
    	        		}
 	        		}
        	        
    	        	viewHolder27.dicount_selection_checkbox_first.setChecked(discountRule.getIsSelectedFirst());
    	        	viewHolder27.dicount_selection_checkbox_kickback.setChecked(discountRule.getIsSelectedRate());
    	        	if(mShouldBlockPrice){
    	        		viewHolder27.discount_selected_txt_amount.setText(BaseActivity.getBlockMoneyString());
    	        		
    	        	}else{
    	        		String count = BaseActivity.getFormatDoubleMoneyString(selectDiscountAmount);
    	        		viewHolder27.discount_selected_txt_amount.setText(count);
    	        	}
        	  }
        	  break;
        	  case 31:
                  if (item.type == 31) {
                    final MyOrderBaseData order = (MyOrderBaseData) item.object;
                    final MyOrderListHolderView viewHolder28 = (MyOrderListHolderView) viewHolder;
                    viewHolder28.my_order_name.setText(order.getProductName());
					String status;
                    // Paid ticket orders show "ticketed" only when a ticket code also exists.
                    // UNKNOWN status falls back to the server's text.
                    if (order.mIsTickets && order.mOrderStatus == OrderStatus.PAID) {
                        if (order.mTicketed && !StringUtil.isEmpty(order.mTicketCode)) {
                            status = context.getString(R.string.ticketed);
                        } else {
                            status = context.getString(R.string.ticketing);
                        }
                    } else if (order.mOrderStatus == OrderStatus.UNKNOWN) {
						status = order.getOrderState();
					} else {
						status = order.mOrderStatus.desc();
					}
                      // Product lines are rebuilt on every bind because a recycled row may still
                      // hold another order's lines.
                      viewHolder28.shopping_cart_order_layout.removeAllViews();
                      if(order.getProducts()!=null && order.getProducts().size()>0) {
                          viewHolder28.shopping_cart_order_layout.setVisibility(View.VISIBLE);
                          for (int i=0;i<order.getProducts().size();i++){
                              View view =mInflater.inflate(R.layout.item_shopping_cart_order,null);
                              TextView myshoppingcart_order_name = (TextView) view.findViewById(R.id.myshoppingcart_order_name);
                              TextView my_shopping_cartorder_count = (TextView) view.findViewById(R.id.my_shopping_cartorder_count);
                              TextView my_order_price = (TextView) view.findViewById(R.id.my_order_price);
                              myshoppingcart_order_name.setText(((MyOrderBaseData.Product) order.getProducts().get(i)).getProductName());
                              my_shopping_cartorder_count.setText("数量  :"+((MyOrderBaseData.Product) order.getProducts().get(i)).getCopys());
                              my_order_price.setText("¥"+((MyOrderBaseData.Product) order.getProducts().get(i)).getTotalAmout());
                              viewHolder28.shopping_cart_order_layout.addView(view);
                          }
                          viewHolder28.my_order_name.setVisibility(View.GONE);
                          viewHolder28.txt_my_order_price.setVisibility(View.GONE);
                          viewHolder28.my_order_price.setVisibility(View.GONE);
                      }else{
                          viewHolder28.shopping_cart_order_layout.setVisibility(View.GONE);
                          viewHolder28.my_order_name.setVisibility(View.VISIBLE);
                          viewHolder28.txt_my_order_price.setVisibility(View.VISIBLE);
                          viewHolder28.my_order_price.setVisibility(View.VISIBLE);
                      }

                      int statusColor;
                    if (OrderStatus.REQUEST_REFUND == order.mOrderStatus) {
                    	statusColor = R.color.red;
                    } else {
                    	statusColor = R.color.secondary_text;
                    }
                    viewHolder28.my_order_status.setTextColor(context.getResources().getColor(statusColor));
                    
                    viewHolder28.mTxtOrderCode.setText("订单号:  " + order.getOrderCode());
                    
                    // A merchant refusal (2) takes priority over hotel or ticket details and shows
                    // the reason, or a default message when the reason is empty.
                    if (order.mAcceptanceOrRefusal == 2) {
                    	if (order.mOrderStatus == OrderStatus.REQUEST_REFUND) {
                    		status += context.getString(R.string.merchant_cancel_order);
                    	}
                    	String reason = order.mRefusalReason;
                    	if (StringUtil.isEmpty(reason)) {
	                    	reason = context.getString(R.string.merchant_cancel_order_msg);
                    	} else {
                    		reason = context.getString(R.string.merchant_cancel_order_with_reason) + reason;
                    	}
	                    viewHolder28.mTxtOrderDesc3.setText(reason);
                	 	viewHolder28.mTxtOrderDesc1.setVisibility(View.GONE);
	                    viewHolder28.mTxtOrderDesc2.setVisibility(View.GONE);
	                    viewHolder28.mTxtOrderDesc3.setVisibility(View.VISIBLE);
                    } else if (order.mMerchantType == 1) {
	                	viewHolder28.mTxtOrderDesc1.setText("入住:  " + order.mBeginTime);
	                    viewHolder28.mTxtOrderDesc2.setText("退房:  " + order.mEndTime);
	                    viewHolder28.mTxtOrderDesc1.setVisibility(View.VISIBLE);
	                    viewHolder28.mTxtOrderDesc2.setVisibility(View.VISIBLE);
	                    viewHolder28.mTxtOrderDesc3.setVisibility(View.GONE);
                    } else if (order.mIsTickets) {
                    	viewHolder28.mTxtOrderDesc1.setText("使用日期:  " + order.mUsageDate + " 星期" + TimeUtils.getDayOfWeek(order.mUsageDate, "yyyy年MM月dd日"));
                    	viewHolder28.mTxtOrderDesc1.setVisibility(View.VISIBLE);
	                    viewHolder28.mTxtOrderDesc2.setVisibility(View.GONE);
	                    viewHolder28.mTxtOrderDesc3.setVisibility(View.GONE);
                    } else {
	                	int quantity = order.mCopys;
                      if(order.isDirectPay()){
                          viewHolder28. my_order_name.setText("消费后买单("+order.mMerchantName+")");
                      }
                      // A non-positive quantity is logged and shown as 1.
                      if (quantity <= 0) {
                          ((BaseActivity) context).debug("Order(" + order.getOrderCode() + ") Error: Copys = " + order.mCopys
                                  + ", ProductCount = " + quantity);
                          quantity = 1;
                      }
                    	viewHolder28.mTxtOrderDesc1.setText("数量:  " + quantity);
                    	viewHolder28.mTxtOrderDesc1.setVisibility(View.VISIBLE);
	                    viewHolder28.mTxtOrderDesc2.setVisibility(View.GONE);
	                    viewHolder28.mTxtOrderDesc3.setVisibility(View.GONE);
                    }

                    // This overrides the desc1 visibility set above: shopping-cart orders always
                    // hide it.
                    if (order.getProducts() != null && order.getProducts().size() > 0) {
                    	viewHolder28.mTxtOrderDesc1.setVisibility(View.GONE);
                    }else{
                    	viewHolder28.mTxtOrderDesc1.setVisibility(View.VISIBLE);
                    }
                    if(order.getOrderState().equals("已付款")){
                        viewHolder28.btn_order_qr_code.setVisibility(View.VISIBLE);
                        viewHolder28.btn_order_qr_code.setTag(order);

                    }else{
                        viewHolder28.btn_order_qr_code.setVisibility(View.GONE);
                    }
                    String total;
                    if (mShouldBlockPrice) {
                        total = context.getString(R.string.block_price);
                    } else {
                        total = order.getPayAmount();
                        if (StringUtil.isEmpty(total)) {
                            total = order.mNeedPayAmount;
                            if (StringUtil.isEmpty(total)) {
                                // When both pay amounts are empty, "0.01" is shown.
                                total = "0.01";
                            }
                        }
                    }
                    viewHolder28.my_order_price.setText("¥" + total);
                    String dateStr = "下单时间:  ";
                    dateStr += TimeUtils.getNewFormatDate(order.getPayTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
                    viewHolder28.my_order_time.setText(dateStr);

                    if (order.mOrderStatus != null) {
						boolean showAction1 = false;
						boolean showAction2 = false;
						String action2 = "";
						switch (order.mOrderStatus) {
						case UNPAID:
							if (order.mOrderInvalid == 0) {
								showAction1 = true;
							} else {
								status = context.getString(R.string.order_nopay_expired);
							}
							break;
						case UN_COMMENT:
							showAction1 = true;
							break;
                        case PAID:
                        	showAction1 = (order.mAllowRefund == 1);
                        	if (order.isRenewable()) {
                        		showAction2 = true;
                  				action2 = context.getString(R.string.renewal);
                        	} else if (order.mDailyRent != null && order.mDailyRent.shouldPayAddtionalAmount()) {
                    			showAction2 = true;
                    			action2 = context.getString(R.string.additional_amount_3);
                    			// An extra payment due replaces the refund action, so only the
                    			// payment button remains.
                    			showAction1 = false;
                    		}
                        	break;
						default:
							break;
						}
						// Orders from deleted merchants never show the first action.
						if (order.mIsMerchantDeleted) {
							showAction1 = false;
						}
						if (showAction1) {
							viewHolder28.mBtnOrderListAction1.setText(order.mOrderStatus.action1());
							viewHolder28.mBtnOrderListAction1.setEnabled(true);
							viewHolder28.mBtnOrderListAction1.setVisibility(View.VISIBLE);
							viewHolder28.mBtnOrderListAction1.setTag(order);
                        } else {
                        	viewHolder28.mBtnOrderListAction1.setVisibility(View.GONE);
                        }
						if (showAction2) {
							viewHolder28.mBtnOrderListAction2.setText(action2);
							viewHolder28.mBtnOrderListAction2.setEnabled(true);
							viewHolder28.mBtnOrderListAction2.setVisibility(View.VISIBLE);
							viewHolder28.mBtnOrderListAction2.setTag(order);
						} else {
							viewHolder28.mBtnOrderListAction2.setVisibility(View.GONE);
							// When there is no second action, type-3 merchants that allow it get a
							// "补交保险" button instead.
							if (order.mMerchantType == 3 && order.mAllowAddInsurance == 1) {
								viewHolder28.mBtnOrderListAction2.setVisibility(View.VISIBLE);
								viewHolder28.mBtnOrderListAction2.setText("补交保险");
								viewHolder28.mBtnOrderListAction2.setTag(order);
							}
						}
					} else {
						viewHolder28.mBtnOrderListAction1.setVisibility(View.GONE);
						((BaseActivity) context).debug("Error: mOrderStatus == null!");
					}

					viewHolder28.my_order_status.setText(status);
					viewHolder28.clickView.setTag(order);
				}
				break;
                case 32:
                {
                	final CouponInfo couponInfo = (CouponInfo) item.object;
                 	final MyCouponListHolder couponHolder = (MyCouponListHolder) viewHolder;
                 	Resources resources = context.getResources();
                	// The tab name decides behaviour by substring. Rows in "unused" tabs can be
                	// clicked through their name area.
                	if (item.tab.contains("unused")) {
                        couponHolder.mPositon = position;
                        ((View) couponHolder.mTxtCouponName.getParent()).setOnClickListener(this);
                        if (couponHolder.mShareIv != null) {
                        	couponHolder.mShareIv.setVisibility(View.GONE);
					}
				   } else if (couponHolder.mShareIv != null) {
				   		couponHolder.mShareIv.setVisibility(View.GONE);
				   }
                	couponHolder.mTxtCouponName.setText(couponInfo.mName);
                	resources.getString(R.string.effective_time);
                	if(couponInfo.mCouponType == 41){
                		couponHolder.txt_product_coupon_tag.setVisibility(View.VISIBLE);
                		// Product names longer than 10 chars are cut to their first 9, then " 专用"
                		// is added.
                		if(couponInfo.productName.length()>10){
                			couponHolder.txt_product_coupon_tag.setText(couponInfo.productName.substring(0, 9)+" 专用");
                		}else{
                    		couponHolder.txt_product_coupon_tag.setText(couponInfo.productName+" 专用");
                		}
                		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) couponHolder.mTxtEffectiveTime.getLayoutParams();
                		lp.topMargin = DensityUtil.dip2px(context, 60);
                		couponHolder.mTxtEffectiveTime.setLayoutParams(lp);
                	}else{
                		couponHolder.txt_product_coupon_tag.setVisibility(View.GONE);
                		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) couponHolder.mTxtEffectiveTime.getLayoutParams();
                		lp.topMargin = DensityUtil.dip2px(context, 55);
                		couponHolder.mTxtEffectiveTime.setLayoutParams(lp);
                	}
                	String couponDes = couponInfo.mDesc;
                	if(!couponInfo.isExpend){
    					couponHolder.mTxtCouponNote.setMaxLines(1);
    					couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
    					ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)couponHolder.mTxtCouponNote.getLayoutParams();
    					lp.height = DensityUtil.dip2px(context, 20);
    					couponHolder.mTxtCouponNote.setLayoutParams(lp);
    				}else{
    					couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
    					ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)couponHolder.mTxtCouponNote.getLayoutParams();
        				lp.height = couponHolder.mTxtCouponNote.getLineHeight() * 3;
    					couponHolder.mTxtCouponNote.setLayoutParams(lp);

    					if(couponDes.length() > 18){
    						couponHolder.mTxtCouponNote.setMaxLines(3);
    					}else{
    						couponHolder.mTxtCouponNote.setMaxLines(1);
    						lp = (ViewGroup.LayoutParams)couponHolder.mTxtCouponNote.getLayoutParams();
    						lp.height = DensityUtil.dip2px(context, 20);
    						couponHolder.mTxtCouponNote.setLayoutParams(lp);
    					}

    					couponHolder.mTxtCouponNote.invalidate();
    					couponHolder.mTxtCouponNote.setText(couponDes);
    				}
                	// The note is set again here whether folded or expanded, so the fold state
                	// only limits lines and height.
                	couponHolder.mTxtCouponNote.setText(couponInfo.mDesc);
                	
                	couponHolder.coupon_txt_des_layout.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					switch (v.getId()) {
        					case R.id.coupon_txt_des_layout:
        						couponInfo.isExpend = !couponInfo.isExpend;
        						v.clearAnimation();
        						final int startValue = v.getHeight();
        						int durationMillis = 300;
        						int deltaValue;
        						if(couponInfo.isExpend){
        							couponHolder.mTxtCouponNote.setText(couponInfo.mDesc);
        							couponHolder.mTxtCouponNote.setMaxEms(18);
        							couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
        							deltaValue = couponHolder.mTxtCouponNote.getLineHeight() * 3 - startValue;
        							Log.e("CommonAdapter", "红包描述展开deltaValue"+deltaValue + "startValue>>"+startValue);
        						}else{
        							Log.e("CommonAdapter", "红包描述折叠");
        							couponHolder.mTxtCouponNote.setMaxEms(18);
        							couponHolder.mTxtCouponNote.setMaxLines(1);
        							couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
        							deltaValue = DensityUtil.dip2px(context, 20) - couponHolder.mTxtCouponNote.getLineHeight()*3;
        							Log.e("CommonAdapter", "红包描述折叠deltaValue"+deltaValue + "startValue>>"+startValue);
        						}
        						if(couponInfo.mDesc.length() > 18){
        							final int i = deltaValue;	        					
        							Animation animation = new Animation() {
        								@Override
        								protected void applyTransformation(float interpolatedTime, Transformation t) {
        									couponHolder.mTxtCouponNote.setHeight((int) (startValue + i * interpolatedTime));

        									ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)couponHolder.mTxtCouponNote.getLayoutParams();
        									lp.height = (int) (startValue + i * interpolatedTime);
        									Log.e("CommonAdapter", "红包描述展开lp .height"+lp.height+"<<startValue>>"+startValue);
        									couponHolder.mTxtCouponNote.setLayoutParams(lp);
        									if(!couponInfo.isExpend && interpolatedTime==1){
        										couponHolder.mTxtCouponNote.setText(couponInfo.mDesc);
        									}
        								}
        							};
        							animation.setDuration(durationMillis);
        							v.startAnimation(animation);
        						}
        						break;
							default:
								break;
							}
        				}
					});
                	
                	couponHolder.mTxtEffectiveTime.setText("有限期至 ："+couponInfo.mEffectiveEndTime);
                	double amount;//优惠券金额             					
                	// The check excludes "unused" because "unused" contains "used". Used coupons
                	// show the full amount; the rest show the remaining free amount.
                	if (item.tab.contains("used") && !item.tab.contains("unused")) {
                		amount = couponInfo.mAmount;
                	} else {//未使用金额
                		amount = couponInfo.mFreeAmount;
                	}
                	if(!couponInfo.mIsCashCoupon){
                		couponHolder.txt_min_limit_use.setText("满"+BaseActivity.getSimpleDoubleString(Double.valueOf(couponInfo.minLimit), 0.0)+"元可用");
                	}
              		String strAmount = BaseActivity.getSimpleDoubleString(amount, 0.0);
              		BaseActivity.getSimpleDoublelength(strAmount, 0.0);
              		int location= BaseActivity.getSimpleDoublelength(strAmount, 0.0);
              		if(location!=0){
              			SpannableString msp = new SpannableString(strAmount);
              			msp.setSpan(new RelativeSizeSpan(0.4f),
              					location,strAmount.length(),
        						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
              			couponHolder.mTxtCouponPrice.setText(msp);
          			}else{
          				couponHolder.mTxtCouponPrice.setText(strAmount);
          			} 
                }
                    break;
                case 33:
                {
                	String productName, productDesc, finalPrice = null, normalPrice = null, priceUnit, imgUrl;
                	boolean isPublicProduct = false;
                	if (item.object instanceof PublicProductInfo) {
                		isPublicProduct = true;
                		PublicProductInfo productInfo = (PublicProductInfo)item.object;
                		productName = productInfo.getProductName();
                		productDesc = productInfo.getNotice();
                		finalPrice = productInfo.getPrice();
                		priceUnit = productInfo.getPriceUnit();
                		imgUrl = productInfo.getIconUrl();
                	} else {
                		MerchantProductInfo productInfo = (MerchantProductInfo)item.object;
                		productName = productInfo.getProductName();
                		productDesc = productInfo.getNotice();
                		normalPrice = productInfo.getOriginalPrice();
                		finalPrice = productInfo.getPrice();
                		priceUnit = productInfo.getPriceUnit();
                		imgUrl = productInfo.getIconUrl();
                	}
                	FavoriteProductHolder favoriteProductHolder = (FavoriteProductHolder) viewHolder;
                	favoriteProductHolder.mPosition = position;
                	favoriteProductHolder.mTxtProductName.setText(productName);
                	favoriteProductHolder.mTxtProductDesc.setText(productDesc);
            		
                    if (!isPublicProduct) {
                    	double secondaryPrice = 0;
                    	if (!StringUtil.isEmpty(normalPrice)) {
                    		secondaryPrice = Utility.convertDouble(normalPrice);
                    	}
                    	double finalPriceValue = 0;
                    	if (!StringUtil.isEmpty(finalPrice)) {
                    		finalPriceValue = Utility.convertDouble(finalPrice);
                    	}
                    	if (finalPriceValue < secondaryPrice) {
                    		String format;
                			// Two decimals are shown only when there is a fractional part. For
                			// example, 12.5 shows "￥12.50" and 12.0 shows "￥12".
                			if (secondaryPrice * 100 > (int)secondaryPrice*100) {
                				format = "%.2f";
                			} else {
                				format = "%.0f";
                			}
                			favoriteProductHolder.mTxtNormalPrice.setText("￥" + String.format(format, secondaryPrice));
                			favoriteProductHolder.mTxtNormalPrice.setVisibility(View.VISIBLE);
                    	} else {
                    		favoriteProductHolder.mTxtNormalPrice.setVisibility(View.GONE);
                    	}
                    	// A final price of zero or less hides the price group. For public
                    	// products, the price string is shown as given.
                    	if (finalPriceValue > 0) {
                    		if ( mShouldBlockPrice )
                    		{
                    			favoriteProductHolder.mTxtFinalPrice.setText(context.getString(R.string.block_price));
                    		}
                    		else
                    		{
                    			String format;
                    			if (finalPriceValue * 100 > (int)finalPriceValue*100) {
                    				format = "%.2f";
                    			} else {
                    				format = "%.0f";
                    			}
                    			favoriteProductHolder.mTxtFinalPrice.setText(String.format(format, finalPriceValue));
                    		}
                			((ViewGroup) favoriteProductHolder.mTxtFinalPrice.getParent()).setVisibility(View.VISIBLE);
                    	} else {
                    		((ViewGroup) favoriteProductHolder.mTxtFinalPrice.getParent()).setVisibility(View.GONE);
                    	}
                    } else {
                    	favoriteProductHolder.mTxtNormalPrice.setVisibility(View.GONE);
						favoriteProductHolder.mTxtFinalPrice.setText(finalPrice);
                    	((ViewGroup) favoriteProductHolder.mTxtFinalPrice.getParent()).setVisibility(View.VISIBLE);
                    }
                    
                    // An empty unit defaults to "元".
                    if (StringUtil.isEmpty(priceUnit)) {
                    	priceUnit = "元";
                    }
                    favoriteProductHolder.mTxtPriceUnit.setText(priceUnit);
                    
                    finalBitmap.display(favoriteProductHolder.mImgFavoriteProduct, imgUrl);
                }
            		break;
            	case 35:
            		if ( item.type == 35)
		            {
				    	final CarOrderData order = (CarOrderData) item.object;
				    	final MyOrderListHolderView viewHolder28 = (MyOrderListHolderView) viewHolder;
				    	viewHolder28.my_order_name.setText(order.mCarName);
						viewHolder28.mTxtOrderCode.setText("订单号:  " + order.mOrderCode);
		                viewHolder28.mTxtOrderDesc1.setText("车牌号："+order.mCarPlate);
		            	viewHolder28.mTxtOrderDesc2.setVisibility(View.GONE);
		                // Car orders never show the price label or the amount.
		                viewHolder28.clickView.findViewById(R.id.txt_my_order_price).setVisibility(View.GONE);
		                viewHolder28.my_order_price.setVisibility(View.GONE);
					    String status = order.getOrderStatus();
					    String action = order.getOrderAction();
					    String desc = order.getOrderDesc();
		                viewHolder28.my_order_status.setText(status);
		                viewHolder28.mTxtOrderDesc3.setText(desc);
		                viewHolder28.mTxtOrderDesc3.setVisibility(View.VISIBLE);
		                if (order.isGetCar()) {
		                    viewHolder28.my_order_time.setText("开始时间:  " + order.mOrderBeginTime);
		                } else {
		                    viewHolder28.my_order_time.setText("下单时间:  " + order.mOrderTime);
		                }
				        if ( action != null )
				        {
					        viewHolder28.mBtnOrderListAction1.setText(action);
					        viewHolder28.mBtnOrderListAction1.setEnabled(true);
					        viewHolder28.mBtnOrderListAction1.setVisibility(View.VISIBLE);
					        viewHolder28.mBtnOrderListAction1.setTag(order);
				        }
				        else
				        {
				        	viewHolder28.mBtnOrderListAction1.setVisibility(View.GONE);
				        }
				       viewHolder28.clickView.setTag(order);
		              }

                	break;
		case 36: {
			PeccancyData peccancyData = (PeccancyData) item.object;
			PeccancyHolder peccancyHolder = (PeccancyHolder) viewHolder;
			String action2 = "";
			boolean showAction1 = false, showAction2 = true;
			// Statuses 1/2 offer self-handling with both buttons; 10/11 mean contacting the agent;
			// 20 means confirming it was handled. Any other status hides the button row.
			switch (peccancyData.mStatus) {
			case 1:
			case 2:
				action2 = "自行处理";
				showAction1 = true;
				break;
			case 10:
			case 11:
				action2 = "联系代办人";
				break;
			case 20:
				action2 = "确认已处理";
				break;
			default:
				showAction2 = false;
				break;
			}
			peccancyHolder.mTxtStatus.setText(peccancyData.mStatusDesc);
			peccancyHolder.mTxtCarName.setText(peccancyData.mCarTypeName + "(" + peccancyData.mCarPlate + ")");
			peccancyHolder.mTxtFrameNum.setText(peccancyData.mFrameNum);
			peccancyHolder.mTxtOrderCode.setText(peccancyData.mOrderCode);
			peccancyHolder.mTxtPeccancyAmount.setText(BaseActivity.getSimpleDoubleString(Double.valueOf(peccancyData.mPeccancyAmount), 0.01) + "元");
			peccancyHolder.mTxtPeccancyDesc.setText(peccancyData.mPeccancyDesc);
			peccancyHolder.mTxtPeccancyPoint.setText(peccancyData.mPeccancyPoint);
			peccancyHolder.mTxtPeccancyScore.setText(peccancyData.mPeccancyScore + "分");
			peccancyHolder.mTxtPeccancyTime.setText(peccancyData.mPeccancyTime);

			if (!showAction2) {
				((ViewGroup) peccancyHolder.mBtnAction2.getParent()).setVisibility(View.GONE);
			} else {
				((ViewGroup) peccancyHolder.mBtnAction2.getParent()).setVisibility(View.VISIBLE);
				peccancyHolder.mBtnAction1.setVisibility(showAction1 ? View.VISIBLE : View.INVISIBLE);
				peccancyHolder.mBtnAction1.setTag(peccancyData);
				peccancyHolder.mBtnAction2.setText(action2);
				peccancyHolder.mBtnAction2.setTag(peccancyData);
			}
			peccancyHolder.mLayoutOrderCodeTitle.setTag(peccancyData);
		}
			break;
		case 37: {
			CashLedger cashLedger = (CashLedger) item.object;
			CashLedgerHolder cashLedgerHolder = (CashLedgerHolder) viewHolder;
			cashLedgerHolder.mTxtRemark.setText(cashLedger.mTranRemark);
			cashLedgerHolder.mTxtTime.setText(cashLedger.mTranTime);
			// Only mTranType 1 counts as incoming and gets "+ ". All other types show "- ".
			boolean isRecharge = cashLedger.mTranType == 1;
			cashLedgerHolder.mTxtAmount.setText((isRecharge ? "+ " : "- ") + BaseActivity.getFormatDoubleString(Double.valueOf(cashLedger.mTranAmount), 0.0));
			cashLedgerHolder.mTxtAmount.setTextColor(context.getResources().getColor(R.color.secondary_text));
			convertView.setTag(R.id.layout_cash_ledger, cashLedger);
		}
		break;
		case 38: {
			AgentIntroducerInfo agentIntroducerInfo = (AgentIntroducerInfo) item.object;
			AgentIntroducerHolder agentIntroducerHolder = (AgentIntroducerHolder) viewHolder;
			agentIntroducerHolder.mTxtPhone.setText(agentIntroducerInfo.phone);
			agentIntroducerHolder.mTxtPhone.setTextColor(Color.parseColor("#333333"));
			agentIntroducerHolder.mTxtName.setText(agentIntroducerInfo.otherName);
			agentIntroducerHolder.mTxtAmount.setText(BaseActivity.getSimpleDoubleString(Double.valueOf(agentIntroducerInfo.sumconfirmprofits), 0.0));
			agentIntroducerHolder.mTxtAmount.setTextColor(Color.parseColor("#333333"));
		}
		break;
		case 39: {
			if (item.type == 39) {
				IntroducerAccountExtractInfo info = (IntroducerAccountExtractInfo) item.object;
				IntroducertAccountExtractListHolder holder = (IntroducertAccountExtractListHolder) viewHolder;
				if (info != null && holder != null){
					String time = TimeUtils.getNewFormatDate(info.ExtractTime, "yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm");
					holder.mTimeText.setText(context.getString(R.string.application_time)+ time);
					holder.mAmountText.setText(BaseActivity.getSimpleDoubleMoneyString(Double.valueOf(info.ExtractAmount)));
					if (info.IsNeedAudit == 0) {
						holder.mAuditStatusText.setVisibility(View.GONE);
					}else{
						SpannableString auditStatus = info.getAuditStatus();
						if(auditStatus!=null){
							holder.mAuditStatusText.setText(""+auditStatus);
							holder.mAuditStatusText.setVisibility(View.VISIBLE);
						}else{
							holder.mAuditStatusText.setVisibility(View.GONE);
						}
					}
					if(info.isAuditPassed()){
						holder.mTransferStatusText.setText(""+info.getTransferStatus());
						holder.mTransferStatusText.setVisibility(View.VISIBLE);
					}else{
						holder.mTransferStatusText.setVisibility(View.GONE);
					}
					holder.mDescText.setText(info.getDesc());
				}
			}
		}
		break;
		case 40: {
			if (item.type == 40) {
				IntroducerAccountFundsInfo info = (IntroducerAccountFundsInfo) item.object;
				IntroducerAccountFundsListHolder holder = (IntroducerAccountFundsListHolder) viewHolder;
				if (info != null && holder != null){
					holder.mDescText.setText(info.getFundsSourceDesc(context));
					String time = TimeUtils.getNewFormatDate(info.FlowTime, "yyyy-MM-dd HH:mm:ss","yyyy-MM-dd HH:mm");
					holder.mTimeText.setText(time);
					holder.mAmountText.setText(info.getAmountText());
					holder.mAmountText.setTextColor(context.getResources().getColor(info.getAmountTextColorId()));
					holder.mTotalText.setText(context.getString(R.string.balance_2)+BaseActivity.getFormatDoubleString(Double.valueOf(info.IntroducerAmountAfter), 0.0));
					// Only source type 101 has a serial number and a drill-in arrow.
					if (info.SourceType == 101) {
						holder.mArrowImage.setVisibility(View.VISIBLE);
						holder.mCodeText.setText(context.getString(R.string.serial_number)+info.SourceCode);
						holder.mCodeText.setVisibility(View.VISIBLE);
					} else {
						holder.mArrowImage.setVisibility(View.GONE);
						holder.mCodeText.setVisibility(View.GONE);
					}
					// The funds info goes under its own key so the row's holder tag stays intact.
					holder.mItemView.setTag(R.id.layout_item_funds, info);
					if (info.isMerchantRecommended()) {
						holder.mMerchantPrivilegeText.setVisibility(View.VISIBLE);
						holder.mMerchantPrivilegeText.setOnClickListener(this);
					} else {
						holder.mMerchantPrivilegeText.setVisibility(View.GONE);
					}
				}
			}
		}
		break;
		default:
			break;
      }
      return convertView;  
    }  
}
