/*
 * Tests the points mall and the bottle-cap exchange. It covers exchanging a mall goods and finding
 * its order under the all and waiting tabs but not under sent, refusing more copies than the
 * points pay for, adding the cap points the server computes, refusing empty or zero cap counts,
 * and the failure toasts. It also feeds two list adapters directly. Points are read from the test
 * server for USER before and after each action, so each check is a difference rather than a fixed
 * total. The helpers type into a NumberView's dialog, read the info dialog, find a tab's fragment
 * list and search a view tree for a text.
 */
package calnoren.niustore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import calnoren.niustore.adaptor.MyIntegralOrderAdaptor;
import calnoren.niustore.pojo.IntegralOrderBean;
import calnoren.niustore.pojo.IntegralGoods;
import calnoren.niustore.ui.BottleCapActivity;
import calnoren.niustore.ui.BottleExchangeActivity;
import calnoren.niustore.ui.IntegralMallActivity;
import calnoren.niustore.ui.IntegralMallDetailActivity;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.MyIntOradeAllFragment;
import calnoren.niustore.ui.MyIntOradeSentFragment;
import calnoren.niustore.ui.MyIntOradeWaitSendFragment;
import calnoren.niustore.ui.MyIntegralOrderActivity;
import calnoren.niustore.view.NumberView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 16 and 17: the integral mall and bottle caps (BottleCapActivity, reached by no flow, opens). */
public class IntegralTest extends AppTest {

    /**
     * The account startLoggedIn uses, as MyTabTest shows by finding this number in tvLogin.
     */
    private static final String USER = "13800000000";

    @Test
    public void exchangeGoodsFromMallTakesPointsAndShowsUnderMyIntegralOrders() {
        MainActivity main = startLoggedIn();
        long before = server.leftIntegral(USER);
        main.findViewById(R.id.nav_btn_six).performClick();
        IntegralMallActivity mall = next(IntegralMallActivity.class);
        TextView points = mall.findViewById(R.id.tvTotleIntegral);
        ListView goods = mall.findViewById(R.id.listview);
        waitUntil(() -> points.getText().toString().equals(String.valueOf(before))
                && goods.getAdapter().getCount() == 1 + 2);   // banner head, 3 goods two a row
        ViewPager slides = (ViewPager) ((Banner) mall.findViewById(R.id.banner)).getChildAt(0);
        waitUntil(() -> slides.getAdapter() != null);           // the ads come in their own reply
        assertEquals(2, slides.getAdapter().getCount());       // the two location-02 ads

        // Populating the items lays out the rows so that find can walk their views.
        shadowOf(goods).populateItems();
        // find returns the TextView that holds the goods name, and clicking it is what opens the
        // detail checked next.
        find(goods, "不锈钢开瓶器").performClick();
        IntegralMallDetailActivity detail = next(IntegralMallDetailActivity.class);
        waitUntil(() -> ((TextView) detail.findViewById(R.id.tvIntegral)).getText().toString().equals("50")
                && ((TextView) detail.findViewById(R.id.tvMyIntegral)).getText().toString().equals(String.valueOf(before)));
        assertEquals("¥9.90", ((TextView) detail.findViewById(R.id.tvCkPrice)).getText().toString());
        detail.findViewById(R.id.btnExchange).performClick();
        waitUntil(() -> "兑换成功".equals(shownInfo()));
        // The server charged exactly 50 points, the cost shown in tvIntegral for one copy.
        assertEquals(before - 50, server.leftIntegral(USER));
        waitUntil(() -> ((TextView) detail.findViewById(R.id.tvMyIntegral)).getText().toString().equals(String.valueOf(before - 50)));

        mall.findViewById(R.id.tvExchange).performClick();
        MyIntegralOrderActivity orders = next(MyIntegralOrderActivity.class);
        TabLayout tabs = orders.findViewById(R.id.tabLayout);
        assertEquals("全部", tabs.getTabAt(0).getText().toString());
        ListView all = orderList(orders, MyIntOradeAllFragment.class);
        ListView waiting = orderList(orders, MyIntOradeWaitSendFragment.class);
        // The two tab lists load on their own, so the test waits until each has rows before laying
        // them out.
        waitUntil(() -> all.getAdapter().getCount() > 0 && waiting.getAdapter().getCount() > 0);
        shadowOf(all).populateItems();
        shadowOf(waiting).populateItems();
        String orderNo = text(all.getChildAt(0), R.id.tvOrderNo);   // newest first
        assertEquals("不锈钢开瓶器", text(all.getChildAt(0), R.id.tvProductName));
        assertEquals("待发货", text(all.getChildAt(0), R.id.tvStat));
        assertEquals("50", text(all.getChildAt(0), R.id.tvTotleIntegral));
        // The same order number heads the waiting tab, so the new order is listed there as well.
        assertEquals(orderNo, text(waiting.getChildAt(0), R.id.tvOrderNo));
        // Selecting the third tab may create its fragment only now, which is why orderList waits
        // for the fragment and its view.
        tabs.getTabAt(2).select();
        ListView sent = orderList(orders, MyIntOradeSentFragment.class);
        // Waits until no dialog is showing before the sent tab's rows are laid out and read.
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(sent).populateItems();
        // find returns null because no view in the sent list carries the new order number.
        assertNull(find(sent, orderNo));
    }

    /**
     * Builds a row straight from the adapter for an order with an empty picture. The name still
     * shows, and state 1 reads 待发货.
     */
    @Test
    public void anIntegralOrderWithoutPictureIsListed() {
        IntegralOrderBean order = new IntegralOrderBean();
        order.setPicture("");
        order.setIntGoodsName("不锈钢开瓶器");
        order.setState(1);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity provides the context, and a null convertView makes the adapter inflate a
        // new row.
        View row = new MyIntegralOrderAdaptor(screen, Collections.singletonList(order)).getView(0, null, new ListView(screen));
        assertEquals("不锈钢开瓶器", text(row, R.id.tvProductName));
        assertEquals("待发货", text(row, R.id.tvStat));
    }

    @Test
    public void exchangeBeyondLeftPointsIsRefused() {
        startLoggedIn();
        long left = server.leftIntegral(USER);
        IntegralMallDetailActivity detail;
        synchronized (server) {   // exchange tapped before the goods detail's reply
            detail = Robolectric.buildActivity(IntegralMallDetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), IntegralMallDetailActivity.class).putExtra("id", 1L))
                    .setup().get();
            detail.findViewById(R.id.btnExchange).performClick();
        }
        // The test waits until both the goods' cost of 200 and the user's own points have arrived
        // before it reads the maximum.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.tvIntegral)).getText().toString().equals("200")
                && !((TextView) detail.findViewById(R.id.tvMyIntegral)).getText().toString().isEmpty());
        // Integer division floors: with 450 points left, the maximum is 450 / 200 = 2 copies, and
        // copies is 3.
        long copies = left / 200 + 1;   // one copy more than the points left pay for
        assertEquals("最多可兑换" + (left / 200) + "份", ((TextView) detail.findViewById(R.id.tvMaxNum)).getText().toString());
        // The dialog closes on the over-large number, so the following tap asks to exchange more
        // than the points allow.
        assertFalse(enterNumber(detail.findViewById(R.id.etNumber), String.valueOf(copies)));
        detail.findViewById(R.id.btnExchange).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("您的积分不足", ShadowToast.getTextOfLatestToast());
        // The refusal leaves the server's points untouched.
        assertEquals(left, server.leftIntegral(USER));
    }

    @Test
    public void bottleCapsFromMyTabAddThePointsTheServerComputes() {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.re_home_my).performClick();
        // The My tab's views may be built later, so rlBottleCap can still be null right after the
        // click.
        waitUntil(() -> main.findViewById(R.id.rlBottleCap) != null);
        main.findViewById(R.id.rlBottleCap).performClick();
        BottleExchangeActivity caps = next(BottleExchangeActivity.class);
        LinearLayout kinds = caps.findViewById(R.id.llTopContain);
        waitUntil(() -> kinds.getChildCount() == 2);
        assertEquals("青岛啤酒瓶盖（每个2积分）", text(kinds.getChildAt(0), R.id.tvName));
        assertEquals("雪花啤酒瓶盖（每个2积分）", text(kinds.getChildAt(1), R.id.tvName));

        // The first kind gets 3 through the input dialog, and the second kind gets 2 through two
        // taps on tvAdd.
        assertFalse(enterNumber(kinds.getChildAt(0).findViewById(R.id.nvQuantity), "3"));
        kinds.getChildAt(1).findViewById(R.id.tvAdd).performClick();
        kinds.getChildAt(1).findViewById(R.id.tvAdd).performClick();
        long before = server.leftIntegral(USER);
        caps.findViewById(R.id.tvSubmit).performClick();
        waitUntil(() -> "兑换成功".equals(shownInfo()));
        // Five caps at 2 points each add 10 points, and the server's total must rise by exactly
        // that.
        assertEquals(before + (3 + 2) * 2, server.leftIntegral(USER));
        waitUntil(caps::isFinishing);   // the screen closes itself two seconds later
    }

    @Test
    public void emptyOrZeroCapsAreNotSubmitted() {
        startLoggedIn();
        BottleExchangeActivity caps = Robolectric.buildActivity(BottleExchangeActivity.class).setup().get();
        LinearLayout kinds = caps.findViewById(R.id.llTopContain);
        waitUntil(() -> kinds.getChildCount() == 2);
        NumberView first = kinds.getChildAt(0).findViewById(R.id.nvQuantity);
        assertTrue(enterNumber(first, ""));                  // an empty entry keeps the input open
        // The empty entry left the dialog open, so it is dismissed by hand before the next entry.
        ShadowDialog.getLatestDialog().dismiss();
        // An empty entry leaves the count at 0 instead of changing it.
        assertEquals(0, first.getCurNumber());
        // The dialog accepts 0 and closes, and it is the submit that refuses the total of zero
        // caps.
        assertFalse(enterNumber(first, "0"));
        long before = server.leftIntegral(USER);
        caps.findViewById(R.id.tvSubmit).performClick();
        assertEquals("请输入要兑换的瓶盖数量", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.leftIntegral(USER));

        BottleCapActivity cap = Robolectric.buildActivity(BottleCapActivity.class).setup().get();
        // BottleCapActivity's back button finishes the screen.
        cap.findViewById(R.id.ivBack).performClick();
        assertTrue(cap.isFinishing());
    }

    @Test
    public void capsWithoutAnAnswerAreShown() {
        startLoggedIn();
        BottleExchangeActivity caps = Robolectric.buildActivity(BottleExchangeActivity.class).setup().get();
        LinearLayout kinds = caps.findViewById(R.id.llTopContain);
        waitUntil(() -> kinds.getChildCount() == 2);
        // The app is pointed at the closed port only after the kinds have loaded, so only the
        // submit fails.
        pointAt(closedPort());
        kinds.getChildAt(1).findViewById(R.id.tvAdd).performClick();
        caps.findViewById(R.id.tvSubmit).performClick();
        waitUntil(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        // The latest toast already reads FAILED, so the second screen's failed load is detected by
        // the toast count rising.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(BottleExchangeActivity.class).setup();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottleCapListShowsTheGoodsItIsHanded() throws Exception {
        BottleCapActivity cap = Robolectric.buildActivity(BottleCapActivity.class).setup().get();
        IntegralGoods tsingtao = new IntegralGoods(), snow = new IntegralGoods();
        tsingtao.setName("青岛啤酒瓶盖");
        snow.setName("雪花啤酒瓶盖");
        // Reads the private field named handler by reflection. If that name changes,
        // getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field field = BottleCapActivity.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(cap);
        handler.sendMessage(handler.obtainMessage(100, java.util.Arrays.asList(tsingtao, snow)));   // the goods loaded
        // Idling the main looper runs the queued message, so the rows exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = cap.findViewById(R.id.llContain);
        assertEquals(2, rows.getChildCount());
        assertEquals("雪花啤酒瓶盖", text(rows.getChildAt(1), R.id.tvProductName));
    }

    /** Types the text into a NumberView's input dialog and confirms; true when the dialog stays open. */
    private static boolean enterNumber(NumberView view, String text) {
        // Tapping tvNumber must open a fresh dialog; otherwise getLatestDialog would return an
        // older one.
        view.findViewById(R.id.tvNumber).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.etNumber)).setText(text);
        input.findViewById(R.id.btnConfirm).performClick();
        return input.isShowing();
    }

    /** The text of the info dialog on show, or null. */
    private static String shownInfo() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields null when no dialog exists, when the latest one is closed, or when it has no
        // tvInfo view.
        TextView info = d == null || !d.isShowing() ? null : d.findViewById(R.id.tvInfo);
        return info == null ? null : info.getText().toString();
    }

    private static ListView orderList(MyIntegralOrderActivity activity, Class<? extends Fragment> tab) {
        // Both the fragment and its view must exist before findViewById can be called on the view.
        waitUntil(() -> fragment(activity, tab) != null && fragment(activity, tab).getView() != null);
        return fragment(activity, tab).getView().findViewById(R.id.listview);
    }

    private static Fragment fragment(MyIntegralOrderActivity activity, Class<? extends Fragment> tab) {
        // Returns the first fragment that is an instance of tab, or null when none has been added
        // yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f;
        }
        return null;
    }


    /** The shown view under root whose text is the given one, or null. */
    private static View find(View root, String text) {
        // Searches depth-first in child order, starting with root itself. The first match wins,
        // and a leaf that is not a TextView yields null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
