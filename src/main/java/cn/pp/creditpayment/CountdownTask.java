package cn.pp.creditpayment;

import cn.pp.creditpayment.ui.TextHelper;

/**
 * One tick a second of the "获取验证码（N）" label; at the end the button may ask for a code again.
 */
class CountdownTask implements Runnable {
    final UserMessageAct activity;

    CountdownTask(UserMessageAct act) {
        activity = act;
    }

    public void run() {
        int count = TextHelper.parseCount(activity.authCodeButton.getText().toString()) - 1;
        if (count > 0) {
            activity.authCodeButton.setText("获取验证码（" + count + "）");
            activity.handler.postDelayed(this, 1000L);
        } else {
            activity.setAuthCodeEnabled(true);
        }
    }
}
