/*
 * Parses one notification action button from JSON and exposes its id, icon, label, action type,
 * action target and whether it runs in the background. PushClickReceiver matches taps against
 * getId, and ToJSON writes a reduced form back out.
 */
package com.eltenix.push.logic.notification;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionButton {

    public static final String ID = "id";
    public static final String ICON = "icon";
    public static final String TEXT = "text";
    public static final String MODE = "activationMode";

    private String id;
    private String icon;
    private String text;
    private ActionType actionType;
    private String actionString;
    private String activationMode;

    public ActionButton(JSONObject json) {
        try {
            // optString yields an empty string for a missing key, so these four fields are never
            // null and isBackground can call equalsIgnoreCase on activationMode directly.
            this.id = json.optString(ID);
            this.icon = json.optString(ICON);
            this.text = json.optString(TEXT);
            this.activationMode = json.optString(MODE);
            // Only one type is kept, checked in the order URL, SHARE, DEEPLINK; an object that has
            // several of these keys takes the first one present.
            if (json.has(ActionType.URL.getKey())) this.actionType = ActionType.URL;
            else if (json.has(ActionType.SHARE.getKey())) this.actionType = ActionType.SHARE;
            else if (json.has(ActionType.DEEPLINK.getKey())) this.actionType = ActionType.DEEPLINK;

            if (this.actionType != null) {
                // actionString stays null when none of the type keys is present.
                this.actionString = json.getString(this.actionType.getKey());
            }
        } catch (JSONException e) {
            // A parse failure keeps the fields assigned before it.
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getActionString() {
        return actionString;
    }

    public boolean isBackground(){
        // The comparison ignores case, so "Background" also counts; an empty mode counts as
        // foreground.
        return this.activationMode.equalsIgnoreCase("background");
    }

    @Override
    public String toString() {
        return "ActionButton{" +
              "id='" + id + '\'' +
              ", icon='" + icon + '\'' +
              ", text='" + text + '\'' +
              ", actionType=" + actionType +
              ", actionString='" + actionString + '\'' +
              ", activationMode=" + activationMode +
              '}';
    }



    @Nullable
    public JSONObject ToJSON(){
        try
        {
            JSONObject buttonObject = new JSONObject();
            // A null type is written as 0 and every other type as its ordinal plus one, so the
            // first enum constant becomes 1.
            buttonObject.put("actionType", (actionType == null ? -1 : actionType.ordinal())+1);
            buttonObject.put("actionString", actionString);
            buttonObject.put("id", id);
            buttonObject.put("text", text);

            return buttonObject;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Returns null on failure; icon and activationMode are never written.
        return null;
    }

}
