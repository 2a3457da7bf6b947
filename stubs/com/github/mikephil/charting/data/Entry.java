// Stand-in for MPAndroidChart 3.1 Entry, written from the app's calls: one x/y point with optional data.
package com.github.mikephil.charting.data;

public class Entry {
    private float mX, mY;
    private Object mData;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() { return mX; }
    public void setX(float x) { mX = x; }
    public float getY() { return mY; }
    public void setY(float y) { mY = y; }
    public Object getData() { return mData; }
    public void setData(Object data) { mData = data; }
}
