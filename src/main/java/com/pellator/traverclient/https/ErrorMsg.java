package com.pellator.traverclient.https;

/**
 * 请求过程中的错误。The message is a key such as "network" (no network) or
 * "network.io.exception"; toString gives the key.
 */
public class ErrorMsg extends Exception {

	private static final long serialVersionUID = 1L;

	/** 网络类错误的 key 前缀 */
	private static final String NETWORK = "network";

	private String key;

	public ErrorMsg(String key) {
		super(key);
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * 是否为网络错误：key 为 "network" 或以 "network." 开头
	 */
	public boolean isNetWorkError() {
		return key != null && (key.equals(NETWORK) || key.startsWith(NETWORK + "."));
	}

	@Override
	public String toString() {
		return key == null ? "" : key;
	}
}
