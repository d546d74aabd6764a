package cn.sybedor.client.session;

/**
 * 访问范围，请求里作为参数root发送：APP_FOLDER只能访问应用自己的目录，SYBEDOR是用户的整个网盘。
 */
public enum Root {
	APP_FOLDER("app_folder"),
	SYBEDOR("sybedor");

	private final String value;

	private Root(String value) {
		this.value = value;
	}

	/** 请求参数里的写法 */
	public String toString() {
		return value;
	}
}
