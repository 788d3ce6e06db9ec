/*
 * Plays a timed animation on the main thread. A posted Runnable advances mTime by the real time
 * elapsed, show picks the frame for that time and hides the others, and move applies the shift and
 * reports any new area. playAnimation, onEvent and the sync group start, stop or seek it, while
 * pause, resume and focus changes only hold or release the ticks and mPlaying keeps the request.
 * UI observers hear of every frame shown, but the sync group hears only of the animation's own
 * ticks, never of a seek it was given.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ObjectEventListener;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.AnimatorAreaSubject;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.observer.SyncObserver;
import com.nordavex.mixobserver.observer.UIUpdateObserver;
import com.nordavex.mixobserver.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An animation over params duration ms (1000 if none): its pictures are its frames, shown in
 * turn (a resource's id names its frame, the state id its sync group knows it by), while it
 * moves by params dx, dy (book units); with params repeat "true" it goes round again. Each tick
 * goes to its UIUpdateObservers and, with its progress and frame, to its SyncObservers.
 */
@SuppressLint("ViewConstructor")
public class NewAnimatorObject extends MixObject implements SyncObject, AnimatorAreaSubject {

    /** Time between two frames drawn, in ms. */
    private static final int TICK = 40;

    /**
     * These are parallel lists: index i of both is the frame from the i-th resource, in resource
     * order.
     */
    private final ArrayList<String> mFrameIds = new ArrayList<String>();
    private final ArrayList<ImageView> mFrames = new ArrayList<ImageView>();
    private final ArrayList<UIUpdateObserver> mUIObservers = new ArrayList<UIUpdateObserver>();
    private final ArrayList<SyncObserver> mObservers = new ArrayList<SyncObserver>();
    private final ArrayList<AnimatorAreaObserver> mAreaObservers = new ArrayList<AnimatorAreaObserver>();
    /**
     * Ticks run on the main looper because they change views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A duration param of 0 makes the integer division in show throw ArithmeticException, so the
     * value must be positive.
     */
    private final int mDuration;
    /**
     * The shift at the end of a run, from params dx and dy passed through Util.scaleW and
     * Util.scaleH.
     */
    private final int mDx;
    private final int mDy;
    /** Time into the run, in ms. */
    private int mTime;
    /** When mTime was last moved on. */
    private long mLast;
    /** Asked to play; a pause or a lost focus only holds the ticks. */
    private boolean mPlaying;
    private int mParentX;
    private int mParentY;
    /** The shift of a flip (transformPage). */
    private float mPageX;
    private float mPageY;
    /** The area last reported, in the parent's coordinates. */
    private final Rect mArea = new Rect();

    /**
     * Uses the real elapsed time rather than TICK, so a late tick does not slow the run. With
     * duration 1000 and repeat, mTime 980 plus 50 ms gives 1030, which wraps to 30; without repeat
     * it stops at 1000, clears mPlaying and posts no further tick.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            mTime += now - mLast;
            mLast = now;
            if (mTime >= mDuration) {
                mPlaying = "true".equals(mEntity.params.get("repeat"));
                mTime = mPlaying ? mTime % mDuration : mDuration;
            }
            show(true);
            tick(mPlaying);
        }
    };

    public NewAnimatorObject(Context context, ObjectEntity entity) {
        super(context, entity);
        String duration = entity.params.get("duration");
        mDuration = duration == null ? 1000 : Integer.parseInt(duration);
        mDx = Util.scaleW(param("dx"));
        mDy = Util.scaleH(param("dy"));
        for (ResourceEntity res : entity.resources) {
            ImageView image = addPicture(res.src);
            image.setVisibility(mFrames.isEmpty() ? VISIBLE : INVISIBLE);
            mFrameIds.add(res.id);
            mFrames.add(image);
        }
    }

    private int param(String name) {
        String value = mEntity.params.get(name);
        // A missing param counts as 0, so an object without dx does not move sideways.
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** Taps on an animator have no action: the listener is not kept. */
    public void addObjectEventListener(ObjectEventListener listener) {
    }

    public void addUIUpdateObserver(UIUpdateObserver observer) {
        mUIObservers.add(observer);
    }

    @Override
    public void addObserver(SyncObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void addAnimatorAreaObserver(AnimatorAreaObserver observer) {
        mAreaObservers.add(observer);
    }

    /**
     * The position of the slide it is bound in: its area is then reported in the slide's
     * coordinates.
     */
    public void setParentXY(int x, int y) {
        mParentX = x;
        mParentY = y;
        move();
    }

    /**
     * Plays on from the frame shown (from the start once a run without repeat has ended), or
     * stops.
     */
    public void playAnimation(boolean play) {
        mPlaying = play;
        // A stopped run keeps its mTime, so play goes on from there; only a finished one restarts
        // at 0.
        if (play && mTime >= mDuration) {
            mTime = 0;
        }
        tick(play);
    }

    private void tick(boolean on) {
        // At most one tick is ever pending, so repeated play calls do not speed the animation up.
        mHandler.removeCallbacks(mTick);
        if (on) {
            // Restarts the clock so that time spent stopped or paused is not counted.
            mLast = SystemClock.uptimeMillis();
            mHandler.postDelayed(mTick, TICK);
        }
    }

    /**
     * Shows the frame and the place of mTime.
     *
     * @param notify tells the sync group too
     */
    private void show(boolean notify) {
        float percent = (float) mTime / mDuration;
        // With 4 frames and duration 1000, mTime 600 gives 600*4/1000 = 2, the third frame, and
        // mTime 1000 gives 4, which min holds to 3. With no frames, frame is -1: none is shown and
        // the state id sent is null.
        int frame = Math.min(mFrames.size() - 1, mTime * mFrames.size() / mDuration);
        for (int i = 0; i < mFrames.size(); i++) {
            mFrames.get(i).setVisibility(i == frame ? VISIBLE : INVISIBLE);
        }
        move();
        for (UIUpdateObserver observer : mUIObservers) {
            observer.uiUpdateUpdate();
        }
        for (int i = 0; notify && i < mObservers.size(); i++) {
            mObservers.get(i).syncUpdate(this, percent, frame < 0 ? null : mFrameIds.get(frame),
                    false, null);
        }
    }

    /** Places it after its movement and a flip's shift, and reports a changed area. */
    private void move() {
        float percent = (float) mTime / mDuration;
        // The translation grows linearly with the run's fraction and adds the flip's shift; the
        // area below truncates it to whole pixels.
        setTranslationX(percent * mDx + mPageX);
        setTranslationY(percent * mDy + mPageY);
        int x = get_OriginalX() - mParentX + (int) getTranslationX();
        int y = get_OriginalY() - mParentY + (int) getTranslationY();
        Rect area = new Rect(x, y, x + get_W(), y + get_H());
        // mArea starts empty, so the first non-empty area is reported; after that only changes are
        // reported, not every tick.
        if (!area.equals(mArea)) {
            mArea.set(area);
            for (AnimatorAreaObserver observer : mAreaObservers) {
                observer.onAnimatorAreaChanged(area);
            }
        }
    }

    /**
     * Moves it offsetPixels the way the flip goes (offset 0 puts it back at rest), with the page
     * it is on.
     */
    public void transformPage(float offset, float offsetPixels, int direction, boolean pageOut) {
        // Direction ±1 is a sideways flip, shifted against its sign: direction -1 with 100 pixels
        // gives mPageX 100. Direction ±2 is vertical, and direction / 2 is the integer ±1. Any
        // other value puts both shifts back to 0.
        mPageX = Math.abs(direction) == 1 ? -direction * offsetPixels : 0;
        mPageY = Math.abs(direction) == 2 ? direction / 2 * offsetPixels : 0;
        move();
    }

    /** play and stop start and stop it. */
    @Override
    public void onEvent(String action, String res) {
        if ("play".equals(action) || "stop".equals(action)) {
            playAnimation("play".equals(action));
        }
    }

    @Override
    public String getSyncTargetId() {
        return mEntity.params.get("syncTargetId");
    }

    /**
     * Jumps to the start of the frame named stateId, else to percent of the run, without telling
     * the group again; its own change, which the group hands back to it too, is left alone.
     */
    @Override
    public void onSyncStateChanged(SyncObservable sender, float percent, String stateId,
            boolean reverseDirection, HashMap<String, Object> additional) {
        if (sender != this) {
            int frame = mFrameIds.indexOf(stateId);
            int n = mFrames.size();
            // A frame's start is rounded up so that show's rounding down lands on the same frame.
            // With 3 frames and duration 1000, frame 1 gives (1000+2)/3 = 334, and 334*3/1000 = 1,
            // where 333 would show frame 0. An unknown state id seeks by percent instead.
            mTime = frame < 0 ? (int) (percent * mDuration) : (frame * mDuration + n - 1) / n;
            // Passing false keeps a seek from being sent back to the group.
            show(false);
        }
    }

    @Override
    public void onFocusChanged(boolean focus) {
        // Losing focus only holds the ticks; mPlaying is kept, so regaining focus plays on.
        tick(focus && mPlaying);
    }

    @Override
    public void pause() {
        tick(false);
    }

    @Override
    public void resume() {
        tick(mPlaying);
    }

    @Override
    public void clear() {
        // Ticks are stopped before the pictures are recycled.
        playAnimation(false);
        super.clear();
    }
}
