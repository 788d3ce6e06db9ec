/*
 * Panning image object: the first resource is shown at its full scaled size inside a frame of the
 * object's size. Drags scroll the content, clamped so no edge of the image is passed. On touch
 * down it stops the parents from intercepting, so the reader's detector does not see the drag and
 * cannot flip the page.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.util.Util;

/**
 * Its resource's image at its own size (book units, scaled), larger than the frame: a drag
 * inside the frame pans it, up to its edges.
 */
@SuppressLint("ViewConstructor")
public class ImagePanObject extends MixObject {

    private final Bitmap mBitmap;
    private final int mImageW;
    private final int mImageH;
    private float mLastX;
    private float mLastY;

    public ImagePanObject(Context context, ObjectEntity entity) {
        super(context, entity);
        mBitmap = Util.decodeScaledBitmap(Constant.ROOT_PATH + entity.resources.get(0).src, 0, 0);
        // The image's size in screen pixels; both limits of the panning derive from it.
        mImageW = Util.scaleW(mBitmap.getWidth());
        mImageH = Util.scaleH(mBitmap.getHeight());
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(mBitmap);
        addView(image, new LayoutParams(mImageW, mImageH, 0, 0));
    }

    /** The page does not clip its children: the image is cut to the frame here. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip follows the scroll. Example: scroll (30, 10) with a 200 x 100 frame clips to
        // (30, 10)–(230, 110).
        canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        super.dispatchDraw(canvas);
    }

    /**
     * Takes the whole gesture from its down, so the reader does not flip meanwhile.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Until the gesture ends, parents no longer intercept, so the container's detector
            // sees none of this drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The scroll moves by last minus current, so dragging left reveals the right side.
            // Example: image 500 wide, frame 200, so the limit is 300; a scroll of 290 plus a
            // 20-pixel drag gives 310, clamped to 300.
            scrollTo(clamp(getScrollX() + (int) (mLastX - event.getX()), mImageW - get_W()),
                    clamp(getScrollY() + (int) (mLastY - event.getY()), mImageH - get_H()));
        }
        // Updated on every event, down included, so the first move is measured from the down
        // point.
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    /**
     * An image no larger than the frame gives a negative max, and the result is then 0, so it does
     * not pan.
     */
    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    @Override
    public void clear() {
        super.clear();
        Util.recycleBitmap(mBitmap);
    }
}
