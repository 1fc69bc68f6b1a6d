/*
 * Shows one goods item taken from the shared AppCache as a pop-up screen, lets the user choose a
 * quantity and one type "01" promotion, and adds the item to the cart through CartService.
 * onCreate sizes the window and calls initView, which binds the views, wires the quantity control
 * and then fills everything through loadDataFromCache. Gift selection lives in giftTextViewsList
 * plus the curSelectGift index, and each gift view carries two tags: its position among the gifts
 * and its position in promotionList. addToCart reads that state to build a CartGoods and an
 * optional CartPromotion, then closes the screen, which lets onDestroy clear the cached goods.
 */
package calnoren.niustore.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.CartGoods;
import calnoren.niustore.pojo.CartPromotion;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.CartService;
import calnoren.niustore.view.FlowViewGroup;
import calnoren.niustore.view.NumberView;

public class PutsCartActivity extends Activity implements View.OnClickListener{
    LinearLayout llGift;
    TextView tvOldPrice;
    NumberView tvBusQuanlity;
    TextView tvTotleAmount;
    ImageView ivClose,ivAd;
    ImageView imgFlag;
    FlowViewGroup rlGift;

    /**
     * One TextView per type "01" promotion, in promotionList order, so a view's postion_id tag
     * equals its index here.
     */
    List<TextView> giftTextViewsList;
    /**
     * Index into giftTextViewsList of the highlighted gift, or -1 while none is highlighted.
     */
    int curSelectGift;
    TextView tvProductPrice;
    ImageView btnOK;
    TextView tvIntegral;   //积分信息
    TextView tvPromotionMethod;
    LinearLayout llPromotion;
    List<Promotion> promotionList;

    Goods goods = null;

    final String TAG=PutsCartActivity.class.getName();

    CartService service;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puts_cart);
        // The window fills the screen width and wraps its content in height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false on a configuration change, so the cached goods is kept for the
        // recreated screen and cleared only when the user really leaves.
        if(isFinishing())
            AppCache.getInstance().tmpGoods=null;
    }

    private void initView(){
        llGift=(LinearLayout)findViewById(R.id.llGift);
        llPromotion=(LinearLayout)findViewById(R.id.llPromotion);
        tvOldPrice=(TextView) findViewById(R.id.tvOldPrice);
        tvPromotionMethod=(TextView)findViewById(R.id.tvPromotionMethod);
        tvTotleAmount=(TextView) findViewById(R.id.tvTotleAmount);
        tvProductPrice =(TextView) findViewById(R.id.tvProductPrice);
        tvIntegral=(TextView) findViewById(R.id.tvPoint);           //积分信息

        tvBusQuanlity=(NumberView)findViewById(R.id.nvQuantity);
        // Quantity starts at 1 and cannot go below it, so the total first shown by
        // loadDataFromCache (the unit price) matches quantity 1.
        tvBusQuanlity.setMinValue(1);
        tvBusQuanlity.setCurNumber(1);
        tvBusQuanlity.setNumberExecuteEvent(new NumberView.NumberExecuteEvent() {
            @Override
            public void onNumberChanger(View view) {
                if(goods!=null) {
                    // Row total is realPrice times the current quantity, both passed as strings;
                    // for example realPrice "2.50" with quantity 3 gives 7.50, which is then
                    // formatted as money.
                    String rowTotle = Utils.bigDecimaMultiplyForStr(goods.getRealPrice(), String.valueOf(tvBusQuanlity.getCurNumber()));
                    rowTotle=Utils.getFormatMoney(PutsCartActivity.this, rowTotle);
                    tvTotleAmount.setText(rowTotle);
                }
            }
        });
        imgFlag=(ImageView) findViewById(R.id.imgFlag);
        ivClose=(ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        ivAd=(ImageView) findViewById(R.id.ivAd);
        btnOK=(ImageView) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        rlGift = (FlowViewGroup)findViewById(R.id.rlGift);
        loadDataFromCache();

    }

    private void loadDataFromCache(){
        // The cached goods stays in the cache until the screen finishes (onDestroy), so a screen
        // recreated on rotation reads it again. If it is null, the views are left unfilled.
        goods= AppCache.getInstance().tmpGoods;
        if (goods!=null){
            promotionList=goods.getPromotionList();

            // Selection and gift list are reset before rebuilding, so a reload never keeps views
            // or indexes from an earlier load.
            curSelectGift=-1;
            llGift.removeAllViews();
            ViewGroup.LayoutParams   params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup.LayoutParams   spacerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
            giftTextViewsList =new ArrayList<>();
            // idx counts only type "01" promotions while i counts every promotion; with promotions
            // of types ["02", "01"], the gift view gets idx 0 and i 1, and addToCart uses i to
            // find the promotion again.
            int idx=-1;
            if(promotionList.size()==0){
                tvPromotionMethod.setVisibility(View.GONE);
            }
            boolean hasPromotion = false;
            for (int i = 0; i < promotionList.size(); i++) {
                Promotion mPromotion = promotionList.get(i);
                ViewGroup.LayoutParams   tipParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only type "01" promotions become selectable gift entries and tip labels; other
                // types are skipped entirely.
                if (mPromotion.getType().equals("01")) {
                    TextView tvItem;
                    hasPromotion = true;
                    idx++;
                    TextView giftTextViews = new TextView(this);
                    giftTextViews.setTextColor(Color.parseColor("#000000"));
                    giftTextViews.setTag(R.id.postion_id, idx);
                    giftTextViews.setTag(R.id.postion_id_2, i);
                    giftTextViews.setBackgroundResource(R.drawable.gray_back_board_shape);
                    giftTextViews.setPadding(5, 10, 5, 10);
                    giftTextViews.setOnClickListener(this);
                    giftTextViews.setText(mPromotion.getName());
                    // A 10-pixel spacer goes before every gift except the first, separating
                    // entries without a gap at the top.
                    if (giftTextViewsList.size() > 0) {
                        View viewItem = new View(this);
                        llGift.addView(viewItem, spacerParams);
                    }
                    llGift.addView(giftTextViews, params);
                    giftTextViewsList.add(giftTextViews);

                    // The same promotion's tip text is added as a small white label to the flow
                    // group rlGift, independent of llGift.
                    tvItem = new TextView(this);
                    tvItem.setText(mPromotion.getTips());
                    tvItem.setTextColor(Color.parseColor("#ffffff"));
                    tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvItem.setBackgroundResource(R.drawable.promotion_present_back_shape);
                    tvItem.setPadding(Utils.dip2px(this, 3), Utils.dip2px(this, 1), Utils.dip2px(this, 3), Utils.dip2px(this, 1));
                    rlGift.addView(tvItem, tipParams);
                }
            }

            // The method label is shown only when at least one type "01" promotion produced a gift
            // entry.
            if(hasPromotion)
                tvPromotionMethod.setVisibility(View.VISIBLE);
            else
                tvPromotionMethod.setVisibility(View.GONE);

            // The picture is loaded only when a non-empty address is present; otherwise ivAd keeps
            // its layout image.
            if(goods.getPicture()!=null && !goods.getPicture().equals(""))
                Picasso.with(this).load(goods.getPicture()).into(ivAd);
            String strTotle;
            strTotle=Utils.getFormatMoney(this, goods.getRealPrice());
            tvTotleAmount.setText(strTotle);
            // Unit price label is the formatted price, "/", then the unit name.
            String productAmount =strTotle+"/"+goods.getUnitName();
            tvProductPrice.setText(productAmount);
            // goodsType 0 hides the flag, 1 and 2 choose their drawables, and any other value
            // shows the flag with whatever image it already had.
            if(goods.getGoodsType()==0)
                imgFlag.setVisibility(View.GONE);
            else
            {
                imgFlag.setVisibility(View.VISIBLE);
                if(goods.getGoodsType()==1)
                    imgFlag.setImageResource(R.drawable.buysell_flag);
                else if(goods.getGoodsType()==2)
                    imgFlag.setImageResource(R.drawable.special_flag);
            }
            //积分
            if (goods.getIntegral() != null && goods.getIntegral() > 0) {
                tvIntegral.setVisibility(View.VISIBLE);
                // Integral is shown per unit the same way as the price, and only when it is
                // present and above zero.
                String integralStr = Utils.getFormatIntegral(this, goods.getIntegral());
                integralStr=integralStr+"/"+goods.getUnitName();
                tvIntegral.setText(integralStr);
            } else {
                tvIntegral.setVisibility(View.GONE);
            }
            if(goods.getSpecialId()!=null && goods.getSpecialId()!=0){                //特价商品显示划线原价
                tvOldPrice.setVisibility(View.VISIBLE);
                // setFlags replaces the paint's whole flag set with strike-through alone.
                tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                String strOrigPrice=Utils.getFormatMoney(this, goods.getOrigPrice());
                tvOldPrice.setText(strOrigPrice);
            }
            else {
                tvOldPrice.setVisibility(View.GONE);
            }
            // The first gift is pre-selected, so curSelectGift is 0 whenever at least one gift
            // exists.
            if(giftTextViewsList.size()>=1) {
                curSelectGift = 0;
                giftTextViewsList.get(0).setBackgroundResource(R.drawable.red_back_board_shape);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only btnOK, ivClose and the gift TextViews register this listener, so the final branch
        // handles gift taps.
        if(v.getId()==R.id.btnOK)
            addToCart();
        else if(v.getId()==R.id.ivClose)
            finish();
        else
        {   if(giftTextViewsList!=null && giftTextViewsList.size()>1) {
                // With a single gift nothing changes, because that gift was already highlighted on
                // load.
                int idx = (int) v.getTag(R.id.postion_id);
                // Previous gift goes back to the gray frame before the tapped one turns red,
                // keeping exactly one highlighted.
                if(curSelectGift!=-1)
                    giftTextViewsList.get(curSelectGift).setBackgroundResource(R.drawable.gray_back_board_shape);
                giftTextViewsList.get(idx).setBackgroundResource(R.drawable.red_back_board_shape);
                curSelectGift = idx;
            }
        }
    }
    /**
     * Builds the cart row from the cached goods, the chosen quantity and the logged-in user,
     * attaches the selected promotion if any, hands both to CartService, then confirms and closes.
     */
    private void addToCart(){
        UserBean userBean= MyApplication.getInstance().getUserBean();
        CartGoods cartGoods=new CartGoods();
        cartGoods.setName(goods.getName());
        cartGoods.setProductId(goods.getId());
        cartGoods.setQuantity(tvBusQuanlity.getCurNumber());
        cartGoods.setRid(userBean.getRid());
        cartGoods.setUid(userBean.getUid());
        cartGoods.setCid(goods.getCid());
        cartGoods.setState(1);
        cartGoods.setSpecialId(goods.getSpecialId());
        cartGoods.setOrigPrice(goods.getOrigPrice());
        cartGoods.setRealPrice(goods.getRealPrice());
        // Same product as the on-screen total, but stored unformatted.
        String rowTotle=Utils.bigDecimaMultiplyForStr(goods.getRealPrice(), String.valueOf(cartGoods.getQuantity()));
        cartGoods.setTotleAmount(rowTotle);
        cartGoods.setIntegral(goods.getIntegral());
        cartGoods.setUnitName(goods.getUnitName());
        service=CartService.getInstance();
        CartPromotion cartPromotion=null;
        if(giftTextViewsList!=null && giftTextViewsList.size()>0){
            // Falls back to the first gift if none is marked, so a promotion is always attached
            // when gifts exist.
            if (curSelectGift == -1)
                curSelectGift = 0;
            // postion_id_2 maps the gift back to its index in the full promotion list, which may
            // include non-gift promotions.
            int promotionIdx=(int) giftTextViewsList.get(curSelectGift).getTag(R.id.postion_id_2);
            Promotion mPromotion=goods.getPromotionList().get(promotionIdx);
            cartPromotion=new CartPromotion();
            cartPromotion.setFullNum(mPromotion.getFullNum());
            cartPromotion.setFreeNum(mPromotion.getFreeNum());
            cartPromotion.setPromotionId(mPromotion.getId());
            cartPromotion.setRid(userBean.getRid());
            cartPromotion.setUid(userBean.getUid());
            cartPromotion.setState(1);
            // Promotion id and tip text are also kept on the goods row itself.
            cartGoods.setPromotionId(mPromotion.getId());
            cartGoods.setRemark(mPromotion.getTips());
        }

        // cartPromotion stays null when the goods has no type "01" promotion.
        service.addCart(cartPromotion,cartGoods);
        Toast.makeText(this,R.string.text_add_cart_ok,Toast.LENGTH_SHORT).show();
        // Finishing triggers onDestroy with isFinishing true, which clears the cached goods.
        finish();
    }
}
