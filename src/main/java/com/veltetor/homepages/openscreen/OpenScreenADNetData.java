package com.veltetor.homepages.openscreen;

import java.util.List;

/**
 * Splash ad config: one version and its images, each shown between sdate and edate (epoch seconds)
 * at most once every frequency hours.
 */
public class OpenScreenADNetData {

    public KaipingBean kaiping;

    public static class KaipingBean {
        public int version;
        public List<DataBean> data;

        public static class DataBean {
            public String img;
            public String url;
            public long sdate;
            public long edate;
            public int frequency;
            public String md5;
        }
    }
}
