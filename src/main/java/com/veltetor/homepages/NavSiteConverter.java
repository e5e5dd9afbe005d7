/*
 * Copies site records field by field between stored CommendSiteBean rows and NavSite models in
 * both directions. It also builds the nav-site envelope from the stored desktop sites, shaped for
 * display.
 */
package com.veltetor.homepages;

import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSitesEnvelop;

import java.util.ArrayList;
import java.util.List;

public class NavSiteConverter {
    /**
     * Example: 120 stored sites become 105 after dropping the first 15, are trimmed to 89, and the
     * add tile makes 90; exactly 15 gives only the add tile; 10 gives an empty list, since the add
     * tile is cleared too.
     */
    public static NavSitesEnvelop getNavSitesEnvelop(){
        List<CommendSiteBean> list = NavSiteSynchronizer.loadLocalSites();
        NavSitesEnvelop envelop = toEnvelope(list);
        List<NavSite> data = envelop.data;
        if ( data == null){
            data = new ArrayList<NavSite>();
        }
        if( data.size() >= 15){
            // A subList view over the ArrayList, so the trimming below removes from the backing
            // list's tail.
            data  = data.subList(15, data.size());
        }
        while( data.size() > 89){
            data.remove(data.size()-1);
        }
        // The add tile is always the last entry, after the cap of 89, so the list never exceeds
        // 90.
        data.add(createAddSite());
        envelop.data = data;
        if(list != null && list.size() < 15){
            data.clear();
        }
        return envelop;
    }

    private static NavSite createAddSite() {
        NavSite navSite = new NavSite();
        navSite.title = "添加";
        navSite.url = NavSite.MORE_SITE_URL;
        navSite.iconUrl = "http://app.portal.example/mobile_data/images/hotsites/nav_site_icon_add.png";
        return navSite;
    }

    public static NavSitesEnvelop toEnvelope(List<CommendSiteBean> localSites) {
        NavSitesEnvelop navSitesEnvelop = new NavSitesEnvelop();
        navSitesEnvelop.data = new ArrayList<NavSite>();
        for (CommendSiteBean siteBean : localSites){
            NavSite navSite = new NavSite();
            navSite._ID = siteBean.getRowId();
            navSite.id = siteBean.getSiteId();
            navSite.title = siteBean.getTitle();
            navSite.iconUrl = siteBean.getIcon();
            navSite.url = siteBean.getLink();
            navSite.isAddByUser = siteBean.getAddedByUser();
            navSite.isDelAbled = siteBean.getDeletable();
            navSite.isDeskTop = siteBean.getDeskTop();
            navSite.isLocked = siteBean.getLocked();
            navSite.index = siteBean.getIndex();
            navSitesEnvelop.data.add(navSite);
        }
        return navSitesEnvelop;
    }

    public static CommendSiteBean toCommendSite(NavSite site){
        if ( site == null){
            return null;
        }
        CommendSiteBean bean = new CommendSiteBean();
        bean.setSiteId(site.id);
        bean.setTitle(site.title);
        bean.setLink(site.url);
        bean.setIcon(site.iconUrl);
        bean.setAddedByUser(site.isAddByUser);
        bean.setDeletable(site.isDelAbled);
        bean.setRowId(site._ID);
        bean.setDeskTop(site.isDeskTop);
        bean.setLocked(site.isLocked);
        bean.setIndex(site.index);
        return bean;
    }

    /**
     * Returns null rather than an empty list for null or empty input, and keeps list order.
     */
    public static List<CommendSiteBean> toCommendSites(List<NavSite> sites){
        if( sites == null || sites.size() == 0){
            return null;
        }
        List<CommendSiteBean> list = new ArrayList<CommendSiteBean>();
        for( NavSite site : sites){
            list.add(toCommendSite(site));
        }
        return list;
    }

    /**
     * Changes the passed NavSite objects too: any site with isLocked 0 gets isDelAbled 1, and
     * every other value gives 0, before conversion.
     */
    static List<CommendSiteBean> toDeletableCommendSites(List<NavSite> sites) {
        if( sites == null || sites.size() == 0){
            return null;
        }
        List<CommendSiteBean> list = new ArrayList<CommendSiteBean>();
        for( NavSite site : sites){
            if (site.isLocked == 0){
                site.isDelAbled = 1;
            } else {
                site.isDelAbled = 0;
            }
            list.add(toCommendSite(site));
        }
        return list;
    }
}
