/*
 * Carries the full detail of one order: header values, receiver contact, totals, dealer phone, the
 * ordered goods and the gifts, each behind a plain getter and setter pair with no checks. Money
 * and integral totals are strings, and state and pay model are int codes, so callers must format
 * or parse them. Both lists are stored and returned as the same references, so edits made through
 * a getter reach this bean.
 */
package calnoren.niustore.pojo;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailBean {
    // 订单号
    private String orderNo;
    // 状态
    private int state;
    // 支付方式
    private int payModel;
    // 下单时间
    private String orderTime;
    // 送货时间
    private String deliveryTime;
    // 收货人
    private String receivingName;
    // 收货人电话
    private String receivingPhone;
    // 收货地址
    private String receivingAddress;
    // 总金额
    private String totalAmount;
    // 总积分
    private String totalIntegral;
    // 经销商电话
    private String dealerPhone;
    // 商品
    private List<Goods> goodsList;
    // 赠品
    private List<PresentGoods> presentGoodsList;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * Returns whatever int was set, or 0 if the setter was never called, since no default is
     * assigned.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getPayModel() {
        return payModel;
    }

    public void setPayModel(int payModel) {
        this.payModel = payModel;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getReceivingName() {
        return receivingName;
    }

    public void setReceivingName(String receivingName) {
        this.receivingName = receivingName;
    }

    public String getReceivingPhone() {
        return receivingPhone;
    }

    public void setReceivingPhone(String receivingPhone) {
        this.receivingPhone = receivingPhone;
    }

    public String getReceivingAddress() {
        return receivingAddress;
    }

    public void setReceivingAddress(String receivingAddress) {
        this.receivingAddress = receivingAddress;
    }

    /**
     * The total is kept as the exact string it was given, so convert it to a number before adding.
     */
    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalIntegral() {
        return totalIntegral;
    }

    public void setTotalIntegral(String totalIntegral) {
        this.totalIntegral = totalIntegral;
    }

    public String getDealerPhone() {
        return dealerPhone;
    }

    public void setDealerPhone(String dealerPhone) {
        this.dealerPhone = dealerPhone;
    }

    /**
     * Either list stays null until its setter is called, so check for null before iterating.
     */
    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * Gifts are a separate list from goods, so a caller that wants every line of the order must
     * read both.
     */
    public List<PresentGoods> getPresentGoodsList() {
        return presentGoodsList;
    }

    public void setPresentGoodsList(List<PresentGoods> presentGoodsList) {
        this.presentGoodsList = presentGoodsList;
    }
}
