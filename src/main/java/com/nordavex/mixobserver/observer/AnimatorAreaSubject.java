/*
 * Lets observers register for an animator's area changes.
 */
package com.nordavex.mixobserver.observer;

public interface AnimatorAreaSubject {

    public void addAnimatorAreaObserver(AnimatorAreaObserver observer);
}
