/*
 * Lays out the points-mall goods two to a row, so each list row covers two data items. getCount
 * reports the number of rows, and getView binds item 2p to the left half of row p and item 2p+1 to
 * the right half. The right half is hidden when the last row has no partner. A header shows only
 * on row 0, and a footer shows only on the last row. Taps on a picture or name open
 * IntegralMallDetailActivity. Taps on an exchange button call doSubmit on the hosting
 * IntegralMallActivity, so the constructor requires that activity as its context.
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
import calnoren.niustore.pojo.IntegralGoods;
import calnoren.niustore.ui.IntegralMallActivity;
import calnoren.niustore.ui.IntegralMallDetailActivity;

public class IntegralAdaptor extends BaseAdapter {

	private Context context;

	private List<IntegralGoods> dataList;

	public List<IntegralGoods> getDataList() {
		return dataList;
	}

	public void setDataList(List<IntegralGoods> dataList) {
		this.dataList = dataList;
	}

	public IntegralAdaptor(Context context, List<IntegralGoods> dataList) {
		this.context = context;
		this.dataList = dataList;
		// The cast requires the context to be an IntegralMallActivity, because exchange clicks
		// call its doSubmit.
		activity = (IntegralMallActivity)context;
	}

	@Override
	public int getCount() {
		// Gives the row count, rounding up. For example, 5 items give 5/2 + 5%2 = 2 + 1 = 3 rows,
		// and 0 items give 0 rows.
		return dataList == null ? 0 : (dataList.size()/2 + dataList.size()%2);
	}

	@Override
	public IntegralGoods getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Shared scratch field: within one getView call it first holds the left item, then the right
	 * item.
	 */
	IntegralGoods mIntegral;
	IntegralMallActivity activity;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_integral_maill_item,
					parent, false);
			
			viewHolder.llhead=convertView.findViewById(R.id.llhead);
			viewHolder.llfoot=convertView.findViewById(R.id.llfoot);
			viewHolder.viewSplite=convertView.findViewById(R.id.viewSplite);
			viewHolder.llBorader=convertView.findViewById(R.id.llBorader);
			
			viewHolder.ivAd = (ImageView) convertView.findViewById(R.id.ivAd);
			viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
			viewHolder.btnExchange = (ImageView) convertView.findViewById(R.id.btnExchange);
			viewHolder.tvIntegral = (TextView) convertView.findViewById(R.id.tvIntegral);
			
			viewHolder.ivAd2 = (ImageView) convertView.findViewById(R.id.ivAd2);
			viewHolder.tvProductName2 = (TextView) convertView.findViewById(R.id.tvProductName2);
			viewHolder.btnExchange2 = (ImageView) convertView.findViewById(R.id.btnExchange2);
			viewHolder.tvIntegral2 = (TextView) convertView.findViewById(R.id.tvIntegral2);
			viewHolder.llComponent = convertView.findViewById(R.id.llComponent);
			
			viewHolder.tvCkPrice = (TextView) convertView.findViewById(R.id.tvCkPrice);
			viewHolder.tvCkPrice2 = (TextView) convertView.findViewById(R.id.tvCkPrice2);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Row p starts at data index 2p. For example, row 2 shows items 4 and 5.
		mIntegral = dataList.get(position*2);
		
		if(position==0){
			viewHolder.llhead.setVisibility(View.VISIBLE);
		}else{
			viewHolder.llhead.setVisibility(View.GONE);
		}
		
		// Recomputes the same row count as getCount. For example, with 5 items there are 3 rows,
		// so row 2 gets the footer and loses the splitter.
		int rows = (dataList.size()/2 + dataList.size()%2);
		if(position==(rows-1)){
			viewHolder.viewSplite.setVisibility(View.GONE);
			viewHolder.llfoot.setVisibility(View.VISIBLE);
		}else{
			viewHolder.viewSplite.setVisibility(View.VISIBLE);
			viewHolder.llfoot.setVisibility(View.GONE);
		}
		
		// With no picture URL, any pending Picasso load into this view is cancelled first, so a
		// late image for an earlier item cannot replace the default banner.
		if (viewHolder.ivAd != null && mIntegral.getPicture()!=null && !"".equals(mIntegral.getPicture())) {
			Picasso.with(context)
			.load(mIntegral.getPicture()).into(viewHolder.ivAd);
		} else if (viewHolder.ivAd != null) {
			Picasso.with(context).cancelRequest(viewHolder.ivAd);
			viewHolder.ivAd.setImageResource(R.drawable.integral_ban_default);
		}
		
		viewHolder.tvProductName.setText(mIntegral.getName());
		viewHolder.tvIntegral.setText(String.valueOf(mIntegral.getIntegral()));
		// Tags hold the data index, not the row. For example, the left item of row 1 gets tag 2,
		// and the listener passes it straight to dataList.
		viewHolder.btnExchange.setTag(position*2);
		viewHolder.ivAd.setTag(position*2);
		viewHolder.tvProductName.setTag(position*2);
		
		viewHolder.btnExchange.setOnClickListener(clickListener);
		viewHolder.tvProductName.setOnClickListener(clickListener);
		viewHolder.ivAd.setOnClickListener(clickListener);
		
		viewHolder.tvCkPrice.setText(context.getString(R.string.text_money_format, mIntegral.getPrice()));
		
		// With 5 items, row 2 gives 2*2+1 = 5, which is at least 5, so the right half is hidden.
		// INVISIBLE keeps its space in the row.
		if(((position*2)+1)>=dataList.size()){
			viewHolder.llComponent.setVisibility(View.INVISIBLE);
		}else{
			
			// mIntegral is reassigned here, so every binding after this line refers to the
			// right-hand item.
			mIntegral = dataList.get(position*2+1);
			
			viewHolder.llComponent.setVisibility(View.VISIBLE);
			if (viewHolder.ivAd2 != null && mIntegral.getPicture()!=null && !"".equals(mIntegral.getPicture())) {
				Picasso.with(context)
				.load(mIntegral.getPicture()).into(viewHolder.ivAd2);
			} else if (viewHolder.ivAd2 != null) {
				Picasso.with(context).cancelRequest(viewHolder.ivAd2);
				viewHolder.ivAd2.setImageResource(R.drawable.integral_ban_default);
			}
			
			viewHolder.tvProductName2.setText(mIntegral.getName());
			viewHolder.tvIntegral2.setText(String.valueOf(mIntegral.getIntegral()));
			// The right half uses index 2p+1. For example, row 1 tags 3.
			viewHolder.btnExchange2.setTag(position*2+1);
			viewHolder.ivAd2.setTag(position*2+1);
			viewHolder.tvProductName2.setTag(position*2+1);
			
			viewHolder.btnExchange2.setOnClickListener(clickListener);
			viewHolder.tvProductName2.setOnClickListener(clickListener);
			viewHolder.ivAd2.setOnClickListener(clickListener);
			viewHolder.tvCkPrice2.setText(context.getString(R.string.text_money_format, mIntegral.getPrice()));
		}

		return convertView;
	}
	

	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// Every view wired to this listener carries an Integer data index, set in getView.
			int posi = (Integer)v.getTag();
			if(v.getId()==R.id.ivAd 
					|| v.getId()==R.id.ivAd2
					|| v.getId()==R.id.tvProductName
					|| v.getId()==R.id.tvProductName2){
				Intent i = new Intent(context, IntegralMallDetailActivity.class);
				i.putExtra("id", dataList.get(posi).getId());
				context.startActivity(i);
			}else if(v.getId()==R.id.btnExchange || v.getId()==R.id.btnExchange2){
				// Passes the item's id and its points cost to the activity's doSubmit.
				activity.doSubmit(dataList.get(posi).getId(),dataList.get(posi).getIntegral());
			}
			
		}
		
	};

	private class ViewHolder {
		ImageView ivAd;
		TextView tvProductName;
		ImageView btnExchange;
		TextView tvIntegral;
		
		ImageView ivAd2;
		TextView tvProductName2;
		ImageView btnExchange2;
		TextView tvIntegral2;
		
		View llComponent;
		
		View llhead;
		View llfoot;
		View viewSplite;
		View llBorader;
		
		TextView tvCkPrice;
		TextView tvCkPrice2;
	}

}
