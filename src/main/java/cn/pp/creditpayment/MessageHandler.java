/*
 * Runs on the main looper and turns worker-thread messages into UI steps for the bank-card form.
 * Code 110018 shows a loading dialog naming the card and starts this same object on a new thread.
 * run pays through submitPayment; on success it posts PAID back to handleMessage, which closes the
 * dialog and opens SuccessAct with the order request, response and error list. A failed payment
 * goes through sendResult instead.
 */
package cn.pp.creditpayment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.pp.creditpayment.ui.ViewHelper;

/**
 * Carries the worker threads' results to the UI thread: 110002 code sent, 110003 result dialog,
 * 110004 input error with the field to focus, 110018 pay with the shown card.
 */
class MessageHandler extends Handler implements Runnable {
    /**
     * Private, so it is sent only by run and read only by handleMessage.
     */
    private static final int PAID = 110019;
    final UserMessageAct activity;

    MessageHandler(UserMessageAct act) {
        // The main looper makes handleMessage run on the UI thread, whichever thread builds the
        // handler.
        super(Looper.getMainLooper());
        activity = act;
    }

    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case 110002:
                activity.progressDialog.dismiss();
                activity.startCountdown();
                break;
            case 110003:
                activity.showResultDialog(data.getInt("iResult"), data.getBoolean("isShowAuth"));
                break;
            case 110004:
                activity.progressDialog.dismiss();
                activity.tools.showMessageDialog(activity.dialog, data.getString("text"));
                activity.focusField(data.getInt("requestFocus"));
                break;
            case 110018:
                ViewHelper.showLoading(activity.progressDialog, "正在使用银行卡"
                        + data.getString("show_pay_card") + "付款，请稍后...");
                // The payment must not block the UI thread, so run executes on its own thread
                // while the loading dialog stays up.
                new Thread(this).start();
                break;
            case PAID:
                activity.progressDialog.dismiss();
                Intent intent = new Intent(activity, SuccessAct.class);
                intent.putExtra("bundle_check_phone_requestMessage", activity.requestMessage);
                intent.putExtra("bundle_check_phone_responseMessage", activity.responseMessage);
                intent.putExtra("bundle_myPaypalm_errorMessageList", activity.errorList);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * Pays off the UI thread; a failure is shown through the result dialog.
     */
    public void run() {
        int result = activity.submitPayment();
        if (result == 0) {
            sendEmptyMessage(PAID);
        } else {
            activity.sendResult(result, false);
        }
    }
}
