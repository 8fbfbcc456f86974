/*
 * Passes each edit of the real-name field to onInputChanged, along with the field and the
 * activity's stored real name; the other callbacks are empty.
 */
package cn.pp.creditpayment;

import android.text.Editable;
import android.text.TextWatcher;

class RealNameWatcher implements TextWatcher {
    final UserMessageAct activity;

    RealNameWatcher(UserMessageAct act) {
        activity = act;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
        activity.onInputChanged(activity.realNameEdit, s, activity.realName);
    }

}
