/*
 * Turns an incoming Message into a system notification. showNotification asks getNotifyItem for a
 * NotifyItem, which holds a title from getMessageTitle, a large icon from getMessageLargeIcon,
 * text from getNotifiyContent or the message itself, and a per-type target screen, tab id, session
 * id and launch Intent. Nothing is posted if the item's target activity is on top, its session id
 * matches the current user's session and the screen is on. Otherwise the session id's number
 * becomes the notification id. Sound and vibration are added only when more than two seconds have
 * passed since the last post, which is kept in the shared UxinApplication.sNFOldTime.
 */
package com.obteria.macyandlarry.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.NoticesActivity;
import com.obteria.macyandlarry.activity.ParentSingleChatDetailActivity;
import com.obteria.macyandlarry.activity.SchoolNoAttentionListActivity;
import com.obteria.macyandlarry.activity.leave.LeaveHistoryActivity;
import com.obteria.macyandlarry.activity.messages.AssessmentActivity;
import com.obteria.macyandlarry.activity.messages.ExpertRecommend;
import com.obteria.macyandlarry.activity.notice.NoticeHistoryActivity;
import com.obteria.macyandlarry.business.FriendBusiness;
import com.obteria.macyandlarry.business.message.MessageTypeRules;
import com.obteria.macyandlarry.database.FriendDao;
import com.obteria.macyandlarry.database.FriendGroupDao;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.NotifyItem;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class NotifiyHelper {
    /**
     * Minimum gap in milliseconds before a notification may ring or vibrate again; a notification
     * that comes sooner is still posted, but silently.
     */
    private static final long MIN_NOTIFY_INTERVAL = 2 * 1000;

    /**
     * Builds "senderName:text" from the message's parsed notify text, using the friend name looked
     * up for sender_id as the prefix. With an empty sender id, the parsed text is returned alone.
     * Any exception is swallowed and whatever was built so far is returned, which starts as "".
     */
    private String getNotifiyContent(Context c, Message message) {
        String notifyContent = "";
        try {
            if (message != null) {
                notifyContent = message.parseNotifyContent();
            }
            String senderId = message.sender_id;
            if (!TextUtils.isEmpty(senderId)) {
                FriendBusiness friendBusiness = new FriendBusiness();
                String senderName = friendBusiness.getFriendName(c, senderId);
                notifyContent = senderName + ":" + notifyContent;
            }
        }
        catch (Exception e) {
        }
        return notifyContent;
    }

    /**
     * 获取notify的属性对象
     */
    private NotifyItem getNotifyItem(Context context, Message localMessage) {
        // Returns null for a null message, a message id of "-1", a type with no case below, or
        // type 5 for a user who is not a parent. An exception is printed, and the item as built so
        // far is returned.
        NotifyItem notifyItem = new NotifyItem();
        Intent localIntent = null;
        try {
            if (localMessage == null || "-1".equals(localMessage.getMessage_id())) {
                return null;
            }
            int messageType = StringUtil.parseInt(localMessage.message_type);
            String groupId = localMessage.group_id;
            String senderId = localMessage.sender_id;
            notifyItem.largeIcon = getMessageLargeIcon(context, localMessage);
            notifyItem.title = getMessageTitle(context, localMessage);
            // For sourced types whose id is 0, the message's own source and content replace the
            // looked-up title and the sender-prefixed text.
            if (MessageTypeRules.isSourcedType(localMessage.getMessage_type()) && localMessage.id == 0) {
                notifyItem.title = localMessage.getMessage_source();
                notifyItem.content = localMessage.getContent();
            }
            else {
                notifyItem.content = getNotifiyContent(context, localMessage);
            }
            // HTML is stripped only from the content chosen up to here. Cases below that assign
            // content again (types 2, 3, 4, 14, 20 and 4116) keep their text unfiltered.
            notifyItem.content = StringUtil.filterHtml(notifyItem.content);
            // sessionId is the type number as a string (for chat, the conversation's key). It later
            // becomes the notification id and PendingIntent request code, so a newer notification
            // of a type replaces the older one of that type.
            switch (messageType) {
                // Type 5 is notified only to parent users. For anyone else the item is dropped, so
                // null is returned.
                case 5:
                    if (ProcessUtil.getUser(UxinApplication.getContext()).isParent()) {
                        localIntent = new Intent(context, ExpertRecommend.class);
                        notifyItem.targetClazz = ExpertRecommend.class;
                        notifyItem.checkedId = R.id.main_tab_edu_app;
                        notifyItem.sessionId = "" + messageType;
                    }
                    else {
                        localIntent = null;
                        notifyItem = null;
                    }
                    break;
                // Chat types 2, 3 and 4 take their session id from setChatSession and show the raw
                // message content instead of the sender-prefixed text.
                case 2:
                    localIntent = new Intent(context, MainActivity.class);
                    setChatSession(notifyItem, groupId, senderId);
                    notifyItem.content = localMessage.content;
                    notifyItem.checkedId = R.id.main_tab_chat;
                    break;
                // Type 1 keeps the sender-prefixed, HTML-filtered text built above.
                case 1:
                    localIntent = new Intent(context, MainActivity.class);
                    setChatSession(notifyItem, groupId, senderId);
                    notifyItem.checkedId = R.id.main_tab_chat;
                    break;
                case 11: //老师推荐
                    localIntent = new Intent(context, MainActivity.class);
                    notifyItem.targetClazz = MainActivity.class;
                    notifyItem.checkedId = R.id.main_tab_zy;
                    notifyItem.sessionId = "" + messageType;
                    break;
                case 17: // 学校号
                    localIntent = new Intent(context, SchoolNoAttentionListActivity.class);
                    notifyItem.targetClazz = SchoolNoAttentionListActivity.class;
                    notifyItem.checkedId = R.id.main_tab_chat;
                    notifyItem.sessionId = "" + messageType;
                    break;

                case 18:
                    localIntent = new Intent(context, MainActivity.class);
                    localIntent.putExtra("title", MessageTypeRules.getTypeName(messageType));
                    notifyItem.targetClazz = MainActivity.class;
                    notifyItem.checkedId = R.id.main_tab_zy;
                    notifyItem.sessionId = "" + messageType;
                    break;
                case 9: // 作业
                    localIntent = new Intent(context, MainActivity.class);
                    localIntent.putExtra("title", MessageTypeRules.getTypeName(messageType));
                    notifyItem.targetClazz = MainActivity.class;
                    notifyItem.checkedId = R.id.main_tab_zy;
                    notifyItem.sessionId = "" + messageType;
                    break;
                case 10: // 通知
                    localIntent = new Intent(context, NoticeHistoryActivity.class);
                    localIntent.putExtra("title", MessageTypeRules.getTypeName(messageType));
                    notifyItem.targetClazz = NoticeHistoryActivity.class;
                    notifyItem.checkedId = R.id.main_tab_zy;
                    notifyItem.sessionId = "" + messageType;
                    break;
                case 8: //请假
                    localIntent = new Intent(context, LeaveHistoryActivity.class);
                    localIntent.putExtra("title", MessageTypeRules.getTypeName(messageType));
                    notifyItem.targetClazz = LeaveHistoryActivity.class;
                    notifyItem.checkedId = R.id.main_tab_zy;
                    notifyItem.sessionId = "" + messageType;
                    break;
                // No targetClazz is set, so isTopActivity returns false and this type is never
                // suppressed by the open-screen check.
                case 4116:
                    localIntent = new Intent(context, MainActivity.class);
                    notifyItem.sessionId = "" + messageType;
                    notifyItem.content = localMessage.content;
                    notifyItem.checkedId = R.id.main_tab_chat;
                    break;
                // Like 4116, this type has no targetClazz, so it is never suppressed. Its title is
                // fixed regardless of getMessageTitle.
                case 14: //学生考勤
                    localIntent = new Intent(context, MainActivity.class);
                    notifyItem.sessionId = "" + messageType;
                    notifyItem.title = "学生考勤";
                    notifyItem.content = localMessage.content;
                    notifyItem.checkedId = R.id.main_tab_zy;
                    break;
                case 4:
                    localIntent = new Intent(context, MainActivity.class);
                    setChatSession(notifyItem, groupId, senderId);
                    notifyItem.content = localMessage.content;
                    notifyItem.checkedId = R.id.main_tab_chat;
                    break;
                case 3:
                    localIntent = new Intent(context, MainActivity.class);
                    setChatSession(notifyItem, groupId, senderId);
                    notifyItem.content = localMessage.content;
                    notifyItem.checkedId = R.id.main_tab_chat;
                    break;
                case 16:
                    localIntent = new Intent(context, MainActivity.class);
                    notifyItem.targetClazz = MainActivity.class;
                    notifyItem.checkedId = R.id.main_tab_zy;
                    notifyItem.sessionId = "" + messageType;
                    break;
                case 20:
                    // The content of type 20 is JSON. If it has a "json_text" string, that string
                    // is parsed again and its "content" is used; otherwise the top-level "content"
                    // is used. For example, {"json_text":"{\"content\":\"Hi\"}"} yields "Hi". The
                    // tab depends on whether the user is a parent.
                    localIntent = new Intent(context, AssessmentActivity.class);
                    notifyItem.sessionId = "" + messageType;
                    JSONObject contentObj = new JSONObject(localMessage.content);
                    if (contentObj.has("json_text")) {
                        JSONObject json_text = new JSONObject(contentObj.getString("json_text"));
                        notifyItem.content = json_text.getString("content");
                    }
                    else {
                        notifyItem.content = contentObj.getString("content");
                    }
                    if (ProcessUtil.getUser(UxinApplication.getContext()).isParent()) {
                        notifyItem.checkedId = R.id.main_tab_zy;
                    }
                    else {
                        notifyItem.checkedId = R.id.main_tab_chat;
                    }
                    break;
                case 12:
                    // Types 12, 6, 13 and 7 share one setup through setTiXing.
                    localIntent = setTiXing(context, notifyItem, messageType);
                    break;
                case 6:
                    localIntent = setTiXing(context, notifyItem, messageType);
                    break;
                case 13:
                    localIntent = setTiXing(context, notifyItem, messageType);
                    break;
                case 7:
                    localIntent = setTiXing(context, notifyItem, messageType);
                    break;
                case 21:
                    localIntent = new Intent(context, MainActivity.class);
                    notifyItem.targetClazz = MainActivity.class;
                    notifyItem.checkedId = R.id.main_tab_zy;
                    notifyItem.sessionId = "" + messageType;
                    break;
                // Types not listed here get no intent and nothing is posted.
                default:
                    localIntent = null;
                    notifyItem = null;
            }
            // Reached only for a non-null item, for which each case has assigned an intent. These
            // extras tell the opened screen the raw type, the session and which main tab to
            // select.
            if (notifyItem != null) {
                localIntent.putExtra("message_type", localMessage.message_type);
                localIntent.putExtra("sessionId", notifyItem.sessionId);
                localIntent.putExtra("checkedId", notifyItem.checkedId);
                notifyItem.localIntent = localIntent;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return notifyItem;
    }

    /**
     * Chat types 1 to 4 are keyed as the chat screen keys its conversation: type 1 and the group
     * id, or the sender's id. So the open chat suppresses the notification and clears it.
     */
    private void setChatSession(NotifyItem notifyItem, String groupId, String senderId) {
        // For example, group id "g7" gives "1g7", while an empty group id with sender "42" gives
        // "142".
        notifyItem.targetClazz = ParentSingleChatDetailActivity.class;
        notifyItem.sessionId = "1" + (TextUtils.isEmpty(groupId) ? senderId : groupId);
    }

    /**
     * Shared setup for types 6, 7, 12 and 13: it opens NoticesActivity on the chat tab, uses the
     * type number as the session id, and returns the intent for the caller to store.
     */
    private Intent setTiXing(Context context, NotifyItem notifyItem, int messageType) {
        Intent localIntent;
        localIntent = new Intent(context, NoticesActivity.class);
        notifyItem.targetClazz = NoticesActivity.class;
        notifyItem.checkedId = R.id.main_tab_chat;
        notifyItem.sessionId = "" + messageType;
        return localIntent;
    }

    /**
     * Picks the large icon. Some types get their own drawable, and listed types that assign
     * nothing keep the default drawable. For a type with no case, a group message gets the group
     * drawable. Otherwise the sender's avatar is looked up in the image loader's disk cache under
     * the download base URL joined with the friend's header URL, and the cached file is decoded
     * directly. If no cached file is found, the default head drawable is used. An exception sets
     * the id to -1 before decoding.
     */
    public Bitmap getMessageLargeIcon(Context context, Message localMessage) {
        int largeIconId = R.drawable.tongzhi;
        boolean isTeacher = ProcessUtil.getUser(context).isTeacher();
        switch (StringUtil.parseInt(localMessage.message_type)) {
            case 5://教学推荐
                largeIconId = isTeacher ? R.drawable.ico_recommend_teacher : R.drawable.ico_recommend_parent;
                break;
            case 11: //老师推荐
                largeIconId = R.drawable.ico_teacher_recommend;
                break;
            case 10: // 通知
                break;
            case 12:
                break;
            case 9: // 作业
                largeIconId = R.drawable.zuoye;
                break;
            case 6:
                break;
            case 8:
                break;
            case 7:
                break;
            case 13:
                break;
            case 18:
                break;
            case 14: // 学生考勤
                largeIconId = R.drawable.ico_attendance_normal;
                break;
            case 16:
                break;
            case 20:
                break;
            case 17:
                largeIconId = R.drawable.xuexiaohao;
                break;
            default:
                //如果是群组的消息用群组头像
                if (!TextUtils.isEmpty(localMessage.group_id)) {
                    largeIconId = R.drawable.qunzu;
                    break;
                }
                try {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    DiskCache diskCache = imageLoader.getDiskCache();
                    FriendDao friendDao = new FriendDao();
                    Friend friend = friendDao.getFriend(context, localMessage.sender_id);
                    File cachedFile = diskCache
                            .get(TextUtils.isEmpty(friend.getHeader_image_url()) ? "" : UriUtils.concatMapUrl(
                                    Init.getInstance().getDownLoadBaseUrl(), friend.getHeader_image_url()));
                    if (!FileUtil.isEmptyFile(cachedFile)) {
                        Bitmap bmp = BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
                        return bmp;
                    }
                    else {
                        largeIconId = R.drawable.f_default_header;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    largeIconId = -1;
                    break;
                }
        }
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
        return largeIcon;
    }

    /**
     * Types below 5 are titled with the friend's name for a direct message or the group's name for
     * a group message. Other types use the type name from MessageTypeRules. When both ids are
     * empty, or when a lookup throws, the fixed default title set just below is returned.
     */
    public String getMessageTitle(Context paramContext, Message localMessage) {
        int messageType = StringUtil.parseInt(localMessage.message_type);
        String title = "优教通";
        try {
            if (messageType < 5) {
                String groupId = localMessage.group_id;
                String senderId = localMessage.sender_id;
                if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(senderId)) {
                    return title;
                }
                if (TextUtils.isEmpty(groupId)) {
                    FriendBusiness friendBusiness = new FriendBusiness();
                    title = friendBusiness.getFriendName(paramContext, senderId);
                }
                else {
                    FriendGroupDao groupDao = new FriendGroupDao();
                    title = groupDao.getGroup(paramContext, groupId).getGroupName();
                }
            }
            else {
                title = MessageTypeRules.getTypeName(messageType);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

	/**
	 * Returns true for a teacher user on any type except "5" and "6". Returns false for other
	 * users, and also when the user lookup throws.
	 */
	public boolean isFilterMessage(Context c, String messageType) {
        try {
            boolean isTeacher = ProcessUtil.getUser(c).isTeacher();
            if (isTeacher && !messageType.equals("5") && !messageType.equals("6")) {
                return true;
            }
            return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 如果是同身份同一个人的消息不进行发送notification
     */
    public boolean isSameSession(Context c, String sessionId) {
        // 不是同一个session时
        if (TextUtils.isEmpty(sessionId)) {
            // An empty session id never counts as the same session, so it never suppresses a
            // notification.
            return false;
        }
        // Compared with the session id stored on the current user object.
        String localSessionId = ProcessUtil.getUser(c).getSessionId();
        if (sessionId.equals(localSessionId)) {
            return true;
        }
        else {
            return false;
        }
    }


    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn(); // 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
        return isScreenOn;
    }

    /**
     * Compares the target's class name with the top activity of the most recent task;
     * getRunningTasks(1) returns at most one entry. A null target never matches, so items without
     * a targetClazz are always posted.
     */
    public boolean isTopActivity(Context context, Class<? extends Activity> targetClazz) {
        boolean result = false;
        if (targetClazz == null){
        	return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> running_task_info_list = am.getRunningTasks(1);
        String topActivityName = null;
        if (running_task_info_list.size() > 0) {
            topActivityName = running_task_info_list.get(0).topActivity.getClassName();
            if (targetClazz.getName().equals(topActivityName)) {
                result = true;
            }
        }
        return result;
    }


    @SuppressWarnings("deprecation")
    public void showNotification(Context paramContext, Message message) {
        // Taken once at the start, so the interval check and the stored timestamp use the same
        // instant.
        long curTime = System.currentTimeMillis();

        NotifyItem notifyItem = getNotifyItem(paramContext, message);
        if (notifyItem == null) {
            return;
        }

        // 屏幕亮着且当前页面正显示该会话时不再提示
        if (isTopActivity(paramContext, notifyItem.targetClazz) && isSameSession(paramContext, notifyItem.sessionId)
                && isScreenOn(paramContext)) {
            return;
        }
        NotificationManager localNotificationManager = (NotificationManager) paramContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The session id's number serves as both request code and notification id, so each type
        // (each chat) keeps its own PendingIntent and notification slot.
        int localInt = StringUtil.parseInt(notifyItem.sessionId);
        PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, localInt, notifyItem.localIntent, 134217728);
        // Both switches count as on when the preference has never been set.
        boolean push_ring_swith = PreferencesUtils.getBoolean(paramContext, "push_ring_swith", true);
        boolean push_vibration_swith = PreferencesUtils.getBoolean(paramContext, "push_vibration_swith", true);
        NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(paramContext);
        // For example, if the last post was at 10,000 ms and now is 11,500 ms, the gap of 1,500 is
        // not above 2,000, so no defaults are set and the notification is silent. With both
        // switches off it is silent as well.
        if (curTime - UxinApplication.sNFOldTime > MIN_NOTIFY_INTERVAL) {
            if (push_ring_swith && push_vibration_swith) {
                localBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            }
            else if (push_ring_swith) {
                localBuilder.setDefaults(Notification.DEFAULT_SOUND);
            }
            else if (push_vibration_swith) {
                localBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
        }
        localBuilder.setTicker(notifyItem.content);
        Notification notification = localBuilder.setContentTitle(notifyItem.title).setContentText(notifyItem.content)
                .setSmallIcon(R.drawable.icon).setAutoCancel(true).setLargeIcon(notifyItem.largeIcon)
                .setContentIntent(localPendingIntent).build();
        localNotificationManager.notify(localInt, notification);
        // Updated on every post, silent ones included, so notifications arriving less than two
        // seconds apart keep posting silently.
        UxinApplication.sNFOldTime = curTime;
    }

}
