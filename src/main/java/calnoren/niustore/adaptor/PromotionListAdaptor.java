/*
 * Backs a ListView of promotions. The count and items come straight from the list handed to the
 * constructor. getView inflates list_promotion_item only when no recycled row is offered, and
 * keeps the row's three child views in a ViewHolder stored as the view's tag. Each call then
 * refills those views from the promotion at that position. The picture is loaded with Picasso, or
 * the default banner is used instead.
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
import calnoren.niustore.pojo.Promotion;

/**
 * One row per promotion: its picture, name and period. Row clicks are handled by the list's
 * item click listener.
 */
public class PromotionListAdaptor extends BaseAdapter {

	/**
	 * The context is used for inflating rows, for Picasso and for string formatting, so it must
	 * outlive the list that shows these rows.
	 */
	private Context context;
	/**
	 * The constructor stores the caller's list by reference, so later changes the caller makes to
	 * it show up in getCount and getItem.
	 */
	private List<Promotion> dataList;

	public PromotionListAdaptor(Context context, List<Promotion> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Promotion getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so the id follows the row's place in the list rather than
		// the promotion itself.
		return position;
	}

	private class ViewHolder {
		ImageView ivPicture;
		TextView tvName;
		TextView tvDate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Promotion promotion = getItem(position);
		ViewHolder viewHolder;
		// A null convertView means there is no row to reuse. A new row is inflated with
		// attachToRoot false because the ListView attaches it itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_promotion_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Null and empty picture strings both take the fallback branch.
		if (promotion.getPicture() != null && !promotion.getPicture().equals("")) {
			Picasso.with(context).load(promotion.getPicture()).into(viewHolder.ivPicture);
		} else {
			// On a recycled row, a Picasso load started for an earlier promotion could still
			// finish and overwrite the default banner, so it is cancelled first.
			Picasso.with(context).cancelRequest(viewHolder.ivPicture);
			viewHolder.ivPicture.setImageResource(R.drawable.default_banner);
		}
		viewHolder.tvName.setText(promotion.getName());
		// text_promotion_period receives the start date and the end date as two format arguments,
		// in that order.
		viewHolder.tvDate.setText(context.getString(R.string.text_promotion_period,
				promotion.getStDate(), promotion.getEdDate()));
		return convertView;
	}
}
