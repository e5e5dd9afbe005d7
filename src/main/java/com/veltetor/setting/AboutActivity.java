/*
 * Runs the About screen, which shows the version name, a website row, a row that copies a fixed
 * number to the clipboard, and a push token row that appears only when the version name contains
 * "dev". onCreate inflates the layout, binds the annotated fields through ButterKnife and fills in
 * the texts. It then attaches one shared click listener to the rows, and that listener picks its
 * action from the clicked view's id. The version row checks for updates through checkUpdate, but
 * only when a network is available.
 */
package com.veltetor.setting;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.update.AppUpdateManager;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.utils.PackageUtil;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.CustomToast;

import java.util.List;

public class AboutActivity extends SlidingActivity {
    private TextView versionText;
	TextView tokenLabel;
    @Bind(R.id.qq_text) TextView mQQText;
    @Bind(R.id.website_text) TextView mWebsiteText;
    @Bind(R.id.titlebar) TitleBarLayout titleBarLayout;
    @Bind(R.id.root_view) ViewGroup mRootView;
    @Bind({R.id.divider_1, R.id.divider_2, R.id.divider_3}) List<View> mDividers;
    @Bind({R.id.go_arrow_1, R.id.go_arrow_2, R.id.go_arrow_3, R.id.go_arrow_4}) List<ImageView> mGoArrows;

    @Bind(R.id.layout_version) View mVersionView;
    @Bind(R.id.layou_url2345) View mWebsiteView;
    @Bind(R.id.layout_QQ) View mQQView;
	@Bind(R.id.ixintui_token_layout) ViewGroup mTokenView;

    @Bind(R.id.about_box) ViewGroup mAboutBox;
	@Bind(R.id.ixintui_token) TextView mTokenText;

    /**
     * Shared by all rows; a view whose id matches no branch, such as the token row, gets no
     * action.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("NewApi")
		public void onClick(View v) {
            if (v.getId() == R.id.layout_version) {
                // Exits early when AppUtils.isFastRepeatClick reports true, so that tap starts no
                // network check, update check or toast.
                if (AppUtils.isFastRepeatClick())
                    return;
                if (NetworkUtils2.isNetworkAvailable()) {
                    checkUpdate(AboutActivity.this);
                } else {
                    Toast.makeText(AboutActivity.this,R.string.app_update_network_unconnected, Toast.LENGTH_SHORT)
                            .show();
                }

            } else if (v.getId() == R.id.layou_url2345) {
                AppUtils.openWebPage(AboutActivity.this, getString(R.string.about_web_url));
            } else if (v.getId() == R.id.layout_QQ) {
                // Above API 11 the content ClipboardManager is used; at 11 or lower the older
                // android.text one is cast instead, both taken from the same system service.
                if (DeviceInfo.getSdkVersion() > 11) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText("123456789");
                } else {
                    android.text.ClipboardManager cm;
                    cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText("123456789");
                }
                CustomToast.showShort(getApplicationContext(), "复制到剪切板");

            }
        }
    };

    /**
     * The context must be a FragmentActivity, otherwise the cast throws ClassCastException before
     * any update check starts.
     */
    public static void checkUpdate(Context context){
        AppUpdateManager.checkUpdateSilently((FragmentActivity) context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, which requires every bound id to exist
        // in it.
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        setSystemBarTint(this);

        titleBarLayout.setTitle("关于");
        versionText = (TextView) findViewById(R.id.version_name);
		//添加爱心推Token显示
		tokenLabel = (TextView)findViewById(R.id.ixintui_token);
		SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String token = appPrefs.getString("news_push_token", "");
        // tokenLabel is the same view as the bound mTokenText; with no saved token, the empty
        // default leaves the label showing only the prefix.
        tokenLabel.setText(String.format("Token：%s", token));
		// A version name such as 1.2.0-dev shows the token row with long-press copy, while 1.2.0
		// hides the row entirely.
		if (PackageUtil.getVersionName().contains("dev")) {
            mTokenView.setVisibility(View.VISIBLE);
			mTokenView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ClipboardManager clipboard = (ClipboardManager) AppContext.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
					// token is captured in onCreate, so a copy gives the value read when the
					// screen opened, not any later change.
					clipboard.setPrimaryClip(ClipData.newPlainText("simple text", token));
					CustomToast.showShort(AppContext.getApplication(), "复制成功");
					return false;
				}
			});
        } else {
            mTokenView.setVisibility(View.GONE);
        }
        mVersionView.setOnClickListener(clickListener);
        mWebsiteView.setOnClickListener(clickListener);
        mQQView.setOnClickListener(clickListener);
        mTokenView.setOnClickListener(clickListener);
        versionText.setText("版本信息：V" + PackageUtil.getVersionName());

        createMask();
    }

   

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
