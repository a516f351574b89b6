/*
 * Holds one shared cached thread pool, which reuses idle threads.
 */
package com.appodeal.ads.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutor {
    public static final Executor executor = Executors.newCachedThreadPool();
}
