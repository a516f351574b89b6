// Stand-in for Firebase's FirebaseInstanceId (an AAR): the token of the default app, derived from its
// sender id and package; getInstance throws while no default app is started.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

public class FirebaseInstanceId {
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    public Task<InstanceIdResult> getInstanceId() {
        FirebaseOptions options = app.getOptions();
        String seed = options.getGcmSenderId() + "/" + app.getApplicationContext().getPackageName();
        return new Task<>(new InstanceIdResult(options.getGcmSenderId() + ":" + Integer.toHexString(seed.hashCode())));
    }
}
