/*
 * Shows the download tasks in a RecyclerView and lets the user pause, resume, open, retry, rename
 * and delete them. Single tasks are handled through item clicks and a long-press popup menu, and
 * several at once through a manage (select) mode. On creation the fragment binds to
 * DownloadService; once connected, the binder is given this fragment, and the service callbacks
 * for added tasks, bytes, status and completion are posted to the RecyclerView and forwarded to
 * the adapter. The manage, select-all and delete buttons follow the adapter's selection state
 * through refreshActionButtons, exitManageMode and updateManageState. A StorageInfoThread,
 * restarted on every resume, polls free storage and posts the text back through the shared
 * handler.
 */
package com.veltetor.download.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.AppContext;
import com.veltetor.BaseFragment;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.download.ui.recommendapp.RecommendAppManager;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.downloadprovider.downloads.DownloadService;
import com.veltetor.downloadprovider.downloads.DownloadTask;
import com.veltetor.downloadprovider.downloads.Downloads;
import com.veltetor.downloadprovider.downloads.NotificationHelper;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.StorageUtil;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表Fragment
 */
public class DownloadListFragment extends BaseFragment implements View.OnClickListener,
        DownloadListener2,
        DownloadListAdapter.OnItemEventListener,
        DownloadPopupMenu.MenuActionListener {

    private View rootView;
    /**
     * Created only when the new layout is enabled; onDestroy removes it from the window manager
     * only if it has a parent by then.
     */
    private View overlayView;
    private TextView diskShowView, manageView, selectAllView, deleteView;//剩余空间，管理,全选,删除
    private RecyclerView recyclerView;
    public DownloadListAdapter adapter;
    /**
     * The same list instance is passed to the adapter's constructor; the fragment checks its size
     * after a bulk delete and searches it by id in refreshDownloadInfo.
     */
    private List<DownloadTask> downloadList = new ArrayList<DownloadTask>();
    private DownloadManager downloadController;//下载的控制器
    /**
     * Bound to the looper of the thread that constructs the fragment. It runs the delayed
     * notification cancels and is how StorageInfoThread gets its results back onto that thread.
     */
    private Handler handler = new Handler();
    /**
     * Stays null until onServiceConnected; onDestroy calls detachUi only when it was set.
     */
    private DownloadService.DownloadBinder serviceBinder;
    /**
     * At most one is started per resume; the previous one is asked to stop first.
     */
    private StorageInfoThread storageThread;
    /**
     * Static, so the flag is shared by every instance of the fragment. onRename sets it to true
     * each time the rename dialog opens, so only the first tap in the name field selects the name.
     */
    private static boolean nameSelectionPending = true;

    private DownloadPopupMenu manageHelper;
    private RecommendAppManager recommendHelper;

    /**
     * Read once in onCreate. It picks the layout, decides whether overlayView exists and is passed
     * on to the recommend manager and the popup menu.
     */
    private boolean useNewLayout;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = (DownloadService.DownloadBinder) service;
            // attachUi registers this fragment for service callbacks; updateManageState then sets
            // the manage button for whatever the list holds now.
            serviceBinder.attachUi(DownloadListFragment.this);
            updateManageState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /********************************* override methods *********************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadController = DownloadManager.getInstance();
        //绑定下载服务
        Intent serviceIntent = new Intent(getContext(), DownloadService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
        // onDestroy through the same connection object.
        getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        useNewLayout = BrowserSettings.getInstance().isNewLayoutEnabled();

        recommendHelper = new RecommendAppManager(this, useNewLayout);
        // Loading starts before any view exists; the helper is handed to the adapter later in
        // onCreateView.
        recommendHelper.loadRecommendApps();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The old thread only sees the flag at the top of its loop, so it can finish one more
        // 5-second sleep before it exits.
        if (storageThread != null) {
            storageThread.requestStop();
        }
        storageThread = new StorageInfoThread(DownloadListFragment.this);
        storageThread.start();

        // Rebinds every row so changes made while the fragment was paused are shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (useNewLayout) {
            // Both layouts are inflated without a parent, so layout params from a container are
            // not applied.
            rootView = inflater.inflate(R.layout.download_list_n, null);
            overlayView = new View(getActivity());
        } else {
            rootView = inflater.inflate(R.layout.download_list, null);
        }

        recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        // With no item animator, progress and status rebinds change rows in place.
        recyclerView.setItemAnimator(null);
        // Any exception from laying out children is printed and swallowed instead of crashing the
        // list; the layout is left as far as it got.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        diskShowView = (TextView) rootView.findViewById(R.id.download_disk_show);
        // The disk label may be missing from a layout, which is why every use of diskShowView is
        // null-checked.
        if (diskShowView != null) {
            diskShowView.setVisibility(View.VISIBLE);
        }

        selectAllView = (TextView) rootView.findViewById(R.id.download_selectall);
        deleteView = (TextView) rootView.findViewById(R.id.download_delete);
        manageView = (TextView) rootView.findViewById(R.id.download_manage);

        // Every touch on select-all or delete briefly disables the manage button, and returning
        // false lets the click still go through. This keeps a manage toggle from landing while
        // these buttons are being pressed.
        selectAllView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableManageTemporarily();
                return false;
            }
        });
        deleteView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableManageTemporarily();
                return false;
            }
        });

        selectAllView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        manageView.setOnClickListener(this);

        manageHelper = new DownloadPopupMenu(getActivity(), this);
        adapter = new DownloadListAdapter(getContext(), recommendHelper, downloadList);
        adapter.setItemListener(this);
        // Item touch events go to the popup menu helper before any long press opens it.
        adapter.setItemTouchListener(manageHelper.touchListener);

        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_delete:
                if (getActivity() != null) {
                    // The checkbox in this dialog decides whether the local files of the selected
                    // tasks are deleted as well.
                    final CustomDialog dialog = new CustomDialog(getActivity(), R.layout.dialog_delall_download);
                    dialog.show();
                    dialog.setTitle(R.string.download_dialog_delete_prompt);
                    dialog.setMessage(R.string.download_dialog_delete_msg);
                    dialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
                    dialog.setConfirmText(R.string.delete);
                    dialog.setConfirmTextColor(R.color.dialog_clearhistory_text_clear);
                    final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.deleteFileCheckBox);
                    checkBox.setText(R.string.download_dialog_delete_source);
                    dialog.setOnConfirmListener(new View.OnClickListener() {
                        @SuppressWarnings("ConstantConditions")
                        @Override
                        public void onClick(View v) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (adapter != null) {
                                // Deletes the selected tasks, then recounts the selection for the
                                // buttons. If the list is now empty, manage mode is left, which
                                // also disables the manage button.
                                adapter.deleteSelected(getActivity(), checkBox.isChecked());
                                refreshActionButtons();
                                adapter.notifyDataSetChanged();
                                if (downloadList.size() == 0) {
                                    exitManageMode();
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.download_manage:
                StatsReporter.report(new String[]{"down_click_manage"});
                // Locks the manage button for 250 ms so a double tap cannot enter and leave manage
                // mode at once.
                disableManageTemporarily();
                if (adapter != null) {
                    if (adapter.isSelectMode()) {
                        exitManageMode();
                    } else {
                        // 管理模式
                        if (getActivity() != null) {
                            ((DownLoadPagerActivity) getActivity()).setCanSliding(false);
                        }
                        // Entering manage mode shows select-all and delete and relabels manage as
                        // finish. It also hides the free-space label, the title and pager sliding,
                        // then switches the adapter into select mode.
                        selectAllView.setVisibility(View.VISIBLE);
                        deleteView.setVisibility(View.VISIBLE);
                        manageView.setText(R.string.finish);
                        selectAllView.setClickable(true);
                        deleteView.setClickable(true);
                        // 管理模式隐藏"剩余空间"
                        if (diskShowView != null) {
                            diskShowView.setVisibility(View.GONE);
                        }
                        updateTitleState(false);
                        refreshActionButtons();
                        adapter.enterSelectMode();
                    }
                }
                break;
            case R.id.download_selectall:
                if (adapter != null) {
                    // The toggle depends on the adapter's current state. If every item is already
                    // selected, the selection is cleared and the label goes back to select all;
                    // otherwise everything is selected and the label offers cancel.
                    if (adapter.isAllSelected()) {
                        selectAllView.setText(R.string.download_select_all);
                        adapter.clearSelection();
                    } else {
                        selectAllView.setText(R.string.download_cancel_select_all);
                        adapter.selectAll();
                    }

                    refreshActionButtons();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The cast requires the host to be a DownLoadPagerActivity; any other host throws
     * ClassCastException.
     */
    private void updateTitleState(boolean isShow) {
        if (getActivity() != null) {
            ((DownLoadPagerActivity) getActivity()).setTitleState(isShow);
        }
    }

    /**
     * Reads the count from the adapter with no null check, so it must only run after onCreateView.
     * For example, 0 selected greys out and disables delete and resets select-all, while 3
     * selected shows the formatted delete label with 3 and enables it. With a nonzero count the
     * select-all label is left as it was.
     */
    private void refreshActionButtons() {
        int count = adapter.getSelectedCount();
        if (count <= 0) {
            selectAllView.setText(R.string.download_select_all);
            deleteView.setText(R.string.delete);
            deleteView.setTextColor(getResources().getColor(R.color.download_btn_text_disable_color));
            deleteView.setEnabled(false);
        } else {
            deleteView.setText(getString(R.string.download_delete_count, count));
            deleteView.setTextColor(getResources().getColor(R.color.C010));
            deleteView.setEnabled(true);
        }
    }

    /**
     * Called on the handler's thread from StorageInfoThread; nothing happens once the fragment is
     * detached or the text is empty.
     */
    public void showAvailableStorage(String avaliableStorage) {
        if (getActivity() != null && isAdded() && diskShowView != null &&
                !TextUtils.isEmpty(avaliableStorage)) {
            String disk = getString(R.string.download_avaliable_storage, avaliableStorage);
            diskShowView.setText(disk);
        }
    }

    @Override
    public void onTaskChanged(DownloadListAdapter.DownloadViewHolder viewHolder) {
        if (viewHolder != null && adapter != null) {
            if (adapter.isSelectMode()) {
                viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                adapter.setItemChecked(viewHolder.getBoundInfo(), viewHolder.checkBox.isChecked());
                if (!adapter.isAllSelected()) {
                    selectAllView.setText(R.string.download_select_all);
                } else {
                    selectAllView.setText(R.string.download_cancel_select_all);
                }
                refreshActionButtons();
            } else {
                DownloadTask entry = viewHolder.getBoundInfo();
                // Outside select mode, the action is chosen from the status text the row is
                // showing. It runs only when that text is hidden or empty, equals the waiting or
                // paused string, or the task's control field is 0; for example, a row reading the
                // paused string goes to performItemAction and is resumed.
                String status = "";
                if (viewHolder.statusText != null &&
                        viewHolder.statusText.getVisibility() == View.VISIBLE) {
                    status = viewHolder.statusText.getText().toString();
                }

                if (TextUtils.isEmpty(status)
                        || status.equals(getResources().getString(R.string.download_waiting))
                        || status.equals(getResources().getString(R.string.download_pause)) ||
                        entry.control == 0) {
                    performItemAction(entry);
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(DownloadListAdapter.DownloadViewHolder v) {
        if (adapter != null && downloadList != null) {
            if (!adapter.isSelectMode()) {
                DownloadTask task = v.getBoundInfo();
                if (task != null) {
                    manageHelper.initMenu(task.status, getActivity(), useNewLayout);
                    manageHelper.showFor(task);
                }
                manageHelper.showAtTouch(recyclerView);
            }
        }

        return true;
    }

    @Override
    public void onRetry(final DownloadTask entry) {
        if (getActivity() != null) {
            if (entry == null || adapter == null || adapter.getDownloadCount() <= 0) {
                return;
            }
            final CustomDialog dialog = new CustomDialog(getActivity(), R.layout.dialog_pop_download);
            dialog.show();
            dialog.setTitle(R.string.download_redownload_confirm);
            dialog.setMessage(R.string.download_redownload);
            dialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
            dialog.setConfirmText(R.string.confirm);
            dialog.setConfirmTextColor(R.color.dialog_clearhistory_text_clear);
            dialog.setOnConfirmListener(new View.OnClickListener() {
                //确认重新下载
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (NetworkUtils2.isWifi()) {
                        redownloadTask(entry);
                    } else {
                        // dld holds the default preferences and dold their "download_yes" flag,
                        // which is false until a mobile-data confirmation stores the checkbox.
                        SharedPreferences dld = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        boolean dold = dld.getBoolean("download_yes", false);
                        if (dold) {
                            redownloadTask(entry);
                        } else {
                            final CustomDialog dataDialog = new CustomDialog(getActivity(), R.layout.dialog_delall_download);
                            dataDialog.show();
                            // Shows the formatted size when totalBytes is above 0; for example, 0
                            // bytes falls back to the message without a size.
                            dataDialog.setMessage(entry.totalBytes > 0 ?
                                    getString(R.string.download_mobile_data_size_prompt,
                                            Formatter.formatFileSize(getActivity(), entry.totalBytes)) :
                                    getString(R.string.download_mobile_data_prompt));
                            final CheckBox box = (CheckBox) dataDialog.findViewById(R.id.deleteFileCheckBox);
                            box.setText(R.string.download_no_prompt_anymore);
                            dataDialog.setConfirmText(R.string.download);
                            dataDialog.setOnConfirmListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dataDialog.dismiss();
                                    // Stores the "no prompt" checkbox, so a checked box lets later
                                    // retries off Wi-Fi skip this dialog. commit writes
                                    // synchronously before the redownload starts.
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                                            .putBoolean("download_yes", box.isChecked()).commit();
                                    redownloadTask(entry);
                                }
                            });

                        }


                    }
                }
            });
        }
    }

    @Override
    public void onRename(final DownloadTask entry) {
        if (getActivity() != null) {
            if (entry == null) {
                return;
            }
            final CustomDialog dialog = new CustomDialog(getActivity(), R.layout.dialog_changefilename);
            dialog.show();
            nameSelectionPending = true;
            final EditText nameEdit = (EditText) dialog.findViewById(R.id.dialog_down_filename_edv);

            if (entry.title != null) {
                nameEdit.setText(entry.title);
            }


            // On the first tap only, the text is set again and then selected from 0 to the first
            // ".apk", or to the end if there is none. For example, "game.apk" selects "game" (0 to
            // 4).
            nameEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nameSelectionPending) {
                        nameEdit.setCursorVisible(true);
                        String text = nameEdit.getText().toString();
                        nameEdit.setText(text);
                        int index;
                        if (text.indexOf(".apk") != -1) {
                            index = text.indexOf(".apk");
                        } else {
                            index = text.length();
                        }
                        Selection.setSelection(nameEdit.getText(), 0, index);
                        nameSelectionPending = false;
                    }
                }
            });
            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens without a dataPath, and a blank trimmed name shows a toast
                    // and keeps the dialog open. Otherwise the controller renames, the list entry
                    // is reloaded from the database, and only on success is copyFile called with
                    // entry.dataPath, read after the reload has run.
                    if (entry.dataPath != null) {
                        if (nameEdit != null && nameEdit.getText().toString().trim().length() > 0) {
                            boolean status = downloadController.rename(nameEdit.getText().toString().trim(),
                                    entry.dataPath, entry.downloadId, entry.mimetype);
                            refreshDownloadInfo(entry.downloadId);
                            if (status) {
                                DownloadUtils.copyFile(entry.dataPath, nameEdit.getText().toString().trim());
                            }
                            dialog.dismiss();
                        } else {
                            CustomToast.createToastFromResource(getActivity(), R.string.download_enter_correct_name, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * 从数据库重新读取下载项的路径和标题，并刷新列表中对应的项
     */
    private void refreshDownloadInfo(long id) {
        // Nothing changes when the database has no row for the id or no listed task matches it;
        // only the first matching task is updated.
        Downloads downloads = DownloadDatabase.getById(id);
        if (downloads != null) {
            for (DownloadTask task : downloadList) {
                if (task.downloadId == id) {
                    task.dataPath = downloads._data;
                    task.title = downloads.title;
                    if (adapter != null) {
                        adapter.updateDownload(task);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onDelete(final DownloadTask downloadTask) {
        if (getActivity() != null) {
            if (downloadTask == null || adapter == null || adapter.getDownloadCount() <= 0) {
                return;
            }
            final CustomDialog dialog = new CustomDialog(getActivity(), R.layout.dialog_delall_download);
            dialog.show();
            dialog.setTitle(R.string.download_dialog_delete_prompt);
            if (200 == downloadTask.status) {
                dialog.setMessage(R.string.download_dialog_delete_downloaded);
            } else {
                dialog.setMessage(R.string.download_dialog_delete_downloading);
            }
            dialog.setConfirmBackground(R.drawable.btn_dialog_clearhistory);
            dialog.setConfirmText(R.string.delete);
            dialog.setConfirmTextColor(R.color.dialog_clearhistory_text_clear);
            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.deleteFileCheckBox);
            checkBox.setText(R.string.download_dialog_delete_source);
            dialog.setOnConfirmListener(new View.OnClickListener() {
                //确认删除
                @Override
                public void onClick(View v) {
                    // Reports the delete with a label taken from the adapter's status type; types
                    // 3 and 4 share one label and unknown types report as error.
                    switch (DownloadListAdapter.getStatusType(downloadTask)) {
                        case 1:
                            StatsReporter.report(new String[]{"down_delete_item", "complete"});
                            break;
                        case 2:
                            StatsReporter.report(new String[]{"down_delete_item", "pause"});
                            break;
                        case 3:
                        case 4:
                            StatsReporter.report(new String[]{"down_delete_item", "downloading"});
                            break;
                        default:
                            StatsReporter.report(new String[]{"down_delete_item", "error"});
                            break;
                    }
                    dialog.dismiss();
                    // The task is removed from the adapter before the buttons are recounted, and
                    // the local file is deleted only afterwards, when the box is checked and a
                    // path exists.
                    deleteDownload(getActivity(), downloadTask.downloadId);
                    refreshActionButtons();//刷新操作按钮
                    if (checkBox.isChecked() && !TextUtils.isEmpty(downloadTask.dataPath)) {
                        DownloadHelpers.deleteLocalFile(downloadTask.dataPath);
                        String scanPath = downloadTask.dataPath;
                        if (downloadTask.dataPath.indexOf("file:///") >= 0) {
                            scanPath = downloadTask.dataPath.substring(downloadTask.dataPath.indexOf("file:///") + "file://".length(), downloadTask.dataPath.length());
                        }

                        DownloadHelpers.scanMediaFiles(AppContext.getApplication(),
                                new String[]{scanPath}, null);
                    }
                }
            });
        }
    }

    @Override
    public void onOpenFolder(final DownloadTask downloadTask) {
        if (getActivity() != null) {
            if (downloadTask == null) {
                return;
            }
            if (!TextUtils.isEmpty(downloadTask.dataPath)) {
                Intent intent = new Intent(getActivity(), DownLoadDirManagerActivity.class);
                intent.putExtra("extraPath", downloadTask.dataPath);
                startActivity(intent);
            }
        }
    }

    /********************************* public methods *********************************/

    /**
     * 处理返回事件
     *
     * @return 是否进行处理了
     */
    public boolean handleBackPress() {
        // Back leaves manage mode and reports it as handled; outside manage mode the host handles
        // it.
        if (adapter != null && adapter.isSelectMode()) {
            exitManageMode();
            return true;
        }

        return false;
    }

    /**
     * 防止快速的对 事件形成多次回调，调用后， 手动将 点击按钮设置变为可用
     */
    private void disableManageTemporarily() {
        // Only an enabled button is locked. The 250 ms re-enable is skipped when the list is
        // empty, so an empty list leaves manage disabled.
        if (manageView.isEnabled()) {
            manageView.setEnabled(false);
            if (!isListEmpty()) {//当下载列表为空时，不形成可用状态
                // A new Handler on the calling thread runs the delayed re-enable.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manageView.setEnabled(true);
                    }
                }, 250);
            }
        }
    }

    /**
     * 退出管理模式
     */
    public void exitManageMode() {
        // Runs only in select mode while the fragment is attached. The manage button is enabled or
        // greyed out by whether the list is empty, and the selection buttons become invisible and
        // unclickable.
        if (adapter != null && adapter.isSelectMode() && isAdded()) {
            adapter.exitSelectMode();
            if (isListEmpty()) {
                manageView.setTextColor(getResources().getColor(R.color.download_btn_text_disable_color));
                manageView.setEnabled(false);
            } else {
                manageView.setTextColor(getResources().getColor(R.color.C010));
                manageView.setEnabled(true);
            }
            manageView.setText(R.string.management);
            selectAllView.setVisibility(View.INVISIBLE);
            deleteView.setVisibility(View.INVISIBLE);
            selectAllView.setClickable(false);
            deleteView.setClickable(false);

            // 退出管理模式显示"剩余空间"
            if (diskShowView != null) {
                diskShowView.setVisibility(View.VISIBLE);
            }
            updateTitleState(true);
            recommendHelper.updateVisibility(adapter.getDownloadCount(), false);
            if (getActivity() != null) {
                ((DownLoadPagerActivity) getActivity()).setCanSliding(true);
            }

            // exitSelectMode has already run, so the diff is computed for the non-select state and
            // then applied through applyDiff.
            DiffUtil.DiffResult result = adapter.calculateDiff(adapter.isSelectMode());
            applyDiff(result);
        }
    }

    /**
     * 获取适配器
     */
    public DownloadListAdapter getAdapter() {
        return adapter;
    }

    /********************************* private methods *********************************/
    /**
     * 更新管理按钮显示状态
     */
    private void updateManageState() {
        // Returns early if the fragment is detached; any exception below is printed and swallowed.
        if (!isAdded()) {
            return;
        }
        try {
            // 无下载任务（初始化、删除后等）
            if (isListEmpty()) {
                if (adapter != null) {
                    adapter.setSelectMode(false);
                }

                manageView.setText(R.string.management);
                manageView.setTextColor(getResources().getColor(R.color.download_btn_text_disable_color));
                manageView.setEnabled(false);
                selectAllView.setVisibility(View.INVISIBLE);
                deleteView.setVisibility(View.INVISIBLE);

                // 显示"剩余空间"
                if (diskShowView != null) {
                    diskShowView.setVisibility(View.VISIBLE);
                }
                updateTitleState(true);
                if (adapter != null && !adapter.isSelectMode()) {
                    // select mode was turned off just above, so with a non-null adapter this
                    // always resets the rows to the item type.
                    adapter.setMode(DownloadListAdapter.TYPE_ITEM, adapter.isSelectMode());
                }
                recommendHelper.updateVisibility(adapter.getDownloadCount(), false);

                if (getActivity() != null) {
                    ((DownLoadPagerActivity) getActivity()).setCanSliding(true);
                }

            } else {
                manageView.setTextColor(getResources().getColor(R.color.C010));
                manageView.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 列表是否为空
     */
    public boolean isListEmpty() {
        // A missing adapter counts as empty, just like a count of 0.
        return (adapter == null || adapter.getDownloadCount() <= 0);
    }

    private void performItemAction(DownloadTask entry) {
        // A second call within 200 ms of the last is ignored.
        if (entry == null || AppUtils.isRepeatClick(200L)) {
            return;
        }
        long id = entry.downloadId;

        // The adapter's status type picks the action. Paused tasks resume and failed ones show the
        // error dialog only when the network is available, downloading ones pause, finished ones
        // open while the activity is alive, and other types do nothing.
        switch (DownloadListAdapter.getStatusType(entry)) {
            case 2: // 已暂停
                if (NetworkUtils2.isNetworkAvailable(true)) {
                    downloadController.resume(id);
                }
                break;

            case 3:
            case 4: // 下载中
                downloadController.pause(id);
                break;

            case 1: // 已完成
                if (getActivity() != null && !getActivity().isFinishing()) {
                    DownloadUtils.openFile(getActivity(), entry);
                }
                break;

            case 0: // 下载失败
                if (getActivity() != null && !getActivity().isFinishing() &&
                        NetworkUtils2.isNetworkAvailable(true)) {
                    DownloadUtils.showErrorDialog(getActivity(), id, DownloadUtils.getErrorMessage(entry));
                }
                break;

            default:
                break;
        }
    }

    /**
     * 下载任务更新（添加、删除、重新下载）后，重新加载布局、更新视图
     */
    private void applyDiff(DiffUtil.DiffResult result) {
        // The adapter is refreshed before the diff is dispatched; a null result means only the
        // refresh happens. Recommend visibility and the manage button are then recomputed from the
        // new count.
        adapter.refresh();
        if (result != null) {
            result.dispatchUpdatesTo(adapter);
        }

        recommendHelper.updateVisibility(adapter.getDownloadCount(), adapter.isSelectMode());
        updateManageState();
    }

    /********************************* interface methods *********************************/

    /**
     * 下载任务的增加/移除回调
     */
    @Override
    public void onTaskChanged(final DownloadTask entry) {
        if (recyclerView != null) {
            // View.post moves the work onto the UI thread, and each posted task checks the adapter
            // again because it may run later.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.addDownload(entry);
                        updateManageState();
                    }
                }
            });
        }
    }

    /**
     * 进度更新回调
     *
     * @param downloadId 下载项ID
     * @param bytes      已下载大小
     * @param max        总大小
     */
    @Override
    public void onBytesUpdated(final Long downloadId, final long bytes, final long max) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // Progress values are passed through unchanged; the adapter finds the row
                        // by its id.
                        adapter.updateProgress(downloadId, bytes, max);
                    }
                }
            });
        }
    }

    /**
     * 下载状态变化回调
     */
    @Override
    public void onStatusChanged(final Long id, final int status) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.updateStatus(id, status);
                    }
                }
            });
        }
    }

    /**
     * 下载完成回调
     *
     * @param id 下载项的id
     */
    @Override
    public void onProgress(final long id) {
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        // Forwards the id to the adapter's completion handling.
                        adapter.onDownloadComplete(id);
                    }
                }
            });
        }
    }

    public void redownloadTask(final DownloadTask entry) {
        if (getActivity() != null) {
            if (entry == null) {
                return;
            }
            // Asks DownloadService to redownload by sending extras "action" = 5 and "id" = the
            // task's downloadId.
            Intent intent = new Intent(getActivity(), com.veltetor.downloadprovider.downloads.DownloadService.class);
            intent.putExtra("action", 5);
            intent.putExtra("id", entry.downloadId);
            getActivity().startService(intent);

            //取消重下提示的通知
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationHelper.getInstance().cancel(entry.downloadId);
                }
            }, 1000);
        }
    }

    public void deleteDownload(Context context, final long id) {
        if (context != null) {
            // The single id is wrapped in an array for cancelAll; its notification is cancelled
            // one second later, and the row is removed from the adapter at once.
            DownloadManager.getInstance().cancelAll(new long[]{id});
            //取消提示下载的通知
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationHelper.getInstance().cancel(id);
                }
            }, 1000);

            if (adapter != null) {
                adapter.removeDownload(id);
            }
        }
    }

    /********************************* 生命周期 *********************************/

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The overlay is removed only while it is still attached to a window.
        if (overlayView != null && overlayView.getParent() != null) {
            getActivity().getWindowManager().removeView(overlayView);
        }

        // Only asks the thread to stop; it exits at its next loop check.
        if (storageThread != null && storageThread.isAlive()) {
            storageThread.requestStop();
        }

        // Detaching before unbinding stops the service from calling back into a destroyed
        // fragment.
        if (serviceBinder != null) {
            serviceBinder.detachUi();
        }

        if (getActivity() != null) {
            getActivity().unbindService(serviceConnection);
        }
    }

    /********************************* 查询存储空间 *********************************/
    static class StorageInfoThread extends Thread {
        private WeakReference<DownloadListFragment> activityRef;
        /**
         * volatile so that a stop set on the UI thread is seen by the polling loop.
         */
        private volatile boolean stopRequested;

        public StorageInfoThread(DownloadListFragment activity) {
            this.stopRequested = false;
            this.activityRef = new WeakReference<>(activity);
        }

        private void requestStop() {
            this.stopRequested = true;
        }

        @Override
        public void run() {
            super.run();
            // Polls every 5000 ms until the fragment is collected, starts being removed, or a stop
            // is requested. An interrupt only prints its trace, and the loop goes on.
            while (activityRef != null && activityRef.get() != null && !activityRef.get().isRemoving()) {
                if (stopRequested) {
                    break;
                }
                Log.d("gg", "获取信息");
                if (activityRef != null && activityRef.get() != null) {
                    refreshStorageInfo();
                }
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d("gg", "线程停止");
        }

        /**
         * Does nothing unless external storage is mounted or its state cannot be read. The storage
         * text is computed inside the posted runnable on the handler's thread and skipped while
         * the fragment is hidden or being removed.
         */
        public void refreshStorageInfo() {
            String externalStorageState;
            try {
                externalStorageState = Environment.getExternalStorageState();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                if (activityRef != null && activityRef.get() != null) {
                    final DownloadListFragment fragment = activityRef.get();
                    fragment.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragment.isHidden() || fragment.isRemoving()) {
                                return;
                            } else {
                                fragment.showAvailableStorage(StorageUtil.formatTotalStorage(AppContext.getApplication()));
                            }
                        }
                    });
                }
            }
        }
    }

}
