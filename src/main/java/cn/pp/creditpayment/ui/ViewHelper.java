/*
 * Android view helpers. One replaces a ProgressDialog's layout with a custom loading view and
 * message; the other fills a TextView with lines, each led by an inline image.
 */
package cn.pp.creditpayment.ui;

import android.app.ProgressDialog;
import android.text.Html.ImageGetter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.pp.creditpayment.global.Tools;

/**
 * view 辅助类
 * 
 */
public class ViewHelper {
	public static void showLoading(ProgressDialog p, String content) {
		if (null == p) {
			return;
		}

		// A dialog already on screen is closed and shown again. The custom view is set only after
		// show(), since the ProgressDialog builds its default layout when first shown.
		if (p.isShowing()) {
			p.dismiss();
		}

		p.show();
		View view = LayoutInflater.from(p.getContext()).inflate(Tools.getResourceId(p.getContext(), "pp_loading_process_dialog_anim", 2), null);
		view.setBackgroundDrawable(p.getContext().getResources().getDrawable(Tools.getResourceId(p.getContext(), "pp_hints", 4)));
		// The inflated layout must contain this id; otherwise findViewById returns null and
		// setText throws.
		TextView textView = (TextView) view.findViewById(Tools.getResourceId(p.getContext(), "pp_process_dialog_text", 1));
		textView.setText(content);
		p.setContentView(view);
	}

	public static void setMultiText(TextView tv, String[] content, int imageId, ImageGetter imgGetter) {
		tv.setText(TextHelper.joinLines(content));
		// content must be non-null. For non-empty arrays the plain joined text is replaced below;
		// e.g. {"a","b"} becomes [img]a\n[img]b\n, with a trailing newline.
		if (0 == content.length) {
			return;
		}

		if (content.length == 1) {
			tv.setText(TextHelper.imageHtml(imageId, imgGetter));
			tv.append(content[0]);
		} else {
			for (int i = 0; i < content.length; i++) {
				if (i == 0) {
					tv.setText(TextHelper.imageHtml(imageId, imgGetter));
				} else {
					tv.append(TextHelper.imageHtml(imageId, imgGetter));
				}
				tv.append(content[i] + "\n");
			}
		}
	}
}
