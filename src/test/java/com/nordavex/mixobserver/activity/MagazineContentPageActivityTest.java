/*
 * Drives the reader opened from the bundled book through its pages. page(i) returns the pages
 * BigPageCache holds for the first cached location, and shown() names the layout on screen. Each
 * test flings, presses buttons or calls onGotoPage, then compares layout ids. Every test starts
 * with a reset card and a freshly opened reader. The ids checked (cover, cover2, page3, banner)
 * belong to the book the launch unpacks.
 */
package com.nordavex.mixobserver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.nordavex.mixobserver.ReaderTestSupport;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.object.ButtonObject;
import com.nordavex.mixobserver.ui.AppWebViewActivity;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.ui.TextLayoutParentView;
import com.nordavex.mixobserver.util.Util;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagazineContentPageActivityTest {

    private MagazineContentPageActivity reader;

    @Before
    public void setUp() throws Exception {
        ReaderTestSupport.resetStorage();
        reader = ReaderTestSupport.openReader();
    }

    private PageModule page(int i) {
        // Scans locations in order and uses the first one with cached pages. Index 0 is the page
        // layout and index 1 the overlay laid over it, as the first test checks.
        for (int location = 0; location < Util.getCurrentBook().contents.size(); location++) {
            if (BigPageCache.getInstance().get(location) != null) {
                return BigPageCache.getInstance().get(location)[i];
            }
        }
        return null;
    }

    private String shown() {
        return page(0).getLayout().id;
    }

    private void fling(float fx1, float fy1, float fx2, float fy2) {
        ReaderTestSupport.fling(reader, fx1, fy1, fx2, fy2);
    }

    private void press(String buttonId) {
        for (View v : children(page(0), ButtonObject.class)) {
            if (((ButtonObject) v).getObjectEntity().id.equals(buttonId)) {
                long t = SystemClock.uptimeMillis();
                // Only an ACTION_DOWN at (5, 5) inside the button is sent, and the test relies on
                // that alone to trigger it; idle runs the navigation that follows.
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing button fails the test instead of letting it pass silently.
        throw new AssertionError("no button " + buttonId);
    }

    /**
     * Returns direct children only, filtered with isInstance so subclasses also count.
     */
    private static ArrayList<View> children(ViewGroup group, Class<?> type) {
        ArrayList<View> found = new ArrayList<View>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(group.getChildAt(i));
            }
        }
        return found;
    }

    @Test
    public void showsTheFirstPageWithItsOverlayAbove() {
        ViewGroup container = (ViewGroup) page(0).getParent();

        assertEquals("cover", shown());
        assertEquals("banner", page(1).getLayout().id);
        // The overlay at child index 1 of the shared container is added after the page, so it is
        // drawn above it.
        assertEquals(container.getChildAt(1), page(1));
        ImageView background = (ImageView) children(page(0), ImageView.class).get(0);
        assertTrue(background.getDrawable() instanceof BitmapDrawable);
        assertEquals(2, children(page(0), ButtonObject.class).size());
    }

    @Test
    public void flingsFlipLocationsAndFlowingPages() {
        // A right-to-left fling goes from cover to page3 and left-to-right comes back, and a
        // further back fling stays on cover. An upward fling goes to cover2 and a downward one
        // returns, but not past cover.
        fling(0.9f, 0.5f, 0.1f, 0.5f);
        assertEquals("page3", shown());
        fling(0.1f, 0.5f, 0.9f, 0.5f);
        assertEquals("cover", shown());
        fling(0.1f, 0.5f, 0.9f, 0.5f);
        assertEquals("cover", shown());
        fling(0.5f, 0.9f, 0.5f, 0.2f);
        assertEquals("cover2", shown());
        fling(0.5f, 0.4f, 0.5f, 0.95f);
        assertEquals("cover", shown());
        fling(0.5f, 0.4f, 0.5f, 0.95f);
        assertEquals("cover", shown());
    }

    @Test
    public void gotoPageButtonsGoByIdNextAndPrevious() {
        press("toPage2");
        assertEquals("cover2", shown());
        // onGotoPage jumps straight to a layout id, here returning to cover. From there toNext
        // lands on page3, and toPrevious from page3 lands on cover2.
        reader.onGotoPage("cover");
        press("toNext");
        assertEquals("page3", shown());
        press("toPrevious");
        assertEquals("cover2", shown());
    }

    @Test
    public void showsTextImageAndPdfResources() {
        reader.onGotoPage("cover2");
        // The TextLayoutParentView's first child is its TextView, filled from the book's text
        // file.
        TextView text = (TextView) ((TextLayoutParentView) children(page(0), TextLayoutParentView.class).get(0)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Welcome to the bundled book."));
        ImageView photo = (ImageView) children(page(0), ImageView.class).get(0);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        // The layout's bgColor becomes the page's ColorDrawable background.
        assertEquals(0xFFFFF8E1, ((ColorDrawable) page(0).getBackground()).getColor());

        reader.onGotoPage("page3");
        assertEquals(1, children(page(0), PDFView.class).size());
    }

    @Test
    public void badColourIsPaddedOrLeftAlone() {
        // Each case edits layout 1 of content 0 in the current book and builds a new PageModule,
        // which reads the colour when it is built. A three-digit hex gives 0xFF000ABC, an
        // unparseable value gives no background, and null gives opaque black.
        Util.getCurrentBook().contents.get(0).layouts.get(1).bgColor = "#ABC";
        assertEquals(0xFF000ABC, ((ColorDrawable) new PageModule(reader, 0, 1, reader).getBackground()).getColor());

        Util.getCurrentBook().contents.get(0).layouts.get(1).bgColor = "#GGGGGGG";
        assertEquals(null, new PageModule(reader, 0, 1, reader).getBackground());

        Util.getCurrentBook().contents.get(0).layouts.get(1).bgColor = null;
        assertEquals(0xFF000000, ((ColorDrawable) new PageModule(reader, 0, 1, reader).getBackground()).getColor());
    }

    @Test
    public void webActivityShowsItsUrl() {
        Intent intent = new Intent().putExtra("url", "file:///android_asset/none.html");
        AppWebViewActivity web = Robolectric.buildActivity(AppWebViewActivity.class, intent).setup().get();
        // The WebView is the only child of the content frame, and its shadow records the url it
        // was asked to load.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/none.html", shadowOf(view).getLastLoadedUrl());
    }
}
