/*
 * Builds each chart view in code under Robolectric with a plain Application. It checks that
 * construction and repeated clear leave exactly one child. It checks the circle colours of points
 * appended with addEntry and addEntryFingertipBlood, and the x scale after repeated refreshData.
 * bean makes a ChartBean from y values, and set reads one data set from the LineChart with id
 * chart.
 */
package xin.yue.ailslet.widget.chart;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.ChartBean;

/** The chart widgets made in code, cleared, appended to and refreshed again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every entry gets x 0 and an empty label, so only the y values and their count differ between
     * beans.
     */
    private static ChartBean bean(float... ys) {
        List<String> labels = new ArrayList<>();
        List<Entry> entries = new ArrayList<>();
        for (float y : ys) {
            labels.add("");
            entries.add(new Entry(0, y));
        }
        return new ChartBean(20, 0, labels, entries);
    }

    private static ILineDataSet set(ViewGroup view, int index) {
        return ((LineChart) view.findViewById(R.id.chart)).getLineData().getDataSetByIndex(index);
    }

    @Test
    public void singleContextConstructorsInflateOnce() {
        ViewGroup[] views = {new APGChartView(context), new BloodSugarChartView(context),
                new CwaterChartView(context), new InsulinChartView(context), new ReportChartView(context)};
        for (ViewGroup view : views) {
            // The class name labels the failure. Each single-context constructor must leave
            // exactly one child.
            assertEquals(view.getClass().getSimpleName(), 1, view.getChildCount());
        }
    }

    @Test
    public void clearKeepsOneLayout() {
        BloodSugarChartView sugar = new BloodSugarChartView(context, null);
        InsulinChartView insulin = new InsulinChartView(context, null);
        // Two clears in a row must still leave one child, for both views.
        sugar.clear();
        sugar.clear();
        insulin.clear();
        insulin.clear();
        assertEquals(1, sugar.getChildCount());
        assertEquals(1, insulin.getChildCount());
    }

    @Test
    public void appendedPointsKeepTheirDotColours() {
        int orange = Color.parseColor("#FF9500");
        InsulinChartView insulin = new InsulinChartView(context, null);
        // One list of three empty labels is reused for every append.
        List<String> labels = bean(0, 0, 0).getxTimeLableList();
        // Traced: set 0 receives 0,0,0 and then 1, so circle 0 is transparent and circle 3 orange.
        // Set 1 receives 1,0,2, so circle 1 (y 0) is transparent and circle 2 (y 2) orange.
        insulin.addEntry(bean(0, 0, 0), 0, labels, 7, 0);
        insulin.addEntry(bean(1, 0, 2), 1, labels, 7, 0);
        insulin.addEntry(bean(1), 0, labels, 7, 0);
        assertEquals(Color.TRANSPARENT, set(insulin, 0).getCircleColor(0));
        assertEquals(orange, set(insulin, 0).getCircleColor(3));
        assertEquals(Color.TRANSPARENT, set(insulin, 1).getCircleColor(1));
        assertEquals(orange, set(insulin, 1).getCircleColor(2));

        BloodSugarChartView sugar = new BloodSugarChartView(context, null);
        // Set 3 receives 0,5 and then 5. Circle 0 (y 0) must be transparent, and circle 2, the
        // appended 5, blue.
        sugar.addEntryFingertipBlood(bean(0, 5), 3, labels, 15, 0);
        sugar.addEntryFingertipBlood(bean(5), 3, labels, 15, 0);
        assertEquals(Color.TRANSPARENT, set(sugar, 3).getCircleColor(0));
        assertEquals(Color.BLUE, set(sugar, 3).getCircleColor(2));
    }

    @Test
    public void refreshesKeepTheZoomOf85Points() throws Exception {
        APGChartView apg = new APGChartView(context, null);
        // 170 points of y 0. After five refreshes the x scale must still be 2, that is 170 / 85
        // points in view, and must not grow with each refresh.
        ChartBean bean = bean(new float[170]);
        for (int i = 0; i < 5; i++) {
            apg.refreshData(bean, Color.BLUE);
        }
        // getDeclaredField finds only fields declared on LineChart itself, not on its
        // superclasses.
        Field scale = LineChart.class.getDeclaredField("mScaleX");
        scale.setAccessible(true);
        assertEquals(2f, scale.getFloat(apg.findViewById(R.id.chart)), 1e-3f);
    }
}
