/*
 * Stand-in for TakePhoto (com.jph.takephoto), which the registry does not serve, written from
 * this app's calls: the screen that asks for permissions.
 */
package com.jph.takephoto.model;

import android.app.Activity;

public class TContextWrap {

    private final Activity activity;

    private TContextWrap(Activity activity) {
        this.activity = activity;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
