/*
 * Static helpers: a capitalised display name for a network, posting to the main thread, a frame
 * from a local video, reflective field reads and space-escaping for urls.
 */
package com.appodeal.ads;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;

public class AppUtils {

    /**
     * "inner-active" gives "Inner-active".
     */
    public static String getDisplayName(String networkName) {
        // Null and empty names come back unchanged; only the first character changes case.
        return networkName == null || networkName.isEmpty() ? networkName
                : Character.toUpperCase(networkName.charAt(0)) + networkName.substring(1);
    }

    public static void post(Runnable runnable) {
        // Always queues, even when already on the main thread; in that case runOnMainThread runs
        // the task at once instead.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * The first frame of a cached video; null when it cannot be read.
     */
    public static Bitmap extractVideoFrame(Uri uri, String name) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri.getPath());
            // Any exception from opening the source or decoding is logged and turns into null.
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            Appodeal.log(String.format("%s: no frame in %s", name, uri));
            return null;
        } finally {
            try {
                // A failing release is ignored, so it cannot replace the frame or the null already
                // chosen.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads a non-public field: of the object's own class, or with fromSuperclass of the class
     * that many levels up. A missing field throws.
     */
    public static Object getFieldValue(Object object, String name, boolean fromSuperclass, int levels) throws Exception {
        Class<?> type = object.getClass();
        if (fromSuperclass) {
            // For class C extends B extends A, levels 2 looks the field up on A; without
            // fromSuperclass, levels is ignored.
            for (int i = 0; i < levels; i++) {
                type = type.getSuperclass();
            }
        }
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    public static String prepareUrl(String url) {
        // Only spaces are encoded: "  a b " trims to "a b" and becomes "a%20b".
        return url.trim().replace(" ", "%20");
    }
}
