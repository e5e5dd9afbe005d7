/*
 * Checks HistoryUtil.groupByDate on items dated a few days apart. The expected group titles are
 * built with the same date patterns the grouping uses. Recent days carry a day-name suffix, and
 * older dates from another year carry the year.
 */
package com.veltetor.browser.history;

import static org.junit.Assert.assertEquals;

import com.veltetor.browser.history.HistoryLiteAdapter.DateGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** History rows group by local day: today, yesterday and the day before are named; groups keep row order. */
@RunWith(RobolectricTestRunner.class)
public class HistoryUtilTest {

    /**
     * Makes an item dated daysBack days before `day`, at the same time of day.
     */
    private static HistoryItem at(Calendar day, int daysBack) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_YEAR, -daysBack);
        HistoryItem item = new HistoryItem();
        item.setTime(c.getTimeInMillis());
        return item;
    }

    /**
     * Builds the expected title: month and day, plus the year only when the date is three or more
     * days back and falls in another year. For example, nine days back across a new year gets the
     * full pattern.
     */
    private static String label(Calendar day, int daysBack) {
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_YEAR, -daysBack);
        boolean withoutYear = daysBack < 3 || c.get(Calendar.YEAR) == day.get(Calendar.YEAR);
        return new SimpleDateFormat(withoutYear ? "M月d日" : "yyyy年M月d日").format(c.getTime());
    }

    @Test
    public void groupsByDay() {
        Calendar noon = Calendar.getInstance();
        // Noon keeps each day shift well away from midnight, so an hour of daylight-saving change
        // cannot move an item to the next or previous day.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        items.add(at(noon, 0));
        items.add(at(noon, 1));
        items.add(at(noon, 2));
        items.add(at(noon, 1));
        items.add(at(noon, 9));

        // Five items but four days: the two items from yesterday, at positions 1 and 3, share one
        // group.
        List<DateGroup> groups = HistoryUtil.groupByDate(items);
        assertEquals(4, groups.size());
        assertEquals(label(noon, 0) + "(今天)", groups.get(0).title);
        assertEquals(label(noon, 1) + "(昨天)", groups.get(1).title);
        assertEquals(2, groups.get(1).items.size());
        assertEquals(label(noon, 2) + "(前天)", groups.get(2).title);
        // Nine days back gets no day-name suffix.
        assertEquals(label(noon, 9), groups.get(3).title);
    }

    @Test
    public void sameDayOfTheYearBeforeIsItsOwnGroup() {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // Nine days back keeps both dates clear of the named recent days. The clone a year earlier
        // shares its month and day, so only the year tells them apart.
        noon.add(Calendar.DAY_OF_YEAR, -9);
        Calendar yearBefore = (Calendar) noon.clone();
        yearBefore.add(Calendar.YEAR, -1);
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        items.add(at(noon, 0));
        items.add(at(yearBefore, 0));

        List<DateGroup> groups = HistoryUtil.groupByDate(items);
        assertEquals(2, groups.size());
        assertEquals(new SimpleDateFormat("yyyy年M月d日").format(yearBefore.getTime()), groups.get(1).title);
    }
}
