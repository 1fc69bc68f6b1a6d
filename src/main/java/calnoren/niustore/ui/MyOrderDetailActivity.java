/*
 * Loads one order from the server by id and shows its goods, gifts and summary. It also lets the
 * user cancel an order in state 0 or dial the dealer. The order id comes from the Intent extra
 * orderId. onResume calls loadRemoteData, which asks OrderService for the detail, and the service
 * answers through MyHandler, which is created on the main thread. A GET_ORDER_DATA_SUCCESS message
 * stores the OrderDetailBean and rebuilds every row with addDynamicGoods, so each resume refreshes
 * the screen. Cancelling goes through confirmDlg, which sends an update with state 3, and the
 * activity finishes when the handler receives UPDATE_ORDER_STATUS_SUCCESS.
 */
package calnoren.niustore.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.OrderDetailBean;
import calnoren.niustore.pojo.PresentGoods;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.OrderService;
import calnoren.niustore.view.SplitLineView;

/** 订单详情信息 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup goodsViews = null;
    private Long orderId = null;
    /**
     * The last detail delivered by the handler. It is null until the first success message, and
     * onClick checks it before dialling.
     */
    private OrderDetailBean orderDetailBean = null;
    private OrderService service = null;
    /**
     * Created before the service, because OrderService is built with this handler and posts its
     * results to it.
     */
    private MyHandler myHandler = null;
    private View backUp;
    private View llPhone;
    private TextView tvOrderStat;
    private TextView tvPayType;
    private TextView tvReserveTime;
    private TextView tvSendTime;
    private TextView tvOrderNo;
    private TextView tvOrdConsignee;
    private TextView tvDispTo;
    private LinearLayout rlGift;
    // 实付款
    private TextView tvPayment;
    // 积分
    private TextView tvGetPoint;
    private TextView tvPhoneNum;
    private View viewGiftLine;
    private LinearLayout llGiftList;
    private TextView btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_detail);
        super.onCreate(savedInstanceState);
        initEnv();
        // An orderId of -1 means the extra was missing, and then initView is skipped, so no views
        // are bound and no listeners are set.
        if (orderId != -1) {
            initView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the dialer, so the detail is fetched again
        // each time the screen comes back.
        loadRemoteData();
    }

    private void initEnv() {
        myHandler = new MyHandler();
        service = new OrderService(this, myHandler);
        // Uses -1 when the extra is absent; onCreate checks for that value.
        orderId = getIntent().getLongExtra("orderId", -1);
    }

    private void initView() {
        View ivBack = (View) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        viewGiftLine=findViewById(R.id.viewGiftLine);
        llGiftList=(LinearLayout) findViewById(R.id.llGiftList);
        llPhone=findViewById(R.id.llPhone);
        llPhone.setOnClickListener(this);
        tvOrderStat=(TextView) findViewById(R.id.tvOrderStat); //订单状态
        tvPayType=(TextView) findViewById(R.id.tvPayType);     //支付方式
        tvReserveTime=(TextView) findViewById(R.id.tvReserveTime);    //预约时间
        tvSendTime=(TextView) findViewById(R.id.tvSendTime);          //送达时间
        tvOrderNo=(TextView) findViewById(R.id.tvOrderNo);            //订单编号
        tvOrdConsignee=(TextView) findViewById(R.id.tvOrdConsignee);  //收货人
        tvDispTo=(TextView) findViewById(R.id.tvDispTo);              //配送至
        goodsViews = (ViewGroup) findViewById(R.id.container);
        tvPayment=(TextView) findViewById(R.id.tvPayment);            //实付款
        tvGetPoint=(TextView) findViewById(R.id.tvGetPoint);
        tvPhoneNum=(TextView) findViewById(R.id.tvPhoneNum);
        rlGift=(LinearLayout) findViewById(R.id.rlGift);
        // Cast to Button, so btnCancel in this layout must be a Button or a subclass of it.
        btnCancel=(Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Renders orderDetailBean into goods rows, gift rows and the order fields; it is called each
     * time a detail message (GET_ORDER_DATA_SUCCESS) arrives.
     */
    private void addDynamicGoods() {
        // State and pay model are ints used directly as indexes into these arrays, so their values
        // must stay within the array lengths. For example, state 0 shows the first entry of
        // array_order_status.
        String[] modelLists = getResources().getStringArray(R.array.array_pay_model);
        String[] stateLists = getResources().getStringArray(R.array.array_order_status);
        List<Goods> goodsList = orderDetailBean.getGoodsList();
        String tmpFNumber =getString(R.string.text_number_format);
        // Cleared first because this method runs again on every successful reload, and without the
        // clear the rows would pile up.
        goodsViews.removeAllViews();
        for (int i = 0; i < goodsList.size(); i++) {
            final Goods goods = goodsList.get(i);
            View child = LayoutInflater.from(this).inflate(R.layout.list_myorder_detail_item_contain, null, false);

            // 图片
            ImageView imgFlag = (ImageView) child.findViewById(R.id.imgFlag);
            // A promotion id takes precedence over a special id: when both are set, only the
            // buysell flag appears. Null or -1 means the goods has none.
            if (goods.getPromotionId() != null && goods.getPromotionId() != -1) { // 特价赠品
                imgFlag.setImageResource(R.drawable.buysell_flag);
                imgFlag.setVisibility(View.VISIBLE);
            } else if (goods.getSpecialId() != null && goods.getSpecialId() != -1) { // 折扣
                imgFlag.setImageResource(R.drawable.special_flag);
                imgFlag.setVisibility(View.VISIBLE);
            }
            if (goods.getPicture() != null && !"".equals(goods.getPicture())) {
                // 赋值
                Picasso.with(this).load(goods.getPicture()).into((ImageView) child.findViewById(R.id.ivAd));
            }

            ((TextView) child.findViewById(R.id.tvProductName)).setText(goods.getName());
            // 商品单价
            String tmpPrice = Utils.getFormatMoney(this, goods.getRealPrice());
            // The formatted price, a slash and the unit name. For example, price text P and unit 箱
            // give P/箱.
            String productAmountUnit = tmpPrice +"/" + goods.getUnitName();
            ((TextView) child.findViewById(R.id.tvProductPrice)).setText(productAmountUnit);
            if (goods.getRemark() != null && !"".equals(goods.getRemark())) {
                // 商品备注
                ((TextView) child.findViewById(R.id.tvGoodsGift)).setVisibility(View.VISIBLE);
                ((TextView) child.findViewById(R.id.tvGoodsGift)).setText(goods.getRemark());
            } else {
                ((TextView) child.findViewById(R.id.tvGoodsGift)).setVisibility(View.GONE);
            }
            ((TextView) child.findViewById(R.id.tvQuantity)).setText(String.format(tmpFNumber, String.valueOf(goods.getQuantity())));
            tmpPrice =  Utils.getFormatMoney(this, goods.getTotleAmount());
            ((TextView) child.findViewById(R.id.tvRowTotle)).setText(tmpPrice);
            //赠送积分
            if (goods.getIntegral() != null && goods.getIntegral()> 0) {
                // The integral is divided by the quantity to show points per item, using integer
                // division. For example, 30 points over 10 items shows 3, and 25 over 10 also
                // shows 3 rounded down to 2.
                int iIntegral = goods.getIntegral()  /goods.getQuantity();
                String pointStr = String.format(getResources().getString(R.string.msg_point_info), iIntegral);
                ((TextView) child.findViewById(R.id.tvPoint)).setText(pointStr);
            } else {
                ((TextView) child.findViewById(R.id.tvPoint)).setVisibility(View.GONE);
            }
            // 折扣商品才显示原价
            TextView tvOldPrice = (TextView) child.findViewById(R.id.tvOldPrice);
            if (goods.getSpecialId() != null && goods.getSpecialId() != -1) {
                //原价
                tvOldPrice.setVisibility(View.VISIBLE);
                tmpPrice = Utils.getFormatMoney(this, goods.getOrigPrice());
                // setFlags replaces all the paint flags, leaving only strike-through on this text.
                tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tvOldPrice.setText(tmpPrice);
            } else {
                // INVISIBLE rather than GONE, so the row keeps the space of the old price.
                tvOldPrice.setVisibility(View.INVISIBLE);
            }

           goodsViews.addView(child);
            // A separator goes after every row except the last, so n goods give n-1 separator
            // lines.
            if (i < goodsList.size() - 1) {// 在每两项之间添加分割线
                SplitLineView spView = new SplitLineView(this);
                goodsViews.addView(spView);
            }
        }

        List<PresentGoods> giftList = orderDetailBean.getPresentGoodsList();
        // Collects each gift as name ×qty, joined by newlines. It is used only to decide below
        // whether the gift section shows.
        String itemStr = "";
        // Cleared for the same reason as the goods container, since every reload calls this
        // method.
        llGiftList.removeAllViews();
         for (int i = 0; i < giftList.size(); i++) {
             String qty=String.valueOf(giftList.get(i).getQuantity());
             itemStr=itemStr+giftList.get(i).getName()+" "+"×"+qty;
            if(i < giftList.size()-1){
                itemStr=itemStr+"\n";
            }
             View view = LayoutInflater.from(this).inflate(R.layout.component_order_item, null);
             TextView leftGiftView = (TextView) view.findViewById(R.id.tvLeftView);
             TextView rightGiftView = (TextView) view.findViewById(R.id.tvRightView);
             leftGiftView.setText(giftList.get(i).getName()) ;
             rightGiftView.setText("×"+ qty);
             llGiftList.addView(view);
        }
        // The gift section and its divider show when itemStr has non-blank text. An empty gift
        // list leaves it as an empty string and hides both.
        if(itemStr!=null&&(!itemStr.trim().equals(""))){
            rlGift.setVisibility(View.VISIBLE);
            viewGiftLine.setVisibility(View.VISIBLE);
        }else{
            rlGift.setVisibility(View.GONE);
            viewGiftLine.setVisibility(View.GONE);
        }

        tvOrderStat.setText(stateLists[orderDetailBean.getState()]);
        tvPayType.setText(modelLists[orderDetailBean.getPayModel()]);
        tvReserveTime.setText(orderDetailBean.getOrderTime());
        tvSendTime.setText(orderDetailBean.getDeliveryTime());
        tvOrderNo.setText(String.valueOf(orderDetailBean.getOrderNo()));
        tvOrdConsignee.setText(orderDetailBean.getReceivingName());
        tvDispTo.setText(orderDetailBean.getReceivingAddress());
        String tmpMoney = Utils.getFormatMoney(this, orderDetailBean.getTotalAmount());
        tvPayment.setText(tmpMoney);
        // Total points are inserted into the promotion_integral_lable2 pattern.
        String tmpIntegral = String.format(getString(R.string.promotion_integral_lable2),
                orderDetailBean.getTotalIntegral());
        tvGetPoint.setText(tmpIntegral);
        tvPhoneNum.setText(orderDetailBean.getReceivingPhone());
        // Only state 0 offers cancelling; any other state hides the button.
        if(orderDetailBean.getState()==0){
            btnCancel.setVisibility(View.VISIBLE);
        }else{
            btnCancel.setVisibility(View.GONE);
        }
    }

    private void loadRemoteData() {
        // A TreeMap keeps the request parameters sorted by key.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("orderId", String.valueOf(orderId));
        service.getOrderDetail(params);
    }

    @Override
    public void onClick(View v) {
        // 返回
        if (v.getId() == R.id.ivBack) {
            finishThis();
        }else if (v.getId() == R.id.btnCancel) {
            confirmDlg();
        }else if(v.getId() == R.id.llPhone && orderDetailBean != null){
            String str=orderDetailBean.getDealerPhone();
            if(str!=null&&("".equals(str)==false)){
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Intent intent=new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" +str.trim());
                intent.setData(data);
                startActivity(intent);
            }
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // The progress dialog is dismissed for every message, including codes that are not
            // handled below.
            dismissProgressDialog();
            if (what == BaseService.GET_ORDER_DATA_SUCCESS) { // 获取数据成功
                orderDetailBean = (OrderDetailBean) msg.obj;
                addDynamicGoods();
            } else if (what == BaseService.GET_DATA_FAILD) {
                // This failure carries its text in the message data under "msg".
                showToast(msg.getData().getString("msg"));
            } else if (what == BaseService.GET_ORDER_DATA_PARSE_FAILD) { // 解析数据失败
                showToast(R.string.msg_data_parser_faild);
            }else if(what == BaseService.UPDATE_ORDER_STATUS_SUCCESS){ // 取消订单成功
                showToast(R.string.order_cancel_ok);
                // After a successful cancel the screen closes instead of refreshing.
                finishThis();
            }else if(what == BaseService.UPDATE_ORDER_STATUS_FAILD){ // 取消订单失败
                showToast(R.string.order_cancel_err);
            }
        }
    }

    /** 确认对话框 */
    private void confirmDlg() {
        View view = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
        Button btnYes = (Button) view.findViewById(R.id.btnYes);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        TextView textView=(TextView) view.findViewById(R.id.tvInfo);
        textView.setText(R.string.msg_confirm_cancel);
        // setCancelable(true) lets the back key close the dialog without sending anything.
        Dialog selectorDialog = new Dialog(this, R.style.selectorDialog);
        selectorDialog.setCancelable(true);
        selectorDialog.setContentView(view);
        selectorDialog.show();

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, String> params = new TreeMap<String, String>();
                // State 3 is the value this screen sends to cancel the order. The server's answer
                // comes back through MyHandler.
                params.put("state","3");
                params.put("orderId", String.valueOf(orderId));
                service.updateOrder(params);
                // The dialog closes at once; the outcome arrives later in the handler as
                // UPDATE_ORDER_STATUS_SUCCESS or UPDATE_ORDER_STATUS_FAILD.
                selectorDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only closes the dialog; the order is left unchanged.
                selectorDialog.dismiss();
            }
        });
    }
}
