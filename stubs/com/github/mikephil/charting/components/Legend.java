// Stand-in for MPAndroidChart 3.1 Legend, written from the app's calls: a colour square and label per item, beside the chart.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class Legend extends ComponentBase {

    /**
     * Only NONE and SQUARE exist here; the library also offers EMPTY, DEFAULT, CIRCLE and LINE.
     */
    public enum LegendForm { NONE, SQUARE }

    /**
     * Neither this enum nor the horizontal one has the library's CENTER value.
     */
    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendForm mForm = LegendForm.SQUARE;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    // dp
    private float mFormSize = 8f;
    private float mYEntrySpace;

    public Legend() { mYOffset = 3f; }
    public void setForm(LegendForm form) { mForm = form; }
    public void setVerticalAlignment(LegendVerticalAlignment alignment) { mVerticalAlignment = alignment; }
    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) { mHorizontalAlignment = alignment; }
    public void setOrientation(LegendOrientation orientation) { mOrientation = orientation; }
    public void setFormSize(float size) { mFormSize = size; }
    public void setYEntrySpace(float space) { mYEntrySpace = space; }

    /** Draws the items at the legend's place and takes the room it uses off area. */
    public void draw(Canvas c, RectF area, List<String> labels, List<Integer> colors, float d) {
        if (!mEnabled || labels.isEmpty()) {
            return;
        }
        Paint t = textPaint(d);
        Paint.FontMetrics fm = t.getFontMetrics();
        float form = mForm == LegendForm.NONE ? 0f : mFormSize * d;
        float formGap = form > 0f ? 5f * d : 0f;
        float lineH = Math.max(fm.descent - fm.ascent, form);
        boolean vertical = mOrientation == LegendOrientation.VERTICAL;
        float itemGap = vertical ? mYEntrySpace * d : 6f * d;
        float w = 0f;
        float h = 0f;
        for (int i = 0; i < labels.size(); i++) {
            float iw = form + formGap + t.measureText(text(labels, i));
            if (vertical) {
                w = Math.max(w, iw);
                h += lineH + (i > 0 ? itemGap : 0f);
            } else {
                w += iw + (i > 0 ? itemGap : 0f);
                h = lineH;
            }
        }
        boolean right = mHorizontalAlignment == LegendHorizontalAlignment.RIGHT;
        boolean top = mVerticalAlignment == LegendVerticalAlignment.TOP;
        float x = right ? area.right - mXOffset * d - w : area.left + mXOffset * d;
        float y = top ? area.top + mYOffset * d : area.bottom - mYOffset * d - h;
        Paint fp = new Paint();
        for (int i = 0; i < labels.size(); i++) {
            if (form > 0f) {
                fp.setColor(colors.get(i));
                c.drawRect(x, y + (lineH - form) / 2f, x + form, y + (lineH + form) / 2f, fp);
            }
            String s = text(labels, i);
            c.drawText(s, x + form + formGap, y + (lineH - fm.descent - fm.ascent) / 2f, t);
            if (vertical) {
                y += lineH + itemGap;
            } else {
                x += form + formGap + t.measureText(s) + itemGap;
            }
        }
        if (vertical) {
            if (right) {
                area.right -= w + mXOffset * d;
            } else {
                area.left += w + mXOffset * d;
            }
        } else if (top) {
            area.top += h + mYOffset * d;
        } else {
            area.bottom -= h + mYOffset * d;
        }
    }

    private static String text(List<String> labels, int i) {
        return labels.get(i) == null ? "" : labels.get(i);
    }
}
