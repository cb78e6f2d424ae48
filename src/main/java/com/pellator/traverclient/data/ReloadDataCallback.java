/*
 * Lets a caller ask its implementer to try loading its data again.
 */
package com.pellator.traverclient.data;

public interface ReloadDataCallback
{
	/*尝试重新加载数据*/
	public void reLoadData();
}
