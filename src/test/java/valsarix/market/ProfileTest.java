/*
 * Tests the signed-in user's profile. It loads another user and uploads an avatar through the
 * server, and it keeps the stored user in preferences. It also checks how a platform change
 * affects the request header and the recent-orders cache.
 */
package valsarix.market;

import com.norrivex.ApiHelper;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import okhttp3.Request;
import valsarix.market.dao.User;
import valsarix.market.rest.AppRest;
import valsarix.market.utils.SharedPreferencesHelper;

import static org.junit.Assert.*;

public class ProfileTest extends MarketTestCase {

    /**
     * One-slot array so listener lambdas can write the user they receive.
     */
    private final User[] got = new User[1];

    @Test
    public void myProfileOtherUserAndAvatar() throws Exception {
        signInAs("kestrel");
        AppDataManager.loadUserInfo("tessaly", user -> got[0] = user);
        assertTrue(settle(() -> got[0] != null));
        assertEquals("ps4", got[0].getPlatform());
        assertEquals(Boolean.FALSE, got[0].getIsContact());

        File file = File.createTempFile("avatar", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        AppDataManager.uploadAvatar(file, user -> got[0] = user);
        // Waits until the upload listener returns the signed-in user, then downloads the new icon
        // URL and expects the uploaded bytes back.
        assertTrue(settle(() -> "kestrel".equals(got[0].getName())));
        String icon = AppDataManager.getMyUser().getIcon();
        assertArrayEquals(new byte[]{1, 2, 3}, ApiHelper.client.newCall(new Request.Builder().url(icon).build()).execute().body().bytes());
    }

    @Test
    public void storedUserSurvivesInPreferencesUntilReset() {
        User me = new User();
        me.setId("us-77");
        me.setPlatform("XBOX");
        me.setCheckCode("ABC123");
        AppDataManager.setMyUser(me);
        // Clearing the static field forces getMyUser to read the user back from preferences.
        AppDataManager.myUser = null;
        assertEquals("ABC123", AppDataManager.getMyUser().getCheckCode());
        // The platform comes back in lower case.
        assertEquals("xbox", AppDataManager.getPlatform(app));
        AppDataManager.resetMyUser();
        assertNull(AppDataManager.getMyUser());
    }

    @Test
    public void changePlatformCountsOnlyANewValue() {
        signInAs("marlow");
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getDefault(app);
        prefs.edit().putLong("order_recent_cache", 5).commit();
        AppDataManager.changePlatform("PS4");
        assertEquals("ps4", AppRest.behaviorMediator.getHeaders().get("Platform"));
        assertEquals(0, prefs.getLong("order_recent_cache"));
        prefs.edit().putLong("order_recent_cache", 5).commit();
        // The same platform in another case counts as no change, so the cache time stays at 5.
        AppDataManager.changePlatform("ps4");
        assertEquals(5, prefs.getLong("order_recent_cache"));
        // the server takes the platform through the verification settings; ask until it shows
        boolean[] asking = {false};
        assertTrue(settle(() -> {
            // The flag keeps only one request in flight; each answer clears it, so the next poll
            // asks again.
            if (!asking[0]) {
                asking[0] = true;
                AppRest.requestUser("marlow", user -> { got[0] = user; asking[0] = false; }, null);
            }
            return got[0] != null && "ps4".equals(got[0].getPlatform());
        }));
    }
}
