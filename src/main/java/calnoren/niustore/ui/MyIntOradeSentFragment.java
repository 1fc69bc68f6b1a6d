/*
 * Lists the current user's integral exchange orders in state 2 only. It follows the same steps as
 * MyIntOradeAllFragment: onCreateView sets up the handler, service and an adapter over an empty
 * list, shows a progress dialog and sends one request with the user's consumerId. MyHandler closes
 * the dialog for any reply and, only on GET_DATA_SUCCESS, swaps in the returned list and refreshes
 * the adapter.
 */
package calnoren.niustore.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.MyIntegralOrderAdaptor;
import calnoren.niustore.base.BaseFragment;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.pojo.IntegralOrderBean;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.IntegralMallService;

/**
 * 我的兑换积分的订单页面,已发货
 */
public class MyIntOradeSentFragment extends BaseFragment {
    private View view;
    /**
     * Stays null until initEnv; loadRemoteData needs it to be set first.
     */
    private MyHandler myHandler = null;

    private ListView listView;
    private MyIntegralOrderAdaptor adapter;
    private IntegralMallService service;

    /**
     * The empty starting list is replaced, not filled, when a success reply arrives.
     */
    private List<IntegralOrderBean> integralOrderList; //存放兑换积分订单的集合

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_myintorder, container, false);

        initEnv();
        initView();
        return view;
    }

    /**
     * 初始化必需的环境变量参数
     */
    private void initEnv() {
        myHandler = new MyHandler();
        service = IntegralMallService.getInstance(getContext());
    }

    /**
     * 初始化当前页面的组件数据
     */
    private void initView() {

        listView = (ListView) view.findViewById(R.id.listview);

        // With an empty list the ListView shows no rows until the reply comes.
        integralOrderList = new ArrayList<>();
        adapter = new MyIntegralOrderAdaptor(getContext(), integralOrderList);

        listView.setAdapter(adapter);
        //设置Fragment的view组件后，才可以调用此异步访问网络的数据
        showProgressDialog();
        loadRemoteData(); //实时获取服务器上的数据
    }

    /**
     * 加载服务器上的订单数据
     */
    private void loadRemoteData() {
        Map<String, String> params = new TreeMap<>();
        // Needs a user already stored in the application; with a null bean getConsumerId would
        // throw.
        UserBean userBean = MyApplication.getInstance().getUserBean();
        //兑换订单状态：1 待发货 2 已发货
        params.put("states", "2");
        params.put("consumerId", String.valueOf(userBean.getConsumerId()));
        service.getIntOrderList(params, myHandler);
    }

    /**
     * 加载完成刷新控件
     */
    public void loadedRemoteData() {
        // The adapter must receive the new list object, since the reply replaced the one it was
        // built with.
        adapter.setDataList(integralOrderList);
        listView.invalidate(); //刷新视图控件
        adapter.notifyDataSetChanged(); //通过适配器刷新数据
    }

    /**
     * 请求信息消息后的回调数据
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;

            // Runs for every reply code, so a failed load closes the spinner and leaves the old
            // rows.
            dismissProgressDialog();
            if (what == BaseService.GET_DATA_SUCCESS) { //加载正常数据
                // Unchecked cast: a success reply must carry a List of IntegralOrderBean.
                integralOrderList = (List<IntegralOrderBean>) msg.obj;
                loadedRemoteData();
            }
        }
    }
}
