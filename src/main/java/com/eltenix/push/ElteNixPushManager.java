/*
 * A lazily created singleton that is the PushListener given to PushClient, forwarding each
 * callback to the Unity object "[eltenix_AsyncOperationDispatcher]" through UnitySendMessage with
 * a token, an error or JSON text. The constructor builds the client from
 * UnityPlayer.currentActivity, so the first getInstance call needs that activity set. init runs
 * once; it wires the listener, starts registration with the sender id and hands the activity's
 * launch intent to the client. Receipt and click events coming from elsewhere are passed straight
 * to the client.
 */
package com.eltenix.push;

import android.content.Context;
import android.content.Intent;

import com.eltenix.core.utils.IOUtils;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.utils.MetricsSender;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ElteNixPushManager implements PushListener {
	private static final String LISTENER_NAME = "[eltenix_AsyncOperationDispatcher]";

	private boolean isInitialized = false;
	private static ElteNixPushManager Instance;

	private PushClient client;

	/**
	 * Return current getting instance of ElteNixPushManager
	 */
	public static ElteNixPushManager getInstance() {
		if (Instance == null) {
			Instance = new ElteNixPushManager();
		}

		return Instance;
	}

	private ElteNixPushManager()
	{

		client = new PushClient(UnityPlayer.currentActivity);
	}

	public void init(String senderId)
	{
		if (!isInitialized) {
			// set before initialize too, so a registration failure reached during it is heard
			client.setPushListener(this);
			client.initialize(senderId);
			// Set again after initialize: setPushListener reports a registration id stored earlier
			// and clears it, then replays messages that were queued while no listener was set.
			client.setPushListener(this);
			// Lets the client handle a notification that launched the activity and drain clicks
			// stored in PushStorage.
			client.setIntent(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getIntent());
			isInitialized = true;
		}
	}
	
	public void setIntent(Intent pIntent){
		client.setIntent(UnityPlayer.currentActivity, pIntent);
	}

	public String getPushData() {
		String result = "{}";
		try
		{
			result = MetricsSender.getPushDataToSend(UnityPlayer.currentActivity);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public void setCustomSmallIcon(final String smallIconAssetsName)
	{
		// Read-modify-write of the whole PushStorage, so the other icon and stored data are kept.
		final PushStorage storage = IOUtils.loadStorage(UnityPlayer.currentActivity, PushStorage.class, PushStorage.NAME);
		storage.setSmallIcon(smallIconAssetsName);
		IOUtils.saveStorage(UnityPlayer.currentActivity, storage, PushStorage.NAME);
	}

	public void setCustomLargeIcon(final String largeIconAssetsName)
	{
		final PushStorage storage = IOUtils.loadStorage(UnityPlayer.currentActivity, PushStorage.class, PushStorage.NAME);
		storage.setLargeIcon(largeIconAssetsName);
		IOUtils.saveStorage(UnityPlayer.currentActivity, storage, PushStorage.NAME);
	}

	public PushListener getListener(){
		return this;
	}

	@Override
	public void onRegisteredForPushNotifications(String token)
	{
		try {
			UnityPlayer.UnitySendMessage(LISTENER_NAME, "onRegisteredForPushNotifications", token);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailedToRegisteredForPushNotifications(final String error)
	{
		try {
			UnityPlayer.UnitySendMessage(LISTENER_NAME, "onFailedToRegisteredForPushNotifications", error);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	public void onPushNotificationsReceived(Map<String, String> message){
		JSONObject js = null;
		try {
			js = new JSONObject();
			// A failure while copying leaves js holding the entries put so far, so Unity still
			// gets an object rather than "".
			for (Map.Entry<String, String> entry: message.entrySet()) {
				js.put(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			UnityPlayer.UnitySendMessage(LISTENER_NAME, "onPushNotificationsReceived", (js!=null)?js.toString():"");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPushNotificationOpened(PushMessage pushMessage, ActionButton actionButton) {
		try
		{
			JSONObject jsMessage = pushMessage.ToJSON();
			JSONObject jsButton = null;
			if (actionButton != null)
			{
				jsButton = actionButton.ToJSON();
			}
			JSONObject js = new JSONObject();
			// Payload is {"message": ...} plus "action" only when a button was clicked.
			js.put("message", jsMessage);
			if (actionButton != null)
			{
				js.put("action", jsButton);
			}
			UnityPlayer.UnitySendMessage(LISTENER_NAME, "onPushNotificationOpened", js.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onPushReceived(final Context context, final PushMessage message)
	{
		client.onPushReceived(context, message);
	}

	public void onPushClicked(final Context context, final PushMessage message, final String buttonId)
	{
		// Before init the client only stores the click, and it is delivered when init passes the
		// launch intent.
		client.onPushClicked(context, message, buttonId);
	}

	public boolean isInitialized()
	{
		// Becomes true after the first init call and never resets.
		return isInitialized;
	}
}
