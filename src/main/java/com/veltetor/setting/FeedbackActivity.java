/*
 * Builds its layout in code: a list with the input form as its header, and a loading view laid
 * over it in a FrameLayout. loadFeedback runs at creation and again after each successful commit.
 * It refills the item list the adapter shares, then passes the reply to FeedbackReplyNotifier and
 * marks replies read. Submitting runs showCommitDialog, which checks the trimmed content and asks
 * for a contact, and then commit, which posts while a non-cancelable progress dialog is shown.
 * Both requests send uid, appkey and appid to the same URL, and the action value tells them apart.
 */
package com.veltetor.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.feedback.FeedbackAdapter;
import com.veltetor.feedback.FeedbackItem;
import com.veltetor.update.FeedbackReplyNotifier;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.okhttp.manager.HttpManager;
import com.okhttp.manager.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback: input and submit button on top, below them the feedback sent from this device and its
 * replies. Submitting asks for a contact first (may be empty) and refreshes the list on success;
 * replies already seen are not flagged again.
 */
public class FeedbackActivity extends SlidingActivity {

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<FeedbackItem> items = new ArrayList<FeedbackItem>();
    private FeedbackAdapter adapter;
    private EditText contentEdit;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        ListView listView = new ListView(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(com.veltetor.feedback.R.layout.feedback_list_header, listView, false);
        // Added before setAdapter, which list views before API 19 require. Passing false makes the
        // header unselectable.
        listView.addHeaderView(header, null, false);
        adapter = new FeedbackAdapter(this, items);
        listView.setAdapter(adapter);
        root.addView(listView);
        loadingView = inflater.inflate(com.veltetor.feedback.R.layout.feedback_loading, root, false);
        // Added after the list, so it is drawn on top and covers the list while a load runs.
        root.addView(loadingView);
        setContentView(root);
        setSystemBarTint(this);

        contentEdit = (EditText) header.findViewById(com.veltetor.feedback.R.id.et_feedback_content);
        final TextView sizeView = (TextView) header.findViewById(com.veltetor.feedback.R.id.tv_content_size);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the raw text, including spaces that the submit trims: "  hi " shows 5 but
                // sends "hi".
                sizeView.setText(String.valueOf(s.length()));
            }
        });
        header.findViewById(com.veltetor.feedback.R.id.rl_commit_suggestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommitDialog();
            }
        });
        loadFeedback();
        createMask();
    }

    private void loadFeedback() {
        // Shown at the start of every load and hidden in onFinish, which runs on success and on
        // failure alike.
        loadingView.setVisibility(View.VISIBLE);
        HttpParams params = new HttpParams();
        params.put("action", "list");
        params.put("uid", FeedbackReplyNotifier.getUserId());
        params.put("appkey", getString(R.string.feedback_app_key));
        params.put("appid", getString(R.string.feedback_app_id));
        HttpManager.request(FeedbackReplyNotifier.URL_FEEDBACK, params, new HttpCallback<List<FeedbackItem>>() {
            @Override
            public void onSuccess(Response<List<FeedbackItem>> response) {
                super.onSuccess(response);
                // A null body leaves the list empty. On a failed load the old list stays, because
                // only onFinish runs.
                items.clear();
                if (response.body() != null) {
                    items.addAll(response.body());
                }
                adapter.notifyDataSetChanged();
                FeedbackReplyNotifier.getInstance().onFeedbackList(response.body());
                // Marked read only after the new list has been handed to the notifier.
                FeedbackReplyNotifier.getInstance().markRepliesRead();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void showCommitDialog() {
        // The text is captured when the dialog opens, so edits made while it is open are not sent.
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CustomToast.showShort(this, getString(R.string.feedback_content_empty));
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(com.veltetor.feedback.R.layout.feedback_commit_dialog);
        final EditText contactEdit = (EditText) dialog.findViewById(com.veltetor.feedback.R.id.feed_back_contact);
        dialog.findViewById(com.veltetor.feedback.R.id.no_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(com.veltetor.feedback.R.id.yes_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact may be empty; an empty string is still sent.
                dialog.dismiss();
                commit(content, contactEdit.getText().toString().trim());
            }
        });
        dialog.show();
    }

    private void commit(String content, String contact) {
        final Dialog progress = new Dialog(this, R.style.dialog);
        progress.setContentView(com.veltetor.feedback.R.layout.commiting_dialog);
        // Not cancelable, so the back key cannot close it while the request runs; only onFinish
        // does.
        progress.setCancelable(false);
        progress.show();
        HttpParams params = new HttpParams();
        params.put("action", "commit");
        params.put("uid", FeedbackReplyNotifier.getUserId());
        params.put("appkey", getString(R.string.feedback_app_key));
        params.put("appid", getString(R.string.feedback_app_id));
        params.put("content", content);
        params.put("contact", contact);
        HttpManager.post(FeedbackReplyNotifier.URL_FEEDBACK, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Clearing the input also resets the counter to 0 through the text watcher.
                contentEdit.setText("");
                CustomToast.showShort(FeedbackActivity.this, getString(R.string.feedback_commit_success));
                // Reloads so that the new entry, as stored by the server, appears in the list.
                loadFeedback();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                CustomToast.showShort(FeedbackActivity.this, getString(R.string.feedback_commit_failed));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Skips dismiss once the activity is finishing, since the dialog's window goes
                // away with the activity.
                if (!isFinishing()) {
                    progress.dismiss();
                }
            }
        });
    }
}
