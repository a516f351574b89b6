/*
 * Turns native load, show, click, finish and expiry outcomes into updates of the NativeAdSession
 * stored in Native.sessions under adRequestId, plus log lines, observer calls, AdEvent reports and
 * listener callbacks. Loaders report through onLoaded, onLoadFailed or failNoFill, which act only
 * for the current, unshown session and the lowest request index seen so far. They then either
 * continue the waterfall through Native.loadNextNetwork or loadNextPrecache or close the session
 * with sendStats. Failures with nothing left to try go through scheduleRequest, which retries
 * after Native.retryDelay and grows it, while a success resets it.
 */
package com.appodeal.ads;

import com.appodeal.ads.session.SessionManager;
import com.appodeal.ads.utils.AdStatistics;
import com.appodeal.ads.utils.EventInfo;
import com.appodeal.ads.utils.ExpirationTracker;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdManager {

    /**
     * Sends the request summary at most once per session, and only when at least one regular or
     * precache network was requested.
     */
    private void sendStats(int adRequestId) {
        try {
            NativeAdSession session = Native.sessions.get(adRequestId);
            if (!session.requestedNetworks.isEmpty() || !session.requestedPrecacheNetworks.isEmpty()) {
                if (!session.statsSent) {
                    if (Appodeal.eventObserver != null) {
                        Appodeal.eventObserver.onRequestFinished(512, session.succeeded);
                    }

                    // The flag is set before the payload is built, so a JSON failure below still
                    // leaves the stats marked as sent and they are not retried.
                    session.statsSent = true;

                    JSONObject json = new JSONObject();

                    JSONArray jArrayNetworkRequestList = new JSONArray();
                    JSONArray jArrayPrecacheRequestList = new JSONArray();

                    for (String network : session.requestedNetworks) {
                        jArrayNetworkRequestList.put(network);
                    }

                    for (String network : session.requestedPrecacheNetworks) {
                        jArrayPrecacheRequestList.put(network);
                    }

                    // The same network lists feed Native.requestStats and, as JSON, the payload of
                    // the stats event.
                    Native.requestStats.record(jArrayNetworkRequestList, session.succeeded, jArrayPrecacheRequestList, session.precacheSucceeded);

                    try {
                        json.put("requests", jArrayNetworkRequestList);
                        json.put("success", session.succeeded);
                        json.put("precache_requests", jArrayPrecacheRequestList);
                        json.put("precache_success", session.precacheSucceeded);
                        String data = json.toString();
                        new AdEvent.Builder(Appodeal.context, adRequestId, "stats")
                            .setPayload(data)
                            .setAdUnit(session)
                            .setAdCount(session.adCount)
                            .setRequestInfo(session.nativeLoader != null ? session.nativeLoader.getRequestInfo() : null)
                            .build()
                            .send();
                    } catch (JSONException exception) {
                        Appodeal.logException(exception);
                    }
                }
            }
        } catch (Exception exception) {
            // Any other failure, such as no session for adRequestId, is only logged.
            Appodeal.logException(exception);
        }
    }

    /**
     * Runs from the ExpirationTracker listener set in onLoaded. The session is released and reset
     * even when loader is null, and the expired callback fires only once no available ads are left
     * in storage.
     */
    private void expire(final int adRequestId, final NativeAdLoader loader) {
        NativeAdSession session = Native.sessions.get(adRequestId);
        if (loader != null) {
            Appodeal.getNativeAdStorage().availableAds.removeAll(loader.getNativeAds());
            Appodeal.log(String.format(Locale.ENGLISH,
                    "%s onNativeExpired, eCPM: %.2f, precache: %s, exptime: %s",
                    AppUtils.getDisplayName(loader.getNetworkName()),
                    loader.getEcpm(),
                    loader.isPrecache(),
                    loader.getExpirationTime()));
            ExpirationTracker.cancel(loader);
            session.markExpired(loader.getId());
        }

        if (session != null) {
            session.releaseAd();
            session.resetState();
        }

        Appodeal.log(String.format(Locale.ENGLISH,
                "Available count of Native Ads: %d",
                Appodeal.getNativeAdStorage().availableAds.size()));

        if (Appodeal.getNativeAdStorage().availableAds.size() == 0 && Native.callbacks != null) {
            Native.callbacks.onNativeExpired();
        }

        // With auto-caching on, the storage is asked to refill right after an expiry.
        if (Native.autoCache) {
            Appodeal.getNativeAdStorage().refill();
        }
    }

    /**
     * Records only the first show of each ad id in the session; a later call for the same id does
     * nothing.
     */
    void onShown(int adRequestId, NativeAdLoader nativeAd, final NativeAd ad) {
        try {
            final NativeAdSession session = Native.sessions.get(adRequestId);
            if (!session.shownIds.contains(((NativeAdData) ad).getAdId())) {
                session.shown = true;

                if (Appodeal.eventObserver != null) {
                    Appodeal.eventObserver.onNetworkShown(512, nativeAd.getNetworkName());
                }

                session.shownIds.add(((NativeAdData) ad).getAdId());

                Appodeal.log(String.format(Locale.ENGLISH,
                        "%s onNativeShown, eCPM: %.2f, precache: %s",
                        AppUtils.getDisplayName(nativeAd.getNetworkName()),
                        nativeAd.getEcpm(),
                        ad.isPrecache()));

                nativeAd.setPlacementId(((NativeAdData) ad).getPlacement().getId());

                AdStatistics.trackShow("native", Appodeal.context);

                session.fillExtraData();

                // The show event carries the revenue of the current session as read at show time.
                new AdEvent.Builder(Appodeal.context, adRequestId, "show")
                        .setPlacement(((NativeAdData) ad).getPlacement())
                        .setEventInfo(new EventInfo())
                        .setPayload(nativeAd.getId())
                        .setAdUnit(session)
                        .setAdType("native")
                        .setRevenue(SessionManager.getInstance().getCurrentSession().getRevenue())
                        .build()
                        .send();

                // The shared impression info gets the network, loader id, the ad's URL when
                // present and the show time; onClicked later adds the click time.
                if (Native.impressionInfo != null) {
                    Native.impressionInfo.setNetworkName(nativeAd.getNetworkName());
                    Native.impressionInfo.setAdId(nativeAd.getId());

                    String url = ((NativeAdData) ad).getUrl();
                    if (url != null) {
                        Native.impressionInfo.setUrl(url);
                    }

                    Native.impressionInfo.setShowTime(System.currentTimeMillis());
                }

                // The listener is checked again inside the posted task because it may be cleared
                // before the task runs.
                if (Native.listener != null) {
                    AppUtils.post(() -> {
                        if (Native.listener != null) {
                            Native.listener.onAdShown(ad);
                        }
                    });
                }
            }
        } catch (Exception exception) {
            Appodeal.logException(exception);
        }
    }

    /**
     * Order matters: a click on an ad with no recorded show first records the show, then the
     * finish when Native.finishThreshold is positive, so those events precede the click event.
     */
    public void onClicked(int adRequestId, NativeAdLoader nativeAd, final NativeAd ad, AdEvent.ClickListener clickListener) {
        try {
            final NativeAdSession session = Native.sessions.get(adRequestId);
            if (!session.shownIds.contains(((NativeAdData) ad).getAdId())) {
                onShown(adRequestId, nativeAd, ad);
            }

            if (!session.finishedIds.contains(((NativeAdData) ad).getAdId()) && Native.finishThreshold > 0) {
                onFinished(adRequestId, nativeAd, ad);
            }

            if (!session.clickedIds.contains(((NativeAdData) ad).getAdId())) {
                session.clicked = true;

                if (Appodeal.eventObserver != null) {
                    Appodeal.eventObserver.onNetworkClicked(512, nativeAd.getNetworkName());
                }

                session.clickedIds.add(((NativeAdData) ad).getAdId());

                Appodeal.log(String.format(Locale.ENGLISH,
                        "%s onNativeClicked, eCPM: %.2f, precache: %s",
                        AppUtils.getDisplayName(nativeAd.getNetworkName()),
                        nativeAd.getEcpm(),
                        ad.isPrecache()));

                if (Native.impressionInfo != null) {
                    Native.impressionInfo.setClickTime(System.currentTimeMillis());
                }

                nativeAd.trackClick();

                AdStatistics.trackClick("native", Appodeal.context);

                new AdEvent.Builder(Appodeal.context, adRequestId, "click")
                        .setPlacement(((NativeAdData) ad).getPlacement())
                        .setClickListener(clickListener)
                        .setPayload(nativeAd.getId())
                        .setAdUnit(session)
                        .setAdType("native")
                        .build()
                        .send();

                if (Native.listener != null) {
                    AppUtils.post(() -> {
                        if (Native.listener != null) {
                            Native.listener.onAdClicked(ad);
                        }
                    });
                }
            } else if (clickListener != null) {
                // Repeated clicks are not tracked again, the listener is completed right away
                clickListener.onComplete(adRequestId);
            }
        } catch (Exception exception) {
            Appodeal.logException(exception);
        }
    }

    /**
     * Counts the finish once per ad id; the loader is marked finished and tracks the finish before
     * the finish event is sent.
     */
    void onFinished(int adRequestId, NativeAdLoader nativeAd, NativeAd ad) {
        try {
            NativeAdSession session = Native.sessions.get(adRequestId);
            if (!session.finishedIds.contains(((NativeAdData) ad).getAdId())) {
                session.finishedIds.add(((NativeAdData) ad).getAdId());
                session.finished = true;

                nativeAd.markFinished();
                nativeAd.trackFinish();

                new AdEvent.Builder(Appodeal.context, adRequestId, "finish")
                        .setPlacement(((NativeAdData) ad).getPlacement())
                        .setEventInfo(new EventInfo())
                        .setPayload(nativeAd.getId())
                        .setAdUnit(session)
                        .setAdType("native")
                        .build()
                        .send();
            }
        } catch (Exception exception) {
            Appodeal.logException(exception);
        }
    }

    /**
     * Schedules a retry and reports failure without changing session state, unlike the
     * handleLoadError(true) used after an exception in onLoadFailed.
     */
    void retryLoad() {
        handleLoadError(false);
    }

    /**
     * With no loader, onLoadFailed logs only the error and handles it as a regular, non-precache
     * failure.
     */
    public void failLoad(int adRequestId, int requestId, AdError2 error) {
        onLoadFailed(adRequestId, requestId, null, error);
    }

    /**
     * A loader that ended with no ads at all, as from notifyIfReady, is reported as NoFill.
     */
    public void failNoFill(int adRequestId, int requestId, NativeAdLoader nativeAd) {
        onLoadFailed(adRequestId, requestId, nativeAd, AdError2.NoFill);
    }

    /**
     * Acts only for the current session, before anything was shown, and when requestId is lower
     * than the best index so far, with -1 meaning none: with best 3, a result for request 2 is
     * taken and one for request 5 ignored.
     */
    public void onLoaded(final int adRequestId, int requestId, final NativeAdLoader nativeAd) {
        try {
            NativeAdSession session = Native.sessions.get(adRequestId);
            if (!(adRequestId != Native.currentSessionIndex || session.shown) && (session.bestRequestIndex == -1 || requestId < session.bestRequestIndex)) {
                session.bestRequestIndex = requestId;

                // In offer mode only the offer id is recorded; once stats were sent, an accepted
                // result only updates bestRequestIndex.
                if (session.offerMode) {
                    session.offerId = nativeAd.getId();
                } else if (!session.statsSent) {
                    session.adCount = nativeAd.size();
                    session.ecpm = nativeAd.getEcpm();

                    Appodeal.log(String.format(Locale.ENGLISH,
                            "%s onNativeLoaded, eCPM: %.2f, precache: %s",
                            AppUtils.getDisplayName(nativeAd.getNetworkName()),
                            nativeAd.getEcpm(),
                            nativeAd.isPrecache()));

                    // An offer flag in the session config switches later accepted results to offer
                    // mode.
                    if (session.config.optBoolean("offer")) {
                        session.offerMode = true;
                    }

                    session.loadedId = nativeAd.getId();
                    if (nativeAd.isPrecache()) {
                        session.precacheSucceeded = true;
                    } else {
                        session.succeeded = true;
                    }

                    // Expiry tracking of the replaced loader is cancelled first, so only the held
                    // loader can trigger expire.
                    ExpirationTracker.cancel(session.nativeLoader);
                    session.nativeLoader = nativeAd;

                    ExpirationTracker.track(session.nativeLoader, new ExpirationTracker.Listener() {
                        @Override
                        public void onExpired(AdContainer adContainer) {
                            expire(adRequestId, nativeAd);
                        }
                    });

                    if (!nativeAd.isPrecache()) {
                        session.loading = false;
                    }

                    nativeAd.markLoaded();

                    if (Appodeal.eventObserver != null) {
                        Appodeal.eventObserver.onNetworkLoaded(512, nativeAd.getNetworkName(), true);
                    }

                    // Keep going through the waterfall for offers and precache results
                    boolean requestNext = !session.isDebug() && !session.pendingNetworks.isEmpty()
                            && (session.offerMode || nativeAd.isPrecache());

                    // A precache result with networks pending loads the next network and holds
                    // stats back, while a regular result outside offer mode sends stats at once;
                    // in offer mode stats go out even as the waterfall continues.
                    if (requestNext) {
                        Native.loadNextNetwork(adRequestId);

                        if (session.offerMode) {
                            sendStats(adRequestId);
                        }
                    } else {
                        sendStats(adRequestId);
                    }

                    // loadNotified is set only by regular results, so a precache load may notify
                    // the listener and a later regular load notifies again; after a regular load
                    // no further load is announced.
                    if (!session.loadNotified && Native.listener != null) {
                        Appodeal.activity.runOnUiThread(() -> {
                            if (Native.listener != null) {
                                Native.listener.onAdsLoaded(nativeAd.getNativeAds(), session.isDebug());
                            }
                        });
                    }

                    if (!nativeAd.isPrecache()) {
                        session.loadNotified = true;
                    }

                    // A success resets the retry back-off to 5000 ms.
                    Native.retryDelay = 5000;
                }
            }
        } catch (Exception exception) {
            // Any exception while handling a success is treated as a failed load and retried.
            Appodeal.logException(exception);
            retryLoad();
        }
    }

    /**
     * Uses the same current-session, not-shown and best-index gate as onLoaded.
     */
    public void onLoadFailed(final int adRequestId, int requestId, final NativeAdLoader nativeAd, AdError2 error) {
        try {
            NativeAdSession session = Native.sessions.get(adRequestId);
            if (adRequestId == Native.currentSessionIndex && !session.shown) {
                if (session.bestRequestIndex == -1 || requestId < session.bestRequestIndex) {
                    session.bestRequestIndex = requestId;

                    boolean debug = session.isDebug();
                    // In offer mode a failure neither logs nor notifies; an exhausted waterfall is
                    // marked by offer id "-1".
                    if (session.offerMode) {
                        if (session.pendingNetworks.isEmpty()) {
                            session.offerId = "-1";
                        } else if (!debug) {
                            Native.loadNextNetwork(adRequestId);
                        }
                    } else {
                        if (nativeAd == null) {
                            Appodeal.log(String.format("onNativeFailedToLoad, reason: %s", error));
                        } else {
                            Appodeal.log(String.format(Locale.ENGLISH,
                                    "%s onNativeFailedToLoad, eCPM: %.2f, reason: %s",
                                    AppUtils.getDisplayName(nativeAd.getNetworkName()),
                                    nativeAd.getEcpm(),
                                    error));

                            if (Appodeal.eventObserver != null) {
                                Appodeal.eventObserver.onNetworkFailed(512, nativeAd.getNetworkName(), false, error.getCode());
                            }

                            // A timeout also stores error code 1005 on the loader.
                            if (error != null && error == AdError2.TimeoutError) {
                                nativeAd.setErrorCode(1005);
                            }
                        }

                        // Every failure outside offer mode clears succeeded, including one from a
                        // precache network.
                        session.succeeded = false;
                        // A regular or loader-less failure with nothing pending ends the session:
                        // loading stops, stats go out, a retry is scheduled outside debug, and the
                        // listener hears of it. With networks pending, debug sessions only notify
                        // while others try the next network.
                        if (nativeAd == null || !nativeAd.isPrecache()) {
                            if (session.pendingNetworks.isEmpty()) {
                                session.loading = false;
                                sendStats(adRequestId);

                                if (!debug) {
                                    scheduleRequest(Native.retryDelay);
                                }

                                if (Native.listener != null) {
                                    AppUtils.post(() -> {
                                        if (Native.listener != null) {
                                            Native.listener.onAdsFailedToLoad();
                                        }
                                    });
                                }
                            } else if (!debug) {
                                Native.loadNextNetwork(adRequestId);
                            } else {
                                AppUtils.post(() -> {
                                    if (Native.listener != null) {
                                        Native.listener.onAdsFailedToLoad();
                                    }
                                });
                            }
                        } else if (!debug) {
                            // A failed precache network tries the next precache network first,
                            // then the regular waterfall, and gives up only when both are empty.
                            if (!session.pendingPrecacheNetworks.isEmpty()) {
                                Native.loadNextPrecache(adRequestId);
                            } else if (!session.pendingNetworks.isEmpty()) {
                                Native.loadNextNetwork(adRequestId);
                            } else {
                                if (Native.listener != null) {
                                    Native.listener.onAdsFailedToLoad();
                                }
                                sendStats(adRequestId);
                                session.loading = false;
                                scheduleRequest(Native.retryDelay);
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // An exception here marks the newest session as failed and not loading before a retry.
            Appodeal.logException(exception);
            handleLoadError(true);
        }
    }

    /**
     * With disable true, succeeded and loading are cleared on the newest session in
     * Native.sessions, not looked up by request id; either way a retry is scheduled and the
     * listener told.
     */
    void handleLoadError(boolean disable) {
        try {
            Appodeal.log(String.format("onNativeFailedToLoad, reason: %s", AdError2.InternalError));

            if (disable && !Native.sessions.isEmpty()) {
                NativeAdSession session = Native.sessions.get(Native.sessions.size() - 1);
                session.succeeded = false;
                session.loading = false;
            }
            scheduleRequest(Native.retryDelay);

            if (Native.listener != null) {
                AppUtils.post(() -> {
                    if (Native.listener != null) {
                        Native.listener.onAdsFailedToLoad();
                    }
                });
            }
        } catch (Exception exception) {
            Appodeal.logException(exception);
        }
    }

    /**
     * Does nothing unless auto-caching. The task waits the delay passed in, then grows
     * Native.retryDelay for the next retry: without revenue 5000 becomes 10000, 20000, 40000,
     * 80000, then 160000, capped to 100000; with revenue 5000 becomes 6000, then 7200.
     */
    private void scheduleRequest(int delay) {
        if (Native.autoCache) {
            AppUtils.postDelayed(() -> {
                try {
                    // A new request is made only when no session exists or the newest one has
                    // completed, so a load still running is not duplicated.
                    if (Native.sessions.isEmpty() || Native.sessions.get(Native.sessions.size() - 1).isCompleted()) {
                        Native.requestAds(Appodeal.context);
                    }

                    // Back off between retries, capped at 100 seconds
                    if (SessionManager.getInstance().getCurrentSession().getRevenue() > 0) {
                        Native.retryDelay = (int) (Native.retryDelay * 1.2);
                    } else {
                        Native.retryDelay = Native.retryDelay * 2;
                    }

                    if (Native.retryDelay >= 100000) {
                        Native.retryDelay = 100000;
                    }
                } catch (Exception exception) {
                    Appodeal.logException(exception);
                }
            }, delay);
        }
    }

    /**
     * Click without a listener, so a repeated click has nothing to complete.
     */
    public void onClick(int adRequestId, NativeAdLoader nativeAd, NativeAd ad) {
        onClicked(adRequestId, nativeAd, ad, null);
    }


}
