/*
 * Drives the goods list and goods detail screens under Robolectric. It checks search results,
 * paging on a bottom pull, price and quantity ordering, struck special prices, the detail's
 * figures, promotions, the dial intent and the detail's buttons, and the toasts shown when a reply
 * fails or cannot be parsed. Each test starts logged in from MainActivity and reaches the list
 * through a search or a home button. The static helpers read the shown prices off the list rows,
 * turn a shown price into a BigDecimal and check its order, and open a row's detail. Other tests
 * can reuse these helpers.
 */
package calnoren.niustore;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import calnoren.niustore.ui.GoodsDetailActivity;
import calnoren.niustore.ui.GoodsListActivity;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.PutsBusyActivity;
import calnoren.niustore.ui.PutsCartActivity;
import calnoren.niustore.ui.SingleCartActivity;

import static calnoren.niustore.BrowseTest.goodsRows;
import static calnoren.niustore.BrowseTest.rows;
import static calnoren.niustore.BrowseTest.search;
import static calnoren.niustore.BrowseTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the goods list, sorted and paged, and a goods' detail. */
public class GoodsTest extends AppTest {

    /**
     * Reads each row's tvProductPrice text in list order, through BrowseTest.rows, so the result
     * can be passed straight to sorted.
     */
    static List<String> prices(GoodsListActivity list) {
        return rows((ListView) list.findViewById(R.id.listview), R.id.tvProductPrice);
    }

    /** Whether the prices ("¥36.00/箱") are in the given order, 1 rising or -1 falling. */
    static boolean sorted(List<String> prices, int order) {
        // Compares each neighbouring pair, so a list of zero or one price counts as sorted.
        // Multiplying compareTo by order makes rising and falling the same test: with order -1,
        // the prices 36.00 then 48.00 give -1 * -1 = 1, which is above zero, so the method returns
        // false. Equal neighbours pass in either order.
        for (int i = 1; i < prices.size(); i++) {
            if (order * price(prices.get(i - 1)).compareTo(price(prices.get(i))) > 0) return false;
        }
        return true;
    }

    /**
     * Takes the text between the leading currency sign and the first slash, so "¥36.00/箱" yields
     * 36.00. Text without a slash makes indexOf return -1, and substring then throws.
     */
    static BigDecimal price(String shown) {
        return new BigDecimal(shown.substring(1, shown.indexOf('/')));
    }

    static GoodsDetailActivity openDetail(GoodsListActivity list, int position) {
        ListView lv = (ListView) list.findViewById(R.id.listview);
        // Populating the items lays out the row views; without this step, getChildAt(position) has
        // no child to click.
        shadowOf(lv).populateItems();
        // The position is passed both as the row position and as the item id.
        lv.performItemClick(lv.getChildAt(position), position, position);
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        // Waiting for the brief text means the detail's reply has been shown, so callers can read
        // its fields at once.
        waitUntil(() -> text(detail, R.id.tv_brief_detail).length() > 0);
        return detail;
    }

    /**
     * The search for 啤酒 finds 11 goods. The first page shows 10, a bottom pull adds the 11th, and
     * then the price header is toggled between rising and falling before tvDefault brings back the
     * first order.
     */
    @Test
    public void goodsListSortsAndPages() {
        MainActivity main = startLoggedIn();
        GoodsListActivity list = search(main, "啤酒");
        List<String> first = goodsRows(list, 10);
        assertEquals("共找到11件商品", text(list, R.id.tvResult));
        list.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);   // pulled up: the next page joins
        List<String> all = goodsRows(list, 11);
        // Paging must append the new row and leave the first ten rows in place and in the same
        // order.
        assertEquals(first, all.subList(0, 10));
        assertEquals("雪花啤酒 匠心营造 500ml*12", all.get(10));

        tap(list.findViewById(R.id.flAmount));   // price rising, from page 1 again
        assertEquals("青岛啤酒 崂山 500ml*12", goodsRows(list, 10).get(0));
        // The price list is the failure message, so a wrong order shows the prices that caused it.
        assertTrue(prices(list).toString(), sorted(prices(list), 1));
        assertEquals(list.getString(R.string.text_goods_sort_amount_up), text(list, R.id.tvAmount));
        tap(list.findViewById(R.id.flAmount));   // price falling
        // The test waits here because the falling order comes in a new reply after the second tap.
        waitUntil(() -> "雪花啤酒 匠心营造 500ml*12".equals(goodsRows(list, 10).get(0)));
        assertTrue(prices(list).toString(), sorted(prices(list), -1));
        assertEquals(list.getString(R.string.text_goods_sort_amount_down), text(list, R.id.tvAmount));
        tap(list.findViewById(R.id.tvDefault));
        // The default order must give back exactly the first page seen before any sorting.
        waitUntil(() -> first.equals(goodsRows(list, 10)));
    }

    /**
     * The second flAmount click is made while the first reply is still pending. It is answered
     * with the text_getting_data toast, and the list still ends up in rising price order.
     */
    @Test
    public void quantitySortAndSortChangesWhileALoadIsOut() {
        MainActivity main = startLoggedIn();
        GoodsListActivity list = search(main, "啤酒");
        goodsRows(list, 10);
        // Uses performClick instead of tap, so nothing waits between the two clicks and the
        // scroll.
        list.findViewById(R.id.flAmount).performClick();   // price rising; its reply is still out when
        ((ListView) list.findViewById(R.id.listview)).scrollListBy(300);   // the list is scrolled
        list.findViewById(R.id.flAmount).performClick();   // and the order changed again
        assertEquals(list.getString(R.string.text_getting_data), ShadowToast.getTextOfLatestToast());
        assertEquals("青岛啤酒 崂山 500ml*12", goodsRows(list, 10).get(0));
        assertTrue(prices(list).toString(), sorted(prices(list), 1));

        tap(list.findViewById(R.id.flQuanlity));
        // The quantity menu opens as the latest PopupWindow. Its tvOne entry sets the rising
        // quantity order, as the header text checked next shows.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvOne));
        assertEquals(list.getString(R.string.text_goods_sort_quanlity_up), text(list, R.id.tvQuanlity));
        // With 11 goods and 10 on the first page in rising quantity order, the goods with the most
        // stock comes last and is not on page one.
        assertFalse(goodsRows(list, 10).contains("青岛啤酒 经典 500ml*12"));   // 200 in stock, the most
        tap(list.findViewById(R.id.flAmount));   // from quantity order to price rising
        assertEquals(list.getString(R.string.text_goods_sort_amount_up), text(list, R.id.tvAmount));
        // The test waits because switching back to the price order loads a new reply.
        waitUntil(() -> "青岛啤酒 崂山 500ml*12".equals(goodsRows(list, 10).get(0)));
    }

    /**
     * Opens the first goods of a brand from nav_btn_one and checks the detail's text, figures,
     * pictures, promotion and gift rows. It then checks the phone dialog's dial intent and that
     * each of the three action buttons opens its own screen.
     */
    @Test
    public void goodsDetailShowsPicturesPricePromotionsAndDials() {
        MainActivity main = startLoggedIn();
        tap(main.findViewById(R.id.nav_btn_one));   // 品牌汇: brand 青岛
        GoodsListActivity list = next(GoodsListActivity.class);
        assertEquals("青岛啤酒 经典 500ml*12", goodsRows(list, 6).get(0));
        GoodsDetailActivity detail = openDetail(list, 0);
        assertEquals("青岛啤酒 经典 500ml*12", text(detail, R.id.tv_brief_detail));
        assertEquals("¥48.00/箱", text(detail, R.id.tv_unit_price));
        assertEquals("送5积分", text(detail, R.id.tv_point));
        assertEquals("¥4.00", text(detail, R.id.tvPriceOne));   // 48.00 a box of 12
        // The four figures agree with each other: 5.00 minus 4.00 is 1.00, and 1.00 over 4.00 is
        // 25.00%.
        assertEquals("¥5.00", text(detail, R.id.tvPriceTwo));
        assertEquals("¥1.00", text(detail, R.id.tvPriceThree));
        assertEquals("25.00%", text(detail, R.id.tvPriceFour));
        assertEquals(View.GONE, detail.findViewById(R.id.tvOldPrice).getVisibility());
        // The banner's first child is its ViewPager, and the adapter count is the number of
        // pictures, 2 for this goods.
        ViewPager pictures = (ViewPager) ((ViewGroup) detail.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pictures.getAdapter().getCount());
        ViewGroup promotions = (ViewGroup) detail.findViewById(R.id.ll_promotion_list);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_promotion).getVisibility());
        assertEquals(1, promotions.getChildCount());
        assertEquals("青岛啤酒满5箱送1", text(promotions.getChildAt(0), R.id.tv_promotion_breif));
        // The first child of the gift list is a TextView that holds the gift text itself.
        assertEquals("满5送1", ((TextView) ((ViewGroup) detail.findViewById(R.id.ll_gift_list)).getChildAt(0)).getText());

        tap(detail.findViewById(R.id.iv_consumer_tel));
        Dialog phones = ShadowDialog.getLatestDialog();
        assertEquals("客服电话：0571-86000001", ((TextView) phones.findViewById(R.id.tv_phone1)).getText().toString());
        assertEquals("业务员电话：13900000000", ((TextView) phones.findViewById(R.id.tv_phone2)).getText().toString());
        tap(phones.findViewById(R.id.tv_phone2));
        // Tapping the salesman's line starts ACTION_DIAL, which opens the dialler with the number
        // instead of placing a call.
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());

        // Each of the three buttons must start its own screen, and next checks the class of the
        // screen that was started.
        tap(detail.findViewById(R.id.iv_addcart));
        next(PutsCartActivity.class);
        tap(detail.findViewById(R.id.iv_order));
        next(PutsBusyActivity.class);
        tap(detail.findViewById(R.id.tv_show_carts));
        next(SingleCartActivity.class);
    }

    /**
     * Among the 雪花 results, only 勇闯天涯 shows a struck old price in its row. Its detail shows 39.00
     * with 42.00 struck through.
     */
    @Test
    public void specialPriceShowsTheStruckOriginalPrice() {
        MainActivity main = startLoggedIn();
        GoodsListActivity list = search(main, "雪花");
        List<String> names = goodsRows(list, 5);
        ListView lv = (ListView) list.findViewById(R.id.listview);
        for (int i = 0; i < names.size(); i++) {
            // Calling getView with a null convertView builds a fresh row for each position, so
            // every result is checked whether or not it is laid out.
            View row = lv.getAdapter().getView(i, null, lv);
            boolean special = names.get(i).equals("雪花啤酒 勇闯天涯 500ml*12");
            // The goods name is the assertion message, so a failure names the row that broke.
            assertEquals(names.get(i), special ? View.VISIBLE : View.GONE, row.findViewById(R.id.tvOldPrice).getVisibility());
        }
        GoodsDetailActivity detail = openDetail(list, names.indexOf("雪花啤酒 勇闯天涯 500ml*12"));
        assertEquals("¥39.00/箱", text(detail, R.id.tv_unit_price));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvOldPrice).getVisibility());
        assertEquals("¥42.00", text(detail, R.id.tvOldPrice));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_promotion).getVisibility());   // no gifts to show
    }

    /**
     * Searches again from the list's own box. 可乐 gives one result, and a box holding only spaces
     * searches everything, 14 goods.
     */
    @Test
    public void listSearchBoxSearchesAgainAndBlankSearchesAll() {
        MainActivity main = startLoggedIn();
        GoodsListActivity list = search(main, "雪花");
        goodsRows(list, 5);
        ((TextView) list.findViewById(R.id.et_goods_search)).setText("可乐");
        tap(list.findViewById(R.id.llRight));
        assertEquals("可口可乐 330ml*24", goodsRows(list, 1).get(0));
        ((TextView) list.findViewById(R.id.et_goods_search)).setText("  ");
        // A box with only spaces is treated like an empty search and lists all goods.
        tap(list.findViewById(R.id.llRight));
        goodsRows(list, 10);
        assertEquals("共找到14件商品", text(list, R.id.tvResult));
        // The history lists the newest search first, and the blank search adds no entry.
        assertEquals(java.util.Arrays.asList("可乐", "雪花"), BrowseTest.history(BrowseTest.openSearch(main)));
    }

    /**
     * With no server listening, both the list and the detail toast FAILED. A server whose reply
     * leaves out the promotions makes the detail toast a parse failure.
     */
    @Test
    public void aListOrDetailWithoutAnAnswerOrUnreadableIsShown() throws Exception {
        startLoggedIn();
        pointAt(closedPort());
        Robolectric.buildActivity(GoodsListActivity.class).setup();
        waitUntil(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        // The latest toast already reads FAILED, so the detail's own failure can only be seen by
        // waiting for the toast count to rise.
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("id", "1")).setup();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

        // a server that leaves out the goods' promotions
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same JSON with status 200 and the exact body length. retData holds
        // only an id and a name, with no promotion data.
        other.createContext("/", ex -> {
            // The body is encoded as UTF-8 bytes before measuring, so the length sent in the
            // header matches the bytes written, Chinese name included.
            byte[] b = "{\"result\":true,\"retData\":{\"id\":1,\"name\":\"青岛啤酒 经典 500ml*12\"}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        other.start();
        try {
            // The server was bound to port 0, so the port the system actually chose is read back
            // from the address.
            pointAt("http://127.0.0.1:" + other.getAddress().getPort());
            Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("id", "1")).setup();
            waitUntil(() -> "数据解析失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Runs in finally so the server stops, with no delay, even when the wait above fails.
            other.stop(0);
        }
    }
}
