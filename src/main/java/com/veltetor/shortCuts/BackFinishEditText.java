/*
 * A search field that closes its activity on Back, asks a BaiduActivity host to reload stored
 * history, and builds a list footer that clears that history after confirmation. The Back handling
 * casts the view's context to an activity, so the view must be hosted by one.
 */
package com.veltetor.shortCuts;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.search.view.UrlKeywordView;
import com.veltetor.utils.StatusBarUtils;
import com.veltetor.widget.CustomDialog;

/**
 * 主屏百度搜索框
 */
public class BackFinishEditText extends UrlKeywordView {

	public BackFinishEditText(Context context) {
		super(context);
	}
	
	public BackFinishEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BackFinishEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 监听返回键，返回关闭activity
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// This runs before the input method sees the key, so Back closes the activity even while
		// the soft keyboard is open, instead of only hiding the keyboard.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			StatusBarUtils.hideKeyboard((Activity) getContext());
			((Activity) getContext()).finish();
			return true;
		}
        return super.dispatchKeyEventPreIme(event);
    }
	
	@Override
	public void reloadHistory() {
		// Restarting loader 0 with the activity as its callbacks drops any earlier result, and
		// forceLoad forces a fresh query. Hosts of any other type get no reload.
		if(context instanceof BaiduActivity) {
			BaiduActivity baiduActivity = ((BaiduActivity) context);
			baiduActivity.getSupportLoaderManager().restartLoader(0, null, baiduActivity).forceLoad();
		}
	}
	
	@Override
	public TextView getCleanHistoryButton() {
		// The footer is built once and cached, so every caller gets the same instance. The list's
		// removeFooterView matches footers by identity, so a new instance here could never be
		// removed.
		if (cleanHistoryButton == null) {
			cleanHistoryButton = new TextView(context);
			cleanHistoryButton.setText(R.string.clean_search_hitory_text);
			cleanHistoryButton.setTextSize(16);
			cleanHistoryButton.setTextColor(getResources().getColor(R.color.C010));
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
					getResources().getDimensionPixelSize(R.dimen.baidu_listview_height));
			cleanHistoryButton.setLayoutParams(layoutParams);
			cleanHistoryButton.setGravity(Gravity.CENTER);
			cleanHistoryButton.setBackgroundResource(R.drawable.urlenter_bg_selector);
			cleanHistoryButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final CustomDialog dialog = new CustomDialog(context);
					dialog.setCancelable(false);
					dialog.show();
					dialog.setTitle("");
					dialog.setIcon(R.drawable.btn_dialog_clearhistory);
					dialog.setMessage("");
					dialog.setButtonTextColor(R.color.dialog_clearhistory_text_clear);
					dialog.setPositiveButton(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// The clear callback is posted to run after this click finishes, while
							// the footer is removed at once if the list still has one.
							post(new Runnable() {
								@Override
								public void run() {
									cleanHistoryListener.onCleanHistory();
								}
							});
							
							if (listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(cleanHistoryButton);
							}
						} 
					});
				}
			});
		}
		return cleanHistoryButton;
	}
}
