/*
 * Plain stand-in for the android-pdfview library, a PDF renderer that no registry serves: it
 * takes the calls of the page and shows a white sheet with the file's name.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File mFile;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(24);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public void recycle() {
        mFile = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFile != null) {
            canvas.drawText(mFile.getName(), 16, 40, mPaint);
        }
    }

    public class Configurator {
        private final File mSource;

        private Configurator(File file) {
            mSource = file;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        /**
         * Only keeps the file so onDraw paints its name; android-pdfview renders the PDF's pages
         * and applies the minimap and swipe flags ignored here.
         */
        public void load() {
            mFile = mSource;
            invalidate();
        }
    }
}
