/*
 * Looks up one module's settings in the bundled appConfig.json asset and turns its relative fields
 * into absolute file paths. getAppConfig parses the whole JSON array with Gson and returns the
 * entry whose userType matches, or null. Each path method starts from getDiskCacheDir, which is
 * re-evaluated on every call. It then appends rootPath and either a version and indexPath or the
 * module name with .zip. The parts are joined as plain strings with no separator added, so the
 * stored paths must carry their own slashes.
 */
package com.obteria.macyandlarry.entity;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;

import java.io.File;
import java.util.List;

/**
 * @desc app 模块配置类
 */
public class AppModuleConfig {
    /**
     * 模块类型
     */
    private String userType;

    /**
     * 模块ID
     */
    private String uAppID;
    /**
     * 模块名
     */
    private String appName;
    /**
     * 模块 zip 包名
     */
    private String zipName;

    /**
     * 模块根目录，相对于磁盘缓存目录
     */
    private String rootPath;

    /**
     * 模块路由-index文件路径，相对于版本目录
     */
    private String indexPath;

    /**
     * 模块版本
     ***/
    private String version;



    /**
     * Returns the first matching entry in file order. A missing or unparsable asset, or any other
     * exception thrown inside the try, is logged and yields null, so callers must check the
     * result.
     */
    public static AppModuleConfig getAppConfig(Context context,String userType){
        try {
            String appConfig = FileUtil.getAssetFile(context, "appConfig.json");
            Gson gson=new Gson();
            List<AppModuleConfig> appModuleList= gson.fromJson(appConfig,new TypeToken<List<AppModuleConfig>>(){}.getType());

            for (AppModuleConfig appModuleConfig : appModuleList) {
                // Matching is exact and case-sensitive through String.equals, and a null userType
                // argument matches nothing.
                if (appModuleConfig.getUserType().equals(userType)){
                    return appModuleConfig;
                }
            }
        }catch (Exception e){
                LogUtil.e("get AppModuleConfig error");
        }

        return null;
    }

    public String getAbsoluteRootPath() {
        return getDiskCacheDir() + getRootPath();
    }


    /**
     * Builds the same string as getAbsoluteRootPath, so downloads go to the module root that
     * getAbsoluteAppPath extends with a version.
     */
    public String getDownLoadPath() {
        return getDiskCacheDir() + getRootPath() ;
    }

    public String getAbsoluteAppPath(String version) {
        return getDiskCacheDir() + getRootPath() + version;
    }

    /**
     * For example, a cache dir of /data/Documents, rootPath /mod/, version 2 and indexPath
     * /index.html give /data/Documents/mod/2/index.html.
     */
    public String getIndexAbsolutePath(String version) {
        return getDiskCacheDir() + getRootPath() + version + getIndexPath();
    }

    /**
     * The zip file name comes from appName, not zipName, and the file sits directly in the module
     * root.
     */
    public String getDestZipPath() {
        return getDiskCacheDir() + getRootPath() + getAppName() + ".zip";
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getuAppID() {
        return uAppID;
    }

    public void setuAppID(String uAppID) {
        this.uAppID = uAppID;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getZipName() {
        return zipName;
    }

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Uses the app's external Documents directory when storage is mounted or not removable and that
     * directory is available, and otherwise the internal files directory. The directory is recomputed on every call, so the
     * result can change if storage state changes.
     */
    public String getDiskCacheDir() {
        String cachePath;
        File externalDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            externalDir = UxinApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        }
        if (externalDir != null) {
            cachePath = externalDir.getPath();
        } else {
            cachePath = UxinApplication.getContext().getFilesDir().getPath();
        }
        return cachePath;
    }
}
