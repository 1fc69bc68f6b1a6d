/*
 * Holds one item that can be exchanged for bottle caps. It combines the id, description and
 * picture, which are filled from server data, with a cap count that is set only on the device.
 */
package calnoren.niustore.pojo;

/**
 * 瓶盖兑换项
 */
public class BottleBean {
    // 兑换项ID, 提交时作为eid
    private Long id;
    // 说明
    private String content;
    // 图片完整地址
    private String picture;
    // 要兑换的瓶盖数量, 只在本地填写
    private int qunality;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * The field is an int, so it is 0 until the user sets a count.
     */
    public int getQunality() {
        return qunality;
    }

    /**
     * No range check is made here, so zero or negative counts are stored as given.
     */
    public void setQunality(int qunality) {
        this.qunality = qunality;
    }
}
