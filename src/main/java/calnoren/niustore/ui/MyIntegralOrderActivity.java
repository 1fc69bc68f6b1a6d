/*
 * Shows the integral order lists as tabs over a ViewPager. initView reads the tab titles from a
 * string array and, for each index, creates the fragment for that index, so the order of the array
 * decides which list sits under which title. doSetViewPage then attaches a FragmentPagerAdapter
 * that serves these prebuilt fragments and links the TabLayout to the pager. The back icon
 * finishes the activity through onClick.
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

public class MyIntegralOrderActivity extends BaseActivity implements View.OnClickListener {


    TabLayout tabLayout=null;
    ViewPager viewPager;
    FragmentAdapter adapter;

    private ImageView ivBack;

    private View backUp;

    /**
     * Filled in step with mFragmentTitles by the same loop, so index i in both lists refers to the
     * same page.
     */
    private List<Fragment> mFragments;
    private List<String> mFragmentTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myintorder);
        super.onCreate(savedInstanceState);

        // 初始化视图组件和子Fragment
        mFragments = new ArrayList<Fragment>();
        mFragmentTitles = new ArrayList<String>();
        initView();
        doSetViewPage();
    }

    /**
     * 初始化组件数据
     */
    private void initView() {

        String[] titles = getResources().getStringArray(R.array.array_myintorder_title);
        // createFragment maps only indexes 0, 1 and 2; any later title index would get a null
        // fragment.
        for (int i = 0; i < titles.length; i++) {
            mFragments.add(i, createFragment(i));
            mFragmentTitles.add(titles[i]);
        }

        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
    }

    public void backgroundAlpha(float bgAlpha) //参数范围在0.0-1.0；
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;  //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 选择Fragment实体
     *
     * @param id
     * @return
     */
    private Fragment createFragment(int id) {
        // 0 gives the list for states 1 and 2, 1 gives state 1, 2 gives state 2, and any other id
        // gives null.
        return id == 0 ? new MyIntOradeAllFragment()
                : id == 1 ? new MyIntOradeWaitSendFragment()
                : id == 2 ? new MyIntOradeSentFragment()
                : null;
    }

    /**
     * 设置适配器,携带3个fragment的视图页面
     */
    private void doSetViewPage() {
        adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setCurrentItem(0); //设置第一个fragment
        viewPager.setAdapter(adapter);
        // setupWithViewPager makes one tab per page and takes each label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            finishThis();
        }
    }

    /**
     * 获取的数据作为fragment的主界面
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance made in initView rather than a new one; FragmentPagerAdapter
            // calls getItem only when the FragmentManager does not yet hold a fragment for that
            // position.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count equals the number of titles read in initView.
            return mFragments.size();
        }

        //viewpage上面的tab的标题
        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes the titles list, which lines up with mFragments because both
            // lists were filled in the same loop.
            return mFragmentTitles.get(position);
        }
    }
}
