/*
 * Describes one share option: a ShareType channel, an image id and a title.
 */
package com.pellator.traverclient.data;

public class ShareItemInfo
{
	public enum ShareType
	{
		WECHAT,
		WECHAT_FREINDS,
		WEIBO,
		QQ,
		QQZONE,
		SMS,
		EMAIL
	}
	
	public ShareType type;
	public int imageId;
	public String title;
}
