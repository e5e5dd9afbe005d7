/*
 * Shows a bottom dialog with a text box and a send button, restores any draft passed to
 * showReportDialog, and posts the text as a comment for newsUrl. Typing updates a 200-character
 * limit prompt and turns the send button on or off. Sending checks for text, login, network and a
 * valid news key in that order: a missing login opens the user centre and resumes in
 * onActivityResult, and a missing key is fetched before posting. CommentReportCallback drives the
 * button during the request and handles the server codes, including one resend after a key
 * rejection. On dismiss the dialog posts the draft for the page on MainThreadBus, or an empty
 * string after a successful post.
 */
package com.veltetor.module.news.detailpage.comment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.model.UserInfo;
import com.veltetor.account.session.LoginSession;
import com.veltetor.homepages.dftoutiao.DfToutiaoClient;
import com.veltetor.homepages.dftoutiao.UrlParser;
import com.veltetor.homepages.dftoutiao.model.DfEncryptionModel;
import com.veltetor.module.news.child.compat.NewsKeyCache;
import com.veltetor.module.news.child.compat.fetch.NewsTaskPresenter;
import com.veltetor.module.news.detailpage.comment.model.CommentPostEvent;
import com.veltetor.module.news.detailpage.comment.model.CommentReportBean;
import com.veltetor.utils.AppUtils;
import com.veltetor.utils.MainThreadBus;
import com.veltetor.utils.NetworkUtils2;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.okhttp.manager.callback.HttpCallback;

import java.lang.ref.WeakReference;

/**
 * Bottom dialog for writing and posting a comment on a news page.
 */
public class ReportCommentDialogFragment extends DialogFragment implements TextWatcher, View.OnClickListener {

    /**
     * Both flags are static, so they are shared by every instance of this dialog in the process
     * and outlive a single dismiss until a new dialog is created.
     */
    private static boolean loginReturned; // set after the user logged in from this dialog
    /**
     * Set when a post succeeds; onDismiss logs the cancel event only while this is false.
     */
    private static boolean reported;
    private LinearLayout parentLayout;
    private TextView cancelButton;
    private TextView reportButton;
    private TextView promptText;
    private EditText contentEdit;
    private View nightMask;

    /**
     * Read from the "isnight" argument in onCreate, before the dialog views are styled.
     */
    private boolean nightMode;
    /**
     * Cleared only after a successful post, so that onDismiss sends an empty draft instead of the
     * posted text.
     */
    private boolean saveDraft = true;
    private boolean retryAttempted = false; // a key refresh and resend was already tried
    private String newsUrl;

    /**
     * The argument keys "newsurl", "isnight" and "draft" are read back in onCreate and bindViews;
     * a null or empty draft is left out of the bundle.
     */
    public static ReportCommentDialogFragment showReportDialog(FragmentManager fragmentManager, String newsUrl,
                                                               boolean isNight, String reportContent) {
        ReportCommentDialogFragment fragment = new ReportCommentDialogFragment();
        Bundle args = new Bundle();
        args.putString("newsurl", newsUrl);
        args.putBoolean("isnight", isNight);
        if (!TextUtils.isEmpty(reportContent)) { // pass the saved draft
            args.putString("draft", reportContent);
        }
        fragment.setArguments(args);
        fragment.show(fragmentManager, "fragment_comment_report");
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        // The bus registration lasts until onDetach.
        MainThreadBus.getInstance().register(this);
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.news_comment_report_layout);
        dialog.setCanceledOnTouchOutside(true);


        // full-width window at the bottom with the keyboard shown
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wlp);
            // A transparent window background, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        bindViews(dialog);
        // Views must be bound before theming, because applyTheme styles the fields that bindViews
        // sets; nightMode is already set because onCreate runs before onCreateDialog.
        applyTheme();
        return dialog;
    }

    private void applyTheme(){
        // Night mode also colours the mask view, while day mode leaves it untouched.
        if (nightMode){
            parentLayout.setBackgroundResource(R.color.share_dialog_bg_night);
            cancelButton.setTextColor(getResources().getColorStateList(R.color.btn_comment_report_cancle_night));
            reportButton.setTextColor(getResources().getColorStateList(R.color.btn_comment_report_night));

            contentEdit.setTextColor(getResources().getColor(R.color.share_dialog_text_night));
            contentEdit.setHintTextColor(getResources().getColor(R.color.download_title_text_color_night));
            nightMask.setBackgroundResource(R.color.night_mode_mask);
        } else {
            parentLayout.setBackgroundResource(R.color.B010);
            cancelButton.setTextColor(getResources().getColorStateList(R.color.btn_comment_report_cancle));
            reportButton.setTextColor(getResources().getColorStateList(R.color.btn_comment_report));

            contentEdit.setTextColor(getResources().getColor(R.color.C010));
            contentEdit.setHintTextColor(getResources().getColor(R.color.C030));
        }
    }

    private void bindViews(Dialog dialog) {
        if (dialog != null) {
            // findviews
            parentLayout = (LinearLayout) dialog.findViewById(R.id.report_dialog_parent);
            cancelButton = (TextView) dialog.findViewById(R.id.report_dialog_cancel);
            reportButton = (TextView) dialog.findViewById(R.id.report_dialog_report);
            promptText = (TextView) dialog.findViewById(R.id.report_dialog_prompt);
            contentEdit = (EditText) dialog.findViewById(R.id.report_dialog_content);
            nightMask = dialog.findViewById(R.id.night_view);
            //set listeners
            cancelButton.setOnClickListener(this);
            reportButton.setOnClickListener(this);
            contentEdit.addTextChangedListener(this);
            // Restores the draft and places the cursor at its end; the text watcher is already
            // attached, so afterTextChanged runs and the prompt and button match the draft.
            if (getArguments().containsKey("draft")) {
                String draft = getArguments().getString("draft");
                if (!TextUtils.isEmpty(draft)) {
                    contentEdit.setText(draft);
                    contentEdit.setSelection(draft.length());
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newsUrl = getArguments().getString("newsurl");
        nightMode = getArguments().getBoolean("isnight");
        // Only a fresh dialog resets the shared static flags; a recreated one keeps them, so the
        // statistics after a login round trip still apply.
        if (savedInstanceState == null) {
            reported = false;
            loginReturned = false;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainThreadBus.getInstance().unregister(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The length counts the characters of the text, and the limit is 200 of them.
        if (s == null) return;
        int length = s.toString().length();
        // Empty text turns sending off, up to 200 characters can be sent, and anything above that
        // is blocked. Example: 210 characters give the over-limit prompt with 10 and turn the
        // button off.
        if (length == 0) {
            clearPrompt();
        } else if (length <= 200) {
            showRemainingPrompt(length);
        } else {
            showOvertopPrompt(length);
        }
    }

    private void showOvertopPrompt(int length) {
        reportButton.setEnabled(false);
        promptText.setText(String.format(getString(R.string.news_comment_prompt_overtop), length - 200));

    }

    private void showRemainingPrompt(int length) {
        // The remaining-count prompt appears only from 190 characters on; for example, 192 shows
        // 8. Below 190 the prompt is blank.
        if (length >= 190) {
            promptText.setText(String.format(getString(R.string.news_comment_prompt_loss), 200 - length));
        } else {
            promptText.setText("");
        }
        reportButton.setEnabled(true);
    }

    private void clearPrompt() {
        promptText.setText("");
        reportButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped, so one quick double tap does not send twice.
        if (AppUtils.isFastRepeatClick()) return;
        switch (v.getId()) {
            case R.id.report_dialog_cancel:
                dismiss();
                break;
            case R.id.report_dialog_report:
                submitReport();
                // Logged on every send tap, even when submitReport returns early.
                StatsReporter.onEvent(new String[]{"news_comment_sendfabiao"});
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the login screen that submitReport opens; a logged-in user is marked
        // as coming from login, and the send resumes without another tap.
        if (requestCode == 4) {
            UserInfo userInfo = LoginSession.getInstance().getUserInfo();
            if (userInfo != null && userInfo.loggedIn) {
                loginReturned = true;
                submitReport();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The draft event is keyed by the page name parsed from newsUrl and carries either the
        // text to keep or an empty string.
        if (saveDraft) {
            String report = contentEdit.getEditableText().toString();
            if (!TextUtils.isEmpty(report)) {
                MainThreadBus.getInstance().post(new CommentPostEvent(new UrlParser(newsUrl).getPageName(), report));
            } else {
                MainThreadBus.getInstance().post(new CommentPostEvent(new UrlParser(newsUrl).getPageName(), ""));
            }
        } else {
            MainThreadBus.getInstance().post(new CommentPostEvent(new UrlParser(newsUrl).getPageName(), ""));
        }

        // No successful post during this dialog counts as a cancel.
        if (!reported) {
            StatsReporter.onEvent(new String[]{"news_comment_cancel"});
        }
    }

    /**
     * Posts the comment; asks for login first, and refreshes the news key when it is missing or expired.
     */
    private void submitReport() {
        // Nothing can be sent until the dialog views exist.
        if (contentEdit == null) return;
        final String report = contentEdit.getEditableText().toString();
        if (TextUtils.isEmpty(report)) {
            CustomToast.showResource(getContext().getApplicationContext(), R.string.news_comment_empty_toast);
            return;
        }
        final UserInfo userInfo = LoginSession.getInstance().getUserInfo();
        // When the user is not logged in, the user centre opens for a result, and onActivityResult
        // calls back into this method.
        if (userInfo == null || !userInfo.loggedIn) {
            Intent intent = new Intent(getContext(), UserCenterActivity.class);
            intent.putExtra("NEXT_ACTION", 0);
            startActivityForResult(intent, 4);
            StatsReporter.onEvent(new String[]{"news_comment_send_notLoggedIn"});
            return;
        }

        if (!NetworkUtils2.isNetworkAvailable()) {
            CustomToast.showResource(getContext().getApplicationContext(), R.string.toast_newscomment_unnetwork);
            return;
        }

        // A cached channel id that has not expired is used directly.
        if (!TextUtils.isEmpty(NewsKeyCache.getInstance().getChannelId()) && !NewsKeyCache.getInstance().isExpired()) {
            CommentReporter.postComment(newsUrl, NewsKeyCache.getInstance().getChannelId(), report,
                    userInfo, new CommentReportCallback(this));
        } else {
            // no valid key: fetch one, then post
            DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback() {
                @Override
                public void onSuccess(Response<DfEncryptionModel> response) {
                    super.onSuccess(response);
                    DfEncryptionModel dfEncryptionModel = response.body();
                    // The post goes ahead only if the response has a body, NewsKeyCache now holds
                    // a channel id and the fragment is still added.
                    if (dfEncryptionModel != null && !TextUtils.isEmpty(NewsKeyCache.getInstance().getChannelId())
                            && isAdded()) {
                        // This counts as the one allowed retry, so a later "000001" reply does not
                        // fetch the key again.
                        retryAttempted = true;
                        CommentReporter.postComment(newsUrl, NewsKeyCache.getInstance().getChannelId(),
                                report, userInfo, new CommentReportCallback(ReportCommentDialogFragment.this));
                    } else {
                        StatsReporter.onEvent(new String[]{"news_comment_send", "fail"});
                    }
                }
            });
        }
    }

    /**
     * Holds the dialog weakly so that a pending request does not leak it.
     */
    static class CommentReportCallback extends HttpCallback<CommentReportBean> {
        /**
         * If the fragment is gone, the button updates and the reported flag are skipped, while
         * toasts and statistics still run.
         */
        private WeakReference<ReportCommentDialogFragment> fragmentRef;

        public CommentReportCallback(ReportCommentDialogFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onStart(Request<CommentReportBean, ? extends Request> request) {
            super.onStart(request);
            if (fragmentRef != null && fragmentRef.get() != null) {
                // The button shows the sending text and stays off until onFinish.
                fragmentRef.get().reportButton.setText(R.string.news_comment_reporting);
                fragmentRef.get().reportButton.setEnabled(false);
            }
        }

        @Override
        public void onSuccess(Response<CommentReportBean> response) {
            super.onSuccess(response);
            CommentReportBean bean = response.body();
            if (bean == null) {
                CustomToast.showResource(AppContext.getApplication(), R.string.news_comment_report_fail);
                StatsReporter.onEvent(new String[]{"news_comment_send", "fail"});
            } else if (TextUtils.equals("200", bean.code)) {
                if (fragmentRef != null && fragmentRef.get() != null) {
                    // Posts the returned comment on the bus, then clears saveDraft before dismiss
                    // so that onDismiss sends an empty draft.
                    MainThreadBus.getInstance().post(bean.comment);
                    fragmentRef.get().saveDraft = false;
                    CustomToast.showResource(AppContext.getApplication(), R.string.news_comment_report_succ);
                    fragmentRef.get().dismiss();
                    reported = true;
                }
                // A keystat of 0 starts a key refresh for later posts, with no further action
                // here.
                if (bean.keystat == 0) { // refresh the news key
                    DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback());
                }
                StatsReporter.onEvent(new String[]{"news_comment_send", "success"});
                // An extra event is logged when this send followed a login started from the
                // dialog.
                if (loginReturned) {
                    StatsReporter.onEvent(new String[]{"news_comment_sendsuccess_notLoggedIn"});
                }
            } else if (TextUtils.equals("000001", bean.code)) {
                // key rejected: refresh it and resend once
                DfToutiaoClient.fetchNewsKey(new NewsTaskPresenter.KeyRequestCallback() {
                    @Override
                    public void onSuccess(Response<DfEncryptionModel> response) {
                        super.onSuccess(response);
                        DfEncryptionModel dfEncryptionModel = response.body();
                        // Resends through submitReport at most once per dialog, guarded by
                        // retryAttempted; a second rejection only logs a failure.
                        if (dfEncryptionModel != null && fragmentRef != null && fragmentRef.get() != null
                                && !fragmentRef.get().retryAttempted) {
                            fragmentRef.get().retryAttempted = true;
                            fragmentRef.get().submitReport();
                        } else {
                            StatsReporter.onEvent(new String[]{"news_comment_send", "fail"});
                        }
                    }
                });
            } else {
                CustomToast.showShort(AppContext.getApplication(), bean.msg);
                StatsReporter.onEvent(new String[]{"news_comment_send", "fail"});
            }
        }

        @Override
        public void onError(Response<CommentReportBean> response) {
            super.onError(response);
            CustomToast.showResource(AppContext.getApplication(), R.string.news_comment_report_fail);
            StatsReporter.onEvent(new String[]{"news_comment_send", "fail"});
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (fragmentRef != null && fragmentRef.get() != null) {
                // Restores the button after every outcome, whether success, error or rejection.
                fragmentRef.get().reportButton.setText(R.string.news_comment_report);
                fragmentRef.get().reportButton.setEnabled(true);
            }
        }
    }

}
