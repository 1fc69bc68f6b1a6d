/*
 * Hosts four order-list fragments in a ViewPager linked to a TabLayout, and opens on the page
 * given by the curPage extra. onCreate first fills parallel fragment and title lists from a string
 * array and looks up the views in initView. Only then does doSetViewPage attach the adapter, whose
 * getCount, getItem and getPageTitle read those lists.
 */
package calnoren.niustore.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
	FragmentAdapter adapter;
	ViewPager viewPager;
	TabLayout tabLayout = null;
	private View backUp;
	private ImageView ivBack;
	private List<Fragment> mFragments;
	private List<String> mFragmentTitles;
	private int curPage ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myorder);
		super.onCreate(savedInstanceState);
		// When the curPage extra is absent, the activity opens on the first tab, index 0.
		curPage = getIntent().getIntExtra("curPage",0);
		mFragments = new ArrayList<>();
		mFragmentTitles = new ArrayList<>();
		initView();
		doSetViewPage();
	}

	private void initView() {
		final String[] titles =getResources().getStringArray(R.array.array_myorder_title);
		// Fragments and titles are added in the same order, so index i in each list describes the
		// same tab. The number of tabs follows the length of the string array.
		for (int i =0 ; i < titles.length;i++){
				mFragments.add(i,createFragment(i));
				mFragmentTitles.add(titles[i]);
		}
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	private Fragment createFragment(int id){
		// Index 0 gives all orders, 1 state 0, 2 state 1 and 3 state 2. Any other index yields
		// null.
		return id==0?new MyOradeAllFragment():(id==1)?new MyOradeReviewFragment():(id==2)?new MyOradeWaitSendFragment():(id==3)?new MyOradeSentFragment():null;
	}


	private void doSetViewPage(){
		adapter = new FragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// The tabs take their labels from getPageTitle, so they need the adapter to be set first.
		tabLayout.setupWithViewPager(viewPager);
		// Because the TabLayout already follows the pager, selecting curPage here also highlights
		// the matching tab.
		viewPager.setCurrentItem(curPage);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ivBack){
				finishThis();
		}
	}

	private class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances built in initView rather than creating new ones, so each
			// position maps to the fragment stored at that index.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitles.get(position);
		}
	}
}
