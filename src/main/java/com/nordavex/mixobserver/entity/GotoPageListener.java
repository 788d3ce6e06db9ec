/*
 * Implemented by the reader, so pages can share its gesture detector and jump to a layout by id.
 */
package com.nordavex.mixobserver.entity;

import android.view.GestureDetector;

public interface GotoPageListener {

    public GestureDetector getGestureDetector();

    /**
     * Shows the layout whose id is layoutId.
     */
    public void onGotoPage(String layoutId);
}
