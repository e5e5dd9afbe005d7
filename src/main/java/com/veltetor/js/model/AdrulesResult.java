package com.veltetor.js.model;

import com.veltetor.INoProGuard;

import java.util.ArrayList;

/**
 * Reply of the rule update service: when status is "SUCCESS", more lists the rule files to update.
 */
public class AdrulesResult implements INoProGuard {
    private String status;
    private ArrayList<Adrule> more;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Adrule> getMore() {
        return more;
    }

    public void setMore(ArrayList<Adrule> more) {
        this.more = more;
    }
}
