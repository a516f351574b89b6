// Stand-in for Play services' AdvertisingIdClient (an AAR): an id derived from the device's ANDROID_ID and
// the package, the limit flag from the secure setting; like the real one it refuses the main thread.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + "/" + context.getPackageName();
        boolean limit = Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
        return new Info(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString(), limit);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
