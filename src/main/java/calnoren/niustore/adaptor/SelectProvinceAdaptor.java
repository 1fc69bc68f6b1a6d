/*
 * Lists provinces, showing in red the one whose code matches preCode and the rest in grey. A touch
 * down on a row sets preCode to that row's code and calls notifyDataSetChanged, so the highlight
 * moves on the next redraw. The constructor without preCode starts with no row highlighted.
 */
package calnoren.niustore.adaptor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.pojo.ProvinceBean;

public class SelectProvinceAdaptor extends BaseAdapter {

	private Context context;
	private List<ProvinceBean> dataList;
	private Long preCode;

	public List<ProvinceBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<ProvinceBean> dataList) {
		this.dataList = dataList;
	}
	
	public SelectProvinceAdaptor(Context context, List<ProvinceBean> dataList,Long preCode) {
		this.context = context;
		this.dataList = dataList;
		this.preCode=preCode;
	}

	public SelectProvinceAdaptor(Context context, List<ProvinceBean> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.preCode=null;
	}
	
	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public ProvinceBean getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		TextView  name;
	}

	/**
	 * Shared fields reassigned on each getView; they hold the last bound row.
	 */
	ViewHolder viewHolder;
	ProvinceBean mProvinceBean;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.select_province_item,
						parent, false);
				viewHolder.name = (TextView) convertView.findViewById(R.id.tv_label);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			mProvinceBean=getItem(position);
			viewHolder.name.setText(mProvinceBean.getName());
			// The touch listener reads this tag back from the row's first child, so the layout's
			// root must be a LinearLayout whose first child is this TextView.
			viewHolder.name.setTag(position);
			
			convertView.setOnTouchListener(new OnTouchListener() {
				float x;
				float y;
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						LinearLayout row = (LinearLayout) v;
						TextView tv=(TextView)row.getChildAt(0);
						int posi=(Integer)tv.getTag();
						preCode=dataList.get(posi).getCode();
						notifyDataSetChanged();
					}
					// Returning false leaves the touch unconsumed, so it still goes on to the
					// row's normal handling.
					return false;
				}
			});
			// The comparison is on the long value, and a null preCode matches no row.
			if(preCode!=null&&mProvinceBean.getCode()==preCode.longValue()){
				viewHolder.name.setTextColor(Color.RED);
			}
			else{
				viewHolder.name.setTextColor(Color.parseColor("#9b9b9b"));
			}
		return convertView;
	}
}
