/*
 * Hosts a QR scan screen whose decoder fragment comes from a plug-in managed by PluginManager.
 * startScan either attaches the fragment at once or downloads the plug-in first, and the download
 * callbacks drive a progress dialog. The fragment reports back through the ScanAdapter methods.
 * The result, close, back, cancel and failure-dialog paths all end in finishCapture, which cancels
 * pending requests before finishing.
 */
package com.google.zxinglib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxinglib.base.BaseFragment;
import com.google.zxinglib.base.ScanAdapter;

/**
 * The decoder is a plug-in (zxingScan.jar) downloaded on demand. With the latest one on disk the
 * scan fragment loads at once, otherwise it is downloaded first (progress dialog, back cancels).
 * The scanned text goes back to the caller as the result data (request code 1).
 */
public class CaptureActivity extends FragmentActivity implements ScanAdapter {
    /**
     * Created in onCreate before startScan; used for the version check, the download, loading the
     * fragment and cancelling requests on exit.
     */
    private PluginManager pluginManager;
    /**
     * Created only on the download path; the callbacks below read it, so they rely on
     * downloadPlugin having set it first.
     */
    private ZxingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_root);
        pluginManager = new PluginManager(this);
        startScan();
    }

    private void startScan() {
        // Both checks are needed: a file on disk that is not the latest version is downloaded
        // again instead of loaded.
        if (FileUtils.isPluginFileExist(this) && pluginManager.isLatestJar()) {
            showScanFragment();
        } else {
            downloadPlugin();
        }
    }

    private void downloadPlugin() {
        progressDialog = new ZxingDialog(this, R.layout.qr_download_dialog);
        progressDialog.setDialogType("progress");
        pluginManager.startDownloadPlugin(new PluginManager.LoadingPluginCallback() {
            @Override
            public void onLoadBefore() {
                // Guarded so a finishing activity shows no window and a repeated onLoadBefore does
                // not show the dialog twice.
                if (!isFinishing() && !progressDialog.isShowing()) {
                    progressDialog.show();
                    // Only the negative button stays; it cancels by dismissing and ending the
                    // capture, and finishCapture also cancels the download requests.
                    progressDialog.setPositiveButtonGone();
                    progressDialog.setNegativeButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressDialog.dismiss();
                            finishCapture();
                        }
                    });
                }
            }

            @Override
            public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                // Progress reported after the dialog was dismissed is ignored.
                if (!progressDialog.isShowing()) {
                    return;
                }
                ProgressBar bar = (ProgressBar) progressDialog.findViewById(R.id.progress_bar);
                if (bar != null) {
                    // progress is treated as a fraction scaled by 100: 0.42 sets the bar to 42.
                    bar.setProgress((int) (progress * 100));
                }
                TextView size = (TextView) progressDialog.findViewById(R.id.progress_size);
                if (size != null) {
                    // With no total from the download, getLibSize is taken as kilobytes: a lib
                    // size of 512 gives 524288 bytes for the formatter.
                    long total = totalSize > 0 ? totalSize : pluginManager.getLibSize() * 1024L;
                    size.setText(Formatter.formatFileSize(CaptureActivity.this, currentSize) + "/"
                            + Formatter.formatFileSize(CaptureActivity.this, total));
                }
                TextView speed = (TextView) progressDialog.findViewById(R.id.progress_des);
                if (speed != null) {
                    speed.setText(Formatter.formatFileSize(CaptureActivity.this, networkSpeed) + "/s");
                }
            }

            @Override
            public void onLoadSuccess() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The user may have left during the download, so no fragment is attached to a
                // finishing activity.
                if (!isFinishing()) {
                    showScanFragment();
                }
            }

            @Override
            public void onLoadFail(String errorMessage) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isFinishing()) {
                    showFinishDialog(new ZxingDialog(CaptureActivity.this), errorMessage);
                }
            }
        });
    }

    private void showScanFragment() {
        // Null means the plug-in could not supply the scan fragment.
        BaseFragment fragment = pluginManager.loadScanFragment();
        if (fragment == null) {
            // Damaged or outdated plug-in: delete it so the next start downloads it again.
            FileUtils.deleteIfExist(this);
            showFinishDialog(new ZxingDialog(this), getString(R.string.qr_start_scan_fail));
            return;
        }
        fragment.setLayoutRes(R.layout.qr_code_scan);
        // The host supplies the layout and itself as the ScanAdapter before the fragment is
        // attached.
        fragment.setAdapter(this);
        // commitAllowingStateLoss because this can run from a download callback after the activity
        // state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.qr_contain, fragment).commitAllowingStateLoss();
    }

    private void showFinishDialog(ZxingDialog dialog, String message) {
        dialog.show();
        dialog.setMessage(message);
        dialog.setNegativeButtonGone();
        dialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCapture();
            }
        });
    }

    @Override
    public void onScanResult(String result) {
        // A null or empty result finishes without setResult, so the caller gets the default
        // cancelled outcome; otherwise the trimmed text goes back as the Intent's data URI.
        if (!TextUtils.isEmpty(result)) {
            setResult(RESULT_OK, new Intent().setData(Uri.parse(result.trim())));
        }
        finishCapture();
    }

    @Override
    public void onScanClose() {
        finishCapture();
    }

    @Override
    public void onBackPressed() {
        finishCapture();
    }

    /**
     * overridePendingTransition(0, 0) after finish removes the exit animation.
     */
    void finishCapture() {
        pluginManager.cancelAllRequest();
        finish();
        overridePendingTransition(0, 0);
    }
}
