package com.mixpanel.android.viewcrawler;

import android.view.View;

/**
 * Stand-in for Mixpanel's package-private ViewVisitor (obfuscated e): c applies one binding to a view tree,
 * b undoes it.
 */
public interface e {
    void c(View rootView);

    void b();
}
