/*
 * Fetches order lists, order details and order counts from the server, and sends order status
 * updates. Every result is reported to an Android Handler through sendMessage. Each method checks
 * the network first and sends NO_INTERNET without posting when it is down. Otherwise it posts
 * through HttpUtils.post, and the AbstractResult callback maps transport errors, false results and
 * missing retData to a failure code, and parsed data to a success code. getOrderList,
 * getOrderDetail and updateOrder call the sendMessage form that takes no handler, whereas
 * getOrderCount passes the Handler it receives. The order list parser writes into a field that the
 * callback reads right after the parse returns.
 */
package calnoren.niustore.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import calnoren.niustore.R;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.JsonUtils;
import calnoren.niustore.commons.ResultRsp;
import calnoren.niustore.commons.Utils;
import calnoren.niustore.commons.okhttp.AbstractResult;
import calnoren.niustore.commons.okhttp.HttpUtils;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.OrderDetailBean;
import calnoren.niustore.pojo.OrderSummary;
import calnoren.niustore.pojo.PresentGoods;

public class OrderService extends BaseService {
    public static final String NO_MORE_DATA = "10502";
    private static OrderService mInstance;
    Context context;
    private Gson gson=new Gson();
    /**
     * Holds the latest result of parserOrderSummaryList, which each parse replaces.
     */
    private List<OrderSummary> orderSummaryList;

    /**
     * Callers construct their own instances; there is no shared singleton. This form calls no
     * setHandler, and getOrderCount is the only method here that receives a Handler directly.
     */
    public OrderService(Context context){
        this.context = context;
    }

    /**
     * Registers the handler through setHandler before any request is made. getOrderList,
     * getOrderDetail and updateOrder send without naming a handler.
     */
    public OrderService(Context context, Handler handler){
        this.context = context;
        this.setHandler(handler);
    }


    /**
     * Loads the order list grouped by order time. Network, transport and server failures use
     * NO_INTERNET or GET_DATA_FAILD; parse failures use GET_ORDER_DATA_PARSE_FAILD.
     */
    public void getOrderList(Map<String,String> params){
        if (!Utils.checkNetWork(context)){
            sendMessage(NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        }else {
            HttpUtils.post(HttpUtils.ACTION.GET_ORDER_LIST, params, new AbstractResult(context) {
                @Override
                public void onBefore(okhttp3.Request request) {
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onFailure(okhttp3.Call call, Exception e) {
                    e.printStackTrace();
                    sendMessage(GET_DATA_FAILD, context.getString(R.string.msg_request_iserr), null);
                }

                @Override
                public void onResponse(ResultRsp result) {
                    // A failed result and a success without data both end here as GET_DATA_FAILD,
                    // with text from getErrorInfo.
                    if(!result.isResult() || result.getRetData()==null){
                        String errorInfo=getErrorInfo(result.getErrCode());
                        Log.d("ServiceInfo","OrderService:GET_DATA_FAILD");
                        sendMessage(GET_DATA_FAILD, errorInfo, null);
                    }else {
                        if(result.isResult()){
                            //执行业务逻辑
                            JSONArray retData = (JSONArray) result.getRetData();
                            // The parser writes to the field rather than returning a value. An
                            // empty array gives an empty list, and a parse error null (110).
                            parserOrderSummaryList(retData);
                            // Only a thrown parse error leaves the field null. An empty list is
                            // not treated as failure and is sent with GET_ORDER_DATA_SUCCESS.
                            if(orderSummaryList==null){
                                Log.d("ServiceInfo","OrderService:数据解析失败,请稍后重试");
                                String info = context.getResources().getString(R.string.msg_data_parser_faild);
                                sendMessage(GET_ORDER_DATA_PARSE_FAILD, info, null);
                            }else {
                                Log.d("ServiceInfo","OrderService:取得订单列表成功");
                                sendMessage(GET_ORDER_DATA_SUCCESS, null , orderSummaryList);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Turns each top-level element into an OrderSummary that holds its orderTime, and turns its
     * "orders" array into SubOrderSummary entries. Because SubOrderSummary is an inner class, each
     * entry is created through its parent bean. For example,
     * [{orderTime:"t",orders:[{orderNo:"A"},{orderNo:"B"}]}] gives one summary with two
     * sub-orders, each with orderId -1 and state 0 because those keys are absent.
     */
    private void parserOrderSummaryList(JSONArray jsonArray) {
        try {
            // The field is replaced before any element is read, so results from an earlier call
            // never mix with this one, and a null or empty array leaves an empty list.
            orderSummaryList = new ArrayList<OrderSummary>();
            if(jsonArray!=null && jsonArray.length()>0){
                for (int i=0;i<jsonArray.length();i++){
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    OrderSummary orderSummaryBean = new OrderSummary();
                    orderSummaryBean.setOrderTime(JsonUtils.getString(jObj, "orderTime", ""));

                    // getJSONArray throws when "orders" is missing or not an array. The catch then
                    // sets the whole field to null, so the callback reports a parse failure
                    // instead of a partial list.
                    JSONArray subJsonArray = jObj.getJSONArray("orders");
                    List<OrderSummary.SubOrderSummary> subList = new ArrayList<OrderSummary.SubOrderSummary>();
                    for (int j=0;j<subJsonArray.length();j++){
                        JSONObject subJObj = subJsonArray.getJSONObject(j);
                        OrderSummary.SubOrderSummary subOrderSummary = orderSummaryBean.new SubOrderSummary();
                        subOrderSummary.setOrderId(JsonUtils.getLong(subJObj,"orderId",-1));
                        subOrderSummary.setTotalQuantity(JsonUtils.getString(subJObj, "totalQuantity", ""));
                        subOrderSummary.setOrderNo(JsonUtils.getString(subJObj, "orderNo", ""));
                        subOrderSummary.setDeliveryTime(JsonUtils.getString(subJObj, "deliveryTime", ""));
                        subOrderSummary.setState(JsonUtils.getInt(subJObj, "state", 0));
                        subOrderSummary.setTotalAmount(JsonUtils.getString(subJObj, "totalAmount", ""));
                        subOrderSummary.setDealerName(JsonUtils.getString(subJObj, "dealerName", ""));
                        subList.add(subOrderSummary);
                    }
                    orderSummaryBean.setSubOrderSummaryList(subList);
                    orderSummaryList.add(orderSummaryBean);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            orderSummaryList = null;
        }
    }


    /**
     * Loads one order's detail and shares the failure and success codes of getOrderList. A null
     * bean from the parser is reported as GET_ORDER_DATA_PARSE_FAILD.
     */
    public void getOrderDetail(Map<String,String> params){
        if (!Utils.checkNetWork(context)){
            sendMessage(NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        }else {
            HttpUtils.post(HttpUtils.ACTION.GET_ORDER, params, new AbstractResult(context) {
                @Override
                public void onBefore(okhttp3.Request request) {
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onFailure(okhttp3.Call call, Exception e) {
                    e.printStackTrace();
                    sendMessage(GET_DATA_FAILD, context.getString(R.string.msg_request_iserr), null);
                }

                @Override
                public void onResponse(ResultRsp result) {
                    if(!result.isResult() || result.getRetData()==null){
                        String errorInfo=getErrorInfo(result.getErrCode());
                        Log.d("ServiceInfo","OrderService:GET_DATA_FAILD");
                        sendMessage(GET_DATA_FAILD, errorInfo, null);
                    }else {
                        if(result.isResult()){
                            //执行业务逻辑
                            JSONObject retData = (JSONObject) result.getRetData();
                            OrderDetailBean odBean = parserOrderDetail(retData);
                            if(odBean==null){
                                Log.d("ServiceInfo","OrderService:数据解析失败,请稍后重试");
                                String info = context.getResources().getString(R.string.msg_data_parser_faild);
                                sendMessage(GET_ORDER_DATA_PARSE_FAILD, info, null);
                            }else {
                                Log.d("ServiceInfo","OrderService:取得订单列表成功");
                                sendMessage(GET_ORDER_DATA_SUCCESS, null , odBean);
                            }
                        }
                    }
                }

            });

        }
    }

    /**
     * Splits the "detail" array by isFree. 0 builds a Goods, and any other value builds a
     * PresentGoods. For example, isFree values [0,1,0] give two goods and one present. "detail"
     * and "isFree" are read with the throwing org.json getters, so if either is missing the catch
     * returns null for the whole bean. Every other field falls back to a default. Null input also
     * returns null.
     */
    private OrderDetailBean parserOrderDetail(JSONObject jsonObject) {
        OrderDetailBean bean=null;
        if (jsonObject != null){
            try {
                bean = new OrderDetailBean();
                List<Goods> goodsList = new ArrayList<Goods>();
                List<PresentGoods> presentGoodsList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("detail");
                for (int i=0;i<jsonArray.length();i++) {
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    Goods goods;
                    // A missing or non-numeric isFree throws here and discards everything parsed
                    // so far.
                    int isFree = itemObj.getInt("isFree");
                    if (isFree==0) {
                        //取得正常商品数据
                        goods = new Goods();
                        goods.setId(JsonUtils.getLong(itemObj, "id", -1));
                        goods.setName(JsonUtils.getString(itemObj, "goodsName", ""));
                        goods.setPicture(JsonUtils.getString(itemObj, "picture", ""));
                        goods.setIntegral(JsonUtils.getInt(itemObj, "integral", 0));
                        goods.setTotleAmount(JsonUtils.getString(itemObj, "subAmount", ""));
                        goods.setOrigPrice(JsonUtils.getString(itemObj, "origPrice", ""));
                        goods.setRealPrice(JsonUtils.getString(itemObj, "realPrice", ""));
                        goods.setQuantity(JsonUtils.getInt(itemObj, "quantity", 0));
                        goods.setUnitName(JsonUtils.getString(itemObj, "currUnitName", ""));
                        goods.setRemark(JsonUtils.getString(itemObj, "tips", ""));
                        //记录专题Id
                        goods.setSpecialId(JsonUtils.getLong(itemObj, "specialId", -1L));
                        //记录该商品在某次活动中所属活动Id
                        goods.setPromotionId(JsonUtils.getLong(itemObj, "promotionId", -1L));
                        goodsList.add(goods);
                    }else {
                        //取得赠品数据
                        PresentGoods presentGoods = new PresentGoods();
                        presentGoods.setQuantity(JsonUtils.getInt(itemObj,"quantity",0));
                        presentGoods.setFreeNum(JsonUtils.getInt(itemObj,"freeNum",0));
                        presentGoods.setFullNum(JsonUtils.getInt(itemObj,"fullNum",0));
                        // Present goods take their display name from "goodsAlias", whereas regular
                        // goods use "goodsName".
                        presentGoods.setName(JsonUtils.getString(itemObj,"goodsAlias",""));
                        presentGoodsList.add(presentGoods);
                    }
                }

                // Order-level fields are set only after every detail item parsed, so a bean is
                // returned complete or not at all.
                bean.setGoodsList(goodsList);
                bean.setPresentGoodsList(presentGoodsList);
                bean.setState(JsonUtils.getInt(jsonObject,"state",0));
                bean.setPayModel(JsonUtils.getInt(jsonObject,"payModel",0));
                bean.setOrderTime(JsonUtils.getString(jsonObject,"orderTime",""));
                bean.setDeliveryTime(JsonUtils.getString(jsonObject,"deliveryTime",""));
                bean.setOrderNo(JsonUtils.getString(jsonObject,"orderNo",""));
                bean.setReceivingName(JsonUtils.getString(jsonObject, "receivingName", ""));
                bean.setReceivingPhone(JsonUtils.getString(jsonObject,"receivingPhone",""));
                bean.setReceivingAddress(JsonUtils.getString(jsonObject,"receivingAddress",""));
                bean.setTotalAmount(JsonUtils.getString(jsonObject, "totalAmount", ""));
                bean.setTotalIntegral(JsonUtils.getString(jsonObject, "totalIntegral", ""));
                bean.setDealerPhone(JsonUtils.getString(jsonObject,"dealerPhone",""));
            } catch (Exception e) {
                e.printStackTrace();
                bean=null;
            }
        }
        return bean;
    }

    /**
     * Sends an order update. Failures use UPDATE_ORDER_STATUS_FAILD, and success sends
     * UPDATE_ORDER_STATUS_SUCCESS without a payload.
     */
    public void updateOrder(Map<String,String> params) {
        if (!Utils.checkNetWork(context)) {
            sendMessage(NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        } else {
            HttpUtils.post(HttpUtils.ACTION.UPDATEORDER, params, new AbstractResult(context) {
                @Override
                public void onBefore(okhttp3.Request request) {
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onFailure(okhttp3.Call call, Exception e) {
                    e.printStackTrace();
                    sendMessage(UPDATE_ORDER_STATUS_FAILD, context.getString(R.string.msg_request_iserr), null);
                }

                @Override
                public void onResponse(ResultRsp result) {
                    // The update counts as successful only when the response is a success that
                    // also carries retData; a success without data is reported as failed.
                    if (!result.isResult() || result.getRetData() == null) {
                        String errorInfo = getErrorInfo(result.getErrCode());
                        sendMessage(UPDATE_ORDER_STATUS_FAILD, errorInfo, null);
                    } else {
                        if (result.isResult()) {
                            //执行业务逻辑
                            sendMessage(UPDATE_ORDER_STATUS_SUCCESS, null, null);
                        }
                    }
                }
            });
        }
    }


    /**
     * Counts the current user's orders in state stat and reports to myHandler rather than to any
     * handler set on the service, so several counts can be requested with different handlers.
     */
    public void getOrderCount(final int stat, final Handler myHandler) {
        if (!Utils.checkNetWork(context)) {
            sendMessage(myHandler, NO_INTERNET, context.getString(R.string.msg_net_iserr), null);
        } else {
            // The request is built here from stat and the consumer id of the user that
            // MyApplication holds. The TreeMap keeps its keys in sorted order, so consumerId comes
            // before state.
            String consumerId = String.valueOf(MyApplication.getInstance().getUserBean().getConsumerId());
            Map<String,String> params = new TreeMap<String, String>();
            params.put("state", String.valueOf(stat));
            params.put("consumerId", consumerId);
            HttpUtils.post(HttpUtils.ACTION.GET_ORDER_COUNT, params, new AbstractResult(context) {
                @Override
                public void onBefore(okhttp3.Request request) {
                }

                @Override
                public void onAfter() {
                }

                @Override
                public void onFailure(okhttp3.Call call, Exception e) {
                    e.printStackTrace();
                    sendMessage(myHandler, GET_ORDER_COUNT_FAILD, context.getString(R.string.msg_request_iserr), null);
                }

                @Override
                public void onResponse(ResultRsp result) {
                    if (!result.isResult() || result.getRetData() == null) {
                        String errorInfo = getErrorInfo(result.getErrCode());
                        sendMessage(myHandler, GET_ORDER_COUNT_FAILD, errorInfo, null);
                    } else {
                        if (result.isResult()) {
                            //执行业务逻辑
                            Integer retData = (Integer) result.getRetData();
                            if (retData==null) {
                                Log.d("ServiceInfo", "OrderService:数据解析失败,请稍后重试");
                                String info = context.getResources().getString(R.string.msg_data_parser_faild);
                                sendMessage( myHandler, GET_ORDER_COUNT_FAILD, info, null);
                            } else {
                                Log.d("ServiceInfo", "OrderService:取得订单列表成功");
                                // The requested state is echoed as the message text, so stat 3
                                // arrives as "3" beside the count. One handler can then tell apart
                                // the replies for several states.
                                sendMessage(myHandler, GET_ORDER_COUNT_SUCCESS, String.valueOf(stat), retData);
                            }
                        }
                    }
                }
            });
        }
    }
}
