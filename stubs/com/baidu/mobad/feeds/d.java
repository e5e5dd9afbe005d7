package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu feed-ad SDK's request parameters, under the SDK's own short names:
 * the builder d.a takes the download-confirm policy in a(int) and builds with a().
 */
public class d {

    final int downloadAppConfirmPolicy;

    private d(int downloadAppConfirmPolicy) {
        this.downloadAppConfirmPolicy = downloadAppConfirmPolicy;
    }

    public static class a {

        private int policy;

        public a a(int policy) {
            this.policy = policy;
            return this;
        }

        public d a() {
            return new d(policy);
        }
    }
}
