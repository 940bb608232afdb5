/*
 * Checks that DateUtils formats HTTP dates and parses HTTP and ISO 8601 forms to the same instant
 * T.
 */
package com.quadarix.mapssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private static final long T = 1577934245000L; // 2020-01-02T03:04:05Z

    @Test
    public void formatsAndParsesHttpAndIsoDates() {
        // formatHttpDate takes seconds, hence T / 1000.
        String http = DateUtils.formatHttpDate(T / 1000);
        assertEquals("Thu, 02 Jan 2020 03:04:05 GMT", http);
        assertEquals(T, DateUtils.parseDate(http).getTime());

        // Surrounding spaces are trimmed and milliseconds kept. Offsets written +01:00, +1:00 and
        // GMT+01:00 all shift 04:04:05 back to the same instant.
        assertEquals(T, DateUtils.parseDate(" 2020-01-02T03:04:05Z ").getTime());
        assertEquals(T + 123, DateUtils.parseDate("2020-01-02T03:04:05.123Z").getTime());
        assertEquals(T, DateUtils.parseDate("2020-01-02T04:04:05+01:00").getTime());
        assertEquals(T, DateUtils.parseDate("2020-01-02T04:04:05+1:00").getTime());
        assertEquals(T, DateUtils.parseDate("2020-01-02T04:04:05GMT+01:00").getTime());
        // A bare date parses to midnight UTC, T minus 3 h 4 min 5 s; text it cannot read gives
        // null.
        assertEquals(T - (3 * 3600 + 4 * 60 + 5) * 1000L, DateUtils.parseDate("2020-01-02").getTime());
        assertNull(DateUtils.parseDate("yesterday"));
    }
}
