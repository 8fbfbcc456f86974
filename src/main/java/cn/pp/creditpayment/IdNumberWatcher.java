/*
 * Forwards every finished edit of the ID number field to UserMessageAct.onInputChanged, passing
 * the last captured ID number as the original value; the other two hooks are empty.
 */
package cn.pp.creditpayment;

import android.text.Editable;
import android.text.TextWatcher;

class IdNumberWatcher implements TextWatcher {
    final UserMessageAct activity;

    IdNumberWatcher(UserMessageAct act) {
        activity = act;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    public void afterTextChanged(Editable s) {
        activity.onInputChanged(activity.cardNumberEdit, s, activity.idNumber);
    }

}
