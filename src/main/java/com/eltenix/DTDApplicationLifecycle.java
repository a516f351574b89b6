/*
 * Tracks whether the app has started activities and keeps the stored lost session in step with
 * activity events. DTDApplication.onApplicationStart creates it and registers it for lifecycle
 * callbacks. The constructor creates the session helper and wraps the default uncaught-exception
 * handler so that a crash first writes the lost session. Starting and stopping an activity sends
 * start and end session messages to the Unity side and moves a counter that isRunning reads.
 * Pausing writes the lost session and destroying removes it.
 */
package com.eltenix;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.eltenix.core.utils.SessionInformation;
import com.unity3d.player.UnityPlayer;

class DTDApplicationLifecycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Counter read by isRunning, where any value above zero means running. It is 1 after
     * construction, goes up in onActivityStarted and down in onActivityStopped; for example
     * construct (1), start (2), stop (1) still reports running.
     */
    private int running;
    private SessionInformation sessionUtils;

    boolean isRunning() {
        return running > 0;
    }

    SessionInformation getSessionUtils() {
        return sessionUtils;
    }

    DTDApplicationLifecycle(String projectId) {
        running++;
        sessionUtils = new SessionInformation(projectId);
        // The previous handler is captured before it is replaced, so the crash path can still pass
        // the throwable on after saving.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // The session is saved before delegating, because the previous handler may end the
                // process.
                sessionUtils.writeLostSessionNative();
                defaultHandler.uncaughtException(thread, e);
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Errors from the Unity bridge are swallowed so a failed message never skips the counter
        // update that follows.
        try {
            UnityPlayer.UnitySendMessage("[eltenix_AsyncOperationDispatcher]", "StartSession", "StartSession");
        } catch (Error e) {
        }
        running++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Writing on pause keeps a copy that readLostSession can return if the process dies while
        // in the background.
        sessionUtils.writeLostSessionNative();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Whole seconds since the epoch; for example 12345678 ms becomes "12345".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            UnityPlayer.UnitySendMessage("[eltenix_AsyncOperationDispatcher]", "EndSession", timestamp);
        } catch (Error e) { }
        running--;
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The stored lost session is cleared when an activity is destroyed.
        sessionUtils.removeLostSessionNative();
    }
}
