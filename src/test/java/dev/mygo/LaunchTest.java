/*
 * Boots MyGoActivity the normal way and checks three start-up effects: the shared root view is
 * attached, the resource folder with its .version stamp and README.txt is unpacked under the files
 * directory, and each of four native modules answers its constructor without a not-loaded error.
 */
package dev.mygo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.bridge.AppBridge;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /** The activity starts, the root is on screen, resources are installed and the modules load. */
    @Test
    public void startsWithRootResourcesAndModules() throws Exception {
        MyGoActivity activity = Robolectric.buildActivity(MyGoActivity.class).setup().get();
        // Runs the work posted to the main thread so the root has been attached before its parent
        // is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AppBridge.INSTANCE.getRoot().getParent());

        File resources = new File(activity.getFilesDir(), "mygo-resources");
        File stamp = new File(resources, ".version");
        // Resources are installed off the main thread, so this waits up to 400 × 50 ms = 20 s for
        // the stamp to appear.
        for (int i = 0; i < 400 && !stamp.exists(); i++) Thread.sleep(50);
        assertTrue(stamp.exists());
        assertTrue(new File(resources, "README.txt").exists());

        for (String module : new String[]{"droidnsd", "droidscan", "droidtv", "droidvpn"}) {
            byte[] answer = Native.invoke(module, "new_" + module, 0L, new byte[0], 0L);
            // Passes unless the answer looks like an error record (first byte 1) whose text says
            // "not loaded"; note that an answer of exactly 8 bytes starting with 1 also fails.
            assertTrue(module, answer.length < 8 || answer[0] != 1 || answer.length > 8 && !new String(answer).contains("not loaded"));
        }
    }
}
