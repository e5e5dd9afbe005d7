/*
 * Compact history row that shows the title, a display form of the URL and the favicon. bind
 * ignores a null item, cuts title and URL to 80 characters, and falls back to the urlbar_earth
 * icon when favicon bytes are missing or cannot be decoded.
 */
package com.veltetor.browser.history;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.webframe.UrlUtils;

public class HistoryLiteItemLayout extends LinearLayout {

    protected TextView titleView;
    protected TextView urlView;
    protected ImageView faviconView;
    private boolean checked = false;

    public HistoryLiteItemLayout(Context context) {
        super(context);
    }

    public HistoryLiteItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        urlView = (TextView) findViewById(R.id.url);
        faviconView = (ImageView) findViewById(R.id.favicon);
    }

    public void bind(HistoryItem item) {
        Bitmap bm;

        if (item != null) {
            setName(item.getTitle());
            setUrl(item.getUrl());
            byte[] data = item.getFavicon();
            if (data != null) {
                // An undecodable array yields null, which setFavicon(Bitmap) turns into the
                // default icon.
                bm = BitmapFactory.decodeByteArray(data, 0, data.length);
                setFavicon(bm);
            } else {
                setFavicon(R.drawable.urlbar_earth);
            }

        }

    }

    void setName(String name) {
        // A null name leaves the current text untouched; a 120-character title keeps its first 80
        // characters.
        if (name != null) {
            if (name.length() > 80)
                name = name.substring(0, 80);

            titleView.setText(name);
        }
    }

    void setUrl(String url) {
        if (url != null) {
            url = UrlUtils.displayUrl(url);

            // The cut applies to the display form from UrlUtils.displayUrl, not to the stored URL.
            if (url.length() > 80)
                url = url.substring(0, 80);
            urlView.setText(url);
        }
    }

    public void setFavicon(Bitmap icon) {
        if (icon != null) {
            faviconView.setImageBitmap(icon);

        } else {
            faviconView.setImageResource(R.drawable.urlbar_earth);

        }
    }

    public void setFavicon(int res) {

        faviconView.setImageResource(res);
    }
}
