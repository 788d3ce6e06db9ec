/*
 * Checks the slide object on the bundled book's "slides" layout: its state buttons, next and
 * previous, and the child bound to the green state. It also covers swipes and which objects
 * PageModule pauses. setUp opens the reader, idles, and finds the slide by walking the whole decor
 * view tree. press sends a down and an up to an object, then advances the main looper 500 ms so
 * the transition completes. assertMarked expects only the named button to be selected, so null
 * expects none.
 */
package com.nordavex.mixobserver.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.mixobserver.ReaderTestSupport;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.ui.PageModule;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The bundled book's slide page: red, green, blue, their buttons, a child bound to green. */
@RunWith(RobolectricTestRunner.class)
public class SlideObjectTest {

    /**
     * Touches sent here pass through the reader's gesture handling before reaching the slide.
     */
    private View root;
    private SlideObject slide;
    private PageModule page;

    @Before
    public void setUp() throws Exception {
        ReaderTestSupport.resetStorage();
        MagazineContentPageActivity reader = ReaderTestSupport.openReader();
        reader.onGotoPage("slides");
        shadowOf(Looper.getMainLooper()).idle();
        root = reader.getWindow().getDecorView();
        slide = (SlideObject) find(root, "slide");
        // The page module is the slide's direct parent.
        page = (PageModule) slide.getParent();
    }

    private static MixObject find(View view, String id) {
        // Depth-first: the view itself is checked before its children, and the first match wins.
        if (view instanceof MixObject && id.equals(((MixObject) view).getObjectEntity().id)) {
            return (MixObject) view;
        }
        // The condition ends the loop at once for views that are not groups; the method returns
        // null when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MixObject found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void touch(String id, int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        find(root, id).dispatchTouchEvent(event);
        // Recycled after dispatch; each event is obtained fresh with time 0.
        event.recycle();
    }

    private void press(String id) {
        touch(id, MotionEvent.ACTION_DOWN);
        touch(id, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private void assertMarked(String marked) {
        for (String id : new String[] {"toRed", "toGreen", "toBlue", "slidePrevious", "slideNext"}) {
            // Each button's selected flag must equal whether it is the one named.
            assertEquals(id, id.equals(marked), find(root, id).isSelected());
        }
    }

    @Test
    public void buttonsSwitchTheSlideAndItsBoundChild() {
        // The green child is attached only while green shows.
        assertNull(find(slide, "greenCover"));

        press("toGreen");
        assertEquals("green", slide.getCurrentStateId());
        assertMarked("toGreen");
        MixObject cover = find(slide, "greenCover");
        assertEquals(View.VISIBLE, cover.getVisibility());

        press("toBlue");
        assertEquals("blue", slide.getCurrentStateId());
        assertMarked("toBlue");
        // Leaving green detaches the child.
        assertNull(cover.getParent());
    }

    @Test
    public void pressMarksAtOnceReleaseClearsAndTheNewStateMarksItsButton() {
        // Robolectric's frames move its clock on, so look before the looper runs.
        touch("toBlue", MotionEvent.ACTION_DOWN);
        assertMarked("toBlue");
        assertEquals("red", slide.getCurrentStateId());

        touch("toBlue", MotionEvent.ACTION_UP);
        // The release clears every mark before the transition runs.
        assertMarked(null);

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("blue", slide.getCurrentStateId());
        assertMarked("toBlue");

        // next and previous go round and mark no button themselves; the state reached marks its own.
        press("slideNext");
        // From blue, next goes round to red; previous from red comes back to blue.
        assertEquals("red", slide.getCurrentStateId());
        assertMarked("toRed");
        press("slidePrevious");
        assertEquals("blue", slide.getCurrentStateId());
        assertMarked("toBlue");

        // Held past the transition, then pressed on the state shown (its bound child attached).
        touch("toGreen", MotionEvent.ACTION_DOWN);
        // Held for 250 ms before release.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        touch("toGreen", MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("green", slide.getCurrentStateId());
        assertMarked("toGreen");
        // Pressing the state already shown keeps its button marked.
        press("toGreen");
        assertMarked("toGreen");
    }

    @Test
    public void scrollAndSlideKeepBothStatesChildrenWhileOtherEffectsKeepOnlyTheNewOnes() {
        press("toGreen");
        MixObject cover = find(slide, "greenCover");
        // Starts the move to blue; the end of the transition is then called directly.
        slide.onEvent("gotoState", "blue");

        // With the effect the book gives this slide, the old state's child stays attached.
        page.onStateChangedEnd("slide", "blue");
        assertSame(slide, cover.getParent());

        slide.getObjectEntity().params.put("crossEffectType", "fade");
        // After switching to fade, the same end call detaches the old state's child.
        page.onStateChangedEnd("slide", "blue");
        assertNull(cover.getParent());
    }

    @Test
    public void aSwipeOnTheSlideChangesItsStateAndNotThePage() {
        int[] at = new int[2];
        slide.getLocationInWindow(at);
        // 20 pixels inside the slide's top-left corner.
        int x = at[0] + 20, y = at[1] + 20;
        swipe(MotionEvent.ACTION_DOWN, 0, x, y);
        swipe(MotionEvent.ACTION_MOVE, 20, x + 150, y);
        // A 300-pixel rightward move over 40 ms, from red.
        swipe(MotionEvent.ACTION_UP, 40, x + 300, y);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // It lands on blue, the state that previous gives from red.
        assertEquals("blue", slide.getCurrentStateId());
        // The same slide is still in the tree, so the page did not flip.
        assertSame(slide, find(root, "slide"));
    }

    private void swipe(int action, long time, float x, float y) {
        // Down time is 0 and event time is the given offset, so the three events span 40 ms.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Counts the pauses PageModule lets through to it. */
    private static class Probe extends MixObject {
        /**
         * Counts pause calls that reach this object.
         */
        int paused;

        Probe(String boundTargetId) {
            // Built on the application context with no view tree; only its entity matters to
            // PageModule.
            super(RuntimeEnvironment.getApplication(), entity(boundTargetId));
        }

        private static ObjectEntity entity(String boundTargetId) {
            ObjectEntity entity = new ObjectEntity();
            entity.id = entity.type = "probe";
            entity.x = entity.y = entity.width = entity.height = "0";
            // Binds the probe to the object with this id, shown only in the green state.
            entity.params.put("boundTargetId", boundTargetId);
            entity.params.put("boundTargetRes", "green");
            return entity;
        }

        @Override
        public void pause() {
            paused++;
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void onlyObjectsWhoseSlideAncestorsShowTheirStateArePaused() throws Exception {
        // On the slide, on its green child (a button, walked through), on an object not there.
        Probe onSlide = new Probe("slide");
        Probe onChild = new Probe("greenCover");
        Probe orphan = new Probe("nothing");
        // The field is private, so reflection appends the probes to the page's object list.
        Field objects = PageModule.class.getDeclaredField("objects");
        objects.setAccessible(true);
        ((ArrayList<MixObject>) objects.get(page)).addAll(List.of(onSlide, onChild, orphan));

        // With red shown, both bound probes are skipped and only the unbound one is paused.
        page.pause();
        assertEquals(0, onSlide.paused);
        assertEquals(0, onChild.paused);
        assertEquals(1, orphan.paused);

        // Once green shows, the probes on the slide and on its green child are paused too.
        press("toGreen");
        page.pause();
        assertEquals(1, onSlide.paused);
        assertEquals(1, onChild.paused);
    }
}
