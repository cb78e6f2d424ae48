/*
 * Parses the raw response text of a request, reporting failure as ErrorMsg.
 */
package com.pellator.traverclient.https;

/**
 *
 * 对返回值解析的借口
 */
public interface DataProcessor {
	public void read(String retString) throws ErrorMsg;
}
