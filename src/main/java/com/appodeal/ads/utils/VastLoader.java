/*
 * run downloads the VAST document into the cache, parses it, and then downloads the media file it
 * names. The outcome is posted to the main thread: the cached media's uri together with the parsed
 * model, or a failure.
 */
package com.appodeal.ads.utils;

import android.content.Context;
import android.net.Uri;

import com.appodeal.ads.AppUtils;
import com.appodeal.ads.Appodeal;

import org.nexage.sourcekit.vast.model.VASTModel;

import java.io.File;
import java.nio.file.Files;

/**
 * Fetches a VAST document and caches its media file; the listener hears on the main thread.
 */
public class VastLoader implements Runnable {

    public interface Listener {
        void onFailed();

        void onLoaded(Uri uri, VASTModel model);
    }

    private final Context context;
    private final Listener listener;
    private final String url;

    public VastLoader(Context context, Listener listener, String url) {
        this.context = context;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        VASTModel model = null;
        File media = null;
        try {
            File document = MediaFileLoader.download(context, url, "vast_");
            if (document != null) {
                // The document is decoded as UTF-8. Read or parse errors go to the catch and end
                // as a failure.
                model = new VASTModel(new String(Files.readAllBytes(document.toPath()), "UTF-8"));
                String mediaUrl = model.getMediaFileUrl();
                // With no media url, media stays null, so the listener hears a failure even though
                // the model was parsed.
                media = mediaUrl == null ? null : MediaFileLoader.download(context, mediaUrl, "video_");
            }
        } catch (Exception e) {
            Appodeal.logException(e);
        }
        // Copied into final locals because the lambda can only capture effectively final
        // variables.
        final VASTModel loadedModel = model;
        final File loadedMedia = media;
        AppUtils.post(() -> {
            // Success depends only on the media file; the model is passed along as parsed.
            if (loadedMedia == null) {
                listener.onFailed();
            } else {
                listener.onLoaded(Uri.fromFile(loadedMedia), loadedModel);
            }
        });
    }
}
