/*
 * Sends the network click report for fetched ads and records a click statistic. reportClick sends
 * a request built from fixed parameters plus the ad's own identifiers, with a Referer header.
 * reportClickResult adds a local statistics event only for click scene 0.
 */
package com.veltetor.adhome.guess2345;

import com.veltetor.statistics.StatsReporter;
import com.veltetor.adhome.guess2345.model.GuessAdModel;
import com.veltetor.utils.Logger;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;

public class GuessAdReporter {

    /**
     * A null model is ignored. Otherwise the model's lO, rowkey and request channel are sent as
     * "lO", "l" and "i", beside fixed placeholder values.
     */
    public static void reportClick(GuessAdModel model) {
        if (model == null) {
            return;
        }
        final HttpParams params = new HttpParams();
        params.put("uId2", "YOUR_UID");
        params.put("r", "");
        params.put("lO", model.lO);
        params.put("l", model.rowkey);
        params.put("i", model.getReq().channel);
        params.put("f", "1*1");
        params.put("d", "0");
        params.put("p", "1*1");
        params.put("m", "0");
        params.put("s", "1*1");
        params.put("e", "0");
        // The success callback only writes a debug log, and failures are not handled here.
        HttpManager.requestWithHeader("http://ads.example/web/ajax131",params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.debug("GuessAdHelper", "reportClick");
            }
        }, "Referer", "https://www.portal.example/");
    }

    /**
     * Only click scene 0 produces a statistics event; other scenes are ignored.
     */
    public static void reportClickResult(int clickScene) {
        if (clickScene == 0) {
            sendClickStat();
        }
    }

    private static void sendClickStat() {
        String[] arrayOfParam = new String[]{
                "news_item_adclick_cainixihuan"
        };
        StatsReporter.report(arrayOfParam);
    }
}
