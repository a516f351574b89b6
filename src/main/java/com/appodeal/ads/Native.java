/*
 * Loads native ads in sessions. requestAds fetches a waterfall from the ad server on a background
 * executor. Then, on the main thread, it either asks the ad manager to retry or opens a session.
 * Each session is appended to the static sessions list, and its index there is the adRequestId
 * passed to the manager, the loaders and NativeAdData. The walk starts with the precache entries
 * when there are any. Each load call asks one network, adapters are created once per status name,
 * and failures and timeouts go to the manager.
 */
package com.appodeal.ads;

import android.content.Context;

import com.appodeal.ads.networks.FacebookAdapter;
import com.appodeal.ads.networks.FlurryAdapter;
import com.appodeal.ads.networks.InMobiAdapter;
import com.appodeal.ads.networks.InnerActiveAdapter;
import com.appodeal.ads.networks.IronSourceAdapter;
import com.appodeal.ads.networks.MraidAdapter;
import com.appodeal.ads.networks.MraidVideoAdapter;
import com.appodeal.ads.utils.AdStatistics;
import com.appodeal.ads.utils.EventInfo;
import com.appodeal.ads.utils.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native ads: the settings the app gives, the request sessions, and the walk through the waterfall
 * the ad server answers.
 */
public class Native {

    public enum MediaAssetType { ICON, IMAGE, ALL }

    public enum NativeAdType { Auto, NoVideo, Video }

    public static NativeCallbacks callbacks;
    public static boolean autoCache = true;
    public static int finishThreshold = 0;
    public static MediaAssetType mediaAssetType = MediaAssetType.ALL;
    public static NativeAdType nativeAdType = NativeAdType.Auto;
    public static String defaultVideoImageUrl;
    public static boolean limitVideoDuration = false;
    public static long maxVideoDuration;
    public static double timeoutFactor = 1;
    /**
     * The last impression and click, as the app may read them.
     */
    public static EventInfo impressionInfo = new EventInfo();

    static NativeAdStorage listener;
    /**
     * A session's position in this list is its adRequestId.
     */
    static final List<NativeAdSession> sessions = new ArrayList<>();
    /**
     * Index of the newest session; -1 until the first waterfall arrives.
     */
    static int currentSessionIndex = -1;
    static int retryDelay = 5000;
    static final AdStatistics requestStats = new AdStatistics();

    private static final NativeAdManager adManager = new NativeAdManager();

    /**
     * The networks a waterfall entry's "status" is looked up in.
     */
    static final NetworkInfo[] networks = {
            new FacebookAdapter.FacebookNetworkInfo(), new FlurryAdapter.FlurryNetworkInfo(),
            new InMobiAdapter.InMobiNetworkInfo(), new InnerActiveAdapter.InnerActiveNetworkInfo(),
            new IronSourceAdapter.IronSourceNetworkInfo(), new MraidAdapter.MraidNetworkInfo(),
            new MraidVideoAdapter.MraidVideoNetworkInfo()};
    /**
     * Adapters are created once per network name and reused across sessions.
     */
    private static final Map<String, AdRequest> adapters = new HashMap<>();

    public static NativeAdManager getAdManager() {
        return adManager;
    }

    /**
     * Asks the ad server for the native waterfall; the answer starts a new session, a failed ask
     * is retried.
     */
    public static void requestAds(final Context context) {
        // The server call runs off the main thread; only the outcome is posted back.
        TaskExecutor.executor.execute(() -> {
            JSONObject waterfall = null;
            try {
                JSONObject request = new JSONObject()
                        .put("app_key", Appodeal.appKey)
                        .put("package", context.getPackageName())
                        .put("sdk", Appodeal.getVersion())
                        .put("type", "native")
                        .put("stats", requestStats.toJSON(context));
                String answer = AdEvent.post("native", request);
                // A non-200 answer, a network error or a body that is not JSON all leave the
                // waterfall null, which leads to a retry.
                if (answer != null) {
                    waterfall = new JSONObject(answer);
                }
            } catch (Exception e) {
                Appodeal.logException(e);
            }
            final JSONObject loadedWaterfall = waterfall;
            AppUtils.post(() -> {
                if (loadedWaterfall == null) {
                    adManager.retryLoad();
                } else {
                    startSession(loadedWaterfall);
                }
            });
        });
    }

    /**
     * The waterfall: {"placement": {"id", "name"}, "config": {...}, "ads": [entries]}; an entry
     * names its network in "status" and may be "precache".
     */
    private static void startSession(JSONObject waterfall) {
        JSONObject placement = waterfall.optJSONObject("placement");
        if (placement == null) {
            placement = new JSONObject();
        }
        NativeAdSession session = new NativeAdSession(placement.optString("name", "default"));
        // A missing placement object gives id 0 and the name "default".
        session.placement = new Placement(placement.optInt("id"), session.placementName);
        if (waterfall.optJSONObject("config") != null) {
            session.config = waterfall.optJSONObject("config");
        }
        JSONArray ads = waterfall.optJSONArray("ads");
        // A null ads array leaves both lists empty; entries keep their server order within each
        // list.
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject entry = ads.optJSONObject(i);
            (entry.optBoolean("precache") ? session.pendingPrecacheNetworks : session.pendingNetworks).add(entry);
        }
        session.loading = true;
        sessions.add(session);
        currentSessionIndex = sessions.size() - 1;
        if (!session.pendingPrecacheNetworks.isEmpty()) {
            loadNextPrecache(currentSessionIndex);
        } else if (!session.pendingNetworks.isEmpty()) {
            loadNextNetwork(currentSessionIndex);
        } else {
            // With no entries at all, the session fails at once as no fill, with request index 0.
            adManager.failLoad(currentSessionIndex, 0, AdError2.NoFill);
        }
    }

    static void loadNextNetwork(int adRequestId) {
        load(adRequestId, sessions.get(adRequestId).pendingNetworks);
    }

    static void loadNextPrecache(int adRequestId) {
        load(adRequestId, sessions.get(adRequestId).pendingPrecacheNetworks);
    }

    /**
     * Asks the next entry's network. Each request's index is the count of entries still pending,
     * so every later request of the walk has a smaller index than the ones before it. A network
     * that does not answer within its timeout fails.
     */
    private static void load(final int adRequestId, List<JSONObject> pending) {
        NativeAdSession session = sessions.get(adRequestId);
        // Removed first, so the next load call on this list moves on to the following entry even
        // if this one fails.
        JSONObject entry = pending.remove(0);
        // With 3 regular entries and 1 precache entry, the precache request gets 3 (3 + 0 left),
        // and the regular ones then get 2, 1 and 0; the last entry of a walk gets 0.
        final int requestId = session.pendingNetworks.size() + session.pendingPrecacheNetworks.size();
        // Counted before this request is added, so the first request has level 0.
        int level = session.requestedNetworks.size() + session.requestedPrecacheNetworks.size();
        String name = entry.optString("status");
        boolean precache = entry.optBoolean("precache");
        (precache ? session.requestedPrecacheNetworks : session.requestedNetworks).add(name);

        AdRequest adapter = adapters.get(name);
        // The known networks are scanned only on a cache miss; an unknown status leaves adapter
        // null.
        for (int i = 0; adapter == null && i < networks.length; i++) {
            if (networks[i].getName().equals(name)) {
                adapter = networks[i].createNetwork();
                adapters.put(name, adapter);
            }
        }
        final NativeAdLoader loader = adapter == null ? null : adapter.createNativeAd(precache);
        if (loader == null) {
            // An unknown network, or one whose adapter offers no native loader, counts as no fill
            // without being asked.
            adManager.failLoad(adRequestId, requestId, AdError2.NoFill);
            return;
        }
        loader.adObject = entry;
        // Posted before the request starts and not cancelled here: after getTimeout's delay, the
        // manager gets a TimeoutError for this request id whether or not the network answered.
        AppUtils.postDelayed(() -> adManager.onLoadFailed(adRequestId, requestId, loader, AdError2.TimeoutError), loader.getTimeout(entry));
        try {
            loader.startShow(Appodeal.activity, adRequestId, requestId, level);
        } catch (Exception e) {
            Appodeal.logException(e);
            // A throw from startShow is reported at once as an internal error; the timeout posted
            // above still fires later.
            adManager.onLoadFailed(adRequestId, requestId, loader, AdError2.InternalError);
        }
    }
}
