/*
 * Builds the store home page: a banner, a scrolling message line, a few promotions and a
 * recommended-goods list that grows one page at a time. onCreateView finds the views, then sends
 * four requests to service singletons. Each result comes back as a Message to the shared handler,
 * which stores the list and calls the matching method to rebuild or append views. Goods paging
 * uses page and onRefreshing together, and every click is dispatched in onClick by view id,
 * reading its data back from view tags.
 */
package calnoren.niustore.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseFragment;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.AdBean;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.MessageBean;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.service.ADService;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.GoodsService;
import calnoren.niustore.service.MessageService;
import calnoren.niustore.service.PromotionService;
import calnoren.niustore.view.BannerView;
import calnoren.niustore.view.ClearEditText;
import calnoren.niustore.view.MarqueeTextView;
import calnoren.niustore.view.SplitLineView;

/**
 * Serves as the one click listener for the nav buttons, the message line and every goods row
 * control, so any new clickable view needs its own id branch in onClick.
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener {
    MarqueeTextView marqueeTextView = null;
    LayoutInflater inflater = null;
    LinearLayout goodsView = null;
    LinearLayout promotionView = null;

    /**
     * Replaced by each goods response with only that page's items, while the views built from
     * earlier pages stay in goodsView.
     */
    List<Goods> goodsProducts = null;
    /**
     * Read at click time by the promotion image listeners, indexed by the position each image
     * holds as its tag.
     */
    List<Promotion> promotionsList = null;
    private final String TAG = HomePageFragment.class.getName();
    ADService adService = null;
    BannerView bannerView = null;
    GoodsService goodsService = null;
    PromotionService promotionService = null;
    MessageService msgService = null;
    private ScrollView scMainSrc = null;

    private ClearEditText goodsSearchBar;

    View nav_btn_one = null;
    View nav_btn_two = null;
    View nav_btn_three = null;
    View nav_btn_four = null;
    View nav_btn_five = null;
    View nav_btn_six = null;

    /**
     * Next goods page to request; it starts at 1 and goodsResponse adds one per successful
     * response, so after two responses the next request sends page 3.
     */
    private int page = 1;
    private final int MAX_PAGE_RECORDS = 5;
    /**
     * True while a goods request is pending, so a second finger lift at the bottom doesn't ask for
     * the same page again.
     */
    private boolean onRefreshing;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for goodsResponse and promotionResponse, which inflate rows after this method has
        // returned.
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);

        // Views are found before any request goes out, because every response method writes into
        // them.
        initViews(view);

        // ADService is handed the handler when it is obtained, while the other services get it
        // with each call.
        adService = ADService.getInstance(getContext(), handler);
        goodsService = GoodsService.getInstance(getContext());
        promotionService = PromotionService.getInstance(getContext());
        msgService = MessageService.getInstance(getContext());

        goodsProducts = new ArrayList<Goods>();
        goodsProducts.clear();
        page = 1;
        onRefreshing = false;
        // The four requests are independent, so their results may arrive in any order; each
        // response method touches only its own views.
        adsRequest();
        goodsRequest();
        promotionReuest();
        sysMsgRequest();
        // Empties the goods container, so goods rows are added only by goodsResponse.
        initAddAdGoods();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void goodsRequest() {
        // Cleared when the goods response or an error arrives.
        onRefreshing = true;
        // TreeMap keeps the request parameters sorted by key.
        Map<String, String> params = new TreeMap<String, String>();
        // Asks only for recommended goods, one page of MAX_PAGE_RECORDS rows at the current page
        // number.
        params.put("recommend", "1");
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(MAX_PAGE_RECORDS));

        goodsService.getGoodsList(params, null, handler);

    }

    private void promotionReuest() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("page", "1");
        params.put("rows", "2");//just fetch 2 records
        promotionService.getPromotionList(params, null, handler);

    }

    private void adsRequest() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("location", "01");
        adService.getBrandServerData(params);
    }

    private void sysMsgRequest() {
        Map<String, String> params = new TreeMap<String, String>();
        params.put("page", "1");
        params.put("rows", "5");
        params.put("type", "01");
        msgService.getMessageList(params, null, handler);
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment;
     * as a field initializer it already exists when onCreateView passes it to the services.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();


            switch (msg.what) {
                case BaseService.GET_HOME_AD_DATA_SUCCESS://to get ads
                    // Kept in a field because adsResponse reads the list from there rather than
                    // taking a parameter.
                    adBeanList = (List<AdBean>) msg.obj;
                    adsResponse();
                    break;
                case BaseService.GET_GOODS_LIST_DATA_SUCCESS://to get goods
                    // Overwrites the previous page's list; goodsResponse then appends rows for
                    // just these items.
                    goodsProducts = (List<Goods>) msg.obj;
                    onRefreshing = false;
                    goodsResponse();

                    break;
                // 99, 101 and 104 end a failed request, so the next page can be asked again.
                case BaseService.NO_INTERNET:
                case BaseService.GET_DATA_FAILD:
                case BaseService.GET_GOODS_LIST_DATA_PARSE_FAILD:
                    onRefreshing = false;
                    break;
                case BaseService.GET_PROMOTION_LIST_DATA_SUCCESS://to get promotions
                    promotionsList = (List<Promotion>) msg.obj;
                    promotionResponse();
                    break;
                case BaseService.GET_SYSTEM_MESSAGE_SUCCESS:
                    List<MessageBean> messageList = (List<MessageBean>) msg.obj;
                    sysMsgResponse(messageList);
                    break;
                default:
                    break;
            }
        }
    };

    private void sysMsgResponse(List<MessageBean> mMessageList) {
        // Titles are joined with a run of spaces after each, so three titles become one long
        // scrolling line; a null or empty list blanks the line, but scrolling still starts.
        if (null != mMessageList && mMessageList.size() != 0) {
            String info = "";
            for (int i = 0; i < mMessageList.size(); i++) {
                info += mMessageList.get(i).getTitle()
                        + "         ";
            }
            marqueeTextView.setText(info);
        } else {
            marqueeTextView.setText("");
        }
        marqueeTextView.startScroll();
    }

    List<AdBean> adBeanList;

    private void adsResponse() {
        // Only a non-empty list reaches the banner; otherwise the banner keeps whatever it already
        // shows.
        if (adBeanList != null && adBeanList.size() > 0) {
            // Each ad gives one URL, kept in list order.
            String[] adsArr = new String[adBeanList.size()];
            for (int i = 0; i < adsArr.length; i++) {
                adsArr[i] = adBeanList.get(i).getUrls();
            }
            bannerView.loadParamter(adsArr);
        }
    }


    /**
     * Paging state is reset here, so a recreated view starts again from page 1.
     */
    private void initViews(View parent) {
        page = 1;
        onRefreshing = false;
        scMainSrc = (ScrollView) parent.findViewById(R.id.scMainSrc);
        // The bottom check runs only on ACTION_UP, when the finger lifts, not while the content is
        // still flinging.
        scMainSrc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // load the next page once the bottom of the content is reached
                        View childView = scMainSrc.getChildAt(0);
                        childView.getMeasuredHeight();
                        // Bottom is reached when the content's measured height fits within scroll
                        // offset plus viewport; e.g. height 2000, viewport 800, scrollY 1200 gives
                        // 2000 <= 2000, so the next page is requested. A finger lift at the bottom
                        // issues a request unless one is still pending.
                        if (!onRefreshing && childView != null && childView.getMeasuredHeight() <= scMainSrc.getScrollY() + scMainSrc.getHeight()) {
                            goodsRequest();
                        }

                        break;

                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the ScrollView still scrolls
                // normally.
                return false;
            }
        });
        goodsSearchBar = (ClearEditText) parent.findViewById(R.id.et_goods_search);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard hidden when the page opens.
        imm.hideSoftInputFromWindow(goodsSearchBar.getWindowToken(), 0);

        // The search bar acts as a button: gaining focus opens SearchActivity, and clearing focus
        // first leaves the bar unfocused, so the next tap opens search again.
        goodsSearchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    goodsSearchBar.clearFocus();
                    Intent i = new Intent(getContext(), SearchActivity.class);
                    startActivity(i);
                }
            }
        });


        bannerView = (BannerView) parent.findViewById(R.id.banner);
        marqueeTextView = (MarqueeTextView) parent.findViewById(R.id.tvMessage);
        // The message line shares onClick, which opens MessageActivity for its id.
        marqueeTextView.setOnClickListener(this);
        goodsView = (LinearLayout) parent.findViewById(R.id.llAdProduct);
        ImageView ivScanBtn = (ImageView) parent.findViewById(R.id.scan_code_bar);
        // The scan button starts a barcode scan through scanCodeBar.
        ivScanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanCodeBar();
            }
        });
        // Each of the six navigation buttons is told apart in onClick by its id.
        View nav_btn_one = parent.findViewById(R.id.nav_btn_one);
        View nav_btn_two = parent.findViewById(R.id.nav_btn_two);
        View nav_btn_three = parent.findViewById(R.id.nav_btn_three);
        View nav_btn_four = parent.findViewById(R.id.nav_btn_four);
        View nav_btn_five = parent.findViewById(R.id.nav_btn_five);
        View nav_btn_six = parent.findViewById(R.id.nav_btn_six);
        nav_btn_one.setOnClickListener(this);
        nav_btn_two.setOnClickListener(this);
        nav_btn_three.setOnClickListener(this);
        nav_btn_four.setOnClickListener(this);
        nav_btn_five.setOnClickListener(this);
        nav_btn_six.setOnClickListener(this);

        promotionView = (LinearLayout) parent.findViewById(R.id.ll_promotion);

    }

    private void initAddAdGoods() {
        String giftInfoStr = getResources().getString(R.string.text_promotion_format);
        goodsView.removeAllViews();
    }

    private void goodsResponse() {
        // Page is advanced before any rows are built, so the next scroll request asks for the
        // following page even if this one brought fewer than MAX_PAGE_RECORDS items.
        page++;
        String giftInfoStr = getResources().getString(R.string.text_promotion_format);
        // Rows are appended to goodsView, so earlier pages stay above them.
        for (int n = 0; n < goodsProducts.size(); n++) {
            Goods goods = goodsProducts.get(n);
            ViewHolder viewHolder = new ViewHolder();
            View convertView = inflater.inflate(R.layout.list_goods_list_item,
                    null);
            viewHolder.ivAd = (ImageView) convertView
                    .findViewById(R.id.ivAd);
            viewHolder.tvProductName = (TextView) convertView
                    .findViewById(R.id.tvProductName);
            viewHolder.tvProductPrice = (TextView) convertView
                    .findViewById(R.id.tvProductPrice);
            viewHolder.tvOldPrice = (TextView) convertView
                    .findViewById(R.id.tvOldPrice);
            // Draws the original price struck through.
            viewHolder.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.ivAddCart = (ImageView) convertView
                    .findViewById(R.id.ivAddCart);
            viewHolder.tvPoint = (TextView) convertView
                    .findViewById(R.id.tvPoint);
            viewHolder.rlGift = (LinearLayout) convertView
                    .findViewById(R.id.rlGift);

            goodsView.addView(convertView);
            // A null or empty picture leaves the image view as it was inflated.
            if (goods.getPicture() != null && !"".equals(goods.getPicture())) {
                Picasso.with(getContext()).load(goods.getPicture()).into(viewHolder.ivAd);
            }
            viewHolder.ivAd.setOnClickListener(this);
            viewHolder.ivAd.setTag(goods.getId());//used for passing goods id
            viewHolder.tvProductName.setText(goods.getName());
            viewHolder.tvProductName.setTag(goods.getId());//used for passing goods id
            viewHolder.tvProductName.setOnClickListener(this);
            viewHolder.tvProductPrice.setText(goods.getRealPrice());
            viewHolder.tvOldPrice.setText(goods.getOrigPrice());
            Integer tag = (Integer) viewHolder.tvOldPrice.getTag();
            // Any type "02" promotion makes the old price visible. Each type "01" promotion
            // becomes one gift text built from giftInfoStr with its full and free counts, so two
            // of them give "X,Y", which is later split back into two labels.
            if (goods.getPromotionList() != null) {
                boolean exist = false;
                String promInfos = null;
                for (int i = 0; i < goods.getPromotionList().size(); i++) {
                    Promotion obj = goods.getPromotionList().get(i);
                    String type = obj.getType();
                    if (exist == false && "02".equals(type)) {
                        exist = true;
                    }
                    if ("01".equals(type)) {
                        if (promInfos == null) {
                            promInfos = String.format(giftInfoStr, obj.getFullNum(), obj.getFreeNum());
                        } else {
                            promInfos += "," + String.format(giftInfoStr, obj.getFullNum(), obj.getFreeNum());
                        }
                        // The joined gift text is also stored as the gift container's tag.
                        viewHolder.rlGift.setTag(promInfos);
                    }
                }
                // Tag 1 marks a row whose old price is shown, and tag 0 marks one where it is
                // hidden.
                if (exist) {
                    viewHolder.tvOldPrice.setTag(new Integer(1));
                    viewHolder.tvOldPrice.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tvOldPrice.setTag(new Integer(0));
                    viewHolder.tvOldPrice.setVisibility(View.GONE);
                }
                //show gift
                viewHolder.rlGift.removeAllViews();
                // Splitting on commas gives one small white label per piece, so a comma inside a
                // formatted string would also split there.
                if (promInfos != null) {
                    String tmpPromInfos[] = promInfos.split(",");

                    for (int i = 0; i < tmpPromInfos.length; i++) {
                        TextView tvItem = new TextView(getContext());
                        tvItem.setTextColor(Color.parseColor("#ffffff"));
                        tvItem.setTextSize(8f);
                        tvItem.setText(tmpPromInfos[i]);
                        tvItem.setBackgroundResource(R.drawable.icon_promotion);
                        viewHolder.rlGift.addView(tvItem);
                    }
                }

            }
            // Points show only when the goods has a non-zero integral; INVISIBLE hides the text
            // but keeps its space in the row.
            if (goods.getIntegral() != null && goods.getIntegral() != 0) {
                viewHolder.tvPoint.setText(Utils.getFormatIntegral(getContext(), goods.getIntegral()));
            } else {
                viewHolder.tvPoint.setVisibility(View.INVISIBLE);
            }
            // Tag holds the row's goods; onClick puts it in the cart, whichever page it came with.
            viewHolder.ivAddCart.setTag(goods);
            viewHolder.ivAddCart.setOnClickListener(this);
            // A separator goes between the rows of this batch, but none follows its last row.
            if(n!=goodsProducts.size()-1){
                SplitLineView spView = new SplitLineView(getContext());
                goodsView.addView(spView);
            }
        }
    }

    private void promotionResponse() {
        // Rebuilt from scratch on each promotion response, unlike the goods list, which only
        // grows.
        promotionView.removeAllViews();
        SplitLineView spView = new SplitLineView(getContext());

        // Margins are in pixels, 10 on every side of each promotion item.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(10, 10, 10, 10);
        for (int i = 0; i < promotionsList.size(); i++) {
            Promotion promotion = promotionsList.get(i);
            View adChildView = inflater.inflate(R.layout.layout_promotion_index_item, null);
            TextView tv = (TextView) adChildView.findViewById(R.id.tvTitle);
            tv.setText(promotion.getName());
            ImageView ivView = (ImageView) adChildView.findViewById(R.id.ivImg);
            ivView.setTag(i);//used for passing promotion index
            ivView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index from the tag is looked up in promotionsList as it stands at click
                    // time.
                    int posi = (Integer) v.getTag();
                    Promotion prom = promotionsList.get(posi);
                    Intent i = new Intent(getContext(), PromotionDetailListActivity.class);
                    i.putExtra("id", String.valueOf(prom.getId()));
                    i.putExtra("name", prom.getName());
                    i.putExtra("picture", prom.getPicture());
                    // The full promotion object is passed through the AppCache singleton,
                    // alongside the id, name and picture extras.
                    AppCache.getInstance().tmpPromotion = prom;
                    startActivity(i);
                }
            });

            if (promotion.getPicture() != null && !promotion.getPicture().equals("")) {
                Picasso.with(getContext()).load(promotion.getPicture()).into(ivView);
            }
            promotionView.addView(adChildView, param);
            //add spacing

            if (i != promotionsList.size() - 1) {
                // A separator follows every item but the last, so the two promotions requested
                // give one separator.
                promotionView.addView(spView);
            }
        }
    }

    /**
     * 扫码条形码
     */
    public void scanCodeBar() {
        // IntentIntegrator is built on the hosting activity, so the scan result returns to that
        // activity rather than this fragment, and BarCodeCaptureActivity replaces the default
        // capture screen.
        IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity()).setCaptureActivity(BarCodeCaptureActivity.class);
        intentIntegrator.initiateScan();
    }


    @Override
    public void onClick(View view) {
        // mainAct stays null unless the context's class is exactly MainActivity, and then the tab
        // and catalog buttons do nothing.
        MainActivity mainAct = null;
        if (getContext().getClass().equals(MainActivity.class)) {
            mainAct = (MainActivity) getContext();
        }
        if (view.getId() == R.id.nav_btn_four) {
            if (mainAct != null) {
                // Switches MainActivity to tab index 1.
                mainAct.jumpTab(1);
            }
        } else if (view.getId() == R.id.nav_btn_five) {
            Intent i = new Intent(getActivity(), PromotionListActivity.class);
            startActivity(i);
        } else if (view.getId() == R.id.ivAddCart) {//for adding goods to cart
            if (view.getTag() != null) {
                // Goods set on ivAddCart in goodsResponse.
                AppCache.getInstance().tmpGoods = (Goods) view.getTag();
                Intent i = new Intent(getActivity(), PutsCartActivity.class);
                startActivity(i);
            }
        } else if (view.getId() == R.id.nav_btn_one) {
            Intent i = new Intent(getActivity(), GoodsListActivity.class);
            // brandId is passed as the long value 1.
            i.putExtra("brandId",1l);
            startActivity(i);

        }else if (view.getId() == R.id.nav_btn_six) {
            Intent i = new Intent(getActivity(), IntegralMallActivity.class);
            startActivity(i);

        } else if (view.getId() == R.id.nav_btn_two) {
            if(mainAct!=null) {
                // The catalog name is passed to MainActivity exactly as written.
                mainAct.onCatalogIconSelected("酒类");
            }
        } else if (view.getId() == R.id.nav_btn_three) {
            if(mainAct != null) {
                mainAct.onCatalogIconSelected("饮料食品");
            }
        } else if(view.getId()==R.id.tvMessage){
            Intent i = new Intent(getActivity(), MessageActivity.class);
            startActivity(i);
        } else if(view.getId() == R.id.ivAd || view.getId() ==R.id.tvProductName  ){
            // The tag holds the goods id set in goodsResponse, which is passed on as a string
            // extra.
            Long id = (Long) view.getTag();
            Intent i = new Intent(getActivity(), GoodsDetailActivity.class);
            i.putExtra("id",String.valueOf(id));
            startActivity(i);
        }

    }

    /**
     * Holds one inflated row's child views while goodsResponse fills that row; every row gets a
     * new holder and none is reused.
     */
    private class ViewHolder {
        ImageView ivAd;
        TextView tvProductName, tvProductPrice, tvOldPrice, tvPoint;
        ImageView ivAddCart;
        LinearLayout rlGift;

    }
}
