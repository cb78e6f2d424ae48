/*
 * Holds one consumption record as private fields with a getter and setter each, plus a nested
 * RecordState enum that maps a filter state between a number, a Chinese label and an English
 * label. The money, code and time fields are kept as strings exactly as set, and nothing in the
 * class parses or checks them.
 */
package com.pellator.traverclient.data;

public class ConsumptionRecord {
	
	/**
	 * Each constant carries an index equal to its declared position, from All at 0 to Cancel at 3.
	 * Every lookup below falls back to All when nothing matches.
	 */
	public enum RecordState
	{
		All(0,"全部记录","all"),
		Confirm(1,"已确认","Confirm"),
		UnConfirm(2,"待确认","UnConfirm"),
		Cancel(3,"已取消","Cancel");
		
		private int index;
		private String chnName;
		private String engName;
		RecordState(int idx,String strCHNName,String strENGName)
		{
			setIndex(idx);
			setChnName(strCHNName);
			setEngName(strENGName);
		}
		
		public int getIndex() {
			return index;
		}
		/**
		 * These setters change the shared enum constant itself, so a new value is seen by every
		 * user of that constant and by the lookups below.
		 */
		public void setIndex(int index) {
			this.index = index;
		}
		public String getChnName() {
			return chnName;
		}
		public void setChnName(String chnName) {
			this.chnName = chnName;
		}
		public String getEngName() {
			return engName;
		}
		public void setEngName(String engName) {
			this.engName = engName;
		}
		
		/**
		 * Matches the English label case-sensitively. All's label is lower-case, so "all" finds
		 * All, and any unknown or null name also returns All.
		 */
		public static RecordState getByEnName(String engName)
		{
			for (RecordState state : RecordState.values())
			{
				if (state.engName.equals(engName))
				{
					return state;
				}
			}
			return All;
		}
		
		/**
		 * Runs the same search over the Chinese label, returning All for no match or for null.
		 */
		public static RecordState getByChnName(String chnName)
		{
			for (RecordState state : RecordState.values())
			{
				if (state.chnName.equals(chnName))
				{
					return state;
				}
			}
			return All;
		}
		
		/**
		 * Goes by declared position rather than the stored index field. For example, 2 gives
		 * UnConfirm, while -1 or 4 gives All.
		 */
		public static RecordState getByIndex(int index)
		{
			int i = 0;
			for (RecordState state : RecordState.values())
			{
				if (index == i)
				{
					return state;
				}
				i++;
			}
			return All;
		}
		
	}
	//商家名称
	private String MerchantName;
	//项目名称
	public String mProductName; 
	//会员号
	private String MemberCode;
	private String MemberName;
	//订单流水号
	private String SeqId;
	//订单综合号
	private String TradeCode;
	//折扣
	private String Rebate;
	//消费时间
	private String ConsumTime;
	//实际消费金额
	private String RealTradeMoney;
	//订单金额
	private String TradeMoney;
	//消费状态 1,待确认;2,已确认;3,已取消
	private String OrderState;
	//商品编号
	private String MerchantCode;
	//分销员Code
	private String IntroducerCode;
	//提成收益
	private String Kickback;
	//分成收益
	private String IntroducerProfit;
	//可退款状态：0：可退款；1：不可退款；
	private int ReturnStatus;

	//退款过期状态：0：未过期；1：已过期
	private int IsReturnExpired;
	//收益来源：1；消费；2：退款
	private int CanReturn;
	//是否为试用项目：0：否；1：是
	private int TryFree;
	//分销员用户名
	public String mIntroducerName;
	
	//setter,getter
	
	public void setReturnStatus(int returnStatus) {
		// Stored as given; none of the int flags in this class has a range check.
		this.ReturnStatus = returnStatus;
	}
	
	public int getReturnStatus() {
		return ReturnStatus;
	}

	public void setIsReturnExpired(int isReturnExpired) {
		this.IsReturnExpired = isReturnExpired;
	}

	public int getIsReturnExpired() {
		return IsReturnExpired;
	}
	
	public void setCanReturn(int canReturn) {
		this.CanReturn = canReturn;
	}

	public int getCanReturn() {
		return CanReturn;
	}

	public void setKickback(String kickback) {
		this.Kickback = kickback;
	}

	public String getKickback() {
		return Kickback;
	}

	public void setIntroducerProfit(String introducerProfit) {
		this.IntroducerProfit = introducerProfit;
	}

	public String getIntroducerProfit() {
		return IntroducerProfit;
	}
	
	public void setMemberName(String memberName) {
		this.MemberName = memberName;
	}
	
	public String getMemberName() {
		return MemberName;
	}
	
	public void setMerchantName(String merchantName) {
		this.MerchantName = merchantName;
	}
	
	public String getMerchantName() {
		return MerchantName;
	}

	public void setIntroducerCode(String introducerCode) {
		this.IntroducerCode = introducerCode;
	}

	public String getIntroducerCode() {
		return IntroducerCode;
	}

	public void setTryFree(int tryFree) {
		this.TryFree = tryFree;
	}

	public int getTryFree() {
		return TryFree;
	}

	public void setConsumTime(String consumTime) {
		this.ConsumTime = consumTime;
	}

	public String getConsumTime() {
		return ConsumTime;
	}

	public void setRebate(String rebate) {
		this.Rebate = rebate;
	}

	public String getRebate() {
		return Rebate;
	}

	public void setRealTradeMoney(String realTradeMoney) {
		this.RealTradeMoney = realTradeMoney;
	}

	public String getRealTradeMoney() {
		return RealTradeMoney;
	}

	public void setTradeMoney(String tradeMoney) {
		this.TradeMoney = tradeMoney;
	}

	public String getTradeMoney() {
		return TradeMoney;
	}

	public void setTradeCode(String tradeCode) {
		this.TradeCode = tradeCode;
	}

	public String getTradeCode() {
		return TradeCode;
	}
	
	public void setMerchantCode(String merchantCode) {
		this.MerchantCode = merchantCode;
	}

	public String getMerchantCode() {
		return MerchantCode;
	}

	public void setMemberCode(String memberCode) {
		this.MemberCode = memberCode;
	}

	public String getMemberCode() {
		return MemberCode;
	}

	public void setSeqId(String seqId) {
		this.SeqId = seqId;
	}

	public String getSeqId() {
		return SeqId;
	}

	/**
	 * Kept as a raw string; nothing in this class turns it into a RecordState.
	 */
	public void setOrderState(String orderState) {
		this.OrderState = orderState;
	}

	public String getOrderState() {
		return OrderState;
	}
}
