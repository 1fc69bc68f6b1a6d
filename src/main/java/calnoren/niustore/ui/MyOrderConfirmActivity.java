/*
 * Shows an order confirmation screen built from an order made in memory rather than fetched from a
 * server. onCreate binds the widgets, then loadData fills the order field with fixed sample
 * values, then addDynamicGoods inflates one row per goods item and fills the consignee, phone,
 * address, send time, pay type, points and total fields. addDynamicGoods reads both the order and
 * the bound views, so this call order matters. Tapping the address row opens
 * SelectAddressListActivity with request code 1000, and onActivityResult then rewrites the
 * consignee, phone and address text from the address list held in AppCache.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.pojo.ConsumerAddressBean;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.Order;

/**
 * 下单确认界面
 * 
 */
public class MyOrderConfirmActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup goodsViews = null;
    private TextView tvSendType = null;
    private TextView tvPayType = null;
    private TextView tvGetPoint = null;
    private TextView tvTotleAmount = null;
    private TextView tvSubmit = null;
    private View backUp;
    /**
     * The order being confirmed. It stays null until loadData runs, and addDynamicGoods reads it
     * afterwards.
     */
    private Order order = null;
    // 收货人
    private TextView tvOrdConsignee;
    // 联系方式
    private TextView tvPhoneNum;
    // 配送至
    private TextView tvDispTo;
    /**
     * The address row. Clicking it starts the address picker from onClick.
     */
    View rlAddrView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_confirm);
        super.onCreate(savedInstanceState);
        // The views must be bound before addDynamicGoods writes into them, and loadData must
        // supply the order that addDynamicGoods reads.
        initView();
        loadData();
        addDynamicGoods();
    }

    /** 设置标题 */
    private void setTitle() {
        TextView tvTitile = (TextView) findViewById(R.id.navbar_title_text);
        tvTitile.setText(R.string.text_myorder_confirm);
        TextView tvBack = (TextView) findViewById(R.id.navbar_back_btn);
        tvBack.setVisibility(View.VISIBLE);
        // The back text goes through onClick, where navbar_back_btn finishes the screen.
        tvBack.setOnClickListener(this);
    }

    /** 初始化控件 */
    private void initView() {
        setTitle();

        tvOrdConsignee=(TextView) findViewById(R.id.tvOrdConsignee);
        tvPhoneNum=(TextView) findViewById(R.id.tvPhoneNum);
        goodsViews = (ViewGroup) findViewById(R.id.container);
        tvSendType = (TextView) findViewById(R.id.tvSendType);
        tvPayType = (TextView) findViewById(R.id.tvPayType);
        tvGetPoint = (TextView) findViewById(R.id.tvGetPoint);
        tvTotleAmount = (TextView) findViewById(R.id.tvTotleAmount);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
        tvDispTo=(TextView) findViewById(R.id.tvDispTo);
        rlAddrView=findViewById(R.id.rlAddr);
        // Only the address row and the back button use this activity as their click listener.
        rlAddrView.setOnClickListener(this);
    }

    /**
     * Appends one inflated row per goods entry to the container, in list order, after whatever it
     * already holds. With an empty list no rows are added, but the order summary fields below are
     * still filled.
     */
    private void addDynamicGoods() {

        List<Goods> goodsList = order.getGoodsList();
        for (int i = 0; i < goodsList.size(); i++) {
            final Goods goods = goodsList.get(i);
            // Inflated with no parent and attached later by addView, so the item root's layout
            // params are not applied at inflate time.
            View child = LayoutInflater.from(this).inflate(R.layout.list_myorder_item_contain, null, false);

            // 图片
            ImageView ivAd = (ImageView) child.findViewById(R.id.ivAd);
            // 商品名称
            TextView tvProductName = (TextView) child.findViewById(R.id.tvProductName);
            // 商品单价
            TextView tvProductPrice = (TextView) child.findViewById(R.id.tvProductPrice);
            TextView tvRemark = (TextView) child.findViewById(R.id.tvRemark);
            // 商品数量
            TextView tvQuantity = (TextView) child.findViewById(R.id.tvQuantity);
            // 备注
            TextView tvRemark2 = (TextView) child.findViewById(R.id.tvRemark2);

            // 赋值
            Picasso.with(this).load(goods.getPicture()).into(ivAd);
            tvProductName.setText(goods.getName());
            // Shows origPrice as given, with no formatting. For the first sample item that is
            // "80.00" rather than the realPrice "100.00".
            tvProductPrice.setText(goods.getOrigPrice());
            tvRemark.setText(goods.getRemark());
            // The int quantity is turned into text first, because setText with a bare int would
            // treat it as a string resource id.
            tvQuantity.setText(String.valueOf(goods.getQuantity()));
            tvRemark2.setText(goods.getRemark());

            goodsViews.addView(child);
        }

        tvOrdConsignee.setText(order.getConsignee());
        tvPhoneNum.setText(order.getPhoneNum());
        tvDispTo.setText(order.getDispatchingTo());
        tvSendType.setText(order.getSendTime());
        // payType is an int, so String.valueOf shows its number, which is 1 for the sample order.
        tvPayType.setText(String.valueOf(order.getPayType()));
        tvGetPoint.setText(order.getPoint());
        tvTotleAmount.setText(order.getTotleAmount());

    }

    /** 本地测试订单数据 */
    private void loadData() {
        // Builds a fixed order with three goods items. No network or cache is read.
        order = new Order();
        order.setConsignee("王小二");
        order.setPhoneNum("13800000000");
        order.setPayType(1);
        order.setPoint("20");
        order.setTotleAmount("8900");
        order.setDispatchingTo("某省某市示例路1号");
        List<Goods> goodsList = new ArrayList<>();
        Goods goods = new Goods();
        goods.setId(1L);
        goods.setName("牛栏山10年陈酿买10箱赠一瓶");
        goods.setShortName("牛栏山10年陈酿");
        goods.setPicture("http://cms-bucket.nosdn.127.net/catchpic/1/1e/1e9dd128c529007056ae39a3f445fc3e.jpg");
        goods.setRealPrice("100.00");
        goods.setOrigPrice("80.00");
        goods.setRemark("每件送2积分");
        goods.setQuantity(30);
        goodsList.add(goods);

        Goods goods1 = new Goods();
        goods1.setId(2L);
        goods1.setName("二锅头买1箱赠一瓶1");
        goods1.setShortName("二锅头陈酿");
        goods1.setPicture("http://static.cnbetacdn.com/article/2016/1011/abecb39886bdb45.png");
        goods1.setRealPrice("70.00");
        goods1.setOrigPrice("48.00");
        goods1.setRemark("每件送1积分");
        goods1.setQuantity(100);
        goodsList.add(goods1);

        Goods goods2 = new Goods();
        goods2.setId(3L);
        goods2.setName("3锅头买1箱赠一瓶1");
        goods2.setShortName("3锅头陈酿");
        goods2.setPicture("http://static.cnbetacdn.com/article/2016/1011/abecb39886bdb45.png");
        goods2.setRealPrice("10.00");
        goods2.setOrigPrice("28.00");
        goods2.setRemark("每件送1积分");
        goods2.setQuantity(100);
        goodsList.add(goods2);

        order.setGoodsList(goodsList);
    }

    @Override
    public void onClick(View v) {

        // 返回
        if (v.getId() == R.id.navbar_back_btn) {
            finishThis();
        }else if(v.getId()==R.id.rlAddr){
            // Request code 1000 is what onActivityResult checks before reading the picked address.
            Intent i=new Intent(this, SelectAddressListActivity.class);
            startActivityForResult(i,1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a picker result for request 1000 that comes back with result code 1001 updates the
        // address fields. Any other pair is ignored.
        if(requestCode==1000&&resultCode==1001){
            if(data!=null){
                // The "index" extra is the picked address id (-1 when missing). It is looked up in
                // AppCache's tmpConsumerAddressList, which holds the list the picker showed.
                long id=data.getLongExtra("index",-1);
                for(ConsumerAddressBean csb:AppCache.getInstance().tmpConsumerAddressList){
                    // Every entry whose id matches is written, so the last match wins. If nothing
                    // matches, the fields keep their old text.
                    if(csb.getId()!=id) continue;
                    tvOrdConsignee.setText(csb.getName());
                    tvPhoneNum.setText(csb.getPhone());
                    // Joins province, city, area and street with no separator, so the parts A省,
                    // B市, C区 and 1号 give A省B市C区1号.
                    String addr=csb.getProvince()+csb.getCity()+csb.getArea()+csb.getAddress();
                    tvDispTo.setText(addr);
                }
            }
        }
    }
}
