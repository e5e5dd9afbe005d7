/*
 * Shows a CustomDialog on the application context. It checks that the title view shows the string
 * set through setTitle and that clicking the confirm view runs the listener. The last two asserts
 * compare ids across three generated R classes: if they differed, views looked up with one
 * package's ids would not be found in the shared layout.
 */
package com.norrario.player.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.norrario.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource pipeline: the player's dialog inflates its layout and finds its views by the ids that com.norrario.player.R pins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomDialogTest {

    @Test
    public void bindsTheViewsOfItsLayoutThroughPinnedIds() {
        CustomDialog dialog = new CustomDialog(RuntimeEnvironment.getApplication());
        dialog.setTitle(R.string.news_video_play_mobile_tips_title);
        // A one-element array lets the anonymous listener change a value the test reads
        // afterwards, because captured locals must be effectively final.
        final boolean[] confirmed = {false};
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0] = true;
            }
        });
        dialog.show();

        TextView title = (TextView) dialog.findViewById(R.id.news_play_video_title);
        assertEquals(dialog.getContext().getString(R.string.news_video_play_mobile_tips_title), title.getText().toString());
        assertTrue(dialog.findViewById(R.id.news_video_play_confirm).performClick());
        assertTrue(confirmed[0]);
        assertEquals(com.veltetor.R.id.masking_view, com.google.zxinglib.R.id.masking_view);
        assertEquals(com.veltetor.R.layout.dialog_custom, R.layout.dialog_custom);
    }
}
