// Stand-in for MPAndroidChart 3.1 Highlight, written from the app's calls: the highlighted value of a data set.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float mX, mY;
    private final int mDataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public float getX() { return mX; }
    public float getY() { return mY; }
    public int getDataSetIndex() { return mDataSetIndex; }
    public boolean equalTo(Highlight h) { return h != null && h.mDataSetIndex == mDataSetIndex && h.mX == mX && h.mY == mY; }
}
