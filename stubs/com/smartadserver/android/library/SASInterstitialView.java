/*
 * Stand-in for the SmartAdServer SDK, which no registry here serves. The placeholder interstitial
 * puts itself over the activity, full screen, reports EXPANDED, and on a tap goes away and reports
 * HIDDEN.
 */
package com.smartadserver.android.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {
    public SASInterstitialView(Context context) {
        super(context);
        setTextSize(32);
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(SASInterstitialView.this);
                    fireStateChanged(StateChangeEvent.VIEW_HIDDEN);
                }
            }
        });
    }

    @Override
    protected void onAdShown() {
        if (getContext() instanceof Activity && getParent() == null) {
            ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            fireStateChanged(StateChangeEvent.VIEW_EXPANDED);
        }
    }
}
