/*
 * Robolectric tests of the startup screen's routing (saved login, version check, forced update
 * download) and of the login screen, run against the store server held by the AppTest base.
 * Results are read through the inherited next and waitUntil helpers, Robolectric's
 * started-activity queue, and its dialog and toast shadows.
 */
package calnoren.niustore;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import calnoren.niustore.commons.Constants;
import calnoren.niustore.commons.SharedPreferenceUtil;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.ui.LoginActivity;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.StartupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the start and logging in. */
public class StartLoginTest extends AppTest {

    @Test
    public void startWithoutSavedLoginOpensLogin() {
        // Robolectric gives each test a fresh application, so no login is saved here.
        Robolectric.buildActivity(StartupActivity.class).setup();
        next(LoginActivity.class);
    }

    @Test
    public void startWithSavedLoginOpensMain() {
        startLoggedIn();
    }

    @Test
    public void savedLoginThatFailsIsForgottenAndOpensLogin() {
        // Uses the same preference keys that loginSavesCredentialsAndOpensMain shows LoginActivity
        // writing, with a password the server is expected to refuse.
        SharedPreferenceUtil.putString(RuntimeEnvironment.getApplication(), "login_info", "13800000000");
        SharedPreferenceUtil.putString(RuntimeEnvironment.getApplication(), "login_pwd", Utils.getMD5Pass("000000"));
        Robolectric.buildActivity(StartupActivity.class).setup();
        next(LoginActivity.class);
        // Only the password key is checked as cleared; the saved phone may stay.
        assertNull(SharedPreferenceUtil.getString(RuntimeEnvironment.getApplication(), "login_pwd", null));
    }

    @Test
    public void newerVersionAsksToUpdateAndLaterGoesOn() {
        // The released version is raised but the forced one is not, so the dialog is expected to
        // offer a negative (later) button; pressing it must still lead on to login.
        server.setVersions("1.0.1", "1.0.0");
        try {
            Robolectric.buildActivity(StartupActivity.class).setup();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            next(LoginActivity.class);
        } finally {
            // The finally block puts both versions back to 1.0.0 even when an assertion fails, so
            // later uses of the server see the default.
            server.setVersions("1.0.0", "1.0.0");
        }
    }

    @Test
    public void updateNowDownloadsTheApkAndHandsItToTheInstaller() {
        // With the forced version raised as well, the update is meant to be mandatory.
        server.setVersions("1.1.0", "1.1.0");
        try {
            StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            // The expression yields null only when the negative button's text is empty; otherwise
            // "later" is the non-null value that fails the assert.
            assertNull("a forced update offers no later", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length() == 0 ? null : "later");
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // There is no system permission dialog here: Robolectric records the request, and the
            // grant is then delivered by calling onRequestPermissionsResult directly.
            waitUntil(() -> shadowOf(startup).getLastRequestedPermission() != null);
            assertEquals(Constants.REQUEST_EXTERNAL_STORAGE, shadowOf(startup).getLastRequestedPermission().requestCode);
            startup.onRequestPermissionsResult(Constants.REQUEST_EXTERNAL_STORAGE,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            // A one-element array lets the lambda store the intent it found, because lambdas can
            // only capture effectively final locals.
            Intent[] install = new Intent[1];
            // getNextStartedActivity removes each intent it returns, so any other started intents
            // are dropped while polling for the ACTION_VIEW one.
            waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    && Intent.ACTION_VIEW.equals(install[0].getAction()));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The installer must receive a content URI from the app's FileProvider authority, not
            // a file path.
            assertTrue(install[0].getData().toString().startsWith("content://calnoren.niustore.fileprovider/"));
            File apk = new File(startup.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "niustore.apk");
            // A non-empty file in the app's external Downloads folder shows the APK bytes were
            // written.
            assertTrue(apk.length() > 0);
        } finally {
            server.setVersions("1.0.0", "1.0.0");
        }
    }

    @Test
    public void loginSavesCredentialsAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        ((Button) login.findViewById(R.id.login_loginbutton)).performClick();
        next(MainActivity.class);
        // The phone is saved as typed, while the password is saved only as its Utils.getMD5Pass
        // hash.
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
        // The toast must match the app's own error10102info_login string resource.
        assertEquals(login.getString(R.string.error10102info_login), ShadowToast.getTextOfLatestToast());
        // An empty started-activity queue shows the app stayed on the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
