/*
 * Reader screen: onCreate reads the intent extras to set the orientation, the scale rates and the
 * book, then builds a FrameLayout that passes every touch it intercepts to a gesture detector.
 * Flings go through flip(), which range-checks the target, and jumps go through onGotoPage(); both
 * end in showPage(). showPage() keeps mPages ordered as shown page, overlays, then held layouts.
 * It registers new pages with DownloadManager and stores mPages in BigPageCache under the
 * location. Pause, resume and destroy are passed on to every held page.
 */
package com.nordavex.mixobserver.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.GlobalSettingParameter;
import com.nordavex.mixobserver.analytics.SpssOnline;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.download.DownloadManager;
import com.nordavex.mixobserver.entity.ContentEntity;
import com.nordavex.mixobserver.entity.GotoPageListener;
import com.nordavex.mixobserver.entity.PublicationEntity;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The reader. A location is one content of the book; its layouts are the flowing pages.
 * Horizontal flings change the location, vertical ones the flowing page.
 */
public class MagazineContentPageActivity extends Activity implements GotoPageListener {

    /**
     * Set in onCreate to the most recently created reader.
     */
    public static MagazineContentPageActivity mMagzineContentMiniMapInstance;

    private PublicationEntity mBook;
    /**
     * Read from the intent before the first showPage, so that call sees no change of content.
     */
    private int mLocation;
    /**
     * Starts at 0: a reader always opens on the first flowing page of its location.
     */
    private int mFlowingPage;
    /** The shown page, then its content's overlays, then the other layouts held. */
    private PageModule[] mPages;
    /** The location's layouts built in this visit, by flowing page; null where not yet. */
    private PageModule[] mLayouts;
    private FrameLayout mContainer;
    private GestureDetector mGestureDetector;

    /**
     * Points Constant.ROOT_PATH at path + folder + "/" + bookId + "/".
     */
    public static void setRootPath(String bookId, String path, String folder) {
        // Example: bookId "42", path "/sdcard/", folder "books" give "/sdcard/books/42/". The
        // field is static, so every later resource path built from Constant.ROOT_PATH changes with
        // it.
        Constant.ROOT_PATH = path + folder + "/" + bookId + "/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMagzineContentMiniMapInstance = this;
        mLocation = getIntent().getIntExtra(Constant.KEY_CURRENT_CHAPTER, 0);
        if ("landscape".equals(getIntent().getStringExtra(Constant.KEY_CURRENT_BOOK_ORIENTATION))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        int width = getIntent().getIntExtra(Constant.KEY_CURRENT_BOOK_WIDTH, Constant.SCREEN_W);
        int height = getIntent().getIntExtra(Constant.KEY_CURRENT_BOOK_HEIGHT, Constant.SCREEN_H);
        // Screen size over book size; example: screen 1080 wide, book 540 wide gives an x rate of
        // 2.0.
        Constant.SCREEN_X_SCALE_RATE = Constant.SCREEN_W / (float) width;
        Constant.SCREEN_Y_SCALE_RATE = Constant.SCREEN_H / (float) height;
        String urlRoot = getIntent().getStringExtra(Constant.KEY_URL_ROOT);
        if (urlRoot == null) {
            urlRoot = Constant.SERVER_PATH;
        }

        mBook = Util.getBookEntity(getIntent().getStringExtra(Constant.KEY_CURRENT_BOOK_NAME), true);
        // When the book cannot be read, a toast is shown and the reader closes before any page
        // exists; mPages stays null, and onPause, onResume and onDestroy check for that.
        if (mBook == null) {
            Util.toastMessage("杂志文件已损坏!");
            finish();
            return;
        }
        if (mBook.isPageDown) {
            // The download manager marks the same state that the pages read.
            DownloadManager.getInstance().initDownloadList(Util.getBookResInfo(mBook, urlRoot));
        }
        DownloadManager.getInstance().setContext(this);
        if (GlobalSettingParameter.COLLECT_SPSS) {
            new SpssOnline().execute();
        }

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 is null when the detector never saw the gesture's down event.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Horizontal wins only when it is the larger move and longer than
                // FLIPPER_DISTANCE. Example: dx -200 and dy 50 give RIGHT_TO_LEFT. dx 30 and dy
                // 200 fall through to the vertical test.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > Constant.FLIPPER_DISTANCE) {
                    // flip() adds the direction constant itself to the location, so its value is
                    // also the step.
                    return flip(dx < 0 ? Constant.RIGHT_TO_LEFT : Constant.LEFT_TO_RIGHT);
                }
                if (Math.abs(dy) > Constant.FLIPPER_DISTANCE) {
                    return flip(dy < 0 ? Constant.BOTTOM_TO_TOP : Constant.TOP_TO_BOTTOM);
                }
                return false;
            }
        });
        // Sees every touch on its way to the pages, unless a view takes the gesture away with
        // requestDisallowInterceptTouchEvent; that view then hands on what it does not use.
        mContainer = new FrameLayout(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // The detector sees the event, and false means the container never takes it, so
                // the pages still receive every touch.
                mGestureDetector.onTouchEvent(ev);
                return false;
            }
        };
        setContentView(mContainer);
        // First call: mPages is null and direction 0, so the location's arrays are built from
        // scratch.
        showPage(mLocation, mFlowingPage, 0);
    }

    /**
     * Right to left shows the next location, top to bottom the previous flowing page.
     */
    private boolean flip(int direction) {
        int location = mLocation;
        int page = mFlowingPage;
        if (direction == Constant.RIGHT_TO_LEFT || direction == Constant.LEFT_TO_RIGHT) {
            // A change of location always opens its flowing page 0.
            location += direction;
            page = 0;
        } else {
            // The vertical step is direction / 2 in integer division, subtracted from the page.
            page -= direction / 2;
        }
        if (location < 0 || location >= mBook.contents.size()
                || page < 0 || page >= mBook.contents.get(location).layouts.size()) {
            // A target outside the book or the location returns false, so nothing changes and the
            // fling is not consumed, as at the last location.
            return false;
        }
        showPage(location, page, direction);
        return true;
    }

    /**
     * Shows the flowing page of the location with its overlays. Within a content the page left
     * is held, hidden, and the overlays stay as they are; a change of content drops them all.
     */
    private void showPage(int location, int flowingPage, int direction) {
        boolean contentChanged = location != mLocation;
        if (mPages != null) {
            // The leaving page slides by the container height for a vertical direction, by its
            // width otherwise.
            int offsetPixels = Math.abs(direction) == Constant.TOP_TO_BOTTOM
                    ? mContainer.getHeight() : mContainer.getWidth();
            // On a change of content every held page leaves; within one content only the shown
            // page leaves, and the overlays keep running.
            for (PageModule page : contentChanged ? mPages : new PageModule[] {mPages[0]}) {
                page.onFocusChanged(false, contentChanged);
                page.transformPage(1, offsetPixels, direction, true);
                page.hideCustomMediaController();
            }
            // The old page is only hidden; within the content it stays in mLayouts and is reused
            // when shown again.
            mPages[0].setVisibility(View.GONE);
            if (contentChanged) {
                for (PageModule page : mPages) {
                    DownloadManager.getInstance().delListenerQueue(page);
                }
                // The old location's entry is dropped before the new one is stored at the end.
                BigPageCache.getInstance().put(mLocation, null);
                mContainer.removeAllViews();
                // A null mPages tells the rest of the method to rebuild mLayouts and the overlays
                // for the new content.
                mPages = null;
            }
        }
        ContentEntity content = mBook.contents.get(location);
        ArrayList<PageModule> built = new ArrayList<PageModule>();
        if (mPages == null) {
            // Sized to the new content's layouts, all null. flip() and onGotoPage only pass
            // flowing pages inside this range.
            mLayouts = new PageModule[content.layouts.size()];
        }
        PageModule shown = mLayouts[flowingPage];
        if (shown == null) {
            // built collects the pages made in this call, which alone are added to the container
            // and the download queue.
            shown = mLayouts[flowingPage] = new PageModule(this, location, flowingPage, this);
            built.add(shown);
        }
        // The shown page, then the overlays, then the other layouts held.
        ArrayList<PageModule> pages = new ArrayList<PageModule>();
        pages.add(shown);
        if (mPages == null) {
            for (int i = 0; i < content.overlays.size(); i++) {
                PageModule overlay = new PageModule(this, location, i, this, true);
                // An overlay covers the page: touches that none of its objects takes go through.
                overlay.setLongClickable(false);
                built.add(overlay);
                pages.add(overlay);
            }
        } else {
            // Within a content the overlays sit at indices 1 to overlays.size() of the previous
            // array. With 2 overlays they are indices 1 and 2, and they are carried over as they
            // are.
            pages.addAll(Arrays.asList(mPages).subList(1, 1 + content.overlays.size()));
        }
        // The held layouts follow in flowing-page order, skipping the shown one so it appears only
        // once.
        for (PageModule layout : mLayouts) {
            if (layout != null && layout != shown) {
                pages.add(layout);
            }
        }
        // State is updated before the cache entry and the focus calls, so they see the new
        // location.
        mLocation = location;
        mFlowingPage = flowingPage;
        mPages = pages.toArray(new PageModule[0]);
        BigPageCache.getInstance().put(location, mPages);
        for (PageModule page : built) {
            // Layouts go below the overlays.
            mContainer.addView(page, page == shown ? 0 : -1);
            DownloadManager.getInstance().addListenerQueue(page);
        }
        shown.setVisibility(View.VISIBLE);
        // A reused shown page is not in built but must still be brought in; placing it first makes
        // it take focus before any new overlay.
        if (!built.contains(shown)) {
            built.add(0, shown);
        }
        for (PageModule page : built) {
            // Offset 0 brings each page to rest at its place.
            page.transformPage(0, 0, direction, false);
            page.onFocusChanged(true);
        }
    }

    @Override
    public GestureDetector getGestureDetector() {
        // Pages can feed their touches to the same detector the container uses.
        return mGestureDetector;
    }

    @Override
    public void onGotoPage(String layoutId) {
        for (int c = 0; c < mBook.contents.size(); c++) {
            for (int l = 0; l < mBook.contents.get(c).layouts.size(); l++) {
                if (mBook.contents.get(c).layouts.get(l).id.equals(layoutId)) {
                    // The direction follows the target: the same content gives 0, a later one
                    // RIGHT_TO_LEFT, an earlier one LEFT_TO_RIGHT. The first layout with the id
                    // wins, and an unknown id does nothing.
                    showPage(c, l, c == mLocation ? 0 : c > mLocation ? Constant.RIGHT_TO_LEFT
                            : Constant.LEFT_TO_RIGHT);
                    return;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mPages is null when onCreate ended early on an unreadable book.
        if (mPages != null) {
            for (PageModule page : mPages) {
                page.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPages != null) {
            for (PageModule page : mPages) {
                page.resume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Every page loses focus as on a change of content, leaves the download queue, and the
        // cache entry is dropped before the activity is destroyed.
        if (mPages != null) {
            for (PageModule page : mPages) {
                page.onFocusChanged(false, true);
                DownloadManager.getInstance().delListenerQueue(page);
            }
            BigPageCache.getInstance().put(mLocation, null);
        }
        super.onDestroy();
    }
}
