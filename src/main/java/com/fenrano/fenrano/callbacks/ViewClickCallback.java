package com.fenrano.fenrano.callbacks;

import android.view.View;

/**
 * Reports a tap on a list row with the row's adapter position.
 */
public interface ViewClickCallback {
    void onViewClick(View view, int position);
}
