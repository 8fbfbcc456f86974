/*
 * Collects the payer's phone number and agreement checkbox, then hands the number to an
 * AuthCodeSender to request a verification code. onCreate reads the request and response
 * PayOrderInfo and the error list from the starting intent's extras, builds views in initViews,
 * and then attaches listeners. A phone number supplied in the response is prefilled and, if it
 * passes validation, locked against editing. Clicking the code button runs checkInput before any
 * request, and the agreement link opens BankcardAgreement. An instance rebuilt by the system
 * reports failure instead of resuming.
 */
package cn.pp.creditpayment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html.ImageGetter;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pp.creditpayment.core.AuthCodeSender;
import cn.pp.creditpayment.util.SmsContentObserver;
import cn.pp.creditpayment.global.PayOrderInfo;
import cn.pp.creditpayment.global.Tools;
import cn.pp.creditpayment.ui.ViewHelper;

import java.util.ArrayList;

public class CreditUserAct extends Activity implements OnClickListener {
	private int authCodeButtonId, agreementTextId;
	private TextView agreementText;
	private CheckBox agreementCheck;
	Button authCodeButton;
	EditText phoneInput;
	private ProgressDialog progressDialog;
	private Dialog dialog;
	PayOrderInfo requestMessage;
	private PayOrderInfo responseMessage;
	/**
	 * Raw list taken from the intent extras and handed unchanged to the AuthCodeSender.
	 */
	private ArrayList errorMessages;
	Tools tools;
	/**
	 * Last phone text read from the input; checkInput refreshes it just before onClick passes it
	 * to the sender.
	 */
	private String phone = "";
	/**
	 * These booleans are copied by value into the AuthCodeSender constructor, so assigning these
	 * fields later has no effect on the sender.
	 */
	private boolean noteFlag = false, autoFlag = false, pendingFlag = false,
			showFlag = false;
	private boolean destroyed = false;
	private AuthCodeSender authCodeSender;
	public SmsContentObserver smsObserver;
	ImageGetter imageGetter = new HintImageGetter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is resolved by name at runtime through Tools rather than through a generated
		// R constant.
		setContentView(Tools.getResourceId(this, "pp_credit_user", 2));
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Precondition: the starting intent must carry extras, and responseMessage must be
		// present, because initViews and the prefill below dereference it.
		Bundle bundle = getIntent().getExtras();
		requestMessage = (PayOrderInfo) bundle
				.getSerializable("bundle_check_phone_requestMessage");
		responseMessage = (PayOrderInfo) bundle
				.getSerializable("bundle_check_phone_responseMessage");
		errorMessages = (ArrayList) bundle
				.getSerializable("bundle_myPaypalm_errorMessageList");
		// initViews must come first: it looks up the views that bindListeners attaches to, and it
		// reads responseMessage, so the extras must already be loaded.
		initViews();
		bindListeners();
		// 页面被系统重建时，返回失败结果
		if (savedInstanceState != null) {
			// onSaveInstanceState always writes true, so any restored bundle sends this screen
			// straight to the failure result.
			destroyed = savedInstanceState.getBoolean("isDestroy", false);
			if (destroyed) {
				tools.startInitialActivity("intent.action.result.failed",
						"插件错误，请重新支付！");
				return;
			}
		}
		// The button stays disabled until the input holds exactly 11 characters; onResume
		// re-enables it once that length is reached.
		if (phoneInput.getText().toString().length() != 11) {
			authCodeButton.setEnabled(false);
		}
		if (responseMessage.getPhone() != null
				&& !responseMessage.getPhone().equals("")) {
			phoneInput.setText(responseMessage.getPhone());
			phone = phoneInput.getText().toString();
			phoneInput.setSelection(phone.length());
			// A nonzero result from validateInput means the number was rejected, so both the
			// request and the field are cleared; zero accepts it.
			if (tools.validateInput(phone, 1) != 0) {
				requestMessage.setPhone("");
				phoneInput.setText("");
			} else {
				requestMessage
						.setPhone(responseMessage.getPhone());
				authCodeButton.setEnabled(true);
				// A valid server-supplied number is locked so the user cannot change it.
				phoneInput.setFocusable(false);
				phoneInput.setEnabled(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the length on every return to the screen, for example after coming back from
		// the agreement page, because the text may have been filled before the button was enabled.
		if (phoneInput.getText().toString().length() == 11) {
			authCodeButton.setEnabled(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written unconditionally, so onCreate treats any recreation from this bundle as a
		// failure.
		outState.putBoolean("isDestroy", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseResources();
	}

	/**
	 * Called from both onPause and onStop, so it can run twice in a row; each step is guarded only
	 * against null.
	 */
	public void releaseResources() {
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		releaseResources();
	}

	private void initViews() {
		tools = new Tools(this);
		authCodeButtonId = Tools.getResourceId(this, "pp_bt_user_message_getAuthCode", 1);
		authCodeButton = (Button) findViewById(authCodeButtonId);
		agreementTextId = Tools.getResourceId(this, "pp_tv_bankcard_agreement", 1);
		agreementText = (TextView) findViewById(agreementTextId);
		agreementCheck = (CheckBox) findViewById(Tools.getResourceId(this, "pp_cb_bankcard_agreement", 1));
		phoneInput = (EditText) findViewById(Tools.getResourceId(this, "pp_ed_user_message_phone_number", 1));
		tools.bindBackButton(dialog, true, false);
		tools.showOrderInfo(responseMessage, false, true, true);
		tools.showServicePhone();
		TextView hints = (TextView) findViewById(Tools
				.getResourceId(this, "pp_hints", 1));
		// Hints are split on the literal "<br/>" into separate lines, so "a<br/>b" yields two
		// entries.
		ViewHelper.setMultiText(hints, responseMessage.getHints()
				.split("<br/>"), Tools.getResourceId(this, "pp_dian",
				4), imageGetter);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The progress dialog cannot be dismissed by the back key or by an outside touch, so only
		// code can close it.
		progressDialog.setOnDismissListener(new DialogDismissListener(this));
		authCodeButton.setText(getText(Tools.getResourceId(this, "pp_get_authcode",
						3)));
		// Built after progressDialog and authCodeButton exist, because those references are handed
		// to the sender here.
		authCodeSender = new AuthCodeSender(this, requestMessage,
				responseMessage, errorMessages, tools, dialog, progressDialog,
				authCodeButton, smsObserver, false, noteFlag, autoFlag,
				pendingFlag);
	}

	private void bindListeners() {
		agreementText.setOnClickListener(this);
		authCodeButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
	}

	// 按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:// 返回键监听
			// The back key is consumed and delegated to the exit confirmation instead of closing
			// the activity directly.
			tools.confirmExitOrFinish(dialog, true, -2);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	// 事件监听
	public void onClick(View v) {
		if (v.getId() == agreementTextId) {
			Intent intent = new Intent();
			intent.setClass(CreditUserAct.this, BankcardAgreement.class);
			startActivityForResult(intent, 0);
		} else if (v.getId() == authCodeButtonId) {
			// A failed check re-enables the button so the user can retry; a passing check disables
			// it before the request, so repeated taps do not send duplicates.
			if (!checkInput()) {
				authCodeButton.setEnabled(true);
				return;
			} else {
				authCodeButton.setEnabled(false);
				authCodeSender.setPhoneNumber(phone);
				authCodeSender
						.requestAuthCode(new AuthCodeCallback(this));
			}
		}

	}

	/**
	 * Checks run in a fixed order: empty, then format, then agreement. The first failure shows its
	 * message and returns false. The phone field is refreshed as a side effect.
	 */
	public boolean checkInput() {
		phone = phoneInput.getText().toString();
		if(phone.equals(""))
		{
			tools.showMessageDialog(dialog, "手机号不能为空，请输入手机号码！");
			return false;
		}
		else if (tools.validateInput(phone, 1) != 0) {
			tools.showMessageDialog(dialog, "手机号码不正确，请检查！");
			return false;
		} else if (!agreementCheck.isChecked()) {
			// The message is built from literal text around two string resources, so it changes
			// with the resource text.
			String str = "勾选"
					+ getText(Tools.getResourceId(this,
							"pp_read_agree",
							3))
					+ getText(Tools.getResourceId(this,
							"pp_creditpayment_agreement", 3))
					+ "才能继续支付";
			tools.showMessageDialog(dialog,str);
			return false;
		}
		return true;
	}
}
