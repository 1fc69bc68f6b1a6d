/*
 * Backs a ListView of system messages. The count and items come straight from the list given to
 * the constructor. getView inflates list_system_message_item only when no row is offered for
 * reuse. It caches the three text views in a ViewHolder kept as the view's tag, and on every call
 * it copies the message at that position into them.
 */
package calnoren.niustore.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.pojo.MessageBean;

/**
 * One row per system message: title, time and content.
 */
public class SystemMessageListAdaptor extends BaseAdapter {

	private Context context;
	/**
	 * The list is held by reference, so changes the caller makes to it are read on the next
	 * getCount or getItem.
	 */
	private List<MessageBean> dataList;

	public SystemMessageListAdaptor(Context context, List<MessageBean> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows are inserted or removed
		// ahead of a message.
		return position;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvContent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageBean message = getItem(position);
		ViewHolder viewHolder;
		// Inflating happens only when convertView is null. A reused row already carries its holder
		// in the tag, so findViewById is not repeated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_system_message_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(viewHolder);
		} else {
			// The tag is only ever set to a ViewHolder in the branch above, which makes this cast
			// hold for rows this adaptor created.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every call, so a reused row never keeps text from its
		// previous message.
		viewHolder.tvTitle.setText(message.getTitle());
		viewHolder.tvTime.setText(message.getCreateTime());
		viewHolder.tvContent.setText(message.getContent());
		return convertView;
	}
}
