/*
 * Tests HttpTools.fireUrl against the local server. The listener gets true for 200 and 204
 * answers, false for a missing path or a stopped server, and is never called for null or empty
 * URLs. fire() clears the shared list, fires the URL, waits, and returns the first reported value.
 */
package com.meldezo.sdk.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldezo.Fixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HttpToolsTest {
    private final List<Boolean> results = new ArrayList<>();

    private boolean fire(String url) throws InterruptedException {
        results.clear();
        HttpTools.fireUrl(url, results::add);
        // If the listener never runs, await gives up after 5 s and get(0) throws
        // IndexOutOfBoundsException, which fails the test.
        Fixture.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void firesGetAndReportsSuccess() throws Exception {
        LocalServer server = Fixture.server();
        assertTrue(fire(server.url("/ad.mp4")));
        assertTrue(server.received.contains("GET /ad.mp4 "));
        server.stop();
    }

    @Test
    public void onlyOkAndNoContentSucceed() throws Exception {
        LocalServer server = Fixture.server();
        server.setStatus("/empty", 204);
        assertTrue(fire(server.url("/empty")));
        assertFalse(fire(server.url("/missing")));
        server.stop();
        assertFalse(fire(server.url("/ad.mp4")));
    }

    @Test
    public void nullOrEmptyUrlNeverCallsListener() throws Exception {
        HttpTools.fireUrl(null, results::add);
        HttpTools.fireUrl("", results::add);
        // Waits 300 ms and idles the looper once, so that any stray callback would have landed
        // before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}
