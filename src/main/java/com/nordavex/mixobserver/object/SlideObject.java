package com.nordavex.mixobserver.object;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.View;

import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.observer.SyncObserver;

import java.util.ArrayList;
import java.util.HashMap;

public class SlideObject extends MixObject implements SyncObject, AnimatorAreaObserver {

    public SlideObject(Context context, GestureDetector gestureDetector, ObjectEntity entity) {
        super(context, entity);
    }

    public String getCurrentStateId() {
        return null;
    }

    public ArrayList<String> getScrollStateId() {
        return null;
    }

    public void removeView(View child, String resource_id) {
        removeView(child);
    }

    @Override
    public void addObserver(SyncObserver observer) {
    }

    @Override
    public String getSyncTargetId() {
        return mEntity.params.get("syncTargetId");
    }

    @Override
    public void onSyncStateChanged(SyncObservable sender, float percent, String stateId,
            boolean reverseDirection, HashMap<String, Object> additional) {
    }

    @Override
    public void onAnimatorAreaChanged(Rect area) {
    }
}
