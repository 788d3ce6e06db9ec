package com.nordavex.mixobserver.object;

import android.content.Context;

import com.nordavex.mixobserver.entity.ChannelChangedListener;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.ui.PageModule;

public class VideoObject extends MixObject implements ChannelChangedListener {

    public VideoObject(Context context, ObjectEntity entity) {
        super(context, entity);
    }

    public void setChannelChangedListener(ChannelChangedListener listener) {
    }

    public void setOrientation(String orientation) {
    }

    public void hideCustomMediaController() {
    }

    @Override
    public void onChannelChanged(PageModule srcPage, MixObject src, int channel) {
    }
}
