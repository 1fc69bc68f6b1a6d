/*
 * Shows a user's points orders, one order per row. Each row shows the picture, order number, time,
 * status, goods name, unit points, quantity and total points. Status text comes from a string
 * array, loaded once in the constructor and indexed by the order's state. Row views are reused
 * through a ViewHolder stored in the row's tag. A separate click listener can delete an entry by
 * its position tag or open MyOrderDetailActivity.
 */
package calnoren.niustore.adaptor;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.pojo.IntegralOrderBean;
import calnoren.niustore.ui.MyOrderDetailActivity;

public class MyIntegralOrderAdaptor extends BaseAdapter{

	private Context context;

	private List<IntegralOrderBean> dataList;

	public List<IntegralOrderBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<IntegralOrderBean> dataList) {
		this.dataList = dataList;
	}

	public MyIntegralOrderAdaptor(Context context, List<IntegralOrderBean> dataList) {
		this.context = context;
		this.dataList = dataList;
		// The status names are read once here, so getView only indexes the array.
		orderStatusArr = context.getResources().getStringArray(R.array.array_order_status);
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return dataList==null ? 0 : dataList.size();
	}

	@Override
	public IntegralOrderBean getItem(int position) {
		return dataList==null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Overwritten on every getView call with the order being bound.
	 */
	IntegralOrderBean intOrderBean;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		intOrderBean = getItem(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_integral_order_item, parent, false);
			
			viewHolder.ivAd = (ImageView) convertView.findViewById(R.id.ivAd);
			viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
			viewHolder.tvIntegral = (TextView) convertView.findViewById(R.id.tvIntegral);
			viewHolder.tvQuantity = (TextView) convertView.findViewById(R.id.tvQuantity);
			viewHolder.tvTotleIntegral = (TextView) convertView.findViewById(R.id.tvTotleIntegral);
			viewHolder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
			viewHolder.tvOrderTime = (TextView) convertView.findViewById(R.id.tvOrderTime);
			viewHolder.tvStat = (TextView) convertView.findViewById(R.id.tvStat);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// An empty URL loads nothing and puts the default picture back, so a recycled row does not
		// keep the picture of the order it showed before.
		if (intOrderBean.getPicture() != null && !intOrderBean.getPicture().equals("")) {
			Picasso.with(context)
			.load(intOrderBean.getPicture()).into(viewHolder.ivAd);
		} else {
			Picasso.with(context).cancelRequest(viewHolder.ivAd);
			viewHolder.ivAd.setImageResource(R.drawable.integral_ban_default);
		}
		viewHolder.tvOrderNo.setText(intOrderBean.getOrderNo());
		viewHolder.tvOrderTime.setText(intOrderBean.getOrderTime());
		// The state is the index into the status names. For example, state 0 shows the first entry
		// of array_order_status.
		viewHolder.tvStat.setText(orderStatusArr[intOrderBean.getState()]);
		viewHolder.tvProductName.setText(intOrderBean.getIntGoodsName());
		viewHolder.tvIntegral.setText(String.valueOf(intOrderBean.getIntegral()));
		// The quantity is turned into a String and placed into the text_number_format string.
		viewHolder.tvQuantity.setText(context.getString(R.string.text_number_format, String.valueOf(intOrderBean.getQuantity())));
		viewHolder.tvTotleIntegral.setText(String.valueOf(intOrderBean.getTotalIntegral()));
		
		
		return convertView;
	}
	
	/**
	 * Filled in the constructor, so it is always set before any getView call.
	 */
	private String[] orderStatusArr;

	private class ViewHolder {
		ImageView ivAd;
		TextView tvOrderNo;
		TextView tvOrderTime;
		TextView tvStat;
		TextView tvProductName;
		TextView tvIntegral;
		TextView tvQuantity;
		TextView tvTotleIntegral;
		
	}
	
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			if(v.getId()==R.id.btnDele){
				// posi is a primitive int, so remove(int) deletes by index rather than looking for
				// an equal object.
				int posi = (Integer)v.getTag();
				dataList.remove(posi);
				// Refreshes the list, so the rows after the removed one move up by one position.
				notifyDataSetChanged();
			}else if(v.getId()==R.id.rlToDetail){
				Intent i = new Intent(context, MyOrderDetailActivity.class);
				// Opens the order detail screen without any extras.
				context.startActivity(i);
			}
		}
		
	};

}
