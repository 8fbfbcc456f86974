/*
 * Runs each end-to-end payment job through the SDK's public entry `startPayActivity` from the
 * Host's merchant activity, then drives the opened screens by view id and checks both the screens
 * and the `resultCode` and `result` the merchant receives. The helpers chain in order:
 * `startQuickPay` opens the card form, `fillCard` fills it, `bindAndPay` walks the code request to
 * the success screen, and `payOnCredit` takes the credit path, where the code is typed into a
 * dialog. Each test builds its own Host.
 */
package cn.pp.creditpayment;

import static cn.pp.creditpayment.Host.click;
import static cn.pp.creditpayment.Host.type;
import static cn.pp.creditpayment.Host.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.pp.creditpayment.global.PPCreditInterface_v1_1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test a job, started the way a merchant starts the SDK, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * The same number is the payer passed to the SDK, the phone typed into the form and the key
     * for `credit(PHONE)`, so these checks all refer to one account.
     */
    static final String PHONE = "13800138000";
    /**
     * A 19-digit card number, inside the 12 to 19 digit range that the card checks in
     * PaymentRulesTest accept.
     */
    static final String CARD = "6222021234567890123";

    /**
     * Quick payment is pay type 1 with a fixed amount of 12.50, which the later screen and result
     * checks expect. An empty phone is used for a first payer; PHONE lets a later payment find the
     * card bound earlier. Returns the card form once it is on top.
     */
    static UserMessageAct startQuickPay(Host host, String orderNo, String phone) {
        PPCreditInterface_v1_1.startPayActivity(host.merchant, "orderno=" + orderNo
                + "&amount=12.50&orderinfo=会员充值", phone, "M001", "S01", 1, "", 7);
        return host.await(UserMessageAct.class);
    }

    /**
     * Fills all four fields and ticks the agreement, which is the only combination `validateInput`
     * accepts in PaymentRulesTest. The ID ends in X, a valid check digit, while the same number
     * ending in 1 fails.
     */
    static void fillCard(UserMessageAct a, String card) {
        type(a, "pp_ed_user_message_bankcard_card_number", card);
        type(a, "pp_ed_user_message_IDnumber", "11010519491231002X");
        type(a, "pp_ed_user_message_realName", "张三");
        type(a, "pp_ed_user_message_phone_number", PHONE);
        ((CheckBox) view(a, "pp_cb_bankcard_agreement")).setChecked(true);
    }

    /** A new card: Next, ask for PP's code, type it, Next again. */
    static SuccessAct bindAndPay(Host host, UserMessageAct a) {
        fillCard(a, CARD);
        click(a, "pp_confirm");
        // The code field only appears after the first Next, so the code button is pressed only
        // once it is visible.
        host.await(() -> a.authCodeEdit.getVisibility() == View.VISIBLE);
        // Counts messages before asking, so the wait below ends only when a new code has been
        // recorded and `lastCode` returns that code rather than an older one.
        int sent = host.server.sentSms.size();
        click(a, "pp_bt_user_message_getAuthCode");
        host.await(() -> host.server.sentSms.size() > sent);
        type(a, "pp_ed_user_message_authCode", host.lastCode());
        click(a, "pp_confirm");
        return host.await(SuccessAct.class);
    }

    /**
     * Pay type 2 opens the credit screen instead of the card form. Its phone field is disabled
     * because the phone comes from the merchant.
     */
    static SuccessAct payOnCredit(Host host) {
        PPCreditInterface_v1_1.startPayActivity(host.merchant,
                "orderno=C1&amount=12.50&orderinfo=话费充值", PHONE, "M001", "S01", 2, "", 9);
        CreditUserAct c = host.await(CreditUserAct.class);
        assertFalse(c.phoneInput.isEnabled());
        ((CheckBox) view(c, "pp_cb_bankcard_agreement")).setChecked(true);
        click(c, "pp_bt_user_message_getAuthCode");
        // On this screen the code is typed into a dialog holding an EditText, not into the form.
        host.await(() -> Host.dialog() != null);
        EditText code = (EditText) shadowOf(Host.dialog()).getView();
        code.setText(host.lastCode());
        Host.press("确定");
        return host.await(SuccessAct.class);
    }

    @Test
    public void quickPayWithNewCard() throws Exception {
        Host host = new Host();
        SuccessAct s = bindAndPay(host, startQuickPay(host, "M1", ""));
        // The success screen echoes the merchant's phone and order info, and shows the amount with
        // the 元 unit.
        assertEquals(PHONE, view(s, "pp_tv_pay_phone").getText().toString());
        assertEquals("会员充值", view(s, "pp_tv_pay_orderInfo").getText().toString());
        assertEquals("12.50元", view(s, "pp_tv_pay_orderAmt").getText().toString());
        click(s, "pp_confirm");
        host.await(() -> host.merchant.resultCode != 0);
        // 1 is the success code. Cancelling gives -4 and a failure gives -2 in the tests below.
        assertEquals(1, host.merchant.resultCode);
        assertEquals("PP快捷支付付款成功！支付金额：12.50元", host.merchant.result);
    }

    @Test
    public void quickPayWithBoundCardNeedsNoCode() throws Exception {
        Host host = new Host();
        // This first payment binds CARD to PHONE, which the second payment relies on.
        click(bindAndPay(host, startQuickPay(host, "M1", PHONE)), "pp_confirm");
        host.await(() -> host.merchant.resultCode == 1);
        // Reset to 0 so the next wait ends on the second payment's result, not the first one's.
        host.merchant.resultCode = 0;
        int smsSent = host.server.sentSms.size();

        UserMessageAct a = startQuickPay(host, "M2", PHONE);
        // The card form comes pre-filled with the bound card, and Next goes straight to the
        // success screen.
        assertEquals(CARD, view(a, "pp_ed_user_message_bankcard_card_number").getText().toString());
        click(a, "pp_confirm");
        click(host.await(SuccessAct.class), "pp_confirm");
        host.await(() -> host.merchant.resultCode != 0);
        assertEquals(1, host.merchant.resultCode);
        // An unchanged count proves the bound card was paid without any SMS code.
        assertEquals(smsSent, host.server.sentSms.size());
    }

    @Test
    public void creditPayLeavesDebtAndReturnsToMerchant() throws Exception {
        Host host = new Host();
        SuccessAct s = payOnCredit(host);
        // The day count in this text comes from the order's repay days (7 in
        // successPageDebtMessage).
        assertEquals("您当前欠款12.50P币（1P币=1元）请在未来30天留意来自PP钱包的还款短信！",
                view(s, "pp_tv_debt_message").getText().toString());
        // 12.50 yuan is 1250 fen, and a debt shows as a negative balance: 0 - 1250 = -1250.
        assertEquals(-1250, host.server.credit(PHONE));
        click(s, "pp_confirm");
        host.await(() -> host.merchant.resultCode != 0);
        assertEquals(1, host.merchant.resultCode);
        assertEquals("PP信用支付付款成功！支付金额：12.50元", host.merchant.result);
    }

    @Test
    public void repayingTheDebtByCardClearsIt() throws Exception {
        Host host = new Host();
        // The refund button on the credit success screen opens the card form, so the debt is
        // repaid through a card payment.
        click(payOnCredit(host), "pp_bt_refund");
        click(bindAndPay(host, host.await(UserMessageAct.class)), "pp_confirm");
        host.await(() -> host.merchant.resultCode != 0);
        assertEquals(1, host.merchant.resultCode);
        assertEquals("PP信用支付付款成功！支付金额：12.50元", host.merchant.result);
        // Repaying 1250 fen brings -1250 back to 0.
        assertEquals(0, host.server.credit(PHONE));
    }

    @Test
    public void backThenConfirmCancels() throws Exception {
        Host host = new Host();
        UserMessageAct a = startQuickPay(host, "M1", PHONE);
        // Back does not leave at once: it asks for confirmation, and confirming ends the payment
        // with -4.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("操作尚未完成，确定放弃？", Host.dialogText());
        Host.press("确定");
        host.await(() -> host.merchant.resultCode != 0);
        assertEquals(-4, host.merchant.resultCode);
        assertEquals("取消PP支付！", host.merchant.result);
    }

    @Test
    public void failedInitReturnsTheServersReason() throws Exception {
        Host host = new Host();
        // The merchant id is empty, so initialisation fails. The server's reason is first shown in
        // a dialog, then passed to the merchant with -2.
        PPCreditInterface_v1_1.startPayActivity(host.merchant, "orderno=M1&amount=12.50", PHONE, "", "", 1, "", 7);
        host.await(() -> Host.dialog() != null);
        assertEquals("商户号不能为空", Host.dialogText());
        Host.press("确定");
        host.await(() -> host.merchant.resultCode != 0);
        assertEquals(-2, host.merchant.resultCode);
        assertEquals("商户号不能为空", host.merchant.result);
    }

    @Test
    public void agreementOpensAndBackKeepsTheForm() throws Exception {
        Host host = new Host();
        UserMessageAct a = startQuickPay(host, "M1", PHONE);
        type(a, "pp_ed_user_message_bankcard_card_number", CARD);
        click(a, "pp_tv_bankcard_agreement");
        click(host.await(BankcardAgreement.class), "pp_back");
        // The same instance is returned, meaning the form was not recreated, so the typed card
        // number is still there.
        assertTrue(host.await(UserMessageAct.class) == a);
        assertEquals(CARD, view(a, "pp_ed_user_message_bankcard_card_number").getText().toString());
        assertFalse(a.authResultFailed);
    }

    @Test
    public void smsFromListedSenderFillsTheCode() throws Exception {
        Host host = new Host();
        UserMessageAct a = startQuickPay(host, "M1", PHONE);
        fillCard(a, CARD);
        click(a, "pp_confirm");
        host.await(() -> a.authCodeEdit.getVisibility() == View.VISIBLE);
        click(a, "pp_bt_user_message_getAuthCode");
        host.await(() -> a.smsObserver != null);
        // A message from a sender not on the list must not fill the code field.
        host.receiveSms("10086", "您的验证码为111111");
        assertEquals("", a.authCodeEdit.getText().toString());
        String[] sms = host.lastSms();
        // The last recorded message is replayed with its own sender and text, which does fill the
        // code.
        host.receiveSms(sms[1], sms[2]);
        assertEquals(host.lastCode(), a.authCodeEdit.getText().toString());
    }

    @Test
    public void recreatedPayScreenFailsThePayment() throws Exception {
        Host host = new Host();
        startQuickPay(host, "M1", PHONE);
        // A recreated pay screen is not restored: it ends the payment with -2 and the plugin-error
        // message.
        host.recreateTop();
        host.await(() -> host.merchant.resultCode != 0);
        assertEquals(-2, host.merchant.resultCode);
        assertEquals("插件错误，请重新支付！", host.merchant.result);
    }
}
