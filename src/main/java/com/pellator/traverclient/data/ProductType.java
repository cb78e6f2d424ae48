/*
 * Describes one product type of a merchant, filled either through setters or directly from a JSON
 * object with merchantCode, sort, typeCode, typeName and productCount keys. The selection flag and
 * the sequence are never read from JSON, so they stay false and zero until set.
 */
package com.pellator.traverclient.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductType
{
	public boolean isNeedLoad = false;

	private final static String TAG = "ProductType";
	
	private String merchantCode;
	private int sort;
	private String typeCode;
	private String typeName;
	private int productCount;
	private boolean isSelcect = false;
	private int sequence;
	

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public boolean isSelcect() {
		return isSelcect;
	}

	public void setSelcect(boolean isSelcect) {
		this.isSelcect = isSelcect;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public ProductType()
	{
		
	}
	
	/**
	 * All five values are read into locals before any setter runs, so if any key, productCount
	 * included, is missing or has the wrong type, the exception is only logged and the object
	 * keeps every default: null strings and zero counts.
	 */
	public ProductType(JSONObject sortObject)
	{
		try
		{
			String merchantCode = sortObject.getString("merchantCode");
			int sort = sortObject.getInt("sort");
			String TypeCode = sortObject.getString("typeCode");
			String typeName = sortObject.getString("typeName");
			
			int sCount = sortObject.getInt("productCount");
			
			this.setProductCount(sCount);
			this.setMerchantCode(merchantCode);
			this.setSort(sort);
			this.setTypeCode(TypeCode);
			this.setTypeName(typeName);
		}
		catch (JSONException e)
		{
			Log.e(TAG, TAG + " JSONException: " +  e.getMessage());
		}
	}
	
	public String getMerchantCode()
	{
		return merchantCode;
	}
	public void setMerchantCode(String merchantCode)
	{
		this.merchantCode = merchantCode;
	}
	public int getSort()
	{
		return sort;
	}
	public void setSort(int sort)
	{
		this.sort = sort;
	}
	public String getTypeCode()
	{
		return typeCode;
	}
	public void setTypeCode(String typeCode)
	{
		this.typeCode = typeCode;
	}
	public String getTypeName()
	{
		return typeName;
	}
	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}
}
