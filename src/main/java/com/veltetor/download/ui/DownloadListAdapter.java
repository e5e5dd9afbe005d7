/*
 * Backs a RecyclerView of download tasks laid out as one header row with the task count, the
 * download rows, and one trailing recommendation row. The caller's task list is the source, and
 * rebuildDisplayList derives displayList from it, showing only the first three tasks while
 * collapsed. Each per-task callback (add, remove, progress, status, completion) changes that list,
 * rebuilds, then sends a targeted notify. Select mode and per-task check marks are adapter state.
 * Entering or leaving select mode runs a DiffUtil pass whose payloads slide row content sideways
 * instead of fully rebinding. Deleting checked tasks removes them, passes their ids to cancelAll
 * and the tasks to DownloadUtils.deleteFiles.
 */
package com.veltetor.download.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.download.ui.recommendapp.RecommendAppManager;
import com.veltetor.download.ui.recommendapp.view.RecommendAppView;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadTask;
import com.veltetor.downloadprovider.downloads.NotificationHelper;
import com.veltetor.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View types equal a row's taskId: 0 is a download row, 1 the header and 2 the recommendation
 * footer, and getItemViewType and onCreateViewHolder rely on that match.
 */
public class DownloadListAdapter extends RecyclerView.Adapter {


    protected static final String TAG = DownloadListAdapter.class.getSimpleName();

    /**
     * Collapse threshold: rebuildDisplayList truncates the task rows only when there are more
     * tasks than this.
     */
    public static int collapsedCount = 3;
    /**
     * Values for mode: TYPE_HEADER expands the list to every task, and any other value, including
     * the initial 0, collapses it.
     */
    public static int TYPE_ITEM = 0;
    public static int TYPE_HEADER= 1;
    /**
     * Header counts above this show a fixed max-count string instead of the number.
     */
    private static int MAX_DISPLAY_COUNT = 999;

    private Context context;
    /**
     * Starts at 0, so a new adapter shows the collapsed list.
     */
    private int mode;

    /**
     * The header and recommendation holders are created once and returned for every later request
     * of their view type.
     */
    private HeaderViewHolder headerHolder;
    private RecommendViewHolder recommendHolder;
    private LayoutInflater inflater;

    /**
     * Holds the caller's list object itself, so adds and removals here change that list too.
     */
    private List<DownloadTask> downloads = new ArrayList<>();
    /**
     * The rows actually shown, in order header, tasks, footer; every position passed to a notify
     * call indexes into this list.
     */
    private List<DownloadTask> displayList = new ArrayList<>();
    /**
     * Scratch list that calculateDiff rebuilds into, so the new layout can be compared with
     * displayList before displayList changes.
     */
    private List<DownloadTask> pendingList = new ArrayList<>();


    /**
     * Marker rows for the header and footer with no download behind them; areItemsTheSame matches
     * them by taskId 1 and 2 rather than by downloadId.
     */
    private DownloadTask headerItem;
    private DownloadTask footerItem;
    /**
     * Check marks keyed by downloadId; a missing key reads as unchecked everywhere in this class.
     */
    private final Map<Long, Boolean> checkedStates = new HashMap<>();

    private OnItemEventListener itemListener;
    private Handler handler;
    private RecommendAppManager recommendManager;
    private View.OnTouchListener touchListener;

    /**
     * Distance in pixels that a row's content slides right in select mode, read from a dimension
     * resource.
     */
    private int listOffset;
    /**
     * Created on the first diff and reused afterwards; update() swaps in fresh list copies.
     */
    private DownloadDiffCallback diffCallback;

    private boolean selectMode = false;


    /**
     * Keeps the caller's task list by reference and builds the first display list. The markers
     * made by create(1) and create(2) act as the header and footer rows.
     */
    public DownloadListAdapter(Context context, RecommendAppManager manager, List<DownloadTask> downloadTasks) {
        this.context = context;
        this.downloads = downloadTasks;
        recommendManager = manager;
        listOffset = (int) context.getResources().getDimension(R.dimen.download_list_offset);

        handler = new Handler();
        inflater = LayoutInflater.from(context);
        headerItem = DownloadTask.create(1);
        footerItem = DownloadTask.create(2);

        displayList.add(headerItem);
        displayList.addAll(downloads);
        rebuildDisplayList(displayList);
    }

    /**
     * Rebuilds displayList only; the caller must follow with a notify call or a dispatched
     * DiffResult so the RecyclerView sees the change.
     */
    public void refresh() {
        rebuildDisplayList(displayList);
    }

    /**
     * Clears target and refills it as header, tasks, footer. When mode is not TYPE_HEADER and
     * there are more than collapsedCount tasks, only the first three tasks go in. Example: 5 tasks
     * collapsed give 5 rows (header, 3 tasks, footer); 5 tasks expanded give 7 rows. A null target
     * is ignored.
     */
    private void rebuildDisplayList(List<DownloadTask> target) {
        if (target == null) {
            return;
        }

        int count = getDownloadCount();

        target.clear();
        target.add(headerItem);

        if (mode != TYPE_HEADER && count > collapsedCount) {
            target.addAll(downloads.subList(0, 3));
        } else {
            target.addAll(downloads);
        }

        target.add(footerItem);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is a row's taskId; an unknown type falls through to default and returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                // Only one header holder ever exists, so the single header row always reuses it.
                if (headerHolder == null) {
                    headerHolder = new HeaderViewHolder(inflater.inflate(R.layout.download_list_header, viewGroup, false));
                }

                holder = headerHolder;
                break;

            case 0:
                holder = new DownloadViewHolder(inflater.inflate(R.layout.download_item_layout, viewGroup, false));
                break;

            case 2:
                if (recommendHolder == null) {
                    recommendHolder = new RecommendViewHolder(recommendManager.createView(inflater, viewGroup));
                }
                holder = recommendHolder;
                break;

            default:
        }
        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Rows are read from displayList, so position refers to the list as last rebuilt.
        DownloadTask download = displayList.get(position);
        if (viewHolder instanceof DownloadViewHolder) {
            ((DownloadViewHolder) viewHolder).bindInfo(download);
            // cancelled is used here as the row's select-mode flag: the diff callback compares
            // against it and bind(DownloadTask) reads it. setSelected with animate false then
            // snaps a recycled holder's content offset to match the mode.
            download.cancelled = selectMode;
            ((DownloadViewHolder) viewHolder).setSelected(selectMode, false);

        } else if (viewHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) viewHolder).bind();
        } else if (viewHolder instanceof RecommendViewHolder) {
            ((RecommendViewHolder) viewHolder).bind();
        }
    }

    /**
     * Only the first payload is read. Type 0 carries a new header count, and type 1 carries a task
     * to rebind with animated sliding. An empty or null payload list falls back to the full bind
     * through the superclass.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            UpdatePayload event = (UpdatePayload) payloads.get(0);
            if (event.type == 0) {
                ((HeaderViewHolder) holder).setCount(event.count);
            } else if (event.type == 1) {
                ((DownloadViewHolder) holder).bind(event.item);
            }
        }else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Change payload built by getChangePayload: type 0 fills count for the header, type 1 fills
     * item for a download row.
     */
    class UpdatePayload {
        public int type;
        public DownloadTask item;
        public int count;

        public UpdatePayload(int type, int count) {
            this.type = type;
            this.count = count;
        }

        public UpdatePayload(int type, DownloadTask item) {
            this.type = type;
            this.item = item;
        }
    }

    /**
     * Compares snapshots of the old and new display lists for DiffUtil. As an inner class it reads
     * the adapter's live downloads list for the header count.
     */
    class DownloadDiffCallback extends DiffUtil.Callback {

        List<DownloadTask> oldList = new ArrayList<>();
        List<DownloadTask> newList = new ArrayList<>();

        boolean selectMode = false;
        /**
         * Task count last reported to the header. areContentsTheSame stores each new count it
         * sees, so one count change yields one header change.
         */
        int lastDisplayCount = 0;

        /**
         * Copies both lists so later edits to displayList or pendingList cannot shift positions
         * under DiffUtil.
         */
        public DownloadDiffCallback(List<DownloadTask> oldList, List<DownloadTask> newList,
                                    boolean selectMode) {
            this.oldList.addAll(oldList);
            this.newList.addAll(newList);
            this.selectMode = selectMode;
        }

        /**
         * Replaces both snapshots and the target select mode; lastDisplayCount carries over
         * between diffs.
         */
        public void update(List<DownloadTask> oldList, List<DownloadTask> newList,
                           boolean enterSelectMode) {
            this.oldList.clear();
            this.oldList.addAll(oldList);

            this.newList.clear();
            this.newList.addAll(newList);

            this.selectMode = enterSelectMode;
        }

        @Override
        public int getOldListSize() {
            return this.oldList.size();
        }

        @Override
        public int getNewListSize() {
            return this.newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            DownloadTask old = oldList.get(oldItemPosition);
            DownloadTask item = newList.get(newItemPosition);


            // Two marker rows sharing taskId 1 or 2 always match, and every other pair matches by
            // downloadId. The ternary binds after the whole && chain, so a header compared with a
            // download row falls through to the downloadId test.
            return old != null && item != null && old.taskId == item.taskId
                    && (old.taskId == 1
                    || old.taskId == 2) ? true :
                    old != null && item != null && old.downloadId == item.downloadId;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            DownloadTask old = oldList.get(oldItemPosition);
            DownloadTask item = newList.get(newItemPosition);

            boolean equals = true;
            // The header counts as changed only when the task count differs from lastDisplayCount.
            // Recording the new count here means a repeated query reports it unchanged. Example:
            // the count goes from 4 to 3; the first call returns false and stores 3.
            if (old.taskId == 1) {
                equals = lastDisplayCount == downloads.size();
                if (!equals) {
                    lastDisplayCount = downloads.size();
                }
            } else if (old.taskId != 2 || selectMode != old.cancelled) {
                equals = old.status == item.status && old.numFailed == item.numFailed
                        && old.currentBytes == item.currentBytes && old.totalBytes == item.totalBytes
                        && TextUtils.equals(old.title, item.title) && selectMode == item.cancelled;
            }

            return equals;
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {

            DownloadTask old = oldList.get(oldItemPosition);
            DownloadTask item = newList.get(newItemPosition);
            Object payload =  null;

            // The header gets the current task count. The footer gets DiffUtil.Callback's default
            // payload, which is null, so it is fully rebound. A download row has its cancelled
            // flag set to the target select mode before being wrapped, so the payload bind slides
            // it the right way.
            if (old.taskId == 1) {
                payload =  new UpdatePayload(0, downloads.size());
            } else if (old.taskId == 2) {
                payload =  super.getChangePayload(oldItemPosition, newItemPosition);
            } else {
                item.cancelled = selectMode;
                payload =  new UpdatePayload(1, item);
            }

            return payload;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Each row's taskId doubles as its view type.
        return displayList.get(position).taskId;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes whenever rows shift.
        return position;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return displayList.size();
    }

    public int getDownloadCount() {
        // A null list counts as zero tasks.
        return downloads == null ? 0 : downloads.size();
    }

    /**
     * Applied in each DownloadViewHolder constructor, so it reaches only rows created after it is
     * set.
     */
    public void setItemTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Switches between collapsed and expanded and redraws every row at once, without item
     * animations.
     */
    public void setMode(int newMode, boolean enterSelectMode) {
        this.mode = newMode;
        selectMode = enterSelectMode;

        rebuildDisplayList(displayList);
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Changes the flag only; rows pick it up on their next bind.
     */
    public void setSelectMode(boolean enter) {
        selectMode = enter;
    }


    /**
     * True only when every task has a true check mark; an empty task list counts as all selected.
     */
    public boolean isAllSelected() {
        for (DownloadTask download : downloads) {
            if (checkedStates.get(download.downloadId) == null || !checkedStates.get(download.downloadId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null items are ignored. No notify is sent, so bound checkboxes are not refreshed from here.
     */
    public void setItemChecked(DownloadTask item, boolean checked) {
        if (item != null) {
            checkedStates.put(item.downloadId, checked);
        }
    }

    /**
     * Marks every current task and rebinds all rows so checkboxes show the new state; the clear
     * drops ids left over from earlier tasks.
     */
    public void selectAll() {
        checkedStates.clear();

        for (DownloadTask download : downloads) {
            checkedStates.put(download.downloadId, true);
        }

        notifyDataSetChanged();
    }


    public void clearSelection() {
        checkedStates.clear();
        notifyDataSetChanged();
    }

    /**
     * Counts keys mapped to true; entries that deleteSelected set to false stay in the map but are
     * not counted.
     */
    public int getSelectedCount() {
        int count = 0;
        for (long id : checkedStates.keySet()) {
            if (checkedStates.get(id)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Order matters: calculateDiff must snapshot displayList before refresh rebuilds it, and the
     * result is dispatched only after refresh, so rows rebound at dispatched positions read the
     * new list. The final header notify rebinds the header so its text is enabled again.
     */
    public void exitSelectMode() {
        checkedStates.clear();

        selectMode = false;
        DiffUtil.DiffResult result = calculateDiff(selectMode);

        refresh();
        result.dispatchUpdatesTo(this);
        notifyItemChanged(0);
    }

    public void enterSelectMode() {
        // Select mode always expands the list to every task. The diff runs 200 ms later on the
        // handler's looper, after the recommendation is hidden, and reads selectMode when it
        // fires.
        selectMode = true;

        if (mode != TYPE_HEADER) {
            mode = TYPE_HEADER;
        }

        if (recommendManager != null) {
            recommendManager.hideRecommend();
        }

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                DiffUtil.DiffResult result = calculateDiff(selectMode);

                refresh();
                result.dispatchUpdatesTo(DownloadListAdapter.this);
                notifyItemChanged(0);
            }
        }, 200);
    }

    /**
     * For each checked task it clears the mark, queues a notification cancel one second later,
     * collects the task and reports its state, with waiting and downloading both reported as
     * downloading. The collected tasks are then removed from the list, their ids passed to
     * cancelAll and the tasks to deleteFiles.
     */
    public void deleteSelected(final Context context, boolean notify) {
        if (context == null || downloads == null) {
            return;
        }

        // Sized for every task; i counts the checked ones and copyOf trims the array to them.
        // Example: 5 tasks with 2 checked pass a 2-element array.
        long[] ids = new long[downloads.size()];
        int i = 0;
        List<DownloadTask> deletedItems = new ArrayList<>();
        for (DownloadTask download : downloads) {
            if (checkedStates.get(download.downloadId) != null && checkedStates.get(download.downloadId) && download != null) {
                checkedStates.put(download.downloadId, false);
                // Copied into a final local so the delayed runnable captures this task's id.
                final long downloadId = download.downloadId;
                ids[i++] = download.downloadId;

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        NotificationHelper.getInstance().cancel(downloadId);
                    }
                }, 1000);

                deletedItems.add(download);
                int status = getStatusType(download);

                if (status == 3 || status == 4) {
                    StatsReporter.report(new String[]{"down_delete_item", "downloading"});
                } else if (status == 1) {
                    StatsReporter.report(new String[]{"down_delete_item", "complete"});
                } else if (status == 2) {
                    StatsReporter.report(new String[]{"down_delete_item", "pause"});
                } else {
                    StatsReporter.report(new String[]{"down_delete_item", "error"});
                }
            }
        }

        removeDownloads(deletedItems);
        DownloadManager.getInstance().cancelAll(Arrays.copyOf(ids, i));
        DownloadUtils.deleteFiles(deletedItems, notify);
    }


    public void setItemListener(OnItemEventListener listener) {
        itemListener = listener;
    }

    /**
     * Only a task in the running state (192) takes the new byte count and timestamp; lastUpdate
     * feeds the speed text of a downloading row. The first match ends the search and its row is
     * rebound.
     */
    public void updateProgress(Long id, long current, long lastUpdate) {
        for (DownloadTask download : downloads) {
            // 192: running
            if (download.downloadId == id && download.status == 192) {
                int i = displayList.indexOf(download);

                download.currentBytes = current;
                download.lastUpdate = lastUpdate;

                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Prepends the task, so it lands at display position 1, right under the header.
     */
    public void addDownload(DownloadTask item) {
        if (item != null) {
            int oldSize = displayList.size();
            downloads.add(0, item);
            refresh();

            int position = displayList.indexOf(item);
            // Once the collapsed view already holds three tasks, the row count stays the same.
            // After the insert, the row that was last before it has shifted to oldSize - 1 and is
            // removed. Example: 4 tasks and oldSize 5; insert at 1, remove at 4, leaving header,
            // three tasks, footer.
            if (position < 3) {
                notifyItemInserted(position);
                if (displayList.size() == oldSize) {
                    // The collapsed view drops its last download row to make room.
                    notifyItemRemoved(oldSize - 1);
                }
            }
            // Rebinds the header for the new count.
            notifyItemChanged(0);

            if (recommendManager != null) {
                recommendManager.updateFooterVisibility(downloads.size());
            }
        }
    }

    /**
     * The taskId argument is compared with downloadId, and the loop stops at the first match.
     */
    public void onDownloadComplete(long taskId) {
        for (DownloadTask download : downloads) {
            if (download.downloadId == taskId) {
                // Every matching task is marked complete; only a displayed row is rebound.
                int i = displayList.indexOf(download);
                // 200: completed
                download.status = 200;
                if (i >= 0) {
                    notifyItemChanged(i);

                    notifyItemChanged(0);

                    if (recommendManager != null) {
                        recommendManager.updateFooterVisibility(downloads.size());
                    }
                }
                break;
            }
        }
    }

    /**
     * Acts only on a displayed task. A task hidden by the collapsed view is found but left in
     * downloads, and the loop stops there.
     */
    void removeDownload(long taskId) {
        for (DownloadTask download : downloads) {
            if (download.downloadId == taskId) {
                int i = displayList.indexOf(download);
                int oldSize = displayList.size();
                if (i >= 0) {
                    int index = downloads.indexOf(download);
                    if (index >= 0) {
                        downloads.remove(index);
                        refresh();
                    }

                    notifyItemRemoved(i);
                    // Position i comes from the list before refresh, as notifyItemRemoved needs.
                    // Example: 5 tasks collapsed and the row at 2 removed keeps 5 rows, so the row
                    // now at oldSize - 2 = 3, just above the footer, is announced as inserted.
                    if (displayList.size() == oldSize) {
                        // A hidden download moves into the last collapsed row.
                        notifyItemInserted(oldSize - 2);
                    }
                    notifyItemChanged(0);

                    if (recommendManager != null) {
                        recommendManager.updateFooterVisibility(downloads.size());
                    }
                }
                break;
            }
        }
    }

    /**
     * Bulk removal redraws every row at once instead of computing per-row changes.
     */
    private void removeDownloads(List<DownloadTask> items) {
        downloads.removeAll(items);
        refresh();
        notifyDataSetChanged();
        if (recommendManager != null) {
            recommendManager.updateFooterVisibility(downloads.size());
        }
    }

    /**
     * Stores the raw status code; getStatusType maps it to a display state when the row is
     * rebound.
     */
    public void updateStatus(Long taskId, int status) {
        for (DownloadTask download : downloads) {
            if (download.downloadId == taskId.longValue()) {
                int i = displayList.indexOf(download);
                download.status = status;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Copies only title and dataPath onto the held task; byte counts and status keep their values.
     */
    public void updateDownload(DownloadTask item) {
        if (item != null) {
            for (DownloadTask download : downloads) {
                if (download.downloadId == item.downloadId) {
                    int i = displayList.indexOf(download);

                    download.title = item.title;
                    download.dataPath = item.dataPath;

                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Computes the change from the current displayList to the list that the current mode and tasks
     * would produce, without touching displayList, so the caller must refresh before dispatching
     * the result. Moves are not detected, so reordered tasks appear as removals plus inserts.
     */
    public DiffUtil.DiffResult calculateDiff(boolean selectMode) {
        List<DownloadTask> newList = new ArrayList<>();

        List<DownloadTask> oldList = new ArrayList<>();
        oldList.addAll(displayList);

        rebuildDisplayList(pendingList);

        newList.addAll(pendingList);
        if (diffCallback == null) {
            diffCallback = new DownloadDiffCallback(oldList, newList, selectMode);
        } else {
            diffCallback.update(oldList, newList, selectMode);
        }

        return DiffUtil.calculateDiff(diffCallback, false);
    }


    public interface OnItemEventListener {
        /**
         * Row taps go to onTaskChanged. Long presses go to onItemLongClick, whose result decides
         * whether the press is consumed.
         */
        boolean onItemLongClick(DownloadViewHolder holder);

        void onTaskChanged(DownloadViewHolder holder);
    }


    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerText;

        public HeaderViewHolder(View view) {
            super(view);

            headerText = (TextView) view.findViewById(R.id.download_header_text);
        }

        /**
         * The header text is disabled while selecting and always shows the live task count.
         */
        public void bind() {
            headerText.setEnabled(!selectMode);
            setCount(downloads.size());
        }

        /**
         * Example: 1000 tasks show the max-count string, while 999 tasks show 999 formatted into
         * the count string.
         */
        public void setCount(int count) {
            Logger.debug("DownloadListAdapter", "updateHeaderView : " + count);
            if (count > MAX_DISPLAY_COUNT) {
                headerText.setText(headerText.getResources().getString(R.string.download_list_header_max_count));
            } else {
                headerText.setText(headerText.getResources().getString(R.string.download_list_header_count, count));
            }
        }
    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {
        RecommendAppView appView;
        /**
         * Stays false until showIfAvailable returns true, so each bind retries until the
         * recommendation has been shown once.
         */
        boolean loaded = false;

        public RecommendViewHolder(View itemView) {
            super(itemView);

            appView = (RecommendAppView) itemView;
        }

        /**
         * Visibility is updated on every bind from the task count and select mode.
         */
        public void bind() {
            RecommendAppManager manager = appView.getRecommendManager();
            if (manager != null && !loaded) {
                loaded = manager.showIfAvailable();
            }

            manager.updateVisibility(getDownloadCount(), isSelectMode());
        }
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleText;
        public ProgressBar progressBar;
        public TextView progressText;
        public ImageView icon;
        public ImageView actionButton;
        public CheckBox checkBox;
        public TextView statusText;
        public LinearLayout contentLayout;
        private View marginSpace;
        private DownloadTask boundInfo;
        /**
         * Default progress text colors captured at creation. Completed rows restore them because
         * markMissingFile may have recolored this recycled view.
         */
        private ColorStateList progressTextColors;

        private boolean selected = false;

        public DownloadViewHolder(View view) {
            super(view);

            contentLayout = (LinearLayout) view.findViewById(R.id.download_content);
            checkBox = (CheckBox) view.findViewById(R.id.download_cb);
            icon = (ImageView) view.findViewById(R.id.downloading_app_icon);
            titleText = (TextView) view.findViewById(R.id.download_title);
            progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
            progressText = (TextView) view.findViewById(R.id.download_progress_text);
            progressTextColors = progressText.getTextColors();
            statusText = (TextView) view.findViewById(R.id.download_status);
            actionButton = (ImageView) view.findViewById(R.id.download_btn);
            marginSpace = view.findViewById(R.id.download_margin_space);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            view.setOnTouchListener(touchListener);
        }

        /**
         * Styles the row from its display state, fills text, progress and icon per state, then
         * sets the checkbox from checkedStates. Progress text visibility and the margin spacer are
         * reset first because holders are recycled between states.
         */
        private void bindInfo(DownloadTask info) {

            int status = getStatusType(info);

            applyStatusStyle(info, status);
            String title = DownloadUtils.getFileName(info);
            this.titleText.setText(title);

            this.progressText.setVisibility(View.VISIBLE);
            marginSpace.setVisibility(View.GONE);
            switch (status) {
                case 3:
                    progressText.setText(DownloadUtils.getSizeText(context, info));
                    progressBar.setProgress(DownloadUtils.getProgressPercent(info));
                    statusText.setText(DownloadUtils.getSpeedText(info.lastUpdate));

                    DownloadUtils.setFileIcon(context, icon, 3, info);
                    break;
                case 4:
                    statusText.setText(R.string.download_waiting);

                    // A waiting task with no bytes known yet hides the size text.
                    if (info != null && info.currentBytes == 0 && info.totalBytes == 0) {
                        progressText.setVisibility(View.GONE);
                    } else {
                        progressText.setText(DownloadUtils.getSizeText(context, info));
                    }

                    progressBar.setProgress(DownloadUtils.getProgressPercent(info));

                    DownloadUtils.setFileIcon(context, icon, 4, info);
                    break;
                case 2:
                    statusText.setText(R.string.download_pause);
                    progressText.setText(DownloadUtils.getSizeText(context, info));

                    progressBar.setProgress(DownloadUtils.getProgressPercent(info));

                    DownloadUtils.setFileIcon(context, icon, 2, info);
                    break;
                case 1:

                    DownloadUtils.setFileIcon(context, icon, 1, info);
                    // Completed rows show the total size and date, separated by four spaces.
                    progressText.setText(DownloadUtils.getTotalSizeText(context, info) + "    " + DownloadUtils.formatDate(info));
                    // Runs after applyStatusStyle has set the title color, so a missing file's
                    // tint wins.
                    markMissingFile(info.dataPath);
                    marginSpace.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    progressText.setText(R.string.download_fail);
                    progressBar.setProgress(0);

                    DownloadUtils.setFileIcon(context, icon, 0, info);
                    break;
            }

            if (checkBox != null) {
                // A task with no entry in checkedStates shows unchecked.
                checkBox.setChecked(checkedStates.get(info.downloadId) != null ? checkedStates.get(info.downloadId) : false);
            }

            boundInfo = info;
        }

        /**
         * Payload path: rebinds the data, then slides the content when the task's select-mode flag
         * differs from what this holder last showed.
         */
        public void bind(DownloadTask info) {
            bindInfo(info);

            if (info.cancelled != selected) {
                animateSelection(info.cancelled);
            }

            setSelected(info.cancelled, true);
        }

        /**
         * Reads boundInfo, so a bindInfo call must come first. Content moves only when the bound
         * task's flag differs from the recorded state. With animate false it jumps to listOffset
         * or 0. The new state is recorded last either way.
         */
        public void setSelected(boolean newState, boolean animate) {

            if (animate) {
                if (boundInfo.cancelled != selected) {
                    animateSelection(newState);
                }
            } else {
                if (boundInfo.cancelled != selected) {
                    contentLayout.setTranslationX(newState ? listOffset : 0);
                }
            }
            selected = newState;
        }

        /**
         * Sets the action icon, which views show, the progress drawable and the title color for
         * each display state. Paused uses the continue icon and pause drawable, failed uses the
         * restart icon and fail drawable, and waiting and downloading use the pause icon with the
         * normal drawable. Completed hides the button, bar and status text. Context.getDrawable
         * needs Lollipop, so older versions go through Resources.
         */
        private void applyStatusStyle(DownloadTask info, int status) {
            if (status == 2) {
                actionButton.setImageResource(R.drawable.download_progress_continue);
                actionButton.setVisibility(View.VISIBLE);

                statusText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_download_pause));
                } else {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_download_pause));
                }
                titleText.setTextColor(context.getResources().getColor(R.color.C010));

            } else if (status == 4) {
                statusText.setVisibility(View.VISIBLE);
                actionButton.setImageResource(R.drawable.download_progress_pause);
                actionButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_download_style));
                } else {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_download_style));
                }
                titleText.setTextColor(context.getResources().getColor(R.color.C010));

            } else if (status == 0) {
                progressText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                actionButton.setImageResource(R.drawable.download_progress_restart);

                actionButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_download_fail));
                } else {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_download_fail));
                }
                titleText.setTextColor(context.getResources().getColor(R.color.C010));

            } else if (status == 3) {
                statusText.setVisibility(View.VISIBLE);
                actionButton.setImageResource(R.drawable.download_progress_pause);
                actionButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_download_style));
                } else {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_download_style));
                }
                titleText.setTextColor(context.getResources().getColor(R.color.C010));

            } else if (status == 1) {
                titleText.setTextColor(context.getResources().getColor(R.color.C010));
                progressText.setTextColor(progressTextColors);
                actionButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                progressText.setVisibility(View.VISIBLE);

            } else {
                actionButton.setImageResource(R.drawable.download_progress_pause);
                actionButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    progressBar.setProgressDrawable(context.getDrawable(R.drawable.progressbar_download_style));
                } else {
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_download_style));
                }
                titleText.setTextColor(context.getResources().getColor(R.color.C010));
            }
        }

        /**
         * dataPath is parsed as a Uri and its path checked on disk. An empty path or Uri path
         * skips the check, and a missing file tints both the title and the size text with C040.
         */
        private void markMissingFile(String path) {
            if (!TextUtils.isEmpty(path)) {
                Uri uri = Uri.parse(path);
                if (!TextUtils.isEmpty(uri.getPath())) {
                    File file = new File(uri.getPath());
                    if (!file.exists()) {
                        titleText.setTextColor(context.getResources().getColor(R.color.C040));
                        progressText.setTextColor(context.getResources().getColor(R.color.C040));
                    }
                }
            }
        }

        public DownloadTask getBoundInfo() {
            return boundInfo;
        }

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onTaskChanged(this);
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // Without a listener the long press is left unconsumed.
            return itemListener != null ? itemListener.onItemLongClick(this) : false;
        }

        /**
         * Selecting always slides from 0 to listOffset over 200 ms; deselecting slides from the
         * content's current position back to 0.
         */
        public void animateSelection(boolean select) {
            if (!select) {
                ObjectAnimator.ofFloat(contentLayout, "translationX", 0).setDuration(200).start();
            } else {
                ObjectAnimator.ofFloat(contentLayout, "translationX", 0, listOffset).setDuration(200).start();
            }
        }

    }


    // Maps a download status code to a display state:
    // 4 waiting, 3 downloading, 2 paused, 1 completed, 0 failed
    public static int getStatusType(DownloadTask info) {
        // A null task and any code not listed map to 0, which is shown as failed.
        int status = 0;
        if (info != null) {
            switch (info.status) {
                case 190:
                    status = 4;
                    break;
                case 192:
                    status = 3;
                    break;
                case 193:
                case 195:
                case 196:
                    status = 2;
                    break;
                case 200:
                    status = 1;
                    break;
                default:
                    break;
            }
        }

        return status;
    }

}
