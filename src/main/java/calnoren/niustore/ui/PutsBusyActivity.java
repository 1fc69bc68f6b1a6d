/*
 * Runs a dialog-sized screen that puts the goods held in AppCache.tmpGoods into the cart, showing
 * its price, points, struck-through original price and the promotions of type "01" as tappable
 * labels. Step 0 lets the user pick a quantity and a promotion while a tip tells how many gifts
 * that quantity earns. Pressing OK calls switchPresent, which either goes straight to nowPayOrder
 * or, when gifts are earned and the promotion offers more than one gift goods, swaps to a gift
 * list (step 1). In step 1, OK requires the picked gift count to equal the earned count before
 * nowPayOrder runs. nowPayOrder builds one CartPromotion, puts it in AppCache and opens
 * CartConfirmActivity. The field curSelectPromation indexes both realPromotionList and
 * giftTextViewsList, and the field step decides what OK does.
 */
package calnoren.niustore.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.SelectGiftAdapter;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.CartGoods;
import calnoren.niustore.pojo.CartPromotion;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.PresentGoods;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.service.CartService;
import calnoren.niustore.view.FlowViewGroup;
import calnoren.niustore.view.NumberView;

public class PutsBusyActivity extends Activity implements View.OnClickListener {


    /**
     * 服务接口
     */
    CartService service;
    /**
     * 商品数据
     */
    Goods goods = null;
    /**
     * 日志标签
     */
    final String TAG = PutsBusyActivity.class.getName();

    //活动列表
    ListView listview = null;
    TextView tvTitle;
    LinearLayout llPromotionContain;//活动有关的布局
    LinearLayout llPresentContaion;//赠品布局
    LinearLayout llPromotionList;//特价或活动选择
    LinearLayout llMsgInfo;//满多少送多少，还差多少件送多少
    TextView tvMsgInfo;//满多少送多少，还差多少件送多少
    View rlTopArea;
    /**
     * 一些价格
     */
    TextView tvTotleAmount, tvOldPrice, tvProductPrice, tvIntegral;

    /**
     * 商品数量
     */
    NumberView tvBusQuanlity;
    /**
     * 商品图标
     */
    ImageView imgFlag;
    ImageView ivBack;
    ImageView ivClose;
    ImageView ivAd;//广告画面
    ImageView btnOK;//下一步，OK按钮

    //促销与特价弹出窗口
    List<Promotion> promotionList;
    /**
     * Keeps only the promotions of type "01", in their original order; curSelectPromation and each
     * label's tag are indexes into this list.
     */
    List<Promotion> realPromotionList;//真实的促销
    /**
     * Built fresh in nowPayOrder with a single entry, then handed on through AppCache.
     */
    List<CartPromotion> cartPromotionList;//要加入的购物车商品列表

    LinearLayout llGift;
    /**
     * Filled in step with realPromotionList, so label i belongs to promotion i.
     */
    List<TextView> giftTextViewsList;

    ViewGroup.LayoutParams params = null;
    ViewGroup.LayoutParams spacerParams = null;
    ViewGroup.LayoutParams tipParams = null;
    /**
     * Set to -1 while loading, to 0 once any type "01" promotion is found, and later to the tag of
     * a tapped label.
     */
    int curSelectPromation;//选择的是哪个活动


    //赠品
    FlowViewGroup rlGift;
    List<TextView> presentTextViewsList;
    int step = 0;//0表示选择活动，1表示选择赠品
    /**
     * Derived in switchPresent as freeNum times the whole number of fullNum sets bought: with 7
     * bought, fullNum 3 and freeNum 1, it is 2.
     */
    int quanlity = 0;//赠品能选择的数量


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puts_busy);
        // Lets the window take the full width but only the height of its content, so it is not
        // full screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            AppCache.getInstance().tmpGoods = null;
        }
    }


    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listview = (ListView) findViewById(R.id.listview);

        llPromotionContain = (LinearLayout) findViewById(R.id.llPromotionContain);
        llPresentContaion = (LinearLayout) findViewById(R.id.llPresentContaion);
        llPromotionList = (LinearLayout) findViewById(R.id.llPromotionList);
        llMsgInfo = (LinearLayout) findViewById(R.id.llMsgInfo);
        tvMsgInfo = (TextView) findViewById(R.id.tvMsgInfo);
        rlTopArea = (View) findViewById(R.id.rlTopArea);
        llGift = (LinearLayout) findViewById(R.id.llGift);

        // The gift list stays hidden until switchPresent moves to step 1.
        llPresentContaion.setVisibility(View.GONE);

        tvTotleAmount = (TextView) findViewById(R.id.tvTotleAmount);
        tvOldPrice = (TextView) findViewById(R.id.tvOldPrice);
        tvProductPrice = (TextView) findViewById(R.id.tvProductPrice);
        tvIntegral = (TextView) findViewById(R.id.tvPoint);

        tvBusQuanlity = (NumberView) findViewById(R.id.nvQuantity);
        // Sets the lower bound of the picker to 1, so the row total and the gift counts are never
        // worked out from a zero quantity.
        tvBusQuanlity.setMinValue(1);
        tvBusQuanlity.setNumberExecuteEvent(new NumberView.NumberExecuteEvent() {
            @Override
            public void onNumberChanger(View view) {
                if (goods != null) {
                    // Multiplies the decimal price string by the current number: a real price of
                    // 12.50 and a quantity of 3 give 37.50 before money formatting.
                    String rowTotle = Utils.bigDecimaMultiplyForStr(goods.getRealPrice(), String.valueOf(tvBusQuanlity.getCurNumber()));
                    rowTotle = Utils.getFormatMoney(PutsBusyActivity.this, rowTotle);
                    tvTotleAmount.setText(rowTotle);

                    // The number of earned gifts changes with quantity, so the OK icon is decided
                    // again.
                    confirmBtnBackgroud();
                    //更新满赠提示
                    if (realPromotionList != null && realPromotionList.size() > 0) {
                        outPresentNumMessage();
                    }
                }
            }
        });

        imgFlag = (ImageView) findViewById(R.id.imgFlag);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        ivAd = (ImageView) findViewById(R.id.ivAd);
        btnOK = (ImageView) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        rlGift = (FlowViewGroup) findViewById(R.id.rlGift);

        // Called last because it writes into every view bound above.
        loadDataFromCache();
    }

    /**
     * Shows the "select present" icon only in step 0, when the current quantity earns at least one
     * gift and the selected promotion has more than one gift goods. This is the same case in which
     * switchPresent opens the gift list. Otherwise the confirm icon is shown.
     */
    private void confirmBtnBackgroud() {
        List<PresentGoods> presentGoodsList = null;
        if (realPromotionList != null && realPromotionList.size() > 0) {

            presentGoodsList = realPromotionList.get(curSelectPromation).getPresentGoods();

        }
        //送多少件
        int mNum = tvBusQuanlity.getCurNumber();
        int presentNum = 0;
        if (realPromotionList != null && realPromotionList.size() > 0) {
            // Integer division drops the remainder: with quantity 5, fullNum 3 and freeNum 1, the
            // gift count is 5/3*1 = 1.
            presentNum = (mNum / realPromotionList.get(curSelectPromation).getFullNum()) * realPromotionList.get(curSelectPromation).getFreeNum();
        }

        if (step == 0 && presentNum > 0 && presentGoodsList != null && presentGoodsList.size() > 1) {// 实时计算是否满赠
            btnOK.setImageResource(R.drawable.icon_selec_present);
        } else {
            btnOK.setImageResource(R.drawable.icon_confirm);
        }
    }


    private void loadDataFromCache() {
        goods = AppCache.getInstance().tmpGoods;
        // The cached goods is cleared only when the screen finishes (onDestroy), so a screen
        // recreated on rotation reads it again. If it is null, nothing on the screen is filled.

        if (goods != null) {
            promotionList = goods.getPromotionList();
            curSelectPromation = -1;
            //动态添加类型列表
            llGift.removeAllViews();
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // A 10-pixel-high spacer is placed between promotion labels.
            spacerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
            giftTextViewsList = new ArrayList<>();
            boolean hasPromotion = false;
            tipParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (promotionList != null && promotionList.size() > 0) {

                // Entries of any other type are skipped, so they get neither a label nor a tip.
                realPromotionList = new ArrayList<>();
                for (int i = 0; i < promotionList.size(); i++) {
                    Promotion mPromotion = promotionList.get(i);
                    if (mPromotion.getType().equals("01")) {//如果不是活动，跳过，还有可能是特价
                        hasPromotion = true;
                        curSelectPromation = 0;//默认选择第一个子活动
                        realPromotionList.add(mPromotion);
                        String info = mPromotion.getName();
                        //添加类型标题
                        TextView giftTextViews = new TextView(this);
                        giftTextViews.setTextColor(Color.parseColor("#000000"));
                        //设置Textview的背景图
                        giftTextViews.setBackgroundResource(R.drawable.gray_back_board_shape);

                        giftTextViews.setPadding(5, 10, 5, 10);
                        giftTextViews.setOnClickListener(this);
                        //记录在真实促销列表中的位置
                        giftTextViews.setTag(realPromotionList.size() - 1);
                        giftTextViews.setText(info);
                        // The spacer is added before a label whose index in the full promotionList
                        // is above 0.
                        if (i > 0) {
                            View space=new View(this);
                            llGift.addView(space,spacerParams);
                        }
                        llGift.addView(giftTextViews, params);
                        giftTextViewsList.add(giftTextViews);

                        // Each kept promotion also adds its tip text as a small white label to the
                        // flow group rlGift.
                        TextView tvItem = new TextView(this);

                        tvItem.setText(mPromotion.getTips());
                        tvItem.setTextColor(Color.parseColor("#ffffff"));
                        tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                        tvItem.setBackgroundResource(R.drawable.promotion_present_back_shape);
                        tvItem.setPadding(Utils.dip2px(this, 3), Utils.dip2px(this, 1),
                                Utils.dip2px(this, 3), Utils.dip2px(this, 1));
                        rlGift.addView(tvItem, tipParams);

                    }
                }
                if (hasPromotion) {
                    llPromotionList.setVisibility(View.VISIBLE);
                } else {
                    llPromotionList.setVisibility(View.GONE);
                }
                // Runs once the list is built, so the first promotion's gift rule decides the
                // starting icon.
                confirmBtnBackgroud();
            } else {
                llPromotionList.setVisibility(View.GONE);
                llMsgInfo.setVisibility(View.GONE);
            }

            //设置商品图标
            if (goods.getGoodsType() == 0) {
                imgFlag.setVisibility(View.GONE);
            } else {
                imgFlag.setVisibility(View.VISIBLE);
                if (goods.getGoodsType() == 1) {
                    imgFlag.setImageResource(R.drawable.buysell_flag);
                } else if (goods.getGoodsType() == 2) {
                    imgFlag.setImageResource(R.drawable.special_flag);
                }
            }

            // The image is requested only for a non-null, non-empty picture URL.
            if (goods.getPicture() != null && !goods.getPicture().equals("")) {
                Picasso.with(this).load(goods.getPicture()).into(ivAd);
            }

            String strTotle = Utils.getFormatMoney(this, goods.getRealPrice());
            tvTotleAmount.setText(strTotle);
            // Shows the formatted price followed by "/" and the unit name.
            String productAmountUnit = strTotle + "/" + goods.getUnitName();
            tvProductPrice.setText(productAmountUnit);

            //设置积分
            if (goods.getIntegral() != null && goods.getIntegral() > 0) {
                tvIntegral.setVisibility(View.VISIBLE);
                String integralStr = Utils.getFormatIntegral(this, goods.getIntegral());
                integralStr = integralStr + "/" + goods.getUnitName();
                tvIntegral.setText(integralStr);
            } else {
                tvIntegral.setVisibility(View.GONE);
            }

            //如果是特价，则显示原价
            if (goods.getSpecialId() != null && goods.getSpecialId() != 0) {
                // setFlags replaces the paint's whole flag set with only the strike-through flag.
                tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                String strOrigPrice = Utils.getFormatMoney(this, goods.getOrigPrice());
                tvOldPrice.setText(strOrigPrice);
            } else {
                tvOldPrice.setVisibility(View.GONE);
            }

            //默认选择第一个
            if (giftTextViewsList.size() > 0) {
                giftTextViewsList.get(0).setBackgroundResource(R.drawable.red_back_board_shape);
            }
            if (hasPromotion) {
                llMsgInfo.setVisibility(View.VISIBLE);
                outPresentNumMessage();
            } else {
                llMsgInfo.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Needs a non-empty realPromotionList and a valid curSelectPromation. If the quantity is an
     * exact multiple of fullNum, it shows the earned gift count; otherwise it shows how many more
     * items are needed and the count reached at the next multiple. With fullNum 3, freeNum 2 and
     * quantity 4, the remainder is 1, so it reports 2 more items for (1+1)*2 = 4 gifts. Quantity 6
     * reports 4 gifts earned.
     */
    private void outPresentNumMessage() {
        Promotion p = realPromotionList.get(curSelectPromation);
        int yuNum = tvBusQuanlity.getCurNumber() % p.getFullNum();
        String info;
        if (yuNum == 0) {
            info = getString(R.string.text_promotion_got_gift, tvBusQuanlity.getCurNumber() / p.getFullNum() * p.getFreeNum());
        } else {

            String format = getString(R.string.text_promotion_not_gift2);
            info = String.format(format, p.getFullNum() - yuNum, (tvBusQuanlity.getCurNumber() / p.getFullNum() + 1) * p.getFreeNum());
        }

        tvMsgInfo.setText(info);

    }

    /**
     * Zeroes both the committed and the editing counts, so a previous gift pass does not carry
     * over.
     */
    private void clearQuanlity(List<PresentGoods> presentGoods) {
        for (int i = 0; i < presentGoods.size(); i++) {
            PresentGoods goods = presentGoods.get(i);
            goods.setTmpQuantity(0);
            goods.setQuantity(0);
        }
    }


    /**
     * Adds up the committed quantity of every gift goods.
     */
    public int getSelectedNum(List<PresentGoods> presentGoods) {
        int result = 0;
        for (int i = 0; i < presentGoods.size(); i++) {
            PresentGoods goods = presentGoods.get(i);
            result = result + goods.getQuantity();
        }
        return result;
    }

    /**
     * Adds up the editing counts; step 1 compares this sum with the earned gift count.
     */
    public int getSelectedTmpNum(List<PresentGoods> presentGoods) {
        int result = 0;
        for (int i = 0; i < presentGoods.size(); i++) {
            PresentGoods goods = presentGoods.get(i);
            result = result + goods.getTmpQuantity();
        }
        return result;
    }


    /**
     * Copies committed counts into the editing counts, so the list starts from the default share
     * set in switchPresent.
     */
    private void setQuanlityToTmpQuanlity(List<PresentGoods> presentGoodsList) {
        for (int i = 0; i < presentGoodsList.size(); i++) {
            presentGoodsList.get(i).setTmpQuantity(presentGoodsList.get(i).getQuantity());
        }
    }

    /**
     * Sets step to 1 before either early return, then works out the earned gift count for the
     * selected promotion.
     */
    private void switchPresent() {
        step = 1;
        if (realPromotionList == null || realPromotionList.size() == 0) {
            //如果没有活动，直接下个页面
            nowPayOrder();
            return;
        }
        presentTextViewsList = new ArrayList<>();

        List<PresentGoods> presentGoodsList = realPromotionList.get(curSelectPromation).getPresentGoods();
        clearQuanlity(presentGoodsList);
        quanlity = tvBusQuanlity.getCurNumber();

        int fullSets = quanlity / realPromotionList.get(curSelectPromation).getFullNum();
        quanlity = realPromotionList.get(curSelectPromation).getFreeNum() * fullSets;//满多少件送指定的件数的赠品

        if (quanlity > 0) {//满多少件送指定的件数的赠品
            // By default all earned gifts go to the first gift goods; when there is only one gift
            // goods, this is what gets sent on.
            realPromotionList.get(curSelectPromation).getPresentGoods().get(0).setQuantity(quanlity);
        }

        // With no earned gifts, or with only one gift to choose from, there is nothing to pick, so
        // the order goes on directly.
        if (quanlity == 0 || presentGoodsList.size() <= 1) {//没有满多少件还是0赠品或者赠品列表只有一个
            nowPayOrder();
            return;
        }
        setQuanlityToTmpQuanlity(presentGoodsList);

        // The adapter gets the gift list and the count the user must reach.
        listview.setAdapter(new SelectGiftAdapter(presentGoodsList, this, quanlity));
        String info = getString(R.string.msg_btn_sele_gift, quanlity);
        tvTitle.setText(info);
        llPromotionContain.setVisibility(View.GONE);
        llPresentContaion.setVisibility(View.VISIBLE);


    }

    /**
     * Commits the user's editing counts once the selection adds up exactly.
     */
    private void setTmpQuanlityToQuanlity(List<PresentGoods> presentGoodsList) {
        for (int i = 0; i < presentGoodsList.size(); i++) {
            presentGoodsList.get(i).setQuantity(presentGoodsList.get(i).getTmpQuantity());
        }
    }

    @Override
    public void onClick(View v) {
        // OK acts by step, close finishes the screen, back returns to step 0, and any other click
        // comes from a promotion label.
        if (v.getId() == R.id.btnOK) {
            if (step == 0) {//选择活动
                switchPresent();
                // After switchPresent the step is 1, so the icon turns to confirm if this screen
                // stays open.
                confirmBtnBackgroud();
            } else if (step == 1) {//选择赠品
                int selectNum = getSelectedTmpNum(realPromotionList.get(curSelectPromation).getPresentGoods());
                // A non-zero remainder blocks the order: with 4 earned and 3 picked, 1 remains and
                // a toast is shown.
                int remaining = quanlity - selectNum;
                String info = getString(R.string.text_promotion_select_gift2, remaining);
                if (remaining != 0) {//还没有选满
                    Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                } else {//选满了才添加到购物车
                    setTmpQuanlityToQuanlity(realPromotionList.get(curSelectPromation).getPresentGoods());
                    nowPayOrder();
                }
            }

        } else if (v.getId() == R.id.ivClose) {
            finish();
        } else if (v.getId() == R.id.ivBack) {//点击返回按钮
            // The gift counts stay as they are here; the next switchPresent clears them.
            step = 0;
            llPromotionContain.setVisibility(View.VISIBLE);
            llPresentContaion.setVisibility(View.GONE);
            confirmBtnBackgroud();
        } else {
            // Only promotion labels reach this branch; with a single label there is nothing to
            // switch.
            if (giftTextViewsList != null && giftTextViewsList.size() > 1) {//有多个活动时才做切换活动
                int idx = (int) v.getTag();
                //取消当前选中背景
                giftTextViewsList.get(curSelectPromation).setBackgroundResource(R.drawable.gray_back_board_shape);
                curSelectPromation = idx;
                giftTextViewsList.get(curSelectPromation).setBackgroundResource(R.drawable.red_back_board_shape);
                outPresentNumMessage();
                confirmBtnBackgroud();
            }
        }
    }


    /**
     * This local quanlity is the purchased item count, not the gift count held in the field.
     */
    private void nowPayOrder() {
        int quanlity = tvBusQuanlity.getCurNumber();
        goods.setQuantity(quanlity);
        cartPromotionList = new ArrayList<CartPromotion>();
        Promotion mPromotion;
        if (realPromotionList == null || realPromotionList.size() == 0) {
            // With no promotion, a placeholder with id 0 and the goods' cid keeps the cart entry
            // grouped under that cid.
            mPromotion = new Promotion();
            mPromotion.setId(0L);
            mPromotion.setCid(goods.getCid());
        } else {
            mPromotion = realPromotionList.get(curSelectPromation);
        }

        CartPromotion mCartPromotion = new CartPromotion();
        mCartPromotion.setPromotionId(mPromotion.getId());
        mCartPromotion.setState(1);
        mCartPromotion.setCid(mPromotion.getCid());

        List<CartGoods> goodsList = null;
        String tleAmount = "0";
        String integralTotle = "0";
        if (goods.getQuantity() != null && goods.getQuantity() > 0) {
            CartGoods cartGoods = new CartGoods();

            cartGoods.setState(1);
            cartGoods.setName(goods.getName());
            cartGoods.setPicture(goods.getPicture());
            cartGoods.setProductId(goods.getId());
            cartGoods.setQuantity(goods.getQuantity());
            cartGoods.setRealPrice(goods.getRealPrice());
            cartGoods.setOrigPrice(goods.getOrigPrice());
            cartGoods.setIntegral(goods.getIntegral() == null ? 0 : goods.getIntegral());
            cartGoods.setUnitName(goods.getUnitName());
            cartGoods.setCid(goods.getCid());
            cartGoods.setGoodsType(goods.getGoodsType());
            // Only a real promotion, with a non-zero id, tags the goods line with its id and puts
            // its tip in the remark.
            if (mCartPromotion.getPromotionId() != null && mCartPromotion.getPromotionId() != 0) {
                cartGoods.setPromotionId(mCartPromotion.getPromotionId());
                cartGoods.setRemark(mPromotion.getTips());
            }
            cartGoods.setPromotionList(goods.getPromotionList());
            cartGoods.setSpecialId(goods.getSpecialId());

            // The cart totals are the price times the quantity and the points times the quantity;
            // a price of 12.50 and a quantity of 2 give 25.
            tleAmount = Utils.bigDecimaMultiplyForStr(String.valueOf(goods.getRealPrice()), String.valueOf(goods.getQuantity()));
            integralTotle = Utils.bigDecimaMultiplyForStr(String.valueOf(cartGoods.getIntegral()), String.valueOf(goods.getQuantity()));
            goodsList = new ArrayList<CartGoods>();
            goodsList.add(cartGoods);
        }
        mCartPromotion.setGoods(goodsList);

        //计算是否有赠品
        if (realPromotionList != null && realPromotionList.size() > 0 && quanlity >= mPromotion.getFullNum()) {
            int fullNum = mPromotion.getFullNum();
            int freeNum = mPromotion.getFreeNum();

            int presentNum = goods.getQuantity().intValue() / fullNum * freeNum;
            if (presentNum > 0) {
                mCartPromotion.setPresentGoods(mPromotion.getPresentGoods());
            }
        }

        cartPromotionList.add(mCartPromotion);

        Intent i = new Intent(this, CartConfirmActivity.class);

        i.putExtra("tleAmount", tleAmount);
        i.putExtra("totlePoints", Integer.parseInt(integralTotle));

        // The cart entry travels through AppCache; only the totals go in the intent.
        AppCache.getInstance().cartPromotionList = cartPromotionList;

        startActivity(i);
        // Finishing stops the user from coming back here, and since isFinishing is then true,
        // onDestroy clears tmpGoods.
        finish();
    }
}
