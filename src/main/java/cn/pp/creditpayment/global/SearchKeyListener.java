/*
 * Returns true just for KEYCODE_SEARCH, keeping that key from the dialog's default handling while
 * all other keys pass through unchanged.
 */
package cn.pp.creditpayment.global;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
	final Tools tools;

	SearchKeyListener(Tools tools) {
		this.tools = tools;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consume the search key
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
