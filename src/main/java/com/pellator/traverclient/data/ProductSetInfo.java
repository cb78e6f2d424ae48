/*
 * Holds the display data of one product set as a plain bean: a name and code, notice and remark
 * text, an icon, a header image with its size, a sort order and a tag. Nothing here parses or
 * checks values; callers fill it through the setters.
 */
package com.pellator.traverclient.data;

public class ProductSetInfo
{
	/**
	 * Every String field starts as an empty string and every int as zero, so a getter returns null
	 * only after null was passed to its setter.
	 */
	private String ProductSetName = "";
	private String ProductSetCode = "";
	private String Notice = "";
	private String IconUrl = "";
	private int SortOrder = 0;
	private String Remark = "";
	private String HeaderImageUrl = "";
	private int HeaderImageWidth = 0;
	private int HeaderImageHeight = 0;
	private String Tag = "";
	
	public String getTag()
	{
		return Tag;
	}
	public void setTag(String val)
	{
		Tag = val;
	}
	public int getHeaderImageHeight()
	{
		return HeaderImageHeight;
	}
	public void setHeaderImageHeight(int val)
	{
		HeaderImageHeight = val;
	}
	public int getHeaderImageWidth()
	{
		return HeaderImageWidth;
	}
	public void setHeaderImageWidth(int val)
	{
		HeaderImageWidth = val;
	}
	public String getHeaderImageUrl()
	{
		return HeaderImageUrl;
	}
	public void setHeaderImageUrl(String val)
	{
		HeaderImageUrl = val;
	}
	public String getRemark()
	{
		return Remark;
	}
	public void setRemark(String val)
	{
		Remark = val;
	}
	public int getSortOrder()
	{
		return SortOrder;
	}
	public void setSortOrder(int val)
	{
		SortOrder = val;
	} 
	
	public String getProductSetName()
	{
		return ProductSetName;
	}
	public void setProductSetName(String val)
	{
		ProductSetName = val;
	}
	
	public String getNotice()
	{
		return Notice;
	}
	public void setNotice(String val)
	{
		Notice = val;
	} 
	
	public String getIconUrl()
	{
		return IconUrl;
	}
	public void setIconUrl(String val)
	{
		IconUrl = val;
	}
	
	
	public String getProductSetCode()
	{
		return ProductSetCode;
	}
	public void setProductSetCode(String val)
	{
		ProductSetCode = val;
	}
}
