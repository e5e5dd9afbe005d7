package com.veltetor.blacklist;

import com.veltetor.INoProGuard;

/**
 * The blacklist query's answer: {"status":true} when the URL is blacklisted.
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
