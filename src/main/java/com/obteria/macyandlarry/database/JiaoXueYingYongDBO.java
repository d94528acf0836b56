/*
 * Keeps per-user app states in the app_state table and decides when to refresh them from the
 * server. The constructor makes sure the table exists, once for each DatabaseHelper instance.
 * needSync compares a per-user time in preferences with a ten-minute interval, and saveAppStates
 * stores the fetched states and then records the new time. Rows are filtered by the current user's
 * login name, and database errors are rethrown as IllegalStateException.
 */
package com.obteria.macyandlarry.database;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.TableUtils;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.request.AppRequest;
import com.obteria.macyandlarry.entity.AppItemState;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.utils.GsonUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * 教学应用的状态(“新”角标和使用权限)，按用户保存在本地表 app_state，隔一段时间从服务器同步一次。
 */
public class JiaoXueYingYongDBO {

    /** 两次同步的最短间隔 */
    private static final long SYNC_INTERVAL = 10 * 60 * 1000L;
    /** 偏好设置里上次同步时间的键，后接用户登录名 */
    private static final String KEY_SYNC_TIME = "app_state_sync_time_";
    /** 已建好表 app_state 的数据库 */
    private static DatabaseHelper readyHelper;

    private final Dao<AppItemState, Integer> dao;

    @SuppressWarnings("unchecked")
    public JiaoXueYingYongDBO() {
        DatabaseHelper helper = DatabaseHelper.getInstance(UxinApplication.getContext());
        // The class lock stops two constructors from running the table check at once; readyHelper
        // remembers which helper was checked, so a different helper instance is checked again.
        synchronized (JiaoXueYingYongDBO.class) {
            if (readyHelper != helper) {
                try {
                    TableUtils.createTableIfNotExists(helper.getConnectionSource(), AppItemState.class);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
                readyHelper = helper;
            }
        }
        dao = helper.getDao(AppItemState.class);
    }

    /** 当前用户的登录名；没有登录用户时为 "" */
    private static String owner(Context context) {
        User user = ProcessUtil.getUser(context);
        // "" is stored like any other owner, so rows saved while logged out get owner "".
        return user == null || user.getRegisterName() == null ? "" : user.getRegisterName();
    }

    /** 有登录用户，且从未同步过或上次同步已超过间隔时需要同步 */
    public boolean needSync(Context context) {
        String owner = owner(context);
        // Without a user there is no key for the sync time, so no sync is asked for.
        if (owner.length() == 0) {
            return false;
        }
        long last = PreferencesUtils.getLong(context, KEY_SYNC_TIME + owner, 0);
        // Never synced means last is 0, which always exceeds the interval. abs makes a time in the
        // future count too: last = now + 20 min gives 20 min ≥ 10 min, so sync.
        return Math.abs(System.currentTimeMillis() - last) >= SYNC_INTERVAL;
    }

    /** 从服务器取得当前用户各应用的状态(在后台线程调用) */
    public String fetchAppStates(Context context) throws VolleyError {
        return AppRequest.fetchAppStates(context);
    }

    /** 保存服务器应答的各应用状态(AppItemState 列表的 JSON)，并记下同步时间 */
    public void saveAppStates(Context context, String states) throws DataParseError {
        // The anonymous TypeToken subclass keeps the List element type for Gson.
        List<AppItemState> list = GsonUtil.fromJson(states, new TypeToken<List<AppItemState>>() {
        });
        saveStates(list);
        // The time is recorded only after parsing and saving succeed; either failure throws first,
        // so needSync keeps returning true.
        PreferencesUtils.putLong(context, KEY_SYNC_TIME + owner(context), System.currentTimeMillis());
    }

    /** 从服务器取得教师的作业消息(在后台线程调用) */
    public String fetchHwMessages(Context context) throws VolleyError {
        return AppRequest.fetchHwMessages(context);
    }

    /**
     * 保存各应用的状态：已有的更新 code(带名称的状态同时更新名称和使用权限)，没有的新增。
     */
    public void saveStates(List<AppItemState> states) {
        try {
            for (AppItemState state : states) {
                // States are matched by type for the current owner, so this method writes at most
                // one row per type for each user.
                AppItemState saved = getState(state.type);
                if (saved == null) {
                    // Any id from the reply is cleared so that the database generates one.
                    state.id = null;
                    state.owner = owner(UxinApplication.getContext());
                    dao.create(state);
                } else {
                    saved.code = state.code;
                    // A state without a title, such as a homework message state, only changes code
                    // and keeps the stored title and auth.
                    if (state.title != null) {
                        saved.title = state.title;
                        saved.auth = state.auth;
                    }
                    dao.update(saved);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 改变应用的 code(如打开过应用后为 noUpdateSign)；没有该应用的状态时不变 */
    public void updateSign(int type, int sign) {
        AppItemState saved = getState(type);
        if (saved != null) {
            saved.code = sign;
            try {
                dao.update(saved);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * 用户没有该应用的使用权限时为提示语，有权限(或还没有该应用的状态)时为 ""。
     */
    public String getNoPermissionTip(Context context, String title) {
        try {
            AppItemState state = dao.queryBuilder().where().eq("owner", new SelectArg(owner(context)))
                    .and().eq("title", new SelectArg(title)).queryForFirst();
            if (state != null && state.auth == 0) {
                // auth 0 means no permission; the app title is put into the string resource's
                // placeholder.
                return context.getString(R.string.app_no_permission_tip, title);
            }
            return "";
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 当前用户该应用的状态；没有时为 null */
    public AppItemState getState(int type) {
        try {
            // type is an int and is compared directly; only the owner string is bound through
            // SelectArg.
            return dao.queryBuilder().where().eq("owner", new SelectArg(owner(UxinApplication.getContext())))
                    .and().eq("type", type).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
