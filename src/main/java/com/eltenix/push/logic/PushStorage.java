/*
 * Holds push state that is serialized as one object; NotificationConstructor, for example, loads
 * it through IOUtils under NAME. It keeps a first-in, first-out queue of messages and a second
 * queue of action ids, both added at the front and taken from the back. It also holds a Bundle
 * flattened to a JSON string, the ids of clicked pushes, and default small and large icon names.
 * Each list accessor first recreates its list if it is null, so an object stored without a list
 * still works.
 */
package com.eltenix.push.logic;

import android.os.Bundle;

import com.eltenix.core.utils.Logger;
import com.eltenix.push.data.PushMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushStorage implements Serializable{

    public static String NAME = "PS";

    private static final long serialVersionUID = 1L;

    private String smallIcon;
    private String largeIcon;
    private PushMessage savedMessage;
    //USE AS JSONBUNDLE
    public String savedBundle;
    //SAVED PUSH MESSAGES
    private LinkedList<PushMessage> savedMessages = new LinkedList<>();
    //SAVED ACTIONS
    private LinkedList<String> savedActions = new LinkedList<>();
    //SAVED PUSHS
    private ArrayList<Integer> clickedPushes = new ArrayList<>();

    public void pushMessage(PushMessage message) {
        createSavedMessageArray();
        // popMesage removes from the back, so the oldest message comes out first.
        savedMessages.addFirst(message);
    }

    public void pushActionId(String id){
        createSavedActionsArray();
        // A null id is stored as an empty string, so every call still adds exactly one entry.
        if(id != null) {
            savedActions.addFirst(id);
        }  else {
            savedActions.addFirst("");
        }
    }

    public PushMessage popMesage() {
        createSavedMessageArray();
        // Throws NoSuchElementException when the queue is empty, so check hasStoredNotifications
        // first.
        return savedMessages.removeLast();
    }

    public String popActionId(){
        createSavedActionsArray();
        // The same empty-queue rule applies as in popMesage.
        return savedActions.removeLast();
    }

    public boolean hasStoredNotifications(){
        createSavedMessageArray();
        return savedMessages.size() > 0;
    }

    private void createSavedMessageArray() {
        if(savedMessages == null) {
            savedMessages = new LinkedList<PushMessage>();
        }
    }
    private void createSavedActionsArray() {
        if(savedActions == null) {
            savedActions = new LinkedList<String>();
        }
    }

    public void setSavedBundle(Bundle savedBundle) {
        // A null bundle leaves any previously saved string untouched.
        if (savedBundle != null) {
            JSONObject bundleJson = new JSONObject();

            try {
                Set<String> bundleKeys = savedBundle.keySet();
                Iterator<String> iterator = bundleKeys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = savedBundle.get(key);
                    // Entries with a null key or value are skipped; an exception stops the loop
                    // but keeps the entries already put.
                    if (key != null && value != null) {
                        bundleJson.put(key, value);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            this.savedBundle = bundleJson.toString();
        }
    }

    /**
     * Rebuilds a Bundle from the JSON string, but every value comes back as a String through
     * toString; an int 5, for example, is restored as "5". Returns null when nothing is saved, and
     * an empty Bundle when the string is not valid JSON.
     */
    public Bundle getSavedBundle() {

        Bundle bundle = null;
        if(this.savedBundle != null){
            bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(this.savedBundle);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    try {
                        Object value = json.get(key);
                        bundle.putString(key, value.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bundle;
    }

    public void clearSavedBundle() {
        this.savedBundle = null;
    }

    /**
     * Compares by Integer equality against the ids recorded by addPushId.
     */
    public boolean isPushIdExist(Integer pushId){
        if (clickedPushes == null) clickedPushes = new ArrayList<Integer>();

        Logger.d("pushId: " + pushId);
        Logger.d("clickedPushes: " + clickedPushes.toString());

        return clickedPushes.contains(pushId);
    }

    public void addPushId(Integer pushId){
        if (clickedPushes == null) clickedPushes = new ArrayList<Integer>();
        // There is no duplicate check, so the same id can be recorded more than once.
        clickedPushes.add(pushId);
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLargeIcon() {
        return largeIcon;
    }
}
