/*
 * Holds one promotion's data: type, date range, the buy-count and free-count pair, special price,
 * dealer id, gift list and the ids of goods on sale. There is no logic; each setter stores its
 * argument and each getter returns it, and both lists are kept as the caller's references.
 */
package calnoren.niustore.pojo;

import java.util.List;

/**
 * 促销活动
 *
 * type "01" gives presents (fullNum bought earn freeNum of presentGoods), type "02" is a special
 * price. saleGoods holds the ids of the goods on sale, as strings.
 */
public class Promotion {
    // 活动ID
    private Long id;
    // 名称
    private String name;
    // 图片
    private String picture;
    // 类型
    private String type;
    // 描述
    private String desc;
    // 提示
    private String tips;
    // 开始时间
    private String stDate;
    // 结束时间
    private String edDate;
    // 满多少件
    private int fullNum;
    // 送多少件
    private int freeNum;
    // 特价
    private String specialPrice;
    // 经销商ID
    private Long cid;
    // 赠品
    private List<PresentGoods> presentGoods;
    // 活动商品ID
    private List<String> saleGoods;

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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * desc and specialPrice have setters only, so once stored they cannot be read back through
     * these methods.
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getStDate() {
        return stDate;
    }

    public void setStDate(String stDate) {
        this.stDate = stDate;
    }

    public String getEdDate() {
        return edDate;
    }

    public void setEdDate(String edDate) {
        this.edDate = edDate;
    }

    /**
     * Callers divide the bought quantity by fullNum, so a value of 0 must be treated as no gifts
     * before dividing. For example, fullNum 3 and freeNum 1 give 7 / 3 * 1 = 2 gifts for 7 items.
     */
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

    public void setSpecialPrice(String specialPrice) {
        this.specialPrice = specialPrice;
    }

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    /**
     * The gift list is null until it is set, so callers must check before reading gifts.
     */
    public List<PresentGoods> getPresentGoods() {
        return presentGoods;
    }

    public void setPresentGoods(List<PresentGoods> presentGoods) {
        this.presentGoods = presentGoods;
    }

    /**
     * The ids are strings, so a numeric id must be converted with String.valueOf before contains()
     * can find it.
     */
    public List<String> getSaleGoods() {
        return saleGoods;
    }

    public void setSaleGoods(List<String> saleGoods) {
        this.saleGoods = saleGoods;
    }
}
