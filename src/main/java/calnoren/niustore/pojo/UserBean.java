/*
 * Holds the logged-in store user and member data: ids, names, contact and area staff details,
 * integral counts, licence data, location names, review state and address list. It is a plain bean
 * with no logic. Ids and integral counts are boxed Long values that can be null, while int fields
 * such as valState default to 0. Shop name, area name, staff name, used integral, province, city
 * and area have setters but no getters, so they are written but never read back through these
 * methods.
 */
package calnoren.niustore.pojo;

import java.util.List;

/**
 * 登录用户及会员信息
 *
 * Login fills only the ids and the staff phone; getConsumer fills the rest, including the
 * address list. The ids are boxed so that callers can test them for null before login.
 */
public class UserBean {
    // 组ID
    private Long groupId;
    // 用户ID
    private Long uid;
    // 区域ID
    private Long rid;
    // 商户ID
    private Long consumerId;
    // 姓名
    private String name;
    // 门店名称
    private String shopName;
    // 登录名
    private String userName;
    // 联系电话
    private String contactTel;
    // 区域名称
    private String areaName;
    // 业务员电话
    private String areaStaffPhone;
    // 业务员姓名
    private String areaStaffName;
    // 剩余积分
    private Long leftIntegral;
    // 总积分
    private Long totalIntegral;
    // 已用积分
    private Long useIntegral;
    // 营业执照号
    private String licenseNo;
    // 营业执照图片
    private String picture;
    // 省
    private String province;
    // 市
    private String city;
    // 区
    private String area;
    // 审核状态(1:已审核)
    private int valState;
    // 收货地址列表, 服务器没有地址时为null
    private List<ConsumerAddressBean> addressList;

    /**
     * The ids are boxed, so unboxing one before it is set throws NullPointerException.
     */
    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public Long getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Long consumerId) {
        this.consumerId = consumerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * userName and contactTel are stored separately, and nothing here keeps them equal.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * The staff phone has a getter, but the staff name has only a setter, so only the phone can be
     * read back.
     */
    public String getAreaStaffPhone() {
        return areaStaffPhone;
    }

    public void setAreaStaffPhone(String areaStaffPhone) {
        this.areaStaffPhone = areaStaffPhone;
    }

    public void setAreaStaffName(String areaStaffName) {
        this.areaStaffName = areaStaffName;
    }

    /**
     * Integral counts are Long, and an unset count returns null, so guard against null before
     * doing arithmetic.
     */
    public Long getLeftIntegral() {
        return leftIntegral;
    }

    public void setLeftIntegral(Long leftIntegral) {
        this.leftIntegral = leftIntegral;
    }

    public Long getTotalIntegral() {
        return totalIntegral;
    }

    public void setTotalIntegral(Long totalIntegral) {
        this.totalIntegral = totalIntegral;
    }

    public void setUseIntegral(Long useIntegral) {
        this.useIntegral = useIntegral;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * valState is a primitive int, so before it is set it reads 0 rather than the reviewed value
     * 1.
     */
    public int getValState() {
        return valState;
    }

    public void setValState(int valState) {
        this.valState = valState;
    }

    /**
     * Returns the stored list, or null when none was set, so callers must handle null as well as
     * an empty list.
     */
    public List<ConsumerAddressBean> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<ConsumerAddressBean> addressList) {
        this.addressList = addressList;
    }
}
