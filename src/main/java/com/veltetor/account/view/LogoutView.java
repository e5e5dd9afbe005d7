/*
 * Shows the signed-in account screen: a masked nickname or user name, an avatar built from the
 * pass id, the bookmark sync status and an optional promotion entry. Construction starts a
 * bookmark sync at once. BookmarkSyncHandler receives the outcome as message 0 for success or 1
 * for failure and updates the two sync labels. The title bar's exit entry confirms through a
 * dialog, then clears login data, finishes the activity and notifies the account listener with 0.
 * logout() instead reloads the main view and notifies with 1. The promotion URL is fetched only
 * when the intent carries isNeedGenerateUrl.
 */
package com.veltetor.account.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.cookie.CookieUtils;
import com.veltetor.account.listener.ListenerHolder;
import com.veltetor.account.listener.OnAccountStateListener;
import com.veltetor.account.session.LoginSession;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncStarter;
import com.veltetor.browser.bookmark.syncbookmark.SyncStatusManager;
import com.veltetor.homepages.WeatherApi;
import com.veltetor.homepages.weather.WeatherADNetData;
import com.veltetor.search.searchengine.SearchEngineHelper;
import com.veltetor.utils.ImageLoadUtil;
import com.veltetor.utils.TimeFormatUtils;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.okhttp.manager.callback.HttpCallback;
import com.umeng.analytics.MobclickAgent;

/**
 * 登出、书签同步界面
 */
public class LogoutView extends RelativeLayout implements View.OnClickListener{
    private final UserCenterActivity activity;
    private TextView syncInfoText;
    private TextView syncTimeText;
    /**
     * The LoginSession singleton, cached at construction. The name display, the avatar and
     * logout() all read from it.
     */
    private LoginSession accountManager;
    /**
     * Kept in a field so the view holds the handler that the sync starter posts its result to.
     */
    private BookmarkSyncHandler syncHandler;

    private RelativeLayout activeLayout;
    /**
     * needActiveUrl mirrors the isNeedGenerateUrl extra and is also passed to the request.
     * activeUrl stays null until a reply carries a non-empty url.
     */
    private boolean needActiveUrl;
    private String activeUrl;

    public LogoutView(UserCenterActivity activity) {
        super(activity);
        this.activity = activity;
        accountManager = LoginSession.getInstance();
        initView();
    }

    private void initView() {
        LayoutInflater.from(activity).inflate(R.layout.logoutlayout_t, this);
        ImageView portraitImage = (ImageView) findViewById(R.id.portrait_img);
        TextView userNameTextView = (TextView) findViewById(R.id.username_text);
        syncTimeText = (TextView) findViewById(R.id.sync_time);
        syncInfoText = (TextView) findViewById(R.id.sync_info);

        // The nickname is preferred, with the user name as fallback. Both pass through maskToken
        // before display.
        String nickname = accountManager.getNickname();
        if (TextUtils.isEmpty(nickname)) {
            // 设置用户名
            userNameTextView.setText(CookieUtils.maskToken(accountManager.getUser()));
        } else {
            // 设置用户名
            userNameTextView.setText(CookieUtils.maskToken(nickname));
        }
        // A sync starts every time this view is constructed, before the avatar and title bar are
        // set up.
        startBookmarkSync();
        //初始化头像
        String passId = accountManager.getPassId();
        // 设置用户头像
        if(TextUtils.isEmpty(passId)||TextUtils.equals(passId,"null")) {

        } else {
            // The folder number is passId / 3000 in integer division, plus one. For example,
            // "7000" gives 2, which ceil leaves as 2, so the folder is 3; "2999" gives folder 1. A
            // non-numeric passId makes parseInt throw here.
            String mImgUrl = "http://passport.account.example/member/avatar/" + ((int)Math.ceil(Integer.parseInt(passId) / 3000) + 1) + "/"
                    + passId + "_big.jpg";
            ImageLoadUtil.getInstance(activity).display(mImgUrl, portraitImage);
        }
        // 初始化右上角退出
        TitleBarLayout mTitleBarLayout = activity.getTitleBar();
        if (mTitleBarLayout != null) {
            mTitleBarLayout.setRightMenuTitle(R.string.exit_account);
            mTitleBarLayout.setRightMenuClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CustomDialog dialog = new CustomDialog(activity);
                    // The dialog is shown first; its message, buttons and listeners are then set
                    // on the visible dialog.
                    dialog.show();
                    dialog.setMessage(getResources().getString(R.string.exit_desp));
                    dialog.setCancelListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    });
                    dialog.setConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatsReporter.onEvent(new String[]{"logout"});
                            // The order is: login data cleared, analytics events sent, activity
                            // finished, and then the listener told with 0, which separates this
                            // exit from logout(), which passes 1.
                            LoginSession.getInstance().clearLoginData();
                            MobclickAgent.onEvent(activity, "quitokPct");
                            activity.finish();
                            OnAccountStateListener listener = ListenerHolder.getInstance().getListener();
                            if (null != listener) {
                                listener.onLogout(activity, 0);
                            }
                        }
                    });
                    dialog.setCancelText(getResources().getString(R.string.cancel));
                    dialog.setConfirmText(getResources().getString(R.string.exit));
                }

            });
        }

        activeLayout = (RelativeLayout)findViewById(R.id.active_layout);
        Intent intent = activity.getIntent();
        // A null intent is treated like a missing extra, so the entry stays hidden.
        if (intent != null && intent.getBooleanExtra("isNeedGenerateUrl", false)) {
            activeLayout.setVisibility(View.VISIBLE);
            needActiveUrl = true;
            getActvieData();
        } else {
            activeLayout.setVisibility(View.GONE);
            needActiveUrl = false;
        }

        // The listener is attached even when the entry is GONE, where it receives no taps.
        activeLayout.setOnClickListener(this);
    }

    private void getActvieData() {
        // Only a non-empty url reached through the nested duiba.data fields is stored. A failed
        // request or a partial body leaves activeUrl null, and a tap then shows the no_active
        // toast.
        WeatherApi.requestWeather(needActiveUrl, "400-0", new HttpCallback<WeatherADNetData>() {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<WeatherADNetData> response) {
                super.onSuccess(response);
                WeatherADNetData data = response.body();
                if (data != null && data.duiba != null && data.duiba.data !=null && !TextUtils.isEmpty(data.duiba.data.url)) {
                    activeUrl = data.duiba.data.url;
                }
            }

        });
    }

    private void startBookmarkSync() {
        StatsReporter.onEvent(new String[]{"history_start_synchronize_bookmark"});
        syncHandler = new BookmarkSyncHandler(this);
        long time =  BrowserSettings.getInstance().getLastSyncTime();
        // A stored time of 0 means the bookmarks were never synced, so both labels show the
        // not-synced texts.
        if(time != 0){
            syncTimeText.setText(getResources().getString(R.string.last_sync_time_str) + TimeFormatUtils.formatTimestampString(time+""));
        }else {
            syncInfoText.setText(getResources().getString(R.string.not_sync_bookmark_str));
            syncTimeText.setText(getResources().getString(R.string.not_sync_bookmark_time_str));
        }
        // Busy is set to true and syncing to false before the starter runs. Each handler outcome
        // then sets syncing to true.
        SyncStatusManager.getInstance().setBusy(true);
        SyncStatusManager.getInstance().setSyncing(false);
        BookmarkSyncStarter mSyncStarter = new BookmarkSyncStarter(activity.getApplicationContext(),syncHandler);
        mSyncStarter.start();
    }

    /**
     * Holds a strong reference to the view and writes its labels directly. Message 0 is success, 1
     * is failure, and other codes only reach super.handleMessage.
     */
    private static class BookmarkSyncHandler extends Handler{
        LogoutView logoutView;

        BookmarkSyncHandler(LogoutView logoutView){
            this.logoutView = logoutView;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 同步成功
                case 0:{
                    StatsReporter.onEvent(new String[]{"history_synchronize_bookmark", "succ"});
                    SyncStatusManager.getInstance().setSyncing(true);
                    Resources res = AppContext.getApplication().getResources();
                    CustomToast.showMessage(AppContext.getApplication(),res.getString(R.string.sync_ok_str));
                    // The last sync time is read again after success; if it is still 0, the labels
                    // fall back to the not-synced texts.
                    long time = BrowserSettings.getInstance().getLastSyncTime();
                    if(time != 0){
                        logoutView.syncInfoText.setText(res.getString(R.string.already_sync_ok_str));
                        logoutView.syncTimeText.setText(res.getString(R.string.last_sync_time_str)+TimeFormatUtils.formatTimestampString(time+""));
                    }else {
                        logoutView.syncInfoText.setText(res.getString(R.string.not_sync_bookmark_str));
                        logoutView.syncTimeText.setText(res.getString(R.string.not_sync_bookmark_time_str));
                    }
                    break;
                }
                // 同步失败
                case 1: {
                    // A failure marks syncing as true and records the event, but shows no toast
                    // and leaves the labels unchanged.
                    SyncStatusManager.getInstance().setSyncing(true);
                    StatsReporter.onEvent(new String[]{"history_synchronize_bookmark", "fail"});
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * When the account fails, the favorites page closes and opens this one (NEXT_ACTION=1); signing
     * in again returns to the favorites page.
     */
    public void runNextAction() {
        // Starts the favorites activity before finishing this one, so the user lands back on
        // favorites.
        activity.startActivity(new Intent(activity, HistoryAndFavoriteActivity.class));
        activity.finish();
    }

    public void logout() {
        // The session is cleared before the main view reloads, so the reload sees the signed-out
        // state. The listener is then told with 1.
        accountManager.clearLoginData();
        activity.initMainView();
        OnAccountStateListener listener = ListenerHolder.getInstance().getListener();
        if (null != listener) {
            listener.onLogout(activity, 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the promotion entry is handled; other ids fall through.
        switch (v.getId()) {
            case R.id.active_layout:
                StatsReporter.onEvent(new String[]{"click_operation"});
                // If the URL has not arrived yet or the request failed, a toast is shown instead
                // of opening a page.
                if (!TextUtils.isEmpty(activeUrl)) {
                    SearchEngineHelper.openUrl(activity, activeUrl);
                } else {
                    CustomToast.showMessageRes(AppContext.getApplication(), R.string.no_active);
                }
                break;
        }
    }

}
