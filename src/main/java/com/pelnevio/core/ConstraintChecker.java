package com.pelnevio.core;

import com.pelnevio.core.interfaces.Constraint;
import com.pelnevio.core.utils.LocalProfile;
import com.pelnevio.core.utils.SafeParse;

/** Limits on requested boluses and carbs. */
public class ConstraintChecker {
    /**
     * Not below 0 U, and not above LocalProfile.max_iob when that is set: the app fills it with
     * its maximum infusion volume, the only bolus limit it hands to the core.
     */
    public Constraint<Double> applyBolusConstraints(Constraint<Double> insulin) {
        insulin.setIfGreater(0d);
        double max = SafeParse.stringToDouble(LocalProfile.max_iob);
        if (max > 0) insulin.setIfSmaller(max);
        return insulin;
    }

    /** Not below 0 g. */
    public Constraint<Integer> applyCarbsConstraints(Constraint<Integer> carbs) {
        return carbs.setIfGreater(0);
    }
}
