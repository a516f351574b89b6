/*
 * Prints one line per network for the ads example. Each line holds the network name, its version,
 * the simple class names of the loaders the adapter creates and, for several adapters, the result
 * of one network-specific call. The network infos sit in a fixed array that NetworksTest also
 * indexes by position.
 */
package com.appodeal.ads.networks;

import android.app.Activity;

import com.appodeal.ads.AdRequest;
import com.appodeal.ads.NetworkInfo;
import com.facebook.ads.RewardedVideoAd;
import com.flurry.android.FlurryAgent;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import org.nexage.sourcekit.Settings;

/**
 * For the ads example, after Appodeal.initialize: per network its version, loaders and SDK work.
 */
public class NetworkLines {

    /**
     * NetworksTest pairs each position with an expected line and checks per-network facts by
     * index, so the order here matters.
     */
    static final NetworkInfo[] INFOS = {new FacebookAdapter.FacebookNetworkInfo(), new FlurryAdapter.FlurryNetworkInfo(),
            new InMobiAdapter.InMobiNetworkInfo(), new InnerActiveAdapter.InnerActiveNetworkInfo(),
            new IronSourceAdapter.IronSourceNetworkInfo(), new MraidAdapter.MraidNetworkInfo(), new MraidVideoAdapter.MraidVideoNetworkInfo()};

    public static void print(Activity activity) {
        // A bid whose video URL contains a space; the first adapter's extractVideoUrl reads it
        // back further down.
        RewardedVideoAd ad = new RewardedVideoAd(activity, "r");
        ad.loadAdFromBid("{\"video_url\":\"http://127.0.0.1/ad video.mp4\"}");
        for (NetworkInfo info : INFOS) {
            AdRequest a = info.createNetwork();
            String line = info.getName() + " " + a.getVersion() + ":";
            // Every loader is created with precache set, and a null loader adds nothing to the
            // line.
            for (Object loader : new Object[]{a.createBanner(true), a.createInterstitial(true), a.createVideo(true),
                    a.createRewardedVideo(true), a.createNativeAd(true), a.createNativeVideo(true)}) {
                line += loader == null ? "" : " " + loader.getClass().getSimpleName();
            }
            // At most one branch runs per network; infos that match none print only their loaders.
            if (a instanceof FacebookAdapter) {
                line += " | bid video " + ((FacebookAdapter) a).extractVideoUrl(ad);
            } else if (a instanceof FlurryAdapter) {
                ((FlurryAdapter) a).startSession(new FlurryAgent.Builder(), "flurry-key", activity);
                // The SDK's session flag and key are read straight from its static fields after
                // the start.
                line += " | session " + FlurryAgent.isSessionActive() + " for " + FlurryAgent.apiKey;
            } else if (a instanceof InMobiAdapter) {
                ((InMobiAdapter) a).configure(activity);
                line += " | consent " + InMobiSdk.consent + ", banner " + ((InMobiAdapter) a).getBannerPlacementId(new InMobiBanner(activity, 1234));
            } else if (a instanceof IronSourceAdapter) {
                // Both init modes are tried in turn on the same adapter, and their results are
                // printed.
                line += " | init " + ((IronSourceAdapter) a).initSdk(activity, "k") + ", demand-only " + ((IronSourceAdapter) a).initDemandOnly(activity, "k");
            } else if (a instanceof MraidAdapter) {
                line += " | renderer version " + Settings.mediatorVersion;
            }
            System.out.println(line);
        }
    }
}
