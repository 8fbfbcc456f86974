/*
 * Each click on the bound view hands the stored dialog, its closeOnClick flag and the fixed value
 * 2 to Tools.confirmExitOrFinish; this listener does nothing else itself.
 */
package cn.pp.creditpayment.global;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

class DialogDismissClickListener implements OnClickListener {
	final Tools tools;

	private final Dialog dialog;
	private final boolean closeOnClick;

	DialogDismissClickListener(Tools tools, Dialog dialog, boolean closeOnClick) {
		this.tools = tools;
		this.dialog = dialog;
		this.closeOnClick = closeOnClick;
	}

	public void onClick(final View view) {
		tools.confirmExitOrFinish(dialog, closeOnClick, 2);
	}
}
