/*
 * Tests the network adapters against network SDK classes whose state the tests read back from
 * static fields. It covers a native waterfall across three networks, the loaders each NetworkInfo
 * creates, and, for each adapter, initialization, consent, user data, logging and lifecycle. setUp
 * points Appodeal.context at the activity's application and clears the user-data and consent
 * switches and the shared UserSettings. These are static, so each test sets only what it needs.
 */
package com.appodeal.ads.networks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.appodeal.ads.*;
import com.appodeal.ads.native_ad.InnerActiveNativeAd;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.flurry.android.FlurryAgent;
import com.flurry.sdk.ads.bn;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.sdk.agent.IronSourceAdsPublisherAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.Settings;
import org.nexage.sourcekit.mraid.internal.MRAIDLog;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NetworksTest {

    private Activity act;
    /**
     * Shared settings object; setUp clears its gender, age and interests before every test.
     */
    private final UserSettings user = UserDataProvider.getUserSettings(null);

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        Appodeal.context = act.getApplication();
        AppodealSettings.userDataDisabled = false;
        UserDataProvider.consent = UserDataProvider.gdprScope = false;
        user.setGender(null).setAge(null).setInterests(null);
    }

    @Test
    public void nativeWaterfallAsksEachNetworksSdk() throws Exception {
        File root = Files.createTempDirectory("ads").toFile();
        LocalServer server = new LocalServer(root);
        // Three entries, each with the key or id its network reads. None yields an ad, so the
        // round ends unsuccessful.
        Files.write(new File(root, "native").toPath(), ("{'ads':[{'status':'facebook','facebook_key':'fb'},"
                + "{'status':'flurry','api_key':'fl'},{'status':'inmobi','placement_id':5}]}").replace('\'', '"').getBytes());
        AppodealSettings.adServerUrl = server.url("");
        // Reset so the session can start and record the key during this run.
        FlurryAgent.sessionActive = false;
        try {
            Appodeal.initialize(act, "key");
            // The same polling as AdsExample.await, stopping once the stats post has arrived.
            for (int i = 0; i < 500 && !server.received.toString().contains("POST /stats"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The server is stopped even when initialize or the wait throws.
            server.stop();
        }
        // All three networks were asked, in waterfall order, and the round failed.
        assertTrue(server.received.toString().contains("requests\\\":[\\\"facebook\\\",\\\"flurry\\\",\\\"inmobi\\\"],\\\"success\\\":false"));
        assertEquals(1, AudienceNetworkAds.initializations);
        assertEquals("fl", FlurryAgent.apiKey);
        // gdpr is 0 because setUp left gdprScope false.
        assertEquals("0", InMobiSdk.consent.getString("gdpr"));
    }

    /**
     * Returns - for a null loader, so each expected string keeps one token per loader type.
     * Otherwise it checks the precache flag, through isPrecache for a NativeAdLoader and through
     * the public preCache field by reflection for other loaders, and returns the simple class
     * name.
     */
    private static String loader(Object loader, boolean preCache) throws Exception {
        if (loader == null) return "-";
        assertEquals(preCache, loader instanceof NativeAdLoader ? ((NativeAdLoader) loader).isPrecache() : loader.getClass().getField("preCache").getBoolean(loader));
        return loader.getClass().getSimpleName();
    }

    @Test
    public void createGivesTheNetworksLoadersWithThePrecacheFlag() throws Exception {
        // Cleared so the final check proves that creating the networks sets it to the SDK version.
        Settings.mediatorVersion = null;
        NetworkInfo[] infos = NetworkLines.INFOS;
        // One line per INFOS position. Loader tokens run rewarded video, banner, interstitial,
        // native, video, native video, which differs from the order NetworkLines prints.
        String[] expected = {
                "facebook 5.1.0 FacebookRewardedVideo FacebookBanner FacebookInterstitial FacebookNativeAd FacebookVideo -",
                "flurry " + FlurryAgent.getReleaseVersion() + " FlurryRewardedVideo FlurryBanner - FlurryNativeAd FlurryVideo FlurryNativeVideo",
                "inmobi " + InMobiSdk.getVersion() + " InMobiRewardedVideo InMobiBanner InMobiInterstitial InMobiNativeAd InMobiVideo InMobiNativeVideo",
                "inner-active 1.0 InnerActiveRewardedVideo InnerActiveBanner InnerActiveInterstitial InnerActiveNativeAd - -",
                "ironsource 6.10.0 - IronSourceBanner - - IronSourceVideo -",
                "mraid 1.0 MraidRewardedVideo MraidBanner MraidInterstitial - MraidVideo MraidNativeVideo",
                "mraid_va 1.0 - - - - MraidVaVideo MraidVaNativeVideo"};
        for (int i = 0; i < infos.length; i++) {
            // Each network is created twice, once for each precache value, and must give the same
            // classes both times.
            for (boolean p : new boolean[]{true, false}) {
                AdRequest n = infos[i].createNetwork();
                assertEquals(expected[i], String.join(" ", infos[i].getName(), n.getVersion(),
                        loader(n.createRewardedVideo(p), p), loader(n.createBanner(p), p), loader(n.createInterstitial(p), p),
                        loader(n.createNativeAd(p), p), loader(n.createVideo(p), p), loader(n.createNativeVideo(p), p)));
            }
            // Per-position facts: only index 1 requires SDK init, index 2 lists no permissions and
            // the rest list two, indices 0 and 2 have one dependency, and only index 0 lists two
            // services.
            assertEquals(i == 1, infos[i].isSdkInitRequired());
            assertEquals(i == 2 ? 0 : 2, infos[i].getRequiredPermissions().length);
            assertEquals(i == 0 || i == 2 ? 1 : 0, infos[i].getRequiredDependencies().length);
            assertEquals(i == 0 ? 2 : 0, infos[i].getServices().size());
        }
        assertEquals(Appodeal.getVersion(), Settings.mediatorVersion);
        // Logging on index 5 sets the MRAID log level to verbose, and turning it off sets none.
        infos[5].createNetwork().setLogging(true);
        assertEquals(MRAIDLog.LOG_LEVEL.verbose, MRAIDLog.getLoggingLevel());
        infos[5].createNetwork().setLogging(false);
        assertEquals(MRAIDLog.LOG_LEVEL.none, MRAIDLog.getLoggingLevel());
    }

    @Test
    public void facebookStartsOnceAndReadsTheBidsVideoUrl() {
        // Initializing through two adapter instances still counts one initialization.
        new FacebookAdapter(null).initialize(act);
        FacebookAdapter a = new FacebookAdapter(null);
        a.initialize(act);
        assertEquals(1, AudienceNetworkAds.initializations);

        RewardedVideoAd ad = new RewardedVideoAd(act, "p");
        // No bid, malformed JSON, a missing key and an empty url each give null.
        assertNull(a.extractVideoUrl(ad));
        for (String bid : new String[]{"not json", "{}", "{'video_url':''}"}) {
            ad.loadAdFromBid(bid.replace('\'', '"'));
            assertNull(bid, a.extractVideoUrl(ad));
        }
        // The surrounding spaces are trimmed and the inner space is percent-encoded.
        ad.loadAdFromBid("{\"video_url\":\" http://127.0.0.1/a b.mp4 \"}");
        assertEquals("http://127.0.0.1/a%20b.mp4", a.extractVideoUrl(ad));
    }

    @Test
    public void flurrySessionTakesLoggingAndUserDataOnlyWhenStarting() throws Exception {
        FlurryAdapter a = new FlurryAdapter(null);
        FlurryAgent.sessionActive = false;
        UserDataProvider.gdprScope = true;
        user.setGender(UserSettings.Gender.FEMALE).setAge(30);
        a.setLogging(true);
        // Logging, gender and age are applied as the session starts, with FEMALE read back as 0
        // and age 30.
        a.startSession(new FlurryAgent.Builder(), "k1", act);
        assertEquals("k1 true 2 false 0 30", FlurryAgent.apiKey + " " + FlurryAgent.logEnabled + " " + FlurryAgent.logLevel + " "
                + FlurryAgent.reportLocation + " " + FlurryAgent.gender + " " + FlurryAgent.age);
        assertSame(act, bn.a().resumedActivity);

        user.setGender(UserSettings.Gender.MALE);
        // While a session is active, a second start changes neither the key nor the gender.
        a.startSession(new FlurryAgent.Builder(), "k2", act);
        assertEquals("k1", FlurryAgent.apiKey);
        assertEquals(0, (byte) FlurryAgent.gender);

        FlurryAgent.sessionActive = false;
        FlurryAgent.gender = null;
        // With user data disabled and logging off, a fresh start leaves the gender unset.
        AppodealSettings.userDataDisabled = true;
        a.setLogging(false);
        a.startSession(new FlurryAgent.Builder(), "k3", act);
        assertEquals("k3 false null", FlurryAgent.apiKey + " " + FlurryAgent.logEnabled + " " + FlurryAgent.gender);

        // getString throws for bad, so jsonToMap skips that entry and keeps n as the string 1; a
        // null object gives an empty map.
        JSONObject json = new JSONObject("{'n':1,'bad':'x'}".replace('\'', '"')) {
            @Override
            public String getString(String name) throws JSONException {
                if (name.equals("bad")) throw new JSONException(name);
                return super.getString(name);
            }
        };
        assertEquals(Collections.singletonMap("n", "1"), a.jsonToMap(json));
        assertTrue(a.jsonToMap(null).isEmpty());
    }

    @Test
    public void inMobiSendsConsentAlwaysAndUserDataWhenAllowed() throws Exception {
        InMobiAdapter a = new InMobiAdapter(null);
        InMobiSdk.age = null;
        AppodealSettings.userDataDisabled = true;
        UserDataProvider.consent = UserDataProvider.gdprScope = true;
        user.setAge(25);
        // The consent JSON is sent even with user data disabled, but the age is not.
        a.configure(act);
        assertEquals("{\"gdpr_consent_available\":true,\"gdpr\":\"1\"}", InMobiSdk.consent.toString());
        assertNull(InMobiSdk.age);

        AppodealSettings.userDataDisabled = false;
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // The shadow returns this last known location, and configure passes that same object on.
        shadowOf((LocationManager) act.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        user.setInterests("chess").setGender(UserSettings.Gender.MALE);
        a.configure(act);
        assertEquals("25 chess MALE", InMobiSdk.age + " " + InMobiSdk.interests + " " + InMobiSdk.gender);
        assertSame(location, InMobiSdk.location);
        // A null age leaves the earlier 25 in place rather than clearing it.
        user.setAge(null);
        a.configure(act);
        assertEquals(25, (int) InMobiSdk.age);

        // Placement ids come back as strings; the anonymous subclass and null both give null.
        assertEquals("1234", a.getBannerPlacementId(new InMobiBanner(act, 1234)));
        assertEquals("99", a.getInterstitialPlacementId(new InMobiInterstitial(act, 99)));
        assertNull(a.getBannerPlacementId(new InMobiBanner(act, 1) { }));
        assertNull(a.getInterstitialPlacementId(null));

        a.setLogging(true);
        assertEquals(InMobiSdk.LogLevel.DEBUG, InMobiSdk.logLevel);
        a.setLogging(false);
        assertEquals(InMobiSdk.LogLevel.NONE, InMobiSdk.logLevel);
        // The child-directed flag still leaves the adapter neither restricted nor in test mode.
        a.setChildDirected(true);
        assertFalse(a.isRestricted() || a.isTestMode());
    }

    @Test
    public void ironSourceInitModesConsentLogAndLifecycle() {
        IronSourceAdapter a = (IronSourceAdapter) new IronSourceAdapter.IronSourceNetworkInfo().createNetwork();
        a.setLogging(true);
        // Once initSdk has succeeded, demand-only init returns false, and a repeat initSdk returns
        // true without changing the key.
        assertTrue(a.initSdk(act, "is-key"));
        assertFalse(a.initDemandOnly(act, "other"));
        assertTrue(a.initSdk(act, "again"));
        assertEquals("is-key false [INTERSTITIAL, REWARDED_VIDEO]", IronSource.appKey + " " + IronSource.demandOnly + " " + IronSource.adUnits);
        assertEquals("IS API:init(appKey:is-key, adUnits:[INTERSTITIAL, REWARDED_VIDEO])", ShadowLog.getLogsForTag("Appodeal").get(0).msg);

        a.setLogging(false);
        UserDataProvider.consent = true;
        a.updateConsent();
        assertTrue(IronSource.consent);
        // setup() resumes the new activity and it becomes current, and pausing it clears that.
        var c = Robolectric.buildActivity(Activity.class).setup();
        assertSame(c.get(), IronSource.currentActivity);
        c.pause();
        assertNull(IronSource.currentActivity);
        // Only the init call was logged, because logging was off for everything after it.
        assertEquals(1, ShadowLog.getLogsForTag("Appodeal").size());

        // fetchUserAgent copies the user agent from the SDK's web view settings into the
        // container.
        IronSourceAdsPublisherAgent.getInstance(act).getWebViewController().getSettings().setUserAgentString("IS-UA/1");
        AdContainer container = new InnerActiveNativeAd(a);
        a.fetchUserAgent(container);
        assertEquals("IS-UA/1", container.getUserAgent());
    }
}
