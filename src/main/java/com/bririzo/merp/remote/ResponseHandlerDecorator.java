/*
 * Wraps a JsonResponseHandler so that raw HTTP callbacks become typed results. Start, finish and
 * progress are forwarded, and a successful body is parsed by subclass overrides of parseResponse,
 * then routed to onFail or onSuccess. If setAsync(true) is called before the response arrives,
 * parsing runs on the ErpService background executor and results, failures and error dialogs are
 * posted back with postRunnable; otherwise everything runs on the calling thread. Parse errors and
 * handler exceptions alike end in onFailure with a fixed message.
 */
package com.bririzo.merp.remote;

import android.app.Application;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.bririzo.merp.remote.dto.response.ErpBaseResponse;
import com.bririzo.merp.ui.util.DialogUtil;
import com.bririzo.merp.util.AnalyticsUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache.http.Header;

public abstract class ResponseHandlerDecorator<T extends ErpBaseResponse> extends AsyncHttpResponseHandler {

    private static final String COOKIE_HEADER = "Set-Cookie";

    /**
     * Takes the executor from the ErpService singleton, so that service must exist before any
     * decorator is built.
     */
    public ResponseHandlerDecorator(final JsonResponseHandler<T> handler) {
        mHandler = handler;
        mBackgroundExecutor = ErpService.getInstance().getBackgroundExecutor();
    }

    /**
     * False by default, so parsing runs inline unless setAsync(true) is called first.
     */
    private boolean mAsync;
    private final JsonResponseHandler<T> mHandler;
    private final Executor mBackgroundExecutor;

    @Override
    public void onStart() {
        super.onStart();
        if (mHandler != null) {
            mHandler.onStart();
        }
    }

    @Override
    public void onFinish() {
        if (mHandler != null) {
            mHandler.onFinish();
        }
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        if (mHandler != null) {
            mHandler.onProgress(bytesWritten, totalSize);
        }
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers
            , final byte[] responseBody) {
        // With no wrapped handler, the body is not parsed at all.
        if (mHandler != null) {
            if (mAsync) {
                mBackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handleSuccessResponse(responseBody);
                    }
                });
            } else {
                handleSuccessResponse(responseBody);
            }
        }
    }

    private void handleSuccessResponse(byte[] responseBody) {
        // The response is cached to a file so it can be streamed through a JsonReader
        try {
            try {
                File f = storeResponseToCache(responseBody);
                JsonReader jsonReader = null;
                // If the cache write never created the file, the reader stays null and the string
                // parser below is used.
                if (f.exists()) {
                    jsonReader = new JsonReader(new FileReader(f));
                }
                try {
                    ErpBaseResponse response = null;
                    if (jsonReader != null) {
                        // The default reader overload returns null, so subclasses that override
                        // only the string version fall through to it.
                        response = parseResponse(jsonReader);
                    }
                    if (response == null) {
                        String responseContent = new String(responseBody, "utf-8");
                        // The default string overload throws IllegalStateException, which the
                        // outer catch turns into a parse failure.
                        response = parseResponse(responseContent);
                    }
                    // The cast is unchecked, so the parser overrides must return T.
                    processSuccessResponse((T)response);
                } catch (JsonSyntaxException e) {
                    AnalyticsUtil.shared().logError("Json syntax exception", e);
                    processParseFailure(e);
                } finally {
                    if (jsonReader != null) {
                        try {
                            jsonReader.close();
                        } catch (IOException e) {
                            Log.e("mERP", "Unable to close reader.", e);
                        }
                    }
                    // Deletes the cache file after parsing, whether parsing succeeded or threw.
                    if (f.exists()) {
                        f.delete();
                    }
                }
            } catch (FileNotFoundException e) {
                // Cached file could not be opened, parse the raw bytes instead
                processSuccessResponse(parseResponse(new String(responseBody, "utf-8")));
            }
        } catch (Throwable throwable) {
            // Catches anything else, including the IllegalStateException from the default string
            // parser, then logs the raw body and reports a parse failure.
            Log.e("mERP", "Failed to parse response.\n\n" + (responseBody != null ? new String(
                    responseBody) : "") + "\n\n", throwable);
            processParseFailure(throwable);
        }
    }

    private File storeResponseToCache(byte[] responseBody) {
        Application app = ErpService.getInstance().getApplication();

        File cacheDir = new File(app.getCacheDir(), "json_cache");
        if (!cacheDir.exists()) {
            boolean result = cacheDir.mkdirs();
            Log.w("mERP", "Cache dir (" + cacheDir.getAbsolutePath() + ") created: " + result);
        }

        long now = System.currentTimeMillis();
        // The millisecond time and thread id keep files from concurrent responses on different
        // threads apart.
        File file = new File(cacheDir, "json_" + now + "_" + Thread.currentThread().getId() + ".json");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(responseBody);
            fos.flush();
        } catch (IOException e) {
            Log.e("mERP", "Unable to write cache file (" + file.getAbsolutePath() + ")", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.w("mERP", "Unable to close cached file (" + file.getAbsolutePath() + ")",
                            e);
                }
            }
        }

        return file;
    }

    protected void processParseFailure(final Throwable throwable) {
        if (mAsync) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    String responseContent = "Failed to parse response.";
                    // Status 0 and null headers mark a local parse failure; onFailure below passes
                    // this fixed message to the wrapped handler.
                    onFailure(0, null, responseContent.getBytes(), throwable);
                }
            });
        } else {
            String responseContent = "Failed to parse response.";
            onFailure(0, null, responseContent.getBytes(), throwable);
        }
    }

    protected void processSuccessResponse(final T response) {
        Runnable handler = new Runnable() {
            @Override
            public void run() {
                processResponse(response);
            }
        };
        // In async mode the result is handed back through postRunnable, so handler callbacks do
        // not run on the background executor.
        if (mAsync) {
            postRunnable(handler);
        } else {
            handler.run();
        }
    }

    private void processResponse(final T response) {
        try {
            // Server-reported errors go to onFail, then to an error dialog unless the handler is
            // silent; in async mode the dialog is posted separately.
            if (response.isError()) {
                mHandler.onFail(response);
                if (!mHandler.mSilent) {
                    if (mAsync) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showErrorMessage(response.getError());
                            }
                        });
                    } else {
                        DialogUtil.showErrorMessage(response.getError());
                    }
                }
                Log.e("mERP", "An error occurred:\n" + response.getError().toString());
            } else {
                mHandler.onSuccess(response);
            }
        } catch (Exception e) {
            // Exceptions from the handler's own callbacks, or from a null response, are reported
            // here as a parse failure.
            processParseFailure(e);
        }
    }

    /**
     * Each subclass whose reader overload returns null must override this, since the default
     * throws.
     */
    public T parseResponse(String responseBody) {
        throw new IllegalStateException("This method should be overridden ("
                + ResponseHandlerDecorator.this.getClass() + ").");
    }

    /**
     * Optional streaming parser; returning null defers to the string overload.
     */
    public T parseResponse(JsonReader responseReader) throws JsonIOException, JsonSyntaxException {
        return null;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody
            , Throwable error) {
        // Decodes the body with the platform default charset, unlike the UTF-8 decoding used for
        // successful bodies.
        final String responseContent = responseBody != null ? new String(responseBody) : "";
        if (mHandler != null) {
            mHandler.onFailure(error, responseContent);
        }
        Log.e("mERP", "Failed to parse response.", error);
    }

    /**
     * Must be set before the request completes, since onSuccess reads it when the response
     * arrives.
     */
    public void setAsync(boolean async) {
        mAsync = async;
    }
}
