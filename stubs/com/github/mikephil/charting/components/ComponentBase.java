// Stand-in for MPAndroidChart 3.1 ComponentBase, written from the app's calls: settings shared by axes, legend, description, limit lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Paint;

public abstract class ComponentBase {
    boolean mEnabled = true;
    int mTextColor = Color.BLACK;
    // sizes and offsets in dp
    float mTextSize = 10f;
    float mXOffset = 5f;
    float mYOffset = 5f;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public void setTextColor(int color) { mTextColor = color; }
    public void setTextSize(float size) { mTextSize = size; }
    public void setXOffset(float xOffset) { mXOffset = xOffset; }

    Paint textPaint(float density) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(mTextColor);
        p.setTextSize(mTextSize * density);
        return p;
    }

    static Paint linePaint(float density) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(density);
        return p;
    }
}
