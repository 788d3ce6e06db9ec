/*
 * Shows one of several stacked pictures and changes between them with a single reused
 * ValueAnimator running from 0 to 1. gotoState picks the target from a state id or from next or
 * previous, the update listener moves or fades the two pictures, and the end listener resets them
 * all, makes the target current and reports it to the bind target. Flings on the view, onEvent
 * from the page and the sync group all lead into gotoState, and only the first two tell the group.
 * mBindTarget must be set before any transition ends or a delayed report runs.
 */
package com.nordavex.mixobserver.object;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.observer.SyncObserver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A slide show: one picture per state (a resource's id names its state), the first shown at
 * start. gotoState with a state id, next or previous, and horizontal swipes on it move to another
 * state through a short transition: with crossEffectType "scroll" or "slide" the pictures move
 * sideways, with any other they cross-fade.
 */
@SuppressLint("ViewConstructor")
public class SlideObject extends MixObject implements SyncObject, AnimatorAreaObserver {

    /** Length of a transition, in ms. */
    private static final int DURATION = 300;

    /**
     * A button's release: PageModule clears the whole radio group at once and the pressed
     * button again 100 ms later; the state is reported after both.
     */
    private static final int REPORT_DELAY = 150;

    /** The reader's detector: it gets the touches the slide does not use. */
    private final GestureDetector mGestureDetector;
    /**
     * This detector handles flings only; its listener returns true only when a transition started.
     */
    private final GestureDetector mSwipeDetector;
    /**
     * These are parallel lists: index i is the state from the i-th resource.
     */
    private final ArrayList<String> mStateIds = new ArrayList<String>();
    private final ArrayList<ImageView> mImages = new ArrayList<ImageView>();
    private final ArrayList<SyncObserver> mObservers = new ArrayList<SyncObserver>();
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(DURATION);
    /**
     * The index of the picture shown at rest; it changes only when a transition ends.
     */
    private int mCurrent;
    /** The state the running transition goes to. */
    private int mNext;
    /**
     * True when the target index is lower; it sets the direction of a scroll.
     */
    private boolean mReverse;
    /** Reports the state shown again; a running transition reports its own as it ends. */
    private final Runnable mReportState = new Runnable() {
        @Override
        public void run() {
            if (!mAnimator.isRunning()) {
                mBindTarget.onStateChangedStart(false, mEntity.id, getCurrentStateId());
            }
        }
    };

    public SlideObject(Context context, GestureDetector gestureDetector, ObjectEntity entity) {
        super(context, entity);
        mGestureDetector = gestureDetector;
        // The page does not clip its objects; a picture moving out must not show beside the slide.
        setClipBounds(new Rect(0, 0, get_W(), get_H()));
        for (ResourceEntity res : entity.resources) {
            ImageView image = addPicture(res.src);
            image.setVisibility(mImages.isEmpty() ? VISIBLE : INVISIBLE);
            mStateIds.add(res.id);
            mImages.add(image);
        }
        mSwipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null, and then the state does not change.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // The swipe must be more horizontal than vertical and longer than
                // Constant.FLIPPER_DISTANCE; a leftward one (dx < 0) goes to the next state.
                return Math.abs(dx) > Math.abs(e2.getY() - e1.getY())
                        && Math.abs(dx) > Constant.FLIPPER_DISTANCE
                        && gotoState(dx < 0 ? "next" : "previous", true);
            }
        });
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                ImageView from = mImages.get(mCurrent);
                ImageView to = mImages.get(mNext);
                to.setVisibility(VISIBLE);
                // Going forward, w is -W: the old picture moves from 0 to -W while the new one
                // comes in from +W to 0, as w*(f-1) runs from W to 0. In reverse, both move the
                // other way.
                if (isScrolling()) {
                    float w = mReverse ? get_W() : -get_W();
                    from.setTranslationX(w * f);
                    to.setTranslationX(w * (f - 1));
                } else {
                    from.setAlpha(1 - f);
                    to.setAlpha(f);
                }
            }
        });
        // The new state is reported when the transition ends, DURATION after the press that
        // asked for it: onStateChangedStart(false, ...) marks the matching button of the radio
        // group and attaches the new state's bound children, End detaches the others. At load
        // PageModule attaches the first state's children itself, so no firstLoad call is made.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Translation and alpha are reset so that the next transition starts from rest,
                // whatever effect this one used.
                for (int i = 0; i < mImages.size(); i++) {
                    mImages.get(i).setTranslationX(0);
                    mImages.get(i).setAlpha(1f);
                    mImages.get(i).setVisibility(i == mNext ? VISIBLE : INVISIBLE);
                }
                // mCurrent is set before the reports so that getCurrentStateId gives the new
                // state.
                mCurrent = mNext;
                mBindTarget.onStateChangedStart(false, mEntity.id, getCurrentStateId());
                mBindTarget.onStateChangedEnd(mEntity.id, getCurrentStateId());
            }
        });
    }

    private boolean isScrolling() {
        String effect = mEntity.params.get("crossEffectType");
        return "scroll".equals(effect) || "slide".equals(effect);
    }

    public String getCurrentStateId() {
        return mStateIds.get(mCurrent);
    }

    /**
     * The current state, and the next one while a scroll or slide transition shows both.
     */
    public ArrayList<String> getScrollStateId() {
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(getCurrentStateId());
        // A fade shows both pictures too, but reports only the current one.
        if (mAnimator.isRunning() && isScrolling()) {
            ids.add(mStateIds.get(mNext));
        }
        return ids;
    }

    /**
     * Starts the transition to res: a state id, "next" or "previous" (counted from the state a
     * running transition goes to, which is first brought to its end; past the last state comes
     * the first, so a press on them always changes the state and PageModule's radio group gets a
     * state to mark again). Anything else and the state already shown or reached change nothing.
     *
     * @param notify tells the observers (its sync group), with percent 0 as the transition starts
     * @return whether a transition started
     */
    private boolean gotoState(String res, boolean notify) {
        // Counting from the target of a running transition means two quick next presses move two
        // states.
        int from = mAnimator.isRunning() ? mNext : mCurrent;
        int n = mStateIds.size();
        // With 4 states, next from 3 gives 0 and previous from 0 gives 3; an unknown id or ""
        // gives -1.
        int to = "next".equals(res) ? (from + 1) % n
                : "previous".equals(res) ? (from + n - 1) % n : mStateIds.indexOf(res);
        // With a single state, next and previous come back to it, so they change nothing.
        if (to < 0 || to == from) {
            return false;
        }
        if (mAnimator.isRunning()) {
            // end() runs onAnimationEnd at once, so the running target becomes current and is
            // reported before mNext is replaced.
            mAnimator.end();
        }
        mNext = to;
        // Next from the last state to the first counts as reverse: going from 3 to 0 moves the
        // pictures as if going back.
        mReverse = to < from;
        mAnimator.start();
        if (notify) {
            for (SyncObserver observer : mObservers) {
                observer.syncUpdate(this, 0, mStateIds.get(to), mReverse, null);
            }
        }
        return true;
    }

    @Override
    public void onEvent(String action, String res) {
        if ("gotoState".equals(action)) {
            gotoState(res, true);
            // The empty state that PageModule sends on a button's release.
            if ("".equals(res)) {
                // "" never names a state, so gotoState changes nothing; the shown state is then
                // reported after REPORT_DELAY, unless a transition is running at that time.
                postDelayed(mReportState, REPORT_DELAY);
            }
        }
    }

    /**
     * Horizontal flings change the state. The reader's container saw the down already (a down
     * always passes its onInterceptTouchEvent); the slide then takes the gesture, and hands on
     * the moves and the release it does not use, so a vertical fling still flips the page.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Keeps the reader's container from intercepting the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            mSwipeDetector.onTouchEvent(event);
        } else if (!mSwipeDetector.onTouchEvent(event)) {
            mGestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the gesture coming to this view.
        return true;
    }

    public void removeView(View child, String resource_id) {
        removeView(child);
    }

    @Override
    public void addObserver(SyncObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public String getSyncTargetId() {
        return mEntity.params.get("syncTargetId");
    }

    /**
     * Follows a state change of another member of its sync group, without telling the group
     * again; its own change, which the group hands back to it too, is left alone.
     */
    @Override
    public void onSyncStateChanged(SyncObservable sender, float percent, String stateId,
            boolean reverseDirection, HashMap<String, Object> additional) {
        if (sender != this) {
            gotoState(stateId, false);
        }
    }

    @Override
    public void onAnimatorAreaChanged(Rect area) {
        // Redraws on every area change reported to it.
        invalidate();
    }
}
