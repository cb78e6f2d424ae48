/*
 * Holds a distributor's commission account and bank details parsed from JSON, and turns their
 * codes into localized text. The label getters and the withdrawal explanation all resolve strings
 * through the private getString helper. getCanNotExtratDesc combines the allow flag, the
 * pending-audit flag, the last withdrawal time and the day limit. From these it tells the user why
 * a withdrawal is blocked, or when it opens again.
 */
package com.pellator.traverclient.data;

import android.content.Context;

import com.pellator.traverclient.R;
import com.pellator.traverclient.util.TimeUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

public class IntroducerAccountInfo implements Serializable
{
	public String ProvinceCode;//省份代码
	public String IntroducerCode;//分销商编码
	public String Contact;//联系人
	public String ContactPhone;//联系电话
	public int AccountType;//收款账号类型 1 实体 2 虚拟
	public double IntroducerAccountAmount;//分佣账户金额
	public double IntroducerAccountLockAmount;//分佣账户锁定(待审核)金额
	public double IntroducerAccountAvailableAmount;//分佣账户可提现金额
	public String LastExtractTime;//最后一次提现时间
	public int BankAccountProp;//银行账户属性 0 私人 1 公共
	public int BankAccountType;//银行账户类型 0 银行卡 1 存折 2 信用卡
	public String BankCode;//银行编码
	public String BankName;//所属银行
	public String BankProvince;//所开户银行省份
	public String BankCity;//所开户银行市
	public String BankCardId;//银行卡号
	public String BankAccountName;//账户姓名
	public double MinAmountForIntroducerExtract;//最少提现额度
	public double NeedAuditForIntroducerExtract;//超过该金额需要审核
	public int TimeLimitForIntroducerExtract;//两次提现间隔天数
	public int HasNeedAuditRecord;//是否有待审核流水
	public int AllowExtract;//是否允许提现

	public IntroducerAccountInfo(JSONObject obj){
		if (obj != null){
			ProvinceCode = obj.optString("ProvinceCode");
			IntroducerCode = obj.optString("IntroducerCode");
			Contact = obj.optString("Contact");
			ContactPhone = obj.optString("ContactPhone");
			AccountType = obj.optInt("AccountType");
			// The money fields pass 0 as the fallback, so a missing key reads as 0 rather than
			// NaN.
			IntroducerAccountAmount = obj.optDouble("IntroducerAccountAmount",0);
			IntroducerAccountLockAmount = obj.optDouble("IntroducerAccountLockAmount",0);
			IntroducerAccountAvailableAmount = obj.optDouble("IntroducerAccountAvailableAmount",0);
			LastExtractTime = obj.optString("LastExtractTime");
			BankAccountProp = obj.optInt("BankAccountProp");
			BankAccountType = obj.optInt("BankAccountType");
			BankCode = obj.optString("BankCode");
			BankName = obj.optString("BankName");
			BankProvince = obj.optString("BankProvince");
			BankCity = obj.optString("BankCity");
			BankCardId = obj.optString("BankCardId");
			BankAccountName = obj.optString("BankAccountName");
			MinAmountForIntroducerExtract = obj.optDouble("MinAmountForIntroducerExtract",0);
			NeedAuditForIntroducerExtract = obj.optDouble("NeedAuditForIntroducerExtract",0);
			TimeLimitForIntroducerExtract = obj.optInt("TimeLimitForIntroducerExtract");
			HasNeedAuditRecord = obj.optInt("HasNeedAuditRecord");
			AllowExtract = obj.optInt("AllowExtract");
		}
	}
	
	/**
	 * In this getter and the next two, unmapped codes fall back to the unknown string.
	 */
	public String getAccountType(Context context){
		int source;
		switch (AccountType) {
		case 1:
			source = R.string.entity;
			break;
		case 2:
			source = R.string.virtual;
			break;
		default:
			source = R.string.unknown;
			break;
		}
		
		return getString(context, source);
	}
	
	public String getBankAccountProp(Context context){
		int source;
		switch (BankAccountProp) {
		case 0:
			source = R.string.the_private;
			break;
		case 1:
			source = R.string.the_public;
			break;
		default:
			source = R.string.unknown;
			break;
		}
		
		return getString(context, source);
	}
	
	public String getBankAccountType(Context context){
		int source;
		switch (BankAccountType) {
		case 0:
			source = R.string.bank_card;
			break;
		case 1:
			source = R.string.passbook;
			break;
		case 2:
			source = R.string.credit_card;
			break;
		default:
			source = R.string.unknown;
			break;
		}
		
		return getString(context, source);
	}
	
	public boolean isAllowExtrat(){
		return AllowExtract == 1;
	}
	
	public String getCanNotExtratDesc(Context context){
		String str = "";
		// An allowed account returns the empty string. Otherwise a pending audit record takes
		// priority over the time-based explanation.
		if (!isAllowExtrat()){
			if (HasNeedAuditRecord == 1){
				str = getString(context, R.string.withdraw_pending_audit);
			} else {
				Calendar lastExtrat = TimeUtils.getCalendar(LastExtractTime, "yyyy-MM-dd HH:mm:ss"); 
				Calendar current = Calendar.getInstance();
				// When the parser yields null or the limit is zero or less, the method goes
				// straight to the unknown error text.
				if (lastExtrat != null && TimeLimitForIntroducerExtract > 0){
					lastExtrat.add(Calendar.DAY_OF_YEAR, TimeLimitForIntroducerExtract);
					int hour = lastExtrat.get(Calendar.HOUR_OF_DAY);
					// outside 7:00-20:00 the next withdrawal moves to 7:00
					if (hour >= 20 || hour < 7){
						// Example with a 3-day limit: a last withdrawal at 21:30 lands at 21:30
						// three days later. Hour 21 is 20 or more, so it moves to 07:00 on the
						// fourth day. A withdrawal at 05:10 moves to 07:00 on the same day.
						// Seconds and milliseconds are left unchanged.
						if (hour >= 20){
							lastExtrat.add(Calendar.DATE, 1);
						}
						lastExtrat.set(Calendar.HOUR_OF_DAY, 7);
						lastExtrat.set(Calendar.MINUTE, 0);
					}
					
					long diff = lastExtrat.getTimeInMillis() - current.getTimeInMillis();
					// If the computed time has already passed, the method falls through to the
					// unknown error text instead of naming a time.
					if (diff > 0){
						str = TimeUtils.getFormatDate(lastExtrat, "M月d日 HH:mm");
						str = getString(context, R.string.next_extractable_time) + str;
						return str;
					}
				}
				str = getString(context, R.string.unknown_error);
			}
		}
		
		return str;
	}
	
	
	/**
	 * A null Context yields an empty string, so every label getter returns "" rather than
	 * throwing.
	 */
	private String getString(Context context, int id){
		return context != null ? context.getString(id) : "";
	}


}
