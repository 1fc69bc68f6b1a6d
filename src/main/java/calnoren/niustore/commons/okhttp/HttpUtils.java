/*
 * Builds signed JSON requests for one API endpoint and multipart file uploads, sends them through
 * the shared OkHttpUtils client and forwards each network event to a caller-supplied Result. Every
 * post overload funnels into the seven-argument post. That method adds the logged-in user's ids
 * and a timestamp to the params, signs them with getSign, wraps them in an envelope naming the
 * ACTION and posts it to the domain taken from Config. Replies are parsed into a ResultRsp, or
 * passed on as raw text when asked. Uploads skip the envelope and signature and post files to a
 * path named after the action.
 */
package calnoren.niustore.commons.okhttp;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.MD5;
import calnoren.niustore.commons.ResultRsp;
import calnoren.niustore.commons.StringUtils;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.pojo.UserBean;

/**
 * okhttp 工具类
 */
public class HttpUtils {
    /**
     * Salt appended to the concatenated params in getSign; changing it changes every signature.
     */
    public static final String CODE = Config.CODE;
    public static final int READ_REQ_TIMEOUT_VALUE = 60000;
    public static final int CONNECT_REQ_TIMEOUT_VALUE = 60000;
    public static final int WRITE_REQ_TIMEOUT_VALUE = 60000;
    static {
        // Runs once when HttpUtils is loaded and sets connect, read and write timeouts of 60
        // seconds each on the shared OkHttpUtils instance.
        OkHttpUtils.getInstance().setConnectTimeout(CONNECT_REQ_TIMEOUT_VALUE, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setReadTimeout(READ_REQ_TIMEOUT_VALUE, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setWriteTimeout(WRITE_REQ_TIMEOUT_VALUE, TimeUnit.MILLISECONDS);
    }

    /**
     * Used only when a reqEntry is given, to serialise the whole envelope.
     */
    private static Gson gson = new Gson();

    // API列表
    public enum ACTION {
        /**
         * Each constant's value is an action name: post sends it in the envelope's action field,
         * and uploadFile appends it to the domain as the URL path. DEFAULT carries an empty name.
         */
        DEFAULT(""),
        // 上传文件
        UPLOADFILES("uploadFile"),

        //获取商品类别表
        GETGOODSTYPE("getGoodsType"),

        // 登录
        LOGIN("login"),

        // 获取商品列表
        GET_GOODS_LIST("getGoodsList"),
        // 获取单个商品信息
        GETGOODS("getGoods"),

        // 提交订单
        SUBMIT_ORDER("submitOrder"),

        // 更新订单
        UPDATEORDER("updateOrder"),
        // 获取广告
        GET_ADS("getAds"),

        //获取推广(活动)商品列表
        GET_PROMOTION_LIST("getPromotionList"),
        //获取推广(活动)商品
        GET_PROMOTION("getPromotion"),

        // 获取订单
        GET_ORDER("getOrder"),
        // 获取消费者
        GET_CONSUMER("getConsumer"),
        // 添加消费者地址
        ADD_CONSUMER_ADDRESS("addConsumerAddress"),
        // 更新消费者地址
        UPDATE_CONSUMER_ADDRESS("updateConsumerAddress"),
        //删除消费者地址
        DELETE_CONSUMER_ADDRESS("deleteConsumerAddress"),
        // 获取验证码
        GET_VCODE("getVcode"),
        // 验验证码
        CHECK_VCODE("checkVcode"),
        // 注册
        REGISTER("register"),
        // 重置密码
        RESET_PWD("resetPwd"),
        // 修改密码
        MODIFY_PWD("modifyPwd"),

        // 积分商品列表
        GET_INT_GOODSLIST("getIntGoodsList"),
        // 获取积分商品详情
        GET_INT_GOODS("getIntGoods"),
        // 积分订单列表
        GET_INT_ORDERLIST("getIntOrderList"),
        // 获取未读消息数
        GET_NO_READCOUNT("getNoReadCount"),
        // 获取最新活动数量
        GET_NEW_PROMOTION_NUM("getNewPromotionNum"),
        // 获取系统消息列表
        GET_SYS_MSG_LIST("getSysMsgList"),
        // 获取兑换信息
        GET_EXCHANGE("getExchange"),
        // 提交积分兑换
        ADD_EXCHANGE_RECORDS("addExchangeRecords"),
        // 提交积分订单
        SUBMIT_INT_ORDER("submitIntOrder"),
        // 获取订单列表
        GET_ORDER_LIST("getOrderList"),
        // 获取订单数量
        GET_ORDER_COUNT("getOrderCount"),
        //下载更新
        UPDATEAPP("upgradeCodeAndroid");

        private final String value;

        public final String getValue() {
            return value;
        }

        ACTION(String value) {
            this.value = value;
        }
    }

    // 网络请求POST
    public static <T> void post(final ACTION action, final Result result, T reqEntry) {
        // Shortcut for sending a typed entity with no extra params and no exclusions; the reply
        // arrives as a parsed ResultRsp.
        post(action, null, result, null, false, reqEntry, null);
    }

    // 网络请求POST
    public static <T> void post(final ACTION action, final Map<String, String> params,
                                final Result result, String[] exclude, boolean returnIsJson, T reqEntry,
                                HashMap<String, JSONArray> paramsOther) {
        // A null action sends nothing and calls no callback.
        if (action == null) return;
        // The caller's map is written into directly, so after the call it also holds uid, rid,
        // groupId and timer. A new TreeMap is used only when none is given, which makes the
        // signing order sorted by key.
        Map<String, String> postParams = params;
        if (postParams == null)
            postParams = new TreeMap<>();
        // Login requests go out without user ids. When no user is stored, the ids are left out as
        // well.
        if (action != ACTION.LOGIN) {
            UserBean mUserBean = MyApplication.getInstance().getUserBean();
            if (mUserBean != null) {
                postParams.put("uid", String.valueOf(mUserBean.getUid()));
                postParams.put("rid", String.valueOf(mUserBean.getRid()));
                postParams.put("groupId", String.valueOf(mUserBean.getGroupId()));
            }
        }
        // A fresh millisecond timestamp goes into every request and its signature, so two
        // otherwise equal requests get different signs.
        postParams.put("timer", String.valueOf(new Date().getTime()));
        String json;
        // The sign covers only the string params present at this point: paramsOther entries are
        // added to the body afterwards and are not signed. Example: a TreeMap holding a=1 and
        // timer=1000 with no exclusions produces the signed text a1timer1000 followed by CODE.
        String sign = getSign(postParams, exclude);
        // Without a reqEntry, the body is built with org.json and carries platType and, when
        // given, the exclude list. The Gson branch below sends neither and adds reqEntry instead.
        if (reqEntry == null) {
            JSONObject paramsJson = new JSONObject();
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                try {
                    paramsJson.put(entry.getKey(), entry.getValue());
                } catch (JSONException ignored) {
                }
            }
            // JSONArray values become nested arrays. A key that repeats a string param overwrites
            // it in the body, while the sign still uses the string value.
            if (paramsOther != null && paramsOther.size() > 0) {
                for (Map.Entry<String, JSONArray> entry : paramsOther.entrySet()) {
                    try {
                        paramsJson.put(entry.getKey(), entry.getValue());
                    } catch (JSONException ignored) {
                    }
                }
            }
            JSONObject reqJson = new JSONObject();
            try {
                reqJson.put("version", 1);
                reqJson.put("platType", "android");
                reqJson.put("action", action.getValue());
                reqJson.put("params", paramsJson);
                // Sends, as an array under exclude, the same keys that getSign skipped.
                if (exclude != null) {
                    JSONArray excludeJson = new JSONArray();
                    for (String item : exclude) {
                        excludeJson.put(item);
                    }
                    reqJson.put("exclude", excludeJson);
                }
                reqJson.put("sign", sign);
            } catch (JSONException ignored) {
            }
            json = reqJson.toString();
        } else {
            // Gson serialises reqEntry from its own fields, so it appears as a nested object next
            // to params.
            Map<String, Object> jsonObj = new HashMap<>();
            Map<String, Object> paramsJsonMap = new HashMap<>();
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                paramsJsonMap.put(entry.getKey(), entry.getValue());
            }
            if (paramsOther != null && paramsOther.size() > 0) {
                for (Map.Entry<String, JSONArray> entry : paramsOther.entrySet()) {
                    paramsJsonMap.put(entry.getKey(), entry.getValue());
                }
            }
            jsonObj.put("version", 1);
            jsonObj.put("action", action.getValue());
            jsonObj.put("params", paramsJsonMap);
            jsonObj.put("reqEntry", reqEntry);
            jsonObj.put("sign", sign);
            json = gson.toJson(jsonObj);
        }
        // Every post goes to one endpoint, and the body names the action. The domain is read at
        // send time, so a Config switch affects later requests.
        String url = Config.getDomain() + Config.OPENAPI;
        // 发起请求
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(
                        MediaType.parse("application/json; charset=utf-8"))
                .content(json).build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request) {
                        // The library's own hook runs first, then the caller's, which in
                        // AbstractResult may show the no-network toast.
                        super.onBefore(request);
                        result.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        result.onAfter();
                    }

                    @Override
                    public void inProgress(float progress) {
                        result.inProgress(progress);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Errors reported by the library reach the caller only through onFailure.
                        result.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(String response) {
                        // An empty or null reply is dropped silently: neither onResponse overload
                        // nor onFailure runs.
                        if (!StringUtils.isEmpty(response)) {
                            ResultRsp resultRsp = Utils
                                    .parseJson(response);
                            // LOGIN always gets the parsed ResultRsp, even when returnIsJson is
                            // true. Other actions get the raw string only when returnIsJson is
                            // set, although the reply is parsed in both cases.
                            if (ACTION.LOGIN.equals(action)) {
                                result.onResponse(resultRsp);
                            } else {
                                if (returnIsJson) {
                                    result.onResponse(response);
                                } else {
                                    result.onResponse(resultRsp);
                                }
                            }
                        }
                    }

                });
    }

    // 网络请求POST
    public static void post(final ACTION action, final Map<String, String> params,
                                final Result result, String[] exclude, HashMap<String, JSONArray>
                                        paramsOther) {
        post(action, params, result, exclude, false, null, paramsOther);
    }

    // 网络请求POST
    public static void post(final ACTION action, final Map<String, String> params,
                            final Result result, String[] exclude) {
        post(action, params, result, exclude, false, null, null);
    }

    // 网络请求POST
    public static void post(final ACTION action,
                            final Map<String, String> params, final Result result,
                            boolean returnIsJson) {
        post(action, params, result, null, returnIsJson, null, null);
    }

    // 网络请求POST
    public static void post(final ACTION action,
                            final Map<String, String> params, final Result result) {
        // Plain request: no exclusions, no entity, and the reply arrives as a parsed ResultRsp.
        post(action, params, result, null);
    }

    // 网络请求POST
    public static void post(final ACTION action, final Result result) {
        post(action, null, result, null);
    }

    /**
     * Public form for signing a map outside post, with no exclusions; it signs only what the map
     * already holds and adds no timer or user ids.
     */
    public static String getSign(Map<String, String> params) {
        return getSign(params, null);
    }

    /**
     * Concatenates key then value for each entry in the map's iteration order, skipping excluded
     * keys and null keys or values, then appends CODE and hashes with MD5. Order matters: a
     * HashMap gives hash order, a TreeMap gives key order. Example: excluding b over a=1, b=2, c=3
     * hashes a1c3 followed by CODE.
     */
    private static String getSign(Map<String, String> params, String[] exclude) {
        List<String> sList = null;
        if (exclude != null) {
            sList = Arrays.asList(exclude);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sList != null && sList.contains(entry.getKey())) continue;
            if (entry.getKey() == null || entry.getValue() == null) continue;
            sb.append(entry.getKey());
            sb.append(entry.getValue());
        }
        return MD5.MD5Encode(sb.toString() + CODE);
    }

    // 文件上传
    public static void uploadFile(final ACTION action, Map<String, File> fileMap, final Result
            result) {
        uploadFile(action, fileMap, result, null);
    }

    // 文件上传 - 带参数
    public static void uploadFile(final ACTION action, Map<String, File> fileMap, final
    Result result, Map<String, String> params) {
        uploadFile(action, fileMap, result, params, null);
    }

    // 文件上传 - 带参数
    public static void uploadFile(final ACTION action, Map<String, File> fileMap, final
    Result result, Map<String, String> params, Map<String, String> headers) {
        // An empty file map sends nothing and calls no callback.
        if (fileMap.isEmpty()) return;
        if (params == null)
            params = new HashMap<>();
        if (headers == null)
            headers = new HashMap<>();
        // Uploads bypass the OpenApi endpoint and the envelope: the action name becomes the path,
        // and no sign, timestamp or user ids are added.
        String url = Config.getDomain() + "/" + action.getValue();
        // Every file in the map is sent under the one form field mFile.
        OkHttpUtils.post()
                .addFiles("mFile", fileMap)
                .url(url)
                .params(params)
                .headers(headers)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        result.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        result.onAfter();
                    }

                    @Override
                    public void inProgress(float progress) {
                        result.inProgress(progress);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        result.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Unlike post, the reply is parsed without an empty check and is always
                        // delivered as a ResultRsp.
                        ResultRsp resultRsp = Utils
                                .parseJson(response);
                        result.onResponse(resultRsp);
                    }
                });
    }

    // 文件上传 - 带参数
    public static void uploadFile(final ACTION action, File file, final Result
            result, Map<String, String> params, Map<String, String> headers) {
        // A null file sends nothing. Params and headers are handed to the builder exactly as
        // given.
        if (file == null) return;
        String url = Config.getDomain() + "/" + action.getValue();
        // The file is always named mFile.jpg in the form, whatever its actual name or type.
        OkHttpUtils.post()
                .addFile("mFile", "mFile.jpg", file)
                .url(url)
                .params(params)
                .headers(headers)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        result.onBefore(request);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        result.onAfter();
                    }

                    @Override
                    public void inProgress(float progress) {
                        result.inProgress(progress);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        result.onFailure(call, e);
                    }

                    @Override
                    public void onResponse(String response) {
                        ResultRsp resultRsp = Utils
                                .parseJson(response);
                        result.onResponse(resultRsp);
                    }
                });
    }
}
