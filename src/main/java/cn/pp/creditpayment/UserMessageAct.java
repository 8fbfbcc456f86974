/*
 * Collects bank card, ID, name, phone and an optional SMS code for a card payment, checks them
 * locally, then runs a chain of JSON server requests that look up, bind and prepare the card for
 * payment. Its input comes from the request and response PayOrderInfo objects in the launching
 * intent. prefillFromRequest can fill the form from a card the server already knows, which sets
 * cardPrefilled and shortens validation. The validation and request methods report outcomes by
 * posting messages to handler. The flags cardPrefilled, authCodeRequired, bindPending,
 * authResultFailed and fallbackStarted are shared across these steps, and the text watchers reset
 * them through onInputChanged.
 */
package cn.pp.creditpayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.creditpayment.global.AppConfig;
import cn.pp.creditpayment.global.PayOrderInfo;
import cn.pp.creditpayment.global.Tools;
import cn.pp.creditpayment.util.SmsContentObserver;
import cn.pp.creditpayment.ui.TextHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageAct extends Activity implements View.OnClickListener {
    /**
     * Server reply state, read from the intent and then overwritten by each request method
     * (tranresult, resultinfo and per-request fields); later steps and showResultDialog read it.
     */
    PayOrderInfo responseMessage;
    /**
     * Outgoing request state; each request method sets its opcode and fields here before building
     * its JSON string.
     */
    PayOrderInfo requestMessage;

    /**
     * Values captured by validateInput or prefillFromRequest; the watchers pass them to
     * onInputChanged, which compares their lengths with the edited text.
     */
    String idNumber;
    EditText idNumberEdit;
    String realName;
    EditText realNameEdit;
    String phone;
    EditText phoneEdit;
    String cardNumber;
    private String authCode;
    EditText cardNumberEdit;
    EditText authCodeEdit;

    private LinearLayout agreementLayout;
    Button authCodeButton;
    Button nextButton;

    /**
     * Set when a child screen returns authcode false in onActivityResult; the next button then
     * shows message instead of binding, and any edit clears it.
     */
    boolean authResultFailed;
    /**
     * True when prefillFromRequest filled card, ID and name from the server reply; validateInput
     * then skips every field check except the SMS code rules.
     */
    boolean cardPrefilled;
    /**
     * When true, validateInput reads and checks the SMS code field; processCheckResult sets it
     * when the sign-state reply flags SMS or extra verification.
     */
    private boolean authCodeRequired;
    /**
     * Marks that a sign-state check has already passed; any later edit resets the form to its
     * unverified layout.
     */
    boolean bindPending;
    /**
     * Set by handleRequestError before it reruns bindTask; processCheckResult then stops right
     * after a successful sign-state check.
     */
    boolean fallbackStarted;

    private CheckBox agreementCheckBox;
    private TextView agreementText;

    private BindTask bindTask;

    /**
     * Last error text; the next button shows it while authResultFailed is set, and
     * showResultDialog overwrites it.
     */
    String message;

    Dialog dialog;
    ProgressDialog progressDialog;

    private int authCodeButtonId;
    private int confirmButtonId;
    private int agreementLinkId;
    private boolean wasRestored;
    /**
     * Error entries from the intent, handed to tools.fillFromResponses when a request returns -1.
     */
    ArrayList errorList;
    Tools tools;

    Handler handler;

    public SmsContentObserver smsObserver;
    Runnable countdownTask;

    public UserMessageAct() {
        cardNumber = "";
        phone = "";
        idNumber = "";
        realName = "";
        authCode = "";
        message = "";
        authResultFailed = false;
        cardPrefilled = false;
        authCodeRequired = false;
        bindPending = false;
        fallbackStarted = false;
        wasRestored = false;
        countdownTask = new CountdownTask(this);
        handler = new MessageHandler(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Tools.getResourceId(this, "pp_user_message", 2));
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        Bundle bundle = getIntent().getExtras();
        // Both order objects must be read before initViews, which writes the amount from
        // responseMessage.
        requestMessage = (PayOrderInfo) bundle.getSerializable("bundle_check_phone_requestMessage");
        responseMessage = (PayOrderInfo) bundle.getSerializable("bundle_check_phone_responseMessage");
        errorList = (ArrayList) bundle.getSerializable("bundle_myPaypalm_errorMessageList");
        initViews();
        restoreInput();
        // Listeners are attached only after restoreInput, so the setText calls made while
        // prefilling never reach onInputChanged.
        setListeners();
        authCodeButton.setEnabled(true);
        // A saved state exists only when the activity is being recreated; the isDestroy flag then
        // ends the payment with a failure after the views are built.
        if (savedInstanceState != null) {
            wasRestored = savedInstanceState.getBoolean("isDestroy", false);
            if (wasRestored) {
                tools.startInitialActivity("intent.action.result.failed", "插件错误，请重新支付！");
                return;
            }
        }
    }

    protected void onResume() {
        super.onResume();
        if (!authCodeEdit.getText().equals(""))
            authCodeEdit.setSelection(authCodeEdit.getText().length());
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // a recreated activity aborts the payment in onCreate
        outState.putBoolean("isDestroy", true);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
        // Dropping the SMS observer stops it reacting while the screen is not visible.
        if (smsObserver != null)
            getContentResolver().unregisterContentObserver(smsObserver);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 is handled; with no returned intent nothing changes.
        if (data != null)
            switch (resultCode) {
                case 2:
                    Bundle bundle = data.getExtras();
                    // A false or missing authcode flag turns the SMS step off: the code field and
                    // button are hidden and the returned message is kept for the next button.
                    if (!bundle.getBoolean("authcode", false)) {
                        authResultFailed = true;
                        authCodeRequired = false;
                        bindPending = false;
                        authCodeEdit.setText("");
                        authCodeEdit.setVisibility(View.GONE);
                        authCodeButton.setVisibility(View.GONE);
                        message = bundle.getString("message");
                    }
                    // back picks the field to focus, using the same 1 to 5 indices as focusField.
                    focusField(bundle.getInt("back"));
                    break;
            }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            // The back key is consumed here so the exit confirmation replaces the default finish.
            case KeyEvent.KEYCODE_BACK:
                tools.confirmExitOrFinish(dialog, true, -4);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setListeners() {
        agreementText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        authCodeButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new PhoneWatcher(this));
        cardNumberEdit.addTextChangedListener(new CardNumberWatcher(this));
        idNumberEdit.addTextChangedListener(new IdNumberWatcher(this));
        realNameEdit.addTextChangedListener(new RealNameWatcher(this));
    }

    public void restoreInput() {
        // AppConfig.phone is applied first; prefillFromRequest may then replace it with the
        // request's phone.
        if (AppConfig.phone != null && !AppConfig.phone.equals(""))
            phoneEdit.setText(AppConfig.phone);
        prefillFromRequest();
    }

    private void initViews() {
        // tools must exist before the rest of this method, which uses it for the back button and
        // the service phone.
        tools = new Tools(this);
        ((TextView) findViewById(Tools.getResourceId(this, "pp_payAmt", 1))).
                setText(responseMessage.getAmount() + "元");
        agreementLayout = (LinearLayout) findViewById(Tools.getResourceId(this, "pp_layout_agreement", 1));
        authCodeButtonId = Tools.getResourceId(this, "pp_bt_user_message_getAuthCode", 1);
        confirmButtonId = Tools.getResourceId(this, "pp_confirm", 1);
        cardNumberEdit = (EditText) findViewById(Tools.getResourceId(this, "pp_ed_user_message_bankcard_card_number", 1));
        phoneEdit = (EditText) findViewById(Tools.getResourceId(this, "pp_ed_user_message_phone_number", 1));
        idNumberEdit = (EditText) findViewById(Tools.getResourceId(this, "pp_ed_user_message_IDnumber", 1));
        realNameEdit = (EditText) findViewById(Tools.getResourceId(this, "pp_ed_user_message_realName", 1));
        authCodeEdit = (EditText) findViewById(Tools.getResourceId(this, "pp_ed_user_message_authCode", 1));
        nextButton = (Button) findViewById(confirmButtonId);
        nextButton.setText("下一步");
        authCodeButton = (Button) findViewById(authCodeButtonId);
        // The SMS code controls start hidden; onInputChanged hides them again whenever the form is
        // reset.
        authCodeEdit.setVisibility(View.GONE);
        authCodeButton.setVisibility(View.GONE);
        agreementLinkId = Tools.getResourceId(this, "pp_tv_bankcard_agreement", 1);
        agreementText = (TextView) findViewById(agreementLinkId);
        tools.bindBackButton(dialog, true, false);
        tools.showServicePhone();
        agreementCheckBox = (CheckBox) findViewById(Tools.getResourceId(this, "pp_cb_bankcard_agreement", 1));
        // One non-cancelable progress dialog is reused for each server step, so it cannot be
        // dismissed by the user mid-request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new ProgressDismissListener(this));
    }

    public void onClick(View v) {
        // Opening the agreement also stops the SMS observer while the user is on that screen.
        if (v.getId() == agreementLinkId) {
            Intent intent = new Intent();
            intent.setClass(this, BankcardAgreement.class);
            startActivityForResult(intent, 0);
            if (smsObserver != null)
                getContentResolver().unregisterContentObserver(smsObserver);
            return;
        }
        if (v.getId() == authCodeButtonId) {
            // Disabling the button before AuthCodeTask starts blocks a second request while one is
            // running.
            authCodeButton.setEnabled(false);
            tools.showVerifyingProgress(dialog, progressDialog);
            if (smsObserver != null)
                getContentResolver().unregisterContentObserver(smsObserver);
            (new AuthCodeTask(this)).start();
            return;
        }
        if (v.getId() == confirmButtonId) {
            nextButton.setEnabled(false);
            progressDialog.setMessage("正在进行信息校验，请稍后...");
            tools.showVerifyingProgress(dialog, progressDialog);
            // A failed auth result from onActivityResult skips the server: the stored message is
            // shown and the progress dialog closed.
            if (authResultFailed) {
                tools.showMessageDialog(dialog, message);
                progressDialog.dismiss();
            } else {
                // A new BindTask is made per click and kept in bindTask so handleRequestError can
                // run it again.
                bindTask = new BindTask(this);
                bindTask.start();
            }
        }
    }

    private void prefillFromRequest() {
        if (requestMessage.getPhone() != null && !requestMessage.getPhone().equals("")) {
            phoneEdit.setText(requestMessage.getPhone());
            phone = phoneEdit.getText().toString();
            phoneEdit.setSelection(phone.length());
        }
        // A card index with card state 1 means the server holds a usable card; its number, ID and
        // name fill the form, the agreement is hidden and focus moves to the SMS code.
        if (responseMessage.getCardIndex() != null && responseMessage.getCardState().equals("1")) {
            cardNumberEdit.setText(responseMessage.getCardNumber());
            idNumberEdit.setText(responseMessage.getIdNumber());
            realNameEdit.setText(responseMessage.getAccountName());
            cardPrefilled = true;
            cardNumber = cardNumberEdit.getText().toString();
            idNumber = idNumberEdit.getText().toString();
            realName = realNameEdit.getText().toString();
            cardNumberEdit.setSelection(cardNumber.length());
            idNumberEdit.setSelection(idNumberEdit.length());
            realNameEdit.setSelection(realNameEdit.length());
            authCodeEdit.requestFocus();
            agreementLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any edit clears authResultFailed. The form resets when a prefilled field changes length or a
     * sign check has passed; for example a 16-digit prefilled card edited to 15 digits clears
     * card, ID, name and code. field is not read, and original is used only for its length.
     */
    final void onInputChanged(EditText field, Editable s, String original) {
        authResultFailed = false;
        if (cardPrefilled && s.length() != original.length() || bindPending) {
            // Clearing the fields fires their watchers again; with s empty those nested calls skip
            // the clearing and only reset flags, so the clearing runs once.
            if (s.length() > 0)
                if (cardPrefilled) {
                    cardNumberEdit.setText("");
                    idNumberEdit.setText("");
                    realNameEdit.setText("");
                    authCodeEdit.setText("");
                } else {
                    authCodeEdit.setText("");
                }
            cardPrefilled = false;
            authCodeRequired = false;
            bindPending = false;
            agreementLayout.setVisibility(View.VISIBLE);
            authCodeEdit.setVisibility(View.GONE);
            authCodeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Packs the text and the field index into message and posts it to handler; indices follow
     * focusField, with 10 used for the agreement box.
     */
    final void sendErrorMessage(Bundle bundle, Message message, String text, int focusIndex) {
        bundle.putString("text", text);
        bundle.putInt("requestFocus", focusIndex);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Indices 1 to 5 map to card, ID, name, phone and SMS code; any other value, such as 10,
     * leaves focus where it is.
     */
    void focusField(int index) {
        switch (index) {
            case 1:
                cardNumberEdit.requestFocus();
                break;

            case 2:
                idNumberEdit.requestFocus();
                break;

            case 3:
                realNameEdit.requestFocus();
                break;

            case 4:
                phoneEdit.requestFocus();
                break;

            case 5:
                authCodeEdit.requestFocus();
                break;
        }
    }

    final void startCountdown() {
        // The label is reset to a 60-second count just before parsing, so count is read from this
        // fresh label.
        authCodeButton.setText("获取验证码（60）");
        int count = TextHelper.parseCount(authCodeButton.getText().toString());
        // With no count left the button is re-enabled only when the phone passes
        // tools.validateInput type 1 with result 0.
        if (count <= 0) {
            if (tools.validateInput(phoneEdit.getText().toString(), 1) == 0)
                setAuthCodeEnabled(true);
        } else {
            setAuthCodeEnabled(false);
            // Removing any pending countdownTask first keeps two countdowns from being queued at
            // once.
            handler.removeCallbacks(countdownTask);
            handler.postDelayed(countdownTask, 1000L);
        }
    }

    public void setAuthCodeEnabled(boolean verified) {
        // true shows the get-again text and enables the button; false only disables it and keeps
        // the current label.
        if (verified) {
            authCodeButton.setText(getText(Tools.getResourceId(this, "pp_get_authcode_again", 3)));
            authCodeButton.setEnabled(true);
        } else {
            authCodeButton.setEnabled(false);
        }
    }

    /**
     * Returns true when input may be sent; on the first failed check it posts code 110004 with the
     * text and field index and returns false, so only one problem is reported at a time.
     */
    final boolean validateInput() {
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        message.what = 110004;
        if (authCodeRequired)
            authCode = authCodeEdit.getText().toString();
        // Prefilled cards skip every field check and the agreement box; only the SMS code rules
        // apply to them.
        if (!cardPrefilled) {
            cardNumber = cardNumberEdit.getText().toString();
            phone = phoneEdit.getText().toString();
            idNumber = idNumberEdit.getText().toString();
            realName = realNameEdit.getText().toString();
            // All four empty gives one combined message; otherwise empty fields are reported in
            // card, ID, name, phone order.
            if (cardNumber.equals("") && phone.equals("") && idNumber.equals("") && realName.equals("")) {
                sendErrorMessage(bundle, message, "各项信息均不能为空，请完成输入！", 1);
                return false;
            }
            if (cardNumber.equals("")) {
                sendErrorMessage(bundle, message, "银行卡号不能为空，请输入银行卡号！", 1);
                return false;
            }
            if (idNumber.equals("")) {
                sendErrorMessage(bundle, message, "身份证号不能为空,请输入开户身份证号！", 2);
                return false;
            }
            if (realName.equals("")) {
                sendErrorMessage(bundle, message, "姓名不能为空，请输入开户姓名！", 3);
                return false;
            }
            if (phone.equals("")) {
                sendErrorMessage(bundle, message, "手机号不能为空，请输入手机号码！", 4);
                return false;
            }
            if (authCodeRequired && authCode.equals("")) {
                sendErrorMessage(bundle, message, "短信验证码不能为空，请输入短信验证码！", 5);
                return false;
            }
            if (tools.validateInput(cardNumber, 4) != 0) {
                sendErrorMessage(bundle, message, "银行卡号错误,请重新输入", 1);
                return false;
            }
            // idNumber is non-empty here. A non-digit last character is replaced with lowercase x,
            // so an ID ending in X is validated and sent ending in x.
            String idLastNum = idNumber.substring(idNumber.length() - 1, idNumber.length());
            boolean hasLetter = idLastNum.matches("[^0-9]");
            if (hasLetter)
                idNumber = idNumber.substring(0, idNumber.length() - 1) + "x";
            if (tools.validateInput(idNumber, 0) != 0) {
                sendErrorMessage(bundle, message, "身份证号错误,请重新输入", 2);
                return false;
            }
            // Only the lower bound of two characters is enforced here.
            if (realName.length() < 2) {
                sendErrorMessage(bundle, message, "姓名长度应为2-4个汉字", 3);
                return false;
            }
            boolean flag = true;
            int j = realName.length();
            // Each character must lie from U+4E00 up to but not including U+9FFF, so 张三 passes
            // while Li or 张3 fail.
            for (int k = 0; k < j; k++) {
                char c = realName.charAt(k);
                if (c < '一' || c >= '\u9FFF') {
                    flag = false;
                    break;
                }
            }

            if (!flag) {
                sendErrorMessage(bundle, message, "您输入的银行卡持卡人姓名有误，请重新输入！", 3);
                return false;
            }
            if (tools.validateInput(phone, 1) != 0) {
                sendErrorMessage(bundle, message, "手机号码不正确，请检查！", 4);
                return false;
            }
            // The agreement message uses index 10, which focusField ignores.
            if (!agreementCheckBox.isChecked()) {
                String checkAgree = "勾选" + getText(Tools.getResourceId(this, "pp_read_agree", 3))
                        + getText(Tools.getResourceId(this, "pp_bankcard_agreement", 3)) + "才能继续支付";
                sendErrorMessage(bundle, message, checkAgree, 10);
                return false;
            }
        } else
            if (authCodeRequired && authCode.equals("")) {
                sendErrorMessage(bundle, message, "短信验证码不能为空，请输入短信验证码！", 5);
                return false;
            }
        // Codes of 4 or 6 characters pass for both typed and prefilled cards: 123456 passes, 12345
        // fails.
        if (authCodeRequired && authCode.length() != 4 && authCode.length() != 6) {
            sendErrorMessage(bundle, message, "短信验证码不正确，短信验证码应为4位数字！", 5);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Queries bank cards, copies the checked card, ID and name into the request with card type 0
     * and blank bank type and code, then asks for card info; any nonzero result is posted through
     * sendResult and false returned.
     */
    final boolean prepareBinding() {
        int i = tools.queryBankCards(requestMessage, responseMessage);
        if (i != 0) {
            sendResult(i, false);
            return false;
        }
        requestMessage.setCardNumber(cardNumber);
        requestMessage.setIdNumber(idNumber);
        requestMessage.setAccountName(realName);
        requestMessage.setBankType("");
        requestMessage.setCardType("0");
        requestMessage.setAuthCode("");
        int j = requestCardInfo();
        if (j != 0) {
            sendResult(j, false);
            return false;
        }
        return true;
    }

    final void processCheckResult() {
        // A zero sign-state result sets bindPending; with neither SMS nor extra verification
        // flagged it goes straight to showPayCard, otherwise it requires the SMS code. Any nonzero
        // result is posted through sendResult.
        int i = tools.querySignState(requestMessage, responseMessage);
        if (i == 0) {
            bindPending = true;
            // After a fallback rerun the flow stops here, with bindPending set, without repeating
            // the later steps.
            if (fallbackStarted)
                return;
            if (responseMessage.getPaypalSmsSend().equals("0") && responseMessage.getExtraVerifyFlag().equals("0")) {
                showPayCard();
            } else {
                authCodeRequired = true;
                handler.post(new ShowAuthRunnable(this));
                // Bind mode 2 with extra verification 1 runs verification stage 1 at once; success
                // sends message 110002, failure goes to handleRequestError.
                if (responseMessage.getBindMode().equals("2") && responseMessage.getExtraVerifyFlag().equals("1")) {
                    requestMessage.setAuthCode("");
                    int k = verifyAuthCode("1");
                    if (k == 0) {
                        authCodeRequired = true;
                        bindPending = true;
                        handler.sendEmptyMessage(110002);
                    } else {
                        handleRequestError(k);
                    }
                }
            }
        } else {
            sendResult(i, false);
            return;
        }
    }

    /**
     * Sends the typed SMS code. tools.verifyAuthCode runs only when paypalSmsSend is not 0; bind
     * mode 2 then runs stage 2 when the extra and second request flags are both 1, otherwise stage
     * 1 with a blank code.
     */
    final boolean submitAuthCode() {
        requestMessage.setAuthCode(authCode);
        if (!responseMessage.getPaypalSmsSend().equals("0")) {
            int i = tools.verifyAuthCode(requestMessage, responseMessage);
            if (i != 0) {
                sendResult(i, false);
                return false;
            }
        }
        if (responseMessage.getBindMode().equals("2")) {
            int j;
            if (responseMessage.getExtraVerifyFlag().equals("1") && responseMessage.getSecondReqFlag().equals("1")) {
                j = verifyAuthCode("2");
            } else {
                requestMessage.setAuthCode("");
                j = verifyAuthCode("1");
            }
            if (j != 0) {
                handleRequestError(j);
                return false;
            }
        }
        return true;
    }

    /**
     * Opcode 281004 asks for card details. Returns 0 on tranresult 000000 with card index, bank
     * name, needbind, bank and card type stored; -1 for any other tranresult; -10 for an empty or
     * failure reply; -11 when parsing fails or a key is missing, since getString throws
     * JSONException.
     */
    private int requestCardInfo() {
        int i;
        requestMessage.setOpcode("281004");
        Object[] args = new Object[7];
        args[0] = requestMessage.getOpcode();
        args[1] = requestMessage.getPhone();
        args[2] = requestMessage.getBankType();
        args[3] = requestMessage.getCardType();
        args[4] = requestMessage.getCardNumber();
        args[5] = requestMessage.getIdNumber();
        args[6] = requestMessage.getAccountName();
        // Values go through quoteArgs, so quotes in them cannot end the single-quoted fields
        // early.
        String request = String
                .format(
                        "{'opcode':'%s','userid':'%s','banktype':'%s','cardtype':'%s','cardnum':'%s','id':'%s','accname':'%s'}",
                        quoteArgs(args));
        String reply = tools.requestServer(request);
        if (reply.equals("") || reply.equals("请求失败!")) {
            i = -10;
        } else {
            try {
                JSONObject jobj = new JSONObject(reply);
                responseMessage.setTranResult(jobj.getString("tranresult"));
                responseMessage.setResultInfo(jobj.getString("resultinfo"));
                i = 0;
                if (!responseMessage.getTranResult().equals("000000"))
                    i = -1;
                else {
                    responseMessage.setCardIndex(jobj.getString("cardindex"));
                    responseMessage.setBankName(jobj.getString("bankname"));
                    responseMessage.setNeedBind(jobj.getString("needbind"));
                    responseMessage.setBankType(jobj.getString("banktype"));
                    responseMessage.setCardType(jobj.getString("cardtype"));
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                i = -11;
            }
        }
        return i;
    }

    /**
     * Opcode 140004 binds the card together with the current auth code; return codes match
     * requestCardInfo, and success stores card index, bank name and bank type.
     */
    private int requestBindCard() {
        int i;
        requestMessage.setOpcode("140004");
        Object[] args = new Object[7];
        args[0] = requestMessage.getOpcode();
        args[1] = requestMessage.getBankType();
        args[2] = requestMessage.getCardType();
        args[3] = requestMessage.getCardNumber();
        args[4] = requestMessage.getIdNumber();
        args[5] = requestMessage.getAccountName();
        args[6] = requestMessage.getAuthCode();
        String request = String
                .format(
                        "{'opcode':'%s','banktype':'%s','cardtype':'%s','cardnum':'%s','id':'%s','accname':'%s','authcode':'%s'}",
                        quoteArgs(args));
        String reply = tools.requestServer(request);
        if (reply.equals("") || reply.equals("请求失败!")) {
            i = -10;
        } else {
            try {
                JSONObject jobj = new JSONObject(reply);
                responseMessage.setTranResult(jobj.getString("tranresult"));
                responseMessage.setResultInfo(jobj.getString("resultinfo"));
                i = 0;
                if (!responseMessage.getTranResult().equals("000000"))
                    i = -1;
                else {
                    responseMessage.setCardIndex(jobj.getString("cardindex"));
                    responseMessage.setBankName(jobj.getString("bankname"));
                    responseMessage.setBankType(jobj.getString("banktype"));
                }
            } catch (JSONException exception) {
                exception.printStackTrace();
                i = -11;
            }
        }
        return i;

    }

    /**
     * Every error clears authCodeRequired and sets reqflag 1. Codes 2P5028 and 2P5025 keep
     * bindPending and report with the SMS controls hidden; any other code sets fallbackStarted and
     * runs bindTask again.
     */
    final void handleRequestError(int i) {
        authCodeRequired = false;
        requestMessage.setReqFlag("1");
        if (responseMessage.getTranResult().equals("2P5028")) {
            bindPending = true;
            sendResult(i, true);
        } else if (responseMessage.getTranResult().equals("2P5025")) {
            bindPending = true;
            sendResult(i, true);
        } else {
            bindPending = false;
            fallbackStarted = true;
            // run is called directly, so the rerun happens inside this call before
            // handleRequestError returns.
            bindTask.run();
        }
    }

    /**
     * The stage, 1 or 2, goes out in the authcode field with reqflag under opcode 190004. Success
     * stores secondreqflag for submitAuthCode; 2P5025 also stores verifyresultflag; other failures
     * give -1, with -10 and -11 as in requestCardInfo.
     */
    private int verifyAuthCode(String stage) {
        requestMessage.setAuthCode(stage);
        requestMessage.setOpcode("190004");
        Object[] args = new Object[3];
        args[0] = requestMessage.getOpcode();
        args[1] = requestMessage.getReqFlag();
        args[2] = requestMessage.getAuthCode();
        String request = String.format("{'opcode':'%s','reqflag':'%s','authcode':'%s'}", quoteArgs(args));
        String reply = tools.requestServer(request);
        if (reply.equals("") || reply.equals("请求失败!")) {
            return -10;
        } else {
            try {
                JSONObject jobj = new JSONObject(reply);
                responseMessage.setTranResult(jobj.getString("tranresult"));
                responseMessage.setResultInfo(jobj.getString("resultinfo"));
                if (responseMessage.getTranResult().equals("000000")) {
                    responseMessage.setSecondReqFlag(jobj.getString("secondreqflag"));
                    return 0;
                } else {
                    if (responseMessage.getTranResult().equals("2P5025")) {
                        responseMessage.setVerifyResultFlag(jobj.getString("verifyresultflag"));
                        return -1;
                    }
                    return -1;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return -11;
            }
        }
    }

    private int queryAccount() {

        // Opcode 561004 carries no other fields; only tranresult decides between 0 and -1.
        requestMessage.setOpcode("561004");
        Object[] args = new Object[1];
        args[0] = requestMessage.getOpcode();
        String request = String.format("{'opcode':'%s'}", quoteArgs(args));
        String reply = tools.requestServer(request);
        if (reply.equals("") || reply.equals("请求失败!")) {
            return -10;
        } else {
            try {
                JSONObject jobj = new JSONObject(reply);
                responseMessage.setTranResult(jobj.getString("tranresult"));
                responseMessage.setResultInfo(jobj.getString("resultinfo"));
                if (responseMessage.getTranResult().equals("000000"))
                    return 0;
                return -1;
            } catch (JSONException e) {
                e.printStackTrace();
                return -11;
            }
        }
    }

    final int submitPayment() {
        // Opcode 390004 sends the card index, the blank CVN2 and date, and the pay method and
        // channel that showPayCard copies into the request.
        requestMessage.setOpcode("390004");
        Object[] args = new Object[6];
        args[0] = requestMessage.getOpcode();
        args[1] = requestMessage.getCardIndex();
        args[2] = requestMessage.getCvn2();
        args[3] = requestMessage.getDate();
        args[4] = requestMessage.getPayMethod();
        args[5] = requestMessage.getPayChannel();
        String request = String
                .format(
                        "{'opcode':'%s','cardindex':'%s','cvn2':'%s','date':'%s','paymethod':'%s','paychannel':'%s'}",
                        quoteArgs(args));
        String reply = tools.requestServer(request);
        if (reply.equals("") || reply.equals("请求失败!")) {
            return -10;
        } else {
            try {
                JSONObject jobj = new JSONObject(reply);
                responseMessage.setTranResult(jobj.getString("tranresult"));
                responseMessage.setResultInfo(jobj.getString("resultinfo"));
                if (responseMessage.getTranResult().equals("000000"))
                    return 0;
                return -1;
            } catch (JSONException e) {
                e.printStackTrace();
                return -11;
            }
        }
    }

    /**
     * Backslashes are doubled before quotes are escaped, so O'Brien becomes O\'Brien and a\b
     * becomes a\\b; the reverse order would double the backslash added for each quote. null
     * entries stay null, which format prints as null.
     */
    private static Object[] quoteArgs(Object[] args) {
        Object[] quoted = new Object[args.length];
        for (int n = 0; n < args.length; n++)
            quoted[n] = args[n] == null ? null
                    : args[n].toString().replace("\\", "\\\\").replace("'", "\\'");
        return quoted;
    }

    /**
     * Queries the account, binds a newly typed card when needbind is 1, then fills the request for
     * payment and posts message 110018 with the masked card; any failed request is posted through
     * sendResult instead.
     */
    final void showPayCard() {
        int i = queryAccount();
        if (i == 0) {
            if (!cardPrefilled && responseMessage.getNeedBind().equals("1")) {
                int j = requestBindCard();
                if (j != 0) {
                    sendResult(j, false);
                    return;
                }
                // needbind is cleared so a repeat of this step does not bind the same card twice.
                responseMessage.setNeedBind("0");
            }
        } else {
            sendResult(i, false);
            return;
        }
        // For a prefilled card the number and name come from the server reply instead of the
        // fields.
        if (cardPrefilled) {
            cardNumber = responseMessage.getCardNumber();
            realName = responseMessage.getAccountName();
        }
        String masked = "";
        StringBuffer stringBuffer_name = new StringBuffer();
        // realName must be non-empty here or the substring below throws.
        int realName_lengh = realName.length();
        for (int n = 0; n < realName_lengh - 1; n++) {
            stringBuffer_name.append("*");
        }
        // 得到name最后一个字符
        String realName_str = realName.substring(realName_lengh - 1,
                realName_lengh);
        masked = stringBuffer_name.append(realName_str).toString();

        // 格式化卡号 **1234
        int cardNum_length = cardNumber.length();
        // The value sent keeps only the last four card digits: 6222001234567890 gives **7890; a
        // card number under four characters would throw.
        masked = "**".concat(cardNumber.substring(cardNum_length - 4,
                cardNum_length));

        requestMessage.setCardIndex(responseMessage.getCardIndex());
        requestMessage.setCvn2("");
        requestMessage.setDate("");
        requestMessage.setPayMethod(responseMessage.getPayMethod());
        requestMessage.setPayChannel(responseMessage.getPayChannel());
        Bundle bundle = new Bundle();
        Message message = handler.obtainMessage();
        bundle.putString("show_pay_card", masked);
        message.setData(bundle);

        message.what = 110018;
        handler.sendMessage(message);
    }

    /**
     * Posts code 110003 with iResult and whether to hide the SMS controls, the same two values
     * showResultDialog takes.
     */
    final void sendResult(int iResult, boolean isShowAuth) {
        Bundle bundle = new Bundle();
        Message message = handler.obtainMessage();
        bundle.putInt("iResult", iResult);
        bundle.putBoolean("isShowAuth", isShowAuth);
        message.setData(bundle);
        message.what = 110003;
        handler.sendMessage(message);
    }

    final void showResultDialog(int iResult, boolean isShowAuth) {
        // Maps the result code to text: 0 keeps the server info unless card state is 5 (frozen
        // card, error code 0), -10 means network, -11 parsing, -1 goes through errorList, and any
        // other value gives a generic plugin error.
        message = responseMessage.getResultInfo();
        String errorCode = "-1";
        if (isShowAuth) {
            authCodeEdit.setVisibility(View.GONE);
            authCodeButton.setVisibility(View.GONE);
        }
        switch (iResult) {
            default:
                message = "插件错误，请重新支付！";
                break;

            case 0:
                if (responseMessage.getCardState().equals("5")) {
                    message = "添加银行卡已成功，但银行卡" + responseMessage.getCardNumber()
                            + " 已冻结，请使用其他银行卡支付！";
                    errorCode = "0";
                }
                break;

            case -10:
                message = "网络异常，请稍后再试。";
                break;

            case -11:
                message = "插件错误，数据解析失败！";
                break;

            case -1:
                // When fillFromResponses matches the tranresult, its error message and code are
                // used, falling back to resultinfo if that message is empty.
                if (tools.fillFromResponses(responseMessage.getTranResult(), errorList, responseMessage)) {
                    message = responseMessage.errorMessage;
                    if (message == null || message.equals(""))
                        message = responseMessage.getResultInfo();
                    errorCode = responseMessage.errorCode;
                    break;
                }
                message = responseMessage.getResultInfo();
                errorCode = "-1";
                break;
        }

        // The dialog cannot be cancelled; its button listener receives the chosen error code and
        // message.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setNeutralButton("确定", new ResultDialogClickListener(this, errorCode, message))
                .setOnKeyListener(new DialogKeyListener(this))
                .setCancelable(false);
        tools.showDialogSafely(builder, dialog, progressDialog);
    }

}
