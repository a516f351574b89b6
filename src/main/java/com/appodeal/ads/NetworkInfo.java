/*
 * Describes one network: the name that waterfall entries use to pick it, the activities, ad
 * classes, dependencies, services and permissions it declares, and a factory for its adapter. Only
 * the name, the activity and ad class lists and the factory must be supplied; the rest have
 * defaults.
 */
package com.appodeal.ads;

import android.Manifest;
import android.util.Pair;

import com.appodeal.ads.utils.Dependency;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one network: its waterfall name, what it declares for the manifest and its adapter.
 */
public abstract class NetworkInfo {

    public abstract String getName();

    public abstract String[] getActivities();

    public abstract String[] getAdClasses();

    public abstract AdRequest createNetwork();

    public Dependency[] getRequiredDependencies() {
        return new Dependency[]{};
    }

    public List<Pair<String, Pair<String, String>>> getServices() {
        return new ArrayList<>();
    }

    public boolean isSdkInitRequired() {
        return false;
    }

    public String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
    }
}
