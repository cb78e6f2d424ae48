/*
 * Stores the state of one tab: a name, an index, an item index, flags for showing the name and for
 * selection, and two pairs of views (a text view and a flag view, each with a float counterpart).
 * It has only getters and setters and no logic tying the fields together, so keeping the views and
 * flags consistent is left to whoever calls the setters.
 */
package com.pellator.traverclient.data;

import android.view.View;
import android.widget.TextView;

public class TabInfo {

	private TextView textView;
	private boolean ShowName;
	private int Index;
	private TextView floatTextView;
	private View FlagView;
	private String TabName;
	/**
	 * Starts at -1, so getTabItemIndex returns -1 until setTabItemIndex is called. Index starts at
	 * 0 instead.
	 */
	private int TabItemIndex = -1;
	private View FlagViewFloat;
	private boolean Selected = false;

	public void setFloatTextView(TextView val) {
		this.floatTextView = val;
	}

	public TextView getFloatTextView() {
		return floatTextView;
	}

	public void setTextView(TextView val) {
		this.textView = val;
	}

	public TextView getTextView() {
		return textView;
	}

	public void setShowName(boolean val) {
		this.ShowName = val;
	}

	public boolean getShowName() {
		return ShowName;
	}

	public void setIndex(int val) {
		this.Index = val;
	}

	public int getIndex() {
		return Index;
	}

	public void setFlagViewFloat(View val) {
		this.FlagViewFloat = val;
	}

	public void setSelected(boolean val) {
		this.Selected = val;
	}

	public boolean getSelected() {
		return Selected;
	}

	public View getFlagViewFloat() {
		return FlagViewFloat;
	}

	public void setFlagView(View val) {
		this.FlagView = val;
	}

	public View getFlagView() {
		return FlagView;
	}

	public void setTabName(String val) {
		this.TabName = val;
	}

	public String getTabName() {
		return TabName;
	}

	public void setTabItemIndex(int val) {
		this.TabItemIndex = val;
	}

	public int getTabItemIndex() {
		return TabItemIndex;
	}
}
