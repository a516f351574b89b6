package com.eltenix.push.logic.notification;

/**
 * What a push or its button does when opened; each type is named by its payload key.
 */
public enum ActionType {
    URL("_url"),
    SHARE("_share"),
    DEEPLINK("_deeplink");

    private final String key;

    ActionType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
