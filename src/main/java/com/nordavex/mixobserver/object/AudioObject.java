/*
 * Audio media object: MediaObject calls startMedia, pauseMedia and stopMedia, and this class keeps
 * one MediaPlayer between those calls. The player is created and prepared synchronously on the
 * first start. A resume reuses it, and a stop releases it, so the next play begins from the start.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;

import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.util.Util;

/**
 * Plays its resource's sound file with a MediaPlayer.
 */
@SuppressLint("ViewConstructor")
public class AudioObject extends MediaObject {

    private MediaPlayer mPlayer;

    public AudioObject(Context context, ObjectEntity entity) {
        super(context, entity);
    }

    @Override
    protected boolean startMedia(boolean resume) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(mPath);
                mPlayer.prepare();
            } catch (Exception e) {
                Util.printExceptionInfo(e);
                stopMedia();
                return false;
            }
        }
        mPlayer.start();
        return true;
    }

    /** Releases the player; the next play prepares a new one. */
    @Override
    protected void stopMedia() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    protected boolean pauseMedia() {
        // Returns false when nothing is playing, so MediaObject does not mark the object as
        // paused.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            return true;
        }
        return false;
    }
}
