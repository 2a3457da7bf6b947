/*
 * Builds a health report from a sensor session that began 20 days ago and four readings on the day
 * after it began. The first test checks the list row's title and date range, then in the report
 * the average, the pie shares, the percentile chart and the day curve. It also checks that a
 * picked day outside the report is refused. The report runs from the start date to 14 days later.
 * The second test expects the no-data toast for a user with no report.
 */
package xin.yue.ailslet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import top.defaults.view.DateTimePickerView;
import xin.yue.ailslet.R;
import xin.yue.ailslet.bean.BloodsugerRequestBean;
import xin.yue.ailslet.mode.InterfaceMode;
import xin.yue.ailslet.util.BubbleUtil;
import xin.yue.ailslet.util.TimeUtils;

/** D12 the reports listed, D13 one report: summary, range pie, percentiles, day curve held inside the report's dates. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthDataListActivityTest {
    /**
     * JUnit builds a new test instance for each test method, so each test closes its own Host.
     */
    private final Host host = new Host();

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savedReadingsMakeTheReport() throws Exception {
        ServerLogin.login(host, "13900000051");
        // Readings go on the day after the start, one hour apart, inside the report's 14 days.
        long day = 86400000L, start = System.currentTimeMillis() - 20 * day; // a sensor worn from 20 days ago
        BubbleUtil.Sensor_Sn = "SN-0051";
        // 20 × 24 × 60 = 28800, the number of minutes in 20 days, matching the start time above.
        BubbleUtil.Sensor_Time = 20 * 24 * 60;
        // Saves the sensor session, and runs the host for 300 ms before the readings are sent.
        new InterfaceMode(null).glucometerSave();
        host.run(300);
        List<BloodsugerRequestBean> readings = new ArrayList<>();
        String[] values = {"5.0", "8.0", "11.0", "15.0"}; // standard, standard, high, serious
        for (int i = 0; i < values.length; i++) {
            readings.add(new BloodsugerRequestBean(TimeUtils.millis2String(start + day + i * 3600000L), values[i], ""));
        }
        ServerLogin.call(host, cb -> new InterfaceMode(null).saveBloodsugar(readings, cb));

        HealthDataListActivity list = host.launch(HealthDataListActivity.class, null);
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        assertTrue(host.until(() -> rv.getChildCount() == 1, 5000));
        // The report spans the start date to start + 14 days, and the list titles it with the last
        // date.
        String first = TimeUtils.millis2String(start, "yyyy-MM-dd"), last = TimeUtils.millis2String(start + 14 * day, "yyyy-MM-dd");
        assertEquals(last + "健康报告", ((TextView) rv.getChildAt(0).findViewById(R.id.titleTxt)).getText().toString());
        assertEquals(first + "-" + last, ((TextView) rv.getChildAt(0).findViewById(R.id.timeTxt)).getText().toString());

        rv.getChildAt(0).performClick();
        host.pump();
        HealthDataDetailsActivity report = host.top(HealthDataDetailsActivity.class);
        // Average (5.0 + 8.0 + 11.0 + 15.0) / 4 = 9.75, shown as 9.8.
        assertTrue(host.until(() -> text(report, R.id.pjxtzTxt).equals("9.8"), 5000));
        // PieChart's private mData field is read by reflection so the test can poll until the
        // chart has been given data.
        java.lang.reflect.Field f = PieChart.class.getDeclaredField("mData");
        f.setAccessible(true);
        assertTrue(host.until(() -> {
            try {
                return f.get(report.findViewById(R.id.pieChart)) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 5000));
        // Each reading is 25% of four: 15.0 and 11.0 fill one slice each, and 5.0 and 8.0 share
        // the third for 50%.
        List<PieEntry> pie = ((PieData) f.get(report.findViewById(R.id.pieChart))).getDataSet().getValues();
        assertEquals(25f, pie.get(0).getValue(), 0.01f); // ≥13.9
        assertEquals(25f, pie.get(1).getValue(), 0.01f); // 10–13.9
        assertEquals(50f, pie.get(2).getValue(), 0.01f); // 3.9–10
        assertTrue(host.until(() -> ServerLogin.line(report.findViewById(R.id.apgChartView)) != null, 5000));
        // The percentile chart's first data set holds one entry per reading, 4.
        assertEquals(4, ServerLogin.line(report.findViewById(R.id.apgChartView)).getDataSetByIndex(0).getEntryCount());

        // the day curve starts on the first day, where "previous" is off; the next day has the readings
        assertEquals(first, text(report, R.id.dateTxt));
        assertFalse(report.findViewById(R.id.lastDayTxt).isEnabled());
        report.findViewById(R.id.nextDayTxt).performClick();
        // The readings are on the day after the first, so the highest one, 15.0, must push the
        // curve's Y maximum to at least 15.
        assertTrue(host.until(() -> ServerLogin.line(report.findViewById(R.id.lineChart)).getYMax() >= 15f, 5000));
        host.screenshot("health_report");

        // a picked day outside the report (today) is refused
        report.findViewById(R.id.dateView).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        DateTimePickerView dates = picker.findViewById(R.id.datePickerView);
        // A short touch on the day wheel at its top-left corner, then a run and computeScroll to
        // finish the resulting scroll, before the pick is confirmed.
        long t = SystemClock.uptimeMillis();
        dates.getDayPickerView().onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        dates.getDayPickerView().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        host.run(300);
        dates.getDayPickerView().computeScroll();
        picker.findViewById(R.id.confirmTxt).performClick();
        assertEquals("已超出当前报告时间范围", ShadowToast.getTextOfLatestToast());
        host.close();
    }

    @Test
    public void noReportsSaysSo() {
        // A new user with no readings and no reports.
        ServerLogin.login(host, "13900000052");
        host.launch(HealthDataListActivity.class, null);
        assertTrue(host.until(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 5000));
        host.close();
    }
}
