/*
 * Exercises UserDao on a new singleton for each test: the before step clears the static instance
 * by reflection, then saves alice and bob with one second of main-looper time between the saves.
 * The tests read back the list order and login state, update tokens and login state, set per-user
 * flags and delete users by uid or by name.
 */
package com.zenvono.pay.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yjwy.novas.TestEnv;
import com.zenvono.pay.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {
    private UserDao dao;
    private final UserInfo alice = new UserInfo("10001", "alice", "tok-a", "");
    private final UserInfo bob = new UserInfo("10002", "bob", "tok-b", "13800000000");

    @Before
    public void saveTwoUsers() throws Exception {
        // Without clearing the static field, getInstance would return the instance from an earlier
        // test.
        TestEnv.setStatic(UserDao.class, "instance", null);
        dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
        dao.saveUser(alice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dao.saveUser(bob);
    }

    @Test
    public void savedUsersComeBackNewestFirstWithNameAndToken() {
        // carol has an empty token and does not come back, so the list still holds two users.
        dao.saveUser(new UserInfo("10003", "carol", "", ""));
        List<UserInfo> users = dao.getAllUsers();
        assertEquals(2, users.size());
        assertEquals("bob", users.get(0).name);
        assertEquals("tok-b", users.get(0).getToken());
        assertEquals("13800000000", users.get(0).getMobile());
        assertEquals(1, users.get(0).getLoginState());
        assertEquals("alice", users.get(1).name);
        assertEquals("tok-a", users.get(1).getToken());
        assertEquals("only the last saved user is online", 0, users.get(1).getLoginState());
    }

    @Test
    public void setOfflineAndTokenUpdate() {
        // After setOffline and an empty token, bob stays first and reads back state 0 and token
        // "".
        dao.setOffline("10002");
        dao.updateToken("10002", "");
        UserInfo stored = dao.getAllUsers().get(0);
        assertEquals(0, stored.getLoginState());
        assertEquals("", stored.getToken());
    }

    @Test
    public void flagsAreSetPerSavedUser() {
        // isFirstPay turns true only for alice after setFirstPay, while bob stays false.
        assertFalse(dao.isFirstPay(alice));
        dao.setFirstPay(alice);
        assertTrue(dao.isFirstPay(alice));
        assertFalse(dao.isFirstPay(bob));
        assertTrue(dao.markNewFor5(alice) && dao.isNewFor5(alice));
        assertTrue(dao.setNewForOne(alice) && dao.isNewForOne(alice));
        assertTrue(dao.setNewFor10(alice) && dao.isNewFor10(alice));
        assertTrue(dao.setNewFor30(alice) && dao.isNewFor30(alice));
        // The flag setters return false for a uid that was never saved, and the flag then reads
        // false.
        UserInfo unsaved = new UserInfo("99", "nobody", "t", "");
        assertFalse(dao.markNewFor5(unsaved));
        assertFalse(dao.isNewFor5(unsaved));
    }

    @Test
    public void deletesByUidElseByName() {
        // A matching uid deletes alice and the name is not needed; an unknown uid falls back to
        // the name and deletes bob, after which getToken returns "".
        dao.deleteUser("10001", "ignored");
        assertEquals(1, dao.getAllUsers().size());
        dao.deleteUser("no-such-uid", "bob");
        assertTrue(dao.getAllUsers().isEmpty());
        assertEquals("", dao.getToken());
    }
}
