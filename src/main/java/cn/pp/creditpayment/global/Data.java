/*
 * Process-wide mutable settings: the server URL, which tests overwrite, the shared HTTP client
 * that LoadingController.start sets, and the SMS sender filter.
 */
package cn.pp.creditpayment.global;

import org.apache.http.client.HttpClient;

/**
 * 全局数据
 */
public class Data {
	public static String defaultPhoneInfo = "000000000000000";
	public static String serviceQq = "800012345";
	/**
	 * 支付服务器地址（设置项）；默认指向本机的替身服务器
	 */
	public static String serverUrl = "http://127.0.0.1:8080/creditpay";
	public static HttpClient httpClient;
	/**
	 * 验证码短信的发送号码，以逗号分隔，可含*通配
	 */
	public static String smsSenders = "95516,10655*";
}
