// Stand-in for the nexage VAST/MRAID renderer's player screen: reports shown on start; complete() and click() end or click playback.
package org.nexage.sourcekit.vast.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import org.nexage.sourcekit.vast.VASTPlayer;

public class VASTActivity extends Activity {
    public static final String EXTRA_FILE = "file", EXTRA_CLICK = "click", EXTRA_TYPE = "type",
            EXTRA_AUTO_CLOSE = "autoClose", EXTRA_CLOSE_TIME = "closeTime";
    /** The listener of the last VASTPlayer.play call. */
    public static VASTPlayer.VASTPlayerListener listener;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        setContentView(progressBar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        listener.vastShown();
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /** The video played to its end: complete, then dismiss as finished. */
    public void complete() {
        listener.vastComplete();
        listener.vastDismiss(true);
        finish();
    }

    public void click() {
        listener.vastClick(getIntent().getStringExtra(EXTRA_CLICK), this);
    }
}
