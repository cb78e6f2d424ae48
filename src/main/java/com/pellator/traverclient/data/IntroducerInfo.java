/*
 * Holds a distributor's summary figures and organization list as a mutable bean, together with the
 * TimeFilter enum that names four record time ranges. Money totals and the ratio are stored as
 * strings and are not parsed here. TimeFilter constants can be looked up by English name, Chinese
 * name or position. Every lookup falls back to All when nothing matches.
 */
package com.pellator.traverclient.data;

import java.util.ArrayList;

public class IntroducerInfo
{	
	private String CurrentOrgCode;
	private String  Filter;
	private String SumRealTradeMoney;
	private String TotalProfits;
	private String SumTradeMoney;
	private String DivideRatio;//分成比例
	private String IntroducerName;
	private String ProvinceCode;
	private String IntroducerCode;
	private String SumConfirmProfits;//已确认的总奖励
	private String StateFilter;//状态筛选
	/**
	 * Set to 0 explicitly; the other fields keep their Java defaults (null or 0) until set.
	 */
	private int TotalTradeCount = 0;
	private int SeqId;
	private ArrayList<IntroducerOrganizationInfo> Organizations;
	/**
	 * These two fields are public and have no accessors, unlike the private fields above.
	 */
	public  String  extractTime;//最后一次提现的时间
	public  int     isExtract;
	
	/**
	 * Each constant carries an index, a Chinese label and an English key. The setters change the
	 * single shared constant, so every user of the enum sees the change.
	 */
	public static enum TimeFilter
	{
		All(0, "全部记录", "all"), // 全部
		CurrentMonth(1, "当月记录", "currentmonth"), // 当月
		Today(2, "当天记录", "today"),
		PrevMonth(3,"上月记录", "previousmonth");

		private int index;
		private String chnName;
		private String engName;
		
		private TimeFilter(int idx, String strCHNName, String strENGName)
		{
			setIndex(idx);
			setChnName(strCHNName);
			setEngName(strENGName);
		}

		public int getIndex()
		{
			return index;
		}

		public void setIndex(int index)
		{
			this.index = index;
		}

		public String getChnName()
		{
			return chnName;
		}

		public void setChnName(String chnName)
		{
			this.chnName = chnName;
		}

		public String getEngName()
		{
			return engName;
		}

		public void setEngName(String engName)
		{
			this.engName = engName;
		}
		
		/**
		 * Matching is exact and case-sensitive. An unknown or null name returns All, because
		 * equals(null) is false.
		 */
		public static TimeFilter getByEnName(String engName)
		{
			for (TimeFilter tf : TimeFilter.values())
			{
				if (tf.engName.equals(engName))
				{
					return tf;
				}
			}
			return All;
		}
		
		public static TimeFilter getByChnName(String chnName)
		{
			for (TimeFilter tf : TimeFilter.values())
			{
				if (tf.chnName.equals(chnName))
				{
					return tf;
				}
			}
			return All;
		}
		
		/**
		 * Matches by declaration position, not by the index field. The two agree while the
		 * declared indexes are 0 to 3, so getByIndex(3) gives PrevMonth, while 7 or -1 gives All.
		 */
		public static TimeFilter getByIndex(int index)
		{
			int idx = 0;
			for (TimeFilter tf : TimeFilter.values())
			{
				if (index == idx++)
				{
					return tf;
				}
			}
			return All;
		}
	}
	
	public String getCurrentOrgCode()
	{
		return CurrentOrgCode;
	}
	public void setCurrentOrgCode(String val)
	{
		CurrentOrgCode = val;
	}
	
	public String getFilter()
	{
		return Filter;
	}
	public void setFilter(String val)
	{
		Filter = val;
	}
	
	public String getSumRealTradeMoney()
	{
		return SumRealTradeMoney;
	}
	public void setSumRealTradeMoney(String val)
	{
		SumRealTradeMoney = val;
	}
	
	public String getTotalProfits()
	{
		return TotalProfits;
	}
	public void setTotalProfits(String val)
	{
		TotalProfits = val;
	}
	
	public String getSumTradeMoney()
	{
		return SumTradeMoney;
	}
	public void setSumTradeMoney(String val)
	{
		SumTradeMoney = val;
	}
	
	public String getDivideRatio()
	{
		return DivideRatio;
	}
	public void setDivideRatio(String val)
	{
		DivideRatio = val;
	}
	
	public String getIntroducerName()
	{
		return IntroducerName;
	}
	public void setIntroducerName(String val)
	{
		IntroducerName = val;
	}
	
	public String getProvinceCode()
	{
		return ProvinceCode;
	}
	public void setProvinceCode(String val)
	{
		ProvinceCode = val;
	}
	
	public String getIntroducerCode()
	{
		return IntroducerCode;
	}
	public void setIntroducerCode(String val)
	{
		IntroducerCode = val;
	}
	
	public int getTotalTradeCount()
	{
		return TotalTradeCount;
	}
	public void setTotalTradeCount(int val)
	{
		TotalTradeCount = val;
	}
	
	public int getSeqId()
	{
		return SeqId;
	}
	public void setSeqId(int val)
	{
		SeqId = val;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list show up through getOrgList.
	 */
	public void setOrgList(ArrayList<IntroducerOrganizationInfo> orgs)
	{
		Organizations = orgs;
	}
	public ArrayList<IntroducerOrganizationInfo> getOrgList()
	{
		return Organizations;
	}

	public void setSumConfirmProfits(String val)
	{
		SumConfirmProfits = val;
	}
	public String getSumConfirmProfits()
	{
		return SumConfirmProfits;
	}

	public void setStateFilter(String val)
	{
		StateFilter = val;
	}
	public String getStateFilter()
	{
		return StateFilter;
	}
	

	
	
}
