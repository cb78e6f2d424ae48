/*
 * Callback that receives the request URL and the raw response text after a server load.
 */
package com.pellator.traverclient.data;

public interface DataLoadedCallback {
	public void dataLoadedCallback(String url, String data);
}
