package dev.mygo;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Starts the app as Android would, with the native stand-in from stubs/, and prints what is on
 * screen. The stand-in prints each call that reaches the native side. The normal test run leaves
 * this class out; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        MyGoActivity activity = Robolectric.buildActivity(MyGoActivity.class).setup().get();
        File stamp = new File(activity.getFilesDir(), "mygo-resources/.version");
        for (int i = 0; i < 100 && !stamp.exists(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("On screen:");
        print(activity.getWindow().getDecorView(), "  ");
        System.out.println("Resources installed: " + stamp.exists());
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
            + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
