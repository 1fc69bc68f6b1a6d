/*
 * Shows the signed-in consumer's orders in state 0, and MyOrderActivity places it on tab index 1.
 * Each resume opens a progress dialog and asks OrderService for the list. MyHandler then closes
 * the dialog, stores the delivered list or null, and calls loadedRemoteData, which shows either
 * the list or an empty-state panel. The handler and service are created in onCreateView, before
 * any resume can start a request.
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

public class MyOradeReviewFragment extends BaseFragment{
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
		initEnv();
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched again on every resume. The dialog is dismissed by the first message
		// MyHandler handles, whatever its code.
		showProgressDialog();
		loadRemoteData();
	}

	private void initEnv() {
		// With no Looper argument, the handler runs on the thread that built it, the main thread
		// during onCreateView, so its callbacks may update views.
		myHandler = new MyHandler();
		service = new OrderService(getContext(), myHandler);
	}

	private void initView() {
		listView = (ListView) view.findViewById(R.id.listview);
		orderSummaryList = new ArrayList<>();
		adapter = new MyOrderAllAdaptor(getContext(),orderSummaryList);
		listView.setAdapter(adapter);
		llEmptyTip = view.findViewById(R.id.llEmptyTip);
		ivEmptyTip =  view.findViewById(R.id.ivEmptyTip);
		// The empty-state image links to GoodsListActivity so the user can start shopping when the
		// list is empty.
		ivEmptyTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), GoodsListActivity.class);
				startActivity(i);
			}
		});
	}

	private void loadRemoteData() {
		// The sorted TreeMap yields consumerId before state when its entries are iterated.
		Map<String, String> params = new TreeMap<>();
		params.put("consumerId", String.valueOf(MyApplication.getInstance().getUserBean().getConsumerId()));
		// The key is the singular state with a single value, unlike the All tab, which sends
		// states with 0,1,2.
		params.put("state", "0");
		service.getOrderList(params);
	}

	public void loadedRemoteData() {
		// Both failure paths set the field to null, so they end in the same empty panel as a
		// successful but empty result.
		if (orderSummaryList == null || orderSummaryList.size() == 0) {
			listView.setVisibility(View.GONE);
			llEmptyTip.setVisibility(View.VISIBLE);
		} else {
			// The list and the tip are swapped only when the list was previously hidden, so repeat
			// loads that already show data skip this step.
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
				llEmptyTip.setVisibility(View.GONE);
			}
			// The adapter still holds the list from initView or an earlier load, so it is given
			// the handler's new list before being told the data changed.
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
