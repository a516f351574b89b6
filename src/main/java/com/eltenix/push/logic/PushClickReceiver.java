/*
 * Handles taps on notification action buttons that arrive as broadcasts with action ACTION_CLICK.
 * onReceive reads the PushMessage and button id from the extras that NotificationConstructor
 * attaches, then finds the button with getClickedButton. A background button only records a
 * PushOpen metric. Any other tap launches the app's launcher activity through startMainActivity,
 * carrying the message, the button id and a deep link from getDeepLink. Either way, the
 * notification is then cancelled by the message's system id and the notification shade is
 * collapsed.
 */
package com.eltenix.push.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;

import com.eltenix.push.ElteNixPushManager;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.data.metrics.PushOpen;
import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.logic.notification.ActionType;
import com.eltenix.push.utils.MetricsSender;

public class PushClickReceiver extends BroadcastReceiver {

   public static final String ACTION_CLICK = "com.eltenix.android.push.CLICKED";
   public static final String TAG = "ActionButtonService";

   @Override
   public void onReceive(Context context, Intent intent) {
      // Without the message nothing happens: no activity starts and the notification is not
      // cancelled.
      PushMessage message = (PushMessage) intent.getSerializableExtra("com.eltenix.android.MESSAGE_BUNDLE");
      if(null != message) {
         int systemId = message.getSystemId();
         String buttonId = intent.getStringExtra("com.eltenix.android.BUTTON_ID");
         ActionButton clickedButton = getClickedButton(message, buttonId);
         if(clickedButton != null) {
            // A background button only stores an open metric; no activity starts, and the check
            // below also skips the manager's click callback.
            if(clickedButton.isBackground()) {
               MetricsSender.saveMetricToStorage(context, new PushOpen(systemId, buttonId));
            } else {
               startMainActivity(context, message, clickedButton);
            }
         } else {
            // A missing or unmatched button id is handled like a foreground tap on the
            // notification itself.
            startMainActivity(context, message, clickedButton);
         }
         if (clickedButton == null || !clickedButton.isBackground()) {
            ElteNixPushManager.getInstance().onPushClicked(context, message, buttonId);
         }

         NotificationManagerCompat notificationManager =
               NotificationManagerCompat.from(context);
         // This only removes the notification if it was posted with this same systemId.
         notificationManager.cancel(systemId);
         Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
         context.sendBroadcast(closeIntent);
      }
   }

   private void startMainActivity(Context context, PushMessage message, ActionButton clickedButton) {
      PackageManager manager = context.getPackageManager();
      // This is null when the package has no launcher activity, and then the tap opens nothing.
      Intent i = manager.getLaunchIntentForPackage(context.getPackageName());
      if(i != null) {
         // CLEAR_TOP with SINGLE_TOP reuses a running instance of the launcher activity, which
         // receives the intent through onNewIntent, and removes any activities above it.
         i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         i.putExtra("com.eltenix.android.MESSAGE_BUNDLE", message);
         if (clickedButton != null) {i.putExtra("com.eltenix.android.BUTTON_ID", clickedButton.getId());}

         String deeplink = getDeepLink(message, clickedButton);
         if (null != deeplink) {i.setData(Uri.parse(deeplink));}

         context.startActivity(i);
      }
   }

   private String getDeepLink(PushMessage message, ActionButton clickedButton){
      // The button's own action wins, so a tapped URL button yields null even when the message
      // itself carries a deep link.
      if (clickedButton != null) {
         return clickedButton.getActionType() == ActionType.DEEPLINK
               ? clickedButton.getActionString()
               : null;
      } else {
         return message.getActionType() == ActionType.DEEPLINK
               ? message.getActionString()
               : null;
      }
   }

   private ActionButton getClickedButton(PushMessage message, String buttonId) {
      // Returns the first button whose id equals buttonId; a null id matches none.
      if(buttonId != null) {
         for(ActionButton button : message.getActions()) {
            if(button.getId().equals(buttonId)) {
               return button;
            }
         }
      }

      return null;
   }
}
