/*
 * Holds the fields of one hotel room offer as a plain mutable bean. It has a getter and a setter
 * for each field and no logic, validation or parsing of its own. Every field keeps its Java
 * default (0 or null) until a setter runs.
 */
package com.pellator.traverclient.data;

public class HotelRoomInfo
{
	/**
	 * Index of the room as set by whoever fills the bean; nothing here checks its range or whether
	 * it is unique.
	 */
	private int room_idx;
	private String productcode;
	private String iconurl;
	private String productdesc;
	private String roomType;
	private String bedType;
	private String area;
	/**
	 * Like the four support fields below, this flag is a raw int, so any value passes through
	 * unchanged, not just 0 or 1.
	 */
	private int isPayBack;
	/**
	 * The price stays a string and is never parsed or formatted here, so callers that compute with
	 * it must parse it themselves.
	 */
	private String price;
	private int isAverage;
	
	private int supportDiscount;
	private int supportCoupon;
	private int supportgift;
	private int supportsale;
	
	
	public int getRoom_idx()
	{
		return room_idx;
	}
	public void setRoom_idx(int room_idx) 
	{
		this.room_idx = room_idx;
	}
	
	
	
	
	public String getProductcode()
	{
		return productcode;
	}
	public void setProductcode(String productcode)
	{
		this.productcode = productcode;
	}
	
	public String getIconurl() 
	{
		return iconurl;
	}
	public void setIconurl(String iconurl) 
	{
		this.iconurl = iconurl;
	}
	public String getProductdesc() 
	{
		return productdesc;
	}
	public void setProductdesc(String productdesc)
	{
		this.productdesc = productdesc;
	}
	public String getRoomType()
	{
		return roomType;
	}
	public void setRoomType(String roomType)
	{
		this.roomType = roomType;
	}
	public String getBedType()
	{
		return bedType;
	}
	public void setBedType(String bedType)
	{
		this.bedType = bedType;
	}
	public String getArea() 
	{
		return area;
	}
	public void setArea(String area) 
	{
		this.area = area;
	}
	public int getIsPayBack() 
	{
		return isPayBack;
	}
	public void setIsPayBack(int isPayBack)
	{
		this.isPayBack = isPayBack;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price)
	{
		this.price = price;
	}
	public int getIsAverage()
	{
		return isAverage;
	}
	public void setIsAverage(int isAverage)
	{
		this.isAverage = isAverage;
	}
	public int getSupportDiscount() {
		return supportDiscount;
	}
	public void setSupportDiscount(int supportDiscount) 
	{
		this.supportDiscount = supportDiscount;
	}
	public int getSupportCoupon() {
		return supportCoupon;
	}
	public void setSupportCoupon(int supportCoupon) {
		this.supportCoupon = supportCoupon;
	}
	public int getSupportgift()
	{
		return supportgift;
	}
	public void setSupportgift(int supportgift) 
	{
		this.supportgift = supportgift;
	}
	
	
	
	public int getSupportsale()
	{
		return supportsale;
	}
	public void setSupportsale(int supportsale)
	{
		this.supportsale = supportsale;
	}
	
	
	
	
}
