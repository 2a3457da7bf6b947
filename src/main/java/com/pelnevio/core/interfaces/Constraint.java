/*
 * Clamps a mutable value in place; each limit method returns this, so calls chain.
 */
package com.pelnevio.core.interfaces;

/** A value with the limits applied to it. */
public class Constraint<T extends Comparable<T>> {
    private T value;

    public Constraint(T value) {
        this.value = value;
    }

    public T value() {
        return value;
    }

    public Constraint<T> setIfSmaller(T limit) {
        // Uses compareTo, so a null value throws; for example, 5.0 with limit 3.0 becomes 3.0.
        if (value.compareTo(limit) > 0) value = limit;
        return this;
    }

    public Constraint<T> setIfGreater(T limit) {
        if (value.compareTo(limit) < 0) value = limit;
        return this;
    }
}
