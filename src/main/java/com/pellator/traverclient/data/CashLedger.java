/*
 * Reads one ledger entry from a JSON object. A null object throws JSONException, while missing
 * keys fall back to org.json defaults: empty strings, 0 for the type and 0.0 for the amount.
 */
package com.pellator.traverclient.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CashLedger implements Serializable {

	public String mLedgerCode;
	public int mTranType;
	public double mTranAmount;
	public String mTranTime;
	public String mTranRemark;

	public CashLedger(JSONObject data) throws JSONException {
		if (data == null) {
			throw new JSONException(getClass().getName() + ": data is null!");
		}
		
		mLedgerCode = data.optString("LedgerCode");
		mTranType = data.optInt("TranType");
		mTranAmount = data.optDouble("TranAmount", 0.0);
		mTranTime = data.optString("TranTime");
		mTranRemark = data.optString("TranRemark");
	}
}
