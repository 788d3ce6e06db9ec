/*
 * Wraps a black-text TextView in a ScrollView, so long text scrolls vertically. The TextView gets
 * the frame's width scaled to the screen, and setText fills it from a UTF-8 file of the book.
 */
package com.nordavex.mixobserver.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordavex.mixobserver.util.Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows a text file of the book, scrolled inside its frame.
 */
public class TextLayoutParentView extends ScrollView {

    private final TextView mText;

    public TextLayoutParentView(Context context, String width, String height) {
        super(context);
        mText = new TextView(context);
        mText.setTextColor(Color.BLACK);
        // Only the width is applied, and it is parsed here, so a non-numeric width makes the
        // constructor throw NumberFormatException.
        mText.setWidth(Util.scaleW(Integer.parseInt(width)));
        addView(mText);
    }

    public void setText(String path) {
        try {
            // The whole file is read at once. A missing or unreadable file is logged and the text
            // already shown stays in place.
            mText.setText(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Util.printExceptionInfo(e);
        }
    }
}
