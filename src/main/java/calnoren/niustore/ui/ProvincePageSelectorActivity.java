/*
 * Hosts a three-step region picker in one container, swapping ProvincePageOne, Two and
 * ThreeFragment as the user goes down a level. Fragments call setValue to record a pick; it
 * collects beans in arrProvinceBean and calls replace to show the next level. After the third
 * pick, or a pick with no lower level, the list is returned with result code 1001 under the
 * "province" extra. codes keeps the parent code used for each lower level, so going back can
 * rebuild that level.
 */
package calnoren.niustore.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.pojo.ProvinceBean;

/**
 * @类描述：省份选择
 * 
 */
public class ProvincePageSelectorActivity extends BaseActivity {

	/**
	 * Current step: 0, 1 or 2. onKeyDown reads it to decide whether back goes up a level.
	 */
	private int curFragment;
	List<ProvinceBean> arrProvinceBean = new ArrayList<ProvinceBean>();
	/**
	 * codes[0] holds the parent code of the city list and codes[1] that of the area list.
	 */
	Long[] codes = null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		initView();
	}
	private void initView(){
		
		arrProvinceBean.clear();
		replace(0,null);
		codes = new Long[2];
	}
	public Long getCurrentCodes(int idx){
		return codes[idx];
	}
	public void replace(int curFragment,Long code) {//0代表province，1代表city，2代表area；code为-1时沿用上次的编码
		Fragment fragment = null;
		Bundle b = null;
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();//得到fragmentTransaction的实例
		this.curFragment = curFragment;
		if( curFragment ==0 ){
			fragment = new ProvincePageOneFragment(); 
		}
		else if(curFragment==1){
			b = new Bundle();
			// Example: back from the area step calls replace(1, -1), so code becomes codes[0], the
			// province picked before, and the same city list reappears. The comparison unboxes
			// code, so steps 1 and 2 need a non-null code.
			if(code==-1)
				code = codes[0];
			codes[0] = code;
			b.putLong("code",code);
			fragment = new ProvincePageTwoFragment();
			fragment.setArguments(b);
		}
		else if(curFragment==2){
			b = new Bundle();
			if(code==-1)
				code = codes[1];
			codes[1] = code;
			b.putLong("code", code);
			fragment = new ProvincePageThreeFragment();
			fragment.setArguments(b);
		}
		// Each step replaces the previous fragment instead of stacking it, so back navigation is
		// handled by onKeyDown rather than the fragment back stack.
		fragmentTransaction.replace(R.id.rl_container, fragment);
		fragmentTransaction.commit();//提交修改
	}
	public void setValue(int idx,ProvinceBean bean ){
		
		// Inserting at idx-1 puts the picks at 0, 1 and 2 for province, city and area.
		arrProvinceBean.add(idx-1, bean);
		if(idx==1){
			replace(idx,bean.getCode());
		}
		else if(idx==2){
			replace(idx,bean.getCode());
		}
		else if(idx==3){
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("province", (Serializable) arrProvinceBean);
			i.putExtras(b);
			setResult(1001, i);
			finish();
		}
	}
	
	public void setValue(ProvinceBean bean){
		arrProvinceBean.clear();
		arrProvinceBean.add(0, bean);
		// Two empty beans pad the result to three entries, the same size as a full three-step
		// pick.
		arrProvinceBean.add(new ProvinceBean());
		arrProvinceBean.add(new ProvinceBean());
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("province", (Serializable) arrProvinceBean);
		i.putExtras(b);
		setResult(1001, i);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes up one level while above the first; on the first level the default back
		// behaviour applies.
		if (keyCode == KeyEvent.KEYCODE_BACK  && curFragment > 0) {
			curFragment -= 1;
			replace(curFragment,-1L);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
