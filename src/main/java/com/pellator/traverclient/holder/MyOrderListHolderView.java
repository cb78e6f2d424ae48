/*
 * Keeps the views of one order-list row under type 31: order code and description texts, two
 * action texts, a QR-code text, an order summary block and a click view.
 */
package com.pellator.traverclient.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyOrderListHolderView extends ViewHolder {

	public MyOrderListHolderView() {
		type = 31;
	}

	public TextView mTxtOrderCode;
	public TextView mTxtOrderDesc1;
	/**
	 * These action fields are TextView, not Button.
	 */
	public TextView mBtnOrderListAction1;
	public TextView mBtnOrderListAction2;
	public TextView mTxtOrderDesc2;
	public TextView mTxtOrderDesc3;
	public TextView btn_order_qr_code;
	public LinearLayout shopping_cart_order_layout;
	public ImageView my_order_image;
	public TextView my_order_name;
	public TextView my_order_price;
	
	/**
	 * A second price text, grouped with the status and time texts.
	 */
	public TextView txt_my_order_price;
	public TextView my_order_status;
	public TextView my_order_time;
	public View clickView;

}
