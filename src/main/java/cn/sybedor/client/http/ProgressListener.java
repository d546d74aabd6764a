/*
 * Callbacks for an HTTP transfer: start, progress as loaded and total counts, completion, and an
 * update interval.
 */
package cn.sybedor.client.http;

/**
 * http进度监听器
 */
public interface ProgressListener {
	public void started();
	public boolean processing(long loaded,long allCount);
	public void completed();
	public int getUpdateInterval();

}
