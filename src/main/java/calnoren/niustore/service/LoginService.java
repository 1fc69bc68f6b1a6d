/*
 * Signs a user in: doLogin posts the login parameters, turns the returned ids and staff phone into
 * a UserBean, stores it on MyApplication and then signals success. Every message goes to the
 * Handler that getInstance last set, through BaseService's sendMessage form that takes no Handler,
 * so getInstance is called with the current screen's Handler before doLogin.
 */
package calnoren.niustore.service;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

import calnoren.niustore.R;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.JsonUtils;
import calnoren.niustore.commons.ResultRsp;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.commons.okhttp.AbstractResult;
import calnoren.niustore.commons.okhttp.HttpUtils;
import calnoren.niustore.pojo.UserBean;

public class LoginService extends BaseService {

    private boolean isSmsValidate;
    private static LoginService mInstance;

    Context context;

    private LoginService(Context context) {
        this.context = context;
    }

    /**
     * 获得登录服务单例，并设置消息处理的 Handler
     */
    public static LoginService getInstance(Context context, Handler handler) {
        // The context is fixed by the first call, while the Handler is replaced on every call.
        if (mInstance == null)
            mInstance = new LoginService(context);
        mInstance.setHandler(handler);
        return mInstance;
    }


    public void doLogin(Map params) {
        if (!Utils.checkNetWork(context)) {
            String info = context.getString(R.string.msg_net_iserr);
            sendMessage(NO_INTERNET, info, null);
            return;
        }
        HttpUtils.post(HttpUtils.ACTION.LOGIN, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // Showing and closing the progress dialog are left to the Handler, through
                // SHOW_PROGRESS_DIALOG here and CLOSE_PROGRESS_DIALOG after the response.
                sendMessage(SHOW_PROGRESS_DIALOG, null, null);
            }

            @Override
            public void onAfter() {
                sendMessage(CLOSE_PROGRESS_DIALOG, null, null);
            }

            @Override
            public void onResponse(ResultRsp result) {
                if (!result.isResult() || result.getRetData() == null) {
                    String errorInfo = getErrorInfo(result.getErrCode());
                    sendMessage(GET_DATA_FAILD, errorInfo, null);
                } else {
                    if (result.isResult()) {
                        JSONObject jsonObject = (JSONObject) result.getRetData();
                        UserBean userBean = parseJson(jsonObject);
                        // The UserBean is stored before the success message, so the Handler can
                        // read it from MyApplication; the message itself carries no object. If
                        // parseJson failed early, the stored bean is null.
                        MyApplication.getInstance().setUserBean(userBean);
                        sendMessage(GET_DATA_SUCCESS, null, null);
                    }
                }
            }
        });
    }

    /**
     * Ids default to -1 and staffPhone to an empty string. An exception thrown before the bean is
     * built leaves the return value null.
     */
    private UserBean parseJson(JSONObject retData) {
        UserBean bean = null;
        try {
            Long groupId = JsonUtils.getLong(retData, "groupId", -1L);
            Long uid = JsonUtils.getLong(retData, "uid", -1L);
            Long rid = JsonUtils.getLong(retData, "rid", -1L);
            Long consumerId = JsonUtils.getLong(retData, "consumerId", -1L);
            String staffPhone = JsonUtils.getString(retData, "staffPhone", "");
            bean = new UserBean();
            bean.setGroupId(groupId);
            bean.setUid(uid);
            bean.setRid(rid);
            bean.setConsumerId(consumerId);
            bean.setAreaStaffPhone(staffPhone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
}
