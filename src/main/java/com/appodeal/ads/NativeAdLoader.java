/*
 * Loads the icon, main image and video of each native ad a network returned, then reports once
 * through Native.getAdManager() whether usable ads remain. prepareAssets starts each ad's loads
 * through loadAssets, which raises pendingMediaCount for every asset before launching its loader
 * on the worker executor. Each loader callback stores its result on the NativeAdData, lowers the
 * count and calls checkReady. When the count is zero and loadFinished is set, notifyIfReady drops
 * ads that fail isValid and reports loaded, invalid assets or no fill, with the fetched and
 * checked assets chosen by the static Native.mediaAssetType and Native.nativeAdType settings.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.appodeal.ads.utils.ImageLoader;
import com.appodeal.ads.utils.MediaFileLoader;
import com.appodeal.ads.utils.TaskExecutor;
import com.appodeal.ads.utils.VastLoader;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.nexage.sourcekit.vast.model.VASTModel;

public abstract class NativeAdLoader extends AdContainer {

    /**
     * Must be non-null before prepareAssets runs; notifyIfReady removes invalid ads from this same
     * list in place, and getNativeAds returns this list itself.
     */
    protected List<NativeAd> nativeAds;

    /**
     * Counts asset loads still outstanding. Each one is counted before it starts and uncounted
     * once by whichever callback ends it, on the main thread or a worker.
     */
    @VisibleForTesting final AtomicInteger pendingMediaCount = new AtomicInteger();
    /**
     * Set only after every ad's loads have been started, so a count that reaches zero earlier
     * cannot report a partial result. The report clears it, so the loader reports once.
     */
    @VisibleForTesting volatile boolean loadFinished = false;

    public NativeAdLoader(AdRequest request) {
        super(request);
    }

    /**
     * Sets the precache flag and returns this loader so the call can be chained after
     * construction.
     */
    public NativeAdLoader create(boolean preCache) {
        setPrecache(preCache);
        return this;
    }

    @Override
    public void onActivity(Activity activity, int event) {
    }

    @Override
    public abstract void startShow(Activity activity, int requestId, int impressionId, int level) throws JSONException;

    /**
     * Example: two ads in ICON mode start two icon loads; if both finish during the loop, their
     * checkReady calls find loadFinished false and do nothing, and the checkReady at the end
     * reports. An empty list reaches notifyIfReady with zero ads and ends in failNoFill.
     */
    public void prepareAssets(final int adRequestId, final int requestId) {
        for (NativeAd ad : nativeAds) {
            loadAssets(ad, adRequestId, requestId);
        }
       loadFinished = true;
       checkReady(adRequestId, requestId);
    }

    @VisibleForTesting
    void loadAssets(NativeAd ad, final int adRequestId, final int requestId) {
        // Every NativeAd handled here must be a NativeAdData, otherwise the cast throws.
        final NativeAdData data = (NativeAdData) ad;

        String iconImageUrl = data.getIconUrl();
        String imageUrl = data.getImageUrl();
        String videoImageUrl = Native.defaultVideoImageUrl;


        // A video ad with no main image URL falls back to Native.defaultVideoImageUrl when one is
        // set, so the image load below has something to fetch.
        if (data.containsVideo() && TextUtils.isEmpty(imageUrl)) {
            if (videoImageUrl != null) {
                data.setImageUrl(videoImageUrl);
                imageUrl = videoImageUrl;
            }
        }

        String videoFileUrl = data.getVideoFileUrl();
        String recommendedVideoUrl = data.getVastUrl();

        // Count the expected assets first so checkReady waits for all of them
        if (Native.mediaAssetType != Native.MediaAssetType.IMAGE) {
            pendingMediaCount.incrementAndGet();
        }

        // IMAGE mode counts only the image and ICON mode only the icon, while any other mode
        // counts both: one such ad with no video adds 2 before either load starts.
        if (Native.mediaAssetType != Native.MediaAssetType.ICON) {
            pendingMediaCount.incrementAndGet();
        }

        if (Native.mediaAssetType != Native.MediaAssetType.IMAGE) {
            loadIcon(data, adRequestId, requestId, iconImageUrl);
        }

        if (Native.mediaAssetType != Native.MediaAssetType.ICON) {
            loadImage(data, adRequestId, requestId, imageUrl);

            // Only for the video ad type, a direct video file URL is preferred over the VAST URL,
            // and a third slot is counted only when one of them is non-empty, so a video ad with
            // neither waits on icon and image alone.
            if (Native.nativeAdType == Native.NativeAdType.Video) {
                if (videoFileUrl != null && !videoFileUrl.isEmpty()) {
                    pendingMediaCount.incrementAndGet();
                    loadMediaFile(data, adRequestId, requestId, videoFileUrl);
                } else if (recommendedVideoUrl != null && !recommendedVideoUrl.isEmpty()) {
                    pendingMediaCount.incrementAndGet();
                    loadVideo(data, adRequestId, requestId, recommendedVideoUrl);
                }
            }
        }
    }

    /**
     * Every asset load in this class is submitted through this one method to the shared
     * TaskExecutor.executor.
     */
    @VisibleForTesting
    void runOnWorker(Runnable runnable) {
        TaskExecutor.executor.execute(runnable);
    }

    /**
     * False for null, a missing title or description, a missing required image or icon, or a
     * failed video check; an exception from any check, such as a retriever error in isVideoValid,
     * is logged and also gives false.
     */
    @VisibleForTesting
    boolean isValid(NativeAdData nativeAdObject) {
        boolean isValid = false;
        if (nativeAdObject != null) {
            try {
                isValid = !TextUtils.isEmpty(nativeAdObject.getTitle())
                        && !TextUtils.isEmpty(nativeAdObject.getDescription())
                        && hasRequiredImage(nativeAdObject)
                        && hasIcon(nativeAdObject)
                        && isVideoValid(nativeAdObject);
            } catch (Exception exception) {
                Appodeal.logException(exception);
            }
        }

        return isValid;
    }

    /**
     * Called after every decrement and once by prepareAssets; a nonzero count means some loader
     * callback is still due and will call this again.
     */
    @VisibleForTesting
    void checkReady(final int adRequestId, final int requestId) {
        if (pendingMediaCount.get() == 0) {
            notifyIfReady(adRequestId, requestId);
        }
    }

    @VisibleForTesting
    boolean isVideoValid(NativeAdData data) throws IOException {
        // Applies only to video ads when more than icons are requested. A missing URI or file
        // passes. With the limit on, a clip longer than maxVideoDuration ms fails. A missing or
        // non-numeric duration, or a retriever that fails to close, throws, and isValid then
        // reports the ad invalid.
        if (Native.mediaAssetType != Native.MediaAssetType.ICON && Native.nativeAdType == Native.NativeAdType.Video) {
            // A video ad whose clip did not load fails whatever the duration settings.
            if (!data.isVideoLoaded()) {
                return false;
            } else {
                if (!Native.limitVideoDuration) {
                    return true;
                } else {
                    Uri uri = data.getVideoUri();
                    if (uri != null) {
                        File videoFile = new File(uri.getPath());
                        if (videoFile.exists()) {
                            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                                retriever.setDataSource(Appodeal.context, uri);
                                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // Duration is in milliseconds: with maxVideoDuration 30000, a
                                // 45000 ms clip returns false and a 30000 ms clip passes.
                                long timeInmillisec = Long.parseLong(time);
                                if (timeInmillisec > Native.maxVideoDuration) {
                                    return false;
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Both callbacks release the slot counted in loadAssets, so a failed video still lets
     * checkReady proceed and the ad is judged later by isValid.
     */
    @VisibleForTesting
    void loadVideo(final NativeAdData data, final int adRequestId, final int requestId, String recommendedVideoUrl) {
        runOnWorker(
                new VastLoader
                        (Appodeal.context, new VastLoader.Listener(){

                            @Override
                            public void onFailed() {
                                pendingMediaCount.decrementAndGet();
                                checkReady(adRequestId, requestId);
                            }

                            @Override
                            public void onLoaded(Uri uri, VASTModel model) {
                                data.setVastModel(model);
                                data.setVideoUri(uri);
                                // A frame is taken from the cached video as the main image bitmap
                                // only when no image URL is present at this moment and the file
                                // exists; an image load that already set a URL wins.
                                if(TextUtils.isEmpty(data.getImageUrl()) && uri != null && new File(uri.getPath()).exists()) {
                                    Bitmap image = AppUtils.extractVideoFrame(uri, "native_cache_image");
                                    data.setImageBitmap(image);
                                }
                                pendingMediaCount.decrementAndGet();
                                checkReady(adRequestId, requestId);
                            }
                        }, recommendedVideoUrl)
        );
    }

    /**
     * Same pattern as loadVideo for a direct video file that comes without VAST data.
     */
    @VisibleForTesting
    void loadMediaFile(final NativeAdData data, final int adRequestId, final int requestId, String videoFileUrl) {
        if (videoFileUrl != null && !videoFileUrl.isEmpty()) {
            runOnWorker(
                    new MediaFileLoader
                            (Appodeal.context, new MediaFileLoader.Listener() {

                                @Override
                                public void onFailed() {
                                    pendingMediaCount.decrementAndGet();
                                    checkReady(adRequestId, requestId);
                                }

                                @Override
                                public void onLoaded(Uri uri) {
                                    data.setVideoUri(uri);
                                    if (TextUtils.isEmpty(data.getImageUrl()) && uri != null && new File(uri.getPath()).exists()) {
                                        Bitmap image = AppUtils.extractVideoFrame(uri, "native_cache_image");
                                        data.setImageBitmap(image);
                                    }
                                    pendingMediaCount.decrementAndGet();
                                    checkReady(adRequestId, requestId);
                                }
                            }, videoFileUrl)
            );
        } else {
            // Nothing to fetch, so the slot counted by the caller is freed here; no checkReady is
            // needed because prepareAssets checks once all loads have started.
            pendingMediaCount.decrementAndGet();
        }
    }

    /**
     * The image loader reports either a local path, which replaces the image URL, or a bitmap;
     * each of the three callbacks frees one slot and rechecks.
     */
    @VisibleForTesting
    void loadImage(final NativeAdData data, final int adRequestId, final int requestId, String imageUrl) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            runOnWorker(new ImageLoader.Builder(Appodeal.context, imageUrl).setMainImage(true).setListener(new ImageLoader.Listener() {
               @Override
                public void onFailed() {
                   pendingMediaCount.decrementAndGet();
                   checkReady(adRequestId, requestId);
               }

                @Override
                public void onPathLoaded(String path) {
                    data.setImageUrl(path);
                    pendingMediaCount.decrementAndGet();
                    checkReady(adRequestId, requestId);
                }

               @Override
               public void onBitmapLoaded(Bitmap bitmap) {
                   data.setImageBitmap(bitmap);
                   pendingMediaCount.decrementAndGet();
                   checkReady(adRequestId, requestId);
               }
           }).build());
        } else {
            // As with an empty video URL, the slot is freed without a fetch, and hasRequiredImage
            // later decides whether the ad survives.
            pendingMediaCount.decrementAndGet();
        }
    }

    /**
     * IMAGE mode needs no icon; in every other mode an icon URL or a loaded icon bitmap satisfies
     * this.
     */
    @VisibleForTesting
    boolean hasIcon(NativeAdData data) {
        return Native.mediaAssetType == Native.MediaAssetType.IMAGE
                || (Native.mediaAssetType != Native.MediaAssetType.IMAGE
                    && (!TextUtils.isEmpty(data.getIconUrl()) || data.getIconBitmap() != null));
    }

    /**
     * ICON mode needs no main image; otherwise an image URL, which may be a cached path or the
     * video default, or a bitmap such as an extracted video frame, is enough.
     */
    @VisibleForTesting
    boolean hasRequiredImage(NativeAdData data) {
        return Native.mediaAssetType == Native.MediaAssetType.ICON
                || (Native.mediaAssetType != Native.MediaAssetType.ICON
                && (!TextUtils.isEmpty(data.getImageUrl()) || data.getImageBitmap() != null));
    }

    /**
     * Mirrors loadImage for the icon without marking it as the main image; a path result replaces
     * the icon URL.
     */
    @VisibleForTesting
    void loadIcon(final NativeAdData data, final int adRequestId, final int requestId, String iconImageUrl) {
        if (iconImageUrl != null && !iconImageUrl.isEmpty()) {
            runOnWorker(new ImageLoader.Builder(Appodeal.context, iconImageUrl).setListener(new ImageLoader.Listener() {
                @Override
                public void onFailed() {
                    pendingMediaCount.decrementAndGet();
                    checkReady(adRequestId, requestId);
                }

                @Override
                public void onPathLoaded(String path) {
                    data.setIconUrl(path);
                    pendingMediaCount.decrementAndGet();
                    checkReady(adRequestId, requestId);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    data.setIconBitmap(bitmap);
                    pendingMediaCount.decrementAndGet();
                    checkReady(adRequestId, requestId);
                }
            }).build());
        } else {
            pendingMediaCount.decrementAndGet();
        }
    }


    /**
     * Synchronized so that two threads that both see a zero count cannot both filter the list and
     * report.
     */
    synchronized void notifyIfReady(int adRequestId, int requestId) {
        if (loadFinished) {
            loadFinished = false;
            Iterator<NativeAd> adIterator = nativeAds.iterator();
            // The size before filtering tells the outcomes apart: with 3 ads of which 1 is
            // invalid, 2 remain and onLoaded runs; if all 3 are invalid, count is 3 and size 0,
            // giving InvalidAssets; with no ads at all, failNoFill.
            int count = nativeAds.size();

            // Drop ads whose assets are incomplete
            while (adIterator.hasNext()) {
                NativeAd nativeAd = adIterator.next();
                if (!isValid((NativeAdData) nativeAd)) {
                    // Removal goes through the iterator so the list can change during the loop; a
                    // failure removing or destroying one ad is logged and the loop goes on.
                    try {
                        adIterator.remove();
                        nativeAd.destroy();
                    } catch (Exception exception) {
                        Appodeal.logException(exception);
                    }
                }
            }

            if (nativeAds.size() > 0) {
                Native.getAdManager().onLoaded(adRequestId, requestId, this);
            } else if (count > 0) {
                Native.getAdManager().onLoadFailed(adRequestId, requestId, this, AdError2.InvalidAssets);
            } else {
                Native.getAdManager().failNoFill(adRequestId, requestId, this);
            }
        }
    }


    /**
     * A positive configured timeout wins. Otherwise 7000 * sqrt(|2 * timeoutFactor - 1|) is
     * rounded: factor 1 gives 7000, factor 2 gives 12124, and the video ad type triples that to
     * 36372.
     */
    int getTimeout(JSONObject adTypeStackObject) {
        int timeout;
        if (getConfiguredTimeout(adTypeStackObject) > 0) {
            timeout = getConfiguredTimeout(adTypeStackObject);
        } else {
            timeout = (int) Math.round(7000 * Math.sqrt(Math.abs(2 * Native.timeoutFactor - 1)));
            timeout = timeout * (Native.nativeAdType == Native.NativeAdType.Video ? 3 : 1);
        }
        return timeout;
    }

    public List<NativeAd> getNativeAds() {
        return nativeAds;
    }

    int size() {
        return nativeAds.size();
    }


}
