/*
 * Robolectric tests of DownloadViewHelper against the stub server's recommend list. Setup resets
 * TestEnv, starts the game, fetches page 1 with 10 games, and makes a separate button, bar and
 * label for the helper to update. One test maps install and download states to entries of
 * af_download_flag. Another drives clicks through no network, the mobile confirm dialog, a Wi-Fi
 * download, the installer intent and launching. The third pauses and restarts downloads against a
 * local slow server and a missing file. Background progress is waited for with TestEnv.await.
 */
package com.game.alarm.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yjwy.novas.R;
import com.yjwy.novas.TestEnv;
import com.zenvono.api.ZenvoNoApi;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

/**
 * The download button for the games of the server's recommend list.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadViewHelperTest {
    /**
     * One shared singleton; TestEnv.reset clears DownloadService's instance between tests.
     */
    private final DownloadViewHelper helper = DownloadViewHelper.getInstance();
    private AppActivity game;
    private JSONArray games;
    private String[] flags;
    private ImageView button;
    private ProgressBar bar;
    private TextView label;

    @Before
    public void startGame() throws Exception {
        TestEnv.reset();
        game = TestEnv.startGame();
        // call blocks until the callback answers, and data is the text HttpCallback passes on code
        // 1. The tests use entry 0 for com.example.starwar and entry 1 for com.example.blockpop.
        games = new JSONObject(TestEnv.call(c -> ZenvoNoApi.getRecommendApi().requestRecommendGames(game, 1, 10, c)).data).getJSONArray("list");
        // The tests compare labels only by index in this array.
        flags = game.getResources().getStringArray(R.array.af_download_flag);
        button = new ImageView(game);
        bar = new ProgressBar(game, null, android.R.attr.progressBarStyleHorizontal);
        label = new TextView(game);
    }

    private DownloadItem item(int index) throws Exception {
        return new DownloadItem(game, games.getJSONObject(index));
    }

    /**
     * A fixed state for com.example.starwar, returned by an override, so the helper sees it
     * without any download running; status is a raw int.
     */
    private DownloadItem withState(int status, long done, long total) throws Exception {
        DownloadState state = new DownloadState(game, 1, "", "com.example.starwar", "/x.apk", false);
        state.status = status;
        state.downloadedSize = done;
        state.totalSize = total;
        return new DownloadItem(game, games.getJSONObject(0)) {
            @Override
            public DownloadState getDownloadState() {
                return state;
            }
        };
    }

    /**
     * A null state counts as false.
     */
    private static boolean has(DownloadItem item, int status) {
        return item.getDownloadState() != null && item.getDownloadState().getStatus() == status;
    }

    /**
     * The same button, bar and label are reused, so asserts after show read the state the last
     * call left.
     */
    private String show(DownloadItem item) {
        helper.updateDownloadView(item, button, bar, label);
        return label.getText().toString();
    }

    /**
     * Installing the same package name again replaces its version, which the first test uses to
     * switch from 2.3.1 to 2.0.0.
     */
    private void install(String packageName, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /**
     * A negative type leaves no active network; any other type is a connected network of that
     * type.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void labelsAndBarForEachState() throws Exception {
        // With no state and the package absent, the label is flags[2] and the button is hidden.
        assertEquals(flags[2], show(item(0)));
        assertEquals(View.GONE, button.getVisibility());
        // With no state, only the installed version changes the label: 2.3.1 gives flags[1] and
        // 2.0.0 gives flags[0].
        install("com.example.starwar", "2.3.1");
        assertEquals(flags[1], show(item(0)));
        install("com.example.starwar", "2.0.0");
        assertEquals(flags[0], show(item(0)));

        // Status 0 gives flags[4] when bytes were downloaded and flags[2] when none were.
        assertEquals(flags[4], show(withState(0, 10, 100)));
        assertEquals(flags[2], show(withState(0, 0, 0)));
        assertEquals(flags[3], show(withState(1, 0, 0)));
        // 524288 and 2097152 bytes give "0.5M/2.0M"; the bar's max and progress are raw bytes, and
        // the button is now shown.
        assertEquals("0.5M/2.0M", show(withState(2, 512 * 1024, 2048 * 1024)));
        assertEquals(2048 * 1024, bar.getMax());
        assertEquals(512 * 1024, bar.getProgress());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(flags[4], show(withState(3, 1, 2)));
        // Status 4 gives flags[1] while starwar is installed. It is installed again and then
        // removed, so the next check runs with it absent and gets flags[5].
        assertEquals(flags[1], show(withState(4, 2, 2)));
        install("com.example.starwar", "2.3.1");
        shadowOf(game.getPackageManager()).removePackage("com.example.starwar");
        assertEquals(flags[5], show(withState(4, 2, 2)));
        assertEquals(flags[6], show(withState(5, 1, 2)));
    }

    @Test
    public void clickQueuesByNetworkThenInstallsAndLaunches() throws Exception {
        DownloadItem starWar = item(0);
        // With no network, a click only shows the af_net_disable toast and creates no state.
        network(-1);
        helper.handleDownloadClick(game, starWar, bar, label);
        assertEquals(game.getString(R.string.af_net_disable), ShadowToast.getTextOfLatestToast());
        assertNull(starWar.getDownloadState());

        network(ConnectivityManager.TYPE_MOBILE);
        // On mobile data nothing starts until the confirm dialog's positive button is clicked; the
        // stub serves 65536 bytes for this item.
        helper.handleDownloadClick(game, starWar, bar, label);
        assertNull(starWar.getDownloadState());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.await(() -> has(starWar, DownloadState.DONE));
        assertEquals(65536, starWar.getDownloadState().getDownloadedSize());

        network(ConnectivityManager.TYPE_WIFI);
        DownloadItem blockPop = item(1);
        // On Wi-Fi the download starts without a dialog.
        helper.handleDownloadClick(game, blockPop, bar, label);
        TestEnv.await(() -> has(blockPop, DownloadState.DONE));
        // Clicking a finished item opens the installer with the APK MIME type and the state's apk
        // path.
        helper.handleDownloadClick(game, blockPop, bar, label);
        Intent installer = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(blockPop.getDownloadState().getApkPath(), installer.getData().getPath());

        // With blockpop installed and a launcher activity registered, a click on an item with no
        // state starts that activity.
        install("com.example.blockpop", "1.0.4");
        ComponentName main = new ComponentName("com.example.blockpop", "com.example.blockpop.Main");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(main, launcher);
        helper.handleDownloadClick(game, new DownloadItem(game, games.getJSONObject(1)) {
            @Override
            public DownloadState getDownloadState() {
                return null;
            }
        }, bar, label);
        assertEquals(main, shadowOf(game).getNextStartedActivity().getComponent());
    }

    @Test
    public void loadingPausesAndPausedOrFailedStartsAgain() throws Exception {
        // Holds the slow server mid-response until released.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // Announces 1 MiB but sends only 8192 bytes before waiting; the catch covers the app
            // closing the connection.
            exchange.sendResponseHeaders(200, 1 << 20);
            OutputStream out = exchange.getResponseBody();
            try {
                out.write(new byte[8192]);
                out.flush();
                release.await();
                out.write(new byte[(1 << 20) - 8192]);
            } catch (IOException | InterruptedException stopped) {
                // the app stopped reading
            }
            exchange.close();
        });
        slow.start();
        network(ConnectivityManager.TYPE_WIFI);
        DownloadItem item = new DownloadItem(game, new JSONObject().put("package_name", "com.example.slow")
                .put("url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.apk").put("file_name", "slow.apk"));
        helper.handleDownloadClick(game, item, bar, label);
        // Waits for exactly 8192 bytes; 8192 of 1048576 shows as "0.0M/1.0M".
        TestEnv.await(() -> has(item, DownloadState.LOADING) && item.getDownloadState().getDownloadedSize() == 8192);
        assertEquals("0.0M/1.0M", show(item));
        assertEquals(1 << 20, bar.getMax());
        DownloadState paused = item.getDownloadState();
        // A click while loading pauses; the latch is released afterwards and the old state object
        // is watched until it reaches PAUSE.
        helper.handleDownloadClick(game, item, bar, label);
        release.countDown();
        TestEnv.await(() -> paused.getStatus() == DownloadState.PAUSE);
        // A click on a paused item starts a new task with a new id; the latch is already open, so
        // this request gets the full body and finishes.
        helper.handleDownloadClick(game, item, bar, label);
        assertNotEquals(paused.getTaskId(), item.getDownloadState().getTaskId());
        TestEnv.await(() -> has(item, DownloadState.DONE));
        slow.stop(0);

        // The stub has no such file, so the download ends in FAILURE, and a click then starts a
        // new task.
        DownloadItem missing = new DownloadItem(game, new JSONObject().put("package_name", "com.example.none")
                .put("url", TestEnv.server.baseUrl() + "files/none.apk").put("file_name", "none.apk"));
        helper.handleDownloadClick(game, missing, bar, label);
        TestEnv.await(() -> has(missing, DownloadState.FAILURE));
        DownloadState failed = missing.getDownloadState();
        helper.handleDownloadClick(game, missing, bar, label);
        assertNotEquals(failed.getTaskId(), missing.getDownloadState().getTaskId());
    }
}
