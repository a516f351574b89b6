/*
 * Checks the Vast adapter's load, show and request-info paths under Robolectric. load() passes a
 * JSON ad holding only a creative to loadInterstitial or loadRewardedVideo, then waits for the
 * first listener event. show() calls show on the loaded ad, checks the player intent's type extra,
 * and builds the VASTActivity from that intent so tests can drive click and complete directly.
 * Each test compares the full recorded event list, so any extra or reordered callback fails it.
 */
package com.meldezo.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.meldezo.Fixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.vast.activity.VASTActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VastTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Vast vast = new Vast();
    private LocalServer server;

    @After
    public void stop() {
        // JUnit creates a new instance for each test, so server stays null in tests that never
        // start one.
        if (server != null) server.stop();
    }

    private Fixture.Events load(boolean rewarded, String creative) throws Exception {
        Fixture.Events events = new Fixture.Events(false);
        JSONObject ad = new JSONObject().put("creative", creative);
        if (rewarded) vast.loadRewardedVideo(activity, ad, events);
        else vast.loadInterstitial(activity, ad, events);
        // Waits only for the first event, which is the load outcome; later events come from show,
        // click and complete.
        Fixture.await(() -> !events.list.isEmpty());
        return events;
    }

    private VASTActivity show(Fixture.Events events, String type) {
        events.ad.show(activity);
        Intent start = shadowOf(activity).getNextStartedActivity();
        // The player intent names its type, NON_REWARDED for interstitials and REWARDED for
        // rewarded video, as the tests below expect.
        assertEquals(type, start.getStringExtra(VASTActivity.EXTRA_TYPE));
        return Robolectric.buildActivity(VASTActivity.class, start).setup().get();
    }

    @Test
    public void interstitialLoadsShowsClicksAndCloses() throws Exception {
        server = Fixture.server();
        Fixture.Events events = load(false, Fixture.creative(server.url("/ad.mp4"), server.url("/landing")));
        VASTActivity player = show(events, "NON_REWARDED");
        player.click();
        assertEquals(server.url("/landing"), shadowOf(player).getNextStartedActivity().getDataString());
        player.complete();
        assertEquals(List.of("loaded VastInterstitial", "shown", "clicked", "completed", "closed finished=true"), events.list);
    }

    @Test
    public void rewardedClickWithoutUrlOpensNothing() throws Exception {
        server = Fixture.server();
        Fixture.Events events = load(true, Fixture.creative(server.url("/ad.mp4"), null));
        VASTActivity player = show(events, "REWARDED");
        player.click();
        // With no ClickThrough in the creative, a click is still reported to the listener but no
        // browser starts. No complete is called here, so the list ends at clicked.
        assertNull(shadowOf(player).getNextStartedActivity());
        assertEquals(List.of("loaded VastInterstitial", "shown", "clicked"), events.list);
    }

    @Test
    public void showFailsWhenMediaFileIsGone() throws Exception {
        server = Fixture.server();
        Fixture.Events events = load(false, Fixture.creative(server.url("/ad.mp4"), null));
        // Removing every cached file after a successful load means show finds no media file, so it
        // reports InternalError and starts no player.
        for (File f : activity.getCacheDir().listFiles()) f.delete();
        events.ad.show(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("loaded VastInterstitial", "failedToShow InternalError"), events.list);
    }

    @Test
    public void brokenXmlOrNoMediaFileIsNoFill() throws Exception {
        assertEquals(List.of("failedToLoad NoFill"), load(false, "<VAST><Ad>").list);
        assertEquals(List.of("failedToLoad NoFill"), load(true, Fixture.creative(null, "http://127.0.0.1/x")).list);
    }

    @Test
    public void requestInfoNeedsIdAndEcpm() throws Exception {
        // Request info is a JSON array holding one object whose appodeal entry is the input
        // config. The array is empty when id or ecpm is missing, as the last two asserts show.
        JSONObject info = vast.getInterstitialRequestInfo(new JSONObject("{\"id\":\"v1\",\"ecpm\":2.5}")).getJSONObject(0);
        assertEquals("vast", info.getString("displaymanager"));
        assertEquals("2.0", info.getString("displaymanager_ver"));
        assertEquals("{\"id\":\"v1\",\"ecpm\":2.5}", info.getJSONObject("appodeal").toString());
        assertEquals(1, vast.getRewardedVideoRequestInfo(new JSONObject("{\"id\":\"v2\",\"ecpm\":1}")).length());
        assertEquals(0, vast.getRewardedVideoRequestInfo(new JSONObject("{\"id\":\"v2\"}")).length());
        assertEquals(0, vast.getInterstitialRequestInfo(new JSONObject("{\"ecpm\":1}")).length());
    }

    @Test
    public void setLoggingSwitchesRendererLog() {
        vast.setLogging(true);
        assertEquals(VASTLog.LOG_LEVEL.verbose, VASTLog.getLoggingLevel());
        vast.setLogging(false);
        assertEquals(VASTLog.LOG_LEVEL.none, VASTLog.getLoggingLevel());
    }
}
