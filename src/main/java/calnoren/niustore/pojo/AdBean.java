/*
 * Holds one advertising picture record. Only its address can be read back, while id, pid, type and
 * sequence number only have setters.
 */
package calnoren.niustore.pojo;

/**
 * 广告图片
 */
public class AdBean {
    private Long id;
    private Long pid;
    // 图片地址
    private String urls;
    // 图片类型
    private int picType;
    // 序号
    private Long picNo;

    /**
     * The boxed Long fields stay null until set, but picType is an int and defaults to 0.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setPicNo(Long picNo) {
        this.picNo = picNo;
    }
}
