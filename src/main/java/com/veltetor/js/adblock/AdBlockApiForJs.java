/*
 * Bridges a web page's script to Java: the page logs messages, reports how many ads it blocked,
 * and records ads the user removed by hand. Block counts go to AdblockPrefs and manual rules go to
 * AdBlockRuleDatabase.
 */
package com.veltetor.js.adblock;

import android.webkit.JavascriptInterface;

import com.veltetor.INoProGuard;
import com.veltetor.AppContext;
import com.veltetor.database.ManualAdBlockRule;
import com.veltetor.database.AdBlockRuleDatabase;
import com.veltetor.utils.Logger;
import com.veltetor.widget.CustomToast;

/**
 * Description：实现js与java交互的adblock。
 */
public class AdBlockApiForJs implements INoProGuard {


    @JavascriptInterface
    public void log(String message) {
        Logger.verbose("wb", "Adblock JS log:" + message);
    }

    private static final String JS_INTERFACE_NAME = "AdBlockApiForJs";
    public static final String ADBLOCK_NAME_INTERFACE = "zteAdb";
    /**
     * 计算屏蔽广告的个数
     */
    @JavascriptInterface
    public void showAdbNumber(String num) {

        // A non-numeric string leaves the count at zero, so nothing is stored.
        int adblockNum = 0;
        try{
            adblockNum = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Logger.verbose(JS_INTERFACE_NAME, "block js number:" + adblockNum);

        if (adblockNum > 0) {
            int currentClick = AdblockPrefs.getInt("single_calculate");
            // Once single_calculate holds a nonzero value, later reports return without changing
            // either count.
            if (currentClick != 0) {
                return;
            }

            AdblockPrefs.setInt(adblockNum,"single_calculate");
            // Adds to the running total; for example, 3 blocked with a stored total of 10 stores
            // 13.
            AdblockPrefs.setInt(adblockNum + AdblockPrefs.getInt("all_calculate"),"all_calculate");
        }
    }

    /**
     * 记录用户自主点击的广告
     *
     * @param host 域名
     * @param src  广告图片资源链接
     * @param tag  图片标签
     */
    @JavascriptInterface
    public void record(String host, String src, String tag) {

        //弹窗
        CustomToast.showLong(AppContext.getApplication(),"已屏蔽此广告");

        // The toast above shows even when this host, src and tag triple is already stored.
        ManualAdBlockRule rule = new ManualAdBlockRule();
        rule.host = host;
        rule.src = src;
        rule.tag = tag;

        //避免重复插入同一条数据
        if(!AdBlockRuleDatabase.exists(rule)) {
            AdBlockRuleDatabase.insert(rule);
        }

    }
}
