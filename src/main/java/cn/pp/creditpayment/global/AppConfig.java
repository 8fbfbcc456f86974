/*
 * Static payment parameters read across the SDK: orders, phone, merchant ids, and payType, which
 * chooses the page that opens.
 */
package cn.pp.creditpayment.global;

/**
 * 商户调用时传入的支付参数，由初始页面写入
 */
public class AppConfig {
	public static String orders;
	public static String ordersV1_1;
	public static String phone;
	public static String merchantId = "";
	public static String subMerchantId;
	/**
	 * 支付类型：1 快捷支付（InitialAct），2 信用支付（PPCreditInitialV1_1），3 话费支付
	 */
	public static int payType;
}
