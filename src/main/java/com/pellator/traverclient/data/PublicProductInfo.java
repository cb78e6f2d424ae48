/*
 * Holds the listing data of one product as a plain bean: name, short name and code, icon, merchant
 * count, sort order, notice and remark, a web link, a price with its unit, a first image with its
 * size, a score and a tab label. Nothing here parses or checks values; they arrive only through
 * the setters.
 */
package com.pellator.traverclient.data;

public class PublicProductInfo
{
	/**
	 * Unlike the other strings, Tab has no initial value, so getTab returns null until setTab is
	 * called.
	 */
	private String Tab;
	private String ProductName = "";
	private String ProductCode = "";
	private String ShortName = "";
	private String IconUrl = "";
	private int MerchantCount = 0;
	private int SortOrder = 0;
	private String Notice = "";
	private String Remark = "";
	private String WebUrl = "";
	/**
	 * The price is kept as a string and never converted here, so any number formatting or
	 * arithmetic is left to the caller.
	 */
	private String Price = "";
	private String FirstImageUrl = "";
	private int FirstImageWidth = 0;
	private int FirstImageHeight = 0;
	
	/**
	 * PriceUnit and Score are package-private, so other classes in this package can read and write
	 * them directly without the accessors.
	 */
	String PriceUnit = "";
	public String getTab()
	{
		return Tab;
	}
	public void setTab(String val)
	{
		Tab = val;
	}
	
	public String getPriceUnit()
	{
		return PriceUnit;
	}
	public void setPriceUnit(String val)
	{
		PriceUnit = val;
	}
	
	public int getFirstImageHeight()
	{
		return FirstImageHeight;
	}
	public void setFirstImageHeight(int val)
	{
		FirstImageHeight = val;
	}
	public int getFirstImageWidth()
	{
		return FirstImageWidth;
	}
	public void setFirstImageWidth(int val)
	{
		FirstImageWidth = val;
	}
	public String getFirstImageUrl()
	{
		return FirstImageUrl;
	}
	public void setFirstImageUrl(String val)
	{
		FirstImageUrl = val;
	}
	public String getPrice()
	{
		return Price;
	}
	public void setPrice(String val)
	{
		Price = val;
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
	public int getSortOrder()
	{
		return SortOrder;
	}
	public void setSortOrder(int val)
	{
		SortOrder = val;
	}


	float Score = 0.0f;
	public float getScore()
	{
		return Score;
	}
	public void setScore(float val)
	{
		Score = val;
	}	
	
	public String getProductName()
	{
		return ProductName;
	}
	public void setProductName(String val)
	{
		ProductName = val;
	}
	
	
	public String getShortName()
	{
		return ShortName;
	}
	public void setShortName(String val)
	{
		ShortName = val;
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
	
	
	public int getMerchantCount()
	{
		return MerchantCount;
	}
	public void setMerchantCount(int val)
	{
		MerchantCount = val;
	}
	
	
	public String getProductCode()
	{
		return ProductCode;
	}
	public void setProductCode(String val)
	{
		ProductCode = val;
	}
}
