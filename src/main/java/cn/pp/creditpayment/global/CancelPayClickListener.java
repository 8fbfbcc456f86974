/*
 * On a dialog button click, dismisses that dialog and then asks Tools to start its initial
 * activity with a cancel action and message.
 */
package cn.pp.creditpayment.global;

import android.content.DialogInterface;

class CancelPayClickListener implements DialogInterface.OnClickListener {
	final Tools tools;

	CancelPayClickListener(Tools tools) {
		this.tools = tools;
	}

	public void onClick(final DialogInterface dialog, final int i) {
		dialog.dismiss();
		tools.startInitialActivity("intent.action.result.cancel", "取消PP支付！");
	}
}
