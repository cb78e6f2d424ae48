/*
 * Defines every route name the client can send, each as a public string constant, grouped into
 * region, car rental, car control, member account, upload, violation and, below the divider,
 * product, order, cart and introducer routes. Nothing here builds or sends a request. The only
 * logic is isLongerRoute, which compares a route string against eleven of these constants and
 * answers whether it belongs to the long-timeout set. The comparisons use the constants rather
 * than literal strings, so changing a constant's value also changes what isLongerRoute matches.
 */
package com.pellator.traverclient.data;

import com.pellator.traverclient.util.StringUtil;

/**
 * Description:由于调用接口需要传入对应的路由名称，此类预定义了所有可用的路由名称
 */
public class Route
{
    /** 城市列表*/
    public static final String CITIES_LIST = "REGION_CityInfoList";

    /** 门店列表*/
    public static final String BRANCH_LIST = "REGION_BranchInfoList";

    /**
     * 城市车辆列表
     */
    public static final String CITY_CAR_LIST = "CAR_CarOperationBaseInfoList";

    /**
     * 门店车辆列表
     */
    public static final String BRANCH_CAR_LIST = "CAR_BranchCarOperationBaseInfoList";

    /**
     * 获取蓝车认证门店
     */
    public static final String AGENT_INTRODUCER_LIST = "BL_AgentIntroducerList";

    /**
     * 蓝车推广员认证
     */
    public static final String UPDATE_INTRODUCER = "QR_UpdateIntroducer";

    /**
     * 蓝车推广用户领取扫码代金券
     */
    public static final String EXCHANGE_VOUCHER = "EX_CashVolumeCoupon";

    /**
     * 立即用车订单
     */
    public static final String RENT_CAR_ORDER_NOW = "ORD_GenarateVehicleImmediatelyOrder";
    
    /**
     * 车辆预约订单
     */
    public static final String GENARATE_VEHICLE_RESERVE_ORDER = "ORD_GenarateVehicleReserveOrder";

    /**
     * 会员可用余额
     */
    public static final String MEMBER_AVAILABLE_AMOUNT = "USR_MemberAvailableAmount";

    /**
     * 根据车辆定位信息获取车的多边形坐标
     */
    public static final String CAR_POSITION = "CTR_CarPosition";

    /**
     * 根据车辆定位信息获取车的坐标
     */
    public static final String CAR_FIND = "CTR_CarFind";

    /**
     * 车辆订单状态
     */
    public static final String VEHICLE_STATUS = "ORD_VehicleOrderStatus";

    /**
     * 车辆订单详情
     */

    public static final String VEHICLE_ORDER_DETAIL = "ORD_MemberVehicleOrderDetail";
    

    /**
     * 车辆订单取消
     */
    public static final String VEHICLE_ORDER_CANCEL = "ORD_VehicleOrderCancel";
    

    /**
     * 请求车辆退款
     */
    public static final String REQUEST_REFUND = "ORD_MemberOrderRequestRefund";
    

    /**
     * 车辆订单列表
     */
    public static final String CAR_ORDER_LIST = "ORD_MemberVehicleOrderList";

    /**
     * 获得车辆价格
     */
    public static final String VEHICLE_PRICE = "ORD_VehiclePrice";

    /**
     * 车辆车门锁
     */
    public static final String CAR_DOOR_CLOSE = "CTR_CarDoorLock";

    /**
     * 车辆车门开
     */
    public static final String CAR_DOOR_OPEN = "CTR_CarDoorOpen";

    /**
     * 取车
     */
    public static final String CAR_GET = "ORD_VehicleOrderGetCar";

    /**
     * 还车
     */
    public static final String CAR_RETURN = "ORD_VehicleOrderBackCar";

    /**
     * 手机移动支付
     */
    public static final String MIXED_PROCESSING = "QR_MixedProcessing";

    /**
     * 车辆会员信息
     */
    public static final String VEHICLE_MINE_INFO = "USR_VehicleMineInfo";

    /**
     * 会员租车帐户详情
     */
    public static final String VEHICLE_ACCOUNT_DETAIL = "USR_MemberVehicleAccountDetail";

    /**
     * 会员租车优惠券数量
     */
    public static final String VEHICLE_COUPON_COUNT = "USR_MemberVehicleCouponCount";

    /**
     * 会员租车优惠券列表
     */
    public static final String VEHICLE_COUPON_LIST = "USR_MemberVehicleCouponList";

    /**
     * 车辆预计金额明细
     */
    public static final String VEHICLE_ORDER_AMOUNT = "ORD_VehicleOrderAmountDetail";

    /**
     * 车辆实际金额支付
     */
    public static final String RENT_CAR_ORDER_FINAL = "ORD_VehicleActualOrderPay";

    /**
     * 上传驾驶证图片
     */
    public static final String UPLOAD_DRIVER_LICENSE_IMAGE = "File_UploadDriverLicenseImage";

    /**
     * 上传身份证图片
     */
    public static final String UPLOAD_ID_IMAGE = "File_UploadIDCardImage";

    /**
     * 更新车辆修改中和已认证的信息
     */
    public static final String UPDATE_VEHICLE_ACCOUNT_INFO = "USR_UpdateMemberVehicleAccountAuthInfo";

    /**
     * 发放代金券
     */
    public static final String SEND_VOUCHER = "QR_SendCVCoupons";

    /**
     * 查询违章信息-数组中的所有车辆
     */								   
    public static final String PECCANCY_LIST = "ORD_MemberVehiclePeccancyList";
    
    /**
     * 查询违章信息-指定的车辆
     */								   
    public static final String PECCANCY_COUNT = "ORD_MemberVehiclePeccancyCount";
    
    /**
     * 提交违章处理方式信息
     */
    public static final String PECCANCY_PROCESS_METHOD = "ORD_MemberVehiclePeccancyProcess";
    
    /**
     * 违章处理后的确认信息
     */
    public static final String PECCANCY_PROCESS_CONFIRM = "ORD_MemberVehiclePeccancyConfirm";

    
    /**
     * 强制还车
     */
    public static final String VEHICLE_ORDER_FORCE_CANCLE = "ORD_VehicleOrderForceBackCar";
    

    /**
     * 设置车辆订单状态无效
     */			  
    public static final String ORDER_FORCE_INVALID = "ORD_VehicleOrderForceInvalid";
    
    
  //////////////////////////商品和订单///////////////////////////////////////////
    /**
     * 新版订单接口，产品订单统一下单，统一支付，特殊项目特殊处理
     */
    public static final String GENARATE_ORDER = "ORD_GenarateOrder";
    
    /**
     * 新版订单接口，获取订单列表
     */
    public static final String MEMBER_ORDER_LIST= "ORD_MemberOrderList";
    
    /**
     * 订单代金券/做优惠券
     */
    public static final String DISCOUNT_AND_COUPONS= "ORD_DiscountAndCouponsForProductOrder";

	/** 支付自定义附言 */
	public static final String PRODUCT_ORDER = "ORD_ProductOrder";
	
	/** 酒店订单接口*/
	public static final String GENARATE_HOTEL_ORDER = "ORD_GenarateHotelRoomOrder";
	
	/** 门票订单接口*/
	public static final String TICKETS_ORDER="ORD_GenarateTicketOrder";
	
	/** 临时日租订单接口*/
	public static final String GENARATE_DAILY_ORDER = "ORD_GenarateDailyRentOrder";

	/** 日租商家附加费下单 */
	public static final String GENARATE_DAILY_ADDITION_ORDER = "CMD_DailyRentAdditionPay";
	
	/** 购买保险接口*/
	public static final String PAY_INSURANCE = "CMD_DailyRentAddInsurancePay";
	
	/** 团队游订单接口*/
	public static final String GENARATE_TOUR_ORDER="ORD_GenarateGroupTourOrder";
	
	/** 直接付款订单接口*/
	public static final String GENARATE_DIRECT_PAY_ORDER = "ORD_GenarateDirectPayOrder";
	
	/** 修改商品收藏*/
	public static final String MERCHANT_COLLECTION = "CMD_MerchantCollection";
	
	/** 
	 * 商户信息 
	 */
	public static final String MERCHANT_INFO = "CMD_MerchantInfo";

	/** 商户/产品详情页 /评论列表
	 */
	public static final String MERCHANT_COMMENTS = "BL_MerchantComments";
	
	/** 
	 * 发送商家代金券信息
	 */
	public static final String SEND_COUPONS = "QR_SendCoupons";
	
	/** 
	 * 我的界面信息
	 */
	public static final String MINE_INFO = "CMD_MineInfo";

	/** 
	 * 我的优惠券数量
	 */
	public static final String MEMBER_COUPONS = "CMD_MemberCoupons";
	
	/** 会员充值返回信息*/
	public static final String MEMBER_RECHARGE = "USR_MemberRecharge";
	
	/** 旅游总汇信息*/
	public static final String DAILY_PRODUCT_INFO = "CMD_DailyRentProductInfo";
	
	/** 旅游总汇列表*/
	public static final String DAILY_PRODUCT_LIST = "CMD_DailyRentProductList";
	
	/** 资金流水列表*/
	public static final String CASH_LEDGER = "USR_CashLedgerList";
	
	/** 插入购物车*/
	public static final String CART_INSERTCART = "CART_InsertCart";
	
	/** 添加或者修改购物车中的某一项*/
	public static final String CART_UPDATE_CART_NUM = "CART_UpdateCartNum";
	
	/**
	 * 推广员或服务员账户明细
	 */
	public static final String INTRODUCER_ACCOUNT_FUNDS_LIST = "BL_IntroducerAccountFundsList";
	
	/**
	 * 推广员或服务员账户提现记录
	 */
	public static final String INTRODUCER_ACCOUNT_EXTRACT_LIST = "BL_IntroducerAccountExtractList";
	
	/**
	 * 推广员或服务员申请佣金提现
	 */
	public static final String INTRODUCER_EXTRACT = "BL_IntroducerProfitExtract";
	
    /** 判断是否是路由配置内的长超时时间
     * @param route 路由命令名称
     * @return 返回是否是长超时路由配置
     */
    public static final boolean isLongerRoute(String route){
    	// Starts false, so any route not matched below returns false. That includes every region,
    	// car, member and introducer route.
    	boolean isTimeout = false;
    	// A route that StringUtil.isEmpty treats as empty skips every comparison, and the method
    	// returns false.
    	if(!StringUtil.isEmpty(route)) {
    		// Matching is exact and case-sensitive, with one equals test per route. The first hit
    		// sets the flag and the rest of the chain is skipped. For example,
    		// ORD_GenarateHotelRoomOrder misses ORD_GenarateOrder, matches on the second test and
    		// yields true. CMD_DailyRentAddInsurancePay matches none of the tests and yields
    		// false. The car order routes, such as ORD_GenarateVehicleImmediatelyOrder, are not in
    		// the set either.
    		if(route.equals(GENARATE_ORDER)) {
    			isTimeout = true;
    		}else if(route.equals(GENARATE_HOTEL_ORDER)) {
    			isTimeout = true;
    		}else if(route.equals(TICKETS_ORDER)) {
    			isTimeout = true;
    		}else if(route.equals(GENARATE_DAILY_ORDER)) {
    			isTimeout = true;
    		} else if(GENARATE_DAILY_ADDITION_ORDER.equals(route)) {
    			isTimeout = true;
    		}else if(route.equals(GENARATE_TOUR_ORDER)) {
    			isTimeout = true;
    		}else if(route.equals(GENARATE_DIRECT_PAY_ORDER)) {
    			isTimeout = true;
    		}else if(route.equals(MEMBER_RECHARGE)) {
    			isTimeout = true;
    		}else if(route.equals(DAILY_PRODUCT_INFO)) {
    			isTimeout = true;
    		}else if(route.equals(CART_INSERTCART)) {
    			isTimeout = true;
    		}else if(route.equals(CART_UPDATE_CART_NUM)) {
    			isTimeout = true;
    		}
    	}
    	// The set holds eleven routes: the seven order routes tested first (general, hotel,
    	// ticket, daily, daily addition, tour and direct pay) plus the four after them. Adding a
    	// route to the long-timeout set needs one more branch in this chain.
    	return isTimeout;
    }
}
