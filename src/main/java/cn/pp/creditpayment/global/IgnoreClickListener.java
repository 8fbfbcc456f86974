/*
 * Dialog click listener that discards the click and its which argument, doing nothing.
 */
package cn.pp.creditpayment.global;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
	final Tools tools;

	IgnoreClickListener(Tools tools) {
		this.tools = tools;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Do nothing
	}
}
