package com.nordavex.mixobserver.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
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

/**
 * The reader. A location is one content of the book; its layouts are the flowing pages.
 * Horizontal flings change the location, vertical ones the flowing page.
 */
public class MagazineContentPageActivity extends Activity implements GotoPageListener {

    public static MagazineContentPageActivity mMagzineContentMiniMapInstance;

    private PublicationEntity mBook;
    private int mLocation;
    private int mFlowingPage;
    /** The shown page, then its content's overlays. */
    private PageModule[] mPages;
    private FrameLayout mContainer;
    private GestureDetector mGestureDetector;

    /**
     * Points Constant.ROOT_PATH at path + folder + "/" + bookId + "/".
     */
    public static void setRootPath(String bookId, String path, String folder) {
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
        Constant.SCREEN_X_SCALE_RATE = Constant.SCREEN_W / (float) width;
        Constant.SCREEN_Y_SCALE_RATE = Constant.SCREEN_H / (float) height;
        String urlRoot = getIntent().getStringExtra(Constant.KEY_URL_ROOT);
        if (urlRoot == null) {
            urlRoot = Constant.SERVER_PATH;
        }

        mBook = Util.getBookEntity(getIntent().getStringExtra(Constant.KEY_CURRENT_BOOK_NAME), true);
        if (mBook == null) {
            Util.toastMessage("杂志文件已损坏!");
            finish();
            return;
        }
        if (mBook.isPageDown) {
            Util.getBookResInfo(mBook, urlRoot);
        }
        DownloadManager.getInstance().setContext(this);
        if (GlobalSettingParameter.COLLECT_SPSS) {
            new SpssOnline().execute();
        }

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > Constant.FLIPPER_DISTANCE) {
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
                mGestureDetector.onTouchEvent(ev);
                return false;
            }
        };
        setContentView(mContainer);
        showPage(mLocation, mFlowingPage, 0);
    }

    /**
     * Right to left shows the next location, top to bottom the previous flowing page.
     */
    private boolean flip(int direction) {
        int location = mLocation;
        int page = mFlowingPage;
        if (direction == Constant.RIGHT_TO_LEFT || direction == Constant.LEFT_TO_RIGHT) {
            location += direction;
            page = 0;
        } else {
            page -= direction / 2;
        }
        if (location < 0 || location >= mBook.contents.size()
                || page < 0 || page >= mBook.contents.get(location).layouts.size()) {
            return false;
        }
        showPage(location, page, direction);
        return true;
    }

    /**
     * Drops the shown pages and shows the flowing page of the location with its overlays.
     */
    private void showPage(int location, int flowingPage, int direction) {
        boolean contentChanged = location != mLocation;
        if (mPages != null) {
            for (PageModule page : mPages) {
                page.onFocusChanged(false, contentChanged);
                page.transformPage(1, mContainer.getWidth(), direction, true);
                page.hideCustomMediaController();
                DownloadManager.getInstance().delListenerQueue(page);
            }
            BigPageCache.getInstance().put(mLocation, null);
            mContainer.removeAllViews();
        }
        mLocation = location;
        mFlowingPage = flowingPage;
        ContentEntity content = mBook.contents.get(location);
        mPages = new PageModule[1 + content.overlays.size()];
        mPages[0] = new PageModule(this, location, flowingPage, this);
        for (int i = 0; i < content.overlays.size(); i++) {
            mPages[i + 1] = new PageModule(this, location, i, this, true);
            // An overlay covers the page: touches that none of its objects takes go through.
            mPages[i + 1].setLongClickable(false);
        }
        BigPageCache.getInstance().put(location, mPages);
        for (PageModule page : mPages) {
            mContainer.addView(page);
            DownloadManager.getInstance().addListenerQueue(page);
            page.transformPage(0, 0, direction, false);
            page.onFocusChanged(true);
        }
    }

    @Override
    public GestureDetector getGestureDetector() {
        return mGestureDetector;
    }

    @Override
    public void onGotoPage(String layoutId) {
        for (int c = 0; c < mBook.contents.size(); c++) {
            for (int l = 0; l < mBook.contents.get(c).layouts.size(); l++) {
                if (mBook.contents.get(c).layouts.get(l).id.equals(layoutId)) {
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
