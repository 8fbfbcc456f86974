/*
 * Loads the order for the initial page, then opens the payment form. start shows a loading dialog
 * that cannot be cancelled, creates the shared HTTP client and runs load on a new thread. load
 * returns 0, -1 (server refused), -10 (network) or -11 (bad JSON) and stores the text to show in
 * failMessage; run sends that code to a main-looper handler. handleMessage opens UserMessageAct
 * for payType 1 and CreditUserAct otherwise, passing request, response and error list. On failure
 * it shows failMessage and reports the failure once that dialog closes.
 */
package cn.pp.creditpayment.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.pp.creditpayment.CreditUserAct;
import cn.pp.creditpayment.UserMessageAct;
import cn.pp.creditpayment.global.AppConfig;
import cn.pp.creditpayment.global.Data;
import cn.pp.creditpayment.global.PayOrderInfo;
import cn.pp.creditpayment.global.ResponseData;
import cn.pp.creditpayment.global.Tools;
import cn.pp.creditpayment.ui.ViewHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始页面的加载：向服务器取订单信息，再打开快捷支付（payType 1）或信用支付（payType 2）页面。
 * 页面不在前台时完成的加载记为loadPending，由初始页面的onResume调用restart重新加载。
 */
public class LoadingController implements Runnable, Handler.Callback,
		DialogInterface.OnDismissListener {
	public boolean isLoading = false;
	public boolean loadPending = false;
	public ProgressDialog loadingDialog;
	private final Activity activity;
	private final Tools tools;
	private final Handler handler = new Handler(Looper.getMainLooper(), this);
	private PayOrderInfo requestMessage, responseMessage;
	private ArrayList<ResponseData> errorMessages;
	private String failMessage;

	public LoadingController(Activity activity) {
		this.activity = activity;
		this.tools = new Tools(activity);
	}

	public void start() {
		isLoading = true;
		loadingDialog = new ProgressDialog(activity);
		loadingDialog.setCancelable(false);
		ViewHelper.showLoading(loadingDialog, "正在加载，请稍后...");
		Data.httpClient = tools.createHttpClient();
		new Thread(this).start();
	}

	public void restart() {
		start();
	}

	public void release() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 后台线程：初始化请求，快捷支付再查询已绑定的银行卡
	 */
	public void run() {
		handler.sendEmptyMessage(load());
	}

	private int load() {
		if (!tools.isNetworkAvailable()) {
			failMessage = "网络异常，请稍后再试。";
			return -10;
		}
		String reply = tools.fetchInitData();
		// fetchInitData reports a failed request with this exact text, and it is handled the same
		// as having no network.
		if (reply.equals("请求失败!")) {
			failMessage = "网络异常，请稍后再试。";
			return -10;
		}
		try {
			JSONObject json = new JSONObject(reply);
			// Any tranresult other than 000000 is a refusal, and its resultinfo becomes the
			// failure text.
			if (!json.getString("tranresult").equals("000000")) {
				failMessage = json.getString("resultinfo");
				return -1;
			}
			requestMessage = new PayOrderInfo();
			responseMessage = new PayOrderInfo();
			// Request and response both start with the same phone, order number and amount taken
			// from the reply.
			for (PayOrderInfo info : new PayOrderInfo[] { requestMessage, responseMessage }) {
				info.setPhone(json.getString("phone"));
				info.setOrderNo(json.getString("orderno"));
				info.setAmount(json.getString("amount"));
			}
			responseMessage.setTranResult(json.getString("tranresult"));
			responseMessage.setResultInfo(json.getString("resultinfo"));
			responseMessage.setOrderInfo(json.getString("orderinfo"));
			responseMessage.setHints(json.getString("hints"));
			errorMessages = new ArrayList<ResponseData>();
			JSONArray errors = json.getJSONArray("errors");
			for (int i = 0; i < errors.length(); i++) {
				ResponseData error = new ResponseData();
				error.code = errors.getJSONObject(i).getString("code");
				error.message = errors.getJSONObject(i).getString("message");
				error.content = errors.getJSONObject(i).getString("content");
				errorMessages.add(error);
			}
		} catch (JSONException e) {
			// A missing key or a wrong type anywhere, the errors array included, fails the whole
			// load as unparseable.
			failMessage = "插件错误，数据解析失败！";
			return -11;
		}
		if (AppConfig.payType == 1) {
			// 已绑定的银行卡填入表单；查询失败时表单留空
			tools.queryBankCards(requestMessage, responseMessage);
		}
		return 0;
	}

	/**
	 * 主线程：打开支付页面，或显示失败原因后向商户返回失败
	 */
	public boolean handleMessage(Message msg) {
		if (!isLoading) {
			return true;
		}
		// A result that arrives while the page is hidden is not shown; loadPending lets onResume
		// call restart, which reloads from the start.
		if (activity.getWindow().getDecorView().getVisibility() != View.VISIBLE) {
			loadPending = true;
			return true;
		}
		loadingDialog.dismiss();
		if (msg.what != 0) {
			// This object is the dismiss listener, so closing the message dialog ends the payment
			// as failed with the same text.
			tools.showMessageDialogWithDismiss(null, failMessage, this);
			return true;
		}
		Intent intent = new Intent(activity,
				AppConfig.payType == 1 ? UserMessageAct.class : CreditUserAct.class);
		intent.putExtra("bundle_check_phone_requestMessage", requestMessage);
		intent.putExtra("bundle_check_phone_responseMessage", responseMessage);
		intent.putExtra("bundle_myPaypalm_errorMessageList", errorMessages);
		activity.startActivity(intent);
		return true;
	}

	public void onDismiss(DialogInterface dialog) {
		tools.startInitialActivity("intent.action.result.failed", failMessage);
	}
}
