package com.veltetor.js.model;

import com.veltetor.INoProGuard;

import java.util.ArrayList;

/**
 * 规则更新接口的返回：status 为 "SUCCESS" 时 more 中是需要更新的规则文件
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
