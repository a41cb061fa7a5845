/*
 * Robolectric tests of AppUtils: clipboard text, map to JSON and back, saving bitmaps by file
 * extension, plus inflating PlatformConfig's splash layout. Each test runs after a fresh TestEnv
 * and a started game.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.LayoutInflater;

import com.yjwy.novas.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Before
    public void startGame() throws Exception {
        TestEnv.reset();
        TestEnv.startGame();
    }

    @Test
    public void clipboardGivesBackWhatWasSet() {
        // An empty clipboard gives "" rather than null.
        assertEquals("", AppUtils.getClipText());
        AppUtils.setClipText("邀请码 A1B2");
        assertEquals("邀请码 A1B2", AppUtils.getClipText());
    }

    @Test
    public void mapTravelsAsJsonAndInvalidJsonGivesAnEmptyMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("roleId", "r1");
        map.put("name", "星");
        // A map survives the trip to JSON and back; a null map gives "{}", and text that is not
        // JSON gives an empty map.
        assertEquals(map, AppUtils.JSONStringToHashMap(AppUtils.HashMapToJSONString(map)));
        assertEquals("{}", AppUtils.HashMapToJSONString(null));
        assertTrue(AppUtils.JSONStringToHashMap("not json").isEmpty());
    }

    @Test
    public void savesPngAndJpgOnly() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The "shots" directory need not exist before the first save.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shots");
        for (String name : new String[]{"a.png", "b.jpg"}) {
            File file = new File(dir, name);
            assertTrue(AppUtils.SaveBitmapTo(bitmap, file.getPath()));
            assertTrue(file.length() > 0);
        }
        assertTrue("an existing file is written again", AppUtils.SaveBitmapTo(bitmap, new File(dir, "a.png").getPath()));
        // A ".jpeg" name is refused and no file is left behind.
        assertFalse(AppUtils.SaveBitmapTo(bitmap, new File(dir, "c.jpeg").getPath()));
        assertFalse(new File(dir, "c.jpeg").exists());
    }

    @Test
    public void splashLayoutInflates() {
        // Inflates with a null root; the test checks only that a view comes back.
        assertNotNull(LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(PlatformConfig.getLayoutSplash(), null));
    }
}
