/*
 * Dialog click listener with an empty onClick; pressing its button triggers no action of its own.
 */
package cn.pp.creditpayment.global;

import android.content.DialogInterface;

class PlaceholderClickListener implements DialogInterface.OnClickListener {
	final Tools tools;

	PlaceholderClickListener(Tools tools) {
		this.tools = tools;
	}
	
	public void onClick(DialogInterface dialogInterface, int i) {
		// Do nothing
	}
}
