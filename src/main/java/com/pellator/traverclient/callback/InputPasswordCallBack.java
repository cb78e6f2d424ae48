package com.pellator.traverclient.callback;

/**
 * Receives the password the user typed.
 */
public interface InputPasswordCallBack {
	/**
	 * 返回输入的密码
	 * @param pwd
	 */
	public void confirm(String pwd);	
}
