package cn.pp.creditpayment;

/**
 * Next: checks the form, then either completes a pending bind (code check, then pay) or starts
 * one (card checks, then the sign state).
 */
class BindTask extends Thread {
    final UserMessageAct activity;

    BindTask(UserMessageAct act) {
        activity = act;
    }

    public void run() {
        if (!activity.validateInput()) {
            return;
        }
        if (activity.bindPending) {
            if (activity.submitAuthCode()) {
                activity.showPayCard();
            }
        } else {
            activity.requestMessage.setPhone(activity.phone);
            if (activity.prepareBinding()) {
                activity.processCheckResult();
            }
        }
    }
}
