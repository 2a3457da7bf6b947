package com.pelnevio.core;

import android.content.Context;

import com.pelnevio.core.db.DatabaseHelper;
import com.pelnevio.core.iob.IobCobCalculatorPlugin;

import org.greenrobot.eventbus.EventBus;

/**
 * Sets up the dosing core: the context, the database, and the IOB/COB calculation that answers new
 * readings. startPlugin enables the loop and picks its variant (SMB or AMA); it needs no instance.
 */
public class ApsCore {
    public static Context mContext;
    /** Set while an extended bolus runs: the loop pauses. */
    public static volatile boolean isStopCircleByExtendBolus = false;
    private static DatabaseHelper dbHelper;
    private static final ConstraintChecker constraintChecker = new ConstraintChecker();
    private static volatile boolean loopEnabled = false;
    private static volatile boolean smb = false;

    public ApsCore(Context context) {
        mContext = context;
        dbHelper = new DatabaseHelper(context);
        if (!EventBus.getDefault().isRegistered(IobCobCalculatorPlugin.getPlugin())) {
            EventBus.getDefault().register(IobCobCalculatorPlugin.getPlugin());
        }
    }

    public static String gs(int resId) {
        return mContext.getString(resId);
    }

    public static ConstraintChecker getConstraintChecker() {
        return constraintChecker;
    }

    public static DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    /** Enables the loop; smb picks the SMB variant, else AMA. */
    public static void startPlugin(boolean useSmb) {
        smb = useSmb;
        loopEnabled = true;
    }

    public static boolean isLoopEnabled() {
        return loopEnabled;
    }

    public static boolean isSmb() {
        return smb;
    }

    public static void onTerminate() {
        EventBus.getDefault().unregister(IobCobCalculatorPlugin.getPlugin());
        loopEnabled = false;
        if (dbHelper != null) dbHelper.close();
        dbHelper = null;
    }
}
