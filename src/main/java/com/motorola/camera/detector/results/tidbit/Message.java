/*
 * Holds an email address or phone numbers, plus an optional subject and body, and offers a compose
 * action and a clipboard copy. getAllActions tries the compose action first and then the copy,
 * skipping any null. Email takes priority: when email is non-empty, SMS is never considered, even
 * if numbers are present. Sharing is not supported and always returns null.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @class Message
 * @description Model for mail and SMS fields.
 */
public class Message implements ITidbitData {
    private static final String TAG = Message.class.getSimpleName();

    public String email;
    public String[] numbers;
    public String[] vias;
    public String subject;
    public String body;

    /**
     * Asks the package manager whether the device has telephony, so SMS is not offered on devices
     * without it.
     */
    private static boolean hasTelephonyFeature() {
        Context context = CameraApp.getInstance().getBaseContext();
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Builds an ACTION_SENDTO intent with either a mailto URI, putting subject and body in the
     * standard email extras, or an smsto URI, putting them in the SMS-specific "subject" and
     * "sms_body" extras. Returns null when neither branch applies or the intent is not supported.
     */
    public static TidbitAction getMessageAction(Message msg) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        if (msg.email != null && !msg.email.isEmpty()) {
            intent.setData(Uri.fromParts(SCHEME_EMAIL, msg.email, null));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { msg.email });
            if (msg.subject != null && !msg.subject.isEmpty()) {
                intent.putExtra(Intent.EXTRA_SUBJECT, msg.subject);
            }
            if (msg.body != null && !msg.body.isEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, msg.body);
            }
            if (TidbitAction.isSupported(intent)) {
                return new IntentAction(TidbitAction.Resource.EMAIL, intent);
            }
        } else if (msg.numbers != null && msg.numbers.length > 0 && hasTelephonyFeature()) {
            intent.setData(Uri.fromParts(SCHEME_SMS, msg.numbers[0], null));
            if (msg.subject != null && !msg.subject.isEmpty()) {
                intent.putExtra(EXTRA_SMS_SUBJECT, msg.subject);
            }
            if (msg.body != null && !msg.body.isEmpty()) {
                intent.putExtra(EXTRA_SMS_BODY, msg.body);
            }
            if (TidbitAction.isSupported(intent)) {
                return new IntentAction(TidbitAction.Resource.SMS, intent);
            }
        }
        return null;
    }

    @Override
    public Kind getKind() {
        return Kind.Message;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        List<TidbitAction> actions = new ArrayList<TidbitAction>();
        // add message action
        TidbitAction action = Message.getMessageAction(this);
        if (action != null) {
            actions.add(action);
        }
        // add copy action
        action = getCopyAction();
        if (action != null) {
            actions.add(action);
        }
        return actions;
    }

    @Override
    public TidbitAction getShareAction() {
        return null;
    }

    @Override
    public TidbitAction getCopyAction() {
        TidbitAction action = null;
        String contents = null;
        ArrayList<String> copyStrings = new ArrayList<String>();
        CameraApp app = CameraApp.getInstance();
        try {
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_email), email);
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_number), numbers, app.getString(R.string.aware_copy_delim_list));
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_msg_subject), subject);
            TidbitAction.addToCopyString(copyStrings, app.getString(R.string.aware_copy_msg_body), body);
        } catch (NullPointerException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "NPE: " + e);
            }
        }

        if (copyStrings.size() > 0) {
            StringBuilder strbuf = new StringBuilder();
            for (int i = 0; i < copyStrings.size(); i++){
                strbuf.append(copyStrings.get(i));
                // A newline is inserted between entries only when the previous entry does not
                // already end with one, so no blank lines appear and there is no trailing newline.
                if (i < copyStrings.size() - 1) {
                    if (strbuf.charAt(strbuf.length() - 1) != '\n') {
                        // only separate fields WITHOUT newlines (just in case)
                        strbuf.append('\n');
                    }
                }
            }
            contents = strbuf.toString();
        }

        String contentsLabel = CameraApp.getInstance().getResources().getString(R.string.app_name);
        if (contents != null) {
            action = new ClipboardAction(ClipData.newPlainText(contentsLabel, contents));
        }
        return action;
    }

    @Override
    public int getFieldsCount() {
        // The vias entries are counted here even though neither action uses them.
        int result = 0;
        result += (email == null) ? 0 : 1;
        result += (numbers == null) ? 0 : numbers.length;
        result += (vias == null) ? 0 : vias.length;
        result += (subject == null) ? 0 : 1;
        result += (body == null) ? 0 : 1;
        return result;
    }

    @Override
    public String toString() {
        return "Message{" +
                "email='" + email + '\'' +
                ", numbers=" + Arrays.toString(numbers) +
                ", vias=" + Arrays.toString(vias) +
                ", subject='" + subject + '\'' +
                ", body='" + body + '\'' +
                '}';
    }
}
