/*
 * Checks the daily recording limit that DailyRecordingChecker reads from the logged-in user's
 * service provider. Only recordings created today count against it. A maximum of null or 0 means
 * there is no limit: the checker never reports reaching one and gives no remaining count. The
 * checker is built before the provider is changed, and it sees each change, so it reads the
 * provider on every call.
 */
package com.torlavio.noiseapp.libraries.Recordings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torlavio.noiseapp.AppTestCase;
import com.torlavio.noiseapp.libraries.Auth.Auth;
import com.torlavio.noiseapp.libraries.Database.RealmHelper;
import com.torlavio.noiseapp.models.Recording;
import com.torlavio.noiseapp.models.ServiceProvider;

import java.util.Date;

import org.junit.Test;

public class DailyRecordingCheckerTest extends AppTestCase {

    @Test
    public void onlyTodaysRecordingsCountTowardsTheMaximum() {
        logIn(PROVIDER_USER);
        DailyRecordingChecker checker = new DailyRecordingChecker(context);
        // The provider allows two recordings a day.
        provider(2);
        // A recording from 24 hours ago falls on the previous day and is not counted.
        record(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        record(new Date());
        assertFalse(checker.hasReachedMaximum());
        // 2 allowed − 1 today = 1 remaining; yesterday's recording does not lower it.
        assertEquals(Integer.valueOf(1), checker.getRecordingsRemainingToday());
        record(new Date());
        assertTrue(checker.hasReachedMaximum());
        // 2 − 2 = 0 left, and the maximum counts as reached.
        assertEquals(Integer.valueOf(0), checker.getRecordingsRemainingToday());
    }

    @Test
    public void noMaximumOrZeroMeansNoLimit() {
        logIn(PROVIDER_USER);
        DailyRecordingChecker checker = new DailyRecordingChecker(context);
        record(new Date());
        // The same recording is checked under both a null and a zero maximum.
        for (Integer maximum : new Integer[]{null, 0}) {
            provider(maximum);
            assertFalse(checker.hasReachedMaximum());
            // Null, not 0, is what signals that there is no limit.
            assertNull(checker.getRecordingsRemainingToday());
        }
    }

    private void provider(Integer maximum) {
        // The provider keeps the user's provider id, so the update replaces the stored one rather
        // than adding a second.
        ServiceProvider provider = new ServiceProvider(Auth.getCurrentUser(context).getServiceProvider().getId(), "Riverside Borough Council", null);
        provider.setDailyMaxRecordings(maximum);
        RealmHelper.update(context, provider);
    }

    private void record(Date createdAt) {
        Recording recording = new Recording();
        recording.setCreatedAt(createdAt);
        RealmHelper.update(context, recording);
    }
}
