/*
 * Shows a full-screen popup at the bottom of the window that asks the user to confirm a download.
 * It has two forms: a plain file-confirm panel, or, when app info with an apk URL comes with the
 * download URL, a replacement-app panel that can fall back to the original file. The constructor
 * sets the mode, the file name and the reporting flag before it builds any views, so initView and
 * the binders depend on init running first. Clicks go through onClick, which starts downloads
 * through DownloadHelpers and dismisses the popup. The rename path hides the popup behind a dialog
 * whose dismissal calls show() again, and the clicked and renaming flags are shared with the
 * dismiss listener and show() to decide which statistics events fire.
 */
package com.veltetor.download.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.qqstore.QQAppApi;
import com.veltetor.qqstore.model.QQAppBodyBO;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.Logger;
import com.veltetor.utils.NumberParser;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.utils.StatusBarUtils;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;

public class DownloadPopWindow extends PopupWindow implements View.OnClickListener{
    private int type = 0; //0，只展示普通cell，1,展示两种cell，点击执行不同的逻辑
    private long fileSize;
    private boolean nightMode;
    private String downloadUrl;
    private String fileName;
    private String contentDisposition;
    private String mimeType;
    private Context context;
    private TextView fileNameView;
    private QQAppBodyBO.QQAppInfoBO appInfo;
    /**
     * Set just before a dismiss that follows a download click, so the dismiss listener does not
     * count that dismiss as a cancel.
     */
    private boolean clicked;
    /**
     * True when the download looks like an apk (see isApkFile). Every StatsReporter event in this
     * class is gated on it, while the QQAppApi reports use their own conditions.
     */
    private boolean reportEnabled;
    /**
     * Set while the rename dialog replaces the popup. It stops that dismissal from being reported
     * as a cancel and makes the next show() skip exposure reporting; show() then clears it.
     */
    private boolean renaming;
    private View confirmLayout;
    private View replaceAppLayout;

    public DownloadPopWindow(Context context, QQAppBodyBO.QQAppInfoBO appInfo, String downloadUrl, long fileSize, String contentDisposition, String mimeType) {
        super(context);
        this.context = context;
        // init must run before initView, because the layout choice and the bound text read type
        // and fileName.
        init(appInfo, downloadUrl, fileSize, contentDisposition, mimeType);
        initView();
    }

    private void init(QQAppBodyBO.QQAppInfoBO appInfo, String downloadUrl, long fileSize, String contentDisposition, String mimeType) {
        // type becomes 1 only when appInfo has a non-empty apkUrl and downloadUrl is also
        // non-empty. Every other combination, including an empty downloadUrl, leaves the default
        // 0.
        if (appInfo == null && !TextUtils.isEmpty(downloadUrl)){
            type = 0;
        }else if (appInfo != null && !TextUtils.isEmpty(appInfo.apkUrl)&& !TextUtils.isEmpty(downloadUrl)) {
            type = 1;
        }

        this.appInfo = appInfo;
        this.downloadUrl = downloadUrl;
        this.fileSize = fileSize;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;

        if (type ==1) {
            // In app mode the displayed name comes from the app's apk URL and app name, not from
            // the page download.
            fileName = DownloadHelpers.buildApkFileName(appInfo.apkUrl, appInfo.appName);
        } else {
            fileName = UrlUtils.guessFileName(downloadUrl, contentDisposition, mimeType);
        }

        // Computed after type is fixed, because type 1 on its own makes the download count as an
        // apk.
        reportEnabled = isApkFile();
    }

    private void initView() {
        // A stored night-mode flag picks one of two layouts, and both must contain every view id
        // looked up below.
        nightMode = PreferenceHelper.getBoolean2("reader_mode_night_53", false);
        View popup_layout = LayoutInflater.from(context).inflate(nightMode ? R.layout.download_pop_layout_night : R.layout.download_pop_layout, null);
        setContentView(popup_layout);

        View bgLayout = popup_layout.findViewById(R.id.download_confirm_bg_layout);
        // The background covers the whole screen, so a tap anywhere outside the panel dismisses
        // the popup.
        bgLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmLayout = popup_layout.findViewById(R.id.download_confirm_layout);
        replaceAppLayout = popup_layout.findViewById(R.id.download_replace_app_layout);
        confirmLayout.setOnClickListener(this);
        replaceAppLayout.setOnClickListener(this);

        // Only one panel is visible at a time. The dismiss listener later reads these visibilities
        // to choose which cancel events to send.
        if (type == 1) {
            replaceAppLayout.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.GONE);
            bindApkInfo(popup_layout);
        }else {
            confirmLayout.setVisibility(View.VISIBLE);
            replaceAppLayout.setVisibility(View.GONE);
        }

        // File info is bound in both modes, because the plain confirm panel can be revealed later
        // from app mode.
        bindFileInfo(popup_layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null transparent background, together with the focusable and outside-touchable
        // settings, lets the popup handle outside touches and the back key.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // A dismiss counts as a cancel only for apk downloads, and only when it was not
                // caused by a download click or by opening the rename dialog.
                if (!reportEnabled || clicked || renaming) {
                    return;
                }

                if (replaceAppLayout != null && replaceAppLayout.getVisibility() == View.VISIBLE) {
                    StatsReporter.reportEvents(new String[]{"pop_download_cancel", "pop_download_cancel_wash"});
                }else if (confirmLayout != null && confirmLayout.getVisibility() == View.VISIBLE) {
                    StatsReporter.reportEvents(new String[]{"pop_download_cancel", "pop_download_apk_download"});
                }
            }
        });
    }

    private void bindFileInfo(View popup_layout) {
        ImageView fileRenameView = (ImageView) popup_layout.findViewById(R.id.download_edit_file_name);
        fileNameView = (TextView) popup_layout.findViewById(R.id.download_file_name);
        TextView fileSizeView = (TextView) popup_layout.findViewById(R.id.download_file_size);
        TextView downloadButton = (TextView) popup_layout.findViewById(R.id.download_btn);

        if (!TextUtils.isEmpty(fileName)) {
            fileNameView.setText(fileName);
        }

        // A size of zero or less shows the unknown-size text. Any positive size is formatted by
        // the platform into a unit string, such as kilobytes or megabytes.
        fileSizeView.setText(fileSize <= 0 ? context.getString(R.string.download_file_size_unknown) : context.getString(R.string.download_file_size, Formatter.formatFileSize(context, fileSize)));
        // The download button and the rename icon both route to onClick, which tells them apart by
        // view id.
        downloadButton.setOnClickListener(this);
        fileRenameView.setOnClickListener(this);
    }

    private void bindApkInfo(View popup_layout) {
        TextView originalFileView = (TextView) popup_layout.findViewById(R.id.download_original_file);
        ImageView appIconView = (ImageView) popup_layout.findViewById(R.id.download_apk_icon);
        TextView apkNameView = (TextView) popup_layout.findViewById(R.id.download_apk_name);
        TextView apkSizeView = (TextView) popup_layout.findViewById(R.id.download_apk_size);
        TextView installView = (TextView) popup_layout.findViewById(R.id.install);

        if (appInfo != null && !TextUtils.isEmpty(appInfo.apkUrl)) {
            ImageLoadUtil.getInstance(context).displayWithPlaceholder(appInfo.iconUrl, appIconView, R.drawable.dialog_icon_defaultlogo);

            if (!TextUtils.isEmpty(fileName)) {
                apkNameView.setText(fileName);
            }

            // The app's size arrives as a string. An empty string gives 0, which formats as a
            // zero-byte size.
            long size = TextUtils.isEmpty(appInfo.fileSize) ? 0 : NumberParser.parseLong(appInfo.fileSize).longValue();
            apkSizeView.setText(Formatter.formatFileSize(context, size));
        }else {
            if (!TextUtils.isEmpty(fileName)) {
                apkNameView.setText(fileName);
            }
            // Without an apk URL, the page download's own size is shown instead.
            apkSizeView.setText(Formatter.formatFileSize(context, fileSize));
        }

        installView.setOnClickListener(this);
        originalFileView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_edit_file_name:
                if (reportEnabled) {
                    StatsReporter.reportEvents(new String[]{"pop_download_rename"});
                }
                // The dialog opens first. When it is dismissed, it calls show() to bring this
                // popup back.
                showRenameDialog(fileName);
                // renaming must be set before dismiss() below, because the dismiss listener reads
                // it to skip cancel reporting.
                renaming = true;

                if (isShowing()) {
                    dismiss();
                }

                break;
            case R.id.download_btn:
                // In app mode the plain download is tagged with the JSON marker from
                // getDownloadTag. Otherwise an empty downloadUrl starts nothing, but the popup is
                // still dismissed below.
                if (type == 1) {
                    String tag = getDownloadTag();
                    DownloadHelpers.startDownloadWithDialog((Activity) context, downloadUrl, fileSize, contentDisposition, mimeType, fileName, tag);
                } else if (!TextUtils.isEmpty(downloadUrl)) {
                    DownloadHelpers.startDownloadWithDialog((Activity) context, downloadUrl, fileSize, contentDisposition, mimeType, fileName, null);
                }

                // clicked is set only when the popup is actually showing, so the listener
                // triggered by this dismiss skips the cancel report.
                if (isShowing()){
                    clicked = true;
                    dismiss();
                }

                if (reportEnabled) {
                    StatsReporter.reportEvents(new String[]{"pop_download_confirm"});
                }

                break;
            case R.id.download_original_file:
                // Switches to the plain confirm panel and recomputes the name from the page
                // download, replacing the name derived from the app.
                if (confirmLayout != null) {
                    confirmLayout.setVisibility(View.VISIBLE);
                }

                if (replaceAppLayout != null) {
                    replaceAppLayout.setVisibility(View.GONE);
                }

                fileName = UrlUtils.guessFileName(downloadUrl, contentDisposition, mimeType);

                if (fileName != null) {
                    fileNameView.setText(fileName);
                }

                if (reportEnabled) {
                    StatsReporter.reportEvents(new String[]{"pop_download_file"});
                }

                // When startDownloadWithName returns false, the popup is closed as a completed
                // click. When it returns true, the popup stays open on the confirm panel and the
                // apk exposure events are sent.
                if (!DownloadHelpers.startDownloadWithName((Activity) context, downloadUrl, fileSize, contentDisposition, mimeType, fileName)){
                    clicked = true;
                    dismiss();
                }else if (reportEnabled) {
                    StatsReporter.reportEvents(new String[]{"pop_download_apk", "pop_download_apk_wash"});
                }

                break;
            case R.id.install:
                if (appInfo != null && !TextUtils.isEmpty(appInfo.apkUrl)) {
                    // Marks the choice as the replacement app before it is reported and before it
                    // is serialised as the download referrer.
                    appInfo.isOriginFile = false;
                    QQAppApi.reportClick(appInfo, "replaceAppByUrl", new com.lzy.okgo.callback.StringCallback() {

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                            Logger.debug("QQREPORT", "reportClick " + response.body());
                        }
                    });

                    // The entire app info object, serialised to JSON, becomes the referrer string.
                    String refStr = JSONObject.toJSONString(appInfo);
                    DownloadHelpers.startApkDownloadWithReferrer((Activity) context, appInfo, refStr);

                    if (reportEnabled) {
                        StatsReporter.reportEvents(new String[]{"pop_download_install"});
                    }
                }else if (!TextUtils.isEmpty(downloadUrl)) {
                    DownloadHelpers.startDownloadWithDialog((Activity) context, downloadUrl, fileSize, contentDisposition, mimeType, fileName, null);
                }

                if (isShowing()){
                    clicked = true;
                    dismiss();
                }

                break;
            default:
                break;
        }
    }

    public void show() {
        // context must be an Activity that is not finishing and has a window. It is cast to
        // Activity here and in the click paths.
        if (context == null || ((Activity) context).isFinishing() || ((Activity)context).getWindow() == null) {
            return;
        }
        View root = ((Activity) context).getWindow().getDecorView();
        if (root != null) {
            // Anchored to the decor view at the bottom edge. With match-parent width and height,
            // the popup covers the whole window.
            showAtLocation(root, Gravity.BOTTOM, 0, 0);

            // Exposure events are skipped when this show() is bringing the popup back after the
            // rename dialog.
            if (reportEnabled && !renaming) {
                if (type == 1) {
                    QQAppApi.reportExposure(appInfo, "replaceAppByUrl", new com.lzy.okgo.callback.StringCallback() {

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                            Logger.debug("QQREPORT", "reportExposure " + response.body());
                        }
                    });
                    StatsReporter.reportEvents(new String[]{"pop_download_apk", "pop_download_apk_wash"});
                }else {
                    StatsReporter.reportEvents(new String[]{"pop_download_apk", "pop_download_apk_download"});
                }
            }

            // Cleared after every show that finds a decor view, so the next rename starts fresh.
            renaming = false;
        }
    }

    public void showRenameDialog(String fileName) {
        if (context == null) {
            return ;
        }

        final CustomDialog dialog = new CustomDialog(context, R.layout.dialog_changefilename);
        dialog.show();
        final EditText editText = (EditText) dialog.findViewById(R.id.dialog_down_filename_edv);
        if (fileName != null) {
            editText.setText(fileName);
        }

        editText.setCursorVisible(true);

        String str = editText.getText().toString();
        editText.setText(str);
        // 默认选中文件名中 ".apk" 之前的部分
        int index = str.indexOf(".apk") == -1 ? str.length() : str.indexOf(".apk");
        // For "game.apk" the index is 4, so "game" is selected. "notes.txt" has no ".apk", so all
        // 9 characters are selected. Only the first match counts, so "a.apk.apk" selects just "a".
        Spannable spannable = editText.getText();
        Selection.setSelection(spannable, 0, index);

        // The keyboard request is posted with a 200 ms delay on a Handler bound to the current
        // thread's looper, instead of being made while the dialog is still opening.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (editText != null) {
                    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }
        }, 200);

        dialog.setCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatusBarUtils.hideSoftInput((Activity) context);
            }
        });

        dialog.setConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatusBarUtils.hideSoftInput((Activity) context);

                // Only a non-blank trimmed name is accepted. Blank input keeps the dialog open,
                // shows a toast and leaves fileName unchanged.
                if (editText != null && editText.getText().toString().trim().length() > 0) {
                    // The trimmed name replaces the field, so a later download click uses it.
                    DownloadPopWindow.this.fileName = editText.getText().toString().trim();
                    if (fileNameView != null) {
                        fileNameView.setText(DownloadPopWindow.this.fileName);
                    }

                    dialog.dismiss();
                } else {
                    CustomToast.createToast(AppContext.getApplication(), "请输入正确的文件名", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Any dismissal of the dialog, by cancel or by confirm, brings the popup back through
        // show().
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The guard stops a dismissal from showing the popup a second time while it is
                // already visible.
                if (!DownloadPopWindow.this.isShowing()) {
                    DownloadPopWindow.this.show();
                }
            }
        });
    }

    private boolean isApkFile() {
        // The download counts as an apk in app mode, when the URL ends in ".apk" (case-sensitive,
        // so "x.APK" does not match), or when the mime type is one of the two package types.
        return type == 1 ||
                !TextUtils.isEmpty(downloadUrl) && downloadUrl.endsWith(".apk") ||
                "application/vnd.android.package-archive".equals(mimeType) ||
                "application/vnd.android.package".equals(mimeType);
    }


    /**
     * Returns "download:" followed by the JSON {"dl_type":1}, which is passed as the tag for plain
     * downloads in app mode.
     */
    private String getDownloadTag() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dl_type", Integer.valueOf(1));
        StringBuilder sb = new StringBuilder();
        sb.append("download:");
        sb.append(jsonObject.toJSONString());
        return sb.toString();
    }
}
