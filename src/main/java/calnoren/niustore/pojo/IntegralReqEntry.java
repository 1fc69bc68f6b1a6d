package calnoren.niustore.pojo;

import java.util.List;

/**
 * 积分订单请求参数
 *
 * Sent with Gson as the reqEntry of submitIntOrder, so the field names are the JSON keys:
 * {addressId, consumerId, totalIntegral, integralGoods: [{intGoodsId, quantity}]}.
 */
public class IntegralReqEntry {
    /**
     * A non-static inner class, created as entry.new MyIntegralGoods().
     */
    public class MyIntegralGoods {
        // 积分商品ID
        private String intGoodsId;
        // 兑换数量
        private String quantity;

        public void setIntGoodsId(String intGoodsId) {
            this.intGoodsId = intGoodsId;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }
    }

    // 收货地址ID
    private String addressId;
    // 商户ID
    private String consumerId;
    // 总积分
    private String totalIntegral;
    // 兑换的商品
    private List<MyIntegralGoods> integralGoods;

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public void setTotalIntegral(String totalIntegral) {
        this.totalIntegral = totalIntegral;
    }

    public void setIntegralGoods(List<MyIntegralGoods> integralGoods) {
        this.integralGoods = integralGoods;
    }
}
