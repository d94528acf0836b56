package com.obteria.macyandlarry.entity;

/**
 * Plain data holder for one module's routing record. Like AppModuleConfig, it is keyed by uAppID,
 * appName and version. It adds zipDownloadUrl, localFileStructure, CRC, cacheTime, fileCount and
 * urlRoutingTag. It has no logic, and each field is read and written only through its own getter
 * and setter.
 */
public class AppRouteMap {

    private String uAppID;
    private String appName;
    private String localFileStructure;
    private String zipDownloadUrl;
    /**
     * CRC, cacheTime and fileCount are all kept as text, so any numeric comparison needs the
     * caller to parse them first and to handle a null or non-numeric value.
     */
    private String CRC;
    private String cacheTime;
    private String fileCount;
    private String urlRoutingTag;
    private String version;

    public String getuAppID() {
        return uAppID;
    }

    public void setuAppID(String uAppID) {
        this.uAppID = uAppID;
    }

    public String getZipDownloadUrl() {
        return zipDownloadUrl;
    }

    public void setZipDownloadUrl(String zipDownloadUrl) {
        this.zipDownloadUrl = zipDownloadUrl;
    }

    public String getLocalFileStructure() {
        return localFileStructure;
    }

    public void setLocalFileStructure(String localFileStructure) {
        this.localFileStructure = localFileStructure;
    }

    public String getUrlRoutingTag() {
        return urlRoutingTag;
    }

    public void setUrlRoutingTag(String urlRoutingTag) {
        this.urlRoutingTag = urlRoutingTag;
    }

    public String getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(String cacheTime) {
        this.cacheTime = cacheTime;
    }

    public String getCRC() {
        return CRC;
    }

    public void setCRC(String CRC) {
        this.CRC = CRC;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getFileCount() {
        return fileCount;
    }

    public void setFileCount(String fileCount) {
        this.fileCount = fileCount;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
