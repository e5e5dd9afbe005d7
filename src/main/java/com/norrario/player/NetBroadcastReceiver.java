/*
 * Turns connectivity broadcasts into network-change callbacks for registered player listeners.
 * onReceive compares the active network's type with the last type seen. When the type differs, or
 * the device has just lost its network, it posts EVT_NET_STATE_CHANGNE with the NetworkInfo to a
 * main-looper handler. That handler calls onNetChange on every listener in the shared static list,
 * which callers fill and empty through regNetHandler and unregNetHandler.
 */
package com.norrario.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.Log2345;

import java.util.ArrayList;
import java.util.Iterator;

public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Shared by all receiver instances and backed by an ArrayList, so a listener registered twice
     * gets each event twice, and removal drops only the first copy.
     */
    public static ArrayList<GSYMediaPlayerListener> mListeners = new ArrayList<GSYMediaPlayerListener>();

    public static final int EVT_NET_STATE_CHANGNE = 1;
    public static final int EVT_SCREEN_STATE_CHANGNE = 2;
    public static final int EVT_HEAD_STATE_CHANGNE = 3;
    public static final int EVT_SYSTEM_DIALOGS_STATE = 4;

    public static final int EVT_VOLUME_STATE_CHANGE = 5;

    /**
     * Static, so the last known type outlives any one receiver instance; -1 means no network,
     * which makes the first connected broadcast always notify.
     */
    private static int lastNetType = -1;
    private int lastState = -100;
    /**
     * Bound to the main looper, so onNetChange runs on the UI thread; msg.obj is the NetworkInfo,
     * or null when the network was lost.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // While no listener is registered, every message is dropped, including codes other
            // than the network one.
            if (mListeners.size() > 0) {
                switch (msg.what) {
                    case EVT_NET_STATE_CHANGNE :
                        Iterator<GSYMediaPlayerListener> iter1 = mListeners.iterator();
                        while (iter1.hasNext()) {
                            GSYMediaPlayerListener item = iter1.next();
                            item.onNetChange(msg);
                        }
                        break;
                    default :
                        super.handleMessage(msg);
                }
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null)
            return;
        intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = connectMgr.getActiveNetworkInfo();
            Log2345.printfLog("onReceive mLastNetState = " + lastNetType);
            //处理两种情况 1. 有网（连接上了）-> 无网（链接为空，或者不可用）
            //2. 无网（链接为空，或者不可用） -> 有网
            if (mNetInfo == null || !mNetInfo.isAvailable()) {
                // Example: going from wifi to no network finds lastNetType holding the wifi type,
                // so listeners hear once and lastNetType becomes -1; later no-network broadcasts
                // are only logged.
                if(lastNetType != -1){
                    Log2345.printfLog("onReceive net change to no net status");
                    handler.sendMessage(handler.obtainMessage(EVT_NET_STATE_CHANGNE, mNetInfo));
                    lastNetType = -1;
                }else{
                    Log2345.printfLog("onReceive may be always no network.");
                }
            } else {
                // 网络类型是否改变
                int currentType = mNetInfo.getType();
                Log2345.printfLog("onReceive currentType = " + currentType);
                // Example: switching from wifi to mobile changes the type and notifies; a repeated
                // broadcast for the same type is ignored.
                if (currentType != lastNetType) {
                    handler.sendMessage(handler.obtainMessage(EVT_NET_STATE_CHANGNE, mNetInfo));
                    lastNetType = currentType;
                    Log2345.printfLog("onReceive sendMessage EVT_NET_STATE_CHANGNE");
                    Log2345.printfLog("onReceive mLastNetState = " + lastNetType);
                }else{
                    Log2345.printfLog("onReceive don't need care this net change");
                }
            }
        }
    }

    public static void regNetHandler(GSYMediaPlayerListener listener) {
        mListeners.add(listener);
    }

    public static void unregNetHandler(GSYMediaPlayerListener listener) {
        mListeners.remove(listener);
    }
}
