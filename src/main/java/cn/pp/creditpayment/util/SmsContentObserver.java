/*
 * Fills a code input box from the newest inbox SMS each time the SMS store reports a change.
 * selection and selectionArgs are filled in from outside and narrow the inbox query; the first run
 * of 4 to 6 digits in the newest matching body becomes the box's text.
 */
package cn.pp.creditpayment.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听：收到名单内号码的短信后，把其中的数字验证码填入验证码输入框
 */
public class SmsContentObserver extends ContentObserver {
	public String selection;
	public String[] selectionArgs;
	private final Context context;
	private final EditText codeEdit;

	public SmsContentObserver(Context context, Handler handler, EditText codeEdit) {
		super(handler);
		this.context = context;
		this.codeEdit = codeEdit;
	}

	/**
	 * 结束registerSmsObserver拼接的查询条件（补上右括号）
	 */
	public void prepareSelection(StringBuffer stemString, StringBuffer phoneNumberList) {
		stemString.append(")");
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, selection, selectionArgs, "date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				// Takes the first run of 4 to 6 digits with no digit directly before or after it;
				// in "code 123456, ref 98765432" it finds 123456, and the 8-digit run can never
				// match.
				Matcher m = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)").matcher(cursor.getString(0));
				if (m.find()) {
					codeEdit.setText(m.group());
					// Moves the cursor to the end of the filled-in code.
					codeEdit.setSelection(codeEdit.length());
				}
			}
		} finally {
			cursor.close();
		}
	}
}
