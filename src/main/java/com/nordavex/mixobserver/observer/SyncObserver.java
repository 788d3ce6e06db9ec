/*
 * Receives a member's change: sender, progress fraction, state id, direction and extras.
 */
package com.nordavex.mixobserver.observer;

import java.util.HashMap;

public interface SyncObserver {

    public void syncUpdate(SyncObservable sender, float percent, String stateId,
            boolean reverseDirection, HashMap<String, Object> additional);
}
