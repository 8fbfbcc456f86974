/*
 * Shows the completed payment and reports success back through Tools.startInitialActivity.
 * onCreate reads the PayOrderInfo pair and the error list from the extras, fills in order info,
 * and adjusts the buttons and debt message by AppConfig.payType. The back key and the recreation
 * path both end in sendSuccessResult, and onActivityResult reacts to the code stored in
 * PPCreditInterface_v1_1.sourceType.
 */
package cn.pp.creditpayment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import cn.pp.creditpayment.global.AppConfig;
import cn.pp.creditpayment.global.PPCreditInterface_v1_1;
import cn.pp.creditpayment.global.PayOrderInfo;
import cn.pp.creditpayment.global.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 支付完成页面Act
 *
 *
 */
public class SuccessAct extends Activity {
	ArrayList errorMessages;
	PayOrderInfo requestMessage, responseMessage;
	Tools tools;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Tools.getResourceId(this, "pp_success_page", 2));
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		Bundle bundle = getIntent().getExtras();
		requestMessage = (PayOrderInfo) bundle
				.getSerializable("bundle_check_phone_requestMessage");
		responseMessage = (PayOrderInfo) bundle
				.getSerializable("bundle_check_phone_responseMessage");
		errorMessages = (ArrayList) bundle
				.getSerializable("bundle_myPaypalm_errorMessageList");
		Button confirmButton = (Button) findViewById(Tools.getResourceId(this, "pp_confirm", 1));
		Button refundButton = (Button) findViewById(Tools.getResourceId(this, "pp_bt_refund", 1));
		tools = new Tools(this);
		tools.bindBackButtonWithVisibility(dialog, true, true, false);
		tools.showServicePhone();
		tools.showOrderInfoPair(requestMessage, responseMessage, true, true, true);
		TextView debtMsView = (TextView) findViewById(Tools.getResourceId(this,
				"pp_tv_debt_message", 1));
		confirmButton.setOnClickListener(new SuccessConfirmListener(this));
		refundButton.setOnClickListener(new RefundClickListener(this,
				refundButton));
		// 页面被系统重建时，直接返回成功结果
		if (savedInstanceState != null) {
			sendSuccessResult();
			return;
		}

		// Type 1 hides the refund button and debt text; type 3 and any other value leave the
		// layout as inflated.
		switch (AppConfig.payType) {
		case 1:
			confirmButton.setText("确定");
			refundButton.setVisibility(View.GONE);
			debtMsView.setVisibility(View.GONE);
			break;
		case 2:
			// An empty balance, or one of zero or more after commas are stripped, counts as no
			// debt; for example, "1,200" becomes 1200.0.
			if (responseMessage.getBalance().equals("")
					|| Double.parseDouble(tools
							.removeCommas(responseMessage.getBalance())) >= 0) { // 无欠款
				refundButton.setVisibility(View.GONE);
				debtMsView.setText("您当前无欠款，下次支付可由PP钱包先替您付款");
				break;
			} else {
				confirmButton.setText("返回商户");
				refundButton.setVisibility(View.VISIBLE);
				// The balance is in hundredths and negative when owed: "-12,345" gives -12345 /
				// 100 = -123.45, whose absolute value formats as "123.45".
				double debt = Math.abs(Double.parseDouble(tools
						.removeCommas(responseMessage.getBalance())) / 100);
				DecimalFormat df = new DecimalFormat("0.00");
				String formatDebt = df.format(debt);
				String debtMessage = "您当前欠款" + formatDebt + "P币（1P币=1元）"
						+ "请在未来" + responseMessage.getRepayDays() + "天留意来自PP钱包的还款短信！";
				// The span runs from index 5, just after the five-character prefix, up to the
				// first "币", exclusive. With "123.45", the colored text is "123.45P".
				int end = debtMessage.indexOf("币");
				SpannableString spanString = new SpannableString(debtMessage);
				ForegroundColorSpan span = new ForegroundColorSpan(
						Color.parseColor("#ED5044"));
				spanString.setSpan(span, 5, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				debtMsView.setText(spanString);
				break;
			}
		// Both branches of case 2 break, so control never falls into this case.
		case 3:
			break;
		}
	}

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Any non-null result data switches the pay type to 2 before dispatching, which also
			// changes the message sendSuccessResult picks.
			AppConfig.payType = 2;
			switch (requestCode) {
			case 2097169:
				// OK sends success; UNKNOWN or 0 just finish; any other code does nothing and
				// leaves this screen open.
				switch (PPCreditInterface_v1_1.sourceType) {
				case PPCreditInterface_v1_1.PP_RESULT_PAYCODE_OK:
					sendSuccessResult();
					break;
				case PPCreditInterface_v1_1.PP_RESULT_PAYCODE_UNKNOWN:
					finish();
					break;
				case 0:
					finish();
					break;
				}
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isDestroy", true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			sendSuccessResult();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * 返回支付结果
	 */
	final void sendSuccessResult() {
		String msg = "PP快捷支付付款成功！支付金额：";
		// A pay type other than 1, 2 or 3 returns without sending any result.
		switch (AppConfig.payType) {
		case 1:
			msg = "PP快捷支付付款成功！支付金额：";
			break;
		case 2:
			msg = "PP信用支付付款成功！支付金额：";
			break;
		case 3:
			msg = "PP话费支付付款成功！支付金额：";
			break;
		default:
			return;
		}
		// The amount string from the response is appended as-is, followed by the yuan suffix.
		tools.startInitialActivity("intent.action.result.success", msg
				+ responseMessage.getAmount() + "元");
	}
}
