package cn.pp.creditpayment;

import android.view.View;

/**
 * The confirm button returns the success result to the merchant.
 */
class SuccessConfirmListener implements View.OnClickListener {
    final SuccessAct activity;

    SuccessConfirmListener(SuccessAct act) {
        activity = act;
    }

    public void onClick(View v) {
        activity.sendSuccessResult();
    }
}
