package calnoren.niustore.pojo;

/**
 * 购物车商品
 *
 * A Goods plus the cart row: id is the T_CART row id, productId the goods id. promotionId 0
 * means plain goods. state 1 is valid, 0 invalid (not confirmed by the server).
 */
public class CartGoods extends Goods {
    // 商品ID
    private Long productId;
    // 区域ID
    private Long rid;
    // 用户ID
    private Long uid;
    // 状态 1有效 0无效
    private int state;

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
