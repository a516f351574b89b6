// Stand-in for Firebase's FirebaseApp (an AAR): the default app of the process, started with its options;
// starting it hands the instance's token to the app's messaging service (onNewToken), as Firebase does.
package com.google.firebase;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.lang.reflect.Method;
import java.util.List;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        // In this stub, calling initializeApp again replaces the default app and sends the token
        // again. Firebase instead throws IllegalStateException because the default app already
        // exists.
        defaultApp = new FirebaseApp(context.getApplicationContext(), options);
        defaultApp.sendNewToken();
        return defaultApp;
    }

    /** Creates the service that the manifest declares for MESSAGING_EVENT and gives it the token. */
    private void sendNewToken() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(event, 0);
        if (services.isEmpty()) {
            return;
        }
        final String name = services.get(0).serviceInfo.name;
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                try {
                    FirebaseMessagingService service = (FirebaseMessagingService) Class.forName(name).getDeclaredConstructor().newInstance();
                    Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                    attach.setAccessible(true);
                    attach.invoke(service, context);
                    service.onNewToken(result.getToken());
                } catch (ReflectiveOperationException e) {
                    Log.e("FirebaseApp", "messaging service " + name + " not started", e);
                }
            }
        });
    }

    public static FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
