/*
 * Shows the signed-in consumer's orders in state 2, on tab index 3 of MyOrderActivity. Unlike the
 * All and state-0 tabs, it has no onResume override and starts its single load from initView, so a
 * fetch happens only when the view is created. MyHandler closes the progress dialog, stores the
 * delivered list or null, and calls loadedRemoteData to show either the list or the empty-state
 * panel.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.MyOrderAllAdaptor;
import calnoren.niustore.base.BaseFragment;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.pojo.CartGoods;
import calnoren.niustore.pojo.OrderSummary;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.OrderService;

public class MyOradeSentFragment extends BaseFragment{
	private View view ;
	private CartGoods costPayBill;
	private OrderService service;
	private List<OrderSummary> orderSummaryList;
	private MyOrderAllAdaptor adapter;
	private Gson gson;
	private Intent intent;
	private ListView listView;
	private MyHandler myHandler = null;
	private View llEmptyTip;
	private View ivEmptyTip;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myorder, container, false);
		// initEnv must come first because initView ends by calling loadRemoteData, which uses
		// service. Reversing the two calls would leave service null at that point.
		initEnv();
		initView();
		return view;
	}

	private void initEnv() {
		// The handler binds to the looper of the thread running onCreateView, the main thread, so
		// it can safely update views.
		myHandler = new MyHandler();
		service = new OrderService(getContext(), myHandler);
	}

	private void initView() {
		listView = (ListView) view.findViewById(R.id.listview);
		llEmptyTip = view.findViewById(R.id.llEmptyTip);
		ivEmptyTip =  view.findViewById(R.id.ivEmptyTip);
		// The empty-state image opens GoodsListActivity when tapped.
		ivEmptyTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), GoodsListActivity.class);
				startActivity(i);
			}
		});
		orderSummaryList = new ArrayList<>();
		adapter = new MyOrderAllAdaptor(getContext(),orderSummaryList);
		listView.setAdapter(adapter);
		// The load starts here, and not on resume, so the list is not refreshed after leaving and
		// coming back while the view survives.
		showProgressDialog();
		loadRemoteData();
	}

	private void loadRemoteData() {
		// TreeMap orders the keys, putting consumerId ahead of state.
		Map<String, String> params = new TreeMap<>();
		params.put("consumerId", String.valueOf(MyApplication.getInstance().getUserBean().getConsumerId()));
		// A single state value of 2 selects this tab's orders.
		params.put("state", "2");
		service.getOrderList(params);
	}

	public void loadedRemoteData() {
		// A null list after a failure message and an empty list lead to the same result: the list
		// hidden and the tip shown.
		if (orderSummaryList == null || orderSummaryList.size() == 0) {
			listView.setVisibility(View.GONE);
			llEmptyTip.setVisibility(View.VISIBLE);
		} else {
			// Visibility changes only when recovering from the empty state, for example when a
			// later view creation finds orders after an earlier empty result.
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
				llEmptyTip.setVisibility(View.GONE);
			}
			// The handler replaced the field with a new list, so the adapter must receive that
			// reference before it is notified.
			adapter.setDataList(orderSummaryList);
			listView.invalidate();
			adapter.notifyDataSetChanged();
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			dismissProgressDialog();
			// 109 carries the loaded order list; 101 and 110 clear it
			if (what == BaseService.GET_ORDER_DATA_SUCCESS) {
				orderSummaryList= (List<OrderSummary>) msg.obj;
				loadedRemoteData();
			} else if (what == BaseService.GET_DATA_FAILD) {
				orderSummaryList = null;
				loadedRemoteData();

			} else if (what == BaseService.GET_ORDER_DATA_PARSE_FAILD) {
				orderSummaryList = null;
				loadedRemoteData();
			}
		}
	}
}
