/*
 * Shows a spinner with a message in a dialog and keeps that dialog in one static field. Every show
 * and dismiss call first runs take(), which clears the field and dismisses the dialog it held, so
 * a new HUD replaces the old one. The dismiss forms can then toast a message and pass the
 * dismissed HUD to a listener.
 */
package com.brasavel.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

/** A progress dialog; at most one is shown at a time. */
public class ProgressHUD extends Dialog {

    /**
     * Null whenever nothing has been shown since the last take().
     */
    private static ProgressHUD sShown;

    public interface OnProgressDismissListener {
        void onProgressDismiss(ProgressHUD hud);
    }

    private ProgressHUD(Context context, CharSequence message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = CommonUtils.dip2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        text.setText(message);
        layout.addView(text);
        setContentView(layout);
        // Touches outside do not close it, but the back key still can; take() then finds it not
        // showing and returns null.
        setCanceledOnTouchOutside(false);
    }

    public static void showProgress(Context context, int msgResId) {
        take();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            // The previous HUD has already been dismissed at this point, so a finishing activity
            // is left with none.
            return;
        }
        sShown = new ProgressHUD(context, context.getString(msgResId));
        sShown.show();
    }

    public static void dismissProgress(Activity activity) {
        take();
    }

    public static void dismissProgress(Activity activity, boolean success, String message) {
        take();
        toast(activity, message);
    }

    public static void dismissProgress(Activity activity, boolean success, int messageResId) {
        take();
        toast(activity, activity.getString(messageResId));
    }

    public static void dismissProgress(Activity activity, boolean success, int messageResId,
                                       OnProgressDismissListener listener) {
        // hud is null when nothing was showing, and the listener receives that null; the listener
        // itself must not be null.
        ProgressHUD hud = take();
        toast(activity, activity.getString(messageResId));
        listener.onProgressDismiss(hud);
    }

    /** Dismisses the shown HUD and returns it, or null when none is shown. */
    private static ProgressHUD take() {
        ProgressHUD hud = sShown;
        sShown = null;
        // The field is cleared first, so even a HUD closed some other way is forgotten.
        if (hud == null || !hud.isShowing()) {
            return null;
        }
        try {
            hud.dismiss();
        } catch (IllegalArgumentException e) {
            // its window went away with its activity
        }
        return hud;
    }

    private static void toast(Activity activity, String message) {
        if (!StringUtil.isEmpty(message)) {
            ToastUtil.show(activity, message);
        }
    }
}
