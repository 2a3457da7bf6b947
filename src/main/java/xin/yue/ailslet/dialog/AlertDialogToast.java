/*
 * Shows a centred message dialog as soon as it is constructed and tracks whether the user has
 * scrolled the message to its end. The scroll view's bottom callback switches type from 1 to 2 and
 * restyles the confirm button, so a click handler set through setPositiveButton can read getType
 * to tell whether the whole text was reached. Dismissal is left to the caller through dismiss.
 */
package xin.yue.ailslet.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import xin.yue.ailslet.R;
import xin.yue.ailslet.widget.ScrollBottomScrollView;

public class AlertDialogToast {
    AlertDialog ad;
    Context context;
    TextView msgTxt;
    TextView mConfirm;
    ScrollBottomScrollView scrollView;
    int type = 1;//1没有滚到底部，2到底了

    public int getType() {
        return type;
    }

    public AlertDialogToast(Context context) {
        this.context = context;
        ad = new AlertDialog.Builder(context, R.style.common_dialog_style).create();
        // The dialog is shown before its window content is set, because an AlertDialog installs
        // its own layout when it is first shown and would replace a layout set earlier.
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.confirm_dialog_view);
        window.setGravity(Gravity.CENTER);
        // Sizes the window from the screen in pixels: on a 1080 x 2340 display it is 1080 - 160 =
        // 920 wide and 2340 * 3 / 5 = 1404 tall.
        window.setLayout(context.getResources().getDisplayMetrics().widthPixels - 160, context.getResources()
                .getDisplayMetrics().heightPixels * 3 / 5);
        scrollView = window.findViewById(R.id.scrollView);
        msgTxt = window.findViewById(R.id.msgTxt);
        mConfirm = window.findViewById(R.id.mConfirm);
        // Once the bottom is reported, type stays 2 for this instance; nothing in this class sets
        // it back to 1.
        scrollView.registerOnScrollViewScrollToBottom(new ScrollBottomScrollView.OnScrollBottomListener() {
            @Override
            public void srollToBottom() {
                type = 2;
                mConfirm.setBackgroundResource(R.drawable.bg_68be83_7);
            }
        });
    }

    public void setMessage(String str) {
        msgTxt.setText(str);
    }

    public void setPositiveButton(View.OnClickListener onClickListener) {
        mConfirm.setOnClickListener(onClickListener);
    }

    public void dismiss() {
        ad.dismiss();
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        ad.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
