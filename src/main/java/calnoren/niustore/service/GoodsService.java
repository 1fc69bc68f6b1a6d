/*
 * Fetches a single goods item or a goods list from the server and turns the JSON reply into Goods
 * objects with their Promotion lists and, for single items, their present goods. Each request
 * first checks connectivity, then posts through HttpUtils with an AbstractResult callback.
 * onResponse parses retData with parseGoods or parserGoodsList and reports the outcome to the
 * caller's Handler as a message code, with the parsed object as the message's obj. addCart puts a
 * goods item in AppCache and opens PutsCartActivity. One singleton serves every caller with the
 * context it was first created with.
 */
package calnoren.niustore.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import calnoren.niustore.commons.AppCache;
import calnoren.niustore.commons.JsonUtils;
import calnoren.niustore.commons.ResultRsp;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.commons.okhttp.AbstractResult;
import calnoren.niustore.commons.okhttp.HttpUtils;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.PresentGoods;
import calnoren.niustore.pojo.Promotion;
import calnoren.niustore.ui.PutsCartActivity;

public class GoodsService extends BaseService {

    /**
     * 没有更多数据
     */
    public static final String NO_MORE_DATA = "10502";
    /**
     * Created by the first getInstance call and kept from then on; later calls return it unchanged
     * and ignore their context argument, so every request and addCart use that first context.
     */
    private static GoodsService mInstance;

    private Gson gson;
    Context context;
    /**
     * Reassigned to a fresh list at the start of every parserGoodsList call and returned from it,
     * so it holds the most recent list parse, or a partly filled list if that parse threw.
     */
    private List<Goods> goodsList;

    private GoodsService(Context context) {
        gson = new Gson();
        this.context = context;

    }

    public static GoodsService getInstance(Context context) {
        if (mInstance == null)
            mInstance = new GoodsService(context);
        return mInstance;
    }

    /**
     * Fetches one goods item. Sends 99 without any request when there is no network, 101 when the
     * server reports failure or returns no data, 154 when the request fails or the reply can't be
     * parsed, and 153 with the parsed Goods on success.
     */
    public void getGoods(Map<String, String> params, HashMap<String, JSONArray> paramsOther,
                         final Handler myHandler) {
        // The connectivity check runs before anything is posted, so an offline caller gets only
        // the NO_INTERNET message and HttpUtils never calls back.
        if (!Utils.checkNetWork(context)) {
            sendMessage(myHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
            return;
        }
        // No exclude array is passed here, while paramsOther is forwarded as given.
        HttpUtils.post(HttpUtils.ACTION.GETGOODS, params, new AbstractResult(context) {
            // These empty overrides do not call super, unlike the callbacks in
            // IntegralMallService, so nothing AbstractResult does by default before or after the
            // request runs for this call.
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                // A transport failure uses the same code as a parse failure,
                // GET_GOODS_DATA_PARSE_FAILD, but with the request-error text, so the Handler can
                // tell the two apart only by the text.
                sendMessage(myHandler, GET_GOODS_DATA_PARSE_FAILD, context.getString(R.string.msg_request_iserr), null);
            }


            @Override
            public void onResponse(ResultRsp result) {
                // Either a false result flag or missing retData counts as a server failure, and
                // the message text comes from getErrorInfo applied to the server's error code.
                if (!result.isResult() || result.getRetData() == null) {
                    String errorInfo = getErrorInfo(result.getErrCode());
                    Log.d("ServiceInfo", "goodsService:GET_DATA_FAILD");
                    sendMessage(myHandler, GET_DATA_FAILD, errorInfo, null);
                } else {
                    // parseGoods throws on a malformed body, e.g. when "promotions" is missing,
                    // which is reported as a parse failure (154).
                    try {
                        // The outer test has already excluded a false flag, so this test always
                        // passes. The cast expects retData to be a JSONObject, and any other type
                        // throws a ClassCastException into the catch below.
                        if (result.isResult()) {
                            JSONObject jsonObject = (JSONObject) result.getRetData();
                            Goods goods = parseGoods(jsonObject);
                            if (goods == null) {
                                Log.d("ServiceInfo", "goodsService:取得商品数据解析失败,请稍后重试");
                                String info = context.getResources().getString(R.string.msg_data_parser_faild);
                                sendMessage(myHandler, GET_GOODS_DATA_PARSE_FAILD, info, null);
                            } else {
                                Log.d("ServiceInfo", "goodsService:取得商品成功");
                                // On success the Goods travels as the message object and no text
                                // is sent.
                                sendMessage(myHandler, GET_GOODS_DATA_SUCCESS, null, goods);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendMessage(myHandler, GET_GOODS_DATA_PARSE_FAILD, context.getString(R.string.msg_data_parser_faild), null);
                    }
                }

            }
        }, null, paramsOther);
    }

    /**
     * Fetches a goods list. Sends 99 when offline, 101 on a failed request, server failure or empty
     * data, 104 when parsing fails, and 103 with the list on success.
     */
    public void getGoodsList(Map<String, String> params, HashMap<String, JSONArray> paramsOther,
                             final Handler myHandler) {
        if (!Utils.checkNetWork(context)) {
            sendMessage(myHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
            return;
        }
        String[] exclude = null;
        // exclude names the keys goodsIds and order and is built only when paramsOther has at
        // least one entry. With a null or empty paramsOther it stays null, and both arrays go to
        // HttpUtils.post together.
        if (paramsOther != null && paramsOther.size() > 0) {
            exclude = new String[2];
            exclude[0] = "goodsIds";
            exclude[1] = "order";
        }

        HttpUtils.post(HttpUtils.ACTION.GET_GOODS_LIST, params, new AbstractResult(context) {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onFailure(Call call, Exception e) {
                e.printStackTrace();
                // Unlike getGoods, a transport failure here uses GET_DATA_FAILD, the same code as
                // a server-side failure.
                sendMessage(myHandler, GET_DATA_FAILD, context.getString(R.string.msg_request_iserr), null);
            }

            @Override
            public void onResponse(ResultRsp result) {
                if (!result.isResult() || result.getRetData() == null) {
                    String errorInfo = getErrorInfo(result.getErrCode());
                    Log.d("ServiceInfo", "goodsService:GET_DATA_FAILD");
                    sendMessage(myHandler, GET_DATA_FAILD, errorInfo, null);
                } else {
                    if (result.isResult()) {
                        // This cast sits outside any try, so a retData that is not a JSONArray
                        // throws out of onResponse and no message is sent from here.
                        JSONArray jsonArray = (JSONArray) result.getRetData();
                        List<Goods> goodsList = parserGoodsList(jsonArray);
                        // parserGoodsList returns null when any element fails to parse, so one bad
                        // item drops the whole list instead of being skipped.
                        if (goodsList == null) {
                            Log.d("ServiceInfo", "goodsService:数据解析失败,请稍后重试");
                            String info = context.getResources().getString(R.string.msg_data_parser_faild);
                            sendMessage(myHandler, GET_GOODS_LIST_DATA_PARSE_FAILD, info, null);
                        } else {

                            // The server's info string is passed on unchanged under the Bundle key
                            // totle, with the list as msg.obj. The Message is built directly so
                            // that this extra Bundle value can travel with the list.
                            String totle = result.getInfo();
                            Message msg = new Message();
                            msg.what = GET_GOODS_LIST_DATA_SUCCESS;
                            msg.getData().putString("totle", totle);
                            msg.obj = goodsList;
                            Log.d("ServiceInfo", "goodsService:取得商品列表成功");
                            myHandler.sendMessage(msg);
                        }
                    }
                }
            }

        }, exclude, paramsOther);
    }

    /**
     * Builds one Goods per array element, in order, and fills absent fields with defaults: 0 for
     * ids and integral, empty strings for text. getJSONArray throws when an element lacks
     * promotions, and that or any other exception makes the method return null. Unlike parseGoods,
     * promotion ids here default to 0, and promotions get no cid and no present goods.
     */
    private List<Goods> parserGoodsList(JSONArray jsonArray) {
        goodsList = new ArrayList<Goods>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jObj = (JSONObject) jsonArray.get(i);
                Goods obj = new Goods();
                obj.setId(JsonUtils.getLong(jObj, "id", 0L));
                obj.setPicture(JsonUtils.getString(jObj, "picture", ""));
                obj.setName(JsonUtils.getString(jObj, "name", ""));
                obj.setDefaultUnit(JsonUtils.getString(jObj, "defaultUnit", ""));
                obj.setOrigPrice(JsonUtils.getString(jObj, "origPrice", ""));
                obj.setShortName(JsonUtils.getString(jObj, "shortName", ""));
                obj.setRealPrice(JsonUtils.getString(jObj, "realPrice", ""));
                obj.setCname(JsonUtils.getString(jObj, "cname", ""));
                obj.setIntegral(JsonUtils.getInt(jObj, "integral", 0));
                obj.setCid(JsonUtils.getLong(jObj, "cid", 0L));
                obj.setGoodsType(JsonUtils.getInt(jObj, "goodsType", 0));
                obj.setUnitName(JsonUtils.getString(jObj, "unitName", ""));
                List<Promotion> promotionList = new ArrayList<Promotion>();
                JSONArray promotionArray = jObj.getJSONArray("promotions");
                for (int j = 0; j < promotionArray.length(); j++) {
                    JSONObject promotionObj = (JSONObject) promotionArray.get(j);
                    Promotion mPromotion = new Promotion();
                    mPromotion.setId(JsonUtils.getLong(promotionObj, "id", 0L));
                    mPromotion.setFullNum(JsonUtils.getInt(promotionObj, "fullNum", 0));
                    mPromotion.setTips(JsonUtils.getString(promotionObj, "tips", ""));

                    mPromotion.setType(JsonUtils.getString(promotionObj, "type", ""));
                    // A promotion of type 02 sets the goods' specialId to its own id, and with
                    // several such promotions the last one in the array wins. Example: promotions
                    // with ids 7 and 9, both of type 02, leave specialId at 9.
                    if (mPromotion.getType().equals("02")) {
                        obj.setSpecialId(mPromotion.getId());
                    }
                    mPromotion.setSpecialPrice(JsonUtils.getString(promotionObj, "specialPrice", ""));
                    mPromotion.setFreeNum(JsonUtils.getInt(promotionObj, "freeNum", 0));
                    mPromotion.setName(JsonUtils.getString(promotionObj, "name", ""));
                    promotionList.add(mPromotion);
                }
                obj.setPromotionList(promotionList);

                goodsList.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return goodsList;
    }

    /**
     * Parses the detail form of a goods item, which adds the detail text, three extra pictures,
     * cPhone, unitFactor and advisePrice to the list fields; unitFactor and advisePrice default to
     * the string 0.0. There is no catch here, so a missing promotions array, a missing
     * presentGoods array on a type 01 promotion, or a non-object element throws to getGoods, which
     * reports a parse failure.
     */
    private Goods parseGoods(JSONObject retData) throws Exception {
        Goods goods = new Goods();
        goods.setId(JsonUtils.getLong(retData, "id", 0L));
        goods.setPicture(JsonUtils.getString(retData, "picture", ""));
        goods.setName(JsonUtils.getString(retData, "name", ""));
        goods.setDefaultUnit(JsonUtils.getString(retData, "defaultUnit", ""));
        goods.setOrigPrice(JsonUtils.getString(retData, "origPrice", ""));
        goods.setShortName(JsonUtils.getString(retData, "shortName", ""));
        goods.setRealPrice(JsonUtils.getString(retData, "realPrice", ""));
        goods.setCname(JsonUtils.getString(retData, "cname", ""));
        goods.setIntegral(JsonUtils.getInt(retData, "integral", 0));
        goods.setCid(JsonUtils.getLong(retData, "cid", 0L));
        goods.setDetail(JsonUtils.getString(retData, "detail", ""));
        goods.setPicture1(JsonUtils.getString(retData, "picture1", ""));
        goods.setPicture2(JsonUtils.getString(retData, "picture2", ""));
        goods.setPicture3(JsonUtils.getString(retData, "picture3", ""));
        goods.setCphone(JsonUtils.getString(retData, "cPhone", ""));
        goods.setGoodsType(JsonUtils.getInt(retData, "goodsType", 0));
        goods.setUnitName(JsonUtils.getString(retData, "unitName", ""));
        goods.setUnitFactor(JsonUtils.getString(retData, "unitFactor", "0.0"));
        goods.setAdvisePrice(JsonUtils.getString(retData, "advisePrice", "0.0"));

        List<Promotion> promotionList = new ArrayList<Promotion>();
        JSONArray promotionArray = retData.getJSONArray("promotions");
        for (int j = 0; j < promotionArray.length(); j++) {
            JSONObject promotionObj = (JSONObject) promotionArray.get(j);
            Promotion mPromotion = new Promotion();
            // Promotion ids default to -1 here, not 0 as in parserGoodsList, and each promotion
            // carries the goods' cid.
            mPromotion.setId(JsonUtils.getLong(promotionObj, "id", -1L));
            mPromotion.setFullNum(JsonUtils.getInt(promotionObj, "fullNum", 0));
            mPromotion.setTips(JsonUtils.getString(promotionObj, "tips", ""));
            mPromotion.setCid(goods.getCid());
            mPromotion.setType(JsonUtils.getString(promotionObj, "type", ""));
            if (mPromotion.getType().equals("02")) {
                goods.setSpecialId(mPromotion.getId());
            }
            mPromotion.setSpecialPrice(JsonUtils.getString(promotionObj, "specialPrice", ""));
            mPromotion.setFreeNum(JsonUtils.getInt(promotionObj, "freeNum", 0));
            mPromotion.setName(JsonUtils.getString(promotionObj, "name", ""));
            mPromotion.setType(JsonUtils.getString(promotionObj, "type", ""));
            mPromotion.setPicture(JsonUtils.getString(promotionObj, "picture", ""));

            // Only type 01 promotions read presentGoods. Each entry's goodsId fills both id and
            // presentId, and goodsAlias becomes the name. An empty array leaves the promotion's
            // present goods unset rather than set to an empty list.
            if (mPromotion.getType().equals("01")) {
                JSONArray presentGoodsArray = promotionObj.getJSONArray("presentGoods");
                if (presentGoodsArray != null && presentGoodsArray.length() > 0) {
                    List<PresentGoods> presentGoods = new ArrayList<PresentGoods>();
                    for (int k = 0; k < presentGoodsArray.length(); k++) {
                        JSONObject presentObj = (JSONObject) presentGoodsArray.get(k);
                        PresentGoods pGoods = new PresentGoods();
                        pGoods.setId(JsonUtils.getLong(presentObj, "goodsId", -1L));
                        pGoods.setPresentId(JsonUtils.getLong(presentObj, "goodsId", -1L));
                        pGoods.setName(JsonUtils.getString(presentObj, "goodsAlias", ""));
                        presentGoods.add(pGoods);
                    }
                    mPromotion.setPresentGoods(presentGoods);
                }
            }

            promotionList.add(mPromotion);
        }
        goods.setPromotionList(promotionList);

        return goods;
    }

    /**
     * Passes the goods through AppCache.tmpGoods rather than through the Intent. That slot holds
     * one item, so a later addCart replaces it.
     */
    public void addCart(Goods goods) {
        Intent i = new Intent(context, PutsCartActivity.class);
        AppCache.getInstance().tmpGoods = goods;
        context.startActivity(i);
    }
}
