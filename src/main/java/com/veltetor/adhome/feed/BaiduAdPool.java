/*
 * Serves ads for one channel from per-slot queues, which load seeds together with the in-flight
 * counters that fetchAd reads, so load must run before fetchAd. fetchAd appends results to the
 * slot's queue when its callback fires. invoke polls those queues, discarding responses for which
 * a(AppContext.getApplication()) is false, and reports the remaining count to the listener. invoke
 * never fetches; refilling comes from load or fallbackShow.
 */
package com.veltetor.adhome.feed;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.a;
import com.veltetor.AppContext;
import com.veltetor.adhome.AdManager;
import com.veltetor.adhome.AdRuleManager;
import com.veltetor.adhome.feed.slot.AdItem;
import com.veltetor.adhome.feed.slot.AdSlot;
import com.veltetor.adhome.model.AdResult;
import com.veltetor.adhome.model.AdRuleModel;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches feed responses per slot ad ID for one channel. invoke rotates through the slots,
 * serving from the current one and moving on once it runs dry.
 */
public class BaiduAdPool implements AdManager {
    /* Field */
    private Map<String, List<NativeResponse>> responsesByAdId = new HashMap<>();
    /**
     * Counts requests in flight per ad ID: fetchAd adds one before requesting, and each callback
     * subtracts one.
     */
    private Map<String, Integer> loadingCounts = new HashMap<>();
    private List<AdSlot> slots = new ArrayList<>();
    private AdSlot currentSlot;
    private String channel;
    private AdRuleModel ruleModel;
    private AdRuleManager.AdListener listener;

    public BaiduAdPool(String channel, AdRuleModel ruleModel, List<AdSlot> slots, AdRuleManager.AdListener listener) {
        this.channel = channel;
        this.ruleModel = ruleModel;
        // A null or empty list falls back to the channel's own built slots, so slots is never
        // empty and slots.get(0) does not fail.
        if (slots != null && slots.size() > 0) {
            this.slots.addAll(slots);
        } else {
            this.slots.addAll(AdSlot.buildSlots(channel));
        }
        this.listener = listener;
    }

    @Override
    public void load(int type, AdResult result) {
        // Replaces every queue with a new empty list, dropping earlier responses, and zeroes the
        // counters fetchAd reads.
        for (AdSlot slot : slots) {
            loadingCounts.put(slot.adId, 0);
            responsesByAdId.put(slot.adId, new ArrayList<NativeResponse>());
        }
        // The queues were just emptied, so tryShow returns false here and every slot is fetched.
        if (!tryShow(this.channel, 0)) {
            for (AdSlot slot : slots) {
                fetchAd(slot);
            }
        }
    }

    @Override
    public void fallbackShow(String channel, int type) {
       switch (type){
           case 0:
               boolean invalid;
               // Only a slot whose queue is null or empty is refetched; fetchAd still skips it
               // while a request for it is pending or there is no network.
               for (AdSlot slot : slots) {
                   invalid = true;
                   List<NativeResponse> cache = responsesByAdId.get(slot.adId);
                   if(cache != null && !cache.isEmpty()){
                       invalid = false;
                   }
                   if(invalid){
                       fetchAd(slot);
                   }
               }
               break;
       }
    }

    @Override
    public boolean tryShow(String channel, int type) {
        boolean show = false;
        switch (type){
            case 0:
                // Counts raw queue sizes without the a(...) check, so responses that pollAd would
                // discard still count.
                int count = countCachedAds();
                show = count > 0;
                break;
        }
        return show;
    }

    @Override
    public AdItem invoke(String channel, int type, Object... objects) {
        AdItem adItem = null;
        switch (type) {
            case 0:
                // With slots [big, small] and big's queue empty, currentSlot moves to small and
                // small's head is served in an AdItem tagged small. If both are empty the result
                // is null. At most two slots are tried per call.
                currentSlot = currentOrFirstSlot();
                NativeResponse nativeResponse = pollAd(currentSlot);
                if (nativeResponse == null) {
                    currentSlot = nextSlot();
                    NativeResponse res = pollAd(currentSlot);
                    if(res != null){
                        adItem = new AdItem(res, currentSlot);
                    }
                }else {
                    adItem = new AdItem(nativeResponse, currentSlot);
                }
                // If the slot just used has no available ad left, advance now so the next call
                // starts at the following slot.
                if (!hasCachedAds(currentSlot.adId)) {
                    currentSlot = nextSlot();
                }

                if(listener != null){
                    listener.onManagerError(this, channel, 0, countCachedAds());
                }
                break;
        }
        return adItem;
    }

    @Override
    public AdRuleModel getRule() {
        return ruleModel;
    }



    /* Private */

    private int countCachedAds() {
        int count = 0;
        for (List<NativeResponse> list : responsesByAdId.values()) {
            if (list != null) {
                count += list.size();
            }
        }
        return count;
    }

    private AdSlot nextSlot() {
        // With slots [A, B], null gives A, A gives B and B wraps to A; with a single slot the
        // current one is returned.
        if(currentSlot == null) {
            return slots.get(0);
        }
        if (slots.size() > 1) {
            int index = slots.indexOf(currentSlot);
            if (index == slots.size() - 1) {
                return slots.get(0);
            } else {
                return slots.get(index + 1);
            }
        }
        return currentSlot;
    }

    private AdSlot currentOrFirstSlot(){
        return currentSlot == null ? slots.get(0) : currentSlot;
    }

    private boolean hasCachedAds(String adId) {
        List<NativeResponse> responses = responsesByAdId.get(adId);
        return hasValidAd(responses);
    }

    // drops expired responses in front of the first one that is still available
    private boolean hasValidAd(List<NativeResponse> responses) {
        boolean result = false;
        if (responses != null && !responses.isEmpty()) {
            final List<NativeResponse> discards = new ArrayList<>();
            try {
                // For [x, y, z] where only y passes, x is removed and the result is true; if none
                // pass, the list ends empty and the result is false.
                for (int i = 0, size = responses.size(); i < size; i++) {
                    NativeResponse native0 = responses.get(i);
                    if (native0.a(AppContext.getApplication())) {
                        result = true;
                        break;
                    }
                    discards.add(native0);
                }
            } finally {
                responses.removeAll(discards);
            }
        }
        return result;
    }

    private NativeResponse pollAd(AdSlot slot) {
        NativeResponse native0 = null;
        if (slot != null) {
            Logger.warn("mxz", "BaiduADPool - getBDAdForNewsList : " + slot.adId);
            List<NativeResponse> list = responsesByAdId.get(slot.adId);
            // Each step removes the head and polls again if that head is unavailable, so [x, y]
            // with only y available returns y and leaves the queue empty.
            if (list != null && list.size()>=1) {
                native0 = list.get(0);
                list.remove(native0);
                if (!native0.a(AppContext.getApplication())) {
                    native0 = pollAd(slot);
                }
            }
        }
        return native0;
    }

    public void fetchAd(final AdSlot slot) {
        if (slot != null) {
            // The counter for this ad ID must have been seeded by load. At most one request per
            // slot is in flight, and none while the slot still holds an available ad. Without a
            // network AdFeedLoader never calls back, so the slot is not counted as loading.
            if (loadingCounts.get(slot.adId) < 1 && !hasCachedAds(slot.adId) && NetworkUtils2.isNetworkAvailable(false)) {
                loadingCounts.put(slot.adId, loadingCounts.get(slot.adId) + 1);
                Logger.warn("mxz", "BaiduADPool - fetchADForNewsList : state0 - " + loadingCounts.get(slot.adId) + " channel : " + channel);
                // Both callbacks subtract the count added above, so a finished request lets the
                // slot be fetched again.
                AdFeedLoader.loadAd(AppContext.getApplication(), new a.a_2() {
                    @Override
                    public void a(List<NativeResponse> list) {
                        List<NativeResponse> cache = responsesByAdId.get(slot.adId);
                        if (cache == null) {
                            responsesByAdId.put(slot.adId, list);
                        } else {
                            // New responses queue behind older ones, which are served first.
                            cache.addAll(list);
                        }
                        Logger.warn("mxz", "BaiduADPool - onNativeLoad : adSize - " + list.size() + " channel : " + channel + " :  adid - " + slot.adId);
                        loadingCounts.put(slot.adId, loadingCounts.get(slot.adId) - 1);
                        Logger.warn("mxz", "BaiduADPool - onNativeLoad : state1 - " + loadingCounts.get(slot.adId));
                    }

                    @Override
                    public void a(NativeErrorCode nativeErrorCode) {
                        loadingCounts.put(slot.adId, loadingCounts.get(slot.adId) - 1);
                    }
                }, slot.adId);
            }
        }
    }

}
