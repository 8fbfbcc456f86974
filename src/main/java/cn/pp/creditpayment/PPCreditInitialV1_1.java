/*
 * Entry screen of the v1.1 flow. It stores the order string, phone, merchant ids and pay type from
 * its intent into static AppConfig fields, then starts a LoadingController. If the launching
 * intent carries a result action, the action suffix is mapped to a PP_RESULT_PAYCODE code, set as
 * the activity result, and the activity finishes; onNewIntent does the same for later intents.
 * onPause, onSaveInstanceState and onRestoreInstanceState set the loader's isLoading flag.
 * onResume then restarts a load the loader has marked pending, unless the instance was rebuilt
 * from saved state.
 */
package cn.pp.creditpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;

import cn.pp.creditpayment.core.LoadingController;
import cn.pp.creditpayment.global.AppConfig;
import cn.pp.creditpayment.global.PPCreditInterface_v1_1;
import cn.pp.creditpayment.global.Tools;

/**
 * 插件v1.1初始页面
 */
public class PPCreditInitialV1_1 extends Activity {
	/**
	 * Set from the saved bundle; when true, onResume never restarts loading.
	 */
	private boolean wasDestroyed = false;
	private boolean paused = false;
	private LoadingController loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Tools.getResourceId(this, "pp_loading_process_dialog_anim", 2));
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		loader = new LoadingController(this);
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			// Any non-null action ends onCreate here, even an empty one, which neither sets a
			// result nor finishes.
			if (action != null) {
				if (!TextUtils.isEmpty(action)) {
					// Stays UNKNOWN unless the action ends with one of the three result suffixes.
					int resultCode = PPCreditInterface_v1_1.PP_RESULT_PAYCODE_UNKNOWN;
					if (action
							.endsWith("intent.action.result.success")) {
						resultCode = PPCreditInterface_v1_1.PP_RESULT_PAYCODE_OK;
					} else if (action
							.endsWith("intent.action.result.cancel")) {
						resultCode = PPCreditInterface_v1_1.PP_RESULT_PAYCODE_CANCEL;
					} else if (action
							.endsWith("intent.action.result.failed")) {
						resultCode = PPCreditInterface_v1_1.PP_RESULT_PAYCODE_ERROR;
					}
					setResult(resultCode,
							intent);
					finish();
				}
				return;
			}
		}

		// A recreated instance does not reload parameters or start the loader.
		if (savedInstanceState != null) {
			wasDestroyed = savedInstanceState.getBoolean("isDestroy", false);
			return;
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The order string goes into ordersV1_1, while the phone, merchant ids and pay type
			// share the common AppConfig fields.
			AppConfig.ordersV1_1 = bundle
					.getString("pp_bundle_orders");
			AppConfig.phone = bundle
					.getString("pp_bundle_phone");
			AppConfig.merchantId = bundle
					.getString("pp_bundle_merchant_id");
			AppConfig.subMerchantId = bundle
					.getString("pp_bundle_submer_id");
			AppConfig.payType = bundle
					.getInt("pp_bundle_pay_type");
			// Loading starts only when extras exist; with no extras, the screen stays up with
			// nothing started.
			loader.start();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String action = intent.getAction();
			// TextUtils.isEmpty covers both null and empty, so such intents leave the activity
			// running with no result set.
			if (!TextUtils.isEmpty(action)) {
				int resultCode = PPCreditInterface_v1_1.PP_RESULT_PAYCODE_UNKNOWN;
				if (action
						.endsWith("intent.action.result.success")) {
					resultCode = PPCreditInterface_v1_1.PP_RESULT_PAYCODE_OK;
				} else if (action
						.endsWith("intent.action.result.cancel")) {
					resultCode = PPCreditInterface_v1_1.PP_RESULT_PAYCODE_CANCEL;
				} else if (action
						.endsWith("intent.action.result.failed")) {
					resultCode = PPCreditInterface_v1_1.PP_RESULT_PAYCODE_ERROR;
				}
				setResult(resultCode,
						intent);
				finish();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Once paused, any later resume treats the loader as still loading.
		if (paused) {
			loader.isLoading = true;
		}
		// Restarts only a load the loader has flagged as pending. The dialog is dismissed and the
		// flag cleared first, so the next resume does not restart it again.
		if (loader.loadPending && loader.isLoading && !wasDestroyed) {
			if (loader.loadingDialog != null && loader.loadingDialog.isShowing()) {
				loader.loadingDialog.dismiss();
			}
			loader.loadPending = false;
			loader.restart();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		loader.isLoading = savedInstanceState.getBoolean("isLoading", true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isDestroy", true);
		// Always saved as true, and onRestoreInstanceState also defaults to true.
		loader.isLoading = true;
		outState.putBoolean("isLoading", loader.isLoading);
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loader.isLoading) {
			loader.isLoading = false;
		}
		// Released on every destroy, whether or not loading was ever started.
		loader.release();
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
			// Back skips super.onKeyDown, so the default back handling does not begin while
			// loading.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
