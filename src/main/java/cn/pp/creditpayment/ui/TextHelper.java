/*
 * Static text helpers: an inline image as Spanned HTML, newline joining of string arrays, and
 * reading the number inside full-width brackets.
 */
package cn.pp.creditpayment.ui;

import android.text.Html;
import android.text.Html.ImageGetter;

/**
 * 文本辅助类
 * 
 */
public class TextHelper {
	public static CharSequence imageHtml(int id, ImageGetter imgGetter) {
		// The ImageGetter receives the id as the src text, e.g. "42", and must map it back to a
		// Drawable.
		CharSequence html = Html
				.fromHtml("<img src='"	+ id + "' align='middle'/>", imgGetter, null);
		return html;
	}
	
	/**
	 * 将数组字符串拼接
	 * @param lines 要拼接的字符串
	 * @return　以换行符拼接后的字符串
	 */
	public static String joinLines(String[] lines) {
		String str = "";
		if (null == lines || 0 == lines.length) {
			return str;
		}
		
		// Example: {"a","b","c"} gives "a\nb\nc" with no trailing newline; a single element is
		// returned as is.
		if (lines.length == 1) {
			str = lines[0];
		} else {
			for (int i = 0; i < lines.length; i++) {
				if (i < lines.length - 1) {
					str += lines[i] + "\n";
				} else {
					str += lines[i];
				}
			}
		}
		return str;
	}
	
	/**
	 * 截取全角括号里的数字
	 */
	public static int parseCount(String text)
	{
		// Example: "待办（12）" yields 12, and text without "（" yields 0; null text or non-digits
		// inside the brackets throw.
		String[] arr = text.split("（");
		String[] arr2 = { "0","0" };
		
		if ( null != arr && arr.length > 1 )
			arr2 = arr[1].split("）");
		
		return Integer.parseInt( arr2[0] );
	}
}
