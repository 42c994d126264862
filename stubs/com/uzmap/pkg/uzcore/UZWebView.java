/*
 * Stand-in for the APICloud engine (the host program of the modules): the page a module belongs to. Here
 * a plain view in the UZAppActivity host; getContext() is that activity.
 */
package com.uzmap.pkg.uzcore;

import android.widget.FrameLayout;

public class UZWebView extends FrameLayout {

    public UZWebView(UZAppActivity activity) {
        super(activity);
    }
}
