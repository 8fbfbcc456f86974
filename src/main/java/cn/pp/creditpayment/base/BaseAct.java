/*
 * Base activity that requests a window feature before creation and installs a custom title bar
 * each time content is set. onCreate requests FEATURE_CUSTOM_TITLE unless a subclass calls
 * onCreateWithFeature with other flags instead. Each setContentView overload sets the content,
 * installs the title layout with Window.setFeatureInt, and then calls the subclass's initViews.
 * Launching activities and saving or restoring state catch exceptions and log them rather than
 * crash.
 */
package cn.pp.creditpayment.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import cn.pp.creditpayment.global.Tools;

/**
 * Activity基类,各个Activity可继承此类,便于修改通用的组件设置、配置等
 * 
 */
public abstract class BaseAct extends Activity {
	/**
	 * 初始化所有组件
	 */
	protected abstract void initViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreateWithFeature(savedInstanceState, Window.FEATURE_CUSTOM_TITLE);
	}

	protected void onCreateWithFeature(Bundle savedInstanceState, int features) {
		// requestWindowFeature has to happen before any content is added, so it runs ahead of
		// super.onCreate and any later setContentView.
		requestWindowFeature(features);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void setTitle(CharSequence title) {
		// This replaces the platform's title handling. Only the text view with id
		// android.R.id.title changes, and the call does nothing when the layout has no such view.
		TextView _title = (TextView) findViewById(android.R.id.title);
		if (_title != null) _title.setText(title);
	}

	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	public void setTitleColor(int color) {
		TextView _title = (TextView) findViewById(android.R.id.title);
		if (_title != null) _title.setTextColor(color);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The id from Tools.getResourceId becomes the custom title layout. setFeatureInt follows
		// super.setContentView because the window builds its title area when content is first set.
		int titlebarRightID = Tools.getResourceId(getApplicationContext(), "", 0);
		Window window = getWindow();
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titlebarRightID);
		afterContentSet();
		// initViews runs last, so subclass lookups by id can find views in both the content and
		// the title bar.
		initViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		int titlebarRightID = Tools.getResourceId(getApplicationContext(), "", 0);
		Window window = getWindow();
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titlebarRightID);
		afterContentSet();
		initViews();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		int titlebarRightID = Tools.getResourceId(getApplicationContext(), "", 0);
		Window window = getWindow();
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titlebarRightID);
		afterContentSet();
		initViews();
	}

	private void afterContentSet() {
		
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// State-saving errors are logged under the AndroidRuntime tag and dropped, so the
			// bundle may be incomplete.
			super.onSaveInstanceState(outState);
		} catch (Exception ex) {
			Log.e("AndroidRuntime", String.valueOf(ex.getMessage()));
		}
	}

	public void showUserInfo(View view) {
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		try {
			super.startActivity(intent);
		} catch (Exception e) {
			Log.e("AndroidRuntime", String.valueOf(e.getMessage()));
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		try {
			super.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			Log.e("AndroidRuntime", String.valueOf(e.getMessage()));
		}
	}
}
