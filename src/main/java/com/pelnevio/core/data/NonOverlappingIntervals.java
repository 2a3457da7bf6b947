package com.pelnevio.core.data;

import com.pelnevio.core.interfaces.Interval;

/** A later span ends the one before it: each span is cut to the start of the next. */
public class NonOverlappingIntervals<T extends Interval> extends Intervals<T> {
    @Override
    protected void merge() {
        for (int i = 0; i < list.size() - 1; i++) {
            if (list.get(i).end() > list.get(i + 1).start()) {
                list.get(i).cutEndTo(list.get(i + 1).start());
            }
        }
    }
}
