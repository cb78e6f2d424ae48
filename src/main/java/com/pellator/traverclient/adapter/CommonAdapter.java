package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pellator.traverclient.data.AuthorizeHeaderInfo;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.MemberCoupon;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.TabInfo;
import com.pellator.traverclient.widget.PullDownListView;
import com.pellator.traverclient.widget.PullListItem;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CommonAdapter extends BaseAdapter implements
        View.OnClickListener, View.OnTouchListener{
	private static final String tag = "CommonAdapter";

    private boolean canDiscountUsingWithCoupon;

    public interface OnCommandChangedListener {
        void onCommandChanged(String traverId, String commandFlag);
        void dataPlus(String discount);
    }
    private OnCommandChangedListener onCommandChangedListener;

    private class DirectPayCouponRule {
        public boolean mSupportUseCoupon;
        public double mLimitAmount;
        public boolean mIsCouponIncrement;
        public double mMaxUsingCouponAmount;
        public double mNotDiscountAmount;
    }
    // 当前是否支持在收款页使用优惠券
    private DirectPayCouponRule mDirectPayCouponRule;

    private MerchantDiscountRule discountRule;
    private LinearLayout floatTabLay;
    private View floatTabView;
    private AuthorizeHeaderInfo mAuthorizeHeaderInfo;
    private double mOrderBaseTotalPrice;
    private MemberCoupon mSplitedCoupon;
    private Integer mStatusBarAndTitleBarHeight;
    private TextView mTxtSelectedCouponDescFloat;
    private TextView mTxtSelectedCouponTotalFloat;
    private View mViewSelectedCouponInfoBarFloat;
    private HashMap<String, String> mapResultMap;
    private double notDiscountAmount;
    private double selectedCouponAmount;
    private double selectedDiscountAmount;
    private double selectedVoucherAmount;
    private LinearLayout tabLay;
    private View tabView;
    private boolean mSelectVoucherOnly = false;
    private double selectCouponAmount = 0.0;
    private double selectDiscountAmount = 0.0;
    private Map<Integer, MemberCoupon> mCouponMap = new HashMap<>();

    private LayoutInflater mInflater;

	private volatile List<PullListItem> m_items;
	private PullDownListView m_listView;
	private int selectTab=0;
	private int tabWiewHeight=0;
	private boolean bTabsSeted=false;

    private boolean mShouldBlockPrice;

    private String mCouponAndVoucherTips = "";

    private boolean isDirectPay = false;
	public CommonAdapter(Activity context, List<PullListItem> vectorItems){
		this.mInflater = LayoutInflater.from(context);
		this.m_items = vectorItems;
        this.context = context;
	}
    private Activity context;
/**
 * This constructor attaches the scroll listener, so lv must not be null; the other constructor
 * leaves tab tracking unused.
 */
public CommonAdapter(Activity context, List<PullListItem> vectorItems, PullDownListView lv){
		this.mInflater = LayoutInflater.from(context);
		this.m_items = vectorItems;
		this.m_listView=lv;
		this.m_listView.setFloatingViewScrollListener(scrollListenter);
        this.context=context;
        mShouldBlockPrice = InitData.shouldBlockWholesalePrice();
	}
    private Hashtable<String,TabInfo> m_tabList;

	private int m_firstVisibleItem=-1;
	private ArrayList<TabInfo> m_temps=new ArrayList<TabInfo>();

	// Keeps the selected tab in sync with the tab sections visible in the list
	private PullDownListView.IFloatingViewScrollListener scrollListenter=new PullDownListView.IFloatingViewScrollListener(){
		@Override
		public void onScroll(int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {
			// Skip recalculation when no tabs are registered or the first visible row has not
			// changed since the last call.
			if(m_tabList==null || m_tabList.size()<=0 || m_firstVisibleItem==firstVisibleItem)
				return;

			m_firstVisibleItem=firstVisibleItem;
			m_temps.clear();
			Enumeration<TabInfo> valse=m_tabList.elements();
			int i=-1,j=-1,k=-1,l=-1;

			int lastItem=firstVisibleItem+visibleItemCount;
			while(valse.hasMoreElements()){
				TabInfo tab=valse.nextElement();
				if(tab==null)continue;
				// Tabs with a negative item index have no row in the list and are ignored.
				if(tab.getTabItemIndex()<0) continue;
				int tabItemIndex=tab.getTabItemIndex();
				int tabIndex=tab.getIndex();
				// Track the highest-indexed tab whose header is at or above the first visible row;
				// that tab's section currently holds the top of the list.
				if(firstVisibleItem>=tabItemIndex){
					if(tabIndex>i){
						i=tabIndex;
						j=tabItemIndex;
					}
				}

				// A tab counts as fully visible only if its header and the next three rows fit on
				// screen, and only when more than four rows are shown; among such tabs the lowest
				// tab index wins.
				if(visibleItemCount>4 && (firstVisibleItem<=tabItemIndex && lastItem>=tabItemIndex+3)){
					if(k<0 || tabIndex<k){
						k=tabIndex;
						l=tabItemIndex;
					}
				}
			}
			int index=i;
            // When the tab that last started above the top row is scrolled past and a fully
            // visible tab sits below, highlight that visible tab; if it is not after the passed
            // tab, use the next tab index instead.
            if(j<firstVisibleItem && l>=firstVisibleItem){
				if(i<0 || k-i<=0){
					index=k;
				}else{
					index=i+1;
				}
			}
			// Only switch tabs when a tab was found and it differs from the current one, so
			// scrolling does not retrigger selection.
			if(index>=0 && selectTab!=index){
				selectTab(index, false);
			}
		}
	};

	private final Handler scrollHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Drop any queued messages of the same kind so only the latest scroll request runs.
			removeMessages(msg.what);
			// The tab bar height is read once, on first use after layout; a zero height means it
			// has not been measured yet.
			if(tabWiewHeight==0)
				tabWiewHeight=tabView.getHeight();
            // msg.obj must carry an Integer tab row index; the list row for that section is one
            // past it.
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

            // Reposition only if the target row is not first or its top is more than 5 pixels from
            // just below the tab bar, avoiding needless jumps.
            if(index != tabIdx+1 || Math.abs(top -tabWiewHeight)>5){
                m_listView.setSelectionFromTop(tabIdx + 1, tabWiewHeight+1);
            }
			// Redraw whichever tab bar is currently on screen: the floating copy while it floats,
			// otherwise the inline one.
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

}
