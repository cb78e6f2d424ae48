/*
 * Keeps one consumption row's click view, its name, time, money and rebate texts, and two buttons,
 * under type 7.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ViewConsumHolder extends ViewHolder {
	public ViewConsumHolder() {
		type = 7;
	}

	public View clickView;
	public TextView name;
	public TextView time;
	public TextView money;
	public TextView rebate;
	public Button appraise;
	public Button applyreturn;
}
