// Stand-in for the Audience Network SDK's rewarded video ad: a bid loaded into it is kept, parsed, along the SDK's
// internal field chain b (controller) . f (load state) . c (adapter; its base declares o, the response) . a (ads) [0] . c.
package com.facebook.ads;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoAd {
    private final Controller b;

    public RewardedVideoAd(Context context, String placementId) {
        b = new Controller(placementId);
    }

    public void loadAdFromBid(String bidPayload) {
        b.f = new LoadState(new RewardedAdapter(new Response(bidPayload)));
    }

    private static class Controller {
        private final String placementId;
        private LoadState f;

        Controller(String placementId) {
            this.placementId = placementId;
        }
    }

    private static class LoadState {
        private final RewardedAdapter c;

        LoadState(RewardedAdapter adapter) {
            c = adapter;
        }
    }

    private static class BaseAdapter {
        private final Response o;

        BaseAdapter(Response response) {
            o = response;
        }
    }

    private static class RewardedAdapter extends BaseAdapter {
        RewardedAdapter(Response response) {
            super(response);
        }
    }

    /** A bid that is not a JSON object gives no ads. */
    private static class Response {
        private final List<AdData> a = new ArrayList<>();

        Response(String bidPayload) {
            try {
                a.add(new AdData(new JSONObject(bidPayload)));
            } catch (JSONException | NullPointerException ignored) {
            }
        }
    }

    private static class AdData {
        private final JSONObject c;

        AdData(JSONObject data) {
            c = data;
        }
    }
}
