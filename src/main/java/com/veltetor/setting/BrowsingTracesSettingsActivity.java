/*
 * Lets the user pick which browsing traces to wipe (input records, search records, history, cache
 * files, cookies) and wipes the chosen ones in the background. Each checkbox starts from its
 * BrowserSettings flag. Every change is committed at once to default SharedPreferences under a
 * per-type key. Tapping a row toggles its checkbox, which triggers that write. The clear-all row
 * starts ClearTracesTask, which shows a progress dialog, clears each store whose BrowserSettings
 * flag is set, and then shows a toast. onDestroy dismisses a dialog that is still showing.
 */
package com.veltetor.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.R;
import com.veltetor.browser.BrowserContract;
import com.veltetor.database.UrlEnterInputDatabase;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.widget.CustomToast;

import java.io.File;
import java.util.List;

public class BrowsingTracesSettingsActivity extends SlidingActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The five checkboxes are found with findViewById rather than ButterKnife, so they are
     * non-null only after onCreate has run.
     */
    private CheckBox cookiesCheckBox;//cookies
    private CheckBox cacheCheckBox;//缓存
    private CheckBox historyCheckBox;//历史记录
    private CheckBox searchCheckBox;//查询记录
    private CheckBox inputCheckBox;//输入记录
	/**
	 * Set in onCreate; onCheckedChanged writes every checkbox change through it.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * The most recently started task, kept so onDestroy can reach its progress dialog.
	 */
	private ClearTracesTask mClearTracesTask;
    
    @Bind(R.id.content_root_view)
    ViewGroup mContentRootView;
    
    @Bind(R.id.clear_input_traces_bar)
    View mClearInputTracesBar;

    @Bind(R.id.clear_search_traces_bar)
    View mClearSearchTracesBar;

    @Bind(R.id.clear_history_bar)
    View mClearHistoryBar;

    @Bind(R.id.clear_cache_files_bar)
    View mClearCacheFilesBar;

    @Bind(R.id.clear_cookies_bar)
    View mClearCookiesBar;

    @Bind(R.id.clear_all_bar)
    View mClearAllBar;
    

    @Bind(R.id.titlebar)
    TitleBarLayout titleBarLayout;

    @Bind({R.id.clear_input_traces_title, R.id.clear_search_traces_title, R.id.clear_history_title, R.id.clear_cache_files_title, R.id.clear_cookies_title})
    List<TextView> mTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_cache_settings);
        ButterKnife.bind(this);

        /**
         * 初始化 UI
         */
        titleBarLayout.setTitle(R.string.wipe_settings_text_title);
        setSystemBarTint(this);
	    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        cookiesCheckBox = (CheckBox) findViewById(R.id.wipecache_cookies_cb);
        cacheCheckBox = (CheckBox) findViewById(R.id.wipecache_cache_cb);
        historyCheckBox = (CheckBox) findViewById(R.id.wipecache_history_cb);
        searchCheckBox = (CheckBox) findViewById(R.id.wipecache_search_cb);
        inputCheckBox = (CheckBox) findViewById(R.id.wipecache_input_cb);
        
        // Listeners are attached before the setChecked calls below. Any initial value that changes
        // a box from unchecked fires onCheckedChanged, which writes the value just read back to
        // preferences.
        cookiesCheckBox.setOnCheckedChangeListener(this);
        cacheCheckBox.setOnCheckedChangeListener(this);
        historyCheckBox.setOnCheckedChangeListener(this);
        searchCheckBox.setOnCheckedChangeListener(this);
        inputCheckBox.setOnCheckedChangeListener(this);
        
        inputCheckBox.setChecked(BrowserSettings.getInstance().wipeInputHistoryEnabled());
        cookiesCheckBox.setChecked(BrowserSettings.getInstance().wipeCookiesEnabled());
        cacheCheckBox.setChecked(BrowserSettings.getInstance().wipeCacheEnabled());
        historyCheckBox.setChecked(BrowserSettings.getInstance().wipeHistoryEnabled());
        searchCheckBox.setChecked(BrowserSettings.getInstance().wipeSearchEnabled());

        // All six rows share onClick: five toggle a checkbox, and the clear-all row starts the
        // wipe.
        mClearInputTracesBar.setOnClickListener(this);
        mClearSearchTracesBar.setOnClickListener(this);
        mClearHistoryBar.setOnClickListener(this);
        mClearCacheFilesBar.setOnClickListener(this);
        mClearCookiesBar.setOnClickListener(this);
        mClearAllBar.setOnClickListener(this);

        createMask();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dismissing here removes the dialog from a window that is going away. Nulling the field
        // makes showResult skip its own dismiss. The task itself is not cancelled, so the wipe
        // still runs to the end.
        if (mClearTracesTask != null && mClearTracesTask.progressDialog != null) {
            mClearTracesTask.progressDialog.dismiss();
            mClearTracesTask.progressDialog = null;
        }
        mClearTracesTask = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A toggle goes through setChecked, so onCheckedChanged persists the new value just as a
        // direct tap on the box would.
        switch (v.getId()) {
            case R.id.clear_input_traces_bar:
                inputCheckBox.setChecked(!inputCheckBox.isChecked());
                break;
            case R.id.clear_search_traces_bar:
                searchCheckBox.setChecked(!searchCheckBox.isChecked());
                break;
            case R.id.clear_history_bar:
                historyCheckBox.setChecked(!historyCheckBox.isChecked());
                break;
            case R.id.clear_cache_files_bar:
                cacheCheckBox.setChecked(!cacheCheckBox.isChecked());
                break;
            case R.id.clear_cookies_bar:
                cookiesCheckBox.setChecked(!cookiesCheckBox.isChecked());
                break;
            case R.id.clear_all_bar:
            	clearSelectedTraces();
            	break;
            default:
                break;
        }
    }
    
    /**
     * Inner, non-static class, so it can call the activity's getApplicationContext, getBaseContext
     * and deleteOldFiles. onPreExecute shows the dialog on the UI thread, doInBackground runs
     * clearData off it, and onPostExecute hands the result to showResult.
     */
    public class ClearTracesTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        private final Activity activity;

        @Override
        protected String doInBackground(String... params) {
        	return clearData(params);
        }
        
        @Override
        protected void onPostExecute( String result) {
        	showResult(result);
        }

        public ClearTracesTask(Activity activity) {
            this.activity = activity;
        }
        
        @Override
        protected void onPreExecute() {
            // The dialog is stored in a package-visible field so onDestroy can dismiss it if the
            // activity ends first.
            progressDialog = ProgressDialog.show(activity, "稍等", "正在清空数据...");
            super.onPreExecute();

        }
        
        /**
         * Reads each wipe flag from BrowserSettings, not from the checkboxes, and clears only the
         * stores whose flag is set. The result is an empty string in every case.
         */
        protected String clearData(String... params) {
        	if(BrowserSettings.getInstance().wipeInputHistoryEnabled()){
        		UrlEnterInputDatabase.getInstance().clearRecords();
        	}
        	
        	if(BrowserSettings.getInstance().wipeCookiesEnabled()){
        		CookieManager.getInstance().removeAllCookie();
        	}
        	
        	if(BrowserSettings.getInstance().wipeCacheEnabled()){
        		BrowserSettings browserSettings = BrowserSettings.getInstance();
                browserSettings.clearWebViewCache();
                browserSettings.clearWebStorage();
                // Passing the current time as the cutoff removes every file in the cache directory
                // tree last modified before now. The cache directory itself is not deleted.
                deleteOldFiles(getApplicationContext().getCacheDir(), System.currentTimeMillis());
        	}
            
        	if(BrowserSettings.getInstance().wipeHistoryEnabled()){
            	// Null selection arguments delete every row behind the history content URI.
            	getBaseContext().getContentResolver().delete(BrowserContract.History.CONTENT_URI, null, null);
            }
        	
        	if(BrowserSettings.getInstance().wipeSearchEnabled()){
	            UrlEnterInputDatabase.getInstance().deleteAllRows();
	        }

            return "";
        }
        
        /**
         * progressDialog may already be null if onDestroy ran first. The toast needs the activity
         * reference, which is final and set by the constructor.
         */
        protected void showResult( String result) {
            if(progressDialog!=null){progressDialog.dismiss();}
            super.onPostExecute(result);
            
            if(activity!=null){
            	CustomToast.showLong(activity, activity.getResources().getString(R.string.clear_record_text));
            }
        }
        

    }

	/**
	 * If no box is checked, only a toast is shown and no task is created. Otherwise the task
	 * starts and execute returns at once, so resetWipeState runs on the UI thread while the wipe
	 * may still be pending.
	 */
	private void clearSelectedTraces(){
    	if(!cookiesCheckBox.isChecked()
    			  && !cacheCheckBox.isChecked()
    			  && !historyCheckBox.isChecked()
    			  && !searchCheckBox.isChecked()
    			  && !inputCheckBox.isChecked()){
    		CustomToast.showLong(this, getResources().getString(R.string.clear_record_text_nocheck));
    		return;
		}
	    ClearTracesTask clearTracesTask = new ClearTracesTask(this);
	    mClearTracesTask = clearTracesTask;
	    clearTracesTask.execute();
	    BrowserSettings.getInstance().resetWipeState();
    }

	/**
	 * Maps each checkbox id to its preference key. commit() writes synchronously on the UI thread
	 * before returning.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {		
		if (buttonView == null) {
			return;
		}
		switch (buttonView.getId()) {
			case R.id.wipecache_cookies_cb:
				sharedPreferences.edit().putBoolean("WIPECookies",
						isChecked).commit();
				break;
			case R.id.wipecache_cache_cb:
				sharedPreferences.edit().putBoolean("WIPEWebViewCache",
						isChecked).commit();
				break;
			case R.id.wipecache_history_cb:
				sharedPreferences.edit().putBoolean("WipeHistory",
						isChecked).commit();
				break;
			case R.id.wipecache_search_cb:
				sharedPreferences.edit().putBoolean("WipeSearch",
						isChecked).commit();
				break;
			case R.id.wipecache_input_cb:
				sharedPreferences.edit().putBoolean("WIPEInputHistory",
						isChecked).commit();
				break;
			default:
				break;
		}
	}
    
    /**
     * Recursive: a directory's contents are processed before the directory itself is tried.
     * File.delete fails on a non-empty directory, so a directory goes only once emptied. Example:
     * a directory holding two old files returns 2 from recursion, then is deleted itself, giving
     * 3. If listFiles returns null, the exception is caught and the count so far is returned.
     */
    private int deleteOldFiles( File file, long timeout) {
		int deleted = 0;

		if ((file == null) || !file.isDirectory())
			return deleted;

		try {
			for (File item : file.listFiles()) {
				if (item.isDirectory())
					deleted += deleteOldFiles(item, timeout);
				if (item.lastModified() < timeout) {
					if (item.delete())
						deleted++;
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		}

		return deleted;
	}
    
}
