/*
 * Checks that a server URL answers, following HTTP redirects, and returns the scheme and host of
 * the final URL. A timeout cancels the task, logs the error and sets mErrorMessageResId. Any other
 * failure is published as a progress message. Both failures return null.
 */
package com.bririzo.merp.remote.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.bririzo.merp.R;
import com.bririzo.merp.util.AnalyticsUtil;
import com.bririzo.merp.util.ValueHelper;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class TouchServerTask extends AsyncTask<Void, String, String> {
    private final String mServerUrl;
    /**
     * Set to R.string.connection_time_out when the connection times out, and stays 0 otherwise.
     */
    protected int mErrorMessageResId;

    public TouchServerTask(String url) {
        mServerUrl = url;
    }

    protected String doInBackground(Void... x) {
        HttpURLConnection urlConnection = null;
        try {
            String url = mServerUrl;
            int status;
            int i = 0;
            // follow redirects, at most 10 requests
            do {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setConnectTimeout(5000);
                urlConnection.connect();

                status = urlConnection.getResponseCode();
                // A 3xx status with a non-empty Location header moves on to that URL. A 3xx
                // without one requests the same URL again.
                if (status >= HttpURLConnection.HTTP_MULT_CHOICE && status < HttpURLConnection.HTTP_BAD_REQUEST) {
                    String newUrl = urlConnection.getHeaderField("Location");

                    if (!ValueHelper.isEmpty(newUrl)) {
                        Log.d("mERP", "new url: " + newUrl);
                        url = newUrl;
                    }
                }
                i++;
            } while (status >= HttpURLConnection.HTTP_MULT_CHOICE && status < HttpURLConnection.HTTP_BAD_REQUEST && i < 10);

            return getUrlDomainName(url);
        } catch (SocketTimeoutException exc) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            cancel(true);
            AnalyticsUtil.shared().logError("Connection timed out. Server isn\\'t responding", exc);
            mErrorMessageResId = R.string.connection_time_out;

            return null;
        } catch (Throwable exc) {
            publishProgress(exc.getMessage());
        }

        return null;
    }

    public String getUrlDomainName(String url) {
        String domainName = url;
        String protocol = null;

        int index = url.indexOf("://");
        if(index != -1) {
            protocol = url.substring(0, index + 3);
            domainName = url.substring(index + 3);
        }

        index = domainName.indexOf('/');
        if(index != -1) {
            domainName = domainName.substring(0, index);
        }

        return protocol != null ? protocol + domainName : domainName;
    }
}
