package cn.sybedor.android.sdk.net;

import cn.sybedor.client.http.ProgressListener;

public class KPCallbackAdapter implements KPCallback {
	
	private KPCallback cb;
	
	private ProgressListener progressListener = new ProgressListener() {
		
		public void started() {
		}
		
		// Returning false from the delegate's onProgress is how a transfer gets cancelled.
		public boolean processing(long bytes, long total) {
			return onProgress(bytes, total);
		}
		
		public int getUpdateInterval() {
			return 500;
		}
		
		// Completion is forwarded as onSuccess(null). If the library calls completed(), the
		// callers in KPOpenAPI report success twice, because they also call onSuccess themselves.
		public void completed() {
			onSuccess(null);
		}
	};
	
	public KPCallbackAdapter(){};
	
	public KPCallbackAdapter(KPCallback cb){
		this.cb = cb;
	}
	
	public void onSuccess(Object entity) {
		if (cb != null) {
			cb.onSuccess(entity);
		}
	}

	public void onFail(int errorCode, KPException e, String info) {
		if (cb != null) {
			cb.onFail(errorCode, e, info);
		}
	}

	public boolean onProgress(long size, long total) {
		// With no delegate, progress returns true so the transfer keeps going.
		return cb != null ? cb.onProgress(size, total) : true;
	}
	
	public ProgressListener getLr() {
		return progressListener;
	}
	
}
