/*
 * Groups cart lines under one promotion, together with its free gifts and the counts that define
 * the offer. Most fields have getter and setter pairs. Name, picture and type can only be set, and
 * are read back only through toPromotion, which copies the group's promotion data into a new
 * Promotion.
 */
package calnoren.niustore.pojo;

import java.util.List;

/**
 * 购物车中的一组商品: 一个活动(promotionId 为0时为普通商品)及其商品、赠品
 */
public class CartPromotion {
    // 活动ID
    private Long promotionId;
    // 区域ID
    private Long rid;
    // 用户ID
    private Long uid;
    // 状态
    private int state;
    // 满多少件
    private int fullNum;
    // 送多少件
    private int freeNum;
    // 有效商品总数
    private int totleQuantity;
    // 经销商ID
    private Long cid;
    // 活动名称
    private String name;
    // 活动图片
    private String picture;
    // 活动类型
    private String type;
    // 商品
    private List<CartGoods> goods;
    // 赠品
    private List<PresentGoods> presentGoods;

    /**
     * The id is boxed, so it can be null as well as 0. Callers comparing it should not rely on ==
     * against another Long.
     */
    public Long getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(Long promotionId) {
        this.promotionId = promotionId;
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

    /**
     * The int fields state, fullNum, freeNum and totleQuantity default to 0 when the source omits
     * them.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFullNum() {
        return fullNum;
    }

    public void setFullNum(int fullNum) {
        this.fullNum = fullNum;
    }

    public int getFreeNum() {
        return freeNum;
    }

    public void setFreeNum(int freeNum) {
        this.freeNum = freeNum;
    }

    /**
     * The value is stored as given. Nothing here recomputes it from the goods list.
     */
    public int getTotleQuantity() {
        return totleQuantity;
    }

    public void setTotleQuantity(int totleQuantity) {
        this.totleQuantity = totleQuantity;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The list is returned by reference and is null until set.
     */
    public List<CartGoods> getGoods() {
        return goods;
    }

    public void setGoods(List<CartGoods> goods) {
        this.goods = goods;
    }

    public List<PresentGoods> getPresentGoods() {
        return presentGoods;
    }

    public void setPresentGoods(List<PresentGoods> presentGoods) {
        this.presentGoods = presentGoods;
    }

    /**
     * 转换成活动: a new Promotion with this group's id, name, picture, type, cid, fullNum,
     * freeNum and presents. The present list is shared, not copied.
     */
    public Promotion toPromotion() {
        // rid, uid, state, totleQuantity and the goods list are not carried over, so the new
        // Promotion has no cart lines.
        Promotion promotion = new Promotion();
        // promotionId becomes the promotion's id, and a null id stays null.
        promotion.setId(promotionId);
        promotion.setName(name);
        promotion.setPicture(picture);
        promotion.setType(type);
        promotion.setCid(cid);
        promotion.setFullNum(fullNum);
        promotion.setFreeNum(freeNum);
        promotion.setPresentGoods(presentGoods);
        return promotion;
    }
}
