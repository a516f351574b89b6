// Stand-in for the nexage VAST/MRAID renderer's Settings: the mediator version the host sets.
package org.nexage.sourcekit;

public class Settings {
    public static String mediatorVersion;
}
