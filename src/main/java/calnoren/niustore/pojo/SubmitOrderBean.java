/*
 * Holds the order-creation request as a tree of plain getters and setters. The top level carries
 * address, consumer, totals, pay model and remark, plus a list of MerchantGoods. Each
 * MerchantGoods groups normal OrderGoods and PromotionGoods under a cid, and each PromotionGoods
 * pairs sale OrderGoods with PresentGoods. Every value, amounts and quantities included, is kept
 * as a String, and nothing is validated or computed. The four nested types are inner, not static,
 * classes, so each instance must be created through an enclosing SubmitOrderBean, for example
 * order.new OrderGoods().
 */
package calnoren.niustore.pojo;

import java.util.List;

/**
 * 创建订单请求参数
 */
public class SubmitOrderBean {

    /**
     * One purchased line. The same type serves normal goods under MerchantGoods and sale goods
     * under PromotionGoods; specialId stays null unless it is set.
     */
    public class OrderGoods {
        // 商品ID
        private String goodsId;
        // 特价活动ID
        private String specialId;
        // 购买数量
        private String quantity;

        public String getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public String getSpecialId() {
            return specialId;
        }

        public void setSpecialId(String specialId) {
            this.specialId = specialId;
        }

        public String getQuantity() {
            return quantity;
        }

        /**
         * Quantity is stored as given, with no check that it is numeric or positive.
         */
        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * A gift line attached to a promotion; its name and alias sit beside the id and are stored as
     * given.
     */
    public class PresentGoods {
        // 赠品id
        private String presentId;
        private String presentName;
        private String presentAlias;
        // 数量
        private String quantity;

        public String getPresentId() {
            return presentId;
        }

        public void setPresentId(String presentId) {
            this.presentId = presentId;
        }

        public String getPresentName() {
            return presentName;
        }

        public void setPresentName(String presentName) {
            this.presentName = presentName;
        }

        public String getPresentAlias() {
            return presentAlias;
        }

        public void setPresentAlias(String presentAlias) {
            this.presentAlias = presentAlias;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Links a promotion id to the goods bought under it and the gifts it grants; either list is
     * null until its setter is called.
     */
    public class PromotionGoods {
        // 活动编号
        private String promotionId;
        // 促销商品
        private List<OrderGoods> saleGoods;
        // 赠品
        private List<PresentGoods> presentGoods;

        public String getPromotionId() {
            return promotionId;
        }

        public void setPromotionId(String promotionId) {
            this.promotionId = promotionId;
        }

        public List<OrderGoods> getSaleGoods() {
            return saleGoods;
        }

        /**
         * The list is kept by reference, so later changes to the caller's list show up in this
         * bean.
         */
        public void setSaleGoods(List<OrderGoods> saleGoods) {
            this.saleGoods = saleGoods;
        }

        public List<PresentGoods> getPresentGoods() {
            return presentGoods;
        }

        public void setPresentGoods(List<PresentGoods> presentGoods) {
            this.presentGoods = presentGoods;
        }
    }

    // 物流商品
    public class MerchantGoods {
        // 物流ID
        private String cid;
        // 普通商品
        private List<OrderGoods> normalGoods;
        // 促销商品
        private List<PromotionGoods> promotionGoods;

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public List<OrderGoods> getNormalGoods() {
            return normalGoods;
        }

        /**
         * Normal goods and promotion goods are held in separate lists; setting one leaves the
         * other untouched.
         */
        public void setNormalGoods(List<OrderGoods> normalGoods) {
            this.normalGoods = normalGoods;
        }

        public List<PromotionGoods> getPromotionGoods() {
            return promotionGoods;
        }

        public void setPromotionGoods(List<PromotionGoods> promotionGoods) {
            this.promotionGoods = promotionGoods;
        }
    }

    // 地址ID
    private String addressId;
    // 用户ID
    private String consumerId;
    // 总金额
    private String totalAmount;
    // 总积分
    private String totalIntegral;
    // 支付方式
    private String payModel;
    // 物流
    private List<MerchantGoods> merchantGoods;
    // 备注
    private String remark;


    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    /**
     * The total is kept as text exactly as passed; it is not recomputed from the goods lists.
     */
    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalIntegral() {
        return totalIntegral;
    }

    public void setTotalIntegral(String totalIntegral) {
        this.totalIntegral = totalIntegral;
    }

    public String getPayModel() {
        return payModel;
    }

    public void setPayModel(String payModel) {
        this.payModel = payModel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<MerchantGoods> getMerchantGoods() {
        return merchantGoods;
    }

    /**
     * Stored by reference like the nested lists; getMerchantGoods returns null until this is
     * called.
     */
    public void setMerchantGoods(List<MerchantGoods> merchantGoods) {
        this.merchantGoods = merchantGoods;
    }


}
