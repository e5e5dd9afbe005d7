/*
 * Handles a tap on a feed ad by calling response.b(view) and then recording click statistics. When
 * response.d() is true it checks connectivity first. With no network only a toast is shown. On a
 * non-wifi network the call and the tracking wait for the dialog's positive button. On wifi, or
 * when d() is false, they run at once.
 */
package com.veltetor.adhome.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;

public class AdClickTracker {

    public static void handleClick(Context context, final NativeResponse response, View view, int position, String type) {
        if(response != null){
            if(response.d()){
                // No network means response.b(view) is never called and nothing is reported for
                // this tap.
                if(!NetworkUtils2.isNetworkAvailable(false)){
                    CustomToast.showResource(context, R.string.no_network);
                }else if(!NetworkUtils2.isWifi()){
                    // confirm before downloading over a non-wifi connection
                    final CustomDialog dialog = new CustomDialog(context);
                    dialog.show();
                    dialog.setMessage(R.string.dialog_msg_continue_download);
                    dialog.setPositiveButtonText(context.getString(R.string.dialog_continue));
                    dialog.setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If the positive button is never pressed, neither response.b(view)
                            // nor any statistic runs for this tap.
                            response.b(view);
                            trackClick(position, type);
                            dialog.dismiss();
                        }
                    });
                }else{
                    response.b(view);
                    trackClick(position, type);
                }
            }else{
                response.b(view);
                trackClick(position, type);
            }
        }
    }

    private static void trackClick(int position, String type) {
        // Only the ad at position 0 is reported; taps at other positions still reach
        // response.b(view) but add no statistics.
        if(position == 0){
            reportChannelClick(type);
        }
    }


    /**
     * 报点，信息点击数
     *
     * @param type 频道ID
     */
    private static void reportChannelClick(String type) {
        // These two counters are sent for every reported click, whatever type holds.
        StatsReporter.report(new String[]{"news_item_adclick"});
        StatsReporter.report(new String[]{"news_total_adclick"});

        boolean hasChannel = false;
        if (!TextUtils.isEmpty(type)) {
            // Only these three IDs get their own per-channel counter. For example, type "sports"
            // goes to the qita bucket below, and a null or empty type adds no per-channel report.
            if (TextUtils.equals(type, "toutiao") ||
                    TextUtils.equals(type, "7999") ||
                    TextUtils.equals(type, "360video")) {
                hasChannel = true;
            }
        }

        if (hasChannel) {
            StatsReporter.report(new String[]{"newschild_item_adclick", type});
        } else if (!TextUtils.isEmpty(type)) {
            StatsReporter.report(new String[]{"newschild_item_adclick", "newschild_item_adclick_qita"});
        }
    }

}
