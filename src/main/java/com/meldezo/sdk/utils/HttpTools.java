/*
 * Fires a tracking URL as a background GET and reports the outcome to an optional listener.
 * fireUrl rejects null or empty URLs, then runs a GetUrlTask on the shared AsyncTask thread pool.
 * doInBackground connects and maps the response code to true or false, and onPostExecute passes
 * that result to the listener. The listener is not called when the URL is empty or scheduling the
 * task throws.
 */
package com.meldezo.sdk.utils;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTools {

    public interface TrackingListener {
        void onComplete(boolean succeeded);
    }

    /**
     * Call tracking Url.
     */
    public static void fireUrl(@Nullable String url, @Nullable TrackingListener trackingListener) {
        // For a null or empty URL the call is only logged and the listener gets no callback.
        if (!TextUtils.isEmpty(url)) {
            GetUrlTask task = new GetUrlTask(trackingListener);
            try {
                // The thread pool executor lets several tracking calls run at once instead of
                // queuing on the serial default executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            } catch (Exception ex) {
                Log.d("MeldeZo", "", ex);
            }
        } else {
            Log.d("MeldeZo", "Url is null or empty");
        }
    }

    private static class GetUrlTask extends AsyncTask<String, Void, Boolean> {

        @Nullable
        private final TrackingListener trackingListener;

        GetUrlTask(@Nullable TrackingListener trackingListener) {
            this.trackingListener = trackingListener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            int code;
            String url = params[0];
            HttpURLConnection urlConnection = null;
            try {
                Log.d("MeldeZo", "connection to URL:" + url);
                URL u = new URL(url);
                // This setting is static and applies to every HttpURLConnection in the process, so
                // the code checked below is the one from the final redirect target.
                HttpURLConnection.setFollowRedirects(true);
                urlConnection = (HttpURLConnection) u.openConnection();
                // Only connecting is time-limited here; waiting for the response is not bounded by
                // this call.
                urlConnection.setConnectTimeout(5000);
                urlConnection.setRequestProperty("Connection", "close");
                urlConnection.setRequestMethod("GET");
                code = urlConnection.getResponseCode();   // Connect
                Log.d("MeldeZo", "response code:" + code + ", for URL:" + url);
                System.out.println("code: " + code);
                // Only 200 and 204 count as success; for example 201 or 404 yields false.
                return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NO_CONTENT;
            } catch (Exception ex) {
                Log.d("MeldeZo", url, ex);
            } finally {
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception ex) {
                    }
                }
            }
            // Reached after any exception, such as a malformed URL or a connect timeout, so
            // failures report false.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            super.onPostExecute(succeeded);
            // The listener is optional; without one the result is dropped.
            if (trackingListener != null)
                trackingListener.onComplete(succeeded);
        }
    }
}
