/*
 * Shows a progress dialog with its own layout holding a single text line. The text defaults to
 * "加载中..." unless the String constructor is used. The text view is found in onCreate, so setText,
 * setTextColor and getTextView work only once the dialog has been created.
 */
package com.pellator.traverclient.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pellator.traverclient.R;
import com.pellator.traverclient.util.StringUtil;

public class TransparentProgressDialog extends ProgressDialog {
	
	View name;
	
	private TextView textview_progress_text;
	private String text = "加载中...";

	public TransparentProgressDialog(Context context) {
		super(context);
	}
	
	public TransparentProgressDialog(Context context,int theme){
		super(context,theme);
	}
	
	public TransparentProgressDialog(Context context, View name) {
        super(context);
        this.name = name;
    }
	
	public TransparentProgressDialog(Context context, String text) {
        super(context);
        this.text = text;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_dialog_progress);
		textview_progress_text = (TextView) findViewById(R.id.textview_progress_text);
		// A null or empty text leaves the label blank.
		if(!StringUtil.isEmpty(text)){
			textview_progress_text.setText(text);
		}else{
			textview_progress_text.setText("");
		}
	}
	
	/**设置提示内容*/
	public void setText(String content) {
		// Throws if called before onCreate, since the text view is assigned there.
		textview_progress_text.setText(content);
	}
	
	public View getTextView(Context context) {
        // The context argument is ignored; this returns null before onCreate.
        return textview_progress_text;
    }
	
	public void setTextColor(Context context,int color){
		this.textview_progress_text.setTextColor(color);
	}
	
}
