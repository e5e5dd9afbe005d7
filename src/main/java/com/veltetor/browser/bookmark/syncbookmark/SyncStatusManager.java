/*
 * Process-wide singleton holding the bookmark syncing flag, which starts true, plus a busy flag.
 * Every setSyncing call notifies the registered listeners synchronously on the caller's thread, in
 * registration order, even when the value has not changed.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签同步状态管理类 <br/>
 */
public class SyncStatusManager {
    private static SyncStatusManager instance = new SyncStatusManager();
    private boolean syncing = true;
    private boolean busy = false;
    private List<SyncStatusListener> listeners = new ArrayList<SyncStatusListener>();

    private SyncStatusManager() {
    }

    public static SyncStatusManager getInstance() {
        return instance;
    }

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * 设置是否同步中
     *
     * @param syncing 是否同步中
     */
    public void setSyncing(boolean syncing) {
        // Setting syncing to true also clears busy; setting false leaves busy unchanged.
        if (syncing) {
            setBusy(false); //如果开始同步则不在临时忙状态
        }
        this.syncing = syncing;
        if (!listeners.isEmpty()) {
            for (SyncStatusListener listener : listeners) {
                listener.onSyncStatusChanged(syncing);
            }
        }
    }

    /**
     * 设置同步操作时的是否临时忙状态
     *
     * @param busy
     */
    public void setBusy(boolean busy) {
        if (this.busy != busy) this.busy = busy;
    }

    /**
     * 增加同步状态回调，当同步状态变化时被调用
     *
     * @param listener
     */
    public void addListener(SyncStatusListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // setSyncing call.
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * 去除同步状态回调
     *
     * @param listener
     */
    public void removeListener(SyncStatusListener listener) {
        if (listener != null && listeners.contains(listener))
            listeners.remove(listener);
    }

    public interface SyncStatusListener {
        /**
         * @param syncing 是否在同步状态
         */
        public void onSyncStatusChanged(boolean syncing);
    }
}
