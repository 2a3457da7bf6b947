// Stand-in for PreventKeyboardBlockUtil (com.hyb.library): moves a button up above the soft keyboard while it is shown.
package com.hyb.library;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class PreventKeyboardBlockUtil {
    private static PreventKeyboardBlockUtil sInstance;
    private Activity activity;
    private View btnView;
    private View root;
    private final Rect visible = new Rect();
    private final int[] loc = new int[2];

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        if (btnView == null) return;
        root.getWindowVisibleDisplayFrame(visible);
        boolean keyboardShown = root.getHeight() - visible.bottom > root.getHeight() / 4;
        btnView.getLocationOnScreen(loc);
        float bottom = loc[1] - btnView.getTranslationY() + btnView.getHeight();
        btnView.setTranslationY(keyboardShown && bottom > visible.bottom ? visible.bottom - bottom : 0);
    };

    public static PreventKeyboardBlockUtil getInstance(Activity activity) {
        if (sInstance == null) sInstance = new PreventKeyboardBlockUtil();
        if (sInstance.activity != activity) {
            sInstance.unRegister();
            sInstance.activity = activity;
            sInstance.btnView = null;
        }
        return sInstance;
    }

    public PreventKeyboardBlockUtil setBtnView(View btnView) {
        this.btnView = btnView;
        return this;
    }

    public void register() {
        unRegister();
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void unRegister() {
        if (root == null) return;
        root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        root = null;
        if (btnView != null) btnView.setTranslationY(0);
    }
}
