/*
 * Lists the goods of one promotion and lets the user pick quantities to add to the cart. Loading
 * is two requests chained through the handler: getPromotion returns the Promotion, its sale goods
 * ids feed getGoodsList, and that answer builds the adaptor. setTotle recomputes the amount and
 * the gift progress from the chosen quantities. When the screen is opened with combin 1, it also
 * counts goods of this promotion already in the cart. addToCart walks the same goodsList handed to
 * the adaptor and takes each goods that has a quantity.
 */
package calnoren.niustore.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.PromotionGoodsListAdaptor;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.CartGoods;
import calnoren.niustore.pojo.CartPromotion;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.CartService;
import calnoren.niustore.service.GoodsService;
import calnoren.niustore.service.PromotionService;

/**
 * @描述 : 活动商品列表
 * Extras: "id" (the promotion id as text), "name", "picture", and "combin" = 1 when the cart opens
 * it to make up a promotion. AppCache.tmpPromotion carries the promotion's tips. The promotion is
 * fetched again (getPromotion) for its goods ids, then its goods (getGoodsList with goodsIds). The
 * quantities chosen in the rows go into the cart together.
 */
public class PromotionDetailListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as text from the intent. It is sent as the promotionId request parameter and used to
     * count this promotion's goods already in the cart.
     */
    private String promotionId;
    /**
     * 1 when opened from the cart; only then is cartQuantity counted.
     */
    private int combin;
    /**
     * Tips of AppCache.tmpPromotion, or null when nothing is cached. Passed to the adaptor and
     * stored as the remark of gift cart goods.
     */
    private String tips;
    /**
     * Null until getPromotion succeeds; setTotle tolerates that while it is unset.
     */
    private Promotion promotion;

    private ListView listView;
    private TextView tvTotleAmount;
    private TextView tvMsgInfo;
    private PromotionGoodsListAdaptor adapter;
    /**
     * Starts empty so setTotle has a list before the goods arrive; replaced by the server's list.
     */
    private List<Goods> goodsList;

    private PromotionService promotionService;
    private GoodsService goodsService;
    private CartService cartService;

    /**
     * When making up the promotion from the cart, the quantity of its goods already in the cart
     * counts toward the gifts too.
     */
    private int cartQuantity;

    // 处理服务端请求的结果
    Handler handler = new Handler() {
        // The promotion success case leaves the progress dialog open because the goods request
        // follows. Either outcome of that request, or loadGoods when there are no ids, closes it.
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                // 活动
                case BaseService.GET_PROMOTION_LIST_DATA_SUCCESS:
                    promotion = (Promotion) msg.obj;
                    loadGoods();
                    break;
                // 活动商品
                case BaseService.GET_GOODS_LIST_DATA_SUCCESS:
                    dismissProgressDialog();
                    // The service puts the parsed goods list in msg.obj; the cast is unchecked.
                    goodsList = (List<Goods>) msg.obj;
                    // The promotion is set here, since the goods request is only sent from
                    // loadGoods after the promotion arrived.
                    adapter = new PromotionGoodsListAdaptor(PromotionDetailListActivity.this,
                            goodsList, promotion.getType(), tips);
                    listView.setAdapter(adapter);
                    // First totals, before any quantity is chosen; they already include
                    // cartQuantity.
                    setTotle(goodsList);
                    break;
                case BaseService.NO_INTERNET:
                case BaseService.GET_DATA_FAILD:
                case BaseService.GET_GOODS_LIST_DATA_PARSE_FAILD:
                case BaseService.GET_PROMOTION_LIST_DATA_PARSE_FAILD:
                    dismissProgressDialog();
                    // Every failure case carries its text under "msg" in the message's data
                    // bundle.
                    showToast(data.getString("msg"));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_promotion_detail_list);
        super.onCreate(savedInstanceState);

        promotionId = getIntent().getStringExtra("id");
        combin = getIntent().getIntExtra("combin", 0);
        // tips stays null when no promotion is cached.
        Promotion cached = AppCache.getInstance().tmpPromotion;
        if (cached != null) {
            tips = cached.getTips();
        }

        promotionService = PromotionService.getInstance(this);
        goodsService = GoodsService.getInstance(this);
        cartService = CartService.getInstance();

        initView();
        loadRemoteData();
    }

    private void initView() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.btnAddCart).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getIntent().getStringExtra("name"));
        ImageView ivPicture = (ImageView) findViewById(R.id.ivPicture);
        String picture = getIntent().getStringExtra("picture");
        if (picture != null && !picture.equals("")) {
            Picasso.with(this).load(picture).into(ivPicture);
        }
        listView = (ListView) findViewById(R.id.listview);
        tvTotleAmount = (TextView) findViewById(R.id.tvTotleAmount);
        tvMsgInfo = (TextView) findViewById(R.id.tvMsgInfo);
        goodsList = new ArrayList<Goods>();
        if (combin == 1) {
            // Counted once at start. The screen finishes after adding to the cart, so its own
            // additions are never counted twice.
            cartQuantity = cartService.getGoodsNumFromPromotionId(promotionId);
        }
    }

    private void loadRemoteData() {
        showProgressDialog();
        Map<String, String> params = new TreeMap<String, String>();
        params.put("promotionId", promotionId);
        promotionService.getPromotion(params, handler);
    }

    /**
     * The goods of the promotion are the ones its saleGoods ids name.
     */
    private void loadGoods() {
        // With no ids the goods request is skipped. The dialog is closed and the totals show only
        // cartQuantity, with no adaptor set on the list.
        List<String> saleGoods = promotion.getSaleGoods();
        if (saleGoods == null || saleGoods.size() == 0) {
            dismissProgressDialog();
            setTotle(goodsList);
            return;
        }
        JSONArray array = new JSONArray();
        for (String id : saleGoods) {
            // Ids go as JSON numbers; Long.valueOf throws NumberFormatException on a non-numeric
            // id.
            array.put(Long.valueOf(id));
        }
        HashMap<String, JSONArray> paramsOther = new HashMap<String, JSONArray>();
        paramsOther.put("goodsIds", array);
        // No plain parameters; the ids travel only as the goodsIds JSON array.
        goodsService.getGoodsList(null, paramsOther, handler);
    }

    /**
     * Called by the adaptor after a row's quantity changes: shows the amount of the chosen goods
     * and how far the quantity is from the promotion's gifts.
     */
    public void setTotle(List<Goods> dataList) {
        // Starts from goods already in the cart, so a make-up from the cart reaches the threshold
        // sooner.
        int quantity = cartQuantity;
        BigDecimal amount = new BigDecimal(0);
        for (Goods goods : dataList) {
            // Null or non-positive quantities add nothing to either the count or the amount.
            if (goods.getQuantity() != null && goods.getQuantity() > 0) {
                quantity += goods.getQuantity();
                // Each line's amount is quantity times realPrice, summed as BigDecimal so no
                // binary rounding creeps in.
                amount = amount.add(Utils.bigDecimaMultiply(
                        String.valueOf(goods.getQuantity()), goods.getRealPrice()));
            }
        }
        tvTotleAmount.setText(Utils.getFormatMoney(this, amount.toPlainString()));

        // Buy fullNum, get freeNum: e.g. fullNum 3, freeNum 1 and 7 chosen still need 2 more
        // for 3 gifts; 6 chosen have earned 2.
        if (promotion != null && promotion.getFullNum() > 0) {
            int yuNum = quantity % promotion.getFullNum();
            String info;
            // A zero quantity falls to the else branch. For example, fullNum 3 and freeNum 1 with
            // nothing chosen gives yuNum 0, so it shows 3 more needed for (0/3+1)*1 = 1 gift.
            if (quantity > 0 && yuNum == 0) {
                info = getString(R.string.text_promotion_got_gift,
                        quantity / promotion.getFullNum() * promotion.getFreeNum());
            } else {
                info = String.format(getString(R.string.text_promotion_not_gift2),
                        promotion.getFullNum() - yuNum,
                        (quantity / promotion.getFullNum() + 1) * promotion.getFreeNum());
            }
            tvMsgInfo.setText(info);
            tvMsgInfo.setVisibility(View.VISIBLE);
        } else {
            tvMsgInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Puts every goods with a quantity into the cart the way PutsCartActivity does: under this
     * promotion when it is a gift promotion (type "01"), otherwise as plain goods.
     */
    private void addToCart() {
        // Expects a logged-in user; the rid and uid of every cart row and promotion come from it.
        UserBean userBean = MyApplication.getInstance().getUserBean();
        boolean added = false;
        for (Goods goods : goodsList) {
            // Rows left at null or zero are skipped.
            if (goods.getQuantity() == null || goods.getQuantity() == 0) {
                continue;
            }
            CartGoods cartGoods = new CartGoods();
            cartGoods.setName(goods.getName());
            cartGoods.setProductId(goods.getId());
            cartGoods.setQuantity(goods.getQuantity());
            cartGoods.setRid(userBean.getRid());
            cartGoods.setUid(userBean.getUid());
            cartGoods.setCid(goods.getCid());
            cartGoods.setState(1);
            cartGoods.setSpecialId(goods.getSpecialId());
            cartGoods.setOrigPrice(goods.getOrigPrice());
            cartGoods.setRealPrice(goods.getRealPrice());
            // The cart row's total is realPrice times quantity, produced as a string by Utils.
            cartGoods.setTotleAmount(Utils.bigDecimaMultiplyForStr(goods.getRealPrice(),
                    String.valueOf(goods.getQuantity())));
            cartGoods.setIntegral(goods.getIntegral());
            cartGoods.setUnitName(goods.getUnitName());
            // Left null for other promotion types, so those goods carry no promotion id or remark.
            CartPromotion cartPromotion = null;
            if ("01".equals(promotion.getType())) {
                cartPromotion = new CartPromotion();
                cartPromotion.setFullNum(promotion.getFullNum());
                cartPromotion.setFreeNum(promotion.getFreeNum());
                cartPromotion.setPromotionId(promotion.getId());
                cartPromotion.setRid(userBean.getRid());
                cartPromotion.setUid(userBean.getUid());
                cartPromotion.setState(1);
                cartGoods.setPromotionId(promotion.getId());
                cartGoods.setRemark(tips);
            }
            cartService.addCart(cartPromotion, cartGoods);
            added = true;
        }
        // Nothing chosen: the screen stays open with a prompt.
        if (!added) {
            showToast(R.string.text_promotion_choose_goods);
            return;
        }
        showToast(R.string.text_add_cart_ok);
        // Reached only after at least one goods was added.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finishThis();
        } else if (v.getId() == R.id.btnAddCart) {
            addToCart();
        }
    }
}
