/*
 * Dialog body for choosing which browsing data to wipe: cookies, WebView cache, history and
 * searches. Each checkbox is loaded from the default SharedPreferences under its own key,
 * defaulting to checked, and is written back on every change, so the choices persist between
 * dialogs. Colors follow night mode: the first state comes from BrowserSettings, and later changes
 * arrive through a preference listener. Callers supply the title and the done and cancel actions
 * through the setters. The view itself only stores the choices.
 */
package com.veltetor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.webframe.BrowserSettings;

public class DialogWipeDataView extends LinearLayout{
	private Context context;
	private TextView titleView;
	private Button doneButton;
	private Button cancelButton;
	
	private TextView cookieText,cacheText,historyText,searchText;
	
	private CheckBox cookiesBox,webViewCacheBox,historyBox,searchBox;
	
	/**
	 * Default shared preferences. They must be set before initViews, which reads the four keys and
	 * registers the night listener on them.
	 */
	SharedPreferences prefs;
	
	protected boolean isNightMode;
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly. A listener
	 * with no other reference could be collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener nightModeListener;
	
	public DialogWipeDataView(Context context) {
        super(context);
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // checkedListener is a field initializer, so it is already assigned when this runs;
        // otherwise the checkboxes would get null listeners.
        initViews();
    }
        
    @Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Inflates dialog_wipe as children of this layout. Every findViewById below depends on the
    	// ids in that layout.
    	mLayoutInflater.inflate(R.layout.dialog_wipe, this);
    	
    	titleView = (TextView) findViewById(R.id.dialogltitle);
    	doneButton = (Button) findViewById(R.id.donebutton);
        cancelButton = (Button)findViewById(R.id.cancelbutton);
        
        cookiesBox = (CheckBox)findViewById(R.id.checkBox_WIPECookies);
        // setChecked runs before the listener is attached, so loading the saved state does not
        // write it straight back.
        cookiesBox.setChecked(prefs.getBoolean("WIPECookies",
                true));
        cookiesBox.setOnCheckedChangeListener(checkedListener);
        
        
        webViewCacheBox = (CheckBox)findViewById(R.id.checkBox_WIPEWebViewCache);
        webViewCacheBox.setChecked(prefs.getBoolean("WIPEWebViewCache",true));
        webViewCacheBox.setOnCheckedChangeListener(checkedListener);
        
        historyBox = (CheckBox)findViewById(R.id.checkBox_WipeHistory);
        historyBox.setChecked(prefs.getBoolean("WipeHistory", true));
        historyBox.setOnCheckedChangeListener(checkedListener);
        
        searchBox = (CheckBox)findViewById(R.id.checkBox_WipeSearch);
        searchBox.setChecked(prefs.getBoolean("WipeSearch", true));
        searchBox.setOnCheckedChangeListener(checkedListener);
        
        historyText = (TextView) findViewById(R.id.history_text);
        searchText = (TextView) findViewById(R.id.search_text);
        cacheText = (TextView) findViewById(R.id.cache_text);
        cookieText = (TextView) findViewById(R.id.cookie_text);
        
        // Runs last because applyNightMode touches the buttons and text views found above.
        setupNightMode();
	}
	
	protected void setupNightMode() {
        nightModeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Reacts to this key only. TextUtils.equals also copes with a null key.
                if (TextUtils.equals(key, "reader_mode_night_53"))
                    applyNightMode(prefs.getBoolean(key, false));
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(nightModeListener);
        applyNightMode(BrowserSettings.getInstance().isNightMode());
    }

    protected void applyNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
        // The buttons and root are marked selected in night mode so their drawables can switch by
        // state; text colors are set directly below.
        doneButton.setSelected(isNightMode);
        cancelButton.setSelected(isNightMode);
        findViewById(R.id.root_view).setSelected(isNightMode);
        
        if(isNightMode){
        	historyText.setTextColor(getResources().getColor(R.color.dialog_text_n_color));
        	searchText.setTextColor(getResources().getColor(R.color.dialog_text_n_color));
        	cacheText.setTextColor(getResources().getColor(R.color.dialog_text_n_color));
        	cookieText.setTextColor(getResources().getColor(R.color.dialog_text_n_color));
        	
        	// In night mode the done button takes dialog_text2_n_color, while cancel shares the
        	// labels' color.
        	doneButton.setTextColor(getResources().getColor(R.color.dialog_text2_n_color));
        	cancelButton.setTextColor(getResources().getColor(R.color.dialog_text_n_color));
        }else{
        	historyText.setTextColor(getResources().getColor(R.color.dialog_text_title_color));
        	searchText.setTextColor(getResources().getColor(R.color.dialog_text_title_color));
        	cacheText.setTextColor(getResources().getColor(R.color.dialog_text_title_color));
        	cookieText.setTextColor(getResources().getColor(R.color.dialog_text_title_color));
        	
        	doneButton.setTextColor(getResources().getColor(R.color.dialog_setting_text_yes));
        	cancelButton.setTextColor(getResources().getColor(R.color.light_dark));
        }
    }
	public void setTitle(CharSequence title)
    {
		titleView.setText(title);
    }
	
	/**
	 * Replaces any earlier label and listener. Nothing in this view closes the dialog or acts on
	 * the saved choices, so that is left to doneListener.
	 */
	public void setDoneButton(String doneString, OnClickListener doneListener)
    {
    	doneButton.setText(doneString);
    	doneButton.setOnClickListener(doneListener);
    }
    
    public void setCancelButton(CharSequence cancelString, OnClickListener cancelListener)
    {
    	cancelButton.setText(cancelString);
    	cancelButton.setOnClickListener(cancelListener);
    }

    
    /**
     * Maps each checkbox id to its preference key and saves the new state at once. commit writes
     * synchronously on the calling thread, and ids not listed are ignored.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.checkBox_WIPECookies:
				prefs.edit().putBoolean("WIPECookies", isChecked).commit();
				break;
			case R.id.checkBox_WIPEWebViewCache:
				prefs.edit().putBoolean("WIPEWebViewCache", isChecked).commit();
				break;
			case R.id.checkBox_WipeHistory:
				prefs.edit().putBoolean("WipeHistory", isChecked).commit();
				break;
			case R.id.checkBox_WipeSearch:
				prefs.edit().putBoolean("WipeSearch", isChecked).commit();
				break;

			default:
				break;
			}
		}
	};
}
