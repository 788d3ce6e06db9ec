/*
 * Button object: each resource is decoded scaled to the object's size, the one with id "selected"
 * becomes the pressed picture, and any other becomes the normal one. A touch down marks the button
 * and tells the listeners true; a touch up tells them false but leaves the mark. The mark is
 * cleared, or set, only by onEvent from the page's actions. clear() recycles both bitmaps.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ObjectEventListener;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * A button: its "normal" picture, and its "selected" one while pressed or marked. Press and
 * release go to its listeners.
 */
@SuppressLint("ViewConstructor")
public class ButtonObject extends MixObject {

    private final ArrayList<ObjectEventListener> mListeners = new ArrayList<ObjectEventListener>();
    private final ImageView mImage;
    private String mNormalSrc;
    private Bitmap mNormal;
    /**
     * Null when the object has no "selected" resource.
     */
    private Bitmap mSelected;

    public ButtonObject(Context context, ObjectEntity entity) {
        super(context, entity);
        for (ResourceEntity res : entity.resources) {
            Bitmap bitmap = Util.decodeScaledBitmap(Constant.ROOT_PATH + res.src, get_W(), get_H());
            if ("selected".equals(res.id)) {
                mSelected = bitmap;
            } else {
                // With several resources not marked "selected", the last one becomes the normal
                // picture and the shared file.
                mNormalSrc = res.src;
                mNormal = bitmap;
            }
        }
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImage, new LayoutParams(get_W(), get_H(), 0, 0));
        // Starts with the normal picture.
        setSelected(false);
    }

    public void addObjectEventListener(ObjectEventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // A marked button with no selected picture keeps showing the normal one.
        mImage.setImageBitmap(selected && mSelected != null ? mSelected : mNormal);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Press marks the button; release does not unmark it.
            setSelected(true);
            for (ObjectEventListener listener : mListeners) {
                listener.onObjectClick(mEntity, true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            for (ObjectEventListener listener : mListeners) {
                listener.onObjectClick(mEntity, false);
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this button after its
        // down.
        return true;
    }

    /**
     * gotoState or changeState with a state marks the button, any action without one clears it;
     * sharePicture sends its picture.
     */
    @Override
    public void onEvent(String action, String res) {
        if ("sharePicture".equals(action)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // Shares the normal picture's file as a file URI.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Constant.ROOT_PATH + mNormalSrc)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK lets the chooser start from a context that is not an Activity.
            getContext().startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Runs for every action, sharePicture included. Example: ("gotoState", "s1") marks the
        // button, and ("gotoState", null) or ("sharePicture", null) clears it.
        setSelected(res != null && ("gotoState".equals(action) || "changeState".equals(action)));
    }

    @Override
    public void clear() {
        super.clear();
        Util.recycleBitmap(mNormal);
        Util.recycleBitmap(mSelected);
    }
}
