/*
 * Wraps the account requests: verification code request and check, picture upload, store
 * registration, password reset and password change. Each method checks connectivity, sends through
 * HttpUtils and maps the ResultRsp to one message on the supplied Handler. The shared instance's
 * context is replaced on every getInstance call, and most callbacks cast that context to
 * BaseActivity in onAfter to close its progress dialog, so those requests need the instance
 * fetched from a BaseActivity. Failure messages carry the server's info text when the server
 * answered and null info when an exception escaped the response handling.
 */
package calnoren.niustore.service;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;
import calnoren.niustore.commons.JsonUtils;
import calnoren.niustore.commons.ResultRsp;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.commons.okhttp.AbstractResult;
import calnoren.niustore.commons.okhttp.HttpUtils;
import calnoren.niustore.pojo.RegisterBean;

public class RegisterService extends BaseService {

    /**
     * Shared instance, created lazily with no locking.
     */
    private static RegisterService instance = null;
    Context context;

    private RegisterService(Context context) {
        this.context = context;
    }

    /**
     * Overwrites the stored context with each argument, so the most recent caller's context is the
     * one later requests and callbacks use.
     */
    public static RegisterService getInstance(Context context) {
        if (instance == null)
            instance = new RegisterService(context);
        instance.context = context;
        return instance;
    }

    /**
     * 获取验证码
     *
     * @param params
     * @param mHandler
     */
    @SuppressWarnings("rawtypes")
    public void getVcode(Map params, final Handler mHandler, final boolean isOper) {
        // isOper decides whether the reply carries data: true parses retData into a two-item list,
        // and false sends success with no payload.
        if (!Utils.checkNetWork(context)) {
            sendMessage(mHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr),
                    null);
        } else {
            HttpUtils.post(HttpUtils.ACTION.GET_VCODE, params, new AbstractResult(context) {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                // context must be a BaseActivity here, because any other Context makes this cast
                // throw ClassCastException.
                @Override
                public void onAfter() {
                    ((BaseActivity) context).dismissProgressDialog();
                }

                @Override
                public void onResponse(ResultRsp rs) {
                    try {
                        if (rs.isResult()) {
                            if (isOper) {
                                // With isOper the payload is [rid, areaId], each "" when absent.
                                // If retData is null the list is null, and that null still goes
                                // out as GET_DATA_SUCCESS.
                                List<String> data = parseGetVcode((JSONObject) rs.getRetData());
                                sendMessage(mHandler, GET_DATA_SUCCESS, null, data);
                            } else {
                                sendMessage(mHandler, GET_DATA_SUCCESS, null, null);
                            }
                        } else {
                            sendMessage(mHandler, GET_DATA_FAILD, rs.getInfo(), null);
                        }
                    } catch (Exception e) {
                        // Exceptions during handling, such as retData not being a JSONObject, are
                        // reported as GET_DATA_FAILD with null info.
                        sendMessage(mHandler, GET_DATA_FAILD, null, null);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns null for a null object and otherwise exactly two strings, rid then areaId, which
     * callers read by position.
     */
    private List<String> parseGetVcode(JSONObject jObj) {
        List<String> data = null;
        if (jObj == null)
            return null;
        data = new ArrayList<>();
        String rid = JsonUtils.getString(jObj, "rid", "");
        String areaId = JsonUtils.getString(jObj, "areaId", "");
        data.add(rid);
        data.add(areaId);
        return data;
    }

    /**
     * 查验校验码
     *
     * @param params
     * @param mHandler
     */
    @SuppressWarnings("rawtypes")
    public void getCheckVcode(Map params, final Handler mHandler) {
        if (!Utils.checkNetWork(context)) {
            sendMessage(mHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr),
                    null);
        } else {
            HttpUtils.post(HttpUtils.ACTION.CHECK_VCODE, params, new AbstractResult(context) {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                    ((BaseActivity) context).dismissProgressDialog();
                }

                @Override
                public void onResponse(ResultRsp rs) {
                    try {
                        // A null response sends no message at all, so the handler gets no reply in
                        // that case.
                        if (rs != null) {
                            if (rs.isResult()) {
                                // Success carries no payload. A rejection uses
                                // CHECK_VCODE_PARSE_FAILD with the server's info, while exceptions
                                // use GET_DATA_FAILD.
                                sendMessage(mHandler, CHECK_VCODE_SUCCESS, null, null);
                            } else {
                                sendMessage(mHandler, CHECK_VCODE_PARSE_FAILD, rs.getInfo(),
                                        null);
                            }
                        }
                    } catch (Exception e) {
                        sendMessage(mHandler, GET_DATA_FAILD, null, null);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 上传图片
     *
     * @param params
     * @param mHandler
     */
    @SuppressWarnings("rawtypes")
    public void uploadPicture(Map fileMap, final Map<String, String> params, final Handler
            mHandler) {
        if (!Utils.checkNetWork(context)) {
            sendMessage(mHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr),
                    null);
        } else {
            // Sends the files in fileMap together with params through uploadFile. This callback
            // does not override onAfter, so no progress dialog is closed here, and onFailure
            // reports UPLOAD_PICTURE_FAILD with null info.
            HttpUtils.uploadFile(HttpUtils.ACTION.UPLOADFILES,
                    fileMap, new AbstractResult(context) {

                        @Override
                        public void onBefore(Request request) {
                        }

                        @Override
                        public void onFailure(Call call, Exception e) {
                            sendMessage(mHandler, UPLOAD_PICTURE_FAILD, null, null);
                        }

                        @Override
                        public void onResponse(ResultRsp rs) {
                            if (rs.isResult()) {
                                // The message object is the server's path string. It is null when
                                // retData is null or has no path, because the fallback passed to
                                // JsonUtils is null.
                                String picPath = parseUploadPicture((JSONObject) rs.getRetData());
                                sendMessage(mHandler, UPLOAD_PICTURE_SUCCESS, null, picPath);
                            } else {
                                sendMessage(mHandler, UPLOAD_PICTURE_FAILD, rs.getInfo(),
                                        null);
                            }
                        }
                    }, params);
        }
    }

    private String parseUploadPicture(JSONObject jObj) {
        String result = null;
        if (jObj != null)
            result = JsonUtils.getString(jObj, "path", null);
        return result;
    }

    /**
     * 门店注册
     *
     * @param mHandler
     * @param bean
     */
    public void doRegist(final Handler mHandler, final RegisterBean bean) {
        if (!Utils.checkNetWork(context)) {
            sendMessage(mHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr),
                    null);
        } else {
            // Posts the RegisterBean object itself instead of a parameter map; success carries no
            // payload.
            HttpUtils.post(HttpUtils.ACTION.REGISTER, new AbstractResult(context) {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                    ((BaseActivity) context).dismissProgressDialog();
                }

                @Override
                public void onResponse(ResultRsp rs) {
                    try {
                        // A null response produces no message, and a rejection passes the server's
                        // info text with GET_DATA_FAILD.
                        if (rs != null) {
                            if (rs.isResult()) {
                                sendMessage(mHandler, GET_DATA_SUCCESS, null, null);
                            } else {
                                sendMessage(mHandler, GET_DATA_FAILD, rs.getInfo(), null);
                            }
                        }
                    } catch (Exception e) {
                        sendMessage(mHandler, GET_DATA_FAILD, null, null);
                        e.printStackTrace();
                    }
                }
            }, bean);
        }
    }

    /**
     * 重置密码
     *
     * @param params
     * @param mHandler
     */
    @SuppressWarnings("rawtypes")
    public void resetPassword(Map params, final Handler mHandler) {
        if (!Utils.checkNetWork(context)) {
            sendMessage(mHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr),
                    null);
        } else {
            // Success sends RESET_PASSWORD_SUCCESS with no payload. Failures and exceptions both
            // use RESET_PASSWORD_FAILD, with null info when an exception was caught.
            HttpUtils.post(HttpUtils.ACTION.RESET_PWD, params, new AbstractResult(context) {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                    ((BaseActivity) context).dismissProgressDialog();
                }

                @Override
                public void onResponse(ResultRsp rs) {
                    try {
                        if (rs != null) {
                            if (rs.isResult()) {
                                sendMessage(mHandler, RESET_PASSWORD_SUCCESS, null, null);
                            } else {
                                sendMessage(mHandler, RESET_PASSWORD_FAILD, rs.getInfo(),
                                        null);
                            }
                        }
                    } catch (Exception e) {
                        sendMessage(mHandler, RESET_PASSWORD_FAILD, null, null);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 修改密码
     *
     * @param params
     * @param mHandler
     */
    @SuppressWarnings("rawtypes")
    public void modifyPassword(Map params, final Handler mHandler) {
        if (!Utils.checkNetWork(context)) {
            sendMessage(mHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr),
                    null);
        } else {
            // Uses the same RESET_PASSWORD_SUCCESS and RESET_PASSWORD_FAILD codes as
            // resetPassword, so a handler used by both cannot tell from the code which request
            // answered.
            HttpUtils.post(HttpUtils.ACTION.MODIFY_PWD, params, new AbstractResult(context) {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onAfter() {
                    ((BaseActivity) context).dismissProgressDialog();
                }

                @Override
                public void onResponse(ResultRsp rs) {
                    try {
                        if (rs != null) {
                            if (rs.isResult()) {
                                sendMessage(mHandler, RESET_PASSWORD_SUCCESS, null, null);
                            } else {
                                sendMessage(mHandler, RESET_PASSWORD_FAILD, rs.getInfo(),
                                        null);
                            }
                        }
                    } catch (Exception e) {
                        sendMessage(mHandler, RESET_PASSWORD_FAILD, null, null);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
