package cn.pp.creditpayment;

import cn.pp.creditpayment.global.Data;
import cn.pp.creditpayment.util.SmsContentObserver;

/**
 * Asks the server to send the SMS code and listens for the SMS that brings it; a failed request
 * shows its result and offers the button again.
 */
class AuthCodeTask extends Thread {
    final UserMessageAct activity;

    AuthCodeTask(UserMessageAct act) {
        activity = act;
    }

    public void run() {
        int result = activity.tools.requestSmsAuthCode(activity.requestMessage, activity.responseMessage);
        if (result != 0) {
            activity.handler.post(new ShowAuthRunnable(activity));
            activity.sendResult(result, false);
            return;
        }
        activity.smsObserver = new SmsContentObserver(activity, activity.handler, activity.authCodeEdit);
        activity.tools.registerSmsObserver(Data.smsSenders, activity.smsObserver);
        activity.handler.sendEmptyMessage(110002);
    }
}
