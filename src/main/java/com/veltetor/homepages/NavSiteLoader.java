/*
 * Fetches the navigation-site listing over the network, reconciles it with locally stored sites
 * and reports back to the fragment's handler. When offline, loadSites posts a RESPONSE_ICON
 * message at once; otherwise it starts a request whose callback parses the body on a new thread.
 * parseResponse merges server data only when the version code differs from the stored one, then
 * rebuilds an envelope from the local store. It caches that envelope in a static field, and that
 * field is what each RESPONSE_ICON message from it carries. The handler is held statically, so
 * setHandler must run before any load.
 */
package com.veltetor.homepages;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.veltetor.AppContext;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSiteBean;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.module.news.channel.ChannelManager;
import com.veltetor.utils.NavDataRequest;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class NavSiteLoader {

    /**
     * This slot is shared by every instance and by the static callback, so each result goes to
     * whichever handler was set last.
     */
    private static NavSitesFragment.NavSitesHandler handler;
    /**
     * This is the last envelope built by parseResponse. It persists across loads, so a later
     * failed parse reports this earlier value, or null if none was ever built.
     */
    private static NavSitesEnvelop cachedEnvelop;

    public static void setHandler(NavSitesFragment.NavSitesHandler handler) {
        NavSiteLoader.handler = handler;
    }

    public static NavSitesFragment.NavSitesHandler getHandler() {
        return handler;
    }

    /**
     * When offline, the RESPONSE_ICON message carries no envelope, and the handler takes no action
     * on a null envelope.
     */
    synchronized void loadSites(Fragment fragment) {
        boolean isNetOK = NetworkUtils2.isNetworkAvailable(false);
        if (isNetOK) {
            NavDataRequest.requestNavData(new FetchCallback(fragment));
        } else {
            Message message = Message.obtain();
            message.what = NavSitesFragment.NavSitesHandler.RESPONSE_ICON;
            getHandler().sendMessage(message);
        }
    }

    /**
     * Parsing runs on a separate thread, so the JSON work and local-storage merge stay off the
     * callback thread. Results go back through the handler.
     */
    private static class FetchCallback extends com.lzy.okgo.callback.StringCallback {

        private Fragment fragment;

        FetchCallback(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onError(com.lzy.okgo.model.Response<String> response) {
            super.onError(response);
            StatsReporter.onEvent("first_page_get_data_error");
            // Errors produce the same RESPONSE_ICON message as the offline case, with no envelope
            // attached.
            Message message = Message.obtain();
            message.what = NavSitesFragment.NavSitesHandler.RESPONSE_ICON;
            getHandler().sendMessage(message);
        }

        @Override
        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
            final String body = response.body();
            // A null body or fragment ends the load here without any message, so the handler hears
            // nothing from this load.
            if (body != null && fragment != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        parseResponse(body);
                    }
                }).start();
            }
        }
    }

    private static void parseResponse(String body) {
        if (body != null) {
            try {
                NavSiteBean navSiteBean = JSON.parseObject(body, NavSiteBean.class);
                if (navSiteBean != null && navSiteBean.envelop != null) {
                    boolean shouldRefreshScreenshot = false;
                    NavSitesEnvelop envelop = navSiteBean.envelop;
                    // An unchanged or missing version skips the merge; an absent stored value
                    // compares as "0". For example, stored "4" and server "4" keep the local
                    // sites, while server "5" stores "5", merges the converted data and requests a
                    // refresh.
                    if (envelop.versionCode == null || TextUtils.equals(envelop.versionCode, PreferenceHelper.getString2
                            ("sp_nav_site_version_code", "0"))) {
                        // Even without a merge, a refresh is requested when the server sent a
                        // versioned, non-empty list and the app update flag is set.
                        shouldRefreshScreenshot = envelop.data != null && envelop.data.size() > 0 && envelop.versionCode != null
                                && AppContext.getUpdateFlag();
                    } else {
                        PreferenceHelper.putString2("sp_nav_site_version_code", envelop.versionCode);
                        List<CommendSiteBean> beanList = NavSiteConverter.toDeletableCommendSites(envelop.data);
                        NavSiteSynchronizer.merge(beanList);
                        shouldRefreshScreenshot = true;
                    }

                    // The envelope is rebuilt from the local store after any merge, not taken
                    // directly from the server list.
                    List<CommendSiteBean> syncedSites = NavSiteSynchronizer.loadLocalSites();
                    NavSitesEnvelop localNavSitesEnvelop = NavSiteConverter.toEnvelope(syncedSites);
                    localNavSitesEnvelop.shouldRefresh = shouldRefreshScreenshot;
                    cachedEnvelop = localNavSitesEnvelop;
                }
                // News channels are synced independently of the site envelope whenever the
                // response includes them.
                if (navSiteBean != null && navSiteBean.newsChannelsEnvelop != null) {
                    ChannelManager.syncChannels(navSiteBean.newsChannelsEnvelop.newsChannels);
                }
            } catch (Exception e) {
                // Only JSON parse failures are counted in statistics; any other exception is just
                // printed. In both cases the message below is still sent.
                if (e instanceof JSONException) {
                    StatsReporter.onEvent("first_page_data_parse_error");
                }
                e.printStackTrace();
            }
        }
        // This message is sent for every call, including after a failed parse, and carries the
        // static cached envelope.
        Message message = Message.obtain();
        message.what = NavSitesFragment.NavSitesHandler.RESPONSE_ICON;
        message.obj = cachedEnvelop;
        getHandler().sendMessage(message);
    }

    /**
     * Parses the embedded fallback listing on each call and returns a fresh envelope, or null if
     * parsing fails.
     */
    static NavSitesEnvelop loadDefaultEnvelop() {
        try {
            NavSitesEnvelop envelop = JSON.parseObject(defaultJson, NavSitesEnvelop.class);
            return envelop;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps at most the first 15 sites and cuts them into groups of eachCount. For example, 12
     * sites with eachCount 5 give groups of 5, 5 and 2, and 20 sites give three groups of 5. Null
     * or empty input yields an empty list.
     */
    public static List<List<NavSite>> partition(List<NavSite> originList, int eachCount) {
        List<List<NavSite>> lists = new ArrayList<>();
        if (originList != null && originList.size() != 0) {
            if (originList.size() > 15) {
                originList = originList.subList(0, 15);
            }
            for (int i = 0; i < originList.size(); i = i + eachCount) {
                // Groups are subList views over the input, so structurally changing the original
                // list afterwards invalidates them.
                lists.add(originList.subList(i, Math.min(originList.size(), i + eachCount)));
            }
        }
        return lists;
    }

    /**
     * This fallback listing is used when no sites are stored locally. It has 15 entries, which
     * fills the 15-site limit used by partition and loadNavSites.
     */
    private static String defaultJson = "{\"cid\":\"10\",\"cname\":\"名站\",\"v\":1502872657,\"data\":[{\"id\":\"1502255941\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/i.ifeng.com\\/?ch=PARTNER_CHANNEL\",\"t\":\"凤 凰\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/03572d643b03933bc29adf187ccd42fb20170331145232.png\"},{\"id\":\"1502255947\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/m.toutiao.com\\/?W2atIF=1&utm_source=navhome&utm_medium=cpt&utm_campaign=mz\",\"t\":\"今日头条\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/911f3ccfc1f4e4c8c8a40cf0a37cc96820170331145300.png\"},{\"id\":\"1502255952\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/m.ctrip.com\\/html5\\/?allianceid=PARTNER_ALLIANCE_ID&sid=PARTNER_SID&ouid=m&sourceid=4682&sepopup=4&autoawaken=close\",\"t\":\"携 程\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/77298840fbd1df1dd3009b2eb58bd4e020170331145307.png\"},{\"id\":\"1502255957\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/jump.luna.58.com\\/s?spm=PARTNER_SPM&ch=navhome_mz\",\"t\":\"58同城\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/cb1cee5b8e5fbfe389e1aafb50bbf97a20170331145311.png\"},{\"id\":\"1502255962\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/mb.navhome.example\",\"t\":\"百度搜索\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/29e7f8c9f63c261e2161c4d2135be41120170331145316.png\"},{\"id\":\"1502255966\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/m.diyiyou.com\\/?navhomemz\",\"t\":\"热门手游\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/e9e6711c8740fd083ce876930f4296bd20170531172504.png\"},{\"id\":\"1502255982\",\"isLocked\":\"1\",\"u\":\"https:\\/\\/www.amazon.cn\\/?tag=PARTNER_TAG\",\"t\":\"亚马逊\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/88d583c297a8884de7b5220d0a99229920170331145328.png\"},{\"id\":\"1502255988\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/m.mop.com\\/?qid=PARTNER_QID\",\"t\":\"猫 扑\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/7f6a0703a5dc7b6009cfbe62a52222e620170803180318.png\"},{\"id\":\"1502255992\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/m.weibo.cn\\/p\\/index?containerid=102803&client=h5&featurecode=H5tuiguang0623&need_head_cards=1&wm=PARTNER_WM\",\"t\":\"微 博\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/086fb52ff55ae96b0d5254bf3dad36d820170714162542.png\"},{\"id\":\"1502255997\",\"isLocked\":\"1\",\"u\":\"https:\\/\\/toutiao.eastday.com\\/?qid=PARTNER_QID\",\"t\":\"头 条\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/6a9ea81eaa8d6670affd62c64dabda3a20170331145353.png\"},{\"id\":\"1502256014\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/mauto.mop.com\\/?qid=PARTNER_QID\",\"t\":\"头条汽车\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/47849b883c4e0008924baec81a2d736020170809132014.png\"},{\"id\":\"1502256019\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/3g.ganji.com\\/?ca_name=navhome_shouye1&ca_s=tg_navhome&ca_n=sy003&ca_i=ad\",\"t\":\"赶集网\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/668d69d7ff1bd66b5b78a7ef30c131ce20170331145405.png\"},{\"id\":\"1502256024\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/ai.m.taobao.com?pid=PARTNER_PID\",\"t\":\"爱淘宝\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/03038e191628d79c4968cc647a91c3a020170331114140.png\"},{\"id\":\"1502256028\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/ys.km.com\\/?PARTNER_ID\",\"t\":\"影视大全\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/ee093b2bbb42a180d5d281cb881a54c320170331145348.png\"},{\"id\":\"1502256032\",\"isLocked\":\"1\",\"u\":\"http:\\/\\/m.navhome.example\\/websitesNavigation.htm\",\"t\":\"网址大全\",\"c\":\"\",\"img\":\"http:\\/\\/houtai.navhome.example\\/pic\\/logo\\/3c9116194b9759046399df224610c8b620170331145459.png\"}]}";

}
