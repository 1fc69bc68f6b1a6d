/*
 * Starts the app from its manifest launcher activity under Robolectric and follows each activity
 * it opens, printing every screen's visible texts. For each screen, the main looper is idled until
 * a new start intent turns up or 5 seconds pass. The walk ends when no explicit activity starts,
 * and the last screen is drawn into a 480x800 PNG. print and collect walk the view tree
 * depth-first to gather each text, or its hint when the text is empty.
 */
package calnoren.niustore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the manifest's launcher activity against the store
 * stand-in, prints each screen it reaches and saves a screenshot of the last one.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("store stand-in: " + server.getDomain());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start and resume, so the first screen is fully shown. Taking the
        // class from the launch intent's component means the test follows whatever activity the
        // manifest marks as launcher.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        while (true) {
            print(screen);
            Intent started = null;
            // Each screen gets five seconds of wall-clock time. Idling in 100 ms steps lets posted
            // and delayed main-thread work run while replies arrive from other threads.
            long end = System.currentTimeMillis() + 5000;
            while (started == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started == null) Thread.sleep(10);
            }
            // The loop ends on a timeout or on an intent with no component, such as an implicit
            // view intent. The screen built last is the one captured.
            if (started == null || started.getComponent() == null) break;
            screen = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        // Measuring and laying out at exactly 480x800 sizes the view tree to the bitmap, so draw
        // fills it; the NATIVE graphics mode on the class is what renders real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
        server.stop();
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen: " + screen.getClass().getSimpleName() + " " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint. An empty field with hint "Phone" is listed as "(Phone)", so
            // hints can be told apart from real text.
            if (text != null && text.length() > 0) texts.add(text.toString());
            else if (hint != null && hint.length() > 0) texts.add("(" + hint + ")");
        }
        // Children are visited in index order, so the list follows the layout order; EditText and
        // Button are caught by the TextView check above.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
