/*
 * Callback interface for reporting request errors and integer progress updates.
 */
package com.zenlevan.server;

public interface ImplHttp {
    void onError(Exception e);

    void onProgress(int progress);
}
