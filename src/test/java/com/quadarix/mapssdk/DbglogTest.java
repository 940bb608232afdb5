/*
 * Checks that dbglog writes and asserts only in developer mode, filters by level, and tags each
 * line with a prefix plus the given tag.
 */
package com.quadarix.mapssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbglogTest {

    @After
    public void tearDown() {
        // Mode and level are set through static calls and would carry into the next test without
        // this reset.
        dbglog.enableDeveloperMode(false);
        dbglog.SetLoglevel(dbglog.VERBOSE);
    }

    @Test
    public void logsAndAssertsOnlyInDeveloperMode() {
        dbglog.Log("Map", "hidden");
        dbglog.LogE("Map", "hidden");
        dbglog.Assert(false, "ignored");
        // Outside developer mode nothing reaches the default tag MI_SDK_Map, and Assert(false)
        // does not throw.
        assertTrue(ShadowLog.getLogsForTag("MI_SDK_Map").isEmpty());

        dbglog.enableDeveloperMode(true, "APP_");
        dbglog.SetLoglevel(dbglog.INFO);
        dbglog.Log("Map", "below the level");
        dbglog.LogI("Map", "info");
        dbglog.LogE("Map", "error");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("APP_Map");
        // At level INFO, Log is dropped and only the info and error lines reach APP_Map, in call
        // order.
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals("info", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        try {
            // In developer mode a false Assert throws AssertionError carrying the given message.
            dbglog.Assert(false, "broken");
            fail();
        } catch (AssertionError e) {
            assertEquals("broken", e.getMessage());
        }

        // An empty prefix falls back to the default one.
        dbglog.enableDeveloperMode(true, "");
        dbglog.LogW("Map", "warning");
        assertEquals("warning", ShadowLog.getLogsForTag("MI_SDK_Map").get(0).msg);
    }
}
