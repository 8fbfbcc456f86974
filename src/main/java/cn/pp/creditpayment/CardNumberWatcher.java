/*
 * Forwards every finished edit of the card number field to UserMessageAct.onInputChanged, passing
 * the last captured card number as the original value; the two earlier hooks do nothing.
 */
package cn.pp.creditpayment;

import android.text.Editable;
import android.text.TextWatcher;

class CardNumberWatcher implements TextWatcher {
    final UserMessageAct activity;

    CardNumberWatcher(UserMessageAct act) {
        activity = act;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
        activity.onInputChanged(activity.cardNumberEdit, s, activity.cardNumber);
    }

}
