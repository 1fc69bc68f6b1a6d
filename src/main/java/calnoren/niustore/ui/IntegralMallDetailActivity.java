/*
 * Shows one points-mall item and lets the signed-in consumer exchange points for it. onCreate
 * reads the item id from the intent and requests the item detail, while onResume requests the
 * consumer's points and addresses. Both services reply through the one MyHandler, which stores
 * integralGoods or userBean and fills the views. Whichever of those two replies arrives second
 * computes how many units the consumer can afford. Tapping exchange checks points and addresses,
 * picks a delivery address and submits an order; success reloads the consumer data and shows a
 * dialog that closes itself after two seconds.
 */
package calnoren.niustore.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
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
import calnoren.niustore.commons.StringUtils;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.commons.okhttp.Config;
import calnoren.niustore.pojo.ConsumerAddressBean;
import calnoren.niustore.pojo.IntegralGoods;
import calnoren.niustore.pojo.IntegralReqEntry;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.AddressManageService;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.IntegralMallService;
import calnoren.niustore.view.NumberView;

public class IntegralMallDetailActivity extends BaseActivity implements View.OnClickListener{


    private IntegralMallService service;
    private AddressManageService amService;
    private View backUp;
    /**
     * Receives replies from both services; it is created in onCreate before any request goes out,
     * because loadRemoteData and loadAddressData hand it to the services.
     */
    private MyHandler myHandler = null;

    Banner bannerView;
    List<String> bannerImages;

    TextView tvCkPrice,tvMaxNum,tvProductName,tvIntegral,tvMyIntegral;
    NumberView numberView;
    Button btnExchange;
    WebView webView;
    /**
     * Item id from the launching intent, or -1 when the extra is absent; sent as intGoodsId.
     */
    private Long id;
    private LinearLayout ll_detail;

    /**
     * Null until MyHandler stores the GET_DATA_SUCCESS reply.
     */
    private IntegralGoods integralGoods;

    /**
     * Null until MyHandler stores the GET_CONSUMER_DATA_SUCCESS reply; replaced on every reload.
     */
    private UserBean userBean = null;

    //兑换成功后对话框
    Dialog selectorDialog = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_integral_mall_detail);
        super.onCreate(savedInstanceState);
        service = IntegralMallService.getInstance(this);
        amService = AddressManageService.getInstance(this);
        myHandler = new MyHandler();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns, so points and addresses are fresh after, for example,
        // coming back from the address list opened by noAddrManager.
        loadAddressData();
    }

    public void loadAddressData(){
        Map<String, String> params = new TreeMap<String, String>();
        amService.getConsumerFromServerData(params, myHandler);
    }

    private void initView() {
        id = getIntent().getLongExtra("id",-1L);
        btnExchange = (Button) findViewById(R.id.btnExchange);
        btnExchange.setOnClickListener(this);

        bannerView = (Banner) findViewById(R.id.banner);
        int w = Utils.getScreenWidth(this);
        // Square banner: both sides equal the screen width in pixels, e.g. 1080 by 1080.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
        bannerView.setLayoutParams(params);
        bannerView.setImageLoader(new GlideImageLoader());

        tvCkPrice = (TextView) findViewById(R.id.tvCkPrice);
        backUp = (ImageView) findViewById(R.id.ivBack);
        backUp.setOnClickListener(this);

        tvMaxNum = (TextView) findViewById(R.id.tvMaxNum);
        tvProductName = (TextView) findViewById(R.id.tvProductName);
        tvIntegral = (TextView) findViewById(R.id.tvIntegral);
        tvMyIntegral = (TextView) findViewById(R.id.tvMyIntegral);

        numberView = (NumberView) findViewById(R.id.etNumber);
        // The quantity picker's range starts at 1.
        numberView.setMinValue(1);

        ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
        webView = (WebView) findViewById(R.id.webview);

        // The item detail is requested once per creation, unlike consumer data, which reloads on
        // every resume.
        loadRemoteData();
    }

    private void loadRemoteData() {
        Map<String,String> params = new TreeMap<String,String>();
        params.put("intGoodsId",""+id);
        service.getIntGoodsDetail(params,myHandler);
    }

    /**
     * Fills the views from integralGoods; it is called only from MyHandler right after
     * GET_DATA_SUCCESS has stored the item.
     */
    private void loadedRemoteData() {
        //可兑换 份数
        if(userBean != null && userBean.getLeftIntegral() != null && !tvMyIntegral.getText().equals("") ){
            if(integralGoods != null){
                // Long division rounds down: 250 points left at 100 per unit gives 2.
                Long maxNum = userBean.getLeftIntegral()/integralGoods.getIntegral();
                tvMaxNum.setText(getString(R.string.text_exchange_tip2,maxNum+""));
            }
        }

        tvProductName.setText(integralGoods.getName());
        tvIntegral.setText(integralGoods.getIntegral()+"");

        tvCkPrice.setText(getString(R.string.text_money_format, integralGoods.getPrice()));
        if(StringUtils.isNotEmpty(integralGoods.getDetail()))
        {
            ll_detail.setVisibility(View.VISIBLE);
            WebSettings webSettings = webView.getSettings();
            webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
            webSettings. setLoadWithOverviewMode(true);// 缩放至屏幕的大小

            // Base URL for relative links in the HTML detail: the domain is cut before its last
            // "/", so "host/a/b" becomes "host/a" and a trailing slash is simply dropped.
            int idx = Config.getDomain().lastIndexOf("/");
            String url = Config.getDomain().substring(0, idx);
            webView.loadDataWithBaseURL(url, integralGoods.getDetail(), "text/html", "UTF-8", null);
        }else{
            ll_detail.setVisibility(View.GONE);
        }

        // Up to three pictures, skipping null or empty ones; the banner is started only when at
        // least one remains.
        bannerImages = new ArrayList<>();
        if(integralGoods.getPicture1() != null && !integralGoods.getPicture1().equals(""))
        {
            bannerImages.add(integralGoods.getPicture1());
        }

        if(integralGoods.getPicture2() != null && !integralGoods.getPicture2().equals(""))
        {
            bannerImages.add(integralGoods.getPicture2());
        }

        if(integralGoods.getPicture3() != null && !integralGoods.getPicture3().equals(""))
        {
            bannerImages.add(integralGoods.getPicture3());
        }

        if(bannerImages != null && bannerImages.size() > 0){
            bannerView.setImages(bannerImages);
            bannerView.start();
        }

    }


    @Override
    public void onClick(View v) {
        // Exchange taps are ignored until the item detail has loaded.
        if(v.getId() == R.id.ivBack)
            finishThis();
        else if(v.getId() == R.id.btnExchange && integralGoods != null)
            doSubmit(integralGoods.getId(),integralGoods.getIntegral());

    }

    /**
     * Checks run in order: points, then addresses, then the order is built; the first failing
     * check stops the submit.
     */
    public void doSubmit(Long goodsId,Long goodsIntegral) {
        //可兑换积分 超过当前积分
        if(userBean != null && userBean.getLeftIntegral() < goodsIntegral * numberView.getCurNumber()){
            showToast(R.string.text_integral_faild);
            return;
        }

        //兑换 地址
        if(userBean == null || userBean.getAddressList() == null || userBean.getAddressList().size() <= 0){
            noAddrManager(getString(R.string.msg_no_addr_tip));
            return;
        }

        ConsumerAddressBean bean = null;
        // Keeps the first address whose defaultState is 1; bean is reset to null on every miss so
        // that a loop without a match ends with null.
        for(int i=0;i<userBean.getAddressList().size();i++){
            bean = userBean.getAddressList().get(i);
            if(bean.getDefaultState().intValue() == 1){
                break;
            }else{
                bean = null;
            }
        }
        // With no default address, the first address in the list is used.
        if(bean == null){
            bean = userBean.getAddressList().get(0);
        }

        IntegralReqEntry entry = new IntegralReqEntry();
        List<IntegralReqEntry.MyIntegralGoods> integralGoodsList = new ArrayList<>();
        // The inner class needs its enclosing entry; the order carries a single line item.
        IntegralReqEntry.MyIntegralGoods miGoods = entry.new MyIntegralGoods();
        miGoods.setIntGoodsId("" + goodsId);
        miGoods.setQuantity("" +  numberView.getCurNumber());
        integralGoodsList.add(miGoods);
        entry.setIntegralGoods(integralGoodsList);

        entry.setAddressId(""+bean.getId());
        entry.setConsumerId(""+bean.getConsumerId());
        // Total points are quantity times unit points, both passed as strings to the Utils helper.
        String totleInt = Utils.bigDecimaMultiplyForStr(miGoods.getQuantity(),integralGoods.getIntegral()+"");
        entry.setTotalIntegral(totleInt);

        //提交请求
        service.submitIntOrder(entry,myHandler);
    }

    //兑换成功提示框
    private void showMyDialog(String text) {
        View view = LayoutInflater.from(this).inflate(R.layout.selector_dialog, null);
        TextView info = (TextView) view.findViewById(R.id.tvInfo);
        info.setText(text);

        selectorDialog = new Dialog(this, R.style.selectorDialog);
        selectorDialog.setContentView(view);
        selectorDialog.show();
        selectorDialog.setCanceledOnTouchOutside(true);
        // Cancelling by back or by an outside touch finishes the activity; the timed close in
        // MSG_TIME_UP calls dismiss(), which does not fire this listener, so the screen stays open
        // after the timeout.
        selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                finishThis();
            }
        });


        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
        // Dialog width is 90% of the display width, e.g. 1080 px gives 972.
        lp.width = (int) (display.getWidth() * 0.9); // 设置宽度

        lp.alpha = 0.8f; // 0.0-1.0
        selectorDialog.getWindow().setAttributes(lp);

        // MSG_TIME_UP arrives in 2000 ms and closes the dialog if it is still showing.
        Message msg = new Message();
        msg.what = BaseService.MSG_TIME_UP;
        myHandler.sendMessageDelayed(msg,2000);
    }


    /**
     * Tells the consumer no address exists; Yes only closes the dialog, and Cancel opens
     * ManagerAddressListActivity, after which onResume reloads the addresses.
     */
    private void noAddrManager(String text) {
        View view = LayoutInflater.from(this).inflate(R.layout.select_addr_dialog, null);
        Button btnYes = (Button) view.findViewById(R.id.btnYes);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        TextView info = (TextView) view.findViewById(R.id.tvInfo);
        info.setText(text);
        final Dialog noAddrManDialog = new Dialog(this, R.style.selectorDialog);
        noAddrManDialog.setCancelable(true);


        noAddrManDialog.setContentView(view);
        noAddrManDialog.show();

        btnYes.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                noAddrManDialog.dismiss();

            }

        });

        btnCancel.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Intent i = new Intent(IntegralMallDetailActivity.this ,ManagerAddressListActivity.class);
                startActivity(i);
                noAddrManDialog.dismiss();

            }

        });
    }



    /**
     * Dispatches on the BaseService codes in msg.what and runs on the thread that created it, here
     * the main thread in onCreate.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case BaseService.GET_DATA_SUCCESS:
                    IntegralMallDetailActivity.this.integralGoods = (IntegralGoods) msg.obj;
                    loadedRemoteData();
                    break;
                case BaseService.GET_DATA_FAILD:
                    showToast(msg.getData().getString("msg"));
                    break;
                case BaseService.GET_DATA_PARSE_FAILD:
                    showToast(R.string.msg_data_parser_faild);
                    break;
                case BaseService.GET_CONSUMER_DATA_SUCCESS://加载积分
                    userBean = (UserBean)msg.obj;
                    // Besides showing the points, this text is the flag that loadedRemoteData
                    // reads.
                    tvMyIntegral.setText(userBean.getLeftIntegral()+"");
                    if(integralGoods != null){
                        Long maxNum = userBean.getLeftIntegral()/integralGoods.getIntegral();
                        tvMaxNum.setText(getString(R.string.text_exchange_tip2,maxNum+""));
                    }
                    break;
                case BaseService.GET_CONSUMER_DATA_PARSE_FAILD:
                    // A consumer parse failure clears the affordable-count text.
                    tvMaxNum.setText("");
                    break;
                case BaseService.SUBMIT_INTEGRAL_SUCCESS://兑换成功
                    // Reloads points and addresses after spending, then shows the confirmation.
                    loadAddressData();
                    showMyDialog(getString(R.string.text_integral_success));
                    break;
                case BaseService.SUBMIT_INTEGRAL_FAILD:
                    showToast(msg.getData().getString("msg"));
                    break;
                case BaseService.MSG_TIME_UP:
                    // The dialog may already have been cancelled by the user before the timer
                    // fires.
                    if(selectorDialog != null && selectorDialog.isShowing())
                    {
                        selectorDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The banner autoplays only between onStart and onStop, while the activity is visible.
        if(bannerView != null)
            bannerView.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(bannerView != null)
        bannerView.stopAutoPlay();
    }

    /**
     * Banner image loader: stretches each image to fill its view and loads it with Picasso; path
     * is cast to String because bannerImages holds the picture URLs.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Picasso.with(context).load((String)path).into(imageView);
        }
    }
}
