/*
 * Fills a Notification.Builder supplied by the caller from a PushMessage. fillNotification stores
 * the message and builder in fields and loads PushStorage for default icon names. It then runs a
 * fixed series of pass methods, each setting one part: icons, title, text, sound, style, lights,
 * action buttons, priority, color, vibration and badge. Each action button gets a broadcast
 * PendingIntent aimed at PushClickReceiver that carries the message and the button id. Large and
 * big-picture images may be fetched over HTTP on the calling thread, so the call can block.
 */
package com.eltenix.push.logic.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.eltenix.core.utils.IOUtils;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.PushClickReceiver;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.utils.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class NotificationConstructor {

   private Context          context;
   private Notification.Builder builder;
   private PushMessage      message;
   private PushStorage      pushStorage;

   public NotificationConstructor(Context context) {
      this.context = context;
   }

   public void fillNotification(Notification.Builder builder, PushMessage message) {
      this.message = message;
      this.builder = builder;
      // This must load before the pass methods, because passSmallIcon and passLargeIcon read
      // default icon names from it.
      pushStorage =  IOUtils.loadStorage(context, PushStorage.class,PushStorage.NAME);
      builder.setAutoCancel(true);

      passSmallIcon();
      passLargeIcon();
      passAutoCancel(true);
      passContentTitle();
      passContentText();
      passSound();
      passStyle();
      passLed();
      passButtons();
      passPriority();
      passColor();
      passVibration();
      passBadges();
   }

   private void passBadges() {
      int count = message.getBadgeCount();
      // A negative count leaves the number and badge type unset; zero is still applied.
      if(count >= 0) {
         builder.setNumber(count);
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setBadgeIconType(message.getBadgeIconType());
         }
      }
   }

   private void passVibration() {
      if(message.isVibrationEnabled()) {
         // Android reads the array as alternating wait and vibrate times in milliseconds, so this
         // vibrates 100 ms twice with no pause; {0} only waits 0 ms and never vibrates.
         builder.setVibrate(new long[]{0,100,0,100});
      } else {
         builder.setVibrate(new long[]{0});
      }
   }

   private void passColor() {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         String colorHex = message.getColor();
         if(colorHex != null) {
            try {
               //set not transparent color
               int color = 0xff000000 | Integer.parseInt(colorHex, 16);
               builder.setColor(color);
            } catch (Exception e) {
               //something wrong with color parsing. Keep the default color.
            }
         }
      }
   }

   private void passPriority() {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         String priority = message.getPriority();
         // Any other value, or null, gives default priority; the match on "high" ignores case.
         if(priority != null && priority.equalsIgnoreCase("high")) {
            builder.setPriority(Notification.PRIORITY_HIGH);
         } else {
            builder.setPriority(Notification.PRIORITY_DEFAULT);
         }
      }
   }

   private void passButtons() {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         List<ActionButton> buttons = message.getActions();
         int buttonIntentId = 0;
         // A random base plus a running index gives each button its own request code, so
         // PendingIntents that differ only in extras don't replace one another; FLAG_ONE_SHOT lets
         // each one fire only once.
         int notificationId = new Random().nextInt();
         for(ActionButton button : buttons) {
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(PushClickReceiver.ACTION_CLICK);
            intent.putExtra("com.eltenix.android.MESSAGE_BUNDLE", message);
            intent.putExtra("com.eltenix.android.BUTTON_ID", button.getId());

            PendingIntent actionIntent = PendingIntent.getBroadcast(
                  context,
                  notificationId + buttonIntentId++,
                  intent,
                  PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            int icon = ResourceUtils.getApplicationResourceId(context, "drawable", button.getIcon());
            String text = button.getText();

            // Below Marshmallow the addAction overload with an int icon is used; from M on, the
            // action is built with Notification.Action.Builder.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
               if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                  builder.addAction(icon, text, actionIntent);
               }
            } else {
               Notification.Action action = new Notification.Action.Builder(icon, text, actionIntent).build();
               builder.addAction(action);
            }
         }
      }
   }

   private void passLed() {
      int led = message.getLed();
      // Zero means no LED; the on and off times are used only when a color is given.
      if(led != 0) {
         builder.setLights(led, message.getLedOnMs(), message.getLedOffMs());
      }
   }

   private void passSmallIcon(){
      builder.setSmallIcon(message.getIcon(context, this.pushStorage.getSmallIcon()));
   }

   private void passLargeIcon() {
      String iconPath = message.getLargeIcon();

      // With no icon in the message, the stored default name is used only if it is non-empty and
      // resolves to a nonzero drawable id; otherwise no large icon is set.
      if(null == iconPath){
         iconPath = this.pushStorage.getLargeIcon();
         if (iconPath != null && !iconPath.equals("")){
            int resourceId = ResourceUtils.getApplicationResourceId(context, "drawable", iconPath);
            if (resourceId != 0){
               Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), resourceId);
               builder.setLargeIcon(largeIcon);
            }
         }
      } else {
         Bitmap largeIcon;
         // A path containing an http or https scheme is downloaded, and anything else is treated
         // as a drawable name; if either yields no bitmap, loadIconFromResources(null) is tried.
         if (iconPath.contains("http://") || iconPath.contains("https://")) largeIcon = loadBitmap(iconPath);
         else largeIcon = loadIconFromResources(iconPath);

         if(null == largeIcon) largeIcon = loadIconFromResources(null);

         builder.setLargeIcon(largeIcon);
      }
   }

   private void passAutoCancel(boolean enable) {
      builder.setAutoCancel(enable);
   }

   private void passSound() {
      Uri sound = message.getSound(context);
      if(sound != null) {
         builder.setSound(sound);
      }
   }

   private void passContentText() {
      builder.setContentText(message.getBody());
   }

   private void passContentTitle() {
      builder.setContentTitle(message.getTitle(context));
   }

   private void passStyle() {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         String bigPicture = message.getBigPicture();
         if(bigPicture != null) {
            // The bitmap can be null if the download fails, and the style is still set with it.
            Bitmap bitmap = loadBitmap(bigPicture);
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(message.getBody()));
         } else {
            builder.setStyle(new Notification.BigTextStyle().bigText(message.getBody()));
         }
      }
   }

   private Bitmap loadIconFromResources(String resourceName) {
      int resourceID;
      if(null != resourceName){
         resourceID = ResourceUtils.getApplicationResourceId(context, "drawable", resourceName);
      } else {
         resourceID = ResourceUtils.getApplicationResourceId(context, "drawable", null);
      }
      // decodeResource returns null when the resource can't be decoded as an image.
      return BitmapFactory.decodeResource(context.getResources(), resourceID);
   }

   /**
    * Opens a blocking HTTP connection on the calling thread and disconnects after reading. Returns
    * null on IOException or when the stream is not a decodable image.
    */
   private Bitmap loadBitmap(String src) {
      URL url;
      Bitmap bitmap = null;
      try {
         url = new URL(src);
         HttpURLConnection connection = (HttpURLConnection) url.openConnection();
         connection.setDoInput(true);
         connection.connect();
         try (InputStream input = connection.getInputStream()) {
            bitmap = BitmapFactory.decodeStream(input);
         } finally {
            connection.disconnect();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
      return bitmap;
   }
}
