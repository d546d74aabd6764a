/*
 * Stand-in for the outside QQ sign-in SDK com.tencent.tauth (no registry serves it): a plain
 * sign-in written from how QQLoginHelpler uses it.
 * Result of a TencentOpenAPI call, made on the caller's thread.
 */
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object result);

	void onFail(int code, String message);
}
