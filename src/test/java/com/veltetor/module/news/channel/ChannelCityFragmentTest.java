/*
 * Opens ChannelActivity in city-manage mode for a channel item of type "local", waits until the
 * city list shows a row named 北京, and taps it. The activity must then finish with RESULT_OK and
 * return the chosen CityNode in the "selectedCity" extra.
 */
package com.veltetor.module.news.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltetor.AppTestBase;
import com.veltetor.R;
import com.veltetor.module.news.channel.city.model.CityNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking the city of the local channel from the cities the server lists. */
@RunWith(RobolectricTestRunner.class)
public class ChannelCityFragmentTest extends AppTestBase {

    /**
     * Looks only at the list's current child views and returns null when no row has that name, so
     * it can serve as a waiting condition.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = (TextView) row.findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void tappedCityIsReturnedToTheNewsHome() {
        ChannelItem local = new ChannelItem();
        local.type = "local";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra("channel", ChannelActivity.CHANEL_CITY_MANAGE).putExtra("channelItem", local);
        Activity activity = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        RecyclerView cities = (RecyclerView) activity.findViewById(R.id.city_recyclerview);
        // The list is still empty when setup returns, so the test waits until the row is bound
        // before tapping it.
        waitFor(() -> row(cities, "北京") != null);
        row(cities, "北京").performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The city comes back as a Serializable extra, and its type is the key "beijing" rather
        // than the name shown in the row.
        CityNode city = (CityNode) shadowOf(activity).getResultIntent().getSerializableExtra("selectedCity");
        assertEquals("beijing", city.getType());
    }
}
