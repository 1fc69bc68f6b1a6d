/*
 * Drives the order screens end to end under Robolectric against server. Each test registers a
 * fresh shop and submits orders through the same JSON API the app posts to. It then opens
 * MyOrderActivity from the main screen's My tab and reads the ViewPager's tab fragments and the
 * detail screen. Orders are moved between states directly on server to stage cancelled or advanced
 * cases, and state() reads the result back. The static helpers below build users, addresses and
 * orders and read tabs; they are shared, so their signatures and the users counter matter beyond
 * this class.
 */
package calnoren.niustore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import calnoren.niustore.adaptor.MyOrderAllAdaptor;
import calnoren.niustore.adaptor.MyOrderWaitSendAdaptor;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.Order;
import calnoren.niustore.pojo.OrderSummary;
import calnoren.niustore.service.OrderService;
import calnoren.niustore.ui.GoodsListActivity;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.MyOrderActivity;
import calnoren.niustore.ui.MyOrderDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: my orders in tabs and an order's detail, with cancelling. */
public class OrderTest extends AppTest {

    /**
     * Counts shops made by newUser in this JVM. Each call increments it first, so phone numbers
     * run 13720000001, 13720000002 and so on, and never repeat within a run.
     */
    private static int users;

    /**
     * Stages one order in state 0 and one moved to state 2, so the check tab (1) holds only the
     * first while the all tab (0) holds both, newest first. The detail sums its lines: 2 x 39.00 =
     * 78.00 plus 5 x 48.00 = 240.00 gives 318.00, and the gift row is the promotion's present.
     * Cancelling goes through the confirm dialog and leaves state 3. A fresh MyOrderActivity built
     * from the same intent then refetches the tabs.
     */
    @Test
    public void ordersByTabOpenDetailAndCancel() {
        String[] u = newUser();
        long address = address(u, "李四", "北京市");
        long id = order(u, address);
        long sent = order(u, address);
        server.setOrderState(sent, 2);
        MyOrderActivity orders = fromMyTab(startAs(u[0]).get(), R.id.llCheckOrder, MyOrderActivity.class).get();
        // Entering through llCheckOrder must select page 1, not the all page.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(Collections.singletonList(id), listed(orders, 1));
        assertEquals(Arrays.asList(sent, id), listed(orders, 0));

        MyOrderDetailActivity detail = openDetail(orders, 1, 0);
        assertEquals("待审核", text(detail, R.id.tvOrderStat));
        ViewGroup lines = (ViewGroup) detail.findViewById(R.id.container);
        assertEquals(3, lines.getChildCount());   // two lines and the split line between them
        assertEquals("雪花啤酒 勇闯天涯 500ml*12 ¥39.00/箱 ¥42.00 x2 ¥78.00", line(lines.getChildAt(0)));
        assertEquals("青岛啤酒 经典 500ml*12 ¥48.00/箱 满5赠1 x5 ¥240.00", line(lines.getChildAt(2)));
        ViewGroup gifts = (ViewGroup) detail.findViewById(R.id.llGiftList);
        assertEquals(1, gifts.getChildCount());
        assertEquals("奥利奥 夹心饼干 97g", ((TextView) gifts.getChildAt(0).findViewById(R.id.tvLeftView)).getText().toString());
        assertEquals("×1", ((TextView) gifts.getChildAt(0).findViewById(R.id.tvRightView)).getText().toString());
        assertEquals("¥318.00", text(detail, R.id.tvPayment));
        assertEquals("共送33积分", text(detail, R.id.tvGetPoint));
        assertEquals("李四", text(detail, R.id.tvOrdConsignee));
        assertEquals("北京市市辖区东城区长安街1号", text(detail, R.id.tvDispTo));
        // The phone row starts an ACTION_DIAL intent with the number as a tel: URI;
        // getNextStartedActivity reads it back without any dialer opening.
        detail.findViewById(R.id.llPhone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-86000001", dial.getDataString());

        detail.findViewById(R.id.btnCancel).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("确定要取消该订单吗？", ((TextView) question.findViewById(R.id.tvInfo)).getText().toString());
        question.findViewById(R.id.btnYes).performClick();
        // Waiting until the detail finishes itself places the toast and state checks after the
        // cancel has completed.
        waitUntil(detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(3, state(u, id));

        // Building a new activity with the old intent forces fresh requests for the tabs instead
        // of reusing the first screen's lists.
        MyOrderActivity again = Robolectric.buildActivity(MyOrderActivity.class, orders.getIntent()).setup().get();
        assertEquals(Collections.emptyList(), listed(again, 1));
        assertEquals(Collections.singletonList(sent), listed(again, 0));
        // No tab lists a cancelled order (the all tab asks for states 0,1,2): its detail opened by id.
        MyOrderDetailActivity cancelled;
        synchronized (server) {   // the phone row tapped before the detail's reply
            cancelled = Robolectric.buildActivity(MyOrderDetailActivity.class, new Intent().putExtra("orderId", id)).setup().get();
            cancelled.findViewById(R.id.llPhone).performClick();
        }
        // Waits for the cancelled state text to be bound; for a cancelled order the cancel button
        // must then be hidden.
        waitUntil(() -> "已取消".equals(text(cancelled, R.id.tvOrderStat)));
        assertEquals(View.GONE, cancelled.findViewById(R.id.btnCancel).getVisibility());
    }

    /**
     * Declining the dialog with its own btnCancel must close it and leave the order at state 0.
     * After server moves the order to state 1, confirming gets a refusal. That shows the failure
     * toast and keeps the detail open, still at state 1.
     */
    @Test
    public void cancelCanBeDeclinedAndIsRefusedOnceTheOrderMovedOn() {
        String[] u = newUser();
        long id = order(u, address(u, "李四", "北京市"));
        MyOrderActivity orders = fromMyTab(startAs(u[0]).get(), R.id.llCheckOrder, MyOrderActivity.class).get();
        // Loads tab 1 first so that openDetail finds its list filled.
        listed(orders, 1);
        MyOrderDetailActivity detail = openDetail(orders, 1, 0);
        detail.findViewById(R.id.btnCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, state(u, id));

        server.setOrderState(id, 1);
        detail.findViewById(R.id.btnCancel).performClick();
        // The toast count is taken before confirming, because the latest toast may already hold an
        // older text; waiting for the count to grow targets the refusal's toast.
        int toasts = ShadowToast.shownToastCount();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("取消订单失败", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertEquals(1, state(u, id));
    }

    /**
     * Submits goods for two merchants (cid 1 and 2) in one submission, which returns two order
     * ids. The all tab must group them in a single list row whose container holds each order's
     * view with a split line between. Tapping child 0 opens ids[1] (3 x 28.00 = 84.00, no gift
     * block) and child 2 opens ids[0] (1 x 52.00).
     */
    @Test
    public void oneSubmissionToTwoDealersIsOneRowWhoseOrdersOpenTheirOwnDetail() {
        String[] u = newUser();
        long[] ids = order(u, address(u, "李四", "北京市"), "{cid:1,normalGoods:[{goodsId:3,quantity:1}]},{cid:2,normalGoods:[{goodsId:4,quantity:3}]}");
        MyOrderActivity orders = fromMyTab(startAs(u[0]).get(), R.id.llAllOrder, MyOrderActivity.class).get();
        assertEquals(Arrays.asList(ids[1], ids[0]), listed(orders, 0));   // newest first
        Fragment f = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        ListView list = (ListView) f.getView().findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        // populateItems makes the ListView create its child views, so getChildAt works without a
        // real layout pass.
        shadowOf(list).populateItems();
        ViewGroup row = (ViewGroup) list.getChildAt(0).findViewById(R.id.container);
        assertEquals(3, row.getChildCount());   // two orders and the split line between them
        row.getChildAt(0).performClick();
        MyOrderDetailActivity detail = next(MyOrderDetailActivity.class);
        // The order number is empty until the detail's reply is bound, so it serves as the loaded
        // signal.
        waitUntil(() -> !text(detail, R.id.tvOrderNo).isEmpty());
        assertEquals("农夫山泉 饮用天然水 550ml*24 ¥28.00/箱 x3 ¥84.00", line(((ViewGroup) detail.findViewById(R.id.container)).getChildAt(0)));
        assertEquals(View.GONE, detail.findViewById(R.id.rlGift).getVisibility());
        row.getChildAt(2).performClick();
        MyOrderDetailActivity other = next(MyOrderDetailActivity.class);
        waitUntil(() -> !text(other, R.id.tvOrderNo).isEmpty());
        assertEquals("可口可乐 330ml*24 ¥52.00/箱 x1 ¥52.00", line(((ViewGroup) other.findViewById(R.id.container)).getChildAt(0)));
        list.getChildAt(0).findViewById(R.id.rlToDetail).performClick();   // the header: the row's first order
        assertEquals(ids[1], next(MyOrderDetailActivity.class).getIntent().getLongExtra("orderId", -1));
    }

    /** MyOrderWaitSendAdaptor is reached by no flow: bound directly. */
    @Test
    public void waitSendAdaptorShowsAnOrderWithItsGoods() {
        // Gson fills the Order from a lenient JSON literal with one goods line of quantity 3.
        Order order = new Gson().fromJson("{orderNo:'20240101001',status:1,goodsList:[{name:'可口可乐 330ml*24',picture:'',quantity:3}]}", Order.class);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // getView gets a null convertView so the adaptor inflates a new row, and a throwaway
        // ListView serves as its parent.
        View row = new MyOrderWaitSendAdaptor(screen, Collections.singletonList(order)).getView(0, null, new ListView(screen));
        assertEquals("20240101001", text(row, R.id.tvOrderNo));
        assertEquals("3", text(row, R.id.tvQuantity));
    }

    /**
     * Each of the four tabs is selected, from last to first, and must show its empty tip for a
     * shop with no orders. Tapping the all tab's tip opens the goods list.
     */
    @Test
    public void aShopWithoutOrdersSeesTheEmptyTipThatOpensTheGoods() {
        MyOrderActivity orders = fromMyTab(startAs(newUser()[0]).get(), R.id.llSended, MyOrderActivity.class).get();
        for (int tab = 3; tab >= 0; tab--) assertEquals(Collections.emptyList(), listed(orders, tab));
        Fragment f = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        f.getView().findViewById(R.id.ivEmptyTip).performClick();
        next(GoodsListActivity.class);
    }

    @Test
    public void aTabWhoseOrdersAreGoneMeanwhileShowsTheEmptyTipOnReturn() {
        String[] u = newUser();
        long id = order(u, address(u, "李四", "北京市"));
        ActivityController<MyOrderActivity> orders = fromMyTab(startAs(u[0]).get(), R.id.llCheckOrder, MyOrderActivity.class);
        assertEquals(Collections.singletonList(id), listed(orders.get(), 1));
        // The order leaves tab 1's states while the screen is open, so only a reload can notice
        // it.
        server.setOrderState(id, 3);   // cancelled elsewhere
        // Pausing and resuming the controller makes the screen reload. The loading flag read
        // through CartTest going false marks the end of that reload.
        orders.pause().resume();
        waitUntil(() -> !CartTest.loading());
        assertEquals(Collections.emptyList(), listed(orders.get(), 1));
    }

    /**
     * Loads the detail first, then points every later request at a closed port and checks each
     * failure path. These are the cancel toast, the detail's FAILED toast, and an order list that
     * ends on its empty tip with loading cleared. Last, OrderService.getOrderCount must post
     * GET_ORDER_COUNT_FAILD to its handler.
     */
    @Test
    public void requestsThatGetNoAnswerEndInTheirFailure() {
        String[] u = newUser();
        long id = order(u, address(u, "李四", "北京市"));
        MainActivity main = startAs(u[0]).get();
        MyOrderActivity orders = fromMyTab(main, R.id.llCheckOrder, MyOrderActivity.class).get();
        listed(orders, 1);
        MyOrderDetailActivity detail = openDetail(orders, 1, 0);
        // From here each connection is refused, so no request gets a reply.
        pointAt(closedPort());
        detail.findViewById(R.id.btnCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitUntil(() -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast()));
        Robolectric.buildActivity(MyOrderDetailActivity.class, new Intent().putExtra("orderId", id)).setup();
        waitUntil(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        MyOrderActivity again = Robolectric.buildActivity(MyOrderActivity.class, orders.getIntent()).setup().get();
        assertEquals(Collections.emptyList(), listed(again, 1));
        assertFalse(CartTest.loading());
        List<Integer> codes = new ArrayList<>();
        // A Handler on the main looper records each message code it is sent.
        new OrderService(main).getOrderCount(0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
        waitUntil(() -> codes.contains(OrderService.GET_ORDER_COUNT_FAILD));
    }

    // ------------------------------------------------------------ helpers (AddressTest and MyTabTest use them too)

    /** A new shop registered through the stand-in's SMS check: {phone, uid}. */
    static String[] newUser() {
        // %04d pads to at least four digits, so numbers stay eleven digits long up to 9999 shops.
        // checkVcode reads the code server holds for this phone, so it must follow getVcode.
        String phone = String.format("1372000%04d", ++users);
        call("getVcode", null, null, "phone", phone, "register", "true");
        call("checkVcode", null, null, "phone", phone, "vcode", server.lastCode(phone));
        JsonObject shop = new JsonObject();
        // The password goes through Utils.getMD5Pass before sending; rid, areaId and groupId are
        // the same for every shop.
        for (String[] kv : new String[][]{{"username", phone}, {"password", Utils.getMD5Pass("123456")},
                {"name", "新开小店" + users}, {"contactName", "李四"}, {"rid", "31"}, {"areaId", "11"}, {"groupId", "1"}}) {
            shop.addProperty(kv[0], kv[1]);
        }
        // The pair is {phone, uid}, and call() puts u[1] into every later request as uid.
        return new String[]{phone, call("register", null, shop).getAsJsonObject().get("uid").getAsString()};
    }

    /** Adds an address in the given province (as province.txt has it) and returns its id. */
    static long address(String[] u, String name, String province) {
        // Only an exact match of the first province name picks the first set of names and codes;
        // every other value gets the second set.
        String[] place = "北京市".equals(province)
                ? new String[]{"北京市", "110000", "市辖区", "110100", "东城区", "110101", "长安街1号"}
                : new String[]{"浙江省", "330000", "杭州市", "330100", "西湖区", "330106", "文三路2号"};
        // Each name is sent with its code, in the order the place array holds them; defaultState
        // is 0 for every address.
        return call("addConsumerAddress", u, null, "name", name, "phone", "13600000001", "province", place[0],
                "provinceCode", place[1], "city", place[2], "cityCode", place[3], "area", place[4],
                "areaCode", place[5], "address", place[6], "defaultState", "0").getAsJsonObject().get("id").getAsLong();
    }

    /** Submits one order: 5 x goods 1 with one gift (promotion 1), 2 x goods 2 at its special price; returns its id. */
    static long order(String[] u, long addressId) {
        // The price for goods 2 comes from specialId 2. All goods share cid 1, so the submission
        // yields one id and [0] is it.
        return order(u, addressId, "{cid:1,normalGoods:[{goodsId:2,specialId:2,quantity:2}],promotionGoods:[{promotionId:1,"
                + "saleGoods:[{goodsId:1,quantity:5}],presentGoods:[{presentId:5,quantity:1}]}]}")[0];
    }

    /** Submits the given merchantGoods entries in one submission; returns the order ids. */
    static long[] order(String[] u, long addressId, String merchantGoods) {
        // JsonParser parses leniently, so the unquoted keys and single quotes in merchantGoods are
        // accepted.
        String entry = "{addressId:" + addressId + ",payModel:0,remark:'',merchantGoods:[" + merchantGoods + "]}";
        JsonArray ids = call("submitOrder", u, JsonParser.parseString(entry).getAsJsonObject()).getAsJsonObject().getAsJsonArray("orderIds");
        long[] out = new long[ids.size()];
        // Ids keep the order of the server's array.
        for (int i = 0; i < out.length; i++) out[i] = ids.get(i).getAsLong();
        return out;
    }

    /** The state the stand-in holds for an order (getOrder). */
    static int state(String[] u, long orderId) {
        return call("getOrder", u, null, "orderId", String.valueOf(orderId)).getAsJsonObject().get("state").getAsInt();
    }

    /** Posts an action to the stand-in as the app does and returns its retData (fails on a refusal). */
    static com.google.gson.JsonElement call(String action, String[] u, JsonObject entry, String... params) {
        JsonObject p = new JsonObject();
        if (u != null) p.addProperty("uid", u[1]);
        // params are read as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < params.length; i += 2) p.addProperty(params[i], params[i + 1]);
        JsonObject req = new JsonObject();
        req.addProperty("action", action);
        req.add("params", p);
        // reqEntry is sent only when given, so plain queries carry just action and params.
        if (entry != null) req.add("reqEntry", entry);
        try {
            // Every request goes to server's domain plus /OpenApi; setDoOutput makes
            // HttpURLConnection send it as a POST.
            HttpURLConnection c = (HttpURLConnection) new URL(server.getDomain() + "/OpenApi").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(req.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                // The \A delimiter makes Scanner return the whole body as one token.
                JsonObject answer = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
                // A false result fails the test with the whole answer as its message, so a refusal
                // shows what server returned.
                assertTrue(answer.toString(), answer.get("result").getAsBoolean());
                return answer.get("retData");
            }
        } catch (java.io.IOException e) {
            // I/O errors become AssertionError, so helpers need no throws clause and fail the test
            // directly.
            throw new AssertionError(e);
        }
    }

    /** Opens the My tab and clicks one of its views, returning the screen that opens. */
    static <T extends Activity> ActivityController<T> fromMyTab(MainActivity main, int row, Class<T> screen) {
        main.findViewById(R.id.re_home_my).performClick();
        // Idling the main looper lets the tab switch finish before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        // Returns a controller rather than the activity so callers can pause, resume or recreate
        // it.
        return nextController(screen);
    }

    /** The order ids a tab lists, once its reply is in (empty when it shows its empty tip). */
    static List<Long> listed(MyOrderActivity orders, int tab) {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.viewPager);
        // Selecting the tab and idling creates its fragment. Its tag follows
        // FragmentPagerAdapter's android:switcher:<pager id>:<position> form.
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
        View empty = f.getView().findViewById(R.id.llEmptyTip);
        ListView list = (ListView) f.getView().findViewById(R.id.listview);
        // Waits for either outcome of the tab's request; the tip is checked again below to pick
        // the result.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE || list.getAdapter().getCount() > 0);
        List<Long> ids = new ArrayList<>();
        if (empty.getVisibility() == View.VISIBLE) return ids;
        MyOrderAllAdaptor a = (MyOrderAllAdaptor) list.getAdapter();
        // A row summary can hold several sub-orders, so the id list can be longer than the adapter
        // count, as with one submission to two merchants.
        for (OrderSummary s : a.getDataList()) {
            for (OrderSummary.SubOrderSummary o : s.getSubOrderSummaryList()) ids.add(o.getOrderId());
        }
        return ids;
    }

    /** Clicks the first sub-order of a tab's row and returns its detail once loaded. */
    static MyOrderDetailActivity openDetail(MyOrderActivity orders, int tab, int row) {
        Fragment f = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
        ListView list = (ListView) f.getView().findViewById(R.id.listview);
        shadowOf(list).populateItems();
        ((ViewGroup) list.getChildAt(row).findViewById(R.id.container)).getChildAt(0).performClick();
        // The detail is taken as the next started activity, so nothing else may be launched
        // between the click and this call.
        MyOrderDetailActivity detail = next(MyOrderDetailActivity.class);
        waitUntil(() -> !text(detail, R.id.tvOrderNo).isEmpty());
        return detail;
    }

    /** A detail line as the user reads it: name, price/unit, [old price], [remark], quantity, row total. */
    private static String line(View row) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tvProductName, R.id.tvProductPrice, R.id.tvOldPrice, R.id.tvGoodsGift, R.id.tvQuantity, R.id.tvRowTotle}) {
            TextView t = (TextView) row.findViewById(id);
            // Hidden views are skipped and a space goes only between parts. So a line with no old
            // price reads name, price, remark, quantity, total.
            if (t.getVisibility() == View.VISIBLE) sb.append(sb.length() > 0 ? " " : "").append(t.getText());
        }
        return sb.toString();
    }

}
