/*
 * Backs a goods list whose rows show a picture, a type flag, the name, the price per unit, a
 * struck-through original price, promotion tags, points and an add-to-cart button. One onClick
 * serves both the picture and the cart button, and it picks the Goods through the position tag set
 * in getView. Tapping the picture opens GoodsDetailActivity with the goods id as a string extra.
 * Tapping the cart button puts the Goods into AppCache's tmpGoods and starts PutsCartActivity.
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

public class GoodsListAdaptor extends BaseAdapter implements View.OnClickListener {
	private List<Goods> dataList;
	private String giftInfoStr;
	private Context context;
	/**
	 * Holds the holder of the row bound last, because it is reassigned on every getView call.
	 */
	ViewHolder viewHolder;
	/**
	 * One WRAP_CONTENT LayoutParams is shared by every promotion tag added to any row.
	 */
	private android.view.ViewGroup.LayoutParams param = null;

	public GoodsListAdaptor(Context context, List<Goods> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
		giftInfoStr = context.getResources().getString(R.string.text_promotion_format);
		param = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public List<Goods> getDataList() {
		return dataList;
	}

	public void setDataList(List<Goods> dataList) {
		this.dataList = dataList;
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Goods getItem(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView ivAd;
		TextView tvProductName;
		TextView tvProductPrice;
		TextView tvOldPrice;
		TextView tvPoint;
		ImageView ivAddCart;
		ViewGroup rlGift;
		ImageView imgFlag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Goods goods = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_goods_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivAd = (ImageView) convertView.findViewById(R.id.ivAd);
			viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
			viewHolder.tvProductPrice = (TextView) convertView.findViewById(R.id.tvProductPrice);
			viewHolder.tvOldPrice = (TextView) convertView.findViewById(R.id.tvOldPrice);
			viewHolder.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线并清除抗锯齿
			viewHolder.ivAddCart = (ImageView) convertView.findViewById(R.id.ivAddCart);
			viewHolder.tvPoint = (TextView) convertView.findViewById(R.id.tvPoint);
			viewHolder.rlGift = (ViewGroup) convertView.findViewById(R.id.rlGift);
			viewHolder.imgFlag = (ImageView) convertView.findViewById(R.id.imgFlag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The picture is loaded only when the URL is non-null and non-empty. Otherwise the default
		// picture is put back, so a recycled row does not keep the previous goods' picture.
		if (goods.getPicture() != null && !goods.getPicture().equals("")) {
			Picasso.with(context).load(goods.getPicture()).into(viewHolder.ivAd);
		} else {
			Picasso.with(context).cancelRequest(viewHolder.ivAd);
			viewHolder.ivAd.setImageResource(R.drawable.default_banner);
		}
		// Type 0 hides the flag, while 1 and 2 choose their images. Any other nonzero type shows
		// the flag without setting an image, so the view keeps whatever drawable it already had.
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
		viewHolder.ivAd.setOnClickListener(this);
		viewHolder.ivAd.setTag(position);
		viewHolder.tvProductName.setText(goods.getName());
		// 设置商品价格
		String strPrice = Utils.getFormatMoney(context, goods.getRealPrice());
		// Builds the formatted real price, a slash and the unit name into one label.
		String productAmountUnit = strPrice + "/" + goods.getUnitName();
		viewHolder.tvProductPrice.setText(productAmountUnit);
		// 设置商品原价，没有特价则隐藏
		strPrice = Utils.getFormatMoney(context, goods.getOrigPrice());
		viewHolder.tvOldPrice.setText(strPrice);
		// The original price is always set but is shown only when specialId is nonzero; null and 0
		// both hide it.
		if (goods.getSpecialId() == null || goods.getSpecialId() == 0) {
			viewHolder.tvOldPrice.setVisibility(View.GONE);
		} else {
			viewHolder.tvOldPrice.setVisibility(View.VISIBLE);
		}
		// 设置商品赠品标签列表
		viewHolder.rlGift.removeAllViews();
		// Tags are rebuilt on every bind after removeAllViews clears the previous item's tags.
		// Only promotions of type "01" produce a tag, and getPromotionList must not return null
		// because size() is called on it.
		for (int i = 0; i < goods.getPromotionList().size(); i++) {
			Promotion obj = goods.getPromotionList().get(i);
			String type = obj.getType();
			if ("01".equals(type)) {
				TextView tvItem = new TextView(context);
				tvItem.setText(obj.getTips());
				tvItem.setTextColor(Color.parseColor("#ffffff"));
				tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				tvItem.setBackgroundResource(R.drawable.promotion_present_back_shape);
				// The padding is 3 dp on the sides and 1 dp at the top and bottom, converted to
				// pixels by Utils.dip2px.
				tvItem.setPadding(Utils.dip2px(context, 3), Utils.dip2px(context, 1), Utils.dip2px(context, 3), Utils.dip2px(context, 1));
				viewHolder.rlGift.addView(tvItem, param);
			}
		}
		// 设置积分
		if (goods.getIntegral() == null || goods.getIntegral() == 0) {
			// INVISIBLE, unlike GONE, keeps the points view's space, so rows with and without
			// points keep the same layout.
			viewHolder.tvPoint.setVisibility(View.INVISIBLE);

		} else {
			viewHolder.tvPoint.setVisibility(View.VISIBLE);
			viewHolder.tvPoint.setText(context.getString(R.string.promotion_integral_lable, goods.getIntegral()));
		}

		viewHolder.ivAddCart.setTag(position);
		viewHolder.ivAddCart.setOnClickListener(this);

		return convertView;
	}

	
	public void onClick(View v) {
		if (v.getId() == R.id.ivAddCart) {
			int posi = (Integer) v.getTag();
			Intent i = new Intent(context, PutsCartActivity.class);
			// The chosen Goods is handed over through the AppCache singleton's tmpGoods field
			// rather than as an intent extra.
			AppCache.getInstance().tmpGoods = dataList.get(posi);
			context.startActivity(i);
		} else if (v.getId() == R.id.ivAd) {
			int posi = (Integer) v.getTag();
			Long id = dataList.get(posi).getId();
			Intent i = new Intent(context, GoodsDetailActivity.class);
			// The id is sent as a String, so a null id becomes the text "null".
			i.putExtra("id", "" + id);
			context.startActivity(i);
		}
	}
}
