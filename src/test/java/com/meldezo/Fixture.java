/*
 * Builds the pieces the Vast and HttpTools tests combine: a local server whose temp root holds an
 * ad.mp4, VAST 2.0 XML pointing at that server's URLs, a listener that turns each ad callback into
 * a string, and a wait that pumps the Robolectric main looper. Tests load a creative, await the
 * first recorded event, then assert on the recorded list in order.
 */
package com.meldezo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldezo.sdk.AdError;
import com.meldezo.sdk.FullScreenAd;
import com.meldezo.sdk.FullScreenAdListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LocalServer;

/** Shared by the meldezo tests and example: a server holding ad.mp4, VAST creatives, waiting, events. */
public class Fixture {
    public static LocalServer server() throws Exception {
        // Each call gets its own temp root, so two servers never share files.
        File root = Files.createTempDirectory("vast").toFile();
        Files.write(new File(root, "ad.mp4").toPath(), "video bytes".getBytes());
        return new LocalServer(root);
    }

    public static String creative(String media, String click) {
        // A null media or click drops the whole element, which lets tests build creatives without
        // a media file or without a click-through; both values are inserted unescaped.
        return "<VAST version=\"2.0\"><Ad><InLine><Creatives><Creative><Linear>"
                + (click == null ? "" : "<VideoClicks><ClickThrough>" + click + "</ClickThrough></VideoClicks>")
                + (media == null ? "" : "<MediaFiles><MediaFile type=\"video/mp4\">" + media + "</MediaFile></MediaFiles>")
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /** Idles the main looper until done holds, for at most 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The loop body runs at least once, so a condition that is already true still costs one 20
        // ms sleep and one idle. The sleep gives background work time to post before the looper is
        // idled. After 5 s it returns without failing, so callers must check the outcome
        // themselves.
        long end = System.currentTimeMillis() + 5000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** Records (and with print, prints) each FullScreenAdListener event. */
    public static class Events implements FullScreenAdListener {
        public final List<String> list = new ArrayList<>();
        public FullScreenAd ad;
        private final boolean print;

        public Events(boolean print) {
            this.print = print;
        }

        private void add(String event) {
            list.add(event);
            if (print) System.out.println("  event: " + event);
        }

        public void onFullScreenAdLoaded(FullScreenAd fullScreenAd) {
            ad = fullScreenAd;
            add("loaded " + fullScreenAd.getClass().getSimpleName());
        }

        public void onFullScreenAdFailedToLoad(AdError error) { add("failedToLoad " + error); }

        public void onFullScreenAdShown() { add("shown"); }

        public void onFullScreenAdFailedToShow(AdError error) { add("failedToShow " + error); }

        public void onFullScreenAdCompleted() { add("completed"); }

        public void onFullScreenAdClosed(boolean isFinished) { add("closed finished=" + isFinished); }

        public void onFullScreenAdClicked() { add("clicked"); }
    }
}
