/*
 * Runs the SDK end to end under Robolectric against a local server that serves a canned native
 * waterfall and two generated PNG images. server() writes the waterfall and images into a temp
 * directory and points AppodealSettings.adServerUrl at the server, so it runs before
 * Appodeal.initialize. The test prints every available ad, fires an impression and a click on the
 * first one, and waits for the click's started activity. It then advances the main looper past the
 * 60-second expiration to watch the storage refill. NativeAdsTest reuses await, server, AD and
 * WATERFALL.
 */
package com.appodeal.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.LocalServer;

/**
 * Plays the host app: initializes the SDK against the local ad server, shows and clicks an ad and
 * lets the loaded ads expire.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

    /**
     * Polls up to 500 rounds, sleeping 10 ms and draining the main looper each round, so work
     * posted to the main thread can run between checks. If the condition never holds it returns
     * after about 5 s without throwing, and the caller's own assertion reports the failure.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static LocalServer server(String waterfall) throws Exception {
        File root = Files.createTempDirectory("adserver").toFile();
        // The two blank images differ in size, 8x8 for the icon and 32x16 for the main image, so a
        // test can tell from the bitmap width which one was loaded.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(root, "icon.png"));
        ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", new File(root, "image.png"));
        LocalServer server = new LocalServer(root);
        // Asset URLs can only be known once the server exists, so every SERVER token is replaced
        // with its base URL before the file named native is written. The tests count the POST
        // /native requests that reach this server.
        Files.write(new File(root, "native").toPath(), waterfall.replace("SERVER", server.url("")).getBytes());
        // The tests in this document always set this before calling Appodeal.initialize.
        AppodealSettings.adServerUrl = server.url("");
        return server;
    }

    /**
     * One native ad in single-quoted JSON. The first %s is the title and the second is the tail of
     * the click-through URL.
     */
    static final String AD = "{'title':'%s','description':'Two words','icon_url':'SERVER/icon.png','image_url':'SERVER/image.png','url':'https://example.org/%s'}";
    /**
     * The first entry carries no ads. The second has three ads, a 60-second expiration and a
     * click-tracking URL, and its third ad has an empty title. Quotes are converted only after
     * formatting, so the embedded AD copies become valid JSON too.
     */
    static final String WATERFALL = ("{'placement':{'id':7,'name':'default'},'ads':[{'status':'facebook','id':'fb-1','ecpm':3.5},"
            + "{'status':'inner-active','id':'ia-1','ecpm':2.0,'expiration_time':60,'click_url':'SERVER/track/click','ads':["
            + String.format(AD, "First", "first") + "," + String.format(AD, "Second", "second") + "," + String.format(AD, "", "untitled")
            + "]}]}").replace('\'', '"');

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalServer server = server(WATERFALL);
        // The callbacks only print, so the output shows the order of events.
        Native.callbacks = new NativeCallbacks() {
            public void onNativeLoaded() { System.out.println("onNativeLoaded"); }
            public void onNativeFailedToLoad() { System.out.println("onNativeFailedToLoad"); }
            public void onNativeShown(NativeAd ad) { System.out.println("onNativeShown " + ((NativeAdData) ad).getTitle()); }
            public void onNativeClicked(NativeAd ad) { System.out.println("onNativeClicked " + ((NativeAdData) ad).getTitle()); }
            public void onNativeExpired() { System.out.println("onNativeExpired"); }
        };
        Appodeal.initialize(activity, "example-app-key");
        com.appodeal.ads.networks.NetworkLines.print(activity);
        NativeAdStorage storage = Appodeal.getNativeAdStorage();
        // Loading is asynchronous; this waits until the storage holds at least one ad.
        await(() -> !storage.availableAds.isEmpty());
        for (NativeAd ad : storage.availableAds) {
            NativeAdData data = (NativeAdData) ad;
            System.out.printf("available: %s, icon %s, image %sx%s%n", data.getTitle(), data.getIconUrl(),
                    data.getImageBitmap().getWidth(), data.getImageBitmap().getHeight());
        }
        NativeAd first = storage.availableAds.get(0);
        // The impression comes before the click, which is the order NativeAdsTest uses for show,
        // finish and click reporting.
        first.onImpression();
        first.onAdClick();
        // The click opens the ad's url as a started activity, and Robolectric records it instead
        // of launching it.
        await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        System.out.println("opened " + opened.getData());
        System.out.println("revenue " + com.appodeal.ads.session.SessionManager.getInstance().getCurrentSession().getRevenue());

        // 61 s is one second past the entry's expiration_time of 60, so the expiry fires and a new
        // waterfall is requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // More than one POST /native means the reload request went out.
        await(() -> server.received.stream().filter(line -> line.startsWith("POST /native")).count() > 1);
        System.out.println("available after expiry: " + storage.availableAds.size());
        // This waits for the refill before stopping the server, so the reload does not hit a
        // closed port.
        await(() -> !storage.availableAds.isEmpty());
        server.stop();
    }
}
