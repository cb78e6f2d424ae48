/*
 * Shows one CashLedger entry received as a serializable extra under "data", in an intent built by
 * getStartIntent. initialize rejects a missing or wrong-typed extra with a toast tagged "[t]", and
 * an out-of-range type or amount with one tagged "[d]", finishing the screen in both cases;
 * otherwise it fills the labels by transaction type.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pellator.traverclient.base.BaseActivity;
import com.pellator.traverclient.data.CashLedger;

public class RecordDetailActivity extends BaseActivity
{
    /**
     * Puts the entry under "data", the key initialize reads back.
     */
    public static Intent getStartIntent(Activity context, CashLedger item) {
        Intent i = new Intent(context, RecordDetailActivity.class);
        i.putExtra("data", item);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_record_detail, true);
        initialize();
    }

    @Override
    public void initialize() {
        setTitle(getString(R.string.record_detail));
        showQRCodeButton(false);
        showShareButton(false);

        Intent intent = getIntent();
        Object obj = intent.getSerializableExtra("data");
        CashLedger data;
        if (obj == null || !(obj instanceof CashLedger)) {
            showToast(getString(R.string.data_error) + "[t]");
            finish();
            return;
        }

        data = (CashLedger) obj;
        // Only type 1 or 2 with a non-negative amount is shown.
        if (data.mTranType < 1 || data.mTranType > 2 || data.mTranAmount < 0) {
            showToast(getString(R.string.data_error) + "[d]");
            finish();
            return;
        }

        // Type 1 picks the income labels and type 2 the expenditure ones.
        String strAmount = getString(data.mTranType == 1 ? R.string.income_amount : R.string.expenditure_amount);
        int color = getResources().getColor(R.color.secondary_text);
        String strType = getString(data.mTranType == 1 ? R.string.income : R.string.expenditure);
        ((TextView) findViewById(R.id.txt_amount_key)).setText(strAmount);
        TextView txtAmount = (TextView) findViewById(R.id.txt_amount);
        txtAmount.setText(getFormatDoubleString(data.mTranAmount, 0d));
        txtAmount.setTextColor(color);
        ((TextView) findViewById(R.id.txt_type)).setText(strType);
        ((TextView) findViewById(R.id.txt_time)).setText(data.mTranTime);
        ((TextView) findViewById(R.id.txt_code)).setText(data.mLedgerCode);
        ((TextView) findViewById(R.id.txt_remark)).setText(data.mTranRemark);

        hideLoadingView();
    }
}
