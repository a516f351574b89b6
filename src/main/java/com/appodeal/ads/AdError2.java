/*
 * Failure reasons of a network request, each carrying the numeric code reported for it.
 */
package com.appodeal.ads;

public enum AdError2 {
    InternalError(1),
    NoFill(2),
    TimeoutError(3),
    InvalidAssets(4);

    private final int code;

    AdError2(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
