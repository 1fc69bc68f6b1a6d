/*
 * Holds one points-exchange order as shown in an order list. It carries the order number, picture,
 * goods name, time, state, quantity, unit points and total points. The order id has a setter but
 * no getter.
 */
package calnoren.niustore.pojo;

/**
 * 积分兑换订单
 */
public class IntegralOrderBean {
    private Long orderId;
    // 订单号
    private String orderNo;
    // 商品图片
    private String picture;
    // 数量
    private int quantity;
    // 总积分
    private int totalIntegral;
    // 状态
    private int state;
    // 下单时间
    private String orderTime;
    // 积分商品名称
    private String intGoodsName;
    // 单价积分
    private int integral;

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * The counts are primitive ints, so missing values read as 0 rather than null.
     */
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * The total is stored separately from integral and quantity, and nothing here checks that it
     * equals their product.
     */
    public int getTotalIntegral() {
        return totalIntegral;
    }

    public void setTotalIntegral(int totalIntegral) {
        this.totalIntegral = totalIntegral;
    }

    /**
     * The state is a plain int code, and this class does not define its values.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getIntGoodsName() {
        return intGoodsName;
    }

    public void setIntGoodsName(String intGoodsName) {
        this.intGoodsName = intGoodsName;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }
}
