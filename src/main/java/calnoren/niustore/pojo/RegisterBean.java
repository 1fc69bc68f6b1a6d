package calnoren.niustore.pojo;

/**
 * 门店注册请求参数
 *
 * Filled step by step in AppCache.registData by the three registration pages and sent with Gson
 * as the reqEntry of register, so the field names are the JSON keys. All values are strings;
 * password already holds the MD5 form.
 */
public class RegisterBean {
    /**
     * A non-static inner class, created as registData.new Picture(). urls holds the path
     * that uploadFile returned.
     */
    public class Picture {
        // 图片路径
        private String urls;

        public void setUrls(String urls) {
            this.urls = urls;
        }
    }

    // 业务员区域ID(getVcode返回)
    private String rid;
    // 区域ID(getVcode返回)
    private String areaId;
    // 联系电话
    private String contactTel;
    // 登录名(即联系电话)
    private String username;
    // 密码(MD5)
    private String password;
    // 联系人
    private String contactName;
    // 门店名称
    private String name;
    // 门店类型 1 或 2
    private String groupId;
    // 门店名称拼音首字母
    private String shortName;
    // 营业执照号
    private String licenseNo;
    // 纬度
    private String addrLat;
    // 经度
    private String addrLng;
    // 营业执照图片
    private Picture picture;

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public String getAddrLat() {
        return addrLat;
    }

    public void setAddrLat(String addrLat) {
        this.addrLat = addrLat;
    }

    public String getAddrLng() {
        return addrLng;
    }

    public void setAddrLng(String addrLng) {
        this.addrLng = addrLng;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }
}
