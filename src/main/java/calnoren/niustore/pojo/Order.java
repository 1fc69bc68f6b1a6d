/*
 * Holds one order as plain fields behind accessors, with no logic. Amounts and points are kept as
 * strings, so the caller must parse them before any sum. Order number, order time, status and
 * delivery time have getters but no setters, so these methods cannot change them; they stay null
 * or 0 unless something else fills them.
 */
package calnoren.niustore.pojo;

import java.util.List;

/**
 * 订单(本地示例数据)
 */
public class Order {
    // 订单号
    private String orderNo;
    // 下单时间
    private String workTime;
    // 状态
    private int status;
    // 收货人
    private String consignee;
    // 电话
    private String phoneNum;
    // 送货地址
    private String dispatchingTo;
    // 送货时间
    private String sendTime;
    // 支付方式
    private int payType;
    // 积分
    private String point;
    // 总金额
    private String totleAmount;
    // 商品
    private List<Goods> goodsList;

    public String getOrderNo() {
        return orderNo;
    }

    public String getWorkTime() {
        return workTime;
    }

    /**
     * Status and pay type are bare int codes, and nothing here maps them to text.
     */
    public int getStatus() {
        return status;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getDispatchingTo() {
        return dispatchingTo;
    }

    public void setDispatchingTo(String dispatchingTo) {
        this.dispatchingTo = dispatchingTo;
    }

    public String getSendTime() {
        return sendTime;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getTotleAmount() {
        return totleAmount;
    }

    public void setTotleAmount(String totleAmount) {
        this.totleAmount = totleAmount;
    }

    /**
     * Returns the stored list reference, so a caller that changes it changes this order's goods.
     */
    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }
}
