/*
 * Robolectric tests that drive the register, find-password and change-password screens through
 * their views, then check what the server holds by posting actions straight to its /OpenApi
 * endpoint. The view helpers type and click set text and perform clicks, and click also runs the
 * main looper. sendCode taps the code button and reads back the code server.lastCode recorded. On
 * the network side, post builds an {action, params, reqEntry} JSON body, apiRaw turns name/value
 * pairs into params, and api also asserts success and unwraps retData. Each test takes its own
 * phone numbers from freshPhone so the accounts it creates stay apart.
 */
package calnoren.niustore;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Constants;
import calnoren.niustore.commons.SharedPreferenceUtil;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.ui.FindPasswordActivity;
import calnoren.niustore.ui.LoginActivity;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.ModiPasswordActivity;
import calnoren.niustore.ui.RegisterActivity;
import calnoren.niustore.ui.SelectPictureActivity;
import calnoren.niustore.ui.StartupActivity;
import calnoren.niustore.ui.UserGuidDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 to 5: registering, resetting a forgotten password, changing the password. */
public class AccountTest extends AppTest {

    /** The salesman's phone in stubs/store-data.json (step one of registering). */
    private static final String SALESMAN = "13900000000";

    /**
     * Starting from nanoTime modulo 10,000,000 puts each run's numbers at a different point;
     * freshPhone then counts up from here.
     */
    private static long seq = System.nanoTime() % 10000000L;

    @Test
    public void registerInThreeStepsThenLogIn() throws Exception {
        String phone = freshPhone();
        setLocation(30.27, 120.15);
        // The login screen is kept: after registration the test returns to this same instance to
        // log in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegist).performClick();
        // next takes the RegisterActivity that the register link started.
        RegisterActivity reg = next(RegisterActivity.class);
        // 首次注册时申请定位权限，允许后取店铺位置
        String[] asked = shadowOf(reg).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Granting on the application before the callback means any later permission check by the
        // screen also succeeds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        reg.onRequestPermissionsResult(Constants.ACCESS_FINE_LOCATION_CODE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // 第一步：业务员手机号和验证码，获取后按钮倒计时
        type(reg, R.id.etSalesPhone, SALESMAN);
        String code = sendCode(reg, SALESMAN);
        Button getNo = reg.findViewById(R.id.btnGetNo);
        // Right after the request the button is disabled and shows the countdown text.
        assertFalse(getNo.isEnabled());
        assertTrue(getNo.getText().toString().endsWith("秒后重新获取"));
        type(reg, R.id.etVailNo, code);
        click(reg, R.id.btnNext);
        // Step two is recognised by its agreement link appearing; the same view ids are then
        // reused for the user's own phone and code.
        waitUntil(() -> reg.findViewById(R.id.tvUserGuid) != null);

        // 第二步：本人手机号、验证码、密码，查看用户协议
        type(reg, R.id.etSalesPhone, phone);
        type(reg, R.id.etVailNo, sendCode(reg, phone));
        type(reg, R.id.etPassword, "abc123");
        click(reg, R.id.tvUserGuid);
        // The agreement dialog is whatever dialog was shown last; agreeing must close it.
        UserGuidDialog guide = (UserGuidDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.btnUserGuidAgree).performClick();
        assertFalse(guide.isShowing());
        click(reg, R.id.btnNext);
        waitUntil(() -> reg.findViewById(R.id.btnRegiste) != null);

        // 第三步：店铺信息，店铺照片经 SelectPictureActivity 从相册选出并上传
        type(reg, R.id.etUsername, "李四");
        type(reg, R.id.etShopName, "李记超市");
        type(reg, R.id.etLicense, "91330100MA27XK5678");
        click(reg, R.id.btnUpload);
        ShadowActivity.IntentForResult select = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(SelectPictureActivity.class.getName(), select.intent.getComponent().getClassName());
        // The picker is built from the very intent the register screen started, so it gets
        // whatever extras that intent carries.
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, select.intent).setup().get();
        click(picker, R.id.btnPickPhoto);
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        byte[] picture = pictureBytes();
        // The gallery pick is simulated by writing the PNG to the cache directory and answering
        // with its file Uri.
        File chosen = new File(reg.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            out.write(picture);
        }
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        // Picking finishes the picker, which by then has set the result forwarded below.
        assertTrue(picker.isFinishing());
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are handed to the register screen by hand.
        shadowOf(reg).receiveResult(select.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload has finished once the text_picture_upload toast appears.
        waitUntil(() -> reg.getString(R.string.text_picture_upload).equals(ShadowToast.getTextOfLatestToast()));
        click(reg, R.id.btnRegiste);
        waitUntil(reg::isFinishing);
        assertEquals(reg.getString(R.string.text_register_success), ShadowToast.getTextOfLatestToast());

        // 新用户登录；店铺、业务员和照片已在服务器上，店铺位置随注册数据提交
        // （上面已答复的选图和相册 intent 先从队列中取走）
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, "abc123");
        click(login, R.id.login_loginbutton);
        next(MainActivity.class);
        // Passwords are posted as Utils.getMD5Pass hashes; the uid from the login answer keys the
        // getConsumer lookup.
        JsonObject user = api("login", "username", phone, "password", Utils.getMD5Pass("abc123"));
        JsonObject consumer = api("getConsumer", "uid", user.get("uid").getAsString());
        assertEquals("李记超市", consumer.get("name").getAsString());
        assertEquals("91330100MA27XK5678", consumer.get("licenseNo").getAsString());
        assertEquals(SALESMAN, consumer.get("areaStaffPhone").getAsString());
        // The stored picture is fetched from the URL the server returns and must equal the
        // uploaded PNG byte for byte.
        assertArrayEquals(picture, download(consumer.get("picture").getAsString()));
        // The coordinates given to setLocation come back as the strings registData holds.
        assertEquals("30.27", AppCache.getInstance().registData.getAddrLat());
        assertEquals("120.15", AppCache.getInstance().registData.getAddrLng());
    }

    @Test
    public void registerRefusesWrongCodeBadPasswordAndTakenPhone() {
        // Built directly, without the login screen and without any location permission granted.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.etSalesPhone, SALESMAN);
        type(reg, R.id.etVailNo, sendCode(reg, SALESMAN));
        click(reg, R.id.btnNext);
        waitUntil(() -> reg.findViewById(R.id.tvUserGuid) != null);

        // 已注册的手机号取不到验证码；120 秒倒计时结束后可以重新获取
        type(reg, R.id.etSalesPhone, "13800000000");
        sendCode(reg, "13800000000");
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        Button getNo = reg.findViewById(R.id.btnGetNo);
        assertFalse(getNo.isEnabled());
        // Advancing the main looper clock by the full 120 seconds runs the countdown to its end.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertTrue(getNo.isEnabled());
        assertEquals(reg.getString(R.string.text_get_vailcode_short), getNo.getText().toString());

        String phone = freshPhone();
        type(reg, R.id.etSalesPhone, phone);
        String code = sendCode(reg, phone);
        // Whatever code the server sent, this picks a six-digit value that differs from it.
        type(reg, R.id.etVailNo, code.equals("000000") ? "111111" : "000000");
        // This password is refused on the device with text_chk_pwd before any request; "abc123"
        // passes the same check.
        type(reg, R.id.etPassword, "abc-12");
        click(reg, R.id.btnNext);
        assertEquals(reg.getString(R.string.text_chk_pwd), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etPassword, "abc123");
        // As the assertions show, the agreement box starts checked: the first tap clears it and
        // blocks the next step, and the second tap sets it again.
        click(reg, R.id.llCheck);
        click(reg, R.id.btnNext);
        assertEquals(reg.getString(R.string.text_chk_checked), ShadowToast.getTextOfLatestToast());
        click(reg, R.id.llCheck);
        click(reg, R.id.btnNext);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen on step two.
        assertNotNull(reg.findViewById(R.id.tvUserGuid));

        // 验证通过后，没有上传照片不能注册
        type(reg, R.id.etVailNo, code);
        click(reg, R.id.btnNext);
        waitUntil(() -> reg.findViewById(R.id.btnRegiste) != null);
        type(reg, R.id.etUsername, "李四");
        type(reg, R.id.etShopName, "李记超市");
        type(reg, R.id.etLicense, "91330100MA27");
        click(reg, R.id.btnRegiste);
        // The shorter licence number is refused with text_input_license_no2, while the
        // 18-character one passes on to the picture check.
        assertEquals(reg.getString(R.string.text_input_license_no2), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etLicense, "91330100MA27XK5678");
        click(reg, R.id.btnRegiste);
        assertEquals(reg.getString(R.string.text_warn_picture_upload), ShadowToast.getTextOfLatestToast());
        // Nothing was registered, so a login for this phone is refused with errCode 10101.
        assertEquals("10101", apiRaw("login", "username", phone, "password", Utils.getMD5Pass("abc123"))
                .get("errCode").getAsString());
    }

    @Test
    public void shopPictureFromCameraAfterPermission() throws Exception {
        // Built without a caller, so only the result it sets is checked, not its delivery.
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class).setup().get();
        click(picker, R.id.btnTakePhoto);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(picker).getLastRequestedPermission().requestedPermissions);
        // The denial is fed straight into the callback, and the screen must answer with
        // text_select_no_camera.
        picker.onRequestPermissionsResult(Constants.REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(picker.getString(R.string.text_select_no_camera), ShadowToast.getTextOfLatestToast());

        // With the permission already granted, the second tap goes straight to the camera intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(picker, R.id.btnTakePhoto);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // 交给相机的是 content:// 地址：file:// 地址离开本应用时系统会拒绝（FileUriExposedException）
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        byte[] picture = pictureBytes();
        // 相机把照片写进这个地址背后的文件
        File photo = new File(picker.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(picture);
        }
        // The camera writes to EXTRA_OUTPUT, so its result carries no data intent.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        // The picker answers with result code 2000 and a picturePaths extra naming a file that
        // holds the captured bytes.
        assertEquals(2000, shadowOf(picker).getResultCode());
        assertArrayEquals(picture, read(new FileInputStream(shadowOf(picker).getResultIntent().getStringExtra("picturePaths"))));
    }

    @Test
    public void resetForgottenPasswordFromLogin() {
        String phone = newUser("abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.restPassword).performClick();
        // A controller is taken rather than the activity so the screen can be paused and resumed
        // below.
        ActivityController<FindPasswordActivity> screen = nextController(FindPasswordActivity.class);
        FindPasswordActivity find = screen.get();
        type(find, R.id.etSalesPhone, phone);
        String code = sendCode(find, phone);
        screen.pause().resume();   // the code read in the messages app
        type(find, R.id.etVailNo, code);
        type(find, R.id.etNewPwd, "xyz789");
        type(find, R.id.etConfirmNewPwd, "xyz789");
        click(find, R.id.btnNext);
        // The reset is done once the screen finishes itself.
        waitUntil(find::isFinishing);
        assertEquals(find.getString(R.string.text_find_pwd_success), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, "abc123");
        click(login, R.id.login_loginbutton);
        // The login answer arrives asynchronously, so the old-password refusal is awaited rather
        // than asserted at once.
        waitUntil(() -> login.getString(R.string.error10102info_login).equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_password, "xyz789");
        click(login, R.id.login_loginbutton);
        // Only the new password opens MainActivity.
        next(MainActivity.class);
    }

    @Test
    public void resetRefusesMismatchUnknownPhoneAndWrongCode() {
        String phone = newUser("abc123");
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        String unknown = freshPhone();
        type(find, R.id.etSalesPhone, unknown);
        // No code is recorded for a phone the server does not know, so sendCode returns null.
        assertEquals(null, sendCode(find, unknown));
        assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());

        type(find, R.id.etSalesPhone, phone);
        String code = sendCode(find, phone);
        type(find, R.id.etVailNo, code);
        type(find, R.id.etNewPwd, "xyz789");
        type(find, R.id.etConfirmNewPwd, "xyz780");
        click(find, R.id.btnNext);
        assertEquals(find.getString(R.string.msg_double_pwd_diff), ShadowToast.getTextOfLatestToast());
        // After a mismatch the new-password field is empty, so it is typed again below.
        assertEquals("", ((EditText) find.findViewById(R.id.etNewPwd)).getText().toString());

        type(find, R.id.etVailNo, code.equals("000000") ? "111111" : "000000");
        type(find, R.id.etNewPwd, "xyz789");
        type(find, R.id.etConfirmNewPwd, "xyz789");
        click(find, R.id.btnNext);
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(find.isFinishing());
        // The refused reset leaves the password unchanged: logging in with the new one gives
        // errCode 10102.
        assertEquals("10102", apiRaw("login", "username", phone, "password", Utils.getMD5Pass("xyz789"))
                .get("errCode").getAsString());
    }

    @Test
    public void changePasswordFromMyTab() {
        String phone = newUser("abc123");
        Context app = RuntimeEnvironment.getApplication();
        // With saved credentials (phone plus MD5 password), StartupActivity goes on to
        // MainActivity, as next asserts.
        SharedPreferenceUtil.putString(app, "login_info", phone);
        SharedPreferenceUtil.putString(app, "login_pwd", Utils.getMD5Pass("abc123"));
        Robolectric.buildActivity(StartupActivity.class).setup();
        MainActivity main = next(MainActivity.class);
        click(main, R.id.re_home_my);
        // The My tab has loaded the account once tvLogin shows the phone.
        waitUntil(() -> phone.equals(((TextView) main.findViewById(R.id.tvLogin)).getText().toString()));
        click(main, R.id.rlModiPwd);
        ModiPasswordActivity modi = next(ModiPasswordActivity.class);

        // 原密码错误：显示服务器的提示，密码不变
        type(modi, R.id.etOldPwd, "abc124");
        type(modi, R.id.etNewPwd, "new456");
        type(modi, R.id.etConfirmNewPwd, "new456");
        click(modi, R.id.btnNext);
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modi.isFinishing());

        type(modi, R.id.etOldPwd, "abc123");
        click(modi, R.id.btnNext);
        // Success finishes the screen and shows text_find_pwd_success, the same toast the reset
        // uses.
        waitUntil(modi::isFinishing);
        assertEquals(modi.getString(R.string.text_find_pwd_success), ShadowToast.getTextOfLatestToast());
        // Afterwards the server refuses the old password and accepts the new one.
        assertEquals("10102", apiRaw("login", "username", phone, "password", Utils.getMD5Pass("abc123"))
                .get("errCode").getAsString());
        assertTrue(apiRaw("login", "username", phone, "password", Utils.getMD5Pass("new456"))
                .get("result").getAsBoolean());
    }

    @Test
    public void changePasswordRefusesMismatchAndBadFormat() {
        // Both refusals come from checks on the device, so no login or server answer is needed.
        ModiPasswordActivity modi = Robolectric.buildActivity(ModiPasswordActivity.class).setup().get();
        type(modi, R.id.etOldPwd, "abc123");
        type(modi, R.id.etNewPwd, "new456");
        type(modi, R.id.etConfirmNewPwd, "new457");
        click(modi, R.id.btnNext);
        assertEquals(modi.getString(R.string.msg_double_pwd_diff), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) modi.findViewById(R.id.etConfirmNewPwd)).getText().toString());
        type(modi, R.id.etNewPwd, "new4");
        type(modi, R.id.etConfirmNewPwd, "new4");
        click(modi, R.id.btnNext);
        // Four characters are refused with text_chk_pwd, where six characters passed.
        assertEquals(modi.getString(R.string.text_chk_pwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChangeWithoutAnAnswerClosesTheLoadingOfItsScreen() {
        Robolectric.buildActivity(FindPasswordActivity.class).setup();   // gets the register service first
        ModiPasswordActivity modi = Robolectric.buildActivity(ModiPasswordActivity.class).setup().get();
        // Requests now go to a port with nothing listening, so the change request fails. The
        // screen must then show FAILED, and CartTest.loading() must be false.
        pointAt(closedPort());
        type(modi, R.id.etOldPwd, "abc123");
        type(modi, R.id.etNewPwd, "new456");
        type(modi, R.id.etConfirmNewPwd, "new456");
        click(modi, R.id.btnNext);
        waitUntil(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CartTest.loading());
    }

    // ---------------------------------------------------------------- helpers

    private static String freshPhone() {
        // Eleven digits in all: seq 1234567 formats as 01234567, giving 13701234567.
        return "137" + String.format("%08d", (seq++) % 100000000L);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "get code" and waits for the answer; returns the code the SMS stand-in sent to phone. */
    private static String sendCode(Activity a, String phone) {
        click(a, R.id.btnGetNo);
        // The request is over once the latest dialog is no longer showing.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return server.lastCode(phone);
    }

    /** The shop's position as the device's location service reports it. */
    private static void setLocation(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling GPS and setting a last known fix lets the app read a position without waiting
        // for an update.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static byte[] pictureBytes() {
        // A small solid PNG, so uploads and camera results can be compared byte for byte.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3333);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A new user on the stand-in, registered through its actions; returns the phone. */
    private static String newUser(String password) {
        String phone = freshPhone();
        // A code is requested and checked for the phone before the register action posts the
        // account as reqEntry.
        api("getVcode", "phone", phone, "register", "true");
        api("checkVcode", "phone", phone, "vcode", server.lastCode(phone));
        JsonObject entry = new JsonObject();
        entry.addProperty("username", phone);
        entry.addProperty("password", Utils.getMD5Pass(password));
        entry.addProperty("name", "测试店");
        entry.addProperty("rid", "31");
        post("register", new JsonObject(), entry);
        return phone;
    }

    /** retData of an action that must succeed. */
    private static JsonObject api(String action, String... kv) {
        JsonObject answer = apiRaw(action, kv);
        // The whole answer is used as the failure message, so a refusal shows its errCode.
        assertTrue(answer.toString(), answer.get("result").getAsBoolean());
        return answer.getAsJsonObject("retData");
    }

    private static JsonObject apiRaw(String action, String... kv) {
        JsonObject params = new JsonObject();
        // kv holds name, value pairs; an odd count throws on the last name.
        for (int i = 0; i < kv.length; i += 2) params.addProperty(kv[i], kv[i + 1]);
        return post(action, params, null);
    }

    private static JsonObject post(String action, JsonObject params, JsonObject entry) {
        JsonObject req = new JsonObject();
        req.addProperty("action", action);
        req.add("params", params);
        if (entry != null) req.add("reqEntry", entry);
        try {
            // setDoOutput makes HttpURLConnection send a POST carrying the JSON body.
            HttpURLConnection c = (HttpURLConnection) new URL(server.getDomain() + "/OpenApi").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(req.toString().getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseString(new String(read(c.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            // IOException becomes AssertionError, so callers need no throws clause and a dead
            // connection fails the test.
            throw new AssertionError(e);
        }
    }

    private static byte[] download(String url) throws java.io.IOException {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read reports end of stream, then closes the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
