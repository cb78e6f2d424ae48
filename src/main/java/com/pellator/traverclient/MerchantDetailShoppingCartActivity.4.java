/*
 * Loads and shows a merchant's user comments and maps between product positions, sequence numbers
 * and product type codes for a shopping-cart style merchant page. loadCommnetInfo posts a request
 * and, in its callback, rebuilds the comment list m_comments and the child views of
 * merchant_lay_comment together. onActivityResult reloads the page and the comments when request
 * code 1 returns. The position/section helpers all scan m_products or mProductTypes linearly and
 * return the first match, or -1 when nothing matches.
 */
package com.pellator.traverclient;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.DataLoadedCallback;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MerchantDetailShoppingCartActivity extends BaseActivity implements View.OnClickListener,
        ObservableScrollView.ScrollViewListener {
    private String mMerchantCode;

    /**
     * Filled elsewhere; the position and section helpers below read it directly, so it must be
     * non-null before any of them runs.
     */
    private ArrayList<MerchantProductInfo> m_products = null;
    /**
     * Created lazily by the comment callback and cleared on each load, so it holds only the
     * comments from the latest response.
     */
    private ArrayList<UserCommentInfo> m_comments = null;
    private List<ProductType> mProductTypes;

    private LayoutInflater m_inflater;

    private LinearLayout merchant_lay_comment;
    private Button merchant_button_all_comments, merchant_button_good_comments, merchant_button_communis_comments,
            merchant_button_notgood_comments;
    /**
     * Holds the comment filter buttons; setBtnColor treats a button's index in this list as its
     * selection index.
     */
    private ArrayList<Button> mButtons;
    private MyCommentAdapter mCommentAdapter;

    /**
     * Sends merchantcode and first=true to "BL_MerchantComments" and, on success, replaces every
     * comment view and every entry in m_comments with the server data.
     */
    private void loadCommnetInfo() {
        JSONObject json = new JSONObject();
        try {
            // The query string is wrapped in a JSON object, giving for code M01 the body
            // {"parameter":"merchantcode=M01&first=true"}.
            json.put("parameter", "merchantcode=" + mMerchantCode + "&first=true");
        } catch (JSONException e) {
        }
        String strParameter = json.toString();

        LoadServerDataAPI.loadDataFromServer(this, "BL_MerchantComments", strParameter, new DataLoadedCallback() {

            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {
                // The response can arrive after the user leaves, so it is dropped rather than
                // written into views of a closing activity.
                if (MerchantDetailShoppingCartActivity.this.isFinishing()) {
                    return;
                }
                // Success needs an empty error code and a result of at least 20 characters;
                // shorter results go to the else branch and are shown as a toast.
                if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)
                        && resultMessage.length() >= 20) {
                    JSONObject jsonObject = null;
                    JSONTokener jsonParser = new JSONTokener(resultMessage);
                    try {
                        Object jobj = jsonParser.nextValue();
                        if (jobj != null) {
                            jsonObject = (JSONObject) jobj;
                        }

                        // optInt returns 0 when "commentcount" is missing, which hides the comment
                        // area and skips the loop.
                        int count = jsonObject.optInt("commentcount");

                        if (m_comments == null) {
                            m_comments = new ArrayList<UserCommentInfo>();
                        }
                        m_comments.clear();

                        if (count > 0) {
                            merchant_lay_comment.setVisibility(View.VISIBLE);
                            // The four category counts come from the response as given and are not
                            // checked against commentcount or against the number of parsed
                            // comments.
                            int all = jsonObject.optInt("all");
                            int good = jsonObject.optInt("good");
                            int communis = jsonObject.optInt("communis");
                            int notgood = jsonObject.optInt("notgood");
                            merchant_button_all_comments
                                    .setText(new StringBuilder(getString(R.string.string_all)).append("(").append(all)
                                            .append(")").toString());
                            merchant_button_good_comments.setText(new StringBuilder(
                                    getString(R.string.string_good_comment)).append("(").append(good).append(")")
                                    .toString());
                            merchant_button_communis_comments
                                    .setText(new StringBuilder(getString(R.string.string_communis_comment))
                                            .append("(").append(communis).append(")").toString());
                            merchant_button_notgood_comments.setText(new StringBuilder(
                                    getString(R.string.string_notgood_comment)).append("(").append(notgood).append(")")
                                    .toString());
                            // Listeners are attached only when there are comments, so the filter
                            // buttons stay inert for a merchant with none.
                            merchant_button_all_comments.setOnClickListener(MerchantDetailShoppingCartActivity.this);
                            merchant_button_good_comments.setOnClickListener(MerchantDetailShoppingCartActivity.this);
                            merchant_button_communis_comments
                                    .setOnClickListener(MerchantDetailShoppingCartActivity.this);
                            merchant_button_notgood_comments.setOnClickListener(MerchantDetailShoppingCartActivity.this);
                        } else {
                            merchant_lay_comment.setVisibility(View.GONE);
                        }
                        // One shared listener serves every expandable comment; it reads the icon,
                        // the text view and the UserCommentInfo from the tags that the loop sets
                        // on each icon.
                        final View.OnClickListener clickListener = new View.OnClickListener() {
                            public void onClick(View v) {
                                final Object objDown = v.getTag(R.id.comment_icon_down);
                                final Object objComment = v.getTag(R.id.comment_txt_comment);
                                final UserCommentInfo commentInfo = (UserCommentInfo) v.getTag();
                                if (objComment != null && objComment instanceof TextView) {
                                    // Toggles between the brief and the full text, flips the arrow
                                    // icon to match, and records the new state in the shared
                                    // UserCommentInfo, so the next tap reverses it.
                                    if (!commentInfo.getIsBrief()) {
                                        ((ImageView) objDown).setImageResource(R.drawable.ic_list_arrow_down);
                                        ((TextView) objComment).setText(commentInfo.getBriefComment());
                                        commentInfo.setIsBrief(true);
                                    } else {
                                        ((ImageView) objDown).setImageResource(R.drawable.ic_list_arrow_up);
                                        ((TextView) objComment).setText(commentInfo.getComment());
                                        commentInfo.setIsBrief(false);
                                    }
                                }
                            }
                        };
                        // Old comment views are removed before new ones are added; without this,
                        // reloads would stack duplicates under earlier ones.
                        merchant_lay_comment.removeAllViews();
                        for (int i = 0; i < count; i++) {
                            // Comments are numbered from 1, so with commentcount 3 the keys read
                            // are "comment_1" to "comment_3"; a missing key is skipped.
                            Object jObj = jsonObject.opt("comment_" + (i + 1));
                            if (jObj != null) {
                                JSONObject jComment = (JSONObject) jObj;
                                UserCommentInfo info = new UserCommentInfo();
                                String memberName = jComment.optString("membername");
                                String memberCode = jComment.optString("membercode");
                                info.setMemberCode(memberCode);
                                info.setMemberName(memberName);
                                // Unlike the optString calls above, getString, getDouble and
                                // getInt throw JSONException when a key is missing; the catch
                                // below then ends the whole loop, and views added so far stay in
                                // place.
                                info.setMerchantCode(jComment.getString("merchantcode"));
                                info.setAppraiseTime(jComment.getString("appraisetime"));
                                info.setScore((float) jComment.getDouble("score"));
                                info.setSeqId(jComment.getString("seqid"));
                                String strComment = jComment.getString("comment");

                                int replycount = jComment.getInt("replycount");
                                if (replycount > 0) {
                                    ArrayList<String> replys = new ArrayList<String>();
                                    for (int j = 0; j < replycount; j++) {
                                        // Reply keys nest the comment and reply numbers, e.g. the
                                        // second reply of the first comment is
                                        // "comment_1_reply_2".
                                        String strReply = jComment
                                                .getString("comment_" + (i + 1) + "_reply_" + (j + 1));
                                        replys.add(strReply);
                                    }
                                    info.setReplys(replys);
                                }

                                // Only comments longer than 90 characters get a brief form and
                                // start collapsed; shorter ones keep a null brief comment, which
                                // the view code uses to hide the expand icon.
                                if (strComment.length() > 90) {
                                    String strBrief = StringUtil.getBrefComment(strComment);
                                    info.setBriefComment(strBrief);
                                    info.setIsBrief(true);
                                }
                                info.setComment(strComment);
                                m_comments.add(info);
                                View view = m_inflater.inflate(R.layout.view_usercomment_item, null);
                                TextView v = (TextView) view.findViewById(R.id.comment_txt_member_name);
                                // Falls back from member name to member code to "*", so the
                                // masking below always has at least one character.
                                String name = !StringUtil.isEmpty(memberName)
                                        ? memberName
                                        : (!StringUtil.isEmpty(memberCode) ? memberCode : "*");
                                // Keeps the first and last characters around "**": "abcd" becomes
                                // "a**d", and a single-character name "x" becomes "x**x".
                                v.setText(name.charAt(0) + "**" + name.charAt(name.length() - 1));
                                TextView v1 = (TextView) view.findViewById(R.id.comment_txt_time);
                                v1.setText(info.getAppraiseTime());
                                TextView v2 = (TextView) view.findViewById(R.id.comment_txt_comment);
                                ImageView comment_icon_down = (ImageView) view.findViewById(R.id.comment_icon_down);
                                if (info.getBriefComment() != null) {
                                    v2.setText(info.getBriefComment());
                                    comment_icon_down.setVisibility(View.VISIBLE);
                                    comment_icon_down.setOnClickListener(clickListener);
                                    // The icon stores itself under its own id key so the shared
                                    // listener can swap its image without a lookup.
                                    comment_icon_down.setTag(R.id.comment_icon_down, comment_icon_down);
                                    comment_icon_down.setTag(R.id.comment_txt_comment, v2);
                                    comment_icon_down.setTag(info);
                                } else {
                                    v2.setText(info.getComment());
                                    comment_icon_down.setVisibility(View.GONE);
                                }
                                RatingBar bar = (RatingBar) view.findViewById(R.id.comment_rating_score);
                                bar.setRating(info.getScore());
                                // The reply count is recorded even when it is zero, while the
                                // reply list is set only when the count is positive.
                                info.setReplyCount(replycount);
                                if (replycount > 0) {
                                    ArrayList<String> replys = info.getReplys();
                                    if (replys != null && replys.size() > 0) {
                                        View layout = view.findViewById(R.id.comment_layout_reply);
                                        layout.setVisibility(View.VISIBLE);
                                        TextView reply = (TextView) view.findViewById(R.id.comment_txt_reply);
                                        String strRep = "";
                                        // Replies are joined with newlines, never with a leading
                                        // one, e.g. ["ok","thanks"] becomes "ok\nthanks".
                                        for (int j = 0; j < replys.size(); j++) {
                                            if (!StringUtil.isEmpty(strRep)) {
                                                strRep = strRep + "\n";
                                            }
                                            strRep = strRep + replys.get(j);
                                        }
                                        // The fixed prefix is five characters long, which matches
                                        // the 0..5 span below, so only the prefix gets the colour.
                                        strRep = "商家回复:" + strRep;
                                        SpannableString ss = new SpannableString(strRep);
                                        ss.setSpan(new ForegroundColorSpan(
                                                MerchantDetailShoppingCartActivity.this.mResources
                                                        .getColor(R.color.mediumaquamarine)),
                                                0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        reply.setText(ss);
                                    }
                                }
                                merchant_lay_comment.addView(view);
                            }
                        }
                        Log.e("MerchantDetailShoppingCartActivity", "m_comments.size()" + m_comments.size());
                        // The adapter is notified only if one has already been created; the views
                        // above are built whatever its state.
                        if (mCommentAdapter != null) {
                            mCommentAdapter.notifyDataSetChanged();
                            Log.e("MerchantDetailShoppingCartActivity",
                                    "mCommentAdapter m_comments.size()" + m_comments.size());
                        }
                    } catch (JSONException e) {
                    }

                } else {
                    // Any failure, including a too-short result, starts a network check before
                    // telling the user.
                    NetWorkUtil.beginCheckNetwork();
                    if (StringUtil.isEmpty(resultMessage)) {
                        JJHUtil.showToast(getApplicationContext(),
                                getString(R.string.warn_loaddata_failed_refresh));
                    } else {
                        JJHUtil.showToast(getApplicationContext(), resultMessage);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Case 1 has no break, so after reloading the detail and comments it falls through to the
        // super call; 1015 is ignored entirely, and every other code goes only to super.
        switch (requestCode) {
        case 1:
            // The loading view is shown before both loads start; loadCommnetInfo itself never
            // shows or hides it.
            showLoadingView();
            loadDetailInfo();
            loadCommnetInfo();
        default:
            super.onActivityResult(requestCode, resultCode, intent);
            break;
        case 1015:
            break;
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Only the vertical offset is used; it is passed to setScrollAlpha on every scroll change.
        setScrollAlpha(y);
    }

    /**
     * Highlights the button at index with the green stroke and #94cc3b text and greys all others;
     * any index outside the list, such as -1, leaves every button grey.
     */
    private void setBtnColor(int index) {
        for (int i = 0; i < mButtons.size(); i++) {
            if (i == index) {
                mButtons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_green);
                mButtons.get(i).setTextColor(Color.parseColor("#94cc3b"));
            } else {
                mButtons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_grey);
                mButtons.get(i).setTextColor(Color.parseColor("#333333"));
            }
        }
        // Index 5 is also handled by resetting every button to grey after the first loop, so no
        // button stays highlighted.
        if (index == 5) {
            for (int i = 0; i < mButtons.size(); i++) {
                mButtons.get(i).setBackgroundResource(R.drawable.shape_coners_5_solid_white_stroke_grey);
                mButtons.get(i).setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    /**
     * 返回第一个序号等于 sectionIndex 的商品位置，找不到时返回 -1
     */
    public int getPositionForSection(int sectionIndex) {
        // Compares each product's sequence with sectionIndex, so for sequences [1,1,2] and
        // sectionIndex 2 it returns 2.
        for (int i = 0; i < m_products.size(); i++) {
            int sectionSort = m_products.get(i).getSequence();
            if (sectionSort==sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index in m_products of the first product whose type code equals typeCode, or -1;
     * typeCode must be non-null because equals is called on it.
     */
    public int getPositionForTypeCode(String typeCode) {
        for (int i = 0; i < m_products.size(); i++) {
            m_products.get(i).getSequence();
            // For type codes ["A","A","B"] and "B" the result is 2, which marks where that type's
            // block starts if products are grouped by type.
            if (typeCode.equals(m_products.get(i).getProductTypeCode())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike getPositionForTypeCode, this searches mProductTypes, so the result is an index into
     * the type list, not into the product list.
     */
    public int getSectionForTypeCode(String typeCode) {
        for (int i = 0; i < mProductTypes.size(); i++) {
            if (typeCode.equals(mProductTypes.get(i).getTypeCode())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 返回指定位置商品的序号
     */
    public int getSectionForPosition(int i) {
        // Throws IndexOutOfBoundsException when i is outside m_products; the returned value is the
        // product's sequence, the same value getPositionForSection searches for.
        return m_products.get(i).getSequence();
    }

}
