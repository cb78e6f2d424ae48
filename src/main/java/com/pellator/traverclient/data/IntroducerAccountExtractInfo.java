/*
 * Wraps one withdrawal record read from a JSON object and turns its result, audit and transfer
 * codes into colored, localized labels. The constructor copies the JSON values into public fields.
 * Each status getter then maps a code to a string resource and a color, and builds the label
 * through the stored Context. When that Context is null, every label method returns null and the
 * failure description loses its prefix.
 */
package com.pellator.traverclient.data;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.pellator.traverclient.R;

import org.json.JSONObject;

public class IntroducerAccountExtractInfo
{
	private Context mContext;
	
	public String  ExtractTime;
	public double  ExtractAmount;
	public int     Result;//提现结果 0：处理中 1：成功 2：失败
	public String  ErrMsg;//错误信息
	public int     IsNeedAudit;//是否需要审核
	public String  Auditor;//审核人
	public String  AuditTime;//审核时间
	public int     AuditResult;//审核结果 -1:待处理;0:未通过;1:已通过
	public int     TransferResult;//转帐结果 1：成功;2：失败;1000：待处理
	public String  TransferErrMsg;//转帐错误信息
	
	public IntroducerAccountExtractInfo(Context context, JSONObject obj)
	{
		// A null obj leaves the strings null and the numbers zero. With org.json, a missing key
		// gives an empty string, 0, or NaN for ExtractAmount.
		mContext = context;
		
		if (obj != null){
			ExtractTime = obj.optString("ExtractTime");
			ExtractAmount = obj.optDouble("ExtractAmount");
			Result = obj.optInt("Result");
			ErrMsg = obj.optString("ErrMsg");
			IsNeedAudit = obj.optInt("IsNeedAudit");
			Auditor = obj.optString("Auditor");
			AuditTime = obj.optString("AuditTime");
			AuditResult = obj.optInt("AuditResult");
			TransferResult = obj.optInt("TransferResult");
			TransferErrMsg = obj.optString("TransferErrMsg");
		}
	}
	
	public boolean isTransferSuccess(){
		return TransferResult == 1;
	}
	
	/**
	 * True when no audit is required or the audit passed. For example, IsNeedAudit 0 with
	 * AuditResult -1 still counts as passed, and a missing IsNeedAudit key reads as 0.
	 */
	public boolean isAuditPassed(){
		return IsNeedAudit == 0  || (AuditResult == 1);
	}
	
	public SpannableString getStatus(){
		int source = R.string.unknown;
		int color = R.color.red;
		
		switch (Result) {
		case 0:
			source = R.string.bank_processing;;
			color = R.color.brown;
			break;
		case 1:
			source = R.string.withdraw_success;
			color = R.color.green;
			break;
		case 2:
			source = R.string.withdraw_failed;
			color = R.color.red;
			break;
		default:
			break;
		}
		
		return getSpannableString(source, color);
	}
	
	/**
	 * Returns null until the audit has passed, so a pending or rejected withdrawal shows no
	 * transfer label. A code other than 1, 2 or 1000 falls back to the red unknown text.
	 */
	public SpannableString getTransferStatus(){
		SpannableString str = null;
		if (isAuditPassed()){
			int source = R.string.unknown;
			int color = R.color.red;
			
			switch (TransferResult) {
			case 1:
				source = R.string.withdraw_success;
				color = R.color.green;
				break;
			case 2:
				source = R.string.withdraw_failed;
				color = R.color.red;
				break;
			case 1000:
				source = R.string.bank_processing;;
				color = R.color.brown;
				break;
			default:
				break;
			}
			
			str = getSpannableString(source, color);
		}
		return str;
	}
	
	public SpannableString getAuditStatus(){
		SpannableString str = null;
		// Only an explicit 1 produces a label; with 0 or any other value the method returns null.
		if (IsNeedAudit == 1){
			int source = R.string.unknown;
			int color = R.color.red;
			switch (AuditResult) {
			case -1:
				source = R.string.pending_audit;
				color = R.color.brown;
				break;
			case 0:
				source = R.string.audit_rejected;
				color = R.color.red;
				break;
			case 1:
				// A passed audit clears source, so the check below skips the label and the method
				// returns null.
				source = 0;
				color = 0;
				break;
			default:
				break;
			}
			if (source != 0){
				str = getSpannableString(source, color);
			}
		}
		
		return str;
	}
	
	public String getDesc(){
		String str = "";
		if (Result == 2){
			str += mContext != null ? mContext.getString(R.string.failed_reason) : "";
			str += ErrMsg;
		}
		
		return str;
	}
	
	/**
	 * The color span covers the whole text, from index 0 to its length.
	 */
	private SpannableString getSpannableString(int source, int color){
		SpannableString str = null;
		if (mContext != null){
			String format = mContext.getString(source);
			str = new SpannableString(mContext.getString(source));
			str.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(color)), 0, format.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		
		return str;
	}
	
	
}
