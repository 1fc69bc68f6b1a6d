/*
 * Last step of the region picker. It lists the areas under the code from its arguments and hands
 * the tapped one to the activity, which then returns all collected picks. The back icon returns to
 * the city step and reuses the stored parent code.
 */
package calnoren.niustore.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import calnoren.niustore.R;
import calnoren.niustore.adaptor.SelectProvinceAdaptor;
import calnoren.niustore.pojo.ProvinceBean;
import calnoren.niustore.service.AddressManageService;

/**
 * @类描述：Provinc三级页面
 * 
 */
public class ProvincePageThreeFragment extends Fragment implements AdapterView.OnItemClickListener {
	SelectProvinceAdaptor seleAdaptor = null;
	ListView listView = null;
	List<ProvinceBean> data = null;
	AddressManageService service = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Bundle args = getArguments();
		// getLong returns 0 when the key is missing; replace puts the code there before this
		// fragment is shown.
		Long code = args.getLong("code");
		View view = inflater.inflate(R.layout.dialog_list_province, container,false);
		ImageView ivBack = (ImageView) view.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProvincePageSelectorActivity activity = (ProvincePageSelectorActivity)getActivity();
				// Passing -1 makes replace reuse codes[0] to rebuild the city list.
				activity.replace(1,-1L);
			}
		});
		service = AddressManageService.getInstance(getActivity());
		// This level passes true, where the first two steps pass false.
		data = service.getProvinceListeList(code, true);
		listView = (ListView) view.findViewById(R.id.listView);
		// Unlike the first two steps, no remembered code is given to this adaptor.
		seleAdaptor = new SelectProvinceAdaptor(getActivity(), data);
		listView.setAdapter(seleAdaptor);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ProvincePageSelectorActivity activity = (ProvincePageSelectorActivity)getActivity();
		
		// setValue with 3 adds the area, returns the result and finishes the activity.
		activity.setValue(3,data.get(position));
	}

}
