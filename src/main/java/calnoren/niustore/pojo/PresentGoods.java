package calnoren.niustore.pojo;

/**
 * 赠品
 *
 * quantity is the committed gift count; tmpQuantity is the count being edited in a gift
 * selection list, copied from and back to quantity by the screens.
 */
public class PresentGoods {
    // ID(购物车中为记录ID)
    private Long id;
    // 赠品商品ID
    private Long presentId;
    // 名称
    private String name;
    // 图片地址
    private String url;
    // 数量
    private int quantity;
    // 选择中的数量
    private int tmpQuantity;
    // 所属活动ID
    private Long promotionId;
    // 满多少件
    private int fullNum;
    // 送多少件
    private int freeNum;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPresentId() {
        return presentId;
    }

    public void setPresentId(Long presentId) {
        this.presentId = presentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getTmpQuantity() {
        return tmpQuantity;
    }

    public void setTmpQuantity(int tmpQuantity) {
        this.tmpQuantity = tmpQuantity;
    }

    public Long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(Long promotionId) {
        this.promotionId = promotionId;
    }

    public void setFullNum(int fullNum) {
        this.fullNum = fullNum;
    }

    public void setFreeNum(int freeNum) {
        this.freeNum = freeNum;
    }
}
