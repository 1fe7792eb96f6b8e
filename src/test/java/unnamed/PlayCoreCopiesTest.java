/*
 * Runs PackCompletionTask against an ExtractorSessionStore and parses a settings JSON with
 * DexPathPatcher.parseSettings, using Robolectric so that the org.json classes work.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Play Core / Crashlytics merged copies: completing an asset pack and parsing the settings JSON. */
@RunWith(RobolectricTestRunner.class)
public class PlayCoreCopiesTest {
    @Test
    public void packCompletionCompletesAKnownPackAndOnlyLogsAnUnknownOne() {
        ExtractorSessionStore store = new ExtractorSessionStore();
        PackSession state = new PackSession();
        state.pack.status = 2;
        store.sessions.put("scan", state);
        // Completing a pack the store knows changes its status from 2 to 4 and records its name as
        // completed in storage.
        new PackCompletionTask(store, "scan", 1, 5L).call();
        assertEquals(4, state.pack.status);
        assertTrue(store.storage.completed.contains("scan"));
        // A name the store does not know returns without throwing and records nothing.
        new PackCompletionTask(store, "missing", 1, 5L).call();
        assertFalse(store.storage.completed.contains("missing"));
    }

    @Test
    public void settingsFallBackToDefaultsAndExpireAfterTheCacheDurationUnlessExpiresAtIsGiven() throws Exception {
        String json = "{\"app\":{\"status\":\"new\",\"url\":\"u\",\"reports_url\":\"r\",\"ndk_reports_url\":\"n\"},"
                + "\"session\":{},\"features\":{}}";
        long before = System.currentTimeMillis();
        // The session and features sections are empty, so the cache duration, the first value of
        // the session data and the report flag take their defaults of 3600, 8 and true.
        AppSettings settings = new DexPathPatcher(0).parseSettings(new DexPathPatcher(9), new JSONObject(json));
        assertEquals(3600, settings.cacheDuration);
        assertEquals(8, settings.sessionData.first);
        assertTrue(settings.featureFlags.collectReports);
        // Without expires_at, the expiry is the time of parsing plus the cache duration: 3600 ×
        // 1000 = 3,600,000 ms, so it is at least before + 3_600_000.
        assertTrue(settings.expiresAtMillis >= before + 3_600_000L);
        JSONObject withExpiry = new JSONObject(json).put("expires_at", 42L);
        // A given expires_at is used as it is, even a value in the past such as 42.
        assertEquals(42L, new DexPathPatcher(0).parseSettings(new DexPathPatcher(9), withExpiry).expiresAtMillis);
    }
}
