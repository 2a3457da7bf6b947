/*
 * Shows an indeterminate circular progress bar with an optional message. Until onCreate has
 * inflated the layout and found the views, setMax, setIndeterminateDrawable and setMessage only
 * store their values in fields, and onCreate then replays those stored values onto the views;
 * after that the same setters write straight to the views. Callers either use the static show
 * methods, which build, configure and display a dialog, or the getInstance factories, which return
 * a themed, non-cancelable dialog that is not yet shown. The overridden show does nothing when the
 * dialog is already visible, so repeated calls are harmless.
 */
package xin.yue.ailslet.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import xin.yue.ailslet.R;

public class CircleProgressDialog extends AlertDialog {
    private static int mYOffset = 150;
    private static int mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    public Context mContext;
    private CharSequence mMessage;
    private ProgressBar mProgress;
    private TextView mMessageView;
    private Drawable mIndeterminateDrawable;
    private int mMax;
    private boolean mIndeterminate;
    private boolean mIsCancel;

    public CircleProgressDialog(Context context) {
        super(context);
    }

    public CircleProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public CircleProgressDialog(Context context, CharSequence message) {
        this(context, message, false);
    }

    /**
     * Stores the cancelable choice in mIsCancel, which onCreate applies when the dialog is first
     * created.
     */
    public CircleProgressDialog(Context context, CharSequence message, boolean cancelable) {
        super(context);
        this.mMessage = message;
        this.mIsCancel = cancelable;
    }

    public static CircleProgressDialog show(Context context, CharSequence message) {
        return show(context, message, false);
    }

    public static CircleProgressDialog show(Context context, CharSequence message, boolean cancelable) {
        return show(context, message, cancelable, null);
    }

    /**
     * A null cancelListener is passed straight to setOnCancelListener, and the cancelable flag
     * governs both the back key and outside touches.
     */
    public static CircleProgressDialog show(Context context, CharSequence message, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener) {
        CircleProgressDialog dialog = new CircleProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * The anonymous subclass returns false from onSearchRequested, so the search key does not act
     * while the dialog is shown; max 5 is stored until onCreate replays it.
     */
    public static CircleProgressDialog getInstance(Context context) {
        CircleProgressDialog progressDialog = new CircleProgressDialog(context, R.style.common_dialog_style) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        progressDialog.mContext = context;
        progressDialog.setCancelable(false);
        progressDialog.setMax(5);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    public static CircleProgressDialog getInstance(Context context, String str) {
        CircleProgressDialog progressDialog = new CircleProgressDialog(context, R.style.common_dialog_style) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };

        progressDialog.mContext = context;
        progressDialog.setMessage(str);
        progressDialog.setCancelable(false);
        progressDialog.setMax(5);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        // mProgress is null until onCreate has run, so on the first call only super.show runs, and
        // it is that call which triggers onCreate.
        if (null != mProgress) {
            mProgress.setVisibility(View.VISIBLE);
        }
        if (!isShowing()) {
            super.show();
        }
    }

    /**
     * A null str leaves the current or stored message unchanged.
     */
    public void show(String str) {
        // 可动态更改 msg
        if (null != str) {
            setMessage(str);
        }
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_dialog_view);
        this.mProgress = this.findViewById(R.id.dialog_progressbar);
        this.mMessageView = this.findViewById(R.id.dialog_text);
        this.mProgress.setOnTouchListener((view, motionEvent) -> {
            return false;
        });

        // A stored max of 0, the default, is skipped, so the bar keeps its own maximum unless
        // setMax was called beforehand.
        if (mMax > 0) {
            setMax(mMax);
        }

        if (mIndeterminateDrawable != null) {
            setIndeterminateDrawable(mIndeterminateDrawable);
        }

        if (mMessage != null) {
            setMessage(mMessage);
        }
        // The bar is always switched to indeterminate here, whatever max was stored.
        this.mProgress.setIndeterminate(true);
        // Re-applies mIsCancel, and through the override below also sets outside-touch cancelling
        // to the same value, so an earlier setCanceledOnTouchOutside call with a different value
        // is overridden on first creation.
        setCancelable(mIsCancel);
    }

    /**
     * Before onCreate the value is only stored, so calling it again before showing keeps just the
     * last value.
     */
    public void setMax(int max) {
        if (mProgress != null) {
            mProgress.setMax(max);
        } else {
            mMax = max;
        }
    }

    public void setIndeterminateDrawable(Drawable mIndeterminateDrawable) {
        if (mProgress != null) {
            mProgress.setIndeterminateDrawable(mIndeterminateDrawable);
        } else {
            this.mIndeterminateDrawable = mIndeterminateDrawable;
        }
    }

    /**
     * Tests mProgress rather than mMessageView; onCreate assigns both together, so either shows
     * whether the views exist yet.
     */
    @Override
    public void setMessage(CharSequence message) {
        if (mProgress != null) {
            mMessageView.setText(message);
        } else {
            mMessage = message;
        }
    }

    /**
     * Ties outside-touch cancelling to the same flag, so to make them differ
     * setCanceledOnTouchOutside must be called after this.
     */
    @Override
    public void setCancelable(boolean flag) {
        mIsCancel = flag;
        super.setCancelable(flag);
        super.setCanceledOnTouchOutside(flag);

    }
}
