/*
 * Carries version-upgrade data. Setting either version string also converts it with
 * Utils.versionToValue, so each numeric code stays in step with its string and has no setter of
 * its own.
 */
package calnoren.niustore.pojo;

import calnoren.niustore.commons.Utils;

/**
 *  版本升级信息
 */
public class UpgradeInfo {

    // 最新版本
    private String releasedVersion;
    // APK下载路径
    private String apkUrl;
    // 强制升级版本
    private String forceVersion;
    // 最新版本值(version to int)
    private int releasedVersionCode;
    // 强制升级版本值(version to int)
    private int forceVersionCode;
    private String forceUpdate;

    public String getReleasedVersion() {
        return releasedVersion;
    }

    public void setReleasedVersion(String releasedVersion) {
        this.releasedVersion = releasedVersion;
        // The field is assigned first because the conversion reads this.releasedVersion.
        this.releasedVersionCode = Utils.versionToValue(this.releasedVersion);
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getForceVersion() {
        return forceVersion;
    }

    public void setForceVersion(String forceVersion) {
        this.forceVersion = forceVersion;
        this.forceVersionCode = Utils.versionToValue(this.forceVersion);
    }

    /**
     * Returns 0, the int default, if setReleasedVersion was never called.
     */
    public int getReleasedVersionCode() {
        return releasedVersionCode;
    }

    public int getForceVersionCode() {
        return forceVersionCode;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    /**
     * forceUpdate is kept as text and is not tied to forceVersionCode.
     */
    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
