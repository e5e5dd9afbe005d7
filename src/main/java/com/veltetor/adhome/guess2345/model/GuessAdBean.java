package com.veltetor.adhome.guess2345.model;

import com.veltetor.INoProGuard;

import java.util.List;

/**
 * Reply of the guess-you-like ad service: stat above 0 is success, req describes this request.
 */
public class GuessAdBean implements INoProGuard {
    public int stat;
    public List<GuessAdModel> data;
    public GuessReqModel req;

    /**
     * Each ad carries the request info, which its click report needs.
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
