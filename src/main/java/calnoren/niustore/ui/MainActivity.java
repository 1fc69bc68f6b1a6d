/*
 * Hosts the store's four bottom tabs (home, categories, cart, my) as fragments in one container;
 * the last three are created only when their tab is first clicked. Tabs are switched by hiding the
 * current fragment and showing or adding the chosen one. Every tab switch runs through
 * onTabClicked: bar clicks, jumpTab, onCartsClicked, onCatalogIconSelected and the back key. It
 * reads index against currentIndex, then lets setButtonBarStatus move the highlight. The cart
 * badge is refreshed from CartService on each resume or through setBottomBarMsg, and a tabType
 * intent extra can force the cart tab.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.Constants;
import calnoren.niustore.service.CartService;

public class MainActivity extends BaseActivity{

    /**
     * Static handle to the running activity, holding this instance from onCreate until its own
     * onDestroy.
     */
    public static MainActivity selfInstance;
    /**
     * Indexed by tab position 0–3, in the same order as imagebuttonIds; slot 0 is filled in
     * initViews, the others only when their tab is first clicked.
     */
    private Fragment[] fragments;
    CatalogsFragment catalogsFragment;
    CartFragment cartFragment;
    MyFragment myFragment;
    View main_bottom;
    String tabType;

    /**
     * Tab currently shown; it is -1 only before the first setButtonBarStatus call, which tells
     * that method there is no old button to deselect.
     */
    private int currentIndex;
    private int index; // 当前Tab index
    private int[] imagebuttonIds = {R.id.ib_home_page,
            R.id.ib_home_category, R.id.ib_home_car, R.id.ib_home_my};
    private ImageView[] imagebuttons;
    private long oldTime = 0;// 退出监听时间

    private View categoryView;
    HomePageListFragment homePageFragment;
    private CartService cartService = null;
    private int goodsNumberInCart;

    private TextView tvMsgNum;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        cartService = CartService.getInstance();

        initViews();
        selfInstance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        tabType = getIntent().getStringExtra("tabType");

        // The extra is removed before switching, so a later resume, such as coming back from
        // another screen, does not pull the user to the cart again.
        if ("re_home_car".equals(tabType)) {
            // 跳转到购物车
            getIntent().removeExtra("tabType");
            onCartsClicked();
        }

        // The count is cached in goodsNumberInCart by this call and read right below: 0 or less
        // hides the badge, otherwise the number is shown.
        queryCartGoodsCount();

        if (goodsNumberInCart > 0) {
            tvMsgNum.setVisibility(View.VISIBLE);
            tvMsgNum.setText(String.valueOf(goodsNumberInCart));
        } else {
            tvMsgNum.setVisibility(View.GONE);
        }
    }

    /**
     * Besides returning the count, it stores it in goodsNumberInCart, which onResume relies on
     * right after calling it.
     */
    public int queryCartGoodsCount() {
        goodsNumberInCart = cartService.getCartGoodsCount();
        return goodsNumberInCart;
    }

    /**
     * Public refresh of the cart badge for use outside onResume, with the same rule: a count of 0
     * or less hides it, otherwise it shows the number.
     */
    public void setBottomBarMsg() {
        goodsNumberInCart = cartService.getCartGoodsCount();

        if (goodsNumberInCart > 0) {
            tvMsgNum.setVisibility(View.VISIBLE);
            tvMsgNum.setText(String.valueOf(goodsNumberInCart));
        } else {
            tvMsgNum.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放静态引用，重建时onCreate会重新赋值
        if (selfInstance == this) {
            selfInstance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() in onResume would still return the first launch intent
        // and miss a new tabType.
        setIntent(intent);
    }

    private void initViews() {
        main_bottom = findViewById(R.id.main_bottom);
        tvMsgNum = (TextView) findViewById(R.id.tvMsgNum);
        categoryView = findViewById(R.id.re_home_category);
        fragments = new Fragment[4];
        imagebuttons = new ImageView[imagebuttonIds.length];
        for (int i = 0; i < imagebuttonIds.length; i++) {
            imagebuttons[i] = (ImageView) findViewById(imagebuttonIds[i]);
        }
        // 设置默认显示的Tab页
        index = 0;
        // With index 0 and currentIndex -1, setButtonBarStatus highlights only the home button and
        // leaves currentIndex at 0, so the first later switch hides the home fragment.
        currentIndex = -1;
        setButtonBarStatus();

        homePageFragment = new HomePageListFragment();
        fragments[0] = homePageFragment;

        // The home fragment is tagged with its class name, the same tagging onTabClicked uses for
        // the fragments it adds later.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, homePageFragment,
                        homePageFragment.getClass().getName())
                .show(homePageFragment).commit();
    }

    /**
     * idx must be 0–3; it picks the tab container view and replays a click on it so every
     * switching step runs, e.g. jumpTab(0) from the back key takes the re_home_page branch.
     */
    public void jumpTab(int idx) {
        int[] resIds = new int[]{R.id.re_home_page, R.id.re_home_category, R.id.re_home_car, R.id.re_home_my};
        View view = findViewById(resIds[idx]);
        onTabClicked(view);
    }

    private void setButtonBarStatus() {
        if (currentIndex != -1) {
            imagebuttons[currentIndex].setSelected(false);
        }
        imagebuttons[index].setSelected(true);
        currentIndex = index;
    }

    /**
     * Maps the clicked view's id to a tab index, creates that tab's fragment on first use, saves
     * cart data when leaving the cart, swaps fragments and moves the highlight. Clicking the tab
     * already shown skips the transaction but still runs the repaint and reload steps. An id
     * matching no case leaves index unchanged.
     */
    public void onTabClicked(View view) {
        FragmentTransaction fragTrans = getSupportFragmentManager()
                .beginTransaction();
        // These flags mark a fragment created on this very click, so its refresh steps below are
        // skipped for that click.
        boolean cartFirst = false;
        boolean myFirst = false;
        switch (view.getId()) {
            case R.id.re_home_page: // 首页
                index = 0;
                break;
            case R.id.re_home_category: // 分类
                index = 1;
                if (catalogsFragment == null) {
                    catalogsFragment = new CatalogsFragment();
                    // The handler lets the catalogs fragment send message what=2 once it is ready;
                    // see actHandler.
                    catalogsFragment.setActHandler(actHandler);
                    fragments[1] = catalogsFragment;
                }
                // Does nothing until actHandler has seen the fragment's ready message.
                scollToCatalog("");
                break;
            case R.id.re_home_car: // 购物车
                index = 2;
                if (cartFragment == null) {
                    cartFirst = true;
                    cartFragment = new CartFragment();
                    fragments[2] = cartFragment;
                }
                break;
            case R.id.re_home_my: // 我的
                index = 3;
                if (myFragment == null) {
                    myFirst = true;
                    myFragment = new MyFragment();
                    fragments[3] = myFragment;
                }
                break;
        }

        // Cart data is saved only when actually leaving the cart, i.e. going from index 2 to
        // another tab, before the cart fragment is hidden.
        if (currentIndex == 2) {
            // 如果是购物车fragment，需要保存数据
            if (currentIndex != index) {
                if (cartFragment != null) {
                    cartFragment.saveData();
                }
            }
        }
        // hide uses the old currentIndex, so setButtonBarStatus has to run after this block,
        // because it overwrites currentIndex with index.
        if (currentIndex != index) {
            fragTrans.hide(fragments[currentIndex]);
            // Each fragment is added to the container once, on its first showing; later switches
            // only hide and show it, so its state is kept.
            if (!fragments[index].isAdded()) {
                fragTrans.add(R.id.fragment_container, fragments[index],
                        fragments[index].getClass().getName());
            }
            fragTrans.show(fragments[index]).commit();
        }
        setButtonBarStatus();
        // Once the cart fragment exists, it is repainted on every tab click, even when another tab
        // is chosen, except on the click that created it.
        if (!cartFirst && cartFragment != null) {
            cartFragment.outSideRepaint();
        }
        // The my tab reloads its address data each time it is clicked again, but not on the click
        // that created it.
        if (!myFirst) {
            if (index == 3) { // my
                if (myFragment != null) {
                    myFragment.loadAddressData();
                }
            }
        }
    }

    public void onCartsClicked() {
        View view = findViewById(R.id.re_home_car);
        onTabClicked(view);
    }

    /**
     * Last catalog asked for by onCatalogIconSelected, kept so actHandler can scroll to it once
     * the catalogs fragment reports ready.
     */
    private String catalog = "";

    /**
     * If the catalogs fragment is new, the direct scroll here is a no-op because
     * isCatalogfragCreated is still false. The scroll then happens later in actHandler, using the
     * stored catalog.
     */
    public void onCatalogIconSelected(String catalog) {
        this.catalog = catalog;
        onTabClicked(categoryView);

        scollToCatalog(catalog);
    }

    private void scollToCatalog(String catalog) {
        if (isCatalogfragCreated) {
            if (catalogsFragment != null) {
                catalogsFragment.scollToCatalog(catalog);
            }
        }
    }

    private boolean isCatalogfragCreated = false;
    /**
     * Only what=2 is handled. removeMessages then drops any still-queued messages with the same
     * what and obj, so a repeated ready signal is not processed again.
     */
    private Handler actHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2: // 分类fragment已创建
                    isCatalogfragCreated = true;
                    scollToCatalog(catalog);
                    break;
            }
            this.removeMessages(msg.what, msg.obj);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        long tempTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK
                && (tempTime - oldTime) > 1000) {
            if (index != 0) {
                jumpTab(0);
            }
            toast = Toast.makeText(this,
                    R.string.msg_pressagain_quitapp, Toast.LENGTH_SHORT);
            toast.show();
            oldTime = System.currentTimeMillis();
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && (tempTime - oldTime) < 1000) {
            // Reset so that the next press after quitting counts as a first press.
            oldTime = 0;
            quitApp();
            if (toast != null) {
                toast.cancel();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Brings up the home screen through a HOME-category intent and then finishes this activity.
     */
    private void quitApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Home carousel autoplay runs only while the activity is visible: it starts in onStart and
     * stops in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (homePageFragment != null) {
            homePageFragment.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (homePageFragment != null) {
            homePageFragment.stopAutoPlay();
        }
    }

    /**
     * Acts only on the scanner's request and result code pair; a non-empty "result" string is
     * passed to GoodsListActivity as the "barcode" extra, and any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Constants.GOODSSCANNER_REQUESTCODE == requestCode
                && Constants.GOODSSCANNER_RESULTCODE == resultCode) {
            String result = data.getStringExtra("result");

            if (result != null) {
                String qrCode = result;
                if (qrCode != null && !qrCode.equals("")) {
                    Intent i = new Intent(MainActivity.this,
                            GoodsListActivity.class);
                    i.putExtra("barcode", qrCode);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Measured height of the bottom bar, which is 0 until the layout has been measured.
     */
    public int getBottomHeight() {
        return main_bottom.getMeasuredHeight();
    }

}
