package com.nordavex.mixobserver.object;

import android.content.Context;

import com.nordavex.mixobserver.entity.ObjectEntity;

public class WebBrowserObject extends MixObject {

    public WebBrowserObject(Context context, ObjectEntity entity) {
        super(context, entity);
    }
}
