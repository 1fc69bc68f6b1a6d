/*
 * Groups orders under a shared order time. The outer object holds the time and a list of
 * SubOrderSummary rows, each with an id, number, quantity, amount, delivery time, state and dealer
 * name. SubOrderSummary is a non-static inner class, so each row keeps a reference to the group
 * that created it and can only be built from an existing OrderSummary.
 */
package calnoren.niustore.pojo;

import java.util.List;

/**
 * 订单列表中的一组: 同一下单时间的订单
 */
public class OrderSummary {
    /**
     * One order of the group. A non-static inner class, created as group.new SubOrderSummary().
     */
    public class SubOrderSummary {
        // 订单ID
        private long orderId;
        // 订单号
        private String orderNo;
        // 商品总数
        private String totalQuantity;
        // 总金额
        private String totalAmount;
        // 送货时间
        private String deliveryTime;
        // 状态, Constants.ORDER_STATUS 的下标
        private int state;
        // 经销商名称
        private String dealerName;

        /**
         * orderId is a primitive long, so an unset id reads as 0 rather than null.
         */
        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public String getTotalQuantity() {
            return totalQuantity;
        }

        public void setTotalQuantity(String totalQuantity) {
            this.totalQuantity = totalQuantity;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        /**
         * Delivery time has a setter but no getter, so it can be stored but not read back through
         * these methods.
         */
        public void setDeliveryTime(String deliveryTime) {
            this.deliveryTime = deliveryTime;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getDealerName() {
            return dealerName;
        }

        public void setDealerName(String dealerName) {
            this.dealerName = dealerName;
        }
    }

    // 下单时间
    private String orderTime;
    // 该时间下的订单
    private List<SubOrderSummary> subOrderSummaryList;

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    /**
     * The list is null until it is set.
     */
    public List<SubOrderSummary> getSubOrderSummaryList() {
        return subOrderSummaryList;
    }

    public void setSubOrderSummaryList(List<SubOrderSummary> subOrderSummaryList) {
        this.subOrderSummaryList = subOrderSummaryList;
    }
}
