/*
 * Builds the store's home screen as a pull-to-refresh list whose header holds an ad banner, a
 * scrolling system message, six navigation buttons and a promotion strip, with pages of goods
 * below. On creation it wires the views and then sends four service requests: ads, goods,
 * promotions and the latest message. Each reply comes back through one Handler and is routed by
 * msg.what to a method that fills its part of the screen. The page counter and goodsProducts are
 * shared by the request and reply paths. A pull from the bottom asks for the next page; a pull
 * from the top resets to page 1 and reloads everything. Taps on header items and goods open other
 * activities or switch tabs in MainActivity.
 */
package calnoren.niustore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.HomePageListAdaptor;
import calnoren.niustore.base.BaseFragment;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Constants;
import calnoren.niustore.commons.SharedPreferenceUtil;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.AdBean;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.service.ADService;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.GoodsService;
import calnoren.niustore.service.MessageService;
import calnoren.niustore.service.PromotionService;
import calnoren.niustore.view.ClearEditText;
import calnoren.niustore.view.MarqueeTextView;
import calnoren.niustore.view.SplitLineView;

public class HomePageListFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    private ListView listView=null;
    private SwipyRefreshLayout swipyrefreshlayout=null;
    private ClearEditText goodsSearchBar;
    MarqueeTextView marqueeTextView = null;

    /**
     * Set from the ad reply; it stays null until the first ad reply succeeds, which adsResponse
     * handles by falling back to a default image.
     */
    List<AdBean> adBeanList;
    List<String> bannerImages;
    LayoutInflater inflater=null;

    LinearLayout goodsView = null; //商品展示区域
    LinearLayout promotionView = null;  //促销信息区域


    /**
     * The same list instance is handed to the adapter in initViews, so clearing or appending here
     * changes what the ListView shows once notifyDataSetChanged is called.
     */
    List<Goods> goodsProducts = null;
    HomePageListAdaptor adaptor;

    List<Promotion> promotionsList = null;
    /**
     * While true, onRefresh ignores new pull gestures. Each reply or time-out path in the handler
     * sets it back to false and stops the refresh spinner.
     */
    private boolean onRefreshing;

    private final String TAG = HomePageListFragment.class.getName();

    ADService adService = null;
    Banner bannerView = null;
    GoodsService goodsService = null;
    PromotionService promotionService = null;
    MessageService msgService = null;


    View nav_btn_one = null;
    View nav_btn_two = null;
    View nav_btn_three = null;
    View nav_btn_four = null;
    View nav_btn_five = null;
    View nav_btn_six = null;

    /**
     * The next goods page to request, counted from 1. It is only advanced in loadedRemoteData when
     * a non-empty page arrives, so an empty or failed reply leaves it in place for a retry.
     */
    private int page = 1;
    /**
     * Page size sent as "rows" with every goods request.
     */
    private final int MAX_PAGE_RECORDS = 5;

    View header = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_home_page_frame, container, false);
        // Views must exist before any request is sent, because every reply handler writes straight
        // into the header views, the list and its adapter.
        initViews(view);
        // Only the ad service is given the handler up front; the other services receive it with
        // each call.
        adService = ADService.getInstance(this.getContext(), handler);
        goodsService = GoodsService.getInstance(this.getContext());
        promotionService = PromotionService.getInstance(this.getContext());
        msgService = MessageService.getInstance(this.getContext());

        initloadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initloadData() {
        // Resets paging so the following goods request asks for page 1; the adapter is told of
        // the emptied list at once, before the reply comes.
        page = 1;
        if (goodsProducts != null) {
            goodsProducts.clear();
            adaptor.notifyDataSetChanged();
        }
        // The four requests are sent one after another without waiting. Each reply is handled
        // separately in the handler, so the sections of the screen fill in independently.
        adsRequest();
        goodsRequest();
        promotionReuest();
        sysMsgRequest();

    }

    private void reloadData() {
        initloadData();
    }

    /**
     * Asks for one page of goods, MAX_PAGE_RECORDS long, at the current page number. For example,
     * after the first reply has raised page to 2, a bottom pull sends page=2 and rows=5.
     */
    private void goodsRequest() {
        Map<String,String> params = new TreeMap<String, String>();
        params.put("recommend", "0");
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(MAX_PAGE_RECORDS));

        HashMap<String,JSONArray> paramsOther = new HashMap<String,JSONArray>();
        // Builds the "order" parameter as a one-element JSON array holding {"id":"desc"}.
        JSONArray array = new JSONArray();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("id", "desc");
            array.put(jObj);
        }catch (Exception e){

        }
        paramsOther.put("order", array);

        goodsService.getGoodsList(params,paramsOther,handler);
    }

    /**
     * Requests only the first two promotions; promotionResponse lays out however many come back.
     */
    private void promotionReuest() {
        Map<String,String> params = new TreeMap<String,String>();
        params.put("page","1");
        params.put("rows", "2");
        promotionService.getPromotionList(params, null, handler);
    }

    private void adsRequest() {
        Map<String,String> params = new TreeMap<String,String>();
        //location = 01 是首页的广告
        params.put("location","01");
        adService.getBrandServerData(params);
    }

    private void sysMsgRequest() {
        // Sends the stored time of the last message query as readTime; the value is empty when
        // nothing has been saved under that key.
        String readTime = SharedPreferenceUtil.getString(getContext(),
                "message_query_lasttime", "");
        Map<String, String> map = new TreeMap<String, String>();
        map.put("readTime", readTime);
        msgService.getMessageead(map, handler);
    }

    private void sysMsgResponse(HashMap<String, String> mMessageList) {

        if (mMessageList == null || mMessageList.size() == 0) {
            marqueeTextView.setText("");
            return;
        }
        // Newlines become spaces so the whole message scrolls as a single line.
        String info = mMessageList.get("content").replaceAll("\n", " ");

        marqueeTextView.setText(info);

        TextPaint paint = marqueeTextView.getPaint();

        // Measures the message's full one-line width with the view's own paint and widens the view
        // to match, so the marquee can scroll the whole text instead of cutting it at the screen
        // edge.
        int width = (int) Layout.getDesiredWidth(info, 0, info.length(), paint);
        ViewGroup.LayoutParams params = marqueeTextView.getLayoutParams();
        params.width = width;

        marqueeTextView.startScroll();


    }

    /**
     * Turns the ad list into banner image URLs. When there are no ads, a single empty path is
     * used, and GlideImageLoader shows the default banner drawable for it. The parse-failure
     * message also lands here, so the banner is never left without an image.
     */
    private void adsResponse() {
        bannerImages = new ArrayList<String>();
        if (adBeanList != null && adBeanList.size() > 0) {
            for (int i = 0; i < adBeanList.size(); i++) {
                bannerImages.add(adBeanList.get(i).getUrls());
            }
        } else
            bannerImages.add("");
        bannerView.setImages(bannerImages);
        bannerView.start();
    }

    /**
     * Public so a host can pause and resume the banner. The null check covers calls made before
     * onCreateView has created the banner.
     */
    public void startAutoPlay() {
        if (bannerView != null)
            bannerView.startAutoPlay();
    }

    public void stopAutoPlay() {
        if (bannerView != null)
            bannerView.stopAutoPlay();

    }


    private void initViews(View parent)
    {
        // The header is inflated on its own and attached as the ListView header, so it scrolls
        // with the goods and takes list position 0.
        header = LayoutInflater.from(this.getContext()).inflate(R.layout.fragment_home_page_head, null, false);
        View footView = LayoutInflater.from(this.getContext()).inflate(R.layout.list_foot_empty, null, false);

        goodsSearchBar=(ClearEditText)parent.findViewById(R.id.et_goods_search);
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(goodsSearchBar.getWindowToken(), 0); //强制隐藏键盘

        // The search bar works as a button: gaining focus drops focus at once and opens
        // SearchActivity. Clearing focus lets the next tap fire the listener again.
        goodsSearchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    goodsSearchBar.clearFocus();
                    Intent i = new Intent(getContext(), SearchActivity.class);
                    startActivity(i);
                }
            }
        });

        ImageView ivScanBtn = (ImageView) parent.findViewById(R.id.scan_code_bar);
        ivScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomePageListFragment.this.scanCodeBar();
            }
        });

        bannerView =(Banner) header.findViewById(R.id.banner);

        int w=calnoren.niustore.commons.Utils.getScreenWidth(getContext());

        // The banner spans the full screen width, and its height comes from the shared
        // banner-height helper.
        RelativeLayout.LayoutParams parmas = new RelativeLayout.LayoutParams(w,
                calnoren.niustore.commons.Utils.getBannerHeight(getContext()));

        bannerView.setLayoutParams(parmas);
        bannerView.setIndicatorGravity(7);
        bannerView.setImageLoader(new GlideImageLoader());

        marqueeTextView = (MarqueeTextView) header.findViewById(R.id.tvMessage);
        marqueeTextView.setOnClickListener(this);

        goodsView = (LinearLayout) header.findViewById(R.id.llAdProduct);

        View navBtnOne = header.findViewById(R.id.nav_btn_one);
        View navBtnTwo = header.findViewById(R.id.nav_btn_two);
        View navBtnThree = header.findViewById(R.id.nav_btn_three);
        View navBtnFour = header.findViewById(R.id.nav_btn_four);
        View navBtnFive = header.findViewById(R.id.nav_btn_five);
        View navBtnSix = header.findViewById(R.id.nav_btn_six);

        navBtnOne.setOnClickListener(this);
        navBtnTwo.setOnClickListener(this);
        navBtnThree.setOnClickListener(this);
        navBtnFour.setOnClickListener(this);
        navBtnFive.setOnClickListener(this);
        navBtnSix.setOnClickListener(this);

        promotionView = (LinearLayout) header.findViewById(R.id.ll_promotion);

        listView = (ListView) parent.findViewById(R.id.listview);

        listView.addHeaderView(header);
        // The footer is added as not selectable, so taps on it raise no item click.
        listView.addFooterView(footView, null, false);

        //点击商品列表的商品项
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so goods start at position 1; subtracting one maps a
                // list position back to its index in goodsProducts.
                if(position!=0){
                    Long lid = goodsProducts.get(position-1).getId();
                    Intent i = new Intent(getContext(), GoodsDetailActivity.class);
                    i.putExtra("id", String.valueOf(lid));
                    getContext().startActivity(i);
                }
            }
        });
        goodsProducts = new ArrayList<Goods>();
        adaptor = new HomePageListAdaptor(this.getContext(),goodsProducts);

        listView.setAdapter(adaptor);
        swipyrefreshlayout = (SwipyRefreshLayout)parent.findViewById(R.id.swipyrefreshlayout);

        //设置刷新、加载更多的圆圈的圆圈颜色
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_red_light,
                android.R.color.holo_orange_light,android.R.color.holo_green_light);

        swipyrefreshlayout.setOnRefreshListener(this);
        page = 1;
        onRefreshing = false;
    }

    /**
     * Called with each goods reply. The spinner is stopped first, whether or not any goods came
     * back. A non-empty page 1 replaces the list, which is how a top reload drops old items. Later
     * pages are appended, page is advanced, and the list scrolls to its end. The adapter is
     * notified in every case.
     */
    private void loadedRemoteData(List<Goods> goodsList) {
        onRefreshing = false;
        swipyrefreshlayout.setRefreshing(onRefreshing);

        if (goodsList != null && goodsList.size() > 0) {
            //如果加载的是首页，第一次加载商品
            if (page == 1)
                goodsProducts.clear();
            page++;
            goodsProducts.addAll(goodsList);
            adaptor.setDataList(goodsProducts);
            listView.setSelection(listView.getCount());
        }
        adaptor.notifyDataSetChanged();
    }

    private void promotionResponse() {
        // Old promotion rows are removed first, so a repeated reply replaces the strip instead of
        // adding to it.
        promotionView.removeAllViews();
        SplitLineView spView = new SplitLineView(getContext());

        // Promotion images span the screen width minus 30dp and keep a 98:30 aspect ratio. For
        // example, w = 980 px gives h = 980 / (98/30) = 300 px.
        int w= Utils.getScreenWidth(getContext()) - Utils.dip2px(getContext(),30);
        double rate = 98d/30d;
        int h = (int) (w / rate);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(w, h);

        //LayoutParams 为包裹内容
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are in pixels, because setMargins takes raw pixel values.
        param.setMargins(15, 5, 15, 5); //放入margin的值

        for (int i=0;i<promotionsList.size();i++) {

            Promotion promotion = promotionsList.get(i);
            View adChildView =  inflater.inflate(R.layout.layout_promotion_index_item, null);
            TextView tv = (TextView) adChildView.findViewById(R.id.tvTitle);
            tv.setText(promotion.getName());

            ImageView ivView = (ImageView) adChildView.findViewById(R.id.ivImg);

            ivView.setLayoutParams(imgParams);
            // The tag stores the row's index so the shared click listener can find its promotion
            // in promotionsList when tapped.
            ivView.setTag(i);

            ivView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int posi = (int) v.getTag();
                        Promotion prom = promotionsList.get(posi);
                        Intent i = new Intent( getContext(), PromotionDetailListActivity.class);
                        i.putExtra("id", String.valueOf(prom.getId()));
                        i.putExtra("name", prom.getName());
                        i.putExtra("picture", prom.getPicture());
                        // Besides the intent extras, the whole Promotion object is placed in the
                        // app-wide cache for the detail screen to read.
                        AppCache.getInstance().tmpPromotion = prom;
                        startActivity(i);
                    }
            });

            // Picasso is only called for a non-empty picture URL; otherwise the image view keeps
            // its layout default.
            if (promotion.getPicture() != null && !promotion.getPicture().equals("")) {
                Picasso.with(getContext())
                        .load(promotion.getPicture())
                        .into(ivView);
            }

            promotionView.addView(adChildView,param);

            // A split line goes between rows but not after the last one.
            if (i != promotionsList.size() -1)
                promotionView.addView(spView);

        }
    }


    public void scanCodeBar() {
        Intent intent = new Intent(getContext(), ZBarCodeCaptureActivity.class);
        // This is started through the activity, so the scan result is delivered to the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, Constants.GOODSSCANNER_REQUESTCODE);
    }

    @Override
    public void onClick(View view) {
        MainActivity mainAct =null;
        // mainAct is set only when the host context is exactly MainActivity. The catalog buttons
        // check it for null before switching categories.
        if (this.getContext().getClass().equals(MainActivity.class)) {
            mainAct = (MainActivity)this.getContext();
        }

        if (view.getId() == R.id.nav_btn_four) {
            mainAct.jumpTab(1);
        } else if (view.getId() == R.id.nav_btn_five) { //商品促销
            Intent i = new Intent(getActivity(), PromotionListActivity.class);
            startActivity(i);
        } else if (view.getId() == R.id.ivAddCart) {  //商品添加到购物车
            if (goodsProducts != null && goodsProducts.size() > 0) {
                // For the add-to-cart icon, the view's tag is read as an index into goodsProducts,
                // and the chosen Goods is handed on through AppCache.
                int posi = (int)view.getTag();
                AppCache.getInstance().tmpGoods = goodsProducts.get(posi);
                Intent i = new Intent(getActivity(), PutsCartActivity.class);
                startActivity(i);
            }
        } else if (view.getId() == R.id.nav_btn_one) {  //品牌汇
            Intent i = new Intent(getActivity(), GoodsListActivity.class);
            i.putExtra("brandId",1l);
            startActivity(i);

        } else if (view.getId() == R.id.nav_btn_six) {     //积分商城
            Intent i =  new Intent(getActivity(), IntegralMallActivity.class);
            startActivity(i);
        } else if (view.getId() == R.id.nav_btn_two) {
            if (mainAct != null) {
                mainAct.onCatalogIconSelected("1");
            }

        } else if (view.getId() == R.id.nav_btn_three)    {
            if (mainAct != null)  {
                mainAct.onCatalogIconSelected("2");
            }
        } else if (view.getId() == R.id.tvMessage) { //点击系统消息
            Intent i = new Intent(getActivity(), MessageActivity.class);
            startActivity(i);
        } else if (view.getId() == R.id.ivAd || view.getId() == R.id.tvProductName) {  //点击商品
            // For the goods image and name, the tag is read as a Long goods id, not a list index.
            Long id = (Long)view.getTag();
            Intent i = new Intent(getActivity(), GoodsDetailActivity.class);
            i.putExtra("id", String.valueOf(id));
            startActivity(i);
        }
    }

    /**
     * Receives every service reply for this screen and dispatches on msg.what. It is created with
     * the no-argument Handler constructor, so it runs on the looper of the thread that built the
     * fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            msg.getData();
            switch (msg.what) {
                // Sent by onRefresh two seconds after a top pull. It is the only place in this
                // class that dismisses the progress dialog shown for that pull.
                case BaseService.MSG_TIME_UP:
                    onRefreshing = false;
                    swipyrefreshlayout.setRefreshing(onRefreshing);
                    dismissProgressDialog();
                    break;
                case BaseService.GET_DATA_FAILD:
                    onRefreshing = false;
                    swipyrefreshlayout.setRefreshing(onRefreshing);
                    break;

                //商品列表返回
                case BaseService.GET_GOODS_LIST_DATA_SUCCESS:
                    List<Goods> goodsProductsTmp = (List<Goods>) msg.obj;

                    loadedRemoteData(goodsProductsTmp);
                    break;

                case BaseService.GET_GOODS_LIST_DATA_PARSE_FAILD:
                    onRefreshing = false;
                    swipyrefreshlayout.setRefreshing(onRefreshing);
                    break;

                //促销列表返回
                case BaseService.GET_PROMOTION_LIST_DATA_SUCCESS:
                    promotionsList = (List<Promotion>) msg.obj;
                    promotionResponse();
                    break;

                //广告返回
                case BaseService.GET_HOME_AD_DATA_SUCCESS:
                    adBeanList = (List<AdBean>) msg.obj;
                    adsResponse();
                    break;
                case BaseService.GET_HOME_AD_DATA_PARSE_FAILD:
                    // adBeanList is left as it was, so the banner shows the previous ads, or the
                    // default image if none ever loaded.
                    adsResponse();
                    break;

                //系统消息返回
                case BaseService.GET_MESSAGE_HEAD_SUCCESS:
                    HashMap<String, String> messageList = (HashMap<String, String>) msg.obj;
                    sysMsgResponse(messageList);
                    break;
                default:
                    break;
            }
        }
    };


    //拿到某个ViewHolder是控件，然后填充数据
    private class ViewHolder {
        TextView tvProductName;
        TextView tvProductPrice;
        TextView tvOldPrice;
        TextView tvPoint;
        ImageView ivAd; //广告图片
        ImageView ivAddCart; //划入购物车
        LinearLayout rlGift; //买赠的标志
    }


    //下载图片
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            /**
             返回的图片路径为Object类型，这里强转成String使用。
             */
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            String pathStr = (String)path;

            // A null or empty path shows the default banner image. A real URL that fails to load
            // also falls back to the same drawable.
            if (pathStr == null || pathStr.equals("")) {
                //显示默认图片
                Picasso.with(context)
                        .load(R.drawable.index_ban_default)
                        .into(imageView);
            } else {
                Picasso.with(context)
                        .load(pathStr)
                        .error(R.drawable.index_ban_default)
                        .into(imageView);
            }
        }
    }

    @Override
    public synchronized void onRefresh(final SwipyRefreshLayoutDirection direction) {
        if (!onRefreshing) {
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                showProgressDialogForUnCancel();
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The work is posted back through the activity's UI thread before it touches
                    // views, the adapter or the shared page counter.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                                goodsRequest();
                            } else if (direction == SwipyRefreshLayoutDirection.TOP) {
                                reloadData();
                                //超过两秒，关闭进度条
                                Message msg = new Message();
                                msg.what = BaseService.MSG_TIME_UP;
                                handler.sendMessageDelayed(msg, 2000);
                            }
                        }
                    });
                }
            }, 500);
        }
    }
}
