package cn.pp.creditpayment;

import android.graphics.drawable.Drawable;
import android.text.Html.ImageGetter;

/**
 * Maps the img src of the hint lines, a drawable id in decimal (TextHelper.imageHtml), back to
 * the drawable.
 */
class HintImageGetter implements ImageGetter {
    final CreditUserAct activity;

    HintImageGetter(CreditUserAct act) {
        activity = act;
    }

    public Drawable getDrawable(String source) {
        Drawable drawable = activity.getResources().getDrawable(Integer.parseInt(source));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
