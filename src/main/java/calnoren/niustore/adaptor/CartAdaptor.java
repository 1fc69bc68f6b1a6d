/*
 * Backs a shopping-cart list in which each row shows one CartGoods with its picture, name, remark,
 * unit price, an editable quantity, a subtotal and a delete button. MyTextWatcher reads the row
 * position from the NumberView tag, writes the new quantity and a recomputed total back into
 * dataList, and shows that total in the row. The isChanger flag is shared by every row. getView
 * sets it to true while it fills in values and back to false at the end, so the watcher only acts
 * on text changes made outside getView. Deleting goes through a confirmation dialog that removes
 * the entry from dataList and refreshes the list.
 */
package calnoren.niustore.adaptor;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.pojo.CartGoods;
import calnoren.niustore.view.NumberView;

public class CartAdaptor extends BaseAdapter {
	private List<CartGoods> dataList;
	private Context context;
	/**
	 * Holds the item of the row most recently bound in getView and is overwritten on every call,
	 * so it does not stay tied to any one row.
	 */
	CartGoods mCartGoods;
	
	boolean isChanger = true;//判断editext 是否被改变
	
	public CartAdaptor(Context context, List<CartGoods> dataList) {
		super();
		this.context = context;
		this.dataList = dataList;
	}
	
	public List<CartGoods> getDataList() {
		return dataList;
	}
	
	public void setDataList(List<CartGoods> dataList) {
		this.dataList = dataList;
	}
	
	public int getCount() {
		return dataList==null?0:dataList.size();
	}

	public CartGoods getItem(int position) {
		return dataList==null?null:dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView ivAd;
		TextView tvProductName;
		TextView tvRemark;
		TextView tvProductPrice;

		
		TextView tvProductTotle;
		TextView tvRemark2;
		NumberView etNumber;
		Button  btnDele;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a newly inflated row gets a watcher. A recycled row keeps the watcher bound to its
		// own NumberView and subtotal view, and that watcher finds the current position through
		// the tag set further down.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_cart_item, parent, false);
			viewHolder.ivAd = (ImageView) convertView.findViewById(R.id.ivAd);
			viewHolder.tvProductName = (TextView) convertView.findViewById(R.id.tvProductName);
			viewHolder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
			viewHolder.tvProductPrice = (TextView)convertView.findViewById(R.id.tvProductPrice);
			
			viewHolder.tvProductTotle=(TextView)convertView.findViewById(R.id.tvProductTotle);
			viewHolder.tvRemark2=(TextView)convertView.findViewById(R.id.tvRemark2);
			viewHolder.btnDele=(Button)convertView.findViewById(R.id.btnDele);
			
			viewHolder.etNumber=(NumberView)convertView.findViewById(R.id.etNumber);
			// 数量文字变化时写回商品，并刷新本行小计
			((TextView) viewHolder.etNumber.findViewById(R.id.tvNumber)).addTextChangedListener(new MyTextWatcher(viewHolder.etNumber, viewHolder.tvProductTotle));
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
	    mCartGoods = getItem(position);
	    // Without a picture URL, any pending Picasso load into this recycled ImageView is
	    // cancelled before the default image is set, so a late load for an earlier item cannot
	    // replace it.
	    if (mCartGoods.getPicture() != null && !mCartGoods.getPicture().equals("")) {
	        Picasso.with(context).load(mCartGoods.getPicture()).into(viewHolder.ivAd);
	    } else {
	        Picasso.with(context).cancelRequest(viewHolder.ivAd);
	        viewHolder.ivAd.setImageResource(R.drawable.default_banner);
	    }
		viewHolder.tvProductName.setText(mCartGoods.getName());
		viewHolder.tvRemark.setText(mCartGoods.getRemark());
		
		// The price is shown as the raw String, and MyTextWatcher parses this same value with
		// Double.parseDouble to compute the subtotal.
		viewHolder.tvProductPrice.setText(mCartGoods.getRealPrice());
		
		
		isChanger=true;//防止 设置监听内容时，内部调用text监听事件
		viewHolder.etNumber.setCurNumber(mCartGoods.getQuantity());

		// The tag is refreshed on every bind because recycled rows move between positions, and
		// MyTextWatcher uses it to index dataList.
		viewHolder.etNumber.setTag(position);
		
		viewHolder.tvProductTotle.setText(mCartGoods.getTotleAmount());
		viewHolder.tvRemark2.setText(mCartGoods.getRemark());
		
		viewHolder.btnDele.setTag(position);
		viewHolder.btnDele.setOnClickListener(clickListener);
		
		// The watcher is re-enabled only after every field is set, so the quantity set above does
		// not trigger a write-back.
		isChanger=false;
		return convertView;
	}
	
	
	
	
			
			
	/**
	 * One listener is shared by all delete buttons, and the position comes from the tag set in
	 * getView.
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Integer posi=(Integer)v.getTag();	
			confirmDlg(context.getString(R.string.msg_confirm_delete), posi);
		}
	};
	
	private void confirmDlg(String text,final int postion) {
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
				// The index is the one captured when the dialog opened. Removing it shifts later
				// items down by one, and notifyDataSetChanged rebinds the visible rows so their
				// tags match again.
				dataList.remove(postion);
		        notifyDataSetChanged();
		        selectorDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectorDialog.dismiss();
			}
		});

		    WindowManager m = ((WindowManager)context.getSystemService(context.WINDOW_SERVICE));  
		    Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度  
			WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
			// The window size is changed after show(). For example, a 1080 px wide display gives
			// (int)(1080 * 0.90) = 972 px, and alpha 0.8 makes the whole dialog slightly
			// see-through.
			lp.width = (int) (d.getWidth() * 0.90); // 宽度设置为屏幕的0.9
			lp.alpha = 0.8f; // 设置本身透明度

			selectorDialog.getWindow().setAttributes(lp); 
	}
	
	 
    /**
     * Bound once to a row's NumberView and subtotal TextView, it turns user edits of the quantity
     * text into updates of the matching CartGoods.
     */
    class MyTextWatcher implements TextWatcher{  

    	NumberView source;
    	TextView tagetView;
        public MyTextWatcher(NumberView source,TextView tagetView){  
            this.source=source;  
            this.tagetView=tagetView;
        }  
      
  
          
        public void beforeTextChanged(CharSequence s,int start,int count,int after){  
      
        }  
          
        public void onTextChanged(CharSequence s,int start,int before,int count){  
        }  
          
        public void afterTextChanged(Editable s) {  
        	if (!isChanger) {
				// Empty or blank text counts as quantity 0, which makes the stored and shown
				// subtotal 0.0.
				String strQuantity = s.toString().trim();
								if (strQuantity == null
										|| strQuantity.equals("")){ strQuantity = "0"; }
								CartGoods cart=dataList.get((Integer)source.getTag());
								
								cart.setQuantity(Integer.parseInt(strQuantity));
								double quantity=Double.parseDouble(strQuantity);

								// For example, quantity text "3" and real price "12.5" give 3.0 *
								// 12.5 = 37.5, which is stored and shown as "37.5" through
								// String.valueOf.
								double totle=quantity*Double.parseDouble(cart.getRealPrice()) ;
								String strTotle=String.valueOf(totle);

								cart.setTotleAmount(strTotle);

								tagetView.setText(strTotle);
							}

		}
    }  
}
