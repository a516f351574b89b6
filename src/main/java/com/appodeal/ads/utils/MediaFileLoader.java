package com.appodeal.ads.utils;

import android.content.Context;
import android.net.Uri;

import com.appodeal.ads.AppUtils;
import com.appodeal.ads.Appodeal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video file into the cache; the listener hears on the main thread.
 */
public class MediaFileLoader implements Runnable {

    public interface Listener {
        void onFailed();

        void onLoaded(Uri uri);
    }

    private final Context context;
    private final Listener listener;
    private final String url;

    public MediaFileLoader(Context context, Listener listener, String url) {
        this.context = context;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        final File file = download(context, url, "video_");
        AppUtils.post(() -> {
            if (file == null) {
                listener.onFailed();
            } else {
                listener.onLoaded(Uri.fromFile(file));
            }
        });
    }

    /**
     * Saves what the url answers under the cache folder; null when it does not answer 200.
     */
    static File download(Context context, String url, String prefix) {
        HttpURLConnection connection = null;
        File part = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File file = new File(context.getCacheDir(), prefix + Integer.toHexString(url.hashCode()));
            // Written aside, then renamed, so that loads of one url never read a half-written file.
            part = File.createTempFile(prefix, null, context.getCacheDir());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            }
            return part.renameTo(file) ? file : null;
        } catch (Exception e) {
            Appodeal.logException(e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Gone after a rename; left only by a failed download.
            if (part != null) {
                part.delete();
            }
        }
    }
}
