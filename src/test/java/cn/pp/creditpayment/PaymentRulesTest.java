/*
 * Checks the individual rules and error branches the payment jobs rest on, from form validation
 * and focus to result dialogs, bank-stage errors, the success page's debt text and the SMS query.
 * Most tests still reach a real screen through a Host and the SDK entry, then call package-visible
 * methods and fields directly to hit branches the full jobs never take. The pure helpers (`Tools`,
 * `TextHelper`) are tested without a Host. `idle` runs the main looper so that work queued by
 * those direct calls has run before the dialog is read.
 */
package cn.pp.creditpayment;

import static cn.pp.creditpayment.Host.click;
import static cn.pp.creditpayment.Host.type;
import static cn.pp.creditpayment.Host.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import cn.pp.creditpayment.core.LoadingController;
import cn.pp.creditpayment.global.AppConfig;
import cn.pp.creditpayment.global.PPCreditInterface_v1_1;
import cn.pp.creditpayment.global.PayOrderInfo;
import cn.pp.creditpayment.global.Tools;
import cn.pp.creditpayment.ui.TextHelper;
import cn.pp.creditpayment.util.SmsContentObserver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules, branches and error paths that the payment jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {
    /**
     * Runs every task pending on the main looper without advancing its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void formChecksGiveTheirMessageAndFocus() throws Exception {
        Host host = new Host();
        UserMessageAct a = PaymentJobsTest.startQuickPay(host, "M1", PaymentJobsTest.PHONE);
        // The phone arrives pre-filled from PHONE; clearing it makes the first row truly
        // all-empty.
        a.phoneEdit.setText("");
        // The first row leaves everything empty and gets the general message. Each later row
        // breaks one field, with every field before it valid, so each row shows which message and
        // focus that one check gives. The last row only unticks the agreement.
        String[][] cases = {
            // card, ID, name, phone, ticked, message, field that gets the focus
            { "", "", "", "", "0", "各项信息均不能为空，请完成输入！", "bankcard_card_number" },
            { "", "11010519491231002X", "张三", "13800138000", "1", "银行卡号不能为空，请输入银行卡号！", "bankcard_card_number" },
            { "62220212", "11010519491231002X", "张三", "13800138000", "1", "银行卡号错误,请重新输入", "bankcard_card_number" },
            { "6222021234567890123", "110105194912310021", "张三", "13800138000", "1", "身份证号错误,请重新输入", "IDnumber" },
            { "6222021234567890123", "11010519491231002X", "", "13800138000", "1", "姓名不能为空，请输入开户姓名！", "realName" },
            { "6222021234567890123", "11010519491231002X", "张", "13800138000", "1", "姓名长度应为2-4个汉字", "realName" },
            { "6222021234567890123", "11010519491231002X", "Zhang", "13800138000", "1", "您输入的银行卡持卡人姓名有误，请重新输入！", "realName" },
            { "6222021234567890123", "11010519491231002X", "张三", "12800138000", "1", "手机号码不正确，请检查！", "phone_number" },
            { "6222021234567890123", "11010519491231002X", "张三", "13800138000", "0", "勾选我已阅读并同意《银行卡快捷支付服务协议》才能继续支付", null },
        };
        for (String[] c : cases) {
            a.cardNumberEdit.setText(c[0]);
            a.idNumberEdit.setText(c[1]);
            a.realNameEdit.setText(c[2]);
            a.phoneEdit.setText(c[3]);
            ((CheckBox) view(a, "pp_cb_bankcard_agreement")).setChecked(c[4].equals("1"));
            // Focus is captured first so that the agreement row, which names no field, can require
            // focus to stay where it was.
            View before = a.getWindow().getDecorView().findFocus();
            assertEquals(false, a.validateInput());
            idle();
            assertEquals(c[5], Host.dialogText());
            Host.press("确定");
            // The expected message doubles as the assertion text, so a failure names the row.
            assertEquals(c[5], c[6] == null ? before : view(a, "pp_ed_user_message_" + c[6]),
                    a.getWindow().getDecorView().findFocus());
        }
        ((CheckBox) view(a, "pp_cb_bankcard_agreement")).setChecked(true);
        // After the last row every field is valid; ticking the box is all that is left, and the
        // check then passes.
        assertTrue(a.validateInput());
    }

    @Test
    public void loadThatEndedAwayRunsAgainOnResume() throws Exception {
        Host host = new Host();
        // Hiding every opened screen's decor makes the initial screen look away when its load
        // finishes.
        host.onOpen = a -> a.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        PPCreditInterface_v1_1.startPayActivity(host.merchant, "orderno=M1&amount=12.50",
                PaymentJobsTest.PHONE, "M001", "", 1, "", 7);
        InitialAct initial = host.await(InitialAct.class);
        // `loader` is private and read by reflection, so renaming that field breaks this test.
        Field field = InitialAct.class.getDeclaredField("loader");
        field.setAccessible(true);
        LoadingController loader = (LoadingController) field.get(initial);
        // Waits until the loader has a finished load it has not acted on yet.
        host.await(() -> loader.loadPending);
        // While the screen is hidden, the finished load does not move on to the form.
        assertTrue(host.top() == initial);
        initial.getWindow().getDecorView().setVisibility(View.VISIBLE);
        // Once visible again, a pause and resume runs the pending load, which opens the form with
        // the order's amount.
        host.pauseAndResumeTop();
        assertEquals("12.50元", view(host.await(UserMessageAct.class), "pp_payAmt").getText().toString());
    }

    @Test
    public void creditScreenAsksForTheAgreementAndShowsAWrongCode() throws Exception {
        Host host = new Host();
        // The older credit entry point reaches the same credit screen as pay type 2.
        PPCreditInterface_v1_1.startPPCreditPayment_v1_1(host.merchant, "orderno=C1&amount=12.50",
                PaymentJobsTest.PHONE, "M001", "", "", 9);
        CreditUserAct c = host.await(CreditUserAct.class);
        click(c, "pp_bt_user_message_getAuthCode");
        // Without the tick, the code button only shows the credit agreement message and sends
        // nothing.
        assertEquals("勾选我已阅读并同意《PP信用支付服务协议》才能继续支付", Host.dialogText());
        Host.press("确定");
        ((CheckBox) view(c, "pp_cb_bankcard_agreement")).setChecked(true);
        click(c, "pp_bt_user_message_getAuthCode");
        host.await(() -> Host.dialog() != null);
        // Once the code dialog has opened, the button label switches to the retry text.
        assertEquals("重新获取验证码", c.authCodeButton.getText().toString());
        ((android.widget.EditText) shadowOf(Host.dialog()).getView()).setText("000000");
        Host.press("确定");
        host.await(() -> "短信验证码错误，请重新输入".equals(Host.dialogText()));
        // A rejected code leaves the credit balance at 0 and the credit screen on top.
        assertEquals(0, host.server.credit(PaymentJobsTest.PHONE));
        assertTrue(host.top() == c);
    }

    @Test
    public void toolsValidateCardPhoneAndIdCheckDigit() {
        Tools tools = new Tools();
        // The second argument picks the kind of check. Kind 4 (card) accepts 12 digits and rejects
        // 11 and 20.
        assertEquals(0, tools.validateInput("622202123456", 4));
        assertEquals(-1, tools.validateInput("62220212345", 4));
        assertEquals(-1, tools.validateInput("62220212345678901234", 4));
        // Kind 1 (phone) accepts a +86 prefix but rejects numbers starting 149; null is rejected
        // rather than thrown.
        assertEquals(0, tools.validateInput("+8615912345678", 1));
        assertEquals(-1, tools.validateInput("14912345678", 1));
        // Kind 0 (ID) takes an 18-digit number whose check digit is X in either case. It rejects a
        // wrong check digit and a month 13 (19491331).
        assertEquals(0, tools.validateInput("11010519491231002x", 0));
        assertEquals(0, tools.validateInput("11010519491231002X", 0));
        // A 15-digit ID has no check digit: 491231 passes as a date and 491331 fails.
        assertEquals(0, tools.validateInput("110105491231002", 0));
        assertEquals(-1, tools.validateInput("110105491331002", 0));
        assertEquals(-1, tools.validateInput("110105194912310021", 0));
        assertEquals(-1, tools.validateInput("11010519491331002x", 0));
        // Kind 2 rejects this 11-digit phone number.
        assertEquals(-1, tools.validateInput("13800138000", 2));
        assertEquals(-1, tools.validateInput(null, 1));
    }

    @Test
    public void resultDialogCodes() throws Exception {
        Host host = new Host();
        UserMessageAct a = PaymentJobsTest.startQuickPay(host, "M1", PaymentJobsTest.PHONE);
        // 2P2001 is not in the error list, so code -1 shows `resultInfo` unchanged.
        a.responseMessage.setResultInfo("卡号校验失败");
        a.responseMessage.setTranResult("2P2001");
        // Each code maps to its own message. None of them starts another activity, so the form
        // stays open.
        Object[][] cases = {
            { -1, "卡号校验失败" }, { -10, "网络异常，请稍后再试。" },
            { -11, "插件错误，数据解析失败！" }, { -3, "插件错误，请重新支付！" },
        };
        for (Object[] c : cases) {
            a.showResultDialog((Integer) c[0], false);
            assertEquals(c[1], Host.dialogText());
            Host.press("确定");
            assertNull(shadowOf(a).peekNextStartedActivityForResult());
        }
        // Card state 5 with code 0 gives the frozen-card message naming the card number, and the
        // form still stays.
        a.responseMessage.setCardState("5");
        a.responseMessage.setCardNumber("6222021234567890123");
        a.showResultDialog(0, false);
        assertEquals("添加银行卡已成功，但银行卡6222021234567890123 已冻结，请使用其他银行卡支付！", Host.dialogText());
        Host.press("确定");
        assertNull(shadowOf(a).peekNextStartedActivityForResult());

        // The init reply lists 2P6001 with content -2. While the list is empty, -1 falls back to
        // `resultInfo`. Once it is restored, the listed message is shown and confirming ends the
        // payment with -2.
        a.responseMessage.setTranResult("2P6001");
        // A copy is taken before clearing so that the same entries can be put back.
        ArrayList errors = new ArrayList(a.errorList);
        a.errorList.clear();
        a.showResultDialog(-1, false);
        assertEquals("卡号校验失败", Host.dialogText());
        Host.press("确定");
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
        a.errorList.addAll(errors);
        a.showResultDialog(-1, false);
        assertEquals("该订单已支付，请勿重复支付", Host.dialogText());
        Host.press("确定");
        host.await(() -> host.merchant.resultCode != 0);
        assertEquals(-2, host.merchant.resultCode);
        assertEquals("该订单已支付，请勿重复支付", host.merchant.result);
    }

    @Test
    public void bankStagesThenBankErrorsKeepTheBindPending() throws Exception {
        Host host = new Host();
        UserMessageAct a = PaymentJobsTest.startQuickPay(host, "M1", PaymentJobsTest.PHONE);
        // A card starting with 6225 is signed through the bank's own SMS stage, so its code
        // arrives from the bank sender right after Next.
        PaymentJobsTest.fillCard(a, "6225881234567890");
        click(a, "pp_confirm");
        host.await(() -> a.authCodeButton.getText().toString().startsWith("获取验证码（"));
        assertEquals("1065502010", host.lastSms()[1]);
        // The countdown starts at 60. After 59 seconds of looper time it shows 1, and one more
        // second restores the retry label and re-enables the button.
        assertEquals("获取验证码（60）", a.authCodeButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码（1）", a.authCodeButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取验证码", a.authCodeButton.getText().toString());
        assertTrue(a.authCodeButton.isEnabled());
        type(a, "pp_ed_user_message_authCode", host.lastCode());
        click(a, "pp_confirm");
        host.await(SuccessAct.class);

        // The field is forced visible so the test can see `handleRequestError` hide it again.
        a.authCodeEdit.setVisibility(View.VISIBLE);
        String[][] cases = { { "2P5028", "请先提交银行卡信息" }, { "2P5025", "银行验证未通过，请重新获取验证码" } };
        for (String[] c : cases) {
            // Cleared before each call, so the assertion proves the call itself sets the flag back
            // to true.
            a.bindPending = false;
            a.responseMessage.setTranResult(c[0]);
            a.handleRequestError(-1);
            idle();
            assertTrue(a.bindPending);
            assertEquals("1", a.requestMessage.getReqFlag());
            assertEquals(View.GONE, a.authCodeEdit.getVisibility());
            assertEquals(c[1], Host.dialogText());
            Host.press("确定");
        }
    }

    @Test
    public void smsSelectionForExactAndWildcardSenders() {
        // `Tools` needs a context; an activity built but not started is enough. The observer only
        // serves to hold the selection and its arguments.
        Tools tools = new Tools(Robolectric.buildActivity(Host.Merchant.class).get());
        SmsContentObserver o = new SmsContentObserver(null, null, null);
        // Commas separate senders, which are joined with "or". A star splits a sender into a
        // prefix and a suffix that must both match: "1065*88" gives "1065%" and "%88", and
        // "10655*" gives "10655%" and "%".
        String[][] cases = {
            { "95516,10086", " ((address=?) or (address=?))", "95516", "10086" },
            { "1065*88", " ((address like ? and address like ?))", "1065%", "%88" },
            { "95516,10655*", " ((address=?) or (address like ? and address like ?))", "95516", "10655%", "%" },
        };
        for (String[] c : cases) {
            tools.registerSmsObserver(c[0], o);
            assertEquals(c[1], o.selection);
            assertArrayEquals(java.util.Arrays.copyOfRange(c, 2, c.length), o.selectionArgs);
        }
    }

    @Test
    public void successPageDebtMessage() {
        // The balance is in fen with a thousands comma: -1,250 fen is a 12.50 debt, shown with the
        // 7 repay days set below. In the refund column, 0 is View.VISIBLE and 8 is View.GONE. Pay
        // type 1 hides the debt text whatever the balance.
        String[][] cases = {
            // payType, balance in fen, debt message (null: hidden), confirm label, refund shown
            { "2", "-1,250", "您当前欠款12.50P币（1P币=1元）请在未来7天留意来自PP钱包的还款短信！", "返回商户", "0" },
            { "2", "0", "您当前无欠款，下次支付可由PP钱包先替您付款", "确定", "8" },
            { "1", "-1,250", null, "确定", "8" },
        };
        for (String[] c : cases) {
            // `payType` is static, so each row sets it before building the screen, and the value
            // stays set after the test.
            AppConfig.payType = Integer.parseInt(c[0]);
            PayOrderInfo info = new PayOrderInfo();
            info.setBalance(c[1]);
            info.setRepayDays("7");
            info.setAmount("12.50");
            // The same order object serves as both the request and the response extra.
            Intent intent = new Intent().putExtra("bundle_check_phone_requestMessage", info)
                    .putExtra("bundle_check_phone_responseMessage", info)
                    .putExtra("bundle_myPaypalm_errorMessageList", new ArrayList<Object>());
            // `setup` takes the screen through create, start and resume, so its texts are final.
            SuccessAct s = Robolectric.buildActivity(SuccessAct.class, intent).setup().get();
            View debt = view(s, "pp_tv_debt_message");
            assertEquals(c[2], c[2] == null ? null : ((android.widget.TextView) debt).getText().toString());
            assertEquals(c[2] == null ? View.GONE : View.VISIBLE, debt.getVisibility());
            assertEquals(c[3], view(s, "pp_confirm").getText().toString());
            assertEquals(Integer.parseInt(c[4]), view(s, "pp_bt_refund").getVisibility());
        }
    }

    @Test
    public void parseCountReadsTheFullWidthBrackets() {
        // The number is read between full-width brackets, and text without them gives 0.
        // Non-digits inside the brackets throw NumberFormatException instead of returning 0.
        assertEquals(60, TextHelper.parseCount("获取验证码（60）"));
        assertEquals(0, TextHelper.parseCount("重新获取验证码"));
        try {
            TextHelper.parseCount("获取验证码（六十）");
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
