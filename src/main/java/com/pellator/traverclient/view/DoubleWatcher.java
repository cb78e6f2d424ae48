/*
 * Limits what an EditText can hold: the length of the integer part, leading zeros and the number
 * of decimals. An edit that breaks a rule is replaced by the last accepted text. Each accepted
 * text is reported to an optional listener.
 */
package com.pellator.traverclient.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.pellator.traverclient.util.StringUtil;

public class DoubleWatcher implements TextWatcher {
	private EditText mEditText;
	/**
	 * This is the maximum number of integer digits. The constructor ignores a value that is zero
	 * or negative.
	 */
	private int mMaxLevel = 6;
	private String mLastText = "";

	public DoubleWatcher(EditText editText) {
		mEditText = editText;
	}

	public DoubleWatcher(EditText editText, int maxLevel) {
		mEditText = editText;
		if (maxLevel > 0) {
			mMaxLevel = maxLevel;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String newText = mEditText.getText().toString();
		int length = 0;
		if (!StringUtil.isEmpty(newText)) {
			length = newText.length();
		}
		// Empty text is accepted, and the listener receives "".
		switch (length) {
		case 0:
			break;
		case 1:
			if (newText.equals(".")) {
				setText("0.");
				return;
			}
			break;
		case 2:
			// A leading zero followed by a digit, as in "05", is dropped, giving "5".
			if (newText.charAt(0) == '0' && newText.charAt(1) != '.') {
				setText(newText.substring(1));
				return;
			}
			break;
		default:
			// With the default limit, "1234567", "012" and "1.234" are rejected, while "12.34" is
			// accepted. "12." also passes, because split drops the trailing empty part.
			String[] strArray = newText.split("\\.");
			if (strArray[0].length() > mMaxLevel
					|| (strArray[0].length() > 1 && strArray[0].charAt(0) == '0')) {
				setText(mLastText);
				return;
			} else if (strArray.length > 1 && strArray[1].length() > 2) {
				setText(mLastText);
				return;
			}
			break;
		}
		mLastText = newText;
		if (listener != null) {
			listener.numberChange(s.toString());
		}
	}

	/**
	 * Setting the text calls afterTextChanged again. mLastText is updated first, and the cursor is
	 * moved to the end.
	 */
	private void setText(String text) {
		mLastText = text;
		mEditText.setText(text);
		mEditText.setSelection(text.length());
	}

	public interface NumberChangeListener {
		public void numberChange(String newValue);
	}

	private NumberChangeListener listener;
	public void setOnNumberChangeListener(NumberChangeListener l) {
		listener = l;
	}

}
