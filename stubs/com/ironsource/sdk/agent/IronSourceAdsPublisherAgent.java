// Stand-in for the IronSource ads SDK's publisher agent: one per process, holding the web view its ads run in.
package com.ironsource.sdk.agent;

import android.content.Context;
import android.webkit.WebView;

public class IronSourceAdsPublisherAgent {
    private static IronSourceAdsPublisherAgent instance;

    private final WebView webViewController;

    private IronSourceAdsPublisherAgent(Context context) {
        webViewController = new WebView(context.getApplicationContext());
    }

    public static synchronized IronSourceAdsPublisherAgent getInstance(Context context) {
        if (instance == null) {
            instance = new IronSourceAdsPublisherAgent(context);
        }
        return instance;
    }

    public WebView getWebViewController() {
        return webViewController;
    }
}
