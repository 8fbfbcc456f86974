package cn.pp.creditpayment;

import cn.pp.creditpayment.global.Tools;

/**
 * Told by AuthCodeSender how the code request ended; once a code is sent the button offers to
 * send it again.
 */
public class AuthCodeCallback {
    final CreditUserAct activity;

    AuthCodeCallback(CreditUserAct act) {
        activity = act;
    }

    public void onResult(int result) {
        if (result == 0) {
            activity.authCodeButton.setText(activity.getText(Tools.getResourceId(activity,
                    "pp_get_authcode_again", 3)));
        }
    }
}
