// Stand-in for the InMobi SDK's ad unit base: its field j holds the placement id as text.
package com.inmobi.ads;

class AdUnit {
    private final String j;

    AdUnit(long placementId) {
        j = String.valueOf(placementId);
    }
}
