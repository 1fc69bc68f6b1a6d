/*
 * Shows one product's detail screen. It reads a goods id from the launching intent and asks
 * GoodsService for that product, then fills the views when the result reaches the handler.
 * initView wires every view before the request is sent, so fillData can rely on all view fields
 * being set. The loaded product is kept in goods and reused by the click handlers, which pass it
 * to other screens through AppCache or use its phone number in the contact dialog. The picture
 * banner autoplays only between onStart and onStop.
 */
package calnoren.niustore.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.StringUtils;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.commons.okhttp.Config;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.GoodsService;
import calnoren.niustore.view.SplitLineView;

/**
 * 商品详情页
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Number of items per row used by the rounding-up division in getPromotionRows.
     */
    private static int column=3;
    static int priceStatus_special=-1;
    static int priceStatus_normal=0;
    static int priceStatus_present=1;
    private ImageView ivBack;
    private LinearLayout ll_promotion;//促销布局
    private LinearLayout ll_promotion_list;
    private ViewGroup ll_gift_list;
    private WebView wv_good_detail;
    private LinearLayout ll_detail;
    private ImageView iv_consumer_tel;
    private ImageView tv_show_carts;
    private TextView tv_brief_detail;
    private TextView tv_unit_price;
    private TextView tv_point;
    private ImageView iv_order;//立即订购
    private ImageView iv_addcart;//加入购物车
    private Banner bannerView;
    private TextView tvOldPrice;
    private TextView tvPriceOne;
    private TextView tvPriceTwo;
    private TextView tvPriceThree;
    private TextView tvPriceFour;

    List<String> bannerImages;
    private String id;
    private Goods goods = null;
    private String giftInfoStr;
    /**
     * One set of wrap-content layout params, shared by every gift label that fillData adds.
     */
    private ViewGroup.LayoutParams  param=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        initView();
        loadData();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void initView(){
        // Format string that each type 01 promotion fills with its full count and free count to
        // make one gift label.
        giftInfoStr = getResources().getString(R.string.text_promotion_format);
        param=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_promotion_list=(LinearLayout)findViewById(R.id.ll_promotion_list);
        ll_promotion=(LinearLayout) findViewById(R.id.ll_promotion);
        tv_brief_detail=(TextView)findViewById(R.id.tv_brief_detail);
        tv_unit_price=(TextView)findViewById(R.id.tv_unit_price);
        tv_point=(TextView)findViewById(R.id.tv_point);
        bannerView=(Banner)findViewById(R.id.banner);

        // Setting the banner's width and height both to the screen width keeps product pictures
        // square.
        int w=Utils.getScreenWidth(this);
        LinearLayout.LayoutParams parmas=new LinearLayout.LayoutParams(w,w);
        bannerView.setLayoutParams(parmas);
        bannerView.setImageLoader(new GlideImageLoader());

        wv_good_detail=(WebView)findViewById(R.id.wv_good_detail);
        ll_gift_list=(ViewGroup)findViewById(R.id.ll_gift_list);
        iv_order=(ImageView)findViewById(R.id.iv_order);
        iv_addcart=(ImageView)findViewById(R.id.iv_addcart);
        tv_show_carts=(ImageView)findViewById(R.id.tv_show_carts);
        iv_consumer_tel=(ImageView)findViewById(R.id.iv_consumer_tel);
        ivBack=(ImageView)findViewById(R.id.ivBack);
        ll_detail=(LinearLayout)findViewById(R.id.ll_detail);
        tvOldPrice=(TextView)findViewById(R.id.tvOldPrice);
        tvPriceOne=(TextView)findViewById(R.id.tvPriceOne);
        tvPriceTwo=(TextView)findViewById(R.id.tvPriceTwo);
        tvPriceThree=(TextView)findViewById(R.id.tvPriceThree);
        tvPriceFour=(TextView)findViewById(R.id.tvPriceFour);
        iv_order.setOnClickListener(this);
        iv_addcart.setOnClickListener(this);
        tv_show_carts.setOnClickListener(this);
        iv_consumer_tel.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * Fills each product section from the loaded goods: name and unit price, optional points, HTML
     * detail, price comparison row, gift labels, struck-through original price, promotion list and
     * banner pictures. The handler calls it on success right after assigning goods.
     */
    private void fillData(Goods good){
        tv_brief_detail.setText(good.getName());
        String result= Utils.getFormatMoney(this,good.getRealPrice());
        // The unit price reads as the formatted real price, a slash, then the unit name.
        String productAmountUnit=result+"/"+goods.getUnitName();
        tv_unit_price.setText(productAmountUnit);

        // The points line appears only for a positive integral value, and a null or zero value
        // hides it.
        if(good.getIntegral()!=null&&goods.getIntegral()>0){
            tv_point.setVisibility(View.VISIBLE);
            tv_point.setText(Utils.getFormatIntegral(this,good.getIntegral()));
        }else{
            tv_point.setVisibility(View.GONE);
        }

        if(StringUtils.isNotEmpty(good.getDetail())){
            WebSettings webSettings=wv_good_detail.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // The base URL is the configured domain cut before its last slash, so relative links
            // and images inside the detail HTML resolve against that location. An empty detail
            // hides the whole detail block instead of loading the web view.
            int idx=Config.getDomain().lastIndexOf("/");
            String url=Config.getDomain().substring(0,idx);
            wv_good_detail.loadDataWithBaseURL(url, good.getDetail(), "text/html", "UTF-8", null);
        }else{
            ll_detail.setVisibility(View.GONE);
        }

        // The per-item price is the real price divided by the unit factor with 2 passed as the
        // last argument. For example, a real price of 120 over a unit factor of 12 gives 10.
        String easyPrice=Utils.formatMoney(Utils.bigDecimaDivideForStr(good.getRealPrice(),goods.getUnitFactor(),2));
        String advisePrice=Utils.formatMoney(good.getAdvisePrice());
        //单品省
        String singlePay=Utils.formatMoney(Utils.bigDecimaSubForStr(good.getAdvisePrice(),easyPrice));
        // The saving rate is the saving divided by the per-item price with 5 passed, times 100,
        // then divided by 1 with 2 passed, and finally suffixed with %. With a suggested price of
        // 12 and a per-item price of 10, the saving is 2, the rate 0.2 becomes 20, and it shows as
        // 20.00%.
        String singlePayRate=Utils.bigDecimaDivideForStr(singlePay,easyPrice,5);
        singlePayRate=Utils.bigDecimaMultiplyForStr(singlePayRate,"100");
        singlePayRate=Utils.bigDecimaDivideForStr(singlePayRate,"1",2)+"%";

        tvPriceOne.setText(getString(R.string.text_money_format,easyPrice));
        tvPriceTwo.setText(getString(R.string.text_money_format,advisePrice));
        tvPriceThree.setText(getString(R.string.text_money_format,singlePay));
        tvPriceFour.setText(singlePayRate);

        List<Promotion> promotions=good.getPromotionList();
        boolean hasSpecial=false;
        String promInfos=null;
        // Each type 01 promotion appends one formatted gift text, joined with commas. The first
        // type 02 marks the product as special price, and other types are skipped.
        for(int i=0;promotions!=null&&i<goods.getPromotionList().size();i++){
            Promotion promotion=goods.getPromotionList().get(i);
            String type=promotion.getType();
            if("01".equals(type)){
                //促销赠品
                if(promInfos==null){
                    promInfos=String.format(giftInfoStr,promotion.getFullNum(),promotion.getFreeNum());
                }else{
                    promInfos+=","+String.format(giftInfoStr,promotion.getFullNum(),promotion.getFreeNum());
                }
            }else if(!hasSpecial&&"02".equals(type)){
                //特价
                hasSpecial=true;
            }
        }
        //加入赠品详情
        ll_gift_list.removeAllViews();
        // The joined gift text is split back on commas so each piece gets its own white 12sp label
        // on the gift background, padded 3dp at the sides and 1dp at top and bottom.
        if(promInfos!=null) {
            String[] tmpPromInfos = promInfos.split(",");
            for (int i = 0; i < tmpPromInfos.length; i++) {
                TextView tvItem = new TextView(this);
                tvItem.setText(tmpPromInfos[i]);
                tvItem.setTextColor(Color.parseColor("#ffffff"));
                tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                tvItem.setBackgroundResource(R.drawable.promotion_present_back_shape);
                tvItem.setPadding(Utils.dip2px(this,3),Utils.dip2px(this,1),Utils.dip2px(this,3),Utils.dip2px(this,1));
                ll_gift_list.addView(tvItem, param);
            }
        }

        //特价商品显示原价
        if(hasSpecial){
            // For special-price products the original price is shown with a strike-through next to
            // the real price.
            tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvOldPrice.setVisibility(View.VISIBLE);
            String oldPrice=Utils.getFormatMoney(this,good.getOrigPrice());
            tvOldPrice.setText(oldPrice);
        }else{
            tvOldPrice.setVisibility(View.GONE);
        }

        //商品活动
		if(promotions != null && promotions.size() >0) {
            int count=0;
			for (Promotion promotion : promotions) {
				View child = LayoutInflater.from(this).inflate(R.layout.view_promotion_item,null,false);
				TextView tv_promotion_breif=(TextView)child.findViewById(R.id.tv_promotion_breif);
				if(StringUtils.isNotEmpty(promotion.getTips())&&"01".equals(promotion.getType())){
					if(count!=0){
						SplitLineView sv=new SplitLineView(this);
						ll_promotion_list.addView(sv);
					}
					tv_promotion_breif.setText(promotion.getName());
					ll_promotion_list.addView(child);
					// Each row gets its own listener holding its promotion, so a tap opens the
					// promotion for that row.
					PromotionSelected selected=new PromotionSelected();
					selected.setPromotion(promotion);
					child.setOnClickListener(selected);
					count++;
				}
			}
			if(count>0){
                ll_promotion.setVisibility(View.VISIBLE);
            }else{
                ll_promotion.setVisibility(View.GONE);
            }
		}else{
            ll_promotion.setVisibility(View.GONE);
        }

        // Collects up to three pictures, skipping null and empty ones. The banner is given images
        // and started only when at least one remains.
        bannerImages=new ArrayList<String>();
        if(good.getPicture1()!=null&&!good.getPicture1().equals("")){
            bannerImages.add(good.getPicture1());
        }
        if(good.getPicture2()!=null&&!good.getPicture2().equals("")){
            bannerImages.add(good.getPicture2());
        }
        if(good.getPicture3()!=null&&!good.getPicture3().equals("")){
            bannerImages.add(good.getPicture3());
        }
        if(bannerImages!=null&&bannerImages.size()>0){
            bannerView.setImages(bannerImages);
            bannerView.start();
        }
    }

    private int getPromotionRows(int count){
        // Rounds the division up: a count of 7 gives 7/3 = 2 with remainder 1, so 3 rows, while 6
        // gives 2 and 0 gives 0.
        int row=count/column;
        if(count%column>0){
            row++;
        }
        return row;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Autoplay starts here and is stopped again in onStop, so the banner scrolls only while
        // the screen is started.
        if(bannerView!=null) {
            bannerView.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(bannerView!=null){
            bannerView.stopAutoPlay();
        }
    }

    /***
     * 查询产品，设置详情
     */
    private void loadData(){
        // Without an id in the intent the request is still sent, with empty params. The outcome
        // comes back to the handler as GET_GOODS_DATA_SUCCESS or GET_GOODS_DATA_PARSE_FAILD.
        id=getIntent().getStringExtra("id");
        Map<String, String> params = new TreeMap<String, String>();
        if(StringUtils.isNotEmpty(id)) {
            params.put("goodsId",id);
        }
        GoodsService.getInstance(this).getGoods(params, null, handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finishThis();
                break;
            case R.id.iv_consumer_tel:
                // The contact dialog reads the product's phone number, so taps are ignored until
                // loading has finished.
                if(goods!=null){
                    dialDealer();
                }
                break;
            case R.id.iv_order:
                //立即下单
                Intent i=new Intent(this, PutsBusyActivity.class);
                // The order screen receives the product through AppCache.tmpGoods rather than
                // intent extras, getting whatever goods holds at tap time.
                AppCache.getInstance().tmpGoods=goods;
                startActivity(i);
                break;
            case R.id.iv_addcart:
                if(goods==null){
                    return;
                }
                //加入购物车
                gotoPutsCart();
                break;
            case R.id.tv_show_carts:
                Intent intent=new Intent(this,SingleCartActivity.class);
                startActivity(intent);
                break;
        }

    }

    //跳转到货架
    private void gotoPutsCart(){
        // Uses the same AppCache.tmpGoods handoff as ordering, but opens PutsCartActivity.
        Intent i=new Intent(this, PutsCartActivity.class);
        AppCache.getInstance().tmpGoods=goods;
        startActivity(i);
    }
    //跳转到购物车
    private void gotoCarts(){
        // Opens the main screen on the re_home_car tab. CLEAR_TOP removes activities above an
        // existing MainActivity, and this screen then finishes itself.
        Intent i=new Intent(this, MainActivity.class);
        i.putExtra("tabType","re_home_car");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finishThis();
    }

    private void dialDealer(){
        // Builds a dialog with two tappable numbers: the product's cphone and the logged-in user's
        // area staff phone. Each TextView keeps the raw number in its tag, so the listener dials
        // that and not the formatted label. A null or blank tag does nothing, and ACTION_DIAL only
        // opens the dialer with the number filled in.
        View view=LayoutInflater.from(this).inflate(R.layout.dlg_select_phone,null,false);
        final AlertDialog alertDialog=new AlertDialog.Builder(this).create();
        alertDialog.setView(view);

        TextView tv_title=(TextView)view.findViewById(R.id.tv_dialog_title);
        tv_title.setText(goods.getCname());

        ImageView ivClose=(ImageView)view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        TextView tvPhone1=(TextView)view.findViewById(R.id.tv_phone1);
        TextView tvPhone2=(TextView)view.findViewById(R.id.tv_phone2);
        String phone1=String.format(getString(R.string.msg_consumer_phone),goods.getCphone());
        // The second number comes from the user bean held by MyApplication.
        UserBean bean=MyApplication.getInstance().getUserBean();
        String phone2=String.format(getString(R.string.msg_staff_phone),bean.getAreaStaffPhone());
        tvPhone1.setText(phone1);
        tvPhone1.setTag(goods.getCphone());
        tvPhone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info=(String)v.getTag();
                if(info!=null&&!info.trim().equals("")){
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data=Uri.parse("tel:"+info.trim());
                    intent.setData(data);
                    startActivity(intent);
                }
            }
        });
        tvPhone2.setText(phone2);
        tvPhone2.setTag(bean.getAreaStaffPhone());
        tvPhone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String info=(String)v.getTag();
                if(info!=null&&!info.trim().equals("")){
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data=Uri.parse("tel:"+info.trim());
                    intent.setData(data);
                    startActivity(intent);
                }
            }
        });
        alertDialog.show();
    }

    /**
     *  查看活动
     *
     */
    class PromotionSelected implements View.OnClickListener{
        /**
         * The promotion this row opens. A row whose promotion is null does nothing on tap.
         */
        private Promotion promotion;
        @Override
        public void onClick(View v) {
            // Passes id, free count and full count as strings, plus name and picture, as extras.
            // It also stores the whole promotion in AppCache.tmpPromotion before opening
            // PromotionDetailListActivity.
            if(promotion!=null){
                Intent intent=new Intent();
                intent.putExtra("id",String.valueOf(promotion.getId()));
                intent.putExtra("freeNum",String.valueOf(promotion.getFreeNum()));
                intent.putExtra("fullNum",String.valueOf(promotion.getFullNum()));
                intent.putExtra("name",promotion.getName());
                intent.putExtra("picture",promotion.getPicture());
                AppCache.getInstance().tmpPromotion=promotion;
                intent.setClass(GoodsDetailActivity.this,PromotionDetailListActivity.class);
                startActivity(intent);
            }
        }

        public Promotion getPromotion() {
            return promotion;
        }

        public void setPromotion(Promotion promotion) {
            this.promotion = promotion;
        }
    }

    /**
     * A no-argument Handler uses the looper of the thread that creates it, here the activity's
     * main thread, so fillData updates views on the UI thread. Message codes other than the two
     * handled are ignored.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // Success carries the loaded Goods in obj; failure carries an optional error text
                // under "msg" in the data bundle.
                case BaseService.GET_GOODS_DATA_SUCCESS:
                    // 商品详情加载成功
                    goods=(Goods) msg.obj;
                    fillData(goods);
                    break;
                case BaseService.GET_GOODS_DATA_PARSE_FAILD:
                    // 加载失败
                    String info=msg.getData().getString("msg");
                    if(StringUtils.isNotEmpty(info)){
                        showToast(info);
                    }
                    break;
            }
        }
    };

    /**
     * Banner image loader that casts each path to String and loads it with Picasso. FIT_XY
     * stretches the picture to fill the square banner.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Picasso.with(context).load((String)path).into(imageView);
        }
    }
}
