/*
 * Loads system messages from MessageService into a list, ten per request, and pages further as the
 * user pulls up from the bottom. initView resets the page to 1, shows the progress dialog and
 * requests the first page. A bottom pull on the SwipyRefreshLayout requests the next page after
 * 500 ms. Results arrive through `handler`. A non-empty page is appended, the page number advances
 * and the list scrolls to the end. An empty page leaves the page number unchanged, so the next
 * pull asks for the same page again. Failures stop the refresh spinner and toast the server's
 * message.
 */
package calnoren.niustore.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.SystemMessageListAdaptor;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.pojo.MessageBean;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.MessageService;

/**
 * 系统消息列表
 */
public class SystemMessageListActivity extends BaseActivity implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

	private SystemMessageListAdaptor adapter;
	private List<MessageBean> messagepList;
	private ImageView back_btn;

	private MessageService service;
	/**
	 * One-based page number, advanced only after a page that returned at least one message.
	 */
	private int page = 1;// 查询列表页码
	private final int MAX_PAGE_RECORDS = 10;// 每页显示的最大记录数
	private SwipyRefreshLayout swipyrefreshlayout;
	private ListView listView;

	private boolean onRefreshing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_system_message_list);
		super.onCreate(savedInstanceState);
		initEnv();
		initView();

	}

	private final String TAG = SystemMessageListActivity.class.toString();

	private void initEnv() {

		service = MessageService.getInstance(this);
	}

	private void initView() {

		listView = (ListView) findViewById(R.id.listview);
		View viewBack = findViewById(R.id.ivBack);
		viewBack.setOnClickListener(this);

		messagepList = new ArrayList<MessageBean>();
		adapter = new SystemMessageListAdaptor(this, messagepList);
		listView.setAdapter(adapter);

		showProgressDialog();

		swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
		swipyrefreshlayout.setOnRefreshListener(this);

		// Starting from page 1 with an empty list guarantees the first request fetches the newest
		// page, not one after previously loaded rows.
		page = 1;
		messagepList.clear();
		loadRemoteData();
	}

	private void loadRemoteData() {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(MAX_PAGE_RECORDS));
		// The same fixed type value is sent with every request from this screen.
		params.put("type", "01");
		service.getMessageList(params, null, handler);
	}

	private void loadedRemoteData(List<MessageBean> mMessageList) {
		// The spinner is stopped first so it ends even when the page is empty.
		swipyrefreshlayout.setRefreshing(false);

		if (mMessageList == null || mMessageList.size() == 0) {

		} else {
			// Example: page 1 returns 10 messages, so page becomes 2 and the next pull sends
			// page=2, rows=10; a page of 3 still advances, but a page of 0 does not.
			page++;
			messagepList.addAll(mMessageList);
			adapter.notifyDataSetChanged();
			// Jumping to the last row puts the freshly appended messages in view.
			listView.setSelection(listView.getCount());
		}

	}

	/**
	 * Field-initialized on the UI thread when the activity is constructed, so every case below can
	 * update views directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case BaseService.GET_SYSTEM_MESSAGE_FAILD:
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
			case BaseService.GET_SYSTEM_MESSAGE_SUCCESS:
				dismissProgressDialog();

				// On success the service places the page's messages in msg.obj; a null or empty
				// list is handled by loadedRemoteData.
				List<MessageBean> mMessageList = (List<MessageBean>) msg.obj;
				loadedRemoteData(mMessageList);
				break;
			case BaseService.CLOSE_PROGRESS_DIALOG:
				dismissProgressDialog();
				break;
			default:
				break;
			}
			// Drops any still-queued message with the same what and obj so a duplicate result is
			// not applied twice; with a null obj, Android removes every pending message with that
			// what.
			handler.removeMessages(msg.what, msg.obj);
		}

	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivBack) {
			finishThis();
		}

	}

	@Override
	public void onRefresh(final SwipyRefreshLayoutDirection direction) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only a pull from the bottom loads more; a pull from the top triggers no
						// request here.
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
