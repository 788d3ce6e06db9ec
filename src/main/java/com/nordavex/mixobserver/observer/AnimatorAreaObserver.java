/*
 * Receives an animator's new drawing area; SlideObject only redraws when it arrives.
 */
package com.nordavex.mixobserver.observer;

import android.graphics.Rect;

public interface AnimatorAreaObserver {

    /**
     * The area an animator draws in changed, in the observer's coordinates.
     */
    public void onAnimatorAreaChanged(Rect area);
}
