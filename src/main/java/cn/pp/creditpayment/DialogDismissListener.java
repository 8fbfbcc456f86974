package cn.pp.creditpayment;

import android.content.DialogInterface;

/**
 * When the progress dialog closes, the Get-code button is enabled again for an 11 digit phone,
 * as onResume does.
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    final CreditUserAct activity;

    DialogDismissListener(CreditUserAct act) {
        activity = act;
    }

    public void onDismiss(DialogInterface dialog) {
        if (activity.phoneInput.getText().toString().length() == 11) {
            activity.authCodeButton.setEnabled(true);
        }
    }
}
