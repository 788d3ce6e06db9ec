/*
 * Plays a video in a VideoView that fills the frame, with a MediaController attached. It
 * implements MediaObject's startMedia, stopMedia and pauseMedia on that view, loading from mPath.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nordavex.mixobserver.entity.ObjectEntity;

/**
 * Plays its resource's video file in its frame, with a media controller.
 */
@SuppressLint("ViewConstructor")
public class VideoObject extends MediaObject {

    private final VideoView mVideo;
    private final MediaController mController;
    /** The orientation of the page the video is on. */
    private String mOrientation;

    public VideoObject(Context context, ObjectEntity entity) {
        super(context, entity);
        mVideo = new VideoView(context);
        mController = new MediaController(context);
        mVideo.setMediaController(mController);
        addView(mVideo, new LayoutParams(get_W(), get_H(), 0, 0));
    }

    public void setOrientation(String orientation) {
        mOrientation = orientation;
    }

    public void hideCustomMediaController() {
        mController.hide();
    }

    @Override
    protected boolean startMedia(boolean resume) {
        // Does nothing while the video is already playing. A resume keeps the loaded video and its
        // position; otherwise mPath is set again and the video plays from the start.
        if (!mVideo.isPlaying()) {
            if (!resume) {
                mVideo.setVideoPath(mPath);
            }
            mVideo.start();
        }
        // Always reports success.
        return true;
    }

    @Override
    protected void stopMedia() {
        hideCustomMediaController();
        mVideo.stopPlayback();
    }

    @Override
    protected boolean pauseMedia() {
        // Returns whether the video was playing, so a pause with nothing playing reports false.
        if (mVideo.isPlaying()) {
            mVideo.pause();
            return true;
        }
        return false;
    }
}
