/*
 * Shows the account page: the user's name, a state label, two badges with counts of orders in
 * state 0 and state 1, and a set of entries that each open another screen. onCreateView inflates
 * the layout, creates MyHandler and runs initViews, which looks up and wires the views and gets
 * the address and order services. Each onResume calls loadAddressData, which sends one
 * consumer-data request and two order-count requests, and all their replies go to the same
 * MyHandler. The handler tells the replies apart by msg.what, and tells the two count replies
 * apart by the "msg" string in the message data, so each badge is updated no matter which reply
 * comes first.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseFragment;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.AddressManageService;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.OrderService;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    View llAllOrder, llCheckOrder, llWaitSend, llSended;  //我的订单
    View rlMyInfo, rlManAddr, rlModiPwd, rlBottleCap, rlMessage, rlMore; //我的信息
    TextView tvLogin, tvAllOrder , tvValState, tvMyIntegral;  //标题部分的视图组件
    TextView tvReviewOrder, tvUnSentOrder;  //待审核和待发货的订单数
    private View view;

    /**
     * Created in onCreateView before any request is sent; this one instance receives every reply
     * for this fragment.
     */
    MyHandler myHandler;
    /**
     * Stays null until the first GET_CONSUMER_DATA_SUCCESS reply reaches the handler.
     */
    UserBean userBean; //存放服务器回传的用户数据

    private AddressManageService amService;
    private OrderService orderService;

    /**
     * 首先加载fragment的显示视图
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the container attaches the returned view itself; initViews
        // looks up views through this field, so it must be set first.
        view = inflater.inflate(R.layout.fragment_my, container, false);
        myHandler = new MyHandler();
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the name, state and badges are fetched again after returning
        // from any screen opened in onClick.
        loadAddressData();
    }

    /**
     * 获取视图中的组件
     */
    private void initViews() {

        tvLogin = (TextView) view.findViewById(R.id.tvLogin);
        tvAllOrder = (TextView) view.findViewById(R.id.tvAllOrder);

        // 订单
        llAllOrder = view.findViewById(R.id.llAllOrder);
        llCheckOrder = view.findViewById(R.id.llCheckOrder); //待审核布局
        llWaitSend = view.findViewById(R.id.llWaitSend);
        llSended = view.findViewById(R.id.llSended);

        rlMyInfo = view.findViewById(R.id.rlMyInfo);
        rlManAddr = view.findViewById(R.id.rlManAddr);
        rlModiPwd = view.findViewById(R.id.rlModiPwd);
        rlBottleCap = view.findViewById(R.id.rlBottleCap);
        rlMessage = view.findViewById(R.id.rlMessage);
        tvReviewOrder = (TextView) view.findViewById(R.id.tvReviewOrder);
        tvUnSentOrder = (TextView) view.findViewById(R.id.tvUnSentOrder);

        rlMessage.setOnClickListener(this);
        tvAllOrder.setOnClickListener(this);
        llAllOrder.setOnClickListener(this);
        rlManAddr.setOnClickListener(this);
        rlMyInfo.setOnClickListener(this);
        rlModiPwd.setOnClickListener(this);
        rlBottleCap.setOnClickListener(this);
        llCheckOrder.setOnClickListener(this);
        llWaitSend.setOnClickListener(this);
        llSended.setOnClickListener(this);

        tvValState = (TextView) view.findViewById(R.id.tvValState);

        rlMore = view.findViewById(R.id.rlMore);
        rlMore.setOnClickListener(this);

        // Both services take getContext(), so they are created here, while the fragment is
        // attached and building its view.
        amService = AddressManageService.getInstance(getContext());
        orderService = new OrderService(getContext());  //获取各种订单数据类型的数量
    }

    /**
     * 加载服务器上的用户地址和订单详情数据
     */
    public void loadAddressData() {
        // An empty TreeMap: the consumer request adds no parameters of its own here.
        Map<String, String> params = new TreeMap<>();
        amService.getConsumerFromServerData(params, myHandler);
        // The handler sends a reply whose "msg" is "0" to tvReviewOrder and one whose "msg" is "1"
        // to tvUnSentOrder, matching these two calls.
        orderService.getOrderCount(0, myHandler); //待审核的订单
        orderService.getOrderCount(1, myHandler); //待发货的订单
    }

    @Override
    public void onClick(View v) {
        // Compares v by identity with the stored views; a view that matches no branch starts
        // nothing.
        Intent i;

        if (v == tvAllOrder || v == llAllOrder) {
            i = new Intent(getActivity(), MyOrderActivity.class);
            // The tvAllOrder text and the llAllOrder layout both open page 0; the other order
            // entries pass 1, 2 and 3 in the order their layouts are looked up in initViews.
            i.putExtra("curPage", 0);
            startActivity(i);
        } else if (v == llCheckOrder || v == llCheckOrder) {
            i = new Intent(getActivity(), MyOrderActivity.class);
            i.putExtra("curPage", 1);
            startActivity(i);
        } else if (v == llWaitSend || v == llWaitSend) {
            i = new Intent(getActivity(), MyOrderActivity.class);
            i.putExtra("curPage", 2);
            startActivity(i);
        } else if (v == llSended || v == llSended) {
            i = new Intent(getActivity(), MyOrderActivity.class);
            i.putExtra("curPage", 3);
            startActivity(i);
        } else if (v == rlManAddr) {
            i = new Intent(getActivity(), ManagerAddressListActivity.class);
            startActivity(i);
        } else if (v == rlMyInfo) {
            i = new Intent(getActivity(), MyInfoActivity.class);
            startActivity(i);
        } else if (v == rlModiPwd) {
            i = new Intent(getActivity(), ModiPasswordActivity.class);
            startActivity(i);
        } else if (v == rlBottleCap) {
            i = new Intent(getActivity(), BottleExchangeActivity.class);
            startActivity(i);
        } else if (v == rlMessage) {
            i = new Intent(getActivity(), MessageActivity.class);
            startActivity(i);
        } else if (v == rlMore) {
            i = new Intent(getActivity(), MoreActivity.class);
            startActivity(i);
        }
    }

    /**
     * 数据回调
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // The Handler was created on the main thread in onCreateView, so this method runs
            // there and can update the views directly.
            int what = msg.what;
            if (what == BaseService.GET_CONSUMER_DATA_SUCCESS) { //用户数据
                userBean = (UserBean) msg.obj;
                tvLogin.setText(String.valueOf(userBean.getUserName()));
                // Only a valState of exactly 1 shows the checked text; 0 or any other value shows
                // the unchecked text.
                if (userBean.getValState() == 1) {
                    tvValState.setText(R.string.text_my_check_checked);
                } else {
                    tvValState.setText(R.string.text_my_check_uncheck);
                }

            } else if (what == BaseService.GET_ORDER_COUNT_SUCCESS) { //查询的订单状态数据
                Bundle data = msg.getData();
                String info = data.getString("msg");
                // msg.obj is cast and unboxed to int, so a count reply must carry a non-null
                // Integer.
                int num = (int) msg.obj;
                // For a count above zero the badge shows the number, e.g. num 3 shows "3"; for
                // zero or less it becomes GONE and takes no space.
                if (info.equals("0")) {
                    if (num > 0) {
                        tvReviewOrder.setVisibility(View.VISIBLE);
                        tvReviewOrder.setText(String.valueOf(num));
                    } else {
                        tvReviewOrder.setVisibility(View.GONE);
                    }
                } else if (info.equals("1")) {
                    if (num > 0) {
                        tvUnSentOrder.setVisibility(View.VISIBLE);
                        tvUnSentOrder.setText(String.valueOf(num));
                    } else {
                        tvUnSentOrder.setVisibility(View.GONE);
                    }
                }

            }
        }
    }
}
