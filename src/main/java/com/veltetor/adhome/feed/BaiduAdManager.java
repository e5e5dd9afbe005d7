/*
 * Keeps one BaiduAdPool per channel key ("toutiao", "7999" and "default") and routes each
 * AdManager call to the pool for the caller's channel. Channels without their own pool go to the
 * "default" pool. load must run first, because before it the map is empty. Every pool shares the
 * same rule object and listener.
 */
package com.veltetor.adhome.feed;

import com.veltetor.adhome.AdManager;
import com.veltetor.adhome.AdRuleManager;
import com.veltetor.adhome.feed.slot.AdItem;
import com.veltetor.adhome.feed.slot.AdSlot;
import com.veltetor.adhome.model.AdResult;
import com.veltetor.adhome.model.AdRuleModel;
import com.veltetor.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class BaiduAdManager implements AdManager {
    /* Field */
    private Map<String, BaiduAdPool> adCache = new HashMap<>(); // AD CACHE BY CHANNEL
    private AdRuleModel ruleModel;
    private AdRuleManager.AdListener listener;

    /* Public */
    public BaiduAdManager(AdRuleModel ruleModel, AdRuleManager.AdListener listener) {
        this.ruleModel = ruleModel;
        this.listener = listener;
    }

    @Override
    public void load(int type, AdResult result) {
        // Each call builds and loads fresh pools, replacing the earlier ones in the map; type is
        // handed to each pool's load.
        createPools(type);
    }

    private void createPools(int type) {
        BaiduAdPool toutiaoPool = new BaiduAdPool("toutiao", ruleModel,
                AdSlot.buildSlots("toutiao"), listener);
        adCache.put("toutiao", toutiaoPool);
        BaiduAdPool videoPool = new BaiduAdPool("7999", ruleModel,
                AdSlot.buildSlots("7999"), listener);
        adCache.put("7999", videoPool);
        // buildSlots sends the "default" key to its fallback branch, so this pool gets the default
        // slot IDs.
        BaiduAdPool defaultPool = new BaiduAdPool("default", ruleModel,
                AdSlot.buildSlots("default"), listener);
        adCache.put("default", defaultPool);

        toutiaoPool.load(type, null);
        videoPool.load(type, null);
        defaultPool.load(type, null);
    }


    @Override
    public AdRuleModel getRule() {
        return ruleModel;
    }


    @Override
    public void fallbackShow(String channel, int type) {
        BaiduAdPool pool = adCache.get(channel);
        if (pool != null) {
            pool.fallbackShow(channel, type);
        } else {
            // A channel without its own pool is served from the "default" pool under that name.
            pool = adCache.get("default");
            if (pool != null) {
               pool.fallbackShow("default", type);
            }
        }
    }

    @Override
    public boolean tryShow(String channel, int type) {
        BaiduAdPool pool = adCache.get(channel);
        if (pool != null) {
            return pool.tryShow(channel, type);
        } else {
            return adCache.get("default").tryShow(channel, type);
        }
    }

    @Override
    public AdItem invoke(String channel, int type, Object... objects) {
        Logger.warn("mxz", "BaiduADManager - getOneAd : " + channel + " - " + type);
        BaiduAdPool pool = adCache.get(channel);
        if (pool != null) {
            return pool.invoke(channel, type, objects);
        } else {
            // Unlike tryShow, this passes "default" rather than the caller's channel, so the pool
            // reports "default" to listener.onManagerError.
            return adCache.get("default").invoke("default", type, objects);
        }
    }
}
