/*
 * Backs the home page goods list, drawing each goods item as one row. Each row shows the picture,
 * the name, the real price per unit, the original price struck through, a corner flag, gift
 * promotion tags and points. Row views are reused through a ViewHolder kept in the row's tag. The
 * picture and the add-to-cart icon carry the row position as their tag, and the adapter itself
 * handles their clicks. A cart tap hands the goods over through AppCache and opens
 * PutsCartActivity; a picture tap opens GoodsDetailActivity for that goods id.
 */
package calnoren.niustore.adaptor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.ui.GoodsDetailActivity;
import calnoren.niustore.ui.PutsCartActivity;
import calnoren.niustore.view.FlowViewGroup;

public class HomePageListAdaptor extends BaseAdapter implements View.OnClickListener{

	private Context context;

	private List<Goods> dataList;

	/**
	 * Shared holder field: each getView call overwrites it with the holder of the row being bound.
	 */
	ViewHolder viewHolder;
	
	/**
	 * One wrap-content LayoutParams instance, built in the constructor and reused for every
	 * promotion tag added to any row.
	 */
	private ViewGroup.LayoutParams param = null;
	
	private String giftInfoStr;

	public List<Goods> getDataList() {
		return dataList;
	}

	public void setDataList(List<Goods> dataList) {
		this.dataList = dataList;
	}

	public HomePageListAdaptor(Context context, List<Goods> dataList) {
		this.context = context;
		this.dataList = dataList;
		giftInfoStr = context.getResources().getString(R.string.text_promotion_format);
		param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Goods goods = getItem(position);

		if (convertView == null) {
			// Passing false leaves attaching the row to the list view itself; the parent is only
			// used to resolve the layout's size attributes.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_home_goods_list_item, parent, false);

			viewHolder = new ViewHolder();
			
			viewHolder.ivAd = (ImageView) convertView.findViewById(R.id.ivAd);

			viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);

			viewHolder.tvProductPrice = (TextView) convertView.findViewById(R.id.tvProductPrice);
			viewHolder.tvOldPrice = (TextView) convertView.findViewById(R.id.tvOldPrice);
			// The strike-through is set only when the view is first built, because the paint flag
			// stays on the TextView when the row is recycled.
			viewHolder.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
			
			viewHolder.ivAddCart = (ImageView) convertView.findViewById(R.id.ivAddCart);
			viewHolder.tvPoint = (TextView) convertView.findViewById(R.id.tvPoint);
			
			viewHolder.rlGift = (FlowViewGroup) convertView.findViewById(R.id.rlGift);
			viewHolder.imgFlag = (ImageView) convertView.findViewById(R.id.imgFlag);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The picture is loaded only when it has a non-empty URL; otherwise the default picture is
		// put back and a pending load for the earlier row is cancelled.
		if(goods.getPicture()!=null && !goods.getPicture().equals("")){
			Picasso.with(context).load(goods.getPicture()).into(viewHolder.ivAd);
		}else{
			Picasso.with(context).cancelRequest(viewHolder.ivAd);
			viewHolder.ivAd.setImageResource(R.drawable.default_banner);
		}
		
		//根据商品类型显示角标，0不显示
		if(goods.getGoodsType() == 0){
			viewHolder.imgFlag.setVisibility(View.GONE);
		}else{
			viewHolder.imgFlag.setVisibility(View.VISIBLE);
			if(goods.getGoodsType() == 1){
				viewHolder.imgFlag.setImageResource(R.drawable.buysell_flag);
			}else if(goods.getGoodsType() == 2){
				viewHolder.imgFlag.setImageResource(R.drawable.special_flag);
			}
		}

		// The position is tagged again on every bind, because a recycled view may still carry the
		// position of the goods it showed before; onClick reads this tag.
		viewHolder.ivAd.setOnClickListener(this);
		viewHolder.ivAd.setTag(position);

		viewHolder.tvProductName.setText(goods.getName());
		String strPrice=Utils.getFormatMoney(context, goods.getRealPrice());
        // The price label is the formatted real price, a slash, then the unit name.
        String productAmountUnit = strPrice +"/"+goods.getUnitName();
		viewHolder.tvProductPrice.setText(productAmountUnit);
		
		strPrice= Utils.getFormatMoney(context, goods.getOrigPrice());
		viewHolder.tvOldPrice.setText(strPrice);
		
		// The struck-through original price shows only when the special id is non-null and
		// nonzero; otherwise it is removed from the layout.
		if(goods.getSpecialId()!=null && goods.getSpecialId() != 0){
			viewHolder.tvOldPrice.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tvOldPrice.setVisibility(View.GONE);
		}
		
		// The recycled FlowViewGroup still holds the tags of the previous goods, so it is emptied
		// before new tags are added.
		viewHolder.rlGift.removeAllViews();
		for(int i=0;i<goods.getPromotionList().size();i++){
			Promotion obj = goods.getPromotionList().get(i);
			String type = obj.getType();
			// Only promotions of type "01" get a tag. For example, types "01", "02", "01" give two
			// white 12sp tags, added in list order.
			if("01".equals(type)){
				TextView tvItem = new TextView(context);
				tvItem.setText(obj.getTips());
				tvItem.setTextColor(Color.parseColor("#ffffff"));
				tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tvItem.setBackgroundResource(R.drawable.promotion_present_back_shape);
				// Padding is 3dp on the left and right and 1dp on the top and bottom, converted to
				// pixels for this device.
				tvItem.setPadding(Utils.dip2px(context, 3f), Utils.dip2px(context, 1f), Utils.dip2px(context, 3f), Utils.dip2px(context, 1f));
				viewHolder.rlGift.addView(tvItem,param);
			}
		}
		
		if(goods.getIntegral()!=null && goods.getIntegral()!=0){
			viewHolder.tvPoint.setVisibility(View.VISIBLE);
			viewHolder.tvPoint.setText(context.getString(R.string.promotion_integral_lable, goods.getIntegral()));
		}else{
			// INVISIBLE rather than GONE keeps the points label's space, so rows with and without
			// points keep the same layout.
			viewHolder.tvPoint.setVisibility(View.INVISIBLE);
		}

		viewHolder.ivAddCart.setTag(position);
		viewHolder.ivAddCart.setOnClickListener(this);

		return convertView;
	}

	private class ViewHolder {
		ImageView ivAd;

		TextView tvProductName;

		TextView tvProductPrice;
		TextView tvOldPrice;

		ImageView ivAddCart;
		TextView tvPoint;
		
		FlowViewGroup rlGift;
		ImageView imgFlag;
	}

	@Override
	public void onClick(View v) {
		// Both click targets carry an Integer position tag set in getView, which indexes dataList
		// directly.
		if(v.getId()==R.id.ivAddCart){
			
			int posi=(Integer) v.getTag();
			
			Intent i = new Intent(context,PutsCartActivity.class);
			// The selected goods travels through the shared AppCache field tmpGoods, not as an
			// intent extra. It must be set before the activity starts.
			AppCache.getInstance().tmpGoods = dataList.get(posi);
			context.startActivity(i);
			
		}else if(v.getId()==R.id.ivAd){
			int posi=(Integer) v.getTag();
			
			Long id = this.dataList.get(posi).getId();
			Intent i = new Intent(context,GoodsDetailActivity.class);
			// The goods id is sent as a String extra under "id".
			i.putExtra("id", String.valueOf(id));
			context.startActivity(i);
		}
		
	}


}
