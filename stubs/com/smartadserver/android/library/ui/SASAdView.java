/*
 * Stand-in for the SmartAdServer SDK, which no registry here serves. No ad server is asked:
 * every loadAd is answered with a plain placeholder ad, a solid block with the word "Anzeige".
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public abstract class SASAdView extends TextView {
    public static final int PLACEHOLDER_WIDTH = 320, PLACEHOLDER_HEIGHT = 50;

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);
        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public static class StateChangeEvent {
        public static final int VIEW_EXPANDED = 0, VIEW_DEFAULT = 1, VIEW_HIDDEN = 2, VIEW_RESIZED = 3;
        private final int type;

        public StateChangeEvent(int type) { this.type = type; }

        public int getType() { return type; }
    }

    private final List<OnStateChangeListener> stateListeners = new ArrayList<OnStateChangeListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    protected SASAdView(Context context) {
        super(context);
        setText("Anzeige");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x60, 0x60, 0x60));
    }

    /** Answers on the main thread, after this call has returned, with the placeholder ad. */
    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
                       final AdResponseHandler handler) {
        mainHandler.post(new Runnable() {
            @Override public void run() {
                if (destroyed) return;
                handler.adLoadingCompleted(new SASAdElement(PLACEHOLDER_WIDTH, PLACEHOLDER_HEIGHT));
                onAdShown();
            }
        });
    }

    /** Called once the placeholder ad has been delivered. */
    protected void onAdShown() {}

    public void addStateChangeListener(OnStateChangeListener listener) {
        stateListeners.add(listener);
    }

    protected void fireStateChanged(int type) {
        for (OnStateChangeListener l : new ArrayList<OnStateChangeListener>(stateListeners)) {
            l.onStateChanged(new StateChangeEvent(type));
        }
    }

    public void sendMessageToWebView(String message) {}

    public void onDestroy() {
        destroyed = true;
        stateListeners.clear();
    }
}
