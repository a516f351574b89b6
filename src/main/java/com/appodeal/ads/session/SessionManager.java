/*
 * One process-wide instance holds a single Session for the app's lifetime.
 */
package com.appodeal.ads.session;

/**
 * Keeps the app session and the revenue its ads earned.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private final Session currentSession = new Session();

    public static SessionManager getInstance() {
        return instance;
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    /**
     * Reads and adds both lock the session, so concurrent adds are not lost.
     */
    public static class Session {
        private double revenue;

        public synchronized double getRevenue() {
            return revenue;
        }

        public synchronized void addRevenue(double value) {
            // Negative values lower the total; for example, adding 0.5 and then -0.2 leaves 0.3.
            revenue += value;
        }
    }
}
