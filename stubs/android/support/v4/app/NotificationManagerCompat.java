// Stand-in for support-v4's NotificationManagerCompat (an AAR): hands on to the platform NotificationManager.
package android.support.v4.app;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager manager;

    private NotificationManagerCompat(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat(context);
    }

    /**
     * Cancels only through the platform manager, unlike the support library, which also notifies
     * side-channel listeners on old platform versions.
     */
    public void cancel(int id) {
        manager.cancel(id);
    }
}
