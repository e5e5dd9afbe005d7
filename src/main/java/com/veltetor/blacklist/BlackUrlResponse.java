package com.veltetor.blacklist;

import com.veltetor.INoProGuard;

/**
 * 网址黑名单查询的返回：{"status":true} 表示该网址在黑名单中
 */
public class BlackUrlResponse implements INoProGuard {
    private boolean status;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
