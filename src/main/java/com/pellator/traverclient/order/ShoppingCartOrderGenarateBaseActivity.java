package com.pellator.traverclient.order;

/**
 * 购物车订单的确认/支付页面基类：在 OrderGenarateBaseActivity 之外，
 * 还保存购物车中各商品的名称、数量和编号（由子类从启动参数中读出，放进订单参数）。
 */
public abstract class ShoppingCartOrderGenarateBaseActivity extends OrderGenarateBaseActivity {

    /**
     * 商品名称
     */
    protected String products;
    /**
     * 各商品的购买数量
     */
    protected String productCopys;
    /**
     * 各商品的编号
     */
    protected String productCodes;
}
