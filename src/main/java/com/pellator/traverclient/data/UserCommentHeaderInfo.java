/*
 * Plain mutable holder for the header data of a comment list: product and merchant identifiers, a
 * score, a filter string and four counts. Each count is stored exactly as given, so TotalCount is
 * not derived from or checked against the other three.
 */
package com.pellator.traverclient.data;

public class UserCommentHeaderInfo {
	private String mProductCode;
	private int CommunisCount;
	private int NotgoodCount;
	private int GoodCount;
	private int TotalCount;
	private String Filter;
	private float Score;
	private String MerchantName;
	private String MerchantCode;
	
	/**
	 * Every field starts at its Java default (null strings, zero counts, a 0.0 score) until the
	 * matching setter is called.
	 */
	public UserCommentHeaderInfo(){
		
	}
	public void setProductCode(String val){
		mProductCode = val;
	}
	public String getProductCode(){
		return mProductCode;
	}
	public void setCommunisCount(int val){
		CommunisCount = val;
	}
	public int getCommunisCount(){
		return CommunisCount;
	}
	public void setNotgoodCount(int val){
		NotgoodCount = val;
	}
	public int getNotgoodCount(){
		return NotgoodCount;
	}
	public void setGoodCount(int val){
		GoodCount = val;
	}
	public int getGoodCount(){
		return GoodCount;
	}
	
	public void setTotalCount(int val){
		TotalCount = val;
	}
	public int getTotalCount(){
		return TotalCount;
	}
	
	public void setFilter(String val){
		Filter = val;
	}
	public String getFilter(){
		return Filter;
	}
	
	public void setScore(float val){
		Score = val;
	}
	public float getScore(){
		return Score;
	}
	public void setMerchantName(String val){
		MerchantName = val;
	}
	public String getMerchantName(){
		return MerchantName;
	}
	
	public void setMerchantCode(String val){
		MerchantCode = val;
	}
	public String getMerchantCode(){
		return MerchantCode;
	}
	
}
