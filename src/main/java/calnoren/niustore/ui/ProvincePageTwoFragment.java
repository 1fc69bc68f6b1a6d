/*
 * Middle step of the region picker. It lists the cities under the province code from its
 * arguments. A tap sends the city to the activity, which opens the area step for that city's code,
 * and the back icon returns to the province list.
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
 * @类描述：Provinc二级页面
 * 
 * 
 */
public class ProvincePageTwoFragment extends Fragment implements AdapterView.OnItemClickListener {
	SelectProvinceAdaptor seleAdaptor = null;
	ListView listView = null;
	List<ProvinceBean> data = null;
	AddressManageService service = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Unboxed from getLong, which gives 0 if replace did not set the key.
		Long code = args.getLong("code");
		View view = inflater.inflate(R.layout.dialog_list_province, container,false);
		ImageView ivBack = (ImageView) view.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProvincePageSelectorActivity activity = (ProvincePageSelectorActivity)getActivity();
				// Step 0 ignores the code, so -1 only fills the parameter while the province list
				// is rebuilt.
				activity.replace(0,-1L);
			}
		});
		service = AddressManageService.getInstance(getActivity());
		data = service.getProvinceListeList(code, false);
		listView = (ListView) view.findViewById(R.id.listView);
		// Passes codes[1], the city code used for the last area list, so the adaptor gets the
		// earlier city choice.
		seleAdaptor = new SelectProvinceAdaptor(getActivity(), data,((ProvincePageSelectorActivity)getActivity()).getCurrentCodes(1));
		listView.setAdapter(seleAdaptor);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ProvincePageSelectorActivity activity = (ProvincePageSelectorActivity)getActivity();

		// setValue with 2 stores the city at position 1 and swaps in the area step.
		activity.setValue(2,data.get(position));
	}

}
