// Stand-in for the IronSource mediation SDK's logger: the tags and level of its log lines.
package com.ironsource.mediationsdk.logger;

public abstract class IronSourceLogger {
    public static final int INFO = 1;

    public enum IronSourceTag { API }
}
