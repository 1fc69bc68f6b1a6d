/*
 * Serves the points mall: it lists the goods that can be exchanged for points, loads one item's
 * detail, submits an exchange order and lists past exchange orders. Each public method checks
 * connectivity, posts through HttpUtils with an AbstractResult callback and parses retData into
 * IntegralGoods or IntegralOrderBean objects. It then reports the outcome to the caller's Handler
 * through the inherited sendMessage. The singleton's context is replaced on every getInstance
 * call, and every onAfter callback casts it to BaseActivity to close a progress dialog, so the
 * activity that last called getInstance is the one whose dialog is closed.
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
import calnoren.niustore.pojo.IntegralGoods;
import calnoren.niustore.pojo.IntegralOrderBean;
import calnoren.niustore.pojo.IntegralReqEntry;

/**
 * 积分商场
 */
public class IntegralMallService extends BaseService {

    /**
     * The context of the latest getInstance call. The onAfter callbacks cast it to BaseActivity, so
     * it must be a BaseActivity.
     */
    Context context;
    /**
     * Created on the first getInstance call and kept from then on; only its context changes
     * afterwards.
     */
    private static IntegralMallService instance = null;

    private IntegralMallService(Context context) {
        this.context = context;
    }

    /**
     * 获得IntegralMallService 单例
     */
    public static IntegralMallService getInstance(Context context) {
        // Not synchronized. Each call keeps the caller's context for the requests that follow.
        if (instance == null) {
            instance = new IntegralMallService(context);
        }
        instance.context = context;

        return instance;
    }

    /**
     * 取得积分商品列表
     */
    public void getIntGoodsList(Map params, final Handler mHandler) {
        // Offline callers get NO_INTERNET with the network-error text, and no request is made.
        if (!Utils.checkNetWork(context)) {
            String info = context.getString(R.string.msg_net_iserr);
            sendMessage(mHandler, NO_INTERNET, info, null);
            return;
        }
        // Uses the shorter HttpUtils.post form, with the raw Map and no exclude array or extra
        // arrays.
        HttpUtils.post(HttpUtils.ACTION.GET_INT_GOODSLIST, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                // Runs AbstractResult's own pre-request handling unchanged.
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                ((BaseActivity) context).dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp result) {
                try {
                    // Every failure path sends GET_DATA_FAILD with no text, so the Handler cannot
                    // tell a server refusal from a parse error. A retData that is not a JSONArray
                    // throws into the catch.
                    if (result.isResult()) {
                        JSONArray jArray = (JSONArray) result.getRetData();
                        // An empty or missing array parses to null, so success can arrive with a
                        // null list. For example, retData [] gives GET_DATA_SUCCESS with obj null.
                        List<IntegralGoods> dataList = parseGetIntGoods(jArray);
                        sendMessage(mHandler, GET_DATA_SUCCESS, null, dataList);
                    } else {
                        // 接口请求失败
                        sendMessage(mHandler, GET_DATA_FAILD, null, null);
                    }
                } catch (Exception e) {
                    // 解析错误
                    sendMessage(mHandler, GET_DATA_FAILD, null, null);
                    e.printStackTrace();
                }
            }
        });
    }

    // 解析返回的列表结果
    private List<IntegralGoods> parseGetIntGoods(JSONArray jArray) {
        // Returns null for a null or empty array and also when any element fails, so a null result
        // does not say which case occurred. Otherwise it returns one IntegralGoods per element, in
        // array order.
        if (jArray == null || jArray.length() == 0) return null;
        List<IntegralGoods> dataList = new ArrayList<>();
        try {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = jArray.getJSONObject(i);
                IntegralGoods iGoods = new IntegralGoods();
                iGoods.setId(JsonUtils.getLong(obj, "id", -1L));
                iGoods.setName(JsonUtils.getString(obj, "name", ""));
                iGoods.setPicture(JsonUtils.getString(obj, "picture", ""));
                iGoods.setIntegral(JsonUtils.getLong(obj, "integral", 0L));
                // price is read as a number and stored as text formatted by Utils.formatMoney, so
                // a missing price is stored as the formatted form of 0.0.
                Double priceD = JsonUtils.getDouble(obj, "price", 0.0);
                iGoods.setPrice(Utils.formatMoney(priceD));
                dataList.add(iGoods);
            }
        } catch (Exception e) {
            return null;
        }

        return dataList;
    }


    /**
     * 获得积分商品的详细信息
     */
    public void getIntGoodsDetail(Map params, final Handler mHandler) {
        if (!Utils.checkNetWork(context)) {
            String info = context.getString(R.string.msg_net_iserr);
            sendMessage(mHandler, NO_INTERNET, info, null);
            return;
        }

        HttpUtils.post(HttpUtils.ACTION.GET_INT_GOODS, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                ((BaseActivity) context).dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp result) {
                try {
                    // Success sends 100. A server failure sends 101 with the server's info text, and
                    // an exception 101 with no text.
                    if (result.isResult()) {
                        JSONObject jObj = (JSONObject) result.getRetData();
                        // parseGoodsDetail returns null only for a null JSONObject, so a success
                        // message can carry a null item.
                        IntegralGoods obj = parseGoodsDetail(jObj);
                        sendMessage(mHandler, GET_DATA_SUCCESS, null, obj);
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

    /**
     * Reads the detail fields, which add three pictures and the detail text to the fields of the
     * list form. There is no catch here, so any exception reaches the catch in onResponse.
     */
    private IntegralGoods parseGoodsDetail(JSONObject jObj) {
        if (jObj == null) return null;
        IntegralGoods iGoods = new IntegralGoods();
        iGoods.setId(JsonUtils.getLong(jObj, "id", -1L));
        iGoods.setName(JsonUtils.getString(jObj, "name", ""));
        iGoods.setPicture1(JsonUtils.getString(jObj, "picture1", ""));
        iGoods.setPicture2(JsonUtils.getString(jObj, "picture2", ""));
        iGoods.setPicture3(JsonUtils.getString(jObj, "picture3", ""));
        iGoods.setIntegral(JsonUtils.getLong(jObj, "integral", 0L));
        iGoods.setDetail(JsonUtils.getString(jObj, "detail", ""));
        Double priceD = JsonUtils.getDouble(jObj, "price", 0.0);
        iGoods.setPrice(Utils.formatMoney(priceD));
        return iGoods;
    }


    /**
     *  提交订单
     */
    public void submitIntOrder(IntegralReqEntry entry, final Handler mHandler) {
        if (!Utils.checkNetWork(context)) {
            String info = context.getString(R.string.msg_net_iserr);
            sendMessage(mHandler, NO_INTERNET, info, null);
            return;
        }

        // This overload takes the IntegralReqEntry after the callback instead of a parameter map,
        // and HttpUtils decides how the entry is sent.
        HttpUtils.post(HttpUtils.ACTION.SUBMIT_INT_ORDER, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                ((BaseActivity) context).dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp result) {
                try {
                    // Success sends neither text nor an object. A refusal passes the server's info
                    // text, and an exception sends the failure code with no text.
                    if (result.isResult()) {
                        sendMessage(mHandler, SUBMIT_INTEGRAL_SUCCESS, null, null);
                    } else {
                        String info = result.getInfo();
                        sendMessage(mHandler, SUBMIT_INTEGRAL_FAILD, info, null);
                    }
                } catch (Exception e) {
                    sendMessage(mHandler, SUBMIT_INTEGRAL_FAILD, null, null);
                    e.printStackTrace();
                }
            }
        }, entry);
    }


    /**
     *  获得兑换记录列表
     */
    public void getIntOrderList(Map params, final Handler mHandler) {
        if (!Utils.checkNetWork(context)) {
            String info = context.getString(R.string.msg_net_iserr);
            sendMessage(mHandler, NO_INTERNET, info, null);
            return;
        }

        HttpUtils.post(HttpUtils.ACTION.GET_INT_ORDERLIST, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            @Override
            public void onAfter() {
                ((BaseActivity) context).dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp result) {
                try {
                    if (result.isResult()) {
                        JSONArray jArray = (JSONArray) result.getRetData();
                        // The same null-on-empty rule as the goods list applies: no orders gives
                        // GET_DATA_SUCCESS with a null list.
                        List<IntegralOrderBean> dataList = parseIntOrderList(jArray);
                        sendMessage(mHandler, GET_DATA_SUCCESS, null, dataList);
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

    /**
     * Maps each order element to an IntegralOrderBean. orderId defaults to -1, and quantity,
     * totalIntegral, state and integral default to 0. Any exception returns null for the whole
     * list, as does a null or empty array.
     */
    private List<IntegralOrderBean> parseIntOrderList(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) return null;
        List<IntegralOrderBean> dataList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                IntegralOrderBean bean = new IntegralOrderBean();
                JSONObject jObj = jsonArray.getJSONObject(i);
                bean.setOrderId(JsonUtils.getLong(jObj, "orderId", -1L));
                bean.setOrderNo(JsonUtils.getString(jObj, "orderNo", ""));
                bean.setPicture(JsonUtils.getString(jObj, "picture", ""));
                bean.setQuantity(JsonUtils.getInt(jObj, "quantity", 0));
                bean.setTotalIntegral(JsonUtils.getInt(jObj, "totalIntegral", 0));
                bean.setState(JsonUtils.getInt(jObj, "state", 0));
                bean.setOrderTime(JsonUtils.getString(jObj, "orderTime", ""));
                bean.setIntGoodsName(JsonUtils.getString(jObj, "intGoodsName", ""));
                bean.setIntegral(JsonUtils.getInt(jObj, "integral", 0));
                dataList.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return dataList;
    }
}
