package cn.pp.creditpayment;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the search key, so it does not close the result dialog.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener {
    final UserMessageAct activity;

    DialogKeyListener(UserMessageAct act) {
        activity = act;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
