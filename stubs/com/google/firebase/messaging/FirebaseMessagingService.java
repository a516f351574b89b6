// Stand-in for Firebase's FirebaseMessagingService (an AAR): the service FCM hands messages and new tokens
// to; the base handling only logs the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
        Log.i("FirebaseMessaging", "base onMessageReceived " + message.getData());
    }

    /** Called with each new token of this app instance; the base handling does nothing. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
