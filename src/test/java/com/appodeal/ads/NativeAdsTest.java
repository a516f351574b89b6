/*
 * Tests the native ad flow under Robolectric: waterfall walking and stats, show, click and finish
 * reporting, expiry, retry back-off, timeouts, precache, offer mode and asset validation. setUp
 * resets the static Native settings and the session revenue, and records each callback into events
 * so every test can assert the exact order. Some tests go through start(), which serves a
 * waterfall from a local server and waits for the first callback. Others build sessions and
 * loaders by hand and call NativeAdManager.onLoaded or onLoadFailed directly, to pin down which
 * results a session accepts.
 */
package com.appodeal.ads;

import static com.appodeal.ads.AdsExample.AD;
import static com.appodeal.ads.AdsExample.WATERFALL;
import static com.appodeal.ads.AdsExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.appodeal.ads.native_ad.InnerActiveNativeAd;
import com.appodeal.ads.networks.InnerActiveAdapter;
import com.appodeal.ads.session.SessionManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    /**
     * Callback names in arrival order. Tests compare whole lists, so an extra or repeated callback
     * fails them.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private LocalServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Native.sessions.clear();
        // -1 means there is no current session yet.
        Native.currentSessionIndex = -1;
        // Starting value for the back-off steps that failedWaterfallRetriesWithBackOff traces.
        Native.retryDelay = 5000;
        Native.autoCache = true;
        Native.finishThreshold = 0;
        Native.timeoutFactor = 1;
        Native.mediaAssetType = Native.MediaAssetType.ALL;
        Native.nativeAdType = Native.NativeAdType.Auto;
        SessionManager.Session session = SessionManager.getInstance().getCurrentSession();
        // Adding the negative of the current revenue brings it to zero.
        session.addRevenue(-session.getRevenue());
        Native.callbacks = new NativeCallbacks() {
            public void onNativeLoaded() { events.add("loaded"); }
            public void onNativeFailedToLoad() { events.add("failed"); }
            public void onNativeShown(NativeAd ad) { events.add("shown"); }
            public void onNativeClicked(NativeAd ad) { events.add("clicked"); }
            public void onNativeExpired() { events.add("expired"); }
        };
    }

    @After
    public void tearDown() throws InterruptedException {
        // Auto-caching is turned off and the looper is drained a few times with pauses, so work
        // still in flight settles here and not during the next test.
        Native.autoCache = false;
        if (server != null) server.stop();
        for (int i = 0; i < 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns on the first callback, whether loaded or failed, not when all ads are in. The list
     * returned is the storage's own availableAds object, so it can still grow afterwards.
     */
    private List<NativeAd> start(String waterfall) throws Exception {
        server = AdsExample.server(waterfall.replace('\'', '"'));
        Appodeal.initialize(activity, "key");
        await(() -> !events.isEmpty());
        return Appodeal.getNativeAdStorage().availableAds;
    }

    private List<String> posts(String path) {
        // The trailing space after the path stops, for example, /native from matching a longer
        // path.
        return server.received.stream().filter(line -> line.startsWith("POST " + path + " ")).collect(Collectors.toList());
    }

    @Test
    public void requestWalksTheWaterfallAndKeepsValidAds() throws Exception {
        List<NativeAd> ads = start(WATERFALL);
        // Stats are posted after the callback, so they need a wait of their own.
        await(() -> !posts("/stats").isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
        // Only two of the three served ads are kept.
        assertEquals(2, ads.size());
        NativeAdData first = (NativeAdData) ads.get(0);
        assertEquals("First", first.getTitle());
        // The icon has been downloaded into the app's cache directory, and its URL now points at
        // the local file.
        assertTrue(first.getIconUrl().startsWith(activity.getCacheDir().getPath()));
        // 32 is the width of image.png, not of the 8-pixel icon.
        assertEquals(32, first.getImageBitmap().getWidth());
        // The stats line holds escaped JSON inside JSON, hence the tripled backslashes. Both
        // networks were asked in order and the round succeeded.
        assertTrue(posts("/stats").get(0).contains("\\\"requests\\\":[\\\"facebook\\\",\\\"inner-active\\\"],\\\"success\\\":true"));
    }

    @Test
    public void showClickAndFinishAreSentOncePerAd() throws Exception {
        Native.finishThreshold = 1;
        NativeAd ad = start(WATERFALL).get(0);
        // Two impressions and, below, two clicks, yet each report and each callback is expected
        // only once.
        ad.onImpression();
        ad.onImpression();
        ad.onAdClick();
        Application app = activity.getApplication();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("https://example.org/first"), shadowOf(app).getNextStartedActivity().getData());
        // A second click still opens the url, but it adds no /click post and no clicked event.
        ad.onAdClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("https://example.org/first"), shadowOf(app).getNextStartedActivity().getData());
        // This waits for the GET to the waterfall's click_url before the POST lines are read.
        await(() -> server.received.stream().anyMatch(line -> line.startsWith("GET /track/click")));
        List<String> paths = server.received.stream().filter(line -> line.matches("POST /(show|finish|click) .*"))
                .map(line -> line.split(" ")[1]).collect(Collectors.toList());
        assertEquals(Arrays.asList("/show", "/finish", "/click"), paths);
        assertEquals(Arrays.asList("loaded", "shown", "clicked"), events);
        // 0.002 is the entry's ecpm of 2.0 divided by 1000 for the one shown ad.
        assertEquals(0.002, SessionManager.getInstance().getCurrentSession().getRevenue(), 1e-9);
        // The shown ad leaves the storage, so one of the two remains.
        assertEquals(1, Appodeal.getNativeAdStorage().availableAds.size());
    }

    @Test
    public void expiryDropsTheAdsAndAsksAgain() throws Exception {
        start(WATERFALL);
        // 61 s passes the 60-second expiration_time; the expired callback follows the loaded one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Arrays.asList("loaded", "expired"), events);
        // The expiry leads to a second waterfall request.
        await(() -> posts("/native").size() == 2);
        assertEquals(2, posts("/native").size());
    }

    @Test
    public void failedWaterfallRetriesWithBackOff() throws Exception {
        // Neither entry can produce an ad, so the round fails and stats report success false.
        start("{'ads':[{'status':'facebook'},{'status':'unknown'}]}");
        await(() -> !posts("/stats").isEmpty());
        assertEquals(Arrays.asList("failed"), events);
        assertTrue(posts("/stats").get(0).contains("\\\"success\\\":false"));
        // After the first 5000 ms wait the delay doubles, to 10000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(10000, Native.retryDelay);
        await(() -> events.size() == 2);
        assertEquals(2, posts("/native").size());

        // Once the session has revenue, the next step goes from 10000 only to 12000 instead of
        // doubling.
        SessionManager.getInstance().getCurrentSession().addRevenue(0.5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(12000, Native.retryDelay);
        // retryLoad is called directly to take one more step from a forced 90000, which gives
        // 100000.
        Native.retryDelay = 90000;
        Native.getAdManager().retryLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(90000));
        assertEquals(100000, Native.retryDelay);
    }

    @Test
    public void silentNetworkTimesOut() throws Exception {
        // The socket listens but never answers, so the icon download from it hangs until the
        // entry's 300 ms timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            String ad = String.format(AD, "Slow", "slow").replace("SERVER/icon.png", "http://127.0.0.1:" + silent.getLocalPort() + "/icon.png");
            server = AdsExample.server("{'ads':[{'status':'inner-active','timeout':300,'ads':[".replace('\'', '"') + ad + "]}]}");
            Appodeal.initialize(activity, "key");
            // Once the image request arrives the load is under way, and with the icon still
            // pending no callback has fired yet.
            await(() -> server.received.stream().anyMatch(line -> line.startsWith("GET /image.png")));
            assertTrue(events.isEmpty());
            // 300 ms of looper time lets the timeout fire, and the load fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(Arrays.asList("failed"), events);
        }
    }

    /**
     * Builds a session already marked loading, appends it to Native.sessions and makes it current,
     * so the first onLoaded argument must match its position in that list.
     */
    private NativeAdSession session(String placement, String config) throws Exception {
        NativeAdSession session = new NativeAdSession(placement);
        session.config = new JSONObject(config);
        session.loading = true;
        Native.sessions.add(session);
        Native.currentSessionIndex = Native.sessions.size() - 1;
        return session;
    }

    /**
     * Builds a loader holding one ad whose title is its id, so loadedId shows which loader a
     * session kept.
     */
    private NativeAdLoader loader(String id, boolean precache) throws Exception {
        NativeAdLoader loader = new InnerActiveNativeAd(new InnerActiveAdapter.InnerActiveNetworkInfo().createNetwork()).create(precache);
        loader.adObject = new JSONObject().put("id", id);
        loader.nativeAds = new ArrayList<>();
        loader.nativeAds.add(new NativeAdData(loader, 0, new JSONObject().put("title", id).put("description", "d").put("icon_url", "i").put("image_url", "i")));
        return loader;
    }

    @Test
    public void resultsAreTakenOnlyFromTheCurrentSessionAndAnEarlierRequest() throws Exception {
        Appodeal.initialize(activity, "key");
        NativeAdManager manager = Native.getAdManager();
        NativeAdSession old = session("default", "{}");
        NativeAdSession current = session("default", "{}");
        // Session 0 is no longer current, so its result is dropped and old keeps bestRequestIndex
        // -1.
        manager.onLoaded(0, 1, loader("stale", false));
        assertEquals(-1, old.bestRequestIndex);

        // The second argument is the waterfall position, and lower wins. Position 3 is taken
        // first, a failure at 5 and a result at 4 leave it, and 1 replaces it.
        manager.onLoaded(1, 3, loader("third", false));
        assertEquals("third", current.loadedId);
        assertEquals(3, current.bestRequestIndex);
        manager.onLoadFailed(1, 5, loader("late", false), AdError2.NoFill);
        manager.onLoaded(1, 4, loader("later", false));
        assertEquals(3, current.bestRequestIndex);
        manager.onLoaded(1, 1, loader("first", false));
        assertEquals("first", current.loadedId);

        // Once the session has shown an ad, even position 0 is not taken.
        current.shown = true;
        manager.onLoaded(1, 0, loader("after show", false));
        assertEquals(1, current.bestRequestIndex);
    }

    @Test
    public void loadedAdsReachTheStorageWithoutCallbacksAndNoListenerIsCalledWhenNoneIsSet() throws Exception {
        Appodeal.initialize(activity, "key");
        // With no listener set, the load still marks the session notified, and nothing is called.
        Native.listener = null;
        NativeAdSession session = session("default", "{}");
        Native.getAdManager().onLoaded(0, 1, loader("unheard", false));
        assertTrue(session.loadNotified);
        Native.listener = Appodeal.getNativeAdStorage();
        // With callbacks null but the storage as listener, the ad still reaches the storage.
        Native.callbacks = null;
        session("default", "{}");
        Native.getAdManager().onLoaded(1, 1, loader("kept", false));
        assertEquals(1, Appodeal.getNativeAdStorage().availableAds.size());
    }

    @Test
    public void precacheComesFirstAndTheWaterfallGoesOnPastIt() throws Exception {
        String ad = String.format(AD, "Precached", "p");
        start("{'ads':[{'status':'inner-active','id':'regular','ads':[" + String.format(AD, "Regular", "r") + "]},"
                + "{'status':'inner-active','id':'pre','precache':true,'ads':[" + ad + "]}]}");
        // Both ads reach the storage, so waiting only for the first loaded callback is not enough.
        await(() -> Appodeal.getNativeAdStorage().availableAds.size() == 2);
        NativeAdSession session = Native.sessions.get(0);
        // Each entry is recorded in its own list and both succeed. The regular entry stays
        // loadedId, and each load gives a loaded callback.
        assertEquals(Arrays.asList("inner-active"), session.requestedPrecacheNetworks);
        assertEquals(Arrays.asList("inner-active"), session.requestedNetworks);
        assertTrue(session.precacheSucceeded && session.succeeded);
        assertEquals("regular", session.loadedId);
        assertEquals(Arrays.asList("loaded", "loaded"), events);
    }

    @Test
    public void debugPlacementNeitherWalksOnNorRetries() throws Exception {
        // For the debug_native placement, the failed first entry ends the round: the second is
        // never asked, and no retry request follows within 10 s.
        start("{'placement':{'name':'debug_native'},'ads':[{'status':'facebook'},{'status':'inner-active'}]}");
        assertEquals(Arrays.asList("failed"), events);
        assertEquals(Arrays.asList("facebook"), Native.sessions.get(0).requestedNetworks);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, posts("/native").size());
    }

    @Test
    public void offerModeOnlyChangesTheOfferId() throws Exception {
        Appodeal.initialize(activity, "key");
        // With offer set, a better result at position 2 changes only offerId while loadedId keeps
        // the first ad. A failure then sets offerId to the string -1.
        NativeAdSession session = session("default", "{'offer':true}".replace('\'', '"'));
        Native.getAdManager().onLoaded(0, 5, loader("offer", false));
        assertTrue(session.offerMode);
        Native.getAdManager().onLoaded(0, 2, loader("better", false));
        assertEquals("better", session.offerId);
        assertEquals("offer", session.loadedId);
        Native.getAdManager().onLoadFailed(0, 1, loader("none", false), AdError2.NoFill);
        assertEquals("-1", session.offerId);
    }

    @Test
    public void assetsAreCountedAndCheckedByMediaAssetType() throws Exception {
        Appodeal.initialize(activity, "key");
        session("default", "{}");
        NativeAdLoader loader = loader("assets", false);
        // One media download still pending blocks readiness, even though loading has finished.
        loader.pendingMediaCount.set(1);
        loader.loadFinished = true;
        loader.checkReady(0, 0);
        assertNull(Native.sessions.get(0).loadedId);
        loader.pendingMediaCount.set(0);
        loader.checkReady(0, 0);
        assertEquals("assets", Native.sessions.get(0).loadedId);

        // An ad without icon_url fails under MediaAssetType ALL and passes under IMAGE. One that
        // also lacks a description fails under IMAGE too, and null is invalid.
        NativeAdData noIcon = new NativeAdData(loader, 0, new JSONObject("{'title':'t','description':'d','image_url':'i'}".replace('\'', '"')));
        assertFalse(loader.isValid(noIcon));
        Native.mediaAssetType = Native.MediaAssetType.IMAGE;
        assertTrue(loader.isValid(noIcon));
        assertFalse(loader.isValid(new NativeAdData(loader, 0, new JSONObject("{'title':'t','image_url':'i'}".replace('\'', '"')))));
        assertFalse(loader.isValid(null));
        // The Video type rejects the ad until it has a video URI. With limitVideoDuration on, a
        // URI to a missing file is accepted; the flag is reset after because it is static.
        Native.nativeAdType = Native.NativeAdType.Video;
        assertFalse(loader.isValid(noIcon));
        noIcon.setVideoUri(Uri.parse("file:///missing.mp4"));
        Native.limitVideoDuration = true;
        assertTrue(loader.isValid(noIcon));
        Native.limitVideoDuration = false;

        // Without a timeout key the result depends on timeoutFactor and ad type: 2.5 gives 42000
        // for Video and 14000 for Auto, and 0.5 gives 0. An explicit timeout of 1234 is returned
        // as is.
        Native.timeoutFactor = 2.5;
        assertEquals(42000, loader.getTimeout(new JSONObject()));
        Native.nativeAdType = Native.NativeAdType.Auto;
        assertEquals(14000, loader.getTimeout(new JSONObject()));
        Native.timeoutFactor = 0.5;
        assertEquals(0, loader.getTimeout(new JSONObject()));
        assertEquals(1234, loader.getTimeout(new JSONObject().put("timeout", 1234)));
    }
}
