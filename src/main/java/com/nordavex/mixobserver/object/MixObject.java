/*
 * Turns one parsed object entity into an absolute-layout view on its page. Its geometry is never
 * cached: each get_ call parses the entity's strings again and passes them through Util's scaling,
 * so resetLayout and addPicture always use the current values. A bound object reports its binding
 * as soon as setBindTargetObject is called, and bindAction and unbindAction then gate its touches.
 * Pictures added by subclasses are tracked until clear recycles them, and onEvent, onFocusChanged,
 * pause and resume are empty hooks for subclasses.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.util.Util;

import java.util.ArrayList;

/**
 * Base of every object on a page. Positions and sizes are the entity's, scaled to the screen.
 */
@SuppressLint("ViewConstructor")
public abstract class MixObject extends AbsoluteLayout {

    /**
     * All of the object's geometry and params are read from here; x and y may be decimal strings,
     * but width and height must be whole numbers.
     */
    protected ObjectEntity mEntity;

    /**
     * Null until setBindTargetObject is called.
     */
    protected BindTargetObject mBindTarget;

    /**
     * The last position passed to resetLayout, which can differ from the original one.
     */
    private int mX;
    private int mY;

    /** False while the object is detached from its parent's state: it takes no touches. */
    private boolean mActionBound = true;

    /** The pictures addPicture decoded, recycled by clear(). */
    private final ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();

    public MixObject(Context context, ObjectEntity entity) {
        super(context);
        mEntity = entity;
        // mEntity must be set first, because the original position and the size are read from it.
        resetLayout(get_OriginalX(), get_OriginalY());
    }

    public ObjectEntity getObjectEntity() {
        return mEntity;
    }

    public int get_X() {
        return mX;
    }

    public int get_Y() {
        return mY;
    }

    public int get_OriginalX() {
        return Util.scaleX(Float.parseFloat(mEntity.x));
    }

    public int get_OriginalY() {
        return Util.scaleY(Float.parseFloat(mEntity.y));
    }

    public int get_W() {
        // Integer.parseInt throws NumberFormatException on a width such as "12.5", which the Float
        // parsing of x and y would accept.
        return Util.scaleW(Integer.parseInt(mEntity.width));
    }

    public int get_H() {
        return Util.scaleH(Integer.parseInt(mEntity.height));
    }

    /**
     * Moves the object to x, y of its parent.
     */
    public void resetLayout(int x, int y) {
        mX = x;
        mY = y;
        setLayoutParams(new AbsoluteLayout.LayoutParams(get_W(), get_H(), x, y));
    }

    public boolean hasBoundTargetId() {
        return mEntity.params.get("boundTargetId") != null;
    }

    /**
     * A bound object reports its binding to b at once.
     */
    public void setBindTargetObject(BindTargetObject b) {
        mBindTarget = b;
        // Any boundTargetId value, even an empty one, counts as bound; only a missing key does
        // not.
        if (hasBoundTargetId()) {
            b.bind(mEntity.id, mEntity.params.get("boundTargetId"), mEntity.params.get("boundTargetRes"));
        }
    }

    /**
     * Also shows the object: PageModule hides (GONE) every bound child at load and calls this
     * once it has attached one to its parent.
     */
    public void bindAction() {
        mActionBound = true;
        setVisibility(VISIBLE);
    }

    public void unbindAction() {
        mActionBound = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While unbound, super is never called, so neither the object nor its children see the
        // event, and returning false lets the parent offer it to views behind.
        return mActionBound && super.dispatchTouchEvent(ev);
    }

    /**
     * An action sent to this object, with its resource (a state id, a url) or null.
     */
    public void onEvent(String action, String res) {
    }

    /**
     * Adds a view filling the frame with the picture at src, relative to the book's folder.
     */
    protected ImageView addPicture(String src) {
        // Each call decodes a new bitmap at the frame size and stacks another full-frame view over
        // the earlier ones.
        Bitmap bitmap = Util.decodeScaledBitmap(Constant.ROOT_PATH + src, get_W(), get_H());
        mBitmaps.add(bitmap);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(bitmap);
        addView(image, new LayoutParams(get_W(), get_H(), 0, 0));
        return image;
    }

    /** Releases the object's views and pictures. */
    public void clear() {
        removeAllViews();
        // Views are removed before their bitmaps are recycled, and the list is emptied so that a
        // second clear recycles nothing twice.
        for (Bitmap bitmap : mBitmaps) {
            Util.recycleBitmap(bitmap);
        }
        mBitmaps.clear();
    }

    public void onFocusChanged(boolean focus) {
    }

    public void pause() {
    }

    public void resume() {
    }
}
