/*
 * Receives MiPush callbacks. Pass-through messages are parsed from JSON into PushContent and
 * handed to PushNotifier for display. Notification clicks forward the message content as a URI to
 * PushHelper.onCallbackClick. Command and registration results are matched by command name, copy
 * their arguments into instance fields on success, and are only written to the log.
 */
package com.veltetor.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veltetor.push.model.PushContent;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class PushReceiver extends PushMessageReceiver {
    public static final String TAG = "PushReceiver";
    /**
     * These fields hold the arguments of the last successful command seen by this receiver
     * instance, and mRegId is appended to every result log line.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;
    private String mTopic;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            PushContent push = null;
            // A malformed payload is printed and leaves push null, so no notification is shown.
            // Empty content skips parsing entirely.
            try {
                push = JSON.parseObject(content, PushContent.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != push) {
                PushNotifier.getInstance().show(context.getApplicationContext(), push);
            }

        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The raw message content is used as the URI to open. Empty content makes onCallbackClick
        // return without starting anything.
        PushHelper.onCallbackClick(context.getApplicationContext(), message.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments become null instead of throwing. For a list of size one, cmdArg1 is
        // its first entry and cmdArg2 is null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log = null;
        if ("register".equals(command)) {
            // A result code of 0 counts as success and stores the first argument. Any other code
            // only logs the failure and keeps the previous registration id.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = context.getString(R.string.register_success);
            } else {
                log = context.getString(R.string.register_fail);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = context.getString(R.string.set_alias_success, mAlias);
            } else {
                log = context.getString(R.string.set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = context.getString(R.string.unset_alias_success, mAlias);
            } else {
                log = context.getString(R.string.unset_alias_fail, message.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = context.getString(R.string.set_account_success, mAccount);
            } else {
                log = context.getString(R.string.set_account_fail, message.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = context.getString(R.string.unset_account_success, mAccount);
            } else {
                log = context.getString(R.string.unset_account_fail, message.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = context.getString(R.string.subscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = context.getString(R.string.unsubscribe_topic_success, mTopic);
            } else {
                log = context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            // For arguments "08:00" and "22:00", mStartTime becomes "08:00" and mEndTime becomes
            // "22:00", and both are formatted into the success message.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = context.getString(R.string.set_accept_time_success, mStartTime, mEndTime);
            } else {
                log = context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            // An unrecognised command logs the reason text from the message and changes no field.
            log = message.getReason();
        }
        // If the chosen text is null, string concatenation writes "null" instead of throwing.
        Log.d(TAG, "onCommandResult." + log + " reg id:" + mRegId);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        // The register command is handled the same way as in onCommandResult but logged at warning
        // level; any other command only logs its reason.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = context.getString(R.string.register_success);
            } else {
                log = context.getString(R.string.register_fail);
            }
        } else {
            log = message.getReason();
        }
        Log.w(TAG, "onReceiveRegisterResult." + log + " reg id:" + mRegId);
    }


}
