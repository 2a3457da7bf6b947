/*
 * Manages one shared progress dialog held through a static WeakReference, so the reference alone
 * does not keep the dialog or its context alive. showProgressDialog reuses the held dialog or
 * builds a new one, applies the title, cancel settings and message, and shows it;
 * dismissProgressDialog clears the reference and closes the dialog. Every other method first looks
 * the dialog up through getDialog and returns early when it is gone or not showing.
 */
package xin.yue.ailslet.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class DialogMaker {
    /**
     * Null until the first showProgressDialog call, and empty again after dismissProgressDialog or
     * after the dialog has been garbage collected.
     */
    private static WeakReference<CircleProgressDialog> sProgressDialogRef;

    public static CircleProgressDialog showProgressDialog(Context context) {
        return showProgressDialog(context, null, "", true, null);
    }

    public static CircleProgressDialog showProgressDialog(Context context, String message) {
        return showProgressDialog(context, null, message, true, null);
    }

    public static CircleProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        return showProgressDialog(context, null, message, cancelable, null);
    }

    @Deprecated
    public static CircleProgressDialog showProgressDialog(Context context, String title, String message, boolean
            cancelable, DialogInterface.OnCancelListener cancelListener) {
        CircleProgressDialog progressDialog = getDialog();
        // The held dialog is kept only when its getContext() is the very same object as context;
        // otherwise it is dismissed and a new one is made for this context.
        if (progressDialog != null && progressDialog.getContext() != context) {
            dismissProgressDialog();
            progressDialog = null;
        }
        if (progressDialog == null) {
            progressDialog = CircleProgressDialog.getInstance(context);
            sProgressDialogRef = new WeakReference<>(progressDialog);
        }
        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        // Both the back key and outside touches follow cancelable, and a null cancelListener
        // clears any listener left from an earlier call.
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        // An empty or null message calls show() with no text, so a reused dialog keeps whatever
        // message it already had.
        if (!TextUtils.isEmpty(message)) {
            progressDialog.show(message);
        } else {
            progressDialog.show();
        }
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        setMessage("");
        CircleProgressDialog progressDialog = getDialog();
        if (progressDialog == null) {
            return;
        }
        // The reference is cleared before dismissing, so getDialog returns null afterwards even
        // when dismiss throws.
        sProgressDialogRef.clear();
        if (progressDialog.isShowing()) {
            // Any exception from dismiss is caught and ignored, so this method never throws to its
            // caller.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Changes the text only while the dialog is showing and the message is non-empty; an empty or
     * null message keeps the old text.
     */
    public static void setMessage(String message) {
        CircleProgressDialog progressDialog = getDialog();
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }

        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
    }

    public static void updateLoadingMessage(String message) {
        CircleProgressDialog progressDialog = getDialog();
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }

        TextUtils.isEmpty(message);
    }

    public static boolean isShowing() {
        CircleProgressDialog progressDialog = getDialog();
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Returns null both when no dialog was ever created and when the weak reference has been
     * cleared or collected.
     */
    private static CircleProgressDialog getDialog() {
        return sProgressDialogRef == null ? null : sProgressDialogRef.get();
    }
}
