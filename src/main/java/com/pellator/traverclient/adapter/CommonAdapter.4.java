package com.pellator.traverclient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pellator.traverclient.AppraiseActivity;
import com.pellator.traverclient.R;
import com.pellator.traverclient.data.AuthorizeHeaderInfo;
import com.pellator.traverclient.data.AuthorizeInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MemberCoupon;
import com.pellator.traverclient.data.MerchantDiscountRule;
import com.pellator.traverclient.data.TabInfo;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.CommonDialog;
import com.pellator.traverclient.widget.MessageDialog;
import com.pellator.traverclient.widget.PullDownListView;
import com.pellator.traverclient.widget.PullListItem;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CommonAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener {
    private Activity context;
    private View floatTabView;
    private LinearLayout floatTabLay;
    private volatile List<PullListItem> m_items;
    private Hashtable<String, TabInfo> m_tabList;
    private AuthorizeHeaderInfo mAuthorizeHeaderInfo;
    private MerchantDiscountRule discountRule;
    private int selectTab = 0;
    private int tabWiewHeight = 0;
    private HashMap<String, String> mapResultMap;	// Key: 券号  Value: 金额
    private boolean mSelectVoucherOnly = false;
    private MemberCoupon mSplitedCoupon;
    private double selectCouponAmount = 0;
    private PullDownListView m_listView;
    private OnCommandChangedListener onCommandChangedListener ;

    public interface OnCommandChangedListener {
        void onCommandChanged(String commandName, String value) ;
        void dataPlus(String value);
    }
    public void selectTab(String tabName, boolean scroll){
        if(m_tabList != null){
            TabInfo tab = m_tabList.get(tabName);
            if(tab.getTabItemIndex() >=0)
                selectTab(tab.getIndex(), scroll);
        }
    }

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
                m_listView.setSelectionFromTop(tabItemIdx + 1, tabWiewHeight + 1);
                scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1, tabItemIdx), 50);
            }
        }
    }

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
        if (position < 0 || position >= m_items.size()) {
            return null ;
        }
        return m_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 41;// 视图数量
    }

    @Override
    public int getItemViewType(int position) {
        if(m_items == null)
            return 0;

        return m_items.get(position).type;
    }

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
    public void setTabList(Hashtable<String, TabInfo> list){
        m_tabList = list;

    }
    public void setFloatTabView(View view){
        floatTabView = view;
        if(view != null){
            floatTabLay = (LinearLayout) view.findViewById(R.id.tabs_lay);
        }

    }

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
                    double remainingAmount = mSplitedCoupon.getFreeAmount() - mSplitedCoupon.getUsingAmount();
                    if(!(remainingAmount > 0))
                        remainingAmount = 0.0;
                    json.put("splitedRemainingAmount", remainingAmount);
                    json.put("isSplitedOneTimeUse", mSplitedCoupon.getIsUsedOneTime() == 1);
                }
                json.put("selectVoucherOnly", mSelectVoucherOnly);
            }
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

}
