/*
 * Drives the app on Robolectric's main looper rather than in real time. Each 100 ms step runs the
 * tasks that are due, and then any explicit activity intent the app fired replaces the current
 * controller. The controller helper turns such an intent into an activity that is created,
 * started, resumed and made visible by setup(). The last decor view is drawn into a bitmap for the
 * screenshot, which needs the native graphics mode declared on the class.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as the README says: the manifest's launcher activity, the clock
 * advanced in steps, each activity the app starts started as the system would (the one before paused),
 * then prints the activity on screen and writes its screenshot (start.png in the build directory).
 * Run with: mvn test -Dtest=StartApp [-Dstart.seconds=6]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Both run before the launch intent is built, so the launcher activity is created only
        // after them.
        packs.PacksServer.start();
        media.DeviceMediaStore.install();
        Application app = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher activity this is null, and controller fails on it
        // with a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> current = controller(launch);
        System.out.println("START: " + current.get().getClass().getName());
        // The default of 6 gives 60 steps of 100 ms; a value of 0 skips the loop and shoots the
        // launcher activity itself.
        int seconds = Integer.getInteger("start.seconds", 6);
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each call takes one intent off the queue of started activities, so a second intent
            // fired in the same step is handled in the next step.
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent with no component names no class for controller to load, so it is taken
            // off the queue and dropped.
            if (next != null && next.getComponent() != null) {
                // The old activity is only paused and stopped, never destroyed, so it stays alive
                // behind the new one.
                current.pause().stop();
                current = controller(next);
                System.out.println("START: " + current.get().getClass().getName());
            }
        }
        Activity shown = current.get();
        System.out.println("ON SCREEN: " + shown.getClass().getName());
        View root = shown.getWindow().getDecorView();
        // A view that was never laid out measures 0; a 1080 by 1920 canvas is used in that case.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The start.png property overrides the path; a relative path resolves against the working
        // directory, which must already hold that folder.
        File out = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("SCREENSHOT: " + out);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        // Throws ClassNotFoundException when the named class is not on the test classpath; the
        // cast itself is not checked.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
