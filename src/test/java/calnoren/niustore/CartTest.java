/*
 * Robolectric tests of the shopping cart drive the real screens: goods go in from the home list, a
 * brand's list, a goods detail or a promotion through PutsCartActivity. The cart tab or
 * SingleCartActivity is then read back as visible text and checked against prices the test server
 * returns. Tests that change server data with server.edit write the old value back in a finally
 * block, so later tests see the original store. The static helpers find rows, wait for loading
 * dialogs to close and call the server's OpenApi directly. Several of them block through
 * waitUntil, so callers can act on the returned views at once.
 */
package calnoren.niustore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import calnoren.niustore.adaptor.CartAdaptor;
import calnoren.niustore.pojo.CartGoods;
import calnoren.niustore.service.CartService;
import calnoren.niustore.ui.CartFragment;
import calnoren.niustore.ui.GoodsDetailActivity;
import calnoren.niustore.ui.GoodsListActivity;
import calnoren.niustore.ui.HomePageListFragment;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.PromotionDetailListActivity;
import calnoren.niustore.ui.PromotionListActivity;
import calnoren.niustore.ui.PutsCartActivity;
import calnoren.niustore.ui.SingleCartActivity;
import calnoren.niustore.view.LoadingDialog;
import calnoren.niustore.view.NumberView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the cart (the main screen's cart tab and SingleCartActivity share CartFragment). The
 * static helpers here are shared with PromotionTest and CheckoutTest.
 */
public class CartTest extends AppTest {

    @Test
    public void goodsFromListDetailAndPromotionShowGroupedWithPricesFromServer() {
        MainActivity main = startLoggedIn();
        main.findViewById(R.id.nav_btn_one).performClick();                             // the list (a brand's)
        GoodsListActivity goodsList = next(GoodsListActivity.class);
        row(goodsList, "青岛啤酒 经典").findViewById(R.id.ivAddCart).performClick();
        // The loop in putsCart presses + five times from the starting 1, giving six cases of beer;
        // six clears the 满5赠1 threshold once, hence the single gift shown in the cart below.
        putsCart(6);
        GoodsDetailActivity detail = openDetail(main, "农夫山泉");                          // the detail
        detail.findViewById(R.id.iv_addcart).performClick();
        putsCart(2);
        PromotionDetailListActivity promotion = openPromotion(main, "可口可乐满3箱送1");   // a promotion
        ListView goods = (ListView) promotion.findViewById(R.id.listview);
        // Three presses on the first goods row of the promotion reach its 满3赠1 threshold, so the
        // cart later reports the condition as met.
        for (int i = 0; i < 3; i++) goods.getChildAt(0).findViewById(R.id.tvAdd).performClick();
        promotion.findViewById(R.id.btnAddCart).performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());

        String price = server.edit("goods", 4, "origPrice", "30.00");   // the back office raises a price
        try {
            View cart = openCart(main);
            // Only SingleCartActivity shows the back arrow, which is clicked further down; inside
            // the main screen's tab it stays hidden.
            assertEquals(View.GONE, cart.findViewById(R.id.ivBack).getVisibility());
            String shown = String.join("|", texts(cart.findViewById(R.id.container)));
            // Promotion groups come first, each with its header, gift line and goods row: beer 6 ×
            // 48.00 = 288.00 and cola 3 × 52.00 = 156.00.
            assertTrue(shown, shown.startsWith("促销|再买4件，可获赠2件赠品|选赠品|去凑单|青岛啤酒 经典 500ml*12|满5赠1|"
                    + "¥48.00/箱|送5积分|−|6|+|¥288.00|赠品：\n青岛啤酒 经典 500ml*12 x1|"
                    + "促销|已满足促销条件，可获赠1件赠品|选赠品|去凑单|可口可乐 330ml*24|满3赠1|¥52.00/箱|送5积分|−|3|+|¥156.00|"));
            // The plain goods come last, priced at the edited 30.00: 2 × 30.00 = 60.00.
            assertTrue(shown, shown.endsWith("|农夫山泉 饮用天然水 550ml*24|¥30.00/箱|送2积分|−|2|+|¥60.00"));
            // 288.00 + 156.00 + 60.00 = 504.00.
            assertEquals("¥504.00", text(cart, R.id.tvTotleAmount));
            // Points per case times quantity: 6 × 5 + 3 × 5 + 2 × 2 = 49.
            assertEquals("49", text(cart, R.id.tvTotlePoints));

            // The goods detail's cart button opens the same cart as a screen of its own.
            detail.findViewById(R.id.tv_show_carts).performClick();
            SingleCartActivity single = next(SingleCartActivity.class);
            // The new screen fetches its own prices, so the wait covers both the loading dialog
            // and the inflated bottom bar.
            waitUntil(() -> !loading() && single.findViewById(R.id.tvTotleAmount) != null);
            // Both screens share CartFragment, so the whole text sequence must match the tab's
            // exactly.
            assertEquals(shown, String.join("|", texts(single.findViewById(R.id.container))));
            assertEquals("¥504.00", text(single.getWindow().getDecorView(), R.id.tvTotleAmount));
            single.findViewById(R.id.ivBack).performClick();
            assertTrue(single.isFinishing());
        } finally {
            // Writes back the value edit returned, so the raised price does not reach other tests.
            server.edit("goods", 4, "origPrice", price);
        }
    }

    @Test
    public void quantityChangesTotalsAndDeleteAsksFirst() {
        MainActivity main = startLoggedIn();
        homeRow(main, "农夫山泉").findViewById(R.id.ivAddCart).performClick();
        putsCart(2);
        homeRow(main, "奥利奥").findViewById(R.id.ivAddCart).performClick();
        putsCart(1);
        View cart = openCart(main);
        // 2 × 28.00 for the water plus 6.50 for one Oreo gives 62.50.
        assertEquals("¥62.50", text(cart, R.id.tvTotleAmount));
        View row = cartRow(cart, "农夫山泉 饮用天然水 550ml*24");
        NumberView water = (NumberView) row.findViewById(R.id.nvNumber);
        water.findViewById(R.id.tvAdd).performClick();
        // The row becomes 3 × 28.00 = 84.00, and 84.00 + 6.50 = 90.50.
        assertEquals("¥90.50", text(cart, R.id.tvTotleAmount));
        assertEquals("6", text(cart, R.id.tvTotlePoints));
        assertTrue(texts(cart).contains("¥84.00"));
        water.findViewById(R.id.tvSub).performClick();
        water.findViewById(R.id.tvSub).performClick();
        water.findViewById(R.id.tvSub).performClick();   // the floor is 1
        assertEquals(1, water.getCurNumber());
        // 1 × 28.00 + 6.50 = 34.50.
        assertEquals("¥34.50", text(cart, R.id.tvTotleAmount));

        View delete = row.findViewById(R.id.ivDele);
        delete.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("确定要删除该商品吗？"));
        // Cancelling must leave the row in place; the second click below confirms instead.
        ask.findViewById(R.id.btnCancel).performClick();
        assertTrue(texts(cart).contains("农夫山泉 饮用天然水 550ml*24"));
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Waited for rather than asserted at once, since the removal need not happen within the
        // click.
        waitUntil(() -> !texts(cart).contains("农夫山泉 饮用天然水 550ml*24"));
        assertEquals("¥6.50", text(cart, R.id.tvTotleAmount));
        // Only the Oreo row remains in the local store.
        assertEquals(1, CartService.getInstance().getCartGoodsCount());   // left in the SQLite cart
    }

    /** CartAdaptor is reached by no flow: bound directly, a goods without picture. */
    @Test
    public void cartAdaptorWritesAChangedQuantityAndRowTotalBackToItsGoods() {
        // An empty picture and a bare price are all the adaptor needs to bind a row.
        CartGoods water = new CartGoods();
        water.setPicture("");
        water.setRealPrice("28.00");
        water.setQuantity(2);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A null convertView makes the adaptor inflate a fresh row bound to this goods; the
        // ListView only serves as the parent for inflation.
        View row = new CartAdaptor(screen, Collections.singletonList(water)).getView(0, null, new ListView(screen));
        row.findViewById(R.id.tvAdd).performClick();
        assertEquals(3, (int) water.getQuantity());
        // 3 × 28.00 = 84.0, kept as an unformatted double string, unlike the ¥-formatted cart
        // total.
        assertEquals("84.0", water.getTotleAmount());
        assertEquals("84.0", text(row, R.id.tvProductTotle));
    }

    @Test
    public void giftsChosenInTheCartMustFillTheAllowanceAndAreKept() {
        MainActivity main = startLoggedIn();
        homeRow(main, "青岛啤酒 经典").findViewById(R.id.ivAddCart).performClick();
        // Ten cases reach 满5赠1 twice, so the cart offers two gifts.
        putsCart(10);
        View cart = openCart(main);
        assertTrue(texts(cart).contains("赠品：\n青岛啤酒 经典 500ml*12 x2"));
        cart.findViewById(R.id.ivSeleGift).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请选择赠品（共2件）", text(dialog.getWindow().getDecorView(), R.id.tvTitle));
        ListView gifts = (ListView) dialog.findViewById(R.id.listview);
        // populateItems lays out the dialog's rows so getChildAt can reach them.
        shadowOf(gifts).populateItems();
        // Lowering the first gift from 2 to 1 leaves one of the two choices unfilled.
        gifts.getChildAt(0).findViewById(R.id.tvSub).performClick();
        dialog.findViewById(R.id.ivOk).performClick();
        assertEquals("还需选择1件赠品", ShadowToast.getTextOfLatestToast());
        // While the allowance is short, OK only shows the toast and keeps the dialog open.
        assertTrue(dialog.isShowing());
        shadowOf(gifts).populateItems();
        // The second row, the Oreo, takes up the free choice.
        gifts.getChildAt(1).findViewById(R.id.tvAdd).performClick();
        dialog.findViewById(R.id.ivOk).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(texts(cart).contains("赠品：\n青岛啤酒 经典 500ml*12 x1\n奥利奥 夹心饼干 97g x1"));

        main.findViewById(R.id.re_home_page).performClick();   // leaving the tab saves the cart
        View again = openCart(main);
        // A freshly opened tab reads the gifts back from what was saved.
        assertTrue(texts(again).contains("赠品：\n青岛啤酒 经典 500ml*12 x1\n奥利奥 夹心饼干 97g x1"));
    }

    @Test
    public void cartSurvivesRestart() {
        MainActivity main = startLoggedIn();
        homeRow(main, "奥利奥").findViewById(R.id.ivAddCart).performClick();
        putsCart(3);
        main.finish();
        // A new MainActivity after finish must rebuild the cart from persisted data.
        MainActivity restarted = startLoggedIn();
        View cart = openCart(restarted);
        assertTrue(texts(cart).contains("奥利奥 夹心饼干 97g"));
        // 3 × 6.50 = 19.50.
        assertEquals("¥19.50", text(cart, R.id.tvTotleAmount));
    }

    @Test
    public void emptyCartAndFailedRefreshShowTheirViews() {
        MainActivity main = startLoggedIn();
        View cart = openCart(main);
        // The empty view's text and its button label are the only texts in the container.
        assertEquals(list("购物车还是空的", "去逛逛"), texts(cart.findViewById(R.id.container)));
        assertEquals(View.GONE, cart.findViewById(R.id.llBottom).getVisibility());
        cart.findViewById(R.id.btnGoMarker).performClick();
        // next succeeding is the check that the button opens the goods list.
        next(GoodsListActivity.class);

        main.findViewById(R.id.re_home_page).performClick();
        homeRow(main, "青岛啤酒 经典").findViewById(R.id.ivAddCart).performClick();
        putsCart(1);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before the retry.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the app see no connection when the tab reloads.
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.re_home_car).performClick();
        waitUntil(() -> texts(cart).contains("网络连接失败，请检查网络后重试"));
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // The bottom bar stays hidden while the error view shows.
        assertEquals(View.GONE, cart.findViewById(R.id.llBottom).getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        cart.findViewById(R.id.btnNetRefrash).performClick();
        waitUntil(() -> texts(cart).contains("青岛啤酒 经典 500ml*12"));
        // 1 × 48.00 once the retry button has reloaded with the network back.
        assertEquals("¥48.00", text(cart, R.id.tvTotleAmount));
    }

    // ---------------------------------------------------------------- helpers

    static List<String> list(String... items) {
        // Returns a mutable ArrayList, so assertEquals compares it element by element with the
        // lists texts returns.
        List<String> out = new ArrayList<>();
        for (String i : items) out.add(i);
        return out;
    }

    /** The texts the user sees under a view, in order. */
    static List<String> texts(View view) {
        // Depth-first, parent before children; a view that is GONE or INVISIBLE drops out together
        // with its whole subtree.
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        // Buttons are TextViews too, so labels such as −, + and 去逛逛 appear in the list; empty
        // texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static List<View> views(View view, int id) {
        // Pre-order search that includes the root itself and ignores visibility, so hidden views
        // with the id are returned too.
        List<View> out = new ArrayList<>();
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(views(((ViewGroup) view).getChildAt(i), id));
        }
        return out;
    }

    /** The cart row (list_cart_goods_list_item) of the goods of that name. */
    static View cartRow(View cart, String name) {
        // Matches the name exactly, then climbs from the name view until its grandparent is the
        // container and returns that view; no match fails the test with an AssertionError.
        View container = cart.findViewById(R.id.container);
        for (View v : views(container, R.id.tvProductName)) {
            if (!((TextView) v).getText().toString().equals(name)) continue;
            while (v.getParent().getParent() != container) v = (View) v.getParent();
            return v;
        }
        throw new AssertionError("no " + name + " in the cart");
    }

    /** A loading dialog of a screen still open is showing. */
    static boolean loading() {
        // A loading dialog counts only while it shows and its owning activity is not finishing, so
        // a screen left closing does not stall waitUntil.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            // Dialog contexts may be wrapped; base contexts are unwrapped until an Activity is
            // reached.
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (d instanceof LoadingDialog && d.isShowing() && !((Activity) owner).isFinishing()) return true;
        }
        return false;
    }

    /** The home goods list's row of the goods whose name starts so. */
    static View homeRow(MainActivity main, String name) {
        // The fragment is found by its class name as tag, the tag the main screen is expected to
        // use.
        HomePageListFragment home = (HomePageListFragment) main.getSupportFragmentManager()
                .findFragmentByTag(HomePageListFragment.class.getName());
        ListView rows = (ListView) main.findViewById(R.id.listview);
        // Each miss loads one more page and retries; the fifth miss rethrows. Goods on page 3, for
        // example, are found after two loads.
        for (int page = 1; ; page++) {
            try {
                return row(main, name);
            } catch (AssertionError notYet) {
                if (page == 5) throw notYet;
                // The count taken before the load lets the wait detect that the new page has
                // arrived.
                int count = rows.getAdapter().getCount();
                home.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);   // the next page of five
                waitUntil(() -> !loading() && rows.getAdapter().getCount() > count);
            }
        }
    }

    /** The row of a screen's goods list (R.id.listview) whose goods name starts so. */
    static View row(Activity screen, String name) {
        // Matching is by name prefix, so callers may pass a shortened name.
        ListView rows = (ListView) screen.findViewById(R.id.listview);
        // Waits until the adapter holds at least one item beyond its header and footer views.
        waitUntil(() -> !loading() && rows.getAdapter() != null
                && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // Lays out the rows Robolectric would otherwise leave unmeasured, so getChildAt returns
        // views.
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = (TextView) rows.getChildAt(i).findViewById(R.id.tvProductName);
            if (t != null && t.getText().toString().startsWith(name)) return rows.getChildAt(i);
        }
        // rows below the screen's end are not laid out: the adapter makes them as the list would
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
            // Rows built here have no parent list; clicks on their own buttons still reach the
            // adapter's listeners.
            View row = rows.getAdapter().getView(i, null, rows);
            TextView t = (TextView) row.findViewById(R.id.tvProductName);
            if (t != null && t.getText().toString().startsWith(name)) return row;
        }
        throw new AssertionError("no goods " + name + " on " + screen.getClass().getSimpleName());
    }

    static GoodsDetailActivity openDetail(MainActivity main, String name) {
        // Pages through the home list as needed before clicking the row.
        View row = homeRow(main, name);
        ListView home = (ListView) main.findViewById(R.id.listview);
        home.performItemClick(row, home.getPositionForView(row), 0);
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        // A filled unit price marks the detail as loaded from the server.
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_unit_price).length() > 0);
        return detail;
    }

    /** From the home screen's promotions entry, the promotion of that name with its goods. */
    static PromotionDetailListActivity openPromotion(MainActivity main, String name) {
        // Opens the list of promotions from the home screen's promotions entry.
        main.findViewById(R.id.nav_btn_five).performClick();
        PromotionListActivity list = next(PromotionListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listview);
        // Waits for the list to load, then matches the promotion name exactly.
        waitUntil(() -> !loading() && rows.getAdapter().getCount() > 0);
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i), R.id.tvName).equals(name)) {
                rows.performItemClick(rows.getChildAt(i), i, i);
                PromotionDetailListActivity detail = next(PromotionDetailListActivity.class);
                ListView goods = (ListView) detail.findViewById(R.id.listview);
                // A set adapter marks the goods as loaded; populateItems then lets callers reach
                // rows through getChildAt.
                waitUntil(() -> goods.getAdapter() != null);
                shadowOf(goods).populateItems();
                return detail;
            }
        }
        throw new AssertionError("no promotion " + name);
    }

    /** The PutsCartActivity just opened: the quantity chosen and OK pressed. */
    static PutsCartActivity putsCart(int quantity) {
        PutsCartActivity puts = next(PutsCartActivity.class);
        // The quantity starts at 1, so + is pressed quantity − 1 times; putsCart(1) presses
        // nothing.
        for (int i = 1; i < quantity; i++) puts.findViewById(R.id.nvQuantity).findViewById(R.id.tvAdd).performClick();
        puts.findViewById(R.id.btnOK).performClick();
        // The toast and the closing screen together show the goods were accepted.
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertTrue(puts.isFinishing());
        return puts;
    }

    /** The main screen's cart tab, once its prices have come from the stand-in. */
    static View openCart(MainActivity main) {
        main.findViewById(R.id.re_home_car).performClick();
        // The fragment and its view may appear only after the tab click, so both are waited for
        // before use.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(CartFragment.class.getName()) != null
                && main.getSupportFragmentManager().findFragmentByTag(CartFragment.class.getName()).getView() != null);
        View cart = main.getSupportFragmentManager().findFragmentByTag(CartFragment.class.getName()).getView();
        // The container gets children only once the cart has loaded, whether goods rows or the
        // empty or error view.
        waitUntil(() -> !loading() && ((ViewGroup) cart.findViewById(R.id.container)).getChildCount() > 0);
        return cart;
    }

    /** Types a number into a NumberView through its input dialog. */
    static void typeNumber(View numberView, int number) {
        // Clicking the number opens the input dialog, which must then be the latest dialog for the
        // lookup below to find it.
        numberView.findViewById(R.id.tvNumber).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.etNumber)).setText(String.valueOf(number));
        input.findViewById(R.id.btnConfirm).performClick();
    }

    /** The activity comes back to the front (another screen above it has closed). */
    static void returnTo(Activity activity) {
        // Calls Activity's own pause and resume steps through reflection so the screen's onPause
        // and onResume run as if a screen above it had closed.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
    }

    /** Asks the store stand-in directly, as the app does, for what it now holds. */
    static JsonObject api(String action, String params) {
        // params is spliced in as raw JSON, so callers must pass a valid JSON object.
        String body = "{\"version\":1,\"action\":\"" + action + "\",\"params\":" + params + "}";
        // try-with-resources closes the response; the request is posted to the server's OpenApi
        // path.
        try (okhttp3.Response answer = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.getDomain() + "/OpenApi")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), body)).build()).execute()) {
            return JsonParser.parseString(answer.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            // An I/O failure fails the test instead of being declared by every caller.
            throw new AssertionError(e);
        }
    }
}
