package com.appodeal.ads.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.appodeal.ads.AppUtils;

import java.io.File;

/**
 * Downloads an image into the cache; the listener hears on the main thread.
 */
public class ImageLoader implements Runnable {

    public interface Listener {
        void onFailed();

        void onPathLoaded(String path);

        void onBitmapLoaded(Bitmap bitmap);
    }

    private final Context context;
    private final String url;
    private final boolean mainImage;
    private final Listener listener;

    private ImageLoader(Builder builder) {
        context = builder.context;
        url = builder.url;
        mainImage = builder.mainImage;
        listener = builder.listener;
    }

    /**
     * A file that does not decode as an image fails. The main image is handed on decoded, an icon
     * as the path of its cached file.
     */
    @Override
    public void run() {
        final File file = MediaFileLoader.download(context, url, mainImage ? "image_" : "icon_");
        final Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
        AppUtils.post(() -> {
            if (bitmap == null) {
                listener.onFailed();
            } else if (mainImage) {
                listener.onBitmapLoaded(bitmap);
            } else {
                listener.onPathLoaded(file.getPath());
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String url;
        private boolean mainImage;
        private Listener listener;

        public Builder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public Builder setMainImage(boolean mainImage) {
            this.mainImage = mainImage;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public ImageLoader build() {
            return new ImageLoader(this);
        }
    }
}
