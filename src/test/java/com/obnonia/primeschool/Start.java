/*
 * Runs the app under Robolectric the way a launcher would and follows the chain of activities it
 * starts. main runs the single JUnit test and turns its outcome into the process exit code. start
 * opens LoadingActivity, then loops: it prints the current activity's name, draws its window to a
 * PNG, advances the main looper five seconds, and builds whichever activity was started next. The
 * loop ends when nothing new was started.
 */
package com.obnonia.primeschool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obnonia.primeschool.view.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): does the host's part and no more. It launches LoadingActivity as the
 * launcher would, lets the clock run so that its timer and the database copy finish, follows each
 * activity the app opens, prints its name and saves a screenshot under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        // Failures are only printed here; the exit code below is what a calling script checks.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        for (int shown = 1; activity != null; shown++) {
            System.out.println("reached " + activity.getClass().getSimpleName());
            screenshot(activity, shown);
            // Advancing the clock runs delayed tasks posted within those five seconds, such as a
            // splash timer.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The next activity is built from the started intent itself, so its extras reach the
            // new activity.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void screenshot(Activity activity, int index) throws Exception {
        // Runs pending work so the window is up to date before it is drawn.
        ShadowLooper.idleMainLooper();
        View view = activity.getWindow().getDecorView();
        // Clamped to at least 1 px because a zero-sized bitmap cannot be created, e.g. before the
        // decor view is laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The running index keeps files in visiting order and keeps a second visit to the same
        // activity from overwriting the first.
        File file = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file.getPath());
    }
}
