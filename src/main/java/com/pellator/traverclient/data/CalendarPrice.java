/*
 * A price that applies across a date span given as yyyy-MM-dd strings, plus a flag marking a
 * snap-up price.
 */
package com.pellator.traverclient.data;

import com.pellator.traverclient.util.TimeUtils;

import java.io.Serializable;

public class CalendarPrice implements Serializable {
    public String mBeginDate;
    public String mEndDate;
    public double mPrice;
    public boolean mIsSnapUpPrice;

    public CalendarPrice(String beginDate, String endDate, double price, boolean isSnapUpPrice)
    {
        mBeginDate = beginDate;
        mEndDate = endDate;
        mPrice = price;
        mIsSnapUpPrice = isSnapUpPrice;
    }

    /**
     * Needs both TimeUtils intervals, begin to date and date to end, to be non-null and at least
     * 0. A date equal to either bound gives 0 and matches, and a null interval gives false.
     */
    public boolean isMatch(String date)
    {
        boolean ret = false;
        Integer days = TimeUtils.getDayInterval(mBeginDate, date, "yyyy-MM-dd");
        if (days != null && days >= 0)
        {
            days = TimeUtils.getDayInterval(date, mEndDate, "yyyy-MM-dd");
            if (days != null && days >= 0)
            {
                ret = true;
            }
        }
        return ret;
    }
}
