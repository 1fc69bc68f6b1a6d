/*
 * Exercises the promotion screens from the main screen's navigation through to the cart and the
 * order confirmation. Rows are checked against the promotions API answer, and order totals against
 * the lines the server records. Helpers from CartTest do the navigation and reading, and
 * CheckoutTest.lastOrders reads the submitted order. PutsCartActivity adds to the cart while
 * PutsBusyActivity buys at once with a gift-choice step, and both are recreated before use.
 */
package calnoren.niustore;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.commons.AppCache;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.service.CartService;
import calnoren.niustore.ui.CartConfirmActivity;
import calnoren.niustore.ui.GoodsDetailActivity;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.PromotionDetailListActivity;
import calnoren.niustore.ui.PromotionListActivity;
import calnoren.niustore.ui.PutsBusyActivity;
import calnoren.niustore.ui.PutsCartActivity;

import static calnoren.niustore.CartTest.api;
import static calnoren.niustore.CartTest.cartRow;
import static calnoren.niustore.CartTest.list;
import static calnoren.niustore.CartTest.loading;
import static calnoren.niustore.CartTest.openCart;
import static calnoren.niustore.CartTest.openPromotion;
import static calnoren.niustore.CartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: promotions, a promotion's goods, putting them in the cart and buying with gifts. */
public class PromotionTest extends AppTest {

    /**
     * Reads every promotion name from getPromotionList. The list screen must show the first 10
     * and, after one bottom refresh, the first 20; min keeps this valid for fewer promotions. The
     * test then opens one promotion, its goods' detail and PutsCart, and raises the quantity to 3
     * (3 x 52.00 = 156.00). The cart must then group the goods under its promotion with the gift
     * earned.
     */
    @Test
    public void promotionListPagesAndAGoodsOfItGoesInTheCart() {
        List<String> names = new ArrayList<>();
        for (JsonElement p : api("getPromotionList", "{}").getAsJsonArray("retData")) {
            names.add(p.getAsJsonObject().get("name").getAsString());
        }
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.nav_btn_five).performClick();
        PromotionListActivity list = next(PromotionListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listview);
        waitUntil(() -> !loading() && rows.getCount() > 0);
        assertEquals(names.subList(0, Math.min(10, names.size())), rowNames(rows));
        assertEquals("活动时间：2025-01-01 00:00:00 至 2030-12-31 23:59:59", text(rows.getChildAt(0), R.id.tvDate));

        SwipyRefreshLayout swipe = (SwipyRefreshLayout) list.findViewById(R.id.swipyrefreshlayout);
        // setRefreshing followed by onRefresh(BOTTOM) acts as a pull-up; the spinner going off
        // marks the page as loaded.
        swipe.setRefreshing(true);                      // pulled up: the next page
        list.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(names.subList(0, Math.min(20, names.size())), rowNames(rows));

        // The row position equals the name's position in the API list, as the page checks above
        // show.
        int cola = names.indexOf("可口可乐满3箱送1");
        rows.performItemClick(rows.getChildAt(cola), cola, cola);
        PromotionDetailListActivity detail = next(PromotionDetailListActivity.class);
        ListView goods = (ListView) detail.findViewById(R.id.listview);
        waitUntil(() -> goods.getAdapter() != null);
        shadowOf(goods).populateItems();
        assertEquals("可口可乐满3箱送1", text(detail.getWindow().getDecorView(), R.id.tvTitle));
        // At quantity 0 the row total is 0.00 and the message below asks for the full threshold of
        // 3.
        assertEquals(list("可口可乐 330ml*24", "满3赠1", "¥52.00/箱", "送5积分", "−", "0", "+", "¥0.00"), texts(goods.getChildAt(0)));
        assertEquals("再买3件，可获赠1件赠品", text(detail.getWindow().getDecorView(), R.id.tvMsgInfo));

        goods.getChildAt(0).findViewById(R.id.ivAd).performClick();
        GoodsDetailActivity goodsDetail = next(GoodsDetailActivity.class);
        waitUntil(() -> text(goodsDetail.getWindow().getDecorView(), R.id.tv_unit_price).length() > 0);
        goodsDetail.findViewById(R.id.iv_addcart).performClick();
        // recreate rebuilds PutsCart as on a rotation, and the checks below show the goods and
        // promotion are still shown afterwards.
        PutsCartActivity puts = nextController(PutsCartActivity.class).recreate().get();   // turned: built again
        assertEquals(list("¥52.00/箱", "送5积分/箱", "×", "促销方式", "可口可乐满3箱送1", "满3赠1", "购买数量", "−", "1", "+", "合计：", "¥52.00", "确定"),
                texts(puts.getWindow().getDecorView()));
        // Two taps raise the quantity from its start of 1 to 3.
        for (int i = 1; i < 3; i++) puts.findViewById(R.id.nvQuantity).findViewById(R.id.tvAdd).performClick();
        assertEquals("¥156.00", text(puts.getWindow().getDecorView(), R.id.tvTotleAmount));
        puts.findViewById(R.id.btnOK).performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());

        View cart = openCart(main);
        assertEquals(list("促销", "已满足促销条件，可获赠1件赠品", "选赠品", "去凑单", "可口可乐 330ml*24", "满3赠1",
                "¥52.00/箱", "送5积分", "−", "3", "+", "¥156.00", "赠品：\n可口可乐 330ml*24 x1"), texts(cart.findViewById(R.id.container)));
    }

    /**
     * Buys 10 of the promotion goods at 48.00 each (480.00) straight from the goods detail. 10
     * reaches the threshold of 5 twice, so 2 gifts must be chosen. Choosing only 1 is refused with
     * a toast. The final order holds one paid line and two free lines, and the cart stays
     * untouched.
     */
    @Test
    public void promotionWithGiftsIsBoughtThroughPutsBusyWithGiftsChosen() {
        MainActivity main = startLoggedIn();
        PromotionDetailListActivity promotion = openPromotion(main, "青岛啤酒满5箱送1");
        ((ListView) promotion.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.ivAd).performClick();
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_unit_price).length() > 0);
        detail.findViewById(R.id.iv_order).performClick();

        PutsBusyActivity busy = nextController(PutsBusyActivity.class).recreate().get();   // turned: built again
        View screen = busy.getWindow().getDecorView();
        // The screen opens at quantity 1, so 4 more are missing to reach 5.
        assertEquals("再买4件，可获赠1件赠品", text(screen, R.id.tvMsgInfo));
        // Nine taps take the quantity from 1 to 10.
        for (int i = 1; i < 10; i++) busy.findViewById(R.id.nvQuantity).findViewById(R.id.tvAdd).performClick();
        assertEquals("已满足促销条件，可获赠2件赠品", text(screen, R.id.tvMsgInfo));
        assertEquals("¥480.00", text(screen, R.id.tvTotleAmount));
        // The first OK stays on this screen and switches it to gift choice, so tvTitle is read
        // from the same window.
        busy.findViewById(R.id.btnOK).performClick();

        assertEquals("请选择赠品（共2件）", text(screen, R.id.tvTitle));
        ListView gifts = (ListView) busy.findViewById(R.id.listview);
        shadowOf(gifts).populateItems();
        // Both gifts are offered, and the 2 owed gifts start on the first one.
        assertEquals(list("青岛啤酒 经典 500ml*12", "−", "2", "+", "奥利奥 夹心饼干 97g", "−", "0", "+"), texts(gifts));
        gifts.getChildAt(0).findViewById(R.id.tvSub).performClick();
        busy.findViewById(R.id.btnOK).performClick();
        assertEquals("还需选择1件赠品", ShadowToast.getTextOfLatestToast());
        assertFalse(busy.isFinishing());
        // Rows are populated again after the tap so that getChildAt reads current child views.
        shadowOf(gifts).populateItems();
        gifts.getChildAt(1).findViewById(R.id.tvAdd).performClick();
        busy.findViewById(R.id.btnOK).performClick();

        CartConfirmActivity confirm = next(CartConfirmActivity.class);
        waitUntil(() -> !loading() && text(confirm.getWindow().getDecorView(), R.id.tvOrdConsignee).length() > 0);
        assertTrue(texts(confirm.findViewById(R.id.container)).contains("赠品：\n青岛啤酒 经典 500ml*12 x1\n奥利奥 夹心饼干 97g x1"));
        confirm.findViewById(R.id.btnOrder).performClick();
        waitUntil(confirm::isFinishing);

        JsonObject order = CheckoutTest.lastOrders().get(0);
        assertEquals("480.00", order.get("totalAmount").getAsString());
        JsonArray lines = order.getAsJsonArray("detail");
        // The parts read: 10 paid of goods 1, then one free goods 1 and one free goods 5.
        assertEquals("0 1 10|1 1 1|1 5 1", line(lines, 0) + "|" + line(lines, 1) + "|" + line(lines, 2));
        assertEquals(0, CartService.getInstance().getCartGoodsCount());   // bought without the cart
    }

    /**
     * A hand-built Goods with no points set is placed in AppCache.tmpGoods before PutsBusyActivity
     * is built. Pressing OK at once must reach the confirmation with a points total of 0.
     */
    @Test
    public void goodsWithoutPointsIsBoughtThroughPutsBusy() {
        startLoggedIn();
        Goods water = new Goods();   // no points value, which PutsBusy shows as no points
        water.setId(4L);
        water.setCid(2L);
        water.setName("农夫山泉 饮用天然水 550ml*24");
        water.setRealPrice("28.00");
        water.setUnitName("箱");
        AppCache.getInstance().tmpGoods = water;
        Robolectric.buildActivity(PutsBusyActivity.class).setup().get().findViewById(R.id.btnOK).performClick();
        assertEquals("0", text(next(CartConfirmActivity.class), R.id.tvTotlePoints));
    }

    /**
     * Adding from the promotion's goods list with no quantity chosen shows a toast and keeps the
     * screen open. Two taps give 2 x 39.00 = 78.00 in both the row and the total, after which the
     * screen closes. The cart then shows the goods with its old price 42.00.
     */
    @Test
    public void promotionGoodsNeedAQuantityBeforeGoingInTheCart() {
        MainActivity main = startLoggedIn();
        PromotionDetailListActivity promotion = openPromotion(main, "雪花啤酒特价");
        promotion.findViewById(R.id.btnAddCart).performClick();
        assertEquals("请先选择商品数量", ShadowToast.getTextOfLatestToast());
        assertFalse(promotion.isFinishing());

        View row = ((ListView) promotion.findViewById(R.id.listview)).getChildAt(0);
        row.findViewById(R.id.tvAdd).performClick();
        row.findViewById(R.id.tvAdd).performClick();
        assertEquals("¥78.00", text(row, R.id.tvRowTotle));
        assertEquals("¥78.00", text(promotion.getWindow().getDecorView(), R.id.tvTotleAmount));
        promotion.findViewById(R.id.btnAddCart).performClick();
        assertTrue(promotion.isFinishing());
        View cart = openCart(main);                     // a special price goes in as plain goods
        assertEquals(list("雪花啤酒 勇闯天涯 500ml*12", "¥39.00/箱", "¥42.00", "送4积分", "−", "2", "+", "¥78.00"),
                texts(cartRow(cart, "雪花啤酒 勇闯天涯 500ml*12")));
    }

    @Test
    public void theListOrAPromotionWithoutAnAnswerIsShown() {
        // From here every request goes to a closed port, so both screens below get no answer.
        pointAt(closedPort());
        Robolectric.buildActivity(PromotionListActivity.class).setup();
        waitUntil(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading());
        int toasts = ShadowToast.shownToastCount();
        // The count is taken first because the latest toast already reads FAILED from the list.
        // The detail gets its id as a String extra named id.
        Robolectric.buildActivity(PromotionDetailListActivity.class, new Intent().putExtra("id", "1")).setup();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
    }

    private static List<String> rowNames(ListView rows) {
        // Only child views made by populateItems are read, so names come from the rows the
        // ListView has built.
        shadowOf(rows).populateItems();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) out.add(text(rows.getChildAt(i), R.id.tvName));
        return out;
    }

    /** isFree, goods id and quantity of an order line. */
    private static String line(JsonArray lines, int i) {
        JsonObject l = lines.get(i).getAsJsonObject();
        return l.get("isFree").getAsInt() + " " + l.get("id").getAsLong() + " " + l.get("quantity").getAsLong();
    }
}
