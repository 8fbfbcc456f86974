/*
 * Shows the bank-card quick-payment agreement layout in a window with no title bar; initViews
 * binds the back button through Tools, with both flags false.
 */
package cn.pp.creditpayment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import cn.pp.creditpayment.base.BaseAct;
import cn.pp.creditpayment.global.Tools;

/**
 * 银行卡快捷支付服务协议页面；返回键回到填写页面，表单不变
 */
public class BankcardAgreement extends BaseAct {
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateWithFeature(savedInstanceState, Window.FEATURE_NO_TITLE);
		setContentView(Tools.getResourceId(this, "pp_bankcard_agreement", 2));
	}

	@Override
	protected void initViews() {
		new Tools(this).bindBackButton(dialog, false, false);
	}
}
