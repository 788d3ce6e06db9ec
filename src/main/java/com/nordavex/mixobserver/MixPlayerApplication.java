/*
 * Application subclass that stores itself in a static field for global access, tracks every live
 * activity through lifecycle callbacks so exitApplication() can finish them all, and configures
 * logging at start. It also holds reading state that other code sets and reads: the first-login
 * flag, the current chapter's first page id, the current page id, and the start time of the
 * current page's reading event.
 */
package com.nordavex.mixobserver;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.ArrayList;

public class MixPlayerApplication extends Application {

    /** The launch screen reads the books unpacked on the device, by name. */
    public static final boolean READ_LOCAL = true;

    /**
     * Null until onCreate runs, so getInstance() is usable only after the application is created.
     */
    private static MixPlayerApplication sInstance;

    /** True until the first-login statistics record has been sent. */
    public boolean bFirstLogin = true;

    public int currentChapterFirstPageId;

    public int currentPageId;

    /** When the reading event of the current page started (elapsed real time). */
    private long mPageEventStart;

    /**
     * Activities are added when created and removed when destroyed, so it holds those not yet
     * destroyed.
     */
    private final ArrayList<Activity> mActivities = new ArrayList<Activity>();

    public static MixPlayerApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance() already returns this application while the callbacks
        // are registered and logging is configured.
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        // Runs after the callbacks are registered, once per process.
        Mci3MLogUtil.configure();
    }

    /**
     * Finishes every open activity of the application.
     */
    public void exitApplication() {
        // Loops over a copy, so a removal from mActivities during the loop cannot break the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
    }

    public int getScreenWidth() {
        // In pixels for the current configuration, so width and height swap when the orientation
        // changes.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A tap on a page: the page's reading event starts now.
     */
    public void startPageLongEvent() {
        // elapsedRealtime is unaffected by changes to the wall clock and keeps counting in deep
        // sleep.
        mPageEventStart = SystemClock.elapsedRealtime();
    }
}
