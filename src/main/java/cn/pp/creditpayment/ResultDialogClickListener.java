package cn.pp.creditpayment;

import android.content.DialogInterface;

/**
 * Error code "-1" or "0" closes the dialog and keeps the form; any other code, taken from the
 * error list, ends the payment as failed with the dialog's text.
 */
class ResultDialogClickListener implements DialogInterface.OnClickListener {
    final UserMessageAct activity;
    private final String errorCode;
    private final String text;

    ResultDialogClickListener(UserMessageAct act, String errorCode, String text) {
        activity = act;
        this.errorCode = errorCode;
        this.text = text;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!"-1".equals(errorCode) && !"0".equals(errorCode)) {
            activity.tools.startInitialActivity("intent.action.result.failed", text);
        }
    }
}
