/*
 * Fixed catalogue of the apps on the apps page, with two lists for teachers and two for parents.
 * Each getter builds a new ArrayList of AppItem, each holding a type number, a display name and an
 * icon. Callers may therefore reorder or filter a result without affecting later calls. The
 * manager holds no state beyond the single instance.
 */
package com.obteria.macyandlarry.config;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用页上列出的应用，按身份(教师、家长)分两栏。应用的类型决定打开方式(见 TeachingApplistActivity)，名称与服务器
 * 应用状态里的名称一致。每次返回新的列表。
 */
public class AppConfigManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final AppConfigManager instance = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return instance;
    }

    /** 教师的第一栏：教学应用 */
    public List<AppItem> getTeacherFirstApps() {
        List<AppItem> apps = new ArrayList<AppItem>();
        // Icons cycle blue, green, orange, purple in list order, here and in the other three
        // lists.
        apps.add(new AppItem(4123, "网上作业", R.drawable.ico_app_blue));
        apps.add(new AppItem(4111, "预习作业", R.drawable.ico_app_green));
        apps.add(new AppItem(4122, "拓展提升", R.drawable.ico_app_orange));
        // Type 5 is also in the parent list under the name 公益新闻, so one type can carry a different
        // name for each role.
        apps.add(new AppItem(5, "教学推荐", R.drawable.ico_app_purple));
        return apps;
    }

    /** 教师的第二栏：课堂工具和服务 */
    public List<AppItem> getTeacherSecondApps() {
        List<AppItem> apps = new ArrayList<AppItem>();
        apps.add(new AppItem(4136, "PPT控制", R.drawable.ico_app_blue));
        apps.add(new AppItem(4134, "照片共享", R.drawable.ico_app_green));
        apps.add(new AppItem(4133, "云文件夹", R.drawable.ico_app_orange));
        apps.add(new AppItem(4135, "便携热点", R.drawable.ico_app_purple));
        apps.add(new AppItem(4147, "名师微课", R.drawable.ico_app_blue));
        // Type 4115 (用户反馈) appears in both the teacher and the parent second list.
        apps.add(new AppItem(4115, "用户反馈", R.drawable.ico_app_green));
        return apps;
    }

    /** 家长的第一栏：家庭教育 */
    public List<AppItem> getParentFirstApps() {
        List<AppItem> apps = new ArrayList<AppItem>();
        apps.add(new AppItem(5, "公益新闻", R.drawable.ico_app_blue));
        apps.add(new AppItem(11, "老师推荐", R.drawable.ico_app_green));
        apps.add(new AppItem(4101, "家长学堂", R.drawable.ico_app_orange));
        apps.add(new AppItem(4104, "心理咨询", R.drawable.ico_app_purple));
        return apps;
    }

    /** 家长的第二栏：家长圈和服务 */
    public List<AppItem> getParentSecondApps() {
        List<AppItem> apps = new ArrayList<AppItem>();
        apps.add(new AppItem(4114, "家长圈", R.drawable.ico_app_blue));
        apps.add(new AppItem(4112, "安全教育", R.drawable.ico_app_green));
        apps.add(new AppItem(4148, "在线客服", R.drawable.ico_app_orange));
        apps.add(new AppItem(4115, "用户反馈", R.drawable.ico_app_purple));
        return apps;
    }
}
