/*
 * Reconciles a new list of sites with the stored desktop sites and with the rows from
 * CommendSiteUtils, and writes each change through CommendSiteDao. merge fills three static lists
 * that the helpers read, so the helpers only make sense after merge sets them. The order matters:
 * local sites are pruned first, because the remote pruning then checks against the pruned local
 * list. The final merge inserts or updates the new sites, caps the result and rewrites the desktop
 * rows.
 */
package com.veltetor.homepages;

import android.text.TextUtils;

import com.veltetor.AppContext;
import com.veltetor.commwebsite.CommendSiteBean;
import com.veltetor.commwebsite.CommendSiteUtils;
import com.veltetor.homepages.navsitemanager.CommendSiteDao;

import java.util.ArrayList;
import java.util.List;

class NavSiteSynchronizer {

    private static List<CommendSiteBean> newSites;
    private static List<CommendSiteBean> localSites;
    private static List<CommendSiteBean> remoteSites;


    /**
     * A null or empty list changes nothing; with no stored sites, each new site gets its position
     * in the list as its index and the list is stored wholesale.
     */
    static void merge(List<CommendSiteBean> list){
        if ( list == null || list.size() == 0){
            return;
        }
        newSites = list;
        localSites = loadLocalSites();
        remoteSites = CommendSiteUtils.queryCommendSites(AppContext.getApplication());

        if( localSites == null || localSites.size() == 0){
            for ( CommendSiteBean site : list){
                site.setIndex(list.indexOf(site));
            }
            CommendSiteDao.getInstance().replaceAll(list);
            return;
        } else {
            pruneLocalSites();
        }

        pruneRemoteSites();

        mergeSiteLists();
    }

    /**
     * Removes and deletes each remote row with a non-empty id found neither among new ids nor
     * among the already pruned local ids; rows with an empty id are kept.
     */
    private static void pruneRemoteSites() {
        if( remoteSites == null){
            return;
        }
        List<CommendSiteBean> deleteList = new ArrayList<CommendSiteBean>();
        List<CommendSiteBean> removeList = new ArrayList<CommendSiteBean>();
        for ( CommendSiteBean commendSiteBean : remoteSites){
            if ( TextUtils.isEmpty(commendSiteBean.getSiteId())){
                continue;
            }
            boolean inNewSiteList = false;
            if ( newSites != null){
                for ( CommendSiteBean newSite : newSites){
                    if (!TextUtils.isEmpty(newSite.getSiteId())){
                        if( TextUtils.equals(commendSiteBean.getSiteId(), newSite.getSiteId())){
                            inNewSiteList = true;
                        }
                    }
                }
            }

            boolean inLocalSiteList = false;
            if ( localSites != null){
                for ( CommendSiteBean localSite : localSites){
                    if (!TextUtils.isEmpty(localSite.getSiteId())){
                        if( TextUtils.equals(commendSiteBean.getSiteId(), localSite.getSiteId())){
                            inLocalSiteList = true;
                        }
                    }
                }
            }
            if ( !inNewSiteList && !inLocalSiteList){
                removeList.add(commendSiteBean);
                deleteList.add(commendSiteBean);
            }
        }
        remoteSites.removeAll(removeList);
        if ( deleteList.size() > 0){
            CommendSiteDao.getInstance().deleteAll(deleteList);
        }
    }

    /**
     * Example: local ids a, b and an empty id, with new ids a and c, remove b from the list and
     * the store; a and the empty-id site stay.
     */
    private static void pruneLocalSites() {
        if ( localSites == null){
            return;
        }
        List<CommendSiteBean> removeList = new ArrayList<CommendSiteBean>();
        for ( CommendSiteBean commendSiteBean : localSites){
            if ( TextUtils.isEmpty(commendSiteBean.getSiteId())){
                continue;
            }
            boolean prune = false;
            if ( newSites != null){
                for ( CommendSiteBean newSite : newSites){
                    if (!TextUtils.isEmpty(newSite.getSiteId())){
                        if( TextUtils.equals(commendSiteBean.getSiteId(), newSite.getSiteId())){
                            prune = true;
                        }
                    }
                }
            }
            if ( !prune){
                removeList.add(commendSiteBean);
            }
        }
        if ( removeList.size() > 0){
            localSites.removeAll(removeList);
            CommendSiteDao.getInstance().deleteAll(removeList);
        }
    }

    /**
     * A new site matched by id to a local site not added by the user goes into the update list and
     * is not inserted. An unmatched one whose id is among the remote rows goes either to the
     * delete list (non-deletable) or out of insertion (deletable). A non-deletable site stays in
     * insertList, so it is deleted and then written again by replaceAll.
     */
    private static void mergeSiteLists() {
        if (newSites == null || localSites == null) {
            return;
        }

        List<CommendSiteBean> updateList = new ArrayList<CommendSiteBean>();
        List<CommendSiteBean> deleteList = new ArrayList<CommendSiteBean>();
        List<CommendSiteBean> insertList = new ArrayList<CommendSiteBean>();
        insertList.addAll(newSites);
        List<CommendSiteBean> removeInsertTempList = new ArrayList<CommendSiteBean>();
        for( CommendSiteBean newsite : newSites){
            boolean inLocalSiteList = false;
            for( CommendSiteBean localsite :localSites){
                if ( !localsite.isAddedByUser()) {
                    if ((!TextUtils.isEmpty(newsite.getSiteId()) && !TextUtils.isEmpty(localsite.getSiteId()))){
                        if( TextUtils.equals(newsite.getSiteId(), localsite.getSiteId())){
                            inLocalSiteList = true;
                            removeInsertTempList.add(newsite);
                        }
                    }
                }
            }

            if( remoteSites != null){
                List<CommendSiteBean> removeRemoteList = new ArrayList<CommendSiteBean>();
                for ( CommendSiteBean remote : remoteSites){
                    if (!TextUtils.isEmpty(newsite.getSiteId()) &&
                            !TextUtils.isEmpty(remote.getSiteId())){
                        if( TextUtils.equals(newsite.getSiteId(), remote.getSiteId())){
                            if (!inLocalSiteList){
                                if( !newsite.isDeletable()){
                                    deleteList.add(newsite);
                                } else {
                                    removeRemoteList.add(newsite);
                                }
                            }
                        }
                    }
                }
                insertList.removeAll(removeRemoteList);
            }

            if (inLocalSiteList){
                updateList.add(newsite);
            }
        }

        if(deleteList.size() > 0){
            CommendSiteDao.getInstance().deleteAll(deleteList);
        }

        insertList.removeAll(removeInsertTempList);
        if ( insertList.size() > 0){
            for ( CommendSiteBean insertSite : insertList){
                // Inserts in newSites order at each site's own position. Example: with 3 local
                // sites, a site at index 5 is appended and one at index 1 goes before the current
                // second entry; each insert shifts later positions.
                int index = newSites.indexOf(insertSite);
                if( index > localSites.size() - 1){
                    localSites.add(insertSite);
                }else {
                    localSites.add(index, insertSite);
                }
            }
        }

        // Desktop rows are cleared before the capped list of at most 104 is written back, then the
        // matched sites are updated.
        CommendSiteDao.getInstance().deleteDesktopSites();
        while ( localSites.size() > 104){
            localSites.remove(localSites.size()-1);
        }
        CommendSiteDao.getInstance().replaceAll(localSites);
        CommendSiteDao.getInstance().updateDesktopSites(updateList);
    }

    static List<CommendSiteBean> loadLocalSites() {
        return CommendSiteDao.getInstance().getDesktopSites();
    }
}
