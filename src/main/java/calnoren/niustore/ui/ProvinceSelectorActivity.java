/*
 * Dialog for choosing province, city and area through three text fields, each of which opens a
 * list in a nested AlertDialog. provinceDataLeve caches one list per level: provinces load at
 * construction, and a pick at a level drops deeper lists and loads the next one, keeping
 * arrProvinceBean and the labels in step. Confirm hands the picks to the ProvinceResult callback
 * only when all three are set; cancel just dismisses.
 */
package calnoren.niustore.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.SelectProvinceAdaptor;
import calnoren.niustore.pojo.ProvinceBean;
import calnoren.niustore.service.AddressManageService;

/**
 * @类描述：省份选择
 */
public class ProvinceSelectorActivity extends Dialog implements
		View.OnClickListener {
	private Context context = null;
	/**
	 * Entry i holds the choices for level i, and the size is one more than the deepest level
	 * picked, up to 3.
	 */
	List<List<ProvinceBean>> provinceDataLeve = new ArrayList<List<ProvinceBean>>();
	
	private TextView tvProvince;// 省
	private TextView tvCity;// 市
	private TextView tvArea;// 区
	private Button btnCancel;
	private Button btnConfirm;
	/**
	 * Level whose list is open; the nested dialog's item handler reads this field when a row is
	 * tapped.
	 */
	private int curIdex;// 0代表province，1代表city，2代表area
	private AddressManageService service;
	AlertDialog alertDialog = null;
	/**
	 * Picks by level. Changing a lower slot sets the higher slots back to null.
	 */
	ProvinceBean[] arrProvinceBean = new ProvinceBean[3];
	private final String TAG = ProvinceSelectorActivity.class.toString();
	
	ProvinceResult result;
	interface ProvinceResult {
		void onResult(ProvinceBean priovinceBean[]);
	}
	public ProvinceSelectorActivity(Context context,ProvinceResult result) {
		super(context);
		this.context = context;
		this.result = result;
		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_area_select);
		intEnv();
		initViews();
	}

	private void initViews() {

		tvProvince = (TextView) findViewById(R.id.tvProvince);
		tvProvince.setOnClickListener(this);

		tvCity = (TextView) findViewById(R.id.tvCity);
		tvCity.setOnClickListener(this);

		tvArea = (TextView) findViewById(R.id.tvArea);
		tvArea.setOnClickListener(this);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		// 设置dialog 的宽度 占用屏幕的 90%
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example, a screen 1080 px wide gives a dialog 972 px wide.
		lp.width = (int) (metrics.widthPixels * 0.9); // 宽度设置为屏幕的0.9
		dialogWindow.setAttributes(lp);

	}
	private void intEnv() {
		service = AddressManageService.getInstance(context);
		// Parent code 0 with false loads the top level.
		List<ProvinceBean> data = service.getProvinceListeList(0L, false);
		provinceDataLeve.add(data);
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tvProvince) {
			curIdex = 0;
			initSelectStoreDialog();
		} else if (view.getId() == R.id.tvCity) {
			// A city can only be chosen after a province, and a province with an empty name counts
			// as not chosen.
			if (arrProvinceBean[0] == null || arrProvinceBean[0].getName().equals("")) {
				Toast.makeText(context, R.string.text_addr_select_info1, Toast.LENGTH_SHORT).show();
			} else {
				curIdex = 1;
				initSelectStoreDialog();
			}
		} else if (view.getId() == R.id.tvArea) {
			if (arrProvinceBean[0] == null || arrProvinceBean[0].getName().equals("")) {
				Toast.makeText(context, R.string.text_addr_select_info1, Toast.LENGTH_SHORT).show();
			} 
			else if(arrProvinceBean[1] == null || arrProvinceBean[1].getName().equals("")){
				Toast.makeText(context, R.string.text_addr_select_info2, Toast.LENGTH_SHORT).show();
			}
			else {
				curIdex = 2;
				initSelectStoreDialog();
			}
		} else if (view.getId() == R.id.btnConfirm) {
			// The array itself is created with the field, so only the three slots decide this
			// check.
			if(arrProvinceBean==null||arrProvinceBean[0]==null||arrProvinceBean[1]==null||
					arrProvinceBean[2]==null ){
				Toast.makeText(context, R.string.text_addr_select_info3, Toast.LENGTH_SHORT).show();
			}
			else{
				// The callback receives the same array this dialog keeps writing to.
				result.onResult(arrProvinceBean);
				dismiss();
			}
		} else if (view.getId() == R.id.btnCancel) {
			dismiss();
		} 
		

	}

	public void initSelectStoreDialog() {
		// 创建地区选择对话框
		View view = null;
		AlertDialog.Builder builderDlg = new AlertDialog.Builder(context);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_list_province, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		builderDlg.setView(view);
		// The listener is empty; AlertDialog closes itself when its button is pressed.
		builderDlg.setNegativeButton(R.string.text_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		
		// A city or area list exists here because the checks in onClick require the lower pick,
		// and that pick appended the list.
		SelectProvinceAdaptor seleAdaptor = new SelectProvinceAdaptor(context, provinceDataLeve.get(curIdex));
		listView.setAdapter(seleAdaptor);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				arrProvinceBean[curIdex] = provinceDataLeve.get(curIdex).get(position);
				if (curIdex == 0) {
					
					// Index 2 is removed before index 1 so the indexes stay valid. Example: with
					// provinces, cities and areas loaded (size 3), a new province pick drops to
					// size 1 and then adds its cities, giving size 2.
					if(provinceDataLeve.size()==2)
						provinceDataLeve.remove(1);
					else if(provinceDataLeve.size()==3){
						provinceDataLeve.remove(2);
						provinceDataLeve.remove(1);
					}
						
					arrProvinceBean[1]=null;
					arrProvinceBean[2]=null;
					List<ProvinceBean> data = service.getProvinceListeList(
							arrProvinceBean[0].getCode(), false);
					provinceDataLeve.add(data);
					tvProvince.setText(arrProvinceBean[curIdex].getName());
					tvCity.setText("");
					tvArea.setText("");
				} else if (curIdex == 1) {
					if(provinceDataLeve.size()==3)
						provinceDataLeve.remove(2);
					arrProvinceBean[2]=null;
					List<ProvinceBean> data = service.getProvinceListeList(
							arrProvinceBean[1].getCode(), true);
					provinceDataLeve.add(data);
					tvCity.setText(arrProvinceBean[curIdex].getName());
					tvArea.setText("");
				} else if (curIdex == 2) {
					// Area is the last level, so nothing more is loaded.
					tvArea.setText(arrProvinceBean[curIdex].getName());
				}
				// alertDialog is set just below by create, so by the time a row is tapped it
				// refers to this list dialog.
				alertDialog.dismiss();
			}
		});
		alertDialog = builderDlg.create();
		alertDialog.show();
	}
	
}
