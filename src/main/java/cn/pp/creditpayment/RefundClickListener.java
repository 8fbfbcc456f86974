package cn.pp.creditpayment;

import android.view.View;
import android.widget.Button;

import cn.pp.creditpayment.global.AppConfig;
import cn.pp.creditpayment.global.PPCreditInterface_v1_1;

/**
 * Repays the credit debt: a quick payment (payType 1) of the same order, whose result comes back
 * to SuccessAct.onActivityResult under request code 2097169.
 */
class RefundClickListener implements View.OnClickListener {
    final SuccessAct activity;

    RefundClickListener(SuccessAct act, Button refundButton) {
        activity = act;
    }

    public void onClick(View v) {
        PPCreditInterface_v1_1.startPayActivity(activity, AppConfig.ordersV1_1, AppConfig.phone,
                AppConfig.merchantId, AppConfig.subMerchantId, 1, "", 2097169);
    }
}
