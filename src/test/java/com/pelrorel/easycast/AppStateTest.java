/*
 * Simulates process restarts by nulling the three singletons and building MainActivity again; its
 * onCreate reloads them from shared preferences, which survive within one test. The first test
 * writes settings, a premium flag and a use count, restarts, and checks that each value came back.
 * The second test drives the review request only through the "Rate" preference keys and detects a
 * request from log messages.
 */
package com.pelrorel.easycast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    /** A new process starts with no singletons. */
    @Before
    public void clearSingletons() {
        // With the instances cleared, getInstance rebuilds each one with its defaults, so any
        // value seen afterwards can only have come from load.
        AppSettings.instance = null;
        AppSession.instance = null;
        RateTool.instance = null;
    }

    private void restart() {
        clearSingletons();
        // setup runs onCreate, which is where all three singletons are loaded.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stateWrittenInOneRunIsReadBackAfterARestart() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings settings = AppSettings.getInstance();
        settings.videoResolution = 1080;
        settings.videoFrameRate = 60;
        // Every value differs from the getInstance defaults (720, 30, codec 0, content 0, audio
        // off, fill 0), so a match after the restart proves it was loaded and not defaulted.
        settings.videoCodec = 1;
        settings.broadcastContent = 1;
        settings.sendAudio = true;
        settings.fillMode = 2;
        settings.save(context);
        // The flag is written straight to the "premium" key that AppSession.load reads.
        context.getSharedPreferences("AppSession", Context.MODE_PRIVATE).edit().putBoolean("premium", true).commit();
        // The assertion below expects the count to be 1 after this single increase.
        RateTool.getInstance().increaseUseCount(context);

        restart();

        settings = AppSettings.getInstance();
        assertEquals(1080, settings.videoResolution);
        assertEquals(60, settings.videoFrameRate);
        assertEquals(1, settings.videoCodec);
        assertEquals(1, settings.broadcastContent);
        assertTrue(settings.sendAudio);
        assertEquals(2, settings.fillMode);
        assertTrue(AppSession.getInstance().isPremium);
        assertEquals(1, RateTool.getInstance().useCount);
    }

    @Test
    public void reviewIsRequestedOnlyAfterAUseAndAWeek() {
        // Eight days in milliseconds is 8 × 24 × 3600 × 1000 = 691 200 000. The L makes the
        // arithmetic long.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Rate", Context.MODE_PRIVATE).edit()
                .putLong("rate-date", eightDaysAgo).putInt("use-count", 0).commit();
        // In the first case the date is old enough but the use count is 0, so no review is
        // requested.
        restart();
        assertFalse(reviewRequested());

        context.getSharedPreferences("Rate", Context.MODE_PRIVATE).edit()
                .putLong("rate-date", System.currentTimeMillis()).putInt("use-count", 3).commit();
        // In the second case there are uses, but the date is now.
        restart();
        assertFalse(reviewRequested());

        // In the third case only the date moves back; the count of 3 written before is not
        // rewritten, so the request is expected.
        context.getSharedPreferences("Rate", Context.MODE_PRIVATE).edit()
                .putLong("rate-date", eightDaysAgo).commit();
        restart();
        assertTrue(reviewRequested());
        // No store answers here: the request fails and the date stays.
        assertEquals(eightDaysAgo, RateTool.getInstance().rateDate);
    }

    /**
     * Scans every captured log entry for "requestInAppReview" and then clears the log, so each
     * case starts from an empty log.
     */
    private static boolean reviewRequested() {
        boolean requested = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            requested |= item.msg.contains("requestInAppReview");
        }
        ShadowLog.clear();
        return requested;
    }
}
