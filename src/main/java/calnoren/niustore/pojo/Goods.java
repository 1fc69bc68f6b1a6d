/*
 * Holds one product as the screens use it. It covers display data, prices as strings, the dealer,
 * and the promotions the product takes part in. It also holds cart-line data: quantity, subtotal,
 * remark and owning promotion, which CartGoods inherits. Every field has a plain getter or setter,
 * and only defaultUnit lacks a getter.
 */
package calnoren.niustore.pojo;

import java.util.List;

/**
 * 商品
 *
 * Prices are kept as the server's strings and computed with BigDecimal by the screens. The
 * boxed fields may be null when the source did not set them; goodsType is 0 for plain goods, 1
 * for buy-and-get, 2 for special price.
 */
public class Goods {
    // 商品ID
    private Long id;
    // 名称
    private String name;
    // 简称
    private String shortName;
    // 图片
    private String picture;
    // 详情图片1
    private String picture1;
    // 详情图片2
    private String picture2;
    // 详情图片3
    private String picture3;
    // 详情HTML
    private String detail;
    // 默认单位
    private String defaultUnit;
    // 单位名称
    private String unitName;
    // 单位换算系数
    private String unitFactor;
    // 原价
    private String origPrice;
    // 实价
    private String realPrice;
    // 建议零售价
    private String advisePrice;
    // 积分
    private Integer integral;
    // 经销商ID
    private Long cid;
    // 经销商名称
    private String cname;
    // 经销商电话
    private String cphone;
    // 商品类型
    private int goodsType;
    // 特价活动ID
    private Long specialId;
    // 参与的活动
    private List<Promotion> promotionList;
    // 数量
    private Integer quantity;
    // 小计金额
    private String totleAmount;
    // 备注(活动提示)
    private String remark;
    // 所属活动ID
    private Long promotionId;

    /**
     * CartGoods reuses this field for its own row id.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPicture1() {
        return picture1;
    }

    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public void setPicture2(String picture2) {
        this.picture2 = picture2;
    }

    public String getPicture3() {
        return picture3;
    }

    public void setPicture3(String picture3) {
        this.picture3 = picture3;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setDefaultUnit(String defaultUnit) {
        this.defaultUnit = defaultUnit;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * The unit factor is a string like the prices, and it is not parsed here.
     */
    public String getUnitFactor() {
        return unitFactor;
    }

    public void setUnitFactor(String unitFactor) {
        this.unitFactor = unitFactor;
    }

    public String getOrigPrice() {
        return origPrice;
    }

    public void setOrigPrice(String origPrice) {
        this.origPrice = origPrice;
    }

    /**
     * If these price strings are passed to Utils.formatMoney or the bigDecima helpers, null or
     * non-numeric text counts as zero rather than throwing.
     */
    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getAdvisePrice() {
        return advisePrice;
    }

    public void setAdvisePrice(String advisePrice) {
        this.advisePrice = advisePrice;
    }

    /**
     * The points value is a boxed Integer and can be null. Unboxing it without a check throws
     * NullPointerException.
     */
    public Integer getIntegral() {
        return integral;
    }

    public void setIntegral(Integer integral) {
        this.integral = integral;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCphone() {
        return cphone;
    }

    public void setCphone(String cphone) {
        this.cphone = cphone;
    }

    /**
     * goodsType is a primitive int, so when it is never set it reads 0, the same as the
     * plain-goods code.
     */
    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    /**
     * specialId and promotionId are separate boxed ids, and either can be null on its own.
     */
    public Long getSpecialId() {
        return specialId;
    }

    public void setSpecialId(Long specialId) {
        this.specialId = specialId;
    }

    /**
     * The list is returned and stored by reference, so callers share it with this object.
     */
    public List<Promotion> getPromotionList() {
        return promotionList;
    }

    public void setPromotionList(List<Promotion> promotionList) {
        this.promotionList = promotionList;
    }

    /**
     * The quantity is boxed and stays null until set.
     */
    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    /**
     * The subtotal is stored as given. Nothing here keeps it equal to the price times the
     * quantity.
     */
    public String getTotleAmount() {
        return totleAmount;
    }

    public void setTotleAmount(String totleAmount) {
        this.totleAmount = totleAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(Long promotionId) {
        this.promotionId = promotionId;
    }
}
