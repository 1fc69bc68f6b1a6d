/*
 * Renders orders as list rows, each with an order header and one nested item view per goods entry.
 * getView reuses or inflates the frame row and its ViewHolder, then attachedMultipleView rebuilds
 * the goods container and records each item's six views in ViewHolder.childViews in a fixed index
 * order. setAttachedViewValues then fills the header and those views by the same index. The two
 * helpers must run in that order, since the value pass reads childViews entries that the build
 * pass creates, one per goods entry.
 */
package calnoren.niustore.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.Order;

public class MyOrderWaitSendAdaptor extends BaseAdapter {

	private Context context;
	private List<Order> dataList;
	/**
	 * Set to the row being bound on each getView call, so it holds the last order rendered.
	 */
	Order order;

	public List<Order> getDataList() {
		return dataList;
	}

	public void setDataList(List<Order> dataList) {
		this.dataList = dataList;
	}

	public MyOrderWaitSendAdaptor(Context context, List<Order> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Order getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each array in childViews holds one goods item's views at indexes 0 to 5: image, name, price,
	 * remark, quantity, second remark.
	 */
	private class ViewHolder {
		TextView tvOrderNo;
		TextView tvBillTime;
		TextView tvTotle;
		TextView tvStatus;
		Button btnDele;
		List<View[]> childViews = new ArrayList<View[]>();
	}

	/**
	 * Clears both the container and childViews first, so a recycled row never keeps the previous
	 * order's goods; for an order with 3 goods, the container ends with 3 inflated children and
	 * childViews with 3 arrays.
	 */
	private void attachedMultipleView(List<Goods> goodsList,
			ViewGroup parentView, ViewHolder viewHolder) {
		parentView.removeAllViews();
		viewHolder.childViews.clear();
		for (int i = 0; i < goodsList.size(); i++) {
			View childView = LayoutInflater.from(context).inflate(
					R.layout.list_myorder_item_contain, null, false);
			View ivAd = childView.findViewById(R.id.ivAd);
			View tvProductName = childView.findViewById(R.id.tvProductName);
			View tvProductPrice = childView.findViewById(R.id.tvProductPrice);
			View tvRemark = childView.findViewById(R.id.tvRemark);
			View tvQuantity = childView.findViewById(R.id.tvQuantity);
			View tvRemark2 = childView.findViewById(R.id.tvRemark2);
			parentView.addView(childView);

			// The array order here is the index contract that setAttachedViewValues relies on.
			viewHolder.childViews.add(new View[] { ivAd, tvProductName,
					tvProductPrice, tvRemark, tvQuantity, tvRemark2 });
		}
	}

	/**
	 * The loop assumes childViews has at least as many entries as goodsList, which holds when
	 * attachedMultipleView ran on the same list just before.
	 */
	private void setAttachedViewValues(ViewHolder viewHolder, Order order) {
		List<Goods> goodsList = order.getGoodsList();
		viewHolder.tvOrderNo.setText(String.valueOf(order.getOrderNo()));
		viewHolder.tvBillTime.setText(order.getWorkTime());
		viewHolder.tvStatus.setText(String.valueOf(order.getStatus()));
		viewHolder.tvTotle.setText(order.getTotleAmount() );

		for (int i = 0; i < goodsList.size(); i++) {
			Goods goods = goodsList.get(i);
			// ivAd
			if (goods.getPicture() != null && !goods.getPicture().equals("")) {
				// Item views are freshly inflated on every bind, so with no picture the image
				// simply keeps the layout's default.
				Picasso.with(context).load(goods.getPicture())
						.into((ImageView) viewHolder.childViews.get(i)[0]);
			}
			// tvProductName
			((TextView) viewHolder.childViews.get(i)[1]).setText(goods.getName());
			// tvProductPrice
			((TextView) viewHolder.childViews.get(i)[2]).setText(goods
					.getRealPrice());
			// tvRemark
			((TextView) viewHolder.childViews.get(i)[3]).setText(goods
					.getRemark());
			// tvQuantity
			((TextView) viewHolder.childViews.get(i)[4]).setText(String.valueOf(goods
					.getQuantity()));
			// tvRemark2
			((TextView) viewHolder.childViews.get(i)[5]).setText(goods
					.getRemark());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		order = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_myorder_item_frame, parent, false);
			viewHolder.tvOrderNo = (TextView) convertView
					.findViewById(R.id.tvOrderNo);
			viewHolder.tvBillTime = (TextView) convertView
					.findViewById(R.id.tvBillTime);
			viewHolder.tvTotle = (TextView) convertView
					.findViewById(R.id.tvTotle);
			viewHolder.tvStatus = (TextView) convertView
					.findViewById(R.id.tvStatus);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The container is looked up on every call rather than kept in the ViewHolder, then
		// emptied and refilled for this order.
		ViewGroup container = (ViewGroup) convertView
				.findViewById(R.id.container);
		// fill multiple view
		List<Goods> goodsList = order.getGoodsList();
		attachedMultipleView(goodsList, container, viewHolder);
		// fill multiple view value
		setAttachedViewValues(viewHolder, order);
		return convertView;
	}

}
