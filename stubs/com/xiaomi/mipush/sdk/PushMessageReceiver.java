package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Xiaomi push SDK's receiver. There is no push service here; a broadcast to the
 * receiver is turned into the matching callback: with extra "command" (plus "command_arguments",
 * "result_code", "reason") a command result (a register result also goes to
 * onReceiveRegisterResult); with extra "content" a message, delivered as arrived for action
 * MESSAGE_ARRIVED, as clicked when extra "clicked" is true, else as a pass-through message.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command != null) {
            List<String> arguments = intent.getStringArrayListExtra("command_arguments");
            MiPushCommandMessage message = new MiPushCommandMessage(command,
                    arguments == null ? new ArrayList<String>() : arguments,
                    intent.getLongExtra("result_code", 0L), intent.getStringExtra("reason"));
            if ("register".equals(command)) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
            return;
        }
        String content = intent.getStringExtra("content");
        if (content == null) return;
        MiPushMessage message = new MiPushMessage(content);
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (intent.getBooleanExtra("clicked", false)) {
            onNotificationMessageClicked(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
