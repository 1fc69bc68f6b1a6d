/*
 * Holds one delivery address of a customer. It carries both the region names shown to the user and
 * their numeric codes, plus a default flag. Every field has a plain getter and setter with no
 * checks.
 */
package calnoren.niustore.pojo;

/**
 * 收货地址
 */
public class ConsumerAddressBean {
    // 地址ID
    private Long id;
    // 商户ID
    private Long consumerId;
    // 收货人
    private String name;
    // 收货人电话
    private String phone;
    // 省
    private String province;
    // 市
    private String city;
    // 区
    private String area;
    // 详细地址
    private String address;
    // 默认地址(1:默认 0:非默认)
    private Integer defaultState;
    // 省编码
    private Long provinceCode;
    // 市编码
    private Long cityCode;
    // 区编码
    private Long areaCode;

    /**
     * The id is boxed, so it can stay null when no id was set.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The flag is a boxed Integer, so it is null until set. Unboxing it, for example when
     * comparing it with an int, then throws NullPointerException.
     */
    public Integer getDefaultState() {
        return defaultState;
    }

    public void setDefaultState(Integer defaultState) {
        this.defaultState = defaultState;
    }

    /**
     * The three region codes are stored separately from the names province, city and area. Nothing
     * here keeps the codes and names in step.
     */
    public Long getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(Long provinceCode) {
        this.provinceCode = provinceCode;
    }

    public Long getCityCode() {
        return cityCode;
    }

    public void setCityCode(Long cityCode) {
        this.cityCode = cityCode;
    }

    public Long getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(Long areaCode) {
        this.areaCode = areaCode;
    }
}
