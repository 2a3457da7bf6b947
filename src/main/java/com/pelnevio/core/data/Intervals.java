/*
 * Keeps a list of time spans sorted by start, which subclasses reconcile after each add; every
 * public method locks on the instance.
 */
package com.pelnevio.core.data;

import com.pelnevio.core.interfaces.Interval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Time spans kept in order of start. */
public abstract class Intervals<T extends Interval> {
    protected final List<T> list = new ArrayList<>();

    public synchronized Intervals<T> reset() {
        list.clear();
        return this;
    }

    public synchronized void add(List<T> items) {
        list.addAll(items);
        // Re-sorts everything, old and new, by start before merge runs; the sort is stable, so
        // equal starts keep their insertion order.
        Collections.sort(list, (a, b) -> Long.compare(a.start(), b.start()));
        merge();
    }

    protected abstract void merge();

    public synchronized int size() {
        return list.size();
    }

    public synchronized T get(int index) {
        return list.get(index);
    }
}
