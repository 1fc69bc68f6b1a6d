/*
 * Shows promotion goods rows with a quantity picker whose changes update that goods' row total and
 * quantity and report the whole list back to the hosting activity. getView binds the ViewHolder,
 * picture, flag icon, prices, points and a tip label, and stores the unit price and row position
 * as tags on the NumberView. The single numberExecuteEvent reads those tags back when a count
 * changes, so it needs no per-row state of its own. The context must be a
 * PromotionDetailListActivity, since that listener casts it to call setTotle. A non-null type
 * passed to the constructor decides the flag icon for every row in place of each goods' own type.
 */
package calnoren.niustore.adaptor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.commons.StringUtils;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.ui.GoodsDetailActivity;
import calnoren.niustore.ui.PromotionDetailListActivity;
import calnoren.niustore.view.FlowViewGroup;
import calnoren.niustore.view.NumberView;
import calnoren.niustore.view.NumberView.NumberExecuteEvent;

public class PromotionGoodsListAdaptor extends BaseAdapter implements
		OnClickListener {

	private Context context;
	private List<Goods> dataList;
	private String type;
	private String tipInfo;
	private static int column=3;//赠品一行排列个数

	public List<Goods> getDataList() {
		return dataList;
	}

	public void setDataList(List<Goods> dataList) {
		this.dataList = dataList;
	}

	public PromotionGoodsListAdaptor(Context context, List<Goods> dataList,
			String type, String tips) {
		this.context = context;
		this.dataList = dataList;
		this.tipInfo = tips;
		this.type=type;
		// The format string and layout params are built once and reused for every row; param is
		// used when adding the tip label to the gift area.
		giftInfoStr = context.getResources().getString(
				R.string.text_promotion_format);
		param=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Goods getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String giftInfoStr;
	private LayoutParams param;
	
	private class ViewHolder {
		ImageView ivAd;
		TextView tvProductName;
		TextView tvProductPrice;
		TextView tvOriginPrice;
		TextView tvRowTotle;
		TextView tvPoint;
		NumberView nvNumber;
		ImageView imgFlag;
		FlowViewGroup rlGift;
	}

	/**
	 * Holds the holder of the last row bound; getView reassigns it before each use.
	 */
	ViewHolder viewHolder;
	
	/**
	 * One listener serves all rows and tells them apart only by the tags set in getView, so those
	 * tags must be rewritten on every bind, recycled views included.
	 */
	NumberExecuteEvent numberExecuteEvent= 
			new NumberExecuteEvent() {
				
				@Override
				public void onNumberChanger(View v) {
					String price =(String)v.getTag(R.id.price_id);
					int position = (Integer)v.getTag(R.id.postion_id);
					// With an empty or null unit price nothing changes, not even the stored
					// quantity.
					if(price!=null&&!"".equals(price)){
						NumberView nv=(NumberView)v;
						// The raw result of Utils.bigDecimaMultiplyForStr on price and count is
						// stored on the goods; only the copy passed through Utils.getFormatMoney
						// is shown in the row.
						String rowTotle = Utils.bigDecimaMultiplyForStr(price,
								String.valueOf(nv.getCurNumber()));
						dataList.get(position).setTotleAmount(rowTotle);
						rowTotle=Utils.getFormatMoney(context, rowTotle);
						if(nv.getResultTextView()!=null){
							nv.getResultTextView().setText(rowTotle);
						}
						// The quantity is stored before setTotle so the activity receives the list
						// with both the new count and the new total.
						dataList.get(position).setQuantity(nv.getCurNumber());
						((PromotionDetailListActivity)context).setTotle(dataList);
					}
				}
			};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Goods goods = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_promotion_goods_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivAd = (ImageView) convertView.findViewById(R.id.ivAd);
			viewHolder.imgFlag = (ImageView) convertView
					.findViewById(R.id.imgFlag);
			viewHolder.tvProductName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			viewHolder.tvProductPrice = (TextView) convertView
					.findViewById(R.id.tvProductPrice);
			viewHolder.tvRowTotle = (TextView) convertView
					.findViewById(R.id.tvRowTotle);
			viewHolder.tvPoint = (TextView) convertView
					.findViewById(R.id.tvPoint);
			viewHolder.nvNumber = (NumberView) convertView.findViewById(R.id.nvNumber);
			viewHolder.rlGift = (FlowViewGroup) convertView
					.findViewById(R.id.rlGift);
			
			viewHolder.tvOriginPrice=(TextView)convertView
					.findViewById(R.id.tvOriginPrice);
			// Strike-through is set once at inflation, because the flag stays on the recycled
			// view's Paint.
			viewHolder.tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With an empty picture URL no load starts; a pending load is cancelled and the default
		// picture put back, so a recycled row does not show the goods it showed before.
		if (StringUtils.isNotEmpty(goods.getPicture())) {
			Picasso.with(context).load(goods.getPicture())
					.into(viewHolder.ivAd);
		} else {
			Picasso.with(context).cancelRequest(viewHolder.ivAd);
			viewHolder.ivAd.setImageResource(R.drawable.default_banner);
		}

		// The goods id travels as a string tag so the click handler can read it from the clicked
		// view.
		viewHolder.ivAd.setTag(String.valueOf(goods.getId()));
		viewHolder.ivAd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String id = (String) v.getTag();
				intent.putExtra("id",id);
				intent.setClass(context, GoodsDetailActivity.class);
				context.startActivity(intent);
			}
		});
		// Type "02" shows special_flag and "01" shows buysell_flag; any other non-null type hides
		// the flag. With no type, goodsType 0 hides it, 1 and 2 pick the icons, and other values
		// show the flag with the image the view already held.
		if (type != null) {
			viewHolder.imgFlag.setVisibility(View.VISIBLE);
			if (type.equals("02")) {
				viewHolder.imgFlag.setImageResource(R.drawable.special_flag);
			} else if (type.equals("01")) {
				viewHolder.imgFlag.setImageResource(R.drawable.buysell_flag);
			}
			else {
				viewHolder.imgFlag.setVisibility(View.GONE);
			}
		} else {
			if (goods.getGoodsType() == 0) {
				viewHolder.imgFlag.setVisibility(View.GONE);
			} else {
				viewHolder.imgFlag.setVisibility(View.VISIBLE);
				if (goods.getGoodsType() == 1) {
					viewHolder.imgFlag.setImageResource(R.drawable.buysell_flag);
				} else if (goods.getGoodsType() == 2) {
					viewHolder.imgFlag.setImageResource(R.drawable.special_flag);
				}
			}
		}

		viewHolder.tvProductName.setText(goods.getName());
		String productAmountUnit = Utils.getFormatMoney(context, goods.getRealPrice())
				+ "/" + goods.getUnitName();

		viewHolder.tvProductPrice.setText(productAmountUnit);
		if(goods.getIntegral()==null||goods.getIntegral()==0){
			// INVISIBLE rather than GONE, so the row keeps the points view's space.
			viewHolder.tvPoint.setVisibility(View.INVISIBLE);
		}
		else{
			viewHolder.tvPoint.setVisibility(View.VISIBLE);
			viewHolder.tvPoint.setText(context.getString(R.string.promotion_integral_lable, goods.getIntegral()));
		}
		viewHolder.tvRowTotle.setText(Utils.getFormatMoney(context, goods.getTotleAmount()));
		// A null quantity shows as 0 in the picker.
		viewHolder.nvNumber.setCurNumber(goods.getQuantity()==null?0:goods.getQuantity());
		// Rewritten on each bind because a recycled NumberView may still carry another row's price
		// and position.
		viewHolder.nvNumber.setTag(R.id.price_id, goods.getRealPrice());
		viewHolder.nvNumber.setTag(R.id.postion_id, position);
		viewHolder.nvNumber.setResultTextView(viewHolder.tvRowTotle);
		
		viewHolder.nvNumber.setNumberExecuteEvent(numberExecuteEvent);
		// The struck-through original price is shown only for goods with a non-null, non-zero
		// specialId.
		if(goods.getSpecialId()!=null&&goods.getSpecialId()!=0){
			viewHolder.tvOriginPrice.setText(Utils.getFormatMoney(context, goods.getOrigPrice()));
			viewHolder.tvOriginPrice.setVisibility(View.VISIBLE);
		}
		else{
			viewHolder.tvOriginPrice.setVisibility(View.GONE);
		}
		
		// Emptied on each bind so tip labels do not pile up on recycled rows.
		viewHolder.rlGift.removeAllViews();
		
		// One white 12sp label with the tip text is added when tipInfo is non-empty, padded 3dp
		// sideways and 1dp vertically via Utils.dip2px.
		if(tipInfo!=null&&!"".equals(tipInfo)){
			TextView tvItem=new TextView(context);
			tvItem.setText(tipInfo);
			tvItem.setTextColor(Color.parseColor("#ffffff"));
			tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tvItem.setBackgroundResource(R.drawable.promotion_present_back_shape);
			tvItem.setPadding(Utils.dip2px(context, 3), Utils.dip2px(context, 1), Utils.dip2px(context, 3), Utils.dip2px(context, 1));
			viewHolder.rlGift.addView(tvItem, param);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
	}
}
