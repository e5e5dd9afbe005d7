/*
 * Update prompt dialog. newInstance puts the update info, the manual flag and the download state
 * into the arguments, which onViewCreated reads back. onCreateDialog builds an untitled dialog
 * with a transparent background and an animation; onStart dims behind it and onResume sets its
 * width. Cancel and confirm both report stats and dismiss the dialog. onDismiss then saves the
 * ignore timestamp unless confirm cleared notifyOnDismiss. On confirm, only a manual check goes
 * on, through an optional mobile-data prompt, to handleDownloadStatus, which starts, restarts or
 * resumes the download.
 */
package com.veltetor.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.R;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.stats.StatsReporter;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.PackageUtil;
import com.veltetor.widget.CustomDialog;

public class AppUpdateDialogFragment extends DialogFragment {

    /**
     * Values go into the arguments Bundle so they survive fragment recreation; downloadStatus -1
     * makes handleDownloadStatus start a new download.
     */
    public static AppUpdateDialogFragment newInstance(UpdateInfo updateInfo, boolean isManualUpdate, int downloadStatus, long downloadID) {
        Bundle args = new Bundle();
        args.putSerializable("UpdateInfo", updateInfo);
        args.putBoolean("param_manual_update", isManualUpdate);
        args.putInt("downloadStatus",downloadStatus);
        args.putLong("downloadID",downloadID);
        AppUpdateDialogFragment fragment = new AppUpdateDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_app_update2, container, true);
        ButterKnife.bind(this, view);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=new Dialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            if ( window.getAttributes() != null) {
                window.getAttributes().windowAnimations = R.style.popwin_anim_style; //添加动画
            }
            // requestFeature must be called before the dialog's content is set, which happens
            // later through onCreateView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // Color 0 is fully transparent, so only the inflated layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }

    private boolean manualUpdate;//是否为用户手动检测触发的更新
    private UpdateInfo updateInfo;

    private int downloadStatus;
    private long downloadId;

    //取消升级点击事件
    private boolean cancelledByUser = false;

    //是否在 onDismiss 回调中将大版本号加入免打扰lists
    private boolean notifyOnDismiss = true;

    @Bind(R.id.content)
    TextView mContent;
    @Bind(R.id.downloadconfrim)
    TextView downloadconfrim;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is assumed non-null, so the fragment must be built through newInstance;
        // updateInfo must also be non-null, since its updatelog is read below.
        updateInfo = (UpdateInfo) getArguments().getSerializable("UpdateInfo");
        manualUpdate = getArguments().getBoolean("param_manual_update");
        downloadStatus = getArguments().getInt("downloadStatus");
        downloadId = getArguments().getLong("downloadID");

        mContent.setText(updateInfo.updatelog);
        cancelledByUser = false;
        // The download-confirm view is always hidden here.
        downloadconfrim.setVisibility(View.GONE);
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    }


    @Override
    public void onStart() {
        super.onStart();
        applyWindowDim();
    }

    @Override
    public void onResume() {
        super.onResume();
        int screenWidth = DeviceInfo.getScreenWidth();
        if (getDialog()!= null && getDialog().getWindow()!=null) {
            // Width is 90% of the screen, truncated: 1080 px gives 972; the height wraps the
            // content.
            getDialog().getWindow().setLayout((int) (screenWidth * 0.9),  ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void applyWindowDim() {
        Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.5f;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // notifyOnDismiss is true unless the confirm button was used, so cancel, back key and
        // other dismissals all save the timestamp.
        if(notifyOnDismiss) {
            AppUpdateManager.saveIgnoreTimestamp(PackageUtil.getVersionCode());
        }
        // Reported for every dismissal that was neither cancelled nor confirmed by the user.
        if(!cancelledByUser && notifyOnDismiss) {
            StatsReporter.report(new String[]{"event_cancel_update_new", "clickbackkey"});
        }
    }

    /**
     * Shows the dialog and then reports the alert event with str2 as its second value; str1 is the
     * fragment tag.
     */
    public void showWithTracking(FragmentManager fm,String str1,String str2){
        super.show(fm, str1);
        StatsReporter.report(new String[]{"event_alert_update", str2});
    }

    @OnClick(R.id.btn_cancel)
    public void onUpdateCancelButtonClick(View view) {
        dismiss();
        cancelledByUser = true;
        StatsReporter.report(new String[]{"event_cancel_update_new", "clickcancelbutton"});
    }

    @OnClick(R.id.btn_confirm)
    public void onUpdateConfirmButtonClick(View view) {
        // Cleared before dismiss so that onDismiss neither saves the ignore timestamp nor reports
        // the cancel event.
        notifyOnDismiss = false;
        dismiss();
        Activity activity = getActivity();
        if (activity != null) {
            StatsReporter.report(new String[]{"event_confirm_update_new"});
            // For a prompt that was not started by a manual check, confirming only reports the
            // stats event and dismisses; nothing is downloaded from here.
            if (manualUpdate) {//仅在手动检测更新时才需要进行网络判断
                final Activity activity1 = getActivity();
                if (!NetworkUtils2.isWifi()) {
                    // Off Wi-Fi the download starts only when this second dialog is confirmed.
                    final CustomDialog dialog = new CustomDialog(getContext());
                    dialog.show();
                    dialog.setMessage(R.string.dialog_msg_continue_download);
                    dialog.setConfirmText(getContext().getString(R.string.dialog_continue));
                    dialog.setOnConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleDownloadStatus(activity1);
                            dialog.dismiss();
                        }
                    });
                } else {
                    handleDownloadStatus(activity1);

                }
            }
        }
    }

    /**
     * Status -1 starts a new download, but only when updateInfo is present; any code not listed
     * below, for example 200, does nothing.
     */
    private void handleDownloadStatus(Activity activity) {
        // download status codes: 190/192 pending or running, 193/195/196 paused or waiting
        if (downloadStatus == -1) {
            if (updateInfo != null) {
                AppUpdateManager.startDownload(activity, updateInfo, false);
            }
        } else if (downloadStatus == 190 || downloadStatus == 192) {
            AppUpdateManager.startDownloadService(activity);
        } else if (downloadStatus == 193 || downloadStatus == 195 || downloadStatus == 196) {
            DownloadManager.getInstance().resume(downloadId);
        }
    }

}
