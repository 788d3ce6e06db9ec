package com.nordavex.mixobserver.object;

import android.content.Context;

import com.nordavex.mixobserver.entity.ObjectEntity;

public class PictureObject extends MixObject {

    public PictureObject(Context context, ObjectEntity entity) {
        super(context, entity);
    }
}
