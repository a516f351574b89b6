package com.eltenix.push;

import android.support.annotation.Nullable;

import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.notification.ActionButton;

import java.util.Map;

/**
 * Listener for working with push notifications.
 */
public interface PushListener {

    /**
     * Calls when device has successfully registered for FCM
     *
     * @param registrationID FCM registration ID.
     */
    void onRegisteredForPushNotifications(String registrationID);

    /**
     * Calls when occurred error while device registration
     *
     * @param error Error description
     */
    void onFailedToRegisteredForPushNotifications(String error);

    /**
     * Calls when received push notification.
     *
     * @param message Notification data
     */
    void onPushNotificationsReceived(final Map<String, String> message);

    /**
     * Calls when user opens or clicks notification. If you have not set listener these messages will be stored.
     *
     * @param message       Notification data
     * @param actionToExecute ActionButton with destination type. Can be null.
     */
    void onPushNotificationOpened(final PushMessage message, @Nullable final ActionButton actionToExecute);
}
