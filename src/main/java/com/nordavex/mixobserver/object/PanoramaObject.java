package com.nordavex.mixobserver.object;

import android.content.Context;

import com.nordavex.mixobserver.entity.ObjectEntity;

public class PanoramaObject extends MixObject {

    public PanoramaObject(Context context, ObjectEntity entity) {
        super(context, entity);
    }
}
