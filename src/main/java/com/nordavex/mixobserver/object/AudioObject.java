package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ChannelChangedListener;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.Util;

/**
 * Plays its resource's sound file on play, stops on stop, hide or loss of focus. Starting it
 * stops the other media objects on its channel (params "channel"; none given is channel 0).
 */
@SuppressLint("ViewConstructor")
public class AudioObject extends MixObject implements ChannelChangedListener {

    private final String mPath;
    private final int mChannel;
    private ChannelChangedListener mChannelListener;
    private MediaPlayer mPlayer;
    /** Paused with the reader, to go on when it resumes. */
    private boolean mPaused;

    public AudioObject(Context context, ObjectEntity entity) {
        super(context, entity);
        mPath = Constant.ROOT_PATH + entity.resources.get(0).src;
        String channel = entity.params.get("channel");
        mChannel = channel == null ? 0 : Integer.parseInt(channel);
    }

    public void setChannelChangedListener(ChannelChangedListener listener) {
        mChannelListener = listener;
    }

    /**
     * play starts the sound (and shows the object), stop stops it, hide stops and hides it.
     */
    @Override
    public void onEvent(String action, String res) {
        if ("play".equals(action)) {
            setVisibility(VISIBLE);
            play();
        } else if ("stop".equals(action)) {
            stop();
        } else if ("hide".equals(action)) {
            stop();
            setVisibility(GONE);
        }
    }

    private void play() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(mPath);
                mPlayer.prepare();
            } catch (Exception e) {
                Util.printExceptionInfo(e);
                stop();
                return;
            }
        }
        mPlayer.start();
        mChannelListener.onChannelChanged(mChannelListener instanceof PageModule
                ? (PageModule) mChannelListener : null, this, mChannel);
    }

    /** Releases the player; the next play prepares a new one. */
    private void stop() {
        mPaused = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onChannelChanged(PageModule srcPage, MixObject src, int channel) {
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
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPaused = true;
        }
    }

    @Override
    public void resume() {
        if (mPaused) {
            mPaused = false;
            mPlayer.start();
        }
    }

    @Override
    public void clear() {
        stop();
        super.clear();
    }
}
