/*
 * Auto-scrolling image banner built on a ViewPager, with a row of dot indicators. It starts with
 * one default image. loadParamter replaces it with one Picasso-loaded ImageView per URL, rebuilds
 * the dots and installs a page listener that highlights the dot at position % count. BannerAdapter
 * reports 20000 pages and maps each position to an image by modulo, so swiping seems endless.
 * startPlay schedules a Timer that posts to `handler` every 3 s, and `handler` moves one page
 * forward on the UI thread; timerStop cancels it. Call loadParamter first, because startPlay only
 * runs with more than one image.
 */
package calnoren.niustore.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

import calnoren.niustore.R;

public class BannerView extends LinearLayout {
	/** banner */
	ViewPager viewPager = null;
	ImageView[] bannerImgViews;
	ImageView[] groupImgViews;
	LinearLayout viewGroup;

	List<ImageView> imgList = new ArrayList<ImageView>();
	BannerAdapter bannerAdapter = null;
	ScheduledExecutorService execService = null;
	BannerPageChangeListener bannerPageChangeListener = null;
	Timer timer = null;

	/**
	 * Raw pager position rather than an image index; it keeps growing and is reduced with modulo
	 * when an image or dot is chosen (with 3 images, position 4 shows image 1).
	 */
	int currentSelected;
	/**
	 * Guards startPlay so a second Timer is not scheduled while one is already running.
	 */
	boolean isAutoPlay;
	/**
	 * Picture count from the last loadParamter; when it is 1, the touch listener swallows touches
	 * so the single image cannot be dragged.
	 */
	private int pageNumber;
	private Context context;

	public BannerView(Context context) {
		super(context);
		this.context = context;
		initComponent(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initComponent(context);
	}

	private void initComponent(Context context) {
		RelativeLayout childView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.component_banner, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.addView(childView, params);

		viewPager = (ViewPager) childView.findViewById(R.id.adv_pager);

		viewGroup = (LinearLayout) childView.findViewById(R.id.viewGroup);

		// The placeholder is paired with a total of 1, so every pager position maps to index 0
		// until real pictures are loaded.
		ImageView iv = new ImageView(context);
		iv.setImageResource(R.drawable.default_banner);
		imgList.add(iv);

		// adapter
		bannerAdapter = new BannerAdapter(imgList, 1);
		viewPager.setAdapter(bannerAdapter);

	}

	/**
	 * 停止滚动
	 */
	public void timerStop() {
		if (timer != null) {
			isAutoPlay = false;
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/** 设置标签的默认位置设置居中*/
	public void setViewGroupForMid() {
		if (viewGroup != null) {
			viewGroup.setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}

	/** 加载参数*/
	public void loadParamter(String[] pictures) {
		// The array must be non-null; an empty one returns early and keeps the current images.
		if (pictures.length == 0) {
			return; // 没有图片时保留当前的图片
		}
		if (execService != null && !execService.isShutdown()) {
			execService.shutdown(); // 关闭线程池
		}
		// Cleared in place because the adapter holds this same list object.
		imgList.clear();

		// The old listener still holds the old picture count, and would index past the new,
		// possibly shorter, dot array if it stayed attached.
		if (bannerPageChangeListener != null && viewPager != null) {
			viewPager.removeOnPageChangeListener(bannerPageChangeListener);
		}

		viewPager.removeAllViews();
		viewGroup.removeAllViews();
		currentSelected = 0;

		groupImgViews = new ImageView[pictures.length];
		bannerImgViews = new ImageView[pictures.length];

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The dots and the banner images share this one params object, each with a 10-pixel right
		// margin.
		param.setMargins(0, 0, 10, 0);

		pageNumber = pictures.length;
		for (int i = 0; i < pictures.length; i++) {
			groupImgViews[i] = new ImageView(context);
			groupImgViews[i].setLayoutParams(param);
			groupImgViews[i].setPadding(5, 5, 5, 5);

			// currentSelected was just reset to 0, so only the first dot starts highlighted.
			if (currentSelected == i) {
				groupImgViews[i].setBackgroundResource(R.drawable.dot_focus);
			} else {
				groupImgViews[i].setBackgroundResource(R.drawable.dot_blur);
			}
			viewGroup.addView(groupImgViews[i]);

			bannerImgViews[i] = new ImageView(context);
			bannerImgViews[i].setLayoutParams(param);
			bannerImgViews[i].setScaleType(ImageView.ScaleType.FIT_XY);

			Picasso.with(context).load(pictures[i]).into(bannerImgViews[i]);
			imgList.add(bannerImgViews[i]);
		}

		// A single picture needs no indicator, so its lone dot is hidden.
		if (pageNumber == 1) {
			groupImgViews[0].setVisibility(View.GONE);
		}

		bannerAdapter.setData(imgList, pictures.length);
		viewPager.setCurrentItem(currentSelected);

		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so a one-picture banner cannot be swiped;
				// otherwise the ViewPager handles the touch.
				return pageNumber == 1;
			}
		});

		bannerPageChangeListener = new BannerPageChangeListener(pictures.length);
		viewPager.addOnPageChangeListener(bannerPageChangeListener);

		// Because getItemPosition returns POSITION_NONE, this forces every existing page to be
		// rebuilt with the new images.
		bannerAdapter.notifyDataSetChanged();
	}

	public void startPlay() {
		if (imgList != null && imgList.size() > 1) {
			if (isAutoPlay == false) {
				isAutoPlay = true;
				timer = new Timer();
				// The first slide comes after 3000 ms and then every 3000 ms, on the Timer's own
				// thread.
				timer.scheduleAtFixedRate(new SlideShowTask(), 3000, 3000);
			}

		}
	}

	private class BannerAdapter extends PagerAdapter {
		private List<ImageView> views = null;

		private int totle;

		public BannerAdapter(List<ImageView> views, int totle) {
			this.views = views;
			this.totle = totle;
		}

		public void setData(List<ImageView> views, int totle) {
			this.views = views;
			this.totle = totle;
		}

		@Override
		public int getCount() {
			// A fixed, large count lets the pager scroll forward for a long time while
			// instantiateItem wraps positions back onto the real images.
			return 20000;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// An ImageView can have only one parent, so a view shared by positions with the same
			// remainder is detached once the container already holds totle children, then
			// re-added; destroyItem leaves views in place, so this is what moves them.
			int mPosition = position % totle;
			if (container.getChildCount() == totle) {
				container.removeView(views.get(mPosition));
			}
			container.addView(views.get(mPosition), 0);
			// Returns the view itself as the page key, which matches the identity check in
			// isViewFromObject.
			return views.get(position % totle);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
		int totle;

		public BannerPageChangeListener(int totle) {
			this.totle = totle;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// With a single picture, the dots are left alone because the only one is hidden.
			if (totle > 1) {
				// Storing the swiped-to position means auto-play carries on from where the user
				// left the pager.
				currentSelected = position;
				int mPosition = position % totle;
				for (int i = 0; i < totle; i++) {
					if (i == mPosition) {
						groupImgViews[i].setBackgroundResource(R.drawable.dot_focus);
					} else {
						groupImgViews[i].setBackgroundResource(R.drawable.dot_blur);
					}
				}
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each timer tick moves exactly one page forward from the current raw position.
			currentSelected = currentSelected + 1;
			viewPager.setCurrentItem(currentSelected);
		}
	};

	private class SlideShowTask extends TimerTask {
		@Override
		public void run() {
			// currentSelected 只在UI线程的handler中修改
			handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
		}
	}

}
