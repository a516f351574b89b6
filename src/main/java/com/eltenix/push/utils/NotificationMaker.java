/*
 * Turns an incoming push payload into a system notification on a background thread. doInBackground
 * takes a Context and then a Bundle or Map of parameters, wraps them in a PushMessage and reports
 * receipt to the push manager. A visible message is then posted as a notification whose tap
 * broadcasts a click action back to this app. A hidden message is reported as clicked straight
 * away. The notification id and the pending intent request code both come from the message's
 * system id, and the task always returns null.
 */
package com.eltenix.push.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.eltenix.core.utils.Logger;
import com.eltenix.push.ElteNixPushManager;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.notification.NotificationConstructor;

import java.util.HashMap;
import java.util.Map;

public class NotificationMaker extends AsyncTask<Object, Void, Notification> {

    /**
     * Fallback channel id. On Android O and later it is created when missing and used whenever the
     * message names no registered channel.
     */
    private static final String DEFAULT_CHANNEL = "_eltenix";

    @Override
    protected Notification doInBackground(Object... objects) {
        // The argument order is fixed: objects[0] must be the Context and objects[1] the raw push
        // data.
        Context context = (Context) objects[0];
        PushMessage message = new PushMessage(getCurrentParameters(objects[1]));
        int systemId = message.getSystemId();
        // Receipt is reported before any display decision, so it fires for hidden messages as
        // well.
        ElteNixPushManager.getInstance().onPushReceived(context, message);
        if (!message.isHidden()) {
            Intent intent = obtainIntent(context);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (intent != null) {
                intent.putExtra("com.eltenix.android.MESSAGE_BUNDLE", message);
                String messageChannel = message.getChannel();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The default channel is created only when it is absent. Its name comes from
                    // the app's default_notification_channel_name string if one is defined,
                    // otherwise from a fixed English label.
                    if (notificationManager != null && notificationManager.getNotificationChannel(DEFAULT_CHANNEL) == null) {
                        int defaultChannelNameId = context.getResources().getIdentifier("default_notification_channel_name",
                                "string", context.getPackageName());
                        String channelName = "General notifications";
                        if (defaultChannelNameId != 0) {
                            channelName = context.getString(defaultChannelNameId);
                        }
                        NotificationChannel notificationChannel = new NotificationChannel(DEFAULT_CHANNEL, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }
                // Below API 16 nothing is posted, although receipt has already been reported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Notification.Builder builder = getNotificationBuilder(context, notificationManager, messageChannel);
                    NotificationConstructor notificationConstructor = new NotificationConstructor(context);
                    notificationConstructor.fillNotification(builder, message);
                    // The request code is the system id, so each distinct id keeps its own pending
                    // intent and extras.
                    builder.setContentIntent(obtainPendingIntent(systemId, context, intent));
                    Notification notification = builder.build();
                    // Auto-cancel removes the notification once the user taps it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    if(notificationManager != null) {
                        try {
                            // Posting with an id that is already shown replaces that notification.
                            notificationManager.notify(systemId, notification);
                        }catch (SecurityException e) {
                            Logger.e("Please add VIBRATE permission into your AndroidManifest.xml\nhttps://android.googlesource.com/platform/frameworks/base/+/cc2e849");
                        }
                    }
                }
            }
        } else {
            // Hidden messages never reach the tray; the click callback is invoked at once with a
            // null third argument.
            ElteNixPushManager.getInstance().onPushClicked(context, message, null);
        }
        return null;
    }

    /**
     * On O and later, the message's channel is used only if it is already registered with the
     * notification manager; otherwise the default channel is used. Older versions get a builder
     * with no channel.
     */
    @NonNull
    private Notification.Builder getNotificationBuilder(Context context, NotificationManager notificationManager, String messageChannel) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (messageChannel != null && notificationManager != null && notificationManager.getNotificationChannel(messageChannel) != null) {
                builder = new Notification.Builder(context, messageChannel);
            } else {
                builder = new Notification.Builder(context, DEFAULT_CHANNEL);
            }
        } else {
            builder = new Notification.Builder(context);
        }
        return builder;
    }

    private PendingIntent obtainPendingIntent(int pushId, Context context, Intent intent) {
        //FLAG_UPDATE_CURRENT used to overwrite target intent extras with actual values
        return PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Intent obtainIntent(Context context) {
        Intent intent = new Intent();
        // Setting the package limits the click broadcast to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.setAction("com.eltenix.android.push.CLICKED");
        return intent;
    }

    /**
     * Bundle values are turned into text with String.valueOf, so a null value becomes the string
     * "null". Any other object is cast and copied as a map of strings.
     */
    private HashMap<String, String> getCurrentParameters(Object object) {
        HashMap<String, String> params = new HashMap<>();
        if (object instanceof Bundle) {
            Bundle data = (Bundle) object;
            for (String key : data.keySet()) {
                params.put(key, String.valueOf(data.get(key)));
            }
        } else {
            params = new HashMap<>((Map<? extends String, ? extends String>) object);
        }
        return params;
    }
}
