package calnoren.niustore.pojo;

import java.io.Serializable;

/**
 * 省市区
 *
 * Serializable: the picked province, city and area travel back from ProvincePageSelectorActivity
 * as a Serializable list in the result Intent. A blank bean (all fields null) pads the path for
 * places without a city level.
 */
public class ProvinceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    // 编码
    private Long code;
    // 名称
    private String name;
    // 上级编码
    private Long parentCode;

    public Long getCode() {
        return code;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentCode(Long parentCode) {
        this.parentCode = parentCode;
    }
}
