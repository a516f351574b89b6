// Stand-in for the nexage VAST/MRAID renderer's VAST player: parses the VAST XML, precaches its media file, starts VASTActivity.
package org.nexage.sourcekit.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.util.Video;
import org.nexage.sourcekit.vast.activity.VASTActivity;
import org.nexage.sourcekit.vast.model.VASTModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VASTPlayer {
    // VAST error codes: XML parsing error, media file not found, no supported media file.
    static final int ERROR_XML = 100, ERROR_DOWNLOAD = 401, ERROR_NO_MEDIA = 403;

    public interface VASTPlayerListener {
        void vastError(int error);

        void vastReady();

        void vastShown();

        void vastComplete();

        void vastDismiss(boolean isVideoFinished);

        void vastClick(String clickThroughUrl, Activity activity);
    }

    private final Context context;
    private boolean precache;
    private int closeTime;
    private VASTModel model;
    private File file;

    public VASTPlayer(Context context) {
        this.context = context;
    }

    public void setPrecache(boolean precache) {
        this.precache = precache;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    /**
     * This stub takes the first non-empty MediaFile with no check of its type, size or bitrate,
     * and does not follow wrapper ads. The real player follows wrappers and picks a media file it
     * can play from those attributes. With precache off, the listener hears vastReady at once and
     * nothing is downloaded, so play hands the activity the remote URL instead of a cached path.
     */
    public void loadVideoWithData(String xml, final VASTPlayerListener listener) {
        final String url;
        try {
            model = new VASTModel(xml);
            url = model.getMediaFileUrl();
        } catch (Exception e) {
            VASTLog.log(VASTLog.LOG_LEVEL.error, "bad VAST XML: " + e);
            listener.vastError(ERROR_XML);
            return;
        }
        if (url == null) {
            VASTLog.log(VASTLog.LOG_LEVEL.error, "no media file");
            listener.vastError(ERROR_NO_MEDIA);
            return;
        }
        if (!precache) {
            listener.vastReady();
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final File target = new File(context.getCacheDir(), "vast_" + Integer.toHexString(url.hashCode()));
            final boolean ok = download(url, target);
            main.post(() -> {
                if (ok) {
                    file = target;
                    listener.vastReady();
                } else {
                    listener.vastError(ERROR_DOWNLOAD);
                }
            });
        }).start();
    }

    private static boolean download(String url, File target) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                in.transferTo(out);
            }
            VASTLog.log(VASTLog.LOG_LEVEL.debug, "cached " + url + " in " + target);
            return true;
        } catch (Exception e) {
            VASTLog.log(VASTLog.LOG_LEVEL.error, "download failed: " + e);
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public boolean checkFile() {
        return file != null && file.exists();
    }

    public void play(Context context, Video.Type type, boolean autoClose, VASTPlayerListener listener) {
        VASTActivity.listener = listener;
        Intent intent = new Intent(context, VASTActivity.class)
                .putExtra(VASTActivity.EXTRA_FILE, file != null ? file.getPath() : model.getMediaFileUrl())
                .putExtra(VASTActivity.EXTRA_CLICK, model.getClickThroughUrl())
                .putExtra(VASTActivity.EXTRA_TYPE, type.name())
                .putExtra(VASTActivity.EXTRA_AUTO_CLOSE, autoClose)
                .putExtra(VASTActivity.EXTRA_CLOSE_TIME, closeTime);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
