/*
 * Base callback that receives a parsed response of type T instead of raw bytes. Failure bodies are
 * turned into strings and upload progress into a percentage; ResponseHandlerDecorator reads the
 * silent flag to skip its error dialog.
 */
package com.bririzo.merp.remote;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;

import org.apache.http.Header;

@SuppressWarnings("unused")
public abstract class JsonResponseHandler<T> extends AsyncHttpResponseHandler {

    protected boolean mSilent = false;

    public JsonResponseHandler(boolean silent) {
        mSilent = silent;
    }

    public JsonResponseHandler() {
        this(false);
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {}

    public abstract void onSuccess(T data);

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        String content = responseBody != null ? new String(responseBody) : "";
        onFailure(error, content);
    }

    public void onFailure(Throwable error, String content) {}

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        // Percentage from 0 to 100, e.g. 512 of 2048 bytes gives 512 / 20.48 = 25; a zero or
        // unknown total reports 0.
        float progress = totalSize > 0 ? bytesWritten/(totalSize/100f) : 0;
        publishProgress(progress);
    }

    public void publishProgress(float progress) {}

    public void onFail(ErpBaseResponse result) {}
}
