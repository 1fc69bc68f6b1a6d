/*
 * Shows the shopping cart as groups of goods, one per promotion plus a group under key 0 for plain
 * goods, and keeps the point and money totals and each promotion's gift counts in step as
 * quantities change. On each resume it reads the stored groups and their goods and promotion ids
 * from CartService, asks PromotionService and GoodsService for current data, and waits in
 * MyHandler until every request it issued has answered. combination then merges the server values
 * into the stored rows and repaintUI rebuilds the whole list, filling viewHolderList at the same
 * index as each group in mCartPromotionList. Quantity edits, the gift dialog and deletions all
 * work on those shared lists and the allCartGoodsList map, which the order button and the links to
 * detail screens write back through CartService.execAllSave first.
 */
package calnoren.niustore.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.CartAdaptor;
import calnoren.niustore.adaptor.SelectGiftAdapter;
import calnoren.niustore.base.BaseFragment;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.CartGoods;
import calnoren.niustore.pojo.CartPromotion;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.PresentGoods;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.CartService;
import calnoren.niustore.service.GoodsService;
import calnoren.niustore.service.PromotionService;
import calnoren.niustore.view.NumberView;
import calnoren.niustore.view.SplitLineView;

/**
 * Row clicks for the delete icon, the goods picture and a submit view all arrive in onClick,
 * because repaintUI registers this fragment as their listener.
 */
public class CartFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Count of server requests that loadRemoteData issued for the current load; RspNum counts the
	 * replies, and combination runs once the two are equal.
	 */
	int MAX_REQ_NUM;
	int RspNum;
	private CartAdaptor adapter;
	private CartGoods costPayBill;

	/**
	 * Cart groups from CartService, keyed by promotion id, where key 0 holds plain goods; delete
	 * and the detail links look groups up here by that id.
	 */
	private HashMap<Long, CartPromotion> allCartGoodsList;
	private LinearLayout llContainer = null;
	private LinearLayout llBottom = null;
	private ListView listView;
	private TextView tvTotleAmount;
	private TextView tvTotlePoints;
	private String tvTotleAmountValue;
	private Intent intent;
	private Gson gson;
	private CartService service;
	private ImageView ivBack;
	Button btnGoMarker;
	ImageView btnOrder;

	private PromotionService promotionService = null;
	private GoodsService goodsService = null;

	/**
	 * Goods ids and promotion ids stored in the cart, sent to the server as JSON arrays by
	 * loadRemoteData.
	 */
	List<Long> goodsFromdb;
	List<Long> promotionFromdb;
	/**
	 * Latest server replies; cartPromotionsList also gets a pseudo-promotion with id 0 appended by
	 * combination so the plain-goods group is merged in the same loop.
	 */
	private List<Goods> cartGoodsList;
	private List<Promotion> cartPromotionsList;
	/**
	 * Parallel to mCartPromotionList: entry n holds the header views of the n-th group drawn, so
	 * subjectModif and the gift dialog can reach a group and its views by one index.
	 */
	List<ViewHolder> viewHolderList = new ArrayList<ViewHolder>();
	List<CartPromotion> mCartPromotionList = new ArrayList<CartPromotion>();

	/**
	 * True while the empty-cart screen is shown; the order button does nothing and the go-shopping
	 * button only works while it has the matching value.
	 */
	boolean isEmpty;
	/**
	 * Running totals over valid rows, rebuilt from zero by combination and then adjusted by
	 * reCalcTotleNumber on each quantity change.
	 */
	int totlePoints;
	BigDecimal bdotleAmount;

	/**
	 * Set by the first NO_INTERNET reply after a reload, so the second one switches to the network
	 * error screen.
	 */
	boolean hasNetErr = false;

	MyHandler myHandler;

	boolean isFirst = true;
	
	/**
	 * Gift list and the exact gift count required by the dialog opened last; the dialog's OK
	 * listener reads both.
	 */
	List<PresentGoods> presentGoodsList = null;
	int dlgQuantity = 0;

	/**
	 * Header views of one promotion group plus its footer; the plain-goods group gets an empty
	 * holder only to keep indices aligned.
	 */
	public class ViewHolder {
		TextView titleInfo;
		TextView ivCombin;
		TextView ivSeleGift;
		LinearLayout footView;
	}

	/**
	 * recalc total points and amount for a changed goods quantity.
	 * 
	 * @param goods
	 * @param newGoodsNumber
	 * @return quantity difference
	 */
	private int reCalcTotleNumber(CartGoods goods, int newGoodsNumber) {
		// Must run before the new quantity is stored, since the difference is taken from the old
		// one. Example: integral 5, realPrice "3.20", quantity 2 to 4 gives a difference of 2,
		// adding 10 points and 6.40 to the amount; a decrease gives a negative difference and
		// subtracts.
		int oldQuantity = goods.getQuantity();
		int mDiffQuantity = newGoodsNumber - oldQuantity;
		// recalc totleNumber
		if (mDiffQuantity != 0) {
			totlePoints += (goods.getIntegral() * mDiffQuantity);
			bdotleAmount = bdotleAmount.add(Utils.bigDecimaMultiply(
					String.valueOf(mDiffQuantity), goods.getRealPrice()));
			tvTotlePoints.setText(String.valueOf(totlePoints));

			tvTotleAmountValue = bdotleAmount.toPlainString();
			String mValue = Utils.getFormatMoney(getActivity(), tvTotleAmountValue);
			tvTotleAmount.setText(mValue);
		}
		return mDiffQuantity;
	}

	/**
	 * Sums only rows with state 1, so invalid rows never count toward a promotion's threshold.
	 * Example: valid rows of 3 and 4 plus an invalid row of 2 give 7.
	 */
	private int calcGoodsListQuantity(List<CartGoods> mGoodsList) {
		int num = 0;
		for (int i = 0; i < mGoodsList.size(); i++) {
			CartGoods mCartGoodsItem = mGoodsList.get(i);
			if (mCartGoodsItem.getState() == 1) {
				num += mCartGoodsItem.getQuantity();
			}
		}
		return num;
	}

	/**
	 * modify subject quantity.
	 * 
	 * @param index
	 * @param goodsPosiIdx
	 * @param newGoodsNumber
	 */
	private void subjectModif(int index, int goodsPosiIdx, int newGoodsNumber) {
		// Only valid groups are recomputed. The dialog calls this with -1 for both positions,
		// which leaves totals and quantities alone and just redraws the gift text from the
		// committed counts.
		CartPromotion obj = mCartPromotionList.get(index);
		if (obj.getState() == 1) {
			List<CartGoods> mGoodsList = obj.getGoods();
			int mDiffQuantity = 0;
			// calc total numble.
			if (goodsPosiIdx != -1) {
				mDiffQuantity = reCalcTotleNumber(mGoodsList.get(goodsPosiIdx),
						newGoodsNumber);
			}
			if (newGoodsNumber != -1) {
				mGoodsList.get(goodsPosiIdx).setQuantity(newGoodsNumber);
			}

			int num = calcGoodsListQuantity(mGoodsList);
			obj.setTotleQuantity(num);

			// calc present quantity.
			if (obj.getPromotionId().intValue() != 0L) {
				// Gifts are earned per full threshold by integer division. Example: fullNum 5,
				// freeNum 1 and 12 units give 12 / 5 * 1 = 2 gifts; hasNum is the units still
				// missing, used only when no gift is earned yet.
				int totleNum = num;
				int presentNum = (obj.getFullNum() == 0) ? 0 : totleNum
						/ obj.getFullNum() * obj.getFreeNum();
				int hasNum = (obj.getFullNum() == 0) ? 0 : obj.getFullNum()
						- totleNum;

				// The gift count before this change is derived from the total minus the quantity
				// difference, so only the change is applied to the gift rows.
				int oldPresentNum = (obj.getFullNum() == 0) ? 0
						: (totleNum - mDiffQuantity) / obj.getFullNum()
								* obj.getFreeNum();

				int diffNum = presentNum - oldPresentNum;

				// New gifts all go onto the first gift. Example: 9 to 10 units with fullNum 5,
				// freeNum 1 moves from 1 to 2 gifts, so the first gift gains 1.
				if (diffNum > 0) {
					// add
					obj.getPresentGoods().get(0)
							.setQuantity(obj.getPresentGoods().get(0).getQuantity()
									+ (presentNum - oldPresentNum));
				} else if (oldPresentNum > 0) {
					// < 0 substact
					int pDiffNum = oldPresentNum - presentNum;
					// Lost gifts are taken from the last gift backwards, emptying rows until the
					// shortfall is used up. Example: 10 to 4 units drops 2 gifts; with counts [1,
					// 1] the last loses 1, then the first loses 1.
					for (int i = obj.getPresentGoods().size() - 1; i >= 0; i--) {
						if (obj.getPresentGoods().get(i).getQuantity() > 0) {
							if (obj.getPresentGoods().get(i).getQuantity() >= pDiffNum) {
								obj.getPresentGoods().get(i)
								.setQuantity(obj.getPresentGoods().get(i).getQuantity() - pDiffNum);
								break;
							} else {
								pDiffNum = pDiffNum - obj.getPresentGoods().get(i).getQuantity();
								obj.getPresentGoods().get(i).setQuantity(0);
							}
						}
					}
				}
				// The title shows either the gifts earned (when the total is an exact multiple) or
				// how many more units reach the next gift; the footer lists each gift with a
				// nonzero count.
				ViewHolder mViewHolder = viewHolderList.get(index);
				String info = "";
				if (presentNum > 0) {
					if (obj.getPresentGoods() != null) {
						// Remainder past the last full threshold. Example: 12 units with fullNum
						// 5, freeNum 1 leaves 2, so the format gets 3 units still needed and 1 + 2
						// = 3 gifts.
						int yuNum = totleNum % obj.getFullNum();
						if (yuNum == 0) {
							info = String.format(getResources().getString(
									R.string.text_promotion_got_gift),
									presentNum);
						} else {
							info = String
									.format(getResources()
											.getString(
													R.string.text_promotion_not_gift),
											obj.getFullNum()
													- yuNum,
											obj.getFreeNum()
													+ presentNum);
						}
						mViewHolder.titleInfo.setText(info);
						mViewHolder.ivCombin.setVisibility(View.VISIBLE);
						mViewHolder.ivSeleGift.setVisibility(View.VISIBLE);
						mViewHolder.footView.setVisibility(View.VISIBLE);

						// init foot view.
						boolean isExist = false;
						// Header text followed by one line per gift with a nonzero count; if none
						// has a count, the footer text is cleared.
						info = getResources().getString(
								R.string.text_promotion_gift_tip3);
						for (int p = 0; p < obj.getPresentGoods().size(); p++) {
							PresentGoods mPresentGoods = obj.getPresentGoods()
									.get(p);
							if (mPresentGoods.getQuantity() != 0) {

								if (!isExist) {
									isExist = true;
								}
								info = info
										+ "\n"
										+ String.format(
												getResources()
														.getString(
																R.string.text_promotion_gift_tip4),
												mPresentGoods.getName(),
												mPresentGoods.getQuantity());

							}
						}
						if (!isExist) {
							info = "";
						}
						setItemFootText(mViewHolder.footView, info);
					}
				} else if (presentNum == 0) {
					// Below the first threshold the gift button and footer are hidden and the
					// title shows the missing units and the gift count of one threshold.
					info = String
							.format(getResources().getString(
									R.string.text_promotion_not_gift), hasNum,
									obj.getFreeNum());
					mViewHolder.titleInfo.setText(info);
					mViewHolder.ivCombin.setVisibility(View.VISIBLE);
					mViewHolder.ivSeleGift.setVisibility(View.GONE);
					mViewHolder.footView.setVisibility(View.GONE);
					// Posts the same title through MyHandler, which sets it again by index when
					// the message is handled.
					updateTitleBar(index, info);
				}
			}
		}
	}

	/**
	 * modify title bar text.
	 * 
	 * @param index
	 * @param info
	 */
	private void updateTitleBar(int index, String info) {
		// Message code 3 is handled in MyHandler by writing info into the titleInfo of
		// viewHolderList at index.
		Message msg = new Message();
		msg.what = 3;
		Bundle data = new Bundle();
		data.putInt("index", index);
		data.putString("info", info);
		msg.setData(data);
		myHandler.sendMessage(msg);
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_cart, container, false);
		return rootView;
	}

	/**
	 * Reloads stored and server data on the existing views and handler, without the setup that
	 * onResume does; the network error screen's retry button uses it.
	 */
	public void outSideRepaint() {
		hasNetErr = false;
		showProgressDialog();
		loadLocalData();
		loadRemoteData();
		hasSumbitGoods = false;
	}

	/**
	 * Views and the handler are recreated on every resume, so each return to the screen reloads
	 * the cart from storage and the server.
	 */
	@Override
	public void onResume() {
		super.onResume();
		hasNetErr = false;
		Log.d(CartFragment.class.getName(), "onResume");
		initEnv();
		initView();
		showProgressDialog();
		loadLocalData();
		loadRemoteData();
		// Cleared here and set again by repaintUI, which runs only after replies reach MyHandler,
		// when a valid row is drawn.
		hasSumbitGoods = false;
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.d(CartFragment.class.getName(), "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();

		Log.d(CartFragment.class.getName(), "onStop");
	}

	/**
	 * A new MyHandler is made and registered with the CartService singleton each time, so replies
	 * for this load come to the current instance.
	 */
	private void initEnv() {
		myHandler = new MyHandler();
		service = CartService.getInstance();
		service.setHandler(myHandler);

		// 优惠活动
		promotionService = PromotionService.getInstance(getActivity());
		// 商品
		goodsService = GoodsService.getInstance(getActivity());
	}

	/**
	 * True once repaintUI has drawn at least one valid row; ordering is refused with a toast while
	 * it is false.
	 */
	boolean hasSumbitGoods;

	private void initView() {
		ivBack = (ImageView) rootView.findViewById(R.id.ivBack);
		// The back arrow is shown only when the fragment is hosted by SingleCartActivity.
		ivBack.setVisibility(getActivity() instanceof SingleCartActivity ? View.VISIBLE : View.GONE);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		llContainer = (LinearLayout) rootView.findViewById(R.id.container);
		tvTotleAmount = (TextView) rootView.findViewById(R.id.tvTotleAmount);
		tvTotlePoints = (TextView) rootView.findViewById(R.id.tvTotlePoints);
		llBottom = (LinearLayout) rootView.findViewById(R.id.llBottom);
		btnOrder = (ImageView) rootView.findViewById(R.id.btnOrder);
		btnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The map is saved before leaving, and the totals go along as extras: points as an
				// int and the amount as a plain decimal string.
				if (!isEmpty) {
					if (hasSumbitGoods) {
						service.execAllSave(allCartGoodsList);
						Intent i = new Intent(getActivity(),
								CartConfirmActivity.class);
						i.putExtra("from", 100);
						i.putExtra("totlePoints", totlePoints);
						i.putExtra("tleAmount", bdotleAmount.toPlainString());
						// The confirm screen gets the groups in display order through AppCache
						// rather than through the Intent.
						AppCache.getInstance().cartPromotionList = mCartPromotionList;
						startActivity(i);
					} else {
						showToast(R.string.msg_cart_goods_invaild);
					}
				}
			}
		});
	}

	/**
	 * Replaces the whole list with the empty-cart layout; its button opens GoodsListActivity.
	 */
	private void emptyUI() {
		llContainer.removeAllViews();
		ViewGroup emptyView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_cart_empty, null);
		btnGoMarker = (Button) emptyView.findViewById(R.id.btnGoMarker);
		btnGoMarker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEmpty) {
					Intent i = new Intent(getActivity(),
							GoodsListActivity.class);
					startActivity(i);
				}
			}
		});
		llContainer.addView(emptyView);
	}

	/**
	 * Replaces the list with the retry layout and hides the totals bar; retry calls
	 * outSideRepaint.
	 */
	private void netErrorUI() {
		llContainer.removeAllViews();
		ViewGroup netErrorView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_cart_netabort, null);
		Button btnNetRefrash = (Button) netErrorView
				.findViewById(R.id.btnNetRefrash);
		btnNetRefrash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				outSideRepaint();
			}
		});
		llContainer.addView(netErrorView);
		llBottom.setVisibility(View.GONE);
	}

	/**
	 * create item foot view
	 * 
	 * @return
	 */
	private LinearLayout createItemFoot(LinearLayout.LayoutParams params) {
		// Builds the gift footer of a group: a padded LinearLayout whose only child, a TextView,
		// is what setItemFootText writes.
		LinearLayout viewItemFoot = new LinearLayout(getActivity());
		int padding = Utils.dip2px(getActivity(), 10);
		int paddingTop = Utils.dip2px(getActivity(), 2);
		viewItemFoot.setPadding(padding, paddingTop, padding, padding);
		viewItemFoot.setBackgroundResource(R.drawable.white_tworadius_back_shape2);
		TextView textView = new TextView(getActivity());
		textView.setTextSize(15);
		viewItemFoot.addView(textView);
		return viewItemFoot;
	}

	/**
	 * Relies on the TextView being child 0, as created by createItemFoot.
	 */
	private void setItemFootText(LinearLayout viewItemFoot, String text) {
		TextView textView = (TextView) viewItemFoot.getChildAt(0);
		textView.setText(text);
	}

	/**
	 * Rebuilds everything from allCartGoodsList in the map's iteration order; viewHolderList and
	 * mCartPromotionList are cleared and refilled together so their indices stay aligned with the
	 * drawn groups.
	 */
	private void repaintUI() {
		llContainer.removeAllViews();
		viewHolderList.clear();
		mCartPromotionList.clear();
		Iterator iter = allCartGoodsList.entrySet().iterator();
		LinearLayout.LayoutParams footParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams headParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		headParam.setMargins(0, 10, 0, 0);
		LinearLayout.LayoutParams px = new LinearLayout.LayoutParams(
				700,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Starts at -1 and is incremented once per group, so it is the group's position in
		// mCartPromotionList and viewHolderList.
		int index = -1;
		while (iter.hasNext()) {
			CartPromotion obj = (CartPromotion) ((Map.Entry) iter.next())
					.getValue();
			ViewGroup viewItemHead = (ViewGroup) LayoutInflater.from(
					getActivity()).inflate(
					R.layout.list_cart_goods_list_head, null);
			LinearLayout viewItemFoot = createItemFoot(footParam);
			viewItemFoot.setVisibility(View.GONE);
			View title = viewItemHead.findViewById(R.id.rlItemHead);
			index++;
			// Only promotion groups get a header; its title and gift button carry the group index
			// as a tag for selectGiftDialog.
			if (obj.getPromotionId() != null
					&& obj.getPromotionId().longValue() != 0L) {
				TextView titleInfo = (TextView) viewItemHead
						.findViewById(R.id.tvHeadInfo);
				titleInfo.setTag(index);
				titleInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int idx = (int) v.getTag();
						selectGiftDialog(idx);
					}
				});
				TextView ivCombin = (TextView) viewItemHead
						.findViewById(R.id.ivCombin);
				// The promotion id tag is the map key; the link saves the cart and passes the
				// group as a Promotion through AppCache.tmpPromotion.
				ivCombin.setTag(obj.getPromotionId());
				ivCombin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						service.execAllSave(allCartGoodsList);
						Long promotionId = (Long) v.getTag();
						CartPromotion mCartPromotion = allCartGoodsList.get(promotionId);
						Promotion p = mCartPromotion.toPromotion();
						// The tips come from the remark of the group's first goods row, so the
						// group must hold at least one row.
						p.setTips(mCartPromotion.getGoods().get(0).getRemark());
						AppCache.getInstance().tmpPromotion = p;
						Intent i = new Intent(getActivity(),
								PromotionDetailListActivity.class);
						i.putExtra("id", String.valueOf(promotionId));
						i.putExtra("name", p.getName());
						i.putExtra("picture", p.getPicture());
						i.putExtra("combin", 1);
						startActivity(i);
					}
				});

				TextView ivSeleGift = (TextView) viewItemHead
						.findViewById(R.id.ivSeleGift);
				ivSeleGift.setTag(index);
				ivSeleGift.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int idx = (int) v.getTag();
						selectGiftDialog(idx);
					}
				});

				ViewHolder mViewHolder = new ViewHolder();
				mViewHolder.titleInfo = titleInfo;
				mViewHolder.ivCombin = ivCombin;
				mViewHolder.ivSeleGift = ivSeleGift;
				mViewHolder.footView = viewItemFoot;
				viewHolderList.add(mViewHolder);
				// Same gift arithmetic as subjectModif, drawn from the group's stored total
				// quantity.
				if (obj.getState() == 1) {
					int totleNum = obj.getTotleQuantity();
					int presentNum = (obj.getFullNum() == 0) ? 0 : totleNum
							/ obj.getFullNum() * obj.getFreeNum();
					int hasNum = (obj.getFullNum() == 0) ? 0 : obj.getFullNum()
							- totleNum;
					String info = "";
					if (presentNum > 0) {
						if (obj.getPresentGoods() != null) {
							int yuNum = totleNum % obj.getFullNum();
							if (yuNum == 0) {
								info = String.format(getResources().getString(
										R.string.text_promotion_got_gift),
										presentNum);
							} else {
								info = String
										.format(getResources()
												.getString(
														R.string.text_promotion_not_gift),
												obj.getFullNum()
														- yuNum,
												obj.getFreeNum()
														+ presentNum);
							}
							titleInfo.setText(info);
							ivCombin.setVisibility(View.VISIBLE);
							ivSeleGift.setVisibility(View.VISIBLE);
							viewItemFoot.setVisibility(View.VISIBLE);
							// init foot view.
							boolean isExist = false;
							info = getResources().getString(
									R.string.text_promotion_gift_tip3);
							for (int p = 0; p < obj.getPresentGoods().size(); p++) {
								PresentGoods mPresentGoods = obj
										.getPresentGoods().get(p);
								if (mPresentGoods.getQuantity() != 0) {

									if (!isExist) {
										isExist = true;
									}
									info = info
											+ "\n"
											+ String.format(
													getResources()
															.getString(
																	R.string.text_promotion_gift_tip4),
													mPresentGoods.getName(),
													mPresentGoods.getQuantity());

								}
							}
							if (!isExist) {
								info = "";
							}
							setItemFootText(viewItemFoot, info);
						}
					} else if (presentNum == 0) {
						info = String
								.format(getResources().getString(
										R.string.text_promotion_not_gift),
										hasNum, obj.getFreeNum());
						titleInfo.setText(info);
						ivCombin.setVisibility(View.VISIBLE);
						ivSeleGift.setVisibility(View.GONE);
					}
				} else {
					// A group the server did not confirm shows the expired text and its buttons
					// become invisible but keep their space.
					titleInfo.setText(R.string.text_promotion_out);
					ivCombin.setVisibility(View.INVISIBLE);
					ivSeleGift.setVisibility(View.INVISIBLE);
				}
			} else {
				// Plain goods have no header; the empty holder only fills the slot at this index.
				title.setVisibility(View.GONE);
				viewHolderList.add(new ViewHolder());
			}
			mCartPromotionList.add(obj);
			llContainer.addView(viewItemHead, headParam);

			// ItemList.
			List<CartGoods> goodsList = obj.getGoods();
			LinearLayout goodsGroupView = new LinearLayout(getActivity());
			goodsGroupView.setOrientation(LinearLayout.VERTICAL);
			goodsGroupView.setBackgroundColor(Color.WHITE);
			for (int i = 0; i < goodsList.size(); i++) {
				CartGoods mCartGoods = goodsList.get(i);
				ViewGroup viewItem = (ViewGroup) LayoutInflater.from(
						getActivity()).inflate(
						R.layout.list_cart_goods_list_item, null);
				ImageView ivAd = (ImageView) viewItem.findViewById(R.id.ivAd);
				// Tag holds the goods id, which onClick sends to GoodsDetailActivity.
				ivAd.setTag(mCartGoods.getProductId());
				ImageView ivImgFlag = (ImageView) viewItem
						.findViewById(R.id.imgFlag);
				// Flag choice: in the plain group a nonzero specialId gets the special mark; in a
				// promotion group goodsType 1 and 2 get their own marks, and type 0 hides the flag
				// in both.
				if (obj.getPromotionId().longValue() == 0L) {
					if (mCartGoods.getGoodsType() == 0) {
						ivImgFlag.setVisibility(View.GONE);
					} else if (mCartGoods.getSpecialId() != null
							&& mCartGoods.getSpecialId() != 0) {
						ivImgFlag.setImageResource(R.drawable.special_flag);
					}
				} else {
					if (mCartGoods.getGoodsType() == 0) {
						ivImgFlag.setVisibility(View.GONE);
					} else {
						ivImgFlag.setVisibility(View.VISIBLE);
						if (mCartGoods.getGoodsType() == 1) {
							ivImgFlag.setImageResource(R.drawable.buysell_flag);
						} else if (mCartGoods.getGoodsType() == 2) {
							ivImgFlag.setImageResource(R.drawable.special_flag);
						}
					}
				}
				NumberView nvNumber = (NumberView) viewItem
						.findViewById(R.id.nvNumber);
				TextView productName = (TextView) viewItem
						.findViewById(R.id.tvProductName);
				ImageView ivDele = (ImageView) viewItem
						.findViewById(R.id.ivDele);
				// Delete reads the group key and the cart row id from these tags.
				ivDele.setTag(R.id.postion_id, obj.getPromotionId());
				ivDele.setTag(R.id.postion_id_2, mCartGoods.getId());
				ivDele.setOnClickListener(this);
				TextView tvProductPrice = (TextView) viewItem
						.findViewById(R.id.tvProductPrice);
				TextView tvOldPrice = (TextView) viewItem
						.findViewById(R.id.tvOldPrice);
				TextView tvRowTotle = (TextView) viewItem
						.findViewById(R.id.tvRowTotle);
				TextView tvPoint = (TextView) viewItem
						.findViewById(R.id.tvPoint);

				productName.setText(mCartGoods.getName());
				if (mCartGoods.getIntegral() != null
						&& mCartGoods.getIntegral() > 0) {
					tvPoint.setText(getString(R.string.promotion_integral_lable,
							mCartGoods.getIntegral()));
					tvPoint.setVisibility(View.VISIBLE);
				} else {
					tvPoint.setVisibility(View.INVISIBLE);
				}
				String realPrice = Utils.getFormatMoney(getActivity(),
						mCartGoods.getRealPrice());
				String unitNameStr = mCartGoods.getUnitName();
				if (unitNameStr == null) {
					unitNameStr = "";
				} else {
					unitNameStr = "/" + unitNameStr;
				}
				String productAmountUnit = realPrice + unitNameStr;
				tvProductPrice.setText(productAmountUnit);
				// The stepper stays disabled, with a minimum of 1, unless the row is valid.
				nvNumber.setMinValue(1);
				nvNumber.setCurNumber(mCartGoods.getQuantity());
				nvNumber.setEnable(false);
				ViewGroup llGift = (ViewGroup) viewItem
						.findViewById(R.id.rlGift);

				// 1有效 0 无效
				if (mCartGoods.getState() == 1) {
					ivAd.setOnClickListener(this);
					// A single valid row is enough to allow ordering.
					if (!hasSumbitGoods) {
						hasSumbitGoods = true;
					}
					if ((mCartGoods.getPicture() != null)
							&& !mCartGoods.getPicture().equals("")) {
						Picasso.with(getActivity())
								.load(mCartGoods.getPicture()).into(ivAd);
					}

					// Row total is realPrice times quantity. Example: "12.50" times 3 gives 37.50
					// before money formatting.
					String result = Utils.bigDecimaMultiplyForStr(
							mCartGoods.getRealPrice(),
							String.valueOf(mCartGoods.getQuantity()));
					result = Utils.getFormatMoney(getActivity(), result);
					tvRowTotle.setText(result);
					nvNumber.setEnable(true);
					nvNumber.setTag(R.id.price_id, mCartGoods.getRealPrice());
					// The listener finds its group and row through these tags, because the same
					// listener object shape is created for every row.
					nvNumber.setTag(R.id.postion_id, index);
					nvNumber.setTag(R.id.goods_position_id, i);
					nvNumber.setResultTextView(tvRowTotle);
					nvNumber.setNumberExecuteEvent(new NumberView.NumberExecuteEvent() {
						@Override
						public void onNumberChanger(View view) {
							NumberView nv = (NumberView) view;
							String price = (String) nv
									.getTag(R.id.price_id);
							int idx = (int) nv.getTag(R.id.postion_id);
							int goodsPosiId = (int) nv
									.getTag(R.id.goods_position_id);
							String result = Utils.bigDecimaMultiplyForStr(
									price, String.valueOf(nv.getCurNumber()));
							result = Utils.getFormatMoney(getActivity(),
									result);
							nv.getResultTextView().setText(result);

							// After the row total is redrawn, cart totals and gift counts follow
							// the new number.
							subjectModif(idx, goodsPosiId, nv.getCurNumber());

						}
					});

					// 添加促销列表
					if (obj.getPromotionId() != null
							&& obj.getPromotionId() > 0) {
						// A nonempty remark becomes a small label in the gift area, only for
						// promotion groups on valid rows.
						if (mCartGoods.getRemark() != null
								&& !"".equals(mCartGoods.getRemark())) {
							TextView tvItem = new TextView(getActivity());
							tvItem.setText(mCartGoods.getRemark());
							tvItem.setTextColor(Color.parseColor("#ffffff"));
							tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
							if (mCartGoods.getState() == 1) {
								tvItem.setBackgroundResource(R.drawable.promotion_present_back_shape);
							} else {
								tvItem.setBackgroundResource(R.drawable.promotion_present_back_shape2);
							}
							tvItem.setPadding(Utils.dip2px(getActivity(), 3),
									Utils.dip2px(getActivity(), 1),
									Utils.dip2px(getActivity(), 3),
									Utils.dip2px(getActivity(), 1));
							llGift.addView(tvItem, param);
						}
					}
					// 设置打折的商品
					if (mCartGoods.getSpecialId() != null
							&& mCartGoods.getSpecialId() != 0) {
						// Special-priced goods show the original price struck through beside the
						// real price.
						tvOldPrice.setVisibility(View.VISIBLE);
						tvOldPrice.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG);
						String oldPrice = Utils.getFormatMoney(
								getActivity(), mCartGoods.getOrigPrice());
						tvOldPrice.setText(oldPrice);
					} else {
						tvOldPrice.setVisibility(View.GONE);
					}
				} else {
					// 失效
					if (obj.getPromotionId() != null
							&& obj.getPromotionId() > 0) {
						// Invalid rows show the failed icon and grey text, and keep their stepper
						// disabled.
						ivAd.setImageResource(R.drawable.icon_goods_failed);
					} else {
						ivAd.setImageResource(R.drawable.icon_goods_failed);
					}
					ivImgFlag.setVisibility(View.GONE);
					productName.setTextColor(Color.parseColor("#cccccccc"));
					productName.setText(mCartGoods.getName());

					// The struck-through old price appears only when it is set and differs from
					// the real price.
					if (mCartGoods.getOrigPrice() != null
							&& !mCartGoods.getOrigPrice().equals("")
							&& !mCartGoods.getOrigPrice().equals(
									mCartGoods.getRealPrice())) {
						tvOldPrice.setVisibility(View.VISIBLE);
						tvOldPrice.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG);
						String oldPrice = Utils.getFormatMoney(
								getActivity(), mCartGoods.getOrigPrice());
						tvOldPrice.setText(oldPrice);
						tvOldPrice.setEnabled(false);
					}
					tvProductPrice.setTextColor(Color.parseColor("#cccccccc"));
					// Invalid rows show the stored total instead of a fresh product, as
					// combination only refreshes it for goods the server returned.
					String result = mCartGoods.getTotleAmount();

					result = Utils.getFormatMoney(getActivity(), result);
					tvRowTotle.setText(result);

					tvPoint.setBackgroundColor(Color.parseColor("#cccccccc"));

					if (mCartGoods.getRemark() != null
							&& mCartGoods.getRemark() != null
							&& !"".equals(mCartGoods.getRemark())) {
						TextView tvItem = new TextView(getActivity());
						tvItem.setText(mCartGoods.getRemark());
						tvItem.setTextColor(Color.parseColor("#ffffff"));
						tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
						if (mCartGoods.getState() == 1) {
							tvItem.setBackgroundResource(R.drawable.promotion_present_back_shape);
						} else {
							tvItem.setBackgroundResource(R.drawable.promotion_present_back_shape2);
						}
						tvItem.setPadding(Utils.dip2px(getActivity(), 3),
								Utils.dip2px(getActivity(), 1), Utils.dip2px(getActivity(), 3),
								Utils.dip2px(getActivity(), 1));
						llGift.addView(tvItem, param);
					}
				}
				goodsGroupView.addView(viewItem);
				// A split line goes between rows, none after the last.
				if (i < goodsList.size() - 1) {
					SplitLineView spView = new SplitLineView(getActivity());
					goodsGroupView.addView(spView);
				}
			}
			llContainer.addView(goodsGroupView, param);
			llContainer.addView(viewItemFoot, footParam);
		}
	}

	private void loadRemoteData() {
		// With no stored goods ids the empty screen is shown at once and no request is made.
		if ((goodsFromdb == null) || goodsFromdb.size() == 0) {
			// 为空UI
			emptyUI();
			isEmpty = true;
			llBottom.setVisibility(View.GONE);
			dismissProgressDialog();
		} else {
			// Both counters are reset so replies from this load are counted from zero.
			MAX_REQ_NUM = RspNum = 0;
			HashMap<String, JSONArray> paramsOther;
			JSONArray array;
			// 促销
			if ((promotionFromdb != null) && (promotionFromdb.size() > 0)) {
				paramsOther = new HashMap<String, JSONArray>();
				array = new JSONArray();
				for (Long tmp : promotionFromdb) {
					array.put(tmp);
				}
				// Promotion ids are sent under "promotionIds" and goods ids under "goodsIds"; each
				// request adds one to MAX_REQ_NUM.
				paramsOther.put("promotionIds", array);
				promotionService.getPromotionList(null, paramsOther, myHandler);

				MAX_REQ_NUM++;
			}
			// 商品
			if ((goodsFromdb != null) && (goodsFromdb.size() > 0)) {
				paramsOther = new HashMap<String, JSONArray>();
				array = new JSONArray();
				for (Long tmp : goodsFromdb) {
					array.put(tmp);
				}
				paramsOther.put("goodsIds", array);
				goodsService.getGoodsList(null, paramsOther, myHandler);
				MAX_REQ_NUM++;
			}
			if (MAX_REQ_NUM == 0) {
				dismissProgressDialog();
			}

			// 显示底边栏
			isEmpty = false;
			llBottom.setVisibility(View.VISIBLE);

			if (((promotionFromdb == null) || (promotionFromdb.size() == 0))
					&& ((goodsFromdb == null) || (goodsFromdb.size() == 0))) {
				// 空
				emptyUI();
				isEmpty = true;
				llBottom.setVisibility(View.GONE);
			}
		}
	}

	private void loadLocalData() {
		// Clearing matters because combination appends the id 0 pseudo-promotion to this list; if
		// no promotion request replaces the list, an old entry would otherwise be merged twice.
		if (cartPromotionsList != null) {
			cartPromotionsList.clear();
		}

		allCartGoodsList = service.getCartGoods();
		// 促销列表
		promotionFromdb = service.getMotionList();
		// 商品列表
		goodsFromdb = service.getGoodsList();
	}
	
	
	/**
	 * Moves the user's gift picks onto the gift list the server sent, matched by presentId, and
	 * keeps the total at what the quantity earns. Expects fullNum to be nonzero and, when a top-up
	 * is needed, at least one server gift.
	 */
	private void multPresentProcess(CartPromotion mCartPromotion, List<PresentGoods> fromNetPresentGoods) {
		if(mCartPromotion != null
				&& mCartPromotion.getPromotionId().longValue() != 0L) {
		
			// Example: 10 units with fullNum 5, freeNum 1 allow 2 gifts.
			int maxQuanlity = mCartPromotion.getTotleQuantity() / mCartPromotion.getFullNum() * mCartPromotion.getFreeNum();
			int curQuanlity = 0;
			boolean allOk = false;
			List<PresentGoods> mLocalPresentGoods = mCartPromotion.getPresentGoods();
			if(mLocalPresentGoods != null && mLocalPresentGoods.size() > 0) {
				for(int i=0; i < mLocalPresentGoods.size() && !allOk; i++) {
					PresentGoods mLocalPresentGood = mLocalPresentGoods.get(i);
					for(int j=0; j < fromNetPresentGoods.size(); j++) {
						PresentGoods mRemotePresentGood = fromNetPresentGoods.get(j);
						// Local picks are copied in local order until the cap is reached; the pick
						// that would pass it is cut to the remainder and the scan stops.
						if(mLocalPresentGood.getPresentId().longValue() == mRemotePresentGood.getPresentId().longValue()) {
							if(mLocalPresentGood.getQuantity() + curQuanlity > maxQuanlity) {
								int num = maxQuanlity - curQuanlity;
								mRemotePresentGood.setQuantity(num);
								allOk = true;
								curQuanlity = maxQuanlity;
								break;
							} else {
								mRemotePresentGood.setQuantity(mLocalPresentGood.getQuantity());
								curQuanlity += mLocalPresentGood.getQuantity();
							}
						}
					}
				}
			}
			// num < maxQuanlity
			if(curQuanlity < maxQuanlity) {
				// Gifts still unassigned are written onto the first server gift. Example: cap 3,
				// local picks A=2, server list [C, A]: A gets 2, then C gets 1.
				int num = maxQuanlity - curQuanlity;
				fromNetPresentGoods.get(0).setQuantity(num);
			}
			// From here the group holds the server's gift objects, so later edits change those.
			mCartPromotion.setPresentGoods(fromNetPresentGoods);
		}
	}
	
	
	/**
	 * 合并
	 */
	private void combination() {
		// Totals restart from zero because they are summed again from every refreshed row below.
		totlePoints = 0;
		bdotleAmount = new BigDecimal(0);

		if (cartPromotionsList == null) {
			cartPromotionsList = new ArrayList<Promotion>();
		}
		// The id 0 entry lets the plain-goods group, stored under key 0, pass through the same
		// merge loop.
		Promotion mCartPromotion = new Promotion();
		mCartPromotion.setId(0l);
		cartPromotionsList.add(mCartPromotion);

		if (cartPromotionsList != null && cartPromotionsList.size() > 0) {
			// 1.合并
			for (int i = 0; i < cartPromotionsList.size(); i++) {
				Promotion promotion = cartPromotionsList.get(i);
				Long id = promotion.getId();
				// Only promotions that still have a stored group are merged; a group whose
				// promotion is not returned keeps the state it was loaded with.
				if (allCartGoodsList.containsKey(id)) {
					CartPromotion mLocalCartPromotion = allCartGoodsList.get(id);

					if (mLocalCartPromotion.getPromotionId().longValue() != 0L) {
						mLocalCartPromotion.setFullNum(promotion.getFullNum());
						mLocalCartPromotion.setFreeNum(promotion.getFreeNum());
						mLocalCartPromotion.setState(1);
						mLocalCartPromotion.setCid(promotion.getCid());				
						mLocalCartPromotion.setName(promotion.getName());
						mLocalCartPromotion.setPicture(promotion.getPicture());
						mLocalCartPromotion.setType(promotion.getType());
						if (promotion.getPresentGoods() != null) {
							if(mLocalCartPromotion.getPresentGoods() != null) {
								//需要根据在线的礼品id列表替换数量
							}
						}
					} else {
						mLocalCartPromotion.setState(1);
					}

					// 合并商品
					List<CartGoods> mLocalCartGoods = mLocalCartPromotion.getGoods();
					// rebuild goods list
					int num = 0;
					if (cartGoodsList != null && cartGoodsList.size() != 0) {
						for (int x = 0; x < cartGoodsList.size(); x++) {
							Goods remoteGoods = cartGoodsList.get(x);
							// A server goods row refreshes a group only if it is in that
							// promotion's saleGoods, compared as strings, or if the group is the
							// plain one.
							if (id.longValue() == 0L || promotion.getSaleGoods().contains(String.valueOf(remoteGoods.getId()))) {
								for (int y = 0; y < mLocalCartGoods.size(); y++) {
									CartGoods localGoods = mLocalCartGoods.get(y);
									if (remoteGoods.getId().equals(localGoods.getProductId())) {
										localGoods.setIntegral(remoteGoods.getIntegral());
										localGoods.setName(remoteGoods.getName());
										localGoods.setOrigPrice(remoteGoods.getOrigPrice());
										localGoods.setPicture(remoteGoods.getPicture());
										localGoods.setShortName(remoteGoods.getShortName());
										localGoods.setRealPrice(remoteGoods.getRealPrice());
										localGoods.setState(1);
										localGoods.setCid(remoteGoods.getCid());
										localGoods.setSpecialId(remoteGoods.getSpecialId());
										localGoods.setPromotionList(remoteGoods.getPromotionList());
										localGoods.setGoodsType(remoteGoods.getGoodsType());
										localGoods.setUnitName(remoteGoods.getUnitName());

										// Example: quantity 3, integral 2 and realPrice "12.50"
										// add 6 points and 37.50, and that 37.50 is stored as the
										// row's total.
										totlePoints += remoteGoods.getIntegral() * localGoods.getQuantity();

										BigDecimal tmp = Utils
												.bigDecimaMultiply(String
														.valueOf(localGoods
																.getQuantity()),
														localGoods
																.getRealPrice());
										bdotleAmount = bdotleAmount.add(tmp);
										localGoods.setTotleAmount(tmp.toPlainString());
										// Only promotion groups count units, as they drive the
										// gift arithmetic.
										if (mLocalCartPromotion.getPromotionId().longValue() != 0L) {
											num += localGoods.getQuantity();
										}

									}
								}
							}
						}
						// Set only when goods came back; if the goods request failed, group totals
						// and gifts are left as stored.
						mLocalCartPromotion.setTotleQuantity(num);
						multPresentProcess(mLocalCartPromotion, promotion.getPresentGoods());
					}
				}
			}
		}
		tvTotleAmountValue = bdotleAmount.toPlainString();
		String mValue = Utils.getFormatMoney(getActivity(), tvTotleAmountValue);
		tvTotleAmount.setText(mValue);
		tvTotlePoints.setText(String.valueOf(totlePoints));
		repaintUI();
	}

	/**
	 * Runs on the main thread; combination is triggered by whichever counted reply arrives last.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			// 失败
			case BaseService.NO_INTERNET:
				// NO_INTERNET is not counted as a reply, so combination does not run; the error
				// screen appears on the second such reply since the last reload, as when both
				// requests fail.
				if(hasNetErr) {
					netErrorUI();
				}
				hasNetErr = true;
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;
			// A failed request still counts, so the merge runs with whatever data did arrive.
			case BaseService.GET_DATA_FAILD:
				dismissProgressDialog();
				RspNum++;
				if (RspNum == MAX_REQ_NUM) {
					dismissProgressDialog();
					combination();
				}
				break;
			// 商品列表
			case BaseService.GET_GOODS_LIST_DATA_SUCCESS:
				// The goods reply is stored first so combination can use it if this was the last
				// awaited reply.
				cartGoodsList = (List<Goods>) msg.obj;
				RspNum++;
				if (RspNum == MAX_REQ_NUM) {
					dismissProgressDialog();
					combination();
				}
				break;
			// Parse failures are not counted, so the merge does not run in this load.
			case BaseService.GET_GOODS_LIST_DATA_PARSE_FAILD:
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;
			// 促销列表
			case BaseService.GET_PROMOTION_LIST_DATA_SUCCESS:
				cartPromotionsList = (List<Promotion>) msg.obj;
				RspNum++;
				if (RspNum == MAX_REQ_NUM) {
					dismissProgressDialog();
					combination();
				}
				break;
			case BaseService.GET_PROMOTION_LIST_DATA_PARSE_FAILD:
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;

			// Code 3 is posted by updateTitleBar.
			case 3:
				int idx = data.getInt("index");
				String info = data.getString("info");
				viewHolderList.get(idx).titleInfo.setText(info);
				break;
			}
		}
	}

	/**
	 * The picture click saves the cart before leaving so quantity edits are not lost.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvSubmit) {
			Intent i = new Intent(getActivity(), MyOrderConfirmActivity.class);
			startActivity(i);
		} else if (v.getId() == R.id.ivDele) {
			confirmDlg(getString(R.string.msg_confirm_delete), v);
		} else if (v.getId() == R.id.ivAd) {
			service.execAllSave(allCartGoodsList);
			Long id = (Long) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("id", String.valueOf(id));
			intent.setClass(getActivity(), GoodsDetailActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Public so a host can store the current quantities and gifts.
	 */
	public void saveData() {
		service.execAllSave(allCartGoodsList);
	}

	/**
	 * Removes the row from storage, from the in-memory group and, once empty, the group itself,
	 * then saves and reloads everything.
	 */
	private void deleteGoods(View v) {
		Long promotionId = (Long) v.getTag(R.id.postion_id);
		Long cartGoodsId = (Long) v.getTag(R.id.postion_id_2);
		service.deleteGoods(promotionId, cartGoodsId);
		// The loop stops right after removing, since a for-each loop may not continue over a list
		// it changed.
		for (CartGoods cg : allCartGoodsList.get(promotionId).getGoods()) {
			if (cg.getId().longValue() == cartGoodsId.longValue()) {
				allCartGoodsList.get(promotionId).getGoods().remove(cg);
				break;
			}
		}
		if (allCartGoodsList.get(promotionId).getGoods().size() == 0) {
			allCartGoodsList.remove(promotionId);
		}
		service.execAllSave(allCartGoodsList);
		loadLocalData();
		loadRemoteData();
	}

	/**
	 * Edits in the dialog go to tmpQuantity, so closing it leaves the committed counts as they
	 * were.
	 */
	private void setQuanlityToTmpQuanlity(List<PresentGoods> presentGoodsList) {
		for (int i = 0; i < presentGoodsList.size(); i++) {
			presentGoodsList.get(i).setTmpQuantity(
					presentGoodsList.get(i).getQuantity());
		}
	}
	
	/**
	 * Commits dialog edits by copying each tmpQuantity back into quantity.
	 */
	private void setTmpQuanlityToQuanlity(List<PresentGoods> presentGoodsList) {
		for (int i = 0; i < presentGoodsList.size(); i++) {
			presentGoodsList.get(i).setQuantity(
					presentGoodsList.get(i).getTmpQuantity());
		}
	}
	
	/**
	 * Gift selection dialog.
	 * 
	 * @param idx
	 */
	public void selectGiftDialog(int idx) {
		// Required gift count uses only valid rows. Example: 11 units with fullNum 5, freeNum 2
		// require 4 gifts.
		int quantity = calcGoodsListQuantity(mCartPromotionList.get(idx).getGoods());
		quantity = quantity / mCartPromotionList.get(idx).getFullNum()
				* mCartPromotionList.get(idx).getFreeNum();
		// Stored in fields because the OK listener reads them later.
		dlgQuantity = quantity;
		presentGoodsList = mCartPromotionList.get(idx).getPresentGoods();
		// With no gifts to pick from, no dialog opens.
		if(presentGoodsList == null || presentGoodsList.size() == 0) return;
		setQuanlityToTmpQuanlity(presentGoodsList);
		ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_select_gift_list, null);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
		ImageView ivOk = (ImageView) view.findViewById(R.id.ivOk);
		tvTitle.setText(getString(R.string.msg_btn_sele_gift,
				quantity));
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(new SelectGiftAdapter(presentGoodsList, getActivity(),quantity));
		this.setListViewHeightBasedOnChildren(listView);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
				R.style.alertTranslucent).setView(view).create();

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Dialog width is 80% of the screen width, set after show so the window exists.
		lp.width = (int) ((display.getWidth()) * 0.8); // 设置宽度
		lp.alpha = 0.9f;
		window.setAttributes(lp);

		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel drops the dialog's picks, as only tmpQuantity was changed.
				dialog.cancel();
			}
		});

		ivOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picks are accepted only if they add up to exactly the required count.
				// Example: 3 required, 1 picked: the toast gets 2.
				int curNum = getSelectedTmpNum(presentGoodsList);
				if(curNum == dlgQuantity) {
					// 已经选择完
					setTmpQuanlityToQuanlity(presentGoodsList);
					subjectModif(idx, -1, -1);
					dialog.cancel();
				} else {
					String info = getString(R.string.text_promotion_select_gift2,
							dlgQuantity - curNum);
					showToast(info);
				}
			}
		});
	}
	
	/**
	 * Sums the picks in the dialog, not the committed counts.
	 */
	public int getSelectedTmpNum(List<PresentGoods> presentGoods) {
		int result = 0;
		for (int i = 0; i < presentGoods.size(); i++) {
			PresentGoods goods = presentGoods.get(i);
				result += goods.getTmpQuantity();
		}
		return result;
	}

	/**
	 * Gives the gift list a fixed height so it fits inside the dialog. Each row is measured with
	 * an unspecified size (measure(0, 0)), the heights and dividers are summed, and the result is
	 * capped at 400 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		if (params.height > 400) {
			// Example: 3 rows of 120 px with 1 px dividers give 362; 5 such rows give 604 and are
			// capped.
			params.height = 400;
		}
		listView.setLayoutParams(params);
	}

	/**
	 * Confirm dialog.
	 * 
	 * @param text
	 * @param pView
	 */
	private void confirmDlg(String text, View pView) {
		// Asks before deleting; pView is the delete icon whose tags name the group and cart row.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.confirm_dialog, null);
		Button btnYes = (Button) view.findViewById(R.id.btnYes);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		TextView info = (TextView) view.findViewById(R.id.tvInfo);
		info.setText(text);
		final Dialog selectorDialog = new Dialog(getActivity(),
				R.style.selectorDialog);
		selectorDialog.setCancelable(true);
		selectorDialog.setContentView(view);
		selectorDialog.show();
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes through the icon's tags, then closes the dialog.
				deleteGoods(pView);
				selectorDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectorDialog.dismiss();
			}
		});
	}
}
