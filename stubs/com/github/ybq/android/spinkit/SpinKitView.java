/*
 * Stand-in for the SpinKit library's animated spinner (not served here): a plain ProgressBar.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    /**
     * Ignores the library's SpinKit style attributes and animation.
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
