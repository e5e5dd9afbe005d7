package com.veltetor.adhome.guess2345.model;

import com.veltetor.INoProGuard;

import java.util.List;

/**
 * 猜你喜欢广告接口的返回：stat 大于 0 为成功，req 为本次请求的信息
 */
public class GuessAdBean implements INoProGuard {
    public int stat;
    public List<GuessAdModel> data;
    public GuessReqModel req;

    /**
     * 每条广告带上本次请求的信息，点击上报时要用
     */
    public List<GuessAdModel> getDatas() {
        if (data != null) {
            for (GuessAdModel model : data) {
                if (model != null) {
                    model.setReq(req);
                }
            }
        }
        return data;
    }

    public static class GuessReqModel implements INoProGuard {
        public String channel;
    }
}
