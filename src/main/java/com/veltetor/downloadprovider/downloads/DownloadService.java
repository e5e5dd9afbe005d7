/*
 * Keeps in-memory download tasks keyed by id, with downloadIds holding the order tasks were added
 * so queue scans go oldest first. onStartCommand reads an action code with id, ids and isConnect
 * extras and dispatches under the service lock; pause, resume and restart persistence are posted
 * to a background HandlerThread whose handler takes the same lock. A shared counter in
 * NotificationHelper limits running tasks to three: a task that cannot start gets status 190, and
 * startNext resumes the first such task when another one pauses, fails, completes or is removed. A
 * bound UI listener is held weakly through DownloadBinder, and stopIfIdle stops the service once
 * no UI is attached and loadCompleted returns nothing.
 */
package com.veltetor.downloadprovider.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.annotation.Nullable;
import android.util.Log;

import com.veltetor.AppContext;
import com.veltetor.database.DownloadDatabase;
import com.veltetor.download.ui.DownloadListener2;
import com.veltetor.update.HotUpdateManager;
import com.veltetor.utils.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {
	public static final int MSG_DOWNLOAD_PAUSE = 1;//下载停止

	public static final int MSG_DOWNLOAD_REMOVE = 2;

	public static final int MSG_DOWNLOAD_RESUME = 3;//下载开始
	public static final int MSG_DOWNLOAD_RESTART = 4;//重新下载

	public static final int ACTION_PROGRESS = 0;
	public static final int ACTION_SUCCESS = 1;
	public static final int ACTION_ERROR = 2;
	public static final int ACTION_PAUSE = 3;
	public static final int ACTION_CANCEL = 4;
	public static final int ACTION_REDOWNLOAD = 5;
	public static final int ACTION_RESTART = 6;
	public static final int ACTION_RESUME_MANAGER = 7;
	public static final int ACTION_PAUSE_MANAGER = 8;
	public static final int ACTION_REMOVE_MANAGER = 9;
	public static final int ACTION_INSERT_MANAGER = 10;
	public static final int ACTION_NET_CONNECT = 11;

	public static final int ACTION_DELETE = 12;

	private HandlerThread handlerThread;
	private Handler handler;
	/**
	 * Partial wake lock taken in onCreate and released in onDestroy, so the CPU stays awake for as
	 * long as the service exists.
	 */
	PowerManager.WakeLock wakeLock = null;
	/**
	 * Held weakly so that a bound UI which goes away can still be garbage collected.
	 */
	private WeakReference<DownloadListener2> uiCallback;
	/**
	 * Lookup by id; every path that adds to this map also appends the id to downloadIds.
	 */
	private Map<Long, DownloadTask> downloadTasks = new HashMap<>();
	private List<Long> downloadIds = new ArrayList<>();
	private DownloadBinder binder = new DownloadBinder();
	/**
	 * Set by attachUi and cleared by detachUi; while true, stopIfIdle never stops the service.
	 */
	private boolean uiAttached = false;

	private DownloadNotifier notifier;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
    	Log.v("DownloadManager", "Service onCreate");
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DownloadManager");
		wakeLock.acquire();
		handlerThread = new HandlerThread("DownloadServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		// Messages run on the background thread's looper, off the main thread.
		handler = new DownloadHandler(handlerThread.getLooper());
		notifier = new DownloadNotifier(this);
		// Must come after the handler and notifier are created, because restoring may call
		// insertDownload and pauseDownloadAuto, which use both.
		restoreDownloads();
	}

	@Override
	public int onStartCommand(Intent mIntent, int flags, int startId) {
		final int i = super.onStartCommand(mIntent, flags, startId);
		Log.v("DownloadManager", "Service onStart");
		// A null intent skips dispatch, but trimHistory still runs.
		if (mIntent != null) {
			long id = mIntent.getLongExtra("id", -1L);
			// A missing action defaults to -1, which falls through to the no-op default branch.
			int action = mIntent.getIntExtra("action", -1);
			long[] ids = mIntent.getLongArrayExtra("ids");
			boolean isConnect = mIntent.getBooleanExtra("isConnect", false);
			dispatchAction(action, id, ids, isConnect);
		}
		trimHistory();
		return i;
	}

	/**
	 * Synchronized on the service, the same monitor DownloadHandler takes, so commands and handler
	 * messages never interleave.
	 */
	private synchronized void dispatchAction(int action, long id, long[] ids, boolean isConnect) {
		switch (action) {
			case ACTION_PROGRESS://下载中
				onDownloadProgressChange(id);
				break;
			case ACTION_SUCCESS://下载成功
				onDownloadComplete(id);
				break;
			case ACTION_ERROR://下载错误
				onDownloadError(id);
				break;
			case ACTION_PAUSE:
				onDownloadPause(id);
				break;
			case ACTION_REDOWNLOAD://重下载
				redownload(id);
				break;
			case ACTION_CANCEL:
				restartDownloadInternal(id);
				break;
			case ACTION_RESTART:
				restartDownloadByUser(id);
				break;
			case ACTION_DELETE:
				remove(id);
				break;
			case ACTION_PAUSE_MANAGER:
				pauseDownloadByUser(id);
				break;
			case ACTION_REMOVE_MANAGER:
				remove(ids);
				break;
			case ACTION_RESUME_MANAGER:
				resumeDownloadByUser(id);
				break;
			case ACTION_INSERT_MANAGER:
				insertDownloadById(id);
				break;
			case ACTION_NET_CONNECT://监听网络变化
				handleNetChange(isConnect);
				break;
			default:
				break;

		}
	}

	private void handleNetChange(boolean isConnect) {
		if (isConnect) {
			reConnectNet();
		} else {
			netGone();
		}
	}

	private void insertDownloadById(long id) {
		// Negative ids and ids already tracked are skipped, so downloadIds gets no duplicate
		// entries from this path.
		if (id >= 0 && !downloadTasks.containsKey(id)) {
			Downloads download = DownloadDatabase.getById(id);
			insertDownload(DownloadTask.DownloadTaskFactory.create(AppContext.getApplication(), download));
		}
	}

	// 重下载
	private void redownload(long id) {
		//是否有下载任务
		DownloadTask task = downloadTasks.get(id);
		if (task != null) {
			// A task whose thread is still alive is only stopped here; a task with no live thread
			// is reset and restarted at once.
			if (task.thread != null && task.thread.isAlive()) {
				task.stopThread();
			} else {
				restartDownloadInternal(id);
			}
		}
	}

	//重新下载
	private void restartDownloadInternal(long id) {
		//是否有下载任务
		DownloadTask task = downloadTasks.get(id);
		if (task != null) {
			// Progress is reset before the status is chosen: with the counter at 3 the task waits
			// as 190, and with it at 2 the task gets 192.
			task.currentBytes = 0;
			task.totalBytes = 0;
			task.dataPath = null;
			task.control = 0;
			//最多同时下载3个任务  其余排队等待(190)
			if (NotificationHelper.getInstance().counter.get() >= 3) {
				task.status = 190;
			} else {
				task.status = 192;
			}
			if (handler != null) {
				// The reset fields are written to the database later, on the handler thread,
				// through persistStatus.
				handler.obtainMessage(MSG_DOWNLOAD_RESTART, task).sendToTarget();
			}
			notifyStatusChanged(task);
			task.startDownload();
		}
	}

	//初始化
	private void restoreDownloads() {
		List<Downloads> downloads = DownloadDatabase.loadAll();
		for (Downloads download : downloads) {

			DownloadTask task = DownloadTask.DownloadTaskFactory.create(AppContext.getApplication(), download);
			// Tasks marked deleted are purged from the database and never tracked.
			if (task.deleted) {
				DownloadDatabase.deleteById(task.downloadId);
			} else {
				//无网络状态 入库
				if (!NetworkUtils2.isNetworkAvailable()) {
					//如果不在结束状态
					task.taskId = 0;
					// Without a network the task is tracked but not started, and unfinished tasks
					// are marked 193 so that reConnectNet can resume them.
					downloadTasks.put(task.downloadId, task);
					downloadIds.add(task.downloadId);
					if (!DownloadPaths.isFinishedStatus(task.status)) {
						pauseDownloadAuto(task.downloadId);
					}
				} else {
					// A fresh task is built from the same record and passed to insertDownload,
					// which decides whether it starts or waits.
					insertDownload(DownloadTask.DownloadTaskFactory.create(AppContext.getApplication(), download));
				}
			}
		}
	}

	//任务停止
	public void onDownloadPause(long id) {
		if (id < 0) return;
		DownloadTask task = downloadTasks.get(id);
		if (task != null) {
			//更新 通知栏
			notifyStatusChanged(task);
			//取出下一个下载
			startNext();
			stopIfIdle();
		}
	}

	/**
	 * 下载出错
	 */
	public void onDownloadError(long id) {
		if (id < 0) return;
		DownloadTask task = downloadTasks.get(id);
		if (task != null) {
			// The scheduled flag makes sure the shared counter is decremented only once per task.
			if (task.scheduled) {
				NotificationHelper.getInstance().counter.decrementAndGet();
				task.scheduled = false;
			}
		} else {
			return;
		}
		// Tasks with a negative flag get no UI callback and no notification; on completion a flag
		// of -1 goes to HotUpdateManager instead.
		if (uiCallback != null && uiCallback.get() != null && task.flag >= 0) {
			uiCallback.get().onStatusChanged(task.downloadId, task.status);
		}
		if (task.flag >= 0) {
			notifier.onDownloadFailed(task);
		}
		//取出下一个任务
		startNext();
		stopIfIdle();
	}

	public void reConnectNet() {
		// Each tracked task whose status is 193 is resumed, whichever path set that status.
		for (int i = 0; i < downloadIds.size(); i++) {
			DownloadTask task = downloadTasks.get(downloadIds.get(i));
			//有网络  自动继续暂停(193)的任务
			if (NetworkUtils2.isNetworkAvailable() && task.status == 193) {
				resumeDownloadAuto(task.downloadId);
			}
		}
	}

	public void netGone() {
		// Every tracked task not in a finished status is paused and persisted as 193.
		for (Map.Entry<Long, DownloadTask> entry : downloadTasks.entrySet()) {
			DownloadTask task = entry.getValue();
			//如果不在结束状态
			if (!DownloadPaths.isFinishedStatus(task.status)) {
				pauseDownloadAuto(task.downloadId);
			}
		}
	}

	//数据库更新  根据任务ID对应的  下载进度，状态  *等待状态保存
	private void persistStatus(DownloadTask task) {
		// Copies the task's bytes, control and status onto the stored record; nothing happens when
		// the record no longer exists.
		if (task != null) {
			Downloads progress = DownloadDatabase.getById(task.downloadId);
			if (progress != null) {
				progress.current_bytes = task.currentBytes;
				progress.control = task.control;
				progress.status = task.status;
				DownloadDatabase.update(progress);
			}
		}
	}

	private void deleteFromDatabase(DownloadTask task) {
		if (task != null)
			DownloadDatabase.deleteById(task.downloadId);
	}

	private void resumeIfSlotFree(long id) {
		DownloadTask task = downloadTasks.get(id);
		if (task != null) {
			Downloads progress = DownloadDatabase.getById(task.downloadId);
			if (progress != null) {
				progress.status = 192;
				progress.control = 0;
				task.control = 0;
				// The counter decides between waiting (190) and running (192); lastUpdate is reset
				// and startDownload is called in either case.
				if (NotificationHelper.getInstance().counter.get() >= 3) {
					task.status = 190;
					progress.status = 190;
				} else {
					task.status = 192;
					progress.status = 192;
				}
				task.lastUpdate = 0;
				DownloadDatabase.update(progress);
				notifyStatusChanged(task);
				task.startDownload();
			}
		}
	}

	//释放线程
	private void releaseSlot(long id) {
		DownloadTask task = downloadTasks.get(id);
		//运行中任务
		if (task != null && task.status == 192) {
			if (task.scheduled && task.thread != null) {
				NotificationHelper.getInstance().counter.decrementAndGet();
				task.scheduled = false;
				task.releaseThread();
			}
		}
	}

	// 插入下载队列  更新状态,通知栏,开启线程
	public void insertDownload(DownloadTask task) {
		if (task == null) {
			return;
		}
		// Tasks at 200, 193 or an error status are tracked without being started or changing
		// state.
		if (task.status == 200 || task.status == 193 || DownloadPaths.isErrorStatus(task.status)) {
			task.taskId = 0;
			downloadTasks.put(task.downloadId, task);
			downloadIds.add(task.downloadId);
		} else {
			task.taskId = 0;
			task.control = 0;
			downloadTasks.put(task.downloadId, task);
			downloadIds.add(task.downloadId);
			if (uiCallback != null && uiCallback.get() != null && task.flag >= 0) {
				uiCallback.get().onTaskChanged(task);
			}
			// With three slots taken the task is persisted as 190 and waits for startNext;
			// otherwise it is persisted as 192 and starts at once.
			if (NotificationHelper.getInstance().counter.get() >= 3) {
				task.status = 190;
				DownloadDatabase.updateStatus(task.downloadId, task.status);
			} else {
				task.status = 192;
				if (task.flag >= 0) {
					notifier.onDownloadUpdated(task);
				}
				DownloadDatabase.updateStatus(task.downloadId, task.status);
				task.startDownload();
			}
		}
	}

	public void onDownloadComplete(long id) {
		if (id < 0) return;
		DownloadTask task = downloadTasks.get(id);

		if (task != null) {
			Log.i("DownloadDebug", "DownloadService onDownloadComplete : "+task.title);
			//更新  下载Tab
			if (uiCallback != null && uiCallback.get() != null && task.flag >= 0) {
				uiCallback.get().onProgress(task.downloadId);
			}
			// Tasks with flag -1 are handed to HotUpdateManager instead of the notifier.
			if (task.flag >= 0) {
				notifier.onDownloadProgress(task);
				notifier.onDownloadCompleted(task);
			} else if (task.flag == -1) {
				HotUpdateManager.onDownloadComplete(task);
			}
			//下载记数
			if (task.scheduled) {
				task.scheduled = false;
				NotificationHelper.getInstance().counter.decrementAndGet();
			}
			//是否需要启动下一个任务
			startNext();
			stopIfIdle();
		} else {
			return;
		}
	}

	public void onDownloadProgressChange(long id) {
		if (id >= 0) {
			DownloadTask task = downloadTasks.get(id);
			// Progress reaches the notifier and the UI only while the task is at 192.
			if (task != null && task.status == 192) {
				//更新通知栏
				if (task.flag >= 0) {
					notifier.onDownloadUpdated(task);
				}
				//回调 更新  下载Tab  当前进度
				if (uiCallback != null && uiCallback.get() != null && task.flag >= 0) {
					uiCallback.get().onBytesUpdated(task.downloadId, task.currentBytes, task.lastUpdate);
				}
			}
		}
	}

	//用户点击  继续
	public void resumeDownloadByUser(Long id) {
		DownloadTask task = downloadTasks.get(id);
		//是否有下载任务
		if (task != null) {
			if (handler != null) {
				// Pending resume and pause messages are dropped so only the latest user action is
				// processed.
				handler.removeMessages(MSG_DOWNLOAD_RESUME);
				handler.removeMessages(MSG_DOWNLOAD_PAUSE);
				handler.obtainMessage(MSG_DOWNLOAD_RESUME, id).sendToTarget();
			}
		}
	}

	//自动开启下载
	public void resumeDownloadAuto(Long id) {
		DownloadTask task = downloadTasks.get(id);
		//是否有下载任务
		if (task != null) {
			if (handler != null) {
				// Unlike resumeDownloadByUser, pending messages are not cleared, so an earlier
				// pause can still run first.
				handler.obtainMessage(MSG_DOWNLOAD_RESUME, id).sendToTarget();
			}
		}
	}

	public void restartDownloadByUser(long id) {
		//是否有下载任务
		DownloadTask task = downloadTasks.get(id);
		if (task != null) {
			task.currentBytes = 0;
			task.totalBytes = 0;
			task.dataPath = null;
			task.control = 0;
			if (NotificationHelper.getInstance().counter.get() >= 3) {
				task.status = 190;
			} else {
				task.status = 192;
			}
			if (handler != null) {
				handler.obtainMessage(MSG_DOWNLOAD_RESTART, task).sendToTarget();
			}
			notifyStatusChanged(task);
			task.startDownload();
		}
	}

	//用户点击  暂停
	public void pauseDownloadByUser(Long id) {
		DownloadTask task = downloadTasks.get(id);
		//是否有下载任务
		if (task != null) {
			handler.removeMessages(MSG_DOWNLOAD_RESUME);
			handler.removeMessages(MSG_DOWNLOAD_PAUSE);
			//等待中或没有下载线程
			if (task.status == 190 || task.thread == null) {
				task.status = 193;
				task.control = 1;
				task.lastUpdate = 0;
				notifyStatusChanged(task);
				Downloads progress = DownloadDatabase.getById(task.downloadId);
				if (progress != null) {
					progress.status = 193;
					progress.control = 1;
					DownloadDatabase.update(progress);
				}
			} else {
				if (handler != null) {
					handler.obtainMessage(MSG_DOWNLOAD_PAUSE, id).sendToTarget();
				}
			}
		}
	}

	//触发网络失败，网络和wifi变换
	public void pauseDownloadAuto(Long id) {
		// Marks the task paused and persists it without touching the slot counter.
		DownloadTask task = downloadTasks.get(id);
		if (task != null) {
			task.status = 193;
			task.control = 1;
			task.lastUpdate = 0;
			notifyStatusChanged(task);
			Downloads progress = DownloadDatabase.getById(task.downloadId);
			if (progress != null) {
				progress.status = 193;
				progress.control = 1;
				DownloadDatabase.update(progress);
			}
		}
	}

	private void notifyStatusChanged(DownloadTask task) {
		if (task == null) {
			return;
		}
		if (uiCallback != null && uiCallback.get() != null && task.flag >= 0) {
			uiCallback.get().onStatusChanged(task.downloadId, task.status);
		}
		if (task.flag >= 0) {
			notifier.onDownloadUpdated(task);
		}
	}

	//删除
	public void remove(long... ids) {
		for (long id : ids) {
			DownloadTask task = downloadTasks.get(id);
			//是否有下载任务
			if (task != null) {
				// A running task that holds a slot frees it, and startNext runs before the task is
				// dropped.
				if (task.status == 192) {
					if (task.scheduled) {
						NotificationHelper.getInstance().counter.decrementAndGet();
						task.scheduled = false;
					}
					startNext();
				}
				task.status = 490;
				downloadTasks.remove(id);
				// The long id is boxed to Long, so List.remove(Object) removes it by value, not by
				// index.
				downloadIds.remove(id);
			}
		}
		// Every id passed in is deleted from the database, including ids that were not tracked.
		DownloadDatabase.deleteByIds(ids);
	}

	//取出下一个任务
	public void startNext() {
		DownloadTask temp = null;
		// Scans in the order tasks were added: with ids [5, 7, 9] where 7 and 9 are at 190, task 7
		// is resumed.
		for (int i = 0; i < downloadIds.size(); i++) {
			temp = downloadTasks.get(downloadIds.get(i));
			if (temp != null && temp.status == 190) {
				break;
			}
			temp = null;
		}
		if (temp != null) {
			resumeDownloadByUser(temp.downloadId);
		}
	}

	//关闭handle  关闭线程  释放WakeLock
	@Override
	public void onDestroy() {
		Log.v("DownloadManager", "Service onDestroy");
		if (handler != null) {
			// Pending messages are cleared before the thread quits; on API 18 and later quitSafely
			// lets messages already due finish.
			handler.removeCallbacksAndMessages(null);
		}
		if (handlerThread != null) {
			if (handlerThread.isAlive()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					handlerThread.quitSafely();
				} else {
					handlerThread.quit();
				}
			}
		}
		if (wakeLock != null) {
			wakeLock.release();
		}
		uiCallback = null;
		super.onDestroy();
	}

	private void trimHistory() {
		List<Downloads> histories = DownloadDatabase.loadAll();
		// With more than 1000 records, the excess count is passed on: 1005 records gives
		// deleteUpToId(5).
		if (histories.size() > 1000) {
			DownloadDatabase.deleteUpToId(histories.size() - 1000);
		}
	}

	//没任务
	private void stopIfIdle() {
		// The service stops only when no UI is bound and loadCompleted returns null or an empty
		// list.
		if (!uiAttached) {
			List<Downloads> completes = DownloadDatabase.loadCompleted();
			if (completes == null || completes.size() == 0) {
				stopSelf();
			}
		}
	}

	public class DownloadBinder extends Binder {

		public void attachUi(DownloadListener2 uiCallback) {
			uiAttached = true;
			// Each task with a non-negative flag is replayed to the new listener before it is
			// stored weakly.
			for (int i = 0; i < downloadIds.size(); i++) {
				DownloadTask task = downloadTasks.get(downloadIds.get(i));
				if (uiCallback != null && task.flag >= 0)
					uiCallback.onTaskChanged(task);
			}
			DownloadService.this.uiCallback = new WeakReference<>(uiCallback);
		}

		public void detachUi() {
			uiAttached = false;
			stopIfIdle();
		}
	}

	private class DownloadHandler extends Handler {

		DownloadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// PAUSE and RESUME carry a boxed Long id, while REMOVE and RESTART carry the task
			// itself.
			synchronized (DownloadService.this) {
			switch (msg.what) {
				case MSG_DOWNLOAD_PAUSE:
					releaseSlot((long) msg.obj);
					break;
				case MSG_DOWNLOAD_REMOVE:
					deleteFromDatabase((DownloadTask) msg.obj);
					break;
				case MSG_DOWNLOAD_RESUME:
					resumeIfSlotFree((long) msg.obj);
					break;
				case MSG_DOWNLOAD_RESTART:
					persistStatus((DownloadTask) msg.obj);
					break;
				default:
					break;
			}
			}
		}
	}
}
