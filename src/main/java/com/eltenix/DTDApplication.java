package com.eltenix;

import com.eltenix.core.utils.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * Static entry point. Until onApplicationStart succeeds, every call is a no-op or returns "[]".
 */
public class DTDApplication {
    private static DTDApplicationLifecycle dtdApplicationLifecycle;

    /**
	 * @brief Check application status.
	 *
	 * @note This method checks the status of the application.
	 *
	 * @return Return true if application is running or false if not.
	 * 
	 */
    public static boolean isApplicationRunning() {
        return dtdApplicationLifecycle != null && dtdApplicationLifecycle.isRunning();
    }

    public static DTDApplicationLifecycle getDtdApplicationLifecycle() {
        return dtdApplicationLifecycle;
    }

    /**
	 * @brief The method creates a special listener for lifecycle and starts your
	 * session.
	 *
	 * @param projectId Project identifier
	 * 
	 */
    public static void onApplicationStart(String projectId) {
        // Without a current Unity activity nothing is registered and the lifecycle stays null. A
        // second call registers another callback and replaces the static reference.
        if (UnityPlayer.currentActivity != null) {
            dtdApplicationLifecycle = new DTDApplicationLifecycle(projectId);
            UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(dtdApplicationLifecycle);
        }
    }

    /**
	 * @brief Read stored lost sessions.
	 *
	 * @note Method to read stored lost sessions that were not sent to the server.
	 * 
	 */
    public static String readLostSession() {
        // Before start this returns the JSON text of an empty array.
        if (dtdApplicationLifecycle == null)
            return "[]";

        return dtdApplicationLifecycle.getSessionUtils().readLostSessionNative();
    }

    /**
	 * @brief Delete stored lost sessions.
	 *
	 * @note This method allows deletion of stored lost session that were not sent
	 * to the server.
	 * 
	 */
    public static void removeLostSession() {
        if (dtdApplicationLifecycle != null)
            dtdApplicationLifecycle.getSessionUtils().removeLostSessionNative();
    }

    /**
	 * @brief Send a request with the given body.
	 * 
	 */
    public static void sendRequest(String url, String restBody) {
        // When the native side is not initialised, the request is dropped after this log line.
        Logger.d("Try to send package with native. IsNativePlatformInitialized - " + (dtdApplicationLifecycle != null));
        if (dtdApplicationLifecycle != null)
            dtdApplicationLifecycle.getSessionUtils().sendRequest(url, restBody);
    }

    /**
	 * @brief Send stored requests.
	 * 
	 */
    public static void flushSessions() {
        if (dtdApplicationLifecycle != null)
            dtdApplicationLifecycle.getSessionUtils().sendStoredRequests();
    }
}
