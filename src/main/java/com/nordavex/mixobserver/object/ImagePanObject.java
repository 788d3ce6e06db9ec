package com.nordavex.mixobserver.object;

import android.content.Context;

import com.nordavex.mixobserver.entity.ObjectEntity;

public class ImagePanObject extends MixObject {

    public ImagePanObject(Context context, ObjectEntity entity) {
        super(context, entity);
    }
}
