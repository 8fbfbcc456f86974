package cn.pp.creditpayment;

import android.view.View;

/**
 * Shows the SMS code field and its button, ready to ask for a code.
 */
class ShowAuthRunnable implements Runnable {
    final UserMessageAct activity;

    ShowAuthRunnable(UserMessageAct act) {
        activity = act;
    }

    public void run() {
        activity.progressDialog.dismiss();
        activity.authCodeEdit.setVisibility(View.VISIBLE);
        activity.authCodeButton.setVisibility(View.VISIBLE);
        activity.authCodeButton.setEnabled(true);
        activity.authCodeEdit.requestFocus();
    }
}
