/*
 * Shows a paged list of goods that can be bought with points, under an ad banner header, and
 * submits a one-item points order for a chosen goods. The goods, ads and consumer services all
 * report back to the single MyHandler by message code, and it updates the list, the points total,
 * the banner or a dialog. onCreate builds the views, requests page 1 and requests the ads. Every
 * onResume reloads the consumer (points and addresses) and re-arms isFirst. Pulling up from the
 * bottom asks for the next page after a 500 ms delay.
 */
package calnoren.niustore.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.IntegralAdaptor;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.AdBean;
import calnoren.niustore.pojo.ConsumerAddressBean;
import calnoren.niustore.pojo.IntegralGoods;
import calnoren.niustore.pojo.IntegralReqEntry;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.ADService;
import calnoren.niustore.service.AddressManageService;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.IntegralMallService;

public class IntegralMallActivity extends BaseActivity implements View.OnClickListener ,SwipyRefreshLayout.OnRefreshListener{
	
	/**
	 * Next page number to request. It advances only when a non-empty page arrives, so after a
	 * failure or an empty page the next pull asks for the same page again; after pages 1 and 2
	 * load it holds 3.
	 */
	private int page = 1;
	/**
	 * Sent as "rows", the page size asked of the server.
	 */
	private final int MAX_PAGE_RECORDS = 10;

	private ListView listView;
	private SwipyRefreshLayout swipyrefreshlayout;
	private IntegralMallService service;
	private AddressManageService amService;
	/**
	 * Filled by GET_CONSUMER_DATA_SUCCESS and null until then. While null, doSubmit skips the
	 * points check and falls through to the no-address dialog.
	 */
	private UserBean userBean;//会员对象
	/**
	 * The adapter is built on this same list, and every loaded page is appended to it.
	 */
	private List<IntegralGoods> integralGoodsList;//商品列表
	private IntegralAdaptor adapter;
	private MyHandler myHandler = null;
	private View backUp;
	private boolean onRefreshing;
	private TextView tvTotleIntegral;
	private boolean isFirst;
	/**
	 * Built with myHandler, so ad results arrive in the same handleMessage as the list and order
	 * results.
	 */
	ADService adService = null;
	/**
	 * 自定义轮播图的资源
	 */
	List<String> bannerImages;
	/**
	 * Set only by the ad success message. adsResponse treats null or empty as no ads.
	 */
	List<AdBean> adBeanList;
	/**
	 * Holds the last success dialog, so the delayed MSG_TIME_UP can dismiss it.
	 */
	Dialog selectorDialog = null;
	Banner bannerView =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_integral_mall);
		super.onCreate(savedInstanceState);
		
		// Both services must exist before initView, because initView already calls loadRemoteData,
		// which uses service.
		service = IntegralMallService.getInstance(this);
		amService = AddressManageService.getInstance(this);
		myHandler = new MyHandler();
		// myHandler is created first so the ad service can post its results to it.
		adService=ADService.getInstance(this, myHandler);
		
		initView();
		
		//广告请求
		adsRequest();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first start and on every return from another screen, such as address
		// management, so the points total and addresses are fetched fresh.
		isFirst=true;
		loadAddressData();
	}
	
	public void  loadAddressData(){
		Map<String, String> params = new TreeMap<String, String>();
		// The answer comes back as GET_CONSUMER_DATA_SUCCESS and replaces userBean.
		amService.getConsumerFromServerData(params, myHandler);
	}
	
	
	private void initView(){
		swipyrefreshlayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
		swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
		swipyrefreshlayout.setOnRefreshListener(this);
		// Paging restarts at 1 whenever the views are built.
		page = 1;
		onRefreshing = false;
		
		backUp = (ImageView) findViewById(R.id.ivBack);
		backUp.setOnClickListener(this);
		TextView tvExchange = (TextView) findViewById(R.id.tvExchange);
		tvExchange.setOnClickListener(this);
		
		tvTotleIntegral = (TextView) findViewById(R.id.tvTotleIntegral);
		
		listView = (ListView) findViewById(R.id.listview);
		
		//轮播图
		View head= LayoutInflater.from(this).inflate(R.layout.activity_integral_head, listView,false);
		bannerView = (Banner) head.findViewById(R.id.banner);
		// The banner takes the full screen width and the height from Utils.getBannerHeight.
		LinearLayout.LayoutParams v_params = new LinearLayout.LayoutParams(Utils.getScreenWidth(this),Utils.getBannerHeight(this));
		bannerView.setLayoutParams(v_params);
		bannerView.setImageLoader(new GlideImageLoader());
		// The header is added before setAdapter, as ListView needs on older platform levels. It
		// also counts in getCount and in item positions.
		listView.addHeaderView(head);
		
		
		integralGoodsList = new ArrayList<IntegralGoods>();
		adapter = new IntegralAdaptor(this, integralGoodsList);
		listView.setAdapter(adapter);
		integralGoodsList.clear();
		
		// First page request; the result arrives in MyHandler as GET_DATA_SUCCESS.
		loadRemoteData();
	}
	
	private void loadedRemoteData(List<IntegralGoods> goodsList){
		swipyrefreshlayout.setRefreshing(false);
		if (goodsList!=null && goodsList.size() > 0) {
			page++;
			
			integralGoodsList.addAll(goodsList);
			// isFirst is set again on every onResume, so the first page after it hands the list to
			// the adapter and refreshes it; later pages refresh it and scroll to the end of the list.
			if(isFirst){
				adapter.setDataList(integralGoodsList);
				adapter.notifyDataSetChanged();
				isFirst=false;
			}else {
				adapter.notifyDataSetChanged();
				// getCount includes the header row, so this selects past the last goods row and
				// the list lands on its newest items.
				listView.setSelection(listView.getCount());
			}
			
		}
	}

	private void loadRemoteData(){
		Map<String, String> params = new TreeMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(MAX_PAGE_RECORDS));
		service.getIntGoodsList(params, myHandler);
	}
	private void adsRequest(){
		Map<String, String> params = new TreeMap<String, String>();
		// Asks the ad service for one ad location; the result arrives as GET_HOME_AD_DATA_SUCCESS
		// or GET_HOME_AD_DATA_PARSE_FAILD.
		params.put("location", "02");
		adService.getBrandServerData(params);
		
	}
	/**
	 * Turns adBeanList into image URLs for the banner. With no ads it uses a single empty URL, so
	 * the banner still shows one slide, which GlideImageLoader fills with the default drawable.
	 */
	private void adsResponse(){
		bannerImages= new ArrayList<String>();
		if(adBeanList!=null&&adBeanList.size()>0){
			for (int i = 0; i < adBeanList.size(); i++) {
				bannerImages.add(adBeanList.get(i).getUrls());
			}
		}else {
			bannerImages.add("");
		}
		if(bannerImages!=null&&bannerImages.size()>0){
			bannerView.setImages(bannerImages);
			bannerView.start();
		}
		
	}

	@Override
	public void onRefresh(final SwipyRefreshLayoutDirection direction) {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(direction == SwipyRefreshLayoutDirection.BOTTOM){
							onRefreshing = true;
							loadRemoteData();
						}
						
					}
				});
			}
		}, 500);
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivBack){
			finishThis();
		}else if(v.getId() == R.id.tvExchange){
			Intent i = new Intent(IntegralMallActivity.this,MyIntegralOrderActivity.class);
			startActivity(i);
		}
	}
	
	/**
	 * Redeems one unit of a goods. If the known point balance is below the goods points, it only
	 * shows a toast. Otherwise it picks an address and posts the order, and the result returns as
	 * SUBMIT_INTEGRAL_SUCCESS or SUBMIT_INTEGRAL_FAILD.
	 */
	public void doSubmit(Long goodsId,Long goodsIntegral){
		if(userBean != null && userBean.getLeftIntegral()<goodsIntegral){
			showToast(R.string.text_integral_faild);
		}else {
			
			if(userBean != null && userBean.getAddressList()!= null && userBean.getAddressList().size() > 0){
				ConsumerAddressBean bean = null;
				// Takes the first address whose defaultState is 1; for addresses A(0), B(1), C(1)
				// it picks B. If none is the default, bean ends null and the first address, A, is
				// used.
				for (int i = 0; i < userBean.getAddressList().size(); i++) {
					bean = userBean.getAddressList().get(i);
					if(bean.getDefaultState().intValue() == 1){
						break;
					}else{
						bean = null;
					}
				}
				
				if(bean == null){
					bean = userBean.getAddressList().get(0);
				}
				
				//2.参数初始化
				IntegralReqEntry entry = new IntegralReqEntry();
				//1).封装换购商品
				List<IntegralReqEntry.MyIntegralGoods> integralGoods = new ArrayList<IntegralReqEntry.MyIntegralGoods>();
				IntegralReqEntry.MyIntegralGoods miGoods = entry.new MyIntegralGoods();
				miGoods.setIntGoodsId(String.valueOf(goodsId));//商品信息
				miGoods.setQuantity("1");
				integralGoods.add(miGoods);
				//2).商品总积分
				String totleInt =Utils.bigDecimaMultiplyForStr(miGoods.getQuantity(),String.valueOf(goodsIntegral));
				entry.setTotalIntegral(totleInt);
				entry.setIntegralGoods(integralGoods);//商品信息
				//2).封装收货地址
				entry.setAddressId(String.valueOf(bean.getId()));
				//3.商户id
				entry.setConsumerId(String.valueOf(bean.getConsumerId()));
				service.submitIntOrder(entry, myHandler);
			}else{
				//没有默认的收货地址提示管理地址
				noAddrManager(getString(R.string.msg_no_addr_tip));
			}
		}
	}
	
	/**
	 * Success popup with no buttons. It is cancelable by touching outside and is also closed by
	 * the timed message below.
	 */
	private void showMyDialog(String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.selector_dialog,null);
		TextView info = (TextView) view.findViewById(R.id.tvInfo);
		info.setText(text);
		selectorDialog = new Dialog(this, R.style.selectorDialog);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setCanceledOnTouchOutside(true);
		selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		android.view.WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		// Display.getWidth gives the width in pixels, so on a 1080-pixel-wide screen the dialog is
		// 972 pixels wide.
		lp.width = (int) (display.getWidth() * 0.9); //宽度设置为屏幕的0.9
		lp.alpha = 0.8f; //设置本身透明度
		selectorDialog.getWindow().setAttributes(lp);     //设置生效
		
		//2秒后自动关闭对话框
		Message msg = new Message();
		// MSG_TIME_UP is handled in MyHandler, where it dismisses this dialog if it is still
		// showing.
		msg.what = BaseService.MSG_TIME_UP;
		myHandler.sendMessageDelayed(msg,2000);
	}
	
	/**
	 * Shown when there is no consumer or the consumer has no address. btnYes only closes it, while
	 * btnCancel opens ManagerAddressListActivity. Coming back from there runs onResume, which
	 * reloads the addresses.
	 */
	private void noAddrManager(String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.select_addr_dialog, null);
		Button btnYes = (Button) view.findViewById(R.id.btnYes);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		TextView info = (TextView) view.findViewById(R.id.tvInfo);
		info.setText(text);
		final Dialog noAddrManDialog = new Dialog(this, R.style.selectorDialog);
		noAddrManDialog.setCancelable(true);
		noAddrManDialog.setContentView(view);
		noAddrManDialog.show();
		
		btnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noAddrManDialog.dismiss();
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(IntegralMallActivity.this,ManagerAddressListActivity.class);
				startActivity(i);
				noAddrManDialog.dismiss();
			}
		});
	}
	
	/**
	 * Created in onCreate on the main thread, so every message is handled on the UI thread, where
	 * the views can be touched directly.
	 */
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(what == BaseService.GET_DATA_SUCCESS){	//	100 - 获取积分商品列表成功
				swipyrefreshlayout.setRefreshing(false);
				@SuppressWarnings("unchecked")
				List<IntegralGoods>  goodsList=(List<IntegralGoods>) msg.obj;
				// loadedRemoteData handles a null or empty list by only stopping the spinner.
				loadedRemoteData(goodsList);
			}else if(what == BaseService.GET_DATA_FAILD) {//	101 - 获取积分商品列表失败
				swipyrefreshlayout.setRefreshing(false);
				showToast(msg.getData().getString("msg"));
			}else if(what == BaseService.GET_DATA_PARSE_FAILD){ ///	102 - 数据解析错误
				swipyrefreshlayout.setRefreshing(false);
				showToast(R.string.msg_data_parser_faild);
				
			}else if(what == BaseService.GET_CONSUMER_DATA_SUCCESS){
				// Shows the left points, which doSubmit also checks against.
				userBean=(UserBean) msg.obj;
				// The same value that doSubmit compares with the goods points.
				tvTotleIntegral.setText(String.valueOf(userBean.getLeftIntegral()));
				
			}else if(what == BaseService.SUBMIT_INTEGRAL_SUCCESS){
				// Reloads the consumer so the shown balance drops by the points just spent.
				loadAddressData();
				showMyDialog(getString(R.string.text_integral_success));
				
			}else if(what == BaseService.SUBMIT_INTEGRAL_FAILD){
				showToast(msg.getData().getString("msg"));
			}else if 
			(what == BaseService.GET_HOME_AD_DATA_SUCCESS ) {
				adBeanList=(List<AdBean>) msg.obj;
				adsResponse();
			}else if 
			(what == BaseService.GET_HOME_AD_DATA_PARSE_FAILD ) {
				// Builds the banner from whatever adBeanList holds. If no ads ever arrived it is
				// null, which gives the single default slide.
				adsResponse();
			}
			else if(what == BaseService.MSG_TIME_UP){
				if (selectorDialog != null && selectorDialog.isShowing()) {
					selectorDialog.dismiss();
				}
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Autoplay starts only while the activity is visible, and onStop pauses it.
		if (bannerView != null){
			bannerView.startAutoPlay();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (bannerView !=null){
			bannerView.stopAutoPlay();
		}
	}
	/**
	 * 自定义的图片加载器
	 */
	public class GlideImageLoader extends ImageLoader {
		@Override
		public void displayImage(Context context, Object path, ImageView imageView) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// An empty or null path loads the bundled default drawable directly. A real URL also
			// falls back to that drawable if the load fails.
			if(path != null && !((String)path).equals("")){
				Picasso.with(context).load((String)path).error(R.drawable.integral_ban_default).into(imageView);
			}else{
				Picasso.with(context).load(R.drawable.integral_ban_default).into(imageView);
			}
		}
	}
}
