/*
 * Collects helpers for the payment screens: device and network queries, view setup by resource
 * name, dialogs, input validation, SMS observer registration and calls to the payment server.
 * Instance methods read the Context given to the constructor, and the ones that touch views,
 * dialogs or activity results cast it to Activity, so they need an Activity there. Each
 * transaction method writes an opcode into its first PayOrderInfo and builds a single-quoted
 * JSON-style message with jsonEscape. The message goes through requestServer, sendRequest and
 * postServer as the form field transdata to Data.serverUrl on the shared Data.httpClient, and
 * reply fields are copied into the second PayOrderInfo. These methods return 0 on success, -1 for
 * a failed result, -10 when no reply came back and -11 when the reply can't be parsed, and
 * payByCard adds -3; encryption, Base64 and asset decryption go through native methods whose
 * library must be loaded first.
 */
package cn.pp.creditpayment.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pp.creditpayment.ui.ViewHelper;
import cn.pp.creditpayment.util.SmsContentObserver;
import cn.pp.creditpayment.util.SslSocketFactoryProvider;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

//***********************************************
//文件名：   			Tools.java
//功能模块名称：	工具类
//***********************************************
public class Tools {
	// 声明全局上下文对象
	Context context = null;

	/**
	 * Leaves context null, so only the methods that never read context are usable on an instance
	 * built this way: validation, removeCommas, readAllBytes and the server calls.
	 */
	public Tools() {

	}

	/**
	 * The context supplies system services, resources and dialogs; methods that cast it to
	 * Activity throw ClassCastException if a non-Activity context is passed here.
	 */
	public Tools(Context context) {
		this.context = context;
	}


	/*******************************************************
	 * 功能： 动态加载底层库 参数说明：fullPath:底层库的完整路径
	 ******************************************************/
	public static void loadLibrary(String fullPath) {
		// System.load needs an absolute path to the library file and must run before
		// passwordEncrypt, getBase64 or resDecrypt is called, otherwise those calls fail with
		// UnsatisfiedLinkError.
		System.load(fullPath);
	}

	/*******************************************************
	 * 功能： 网络是否可用 参数说明： 返回：返回网络连接状态
	 ******************************************************/
	public boolean isNetworkAvailable() {
		// 取得ConnectivityManager对象
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 判断是否联网
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so a null result
		// counts as unavailable rather than throwing.
		if (ni != null && ni.isAvailable()) {
			return true;
		}
		return false;
	}

	/*******************************************************
	 * 功能： 获取手机相应数据，并检查是否为空 参数说明：dataType: 数据类型 1：手机串号, 2: SIM串号 3：手机号码
	 * 返回：返回相应数据
	 ******************************************************/
	public String getPhoneInfo(int dataType) {
		// Starts empty so that a dataType outside 1–3 falls through the switch and ends up
		// replaced by the default below.
		String phoneId = "";
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		switch (dataType) {
		case 1:
			phoneId = tm.getDeviceId(); // 取出IMEI
			break;

		case 2:
			phoneId = tm.getSubscriberId(); // 取出IMSI
			break;

		case 3:
			phoneId = tm.getLine1Number();
			break;
		}

		// Null, empty and "0" are all treated as missing, so callers get Data.defaultPhoneInfo
		// instead of an unusable identifier.
		if (phoneId == null || phoneId.equals("") || phoneId.equals("0")) {
			phoneId = Data.defaultPhoneInfo;
		}

		return phoneId;
	}

	/*******************************************************
	 * 功能： 获取手机屏幕类型 参数说明： 返回：返回手机屏幕类型
	 ******************************************************/
	public String getScreenType() {
		String screenType = "";

		DisplayMetrics dm = new DisplayMetrics();
		((Activity)(context)).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度
		float screenWidth = dm.widthPixels;
		// 屏幕高度
		float screenHeight = dm.heightPixels;
		// density scales 160 dpi, so 160 * density approximates the physical dots per inch used to
		// turn the pixel diagonal into inches.
		float density = dm.density;
		// Example: 1080 x 1920 at density 3 gives a diagonal of about 2202.9 px, and 2202.9 / 480
		// is about 4.59 inches, so the result is "02".
		double diagonalPixels = Math.sqrt(Math.pow(screenWidth, 2)
				+ Math.pow(screenHeight, 2));
		// 屏幕尺寸
		double screenSize = diagonalPixels / (160 * density);
		// The threshold is strictly above 6 inches; for example 1600 x 2560 at density 1.5 gives
		// about 3018.9 / 240 = 12.58, which returns "12".
		if (screenSize > 6) {
			screenType = "12"; // 平板
		} else {
			screenType = "02"; // 手机
		}

		return screenType;
	}

	/*******************************************************
	 * 功能： 根据资源名称以及资源类型，获取资源ＩＤ 参数说明：context： 上下文对象 name:资源名称 type：资源类型
	 * 返回：返回资源ＩＤ
	 ******************************************************/
	public static int getResourceId(Context context, String name, int type) {
		// Stays 0 when nothing matches, because getIdentifier returns 0 for an unknown name or
		// type.
		int resId = 0;
		String resType = "";

		// Type codes 1 to 5 map to id, layout, string, drawable and raw; any other code leaves
		// resType empty, so the lookup finds nothing and returns 0.
		switch (type) {
		case 1:
			resType = "id";
			break;

		case 2:
			resType = "layout";
			break;

		case 3:
			resType = "string";
			break;

		case 4:
			resType = "drawable";
			break;

		case 5:
			resType = "raw";
			break;
		}

		resId = context.getResources().getIdentifier(name, resType,
				context.getPackageName());

		return resId;
	}

	/*******************************************************
	 * 功能： 显示订单相关信息 参数说明： info：需要显示的订单VO类对象 ，
	 * showPhone：是否显示手机号 ， showTitle：是否显示订单信息 ， showPrice：是否显示订单金额
	 ******************************************************/
	public void showOrderInfo(PayOrderInfo info, boolean showPhone,
			boolean showTitle, boolean showPrice) {
		// Views are looked up by name on every call, so the current Activity layout must contain
		// pp_orderLayout and the child ids below or the casts and setters throw.
		RelativeLayout orderLayout = (RelativeLayout)((Activity)(context)).findViewById(Tools.getResourceId(context, "pp_orderLayout", 1));

		ImageView line1 = (ImageView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_line1", 1));
		ImageView line2 = (ImageView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_line2", 1));

		TextView phoneTitle = (TextView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_tv_phone_title", 1));
		TextView orderPhone = (TextView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_tv_pay_phone", 1));
		// The phone label, value and divider line1 are shown or hidden together so the row never
		// appears half drawn.
		if (showPhone) {
			phoneTitle.setVisibility(View.VISIBLE);
			orderPhone.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			orderPhone.setText(info.getPhone());
		} else {
			phoneTitle.setVisibility(View.GONE);
			orderPhone.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		}

		TextView orderInfoTitle = (TextView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_tv_order_title", 1));
		TextView orderInfo = (TextView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_tv_pay_orderInfo", 1));
		if (showTitle) {
			orderInfoTitle.setVisibility(View.VISIBLE);
			orderInfo.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			orderInfo.setText(info.getOrderInfo());
		} else {
			orderInfoTitle.setVisibility(View.GONE);
			orderInfo.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}

		// There is no else branch: when showPrice is false the amount view keeps its previous text
		// and visibility.
		if (showPrice) {
			TextView orderPrice = (TextView) orderLayout.findViewById(Tools
					.getResourceId(context, "pp_tv_pay_orderAmt", 1));
			orderPrice.setText(info.getAmount() + "元");
		}

		LinearLayout successLayout = (LinearLayout) orderLayout
				.findViewById(Tools.getResourceId(context,
						"pp_successLayout", 1));
		// The success block appears only when all three flags are true; any false flag hides it.
		if (showPhone && showTitle && showPrice) {
			successLayout.setVisibility(View.VISIBLE);
		} else {
			successLayout.setVisibility(View.GONE);
		}
	}

	/*******************************************************
	 * 功能： 显示（支付报文，securityCode）订单相关信息 参数说明： info：提供手机号的订单VO类对象 ，
	 * _info：提供订单信息及金额的VO类对象 ， showPhone：是否显示手机号 ， showTitle：是否显示订单信息 ，
	 * showPrice：是否显示订单金额
	 ******************************************************/
	public void showOrderInfoPair(PayOrderInfo info, PayOrderInfo _info,
			boolean showPhone, boolean showTitle, boolean showPrice) {
		// Same layout handling as showOrderInfo, except the phone comes from info while the order
		// text and amount come from _info.
		RelativeLayout orderLayout = (RelativeLayout)((Activity)(context)).findViewById(Tools.getResourceId(context, "pp_orderLayout", 1));

		ImageView line1 = (ImageView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_line1", 1));
		ImageView line2 = (ImageView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_line2", 1));

		TextView phoneTitle = (TextView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_tv_phone_title", 1));
		TextView orderPhone = (TextView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_tv_pay_phone", 1));
		if (showPhone) {
			phoneTitle.setVisibility(View.VISIBLE);
			orderPhone.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			orderPhone.setText(info.getPhone());
		} else {
			phoneTitle.setVisibility(View.GONE);
			orderPhone.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		}

		TextView orderInfoTitle = (TextView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_tv_order_title", 1));
		TextView orderInfo = (TextView) orderLayout.findViewById(Tools
				.getResourceId(context, "pp_tv_pay_orderInfo", 1));
		if (showTitle) {
			orderInfoTitle.setVisibility(View.VISIBLE);
			orderInfo.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			orderInfo.setText(_info.getOrderInfo());
		} else {
			orderInfoTitle.setVisibility(View.GONE);
			orderInfo.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}

		if (showPrice) {
			TextView orderPrice = (TextView) orderLayout.findViewById(Tools
					.getResourceId(context, "pp_tv_pay_orderAmt", 1));
			orderPrice.setText(_info.getAmount() + "元");
		}

		LinearLayout successLayout = (LinearLayout) orderLayout
				.findViewById(Tools.getResourceId(context,
						"pp_successLayout", 1));
		if (showPhone && showTitle && showPrice) {
			successLayout.setVisibility(View.VISIBLE);
		} else {
			successLayout.setVisibility(View.GONE);
		}
	}

	/*******************************************************
	 * 功能： 绑定聚合页顶部返回按钮相应事件 参数说明：dialog: 当前activity对应的Dialog对象 ，
	 * closeActivity：当前activity是否关闭
	 ******************************************************/
	public void bindBackButton(Dialog dialog, boolean closeActivity,
			boolean showQuitDialog) {
		FrameLayout headLayout = (FrameLayout)((Activity)(context)).findViewById(Tools
				.getResourceId(context, "pp_headLayout", 1));
		TextView tv_back = (TextView) headLayout.findViewById(Tools
				.getResourceId(context, "pp_back", 1));
		// Only the back button's click handler is set; the handler gets this Tools, the dialog and
		// closeActivity, and showQuitDialog is not passed on.
		tv_back.setOnClickListener(new DialogDismissClickListener(this, dialog,
				closeActivity));
	}

	/*******************************************************
	 * 功能： 绑定返回按钮相应事件，并根据指定值显示或隐藏返回按钮 参数说明：dialog: 当前activity对应的Dialog对象 ，
	 * closeActivity：当前activity是否关闭 ， visibility：
	 * 指定值，显示或隐藏返回按钮
	 ******************************************************/
	public void bindBackButtonWithVisibility(Dialog dialog,
			boolean closeActivity, boolean showQuitDialog, boolean visibility) {
		FrameLayout headLayout = (FrameLayout)((Activity)(context)).findViewById(Tools
				.getResourceId(context, "pp_headLayout", 1));
		TextView tv_back = (TextView) headLayout.findViewById(Tools
				.getResourceId(context, "pp_back", 1));
		// Uses DialogCloseClickListener rather than the DialogDismissClickListener used by
		// bindBackButton.
		tv_back.setOnClickListener(new DialogCloseClickListener(this,
				dialog, closeActivity));
		// Visibility is only ever set to GONE here, never back to VISIBLE, so a button hidden by
		// an earlier call stays hidden when true is passed.
		if (!visibility) {
			tv_back.setVisibility(View.GONE);
		}
	}

	/*******************************************************
	 * 功能： 显示客服电话 参数说明：
	 ******************************************************/
	public void showServicePhone() {
		LinearLayout bottomLayout = (LinearLayout)((Activity)(context)).findViewById(Tools
				.getResourceId(context, "pp_bottomLayout", 1));
		TextView servicePhone = (TextView) bottomLayout.findViewById(Tools
				.getResourceId(context, "pp_service_phone", 1));

		// The number starts right after the 13-character prompt, so offsets 13 to 25 cover its 12
		// characters; both spans must be moved if the text changes.
		SpannableString itemSplice = new SpannableString("如有疑问，请拨打客服电话：400-123-4567");
		URLSpan phoneSpan = new URLSpan("tel:4001234567");
		// EXCLUSIVE_EXCLUSIVE keeps the link and colour from spreading to text inserted at either
		// edge.
		itemSplice.setSpan(phoneSpan, 13, 25,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 改变字符串某个范围的颜色
		ForegroundColorSpan colorSpanBlue = new ForegroundColorSpan(
				Color.parseColor("#F4A93E"));
		itemSplice.setSpan(colorSpanBlue, 13, 25,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		servicePhone.setText(itemSplice);
		// Without LinkMovementMethod the URLSpan would be drawn but taps would not open the tel:
		// URI.
		servicePhone.setMovementMethod(LinkMovementMethod.getInstance());

		TextView serviceQq = (TextView) bottomLayout.findViewById(Tools
				.getResourceId(context, "pp_service_qq", 1));
		serviceQq.setText("或者添加客服QQ：" + Data.serviceQq);
	}

	/*******************************************************
	 * 功能： 向初始化activity发送返回值并跳转 参数说明： sendValue：发送回的返回值 intentFilter:
	 * 目标activity的action
	 ******************************************************/
	public void startInitialActivity(String intentFilter, String sendValue) {
		Intent intent = new Intent(intentFilter);
		Bundle bundle = new Bundle();
		// The receiving activity reads the result under PP_RESULT_BUNDLE_KEY, so both sides must
		// use this constant.
		bundle.putString(PPCreditInterface_v1_1.PP_RESULT_BUNDLE_KEY, sendValue);
		intent.putExtras(bundle);

		// AppConfig.payType picks the target activity class; type 3 and any unknown value return
		// without starting anything, so the result is dropped.
		switch (AppConfig.payType) {
		case 1: // 安全支付1.0初始化方式
			intent.setClassName(context,
					"cn.pp.creditpayment.InitialAct");
			break;

		case 2: // 安全支付1.1
			intent.setClassName(context,
					"cn.pp.creditpayment.PPCreditInitialV1_1");
			break;

		case 3: // 跨应用架构跳转
			return;

		default:
			return;
		}
		// CLEAR_TOP with SINGLE_TOP removes the activities above an existing target and hands it
		// the intent through onNewIntent instead of creating a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		((Activity)(context)).startActivity(intent);
	}

	/*******************************************************
	 * 功能： 在传入的布局上显示消息对话框 参数说明：dialog: 当前activity对应的Dialog对象 ，
	 * dialogContent：显示的消息对话框的内容
	 ******************************************************/
	public void showMessageDialog(final Dialog dialog, String dialogContent) {
		// Not cancelable, so the back key can't close the message; the neutral button and the key
		// listener are the only ways out.
		AlertDialog.Builder messageDialog = new AlertDialog.Builder(context);
		messageDialog.setMessage(dialogContent)
				.setNeutralButton("确定", new BlankClickListener(this))
				.setOnKeyListener(new SearchKeyListener(this))
				.setCancelable(false);
		final AlertDialog alertDialog = messageDialog.create();
		if (alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog.show();
	}

	/*******************************************************
	 * 功能： 在传入的布局上显示消息对话框 参数说明：dialog: 当前activity对应的Dialog对象 ，
	 * dialogContent：显示的消息对话框的内容 dismissListener：对话框关闭后处理事件监听器
	 ******************************************************/
	public void showMessageDialogWithDismiss(Dialog dialog,
			String dialogContent, DialogInterface.OnDismissListener dismissListener) {
		AlertDialog.Builder messageDialog = new AlertDialog.Builder(context);
		messageDialog.setMessage(dialogContent)
				.setNeutralButton("确定", new IgnoreClickListener(this))
				.setOnKeyListener(new SearchKeyFilter(this))
				.setCancelable(false);
		final AlertDialog alertDialog = messageDialog.create();
		// The listener fires after the neutral button closes the dialog, which lets callers
		// continue their flow once the user acknowledges the message.
		alertDialog.setOnDismissListener(dismissListener);
		if (alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
		alertDialog.show();
	}

	/*******************************************************
	 * 功能： 在传入的布局上显示消息对话框 参数说明：dialog: 当前activity对应的Dialog对象 ，
	 * closeActivity：为真时显示放弃确认框，否则向上一个activity返回结果并关闭 resultCode：返回码
	 ******************************************************/
	public void confirmExitOrFinish(Dialog dialog, boolean closeActivity,
			int resultCode) {
		// True shows a confirm dialog whose negative button, labelled confirm, runs
		// CancelPayClickListener, while the positive button, labelled cancel, runs
		// PlaceholderClickListener; false returns straight to the caller.
		if (closeActivity) {
			AlertDialog.Builder messageDialog = new AlertDialog.Builder(context);
			messageDialog
					.setTitle("安全支付")
					.setMessage("操作尚未完成，确定放弃？")
					.setNegativeButton("确定",
							new CancelPayClickListener(this))
					.setPositiveButton("取消",
							new PlaceholderClickListener(this));
			AlertDialog alertDialog = messageDialog.create();
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog.show();
		} else {
			// The returned extras always carry back = 10 and authcode = true, and resultCode comes
			// from the argument; finish runs after setResult so the caller receives them.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("back", 10);
			bundle.putBoolean("authcode", true);
			intent.putExtras(bundle);
			// 设置返回参数
			((Activity)(context)).setResult(resultCode, intent);
			((Activity)(context)).finish();
		}
	}

	/*******************************************************
	 * 功能： 显示短信验证过程 参数说明：dialog: 当前activity对应的Dialog对象 ， progressDialog：短信验证进度对话框
	 ******************************************************/
	public void showVerifyingProgress(Dialog dialog,
			ProgressDialog progressDialog) {
		// The current dialog is closed first so the progress indicator is not drawn over or under
		// it.
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		// Showing the progress is left to ViewHelper.showLoading with a fixed verifying message.
		ViewHelper.showLoading(progressDialog, "正在验证手机，请稍后...");
	}

	/*******************************************************
	 * 功能： 安全显示消息对话框，忽略显示过程中的异常 参数说明：mBuilder：对话框构造器
	 * progressDialog：等待进度对话框 dialog：待消失的dialog
	 ******************************************************/
	public void showDialogSafely(AlertDialog.Builder mBuilder, Dialog dialog,
			ProgressDialog progressDialog) {
		// Any exception from dismissing or showing is swallowed, so the caller carries on even if
		// nothing appears. The old dialog is closed, the alert is built, the progress dialog is
		// closed, and only then is the alert shown.
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			AlertDialog alertDialog = mBuilder.create();
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			alertDialog.show();
		} catch (Exception e) {

		}
	}

	/*******************************************************
	 * 功能： 去除字符串中的逗号 参数说明：WaitForRemoveComma：带去除逗号的字符串
	 ******************************************************/
	public String removeCommas(String WaitForRemoveComma) {
		// 去除String中的","
		if (WaitForRemoveComma == null || WaitForRemoveComma.equals("")) {
			// Null or empty input yields "0", so amount-style callers always get a parseable
			// number.
			WaitForRemoveComma = "0";
		} else {
			// The copy is only rebuilt when a comma exists; for example "1,234.50" becomes
			// "1234.50", while "12.5" is returned as is.
			int index = WaitForRemoveComma.indexOf(",");
			if (index != -1) {
				StringBuffer strBuffer = new StringBuffer();
				for (int i = 0; i < WaitForRemoveComma.length(); i++) {
					if (WaitForRemoveComma.charAt(i) != ',') {
						strBuffer.append(WaitForRemoveComma.charAt(i));
					}
				}
				WaitForRemoveComma = strBuffer.toString();
			}
		}
		return WaitForRemoveComma;
	}

	/*******************************************************
	 * 功能： 从输入流中读取数据，保存在byte数组中，并返回 参数说明：is：输入流
	 ******************************************************/
	public byte[] readAllBytes(InputStream is) throws IOException {
		byte[] bytes;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int ch;
		// Reads one byte at a time until end of stream; the stream is not closed here, so the
		// caller owns it, as openEncryptedAsset does in its finally block.
		while ((ch = is.read()) != -1) {
			out.write(ch);
		}
		bytes = out.toByteArray();
		out.close();

		return bytes;
	}


	/*******************************************************
	 * 功能： 注册短信监听 
	 * 参数说明：whiteList：以逗号分隔的短信发送号码列表，可含*通配，smsObserver：注册的短信监听对象
	 ********************************************************/
	public void registerSmsObserver(final String whiteList, SmsContentObserver smsObserver){
    	// 按逗号拆分号码列表
    	int i;
    	String[] senderArray = new String[0];
    	// split drops trailing empty strings, and empty entries left by ",," are skipped below, so
    	// blank senders add no clauses.
    	String[] inputSender = whiteList.split("," );
    	
    	List<String> listPrecise = new ArrayList<String>();
    	List<String> listFuzzy = new ArrayList<String>();
    	for(i=0;i<inputSender.length;i++){
			if(!inputSender[i].equals("")){
				// Entries without '*' become exact address matches; entries with '*' become a pair
				// of LIKE patterns.
				if(inputSender[i].indexOf("*") == -1 ){
					listPrecise.add(inputSender[i]);
				}else{
					listFuzzy.add(inputSender[i]);
				}
			}
		}
    	
    	StringBuffer stemString = new StringBuffer();
    	StringBuffer phoneNumberList = new StringBuffer();
    	// stemString starts with the two characters " (", so a length above 2 later means at least
    	// one clause is already present.
    	stemString.append(" (");
		//向StemString拼数据,并将短信模板填入phoneNumberList
		int preciseListSize=listPrecise.size(); 
		// Each exact sender adds one "(address=?)" clause and one argument, joined with " or " and
		// commas, so placeholders and arguments stay in step.
		for(i=0; i<preciseListSize; i++){
			stemString.append("(address=?)");
			phoneNumberList.append(listPrecise.get(i));			
			// prepareSelection is called here only for the last exact sender and only when there
			// are no fuzzy senders; otherwise the fuzzy loop makes the call. With no usable
			// entries neither loop runs and it is not called.
			if(i != (listPrecise.size()-1)){
				stemString.append(" or ");
				phoneNumberList.append(",");
			}else if(listFuzzy.size() == 0){
				/**到了列表最后一个，且没有模糊匹配项*/
				smsObserver.prepareSelection(stemString, phoneNumberList);
			}
		}
		
		int fuzzyListSize=listFuzzy.size();
		/**模糊匹配项按*拆成前缀与后缀*/
		for(i=0; i<fuzzyListSize; i++){
			// Adds the separator only when an earlier clause exists, so the first fuzzy clause has
			// no leading " or ".
			if(stemString.length() > 2 ){
				stemString.append(" or ");
				phoneNumberList.append(",");
			}
			stemString.append("(address like ? and address like ?)");
			// The limit of 2 splits at the first '*' only and always yields two parts, so sp[1]
			// exists even for "abc*"; later '*' characters stay in the suffix unchanged.
			String[] sp = listFuzzy.get(i).split("\\*",2); 
			// Example: "abc*xyz" adds the arguments "abc%" and "%xyz", one for each LIKE
			// placeholder in the clause.
			phoneNumberList.append(sp[0]+"%");
			phoneNumberList.append(",");
			phoneNumberList.append("%"+sp[1]);
			if(i == (listFuzzy.size()-1)){
				smsObserver.prepareSelection(stemString, phoneNumberList);
			}
		}
		
		/**设置查询条件及参数*/
		smsObserver.selection = stemString.toString();
		smsObserver.selectionArgs = new String[0];
		// Splitting on commas is unambiguous because senders were split on commas at the start.
		// Example: "12345,abc*xyz" gives the arguments ["12345", "abc%", "%xyz"], one per '?'.
		smsObserver.selectionArgs = phoneNumberList.toString().split(",");
		
		/**注册监听*/
		Uri uri = Uri.parse("content://sms/");
		context.getContentResolver().registerContentObserver(uri, true, smsObserver);
    }
	
	/*******************************************************
	 * 功能： 根据名字查找responsedata 并赋值给对象info 
	 * 参数说明：fieldName：responsedata包含的域, info：找到response 赋给info
	 ********************************************************/
	public boolean fillFromResponses(String fieldName, ArrayList<ResponseData> response, PayOrderInfo info){
		// The first entry whose code equals fieldName wins: its message goes to errorMessage and
		// its content to errorCode, and the method returns true.
		int responseLength = response.size();
		int i;
		for(i =  0; i < responseLength; i++){
			if(response.get(i).code.equals(fieldName)){
				info.errorMessage = response.get(i).message;
				info.errorCode = response.get(i).content;
				break;
			}
			
			// Reaching the last index without a match returns false; an empty list skips the loop,
			// and the final check returns 0 < 0, which is false.
			if(i == response.size()-1){
				return false;
			}
		}
		// Reached only after a break for a non-empty list, so i is the matching index and the
		// result is true.
		return i < responseLength;
	}

	/*******************************************************
	 * 功能： 请求服务器，发送短信验证码
	 * 参数说明：orderInfo：待发送的信息  _orderInfo：存储调用接口后返回的数据包
	 ***************************************************/
	public int requestSmsAuthCode(PayOrderInfo orderInfo, PayOrderInfo _orderInfo) {
		// 构建发送短信验证码的报文
		orderInfo.setOpcode("640004");
		// Keys and values are wrapped in single quotes, and jsonEscape escapes quotes inside
		// values so a value cannot end its string early.
		String message = String.format("{'opcode':'%s','phone':'%s','paypalmsmssend':'%s'}",
				jsonEscape(orderInfo.getOpcode()), jsonEscape(orderInfo.getPhone()),
				jsonEscape(orderInfo.getPaypalSmsSend()));

		// requestServer returns the failure text instead of throwing, so the check below is the
		// only network failure path.
		String jsonResult = requestServer(message);
		// The empty string and "请求失败!" are the two failure values this class produces; both map to
		// -10 without parsing.
		if (!jsonResult.equals("") && !jsonResult.equals("请求失败!")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				// getString throws JSONException when a key is missing, which is reported as -11
				// instead of a partly filled result.
				_orderInfo.setTranResult(jsonObject.getString("tranresult")); // 设置返回码
				_orderInfo.setResultInfo(jsonObject.getString("resultinfo")); // 设置中文描述

				// "000000" is the only success code; on success the masked phone and authcode are
				// also copied, and any other code returns -1 with tranResult and resultInfo
				// already set.
				if (_orderInfo.getTranResult().equals("000000")) {
					_orderInfo.setPhoneMask(jsonObject
							.getString("phonemask"));
					_orderInfo.setAuthCode(jsonObject
							.getString("authcode"));
					return 0;
				} else {
					return -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return -11;
			}

		} else {
			// 网络异常，发送短信验证码交易未执行，请稍后重新尝试
			return -10;
		}
	}

	/*****************************************************
	 * 功能： 查询签约状态 参数说明：orderInfo：待发送的信息 _orderInfo：存储调用接口后返回的数据包
	 **********************************************/
	public int querySignState(PayOrderInfo orderInfo, PayOrderInfo _orderInfo) {
		// 构建签约状态查询的报文
		if (orderInfo.getSignState() == null) {
			// 未设置签约状态时默认为0
			orderInfo.setSignState("0");
		}
		// A null sign state is replaced with "0" on the caller's object, so that default remains
		// after the call.
		orderInfo.setOpcode("290004");
		String message = String.format("{'opcode':'%s','signstate':'%s'}",
				jsonEscape(orderInfo.getOpcode()),
				jsonEscape(orderInfo.getSignState()));
		String jsonResult = requestServer(message);
		if (!jsonResult.equals("") && !jsonResult.equals("请求失败!")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				_orderInfo.setTranResult(jsonObject.getString("tranresult")); // 设置返回码
				_orderInfo.setResultInfo(jsonObject.getString("resultinfo")); // 设置中文描述
				if (_orderInfo.getTranResult().equals("000000")) {
					// On success the reply fields map as follows: paymethod, paychannel and
					// paypalmsmssend keep their names, banksmssend goes to extraVerifyFlag and
					// signflag goes to bindMode.
					_orderInfo.setPayMethod(jsonObject
							.getString("paymethod"));
					_orderInfo.setPayChannel(jsonObject
							.getString("paychannel"));
					_orderInfo.setPaypalSmsSend(jsonObject
							.getString("paypalmsmssend"));
					_orderInfo.setExtraVerifyFlag(jsonObject
							.getString("banksmssend"));
					_orderInfo.setBindMode(jsonObject
							.getString("signflag"));
				} else {
					return -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return -11;
			}

		} else {
			// 网络异常，查询签约状态交易未执行，请稍后重新尝试
			return -10;
		}

		return 0;
	}

	/*******************************************************
	 * 功能： 查询用户签约的银行卡列表信息 参数说明：orderInfo：待发送的信息 _orderInfo：存储调用接口后返回的数据包
	 ******************************************************/
	public int queryBankCards(PayOrderInfo orderInfo, PayOrderInfo _orderInfo) {
		// 构建查询用户签约银行卡列表的报文
		orderInfo.setOpcode("282004");
		// The user id sent is the phone number stored in orderInfo.
		String message = String.format("{'opcode':'%s','userid':'%s'}",
				jsonEscape(orderInfo.getOpcode()), jsonEscape(orderInfo.getPhone()));
		String jsonResult = requestServer(message);
		if (!jsonResult.equals("") && !jsonResult.equals("请求失败!")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				_orderInfo.setTranResult(jsonObject.getString("tranresult")); // 设置返回码
				_orderInfo.setResultInfo(jsonObject.getString("resultinfo")); // 设置中文描述
				if (_orderInfo.getTranResult().equals("000000")) {
					// 结果集
					_orderInfo
							.setCardIndex(jsonObject
									.getString("cardindex"));
					_orderInfo.setBankType(jsonObject
							.getString("banktype"));
					_orderInfo.setCardType(jsonObject
							.getString("cardtype"));
					_orderInfo.setCardNumber(jsonObject
							.getString("cardnum"));
					_orderInfo.setCardState(jsonObject
							.getString("cardstatus"));
					_orderInfo.setBankName(jsonObject
							.getString("bankname"));
					_orderInfo.setIdNumber(jsonObject.getString("id"));
					_orderInfo.setAccountName(jsonObject
							.getString("accname"));

					// Only card status "1" leads to 0; any other status returns -1, though the
					// card fields have already been filled in.
					if (_orderInfo.getCardState().equals("1")) {
					} else {
						return -1;
					}
				} else if (_orderInfo.getTranResult().equals("2P3002")) {
					// 无绑定卡记录
					return 0;
				} else {
					// 后台服务出现异常，用户查询银行卡列表失败，请稍后重新尝试
					return -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return -11;
			}

		} else {
			// 网络异常，查询用户绑定银行卡交易未执行，请稍后重新尝试
			return -10;
		}

		return 0;
	}

	/*******************************************************
	 * 功能： 校验短信验证码 参数说明：orderInfo：待发送的信息 _orderInfo：存储调用接口后返回的数据包
	 ******************************************************/
	public int verifyAuthCode(PayOrderInfo orderInfo, PayOrderInfo _orderInfo) {
		// 构建短信验证码校验的报文
		orderInfo.setOpcode("660004");
		// Only the opcode and the user-entered code are sent; the result is judged solely by
		// tranresult.
		String message = String.format(
				"{'opcode':'%s','authcode':'%s'}",
				jsonEscape(orderInfo.getOpcode()), jsonEscape(orderInfo.getAuthCode()));

		String jsonResult = requestServer(message);

		if (!jsonResult.equals("") && !jsonResult.equals("请求失败!")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				_orderInfo.setTranResult(jsonObject.getString("tranresult")); // 设置返回码
				_orderInfo.setResultInfo(jsonObject.getString("resultinfo")); // 设置中文描述
				if (_orderInfo.getTranResult().equals("000000")) {
					return 0;
				} else {
					return -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return -11;
			}
		} else {
			// 网络异常，验证码校验请求未执行，请稍后重新尝试
			return -10;
		}
	}

	/*******************************************************
	 * 功能： 查询信用卡账单信息 参数说明：orderInfo：待发送的信息 _orderInfo：存储调用接口后返回的数据包
	 ******************************************************/
	public int queryCreditInfo(PayOrderInfo orderInfo, PayOrderInfo _orderInfo) {
		// 构建信用卡信息查询的报文
		orderInfo.setOpcode("3A0004");
		// Sends the phone as userid together with the order number, and on success copies five
		// amount and date fields.
		String message = String.format(
				"{'opcode':'%s','userid':'%s','orderno':'%s'}",
				jsonEscape(orderInfo.getOpcode()), jsonEscape(orderInfo.getPhone()),
				jsonEscape(orderInfo.getOrderNo()));
		String jsonResult = requestServer(message);

		if (!jsonResult.equals("") && !jsonResult.equals("请求失败!")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				_orderInfo.setTranResult(jsonObject.getString("tranresult")); // 设置返回码
				_orderInfo.setResultInfo(jsonObject.getString("resultinfo")); // 设置中文描述
				if (_orderInfo.getTranResult().equals("000000")) {
					_orderInfo.setAcctAmt(jsonObject
							.getString("acctamt"));

					_orderInfo.setBalance(jsonObject
							.getString("creditbalance"));

					_orderInfo.setCreditAmt(jsonObject
							.getString("creditamt"));

					_orderInfo.setUsingAmt(jsonObject
							.getString("usingamt"));

					// The reply's duedate goes into repayDays and creditbalance goes into balance.
					_orderInfo.setRepayDays(jsonObject
							.getString("duedate"));
				} else {
					return -1;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return -11;
			}

		} else {
			// 网络异常，信用卡信息查询未执行，请稍后重新尝试
			return -10;
		}

		return 0;
	}

	/*******************************************************
	 * 功能： 实现卡支付 参数说明：orderInfo：待发送的信息 _orderInfo：存储调用接口后返回的数据包
	 ******************************************************/
	public int payByCard(PayOrderInfo orderInfo, PayOrderInfo _orderInfo) {
		// 对银行卡密码进行Base64编码
		String passwordBase64Encrypt = "";
		orderInfo.setOpcode("340004");
		// The password is encoded only when present; a null password sends an empty cardpwd, and
		// an encoding failure returns -3 before any request is made.
		if (!(orderInfo.getCardPassword() == null)) {
			passwordBase64Encrypt = encodeBase64(orderInfo
					.getCardPassword());
			if (passwordBase64Encrypt.equals("")) {
				return -3;
			}
		}
		// All six values pass through jsonEscape; the Base64 text contains no quotes but is
		// escaped the same way for consistency.
		String message = String.format(
				"{'opcode':'%s','cardindex':'%s','cardpwd':'%s','cvn2':'%s','date':'%s','nextauth':'%s'}",
				jsonEscape(orderInfo.getOpcode()),
				jsonEscape(orderInfo.getCardIndex()), jsonEscape(passwordBase64Encrypt),
				jsonEscape(orderInfo.getCvn2()), jsonEscape(orderInfo.getDate()),
				jsonEscape(orderInfo.getNextAuth()));
		String jsonResult = requestServer(message);

		if (!jsonResult.equals("") && !jsonResult.equals("请求失败!")) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				_orderInfo.setTranResult(jsonObject.getString("tranresult")); // 设置返回码
				_orderInfo.setResultInfo(jsonObject.getString("resultinfo")); // 设置中文描述
				if (_orderInfo.getTranResult().equals("000000")) {
					_orderInfo.setBankSerialNo(jsonObject
							.getString("bankserialno"));

				} else {
					return -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return -11;
			}

		} else {
			// 网络异常，卡支付交易未执行，请稍后重新尝试
			return -10;
		}

		return 0;
	}

	/*******************************************************
	 * 功能： 转义报文字段值中的引号、反斜杠及控制字符 参数说明：value：字段值
	 ******************************************************/
	private static String jsonEscape(String value) {
		// String.valueOf turns null into the text "null", so a missing field is sent as that word
		// instead of throwing.
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Backslash, single and double quotes each get a backslash in front; for example a'b
			// becomes a\'b.
			if (c == '\\' || c == '\'' || c == '"') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/*******************************************************
	 * 功能： 以加密模式2对字符串进行加密 参数说明：oriValue：待加密的字符串
	 ******************************************************/
	public String encryptString(String oriValue) {
		String encryptedString = "";
		ResponseData encryptData = new ResponseData();
		encryptData.byteData = new byte[0];
		// getBytes uses the platform default charset, while the native result is decoded as UTF-8;
		// mode 2 is fixed here, and a nonzero native return gives "".
		if (passwordEncrypt(oriValue.getBytes(),
				2, encryptData) == 0) {
			try {
				encryptedString = new String(encryptData.byteData, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "";
			}
		} else {
			return "";
		}

		return encryptedString;
	}

	/*******************************************************
	 * 功能： 对byte数组进行加密 参数说明：oriValue：待加密的数据 mode：加密模式
	 ******************************************************/
	public byte[] encryptBytes(byte[] oriValue, int mode) {
		// The native return code is ignored, so on failure the caller receives whatever byteData
		// holds, which starts as an empty array rather than null.
		byte[] encryptedByte;
		ResponseData encryptData = new ResponseData();
		encryptData.byteData = new byte[0];
		passwordEncrypt(oriValue, mode, encryptData);
		encryptedByte = encryptData.byteData;

		return encryptedByte;
	}



	/*******************************************************
	 * 功能：根据不同类型，校验输入的不同内容是否合法 参数说明：input:用户的输入 type:校验类型
	 * 0:身份证,1:手机号码,4:银行卡号，其他类型返回-1 返回值：校验的返回码
	 ******************************************************/
	public int validateInput(String input, int type) {
		// Stays -1 for type codes other than 0, 1 and 4, so unknown types always fail validation.
		int retCode = -1;

		if (input == null) {
			return -1;
		}

		switch (type) {
		case 4: // 校验银行卡号
			retCode = isBankCardNumber(input);
			break;
		case 1: // 校验手机号码
			retCode = isPhoneNumber(input);
			break;
		case 0: // 校验身份证号码
			retCode = isIdCardNumber(input);
			break;
		}

		return retCode;
	}

	/*******************************************************
	 * 功能： 判断是否是银行卡号[12-19位数字] 参数说明：str：输入的银行卡号 返回值：输入银行卡号是否有效
	 ******************************************************/
	public int isBankCardNumber(String str) {
		// matches() requires the whole string to be 12 to 19 digits, so spaces or dashes inside a
		// card number fail.
		String cardNumRule = "\\d{12,19}";
		Pattern p = Pattern.compile(cardNumRule);
		Matcher m = p.matcher(str);
		if (m.matches()) {
			return 0;
		} else {
			return -1;
		}
	}

	/*******************************************************
	 * 功能： 手机号有效性判断方法 参数说明：str：输入的手机号码 返回值：输入手机号码是否有效
	 ******************************************************/
	public int isPhoneNumber(String str) {
		// 手机号码规则
		String phoneNumRule = "((\\+86|86)?((13[0-9]\\d{8})|(15[0-9]\\d{8})|(18[0-9]\\d{8})))";
		// Allows an optional +86 or 86 prefix followed by 11 digits starting 13, 15 or 18; for
		// example +8613812345678 passes, while 14712345678 fails.
		Pattern p = Pattern.compile(phoneNumRule);
		Matcher m = p.matcher(str);
		if (m.matches()) {
			return 0;
		} else {
			return -1;
		}
	}

	/*******************************************************
	 * 功能： 身份证号有效性判断方法 参数说明：idcard：输入的身份证号码 返回值：输入身份证号码是否有效
	 ******************************************************/
	private int isIdCardNumber(String idcard) {
		String idCard = idcard;
		String buff = "";

		// Indexed by the weighted sum modulo 11; entry 2 is a lowercase "x", so checkDigit can be
		// "x".
		String[] checkDigits = { "1", "0", "x", "9", "8", "7", "6", "5", "4", "3", "2" };
		// 各位权值系数的数组
		String[] weights = { "7", "9", "10", "5", "8", "4", "2", "1", "6", "3", "7",
				"9", "10", "5", "8", "4", "2" };

		// 如果是15位，则转换为18位
		if (idCard.length() == 15) {
			// A 15-digit number is converted to 18-digit form by inserting "19" after the 6-digit
			// prefix, giving the 17 body digits the weights need.
			buff += idCard.substring(0, 6) + "19" + idCard.substring(6, 15);
		} else if (idCard.length() == 18) {
			buff += idCard.substring(0, 17);
		} else {
			return -1;
		}

		// 校验数字
		if (!isAllDigits(buff)) {
			return -1;
		}

		int sumId = 0;
		// Example: seventeen 1s give a sum equal to the total of the weights, 100, and 100 % 11 =
		// 1 picks check digit "0".
		for (int i = 0; i < 17; i++) {
			int x = Integer.parseInt(String.valueOf(buff.charAt(i)));
			int y = Integer.parseInt(weights[i]);
			sumId += x * y;
		}

		// 最后一位校验位
		String checkDigit = checkDigits[sumId % 11];
		idCard = buff + checkDigit;
		// Only 18-character input is compared with the computed number, case-insensitively so "X"
		// matches "x"; 15-digit input simply gets the computed digit appended.
		if (idcard.length() == 18) {
			if (!idCard.equalsIgnoreCase(idcard)) {
				return -1;
			}
		}

		// 验证证件号的合法性规则
		String idCardRule = "^((1[1-5])|(2[1-3])|(3[1-7])|(4[1-6])|(5[0-4])|(6[1-5])|71|(8[12])|91)\\d{4}(((19|20)\\d{2}(0[13-9]|1[012])(0[1-9]|[12]\\d|30))|((19|20)\\d{2}(0[13578]|1[02])31)|((19|20)\\d{2}02(0[1-9]|1\\d|2[0-8]))|((((19|20)([13579][26]|[2468][048]|0[48]))|2000)0229))\\d{3}(\\d|x)?$";
		// The pattern checks a known region prefix, a real date from 1900–2099 with day 31 only in
		// long months and 29 February only in leap years (2000 included, 1900 not), and a trailing
		// digit or x.
		Pattern cardPattern = Pattern.compile(idCardRule);
		// Matched against the rebuilt number, which always has a lowercase check letter, so an
		// uppercase X in the input still passes.
		Matcher cardMatcher = cardPattern.matcher(idCard);
		if (cardMatcher.matches()) {
			return 0;
		} else {
			return -1;
		}

	}

	/*******************************************************
	 * 功能： 判断一个字符串是否都为数字 参数说明：str：输入的字符串 返回值：输入字符串是否全都为数字
	 ******************************************************/
	private static boolean isAllDigits(String str) {
		// "*" also matches an empty string; callers here always pass 17 characters, so that case
		// does not arise.
		String digitsRule = "[0-9]*";
		Pattern p = Pattern.compile(digitsRule);
		Matcher m = p.matcher(str);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/*******************************************************
	 * 功能： 对byte数组进行Base64编码 参数说明：byteArr：待编码的byte数组
	 ******************************************************/
	public String encodeBase64(byte[] byteArr) {
		String base64 = "";

		ResponseData base64Data = new ResponseData();
		base64Data.byteData = new byte[0];
		// Delegates to native getBase64; any nonzero return or decoding failure gives "", which
		// payByCard treats as -3.
		if (getBase64(byteArr, byteArr.length, base64Data) == 0) {
			try {
				base64 = new String(base64Data.byteData, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "";
			}
		} else {
			return "";
		}

		return base64;
	}

	/*******************************************************
	 * 功能： 读取assets中的加密资源并解密 参数说明：context：上下文对象 assetName：资源名称
	 * 返回：解密后的数据流，解密失败返回null
	 ******************************************************/
	public InputStream openEncryptedAsset(Context context, String assetName) throws IOException {
		// The context argument is used rather than the field. The whole asset is read into memory,
		// and the stream is closed in the finally block even when reading fails.
		InputStream is = context.getAssets().open(assetName);
		InputStream retVal = null;
		// 配置
		ResponseData configData = new ResponseData();
		byte[] configByte;
		try {
			configByte = readAllBytes(is);
		} finally {
			is.close();
		}
		configData.byteData = new byte[0];

		// The decrypted bytes are wrapped in a memory stream; when resDecrypt returns nonzero the
		// method returns null, so callers must check for it.
		if (resDecrypt(configByte, configByte.length, configData) == 0) {
			retVal = new ByteArrayInputStream(
					configData.byteData);
		}

		return retVal;
	}

	/*******************************************************
	 * 功能： 按skipLen位偏移位置，读取以4个byte数据指定长度数据，并返回其byte形式 参数说明： is：输入流
	 * skipLen：偏移位置
	 ******************************************************/
	public byte[] readLengthPrefixed(InputStream is, long skipLen) {
		int len;
		byte[] data = null;

		try {
			is.skip(skipLen);
			// The next four bytes form a big-endian length; for example 00 00 01 02 gives 258.
			len = ((is.read() & 0xFF) << 24);
			len |= ((is.read() & 0xFF) << 16);
			len |= ((is.read() & 0xFF) << 8);
			len |= (is.read() & 0xFF);
			data = new byte[len];

			int pos = 0;
			// A single read may return fewer bytes, so the loop keeps reading until exactly len
			// bytes are filled.
			int count = is.read(data, pos, len - pos);
			pos += count;
			while (len - pos > 0) {
				count = is.read(data, pos, len - pos);
				pos += count;
			}
			// The stream is closed only on the success path, so callers must not use it again
			// after a successful call.
			is.close();
			is = null;
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			// Any exception, including an I/O error, is reported by returning null rather than
			// propagated.
			return null;
		}

		return data;
	}



	/*******************************************************
	 * 功能： 初始化加载参数 参数说明：
	 ******************************************************/
	public String fetchInitData() {
		String initStr = "";
		ResponseData variableData = new ResponseData();
		variableData.byteData = new byte[0];
		// Returns the reply text as UTF-8, or the same failure string that requestServer uses, so
		// callers can check both in one way.
		if (initialRequest(variableData) == 0) {
			try {
				initStr = new String(variableData.byteData, "utf-8");
				return initStr;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "请求失败!";
			}
		} else {
			return "请求失败!";
		}
	}

	
	/*******************************************************
	 * 功能： 请求服务器通用接口 
	 * 参数说明：message:发送的报文
	 ******************************************************/
	public synchronized String requestServer(String message) {
		String response = "";
		if (message == null || message.equals("")) {
			response = "请求失败!";
			return response;
		}
		ResponseData data = new ResponseData();
		// Encoded with the default charset and turned back into a String in sendRequest with the
		// same charset, so the text arrives unchanged.
		byte[] arrMessage = message.getBytes();
		data.byteData = new byte[0];
		if (sendRequest(arrMessage, data) == 0) {
			try {
				response = new String(data.byteData, "utf-8");
				return response;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "请求失败!";
			}
		} else {
			return "请求失败!";
		}
		
	}
	/*
	 * 构造http请求客户端
	 */
	public HttpClient createHttpClient(){
		HttpClient httpClient = null;
		// 设置拦截，支持http与https连接
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain http on port 80 and https on port 443, the latter using the socket factory from
		// SslSocketFactoryProvider.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https",
				SslSocketFactoryProvider.getSocketFactory(), 443));

		//并发数(最大连接数)
		HttpParams conParams = new BasicHttpParams();
		// The pool allows 30 connections in total and 10 per route.
		conParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		conParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(10));
		// 关闭Expect: 100-continue
		conParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		// 关闭陈旧连接检查
		conParams.setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false);

		HttpProtocolParams.setVersion(conParams, HttpVersion.HTTP_1_1);
		
		// 连接池及连接超时
		ConnManagerParams.setTimeout(conParams, 60 * 1000);
		// Waiting for a pooled connection, connecting and each socket read are each limited to 60
		// 000 ms.
		HttpConnectionParams.setConnectionTimeout(conParams, 60 * 1000);
		HttpConnectionParams.setSoTimeout(conParams, 60 * 1000);
		
		// ThreadSafeClientConnManager lets one client serve several threads; postServer uses
		// Data.httpClient, not this method, and returns null until that field holds a client.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(conParams,
				schemeRegistry);
		// 初始化http请求客户端
		httpClient = new DefaultHttpClient(conMgr, conParams);
		return httpClient;
				
		
	}
	/*******************************************************
	 * 功能： 发起普通http请求
	 * 参数说明：message:发送的报文
	 ******************************************************/
	public String postServer(String message){
		String resultMessage = "";
		BufferedReader reader = null;
		HttpPost httpPost = null;
		InputStreamReader irs = null;
		HttpEntity entity = null;
		StringBuffer resultJsonBuffer = null;
		
		try {
			httpPost = new HttpPost(Data.serverUrl);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The whole message travels as one URL-encoded form field named transdata, encoded as
			// UTF-8.
			params.add(new BasicNameValuePair("transdata", message));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,"utf-8");
			httpPost.setEntity(formEntity);
			
			if(Data.httpClient==null) return null;
			HttpResponse response = Data.httpClient.execute(httpPost);
			entity = response.getEntity();
			
			
			StringBuffer responseBuffer = null;
			if (entity != null) {
				// InputStreamReader uses the default charset; lines are joined without their line
				// breaks.
				irs = new InputStreamReader(entity.getContent());
				reader = new BufferedReader(irs, 8192);
				String line_temp = null;
				responseBuffer = new StringBuffer();
				while ((line_temp = reader.readLine()) != null) {
					// resultJsonBuffer stays null when the body has no lines, so an empty body
					// gives "".
					resultJsonBuffer = responseBuffer.append(line_temp);
				}
				irs.close();
			}
			
		} catch (ConnectException e) {
			// Connection, timeout, encoding, protocol and other I/O failures all return "", which
			// sendRequest treats as no reply.
			e.printStackTrace();
			return "";
		} catch (ConnectTimeoutException e){
			e.printStackTrace();
			return "";
		} catch (SocketTimeoutException e){
			e.printStackTrace();
			return "";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}finally{
			try{
				// Closes the content stream on every path; errors are ignored, including the case
				// where no entity was obtained.
				entity.getContent().close();
			}catch(Exception e){
			
			}
			 
		}
		
		if(resultJsonBuffer != null){
			resultMessage = resultJsonBuffer.toString();
		}
		
		return resultMessage;
	}

	/*******************************************************
	 * 功能： 发送报文，应答的UTF-8字节存入data.byteData 参数说明：arrMessage：报文 返回：0成功，-1无应答
	 ******************************************************/
	private int sendRequest(byte[] arrMessage, ResponseData data) {
		String reply = postServer(new String(arrMessage));
		// Null from postServer (no client) and "" (no reply or failure) both map to -1.
		if (reply == null || reply.equals("")) {
			return -1;
		}
		try {
			// The reply is stored as UTF-8 bytes so that requestServer can decode it with the same
			// charset.
			data.byteData = reply.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
		return 0;
	}

	/*******************************************************
	 * 功能： 发送初始化报文（订单、手机号、商户号、子商户号、支付类型） 参数说明：variableData：存储应答
	 ******************************************************/
	private int initialRequest(ResponseData variableData) {
		// payType 2 sends the 1.1 order string and every other type sends the standard one;
		// paytype is an int, so it goes in unescaped.
		String orders = AppConfig.payType == 2 ? AppConfig.ordersV1_1 : AppConfig.orders;
		String message = String.format(
				"{'opcode':'%s','orders':'%s','phone':'%s','merchantid':'%s','submerid':'%s','paytype':'%s'}",
				"010004", jsonEscape(orders), jsonEscape(AppConfig.phone),
				jsonEscape(AppConfig.merchantId), jsonEscape(AppConfig.subMerchantId),
				AppConfig.payType);
		return sendRequest(message.getBytes(), variableData);
	}

	// ------------------------Native C++函数声明---------------------

	private native int passwordEncrypt(byte[] message, int mode,
			ResponseData encryptData);

	/**
	 * Callers treat 0 as success and then read the Base64 text from base64Data.byteData.
	 */
	private native int getBase64(byte[] passwordArr, int len,
			ResponseData base64Data);

	/**
	 * Callers treat 0 as success and then read the decrypted bytes from configData.byteData.
	 */
	private native int resDecrypt(byte[] configByte, int len,
			ResponseData configData);

}
