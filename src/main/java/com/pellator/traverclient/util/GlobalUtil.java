package com.pellator.traverclient.util;

import com.pellator.traverclient.adapter.ShareAdapter;
import com.pellator.traverclient.widget.ShareDialog;

/**
 * 全局保存最近一次的分享界面，BaseActivity.onActivityResult 把 QQ 分享的结果交给它的监听
 */
public class GlobalUtil {

	/** 最近一次的分享列表（JJHUtil.share(Activity...)） */
	public static ShareAdapter shareAdapter = null;

	/** 最近一次的分享对话框（JJHUtil.share(BaseActivity...)） */
	public static ShareDialog shareDialog = null;
}
