/*
 * Holds one limited sale offer parsed from a server JSON object and decides whether the user may
 * see it, order it, and how many units. isValid gates the whole offer, and its time checks in
 * isTimeValid measure against ServerDateTime rather than the device clock. isOrderable checks one
 * chosen use date against the use window. getAvailableQuantity combines the per-user BuyLimit with
 * stock. The constructor never sets mPurchasedQuantity, so the quantity methods only make sense
 * after a caller has filled it in. Most rejections also show a toast through the application
 * context as a side effect of returning false or 0.
 */
package com.pellator.traverclient.data;

import android.content.Context;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.util.TimeUtils;

import java.io.Serializable;
import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * 秒杀/众筹/预约信息
 */
public class SnapUpInfo implements Serializable
{
    public String EventCode;
    public double SalePrice;
    /**
     * Total stock. getAvailableQuantity subtracts SoldInventory from this itself instead of
     * reading SurplusInventory.
     */
    public int Inventory;
    public int SoldInventory;
    /**
     * Read only by the deprecated isOrderable(double), where it is the remaining-stock bound.
     */
    public int SurplusInventory;
    
    /** 是否有限量 ，1=有限量，0=无限量*/
    public int IsInventoryLimit;
    /**
     * Server's current time in TIME_FORMAT. isTimeValid uses it as "now".
     */
    public String ServerDateTime;
    
    /** 秒杀开始时间*/
    public String BeginTime;
    
    /** 秒杀结束时间*/
    public String EndTime;
    
    /** 使用开始时间*/
    public String UseBeginTime;
    
    /** 使用结束时间*/
    public String UseEndTime;
    /**
     * Per-user cap. getAvailableQuantity treats 0 or less as no cap, while the deprecated
     * isOrderable(double) treats a cap of 0 as already reached.
     */
    public int BuyLimit;
    public String SeckillInstruction;
    
    /** 用户已参与的数据，不论是否支付成功*/
    public double mPurchasedQuantity;
    
    /** 已定或者下单，是否已经提醒用户已经达到购买上线，此后不再提醒，直接返回默认值*/
    private boolean mHasNoticedPurchasedQuantityReachLimit;
    
    /**
     * Pattern used to parse BeginTime, EndTime and ServerDateTime. The use dates are parsed as
     * yyyy-MM-dd instead.
     */
    public static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    
    public SnapUpInfo(JSONObject obj)
    {
        // A null object leaves every field at its Java default. With org.json's opt getters a
        // missing key reads as an empty string, 0 for ints, or NaN for doubles.
        if(obj != null)
        {
            this.EventCode = obj.optString("EventCode");
            this.SalePrice = obj.optDouble("SalePrice");
            this.Inventory = obj.optInt("Inventory");
            this.SoldInventory = obj.optInt("SoldInventory");
            this.SurplusInventory = obj.optInt("SurplusInventory");
            this.IsInventoryLimit = obj.optInt("IsInventoryLimit");
            this.ServerDateTime = obj.optString("ServerDateTime");
            this.BeginTime = obj.optString("BeginTime");
            this.EndTime = obj.optString("EndTime");
            this.UseBeginTime = obj.optString("UseBeginTime");
            this.UseEndTime = obj.optString("UseEndTime");
            this.BuyLimit = obj.optInt("BuyLimit");
            this.SeckillInstruction = obj.optString("SeckillInstruction");
            
        }
    }
    
    /**
     * @Description: 检测当前时间是否有效
     * @return 有效返回true, 无效返回false
     */
    private boolean isTimeValid()
    {
        // In every check below, a null interval from TimeUtils.getSecInterval fails the same way
        // as an out-of-range one.
        Long seconds;
        
        //秒杀开始时间
        seconds = TimeUtils.getSecInterval(BeginTime, EndTime, TIME_FORMAT);
        // The sale window must have positive length. A zero interval fails here, unlike the date
        // checks further down, which accept zero.
        if(seconds == null || seconds <= 0)
        {
            return false;
        }
        
        //秒杀结束时间
        seconds = TimeUtils.getSecInterval(ServerDateTime, EndTime, TIME_FORMAT);
        // The interval from ServerDateTime to EndTime must be positive. BeginTime is never
        // compared with ServerDateTime, so an offer that has not started yet still passes.
        if(seconds == null || seconds <= 0)
        {
            return false;
        }
        
        //使用开始到结束时间
        if(!StringUtil.isEmpty(UseBeginTime) && !StringUtil.isEmpty(UseEndTime))
        {
            seconds = TimeUtils.getSecInterval(UseBeginTime, UseEndTime, "yyyy-MM-dd");
            if(seconds == null || seconds < 0)
            {
                return false;
            }
        }
        
      //使用结束时间
        if(!StringUtil.isEmpty(UseEndTime))
        {
            // ServerDateTime is cut to its date so that the comparison with the date-only
            // UseEndTime is by whole days. On the last use day the interval is 0 and still passes.
            String serverDate = TimeUtils.getNewFormatDate(ServerDateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            seconds = TimeUtils.getSecInterval(serverDate, UseEndTime, "yyyy-MM-dd");
            if(seconds == null || seconds < 0)
            {
                return false;
            }
        }
        
        return true;
    }
    
    
    public boolean isValid()
    {
        // Checks run in this order and the first failure returns false. When
        // InitData.getIsIntroducer() is true, the offer is never valid.
        if(InitData.getIsIntroducer())
        {
            return false;
        }
        
        if(StringUtil.isEmpty(EventCode))
        {
            return false;
        }
        
        if(SalePrice < 0)
        {
            return false;
        }
        
        // Stock is checked only when IsInventoryLimit is 1, and against total Inventory, not
        // SurplusInventory.
        if(IsInventoryLimit == 1 && Inventory <= 0)
        {
            return false;
        }
        
        // The time checks run last, after the cheap field checks.
        if(!isTimeValid())
        {
            return false;
        }
        
        return true;
    }
    
    /** 检测是否可以提交订单*/
    public boolean isOrderable(String useTime, boolean showNotice)
    {
        // useTime is parsed as yyyy-MM-dd. Each bound is skipped when it is empty, and the first
        // violated bound returns false, with a toast only when showNotice is true.
        boolean isOrderable = false;
        Context context = JJHUtil.getAppContext();
        
        //使用开始到结束时间
        if(!StringUtil.isEmpty(UseBeginTime))
        {
            Long seconds = TimeUtils.getSecInterval(UseBeginTime, useTime, "yyyy-MM-dd");
            if(seconds == null || seconds < 0)
            {
                if(showNotice)
                {
                    JJHUtil.showToast(context, context.getString(R.string.order_earlier_than_limit));
                }
                return isOrderable;
            }
        }
        
      //使用结束时间
        if(!StringUtil.isEmpty(UseEndTime))
        {
            // A zero interval is accepted here and in the check above, so both use-window bounds
            // are inclusive.
            Long seconds = TimeUtils.getSecInterval(useTime, UseEndTime, "yyyy-MM-dd");
            if(seconds == null || seconds < 0)
            {
                if(showNotice)
                {
                    JJHUtil.showToast(context, context.getString(R.string.order_later_than_limit));
                }
                return isOrderable;
            }
        }
        
        isOrderable = true;
        return isOrderable;
    }
    
    /**
     * Checks in order. A non-positive quantity returns false with no toast. A purchased count at
     * or above BuyLimit returns false and toasts only the first time, because the private notice
     * flag is never cleared in this class. A total above BuyLimit, and then a quantity above
     * SurplusInventory, each return false with a toast on every call. Example: BuyLimit 3,
     * purchased 1, current 3 gives 4 > 3, so the beyond-limit toast shows and the result is false.
     */
    @Deprecated
    public boolean isOrderable(double currentQuantity)
    {
        boolean isOrderable = false;
        
        if(currentQuantity <= 0)
        {
            return isOrderable;
        }
        
        Context context = JJHUtil.getAppContext();
        if(mPurchasedQuantity >= BuyLimit)
        {
            if(!mHasNoticedPurchasedQuantityReachLimit)
            {
                String msg = context.getString(R.string.purchased_quantity_reach_limit);
                msg = MessageFormat.format(msg, BaseActivity.getSimpleDoubleString(mPurchasedQuantity, 0));
                JJHUtil.showToast(context, msg);
                mHasNoticedPurchasedQuantityReachLimit = true;
            }
        }
        else if((mPurchasedQuantity + currentQuantity) > BuyLimit)
        {
            String msg = context.getString(R.string.current_and_purchased_quantity_beyond_limit);
            msg = MessageFormat.format(msg, 
                    BaseActivity.getSimpleDoubleString(currentQuantity, 0), 
                    BaseActivity.getSimpleDoubleString(mPurchasedQuantity, 0));
            JJHUtil.showToast(context, msg);
        }
        else if(currentQuantity > SurplusInventory)
        {
            String msg = context.getString(R.string.current_quantity_beyond_surplus);
            msg = MessageFormat.format(msg, BaseActivity.getSimpleDoubleString(currentQuantity, 0));
            JJHUtil.showToast(context, msg);
        }
        else
        {
            isOrderable = true;
        }
        
        return isOrderable;
    }
    
    /**
     * 获取可用的数量
     * @return 返回可用的数量，如果为0表示不可用
     */
    public double getAvailableQuantity()
    {
        // The per-user remainder comes first. BuyLimit 5 with 3 purchased leaves 2, and a BuyLimit
        // of 0 or below means no cap, giving Double.MAX_VALUE.
        double availableQuantity = 0;
        
        // 检查购买数量
        if(BuyLimit > 0)
        {
            availableQuantity = BuyLimit - mPurchasedQuantity;
        }
        else
        {
            availableQuantity = Double.MAX_VALUE;
        }
        
        Context context = JJHUtil.getAppContext();
        // Reaching the cap toasts and returns 0 without looking at stock.
        if(availableQuantity <= 0)
        {
            String msg = context.getString(R.string.purchased_quantity_reach_limit);
            msg = MessageFormat.format(msg, mPurchasedQuantity);
            JJHUtil.showToast(context, msg);
            availableQuantity = 0;
        }
        else
        {
            // 检查库存,如无库存，此处为0 
            if(IsInventoryLimit == 1)
            {
                // Remaining stock is Inventory minus SoldInventory. With Inventory 10 and 9 sold,
                // a per-user remainder of 2 is cut to 1.
                double surplusInventory = Inventory - SoldInventory;
                if(availableQuantity > surplusInventory)
                {
                    availableQuantity = surplusInventory;
                }
            }
            // If more has been sold than the inventory, the value goes negative, so it is clamped
            // to 0 and the next check reports the offer as sold out.
            if(availableQuantity < 0)
            {
                availableQuantity = 0;
            }
            if(availableQuantity == 0)
            {
                JJHUtil.showToast(context, context.getString(R.string.snap_up_done));
            }
        }
        
        // With no cap and IsInventoryLimit not equal to 1, this still returns Double.MAX_VALUE.
        return availableQuantity;
    }
    
    /**
     * 获取可用的数量,如果设置的参数大于1，表示返回可用的天数
     * @param daysFactor 当量因子
     * @return 返回可用的数量，如果为0表示不可用
     */
    public int getAvailableQuantity(double daysFactor)
    {
        // Reuses the check above, so a 0 there has already shown its toast and gets no second
        // toast here.
        double availableQuantity = getAvailableQuantity();
        int result = 0;
        if(availableQuantity == 0)
        {
            result = 0;
        }
        else
        {
            // The cast truncates. 5 available with daysFactor 2 gives 2, while 1 available gives 0
            // and shows the days toast. Double.MAX_VALUE, or a daysFactor of 0 giving Infinity,
            // casts to Integer.MAX_VALUE.
            result = (int) (availableQuantity / daysFactor);
            if(result == 0)
            {
                Context context = JJHUtil.getAppContext();
                JJHUtil.showToast(context, context.getString(R.string.order_days_beyond_limit));
            }
        }
        
        return result;
    }
    
}
