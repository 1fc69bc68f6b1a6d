/*
 * Shows the checkout confirmation screen for the cart and submits the order. initView reads the
 * selected cart groups from AppCache and the totals from the intent. initComponent then draws one
 * card per selected group and, in the same pass, builds the SubmitOrderBean, grouping goods by
 * merchant id. Every onResume fetches the consumer's addresses through AddressManageService, and
 * MyHandler receives the result and picks the address that goes into the order. The order button
 * sends soBean through CartService, and a success reply shows a dialog whose delayed message
 * closes the screen.
 */
package calnoren.niustore.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.CartGoods;
import calnoren.niustore.pojo.CartPromotion;
import calnoren.niustore.pojo.ConsumerAddressBean;
import calnoren.niustore.pojo.PresentGoods;
import calnoren.niustore.pojo.SubmitOrderBean;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.AddressManageService;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.CartService;
import calnoren.niustore.view.SplitLineView;

public class CartConfirmActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvOrdConsignee;

	private TextView tvPhoneNum;

	private TextView tvDispTo;

	private TextView tvTotleAmount;

	private TextView tvTotlePoints;

	private TextView tvGetPoint;

	private TextView tvPayType;

	private TextView tvSendType;

	ImageView btnOrder;

	MyHandler myHandler;

	private ImageView ivBack;

	View rlAddr;

	List<CartPromotion> cartPromotionList;

	CartService service = null;

	SubmitOrderBean soBean = null;

	HashMap<Long, SubmitOrderBean.MerchantGoods> pMerchantGoods = null;

	/**
	 * Total points passed in by the caller; -1 means the "totlePoints" extra was absent, and the
	 * UI then shows no point count and a formatted 0 for points earned.
	 */
	int totlePoints = 0;

	String totleAmount = null;

	private AddressManageService amService;

	UserBean userBean;

	/**
	 * Caller marker from the "from" extra; only the value 100 makes a successful submit clear the
	 * saved cart.
	 */
	int fromFlag = -1;

	/**
	 * Address id chosen for the order; -1 tells loadedRemoteData to pick the default address.
	 */
	long selectedAddrId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cart_confirm);
		super.onCreate(savedInstanceState);
		myHandler = new MyHandler();
		service = CartService.getInstance();
		amService = AddressManageService.getInstance(this);
		initView();
		// initView does not read selectedAddrId, so setting it here still comes before the first
		// address load in onResume.
		selectedAddrId = -1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the screen, so after SelectAddressListActivity the address list
		// is fetched again and the id stored by onActivityResult is applied.
		loadRemoteData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			AppCache.getInstance().cartPromotionList = null;
		}
	}

	private void initView() {
		// Both totals come from the caller as given and are not recomputed from the cart, so the
		// header and the submitted totals are whatever the previous screen sent.
		totlePoints = getIntent().getIntExtra("totlePoints", -1);
		totleAmount = getIntent().getStringExtra("tleAmount");
		fromFlag = getIntent().getIntExtra("from", -1);
		// The cart list stays in the cache until the screen finishes (onDestroy), so a screen
		// recreated on rotation reads it again. If it is null, no views are bound and no click
		// handlers are set.
		cartPromotionList = AppCache.getInstance().cartPromotionList;
		if (cartPromotionList == null) {
		} else {
			tvOrdConsignee = (TextView) findViewById(R.id.tvOrdConsignee);
			tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
			tvDispTo = (TextView) findViewById(R.id.tvDispTo);
			rlAddr = findViewById(R.id.rlAddr);
			rlAddr.setOnClickListener(this);
			tvTotleAmount = (TextView) findViewById(R.id.tvTotleAmount);
			String tmpAmount = Utils.getFormatMoney(this, totleAmount);
			tvTotleAmount.setText(tmpAmount);

			tvTotlePoints = (TextView) findViewById(R.id.tvTotlePoints);
			if (totlePoints != -1) {
				tvTotlePoints.setText(String.valueOf(totlePoints));
			}
			tvGetPoint = (TextView) findViewById(R.id.tvGetPoint);
			if (totlePoints != -1) {
				tvGetPoint.setText(Utils.getFormatIntegral(this, totlePoints));
			} else {
				tvGetPoint.setText(Utils.getFormatIntegral(this, 0));
			}
			tvPayType = (TextView) findViewById(R.id.tvPayType);
			String[] payModel = getResources().getStringArray(R.array.array_pay_model);
			tvPayType.setText(payModel[0]);
			tvSendType = (TextView) findViewById(R.id.tvSendType);
			String[] sentType = getResources().getStringArray(R.array.array_sent_type);
			tvSendType.setText(sentType[0]);

			btnOrder = (ImageView) findViewById(R.id.btnOrder);
			btnOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The order is only sent after the address load has produced at least one
					// address, because loadedRemoteData is what puts the address id into soBean.
					if ((userBean == null) || (userBean.getAddressList() == null)
							|| (userBean.getAddressList().size() <= 0)) {
						showToast(R.string.text_get_address_faild2);
					} else {
						showProgressDialog();
						// 请求webservice服务
						service.submitServerData(soBean, CartConfirmActivity.this, myHandler);
					}
				}
			});
			ivBack = (ImageView) findViewById(R.id.ivBack);
			ivBack.setOnClickListener(this);
			initComponent();
		}
	}

	private void initComponent() {
		// The same params object, with a 10-pixel bottom margin, is reused for every group card
		// and every gift tag.
		LinearLayout llContainer = (LinearLayout) findViewById(R.id.container);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 0, 0, 10);

		// 生成商家订单json对象
		UserBean userBean = MyApplication.getInstance().getUserBean();
		soBean = new SubmitOrderBean();
		soBean.setConsumerId(String.valueOf(userBean.getConsumerId()));
		soBean.setTotalAmount(totleAmount);
		soBean.setTotalIntegral(String.valueOf(totlePoints));
		soBean.setPayModel("0");
		soBean.setRemark("");

		pMerchantGoods = new HashMap<Long, SubmitOrderBean.MerchantGoods>();
		SubmitOrderBean.PromotionGoods promotionGoods = null;
		for (int i = 0; i < cartPromotionList.size(); i++) {
			final CartPromotion mCartPromotion = cartPromotionList.get(i);
			// Groups with state 0 are left out of both the cards and the order.
			if (mCartPromotion.getState() != 0) {
				boolean isVaildGoods = true;

				Long promotionId = mCartPromotion.getPromotionId();
				// A non-zero promotion id sends the group's goods into a new PromotionGoods under
				// the group's merchant id, so two promotions of one merchant become two entries in
				// that merchant's list.
				if (promotionId.intValue() != 0) {
					Long cid = mCartPromotion.getCid();
					SubmitOrderBean.MerchantGoods merchantGoods = null;
					if (!pMerchantGoods.containsKey(cid)) {
						merchantGoods = soBean.new MerchantGoods();
						merchantGoods.setCid(String.valueOf(cid));
						pMerchantGoods.put(cid, merchantGoods);

					} else {
						merchantGoods = pMerchantGoods.get(cid);
					}

					List<SubmitOrderBean.PromotionGoods> promotionGoodsList = merchantGoods.getPromotionGoods();
					if (promotionGoodsList == null) {
						promotionGoodsList = new ArrayList<SubmitOrderBean.PromotionGoods>();
						merchantGoods.setPromotionGoods(promotionGoodsList);
					}
					promotionGoods = soBean.new PromotionGoods();
					promotionGoods.setPromotionId(String.valueOf(promotionId));
					List<SubmitOrderBean.PresentGoods> presentGoods = promotionGoods.getPresentGoods();
					if (presentGoods == null) {
						presentGoods = new ArrayList<SubmitOrderBean.PresentGoods>();
					}
					if (mCartPromotion.getPresentGoods() != null) {
						for (int xy = 0; xy < mCartPromotion.getPresentGoods().size(); xy++) {
							// Presents with quantity 0 are left out of the order.
							if (mCartPromotion.getPresentGoods().get(xy).getQuantity() != 0) {
								SubmitOrderBean.PresentGoods mPresentGoods = soBean.new PresentGoods();
								mPresentGoods.setPresentId(String.valueOf(mCartPromotion.getPresentGoods().get(xy)
										.getPresentId()));
								mPresentGoods.setQuantity(String.valueOf(mCartPromotion.getPresentGoods().get(xy)
										.getQuantity()));
								presentGoods.add(mPresentGoods);
							}
						}
					}
					promotionGoods.setPresentGoods(presentGoods);
					promotionGoodsList.add(promotionGoods);
				}

				LinearLayout groupView = new LinearLayout(this);
				groupView.setLayoutParams(param);
				groupView.setOrientation(LinearLayout.VERTICAL);
				groupView.setBackgroundResource(R.drawable.white_fourradius_back_shape);
				int groupNumber = 0;
				int groupPoints = 0;
				BigDecimal groupAmount = new BigDecimal(0);
				// Unselected goods (state 0) are skipped, so they add nothing to the order, the
				// card or the group totals.
				for (int j = 0; j < mCartPromotion.getGoods().size(); j++) {
					final CartGoods mCartGoods = mCartPromotion.getGoods().get(j);
					if (mCartGoods.getState() == 0) {
						continue;
					}
					// 生成商家订单json对象
					List<SubmitOrderBean.OrderGoods> baseGoodsList = null;
					if (promotionId.intValue() != 0) {
						baseGoodsList = promotionGoods.getSaleGoods();
						if (baseGoodsList == null) {
							baseGoodsList = new ArrayList<SubmitOrderBean.OrderGoods>();
							promotionGoods.setSaleGoods(baseGoodsList);
						}
						SubmitOrderBean.OrderGoods baseGoods = soBean.new OrderGoods();
						baseGoods.setGoodsId(String.valueOf(mCartGoods.getProductId()));
						baseGoods.setQuantity(String.valueOf(mCartGoods.getQuantity()));
						if (mCartGoods.getSpecialId() == null) {
							baseGoods.setSpecialId("");
						} else {
							baseGoods.setSpecialId(String.valueOf(mCartGoods.getSpecialId()));
						}
						baseGoodsList.add(baseGoods);
					} else {
						Long pCid = mCartGoods.getCid();
						SubmitOrderBean.MerchantGoods merchantGoods = null;
						if (pMerchantGoods.containsKey(pCid)) {
							merchantGoods = pMerchantGoods.get(pCid);
						} else {
							merchantGoods = soBean.new MerchantGoods();
							merchantGoods.setCid(String.valueOf(pCid));
							pMerchantGoods.put(pCid, merchantGoods);
						}
						baseGoodsList = merchantGoods.getNormalGoods();
						if (baseGoodsList == null) {
							baseGoodsList = new ArrayList<SubmitOrderBean.OrderGoods>();
							merchantGoods.setNormalGoods(baseGoodsList);
						}
						SubmitOrderBean.OrderGoods baseGoods = soBean.new OrderGoods();
						baseGoods.setGoodsId(String.valueOf(mCartGoods.getProductId()));
						baseGoods.setQuantity(String.valueOf(mCartGoods.getQuantity()));
						if (mCartGoods.getSpecialId() == null) {
							baseGoods.setSpecialId("");
						} else {
							baseGoods.setSpecialId(String.valueOf(mCartGoods.getSpecialId()));
						}
						baseGoodsList.add(baseGoods);
					}
					if (isVaildGoods) {
						// After this, the flag records that at least one selected item was drawn,
						// which is what allows the summary footer to be added below.
						isVaildGoods = false;
					}
					ViewGroup viewItem = (ViewGroup) LayoutInflater.from(this).inflate(
							R.layout.list_cart_goods_confirm_item, null);
					ImageView ivAd = (ImageView) viewItem.findViewById(R.id.ivAd);
					TextView tvOldPrice = (TextView) viewItem.findViewById(R.id.tvOldPrice);
					if ((mCartGoods.getPicture() != null) && (!mCartGoods.getPicture().equals(""))) {
						Picasso.with(this).load(mCartGoods.getPicture()).into(ivAd);
					}
					// A special id that is set and non-zero marks a special-price item: the
					// original price is shown struck through; otherwise that line is hidden.
					if ((mCartGoods.getSpecialId() != null) && (mCartGoods.getSpecialId() != 0L)) {
						tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						String strOrigPrice = Utils.getFormatMoney(this, mCartGoods.getOrigPrice());
						tvOldPrice.setText(strOrigPrice);
					} else {
						tvOldPrice.setVisibility(View.GONE);
					}

					ImageView imgFlag = (ImageView) viewItem.findViewById(R.id.imgFlag);
					// Outside a promotion, a goods type other than 0 sets the special flag only
					// when a special id is present; in a promotion, type 1 shows the buy-sell flag
					// and type 2 the special flag.
					if (mCartPromotion.getPromotionId() == 0L) {
						if (mCartGoods.getGoodsType() == 0) {
							imgFlag.setVisibility(View.GONE);
						} else {
							if ((mCartGoods.getSpecialId() != null) && (mCartGoods.getSpecialId() != 0L)) {
								imgFlag.setImageResource(R.drawable.special_flag);
							}
						}
					} else {
						if (mCartGoods.getGoodsType() == 0) {
							imgFlag.setVisibility(View.GONE);
						} else {
							imgFlag.setVisibility(View.VISIBLE);
							if (mCartGoods.getGoodsType() == 1) {
								imgFlag.setImageResource(R.drawable.buysell_flag);
							} else {
								if (mCartGoods.getGoodsType() == 2) {
									imgFlag.setImageResource(R.drawable.special_flag);
								}
							}
						}
					}

					TextView productName = (TextView) viewItem.findViewById(R.id.tvProductName);
					productName.setText(mCartGoods.getName());
					ImageView view = (ImageView) viewItem.findViewById(R.id.ivDele);
					TextView tvProductPrice = (TextView) viewItem.findViewById(R.id.tvProductPrice);
					String tmpPrice = Utils.getFormatMoney(this, mCartGoods.getRealPrice());
					String productAmountUnit = tmpPrice + "/" + mCartGoods.getUnitName();
					tvProductPrice.setText(productAmountUnit);

					// 每个商品的总合计
					TextView tvRowTotle = (TextView) viewItem.findViewById(R.id.tvRowTotle);
					// Row total is real price times quantity, for example a price of "12.50" and
					// quantity 3 give 37.50 before formatting.
					String result = Utils.bigDecimaMultiplyForStr(mCartGoods.getRealPrice(),
							String.valueOf(mCartGoods.getQuantity()));
					result = Utils.getFormatMoney(this, result);
					tvRowTotle.setText(result);
					TextView nvNumber = (TextView) viewItem.findViewById(R.id.nvNumber);
					String strNumber = "0";
					if (mCartGoods.getQuantity() != null) {
						strNumber = String.valueOf(mCartGoods.getQuantity());
					}
					strNumber = Utils.getFormatQuantity(this, strNumber);
					nvNumber.setText(strNumber);

					groupNumber += mCartGoods.getQuantity() * mCartPromotion.getFreeNum();
					// 购物车中商品的总积分求和
					groupPoints += mCartGoods.getQuantity() * mCartGoods.getIntegral();
					groupAmount = groupAmount.add(Utils.bigDecimaMultiply(String.valueOf(mCartGoods.getQuantity()),
							mCartGoods.getRealPrice()));

					ViewGroup llGift = (ViewGroup) viewItem.findViewById(R.id.rlGift);
					// A gift tag appears only for goods in a promotion with a positive id that
					// carry a non-empty remark.
					if ((mCartGoods.getPromotionId() != null) && (mCartGoods.getPromotionId() > 0)
							&& (mCartGoods.getRemark() != null) && (!"".equals(mCartGoods.getRemark()))) {
						llGift.setVisibility(View.VISIBLE);
						TextView tvItem = new TextView(this);
						tvItem.setTextColor(Color.parseColor("#ffffff"));
						tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						tvItem.setText(mCartGoods.getRemark());
						tvItem.setBackgroundResource(R.drawable.promotion_present_back_shape);
						tvItem.setPadding(Utils.dip2px(this, 3), Utils.dip2px(this, 1), Utils.dip2px(this, 3),
								Utils.dip2px(this, 1));
						llGift.addView(tvItem, param);
					} else {
						llGift.setVisibility(View.GONE);
					}

					TextView tvPoint = (TextView) viewItem.findViewById(R.id.tvPoint);
					if ((mCartGoods.getIntegral() != null) && (mCartGoods.getIntegral() > 0)) {
						tvPoint.setVisibility(View.VISIBLE);
						tvPoint.setText(getString(R.string.promotion_integral_lable, mCartGoods.getIntegral()));

					} else {
						tvPoint.setVisibility(View.GONE);
					}
					groupView.addView(viewItem);
				}
				// The footer is only built if the loop drew at least one item, so a group whose
				// goods are all unselected gets no card.
				if (!isVaildGoods) {
					ViewGroup viewItemBottom = (ViewGroup) LayoutInflater.from(this).inflate(
							R.layout.list_cart_goods_confirm_bottom, null);
					TextView tvGift = (TextView) viewItemBottom.findViewById(R.id.tvGift);
					TextView tvPoint = (TextView) viewItemBottom.findViewById(R.id.tvPoint);
					TextView tvPointField = (TextView) viewItemBottom.findViewById(R.id.tvPointField);
					TextView tvTotleAmount = (TextView) viewItemBottom.findViewById(R.id.tvTotleAmount);
					ViewGroup llGift = (ViewGroup) viewItemBottom.findViewById(R.id.llGift);
					// 根据商品的赠品集合以及折后促销总价计算
					if (mCartPromotion.getPromotionId().intValue() != 0) {
						boolean isExist = false;
						if (mCartPromotion.getPresentGoods() != null && mCartPromotion.getPresentGoods().size() > 0) {
							// The gift text starts with a fixed heading and adds one line per
							// present with a non-zero quantity; if none qualify, the text is
							// emptied and the gift row hidden.
							String info = this.getResources().getString(R.string.text_promotion_gift_tip3);
							// 累积所有的赠品
							for (int x = 0; x < mCartPromotion.getPresentGoods().size(); x++) {
								PresentGoods tmpPresentGoods = mCartPromotion.getPresentGoods().get(x);
								if (tmpPresentGoods.getQuantity()!=0) {
									if(!isExist){
										isExist = true;
									}
									info += "\n" + getString(R.string.text_promotion_gift_tip4,
											tmpPresentGoods.getName(), tmpPresentGoods.getQuantity());
								}
							}
							if(!isExist) {
								info = "";
								llGift.setVisibility(View.GONE);
							}
							tvGift.setText(info);
						} else {
							llGift.setVisibility(View.GONE);
						}

						// The point label takes the group total as a string through String.format;
						// with 0 points both the label and its caption are made invisible but
						// still take up space.
						if (groupPoints > 0) {
							tvPoint.setVisibility(View.VISIBLE);
							String groupPointsStr = getResources().getString(R.string.promotion_integral_lable2);
							groupPointsStr = String.format(groupPointsStr, String.valueOf(groupPoints));
							tvPoint.setText(groupPointsStr);
						} else {
							tvPointField.setVisibility(View.INVISIBLE);
							tvPoint.setVisibility(View.INVISIBLE);
						}
						String tmpAmout = Utils.getFormatMoney(this, groupAmount.toPlainString());
						tvTotleAmount.setText(tmpAmout);
					} else {
						// Groups without a promotion never show gifts or points in the footer,
						// only the group amount.
						llGift.setVisibility(View.GONE);
						tvPointField.setVisibility(View.INVISIBLE);
						tvPoint.setVisibility(View.INVISIBLE);
						tvPoint.setText(String.valueOf(groupPoints));
						String tmpAmout = Utils.getFormatMoney(this, groupAmount.toPlainString());
						tvTotleAmount.setText(tmpAmout);
					}
					// 产生分隔符
					SplitLineView spView = new SplitLineView(this);
					groupView.addView(spView);
					groupView.addView(viewItemBottom);
					llContainer.addView(groupView, param);
				}
			}
		}
		// The merchant entries are copied in HashMap order, so the submitted merchant list need
		// not follow the cart order.
		Iterator<Map.Entry<Long, SubmitOrderBean.MerchantGoods>> iter = pMerchantGoods.entrySet().iterator();
		List<SubmitOrderBean.MerchantGoods> merchantGoodsList = new ArrayList<SubmitOrderBean.MerchantGoods>();
		while (iter.hasNext()) {
			Map.Entry<Long, SubmitOrderBean.MerchantGoods> entry = iter.next();
			SubmitOrderBean.MerchantGoods obj = entry.getValue();
			merchantGoodsList.add(obj);
		}
		soBean.setMerchantGoods(merchantGoodsList);
	}

	public void loadRemoteData() {
		showProgressDialog();
		// The address request is sent with an empty parameter map; its reply arrives in MyHandler
		// as GET_CONSUMER_DATA_SUCCESS with the UserBean in msg.obj.
		Map<String, String> params = new TreeMap<String, String>();
		amService.getConsumerFromServerData(params, myHandler);
	}

	/**
	 * Picks the address to show and submit. With selectedAddrId at -1 it takes the first address
	 * whose defaultState is 1. Otherwise it looks for the address whose id equals selectedAddrId. If
	 * nothing matches, it falls back to the first address in the list.
	 */
	public void loadedRemoteData() {
		// With no addresses the labels and soBean's address id are left as they were.
		if ((userBean.getAddressList() == null) || (userBean.getAddressList().size() == 0)) {
		} else {
			int posi = -1;
			ConsumerAddressBean bean = null;
			for (int i = 0; i < userBean.getAddressList().size(); i++) {
				bean = userBean.getAddressList().get(i);
				if (selectedAddrId == -1) {
					if (bean.getDefaultState() == 1) {
						selectedAddrId = bean.getId();
						posi = i;
						break;
					}
				} else {
					// This branch does not break, so if several addresses shared the id the last
					// one would be chosen.
					if (bean.getId() == selectedAddrId) {
						posi = i;
					}
				}
			}
			if (posi == -1) {
				bean = userBean.getAddressList().get(0);
			} else {
				bean = userBean.getAddressList().get(posi);
			}
			selectedAddrId = bean.getId();
			// 设置value
			soBean.setAddressId(String.valueOf(bean.getId()));
			tvOrdConsignee.setText(bean.getName());
			tvPhoneNum.setText(bean.getPhone());
			// The parts of the address are joined with no separator.
			String addr = bean.getProvince() + bean.getCity() + bean.getArea() + bean.getAddress();
			tvDispTo.setText(addr);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ivBack) {
			finishThis();
		} else if (v.getId() == R.id.rlAddr) {
			// Address selection opens only once the address reply has set userBean; request code
			// 1000 is the one onActivityResult checks.
			if (userBean != null) {
				Intent i = new Intent(this, SelectAddressListActivity.class);
				this.startActivityForResult(i, 1000);
			}
		}
	}

	/**
	 * The dialog cannot be cancelled by the user. Message 98, sent 2 s later with the dialog,
	 * dismisses it and closes the activity.
	 */
	private void showDlg(String text) {
		View view = LayoutInflater.from(this).inflate(R.layout.selector_dialog, null);
		TextView info = (TextView) view.findViewById(R.id.tvInfo);
		info.setText(text);
		final Dialog selectorDialog = new Dialog(this, R.style.selectorDialog);
		selectorDialog.setCancelable(false);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
		// The dialog is 90% of the display width and drawn at 80% opacity.
		lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
		lp.alpha = 0.8f;
		selectorDialog.getWindow().setAttributes(lp);

		Message msg = new Message();
		msg.what = BaseService.MSG_TIME_UP;
		msg.obj = selectorDialog;
		// The dialog travels in msg.obj so the handler can dismiss this exact instance after 2000
		// ms.
		myHandler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * Created in onCreate, so messages are handled on the main thread, where touching the views is
	 * allowed.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every reply case except the timer shows the "msg" string that the sending service
			// put in the message data.
			Bundle data = msg.getData();
			switch (msg.what) {
			case BaseService.GET_DATA_SUCCESS:
				// The saved cart is cleared only for caller 100, and before the success dialog is
				// shown.
				if (fromFlag == 100) {
					service.clearAllSave();
				}
				dismissProgressDialog();
				showToast(data.getString("msg"));
				showDlg(getString(R.string.order_submit_ok));
				break;
			case BaseService.NO_INTERNET:
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;
			case BaseService.GET_DATA_FAILD:
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;
			// 获取用户的收货地址
			case BaseService.GET_CONSUMER_DATA_SUCCESS:
				// The address labels are filled before the progress dialog is dismissed, so the
				// user sees the chosen address as the spinner closes.
				userBean = (UserBean) msg.obj;
				loadedRemoteData();
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;
			// 获取地址失败
			case BaseService.GET_CONSUMER_DATA_PARSE_FAILD:
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;
			case BaseService.MSG_TIME_UP:
				((Dialog) msg.obj).dismiss();
				finishThis();
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1001 with data counts; the chosen id arrives under "index", and a
		// missing extra gives -1, which makes the next load fall back to the default address.
		if (requestCode == 1000 && resultCode == 1001 && data != null) {
			selectedAddrId = data.getLongExtra("index", -1);
		}
	}
}
