/*
 * Unit tests for the push plug-in under Robolectric. They cover token registration from each
 * source, turning FCM data messages into notifications and Unity messages, click handling, metric
 * storage, and PushMessage/ActionButton parsing with their defaults. Before each test, start()
 * clears the default FirebaseApp and the manager singleton, and JUnit builds a new instance per
 * test, so the activity, service and notification shadow are fresh. The helpers initialized,
 * receive and click wrap the common steps. Unity output is read with Play.unity, which clears the
 * log, so each assertion covers only the messages since the previous drain.
 */
package com.eltenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.eltenix.core.utils.IOUtils;
import com.eltenix.push.ElteNixPushManager;
import com.eltenix.push.PushClient;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.data.metrics.EmptyPushMetricA;
import com.eltenix.push.firebase.DTDFcmMessagingService;
import com.eltenix.push.logic.PushClickReceiver;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.logic.notification.ActionType;
import com.eltenix.push.utils.MetricsSender;
import com.eltenix.push.utils.PushStorageUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The bracketed target-object part that starts each Unity log line; the method name and the
     * argument follow it.
     */
    static final String U = "[eltenix_AsyncOperationDispatcher] ";
    static final String BUTTONS = "{\"buttons\":[{\"id\":\"go\",\"text\":\"Go\",\"_url\":\"ex.org/a\"},{\"id\":\"bg\",\"text\":\"Later\",\"activationMode\":\"Background\",\"_share\":\"s\"}]}";
    Activity act = Robolectric.buildActivity(Activity.class).setup().get();
    Application app = act.getApplication();
    /**
     * A shadow over the app's NotificationManager, used to look up posted notifications by id and
     * to count them.
     */
    ShadowNotificationManager posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    ElteNixPushManager push;
    DTDFcmMessagingService fcm = Robolectric.setupService(DTDFcmMessagingService.class);

    @Before
    public void start() throws Exception {
        UnityPlayer.currentActivity = act;
        // Nulling FirebaseApp's static default app through reflection lets each test choose
        // whether Firebase is already running.
        Field f = FirebaseApp.class.getDeclaredField("defaultApp");
        f.setAccessible(true);
        f.set(null, null);
        Play.restart();
        push = ElteNixPushManager.getInstance();
    }

    /**
     * Inits with sender 5, registers a launcher activity "Main", waits until a registration id is
     * stored, then drains Unity so the test starts with an empty inbox.
     */
    void initialized() throws Exception {
        push.init("5");
        ComponentName main = new ComponentName(app, "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        Play.await(() -> !PushStorageUtils.getRegistrationId(app).isEmpty());
        Play.unity();
    }

    Notification receive(String... kv) throws Exception {
        fcm.onMessageReceived(new RemoteMessage(Play.map(kv)));
        // _k doubles as the notification id; parseInt throws if it is missing or not a number, so
        // receive suits only messages that post a notification.
        int id = Integer.parseInt(Play.map(kv).get("_k"));
        Play.await(() -> posted.getNotification(id) != null);
        return posted.getNotification(id);
    }

    /**
     * Skips the PendingIntent and calls PushClickReceiver.onReceive directly with the message and
     * button id extras; returns the first activity started, or null if none was.
     */
    Intent click(PushMessage message, String button) {
        new PushClickReceiver().onReceive(app, new Intent().putExtra(PushClient.MESSAGE_BUNDLE, message).putExtra(PushClient.BUTTON_ID_BUNDLE, button));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void registrationReachesUnityFromEachTokenSource() throws Exception {
        // With neither a sender id argument nor metadata, init fails at once with a single Unity
        // message.
        push.init(null);
        assertEquals(List.of(U + "onFailedToRegisteredForPushNotifications SenderId don't found. Push notification can't work."), Play.unity());
        Play.restart();
        Bundle meta = new Bundle();
        meta.putString("PUSH_SENDER_ID", "77");
        // Puts PUSH_SENDER_ID into the package's application metadata, so init(null) finds sender
        // 77 there.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        ElteNixPushManager.getInstance().init(null);
        // The FirebaseApp started by the plug-in is expected to use the package name as its
        // application id.
        assertEquals(app.getPackageName(), FirebaseApp.getInstance().getOptions().getApplicationId());
        Play.await(() -> !ShadowLog.getLogsForTag("Unity").isEmpty());
        String token = PushStorageUtils.getRegistrationId(app);
        // The token is expected to start with the sender id and a colon, here "77:".
        assertTrue(token.startsWith("77:"));
        String got = U + "onRegisteredForPushNotifications ";
        assertEquals(List.of(got + token), Play.unity());
        // Clearing the stored id while FirebaseApp already exists makes the next init(null) fetch
        // the same token again.
        PushStorageUtils.storeRegistrationId(app, "");
        Play.restart();
        ElteNixPushManager.getInstance().init(null);
        Play.await(() -> !ShadowLog.getLogsForTag("Unity").isEmpty());
        Play.restart();
        ElteNixPushManager.getInstance().init("9");
        fcm.onNewToken("t2");
        // The two reports of the same token come from the start with the cleared store and from
        // init("9") reusing the stored token; onNewToken then reports t2 and replaces the stored
        // id.
        assertEquals(List.of(got + token, got + token, got + "t2"), Play.unity());
        assertEquals("t2", PushStorageUtils.getRegistrationId(app));
        // pt records every token report, four here counting the first one drained earlier; po and
        // pr stay empty because no push arrived.
        assertEquals("{\"po\":[],\"pr\":[],\"pt\":[{\"token\":\"" + token + "\"},{\"token\":\"" + token + "\"},{\"token\":\"" + token + "\"},{\"token\":\"t2\"}]}", push.getPushData());
    }

    @Test
    public void dataMessagePostsNotificationAndTellsUnityTheCustomKeys() throws Exception {
        initialized();
        // Color 00FF00 is expected as 0xFF00FF00 with full alpha, _vibration false as the pattern
        // {0}, badge 3 as number, and the channel as "_eltenix".
        Notification n = receive("_k", "7", "title", "T", "alert", "A", "color", "00FF00", "priority", "HIGH", "_led", "FF0000",
                "_interactive", BUTTONS, "_vibration", "false", "badge", "3", "k", "v");
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0xFF00FF00, n.color);
        assertEquals(Notification.PRIORITY_HIGH, n.priority);
        assertEquals(0xFFFF0000, n.ledARGB);
        assertEquals("Go", n.actions[0].title);
        assertEquals(2, n.actions.length);
        assertArrayEquals(new long[]{0}, n.vibrate);
        assertEquals(3, n.number);
        assertEquals("_eltenix", n.getChannelId());
        // Of all the keys, only k reaches Unity; the recognised keys such as title, color, badge
        // and _interactive are left out.
        assertEquals(List.of(U + "onPushNotificationsReceived {\"k\":\"v\"}"), Play.unity());

        // A message without _k is expected to add exactly one FirebaseMessaging log line.
        fcm.onMessageReceived(new RemoteMessage(Play.map("k", "v")));
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseMessaging").size());
        // _h is read regardless of case. Hidden message 8 posts nothing, so only 7 stays counted,
        // yet it is recorded in po and sends {} to Unity.
        fcm.onMessageReceived(new RemoteMessage(Play.map("_k", "8", "_h", "TRUE")));
        Play.await(() -> push.getPushData().contains("\"po\":[{\"pushId\":8"));
        assertEquals(1, posted.size());
        assertEquals(List.of(U + "onPushNotificationsReceived {}"), Play.unity());
    }

    @Test
    public void customIconsOutliveAPushThatOpenedTheGame() throws Exception {
        // Icons set before a push that opened the game arrived through setIntent must still apply
        // to the next notification.
        push.setCustomSmallIcon("android:drawable/star_on");
        push.setCustomLargeIcon("android:drawable/star_big_on");
        push.setIntent(new Intent().putExtra(PushClient.MESSAGE_BUNDLE, new PushMessage(Play.map("_k", "3"))));
        Notification n = receive("_k", "4", "alert", "A");
        assertEquals(android.R.drawable.star_on, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
    }

    @Test
    public void clickOpensAppOncePerPushAndRunsItsAction() throws Exception {
        initialized();
        Notification n = receive("_k", "7", "_deeplink", "g://x", "k", "v");
        Play.unity();
        n.contentIntent.send();
        // The body tap cancels the notification, so the test waits until none is posted.
        Play.await(() -> posted.size() == 0);
        Intent launch = shadowOf(app).getNextStartedActivity();
        // The launch intent carries the deeplink as data and the message as an extra; Unity gets
        // actionType 3 with the deeplink as actionString.
        assertEquals("g://x", launch.getDataString());
        assertEquals(7, ((PushMessage) launch.getSerializableExtra(PushClient.MESSAGE_BUNDLE)).getSystemId());
        assertEquals(List.of(U + "onPushNotificationOpened {\"message\":{\"actionType\":3,\"k\":\"v\",\"actionString\":\"g:\\/\\/x\"}}"), Play.unity());
        // Handing the same launch intent back, as the game's activity would on start, must not
        // report the open again.
        push.setIntent(launch);
        assertTrue(Play.unity().isEmpty());

        PushMessage m = new PushMessage(Play.map("_k", "9", "_deeplink", "g://y", "_interactive", BUTTONS));
        Intent view = click(m, "go");
        assertEquals("http://ex.org/a", view.getDataString());
        launch = shadowOf(app).getNextStartedActivity();
        assertEquals("go", launch.getStringExtra(PushClient.BUTTON_ID_BUNDLE));
        assertNull(launch.getData());
        assertTrue(Play.unity().get(1).endsWith("\"action\":{\"actionType\":1,\"actionString\":\"ex.org\\/a\",\"id\":\"go\",\"text\":\"Go\"}}"));
        // For a push with _share that arrives on a cold start, an activity is started with the
        // text as EXTRA_TEXT.
        push.setIntent(new Intent().putExtra(PushClient.MESSAGE_BUNDLE, new PushMessage(Play.map("_k", "10", "_share", "hi"))));
        assertEquals("hi", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        push.setIntent(new Intent().putExtra(PushClient.MESSAGE_BUNDLE, new PushMessage(Play.map("_k", "12"))));
        // An open with no button is recorded in the metrics with button "".
        assertTrue(push.getPushData().matches(".*\\{\"pushId\":12,\"timestamp\":\\d+,\"button\":\"\"}.*"));
        Play.unity();
        // A background button starts no activity and sends nothing to Unity, but its open is
        // recorded first in po with button "bg".
        click(new PushMessage(Play.map("_k", "11", "_interactive", BUTTONS)), "bg");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(Play.unity().isEmpty());
        assertTrue(push.getPushData().matches("\\{\"po\":\\[\\{\"pushId\":11,[^}]*\"button\":\"bg\"}],.*"));
        // For a push with _api true, both clicks reach Unity as Opened messages.
        PushMessage api = new PushMessage(Play.map("_k", "9", "_api", "true"));
        click(api, null);
        click(api, null);
        assertEquals(2, Play.unity().stream().filter(x -> x.contains("Opened")).count());
    }

    @Test
    public void metricsDrainByCodeAndStorageKeepsArrivalOrder() throws Exception {
        // One stored metric, even an empty one, makes the first call return three empty arrays;
        // the next call returns {} once the store has been drained.
        MetricsSender.saveMetricToStorage(app, new EmptyPushMetricA());
        assertEquals("{\"po\":[],\"pr\":[],\"pt\":[]}", push.getPushData());
        assertEquals("{}", push.getPushData());
        // PushStorage keeps messages and action ids in separate queues in arrival order; a null id
        // pops as "".
        PushStorage storage = new PushStorage();
        storage.pushMessage(new PushMessage(Play.map("_k", "1")));
        storage.pushActionId(null);
        storage.pushMessage(new PushMessage(Play.map("_k", "2")));
        storage.pushActionId("b");
        assertEquals(1, storage.popMesage().getSystemId());
        assertEquals("", storage.popActionId());
        assertEquals("b", storage.popActionId());
        // Replacing the metrics storage file with a directory leaves nothing to read; getPushData
        // still returns {}.
        File metrics = new File(app.getFilesDir(), "MetricsSender" + IOUtils.VERSION_STORAGE);
        assertTrue(metrics.delete() && metrics.mkdir());
        MetricsSender.saveMetricToStorage(app, new EmptyPushMetricA());
        assertEquals("{}", push.getPushData());
    }

    @Test
    public void messageFieldsAndButtonsFollowTheirDefaultsAndPrecedence() throws Exception {
        // A non-numeric _k gives id 0. The defaults are LED 0 with 1000 ms on, not hidden, not
        // from the API, vibrating, badge -1, no actions, and actionType 0.
        PushMessage d = new PushMessage(Play.map("_k", "x"));
        assertEquals(0, d.getSystemId());
        assertEquals(0, d.getLed());
        assertEquals(1000, d.getLedOnMs());
        assertFalse(d.isHidden() || d.isApiSource());
        assertTrue(d.isVibrationEnabled());
        assertEquals(-1, d.getBadgeCount());
        assertTrue(d.getActions().isEmpty());
        assertEquals(0, d.ToJSON().getInt("actionType"));
        // An invalid _led falls back to 0. _api is case-sensitive, so TRUE counts as false. _url
        // wins over _share, and getData keeps only c, dropping the underscored keys and
        // google.sent_time.
        PushMessage p = new PushMessage(Play.map("_k", "5", "_led", "zz", "_offMs", "20", "_api", "TRUE", "_share", "s", "_url", "u", "c", "1", "google.sent_time", "2"));
        assertEquals(0, p.getLed());
        assertEquals(20, p.getLedOffMs());
        assertFalse(p.isApiSource());
        assertEquals(ActionType.URL, p.getActionType());
        assertEquals("u", p.getActionString());
        assertEquals(Play.map("c", "1"), p.getData());
        // In a button, _share wins over _deeplink, activationMode is matched ignoring case, and a
        // missing text serialises as "".
        ActionButton b = new ActionButton(new JSONObject("{\"id\":\"b\",\"_deeplink\":\"d\",\"_share\":\"s\",\"activationMode\":\"BACKGROUND\"}"));
        assertTrue(b.isBackground());
        assertEquals(ActionType.SHARE, b.getActionType());
        assertEquals("{\"actionType\":2,\"actionString\":\"s\",\"id\":\"b\",\"text\":\"\"}", b.ToJSON().toString());
    }
}
