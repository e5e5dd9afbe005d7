/*
 * Builds a channel's fixed slot list from string resources. "toutiao" gets a type 1 slot and then
 * a type 0 slot, "7999" gets a single type 1 slot, and any other key gets the default pair.
 * BaiduAdPool starts at index 0, so the type 1 slot is served first. The JSONField names map the
 * fields to "type" and "id" for fastjson.
 */
package com.veltetor.adhome.feed.slot;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.AppContext;
import com.veltetor.R;

import java.util.ArrayList;
import java.util.List;

public class AdSlot {

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "id")
    public String adId;

    public static List<AdSlot> buildSlots(String channel) {
        List<AdSlot> slots = new ArrayList<>();
        if(TextUtils.equals(channel, "toutiao")){
            AdSlot slot = new AdSlot();
            slot.type = 1;
            slot.adId = AppContext.getAppInstance().getString(R.string.baidu_toutiao_big_img_id);
            slots.add(slot);
            slot = new AdSlot();
            slot.type = 0;
            slot.adId = AppContext.getAppInstance().getString(R.string.baidu_toutiao_small_img_id);
            slots.add(slot);
        }else if(TextUtils.equals(channel, "7999")){
            AdSlot slot = new AdSlot();
            slot.type = 1;
            slot.adId = AppContext.getAppInstance().getString(R.string.baidu_video_big_img_id);
            slots.add(slot);
        }else {
            AdSlot slot = new AdSlot();
            slot.type = 1;
            slot.adId = AppContext.getAppInstance().getString(R.string.baidu_default_big_img_id);
            slots.add(slot);
            slot = new AdSlot();
            slot.type = 0;
            slot.adId = AppContext.getAppInstance().getString(R.string.baidu_default_small_img_id);
            slots.add(slot);
        }
        return slots;
    }
}
