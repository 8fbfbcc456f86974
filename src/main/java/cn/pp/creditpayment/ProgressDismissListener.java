package cn.pp.creditpayment;

import android.content.DialogInterface;

/**
 * Enables Next again once the progress dialog closes.
 */
class ProgressDismissListener implements DialogInterface.OnDismissListener {
    final UserMessageAct activity;

    ProgressDismissListener(UserMessageAct act) {
        activity = act;
    }

    public void onDismiss(DialogInterface dialog) {
        activity.nextButton.setEnabled(true);
    }
}
