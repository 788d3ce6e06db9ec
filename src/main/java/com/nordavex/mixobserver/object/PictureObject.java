package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.util.Util;

/**
 * Its resource's image, fitted to its frame.
 */
@SuppressLint("ViewConstructor")
public class PictureObject extends MixObject {

    private final Bitmap mBitmap;

    public PictureObject(Context context, ObjectEntity entity) {
        super(context, entity);
        mBitmap = Util.decodeScaledBitmap(Constant.ROOT_PATH + entity.resources.get(0).src, get_W(), get_H());
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(mBitmap);
        addView(image, new LayoutParams(get_W(), get_H(), 0, 0));
    }

    @Override
    public void clear() {
        super.clear();
        Util.recycleBitmap(mBitmap);
    }
}
