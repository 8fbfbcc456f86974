/*
 * View click listener tied to one dialog: every click passes that dialog, the closeOnClick flag
 * and the constant 2 to Tools.confirmExitOrFinish, which decides the outcome.
 */
package cn.pp.creditpayment.global;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

class DialogCloseClickListener implements OnClickListener {
	final Tools tools;

	private final Dialog dialog;
	private final boolean closeOnClick;

	DialogCloseClickListener(Tools tools, Dialog dialog, boolean closeOnClick) {
		this.tools = tools;
		this.dialog = dialog;
		this.closeOnClick = closeOnClick;
	}

	public void onClick(final View view) {
		tools.confirmExitOrFinish(dialog, closeOnClick, 2);
	}
}
