// Stand-in for MPAndroidChart 3.1 Description, written from the app's calls: a text at the chart's lower right corner.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Description extends ComponentBase {
    private String mText = "";

    public Description() { mTextSize = 8f; }
    public void setText(String text) { mText = text; }

    public void draw(Canvas c, float width, float height, float density) {
        if (!mEnabled || mText == null || mText.isEmpty()) {
            return;
        }
        Paint t = textPaint(density);
        t.setTextAlign(Paint.Align.RIGHT);
        c.drawText(mText, width - mXOffset * density, height - mYOffset * density, t);
    }
}
