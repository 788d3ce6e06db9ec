/*
 * Shows one picture filling the frame through addPicture; entity.resources must not be empty,
 * because get(0) throws on an empty list.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nordavex.mixobserver.entity.ObjectEntity;

/**
 * Its resource's image, fitted to its frame.
 */
@SuppressLint("ViewConstructor")
public class PictureObject extends MixObject {

    public PictureObject(Context context, ObjectEntity entity) {
        super(context, entity);
        addPicture(entity.resources.get(0).src);
    }
}
