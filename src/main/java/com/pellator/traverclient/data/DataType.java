/*
 * Integer codes that tag each parsed record with its kind, so a list adapter can choose the
 * matching item view. Codes 0 through 40 run without gaps, and MAX_VALUE is 41, one past the last
 * code in that run. Codes 42 and 43 are declared after MAX_VALUE and lie above it, so anything
 * sized by MAX_VALUE covers 0–40 and not them. New codes meant to stay inside that bound need to
 * fit below MAX_VALUE and move it along.
 */
package com.pellator.traverclient.data;

/**
 * 写数据解析的时候，列出相对应的数据类型，这样解析完成之后，就可以通过此解析相对应的 Item View
 */

public class DataType {
	/**
	 * Lowest code, so each code in the 0–40 run can also serve as an index.
	 */
	public final static int PICTURE_RECORD = 0;
	
	public final static int HOME_MERCHANT_TYPE = 1;
	
	public final static int MERCHANT_RECORD = 2;
	
	public final static int HOME_PRODUCT_RECORD = 3;
	
	public final static int FAVORITE_PRODUCT_RECORD = 4;
	
	public final static int MERCHANT_PRODUCT_RECORD = 5;
	
	public final static int ADVERT_RECORD = 6;//广告数据
	
	public final static int CONSUME_RECORD = 7;//消费记录
	
	public final static int WAITAPPRAISE_RECORD = 8;// 等待评价
	
	public final static int COMMENT_RECORD = 9;//评论记录
	
	public final static int COMMENT_HEADER = 10;//评论头部数据
	
	public final static int MINECOMMENT_RECORD = 11;//我的评论记录

	public final static int INTRODUCER_INFO = 12;//介绍人信息Header
	
	public final static int UNDERLINE_CONSUM_RECORD = 13;//线下消费记录
	
	public final static int GIFT_RECORD = 14;//礼品
	
	public final static int FREE_RANKING_RECORD = 15;//热点产品排行
	
	public final static int MERCHANT_LOCAL_BUTTON = 16;//常用商户快捷按钮
	
	public final static int INTRO_AUTHORIZE_RECORD = 17;//介绍人授权记录
	
	public final static int INTRO_AUTHORIZE_HEADER = 18;//介绍人授权Header
	
	public final static int STRING_RECORD = 19;
	
	public final static int PUBLIC_PRODUCT_TYPE_RECORD = 20;
	
	public final static int PRODUCT_SIMPLE_RECORD = 21;
	
	public final static int TABS_RECORD_FLOAT = 22;//有浮动效果的tabs
	
	public final static int TAB_RECORD = 23;//tab

        public final static int LAST_ADVERT_RECORD = 24;// 替代定长数组
	
        public final static int MERCHANT_PIC_RECORD = 25;// 商户图片
	
        public final static int GAP_ITEM = 26;// 间隔
        
	public final static int MERCHANT_NOTICE = 27;//商家信息
	
	public final static int MEMBER_COUPON = 28;// 可用优惠券
	
	public final static int COUPON_SELECTED_INFO = 29;//优惠券选择后详情
	
	public final static int DISCOUNT_INFO = 30;//折扣信息
	 
        public final static int MY_ORDER_LIST = 31;// 我的订单列表
        
        public final static int MY_COUPON_LIST = 32;// 我的优惠券
	 
        public final static int MY_FAVORITE_PRODUCT = 33;// 我的收藏产品
	 
        public final static int MY_FAVORITE_MERCHANT = 34;// 我的收藏商户
	 
        public final static int CAR_ORDER_LIST = 35;// 车辆订单列表
	 
        public final static int PECCANCY_LIST = 36;// 违章列表
	 
        public final static int CASH_LEDGER_LIST = 37;// 现金流水列表
	 
        public final static int AGENT_INTRODUCER_LIST = 38;// 介绍人列表（代理）
        
	public final static int INTRODUCER_ACCOUNT_EXTRACT_LIST = 39;// 介绍人提成制度历史记录列表
	
	public final static int INTRODUCER_ACCOUNT_FUNDS_LIST = 40;// 介绍人资金变动历史记录列表
	
	/** 见前面数据类型（0~40），最大值 */
	public final static int MAX_VALUE = 41;
	
	/**
	 * These last two codes lie above MAX_VALUE.
	 */
	public final static int MERCHANT_COUPON_INGO=42;//获取的优惠券信息
	
	public final static int PLAT_COUPON_INFO=43;//获取的优惠券信息
}
