package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu feed-ad SDK's request parameters: the download-confirm policy.
 */
public class RequestParameters {

    final int downloadAppConfirmPolicy;

    private RequestParameters(int downloadAppConfirmPolicy) {
        this.downloadAppConfirmPolicy = downloadAppConfirmPolicy;
    }

    public static class Builder {

        private int policy;

        public Builder downloadAppConfirmPolicy(int policy) {
            this.policy = policy;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(policy);
        }
    }
}
