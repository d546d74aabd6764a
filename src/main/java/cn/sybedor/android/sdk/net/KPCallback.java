package cn.sybedor.android.sdk.net;

/**
 * a callback delegate to control flow
 */
public interface KPCallback {
	/**
	 * 操作成功回调
	 */
	void onSuccess(Object entity);
	/**
	 * 操作失败回调
	 * @param errorCode
	 */
	void onFail(int errorCode, KPException e, String info);
	/**
	 * 中途返回操作进度， 如上载文件时返回上传进度
	 * @param size 已完成的字节数
	 * @param total 总字节数
	 * @return false to cancel the net operation.
	 */
	boolean onProgress(long size, long total);
}
