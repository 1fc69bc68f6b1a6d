/*
 * Lets the user share out a limited number of gifts, maxPresentNum, among present goods, each row
 * with a CircleNumberView count. Counts live in each item's tmpQuantity. When one changes, the
 * listener caps it against the sum of the other items, stores it and calls notifyDataSetChanged,
 * so every row redraws its limits and button states. getSelectedNum(p) sums all items but p and
 * getSelectedNum() sums all of them.
 */
package calnoren.niustore.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.pojo.PresentGoods;
import calnoren.niustore.view.CircleNumberView;
import calnoren.niustore.view.CircleNumberView.NumberExecuteEvent;

public class SelectGiftAdapter extends BaseAdapter {

	private Context mContext;
	private List<PresentGoods> mList;
	private int maxPresentNum;
	private int curNum;

	public SelectGiftAdapter(List<PresentGoods> list,
			Context context,int presentNum) {
		mList = list;
		mContext = context;
		maxPresentNum=presentNum;
		// curNum stays 0 and nothing here changes it, so each row's maximum is maxPresentNum.
		curNum=0;

	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size(); 
	}

	@Override
	public Object getItem(int position) {
		// An empty list returns null instead of letting get throw; a position beyond the size of a
		// non-empty list still throws.
		return mList == null || mList.isEmpty() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView ivPicture;
		TextView tvNamed;
		CircleNumberView circleNumberView;
	}
	
	PresentGoods obj;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		obj=(PresentGoods) getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_simple_item, parent, false);
			viewHolder.ivPicture = (ImageView) convertView
					.findViewById(R.id.ivPic);
			viewHolder.tvNamed = (TextView) convertView
					.findViewById(R.id.tvName);
			viewHolder.circleNumberView = (CircleNumberView) convertView
					.findViewById(R.id.circleNumberView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// No image load starts when the URL is null.
		if (viewHolder.ivPicture != null && obj.getUrl() != null) {
			Picasso.with(mContext).load(obj.getUrl()).into(viewHolder.ivPicture);

		}
		viewHolder.tvNamed.setText(obj.getName());
		// The position tag is how the listener, created per bind, finds its item in mList.
		viewHolder.circleNumberView.setTag(position);
		viewHolder.circleNumberView.setMinValue(0);
		viewHolder.circleNumberView.setMaxValue(maxPresentNum-curNum);
		viewHolder.circleNumberView.setCurNumber(obj.getTmpQuantity());
		viewHolder.circleNumberView.setNumberExecuteEvent(new NumberExecuteEvent() {

			@Override
			public void onNumberChanger(View v) {
				int p=(Integer) v.getTag();
				CircleNumberView cnView=(CircleNumberView)v;
				int selectedNum=getSelectedNum(p);
				int itemNum=cnView.getCurNumber();
				// Example: maximum 5, other items hold 3, this one set to 4: num is -2, so this
				// item is cut to 2 and the total is exactly 5.
				int num=maxPresentNum-selectedNum-itemNum;
				
				// cap this item so the total never exceeds maxPresentNum
				if(num<0){
					itemNum=maxPresentNum-selectedNum;		
				}
				cnView.setCurNumber(itemNum);
				mList.get(p).setTmpQuantity(itemNum);	
				// Redrawing every row is what greys the add buttons elsewhere once the total
				// reaches the maximum.
				notifyDataSetChanged();
			}
		});

		setIconImage(viewHolder.circleNumberView, obj.getTmpQuantity());

		return convertView;
	}

	/**
	 * The subtract button is grey at zero; the add button is grey on every row once all items
	 * together reach maxPresentNum.
	 */
	public void setIconImage(CircleNumberView circleNumberView, int curItemNum) {

		if (curItemNum == 0) {
			circleNumberView.setSubButtonImageGray();
		} else {
			circleNumberView.setSubButtonImage();
		}
		if (getSelectedNum() == maxPresentNum) {
			circleNumberView.setAddButtonImageGray();
		} else {
			circleNumberView.setAddButtonImage();
		}
	}

	private int getSelectedNum(int p) {
		int result = 0;
		for (int i = 0; i < mList.size(); i++) {

			if (p != i) {
				PresentGoods obj = mList.get(i);
				result += obj.getTmpQuantity();
			}

		}
		return result;
	}

	private int getSelectedNum() {
		int result = 0;
		for (int i = 0; i < mList.size(); i++) {
			PresentGoods obj = mList.get(i);
			result += obj.getTmpQuantity();
		}
		return result;

	}

}
