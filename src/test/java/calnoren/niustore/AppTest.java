package calnoren.niustore;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import calnoren.niustore.commons.SQLiteManager;
import calnoren.niustore.commons.SharedPreferenceUtil;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.commons.okhttp.Config;
import calnoren.niustore.stub.StoreServer;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.StartupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the store stand-in, started once in this JVM on a free
 * local port before the app reads its domain.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final StoreServer server;

    static {
        try {
            server = StoreServer.start(0);
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("niustore.domain", server.getDomain());
    }

    /** The support FileProvider keeps its folders across tests, while each test has new ones. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** What the app shows for a request that got no answer (R.string.msg_request_iserr). */
    protected static final String FAILED = "请求失败，请稍后重试";

    /** Points the app at another domain (null: back at the stand-in), as Config reads it. */
    protected static void pointAt(String domain) {
        try {
            Field f = Config.class.getDeclaredField("domain");
            f.setAccessible(true);
            f.set(null, domain == null ? server.getDomain() : domain);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A local address that nothing listens on: requests to it fail at transport level. */
    protected static String closedPort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void backAtTheStandIn() {
        pointAt(null);
    }

    /** SQLiteManager keeps one database helper for the app's life, while each test has a new app and data folder. */
    @Before
    public void openTheDatabaseOfThisTestsApp() {
        ReflectionHelpers.setStaticField(SQLiteManager.class, "instance", null);
        SQLiteManager.getInstance();
    }

    /** Runs the main looper, clock included, until the condition holds (10 seconds at most). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out");
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the app starts, created as Android would create it. */
    protected static <T extends Activity> T next(Class<T> expected) {
        return nextController(expected).get();
    }

    /** As next(), but hands back the controller, to pause and resume the screen under another. */
    protected static <T extends Activity> ActivityController<T> nextController(Class<T> expected) {
        final ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        final Intent[] started = new Intent[1];
        // Intents with no component (a permission request, a picture picked in the gallery) open
        // the system's or another app's screens, not the app's.
        waitUntil(() -> (started[0] = app.getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** Starts the app from its launcher with saved credentials, ending on the main screen. */
    protected static MainActivity startLoggedIn() {
        return startAs("13800000000").get();
    }

    /** Starts the app from its launcher with this user's saved credentials (password 123456). */
    protected static ActivityController<MainActivity> startAs(String phone) {
        SharedPreferenceUtil.putString(org.robolectric.RuntimeEnvironment.getApplication(), "login_info", phone);
        SharedPreferenceUtil.putString(org.robolectric.RuntimeEnvironment.getApplication(), "login_pwd", Utils.getMD5Pass("123456"));
        Robolectric.buildActivity(StartupActivity.class).setup();
        return nextController(MainActivity.class);
    }

    /** The text of the TextView of that id under a view or an activity (id 0: the view itself). */
    protected static String text(Object holder, int id) {
        View v = holder instanceof View ? (id == 0 ? (View) holder : ((View) holder).findViewById(id))
                : ((Activity) holder).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
