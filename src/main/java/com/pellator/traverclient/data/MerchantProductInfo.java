/*
 * Holds one merchant product, filled either through its setters or by parse from a JSON object.
 * parse reads the feedback scores and prices with lenient opt calls, and normalises both prices
 * through the Utility number helpers. It then reads the remaining fields with strict get calls
 * inside one try block, so a missing key there stops every assignment after it. It also resets the
 * sort and category name, and builds a SnapUpInfo when an Event object is present;
 * clearSnapUpInfoIfNotValid later drops that object once its isValid returns false.
 */
package com.pellator.traverclient.data;

import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantProductInfo implements Serializable {

    /**
     * Defaults to false, and parse never touches it, so only callers change it.
     */
    private boolean isPlaceHolder = false;
    public boolean isPlaceHolder(){
        return isPlaceHolder;
    }
    public void setPlaceHolder(boolean placeHolder){
        this.isPlaceHolder=placeHolder;
    }
    private int shoppingCartNum;

    public int getShoppingCartNum() {
        return shoppingCartNum;
    }

    public void setShoppingCartNum(int shoppingCartNum) {
        this.shoppingCartNum = shoppingCartNum;
    }

    private int status;
    private int paymethod;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPaymethod() {
        return paymethod;
    }

    public void setPaymethod(int paymethod) {
        this.paymethod = paymethod;
    }

    /**
     * Stays 0 unless set through its setter; parse does not read it from the JSON.
     */
    private int isFisrt = 0;

    public int getIsFisrt() {
        return isFisrt;
    }

    public void setIsFisrt(int isFisrt) {
        this.isFisrt = isFisrt;
    }


    private int sequence;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }


    //商品分类
    private String typeName = "";

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    //分类码
    private String productTypeCode = "";

    public String getProductTypeCode() {
        return productTypeCode;
    }

    public void setProductTypeCode(String productTypeCode) {
        this.productTypeCode = productTypeCode;
    }

    //排序码
    private int sort = -1;

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    //优惠
    private String tag;
    /**
     * Starts as an empty list, so getTags is non-null unless setTags is given null. parse does not
     * fill it.
     */
    private ArrayList<String> tags = new ArrayList<>();

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    private String OriginalPrice;//门市价
    private String Tab;//标签

    public void setOriginalPrice(String val) {
        OriginalPrice = val;
    }

    public String getOriginalPrice() {
        return OriginalPrice;
    }

    public String getTab() {
        return Tab;
    }

    public void setTab(String val) {
        Tab = val;
    }

    private String PriceUnit;//价格单位

    public String getPriceUnit() {
        return PriceUnit;
    }

    public void setPriceUnit(String val) {
        PriceUnit = val;
    }

    private String ProductName = "";
    /**
     * Filled by parse with optInt, so a missing key yields 0 rather than an exception.
     */
    public int NormalFeedbackScore = 0;
    public int IntroducerFeedbackScore = 0;

    /**
     * parse reads this with getInt, so the key must be present and numeric, or the strict block
     * stops here.
     */
    private int HasExtendInfo = 0;//是否有其他信息
    private String PublicProductCode;

	public int getHasExtendInfo() {
		return HasExtendInfo;
	}
	public void setHasExtendInfo(int val) {
		HasExtendInfo = val;
	}	

    public String getPublicProductCode() {
		return PublicProductCode;
	}
	public void setPublicProductCode(String val) {
		PublicProductCode = val;
	}

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        this.Price = price;
    }

    private String ShortName = "";
    private String IconUrl = "";
    /**
     * Defaults to true, and nothing in this class changes it.
     */
    public boolean isAddSmallCart = true;

    public String getWebUrl() {
        return WebUrl;
    }

    public void setWebUrl(String webUrl) {
        this.WebUrl = webUrl;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        this.Remark = remark;
    }

    public String getNotice() {
        return Notice;
    }

    public void setNotice(String notice) {
        this.Notice = notice;
    }

    public int getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.SortOrder = sortOrder;
    }

    public float getScore() {
        return Score;
    }

    public void setScore(float score) {
        this.Score = score;
    }

    private String ProductCode = "";
    private String WebUrl = "";
    private String Price = "";
    private int SortOrder = 0;
    private String Notice = "";
    private String Remark = "";
    float Score = 0;


    /**
     * Public and also reachable through getmMerchantCode and setmMerchantCode. parse does not take
     * it from the JSON, so callers must set it themselves.
     */
    public String mMerchantCode;
    public int mMerchantType;

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String name) {
        ProductName = name;
    }

    public String getShortName() {
        return ShortName;
    }

    public void setShortName(String name) {
        ShortName = name;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public void setIconUrl(String url) {
        IconUrl = url;
    }

    public String getProductCode() {
        return ProductCode;
    }

    public void setProductCode(String code) {
        ProductCode = code;
    }
    
    public String getmMerchantCode() {
		return mMerchantCode;
	}
	
	public void setmMerchantCode(String val) {
		mMerchantCode = val;
	}
	
	/**
	 * 解析JSON
	 * @param jMerchant
	 */
	public void parse(JSONObject jMerchant) {
	    // A null object leaves every field unchanged, including mSnapUpInfo.
	    if(jMerchant != null) {
            NormalFeedbackScore = jMerchant.optInt("normalFeedbackScore");
            IntroducerFeedbackScore = jMerchant.optInt("introducerFeedbackScore");
	        // Fetched before the strict reads but used only after them, so the SnapUpInfo is still
	        // built even when one of those reads throws.
	        JSONObject jEvent = jMerchant.optJSONObject("Event");
	        
	        // optString gives an empty string for a missing key, which the isEmpty check below
	        // treats as no price. In that case Price keeps its previous value, initially an empty
	        // string.
	        String price = StringUtil.trim(jMerchant.optString("price"));
            double doublePrice = 0.0;
            // A value that cannot be parsed as a number is ignored here, and Price keeps its
            // previous value.
            try {
                if (!StringUtil.isEmpty(price)) {
                    doublePrice = Utility.convertDouble(price);
                    // A zero price is stored, unlike the original price below, while a negative
                    // one leaves Price unchanged. For example "0" is stored in the form
                    // getDecimalFormatInT returns, but "-3" keeps whatever Price held before.
                    if (doublePrice >= 0) {
                        this.setPrice(Utility.getDecimalFormatInT(price));                        
                    } 
                } 
            } catch (NumberFormatException nfe) {
            }   
            
            //门市价格
            String originalPrice = StringUtil.trim(jMerchant.optString("originalPrice"));
            // Only a strictly positive value is kept. Zero, negative, empty or unparseable input
            // all set OriginalPrice to an empty string, so "0" and "abc" both end as "".
            double doubleOriginalPrice = 0.0;
            try {
                if (!StringUtil.isEmpty(originalPrice)) {
                    doubleOriginalPrice = Utility.convertDouble(originalPrice);
                    if (doubleOriginalPrice > 0) {
                        this.setOriginalPrice(Utility.getDecimalFormatInT(originalPrice));
                    }else {
                        this.setOriginalPrice("");
                    }
                }  else {
                    this.setOriginalPrice("");
                }
            } catch (NumberFormatException nfe){
                this.setOriginalPrice("");
            }
	        
	        // Each key here is read with a get call, so a missing or mistyped key throws
	        // JSONException, which is printed and swallowed. Setters before the failing key keep
	        // their new values and those after it keep their old ones. For example, a missing
	        // "notice" leaves Notice, WebUrl and every later field as they were.
	        try {
                setProductCode(StringUtil.trim(jMerchant.getString("productCode")));
                setProductName(StringUtil.trim(jMerchant.getString("productName")));
                setIconUrl(StringUtil.trim(jMerchant.getString("iconUrl")));
                setNotice(StringUtil.trim(jMerchant.getString("notice")));
                setWebUrl(StringUtil.trim(jMerchant.getString("webUrl")));
                setPriceUnit(StringUtil.trim(jMerchant.getString("priceUnit")));
                setRemark(StringUtil.trim(jMerchant.getString("remark")));
                setPublicProductCode(StringUtil.trim(jMerchant.getString("publicProductCode")));
                setHasExtendInfo(jMerchant.getInt("hasExtendInfo"));
                setProductTypeCode(StringUtil.trim(jMerchant.getString("productTypeCode")));
	            //商品分类重设定
                setSort(-1);
                // The category name is reset to the fixed all-categories label rather than taken
                // from the JSON, and it is reached only if all the reads above succeed.
                setTypeName("全部分类");
	            setShoppingCartNum(jMerchant.getInt("shoppingCartNum"));
	            setStatus(jMerchant.getInt("status"));
	            setPaymethod(jMerchant.getInt("payMethod"));
	            mMerchantCode = mMerchantCode;
	        } catch (JSONException jse) {
	            jse.printStackTrace();
	        }	        
	        // The field is only ever replaced here, never cleared, so a previous SnapUpInfo
	        // survives when the new JSON has no Event object.
	        if(jEvent != null) {
	            mSnapUpInfo = new SnapUpInfo(jEvent);
	        }
	    }	    
	}

    /**
     * Within this class, parse sets it from the Event object and only clearSnapUpInfoIfNotValid
     * clears it.
     */
    public SnapUpInfo mSnapUpInfo;

    /**
     * Drops the entry only when it exists and its isValid returns false; a null field stays null,
     * and a valid one is kept.
     */
    public void clearSnapUpInfoIfNotValid() {
        if(mSnapUpInfo != null && !mSnapUpInfo.isValid()) {
            mSnapUpInfo = null;
        }
    }



}
