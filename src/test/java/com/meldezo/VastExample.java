/*
 * Runs the SDK's Vast adapter and HttpTools against a local server and prints the outcomes instead
 * of asserting. It first prints the log level after each setLogging call and the request info for
 * three ad configs. It then loads creatives with and without a click-through, broken XML, a
 * creative with no media file, and one whose media file is deleted from the cache after load, and
 * plays those that loaded. Finally it fires HttpTools.fireUrl at six kinds of URL, waits for the
 * listeners, and prints each result plus the HttpTools log lines that mention empty.
 */
package com.meldezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.meldezo.sdk.utils.HttpTools;
import com.meldezo.vast.Vast;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.vast.activity.VASTActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import standin.LocalServer;

/** Plays the meldezo SDK: drives Vast and HttpTools against the local stand-in server and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class VastExample {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Vast vast = new Vast();

    @Test
    public void run() throws Exception {
        LocalServer server = Fixture.server();
        vast.setLogging(true);
        System.out.println("setLogging(true) -> " + VASTLog.getLoggingLevel());
        vast.setLogging(false);
        System.out.println("setLogging(false) -> " + VASTLog.getLoggingLevel());
        System.out.println("interstitial info: " + vast.getInterstitialRequestInfo(new JSONObject("{\"id\":\"vast-1\",\"ecpm\":2.5}")));
        System.out.println("rewarded info: " + vast.getRewardedVideoRequestInfo(new JSONObject("{\"id\":\"vast-2\",\"ecpm\":0.75}")));
        System.out.println("info without ecpm: " + vast.getInterstitialRequestInfo(new JSONObject("{\"id\":\"vast-3\"}")));

        String media = server.url("/ad.mp4");
        play("interstitial, click-through", load(false, Fixture.creative(media, server.url("/landing"))));
        play("rewarded, no click-through", load(true, Fixture.creative(media, null)));
        // These two are loaded but not played. VastTest expects both to fail with NoFill, so
        // events.ad stays null and show would throw.
        load(false, "<VAST><Ad>");
        load(true, Fixture.creative(null, server.url("/landing")));
        Fixture.Events gone = load(false, Fixture.creative(media, null));
        // Deleting the cached files after load makes the later show fail; VastTest expects
        // failedToShow and no player start in this case.
        for (File f : activity.getCacheDir().listFiles()) f.delete();
        play("media file gone", gone);

        server.setStatus("/no-content", 204);
        // A server started and then stopped gives a URL on a port with nothing listening, which
        // exercises a refused connection.
        LocalServer closed = Fixture.server();
        String refused = closed.url("/ok");
        closed.stop();
        // Empty and null URLs are included. HttpToolsTest expects their listener never to be
        // called, so this await runs its full 5 s and both URLs print listener not called.
        String[] urls = {server.url("/ad.mp4"), server.url("/no-content"), server.url("/missing"), refused, "", null};
        Map<String, Boolean> results = new HashMap<>();
        for (String url : urls) HttpTools.fireUrl(url, ok -> results.put(url, ok));
        Fixture.await(() -> results.size() == urls.length);
        for (String url : urls) System.out.println("fireUrl(" + (url == null ? null : "\"" + url + "\"") + ") -> "
                + (results.containsKey(url) ? results.get(url) : "listener not called"));
        System.out.println("logged by HttpTools: " + ShadowLog.getLogsForTag("MeldeZo").stream().filter(l -> l.msg.contains("empty")).map(l -> l.msg).toList());
        server.stop();
    }

    private Fixture.Events load(boolean rewarded, String creative) throws Exception {
        // Strips the wrapper tags, opening and closing, so the printed creative keeps only VAST,
        // Ad, ClickThrough and MediaFile.
        System.out.println((rewarded ? "loadRewardedVideo: " : "loadInterstitial: ") + creative.replaceAll("</?(InLine|Creatives?|Linear|VideoClicks|MediaFiles)>", ""));
        Fixture.Events events = new Fixture.Events(true);
        JSONObject ad = new JSONObject().put("creative", creative).put("close_time", 5).put("autoclose", true);
        if (rewarded) vast.loadRewardedVideo(activity, ad, events);
        else vast.loadInterstitial(activity, ad, events);
        Fixture.await(() -> !events.list.isEmpty());
        return events;
    }

    private void play(String title, Fixture.Events events) {
        System.out.println("show: " + title);
        events.ad.show(activity);
        Intent start = shadowOf(activity).getNextStartedActivity();
        // No started activity means show launched no player, as when the media file is gone, so
        // there is nothing to click.
        if (start == null) return;
        System.out.println("  player started: type=" + start.getStringExtra(VASTActivity.EXTRA_TYPE) + " file=" + start.getStringExtra(VASTActivity.EXTRA_FILE));
        VASTActivity player = Robolectric.buildActivity(VASTActivity.class, start).setup().get();
        player.click();
        Intent browser = shadowOf(player).getNextStartedActivity();
        System.out.println("  browser: " + (browser == null ? "none" : browser.getAction() + " " + browser.getData()));
        player.complete();
    }
}
