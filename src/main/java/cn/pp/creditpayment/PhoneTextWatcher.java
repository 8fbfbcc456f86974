/*
 * Keeps the credit page's Get-code button enabled exactly while the phone field's text is 11
 * characters long, checked after every edit; the other two callbacks do nothing.
 */
package cn.pp.creditpayment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the Get-code button only while the phone field holds 11 digits.
 */
class PhoneTextWatcher implements TextWatcher {
    final CreditUserAct activity;

    PhoneTextWatcher(CreditUserAct act) {
        activity = act;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
        activity.authCodeButton.setEnabled(s.length() == 11);
    }
}
