package com.nordavex.mixobserver.object;

import android.content.Context;

import com.nordavex.mixobserver.entity.ChannelChangedListener;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.ui.PageModule;

public class AudioObject extends MixObject implements ChannelChangedListener {

    public AudioObject(Context context, ObjectEntity entity) {
        super(context, entity);
    }

    public void setChannelChangedListener(ChannelChangedListener listener) {
    }

    @Override
    public void onChannelChanged(PageModule srcPage, MixObject src, int channel) {
    }
}
