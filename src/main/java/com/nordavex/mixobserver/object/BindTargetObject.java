/*
 * Interface for a parent object that records which child belongs to which of its states, and is
 * told when a state change starts and ends.
 */
package com.nordavex.mixobserver.object;

/**
 * Keeps the bindings of objects shown inside a parent only while it is in one state.
 */
public interface BindTargetObject {

    public void bind(String child_id, String parent_id, String resource_id);

    public void onStateChangedStart(boolean firstLoad, String id, String resource_id);

    public void onStateChangedEnd(String id, String resource_id);
}
