/*
 * Represents one fund movement entry read from JSON and derives its signed amount text, its text
 * color and its description for display. isValid gates the amount helpers. An entry counts only
 * when Type is income 1001 or expense 1002 and the amount is not negative.
 */
package com.pellator.traverclient.data;

import android.content.Context;

import com.pellator.traverclient.R;
import com.pellator.traverclient.base.BaseActivity;

import org.json.JSONObject;

public class IntroducerAccountFundsInfo {
	
	public String FundsSourceDesc;		   //流水描述
	public String FlowTime;                       //流水时间
	@Deprecated
	public String OrderCode;                          //订单号
	public String SourceCode;                          //资金变动对应的编码
	public String OrderMemberCode;                          //下单用户编码
	public String MemberPhone;                          //下单用户手机号
	public int SourceType;                        //资金来源类型 101：订单分成收入
	public int Type;                //资金类型 1001：收入 1002：支出
	public double FlowAmount;                     //资金变动金额
	public double IntroducerAmountBefore;         //流水前分销商账户金额
	public double IntroducerAmountAfter;    //流水后分销商账户金额
	private int isMerchantRecommended;//0:否；1:是
	public String display;
	
	/**
	 * The constructor does not fill num, sumFlowAmount or display; they keep their defaults until
	 * other code assigns them.
	 */
	public int num;
	public String sumFlowAmount;

	public IntroducerAccountFundsInfo(JSONObject obj){
		if (obj != null){
			FundsSourceDesc = obj.optString("FundsSourceDesc");
			FlowTime = obj.optString("FlowTime");
			OrderCode = obj.optString("OrderCode");
			SourceCode = obj.optString("SourceCode");
			OrderMemberCode = obj.optString("OrderMemberCode");
			MemberPhone = obj.optString("MemberPhone");
			SourceType = obj.optInt("SourceType");
			Type = obj.optInt("Type");
			// optDouble without a fallback yields NaN for a missing key. NaN fails the >= 0 test,
			// so such an entry is treated as invalid.
			FlowAmount = obj.optDouble("FlowAmount");
			IntroducerAmountBefore = obj.optDouble("IntroducerAmountBefore");
			IntroducerAmountAfter = obj.optDouble("IntroducerAmountAfter");
			isMerchantRecommended = obj.optInt("isMerchantRecommended");
		}
	}
	
	public String getAmountText(){
		String str = "";
		
		if (!isValid()){
			return str;
		}
		
		switch (Type) {
		case 1001:
			str = "+";
			break;
		case 1002:
			str= "-";
			break;
		default:
			break;
		}
		// For Type 1002 and FlowAmount 12.5, the text is "-" followed by the formatted 12.5. An
		// invalid entry has already returned the empty string before this line.
		str += BaseActivity.getFormatDoubleString(FlowAmount, 0.00);
		
		return str;
	}
	
	public int getAmountTextColorId(){
		int colorId = R.color.primary_text;
		if (isValid()){
			switch (Type) {
			case 1001:
				colorId = R.color.colorPrimary;
				break;
			case 1002:
				colorId = R.color.red_500;
				break;
			default:
				break;
			}
		}
		
		return colorId;
	}
	
	public boolean isValid(){
		return (Type >= 1001 && Type<=1002) && FlowAmount >= 0;
	}
	
	public boolean isMerchantRecommended(){
		// Matches only a zero-amount order dividend entry (SourceType 101) that the JSON flags
		// with 1.
		return SourceType == 101 && FlowAmount == 0 && isMerchantRecommended == 1;
	}
	
	public String getFundsSourceDesc(Context context){
		if (context != null && SourceType == 101){
			return context.getString(R.string.order_dividend_income);
		}
		
		return FundsSourceDesc;
	}

}
