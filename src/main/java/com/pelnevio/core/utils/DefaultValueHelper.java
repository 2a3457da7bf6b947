package com.pelnevio.core.utils;

import com.pelnevio.core.R;

/** The eating-soon temp target settings, with their defaults. */
public class DefaultValueHelper {
    /** Minutes; a stored value of zero or less gives 45. */
    public int determineEatingSoonTTDuration() {
        int duration = SP.getInt(R.string.key_eatingsoon_duration, 45);
        return duration > 0 ? duration : 45;
    }

    /** In the profile's units; a stored value of zero or less gives 5.0 mmol or 90 mg/dl. */
    public double determineEatingSoonTT(String units) {
        double def = "mmol".equals(units) ? 5.0 : 90.0;
        double target = SP.getDouble(R.string.key_eatingsoon_target, def);
        return target > 0 ? target : def;
    }
}
