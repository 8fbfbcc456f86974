package cn.pp.creditpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pp.creditpayment.global.PPCreditInterface_v1_1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: a merchant app that starts a payment, run with Android's part done by Robolectric and
 * the stand-in payment server in place of PP's. It prints each screen's visible texts as it opens,
 * up to the first pay screen. Not part of the test command; run it with
 * mvn -q test -Dtest=PayExample -Dsurefire.failIfNoSpecifiedTests=false [-Dpp.payType=2]
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    public static class MerchantActivity extends Host.Merchant {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PPCreditInterface_v1_1.startPayActivity(this, "orderno=M1001&amount=12.50&orderinfo=会员月卡",
                    "13800138000", "M001", "", Integer.getInteger("pp.payType", 1), "", 1);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.i("merchant", "PP result " + resultCode + ": " + data.getStringExtra(PPCreditInterface_v1_1.PP_RESULT_BUNDLE_KEY));
        }
    }

    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i));
        }
    }

    @Test
    public void run() throws Exception {
        Host host = new Host(MerchantActivity.class);
        host.onOpen = a -> {
            System.out.println("== " + a.getClass().getSimpleName());
            print(a.getWindow().getDecorView());
        };
        host.await(() -> host.top() instanceof UserMessageAct || host.top() instanceof CreditUserAct);
    }
}
