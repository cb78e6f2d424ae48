/*
 * Shows a merchant's products grouped by category in a list that starts out filled with
 * placeholder rows, fetches real products from the server a batch of categories at a time, and
 * lists user comments. scrollNeedLoad picks unloaded categories from a section onward and passes
 * their comma-joined type codes to loadPaginationProductInfo. That method's callback overwrites
 * the placeholders in m_products at each category's position, applies pending cart quantities from
 * mCartNeedUpdateList and refreshes productAdapter. mProductTypes, m_products and needLoadlist are
 * shared state: needLoadlist is cleared only after a successful load. MyCommentAdapter binds
 * comments with masked names and an expand/collapse toggle.
 */
package com.pellator.traverclient;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import com.baidu.location.BDLocation;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CartInfo;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.InitData;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.data.MerchantProductInfo;
import com.pellator.traverclient.data.ProductType;
import com.pellator.traverclient.data.UserCommentInfo;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.view.ObservableScrollView;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MerchantDetailShoppingCartActivity extends BaseActivity implements View.OnClickListener,
        ObservableScrollView.ScrollViewListener {

    private ProductAdapter productAdapter;

    /**
     * clickNeedLoad resets this to false once it has collected the sections around a tapped
     * category.
     */
    public boolean isCartSortClick = false;


    /**
     * Category list in display order; list index equals section number, and each entry supplies
     * the type code, name, sequence and product count used when batching loads.
     */
    private List<ProductType> mProductTypes;

    private String mMerchantCode;

    /**
     * Set to true after a page of products has been parsed and merged into m_products.
     */
    private boolean m_bLoaded = false;

    /**
     * Flat product list for all categories; a category's rows must already exist, as placeholders,
     * before its data arrives, because merging uses set() at fixed positions rather than add().
     */
    private ArrayList<MerchantProductInfo> m_products = null;
    /**
     * Cart quantities that arrive before their product is loaded; an entry is removed as soon as
     * its quantity is copied onto the matching loaded product.
     */
    private ArrayList<CartInfo> mCartNeedUpdateList;   //需要更新的商品列表

    private ViewPager viewPager;

    /**
     * Reset to false in the load callback whether the request succeeded or failed.
     */
    private boolean isLoadingPagination = false;

    private FrameLayout shopping_cart_sort_layout;
    private FrameLayout frame_layout_shopping_cart;

    /**
     * Section indices still to be requested; the value 0 marks a section whose data is already in
     * m_products and is stripped before the type codes are built.
     */
    ArrayList<Integer> needLoadlist;   //需要加载的分类标示


    /**
     * Row holder for the empty or failed state, holding the message text and the failure icon.
     */
    class ProductNoDataViewHolder extends RecyclerView.ViewHolder {

        private TextView shopping_cart_no_data;
        private ImageView shopping_cart_load_failed_icon;

        public ProductNoDataViewHolder(View itemView) {
            super(itemView);
            shopping_cart_no_data = (TextView) itemView.findViewById(R.id.shopping_cart_no_data);
            shopping_cart_load_failed_icon = (ImageView) itemView.findViewById(R.id.shopping_cart_load_failed_icon);
        }
    }

    //分页加载PRODUCT
    private void loadPaginationProductInfo(String productTypes, final int section) {
        // Builds the request from merchant, member, type codes, location and wholesale flag, then
        // merges each returned category into m_products in place.
        String membercode = InitData.getMemberCode(getApplicationContext());
        String strLng = "";
        String strLat = "";

        BDLocation loc = JJHUtil.getLocation();
        if (loc != null) {
            double lng = loc.getLongitude();
            double lat = loc.getLatitude();
            // Coordinates are sent only when one of them exceeds 0.001; at (0, 0) or with no
            // location both stay empty strings.
            if ((lng > 0.001) || lat > 0.001) {
                strLng = lng + "";
                strLat = lat + "";
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("merchantcode", mMerchantCode);
            json.put("membercode", membercode);
            json.put("productTypes", productTypes);
            json.put("lat", strLat);
            json.put("lng", strLng);
            // The wholesale flag is sent as the string "1" or "0", not as a boolean.
            json.put("isWholesalePrice", InitData.getIsWholesalePrice() ? "1" : "0");
        } catch (JSONException e) {

        }
        String strParameter = json.toString();
        Log.e("MerchantDetailShoppingCartActivity", "loadPaginationProductInfo: strParameter" + strParameter);

        LoadServerDataAPI.loadDataFromServer(this, "CMD_MerchantInfoByProductType", strParameter, new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                // The flag is cleared before the finishing check, so a request that returns after
                // the activity closes still releases it.
                isLoadingPagination = false;
                hideLoadingView();
                if (MerchantDetailShoppingCartActivity.this.isFinishing()) {
                    return;
                }
                // A reply counts as usable only with no error code and a message of at least 20
                // characters; anything else goes to the failure branch below.
                if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage) && resultMessage.length() >= 20) {
                    JSONObject object = null;
                    JSONTokener tokener = new JSONTokener(resultMessage);
                    try {
                        Object obj = tokener.nextValue();
                        if (obj != null) {
                            object = (JSONObject) obj;
                        }

                        JSONArray productTypeHasProductList = object.getJSONArray("productTypeHasProductList");
                        Log.e("MerchantDetailShoppingCartActivity", "\u8bf7\u6c42\u5b8c\u6210\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014section=" + section + "<<<<productTypeHasProductList=" + productTypeHasProductList.length());
                        // Each element carries one category's typeCode and its productList; a
                        // fresh cache is built per category so its rows can be written as one
                        // block.
                        for (int j = 0; j < productTypeHasProductList.length(); j++) {
                            ArrayList<MerchantProductInfo> cacheData = new ArrayList<>();
                            JSONObject productTypeHasProduct = productTypeHasProductList.getJSONObject(j);

                            JSONArray productList = productTypeHasProduct.getJSONArray("productList");
                            String productTypeCode = productTypeHasProduct.getString("typeCode");
                            for (int n = 0; n < productList.length(); n++) {
                                JSONObject jMerchant = productList.getJSONObject(n);
                                if (jMerchant != null) {
                                    MerchantProductInfo info = new MerchantProductInfo();
                                    // Only the first product of a category is marked, which lets
                                    // the list draw the category header above it.
                                    if (n == 0) {      //设置首要元素
                                        info.setIsFisrt(1);
                                    }
                                    info.setPlaceHolder(false);    //设置站位false
                                    info.parse(jMerchant);
                                    info.setmMerchantCode(mMerchantCode);
                                    info.setProductTypeCode(productTypeCode);
                                    info.clearSnapUpInfoIfNotValid();
                                    // Copies the display name and sequence from the category whose
                                    // type code matches; if none matches, these fields keep
                                    // whatever parse() set.
                                    for (int m = 0; m < mProductTypes.size(); m++) {
                                        if (info.getProductTypeCode().equals(mProductTypes.get(m).getTypeCode())) {
                                            info.setTypeName(mProductTypes.get(m).getTypeName());
                                            info.setSequence(mProductTypes.get(m).getSequence());
                                        }
                                    }
                                    cacheData.add(info);   //数据装入缓存   等待插入位置


                                    // Writing waits until the last product is parsed so that the
                                    // whole category goes in at once, even when the server returns
                                    // fewer products than the placeholder count; an empty
                                    // productList writes nothing.
                                    if (n == productList.length() - 1) {   //数据加载完毕，有些类目下的数据比数据的数量少 (productList.length() - 1)判断是最后一个数据就插入
                                        // Example: if this category's first row is at position 12
                                        // and it returned 3 products, rows 12, 13 and 14 are
                                        // replaced.
                                        int needSetPosition = getPositionForTypeCode(productTypeCode);
                                        for (int p = 0; p < cacheData.size(); p++) {
                                            m_products.set(p + needSetPosition, cacheData.get(p));    //数据插入位置
                                            // Walks the pending list backwards so that removing a
                                            // matched entry does not shift the indices still to be
                                            // visited.
                                            for (int i = mCartNeedUpdateList.size() - 1; i >= 0; i--) {
                                                if (mCartNeedUpdateList.get(i).getProductCode().equals(m_products.get(p + needSetPosition).getProductCode())) {
                                                    m_products.get(p + needSetPosition).setShoppingCartNum(mCartNeedUpdateList.get(i).getNum());
                                                    mCartNeedUpdateList.remove(i);
                                                }
                                            }
                                        }
                                    }
                                    Log.e("MerchantDetailShoppingCartActivity", "j=" + j + "\u5206\u7c7b\u6807\u793a\u7ebfsection=" + getSectionForPosition(getPositionForTypeCode(productTypeCode)) + "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u6570\u636e\u63d2\u5165\u4f4d\u7f6e=" + getPositionForTypeCode(productTypeCode) + "<<productTypeHasProductList.length()=" + productTypeHasProductList.length());
                                }
                            }

                        }

                        // Clearing here lets the next scrollNeedLoad call choose a fresh batch
                        // instead of reusing the one just served.
                        needLoadlist.clear();
                        m_bLoaded = true;
                        hideLoadingView();
                        hideLoadingFaceView();
                        hideLoadFailedView();
                        productAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.e("MerchantDetailShoppingCartActivity", "JSONException loadPaginationProductInfo:" + e.getMessage());
                        // A malformed reply hides both cart layouts and switches the pager and tab
                        // selection to page 2.
                        shopping_cart_sort_layout.setVisibility(View.GONE);
                        frame_layout_shopping_cart.setVisibility(View.GONE);
                        viewPager.setCurrentItem(2);
                        setSelect(2);
                    }
                } else {
                    // Any failed request starts a network check, shows the server message or a
                    // generic refresh warning, and then shows the load-failed view.
                    NetWorkUtil.beginCheckNetwork();
                    if (StringUtil.isEmpty(resultMessage)) {
                        JJHUtil.showToast(getApplicationContext(), getString(R.string.warn_loaddata_failed_refresh));
                    } else {
                        JJHUtil.showToast(getApplicationContext(), resultMessage);
                    }

                    showLoadFailedView();
                }
            }
        });

    }


    //获取所需的分类标示符
    public String getproductTypes(int position) {
        // Returns one category's type code followed by a comma, such as "A01,"; callers
        // concatenate these into lists like "A01,B02,".
        String productTypes = "";

        return productTypes + mProductTypes.get(position).getTypeCode() + ",";
    }


    /**
     * Picks the categories to fetch from the given section onward, starts the request when any
     * remain, and returns the comma-joined type codes, or "" when nothing is needed.
     */
    public String scrollNeedLoad(int section) {
        String typeCodes = "";

        Log.w("MerchantDetailShoppingCartActivity", "scrollNeedLoad: section=" + section + "<<<<needLoadlist.size()=" + needLoadlist.size());
        // A non-empty list is reused as it stands; it is only refilled when the previous batch
        // finished or was cleared.
        if (needLoadlist.size() == 0) {
            int needloadcount = 0;
            // Section equal to the category count is past the last category, so there is nothing
            // to load.
            if (section == mProductTypes.size()) {
                return "";
            } else {
                for (int i = section; i < mProductTypes.size(); i++) {
                    // The budget check comes before adding, so the category that crosses 200 is
                    // still included. Example with counts 150, 80 and 30: section 0 gives 150,
                    // section 1 gives 230, and section 2 is skipped.
                    if (200 - needloadcount > 0) {
                        needloadcount = needloadcount + mProductTypes.get(i).getProductCount();
                        needLoadlist.add(i);
                    }

                }
                for (int j = 0; j < needLoadlist.size(); j++) {
                }

                for (int n = 0; n < needLoadlist.size(); n++) {
                    // A section counts as loaded when its first row in m_products is no longer a
                    // placeholder; its entry is then set to the 0 marker.
                    if (m_products.get(getPositionForSection(needLoadlist.get(n))).isPlaceHolder() == false) {
                        needLoadlist.set(n, 0);
                    }
                }
            }
        }


        // Removes the markers from the end backwards. Because 0 is the marker, an entry for
        // section 0 is dropped here as well.
        for (int x = needLoadlist.size() - 1; x >= 0; x--) {
            if (needLoadlist.get(x) == 0) {
                needLoadlist.remove(x);
            }
        }

        for (int y = 0; y < needLoadlist.size(); y++) {
            if (needLoadlist.get(y) != 0) {
                typeCodes = typeCodes + getproductTypes(needLoadlist.get(y));
            }
        }

        if (!StringUtil.isEmpty(typeCodes)) {
            Log.e("MerchantDetailShoppingCartActivity", "section=" + section + "\u6b63\u5728\u8bf7\u6c42\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
            // The request is issued only when at least one type code was collected.
            loadPaginationProductInfo(typeCodes, section);
        }
        Log.w("MerchantDetailShoppingCartActivity", "scrollNeedLoad: typeCodes=" + typeCodes);
        return typeCodes;
    }

    /**
     * Refills needLoadlist around a tapped section, up to about 100 products above it and 100 from
     * it downward, marking loaded sections with 0.
     */
    public void clickNeedLoad(int section) {
        needLoadlist.clear();

        String typeCodes = "";
        int max = 100;
        int needUpLoadcount = 0;
        int needDownLoadcount = 0;
        // Returns with the list already cleared when the tap is on section 0 or past the last
        // category.
        if (section == mProductTypes.size()) {
            return;
        } else if (section == 0) {
            return;
        } else {
            Log.e("MerchantDetailShoppingCartActivity", "点击clickNeedLoad: section=" + section);
            // Upward scan from the section just above the tap, so nearer categories enter the list
            // first; the same add-before-check budget applies as in scrollNeedLoad.
            for (int i = section - 1; i >= 0; i--) {
                if (max - needUpLoadcount > 0) {
                    needUpLoadcount = needUpLoadcount + mProductTypes.get(i).getProductCount();
                    needLoadlist.add(i);
                }

            }
            for (int j = section; j < mProductTypes.size(); j++) {
                if (max - needDownLoadcount > 0) {
                    needDownLoadcount = needDownLoadcount + mProductTypes.get(j).getProductCount();
                    needLoadlist.add(j);
                }
            }
            for (int n = 0; n < needLoadlist.size(); n++) {
                /**
                 * 此方法用来辨识 数据中的站位项目    站位项目返回ture   数据项目返回false
                 */
                if (m_products.get(getPositionForSection(needLoadlist.get(n))).isPlaceHolder() == false) {
                    needLoadlist.set(n, 0);
                }
            }
            // These codes only feed the log line; the markers stay in needLoadlist, and the next
            // scrollNeedLoad call, finding the list non-empty, strips them and requests the rest.
            for (int z = 0; z < needLoadlist.size(); z++) {
                if (needLoadlist.get(z) != 0) {
                    typeCodes = typeCodes + getproductTypes(needLoadlist.get(z));
                }
            }
            Log.w("MerchantDetailShoppingCartActivity", "clickNeedLoad: typeCodes=" + typeCodes + "<<<<needLoadlist.size()=" + needLoadlist.size());
        }
        isCartSortClick = false;
    }


    /**
     * Callbacks for a cart row's add, reduce and go-to-order controls, each given the clicked view
     * and its group position.
     */
    public interface ProductShoppingCartListener {
        void addcount(View v, int groupPosition);

        void reducecount(View v, int groupPosition);

        void goToOrderActivity(View v, int groupPosition);
    }

    /**
     * Comment row holder; the expand arrow is its only click target, and the clicked view carries
     * the arrow, the comment TextView and the comment itself as tags.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View view;
        private TextView comment_txt_member_name;    // 评论者
        private TextView comment_txt_time;
        private TextView comment_txt_comment;
        private ImageView comment_icon_down;
        private RatingBar comment_rating_score;                    //星级评定

        private View comment_layout_reply;
        private TextView comment_txt_reply;

        public CommentViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            comment_txt_member_name = (TextView) itemView.findViewById(R.id.comment_txt_member_name);    // 评论者
            comment_txt_time = (TextView) itemView.findViewById(R.id.comment_txt_time);
            comment_txt_comment = (TextView) itemView.findViewById(R.id.comment_txt_comment);
            comment_icon_down = (ImageView) itemView.findViewById(R.id.comment_icon_down);
            comment_rating_score = (RatingBar) itemView.findViewById(R.id.comment_rating_score);
            comment_layout_reply = itemView.findViewById(R.id.comment_layout_reply);
            comment_txt_reply = (TextView) itemView.findViewById(R.id.comment_txt_reply);
            comment_icon_down.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // These tags are set in onBindViewHolder only for comments that have a brief form, so
            // the toggle runs only after such a bind.
            Object obj1 = v.getTag(R.id.comment_icon_down);
            Object obj2 = v.getTag(R.id.comment_txt_comment);
            UserCommentInfo info = (UserCommentInfo) v.getTag();
            if (null != obj2 && obj2 instanceof TextView) {
                // Switches between full and brief text, flips the arrow and records the new state
                // on the comment object.
                if (info.getIsBrief() == false) {
                    ((ImageView) obj1).setImageResource(R.drawable.ic_list_arrow_down);
                    ((TextView) obj2).setText(info.getBriefComment());
                    info.setIsBrief(true);
                } else {
                    ((ImageView) obj1).setImageResource(R.drawable.ic_list_arrow_up);
                    ((TextView) obj2).setText(info.getComment());
                    info.setIsBrief(false);
                }
            }
        }
    }

    /**
     * Adapter for the comment list, creating comment or empty-state rows by view type.
     */
    public class MyCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ProductShoppingCartListener mProductlistener;    //商品订单点击监听
        private LayoutInflater inflater;
        private List<UserCommentInfo> list;
        /**
         * View type constants: 0 selects the comment layout and 1 the empty-message layout.
         */
        private static final int TYPE_PRODUCT_INFO = 0;
        private static final int TYPE_NO_DATA = 1;

        MyCommentAdapter(List<UserCommentInfo> list) {
            this.list = list;
            inflater = LayoutInflater.from(MerchantDetailShoppingCartActivity.this);
        }


        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return getViewHolderByViewType(parent, viewType);
        }


        private RecyclerView.ViewHolder getViewHolderByViewType(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View viewComment;
            View viewNo_data;
            // An unrecognised view type leaves the holder null.
            switch (viewType) {
                case TYPE_PRODUCT_INFO:
                    viewComment = inflater.inflate(R.layout.view_usercomment_item, parent, false);
                    holder = new MerchantDetailShoppingCartActivity.CommentViewHolder(viewComment);
                    break;
                case TYPE_NO_DATA:
                    viewNo_data = inflater.inflate(R.layout.view_shopping_cart_no_data_item, parent, false);
                    holder = new MerchantDetailShoppingCartActivity.ProductNoDataViewHolder(viewNo_data);
                    break;
            }
            return holder;
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            Log.e("MerchantDetailShoppingCartActivity", "onBindViewHolder+position>>" + position);
            // The empty-state row only gets its message text; its failure icon is not touched
            // here.
            if(viewHolder instanceof MerchantDetailShoppingCartActivity.ProductNoDataViewHolder){
                ((ProductNoDataViewHolder) viewHolder).shopping_cart_no_data.setText("该商家暂无评论");
            }

            if (viewHolder instanceof MerchantDetailShoppingCartActivity.CommentViewHolder) {
                UserCommentInfo mContent = list.get(position);

                // Display name falls back from member name to member code to "*", then shows first
                // character, "**" and last character: "Alice" becomes "A**e", and "*" becomes
                // "***".
                String memberName = mContent.getMemberName();
                String memberCode = mContent.getMemberCode();
                String name = "*";
                if (!StringUtil.isEmpty(memberName)) {
                    name = memberName;
                } else if (!StringUtil.isEmpty(memberCode)) {
                    name = memberCode;
                }
                ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_txt_member_name.setText(name.charAt(0) + "**" + name.charAt(name.length() - 1));    // 评论者
                // A comment with a brief form starts collapsed with the arrow shown and the tags
                // the toggle needs; otherwise the full text is shown and the arrow hidden.
                if (mContent.getBriefComment() != null) {
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_txt_comment.setText(mContent.getBriefComment());
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down.setVisibility(View.VISIBLE);
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down.setTag(R.id.comment_icon_down, ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down);
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down.setTag(R.id.comment_txt_comment, ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_txt_comment);
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down.setTag(mContent);
                } else {
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_txt_comment.setText(mContent.getComment());
                    ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_icon_down.setVisibility(View.GONE);
                }
                ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_rating_score.setRating(mContent.getScore());
                // The reply block is shown only when the reply count is positive and the reply
                // list is non-empty.
                if (mContent.getReplyCount() > 0) {
                    ArrayList<String> replys = mContent.getReplys();
                    if (replys != null && replys.size() > 0) {
                        ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_layout_reply.setVisibility(View.VISIBLE);
                        String strRep = "";
                        for (int k = 0; k < replys.size(); k++) {
                            // Replies are joined with line breaks, without a leading break before
                            // the first reply.
                            if (!StringUtil.isEmpty(strRep)) {
                                strRep = strRep + "\n";
                            }
                            strRep = strRep + replys.get(k);
                        }
                        // The prefix label is five characters long, which matches the 0 to 5 range
                        // colored by the span below.
                        strRep = "商家回复:" + strRep;
                        SpannableString ss = new SpannableString(strRep);
                        ss.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.mediumaquamarine)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((MerchantDetailShoppingCartActivity.CommentViewHolder) viewHolder).comment_txt_reply.setText(ss);
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            // Item count is the size of the comment list, with no extra row for the empty state.
            return list.size();
        }
    }
}
