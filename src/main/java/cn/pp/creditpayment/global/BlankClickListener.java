/*
 * Dialog button listener whose onClick does nothing, leaving any dismissal to the dialog itself.
 */
package cn.pp.creditpayment.global;

import android.content.DialogInterface;

class BlankClickListener implements DialogInterface.OnClickListener {
	final Tools tools;

	BlankClickListener(Tools tools) {
		this.tools = tools;
	}

	public void onClick(final DialogInterface dialogInterface, final int i) {
		// Do nothing
	}
}
