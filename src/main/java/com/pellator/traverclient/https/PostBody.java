package com.pellator.traverclient.https;

/**
 *	普通 post 请求包：HttpUtil.getPostString 把这些值作为表单字段发出。
 *	Fields that nobody sets are sent as "" (UserAgent "" means the default User-Agent).
 */
public class PostBody {

	private String RouteName = "";		// 接口名
	private String UserAccount = "";	// 用户账号
	private String AppName = "";		// 应用包名
	private String SessionID = "";		// 会话
	private String AppInfo = "";		// 设备信息
	private String Parameters = "";		// 参数（JSON）
	private String UserAgent = "";

	public PostBody() {
	}

	public String getRouteName() {
		return RouteName;
	}

	public void setRouteName(String routeName) {
		RouteName = routeName;
	}

	public String getUserAccount() {
		return UserAccount;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getSessionID() {
		return SessionID;
	}

	public void setSessionID(String sessionID) {
		SessionID = sessionID;
	}

	public String getAppInfo() {
		return AppInfo;
	}

	public String getParameters() {
		return Parameters;
	}

	public void setParameters(String parameters) {
		Parameters = parameters;
	}

	public String getUserAgent() {
		return UserAgent;
	}
}
