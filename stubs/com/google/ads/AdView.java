package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad library's ad view: an empty view that shows no ad, loads nothing and makes
 * no listener callbacks.
 */
public class AdView extends View {

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
    }

    /**
     * Takes no room: there is no ad to show.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Loads an ad for the request; the stand-in loads nothing.
     */
    public void loadAd(AdRequest request) {
    }

    /**
     * Sets the ad listener; the stand-in never calls it.
     */
    public void setAdListener(AdListener listener) {
    }

    /**
     * Stops loading.
     */
    public void stopLoading() {
    }

    /**
     * Destroys the view's ad.
     */
    public void destroy() {
    }
}
