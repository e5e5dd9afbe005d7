/*
 * Shows a slide-up panel that saves the current page's title and URL either as a bookmark or as a
 * home-grid quick link, and lets the user edit both first. A rebound spring moves the content and
 * fades a shadow: end value OFF slides it in and end value ON slides it out. The root view is
 * added to the given container on the first show() and is then toggled between VISIBLE and
 * INVISIBLE. Hiding finishes through message 0 on a weak handler, sent either 150 ms after hide()
 * or when the spring comes to rest, and it lands in handlerMessage. setTitle and setUrl must
 * supply the data before the user taps an action.
 */
package com.veltetor.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.AppContext;
import com.veltetor.R;
import com.veltetor.statistics.StatsReporter;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncOrSave;
import com.veltetor.browser.bookmark.syncbookmark.DialogModifyView;
import com.veltetor.commwebsite.CommendSiteUtils;
import com.veltetor.homepages.NavSiteConverter;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.utils.DeviceInfo;
import com.veltetor.utils.PreferenceHelper;
import com.veltetor.utils.WeakHandlerUtils;
import com.veltetor.webframe.UrlUtils;
import com.veltetor.widget.CustomToast;
import com.veltetor.widget.MyEditText;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

/**
 * Acts as the weak handler's callback, so queued hide messages are delivered to handlerMessage.
 */
public class AddFavPopup implements WeakHandlerUtils.MessageCallback
{

    private Activity activity;
    private View contentView;
    private TextView urlText;
    private TextView squareText;
    private TextView titleText;
    /**
     * Both values can be replaced by the rename dialog; addQuickLink may also rewrite url with an
     * added scheme.
     */
    private String title;
    private String url;
    private ImageView titleImage;
    /**
     * Carries only message what 0, which ends a hide by making the root invisible.
     */
    private WeakHandlerUtils.WeakHandler handler;

    /**
     * Starts as 250 and becomes pixels in the constructor; it is both the off-screen offset at
     * spring value 1 and the scale for every frame in between.
     */
    private float slideDistance = 250;

    private View dividerLine;
    private TextView hintText;
    private RelativeLayout titleLayout;
    private View rootView;
    private View shadowView;
    /**
     * Host that receives rootView the first time show() finds it without a parent; later shows
     * reuse it there.
     */
    private final FrameLayout container;
    /**
     * Its end value is the popup's state: OFF while showing or sliding in, ON while hidden or
     * sliding out.
     */
    private Spring slideSpring;

    public AddFavPopup(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        // Scales by the value DeviceInfo.getDensity returns; a density of 3 gives 750.
        slideDistance *= DeviceInfo.getDensity(activity);
        handler = new WeakHandlerUtils.WeakHandler(this);
        initViews();
    }

    private void initViews() {
        // The root is inflated without a parent and stays GONE until show() first adds it to the
        // container.
        rootView = View.inflate(activity, R.layout.menu_add_select_layout, null);
        rootView.setVisibility(View.GONE);

        contentView = rootView.findViewById(R.id.add_select_content);
        // Giving the content any click listener, even null, makes it clickable, so taps on it are
        // consumed rather than passing through to the views beneath.
        contentView.setOnClickListener(null);

        shadowView = rootView.findViewById(R.id.add_select_shadow);
        // A tap on the dimmed shadow closes the popup, but only while the root is VISIBLE.
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    hide();
                }
            }
        });

        titleLayout = (RelativeLayout) rootView.findViewById(R.id.add_select_title);
        titleText = (TextView) rootView.findViewById(R.id.add_select_title_tv);
        titleImage = (ImageView) rootView.findViewById(R.id.add_select_title_img);
        urlText = (TextView) rootView.findViewById(R.id.add_select_url);
        squareText = (TextView) rootView.findViewById(R.id.add_select_square);
        dividerLine = rootView.findViewById(R.id.add_select_line);
        hintText = (TextView) rootView.findViewById(R.id.add_select_hint);

        // The edit icon opens the rename dialog, and the URL and square labels run the bookmark
        // and quick-link actions.
        titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report("favpopwindow_click_rename");
                showModifyDialog();
            }
        });
        urlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBookmark();
            }
        });
        squareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addQuickLink();
            }
        });

        slideSpring = SpringSystem.create().createSpring();
        SpringAnimListener listener = new SpringAnimListener();

        // The spring starts at rest at ON with the views set to match, so the first show()
        // animates in from the hidden position instead of jumping.
        slideSpring.setEndValue(ON);
        slideSpring.setCurrentValue(ON);
        slideSpring.addListener(listener);
        contentView.setTranslationY(slideDistance);
        shadowView.setAlpha(0f);
    }

    private void applyNightTheme() {
        titleLayout.setBackgroundResource(R.color.menu_add_select_title_bg_night);
        titleText.setTextColor(activity.getResources().getColor(R.color.menu_add_select_title_night));
        titleImage.setImageResource(R.drawable.dialog_btn_edit_night);
        dividerLine.setBackgroundResource(R.color.menu_add_select_line_night);
        contentView.setBackgroundResource(R.color.menu_add_select_bg_night);
        hintText.setTextColor(activity.getResources().getColor(R.color.menu_add_select_hint_night));

        // setCompoundDrawables draws nothing without bounds, so each drawable is sized to its
        // minimum width and height before being placed above its label.
        urlText.setTextColor(activity.getResources().getColorStateList(R.color.selector_add_select_url_night));
        Drawable draw = activity.getResources().getDrawable(R.drawable.selector_collect_url_night);
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        urlText.setCompoundDrawables(null, draw, null, null);
        squareText.setTextColor(activity.getResources().getColorStateList(R.color.selector_add_select_url_night));
        draw = activity.getResources().getDrawable(R.drawable.selector_collect_square_night);
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        squareText.setCompoundDrawables(null, draw, null, null);
    }

    /**
     * Mirrors applyNightTheme view for view, so a popup reopened after a mode change fully
     * switches palette.
     */
    private void applyDayTheme() {
        titleLayout.setBackgroundResource(R.color.menu_add_select_title_bg);
        titleText.setTextColor(activity.getResources().getColor(R.color.C010));
        titleImage.setImageResource(R.drawable.dialog_btn_edit);
        dividerLine.setBackgroundResource(R.color.B050);
        contentView.setBackgroundResource(R.color.B010);
        hintText.setTextColor(activity.getResources().getColor(R.color.C020));

        urlText.setTextColor(activity.getResources().getColorStateList(R.color.selector_add_select_url));
        Drawable draw = activity.getResources().getDrawable(R.drawable.selector_collect_url);
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        urlText.setCompoundDrawables(null, draw, null, null);
        squareText.setTextColor(activity.getResources().getColorStateList(R.color.selector_add_select_url));
        draw = activity.getResources().getDrawable(R.drawable.selector_collect_square);
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        squareText.setCompoundDrawables(null, draw, null, null);

    }

    /**
     * Stores the title and refreshes the label; the rename dialog also calls this so the header
     * matches the edited name.
     */
    public void setTitle(String title) {
        this.title = title;
        if (titleLayout != null) {
            titleText.setText(title);
        }
    }

    /**
     * Only stored; it is not shown in the panel, and the add actions and the rename dialog read it
     * later.
     */
    public void setUrl(String url) {
        this.url = url;
    }


    private void addQuickLink() {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        boolean validUrl = URLUtil.isValidUrl(url);

        // Invalid, forbidden and full cases only toast and leave the popup open; just the branch
        // that calls addSite hides it.
        if (!validUrl) {
            Toast.makeText(activity.getApplicationContext(), R.string.add_favurl_errortoast, Toast.LENGTH_LONG).show();
        } else if (TextUtils.equals(url, "http://app.example/addgrid/index.htm#mod:c=tj")) {
            Toast.makeText(activity.getApplicationContext(), R.string.add_favurl_forbid, Toast.LENGTH_LONG).show();
        } else {
            // A null envelope or null list skips the limit; otherwise the grid counts as full at
            // 90 entries, since the test is size() > 89.
            NavSitesEnvelop envelop = NavSiteConverter.getNavSitesEnvelop();
            // the quick link grid is already full
            if (envelop != null && envelop.data != null && envelop.data.size() > 89) {
                CustomToast.makeText(activity.getApplicationContext(),
                        AppContext.getApplication().getString(R.string.light_apps_quick_links_failure_full),
                        Toast.LENGTH_SHORT).show();
            } else {
                // A false result is treated as the site already being present, and the icon is
                // looked up from the normalized URL.
                if (CommendSiteUtils.addSite(AppContext.getApplication(), title, url,
                        CommendSiteUtils.getSiteIcon(url), 0)) {
                    CustomToast.makeText(activity.getApplicationContext(),
                            activity.getString(R.string.light_apps_quick_links_added_succ),
                            Toast.LENGTH_SHORT).show();
                    StatsReporter.report("favpopwindow_add_home_grid");
                    // Notifies other receivers that a quick link was added, with the extra
                    // "action" set to "add".
                    Intent intent = new Intent();
                    intent.putExtra("action", "add");
                    intent.setAction("com.veltetor.ACTION_ADD_A_QUICK_LINK");
                    activity.sendBroadcast(intent);
                } else {
                    CustomToast.makeText(activity.getApplicationContext(),
                            activity.getString(R.string.light_apps_quick_links_added_failure_already_added),
                            Toast.LENGTH_SHORT).show();
                }

                // Runs after both the success and the already-added toast, so either outcome
                // closes the panel.
                hide();

            }
        }
    }


    private void addBookmark() {
        // Looks up the URL in the "root" folder; a new bookmark is saved asynchronously with the
        // current epoch milliseconds, as a string, as its add time.
        if (!BookmarkSyncOrSave.hasTitleInFolder(activity, url, "10000", "root")) {
            String addTime = System.currentTimeMillis() + "";
            BookmarkSyncOrSave.addBookmarkAsync(activity, url, title, addTime, "root");
            CustomToast.showToast(activity, R.string.menu_bookmark_addedok);
            StatsReporter.report("favpopwindow_add_fav");
        } else {
            CustomToast.makeText(activity.getApplicationContext(), activity.getString(R.string.menu_bookmark_alreadyadded), Toast.LENGTH_SHORT).show();
        }
        // Unlike addQuickLink, every outcome here closes the popup.
        hide();
    }


    private void showModifyDialog() {
        Dialog dialog = new Dialog(activity, R.style.dialog);
        if (null != dialog.getWindow()) {
            // Asks for the keyboard to be shown as soon as the dialog's window appears, so the
            // user can type at once.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        DialogModifyView view = new DialogModifyView(activity);
        view.setUrlText(url);
        view.setTitleText(title);
        // One listener serves both buttons and tells them apart by view id; it reads the edit
        // fields only when clicked.
        ModifyClickListener listener = new ModifyClickListener(dialog, view.getNameEditText(), view.getUrlEditText());
        view.setDoneButton(R.string.bah_ok, listener);
        view.setCancelButton(R.string.bah_cancel, listener);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // Back can dismiss the dialog but a touch outside cannot, so partly typed edits are not
        // lost by a stray tap.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    private class ModifyClickListener implements View.OnClickListener {

        private final Dialog dialog;
        private final MyEditText nameEditText;
        private final MyEditText urlEditText;

        public ModifyClickListener(Dialog dialog, MyEditText nameEditText, MyEditText urlEditText) {

            this.dialog = dialog;
            this.nameEditText = nameEditText;
            this.urlEditText = urlEditText;
        }

        @Override
        public void onClick(View v) {
            // Both fields are trimmed, so " News " is compared and saved as "News".
            if (dialog != null) {
                String nametxt = nameEditText.getText().toString().trim();
                String urltxt = urlEditText.getText().toString().trim();
                if (v.getId() == R.id.donebutton) {
                    // Unchanged, non-empty values close the dialog with nothing to save; any
                    // difference goes through validation.
                    if (TextUtils.equals(nametxt, title) && TextUtils.equals(urltxt, url)
                            && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                        dialog.dismiss();
                    } else {
                        // Each failed check shows one toast and leaves the dialog open; checks run
                        // in the order name, empty URL, malformed URL.
                        if (TextUtils.isEmpty(nametxt)) {
                            CustomToast.showToast(activity.getApplicationContext(), R.string.bah_title_empty);
                        } else if (TextUtils.isEmpty(urltxt)) {
                            CustomToast.showToast(activity.getApplicationContext(), R.string.bah_url_empty);
                        } else if (!UrlUtils.isUrl(urltxt)) {
                            CustomToast.showToast(activity.getApplicationContext(), R.string.bah_url_wrong);
                        } else {
                            // The edited values replace the popup's own fields, so the next
                            // bookmark or quick-link action uses them.
                            AddFavPopup.this.url = urltxt;
                            AddFavPopup.this.title = nametxt;
                            dialog.dismiss();
                            // Refreshes only the title label; the new URL has no view in the
                            // panel.
                            setTitle(title);
                        }
                    }

                } else if (v.getId() == R.id.cancelbutton) {
                    dialog.dismiss();
                }
            }
        }
    }

    private class SpringAnimListener implements SpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {
            // Maps spring value v to offset slideDistance * v and shadow alpha |1 - v|: 0 gives no
            // offset and full shadow, 0.5 gives half of each, 1 gives full offset and no shadow.
            float value = (float) slideSpring.getCurrentValue();
            float slideY = slideDistance * value;
            contentView.setTranslationY(slideY);
            // Math.abs keeps alpha non-negative when the spring overshoots past 1, so 1.1 gives
            // 0.1.
            shadowView.setAlpha(Math.abs(1.0f - value));
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            // once the popup has slid out, hide it
            if (slideSpring.getCurrentValue() != OFF) {
                // Settling anywhere but the shown position finishes the hide now; clearing message
                // 0 first stops a pending delayed copy from repeating the work.
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onSpringActivate(Spring spring) {
        }

        @Override
        public void onSpringEndStateChange(Spring spring) {
        }
    }

    /**
     * true drives the spring toward OFF, which slides the content in; false drives it toward ON,
     * which slides it out.
     */
    private void animateSpring(boolean isShow) {
        if (isShow) {
            slideSpring.setEndValue(OFF);
        } else {
            slideSpring.setEndValue(ON);
        }
    }

    /**
     * Stays true during the slide-out until handlerMessage runs, so a second shadow tap during
     * that time calls hide() again, which returns early.
     */
    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Spring positions: ON, 1, is fully slid out with a clear shadow, and OFF, 0, is in place with
     * full shadow.
     */
    private static final int ON = 1;
    private static final int OFF = 0;

    public void show() {
        // Skips the work when the popup is already showing or sliding in.
        if (slideSpring.getEndValue() != OFF) {
            // Cancels a hide message still queued from an earlier hide() so it cannot make the
            // popup invisible just after reopening.
            handler.removeMessages(0);
            rootView.setVisibility(View.VISIBLE);
            if (rootView.getParent() == null) {
                container.addView(rootView);
            }
            animateSpring(true);

            // The night flag is read again on each show, so a theme change made while the popup is
            // closed takes effect next time.
            boolean isNight = PreferenceHelper.getBoolean2("reader_mode_night_53", false);
            if (isNight) {
                applyNightTheme();
            } else {
                applyDayTheme();
            }
        }
    }


    public void hide() {
        // Skips the work when the popup is already hiding or hidden; the 150 ms message ends the
        // hide even if the spring has not yet come to rest.
        if (slideSpring.getEndValue() != ON) {
            animateSpring(false);
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 150);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the root in the container. The ON end value lets the next
     * show() pass its check.
     */
    @Override
    public void handlerMessage(Message msg) {
        // Both the delayed message and the at-rest message land here, and this check makes
        // whichever arrives second do nothing.
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.INVISIBLE);
            slideSpring.setEndValue(ON);
        }
    }
}
