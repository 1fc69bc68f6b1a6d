/*
 * Shows order summaries. Each row has a time header plus one child view per sub-order, with a
 * SplitLineView between neighbouring children. Child views are inflated again on every bind. The
 * ViewHolder's childViews list keeps them in sub-order order, so attachedMultipleView must run
 * before setAttachedViewValues, which reads them by the same index. Each child is tagged with its
 * summary position and sub-order index, and tapping it opens MyOrderDetailActivity with that
 * sub-order's orderId. The header opens the summary's first sub-order.
 */
package calnoren.niustore.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.commons.Constants;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.OrderSummary;
import calnoren.niustore.ui.MyOrderDetailActivity;
import calnoren.niustore.view.SplitLineView;

public class MyOrderAllAdaptor extends BaseAdapter{

	private Context context;

	private List<OrderSummary> dataList;

	public List<OrderSummary> getDataList() {
		return dataList;
	}

	public void setDataList(List<OrderSummary> dataList) {
		this.dataList = dataList;
	}

	public MyOrderAllAdaptor(Context context, List<OrderSummary> dataList) {
		this.context = context;
		this.dataList = dataList;
		
		// Format strings are read once. goodsNum is later filled with each sub-order's total
		// quantity.
		goodsNum = context.getString(R.string.lable_myoder_goodsnum2);
		totalAmount = context.getString(R.string.lable_myoder_totleamount2);
	}

	@Override
	public int getCount() {
		return dataList==null ? 0 : dataList.size();
	}

	@Override
	public OrderSummary getItem(int position) {
		return dataList==null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Overwritten on every getView call with the summary being bound.
	 */
	OrderSummary orderSummary;
	String goodsNum = null;
	String totalAmount = null;
	
	private class ViewHolder {
		View rlToDetail;
		TextView tvBillTime;
		/**
		 * Parallel to the sub-order list: entry i is the child view for sub-order i, with
		 * separators left out.
		 */
		List<View> childViews = new ArrayList<>();
		
	}
	
	private void attachedMultipleView(List<OrderSummary.SubOrderSummary> orderList, ViewGroup parent,ViewHolder viewHolder,int postion){
		// The recycled container still holds the previous summary's children, so both the
		// container and the holder list are cleared before rebuilding.
		parent.removeAllViews();
		viewHolder.childViews.clear();
		for(int i=0;i<orderList.size();i++){
			SplitLineView slview = new SplitLineView(context);
			// Inflating with a null root drops the layout root's own layout parameters, so addView
			// gives the child the container's defaults.
			View child = LayoutInflater.from(context).inflate(R.layout.list_myorder_item_contain, null, false);
			child.setTag(R.id.postion_id, postion);
			child.setTag(R.id.postion_id_2, i);
			parent.addView(child);
			// Separators go only between children. For example, 3 sub-orders add child, line,
			// child, line, child: 5 views, with 3 entries in childViews.
			if(i<(orderList.size()-1)){
				parent.addView(slview);
			}
			viewHolder.childViews.add(child);
		}
	}
	
	private void setAttachedViewValues(ViewHolder viewHolder,OrderSummary orderSummary ){
		List<OrderSummary.SubOrderSummary> orderList = orderSummary.getSubOrderSummaryList();
		viewHolder.tvBillTime.setText(orderSummary.getOrderTime());
		for(int i=0;i<orderList.size();i++){
			OrderSummary.SubOrderSummary order = orderList.get(i);
			
			View child = viewHolder.childViews.get(i);
			// The listener reads both indexes from the clicked view's tags rather than capturing
			// loop variables. A fresh listener is set on each bind.
			child.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int summaryPosition = (Integer)v.getTag(R.id.postion_id);
					int subOrderIndex = (Integer)v.getTag(R.id.postion_id_2);
					
					Intent i = new Intent(context, MyOrderDetailActivity.class);
					i.putExtra("orderId",dataList.get(summaryPosition).getSubOrderSummaryList().get(subOrderIndex).getOrderId());
					context.startActivity(i);
					
				}
			});
			TextView goods_num=(TextView) child.findViewById(R.id.goods_num);
			TextView totle_amount=(TextView) child.findViewById(R.id.totle_amount);
			TextView order_no=(TextView) child.findViewById(R.id.order_no);
			TextView status=(TextView) child.findViewById(R.id.status);
			TextView cName=(TextView) child.findViewById(R.id.tvCname);
			
			// The total quantity is placed into the goodsNum format string through String.format.
			String goods_numStr = String.format(goodsNum,order.getTotalQuantity());
			String totle_amountStr = order.getTotalAmount();
			String order_noStr = order.getOrderNo();
			// The sub-order state is the index into Constants.ORDER_STATUS.
			String statusStr = Constants.ORDER_STATUS[order.getState()];
			String cNameStr = order.getDealerName();
			
			goods_num.setText(goods_numStr);
			
			// The raw amount string is converted to display money format before it is shown.
			totle_amountStr=Utils.getFormatMoney(context, totle_amountStr);
			totle_amount.setText(totle_amountStr);
			
			order_no.setText(order_noStr);
			cName.setText(cNameStr);
			status.setText(statusStr);
		}
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		orderSummary = getItem(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_myorder_item_frame, parent, false);
			
			viewHolder.tvBillTime = (TextView) convertView.findViewById(R.id.tvBillTime);
			viewHolder.rlToDetail = convertView.findViewById(R.id.rlToDetail);
			
			// The header listener is attached once, when the view is built. Only its position tag
			// changes on later binds.
			viewHolder.rlToDetail.setOnClickListener(clickListener);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ViewGroup container =(ViewGroup) convertView.findViewById(R.id.container);
		// The header opens the summary's first order, found from this position when tapped.
		viewHolder.rlToDetail.setTag(position);
		
		// The order matters: the children must be rebuilt for this summary before their values can
		// be set by index.
		List<OrderSummary.SubOrderSummary> orderList = orderSummary.getSubOrderSummaryList();
		
		attachedMultipleView(orderList,container,viewHolder,position);
		
		setAttachedViewValues(viewHolder, orderSummary);
		
		return convertView;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			if(v.getId()==R.id.btnDele){
				// posi is a primitive int, so this removes by index. notifyDataSetChanged then
				// rebinds the rows.
				int posi = (Integer)v.getTag();
				dataList.remove(posi);
				notifyDataSetChanged();
			}else if(v.getId()==R.id.rlToDetail){
				Intent i = new Intent(context, MyOrderDetailActivity.class);
				i.putExtra("orderId",dataList.get((Integer)v.getTag()).getSubOrderSummaryList().get(0).getOrderId());
				context.startActivity(i);
			}
		}
		
	};

}
