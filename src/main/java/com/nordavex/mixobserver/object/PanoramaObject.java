/*
 * Draws one decoded bitmap itself, tiled side by side, and turns sideways drags into a scroll
 * offset kept within one tile's width. draw clips to the visible frame, onDraw lays tiles from 0
 * past the scrolled right edge, and onTouchEvent moves the scroll.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.util.Util;

/**
 * Its resource's wide image, fitted to the frame's height and repeated side by side: a
 * sideways drag scrolls it round without end.
 */
@SuppressLint("ViewConstructor")
public class PanoramaObject extends MixObject {

    private final Bitmap mBitmap;
    /** Width of one round of the image on screen. */
    private final int mRoundW;
    private final Rect mDst;
    private float mLastX;

    public PanoramaObject(Context context, ObjectEntity entity) {
        super(context, entity);
        mBitmap = Util.decodeScaledBitmap(Constant.ROOT_PATH + entity.resources.get(0).src, 0, 0);
        // Keeps the aspect ratio: a 2000x500 bitmap in a 250-pixel-high frame gives a round width
        // of 1000.
        mRoundW = mBitmap.getWidth() * get_H() / mBitmap.getHeight();
        mDst = new Rect(0, 0, mRoundW, get_H());
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }

    /** The page does not clip its children: the image is cut to the frame here. */
    @Override
    public void draw(Canvas canvas) {
        // The canvas is already moved by the scroll, so the visible frame starts at getScrollX.
        canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        super.draw(canvas);
    }

    /** Draws the rounds that cover the frame at the current scroll. */
    @Override
    protected void onDraw(Canvas canvas) {
        // The scroll stays under mRoundW, so tiling from 0 covers the frame: width 600, round 1000
        // and scroll 700 draw tiles at 0 and 1000.
        for (int x = 0; x < getScrollX() + getWidth(); x += mRoundW) {
            mDst.offsetTo(x, 0);
            canvas.drawBitmap(mBitmap, null, mDst, null);
        }
    }

    /**
     * Takes the whole gesture from its down, so the reader does not flip meanwhile.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Java's % keeps the sign, so a negative result is moved up one round: with round 1000
            // and scroll 50, a finger moving 80 right gives -30, then 970.
            int x = (getScrollX() + (int) (mLastX - event.getX())) % mRoundW;
            scrollTo(x < 0 ? x + mRoundW : x, 0);
        }
        // This is set on the down too, so the first move is measured from it.
        mLastX = event.getX();
        return true;
    }

    @Override
    public void clear() {
        super.clear();
        // The panorama bitmap is not in the list that super.clear recycles.
        Util.recycleBitmap(mBitmap);
    }
}
