package com.veltetor.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.qg.QgHandler;
import com.veltetor.R;
import com.veltetor.stats.StatsReporter;
import com.veltetor.utils.Logger;
import com.veltetor.utils.PackageUtil;

import java.io.File;

/**
 * Dialog-style activity started with a downloaded update file. onCreate binds views, reads the
 * file path, MIME type and UpdateInfo from the intent, and shows the update log. Confirm opens the
 * file with an ACTION_VIEW intent and finishes; cancel reports and finishes. onDestroy saves the
 * ignore timestamp while notifyOnDestroy is set, and the flag starts true and is set to true again
 * on confirm.
 */
public class DialogAppInstallForUpdateActivity extends Activity implements View.OnClickListener {

    String filePath;
    String mimeType;

    UpdateInfo updateInfo;
    @Bind(R.id.content)
    TextView updateLogView;

    @Bind(R.id.btn_confirm)
    Button confirmBtn;
    @Bind(R.id.btn_cancel)
    ImageView canclemBtn;

    //是否在 onDetroy 回调中将大版本号加入免打扰lists
    private boolean notifyOnDestroy = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.dialog_fragment_app_update2);
        ButterKnife.bind(DialogAppInstallForUpdateActivity.this);

        confirmBtn.setText("零流量升级");
        confirmBtn.setOnClickListener(DialogAppInstallForUpdateActivity.this);
        canclemBtn.setOnClickListener(DialogAppInstallForUpdateActivity.this);

        filePath = getIntent().getStringExtra("path");
        mimeType = getIntent().getStringExtra("mimeType");

        // UpdateInfo may be absent or have an empty log; the text view then keeps its layout text.
        updateInfo = (UpdateInfo) getIntent().getSerializableExtra("UpdateInfo");
        if (updateInfo != null && !TextUtils.isEmpty(updateInfo.updatelog)) {
            updateLogView.setText(updateInfo.updatelog);
        }
        updateLogView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Replaces the earlier true, so touches outside the window do not close the activity.
        setFinishOnTouchOutside(false);
        StatsReporter.report(new String[]{"event_alert_update"});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                StatsReporter.report(new String[]{"event_cancel_update_new", "clickcancelbutton"});
                finish();
                break;

            case R.id.btn_confirm:
                Uri uri = Uri.parse(filePath);
                if (uri.getScheme() == null) {
                    uri = Uri.fromFile(new File(filePath));
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
                // NEW_TASK is needed because the intent is started from the application context,
                // not from this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A missing handler or a security error is only logged; the confirm event is still
                // reported and the activity still finishes.
                try {
                    getApplicationContext().startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Log.d("DownloadManager", "no activity for " + mimeType, ex);
                }catch (SecurityException secEx){
                    Logger.verbose("DownloadManager",""+secEx.getMessage());
                }

                StatsReporter.report(new String[]{"event_confirm_update_new"});
                notifyOnDestroy = true;
                finish();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(notifyOnDestroy) {
            AppUpdateManager.saveIgnoreTimestamp(PackageUtil.getVersionCode());
        }
    }

    @Override
    public void onBackPressed() {
        QgHandler.handleBackPressed(this, 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
