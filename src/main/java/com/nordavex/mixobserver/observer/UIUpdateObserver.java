/*
 * A callback that NewAnimatorObject calls each time it shows a frame.
 */
package com.nordavex.mixobserver.observer;

public interface UIUpdateObserver {

    /** Called when a new frame is to be drawn. */
    public void uiUpdateUpdate();
}
