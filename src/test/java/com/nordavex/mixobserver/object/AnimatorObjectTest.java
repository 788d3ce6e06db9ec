/*
 * Exercises animator objects on the bundled book's "animators" layout, along with the sync groups
 * PageModule keeps. Time is advanced by idling Robolectric's main looper in fixed steps. setUp
 * opens the reader on that layout and takes the first page module of the last content. The helpers
 * find objects by entity id among a group's direct children, read which frame child is visible,
 * and press by dispatching a down and an up. groupPage builds an in-memory page whose animators
 * name each other as sync targets, so tests can call syncUpdate directly and check every member's
 * translation.
 */
package com.nordavex.mixobserver.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.mixobserver.ReaderTestSupport;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.entity.LayoutEntity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.observer.SyncObservable;
import com.nordavex.mixobserver.observer.SyncObserver;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The book's animator page; sync groups of pages built in memory. */
@RunWith(RobolectricTestRunner.class)
public class AnimatorObjectTest {

    private MagazineContentPageActivity reader;
    private PageModule page;

    @Before
    public void setUp() throws Exception {
        ReaderTestSupport.resetStorage();
        reader = ReaderTestSupport.openReader();
        reader.onGotoPage("animators");
        shadowOf(Looper.getMainLooper()).idle();
        // The last content's index is its size minus one; [0] takes its first page module.
        page = BigPageCache.getInstance().get(Util.getCurrentBook().contents.size() - 1)[0];
    }

    private static MixObject find(ViewGroup group, String id) {
        // Looks only at direct children and returns null when no id matches.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof MixObject && ((MixObject) view).getObjectEntity().id.equals(id)) {
                return (MixObject) view;
            }
        }
        return null;
    }

    /** The frame shown. */
    private static int frame(MixObject animator) {
        // The index of the first visible child. It assumes one of them is visible.
        int i = 0;
        while (animator.getChildAt(i).getVisibility() != View.VISIBLE) {
            i++;
        }
        return i;
    }

    private static void idle(int ms) {
        // Moves the looper clock on by ms, running every task that falls due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void press(String id) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events land at (10, 10) inside the object, as a tap.
            find(page, id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
    }

    @Test
    public void theAnimatorPlaysByItselfAndStopsAndPlaysOnItsButtons() {
        MixObject spinner = find(page, "spinner");
        assertSame(page, spinner.getParent());
        assertEquals(0, frame(spinner));
        // 600 ms takes the spinner from frame 0 to 1. While stopped, 1000 ms leaves it on frame 1;
        // after play, 700 ms more reaches frame 2.
        idle(600);
        assertEquals(1, frame(spinner));
        press("stopSpinner");
        idle(1000);
        assertEquals(1, frame(spinner));
        press("playSpinner");
        idle(700);
        assertEquals(2, frame(spinner));
    }

    @Test
    public void theSyncedSlideAndAnimatorFollowEachOther() {
        SlideObject slide = (SlideObject) find(page, "syncSlide");
        MixObject animator = find(page, "syncAnimator");
        // Moving the slide to blue drives the synced animator to frame 2.
        slide.onEvent("gotoState", "blue");
        assertEquals(2, frame(animator));
        // A second on the animator goes round to red, the slide with it.
        idle(1500);
        assertEquals(0, frame(animator));
        assertEquals("red", slide.getCurrentStateId());
    }

    @Test
    public void theBoundAnimatorReportsItsAreaInTheSlide() {
        SlideObject stage = (SlideObject) find(page, "stage");
        // The animator bound to the stage is the stage's fourth child.
        NewAnimatorObject mover = (NewAnimatorObject) stage.getChildAt(3);
        Rect[] area = new Rect[1];
        // Keeps the latest area reported.
        mover.addAnimatorAreaObserver(a -> area[0] = a);
        // Clearing the flag means the later check sees only invalidations made during the 500 ms.
        shadowOf(stage).clearWasInvalidated();
        idle(500);
        assertTrue(mover.getTranslationX() > 0);
        // The reported left edge is the laid-out x plus the current translation.
        assertEquals(mover.get_X() + (int) mover.getTranslationX(), area[0].left);
        assertTrue(shadowOf(stage).wasInvalidated());
    }

    @Test
    public void aFlipTakesTheAnimatorAlong() {
        MixObject spinner = find(page, "spinner");
        // The width of the page's container; flipping to the cover moves the spinner by exactly
        // that much.
        int width = ((View) page.getParent()).getWidth();
        reader.onGotoPage("cover");
        assertTrue(width > 0);
        assertEquals(width, spinner.getTranslationX(), 0);
    }

    /** Animators a-f, synced a to b, c to d, d to b, e to a: one group without f. */
    private PageModule groupPage() {
        LayoutEntity layout = new LayoutEntity();
        // In each link the id comes before '>' and the sync target after it. b and f name no
        // target.
        for (String link : new String[] {"a>b", "b>", "c>d", "d>b", "e>a", "f>"}) {
            ObjectEntity object = new ObjectEntity();
            object.id = link.substring(0, 1);
            object.type = "animator";
            object.x = object.y = "0";
            object.width = object.height = "10";
            // Each animator travels dx 100, which assertMoved scales with Util.scaleW.
            object.params.put("dx", "100");
            object.params.put("syncTargetId", link.substring(2));
            layout.objects.add(object);
        }
        ArrayList<LayoutEntity> layouts = Util.getCurrentBook().contents.get(0).layouts;
        layouts.add(layout);
        // The new layout is the last in the list, so its index is size minus one.
        return new PageModule(reader, 0, layouts.size() - 1, reader);
    }

    private static void assertMoved(PageModule page, String ids, float percent) {
        // split("") yields one id per character, so "abcd" checks a, b, c and d.
        for (String id : ids.split("")) {
            assertEquals(id, percent * Util.scaleW(100), find(page, id).getTranslationX(), 0.01);
        }
    }

    /** The member id changes. */
    private static void send(PageModule page, String id, float percent) {
        // Reports as the sender with no id, no reverse and no extras.
        page.syncUpdate((SyncObject) find(page, id), percent, null, false, null);
    }

    @Test
    public void pairsStartJoinAndMergeGroups() {
        PageModule groups = groupPage();
        // e links to a, a to b, and c through d to b, so one report from e moves a, b, c and d to
        // half. f stays at 0.
        send(groups, "e", 0.5f);
        assertMoved(groups, "abcd", 0.5f);
        assertMoved(groups, "f", 0);
        // f forms its own group, so its report leaves the others at half.
        send(groups, "f", 1f);
        assertMoved(groups, "abcd", 0.5f);
    }

    @Test
    public void aReportMadeDuringABroadcastIsDropped() throws Exception {
        PageModule groups = groupPage();
        int[] calls = new int[1];
        // On each broadcast it reports back half the percent, from inside the broadcast.
        SyncObject echo = new SyncObject() {
            @Override
            public void addObserver(SyncObserver o) {
            }

            @Override
            public String getSyncTargetId() {
                return null;
            }

            @Override
            public void onSyncStateChanged(SyncObservable sender, float percent, String id,
                    boolean reverse, HashMap<String, Object> more) {
                calls[0]++;
                groups.syncUpdate(this, percent / 2, id, reverse, more);
            }
        };
        // The method is private, so reflection is used to put echo in a's group.
        Method add = PageModule.class.getDeclaredMethod("addToSyncList", SyncObject.class, SyncObject.class);
        add.setAccessible(true);
        add.invoke(groups, echo, find(groups, "a"));
        send(groups, "a", 0.5f);
        send(groups, "a", 1f);
        // Two calls, one per send, and b to e end at 1 rather than 0.5, so the echo's nested
        // report was dropped.
        assertEquals(2, calls[0]);
        assertMoved(groups, "bcde", 1f);
    }
}
