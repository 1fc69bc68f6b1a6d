/*
 * Checkout tests press the cart's order button into CartConfirmActivity, then check both the
 * screen and what the test server stored, read back through CartTest.api and lastOrders. They
 * reuse CartTest's static helpers to add goods, open the cart and wait for loading dialogs. Each
 * test that changes server data (an added address, a promotion's end time) undoes it in a finally
 * block so the shared store stays as other tests expect.
 */
package calnoren.niustore;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.ui.CartConfirmActivity;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.MyOrderActivity;
import calnoren.niustore.ui.MyOrderConfirmActivity;
import calnoren.niustore.ui.SelectAddressListActivity;

import static calnoren.niustore.CartTest.api;
import static calnoren.niustore.CartTest.cartRow;
import static calnoren.niustore.CartTest.homeRow;
import static calnoren.niustore.CartTest.list;
import static calnoren.niustore.CartTest.loading;
import static calnoren.niustore.CartTest.openCart;
import static calnoren.niustore.CartTest.putsCart;
import static calnoren.niustore.CartTest.returnTo;
import static calnoren.niustore.CartTest.texts;
import static calnoren.niustore.CartTest.typeNumber;
import static calnoren.niustore.CartTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: checkout from the cart through 结算 (CartConfirmActivity). */
public class CheckoutTest extends AppTest {

    @Test
    public void cartCheckoutSubmitsTheOrderToThePickedAddressAndEmptiesTheCart() {
        // Adds a second address for user 1001; its id is kept for the delete in the finally block.
        long address = api("addConsumerAddress", "{\"uid\":1001,\"name\":\"李四\",\"phone\":\"13900001111\","
                + "\"province\":\"浙江省\",\"city\":\"杭州市\",\"area\":\"西湖区\",\"address\":\"文三路8号\"}")
                .getAsJsonObject("retData").get("id").getAsLong();
        try {
            MainActivity main = startLoggedIn();
            homeRow(main, "农夫山泉").findViewById(R.id.ivAddCart).performClick();
            putsCart(2);
            homeRow(main, "青岛啤酒 经典").findViewById(R.id.ivAddCart).performClick();
            putsCart(5);
            View cart = openCart(main);
            cart.findViewById(R.id.btnOrder).performClick();

            CartConfirmActivity confirm = next(CartConfirmActivity.class);
            View screen = confirm.getWindow().getDecorView();
            waitUntil(() -> !loading() && text(screen, R.id.tvOrdConsignee).length() > 0);
            // The confirm screen starts on the user's existing address, not the one just added.
            assertEquals(list("张三", "13800000000", "浙江省杭州市上城区解放路100号"),
                    list(text(screen, R.id.tvOrdConsignee), text(screen, R.id.tvPhoneNum), text(screen, R.id.tvDispTo)));
            // Points: beer 5 × 5 + water 2 × 2 = 29.
            assertEquals(list("货到付款", "送货上门", "送29积分", "29"), list(text(screen, R.id.tvPayType),
                    text(screen, R.id.tvSendType), text(screen, R.id.tvGetPoint), text(screen, R.id.tvTotlePoints)));
            List<View> amounts = views(screen, R.id.tvTotleAmount);   // each merchant group's subtotal, then the total
            // Beer 5 × 48.00 = 240.00 and water 2 × 28.00 = 56.00, each in its merchant's group,
            // then 296.00 in all.
            assertEquals(list("¥240.00", "¥56.00", "¥296.00"), list(text(amounts.get(0), 0), text(amounts.get(1), 0), text(amounts.get(2), 0)));

            confirm.findViewById(R.id.rlAddr).performClick();
            SelectAddressListActivity pick = next(SelectAddressListActivity.class);
            ListView addresses = (ListView) pick.findViewById(R.id.listview);
            // Two addresses: the original one and the one added above.
            waitUntil(() -> addresses.getCount() == 2);
            shadowOf(addresses).populateItems();
            addresses.getChildAt(1).findViewById(R.id.llContain).performClick();
            // The picker's result is handed to the confirm screen by hand, then returnTo resumes
            // it so it shows the new address.
            shadowOf(confirm).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
            returnTo(confirm);
            waitUntil(() -> !loading() && text(screen, R.id.tvOrdConsignee).equals("李四"));
            assertEquals("浙江省杭州市西湖区文三路8号", text(screen, R.id.tvDispTo));

            confirm.findViewById(R.id.btnOrder).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null
                    && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("订单提交成功"));
            waitUntil(confirm::isFinishing);   // the dialog closes the screen after 2 seconds

            // Read from the server, not the screen, to prove the submission carried the picked
            // address.
            List<JsonObject> orders = lastOrders();
            assertEquals(2, orders.size());    // one order per merchant
            List<String> held = new ArrayList<>();
            for (JsonObject o : orders) {
                held.add(o.get("dealerName").getAsString() + " " + o.get("totalAmount").getAsString() + " "
                        + o.get("receivingName").getAsString() + " " + o.get("detail").getAsJsonArray().size());
            }
            // Sorting makes the comparison independent of the order the server returns them in.
            held.sort(null);
            assertEquals(list("城东酒水批发部 240.00 李四 2", "城西食品商行 56.00 李四 1"), held);

            returnTo(main);
            waitUntil(() -> !loading());
            // When the main screen resumes, the cart reloads empty after the order.
            assertEquals(list("购物车还是空的", "去逛逛"), texts(cart.findViewById(R.id.container)));

            main.findViewById(R.id.re_home_my).performClick();
            waitUntil(() -> main.findViewById(R.id.tvAllOrder) != null);
            main.findViewById(R.id.tvAllOrder).performClick();
            MyOrderActivity myOrders = next(MyOrderActivity.class);
            ListView rows = (ListView) myOrders.findViewById(R.id.listview);
            waitUntil(() -> rows.getCount() > 0);
            shadowOf(rows).populateItems();
            List<String> shown = texts(rows.getChildAt(0));
            // The first row of the order list must show every order number of this submission.
            for (JsonObject o : orders) assertTrue(shown + "", shown.contains(o.get("orderNo").getAsString()));
        } finally {
            api("deleteConsumerAddress", "{\"uid\":1001,\"id\":" + address + "}");
        }
    }

    /** BaseActivity.setNavTitle, called by no screen, on the mock-up MyOrderConfirmActivity's navigation bar. */
    @Test
    public void setNavTitleShowsTheTitleInTheNavigationBar() {
        // The screen is built on its own; no flow leads to it.
        MyOrderConfirmActivity screen = Robolectric.buildActivity(MyOrderConfirmActivity.class).setup().get();
        ReflectionHelpers.callInstanceMethod(BaseActivity.class, screen, "setNavTitle", ClassParameter.from(int.class, R.string.text_more_title));
        assertEquals("更多", text(screen, R.id.navbar_title_text));
    }

    @Test
    public void cartWithNoValidGoodsIsRefused() {
        MainActivity main = startLoggedIn();
        homeRow(main, "可口可乐").findViewById(R.id.ivAddCart).performClick();
        putsCart(3);
        // An end time in the past makes the promotion expired.
        String end = server.edit("promotions", 3, "endTime", "2020-01-01 00:00:00");   // the promotion ends
        try {
            View cart = openCart(main);
            // The row still shows with its own total of 3 × 52.00 = 156.00, but the header reports
            // the promotion ended.
            assertEquals(list("促销", "促销活动已结束", "可口可乐 330ml*24", "满3赠1", "¥52.00/箱", "送5积分", "−", "3", "+", "¥156.00"),
                    texts(cart.findViewById(R.id.container)));
            // Goods of an ended promotion are not counted, so the total falls to zero.
            assertEquals("¥0.00", text(cart, R.id.tvTotleAmount));
            cart.findViewById(R.id.btnOrder).performClick();
            assertEquals("购物车中没有可结算的商品", ShadowToast.getTextOfLatestToast());
            // No screen was started by the refused order.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            server.edit("promotions", 3, "endTime", end);
        }
    }

    @Test
    public void serverRefusalOrNoAnswerIsShownAndTheCartKept() {
        MainActivity main = startLoggedIn();
        homeRow(main, "奥利奥").findViewById(R.id.ivAddCart).performClick();
        putsCart(1);
        View cart = openCart(main);
        typeNumber(cartRow(cart, "奥利奥 夹心饼干 97g").findViewById(R.id.nvNumber), 999);
        // 999 × 6.50 = 6493.50.
        assertEquals("¥6493.50", text(cart, R.id.tvTotleAmount));
        cart.findViewById(R.id.btnOrder).performClick();
        // recreate rebuilds the confirm screen, which must load its data again.
        CartConfirmActivity confirm = nextController(CartConfirmActivity.class).recreate().get();   // turned: built again
        waitUntil(() -> !loading() && text(confirm.getWindow().getDecorView(), R.id.tvOrdConsignee).length() > 0);
        // The order count before submitting lets the test show that a refused order stores
        // nothing.
        int before = api("getOrderList", "{\"uid\":1001}").getAsJsonArray("retData").size();
        confirm.findViewById(R.id.btnOrder).performClick();
        // 999 exceeds the stock, so the server refuses and the app shows its message.
        waitUntil(() -> !loading() && ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("库存不足"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("奥利奥 夹心饼干 97g 库存不足（剩余"));
        assertFalse(confirm.isFinishing());
        assertEquals(before, api("getOrderList", "{\"uid\":1001}").getAsJsonArray("retData").size());

        // With nothing listening, the request fails and the app shows FAILED; the screen stays
        // open for another try.
        pointAt(closedPort());   // no answer at all
        confirm.findViewById(R.id.btnOrder).performClick();
        waitUntil(() -> !loading() && FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        pointAt(null);

        confirm.findViewById(R.id.ivBack).performClick();
        returnTo(main);
        waitUntil(() -> !loading());
        // Neither failure emptied the cart: the quantity of 999 is still there.
        assertTrue(texts(cart).contains("999"));
    }

    /** The orders (one per merchant) of the user's latest submission, as the stand-in holds them. */
    static List<JsonObject> lastOrders() {
        List<JsonObject> out = new ArrayList<>();
        // One row of page 1 gives the latest submission, whose orders array holds one id per
        // merchant.
        JsonObject group = api("getOrderList", "{\"uid\":1001,\"page\":1,\"rows\":1}")
                .getAsJsonArray("retData").get(0).getAsJsonObject();
        for (JsonElement o : group.getAsJsonArray("orders")) {
            // Each order is fetched again by id because the list entry lacks fields the test
            // reads, such as dealerName and detail.
            out.add(api("getOrder", "{\"uid\":1001,\"orderId\":" + o.getAsJsonObject().get("orderId") + "}")
                    .getAsJsonObject("retData"));
        }
        return out;
    }
}
