/*
 * Callback through which a media object that starts playing tells the others on its channel to
 * stop.
 */
package com.nordavex.mixobserver.entity;

import com.nordavex.mixobserver.object.MixObject;
import com.nordavex.mixobserver.ui.PageModule;

public interface ChannelChangedListener {

    /**
     * src on srcPage started playing on channel; the others on that channel stop.
     */
    public void onChannelChanged(PageModule srcPage, MixObject src, int channel);
}
