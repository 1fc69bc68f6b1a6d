/*
 * Shows product brands grouped into catalog sections that scroll vertically, and opens a goods
 * list for a brand when it is tapped. loadData asks CatalogsService for the catalogs, and the
 * reply comes back through getGoodsTypeHandler. fillCatalogs then builds the parallel per-catalog
 * lists and brand maps, and loadView turns them into sections. Layout listeners record each
 * section's vertical offset in indexMap so that scollToCatalog can jump to a catalog. If a scroll
 * is requested before those offsets exist, it waits in tmpKey and runs after the last section is
 * laid out. Sections with many brands show a shortened grid, and MoreListener swaps that grid for
 * the full one and back.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseFragment;
import calnoren.niustore.commons.StringUtils;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.service.CatalogsService;

/**
 * 分类Fragment类
 * 
 */
public class CatalogsFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
	/**
	 * Read by onRefresh so that a pull does not start another reload; the reply handler sets it
	 * back to false.
	 */
	private boolean onRefreshing;
	private SwipyRefreshLayout swipyrefreshlayout;
	private TextView titleTv, rightBtn;
	private ImageButton rightMore;
	private LinearLayout llCatalog;
	private ScrollView svCatalog;
	private Handler actHandler;
	/**
	 * Maps each "pid_title" key to the section's top offset in pixels. It keeps insertion order,
	 * so scollToCatalog matches the first added section with a given pid.
	 */
	private Map<String, Integer> indexMap = new LinkedHashMap<String, Integer>();
	/**
	 * Catalog key requested before any offsets were recorded; the last section's layout listener
	 * replays it once.
	 */
	private String tmpKey;
	/**
	 * Becomes true once every section has reported its offset; after that setIndex ignores further
	 * writes.
	 */
	private boolean hasSetIndex = false;
	/**
	 * Stays null unless the context is exactly MainActivity, and in that case loadData does
	 * nothing.
	 */
	private MainActivity act = null;
	/**
	 * These four lists share one index per catalog that has brands, so position i in each refers
	 * to the same catalog.
	 */
	private List<String> pidList = null;
	private List<String> idList = null;
	private List<String> titles = null;
	private List<List<String>> content = null;
	/**
	 * allBrandsMap and subBrandsMap are keyed by catalog title and hold the full and shortened
	 * brand lists, including their "more"/"less" entries. allBrandsIdMap is keyed by brand name.
	 */
	private HashMap<String, List<String>> allBrandsMap = null;
	private HashMap<String, List<String>> subBrandsMap = null;
	private HashMap<String, BandIdAndTypeId> allBrandsIdMap = null;
	private int scrWidth;
	private int scrHeight = 0;
	/**
	 * Running sum of measured section heights, so each listener can derive its own section's top
	 * offset.
	 */
	private int itemY = 0;
	/**
	 * Number of sections whose layout listener has run, compared against content.size().
	 */
	private int count = 0;
	/**
	 * Set in onCreateView and cleared after the pending tmpKey scroll has run.
	 */
	private boolean isFirst;
	/**
	 * Brand cells per grid row, used for row counts, cell indexes and cell width.
	 */
	final static int column = 3;
	final static int moreRow = 3;

	List<CatalogsService.Catalog> cataloglist = null;
	/**
	 * Receives the CatalogsService reply on the main thread. It stops the refresh spinner whatever
	 * the result, and it fills the sections only when msg.what is RESP_GETALLCATALOGS_OK, with
	 * msg.obj being the catalog list.
	 */
	private Handler getGoodsTypeHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			act.dismissProgressDialog();
			if (act != null) {
				onRefreshing = false;
				swipyrefreshlayout.setRefreshing(onRefreshing);
				switch (msg.what) {
				case CatalogsService.RESP_GETALLCATALOGS_OK:
					cataloglist = (List<CatalogsService.Catalog>) msg.obj;
					fillCatalogs(cataloglist);
					break;
				}
				// Drops any queued duplicates of the same reply so they are not handled twice.
				this.removeMessages(msg.what, msg.obj);
			}
		}
	};

	/**
	 * initViews has to run before loadData, because it sets act and loadData needs act to send the
	 * request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_catalogs,
				container, false);
		isFirst = true;

		initViews(view);
		loadData();

		// Only sent if setActHandler was called before the view was created.
		if (actHandler != null) {
			actHandler.sendEmptyMessage(2);
		}
		scrWidth = Utils.getScreenWidth(getContext());
		scrHeight = Utils.getScreenHeight(getContext());
		return view;
	}

	private void reloadData() {
		loadData();
	}

	/**
	 * Ignores writes once all offsets are recorded, so later layout passes cannot shift them.
	 */
	private void setIndex(String key, Integer height) {
		if (!hasSetIndex) {
			indexMap.put(key, height);
		}
	}

	private void initViews(View view) {
		// Uses an exact class match, so a subclass of MainActivity leaves act null.
		if (getContext().getClass().equals(MainActivity.class)) {
			act = (MainActivity) getContext();
		}
		ImageView ivBack = (ImageView) view.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) CatalogsFragment.this.getActivity())
						.jumpTab(0);
			}
		});
		rightBtn = (TextView) view.findViewById(R.id.navbar_right_btn);
		rightMore = (ImageButton) view.findViewById(R.id.navbar_right_more);

		llCatalog = (LinearLayout) view.findViewById(R.id.ll_catalog);
		svCatalog = (ScrollView) view.findViewById(R.id.sv_catalog);
		swipyrefreshlayout = (SwipyRefreshLayout) view
				.findViewById(R.id.swipyrefreshlayout);
		swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
		swipyrefreshlayout.setOnRefreshListener(this);
		onRefreshing = false;
	}

	
	/**
	 * Waits 500 ms and then reloads on the UI thread. Only a pull from the top reloads; a bottom
	 * pull only gets its spinner stopped when an earlier reply arrives.
	 */
	@Override
	public void onRefresh(final SwipyRefreshLayoutDirection direction) {
		if (!onRefreshing) {
			Handler handler = new Handler();  
	        handler. postDelayed( new Runnable() {  
	            @Override 
	            public void run() {  
	                getActivity().runOnUiThread(new Runnable() { 
	                    @Override 
	                    public void run() {
	                    	if (direction == SwipyRefreshLayoutDirection.TOP) {
	    						reloadData();
	    					}
	                    }  
	                });  
	            }  
	        }, 500);
		}
	}

	/**
	 * Matches on the "pid_" prefix, so key "1" finds "1_Phones" but not "12_Tablets". When nothing
	 * matches, the view scrolls to the top.
	 */
	public void scollToCatalog(String key) {
		if (isFirst && (indexMap == null || indexMap.size() == 0)) {
			tmpKey = key;
			return;
		}
		boolean hasResult = false;
		// Walks keys in insertion order, so with several sections under one pid the topmost one
		// wins.
		Iterator<String> i = indexMap.keySet().iterator();
		while (i.hasNext()) {
			String str = i.next();
			if (str.startsWith(key + "_")) {
				int height = indexMap.get(str).intValue();
				svCatalog.scrollTo(0, height);
				hasResult = true;
				break;
			}
		}
		if (!hasResult) {
			svCatalog.scrollTo(0, 0);
		}
	}

	/**
	 * 加载全部产品品牌
	 */
	private void loadData() {
		// Requests pids "1" and "2" as a JSON array under "pids". The reply comes back to
		// getGoodsTypeHandler.
		if(act != null) {
			act.showProgressDialog();
			HashMap<String, JSONArray> paramsOther = new HashMap<String, JSONArray>();
			JSONArray array = new JSONArray();
			array.put("1");
			array.put("2");
			paramsOther.put("pids", array);
			CatalogsService.getInstance(act).getGoodsType(null, paramsOther,
					getGoodsTypeHandler);
		}
	}

	/**
	 * A null or empty reply returns early, leaving the sections already shown in place. Otherwise
	 * every list and map is rebuilt before loadView runs.
	 */
	@SuppressWarnings("unchecked")
	private void fillCatalogs(List<CatalogsService.Catalog> cataloglist) {
		if (cataloglist == null || cataloglist.isEmpty()) {
			return;
		}
		titles = new ArrayList<String>();
		pidList = new ArrayList<String>();
		idList = new ArrayList<String>();
		content = new ArrayList<List<String>>();
		subBrandsMap = new HashMap<String, List<String>>();
		allBrandsMap = new HashMap<String, List<String>>();
		allBrandsIdMap = new HashMap<String, BandIdAndTypeId>(); // 品牌名称与品牌id的map对应
		String title;
		List<CatalogsService.Brand> brands;
		List<String> subBrands;
		for (CatalogsService.Catalog each : cataloglist) {
			brands = each.getBrands();
			// Catalogs without brands are skipped entirely, so they get no section and no index
			// key.
			if (brands != null && brands.size() > 0) {
				title = each.getText();
				idList.add(String.valueOf(each.getId()));
				pidList.add(each.getPid() + "_" + title);
				titles.add(title);
				// content receives the shortened list when the catalog has 9 or more brands,
				// otherwise the full one.
				subBrands = fillBrands(brands, title, each.getId());
				content.add(subBrands);
			}
		}
		loadView();
	}

	/**
	 * Brands with an empty name or a null id are dropped. If a brand throws while being read, the
	 * brands read so far are kept.
	 */
	private List<String> fillBrands(List<CatalogsService.Brand> brandlist, String title,
			Long mTypeId) {
		List<String> allBrands = new ArrayList<String>();
		if(brandlist != null) {
			try {
				// set all
				for (CatalogsService.Brand each : brandlist) {
					String name = each.getName();
					Long id = each.getId();
					if (!StringUtils.isEmpty(name) && id != null) {
						allBrands.add(name);
						BandIdAndTypeId bean = new BandIdAndTypeId();
						bean.setBandId(id);
						bean.setTypeId(mTypeId);
						// Keyed by name only, so a later brand with the same name replaces the
						// earlier entry.
						allBrandsIdMap.put(name, bean);
					}
				}
			} catch (Throwable e) {
				// 出错时保留已解析出的品牌
			}
		}
		// set all
		allBrandsMap.put(title, allBrands);
		// set sub
		int more = getMoreBrand();
		List<String> subBrands = allBrands;
		// With 12 brands, the shortened list holds the first 8 plus "more", which is 9 cells in 3
		// rows. The full list holds 12 plus "less", which is 13 cells in 5 rows. Below 9 brands
		// both maps share one list with no toggle entry.
		if (subBrands.size() >= more) {
			// 只显示more-1个品牌，再加上“显示更多”按钮
			more = more - 1;
			subBrands = getMoreList(subBrands, more);
			subBrands.add("more");

			allBrands.add("less");
			subBrandsMap.put(title, subBrands);
		}
		return subBrands;
	}

	/**
	 * Copies the first needToBrand names into a new list, so appending "more" leaves the full list
	 * unchanged; needToBrand must not exceed the list size.
	 */
	private List<String> getMoreList(List<String> allBrands, int needToBrand) {
		List<String> brands = new ArrayList<String>();
		for (int i = 0; i < needToBrand; i++) { // get need number before if the
												// users need to see more
			brands.add(allBrands.get(i));
		}
		return brands;
	}

	private void loadView() {
		try {
			llCatalog.removeAllViews();
			// A reload records the offsets of its new sections again.
			indexMap.clear();
			hasSetIndex = false;
			count = 0;
			itemY = 0;
			String title;
			List<String> eachList = null;
			String typeId = "";
			for (int i = 0; i < content.size(); i++) {
				title = titles.get(i);
				eachList = content.get(i);
				final String pid = pidList.get(i);
				typeId = idList.get(i);
				
				final View item = getItemView(title, eachList, typeId);
				// Estimates the last section's height as 27dp for the header plus 45dp per row.
				// With 5 cells, remainder is 2, so 1+1 = 2 rows and the height is 27+90dp. If that
				// is shorter than the visible area, bottom padding fills the gap so the ScrollView
				// can bring this section to the top.
				if(i == content.size() - 1) {
					// 计算最后一个view的高度
					int remainder = eachList.size() % column;
					int extraRows = eachList.size() / column + (remainder > 0 ? 1 : 0);
					if(eachList.size() > 9 && remainder == 0)
						extraRows++;
					int lastViewTotleHeight = Utils.dip2px(getContext(), 27)
							+ Utils.dip2px(getContext(), 45) * extraRows;
					int pScrHeight = scrHeight - Utils.dip2px(getContext(), 80)
							- ((MainActivity) getActivity()).getBottomHeight();
					if (lastViewTotleHeight < pScrHeight) {
						mustAddHeight = pScrHeight - lastViewTotleHeight;
						item.setPadding(0, 0, 0, mustAddHeight);
					}
				}

				llCatalog.addView(item);

				// Each section reports its height once, after its first layout, because the
				// listener removes itself. The offsets come out correct when the listeners run in
				// the order the sections were added.
				ViewTreeObserver vto = item
						.getViewTreeObserver();

				if (i == content.size() - 1) {
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							item.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							// With heights 300 and 200, the first section is stored at 0 and itemY
							// becomes 300; the second is stored at 300 and itemY becomes 500.
							itemY = itemY + item.getMeasuredHeight(); // 从上到下的视图累加
							setIndex(pid, itemY - item.getMeasuredHeight());
							count++;
							if (count >= content.size()) {
								hasSetIndex = true;
							}

							// The pending scroll is replayed only here, after the last section's
							// offset exists, and it runs only once because isFirst and tmpKey are
							// cleared.
							if (isFirst && tmpKey != null
									&& !"".equals(tmpKey)) {
								isFirst = false;
								scollToCatalog(tmpKey);
								tmpKey = null;
							}
						}
					});
				} else {
					vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							item.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							itemY = itemY + item.getMeasuredHeight(); // 从上到下的视图累加
							setIndex(pid, itemY - item.getMeasuredHeight());
							count++;
							if (count >= content.size()) {
								hasSetIndex = true;
							}
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得能显示出的品牌数,定死取9个
	 */
	private int getMoreBrand() {
		return 9;
	}

	int mustAddHeight = 0;

	/**
	 * Inflated without a parent; llCatalog.addView attaches it afterwards.
	 */
	private View getItemView(String title, List<String> brandlist, String typeId) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.fragment_select_catalogs_item, null);
		TextView tvCatalogTitle = (TextView) view
				.findViewById(R.id.tv_catalog_title);
		LinearLayout llCatalogContent = (LinearLayout) view
				.findViewById(R.id.ll_catalog_content);

		// Registers the grid container under its title so MoreListener can rebuild it later. A
		// repeated title replaces the earlier container.
		catalogContentMap.put(title, llCatalogContent);

		tvCatalogTitle.setText(title);
		loadCatalogContent(llCatalogContent, brandlist, title, typeId);

		return view;
	}

	private HashMap<String, LinearLayout> catalogContentMap = new HashMap<String, LinearLayout>();

	private LinearLayout getCatalogContentView(String title) {
		return catalogContentMap.get(title);
	}

	/**
	 * The local count shadows the field count, which is used by the layout listeners. Each row
	 * gets its own MoreListener, and that listener is configured only if the row holds a "more" or
	 * "less" cell.
	 */
	private void loadCatalogContent(LinearLayout ll_catalog_content,
			List<String> brandlist, String title, String typeId) {
		int count = brandlist.size();
		int rows = getRow(count);

		for (int i = 1; i <= rows; i++) {
			LinearLayout child = new LinearLayout(getContext());
			child.setBackgroundResource(R.drawable.baseline_backgroud); // 添加底线
			child.setOrientation(LinearLayout.HORIZONTAL);
			MoreListener listener = new MoreListener();
			loadCatalogContentItem(child, brandlist, i, listener, title, typeId);
			ll_catalog_content.addView(child);
		}
	}

	/**
	 * Cell width is (screen width - 20dp)/3. The cell at column i of a row reads index
	 * (row-1)*3+i-1; for example, row 2, column 3 reads index 5. Indexes past the end are skipped,
	 * so the last row may be short.
	 */
	private void loadCatalogContentItem(LinearLayout ll_catalog_content_item,
			List<String> brandlist, int row, MoreListener listener,
			String title, String mTypeId) {
		int perWidth = (scrWidth - Utils.dip2px(getContext(), 20)) / column;
		android.widget.LinearLayout.LayoutParams outParams = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				perWidth, Utils.dip2px(getContext(), 45));
		int imgWidth = Utils.dip2px(getContext(), 12);
		ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(imgWidth,
				imgWidth);

		for (int i = 1; i <= column; i++) {
			int index = (row - 1) * column + i - 1;
			if (index < brandlist.size()) {
				String name = brandlist.get(index);
				android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						Utils.dip2px(getContext(), 45));
				ll_catalog_content_item.setLayoutParams(lp);

				if (name.equals("more")) {
					LinearLayout each = new LinearLayout(getContext());
					each.setOrientation(LinearLayout.HORIZONTAL);
					each.setLayoutParams(itemParams);
					each.setPadding(10, 5, 10, 5);
					each.setGravity(Gravity.CENTER);
					ImageView imageView = new ImageView(getContext());
					imageView.setImageResource(R.drawable.icon_catalogs_down_arrow);
					imageView.setLayoutParams(imgParams);
					each.addView(imageView);
					// The label tag drives setActionListener, and the catalog id tag lets
					// MoreListener pass the type id on when it rebuilds the grid.
					each.setTag(R.id.postion_id, "more");
					each.setTag(R.id.postion_id_2, mTypeId);
					setActionListener(each, listener, title);
					ll_catalog_content_item.addView(each);
				} else if (name.equals("less")) {
					LinearLayout each = new LinearLayout(getContext());
					each.setOrientation(LinearLayout.HORIZONTAL);
					each.setLayoutParams(itemParams);
					each.setPadding(10, 5, 10, 5);
					each.setGravity(Gravity.CENTER);
					ImageView imageView = new ImageView(getContext());
					imageView.setImageResource(R.drawable.icon_catalogs_up_arrow);
					imageView.setLayoutParams(imgParams);
					each.addView(imageView);
					each.setTag(R.id.postion_id, "less");
					each.setTag(R.id.postion_id_2, mTypeId);
					setActionListener(each, listener, title);
					ll_catalog_content_item.addView(each);
				} else {
					BrandListener brandListener = new BrandListener();
					// The brand id comes from allBrandsIdMap by name, while the type id is this
					// section's catalog id parsed from its string form.
					Long brandId = allBrandsIdMap.get(name).getBandId();
					Long typeId = Long.parseLong(mTypeId);
					brandListener.setBrandId(brandId); // 设置品牌id
					brandListener.setTypeId(typeId); // 设置分类id

					LinearLayout eachOut = new LinearLayout(getContext());
					eachOut.setOrientation(LinearLayout.HORIZONTAL);
					eachOut.setLayoutParams(itemParams);
					eachOut.setGravity(Gravity.CENTER);

					TextView each = new TextView(getContext());
					int textColor = Color.parseColor("#494949");
					each.setTextColor(textColor);
					each.setWidth(perWidth);
					each.setText(name);
					each.setTextSize(15);
					each.setGravity(Gravity.CENTER);
					eachOut.addView(each);

					eachOut.setOnClickListener(brandListener);
					ll_catalog_content_item.addView(eachOut);
				}
			}
		}
	}

	/**
	 * Configures the row's shared listener from the cell's label tag; cells with other labels get
	 * no listener here.
	 */
	private void setActionListener(View view, MoreListener listener,
			String title) {
		String lableStr = (String) view.getTag(R.id.postion_id);
		if (lableStr.equals("more")) {
			listener.setTitle(title);
			listener.setAction(MoreListener.ACTION_MORE);
			view.setOnClickListener(listener);
		} else if (lableStr.equals("less")) {
			listener.setTitle(title);
			listener.setAction(MoreListener.ACTION_LESS);
			view.setOnClickListener(listener);
		}
	}

	/**
	 * Ceiling division by column: 7 cells give 2 + 1 = 3 rows, and 0 cells give 0 rows.
	 */
	private int getRow(int count) {
		int row = count / column;
		if (count % column > 0) {
			row++;
		}
		return row;
	}

	/**
	 * Toggles one catalog's grid between its shortened and full brand lists by rebuilding the
	 * container registered for that title.
	 */
	class MoreListener implements View.OnClickListener {
		static final int ACTION_MORE = 1;
		static final int ACTION_LESS = 0;
		private List<View> actionViews = new ArrayList<View>();
		private String title;
		private int action;
		private ArrayAdapter adapter;

		public MoreListener() {
		}

		public void setAdapter(ArrayAdapter adapter) {
			this.adapter = adapter;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setAction(int _action) {
			this.action = _action;
		}

		/**
		 * "more" shows allBrandsMap's list and "less" shows subBrandsMap's list. A title without a
		 * registered container is ignored.
		 */
		@Override
		public void onClick(View v) {
			LinearLayout view = getCatalogContentView(title);
			if (view != null) {
				List<String> brands;
				if (action == ACTION_MORE) {
					brands = allBrandsMap.get(title);
				} else {
					brands = subBrandsMap.get(title);
				}
				resetActionViewsVisibility(action);
				view.removeAllViews();
				String mTypeId = (String) v.getTag(R.id.postion_id_2);
				loadCatalogContent(view, brands, title, mTypeId);
			}
		}

		/**
		 * Runs only for titles present in both maps, which are the catalogs with 9 or more brands.
		 * On "more", the hidden shortened list loses its trailing "more" and the full list keeps
		 * "less". On "less", the reverse happens. Each step checks the last entry first, so
		 * repeated clicks never add duplicates.
		 */
		private void resetActionViewsVisibility(int action) {
			List<String> subBrands = subBrandsMap.get(title);
			List<String> allBrands = allBrandsMap.get(title);
			if (subBrands != null && !subBrands.isEmpty() && allBrands != null
					&& !allBrands.isEmpty()) {
				int allLastIndex = allBrands.size() - 1;
				int subLastIndex = subBrands.size() - 1;
				if (action == ACTION_MORE) {
					if (subBrands.get(subLastIndex).equals("more")) {
						subBrands.remove(subLastIndex);
					}
					if (!allBrands.get(allLastIndex).equals("less")) {
						allBrands.add("less");
					}
				} else {
					if (allBrands.get(allLastIndex).equals("less")) {
						allBrands.remove(allLastIndex);
					}
					if (!subBrands.get(subLastIndex).equals("more")) {
						subBrands.add("more");
					}
				}
			}
		}
	}

	/**
	 * Must be set before onCreateView for its message to be sent.
	 */
	public void setActHandler(Handler actHandler) {
		this.actHandler = actHandler;
	}

	/**
	 * Opens GoodsListActivity with the brand and catalog ids as "brandId" and "typeId" extras.
	 */
	class BrandListener implements View.OnClickListener {
		private Long brandId = null; // 品牌ID
		private Long typeId = null; // 分类Id

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("brandId", brandId); // 传递品牌ID
			intent.putExtra("typeId", typeId); // 传递分类Id
			intent.setClass(getContext(), GoodsListActivity.class);
			startActivity(intent);
		}

		public void setBrandId(Long brandId) {
			this.brandId = brandId;
		}

		public void setTypeId(Long typeId) {
			this.typeId = typeId;
		}
	}

	/**
	 * Value stored in allBrandsIdMap, pairing a brand's id with the id of the catalog it was read
	 * from.
	 */
	class BandIdAndTypeId {
		private Long bandId;
		private Long typeId;

		public Long getBandId() {
			return bandId;
		}

		public void setBandId(Long bandId) {
			this.bandId = bandId;
		}

		public Long getTypeId() {
			return typeId;
		}

		public void setTypeId(Long typeId) {
			this.typeId = typeId;
		}
	}

}
