/*
 * Defines the string keys under which values are stored and read, each as a public static final
 * String constant with no methods or state. The constant name is what code refers to, but the
 * string value is what identifies a stored entry, and the two do not always match: KEY_SESSION
 * resolves to "KEY_COUNT_SESSION", KEY_JIFEN to "KEY_COUNT_JIFEN", and KEY_REFUSE_CHANGE_CITY_CODE
 * to "KEY_NOTICED_CITY_CODE". Callers pass these constants instead of literal strings, so a reader
 * and a writer of the same entry agree only as long as both use the same constant.
 */
package com.pellator.traverclient.util;

/**
 * Each value is a persisted identifier, so editing a string (as opposed to renaming the constant)
 * makes previously saved data unreachable under the new key, and giving two constants the same
 * value would make them overwrite each other. KEY_INTRODUCERCODE and KEY_INTRODUCER_CODE carry
 * different strings and therefore address two separate entries, even though both are described as
 * the introducer code. The class has only the implicit constructor and is used purely through its
 * static fields, so adding a key means adding one constant with a value not used by any other.
 */
public class Perferences {

    /** 上次获取校验手机时间 */
    public static final String KEY_LAST_GET_VERIFY_PHONE = "KEY_LAST_GET_VERIFY_PHONE";
    
    /** Session */
    public static final String KEY_SESSION = "KEY_COUNT_SESSION";
    
    /** 分享券ID */
    public static final String KEY_SHARE_COUPON_ID = "KEY_SHARE_COUPON_ID";
    
    /**
     * 账号
     */
    public static final String KEY_USER_ACCOUNT = "KEY_USER_ACCOUNT";

    /**
     * 推荐码
     */
    public static final String KEY_INTRODUCERCODE = "KEY_INTRODUCERCODE";
    
    /**
     * 推荐码
     */
    public static final String KEY_INTRODUCER_CODE = "KEY_INTRODUCER_CODE";
    
    /**
     * 用户码
     */
    public static final String KEY_USER_CODE = "KEY_USER_CODE";
    
    /**
     * 推荐码编码
     */
    public static final String KEY_INTRODUCER_CODE_ENCODE = "KEY_INTRODUCER_CODE_ENCODE";
    
    /**
     * 密码
     */
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    
    /** 支付密码 */
    public static final String KEY_PAY_PASSWORD = "KEY_PAY_PASSWORD";
    
    /**
     * 用户图标
     */
    public static final String KEY_USER_ICON = "KEY_USER_ICON";
    
    /**
     * 用户可用金额
     */
    public static final String KEY_USER_MONEY = "KEY_USER_MONEY";

    /**
     * 下单用户名
     */
    public static final String KEY_ORDER_USER_NAME = "KEY_ORDER_USER_NAME";
    
    /**
     * 下单人手机
     */
    public static final String KEY_ORDER_USER_PHONE = "KEY_ORDER_USER_PHONE";
    
    /**
     * 微信分享类型
     */
    public static final String KEY_SHARE_TYPE = "KEY_SHARE_TYPE";
    
    /**
     * 升级状态:是否为介绍人
     */
    public static final String KEY_USER_ISINTRODUCER = "KEY_USER_ISINTRODUCER";

    /** 传递数据用的key */
    public static final String KEY_INIT_CONTENT = "KEY_INIT_CONTENT";
    
    /** 手机 */
    public static final String KEY_PHONE = "KEY_PHONE";
    
    /** 邮箱 */
    public static final String KEY_EMAIL = "KEY_EMAIL";
    
    /** 收货信息地址 */
    public static final String KEY_POSTALADDRESS = "KEY_POSTALADDRESS";
    
    /** 城市 */
    public static final String KEY_CITY = "KEY_CITY";
    
    /** 地址 */
    public static final String KEY_ADDR = "KEY_ADDR";
    
    /** 累计积分 */
    public static final String KEY_JIFEN = "KEY_COUNT_JIFEN";
    
    /** 累计提成 */
    public static final String KEY_CONSUMP = "KEY_CONSUMP";
    
    /** 别名 */
    public static final String KEY_COUNT_OTHERNAME= "KEY_COUNT_OTHERNAME";
    
    /** 搜索输入记录 */
    public static final String KEY_SEARCH_INPUTS = "KEY_EARCH_INPUTS";
    
    /** 是否第一次进入应用 */
    public static final String KEY_WELCOME = "KEY_WELCOME";
    
    /** 今日已支付金额 */
    public static final String KEY_TODAY_PAY_AMOUNT = "KEY_TODAY_PAY_AMOUNT";

    /** 是否显示优惠券分享成功的dialog */
    public static final String KEY_IS_SHARE_COUPON = "KEY_IS_SHARE_COUPON";
    
    /** 是否是主介绍人 */
    public static final String KEY_IS_MAIN_INTRODUCER = "KEY_IS_MAIN_INTRODUCER";

    /** 是否是次介绍人 */
    public static final String KEY_IS_SECONDARY_INTRODUCER = "KEY_IS_SECONDARY_INTRODUCER";
    
    /** 是否是联盟店 */
    public static final String KEY_IS_AGENTS = "KEY_IS_AGENTS";
    
    /** 上一次的支付方式 */
    public static final String KEY_PREV_PAY_MODE = "KEY_PREV_PAY_MODE";
    
    /** 首页看过的新品优惠券数量 */
    public static final String KEY_LOOKED_GIFT_COUNT = "KEY_LOOKED_GIFT_COUNT";
    
    /** 新品优惠券展示热卖，新品，水果三种优惠券里的哪个 */
    public static final String KEY_SHOW_GIFT_HOT = "KEY_SHOW_GIFT_HOT";
    
    /** 上次未通知的已使用代金券金额 */
    public static final String KEY_NOTICED_COUPON_AMOUNT = "KEY_NOTICED_COUPON_AMOUNT";
    
    /** 上次未通知的已使用旺旺券数量 */
    public static final String KEY_NOTICED_COUPON_COUNT = "KEY_NOTICE_COUPON_COUNT";
    
    /** 是否屏蔽批发价显示 */
    public static final String KEY_HAS_WHOLESALE_PRICE = "KEY_HAS_WHOLESALE_PRICE";
    
    /** 是否可以设置批发价显示 */
    public static final String KEY_IS_WHOLESALE_PRICE = "KEY_IS_WHOLESALE_PRICE";
    
    /** 是否为默认密码 */
    public static final String KEY_IS_DEFAULT_PSWD = "KEY_IS_DEFAULT_PSWD";

    /** 是否显示价格 */
    public static final String KEY_IS_PRICE_VIEW = "KEY_IS_PRICE_VIEW";
    
    /** 最近支付的时间 */
    public static final String KEY_LAST_PAY_TIME = "KEY_LAST_PAY_TIME";
    
    /** 额外要使用的url */
    public static final String KEY_EXTRA_URL = "KEY_EXTRA_URL";
    
    /** 广告数据 */
    public static final String KEY_ADVERT_DATA = "KEY_ADVERT_DATA";
    
    /** 行程司机名称 */
    public static final String KEY_DRIVER_NAME = "KEY_DRIVER_NAME";
    
    /** 行程司机电话 */
    public static final String KEY_DRIVER_PHONE = "KEY_DRIVER_PHONE";
    
    /** 经度 */
    public static final String KEY_LONGITUDE = "KEY_LONGITUDE";
    
    /** 纬度 */
    public static final String KEY_LATITUDE = "KEY_LATITUDE";

    /** 是否可以控制车 */
    public static final String KEY_CAR_CONTROLLABLE = "KEY_CAR_CONTROLLABLE";
    
    /** 全部类型 */
    public static final String KEY_ALL_TYPES = "KEY_ALL_TYPES";
    
    /** 是否已说明押金 */
    public static final String KEY_DEPOSIT_EXPLAINED = "KEY_DEPOSIT_EXPLAINED";

    /** base url */
    public static final String KEY_BASE_URL = "KEY_BASE_URL";

    /** 上一次的城市拒绝改变的城市码 */
    public static final String KEY_REFUSE_CHANGE_CITY_CODE = "KEY_NOTICED_CITY_CODE";

    /** 上一次获取的城市码 */
    public static final String KEY_CITY_CODE = "KEY_CITY_CODE";

    /** 用户的商户类型 */
    public static final String KEY_MERCHANT_TYPE = "KEY_MERCHANT_TYPE";

    /** membercode的加密 */
    public static final String KEY_MEMBERCODE_ENCODE = "KEY_MEMBERCODE_ENCODE";
}
