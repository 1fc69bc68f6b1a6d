/*
 * Backs the address-management list, where each row shows a consumer address with controls to make
 * it default, edit it or delete it. The Context must be a ManagerAddressListActivity, whose
 * progress dialog, toasts and loadRemoteData the adaptor calls. A single onClick is registered on
 * every row control; it tells the actions apart by view id and finds the row through the view's
 * position tag. Making an address default and deleting one go through AddressManageService, with
 * replies to the shared handler. The handler closes the progress dialog and then either moves the
 * default flag in dataList, asks the activity to reload, or shows the message from the reply.
 */
package calnoren.niustore.adaptor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.pojo.ConsumerAddressBean;
import calnoren.niustore.service.AddressManageService;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.ui.EditDeliveryAddrActivity;
import calnoren.niustore.ui.ManagerAddressListActivity;

public class ConsumerAddressListAdaptor extends BaseAdapter implements View.OnClickListener{
	/**
	 * Holds the holder of the row bound last, because getView reassigns it on every call.
	 */
	ViewHolder viewHolder = null;

	private List<ConsumerAddressBean> dataList;
	private Context context;
	ManagerAddressListActivity activity;
	/**
	 * Both ids use -1 to mean no default was found. oldDefaultAddrId is set from setDataList, and
	 * defaultAddrId only from setDefaultId.
	 */
	Long oldDefaultAddrId = -1L;
	Long defaultAddrId = -1L;

	AddressManageService amService = null;

	public ConsumerAddressListAdaptor(Context context, List<ConsumerAddressBean> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		// The cast throws ClassCastException if the adaptor is built with any other kind of
		// Context.
		this.activity = (ManagerAddressListActivity) context;
		this.amService = AddressManageService.getInstance(context);
	}

	public List<ConsumerAddressBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<ConsumerAddressBean> dataList) {
		this.dataList = dataList;
		// Records the id of the first address flagged default in the new list, or -1 if there is
		// none.
		oldDefaultAddrId = findDefaultId();
	}

	/**
	 * Scans in list order and stops at the first bean whose defaultState is 1. For example, states
	 * [0,1,1] give the id of index 1, and a null or empty list gives -1.
	 */
	private Long findDefaultId() {
		Long result = -1L;
		if(dataList == null || dataList.size() == 0) return result;
		for(int i=0; i<dataList.size(); i++) {
			ConsumerAddressBean bean = dataList.get(i);
			if(bean.getDefaultState() == 1) {
				result = bean.getId();
				break;
			}
		}
		return result;
	}

	/**
	 * Makes index idx the only default: that bean gets state 1 and its id goes to defaultAddrId,
	 * while every other bean gets 0. An idx outside the list clears all flags and leaves
	 * defaultAddrId unchanged.
	 */
	private void setDefaultId(int idx) {
		for(int i=0; i<dataList.size(); i++) {
			ConsumerAddressBean bean = dataList.get(i);
			if(i == idx) {
				defaultAddrId = bean.getId();
				bean.setDefaultState(1);
			} else {
				bean.setDefaultState(0);
			}
		}		
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public ConsumerAddressBean getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView ivCheckBox;
		TextView tvOrdConsignee;
		TextView tvPhoneNum;
		TextView tvDispTo;

		TextView tvDefaultAddr;
		TextView tvEdit;
		ImageView ivEdit;
		TextView tvDele;
		ImageView ivDele;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConsumerAddressBean bean = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_address_manage_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivCheckBox = (ImageView) convertView.findViewById(R.id.ivCheckBox);
			viewHolder.tvOrdConsignee = (TextView) convertView.findViewById(R.id.tvOrdConsignee);
			viewHolder.tvPhoneNum = (TextView)convertView.findViewById(R.id.tvPhoneNum);
			viewHolder.tvDispTo = (TextView)convertView.findViewById(R.id.tvDispTo);
			viewHolder.tvDefaultAddr = (TextView)convertView.findViewById(R.id.tvDefaultAddr);
			viewHolder.tvEdit = (TextView)convertView.findViewById(R.id.tvEdit);

			viewHolder.ivEdit = (ImageView)convertView.findViewById(R.id.ivEdit);
			viewHolder.tvDele = (TextView)convertView.findViewById(R.id.tvDele);
			viewHolder.ivDele = (ImageView)convertView.findViewById(R.id.ivDele);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each clickable view carries its row position so that onClick can find the bean. The tags
		// are rebound on every call because recycled rows change position.
		viewHolder.ivCheckBox.setTag(position);
		viewHolder.tvDefaultAddr.setTag(position);
		viewHolder.tvDele.setTag(position);
		viewHolder.ivDele.setTag(position);
		viewHolder.tvEdit.setTag(position);
		viewHolder.ivEdit.setTag(position);


		// The default row gets a checked box and a red label, and any other state gets an
		// unchecked box and a black label.
		if(bean.getDefaultState() == 1) {
			viewHolder.ivCheckBox.setImageResource(R.drawable.icon_checkbox_checked);
			viewHolder.tvDefaultAddr.setTextColor(Color.RED);
		} else {
			viewHolder.ivCheckBox.setImageResource(R.drawable.icon_checkbox_uncheck);
			viewHolder.tvDefaultAddr.setTextColor(Color.BLACK);
		}
		viewHolder.ivCheckBox.setOnClickListener(this);
		viewHolder.tvDefaultAddr.setOnClickListener(this);

		viewHolder.tvOrdConsignee.setText(bean.getName());
		viewHolder.tvPhoneNum.setText(bean.getPhone());
		// The address line joins province, city, area and street, separated by single spaces.
		viewHolder.tvDispTo.setText(bean.getProvince() + " " + bean.getCity() + " " + bean.getArea() + " " + bean.getAddress());

		viewHolder.ivCheckBox.setOnClickListener(this);
		viewHolder.tvEdit.setOnClickListener(this);
		viewHolder.ivEdit.setOnClickListener(this);
		viewHolder.tvDele.setOnClickListener(this);
		viewHolder.ivDele.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Every view that uses this listener gets an Integer position tag in getView, so the
		// unboxing cannot meet a missing tag for those views.
		int idx = (Integer) v.getTag();
		final ConsumerAddressBean bean = dataList.get(idx);
		if(v.getId() == R.id.tvDefaultAddr
				|| v.getId() == R.id.ivCheckBox) {
			// A request is sent only for an address that is not already default. The flags change
			// only when the handler receives GET_DATA_SUCCESS with this index.
			if(bean.getDefaultState() != 1) {
				activity.showProgressDialog();

				// TreeMap keeps the request parameters sorted by key.
				Map<String, String> params = new TreeMap<String, String>();
				params.put("id", String.valueOf(bean.getId()));
				params.put("consumerId", String.valueOf(bean.getConsumerId()));
				params.put("defaultState", "1");

				amService.updateAddress(params, handler, idx);
				Log.d("TAG", "send..." + idx);
			}
		} else if(v.getId() == R.id.tvDele
				|| v.getId() == R.id.ivDele) {
			// The current default address cannot be deleted, and a toast is shown instead.
			if(bean.getDefaultState() != 1) {
				confirmDlg(context.getString(R.string.msg_confirm_delete2), bean);
			} else {
				activity.showToast(R.string.text_addr_select_info4);
			}
		} else if(v.getId() == R.id.tvEdit
				|| v.getId() == R.id.ivEdit) {
			// Province names and codes are passed as three-element arrays in province, city, area
			// order, alongside the other fields of the bean.
			Intent i = new Intent(context, EditDeliveryAddrActivity.class);
			i.putExtra("id", bean.getId());
			i.putExtra("name", bean.getName());
			i.putExtra("phone", bean.getPhone());
			i.putExtra("province", new String[]{bean.getProvince(), bean.getCity(), bean.getArea()});
			i.putExtra("provinceCode", new long[]{bean.getProvinceCode(), bean.getCityCode(), bean.getAreaCode()});
			i.putExtra("address", bean.getAddress());
			i.putExtra("defaultState", bean.getDefaultState());
			context.startActivity( i );
		}
		// Runs after every click, including those that only start a request or a dialog.
		this.notifyDataSetChanged();
	}

	/**
	 * Yes sends the delete request for bean and closes the dialog at once. The list is reloaded
	 * only when the handler receives DELE_ADDRESS_DATA_SUCCESS.
	 */
	private void confirmDlg(String text,final ConsumerAddressBean  bean) {
		// 自定义Dialog样式
		View view = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
		Button btnYes = (Button) view.findViewById(R.id.btnYes);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		TextView info = (TextView) view.findViewById(R.id.tvInfo);
		info.setText(text);
		final Dialog selectorDialog = new Dialog(context, R.style.selectorDialog);
		selectorDialog.setCancelable(true);
		selectorDialog.setContentView(view);
		selectorDialog.show();

		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showProgressDialog();

				Map<String, String> params = new TreeMap<String, String>();
				params.put("id", String.valueOf(bean.getId()));

				amService.deleteAddress(params, handler);
				selectorDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectorDialog.dismiss();
			}
		});
	}


	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that constructs the
	 * adaptor, so the replies are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// The progress dialog is closed first for every message type, including ones that fall
			// to default.
			activity.dismissProgressDialog();
			switch (msg.what) {
			case BaseService.GET_DATA_SUCCESS:
				// msg.obj must be the Integer row index that was handed to updateAddress.
				int idx = (Integer)msg.obj;
				setDefaultId(idx);
				Log.d("TAG", "sended ok...setDefaultId() idx="+idx);
				break;
			case BaseService.GET_DATA_FAILD: 
				activity.showToast(data.getString("msg"));
				break;
			case BaseService.DELE_ADDRESS_DATA_SUCCESS: 
				// After a delete, the activity reloads the whole list instead of the row being
				// removed locally.
				activity.loadRemoteData();
				break;
			case BaseService.NO_INTERNET:
				activity.showToast(data.getString("msg"));
				break;
			default:
				break;
			}
		}
	};
}
