/*
 * Serves the address screens: it fetches the consumer with their saved addresses, adds, updates
 * and deletes an address through server calls, and lists regions from the local database. Each
 * server method first checks the network and, when offline, sends NO_INTERNET with a localized
 * message without making a request. Otherwise it posts to an HttpUtils action, dismisses the
 * progress dialog on the stored context when the call ends, and reports success or failure to the
 * Handler passed in. The region lookup runs synchronously on the caller's thread through one
 * ProvinceDao created with the first instance.
 */
package calnoren.niustore.service;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.JsonUtils;
import calnoren.niustore.commons.ResultRsp;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.commons.okhttp.AbstractResult;
import calnoren.niustore.commons.okhttp.HttpUtils;
import calnoren.niustore.dao.ProvinceDao;
import calnoren.niustore.pojo.ConsumerAddressBean;
import calnoren.niustore.pojo.ProvinceBean;
import calnoren.niustore.pojo.UserBean;

/**
 * 地址管理服务类
 */
public class AddressManageService extends BaseService {
    private static AddressManageService instance = null;

    /**
     * Created once in the constructor; later getInstance calls reuse it, so all region lookups
     * share one DAO and its database handle.
     */
    ProvinceDao provinceDao = null;
    Context context;

    /**
     * The context passed here is replaced on every getInstance call, so it only matters until the
     * next one.
     */
    private AddressManageService(Context context) {
        this.context = context;
        provinceDao = new ProvinceDao();

    }

    /**
     * Each call keeps the caller's context, which must be a BaseActivity because every onAfter
     * casts it. Results go to the handler passed with each call, not a stored one.
     */
    public static AddressManageService getInstance(Context context) {

        if (instance == null) {
            instance = new AddressManageService(context);
        }
        instance.context = context;
        return instance;

    }

    // 获取用户及地址信息
    public void getConsumerFromServerData(Map params, final Handler mHandler) {

        // The check runs before any request is built, so an offline call never reaches onAfter and
        // never dismisses a progress dialog.
        if (!Utils.checkNetWork(context)) {
            // The message text comes from R.string.msg_net_iserr through the stored context.
            this.sendMessage(mHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        } else {
            HttpUtils.post(HttpUtils.ACTION.GET_CONSUMER, params, new AbstractResult(context) {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                // The context is read at callback time, so if another screen called getInstance in
                // the meantime, that screen's dialog is the one dismissed.
                @Override
                public void onAfter() {
                    ((BaseActivity) AddressManageService.this.context).dismissProgressDialog();
                }

                @Override
                public void onResponse(ResultRsp result) {
                    try {
                        if (result.isResult()) {
                            // A null retData gives a null UserBean, which is still sent under the
                            // success code.
                            UserBean userBean = parseRusultForConsumer((JSONObject) result.getRetData());
                            sendMessage(mHandler, GET_CONSUMER_DATA_SUCCESS, null, userBean);
                        } else {
                            sendMessage(mHandler, GET_CONSUMER_DATA_PARSE_FAILD, result.getInfo(), null);
                        }
                    } catch (Exception e) {
                        // Parse exceptions are reported as GET_DATA_FAILD, while a server refusal
                        // uses GET_CONSUMER_DATA_PARSE_FAILD, so the handler must treat both codes
                        // as failure.
                        sendMessage(mHandler, GET_DATA_FAILD, null, null);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Maps the consumer JSON onto a UserBean and returns null when given null; ids fall back to -1
     * and text to empty strings, passed as JsonUtils fallback arguments.
     */
    private UserBean parseRusultForConsumer(JSONObject jObj) throws Exception {
        UserBean userBean = null;
        if (jObj != null) {
            userBean = new UserBean();

            userBean.setGroupId(JsonUtils.getLong(jObj, "groupId", -1L));
            // JSON keys don't always match setter names: "id" fills setUid and "areaId" fills
            // setRid.
            userBean.setUid(JsonUtils.getLong(jObj, "id", -1L));
            userBean.setName(JsonUtils.getString(jObj, "name", ""));
            userBean.setShopName(JsonUtils.getString(jObj, "shopName", ""));
            userBean.setUserName(JsonUtils.getString(jObj, "userName", ""));
            userBean.setContactTel(JsonUtils.getString(jObj, "contactTel", ""));
            userBean.setRid(JsonUtils.getLong(jObj, "areaId", -1L));
            userBean.setAreaName(JsonUtils.getString(jObj, "areaName", ""));
            userBean.setConsumerId(JsonUtils.getLong(jObj, "consumerId", -1L));
            userBean.setAreaStaffPhone(JsonUtils.getString(jObj, "areaStaffPhone", ""));
            userBean.setAreaStaffName(JsonUtils.getString(jObj, "areaStaffName", ""));
            // Integral counts fall back to 0 rather than -1 like the ids, so a missing value reads
            // as a zero balance.
            userBean.setLeftIntegral(JsonUtils.getLong(jObj, "leftIntegral", 0L));
            userBean.setTotalIntegral(JsonUtils.getLong(jObj, "totalIntegral", 0L));
            userBean.setUseIntegral(JsonUtils.getLong(jObj, "useIntegral", 0L));
            userBean.setLicenseNo(JsonUtils.getString(jObj, "licenseNo", ""));
            userBean.setPicture(JsonUtils.getString(jObj, "picture", ""));
            userBean.setProvince(JsonUtils.getString(jObj, "province", ""));
            userBean.setCity(JsonUtils.getString(jObj, "city", ""));
            userBean.setArea(JsonUtils.getString(jObj, "area", ""));
            userBean.setValState(JsonUtils.getInt(jObj, "valState", 0));

            // org.json's getJSONArray throws when "addressList" is missing or not an array, which
            // fails the whole parse and reaches the GET_DATA_FAILD branch.
            JSONArray jarr = jObj.getJSONArray("addressList");
            // An empty array leaves the bean's address list unset rather than setting an empty
            // list.
            if (jarr != null && jarr.length() > 0) {
                List<ConsumerAddressBean> consumerAddressList = new ArrayList<>();
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject addressObj = jarr.getJSONObject(i);
                    ConsumerAddressBean consumerAddressBean = new ConsumerAddressBean();
                    consumerAddressBean.setId(JsonUtils.getLong(addressObj, "id", -1L));
                    consumerAddressBean.setConsumerId(JsonUtils.getLong(addressObj, "consumerId", -1L));
                    consumerAddressBean.setName(JsonUtils.getString(addressObj, "name", ""));
                    consumerAddressBean.setPhone(JsonUtils.getString(addressObj, "phone", ""));
                    consumerAddressBean.setProvince(JsonUtils.getString(addressObj, "province", ""));
                    consumerAddressBean.setCity(JsonUtils.getString(addressObj, "city", ""));
                    consumerAddressBean.setArea(JsonUtils.getString(addressObj, "area", ""));
                    consumerAddressBean.setAddress(JsonUtils.getString(addressObj, "address", ""));
                    // defaultState falls back to 0, and the province, city and area codes fall
                    // back to -1.
                    consumerAddressBean.setDefaultState(JsonUtils.getInt(addressObj, "defaultState", 0));
                    consumerAddressBean.setProvinceCode(JsonUtils.getLong(addressObj, "provinceCode", -1L));
                    consumerAddressBean.setCityCode(JsonUtils.getLong(addressObj, "cityCode", -1L));
                    consumerAddressBean.setAreaCode(JsonUtils.getLong(addressObj, "areaCode", -1L));
                    consumerAddressList.add(consumerAddressBean);
                }
                userBean.setAddressList(consumerAddressList);
            }
        }

        return userBean;

    }

    /**
     * Runs the SQLite query on the calling thread and returns ProvinceDao's result unchanged,
     * including null on a database error.
     */
    public List<ProvinceBean> getProvinceListeList(Long parentCode, boolean isThirdLevel) {
        return provinceDao.getProvinceList(parentCode, isThirdLevel);
    }

    // 修改地址
    public void updateAddress(Map params, final Handler mHandler, final int postion) {

        if (!Utils.checkNetWork(context)) {
            this.sendMessage(mHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        } else {
            HttpUtils.post(HttpUtils.ACTION.UPDATE_CONSUMER_ADDRESS, params, new AbstractResult(context) {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                    ((BaseActivity) AddressManageService.this.context).dismissProgressDialog();
                }

                @Override
                public void onResponse(ResultRsp result) {
                    try {
                        if (result.isResult()) {
                            sendMessage(mHandler, GET_DATA_SUCCESS, null, Integer.valueOf(postion));
                        } else {
                            // Update failures, whether refused or thrown, both use GET_DATA_FAILD;
                            // only a refusal carries the server's info text.
                            sendMessage(mHandler, GET_DATA_FAILD, result.getInfo(), null);
                        }
                    } catch (Exception e) {
                        sendMessage(mHandler, GET_DATA_FAILD, null, null);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // 添加地址
    public void addAddress(Map params, final Handler mHandler) {

        if (!Utils.checkNetWork(context)) {
            this.sendMessage(mHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        } else {
            // Add and update differ only in the action posted and the success payload; the rest of
            // the callback is the same.
            HttpUtils.post(HttpUtils.ACTION.ADD_CONSUMER_ADDRESS, params, new AbstractResult(context) {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                    ((BaseActivity) AddressManageService.this.context).dismissProgressDialog();
                }

                @Override
                public void onResponse(ResultRsp result) {
                    try {
                        if (result.isResult()) {
                            // Success carries no payload; the new address is not returned to the
                            // handler.
                            sendMessage(mHandler, GET_DATA_SUCCESS, null, null);
                        } else {
                            sendMessage(mHandler, GET_DATA_FAILD, result.getInfo(), null);
                        }
                    } catch (Exception e) {
                        sendMessage(mHandler, GET_DATA_FAILD, null, null);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // 删除地址
    public void deleteAddress(Map params, final Handler mHandler) {

        if (!Utils.checkNetWork(context)) {
            this.sendMessage(mHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        } else {
            // Which address is removed is decided solely by params; the handler is not told which
            // one.
            HttpUtils.post(HttpUtils.ACTION.DELETE_CONSUMER_ADDRESS, params, new AbstractResult(context) {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                    ((BaseActivity) AddressManageService.this.context).dismissProgressDialog();
                }

                @Override
                public void onResponse(ResultRsp result) {
                    try {
                        if (result.isResult()) {
                            // Deletion reports success with its own DELE_ADDRESS_DATA_SUCCESS
                            // code, while add and update share GET_DATA_SUCCESS.
                            sendMessage(mHandler, DELE_ADDRESS_DATA_SUCCESS, null, null);
                        } else {
                            sendMessage(mHandler, GET_DATA_FAILD, result.getInfo(), null);
                        }
                    } catch (Exception e) {
                        sendMessage(mHandler, GET_DATA_FAILD, null, null);
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
