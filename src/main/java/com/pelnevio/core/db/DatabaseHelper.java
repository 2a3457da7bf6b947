/*
 * Stores and fetches the core's records in one SQLite file, with each table keyed by its start
 * date except Treatments, which gets its own id. Saving a temp target, extended bolus or temp
 * basal replaces any row with the same date. A reading is skipped when its date already exists,
 * and treatments are always added. Queries that return records go through rowsFromTime, with a
 * lambda mapping each cursor row, or through tempTargets.
 */
package com.pelnevio.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnevio.core.ApsCore;
import com.pelnevio.core.data.DetailedBolusInfo;
import com.pelnevio.core.events.EventNewBG;
import com.pelnevio.core.utils.DateUtil;
import com.pelnevio.core.utils.Loggs;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The core's SQLite store: readings, temp targets, extended boluses, treatments (boluses and
 * carbs) and the virtual pump's temp basals. A newly stored reading posts EventNewBG.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    /** A reading older than this is not "actual". */
    private static final long ACTUAL_BG_MS = 9 * 60_000L;

    public DatabaseHelper(Context context) {
        // Opens or creates the file pelnevio_core.db at schema version 1; onCreate makes the
        // tables on the first database access.
        super(context, "pelnevio_core.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date is the primary key, so two readings cannot share a millisecond; createIfNotExists
        // checks for this before inserting.
        db.execSQL("CREATE TABLE BgReadings (date INTEGER PRIMARY KEY, value REAL, raw REAL, direction TEXT, source TEXT)");
        db.execSQL("CREATE TABLE TempTargets (date INTEGER PRIMARY KEY, duration INTEGER, reason TEXT, source INTEGER, low REAL, high REAL)");
        db.execSQL("CREATE TABLE ExtendedBoluses (date INTEGER PRIMARY KEY, insulin REAL, duration INTEGER)");
        db.execSQL("CREATE TABLE TemporaryBasals (date INTEGER PRIMARY KEY, rate REAL, duration INTEGER)");
        // Treatments use an autoincrement id, so entries may share a date; the other tables allow
        // one row per date.
        db.execSQL("CREATE TABLE Treatments (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, insulin REAL, carbs REAL, isSMB INTEGER, eventType TEXT, notes TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The newest reading if it is at most 9 minutes old, else null. */
    public static BgReading actualBg() {
        DatabaseHelper helper = ApsCore.getDbHelper();
        if (helper == null) return null;
        // Asks for readings from 9 minutes ago onward, newest first, so the first element is the
        // latest; an empty window gives null.
        List<BgReading> last = helper.getBgReadingsDataFromTime(DateUtil.now() - ACTUAL_BG_MS, false);
        return last.isEmpty() ? null : last.get(0);
    }

    /** Stores the reading unless one with its date exists; a new one starts the new-BG processing. */
    public boolean createIfNotExists(BgReading bgReading, String source) {
        SQLiteDatabase db = getWritableDatabase();
        // Looks for a row with the same date first; a duplicate returns false without inserting or
        // posting any event.
        try (Cursor c = db.rawQuery("SELECT 1 FROM BgReadings WHERE date = ?", new String[]{String.valueOf(bgReading.date)})) {
            if (c.moveToFirst()) return false;
        }
        ContentValues v = new ContentValues();
        v.put("date", bgReading.date);
        v.put("value", bgReading.value);
        v.put("raw", bgReading.raw);
        v.put("direction", bgReading.direction);
        v.put("source", source);
        db.insert("BgReadings", null, v);
        Loggs.e(TAG, "new reading " + bgReading);
        // IobCobCalculatorPlugin.onNewBG subscribes in EventBus's default posting mode, so the
        // IOB/COB step and the finished event run on this thread before the method returns.
        EventBus.getDefault().post(new EventNewBG(bgReading));
        return true;
    }

    public List<BgReading> getBgReadingsDataFromTime(long from, boolean ascending) {
        return rowsFromTime("date, value, raw, direction FROM BgReadings", from, Long.MAX_VALUE, ascending, c -> {
            BgReading bg = new BgReading();
            bg.date = c.getLong(0);
            bg.value = c.getDouble(1);
            bg.raw = c.getDouble(2);
            bg.direction = c.getString(3);
            return bg;
        });
    }

    private interface Row<T> {
        T from(Cursor c);
    }

    /** The rows selected by "columns FROM table" with from <= date <= to, ordered by date. */
    private <T> List<T> rowsFromTime(String select, long from, long to, boolean ascending, Row<T> row) {
        List<T> list = new ArrayList<>();
        // The column list and table are pasted into the SQL, while from and to are bound as
        // parameters; both bounds are inclusive.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT " + select + " WHERE date >= ? AND date <= ? ORDER BY date "
                + (ascending ? "ASC" : "DESC"), new String[]{String.valueOf(from), String.valueOf(to)})) {
            while (c.moveToNext()) list.add(row.from(c));
        }
        return list;
    }

    public void createOrUpdate(TempTarget tempTarget) {
        ContentValues v = new ContentValues();
        v.put("date", tempTarget.date);
        v.put("duration", tempTarget.durationInMinutes);
        v.put("reason", tempTarget.reason);
        v.put("source", tempTarget.source);
        v.put("low", tempTarget.low);
        v.put("high", tempTarget.high);
        // CONFLICT_REPLACE drops a row with the same date and inserts this one, so saving a target
        // again with its date updates it.
        getWritableDatabase().insertWithOnConflict("TempTargets", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The temp target starting exactly at date, or null. */
    public TempTarget getTempTargetDataByTime(long date) {
        List<TempTarget> list = tempTargets("date = ?", String.valueOf(date));
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest temp target running at time, or null. */
    public TempTarget getTempTargetAt(long time) {
        // A target covers [date, date + duration·60000). CAST makes time compare as a number,
        // because the arguments bind as text. For example, date 0 with 30 min covers 1,799,999 but
        // not 1,800,000.
        List<TempTarget> list = tempTargets("date <= ? AND date + duration * 60000 > CAST(? AS INTEGER)", String.valueOf(time), String.valueOf(time));
        return list.isEmpty() ? null : list.get(0);
    }

    private List<TempTarget> tempTargets(String where, String... args) {
        List<TempTarget> list = new ArrayList<>();
        // The where clause is joined into the SQL and args fill its placeholders in order; rows
        // come back newest first.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT date, duration, reason, source, low, high FROM TempTargets WHERE "
                + where + " ORDER BY date DESC", args)) {
            while (c.moveToNext()) {
                list.add(new TempTarget().date(c.getLong(0)).duration(c.getInt(1)).reason(c.getString(2)).source(c.getInt(3))
                        .low(c.getDouble(4)).high(c.getDouble(5)));
            }
        }
        return list;
    }

    public void delete(TempTarget tempTarget) {
        // Matches on date alone, the key, so the target stored at that date is removed whatever
        // its other fields.
        getWritableDatabase().delete("TempTargets", "date = ?", new String[]{String.valueOf(tempTarget.date)});
    }

    public void createOrUpdate(ExtendedBolus extendedBolus) {
        ContentValues v = new ContentValues();
        v.put("date", extendedBolus.date);
        v.put("insulin", extendedBolus.insulin);
        v.put("duration", extendedBolus.durationInMinutes);
        getWritableDatabase().insertWithOnConflict("ExtendedBoluses", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<ExtendedBolus> getExtendedBolusDataFromTime(long from, long to, boolean ascending) {
        // Only rows starting within from..to are returned, so a bolus that began before from is
        // left out even while it still runs; callers widen from.
        return rowsFromTime("date, insulin, duration FROM ExtendedBoluses", from, to, ascending,
                c -> new ExtendedBolus(c.getLong(0), c.getDouble(1), c.getInt(2)));
    }

    public void createOrUpdate(TemporaryBasal tempBasal) {
        ContentValues v = new ContentValues();
        v.put("date", tempBasal.date);
        v.put("rate", tempBasal.absoluteRate);
        v.put("duration", tempBasal.durationInMinutes);
        // Replacing on the same date lets cancelTempBasal save a running basal, cut short by
        // cutEndTo, over its original row.
        getWritableDatabase().insertWithOnConflict("TemporaryBasals", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<TemporaryBasal> getTemporaryBasalsDataFromTime(long from, long to) {
        // Always ascending by date, which VirtualPumpPlugin.getTempBasalAt relies on when it scans
        // from the end for the newest running basal.
        return rowsFromTime("date, rate, duration FROM TemporaryBasals", from, to, true,
                c -> new TemporaryBasal(c.getLong(0), c.getDouble(1), c.getInt(2)));
    }

    public void create(DetailedBolusInfo treatment) {
        ContentValues v = new ContentValues();
        v.put("date", treatment.date);
        v.put("insulin", treatment.insulin);
        v.put("carbs", treatment.carbs);
        v.put("isSMB", treatment.isSMB ? 1 : 0);
        v.put("eventType", treatment.eventType);
        v.put("notes", treatment.notes);
        // Plain insert with a fresh id, so saving the same entry twice stores two rows.
        getWritableDatabase().insert("Treatments", null, v);
    }

    public List<DetailedBolusInfo> getTreatmentsDataFromTime(long from, long to) {
        // Rows come oldest first; IobCobCalculatorPlugin filters both insulin and carbs out of
        // these same rows.
        return rowsFromTime("date, insulin, carbs, isSMB, eventType, notes FROM Treatments", from, to, true, c -> {
            DetailedBolusInfo t = new DetailedBolusInfo();
            t.date = c.getLong(0);
            t.insulin = c.getDouble(1);
            t.carbs = c.getDouble(2);
            t.isSMB = c.getInt(3) == 1;
            t.eventType = c.getString(4);
            t.notes = c.getString(5);
            return t;
        });
    }
}
