package com.pellator.traverclient.data;

import com.pellator.traverclient.util.StringUtil;

import org.json.JSONObject;

/**
 * 商家页购物车中的一种商品。The JSON form is an item of cartList in the CMD_MerchantInfoNew reply,
 * with the same keys as the merchant's products: productCode, productName, productTypeCode,
 * price, priceUnit, num. Missing keys give "" (num 0).
 */
public class CartInfo {

	private String productCode = "";		// 产品码
	private String productName = "";		// 产品名称
	private String productTypeCode = "";	// 产品分类码
	private String price = "";				// 价格
	private String priceUnit = "";			// 价格单位
	private int num;						// 数量

	public CartInfo() {
	}

	public CartInfo(JSONObject jCart) {
		if (jCart != null) {
			productCode = StringUtil.trim(jCart.optString("productCode"));
			productName = StringUtil.trim(jCart.optString("productName"));
			productTypeCode = StringUtil.trim(jCart.optString("productTypeCode"));
			price = StringUtil.trim(jCart.optString("price"));
			priceUnit = StringUtil.trim(jCart.optString("priceUnit"));
			num = jCart.optInt("num");
		}
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductTypeCode() {
		return productTypeCode;
	}

	public void setProductTypeCode(String productTypeCode) {
		this.productTypeCode = productTypeCode;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
