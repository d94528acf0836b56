/*
 * Drives a teacher's homework home screen with four sections: preview, offline, online and
 * extension homework. Each section shows only its first item with submission statistics, or an
 * empty hint when it has nothing. onCreate binds the views, then loadLocalCache fills each section
 * from JSON kept in PreferencesUtils and starts a network fetch for any section with nothing
 * cached; onResume then fetches all four again. Each network result is cached under the same
 * preference key that loadLocalCache reads and is drawn by the matching show method. Offline
 * homework goes through HWListManager, whose callbacks onHwListLoaded and saveOffline share the
 * currentHw field. Header and section clicks open other pages, and two receivers and an EventBus
 * subscription tie the screen to connectivity changes, reload broadcasts and page-open events.
 */
package com.obteria.macyandlarry.activity.homework;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.TitleBarHelper;
import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.activity.messages.BJQActivity;
import com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity;
import com.obteria.macyandlarry.activity.notice.PerformSendActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.homework.HWApi;
import com.obteria.macyandlarry.business.event.OpenPageEvent;
import com.obteria.macyandlarry.business.homework.HomeworkBusiness;
import com.obteria.macyandlarry.business.homework.HomeworkCallback;
import com.obteria.macyandlarry.business.hwlist.core.teacher.HWListCallback;
import com.obteria.macyandlarry.business.hwlist.core.teacher.HWListManager;
import com.obteria.macyandlarry.business.hwlist.core.teacher.HWListProvider;
import com.obteria.macyandlarry.business.url.AboutHelper;
import com.obteria.macyandlarry.database.ApprovalCounter;
import com.obteria.macyandlarry.database.NoticeCounter;
import com.obteria.macyandlarry.entity.HWContent;
import com.obteria.macyandlarry.entity.HWOnlineNewContent;
import com.obteria.macyandlarry.entity.HWPreviewContent;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.ResourcesFromPC;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.Topic;
import com.obteria.macyandlarry.loader.ChatListLoader;
import com.obteria.macyandlarry.receiver.NetStateReceiver;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.DialogUtil;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.util.Utils;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import rx.Subscription;

/**
 * The overridden callbacks lower down (onError, updateNetTip, onHwListLoaded, saveOffline,
 * onRefreshed, setTitleText) come from these interfaces or from BaseActivity; the loader callbacks
 * serve the single loader that initLoader starts with id 0.
 */
public class HWListOfTeacherActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, HomeworkCallback, HWListCallback
{

    /**
     * Set to this in onCreate before any other step, and used as the Context for preferences, API
     * calls and toasts, including inside the anonymous listeners where this would refer to the
     * listener.
     */
    private Context context;

    /**
     * netStateReceiver shows this bar when no network is available and hides it when one is;
     * tapping it opens the system wireless settings.
     */
    private LinearLayout netTipLayout;// 网络提示布局
    private TextView bjqTip;// 班级圈

    /**
     * 预习作业
     */
    private HWListManager hwListManager;
    private TextView yuxiFirstContent;// 第一条数据
    private TextView yuxiStatistics;// 提交次数
    private RelativeLayout yuxiEmptyLayout;// 空数据
    private TextView yuxiEmptyTip;// 预习作业空提示信息
    /**
     * 离线作业
     */
    private TextView lixianFirstContent;// 作业第一条数据
    private TextView lixianStatistics;// 人数统计
    private TextView lixianAverageTime;// 平均用时
    private TextView lixianReply;// 批改作业
    private TextView lixianEmptyTip;// 离线作业空提示信息
    private RelativeLayout lixianEmptyLayout;// 空数据
    /**
     * 网上作业布局
     */
    private TextView onlineFirstContent;// 网上作业第一条数据
    private TextView onlineStatistics;// 网上作业统计
    private TextView onlineAverageTime;// 网上作业平均用时
    private TextView onlineReply;// 网上作业批改
    private RelativeLayout onlineEmptyLayout;// 空数据
    private TextView onlineEmptyTip;// 网上作业空提示信息
    /**
     * 拓展提升
     */
    private TextView tuozhanFirstContent;// 拓展提升第一条数据
    private RelativeLayout tuozhanEmptyLayout;// 空数据
    private TextView tuozhanEmptyTip;// 拓展提升空提示信息
    private TitleBarHelper titleBarHelper;
    /**
     * Created at the end of loadLocalCache with this activity as its callback, after all four
     * sections have either been drawn from cache or had their load started.
     */
    private HomeworkBusiness homeworkPresenter;
    /**
     * Set to 9 in initViews and passed both to HWListProvider and to every loadHomeworks call, so
     * the provider and each reload ask for the same homework type; it also matches the
     * message_type given to the offline history page.
     */
    private int hwType;
    /**
     * The first homework item of the most recent list load. saveOffline displays and caches it.
     */
    private HWContent currentHw = null;

    private View yuxiViewLine;// 覆盖展开线
    private View lixianViewLine;// 覆盖展开线
    private View onlineViewLine;// 覆盖展开线
    private View tuozhanViewLine;// 覆盖展开线
    /**
     * The four expand rows become visible only through the show methods, once a section has
     * content; moduleClickListener reads their visibility to choose which page a tap on the
     * section tile opens.
     */
    private RelativeLayout yuxiExpandLayout;// 展开全部点击事件
    private RelativeLayout lixianExpandLayout;// 离线作业
    private RelativeLayout onlineExpandLayout;// 网上作业
    private RelativeLayout tuozhanExpandLayout;// 拓展提升点击

    /**
     * Holds the subscription returned by the most recent loadHomeworks call. refreshData will not
     * start another load while this one is still subscribed, which keeps reload broadcasts,
     * onResume and handleHw from running loads that overlap.
     */
    private Subscription refreshSubscription;
    /**
     * 监听的广播
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the offline section is reloaded; the call is dropped if a load is already
            // running.
            refreshData(true);
        }
    };

    /**
     * Registered in initViews right after netTipLayout is bound, for CONNECTIVITY_ACTION only, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver netStateReceiver = new NetStateReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                LogUtil.d("网络状态已经改变");
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context
                        .CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network, or one that reports itself unavailable, counts as offline
                // and shows the tip bar; any available network hides it.
                if (activeNetInfo != null && activeNetInfo.isAvailable())
                {
                    LogUtil.d("当前网络名称：" + activeNetInfo.getTypeName());
                    if (netTipLayout != null)
                    {
                        netTipLayout.setVisibility(View.GONE);
                    }
                }
                else
                {
                    LogUtil.d("没有可用网络");
                    if (netTipLayout != null)
                    {
                        netTipLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * 读取数据结束
     */
    public void onLoadResult(Loader<List<Message>> loader, List<Message> element)
    {

    }

    /**
     * 布置作业头部
     */
    public View.OnClickListener headerClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Dispatches by view id; the four header views are wired to this listener in
            // initViews. The notice history and daily performance pages receive a message_type and
            // a title through intent extras.
            switch (v.getId())
            {
                case R.id.header_business_homework_sended:// 通知消息
                    startActivity(new Intent(HWListOfTeacherActivity.this, NoticeHistoryActivity.class).putExtra
                            ("message_type", 10).putExtra("title", "通知"));
                    break;
                case R.id.header_business_message_sended:// 日常表现消息
                    Intent intent1 = new Intent(HWListOfTeacherActivity.this, PerformSendActivity.class).putExtra
                            ("message_type", 4).putExtra("title", "日常表现");
                    startActivity(intent1);
                    break;
                case R.id.header_business_bjq:// 班级圈
                    openBjq();
                    break;
                case R.id.header_business_kaoqin:// 考勤
                    openAttendance();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opening the attendance page is left entirely to AboutHelper.
     */
    private void openAttendance()
    {
        new AboutHelper(this).openAttendance();
    }

    /**
     * 模块内容
     */
    private View.OnClickListener moduleClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // While a section's expand row is hidden, tapping the section tile opens the same
            // target as that section's send button: 4111 for preview, HWSendActivity with type 7
            // for offline, 4123 for online and 4122 for extension. Once a show method has made the
            // row visible, the tile opens a different target instead: 4124, the offline history
            // page, 4121, or openExpanded.
            switch (v.getId())
            {
                case R.id.id_rl_hw_yuxin:// 预习作业
                    if (yuxiExpandLayout.getVisibility() == View.GONE)
                    {
                        new AboutHelper(getActivityContext(), 4111).open();
                    }
                    else
                    {
                        new AboutHelper(getActivityContext(), 4124).open();
                    }
                    break;
                case R.id.id_tv_yuxi_send: // 预习发送
                    new AboutHelper(getActivityContext(), 4111).open();
                    break;
                case R.id.id_rl_hw_lixian:// 离线作业
                    if (lixianExpandLayout.getVisibility() == View.GONE)
                    {
                        startActivity(new Intent(HWListOfTeacherActivity.this, HWSendActivity.class).putExtra
                                ("message_type", 7).putExtra("title", "发作业"));
                    }
                    else
                    {
                        // The offline history page receives message_type 9, the same value held in
                        // hwType.
                        Bundle bundle = new Bundle();
                        bundle.putInt("message_type", 9);
                        bundle.putString("title", "离线作业");
                        openActivity(HWHistoryActivity.class, bundle);
                    }
                    break;
                case R.id.id_tv_lixian_send:// 离线发送
                    startActivity(new Intent(HWListOfTeacherActivity.this, HWSendActivity.class).putExtra
                            ("message_type", 7).putExtra("title", "发作业"));
                    break;
                case R.id.id_rl_hw_online:// 网上作业
                    if (onlineExpandLayout.getVisibility() == View.GONE)
                    {
                        new AboutHelper(getActivityContext(), 4123).open();
                    }
                    else
                    {
                        new AboutHelper(getActivityContext(), 4121).open();
                    }
                    break;
                case R.id.id_tv_online_send: // 网上作业发布
                    new AboutHelper(getActivityContext(), 4123).open();
                    break;
                case R.id.id_rl_tuozhantisheng:// 拓展提升
                    if (tuozhanExpandLayout.getVisibility() == View.GONE)
                    {
                        new AboutHelper(getActivityContext(), 4122).open();
                    }
                    else
                    {
                        new AboutHelper(getActivityContext()).openExpanded(getActivityContext());
                    }
                    break;
                case R.id.id_tv_tuozhan_send: // 拓展提升发布
                    new AboutHelper(getActivityContext(), 4122).open();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_hw_teacher);
        // initViews must run first, because loadLocalCache writes to the views it binds and may
        // call refreshData, which needs the hwListManager that initViews creates.
        initViews();
        loadLocalCache();
        // Starts loader 0, which onCreateLoader answers with a ChatListLoader; its results reach
        // onLoadFinished.
        initLoader();
        // Only reloadReceiver is registered here, because netStateReceiver is already registered
        // inside initViews. onDestroy unregisters both.
        registerReceiver(reloadReceiver, new IntentFilter("homework.reloadBroadcast"));

    }

    private void loadLocalCache()
    {
        String onlineBeanJson = PreferencesUtils.getString(context, "teacher_hw_online_bean");
        String previewBeanJson = PreferencesUtils.getString(context, "teacher_hw_preview_bean");
        String offline_newdata = PreferencesUtils.getString(context, "teacher_hw_offline_newdata");
        String tuozhanString = PreferencesUtils.getString(context, "teacher_tuozhantisheng_first");
        // A null bean, whatever the reason parseJsonToBean returns one, sends that section to the
        // network branch below; a non-null bean is shown straight away.
        HWPreviewContent previewBean = PreferencesUtils.parseJsonToBean(previewBeanJson, HWPreviewContent.class);
        HWOnlineNewContent onlineContent = PreferencesUtils.parseJsonToBean(onlineBeanJson, HWOnlineNewContent.class);
        HWContent content = PreferencesUtils.parseJsonToBean(offline_newdata, HWContent.class);

        // Preview homework needs an SSO ut before it can be requested, so the empty case goes
        // through ensureSsoToken instead of calling loadPreview directly.
        if (previewBean == null)
        {
            yuxiEmptyLayout.setVisibility(View.VISIBLE);
            ensureSsoToken();
        }
        else
        {
            showPreview(previewBean);
        }
        if (onlineContent == null)
        {
            onlineEmptyLayout.setVisibility(View.VISIBLE);
            loadOnline();
        }
        else
        {
            showOnline(onlineContent);
        }
        // With a cached item, the offline section is made visible here and again in showLixian.
        // With no cache, a list load starts, and saveOffline is the only place that writes this
        // key afterwards.
        if (content != null)
        {
            lixianEmptyLayout.setVisibility(View.GONE);
            lixianFirstContent.setVisibility(View.VISIBLE);
            lixianViewLine.setVisibility(View.VISIBLE);
            lixianExpandLayout.setVisibility(View.VISIBLE);
            showLixian(content);
        }
        else
        {
            lixianEmptyLayout.setVisibility(View.VISIBLE);
            refreshData(true);
        }

        // Extension homework is cached as plain text rather than JSON, so an empty or missing
        // string counts as nothing cached.
        if (TextUtils.isEmpty(tuozhanString))
        {
            tuozhanEmptyLayout.setVisibility(View.VISIBLE);
            loadTuozhan();
        }
        else
        {
            showTuozhan(tuozhanString);
        }

        homeworkPresenter = new HomeworkBusiness(this);

    }

    private void loadPreview(String ut)
    {
        HWApi.getPreviewHW(ut, getActivityContext(), new Response.Listener<HWPreviewContent>()
        {
            @Override
            public void onResponse(HWPreviewContent response)
            {
                // The response is stored as JSON before it is shown, so the next onCreate can draw
                // it without waiting for the network. Errors are only logged, which leaves any
                // cached preview on screen.
                PreferencesUtils.putString(context, "teacher_hw_preview_bean", PreferencesUtils.toJson
                        (response));

                showPreview(response);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.i("getPreviewHWData", "getPreviewHWData==onErrorResponse=================");
            }
        });
    }

    private void loadOnline()
    {
        HWApi.getOnlineHW(context, new Response.Listener<HWOnlineNewContent>()
        {
            @Override
            public void onResponse(HWOnlineNewContent response)
            {
                // A null response is neither cached nor shown, so the last cached value stays on
                // screen.
                if (response != null)
                {
                    PreferencesUtils.putString(context, "teacher_hw_online_bean", PreferencesUtils
                            .toJson(response));

                    showOnline(response);
                }
            }
        }, new Response.ErrorListener()
        {
            // A failed online request leaves the section as it was, showing either the cached data
            // or the empty hint.
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        });
    }

    private void ensureSsoToken()
    {
        // Uses the ut from CacheManager when it is non-empty. Otherwise it fetches SSO info
        // through AboutHelper and loads the preview with the ut from that response.
        if (getCachedUt() == null)
        {
            Response.Listener listener = new Response.Listener<SSOAuthInfo>()
            {

                @Override
                public void onResponse(SSOAuthInfo response)
                {
                    loadPreview(response.getUt());
                }
            };
            Response.ErrorListener errorlistener = new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {

                    // On failure any progress dialog is dismissed and the parsed error is shown as
                    // a short toast; the preview is not requested.
                    DialogUtil.getInstance().dismissProgressDialog();
                    String errorMessage = new ErrorMessageParser().getErrorMessage(context, error);
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            };
            new AboutHelper(context).fetchSsoInfo(listener, errorlistener);
        }
        else
        {
            loadPreview(getCachedUt());
        }
    }

    /**
     * Returns null both when there is no auth info and when its ut is empty, so callers need only
     * one null check.
     */
    private String getCachedUt()
    {
        SSOAuthInfo info = CacheManager.getAuthorInfo();
        if (info != null && !TextUtils.isEmpty(info.getUt()))
        {
            return info.getUt();

        }
        return null;
    }

    private void loadTuozhan()
    {
        // Only the first message of the response is used; the three numeric arguments are passed
        // through to the API unchanged.
        HWApi.getTZTSHW(context, 1, 4, 1, new Response.Listener<ResourcesFromPC>()
        {
            @Override
            public void onResponse(ResourcesFromPC response)
            {
                List<ResourcesFromPC.MessagesBean> messages = response.getMessages();
                if (messages != null && messages.size() > 0)
                {
                    // Any exception while reading or cutting the content, for example a null
                    // content, is printed, and then nothing is cached or shown.
                    try
                    {
                        ResourcesFromPC.MessagesBean messagesBean = messages.get(0);
                        String chiledTxt = messagesBean.getContent();
                        // When the content holds a link, the text between the first '>' and the
                        // first '</a>' is kept, so <a href=x>Unit 3</a> becomes Unit 3. Content
                        // without '</a>' is stored unchanged.
                        if (chiledTxt.contains("</a>"))
                        {
                            int start = chiledTxt.indexOf(">");
                            int end = chiledTxt.indexOf("</a>");
                            chiledTxt = chiledTxt.substring(start + 1, end);
                        }
                        Log.i("getTZTSFromNet", "获取拓展训练=========" + messagesBean.getContent());
                        Log.i("getTZTSFromNet-Str", "Str=========" + chiledTxt);
                        PreferencesUtils.putString(context, "teacher_tuozhantisheng_first", chiledTxt);
                        showTuozhan(chiledTxt);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                Log.i("getTZTSFromNet", "THWApi.getTZTSHW==volleyError=========");
            }
        });

    }

    private void initLoader()
    {
        getLoaderManager().initLoader(0, null, this);
    }

    private void initViews()
    {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.zuoye);

        TextView welcome_info = (TextView) findViewById(R.id.welcome_info);
        // Shows the user's real name followed by the teacher welcome string.
        welcome_info.setText(ProcessUtil.getUser(this).getRealName() + getString(R.string.welcome_info_teacher));
        netTipLayout = (LinearLayout) findViewById(R.id.ll_net_tip);
        // 网络已禁用 提示
        netTipLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = null;
                // 判断手机系统的版本
                if (Utils.hasGINGERBREAD_MR1())
                {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                }
                else
                {
                    intent = new Intent();
                    ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(component);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);

            }
        });
        // 注册
        registerReceiver(netStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        bjqTip = (TextView) findViewById(R.id.tab_bjq_tip);// 班级圈
        yuxiFirstContent = (TextView) findViewById(R.id.id_tv_yuxi_first_contant);// 预习作业第一条数据
        yuxiStatistics = (TextView) findViewById(R.id.tv_yx_statistics);// 统计
        yuxiExpandLayout = (RelativeLayout) findViewById(R.id.rl_yx_expand_action);// 点击事件
        yuxiViewLine = findViewById(R.id.id_yuxi_view_line);// 覆盖展开线
        yuxiEmptyLayout = (RelativeLayout) findViewById(R.id.rl_yx_empty);// 预习作业 空数据
        yuxiEmptyTip = (TextView) findViewById(R.id.tv_yx_empty_tip);// 预习作业空提示信息

        lixianFirstContent = (TextView) findViewById(R.id.id_tv_lixian_first_contant);// 离线作业第一条数据
        lixianStatistics = (TextView) findViewById(R.id.tv_lixian_statistics);// 人数统计
        lixianAverageTime = (TextView) findViewById(R.id.tv_lixian_average_time);// 平均用时
        lixianReply = (TextView) findViewById(R.id.id_tv_lixian_reply);// 批改作业
        lixianEmptyTip = (TextView) findViewById(R.id.tv_lx_empty_tip);// 离线作业空提示信息
        lixianEmptyLayout = (RelativeLayout) findViewById(R.id.rl_lx_empty);// 离线作业空数据
        lixianViewLine = findViewById(R.id.id_lx_view_line);// 覆盖展开线
        lixianExpandLayout = (RelativeLayout) findViewById(R.id.rl_lx_expand_action);// 展开全部
        // 网上作业
        onlineFirstContent = (TextView) findViewById(R.id.id_tv_online_first_contant);// 第一条数据
        onlineViewLine = findViewById(R.id.online_view_line);// 覆盖展开线
        onlineStatistics = (TextView) findViewById(R.id.tv_online_statistics);// 网上作业统计
        onlineExpandLayout = (RelativeLayout) findViewById(R.id.rl_online_expand_action);// 网上作业
        onlineAverageTime = (TextView) findViewById(R.id.tv_online_average_time);// 网上作业平均用时
        onlineEmptyLayout = (RelativeLayout) findViewById(R.id.rl_online_empty);// 空数据
        onlineEmptyTip = (TextView) findViewById(R.id.tv_online_empty_tip);// 网上作业空提示信息
        // 拓展提升
        tuozhanFirstContent = (TextView) findViewById(R.id.id_tv_tuozhan_first_contant);// 第一条数据 拓展提升
        tuozhanEmptyLayout = (RelativeLayout) findViewById(R.id.rl_tzts_empty);// 空数据
        tuozhanEmptyTip = (TextView) findViewById(R.id.tv_txts_empty_tip);// 拓展提升空提示
        tuozhanViewLine = findViewById(R.id.tzts_view_line);// 覆盖展开线
        tuozhanExpandLayout = (RelativeLayout) findViewById(R.id.rl_txts_expand_action);// 展开全部

        // Builds all four empty hints from the same format string with each section's name
        // inserted; setHintText then colors them.
        setHintText(String.format(getString(R.string.hint_teacher_empty_newfirst_hw), getString(R.string
                .yuxi_zuoye)), yuxiEmptyTip);
        setHintText(String.format(getString(R.string.hint_teacher_empty_newfirst_hw), getString(R.string
                .lixian_zuoye)), lixianEmptyTip);
        setHintText(String.format(getString(R.string.hint_teacher_empty_newfirst_hw), getString(R.string
                .wangshangzuoye)), onlineEmptyTip);
        setHintText(String.format(getString(R.string.hint_teacher_empty_newfirst_hw), getString(R.string
                .tuozhantisheng)), tuozhanEmptyTip);

        findViewById(R.id.header_business_homework_sended).setOnClickListener(headerClickListener); // 通知消息
        findViewById(R.id.header_business_kaoqin).setOnClickListener(headerClickListener); // 考勤
        findViewById(R.id.header_business_bjq).setOnClickListener(headerClickListener); // 班级圈
        findViewById(R.id.header_business_message_sended).setOnClickListener(headerClickListener); // 日常表现

        findViewById(R.id.id_rl_hw_yuxin).setOnClickListener(moduleClickListener); // 预习作业
        findViewById(R.id.id_tv_yuxi_send).setOnClickListener(moduleClickListener); // 预习发送

        findViewById(R.id.id_rl_hw_lixian).setOnClickListener(moduleClickListener); // 离线作业
        findViewById(R.id.id_tv_lixian_send).setOnClickListener(moduleClickListener); // 离线作业布置

        findViewById(R.id.id_rl_hw_online).setOnClickListener(moduleClickListener); // 网上作业
        findViewById(R.id.id_tv_online_send).setOnClickListener(moduleClickListener); // 网上作业布置

        findViewById(R.id.id_rl_tuozhantisheng).setOnClickListener(moduleClickListener); // 拓展提升
        findViewById(R.id.id_tv_tuozhan_send).setOnClickListener(moduleClickListener); // 拓展提升发布

        hwType = 9;
        // The provider and the manager get the same hwType, and this activity receives the
        // manager's callbacks, which include onHwListLoaded and saveOffline.
        hwListManager = new HWListManager(new HWListProvider(this, hwType), this);
    }

    /**
     * 第一个标签提示信息
     */
    private void showPreview(HWPreviewContent previewContent)
    {
        // Hides the empty layout and shows the content row, the expand row and the line. The
        // visible expand row is what switches moduleClickListener to the section's second target.
        yuxiEmptyLayout.setVisibility(View.GONE);
        yuxiFirstContent.setVisibility(View.VISIBLE);
        yuxiExpandLayout.setVisibility(View.VISIBLE);
        yuxiViewLine.setVisibility(View.VISIBLE);
        // getItem is expected to be non-null here, because the item name is read from it without a
        // check.
        yuxiFirstContent.setText(previewContent.getItem().getName());
        yuxiStatistics.setText(buildFinishText(previewContent));
    }

    /**
     * 离线作业提示
     */
    private void showLixian(HWContent hw)
    {
        lixianEmptyLayout.setVisibility(View.GONE);
        lixianFirstContent.setVisibility(View.VISIBLE);
        lixianViewLine.setVisibility(View.VISIBLE);
        lixianExpandLayout.setVisibility(View.VISIBLE);
        // Falls back to the attachment hint when the homework has no text.
        if (TextUtils.isEmpty(hw.getText()))
        {
            lixianFirstContent.setText(hw.getAttachHint());
        }
        else
        {
            lixianFirstContent.setText(hw.getText());
        }
        lixianStatistics.setText(buildSubmitText(hw));
        lixianReply.setText("查阅");
        // The average time appears only once every student has submitted, meaning submit_num is at
        // least total_num. With 28 of 30 submitted it is hidden; with 30 of 30 it is shown.
        if (hw.submit_num >= hw.total_num)
        {
            lixianAverageTime.setVisibility(View.VISIBLE);
            lixianAverageTime.setText(buildCostTimeText(hw));
        }
        else
        {
            lixianAverageTime.setVisibility(View.GONE);
        }

    }

    private SpannableString buildSubmitText(HWContent hw)
    {
        // For 12 of 30 the text is 已提交:12/30. The 4-character prefix sets subStart to 4 and subEnd
        // to 6, so 12 is blue and the rest is #666666.
        String headOne = "已提交:";
        int headOneLength = headOne.length();
        String subText = StringUtil.getNotNullStr(hw.getSubmit_num());
        int subStart = headOneLength;
        int subEnd = subStart + subText.length();
        String haltStr = "/";
        String total = StringUtil.getNotNullStr(hw.getTotal_num());
        String totalString = headOne + subText + haltStr + total;

        SpannableString spannable = highlightSpan(totalString, subStart, subEnd, Color.parseColor("#666666"));
        return spannable;
    }

    @NonNull
    private SpannableString highlightSpan(String totalString, int subStart, int subEnd, int fontColor)
    {
        // Colors [0, subStart) and [subEnd, end) with fontColor and [subStart, subEnd) with the
        // fixed blue. The indexes are positions in totalString, so 0 ≤ subStart ≤ subEnd ≤ length
        // must hold, or setSpan throws.
        SpannableString spannable = new SpannableString(totalString);
        spannable.setSpan(new ForegroundColorSpan(fontColor), 0, subStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#48a0dc")), subStart, subEnd, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(fontColor), subEnd, totalString.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private SpannableString buildCostTimeText(HWContent hw)
    {

        SpannableString spannable = null;
        try
        {
            String headOne = "平均用时:";
            int headOneLength = headOne.length();
            int minutes = hw.getCost_time();
            String subText;
            // A cost_time of 0 is shown as 60 minutes. For 25 the text is 平均用时:25分钟, with
            // positions 5 to 7 in blue.
            if (minutes == 0)
            {
                subText = "60";
            }
            else
            {
                subText = Integer.toString(minutes);
            }
            int subStart = headOneLength;
            int subEnd = subStart + subText.length();
            String total = "分钟";
            String totalString = headOne + subText + total;
            spannable = highlightSpan(totalString, subStart, subEnd, Color.parseColor("#666666"));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return spannable;

    }

    private SpannableString buildFinishText(HWPreviewContent previewContent)
    {
        String headOne = "已提交:";
        int headOneLength = headOne.length();
        String subText = StringUtil.getNotNullStr(previewContent.getFinishCount());
        int subStart = headOneLength;
        int subEnd = subStart + subText.length();
        String haltStr = "/";
        String total = StringUtil.getNotNullStr(previewContent.getCount());
        String totalString = headOne + subText + haltStr + total;

        // Same layout as buildSubmitText, but it counts finished against total and uses black for
        // the surrounding text.
        return highlightSpan(totalString, subStart, subEnd, Color.BLACK);
    }

    /**
     * 显示网上作业
     */
    private void showOnline(HWOnlineNewContent onlineContent)
    {
        onlineEmptyLayout.setVisibility(View.GONE);
        onlineFirstContent.setVisibility(View.VISIBLE);
        onlineExpandLayout.setVisibility(View.VISIBLE);
        onlineViewLine.setVisibility(View.VISIBLE);
        onlineFirstContent.setText(onlineContent.getHomeworkName());
        onlineStatistics.setText(buildOnlineSubmitText(onlineContent));
        // As with offline homework, the average time is shown only when the submitted count
        // reaches the published count.
        if (onlineContent.getNumsubmitted() >= onlineContent.getTnumpublished())
        {
            onlineAverageTime.setVisibility(View.VISIBLE);
            onlineAverageTime.setText(buildAvgDurationText(onlineContent));
        }
        else
        {
            onlineAverageTime.setVisibility(View.GONE);
        }

    }

    private SpannableString buildAvgDurationText(HWOnlineNewContent content)
    {
        SpannableString spannable = null;
        try
        {
            String headOne = "平均用时:";
            int headOneLength = headOne.length();
            String subText = "";
            String total = "";
            // Averages of 60 or less are shown as seconds, so 45 gives 平均用时:45秒. Larger values are
            // divided by 60 and shown as minutes, so an integer 150 gives 平均用时:2分钟.
            if (content.getAvgDuration() <= 60)
            {
                total = "秒";
                subText = String.valueOf(content.getAvgDuration());
            }
            else
            {
                total = "分钟";
                subText = String.valueOf(content.getAvgDuration() / 60);
                if (TextUtils.isEmpty(subText) || subText.equals("0"))
                {
                    subText = "60";
                }
            }

            int subStart = headOneLength;
            int subEnd = subStart + subText.length();


            String totalString = headOne + subText + total;
            spannable = highlightSpan(totalString, subStart, subEnd, Color.parseColor("#666666"));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return spannable;

    }

    private SpannableString buildOnlineSubmitText(HWOnlineNewContent onlineContent)
    {
        String headOne = "已提交:";
        int headOneLength = headOne.length();
        String subText = StringUtil.getNotNullStr(onlineContent.getNumsubmitted());
        int subStart = headOneLength;
        int subEnd = subStart + subText.length();
        String haltStr = "/";
        String total = StringUtil.getNotNullStr(onlineContent.getTnumpublished());
        String totalString = headOne + subText + haltStr + total;
        return highlightSpan(totalString, subStart, subEnd, Color.parseColor("#666666"));
    }

    private void showTuozhan(String tuozhanString)
    {
        // Unlike the other sections, extension homework has no statistics; only the cached text is
        // shown.
        tuozhanEmptyLayout.setVisibility(View.GONE);
        tuozhanFirstContent.setVisibility(View.VISIBLE);
        tuozhanFirstContent.setText(tuozhanString);
        tuozhanViewLine.setVisibility(View.VISIBLE);
        tuozhanExpandLayout.setVisibility(View.VISIBLE);

    }

    private void setHintText(String hint, TextView tvHintView)
    {
        // Colors the text from the first 布 through the first 置 in blue and the rest in #959595.
        // Because indexOf returns -1 for a missing character, the formatted hint must contain 布
        // before 置 for the span range to be valid.
        SpannableString spanHintText = highlightSpan(hint, hint.indexOf("布"), hint.indexOf("置") + 1, Color.parseColor
                ("#959595"));
        tvHintView.setText(spanHintText);
    }

    /**
     * 打开班级圈
     */
    private void openBjq()
    {
        // Shows a progress dialog that both listeners dismiss, then fetches fresh SSO info. Unlike
        // ensureSsoToken, this path always fetches and never uses the cached ut.
        DialogUtil.getInstance().showProgressDialog(getActivityContext(), getActivityContext().getResources().getString(R.string.loadingtip));
        Response.Listener listener = new Response.Listener<SSOAuthInfo>()
        {
            @Override
            public void onResponse(SSOAuthInfo authInfo)
            {
                DialogUtil.getInstance().dismissProgressDialog();
                // The class circle page receives the ut as its cookie extra, the school classes as
                // JSON, and the head photo.
                String ut = authInfo.getUt();
                Intent intent = new Intent(getActivityContext(), BJQActivity.class);
                intent.putExtra("message_type", 10016);
                intent.putExtra("classInfo", GsonUtil.toJson(authInfo.schoolClasses));
                intent.putExtra("cookie", ut);
                intent.putExtra("headPhoto", authInfo.headPhoto);
                startActivity(intent);
            }
        };
        Response.ErrorListener errorlistener = new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {

                DialogUtil.getInstance().dismissProgressDialog();
                String errorMessage = new ErrorMessageParser().getErrorMessage(getActivityContext(), error);
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        };
        new AboutHelper(getActivityContext()).fetchSsoInfo(listener, errorlistener);
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters the two receivers registered in initViews and onCreate. unregisterReceiver
        // throws for a receiver that was never registered, so both registrations must stay on the
        // onCreate path.
        unregisterReceiver(netStateReceiver);
        unregisterReceiver(reloadReceiver);
        super.onDestroy();

    }


    public void initTitleBar(Activity activity)
    {
        // Until this method is called, titleBarHelper is null and onActivityResult forwards
        // nothing to it.
        titleBarHelper = new TitleBarHelper(activity, null);
        titleBarHelper.bind(activity.findViewById(R.id.title_bar));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (titleBarHelper != null)
        {
            titleBarHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onError(VolleyError error)
    {
    }

    /**
     * 班级圈数据提示
     */
    @Override
    public void updateNetTip(Topic topic)
    {
        // When the topic's isnet flag is set, the class circle tip is shown as an empty badge with
        // no text.
        if (topic.isnet)
        {
            bjqTip.setVisibility(View.VISIBLE);
            bjqTip.setText("");
        }
        else
        {
            bjqTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHwListLoaded(List<HWContent> hwList)
    {
        // An empty list does nothing, and the offline section keeps whatever it showed before.
        for (int i = 0; i < hwList.size(); i++)
        {
            // currentHw is assigned before handleHw runs because saveOffline reads currentHw
            // rather than taking an argument. With several items, the first one in the list is what
            // remains in currentHw.
            if (i == 0)
            {
                currentHw = hwList.get(i);
            }
            handleHw(hwList.get(i));
        }
    }

    private void handleHw(HWContent content)
    {
        // Each item with a message id is saved on its own through saveHomeworks with true. An item
        // with an empty id is skipped. A null item triggers another load, which refreshData drops
        // if the current load is still running.
        if (content != null && !TextUtils.isEmpty(content.message_id))
        {
            List<HWContent> homeworks = new ArrayList<>();
            homeworks.add(content);
            hwListManager.saveHomeworks(homeworks, true);
        }
        else
        {
            if (content == null)
            {
                refreshData(true);
            }
        }

    }

    private void refreshData(boolean refresh)
    {
        // If the previous subscription is still live, the request is dropped and only the loading
        // indicator is dismissed. Otherwise a new load starts and its subscription replaces the
        // old one.
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed())
        {
            LogUtil.e("刷新任务正在进行，不再刷新");
            dismissLoading();
        }
        else
        {
            refreshSubscription = hwListManager.loadHomeworks(refresh, hwType);
        }
    }

    @Override
    public void setTitleText()
    {
        super.setHeaderTitle(getResources().getString(R.string.zuoye));
    }

    @Override
    public void onLoaderReset(Loader arg0)
    {

    }

    @Override
    public void onLoadFinished(Loader arg0, Object arg1)
    {
        // Loader results arrive untyped and are cast to the message list before they reach
        // onLoadResult.
        onLoadResult(arg0, (List<Message>) arg1);
    }

    @Override
    public Loader<List<Message>> onCreateLoader(int i, Bundle bundle)
    {
        // Called for loader id 0 from initLoader; neither the id nor the bundle affects the loader
        // that is built.
        return new ChatListLoader(this);
    }

    @Override
    public void saveOffline()
    {
        // Uses currentHw, the first item of the latest onHwListLoaded call. The JSON written here
        // is what loadLocalCache reads on the next onCreate.
        showLixian(currentHw);
        PreferencesUtils.putString(context, "teacher_hw_offline_newdata", PreferencesUtils
                .toJson(currentHw));
    }

    @Override
    public void onRefreshed()
    {
        // Hands the end of a refresh to BaseActivity's finishRefresh.
        super.finishRefresh();
    }

    private void refreshTabTips()
    {
        // Updates the notice badge with type 10 and the class circle badge with type 8.
        updateTabTip(10);
        updateTabTip(8);
    }


    private void updateTabTip(Integer message_type)
    {
        long unread_count = 0;

        // Other message types change nothing. The notice badge counts unread notices through
        // NoticeCounter, and the class circle badge counts through ApprovalCounter with type 8.
        // INVISIBLE hides a badge but keeps its space in the layout.
        if (message_type == 10)
        {
            TextView tab_tongzhi_tip = (TextView) findViewById(R.id.tab_tongzhi_tip);
            unread_count = new NoticeCounter().countUnread(this);

            if (unread_count > 0L)
            {
                tab_tongzhi_tip.setVisibility(View.VISIBLE);
                tab_tongzhi_tip.setText("");
            }
            else
            {
                tab_tongzhi_tip.setVisibility(View.INVISIBLE);
            }
        }
        else if (message_type == 8)
        {
            TextView tab_bjq_tip = (TextView) findViewById(R.id.tab_bjq_tip);
            unread_count = new ApprovalCounter().countUnread(8);

            if (unread_count > 0L)
            {
                tab_bjq_tip.setVisibility(View.VISIBLE);
                tab_bjq_tip.setText("");
            }
            else
            {
                tab_bjq_tip.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onEvent(OpenPageEvent event)
    {
        // Events arrive only between onResume and onPause, where the EventBus registration is made
        // and removed. The loading indicator is dismissed in both outcomes. A successful event
        // with a bundle opens the public web page; otherwise its message is shown when there is
        // one.
        dismissLoading();
        if (event.success && event.bundle != null)
        {
            openActivity(UXinPublicWebActivity.class, event.bundle);
        }
        else if (!TextUtils.isEmpty(event.message))
        {
            showMessage(event.message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back launches the home screen instead of finishing this activity, so the screen
            // stays in the back stack.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return false;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with the register call in onResume, so OpenPageEvent is never delivered to a
        // paused screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume()
    {

        super.onResume();
        // Every resume reloads all four sections and refreshes the homework tab, whether or not
        // the cache filled them during onCreate.
        refreshData(true);
        ensureSsoToken();
        loadOnline();
        loadTuozhan();
        refreshHomeworkTab();
        EventBus.getDefault().register(this);

    }

    private void refreshHomeworkTab()
    {
        new AboutHelper(HWListOfTeacherActivity.this).refresh();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Asks RequestManager to cancel requests for this activity once it is no longer visible;
        // the next onResume issues them again.
        RequestManager.cancelAll(this);
    }
}
