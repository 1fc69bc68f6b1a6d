/*
 * Holds one product that is bought with points. It has a list picture, up to three detail
 * pictures, an HTML detail, the points cost, a reference price string, and a quantity that has a
 * setter but no getter.
 */
package calnoren.niustore.pojo;

/**
 * 积分商品
 */
public class IntegralGoods {
    /**
     * The boxed id stays null until set.
     */
    private Long id;
    // 名称
    private String name;
    // 列表图片
    private String picture;
    // 详情图片1
    private String picture1;
    // 详情图片2
    private String picture2;
    // 详情图片3
    private String picture3;
    // 兑换所需积分
    private Long integral;
    // 参考价格(已格式化)
    private String price;
    // 详情HTML
    private String detail;
    // 兑换数量
    private String quantity;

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

    /**
     * Unlike Goods, the points cost here is a boxed Long, so it can be null and needs a check
     * before unboxing.
     */
    public Long getIntegral() {
        return integral;
    }

    public void setIntegral(Long integral) {
        this.integral = integral;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * quantity is a string and is stored without parsing.
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
