/*
 * Shows a paged list of promotions fetched through PromotionService and opens a detail screen for
 * the tapped one. initView binds an empty list to the adaptor and requests page 1. The service
 * reports back through handler, whose success branch appends the rows and advances page. Pulling
 * up from the bottom of the SwipyRefreshLayout requests the next page after a short delay, so
 * page, promotionList and adapter are state that every load changes in turn.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.PromotionListAdaptor;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.PromotionService;

/**
 * @描述 : 活动列表
 */

public class PromotionListActivity extends BaseActivity implements
        View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    private ListView listView;
    private ImageView back_btn;

    private SwipyRefreshLayout swipyrefreshlayout;
    private boolean onRefreshing;

    private PromotionService service;
    private PromotionListAdaptor adapter;
    private List<Promotion> promotionList;

    /**
     * Next page to request. It starts at 1 and only advances after a non-empty page arrives, so a
     * failed or empty load asks for the same page again next time.
     */
    private int page = 1;
    /**
     * Sent as the rows parameter, so each request asks for at most 10 promotions.
     */
    private final int MAX_PAGE_RECORDS = 10;
    private final String TAG = PromotionListActivity.class.toString();

    // 处理服务端请求的结果
    Handler handler = new Handler() {
        // The no-argument Handler uses the looper of the thread that builds the activity, so these
        // branches run on the main thread. Message codes come from BaseService, and the error
        // branches read the text to show from the "msg" key of the message Bundle.
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case BaseService.GET_PROMOTION_LIST_DATA_SUCCESS:
                    dismissProgressDialog();
                    // The success message carries the parsed page in msg.obj, and the cast is
                    // unchecked, so the service must put a List of Promotion there.
                    List<Promotion> mPromotionList = (List<Promotion>) msg.obj;
                    loadedRemoteData(mPromotionList);
                    break;
                case BaseService.GET_PROMOTION_LIST_DATA_PARSE_FAILD:
                    swipyrefreshlayout.setRefreshing(false);
                    dismissProgressDialog();
                    showToast(data.getString("msg"));
                    break;
                case BaseService.NO_INTERNET:
                    swipyrefreshlayout.setRefreshing(false);
                    dismissProgressDialog();
                    showToast(data.getString("msg"));
                    break;
                case BaseService.SHOW_PROGRESS_DIALOG:
                    showProgressDialog();
                    break;
                case BaseService.CLOSE_PROGRESS_DIALOG:
                    dismissProgressDialog();
                    break;
                case BaseService.GET_DATA_FAILD:
                    swipyrefreshlayout.setRefreshing(false);
                    dismissProgressDialog();
                    showToast(data.getString("msg"));
                    break;
            }
            // Drops any other queued messages with the same code and payload, so a duplicate
            // notification does not run the same branch twice.
            removeMessages(msg.what, msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so BaseActivity's onCreate already sees the
        // content view.
        setContentView(R.layout.activity_promotion_list);
        super.onCreate(savedInstanceState);
        initEnv();
        initView();
    }

    private void initEnv() {
        service = PromotionService.getInstance(this);
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listview);

        View viewBack = findViewById(R.id.ivBack);
        viewBack.setOnClickListener(this);

        promotionList = new ArrayList<Promotion>();
        adapter = new PromotionListAdaptor(this, promotionList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                int index = position;
                // A position outside the loaded rows still starts the detail screen, only without
                // extras and without updating the cached promotion.
                if (index < promotionList.size() && index >= 0) {
                    Promotion promotion = promotionList.get(index);
                    // The id is sent as a String, while name and picture are passed as they are.
                    intent.putExtra("id", String.valueOf(promotion.getId()));
                    intent.putExtra("name", promotion.getName());
                    intent.putExtra("picture", promotion.getPicture());
                    // 将当前的活动对象，放入缓存中
                    AppCache.getInstance().tmpPromotion = promotion;
                }
                intent.setClass(PromotionListActivity.this,
                        PromotionDetailListActivity.class);
                startActivity(intent);
            }
        });

        // The progress dialog opens before the first request, and the handler's success and error
        // branches close it.
        showProgressDialog();

        swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipyrefreshlayout.setOnRefreshListener(this);
        // Resetting page and clearing the list makes the first request load page 1 into an empty
        // list.
        page = 1;
        promotionList.clear();
        loadRemoteData();
    }

    /**
     * 从服务端加载数据
     */
    private void loadRemoteData() {
        // A TreeMap keeps the parameters sorted by key, so "page" comes before "rows" in its
        // order.
        Map<String, String> params = new TreeMap<>();
        params.put("page", String.valueOf(page));
        params.put("rows", String.valueOf(MAX_PAGE_RECORDS));
        // The call returns before data arrives; results come back later as messages on handler.
        service.getPromotionList(params, null, handler);
    }

    private void loadedRemoteData(List<Promotion> mPromotionList) {
        swipyrefreshlayout.setRefreshing(false);
        // A null or empty page only stops the refresh spinner and leaves page, list and scroll
        // position unchanged.
        if (mPromotionList == null || mPromotionList.size() == 0) {
        } else {
            page += 1;
            promotionList.addAll(mPromotionList);
            adapter.notifyDataSetChanged();
            // Selecting the last position scrolls to the end, where the next pull-up starts. For
            // example, after two full pages getCount is 20 and page is 3.
            listView.setSelection(listView.getCount());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finishThis();
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction){
        // Waits 500 ms before acting. Both the delayed task and the inner runOnUiThread run on the
        // main thread, so the load starts there. Only a BOTTOM pull requests data; a TOP pull
        // requests nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 上拉时加载下一页数据
                        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                            onRefreshing = true;
                            loadRemoteData();
                        }
                    }
                });
            }
        }, 500);
    }

}
