/*
 * Shows the signed-in user's app launcher: two or three grids of app entries under an
 * advertisement slideshow. Each grid's list comes from AppConfigManager by role, and its "new"
 * badges come from states saved in JiaoXueYingYongDBO. refreshData reloads the lists on create, on
 * resume, on data refresh and after the background sync tasks finish. Ads are shown first from the
 * AdvertisingDao cache, then replaced by a network response that also rewrites the cache and the
 * stored version. UPnP connection state, updated by EventBus events received between onResume and
 * onPause, decides whether PPT control and photo sharing must pair first.
 */
package com.obteria.macyandlarry.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.AdvertisingAdapter;
import com.obteria.macyandlarry.adapter.AppGridAdapter;
import com.obteria.macyandlarry.adapter.AppListAdapter;
import com.obteria.macyandlarry.adapter2.AdClickListener;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.cloudfolder.CloudFolderActivity;
import com.obteria.macyandlarry.activity.cloudfolder.PPTControlActivity;
import com.obteria.macyandlarry.activity.cloudfolder.PhotoSharedActivity;
import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.api.request.AdvertisingRequest;
import com.obteria.macyandlarry.api.request.ParentFriendRequest;
import com.obteria.macyandlarry.business.event.OpenPageEvent;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.config.AppConfigManager;
import com.obteria.macyandlarry.database.AdvertisingDao;
import com.obteria.macyandlarry.database.JiaoXueYingYongDBO;
import com.obteria.macyandlarry.entity.AdertisingItem;
import com.obteria.macyandlarry.entity.AdvertisingInfo;
import com.obteria.macyandlarry.entity.AppItem;
import com.obteria.macyandlarry.entity.AppItemState;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.PCEventEntity;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.SSOClassInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.SystemUtil;
import com.obteria.macyandlarry.util.TeachingManagerUtil;
import com.obteria.macyandlarry.util.UPNPManagerUtil;
import com.obteria.macyandlarry.util.WifiHostBiz;
import com.obteria.macyandlarry.widget.SlideShowView;
import com.valrivel.common.async.FixedAsyncTask;
import com.valrivel.common.utils.GsonUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.model.TaskResult;
import com.valrivel.register.manager.DomainManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeachingApplistActivity extends BaseActivity {

    private Context context;
    /**
     * Read once in onCreate; the activity finishes when it is null, so every later method assumes
     * it is set.
     */
    private User currentUser; // 当前用户
    private GridView appGrid;
    private GridView appGrid2;
    /**
     * Only found and wired for teachers; for other users this field and appAdapter3 stay null and
     * the third section is hidden.
     */
    private GridView appGrid3;

    private AppGridAdapter appAdapter;// 应用适配器
    private SlideShowView slideShowView;// 广告轮播
    private List<AppItem> firstAppList;// 程序列表
    private List<AppItem> secondAppList;// 程序列表2
    private List<AppItem> thirdAppList;// 程序列表3
    private AppListAdapter appAdapter2;

    private AppListAdapter appAdapter3;// 程序适配器

    /**
     * Shared by the first grid's click listener; the other listeners and sync tasks create their
     * own JiaoXueYingYongDBO instances.
     */
    JiaoXueYingYongDBO appDbo;

    /* 应用广告相关变量。 */
    private AdvertisingInfo advertisingInfo;
    private AdvertisingAdapter slideAdapter;
    private AdvertisingDao advertisingDao;

    /**
     * Newest parent-friend id seen by checkParentFriendUpdate that was newer than the stored one;
     * openParentApp saves it to preferences when one of the listed types is opened.
     */
    private String latestNewsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is loaded before the null check so the activity can finish before any layout or
        // adapter is created.
        context = TeachingApplistActivity.this;
        currentUser = ProcessUtil.getUser(context);
        appDbo = new JiaoXueYingYongDBO();
        if (currentUser == null) {
            LogUtil.e("User is null.");
            finish();
            return;
        }
        setContentView(R.layout.act_teacher_applist);
        // Must run before loadAdvertisements, which uses slideAdapter, slideShowView and
        // advertisingDao created in initViews.
        initViews();
        loadAdvertisements();// 首先显示缓存的广告内容。
        // onResume calls refreshData again right after this, so on first display the lists are
        // loaded twice.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and logs out the UPnP session only when it is running; any exception is swallowed
        // so teardown of the activity still completes.
        try {
            if (UPNPManagerUtil.getIntance().isRunning) {
                UPNPManagerUtil.getIntance().stop();
                UPNPManagerUtil.getIntance().logout();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Receives EventBus events only while resumed, because registration happens in onResume and is
     * undone in onPause.
     */
    public void onEvent(Object event) {
        if (event instanceof OpenPageEvent) {
            OpenPageEvent evt = (OpenPageEvent) event;
            // Hides the progress shown by openTeacherApp or openParentApp before they call
            // AboutHelper.open; a page opens only when the event reports success and carries a
            // bundle, otherwise a non-empty message is toasted.
            hideProgress();
            if (evt.success && evt.bundle != null) {
                openActivity(UXinPublicWebActivity.class, evt.bundle);
            } else {
                if (!TextUtils.isEmpty(evt.message)) {
                    showToast(evt.message);
                }
            }
        } else if (event instanceof PCEventEntity) {
            PCEventEntity pcEvent = (PCEventEntity) event;
            switch (pcEvent.getType()) {
                // 改变远程连接状态
                case 3:
                    // For type 3 the event data is a device UUID; only a disconnect for the UUID
                    // currently connected clears the connected flag, so events for other devices
                    // are ignored.
                    String disConnectUUID = (String) pcEvent.getData();
                    if (disConnectUUID.equals(UPNPManagerUtil.getIntance().getConnectedUUID())) {

                        UPNPManagerUtil.getIntance().setConnected(false);
                    }
                    break;
                // 改变远程连接状态
                case 5:
                    // For type 5 any non-zero code is treated as a failed connection and clears
                    // the connected flag; a zero code leaves it unchanged.
                    if (pcEvent.getCode() != 0) {

                        UPNPManagerUtil.getIntance().setConnected(false);
                    }
                    break;
                case 8:
                    // Type 8 stops the UPnP service and then falls into the default break.
                    UPNPManagerUtil.getIntance().stop();
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish this screen: it launches the home screen and returns false, so the
        // activity stays in the task.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register call at the end of onResume; without it the bus would keep
        // delivering events to a paused activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
        requestAdvertisements();// 请求最新的广告信息。
        /* 新服务来消息后更新新信息标志。 */
        if (new JiaoXueYingYongDBO().needSync(this)) {
            if (StringUtil.getNotNullStr(currentUser.getType())
                    .equals(Init.getInstance().getRoleTeacher())) {
                new HwMessageSyncTask().execute(new String[0]);// 服务器同步任务。
            }
            new AppStateFetchTask().execute(new String[0]);// 服务器同步任务。
        }

        /* 注册EventBus */
        EventBus.getDefault().register(this);
    }

    // ---------------------------以上为Activity生命周期函数---------------------------------

    /* 定义同步任务，1.从服务器读取状态，保存到本地数据库。并更新角标显示。 */
    private class AppStateFetchTask extends FixedAsyncTask {

        JiaoXueYingYongDBO appDbo = new JiaoXueYingYongDBO();

        public AppStateFetchTask() {
        }

        /**
         * Runs from doInBackground; success stays false when fetching throws, so saveAppStates
         * skips saving and no refresh happens.
         */
        protected TaskResult fetchAppStates(String... params) {

            TaskResult result = new TaskResult();
            try {
                String states = appDbo.fetchAppStates(TeachingApplistActivity.this);
                result.setData(states);
                result.setSuccess(true);
            } catch (VolleyError ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        protected void saveAppStates(TaskResult result) {
            try {
                // Requires both success and non-empty data; an empty string from the server leaves
                // the stored states and badges unchanged.
                if (result.isSuccess() && result.getData().length() > 0) {
                    appDbo.saveAppStates(TeachingApplistActivity.this, result.getData());
                    // Reloads the grids so the badges reflect the states just saved.
                    refreshData();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAppStates((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            saveAppStates((TaskResult) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /* 定义同步任务，1.从服务器读取状态，保存到本地数据库。并更新角标显示。 */
    private class HwMessageSyncTask extends FixedAsyncTask {

        public HwMessageSyncTask() {
        }

        /**
         * Same pattern as AppStateFetchTask: any exception leaves success false and nothing is
         * saved.
         */
        protected TaskResult fetchHwMessages(String... params) {

            TaskResult result = new TaskResult();
            try {
                String hwMessages = new JiaoXueYingYongDBO()
                        .fetchHwMessages(TeachingApplistActivity.this);
                result.setData(hwMessages);
                result.setSuccess(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        protected void saveHwMessages(TaskResult result) {
            try {
                if (result.isSuccess()) {
                    TypeToken<List<AppItemState>> token = new TypeToken<List<AppItemState>>() {
                    };
                    // The response must be a JSON object whose "hw_msgs" field is a JSON string
                    // holding an AppItemState array; a missing field or parse error is caught
                    // below and nothing is saved.
                    List<AppItemState> states = (List<AppItemState>) GsonUtil.fromJson(
                            new JSONObject(result.getData()).getString("hw_msgs"),
                            token.getType());
                    new JiaoXueYingYongDBO()
                            .saveStates(states);
                    refreshData();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchHwMessages((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            saveHwMessages((TaskResult) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /* 配对错误的弹出框。 */
    private void showPairingPrompt(final Intent intent) {
        showConfirmDialog("提示",
                "照片共享/PPT控制需与教学机配合使用，请先开启教学机，点击确定开始配对！",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * 第一栏应用点击事件
     */
    protected AdapterView.OnItemClickListener teacherItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            // Opening an item first writes the no-update sign for its type, so its badge clears at
            // the next refresh even when access is then refused.
            AppItem item = (AppItem) appAdapter.getItem(position);
            appDbo.updateSign(item.getType(), new AppItemState().noUpdateSign);
            String tip = appDbo.getNoPermissionTip(
                    TeachingApplistActivity.this, item.getTitle());
            // A non-empty tip means the user lacks permission; the item is not opened and the tip,
            // or the regional variant below, is shown instead.
            if (tip.length() > 0) {
                // Two area codes from string resources share the same special dialog; getAreaCode
                // is read without a null check on domain.
                final Domain domain = DomainManager.getInstance().getDomain(getActivity());
                /* 内蒙地区不做正常提示信息处理。 */
                if (getString(R.string.area_code_nei_meng_gu).equals(
                        domain.getAreaCode())
                        ||
                        /* 呼和浩特也走内蒙地区的流程。 */
                        getString(R.string.area_code_hu_he_hao_te).equals(
                                domain.getAreaCode())) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.alert_dialog_title)
                            .setMessage(R.string.neimenggu_no_grant_tip)
                            .setNegativeButton(R.string.alert_dialog_ok, null)
                            .setPositiveButton(
                                    R.string.learn_more_xueba_taocan,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            Bundle bundle = new Bundle();
                                            // The learn-more page url is the domain's TMS base url
                                            // with a path taken from a string resource, opened in
                                            // UXinPublicWebActivity.
                                            String url = domain.getTms_url()
                                                    + getString(R.string.neimenggu_learn_more_xueba_taocan);

                                            bundle.putString(
                                                    "title",
                                                    getString(R.string.xiaoxixiangxi));
                                            bundle.putString(
                                                    "url",
                                                    url);
                                            openActivity(UXinPublicWebActivity.class,
                                                    bundle);
                                        }
                                    }).show();

                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.alert_dialog_title).setMessage(
                                    tip).setPositiveButton(
                            R.string.alert_dialog_ok, null).show();
                }
            } else {
                User user = currentUser;
                // Routing here compares the user type with the teacher role string, while
                // initViews and loadFirstAppList use isTeacher.
                if (user.getType().equals(Init.getInstance().getRoleTeacher())) {
                    openTeacherApp(item);
                } else {
                    openParentApp(item);
                }
            }
        }

    };
    /**
     * 第二栏应用点击事件
     */
    protected AdapterView.OnItemClickListener parentItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            // Same flow as the first grid, except a permission tip is shown as a long Toast and no
            // regional dialog is used.
            AppItem item = (AppItem) appAdapter2.getItem(position);
            new JiaoXueYingYongDBO().updateSign(item.getType(),
                    new AppItemState().noUpdateSign);
            String tip = new JiaoXueYingYongDBO().getNoPermissionTip(
                    TeachingApplistActivity.this, item.getTitle());
            if (tip.length() > 0) {
                Toast.makeText(TeachingApplistActivity.this, tip,
                        Toast.LENGTH_LONG).show();
            } else {
                User user = currentUser;
                if (user.getType().equals(Init.getInstance().getRoleTeacher())) {
                    openTeacherApp(item);
                } else {
                    openParentApp(item);
                }
            }
        }

    };

    /**
     * 第三栏应用点击事件
     */
    protected AdapterView.OnItemClickListener thirdItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                long arg3) {
            // Items in the third grid skip both the update-sign write and the permission check.
            AppItem item = (AppItem) appAdapter3.getItem(position);
            User user = currentUser;
            if (user.getType().equals(
                    Init.getInstance().getRoleTeacher())) {
                openTeacherApp(item);
            } else {
                openParentApp(item);
            }
        }

    };

    /**
     * Routes by item type: types with a case open local screens directly; any other non-zero type
     * shows progress and is opened through AboutHelper, and type 0 does nothing.
     */
    private void openTeacherApp(AppItem item) {
        switch (item.getType()) {
            // 公益广告
            case 5:
                Intent gonyiInt = new Intent(this, ExpertRecommend.class);
                gonyiInt.putExtra("message_type", item.getType());
                startActivity(gonyiInt);
                break;
            // 用户反馈
            case 4115:
                Bundle bd = new Bundle();
                bd.putString("url", TeachingManagerUtil
                        .requestUrl(TeachingApplistActivity.this,
                                2, null));
                openActivity(UXinPublicWebActivity.class, bd);

                break;

            // PPT控制
            case 4136:
                final Intent pptControlInt = new Intent(
                        TeachingApplistActivity.this, PPTControlActivity.class);
                // PPT control needs a connected UPnP session; without one the pairing prompt opens
                // the same intent only after the user confirms.
                if (!UPNPManagerUtil.getIntance().isConnected()) {

                    showPairingPrompt(pptControlInt);
                } else {

                    startActivity(pptControlInt);


                }

                break;
            // 非订复习
            case 4133:
                Intent feidingfuxiInt = new Intent(TeachingApplistActivity.this,
                        CloudFolderActivity.class);
                startActivity(feidingfuxiInt);
                break;
            // 照片共享
            case 4134:
                final Intent photoSharedInt = new Intent(
                        TeachingApplistActivity.this, PhotoSharedActivity.class);
                if (!UPNPManagerUtil.getIntance().isConnected()) {

                    showPairingPrompt(photoSharedInt);

                } else {

                    startActivity(photoSharedInt);
                }

                break;
            // 便携wifi
            case 4135:
                // buildTetherIntent returns null when neither known tethering settings screen
                // resolves, in which case the user is told to find the hotspot in settings.
                Intent tetherIntent = buildTetherIntent();
                if (tetherIntent != null) {
                    startActivity(tetherIntent);
                } else {
                    showToast(
                            "未找到wifi热点设置类包，请进入设置->无线和网络->更多查找移动热点");
                }
                break;
            default:
                if (item.getType() != 0) {
                    // The progress dialog stays up until an OpenPageEvent reaches onEvent, which
                    // hides it.
                    showProgress(R.string.waiting);
                    new AboutHelper(getActivity(), item.getType()).open();
                }
                break;
        }
    }

    /**
     * 根据应用用户状态更新是否有新信息
     */
    private void updateNewFlags(List<AppItem> list) {
        // Any exception, including a null list, is caught, so items processed before the failure
        // keep their new flags and the rest keep their old values.
        try {
            JiaoXueYingYongDBO dbo = new JiaoXueYingYongDBO();
            for (int i = 0; i < list.size(); i++) {
                AppItem item = list.get(i);
                // Items of type 4121 are skipped and keep whatever isNew value they already have.
                if (item.getType() != 4121) {
                    AppItemState state = null;
                    // Stored state decides the badge: no state or code 1 means not new, any other
                    // code means new; for example a state with code 0 sets isNew to true.
                    state = dbo.getState(item.getType());
                    if (state == null) {
                        list.get(i).setIsNew(false);
                    } else {
                        if (state.getCode() == 1) {
                            list.get(i).setIsNew(false);
                        } else {
                            list.get(i).setIsNew(true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // 根据教师身份显示名称
        if (currentUser != null && currentUser.isTeacher()) {
            TextView textView = ((TextView) findViewById(R.id.title));
            textView.setText(R.string.bottom_tab_2);
            ((TextView) findViewById(R.id.id_app_title1)).setText(R.string.bottom_tab_1_teacher);
        } else {
            TextView textView = ((TextView) findViewById(R.id.title));
            textView.setText(R.string.bottom_tab_2_parents);
            ((TextView) findViewById(R.id.id_app_title1)).setText(R.string.bottom_tab_1_parents);
        }

        advertisingInfo = new AdvertisingInfo();
        // Seeds the ad version from preferences so requestAdvertisements sends the last version
        // saved by handleAdvertisingInfo.
        advertisingInfo.setAdsNo(PreferencesUtils.getString(this,
                "adertising_version"));
        advertisingDao = new AdvertisingDao(this);
        appGrid = (GridView) findViewById(R.id.applist_layout);
        appGrid.setOnItemClickListener(teacherItemClickListener);
        appAdapter = new AppGridAdapter(context);
        appGrid.setAdapter(appAdapter);

        appGrid2 = (GridView) findViewById(R.id.applist_layout2);
        // Both roles use three columns for the second grid; the calls notify the first grid's
        // adapter, which has no data yet.
        if (currentUser.isTeacher()) {
            appGrid2.setNumColumns(3);
            appAdapter.notifyDataSetChanged();
        } else {
            appGrid2.setNumColumns(3);
            appAdapter.notifyDataSetChanged();
        }
        appGrid2.setOnItemClickListener(parentItemClickListener);
        appAdapter2 = new AppListAdapter(context);
        appGrid2.setAdapter(appAdapter2);
        // Only teachers get the third grid and its listener; other users have that section and its
        // header hidden.
        if (currentUser.isTeacher()) {
            appGrid3 = (GridView) findViewById(R.id.applist_layout3);
            appGrid3.setOnItemClickListener(thirdItemClickListener);
            appAdapter3 = new AppListAdapter(context);
            appGrid3.setAdapter(appAdapter3);
        } else {
            findViewById(R.id.shoukezhushou).setVisibility(View.GONE);
            findViewById(R.id.applist_layout3).setVisibility(View.GONE);
        }
        /* 广告区初始化。 */
        slideShowView = (SlideShowView) findViewById(R.id.adLogoView);
        slideAdapter = new AdvertisingAdapter(context, adClickListener);
        // Starts the slideshow with an empty list; loadAdvertisements fills it right after.
        slideAdapter.setData(new ArrayList<AdertisingItem>());
        slideShowView.setup(context, slideAdapter);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Only the first and second grids are reloaded; nothing here fills the third grid's
        // adapter.
        loadFirstAppList();

        loadSecondAppList();
    }

    /**
     * 加载第一班应用
     */
    private void loadFirstAppList() {
        // The field is replaced by the list from AppConfigManager right after, so the cleared or
        // new list is not the one shown.
        if (firstAppList == null) {
            firstAppList = new ArrayList<AppItem>();
        } else {
            firstAppList.clear();
        }
        if (currentUser.isTeacher()) {
            firstAppList = AppConfigManager.getInstance().getTeacherFirstApps();
        } else {
            firstAppList = AppConfigManager.getInstance().getParentFirstApps();

        }
        // 判断应用是否有新内容
        updateNewFlags(firstAppList);
        // A null or empty list is not pushed to the adapter, so the grid keeps its previous
        // contents.
        if (firstAppList != null && firstAppList.size() > 0) {
            appAdapter.setData(firstAppList);
            appAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载第二班应用
     */
    private void loadSecondAppList() {
        if (secondAppList == null) {
            secondAppList = new ArrayList<AppItem>();
        } else {
            secondAppList.clear();
        }
        // The role here is chosen by comparing the type with the teacher role string rather than
        // with isTeacher.
        if (currentUser.getType().equals(
                Init.getInstance().getRoleTeacher())) {
            // 老师用户第二班应用
            secondAppList = AppConfigManager.getInstance().getTeacherSecondApps();
        } else {
            // 非教师用户用户第二班应用
            secondAppList = AppConfigManager.getInstance().getParentSecondApps();
        }

        // 判断应用是否有新内容
        updateNewFlags(secondAppList);
        if (secondAppList != null && secondAppList.size() > 0) {
            // The adapter gets the list only when it is non-empty; no notifyDataSetChanged follows
            // here.
            appAdapter2.setData(secondAppList);

        }

        // Only non-teachers request the parent-friend update, which may set the badge on the item
        // of type 4114 after the reply.
        if (currentUser != null && !currentUser.isTeacher()) {
            checkParentFriendUpdate();// 判断是否需要显示新信息标志。
        }

    }

    /**
     * 上网拿取最新的广告内容。
     */
    private void requestAdvertisements() {
        // Falls back to "0" when no version has been stored yet.
        String adsNo = "0";
        if (advertisingInfo != null && advertisingInfo.getAdsNo() != null) {
            adsNo = advertisingInfo.getAdsNo();
        }
        AdvertisingRequest.request(TeachingApplistActivity.this, adsNo,
                adsResponseListener, null);
        // CacheManager.updateAppHints is triggered together with each ad request, so it also runs
        // on every resume.
        CacheManager.updateAppHints();
    }

    /**
     * 加载广告内容。尝试先加载本地数据库保存的项目。
     */
    private void loadAdvertisements() {

        // A single empty item is shown first so the slideshow has content before the database is
        // read; it is replaced only when cached rows exist.
        List<AdertisingItem> tempList = new ArrayList<AdertisingItem>();
        tempList.add(new AdertisingItem());
        slideAdapter.setData(tempList);
        slideShowView.setup(context, slideAdapter);

        List<AdertisingItem> contents = advertisingDao.queryAll();
        if (contents != null && contents.size() > 0) {

            // Cached rows are also copied into advertisingInfo so it matches what the slideshow
            // shows before any network reply.
            advertisingInfo.setMessageContent(contents);
            slideAdapter.setData(contents);
            slideShowView.setup(context, slideAdapter);
        } else {
            LogUtil.v("no content!");
        }

    }

    private Response.Listener<AdvertisingInfo> adsResponseListener = new Response.Listener<AdvertisingInfo>() {

        @Override
        public void onResponse(AdvertisingInfo response) {
            handleAdvertisingInfo(response);
        }
    };

    private void handleAdvertisingInfo(AdvertisingInfo response) {

        // Only a non-null response with status code 0 is applied; otherwise the current ads and
        // stored version are kept.
        if (response != null && response.getStatusCode() == 0) {
            LogUtil.i("adsNo: " + response.getAdsNo());
            advertisingInfo = response;
            // The version is saved before the contents are checked, so a response with null
            // contents still moves the stored version forward while the old cached ads remain.
            PreferencesUtils.putString(this,
                    "adertising_version",
                    response.getAdsNo());

            List<AdertisingItem> contents = advertisingInfo.getMessageContent();
            if (contents != null) {
                // The cache is cleared before saving so it holds exactly the latest set, which
                // loadAdvertisements shows on the next create.
                advertisingDao.clear();// 清除以前的内容。
                advertisingDao.save(contents);
                LogUtil.i("content size: "
                        + Integer.toString(contents.size()));
                slideAdapter.setData(contents);
                slideShowView.setup(context, slideAdapter);
            } else {
                LogUtil.v("no content!");
            }

        } else {
            LogUtil.v("no new content!");
        }
    }

    private AdClickListener adClickListener = new AdClickListener() {

        @Override
        public void onClick(View view) {
            // The clicked view's tag must hold the AdertisingItem; views without an item or
            // content url are ignored.
            AdertisingItem item = (AdertisingItem) view.getTag();

            if (item != null && item.content_url != null) {
                Bundle bundle = new Bundle();

                StringBuilder sb = new StringBuilder();
                sb.append(item.getContentUrl());

                // Chooses the separator so the extra parameters join an existing query: a url that
                // already contains "?" gets "&", any other url gets "?".
                if (item.getContentUrl().contains("?")) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }

                {
                    /* 在链接后追加行政区、用户和班级信息。 */
                    String areaCode = "";
                    String userName = "";
                    String userType = "";
                    // 行政区信息
                    Domain domain = DomainManager.getInstance().getDomain(context);
                    if (domain != null
                            && !StringUtil.isEmpty(domain.getAreaCode())) {
                        areaCode = domain.getAreaCode();
                    }
                    // 用户信息
                    User user = ProcessUtil.getUser(context);
                    if (user != null
                            && !StringUtil.isEmpty(user.getRegisterName())) {
                        userName = user.getRegisterName();
                    }
                    if (user != null && !StringUtil.isEmpty(user.getType())) {
                        userType = user.getType();
                    }
                    // 上传班级ID
                    String classId = "";
                    SSOAuthInfo info = CacheManager.getAuthorInfo();
                    if (info != null) {
                        List<SSOClassInfo> classInfos = info.schoolClasses;
                        if (classInfos != null && classInfos.size() > 0) {
                            {
                                // Only the first class of the cached auth info is sent; further
                                // classes are ignored.
                                SSOClassInfo classInfo = classInfos.get(0);
                                if (classInfo != null
                                        && !StringUtil.isEmpty(classInfo.classId)) {
                                    classId = classInfo.classId;
                                }
                            }
                        }
                    }

                    // Each value is encoded with Uri.encode; for example an area code with no user
                    // and no class yields "areacode=<code>&username=&usertype=&classId=" after the
                    // separator.
                    sb.append("areacode=").append(Uri.encode(areaCode)).append("&")
                            .append("username=").append(Uri.encode(userName))
                            .append("&").append("usertype=").append(Uri.encode(userType))
                            .append("&").append("classId=").append(Uri.encode(classId))
                            .append("");
                }

                bundle.putString("url", sb.toString());
                bundle.putString("title", item.getTitle());
                // The page is opened with nolimit set and mType 4121, the same type that
                // updateNewFlags skips.
                bundle.putBoolean("nolimit", true);
                bundle.putInt("mType",
                        4121);
                Intent intent = new Intent(context, UXinPublicWebActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        }
    };

    /**
     * Uses the same fallback as openTeacherApp for unlisted non-zero types, and adds a
     * teacher-recommend screen and a group of types that record the parent-friend id before
     * opening.
     */
    private void openParentApp(AppItem item) {
        switch (item.getType()) {
            // 公益新闻
            case 5:

                Intent gonyiInt = new Intent(this, ExpertRecommend.class);
                gonyiInt.putExtra("message_type", item.getType());
                startActivity(gonyiInt);
                break;
            // 用户反馈
            case 4115:
                Bundle bd = new Bundle();
                bd.putString("url", TeachingManagerUtil
                        .requestUrl(TeachingApplistActivity.this,
                                2, null));
                openActivity(UXinPublicWebActivity.class, bd);
                break;

            /**
             * 老师推荐
             */
            case 11:
                Intent teacherRecommend = new Intent(this, TeacherRecommand.class);
                teacherRecommend.putExtra("message_type", item.getType());
                startActivity(teacherRecommend);
                break;

            case 4096:
            case 4098:
            case 4101:
            case 4103:
            case 4104:
            case 4112:
            case 4114:
                // Saving latestNewsId makes it the stored id, so the next checkParentFriendUpdate
                // with the same reply finds nothing newer and clears the badge.
                if (!TextUtils.isEmpty(latestNewsId)) {
                    PreferencesUtils.putString(context,
                            "parent_friend_newsid",
                            latestNewsId);//save newsid in case next use.
                }
                showProgress(R.string.waiting);
                new AboutHelper(getActivity(), item.getType()).open();
                break;
            default:
                if (item.getType() != 0) {
                    showProgress(R.string.waiting);
                    new AboutHelper(getActivity(), item.getType()).open();
                }
                break;
        }
    }

    private void setParentFriendFlag(boolean isNew) {
        // Only the first item with type 4114 is changed; the whole list is then pushed back to the
        // second grid's adapter.
        for (AppItem item : secondAppList) {
            if (item.getType() == 4114) {
                item.setIsNew(isNew);
                break;
            }
        }
        appAdapter2.setData(secondAppList);
    }

    private void checkParentFriendUpdate() {
        ParentFriendRequest.request(this, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.i("response: " + response);
                if (!TextUtils.isEmpty(response)) {
                    String oldNewsId = PreferencesUtils
                            .getString(
                                    context,
                                    "parent_friend_newsid",
                                    "0");
                    LogUtil.i("oldNewsId: " + oldNewsId);
                    // A stored id that is missing or "0" means no baseline yet: the reply becomes
                    // the stored id and no badge is shown.
                    if (!TextUtils.isEmpty(oldNewsId) && !oldNewsId.equals("0")) {

                        // Ids are compared by digit count first, then with compareTo; only an id
                        // that sorts after the stored one sets the flag.
                        if (response.length() > oldNewsId.length()
                                || (response.length() == oldNewsId.length()
                                && response.compareTo(oldNewsId) > 0)) {
                            latestNewsId = response;
                            setParentFriendFlag(true);
                        } else {
                            setParentFriendFlag(false);
                        }
                    } else {
                        latestNewsId = response;
                        setParentFriendFlag(false);
                        //直接保存最新消息ID
                        PreferencesUtils.putString(
                                context,
                                "parent_friend_newsid",
                                latestNewsId);
                        LogUtil.i("show parent-friend new flag.");
                    }

                } else {
                    LogUtil.e("judgeParentFriendUpdate result is null.");
                }
            }
        }, null);
    }

    /**
     * 获取需要添加的身份Token
     *
     * @return token。如果返回null，则不追加。
     */
    private String getAuthToken() {
        SSOAuthInfo authInfo = CacheManager.getAuthorInfo();
        // Returns the cached ut value, or null when there is no auth info or the value is empty.
        if (authInfo != null && !TextUtils.isEmpty(authInfo.getUt())) {
            return authInfo.getUt();
        }
        return null;
    }

    /**
     * Tries the tethering settings component in the settings package, then the one in the settings
     * wifi package, each checked with SystemUtil.isIntentAvailable; returns null when neither
     * resolves.
     */
    private Intent buildTetherIntent() {
        Intent intent = new Intent(
                Settings.ACTION_DATA_ROAMING_SETTINGS);
        ComponentName com = new ComponentName("com.android.settings",
                "com.android.settings.TetherSettings");
        intent.setComponent(com);
        if (!SystemUtil.isIntentAvailable(context, intent)) {
            ComponentName com1 = new ComponentName("com.android.settings.wifi",
                    "com.android.settings.wifi.TetherSettings");
            intent.setComponent(com1);
            if (!SystemUtil.isIntentAvailable(context, intent)) {
                intent = null;
            }
        }

        return intent;
    }

    @Override
    protected void onWifiApStateChanged(int state) {
        // When the reported state is 0 and the hotspot is off, a running UPnP service is stopped.
        if (state == 0) {
            if (!new WifiHostBiz(context).isWifiApEnabled()
                    && UPNPManagerUtil.getIntance().isRunning) {
                UPNPManagerUtil.getIntance().stop();
            }
        }
    }

    @Override
    protected void onNetworkAvailabilityChanged(boolean available) {
        // Losing the network stops a running UPnP service; regaining it does not restart the
        // service here.
        if (!available) {
            if (UPNPManagerUtil.getIntance().isRunning) {
                UPNPManagerUtil.getIntance().stop();
            }
        }
    }

    @Override
    protected void onDataRefresh() {
        super.onDataRefresh();
        // Reloads the first and second grids whenever the base activity signals a data refresh.
        refreshData();
    }


}
