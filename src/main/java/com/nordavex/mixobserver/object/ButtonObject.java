package com.nordavex.mixobserver.object;

import android.content.Context;

import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ObjectEventListener;

public class ButtonObject extends MixObject {

    public ButtonObject(Context context, ObjectEntity entity) {
        super(context, entity);
    }

    public void addObjectEventListener(ObjectEventListener listener) {
    }
}
