/*
 * Fetches promotion data from the server and delivers it to a caller's Handler as messages. Each
 * public request first checks connectivity and reports NO_INTERNET when there is no network.
 * Otherwise it posts through HttpUtils, and the anonymous AbstractResult callback turns the
 * ResultRsp into exactly one message: a parse-failure code, a success code carrying the parsed
 * object, or GET_DATA_FAILD with text from getErrorInfo. getPromotionList expects retData as a
 * JSON array and parses it with parserPromotionList, while getPromotion expects a single JSON
 * object and uses parserPromotion. Both parsers map the same fields onto Promotion and return null
 * when any step throws.
 */
package calnoren.niustore.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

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
import calnoren.niustore.commons.okhttp.HttpUtils;
import calnoren.niustore.pojo.PresentGoods;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.pojo.server.TreeNode;

/**
 * 促销数据接口
 */
public class PromotionService extends BaseService {

    /**
     * Shared instance, created lazily by getInstance without any locking.
     */
    private static PromotionService mInstance = null;
    private Gson gson = new Gson();
    private List<TreeNode> promotions = null;
    Context context;

    private PromotionService(Context context) {
        this.context = context;
    }

    /**
     * The Context from the first call is kept for good and contexts passed later are ignored, so
     * network checks, strings and callbacks all use that first context.
     */
    public static PromotionService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PromotionService(context);
        }
        return mInstance;
    }

    /**
     * Requests the promotion list and reports the outcome to handler. params are the form fields,
     * and attaParams is a map of JSON arrays handed to HttpUtils.post together with exclude.
     */
    public void getPromotionList(Map<String, String> params, final HashMap<String, JSONArray> attaParams, final Handler handler) {
        if (!Utils.checkNetWork(context)) {
            sendMessage(handler, NO_INTERNET, context.getString(R.string.msg_net_iserr),
                    null);
        } else {
            // exclude stays null when attaParams is null or empty. With at least one entry it
            // names the single key promotionIds, and both values go to HttpUtils.post as its last
            // two arguments.
            String[] exclude = null;
            if (attaParams != null && attaParams.size() > 0) {
                exclude = new String[]{"promotionIds"};
            }
            HttpUtils.post(HttpUtils.ACTION.GET_PROMOTION_LIST, params,
                    new AbstractResult(context) {

                        @Override
                        public void onBefore(Request request) {

                        }

                        @Override
                        public void onAfter() {

                        }

                        // Transport failures print the trace and report GET_DATA_FAILD with the
                        // generic request-error string, the same code used for a server-side
                        // rejection below, so a handler can tell them apart only by the text.
                        @Override
                        public void onFailure(Call call, Exception e) {
                            e.printStackTrace();
                            sendMessage(handler, GET_DATA_FAILD, context.getString(R.string.msg_request_iserr), null);
                        }

                        @Override
                        public void onResponse(ResultRsp rs) {
                            // Success needs both the result flag and non-null retData. A true flag
                            // with null retData falls to the else branch and is reported as a
                            // failure using errCode.
                            if (rs.isResult() && rs.getRetData() != null) {
                                if (rs.isResult()) {
                                    // retData must be a JSONArray for this branch.
                                    JSONArray jo = (JSONArray) rs.getRetData();
                                    // 数据处理
                                    List<Promotion> promotion = parserPromotionList(jo);
                                    // A null list means some element failed to parse, so one bad
                                    // entry discards the whole list instead of returning the good
                                    // ones.
                                    if (promotion == null) {
                                        Log.d("ServiceInfo", "promotionService:数据解析失败,请稍后重试");
                                        String info = context.getResources().getString(R.string
                                                .msg_data_parser_faild);
                                        sendMessage(handler, GET_PROMOTION_LIST_DATA_PARSE_FAILD, info,
                                                null);
                                    } else {
                                        Log.d("ServiceInfo", "promotionService:取得活动列表成功");
                                        // On success the message object is the List<Promotion> and
                                        // the info text is null; an empty array gives an empty
                                        // list and still counts as success.
                                        sendMessage(handler, GET_PROMOTION_LIST_DATA_SUCCESS,
                                                null, promotion);
                                    }
                                }
                            } else {
                                // 显示错误信息
                                String errorInfo = getErrorInfo(rs.getErrCode());
                                sendMessage(handler, GET_DATA_FAILD, errorInfo, null);
                                Log.d("ServiceInfo", "promotionService:GET_DATA_FAILD");
                            }
                        }
                    }, exclude, attaParams);
        }
    }

    /***
     * 解析活动Json数据
     *
     * @param jsonArray
     * @return
     */
    private List<Promotion> parserPromotionList(JSONArray jsonArray) {
        // Builds one Promotion per array element, in array order. An empty array yields an empty
        // list, not null.
        List<Promotion> promotionList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = (JSONObject) jsonArray.get(i);
                Promotion obj = new Promotion();
                // id and cid use getLong, which throws when the key is absent or not numeric, and
                // that fails the whole list. The other fields go through JsonUtils with the given
                // fallbacks of "" or 0.
                obj.setId(jObj.getLong("id"));
                obj.setPicture(JsonUtils.getString(jObj, "picture", ""));
                obj.setStDate(JsonUtils.getString(jObj, "startTime", ""));
                obj.setEdDate(JsonUtils.getString(jObj, "endTime", ""));
                obj.setType(JsonUtils.getString(jObj, "type", ""));
                obj.setName(JsonUtils.getString(jObj, "name", ""));
                obj.setDesc(JsonUtils.getString(jObj, "desc", ""));
                obj.setFullNum(JsonUtils.getInt(jObj, "fullNum", 0));
                obj.setFreeNum(JsonUtils.getInt(jObj, "freeNum", 0));
                obj.setTips(JsonUtils.getString(jObj, "tips", ""));
                obj.setCid(jObj.getLong("cid"));
                // Only type "01" reads presentGoods. There getJSONArray requires the key, so a
                // type-01 entry without it fails the parse, while an empty array just leaves
                // presentGoods unset.
                if (obj.getType().equals("01")) {// 赠送商品
                    JSONArray subJsonArray = jObj.getJSONArray("presentGoods");
                    if (subJsonArray != null && subJsonArray.length() > 0) {
                        List<PresentGoods> presentGoodsList = new ArrayList<>();
                        for (int j = 0; j < subJsonArray.length(); j++) {
                            JSONObject subJObj = (JSONObject) subJsonArray.get(j);
                            PresentGoods presentGoods = new PresentGoods();
                            presentGoods.setPresentId(subJObj.getLong("goodsId"));
                            presentGoods.setName(JsonUtils.getString(subJObj, "goodsAlias", ""));
                            presentGoodsList.add(presentGoods);
                        }
                        obj.setPresentGoods(presentGoodsList);
                    }
                }
                // saleGoods is read with getJSONArray for every entry whatever its type, so the
                // key must exist on each element. Its items must be strings or the cast throws; an
                // empty array leaves saleGoods unset.
                JSONArray saleGoodsArray = jObj.getJSONArray("saleGoods");
                if (saleGoodsArray != null && saleGoodsArray.length() > 0) {
                    List<String> salesList = new ArrayList<>();
                    for (int x = 0; x < saleGoodsArray.length(); x++) {
                        salesList.add((String) saleGoodsArray.get(x));
                    }
                    obj.setSaleGoods(salesList);
                }
                promotionList.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including failed casts and missing keys, replaces the partly built
            // list with null, which the caller reports as a parse failure.
            promotionList = null;
        }
        return promotionList;
    }


    /**
     * Fetches one promotion. The flow matches getPromotionList, but no exclude or attaParams are
     * sent and retData must be a single JSONObject.
     */
    public void getPromotion(Map<String, String> params, final Handler handler) {
        if (!Utils.checkNetWork(context)) {
            sendMessage(handler, NO_INTERNET, context.getString(R.string.msg_net_iserr),
                    null);
        } else {
            HttpUtils.post(HttpUtils.ACTION.GET_PROMOTION, params,
                    new AbstractResult(context) {

                        @Override
                        public void onBefore(Request request) {

                        }

                        @Override
                        public void onAfter() {

                        }

                        @Override
                        public void onFailure(Call call, Exception e) {
                            e.printStackTrace();
                            sendMessage(handler, GET_DATA_FAILD, context.getString(R.string.msg_request_iserr), null);
                        }

                        @Override
                        public void onResponse(ResultRsp rs) {
                            if (rs.isResult() && rs.getRetData() != null) {
                                if (rs.isResult()) {
                                    JSONObject jo = (JSONObject) rs.getRetData();
                                    // 数据处理
                                    Promotion promotion = parserPromotion(jo);
                                    if (promotion == null) {
                                        Log.d("ServiceInfo", "promotionService:数据解析失败,请稍后重试");
                                        String info = context.getResources().getString(R.string
                                                .msg_data_parser_faild);
                                        sendMessage(handler, GET_PROMOTION_LIST_DATA_PARSE_FAILD, info,
                                                null);
                                    } else {
                                        Log.d("ServiceInfo", "promotionService:取得活动列表成功");
                                        // The success and parse-failure codes are the list codes,
                                        // but the payload here is one Promotion, so a handler
                                        // shared with getPromotionList must check the object's
                                        // type.
                                        sendMessage(handler, GET_PROMOTION_LIST_DATA_SUCCESS,
                                                null, promotion);
                                    }
                                }
                            } else {
                                // 显示错误信息
                                String errorInfo = getErrorInfo(rs.getErrCode());
                                sendMessage(handler, GET_DATA_FAILD, errorInfo, null);
                                Log.d("ServiceInfo", "promotionService:GET_DATA_FAILD");
                            }
                        }
                    });
        }
    }

    /***
     * 解析活动Json数据
     *
     * @param jObj
     * @return
     */
    private Promotion parserPromotion(JSONObject jObj) {
        // Returns null for a null object or on any exception, and otherwise a fully populated
        // Promotion.
        Promotion obj = null;
        try {
            if (jObj == null) {
                obj = null;
            } else {
                obj = new Promotion();
                obj.setId(jObj.getLong("id"));
                obj.setPicture(JsonUtils.getString(jObj, "picture", ""));
                obj.setStDate(JsonUtils.getString(jObj, "startTime", ""));
                obj.setEdDate(JsonUtils.getString(jObj, "endTime", ""));
                obj.setType(JsonUtils.getString(jObj, "type", ""));
                obj.setName(JsonUtils.getString(jObj, "name", ""));
                obj.setDesc(JsonUtils.getString(jObj, "desc", ""));
                obj.setFullNum(JsonUtils.getInt(jObj, "fullNum", 0));
                obj.setFreeNum(JsonUtils.getInt(jObj, "freeNum", 0));
                obj.setTips(JsonUtils.getString(jObj, "tips", ""));
                obj.setCid(jObj.getLong("cid"));
                if (obj.getType().equals("01")) {// 赠送商品
                    JSONArray subJsonArray = jObj.getJSONArray("presentGoods");
                    if (subJsonArray != null && subJsonArray.length() > 0) {
                        List<PresentGoods> presentGoodsList = new ArrayList<PresentGoods>();
                        for (int j = 0; j < subJsonArray.length(); j++) {
                            JSONObject subJObj = (JSONObject) subJsonArray.get(j);
                            PresentGoods presentGoods = new PresentGoods();
                            presentGoods.setPresentId(subJObj.getLong("goodsId"));
                            presentGoods.setName(JsonUtils.getString(subJObj, "goodsAlias", ""));
                            presentGoodsList.add(presentGoods);
                        }
                        obj.setPresentGoods(presentGoodsList);
                    }
                }
                // Unlike the list parser, saleGoods uses optJSONArray here, so a missing key is
                // allowed and simply leaves saleGoods unset. presentGoods for type "01" is still
                // required.
                JSONArray saleGoodsArray = jObj.optJSONArray("saleGoods");
                if (saleGoodsArray != null && saleGoodsArray.length() > 0) {
                    List<String> salesList = new ArrayList<>();
                    for (int x = 0; x < saleGoodsArray.length(); x++) {
                        salesList.add((String) saleGoodsArray.get(x));
                    }
                    obj.setSaleGoods(salesList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }
}
