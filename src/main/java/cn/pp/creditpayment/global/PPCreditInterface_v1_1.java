/*
 * Launches the payment screen for a result from a calling activity. Both methods build an explicit
 * Intent to a class in cn.pp.creditpayment and pack order, phone, merchant and sub-merchant
 * strings plus a pay type into its extras under fixed pp_bundle_ keys. They then call
 * startActivityForResult with the caller's request code.
 */
package cn.pp.creditpayment.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * PP信用支付调用接口
 * 
 */
public class PPCreditInterface_v1_1 {
	/**
	 * 支付回传值定义
	 */
	public final static int PP_RESULT_PAYCODE_OK = 1;
	public final static int PP_RESULT_PAYCODE_ERROR = -2;
	public final static int PP_RESULT_PAYCODE_UNKNOWN = -3;
	public final static int PP_RESULT_PAYCODE_CANCEL = -4;
	public final static String PP_RESULT_BUNDLE_KEY = "pp_result";
	public static int sourceType = 0;
	
	/********************************************************************
		功能描述	：调用PP支付界面
		输入参数	：
					context：启动支付界面的Activity
					orders：支付相关订单信息
					phone：下单手机号码
					merchantId：商家ID
					subMerId：子商家ID
					payType：支付类型
					sign：签名（未使用）
					resultCode：startActivityForResult的请求码
		输出参数	：无 
		返 回 值	：无 
	*********************************************************************/
	public static void startPayActivity(Context context, String orders, String phone, String merchantId, 
										String subMerId, int payType, String sign, int resultCode) {
		// context must be an Activity, since the launch casts it; any other Context ends in
		// ClassCastException after the intent is built.
		Intent initial = new Intent();
		Bundle bundle = new Bundle();

		// payType picks the target: 1 opens InitialAct and 2 opens PPCreditInitialV1_1. 3 or any
		// other value returns without launching, so no result ever arrives.
		switch (payType) {
		case 1:
			initial.setClassName(context, "cn.pp.creditpayment.InitialAct");
			break;
		case 2:
			initial.setClassName(context, "cn.pp.creditpayment.PPCreditInitialV1_1");
			break;
		case 3:
			return;
		default:
			return;
		}

		// These key names must match what the launched activity reads; sign is not placed in the
		// bundle.
		bundle.putString("pp_bundle_orders", orders);
		bundle.putString("pp_bundle_phone", phone);
		bundle.putString("pp_bundle_merchant_id", merchantId);
		bundle.putString("pp_bundle_submer_id", subMerId);
		bundle.putInt("pp_bundle_pay_type", payType);
		initial.putExtras(bundle);
		((Activity) context).startActivityForResult(initial, resultCode);
	}
	
	/********************************************************************
		功能描述	：调用PP支付界面（支付类型固定为2）
		输入参数	：
					context：启动支付界面的Activity
					orders：支付相关订单信息
					phone：下单手机号码
					merchantId：商家ID
					subMerId：子商家ID
					sign：签名（未使用）
					resultCode：startActivityForResult的请求码
		输出参数	：无 
		返 回 值	：无 
	*********************************************************************/
	public static void startPPCreditPayment_v1_1(Context context, String orders, String phone, String merchantId, 
											String subMerId, String sign, int resultCode) {
		Intent initial = new Intent();
		Bundle bundle = new Bundle();

		// Equivalent to startPayActivity with payType 2, except no value can skip the launch;
		// context must likewise be an Activity.
		initial.setClassName(context, "cn.pp.creditpayment.PPCreditInitialV1_1");

		bundle.putString("pp_bundle_orders", orders);
		bundle.putString("pp_bundle_phone", phone);
		bundle.putString("pp_bundle_merchant_id", merchantId);
		bundle.putString("pp_bundle_submer_id", subMerId);
		bundle.putInt("pp_bundle_pay_type", 2);
		initial.putExtras(bundle);
		((Activity) context).startActivityForResult(initial, resultCode);
	}
}
