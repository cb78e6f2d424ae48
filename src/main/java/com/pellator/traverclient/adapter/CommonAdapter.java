/*
 * Turns a mixed list of PullListItem rows into views, and handles their clicks and a checkout's
 * coupon and discount choices. Each item's integer type picks a layout in the first switch of
 * getView. Holders are built once and kept in the view tag, and the second switch binds the item's
 * data object to them. Every clickable child routes back to this adapter's onClick, which
 * dispatches on the view id and reads the tag placed on that view during binding. Coupon state is
 * kept in fields: setDefaultSelected seeds it from JSON, the discount and coupon click handlers
 * change the running totals under several caps, and getResultData serializes the outcome. Tab rows
 * stay in step with a floating tab bar through the scroll listener, selectTab and a delayed
 * Handler. Server actions post JSON through LoadServerDataAPI, whose callbacks update rows or show
 * toasts.
 */
package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.afinal.FinalBitmap;
import com.afinal.bitmap.core.BitmapDisplayConfig;
import com.pellator.traverclient.ApplyReturnActivity;
import com.pellator.traverclient.AppraiseActivity;
import com.pellator.traverclient.CarHomeActivity;
import com.pellator.traverclient.CarOrderDetailActivity;
import com.pellator.traverclient.CommonListActivity;
import com.pellator.traverclient.CommonListCopyActivity;
import com.pellator.traverclient.CommonTabViewActivity;
import com.pellator.traverclient.DailyMerchantActivity;
import com.pellator.traverclient.DailyOptionsActivity;
import com.pellator.traverclient.HotelActivity;
import com.pellator.traverclient.IntroducerAuthorizeActivity;
import com.pellator.traverclient.MapActivity;
import com.pellator.traverclient.MerchantDetailActivity;
import com.pellator.traverclient.MerchantDetailShoppingCartActivity;
import com.pellator.traverclient.MerchantsActivity;
import com.pellator.traverclient.MyOrderDetailActivity;
import com.pellator.traverclient.ProductInfoActivity;
import com.pellator.traverclient.PublicProductActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.RecordDetailActivity;
import com.pellator.traverclient.RegisterActivity;
import com.pellator.traverclient.WebActivity;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.AgentIntroducerInfo;
import com.pellator.traverclient.data.AuthorizeHeaderInfo;
import com.pellator.traverclient.data.AuthorizeInfo;
import com.pellator.traverclient.data.CarOrderData;
import com.pellator.traverclient.data.CashLedger;
import com.pellator.traverclient.data.ConsumptionRecord;
import com.pellator.traverclient.data.CouponInfo;
import com.pellator.traverclient.data.CouponSelectedInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.FreeRankingInfo;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.IntroducerAccountExtractInfo;
import com.pellator.traverclient.data.IntroducerAccountFundsInfo;
import com.pellator.traverclient.data.IntroducerInfo;
import com.pellator.traverclient.data.IntroducerOrganizationInfo;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberCoupon;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.MerchantInfo;
import com.pellator.traverclient.data.MerchantNotice;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.MyOrderBaseData;
import com.pellator.traverclient.data.MyOrderDetailData;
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
import com.pellator.traverclient.util.ConstantPool;
import com.pellator.traverclient.util.DensityUtil;
import com.pellator.traverclient.util.ImageUtil;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.SystemUtil;
import com.pellator.traverclient.util.TimeUtils;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.CommonDialog;
import com.pellator.traverclient.widget.LImageView;
import com.pellator.traverclient.widget.MaterialDialog;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.PullDownListView;
import com.pellator.traverclient.widget.PullListItem;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance acts as both the row factory and the click listener for every clickable child it
 * binds. onClick tells the sources apart only by view id, so a new clickable view needs an id of
 * its own and must carry the tag that the matching case casts. The touch listener interface is
 * implemented by onTouch below.
 */
public class CommonAdapter extends BaseAdapter implements
        View.OnClickListener, View.OnTouchListener{
	/**
	 * Log tag used by the debug output written while tab labels are bound in the type-22 row.
	 */
	private static final String tag = "CommonAdapter";

    /**
     * Set only from the "canDiscountUsingWithCoupon" flag in setDefaultSelected. When a coupon is
     * clicked, false makes the chosen discount count as 0 in the direct-pay cap and in the
     * discount part of the order-total check.
     */
    private boolean canDiscountUsingWithCoupon;

	/**
	 * Callback into the hosting screen. onCommandChanged receives a server command name and a
	 * query-string parameter, for example "BL_IntroducerProfitList" with
	 * "filter=today&membercode=...". dataPlus receives a tab name when a tab with no list position
	 * is tapped.
	 */
	public interface OnCommandChangedListener {
		/**
		 * 命令变动，有命令变动可走统一接口。
		 */
		public void onCommandChanged(String cmd, String param);
		
		public void dataPlus(String jsonResult);
	};
    /**
     * Stays null until setOnCommandChangedListener is called. The profit-filter buttons, the
     * comment-filter buttons and the tab button check it for null. The time-filter, type-filter
     * and authorization-organization dialogs call it directly.
     */
    private OnCommandChangedListener onCommandChangedListener;

    /**
     * Direct-pay coupon cap parameters, parsed from the "DirectPay" JSON object in
     * setDefaultSelected. The other fields are read only when mSupportUseCoupon is true; otherwise
     * they keep their Java defaults and calDirectPayMaxUsingCouponAmount returns 0.
     */
    private class DirectPayCouponRule {
        public boolean mSupportUseCoupon;
        /**
         * Payable amount in yuan needed for one step of the coupon allowance. Defaults to
         * Double.MAX_VALUE when the key is missing, so a non-increment rule then never reaches its
         * threshold.
         */
        public double mLimitAmount;
        /**
         * When true, the allowance is mMaxUsingCouponAmount times the number of whole mLimitAmount
         * steps in the payable amount. When false, it is a single flat allowance once the
         * threshold is met.
         */
        public boolean mIsCouponIncrement;
        public double mMaxUsingCouponAmount;
        /**
         * Read only by updateSelectedCouponInfoBarFloat, in its voucher-only branch when no coupon
         * has been chosen.
         */
        public double mNotDiscountAmount;
    }
    // 当前是否支持在收款页使用优惠券
    private DirectPayCouponRule mDirectPayCouponRule;

    /**
     * Discount rule shown by the type-30 row. It is set by setDefaultSelected or lazily on the
     * first bind of that row, and is null before either. Both discount click cases and
     * getResultData read it.
     */
    private MerchantDiscountRule discountRule;
    /**
     * The tabs_lay container inside the floating tab bar given to setFloatTabView. Its children
     * mirror the in-list tab row, index for index.
     */
    private LinearLayout floatTabLay;
    /**
     * Root of the floating tab bar. selectTab makes it visible before scrolling to a section.
     */
    private View floatTabView;
    /**
     * Header info from the last bound type-18 row. The add and delete authorization actions read
     * its current organization code, and deleteAuthorize writes the new count back into it.
     */
    private AuthorizeHeaderInfo mAuthorizeHeaderInfo;
	/** 订单价格(单位:元) */
    private double mOrderBaseTotalPrice;
    /**
     * The single coupon that is only partly used, if any. Its unused balance is returned when
     * another coupon is deselected, and it is reported as splitedCode and splitedRemainingAmount
     * by getResultData.
     */
    private MemberCoupon mSplitedCoupon;
	/** StatusBar + TitleBar Height */
    private Integer mStatusBarAndTitleBarHeight;
    /**
     * Description text inside the floating coupon summary bar. Null until the scroll listener
     * inflates that bar, so updateSelectedCouponInfoBarFloat skips it until then.
     */
    private TextView mTxtSelectedCouponDescFloat;
    /**
     * Total-amount text inside the floating summary bar. Also null until first inflation.
     */
    private TextView mTxtSelectedCouponTotalFloat;
	/** 浮动的已选优惠券信息栏 */
    private View mViewSelectedCouponInfoBarFloat;
    /**
     * Maps member coupon code to the amount used, stored as a String. It is the set of chosen
     * coupons that getResultData writes out. It is created lazily when a type-28 or type-29 row
     * binds, or by setDefaultSelected.
     */
    private HashMap<String, String> mapResultMap;
	/** 原价不参与优惠（单位:元） */
    private double notDiscountAmount;
	/** 当前选择的优惠劵金额(单位:元) */
    private double selectedCouponAmount;
	/** 已选择的优惠金额(单位:元) */
    private double selectedDiscountAmount;
	/** 已选择的代金券金额(单位:元) */
    private double selectedVoucherAmount;
    private LinearLayout tabLay;
    /**
     * Row view of the type-22 tab strip. scrollHandler reads its height as the offset that keeps a
     * section below the tab bar.
     */
    private View tabView;
	/** 是否只选代金券(默认选择优惠券) */
    private boolean mSelectVoucherOnly = false;
	/** 选择的优惠券总和  */
    private double selectCouponAmount = 0.0;
	/** 选择的优惠金额总和  */
    private double selectDiscountAmount = 0.0;
    /**
     * Maps list position to the MemberCoupon of each type-28 row. setDefaultSelected fills it.
     * getView reads the coupon from here rather than from item.object, so type-28 rows need that
     * method to have run.
     */
    private Map<Integer, MemberCoupon> mCouponMap = new HashMap<>();

    private LayoutInflater mInflater;

	/**
	 * The caller's own list, not a copy. The delete callbacks remove items from it directly and
	 * then call notifyDataSetChanged.
	 */
	private volatile List<PullListItem> m_items;
	/**
	 * Null when the two-argument constructor is used. selectTab with scrolling and scrollHandler
	 * need it.
	 */
	private PullDownListView m_listView;
	/**
	 * Index of the highlighted tab. The type-22 bind colors the tab at this index as active.
	 */
	private int selectTab=0;
	/**
	 * Cached pixel height of the tab strip. 0 means it has not been measured yet; scrollHandler
	 * fills it on first use.
	 */
	private int tabWiewHeight=0;
	/**
	 * Once true, later binds of the type-22 row no longer relabel the tabs, so tab texts are
	 * applied only once per adapter.
	 */
	private boolean bTabsSeted=false;

    /**
     * Assigned only in the three-argument constructor, from InitData. When true, every price field
     * shows the block_price string instead of an amount.
     */
    private boolean mShouldBlockPrice;

	/** 提示文案 */
    private String mCouponAndVoucherTips = "";

	/** 是否直付 */
    private boolean isDirectPay = false;
	/**
	 * Minimal constructor. It sets no list view and no scroll listener, and leaves
	 * mShouldBlockPrice false, so tab scrolling cannot be used with an adapter built this way.
	 */
	public CommonAdapter(Activity context, List<PullListItem> vectorItems){
		this.mInflater = LayoutInflater.from(context);
		this.m_items = vectorItems;
        this.context = context;
	}
    /**
     * Hosting Activity. Several paths cast it to CommonListActivity or BaseActivity, or use
     * getParent(), so the host must be of those kinds for those rows.
     */
    private Activity context;
/**
 * Constructor for tabbed lists. It registers the scroll listener that keeps the highlighted tab in
 * step with scrolling, and reads the price-blocking setting.
 */
public CommonAdapter(Activity context, List<PullListItem> vectorItems, PullDownListView lv){
		this.mInflater = LayoutInflater.from(context);
		this.m_items = vectorItems;
		this.m_listView=lv;
		this.m_listView.setFloatingViewScrollListener(scrollListenter);
        this.context=context;
        mShouldBlockPrice = InitData.shouldBlockWholesalePrice();
	}
    /**
     * Maps tab name to TabInfo. Hashtable enumeration order is unspecified, so the scroll code
     * compares tab index values rather than relying on the order it sees them in.
     */
    private Hashtable<String,TabInfo> m_tabList;

	/**
	 * Last first-visible position seen, used to ignore repeated scroll callbacks. It starts at -1
	 * so that the first callback is always processed.
	 */
	private int m_firstVisibleItem=-1;
	private ArrayList<TabInfo> m_temps=new ArrayList<TabInfo>();

	// Keeps the selected tab in sync with the tab sections visible in the list
	private PullDownListView.IFloatingViewScrollListener scrollListenter=new PullDownListView.IFloatingViewScrollListener(){
		@Override
		public void onScroll(int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {
			// Without tabs there is nothing to highlight. An unchanged first-visible row means the
			// highlighted section cannot have changed either.
			if(m_tabList==null || m_tabList.size()<=0 || m_firstVisibleItem==firstVisibleItem)
				return;

			m_firstVisibleItem=firstVisibleItem;
			m_temps.clear();
			Enumeration<TabInfo> valse=m_tabList.elements();
			// i and j hold the highest tab index whose section starts at or above the first
			// visible row, and that section's row. k and l hold the lowest tab index whose section
			// start and the three rows after it all fit inside the visible window.
			int i=-1,j=-1,k=-1,l=-1;

			int lastItem=firstVisibleItem+visibleItemCount;
			while(valse.hasMoreElements()){
				TabInfo tab=valse.nextElement();
				if(tab==null)continue;
				if(tab.getTabItemIndex()<0) continue;
				int tabItemIndex=tab.getTabItemIndex();
				int tabIndex=tab.getIndex();
				// Section already scrolled past or starting exactly at the top. The latest such
				// section is the one being read.
				if(firstVisibleItem>=tabItemIndex){
					if(tabIndex>i){
						i=tabIndex;
						j=tabItemIndex;
					}
				}

				// Applies only when more than four rows are visible. Example: first=10 and count=8
				// give last=18; a section at row 12 qualifies because 12+3=15 is at most 18, while
				// one at row 16 does not.
				if(visibleItemCount>4 && (firstVisibleItem<=tabItemIndex && lastItem>=tabItemIndex+3)){
					if(k<0 || tabIndex<k){
						k=tabIndex;
						l=tabItemIndex;
					}
				}
			}
			int index=i;
            // Runs when the passed section starts above the window and a fully visible section
            // starts inside it. Example: i=2 at row 5, k=3 at row 12, first=10; then k-i=1 is
            // positive, so index becomes i+1=3.
            if(j<firstVisibleItem && l>=firstVisibleItem){
				if(i<0 || k-i<=0){
					index=k;
				}else{
					index=i+1;
				}
			}
			// Highlight only, with no scrolling, so reacting to the user's own scroll does not
			// move the list again.
			if(index>=0 && selectTab!=index){
				selectTab(index, false);
			}
		}
	};

	/**
	 * Made with the default constructor, so it runs on the looper of the thread that built the
	 * adapter. selectTab sends it a delayed message whose obj is the tab's item index; the handler
	 * corrects the list position after the first jump has been laid out.
	 */
	private final Handler scrollHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Drops queued messages with the same what, so only the newest correction takes
			// effect.
			removeMessages(msg.what);
			// tabView is captured when the type-22 row is inflated. Its height is read once and
			// then cached.
			if(tabWiewHeight==0)
				tabWiewHeight=tabView.getHeight();
            int tabIdx = (Integer)msg.obj;

            int top = 0;
            View v = m_listView.getChildAt(0);
            if(v != null)
                top = v.getTop();
            int index = m_listView.getFirstVisiblePosition();
            Enumeration<TabInfo> em = m_tabList.elements();
            while(em.hasMoreElements()){
                TabInfo tabInfo = em.nextElement();
                tabInfo.getFlagView();
                tabInfo.getFlagViewFloat();
            }

            // Jumps again when the row after the section start is not first on screen, or when its
            // top is more than 5 px away from the tab strip height. Example: tabIdx=7 with a 100
            // px strip targets row 8 at an offset of 101 px.
            if(index != tabIdx+1 || Math.abs(top -tabWiewHeight)>5){
                m_listView.setSelectionFromTop(tabIdx + 1, tabWiewHeight+1);
            }
			// Only the tab bar currently on screen needs repainting to show the new highlight
			// colors.
			if(m_listView.isFloatViewFloating()){
				if(floatTabLay!=null)
					floatTabLay.invalidate();
			}else{
				if(tabLay!=null) tabLay.invalidate();
			}
			Log.d("maplink","tabWiewHeight:"+tabWiewHeight );
		}
	};

    public View.OnClickListener Listener = new View.OnClickListener() {
        private Object object;

        /**
         * 传进来 ViewHolder
         *
         * @param object ViewHolder
         */
        public void setViewHoulder(Object object) {
            this.object = object;
        }

        @Override
        public void onClick(View view) {

        }
    };


    /**
     * First switch: when convertView is null, inflate the layout for item.type, look up its
     * children into a new holder and store the holder as the view tag. Otherwise reuse the stored
     * holder. Second switch: bind on viewHolder.type, with each case checking item.type again
     * before casting item.object.
     */
    @Override      
    public View getView(int position, View convertView, ViewGroup parent) {
    	
      ViewHolder viewHolder = null;
      PullListItem item = m_items.get(position);

      //各种ITEM类型的initialize
      if (null == convertView) {
    	  // Each case must also assign the holder to viewHolder and set it as the tag, because the
    	  // recycle branch below only reads that tag back.
    	  switch(item.type)
    	  {
    	  case 0://图片
    	  {
    		  PictureHolderView viewHolder4 = new PictureHolderView();
    		  viewHolder = viewHolder4;
      		  // Most layouts are inflated through JJHUtil.inflateView with the application
      		  // context, while a few use mInflater. Listeners are attached afterwards either way.
      		  convertView = JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_common_image_item);
      		  LImageView imgView = (LImageView) convertView.findViewById(R.id.common_icon_record);
      		  viewHolder4.imageView = imgView;
      		  viewHolder.type = item.type;
      		  convertView.setTag(viewHolder);
    	  }
    	  break;
    	  case 2://商家类型
    	  // Types 2 and 34 share one merchant layout. The row's click view is handled by the
    	  // merchant_record_relayout case, which reads the row position from its tag and tells the
    	  // two types apart there.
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
    		  // Wired once at inflation, since the listener does not change. Only the position tag
    		  // is refreshed on each bind.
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
    		    // This outer container exists in some layouts only, hence the null check. It
    		    // shares the onClick handler and sends its clicks to the recommend_record_relayout
    		    // case.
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
      		// The strike-through flag is set once at inflation and stays with the view when it is
      		// recycled.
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
   			    // Type 8, awaiting appraisal. Its click opens the appraisal screen through the
   			    // appraise_record_relayout case.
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
      		// Header for merchant comments with four filter buttons. The binding step tags all
      		// four with the same header info, and onClick lets their cases fall through to one
      		// request.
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
      		// Introducer summary header. It holds the profit filter buttons, the time and type
      		// filter pickers, the organization picker, the withdraw button and the
      		// include-secondary toggle.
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
   	    	// Type 19 holds a single text row, whose item.object is an HTML string.
   	    	viewHolder16.textView = (TextView) convertView.findViewById(R.id.string_view); 
      		convertView.setTag(viewHolder);  
      	  }
      	  break;
          case 20:
           {	  
          	LImageView imageView;
            PublicProdcutHolder viewHolder17 = new PublicProdcutHolder();
           	viewHolder = viewHolder17;
           	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_public_product_item);
           	viewHolder17.name = (TextView) convertView.findViewById(R.id.pub_product_name);   
           	viewHolder17.remark = (TextView) convertView.findViewById(R.id.pub_product_remark); 
           	viewHolder17.price = (TextView) convertView.findViewById(R.id.pub_product_price);  
           	viewHolder17.priceUnit = (TextView) convertView.findViewById(R.id.pub_product_price_unit);  
       		imageView = (LImageView) convertView.findViewById(R.id.pub_product_image); 
         	viewHolder17.imageView = imageView;
         	viewHolder17.merchanList = (TextView) convertView.findViewById(R.id.pub_product_merchants_list);
         	convertView.setTag(viewHolder);  
          }
          break;
          case 21:
           {	  
          	LImageView imageView;
          	ProdcutSimpleHolder viewHolder19 = new ProdcutSimpleHolder();
           	viewHolder = viewHolder19;
           	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_product_simple_item);
           	viewHolder19.name = (TextView) convertView.findViewById(R.id.product_txt_name);   
           	viewHolder19.remark = (TextView) convertView.findViewById(R.id.product_txt_remark); 
           	viewHolder19.price = (TextView) convertView.findViewById(R.id.product_txt_price);  
           	viewHolder19.priceUnit = (TextView) convertView.findViewById(R.id.product_txt_price_unit);  
           	viewHolder19.originalPrice = (TextView) convertView.findViewById(R.id.product_txt_original_price);  
       		viewHolder19.originalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
       		imageView = (LImageView) convertView.findViewById(R.id.product_image); 
         	viewHolder19.imageView = imageView;
         	viewHolder19.productInfo = (TextView) convertView.findViewById(R.id.product_btn_info);
         	convertView.setTag(viewHolder);  
          }
          break;
          case 22:
           {	  
          	// Type 22 is the tab strip. Its children are tab cells; the binding step labels them
          	// and links them to TabInfo entries.
          	TabsHolder viewHolder20 = new TabsHolder();
           	viewHolder = viewHolder20;
           	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_tabs_item);
           	viewHolder20.tablay = (LinearLayout) convertView.findViewById(R.id.tabs_lay);
           	viewHolder20.tabView = convertView;
           	convertView.setTag(viewHolder);
           	// Saved so that scrollHandler can read the strip's height when it places a section.
           	tabView = convertView;
          }
          break;
          case 23:
          {	  
      			TabHolder viewHolder21 = new TabHolder();
      			viewHolder = viewHolder21;
            	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_tab_item);
            	// Type 23 marks the start of a section. It optionally shows the section name.
            	viewHolder21.lay = convertView;
            	viewHolder21.lay_name = convertView.findViewById(R.id.tab_lay_name);
            	viewHolder21.tag = (TextView) convertView.findViewById(R.id.tab_txt_name); 
            	convertView.setTag(viewHolder);
          }
          break;
          case 25:
          {	  
         	LImageView imageView;
         	MerchantPictureHolder viewHolder22 = new MerchantPictureHolder();
          	viewHolder = viewHolder22;
          	convertView =  JJHUtil.inflateView(context.getApplicationContext(), R.layout.view_merchant_simple_item);
          	viewHolder22.name = (TextView) convertView.findViewById(R.id.merchant_s_txt_name);   
      		imageView = (LImageView) convertView.findViewById(R.id.merchant_s_image); 
        	viewHolder22.imageView = imageView;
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
           	// Type 26 is a spacer whose height comes from item.object on each bind.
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
        	// Type 28 is a selectable coupon row. Expanding the description and checking the
        	// coupon are handled separately.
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
        	// The parent of the amount text serves as the anchor whose on-screen position decides
        	// whether the floating summary bar is shown.
        	viewHolder26.mLayoutCouponSelectedInfo = (View)viewHolder26.coupon_selected_txt_coupon_amount.getParent();
        	TextView txtTips = (TextView)convertView.findViewById(R.id.txt_coupon_and_voucher_tips);
        	// The hint is applied only when the row is inflated, not on each bind.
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
	     	
	     	// Both discount option rows are clickable. Their tags carry the rule object, but the
	     	// click cases only check the tag's type and then work on the discountRule field.
	     	viewHolder27.dicount_selection_relayout_first.setOnClickListener(this);
	     	viewHolder27.dicount_selection_relayout_kickback.setOnClickListener(this);
	     	viewHolder27.dicount_selection_relayout_first.setTag(item.object);
	     	viewHolder27.dicount_selection_relayout_kickback.setTag(item.object);
        }
        break;
        
        case 31:
        case 35:
        {
        	// Types 31 (regular orders) and 35 (car orders) share the order-list layout. The whole
        	// row opens order detail through the my_order_list_lay case.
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
            // The action and QR-code buttons report to the hosting CommonListActivity rather than
            // to this adapter, so these rows need that host class.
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
        	// The layout is chosen by whether this first coupon is a cash coupon: the voucher
        	// layout or the coupon layout.
        	CouponInfo coupon = (CouponInfo) item.object;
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
    		  
    	   couponHolder.coupon_lay_3 = ((RelativeLayout) convertView.findViewById(R.id.coupon_lay_3));
    	   if(coupon.mIsCashCoupon){
    	   		// The mark text and bottom layout are looked up only in the voucher layout.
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
			// The whole favorites row is clickable. Its tag is the holder, whose mPosition the
			// layout_favorites_product case uses to find the product.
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
			// The order-code title and both action buttons are handled by this adapter. The
			// binding step tags each with the PeccancyData.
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
			// The ledger row itself is clickable. The binding step stores the ledger under the
			// R.id.layout_cash_ledger tag key, so the holder tag is kept.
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
			// The funds row is clickable. Only a source type of 101 leads anywhere, where it opens
			// the order info dialog.
			holder.mItemView.setOnClickListener(this);
			convertView.setTag(viewHolder);
		}
		break;
		// Every item type must have a case here. An unlisted type leaves convertView and
		// viewHolder null.
		default:
			break;
    	  }
      } else {
        // Recycled view: getItemViewType returns item.type, so the framework hands back a view
        // inflated for the same type.
        viewHolder = (ViewHolder) convertView.getTag();  
      }
      // Resets visibility, since a recycled view may have been hidden.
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
              // Loads with a known width and height, a large loading bitmap for both the loading
              // and the failed state, and horizontal scaling, so the image fits the row width.
              map.display(viewHolder4.imageView,info.picUrl,info.width,info.height,bm, bm,BitmapDisplayConfig.DisplayScaleType.horizontal);
		  }
		  break;
	  case 34:
	  case 2:
		  if ( item.type == 2 || item.type == 34)
		  {
			  MerchantInfo info = (MerchantInfo) item.object;
			  ViewMerchentHolder viewHolder2 = (ViewMerchentHolder) viewHolder;
			  viewHolder2.name.setText(info.getMerchantName());
			  // The area address is preferred; the zone text is shown only when no address is
			  // present.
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
			  // Shown only when the amount parses to more than 1, rounded to a whole number and
			  // given a "/起" suffix for mType 1 or "/人" otherwise. Example: "58.6" becomes
			  // "￥59/人". Empty or unparsable input hides the field.
			  String perCapitaConsumeMoney = info.getPerCapitaConsumeMoney();
			  try {
				  if (StringUtil.isEmpty(perCapitaConsumeMoney)) {
					  viewHolder2.percapita.setVisibility(View.INVISIBLE);
				  } else {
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
			  // labelcount counts the visible badges. Each badge takes 17 dp from a 175 dp name
			  // width. Example: 3 badges give (175-51)=124 dp times the screen density.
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
				  viewHolder2.name.setMaxWidth((int) ((175-labelcount*17)*sd));
			  }
			  else
			  {
				  // Effectively removes the width limit when no badges are shown.
				  viewHolder2.name.setMaxWidth(2000);
			  }
			  // Stores the row position as a boxed Integer; the click case cast requires an
			  // Integer.
			  viewHolder2.clickView.setTag(Utility.convertInt(position));
			  finalBitmap.display(viewHolder2.picture, info.getMerchantUrl());
		  }
		  break;
	  case 3://商品
		  // Binds public products. The check also accepts item type 4.
		  if (item.type == 3 || item.type == 4) {
			  	PublicProductInfo info = (PublicProductInfo) item.object;
			  	ViewProductHolder viewHolder2 = (ViewProductHolder) viewHolder;
			  	viewHolder2.name.setText(info.getProductName());
			  	viewHolder2.content.setText(info.getNotice());//简介
			  	// With price blocking on, the price text is replaced while the unit is still
			  	// shown.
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
			  // With tags present, up to three are shown in place of the description. The loop
			  // exits at index 3, and an empty first tag is hidden.
			  ArrayList<String> tags = info.getTags();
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
			  
			  // The struck-out original price appears only when it is higher than the current
			  // price. Example: price "80" and original "100" show "￥100". Unparsable values hide
			  // it.
			  try {
				  if (StringUtil.isEmpty(info.getOriginalPrice())) {
					  viewHolder2.originalPrice.setVisibility(View.GONE);
				  } else {
					  double actualPrice = Utility.convertDouble(info.getPrice());
					  double originalPrice = Utility.convertDouble(info.getOriginalPrice());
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
			  
			  // The product layout's tag is the MerchantProductInfo itself, which the
			  // product_record_relayout click case requires.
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
		    	// The return button appears only when getCanReturn is positive. A return status of
		    	// 0 or above means a request exists: 0 or 1 pending, 2 succeeded, 3 failed.
		    	if ( info.getCanReturn() > 0 )
		    	{
		    		viewHolder5.applyreturn.setVisibility(View.VISIBLE);
		    		if ( info.getReturnStatus() >= 0 )
		    		{
		    			viewHolder5.applyreturn.setEnabled(true);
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
		    			// Clicking a request that exists routes to loadReturnStatus in onClick,
		    			// because its status is not negative.
		    			viewHolder5.applyreturn.setOnClickListener(this);
		    			viewHolder5.applyreturn.setTag(Utility.convertInt(position));
		    		}
		    		else
		    		{
		    			// With no request yet, the button is orange. It is disabled once the
		    			// return window has expired; otherwise it opens ApplyReturnActivity.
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
			   	// Falls back from member name to member code to "*". Masks as first char + "**" +
			   	// last char; "Alice" gives "A**e" and "*" gives "***".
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
			   	String str = name.charAt(0) + "**" + name.charAt(name.length()-1);
			   	viewHolder7.name.setText(str);
				viewHolder7.time.setText(info.getAppraiseTime());
				viewHolder7.ratingbar.setRating(info.getScore());
				// When a brief version exists, the arrow toggles between brief and full text. The
				// arrow's tags carry the comment info and, under the comment_txt_comment key, the
				// text view to update.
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
				// Replies are joined with newlines behind the five-character merchant-reply label.
				// Span 0..5 colors exactly that label.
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
				// One decimal plus the points suffix; for example 4.0 shows "4.0分".
				viewHolder8.score.setText(String.format("%.1f",info.getScore())+"分");
				viewHolder8.ratingbar.setRating(info.getScore());
				viewHolder8.total.setText(context.getString(R.string.string_all)+"("+info.getTotalCount()+")");
				viewHolder8.good.setText(context.getString(R.string.string_good_comment)+"("+info.getGoodCount()+")");
				viewHolder8.communis.setText(context.getString(R.string.string_communis_comment)+"("+info.getCommunisCount()+")");
				viewHolder8.notgood.setText(context.getString(R.string.string_notgood_comment)+"("+info.getNotgoodCount()+")");
				//过滤器 all,good,communis,notgood
			    String filter = info.getFilter();
			    Button selButton=null;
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
			    // All four share the header info as their tag. The onClick cases fall through so
			    // that one request is sent with the chosen filter.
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
				  	// Secondary introducers do not see the profit totals. Their parent rows are
				  	// hidden instead of being filled.
				  	if(InitData.getIsSecondaryIntroducer()){
				  		((View)viewHolder10.sumprofits.getParent()).setVisibility(View.GONE);
				  		((View)viewHolder10.confirmedprofits.getParent()).setVisibility(View.GONE);
				  	}else{
				  		String totalProfits = info.getTotalProfits();
					  	if (StringUtil.isEmpty(totalProfits)){
					  		// An empty total shows as "0.00" rather than a blank field.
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
					// The stored English filter names are turned into display labels through the
					// TimeFilter and RecordState enums.
					String filterDescString = IntroducerInfo.TimeFilter.getByEnName(info.getFilter()).getChnName();
					viewHolder10.introducer_txt_time_filter.setText(filterDescString);
					String statefilterDesc = ConsumptionRecord.RecordState.getByEnName(info.getStateFilter()).getChnName();
					viewHolder10.introducer_txt_type_filter.setText(statefilterDesc);
					viewHolder10.introducer_lay_time_filter.setOnClickListener(this);
					viewHolder10.introducer_lay_time_filter.setTag(info);
					// The filter layouts carry the info and, under their own id as key, the text
					// view that the picker dialog updates.
					viewHolder10.introducer_lay_time_filter.setTag(R.id.introducer_lay_time_filter, viewHolder10.introducer_txt_time_filter);
					viewHolder10.introducer_lay_type_filter.setOnClickListener(this);
					viewHolder10.introducer_lay_type_filter.setTag(info);
					viewHolder10.introducer_lay_type_filter.setTag(R.id.introducer_lay_type_filter, viewHolder10.introducer_txt_type_filter);
					viewHolder10.extractButton.setOnClickListener(this);
					viewHolder10.extractButton.setTag(info);
					boolean withdrawable = false;
					boolean showImageCheckAllOrders = false;
					// The screen's "mode" extra decides withdrawals. In mode 1 they are allowed
					// only for a non-secondary introducer whose KEY_IS_MAIN_INTRODUCER preference
					// is false. Mode 3 allows them and shows the include-all-orders toggle. Any
					// other mode allows neither.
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
						// isExtract 0 offers the withdraw button. Otherwise the description shows
						// the apply_cash_desc text with "%1" replaced by extractTime.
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
						// The toggle shows "1" in the includeSecondaryIntro extra as checked. The
						// hosting CommonListActivity handles its clicks.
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
					// The organization block is hidden in both branches. With organizations
					// present, the current name is still resolved and the picker and authorize
					// button are wired.
					if (null==orgs||orgs.size() <= 0) {
						viewHolder10.lay_organizations.setVisibility(View.GONE);
					} else {
						String currentOrgCode = info.getCurrentOrgCode();
						if (StringUtil.isEmpty(currentOrgCode)) {
							currentOrgCode = "";
						}
						viewHolder10.lay_organizations.setVisibility(View.GONE);
						int siz = orgs.size();
						// Starts with the first organization's name and switches to the entry
						// whose code equals the current code. An empty current code becomes "" so
						// that equals can be called.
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
			    	// Direct-pay records carry the literal product name "DirectPay", so the
			    	// merchant name is shown instead when one exists.
			    	if("DirectPay".equals(info.mProductName) && !StringUtil.isEmpty(info.getMerchantName())) {
			    		viewHolder11.productName.setText(info.getMerchantName());
			    	} else {
			    		viewHolder11.productName.setText(info.mProductName);
			    	}
			    	viewHolder11.memberName.setText(info.getMemberName());
			    	viewHolder11.time.setText(info.getConsumTime());
			    	// Secondary introducers see no profit column. For others, commas are stripped
			    	// before formatting, and empty becomes "0".
			    	if(InitData.getIsSecondaryIntroducer()){
			    		((View)viewHolder11.profit.getParent()).setVisibility(View.GONE);
			    	}else{
			    		String profit = info.getIntroducerProfit();
				    	if (StringUtil.isEmpty(profit)){
				    		profit = "0";
				    	}else{
				    		profit= BaseActivity.getSimpleDoubleString(profit.replace(",", ""), 0.0);
				    	}
				    	viewHolder11.profit.setText(profit);
			    	}
			    	// The introducer name column appears only when the list includes secondary
			    	// introducers' orders.
			    	if("1".equals(context.getIntent().getStringExtra("includeSecondaryIntro"))){
			    		viewHolder11.introducerName.setText(info.mIntroducerName);
			    		((View)viewHolder11.introducerName.getParent()).setVisibility(View.VISIBLE);
			    	}else{
			    		((View)viewHolder11.introducerName.getParent()).setVisibility(View.GONE);
			    	}
			    	// The "All" state is a filter value, not an order state, so it leaves the
			    	// state text as it was. The known states get green, orange or red.
			    	ConsumptionRecord.RecordState state= ConsumptionRecord.RecordState.getByEnName(info.getOrderState());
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
						// The receive button is enabled and wired only for a gift that is neither
						// received nor expired. Its tag is the gift, which the gift_button_receive
						// case needs.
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
		        // The value text may contain HTML markup, so it is parsed before display.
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
						  // Unlike the introducer header, there is no empty check here, so the
						  // current organization code must be non-null whenever organizations are
						  // present.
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
					  // Remembered for the add and delete authorization actions, which need the
					  // current organization and update the count.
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
					  // An empty string hides the row; any other text is rendered as HTML.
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
        		// INVISIBLE keeps the row's layout space when there are no merchants. Otherwise
        		// "%1" in the template becomes the merchant count.
        		if ( info.getMerchantCount() <= 0 )
        			viewHolder17.merchanList.setVisibility(View.INVISIBLE);
        		else
        		{
        			String strTxt = context.getString(R.string.string_pub_public_all_merchants);
        			strTxt = strTxt.replace("%1", ""+info.getMerchantCount());
        			viewHolder17.merchanList.setText(strTxt);
        		}
        		// Same sized loading as the picture row, using the first image's dimensions.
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
        		// Same rule as the merchant product row: the original price shows only when it is
        		// above the current price.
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
        		
        		// The info button's tag is the ProductExtendInfo, which the product_btn_info case
        		// reads to route by merchant type.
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
        		  // Tabs are labeled once, and only after setTabList, because TabInfo entries are
        		  // looked up by tab text. An empty tab list hides the strip.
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
        				  // Only as many tabs as there are prebuilt child cells are shown.
        				  // Example: 6 names and 4 cells show 4, and the loop below hides any
        				  // cells beyond the names.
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
	        				  // Gives each TabInfo its flag and text views, so selectTab can
	        				  // recolor tabs without binding again.
	        				  TabInfo info = m_tabList.get(txt);
	        				  if ( info != null )
	        				  {
	        					  info.setFlagView(flag);
	        					  info.setTextView(v1);
	        				  }
	        				  View button = v.findViewById(R.id.tab_button);
	        				  if ( button != null )
	        				  {
	        					  // The tab name is the button's tag; the tab_button click case
	        					  // uses it to look up the TabInfo.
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
        		  // A section marker can hide its name and then act only as a position anchor.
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
          		 // item.object is a height in dp, converted by screen density. Example: 10 dp at
          		 // density 3.0 gives 30 px.
          		 int h = (Integer)item.object;
            	 GapHolder viewHolder23 = (GapHolder)viewHolder;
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
        		  // The amount is shown as received, without numeric parsing, unlike the type-2
        		  // rows.
        		  if(StringUtil.isEmpty(perCapita)){
        			  viewHolder22.percapita.setVisibility(View.GONE);
        		  }else{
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
        		  // Scores of 0.5 or below hide the stars and number but keep their space. Higher
        		  // scores show one decimal; for example 4.0 gives "4.0分".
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
        		  // Same badge width rule as type 2 but wider: 318 dp minus 20 per badge. Example:
        		  // 2 badges give 278 dp times density.
        		  if ( labelcount> 0 )
      			  {
      				  float sd = SystemUtil.getScreenDensity(context);
      				  viewHolder22.name.setMaxWidth((int) ((318-labelcount*20)*sd));
      			  }
      			  else
      			  {
      				  viewHolder22.name.setMaxWidth(2000);
      			  }
        		  // The image opens the extra pictures only when some exist. Otherwise its click
        		  // listener is cleared, so a recycled row does not keep an old target.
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
        		  // The publish time is colored in one color and the rest in another. pos1 marks
        		  // the end of the time, so the separator falls into the second span.
        		  String  snotice = notice.getPublisTime();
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
        		  // Binding a coupon row can be the first use of the coupon map, so it is created
        		  // here when missing.
        		  if ( mapResultMap == null )
        		  {
        			  mapResultMap = new HashMap<String,String>();
        		  }
        		  // The coupon comes from mCouponMap by position, which setDefaultSelected fills.
        		  MemberCoupon coupon = mCouponMap.get(position);
        		  final MemberCouponHolderView viewHolder25 = (MemberCouponHolderView)viewHolder;
        		  viewHolder25.title.setText(coupon.getCouponName());
        		  String couponDes = coupon.getCouponDes();
        		  // Collapsed: one line, 20 dp tall, with text longer than 18 chars cut to 18 and
        		  // given "...". Expanded: room for three lines, shrunk back to one line when the
        		  // text has 18 chars or fewer.
        		  if(!coupon.isExpand()){
    					viewHolder25.des.setMaxLines(1);
    					viewHolder25.img_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
    					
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
    				
        		  // Both ends equal to the unlimited-time text show that text once instead of a
        		  // date range.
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
        			  // Amounts of six or more characters widen the amount field from 60 dp to 80
        			  // dp. From the index returned by getSimpleDoublelength to the end, the text
        			  // is drawn at 40% size.
        			  String money=BaseActivity.getSimpleDoubleString(coupon.getFreeAmount(), 0.0);
        			  BaseActivity.getSimpleDoublelength(money, 0.0);
        			  if(money.length()>=6){
        				  ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)viewHolder25.amount.getLayoutParams();
              			lp.width = DensityUtil.dip2px(context, 80);
              			viewHolder25.amount.setLayoutParams(lp);
        			  }else{
        				  ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)viewHolder25.amount.getLayoutParams();
                			lp.width = DensityUtil.dip2px(context, 60);
                		viewHolder25.amount.setLayoutParams(lp);
        			  }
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
        		  // Used and remaining amounts are shown only for a multi-use coupon that is
        		  // split. The balance is floored at 0; for example free 50 and using 30 show 20.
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
        		  // The row's tag is the coupon, and the checkbox is stored under its own id key.
        		  // The coupon_selection_relayout case needs both.
        		  viewHolder25.couponLay.setTag(coupon);
        		  viewHolder25.couponLay.setOnClickListener(this);
        		  // The position is the tag so the expand listener can find the coupon in
        		  // mCouponMap. A new listener, holding this holder, is attached on every bind.
        		  viewHolder25.coupon_txt_layout.setTag(position);

        		  viewHolder25.coupon_txt_layout.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					switch(v.getId()){
        					case R.id.coupon_txt_layout:
        						// The toggled flag is stored on the coupon so that later binds
        						// draw the same state. The height animates over 300 ms from the
        						// current height.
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
        							viewHolder25.des.setMaxLines(3);
        							Log.e("CommonAdapter", "isExpand>>>>"+"展开"+coupon.getCouponDes());
        							viewHolder25.img_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
        							deltaValue = viewHolder25.des.getLineHeight()*3 - startValue;
        						}else{
        							Log.e("CommonAdapter", "isExpand>>>>"+"收取");
        							viewHolder25.des.setMaxEms(18);
        							viewHolder25.des.setMaxLines(1);
        							viewHolder25.img_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
        							deltaValue = DensityUtil.dip2px(context, 20) - startValue;
        						}
        						// Only descriptions longer than 18 chars animate. On collapse, the
        						// shortened text is set at the end of the animation, so the full
        						// text stays visible while it shrinks.
        						if(coupon.getCouponDes().length()>18){
        							final int i = deltaValue;
        							Animation animation = new Animation() {
        								@Override
        								protected void applyTransformation(float interpolatedTime, Transformation t) {
        									viewHolder25.des.setHeight((int) (startValue + i * interpolatedTime));
        									ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams)viewHolder25.des.getLayoutParams();
        									lp.height = (int) (startValue + i * interpolatedTime);
        									viewHolder25.des.setLayoutParams(lp);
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
        		  // The template's "%m" is replaced by the amount still allowed. The template
        		  // switches between coupon and voucher wording.
        		  String s = context.getString(mSelectVoucherOnly ? R.string.string_voucher_selected : R.string.string_coupon_selected);
        		  String maxUsingCouponAmount;
        		  // Outside direct pay, the server's figure is used. In direct pay, the
        		  // voucher-only mode subtracts the coupons, and coupon mode subtracts the
        		  // vouchers. Example: base 200, discount 20, an increment rule of 10 per 100, no
        		  // vouchers: payable 180 gives 1 step, which gives "10".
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
					  // Amounts below one cent were zeroed just above, so the text shows 0 instead
					  // of a fraction of a cent.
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
				  // Keeps the floating bar's text in step with the row just bound.
				  updateSelectedCouponInfoBarFloat(maxUsingCouponAmount);
        		  // The previous listener is stored under a tag key and removed first, so
        		  // rebinding does not stack scroll listeners.
        		  Object oldScrollListener = viewHolder26.mLayoutCouponSelectedInfo.getTag(R.id.coupon_selected_txt_coupon_amount);
        		  if (oldScrollListener instanceof ViewTreeObserver.OnScrollChangedListener) {
        			  viewHolder26.mLayoutCouponSelectedInfo.getViewTreeObserver().removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) oldScrollListener);
        		  }
        		  // Shows the floating copy of the summary when the in-list row has scrolled above
        		  // the title bar.
        		  ViewTreeObserver.OnScrollChangedListener scrollChangedListener =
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
  									// Example: row at window y 150 with bars of 120 gives 30,
  									// which is not negative, so the row is still visible and the
  									// floating bar is hidden.
  									if (selectedCouponTotalBarLocation[1] - mStatusBarAndTitleBarHeight >= 0) {
  										floating = false;
  									}
  									// The floating bar is inflated from its ViewStub on first use.
  									// If the stub is gone, the layout it was inflated into is
  									// found instead.
  									if (mViewSelectedCouponInfoBarFloat == null) {
  										ViewStub totalBarStub = (ViewStub) context.findViewById(R.id.stub_coupon_total_bar);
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
  			    	  };
        		  viewHolder26.mLayoutCouponSelectedInfo.setTag(R.id.coupon_selected_txt_coupon_amount, scrollChangedListener);
        		  viewHolder26.mLayoutCouponSelectedInfo.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        	  }
        	  break;
        	  
          case 30:
        	  if ( item.type == 30 )
        	  {
        		  MerchantDiscountRule info = (MerchantDiscountRule)item.object;
        		  // Without setDefaultSelected, the first bind computes the automatic discount for
        		  // the rule's total and adopts the rule.
        		  if ( discountRule == null )
        		  {
        			  Log.e("getView","autoCalDiscount");
        			  selectDiscountAmount = info.autoCalDiscount(info.getTotalAmount());
        			  info.inited = true;
        			  discountRule = info;
        		  }
        		  final DiscountSelectedInfoHolderView viewHolder27 = (DiscountSelectedInfoHolderView)viewHolder;
        		  double firstTimeDiscount = discountRule.getFirstTimeDiscount();
        		  // The first-time discount row appears only when the discount is at least one
        		  // cent and no larger than the order price.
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
    					// A rule that cannot be combined with coupons shows the warning text;
    					// otherwise the notice is hidden.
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
 	        			// The kickback row appears only for "full" (spend-and-save tiers) or
 	        			// "rate" (percentage) rules.
 	        			viewHolder27.dicount_selection_relayout_kickback.setVisibility(View.VISIBLE);
 	        			String strDes = "";
 	        			if ( "full".equals(discountRule.getType()) )
 	        			{
 	        				Log.e("CommonAdapter", "适配器 满减模式");
 	        				viewHolder27.dicount_selection_txt_name_kickback.setText("超值满立减");
 	        				// Up to three tiers are listed, and tiers with a value or discount at
 	        				// or below 0.001 are skipped. Example: tiers 100/10 and 200/25 read
 	        				// "满100减10，满200减25".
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
 	        				// Only rates strictly between 0.001 and 1 are shown, times 10.
 	        				// Example: 0.85 reads "8.5 折".
 	        				if ( discountRule.getDiscountRate() > 0.001&&discountRule.getDiscountRate()<1.0 )
 	        				{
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
        	        
    	        	// The checkboxes mirror the rule's state, which the discount click cases
    	        	// change before they call notifyDataSetChanged.
    	        	viewHolder27.dicount_selection_checkbox_first.setChecked(discountRule.getIsSelectedFirst());
    	        	viewHolder27.dicount_selection_checkbox_kickback.setChecked(discountRule.getIsSelectedRate());
    	        	if(mShouldBlockPrice){
    	        		viewHolder27.discount_selected_txt_amount.setText(BaseActivity.getBlockMoneyString());
    	        		
    	        	}else{
    	        		// Shows the adapter's recomputed discount total, not the value seeded from
    	        		// JSON.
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
                    // A paid ticket order counts as ticketed only with both the flag and a
                    // non-empty code. UNKNOWN status falls back to the server's own text.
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
                      // Cart products are inflated fresh on every bind into the cleared container.
                      // Their presence hides the single-product name and price.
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
                    // Refund requests show the status in red; all other statuses use the secondary
                    // text color.
                    if (OrderStatus.REQUEST_REFUND == order.mOrderStatus) {
                    	statusColor = R.color.red;
                    } else {
                    	statusColor = R.color.secondary_text;
                    }
                    viewHolder28.my_order_status.setTextColor(context.getResources().getColor(statusColor));
                    
                    viewHolder28.mTxtOrderCode.setText("订单号:  " + order.getOrderCode());
                    
                    // An mAcceptanceOrRefusal of 2 shows the refusal reason. Otherwise merchant
                    // type 1 shows check-in and check-out, tickets show the usage date with its
                    // weekday, and the rest show the quantity.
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
                      // The quantity is forced to 1 for display when it is 0 or below, and the bad
                      // value is logged.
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

                    // With cart products, the first description line is hidden after all,
                    // whichever branch above filled it.
                    if (order.getProducts() != null && order.getProducts().size() > 0) {
                    	viewHolder28.mTxtOrderDesc1.setVisibility(View.GONE);
                    }else{
                    	viewHolder28.mTxtOrderDesc1.setVisibility(View.VISIBLE);
                    }
                    // The QR-code button depends on the server's state text equalling the literal
                    // paid-state string, so getOrderState must be non-null.
                    if(order.getOrderState().equals("已付款")){
                        viewHolder28.btn_order_qr_code.setVisibility(View.VISIBLE);
                        viewHolder28.btn_order_qr_code.setTag(order);

                    }else{
                        viewHolder28.btn_order_qr_code.setVisibility(View.GONE);
                    }
                    // Falls back from pay amount to need-pay amount to "0.01" when both are empty.
                    String total;
                    if (mShouldBlockPrice) {
                        total = context.getString(R.string.block_price);
                    } else {
                        total = order.getPayAmount();
                        if (StringUtil.isEmpty(total)) {
                            total = order.mNeedPayAmount;
                            if (StringUtil.isEmpty(total)) {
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
						// UNPAID offers action 1 only while the order is still valid, and shows
						// the expired text otherwise. UN_COMMENT always offers it. PAID offers it
						// when a refund is allowed.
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
                        	// For paid orders, renewal takes priority. Otherwise, an additional
                        	// daily-rent payment shows action 2 and removes the refund action.
                        	if (order.isRenewable()) {
                        		showAction2 = true;
                  				action2 = context.getString(R.string.renewal);
                        	} else if (order.mDailyRent != null && order.mDailyRent.shouldPayAddtionalAmount()) {
                    			showAction2 = true;
                    			action2 = context.getString(R.string.additional_amount_3);
                    			showAction1 = false;
                    		}
                        	break;
						default:
							break;
						}
						// Orders from a deleted merchant never show action 1.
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
							// When action 2 is unused, merchant type 3 orders that allow added
							// insurance reuse that button for the insurance payment.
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
                	// Only the unused tab's coupons are clickable. "unused" contains "used", which
                	// is why the amount choice below checks both substrings.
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
                	// Coupon type 41 shows a product-specific tag. Names over 10 chars keep their
                	// first 9; for example a 12-char name gives 9 chars plus " 专用". The date then
                	// moves down to 60 dp instead of 55 dp.
                	if(couponInfo.mCouponType == 41){
                		couponHolder.txt_product_coupon_tag.setVisibility(View.VISIBLE);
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
                	// Same collapse and expand layout rule as the coupon selection row. Here the
                	// flag lives on CouponInfo.isExpend.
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
                	// The description is set again here for both the collapsed and expanded
                	// states.
                	couponHolder.mTxtCouponNote.setText(couponInfo.mDesc);
                	
                	// A new listener is attached on each bind. It toggles isExpend and animates
                	// the height over 300 ms, only when the description is longer than 18 chars.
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
        							couponHolder.mTxtCouponNote.setMaxLines(3);
        							couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up));
        							deltaValue = couponHolder.mTxtCouponNote.getLineHeight() * 3 - startValue;
        							Log.e("CommonAdapter", "红包描述展开deltaValue"+deltaValue + "startValue>>"+startValue);
        						}else{
        							Log.e("CommonAdapter", "红包描述折叠");
        							couponHolder.mTxtCouponNote.setMaxEms(18);
        							couponHolder.mTxtCouponNote.setMaxLines(1);
        							couponHolder.coupon_arrow_down.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down));
        							deltaValue = DensityUtil.dip2px(context, 20) - startValue;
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
                	// The used tab shows the coupon's original amount; the others show its
                	// remaining free amount.
                	if (item.tab.contains("used") && !item.tab.contains("unused")) {
                		amount = couponInfo.mAmount;
                	} else {//未使用金额
                		amount = couponInfo.mFreeAmount;
                	}
                	if(!couponInfo.mIsCashCoupon){
                		// Only non-cash coupons show a minimum-spend line, such as "满100元可用".
                		couponHolder.txt_min_limit_use.setText("满"+BaseActivity.getSimpleDoubleString(Double.valueOf(couponInfo.minLimit), 0.0)+"元可用");
                	}
              		// The decimal part is shrunk to 40% from the index returned by
              		// getSimpleDoublelength, as in the selection row.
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
                	// A favorite can hold either a public or a merchant product. Only merchant
                	// products have an original price to compare.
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
                			// The cast binds before the multiplication, so the test is true for
                			// fractional prices. Example: 19.9 gives 1990 > 1900, so "%.2f" shows
                			// "19.90"; 20.0 gives "%.0f", which shows "20".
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
                    	// A final price of 0 or less hides the whole price group. A positive one
                    	// shows either the blocked text or the formatted number.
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
                    	// Public products show their price string as it is, with no original
                    	// price.
                    	favoriteProductHolder.mTxtNormalPrice.setVisibility(View.GONE);
						favoriteProductHolder.mTxtFinalPrice.setText(finalPrice);
                    	((ViewGroup) favoriteProductHolder.mTxtFinalPrice.getParent()).setVisibility(View.VISIBLE);
                    }
                    
                    // An empty unit falls back to yuan.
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
				    	// Car orders get their status, action and description text from
				    	// CarOrderData. The price views are hidden.
				    	final CarOrderData order = (CarOrderData) item.object;
				    	final MyOrderListHolderView viewHolder28 = (MyOrderListHolderView) viewHolder;
				    	viewHolder28.my_order_name.setText(order.mCarName);
						viewHolder28.mTxtOrderCode.setText("订单号:  " + order.mOrderCode);
		                viewHolder28.mTxtOrderDesc1.setText("车牌号："+order.mCarPlate);
		            	viewHolder28.mTxtOrderDesc2.setVisibility(View.GONE);
		                viewHolder28.clickView.findViewById(R.id.txt_my_order_price).setVisibility(View.GONE);
		                viewHolder28.my_order_price.setVisibility(View.GONE);
					    String status = order.getOrderStatus();
					    String action = order.getOrderAction();
					    String desc = order.getOrderDesc();
		                viewHolder28.my_order_status.setText(status);
		                viewHolder28.mTxtOrderDesc3.setText(desc);
		                viewHolder28.mTxtOrderDesc3.setVisibility(View.VISIBLE);
		                // After the car is picked up, the order start time is shown instead of the
		                // order time.
		                if (order.isGetCar()) {
		                    viewHolder28.my_order_time.setText("开始时间:  " + order.mOrderBeginTime);
		                } else {
		                    viewHolder28.my_order_time.setText("下单时间:  " + order.mOrderTime);
		                }
				        // A null action hides the button. Otherwise its tag is the order, for the
				        // hosting CommonListActivity's handler.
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
			// Status 1 or 2 offers self-handling, with action 1 for proxy handling. 10 or 11
			// offers calling the agent, and 20 offers confirming the case as handled. Any other
			// status hides both buttons.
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
			// The amount is formatted with 0.01 as the fallback value, then given the yuan suffix.
			peccancyHolder.mTxtPeccancyAmount.setText(BaseActivity.getSimpleDoubleString(Double.valueOf(peccancyData.mPeccancyAmount), 0.01) + "元");
			peccancyHolder.mTxtPeccancyDesc.setText(peccancyData.mPeccancyDesc);
			peccancyHolder.mTxtPeccancyPoint.setText(peccancyData.mPeccancyPoint);
			peccancyHolder.mTxtPeccancyScore.setText(peccancyData.mPeccancyScore + "分");
			peccancyHolder.mTxtPeccancyTime.setText(peccancyData.mPeccancyTime);

			if (!showAction2) {
				((ViewGroup) peccancyHolder.mBtnAction2.getParent()).setVisibility(View.GONE);
			} else {
				((ViewGroup) peccancyHolder.mBtnAction2.getParent()).setVisibility(View.VISIBLE);
				// INVISIBLE keeps action 2 in its place when action 1 is not offered.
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
			// Transaction type 1 is shown as "+" and every other type as "-". The color is the
			// same either way.
			boolean isRecharge = cashLedger.mTranType == 1;
			cashLedgerHolder.mTxtAmount.setText((isRecharge ? "+ " : "- ") + BaseActivity.getFormatDoubleString(Double.valueOf(cashLedger.mTranAmount), 0.0));
			cashLedgerHolder.mTxtAmount.setTextColor(context.getResources().getColor(R.color.secondary_text));
			// Stored under its own key, so the holder in the plain tag stays intact. The
			// cash-ledger click case reads this key.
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
					// Audit status appears only when the withdrawal needs an audit and a status
					// text exists.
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
					// Transfer status is shown only after the audit has passed.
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
					// Source type 101 rows show an arrow and a serial number. Clicking them opens
					// the order info dialog through showClientOrderInfo.
					if (info.SourceType == 101) {
						holder.mArrowImage.setVisibility(View.VISIBLE);
						holder.mCodeText.setText(context.getString(R.string.serial_number)+info.SourceCode);
						holder.mCodeText.setVisibility(View.VISIBLE);
					} else {
						holder.mArrowImage.setVisibility(View.GONE);
						holder.mCodeText.setVisibility(View.GONE);
					}
					holder.mItemView.setTag(R.id.layout_item_funds, info);
					// Merchant-recommended funds show a privilege label that opens an explanation
					// dialog.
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


	/**
	 * Every click bound with this listener arrives here and is dispatched by view id. Tags were
	 * set during binding. pv keeps the clicked view for dialog callbacks that run later.
	 */
	public void onClick(final View arg0) {
		 View pv = arg0;
		// 由筛选按钮依次贯穿的 case 设置
		String strFilter = null;
		
		// strFilter starts null. The filter button cases fall through, and only the first case
		// reached assigns it.
		switch (arg0.getId()) {
		
		// Products with extended info route by merchant type: 1 to the hotel screen, 3 to daily
		// options, anything else to product info. Without extended info, a public product code
		// loads that product. If neither applies, a toast says there is no detail.
		case R.id.product_record_relayout:
			Object tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantProductInfo) {
				MerchantProductInfo pinfo = (MerchantProductInfo) tag;
				boolean bInfo = false;
				if (pinfo.getHasExtendInfo() > 0) {
					bInfo = true;
					Intent intent;
					switch (pinfo.mMerchantType) {
					case 1:// 酒店
						if (!StringUtil.isEmpty(pinfo.mMerchantCode)) {
							intent = new Intent(context, HotelActivity.class);
							intent.putExtra("code", pinfo.mMerchantCode);
							context.startActivity(intent);
						}
						break;
					case 3:// 即时LBS
						if (!StringUtil.isEmpty(pinfo.mMerchantCode)) {
							intent = new Intent(context, DailyOptionsActivity.class);
							intent.putExtra("code", pinfo.mMerchantCode);
							context.startActivity(intent);
						}
						break;
					default:
						intent = ProductInfoActivity.getStartIntent(context, context.getString(R.string.string_product_info), pinfo.getProductCode(), pinfo.mMerchantType, false, pinfo.mMerchantCode);
						context.startActivity(intent);
					}
				}

				if (!bInfo && !StringUtil.isEmpty(pinfo.getPublicProductCode())) {
					LoadServerDataAPI.loadPublicProductInfoAndShow(context, pinfo.getPublicProductCode());
					bInfo = true;
				}

				if (!bInfo) {
					JJHUtil.showToast(context.getApplicationContext(), "该产品没有详细信息");
				}
			}

			break;
		// A web URL longer than 5 chars opens in WebActivity. Otherwise the public product screen
		// gets the product's fields as extras.
		case R.id.recommend_record_relayout:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				Intent intent;
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				PublicProductInfo info = (PublicProductInfo) item.object;
				String web = info.getWebUrl();
				if (!StringUtil.isEmpty(web) && web.length() > 5) {
					intent = new Intent(context, WebActivity.class);
					intent.putExtra("weburl", web);
					intent.putExtra("title", info.getProductName());
					context.startActivity(intent);
				} else {
					intent = new Intent(context, PublicProductActivity.class);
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
			break;

		// 订单列表项，打开订单详情
		case R.id.my_order_list_lay:
			// Regular orders send their summary fields along. The direct-pay name uses the
			// merchant name. Both order kinds start through the parent activity with request code
			// 1007, so this host must have a parent.
			tag = arg0.getTag();
			if (tag != null && tag instanceof MyOrderBaseData) {
				MyOrderBaseData order = (MyOrderBaseData) tag;
				Intent inte = new Intent(context, MyOrderDetailActivity.class);
				inte.putExtra("ordercode", order.getOrderCode());
				inte.putExtra("imageUrl", order.getHeaderImage());
				String orderName;
				if (order.isDirectPay()) {
					orderName = order.mMerchantName;
				} else {
					orderName = order.getProductName();
				}
				inte.putExtra("orderName", orderName);
				inte.putExtra("statusDesc", order.getOrderState());
				inte.putExtra("payTime", order.getPayTime());
				inte.putExtra("payAmount", order.getPayAmount());
				inte.putExtra("count", order.getProductCount());
				inte.putExtra("merchantIsDelete", order.mIsMerchantDeleted);

				context.getParent().startActivityForResult(inte, 1007);
			} else if (tag != null && tag instanceof CarOrderData) {
				CarOrderData data = (CarOrderData) tag;
				Intent intent = CarOrderDetailActivity.getStartIntent(context, data, true);
				context.getParent().startActivityForResult(intent, 1007);
			}

			break;
		case R.id.type_item_button_1:
			Intent intent = new Intent(context, RegisterActivity.class);
			context.startActivity(intent);
			break;

		// A tab with a list position scrolls to its section. A tab with none hands its name to
		// dataPlus.
		case R.id.tab_button:
			tag = arg0.getTag();
			if (tag != null && tag instanceof String) {
				String txt = (String) tag;

				TabInfo tab = m_tabList.get(txt);
				if (tab != null) {
					if (tab.getTabItemIndex() >= 0) {
						Log.d("CommonAdapter", "tab_button>>>tab.getIndex()>>" + tab.getIndex());
						selectTab(tab.getIndex(), true);
					} else {
						if (onCommandChangedListener != null) {
							onCommandChangedListener.dataPlus(tab.getTabName());
						}
					}
				}
			}
			break;
		case R.id.txt_merchant_privilege:
			MaterialDialog dialog = new MaterialDialog(context);
			dialog.showInfo(context.getString(R.string.merchant_privilege), context.getString(R.string.merchant_privilege_desc));
			break;
		// The product is found through the holder's stored position. The start goes through the
		// parent activity with request code 1003.
		case R.id.layout_favorites_product:
			tag = arg0.getTag();
			if (tag != null && tag instanceof FavoriteProductHolder) {
				FavoriteProductHolder holder = (FavoriteProductHolder) tag;
				Intent intents;
				if (m_items.get(holder.mPosition).object instanceof MerchantProductInfo) {
					MerchantProductInfo productInfo = (MerchantProductInfo) m_items.get(holder.mPosition).object;
					switch (productInfo.mMerchantType) {
					case 1:// 酒店
						intents = new Intent(context, HotelActivity.class);
						intents.putExtra("code", productInfo.mMerchantCode);
						break;
					case 3:// 即时LBS
						intents = new Intent(context, DailyOptionsActivity.class);
						intents.putExtra("code", productInfo.mMerchantCode);
						break;
					default:
						intents = ProductInfoActivity.getStartIntent(context, context.getString(R.string.string_product_info), productInfo.getProductCode(), productInfo.mMerchantType, false, productInfo.mMerchantCode);
					}
				} else {
					PublicProductInfo productInfo = (PublicProductInfo) m_items.get(holder.mPosition).object;
					intents = new Intent(context, PublicProductActivity.class);
					intents.putExtra("name", productInfo.getProductName());
					intents.putExtra("code", productInfo.getProductCode());
					intents.putExtra("icon", productInfo.getIconUrl());
					intents.putExtra("firstimage", productInfo.getFirstImageUrl());
					intents.putExtra("firstimagewidth", productInfo.getFirstImageWidth());
					intents.putExtra("firstimageheight", productInfo.getFirstImageHeight());
					intents.putExtra("remark", productInfo.getRemark());
					intents.putExtra("merchantcount", productInfo.getMerchantCount());
				}
				context.getParent().startActivityForResult(intents, 1003);
			}
			break;
		// Coupon clicks open the list of merchants where the coupon can be used. Coupon type
		// decides the filter.
		case R.id.layout_item_coupon:
			
			tag = arg0.getTag();
			if (tag != null && tag instanceof MyCouponListHolder) {
				String merchantCodes = null;
				String typeCode = null;
				boolean couponAvailable = true;
				intent = new Intent(context, MerchantsActivity.class);
				MyCouponListHolder holder = (MyCouponListHolder) tag;
				CouponInfo couponInfo = (CouponInfo) m_items.get(holder.mPositon).object;
				switch (couponInfo.mCouponType) {
				// Type 0 goes straight to the car home screen, with request code 1006, and skips
				// the merchant filters.
				case 0:// 取到车管家首页
					intent = new Intent(context, CarHomeActivity.class);
					if (context.getParent() != null) {
						context.getParent().startActivityForResult(intent, 1006);
						return;
					}

					context.startActivityForResult(intent, 1006);
					return;
				case 2:
					typeCode = "_all";
					break;
				// Type 1 prefers specific merchant codes, then a merchant type, then all
				// merchants.
				case 1:
					if (!StringUtil.isEmpty(couponInfo.mMerchantCodes)) {
						merchantCodes = couponInfo.mMerchantCodes;
					} else if (!StringUtil.isEmpty(couponInfo.mMerchantType)) {
						typeCode = couponInfo.mMerchantType;
					} else {
						typeCode = "_all";
					}
					break;
				case 3:
					if (StringUtil.isEmpty(couponInfo.mMerchantType)) {
						couponAvailable = false;
					} else {
						typeCode = couponInfo.mMerchantType;
					}
					break;
				// Type 4 needs merchant codes. With codes present there is no break, so it
				// continues into type 5's settings: all merchants and the type-5 extras.
				case 4:
					if (StringUtil.isEmpty(couponInfo.mMerchantCodes)) {
						couponAvailable = false;
						break;
					} else {
						merchantCodes = couponInfo.mMerchantCodes;
					}
				case 5:
					typeCode = "_all";
					couponAvailable = true;
					intent.putExtra("CouponType", 5);
					intent.putExtra("newCityCode", couponInfo.cityCode);
					break;
				// Type 41 targets one product. The "0", "2" and "4" merchant types open product
				// info, "1" opens the hotel, and "3" opens the daily-rent merchant with empty time
				// and address extras.
				case 41:
					if (couponInfo.belongMerchantType.equals("0") || couponInfo.belongMerchantType.equals("2") || couponInfo.belongMerchantType.equals("4")) {
						intent = ProductInfoActivity.getStartIntent(context, context.getString(R.string.string_product_info), couponInfo.productCode, couponInfo.mMerchantType, true, couponInfo.mMerchantCodes);
					} else if (couponInfo.belongMerchantType.equals("1")) {
						intent = new Intent(context, HotelActivity.class);
						intent.putExtra("code", couponInfo.mMerchantCodes);
					} else if (couponInfo.belongMerchantType.equals("3")) {
						intent = new Intent(context, DailyMerchantActivity.class);
						intent.putExtra("code", couponInfo.mMerchantCodes);
						intent.putExtra("BeginTime", "");
						intent.putExtra("EndTime", "");
						intent.putExtra("GetProductAddress", "");
						intent.putExtra("BackProductAddress", "");
					}
					typeCode = couponInfo.mMerchantType;
					merchantCodes = couponInfo.mMerchantCodes;
					couponAvailable = true;
					intent.putExtra("CouponType", 41);
					intent.putExtra("newCityCode", couponInfo.cityCode);
					break;
				default:
					couponAvailable = false;
				}
				if (!couponAvailable) {
					Toast.makeText(context, context.getString(R.string.coupon_unavailable_message), Toast.LENGTH_SHORT).show();
					return;
				}
				// Merchant codes take precedence over a type code. Having neither means the coupon
				// cannot be used anywhere.
				if (!StringUtil.isEmpty(merchantCodes)) {
					intent.putExtra("merchantcodes", couponInfo.mMerchantCodes);
				} else if (!StringUtil.isEmpty(typeCode)) {
					intent.putExtra("typecode", typeCode);
				} else {
					JJHUtil.showToast(context, context.getString(R.string.coupon_unavailable_message));
					return;
				}

				intent.putExtra("title", context.getString(couponInfo.mIsCashCoupon ? R.string.send_vouchers_merchants_title : R.string.send_coupons_merchants_title));
				intent.putExtra("isCouponAvailableMerchants", true);
				int requestCode;
				// Vouchers use request code 1026 and coupons 1006. The parent activity is
				// preferred when there is one.
				if (couponInfo.mIsCashCoupon) {
					requestCode = 1026;
				} else {
					requestCode = 1006;
				}
				if (context.getParent() != null) {
					context.getParent().startActivityForResult(intent, requestCode);
					return;
				}

				context.startActivityForResult(intent, requestCode);
			}
			break;
		// Asks for confirmation first. OK disables the button and uploads the receipt when a
		// member code exists; Cancel re-enables the button.
		case R.id.gift_button_receive:
			tag = arg0.getTag();
			if (tag != null && tag instanceof UserGiftInfo) {
				UserGiftInfo gift = (UserGiftInfo) tag;
				Button button = (Button) arg0;
				MessageDialog dlg = MessageDialog.buildApple(context, null, "领取后该信息将失效，请将领取信息出示给礼物提供方确认。", "确定", "取消");
				dlg.setOKClickButton(new OnClickListener() {
					public void onClick(View arg0) {
						button.setEnabled(false);
						String membercode = InitData.getMemberCode(context);
						if (!StringUtil.isEmpty(membercode)) {
							 LoadServerDataAPI.uploadReceiveGift(context, gift, membercode, button);
						}
					}
				});
				dlg.setCancelClickButton(new OnClickListener() {
					public void onClick(View arg0) {
						button.setEnabled(true);
					}
				});
				dlg.show();
			}
			break;
		// Each case assigns strFilter only if an earlier case has not. Example: tapping today
		// skips the first two cases, which leaves "today". A request is sent only when the filter
		// actually changes.
		case R.id.introducer_btn_all_profits:
			strFilter = "all";
		case R.id.introducer_btn_prev_month_profits:
			if (strFilter == null) {
				strFilter = "previousmonth";
			}
		case R.id.introducer_btn_today_profits:
			if (strFilter == null) {
				strFilter = "today";
			}
		case R.id.introducer_btn_current_month_profits:
			if (strFilter == null) {
				strFilter = "currentmonth";
			}

			IntroducerInfo introInfo = (IntroducerInfo) arg0.getTag();
			if (!strFilter.equals(introInfo.getFilter()) && onCommandChangedListener != null) {
				String param = "filter=" + strFilter + "&membercode=" + introInfo.getIntroducerCode() + "&includeSecondaryIntro=" + context.getIntent().getStringExtra("includeSecondaryIntro");
				onCommandChangedListener.onCommandChanged("BL_IntroducerProfitList", param);
			}
			break;
		// Requests a profit withdrawal. An "error" of 0 acknowledges it and disables the button;
		// any other value shows the server's "ret" text, or a generic failure text when that is
		// empty.
		case R.id.introducer_btn_confirm:
			tag = arg0.getTag();
			if (tag != null && tag instanceof IntroducerInfo) {
				IntroducerInfo itroInfo = (IntroducerInfo) tag;
                JSONObject json = new JSONObject();
	            try {
					json.put("membercode", itroInfo.getIntroducerCode());
				} catch (JSONException e) {
					Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
				}
	            DataLoadedCallback callback = new DataLoadedCallback() {
					
					@Override
					public void dataLoadedCallback(String errorMessage, String resultMessage) {
						if (((BaseActivity)context).isResponseOk(errorMessage, resultMessage, true)) {
			                try {
								JSONObject json  = new JSONObject(resultMessage);
								// A missing or unparsable "error" becomes -101, which counts as
								// failure.
								int error = Utility.convertInt(json.get("error"), -101);
								if (error == 0) {
									JJHUtil.showToast(context, "您的申请已接受，请耐心等候！");
									arg0.setEnabled(false);
								} else {
									String info = StringUtil.safeGetString(json.get("ret"));
									if (StringUtil.isEmpty(info)) {
										info = "操作失败:" + info + "，请联系客服";
									}
									
									JJHUtil.showToast(context, info);
								}
							} catch (JSONException e) {
								Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
							}	
						}
					}
				};
              LoadServerDataAPI.loadDataFromServer(context, "BL_IntroducerProfitExtract", json.toString(), callback, ConstantPool.getUrlCgi());
			}
			break;
		// Opens the authorization list for all organizations, as a paged and refreshable list
		// screen, but only when the introducer belongs to at least one organization.
		case R.id.introducer_btn_authorize_query:
			tag = arg0.getTag();
			if (tag != null && tag instanceof IntroducerInfo) {
				String membercode = InitData.getMemberCode(context);
				if (!StringUtil.isEmpty(membercode)) {
					ArrayList<IntroducerOrganizationInfo> orgs = ((IntroducerInfo) tag).getOrgList();
					if (orgs != null && orgs.size() >= 1) {
						intent = new Intent(context, CommonListCopyActivity.class);
						intent.putExtra("title", context.getString(R.string.string_authorize_query));
						intent.putExtra("membercode", membercode);
						intent.putExtra("command", "BL_IntroducerAuthorizeList");
						intent.putExtra("parameter", "orgcode=_all");
						intent.putExtra("paging", true);
						intent.putExtra("refresh", "true");
						context.startActivity(intent);
					}
				}
			}
			break;
		// Offers the organizations in a picker. Choosing one other than the current one uploads it
		// as the current organization, along with the text view to update.
		case R.id.introducer_lay_org:
			tag = arg0.getTag();
			if (tag != null && tag instanceof IntroducerInfo) {
				String membercode = InitData.getMemberCode(context);
				if (!StringUtil.isEmpty(membercode)) {
					final Object otxt = arg0.getTag(R.id.introducer_txt_orgazition);
					final IntroducerInfo itroInfo = (IntroducerInfo) tag;
					final ArrayList<IntroducerOrganizationInfo> orgs = itroInfo.getOrgList();
					int siz = orgs.size();
					String[] items = new String[siz];
					for (int k = 0; k < siz; k++) {
						items[k] = orgs.get(k).getOrganizationName();
					}
	
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, items);
					new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int item) {
							if (otxt != null && otxt instanceof TextView) {
								String orgcode = orgs.get(item).getOrganizationCode();
								if (!StringUtil.isEmpty(orgcode) && !orgcode.equals(itroInfo.getCurrentOrgCode())) {
									String orgname = orgs.get(item).getOrganizationName();
									LoadServerDataAPI.uploadSetCurrentOrganization(context, itroInfo, membercode, orgcode, orgname, (TextView) otxt);
								}
							}
						}
	
					}).create().show();
				}
			}
			break;
		// The options are the TimeFilter labels in enum order. getByIndex maps the chosen row
		// back, and the state filter is kept in the request.
		case R.id.introducer_lay_time_filter:
			Object o = arg0.getTag();
			if (o != null && o instanceof IntroducerInfo && !StringUtil.isEmpty(InitData.getMemberCode(context))) {
				final Object otxt = arg0.getTag(R.id.introducer_lay_time_filter);

				final IntroducerInfo itroInfo = (IntroducerInfo) o;

				int siz = IntroducerInfo.TimeFilter.values().length;
				String[] items = new String[siz];
				int k = 0;

				for (IntroducerInfo.TimeFilter filter : IntroducerInfo.TimeFilter.values()) {
					items[k] = filter.getChnName();
					k++;
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, items);
				new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (otxt != null && otxt instanceof TextView) {
							IntroducerInfo.TimeFilter f = IntroducerInfo.TimeFilter.getByIndex(item);
							if (!f.getEngName().equals(itroInfo.getFilter())) {
								String param = "filter=" + f.getEngName() + "&membercode=" + itroInfo.getIntroducerCode() + "&filterstate=" + itroInfo.getStateFilter() + "&includeSecondaryIntro="
										+ context.getIntent().getStringExtra("includeSecondaryIntro");
								onCommandChangedListener.onCommandChanged("BL_IntroducerProfitList", param);
								((TextView) otxt).setText(f.getChnName());
							}
						}
					}
				}).create().show();
			}
			break;
		// The options are the RecordState labels in enum order. The choice is sent with the
		// current time filter kept.
		case R.id.introducer_lay_type_filter:
			o = arg0.getTag();
			if (o != null && o instanceof IntroducerInfo) {
				String membercode = InitData.getMemberCode(context);
				if (!StringUtil.isEmpty(membercode)) {
					final Object otxt = arg0.getTag(R.id.introducer_lay_type_filter);
	
					final IntroducerInfo itroInfo = (IntroducerInfo) o;
	
					int siz = IntroducerInfo.TimeFilter.values().length;
					String[] items = new String[siz];
					int k = 0;
	
					for (ConsumptionRecord.RecordState filter : ConsumptionRecord.RecordState.values()) {
						items[k] = filter.getChnName();
						k++;
					}
	
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, items);
					new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (otxt != null && otxt instanceof TextView) {
								ConsumptionRecord.RecordState f = ConsumptionRecord.RecordState.getByIndex(item);
								if (!f.getEngName().equals(itroInfo.getStateFilter())) {
									String param = "filter=" + itroInfo.getFilter() + "&membercode=" + itroInfo.getIntroducerCode() + "&filterstate=" + f.getEngName() + "&includeSecondaryIntro="
											+ context.getIntent().getStringExtra("includeSecondaryIntro");
									onCommandChangedListener.onCommandChanged("BL_IntroducerProfitList", param);
									((TextView) otxt).setText(f.getChnName());
								}
							}
						}
					}).create().show();
				}
			}
			break;
		// Only funds from source type 101 have an order to show.
		case R.id.layout_item_funds:
			Object tagFunds = arg0.getTag(R.id.layout_item_funds);
			if (tagFunds != null && tagFunds instanceof IntroducerAccountFundsInfo) {
				IntroducerAccountFundsInfo fundsInfo = (IntroducerAccountFundsInfo)tagFunds;
				if (fundsInfo.SourceType == 101) {
					showClientOrderInfo(fundsInfo.SourceCode, fundsInfo.OrderMemberCode);
				}
			}
			break;
		case R.id.layout_cash_ledger:
			tag = arg0.getTag(R.id.layout_cash_ledger);
			if (tag != null && tag instanceof CashLedger) {
				CashLedger data = (CashLedger) tag;
				intent = RecordDetailActivity.getStartIntent(context, data);
				context.startActivity(intent);
			}
			break;
		// Turns the first-time discount on or off. Turning it off is always allowed. Turning it on
		// is refused when the discount exceeds the order price.
		case R.id.dicount_selection_relayout_first:
			tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantDiscountRule) {
				if (discountRule.getIsSelectedFirst()) {
					discountRule.setSelectedFirst(false);
					Log.i("onClick", "setSelectedFirst(false)");
				} else if (discountRule.getFirstTimeDiscount() > mOrderBaseTotalPrice) {
					JJHUtil.showToast(context, "选择的优惠不能大于订单总额");
                    return;
				} else if (discountRule.getCanUsingWithCoupon() == 0 && selectCouponAmount >= 0.01) {
					unselectAllCoupons();
					discountRule.setSelectedFirst(true);
				} else if (discountRule.getIsSelectedRate() && discountRule.getCanFirstAndKickback() == 0) {
					discountRule.setSelectedRate(false);
					discountRule.setSelectedFirst(true);
				} else {
					// Example: base 100, coupons 30, discount 0, first-time 20, vouchers 60. 50 is
					// at most 100, so the first check passes; adding the vouchers gives 110, so
					// the voucher toast is shown.
					if (selectCouponAmount + selectDiscountAmount + discountRule.getFirstTimeDiscount() > mOrderBaseTotalPrice + notDiscountAmount) {
						JJHUtil.showToast(context, "选择的优惠不能大于订单总额");
						return;
					}
					if (selectCouponAmount + selectDiscountAmount + discountRule.getFirstTimeDiscount() + selectedVoucherAmount > mOrderBaseTotalPrice + notDiscountAmount) {
						JJHUtil.showToast(context, "选择的优惠、红包及现金券不能大于订单总额");
						return;
					}
					discountRule.setSelectedFirst(true);
					Log.i("onClick", "setSelectedFirst(true)");
				}
				// The total is recomputed from the rule's flags instead of being adjusted, so it
				// stays consistent with the checkboxes. Direct pay then rechecks whether the
				// chosen coupons still fit.
				selectDiscountAmount = discountRule.calDiscountBySelected(discountRule.getTotalAmount());
				if (isDirectPay) {
					calculationDirectPayCouponAndUnselectIfNeed();
					updateSelectedCouponInfoBarFloat(null);
				}

				notifyDataSetChanged();
			}
			break;
		// Same flow for the kickback discount. supposeKikback estimates what the kickback would
		// add at the base price before the order-total checks are made.
		case R.id.dicount_selection_relayout_kickback:
			tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantDiscountRule) {
				if (discountRule.getIsSelectedRate()) {
					discountRule.setSelectedRate(false);
					Log.i("onClick", "setSelectedRate(false)");
				} else if (discountRule.getCanUsingWithCoupon() == 0 && selectCouponAmount >= 0.01) {
					unselectAllCoupons();
					discountRule.setSelectedRate(true);
				} else if (discountRule.getIsSelectedFirst() && discountRule.getCanFirstAndKickback() == 0) {
					discountRule.setSelectedFirst(false);
					discountRule.setSelectedRate(true);
				} else {
					if (selectDiscountAmount + discountRule.supposeKikback(mOrderBaseTotalPrice) > mOrderBaseTotalPrice) {
						JJHUtil.showToast(context, "选择的优惠不能大于订单总额");
						return;
					}
					if (selectCouponAmount + selectDiscountAmount + discountRule.supposeKikback(mOrderBaseTotalPrice) > mOrderBaseTotalPrice + notDiscountAmount) {
						JJHUtil.showToast(context, "选择的优惠与红包不能大于订单总额");
						return;
					}
					if (selectCouponAmount + selectDiscountAmount + discountRule.supposeKikback(mOrderBaseTotalPrice) + selectedVoucherAmount > mOrderBaseTotalPrice + notDiscountAmount) {
						JJHUtil.showToast(context, "选择的优惠、红包及现金券不能大于订单总额");
						return;
					}
					discountRule.setSelectedRate(true);
					Log.i("onClick", "setSelectedRate(true)");
				}
				selectDiscountAmount = discountRule.calDiscountBySelected(discountRule.getTotalAmount());
				if (isDirectPay) {
					calculationDirectPayCouponAndUnselectIfNeed();
					updateSelectedCouponInfoBarFloat(null);
				}
				notifyDataSetChanged();
			}
			break;
		// The checkbox lives in a second tag slot, so the row and its checkbox stay in step
		// without a rebind.
		case R.id.coupon_selection_relayout:
			tag = arg0.getTag();
			if (tag != null && tag instanceof MemberCoupon) {
				final MemberCoupon coupon = (MemberCoupon) tag;
				final CheckBox box = (CheckBox) arg0.getTag(R.id.coupon_selection_checkbox);
				if (coupon.getIsSelected()) {
					// 取消勾选：若有被拆分使用的红包，先用退回的金额补足它
					if (mSplitedCoupon != null) {
						// Deselecting a coupon hands its amount to the split coupon's unused
						// balance. Example: split free 50 using 30 leaves 20; deselecting 15 makes
						// the split use 45 with an unchanged total. Deselecting 25 instead lowers
						// the total by 5 and fills the split coupon.
						if (coupon.equals(mSplitedCoupon)) {
							selectCouponAmount -= coupon.getUsingAmount();
							mSplitedCoupon = null;
						} else {
							double availableAmount = mSplitedCoupon.getFreeAmount() - mSplitedCoupon.getUsingAmount();
							if (availableAmount > coupon.getUsingAmount()) {
								mSplitedCoupon.setUsingAmount(mSplitedCoupon.getUsingAmount() + coupon.getUsingAmount());
							} else {
								selectCouponAmount -= coupon.getUsingAmount() - availableAmount;
								mSplitedCoupon.setUsingAmount(mSplitedCoupon.getFreeAmount());
								mSplitedCoupon = null;
							}
						}
					} else {
						selectCouponAmount -= coupon.getUsingAmount();
					}
					// The coupon leaves the result map and its amount resets to 0 before the lists
					// refresh.
					mapResultMap.remove(coupon.getMemberCouponCode());
					coupon.setIsSelected(false);
					coupon.setUsingAmount(0.0);
					box.setChecked(false);
					updateSelectedCouponInfoBarFloat(null);
					notifyDataSetChanged();
					break;
				}

				// For selection, the amounts of the other kind count against the same caps:
				// vouchers in coupon mode, coupons in voucher-only mode.
				double otherSelectedAmount;
				if (mSelectVoucherOnly) {
					otherSelectedAmount = selectedCouponAmount;
				} else {
					otherSelectedAmount = selectedVoucherAmount;
				}
				double add = coupon.getFreeAmount();
				boolean canUsingWithCoupon = canDiscountUsingWithCoupon;
				double maxUsingCouponAmount;
				// The cap is the coupon's own maximum plus the other amount outside direct pay. In
				// direct pay it comes from the rule, with the discount excluded when the two
				// cannot be combined.
				if (!isDirectPay) {
					maxUsingCouponAmount = coupon.getMaxUsingAmount() + otherSelectedAmount;
				} else if (mSelectVoucherOnly) {
					if (selectedCouponAmount > 0) {
						maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(canUsingWithCoupon ? selectedDiscountAmount : 0.0);
					} else {
						maxUsingCouponAmount = mOrderBaseTotalPrice + notDiscountAmount - selectedDiscountAmount;
					}
				} else {
					maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(canUsingWithCoupon ? selectDiscountAmount : 0.0);
				}
				// Caps under one cent are treated as zero, which refuses the selection below.
				if (maxUsingCouponAmount < 0.01) {
					maxUsingCouponAmount = 0;
				}
				String what;
				if (mSelectVoucherOnly) {
					what = "现金券";
				} else {
					what = "红包";
				}
				// Only direct pay lets coupons also cover the amount excluded from discounts.
				double canCouponAmount = mOrderBaseTotalPrice;
				if (isDirectPay) {
					canCouponAmount += notDiscountAmount;
				}
				// 已选优惠且优惠不能与红包同用时，重新计算可用额度
				if (selectDiscountAmount > 0 && discountRule != null && discountRule.getCanUsingWithCoupon() == 0 && add > 0) {
					// With a discount that cannot be combined already chosen, the cap is
					// recomputed as if no discount applied. This coupon would replace the discount
					// in onCouponSelected, so add is limited to that cap and to the order total.
					if (mDirectPayCouponRule == null) {
						maxUsingCouponAmount = coupon.getMaxUsingAmount();
					} else {
						maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(0.0);
					}
					if (maxUsingCouponAmount == 0) {
						JJHUtil.showToast(context, "选择的" + what + "将超出限额");
						break;
					}
					if (add > maxUsingCouponAmount) {
						add = maxUsingCouponAmount;
					}
					if (add > canCouponAmount) {
						add = canCouponAmount;
					}
				}
				if (maxUsingCouponAmount == 0) {
					JJHUtil.showToast(context, "选择的" + what + "将超出限额");
					break;
				}
				// Refuses when the current selection already reaches the cap or the payable total.
				if (selectCouponAmount + otherSelectedAmount >= maxUsingCouponAmount) {
					JJHUtil.showToast(context, "选择的" + what + "将超出限额");
					break;
				}
				if (selectCouponAmount + otherSelectedAmount >= canCouponAmount) {
					JJHUtil.showToast(context, "选择的" + what + "不能大于订单总额");
					break;
				}
				// The discount counts toward the total only when it can be combined with coupons.
				// In voucher-only mode the seeded discount is used instead.
				double tmpDiscountTotal;
				if (canUsingWithCoupon) {
					tmpDiscountTotal = selectDiscountAmount;
				} else {
					tmpDiscountTotal = 0;
				}
				if (mSelectVoucherOnly) {
					tmpDiscountTotal = selectedDiscountAmount;
				}
				if (selectCouponAmount + otherSelectedAmount + tmpDiscountTotal >= canCouponAmount) {
					JJHUtil.showToast(context, "选择的优惠、红包及现金券不能大于订单总额");
					break;
				}
				// Cuts the new coupon down to what fits. Example: cap 50, chosen 20, coupon 40
				// gives add=30. If the total check then leaves nothing, a toast is shown instead.
				if (selectCouponAmount + add + otherSelectedAmount > maxUsingCouponAmount) {
					add = maxUsingCouponAmount - selectCouponAmount - otherSelectedAmount;
				}
				if (selectCouponAmount + add + otherSelectedAmount + tmpDiscountTotal > canCouponAmount) {
					add = canCouponAmount - selectCouponAmount - otherSelectedAmount - tmpDiscountTotal;
				}
				if (add <= 0) {
					JJHUtil.showToast(context, "选择的" + what + "将超出限额");
					break;
				}
				// 一次性使用的红包只能部分抵用时，先请用户确认
				boolean notFullyUse = add < coupon.getFreeAmount() && coupon.getIsUsedOneTime() == 1;
				// A one-time coupon that would be only partly used needs confirmation, because its
				// unused part is lost. The dialog cannot be dismissed by touching outside it.
				if (notFullyUse) {
					final double usingAmount = add;
					String title = what + "将不完全使用";
					String message = "因" + what + "超额，该" + what + "(总额" + BaseActivity.getSimpleDoubleString(coupon.getFreeAmount(), 0.0) + "元)将当作"
							+ BaseActivity.getSimpleDoubleString(usingAmount, 0.0) + "元使用。您确定要勾选它吗？";
					MessageDialog confirmDialog = MessageDialog.buildApple(context, title, message, context.getString(R.string.button_ok), context.getString(R.string.button_cancel));
					confirmDialog.setOKClickButton(new OnClickListener() {
						public void onClick(View v) {
							onCouponSelected(coupon, usingAmount, box);
						}
					});
					confirmDialog.setCanceledOnTouchOutside(false);
					confirmDialog.show();
					break;
				}
				onCouponSelected(coupon, add, box);
			}
			break;

		case R.id.merchant_s_btn_info:

			tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantInfo) {
				MerchantInfo minfo = (MerchantInfo) tag;
				LoadServerDataAPI.loadMerchantInfoAndShow(context, minfo.getMerchantCode());
			}
			break;
		case R.id.merchant_s_btn_location:

			tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantInfo) {
				MerchantInfo minfo = (MerchantInfo) tag;
				intent = new Intent(context, MapActivity.class);
				intent.putExtra("code", minfo.getMerchantCode());
				intent.putExtra("name", minfo.getMerchantName());
				intent.putExtra("address", minfo.getAreaAddress());
				intent.putExtra("phone", minfo.getPhoneNumber());
				intent.putExtra("dis", minfo.getDistance());
				intent.putExtra("lng", minfo.getGpsLng());
				intent.putExtra("lat", minfo.getGpsLat());
				intent.putExtra("baidulng", minfo.getLocationX());
				intent.putExtra("baidulat", minfo.getLocationY());

				context.startActivity(intent);
			}
			break;
		case R.id.merchant_s_image:
			tag = arg0.getTag();
			if (tag != null && tag instanceof MerchantInfo) {
				MerchantInfo minfo = (MerchantInfo) tag;
				LoadServerDataAPI.loadObjectExtPicturesAndShow(context, minfo.getMerchantCode());
			}
			break;
		// Type 2 merchants open through JJHUtil. Type 34 choose by mType: hotel, daily options, or
		// for others the cart detail when getTab is "0", plain detail otherwise.
		case R.id.merchant_record_relayout:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				if (item.type == 2) {
					MerchantInfo info = (MerchantInfo) item.object;
					 JJHUtil.startMerchantActivity(context, info);
				} else if (item.type == 34) {
					MerchantInfo merchantInfo = (MerchantInfo) item.object;
					Intent intentView;
					switch (merchantInfo.mType) {
					case 1:// 酒店
						intentView = new Intent(context, HotelActivity.class);
						break;
					case 3:
						intentView = new Intent(context, DailyOptionsActivity.class);
						break;
					default:
						if (merchantInfo.getTab().equals("0")) {
							intentView = new Intent(context, MerchantDetailShoppingCartActivity.class);
						} else {
							intentView = new Intent(context, MerchantDetailActivity.class);
						}
					}
					intentView.putExtra("code", merchantInfo.getMerchantCode());
					// Started through the parent activity with request code 1003, so this host
					// must have a parent.
					context.getParent().startActivityForResult(intentView, 1003);
				}
			}
			break;
		// Opens appraisal only for a signed-in member, with request code 1, and sets the flag
		// requiring a comment.
		case R.id.appraise_record_relayout:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				if (item.type == 8) {
					String membercode = InitData.getMemberCode(context);
					if (!StringUtil.isEmpty(membercode)) {
						WaitAppraiseInfo info = (WaitAppraiseInfo) item.object;
						intent = new Intent(context, AppraiseActivity.class);
						intent.putExtra("merchantcode", info.getMerchantCode());
						intent.putExtra("merchantname", info.getMerchantName());
						intent.putExtra("membercode", membercode);
						intent.putExtra("mustcomment", true);
						context.startActivityForResult(intent, 1);
					}
				}
			}
			break;
		case R.id.pub_product_merchants_list:
			Object pubProduct = arg0.getTag();
			if (pubProduct != null && pubProduct instanceof PublicProductInfo) {
				PublicProductInfo ppt = (PublicProductInfo) pubProduct;
				// Exactly one merchant opens that merchant directly; any other count lists the
				// merchants for the product.
				if (ppt.getMerchantCount() == 1) {
					LoadServerDataAPI.loadMerchantInfoByPublicProductCodeAndShow(context, ppt.getProductCode());
				} else {
					intent = new Intent(context, MerchantsActivity.class);
					intent.putExtra("title", ppt.getProductName() + "的商家");
					intent.putExtra("publicproducttype", ppt.getProductCode());
					context.startActivity(intent);
				}
			}
			break;

		case R.id.consump_record_relayout:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				if (item.type == 7) {
					ConsumptionRecord info = (ConsumptionRecord) item.object;
					LoadServerDataAPI.loadMerchantInfoAndShow(context, info.getMerchantCode());
				}
			}
			break;
		// The server first checks whether an appraisal is still allowed for this purchase; see
		// canAppraiseAndShow.
		case R.id.consump_button_appraise:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				if (item.type == 7) {
					String membercode = InitData.getMemberCode(context);
					if (!StringUtil.isEmpty(membercode)) {
						ConsumptionRecord info = (ConsumptionRecord) item.object;
						canAppraiseAndShow(context, info.getMerchantCode(), info.getMerchantName(), membercode, info.getSeqId());
					}
				}
			}
			break;
		case R.id.consump_button_applyfor_return:
			tag = arg0.getTag();
			if (tag != null && tag instanceof Integer) {
				int idx = (Integer) tag;
				PullListItem item = m_items.get(idx);
				if (item.type == 7) {
					String membercode = InitData.getMemberCode(context);
					if (!StringUtil.isEmpty(membercode)) {
						ConsumptionRecord cinfo = (ConsumptionRecord) item.object;
						// Without a request yet, the return form opens with request code 2. With
						// one, its current status is fetched and shown.
						if (cinfo.getReturnStatus() < 0) {
							intent = new Intent(context, ApplyReturnActivity.class);
							intent.putExtra("merchantcode", cinfo.getMerchantCode());
							intent.putExtra("consumecode", cinfo.getSeqId());
							context.startActivityForResult(intent, 2);
						} else {
							loadReturnStatus(context, cinfo.getSeqId(), arg0);
						}
					}
				}
			}
			break;
		// Same fall-through pattern as the profit filters. The product code is added only when the
		// header has one.
		case R.id.merchant_button_all_comments:
			strFilter = "all";
		case R.id.merchant_button_good_comments:
			if (strFilter == null) {
				strFilter = "good";
			}
		case R.id.merchant_button_communis_comments:
			if (strFilter == null) {
				strFilter = "communis";
			}
		case R.id.merchant_button_notgood_comments:
			if (strFilter == null) {
				strFilter = "notgood";
			}

			UserCommentHeaderInfo info = (UserCommentHeaderInfo) arg0.getTag();
			if (!strFilter.equals(info.getFilter()) && onCommandChangedListener != null) {
				String param = "filter=" + strFilter + "&first=false&merchantcode=" + info.getMerchantCode();
				String productCode = info.getProductCode();
				if (!StringUtil.isEmpty(productCode)) {
					param += "&productcode=" + productCode;
				}

				onCommandChangedListener.onCommandChanged("BL_MerchantComments", param);
			}
			break;
		// Confirms before deleting. The delete button is disabled while the request runs.
		case R.id.comment_button_delete:
			tag = arg0.getTag();
			if (tag != null) {
				final PullListItem item = (PullListItem) tag;
				MessageDialog dlg = MessageDialog.buildApple(context, null, "您确定要删除这条评价吗？", "确定", "取消");
				dlg.setOKClickButton(new OnClickListener() {

					public void onClick(View arg0) {
						deleteComment(context, item, pv);
					}
				});
				dlg.show();
			}
			break;
		// Toggles in place with no rebind. The flag is stored on the comment info, so a later bind
		// shows the same state.
		case R.id.comment_icon_down:
			tag = arg0.getTag();
			Object otxt = arg0.getTag(R.id.comment_txt_comment);
			if (tag != null && otxt != null) {
				UserCommentInfo uinfo = (UserCommentInfo) tag;
				if (!uinfo.getIsBrief()) {
					((ImageView) arg0).setImageResource(R.drawable.ic_list_arrow_down);
					((TextView) otxt).setText(uinfo.getBriefComment());
					uinfo.setIsBrief(true);
				} else {
					((ImageView) arg0).setImageResource(R.drawable.ic_list_arrow_up);
					((TextView) otxt).setText(uinfo.getComment());
					uinfo.setIsBrief(false);
				}
			}
			break;
		// The placeholder codes "none" and "_all" are left out of the picker choices. A specific
		// current organization is preselected.
		case R.id.intro_auth_button_add:
			tag = arg0.getTag();
			if (tag != null && tag instanceof AuthorizeHeaderInfo) {
				if (!StringUtil.isEmpty(InitData.getMemberCode(context))) {
					ArrayList<IntroducerOrganizationInfo> orgs = ((AuthorizeHeaderInfo) tag).getOrgInfos();
					if (orgs != null && orgs.size() >= 1) {
						intent = new Intent(context, IntroducerAuthorizeActivity.class);
						ArrayList<String> codes = new ArrayList<String>();
						ArrayList<String> names = new ArrayList<String>();
						for (int n = 0; n < orgs.size(); n++) {
							IntroducerOrganizationInfo org1 = orgs.get(n);
							String code = org1.getOrganizationCode();
							if (!code.equals("none") && !code.equals("_all")) {
								codes.add(code);
								names.add(org1.getOrganizationName());
							}
						}
						if (mAuthorizeHeaderInfo != null && !"_all".equals(mAuthorizeHeaderInfo.getCurrentOrgCode())) {
							intent.putExtra("currentcode", mAuthorizeHeaderInfo.getCurrentOrgCode());
						}

						intent.putStringArrayListExtra("codes", codes);
						intent.putStringArrayListExtra("names", names);

						context.startActivity(intent);
					}
				}
			}
			break;
		// The current organization code, if known, goes with the delete so the server can return
		// the updated count.
		case R.id.intro_auth_button_delete:
			tag = arg0.getTag();
			if (tag != null) {
				final PullListItem item = (PullListItem) tag;
				MessageDialog dlg = MessageDialog.buildApple(context, null, "您确定要删除这条授权吗？", "确定", "取消");
				dlg.setOKClickButton(new OnClickListener() {
					public void onClick(View arg0) {
						String curr = "";
						if (mAuthorizeHeaderInfo != null) {
							curr = mAuthorizeHeaderInfo.getCurrentOrgCode();
						}
						deleteAuthorize(context, curr, item, pv);
					}
				});
				dlg.show();
			}
			break;
		// A different organization reloads the authorization list through the listener.
		case R.id.intro_auth_lay_org:
			tag = arg0.getTag();
			if (tag != null && tag instanceof AuthorizeHeaderInfo) {
				if (!StringUtil.isEmpty(InitData.getMemberCode(context))) {
					otxt = arg0.getTag(R.id.intro_auth_txt_org_name);
	
					final AuthorizeHeaderInfo aInfo = (AuthorizeHeaderInfo) tag;
					final ArrayList<IntroducerOrganizationInfo> orgs = aInfo.getOrgInfos();
					int siz = orgs.size();
					String[] items = new String[siz];
					for (int k = 0; k < siz; k++) {
						items[k] = orgs.get(k).getOrganizationName();
					}
	
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_layout, items);
	
					final Object ot = otxt;
					new AlertDialog.Builder(context).setAdapter(adapter, new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int item) {
							if (ot != null && ot instanceof TextView) {
								String orgcode = orgs.get(item).getOrganizationCode();
								if (!StringUtil.isEmpty(orgcode) && !orgcode.equals(aInfo.getCurrentOrgCode())) {
									String param = "orgcode=" + orgcode;
									onCommandChangedListener.onCommandChanged("BL_IntroducerAuthorizeList", param);
								}
							}
						}
	
					}).create().show();
				}
			}
			break;
		// Picks proxy handling. refreshTabInfo runs right away, without waiting for the server's
		// reply.
		case R.id.btn_action_1:
			tag = arg0.getTag();
			if (tag != null && tag instanceof PeccancyData) {
				PeccancyData data = (PeccancyData) tag;
				peccancyProcessMethod(data, false);
				refreshTabInfo();
			}
			break;
		// Action 2 depends on status: self-handling for 1 and 2, dialing the agent for 10 and 11,
		// and confirming completion for 20.
		case R.id.btn_action_2:
			tag = arg0.getTag();
			if (tag != null && tag instanceof PeccancyData) {
				PeccancyData data = (PeccancyData) tag;
				switch (data.mStatus) {
				case 1:
				case 2:
					peccancyProcessMethod(data, true);
					refreshTabInfo();
					break;
				case 10:
				case 11:
					// Falls back to the service number when the agent has no phone. ACTION_DIAL
					// only fills in the dialer, and the call is recorded on the server.
					String phone = data.mAgentPhone;
					if (StringUtil.isEmpty(phone)) {
						phone = ConstantPool.TEL_SERVICE;
					}
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					context.startActivity(intent);
					LoadServerDataAPI.recordCallMerchant(context, phone);
					break;
				case 20:
					// Confirming refreshes both the list and the tab counts once the server
					// accepts it.
					JSONObject json = new JSONObject();
					try {
						json.put("CityCode", InitData.getLocationInfo().getCurrentCityCode());
						json.put("MemberCode", data.mMemberCode);
						json.put("OrderCode", data.mOrderCode);
						json.put("PeccancyCode", data.mPeccancyCode);
					} catch (JSONException e) {
						Log.e("PECCANCY_PROCESS_CONFIRM", e.getMessage());
					}
					LoadServerDataAPI.loadDataFromServer(context, "ORD_MemberVehiclePeccancyConfirm", json.toString(), new DataLoadedCallback() {
						@Override
						public void dataLoadedCallback(String errorMessage, String resultMessage) {
							if (((BaseActivity) context).isResponseOk(errorMessage, resultMessage, true)) {
								try {
									String info = new JSONObject(resultMessage).optString("info");
									if (StringUtil.isEmpty(info)) {
										JJHUtil.showToast(context, "操作成功！");
									} else {
										JJHUtil.showToast(context, info);
									}
									((CommonListActivity) context).onRefresh();
									refreshTabInfo();
								} catch (JSONException e) {
									Log.e("PECCANCY_PROCESS_CONFIRM", e.getMessage());
								}
							}
						}
					}, ConstantPool.getUrlVechile());
					break;
				default:
					break;
				}
			}
			break;
		// Opens the car order behind the violation for the current city.
		case R.id.layout_order_title:
			tag = arg0.getTag();
			if (tag != null && tag instanceof PeccancyData) {
				PeccancyData data = (PeccancyData) tag;
				intent = CarOrderDetailActivity.getStartIntent(context, data.mOrderCode, InitData.getLocationInfo().getCurrentCityCode());
				context.startActivity(intent);
			}
			break;
		// Routes by merchant type, like the product record click, but reads the fields through
		// getters.
		case R.id.product_btn_info:
			tag = arg0.getTag();
			if (tag != null && tag instanceof ProductExtendInfo) {
				ProductExtendInfo pinfo = (ProductExtendInfo) tag;
				switch (pinfo.getMerchantType()) {
				case 1:// 酒店
					if (!StringUtil.isEmpty(pinfo.getMerchantCode())) {
						intent = new Intent(context, HotelActivity.class);
						intent.putExtra("code", pinfo.getMerchantCode());
						context.startActivity(intent);
					}
					break;
				case 3:// 即时LBS
					if (!StringUtil.isEmpty(pinfo.getMerchantCode())) {
						intent = new Intent(context, DailyOptionsActivity.class);
						intent.putExtra("code", pinfo.getMerchantCode());
						context.startActivity(intent);
					}
					break;
				default:
					intent = ProductInfoActivity.getStartIntent(context, context.getString(R.string.string_product_info), pinfo.getProductCode(), pinfo.getMerchantType(), false, pinfo.getMerchantCode());
					context.startActivity(intent);
					break;
				}
			}
			break;
		}
	}


    /**
     * The name must be a key of m_tabList. Tabs without a list position are ignored.
     */
    public void selectTab(String tabName, boolean scroll){
        if(m_tabList != null){
            TabInfo tab = m_tabList.get(tabName);
            if(tab.getTabItemIndex() >=0)
                selectTab(tab.getIndex(), scroll);
        }
    }

    /**
     * Recolors every tab: the matching index as active and the rest as inactive. With no match,
     * both pos and the item index stay 0. Scrolling shows the floating bar, jumps there, and
     * schedules a correction 50 ms later.
     */
    private void selectTab(int idx, boolean scroll){
        Log.i("CommonAdapter", "selectTab>>>");
        if(m_tabList != null){
            Enumeration<TabInfo> elems =  m_tabList.elements();
            int pos = 0, tabItemIdx = 0;
            while(elems.hasMoreElements()){
                TabInfo tab = elems.nextElement();
                View flag = tab.getFlagView();
                View floatFlag = tab.getFlagViewFloat();
                TextView text = tab.getTextView();
                TextView text2 = tab.getFloatTextView();
                if(tab.getIndex() == idx){
                    Log.i("CommonAdapter", "selectTab>>> idx>>>"+idx);
                    if(flag != null)
                        flag.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryNew));
                    if(floatFlag != null)
                        floatFlag.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryNew));
                    if (text != null)
                        text.setTextColor(context.getResources().getColor(R.color.colorPrimaryNew));
                    if(text2 != null)
                        text2.setTextColor(context.getResources().getColor(R.color.colorPrimaryNew));
                    pos = tab.getIndex();
                    tabItemIdx = tab.getTabItemIndex();
                    tab.setSelected(true);
                }else{
                    if(flag != null)
                        flag.setBackgroundColor(context.getResources().getColor(R.color.light_gray_line));
                    if(floatFlag != null)
                        floatFlag.setBackgroundColor(context.getResources().getColor(R.color.light_gray_line));
                    if(text != null)
                        text.setTextColor(context.getResources().getColor(R.color.secondary_text));
                    if(text2 != null)
                        text2.setTextColor(context.getResources().getColor(R.color.secondary_text));
                    tab.setSelected(false);
                }

            }
            selectTab = pos;
            if(scroll)
            {
                if(floatTabView != null)
                    floatTabView.setVisibility(View.VISIBLE);
                // The offset of one pixel more than the tab strip keeps the section start just
                // below the bar.
                m_listView.setSelectionFromTop(tabItemIdx + 1, tabWiewHeight + 1);
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1, tabItemIdx), 50);
            }
        }
    }

    /**
     * Consumes every touch it receives.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public int getCount() {
        return m_items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= m_items.size()) {
            return null ;
        }
        return m_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One count per possible type value, 0 to 40. getItemViewType returns item.type, so every type
     * must fall in that range.
     */
    @Override
    public int getViewTypeCount() {
        return 41;// 视图数量
    }

    /**
     * A null list reports type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if(m_items == null)
            return 0;

        return m_items.get(position).type;
    }

    /**
     * Asks the server whether this purchase can still be appraised. "false" shows the server's
     * reason in a dialog; "true" opens AppraiseActivity with the purchase code.
     */
    private void canAppraiseAndShow(final Activity activity, final String merchantcode, final String merchantName, final String membercode, final String consumecode) {
        JSONObject json = new JSONObject();
        try {
            json.put("consumecode", consumecode);   // 消费记录代码
            json.put("membercode", membercode);   // 会员代码
            json.put("merchantcode", merchantcode);   // 店铺代码
        } catch (JSONException ex) {
        }
        String strParameter = json.toString();
        LoadServerDataAPI.loadDataFromServer(activity
                , "BL_CanAppraiseWithinMonth"
                , strParameter
                , new DataLoadedCallback() {
                    @Override
                    public void dataLoadedCallback(String errorCode, String resultMessage) {
                        // A finished activity skips the result, so no dialog or activity starts on
                        // a closed screen.
                        if (!activity.isFinishing())  // 活动是否已终止?
                        {
                            String strToast = "";
                            if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {

                                JSONObject jsonObject = null;
                                JSONTokener tok = new JSONTokener(resultMessage);
                                try {
                                    Object obj = tok.nextValue();
                                    if (obj != null) {
                                        jsonObject = (JSONObject) obj;
                                    }
                                    String strRet = jsonObject.getString("can");
                                    if(strRet.equals("false")){
                                        strToast = jsonObject.getString("info");
                                        new CommonDialog(activity, null, strToast);
                                    }
                                    if(strRet.equals("true")){
                                        Intent intent = new Intent(context, AppraiseActivity.class);
                                        intent.putExtra("merchantcode", merchantcode);
                                        intent.putExtra("merchantname", merchantName);
                                        intent.putExtra("membercode", membercode);
                                        intent.putExtra("consumecode", consumecode);
                                        intent.putExtra("mustcomment", true);
                                        context.startActivity(intent);
                                    }
                                } catch (JSONException ex) {
                                    Log.d("maplink","CommonAdapter canAppraise:"+ex.getMessage());
                                }
                            } else {
                                // An error or an empty response triggers a network check and a
                                // retry hint.
                                NetWorkUtil.beginCheckNetwork();
                                JJHUtil.showToast(activity.getApplicationContext(), activity.getString(R.string.warn_loaddata_failed_refresh));
                            }
                        }
                    }
                });



    }

    public void setOnCommandChangedListener(OnCommandChangedListener listener) {
        this.onCommandChangedListener = listener;
    }

    /**
     * Disables the button during the request and re-enables it once the callback runs. A success
     * removes the item from the shared list.
     */
    private void deleteComment(final Activity context, final PullListItem item , final View button) {
        String membercode = InitData.getMemberCode(context.getApplicationContext());	// 会员代码
        JSONObject json = new JSONObject();
        UserCommentInfo commentInfo = (UserCommentInfo) item.object;
        try {
            json.put("commentcode", commentInfo.getSeqId());   // 评论代码
            json.put("membercode", membercode);   // 会员代码
        } catch (JSONException ex) {
        }
        String strParameter = json.toString();
        button.setEnabled(false);
        LoadServerDataAPI.loadDataFromServer(context
                , "BL_DeleteComment"
                , strParameter
                , new DataLoadedCallback() {
                    @Override
                    public void dataLoadedCallback(String errorCode, String resultMessage) {
                        if (!context.isFinishing())  // 活动是否已终止?
                        {
                            button.setEnabled(true);
                            // Responses shorter than 20 characters count as failures and go to the
                            // toast branch.
                            if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
                                    && resultMessage.length() >= 20) {
                                JSONObject jsonObject = null;
                                JSONTokener tok = new JSONTokener(resultMessage);
                                try {
                                    Object obj = tok.nextValue();
                                    if (obj != null) {
                                        jsonObject = (JSONObject) obj;
                                    }
                                    String ret = jsonObject.getString("ret");  // 返回代码
                                    if (!StringUtil.isEmpty(ret) && ret.equals("OK") && m_items != null) { /////servlet正常
                                        m_items.remove(item);
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException ex) {
                                    Log.d("maplink","CommonAdapter deleteComment:"+ex.getMessage());
                                }
                            } else {
                                NetWorkUtil.beginCheckNetwork();
                                if (StringUtil.isEmpty(resultMessage)) {
                                    JJHUtil.showToast(context.getApplicationContext(), context.getString(R.string.warn_loaddata_failed_refresh));
                                } else {
                                    JJHUtil.showToast(context.getApplicationContext(), resultMessage);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * On success, writes the new authorization count into the stored header and removes the row. A
     * JSON error returns before the button is re-enabled.
     */
    private void deleteAuthorize(final Activity context, final String currentorgcode, final PullListItem item , final View button) {
        String membercode = InitData.getMemberCode(context.getApplicationContext());	// 会员代码
        JSONObject json = new JSONObject();

        AuthorizeInfo authorizeInfo = (AuthorizeInfo) item.object;
        try {
            json.put("authorizecode", authorizeInfo.getSeqId());   // 授权代码
            json.put("membercode", membercode);   // 会员代码
            json.put("currentorgcode", currentorgcode);   // 当前机构代码
        } catch (JSONException ex) {
        }
        String strParameter = json.toString();
        button.setEnabled(false);
        LoadServerDataAPI.loadDataFromServer(context
                , "BL_DeleteIntroducerAutho"
                , strParameter
                , new DataLoadedCallback() {
                    @Override
                    public void dataLoadedCallback(String errorCode, String resultMessage) {
                        if (!context.isFinishing())  // 活动是否已终止?
                        {
                            if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
                                    && resultMessage.length() >= 20) {
                                JSONObject jsonObject = null;
                                JSONTokener tok = new JSONTokener(resultMessage);
                                try {
                                    Object obj = tok.nextValue();
                                    if (obj != null) {
                                        jsonObject = (JSONObject) obj;
                                    }
                                    String ret = jsonObject.getString("ret");  // 返回代码
                                    if (!StringUtil.isEmpty(ret) && ret.equals("OK")) { /////servlet正常
                                        int authorizecount = jsonObject.getInt("authorizecount");
                                        if(mAuthorizeHeaderInfo != null)
                                            mAuthorizeHeaderInfo.setAuthorizeCount(""+authorizecount);
                                        if (m_items != null) {
                                            m_items.remove(item);
                                            notifyDataSetChanged();
                                        }
                                    }
                                } catch (JSONException ex) {
                                    Log.d("maplink","CommonAdapter deleteAuthorize:"+ex.getMessage());
                                    return;
                                }
                                button.setEnabled(true);
                            } else {
                                NetWorkUtil.beginCheckNetwork();
                                if (StringUtil.isEmpty(resultMessage)) {
                                    JJHUtil.showToast(context.getApplicationContext(), context.getString(R.string.warn_loaddata_failed_refresh));
                                } else {
                                    JJHUtil.showToast(context.getApplicationContext(), resultMessage);
                                }
                                button.setEnabled(true);
                            }
                        }
                    }
                });
    }

    /**
     * 查询消费记录的退货状态并显示
     */
    private void loadReturnStatus(final Activity context, final String consumeCode , final View button) {
        JSONObject json = new JSONObject();

        try {
            json.put("consumecode", consumeCode);   // 消费记录代码
        } catch (JSONException ex) {
        }
        String strParameter = json.toString();
        button.setEnabled(false);
        LoadServerDataAPI.loadDataFromServer(context
                , "BL_ReturnStatus"
                , strParameter
                , new DataLoadedCallback() {
                    @Override
                    public void dataLoadedCallback(String errorCode, String resultMessage) {
                        if (!context.isFinishing())  // 活动是否已终止?
                        {
                            if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
                                    && resultMessage.length() >= 20) {
                                JSONObject jsonObject = null;
                                JSONTokener tok = new JSONTokener(resultMessage);
                                try {
                                    Object obj = tok.nextValue();
                                    if (obj != null) {
                                        jsonObject = (JSONObject) obj;
                                    }
                                    String info = jsonObject.getString("info");  // 提示信息
                                    if (!StringUtil.isEmpty(info)) {
                                        final MessageDialog dlg = MessageDialog.buildApple(context, null, info, "确定", false);
                                        dlg.setOKClickButton(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                button.setEnabled(true);
                                            }
                                        });
                                        dlg.show();
                                    } else {
                                        button.setEnabled(true);
                                    }
                                } catch (JSONException ex) {
                                    button.setEnabled(true);
                                    Log.d("maplink","CommonAdapter loadReturnStatus:"+ex.getMessage());
                                }
                            } else {
                                NetWorkUtil.beginCheckNetwork();
                                if (StringUtil.isEmpty(resultMessage)) {
                                    JJHUtil.showToast(context.getApplicationContext(), context.getString(R.string.warn_loaddata_failed_refresh));
                                } else {
                                    JJHUtil.showToast(context.getApplicationContext(), resultMessage);
                                }
                                button.setEnabled(true);
                            }
                        }
                    }
                });
    }

    /**
     * Must be called before the type-22 row binds, because tabs are labeled only when this table
     * is present.
     */
    public void setTabList(Hashtable<String, TabInfo> list){
        m_tabList = list;

    }

    /**
     * The floating copy's tabs_lay is the container that the tab binding mirrors.
     */
    public void setFloatTabView(View view){
        floatTabView = view;
        if(view != null){
            floatTabLay = (LinearLayout) view.findViewById(R.id.tabs_lay);
        }

    }

    /**
     * Entries are numbered coupon_1 through coupon_n in HashMap iteration order. Each holds the
     * code and the used amount, followed by the count and the total.
     */
    public String getResultData(){
        JSONObject json = new JSONObject();
        try {
            if(mapResultMap != null){
                Iterator<String> iter = mapResultMap.keySet().iterator();
                int count = 0;
                while(iter.hasNext()){
                    count ++;
                    String key = iter.next();
                    JSONObject child = new JSONObject();
                    child.put("code",key);
                    child.put("value",mapResultMap.get(key));
                    json.put("coupon_"+count, child);
                }
                json.put("couponcount", count);
                json.put("coupontotal", selectCouponAmount);
                if(mSplitedCoupon != null)
                {
                    json.put("splitedCode", mSplitedCoupon.getMemberCouponCode());
                    // The remaining balance is floored at 0. The negated test also treats NaN as
                    // 0.
                    double remainingAmount = mSplitedCoupon.getFreeAmount() - mSplitedCoupon.getUsingAmount();
                    if(!(remainingAmount > 0))
                        remainingAmount = 0.0;
                    json.put("splitedRemainingAmount", remainingAmount);
                    json.put("isSplitedOneTimeUse", mSplitedCoupon.getIsUsedOneTime() == 1);
                }
                json.put("selectVoucherOnly", mSelectVoucherOnly);
            }
            // discountcount is 1 when either discount is selected. Only then is the rule's JSON
            // added as discountinfo.
            int isDiscountSelected = 0;
            if(discountRule != null){
                if(discountRule.getIsSelectedFirst() || discountRule.getIsSelectedRate()){
                    isDiscountSelected = 1;
                }
            }else{
                Log.e("CommonAdapter", "getResultData() Error: discountRule is null!");
            }
            json.put("discountcount", isDiscountSelected);
            if((discountRule != null) && (isDiscountSelected != 0)){
                JSONObject jdis = discountRule.getJsonData(discountRule.getTotalAmount());
                if(jdis != null)
                    json.put("discountinfo", jdis);
            }
        } catch (JSONException ex) {
            Log.d("maplink","CommonAdapter getResultData:"+ex.getMessage());
        }
        return json.toString();
    }


	/**
	 * Seeds totals, flags and the direct-pay rule from JSON. baseTotalPrice defaults to 0.01 and
	 * the other amounts to 0. It then marks the listed coupons as chosen.
	 */
	public void setDefaultSelected(String defaultSelectedJson) {
		try {
			JSONObject jsonObject = new JSONObject(defaultSelectedJson);
			mOrderBaseTotalPrice = jsonObject.optDouble("baseTotalPrice", 0.01);
			isDirectPay = jsonObject.optBoolean("isDirectPay");
			notDiscountAmount = jsonObject.optDouble("notDiscountAmount", 0);
			selectedDiscountAmount = jsonObject.optDouble("selectedDiscountAmount", 0);
			selectedCouponAmount = jsonObject.optDouble("selectedCouponAmount", 0);
			selectedVoucherAmount = jsonObject.optDouble("selectedVoucherAmount", 0);
			canDiscountUsingWithCoupon = jsonObject.optBoolean("canDiscountUsingWithCoupon");
			boolean isFirstSelected = jsonObject.optBoolean("isFirstSelected");
			boolean	isKickbackSelected = jsonObject.optBoolean("isKickbackSelected");
			
			// The first type-30 item supplies the rule. Its flags come from the JSON, and its
			// total is computed right away.
			for (int i = 0; i < m_items.size(); i++) {
				PullListItem item = m_items.get(i);
				// 30: discount rule item
				if (item.type == 30) {
					if (item.object != null && item.object instanceof MerchantDiscountRule) {
						discountRule = (MerchantDiscountRule) item.object;
						
						discountRule.setSelectedFirst(isFirstSelected);
						discountRule.setSelectedRate(isKickbackSelected);
						
						discountRule.inited = true;
						selectDiscountAmount = discountRule.calDiscountBySelected(discountRule.getTotalAmount());

						Log.i("setDefaultSelected", "after set, isFirstDiscountSelected = " + isFirstSelected + ", isKickbackDiscountSelected = " + isKickbackSelected + ", inited = " + discountRule.inited);
						Log.i("setDefaultSelected", "discountRule = " + discountRule);
					} else {
						Log.e("CommonAdapter", "setDefaultSelected() Error: m_items isn't contains MerchantDiscountRule!");
					}
					break;
				}
			}
			
			// An absent or non-object "DirectPay" leaves the rule null, which makes direct-pay
			// caps 0.
			JSONObject directPayJson = jsonObject.optJSONObject("DirectPay");
			if (directPayJson != null) {
				mDirectPayCouponRule = new DirectPayCouponRule();
				mDirectPayCouponRule.mSupportUseCoupon = directPayJson.optBoolean("SupportUseCoupon");

				if (mDirectPayCouponRule.mSupportUseCoupon) {
					mDirectPayCouponRule.mLimitAmount = directPayJson.optDouble("LimitAmount", Double.MAX_VALUE);
					mDirectPayCouponRule.mMaxUsingCouponAmount = directPayJson.optDouble("MaxUsingCouponAmount", 0d);
					mDirectPayCouponRule.mIsCouponIncrement = directPayJson.optBoolean("IsIncrement");
					mDirectPayCouponRule.mNotDiscountAmount = directPayJson.optDouble("NotDiscountAmount", 0d);
				}
			}
			
			for (int i = 0; i < m_items.size(); i++) {
				// Fills the position map before the early return below, so coupon rows can bind
				// even without a selection.
				if (m_items.get(i).type == 28)
					mCouponMap.put(i, (MemberCoupon) m_items.get(i).object);
			}

			// Without "selectedCoupons", the method returns here. The split coupon, voucher-only
			// flag, tips and direct-pay check are then left unset.
			JSONArray couponCodesArray = jsonObject.optJSONArray("selectedCoupons");
			if (couponCodesArray == null)
				return;

			List<String> selectedCoupons = new LinkedList<String>();
			for (int i = 0; i < couponCodesArray.length(); i++) {
				String couponCodes = couponCodesArray.getString(i);
				if (!StringUtil.isEmpty(couponCodes))
					selectedCoupons.add(couponCodes);
			}
			
			String splitedCouponCode = jsonObject.optString("splitedCouponCode");

			// 根据couponCodes选中代金券
			mapResultMap = new HashMap<String, String>();
			for (int i = 0; i < m_items.size(); i++) {
				PullListItem item = m_items.get(i);
				// 28: coupon item
				if (item.type == 28) {
					// The map is filled again here, by the same positions.
					MemberCoupon coupon = (MemberCoupon) item.object;
					
					mCouponMap.put(i, coupon);
					
					String couponCode = coupon.getMemberCouponCode();
					
					// Each listed code is removed once it is matched, so a code selects only one
					// coupon. Chosen coupons use their full free amount.
					if (!StringUtil.isEmpty(couponCode)) {
						// 记录拆分券
						if (couponCode.equals(splitedCouponCode)) {
							mSplitedCoupon = coupon;
						}
						// 遍历代金券，若在默认选中列表中，添加到选中数据集中
						for (int j = 0; j < selectedCoupons.size(); j++) {
							if (couponCode.equals(selectedCoupons.get(j))) {
								coupon.setIsSelected(true);
								coupon.setUsingAmount(coupon.getFreeAmount());
								
								selectedCoupons.remove(j);
								
								selectCouponAmount += coupon.getUsingAmount();
								
								mapResultMap.put(coupon.getMemberCouponCode(),
										coupon.getUsingAmount() + "");
								
								Log.i("setDefaultSelected", "after set, coupon(" + couponCode + ") is selected");
								Log.i("setDefaultSelected", "coupon = " + coupon);
								
								break;
							}
						}
					}
				}
			}
			
			// The split coupon uses its free amount minus the remaining amount. Example: free 50,
			// remaining 20: using becomes 30, and the total, which had 50 added, drops by 20.
			if (mSplitedCoupon != null) {
				double remainingAmount = jsonObject.optDouble("splitedRemainingAmount", 0d);
				double usingAmount = mSplitedCoupon.getFreeAmount() - remainingAmount;
				mSplitedCoupon.setUsingAmount(usingAmount);
				selectCouponAmount -= remainingAmount;
				
				mapResultMap.put(mSplitedCoupon.getMemberCouponCode(), usingAmount + "");
			}
			
			mSelectVoucherOnly = jsonObject.optBoolean("selectVoucherOnly");
			mCouponAndVoucherTips = jsonObject.optString("couponAndVoucherTips");
			
			// Direct pay in coupon mode drops all coupons when the seeded selection no longer
			// fits.
			if (isDirectPay && !mSelectVoucherOnly) {
				calculationDirectPayCouponAndUnselectIfNeed();
			}
		} catch (JSONException e) {
			Log.e("CommonAdapter", "setDefaultSelected(): Parse JSON error, json = " + defaultSelectedJson);
		}
	}

	/**
	 * Full checkout constructor. setDefaultSelected runs after the list view and the scroll
	 * listener are in place.
	 */
	public CommonAdapter(Activity _context, List<PullListItem> list_items,
			PullDownListView listView, String defaultSelectedJson) {
		this(_context, list_items, listView);
		
		setDefaultSelected(defaultSelectedJson);
	}

	/**
	 * Clears every coupon when the cap leaves nothing, or when the chosen total is above the cap
	 * or the payable amount. Example: base 100, discount 10, vouchers 5, cap 10 leaves 5; a coupon
	 * total of 8 is then dropped.
	 */
	private void calculationDirectPayCouponAndUnselectIfNeed() {
		double maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(selectDiscountAmount) - selectedVoucherAmount;
		double canCouponAmount = mOrderBaseTotalPrice - selectDiscountAmount + notDiscountAmount - selectedVoucherAmount;
		
		if (maxUsingCouponAmount <= 0 || selectCouponAmount > maxUsingCouponAmount || selectCouponAmount > canCouponAmount)
			unselectAllCoupons();

	}

	/**
	 * Payable amount is base minus discount plus the excluded amount. Example: 350-50 gives 300;
	 * with limit 100 and max 10, increment gives 3 steps, so 30, while a flat rule gives 10. It
	 * returns 0 without a rule or support, or when either value is 0 or below.
	 */
	private double calDirectPayMaxUsingCouponAmount(double discountTotal) {
		double canCouponAmount = mOrderBaseTotalPrice - discountTotal + notDiscountAmount;
		double maxUsingCouponAmount = 0;
		
		if (mDirectPayCouponRule == null || !mDirectPayCouponRule.mSupportUseCoupon || canCouponAmount <= 0 || mDirectPayCouponRule.mLimitAmount <= 0)
			return maxUsingCouponAmount;
		
		if (mDirectPayCouponRule.mIsCouponIncrement) {
			maxUsingCouponAmount = (int)(canCouponAmount / mDirectPayCouponRule.mLimitAmount) 
					* mDirectPayCouponRule.mMaxUsingCouponAmount;
		} else if (canCouponAmount >= mDirectPayCouponRule.mLimitAmount) {
			maxUsingCouponAmount = mDirectPayCouponRule.mMaxUsingCouponAmount;
		}
		
		return maxUsingCouponAmount;
	}

	/**
	 * Walks the positions held in the coupon map, resetting each coupon's flag and amount. It then
	 * clears the total and the split coupon and updates the floating bar.
	 */
	private void unselectAllCoupons() {
		if (mapResultMap != null)
			mapResultMap.clear();
		if (mCouponMap != null) {
			int size = getCount();
			for (int i = 0; i < size; i++) {
				if (mCouponMap.containsKey(i)) {
					MemberCoupon coupon = mCouponMap.get(i);
					coupon.setIsSelected(false);
					coupon.setUsingAmount(0.0);
				}
			}
		}
		
		selectCouponAmount = 0;
		
		mSplitedCoupon = null;
		
		updateSelectedCouponInfoBarFloat(null);
	}

	/**
	 * ProcessMethod "4" means self-handling and "2" means proxy handling. Success refreshes the
	 * hosting CommonListActivity; otherwise a message is shown.
	 */
	private void peccancyProcessMethod(final PeccancyData peccancyData, final boolean isSelf) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("CityCode", InitData.getLocationInfo().getCurrentCityCode());
			jsonObject.put("MemberCode", peccancyData.mMemberCode);
			jsonObject.put("OrderCode", peccancyData.mOrderCode);
			jsonObject.put("PeccancyCode", peccancyData.mPeccancyCode);
			jsonObject.put("ProcessMethod", isSelf ? "4" /* 自行处理 */
					: "2" /* 托管 */);
		} catch (JSONException e) {
			Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
		}

		LoadServerDataAPI.loadDataFromServer(context, "ORD_MemberVehiclePeccancyProcess",
				jsonObject.toString(), new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMsg,
							String resultJsonString) {

						if (((BaseActivity) context).isResponseOk(errorMsg,
								resultJsonString, true)) {
							try {
								JSONObject jsonObject = new JSONObject(resultJsonString);
								
								String result = jsonObject.optString("Result");
								if ("Success".equals(result)) {
									JJHUtil.showToast(context, "操作成功！");
									
									((CommonListActivity)context).onRefresh();
								} else {
									String info = jsonObject.optString("info");
									if (StringUtil.isEmpty(info))
										info = "操作失败，请联系客服";
									
									JJHUtil.showToast(context, info);
								}
							} catch (JSONException e) {
								Log.e("PECCANCY_PROCESS_METHOD", e.getMessage());
							}
						}
					}
				}, ConstantPool.getUrlVechile());
	}

	/**
	 * The parent must be a CommonTabViewActivity, whose tab counts are reloaded.
	 */
	private void refreshTabInfo() {
		
		Activity activity = context.getParent();
		if (activity != null) {
			((CommonTabViewActivity) activity).loadTabInfo();
		}
	}

	/**
	 * Choosing a coupon clears a discount that cannot be combined with coupons. It records the
	 * coupon's amount in the map and the total, remembers a split coupon, and refreshes.
	 */
	private void onCouponSelected(MemberCoupon coupon, double usingAmount , CheckBox cb_checkbox) {
		if (selectDiscountAmount > 0 && discountRule != null && discountRule.getCanUsingWithCoupon() == 0 && usingAmount > 0) {
			discountRule.setSelectedFirst(false);
			discountRule.setSelectedRate(false);
			selectDiscountAmount = 0;
		}
		coupon.setIsSelected(true);
		coupon.setUsingAmount(usingAmount);
		
		cb_checkbox.setChecked(true);
		
		if (coupon.isSplited())
			mSplitedCoupon = coupon;
		
		mapResultMap.put(coupon.getMemberCouponCode(), usingAmount + "");
		
		selectCouponAmount += usingAmount;
		
		updateSelectedCouponInfoBarFloat(null);
		
		CommonAdapter.this.notifyDataSetChanged();
	}

	/**
	 * In direct pay the allowed amount is recomputed and the argument is ignored; the voucher-only
	 * branch then needs mDirectPayCouponRule set. Elsewhere a null argument keeps the current
	 * description and updates only the total.
	 */
	private void updateSelectedCouponInfoBarFloat(String availableCouponAmount) {
		
		if (isDirectPay) {
			double maxUsingCouponAmount = 0;
			
			if (mSelectVoucherOnly) {
				if (selectedCouponAmount > 0) {
					maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(selectedDiscountAmount) - selectedCouponAmount;
				} else {
					maxUsingCouponAmount = mOrderBaseTotalPrice + mDirectPayCouponRule.mNotDiscountAmount - selectedDiscountAmount;
				}
			} else {
				maxUsingCouponAmount = calDirectPayMaxUsingCouponAmount(selectDiscountAmount) - selectedVoucherAmount;
			}
			
			maxUsingCouponAmount = maxUsingCouponAmount < 0.01 ? 0 : maxUsingCouponAmount;
			availableCouponAmount = BaseActivity.getSimpleDoubleString(maxUsingCouponAmount, 0.0);
		}

		if (mTxtSelectedCouponDescFloat != null && availableCouponAmount != null) {
			String couponSelectedDescStringFormat = context
					.getString(mSelectVoucherOnly ? R.string.string_voucher_selected
							: R.string.string_coupon_selected);
			couponSelectedDescStringFormat = couponSelectedDescStringFormat
					.replace("%m", mShouldBlockPrice ? context
							.getString(R.string.block_price)
							: availableCouponAmount);
			mTxtSelectedCouponDescFloat.setText(couponSelectedDescStringFormat);
		}

		if (mTxtSelectedCouponTotalFloat != null) {
			String couponSelectedTotalString = "";
			if (mShouldBlockPrice)
				couponSelectedTotalString = BaseActivity.getBlockMoneyString();
			else
				couponSelectedTotalString = BaseActivity.getSimpleDoubleMoneyString(selectCouponAmount);

			mTxtSelectedCouponTotalFloat.setText(couponSelectedTotalString);
		}
	}

	private void showClientOrderInfo(String orderCode, String memberCode) {
		((BaseActivity) context).showLoadingFaceView();

		// Shows a loading face, then fetches the order and lists its code, masked phone, time,
		// merchant, product, amounts and any return amount in a dialog.
		JSONObject params = new JSONObject();
		try {
			params.put("ordercode", orderCode);
			params.put("membercode", memberCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		LoadServerDataAPI.loadDataFromServer(context, "ORD_MemberOrderInfo",
				params.toString(), new DataLoadedCallback() {
					@Override
					public void dataLoadedCallback(String errorMsg,
							String resultJsonString) {

						if (((BaseActivity) context).isResponseOk(errorMsg,
								resultJsonString)) {
							try {
								JSONObject orderObj = new JSONObject(
										resultJsonString);

								JSONObject jsonObject = null;
								jsonObject = orderObj.optJSONObject("Order");

								MyOrderDetailData data = MyOrderDetailData
										.parseBaseData(jsonObject);

								data.parseBase(jsonObject);
								
								ArrayList<String> infos = new ArrayList<String>();
								infos.add(context.getString(R.string.order_no_) + "："
										+ data.getOrderCode());
								
								String phoneNumber = jsonObject.optString("phoneNumber");
								infos.add(context.getString(R.string.phone_number) + "："
										+ Utility.getEncryptedPhone(phoneNumber));
								
								String formatDate = TimeUtils.getNewFormatDate(
										data.getPayTime(), "yyyy-MM-dd HH:mm:ss",
										"yyyy-MM-dd HH:mm");
								infos.add(context.getString(R.string.order_time_2) + "："
										+ formatDate);
								
								infos.add(context.getString(R.string.merchant_name) + "：" + data.mMerchantName);
								
								String productName = data.getProductName();
								if ("DirectPay".equals(productName))
									productName = context.getString(R.string.direct_pay);
								infos.add(context.getString(R.string.product_name) + "："
										+ productName);
								
								infos.add(context.getString(R.string.order_amount) + "："
										+ BaseActivity.getFormatDoubleMoneyString(data.mTotalAmount));
								// The discount line adds the order discount and the daily-rent
								// discount. Example: "5" and "3" show as 8.
								infos.add(context.getString(R.string.discount_amount) + "："
										+ BaseActivity.getFormatDoubleMoneyString(Double.valueOf(Utility.convertDouble(data.getDiscountAmout()) + Utility.convertDouble(data.mDailyRentDiscountAmount))));
								infos.add(context.getString(R.string.coupon_and_voucher) + "："
										+ BaseActivity.getFormatDoubleMoneyString(data.getCouponAmount()));
								infos.add(context.getString(R.string.pay_amount) + "："
										+ BaseActivity.getFormatDoubleMoneyString(data.mNeedPayAmount));
								if (Utility.convertDouble(data.getReturnAmount()) > 0)
									infos.add(context.getString(R.string.return_amount) + "："
											+ BaseActivity.getFormatDoubleMoneyString(data.getReturnAmount()));
								
								MaterialDialog m = new MaterialDialog(context);
								m.showInfoList(context.getString(R.string.order_info), infos);
							} catch (JSONException e) {
								e.printStackTrace();
								JJHUtil.showToast(context,
										context.getString(R.string.data_error));
							}
						}
					}
				});
	}
}
