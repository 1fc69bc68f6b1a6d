/*
 * Serializable holder for two sets of version data. The locally installed versionLocalname and
 * versionLocalcode are filled by MyApplication from the package manager. Next to them sit id,
 * appname, packagename, versionname, versioncode, download path, update text and forceUpdate, kept
 * as plain get/set properties.
 */
package calnoren.niustore.commons;

import java.io.Serializable;

/**
 * 应用程序信息实体类
 */
public class AppInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = -8383971268812559382L;

    private Long id;

    private String appname;

    private String packagename;

    private String versionname;

    /**
     * A boxed Long, so it can be null; unboxing it into a long would then throw
     * NullPointerException.
     */
    private Long versioncode;

    private String versionLocalname;

    /**
     * Set from the int versionCode, so it fits an int even though the type is Long.
     */
    private Long versionLocalcode;

    // 下载服务器地址
    private String path;

    private String updateContent;

    /**
     * Kept as a String rather than a boolean, so callers compare its text.
     */
    private String forceUpdate;

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public Long getId() {
        return id;
    }

    public String getAppname() {
        return appname;
    }

    public String getPackagename() {
        return packagename;
    }

    public String getVersionname() {
        return versionname;
    }

    public Long getVersioncode() {
        return versioncode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public void setVersioncode(Long versioncode) {
        this.versioncode = versioncode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVersionLocalname() {
        return versionLocalname;
    }

    public void setVersionLocalname(String versionLocalname) {
        this.versionLocalname = versionLocalname;
    }

    public Long getVersionLocalcode() {
        return versionLocalcode;
    }

    public void setVersionLocalcode(Long versionLocalcode) {
        this.versionLocalcode = versionLocalcode;
    }

}
