/*
 * Drives the push plug-in through one scripted session under Robolectric, acting as both the Unity
 * host and Android. After each step it prints the result, the Unity messages and the activities
 * that step caused. All steps share one Application, its NotificationManager shadow and the
 * manager singleton, which Play.restart clears to simulate each new app start. The order therefore
 * matters: the init variants come first, then FCM messages, then taps and setIntent calls, and
 * getPushData last. Nothing is asserted; the printed output is the result.
 */
package com.eltenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.eltenix.push.ElteNixPushManager;
import com.eltenix.push.PushClient;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.firebase.DTDFcmMessagingService;
import com.eltenix.push.utils.PushStorageUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/** Plays Unity and Android around the plug-in's push side and prints what came back. */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
    /**
     * Two buttons, reused by messages 501 and 503 and shown as actions[0] and actions[1]: "open"
     * carries a _url, and "later" asks for background activation.
     */
    static final String BUTTONS = "{\"buttons\":[{\"id\":\"open\",\"text\":\"Open chest\",\"_url\":\"example.org/chest\"},"
            + "{\"id\":\"later\",\"text\":\"Later\",\"activationMode\":\"background\"}]}";
    Application app;
    NotificationManager notifications;

    /**
     * Play.unity clears the Unity log tag, so each call lists only the messages sent since the
     * previous step.
     */
    void show(String what, Object result) {
        System.out.println(what + " -> " + result);
        for (String m : Play.unity()) System.out.println("    Unity got: " + m);
        // Pops each activity started since the last call and prints its data URI, button id,
        // message extra and shared text; the loop ends when the shadow's queue returns null.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("    Android started: " + i + " " + (i.getData() != null ? "data=" + i.getData() + " " : "")
                    + "button=" + i.getStringExtra(PushClient.BUTTON_ID_BUNDLE) + " message=" + i.getSerializableExtra(PushClient.MESSAGE_BUNDLE)
                    + " text=" + i.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void playUnityAndAndroid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points Unity's static current activity at the Robolectric activity before any plug-in
        // call is made.
        UnityPlayer.currentActivity = activity;
        app = activity.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Adds a component with a MAIN/LAUNCHER filter to the shadow package manager, so queries
        // for this package's launcher activity resolve to it.
        ComponentName launcher = new ComponentName(app, "com.unity3d.player.UnityPlayerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);

        // No sender id argument and no PUSH_SENDER_ID metadata: the failure reaches Unity at once,
        // so there is no await.
        ElteNixPushManager.getInstance().init(null);
        show("init(null), no PUSH_SENDER_ID, Firebase not started", "");
        // Play.restart nulls the singleton, so the next getInstance builds a fresh manager, as a
        // new process would.
        Play.restart();
        ElteNixPushManager.getInstance().init("8245371");
        // Registration reports asynchronously, so the main looper is polled until a Unity message
        // appears, for at most 5 s.
        Play.await(() -> ShadowLog.getLogsForTag("Unity").size() > 0);
        show("next start: init(\"8245371\"); Firebase started by PushClient with sender id", FirebaseApp.getInstance().getOptions().getGcmSenderId());
        Play.restart();
        // Clearing the stored registration id makes this start look like a fresh install, so a
        // token has to be obtained again.
        PushStorageUtils.storeRegistrationId(app, "");
        // Here the host starts Firebase itself with sender 911 before init(null), instead of
        // passing a sender id.
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder().setApplicationId("1:911:android:game").setGcmSenderId("911").build());
        ElteNixPushManager.getInstance().init(null);
        Play.await(() -> ShadowLog.getLogsForTag("Unity").size() > 0);
        show("new install: host started Firebase (sender 911), init(null)", "");
        Play.restart();
        // A token is stored by now, so nothing is awaited and show prints only what init reports
        // straight away.
        ElteNixPushManager.getInstance().init("8245371");
        show("next start: init with a stored token", "");
        // setupService creates the FCM service as Android would; its callbacks are then called
        // directly.
        DTDFcmMessagingService fcm = Robolectric.setupService(DTDFcmMessagingService.class);
        fcm.onNewToken("rotated-token-2");
        show("Android: onNewToken(rotated-token-2)", "");

        // Icons are given as resource names; the result is checked by comparing the small icon id
        // with android.R.drawable.star_on.
        ElteNixPushManager.getInstance().setCustomSmallIcon("android:drawable/star_on");
        ElteNixPushManager.getInstance().setCustomLargeIcon("android:drawable/star_big_on");
        // _k 501 becomes the notification id later passed to getNotification; the plain keys level
        // and reward are the custom data.
        fcm.onMessageReceived(new RemoteMessage(Play.map("_k", "501", "title", "Daily reward", "alert", "Your chest is ready",
                "color", "FF8800", "priority", "high", "_led", "00FF00", "_interactive", BUTTONS, "level", "7", "reward", "gems")));
        Play.await(() -> shadowOf(notifications).size() == 1);
        Notification n = shadowOf(notifications).getNotification(501);
        show("Android: FCM message 501; notification", n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT)
                + ", colour " + Integer.toHexString(n.color) + ", priority " + n.priority + ", actions " + n.actions[0].title + " + " + n.actions[1].title
                + ", LED " + Integer.toHexString(n.ledARGB) + ", small icon is star_on " + (n.getSmallIcon().getResId() == android.R.drawable.star_on)
                + ", large icon " + (n.getLargeIcon() != null));
        // This message has no _k; the printed line is the first one logged under the
        // FirebaseMessaging tag.
        fcm.onMessageReceived(new RemoteMessage(Play.map("from", "other-sdk", "promo", "x")));
        show("Android: message without _k; base service log", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
        // _h=true marks 502 as hidden: it reaches Unity but posts nothing, so the count printed
        // still covers only 501.
        fcm.onMessageReceived(new RemoteMessage(Play.map("_k", "502", "_h", "true", "silent_sync", "inventory")));
        Play.await(() -> ShadowLog.getLogsForTag("Unity").size() > 0);
        show("Android: hidden message 502; notifications held", shadowOf(notifications).size());

        // Sending the action's PendingIntent plays a tap on "open"; await with a condition that is
        // always true runs the looper exactly once, which delivers it.
        n.actions[0].actionIntent.send();
        Play.await(() -> true);
        show("Android: button 'open' of 501 tapped; notifications held", shadowOf(notifications).size());
        // A launch intent for 501, which the tap already opened, shows whether Unity hears of 501
        // a second time.
        ElteNixPushManager.getInstance().setIntent(new Intent(app, Activity.class).putExtra(PushClient.MESSAGE_BUNDLE,
                new PushMessage(Play.map("_k", "501", "title", "Daily reward"))));
        show("Unity: setIntent with the launch intent of 501 again", "");

        fcm.onMessageReceived(new RemoteMessage(Play.map("_k", "503", "alert", "Guild war", "_deeplink", "mygame://war/3", "_interactive", BUTTONS)));
        Play.await(() -> shadowOf(notifications).size() == 1);
        Notification war = shadowOf(notifications).getNotification(503);
        // Drains the Unity messages caused by receiving 503, so the next show lists only the
        // effects of the tap.
        Play.unity();
        // actions[1] is the background button "later"; PushTest expects such a tap to start no
        // activity and to send nothing to Unity.
        war.actions[1].actionIntent.send();
        Play.await(() -> true);
        show("Android: background button 'later' of 503 tapped; notifications held", shadowOf(notifications).size());
        fcm.onMessageReceived(new RemoteMessage(Play.map("_k", "504", "alert", "Arena opens", "_deeplink", "mygame://arena")));
        Play.await(() -> shadowOf(notifications).size() == 1);
        Play.unity();
        // contentIntent plays a tap on the body of 504, whose _deeplink PushTest expects to become
        // the data of the launch intent.
        shadowOf(notifications).getNotification(504).contentIntent.send();
        Play.await(() -> true);
        show("Android: body of 504 tapped; notifications held", shadowOf(notifications).size());
        // A cold start: the push arrives only through setIntent, and _share should start an
        // activity that carries the text as EXTRA_TEXT.
        ElteNixPushManager.getInstance().setIntent(new Intent(app, Activity.class).putExtra(PushClient.MESSAGE_BUNDLE,
                new PushMessage(Play.map("_k", "505", "alert", "Tell friends", "_share", "I reached level 7!"))));
        show("Unity: setIntent with a cold-start intent carrying push 505", "");

        // The first call returns the collected po/pr/pt metrics; the second shows that they have
        // been drained.
        show("getPushData", ElteNixPushManager.getInstance().getPushData());
        show("getPushData again", ElteNixPushManager.getInstance().getPushData());
    }
}
