/*
 * Registers a SyncObserver for this object's state changes.
 */
package com.nordavex.mixobserver.observer;

/**
 * Something whose changes its SyncObservers follow.
 */
public interface SyncObservable {

    public void addObserver(SyncObserver observer);
}
