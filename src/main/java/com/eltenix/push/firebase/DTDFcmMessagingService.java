/*
 * Handles Firebase Cloud Messaging callbacks. Data messages with the "_k" key, which PushMessage
 * parses as its numeric id, go to NotificationMaker; any other message goes to the base service.
 * On a new token, the listener held by ElteNixPushManager is told first. The token is then stored
 * through PushStorageUtils and saved as a TokenSend metric through MetricsSender.
 */
package com.eltenix.push.firebase;

import com.eltenix.push.ElteNixPushManager;
import com.eltenix.push.data.metrics.TokenSend;
import com.eltenix.push.utils.MetricsSender;
import com.eltenix.push.utils.NotificationMaker;
import com.eltenix.push.utils.PushStorageUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class DTDFcmMessagingService extends FirebaseMessagingService {

    private static final String DTDFlag = "_k";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> pushData = remoteMessage.getData();
        // Only the key's presence is checked; its value is not read here.
        if (pushData.containsKey(DTDFlag)) {
            sendNotification(pushData);
        }
        else
            super.onMessageReceived(remoteMessage);
    }

    public void onNewToken(String token) {
        sendRegistrationToListener(token);
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToListener(String token) {
        // getListener() is used without a null check, so a listener must be set before a token
        // arrives.
        ElteNixPushManager.getInstance().getListener().onRegisteredForPushNotifications(token);
    }

    private void sendRegistrationToServer(String token) {
        PushStorageUtils.storeRegistrationId(this, token);
        MetricsSender.saveMetricToStorage(this, new TokenSend(token));
    }

    private void sendNotification(final Map<String, String> bundle) {
        NotificationMaker nm = new NotificationMaker();
        // The service itself is passed as the context, along with the raw data map.
        nm.execute(this, bundle);

    }

}
