/*
 * Holds one promotion for display: its name and code, a web link, icon and image URLs with the
 * image size, begin and end times, notice and remark text, and a merchant image with its size. It
 * is built either empty or from a JSON object, and each string from JSON passes through
 * StringUtil.trim before it is stored.
 */
package com.pellator.traverclient.data;

import android.util.Log;

import com.pellator.traverclient.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionInfo
{
	public static final String TAG = "PromotionInfo";
	public PromotionInfo()
	{
		
	}
	/**
	 * Each key is read and stored in turn, in this order, so a missing or mistyped key stops the
	 * parse at that point. For example, a missing beginTime leaves the code, name, links and image
	 * sizes set, while both times, notice, remark and the merchant image keep their defaults. The
	 * exception is only logged and never reaches the caller.
	 */
	public PromotionInfo(JSONObject jPromotion)
	{
		try
		{
			this.setPromotionCode(StringUtil.trim(jPromotion.getString("promotionCode")));
			this.setPromotionName(StringUtil.trim(jPromotion.getString("promotionName")));
			this.setWebUrl(StringUtil.trim(jPromotion.getString("webUrl")));
			this.setIconUrl(StringUtil.trim(jPromotion.getString("iconUrl")));
			this.setImageUrl(StringUtil.trim(jPromotion.getString("imageUrl")));
			// Image sizes use getInt, so a value that cannot be read as an int ends the parse
			// here, just as a missing string key does.
			this.setImageWidth(jPromotion.getInt("imageWidth"));
			this.setImageHeight(jPromotion.getInt("imageHeight"));
			this.setBeginTime(StringUtil.trim(jPromotion.getString("beginTime")));
			this.setEndTime(StringUtil.trim(jPromotion.getString("endTime")));
			this.setNotice(StringUtil.trim(jPromotion.getString("notice")));
			this.setRemark(StringUtil.trim(jPromotion.getString("remark")));
			this.setMerchantImageUrl(StringUtil.trim(jPromotion.getString("merchantImageUrl")));
			this.setMerchantImageWidth(jPromotion.getInt("merchantImageWidth"));
			this.setMerchantImageHeight(jPromotion.getInt("merchantImageHeight"));
			
		}
		catch (JSONException e)
		{
			Log.e(TAG, TAG + ": JSONException>>" + e.getMessage());
		}
	}
	
	
	/**
	 * These fields are package-private and start as empty strings or zero, so parts that a failed
	 * parse never reached read as empty rather than null.
	 */
	String PromotionName = "";
	String PromotionCode = "";
	String IconUrl = "";
	String Notice = "";
	String Remark = "";
	String WebUrl = "";
	String ImageUrl = "";
	String MerchantImageUrl = "";
	String BeginTime = "";
	String EndTime = "";
	int ImageWidth = 0;
	int ImageHeight = 0;
	int MerchantImageWidth = 0;
	int MerchantImageHeight = 0;
	
	public int getMerchantImageHeight()
	{
		return MerchantImageHeight;
	}
	public void setMerchantImageHeight(int val)
	{
		MerchantImageHeight = val;
	}
	public int getMerchantImageWidth()
	{
		return MerchantImageWidth;
	}
	public void setMerchantImageWidth(int val)
	{
		MerchantImageWidth = val;
	}
	public String getMerchantImageUrl()
	{
		return MerchantImageUrl;
	}
	public void setMerchantImageUrl(String val)
	{
		MerchantImageUrl = val;
	}
	public String getBeginTime()
	{
		return BeginTime;
	}
	public void setBeginTime(String val)
	{
		BeginTime = val;
	}
	public String getEndTime()
	{
		return EndTime;
	}
	public void setEndTime(String val)
	{
		EndTime = val;
	}
	
	public int getImageHeight()
	{
		return ImageHeight;
	}
	public void setImageHeight(int val)
	{
		ImageHeight = val;
	}
	public int getImageWidth()
	{
		return ImageWidth;
	}
	public void setImageWidth(int val)
	{
		ImageWidth = val;
	}
	public String getImageUrl()
	{
		return ImageUrl;
	}
	public void setImageUrl(String val)
	{
		ImageUrl = val;
	}
	public String getWebUrl()
	{
		return WebUrl;
	}
	public void setWebUrl(String val)
	{
		WebUrl = val;
	}
	public String getRemark()
	{
		return Remark;
	}
	public void setRemark(String val)
	{
		Remark = val;
	}
	public String getNotice()
	{
		return Notice;
	}
	public void setNotice(String val)
	{
		Notice = val;
	}
	
	public String getPromotionName()
	{
		return PromotionName;
	}
	public void setPromotionName(String val)
	{
		PromotionName = val;
	}
	
	
	//图标Url
	public String getIconUrl()
	{
		return IconUrl;
	}
	public void setIconUrl(String val)
	{
		IconUrl = val;
	}
	
	
	public String getPromotionCode()
	{
		return PromotionCode;
	}
	public void setPromotionCode(String val)
	{
		PromotionCode = val;
	}
}
