/*
 * Shows a paged, sortable list of goods from the server, filtered by brand, type, barcode and a
 * search text that comes from the launching intent or from the search box. Each load builds its
 * request in loadRemoteData and hands it, together with handler, to GoodsService. On success, the
 * handler passes the page of goods to loadedRemoteData, which replaces the list on page 1 or
 * appends to it on later pages, then advances page. The search, Enter, sort and pull handlers all
 * check the shared onRefreshing flag and show a toast instead of starting a second request while
 * one is pending. A new query always resets page to 1 and clears goodsList first. Search texts
 * sent with page 1 are also kept in a capped history string in shared preferences.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.GoodsListAdaptor;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.SharedPreferenceUtil;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.GoodsService;

public class GoodsListActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener {
    /**
     * Holds -1 when the intent carries no "brandId" extra, and loadRemoteData then leaves it out
     * of the request; typeId works the same way.
     */
    private Long brandId;
    private Long typeId;
    /**
     * When null or empty, no "barcode" parameter is sent.
     */
    private String barcode;
    /**
     * The next page to request: each non-empty reply moves it on by one, and each new query resets
     * it to 1.
     */
    private int page = 1;// 请求参数：页号
    private final int MAX_PAGE_RECORDS = 10;// 请求参数：每一页的记录条数
    private ListView listView;
    /**
     * Rows shown by the adapter; after a page-1 load this field is replaced by the received list,
     * which is also handed to the adapter through setDataList.
     */
    private List<Goods> goodsList;
    private GoodsListAdaptor adapter;
    private GoodsService service;
    /**
     * Total count text taken from the last success message and formatted into tvResult.
     */
    private String totleStr;
    /**
     * Set at the start of loadRemoteData and cleared by a success, parse-failure or data-failure
     * message.
     */
    private boolean onRefreshing;
    private TextView tvResult;
    View flAmount, flQuanlity;

    TextView tvDefault, tvQuanlity, tvAmount;
    private int orderStatus;// 0：默认 1：价格升序 2：价格降序 3：数量升序 4：数量降序
    private SwipyRefreshLayout swipyrefreshlayout;
    private View llSearch;

    private EditText etGoodsSearch = null;
    ImageView ivRtnTop;

    ImageView ib_home_car;
    TextView tvMsgNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_goods_list);
        super.onCreate(savedInstanceState);
        
        // The default -1 marks a missing filter, which loadRemoteData checks for.
        brandId = getIntent().getLongExtra("brandId", -1);
        typeId = getIntent().getLongExtra("typeId", -1);
        barcode = getIntent().getStringExtra("barcode");
        
        // initEnv must come before outside so the service exists for the first load, and initView
        // must too, since outside uses etGoodsSearch and goodsList created there.
        initEnv();
        initView();
        outside();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Recounts the cart each time the screen comes to the front, so the badge reflects changes
    	// made on other screens; a count of 0 hides it.
    	int count = MainActivity.selfInstance.queryCartGoodsCount();
		if (count > 0) {
			tvMsgNum.setVisibility(View.VISIBLE);
			tvMsgNum.setText(String.valueOf(count));
		} else {
			tvMsgNum.setVisibility(View.GONE);
		}
    }

    private void outside(){
		// A non-empty "searchContain" extra fills the search box, so the first request carries it
		// as goodsName; the first load runs whether or not it is set.
		String search = getIntent().getStringExtra("searchContain");
		if(search != null && !"".equals(search)){
			this.etGoodsSearch.setText(search);
			this.goodsList.clear();
	        this.page = 1;
		}
        loadRemoteData();    	
    	
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initEnv() {
        service = GoodsService.getInstance(this);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions at or past the end of goodsList are ignored; the goods id is passed to the
            // detail screen as a String extra "id".
            if (position < goodsList.size()) {
                Goods goods = goodsList.get(position);
                Intent intent = new Intent();
                intent.putExtra("id", String.valueOf(goods.getId()));
                intent.setClass(GoodsListActivity.this, GoodsDetailActivity.class);
                startActivity(intent);
            }
        }
    };

    private void initView() {
    	tvMsgNum = (TextView)findViewById(R.id.tvMsgNum);
    	this.ib_home_car=(ImageView)findViewById(R.id.ib_home_car);
    	// Goes back to MainActivity asking for the cart tab; FLAG_ACTIVITY_CLEAR_TOP drops
    	// activities above an existing MainActivity in the task, and this screen then finishes.
    	ib_home_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GoodsListActivity.this, MainActivity.class);
				i.putExtra("tabType", "re_home_car");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finishThis();
			}
		});
        ivRtnTop = (ImageView) findViewById(R.id.ivRtnTop);
        ivRtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps to row 0 and hides the button; the scroll listener shows it again once
                // scrolling stops away from the top.
                if (listView != null) {
                    listView.setSelection(0);
                    ivRtnTop.setVisibility(View.GONE);
                }
            }
        });

        // The screen starts in default order with tvDefault in red, and the result count reads 0
        // until the first success.
        orderStatus = 0;
        tvResult = (TextView) findViewById(R.id.tvResult);
        String value = String.format(getString(R.string.text_find_result_num),
                "0");
        tvResult.setText(value);

        tvDefault = (TextView) findViewById(R.id.tvDefault);
        tvDefault.setTextColor(Color.parseColor("#ff0000"));
        tvDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRefreshing) {
                    showToast(R.string.text_getting_data);
                } else {
                    // Choosing default order reloads from page 1 even if the order was already 0.
                    orderStatus = 0;
                    orderButtonAction();
                }
            }
        });

        flAmount = findViewById(R.id.flAmount);
        flAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRefreshing) {
                    showToast(R.string.text_getting_data);
                } else {
                    // Repeated taps alternate 1 and 2; from 0, 3 or 4 the first tap gives 1.
                    if (orderStatus == 1)
                        orderStatus = 2;
                    else
                        orderStatus = 1;
                    orderButtonAction();
                }
            }
        });

        flQuanlity = findViewById(R.id.flQuanlity);
        flQuanlity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRefreshing) {
                    showToast(R.string.text_getting_data);
                } else {
                    // Type 1 makes the popup offer quantity ascending and descending, which
                    // sortDialog maps to statuses 3 and 4.
                    sortDialog(1, view);
                }
            }
        });

        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvQuanlity = (TextView) findViewById(R.id.tvQuanlity);

        View tvBack = findViewById(R.id.llBack);
        tvBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishThis();
            }
        });

        llSearch = findViewById(R.id.llRight);
        llSearch.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRefreshing) {
                    showToast(R.string.text_getting_data);
                } else {
                    // Starts a fresh search from page 1 with the current box text; clearing and
                    // notifying first removes old rows while the reply is awaited.
                    goodsList.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    loadRemoteData();
                }
            }
        });

        etGoodsSearch = (EditText) findViewById(R.id.et_goods_search);
        etGoodsSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-up of Enter triggers a search, so one press does not load twice;
                // returning false leaves the key to the EditText's own handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (onRefreshing) {
                            showToast(R.string.text_getting_data);
                        } else {
                            goodsList.clear();
                            adapter.notifyDataSetChanged();
                            page = 1;
                            loadRemoteData();
                        }
                    }
                }


                return false;
            }
        });

        listView = (ListView) findViewById(R.id.listview);

        // Created here, before outside touches it, and shared with the adapter from the start.
        goodsList = new ArrayList<Goods>();
        adapter = new GoodsListAdaptor(this, goodsList);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Once scrolling stops, the return-to-top button shows if the first visible row is
                // past position 0 and hides at the top.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (absListView != null && absListView.getFirstVisiblePosition() >= 1 && ivRtnTop.getVisibility() == View.GONE)
                        ivRtnTop.setVisibility(View.VISIBLE);
                    else if ((absListView == null || absListView.getFirstVisiblePosition() == 0) && ivRtnTop.getVisibility() == View.VISIBLE)
                        ivRtnTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // Pulls in any direction reach onRefresh, which decides what to load.
        swipyrefreshlayout.setOnRefreshListener(this);
        page = 1;
        onRefreshing = false;


        listView.setOnItemClickListener(onItemClickListener);
    }

    private void saveHistory(String goodsStr) {
        if (page == 1) {
            String history = SharedPreferenceUtil.getString(this, "search_history", "");
            if (history != null && !"".equals(history)) {
                // A history of "a@#@_b@#@_c" searched with "b" becomes "b@#@_a@#@_c": the match is
                // dropped from its old place and put in front.
                String[] historyArray = history.split("@#@_");
                if (historyArray != null && historyArray.length > 0) {
                    String result = goodsStr;
                    int lenmax;
                    if (historyArray.length > 10)
                        lenmax = 10;
                    else
                        lenmax = historyArray.length;
                    boolean exists = false;
                    // The break at 9 limits the loop to indices 0 to 8, so at most nine old
                    // entries follow the new one. With ten stored and no match, entry 9 falls off
                    // and ten remain.
                    for (int i = 0; i < lenmax; i++) {
                        if (i == 9)
                            break;
                        if (historyArray[i].equals(goodsStr))
                            exists = true;
                        else
                            result += "@#@_" + historyArray[i];
                    }
                    // With ten stored and a match among the first nine, only eight old entries
                    // were copied, so entry 9 is kept as well and the total stays at ten.
                    if (exists && historyArray.length == 10)
                        result += "@#@_" + historyArray[lenmax - 1];
                    SharedPreferenceUtil.putString(this, "search_history", result);
                    return;
                }
            }

            // An empty history stores the search text on its own.
            SharedPreferenceUtil.putString(this, "search_history", goodsStr);
        }
    }

    private void loadRemoteData() {
        // While this stays true, the search button, the Enter key, the sort buttons and a pull only
        // show a toast instead of starting another request.
        onRefreshing = true;
        Map<String, String> params = new TreeMap<String, String>();
        // brandId is a Long, unboxed here for the comparison with -1.
        if (brandId != -1)
            params.put("brandId",
                    String.valueOf(brandId));
        if (typeId != -1)
            params.put("typeId",
                    String.valueOf(typeId));
        if (barcode != null && !barcode.equals(""))
        	params.put("barcode", barcode);
        // The trimmed text serves both as the goodsName filter and as the history entry; blank
        // text sends neither.
        if (etGoodsSearch.getText() != null && !etGoodsSearch.getText().toString().trim().equals("")) {
            params.put("goodsName", etGoodsSearch.getText().toString().trim());
            saveHistory(etGoodsSearch.getText().toString().trim());
        }
        params.put("page", String.valueOf(page));
        // rows is always MAX_PAGE_RECORDS, so each request asks for ten records of the given page.
        params.put("rows", String.valueOf(MAX_PAGE_RECORDS));

        // Order goes in a separate map because its value is a JSON array rather than a plain
        // string.
        HashMap<String, JSONArray> paramsOther = new HashMap<String, JSONArray>();
        try {
            JSONArray array = new JSONArray();
            JSONObject jObj = new JSONObject();

            // Price order, statuses 1 and 2, is sent as an order entry on origPrice, e.g.
            // order=[{"origPrice":"asc"}], and quantity order, statuses 3 and 4, on stock; status 0
            // sends no "order" key.
            if (orderStatus != 0)
                if (orderStatus == 1) {
                    jObj.put("origPrice", "asc");
                    array.put(jObj);
                    paramsOther.put("order", array);
                } else if (orderStatus == 2) {
                    jObj.put("origPrice", "desc");
                    array.put(jObj);
                    paramsOther.put("order", array);
                } else if (orderStatus == 3) {
                    jObj.put("stock", "asc");
                    array.put(jObj);
                    paramsOther.put("order", array);
                } else if (orderStatus == 4) {
                    jObj.put("stock", "desc");
                    array.put(jObj);
                    paramsOther.put("order", array);
                }
        } catch (Exception e) {

        }

        // The reply comes back later as messages on handler, and onRefreshing stays true until one
        // of them clears it.
        service.getGoodsList(params, paramsOther, handler);
    }
    
    @SuppressWarnings("unchecked")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
                switch (msg.what) {
                    // Success: obj carries the goods of this page and the data bundle
                    // carries the total under "totle", shown in tvResult.
                    case BaseService.GET_GOODS_LIST_DATA_SUCCESS:
                        dismissProgressDialog();

                        // The total is read before loadedRemoteData, which formats it into
                        // tvResult.
                        totleStr = msg.getData().getString("totle");

                        // The service's goods page arrives as an untyped object, hence the
                        // unchecked cast covered by the annotation above.
                        List<Goods> mGoodsList = (List<Goods>) msg.obj;
                        loadedRemoteData(mGoodsList);
                        break;
                    // Failures show their message and clear onRefreshing; no internet only
                    // shows its message.
                    case BaseService.GET_GOODS_LIST_DATA_PARSE_FAILD:
                        setUnRefreshing();
                        dismissProgressDialog();
                        showToast(data.getString("msg"));
                        break;

                    case BaseService.NO_INTERNET:
                        dismissProgressDialog();
                        showToast(data.getString("msg"));
                        break;
                    case BaseService.GET_DATA_FAILD:
                        setUnRefreshing();
                        dismissProgressDialog();
                        showToast(data.getString("msg"));
                        break;
                    // The service itself asks for the progress dialog to be shown and hidden
                    // around its work.
                    case BaseService.SHOW_PROGRESS_DIALOG:
                        showProgressDialog();
                        break;
                    case BaseService.CLOSE_PROGRESS_DIALOG:
                        dismissProgressDialog();
                        break;
                    default:
                        break;
                }
        }
    };

    /**
     * The parameter shadows the goodsList field, so the size check below looks at the page just
     * received, not at the whole list.
     */
    private void loadedRemoteData(List<Goods> goodsList) {
        onRefreshing = false;
        swipyrefreshlayout.setRefreshing(onRefreshing);
        // Page 1 replaces the list and hands it to the adapter; later pages are appended, and the
        // list jumps to its last row.
        if (page == 1) {
            this.goodsList = goodsList;
            adapter.setDataList(this.goodsList);
            adapter.notifyDataSetChanged();
        } else {
            this.goodsList.addAll(goodsList);
            adapter.notifyDataSetChanged();
            listView.setSelection(listView.getCount());
        }
        // The page moves on only when the reply held goods. For example, page 1 returning ten rows
        // makes page 2; if page 2 then returns none, page stays 2, and the next bottom pull asks
        // for page 2 again.
        if (goodsList.size() > 0)
            page++;
        // totleStr fills the placeholder of text_find_result_num, as initView did with "0".
        String info = getString(R.string.text_find_result_num, totleStr);
        tvResult.setText(info);

        // 刷新后将输入框获得焦点
        etGoodsSearch.setFocusable(true);
        // Both calls are needed for the box to take focus again on touch-mode devices before
        // requestFocus.
        etGoodsSearch.setFocusableInTouchMode(true);
        etGoodsSearch.requestFocus();
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // When idle, the load waits 500 ms and happens only for a bottom pull, which asks for the
        // current page value; a top pull starts no request. runOnUiThread ensures loadRemoteData
        // runs on the UI thread.
        if (onRefreshing) {
            showToast(R.string.text_getting_data);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    GoodsListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (direction == SwipyRefreshLayoutDirection.BOTTOM)
                                loadRemoteData();
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * Failure messages call this so a later search, sort or pull is no longer blocked by the toast
     * guard and the spinner stops.
     */
    private void setUnRefreshing() {
        onRefreshing = false;
        swipyrefreshlayout.setRefreshing(onRefreshing);
    }

    /**
     * Marks the active order in red (#ff0000) and the others in grey (#ff666666); the price or
     * quantity label switches to its up or down text for statuses 1 to 4.
     */
    private void setOrderButtonUI() {
        if (orderStatus == 0) {
            tvDefault.setTextColor(Color.parseColor("#ff0000"));

            tvAmount.setTextColor(Color.parseColor("#ff666666"));
            tvAmount.setText(getString(R.string.text_goods_sort_amount));
            tvQuanlity.setTextColor(Color.parseColor("#ff666666"));
            tvQuanlity.setText(getString(R.string.text_goods_sort_quanlity));
        } else if (orderStatus == 1) {
            tvDefault.setTextColor(Color.parseColor("#ff666666"));

            tvAmount.setTextColor(Color.parseColor("#ff0000"));
            tvAmount.setText(getString(R.string.text_goods_sort_amount_up));

            tvQuanlity.setTextColor(Color.parseColor("#ff666666"));
            tvQuanlity.setText(getString(R.string.text_goods_sort_quanlity));
        } else if (orderStatus == 2) {
            tvDefault.setTextColor(Color.parseColor("#ff666666"));

            tvAmount.setTextColor(Color.parseColor("#ff0000"));
            tvAmount.setText(getString(R.string.text_goods_sort_amount_down));

            tvQuanlity.setTextColor(Color.parseColor("#ff666666"));
            tvQuanlity.setText(getString(R.string.text_goods_sort_quanlity));
        } else if (orderStatus == 3) {
            tvDefault.setTextColor(Color.parseColor("#ff666666"));

            tvAmount.setTextColor(Color.parseColor("#ff666666"));
            tvAmount.setText(getString(R.string.text_goods_sort_amount));

            tvQuanlity.setTextColor(Color.parseColor("#ff0000"));
            tvQuanlity.setText(getString(R.string.text_goods_sort_quanlity_up));
        } else if (orderStatus == 4) {
            tvDefault.setTextColor(Color.parseColor("#ff666666"));

            tvAmount.setTextColor(Color.parseColor("#ff666666"));
            tvAmount.setText(getString(R.string.text_goods_sort_amount));

            tvQuanlity.setTextColor(Color.parseColor("#ff0000"));
            tvQuanlity.setText(getString(R.string.text_goods_sort_quanlity_down));
        }
    }

    /**
     * Type 0 offers price choices and type 1 quantity choices; only type 1 is used by this screen.
     * The popup is 120 pixels wide, wraps its height, and is focusable.
     */
    private void sortDialog(final int type, View parentView) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.activity_sort_popdown, null);
        TextView viewOne = (TextView) contentView.findViewById(R.id.tvOne);
        TextView viewTwo = (TextView) contentView.findViewById(R.id.tvTwo);

        if (type == 0) {
            viewOne.setText(getString(R.string.text_goods_sort_amount_up));
            viewTwo.setText(getString(R.string.text_goods_sort_amount_down));
        } else if (type == 1) {
            viewOne.setText(getString(R.string.text_goods_sort_quanlity_up));
            viewTwo.setText(getString(R.string.text_goods_sort_quanlity_down));
        }

        final PopupWindow popupWindow = new PopupWindow(contentView, 120,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        viewOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int old = orderStatus;

                // type*2+1 gives status 1, price ascending, for type 0, and status 3, quantity
                // ascending, for type 1. The list reloads only when the status actually changes.
                orderStatus = type * 2 + 1;

                if (old != orderStatus)
                    orderButtonAction();

                popupWindow.dismiss();
            }
        });

        viewTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int old = orderStatus;

                // type*2+2 gives status 2 for price or status 4 for quantity, both descending.
                orderStatus = type * 2 + 2;

                if (old != orderStatus)
                    orderButtonAction();

                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.gray_fourradius_back_shape));
        // The popup opens just below the tapped view, here the quantity button.
        popupWindow.showAsDropDown(parentView);
    }

    /**
     * Refreshes the labels, then clears the rows and resets page to 1 before loading, so the
     * request asks for the first page in the new order and saveHistory may record it.
     */
    private void orderButtonAction() {
        setOrderButtonUI();
        goodsList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        loadRemoteData();
    }
}
