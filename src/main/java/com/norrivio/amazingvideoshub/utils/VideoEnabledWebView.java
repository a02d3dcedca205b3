/*
 * A WebView subclass with the three standard constructors, each passing its arguments straight to
 * WebView, so a layout can inflate it from XML with or without a style.
 */
package com.norrivio.amazingvideoshub.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The player's WebView (layout activity_playvideo); VideoEnabledWebChromeClient shows its
 * videos full screen.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
