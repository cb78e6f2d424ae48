package com.pellator.traverclient.bean;

import java.io.Serializable;

/**
 * 购物车商品数量信息。Only OrderBaseActivity.mData names this type, and nothing fills or reads that
 * list, so the class has no members.
 */
public class ShoppingCartNumInfo implements Serializable {
}
