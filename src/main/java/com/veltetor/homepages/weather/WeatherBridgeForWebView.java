/*
 * Carries a city-change request from page JavaScript to native code. changeCity queues the JSON
 * string on a main-looper handler. The handler parses it into a ChangeCityBean and, when the bean
 * has a city id, sends it as a local broadcast with the CHANGE_CITY action under the extra
 * "ChangeCityBean".
 */
package com.veltetor.homepages.weather;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.veltetor.AppContext;
import com.veltetor.INoProGuard;

public class WeatherBridgeForWebView implements INoProGuard {

    public final static String weatherBridgeName = "weatherBridge";
    public final static String action_weather_changecity = "com.veltetor.Weather.CHANGE_CITY";

    /**
     * Bound to the main looper, so parsing and broadcasting run on the UI thread whatever thread
     * the call came from. A null or empty string, a null bean from parse, or a bean with an empty
     * city id is dropped without a broadcast.
     */
    private Handler weatherBridgeHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && !TextUtils.isEmpty(((String)msg.obj))){
                ChangeCityBean city = ChangeCityBean.parse((String)msg.obj);
                if (city != null && !TextUtils.isEmpty(city.cityId)){
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(AppContext.getApplication());
                    Intent intent = new Intent(action_weather_changecity);
                    intent.putExtra("ChangeCityBean",city);
                    manager.sendBroadcast(intent);
                }
            }
        }
    };

    @JavascriptInterface
    public void changeCity(final String jsonData) {
        weatherBridgeHandler.sendMessage(weatherBridgeHandler.obtainMessage(0,jsonData));
    }

}
