/*
 * Builds the bookmark edit form inside itself: a heading, name and url fields, and done and cancel
 * buttons. It styles the form for night mode, first from BrowserSettings when created and then
 * whenever one shared preference key changes. Callers fill the fields with setUrlText and
 * setTitleText, switch to the folder layout with toFolderMode, and attach a click listener to each
 * button.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.webframe.BrowserSettings;
import com.veltetor.widget.MyEditText;

public class DialogModifyView extends LinearLayout {
    private Button doneButton;
    private TextView appTitleView;
    private Button cancelButton;
    private MyEditText nameEditText;
    private MyEditText urlEditText;
    private TextView urlLabel;
    private TextView titleView;

    /**
     * Default shared preferences that the night-mode listener registers on and reads from.
     */
    private SharedPreferences prefs;
    private Context context;

    protected boolean nightMode;
    private OnSharedPreferenceChangeListener prefListener;

    /**
     * prefs must be assigned before initViews, because setupNightMode registers its listener on
     * it.
     */
    public DialogModifyView(Context context) {
        super(context);
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Inflates the form as children of this view, so the findViewById calls that follow search
     * this view's own tree.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_modify_item, this);

        doneButton = (Button) findViewById(R.id.donebutton);
        cancelButton = (Button) findViewById(R.id.cancelbutton);
        nameEditText = (MyEditText) findViewById(R.id.marks_name_editText);
        urlEditText = (MyEditText) findViewById(R.id.marks_address_editText);

        nameEditText.setDis(3.0F);
        urlEditText.setDis(3.0F);

        urlLabel = (TextView) findViewById(R.id.urltext);
        appTitleView = (TextView) findViewById(R.id.apptitle);
        // titleView and appTitleView are one view, so setTitle and toFolderMode both write the
        // same heading.
        titleView = appTitleView;

        setupNightMode();
    }

    /**
     * The starting state comes from BrowserSettings, while later changes come from the preference
     * key. The listener is kept in a field because SharedPreferences holds registered listeners
     * only weakly, and a listener held nowhere else could be collected.
     */
    protected void setupNightMode() {
        prefListener = new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (TextUtils.equals(key, "reader_mode_night_53")) {
                    setNightMode(DialogModifyView.this.prefs.getBoolean(key, false));
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        setNightMode(BrowserSettings.getInstance().isNightMode());
    }

    /**
     * Toggles the selected state of the root, buttons and both fields, and picks one of two colors
     * for each text view. It runs both at creation and from the preference listener.
     */
    protected void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        Resources res = getResources();

        (findViewById(R.id.root_view)).setSelected(nightMode);

        doneButton.setSelected(nightMode);
        doneButton.setTextColor(nightMode ? res.getColor(R.color.dialog_text2_n_color) : res
                .getColor(R.color.dialog_setting_text_yes));

        cancelButton.setSelected(nightMode);
        cancelButton.setTextColor(nightMode ? res.getColor(R.color.dialog_text_n_color) : res
                .getColor(R.color.light_dark));
        urlLabel.setTextColor(nightMode ? res.getColor(R.color.dialog_text_n_color) : res
                .getColor(R.color.dialog_text_title_color));
        appTitleView.setTextColor(nightMode ? res.getColor(R.color.dialog_text_n_color) : res
                .getColor(R.color.dialog_text_title_color));

        nameEditText.setTextColor(nightMode ? res.getColor(R.color.dialog_text_n_color) : res
                .getColor(R.color.dialog_text_title_color));
        nameEditText.setSelected(nightMode);

        urlEditText.setTextColor(nightMode ? res.getColor(R.color.dialog_text_n_color) : res
                .getColor(R.color.dialog_text_title_color));
        urlEditText.setSelected(nightMode);
    }

    public MyEditText getNameEditText() {
        return nameEditText;
    }

    public MyEditText getUrlEditText() {
        return urlEditText;
    }

    public void setUrlText(String url) {
        urlEditText.setText(url);
    }

    /**
     * Hides the url field and its label and renames the heading. ModifyClickListener also skips
     * its url checks for folders.
     */
    public void toFolderMode() {
        urlEditText.setVisibility(View.GONE);
        urlLabel.setVisibility(View.GONE);
        appTitleView.setText(context.getResources().getString(R.string.folder_name));
    }

    /**
     * A null or empty name leaves the field as it was. Otherwise the cursor goes to the end of the
     * text.
     */
    public void setTitleText(String name) {
        if (!TextUtils.isEmpty(name)) {
            nameEditText.setText(name);
            nameEditText.setSelection(name.length());
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * id is a string resource id for the button's label.
     */
    public void setDoneButton(int id, View.OnClickListener listener) {
        doneButton.setText(context.getString(id));
        doneButton.setOnClickListener(listener);
    }

    public void setCancelButton(int id, View.OnClickListener listener) {
        cancelButton.setText(context.getString(id));
        cancelButton.setOnClickListener(listener);
    }
}
