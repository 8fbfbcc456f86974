/*
 * Plays the host app around the SDK under Robolectric. The constructor starts the payment server
 * on port 0 and reads back its real port, points Data.serverUrl at it, registers an in-memory SMS
 * provider and sets up the merchant activity at the bottom of a list of activity controllers.
 * step, driven by await, idles the main looper and then does at most one thing: it pops a
 * finishing activity and delivers its result, routes a CLEAR_TOP intent to an activity already
 * open, or builds the next started activity on top. Static helpers find views by resource name and
 * read or press the newest message dialog.
 */
package cn.pp.creditpayment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.pp.creditpayment.global.Data;
import cn.pp.creditpayment.global.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import standin.PayServer;

/**
 * The host's part of a run under Robolectric: one task stack that starts the activities the SDK
 * asks for, brings a CLEAR_TOP intent to the activity it names, finishes activities and hands their
 * results back; plus the stand-in payment server that Data.serverUrl points at.
 */
public class Host {
    /** The merchant app: it starts the SDK and keeps what onActivityResult receives. */
    public static class Merchant extends Activity {
        public int resultCode;
        public String result;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.resultCode = resultCode;
            // A null data intent leaves result null, so tests can tell it apart from an empty
            // string.
            this.result = data == null ? null : data.getStringExtra("pp_result");
        }
    }

    public final PayServer server;
    public final Merchant merchant;
    /**
     * Controllers from bottom to top; index 0 is the merchant, and step never pops it because its
     * loops stay above index 0.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The request code each pushed activity was started with; pop delivers a result only for a
     * code of 0 or more.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** Called with each activity as it opens. */
    public java.util.function.Consumer<Activity> onOpen = a -> { };

    public Host() throws IOException {
        this(Merchant.class);
    }

    public Host(Class<? extends Merchant> merchantClass) throws IOException {
        server = new PayServer(0);
        // Set before any SDK activity is built, so SDK code that reads Data.serverUrl reaches this
        // server.
        Data.serverUrl = "http://127.0.0.1:" + server.port() + "/creditpay";
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        ActivityController<? extends Merchant> c = Robolectric.buildActivity(merchantClass).setup();
        stack.add(c);
        merchant = c.get();
    }

    /** The SMS inbox, content://sms/inbox: a table that the SDK's selection runs on. */
    public static class SmsInbox extends ContentProvider {
        private SQLiteDatabase db;

        public boolean onCreate() {
            // A null path gives an in-memory database that lasts only as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table inbox (address text, body text, date integer)");
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("inbox", projection, selection, args, null, null, sort);
        }

        public Uri insert(Uri uri, ContentValues values) {
            // nanoTime as the date keeps each later insert sorting first under date desc, even
            // within the same millisecond.
            values.put("date", System.nanoTime());
            db.insert("inbox", null, values);
            // This change notice is what wakes the SDK's SmsContentObserver.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Delivers an SMS to the phone's inbox. */
    public void receiveSms(String sender, String body) {
        ContentValues values = new ContentValues();
        values.put("address", sender);
        values.put("body", body);
        merchant.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
        // Runs the observer's callback, which is posted to the main looper, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest SMS the stand-in sent: {phone, sender, text}. */
    public String[] lastSms() {
        // Each entry is {phone, sender, text}; when no SMS has been sent, get(-1) throws.
        return server.sentSms.get(server.sentSms.size() - 1);
    }

    /** The six-digit code in the newest SMS the stand-in sent. */
    public String lastCode() {
        // "Your code is 123456, valid 5 min" becomes 123456; text without a six-digit run comes
        // back unchanged.
        return lastSms()[2].replaceAll("\\D*(\\d{6}).*", "$1");
    }

    /** The system recreates the top activity from its saved state. */
    public void recreateTop() {
        stack.get(stack.size() - 1).recreate();
    }

    /** The top activity goes to the background and comes back. */
    public void pauseAndResumeTop() {
        stack.get(stack.size() - 1).pause().resume();
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and the host until cond holds (10 s at most). */
    public void await(BooleanSupplier cond) {
        // Wall-clock deadline; the error names the current top activity to help find where the run
        // stalled.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; top is " + top());
            }
            // Sleeps only when step found nothing to do, giving worker threads time to post their
            // results.
            if (!step()) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // One last step applies whatever became pending as the condition came true.
        step();
    }

    public <T extends Activity> T await(Class<T> cls) {
        await(() -> cls.isInstance(top()));
        return cls.cast(top());
    }

    private boolean step() {
        // Idling first lets posted messages run, so finishes and starts they trigger are visible
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing activities are handled before new starts, searching from the top, one per
        // step.
        for (int i = stack.size() - 1; i > 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                pop(i, true);
                return true;
            }
        }
        // Only starts recorded on the current top are seen here; a negative request code means no
        // result is delivered later.
        IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
        if (next == null) {
            return false;
        }
        String name = next.intent.getComponent().getClassName();
        for (int i = stack.size() - 1; i >= 0; i--) {
            // For CLEAR_TOP, the nearest activity of the named class counting from the top wins;
            // those above it are popped without delivering results.
            if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && stack.get(i).get().getClass().getName().equals(name)) {
                while (stack.size() > i + 1) {
                    pop(stack.size() - 1, false);
                }
                stack.get(i).newIntent(next.intent);
                return true;
            }
        }
        try {
            // When there is no CLEAR_TOP match, the current top is paused and stopped before the
            // new activity is set up and resumed.
            stack.get(stack.size() - 1).pause().stop();
            ActivityController<? extends Activity> c = Robolectric
                    .buildActivity(Class.forName(name).asSubclass(Activity.class), next.intent).setup();
            stack.add(c);
            requestCodes.put(c.get(), next.requestCode);
            // Lets a test act on each activity as it opens, for example to stub something before
            // it is used.
            onOpen.accept(c.get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    private void pop(int i, boolean deliver) {
        ActivityController<? extends Activity> c = stack.remove(i);
        Activity a = c.get();
        // Checked after removal: i equals the new size exactly when the removed controller was the
        // top.
        boolean wasTop = i == stack.size();
        if (wasTop) {
            // Only the top activity is still resumed, so only it needs pause and stop before
            // destroy.
            c.pause().stop();
        }
        c.destroy();
        Integer code = requestCodes.remove(a);
        if (deliver && code != null && code >= 0) {
            // The result goes to the activity now at i-1, the one directly below.
            shadowOf(stack.get(i - 1).get()).callOnActivityResult(code,
                    shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        }
        if (wasTop) {
            // The new top returns to the foreground through restart and resume.
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** The newest message dialog on screen (not a progress dialog), or null. */
    public static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // ProgressDialog is a subclass of AlertDialog, so it is excluded by name; only dialogs
            // still showing count, newest first.
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    public static String dialogText() {
        AlertDialog d = dialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Presses the button of the newest message dialog that reads text. */
    public static void press(String text) {
        AlertDialog d = dialog();
        // Buttons are tried positive, negative, then neutral; the first whose text equals the
        // given text is clicked.
        for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
            // When no message dialog is showing, d is null and this line throws.
            if (d.getButton(which) != null && text.contentEquals(d.getButton(which).getText())) {
                d.getButton(which).performClick();
                // Idles so that work the click posted has run before the test continues.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static TextView view(Activity a, String id) {
        return a.findViewById(Tools.getResourceId(a, id, 1));
    }

    public static void type(Activity a, String id, String text) {
        view(a, id).setText(text);
    }

    public static void click(Activity a, String id) {
        View v = view(a, id);
        v.performClick();
    }
}
