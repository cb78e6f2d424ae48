/*
 * Holds a tour's per-person, team and meal prices read from a server JSON object, with each
 * optional price paired with a Has flag and a description. parse fills the fields and turns a Has
 * flag off when its price is missing or not above 0. isDataError then validates the whole set.
 * isReachTeamLimit and isReachTeamFoodLimit tell whether a party size qualifies for the team rate
 * or the team meal rate. mTeamLimit and mTeamFoodLimit start at -1, which both of those checks
 * treat as never reached.
 */
package com.pellator.traverclient.data;

import com.pellator.traverclient.util.Utility;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** 旅游团队价格实体类*/
public class TourPrice implements Serializable
{
    /** 成人价*/
    public double mAdultPrice = 0;
    
    /** 儿童价*/
    public double mChildPrice = 0;
    
    /** 老人价*/
    public double mElderPrice = 0;
    
    /** 团队价 */
    public double mTeamPrice = 0;
    
    /** 餐费*/
    public double mFoodPrice = 0;
    
    /** 儿童餐费*/
    public double mChildFoodPrice = 0;
    
    /** 团队餐费 */
    public double mTeamFoodPrice = 0;
    
    /** 是否有儿童价*/
    public boolean mHasChildPrice = false;
    
    /** 是否有老年人价*/
    public boolean mHasElderPrice = false;
    
    /** 是否有团队价 */
    public boolean mHasTeamPrice = false;
    
    /** 是否有餐费*/
    public boolean mHasFoodPrice = false;
    
    /** 是否有儿童餐费*/
    public boolean mHasChildFoodPrice = false;
    
    /** 是否有团队餐费 */
    public boolean mHasTeamFoodPrice = false;
    
    /** 儿童价信息*/
    public String mChildPriceDesc = "";
    
    /** 老人价信息*/
    public String mElderPriceDesc = "";
    
    /** 团队价信息*/
    public String mTeamPriceDesc = "";
    
    /** 成人餐费信息*/
    public String mFoodPriceDesc = "";
    
    /** 儿童餐费信息*/
    public String mChildFoodPriceDesc = "";
    
    /** 团队餐费信息*/
    public String mTeamFoodPriceDesc = "";
    
    /** 团队价格限制人数*/
    public int mTeamLimit = -1;
    
    /** 团队餐费限制人数*/
    public int mTeamFoodLimit = -1;
    
    /** 出发时间*/
    public String mStartTimes[] = new String[] { "", "", "" };
    
    /**
     * 解析json字符串
     * @param obj
     * @throws JSONException
     */
    public void parse(JSONObject obj) throws JSONException
    {
        // A null object leaves every field at its initializer and nothing is thrown.
        if(obj != null)
        {
            // A missing adult price defaults to 0, so isDataError flags it; the get calls below
            // throw JSONException when a Has* key is absent.
            this.mAdultPrice = obj.optDouble("price", 0);
            
            // Each Has flag comes from Utility.convertBoolean on the raw value, and the price is
            // read only when the flag is set. A missing or zero ChildPrice turns mHasChildPrice
            // back off, but the description is still read.
            this.mHasChildPrice = Utility.convertBoolean(obj.get("HasChildPrice"));
            if(this.mHasChildPrice)
            {
                this.mChildPrice = obj.optDouble("ChildPrice", 0);
                if(this.mChildPrice <= 0)
                {
                    this.mHasChildPrice = false;
                }
                this.mChildPriceDesc = obj.optString("ChildPriceDesc");
            }
            
			this.mHasElderPrice = Utility.convertBoolean(obj.get("HasElderPrice"));
			if(this.mHasElderPrice)
			{
				this.mElderPrice = obj.optDouble("ElderPrice", 0);
				if(this.mElderPrice <= 0)
				{
					this.mHasElderPrice = false;
				}
				this.mElderPriceDesc = obj.optString("ElderPriceDesc");
			}
            
            this.mHasTeamPrice = Utility.convertBoolean(obj.get("HasTeamPrice"));
            if(this.mHasTeamPrice)
            {
                this.mTeamPrice = obj.optDouble("TeamPrice", 0);
                if(this.mTeamPrice <= 0)
                {
                    this.mHasTeamPrice = false;
                }
                this.mTeamPriceDesc = obj.optString("TeamPriceDesc");
                // TeamLimit is read with optInt, so a missing value becomes 0. A team price of 80
                // with no TeamLimit keeps mHasTeamPrice true, and isDataError then reports an
                // error because 0 is below 2.
                this.mTeamLimit = obj.optInt("TeamLimit");
            }
            
            this.mHasFoodPrice = Utility.convertBoolean(obj.get("HasFoodPrice"));
            if(this.mHasFoodPrice)
            {
    			this.mFoodPrice = obj.optDouble("FoodPrice", 0);
                if(this.mFoodPrice <= 0)
                {
                    this.mHasFoodPrice = false;
                }
                this.mFoodPriceDesc = obj.optString("FoodPriceDesc");
            }
            
            this.mHasChildFoodPrice = Utility.convertBoolean(obj.get("HasChildFoodPrice"));
            if(this.mHasChildFoodPrice)
            {
                this.mChildFoodPrice = obj.optDouble("ChildFoodPrice", 0);
                if(this.mChildFoodPrice <= 0)
                {
                    this.mHasChildFoodPrice = false;
                }
                this.mChildFoodPriceDesc = obj.optString("ChildFoodPriceDesc");
            }
            
            this.mHasTeamFoodPrice = Utility.convertBoolean(obj.get("HasTeamFoodPrice"));
            if(this.mHasTeamFoodPrice)
            {
                this.mTeamFoodPrice = obj.optDouble("TeamFoodPrice", 0);
                if(this.mTeamFoodPrice <= 0)
                {
                    this.mHasTeamFoodPrice = false;
                }
                this.mTeamFoodPriceDesc = obj.optString("TeamFoodPriceDesc");
                this.mTeamFoodLimit = obj.optInt("TeamFoodLimit");
            }
            
            // Reads StartTime1 to StartTime3 into the three slots. A missing key becomes an empty
            // string.
            for (int index = 0; index < this.mStartTimes.length; index++)
            {
                String key = "StartTime" + (index + 1);
                this.mStartTimes[index] = obj.optString(key);
            }
        }
    }
    
    public boolean isReachTeamLimit(int peopleNum)
    {
        // Limits under 2, including the default -1, never match. With mTeamLimit 5, five people
        // reach it and four do not.
        if(mTeamLimit >= 2 && peopleNum >= mTeamLimit)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public boolean isReachTeamFoodLimit(int peopleNUm)
    {
        // Same rule as isReachTeamLimit, applied to the team meal limit.
        if(mTeamFoodLimit >= 2 && peopleNUm >= mTeamFoodLimit)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /** 判断数据是否合法*/
    public boolean isDataError()
    {
        // parse already clears any Has flag whose price is not above 0. So for an object filled
        // only by parse, this method can only report the adult price or the two team limits.
        if(mAdultPrice <= 0)
        {
            return true;
        }
        
        if(mHasChildPrice && mChildPrice <= 0)
        {
            return true;
        }
        
        if(mHasElderPrice && mElderPrice <= 0)
        {
            return true;
        }
        
        if(mHasTeamPrice)
        {
            // A team rate needs both a positive price and a limit of at least 2, which matches the
            // threshold in isReachTeamLimit.
            if(mTeamPrice <= 0 || mTeamLimit < 2)
            {
                return true;
            }
        }
        
        if(mHasFoodPrice && mFoodPrice <= 0)
        {
            return true;
        }
        
        if(mHasChildFoodPrice && mChildFoodPrice <= 0)
        {
            return true;
        }
        
        if(mHasTeamFoodPrice)
        {
            if(mTeamFoodPrice <= 0 || mTeamFoodLimit < 2)
            {
                return true;
            }
        }
        
        return false;
    }
    
}
