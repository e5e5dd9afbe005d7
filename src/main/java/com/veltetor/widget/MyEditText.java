/*
 * An EditText with a tap-to-clear icon and a sized hint. A text watcher shows the remembered right
 * drawable only while there is text. A touch that ends within clearRatio icon widths of the right
 * edge empties the field, and through the watcher that hides the icon again. The hint is rebuilt
 * with an absolute pixel size taken from item_common_texthint_size.
 */
package com.veltetor.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.veltetor.R;

public class MyEditText extends EditText {
    private final String tag = "MyEditText";
    private Drawable clearIcon;
    private Rect iconBounds;
    private Context context;
    /**
     * Multiplier on the icon width that sets how far from the right edge a tap still clears;
     * setDis changes it.
     */
    private float clearRatio = 1.5f;

    public MyEditText(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public void setDis(float dis) {
        clearRatio = dis;
    }

    private void init() {
        // Runs before the watcher is added, so the icon matches any text already present at
        // construction.
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        String tex;
        // A null, empty or blank hint becomes a single space, so the size span has one character
        // to cover.
        if (TextUtils.isEmpty(getHint()) || TextUtils.isEmpty(getHint().toString().trim())) {
            tex = " ";
        } else {
            tex = getHint().toString();
        }
        setStyledHint(context, this, context.getResources().getDimensionPixelSize(R.dimen.item_common_texthint_size), tex);
    }

    private void updateClearIcon() {

        if (0 == getText().toString().length()) {
            // Clears all four compound drawables, not just the right one. clearIcon survives
            // because the override below ignores a null right drawable.
            setCompoundDrawables(null, null, null, null);
        } else {
            setCompoundDrawables(null, null, clearIcon, null);
        }
    }

    public void setStyledHint(Context context, EditText editText, int textSize, String hintText) {
        if (editText != null) {
            SpannableString ss = new SpannableString(hintText);
            // false means textSize is in pixels, which matches getDimensionPixelSize in init.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize, false);//后面的参数可以根据实际情况去调整
            // The span covers the whole string, and SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing
            // onto text inserted at its ends.
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            editText.setHint(new SpannedString(ss));
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        clearIcon = null;
        iconBounds = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIcon != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // The zone is measured from the icon's own bounds, which must already be set,
                    // since setCompoundDrawables uses drawables as given.
                    iconBounds = clearIcon.getBounds();
                    final int x = (int) event.getX();
                    // Tap zone example: with an icon 40 px wide and a ratio of 1.5, an up event
                    // with x greater than getWidth() - 60 clears the text.
                    if (x > this.getWidth() - clearRatio * iconBounds.width()) {
                        setText("");
                    }
                    break;
            }
        }
        // The event is still handled by EditText as usual after any clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Remembers the last non-null right drawable so updateClearIcon can put it back after the
        // field has been emptied.
        if (right != null) {
            clearIcon = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

}
