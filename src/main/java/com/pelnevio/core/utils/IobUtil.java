/*
 * Turns an array of IobTotal samples into a list of InsulinTrendData points for a trend display.
 * Each sample is copied with its IOB rounded. Four evenly spaced points are then added between
 * every consecutive pair, and the whole list is sorted.
 */
package com.pelnevio.core.utils;

import com.pelnevio.core.data.InsulinTrendData;
import com.pelnevio.core.data.IobTotal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IobUtil {

    /**
     * Rounds each IOB value and fills the gap between two consecutive values
     * with four interpolated points, one minute apart.
     */
    public static List<InsulinTrendData> dealWithIobArray(IobTotal[] iobArray) {
        List<InsulinTrendData> iobList = new ArrayList<>();
        InsulinTrendData iobData;
        // Keeps every original sample, one output point per input. An empty array yields an empty
        // list.
        for (int i = 0; i < iobArray.length; i++) {
            iobData = new InsulinTrendData();
            iobData.setIob(RoundOther.INSTANCE.roundTo(iobArray[i].iob, 0.1));
            iobData.setTime(iobArray[i].time);
            iobList.add(iobData);
        }
        // Starts at 1 so each pass sees a pair; with fewer than two samples nothing is added.
        for (int i = 1; i < iobArray.length; i++) {
            IobTotal startIobTotal = iobArray[i - 1];
            IobTotal endIobTotal = iobArray[i];
            double startIob = startIobTotal.iob;
            double endIob = endIobTotal.iob;
            InsulinTrendData firstMiddleData = new InsulinTrendData();
            InsulinTrendData secondMiddleData = new InsulinTrendData();
            InsulinTrendData thirdMiddleData = new InsulinTrendData();
            InsulinTrendData fourthMiddleData = new InsulinTrendData();
            // Times are fixed offsets of one to four minutes after the earlier sample, not scaled
            // to the real gap.
            firstMiddleData.setTime(startIobTotal.time + 60 * 1000);
            secondMiddleData.setTime(startIobTotal.time + 2 * 60 * 1000);
            thirdMiddleData.setTime(startIobTotal.time + 3 * 60 * 1000);
            fourthMiddleData.setTime(startIobTotal.time + 4 * 60 * 1000);
            // A fifth of the distance, so four points split the pair into five equal steps: start
            // 1.0 and end 2.0 give 1.2, 1.4, 1.6, 1.8, while equal values repeat the start.
            double average = Math.abs(startIob - endIob) / 5;
            if (startIob > endIob) {
                firstMiddleData.setIob(RoundOther.INSTANCE.roundTo(startIob - average, 0.1));
                secondMiddleData.setIob(RoundOther.INSTANCE.roundTo(startIob - 2 * average, 0.1));
                thirdMiddleData.setIob(RoundOther.INSTANCE.roundTo(startIob - 3 * average, 0.1));
                fourthMiddleData.setIob(RoundOther.INSTANCE.roundTo(startIob - 4 * average, 0.1));
            } else {
                firstMiddleData.setIob(RoundOther.INSTANCE.roundTo(startIob + average, 0.1));
                secondMiddleData.setIob(RoundOther.INSTANCE.roundTo(startIob + 2 * average, 0.1));
                thirdMiddleData.setIob(RoundOther.INSTANCE.roundTo(startIob + 3 * average, 0.1));
                fourthMiddleData.setIob(RoundOther.INSTANCE.roundTo(startIob + 4 * average, 0.1));
            }
            iobList.add(firstMiddleData);
            iobList.add(secondMiddleData);
            iobList.add(thirdMiddleData);
            iobList.add(fourthMiddleData);
        }

        // The interpolated points were appended after all originals, so this sort by
        // InsulinTrendData's natural ordering is the only step that moves them among the
        // originals.
        Collections.sort(iobList);
        return iobList;
    }

}
