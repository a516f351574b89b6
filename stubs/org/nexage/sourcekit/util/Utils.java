// Stand-in for the nexage VAST/MRAID renderer's helpers: opening a click-through in the browser.
package org.nexage.sourcekit.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {
    public static void openBrowser(Context context, String url, Runnable onOpened) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VASTLog.log(VASTLog.LOG_LEVEL.debug, "open " + url);
        context.startActivity(intent);
        onOpened.run();
    }
}
