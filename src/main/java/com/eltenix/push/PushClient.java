package com.eltenix.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.Logger;
import com.eltenix.push.data.PushMessage;
import com.eltenix.push.data.metrics.PushOpen;
import com.eltenix.push.data.metrics.PushReceived;
import com.eltenix.push.data.metrics.TokenSend;
import com.eltenix.push.logic.PushStorage;
import com.eltenix.push.logic.notification.ActionButton;
import com.eltenix.push.logic.notification.ActionType;
import com.eltenix.push.utils.FirebaseOptionsLoader;
import com.eltenix.push.utils.MetricsSender;
import com.eltenix.push.utils.PushStorageUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.unity3d.player.UnityPlayer;

import java.util.LinkedList;

public class PushClient {

    public static final String MESSAGE_BUNDLE = "com.eltenix.android.MESSAGE_BUNDLE";
    public static final String BUTTON_ID_BUNDLE = "com.eltenix.android.BUTTON_ID";

    private Context context;
    private String deviceId;
    private PushStorage pushStorage;
    private LinkedList<PushMessage> savedMessage;
    private LinkedList<ActionButton> savedButton;

    private PushListener pushListener;

    PushClient(final Context context) {
        try {
            this.context = context;
            savedMessage = new LinkedList<PushMessage>();
            savedButton = new LinkedList<ActionButton>();
            loadStorage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Public methods
     */

    public void onPushReceived(final Context context, final PushMessage message) {
        this.context = context;
        if (pushListener != null) {
            pushListener.onPushNotificationsReceived(message.getData());
            message.receive();
        }
        sendPushReceived(message.getSystemId());
    }

    public void onPushClicked(final Context context, final PushMessage message, final String buttonId) {
        this.context = context;
        boolean isInitialized = ElteNixPushManager.getInstance().isInitialized();
        loadStorage();
        if (message != null) {
            pushStorage.pushMessage(message);
            pushStorage.pushActionId(buttonId);
        }
        if (isInitialized) {
            checkSavedData(context, buttonId, pushStorage.popMesage());
            pushStorage.popActionId();
        }
        saveStorage();
    }

    /*
     * Package methods
     */

    void initialize(String senderId) {
        if (context != null) {
            obtainDeviceId(senderId);
        }
    }
    
    void setIntent(Context context, Intent pIntent) {
        this.context = context;
        checkIntent(pIntent);
    }

    void setPushListener(final PushListener pushListener) {
        if (pushListener != null) {
            this.pushListener = pushListener;
            if (deviceId != null && deviceId.length() > 0) {
                this.pushListener.onRegisteredForPushNotifications(deviceId);
                deviceId = null;
            }
            while (savedMessage.size() > 0) {
                PushMessage pushMessage = savedMessage.removeLast();
                ActionButton actionButton = savedButton.removeLast();
                this.pushListener.onPushNotificationsReceived(pushMessage.getData());
                if(!pushMessage.isHidden())
                    pushListener.onPushNotificationOpened(pushMessage, actionButton);
            }
        }
    }

    /*
     * Private methods
     */
    
    private void checkIntent(Intent pIntent) {
        if (context == null) {
            context = UnityPlayer.currentActivity;
        }
        final PushMessage pushMessage = (PushMessage) pIntent.getSerializableExtra(MESSAGE_BUNDLE);
        final String actionId = pIntent.getStringExtra(BUTTON_ID_BUNDLE);
        pIntent.removeExtra(MESSAGE_BUNDLE);
        pIntent.removeExtra(BUTTON_ID_BUNDLE);
        loadStorage();
        if (pushMessage != null) {
            pushStorage.pushMessage(pushMessage);
            pushStorage.pushActionId(actionId);
        }
        while (pushStorage.hasStoredNotifications()) {
            PushMessage message = pushStorage.popMesage();
            String actionIdStored = pushStorage.popActionId();
            checkSavedData(context, actionIdStored, message);
        }
    } 

    /**
     * This method is used for clearing saved data in storage and executing actions from notifications.
     * In the case when listener is available this data is passed to this listener.
     * Otherwise data is put in saved storage for future execution of listener.
     *
     * @param context     Application context
     * @param actionId    Action button identifier if user clicked on button.
     * @param pushMessage Recently clicked message
     */
    private void checkSavedData(final Context context, final String actionId, final PushMessage pushMessage) {
        if (context != null) {
            if (pushStorage == null) {
                pushStorage = IOUtils.loadStorage(context, PushStorage.class, PushStorage.NAME);
            }
            int messageID = pushMessage.getSystemId();
            ActionButton button = getClickedButton(pushMessage, actionId);
            if (pushStorage.isPushIdExist(messageID) && !pushMessage.isApiSource()) {
            } else {
                if (pushListener != null) {
                	if(!pushMessage.isReceived())
                		pushListener.onPushNotificationsReceived(pushMessage.getData());
                    if(!pushMessage.isHidden())
                        pushListener.onPushNotificationOpened(pushMessage, button);
                } else {
                    savedMessage.addFirst(pushMessage);
                    savedButton.addFirst(button);
                }
                if(!pushMessage.isHidden()) {
                    if (button != null) {
                        executeAction(button.getActionType(), button.getActionString());
                    } else {
                        executeAction(pushMessage.getActionType(), pushMessage.getActionString());
                    }
                }
                sendPushOpen(messageID, actionId);
                pushStorage.addPushId(messageID);
            }
            IOUtils.saveStorage(context, pushStorage, PushStorage.NAME);
        }
    }

    /**
     * Notification about receipt of push notification.
     *
     * @param pushId Identifier of received notification.
     */
    private void sendPushReceived(int pushId) {
        Logger.d("Save metric PushReceived with id " + pushId + " for future execution.");
        MetricsSender.saveMetricToStorage(context, new PushReceived(pushId));
    }

    /**
     * Notification about push notification opening.
     *
     * @param pushId   Identifier of notification.
     * @param actionId Action button identifier if user clicked on button.
     */
    private void sendPushOpen(int pushId, final String actionId) {
        Logger.d("Save metric PushOpen with id " + pushId + " for future execution.");
        MetricsSender.saveMetricToStorage(context, new PushOpen(pushId, actionId));
    }

    /**
     * Reads the stored registration id. If there is none, registers application for push notifications,
     * otherwise saves the stored id as a TokenSend metric.
     *
     * @param senderId Sender Id for push notifications
     */
    private void obtainDeviceId(final String senderId) {
        deviceId = PushStorageUtils.getRegistrationId(context);
        if (deviceId.isEmpty()) {
            registerInBackground(senderId);
        } else {
            MetricsSender.saveMetricToStorage(context, new TokenSend(deviceId));
        }
    }

    /**
     * Tries to add an OnSuccessListener to FirebaseInstanceId.getInstance().getInstanceId().
     * If that fails, initializes FirebaseApp with options loaded for the sender id.
     */
    private void registerInBackground(String senderId) {
		Logger.d("registerInBackground: " + senderId);
        if (senderId == null) {
            senderId = tryGetGCMSenderId();
        }
		boolean safeInit = true;
        try {
            addOnSuccessTokenListener();
        } catch (Exception e) {
			safeInit = false;
			// Firebase Instance is not running. Do run it
		}

		if (!safeInit) {
			FirebaseOptions options = new FirebaseOptionsLoader(context).load(senderId);
			if (options == null) {
				Logger.e("SenderId don't found. Push notification can't work.");
				if (pushListener != null) {
					pushListener.onFailedToRegisteredForPushNotifications("SenderId don't found. Push notification can't work.");
				}
			} else {
				FirebaseApp.initializeApp(context, options);
			}
        }
    }

	/**
	 * Tries to obtain firebase instance id token. If token is not null
	 * it will be passed to a  onTokenReceived(token) local method.
	 */
    private void addOnSuccessTokenListener()
	{
		Logger.d("addOnSuccessTokenListener");
		FirebaseInstanceId.getInstance().getInstanceId()
			.addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
				@Override
				public void onSuccess(InstanceIdResult instanceIdResult) {
					String deviceToken = instanceIdResult.getToken();
					onTokenReceived(deviceToken);
				}
			});
	}

	/**
	 * Called when token is received. Passes it to the push listener, stores it
	 * and saves a TokenSend metric.
	 */
	private void onTokenReceived(String token)
	{
		if (token != null) {
			if (pushListener != null) {
				pushListener.onRegisteredForPushNotifications(token);
			}
			PushStorageUtils.storeRegistrationId(context, token);
			MetricsSender.saveMetricToStorage(context, new TokenSend(token));
		}
	}

    /**
     * Reads application metadata and returns Push Sender Id if exists.
     *
     * @return Push Sender Id if found, otherwise null.
     */
    private String tryGetGCMSenderId() {
        String sender = null;
        try {
            ApplicationInfo app = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            sender = bundle.getString("PUSH_SENDER_ID");
        } catch (PackageManager.NameNotFoundException e) {
            sender = null;
        } catch (NullPointerException e) {
            sender = null;
        }
        return sender;
    }

    /**
     * Saves saved files to storage
     */
    private void saveStorage() {
        IOUtils.saveStorage(context, pushStorage, PushStorage.NAME);
    }

    /**
     * loads saved files from storage
     */
    private void loadStorage() {
        pushStorage = IOUtils.loadStorage(context, PushStorage.class, PushStorage.NAME);
    }

    /**
     * Seeks clicked button in the collection of actions.
     *
     * @param pushMessage Recently clicked notification.
     * @param actionId    Action button identifier if user clicked on button. {@code null} if notification clicked.
     * @return {@link com.eltenix.push.logic.notification.ActionButton} object in case when user clicked on action button.
     * otherwise {@code null}
     */
    private ActionButton getClickedButton(final PushMessage pushMessage, final String actionId) {
        ActionButton button = null;
        if (actionId != null) {
            for (ActionButton btn : pushMessage.getActions()) {
                if (btn.getId().equals(actionId)) {
                    button = btn;
                    break;
                }
            }
        }
        return button;
    }

    /**
     * Executes actions depending on incoming parameters.
     *
     * @param actionType   Action type.
     * @param actionString String representation of action string param
     */
    private void executeAction(ActionType actionType, String actionString) {
        try {
            Logger.d("actionType: " + actionType + " actionString: " + actionString);
            if (actionType != null) {
                switch (actionType) {
                    case URL:
                        openUrl(actionString);
                        break;
                    case SHARE:
                        openShare(actionString);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Executes action ACTION_VIEW with string param.
     *
     * @param url Sting url to open in WEB browser.
     */
    private void openUrl(String url) {
        if (url != null) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Executes action ACTION_SEND with string param.
     *
     * @param text Sting to share.
     */
    private void openShare(String text) {
        if (text != null) {
            Intent sendIntent = new Intent();
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");

            context.startActivity(sendIntent);
        }
    }
}
