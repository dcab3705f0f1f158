/*
 * Stand-in for KAlertDialog (com.kinda.alert, not served here), on android.app.AlertDialog: a title, a text,
 * a confirm button that calls its listener with the dialog, and a cancel button that cancels it.
 */
package com.kinda.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class KAlertDialog extends AlertDialog {
    public static final int SUCCESS_TYPE = 1;
    public static final int ERROR_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    private static final int NORMAL_TYPE = 0;
    private final ProgressHelper progressHelper = new ProgressHelper();
    private OnSweetClickListener confirmClickListener;

    public interface OnSweetClickListener {
        void onClick(KAlertDialog alertDialog);
    }

    /** The progress bar's helper: this stand-in draws no progress bar, so its colour goes unused. */
    public static class ProgressHelper {
        public void setBarColor(int barColor) {
        }
    }

    public KAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public KAlertDialog(Context context, int alertType) {
        super(context);
        changeAlertType(alertType);
        setConfirmText("OK");
    }

    /**
     * Error and warning share the system alert icon here, while the library gives each type its
     * own icon.
     */
    public void changeAlertType(int alertType) {
        setIcon(alertType == SUCCESS_TYPE ? android.R.drawable.ic_dialog_info
                : alertType == NORMAL_TYPE ? 0 : android.R.drawable.ic_dialog_alert);
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public KAlertDialog setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public KAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    public KAlertDialog setConfirmText(String text) {
        // AlertDialog closes after this click even when a listener is set, while the library
        // leaves it open for the listener to dismiss.
        setButton(BUTTON_POSITIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(KAlertDialog.this);
                }
            }
        });
        return this;
    }

    public KAlertDialog setCancelText(String text) {
        setButton(BUTTON_NEGATIVE, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancel();
            }
        });
        return this;
    }

    public KAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }
}
