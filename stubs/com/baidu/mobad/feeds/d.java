package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu feed-ad SDK's request parameters, under the SDK's own short names:
 * the builder d.a takes the download-confirm policy in a(int) and builds with a(). No ad service
 * here reads them.
 */
public class d {

    public static class a {

        public a a(int policy) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
