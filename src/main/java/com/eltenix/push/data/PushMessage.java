/*
 * Wraps the string map of one push payload and reads notification settings from it. Each getter
 * looks up a fixed key and turns its text into a title, sound Uri, icon resource id, LED color,
 * badge count, action type or button list, falling back to a default when the key is missing.
 * getSound, getActionType and getData cache their results in fields. getActionString reads the
 * cached action type, so it returns null until getActionType has run. getData keeps only keys
 * outside the known set, and ToJSON merges that payload with the action fields; receive and open
 * set the two status flags.
 */
package com.eltenix.push.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.logic.notification.ActionType;
import com.eltenix.push.utils.ResourceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean isReceived = false;
    private boolean isOpened = false;

    /**
     * Raw payload as received; every getter reads from it and none writes to it.
     */
    private Map<String, String> data;

    private static final String MESSAGE_ID = "_k";
    private static final String MESSAGE_HIDDEN = "_h";
    private static final String MESSAGE_TITLE = "title";
    private static final String MESSAGE_BODY = "alert";
    private static final String MESSAGE_ICON = "icon";
    private static final String MESSAGE_LARGE_ICON = "_largeIcon";
    private static final String MESSAGE_SOUND = "sound";
    private static final String MESSAGE_TAG = "tag";
    private static final String MESSAGE_COLOR = "color";
    private static final String MESSAGE_PRIORITY = "priority";
    private static final String MESSAGE_ACTIONS = "_interactive";
    private static final String MESSAGE_LED = "_led";
    private static final String MESSAGE_ON_MS = "_onMs";
    private static final String MESSAGE_OFF_MS = "_offMs";
    private static final String MESSAGE_BANNER = "_banner";
    private static final String MESSAGE_COLLAPSE = "collapse_key";
    private static final String MESSAGE_VIBRATION = "_vibration";
    private static final String MESSAGE_API = "_api";
    private static final String MESSAGE_CHANNEL = "_channel_id";
    private static final String MESSAGE_BADGES = "badge";
    private static final String MESSAGE_BADGE_ICON_TYPE = "_badge_icon_type";

    /**
     * Keys used as notification settings or added by the transport; getData drops these so only
     * app-specific keys remain. The three action-type keys are included, so the action target is
     * not repeated in the custom payload.
     */
    private static final HashSet<String> excludeKeys = new HashSet<String>(
        Arrays.asList(
            MESSAGE_ID, MESSAGE_TITLE, MESSAGE_BODY, MESSAGE_ICON, MESSAGE_LARGE_ICON, MESSAGE_SOUND, MESSAGE_TAG,
            MESSAGE_COLOR, MESSAGE_PRIORITY, MESSAGE_ACTIONS, MESSAGE_LED, MESSAGE_ON_MS, MESSAGE_OFF_MS,
            MESSAGE_BANNER, MESSAGE_HIDDEN, MESSAGE_COLLAPSE, MESSAGE_VIBRATION, MESSAGE_API, MESSAGE_CHANNEL,
            MESSAGE_BADGES, MESSAGE_BADGE_ICON_TYPE,
            ActionType.URL.getKey(), ActionType.SHARE.getKey(), ActionType.DEEPLINK.getKey(),
            "google.sent_time", "google.message_id", "_smallIcon"
        )
    );

    /**
     * Transient, so after deserialization it is null and getSound resolves it again.
     */
    private transient Uri sound;
    private ActionType actionType;
    private Map<String, String> customPayload;

    public PushMessage(@NonNull Map<String, String> data) {
        this.data = data;
    }

    public int getBadgeIconType() {
        // A missing key gives 0, but a present non-numeric value throws NumberFormatException
        // because nothing catches it here.
        return (data.get(MESSAGE_BADGE_ICON_TYPE) != null) ? Integer.parseInt(data.get(MESSAGE_BADGE_ICON_TYPE)) : 0;
    }

    public int getSystemId() {
        int localId = 0;
        try {
            // A missing key makes parseInt throw, and the empty catch turns that into the 0
            // default; non-numeric text ends the same way.
            localId = Integer.parseInt(data.get(MESSAGE_ID));
        } catch (Exception e) {
        }
        return localId;
    }

    @Nullable
    public String getTitle(Context context) {
        String title = data.get(MESSAGE_TITLE);
        // Without a title key, falls back to the app's "app_name" string resource; if that lookup
        // throws, the title stays null.
        if (title == null) {
            try {
                Resources appR = context.getResources();
                int id = appR.getIdentifier("app_name", "string", context.getPackageName());
                title = appR.getText(id).toString();
            } catch (Exception e) {
            }
        }
        return title;
    }

    @Nullable
    public String getBody() {
        return data.get(MESSAGE_BODY);
    }

    @Nullable
    public String getLargeIcon() {
        return data.get(MESSAGE_LARGE_ICON);
    }

    @Nullable
    public Uri getSound(Context context) {
        // Cached after the first resolution, so later calls ignore the context; a missing sound
        // key returns null and caches nothing.
        if (sound != null) {
            return sound;
        }

        String soundName = data.get(MESSAGE_SOUND);

        if (soundName == null) {
            return null;
        }

        int soundResource = ResourceUtils.getApplicationResourceId(context, "raw", soundName);
        if (soundResource != 0 && !soundName.equalsIgnoreCase("default")) {
            sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundResource);
        } else {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        return sound;
    }

    @Nullable
    public String getTag() {
        return data.get(MESSAGE_TAG);
    }

    @Nullable
    public String getColor() {
        return data.get(MESSAGE_COLOR);
    }

    @Nullable
    public String getBigPicture() {
        return data.get(MESSAGE_BANNER);
    }

    @Nullable
    public ActionType getActionType() {
        // Checked in URL, SHARE, DEEPLINK order, so URL wins when several keys are present. When
        // none is present the field stays null and the checks run again on each call.
        if (actionType != null) {
            return actionType;
        }
        if (data.get(ActionType.URL.getKey()) != null) {
            actionType = ActionType.URL;
        } else if (data.get(ActionType.SHARE.getKey()) != null) {
            actionType = ActionType.SHARE;
        } else if (data.get(ActionType.DEEPLINK.getKey()) != null) {
            actionType = ActionType.DEEPLINK;
        }
        return actionType;
    }

    @Nullable
    public String getActionString() {
        // Reads the cached field rather than calling getActionType, so it yields null until
        // getActionType has been called at least once.
        return (actionType == null) ? null : data.get(actionType.getKey());
    }

    public int getIcon(Context context, String defIconName) {
        int iconResource = 0;
        String iconName = data.get(MESSAGE_ICON);
        // Tries the payload's icon name first, else defIconName.
        if (iconName != null) {
            iconResource = ResourceUtils.getApplicationResourceId(context, "drawable", iconName);
        } else {
            iconResource = ResourceUtils.getApplicationResourceId(context, "drawable", defIconName);
        }
        // If neither name resolved (id 0), asks ResourceUtils again with a null name.
        if (iconResource == 0) {
            iconResource = ResourceUtils.getApplicationResourceId(context,
                "drawable", null
            );
        }
        return iconResource;
    }

    public int getLed() {
        try {
            String color = data.get(MESSAGE_LED);
            // Parses hex RGB and forces full alpha, e.g. "FF0000" gives 0xFFFF0000. A missing key
            // gives 0; bad hex is logged and also gives 0.
            return color != null ? 0xFF000000 | Integer.parseInt(color, 16) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int getLedOnMs() {
        // Stays 1000 ms when the key is missing or not an integer; getLedOffMs uses the same
        // default.
        int on = 1000;
        try {
            on = Integer.parseInt(data.get(MESSAGE_ON_MS));
        } catch (Exception e) {
        }

        return on;
    }

    public int getLedOffMs() {
        int off = 1000;
        try {
            off = Integer.parseInt(data.get(MESSAGE_OFF_MS));
        } catch (Exception e) {
        }

        return off;
    }

    public String getPriority() {
        return data.get(MESSAGE_PRIORITY);
    }

    public boolean isHidden() {
        // Only the text "true", in any letter case, counts as hidden; a missing or other value
        // gives false.
        return Boolean.valueOf(data.get(MESSAGE_HIDDEN));
    }


    public Map<String, String> getData() {
        // The cache is reused only when non-empty, so a payload with no custom keys is filtered
        // again on every call. Callers get the cached map instance itself.
        if (customPayload != null && customPayload.size() > 0) {
            return customPayload;
        }

        customPayload = new HashMap<String, String>();
        Map.Entry<String, String> entry;
        Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (!excludeKeys.contains(entry.getKey())) {
                customPayload.put(entry.getKey(), entry.getValue());
            }
        }
        return customPayload;
    }

    public List<ActionButton> getActions() {
        final String json = data.get(MESSAGE_ACTIONS);
        final List<ActionButton> actions = new ArrayList<>();
        // Expects an object with a "buttons" array. Each element is passed to ActionButton through
        // optJSONObject, which gives null for non-object entries. A parse or constructor failure
        // is logged and the buttons added so far, possibly none, are returned.
        if (json != null) {
            try {
                final JSONObject jo = new JSONObject(json);
                final JSONArray array = jo.optJSONArray("buttons");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        actions.add(new ActionButton(array.optJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return actions;
    }

    @Override
    public String toString() {
        return data.toString();
    }

    public boolean isApiSource() {
        final Object api = data.get(MESSAGE_API);
        // Exact, case-sensitive match on "true", unlike isHidden, which accepts any letter case.
        return api != null && api.equals("true");
    }

    public boolean isVibrationEnabled() {
        // Vibration stays on unless the key is present and is not "true" in some letter case.
        return (data.get(MESSAGE_VIBRATION) != null) ? Boolean.valueOf(data.get(MESSAGE_VIBRATION)) : true;
    }

    public String getChannel() {
        return data.get(MESSAGE_CHANNEL);
    }

    public int getBadgeCount() {
        // A missing key gives -1; non-numeric text throws NumberFormatException.
        return (data.get(MESSAGE_BADGES) != null) ? Integer.valueOf(data.get(MESSAGE_BADGES)) : -1;
    }

    @Nullable
    public JSONObject ToJSON() {
        JSONObject jso = null;
        try {
            jso = new JSONObject();
            // stored shifted by one, so a missing action type becomes 0
            jso.put("actionType", ((getActionType() == null) ? -1 : getActionType().ordinal()) + 1);

            // Custom keys are written after actionType, so a custom key with that name replaces
            // it.
            Map<String, String> userData = getData();
            for (Map.Entry<String, String> ent : userData.entrySet()) {
                jso.put(ent.getKey(), ent.getValue());
            }

            // The getActionType calls above have filled the cache, so this returns the action
            // target. A null value makes put leave the key out.
            jso.put("actionString", getActionString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null rather than a partly built object.
            jso = null;
        }
        return jso;
    }

    /**
     * receive and open only set their flags; nothing here clears them.
     */
    public void receive() {
        isReceived = true;
    }

    public void open() {
        isOpened = true;
    }

    public boolean isReceived() {
        return isReceived;
    }

    public boolean isOpened() {
        return isOpened;
    }
}
