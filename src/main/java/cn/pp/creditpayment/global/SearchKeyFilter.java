/*
 * Dialog key listener that reports only the search key as handled, so every other key reaches the
 * dialog's normal handling.
 */
package cn.pp.creditpayment.global;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyFilter implements DialogInterface.OnKeyListener {
	final Tools tools;

	SearchKeyFilter(Tools tools) {
		this.tools = tools;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Consume the search key
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
