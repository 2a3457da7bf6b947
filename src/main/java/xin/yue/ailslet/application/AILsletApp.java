package xin.yue.ailslet.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.pelnevio.core.ApsCore;
import com.zenlator.library.presenter.PresenterBase;
import com.zenlator.library.service.ServiceBase;

public class AILsletApp extends Application {
    private static Context appContext;
    /** Last screen created (BaseActivity.onCreate); null before any. */
    public static Activity topActivity;
    public static ApsCore apsCore;

    private PresenterCallback presenterCallback;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        presenterCallback = new PresenterCallback(this);
        ServiceBase.setMessageListenerExternal(presenterCallback);
        // before MainActivity starts the loop plugins, which may run ahead of MyService.onCreate
        apsCore = new ApsCore(this);
    }

    /**
     * One instance for every presenter: ports registered once stay registered.
     */
    public PresenterBase.Callback getPresenterCallback() {
        return presenterCallback;
    }
}
