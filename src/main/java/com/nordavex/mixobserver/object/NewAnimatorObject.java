package com.nordavex.mixobserver.object;

import android.content.Context;

import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ObjectEventListener;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.AnimatorAreaSubject;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.observer.SyncObserver;
import com.nordavex.mixobserver.observer.UIUpdateObserver;

import java.util.HashMap;

public class NewAnimatorObject extends MixObject implements SyncObject, AnimatorAreaSubject {

    public NewAnimatorObject(Context context, ObjectEntity entity) {
        super(context, entity);
    }

    public void addObjectEventListener(ObjectEventListener listener) {
    }

    public void addUIUpdateObserver(UIUpdateObserver observer) {
    }

    @Override
    public void addObserver(SyncObserver observer) {
    }

    public void setParentXY(int x, int y) {
    }

    public void playAnimation(boolean play) {
    }

    public void transformPage(float offset, float offsetPixels, int direction, boolean pageOut) {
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
    public void addAnimatorAreaObserver(AnimatorAreaObserver observer) {
    }
}
