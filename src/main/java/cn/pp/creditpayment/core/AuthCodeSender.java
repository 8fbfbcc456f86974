/*
 * Drives the SMS check of a credit payment in two rounds that share one background run method.
 * requestAuthCode clears verifying and runs run, which asks the server for a code. The result
 * returns through the main-looper handler, goes to the callback and, on success, opens a numeric
 * input dialog plus an SMS observer that fills it. The dialog's OK button sets verifying and runs
 * run again to check the code and then query credit info; success opens SuccessAct. A nonzero
 * result in either round shows an error dialog.
 */
package cn.pp.creditpayment.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import cn.pp.creditpayment.AuthCodeCallback;
import cn.pp.creditpayment.CreditUserAct;
import cn.pp.creditpayment.SuccessAct;
import cn.pp.creditpayment.global.Data;
import cn.pp.creditpayment.global.PayOrderInfo;
import cn.pp.creditpayment.global.Tools;
import cn.pp.creditpayment.util.SmsContentObserver;

import java.util.ArrayList;

/**
 * 信用支付的短信验证：请求验证码，输入（或由短信自动填入）验证码后校验，查询信用信息，打开支付完成页面
 */
public class AuthCodeSender implements Runnable, Handler.Callback,
		DialogInterface.OnClickListener {
	/**
	 * Message codes for the two rounds; handleMessage tells them apart by what and reads the
	 * result from arg1, where 0 means success.
	 */
	private static final int CODE_SENT = 1;
	private static final int VERIFIED = 2;
	private final CreditUserAct activity;
	private final PayOrderInfo requestMessage, responseMessage;
	private final ArrayList errorMessages;
	private final Tools tools;
	private final Dialog dialog;
	private final ProgressDialog progressDialog;
	/**
	 * Built on the main looper with this as its callback, so handleMessage, and the SMS observer
	 * that is given this handler, run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	private AuthCodeCallback callback;
	private EditText codeEdit;
	/**
	 * Selects the round that run performs; it is set on the UI thread before each thread starts.
	 */
	private boolean verifying;

	public AuthCodeSender(CreditUserAct activity, PayOrderInfo requestMessage,
			PayOrderInfo responseMessage, ArrayList errorMessages, Tools tools,
			Dialog dialog, ProgressDialog progressDialog, Button authCodeButton,
			SmsContentObserver smsObserver, boolean showFlag, boolean noteFlag,
			boolean autoFlag, boolean pendingFlag) {
		this.activity = activity;
		this.requestMessage = requestMessage;
		this.responseMessage = responseMessage;
		this.errorMessages = errorMessages;
		this.tools = tools;
		this.dialog = dialog;
		this.progressDialog = progressDialog;
	}

	public void setPhoneNumber(String phone) {
		requestMessage.setPhone(phone);
	}

	public void requestAuthCode(AuthCodeCallback callback) {
		this.callback = callback;
		verifying = false;
		tools.showVerifyingProgress(dialog, progressDialog);
		new Thread(this).start();
	}

	/**
	 * 后台线程：请求验证码，或校验验证码并查询信用信息
	 */
	public void run() {
		if (!verifying) {
			handler.obtainMessage(CODE_SENT, tools.requestSmsAuthCode(requestMessage, responseMessage), 0)
					.sendToTarget();
			return;
		}
		int result = tools.verifyAuthCode(requestMessage, responseMessage);
		if (result == 0) {
			// Credit info is queried only after the code checks out; a failed check skips the
			// query and its own code is reported.
			result = tools.queryCreditInfo(requestMessage, responseMessage);
		}
		handler.obtainMessage(VERIFIED, result, 0).sendToTarget();
	}

	public boolean handleMessage(Message msg) {
		progressDialog.dismiss();
		if (msg.what == CODE_SENT) {
			// The callback hears only about the code request, whether it succeeded or not, and
			// hears before any error dialog appears.
			callback.onResult(msg.arg1);
		}
		if (msg.arg1 != 0) {
			showError(msg.arg1);
		} else if (msg.what == CODE_SENT) {
			askForCode();
		} else {
			Intent intent = new Intent(activity, SuccessAct.class);
			intent.putExtra("bundle_check_phone_requestMessage", requestMessage);
			intent.putExtra("bundle_check_phone_responseMessage", responseMessage);
			intent.putExtra("bundle_myPaypalm_errorMessageList", errorMessages);
			activity.startActivity(intent);
		}
		return true;
	}

	private void askForCode() {
		codeEdit = new EditText(activity);
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Drops an observer left over from an earlier request, so an incoming SMS fills only the
		// newest input box.
		if (activity.smsObserver != null) {
			activity.getContentResolver().unregisterContentObserver(activity.smsObserver);
		}
		activity.smsObserver = new SmsContentObserver(activity, handler, codeEdit);
		tools.registerSmsObserver(Data.smsSenders, activity.smsObserver);
		new AlertDialog.Builder(activity).setTitle("请输入短信验证码").setView(codeEdit)
				.setPositiveButton("确定", this).setNegativeButton("取消", null)
				.setCancelable(false).show();
	}

	/**
	 * 验证码对话框的确定键：校验输入的验证码
	 */
	public void onClick(DialogInterface codeDialog, int which) {
		requestMessage.setAuthCode(codeEdit.getText().toString());
		verifying = true;
		tools.showVerifyingProgress(dialog, progressDialog);
		new Thread(this).start();
	}

	/**
	 * 显示错误信息：服务器错误优先取错误列表中的说明
	 */
	private void showError(int result) {
		String text;
		switch (result) {
		case -1:
			text = responseMessage.getResultInfo();
			// For a server error (-1), the response's result info is replaced only when
			// fillFromResponses returns true and leaves a non-empty errorMessage.
			if (tools.fillFromResponses(responseMessage.getTranResult(), errorMessages, responseMessage)
					&& responseMessage.errorMessage != null && !responseMessage.errorMessage.equals("")) {
				text = responseMessage.errorMessage;
			}
			break;
		case -10:
			text = "网络异常，请稍后再试。";
			break;
		case -11:
			text = "插件错误，数据解析失败！";
			break;
		default:
			text = "插件错误，请重新支付！";
			break;
		}
		tools.showMessageDialog(dialog, text);
	}
}
