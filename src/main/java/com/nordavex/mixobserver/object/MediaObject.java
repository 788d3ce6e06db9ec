/*
 * Shared base for the media objects: the page's play, stop and hide actions drive the abstract
 * startMedia, stopMedia and pauseMedia that subclasses implement. A start that succeeds is
 * reported to the channel listener, and every object on the same channel other than the source
 * stops in onChannelChanged. Losing focus or being cleared stops the media. Pausing with the
 * reader remembers whether it was playing, so resume continues only then.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ChannelChangedListener;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.ui.PageModule;

/**
 * What audio and video share: play, stop and hide from the page's actions, stopping on loss of
 * focus, pausing with the reader. Starting one stops the other media objects on its channel
 * (params "channel"; none given is channel 0).
 */
@SuppressLint("ViewConstructor")
abstract class MediaObject extends MixObject implements ChannelChangedListener {

    /** The resource's media file. */
    protected final String mPath;
    private final int mChannel;
    private ChannelChangedListener mChannelListener;
    /** Paused with the reader, to go on when it resumes. */
    private boolean mPaused;

    MediaObject(Context context, ObjectEntity entity) {
        super(context, entity);
        mPath = Constant.ROOT_PATH + entity.resources.get(0).src;
        String channel = entity.params.get("channel");
        // A channel value that is not a number throws NumberFormatException from the constructor.
        mChannel = channel == null ? 0 : Integer.parseInt(channel);
    }

    public void setChannelChangedListener(ChannelChangedListener listener) {
        mChannelListener = listener;
    }

    /**
     * Plays from the start, or on from where pause left it when resume.
     *
     * @return false when the media cannot play
     */
    protected abstract boolean startMedia(boolean resume);

    protected abstract void stopMedia();

    /**
     * @return whether it was playing
     */
    protected abstract boolean pauseMedia();

    /**
     * play starts it (and shows the object), stop stops it, hide stops and hides it.
     */
    @Override
    public void onEvent(String action, String res) {
        if ("play".equals(action)) {
            setVisibility(VISIBLE);
            if (startMedia(false)) {
                // A listener must be set before the first play, since it is called without a
                // check; it is passed as the source page when it is a PageModule.
                mChannelListener.onChannelChanged(mChannelListener instanceof PageModule
                        ? (PageModule) mChannelListener : null, this, mChannel);
            }
        } else if ("stop".equals(action)) {
            stop();
        } else if ("hide".equals(action)) {
            stop();
            setVisibility(GONE);
        }
    }

    private void stop() {
        // Clearing the flag keeps a later resume from restarting stopped media.
        mPaused = false;
        stopMedia();
    }

    @Override
    public void onChannelChanged(PageModule srcPage, MixObject src, int channel) {
        // The source keeps playing. Example: audios A and B both on channel 0; starting A stops B.
        if (src != this && channel == mChannel) {
            stop();
        }
    }

    @Override
    public void onFocusChanged(boolean focus) {
        if (!focus) {
            stop();
        }
    }

    @Override
    public void pause() {
        // Marked only when it was actually playing, so resume never starts media that was idle.
        if (pauseMedia()) {
            mPaused = true;
        }
    }

    @Override
    public void resume() {
        if (mPaused) {
            mPaused = false;
            // A failed restart is ignored here.
            startMedia(true);
        }
    }

    @Override
    public void clear() {
        // Media is stopped and released before the base class clears the object.
        stop();
        super.clear();
    }
}
