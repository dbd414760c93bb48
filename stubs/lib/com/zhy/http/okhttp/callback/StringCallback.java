// Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp), which no registry serves.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Receives the response body as a string, or the failure, on the main thread.
 */
public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
