/*
 * Joins an object to a sync group: the object names its target by id, and the group calls
 * onSyncStateChanged with another member's progress, state and direction.
 */
package com.nordavex.mixobserver.object;

import com.nordavex.mixobserver.observer.SyncObservable;

import java.util.HashMap;

/**
 * An object that moves together with the others of its sync group.
 */
public interface SyncObject extends SyncObservable {

    /** The id of the object this one is synced to (params syncTargetId). */
    public String getSyncTargetId();

    public void onSyncStateChanged(SyncObservable sender, float percent, String stateId,
            boolean reverseDirection, HashMap<String, Object> additional);
}
