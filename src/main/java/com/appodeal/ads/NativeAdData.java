/*
 * Holds one native ad parsed from a network's JSON, with the loader and session index it came
 * from. The texts and video urls are fixed at construction. The icon and image urls, bitmaps,
 * cached video uri and VAST model are filled in later through setters. Impressions and clicks go
 * to the native ad manager with the session index and loader, and a click opens the ad's url when
 * the click listener completes.
 */
package com.appodeal.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;
import org.nexage.sourcekit.vast.model.VASTModel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One native ad of a network response: its texts, its assets as they load, and the request it came
 * from.
 */
public class NativeAdData implements NativeAd {

    /**
     * Static and atomic, so ads built on any thread get distinct ids counting up from 1.
     */
    private static final AtomicInteger lastId = new AtomicInteger();

    final NativeAdLoader loader;
    private final int adRequestId;
    private final int adId = lastId.incrementAndGet();
    private final String title;
    private final String description;
    private final String url;
    private final String videoFileUrl;
    private final String vastUrl;
    private String iconUrl;
    private String imageUrl;
    private Bitmap iconBitmap;
    private Bitmap imageBitmap;
    private Uri videoUri;
    private VASTModel vastModel;

    /**
     * Reads title, description, url, icon_url, image_url, video_url and vast_url of the ad object.
     */
    public NativeAdData(NativeAdLoader loader, int adRequestId, JSONObject ad) {
        this.loader = loader;
        this.adRequestId = adRequestId;
        title = ad.optString("title");
        description = ad.optString("description");
        // A missing url stays null, so a click opens nothing; the other texts fall back to an
        // empty string.
        url = ad.optString("url", null);
        iconUrl = ad.optString("icon_url");
        imageUrl = ad.optString("image_url");
        videoFileUrl = ad.optString("video_url");
        vastUrl = ad.optString("vast_url");
    }

    public int getAdId() {
        return adId;
    }

    public Placement getPlacement() {
        // adRequestId is the index of this ad's session in Native.sessions.
        return Native.sessions.get(adRequestId).placement;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public boolean containsVideo() {
        // Either a direct video file or a VAST url makes this a video ad, before anything is
        // downloaded.
        return !TextUtils.isEmpty(videoFileUrl) || !TextUtils.isEmpty(vastUrl);
    }

    public String getVideoFileUrl() {
        return videoFileUrl;
    }

    public String getVastUrl() {
        return vastUrl;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public boolean isVideoLoaded() {
        // The video counts as loaded only once a local uri is set; destroy clears it again.
        return videoUri != null;
    }

    public void setVastModel(VASTModel vastModel) {
        this.vastModel = vastModel;
    }

    @Override
    public boolean isPrecache() {
        return loader.isPrecache();
    }

    @Override
    public void onImpression() {
        Native.getAdManager().onShown(adRequestId, loader, this);
    }

    /**
     * Opens the ad's url once the click is reported.
     */
    @Override
    public void onAdClick() {
        Native.getAdManager().onClicked(adRequestId, loader, this, new AdEvent.ClickListener() {
            @Override
            public void onComplete(int requestId) {
                // The id passed in is not used; the url read at construction decides whether
                // anything opens.
                if (url != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is required because the activity is started from the application
                    // context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Appodeal.context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Only the loaded assets are dropped; texts and urls stay readable after destroy.
        iconBitmap = null;
        imageBitmap = null;
        videoUri = null;
        vastModel = null;
    }
}
