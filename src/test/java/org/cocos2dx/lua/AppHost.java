package org.cocos2dx.lua;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.game.platform.PlatformZhangyou;
import com.yjwy.novas.R;
import com.yjwy.novas.TestEnv;
import com.zenvono.pay.ZenvoNoPaySdk;
import com.zenvono.pay.activity.CheckPermissionActivity;
import com.zenvono.pay.activity.GamePayActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game under Robolectric as the cocos2d-x host does, against the server that
 * config.ini names, and plays a short Lua side: a first-run guest login, the role report, a pay
 * that the provider leaves unpaid and then cancelled, and exit. The Lua bridge stand-in prints
 * every string that Lua receives. mvn -q test-compile exec:java@start
 */
public class AppHost {

    public static void main(String[] args) {
        // Run goes through JUnit so the Robolectric runner can set up Android. The exit status is
        // 0 only if the play passed.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void play() {
            AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
            System.out.println("[host] AppActivity created, SDK initialised: " + ZenvoNoPaySdk.initialized);
            CheckPermissionActivity ask = TestEnv.next(CheckPermissionActivity.class);
            // Takes the intent the permission screen started. The next two lines act out the user
            // granting it.
            shadowOf(game.getApplication()).getNextStartedActivity(); // the system's permission dialog: the user grants
            shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            // The result is handed to the activity directly, because no system dialog runs here.
            ask.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

            TestEnv.guestLogin(1);
            PlatformZhangyou.submitLoginInfo("loginSuccess", "r1", "星辰", "1", "诺瓦一区", 1, "0");
            PlatformZhangyou.pay(2, "cp-0001", "1", "诺瓦一区", "p_60", "");
            GamePayActivity pay = TestEnv.next(GamePayActivity.class);
            pay.findViewById(R.id.btn_pay).performClick();
            // The pay answer arrives asynchronously. The provider leaves the order unpaid, so only
            // a toast appears.
            TestEnv.await(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println("[host] toast: " + ShadowToast.getTextOfLatestToast());
            // Back cancels the pay, and lua() takes the failed answer Lua gets.
            pay.onBackPressed();
            TestEnv.lua();
            System.out.println("[host] exitGame: the game ends the process");
            // This ends the process, so it must be the last step.
            PlatformZhangyou.exitGame(3);
        }
    }
}
