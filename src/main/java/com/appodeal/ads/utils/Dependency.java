package com.appodeal.ads.utils;

/**
 * A class a network needs on the class path, and what for.
 */
public class Dependency {

    public final String className;
    public final String description;

    public Dependency(String className, String description) {
        this.className = className;
        this.description = description;
    }
}
