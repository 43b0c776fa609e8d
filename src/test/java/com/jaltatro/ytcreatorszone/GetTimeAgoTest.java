/*
 * Checks that a timestamp in seconds from three days ago is labelled with its own date by both
 * getTimeAgo and getDaysAgo.
 */
package com.jaltatro.ytcreatorszone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Time labels of timestamps given in seconds. */
public class GetTimeAgoTest {

    @Test
    public void aTimestampInSecondsShowsItsOwnDate() {
        // Cut to whole seconds so that the expected Date and the seconds value passed in are the
        // same instant.
        long millis = (System.currentTimeMillis() - 3 * 86400000L) / 1000 * 1000;
        assertEquals(new SimpleDateFormat("dd MMM").format(new Date(millis)), GetTimeAgo.getTimeAgo(millis / 1000));
        assertEquals(new SimpleDateFormat("yyyy-MMM-dd").format(new Date(millis)), GetTimeAgo.getDaysAgo(millis / 1000));
    }
}
