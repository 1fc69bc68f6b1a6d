/*
 * Cart operations for the current user, backed by a single CartDao and reached through a lazily
 * created singleton. Most local methods read rid and uid from the application's UserBean, pass
 * them to the DAO as strings and return its result synchronously. Ordinary goods are stored with
 * promotion id 0 and promotion goods under their promotion, and add and delete both follow that
 * convention. Order submission instead goes over HTTP and reports success or failure
 * asynchronously through the Handler the caller passes in.
 */
package calnoren.niustore.service;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import calnoren.niustore.R;
import calnoren.niustore.base.MyApplication;
import calnoren.niustore.commons.ResultRsp;
import calnoren.niustore.commons.okhttp.AbstractResult;
import calnoren.niustore.commons.okhttp.HttpUtils;
import calnoren.niustore.dao.CartDao;
import calnoren.niustore.pojo.CartGoods;
import calnoren.niustore.pojo.CartPromotion;
import calnoren.niustore.pojo.Goods;
import calnoren.niustore.pojo.SubmitOrderBean;
import calnoren.niustore.pojo.UserBean;

public class CartService extends BaseService {
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * dao.
     */
    private static CartService instance = null;
    CartDao dao;


    private CartService() {
        dao = new CartDao();
    }

    public static CartService getInstance() {
        if (instance == null) {
            instance = new CartService();
        }
        return instance;
    }

    // 获取购物车列表
    public HashMap<Long, CartPromotion> getCartGoods() {
        // Unlike the count methods, this does not check the user, so it needs a logged-in UserBean
        // with rid and uid set.
        UserBean userBean = MyApplication.getInstance().getUserBean();
        return dao.getNewCartGoods(String.valueOf(userBean.getRid()),
                String.valueOf(userBean.getUid()));
    }

    // 获取购物车商品数量
    public int getCartGoodsCount() {
        // Returns 0 without touching the DAO when there is no user or rid or uid is missing.
        int res = 0;
        UserBean userBean = MyApplication.getInstance().getUserBean();
        if(userBean!=null&&userBean.getRid()!=null&&userBean.getUid()!=null)
            res = dao.getCartGoodsCount(String.valueOf(userBean.getRid()),
                String.valueOf(userBean.getUid()));
        return res;
    }

    // 获取指定活动下的商品数量
    public int getGoodsNumFromPromotionId(String promotionId) {
        // Same guard as getCartGoodsCount; the promotion id is passed through unchanged and the
        // result is 0 when no user is available.
        int res = 0;
        UserBean userBean = MyApplication.getInstance().getUserBean();
        if(userBean!=null&&userBean.getRid()!=null&&userBean.getUid()!=null)
        res = dao.getGoodsNumFromPromotionId(String.valueOf(userBean
                .getRid()), String.valueOf(userBean.getUid()),promotionId);
        return res;
    }

    // 存放购物车的数据
    List<Goods> myGoodsList;

    public boolean execAllSave(
            HashMap<Long, CartPromotion> allData) {
        // Persists the whole map for the current user in one call and returns the DAO's success
        // flag.
        UserBean userBean = MyApplication.getInstance().getUserBean();
        return dao.allSave(allData, String.valueOf(userBean.getRid()),
                String.valueOf(userBean.getUid()));
    }

    // 清空商品数据
    public void clearAllSave() {
        UserBean userBean = MyApplication.getInstance().getUserBean();
        dao.clearAll(String.valueOf(userBean.getRid()),
                String.valueOf(userBean.getUid()));
    }

    /**
     * 添加商品到购物车
     */
    public boolean addCart(CartPromotion mCartPro, CartGoods obj) {

        // A null promotion marks ordinary goods, which get promotion id 0. Unlike deleteGoods, rid
        // and uid are not filled in here, so obj must already carry them.
        boolean result;
        // 普通商品添加
        if (mCartPro == null) {
            obj.setPromotionId(0L);
            result = dao.addNewCartGoods(obj);
        } else {
            result = dao.addNewPromotionCartGoods(mCartPro, obj);
        }
        return result;

    }

    // 获取所有的活动list
    public List<Long> getMotionList() {
        UserBean userBean = MyApplication.getInstance().getUserBean();
        return dao.getMotionList(String.valueOf(userBean.getRid()),
                String.valueOf(userBean.getUid()));
    }

    // 获取所有的商品list
    public List<Long> getGoodsList() {
        UserBean userBean = MyApplication.getInstance().getUserBean();
        return dao.getGoodsList(String.valueOf(userBean.getRid()),
                String.valueOf(userBean.getUid()));
    }

    // 删除商品
    public boolean deleteGoods(Long promotionId, Long goodId) {
        UserBean userBean = MyApplication.getInstance().getUserBean();
        // Builds a key object from the current user and the goods id; the DAO uses it to locate
        // the row to remove.
        CartGoods obj = new CartGoods();
        obj.setRid(userBean.getRid());
        obj.setUid(userBean.getUid());
        obj.setId(goodId);
        // promotionId is unboxed for the comparison, so it must be non-null. Example: 0 goes to
        // deleNewCartGoodsById, while 5 sets promotion id 5 and goes to
        // deleNewPromotionCartGoodsById.
        boolean result;
        // 删除普通商品
        if (promotionId == 0) {
            result = dao.deleNewCartGoodsById(obj);
        } else// 删除活动商品
        {

            obj.setPromotionId(promotionId);
            result = dao.deleNewPromotionCartGoodsById(obj);
        }

        return result;
    }

    /**
     * 提交订单
     */
    public void submitServerData(final SubmitOrderBean submitOrderBean, Context context,
                                 final Handler handler) {

        // With a null bean no request is made and no message is posted, so the caller gets no
        // reply.
        if (submitOrderBean != null) {
            HttpUtils.post(HttpUtils.ACTION.SUBMIT_ORDER, new AbstractResult(
                    context) {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                // A transport failure is reported as a failed submit.
                @Override
                public void onFailure(Call call, Exception e) {
                    CartService.this.sendMessage(handler, GET_DATA_FAILD,
                            context.getString(R.string.msg_request_iserr), null);
                }

                @Override
                public void onAfter() {

                }

                @Override
                public void onResponse(ResultRsp result) {
                    // A false result or a missing retData both post GET_DATA_FAILD with the
                    // server's info text.
                    if (!result.isResult() || result.getRetData() == null) {
                        CartService.this.sendMessage(handler, GET_DATA_FAILD,
                                result.getInfo(), null);
                        return;
                    }

                    if (result.isResult()) {
                        // Success carries an empty string under "msg" and no payload.
                        CartService.this.sendMessage(handler, GET_DATA_SUCCESS, "", null);
                    }
                }
            }, submitOrderBean);// 提交数据
        }
    }
}
