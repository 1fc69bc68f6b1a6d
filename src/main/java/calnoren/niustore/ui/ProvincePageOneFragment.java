/*
 * First step of the region picker hosted by ProvincePageSelectorActivity. It lists the top-level
 * regions and hands the tapped one to the activity. For most entries the activity then moves to
 * the city step; for three codes it finishes at once with that single region. The back icon closes
 * the whole picker.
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
 * @类描述：Provinc一级页面
 * 
 */
public class ProvincePageOneFragment extends Fragment implements AdapterView.OnItemClickListener {
	SelectProvinceAdaptor seleAdaptor = null;
	ListView listView = null;
	List<ProvinceBean> data = null;
	AddressManageService service = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_list_province, container,false);
		ImageView ivBack = (ImageView) view.findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		service = AddressManageService.getInstance(getActivity());
		// Parent code 0 with false requests the top-level list.
		data = service.getProvinceListeList(0L, false);
		listView = (ListView) view.findViewById(R.id.listView);
		// The activity's remembered level-0 code goes to the adaptor together with the list. The
		// cast assumes this fragment is only hosted by ProvincePageSelectorActivity.
		seleAdaptor = new SelectProvinceAdaptor(getActivity(), data, ((ProvincePageSelectorActivity)getActivity()).getCurrentCodes(0));
		listView.setAdapter(seleAdaptor);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ProvincePageSelectorActivity activity = (ProvincePageSelectorActivity)getActivity();
		ProvinceBean bean = data.get(position);
		// 台湾、香港、澳门没有下级地区，直接返回
		if(bean.getCode().longValue()==710000L||
				bean.getCode().longValue()==810000L||
				bean.getCode().longValue()==820000L ){
			activity.setValue(bean);
		}
		else{
			// setValue with 1 stores the province and swaps in the city step for its code.
			activity.setValue(1,data.get(position));
		}
	}

}
