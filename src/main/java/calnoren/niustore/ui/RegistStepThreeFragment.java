/*
 * Collects the shop details for the last registration step, uploads one shop picture, and submits
 * the whole registration. Step data builds up in AppCache.getInstance().registData, which the
 * phone step fills with phone and password. This fragment adds contact name, shop name, group id,
 * short name, licence number, picture and coordinates, then calls RegisterService.doRegist.
 * Choosing a picture goes through SelectPictureActivity, and its result starts an upload at once.
 * The handler sets uploadOk from the upload result, and doRegiste refuses to submit until it is
 * true; both network calls report through that one handler, told apart by msg.what.
 */
package calnoren.niustore.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseFragment;
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.PinYin2Abbreviation;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.RegisterBean;
import calnoren.niustore.service.BaseService;
import calnoren.niustore.service.RegisterService;
import calnoren.niustore.view.ClearEditText;

public class RegistStepThreeFragment extends BaseFragment implements View.OnClickListener {

    RegisterActivity activity;
    View view;
    RegisterService service = null;
    ImageView ivPicture;
    Button btnUpload, btnRegiste;
    ClearEditText etUsername, etShopName, etLicense;
    Spinner etShopType;
    View llUsername, llShopName, llLicense;
    /**
     * Local file path returned by SelectPictureActivity; null until a picture is picked, and read
     * by both the zoom preview and the upload.
     */
    private String picturePaths;
    /**
     * Changed by the handler's upload result branches; doRegiste blocks submission while it is
     * false.
     */
    private boolean uploadOk;
    private double addrLat, addrLng;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a RegisterActivity, otherwise this cast throws ClassCastException.
        this.activity = (RegisterActivity)getActivity();
        this.service = RegisterService.getInstance(getContext());

        view = inflater.inflate(R.layout.activity_register_step_three, container, false);
        // initViews looks everything up through this.view, so the inflate must come first.
        initViews();
        return view;

    }

    private void initViews() {

        ImageView ivBack = (ImageView)view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);

        ivPicture = (ImageView)view.findViewById(R.id.ivPicture);
        ivPicture.setOnClickListener(this);

        btnUpload = (Button)view.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(this);

        btnRegiste = (Button)view.findViewById(R.id.btnRegiste);
        btnRegiste.setOnClickListener(this);

        llUsername = view.findViewById(R.id.llUsername);
        llShopName = view.findViewById(R.id.llShopName);
        llLicense = view.findViewById(R.id.llLicense);


        etUsername = (ClearEditText)view.findViewById(R.id.etUsername);
        etUsername.setBoundView(llUsername);
        etShopName = (ClearEditText)view.findViewById(R.id.etShopName);
        etShopName.setBoundView(llShopName);

        // The order of these entries matters: doRegiste maps position 0 to group id "1" and any
        // other position to "2", so reordering the list changes the submitted group.
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.text_input_shop_type_one));
        list.add(getString(R.string.text_input_shop_type_two));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        etShopType = (Spinner)view.findViewById(R.id.etShopType);
        etShopType.setAdapter(adapter);

        etLicense = (ClearEditText)view.findViewById(R.id.etLicense);
        etLicense.setBoundView(llLicense);

        // Reset whenever the view is rebuilt, so a recreated view must upload again before
        // registering.
        uploadOk = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();


        switch(id) {
            case R.id.ivBack:
                this.activity.back();
                break;
            case R.id.ivPicture:
                // Zooming needs a chosen picture; with no path there is nothing to decode.
                if(picturePaths != null && !"".equals(picturePaths)) {
                    zoomPicture();
                }
                break;
            case R.id.btnUpload:
                Intent i = new Intent(getContext(), SelectPictureActivity.class);
                // Request code 1000 is matched in onActivityResult together with result code 2000.
                startActivityForResult(i, 1000);
                break;
            case R.id.btnRegiste:
                doRegiste();
                break;
            default:
                break;
        }

    }

    private void doRegiste() {

        // Checks run in order and stop at the first failure, each with its own toast; data is
        // written to the cache and sent only when every check passes.
        if(etUsername.getText() == null || etUsername.getText().toString().equals("")) {
            this.showToast(R.string.text_input_realname);
        } else if(etShopName.getText() == null || etShopName.getText().toString().equals("")) {
            this.showToast(R.string.text_input_shopname);
        } else if(etLicense.getText() == null || etLicense.getText().toString().equals("")) {
            this.showToast(R.string.text_input_license_no);
        } else if(etLicense.getText().length() < 15  || etLicense.getText().length() > 18) {
            this.showToast(R.string.text_input_license_no2);
        } else if(!Utils.checkStringAndNum(etLicense.getText().toString())) {
            showToast(R.string.text_input_license_no3);
        } else if(!uploadOk) {
            this.showToast(R.string.text_warn_picture_upload);

        } else {

            AppCache.getInstance().registData.setContactName(etUsername.getText().toString().trim());
            AppCache.getInstance().registData.setName(etShopName.getText().toString().trim());

            // Position 0 gives "1"; the second entry, at position 1, gives "2".
            if(etShopType.getSelectedItemPosition() == 0) {
                AppCache.getInstance().registData.setGroupId("1");
            } else {
                AppCache.getInstance().registData.setGroupId("2");
            }

            // The short name is computed from the untrimmed shop name text.
            String shortName = PinYin2Abbreviation.cn2py(etShopName.getText().toString());
            AppCache.getInstance().registData.setShortName(shortName);
            AppCache.getInstance().registData.setLicenseNo(etLicense.getText().toString().trim());

            // The outcome comes back to handler as GET_DATA_SUCCESS, GET_DATA_FAILD or
            // NO_INTERNET.
            service.doRegist(handler, AppCache.getInstance().registData);
        }

    }

    /**
     * Sends the single chosen file keyed by its file name, plus a fixed type parameter;
     * picturePaths must already be set.
     */
    private void uploadFunc() {
        Map<String, File> fileMap = new HashMap<String, File>();
        File file = new File(picturePaths);
        fileMap.put(file.getName(), file);
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "consumer");
        service.uploadPicture(fileMap, params, handler);
    }

    /**
     * Wraps the string returned by the server in a Picture created as an inner instance of the
     * cached registData and attaches it, so the later submit carries it.
     */
    private void uploadSuccess(String rtnPicture) {

        RegisterBean.Picture p = AppCache.getInstance().registData.new Picture();
        p.setUrls(rtnPicture);

        AppCache.getInstance().registData.setPicture(p);
    }

    /**
     * Shows the chosen picture in a cancelable dialog whose window is 90% of the display width;
     * for example, a 1080 px wide display gives lp.width 972.
     */
    private void zoomPicture() {

        Dialog selectorDialog = new Dialog(getContext(), R.style.zoomPictureDialog);
        selectorDialog.setCancelable(true);

        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView img = new ImageView(getContext());
        img.setLayoutParams(param);
        Bitmap bitmap= BitmapFactory.decodeFile(picturePaths);
        img.setImageBitmap(bitmap);

        selectorDialog.setContentView(img);
        selectorDialog.show();

        selectorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
            }

        });

        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = selectorDialog.getWindow().getAttributes();
        lp.width = (int)(display.getWidth() * 0.9);

        selectorDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1000 with result 2000 is handled; any other result leaves the path, preview
        // and upload state unchanged.
        if(requestCode == 1000 && resultCode == 2000) {
            picturePaths = data.getStringExtra("picturePaths");
            if (picturePaths != null && !picturePaths.equals("")) {
                if (picturePaths != null && !picturePaths.equals("")) {
                    Bitmap bitmap = BitmapFactory.decodeFile(picturePaths);
                    ivPicture.setImageBitmap(bitmap);
                }
                // Coordinates are copied from the host activity into the cached data at the moment
                // a picture is accepted.
                AppCache.getInstance().registData.setAddrLat(String.valueOf(activity.getAddrLat()));
                AppCache.getInstance().registData.setAddrLng(String.valueOf(activity.getAddrLng()));
                // Disabled while the upload runs; both upload result branches in the handler
                // enable it again.
                btnUpload.setEnabled(false);
                uploadFunc();
            }
        }
    }



    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. The activity's progress dialog is dismissed for every message.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();

            activity.dismissProgressDialog();

            switch(msg.what) {
                case BaseService.NO_INTERNET :
                    activity.dismissProgressDialog();

                    // Error text arrives in the message's data bundle under "msg".
                    activity.showToast(data.getString("msg"));
                    break;
                case BaseService.GET_DATA_SUCCESS :
                    activity.showToast(R.string.text_register_success);
                    // After a successful submit, the activity's goOver ends the flow.
                    activity.goOver();
                    break;
                case BaseService.GET_DATA_FAILD :
                    activity.showToast(data.getString("msg"));
                    break;
                case BaseService.UPLOAD_PICTURE_SUCCESS :
                    uploadOk = true;
                    btnUpload.setEnabled(true);
                    activity.showToast(R.string.text_picture_upload);
                    // On upload success, the returned picture reference is carried in msg.obj as a
                    // String.
                    String rtnStr = (String)msg.obj;
                    uploadSuccess(rtnStr);
                    break;
                case BaseService.UPLOAD_PICTURE_FAILD:
                    btnUpload.setEnabled(true);
                    uploadOk = false;
                    activity.showToast(data.getString("msg"));
                    break;
                default:
                    break;
            }
        }

    };
}
