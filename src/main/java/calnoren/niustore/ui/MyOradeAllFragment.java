/*
 * Shows the signed-in consumer's orders in states 0, 1 and 2 together in one list, and fetches
 * them again on every resume. onResume opens a progress dialog and passes a request to
 * OrderService, which reports back through MyHandler. The handler closes the dialog, stores the
 * delivered list or null, and calls loadedRemoteData to switch between the list and an empty-state
 * panel. onCreateView builds the handler and service, so a load can only start once the view
 * exists.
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
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.OrderService;

public class MyOradeAllFragment extends BaseFragment {

	private View view;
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
		// This runs on every resume, so returning from another screen fetches the list again. The
		// dialog stays up until MyHandler receives a message; it is dismissed for any message,
		// recognised or not.
		showProgressDialog();
		loadRemoteData();
	}

	private void initEnv() {
		// A Handler built without a Looper binds to the creating thread's looper. Here that is the
		// main thread, so handleMessage can touch the views.
		myHandler = new MyHandler();
		service = new OrderService(getContext(), myHandler);
	}

	private void initView() {
		listView = (ListView) view.findViewById(R.id.listview);
		orderSummaryList = new ArrayList<>();
		adapter = new MyOrderAllAdaptor(getContext(), orderSummaryList);
		listView.setAdapter(adapter);
		llEmptyTip = view.findViewById(R.id.llEmptyTip);
		ivEmptyTip = view.findViewById(R.id.ivEmptyTip);
		// Tapping the empty-state image opens GoodsListActivity, giving the user a route to browse
		// goods when there are no orders.
		ivEmptyTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), GoodsListActivity.class);
				startActivity(i);
			}
		});
	}

	private void loadRemoteData() {
		// TreeMap iterates its keys in sorted order, so consumerId comes before states.
		Map<String, String> params = new TreeMap<>();
		UserBean userBean = MyApplication.getInstance().getUserBean();
		// One comma-separated value asks for three states at once, while each of the other order
		// tabs sends a single state value.
		params.put("states", "0,1,2");
		params.put("consumerId", String.valueOf(userBean.getConsumerId()));
		service.getOrderList(params);
	}

	public void loadedRemoteData() {
		// A null list, set after either failure message, and an empty list both hide the list and
		// show only the empty tip.
		if (orderSummaryList == null || orderSummaryList.size() == 0) {
			listView.setVisibility(View.GONE);
			llEmptyTip.setVisibility(View.VISIBLE);
		} else {
			// Visibility is switched back only when the list was hidden, so refreshing a list that
			// is already visible leaves visibility unchanged.
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
				llEmptyTip.setVisibility(View.GONE);
			}
			// The handler replaced the field with a new list instead of filling the one made in
			// initView, so the adapter must be handed the new reference.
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
				orderSummaryList = (List<OrderSummary>) msg.obj;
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
