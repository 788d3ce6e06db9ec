/*
 * Callback that ButtonObject calls once on press and once on release.
 */
package com.nordavex.mixobserver.entity;

public interface ObjectEventListener {

    /**
     * @param isClicked true on press, false on release
     */
    public void onObjectClick(ObjectEntity objectEntity, boolean isClicked);
}
