/*
 * Shows a generic pull-to-refresh list whose rows come from a server route (m_strCommand) and a
 * request parameter. Both values are taken either from the query string of a launching URI or from
 * intent extras. onRefresh resets paging and calls loadDatas. loadDatas sends a JSON request with
 * device, city, member, location and paging fields through JJHMobileUtil.ServiceInvoke. The
 * callback reads a flat JSON reply in which a count key such as "merchantcount" is followed by
 * numbered keys such as "merchant_1"; each record becomes a PullListItem with a fixed type code,
 * appended to m_listItems, which CommonAdapter renders. The adapter can call back to switch route
 * and parameter or to request a "plus" reload, and both restart at page 1.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baidu.location.BDLocation;
import com.pellator.traverclient.adapter.CommonAdapter;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.base.JJHMobileUtil;
import com.pellator.traverclient.data.AuthorizeHeaderInfo;
import com.pellator.traverclient.data.AuthorizeInfo;
import com.pellator.traverclient.data.ConsumptionRecord;
import com.pellator.traverclient.data.FreeRankingInfo;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.IntroducerInfo;
import com.pellator.traverclient.data.IntroducerOrganizationInfo;
import com.pellator.traverclient.data.MerchantInfo;
import com.pellator.traverclient.data.PictureInfo;
import com.pellator.traverclient.data.PublicProductInfo;
import com.pellator.traverclient.data.UserCommentHeaderInfo;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.data.UserGiftInfo;
import com.pellator.traverclient.data.WaitAppraiseInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;
import com.pellator.traverclient.widget.PullDownListView;
import com.pellator.traverclient.widget.PullListItem;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implementing IPullDownListViewListener lets the list view call onRefresh on pull-down and
 * onLoadMore on pull-up or automatic load.
 */
public class CommonListCopyActivity extends BaseActivity implements PullDownListView.IPullDownListViewListener {
    private String m_strTitle = ""; // 列表标题
    /**
     * Passed as the route name to ServiceInvoke on every load. The adapter's onCommandChanged
     * callback can replace it at runtime.
     */
    private String m_strCommand = ""; // 数据源路由命令
    /**
     * Sent as the "parameter" field of the JSON request. It is replaced together with m_strCommand
     * when the adapter switches routes.
     */
    private String m_strParameter = ""; // 请求参数
    /**
     * Sent as "tag" only while m_bPlusMode is true. dataPlus sets it, and it is cleared to ""
     * after a reply parses without error.
     */
    private String m_strParamTag = "";
    /**
     * When true, the next reply that yields rows builds a new CommonAdapter. onRefresh sets it to
     * true, and the first rendered page sets it to false, so later pages reuse the same adapter.
     */
    private boolean isNewTypeShow = true;// 是否创建新对象显示
    private CommonAdapter m_adapter; // 适配器
    private ArrayList<PullListItem> m_listItems; // 数据源
    private PullDownListView m_listView; // 支持上拉刷新的列表
    private View load_failed_lay; // 错误，空布局
    /**
     * Mirrors the reply's "hasmore" field. Only the value 1 keeps paging on; a missing field
     * counts as no more data.
     */
    private boolean hasMore = true;// 是否可以加载更多
    /**
     * Page index starting at 1, sent as "pagenumber". onRefresh resets it. It is advanced only in
     * the reply callback when count > 0 and hasMore is set, not when a request is sent.
     */
    private int pageNumber = 1;
    /**
     * Set once a reply gets through parsing. Until then, each onResume triggers a reload.
     */
    private boolean m_bLoaded = false;
    /**
     * When true, onResume reloads the list on every resume, not only the first.
     */
    private boolean Refresh = false;
    /**
     * Sent as "itemcount" alongside the tag in plus mode. It is reset to 0 when a first page
     * replaces existing rows.
     */
    private int m_nDataItemCount = 0;
    /**
     * Plus mode adds "tag" and "itemcount" to the next request. It ends when a page-1 reply
     * replaces rows or when a reply finishes parsing.
     */
    private boolean m_bPlusMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initialize runs, because initialize looks up the list
        // and failure views by id.
        setContentLayout(R.layout.ui_common_list, true);

        // All view wiring and argument parsing happen here. The first data load waits for
        // onResume, which follows onCreate.
        initialize();
    }

    @Override
    public void initialize() {
        showQRCodeButton(false);
        showFavoriteButton(false);
        showShareButton(false);
        // Only this list view is used for rows. Pull-down and pull-up events come back to this
        // activity through the listener set below.
        m_listView = (PullDownListView) findViewById(R.id.pulldown_favorite_listview);

        // 接受外部打开软件传递过来的参数
        Uri uri = getIntent().getData();
        // A non-null data URI means the screen was opened from a link. Arguments then come only
        // from its query string, and the extras are ignored.
        if (uri != null) {
            // 完整的url信息
            String strPath = uri.toString();
            strPath = URLDecoder.decode(strPath);
            // The raw, undecoded URI is split, so an encoded '&' or '=' inside a value does not
            // break the splitting. Each value is decoded afterwards on its own.
            String[] strs = uri.toString().split("\\?");
            strPath = URLDecoder.decode(strPath);
            // Exactly one '?' is required. If the URI has none or more than one, no argument is
            // read and the defaults stay "".
            if (strs.length == 2) {
                String[] params = strs[1].split("&");
                for (int n = 0; n < params.length; n++) {
                    // A pair must split into exactly two parts. "a=b=c" gives three parts and
                    // "title=" gives one (split drops the trailing empty string), so both are
                    // skipped.
                    String[] p = params[n].split("=");
                    if (p.length == 2) {
                        // Only title, command and parameter are recognised, and other keys are
                        // ignored. If a key repeats, the last occurrence wins. For example,
                        // "?title=My%20List&command=x" sets the title to "My List" and the command
                        // to "x".
                        if (p[0].equals("title")) {
                            m_strTitle = URLDecoder.decode(p[1]);
                        }
                        if (p[0].equals("command")) {
                            m_strCommand = URLDecoder.decode(p[1]);
                        }
                        if (p[0].equals("parameter")) {
                            m_strParameter = URLDecoder.decode(p[1]);
                        }
                    }
                }
            }
        } else {
            // Without a URI, arguments come from extras. Bundle.getString returns null for an
            // absent key, so a missing extra sets the field to null rather than leaving the ""
            // default.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                m_strTitle = bundle.getString("title");
                // The value of "refresh" is not inspected. Any non-empty string turns on
                // reload-on-every-resume.
                String strRefresh = bundle.getString("refresh");
                if (!StringUtil.isEmpty(strRefresh)) {
                    Refresh = true;
                }
                m_strParameter = bundle.getString("parameter");
                m_strCommand = bundle.getString("command");
            }
        }

        setTitle(m_strTitle);

        // The adapter holds this same list object. Rows are added to or removed from m_listItems
        // and then shown through notifyDataSetChanged.
        m_listItems = new ArrayList<PullListItem>();
        m_adapter = new CommonAdapter(this, m_listItems);
        m_listView.setAdapter(m_adapter);
        // Pull-up loading starts enabled and automatic, so reaching the bottom calls onLoadMore.
        // stopMore turns this off once the server reports no more data.
        m_listView.setPullUpLoadEnable(true);
        m_listView.setPullUpLoadMore(false);
        m_listView.setAutomaticLoadMore(true);
        m_listView.setPullDownListViewListener(this);
        // The full-screen failure layout doubles as a retry button. Tapping it runs the same path
        // as a pull-down refresh.
        load_failed_lay = findViewById(R.id.load_failed_lay);
        load_failed_lay.setOnClickListener(new View.OnClickListener() { // 重新加载
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        // The adapter's listener is wired here for the initial adapter. An identical listener is
        // attached whenever loadDatas builds a fresh adapter.
        m_adapter.setOnCommandChangedListener(new CommonAdapter.OnCommandChangedListener() {
            @Override
            public void onCommandChanged(String command, String parameter) {
                // A null command keeps the current route and parameter but still reloads from page
                // 1.
                if (command != null) {
                    m_strCommand = command;
                    m_strParameter = parameter;
                }
                onRefresh();
            }

            @Override
            public void dataPlus(String tag) {
                // The flag and tag are set before onRefresh, so the request built by loadDatas
                // already includes "tag" and "itemcount".
                m_bPlusMode = true;
                m_strParamTag = tag;
                onRefresh();
            }
        });
    }

    @Override
    public void onRefresh() {
        // The centred loading view is shown only when the list is empty. With rows present, the
        // list's own refresh indicator is used instead.
        if (m_listItems.size() == 0) {
            hideLoadFailedView();
            showLoadingView();
        }
        // Paging is reset, but m_listItems is not cleared here. Old rows stay on screen until a
        // page-1 reply with count > 0 clears them in the callback.
        isNewTypeShow = true;
        hasMore = true;
        pageNumber = 1;
        m_listView.setStartLoading();
        loadDatas();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume after onCreate, m_bLoaded is false, so this performs the initial
        // load. Later resumes reload only when the "refresh" extra was given.
        if (!m_bLoaded || Refresh) {
            onRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        // A load-more event can arrive while the activity is closing. Returning here avoids
        // starting a request whose callback would touch dead views.
        if (isFinishing()) {
            return; // 如果已经结束了，直接返回
        }

        // No page change happens here. loadDatas sends whatever pageNumber the previous reply
        // advanced it to.
        loadDatas();
    }

    /**
     * @Description: 加载列表数据
     */
    private int loadDatas() {
        // The route is read when the request is built. If it changes while a request is in flight,
        // the pending reply still parses into the same list.
        String routeName = m_strCommand;
        String memberCode = InitData.getMemberCode(this);

        String strLng = "";
        String strLat = "";
        // Coordinates are sent only if at least one exceeds 0.001. For example, (116.4, 39.9)
        // gives "116.4" and "39.9", while (0, 0) or two negative values give empty strings.
        BDLocation loc = JJHUtil.getLocation();
        if (loc != null) {
            double lng = loc.getLongitude(); // 当前经度
            double lat = loc.getLatitude(); // 当前纬度
            if (lng > 0.001 || lat > 0.001) {
                strLng = lng + "";
                strLat = lat + "";
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("machineid", JJHUtil.getDeviceId(getApplicationContext()));
            json.put("provincecode", InitData.getLocationInfo().getCurrentCityCode());
            json.put("membercode", memberCode);
            json.put("lng", strLng);
            json.put("lat", strLat);
            json.put("parameter", m_strParameter);
            // The page size is fixed at 15 rows per request.
            json.put("pagecount", 15);
            json.put("pagenumber", this.pageNumber);
            // The extra fields are sent only in plus mode, so ordinary requests carry neither
            // "tag" nor "itemcount".
            if (m_bPlusMode) {
                json.put("tag", m_strParamTag);
                json.put("itemcount", m_nDataItemCount);
            }
        } catch (JSONException e) {
        }

        String parameter = json.toString();

        // The call is asynchronous. resultCodeCallback receives error codes, and resultCallback
        // receives the raw reply text, which is parsed below.
        JJHMobileUtil.ServiceInvoke(this, routeName, parameter, "", new JJHMobileUtil.OnResultCallback() {
            @Override
            public void resultCodeCallback(String resultCode, String resultType, String resultMessage) {
                // The guard keeps a late reply from updating views after the activity has begun
                // finishing.
                if (CommonListCopyActivity.this.isFinishing()) {
                    return;
                }

                CommonListCopyActivity.this.hideLoadingView();
                // With an empty list, a socket or connect error shows the full-screen retry
                // layout. Any other error shows a toast, with resultMessage or a default text, and
                // marks the list footer as failed.
                if (m_listItems.size() < 1) {
                    if ("ERROR_SOCKET".equals(resultCode) || "ERROR_CONNECT".equals(resultCode)) {
                        showLoadFailedView();
                    } else {
                        if (StringUtil.isEmpty(resultMessage)) {
                            JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                        } else {
                            JJHUtil.showToast(getApplicationContext(), resultMessage);
                        }
                        m_listView.setLoadFailed();
                    }
                } else {
                    // When rows already exist, the error only shows a toast and marks the footer
                    // failed, so the rows loaded earlier stay visible.
                    if (StringUtil.isEmpty(resultMessage)) {
                        JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                    } else {
                        JJHUtil.showToast(getApplicationContext(), resultMessage);
                    }
                    m_listView.setLoadFailed();
                }
            }

            @Override
            public void resultCallback(String result) {
                if (CommonListCopyActivity.this.isFinishing()) {
                    return;
                }

                CommonListCopyActivity.this.hideLoadingView();
                // progressDialog belongs to the base activity and may never have been shown, hence
                // the null check before dismiss.
                if (null != CommonListCopyActivity.this.progressDialog) {
                    CommonListCopyActivity.this.progressDialog.dismiss();
                }

                // The body is compared exactly with a fixed network-error text. This check runs
                // before the empty check, and both cases end the callback without parsing.
                if (result.equals("您的网络出错啦")) {
                    JJHUtil.showToast(CommonListCopyActivity.this, "您的网络出错啦");
                    // Failure handling depends on whether rows exist. With rows, only the footer
                    // is marked failed; with none, the tappable retry layout is shown.
                    if (m_listItems != null && m_listItems.size() != 0) {
                        m_listView.setLoadFailed();
                    } else {
                        showLoadFailedView();
                    }
                    return;
                } else if (StringUtil.isEmpty(result)) {
                    JJHUtil.showToast(CommonListCopyActivity.this, "未知的错误，获取数据失败");
                    if (m_listItems != null && m_listItems.size() != 0) {
                        m_listView.setLoadFailed();
                    } else {
                        showLoadFailedView();
                    }
                    return;
                }
                // 隐藏加载失败布局
                load_failed_lay.setVisibility(View.GONE);
                String strUrl;

                JSONObject jsonObject = null;
                JSONTokener tok = new JSONTokener(result);

                // This snapshot of the row count, taken before anything is appended, is used at
                // the end to remove only the rows that existed before this reply.
                int nOldSize = CommonListCopyActivity.this.m_listItems.size();
                int count;

                try {
                    // Only a top-level object is accepted. The null check sends a reply without
                    // one to a toast and an early return.
                    Object obj = tok.nextValue();
                    if (obj != null) {
                        jsonObject = (JSONObject) obj;
                    }
                    if (null == jsonObject) {
                        JJHUtil.showToast(CommonListCopyActivity.this, "未知的错误，数据获取失败");
                        return;
                    }
                    // Top-level values are copied into a map so that summary fields can be read
                    // with defaults through Utility.convertInt. Nested record objects are still
                    // read from jsonObject.
                    Iterator<String> keyIter = jsonObject.keys();
                    Map<String, Object> valueMap = new HashMap<String, Object>();
                    while (keyIter.hasNext()) {
                        String key = (String) keyIter.next();
                        Object value = jsonObject.get(key);
                        valueMap.put(key, value);
                    }
                    // 是否可以加载更多
                    int val = Utility.convertInt(valueMap.get("hasmore"), -1);
                    // Any value other than 1, including the -1 default for a missing key, disables
                    // further paging.
                    if (val == 1) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }

                    // A missing or negative count is treated as a bad reply. hasMore has already
                    // been updated, and m_bLoaded stays false, so the next onResume retries.
                    count = Utility.convertInt(valueMap.get("count"), -1);
                    if (count < 0) {
                        JJHUtil.showToast(CommonListCopyActivity.this, "未知的错误，获取数据失败");
                        if (m_listItems == null || m_listItems.size() == 0) {
                            m_listView.setLoadFailed();
                        }
                        return;
                    }

                    // On page 1, existing rows are replaced only when the reply brings count > 0;
                    // a refresh that returns nothing keeps its rows here. For example, 30 rows on
                    // screen and a page-1 count of 15 clears all 30 before the new rows are
                    // appended. This is also where plus mode ends.
                    if (nOldSize > 0 && count > 0 && pageNumber == 1) {
                        m_bPlusMode = false;
                        m_nDataItemCount = 0;
                        m_listItems.clear();
                    }

                    // The (String) casts here and below require these summary fields to be JSON
                    // strings. A non-null picture URL adds one type-0 picture row, with width and
                    // height defaulting to 0.
                    strUrl = StringUtil.trim((String) valueMap.get("pictureurl")); // 图片地址
                    if (!StringUtil.isEmpty(strUrl)) {
                        PictureInfo info = new PictureInfo();
                        info.width = Utility.convertInt(valueMap.get("picturewidth"), 0);
                        info.height = Utility.convertInt(valueMap.get("pictureheight"), 0);
                        info.picUrl = strUrl;

                        PullListItem item = new PullListItem();
                        item.type = 0;
                        item.object = info;

                        m_listItems.add(item);
                    }

                    // 间隙
                    int gap = Utility.convertInt(valueMap.get("gap"), -1);
                    // A positive "gap" adds a type-26 spacer row whose object is the gap value as
                    // an Integer.
                    if (gap > 0) {
                        PullListItem item = new PullListItem();
                        item.type = 26;
                        item.object = gap;

                        m_listItems.add(item);
                    }

                    // A positive "authorizeheadercount" adds one type-18 header row. Its
                    // organisation list is built from orgcode_k/orgname_k for k =
                    // 1..organizationcount.
                    if (Utility.convertInt(valueMap.get("authorizeheadercount"), -1) > 0) {
                        int totalauthorize = Utility.convertInt(valueMap.get("totalauthorize"), 0);

                        PullListItem item = new PullListItem();
                        int organizationcount = Utility.convertInt(valueMap.get("organizationcount"), 0);
                        AuthorizeHeaderInfo info = new AuthorizeHeaderInfo();
                        info.setAuthorizeCount(totalauthorize + "");
                        if (organizationcount > 0) {
                            ArrayList<IntroducerOrganizationInfo> orgs = new ArrayList<IntroducerOrganizationInfo>();
                            // Organisation keys are numbered from 1. With organizationcount = 2,
                            // orgcode_1 and orgcode_2 are read.
                            for (int k = 1; k <= organizationcount; k++) {
                                IntroducerOrganizationInfo org = new IntroducerOrganizationInfo();
                                org.setOrganizationCode(StringUtil.trim((String) valueMap.get("orgcode_" + k)));
                                org.setOrganizationName(StringUtil.trim((String) valueMap.get("orgname_" + k)));

                                orgs.add(org);
                            }
                            info.setOrgInfos(orgs);
                            info.setCurrentOrgCode(StringUtil.trim((String) valueMap.get("currentorgcode")));
                        }
                        info.setAuthorizeCount(totalauthorize + "");

                        item.type = 18;
                        item.object = info;

                        m_listItems.add(item);
                    }

                    int authorizecount = Utility.convertInt(valueMap.get("authorizecount"), -1);
                    // Each authorize_k object becomes a type-17 row. JSONObject.get throws for a
                    // missing key, so a listed record that is absent sends control to the catch,
                    // and the rows appended so far stay in the list.
                    if (authorizecount > 0) {
                        for (int k = 0; k < authorizecount; k++) {
                            Object jObj = jsonObject.get("authorize_" + (k + 1));
                            if (jObj != null) {
                                JSONObject jRecord = (JSONObject) jObj;

                                AuthorizeInfo info = new AuthorizeInfo();
                                info.setSeqId(jRecord.getString("seqid"));
                                info.setBeginTime(jRecord.getString("begtime"));
                                info.setEndTime(jRecord.getString("endtime"));
                                info.setIntroducerCode(jRecord.getString("intruducercode"));
                                info.setOrganizationCode(jRecord.getString("orgcode"));
                                info.setOrganizationName(jRecord.getString("orgname"));

                                PullListItem item = new PullListItem();
                                item.type = 17;
                                item.object = info;

                                m_listItems.add(item);

                                // count is incremented for authorize, free-ranking, introducer and
                                // comment-header rows, but not for the other kinds. For example,
                                // count 0 plus two authorize records gives count 2, so the reply
                                // is rendered as data.
                                count++;
                            }
                        }
                    }

                    int freerankingcount = Utility.convertInt(valueMap.get("freerankingcount"), -1);
                    if (freerankingcount > 0) {
                        // Free-ranking rows (type 15) come from flat top-level keys title_k,
                        // value_k and merchant_k, not from nested objects.
                        for (int k = 1; k <= freerankingcount; k++) {
                            FreeRankingInfo info = new FreeRankingInfo();
                            info.setTitle(StringUtil.trim((String) valueMap.get("title_" + k)));
                            info.setValue(StringUtil.trim((String) valueMap.get("value_" + k)));
                            info.setMerchantName(StringUtil.trim((String) valueMap.get("merchant_" + k)));

                            PullListItem item = new PullListItem();
                            item.type = 15;
                            item.object = info;

                            m_listItems.add(item);

                            count++;
                        }
                    }

                    // A positive "introducercount" adds exactly one type-12 summary row, whatever
                    // its value.
                    if (Utility.convertInt(valueMap.get("introducercount"), -1) > 0) {
                        String introducercode = StringUtil.trim((String) valueMap.get("introducercode"));
                        String introducername = StringUtil.trim((String) valueMap.get("introducername"));
                        int totaltradecount = Utility.convertInt(valueMap.get("totaltradecount"), 0);
                        String sumrealtrademoney = StringUtil.trim((String) valueMap.get("sumrealtrademoney"));
                        String sumtrademoney = StringUtil.trim((String) valueMap.get("sumtrademoney"));
                        String totalprofits = StringUtil.trim((String) valueMap.get("totalprofits"));
                        String divideratio = StringUtil.trim((String) valueMap.get("divideratio"));
                        String filter = StringUtil.trim((String) valueMap.get("filter"));

                        IntroducerInfo info = new IntroducerInfo();
                        info.setFilter(filter);
                        info.setIntroducerCode(introducercode);
                        info.setIntroducerName(introducername);
                        info.setTotalTradeCount(totaltradecount);
                        info.setSumRealTradeMoney(sumrealtrademoney);
                        info.setSumTradeMoney(sumtrademoney);
                        info.setTotalProfits(totalprofits);
                        info.setDivideRatio(divideratio);

                        // This reads the same orgcode_k/orgname_k keys as the authorize header,
                        // but takes the current organisation from "currentorganizationcode" rather
                        // than "currentorgcode".
                        int organizationcount = Utility.convertInt(valueMap.get("organizationcount"), 0);
                        if (organizationcount > 0) {
                            String currentorganizationcode = StringUtil.trim((String) valueMap.get("currentorganizationcode"));
                            info.setCurrentOrgCode(currentorganizationcode);

                            ArrayList<IntroducerOrganizationInfo> orgs = new ArrayList<IntroducerOrganizationInfo>();
                            for (int k = 1; k <= organizationcount; k++) {
                                IntroducerOrganizationInfo org = new IntroducerOrganizationInfo();
                                org.setOrganizationCode(StringUtil.trim((String) valueMap.get("orgcode_" + k)));
                                org.setOrganizationName(StringUtil.trim((String) valueMap.get("orgname_" + k)));

                                orgs.add(org);
                            }
                            info.setOrgList(orgs);
                        }

                        PullListItem item = new PullListItem();
                        item.type = 12;
                        item.object = info;

                        m_listItems.add(item);

                        count++;
                    }

                    int giftcount = Utility.convertInt(valueMap.get("giftcount"), -1);
                    if (giftcount > 0) {
                        // Each gift_n object becomes a type-14 row. The integer fields use getInt,
                        // which throws if a value is not numeric.
                        for (int n = 0; n < giftcount; n++) {
                            Object jObj = jsonObject.get("gift_" + (n + 1));
                            if (jObj != null) {
                                JSONObject jRecord = (JSONObject) jObj;
                                UserGiftInfo info = new UserGiftInfo();
                                info.setSeqId(jRecord.getInt("seqid"));
                                info.setRuleCode(jRecord.getInt("rulecode"));
                                info.setMerchantCode(jRecord.getString("merchantcode"));
                                info.setMerchantName(jRecord.getString("merchantname"));
                                info.setIsReceived(jRecord.getInt("isreceived"));
                                info.setIsExpire(jRecord.getInt("isexpire"));
                                info.setIconUrl(jRecord.getString("iconurl"));
                                info.setTitle(jRecord.getString("title"));
                                info.setReceiveAddress(jRecord.getString("receiveaddress"));
                                info.setValidityTime(jRecord.getString("validitytime"));
                                info.setGiftContent(jRecord.getString("content"));
                                PullListItem item = new PullListItem();
                                item.type = 14;
                                item.object = info;

                                m_listItems.add(item);
                            }
                        }

                        // When the mine screen is alive, its new-gift marker is hidden directly.
                        // Otherwise the viewed count is stored in shared preferences for later
                        // reading. This runs only when giftcountlook is present and not negative.
                        if ((JJHUtil.g_mineActivity != null) && (!JJHUtil.g_mineActivity.isFinishing())) {
                            JJHUtil.g_mineActivity.hideNewGiftPoint();
                        } else {
                            int giftcountlook = Utility.convertInt(valueMap.get("giftcountlook"), -1);
                            if (giftcountlook >= 0) {
                                // 更新已经查看礼品数量
                                SharedPreferencesUtil.setPerferences(getApplicationContext(), "KEY_LOOKED_GIFT_COUNT", giftcountlook);
                                SharedPreferencesUtil.setPerferences(getApplicationContext(), "KEY_SHOW_GIFT_HOT", 0);
                            }
                        }
                    }

                    int underlineconsumcount = Utility.convertInt(valueMap.get("underlineconsumcount"), -1);
                    if (underlineconsumcount > 0) {
                        // These records share the "consum_" key prefix with the consumption list
                        // below. They are read with different fields (member name, profit,
                        // kickback) and get type 13 instead of 7.
                        for (int n = 0; n < underlineconsumcount; n++) {
                            Object jObj = jsonObject.get("consum_" + (n + 1));
                            if (jObj != null) {
                                JSONObject jRecord = (JSONObject) jObj;

                                ConsumptionRecord record = new ConsumptionRecord();
                                record.setMerchantCode(StringUtil.trim(jRecord.getString("merchantcode")));
                                record.setMerchantName(StringUtil.trim(jRecord.getString("merchantname")));
                                record.setMemberName(StringUtil.trim(jRecord.getString("membername")));
                                record.setSeqId(StringUtil.trim(jRecord.getString("consumecode")));
                                record.setRebate(StringUtil.trim(jRecord.getString("rebate")));
                                record.setIntroducerProfit(jRecord.getString("profit"));
                                record.setConsumTime(StringUtil.trim(jRecord.getString("time")));
                                record.setKickback(StringUtil.trim(jRecord.getString("kickback")));

                                PullListItem item = new PullListItem();
                                item.type = 13;
                                item.object = record;

                                m_listItems.add(item);
                            }
                        }
                    }

                    int minecommentcount = Utility.convertInt(valueMap.get("minecommentcount"), -1);
                    if (minecommentcount > 0) {
                        // Each mincomment_n becomes a type-11 row. Comments longer than 90
                        // characters also get a brief form and the brief flag, and the full text
                        // is kept as well.
                        for (int n = 0; n < minecommentcount; n++) {
                            Object jObj = jsonObject.get("mincomment_" + (n + 1));
                            if (jObj != null) {
                                JSONObject jComment = (JSONObject) jObj;
                                UserCommentInfo info = new UserCommentInfo();
                                info.setMemberCode(jComment.getString("membercode"));
                                info.setMemberName(jComment.getString("membername"));
                                info.setAppraiseTime(jComment.getString("appraisetime"));
                                info.setScore((float) jComment.getDouble("score"));
                                info.setSeqId(jComment.getString("seqid"));
                                info.setMerchantName(jComment.getString("merchantname"));

                                String strComment = jComment.getString("comment");
                                if (strComment.length() > 90) {
                                    String strBrief = StringUtil.getBrefComment(strComment);
                                    info.setBriefComment(strBrief);
                                    info.setIsBrief(true);
                                }

                                int replycount = jComment.getInt("replycount");
                                if (replycount > 0) {
                                    ArrayList<String> replys = new ArrayList<String>();
                                    for (int k = 0; k < replycount; k++) {
                                        // Reply keys are read from inside the comment object, not
                                        // from the top level. For example, the second reply of the
                                        // first comment is "mincomment_1_reply_2".
                                        String strReply = jComment.getString("mincomment_" + (n + 1) + "_reply_" + (k + 1));
                                        replys.add(strReply);
                                    }
                                    info.setReplys(replys);
                                }
                                info.setReplyCount(replycount);
                                info.setComment(strComment);

                                PullListItem item = new PullListItem();
                                item.type = 11;
                                item.object = info;

                                m_listItems.add(item);
                            }
                        }
                    }

                    // A positive "commentheadercount" adds one type-10 summary row with per-rating
                    // counts. Each count defaults to 0 when its key is missing.
                    if (Utility.convertInt(valueMap.get("commentheadercount"), -1) > 0) {
                        String merchantcode = StringUtil.trim((String) valueMap.get("merchantcode"));
                        String merchantname = StringUtil.trim((String) valueMap.get("merchantname"));
                        String filter = StringUtil.trim((String) valueMap.get("filter"));
                        int all = Utility.convertInt(valueMap.get("all"), 0);
                        int notgood = Utility.convertInt(valueMap.get("notgood"), 0);
                        int communis = Utility.convertInt(valueMap.get("communis"), 0);
                        int good = Utility.convertInt(valueMap.get("good"), 0);
                        float merchantscore = (float) Utility.convertDouble(valueMap.get("merchantscore"));

                        UserCommentHeaderInfo info = new UserCommentHeaderInfo();
                        info.setFilter(filter);
                        info.setCommunisCount(communis);
                        info.setGoodCount(good);
                        info.setNotgoodCount(notgood);
                        info.setMerchantCode(merchantcode);
                        info.setMerchantName(merchantname);
                        info.setScore(merchantscore);
                        info.setTotalCount(all);

                        PullListItem item = new PullListItem();
                        item.type = 10;
                        item.object = info;

                        m_listItems.add(item);

                        count++;
                    }

                    int commentcount = Utility.convertInt(valueMap.get("commentcount"), -1);
                    if (commentcount > 0) {
                        // These are the same as the comment rows above, but they use comment_n
                        // keys and type 9, and they record the merchant code instead of the
                        // merchant name.
                        for (int n = 0; n < commentcount; n++) {
                            Object jObj = jsonObject.get("comment_" + (n + 1));
                            if (jObj != null) {
                                JSONObject jComment = (JSONObject) jObj;
                                UserCommentInfo info = new UserCommentInfo();
                                info.setMemberCode(jComment.getString("membercode"));
                                info.setMemberName(jComment.getString("membername"));
                                info.setMerchantCode(jComment.getString("merchantcode"));
                                info.setAppraiseTime(jComment.getString("appraisetime"));
                                info.setScore((float) jComment.getDouble("score"));
                                info.setSeqId(jComment.getString("seqid"));

                                String strComment = jComment.getString("comment");
                                if (strComment.length() > 90) {
                                    String strBrief = StringUtil.getBrefComment(strComment);
                                    info.setBriefComment(strBrief);
                                    info.setIsBrief(true);
                                }

                                int replycount = jComment.getInt("replycount");
                                if (replycount > 0) {
                                    ArrayList<String> replys = new ArrayList<String>();
                                    for (int k = 0; k < replycount; k++) {
                                        String strReply = jComment.getString("comment_" + (n + 1) + "_reply_" + (k + 1));
                                        replys.add(strReply);
                                    }
                                    info.setReplys(replys);
                                }
                                info.setReplyCount(replycount);
                                info.setComment(strComment);

                                PullListItem item = new PullListItem();
                                item.type = 9;
                                item.object = info;

                                m_listItems.add(item);
                            }
                        }
                    }

                    int waitappraisecount = Utility.convertInt(valueMap.get("waitappraisecount"), -1);
                    if (waitappraisecount > 0) {
                        // Each appraise_n becomes a type-8 row awaiting review.
                        for (int n = 0; n < waitappraisecount; n++) {
                            Object jObj = jsonObject.get("appraise_" + (n + 1));
                            if (jObj != null) {
                                JSONObject jRecord = (JSONObject) jObj;

                                WaitAppraiseInfo info = new WaitAppraiseInfo();
                                info.setMerchantCode(StringUtil.trim(jRecord.getString("merchantcode")));
                                info.setMerchantName(StringUtil.trim(jRecord.getString("merchantname")));
                                info.setRealTotalMoney(StringUtil.trim(jRecord.getString("totalmoney")));
                                info.setLastTime(StringUtil.trim(jRecord.getString("lasttime")));

                                PullListItem item = new PullListItem();
                                item.type = 8;
                                item.object = info;

                                m_listItems.add(item);
                            }
                        }
                    }

                    int consumptioncount = Utility.convertInt(valueMap.get("consumptioncount"), -1);
                    if (consumptioncount > 0) {
                        // Each consum_n becomes a type-7 row. The return status and expiry fields
                        // are required, and read, only when canreturn is positive.
                        for (int n = 0; n < consumptioncount; n++) {
                            Object jObj = jsonObject.get("consum_" + (n + 1));
                            if (jObj != null) {
                                JSONObject jRecord = (JSONObject) jObj;

                                ConsumptionRecord record = new ConsumptionRecord();
                                record.setMerchantCode(StringUtil.trim(jRecord.getString("merchantcode")));
                                record.setMerchantName(StringUtil.trim(jRecord.getString("merchantname")));
                                record.setTradeMoney(jRecord.getString("money"));
                                record.setSeqId(StringUtil.trim(jRecord.getString("consumecode")));
                                record.setRebate(StringUtil.trim(jRecord.getString("rebate")));
                                record.setConsumTime(StringUtil.trim(jRecord.getString("time")));
                                record.setCanReturn(jRecord.getInt("canreturn"));
                                if (record.getCanReturn() > 0) {
                                    record.setReturnStatus(jRecord.getInt("returnstatus"));
                                    record.setIsReturnExpired(jRecord.getInt("returnexpired"));
                                }

                                PullListItem item = new PullListItem();
                                item.type = 7;
                                item.object = record;

                                m_listItems.add(item);
                            }
                        }
                    }

                    // 公益子项
                    int publicproductcount = Utility.convertInt(valueMap.get("publicproductcount"), -1);
                    // Each publicproduct_n becomes a type-4 row. Its icon and image sizes are read
                    // with getInt, so they must be present.
                    if (publicproductcount > 0) {
                        for (int k = 0; k < publicproductcount; k++) {
                            Object jObj = jsonObject.get("publicproduct_" + (k + 1));
                            if (jObj != null) {
                                JSONObject jMerchant = (JSONObject) jObj;

                                PublicProductInfo info = new PublicProductInfo();
                                info.setProductCode(StringUtil.trim(jMerchant.getString("code")));
                                info.setProductName(StringUtil.trim(jMerchant.getString("name")));
                                info.setIconUrl(StringUtil.trim(jMerchant.getString("icon")));
                                info.setNotice(StringUtil.trim(jMerchant.getString("notice")));
                                info.setWebUrl(StringUtil.trim(jMerchant.getString("weburl")));
                                info.setPrice(StringUtil.trim(jMerchant.getString("price")));
                                info.setPriceUnit(StringUtil.trim(jMerchant.getString("priceunit")));
                                info.setMerchantCount(jMerchant.getInt("merchantcount"));
                                info.setFirstImageUrl(jMerchant.getString("firstimage"));
                                info.setFirstImageWidth(jMerchant.getInt("firstimagewidth"));
                                info.setFirstImageHeight(jMerchant.getInt("firstimageheight"));
                                info.setRemark(jMerchant.getString("remark"));

                                PullListItem item = new PullListItem();
                                item.type = 4;
                                item.object = info;

                                m_listItems.add(item);
                            }
                        }
                    }

                    // 商户列表
                    int merchantcount = Utility.convertInt(valueMap.get("merchantcount"), -1);
                    // No > 0 guard is needed here, because the -1 default for a missing key makes
                    // the loop run zero times. Each merchant_k becomes a type-2 row.
                    for (int k = 0; k < merchantcount; k++) {
                        Object jObj = jsonObject.get("merchant_" + (k + 1));
                        if (jObj != null) {
                            JSONObject jMerchant = (JSONObject) jObj;
                            MerchantInfo info = new MerchantInfo();
                            info.setMerchantCode(StringUtil.trim(jMerchant.getString("code")));
                            info.setMerchantName(StringUtil.trim(jMerchant.getString("name")));
                            info.setMerchantUrl(StringUtil.trim(jMerchant.getString("image")));
                            info.setAreaAddress(StringUtil.trim(jMerchant.getString("addr")));
                            info.setDistance(StringUtil.trim(jMerchant.getString("distance")));
                            info.setDiscount(StringUtil.trim(jMerchant.getString("discount")));
                            info.setPhoneNumber(StringUtil.trim(jMerchant.getString("phone")));
                            info.setTypeCode(StringUtil.trim(jMerchant.getString("typecode")));
                            info.setTypeName(StringUtil.trim(jMerchant.getString("typename")));
                            info.setGpsLng(StringUtil.trim(jMerchant.getString("lng")));
                            info.setGpsLat(StringUtil.trim(jMerchant.getString("lat")));
                            info.setLocationX(StringUtil.trim(jMerchant.getString("baidulng")));
                            info.setLocationY(StringUtil.trim(jMerchant.getString("baidulat")));
                            info.setPromotionCode(StringUtil.trim(jMerchant.getString("merchantpromotion")));
                            info.setGiftLabel(jMerchant.getInt("giftlabel"));
                            info.setNewLabel(jMerchant.getInt("newlabel"));
                            info.setFreeLabel(jMerchant.getInt("freelabel"));
                            info.setDiscountLabel(jMerchant.getInt("discountlabel"));
                            info.setVoucherLabel(jMerchant.getInt("voucherlabel"));
                            info.setIsSupportReturn(jMerchant.getInt("supportreturn"));
                            info.setScore((float) jMerchant.getDouble("score"));
                            info.setTitleUrl(StringUtil.trim(jMerchant.getString("titlepicurl")));
                            info.setTitlePicWidth(jMerchant.getInt("titlepicwidth"));
                            info.setTitlePicHeight(jMerchant.getInt("titlepicheight"));
                            info.setPerCapitaConsumeMoney(StringUtil.trim(jMerchant.getString("percapitaconsume")));
                            info.setDescription(StringUtil.trim(jMerchant.getString("description")));
                            info.setExtPictureCount(jMerchant.getInt("extpicturecount"));
                            info.setShortType(StringUtil.trim(jMerchant.getString("shorttype")));
                            info.setZone(StringUtil.trim(jMerchant.getString("zone")));
                            info.setTab(jMerchant.getString("tab"));
                            // optInt returns 0 when "type" is absent, whereas the getInt calls
                            // above throw for a missing key.
                            info.mType = jMerchant.optInt("type");
                            PullListItem item = new PullListItem();
                            item.type = 2; // 类型
                            item.object = info; // 数据对象

                            m_listItems.add(item);
                        }
                    }
                    // The list view is given the total row count after this reply's rows are
                    // appended.
                    m_listView.setLastIndex(m_listItems.size());
                    // Plus mode applies to one successful parse only. After this, requests again
                    // go out without "tag" and "itemcount".
                    if (m_bPlusMode) {
                        m_bPlusMode = false;
                        m_strParamTag = "";
                    }
                } catch (JSONException e) {
                    // On a parse error, the rows added before the failure are kept and shown,
                    // paging is stopped, and m_bLoaded is left unchanged.
                    Log.d("maplink", "loadDatas:" + e.getMessage());
                    m_adapter.notifyDataSetChanged();
                    JJHUtil.showToast(CommonListCopyActivity.this, getString(R.string.warn_loaddata_failed_refresh));
                    stopMore();
                    m_listView.stopRefresh();
                    return;
                }
                // count here is the server's count plus the header-type rows added above, so a
                // reply made only of those headers still counts as data.
                if (count > 0) {
                    if (hasMore) {
                        // The page advances only when the server reports more data. The next
                        // onLoadMore then asks for the next page.
                        pageNumber++;
                    }
                    if (hasMore) {
                        /* 加载更多可用 */
                        m_listView.setPullUpLoadEnable(true);
                        m_listView.setAutomaticLoadMore(true);
                        m_listView.stopRefresh();
                        m_listView.stopLoadMore();
                    } else {
                        /* 停止更多 */
                        stopMore();
                        m_listView.stopRefresh();
                    }
                    // The first page after a refresh gets a fresh adapter bound to the same
                    // m_listItems. It needs the same listener as in initialize, or command
                    // switches and plus reloads would stop reaching this activity.
                    if (isNewTypeShow) {
                        m_adapter = new CommonAdapter(CommonListCopyActivity.this, m_listItems);
                        m_listView.setAdapter(m_adapter);
                        m_adapter.setOnCommandChangedListener(new CommonAdapter.OnCommandChangedListener() {
                            @Override
                            public void onCommandChanged(String command, String parameter) {
                                if (command != null) {
                                    m_strCommand = command;
                                    m_strParameter = parameter;
                                }
                                onRefresh();
                            }

                            @Override
                            public void dataPlus(String tag) {
                                m_bPlusMode = true;
                                m_strParamTag = tag;
                                onRefresh();
                            }
                        });
                    }
                    isNewTypeShow = false;
                    m_listView.setVisibility(View.VISIBLE);
                    m_adapter.notifyDataSetChanged();
                } else { // 如果后台返回数目为0，界面显示没有数据
                    // Rows are removed only when the first page is empty. The loop walks down from
                    // nOldSize - 1, so only rows present before this reply are checked, and
                    // walking backwards keeps the unvisited indices valid. For example, old types
                    // [0,2,2,9,2] become [0,9]; only type-2 rows are removed.
                    if (pageNumber == 1) { // 第一页返回的数目为0才清除
                        for (int k = nOldSize - 1; k >= 0; k--) {
                            PullListItem item = m_listItems.get(k);
                            if (item.type == 2) {
                                m_listItems.remove(k);
                            }
                        }
                        m_adapter.notifyDataSetChanged();
                        // The list is made invisible rather than gone, so it keeps its place in
                        // the layout.
                        m_listView.setVisibility(View.INVISIBLE);
                    }
                    // A reply with count 0 on any page ends load-more until a later reply sets
                    // hasMore again.
                    stopMore();
                    m_listView.stopRefresh();
                }

                // This is reached by every path that does not return early, including count 0, so
                // onResume stops reloading unless the "refresh" extra was set.
                m_bLoaded = true;
            }
        });
        // The value is fixed and says nothing about the request, whose outcome arrives later in
        // the callbacks.
        return 1;
    }

    /**
     * @Description: 停止加载更多数据
     */
    void stopMore() { // 停止更多

        // All three switches are turned off so that neither pulling up nor scrolling to the bottom
        // calls onLoadMore. Only the hasMore branch of a later reply turns pull-up loading back
        // on.
        m_listView.setPullUpLoadMore(false);
        m_listView.setPullUpLoadEnable(false);
        m_listView.setAutomaticLoadMore(false);
    }
}
