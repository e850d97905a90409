package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rennono.seller.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the phone. It starts the backend stand-in, then the manifest's
 * application and launcher activity, and follows each activity the app starts for as long as the
 * app moves on by itself, printing each screen's class and saving its screenshot under
 * target/screens/. Run by the README's start command (mvn test -Dtest=Start); plain mvn test
 * does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        System.out.println("backend stand-in on port " + Backend.start() + ", log " + Backend.LOG);
        Application application = RuntimeEnvironment.getApplication();
        Phone.createProviders();
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int step = 1; ; step++) {
            settle();
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File screen = new File(screens, step + "_" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(screen)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + step + ": " + activity.getClass().getName() + " -> " + screen);
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    /**
     * Lets the screen's timers run and its requests come back, as the phone's time passes.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
    }
}
