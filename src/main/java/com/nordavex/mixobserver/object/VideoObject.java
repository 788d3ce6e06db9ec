package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ChannelChangedListener;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.ui.PageModule;

/**
 * Plays its resource's video file in its frame, with a media controller, on play; stops on
 * stop, hide or loss of focus. Starting it stops the other media objects on its channel
 * (params "channel"; none given is channel 0).
 */
@SuppressLint("ViewConstructor")
public class VideoObject extends MixObject implements ChannelChangedListener {

    private final String mPath;
    private final int mChannel;
    private final VideoView mVideo;
    private final MediaController mController;
    private ChannelChangedListener mChannelListener;
    /** The orientation of the page the video is on. */
    private String mOrientation;
    /** Paused with the reader, to go on when it resumes. */
    private boolean mPaused;

    public VideoObject(Context context, ObjectEntity entity) {
        super(context, entity);
        mPath = Constant.ROOT_PATH + entity.resources.get(0).src;
        String channel = entity.params.get("channel");
        mChannel = channel == null ? 0 : Integer.parseInt(channel);
        mVideo = new VideoView(context);
        mController = new MediaController(context);
        mVideo.setMediaController(mController);
        addView(mVideo, new LayoutParams(get_W(), get_H(), 0, 0));
    }

    public void setChannelChangedListener(ChannelChangedListener listener) {
        mChannelListener = listener;
    }

    public void setOrientation(String orientation) {
        mOrientation = orientation;
    }

    public void hideCustomMediaController() {
        mController.hide();
    }

    /**
     * play starts the video (and shows the object), stop stops it, hide stops and hides it.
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
        if (!mVideo.isPlaying()) {
            mVideo.setVideoPath(mPath);
            mVideo.start();
        }
        mChannelListener.onChannelChanged(mChannelListener instanceof PageModule
                ? (PageModule) mChannelListener : null, this, mChannel);
    }

    private void stop() {
        mPaused = false;
        hideCustomMediaController();
        mVideo.stopPlayback();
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
        if (mVideo.isPlaying()) {
            mVideo.pause();
            mPaused = true;
        }
    }

    @Override
    public void resume() {
        if (mPaused) {
            mPaused = false;
            mVideo.start();
        }
    }

    @Override
    public void clear() {
        stop();
        super.clear();
    }
}
