/*
 * Coordinates ad sources as a ring of rules. Rules arrive from a server result or saved
 * preferences, are filtered and renumbered, linked each to the next, and given a source manager by
 * type. A request for a cached ad tries the default Toutiao provider first, then the rule
 * managers, keeping a current manager and moving to the next rule when it cannot show. The shared
 * listener lets a failing source hand off to the next rule or deliver ads to waiting callbacks.
 * Per-channel placement settings also come from the loaded rule result.
 */
package com.veltetor.adhome;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltetor.adhome.feed.BaiduAdManager;
import com.veltetor.adhome.guess2345.GuessAdProvider;
import com.veltetor.adhome.model.AdResult;
import com.veltetor.adhome.model.AdRuleBean;
import com.veltetor.adhome.model.AdRuleModel;
import com.veltetor.adhome.snsad.SnsAdManager;
import com.veltetor.adhome.toutiao.ToutiaoAdProvider;
import com.veltetor.homepages.dftoutiao.model.DfToutiaoNewsItem;
import com.veltetor.utils.PreferenceHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRuleManager implements AdManager {

    private static final String AD_RULE_PREF_KEY = "ad_rule";
    
    /**
     * 0 until the ad rules have been loaded, then 1.
     */
    public static int state = 0;

    /**
     * Created on the first getInstance call and cleared by reset, after which the next call builds
     * a fresh manager with an empty rule map.
     */
    private static AdRuleManager instance;

    /**
     * Callbacks waiting for a type-0 ad. Soft references let the collector drop a callback, and
     * notifyCallbacks prunes the cleared ones.
     */
    private List<SoftReference<FetchCallback>> fetchCallbacks = new ArrayList<SoftReference<FetchCallback>>();

    /**
     * Rules keyed by id. After normalizeRules the ids run from 0 to n-1, so the loops read keys 0
     * to size-1 directly.
     */
    private Map<Integer, AdRuleModel> adRuleMap;
    private AdManager defaultManager;
    /**
     * The rule manager last chosen by resolveManager. load resets it to null, so the next request
     * scans again from rule 0.
     */
    private AdManager currentManager = null;

    private AdRuleBean adRuleConfig;
    private List<ChannelAdPos> channelAdPosList;
    private AdListener listener = new AdListener() {

        @Override
        public void onManagerError(AdManager caller, String actionCode, int type, int errorCount) {
            // Only a first failure (errorCount of 1 or less) is passed on, by asking the next rule
            // in the ring for its fallback display.
            if (errorCount <= 1 && adRuleMap != null && adRuleMap.containsKey(caller.getRule().nextId)) {
                AdManager manager = adRuleMap.get(caller.getRule().nextId).adManager;
                if (manager != null) {
                    manager.fallbackShow(actionCode, type);
                }
            }
        }

        @Override
        public void onRuleError(AdRuleModel model, String actionCode, int type, int errorCount) {
            // A repeated error (count above 0) stops the hand-off and lets waiting callbacks try
            // to fetch. A first error moves to the next rule unless that rule is rule 0, the head
            // of the ring, so the chain does not wrap around. If the next rule is missing, manager
            // stays null because the lookup's exception is swallowed.
            if (errorCount > 0) {
                notifyCallbacks(type);
            } else if (model.nextId != 0) {
                AdManager manager = null;
                try {
                    manager = adRuleMap.get(model.nextId).adManager;
                } catch (Exception e) {}
                if (manager != null) {
                    if (!manager.tryShow(actionCode, type)) {
                        manager.fallbackShow(actionCode, type);
                    }
                }
            }
        }
    };

    public static interface AdListener {
        void onRuleError(AdRuleModel rule, String actionCode, int type, int errorCount);
        void onManagerError(AdManager caller, String actionCode, int type, int errorCount);
    }

    public static interface FetchCallback {
        void onFetch(Object result);
    }

    public static AdRuleManager getInstance() {
        if (instance == null) {
            instance = new AdRuleManager();
        }
        return instance;
    }

    /**
     * After reset, state is 0 and the next getInstance builds a new instance with no rules loaded.
     */
    public static void reset() {
        state = 0;
        instance = null;
    }

    /**
     * The default Toutiao provider exists from construction; rule managers are only attached in
     * load.
     */
    private AdRuleManager() {
        this.adRuleMap = new HashMap<Integer, AdRuleModel>();

        defaultManager = new ToutiaoAdProvider();
    }

    @Override
    public void load(int type, AdResult response) {
        // Type 0 only clears the rules and leaves state unchanged. Type -1 rebuilds the rules from
        // saved preferences. Type 1 takes rules and channel placements from an AdRuleResult and
        // saves them. Any other type keeps the current rules. Every non-zero type then attaches a
        // fresh manager to each rule, loads it with the same type, and sets state to 1.
        currentManager = null;
        if (type == 0) {
            adRuleMap.clear();
        } else {
            if (type == -1) {
                List<AdRuleModel> rules = loadRules();
                rebuildChain(rules);
            } else if (type == 1) {
                if (response == null || !(response instanceof AdResult.AdRuleResult)) {
                    adRuleMap.clear();
                } else {
                    adRuleConfig = ((AdResult.AdRuleResult) response).rule;
                    // Without configured placements, a single built-in default entry is used, so
                    // after this path the placement list is not empty.
                    if(adRuleConfig != null && adRuleConfig.channelAdPosList != null && !adRuleConfig.channelAdPosList.isEmpty()) {
                        channelAdPosList = adRuleConfig.channelAdPosList;
                    } else {
                        channelAdPosList = new ArrayList<ChannelAdPos>();
                        channelAdPosList.add(ChannelAdPos.createDefault());
                    }

                    if (adRuleConfig == null || adRuleConfig.data == null || adRuleConfig.data.isEmpty()) {
                        adRuleMap.clear();
                    } else {
                        rebuildChain(adRuleConfig.data);
                        saveRules(adRuleConfig.data);
                    }
                }
            }
            int adChannelSize = adRuleMap.size();
            if (adChannelSize > 0) {
                for (int i = 0; i < adChannelSize; i++) {
                    // Keys 0 to size-1 match the ids assigned by normalizeRules. Each new manager
                    // reports its errors through the shared listener.
                    AdRuleModel rule = adRuleMap.get(i);
                    if (rule != null) {
                        if ("baidu".equals(rule.type)) {
                            rule.adManager = new BaiduAdManager(rule, listener);
                        } else if ("cainixihuan".equals(rule.type)) {
                            rule.adManager = new GuessAdProvider(rule, listener);
                        } else if ("toutiao".equals(rule.type)) {
                            rule.adManager = new SnsAdManager(rule, listener);
                        }
                        if (rule.adManager != null) {
                            rule.adManager.load(type, null);
                        }
                    }
                }
            }
            state = 1;
        }
    }

    /**
     * Hands the fetched news and the items to insert to the default provider as a type-1 load,
     * creating the provider again if it was cleared.
     */
    public void loadFetchedAds(String actionCode, List<DfToutiaoNewsItem> data, List<DfToutiaoNewsItem> insertions) {
        if (defaultManager == null) {
            defaultManager = new ToutiaoAdProvider();
        }
        defaultManager.load(1, new AdResult.NewsResult(actionCode, data, insertions));
    }

    /**
     * Each rule points to the next by id, and the last points back to the first, forming a ring.
     * For example, ids 0, 1, 2 get nextIds 1, 2, 0, and a single rule points to itself. Null or
     * empty input just leaves the map empty.
     */
    private void rebuildChain(List<AdRuleModel> rules) {
        adRuleMap.clear();
        if (rules == null || rules.size() < 1) {
            return;
        }
        normalizeRules(rules);
        if (rules.size() > 0) {
            int length = rules.size();
            for (int i = 0; i < length; i++) {
                AdRuleModel rule = rules.get(i);
                if (i == length - 1) {
                    rule.nextId = rules.get(0).id;
                } else {
                    rule.nextId = rules.get(i + 1).id;
                }
                adRuleMap.put(rule.id, rule);
            }
        }
    }

    /**
     * Drops rules whose type has no manager, then renumbers the ids to list positions. For
     * example, [baidu, other, toutiao] becomes baidu with id 0 and toutiao with id 1. This keeps
     * the map keys contiguous for the index loops elsewhere.
     */
    private void normalizeRules(List<AdRuleModel> rules) {
        List<AdRuleModel> removed;
        if (rules != null) {
            removed = new ArrayList<AdRuleModel>();
            int length = rules.size();
            for (int i = 0; i < length; i++) {
                AdRuleModel model = rules.get(i);
                if ("baidu".equals(model.type)
                    || "cainixihuan".equals(model.type)
                    || "toutiao".equals(model.type)) {
                } else {
                    removed.add(model);
                }
            }
            rules.removeAll(removed);
            for (int i = 0; i < rules.size(); i++) {
                if (rules.get(i).id != i) {
                    rules.get(i).id = i;
                }
            }
        }
    }

    /**
     * Only type 0 resolves a manager; other types return null.
     */
    private AdManager selectManager(String channel, int type) {
        AdManager caller = null;
        switch (type) {
            case 0: {
                caller = resolveManager(channel, type);
                break;
            }
        }
        return caller;
    }

    private AdManager resolveManager(String actionCode, int type) {
        // With no current manager, the first rule in id order whose tryShow succeeds becomes
        // current. If none can show, rule 0 is asked for its fallback display and null is
        // returned.
        if (currentManager == null) {
            int size = adRuleMap.size();
            if (size > 0) {
                boolean selected = false;
                for (int i = 0; i < size; i++) {
                    AdRuleModel rule = adRuleMap.get(i);
                    if (rule == null || rule.adManager == null) {
                        continue;
                    }

                    if (rule.adManager.tryShow(actionCode, type)) {
                        currentManager = rule.adManager;
                        selected = true;
                        break;
                    }
                }
                if (!selected) {
                    if (adRuleMap.get(0) != null && adRuleMap.get(0).adManager != null) {
                        adRuleMap.get(0).adManager.fallbackShow(actionCode, type);
                    }
                }
            }
        } else if (!currentManager.tryShow(actionCode, type)) {
            // A current manager that cannot show is replaced by the next rule's manager without
            // checking it first. That manager is returned and is tried again on the next call.
            int nextId = currentManager.getRule().nextId;
            AdRuleModel nextRule = adRuleMap.get(nextId);
            if (nextRule != null && nextRule.adManager != null) {
                currentManager = nextRule.adManager;
            }
        }
        return currentManager;
    }

    @Override
    public AdRuleModel getRule() {
        return null;
    }

    @Override
    public boolean tryShow(String actionCode, int type) {
        // The default provider is asked first. The rule managers are tried in id order only when
        // it cannot show, stopping at the first that can.
        boolean canShow = (defaultManager != null) && defaultManager.tryShow(actionCode, type);

        if (!canShow) {
            int size = adRuleMap.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    AdRuleModel rule = adRuleMap.get(i);
                    if (rule != null) {
                        if (rule.adManager.tryShow(actionCode, type)) {
                            canShow = true;
                            break;
                        }
                    }
                }
            }
        }
        return canShow;
    }

    @Override
    public void fallbackShow(String actionCode, int type) {
    }

    @Override
    public Object invoke(String tag, int type, Object ... args) {
        Object response = null;
        String actionCode = "";
        // The tag is ignored. The action code comes from args[0] when it is a String and otherwise
        // stays empty. Only type 0 returns an ad; other types give null.
        if (args != null && args.length > 0) {
            if (args[0] instanceof String) {
                actionCode = (String) args[0];
            }
        }
        switch (type) {
            case 0: {
                response = getCachedAd(actionCode);
                break;
            }
        }
        return response;
    }

    /**
     * Synchronized on the instance, so fetches through invoke and notifyCallbacks do not
     * interleave changes to currentManager. The default provider gets actionCode both as the code
     * and as the argument. The rule managers are asked only when it returns null.
     */
    private synchronized Object getCachedAd(String actionCode) {
        Object response = defaultManager != null ? defaultManager.invoke(actionCode, 0, actionCode) : null;
        if (response == null) {
            AdManager caller = selectManager(actionCode, 0);
            if (caller != null) {
                response = caller.invoke(actionCode, 0);
            }
        }
        return response;
    }

    private void saveRules(List<AdRuleModel> rules) {
        // Stores the normalized rule list as JSON so that a later load(-1) can rebuild the same
        // chain.
        PreferenceHelper.putString2(AD_RULE_PREF_KEY, JSONObject.toJSONString(rules));
    }

    private List<AdRuleModel> loadRules() {
        List<AdRuleModel> rules = null;
        // With nothing saved, a single baidu rule with id 0 is used. A parse failure returns null,
        // which leaves the rule map empty.
        String json = PreferenceHelper.getString2(AD_RULE_PREF_KEY, "[{\"id\":0,\"type\":\"baidu\"}]");
        if (!TextUtils.isEmpty(json)) {
            try {
                rules = JSON.parseArray(json, AdRuleModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rules;
    }

    /**
     * Only type 0 has a callback list. Each live callback gets its own ad, fetched with an empty
     * action code, and is then dropped; cleared references are dropped too. The first null fetch
     * stops the loop and leaves the remaining callbacks waiting. Removal happens after the loop
     * because removing from an ArrayList inside a for-each loop throws
     * ConcurrentModificationException.
     */
    private void notifyCallbacks(int type) {
        List<SoftReference<FetchCallback>> refs = null;
        switch (type) {
            case 0: {
                refs = fetchCallbacks;
                break;
            }
        }
        if (refs == null || refs.size() <= 0) {
            return;
        }

        List removed = new ArrayList<SoftReference<FetchCallback>>();
        for (SoftReference<FetchCallback> ref : refs) {
            if (ref == null) {
                continue;
            }

            if (ref.get() == null) {
                removed.add(ref);
                continue;
            }

            Object response = getCachedAd("");
            if (response != null) {
                ref.get().onFetch(response);
                removed.add(ref);
            } else {
                break;
            }
        }

        if (removed.size() > 0) {
            refs.removeAll(removed);
        }
    }
    
    /**
     * The lookup order is: an exact channel match; then a fresh built-in default for toutiao, 7999
     * and 360video; then the configured "default" entry; finally a fresh built-in default. An
     * empty alias, or no loaded list as after load(-1), also gets the built-in default. Configured
     * entries are returned shared, so changes calcAdPositions makes to interval stay on them.
     */
    public ChannelAdPos getChannelAdPos(String channelAlias) {
        ChannelAdPos pos = null;
        if(!TextUtils.isEmpty(channelAlias)) {
            if(channelAdPosList != null && !channelAdPosList.isEmpty()) {
                for (ChannelAdPos channelAdPos : channelAdPosList) {
                    if(TextUtils.equals(channelAdPos.channelName, channelAlias)) {
                        pos = channelAdPos;
                        break;
                    }
                }
                
                if(pos == null) {
                    if(TextUtils.equals("toutiao", channelAlias) || TextUtils.equals("7999", channelAlias) || TextUtils.equals("360video", channelAlias)) {
                        pos = ChannelAdPos.createDefault();
                    } else {
                        for (ChannelAdPos channelAdPos : channelAdPosList) {
                            if(TextUtils.equals(channelAdPos.channelName, "default")) {
                                pos = channelAdPos;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if(pos == null) {
            pos = ChannelAdPos.createDefault();
        }
        return pos;
    }
}
