/*
 * Serializable bean for one merchant listing: identity and type, address with two coordinate
 * pairs, contact details and hours, a float score, cashback text and a group of int offer flags.
 * It has no logic beyond getters and setters. Every String field starts as an empty string and
 * every numeric field as 0, so an unpopulated instance reads as empty values rather than nulls.
 * All fields are Strings or primitives, so whole instances go through Java serialization as they
 * stand.
 */
package com.pellator.traverclient.data;

import java.io.Serializable;

public class HotelData implements Serializable {
	public String getTraffic() {
		return traffic;
	}
	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}
	public String getBaidulat() {
		return baidulat;
	}
	public void setBaidulat(String baidulat) {
		this.baidulat = baidulat;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getBaidulng() {
		return baidulng;
	}
	public void setBaidulng(String baidulng) {
		this.baidulng = baidulng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getMerchantCode() {
		return MerchantCode;
	}
	public void setMerchantCode(String merchantCode) {
		MerchantCode = merchantCode;
	}
	public int getMerchantType() {
		return MerchantType;
	}
	public void setMerchantType(int merchantType) {
		MerchantType = merchantType;
	}
	public int getFavorite() {
		return Favorite;
	}
	public void setFavorite(int favorite) {
		Favorite = favorite;
	}
	public String getSystemTime() {
		return SystemTime;
	}
	public void setSystemTime(String systemTime) {
		SystemTime = systemTime;
	}
	public String getShoptime() {
		return shoptime;
	}
	public void setShoptime(String shoptime) {
		this.shoptime = shoptime;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPercapitaconsume() {
		return percapitaconsume;
	}
	public void setPercapitaconsume(String percapitaconsume) {
		this.percapitaconsume = percapitaconsume;
	}
	public String getTypecode() {
		return typecode;
	}
	public void setTypecode(String typecode) {
		this.typecode = typecode;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public int getSupportreturn() {
		return supportreturn;
	}
	public void setSupportreturn(int supportreturn) {
		this.supportreturn = supportreturn;
	}
	public String getReturnexplanation() {
		return returnexplanation;
	}
	public void setReturnexplanation(String returnexplanation) {
		this.returnexplanation = returnexplanation;
	}
	public String getReturntitle() {
		return returntitle;
	}
	public void setReturntitle(String returntitle) {
		this.returntitle = returntitle;
	}
	public int getFree() {
		return free;
	}
	public void setFree(int free) {
		this.free = free;
	}
	public int getNews() {
		return news;
	}
	public void setNews(int news) {
		this.news = news;
	}
	public int getGift() {
		return gift;
	}
	public void setGift(int gift) {
		this.gift = gift;
	}
	public int getVoucher() {
		return voucher;
	}
	public void setVoucher(int voucher) {
		this.voucher = voucher;
	}
	public int getDiscount() {
		return discount;
	}
	public void setDiscount(int discount) {
		this.discount = discount;
	}
	public int getSupportFirstDiscount() {
		return supportFirstDiscount;
	}
	public void setSupportFirstDiscount(int supportFirstDiscount) {
		this.supportFirstDiscount = supportFirstDiscount;
	}
	public int getSupportdiscount() {
		return supportdiscount;
	}
	public void setSupportdiscount(int supportdiscount) {
		this.supportdiscount = supportdiscount;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	
	//星级
	private float score = 0;

	
	/**
	 * Held as an int rather than a boolean, like the offer flags further down; the class does not
	 * restrict the stored value to 0 or 1.
	 */
	private int Favorite;    //是否收藏过
	/**
	 * An int here, while ExtractCoupon and HomeMerchantInfo keep merchant type as a String, so
	 * converting between them is up to the caller.
	 */
	private int MerchantType; //商户类型
	private String MerchantCode = "";//酒店code
	/**
	 * Kept as text exactly as set; nothing here parses or compares it.
	 */
	private String SystemTime = ""; //系统时间
	/**
	 * Independent of returntitle and returnexplanation: nothing clears or checks the cashback text
	 * when this flag is 0.
	 */
	private int supportreturn;		//是否支持无忧返现
	private String returntitle = "";//无忧返现标题
	private String returnexplanation = "";	//返现说明
	private String image = "";				//图片地址
	
	private String shoptime = "";			//营业时间
	/**
	 * Distance is plain text with no unit or number handling in this class.
	 */
	private String distance = "";			//距离
	private String phone = "";				//电话
	private String percapitaconsume = "";	//人均
	private String typecode = "";			//类型码
	private String description = "";		//类型说明
	private String typename = "";			//类型
	private String name = "";				//名字
	/**
	 * Coordinates come as two independent string pairs, baidulat/baidulng and lat/lng. The setters
	 * accept any text without a numeric check, and nothing keeps the two pairs consistent.
	 */
	private String baidulat = "";			//百度纬度
	private String addr = "";				//地址
	private String lng = "";				//经度
	private String baidulng = "";			//百度经度
	private String lat = "";				//纬度
	private String traffic = "";			//酒店位置
	//酒店基本信息
	private int news;						//是否有优惠新闻
	private int voucher;					//是否有优惠卷
	/**
	 * discount, gift and free are plain int values with accessors; no method here derives or links
	 * them to the other flags.
	 */
	private int discount;
	private int gift;
	private int free;
	private int supportFirstDiscount;		//是否支持首发红包
	private int supportdiscount;			//是否有折扣
	/**
	 * Stored as given and 0 until set; this class never counts comments itself.
	 */
	private int commentCount;
}
