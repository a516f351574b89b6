// Stand-in for the nexage VAST/MRAID renderer's video kinds.
package org.nexage.sourcekit.util;

public class Video {
    public enum Type { NON_REWARDED, REWARDED }
}
