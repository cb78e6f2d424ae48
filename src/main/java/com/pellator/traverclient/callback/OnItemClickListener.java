/*
 * Callback that receives the clicked view and its position index.
 */
package com.pellator.traverclient.callback;

import android.view.View;

public interface OnItemClickListener {
	public void onItemClick(View view, int index);
}
