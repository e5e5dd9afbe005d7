/*
 * Push operations the app calls: setup with app id, key and event sink, on/off switch,
 * notification cancel and a check for news-push intents.
 */
package com.veltetor.compats;

import android.content.Context;
import android.content.Intent;

public interface IPushHelper {
    void initPush(Context appContext, String appId, String appKey, IPushEvent pushEvent);

    void pushSwitch(Context context, boolean on);

    void cancelNotification(Context context, int id);

    void onActivityCreate(Context context);

    boolean fromNewsPush(Intent intent);
}
