/*
 * Drives the app under Robolectric through the main screen's tabs, the home list, catalogues,
 * search history and barcode scanning, and checks each screen against the data of the store server
 * that AppTest starts. The static helpers tap views and poll the main looper until asynchronous
 * replies have filled a list, so assertions read a screen only once the state they need is there.
 * Tests usually start with startLoggedIn and follow the app from screen to screen with next(),
 * which asserts which activity was launched. The one test that edits server goods writes back, in
 * a finally block, the values its edit calls returned.
 */
package calnoren.niustore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import calnoren.niustore.commons.AppCache;
import calnoren.niustore.ui.BarCodeCaptureActivity;
import calnoren.niustore.ui.CartFragment;
import calnoren.niustore.ui.CatalogsFragment;
import calnoren.niustore.ui.GoodsDetailActivity;
import calnoren.niustore.ui.GoodsListActivity;
import calnoren.niustore.ui.HomePageFragment;
import calnoren.niustore.ui.HomePageListFragment;
import calnoren.niustore.ui.IntegralMallActivity;
import calnoren.niustore.ui.MainActivity;
import calnoren.niustore.ui.MessageActivity;
import calnoren.niustore.ui.MyFragment;
import calnoren.niustore.ui.PromotionListActivity;
import calnoren.niustore.ui.PutsCartActivity;
import calnoren.niustore.ui.SearchActivity;
import calnoren.niustore.ui.ZBarCodeCaptureActivity;
import calnoren.niustore.view.BannerView;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 9 and 20: the main screen, home, catalogues, search and scanning a barcode. */
public class BrowseTest extends AppTest {

    /** Clicks a view and lets the main looper run, as before a user's next tap. */
    static void tap(View v) {
        // performClick returns false when the view has no click listener, so tapping a view
        // without a handler fails here. Idling afterwards runs whatever the click posted, such as
        // a started activity or a fragment transaction.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Fragments are looked up with their class name as tag. One that exists but is hidden behind
     * another tab gives false, just as a missing one does.
     */
    static boolean shown(MainActivity main, Class<? extends Fragment> type) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(type.getName());
        return f != null && f.isAdded() && !f.isHidden();
    }

    /** The text of view id in each goods row of a list (header and footer rows left out). */
    static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // ListView's header and footer wrapper reports a negative view type for those rows, so
            // this check keeps only the adapter's own goods rows.
            if (list.getAdapter().getItemViewType(i) < 0) continue;
            // Passing a null convertView builds a fresh row for every position, so rows scrolled
            // off the screen are read as well.
            out.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return out;
    }

    /** The goods names of a goods list screen, once it shows count rows. */
    static List<String> goodsRows(GoodsListActivity list, int count) {
        ListView lv = (ListView) list.findViewById(R.id.listview);
        // The wait compares the adapter's whole count, header and footer rows included, but the
        // list it returns leaves those rows out.
        waitUntil(() -> lv.getAdapter().getCount() == count);
        return rows(lv, R.id.tvProductName);
    }

    /** Waits for home's four first replies (goods, ads, promotions, message), so that none comes after its fragment is replaced. */
    static void homeLoaded(MainActivity main) {
        homeRows(main, 5);
        // The banner's ViewPager is taken to be the first child of the banner view.
        ViewPager ads = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2
                && ((ViewGroup) main.findViewById(R.id.ll_promotion)).getChildCount() == 3
                && ((TextView) main.findViewById(R.id.tvMessage)).getText().length() > 0);
    }

    static List<String> homeRows(MainActivity main, int count) {
        ListView lv = (ListView) main.findViewById(R.id.listview);
        // Rows are rebuilt on every poll, because replies can change the adapter between polls.
        // The count here is of goods rows only, unlike the wait in goodsRows.
        waitUntil(() -> rows(lv, R.id.tvProductName).size() == count);
        return rows(lv, R.id.tvProductName);
    }

    /** Home's search bar opens the search screen. */
    static SearchActivity openSearch(MainActivity main) {
        View bar = main.findViewById(R.id.et_goods_search);
        // Clearing focus first makes requestFocus a real focus change, even when the bar already
        // had focus. The test relies on that focus change, not on a click, to start
        // SearchActivity.
        bar.clearFocus();
        bar.requestFocus();
        return next(SearchActivity.class);
    }

    static GoodsListActivity search(MainActivity main, String keyword) {
        SearchActivity search = openSearch(main);
        ((TextView) search.findViewById(R.id.et_goods_search)).setText(keyword);
        tap(search.findViewById(R.id.llRight));
        return next(GoodsListActivity.class);
    }

    static List<String> history(SearchActivity search) {
        // History entries are the children of llTopContain2, read in display order, each one
        // through its tvProductName.
        ViewGroup items = (ViewGroup) search.findViewById(R.id.llTopContain2);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) out.add(text(items.getChildAt(i), R.id.tvProductName));
        return out;
    }

    /** The colour that a bottom tab's mark shows. */
    static int tabMark(MainActivity main, int id) {
        // getCurrent picks the drawable for the view's present state. The cast throws if that
        // drawable is not a GradientDrawable, and the colour compared is its ColorStateList's
        // default.
        return ((GradientDrawable) ((ImageView) main.findViewById(id)).getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    static void back(MainActivity main) {
        // Calls onKeyDown directly rather than dispatching through the window, so only the
        // activity's own back handling is tested.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainScreenTabsCartBadgeAndBackTwiceQuits() {
        MainActivity main = startLoggedIn();
        TextView badge = (TextView) main.findViewById(R.id.tvMsgNum);
        assertTrue(shown(main, HomePageListFragment.class));
        assertEquals(View.GONE, badge.getVisibility());

        tap(main.findViewById(R.id.re_home_category));
        assertTrue(shown(main, CatalogsFragment.class));
        assertFalse(shown(main, HomePageListFragment.class));
        tap(main.findViewById(R.id.re_home_car));
        assertTrue(shown(main, CartFragment.class));
        // The open cart tab's mark must differ from the home tab's, while the two closed tabs
        // (home and my) must share one colour.
        assertNotEquals(tabMark(main, R.id.ib_home_page), tabMark(main, R.id.ib_home_car));   // the open tab's mark stands out
        assertEquals(tabMark(main, R.id.ib_home_page), tabMark(main, R.id.ib_home_my));
        tap(main.findViewById(R.id.re_home_my));
        assertTrue(shown(main, MyFragment.class));
        assertFalse(shown(main, CartFragment.class));
        tap(main.findViewById(R.id.re_home_page));
        assertTrue(shown(main, HomePageListFragment.class));

        // a goods of the home list goes into the cart; back on the main screen the badge counts it
        homeRows(main, 5);
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Position 1 is the first goods row, because position 0 of this list is a header, as the
        // item click further down also shows.
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.ivAddCart));
        PutsCartActivity puts = next(PutsCartActivity.class);
        tap(puts.findViewById(R.id.btnOK));
        assertTrue(puts.isFinishing());
        // Pausing and resuming the main screen by hand stands for coming back to it, which is when
        // the test expects the badge to show the one carted goods.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        // the first back returns to home and warns, the second quits to the launcher
        tap(main.findViewById(R.id.re_home_my));
        back(main);
        // The first back goes from the my tab to home and shows the warning toast without
        // finishing. The second finishes and launches the launcher's home intent.
        assertEquals(main.getString(R.string.msg_pressagain_quitapp), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, HomePageListFragment.class));
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void homeShowsAdsPromotionsMessageAndPagesGoods() {
        MainActivity main = startLoggedIn();
        List<String> first = homeRows(main, 5);   // newest goods first, five a page
        assertEquals("雪花啤酒 匠心营造 500ml*12", first.get(0));
        ViewPager ads = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        waitUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2);   // the two "01" ads
        ViewGroup promotions = (ViewGroup) main.findViewById(R.id.ll_promotion);
        waitUntil(() -> promotions.getChildCount() == 3);   // two promotions and a line between
        assertEquals("可口可乐满3箱送1", text(promotions.getChildAt(0), R.id.tvTitle));
        assertEquals("雪花啤酒特价", text(promotions.getChildAt(2), R.id.tvTitle));
        TextView marquee = (TextView) main.findViewById(R.id.tvMessage);
        waitUntil(() -> marquee.getText().length() > 0);

        HomePageListFragment home = (HomePageListFragment) main.getSupportFragmentManager()
                .findFragmentByTag(HomePageListFragment.class.getName());
        // BOTTOM asks for the next page of five goods, which is appended, so the first five rows
        // stay as they were. TOP reloads from page one.
        home.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        List<String> two = homeRows(main, 10);
        assertEquals(first, two.subList(0, 5));
        assertEquals("奥利奥 夹心饼干 97g", two.get(9));
        home.onRefresh(SwipyRefreshLayoutDirection.TOP);
        assertEquals(first, homeRows(main, 5));
        ListView list = (ListView) main.findViewById(R.id.listview);
        // The list is moved off the top and scrolled again while the reload's replies are still on
        // their way. It must still end with exactly the first page of five, not a mixed or doubled
        // list.
        list.setSelection(1);
        home.onRefresh(SwipyRefreshLayoutDirection.TOP);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);   // the reload starts, its replies not in yet
        list.scrollListBy(300);                                    // when the list is scrolled
        assertEquals(first, homeRows(main, 5));
        // Position 2 under the header row is the second goods, so the detail screen must show the
        // name that first.get(1) holds.
        list.performItemClick(null, 2, 2);   // the second goods, under the header row
        GoodsDetailActivity detail = next(GoodsDetailActivity.class);
        waitUntil(() -> first.get(1).equals(text(detail, R.id.tv_brief_detail)));

        // the message entry shows the same latest message and both counts
        tap(marquee);
        MessageActivity messages = next(MessageActivity.class);
        // Both counts are filled asynchronously, so the test waits for both to be non-empty before
        // comparing them.
        waitUntil(() -> text(messages, R.id.tvMsgNum2).length() > 0 && text(messages, R.id.tvMsgNum).length() > 0);
        assertEquals("3", text(messages, R.id.tvMsgNum2));
        assertNotEquals("0", text(messages, R.id.tvMsgNum));
        assertEquals(marquee.getText().toString(), text(messages, R.id.tvContent));
    }

    /** BannerView (HomePageFragment's, reached by no flow) given no pictures keeps its default one. */
    @Test
    public void bannerViewGivenNoPicturesKeepsItsPage() {
        // A plain Activity hosts the banner, so nothing else on the page touches it.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView banner = new BannerView(screen);
        screen.setContentView(banner);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty array leaves the pager with its one default child instead of clearing it.
        banner.loadParamter(new String[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) banner.findViewById(R.id.adv_pager)).getChildCount());
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity main = startLoggedIn();
        openSearch(main);
        tap(main.findViewById(R.id.nav_btn_five));
        next(PromotionListActivity.class);
        tap(main.findViewById(R.id.nav_btn_six));
        next(IntegralMallActivity.class);
        tap(main.findViewById(R.id.tvMessage));
        next(MessageActivity.class);
        tap(main.findViewById(R.id.scan_code_bar));
        next(ZBarCodeCaptureActivity.class);
        // The scanner is launched for a result, and this is the request code the main screen uses
        // for it.
        assertEquals(1020, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void catalogueTypeOpensItsGoods() {
        MainActivity main = startLoggedIn();
        tap(main.findViewById(R.id.re_home_category));
        ViewGroup catalog = (ViewGroup) main.findViewById(R.id.ll_catalog);
        // Three top-level catalogues come back. Each catalogue's ll_catalog_content holds rows,
        // and each row holds brand views whose first child is a TextView with the brand name.
        waitUntil(() -> catalog.getChildCount() == 3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) titles.add(text(catalog.getChildAt(i), R.id.tv_catalog_title));
        assertEquals(Arrays.asList("啤酒", "饮料", "饼干"), titles);
        ViewGroup beer = (ViewGroup) ((ViewGroup) catalog.getChildAt(0).findViewById(R.id.ll_catalog_content)).getChildAt(0);
        assertEquals("雪花", ((TextView) ((ViewGroup) beer.getChildAt(1)).getChildAt(0)).getText().toString());
        ViewGroup qingdao = (ViewGroup) beer.getChildAt(0);
        assertEquals("青岛", ((TextView) qingdao.getChildAt(0)).getText().toString());
        tap(qingdao);
        GoodsListActivity list = next(GoodsListActivity.class);
        // Tapping the brand opens its goods list. All six goods rows must start with that brand's
        // name, and the result line must count the same six.
        for (String name : goodsRows(list, 6)) assertTrue(name, name.startsWith("青岛啤酒"));
        assertEquals("共找到6件商品", text(list, R.id.tvResult));
    }

    @Test
    public void catalogueWithoutAnAnswerEndsItsLoading() {
        MainActivity main = startLoggedIn();
        // Requests to a port that nothing listens on fail at transport level. AppTest's After
        // method points the app back at the server when the test ends.
        pointAt(closedPort());
        tap(main.findViewById(R.id.re_home_category));
        // The test passes once CartTest.loading() reports false, showing that the loading state
        // ends even without an answer.
        waitUntil(() -> !CartTest.loading());
    }

    @Test
    public void homeCatalogueEntriesScrollToTheirCatalogue() {
        MainActivity main = startLoggedIn();
        tap(main.findViewById(R.id.nav_btn_three));   // 饮料食品: the catalogue of pid 2
        assertTrue(shown(main, CatalogsFragment.class));
        ViewGroup catalog = (ViewGroup) main.findViewById(R.id.ll_catalog);
        ScrollView scroll = (ScrollView) main.findViewById(R.id.sv_catalog);
        // past 饮料 towards 饼干 (as far as the screen lets it: the padding under the last
        // catalogue reckons with a status bar that Robolectric has not)
        waitUntil(() -> catalog.getChildCount() == 3 && scroll.getScrollY() > catalog.getChildAt(1).getTop());
        tap(main.findViewById(R.id.re_home_page));
        tap(main.findViewById(R.id.nav_btn_two));   // 酒类: pid 1, the top
        // Pid 1 is the first catalogue, so its entry scrolls the same view back to 0.
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void searchOpensTheKeywordsGoodsAndKeepsIt() {
        MainActivity main = startLoggedIn();
        SearchActivity search = openSearch(main);
        // History is empty at first, since each test has a new app data folder.
        assertEquals(0, history(search).size());
        tap(search.findViewById(R.id.llRight));   // no keyword: a hint, nothing opens
        assertEquals(search.getString(R.string.text_search_input), ShadowToast.getTextOfLatestToast());
        // With no keyword only a toast shows, and no activity has been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((TextView) search.findViewById(R.id.et_goods_search)).setText("啤酒");
        tap(search.findViewById(R.id.llRight));
        GoodsListActivity list = next(GoodsListActivity.class);
        // Ten rows show, which is one page, while the result line reports all eleven matches.
        for (String name : goodsRows(list, 10)) assertTrue(name, name.contains("啤酒"));
        assertEquals("共找到11件商品", text(list, R.id.tvResult));

        SearchActivity again = openSearch(main);
        assertEquals(Arrays.asList("啤酒"), history(again));
        // Tapping a history entry searches its keyword again, and the keyword appears in the list
        // screen's search field.
        tap(((ViewGroup) again.findViewById(R.id.llTopContain2)).getChildAt(0).findViewById(R.id.tvProductName));
        assertEquals("啤酒", text(next(GoodsListActivity.class), R.id.et_goods_search));
    }

    @Test
    public void searchHistoryPutsTheLatestFirstOnceAndKeepsDeletions() {
        MainActivity main = startLoggedIn();
        // Each pair is a keyword and the number of goods it finds. Waiting for every list to fill
        // keeps one search from overlapping the next.
        int[] found = {5, 6, 1, 6};
        String[] keywords = {"雪花", "青岛", "可乐", "青岛"};
        for (int i = 0; i < 4; i++) goodsRows(search(main, keywords[i]), found[i]);
        SearchActivity search = openSearch(main);
        // The latest search comes first, and the repeated keyword appears only once.
        assertEquals(Arrays.asList("青岛", "可乐", "雪花"), history(search));
        // This closes the second entry of the list.
        tap(((ViewGroup) search.findViewById(R.id.llTopContain2)).getChildAt(1).findViewById(R.id.ivClose));
        assertEquals(Arrays.asList("青岛", "雪花"), history(search));
        tap(search.findViewById(R.id.llBack));
        // The deletion is still there after leaving the search screen and opening it again.
        assertEquals(Arrays.asList("青岛", "雪花"), history(openSearch(main)));
        goodsRows(search(main, "雪花"), 5);   // the last entry searched again comes first too
        assertEquals(Arrays.asList("雪花", "青岛"), history(openSearch(main)));
    }

    @Test
    public void scannedBarcodeOpensItsGoods() {
        MainActivity main = startLoggedIn();
        tap(main.findViewById(R.id.scan_code_bar));
        ZBarCodeCaptureActivity scan = next(ZBarCodeCaptureActivity.class);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // The test takes deliver's true as the scanner having accepted the code. The screen must
        // then finish with result code 1021.
        assertTrue(((ZBarScannerView) scan.findViewById(R.id.scannerView)).deliver("6920000000028"));
        assertTrue(scan.isFinishing());
        assertEquals(1021, shadowOf(scan).getResultCode());
        // Robolectric does not hand a result from one separately built activity back to another,
        // so the result is passed to the main screen here, paired with its request intent.
        shadowOf(main).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        GoodsListActivity list = next(GoodsListActivity.class);
        assertEquals(Arrays.asList("雪花啤酒 勇闯天涯 500ml*12"), goodsRows(list, 1));
        assertEquals("共找到1件商品", text(list, R.id.tvResult));
    }

    @Test
    public void leftScannerOpensNothing() {
        MainActivity main = startLoggedIn();
        tap(main.findViewById(R.id.scan_code_bar));
        ZBarCodeCaptureActivity scan = next(ZBarCodeCaptureActivity.class);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Leaving through ivBack finishes the scanner. Its result, passed back the same way, must
        // start no screen.
        tap(scan.findViewById(R.id.ivBack));
        assertTrue(scan.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unreachedHomePageFragmentOpensWithItsScanner() {
        MainActivity main = startLoggedIn();
        homeLoaded(main);
        // commitNow swaps the fragment synchronously, so the scan button found next belongs to
        // HomePageFragment's layout.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomePageFragment()).commitNow();
        tap(main.findViewById(R.id.scan_code_bar));
        next(BarCodeCaptureActivity.class);
    }

    @Test
    public void unreachedHomePageFragmentLoadsEachPageOnceAndCartsTheTappedGoods() {
        // Two more goods are marked with recommend = 1, and the earlier values returned by edit
        // are kept so they can be written back.
        String three = server.edit("goods", 3, "recommend", "1"), five = server.edit("goods", 5, "recommend", "1");
        try {
            MainActivity main = startLoggedIn();
            homeLoaded(main);
            main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomePageFragment()).commitNow();
            ScrollView scroll = (ScrollView) main.findViewById(R.id.scMainSrc);
            ViewGroup goods = (ViewGroup) main.findViewById(R.id.llAdProduct);
            // Two lifts before the first reply arrives must still give a single page of five rows,
            // not two copies of page one.
            lift(scroll);
            lift(scroll);   // at the bottom twice before page 1 (five goods) is in
            waitUntil(() -> names(goods).size() == 5);
            // Only a lift at the bottom of the content asks for the next page. Here that page adds
            // one more goods, six in all.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            lift(scroll);
            waitUntil(() -> names(goods).size() == 6);
            tap(goods.getChildAt(0).findViewById(R.id.ivAddCart));
            // Tapping a goods' cart button puts that goods in AppCache's tmpGoods before
            // PutsCartActivity opens.
            assertEquals(names(goods).get(0), AppCache.getInstance().tmpGoods.getName());
            next(PutsCartActivity.class);
        } finally {
            server.edit("goods", 3, "recommend", three);
            server.edit("goods", 5, "recommend", five);
        }
    }

    static void lift(View v) {
        // Sends a lone ACTION_UP at the origin with no DOWN before it. It takes the place of a
        // finger leaving the screen, which the scroll view checks to decide whether to load more.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static List<String> names(ViewGroup rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Children without a tvProductName, such as separators, are skipped, so only goods
            // rows are counted.
            if (rows.getChildAt(i).findViewById(R.id.tvProductName) != null) out.add(text(rows.getChildAt(i), R.id.tvProductName));
        }
        return out;
    }
}
