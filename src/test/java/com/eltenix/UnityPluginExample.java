/*
 * Drives the analytics side of the plug-in in one scripted run, printing each call's result and
 * the Unity messages it caused. It walks an activity through its lifecycle around DTDApplication's
 * session calls. It then sends events to a local HTTP server to show requests stored on a 500
 * answer and flushed on 200, and delivers an install-referrer broadcast. Next it reads saved user
 * storages through NativeDataLoader and queries the app and device helpers after seeding their
 * inputs. Every step shares one activity and its files directory, so their order matters; nothing
 * is asserted.
 */
package com.eltenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.eltenix.core.logic.UserStorage;
import com.eltenix.core.utils.ApplicationHelper;
import com.eltenix.core.utils.DeviceHelper;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.Logger;
import com.eltenix.nativedata.NativeDataLoader;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import standin.LocalServer;

/** Plays Unity around the plug-in's analytics side and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginExample {
    /**
     * Play.unity clears the log after reading, so each step lists only its own Unity messages.
     */
    static void show(String what, Object result) {
        System.out.println(what + " -> " + result);
        for (String m : Play.unity()) System.out.println("    Unity got: " + m);
    }

    @Test
    public void playUnity() throws Exception {
        // The activity is only created, so onApplicationStart runs before it is started and
        // resumed.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        Activity activity = game.get();
        UnityPlayer.currentActivity = activity;

        // "proj-42" also prefixes the storage key "proj-42_sessionData" that is read later.
        DTDApplication.onApplicationStart("proj-42");
        show("isApplicationRunning", DTDApplication.isApplicationRunning());
        game.start().resume();
        show("activity started", "");
        game.pause();
        show("paused; readLostSession", DTDApplication.readLostSession());
        // A second read shows whether the first read used up the lost session.
        show("readLostSession again", DTDApplication.readLostSession());
        game.resume().pause();
        // removeLostSession runs after another resume and pause, so the next read shows what
        // removal leaves.
        DTDApplication.removeLostSession();
        show("paused, removeLostSession; readLostSession", DTDApplication.readLostSession());
        game.resume().pause().stop();
        show("activity stopped; isApplicationRunning", DTDApplication.isApplicationRunning());
        game.destroy();
        // The activity is destroyed after a pause and stop, and the lost session is read once
        // more.
        show("destroyed after a pause; readLostSession", DTDApplication.readLostSession());

        // LocalServer serves from a temporary directory, collects what it receives in order, and
        // setStatus changes the answer code for a path.
        LocalServer server = new LocalServer(Files.createTempDirectory("www").toFile());
        String url = server.url("/api/v1/events");
        DTDApplication.sendRequest(url, "{\"e\":\"level_up\",\"level\":7}");
        Play.await(() -> server.received.size() == 1);
        DTDApplication.sendRequest(url, "{\"e\":\"purchase\",\"sku\":\"gems_500\"}");
        Play.await(() -> server.received.size() == 2);
        // With 500 answered, the request is expected to land in stored session data; the polling
        // waits until session_end shows up there.
        server.setStatus("/api/v1/events", 500);
        DTDApplication.sendRequest(url, "{\"e\":\"session_end\"}");
        Play.await(() -> IOUtils.loadStorage(activity, String.class, "proj-42_sessionData").contains("session_end"));
        show("answered 500; stored requests", IOUtils.loadStorage(activity, String.class, "proj-42_sessionData"));
        server.setStatus("/api/v1/events", 200);
        // Four received requests in all: two accepted, the one answered with 500, and its resend
        // by flushSessions.
        DTDApplication.flushSessions();
        Play.await(() -> server.received.size() == 4);
        // The pause and an extra looper pass give the plug-in time to rewrite storage after the
        // last answer, before it is printed.
        Thread.sleep(300);
        Play.await(() -> true);
        show("flushSessions with 200; stored requests", IOUtils.loadStorage(activity, String.class, "proj-42_sessionData"));
        show("server received", String.join("\n    ", server.received));
        server.stop();

        // The broadcast is addressed to this package; one looper pass delivers it.
        activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(activity.getPackageName()).putExtra("referrer", "utm_source=ads&utm_campaign=spring"));
        Play.await(() -> true);
        show("getReferral", InstallReceiver.getReferral());
        // A second read shows whether the referral is kept after it has been read once.
        show("getReferral again", "\"" + InstallReceiver.getReferral() + "\"");

        File files = activity.getFilesDir();
        new File(files, "app-7").mkdirs();
        // A root storage file and a per-app file under app-7; the per-app bytes claim
        // serialVersionUID 4.
        Files.write(new File(files, "UsersStorages1").toPath(), Play.serialized(Play.storage("root-user", "solo", 1), false));
        show("GetNativeData from the root file", NativeDataLoader.GetNativeData("app-7"));
        UserStorage two = Play.storage("user-17", "knight", 12);
        two.dataStorage.put("mage", Play.player(3));
        Files.write(new File(files, "app-7/UsersStorages1").toPath(), Play.serialized(two, true));
        show("GetNativeData, per-app file saved with serialVersionUID 4", NativeDataLoader.GetNativeData("app-7"));
        // "other" has no directory of its own, so only the root file can apply.
        show("GetNativeData for an app without its own file (root file)", NativeDataLoader.GetNativeData("other"));
        NativeDataLoader.RemoveNativeData("app-7");
        // Prints whether each of the two files still exists after removal.
        show("RemoveNativeData; files left", new File(files, "UsersStorages1").exists() + " " + new File(files, "app-7/UsersStorages1").exists());
        show("GetNativeData with no file", NativeDataLoader.GetNativeData("app-7"));
        // Bytes that are not a serialized object, to show the result for a broken file.
        Files.write(new File(files, "app-7/UsersStorages1").toPath(), "not a storage".getBytes());
        show("GetNativeData of a broken file", NativeDataLoader.GetNativeData("app-7"));

        // Seeds the Android ID, the installer, network operator 25001 and READ_PHONE_STATE before
        // the helpers read them.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("25001");
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        show("ApplicationHelper install source, bundle, version, code", ApplicationHelper.getInstallSource() + ", "
                + ApplicationHelper.getApplicationBundle() + ", \"" + ApplicationHelper.getApplicationVersion() + "\", " + ApplicationHelper.getApplicationCodeVersion());
        show("DeviceHelper locale, tz offset, model, maker, OS", DeviceHelper.getLocale() + ", " + DeviceHelper.getTimeZoneOffset() + ", "
                + DeviceHelper.getDeviceModel() + ", " + DeviceHelper.getDeviceManufacturer() + ", " + DeviceHelper.getDeviceOSVersion());
        show("DeviceHelper advertising id on the main thread", "\"" + DeviceHelper.getAdvertisingId() + "\"");
        String[] ad = new String[2];
        // A separate thread stands in for Unity's thread; join waits for it, so both array slots
        // are filled before printing.
        Thread unityThread = new Thread(() -> { ad[0] = DeviceHelper.getAdvertisingId(); ad[1] = "" + DeviceHelper.isLimitAdTrackingEnabled(); });
        unityThread.start();
        unityThread.join();
        show("DeviceHelper advertising id, limit tracking on Unity's thread", ad[0] + ", " + ad[1]);
        show("DeviceUtils android id, hardware token, operator", DeviceUtils.getAndroidID() + ", " + DeviceUtils.getHardwareToken() + ", " + DeviceUtils.mobileOperator());
        show("DeviceUtils screen max/min, dpi", DeviceUtils.getScreenResolutionMax() + "/" + DeviceUtils.getScreenResolutionMin() + ", " + DeviceUtils.getScreenDpi());
        // isRoot is printed with the default build tags, then again after they are set to
        // test-keys.
        show("DeviceUtils isRoot with tags " + Build.TAGS, DeviceUtils.isRoot());
        ShadowBuild.setTags("test-keys");
        show("DeviceUtils isRoot with tags test-keys", DeviceUtils.isRoot());

        InstallReceiver.getReferral();
        show("ElteNix log lines of getReferral while logging on", ShadowLog.getLogsForTag("ElteNix").size());
        ShadowLog.clear();
        // The count is repeated with logging off after a clear; logging is switched back on so the
        // static setting does not carry into later code.
        Logger.setLogEnabled(false);
        InstallReceiver.getReferral();
        show("ElteNix log lines after setLogEnabled(false)", ShadowLog.getLogsForTag("ElteNix").size());
        Logger.setLogEnabled(true);
    }
}
