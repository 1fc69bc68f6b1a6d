/*
 * Checks MainActivity's My tab for new users made through OrderTest's helpers. It covers the login
 * name, the review state, the tvReviewOrder and tvUnSentOrder badges, the order tabs and rows each
 * opening their screen, the user info, dialling the salesman and logging out. Order states are
 * changed on the test server, and the screen is paused and resumed so the badges are read again.
 */
package calnoren.niustore;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import calnoren.niustore.commons.SharedPreferenceUtil;
import calnoren.niustore.ui.BottleExchangeActivity;
import calnoren.niustore.ui.LoginActivity;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.ManagerAddressListActivity;
import calnoren.niustore.ui.MessageActivity;
import calnoren.niustore.ui.ModiPasswordActivity;
import calnoren.niustore.ui.MoreActivity;
import calnoren.niustore.ui.MyInfoActivity;
import calnoren.niustore.ui.MyOrderActivity;

import static calnoren.niustore.OrderTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the My tab, its badges and the screens its rows open. */
public class MyTabTest extends AppTest {

    @Test
    public void myTabShowsUserAndBadgesAndEachRowOpensItsScreen() {
        // u[0] is the new user's login, which the screens show as the user name and phone number.
        String[] u = newUser();
        long address = OrderTest.address(u, "李四", "北京市");
        OrderTest.order(u, address);
        OrderTest.order(u, address);
        // Two orders stay as placed and one is set to state 1, which gives the badges 2 and 1.
        server.setOrderState(OrderTest.order(u, address), 1);
        MainActivity main = myTab(startAs(u[0]).get());
        waitUntil(() -> u[0].equals(text(main, R.id.tvLogin)) && "2".equals(text(main, R.id.tvReviewOrder))
                && "1".equals(text(main, R.id.tvUnSentOrder)));
        assertEquals("未审核", text(main, R.id.tvValState));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvReviewOrder).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvUnSentOrder).getVisibility());

        // Each pair holds a view id and the ViewPager page that clicking it must open.
        int[][] tabs = {{R.id.tvAllOrder, 0}, {R.id.llAllOrder, 0}, {R.id.llCheckOrder, 1}, {R.id.llWaitSend, 2}, {R.id.llSended, 3}};
        for (int[] tab : tabs) {
            main.findViewById(tab[0]).performClick();
            MyOrderActivity orders = next(MyOrderActivity.class);
            assertEquals(tab[1], ((ViewPager) orders.findViewById(R.id.viewPager)).getCurrentItem());
        }
        // Each pair holds a row id and the screen class it must start; row[1] is cast back without
        // a check.
        Object[][] rows = {{R.id.rlManAddr, ManagerAddressListActivity.class}, {R.id.rlModiPwd, ModiPasswordActivity.class},
                {R.id.rlBottleCap, BottleExchangeActivity.class}, {R.id.rlMessage, MessageActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            next((Class<? extends Activity>) row[1]);
        }
        main.findViewById(R.id.rlMore).performClick();
        assertEquals("V1.0.0", text(next(MoreActivity.class), R.id.tvVersion));

        MyInfoActivity info;
        synchronized (server) {   // the licence tapped before the user data's reply
            main.findViewById(R.id.rlMyInfo).performClick();
            info = next(MyInfoActivity.class);
            info.findViewById(R.id.ivBusiLic).performClick();
        }
        // The test waits for the user data, since the licence tap was made before it arrived.
        waitUntil(() -> !text(info, R.id.tvName).isEmpty());
        // For a login such as 13800000042, substring(7) is "0042" and parseInt gives 42, so the
        // name is 新开小店42 with the leading zeros dropped.
        assertEquals("新开小店" + Integer.parseInt(u[0].substring(7)), text(info, R.id.tvName));
        assertEquals(u[0], text(info, R.id.tvPhoneNum));
        // A new user starts with 0 points.
        assertEquals("0", text(info, R.id.tvIntegral));
        assertEquals("13900000000", text(info, R.id.tvSalesmanNo));
        info.findViewById(R.id.tvSalesmanNo).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());
    }

    @Test
    public void badgesFollowTheOrdersOnReturnAndHideAtZero() {
        String[] u = newUser();
        long id = OrderTest.order(u, OrderTest.address(u, "李四", "北京市"));
        ActivityController<MainActivity> screen = startAs(u[0]);
        MainActivity main = myTab(screen.get());
        waitUntil(() -> "1".equals(text(main, R.id.tvReviewOrder)) && main.findViewById(R.id.tvUnSentOrder).getVisibility() == View.GONE);

        server.setOrderState(id, 1);
        // The pause and resume make the tab read the order counts again.
        screen.pause().resume();
        // The review badge hides once its count falls to zero.
        waitUntil(() -> "1".equals(text(main, R.id.tvUnSentOrder)) && main.findViewById(R.id.tvReviewOrder).getVisibility() == View.GONE);
    }

    @Test
    public void checkedShopShowsChecked() {
        MainActivity main = myTab(startLoggedIn());
        waitUntil(() -> "13800000000".equals(text(main, R.id.tvLogin)));
        // The account startLoggedIn uses shows as checked, while a new user shows 未审核.
        assertEquals("已审核", text(main, R.id.tvValState));
    }

    @Test
    public void logoutInMoreForgetsThePasswordAndOpensLogin() {
        String[] u = newUser();
        MainActivity main = myTab(startAs(u[0]).get());
        main.findViewById(R.id.rlMore).performClick();
        MoreActivity more = next(MoreActivity.class);
        more.findViewById(R.id.btnLogout).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must match exactly, so any extra flag on the login intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertNull(SharedPreferenceUtil.getString(more, "login_pwd", null));
        // Logging out removes the saved password but keeps the saved login, so the login screen
        // can still offer it.
        assertEquals(u[0], SharedPreferenceUtil.getString(more, "login_info", null));
    }

    private static MainActivity myTab(MainActivity main) {
        main.findViewById(R.id.re_home_my).performClick();
        // Idling the main looper runs the work posted by the click, so the tab's views are ready
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
