package calnoren.niustore;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import calnoren.niustore.commons.SharedPreferenceUtil;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.ui.LoginActivity;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.StartupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Jobs 1 and 2: the start and logging in. */
public class StartLoginTest extends AppTest {

    @Test
    public void startWithoutSavedLoginOpensLogin() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        next(LoginActivity.class);
    }

    @Test
    public void startWithSavedLoginOpensMain() {
        startLoggedIn();
    }

    @Test
    public void loginSavesCredentialsAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        ((Button) login.findViewById(R.id.login_loginbutton)).performClick();
        next(MainActivity.class);
        assertEquals("13800000000", SharedPreferenceUtil.getString(login, "login_info", null));
        assertEquals(Utils.getMD5Pass("123456"), SharedPreferenceUtil.getString(login, "login_pwd", null));
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        ((Button) login.findViewById(R.id.login_loginbutton)).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.error10102info_login), ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
