/*
 * Wraps a few message and exchange server calls behind one shared instance, and reports each
 * outcome to a Handler passed in by the caller instead of returning it. Each request method first
 * checks the network with Utils.checkNetWork and sends NO_INTERNET without posting if the check
 * fails. Otherwise it posts through HttpUtils.post with an AbstractResult callback. In that
 * callback, transport errors, responses whose result is false and responses without retData all
 * map to the method's failure code. A good response is turned by a private helper into a HashMap,
 * a bean list or nothing, and sent with the success code. The Context from the first getInstance
 * call is kept for every later network check and string lookup.
 */
package calnoren.niustore.service;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import calnoren.niustore.R;
import calnoren.niustore.commons.JsonUtils;
import calnoren.niustore.commons.ResultRsp;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.commons.okhttp.AbstractResult;
import calnoren.niustore.commons.okhttp.Config;
import calnoren.niustore.commons.okhttp.HttpUtils;
import calnoren.niustore.pojo.BottleBean;
import calnoren.niustore.pojo.MessageBean;
import calnoren.niustore.pojo.server.TreeNode;

public class MessageService extends BaseService {
    Context               context;
    private static MessageService mInstance;
    private Gson gson=new Gson();
    private List<TreeNode> promotions = null;

    private MessageService(Context context){
        this.context = context;
    }
    /**
     * Creates the instance only on the first call. Later calls return that instance unchanged and
     * ignore their Context argument, so the first caller's Context serves every request.
     */
    public static MessageService getInstance(Context context){
        if (mInstance==null){
            mInstance = new MessageService(context);
        }
        return mInstance;
    }

    /**
     * 取得未读最新消息
     * @param params
     * @param handler
     */
    public void getMessageead(Map<String, String> params, final Handler handler){
        // Without a network nothing is posted, and the handler receives only NO_INTERNET with the
        // localized network error text.
        if (!Utils.checkNetWork(context)){
            sendMessage(handler,NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        }else {
            HttpUtils.post(HttpUtils.ACTION.GET_NO_READCOUNT, params, new AbstractResult(context) {
                @Override
                public void onBefore(Request request) {
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    e.printStackTrace();
                    // Transport-level errors get the generic request error text, not a server
                    // error code.
                    sendMessage(handler,GET_MESSAGE_HEAD_FAILD, context.getString(R.string.msg_request_iserr), null);
                }

                @Override
                public void onResponse(ResultRsp result) {
                    // A server-side failure and a success that carries no data are handled the
                    // same way: getErrorInfo turns the error code into text, which is sent under
                    // the failure code.
                    if (!result.isResult() || result.getRetData() == null) {
                        String errorInfo=getErrorInfo(result.getErrCode());
                        sendMessage(handler,GET_MESSAGE_HEAD_FAILD,errorInfo,null);
                    } else {
                        if (result.isResult()) {
                            //执行业务逻辑
                            JSONObject retData = (JSONObject) result.getRetData();
                            // getMessageHead returns null only for null input, and the check above
                            // has already ruled out null retData.
                            HashMap<String,String> hMap =  getMessageHead(retData);
                            if (hMap==null){
                                sendMessage(handler,GET_MESSAGE_HEAD_FAILD,null,null);
                            }else {
                                sendMessage(handler,GET_MESSAGE_HEAD_SUCCESS, null, hMap);
                            }
                        }
                    }
                }

            });
        }
    }

    /**
     * Copies four keys from the response into a string map and fills missing keys with defaults.
     * For example, an empty object gives createTime "", noReadCount "0", content "" and readTime
     * "", so callers can parse the count without a null check.
     */
    private HashMap<String, String> getMessageHead(JSONObject retData) {
        if (retData==null){
            return null;
        }else {
            HashMap<String,String> result = new HashMap<String, String>();
            result.put("createTime",JsonUtils.getString(retData,"createTime",""));
            result.put("noReadCount",JsonUtils.getString(retData,"noReadCount","0"));
            result.put("content",JsonUtils.getString(retData,"content",""));
            result.put("readTime",JsonUtils.getString(retData, "readTime", ""));
            return result;
        }
    }

    /**
     * Posts the system message list request with optional array attachments. When attaParams has
     * any entries, exclude becomes {"promotionIds"} and is passed to HttpUtils.post together with
     * attaParams. With null or empty attaParams, exclude stays null.
     */
    public void getMessageList(Map<String, String> params, HashMap<String, JSONArray> attaParams, final Handler handler){
        if (!Utils.checkNetWork(context)){
            sendMessage(handler,NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        }else {
            String[] exclude = null;
            if (attaParams!=null && attaParams.size()>0){
                exclude = new String[]{"promotionIds"};
            }
            HttpUtils.post(HttpUtils.ACTION.GET_SYS_MSG_LIST, params, new AbstractResult(context) {
                @Override
                public void onBefore(Request request) {
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    e.printStackTrace();
                    sendMessage(handler,GET_SYSTEM_MESSAGE_FAILD, context.getString(R.string.msg_request_iserr), null);
                }

                @Override
                public void onResponse(ResultRsp result) {
                    if (!result.isResult() || result.getRetData() == null) {
                        String errorInfo=getErrorInfo(result.getErrCode());
                        sendMessage(handler,GET_SYSTEM_MESSAGE_FAILD,errorInfo,null);
                    } else {
                        if (result.isResult()) {
                            //执行业务逻辑
                            JSONArray retData = (JSONArray) result.getRetData();
                            // The list is null for an empty array or an unreadable element, and
                            // that null is still sent with GET_SYSTEM_MESSAGE_SUCCESS, so
                            // receivers must handle a null payload.
                            List<MessageBean> messageList =  parserMessageList(retData);
                            sendMessage(handler,GET_SYSTEM_MESSAGE_SUCCESS, null, messageList);
                        }
                    }
                }
            },exclude, attaParams);

        }
    }

    /**
     * Builds one MessageBean per element, holding content, id (0 when absent), createTime and
     * title. A null or empty array returns null rather than an empty list. If any element cannot
     * be read as an object, the catch discards the entire list and returns null, so one bad item
     * loses all of them.
     */
    private List<MessageBean> parserMessageList(JSONArray jsonArray) {
        if (jsonArray==null || jsonArray.length()==0){
            return null;
        }else {
            List<MessageBean> messageList = new ArrayList<>();
            try {
                for(int i=0;i<jsonArray.length();i++) {
                    MessageBean messageBean = new MessageBean();
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    messageBean.setContent(JsonUtils.getString(jObj, "content", ""));
                    messageBean.setId(JsonUtils.getLong(jObj, "id", 0));
                    messageBean.setCreateTime(JsonUtils.getString(jObj, "createTime", ""));
                    messageBean.setTitle(JsonUtils.getString(jObj, "title", ""));
                    messageList.add(messageBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                messageList= null;
            }
            return messageList;
        }
    }

    /**
     * Fetches the exchange items as BottleBeans. It follows the same pattern as getMessageList,
     * but uses GET_DATA_FAILD and GET_DATA_SUCCESS and has no attachments.
     */
    public void getBottleInfo(Map<String, String> params, final Handler handler){
        if (!Utils.checkNetWork(context)){
            sendMessage(handler,NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        }else {
            HttpUtils.post(HttpUtils.ACTION.GET_EXCHANGE, params, new AbstractResult(context) {
                @Override
                public void onBefore(Request request) {
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    e.printStackTrace();
                    sendMessage(handler,GET_DATA_FAILD, context.getString(R.string.msg_request_iserr), null);
                }

                @Override
                public void onResponse(ResultRsp result) {
                    if (!result.isResult() || result.getRetData() == null) {
                        String errorInfo=getErrorInfo(result.getErrCode());
                        sendMessage(handler,GET_DATA_FAILD,errorInfo,null);
                    } else {
                        if (result.isResult()) {
                            //执行业务逻辑
                            JSONArray retData = (JSONArray) result.getRetData();
                            // As with messages, an empty array reaches the handler as a null list
                            // under the success code.
                            List<BottleBean> data =  parserBottleList(retData);
                            sendMessage(handler,GET_DATA_SUCCESS, null, data);
                        }
                    }
                }
            });

        }
    }

    /**
     * Parses the same way as parserMessageList, with the same null results for empty input or a
     * bad element. A non-empty picture path is prefixed with Config.getDomain(), so "a/b.png"
     * becomes the domain followed by "a/b.png". An absent or empty picture stays "", so no bare
     * domain is ever stored.
     */
    private List<BottleBean> parserBottleList(JSONArray jsonArray) {
        if (jsonArray==null || jsonArray.length()==0){
            return null;
        }else {
            List<BottleBean> bottleList = new ArrayList<>();
            try {
                for(int i=0;i<jsonArray.length();i++) {
                    BottleBean bottleBean = new BottleBean();
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    bottleBean.setContent(JsonUtils.getString(jObj,"content",""));
                    bottleBean.setId(JsonUtils.getLong(jObj,"id",0));
                    String pic = JsonUtils.getString(jObj,"picture","");
                    if (!"".equals(pic)) {
                        bottleBean.setPicture(Config.getDomain() + pic);
                    } else {
                        bottleBean.setPicture("");
                    }
                    bottleList.add(bottleBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bottleList= null;
            }
            return bottleList;
        }
    }

    /**
     * Submits exchange records. The raw param map is the request body, and records goes through
     * the longer HttpUtils.post overload together with the null, false and null arguments. Success
     * sends no payload.
     */
    public void addBottleInfo(Map param, HashMap<String,List> records,final Handler handler){
        if (!Utils.checkNetWork(context)){
            sendMessage(handler,NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        }else {
            HttpUtils.post(HttpUtils.ACTION.ADD_EXCHANGE_RECORDS, param, new AbstractResult(context) {
                @Override
                public void onBefore(Request request) {
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    e.printStackTrace();
                    sendMessage(handler,ADD_BOTTLE_FAILD, context.getString(R.string.msg_request_iserr), null);
                }

                @Override
                public void onResponse(ResultRsp result) {
                    // Even for this write call, a response without retData counts as
                    // ADD_BOTTLE_FAILD, so the server must return some data for the add to be
                    // reported as successful.
                    if (!result.isResult() || result.getRetData() == null) {
                        String errorInfo=getErrorInfo(result.getErrCode());
                        sendMessage(handler,ADD_BOTTLE_FAILD,errorInfo,null);
                    } else {
                        if (result.isResult()) {
                            //执行业务逻辑
                            sendMessage(handler,ADD_BOTTLE_SUCCESS, null, null);
                        }
                    }
                }
            }, null, false, records, null);

        }
    }

    /**
     * 取得新促销消息数量
     * @param params
     * @param handler
     */
    public void getNewPromotionNum(Map<String, String> params, final Handler handler){
        // Codes 131/132. 132 covers a failed request, a server error, missing data and a null map
        // alike; only the text differs.
        if (!Utils.checkNetWork(context)){
            sendMessage(handler,NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        }else {
            // Same flow as getMessageead, but it posts GET_NEW_PROMOTION_NUM and uses the
            // promotion head codes.
            HttpUtils.post(HttpUtils.ACTION.GET_NEW_PROMOTION_NUM, params, new AbstractResult(context) {
                @Override
                public void onBefore(Request request) {
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    e.printStackTrace();
                    sendMessage(handler,GET_NEW_PROMOTION_HEAD_FAILD, context.getString(R.string.msg_request_iserr), null);
                }

                @Override
                public void onResponse(ResultRsp result) {
                    if (!result.isResult() || result.getRetData() == null) {
                        String errorInfo=getErrorInfo(result.getErrCode());
                        sendMessage(handler,GET_NEW_PROMOTION_HEAD_FAILD,errorInfo,null);
                    } else {
                        if (result.isResult()) {
                            //执行业务逻辑
                            JSONObject retData = (JSONObject) result.getRetData();
                            // As in getMessageead, retData is non-null here, so getPromotionHead
                            // yields a map.
                            HashMap<String,String> hMap =  getPromotionHead(retData);
                            if (hMap==null){
                                sendMessage(handler,GET_NEW_PROMOTION_HEAD_FAILD,null,null);
                            }else {
                                sendMessage(handler,GET_NEW_PROMOTION_HEAD_SUCCESS, null, hMap);
                            }
                        }
                    }
                }

            });
        }
    }

    /**
     * Reads the same four keys with the same defaults as getMessageHead. An empty object gives
     * noReadCount "0" and empty strings for the other keys.
     */
    private HashMap<String, String> getPromotionHead(JSONObject retData) {
        if (retData==null){
            return null;
        }else {
            HashMap<String,String> result = new HashMap<String, String>();
            result.put("createTime",JsonUtils.getString(retData,"createTime",""));
            result.put("noReadCount",JsonUtils.getString(retData,"noReadCount","0"));
            result.put("content",JsonUtils.getString(retData,"content",""));
            result.put("readTime",JsonUtils.getString(retData,"readTime",""));
            return result;
        }
    }

}
