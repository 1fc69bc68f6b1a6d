/*
 * Lists consumer addresses for selection; tapping a row passes that address's id to the hosting
 * SelectAddressListActivity through back. The constructor casts the context to that activity, so
 * only that activity can create this adapter. Each row shows name, phone, the joined address and a
 * default label.
 */
package calnoren.niustore.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.pojo.ConsumerAddressBean;
import calnoren.niustore.ui.SelectAddressListActivity;

public class SelectAddressListAdaptor extends BaseAdapter {

	private Context context;
	private List<ConsumerAddressBean> dataList;
	SelectAddressListActivity activity;
	public List<ConsumerAddressBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<ConsumerAddressBean> dataList) {
		this.dataList = dataList;
	}
	
	public SelectAddressListAdaptor(Context context, List<ConsumerAddressBean> dataList) {
		this.context = context;
		this.dataList = dataList;
		activity=(SelectAddressListActivity)context;
	}
	
	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public ConsumerAddressBean getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		View llContain;
		TextView  tvOrdConsignee,tvPhoneNum;
		TextView  tvDispTo;
		TextView  tvDefault;
	}

	ViewHolder viewHolder=null;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ConsumerAddressBean bean=getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_address_select_item,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.llContain=convertView.findViewById(R.id.llContain);
			viewHolder.tvOrdConsignee = (TextView) convertView.findViewById(R.id.tvOrdConsignee);
			viewHolder.tvPhoneNum = (TextView) convertView.findViewById(R.id.tvPhoneNum);
			viewHolder.tvDispTo = (TextView) convertView.findViewById(R.id.tvDispTo);
			viewHolder.tvDefault = (TextView) convertView.findViewById(R.id.tvDefault);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The position tag and a new click listener are set on every bind, replacing those left
		// from the row's earlier use.
		viewHolder.llContain.setTag(position);
		viewHolder.llContain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int postion = (Integer)v.getTag();
				// The id is read from dataList at click time, using the position captured when the
				// row was bound.
				final long id=dataList.get(position).getId();
				activity.back(id);
			}
		});
		viewHolder.tvOrdConsignee.setText(bean.getName());
		viewHolder.tvPhoneNum.setText(bean.getPhone());
		// Province, city, area and street are joined with no separator; a null part appears as the
		// text "null" through string concatenation.
		String addr=bean.getProvince()+bean.getCity()+bean.getArea()+bean.getAddress();
		viewHolder.tvDispTo.setText(addr);
		// defaultState 0 hides the default label and any other value shows it, so a recycled row
		// shows it again for the default address.
		if(bean.getDefaultState()==0){
			viewHolder.tvDefault.setVisibility(View.GONE);
		}else{
			viewHolder.tvDefault.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
