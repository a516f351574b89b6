package com.appodeal.ads;

/**
 * Where the app shows its ads, as the ad server names it.
 */
public class Placement {

    private final int id;
    private final String name;

    public Placement(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
