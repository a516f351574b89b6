/*
 * Tests an analytics library under Robolectric. It checks session start and end messages collected
 * by Play.unity(), the lost-session marker written on pause and on crash, gzip posting kept until
 * a 200 answer, a one-time install referral, reading stored native user data, device facts and the
 * log switch. Before each test, start makes the activity UnityPlayer.currentActivity and calls
 * onApplicationStart with p1. The storage key p1_sessionData checked further down carries that
 * same prefix.
 */
package com.eltenix;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.eltenix.core.logic.UserStorage;
import com.eltenix.core.utils.ApplicationHelper;
import com.eltenix.core.utils.DeviceHelper;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.Logger;
import com.eltenix.nativedata.NativeDataLoader;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The prefix that begins each collected message, as the assertions show.
     */
    static final String U = "[eltenix_AsyncOperationDispatcher] ";
    /**
     * The activity is only created here; each test drives start, resume, pause and stop itself.
     */
    ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
    Activity act = game.get();

    @Before
    public void start() {
        UnityPlayer.currentActivity = act;
        DTDApplication.onApplicationStart("p1");
    }

    @Test
    public void activityStartAndStopReachUnityAndCountRunningActivities() {
        assertTrue(DTDApplication.isApplicationRunning());
        // One start/stop pair leaves the application running; only an extra onActivityStopped
        // brings it to not running.
        game.start().stop();
        List<String> got = Play.unity();
        assertEquals(U + "StartSession StartSession", got.get(0));
        // EndSession carries a ten-digit number.
        assertTrue(got.get(1).matches("\\Q" + U + "\\EEndSession \\d{10}"));
        assertTrue(DTDApplication.isApplicationRunning());
        DTDApplication.getDtdApplicationLifecycle().onActivityStopped(act);
        assertFalse(DTDApplication.isApplicationRunning());
    }

    @Test
    public void lostSessionIsWrittenAtPauseAndCrashReadOnceAndCleared() {
        game.start().resume().pause();
        // The marker can be read once, and a second read gives [].
        assertTrue(DTDApplication.readLostSession().matches("\\d{10}"));
        assertEquals("[]", DTDApplication.readLostSession());
        game.resume().pause();
        DTDApplication.removeLostSession();
        assertEquals("[]", DTDApplication.readLostSession());
        // Stopping and destroying after the pause leaves no marker to read.
        game.resume().pause().stop().destroy();
        assertEquals("[]", DTDApplication.readLostSession());

        Throwable[] passedOn = new Throwable[1];
        // A default handler is installed before onApplicationStart, so the crash handling has an
        // earlier handler to pass the exception on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        DTDApplication.onApplicationStart("p1");
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The crash reached the earlier handler and a new marker was written.
        assertSame(crash, passedOn[0]);
        assertTrue(DTDApplication.readLostSession().matches("\\d{10}"));
    }

    @Test
    public void requestIsPostedGzipAndKeptUntilAnswered200() throws Exception {
        List<byte[]> bodies = new CopyOnWriteArrayList<>();
        // The status is read on every request, so switching it to 200 later changes the next
        // answer.
        int[] status = {500};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> { bodies.add(x.getRequestBody().readAllBytes()); x.sendResponseHeaders(status[0], -1); x.close(); });
        server.start();
        DTDApplication.sendRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/e", "{\"a\":1}");
        Play.await(() -> bodies.size() == 1);
        assertEquals("{\"a\":1}", new String(new GZIPInputStream(new ByteArrayInputStream(bodies.get(0))).readAllBytes()));
        // After the 500 answer the body is kept in p1_sessionData.
        Play.await(() -> IOUtils.loadStorage(act, String.class, "p1_sessionData").contains("a"));
        status[0] = 200;
        // flushSessions sends the stored body again, and after the 200 answer the stored list is
        // emptied.
        DTDApplication.flushSessions();
        Play.await(() -> bodies.size() == 2);
        // Gives the background write time to finish before the storage is checked.
        Thread.sleep(300);
        Play.await(() -> true);
        server.stop(0);
        assertEquals("[]", IOUtils.loadStorage(act, String.class, "p1_sessionData"));
    }

    @Test
    public void referralIsReadOnce() {
        new InstallReceiver().onReceive(act, new Intent().putExtra("referrer", "utm_source=x"));
        // The referrer is returned once and an empty string after that.
        assertEquals("utm_source=x", InstallReceiver.getReferral());
        assertEquals("", InstallReceiver.getReferral());
    }

    @Test
    public void nativeDataPrefersAppFolderReadsOtherVersionsAndFallsBackToEmpty() throws Exception {
        // root is UsersStorages1 directly in the files directory, and own is the copy under the k
        // folder.
        File dir = act.getFilesDir(), root = new File(dir, "UsersStorages1"), own = new File(dir, "k/UsersStorages1");
        own.getParentFile().mkdirs();
        // With neither file present the result is {}.
        assertEquals("{}", NativeDataLoader.GetNativeData("k"));
        Files.write(root.toPath(), Play.serialized(Play.storage("r", "a", 1), false));
        assertTrue(NativeDataLoader.GetNativeData("k").contains("\"userId\":\"r\""));
        UserStorage s = Play.storage("u", "a", 2);
        s.dataStorage.put("b", Play.player(3));
        Files.write(own.toPath(), Play.serialized(s, true));
        // The copy in the own folder wins over the root file and is returned in full, with both
        // entries.
        assertEquals("{\"userId\":\"u\",\"dataStorage\":{\"a\":{\"level\":2,\"registredTime\":1700000002,\"tutorialSteps\":[1,2,2]},"
                + "\"b\":{\"level\":3,\"registredTime\":1700000003,\"tutorialSteps\":[1,2,3]}}}", NativeDataLoader.GetNativeData("k"));
        // Unreadable bytes in the own copy give {}, even though the root file still exists.
        Files.write(own.toPath(), new byte[]{1, 2, 3});
        assertEquals("{}", NativeDataLoader.GetNativeData("k"));
        NativeDataLoader.RemoveNativeData("k");
        assertFalse(root.exists() || own.exists());
    }

    @Test
    @Config(qualifiers = "fr-rFR-w360dp-h640dp-xxhdpi")
    public void deviceFactsComeFromTheDevice() {
        ShadowBuild.setModel("P7");
        ShadowBuild.setManufacturer("Maker");
        PackageInfo info = shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName());
        info.versionName = "2.1";
        info.versionCode = 21;
        act.getPackageManager().setInstallerPackageName(act.getPackageName(), "store");
        assertEquals(asList("fr_FR", "P7", "Maker", "2.1", 21, "store", 1920, 1080), asList(DeviceHelper.getLocale(), DeviceHelper.getDeviceModel(),
                DeviceHelper.getDeviceManufacturer(), ApplicationHelper.getApplicationVersion(), ApplicationHelper.getApplicationCodeVersion(),
                ApplicationHelper.getInstallSource(), DeviceUtils.getScreenResolutionMax(), DeviceUtils.getScreenResolutionMin()));
        // Root detection follows the build tags, and test-keys among them counts as rooted.
        ShadowBuild.setTags("release-keys");
        assertFalse(DeviceUtils.isRoot());
        ShadowBuild.setTags("dev,test-keys");
        assertTrue(DeviceUtils.isRoot());
        // Without an advertising id the result is an empty string, with ad tracking reported as
        // limited.
        assertEquals("", DeviceHelper.getAdvertisingId());
        assertTrue(DeviceHelper.isLimitAdTrackingEnabled());
        // The operator code is read only once READ_PHONE_STATE is granted, and an empty operator
        // gives 0.
        shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
        assertEquals(0, DeviceUtils.mobileOperator());
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(310260, DeviceUtils.mobileOperator());
        shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("");
        assertEquals(0, DeviceUtils.mobileOperator());
    }

    @Test
    public void logSwitchSilencesAllLevels() {
        // Cleared so that only this test's log lines are counted.
        ShadowLog.clear();
        Logger.setLogEnabled(false);
        Logger.d("a");
        Logger.e("b %d", 1);
        Logger.r("c");
        assertTrue(ShadowLog.getLogsForTag("ElteNix").isEmpty());
        Logger.setLogEnabled(true);
        // Messages are formatted, so %% comes out as a single %.
        Logger.e("b %d%%", 1);
        assertEquals("b 1%", ShadowLog.getLogsForTag("ElteNix").get(0).msg);
    }
}
