/*
 * Fetches the home-page ad pictures over HTTP and reports the outcome as a handler message. One
 * shared instance is reused. getBrandServerData posts GET_ADS, parseRusult turns the reply's
 * "pictures" array into the adBeanList field, and that field is then sent as the success payload.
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

import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.JsonUtils;
import calnoren.niustore.commons.ResultRsp;
import calnoren.niustore.commons.okhttp.AbstractResult;
import calnoren.niustore.commons.okhttp.HttpUtils;
import calnoren.niustore.dao.CartDao;
import calnoren.niustore.pojo.AdBean;

public class ADService extends BaseService {
    private static ADService instance = null;
    List<AdBean> adBeanList;
    CartDao dao;
    Context context;

    private ADService(Context context) {
        this.context = context;
    }

    /**
     * Each call keeps the caller's context and handler, so replies go to the screen that asked.
     * onAfter casts the context to BaseActivity, so it must be one.
     */
    public static ADService getInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new ADService(context);
        }
        instance.context = context;
        instance.setHandler(handler);
        return instance;
    }

    public void getBrandServerData(Map params) {
        HttpUtils.post(HttpUtils.ACTION.GET_ADS, params, new AbstractResult(context) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
            }

            // The context is read when the callback runs, so the dialog dismissed belongs to
            // whichever screen last called getInstance.
            @Override
            public void onAfter() {
                ((BaseActivity) ADService.this.context).dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp result) {
                try {
                    if (result.isResult()) {
                        // Parsing must finish before the message is sent, since the payload is the
                        // adBeanList field that it fills.
                        parseRusult((JSONObject) result.getRetData());
                        sendMessage(GET_HOME_AD_DATA_SUCCESS, null, adBeanList);
                    } else {
                        sendMessage(GET_HOME_AD_DATA_PARSE_FAILD, result.getInfo(), null);
                    }
                } catch (Exception e) {
                    // A missing "pictures" key or a malformed element lands here and is reported
                    // with the same code as a server-side failure, but with no info text.
                    sendMessage(GET_HOME_AD_DATA_PARSE_FAILD, null, null);
                    e.printStackTrace();
                }
            }
        });
    }


    private void parseRusult(JSONObject obj) throws Exception {
        JSONArray jarr = obj.getJSONArray("pictures");
        // A fresh list is made on every parse, so an empty array yields an empty list, never the
        // previous reply's ads.
        adBeanList = new ArrayList<>();
        if (jarr.length() > 0) {
            for (int i = 0; i < jarr.length(); i++) {
                AdBean bean = new AdBean();
                JSONObject jObj = (JSONObject) jarr.get(i);
                // Each field is read through JsonUtils with -1, or empty text for urls, passed as
                // the fallback argument.
                bean.setId(JsonUtils.getLong(jObj, "id", -1L));
                bean.setPid(JsonUtils.getLong(jObj, "pid", -1L));
                bean.setUrls(JsonUtils.getString(jObj, "urls", ""));
                bean.setPicType(JsonUtils.getInt(jObj, "picType", -1));
                bean.setPicNo(JsonUtils.getLong(jObj, "picNo", -1L));
                adBeanList.add(bean);
            }
        }
    }

}
