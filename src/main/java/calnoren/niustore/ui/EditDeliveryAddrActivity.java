/*
 * Collects a consignee's name, phone, region and detail address and sends it to
 * AddressManageService, either as a new entry or as an edit when the intent carries an "id" extra
 * other than -1, in which case the other extras prefill the form. The region comes back from
 * ProvincePageSelectorActivity under request code 1000 and is kept in the three-slot provinceBean
 * array (province, city, area). Both getParamters and onActivityResult fill that array, and doSave
 * reads it. doSave validates the fields, builds the request map and picks update or add; the
 * handler then reacts to the service's reply and closes the screen on success.
 */
package calnoren.niustore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.ProvinceBean;
import calnoren.niustore.pojo.UserBean;
import calnoren.niustore.service.AddressManageService;
import calnoren.niustore.service.BaseService;

/**
 * UI for add or edit delivery address.
 */
public class EditDeliveryAddrActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView ivCheckBox;
	private TextView tvCity, tvDefaultAddr;
	private EditText etName, etPhone, etAddr;
	private View llSave, llSelect;
	private boolean isChecked;
	private AddressManageService service;
	/**
	 * Holds -1 when no "id" extra was passed, which marks a new address; any other value switches
	 * both initViews and doSave into edit mode.
	 */
	private Long id;
	/**
	 * When true, the address is forced to be the default one.
	 */
	private boolean isFirst;
	/**
	 * Stays null until a region is prefilled or picked; once set it always has three slots, in the
	 * order province, city, area.
	 */
	ProvinceBean[] provinceBean = null;
	private final String TAG = EditDeliveryAddrActivity.class.toString();
	/**
	 * Receives the service's result messages on the UI thread; success shows a tip and closes the
	 * screen, and failure shows the text stored under the "msg" key.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case BaseService.GET_DATA_SUCCESS:// 地址处理更新成功
				dismissProgressDialog();
				showToast(R.string.text_addr_success_tip);
				finishThis();
				break;
			case BaseService.GET_DATA_FAILD:// 地址处理更新失败
				dismissProgressDialog();
				showToast(data.getString("msg"));
				break;
			case BaseService.SHOW_PROGRESS_DIALOG: // show progress
				showProgressDialog();
				break;
			case BaseService.CLOSE_PROGRESS_DIALOG: // dismiss progress
				dismissProgressDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		service = AddressManageService.getInstance(this);
		isChecked = false;
		initViews();
	}

	private void initViews() {
		View ivBack = (View) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(this);
		llSave = (View) findViewById(R.id.llSave);

		etName = (EditText) findViewById(R.id.etName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etAddr = (EditText) findViewById(R.id.etAddr);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvCity.setOnClickListener(this);

		llSave = (View) findViewById(R.id.llSave);
		llSelect = (View) findViewById(R.id.llSelect);
		ivCheckBox = (ImageView) findViewById(R.id.ivCheckBox);
		tvDefaultAddr = (TextView) findViewById(R.id.tvDefaultAddr);

		llSave.setOnClickListener(this);
		llSelect.setOnClickListener(this);

		// getLongExtra returns the -1 default when the extra is absent, and the result is
		// autoboxed, so id is never null after this line.
		id = getIntent().getLongExtra("id", -1);
		/** 修改收货地址 **/
		if (id != null && id != -1) {
			getParamters();
		}

		isFirst = getIntent().getBooleanExtra("isFirst", false);

		// Runs after getParamters, so isFirst overrides any unchecked defaultState; no click
		// listener is attached in this branch, so the user cannot untick it.
		if (isFirst) {
			isChecked = true;
			ivCheckBox.setImageResource(R.drawable.icon_checkbox_checked);
			tvDefaultAddr.setTextColor(0xffff0000);
		} else {
			ivCheckBox.setOnClickListener(this);
		}
	}

	/**
	 * 获取传送过来的参数，底部显示
	 */
	private void getParamters() {
		// Reads indexes 0 to 2 of both arrays, so each must hold at least three entries; if either
		// array is missing, provinceBean stays null and the region text is empty.
		String[] provinces = getIntent().getStringArrayExtra("province");
		long[] provinceCodes = getIntent().getLongArrayExtra("provinceCode");
		StringBuffer sb = new StringBuffer();
		if (provinces != null && provinceCodes != null) {
			provinceBean = new ProvinceBean[3];
			for (int i = 0; i < 3; i++) {
				provinceBean[i] = new ProvinceBean();
				provinceBean[i].setCode(provinceCodes[i]);
				provinceBean[i].setName(provinces[i]);
				// Joins the names with two spaces; for example, names A, B and C display as "A  B
				// C".
				if (i != 0)
					sb.append("  ");
				sb.append(provinceBean[i].getName());
			}
		}
		String name = getIntent().getStringExtra("name");
		String phone = getIntent().getStringExtra("phone");
		String address = getIntent().getStringExtra("address");
		// Only 1 marks the default address; any other value, including an absent extra (0), leaves
		// the box unchecked.
		int defaultState = getIntent().getIntExtra("defaultState", 0);

		etName.setText(name);
		etPhone.setText(phone);
		tvCity.setText(sb.toString());
		etAddr.setText(address);
		if (defaultState == 1) {
			isChecked = true;
			tvDefaultAddr.setTextColor(0xffff0000);
			ivCheckBox.setImageResource(R.drawable.icon_checkbox_checked);
		} else {
			tvDefaultAddr.setTextColor(0xff000000);
			isChecked = false;
			ivCheckBox.setImageResource(R.drawable.icon_checkbox_uncheck);
		}
	}

	@Override
	public void onClick(View view) {
		if (R.id.ivBack == view.getId()) {
			finishThis();
		} else if (R.id.llSave == view.getId()) {
			doSave();
		} else if (R.id.llSelect == view.getId()) {
			// Both the select row and the city text open the same picker with request code 1000,
			// which onActivityResult matches.
			Intent i = new Intent(this, ProvincePageSelectorActivity.class);
			startActivityForResult(i, 1000);
		} else if (R.id.ivCheckBox == view.getId()) {
			isChecked = !isChecked;
			if (isChecked) {
				ivCheckBox.setImageResource(R.drawable.icon_checkbox_checked);
				tvDefaultAddr.setTextColor(0xffff0000);
			} else {
				tvDefaultAddr.setTextColor(0xff000000);
				ivCheckBox.setImageResource(R.drawable.icon_checkbox_uncheck);
			}
		} else if (R.id.tvCity == view.getId()) {
			Intent i = new Intent(this, ProvincePageSelectorActivity.class);
			startActivityForResult(i, 1000);
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which only shows a toast; a request is
	 * sent only when every check passes.
	 */
	private void doSave() {
		/* 1.姓名输入判断 */
		if (etName.getText() == null || etName.getText().toString().trim().equals("")) {
			showToast(R.string.text_input_consignee_name);
		}
		// 2.手机输入验证
		else if (etPhone.getText() == null
				|| etPhone.getText().toString().trim().equals("")) {
			showToast(R.string.text_input_consignee_phone);
		} else if (!Utils.checkPhone(etPhone.getText().toString())) {
			showToast(R.string.text_input_consignee_phone_format_err);
		}// 3.收货地址输入验证
		else if (tvCity.getText() == null
				|| tvCity.getText().toString().trim().equals("")) {
			showToast(R.string.text_input_consignee_city);
		}// 详细地址输入
		else if (etAddr.getText() == null
				|| etAddr.getText().toString().trim().equals("")) {
			showToast(R.string.text_input_detail_address);
		} else {
			UserBean userBean = MyApplication.getInstance().getUserBean();
			// TreeMap keeps the parameter keys in sorted order.
			Map<String, String> params = new TreeMap<String, String>();
			params.put("consumerId",
					String.valueOf(userBean.getConsumerId()));
			params.put("name", etName.getText().toString().trim());
			params.put("phone", etPhone.getText().toString().trim());
			// Region keys are added only when three beans are present; otherwise they are left out
			// of the map entirely.
			if (provinceBean != null && provinceBean.length == 3) {
				params.put("province", String.valueOf(provinceBean[0].getName()));
				params.put("provinceCode",
						String.valueOf(provinceBean[0].getCode()));
				// A null city code means only a province was picked; city and area are then sent
				// as empty strings rather than omitted.
				if (provinceBean[1].getCode() != null) {
					params.put("city", String.valueOf(provinceBean[1].getName()));
					params.put("cityCode",
							String.valueOf(provinceBean[1].getCode()));
					params.put("area", String.valueOf(provinceBean[2].getName()));
					params.put("areaCode",
							String.valueOf(provinceBean[2].getCode()));
				} else {
					params.put("city", "");
					params.put("cityCode", "");
					params.put("area", "");
					params.put("areaCode", "");
				}
			}
			params.put("address", etAddr.getText().toString().trim());
			params.put("defaultState", isChecked ? "1" : "0");
			// Uses the same id test as initViews; the id goes into the map only for an update.
			if (id != null && id != -1) {
				params.put("id", String.valueOf(id));
				service.updateAddress(params, handler, -1);
			} else {
				service.addAddress(params, handler);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1001 for request 1000 is handled; any other result leaves the current
		// region unchanged.
		if (requestCode == 1000 && resultCode == 1001) {
			// 获取省、市、区的对象列表
			List<ProvinceBean> arrProvinceBean = (List<ProvinceBean>) data
					.getExtras().getSerializable("province");
			provinceBean = new ProvinceBean[3];
			provinceBean[0] = arrProvinceBean.get(0);
			provinceBean[1] = arrProvinceBean.get(1);
			provinceBean[2] = arrProvinceBean.get(2);

			// City and area names are appended only when non-null, so a pick of only a province
			// shows just its name.
			StringBuffer sb = new StringBuffer(provinceBean[0].getName());
			if (provinceBean[1].getName() != null)
				sb.append("  ").append(provinceBean[1].getName());
			if (provinceBean[2].getName() != null)
				sb.append("  ").append(provinceBean[2].getName());

			tvCity.setText(sb.toString());
		}
	}
}
