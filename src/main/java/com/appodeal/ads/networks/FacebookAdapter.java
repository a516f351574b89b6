/*
 * Connects the Facebook Audience Network SDK to the mediation layer. FacebookNetworkInfo describes
 * the network (its name, manifest activities, ad classes, a required dependency and two services),
 * and its createNetwork builds a FacebookAdapter. The adapter gives each supported ad format to
 * its own wrapper, which it builds through create(preCache). It starts the SDK through a static
 * flag that all instances share. It can also pull a video URL out of a loaded rewarded ad by
 * walking that ad's internal fields reflectively.
 */
package com.appodeal.ads.networks;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialLoader;
import com.appodeal.ads.AppUtils;
import com.appodeal.ads.AdRequest;
import com.appodeal.ads.NativeAdLoader;
import com.appodeal.ads.VideoLoader;
import com.appodeal.ads.NetworkInfo;
import com.appodeal.ads.RewardedVideoLoader;
import com.appodeal.ads.BannerLoader;
import com.appodeal.ads.utils.Dependency;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FacebookAdapter extends AdRequest {

     public FacebookAdapter(NetworkInfo networkInfo) {
       super(networkInfo);
    }
    
        
    @Override
    public String getVersion() {
        // The version is a fixed string here, whereas some other adapters ask their SDK for it at
        // runtime.
        return "5.1.0";
    }

    /**
     * Follows a chain of non-public fields b, f, c, o and a inside the rewarded ad, then reads
     * field c of the list's first element as a JSONObject and takes its video_url. The method
     * returns null as soon as any link is missing or has the wrong type, when the URL is empty, or
     * when anything is thrown (after logging it). A non-empty URL goes through AppUtils.prepareUrl
     * before it is returned.
     */
    public String extractVideoUrl(RewardedVideoAd rewardedVideoAd) {
        try
        {

            Object obj_b = AppUtils.getFieldValue(rewardedVideoAd, "b", false, 0);
            if (obj_b == null) {
                return null;
            }
            Object obj_f = AppUtils.getFieldValue(obj_b, "f", false, 0);
            if (obj_f == null) {
                return null;
            }
            Object obj_c = AppUtils.getFieldValue(obj_f, "c", false, 0);
            if (obj_c == null) {
                return null;
            }
            Object obj_o = AppUtils.getFieldValue(obj_c, "o", true, 1);
            if (obj_o == null) {
                return null;
            }
            Object obj_a = AppUtils.getFieldValue(obj_o, "a", false, 0);
            // instanceof is false for null, so a missing field and a field of the wrong type both
            // end the walk here.
            if (!(obj_a instanceof List)) {
                return null;
            }
            // An empty list makes get(0) throw, and the catch below turns that into a logged null.
            Object obj_0 = ((List) obj_a).get(0);
            Object obj_com = AppUtils.getFieldValue(obj_0, "c", false, 0);
            if (!(obj_com instanceof JSONObject)) {
                return null;
            }
            // optString falls back to null when the key is absent, and TextUtils.isEmpty treats
            // both null and "" as no URL.
            String res = ((JSONObject) obj_com).optString("video_url", null);
            return TextUtils.isEmpty(res) ? null : AppUtils.prepareUrl(res);
        }
        catch (Throwable e)
        {
            Appodeal.logException(e);
            return null;
        }
    }

   
    /**
     * The flag is static, so every FacebookAdapter instance shares it, and nothing in this class
     * ever resets it.
     */
    private static boolean initialized = false;
    
    /**
     * Only the first call reaches AudienceNetworkAds.initialize. Later calls do nothing, even when
     * they pass a different context.
     */
    public void initialize(Context context)
    {
        if (!initialized)
        {
            AudienceNetworkAds.initialize(context);
            initialized = true;
        }
    }

    @Override
    public @Nullable RewardedVideoLoader createRewardedVideo(boolean preCache) {
        // Each create method builds a new wrapper for its format, bound to this adapter, and
        // returns whatever that wrapper's create(preCache) gives back, which may be null. Formats
        // not overridden here keep the AdRequest behaviour.
        return new com.appodeal.ads.rewardedvideo.FacebookRewardedVideo(this).create(preCache);
    }

    @Override
    public @Nullable BannerLoader createBanner(boolean preCache) {
        return new com.appodeal.ads.banner.FacebookBanner(this).create(preCache);
    }

    @Override
    public @Nullable InterstitialLoader createInterstitial(boolean preCache) {
        return new com.appodeal.ads.interstitial.FacebookInterstitial(this).create(preCache);
    }

    @Override
    public @Nullable NativeAdLoader createNativeAd(boolean preCache) {
        return new com.appodeal.ads.native_ad.FacebookNativeAd(this).create(preCache);
    }
    
    @Override
    public @Nullable VideoLoader createVideo(boolean preCache) {
        return new com.appodeal.ads.video.FacebookVideo(this).create(preCache);
    }

    /**
     * Static metadata for the network, which the mediation layer can read before any adapter
     * exists.
     */
    public static class FacebookNetworkInfo extends NetworkInfo
    {

        @Override
        public String getName() {
            return "facebook";
        }

        @Override
        public String[] getActivities() {
            // Activity class names that the SDK needs.
            return new String[]{"com.facebook.ads.AudienceNetworkActivity",
                    "com.facebook.ads.internal.ipc.RemoteANActivity"};
        }

        @Override
        public String[] getAdClasses() {
            return new String[]{"com.facebook.ads.AdView",
                    "com.facebook.ads.NativeAd", "com.facebook.ads.NativeBannerAd",
                    "com.facebook.ads.InterstitialAd", "com.facebook.ads.RewardedVideoAd"};
        }

        @Override
        public Dependency[] getRequiredDependencies() {
            // Each dependency pairs a class name with the reason it is needed.
            return new Dependency[]{new Dependency("android.support.v7.widget.RecyclerView", "Required for Fullscreen and Native ads")};
        }

        @Override
        public List<Pair<String, Pair<String, String>>> getServices()
        {
            // Double-brace initialisation creates an anonymous ArrayList subclass. Each pair holds
            // a service class name, and its second element is always null.
            return new ArrayList<Pair<String, Pair<String, String>>>()
            {{
                add(new Pair<String, Pair<String, String>>("com.facebook.ads.internal.ipc.AdsProcessPriorityService", null));
                add(new Pair<String, Pair<String, String>>("com.facebook.ads.internal.ipc.AdsMessengerService", null));
            }};
        }

        @Override
        public AdRequest createNetwork() {
            // Factory linking this metadata to a new adapter that carries it.
            return new FacebookAdapter(this);
        }
    }
}
